/*
 * A lazily created singleton that turns JSON messages into database writes or reply models,
 * choosing the branch from the command of a model the caller passes in. queryResModelByJSONCmd is
 * the entry point: it parses the raw JSON with fastjson into the matching request class. It then
 * either stores data (firmware version, head-unit info, home layout) or builds a reply from stored
 * rows (background picture, home layout, notification flags, bookmarks, sports teams). The other
 * methods read and write the hu_info, homeicon_info, homewidget_info and bookmark_info tables
 * through the shared CompDBDao singleton, keyed by display_order_id or by hu_id depending on the
 * method. Every method that uses CompDBDao calls initTable with the application context before its
 * first query. Static fields of SppTestActivity can replace several replies with values entered on
 * that screen.
 */
package jp.selvedex.mbg.avh.caravassist.DB;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Activity.SppTestActivity;
import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.Model.BgpInfoModel;
import jp.selvedex.mbg.avh.caravassist.Model.CommonCmdBaseModel;
import jp.selvedex.mbg.avh.caravassist.Model.CommonIcon;
import jp.selvedex.mbg.avh.caravassist.Model.CommonWidget;
import jp.selvedex.mbg.avh.caravassist.Model.DisplayInfoModel;
import jp.selvedex.mbg.avh.caravassist.Model.GNSPreferenceModel;
import jp.selvedex.mbg.avh.caravassist.Model.HuInfoModel;
import jp.selvedex.mbg.avh.caravassist.Model.SportsTeamsTransferModel;
import jp.selvedex.mbg.avh.caravassist.Model.UrlInfoModel;
import jp.selvedex.mbg.avh.caravassist.Model.data_background_picture_request;
import jp.selvedex.mbg.avh.caravassist.Model.data_bookmark_list_request;
import jp.selvedex.mbg.avh.caravassist.Model.data_home_menu_customize_reply;
import jp.selvedex.mbg.avh.caravassist.Model.data_home_menu_customize_request;
import jp.selvedex.mbg.avh.caravassist.Model.data_notification_setting_request;
import jp.selvedex.mbg.avh.caravassist.Model.data_sports_setting_request;
import jp.selvedex.mbg.avh.caravassist.Model.init_firmware_version_request;
import jp.selvedex.mbg.avh.caravassist.Model.init_head_unit_info_request;
import jp.selvedex.mbg.avh.caravassist.Util.CRCUtil;
import jp.selvedex.mbg.avh.caravassist.Util.ImageUtil;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;
import jp.selvedex.mbg.avh.caravassist.Util.SDStorageUtil;

// class:JSONメッセージオペレーションモデル

