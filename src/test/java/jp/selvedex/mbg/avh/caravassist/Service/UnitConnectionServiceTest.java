/*
 * Tests the firmware transfer from the firmware screen to a Wi-Fi HU that answers UDP discovery
 * and an HTTP API. setUp registers an HU at 1.50000, publishes firmware 1.9 for it, opens the
 * screen, waits for the download button and downloads. Each test then builds its HeadUnitWifi and
 * calls transfer(), which turns the hotspot on and taps Transfer. Building a HeadUnitWifi closes
 * the one before it, so a test can swap HUs halfway, and tearDown closes the last one.
 */
package jp.selvedex.mbg.avh.caravassist.Service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import jp.selvedex.mbg.avh.caravassist.Activity.FirmwareActivity;
import jp.selvedex.mbg.avh.caravassist.Activity.FirmwareSteps;
import jp.selvedex.mbg.avh.caravassist.AppSteps;
import jp.selvedex.mbg.avh.caravassist.DB.FirmwareDBHelper;
import jp.selvedex.mbg.avh.caravassist.DB.HuDBHelper;
import jp.selvedex.mbg.avh.caravassist.Fragment.SingleProgressDialog;
import jp.selvedex.mbg.avh.caravassist.Fragment.UploadSuccessDialog;
import jp.selvedex.mbg.avh.caravassist.R;
import standin.AppHost;
import standin.FirmwareServer;
import standin.HeadUnitWifi;
import standin.WifiShadows;

/** Transferring the downloaded firmware to the HU stand-in over the phone's hotspot, from the firmware screen. */
@RunWith(RobolectricTestRunner.class)
public class UnitConnectionServiceTest {

    private FirmwareServer.Firmware firmware;
    private HeadUnitWifi hu;
    private AppHost host;
    private FirmwareActivity screen;

    @Before
    public void setUp() {
        FirmwareSteps.registerHu("KM836", "UC", "1.50000");
        // The registered 1.50000 lies between the two bounds passed to supports, while 1.9 itself
        // is above the upper one.
        firmware = new FirmwareServer().publish("KM836", "UC", 1.9, FirmwareSteps.splits()).supports(1.0, 1.899999);
        host = AppSteps.startAtHome();
        screen = FirmwareSteps.openFirmwareScreen(host);
        // Downloading needs the download button to be shown first.
        FirmwareSteps.waitShown(host, screen, R.id.download_btn_layout, 10000);
        FirmwareSteps.download(host, screen);
    }

    @After
    public void tearDown() {
        // hu stays null until a test creates one.
        if (hu != null) {
            hu.close();
        }
    }

    /** The user turns the hotspot on (Transfer comes on) and taps Transfer. */
    private void transfer() {
        WifiShadows.Wifi.hotspot(true);
        // The pump lets the app see the hotspot change; Transfer must be enabled by then, or the
        // click would do nothing.
        host.pump(100);
        assertTrue(screen.findViewById(R.id.transfer_btn_layout).isEnabled());
        screen.findViewById(R.id.transfer_btn_layout).performClick();
    }

