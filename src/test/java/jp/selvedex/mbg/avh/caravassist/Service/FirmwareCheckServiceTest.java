/*
 * Checks the background firmware check against a FirmwareServer that holds 1.9 for the registered
 * KM836/UC HU, which is at 1.50000. One test brings Home back from the background and waits for a
 * count of 1 on its firmware row, with no notification posted. The other keeps the app in the
 * background and starts ProtectService as the system would, then waits for notification 6. It
 * checks that notification's title, text and tap intent carrying the HU, and follows the intent to
 * FirmwareActivity showing 1.90. badge reads the count from Home's list.
 */
package jp.selvedex.mbg.avh.caravassist.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.selvedex.mbg.avh.caravassist.Activity.FirmwareActivity;
import jp.selvedex.mbg.avh.caravassist.Activity.FirmwareSteps;
import jp.selvedex.mbg.avh.caravassist.Activity.HomeActivity;
import jp.selvedex.mbg.avh.caravassist.AppSteps;
import jp.selvedex.mbg.avh.caravassist.Model.HuInfoModel;
import jp.selvedex.mbg.avh.caravassist.R;
import standin.AppHost;
import standin.FirmwareServer;

/** The background firmware check for the registered HUs, with the firmware server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareCheckServiceTest {

    /**
     * The Robolectric application, used to start services, read strings and look up the
     * notification manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationManager notifications;

    @Before
    public void setUp() {
        FirmwareSteps.registerHu("KM836", "UC", "1.50000");
        // 1.9 supports 1.0 to 1.899999, a range that holds the registered 1.50000, so each check
        // finds one update.
        new FirmwareServer().publish("KM836", "UC", 1.9, FirmwareSteps.splits()).supports(1.0, 1.899999);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void homeBackFromTheBackgroundShowsTheUpdateCountOnItsFirmwareItem() {
        AppHost host = AppSteps.startAtHome();
        host.toBackground();
        host.toForeground();

        HomeActivity home = host.waitForTop(HomeActivity.class, 5000);
        RecyclerView menu = home.findViewById(R.id.recycler_home);
        // waitFor gives up after 20 seconds without failing; the assert then fails with the value
        // it saw.
        host.waitFor(() -> "1".equals(badge(menu)), 20000);
        assertEquals("1", badge(menu));
        // the app is in front: no notification
        assertNull(shadowOf(notifications).getNotification(6));
    }

    @Test
    public void aCheckWhileTheAppIsInTheBackgroundNotifiesAndTheNotificationOpensTheFirmwareScreen() {
        AppHost host = AppSteps.startAtHome();
        host.toBackground();
        // Android restarts the sticky ProtectService; it keeps FirmwareCheckService running, which checks at once
        app.startService(new Intent(app, ProtectService.class));
        // Waits up to 20 seconds for notification id 6; both services must still be running after
        // that.
        host.waitFor(() -> shadowOf(notifications).getNotification(6) != null, 20000);
        assertNotNull(host.service(ProtectService.class));
        assertNotNull(host.service(FirmwareCheckService.class));

        Notification notification = shadowOf(notifications).getNotification(6);
        // Asserted again with a message, since waitFor does not fail when it times out.
        assertNotNull("new firmware notification", notification);
        assertEquals(app.getString(R.string.pioneer_in_dash_receiver_firmware_update),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.new_firmware_for_was_found),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent's saved Intent carries the HU to update in the serializable extra
        // toUpdateHu.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppSteps.BD, ((HuInfoModel) tap.getSerializableExtra("toUpdateHu")).getHu_id());

        // Starting the saved intent does what tapping the notification would.
        host.start(tap);
        FirmwareActivity screen = host.waitForTop(FirmwareActivity.class, 5000);
        // The screen shows the server's 1.9 as 1.90 once it has loaded.
        host.waitFor(() -> "1.90".equals(FirmwareSteps.text(screen, R.id.tv_firmware_version)), 10000);
        assertEquals("1.90", FirmwareSteps.text(screen, R.id.tv_firmware_version));
        assertEquals(screen.getString(R.string.new_firmware_for_hu), FirmwareSteps.text(screen, R.id.tv_firmware_title));
    }

    /** The number on Home's firmware item, or null when none is shown. */
    private static String badge(RecyclerView menu) {
        // Adapter position 3 is Home's firmware item; a row not yet laid out has no holder and
        // counts as no badge.
        RecyclerView.ViewHolder row = menu.findViewHolderForAdapterPosition(3);
        TextView number = row == null ? null : row.itemView.findViewById(R.id.tv_home_firmware_number);
        // A missing or hidden number view also gives null, so a badge that is not shown never
        // reads as a count.
        return number == null || number.getVisibility() != View.VISIBLE ? null : number.getText().toString();
    }
}
