/*
 * Drives the firmware update screen for a head unit (HU). The screen shows the unit's current or
 * offered firmware version. It lets the user download a package after a EULA step, transfer the
 * package to the unit, and delete the local copy. On creation it binds the download and upload
 * services and registers three broadcast receivers. The download service is then asked over a
 * Messenger for update information. Its replies, together with the download, transfer and Wi-Fi
 * hotspot broadcasts, all feed the show*Status, setTransferLayoutEnable and set*LayoutParam
 * helpers, which decide which button blocks are visible, enabled or dimmed. Shared state includes
 * the HU and current firmware held in BaseApplication, mToUpdateFirmware, the static
 * HttpDownload.filePath and tpUpdateFirmwareComplete. Local firmware is removed through
 * FirmwareDBHelper records plus split files on storage, either on user request or after a
 * successful update.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.example.datapipelibrary.DataPipe;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Objects;

import jp.selvedex.mbg.avh.caravassist.Activity.informationhelp.InformationHelp_00Activity;
import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.Connection.HttpDownload;
import jp.selvedex.mbg.avh.caravassist.DB.FirmwareDBHelper;
import jp.selvedex.mbg.avh.caravassist.DB.HuDBHelper;
import jp.selvedex.mbg.avh.caravassist.DB.SPHelper;
import jp.selvedex.mbg.avh.caravassist.Fragment.BaseDialogFragment;
import jp.selvedex.mbg.avh.caravassist.Fragment.SingleProgressDialog;
import jp.selvedex.mbg.avh.caravassist.Helper.ExternalStorageHelper;
import jp.selvedex.mbg.avh.caravassist.Model.FirmwareModel;
import jp.selvedex.mbg.avh.caravassist.Model.HuInfoModel;
import jp.selvedex.mbg.avh.caravassist.Model.SplitFirmwareModel;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Service.HttpDownloadService;
import jp.selvedex.mbg.avh.caravassist.Service.UnitConnectionService;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;
import jp.selvedex.mbg.avh.caravassist.Util.SizeUtil;
import jp.selvedex.mbg.avh.caravassist.Util.StorageUtil;
import jp.selvedex.mbg.avh.caravassist.Util.WifiAPManagerUtil;

/**
 * Handles its own clicks: onClick dispatches on the view id for the button areas registered in
 * initView and for the back id.
 */
