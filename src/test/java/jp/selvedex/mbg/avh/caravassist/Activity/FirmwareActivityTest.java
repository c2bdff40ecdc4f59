/*
 * Checks the firmware screen for the head unit in Home's slot. setUp registers model KM836,
 * destination UC, firmware 1.50000 through FirmwareSteps.registerHu. Each check then publishes
 * firmware on a FirmwareServer before opening the screen from Home's firmware item. The screen's
 * result comes asynchronously, so each check first waits up to 10 s for the expected label or
 * button. The first check reopens the screen three times with a new publication each time. The
 * second downloads, reopens to see the stored firmware and deletes it.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.selvedex.mbg.avh.caravassist.AppSteps;
import jp.selvedex.mbg.avh.caravassist.DB.FirmwareDBHelper;
import jp.selvedex.mbg.avh.caravassist.R;
import standin.AppHost;
import standin.FirmwareServer;

/** The firmware screen of the HU in Home's slot, with the firmware server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareActivityTest {

    @Before
    public void setUp() {
        FirmwareSteps.registerHu("KM836", "UC", "1.50000");
    }

    @Test
    public void showsLatestServiceEndedOrTheNewFirmware() {
        // Published 1.5 equals the registered 1.50000, so the screen reports latest, shows "1.50"
        // with two decimals, and offers no download.
        new FirmwareServer().publish("KM836", "UC", 1.5, FirmwareSteps.splits()).supports(1.0, 1.49);
        AppHost host = AppSteps.startAtHome();
        FirmwareActivity screen = FirmwareSteps.openFirmwareScreen(host);
        String latest = screen.getString(R.string.firmware_is_latest);
        host.waitFor(() -> latest.equals(FirmwareSteps.text(screen, R.id.tv_firmware_label)), 10000);
        assertEquals(latest, FirmwareSteps.text(screen, R.id.tv_firmware_label));
        assertEquals("1.50", FirmwareSteps.text(screen, R.id.tv_firmware_version));
        assertEquals(View.GONE, screen.findViewById(R.id.download_btn_layout).getVisibility());

        screen.findViewById(R.id.back).performClick();
        // 1.9 with a supported range that includes 1.5 would be offered, but with this service
        // status the screen shows the update-ended label and still no download.
        new FirmwareServer().publish("KM836", "UC", 1.9, FirmwareSteps.splits()).supports(1.0, 1.899999).serviceStatus("F13");
        FirmwareActivity ended = FirmwareSteps.openFirmwareScreen(host);
        String endedText = ended.getString(R.string.firmware_update_ended);
        host.waitFor(() -> endedText.equals(FirmwareSteps.text(ended, R.id.tv_firmware_label)), 10000);
        assertEquals(endedText, FirmwareSteps.text(ended, R.id.tv_firmware_label));
        assertEquals(View.GONE, ended.findViewById(R.id.download_btn_layout).getVisibility());

        ended.findViewById(R.id.back).performClick();
        // The same publication without a service status leads to the offer.
        FirmwareServer.Firmware firmware = new FirmwareServer()
                .publish("KM836", "UC", 1.9, FirmwareSteps.splits()).supports(1.0, 1.899999);
        FirmwareActivity offer = FirmwareSteps.openFirmwareScreen(host);
        FirmwareSteps.waitShown(host, offer, R.id.download_btn_layout, 10000);
        assertEquals(offer.getString(R.string.new_firmware_for_hu), FirmwareSteps.text(offer, R.id.tv_firmware_title));
        assertEquals("1.90", FirmwareSteps.text(offer, R.id.tv_firmware_version));
        // Two 30 000-byte splits make 60 000 bytes, shown as 0.06 MB.
        assertEquals("0.06 MB", FirmwareSteps.text(offer, R.id.tv_firmware_size));
        assertEquals(firmware.noticeUrl(), shadowOf((WebView) offer.findViewById(R.id.tv_firmware_notice)).getLastLoadedUrl());
        assertTrue(offer.findViewById(R.id.download_btn_layout).isEnabled());
    }

    @Test
    public void deletingTheDownloadedFirmwareByHandRemovesItsRowsAndFiles() {
        new FirmwareServer().publish("KM836", "UC", 1.9, FirmwareSteps.splits()).supports(1.0, 1.899999);
        AppHost host = AppSteps.startAtHome();
        FirmwareActivity screen = FirmwareSteps.openFirmwareScreen(host);
        FirmwareSteps.waitShown(host, screen, R.id.download_btn_layout, 10000);
        FirmwareSteps.download(host, screen);
        // The download writes one file for each of the two splits.
        assertEquals(2, FirmwareSteps.downloadedFiles().length);

        // the screen again: the downloaded firmware, from the phone's database
        screen.findViewById(R.id.back).performClick();
        FirmwareActivity again = FirmwareSteps.openFirmwareScreen(host);
        // The stored firmware offers delete and transfer instead of download.
        FirmwareSteps.waitShown(host, again, R.id.delete_btn_layout, 10000);
        assertEquals(again.getString(R.string.new_firmware_for_hu_2), FirmwareSteps.text(again, R.id.tv_firmware_title));
        assertEquals(View.VISIBLE, again.findViewById(R.id.transfer_btn_layout).getVisibility());

        again.findViewById(R.id.delete_btn_layout).performClick();
        assertEquals(again.getString(R.string.msg_del_firmware), FirmwareSteps.dialogMessage());
        // Confirming the deletion removes both files and the database row for UC, KM836, "1.9".
        // The screen then hides transfer and offers download again.
        FirmwareSteps.clickDialog(DialogInterface.BUTTON_POSITIVE);
        host.pump(100);
        assertEquals(0, FirmwareSteps.downloadedFiles().length);
        assertFalse(FirmwareDBHelper.getInstance().isFirmwareExist("UC", "KM836", "1.9"));
        assertEquals(View.GONE, again.findViewById(R.id.transfer_btn_layout).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.download_btn_layout).getVisibility());
    }
}
