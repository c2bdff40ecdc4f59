/*
 * Uploads a set of downloaded split firmware files to a unit over HTTP. It reports the outcome as
 * broadcasts and through a static state that bound clients read via uploadBinder. onStartCommand
 * creates a WifiConnectHU tied to the main-thread handler; when that handler receives message 104
 * it stores the unit's address and unitApiRequestThread runs, on a background thread, the database
 * checks, a data_version_info pre-check, and for each split file a data_version_detail_info check
 * followed by a data_transfer upload. After the last file, sendTransferEnd sends data_transfer_end
 * and requests version_info, and onResonseBody, the callback given to every task as mListener,
 * compares a reported version with the transferred one. Outside debug mode most failures go
 * through sendErrorMessage, which sets the state and stops the service; in debug mode most
 * outcomes are instead sent as numeric codes on a separate download action.
 */
package jp.selvedex.mbg.avh.caravassist.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.example.datapipelibrary.DataPipe;

import java.io.File;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Activity.FirmwareActivity;
import jp.selvedex.mbg.avh.caravassist.Activity.HttpTestActivity;
import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.Connection.HttpConnectorUnit.HTTPResponse;
import jp.selvedex.mbg.avh.caravassist.Connection.IHttpCallbackListener;
import jp.selvedex.mbg.avh.caravassist.Connection.WifiConnectHU;
import jp.selvedex.mbg.avh.caravassist.DB.FirmwareDBHelper;
import jp.selvedex.mbg.avh.caravassist.DB.HuDBHelper;
import jp.selvedex.mbg.avh.caravassist.Exception.ConnectException;
import jp.selvedex.mbg.avh.caravassist.Model.FirmwareModel;
import jp.selvedex.mbg.avh.caravassist.Model.SplitFirmwareModel;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.UnitApi.Task.UnitApiCompletedTask;
import jp.selvedex.mbg.avh.caravassist.UnitApi.Task.UnitApiConfirmBeforeUploadTask;
import jp.selvedex.mbg.avh.caravassist.UnitApi.Task.UnitApiDataUploadTask;
import jp.selvedex.mbg.avh.caravassist.UnitApi.Task.UnitApiDetailInfoTask;
import jp.selvedex.mbg.avh.caravassist.UnitApi.Task.UnitApiTask;
import jp.selvedex.mbg.avh.caravassist.UnitApi.Task.UnitApiVersionInfoTask;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;
import jp.selvedex.mbg.avh.caravassist.Util.StorageUtil;

/**
 * HUの接続処理用のServiceクラス
 */
public class UnitConnectionService extends Service implements IHttpCallbackListener {
    private final static String TAG = UnitConnectionService.class.getSimpleName();
    /**
     * Holds the task currently talking to the unit; each step of the upload replaces it with a new
     * task, and both onDestroy and the per-file cancel check call cancel() on whatever it holds at
     * that moment.
     */
    private UnitApiTask mTask = null;
    /**
     * The service receives the task callbacks itself; this reference is passed to every connect
     * call, so onResonseBody and the other listener methods below are what the tasks report to.
     */
    private IHttpCallbackListener mListener = this;
    /**
     * Read once per split file at the top of the upload loop; when true, the loop cancels mTask
     * and ends the thread without sending any broadcast.
     */
    private boolean mIsCancel = false;
    /**
     * Every request URL is this prefix, the stored unit address and one of the suffixes below,
     * with request parameters appended for the two check steps.
     */
    public static final String URL_PREFIX = "http://";       // HTTP URLのprefix
    public static final String URL_SUFFIX_VERSION_INFO = "/version_info";       // ファームのバージョンを検索用　Suffix
    public static final String URL_SUFFIX_UPLOAD_CHECK = "/data_version_info";  // アップロード前の事前確認を行う　Suffix
    public static final String URL_SUFFIX_DETAIL_CHECK = "/data_version_detail_info";   // アップロード前の詳細確認を行う　Suffix
    public static final String URL_SUFFIX_UPLOAD_DATA = "/data_transfer";       // データのアップロードを行う　Suffix
    public static final String URL_SUFFIX_UPLOAD_COMP = "/data_transfer_end";   // データアップロード終了を通知する　Suffix
    private Thread mThread;
    /**
     * Set only when the handler receives message 104, before the request thread starts;
     * getDeviceIpAddress returns it, so a URL built before that message contains the text null as
     * its host.
     */
    private String IPAddress;
    /**
     * Replaced with an empty model in each onStartCommand and, outside debug mode, with the
     * database record once every split file is confirmed downloaded; its version is what
     * onResonseBody compares and sendUpdateSuccess reports.
     */
    public FirmwareModel toTransferModel;
    /**
     * Created in onStartCommand with the handler, which reads getHUAddress from it on message 104
     * and treats 100, 101, 102, 105, 106 and 107 as connection failures.
     */
    private WifiConnectHU wifiConnectHU;                         //connect hu get ip address
    private static final int timerNum = 0;
    private CountDownTimer mBTTimer;
    private static final String HU_VERSION = "HU_Version";
    /**
     * The same binder instance is returned to every client from onBind.
     */
    private uploadBinder binder = new uploadBinder();
    /**
     * Start value of the createTimer countdown: with 20 the timer posts 21 messages, 20 down to 0,
     * about one second apart, so the version request on message 0 comes roughly 21 seconds after
     * the timer starts.
     */
    private int totalTime = 20;

    /**
     * Static, so the value outlives a single service instance; the upload thread, the countdown
     * handler and the callbacks all write it, and onDestroy resets it to DEFAULT.
     */
    public static UploadFirmwareState uploadFirmwareState = UploadFirmwareState.UPLOAD_FIRMWARE_STATE_DEFAULT;
    // ステータスコード
    private static final int HTTP_RESPONSE_OK = 200;
    /**
     * Only the data_transfer step compares against this status; there, any status other than 403
     * goes on to the result-code checks.
     */
    private static final int HTTP_RESPONSE_ERROR = 403;
    // 転送状態
    private static final int TRANSFER_STATUS_SUSPEND = -1;   // 一時停止
    /**
     * Used as the general failure code for sendErrorBroadcast by the version requests and by
     * sendTransferEnd; outside debug mode it becomes a sendErrorMessage asking to transfer again.
     */
    private static final int TRANSFER_STATUS_CANCEL = 1;     // 転送中断
    private static final int TRANSFER_STATUS_COMPLETE = 2;   // 転送終了
    /**
     * Written to the database as a split file's transfer status when its upload fails, and also
     * handled as its own case in sendErrorBroadcast.
     */
    private static final int TRANSFER_STATUS_ERROR = 3;      // HU転送エラー
    //HUのエラー
    private static final int TRANSFER_HU_RESPONSE_ERROR = 1;//ダウンロード中のエラー
    private static final int TRANSFER_HU_RESPONSE_CANCEL_ERROR = 2;//アップロード前のエラー
    private static final int TRANSFER_HU_RESPONSE_OTHER_ERROR = 3;//その他エラー
    /**
     * Sent through sendErrorBroadcast when data_version_info answers with status 1000; that case
     * calls sendErrorMessage in both normal and debug mode.
     */
    private static final int TRANSFER_HU_CONNECT_CANCEL = 4;//connectだけど中Cancel

