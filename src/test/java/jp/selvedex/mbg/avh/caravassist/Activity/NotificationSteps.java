package jp.selvedex.mbg.avh.caravassist.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import jp.selvedex.mbg.avh.caravassist.AppSteps;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Service.CompNotificationListenService;
import standin.AppHost;

/** Steps that the notification tests share: the HU they log in with, notification access, the settings screen. */
public final class NotificationSteps {

    private NotificationSteps() {
    }

    /** Bluetooth on and allowed, the HU (KM836, UC, 1.50000) registered in Home's first slot. */
    public static void bluetoothWithRegisteredHu() {
        AppSteps.registeredHu("KM836", "UC", "1.50000");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppSteps.allowBluetooth();
    }

    /**
     * Row 2 of Home's list opens the notification screen. Each screen gets up to 5 s to come to
     * the top.
     */
    public static NotificationActivity openNotificationSettings(AppHost host) {
        AppSteps.tapRow(host, host.waitForTop(HomeActivity.class, 5000).findViewById(R.id.recycler_home), 2);
        return host.waitForTop(NotificationActivity.class, 5000);
    }

    /** In the system setting, the user gives the app's listener notification access. */
    public static void grantNotificationAccess() {
        // Android keeps granted listener access as flattened component names in this secure
        // setting. Writing only this one name replaces whatever list was stored before.
        ComponentName listener = new ComponentName(RuntimeEnvironment.getApplication(), CompNotificationListenService.class);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "enabled_notification_listeners", listener.flattenToString());
    }
}