public class JsonMsgManager {
    /**
     * Log tag passed to every LogUtil call in this class.
     */
    private static final String TAG = "JsonMsgManager";
    /**
     * 本機のシングルトンモード
     */
    private static JsonMsgManager mInstance = null;

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test stops two threads that both saw null from each building an instance.
     */
    public static JsonMsgManager getInstance() {
        if (mInstance == null) {
            synchronized (JsonMsgManager.class) {
                if (mInstance == null) {
                    mInstance = new JsonMsgManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * commandに基づいて、メッセージタイプを取得して、各種メッセージモデルに返します
     *
     * @param resJsonMsg
     */
    public CommonCmdBaseModel queryResModelByJSONCmd(String resJsonMsg, CommonCmdBaseModel commonCmdBaseModel) {
        // The branch is chosen by the command already set on the passed model, not by resJsonMsg,
        // which each branch parses on its own. The caller gets back a model to send, or null where
        // a branch sets it to null to mean no reply; an unmatched command returns the passed model
        // unchanged.
        switch (commonCmdBaseModel.getCommand()) {
            case "init_firmware_version_request": {

                // The JSON is parsed once as the base model only to read its command, because this
                // branch receives two kinds of payload: a firmware version reply, and anything
                // else, which is handled as head-unit info.
                String command = JSON.parseObject(resJsonMsg, CommonCmdBaseModel.class).getCommand();
                if (command.equals("init_firmware_version_reply")) {
                    LogUtil.DLog(TAG,"23MID-DA対応 queryResModelByJSONCmd =========" +resJsonMsg);
                    init_firmware_version_request firmware_version_request = JSON.parseObject(resJsonMsg, init_firmware_version_request.class);

                    LogUtil.DLog(TAG,"save firmware Version =========" + firmware_version_request.getFirmware_version());
                    // In OTA test mode the reported version is overwritten before it is classified
                    // and saved, so the rest of this branch sees the fixed value.
                    if (BaseApplication.OTA_TEST) {
                        String firmwareVersion = "1.00000";
                        firmware_version_request.setFirmware_version(firmwareVersion);
                    }
                    // parseDouble throws NumberFormatException for a non-numeric version and
                    // NullPointerException for a null one, so the reply must carry a plain decimal
                    // string.
                    double d_firmware_version = Double.parseDouble(firmware_version_request.getFirmware_version());
                    LogUtil.ELog(TAG,""+d_firmware_version);
                    LogUtil.DLog(TAG,"23MID-DA対応 1.15  queryResModelByJSONCmd d_firmware_version == " + d_firmware_version);
                    // Version bands: a value up to 1.799999 gives OTA1, 1.8 to 2.799999 gives
                    // OTA2, and 2.8 or more gives OTA3. For example, 2.5: compare(1.8, 2.5) is -1,
                    // which is at most 0, and compare(2.799999, 2.5) is 1, which is at least 0, so
                    // the login version becomes OTA2.
                    if(Double.compare(1.799999, d_firmware_version) >= 0){
                        LogUtil.ELog(TAG,"Current login is OTA1");
                        BaseApplication.setCurrentLoginVersion("OTA1");
                    }
                    else if(Double.compare(1.8, d_firmware_version) <= 0 && Double.compare(2.799999, d_firmware_version) >= 0){
                        LogUtil.ELog(TAG,"Current login is OTA2");
                        BaseApplication.setCurrentLoginVersion("OTA2");

                    }
                    else if(Double.compare(2.8, d_firmware_version) <= 0){
                        LogUtil.ELog(TAG,"Current login is OTA3");
                        BaseApplication.setCurrentLoginVersion("OTA3");

                    }
                    String huId = BaseApplication.getHuId();
                    String hu_id = BaseApplication.getHu().getHu_id();
                    // 接続中のHUと異なる場合は保存しない
                    if (hu_id == null || huId.equals(hu_id)) {
                        // The version row is keyed by the display order id of the current head
                        // unit, not by its address.
                        saveFirmwareVersion(String.valueOf(BaseApplication.getHu().getDisplayOrderId()), firmware_version_request.getFirmware_version());
                    }
                    // ファームウェアバージョン応答には返信しない
                    commonCmdBaseModel = null;
                } else {
                    // Any reply under this command other than the firmware version reply is parsed
                    // as head-unit info.
                    init_head_unit_info_request head_unit_info_request = JSON.parseObject(resJsonMsg, init_head_unit_info_request.class);

                    LogUtil.DLog(TAG, "start HUINFO");
                    HuInfoModel hu = new HuInfoModel(head_unit_info_request);

                    if (BaseApplication.OTA_TEST) {
                        //test
                        String destination = "UC";
                        String model_number = "KM836";
                        head_unit_info_request.setDestination(destination);
                        head_unit_info_request.setModel_number(model_number);
                    }
                    // The address stored here is what the firmware version branch later compares
                    // against, so head-unit info is expected to arrive before the version reply.
                    BaseApplication.setHuId(head_unit_info_request.getBd_address());
                    //DB更新状態
                    int updateRet = HuDBHelper.getInstance().updateHuInfo(hu);
                    if(updateRet != 99){
                        switch (updateRet){
                            case 9:
                                BaseApplication.setSequenceStatus(BaseApplication.SequenceStatus.SEQUENCE_STATUS_ERROR_SWITCH_ANOTHER_HU);
                                break;
                            case 6:
                                BaseApplication.setSequenceStatus(BaseApplication.SequenceStatus.SEQUENCE_STATUS_ERROR_REGISTERED_ALREADY);
                                break;
                            case 7:
                                BaseApplication.setSequenceStatus(BaseApplication.SequenceStatus.SEQUENCE_STATUS_ERROR_CONNECT_ANOTHER_HU);
                                break;
                            case 8:
                                BaseApplication.setSequenceStatus(BaseApplication.SequenceStatus.SEQUENCE_STATUS_LOGIN_SUCCESS);
                                break;
                        }
                    }else{
                        BaseApplication.setSequenceStatus(BaseApplication.SequenceStatus.SEQUENCE_STATUS_ERROR_CONNECT_OTHERERROR);
                    }
                    // This branch keeps and returns the model that was passed in, unlike the
                    // firmware branch.
                    LogUtil.DLog(TAG, JSON.toJSONString(commonCmdBaseModel));
                }
                break;
            }
            case "data_background_picture_reply": {
                // 背景
                data_background_picture_request background_picture_request = JSON.parseObject(resJsonMsg, data_background_picture_request.class);
                // getBgp uses the type in the parsed request to decide whether the home or the AV
                // background is returned.
                commonCmdBaseModel = getBgp(background_picture_request, String.valueOf(BaseApplication.getHu().getDisplayOrderId()));
                break;
            }
            case "data_home_menu_customize_request": {
                // ホームレイアウト保存
                data_home_menu_customize_reply homeMenu_reply = JSON.parseObject(resJsonMsg, data_home_menu_customize_reply.class);
                // The received layout is stored for the current display order id, and the null
                // below means no reply is sent.
                saveHomecus(homeMenu_reply, String.valueOf(BaseApplication.getHu().getDisplayOrderId()));
                commonCmdBaseModel = null;
                break;
            }
            case "data_home_menu_customize_reply": {
                // ホームレイアウト
                commonCmdBaseModel = getHomecus(String.valueOf(BaseApplication.getHu().getDisplayOrderId()));
                break;
            }
            case "data_notification_setting_reply": {
                // 通知
                commonCmdBaseModel = getNotificationSetting();
                break;
            }
            case "data_bookmark_list_reply": {
                // ブックマーク
                boolean sameflg = false;
                data_bookmark_list_request bookmark_request = JSON.parseObject(resJsonMsg, data_bookmark_list_request.class);
                if(null != bookmark_request.getBookmark()){
                    if(bookmark_request.getBookmark().size() == BookMarkHelper.getInstance().getAllBookMarkList().size()){
                        int bkSize = 0;
                        for(UrlInfoModel urlInfoModel1 : BookMarkHelper.getInstance().getAllBookMarkList()){
                            for(UrlInfoModel urlInfoModel2 : bookmark_request.getBookmark()) {
                                // The stored icon file is encoded to Base64 here and decoded again
                                // for the CRC check below. A missing image becomes an empty string
                                // so the empty-icon test can match.
                                String string = ImageUtil.imageToBase64(ImageUtil.getSDBitmap(urlInfoModel1.getIconPath()));
                                if (string == null) {
                                    string = "";
                                }
                                if(urlInfoModel1.getUrl().equals(urlInfoModel2.getUrl()) && urlInfoModel1.getTitle().equals(urlInfoModel2.getTitle())){
                                    // Because && binds tighter than ||, this reads as (both icons
                                    // empty) or (CRC of the stored image equals the incoming
                                    // checksum). Example: three stored and three incoming entries
                                    // that all match give bkSize 3, equal to the stored size, so
                                    // the reply is no_need; if one title differs, bkSize stays 2
                                    // and the full list is sent.
                                    if("".equals(string) && "".equals(urlInfoModel2.getIcon_check_sum()) || CRCUtil.checkBitmapCRC(ImageUtil.base64ToBitmap(string), urlInfoModel2.getIcon_check_sum())){
                                        bkSize++;
                                        break;
                                    }
                                }
                            }
                        }
                        // Each stored entry adds at most one to bkSize, because the inner loop
                        // breaks on its first match.
                        if(bkSize == BookMarkHelper.getInstance().getAllBookMarkList().size()){
                            sameflg = true;
                        }
                    }
                }
                if(sameflg) {
                    // When nothing changed, the reply holds only the reason no_need instead of the
                    // full list with Base64 icons.
                    commonCmdBaseModel = new data_bookmark_list_request();

                    ((data_bookmark_list_request) commonCmdBaseModel).setReason("no_need");
                }else{
                    commonCmdBaseModel = getBookmark();
                }
                //testdata
                if(SppTestActivity.isBookmarkCheck) {
                    commonCmdBaseModel = new data_bookmark_list_request();

                    List<UrlInfoModel> urllist = new ArrayList<>();
                    UrlInfoModel urlInfoModel = new UrlInfoModel();
                    urlInfoModel.setTitle(SppTestActivity.inputBookmarkTitle);
                    urlInfoModel.setUrl(SppTestActivity.inputBookmarkUrl);
                    urllist.add(urlInfoModel);
                    ((data_bookmark_list_request)commonCmdBaseModel).setBookmark(urllist);
                }
                break;
            }
            case "data_sports_setting_reply": {
                // スポーツ
                commonCmdBaseModel = new data_sports_setting_request();
                ((data_sports_setting_request) commonCmdBaseModel).setTeams(SportsDBHelper.getmInstance().getCollectTeamsList());
                //testdata
                if(SppTestActivity.isSportsCheck){
                    SportsTeamsTransferModel sportsTeamsModel = new SportsTeamsTransferModel();
                    sportsTeamsModel.setLeague_id(SppTestActivity.inputLeagueId);
                    sportsTeamsModel.setSports_name(SppTestActivity.inputSportsName);
                    sportsTeamsModel.setTeam_id(SppTestActivity.inputTeamId);
                    List<SportsTeamsTransferModel> sportsTeamsTransferModelList = new ArrayList<>();
                    sportsTeamsTransferModelList.add(sportsTeamsModel);

                    ((data_sports_setting_request) commonCmdBaseModel).setTeams(sportsTeamsTransferModelList);
                }
                break;
            }
            default:
                break;
        }
        return commonCmdBaseModel;
    }

    /**
     * Reads every row of bookmark_info with no filter and turns each into a UrlInfoModel. The icon
     * column holds a file path, which is loaded and sent as Base64. A null cursor returns a
     * request whose bookmark list is null rather than empty.
     */
    private data_bookmark_list_request getBookmark() {
        data_bookmark_list_request bookmark_request = new data_bookmark_list_request();

        List<UrlInfoModel> urllist = new ArrayList<>();

        CompDBDao dbService = CompDBDao.getInstance();
        dbService.initTable(BaseApplication.getContext());
        Cursor cursor = dbService.queryData("bookmark_info", null, null);

        if (cursor == null) {
            bookmark_request.setBookmark(null);
            return bookmark_request;
        }

        int id_idx = cursor.getColumnIndex("id");
        int title_idx = cursor.getColumnIndex("title");
        int url_idx = cursor.getColumnIndex("url");
        int icon_name_idx = cursor.getColumnIndex("icon");
        if (cursor.moveToFirst()) {
            do {
                UrlInfoModel urlInfoModel = new UrlInfoModel();
                urlInfoModel.setIconPath(cursor.getString(icon_name_idx));
                urlInfoModel.setTitle(cursor.getString(title_idx));
                urlInfoModel.setUrl(cursor.getString(url_idx));
                String string = urlInfoModel.getIconPath();
                 // An empty path, or an image that cannot be loaded and encoded, sends an empty
                 // icon string instead of leaving the icon unset.
                 if(string != null && !"".equals(string) && ImageUtil.imageToBase64(ImageUtil.getSDBitmap(urlInfoModel.getIconPath())) != null) {
                     urlInfoModel.setIcon(ImageUtil.imageToBase64(ImageUtil.getSDBitmap(urlInfoModel.getIconPath())));
                 }else{
                     urlInfoModel.setIcon("");
                 }
                urllist.add(urlInfoModel);
            } while (cursor.moveToNext());

        }
        // The DAO is closed only on the path that read rows; the null-cursor path returns earlier.
        dbService.close();
        bookmark_request.setBookmark(urllist);
        return bookmark_request;
    }
    /**
     * Inserts one bookmark row and does not update an existing one. odi goes into the hu_id
     * column, and the icon column stores the path that getBookmark later loads.
     */
    public void savaBookMarkInfo(UrlInfoModel bookmarkInfo, String odi) {
        // set details to data base
        CompDBDao dbService = CompDBDao.getInstance();
        dbService.initTable(BaseApplication.getContext());
        ContentValues values = new ContentValues();

        values.put("hu_id", odi);
        values.put("title", bookmarkInfo.getTitle());
        values.put("url", bookmarkInfo.getUrl());
        values.put("icon", bookmarkInfo.getIconPath());
        dbService.insertData("bookmark_info", values);
    }

    /**
     * Rebuilds the home layout reply from two tables filtered by display_order_id: homewidget_info
     * gives one CommonWidget per row, and homeicon_info gives the icon area position and the list
     * of icon ids.
     */
    public data_home_menu_customize_request getHomecus(String display_order_id) {

        data_home_menu_customize_request data_home_menu_customize_request = new data_home_menu_customize_request();
        // get db instance
        CompDBDao dbService = CompDBDao.getInstance();
        dbService.initTable(BaseApplication.getContext());

        // no1. query to db for the widget info
        Cursor cursor = dbService.queryData("homewidget_info", "display_order_id = ?",new String[]{display_order_id});

        int multiple_widget_id;
        int multiple_grid_location_x_id;
        int multiple_grid_location_y_id;
        int multiple_grid_size_x_id;
        int multiple_grid_size_y_id;

        //create widgets
        List<CommonWidget> multiple_widgets = new ArrayList<>();;

        //create icons
        List<Integer> data_menus = new ArrayList<>();

        multiple_widget_id = cursor.getColumnIndex("widget_id");
        multiple_grid_location_x_id = cursor.getColumnIndex("grid_location_x");
        multiple_grid_location_y_id = cursor.getColumnIndex("grid_location_y");
        multiple_grid_size_x_id = cursor.getColumnIndex("grid_size_x");
        multiple_grid_size_y_id = cursor.getColumnIndex("grid_size_y");

        // Widgets are added in cursor order; with no rows the reply carries an empty widget list,
        // not null.
        if (cursor.moveToFirst()) {
            do {
                CommonWidget commonWidget = new CommonWidget();
                commonWidget.setGrid_location_x(cursor.getInt(multiple_grid_location_x_id));
                commonWidget.setGrid_location_y(cursor.getInt(multiple_grid_location_y_id));
                commonWidget.setGrid_size_x(cursor.getInt(multiple_grid_size_x_id));
                commonWidget.setGrid_size_y(cursor.getInt(multiple_grid_size_y_id));
                commonWidget.setId(cursor.getInt(multiple_widget_id));
                multiple_widgets.add(commonWidget);
            } while (cursor.moveToNext());
        }
        data_home_menu_customize_request.setWidget(multiple_widgets);
        //db close
        dbService.close();


        // When several icon rows match, the loop keeps the icon_ids and icon_area_position of the
        // last row.
        cursor = dbService.queryData("homeicon_info", "display_order_id = ?",new String[]{display_order_id});
        String str = "";
        String[] item;
        int hu_menus = cursor.getColumnIndex("icon_ids");
        int icon_area_position_idx = cursor.getColumnIndex("icon_area_position");

        if (cursor.moveToFirst()) {
            do {
                str = cursor.getString(hu_menus);
                data_home_menu_customize_request.setIcon_area_position(cursor.getString(icon_area_position_idx));
            } while (cursor.moveToNext());
        }
        // Brackets are stripped so that both "4,7,9" and "[4,7,9]" parse. Example: "[4,7,9]"
        // becomes "4,7,9" and then the list [4, 7, 9]. Empty pieces such as the middle of "4,,9"
        // are skipped, but each piece must be digits only, since parseInt rejects " 7".
        str=str.replace("[","");
        str=str.replace("]","");
        if(!str.equals(""))
        {
            item = str.split(",");
            for(String s:item){
                if(!s.equals("")){
                    data_menus.add(Integer.parseInt(s));
                }
            }
        }

        data_home_menu_customize_request.setIcon_id(data_menus);
        //dbservice close
        dbService.close();
        //testdata
        if(SppTestActivity.isHomecustomCheck == true){
            data_home_menu_customize_request.setIcon_area_position(SppTestActivity.inputAreapos);
            data_menus = new ArrayList<>();
            if(!SppTestActivity.inputIconId.equals("")) {
                data_menus.add(Integer.parseInt(SppTestActivity.inputIconId));
            }
            data_home_menu_customize_request.setIcon_id(data_menus);
            CommonWidget commonWidget = new CommonWidget();
            multiple_widgets = new ArrayList<>();
            if(!SppTestActivity.inputWidgetLocal_x.equals("")) {
                commonWidget.setGrid_location_x(Integer.parseInt(SppTestActivity.inputWidgetLocal_x));
            }
            if (!SppTestActivity.inputWidgetLocal_y.equals(""))
            commonWidget.setGrid_location_y(Integer.parseInt(SppTestActivity.inputWidgetLocal_y));

            if (!SppTestActivity.inputWidgetSize_x.equals(""))
            commonWidget.setGrid_size_x(Integer.parseInt(SppTestActivity.inputWidgetSize_x));
            if (!SppTestActivity.inputWidgetSize_y.equals(""))
            commonWidget.setGrid_size_y(Integer.parseInt(SppTestActivity.inputWidgetSize_y));
            if (!SppTestActivity.inputWidgetId.equals(""))
            commonWidget.setId(Integer.parseInt(SppTestActivity.inputWidgetId));

            multiple_widgets.add(commonWidget);
            data_home_menu_customize_request.setWidget(multiple_widgets);
        }

        return data_home_menu_customize_request;
    }

    /**
     * Stores a received home layout for one display order id. The icon row is upserted: an update
     * that reports no row leads to an insert carrying display_order_id. All widget rows for that
     * id are then replaced.
     */
    public void saveHomecus(data_home_menu_customize_reply data_home_menu_customize_reply, String odi) {
        Boolean res = false;

        CompDBDao dbService = CompDBDao.getInstance();
        dbService.initTable(BaseApplication.getContext());
        ContentValues values = new ContentValues();

        values.put("icon_area_position", data_home_menu_customize_reply.getIcon_area_position());
        StringBuffer stringBuffer = new StringBuffer();
        // Icon ids are joined with commas and no brackets. Example: [4, 7, 9] becomes "4,7,9", and
        // an empty list becomes "", which getHomecus reads back as an empty list.
        for (int i = 0; i < data_home_menu_customize_reply.getIcon_id().size(); i++) {
            stringBuffer.append(data_home_menu_customize_reply.getIcon_id().get(i));
            if (i < data_home_menu_customize_reply.getIcon_id().size() - 1) {
                stringBuffer.append(",");
            }
        }
        values.put("icon_ids", String.valueOf(stringBuffer));

        String[] whereArgs = new String[1];
        whereArgs[0] = odi;
        res = dbService.updateData("homeicon_info", values, "display_order_id = ?", whereArgs);
        if (!res) {
            values.put("display_order_id", odi);
            dbService.insertData("homeicon_info", values);
        }

        // 描画情報を一度削除する
        dbService.deleteData("homewidget_info", "display_order_id = ?", whereArgs);

        List<CommonWidget> commonDataMenuList = data_home_menu_customize_reply.getWidget();
        for (CommonWidget commonDataMenuModel : commonDataMenuList) {
            values = new ContentValues();
            values.put("widget_id", commonDataMenuModel.getId());
            values.put("grid_location_x", commonDataMenuModel.getGrid_location_x());
            values.put("grid_location_y", commonDataMenuModel.getGrid_location_y());
            values.put("grid_size_x", commonDataMenuModel.getGrid_size_x());
            values.put("grid_size_y", commonDataMenuModel.getGrid_size_y());
            values.put("display_order_id", odi);

            dbService.insertData("homewidget_info", values);
        }
    }

    /**
     * Copies the flags from SettingDBHelper by position: index 0 is the smartphone notification, 1
     * is sports, and 2 is beep, so the array must have at least three elements.
     */
    public data_notification_setting_request getNotificationSetting() {
        data_notification_setting_request data_notification_setting_request = new data_notification_setting_request();
        CompDBDao dbService = CompDBDao.getInstance();
        dbService.initTable(BaseApplication.getContext());
        boolean[] res = SettingDBHelper.getInstance().getNotifySetting();

        data_notification_setting_request.setNotification_smartphone(res[0]);
        data_notification_setting_request.setNotification_sports(res[1]);
        data_notification_setting_request.setBeep(res[2]);

        return data_notification_setting_request;
    }

    /**
     * Builds head-unit info from the hu_info row whose hu_id is "000001", using only the first row
     * found. With no row, destination, model number and display info stay unset, but the reply
     * still carries two background entries holding only default values.
     */
    public init_head_unit_info_request getHeadUnitInfo(init_head_unit_info_request hu_info_request) {

        init_head_unit_info_request init_head_unit_info_request = new init_head_unit_info_request();
        CompDBDao dbService = CompDBDao.getInstance();
        dbService.initTable(BaseApplication.getContext());
        Cursor cursor = dbService.queryData("hu_info","hu_id = ?",new String[]{"000001"});

        int bgp_av_path = 0;
        int bgp_av_x = 0;
        int bgp_av_y = 0;
        int bgp_home_path = 0;
        int bgp_home_x = 0;
        int bgp_home_y = 0;
        int pixel_x = 0;
        int pixel_y = 0;
        int aspect_ratio_x = 0;
        int aspect_ratio_y = 0;
        int destination = 0;
        int model_number = 0;

        DisplayInfoModel di = new DisplayInfoModel();
        BgpInfoModel bgpAV = new BgpInfoModel();
        BgpInfoModel bgpHome = new BgpInfoModel();
        bgp_av_path = cursor.getColumnIndex("bgp_av_path");
        bgp_av_x = cursor.getColumnIndex("bgp_av_x");
        bgp_av_y = cursor.getColumnIndex("bgp_av_y");

        bgp_home_path = cursor.getColumnIndex("bgp_home_path");
        bgp_home_x = cursor.getColumnIndex("bgp_home_x");
        bgp_home_y = cursor.getColumnIndex("bgp_home_y");
        pixel_x = cursor.getColumnIndex("pixel_x");
        pixel_y = cursor.getColumnIndex("pixel_y");
        aspect_ratio_x = cursor.getColumnIndex("aspect_ratio_x");
        aspect_ratio_y = cursor.getColumnIndex("aspect_ratio_y");
        destination = cursor.getColumnIndex("destination");
        model_number = cursor.getColumnIndex("model_number");
        // 先頭行の情報のみ使用する
        if (cursor.moveToFirst()) {
            // Each background entry gets its type so that saveHUInfo can route it back to the home
            // or the AV columns.
            bgpAV.setType(BgpInfoModel.BgpType.BGP_TYPE_AV.getBgpType());
            bgpAV.setAspect_ratio_y(cursor.getInt(bgp_av_y));

            bgpAV.setAspect_ratio_x(cursor.getInt(bgp_av_x));


            bgpHome.setType(BgpInfoModel.BgpType.BGP_TYPE_HOME.getBgpType());
            bgpHome.setAspect_ratio_x(cursor.getInt(bgp_home_x));
            bgpHome.setAspect_ratio_y(cursor.getInt(bgp_home_y));

            di.setAspect_ratio_x(cursor.getInt(aspect_ratio_x));
            di.setAspect_ratio_y(cursor.getInt(aspect_ratio_y));
            di.setPixel_x(cursor.getInt(pixel_x));
            di.setPixel_y(cursor.getInt(pixel_y));

            init_head_unit_info_request.setDestination(cursor.getString(destination));
            init_head_unit_info_request.setModel_number(cursor.getString(model_number));
            init_head_unit_info_request.setDisplay_info(di);
        }

        // The list always holds exactly two entries, AV first and home second.
        List<BgpInfoModel> bgpList = new ArrayList<>();
        bgpList.add(bgpAV);
        bgpList.add(bgpHome);

        init_head_unit_info_request.setBgp_info(bgpList);
        dbService.close();

        return init_head_unit_info_request;
    }


    /**
     * Upserts head-unit details into the hu_info row whose hu_id is odi. An entry that is not of
     * the home type is written to the AV columns, and if two entries land in the same slot the
     * later one wins. Display info must be non-null, since its getters are called directly.
     */
    public void saveHUInfo(init_head_unit_info_request hu_info_request, String odi) {
        CompDBDao dbService = CompDBDao.getInstance();
        dbService.initTable(BaseApplication.getContext());

        ContentValues values = new ContentValues();

        for (BgpInfoModel b : hu_info_request.getBgp_info()) {
            if (b.getType().equals(BgpInfoModel.BgpType.BGP_TYPE_HOME.getBgpType())) {
                values.put("bgp_home_x", b.getAspect_ratio_x());
                values.put("bgp_home_y", b.getAspect_ratio_y());
            } else {
                values.put("bgp_av_x", b.getAspect_ratio_x());
                values.put("bgp_av_y", b.getAspect_ratio_y());
            }
        }

        values.put("destination", hu_info_request.getDestination());
        values.put("model_number", hu_info_request.getModel_number());
        values.put("pixel_x", hu_info_request.getDisplay_info().getPixel_x());
        values.put("pixel_y", hu_info_request.getDisplay_info().getPixel_y());
        values.put("aspect_ratio_x", hu_info_request.getDisplay_info().getAspect_ratio_x());
        values.put("aspect_ratio_y", hu_info_request.getDisplay_info().getAspect_ratio_y());
        Boolean res = dbService.updateData("hu_info", values,"hu_id = ?", new String[]{odi});

        if (!res) {
            values.put("hu_id", odi);
            dbService.insertData("hu_info", values);
        }
    }

    /**
     * Stores the home background path and aspect ratio in the hu_info row whose hu_id equals the
     * given value, inserting a row with that hu_id when the update reports none.
     */
    public void saveHomeBGP(BgpInfoModel template, String display_order_id) {

        CompDBDao dbService = CompDBDao.getInstance();
        dbService.initTable(BaseApplication.getContext());

        ContentValues values = new ContentValues();
        values.put("bgp_home_path", template.getPath());
        values.put("bgp_home_x", template.getAspect_ratio_x());
        values.put("bgp_home_y", template.getAspect_ratio_y());
        Boolean res = dbService.updateData("hu_info", values, "hu_id = ?", new String[]{display_order_id});

        if (!res) {

            values.put("hu_id", display_order_id);
            dbService.insertData("hu_info", values);

        }
    }

    /**
     * Same upsert as saveHomeBGP, but it writes the AV background columns.
     */
    public void saveAVBGP(BgpInfoModel template, String display_order_id) {
        CompDBDao dbService = CompDBDao.getInstance();
        dbService.initTable(BaseApplication.getContext());

        ContentValues values = new ContentValues();
        values.put("bgp_av_path", template.getPath());
        values.put("bgp_av_x", template.getAspect_ratio_x());
        values.put("bgp_av_y", template.getAspect_ratio_y());
        Boolean res = dbService.updateData("hu_info", values,"hu_id = ?", new String[]{display_order_id});

        if (!res) {
            values.put("hu_id", display_order_id);
            dbService.insertData("hu_info", values);
        }
    }

    /**
     * Returns the stored background for the requested type. Only the home type gets home data; any
     * other type is answered with AV data. The image itself is sent only when the stored parameter
     * is Custom.
     */
    public data_background_picture_request getBgp(data_background_picture_request request,
                                                  String display_order_id) {

        data_background_picture_request response = new data_background_picture_request();
        // get db instance
        CompDBDao dbService = CompDBDao.getInstance();
        dbService.initTable(BaseApplication.getContext());
        // query to db
        Cursor cursor = dbService.queryData("hu_info", "display_order_id = ?",
                new String[]{display_order_id});

        String bgp_av_name = "";
        String bgp_home_name = "";
        String bgp_av_param = "";
        String bgp_home_param = "";

        // With a null cursor or no rows, the four values stay "". When several rows match, the
        // last row's values are used.
        if (cursor != null) {
            int bgp_av_name_idx = cursor.getColumnIndex("bgp_av_name");
            int bgp_home_name_idx = cursor.getColumnIndex("bgp_home_name");
            int bgp_av_param_idx = cursor.getColumnIndex("bgp_av_param");
            int bgp_home_param_idx = cursor.getColumnIndex("bgp_home_param");

            if (cursor.moveToFirst()) {
                do {
                    bgp_av_name = cursor.getString(bgp_av_name_idx);
                    bgp_home_name = cursor.getString(bgp_home_name_idx);
                    bgp_av_param = cursor.getString(bgp_av_param_idx);
                    bgp_home_param = cursor.getString(bgp_home_param_idx);
                } while (cursor.moveToNext());
            }
        }

        // Home case: a null parameter sends an empty binary and an empty parameter. Custom loads
        // BGP_FILE_PATH/<name>.jpg as Base64, so a name of bg1 reads BGP_FILE_PATH + "/bg1.jpg".
        // Any other parameter sends an empty binary with that parameter. The Custom test is
        // case-sensitive.
        if (request.getType().equals(BgpInfoModel.BgpType.BGP_TYPE_HOME.getBgpType())) {
            if (bgp_home_param != null) {
                if (bgp_home_param.equals("Custom")) {
                    if (bgp_home_name != null) {
                        response.setBinary(ImageUtil.imageToBase64String(SDStorageUtil.BGP_FILE_PATH + "/" + bgp_home_name + ".jpg"));
                    }
                } else {
                    response.setBinary("");
                }

                response.setParam(bgp_home_param);
            } else {
                response.setBinary("");
                response.setParam("");
            }
            response.setType(BgpInfoModel.BgpType.BGP_TYPE_HOME.getBgpType());
        } else {
            // The AV case follows the same rules as the home case, using the AV name and parameter
            // columns.
            if (bgp_av_param != null) {
                if (bgp_av_param.equals("Custom")) {
                    if (bgp_av_name != null) {
                        response.setBinary(ImageUtil.imageToBase64String(SDStorageUtil.BGP_FILE_PATH + "/" + bgp_av_name + ".jpg"));
                    }
                } else {
                    response.setBinary("");
                }
                response.setParam(bgp_av_param);
            } else {
                response.setBinary("");
                response.setParam("");
            }
            response.setType(BgpInfoModel.BgpType.BGP_TYPE_AV.getBgpType());
        }

        return response;
    }

    /**
     * Upserts one widget keyed on the pair of widget_id and hu_id, so the same widget id can have
     * separate rows for different head units.
     */
    public void saveLayoutWidgetInfo(CommonWidget commonWidget, String huId) {
        CompDBDao dbService = CompDBDao.getInstance();
        dbService.initTable(BaseApplication.getContext());
        ContentValues values = new ContentValues();
        values.put("grid_location_x", commonWidget.getGrid_location_x());
        values.put("grid_location_y", commonWidget.getGrid_location_y());
        values.put("grid_size_x", commonWidget.getGrid_size_x());
        values.put("grid_size_y", commonWidget.getGrid_size_y());

        Boolean res = dbService.updateData("homewidget_info", values, "widget_id = ? and hu_id = ?", new String[]{String.valueOf(commonWidget.getId()), huId});
        if(!res) {
            values.put("widget_id", commonWidget.getId());
            values.put("hu_id", huId);
            dbService.insertData("homewidget_info", values);
        }
    }

    /**
     * Returns every widget stored for huId, in cursor order, or an empty list when there are none.
     */
    public List<CommonWidget> getLayoutWidgetList(String huId) {
        CompDBDao dbService = CompDBDao.getInstance();
        dbService.initTable(BaseApplication.getContext());
        List<CommonWidget> commonWidgetList = new ArrayList<>();
        CommonWidget commonWidget = null;
        Cursor cursor = dbService.queryData("homewidget_info", "hu_id = ?", new String[]{huId});

        int grid_location_x_idx = cursor.getColumnIndex("grid_location_x");
        int grid_location_y_idx = cursor.getColumnIndex("grid_location_y");
        int grid_size_x_idx = cursor.getColumnIndex("grid_size_x");
        int grid_size_y_idx = cursor.getColumnIndex("grid_size_y");
        int widget_id_idx = cursor.getColumnIndex("widget_id");

        if (cursor.moveToFirst()) {
            do {
                commonWidget = new CommonWidget();
                commonWidget.setId(cursor.getInt(widget_id_idx));
                commonWidget.setGrid_size_x(cursor.getInt(grid_size_x_idx));
                commonWidget.setGrid_size_y(cursor.getInt(grid_size_y_idx));
                commonWidget.setGrid_location_y(cursor.getInt(grid_location_y_idx));
                commonWidget.setGrid_location_x(cursor.getInt(grid_location_x_idx));
                commonWidgetList.add(commonWidget);
            } while (cursor.moveToNext());
        }
        dbService.close();
        return commonWidgetList;
    }

    /**
     * Stores icon ids as one comma-joined string, for example ids 2 and 8 as "2,8", and upserts
     * the row keyed by hu_id.
     */
    public void saveLayoutIcon(List<CommonIcon> datamenus, String huId, String iconareaposition) {
        CompDBDao dbService = CompDBDao.getInstance();
        dbService.initTable(BaseApplication.getContext());

        ContentValues values = new ContentValues();

        StringBuffer stringBuffer = new StringBuffer();

        for (int i = 0; i < datamenus.size(); i++) {
            stringBuffer.append(datamenus.get(i).getId());
            if (i < datamenus.size() - 1) {
                stringBuffer.append(",");
            }

        }
        values.put("icon_ids", String.valueOf(stringBuffer));
        values.put("icon_area_position", iconareaposition);
        Boolean res = dbService.updateData("homeicon_info", values, "hu_id = ?", new String[]{huId});
        if(!res){
            values.put("hu_id", huId);
            dbService.insertData("homeicon_info", values);
        }


    }

    /**
     * Reads the icon ids for huId, keeping the last row when several match. With no rows the
     * string stays "", which splits to one empty piece that is skipped, giving an empty list.
     */
    public List<CommonIcon> getLayoutIconList(String huId) {
        CompDBDao dbService = CompDBDao.getInstance();
        dbService.initTable(BaseApplication.getContext());

        Cursor cursor = dbService.queryData("homeicon_info", "hu_id = ?", new String[]{huId});
        int icon_idx = cursor.getColumnIndex("icon_ids");
        String str = "";
        String[] arrays;

        if (cursor.moveToFirst()) {
            do {
                str = cursor.getString(icon_idx);
            } while (cursor.moveToNext());
        }

        List<CommonIcon> commonDataMenuModels = new ArrayList<>();

        // Unlike getHomecus, brackets are not stripped here, so the stored string must be the
        // plain comma-joined form that saveLayoutIcon writes.
        arrays = str.split(",");
        for (String s : arrays) {
            if (s.equals("")) {
                continue;
            }
            CommonIcon commonIcon = new CommonIcon();
            commonIcon.setId(Integer.parseInt(s));
            commonDataMenuModels.add(commonIcon);
        }
        return commonDataMenuModels;
    }


    /**
     * Converts the selected teams into transfer models that carry only the league and team ids;
     * sports_name is left unset.
     */
    public List<SportsTeamsTransferModel> getTeamsIdList() {

        // SportsDao is obtained with the application context before SportsDBHelper is used; its
        // return value is not kept.
        SportsDao.getInstance(BaseApplication.getContext());

        List<GNSPreferenceModel> gnsList = SportsDBHelper.getmInstance().getSelectedTeamsList();

        List<SportsTeamsTransferModel> sportsTeamsTransferModelList = new ArrayList<>();

        for (GNSPreferenceModel gnsPreferenceModel : gnsList) {
            SportsTeamsTransferModel sportsTeamsTransferModel = new SportsTeamsTransferModel();
            sportsTeamsTransferModel.setLeague_id(gnsPreferenceModel.getLeagueId());
            sportsTeamsTransferModel.setTeam_id(gnsPreferenceModel.getTeamId());
            sportsTeamsTransferModelList.add(sportsTeamsTransferModel);
        }

        return sportsTeamsTransferModelList;
    }

    /**
     * Upserts the firmware version into the hu_info row matched by display_order_id. When the new
     * version is numerically higher than the one held by the model read beforehand, the update
     * icon status is set to 0. Integer.valueOf throws if the display order id is not numeric.
     */
    public void saveFirmwareVersion(String display_order_id, String firmware_version) {
        HuInfoModel huInfoModel = null;
        // The stored model is fetched before the new version is written, so the comparison below
        // uses what was read at that point.
        huInfoModel = HuDBHelper.getInstance().getHuByDisplayOrderId(Integer.valueOf(display_order_id));

        CompDBDao dbService = CompDBDao.getInstance();
        dbService.initTable(BaseApplication.getContext());

        ContentValues values = new ContentValues();

        values.put("firmware_version", firmware_version);
        Boolean res = dbService.updateData("hu_info", values,"display_order_id = ?", new String[]{display_order_id});

        if (!res) {
            values.put("display_order_id", display_order_id);
            dbService.insertData("hu_info", values);

        }
        dbService.close();
        // 新しいバージョンの場合は更新アイコン状態を設定する
        int ret = Double.compare(Double.valueOf(firmware_version) ,Double.valueOf(huInfoModel.getFirmwareVersion()));
        if(ret > 0){
            HuDBHelper.getInstance().setHUUpdateIconStatus(0, huInfoModel);
        }
    }
}
