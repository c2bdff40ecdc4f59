/*
 * Stores and reads head-unit records in the hu_info table through the CompDBDao singleton, and
 * decides whether a unit supports tethering. Most methods first call initTable with the
 * application context, then go through queryData, updateData, insertData or deleteData with a
 * where clause keyed on display_order_id or hu_id. Cursor rows are rebuilt column by column into
 * HuInfoModel or BgpInfoModel objects. updateHuInfo reads shared state from BaseApplication,
 * namely the current HU and a data-transfer flag holding a view id, to choose between two
 * registration paths, and it resets that flag to 0. The class is used as a lazily created
 * singleton.
 */
package jp.selvedex.mbg.avh.caravassist.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.Model.BgpInfoModel;
import jp.selvedex.mbg.avh.caravassist.Model.HuInfoModel;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

public class HuDBHelper {
    private static final String TAG = HuDBHelper.class.getSimpleName();

    private int position;
    private int registerType;

    private static HuDBHelper mInstance = null;

    /**
     * Result codes for updateHuInfo. Of these it returns only 7, 8, 9 or 99, and codes 1 to 5 are
     * deprecated.
     */
    @Deprecated
    public static final int RESULT_HU_NORMAL_UPDATE = 1;
    @Deprecated
    public static final int RESULT_HU_NORMAL_INSERT = 2;
    @Deprecated
    public static final int RESULT_HU_PRE_UPDATE = 3;
    @Deprecated
    public static final int RESULT_HU_PRE_INSERT = 4;
    @Deprecated
    public static final int RESULT_PRELOGIN_FAIL = 5;
    public static final int RESULT_REGISTERED_ALREADY = 6;
    public static final int RESULT_CONNECT_ANOTHER_HU = 7;      // change connect another HU
    public static final int RESULT_LOGIN_SUCCESS = 8;           // login success
    public static final int RESULT_CONNECT_SWITCH_ANOTHER_HU = 9;      // switch another HU
    public static final int RESULT_LOGIN_ERROR = 99;            // some data error

