/*
 * Restarts CompNotificationListenService when it is not alive in this process. On creation the
 * service looks for that component among the running services with this process's pid. If it finds
 * none, it disables the component and then enables it again. START_STICKY lets the system recreate
 * this service, and the check runs again in onCreate; binding is refused.
 */
package jp.selvedex.mbg.avh.caravassist.Service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import java.util.List;

/**
 * 用于激活NotificationListenerService的监测服务
 */

public class NotificationCollectorMonitorService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        ensureCollectorRunning();
    }

    private void ensureCollectorRunning() {
        ComponentName collectorComponent = new ComponentName(this, CompNotificationListenService.class);
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        boolean collectorRunning = false;
        // Integer.MAX_VALUE asks for every entry the system is willing to return.
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = manager.getRunningServices(Integer.MAX_VALUE);
        // A null list returns without toggling.
        if (runningServiceInfos == null) {
            return;
        }
        for (ActivityManager.RunningServiceInfo service : runningServiceInfos) {
            if (service.service.equals(collectorComponent)) {
                // A match counts only when it runs in this process; the same component under
                // another pid does not.
                if (service.pid == android.os.Process.myPid()) {
                    collectorRunning = true;
                }
            }
        }
        if (collectorRunning) {
            return;
        }
        toggleNotificationListenerService();
    }

    /**
     * 将NotificationLintenService的enable设置成false，再设置成true
     * 就可以激活被kill的NotificationLintenService
     */
    private void toggleNotificationListenerService() {
        ComponentName thisComponent = new ComponentName(this, CompNotificationListenService.class);
        PackageManager pm = getPackageManager();
        // DONT_KILL_APP keeps this process alive through both state changes, and the disable must
        // come first for the enable to be a real change.
        pm.setComponentEnabledSetting(thisComponent,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(thisComponent,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A killed instance is recreated, which repeats the check in onCreate.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind.
        return null;
    }
}
