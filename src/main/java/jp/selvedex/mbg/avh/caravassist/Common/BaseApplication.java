/*
 * Runs once per process as the Application object, and also serves as a static store of session
 * state that the rest of the app reads and writes. onCreate saves the application context, sets
 * the log level and registers the activity lifecycle callbacks that isInBackground later queries.
 * It then installs the crash handler and starts a thread that waits for the foreground before
 * launching three services. After that it picks a default font by country, loads the OS
 * notification flag from the settings database and starts logcat capture, which onTerminate stops.
 * The other static fields are plain values behind setters and getters, some also public, with no
 * checks.
 */
package jp.selvedex.mbg.avh.caravassist.Common;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

import jp.selvedex.mbg.avh.caravassist.CallbackListener.ComActivityLifecycleCallbacks;
import jp.selvedex.mbg.avh.caravassist.DB.SettingDBHelper;
import jp.selvedex.mbg.avh.caravassist.Manager.NetworkStateManager;
import jp.selvedex.mbg.avh.caravassist.Model.FirmwareModel;
import jp.selvedex.mbg.avh.caravassist.Model.HuInfoModel;
import jp.selvedex.mbg.avh.caravassist.Service.NotificationCollectorMonitorService;
import jp.selvedex.mbg.avh.caravassist.Service.SportsDataReceiveService;
import jp.selvedex.mbg.avh.caravassist.Service.SppJsonMsgManagerService;
import jp.selvedex.mbg.avh.caravassist.Util.CrashHandlerUtil;
import jp.selvedex.mbg.avh.caravassist.Util.FontsUtils;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;
import jp.selvedex.mbg.avh.caravassist.Util.LogcatFileManager;
import jp.selvedex.mbg.avh.caravassist.Util.StorageUtil;

public class BaseApplication extends Application {

    private static final String TAG = "BaseApplication";

    /**
     * Set in onCreate and returned by getContext, so it is null until onCreate runs. Static
     * helpers such as getVersionName therefore need the Application to have been created first.
     */
    private static Context sContext;
    /**
     * Starts empty, so getCurrentLoginVersion returns an empty string until setCurrentLoginVersion
     * is called.
     */
    private static String currentLoginVersion = "";

    private static SequenceStatus sequenceStatus;
    // 接続装置のモデル（1:WVGA 2:HD）
    public static final int DISPLAY_MODEL_WVGA = 1;
    public static final int DISPLAY_MODEL_LARGE = 2;

    public static int mIsHuConnectedItem;

    private static boolean mIsInDebugMode;

    public static boolean ismIsInDebugMode() {
        return mIsInDebugMode;
    }

    public static void setmIsInDebugMode(boolean mIsInDebugMode) {
        BaseApplication.mIsInDebugMode = mIsInDebugMode;
    }

    private static boolean isSportsTeamDownComplete;

    public static boolean isIsSportsTeamDownComplete() {
        return isSportsTeamDownComplete;
    }

    public static void setIsSportsTeamDownComplete(boolean isSportsTeamDownComplete) {
        BaseApplication.isSportsTeamDownComplete = isSportsTeamDownComplete;
    }

    private static HuInfoModel hu;

    public static HuInfoModel getHu() {
        return hu;
    }

    public static void setHu(HuInfoModel hu) {
        BaseApplication.hu = hu;
    }

    private static String huId;

    public static String getHuId() {
        return huId;
    }

    public static void setHuId(String huId) {
        BaseApplication.huId = huId;
    }

    public static SequenceStatus getSequenceStatus() {
        return sequenceStatus;
    }

    public static void setSequenceStatus(SequenceStatus status) {
        sequenceStatus = status;
    }

    public static int dataTransferMethod;

    public static int getDataTransferMethod() {
        return dataTransferMethod;
    }

    public static void setDataTransferMethod(int method) {
        dataTransferMethod = method;
    }

