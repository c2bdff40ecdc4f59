/*
 * Drives the notification settings screen, opened from Home, under Robolectric. The tests check
 * that the phone, sports and beep switches are stored through SettingDBHelper as a boolean array
 * in that order. They also check that the phone switch stays on only while the app's listener has
 * notification access, and that KB045 has no sports row. The last test checks that a logged-in
 * head unit receives the stored switches. Access is given by writing the enabled-listeners secure
 * setting, and the return from the system setting is played back with host.answer.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import static jp.selvedex.mbg.avh.caravassist.Activity.NotificationSteps.bluetoothWithRegisteredHu;
import static jp.selvedex.mbg.avh.caravassist.Activity.NotificationSteps.grantNotificationAccess;
import static jp.selvedex.mbg.avh.caravassist.Activity.NotificationSteps.openNotificationSettings;
import static jp.selvedex.mbg.avh.caravassist.AppSteps.loggedInHu;
import static jp.selvedex.mbg.avh.caravassist.AppSteps.registeredHu;
import static jp.selvedex.mbg.avh.caravassist.AppSteps.startAtHome;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.selvedex.mbg.avh.caravassist.AppSteps;
import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.DB.SPHelper;
import jp.selvedex.mbg.avh.caravassist.DB.SettingDBHelper;
import jp.selvedex.mbg.avh.caravassist.R;
import standin.AppHost;
import standin.HeadUnit;

/** The notification settings, from Home's notification row: the switches, notification access and the app list. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    private HeadUnit hu;

    @After
    public void tearDown() {
        // endLink is called after every test, with hu still null unless the test logged a head
        // unit in.
        AppSteps.endLink(null, hu);
    }

    /** The user turns the phone switch on: the app asks for notification access; OK opens the system setting. */
    private static Intent askForAccess(AppHost host, NotificationActivity screen, boolean ok) {
        screen.findViewById(R.id.switch_os).performClick();
        // Clicking the switch only opens this dialog; the switch's final state depends on what
        // follows.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.allow_ontification_access),
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(ok ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        host.pump(100);
        // Gives the last external intent the host launched, or null only while none has been
        // launched on this host.
        return host.externalIntents().isEmpty() ? null : host.externalIntents().get(host.externalIntents().size() - 1);
    }

    @Test
    public void switchesAreStoredAndThePhoneSwitchWaitsForNotificationAccess() {
        registeredHu("KM836", "UC", "1.50000");
        AppHost host = startAtHome();
        // the firmware was checked on this run: coming back from the system setting starts no firmware check
        // that would share the database with this test's reads
        SPHelper.getInstance().setFirmwareCheckDate();
        NotificationActivity screen = openNotificationSettings(host);
        Switch os = screen.findViewById(R.id.switch_os);
        Switch sports = screen.findViewById(R.id.switch_sports);
        Switch beep = screen.findViewById(R.id.switch_beep);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_sports).getVisibility());
        assertFalse(os.isChecked() || sports.isChecked());
        assertTrue(beep.isChecked());
        sports.performClick();
        beep.performClick();
        // The array is indexed phone, sports, beep: from off, off, on, clicking sports and beep
        // gives off, on, off.
        assertArrayEquals(new boolean[] {false, true, false}, SettingDBHelper.getInstance().getNotifySetting());

        // the user opens the system setting but comes back without allowing access: the switch goes back off
        Intent setting = askForAccess(host, screen, true);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, setting.getAction());
        // Both returns use RESULT_CANCELED, so whether the switch stays on depends only on whether
        // access was granted before the return.
        host.answer(setting, Activity.RESULT_CANCELED, null);
        assertFalse(os.isChecked());
        assertFalse(SettingDBHelper.getInstance().getNotifySetting()[0]);

        // the next time the user allows it there: the switch stays on
        setting = askForAccess(host, screen, true);
        grantNotificationAccess();
        host.answer(setting, Activity.RESULT_CANCELED, null);
        assertTrue(os.isChecked());
        assertArrayEquals(new boolean[] {true, true, false}, SettingDBHelper.getInstance().getNotifySetting());
        // The application-wide status follows the phone switch once access is given.
        assertTrue(BaseApplication.getOSNoticeStatus());

        screen.findViewById(R.id.whitelist_link).performClick();
        OSNoticeWhiteListActivity apps = host.waitForTop(OSNoticeWhiteListActivity.class, 5000);
        assertEquals(apps.getString(R.string.notice_whitelist_text),
                ((TextView) apps.findViewById(R.id.tv_text)).getText().toString());
    }

    @Test
    public void withoutAccessThePhoneSwitchDoesNotStayOn() {
        registeredHu("KM836", "UC", "1.50000");
        // stored on while access was given, then withdrawn in the system setting
        SettingDBHelper.getInstance().getNotifySetting();
        // The phone switch is stored as on before Home starts, while the listener has no access.
        SettingDBHelper.getInstance().updateSettings(new boolean[] {true, false, true});
        AppHost host = startAtHome();
        NotificationActivity screen = openNotificationSettings(host);
        assertFalse(((Switch) screen.findViewById(R.id.switch_os)).isChecked());
        // Opening the screen without access turns the stored phone setting off as well as the
        // switch.
        assertFalse(SettingDBHelper.getInstance().getNotifySetting()[0]);

        // Cancel in the access dialog: no system setting, the switch off
        assertEquals(null, askForAccess(host, screen, false));
        assertFalse(((Switch) screen.findViewById(R.id.switch_os)).isChecked());
        assertFalse(SettingDBHelper.getInstance().getNotifySetting()[0]);
        assertFalse(BaseApplication.getOSNoticeStatus());
    }

    @Test
    public void kb045HasNoSportsSwitch() {
        registeredHu("KB045", "UC", "1.00000");
        AppHost host = startAtHome();
        assertEquals(View.GONE, openNotificationSettings(host).findViewById(R.id.layout_sports).getVisibility());
    }

    @Test
    public void huGetsTheStoredSwitchesInSequenceTwo() {
        bluetoothWithRegisteredHu();
        grantNotificationAccess();
        AppHost host = startAtHome();
        hu = loggedInHu(host, "KM836", "UC", "1.50000");
        NotificationActivity screen = openNotificationSettings(host);
        // Access was granted beforehand, so each click toggles a switch from off, off, on to on,
        // on, off.
        screen.findViewById(R.id.switch_os).performClick();
        screen.findViewById(R.id.switch_sports).performClick();
        screen.findViewById(R.id.switch_beep).performClick();

        // The head unit reads the switches from the data_notification_setting_reply entry of what
        // it pulls.
        JSONObject sent = hu.pullSettings().get("data_notification_setting_reply");
        assertEquals(Boolean.TRUE, sent.getBoolean("notification_smartphone"));
        assertEquals(Boolean.TRUE, sent.getBoolean("notification_sports"));
        assertEquals(Boolean.FALSE, sent.getBoolean("beep"));
    }
}