    /**
     * Creates the single instance on the first call. The second null check inside the lock stops
     * two threads that both saw null from each building an instance.
     */
    public static HuDBHelper getInstance() {
        if (mInstance == null) {
            synchronized (HuDBHelper.class) {
                if (mInstance == null) {
                    mInstance = new HuDBHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * Reads every hu_info row into a new list, in cursor order. An empty table or a null cursor
     * yields an empty list, never null. The method is synchronized on the instance, so two callers
     * do not interleave the initTable and query steps here. updateHuInfo and isTetheringHuByDB
     * call it to scan all stored slots.
     */
    public synchronized List<HuInfoModel> getAllHuList() {
        List<HuInfoModel> list = new ArrayList<>();
        final CompDBDao compDBDao = CompDBDao.getInstance();
        compDBDao.initTable(BaseApplication.getContext());
        Cursor cu = compDBDao.queryData("hu_info", null, null);
        if ( cu != null && cu.moveToFirst()) {
            do {
                HuInfoModel huInfo = new HuInfoModel();
                // Column indexes are looked up again for every row, and each getter below reads
                // the current row at those indexes.
                int displayOrderId = cu.getColumnIndex("display_order_id");
                int huId = cu.getColumnIndex("hu_id");
                int destination = cu.getColumnIndex("destination");
                int modelNumber = cu.getColumnIndex("model_number");
                int firmwareVersion = cu.getColumnIndex("firmware_version");
                int pixelX = cu.getColumnIndex("pixel_x");
                int pixelY = cu.getColumnIndex("pixel_y");
                int aspectRatioX = cu.getColumnIndex("aspect_ratio_x");
                int aspectRatioY = cu.getColumnIndex("aspect_ratio_y");
                int bgpHomeX = cu.getColumnIndex("bgp_home_x");
                int bgpHomeY = cu.getColumnIndex("bgp_home_y");
                int bgpAvX = cu.getColumnIndex("bgp_av_x");
                int bgpAvY = cu.getColumnIndex("bgp_av_y");
                int bgpHomePath = cu.getColumnIndex("bgp_home_path");
                int bgpAvPath = cu.getColumnIndex("bgp_av_path");
                int huInchIdx = cu.getColumnIndex("hu_inch");
                int displayModelIdx = cu.getColumnIndex("display_model");

                huInfo.setDisplayOrderId(cu.getInt(displayOrderId));
                huInfo.setHu_id(cu.getString(huId));
                huInfo.setDestination(cu.getString(destination));
                huInfo.setModelNumber(cu.getString(modelNumber));
                huInfo.setFirmwareVersion(cu.getString(firmwareVersion));
                huInfo.setPixelX(cu.getInt(pixelX));
                huInfo.setPixelY(cu.getInt(pixelY));
                huInfo.setAspectRatioX(cu.getInt(aspectRatioX));
                huInfo.setAspectRatioY(cu.getInt(aspectRatioY));
                huInfo.setBgpHomeX(cu.getInt(bgpHomeX));
                huInfo.setBgpHomeY(cu.getInt(bgpHomeY));
                huInfo.setBgpAvX(cu.getInt(bgpAvX));
                huInfo.setBgpAvY(cu.getInt(bgpAvY));
                huInfo.setBgpHomePath(cu.getString(bgpHomePath));
                huInfo.setBgpAvPath(cu.getString(bgpAvPath));
                int displayModel = cu.getInt(displayModelIdx);
                huInfo.setDisplayModel(displayModel);
                huInfo.setHuInch(cu.getDouble(huInchIdx));
                // The WVGA flag is derived rather than stored: a display_model of 1 gives true,
                // and any other value gives false.
                boolean isWvga = (displayModel == 1) ? true : false;
                huInfo.setWvga(isWvga);

                list.add(huInfo);
            } while ( cu.moveToNext());
        }
        if (cu != null) {
            cu.close();
        }

        return list;
    }

    /**
     * update or insert HU information
     * @param info need store data
     * @return if insert or update success, return success code.
     */
    public int updateHuInfo(HuInfoModel info) {

        // Builds the column values before any check, then validates them and picks a path from
        // BaseApplication.getDataTransferMethod(). The display_order_id comes from the current HU
        // held by BaseApplication, not from info, so the row written always belongs to the current
        // slot, and currentHu must be non-null. display_model and hu_inch are not written here,
        // unlike in saveHuByDisplayOrderId.
        final CompDBDao compDBDao = CompDBDao.getInstance();
        compDBDao.initTable(BaseApplication.getContext());
        HuInfoModel currentHu = BaseApplication.getHu();
        ContentValues values = new ContentValues();
        values.put("hu_id", info.getHu_id());
        values.put("destination", info.getDestination());
        values.put("model_number", info.getModelNumber());
        values.put("firmware_version", info.getFirmwareVersion());
        values.put("bgp_home_path", info.getBgpHomePath());
        values.put("bgp_av_path", info.getBgpAvPath());
        values.put("display_order_id", currentHu.getDisplayOrderId());
        values.put("pixel_x", info.getPixelX());
        values.put("pixel_y", info.getPixelY());
        values.put("aspect_ratio_x", info.getAspectRatioX());
        values.put("aspect_ratio_y", info.getAspectRatioY());
        values.put("bgp_home_x", info.getBgpHomeX());
        values.put("bgp_home_y", info.getBgpHomeY());
        values.put("bgp_av_x", info.getBgpAvX());
        values.put("bgp_av_y", info.getBgpAvY());

        // KB045Dの場合は登録できない
        if (info.getHu_id() == null || info.getHu_id().isEmpty()){
            // A null or empty hu id, or the model number KB045D, returns RESULT_LOGIN_ERROR before
            // either path runs, so nothing is written. When a hu id is present the model number
            // must be non-null, because equals is called on it.
            LogUtil.DLog(TAG, "23MID-DA対応 1.15  ※※※※※※ HUID is null  ※※※※※");
            return RESULT_LOGIN_ERROR;
        } else if (info.getModelNumber().equals("KB045D")) {
            LogUtil.DLog(TAG, "23MID-DA対応 1.15  ※※※※※※ ModelNumber is KB045D  ※※※※※");
            return RESULT_LOGIN_ERROR;
        }

        // Path one is taken when the flag equals the connect-state view id. The flag is reset to 0
        // at once, so a later call without a freshly set flag falls through to RESULT_LOGIN_ERROR.
        if ( BaseApplication.getDataTransferMethod() == R.id.tv_hu_connect_state) {
            BaseApplication.setDataTransferMethod(0);

            //Check if they are the same HU
            if (currentHu.getHu_id() != null){
                // If the current slot already holds a different hu id, the caller is told to
                // switch units and nothing is written. A current slot with no hu id skips this
                // check.
                if (!currentHu.getHu_id().equals(info.getHu_id())) {
                    return RESULT_CONNECT_SWITCH_ANOTHER_HU;
                }
            }

            // Updates only the current slot's row whose model number and destination also match.
            // For example, slot 2 stored as KM950/UC matches incoming KM950/UC but not KM950/BR.
            // No insert is tried on this path: when updateData reports failure, the method returns
            // RESULT_CONNECT_ANOTHER_HU.
            String where = "display_order_id = ? and model_number = ? and destination = ?";
            String[] whereArgs = new String[] {String.valueOf(currentHu.getDisplayOrderId()), info.getModelNumber(), info.getDestination()};
            boolean isSuccess = compDBDao.updateData("hu_info", values, where, whereArgs);
            compDBDao.close();
            if (isSuccess) {
                return RESULT_LOGIN_SUCCESS;
            } else {
                return RESULT_CONNECT_ANOTHER_HU;
            }

        } else if ( BaseApplication.getDataTransferMethod() == R.id.vp_home_hu) {
            BaseApplication.setDataTransferMethod(0);

            //Check if they are the same HU
            List<HuInfoModel> huList = getAllHuList();
            for (HuInfoModel model: huList){
                if (model.getHu_id() != null && model.getHu_id().equals(info.getHu_id())){
                    LogUtil.DLog(TAG, "The same HU");
                    return RESULT_CONNECT_SWITCH_ANOTHER_HU;
                }
            }

            // Upserts on the current slot's display_order_id alone: it updates first, and if
            // updateData reports failure it inserts the values as a new row. Either success
            // returns RESULT_LOGIN_SUCCESS, and an insert that also fails falls through to
            // RESULT_LOGIN_ERROR.
            String where = "display_order_id = ?";
            String[] whereArgs = new String[] { String.valueOf(currentHu.getDisplayOrderId()) };
                boolean isSuccess = compDBDao.updateData("hu_info", values, where, whereArgs);
                if (isSuccess) {
                    compDBDao.close();
                    return RESULT_LOGIN_SUCCESS;
                } else {
                    isSuccess = compDBDao.insertData("hu_info", values);
                    if (isSuccess) {
                        return RESULT_LOGIN_SUCCESS;
                    } else {
                        compDBDao.close();
                    }
                }
        }

        //ERROR
        return RESULT_LOGIN_ERROR;
    }

    /**
     * Maps a model number and destination pair to a display name by testing each listed pair in
     * turn, and the first match wins. The initial value is always replaced: a listed pair sets its
     * name and any other pair sets null. Both arguments must be non-null, because equals is called
     * on them. For example, KM837 gives the same name with GS as with CS, while KB045D is listed
     * only for UC, so KB045D with GS returns null.
     */
    public static String getHuDisplayName(String mModelNumber, String mDestination) {
        String displayname = "DMH-ZF8550BT";
        if (mModelNumber.equals("KM836") && mDestination.equals("UC")) {
            displayname = "DMH-W4660NEX";
        } else if (mModelNumber.equals("KM836") && mDestination.equals("BR")) {
            displayname = "DMH-Z6380TV";
        } else if (mModelNumber.equals("KM837") && mDestination.equals("UC")) {
            displayname = "DMH-W4600NEX";
        } else if ((mModelNumber.equals("KM837") && mDestination.equals("CS")) || (mModelNumber.equals("KM837") && mDestination.equals("GS"))) {
            displayname = "DMH-Z6350BT";
        } else if (mModelNumber.equals("KM837") && mDestination.equals("JP")) {
            displayname = "DMH-SZ700";
        } else if (mModelNumber.equals("KM830") && mDestination.equals("UC")) {
            displayname = "DMH-WC6600NEX";
        } else if (mModelNumber.equals("KM830") && mDestination.equals("EW5")) {
            displayname = "SPH-EVO93DAB";
        } else if (mModelNumber.equals("KM830") && mDestination.equals("BR")) {
            displayname = "DMH-ZS9380TV";
        } else if ((mModelNumber.equals("KM831") && mDestination.equals("CS")) || (mModelNumber.equals("KM831") && mDestination.equals("GS"))) {
            displayname = "DMH-ZS9350BT";
        } else if (mModelNumber.equals("KM950") && mDestination.equals("BR")) {
            displayname = "DMH-ZF9380TV";
        } else if (mModelNumber.equals("KM950") && mDestination.equals("UC")) {
            displayname = "DMH-WT7600NEX/DMH-WT76NEX";
        } else if (mModelNumber.equals("KM951") && mDestination.equals("GS")) {
            displayname = "DMH-ZF9350BT";
        } else if (mModelNumber.equals("KM951") && mDestination.equals("JP")) {
            displayname = "DMH-SF700";
        } else if (mModelNumber.equals("KM955") && mDestination.equals("UC")) {
            displayname = "DMH-WT8600NEX/DMH-WT86NEX";
        } else if (mModelNumber.equals("KM975") && mDestination.equals("UC")) {
            displayname = "DMH-WC5700NEX";
        } else if (mModelNumber.equals("KM975") && mDestination.equals("EW5")) {
            displayname = "SPH-EVO64DAB";
        } else if ((mModelNumber.equals("KB045") || mModelNumber.equals("KB045D")) && mDestination.equals("UC")) {
            displayname = "DMH-WT3800NEX/DMH-WT38NEX";
        } else if ((mModelNumber.equals("KB045") && mDestination.equals("GS")) || (mModelNumber.equals("KB045") && mDestination.equals("CS"))) {
            displayname = "DMH-ZF8550BT";
        } else if (mModelNumber.equals("KB045") && mDestination.equals("BR")) {
            displayname = "DMH-ZF8550TV";
        } else if (mModelNumber.equals("KB045") && mDestination.equals("JP")) {
            displayname = "DMH-SF500";
        } else if (mModelNumber.equals("KB045") && mDestination.equals("EW5")) {
            displayname = "SPH-EVO950DAB";
        } else {
            displayname = null;
        }
        return displayname;
    }

    /**
     * Upserts a full record keyed on info's own display_order_id, including display_model and
     * hu_inch. The slot's row is updated, and if updateData reports failure the same values are
     * inserted. The returned flag is the outcome of the last attempt.
     */
    public boolean saveHuByDisplayOrderId(HuInfoModel info) {
        final CompDBDao compDBDao = CompDBDao.getInstance();
        compDBDao.initTable(BaseApplication.getContext());

        ContentValues values = new ContentValues();
        values.put("hu_id", info.getHu_id());
        values.put("destination", info.getDestination());
        values.put("model_number", info.getModelNumber());
        values.put("firmware_version", info.getFirmwareVersion());
        values.put("bgp_home_path", info.getBgpHomePath());
        values.put("bgp_av_path", info.getBgpAvPath());
        values.put("display_order_id", info.getDisplayOrderId());
        values.put("pixel_x", info.getPixelX());
        values.put("pixel_y", info.getPixelY());
        values.put("aspect_ratio_x", info.getAspectRatioX());
        values.put("aspect_ratio_y", info.getAspectRatioY());
        values.put("bgp_home_x", info.getBgpHomeX());
        values.put("bgp_home_y", info.getBgpHomeY());
        values.put("bgp_av_x", info.getBgpAvX());
        values.put("bgp_av_y", info.getBgpAvY());
        values.put("display_model", info.getDisplayModel());
        values.put("hu_inch", info.getHuInch());



        String where = "display_order_id = ?";
        String[] whereArgs = new String[]{String.valueOf(info.getDisplayOrderId())};
        boolean isSuccess = compDBDao.updateData("hu_info", values, where, whereArgs);
        if (!isSuccess) {
            isSuccess = compDBDao.insertData("hu_info", values);
        }

        return isSuccess;

    }

    /**
     * Returns the first row stored for the slot, or a new empty HuInfoModel when no row matches.
     * Callers therefore never get null and must check fields such as the hu id instead. Unlike
     * getAllHuList, this method does not derive the WVGA flag. The read connection is closed
     * through closeReadDB afterwards.
     */
    public HuInfoModel getHuByDisplayOrderId(int orderId) {
        // read info from DB
        CompDBDao.getInstance().initTable(BaseApplication.getContext());
        Cursor cu = CompDBDao.getInstance().queryData("hu_info", "display_order_id"
                                                    + " = ?", new String[] { String.valueOf(orderId)});
        HuInfoModel huInfo = new HuInfoModel();
        if (cu != null && cu.moveToFirst()) {
            int displayOrderId = cu.getColumnIndex("display_order_id");
            int huId = cu.getColumnIndex("hu_id");
            int destination = cu.getColumnIndex("destination");
            int modelNumber = cu.getColumnIndex("model_number");
            int firmwareVersion = cu.getColumnIndex("firmware_version");
            int pixelX = cu.getColumnIndex("pixel_x");
            int pixelY = cu.getColumnIndex("pixel_y");
            int aspectRatioX = cu.getColumnIndex("aspect_ratio_x");
            int aspectRatioY = cu.getColumnIndex("aspect_ratio_y");
            int bgpHomeX = cu.getColumnIndex("bgp_home_x");
            int bgpHomeY = cu.getColumnIndex("bgp_home_y");
            int bgpAvX = cu.getColumnIndex("bgp_av_x");
            int bgpAvY = cu.getColumnIndex("bgp_av_y");
            int bgpHomePath = cu.getColumnIndex("bgp_home_path");
            int bgpAvPath = cu.getColumnIndex("bgp_av_path");
            int displayModelIdx = cu.getColumnIndex("display_model");
            int huInchIdx = cu.getColumnIndex("hu_inch");

            huInfo.setDisplayOrderId(cu.getInt(displayOrderId));
            huInfo.setHu_id(cu.getString(huId));
            huInfo.setDestination(cu.getString(destination));
            huInfo.setModelNumber(cu.getString(modelNumber));
            huInfo.setFirmwareVersion(cu.getString(firmwareVersion));
            huInfo.setPixelX(cu.getInt(pixelX));
            huInfo.setPixelY(cu.getInt(pixelY));
            huInfo.setAspectRatioX(cu.getInt(aspectRatioX));
            huInfo.setAspectRatioY(cu.getInt(aspectRatioY));
            huInfo.setBgpHomeX(cu.getInt(bgpHomeX));
            huInfo.setBgpHomeY(cu.getInt(bgpHomeY));
            huInfo.setBgpAvX(cu.getInt(bgpAvX));
            huInfo.setBgpAvY(cu.getInt(bgpAvY));
            huInfo.setBgpHomePath(cu.getString(bgpHomePath));
            huInfo.setBgpAvPath(cu.getString(bgpAvPath));
            huInfo.setDisplayModel(cu.getInt(displayModelIdx));
            huInfo.setHuInch(cu.getDouble(huInchIdx));
        }

        CompDBDao.getInstance().closeReadDB();
        return huInfo;
    }


    
    /**
     * Sets only firmware_version on the rows for the given slot id, which is passed as a string.
     * Unlike most methods here, it does not call initTable first, and no row is inserted when the
     * slot is missing.
     */
    public void updateFirmeawreVersion(String displayOrderId, String firmeawreVersion) {
        ContentValues values = new ContentValues();
        values.put("firmware_version", firmeawreVersion);
        CompDBDao.getInstance().updateData("hu_info",
                values,
                "display_order_id = ?",
                new String[] { displayOrderId});
    }

    /**
     * Deletes every hu_info row whose display_order_id equals spot. No initTable call precedes it.
     */
    public void delHUDBContent(final int spot) {
        CompDBDao.getInstance().deleteData("hu_info",
                "display_order_id = ?",
                new String[] { String.valueOf(spot)});
    }

    /**
     * Writes the slot's order id, destination and model number. It updates that slot's row and
     * keeps the row's other columns. If updateData reports failure, it inserts a row holding only
     * these three columns.
     */
    public void preLogin(String destination, String modelNumber, int displayOrderId) {
        ContentValues values = new ContentValues();
        values.put("display_order_id", displayOrderId);
        values.put("destination", destination);
        values.put("model_number", modelNumber);
        CompDBDao.getInstance().initTable(BaseApplication.getContext());
        boolean isSuccess = CompDBDao.getInstance().updateData("hu_info", values,
                "display_order_id = ?",
                new String[] { String.valueOf(displayOrderId)});

        if (!isSuccess) {
            CompDBDao.getInstance().insertData("hu_info", values);
        }

    }

    /**
     * Updates the home background fields of one slot. A null name or path is left out of the
     * values, so the stored column keeps its previous value, while the category is always written
     * to bgp_home_param. No row is inserted when the slot has none.
     */
    public void saveBgpHomeInfo(String displayOrderId, BgpInfoModel model, String category) {
        final CompDBDao compDBDao = CompDBDao.getInstance();
        compDBDao.initTable(BaseApplication.getContext());

        ContentValues values = new ContentValues();
        if (model.getName() != null) {
            values.put("bgp_home_name", model.getName());
        }
        if (model.getPath() != null) {
            values.put("bgp_home_path", model.getPath());
        }
        values.put("bgp_home_param", category);
        compDBDao.updateData("hu_info", values,
                "display_order_id = ?", new String[] {displayOrderId});
    }

    /**
     * Counterpart of saveBgpHomeInfo for the AV background. Here the name and path are written
     * even when null, which sets the stored column to NULL.
     */
    public void saveBgpAvInfo(String displayOrderId, BgpInfoModel model, String category) {
        final CompDBDao compDBDao = CompDBDao.getInstance();
        compDBDao.initTable(BaseApplication.getContext());

        ContentValues values = new ContentValues();
        values.put("bgp_av_name", model.getName());
        values.put("bgp_av_path", model.getPath());
        values.put("bgp_av_param", category);
        compDBDao.updateData("hu_info", values,
                "display_order_id = ?", new String[] {displayOrderId});
    }

    /**
     * Returns the slot's home background tagged BGP_TYPE_HOME, or null when no row matches. The
     * loop builds a new object for each row, so if several rows share the slot id, the last one
     * read is returned.
     */
    public BgpInfoModel getHomeBgpInfo(String displayOrderId) {
        final CompDBDao compDBDao = CompDBDao.getInstance();
        compDBDao.initTable(BaseApplication.getContext());
        BgpInfoModel info = null;

        Cursor cu = compDBDao.queryData("hu_info", "display_order_id = ?",
                new String[] {displayOrderId});
        if (cu != null && cu.moveToFirst()) {
            int name = cu.getColumnIndex("bgp_home_name");
            int path = cu.getColumnIndex("bgp_home_path");
            int param = cu.getColumnIndex("bgp_home_param");
            do {
                info = new BgpInfoModel();
                info.setType(BgpInfoModel.BgpType.BGP_TYPE_HOME.getBgpType());
                info.setName(cu.getString(name));
                info.setParam(cu.getString(param));
                info.setPath(cu.getString(path));
            } while (cu.moveToNext());
        }
        compDBDao.closeReadDB();

        return info;
    }

    /**
     * Same read as getHomeBgpInfo, but for the AV columns and tagged BGP_TYPE_AV. It returns null
     * when no row matches.
     */
    public BgpInfoModel getAvBgpInfo(String displayOrderId) {
        final CompDBDao compDBDao = CompDBDao.getInstance();
        compDBDao.initTable(BaseApplication.getContext());
        BgpInfoModel info = null;

        Cursor cu = compDBDao.queryData("hu_info", "display_order_id = ?",
                new String[] {displayOrderId});
        if (cu != null && cu.moveToFirst()) {
            int name = cu.getColumnIndex("bgp_av_name");
            int path = cu.getColumnIndex("bgp_av_path");
            int param = cu.getColumnIndex("bgp_av_param");
            do {
                info = new BgpInfoModel();
                info.setType(BgpInfoModel.BgpType.BGP_TYPE_AV.getBgpType());
                info.setName(cu.getString(name));
                info.setParam(cu.getString(param));
                info.setPath(cu.getString(path));
            } while (cu.moveToNext());
        }
        compDBDao.closeReadDB();

        return info;
    }

    /**
     * Returns both background paths of the slot's first row as a Pair, with home first and AV
     * second even though AV is read first. It returns null when no row matches, so callers must
     * check for null and keep that order.
     */
    public Pair<String, String> getHomeAVPath(String displayOrderId) {
        final CompDBDao compDBDao = CompDBDao.getInstance();
        compDBDao.initTable(BaseApplication.getContext());

        Cursor cu = compDBDao.queryData("hu_info", "display_order_id = ?", new String[] {displayOrderId});
        if (cu != null && cu.moveToFirst()) {
            int avPath = cu.getColumnIndex("bgp_av_path");
            int homePath = cu.getColumnIndex("bgp_home_path");

            String av = cu.getString(avPath);
            String home = cu.getString(homePath);
            return new Pair<>(home, av);
        }
        compDBDao.closeReadDB();
        
        return null;
    }

    /**
     * Stores the update-icon flag keyed on hu_id rather than display_order_id, so every slot row
     * carrying info's hu id receives the value.
     */
    public void setHUUpdateIconStatus(int value, HuInfoModel info) {
        String mHuId = info.getHu_id();
        final CompDBDao compDBDao = CompDBDao.getInstance();
        compDBDao.initTable(BaseApplication.getContext());

        ContentValues values = new ContentValues();
        values.put("firmware_updateshow", value);
        compDBDao.updateData("hu_info", values, " hu_id = ? ", new String[] {mHuId});
    }

    /**
     * Performs the same update as setHUUpdateIconStatus, but takes the hu id directly instead of a
     * model.
     */
    public void setHUUpdateIconStatusCheckService(int value, String huID) {
        final CompDBDao compDBDao = CompDBDao.getInstance();
        compDBDao.initTable(BaseApplication.getContext());

        ContentValues values = new ContentValues();
        values.put("firmware_updateshow", value);
        compDBDao.updateData("hu_info", values, " hu_id = ? ", new String[]{huID});
    }

    /**
     * Reads firmware_updateshow from the first row with info's hu id. A null hu id returns 0
     * before the database is touched, and a missing row also gives 0, so a result of 0 does not
     * distinguish an unset flag from a stored zero.
     */
    public int getHUUpdateIconStatus(HuInfoModel info) {
        final CompDBDao compDBDao = CompDBDao.getInstance();
        int FirmwareUpdateShowFlag = 0;
        String mHuId;
        mHuId = info.getHu_id();
        if (mHuId == null) {
            return 0;
        }
        compDBDao.initTable(BaseApplication.getContext());
        Cursor cu = compDBDao.queryData("hu_info", " hu_id = ?", new String[] { mHuId });
        if ( cu != null && cu.moveToFirst()) {
            int updateFlag = cu.getColumnIndex("firmware_updateshow");
            FirmwareUpdateShowFlag = cu.getInt(updateFlag);
        }
        compDBDao.closeReadDB();
        return FirmwareUpdateShowFlag;
    }


    /**
     * save Hu Firmware Version
     * @param info need store data
     */
    public void saveHuFirmwareVersion(HuInfoModel info) {

        // Writes only firmware_version to the row for info's display_order_id, and does not insert
        // when the slot has no row.
        final CompDBDao compDBDao = CompDBDao.getInstance();
        compDBDao.initTable(BaseApplication.getContext());

        ContentValues values = new ContentValues();
        values.put("firmware_version", info.getFirmwareVersion());

        int currentDisPlayOrderId = info.getDisplayOrderId();
        String where = "display_order_id = ?";
        String[] whereArgs = new String[] { String.valueOf(currentDisPlayOrderId) };
        compDBDao.updateData("hu_info", values, where, whereArgs);
    }

    /**
     * 全スロットに接続されたHUが積載可能なものかを判定
     */
    public boolean isTetheringHuByDB(){

        // Loads every stored slot and returns true as soon as one passes the same three checks as
        // isTetheringByHu. An empty table returns false.
        List<HuInfoModel> huList = getAllHuList();

        for (HuInfoModel connectedHu: huList){

            boolean isHu;
            boolean isTetheringHu;
            boolean isJP;

            //接続されたHUがモデル Check
            String tmpHuId = connectedHu.getHu_id();
            if (tmpHuId == null || tmpHuId.isEmpty()) {
                isHu = false;
            } else {
                isHu = true;
            }

            //接続されたHUがテザリング対応バージョン FW Check
            String tmpVer = connectedHu.getFirmwareVersion();
            if (tmpVer == null || tmpVer.isEmpty()) {
                isTetheringHu = false;
            } else {
                // A non-empty version passes if it parses above 1.8, or if the model number is
                // KB045, since the negated null-or-not-equal test is true only for a non-null
                // KB045. For example, 1.9 on KM950 passes, 1.8 on KM950 fails, and 1.0 on KB045
                // passes. parseDouble runs first, so a version that is not a plain number throws
                // NumberFormatException even for KB045.
                isTetheringHu = (Double.compare(Double.parseDouble(tmpVer),1.8) == 1|| !(connectedHu.getModelNumber() == null || !connectedHu.getModelNumber().equals("KB045")));
            }

            //日本仕様判定
            String tmpDest = connectedHu.getDestination();
            if (tmpDest == null || tmpDest.isEmpty()){
                isJP = false;
            }else{
                // Only the exact destination JP counts as Japanese, and a null or empty
                // destination counts as not JP.
                isJP = tmpDest.equals("JP");
            }
            // A slot qualifies only when it has a hu id, passes the firmware check and has a
            // non-JP destination.
            if (isHu && isTetheringHu && !isJP){
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the tethering checks to one unit. It returns true only when the unit has a non-empty
     * hu id, passes the firmware test and has a destination other than JP. For example, a unit
     * with a hu id, firmware 2.0 and destination UC gives true, the same unit with destination JP
     * gives false, and an empty firmware version gives false.
     */
    public boolean isTetheringByHu(HuInfoModel aConnectedHu){
        boolean isHu;
        boolean isTetheringHu;
        boolean isJP;

        //接続されたHUがモデル Check
        String tmpHuId = aConnectedHu.getHu_id();
        if (tmpHuId == null || tmpHuId.isEmpty()) {
            isHu = false;
        } else {
            isHu = true;
        }

        //接続されたHUがテザリング対応バージョン FW Check
        String tmpVer = aConnectedHu.getFirmwareVersion();
        if (tmpVer == null || tmpVer.isEmpty()) {
            isTetheringHu = false;
        } else {
            // Compares with > 1.8 directly, so a version of exactly 1.8 fails unless the model
            // number is KB045.
            isTetheringHu = (Double.parseDouble(tmpVer) > 1.8 || !(aConnectedHu.getModelNumber() == null || !aConnectedHu.getModelNumber().equals("KB045")));
        }

        //日本仕様判定
        String tmpDest = aConnectedHu.getDestination();
        if (tmpDest == null || tmpDest.isEmpty()){
            isJP = false;
        }else{
            isJP = tmpDest.equals("JP");
        }
        LogUtil.DLog(TAG, "23MID-DA対応 1.15  isTetheringByHu   isHu = " + isHu + "  isTetheringHu = " + isTetheringHu + "  isJP = " + isJP);

        if (!isHu || !isTetheringHu || isJP){
            return false;
        }else{
            return true;
        }
    }
}
