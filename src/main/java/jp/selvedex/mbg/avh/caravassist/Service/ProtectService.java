/*
 * Keeps FirmwareCheckService running. On each start command, on memory trim and on destroy, it
 * checks whether a process named after the package plus ":firmware" is running. When none is
 * found, it starts FirmwareCheckService, as a foreground service from Android O on. Binding hands
 * out the StrongService object that does the starting and stopping.
 */
package jp.selvedex.mbg.avh.caravassist.Service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import jp.selvedex.mbg.avh.caravassist.CallbackListener.StrongService;
import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;
import jp.selvedex.mbg.avh.caravassist.Util.SystemInfoUtil;

public class ProtectService extends Service {
    private final static String TAG = "ProtectService";
    /**
     * Built once at class load from the application context, which must exist by then; package
     * "a.b" gives "a.b:firmware".
     */
    private final static String PROCESS_NAME = BaseApplication.getContext().getPackageName() + ":firmware";
    private StrongService strongService = new StrongService() {
        @Override
        public void startService() {
            Intent intent = new Intent(getBaseContext(), FirmwareCheckService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O this start is done as a foreground service, and the started
                // service must then call startForeground within the system's time limit.
                getBaseContext().startForegroundService(intent);
            } else {
                getBaseContext().startService(intent);
            }
        }

        @Override
        public void stopService() {
            Intent intent = new Intent(getBaseContext(), FirmwareCheckService.class);
            getBaseContext().stopService(intent);
            LogUtil.DLog(TAG, "stopService: ");
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        keepService();
        LogUtil.DLog(TAG, "onStartCommand pro: " + PROCESS_NAME);
        return super.onStartCommand(intent, START_FLAG_RETRY, startId);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        LogUtil.DLog(TAG, "onTrimMemory: ");
        keepService();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The StrongService instance is cast and handed to the binding client.
        return (IBinder) strongService;
    }

    @Override
    public void onDestroy() {
        LogUtil.DLog(TAG, "Service pro onDestroy: ");
        // The check also runs while this service is being destroyed, so firmware checking keeps
        // going after it.
        keepService();
        super.onDestroy();
    }

    private void keepService() {
        LogUtil.DLog(TAG, "keepService: ");
        // Starts FirmwareCheckService only when no process with that exact name is found, so
        // repeat calls do not restart a running one.
        if (!SystemInfoUtil.isProcessRunning(this, PROCESS_NAME)) {
            strongService.startService();
        }
    }
}