    /**
     * Each start command replaces toTransferModel and the connector, so a second start drops the
     * earlier WifiConnectHU; the upload itself only begins once a connector posts message 104 to
     * the handler.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        toTransferModel = new FirmwareModel();
        wifiConnectHU = new WifiConnectHU(BaseApplication.getContext(), handler);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Created while the service object is being built, so it is bound to the main thread's looper
     * and every case below runs there; any network work is moved onto new threads.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Failure codes from the connector go straight to sendErrorBroadcast, which maps
                // each to a debug code or a user message and then stops the service.
                case 100: {
                    sendErrorBroadcast(100);
                    break;
                }
                case 101: {
                    sendErrorBroadcast(101);
                    break;
                }
                case 102:
                    sendErrorBroadcast(102);
                    break;
                case 104:
                    // The address must be stored before the request thread starts, because every
                    // URL that thread builds reads it through getDeviceIpAddress.
                    IPAddress = wifiConnectHU.getHUAddress();
                    unitApiRequestThread();   // API要求スレッド実行
                    break;
                case 105:
                    sendErrorBroadcast(105);
                    break;
                case 106:
                    sendErrorBroadcast(106);
                    break;
                case 107:
                    sendErrorBroadcast(107);
                    break;
                // Reached when a createTimer countdown posts 0; the values 1 to 20 from the same
                // countdown match no case and are dropped, and a new thread is used because
                // Android forbids network I/O on the main thread.
                case 0: {
                    //timer 終わる、RestAPIでVersion チェック
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String requestURL = URL_PREFIX + getDeviceIpAddress() + URL_SUFFIX_VERSION_INFO;
                            LogUtil.DLog(TAG, "version_info request URL:" + requestURL);
                            // インターネット接続処理 ;

                            mTask = null;
                            // Storing the task in mTask lets onDestroy cancel this request while
                            // it is running.
                            mTask = new UnitApiVersionInfoTask();
                            HTTPResponse response = null;
                            try {
                                LogUtil.DLog(TAG, "handleMessage: checkTetheringStatus = " + checkTetheringStatus());
                                // checkTetheringStatus picks the RIA variant of the call when the
                                // unit is recorded as tethering and DataPipe reports 1 or 2; every
                                // request in this class repeats the same choice.
                                if (checkTetheringStatus()) {
                                    response = mTask.connectRIAUnit(requestURL, mListener);
                                } else {
                                    response = mTask.connectUnit(requestURL, mListener);
                                }
                                LogUtil.DLog(TAG, "handleMessage version_info response:" + response.toString());
                            } catch (ConnectException error) {
                                LogUtil.DLog(TAG, "handleMessage version_info response error:" + error.toString());
                                if (error.getErrorType() == ConnectException.ConnectErrorType.CANNEL_REQUEST.getValue()) {
                                    sendErrorBroadcast(TRANSFER_STATUS_CANCEL);
                                } else {
                                    sendErrorBroadcast(TRANSFER_STATUS_CANCEL);
                                }
                                // The return keeps the null response from being read by the status
                                // check below.
                                return;
                            }

                            // インターネット接続処理完了後、結果を処理
                            if (response.getHttpStatusCode() == HTTP_RESPONSE_OK) {
                                // リクエスト成功
                            } else {
                                // A 200 reports nothing from this thread and leaves the service
                                // running; only a non-200 status ends the upload here.
                                sendErrorBroadcast(TRANSFER_STATUS_CANCEL);
                            }
                        }
                    }).start();
                    break;
                }
            }
        }
    };

    /**
     * HU API要求スレッド
     */
    private void unitApiRequestThread() {
        // Runs the whole transfer on one new thread, in order: validate the stored firmware
        // record, run the data_version_info pre-check, loop over the split files, then call
        // sendTransferEnd on the same thread. Every step returns from run() on its first failure
        // after reporting it, so no later request is made.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Set before any check; outside debug mode a failing check moves it on through
                // sendErrorMessage, while the debug-mode broadcast branches leave it at
                // TRANSFERRING.
                uploadFirmwareState = UploadFirmwareState.UPLOAD_FIRMWARE_STATE_TRANSFERRING;
                FirmwareModel frModel = new FirmwareModel();
                // In debug mode the shared debug model is used as is and the database checks are
                // skipped, so toTransferModel stays the empty model made in onStartCommand.
                if (BaseApplication.ismIsInDebugMode()) {
                    frModel = FirmwareDBHelper.debugModeFrModel;
                } else {
                    frModel.setDestination(BaseApplication.getHu().getDestination());
                    frModel.setModelNumber(BaseApplication.getHu().getModelNumber());
                    // The firmware version text from the stored unit record is parsed with
                    // Double.valueOf into the model's numeric version, which must be numeric text
                    // or parsing throws.
                    frModel.setVersion(Double.valueOf(BaseApplication.getHu().getFirmwareVersion()));
                    LogUtil.DLog(TAG, "Transfer, Dest:" + BaseApplication.getHu().getDestination() + " modelNumber:" + BaseApplication.getHu().getModelNumber() + " version:" + BaseApplication.getHu().getFirmwareVersion());
                }
                // ダウンロードした分割ファイル数を取得する
                if (!BaseApplication.ismIsInDebugMode()) {
                    // The lookup result replaces the model built above; null means the database
                    // holds no matching firmware, which ends the upload before the unit is
                    // contacted.
                    frModel = FirmwareDBHelper.getInstance().getFirmwareInfoInFirmware(frModel);
                    if (frModel == null) {
                        // DBにファームウェア情報が存在しない
                        LogUtil.DLog(TAG, "Transfer failed,DB has no data!!!");
                        sendErrorMessage("Transfer failed", "DB has no data.");
                        return;
                    }
                    // Every split file must be downloaded before any is sent; a partial download
                    // stops the thread here with an error message.
                    boolean isAllDownloaded = FirmwareDBHelper.getInstance().isAllSplitFirmwareDownloaded(frModel);
                    if (!isAllDownloaded) {
                        LogUtil.DLog(TAG, "Transfer failed,split file not download completed");
                        sendErrorMessage("Transfer failed", "Split file has not download completed.");
                        return;
                    }
                    // Only a record that passed both checks becomes toTransferModel, whose version
                    // is later matched against the one the unit reports.
                    toTransferModel = frModel;
                }
                // 接続結果を判断し、処理を進行
                // まず転送確認をしときます
                String requestURL = URL_PREFIX + getDeviceIpAddress() + URL_SUFFIX_UPLOAD_CHECK + frModel.createRequestParam();
                // With the HttpTestActivity flag on, the base address and path come from its test
                // input, but the model's request parameters are still appended.
                if (HttpTestActivity.isDataVersionCheck) {
                    requestURL = HttpTestActivity.inputUrlError1 + frModel.createRequestParam();
                }
                LogUtil.DLog(TAG, "data_version_info request URL:" + requestURL);
                /**
                 * data_version_info URLで、送信する
                 */
                mTask = new UnitApiConfirmBeforeUploadTask();
                // Stays null if the connect call throws, which is why the catch below returns.
                HTTPResponse beforeResp = null;
                try {
                    LogUtil.DLog(TAG, "run: checkTetheringStatus() = " + checkTetheringStatus());
                    if (checkTetheringStatus()) {
                        beforeResp = mTask.connectRIAUnit(requestURL, mListener);
                    } else {
                        beforeResp = mTask.connectUnit(requestURL, mListener);
                    }
                    LogUtil.DLog(TAG, "data_version_info response:" + beforeResp.getResponseBody());
                } catch (ConnectException error) {
                    LogUtil.DLog(TAG, "data_version_info connect error:" + error.toString());
                    sendErrorMessage("Transfer failed", "data_version_info response error.");
                    // Outside debug mode this message is not one of the resource texts, so
                    // sendErrorMessage sets TRANSFER_FAILED.
                    return;
                }
                // Checked before the non-200 test, which would otherwise catch 1000 and give the
                // generic message instead of the TRANSFER_HU_CONNECT_CANCEL one.
                if (beforeResp.getHttpStatusCode() == 1000) {
                    sendErrorBroadcast(TRANSFER_HU_CONNECT_CANCEL);
                    LogUtil.DLog(TAG, "data_version_info response is " + 1000);
                    return;
                }
                // Any status other than 200 ends the upload here; in debug mode only the
                // pre-upload error code is broadcast and the service keeps running.
                if (beforeResp.getHttpStatusCode() != HTTP_RESPONSE_OK) {
                    // 接続エラーの場合、アラートを出力
                    if (BaseApplication.ismIsInDebugMode()) {
                        Intent intent = new Intent();
                        intent.putExtra("downloadProgressMsg", UploadFirmwareError.UPLOAD_FIRMWARE_ERROR_BEFOREUPLOAD.getError());
                        intent.setAction("jp.selvedex.mbg.avh.caravassist.download");
                        sendBroadcast(intent);
                    } else {
                        sendErrorMessage("Transfer failed", "data_version_info response is not 200.");
                    }
                    LogUtil.DLog(TAG, "data_version_info response is not " + HTTP_RESPONSE_OK);
                    return;
                }
                // 分割ファイルの転送状態を取得する
                if (beforeResp.getResultCode() == HTTPResponse.ResultCodeType.RESULT_CODE_TYPE_01.getValue()) {
                    // Result 01 means nothing needs sending: outside debug mode the
                    // firmware_is_latest text is passed, which sendErrorMessage matches to set the
                    // UNNECESSARY state before stopping the service.
                    LogUtil.DLog(TAG, "do not need to update");
                    if (BaseApplication.ismIsInDebugMode()) {
                        Intent intent = new Intent();
                        intent.putExtra("downloadProgressMsg", UploadFirmwareError.UPLOAD_FIRMWARE_ERROR_BEFOREUPLOAD.getError());
                        intent.setAction("jp.selvedex.mbg.avh.caravassist.download");
                        sendBroadcast(intent);
                    } else {
                        sendErrorMessage(getString(R.string.firmware_unnecessary), getString(R.string.firmware_is_latest));
                    }
                    LogUtil.DLog(TAG, "data_version_info return 01");
                    return;
                } else if (beforeResp.getResultCode() == 99) {
                    if (beforeResp.getResultCode() == HTTPResponse.ResultCodeType.RESULT_CODE_TYPE_01.getValue()) {
                        LogUtil.DLog(TAG, "do not need to update");
                        if (BaseApplication.ismIsInDebugMode()) {
                            Intent intent = new Intent();
                            intent.putExtra("downloadProgressMsg", UploadFirmwareError.UPLOAD_FIRMWARE_ERROR_BEFOREUPLOAD.getError());
                            intent.setAction("jp.selvedex.mbg.avh.caravassist.download");
                            sendBroadcast(intent);
                        } else {
                            sendErrorMessage("Transfer failed!!\nTransfer the firmware to the AV Receiver again.", "99=ファイル転送不要（転送処理なしで正常終了");
                        }
                        LogUtil.DLog(TAG, "data_version_info return 99");
                        return;
                    }
                }
                // 分割ファイルを取得する
                String fileName = frModel.getFileName();
                // Split files come from the database by the firmware's file name and are sent in
                // list order, with i + 1 used as the debug progress count; an empty list skips the
                // loop and goes straight to sendTransferEnd.
                List<SplitFirmwareModel> splitFRModelList = FirmwareDBHelper.getInstance().getSplitFirmwareModelList(fileName);
                for (int i = 0; i < splitFRModelList.size(); i++) {
                    // The cancel flag is only seen between files, so a file already in progress
                    // finishes its own requests first.
                    if (mIsCancel) {
                        if (mTask != null) {
                            mTask.cancel();
                        }
                        mTask = null;
                        return;
                    }
                    SplitFirmwareModel splitFrModel = splitFRModelList.get(i);
                    // アップロード処理する
                    // まず転送確認をしときます
                    String requestURL2 = URL_PREFIX + getDeviceIpAddress() + URL_SUFFIX_DETAIL_CHECK + splitFrModel.createRequestParameter();
                    // As with the pre-check, the test flag swaps the base URL but keeps this split
                    // file's parameters.
                    if (HttpTestActivity.isDataVersionDetailCheck) {
                        requestURL2 = HttpTestActivity.inputUrlError2 + splitFrModel.createRequestParameter();
                    }
                    LogUtil.DLog(TAG, "data_version_detail_info request URL:" + requestURL2);
                    /**
                     * data_version_detail_info URLで、送信する
                     */
                    mTask = new UnitApiDetailInfoTask();
                    // Stays null if the detail check throws; the catch returns so it is never
                    // read.
                    HTTPResponse response = null;
                    try {
                        LogUtil.DLog(TAG, "run: checkTetheringStatus() = " + checkTetheringStatus());
                        if (checkTetheringStatus()) {
                            response = mTask.connectRIAUnit(requestURL2, mListener);
                        } else {
                            response = mTask.connectUnit(requestURL2, mListener);
                        }
                        LogUtil.DLog(TAG, "data_version_detail_info response:" + response.getResponseBody());
                    } catch (ConnectException error) {
                        LogUtil.DLog(TAG, "data_version_detail_info return response error:" + error.toString());

                        // A cancelled request broadcasts only in debug mode; outside it, this path
                        // returns without a broadcast and without stopping the service.
                        if (error.getErrorType() == ConnectException.ConnectErrorType.CANNEL_REQUEST.getValue()) {
                            if (BaseApplication.ismIsInDebugMode()) {
                                Intent intent = new Intent();
                                intent.putExtra("downloadProgressMsg", UploadFirmwareError.UPLOAD_FIRMWARE_ERROR_BEFOREUPLOAD.getError());
                                intent.setAction("jp.selvedex.mbg.avh.caravassist.download");
                                sendBroadcast(intent);
                            }
                        } else {
                            if (BaseApplication.ismIsInDebugMode()) {
                                Intent intent = new Intent();
                                intent.putExtra("downloadProgressMsg", UploadFirmwareError.UPLOAD_FIRMWARE_ERROR_BEFOREUPLOAD.getError());
                                intent.setAction("jp.selvedex.mbg.avh.caravassist.download");
                                sendBroadcast(intent);
                            } else {
                                sendErrorMessage("Transfer failed", "Service Error");
                            }
                        }
                        return;
                    }
                    //"01：転送の必要なし（スキップ")
                    if (response.getResultCode() == HTTPResponse.ResultCodeType.RESULT_CODE_TYPE_01.getValue()) {
                        // 01 skips this file with no upload; debug progress still advances, so
                        // skipping the third file reports 3.
                        if (BaseApplication.ismIsInDebugMode()) {
                            Intent intent = new Intent();
                            intent.putExtra("downloadProgress", i + 1);
                            intent.setAction("jp.selvedex.mbg.avh.caravassist.download");
                            sendBroadcast(intent);
                        }
                        LogUtil.DLog(TAG, "data_version_detail_info return 01");
                    } // "02：転送中断（ユーザ処理）", とき、update中断
                    else if (response.getResultCode() == HTTPResponse.ResultCodeType.RESULT_CODE_TYPE_02.getValue()) {
                        // 02 ends the whole upload, not just this file, because the unit reports
                        // the transfer was stopped by the user.
                        if (BaseApplication.ismIsInDebugMode()) {
                            Intent intent = new Intent();
                            intent.putExtra("downloadProgressMsg", UploadFirmwareError.UPLOAD_FIRMWARE_ERROR_UPLOADING.getError());
                            intent.setAction("jp.selvedex.mbg.avh.caravassist.download");
                            sendBroadcast(intent);
                        } else {
                            sendErrorMessage("Transfer failed!!\nTransfer the firmware to the AV Receiver again.", "02転送中断(ユーザ操作");
                        }
                        LogUtil.DLog(TAG, "data_version_detail_info return 02");
                        return;
                    }
                    //"99：その他エラー", とき、updateMSG出力
                    else if (response.getResultCode() != HTTPResponse.ResultCodeType.RESULT_CODE_TYPE_03.getValue()
                            && response.getResultCode() == 99) {
                        // A detail result of 99 ends the upload with a general error message.
                        if (BaseApplication.ismIsInDebugMode()) {
                            Intent intent = new Intent();
                            intent.putExtra("downloadProgressMsg", UploadFirmwareError.UPLOAD_FIRMWARE_ERROR_UPLOADING.getError());
                            intent.setAction("jp.selvedex.mbg.avh.caravassist.download");
                            sendBroadcast(intent);
                        } else {
                            sendErrorMessage("Transfer failed", "99=その他エラー");
                        }
                        LogUtil.DLog(TAG, "data_version_detail_info return " + response.getResultCode());
                        return;
                    } else if (response.getHttpStatusCode() == HTTP_RESPONSE_OK) {
                        LogUtil.DLog(TAG, "data_version_detail_info response " + HTTP_RESPONSE_OK);
                        // Cleared before the upload task is created, so during the short gap a
                        // cancel has no task to act on.
                        mTask = null;
                        // アップロード処理する
                        String requestURL3 = URL_PREFIX + getDeviceIpAddress() + URL_SUFFIX_UPLOAD_DATA;
                        LogUtil.DLog(TAG, "data_transfer request URL:" + requestURL3);
                        /**
                         * data_transfer URLで、送信する
                         */
                        mTask = new UnitApiDataUploadTask();
                        // Stays null if the upload throws; the catch returns before it is read.
                        HTTPResponse task = null;
                        try {
                            // The file is read from the firmware download directory under the
                            // split name with surrounding whitespace trimmed, the same files the
                            // earlier isAllSplitFirmwareDownloaded check covered.
                            String fileStoragePath = StorageUtil.getStoragePathForFirmware(StorageUtil.Directory.DL_FILE, 0) + File.separator + splitFrModel.getSplitName().trim();
                            LogUtil.DLog(TAG, "start upload SplitFile ====" + i);
                            Log.d(TAG, "run: checkTetheringStatus() = " + checkTetheringStatus());
                            if (checkTetheringStatus()) {
                                // The upload calls take the local file path in addition to the URL
                                // and listener, unlike the check requests.
                                task = mTask.connectRIAForUpload(requestURL3, fileStoragePath, mListener);
                            } else {
                                task = mTask.connectForUpload(requestURL3, fileStoragePath, mListener);
                            }
                            LogUtil.DLog(TAG, "data_transfer response:" + task.getResponseBody());
                        } catch (ConnectException error) {
                            LogUtil.DLog(TAG, "data_transfer connect error:" + error.toString());
                            LogUtil.DLog(TAG, "data_transfer connect error type is:" + error.getErrorType());
                            LogUtil.DLog(TAG, "data_transfer connect error msg is:" + error.getMessage());
                            LogUtil.DLog(TAG, "data_transfer connect error response is:" + error.getResponseCode());
                            // A cancelled upload leaves the split file's stored status alone; any
                            // other connect error first marks it TRANSFER_STATUS_ERROR (3) in the
                            // database.
                            if (error.getErrorType() == ConnectException.ConnectErrorType.CANNEL_REQUEST.getValue()) {
                                LogUtil.DLog(TAG, error.getMessage());
                                LogUtil.DLog(TAG, "cancel Task !!!!!");
                                if (BaseApplication.ismIsInDebugMode()) {
                                    Intent intent = new Intent();
                                    intent.putExtra("downloadProgressMsg", UploadFirmwareError.UPLOAD_FIRMWARE_ERROR_UPLOADING.getError());
                                    intent.setAction("jp.selvedex.mbg.avh.caravassist.download");
                                    sendBroadcast(intent);
                                }
                            } else {
                                FirmwareDBHelper.getInstance().updateSplitFileTransferStatus(TRANSFER_STATUS_ERROR, splitFrModel);
                                if (BaseApplication.ismIsInDebugMode()) {
                                    Intent intent = new Intent();
                                    intent.putExtra("downloadProgressMsg", UploadFirmwareError.UPLOAD_FIRMWARE_ERROR_UPLOADING.getError());
                                    intent.setAction("jp.selvedex.mbg.avh.caravassist.download");
                                    sendBroadcast(intent);
                                } else {
                                    sendErrorMessage("Transfer failed", "Service Error");
                                }
                            }
                            return;
                        }
                        // 403 ends the upload without changing the split file's stored status.
                        if (task.getHttpStatusCode() == HTTP_RESPONSE_ERROR) {
                            LogUtil.DLog(TAG, "data_transfer return " + HTTP_RESPONSE_ERROR);
                            if (BaseApplication.ismIsInDebugMode()) {
                                Intent intent = new Intent();
                                intent.putExtra("downloadProgressMsg", UploadFirmwareError.UPLOAD_FIRMWARE_ERROR_UPLOADING.getError());
                                intent.setAction("jp.selvedex.mbg.avh.caravassist.download");
                                sendBroadcast(intent);
                            } else {
                                sendErrorMessage("Transfer failed", "Service Error");
                            }
                            return;
                        }
                        // 分割ファイルの転送状態を取得する
                        //"01：転送中断（ユーザ処理）", とき、update中断
                        if (task.getResultCode() == HTTPResponse.ResultCodeType.RESULT_CODE_TYPE_01.getValue()) {
                            // On data_transfer, 01 means the user stopped the transfer, unlike 01
                            // on the detail check; this path calls sendErrorMessage even in debug
                            // mode.
                            sendErrorMessage("Transfer failed!!\nTransfer the firmware to the AV Receiver again.", "01転送中断(ユーザ操作）");
                            LogUtil.DLog(TAG, "data_transfer return 01");
                            return;
                        } else if (task.getResultCode() == HTTPResponse.ResultCodeType.RESULT_CODE_TYPE_02.getValue()) {
                            // 02 is the normal outcome for one file: it falls through to the debug
                            // progress broadcast and the loop moves on to the next file.
                            LogUtil.DLog(TAG, "data_transfer return 02");
                        } else if (task.getResultCode() == HTTPResponse.ResultCodeType.RESULT_CODE_TYPE_03.getValue()) {
                            // 03 and 05 both mark this split file with error status 3 in the
                            // database before reporting.
                            FirmwareDBHelper.getInstance().updateSplitFileTransferStatus(TRANSFER_STATUS_ERROR, splitFrModel);
                            if (BaseApplication.ismIsInDebugMode()) {
                                Intent intent = new Intent();
                                intent.putExtra("downloadProgressMsg", UploadFirmwareError.UPLOAD_FIRMWARE_ERROR_UPLOADING.getError());
                                intent.setAction("jp.selvedex.mbg.avh.caravassist.download");
                                sendBroadcast(intent);
                            } else {
                                sendErrorMessage("Transfer failed!!\nTransfer the firmware to the AV Receiver again.", "03ファイルサイズ超過");
                            }
                            LogUtil.DLog(TAG, "data_transfer return 03");
                            return;
                        } else if (task.getResultCode() == HTTPResponse.ResultCodeType.RESULT_CODE_TYPE_05.getValue()) {
                            FirmwareDBHelper.getInstance().updateSplitFileTransferStatus(TRANSFER_STATUS_ERROR, splitFrModel);
                            if (BaseApplication.ismIsInDebugMode()) {
                                Intent intent = new Intent();
                                intent.putExtra("downloadProgressMsg", UploadFirmwareError.UPLOAD_FIRMWARE_ERROR_UPLOADING.getError());
                                intent.setAction("jp.selvedex.mbg.avh.caravassist.download");
                                sendBroadcast(intent);
                            } else {
                                sendErrorMessage("Transfer failed!!\nTransfer the firmware to the AV Receiver again.", "05ファイルサイズ不一致");
                            }
                            LogUtil.DLog(TAG, "data_transfer return 05");
                            return;
                        } else if (task.getResultCode() == 99) {
                            if (BaseApplication.ismIsInDebugMode()) {
                                Intent intent = new Intent();
                                intent.putExtra("downloadProgressMsg", UploadFirmwareError.UPLOAD_FIRMWARE_ERROR_UPLOADING.getError());
                                intent.setAction("jp.selvedex.mbg.avh.caravassist.download");
                                sendBroadcast(intent);
                            } else {
                                sendErrorMessage("Transfer failed!!\nTransfer the firmware to the AV Receiver again.", "99=その他エラー");
                            }
                            LogUtil.DLog(TAG, "data_transfer return " + task.getResultCode());
                            return;
                        }
                        // Reached for a 02 result or any other code not matched above; in debug
                        // mode it broadcasts i + 1 files done.
                        if (BaseApplication.ismIsInDebugMode()) {
                            LogUtil.DLog(TAG, "inBackground ==== " + BaseApplication.isInBackground());
                            Intent intent = new Intent();
                            intent.putExtra("downloadProgress", i + 1);
                            intent.setAction("jp.selvedex.mbg.avh.caravassist.download");
                            sendBroadcast(intent);
                        }
                    } else {
                        // A non-200 status on the detail check with a result code matched by none
                        // of the branches above ends the upload.
                        sendErrorMessage("Transfer failed", "data_version_detail_info response is not 200.");
                        LogUtil.DLog(TAG, "data_version_detail_info response is not " + HTTP_RESPONSE_OK);
                        return;
                    }
                }
                mTask = null;
                // Reached only after every split file was skipped or uploaded; the end notice and
                // version request then run on this same background thread.
                sendTransferEnd();
            }
        }).start();
    }

    /**
     * 終了通知を行う
     */
    private void sendTransferEnd() {
        // アップロード完了をMicomに通知する
        String suffix = "/data_transfer_end";
        // Runs on the upload thread after the loop: first notifies the unit the transfer ended,
        // then requests version_info. Every failure here reports TRANSFER_STATUS_CANCEL, which
        // outside debug mode means sendErrorMessage and a stop.
        String requestURL3 = URL_PREFIX + getDeviceIpAddress() + suffix;
        LogUtil.DLog(TAG, "data_transfer_end request URL:" + requestURL3);
        // Unlike the check steps, the test override replaces the whole URL, since this request has
        // no parameters.
        if (HttpTestActivity.isDataTransferEndCheck) {
            requestURL3 = HttpTestActivity.inputUrlError4;
        }
        HTTPResponse response = null;
        // Kept in mTask so onDestroy can cancel the end notice.
        mTask = new UnitApiCompletedTask();
        try {
            Log.d(TAG, "sendTransferEnd: checkTetheringStatus() = " + checkTetheringStatus());
            if (checkTetheringStatus()) {
                response = mTask.connectRIAUnit(requestURL3, mListener);
            } else {
                response = mTask.connectUnit(requestURL3, mListener);
            }
            LogUtil.DLog(TAG, "data_transfer_end response:" + response.getResponseBody());
        } catch (ConnectException error) {
            LogUtil.DLog(TAG, "data_transfer_end error:" + error.getErrorType());
            sendErrorBroadcast(TRANSFER_STATUS_CANCEL);
            return;
        }

        // インターネット接続処理完了後、結果を処理
        if (response.getHttpStatusCode() != HTTP_RESPONSE_OK) {
            // 取得失敗
            sendErrorBroadcast(TRANSFER_STATUS_CANCEL);
            return;
        }
        // Only result code 0 counts as completion; sendTransferComplete does not stop the service,
        // which stays alive for the version check that follows.
        if (response.getResultCode() == 0) {
            //送信完了する、HUのアクティビティで転送終了を出力
            sendTransferComplete("'Transfer completed.\nOperate the AV Receiver and start the firmware update.\nWhen the firmware update starts, please wait until it is finished.", "");
        } else {
            // 取得失敗
            sendErrorBroadcast(TRANSFER_STATUS_CANCEL);
            return;
        }
        // Cleared between the two requests; the version task below then takes its place.
        mTask = null;

        // RestAPIでVersion チェック
        String requestURL = URL_PREFIX + getDeviceIpAddress() + URL_SUFFIX_VERSION_INFO;
        LogUtil.DLog(TAG, "version_info request URL:" + requestURL);
        // The test override replaces the whole version_info URL.
        if (HttpTestActivity.isVersionCheck) {
            requestURL = HttpTestActivity.inputUrlError5;
        }
        mTask = new UnitApiVersionInfoTask();
        HTTPResponse version_response = null;
        try {
            Log.d(TAG, "sendTransferEnd: checkTetheringStatus() = " + checkTetheringStatus());
            if (checkTetheringStatus()) {
                version_response = mTask.connectRIAUnit(requestURL, mListener);
            } else {
                version_response = mTask.connectUnit(requestURL, mListener);
            }
            LogUtil.DLog(TAG, "version_info response:" + version_response.getResponseBody());
        } catch (ConnectException error) {
            LogUtil.DLog(TAG, "version_info response error:" + error.toString());
            if (error.getErrorType() == ConnectException.ConnectErrorType.CANNEL_REQUEST.getValue()) {
                sendErrorBroadcast(TRANSFER_STATUS_CANCEL);
            } else {
                sendErrorBroadcast(TRANSFER_STATUS_CANCEL);
            }
            return;
        }

        // インターネット接続処理完了後、結果を処理
        if (version_response.getHttpStatusCode() != HTTP_RESPONSE_OK) {
            // 取得失敗
            sendErrorBroadcast(TRANSFER_STATUS_CANCEL);
            // A 200 ends the method without any broadcast, leaving the service running; the
            // version is not read here.
            return;
        }
    }

    /**
     * エラーをブロードキャストで通知し、サービスを停止する
     *
     * @param shortMessage
     * @param errorMessage
     */
    private void sendErrorMessage(String shortMessage, String errorMessage) {
        // The state is chosen by comparing errorMessage with the text of string resources, so a
        // caller must pass that text itself: getString(R.string.firmware_is_latest) gives
        // UNNECESSARY, the check-file and no-device texts give FILE_ERROR and NO_DEVICE, and any
        // other text gives TRANSFER_FAILED.
        if (errorMessage.equals(getText(R.string.firmware_is_latest))) {
            uploadFirmwareState = UploadFirmwareState.UPLOAD_FIRMWARE_STATE_UNNECESSARY;
        } else if (errorMessage.equals(getText(R.string.ota_upload_hu_checkfile_error))) {
            uploadFirmwareState = UploadFirmwareState.UPLOAD_FIRMWARE_STATE_FILE_ERROR;
        } else if (errorMessage.equals(getText(R.string.ota_upload_no_device_connect))) {
            uploadFirmwareState = UploadFirmwareState.UPLOAD_FIRMWARE_STATE_NO_DEVICE;
        } else {
            uploadFirmwareState = UploadFirmwareState.UPLOAD_FIRMWARE_TRANSFER_FAILED;
        }
        Intent intent = new Intent();
        // Receivers get the short text, the dialog text and upload_error as the result key on the
        // OTA upload action.
        intent.putExtra("OTA_UPLOAD_MSG", shortMessage);
        intent.putExtra("OTA_UPLOAD_DIALOG_MSG", errorMessage);
        intent.putExtra("OTA_UPLOAD_RESULT_MSG", "upload_error");
        intent.setAction("jp.selvedex.mbg.avh.caravassist.ota.upload");
        sendBroadcast(intent);
        // If clients are still bound, Android delays onDestroy until they unbind; onDestroy then
        // resets the state set above to DEFAULT.
        stopSelf();
    }


    /**
     * Marks TRANSFER_COMPLETE and broadcasts upload_transfer_complete with only the short text;
     * the service is not stopped and errorMessage is not put in the intent.
     */
    private void sendTransferComplete(String shortMessage, String errorMessage) {
        uploadFirmwareState = UploadFirmwareState.UPLOAD_FIRMWARE_STATE_TRANSFER_COMPLETE;
        Intent intent = new Intent();
        intent.putExtra("OTA_UPLOAD_MSG", shortMessage);
        intent.putExtra("OTA_UPLOAD_RESULT_MSG", "upload_transfer_complete");
        intent.setAction("jp.selvedex.mbg.avh.caravassist.ota.upload");
        sendBroadcast(intent);
    }

    /**
     * Same broadcast shape as sendTransferComplete with result upload_transferring and the
     * TRANSFERRING state; errorMessage is not put in the intent.
     */
    private void sendTransferring(String shortMessage, String errorMessage) {
        uploadFirmwareState = UploadFirmwareState.UPLOAD_FIRMWARE_STATE_TRANSFERRING;
        Intent intent = new Intent();
        intent.putExtra("OTA_UPLOAD_MSG", shortMessage);
        intent.putExtra("OTA_UPLOAD_RESULT_MSG", "upload_transferring");
        intent.setAction("jp.selvedex.mbg.avh.caravassist.ota.upload");
        sendBroadcast(intent);
    }

    /**
     * Sends two broadcasts: the OTA result with the transferred version, then the version alone on
     * the separate upload action. The version is String.valueOf of a double, so 1.5 is sent as 1.5
     * and 2 as 2.0.
     */
    private void sendUpdateSuccess(String shortMessage, String errorMessage) {
        uploadFirmwareState = UploadFirmwareState.UPLOAD_FIRMWARE_STATE_SUCCESS;
        Intent intent = new Intent();
        intent.putExtra("OTA_UPLOAD_MSG", shortMessage);
        intent.putExtra("OTA_UPLOAD_RESULT_MSG", "update_success");
        intent.putExtra("OTA_UPLOAD_VERSION", String.valueOf(toTransferModel.getVersion()));
        intent.setAction("jp.selvedex.mbg.avh.caravassist.ota.upload");
        sendBroadcast(intent);
        intent = new Intent();
        intent.putExtra("jp.selvedex.mbg.avh.caravassist.upload.version", String.valueOf(toTransferModel.getVersion()));
        intent.setAction("jp.selvedex.mbg.avh.caravassist.upload");
        sendBroadcast(intent);
    }


    /**
     * Returns the address stored on message 104, or null before that message.
     */
    private String getDeviceIpAddress() {
        return IPAddress;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCancel() {

    }

    /**
     * Takes the version as everything after the first '=' in the body, so a body like ver=1.20
     * gives 1.20; with no '=', indexOf returns -1 and the whole body is used. resStatus 1 is the
     * only status treated as a reply; any other value reports no connection and stops the service.
     */
    @Override
    public void onResonseBody(int resStatus, String string) {
        LogUtil.DLog(TAG, "version_info onResonseBody resStatus + string: " + resStatus + "," + string);
        String huVersion = string.substring(string.indexOf("=") + 1);
        if (resStatus == 1) {
            LogUtil.DLog(TAG, "onResonseBody huVersion: " + huVersion);
            // 成功
            if (BaseApplication.ismIsInDebugMode()) {
                LogUtil.DLog(TAG, "onResonseBody debugModeFrModel: " + FirmwareDBHelper.debugModeFrModel.getVersion());
                if (FirmwareDBHelper.debugModeFrModel.getVersion() > Double.valueOf(huVersion)) {
                    createTimer();
                } else if (String.valueOf(FirmwareDBHelper.debugModeFrModel.getVersion()).equals(huVersion)) {
                    // Success in debug mode sets the state and stops the service without the OTA
                    // broadcasts.
                    uploadFirmwareState = UploadFirmwareState.UPLOAD_FIRMWARE_STATE_SUCCESS;
                    Intent intent = new Intent();
                    intent.putExtra("downloadProgressMsg", UploadFirmwareError.UPLOAD_FIRMWARE_SUCCESS.getError());
                    intent.setAction("jp.selvedex.mbg.avh.caravassist.download");
                    sendBroadcast(intent);
                    stopSelf();
                }
            } else {
                // This all-zero version is treated as a failed file check; the resource text
                // passed makes sendErrorMessage set FILE_ERROR.
                if (huVersion.equals("00.000000")) {
                    sendErrorMessage("Update failed", getString(R.string.ota_upload_hu_checkfile_error));
                    LogUtil.DLog(TAG, "Update fail:" + huVersion);
                    stopSelf();
                } else if (Double.compare(toTransferModel.getVersion(), Double.valueOf(huVersion)) == 0) {
                    sendUpdateSuccess("Transfer success", "Update success");
                    LogUtil.DLog(TAG, "Update success:" + huVersion);
                    stopSelf();
                } else if (Double.compare(toTransferModel.getVersion(), Double.valueOf(huVersion)) > 0) {
                    LogUtil.DLog(TAG, "updating..., HU version:" + huVersion);
                    createTimer();
                }
            }
        } else {
            // The not-connected text is not one the state checks match, so the state becomes
            // TRANSFER_FAILED.
            sendErrorMessage("Transfer failed", getString(R.string.ota_upload_not_connect));
            stopSelf();
        }
    }

    /**
     * エラー発生時にエラーのブロードキャストを送信する
     *
     * @param errorType エラータイプ
     */
    private void sendErrorBroadcast(int errorType) {
        // Maps a code to a debug broadcast or a user message, then stops the service for every
        // code, including codes with no case. 1, 2, 3 and 4 are the transfer constants; 100 to 107
        // arrive from the connector through the handler.
        switch (errorType) {
            case TRANSFER_STATUS_CANCEL:
                if (BaseApplication.ismIsInDebugMode()) {
                    Intent intent = new Intent();
                    intent.putExtra("downloadProgressMsg", UploadFirmwareError.UPLOAD_FIRMWARE_ERROR_UPGRADE.getError());
                    intent.setAction("jp.selvedex.mbg.avh.caravassist.download");
                    sendBroadcast(intent);
                } else {
                    sendErrorMessage("Transfer failed!!", "Transfer the firmware to the AV Receiver again.");
                }
                break;
            case TRANSFER_STATUS_COMPLETE:
                if (BaseApplication.ismIsInDebugMode()) {
                    Intent intent = new Intent();
                    intent.putExtra("downloadProgressMsg", UploadFirmwareError.UPLOAD_FIRMWARE_ERROR_BEFOREUPLOAD.getError());
                    intent.setAction("jp.selvedex.mbg.avh.caravassist.download");
                    sendBroadcast(intent);
                } else {
                    sendErrorMessage("Transfer failed", "data_version_info response error:99");
                }
                break;
            case TRANSFER_STATUS_ERROR:
                if (BaseApplication.ismIsInDebugMode()) {
                    Intent intent = new Intent();
                    intent.putExtra("downloadProgressMsg", UploadFirmwareError.UPLOAD_FIRMWARE_ERROR_DEBUGMODE_ERROR.getError());
                    intent.setAction("jp.selvedex.mbg.avh.caravassist.download");
                    sendBroadcast(intent);
                } else {
                    sendErrorMessage("Transfer failed", "data_version_info response error:99");
                }
                break;
            // This case has no debug branch, so it calls sendErrorMessage in debug mode as well.
            case TRANSFER_HU_CONNECT_CANCEL:
                sendErrorMessage("Transfer failed", "data_version_info response is " + 1000 + ".");
                break;
            // These four codes share the not-connected message; 102 below differs by passing the
            // no-device text, which sendErrorMessage maps to NO_DEVICE.
            case 100:
            case 101:
            case 105:
            case 106:
                LogUtil.DLog(TAG, "Get Hu IP error:105");
                if (BaseApplication.ismIsInDebugMode()) {
                    Intent intent = new Intent();
                    intent.putExtra("downloadProgressMsg", UploadFirmwareError.UPLOAD_FIRMWARE_ERROR_UNCONNECT.getError());
                    intent.setAction("jp.selvedex.mbg.avh.caravassist.download");
                    sendBroadcast(intent);
                } else {
                    sendErrorMessage("Transfer failed!!", getString(R.string.ota_upload_not_connect));
                }
                break;
            case 102:
                if (BaseApplication.ismIsInDebugMode()) {
                    Intent intent = new Intent();
                    intent.putExtra("downloadProgressMsg", UploadFirmwareError.UPLOAD_FIRMWARE_ERROR_UNCONNECT.getError());
                    intent.setAction("jp.selvedex.mbg.avh.caravassist.download");
                    sendBroadcast(intent);
                } else {
                    sendErrorMessage("Transfer failed!!", getString(R.string.ota_upload_no_device_connect));
                }
                break;
            case 107:
                if (BaseApplication.ismIsInDebugMode()) {
                    Intent intent = new Intent();
                    intent.putExtra("downloadProgressMsg", UploadFirmwareError.UPLOAD_FIRMWARE_ERROR_UNCONNECT.getError());
                    intent.setAction("jp.selvedex.mbg.avh.caravassist.download");
                    sendBroadcast(intent);
                } else {
                    sendErrorMessage("Transfer failed!!", getString(R.string.ota_upload_not_connect));
                }
                break;
            default:
                break;
        }
        // Runs after every case, so even the debug branches that only broadcast end the service.
        stopSelf();
    }

    /**
     * Counts down on a new thread, posting a message with what equal to i from totalTime to 0
     * after each one-second sleep; only 0 has a handler case. Each call starts an independent
     * countdown, and an interrupt during sleep lands in the catch and ends it before 0 is posted.
     */
    private void createTimer() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = totalTime; i >= 0; i--) {
                        Thread.sleep(1000);
                        Message msg = new Message();
                        // The countdown value is carried in what, so values 100 to 107 would
                        // collide with the connector codes; with totalTime at 20 the values stay
                        // between 0 and 20.
                        msg.what = i;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Cancels whatever task mTask holds, then resets the static state so a client bound later sees
     * DEFAULT instead of the last result.
     */
    @Override
    public void onDestroy() {
        LogUtil.DLog("HttpConnectorUnit", "set cancel true ");
        if (mTask != null) {
            mTask.cancel();
        }
        mTask = null;
        if (mThread != null) {
            mThread.interrupt();
        }
        mThread = null;

        uploadFirmwareState = UploadFirmwareState.UPLOAD_FIRMWARE_STATE_DEFAULT;
        super.onDestroy();
    }

    /**
     * On API 26 and above creates a high-importance channel named after the package and posts a
     * fixed success notification with id 1 that opens FirmwareActivity; below 26 it does nothing.
     */
    private void sendNofition() {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel(getPackageName(), getPackageName(), NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            Notification.Builder builder = new Notification.Builder(getApplicationContext());
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, FirmwareActivity.class), PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent).setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notice_icon))
                    .setContentTitle("Upload Firmware").setSmallIcon(R.drawable.small_icon)
                    .setContentText("Upload Firmware Success").setChannelId(getPackageName()).setPriority(Notification.PRIORITY_MAX).setWhen(System.currentTimeMillis());
            Notification notification = builder.build();
            notificationManager.notify(1, notification);
        }
    }

    /**
     * Builds but does not post a notification with the given text that opens FirmwareActivity; the
     * channel is created and set only on API 26 and above, where Android requires one.
     */
    private Notification makeUploadingNotify(String notifyMsg) {
        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, FirmwareActivity.class), PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent).setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notice_icon))
                .setContentTitle("Upload Firmware").setSmallIcon(R.drawable.small_icon)
                .setContentText(notifyMsg).setPriority(Notification.PRIORITY_MAX).setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel notificationChannel = new NotificationChannel(getPackageName(), getPackageName(), NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(getPackageName());
            return builder.build();
        }
        return builder.build();
    }

    /**
     * Numeric codes sent under downloadProgressMsg in debug-mode broadcasts; receivers get the
     * number from getError, not the constant name.
     */
    public enum UploadFirmwareError {
        UPLOAD_FIRMWARE_ERROR_UNCONNECT(0),
        UPLOAD_FIRMWARE_ERROR_BEFOREUPLOAD(1),
        UPLOAD_FIRMWARE_ERROR_UPLOADING(2),
        UPLOAD_FIRMWARE_ERROR_UPGRADE(3),
        UPLOAD_FIRMWARE_ERROR_UNDOWNCOMPLETE(4),
        UPLOAD_FIRMWARE_ERROR_DEBUGMODE_ERROR(5),
        UPLOAD_FIRMWARE_SUCCESS(6);

        private int error;

        UploadFirmwareError(int error) {
            this.error = error;
        }

        public int getError() {
            return error;
        }
    }

    /**
     * States exposed to bound clients through uploadBinder; each stored number, 0 to 8, matches
     * the constant's declaration order.
     */
    public enum UploadFirmwareState {
        UPLOAD_FIRMWARE_STATE_DEFAULT(0),
        UPLOAD_FIRMWARE_STATE_TRANSFERRING(1),
        UPLOAD_FIRMWARE_STATE_SUCCESS(2),
        UPLOAD_FIRMWARE_STATE_CONNECT_FAILED(3),
        UPLOAD_FIRMWARE_TRANSFER_FAILED(4),
        UPLOAD_FIRMWARE_STATE_FILE_ERROR(5),
        UPLOAD_FIRMWARE_STATE_UNNECESSARY(6),
        UPLOAD_FIRMWARE_STATE_NO_DEVICE(7),
        UPLOAD_FIRMWARE_STATE_TRANSFER_COMPLETE(8);

        private int state;

        UploadFirmwareState(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }

    @Override
    public void onError(int errorType, int errorNum) {
    }

    @Override
    public void onProgress(int percent) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onEnd() {
    }

    private void sendInternalErrorMessage(int errorType) {
    }

    /**
     * Bound clients poll the upload state through this; because the field is static, it returns
     * the latest value written by any thread.
     */
    public class uploadBinder extends Binder {
        public UploadFirmwareState getUploadState() {
            return uploadFirmwareState;
        }
    }

    /**
     * True only when the database records the current unit as tethering and DataPipe reports
     * status 1 or 2; the && short-circuits, so DataPipe is not read for the result when the unit
     * is not tethering. The two log lines query both sources once more on every call.
     */
    private boolean checkTetheringStatus() {
        LogUtil.DLog(TAG, "HuDBHelper.getInstance().isTetheringByHu(BaseApplication.getHu()) = " + HuDBHelper.getInstance().isTetheringByHu(BaseApplication.getHu()));
        LogUtil.DLog(TAG, "DataPipe.getInstance().getTetheringConnectStatus() = " + DataPipe.getInstance().getTetheringConnectStatus());
        return HuDBHelper.getInstance().isTetheringByHu(BaseApplication.getHu())
                && ((DataPipe.getInstance().getTetheringConnectStatus() == 1) || (DataPipe.getInstance().getTetheringConnectStatus() == 2));
    }
}
