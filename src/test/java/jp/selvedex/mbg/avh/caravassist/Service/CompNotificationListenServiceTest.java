/*
 * Checks how the system finds the app's notification listener, and that a posted notification
 * reaches no HU. The first test resolves the listener intent within the app's package and inspects
 * the one service found: its class, bind permission and export flag. The second registers and logs
 * in an HU and turns the OS notification switch on. It then builds the listener with Robolectric,
 * connects it, posts another app's notification and expects no HU message within one second.
 */
package jp.selvedex.mbg.avh.caravassist.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Activity.NotificationActivity;
import jp.selvedex.mbg.avh.caravassist.Activity.NotificationSteps;
import jp.selvedex.mbg.avh.caravassist.AppSteps;
import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.R;
import standin.AppHost;
import standin.HeadUnit;

/**
 * The app's notification listener, as the system finds it (the listener intent, guarded by the bind permission), and
 * what it does with a posted notification: the code names no HU command for it, so it sends the HU nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class CompNotificationListenServiceTest {

    /**
     * Only the second test sets it; after the first test tearDown passes null for both the host
     * and the HU.
     */
    private HeadUnit hu;

    @After
    public void tearDown() {
        AppSteps.endLink(null, hu);
    }

    @Test
    public void isTheAppsNotificationListenerForTheSystemOnly() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentServices(new Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(pkg), 0);
        assertEquals(1, found.size());
        assertEquals(CompNotificationListenService.class.getName(), found.get(0).serviceInfo.name);
        // The service is exported, but binding needs the system's notification-listener bind
        // permission.
        assertEquals(Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE, found.get(0).serviceInfo.permission);
        assertTrue(found.get(0).serviceInfo.exported);
    }

    @Test
    public void postedNotificationSendsTheHuNothing() {
        NotificationSteps.bluetoothWithRegisteredHu();
        NotificationSteps.grantNotificationAccess();
        AppHost host = AppSteps.startAtHome();
        hu = AppSteps.loggedInHu(host, "KM836", "UC", "1.50000");
        NotificationActivity screen = NotificationSteps.openNotificationSettings(host);
        // The switch is clicked rather than set, so the screen's own handler turns the OS notice
        // status on, which the next line checks.
        screen.findViewById(R.id.switch_os).performClick();
        assertTrue(BaseApplication.getOSNoticeStatus());

        // the system binds the listener (access is granted) and posts a notification of another app
        CompNotificationListenService listener = Robolectric.buildService(CompNotificationListenService.class).create().get();
        listener.onListenerConnected();
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "chat")
                .setContentTitle("New message").build();
        // Another app's package and op package, with this process's uid, pid and user, id 1, no
        // tag and no override group key, posted now.
        listener.onNotificationPosted(new StatusBarNotification("com.example.chat", "com.example.chat", 1, null,
                Process.myUid(), Process.myPid(), notification, Process.myUserHandle(), null, System.currentTimeMillis()));
        // Null after one second: the HU received nothing.
        assertNull(hu.poll(1000));
    }
}
