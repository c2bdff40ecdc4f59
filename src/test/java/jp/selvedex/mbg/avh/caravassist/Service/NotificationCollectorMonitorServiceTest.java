/*
 * Checks what the monitor service does to the notification listener's component once the app has
 * started it. listenerStateAfterStart starts the app, waits up to 5 s for the monitor service to
 * exist and returns the listener's enabled setting. With no running services reported, the setting
 * ends as ENABLED, the last step of the off-and-on toggle. When the listener is reported running
 * in the test's own process, the setting stays at DEFAULT because it was never touched.
 */
package jp.selvedex.mbg.avh.caravassist.Service;

import static jp.selvedex.mbg.avh.caravassist.AppSteps.startAtHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import standin.AppHost;

/**
 * Started by the app once it is in front, the monitor makes the system rebind the notification listener when that is
 * not running in the app's process: it turns the listener's component off and on again.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationCollectorMonitorServiceTest {

    /**
     * The listener's component, whose enabled setting both tests read.
     */
    private final ComponentName listener = new ComponentName(RuntimeEnvironment.getApplication(), CompNotificationListenService.class);

    private int listenerStateAfterStart() {
        AppHost host = startAtHome();
        // The monitor does its work once started, so the setting is read only after the service
        // exists.
        assertTrue(host.waitFor(() -> host.service(NotificationCollectorMonitorService.class) != null, 5000));
        return RuntimeEnvironment.getApplication().getPackageManager().getComponentEnabledSetting(listener);
    }

    @Test
    public void listenerNotRunningIsToggledForTheSystemToRebindIt() {
        // An explicit ENABLED rather than DEFAULT shows the component was switched, ending in the
        // on state.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, listenerStateAfterStart());
    }

    @Test
    public void listenerRunningInTheAppsProcessIsLeftAlone() {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = listener;
        // myPid makes the listener appear to run in the app's own process.
        running.pid = Process.myPid();
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow makes ActivityManager report this single running service to the app.
        shadowOf(am).setServices(Collections.singletonList(running));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, listenerStateAfterStart());
    }
}