    /**
     * Each constant carries an int code from its constructor, which getErrorType reads back. The
     * codes run 0 to 8 and then 99, and only 2, 6, 7, 8 and 99 are not marked deprecated.
     */
    public enum SequenceStatus {
        @Deprecated
        SEQUENCE_STATUS_PRELOGINE_SUCCESS(0),
        @Deprecated
        SEQUENCE_STATUS_PRELOGINE_OTHER_SUCCESS(1),
        SEQUENCE_STATUS_LOGIN_SUCCESS(2),
        @Deprecated
        SEQUENCE_STATUS_LOGIN_OTHER_SUCCESS(3),
        @Deprecated
        SEQUENCE_STATUS_ERROT(4),
        @Deprecated
        SEQUENCE_STATUS_ERROR_MORETHAN_LARGEST(5),
        SEQUENCE_STATUS_ERROR_REGISTERED_ALREADY(6),
        SEQUENCE_STATUS_ERROR_CONNECT_ANOTHER_HU(7),
        SEQUENCE_STATUS_ERROR_SWITCH_ANOTHER_HU(8),
        SEQUENCE_STATUS_ERROR_CONNECT_OTHERERROR(99);

        private int errorType;

        SequenceStatus(int errorType) {
            this.errorType = errorType;
        }

        public int getErrorType() {
            return errorType;
        }
    }

    // 公式URL
    public static final String EULA_PP_VERSION = "https://eula.example/app/prd/versions.json";
    // テストURL
    public static final String EULA_PP_VERSION_TEST = "https://eula.example/app/test/versions.json";

    public static final int NOTICE_ID_NEW_FIREWARE = 6;
    public static final String TEST_FIRMWARE_VERSION = "1.00000";

    public static final int SERVICE_ID_FIRMWARE_CHECK = 1;
    public static final int SERVICE_ID_OS_NOTIFICATION = 2;
    public static final int SERVICE_ID_BT_SERVICE = 3;



    private static boolean osNoticeStatus;
    private static FirmwareModel currentToUpdateFirmware;

    public static void setCurrentToUpdateFirmware(FirmwareModel info) {
        currentToUpdateFirmware = info;
    }

    public static void setOSNoticeStatus(boolean status) {
        osNoticeStatus = status;
    }

    public static boolean getOSNoticeStatus() {
        return osNoticeStatus;
    }

    public static FirmwareModel getCurrentToUpdateFirmware() {
        return currentToUpdateFirmware;
    }

    // バージョン番号
    public static final String SVN_VERSION = "$Revision: 42000 $";

    // リリースする時に、「false」に変更すること！！！
    public static boolean OTA_TEST;
    private static LogUtil.LogLevel logLevel;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before any other step so that getContext returns a value to static code run
        // later.
        sContext = getApplicationContext();
        setLogLevel(LogUtil.LogLevel.LOG_INFO);
        LogUtil.LogFile = false;
        // Writes one line at each level, just after the level is set to INFO and file output is
        // turned off.
        LogUtil.DLog(TAG, "debug");
        LogUtil.VLog(TAG, "verbose");
        LogUtil.ELog(TAG, "error");
        LogUtil.ILog(TAG, "info");
        LogUtil.WLog(TAG, "warning");

        // Registered before the service thread starts, because isInBackground reads foreground
        // state from these callbacks and the polling loop depends on it.
        registerActivityLifecycleCallbacks(new ComActivityLifecycleCallbacks());

        CrashHandlerUtil crashHandlerUtil = CrashHandlerUtil.getInstance();
        crashHandlerUtil.init(this);

        startGetSportsDataService();

        // Fonts for each locale
        Locale locale = Locale.getDefault();
        String strLocale = locale.getCountry();
        // Compares only the country code. A locale whose country is JP gets the Noto Sans file,
        // and any other country, e.g. US, gets Roboto; either way the file replaces the SERIF
        // typeface.
        if (strLocale.equals("JP")) {
            FontsUtils.setDefaultFont(this, "SERIF", "fonts/notosans_regular.ttf");
        } else {
            FontsUtils.setDefaultFont(this, "SERIF", "fonts/roboto_regular.ttf");
        }