public class FirmwareActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = FirmwareActivity.class.getSimpleName();
    /**
     * Japanese- and English-language notice page addresses, public for other classes. This class
     * itself loads notice pages only from the firmware record's own URL.
     */
    public static final String OTA_EULA_JP = "https://firmware.example/20avh2019/JP/01500000/a/Firmwarenotice_ja.html";
    public static final String OTA_EULA_EN = "https://firmware.example/20avh2019/UC/01500000/a/Firmwarenotice_en.html";
    /**
     * Intent extra keys. NOTICE_URL carries mNoticeUrl to OtaNoticeActivity, and FIRMWARE_EULA_URL
     * carries mEulaUrl to EulaActivity.
     */
    public static final String NOTICE_URL = "notice_url";
    public static final String FIRMWARE_EULA_URL = "firmware_eula_url";
    /**
     * One flag per bound service, indexed by DOWNLOAD_SERVICE and UPLOAD_SERVICE. Every unbind in
     * this class checks its flag first and clears it afterwards. That matters because Android
     * rejects unbinding a connection that is no longer bound with an IllegalArgumentException.
     */
    private boolean[] mIsBindService;
    private TextView mTvFirmwareTitle;
    private TextView mTvFirmwareVersion;
    private TextView mTvFirmwareLabel;
    private WebView mTvFirmwareNotice;
    private TextView mTvDownloadMsg;
    private TextView mTvDownloadProgress;
    private LinearLayout deleteBtnLayout;
    private LinearLayout transferBtnLayout;
    private LinearLayout downloadBtnLayout;
    private TextView mBtnDel;
    private TextView mBtnDownload;
    private TextView mBtnTransfer;
    private LinearLayout firmwareUpgradeLayout;
    private TextView readMoreBtn;
    private TextView noNoticeText;
    private ProgressBar mProgressDownload;
    private ProgressBar mUploadProgressBar;
    /**
     * The three receivers are created in initReceiver and unregistered in onDestroy when non-null.
     */
    private BroadcastReceiver mDownloadReceiver;
    private BroadcastReceiver uploadReceiver;
    private BroadcastReceiver wifiAPReceiver;
    /**
     * Notice and EULA addresses of the offered firmware. They are captured only when the notice
     * web view is loaded, and are null until then. startNoticeActivity and startEulaActivity
     * forward them.
     */
    private String mNoticeUrl;
    private String mEulaUrl;
    private ConstraintLayout mConsDownloadProgress;
    private TextView mTvFirmwareSize;
    /**
     * Held in a field so the dialog's own button listeners can dismiss it.
     */
    private Dialog mDialogWifi;
    private LinearLayout firmwareLayout;
    private LinearLayout contentIntroduceLayout;
    private ConstraintLayout firmwareDetailLayout;
    /**
     * Becomes true whenever setDownloadCompleteLayoutParam runs, and false in initView and after a
     * confirmed manual delete. While true, hotspot state changes re-evaluate the transfer button,
     * and the download service is not queried on connect.
     */
    private boolean tpUpdateFirmwareComplete; // TP更新完成
    /**
     * Kept so goneUploadProgressDialog removes the same fragment instance that
     * showUploadProgressDialog added.
     */
    private SingleProgressDialog mUploadProcessing;
    /**
     * Array indices into mIsBindService.
     */
    private final int DOWNLOAD_SERVICE = 0;
    private final int UPLOAD_SERVICE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_firmware);
        // The HU passed in as "toUpdateHu" replaces the application-wide HU before super.onCreate
        // and before every later BaseApplication.getHu() read here. Without the extra, the HU
        // already held in BaseApplication is used.
        HuInfoModel huInfoModel = (HuInfoModel) getIntent().getSerializableExtra("toUpdateHu");
        if (huInfoModel != null) {
            BaseApplication.setHu(huInfoModel);
            LogUtil.DLog(TAG, "~~huInfoModel ModelNumber" + ",Destination" + ",version:"
                    + huInfoModel.getModelNumber() + "," + huInfoModel.getDestination() + "," + huInfoModel.getFirmwareVersion());
        }
        super.onCreate(savedInstanceState);

        // Both services are bound with BIND_AUTO_CREATE, so they are created if not running. The
        // download connection sends its query as soon as it connects.
        Intent downloadIntent = new Intent(FirmwareActivity.this, HttpDownloadService.class);
        bindService(downloadIntent, downloadServiceConnection, BIND_AUTO_CREATE);

        Intent uploadIntent = new Intent(FirmwareActivity.this, UnitConnectionService.class);
        bindService(uploadIntent, uploadServiceConnection, BIND_AUTO_CREATE);

        // Both flags are set right after binding. onDestroy therefore unbinds each service unless
        // a receiver has already unbound it and cleared the flag.
        mIsBindService = new boolean[2];
        mIsBindService[DOWNLOAD_SERVICE] = true;
        mIsBindService[UPLOAD_SERVICE] = true;

        initReceiver();

        // Sets the stored update-icon status of this HU to 0 each time the screen is created.
        HuDBHelper.getInstance().setHUUpdateIconStatus(0, BaseApplication.getHu());
        // A null or empty HU id skips this step. Otherwise the id and the HU's current firmware
        // version go to the SPHelper notify block list.
        if (BaseApplication.getHu().getHu_id() != null && !BaseApplication.getHu().getHu_id().equals("")) {
            SPHelper.getInstance().updateHuFirmwareNotifyBlockList(BaseApplication.getHu().getHu_id(), BaseApplication.getHu().getFirmwareVersion());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Only what is still held is released. A service already unbound by the stopdownload or
        // upload_error broadcast is skipped here.
        super.onDestroy();
        LogUtil.DLog(TAG, "onDestroy");
        if (mIsBindService[DOWNLOAD_SERVICE]) {
            unbindService(downloadServiceConnection);
            mIsBindService[DOWNLOAD_SERVICE] = false;
        }
        if (mIsBindService[UPLOAD_SERVICE]) {
            unbindService(uploadServiceConnection);
            mIsBindService[UPLOAD_SERVICE] = false;
        }
        if (mDownloadReceiver != null) {
            unregisterReceiver(mDownloadReceiver);
        }
        if (uploadReceiver != null) {
            unregisterReceiver(uploadReceiver);
        }
        if (wifiAPReceiver != null) {
            unregisterReceiver(wifiAPReceiver);
        }
    }

    @Override
    public void initView() {
        // Hides the inherited revert, debug and widget buttons, looks up every view and wires the
        // clicks. It then shows a neutral "no update" layout until the local DB or the service
        // reply says otherwise.
        super.initView();
        mBtnRevert.setVisibility(View.GONE);
        mBtnDebugRight.setVisibility(View.GONE);
        mBtnWidgetExpande.setVisibility(View.GONE);
        titleTV.setText(getText(R.string.firmware_update));
        mTvFirmwareTitle =  findViewById(R.id.tv_firmware_title);
        mTvFirmwareVersion =  findViewById(R.id.tv_firmware_version);
        mTvFirmwareLabel =  findViewById(R.id.tv_firmware_label);
        mTvFirmwareNotice =  findViewById(R.id.tv_firmware_notice);
        mBtnDel =  findViewById(R.id.tv_firmware_delete);
        mBtnDownload =  findViewById(R.id.tv_firmware_download);
        mBtnTransfer =  findViewById(R.id.tv_firmware_transfer);
        mProgressDownload =  findViewById(R.id.progress_firmwares_downloading);
        mUploadProgressBar =  findViewById(R.id.progress_firmware_upload);
        mTvFirmwareSize =  findViewById(R.id.tv_firmware_size);
        mConsDownloadProgress =  findViewById(R.id.cons_firmware_download_progress);
        mTvDownloadMsg =  findViewById(R.id.tv_firmware_download_progress_msg);
        mTvDownloadProgress =  findViewById(R.id.tv_firmware_download_progress);
        downloadBtnLayout =  findViewById(R.id.download_btn_layout);
        transferBtnLayout =  findViewById(R.id.transfer_btn_layout);
        deleteBtnLayout =  findViewById(R.id.delete_btn_layout);
        firmwareUpgradeLayout =  findViewById(R.id.firmware_upgrade);
        firmwareLayout =  findViewById(R.id.firmware_layout);
        contentIntroduceLayout =  findViewById(R.id.content_introduce_layout);
        firmwareDetailLayout =  findViewById(R.id.firmware_detail_layout);
        readMoreBtn =  findViewById(R.id.btn_firmware_read_more);
        noNoticeText =  findViewById(R.id.no_notice_text);
        downloadBtnLayout.setOnClickListener(this);
        transferBtnLayout.setOnClickListener(this);
        deleteBtnLayout.setOnClickListener(this);
        firmwareUpgradeLayout.setOnClickListener(this);
        readMoreBtn.setOnClickListener(this);
        // The Transfer text starts enabled. Only updateView's null-firmware branch disables it.
        mBtnTransfer.setEnabled(true); //default enable
        mTvFirmwareTitle.setText(getText(R.string.firmware_of_hu));
        mTvFirmwareVersion.setText("-----"); //default
        backBtn.setText(getString(R.string.Top));
        // Cleared on each view setup, so hotspot events are ignored until a completed download is
        // on screen.
        tpUpdateFirmwareComplete = false;
        // With OTA_TEST set, the HU's destination, model, version and id are overwritten with
        // fixed test values before the lookup. Those values satisfy every condition of the lookup
        // below.
        if (BaseApplication.OTA_TEST) {
            BaseApplication.getHu().setDestination("UC");
            BaseApplication.getHu().setModelNumber("KM836");
            BaseApplication.getHu().setFirmwareVersion("1.00000");
            BaseApplication.getHu().setHu_id("testHu");
        }
        // Default layout: only the no-notice text is visible, and the detail area and all three
        // action blocks are hidden.
        noNoticeText.setVisibility(View.VISIBLE);
        firmwareDetailLayout.setVisibility(View.GONE);
        downloadBtnLayout.setVisibility(View.GONE);
        transferBtnLayout.setVisibility(View.GONE);
        deleteBtnLayout.setVisibility(View.GONE);
        //查询本地
        if (BaseApplication.getHu().getHu_id() != null && BaseApplication.getHu().getFirmwareVersion() != null && !BaseApplication.getHu().getFirmwareVersion().equals("")
                && BaseApplication.getHu().getDestination() != null && !BaseApplication.getHu().getDestination().equals("")) {
            // The lookup needs an id, a non-empty version and a non-empty destination. The version
            // string is converted with Double.valueOf, so it must be numeric. A record found here
            // is also published as the application's current firmware to update.
            mToUpdateFirmware = FirmwareDBHelper.getInstance().getAllFirmwareInfoByModelAndDest(BaseApplication.getHu().getModelNumber(), BaseApplication.getHu().getDestination(), Double.valueOf(BaseApplication.getHu().getFirmwareVersion()));
            if (mToUpdateFirmware != null) {
                BaseApplication.setCurrentToUpdateFirmware(mToUpdateFirmware);
            }
        }
        //查询
        if (mToUpdateFirmware != null) {
            LogUtil.DLog(TAG, "URL = " + mToUpdateFirmware.getNoticeUrl());
            updateView(mToUpdateFirmware);
        }
        //o版本文本适配
        if (Build.VERSION.SDK_INT < 26) {
            // Below API 26, the title, version, message, size and button texts get uniform
            // auto-sizing through TextViewCompat.
            TextViewCompat.setAutoSizeTextTypeWithDefaults(mTvFirmwareTitle, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(mTvFirmwareVersion, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(readMoreBtn, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(mTvDownloadMsg, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(mTvDownloadProgress, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(mBtnDownload, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(mTvFirmwareSize, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(mBtnTransfer, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(mBtnDel, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        }
    }

    /**
     * Chooses the layout for a firmware record. Null shows the HU's own version as latest, service
     * status F13 shows the update-ended label, and anything else picks a layout from the local
     * download state. Those local checks run in a fixed order. A record stored on an SD card that
     * is no longer inserted is removed first, so it cannot count as downloaded. Then come
     * existence, completeness of all split parts, and HttpDownload status 1 (downloading), with
     * any remaining case shown as an error.
     */
    private void updateView(FirmwareModel newFirmware) {
        //判断是否有最新的版本
        if (newFirmware == null) {
            //没有更新的版本
            noNoticeText.setVisibility(View.VISIBLE);
            firmwareDetailLayout.setVisibility(View.GONE);
            mTvFirmwareTitle.setText(getText(R.string.firmware_of_hu));
            // With no newer firmware, the Transfer text is disabled and all three action blocks
            // are hidden.
            mBtnTransfer.setEnabled(false); //disable Transfer btn
            mTvFirmwareLabel.setText(getText(R.string.firmware_is_latest));
            mTvFirmwareTitle.setText(getText(R.string.firmware_of_hu));
            downloadBtnLayout.setVisibility(View.GONE);
            transferBtnLayout.setVisibility(View.GONE);
            deleteBtnLayout.setVisibility(View.GONE);
            if (BaseApplication.getHu().getHu_id() != null) {
                // Version text formatting, repeated in the same shape across this class. A dot
                // past index 2 truncates to two decimals, and a dot at index 1 or 0 gets zeros
                // appended. DecimalFormat "##0.00" then fixes two places. "1.5" has its dot at 1,
                // becomes "1.50", and shows "1.50". "1.23456" becomes "1.234560" and shows "1.23".
                // "100.1234" has its dot at 3, is cut to "100.12", and shows "100.12".
                String firmwareVersion = (String.valueOf(BaseApplication.getHu().getFirmwareVersion()).indexOf(".") > 2) ?
                        BaseApplication.getHu().getFirmwareVersion().substring(0, BaseApplication.getHu().getFirmwareVersion().indexOf(".") + 3) :
                        (String.valueOf(BaseApplication.getHu().getFirmwareVersion()).indexOf(".") == 2) ?
                                String.valueOf(BaseApplication.getHu().getFirmwareVersion()) : (String.valueOf(BaseApplication.getHu().getFirmwareVersion()).indexOf(".") == 1) ?
                                BaseApplication.getHu().getFirmwareVersion() + "0" : (String.valueOf(BaseApplication.getHu().getFirmwareVersion()).indexOf(".") == 0) ?
                                BaseApplication.getHu().getFirmwareVersion() + "00" : String.valueOf(BaseApplication.getHu().getFirmwareVersion());
                DecimalFormat decimalFormat = new DecimalFormat("##0.00");
                float number = Float.parseFloat(firmwareVersion);
                String pointTwo = decimalFormat.format(number);
                mTvFirmwareVersion.setText(pointTwo);
            } else {
                // Without an HU id the version is unknown, so the dash placeholder stays.
                mTvFirmwareVersion.setText("-----");
            }
        } else if(newFirmware.getServiceStatus().equals("F13")){
            //更新到最新版本，服务结束
            mTvFirmwareTitle.setText(getText(R.string.firmware_of_hu));
            mTvFirmwareVersion.setText("-----");
            mTvFirmwareLabel.setText(getText(R.string.firmware_update_ended));
            noNoticeText.setVisibility(View.VISIBLE);
            firmwareDetailLayout.setVisibility(View.GONE);
        }else {
            //检查是否过期、及其不完整的情况
            if (FirmwareDBHelper.getInstance().isDownloadInSdcard(newFirmware.getDestination(), newFirmware.getModelNumber(), String.valueOf(newFirmware.getVersion())) && !ExternalStorageHelper.isSDCardInsert(BaseApplication.getContext(), true)) {
                //downloaded to an SD card that is no longer inserted
                String firmwareName = FirmwareDBHelper.getInstance().getFirmwareNameByDestModelVersion(mToUpdateFirmware);
                FirmwareDBHelper.getInstance().delDBFirmwareByDestModelVersion(mToUpdateFirmware);
                FirmwareDBHelper.getInstance().getSplitFirmwareModelList(firmwareName);
                FirmwareDBHelper.getInstance().delDBSplitFileByFirmwareName(firmwareName);
                showStartDownloadStatus(newFirmware);
            } else if (!FirmwareDBHelper.getInstance().isFirmwareExist(newFirmware.getDestination(), newFirmware.getModelNumber(), String.valueOf(newFirmware.getVersion()))) {
                //完全没下载过
                showStartDownloadStatus(newFirmware);
            } else if (FirmwareDBHelper.getInstance().isAllSplitFirmwareDownloaded(newFirmware)) {
                //下载完成
                showDownloadCompleteStatus(newFirmware);
            } else if (HttpDownload.getInstance().getDownloadStatus() == 1) {
                //下载中
                showDownloadingStatus(newFirmware);
            } else {
                //下载出错
                showDownloadErrorStatus(newFirmware);
            }
        }
    }

    /**
     * Shows the progress block with the download button visible but disabled and dimmed to 0.3
     * alpha. That way a second download cannot be started while one is running.
     */
    private void showDownloadingStatus(FirmwareModel newFirmware) {
        mConsDownloadProgress.setVisibility(View.VISIBLE);
        mTvFirmwareSize.setVisibility(View.VISIBLE);
        mTvFirmwareLabel.setVisibility(View.VISIBLE);
        noNoticeText.setVisibility(View.VISIBLE);
        firmwareDetailLayout.setVisibility(View.GONE);
        transferBtnLayout.setVisibility(View.GONE);
        deleteBtnLayout.setVisibility(View.GONE);
        downloadBtnLayout.setVisibility(View.VISIBLE);
        downloadBtnLayout.setEnabled(false);
        downloadBtnLayout.setAlpha(0.3f);
        mBtnDownload.setAlpha(0.3f);
        mTvFirmwareSize.setAlpha(0.3f);
        mTvFirmwareTitle.setText(getText(R.string.new_firmware_for_hu_2));
        String firmwareVersion = (String.valueOf(newFirmware.getVersion()).indexOf(".") > 2) ?
                String.valueOf(newFirmware.getVersion()).substring(0, String.valueOf(newFirmware.getVersion()).indexOf(".") + 3) :
                (String.valueOf(newFirmware.getVersion()).indexOf(".") == 2) ?
                        String.valueOf(newFirmware.getVersion()) : (String.valueOf(newFirmware.getVersion()).indexOf(".") == 1) ?
                        String.valueOf(newFirmware.getVersion()) + "0" : (String.valueOf(newFirmware.getVersion()).indexOf(".") == 0) ?
                        String.valueOf(newFirmware.getVersion()) + "00" : String.valueOf(newFirmware.getVersion());
        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
        float number = Float.parseFloat(firmwareVersion);
        String pointTwo = decimalFormat.format(number);
        mTvFirmwareVersion.setText(pointTwo);
        // The size is divided by 1,000,000, giving decimal megabytes. For example, 123456789 bytes
        // gives 123.456789, shown as "123.46" inside the mb format string.
        float sizeFloat = newFirmware.getFileSize() / 1000000f;
        DecimalFormat df = new DecimalFormat("##0.00");
        String sizeStr = df.format(sizeFloat);
        mTvFirmwareSize.setText(String.format(getResources().getString(R.string.mb), sizeStr));
        mTvFirmwareLabel.setText(getText(R.string.firmware_downloading));
        // Reads back the formatted version from the view, so this must stay after the setText that
        // writes it above.
        String hu_version = this.mTvFirmwareVersion.getText().toString();
        //進捗表示
        String message = String.format(getString(R.string.receiver_firmware), hu_version);
        mTvDownloadMsg.setText(message);
        // Anchors the download block under the progress block.
        setDownloadingLayoutParam();
    }

    /**
     * Shows transfer and delete, hides download, and decides whether transfer is usable. An HU
     * whose version is above 1.8, or whose model is KB045 or KB045D, can transfer over either
     * tethering or an active Wi-Fi hotspot. Any other HU needs the hotspot.
     */
    private void showDownloadCompleteStatus(FirmwareModel newFirmware) {
        downloadBtnLayout.setVisibility(View.GONE);
        transferBtnLayout.setVisibility(View.VISIBLE);
        deleteBtnLayout.setVisibility(View.VISIBLE);
        noNoticeText.setVisibility(View.VISIBLE);
        firmwareDetailLayout.setVisibility(View.GONE);
        String firmwareVersion = (String.valueOf(newFirmware.getVersion()).indexOf(".") > 2) ?
                String.valueOf(newFirmware.getVersion()).substring(0, String.valueOf(newFirmware.getVersion()).indexOf(".") + 3) :
                (String.valueOf(newFirmware.getVersion()).indexOf(".") == 2) ?
                        String.valueOf(newFirmware.getVersion()) : (String.valueOf(newFirmware.getVersion()).indexOf(".") == 1) ?
                        String.valueOf(newFirmware.getVersion()) + "0" : (String.valueOf(newFirmware.getVersion()).indexOf(".") == 0) ?
                        String.valueOf(newFirmware.getVersion()) + "00" : String.valueOf(newFirmware.getVersion());
        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
        float number = Float.parseFloat(firmwareVersion);
        String pointTwo = decimalFormat.format(number);
        mTvFirmwareVersion.setText(pointTwo);
        mTvFirmwareTitle.setText(getText(R.string.new_firmware_for_hu_2));
        // In test mode the application is marked as having a connected HU item (value 1).
        if (BaseApplication.OTA_TEST) {
            BaseApplication.mIsHuConnectedItem = 1;
        }
        LogUtil.DLog(TAG, "23MID-DA対応 1.15 showDownloadCompleteStatus getFirmwareVersion()=" + BaseApplication.getHu().getFirmwareVersion());
        // Double.compare returns 1 only when the HU version is greater, so 1.9 qualifies and 1.8
        // does not. The version string must be numeric, since it is parsed with
        // Double.parseDouble.
        if (Double.compare(Double.parseDouble(BaseApplication.getHu().getFirmwareVersion()), 1.8) == 1 || BaseApplication.getHu().getModelNumber().equals("KB045") || BaseApplication.getHu().getModelNumber().equals("KB045D")) {
            if (isTethering()) {
                setTransferLayoutEnable(true);
            } else if (WifiAPManagerUtil.isWifiApEnabled()) {
                setTransferLayoutEnable(true);
            } else {
                setTransferLayoutEnable(false);
            }
        } else {
            // Older HUs: only the hotspot enables transfer, and when it is on the label is
            // cleared.
            if (WifiAPManagerUtil.isWifiApEnabled()) {
                setTransferLayoutEnable(true); //显示默认的transfer btn
                mTvFirmwareLabel.setText("");
            } else {
                setTransferLayoutEnable(false);

                HuInfoModel huInfoModel = BaseApplication.getHu();

                // Reached only when the outer test failed, so the version is at most 1.8 and the
                // model is neither KB045 nor KB045D. This test uses >= 1.8, so it matches a non-JP
                // HU at exactly 1.8 and shows the no-device text. Otherwise, a DataPipe tethering
                // status of 3 shows the not-connected text, and anything else shows the no-device
                // text.
                if (!WifiAPManagerUtil.isWifiApEnabled() && huInfoModel != null && huInfoModel.getDestination() != null && !huInfoModel.getDestination().equals("JP")
                        && (huInfoModel.getFirmwareVersion() != null && Double.parseDouble(huInfoModel.getFirmwareVersion()) >= 1.8 || huInfoModel.getModelNumber().equals("KB045") || huInfoModel.getModelNumber().equals("KB045D"))) {
                    mTvFirmwareLabel.setText(getText(R.string.ota_upload_no_device_connect));
                } else if (!WifiAPManagerUtil.isWifiApEnabled() && DataPipe.getInstance().getTetheringConnectStatus() == 3) {
                    mTvFirmwareLabel.setText(getText(R.string.ota_upload_not_connect));
                } else {
                    mTvFirmwareLabel.setText(getText(R.string.ota_upload_no_device_connect));
                }
            }
        }
        // Anchors the layout under no_notice_text and also sets tpUpdateFirmwareComplete to true.
        setDownloadCompleteLayoutParam();
    }

    /**
     * Shows the detail area with the notice and a download button, and selects the download
     * target. StorageUtil gets the file size, and the result is stored in the static
     * HttpDownload.filePath. A null path is shown as out of space, and the download button is then
     * dimmed and disabled.
     */
    private void showStartDownloadStatus(FirmwareModel newFirmware) {
        mTvFirmwareSize.setVisibility(View.VISIBLE);
        mTvFirmwareLabel.setVisibility(View.VISIBLE);
        noNoticeText.setVisibility(View.GONE);
        firmwareDetailLayout.setVisibility(View.VISIBLE);
        transferBtnLayout.setVisibility(View.GONE);
        deleteBtnLayout.setVisibility(View.GONE);
        downloadBtnLayout.setVisibility(View.VISIBLE);
        String firmwareVersion = (String.valueOf(newFirmware.getVersion()).indexOf(".") > 2) ?
                String.valueOf(newFirmware.getVersion()).substring(0, String.valueOf(newFirmware.getVersion()).indexOf(".") + 3) :
                (String.valueOf(newFirmware.getVersion()).indexOf(".") == 2) ?
                        String.valueOf(newFirmware.getVersion()) : (String.valueOf(newFirmware.getVersion()).indexOf(".") == 1) ?
                        String.valueOf(newFirmware.getVersion()) + "0" : (String.valueOf(newFirmware.getVersion()).indexOf(".") == 0) ?
                        String.valueOf(newFirmware.getVersion()) + "00" : String.valueOf(newFirmware.getVersion());
        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
        float number = Float.parseFloat(firmwareVersion);
        String pointTwo = decimalFormat.format(number);
        mTvFirmwareVersion.setText(pointTwo);
        mTvFirmwareTitle.setText(getText(R.string.new_firmware_for_hu));
        float sizeFloat = newFirmware.getFileSize() / 1000000f;
        DecimalFormat df = new DecimalFormat("##0.00");
        String sizeStr = df.format(sizeFloat);
        mTvFirmwareSize.setText(String.format(getResources().getString(R.string.mb), sizeStr));
        // The static path is also written by showDownloadErrorStatus. Each call overwrites it for
        // the firmware currently shown.
        HttpDownload.filePath = StorageUtil.getStoragePathForFirmware(StorageUtil.Directory.DL_FILE, newFirmware.getFileSize());
        LogUtil.DLog(TAG," HttpDownload.filePath = "+HttpDownload.filePath);
        //sdcard判定
        if (HttpDownload.filePath == null) {
            mTvFirmwareLabel.setText(getText(R.string.cant_download_out_of_space));
            downloadBtnLayout.setEnabled(false);
            downloadBtnLayout.setAlpha(0.3f);
            mBtnDownload.setAlpha(0.3f);
            mTvFirmwareSize.setAlpha(0.3f);
        } else {
            mTvFirmwareLabel.setText("");
            downloadBtnLayout.setEnabled(true);
            downloadBtnLayout.setAlpha(1.0f);
            mBtnDownload.setAlpha(1.0f);
            mTvFirmwareSize.setAlpha(1.0f);
        }
        //downloading情况
        if (HttpDownload.getInstance().getDownloadStatus() == 0) {
            //load html
            LogUtil.DLog(TAG, "URL = " + newFirmware.getNoticeUrl());
            mTvFirmwareNotice.loadUrl(newFirmware.getNoticeUrl());
            mTvFirmwareNotice.setBackgroundColor(ContextCompat.getColor(this, R.color.list_background_color));
            mTvFirmwareNotice.setVisibility(View.VISIBLE);
            // These stored addresses are what the EULA and notice screens later receive.
            mNoticeUrl = newFirmware.getNoticeUrl();
            mEulaUrl = newFirmware.getEulaUrl();
        } else {
            mTvFirmwareNotice.setVisibility(View.GONE);
            readMoreBtn.setVisibility(View.GONE);
        }
        // Collapses the notice to its 120 dp preview each time this layout is shown.
        setReadmoreLayoutParam(false);
    }

    /**
     * Same layout as the start state, used when some split parts are recorded but no download is
     * running. Unlike showStartDownloadStatus, it neither sets the notice view visible nor resets
     * the read-more size.
     */
    private void showDownloadErrorStatus(FirmwareModel newFirmware) {
        mTvFirmwareSize.setVisibility(View.VISIBLE);
        mTvFirmwareLabel.setVisibility(View.VISIBLE);
        noNoticeText.setVisibility(View.GONE);
        firmwareDetailLayout.setVisibility(View.VISIBLE);
        transferBtnLayout.setVisibility(View.GONE);
        deleteBtnLayout.setVisibility(View.GONE);
        downloadBtnLayout.setVisibility(View.VISIBLE);
        mTvFirmwareTitle.setText(getText(R.string.new_firmware_for_hu));
        String firmwareVersion = (String.valueOf(newFirmware.getVersion()).indexOf(".") > 2) ?
                String.valueOf(newFirmware.getVersion()).substring(0, String.valueOf(newFirmware.getVersion()).indexOf(".") + 3) :
                (String.valueOf(newFirmware.getVersion()).indexOf(".") == 2) ?
                        String.valueOf(newFirmware.getVersion()) : (String.valueOf(newFirmware.getVersion()).indexOf(".") == 1) ?
                        String.valueOf(newFirmware.getVersion()) + "0" : (String.valueOf(newFirmware.getVersion()).indexOf(".") == 0) ?
                        String.valueOf(newFirmware.getVersion()) + "00" : String.valueOf(newFirmware.getVersion());
        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
        float number = Float.parseFloat(firmwareVersion);
        String pointTwo = decimalFormat.format(number);
        mTvFirmwareVersion.setText(pointTwo);
        float sizeFloat = newFirmware.getFileSize() / 1000000f;
        DecimalFormat df = new DecimalFormat("##0.00");
        String sizeStr = df.format(sizeFloat);
        mTvFirmwareSize.setText(String.format(getResources().getString(R.string.mb), sizeStr));
        HttpDownload.filePath = StorageUtil.getStoragePathForFirmware(StorageUtil.Directory.DL_FILE, newFirmware.getFileSize());
        //sdcard判定
        if (HttpDownload.filePath == null) {
            mTvFirmwareLabel.setText(getText(R.string.cant_download_out_of_space));
            downloadBtnLayout.setEnabled(false);
            downloadBtnLayout.setAlpha(0.3f);
            mBtnDownload.setAlpha(0.3f);
            mTvFirmwareSize.setAlpha(0.3f);
        } else {
            mTvFirmwareLabel.setText("");
            downloadBtnLayout.setEnabled(true);
            downloadBtnLayout.setAlpha(1.0f);
            mBtnDownload.setAlpha(1.0f);
            mTvFirmwareSize.setAlpha(1.0f);
        }
        //downloading情况
        if (HttpDownload.getInstance().getDownloadStatus() == 0) {
            //load html
            mTvFirmwareNotice.loadUrl(newFirmware.getNoticeUrl());
            mTvFirmwareNotice.setBackgroundColor(ContextCompat.getColor(this, R.color.list_background_color));
            mNoticeUrl = newFirmware.getNoticeUrl();
            mEulaUrl = newFirmware.getEulaUrl();
        } else {
            mTvFirmwareNotice.setVisibility(View.GONE);
            readMoreBtn.setVisibility(View.GONE);
        }
    }

    /**
     * A non-cancelable caution shown before downloading. Only the positive button continues, to
     * the EULA screen, and the dialog is dismissed in either case.
     */
    private void showWifiCheckDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.caution)
                .setCancelable(false)
                .setMessage(R.string.wifi_caution)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDialogWifi.dismiss();
                    }
                })
                .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startEulaActivity();
                        mDialogWifi.dismiss();
                    }
                });

        mDialogWifi = builder.create();
        mDialogWifi.show();
    }

    /**
     * Creates and registers the three receivers. The app's own download and upload actions are
     * registered as not exported. The hotspot receiver listens for the system
     * WIFI_AP_STATE_CHANGED action through plain registerReceiver.
     */
    private void initReceiver() {
        mDownloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // requireNonNull throws for an intent without an action. Intents delivered through
                // the filter below always carry one of its two actions.
                String action = Objects.requireNonNull(intent.getAction());
                switch (action) {
                    case "jp.selvedex.mbg.avh.caravassist.download":
                        int downloadExtraType = intent.getExtras().getInt("downloadExtraType");
                        // downloadExtraType 1 is a progress update. Any other value is taken as
                        // the end of the download, and downloadExtraStatus says whether it
                        // succeeded.
                        if (downloadExtraType == 1) {
                            //downloading progress
                            int downloadProgress = intent.getExtras().getInt("downloadProgress");
                            String downloadProgressMsg = intent.getStringExtra("downloadProgressMsg");
                            mTvFirmwareLabel.setText(getText(R.string.firmware_downloading));
                            mConsDownloadProgress.setVisibility(View.VISIBLE);
                            // The progress bar takes the integer from the broadcast as is, and the
                            // text beside it shows the sender's own message.
                            mProgressDownload.setProgress(downloadProgress);
                            mTvDownloadProgress.setText(downloadProgressMsg);
                            LogUtil.DLog(TAG, "Downloading progress,msg: " + downloadProgress + "," + downloadProgressMsg);
                        } else {
                            //download finished
                            boolean downloadExtraStatus = intent.getExtras().getBoolean("downloadExtraStatus");
                            updateDownloadStatus(downloadExtraStatus);
                            LogUtil.DLog(TAG, "Downloading success.");
                        }
                        break;
                    case "jp.selvedex.mbg.avh.caravassist.stopdownload":
                        // Unbinds only while bound, and clears the flag so onDestroy skips this
                        // service.
                        if (mIsBindService[DOWNLOAD_SERVICE]) {
                            unbindService(downloadServiceConnection);
                            mIsBindService[DOWNLOAD_SERVICE] = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // One filter covers both download actions, so a single receiver and a single unregister
        // handle them.
        IntentFilter downloadFilter = new IntentFilter();
        downloadFilter.addAction("jp.selvedex.mbg.avh.caravassist.download");
        downloadFilter.addAction("jp.selvedex.mbg.avh.caravassist.stopdownload");
        ContextCompat.registerReceiver(this, mDownloadReceiver, downloadFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        //TP transfer result
        uploadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // All four extras come from getExtras. OTA_UPLOAD_RESULT_MSG must be present,
                // since equals is called on it directly, while OTA_UPLOAD_DIALOG_MSG may be null.
                String OTA_RESULT_MSG = intent.getExtras().getString("OTA_UPLOAD_RESULT_MSG");
                String OTA_DIALOG_MSG = intent.getExtras().getString("OTA_UPLOAD_DIALOG_MSG");
                String OTA_MSG = intent.getExtras().getString("OTA_UPLOAD_MSG");
                String OTA_VERSION = intent.getExtras().getString("OTA_UPLOAD_VERSION");
                // Transfer finished. The label asks the user to wait for the HU to update, the
                // progress dialog is removed, and transfer stays disabled so the package is not
                // sent twice.
                if (OTA_RESULT_MSG.equals("upload_transfer_complete")) {
                    //change layout,wait HU update
                    mTvFirmwareTitle.setText(getText(R.string.firmware_of_hu));
                    mTvFirmwareLabel.setText(getText(R.string.ota_upload_complete_wait_update));
                    goneUploadProgressDialog();
                    setTransferLayoutEnable(false);
                } else if (OTA_RESULT_MSG.equals("upload_transferring")) {
                    //进行中
                    mTvFirmwareLabel.setText("");
                    setTransferLayoutEnable(false);
                } else if (OTA_RESULT_MSG.equals("update_success")) {
                    //最后的版本
                    mTvFirmwareLabel.setText(getText(R.string.firmware_is_latest));
                    mTvFirmwareTitle.setText(getText(R.string.firmware_of_hu));
                    String firmwareVersion = (String.valueOf(OTA_VERSION).indexOf(".") > 2) ?
                            OTA_VERSION.substring(0, OTA_VERSION.indexOf(".") + 3) :
                            (String.valueOf(OTA_VERSION).indexOf(".") == 2) ?
                                    String.valueOf(OTA_VERSION) : (String.valueOf(OTA_VERSION).indexOf(".") == 1) ?
                                    OTA_VERSION + "0" : (String.valueOf(OTA_VERSION).indexOf(".") == 0) ?
                                    OTA_VERSION + "00" : String.valueOf(OTA_VERSION);
                    DecimalFormat decimalFormat = new DecimalFormat("##0.00");
                    float number = Float.parseFloat(firmwareVersion);
                    String pointTwo = decimalFormat.format(number);
                    mTvFirmwareVersion.setText(pointTwo);
                    transferBtnLayout.setVisibility(View.GONE);
                    deleteBtnLayout.setVisibility(View.GONE);
                    //save HU version to DB
                    BaseApplication.getHu().setFirmwareVersion(OTA_VERSION);
                    HuDBHelper.getInstance().saveHuFirmwareVersion(BaseApplication.getHu());
                    //del local firmware
                    delFirmwareAuto();
                } else if (OTA_RESULT_MSG.equals("upload_error")) {
                    // Upload error: the progress dialog is removed and the upload service unbound.
                    // The transfer button is then recomputed with the same tethering and hotspot
                    // rule as showDownloadCompleteStatus.
                    goneUploadProgressDialog();
                    if (mIsBindService[UPLOAD_SERVICE]) {
                        unbindService(uploadServiceConnection);
                        mIsBindService[UPLOAD_SERVICE] = false;
                    }

                    if (Double.compare(Double.parseDouble(BaseApplication.getHu().getFirmwareVersion()), 1.8) == 1 || BaseApplication.getHu().getModelNumber().equals("KB045") || BaseApplication.getHu().getModelNumber().equals("KB045D")) {
                        if (isTethering()) {
                            setTransferLayoutEnable(true);
                        }  else if (WifiAPManagerUtil.isWifiApEnabled()) {
                            setTransferLayoutEnable(true);
                        } else {
                            setTransferLayoutEnable(false);
                        }
                    } else {
                        if (WifiAPManagerUtil.isWifiApEnabled()) {
                            setTransferLayoutEnable(true); //显示默认的transfer btn
                        } else {
                            setTransferLayoutEnable(false);
                        }
                    }

                    // The dialog message is compared with localized resource texts in order. All
                    // branches except the latest-version branch and the final fallback do nothing
                    // when the label already shows the transfer-complete wait text, so a late
                    // error cannot overwrite that state.
                    if (OTA_DIALOG_MSG != null) {
                        // The HU already has the newest firmware: the latest-version layout is
                        // shown and delFirmwareAuto may remove the local package.
                        if (OTA_DIALOG_MSG.equals(getText(R.string.firmware_is_latest))) {
                            mTvFirmwareLabel.setText(getText(R.string.firmware_is_latest));
                            mTvFirmwareTitle.setText(getText(R.string.firmware_of_hu));
                            transferBtnLayout.setVisibility(View.GONE);
                            deleteBtnLayout.setVisibility(View.GONE);
                            delFirmwareAuto();
                        } else if (OTA_DIALOG_MSG.equals(getText(R.string.ota_upload_not_connect)) && "Transfer failed".equals(OTA_MSG)) {
                            //disconnect,需要进行中再执行,通过判断前序状态（进行中的状态）来做判断,阶段完成后不需要reconnected
                            if (mTvFirmwareLabel.getText() != null &&
                                    !mTvFirmwareLabel.getText().equals(getText(R.string.ota_upload_complete_wait_update))) {
                                showFirmwareHintDialog(getString(R.string.transfer_failed));
                            }
                        } else if (OTA_DIALOG_MSG.equals(getText(R.string.ota_upload_no_device_connect))) {
                            //no device connect
                            if (mTvFirmwareLabel.getText() != null &&
                                    !mTvFirmwareLabel.getText().equals(getText(R.string.ota_upload_complete_wait_update))) {
                                mTvFirmwareLabel.setText(getText(R.string.ota_upload_no_device_connect));
                            }
                        } else if (OTA_DIALOG_MSG.equals(getText(R.string.ota_upload_not_connect)) && !isTethering() && !WifiAPManagerUtil.isWifiApEnabled()) {
                            if (mTvFirmwareLabel.getText() != null &&
                                    !mTvFirmwareLabel.getText().equals(getText(R.string.ota_upload_complete_wait_update))) {
                                mTvFirmwareLabel.setText(getText(R.string.ota_upload_not_connect));
                            }
                        } else if (OTA_DIALOG_MSG.equals(getText(R.string.ota_upload_not_connect))) {
                            if (mTvFirmwareLabel.getText() != null &&
                                    !mTvFirmwareLabel.getText().equals(getText(R.string.ota_upload_complete_wait_update))) {
                                showFirmwareHintDialog(getString(R.string.connection_error));
                            }
                        } else {
                            // Any other non-null dialog message is shown as the HU file-check
                            // error label.
                            mTvFirmwareLabel.setText(getText(R.string.ota_upload_hu_checkfile_error));
                        }
                    }
                }
            }
        };
        IntentFilter uploadFilter = new IntentFilter();
        uploadFilter.addAction("jp.selvedex.mbg.avh.caravassist.ota.upload");
        ContextCompat.registerReceiver(this, uploadReceiver, uploadFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        //AP状态变化接收
        wifiAPReceiver = new BroadcastReceiver() {
            // Per its log lines, state 13 is handled as hotspot opened and 11 as closed, and other
            // states are ignored. Each branch acts only while tpUpdateFirmwareComplete is true, so
            // the transfer button is touched only after a completed download is on screen.
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
                    int state = intent.getIntExtra("wifi_state", 0);
                    if (13 == state) {
                        //开启
                        LogUtil.DLog(TAG, "wifi AP is opened");
                        // Hotspot opened: transfer becomes usable for every HU and the label is
                        // cleared.
                        if (tpUpdateFirmwareComplete) {
                            setTransferLayoutEnable(true);
                            mTvFirmwareLabel.setText("");
                        }
                    } else if (11 == state) {
                        //关闭
                        LogUtil.DLog(TAG, "wifi AP is closed");
                        if (tpUpdateFirmwareComplete) {
                            // Hotspot closed: for HUs above 1.8 or models KB045/KB045D, tethering
                            // alone keeps transfer enabled. Without it, transfer is disabled and
                            // the no-device label is shown, while older HUs are just disabled
                            // without a label change.
                            if (Double.compare(Double.parseDouble(BaseApplication.getHu().getFirmwareVersion()), 1.8) == 1 || BaseApplication.getHu().getModelNumber().equals("KB045") || BaseApplication.getHu().getModelNumber().equals("KB045D")) {
                                if(isTethering()) {
                                    setTransferLayoutEnable(true);
                                }  else if (WifiAPManagerUtil.isWifiApEnabled()) {
                                    setTransferLayoutEnable(true);
                                } else {
                                    mTvFirmwareLabel.setText(getText(R.string.ota_upload_no_device_connect));
                                    setTransferLayoutEnable(false);
                                }
                            } else {
                                if(WifiAPManagerUtil.isWifiApEnabled()){
                                    setTransferLayoutEnable(true);
                                } else {
                                    setTransferLayoutEnable(false);
                                }
                            }
                        }
                    }
                }
            }
        };
        IntentFilter wifiApFilter = new IntentFilter();
        wifiApFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        registerReceiver(wifiAPReceiver, wifiApFilter);
    }

    /**
     * OK-only dialog. It is not cancelable and keyListener consumes the back key, so only OK
     * closes it.
     */
    private void showFirmwareHintDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(FirmwareActivity.this);
        builder.setMessage(message)
                .setOnKeyListener(keyListener)
                .setCancelable(false)
                .setPositiveButton(R.string.app_ok, (dialog1, which) -> dialog1.dismiss());
        builder.create().show();
    }

    /**
     * Handles the end of a download. On success it reloads the record from the DB, shows the full
     * size on both sides of the progress text, swaps the download block for transfer and delete,
     * and applies the transfer rule. For example, 50000000 bytes shows the "50.00" mb text twice.
     * On failure it deletes the DB rows and returns the download button to its enabled start
     * position.
     */
    private void updateDownloadStatus(boolean status) {
        if (status) {
            //update view
            showFirmwareHintDialog(getString(R.string.download_completes));
            mTvFirmwareTitle.setText(getText(R.string.new_firmware_for_hu_2));
            //reload the downloaded firmware info from DB
            mToUpdateFirmware = FirmwareDBHelper.getInstance().getAllFirmwareInfoByModelAndDest(BaseApplication.getHu().getModelNumber(),
                    BaseApplication.getHu().getDestination(), Double.parseDouble(BaseApplication.getHu().getFirmwareVersion()));
            BaseApplication.setCurrentToUpdateFirmware(mToUpdateFirmware);
            float sizeFloat = mToUpdateFirmware.getFileSize() / 1000000f;
            DecimalFormat df = new DecimalFormat("##0.00");
            String sizeStr = df.format(sizeFloat);
            mTvDownloadProgress.setText(String.format("%s/%s", String.format(getResources().getString(R.string.mb), sizeStr),
                    String.format(getResources().getString(R.string.mb), sizeStr)));
            mConsDownloadProgress.setVisibility(View.GONE);
            transferBtnLayout.setVisibility(View.VISIBLE);
            mBtnTransfer.setVisibility(View.VISIBLE);
            deleteBtnLayout.setVisibility(View.VISIBLE);
            downloadBtnLayout.setVisibility(View.GONE);
            noNoticeText.setVisibility(View.VISIBLE);
            firmwareDetailLayout.setVisibility(View.GONE);
            if (BaseApplication.OTA_TEST) {
                BaseApplication.mIsHuConnectedItem = 1;
            }
            // Same transfer rule as showDownloadCompleteStatus, but the label is always set: empty
            // when transfer is possible, the no-device text otherwise.
            if (Double.compare(Double.parseDouble(BaseApplication.getHu().getFirmwareVersion()), 1.8) == 1 || BaseApplication.getHu().getModelNumber().equals("KB045") || BaseApplication.getHu().getModelNumber().equals("KB045D")) {
                if (isTethering()) {
                    setTransferLayoutEnable(true);
                    mTvFirmwareLabel.setText("");
                } else if (WifiAPManagerUtil.isWifiApEnabled()) {
                    setTransferLayoutEnable(true);
                    mTvFirmwareLabel.setText("");
                } else {
                    mTvFirmwareLabel.setText(getText(R.string.ota_upload_no_device_connect));
                    setTransferLayoutEnable(false);
                }
            } else {
                if (WifiAPManagerUtil.isWifiApEnabled()) {
                    setTransferLayoutEnable(true); //显示默认的transfer btn
                    mTvFirmwareLabel.setText("");
                } else {
                    mTvFirmwareLabel.setText(getText(R.string.ota_upload_no_device_connect));
                    setTransferLayoutEnable(false);
                }
            }
            // Applying this layout also sets tpUpdateFirmwareComplete, which arms the hotspot
            // receiver.
            setDownloadCompleteLayoutParam();
        } else {
            //delete local db data
            LogUtil.DLog(TAG, "updateDownloadStatus download fail");
            // Only DB rows are removed; downloaded split files stay on storage.
            delFirmwareDBInfo();
            showFirmwareHintDialog(getString(R.string.download_failed));
            mTvFirmwareTitle.setText(getText(R.string.new_firmware_for_hu));
            mTvFirmwareNotice.setVisibility(View.GONE);
            noNoticeText.setVisibility(View.GONE);
            transferBtnLayout.setVisibility(View.GONE);
            mProgressDownload.setProgress(0);
            mTvDownloadProgress.setText(null);
            downloadBtnLayout.setEnabled(true);
            mConsDownloadProgress.setVisibility(View.GONE);
            mBtnDownload.setAlpha(1.0f);
            mTvFirmwareSize.setAlpha(1.0f);
            downloadBtnLayout.setAlpha(1.0f);
            // Re-anchors the download block under the detail area.
            setStartDownloadBtnLayoutParam();
        }
    }

    /**
     * True only when the HU record is marked as tethering and DataPipe reports connect status 1 or
     * 2. Every call logs both inputs first.
     */
    private boolean isTethering() {
        LogUtil.DLog(TAG,"HuDBHelper.getInstance().isTetheringByHu(BaseApplication.getHu()) = "+HuDBHelper.getInstance().isTetheringByHu(BaseApplication.getHu()));
        LogUtil.DLog(TAG,"DataPipe.getInstance().getTetheringConnectStatus() = "+DataPipe.getInstance().getTetheringConnectStatus());
        return HuDBHelper.getInstance().isTetheringByHu(BaseApplication.getHu()) && (DataPipe.getInstance().getTetheringConnectStatus() == 1 || DataPipe.getInstance().getTetheringConnectStatus() == 2);
    }


    /**
     * Opens the EULA screen with type 5 and the firmware's EULA address. The result returns to
     * onActivityResult under request code 3.
     */
    private void startEulaActivity() {
        Intent intent = new Intent(FirmwareActivity.this, EulaActivity.class);
        intent.putExtra("eula_type", 5);
        intent.putExtra(FIRMWARE_EULA_URL, mEulaUrl);
        startActivityForResult(intent, 3);
    }

    /**
     * Opens the notice page stored in mNoticeUrl, which stays null until a notice has been loaded.
     */
    private void startNoticeActivity() {
        Intent intent = new Intent(FirmwareActivity.this, OtaNoticeActivity.class);
        intent.putExtra(NOTICE_URL, mNoticeUrl);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 3: result 1 starts the download and switches to downloading mode, and result
        // 2 puts a fixed English error in the label. Any other result changes nothing.
        if (requestCode == 3) {
            if (resultCode == 1) {
                // The service is started, not just bound, so the download keeps running even after
                // this activity unbinds.
                startService(new Intent(FirmwareActivity.this, HttpDownloadService.class));
                setDownloadingMode();
                // Downloading hides the detail area and shows the no-notice text in its place.
                mTvFirmwareLabel.setText(getText(R.string.firmware_downloading));
                noNoticeText.setVisibility(View.VISIBLE);
                firmwareDetailLayout.setVisibility(View.GONE);
                LogUtil.DLog(TAG, "onActivityResult start : ");
            } else if (resultCode == 2) {
                LogUtil.DLog(TAG, "onActivityResult cancel: ");
                mTvFirmwareLabel.setText("get eula error/disagree with eula");
            }
        }
    }

    /**
     * Shows a fixed English prompt to enable the phone hotspot, and sets the no-device label.
     */
    private void showConnectToHuDialog() {
        new AlertDialog.Builder(this)
                .setTitle("HU not connect")
                .setMessage("Please open your phone's ap to connect hu")
                .setPositiveButton(getString(R.string.ok), null)
                .create()
                .show();
        mTvFirmwareLabel.setText(getString(R.string.ota_upload_no_device_connect));
    }

    /**
     * Shows BaseDialogFragment with the error and repair texts, tagged with this class's name.
     */
    private void showUploadErrorDialog(String errorMessage, String repairMessage) {
        BaseDialogFragment dialogFragment = new BaseDialogFragment();
        dialogFragment.setMsg(errorMessage, repairMessage);
        dialogFragment.show(getSupportFragmentManager(), getClass().getName());
    }

    @Override
    public void onClick(View view) {
        LogUtil.DLog(TAG, "onClick: " + view.getId());
        switch (view.getId()) {
            case R.id.back:
                // Returns to HomeActivity with CLEAR_TOP, which removes activities above an
                // existing HomeActivity, and finishes this one.
                Intent intent = new Intent(this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.download_btn_layout:
                showWifiCheckDialog();
                break;
            case R.id.transfer_btn_layout:
                //TP更新
                showUploadProgressDialog();
                mTvFirmwareLabel.setText("");
                setTransferLayoutEnable(false);
                Intent uploadIntent = new Intent(FirmwareActivity.this, UnitConnectionService.class);
                startService(uploadIntent);
                break;
            case R.id.delete_btn_layout:
                showDelNoticeDialog();
                break;
            case R.id.firmware_upgrade:
                // Opens the help screen at position 3.
                Intent helpIntent = new Intent(FirmwareActivity.this, InformationHelp_00Activity.class);
                helpIntent.putExtra("position", 3);
                startActivity(helpIntent);
                break;
            case R.id.btn_firmware_read_more:
                // Expands the notice to full height and removes the button. It collapses again
                // only when showStartDownloadStatus next runs.
                setReadmoreLayoutParam(true);
                readMoreBtn.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Shows the progress block and dims and disables the download button. The progress message
     * uses whatever version text is on screen, which is the dash placeholder if none has been set
     * yet.
     */
    private void setDownloadingMode() {
        //downloading status,hide "READ MORE" ,"UPDATE" layout
        mConsDownloadProgress.setVisibility(View.VISIBLE);
        String hu_version = this.mTvFirmwareVersion.getText().toString();
        //進捗表示
        String message = String.format(getString(R.string.receiver_firmware), hu_version);
        mTvDownloadMsg.setText(message);
        mTvFirmwareTitle.setText(getText(R.string.new_firmware_for_hu_2));
        downloadBtnLayout.setVisibility(View.VISIBLE);
        downloadBtnLayout.setEnabled(false);
        downloadBtnLayout.setAlpha(0.3f);
        mBtnDownload.setAlpha(0.3f);
        mTvFirmwareSize.setAlpha(0.3f);
        setDownloadingLayoutParam();
    }

    /**
     * Always makes the transfer block visible, even when disabling it. Disabled means not
     * clickable and drawn at 0.3 alpha.
     */
    private void setTransferLayoutEnable(boolean enable) {
        transferBtnLayout.setVisibility(View.VISIBLE);
        if (enable) {
            transferBtnLayout.setEnabled(true);
            transferBtnLayout.setAlpha(1.0f);
        } else {
            transferBtnLayout.setEnabled(false);
            transferBtnLayout.setAlpha(0.3f);
        }
    }

    /**
     * Anchors the download block under the progress block, spanning the parent with 12 dp side
     * margins and a 20 dp top margin. The three set*LayoutParam methods differ only in the view
     * the top edge attaches to.
     */
    private void setDownloadingLayoutParam() {
        ConstraintLayout.LayoutParams layoutParamsDel = (ConstraintLayout.LayoutParams) downloadBtnLayout.getLayoutParams();
        layoutParamsDel.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParamsDel.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParamsDel.topToBottom = R.id.cons_firmware_download_progress;
        layoutParamsDel.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
        layoutParamsDel.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        layoutParamsDel.leftMargin = SizeUtil.dip2px(this, 12);
        layoutParamsDel.rightMargin = SizeUtil.dip2px(this, 12);
        layoutParamsDel.topMargin = SizeUtil.dip2px(this, 20);
        downloadBtnLayout.setLayoutParams(layoutParamsDel);
    }

    private void setStartDownloadBtnLayoutParam() {
        ConstraintLayout.LayoutParams layoutParamsDel = (ConstraintLayout.LayoutParams) downloadBtnLayout.getLayoutParams();
        layoutParamsDel.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParamsDel.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParamsDel.topToBottom = R.id.firmware_detail_layout;
        layoutParamsDel.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
        layoutParamsDel.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        layoutParamsDel.leftMargin = SizeUtil.dip2px(this, 12);
        layoutParamsDel.rightMargin = SizeUtil.dip2px(this, 12);
        layoutParamsDel.topMargin = SizeUtil.dip2px(this, 20);
        downloadBtnLayout.setLayoutParams(layoutParamsDel);
    }

    /**
     * Anchors under no_notice_text. Any path that shows the completed layout through this method
     * also sets tpUpdateFirmwareComplete.
     */
    private void setDownloadCompleteLayoutParam() {
        ConstraintLayout.LayoutParams layoutParamsDel = (ConstraintLayout.LayoutParams) downloadBtnLayout.getLayoutParams();
        layoutParamsDel.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParamsDel.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParamsDel.topToBottom = R.id.no_notice_text;
        layoutParamsDel.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT;
        layoutParamsDel.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        layoutParamsDel.leftMargin = SizeUtil.dip2px(this, 12);
        layoutParamsDel.rightMargin = SizeUtil.dip2px(this, 12);
        layoutParamsDel.topMargin = SizeUtil.dip2px(this, 20);
        downloadBtnLayout.setLayoutParams(layoutParamsDel);
        tpUpdateFirmwareComplete = true;
    }

    /**
     * Collapsed (false): the notice is 120 dp tall and the detail area wraps its content. Expanded
     * (true): the notice wraps its full content and the detail height is 0, which ConstraintLayout
     * treats as MATCH_CONSTRAINT, so the detail size comes from its constraints.
     */
    private void setReadmoreLayoutParam(boolean readMore) {
        if (readMore) {
            ConstraintLayout.LayoutParams layoutParamsWebview = (ConstraintLayout.LayoutParams) mTvFirmwareNotice.getLayoutParams();
            layoutParamsWebview.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
            layoutParamsWebview.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            mTvFirmwareNotice.setLayoutParams(layoutParamsWebview);
            ConstraintLayout.LayoutParams layoutParamsDetail = (ConstraintLayout.LayoutParams) firmwareDetailLayout.getLayoutParams();
            layoutParamsDetail.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
            layoutParamsDetail.height = 0;
            firmwareDetailLayout.setLayoutParams(layoutParamsDetail);
        } else {
            ConstraintLayout.LayoutParams layoutParamsWebview = (ConstraintLayout.LayoutParams) mTvFirmwareNotice.getLayoutParams();
            layoutParamsWebview.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
            layoutParamsWebview.height = SizeUtil.dip2px(this, 120);
            mTvFirmwareNotice.setLayoutParams(layoutParamsWebview);
            ConstraintLayout.LayoutParams layoutParamsDetail = (ConstraintLayout.LayoutParams) firmwareDetailLayout.getLayoutParams();
            layoutParamsDetail.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
            layoutParamsDetail.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            firmwareDetailLayout.setLayoutParams(layoutParamsDetail);
        }
    }

    /**
     * On connect, restores a transfer that had already completed when the screen opened. The
     * default state only logs, other states do nothing, and disconnects are ignored.
     */
    private ServiceConnection uploadServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            UnitConnectionService.uploadBinder uploadBinder = (UnitConnectionService.uploadBinder) service;
            switch (uploadBinder.getUploadState()) {
                case UPLOAD_FIRMWARE_STATE_DEFAULT:
                    LogUtil.DLog(TAG, "onServiceConnected: UPLOAD_FIRMWARE_STATE_DEFAULT");
                    break;
                case UPLOAD_FIRMWARE_STATE_TRANSFER_COMPLETE: // 恢复之前的transfer完成状态
                    mTvFirmwareLabel.setText(getText(R.string.ota_upload_complete_wait_update));
                    // The version comes from the application's current firmware rather than
                    // mToUpdateFirmware, so that record must be set whenever the service reports
                    // this state.
                    String firmwareVersion = (String.valueOf(BaseApplication.getCurrentToUpdateFirmware().getVersion()).indexOf(".") > 2) ?
                            String.valueOf(BaseApplication.getCurrentToUpdateFirmware().getVersion()).substring(0, String.valueOf(BaseApplication.getCurrentToUpdateFirmware().getVersion()).indexOf(".") + 3) :
                            (String.valueOf(BaseApplication.getCurrentToUpdateFirmware().getVersion()).indexOf(".") == 2) ?
                                    String.valueOf(BaseApplication.getCurrentToUpdateFirmware().getVersion()) : (String.valueOf(BaseApplication.getCurrentToUpdateFirmware().getVersion()).indexOf(".") == 1) ?
                                    String.valueOf(BaseApplication.getCurrentToUpdateFirmware().getVersion()) + "0" : (String.valueOf(BaseApplication.getCurrentToUpdateFirmware().getVersion()).indexOf(".") == 0) ?
                                    String.valueOf(BaseApplication.getCurrentToUpdateFirmware().getVersion()) + "00" : String.valueOf(BaseApplication.getCurrentToUpdateFirmware().getVersion());
                    DecimalFormat decimalFormat = new DecimalFormat("##0.00");
                    float number = Float.parseFloat(firmwareVersion);
                    String pointTwo = decimalFormat.format(number);
                    mTvFirmwareVersion.setText(pointTwo);
                    setTransferLayoutEnable(false);
                    // Moves the transfer block under no_notice_text with a 20 dp gap. The delete
                    // block is made invisible, keeping its space, when no local record was found.
                    ConstraintLayout.LayoutParams layoutParamsDel = (ConstraintLayout.LayoutParams) transferBtnLayout.getLayoutParams();
                    layoutParamsDel.topToBottom = R.id.no_notice_text;
                    layoutParamsDel.topMargin = SizeUtil.dip2px(FirmwareActivity.this, 20);
                    transferBtnLayout.setLayoutParams(layoutParamsDel);
                    if(mToUpdateFirmware == null){
                        deleteBtnLayout.setVisibility(View.INVISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Sends message 1001, with mMessenger as the reply address, only when the upload state is 0,
     * no download is running (status 1) and no completed download is on screen. Otherwise the
     * screen keeps what the local DB lookup showed.
     */
    private ServiceConnection downloadServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // only ask the service when no upload or download is running
                if (UnitConnectionService.uploadFirmwareState.getState() == 0 &&
                    HttpDownload.getInstance().getDownloadStatus() != 1 && !tpUpdateFirmwareComplete) {
                    Messenger msg = new Messenger(service);
                    Message message = new Message();
                    message.what = 1001;
                    message.replyTo = mMessenger; //mMessenger为接收服务方回复的小邮箱
                    msg.send(message);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Receives the download service's replies on a Handler bound to the looper of the thread that
     * constructs this activity. 1003 carries update availability and 1004 the current download
     * status.
     */
    private Messenger mMessenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1003:
                    Bundle bundle = msg.getData();
                    LogUtil.DLog(TAG,"handleMessage: " + bundle);
                    // An offered firmware applies only when its destination and model match the HU
                    // and the HU version is within [supportVersionLower, supportVersionUpper],
                    // inclusive. Bounds 1.00 to 1.50 accept 1.00 and 1.50 but not 1.51. A
                    // non-matching offer leaves the screen unchanged.
                    if (bundle.getBoolean("hasUpdates", false)) {
                        FirmwareModel firmwareModel = (FirmwareModel) bundle.getSerializable("firmware");
                        HuInfoModel huInfoModel = BaseApplication.getHu();
                        //判定是否需要更新
                        if (huInfoModel.getHu_id() != null && firmwareModel != null
                                && firmwareModel.getDestination().equals(huInfoModel.getDestination()) && firmwareModel.getModelNumber().equals(huInfoModel.getModelNumber())
                                && huInfoModel.getFirmwareVersion() != null && (Double.compare(Double.valueOf(huInfoModel.getFirmwareVersion()), firmwareModel.getSupportVersionLower()) >= 0)
                                && (Double.compare(Double.valueOf(huInfoModel.getFirmwareVersion()), firmwareModel.getSupportVersionUpper()) <= 0)) {
                            //判断downloadStatus，进行界面历史状态恢复
                            updateView(firmwareModel);
                        }
                    } else {
                        //没有更新的版本
                        noNoticeText.setVisibility(View.VISIBLE);
                        // No update: resets to the latest-version layout with the HU's own
                        // version, formatted as in updateView.
                        firmwareDetailLayout.setVisibility(View.GONE);
                        downloadBtnLayout.setVisibility(View.GONE);
                        transferBtnLayout.setVisibility(View.GONE);
                        deleteBtnLayout.setVisibility(View.GONE);
                        String firmwareVersion = (String.valueOf(BaseApplication.getHu().getFirmwareVersion()).indexOf(".") > 2) ?
                                String.valueOf(BaseApplication.getHu().getFirmwareVersion()).substring(0, String.valueOf(BaseApplication.getHu().getFirmwareVersion()).indexOf(".") + 3) :
                                (String.valueOf(BaseApplication.getHu().getFirmwareVersion()).indexOf(".") == 2) ?
                                        String.valueOf(BaseApplication.getHu().getFirmwareVersion()) : (String.valueOf(BaseApplication.getHu().getFirmwareVersion()).indexOf(".") == 1) ?
                                        String.valueOf(BaseApplication.getHu().getFirmwareVersion()) + "0" : (String.valueOf(BaseApplication.getHu().getFirmwareVersion()).indexOf(".") == 0) ?
                                        String.valueOf(BaseApplication.getHu().getFirmwareVersion()) + "00" : String.valueOf(BaseApplication.getHu().getFirmwareVersion());
                        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
                        float number = Float.parseFloat(firmwareVersion);
                        String pointTwo = decimalFormat.format(number);
                        mTvFirmwareVersion.setText(pointTwo);
                        mTvFirmwareTitle.setText(getText(R.string.firmware_of_hu));
                        mTvFirmwareLabel.setText(getText(R.string.firmware_is_latest));
                    }
                    break;
                case 1004:
                    Bundle bundleMsg = msg.getData();
                    int status = bundleMsg.getInt("downloadStatus");
                    // Status 2 shows the completion dialog and sets the progress. Status 1
                    // re-enters downloading mode and restores the progress. Status 3, logged as a
                    // failure, shows the failure dialog and hides the notice and progress. Other
                    // values are ignored.
                    switch (status) {
                        case 2:
                            showFirmwareHintDialog(getString(R.string.download_completes));
                            mTvFirmwareTitle.setText(getText(R.string.new_firmware_for_hu_2));
                            int nowProgressMsg = bundleMsg.getInt("nowProgress");
                            mProgressDownload.setProgress(nowProgressMsg);
                            break;
                        case 1:
                            //downloading status,hide "READ MORE" ,"UPDATE" layout
                            setDownloadingMode();
                            mTvFirmwareLabel.setText(getText(R.string.firmware_downloading));
                            int nowProgress = bundleMsg.getInt("nowProgress");
                            mProgressDownload.setProgress(nowProgress);
                            break;
                        case 3:
                            LogUtil.DLog(TAG, "HttpDownload.DOWNLOAD_STATUS_DOWNLOAD_FAIL");
                            showFirmwareHintDialog(getString(R.string.download_failed));
                            mTvFirmwareTitle.setText(getText(R.string.new_firmware_for_hu));
                            mTvFirmwareNotice.setVisibility(View.GONE);
                            noNoticeText.setVisibility(View.GONE);
                            readMoreBtn.setVisibility(View.GONE);
                            mConsDownloadProgress.setVisibility(View.GONE);
                            break;
                    }
                    break;
            }
            // Passed to Handler's default handling after the switch.
            super.handleMessage(msg);
        }
    });

    /**
     * Adds a fresh dialog fragment on every call, replacing the stored reference.
     * commitAllowingStateLoss does not throw if the activity state has already been saved.
     */
    public void showUploadProgressDialog() {
        mUploadProcessing = new SingleProgressDialog();
        mUploadProcessing.setMessage(getString(R.string.processing));
        getSupportFragmentManager().beginTransaction().add(mUploadProcessing, null).commitAllowingStateLoss();
    }

    public void goneUploadProgressDialog() {
        // Removes only the most recently added dialog; a null reference means none was shown.
        if (mUploadProcessing != null) getSupportFragmentManager().beginTransaction().remove(mUploadProcessing).commitAllowingStateLoss();
    }

    private void showDelNoticeDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.confirmation))
                .setCancelable(false)
                .setMessage(getString(R.string.msg_del_firmware))
                .setNegativeButton(getText(R.string.cancel), (dialog, which) -> dialog.dismiss())
                .setPositiveButton(getText(R.string.ota_del), (dialog, which) -> {
                    // Confirmed delete also clears tpUpdateFirmwareComplete, so hotspot changes
                    // stop touching the transfer button.
                    delFirmwareManually();
                    tpUpdateFirmwareComplete = false;
                })
                .create()
                .show();
    }

    private void delFirmwareManually() {
        // The delete block is hidden even when there is no record to remove.
        deleteBtnLayout.setVisibility(View.GONE);
        if (mToUpdateFirmware == null) return;
        //del local info
        String firmwareName = FirmwareDBHelper.getInstance().getFirmwareNameByDestModelVersion(mToUpdateFirmware);
        FirmwareDBHelper.getInstance().delDBFirmwareByDestModelVersion(mToUpdateFirmware);
        // The split list is read before the next line deletes its rows, because it supplies the
        // file names to remove.
        List<SplitFirmwareModel> splitFirmwareModelList = FirmwareDBHelper.getInstance().getSplitFirmwareModelList(firmwareName);
        FirmwareDBHelper.getInstance().delDBSplitFileByFirmwareName(firmwareName);
        //del SD file
        for (SplitFirmwareModel splitFirmwareModel : splitFirmwareModelList) {
            // Each part's path is the DL_FILE storage path, queried with size 0, joined with that
            // part's split name.
            String path = StorageUtil.getStoragePathForFirmware(StorageUtil.Directory.DL_FILE,0) + File.separator + splitFirmwareModel.getSplitName();
            StorageUtil.delete(path);
        }
        //update view status
        if (UnitConnectionService.uploadFirmwareState.getState() != 0) {
            //an upload is not in its default state, keep the current view
            return;
        }
        // Reached only with the upload state at 0; otherwise the view is left as it was.
        noNoticeText.setVisibility(View.GONE);
        firmwareDetailLayout.setVisibility(View.VISIBLE);
        transferBtnLayout.setVisibility(View.GONE);
        downloadBtnLayout.setVisibility(View.VISIBLE);
        downloadBtnLayout.setEnabled(true);
        mBtnDownload.setAlpha(1.0f);
        mTvFirmwareSize.setAlpha(1.0f);
        downloadBtnLayout.setAlpha(1.0f);
        String firmwareVersion = (String.valueOf(mToUpdateFirmware.getVersion()).indexOf(".") > 2) ?
                String.valueOf(mToUpdateFirmware.getVersion()).substring(0, String.valueOf(mToUpdateFirmware.getVersion()).indexOf(".") + 3) :
                (String.valueOf(mToUpdateFirmware.getVersion()).indexOf(".") == 2) ?
                        String.valueOf(mToUpdateFirmware.getVersion()) : (String.valueOf(mToUpdateFirmware.getVersion()).indexOf(".") == 1) ?
                        String.valueOf(mToUpdateFirmware.getVersion()) + "0" : (String.valueOf(mToUpdateFirmware.getVersion()).indexOf(".") == 0) ?
                        String.valueOf(mToUpdateFirmware.getVersion()) + "00" : String.valueOf(mToUpdateFirmware.getVersion());
        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
        float number = Float.parseFloat(firmwareVersion);
        String pointTwo = decimalFormat.format(number);
        mTvFirmwareVersion.setText(pointTwo);
        mTvFirmwareLabel.setText("");
        mTvFirmwareTitle.setText(getText(R.string.new_firmware_for_hu));
        // Rebuilds the start-download layout, which also re-selects HttpDownload.filePath, and
        // then anchors the download block under the detail area.
        showStartDownloadStatus(mToUpdateFirmware);
        setStartDownloadBtnLayoutParam();
    }

    //自动更新后，删除文件
    private void delFirmwareAuto() {
        //keep the firmware while a stored HU can still be updated with it
        if (mToUpdateFirmware == null) return;
        // Scans every stored HU. One with an id, the same destination and model, and a version
        // within the firmware's inclusive support range keeps the package. With support 1.00 to
        // 1.50, a stored unit at 1.20 keeps it. If the only match was the unit just updated and it
        // now reports 2.00, the package is deleted.
        List<HuInfoModel> huInfoModelList = HuDBHelper.getInstance().getAllHuList();
        boolean canDelete = true;
        HuInfoModel huInfoModel;
        for (int i = 0; i < huInfoModelList.size(); i++) {
            huInfoModel = huInfoModelList.get(i);
            // HUs without an id are skipped.
            if (huInfoModel.getHu_id() == null) continue;
            if (huInfoModel.getDestination().equals(mToUpdateFirmware.getDestination()) && huInfoModel.getModelNumber().equals(mToUpdateFirmware.getModelNumber())
                    && (Double.compare(Double.valueOf(huInfoModel.getFirmwareVersion()), mToUpdateFirmware.getSupportVersionLower()) >= 0)
                    && (Double.compare(Double.valueOf(huInfoModel.getFirmwareVersion()), mToUpdateFirmware.getSupportVersionUpper()) <= 0)) {
                canDelete = false; //就算已经自动升级了，只要本地还有可以使用的bin，就不删除
                break;
            }
        }
        // Deletion order: DB record, then split names read, then split rows deleted, then the
        // split files removed from storage.
        if (canDelete) {
            //del local info
            String firmwareName = FirmwareDBHelper.getInstance().getFirmwareNameByDestModelVersion(mToUpdateFirmware);
            FirmwareDBHelper.getInstance().delDBFirmwareByDestModelVersion(mToUpdateFirmware);
            List<SplitFirmwareModel> splitFirmwareModelList = FirmwareDBHelper.getInstance().getSplitFirmwareModelList(firmwareName);
            FirmwareDBHelper.getInstance().delDBSplitFileByFirmwareName(firmwareName);
            //del SD file
            for (SplitFirmwareModel splitFirmwareModel : splitFirmwareModelList) {
                String path = StorageUtil.getStoragePathForFirmware(StorageUtil.Directory.DL_FILE,0) + File.separator + splitFirmwareModel.getSplitName();
                StorageUtil.delete(path);
            }
        }
    }

    /**
     * DB-only removal: the record and split rows are deleted, and the storage files stay.
     */
    private void delFirmwareDBInfo() {
        if (mToUpdateFirmware == null) return;
        //del local info
        String firmwareName = FirmwareDBHelper.getInstance().getFirmwareNameByDestModelVersion(mToUpdateFirmware);
        FirmwareDBHelper.getInstance().delDBFirmwareByDestModelVersion(mToUpdateFirmware);
        FirmwareDBHelper.getInstance().delDBSplitFileByFirmwareName(firmwareName);
    }

    private boolean isWifiConnectOtherDev() {
        // True when the hotspot is on and at least one connected IP is listed.
        return WifiAPManagerUtil.isWifiApEnabled() && new WifiAPManagerUtil(this).getConnectedIP().size() != 0;
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, HomeActivity is brought forward with CLEAR_TOP and this
        // activity finishes, as the back button does in onClick.
        super.onBackPressed();
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private DialogInterface.OnKeyListener keyListener = (dialog, keyCode, event) -> {
        // Returns true, marking the key handled, for a back key that is not a repeat. Any other
        // key is left to the dialog.
        return keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0;
    };
}
