package jp.selvedex.mbg.avh.caravassist.Service;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

/**
 * The app's notification listener: the user grants it notification access for the OS notice setting
 * (NotificationActivity); NotificationCollectorMonitorService rebinds it when it has been killed.
 */
public class CompNotificationListenService extends NotificationListenerService {

    private static final String TAG = "CompNotificationListenService";

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        LogUtil.DLog(TAG, "onListenerConnected");
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // While the OS notice setting is off, posted notifications are dropped before anything is
        // logged.
        if (!BaseApplication.getOSNoticeStatus()) {
            return;
        }
        // Only the package name is logged, never the content of the notification.
        LogUtil.DLog(TAG, "onNotificationPosted: " + sbn.getPackageName());
    }
}