        // Takes the first entry of the stored notification settings as the OS notice flag, so
        // getOSNoticeStatus reflects the saved value from startup onward.
        setOSNoticeStatus(SettingDBHelper.getInstance().getNotifySetting()[0]);

        startLogcatManager();
    }

    /**
     * Logcat files go to the log-file directory resolved by StorageUtil; stopLogcatManager, called
     * from onTerminate, ends the capture.
     */
    private void startLogcatManager(){
        String dirPath = StorageUtil.getExternalStoragePath(StorageUtil.Directory.LOG_FILE);
        LogcatFileManager.getInstance().start(dirPath);
    }

    private void stopLogcatManager(){
        LogcatFileManager.getInstance().stop();
    }

    /**
     * Starts the three services on a worker thread once the app is in the foreground, checking
     * once a second. The loop has no time limit, so the thread lives until the foreground is
     * reached.
     */
    private void startGetSportsDataService() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent sportsIntent = new Intent(BaseApplication.this, SportsDataReceiveService.class);
                Intent jsonMsgIntent = new Intent(BaseApplication.this, SppJsonMsgManagerService.class);
                Intent notificationIntent = new Intent(BaseApplication.this, NotificationCollectorMonitorService.class);

                // Poll every second until the app is in the foreground, then start the services once
                for (boolean isServiceNotStarted = true; isServiceNotStarted; ) {
                    if (!BaseApplication.isInBackground()) {
                        LogUtil.DLog(TAG, "startService SportsDataReceiveService");
                        startService(sportsIntent);
                        startService(jsonMsgIntent);
                        startService(notificationIntent);
                        isServiceNotStarted = false;
                    }

                    // An interrupt is only printed and the loop keeps polling, so interrupting
                    // this thread does not end it.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public static LogUtil.LogLevel getLogLevel() {
        return logLevel;
    }

    public static void setLogLevel(LogUtil.LogLevel mLogLevel) {
        logLevel = mLogLevel;
    }

    public static Context getContext() {

        return sContext;
    }

    private static boolean inBackground;

    /**
     * Recomputes the value from the lifecycle callbacks on every call and keeps the latest result
     * in inBackground.
     */
    public static boolean isInBackground() {
        inBackground = !ComActivityLifecycleCallbacks.isApplicationInForeground();

        return inBackground;
    }

    /**
     * Looks up this package's versionName through the PackageManager. If the lookup throws, the
     * stack trace is printed and the initial empty string is returned.
     */
    public static String getVersionName() {
        PackageManager packageManager = getContext().getPackageManager();
        PackageInfo packInfo = null;
        String version = "";
        try {
            packInfo = packageManager.getPackageInfo(getContext().getPackageName(),0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LogUtil.DLog(TAG, "getVersionName : " + version);
        return version;
    }

    /**
     * This setter and the getter below both log the value each time they are used.
     */
    public static void setCurrentLoginVersion(String strOTA) {
        LogUtil.DLog(TAG, "23MID-DA対応 setCurrentLoginVersion strOTA = " + strOTA);

        currentLoginVersion = strOTA;
    }

    public static String getCurrentLoginVersion() {

        LogUtil.DLog(TAG, "23MID-DA対応 getCurrentLoginVersion strOTA = " + currentLoginVersion);

        return currentLoginVersion;
    }

    public static boolean isNetworkUsable(Context context) {
        // Any network status other than UNCONNECTED counts as usable.
        return NetworkStateManager.getCurrentNetworkStatus(context) != NetworkStateManager.NetworkStatus.UNCONNECTED;
    }

    /**
     * Stops the logcat capture begun in onCreate.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        stopLogcatManager();
    }
}