    @Test
    public void sendsEverySplitAndPollsUntilTheHuRunsTheNewFirmware() {
        // After the transfer ends the HU keeps its old version for 1000 ms, and every
        // /version_info answer takes 3000 ms to go out.
        hu = new HeadUnitWifi("KM836", "UC", "1.50000").updateTakes(1000).answersVersionAfter(3000);
        List<String> labels = new ArrayList<>();
        ((TextView) screen.findViewById(R.id.tv_firmware_label)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                labels.add(s.toString());
            }
        });
        transfer();
        host.pump(50);
        assertTrue("progress dialog", screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof SingleProgressDialog));

        // the timer's poll of the version waits for the HU off the main thread: the app runs on meanwhile
        assertTrue(host.waitFor(() -> hu.requests().stream().filter(r -> r.startsWith("POST /version_info")).count() == 2
                && hu.versionAnswers() == 1, 40000));
        // The result is not checked here; the assertNotNull below reports a timeout.
        host.waitFor(() -> findSuccessDialog() != null, 40000);
        UploadSuccessDialog success = findSuccessDialog();
        assertNotNull("the new version is shown", success);
        TextView version = success.getDialog().findViewById(R.id.tv_firmware_upload_success_version);
        // The dialog shows "1.9", while the screen label shows "1.90".
        assertEquals("1.9", version.getText().toString());
        // The first child of the version view's parent holds the "updated to" text.
        assertEquals(screen.getString(R.string.firmware_updated_to), ((TextView) ((ViewGroup) version.getParent()).getChildAt(0)).getText().toString());
        assertTrue(labels.toString(), labels.contains(screen.getString(R.string.ota_upload_complete_wait_update)));
        assertEquals(screen.getString(R.string.firmware_is_latest), FirmwareSteps.text(screen, R.id.tv_firmware_label));
        assertEquals("1.90", FirmwareSteps.text(screen, R.id.tv_firmware_version));

        // the HU got the firmware: version info, each split's detail and bytes, the end, then polls of its version
        assertArrayEquals(firmware.file(), hu.receivedFile());
        // Only POST lines are kept, cut down to their path, so UDP entries and query strings drop
        // out.
        List<String> calls = hu.requests().stream().filter(r -> r.startsWith("POST"))
                .map(r -> r.replaceAll("^POST (/[a-z_]+).*", "$1")).collect(Collectors.toList());
        // Two detail and transfer pairs, one for each split, before the end and the two polls.
        assertEquals("[/data_version_info, /data_version_detail_info, /data_transfer, /data_version_detail_info, "
                + "/data_transfer, /data_transfer_end, /version_info, /version_info]", calls.toString());
        // saved for that HU; the downloaded firmware is deleted, as no registered HU can use it any more
        assertEquals("1.9", HuDBHelper.getInstance().getAllHuList().get(0).getFirmwareVersion());
        assertEquals(0, FirmwareSteps.downloadedFiles().length);
        assertFalse(FirmwareDBHelper.getInstance().isFirmwareExist("UC", "KM836", "1.9"));
    }

    @Test
    public void anHuThatCannotTakeItOrAlreadyHasItEndsTheTransfer() {
        // an HU of another protocol version: connection error
        hu = new HeadUnitWifi("KM836", "UC", "1.50000").protocolVersion("2.0");
        transfer();
        String error = screen.getString(R.string.connection_error);
        host.waitFor(() -> error.equals(FirmwareSteps.dialogMessage()), 20000);
        assertEquals(error, FirmwareSteps.dialogMessage());
        // Transfer stays enabled, so the user can try again.
        assertTrue(screen.findViewById(R.id.transfer_btn_layout).isEnabled());
        ShadowDialog.getLatestDialog().dismiss();

        // an HU already updated another way: it is up to date, the downloaded firmware stays for the registered HU
        hu.close();
        // 1.9 is not above 1.90000, so /data_version_info answers RET=1 and no split is sent.
        hu = new HeadUnitWifi("KM836", "UC", "1.90000");
        transfer();
        String latest = screen.getString(R.string.firmware_is_latest);
        host.waitFor(() -> latest.equals(FirmwareSteps.text(screen, R.id.tv_firmware_label)), 20000);
        assertEquals(latest, FirmwareSteps.text(screen, R.id.tv_firmware_label));
        assertEquals(View.GONE, screen.findViewById(R.id.transfer_btn_layout).getVisibility());
        // Both downloaded files stay, where a finished update leaves none.
        assertEquals(2, FirmwareSteps.downloadedFiles().length);
    }

    private UploadSuccessDialog findSuccessDialog() {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // A fragment counts only once its Dialog exists; until then null comes back and
            // waitFor keeps polling.
            if (f instanceof UploadSuccessDialog && ((UploadSuccessDialog) f).getDialog() != null) {
                return (UploadSuccessDialog) f;
            }
        }
        return null;
    }
}
