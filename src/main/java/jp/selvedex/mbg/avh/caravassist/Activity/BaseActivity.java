/*
 * Shared base for the app's screens: it builds the common navigation bar, tracks which activity is
 * in front, and answers app-internal broadcasts about HU registration results, firmware upload
 * success, data-transfer alerts and finish requests. Subclasses must call setContentView before
 * super.onCreate, because onCreate runs initView, which looks up the bar. Overrides of initView
 * call super first and then show the bar controls they use. Each receiver is tied to a lifecycle
 * step: the transfer alert lives from onCreate to onDestroy and the upload-success receiver from
 * onResume to onPause, while the finish and auto-connect receivers start only through their
 * register methods. After a successful upload it stores the new firmware version and removes the
 * downloaded package and its split files once no stored HU still falls in that package's supported
 * range.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.BT.BTSpp;
import jp.selvedex.mbg.avh.caravassist.Common.ActivityController;
import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.Common.BaseHandler;
import jp.selvedex.mbg.avh.caravassist.Common.JsonMsg;
import jp.selvedex.mbg.avh.caravassist.DB.FirmwareDBHelper;
import jp.selvedex.mbg.avh.caravassist.DB.HuDBHelper;
import jp.selvedex.mbg.avh.caravassist.DB.SPHelper;
import jp.selvedex.mbg.avh.caravassist.Fragment.BaseDialogFragment;
import jp.selvedex.mbg.avh.caravassist.Fragment.UploadSuccessDialog;
import jp.selvedex.mbg.avh.caravassist.Model.FirmwareModel;
import jp.selvedex.mbg.avh.caravassist.Model.HuInfoModel;
import jp.selvedex.mbg.avh.caravassist.Model.SplitFirmwareModel;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Service.UnitConnectionService;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;
import jp.selvedex.mbg.avh.caravassist.Util.StorageUtil;

/**
 * ActivityのBase
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener, BaseHandler.HandlerListener {

    /**
     * Action for the alert receiver registered in onCreate and removed in onDestroy.
     */
    public static final String HU_SENDTO_PHONE_ALERT = "hu_sendto_phone_alert";
    private static final String TAG = "BaseActivity";

    public static final String BROADCAST_UPLOAD = "jp.selvedex.mbg.avh.caravassist.upload";

    /**
     * Same action string as BROADCAST_UPLOAD, so an intent sent with either constant matches the
     * filter built in registerUploadResultReceiver.
     */
    public static final String BROADCAST_UPLOAD_SUCCESS = "jp.selvedex.mbg.avh.caravassist.upload";
    public static final String BROADCAST_UPLOAD_SUCCESS_EXTRA = "jp.selvedex.mbg.avh.caravassist.upload.version";
    public static final String BROADCAST_REGISTER_START = "jp.selvedex.mbg.avh.caravassist.register.start";
    public static final String BROADCAST_REGISTER_RESULT = "jp.selvedex.mbg.avh.caravassist.register.result";
    public static final String BROADCAST_REGISTER_RESULT_EXTRA = "RegisterResultExtra";
    public static final String BROADCAST_DOWNLOAD = "jp.selvedex.mbg.avh.caravassist.download";
    public static final String BROADCAST_DOWNLOAD_SERVICE_END = "jp.selvedex.mbg.avh.caravassist.stopdownload";
    public static final String BROADCAST_DOWNLOAD_EXTRA_TYPE = "downloadExtraType";
    public static final String BROADCAST_DOWNLOAD_EXTRA_STATUS = "downloadExtraStatus";
    public static final String BROADCAST_DOWNLOAD_EXTRA_PROGRESS_MSG = "downloadProgressMsg";
    public static final String BROADCAST_DOWNLOAD_EXTRA_PROGRESS = "downloadProgress";

    public static final int BROADCAST_DOWNLOAD_EXTRA_TYPE_PROGRESS = 1; //下载进度
    public static final int BROADCAST_DOWNLOAD_EXTRA_TYPE_STATUS = 2; //下载状态
    public static final int ACTIVITY_REQUEST_CODE_EULA_DOWNLOAD_FIRMWARE = 3;
    /**
     * onCreate makes this activity the handler's listener, and handleProgressMessage receives its
     * messages.
     */
    protected BaseHandler baseHandle = new BaseHandler();
    public static final String BROADCAST_FINISH_SPORTS_ACTIVITY = "jp.selvedex.mbg.avh.caravassist.finishSportsActivity";
    protected View navibatrionBar;
    protected Button backBtn;
    protected Button rightBtn;
    protected Button rightButton;
    protected Button mBtnRevert;
    protected Button mBtnDebugRight;
    protected Button mBtnWidgetExpande;
    protected TextView bthome;
    protected TextView btReset;
    protected TextView btnK4;
    protected TextView btnK5;
    protected TextView btnK6;
    protected TextView titleTV;
    protected View splitLineView;
    protected FinishActivityReceiver finishRecevier;

    protected FirmwareModel mToUpdateFirmware;
    // Hu连接状态接收Receiver
    protected BroadcastReceiver mAutoConnectResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // BT連携結果メッセージデータ
            boolean msg = intent.getBooleanExtra(BROADCAST_REGISTER_RESULT_EXTRA, false);
            LogUtil.DLog(TAG, "onReceive: msg = " + msg);
            // Show dialog
            String showMsg = getString(R.string.register_fail);

            // Only a true result looks at the sequence status. A false result, or a status with no
            // case here, keeps the register_fail text.
            if (msg) {
                LogUtil.DLog(TAG, "onReceive: SequenceStatus = " + BaseApplication.getSequenceStatus());
                switch (BaseApplication.getSequenceStatus()) {
                    case SEQUENCE_STATUS_LOGIN_SUCCESS: {
                        showMsg = getString(R.string.register_success);
                        break;
                    }
                    case SEQUENCE_STATUS_ERROR_CONNECT_ANOTHER_HU: {
                        showMsg = getString(R.string.register_fail_another_hu);
                        break;
                    }
                    // Besides the message, switching to another HU stops the BTSpp link and resets
                    // mIsHuConnectedItem to 0.
                    case SEQUENCE_STATUS_ERROR_SWITCH_ANOTHER_HU: {
                        showMsg = getString(R.string.register_fail_switch_another_hu);
                        BTSpp.getInstance().stop();
                        BaseApplication.mIsHuConnectedItem = 0;
                        break;
                    }
                    // Shows the same text as the switch case but leaves the connection untouched.
                    case SEQUENCE_STATUS_ERROR_REGISTERED_ALREADY: {
                        showMsg = getString(R.string.register_fail_switch_another_hu);
                        break;
                    }
                    case SEQUENCE_STATUS_ERROR_CONNECT_OTHERERROR:
                        showMsg = getString(R.string.register_fail);
                        break;
                    default:
                        break;
                }
                LogUtil.DLog(TAG, "BT Register result msg:" + showMsg);
            }
            // The dialog is built on the activity ActivityController holds as current, which
            // onResume sets, so it may not be this one.
            Activity activity = ActivityController.getCurrentActivity();
            // Manual registration always shows the chosen text, and its OK button runs the
            // onHintDialogConfirmClick hook.
            if (!HomeActivity.isAutoConnect) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setMessage(showMsg)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                            onHintDialogConfirmClick();
                        });
                LogUtil.DLog(TAG, "23MID-DA対応 1.15 dialog.create().show()    isAutoConnect = false");
                dialog.create().show();
            } else {
                LogUtil.DLog(TAG, "23MID-DA対応 1.15 dialog.create().show()    isAutoConnect = true");
                if (BaseApplication.getSequenceStatus() == BaseApplication.SequenceStatus.SEQUENCE_STATUS_LOGIN_SUCCESS) {
                    LogUtil.DLog(TAG, "23MID-DA対応 1.15 dialog.create().show()    BaseApplication.getCurrentLoginVersion() = " + BaseApplication.getCurrentLoginVersion());
                    if (BaseApplication.getHu() != null) {
                        LogUtil.DLog(TAG, "23MID-DA対応 1.15 dialog.create().show()   BaseApplication.getHu() != null");
                        if (BaseApplication.getHu().getModelNumber() != null) {
                            LogUtil.DLog(TAG, "23MID-DA対応 1.15 dialog.create().show()  BaseApplication.getHu().getModelNumber() = " + BaseApplication.getHu().getModelNumber());
                        }
                    }
                    // The tip needs a login version other than "OTA3", a known HU with a model
                    // number, and a model other than "KB045"; a null HU or model number skips it.
                    if (!"OTA3".equals(BaseApplication.getCurrentLoginVersion())
                            && BaseApplication.getHu() != null
                            && BaseApplication.getHu().getModelNumber() != null
                            && !BaseApplication.getHu().getModelNumber().equals("KB045")) {
                        LogUtil.DLog(TAG, "23MID-DA対応 1.15 dialog.create().show()    BaseApplication.getHuId() = " + BaseApplication.getHuId());
                        // The hint flag is stored per HU ID and set only by OK, so an HU sees the
                        // tip on each successful auto-connect until it is acknowledged.
                        if (!SPHelper.getInstance().getOTAHintStatus(BaseApplication.getHuId())) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                            LogUtil.DLog(TAG, "23MID-DA対応 1.15 isAutoConnect = true  dialog.create().show()");
                            dialog.setMessage(getString(R.string.connect_upgrade_tips1))
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                                        SPHelper.getInstance().setOTAHintStatus(true, BaseApplication.getHuId());
                                    });
                            dialog.create().show();
                        }
                    }
                }
            }
        }
    };

    protected BroadcastReceiver mUploadResultReceiver;

    public static final String BROADCAST_OTA_UPLOADT_ACTION = "jp.selvedex.mbg.avh.caravassist.ota.upload";
    public static final String BROADCAST_OTA_UPLOADT_MSG = "OTA_UPLOAD_MSG";
    public static final String BROADCAST_OTA_UPLOAD_DIALOG_MSG = "OTA_UPLOAD_DIALOG_MSG";
    public static final String BROADCAST_OTA_UPLOADT_RESULT = "OTA_UPLOAD_RESULT_MSG";
    public static final String BROADCAST_OTA_UPLOADT_VERSION = "OTA_UPLOAD_VERSION";
    public static final String BROADCAST_UPLOAD_TRANSFER_COMPLETE = "jp.selvedex.mbg.avh.caravassist.upload.transfer.complete";
    public static final String BROADCAST_UPLOAD_TRANSFER_COMPLETE_EXTRA = "jp.selvedex.mbg.avh.caravassist.transfer.complete.";

    public static final String BROADCAST_TETHERING_STATUS_CHANGE = "jp.selvedex.mbg.avh.caravassist.tethering.status";
    public static final String BROADCAST_SPORTS_NO_DATE = "jp.selvedex.mbg.avh.caravassist.sports.noData";
    public static final String BROADCAST_HU_DATA_TRANSFER_003 = "jp.selvedex.mbg.avh.caravassist.transfer";
    public static final String BROADCAST_HU_DATA_TRANSFER_003_MSG_START ="hu_data_transfer_003_msg_start";
    public static final String BROADCAST_HU_DATA_TRANSFER_003_MSG_END ="hu_data_transfer_003_msg_end";

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // initView runs right after super.onCreate and uses the content view, so setContentView
        // must come before this call in subclasses.
        initView();
        baseHandle.setmListen(this);
        ActivityController.addActivity(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(HU_SENDTO_PHONE_ALERT);
        // RECEIVER_NOT_EXPORTED blocks delivery of this action from other apps; the receiver stays
        // registered until onDestroy.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        getWindow().setNavigationBarColor(Color.parseColor("#000000"));
    }

    @Override
    protected void onResume() {
        // Set on every resume so that dialogs raised by any BaseActivity's receivers attach to the
        // screen in front.
        ActivityController.setCurrentActivity(this);
        // A new upload receiver is made on every resume and removed in onPause, so only the
        // foreground screen handles upload success.
        registerUploadResultReceiver();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mUploadResultReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * 初期化
     */
    public void initView() {

        // Each subclass layout needs a navigationView containing all of these children; a missing
        // one makes findViewById return null, and the next call on it throws.
        navibatrionBar = findViewById(R.id.navigationView);
        titleTV = navibatrionBar.findViewById(R.id.title);
        backBtn = navibatrionBar.findViewById(R.id.back);
        // By default only back is visible and every other bar control is hidden. Click listeners
        // go to back, rightBtn, rightButton and mBtnRevert only.
        backBtn.setOnClickListener(this);
        backBtn.setVisibility(View.VISIBLE);
        rightBtn = navibatrionBar.findViewById(R.id.rightBtn);
        rightBtn.setVisibility(View.GONE);
        rightBtn.setOnClickListener(this);
        rightButton = navibatrionBar.findViewById(R.id.rightButton);
        rightButton.setVisibility(View.GONE);
        rightButton.setOnClickListener(this);
        bthome = navibatrionBar.findViewById(R.id.home);
        bthome.setVisibility(View.GONE);
        btReset = navibatrionBar.findViewById(R.id.reset);
        btReset.setVisibility(View.GONE);
        btnK4 = navibatrionBar.findViewById(R.id.btn_k4);
        btnK4.setVisibility(View.GONE);
        btnK5 = navibatrionBar.findViewById(R.id.btn_k5);
        btnK5.setVisibility(View.GONE);
        btnK6 = navibatrionBar.findViewById(R.id.btn_k6);
        btnK6.setVisibility(View.GONE);
        mBtnRevert = navibatrionBar.findViewById(R.id.btn_revert);
        mBtnRevert.setOnClickListener(this);
        mBtnRevert.setVisibility(View.GONE);
        mBtnDebugRight = navibatrionBar.findViewById(R.id.debug_right);
        mBtnDebugRight.setVisibility(View.GONE);
        mBtnWidgetExpande = navibatrionBar.findViewById(R.id.widget_expande_btn);
        mBtnWidgetExpande.setVisibility(View.GONE);
        splitLineView = navibatrionBar.findViewById(R.id.navigation_split_line);

        // Below API 26, uniform auto-size is set through TextViewCompat on four views; on API 26
        // and later nothing is set here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            TextViewCompat.setAutoSizeTextTypeWithDefaults(backBtn, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(mBtnRevert, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(titleTV, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(mBtnWidgetExpande, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        }
    }

    @Override
    public void handleProgressMessage(Message msg) {
        // For what 1000, the String in obj becomes a JsonMsg through createCommonCmd; for 1001,
        // obj is written to the sequence log. Any other what value is ignored, and obj must be a
        // String in both cases.
        switch (msg.what) {
            case 1000: { // 发送JSON命令
                String data = (String) msg.obj;
                JsonMsg jsonMsg = new JsonMsg();
                jsonMsg.createCommonCmd(data);
                break;
            }
            case 1001:
                String logdata = (String) msg.obj;
                LogUtil.writeSequenceLogFile(logdata, "handleProgressMessage");
        }
    }

    /**
     * Opt-in: a subclass that calls this finishes when BROADCAST_FINISH_SPORTS_ACTIVITY arrives,
     * and it pairs this call with cancelBroadcast.
     */
    protected void registerFinishReciver() {
        finishRecevier = new FinishActivityReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_FINISH_SPORTS_ACTIVITY);
        ContextCompat.registerReceiver(this, finishRecevier, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * 注册完成升级之后的广播相关操作
     */
    protected void registerUploadResultReceiver() {
        // On success it shows the version, records it, ends the connection service and then cleans
        // up firmware, in that order.
        mUploadResultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String version = intent.getStringExtra(BaseActivity.BROADCAST_UPLOAD_SUCCESS_EXTRA);
                UploadSuccessDialog uploadSuccessDialog = new UploadSuccessDialog();
                uploadSuccessDialog.setSuccessVersion(version);
                uploadSuccessDialog.show(getSupportFragmentManager(), null);

                //更新固件版本号
                BaseApplication.getHu().setFirmwareVersion(version);
                // Saving before delFirmwareAuto means the HU list read there already carries the
                // new version, so the updated HU no longer matches the old package's range by its
                // old version.
                HuDBHelper.getInstance().saveHuFirmwareVersion(BaseApplication.getHu());

                //结束连接
                Intent stopEvent = new Intent(BaseActivity.this, UnitConnectionService.class);
                stopService(stopEvent);

                // The package comes from BaseApplication, not from mToUpdateFirmware. Clearing it
                // afterwards makes a repeated broadcast find null and delete nothing.
                delFirmwareAuto(BaseApplication.getCurrentToUpdateFirmware());
                BaseApplication.setCurrentToUpdateFirmware(null);
            }
        };
        IntentFilter transfer = new IntentFilter(BROADCAST_UPLOAD_SUCCESS);
        ContextCompat.registerReceiver(BaseActivity.this, mUploadResultReceiver, transfer, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * 恢复登录状态Receiver入口
     */
    protected void registerAutoConnectResultReceiver() {
        IntentFilter transfer = new IntentFilter();
        transfer.addAction(BROADCAST_REGISTER_RESULT);
        // Opt-in for screens that want the registration result dialogs described in
        // mAutoConnectResultReceiver.
        ContextCompat.registerReceiver(BaseActivity.this, mAutoConnectResultReceiver, transfer, ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    private void baseShowRegisterResultDialog(String msg, String msgSub) {
        // Dialog表示
        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.setMsg(msg, msgSub);
        // The fragment tag is the concrete activity class name.
        dialog.show(getSupportFragmentManager(), this.getClass().getName());
    }

    /**
     * 取消广播
     */
    protected void cancelBroadcast() {

        // Valid only after registerFinishReciver, since finishRecevier is null until that call.
        unregisterReceiver(finishRecevier);
    }

    /**
     * 从data base中删除刚升级完成的固件信息
     */
    private void delFirmwareAuto(FirmwareModel toRemoveFirmware) {
        // A null package, as after the current firmware has been cleared, leaves everything
        // untouched.
        if (toRemoveFirmware == null)
            return;
        // The package is kept if any stored HU with an ID has the same destination and model and a
        // version inside the closed range lower to upper. Example: with range 1.0 to 1.5, an HU at
        // "1.2" keeps it, but if the only matching HU now reports "2.0" it is deleted.
        boolean removeDownloadedFirmware = true;
        List<HuInfoModel> foList = HuDBHelper.getInstance().getAllHuList();
        for (HuInfoModel model : foList) {
            if (model.getHu_id() != null && model.getDestination().equals(toRemoveFirmware.getDestination())
                    && model.getModelNumber().equals(toRemoveFirmware.getModelNumber())
                    && ((Double.compare(Double.valueOf(model.getFirmwareVersion()), toRemoveFirmware.getSupportVersionLower()) >= 0)
                    && (Double.compare(Double.valueOf(model.getFirmwareVersion()), toRemoveFirmware.getSupportVersionUpper()) <= 0))
                    ) {
                removeDownloadedFirmware = false;
                break;
            }
        }
        if (removeDownloadedFirmware) {
            // The name is read before the firmware row is deleted, because the lookup uses the
            // same destination, model and version keys.
            String firmwarename = FirmwareDBHelper.getInstance().getFirmwareNameByDestModelVersion(toRemoveFirmware);
            FirmwareDBHelper.getInstance().delDBFirmwareByDestModelVersion(toRemoveFirmware);
            // The split list is fetched before its rows are deleted, because it lists the files to
            // remove.
            List<SplitFirmwareModel> splitList = FirmwareDBHelper.getInstance().getSplitFirmwareModelList(firmwarename);
            //删除数据库的数据和文件
            FirmwareDBHelper.getInstance().delDBSplitFileByFirmwareName(firmwarename);
            for (SplitFirmwareModel m : splitList) {
                // Each split file is found by its split name inside the DL_FILE storage directory.
                String filePath = StorageUtil.getStoragePathForFirmware(StorageUtil.Directory.DL_FILE, 0L) + File.separator + m.getSplitName();
                StorageUtil.delete(filePath);
            }
        }
    }

    /**
     * 重写：getResources 解决因为字体大小变化导致界面格式发生变化
     */
    @Override
    public Resources getResources() {
        // Every call applies a fresh default Configuration, whose fontScale is 1, to the
        // activity's Resources, so layouts keep their text sizes whatever the system font setting
        // is.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }


    public class FinishActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // As an inner class, it closes the activity that created it.
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only a scale other than 1 reapplies the default configuration through getResources.
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {
        LogUtil.DLog(TAG, "onClick: v = " + v.getId());
        // Only the back id is handled; every other id does nothing here.
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    /**
     * Empty hook run by the OK button of the manual registration result dialog, for subclasses to
     * override.
     */
    protected void onHintDialogConfirmClick() {

    }

    // HU与手机数据传输中的提示Receiver
    private BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Each live BaseActivity registers its own instance, and each builds its
                    // dialog on the current activity; OK only closes the dialog.
                    Activity activity = ActivityController.getCurrentActivity();
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setTitle("Warning").setMessage("Please wait data transfer between HU and Phone...")
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                    dialog.create().show();
                }
            };
}
