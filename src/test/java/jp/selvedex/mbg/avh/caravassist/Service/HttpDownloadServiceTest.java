/*
 * Downloads a published firmware through the firmware screen and checks what the app stores and
 * shows. setUp registers a KM836/UC head unit at 1.50000 and publishes 1.9 for versions 1.0 to
 * 1.899999, a range that includes the registered 1.5. The first test follows a complete download
 * to its files, its database rows and its progress broadcasts. The second makes split 2 fail, then
 * reopens the screen and downloads again, and counts the requests to show that only the missing
 * split is fetched the second time.
 */
package jp.selvedex.mbg.avh.caravassist.Service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.core.content.ContextCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Activity.FirmwareActivity;
import jp.selvedex.mbg.avh.caravassist.Activity.FirmwareSteps;
import jp.selvedex.mbg.avh.caravassist.AppSteps;
import jp.selvedex.mbg.avh.caravassist.DB.FirmwareDBHelper;
import jp.selvedex.mbg.avh.caravassist.Model.FirmwareModel;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.StorageUtil;
import standin.AppHost;
import standin.FirmwareServer;

/** Downloading a new firmware from the firmware server stand-in, from the firmware screen. */
@RunWith(RobolectricTestRunner.class)
public class HttpDownloadServiceTest {

    /**
     * The split contents served by the server; index serial - 1 holds split number serial, which
     * the file checks rely on.
     */
    private final byte[][] splits = FirmwareSteps.splits();
    private FirmwareServer server;
    private FirmwareServer.Firmware firmware;

    @Before
    public void setUp() {
        FirmwareSteps.registerHu("KM836", "UC", "1.50000");
        server = new FirmwareServer();
        firmware = server.publish("KM836", "UC", 1.9, splits).supports(1.0, 1.899999);
    }

    @Test
    public void downloadsEverySplitAfterTheCautionAndTheFirmwareEula() throws Exception {
        List<Integer> progress = new ArrayList<>();
        // Registered before the app starts, so every download broadcast sent during the run
        // reaches the list.
        ContextCompat.registerReceiver(RuntimeEnvironment.getApplication(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only intents whose downloadExtraType is 1 are recorded; a missing
                // downloadProgress is stored as -1, which then fails the 0..100 check below.
                if (intent.getIntExtra("downloadExtraType", 0) == 1) {
                    progress.add(intent.getIntExtra("downloadProgress", -1));
                }
            }
        }, new IntentFilter("jp.selvedex.mbg.avh.caravassist.download"), ContextCompat.RECEIVER_NOT_EXPORTED);
        AppHost host = AppSteps.startAtHome();
        FirmwareActivity screen = FirmwareSteps.openFirmwareScreen(host);
        // The Download button must be shown, within 10 s, before it can be pressed.
        FirmwareSteps.waitShown(host, screen, R.id.download_btn_layout, 10000);

        FirmwareSteps.startDownload(host, screen);
        assertEquals(screen.getString(R.string.firmware_downloading), FirmwareSteps.text(screen, R.id.tv_firmware_label));
        // While the download runs, the Download button is disabled so it cannot be started twice.
        assertFalse(screen.findViewById(R.id.download_btn_layout).isEnabled());

        // The download has finished once Transfer appears; it may take up to 20 s.
        FirmwareSteps.waitShown(host, screen, R.id.transfer_btn_layout, 20000);
        assertEquals(screen.getString(R.string.download_completes), FirmwareSteps.dialogMessage());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.delete_btn_layout).getVisibility());
        assertEquals(screen.getString(R.string.new_firmware_for_hu_2), FirmwareSteps.text(screen, R.id.tv_firmware_title));
        // At least one progress value must have arrived, and each must lie in 0..100.
        assertTrue("progress broadcasts: " + progress, !progress.isEmpty() && progress.stream().allMatch(p -> p >= 0 && p <= 100));
        // stored: each split file, and the firmware with its splits in the database
        File folder = new File(StorageUtil.getStoragePath(StorageUtil.Directory.DL_FILE, 0));
        // Split numbers start at 1, so split 1 is compared with splits[0].
        for (int serial = 1; serial <= splits.length; serial++) {
            assertArrayEquals(splits[serial - 1], Files.readAllBytes(new File(folder, firmware.splitName(serial)).toPath()));
        }
        // The stored firmware is looked up with 1.5, the version the HU was registered with.
        FirmwareModel stored = FirmwareDBHelper.getInstance().getAllFirmwareInfoByModelAndDest("KM836", "UC", 1.5);
        assertEquals(firmware.fileName(), stored.getFileName());
        assertEquals(FirmwareServer.crc(firmware.file()), stored.getFileCrc());
        assertTrue(FirmwareDBHelper.getInstance().isAllSplitFirmwareDownloaded(stored));
    }

    @Test
    public void aFailedDownloadLeavesTheErrorStateAndResumesWithTheMissingSplit() {
        // Requests for split 2 fail until the flag is cleared below.
        firmware.splitMissing(2, true);
        AppHost host = AppSteps.startAtHome();
        FirmwareActivity screen = FirmwareSteps.openFirmwareScreen(host);
        FirmwareSteps.waitShown(host, screen, R.id.download_btn_layout, 10000);

        FirmwareSteps.startDownload(host, screen);
        // The wait's result is not used; the assertEquals below fails if the message never
        // appeared.
        host.waitFor(() -> screen.getString(R.string.download_failed).equals(FirmwareSteps.dialogMessage()), 20000);
        assertEquals(screen.getString(R.string.download_failed), FirmwareSteps.dialogMessage());
        // After the failure, Download is enabled again, and Transfer stays hidden because the
        // firmware is incomplete.
        assertTrue(screen.findViewById(R.id.download_btn_layout).isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.transfer_btn_layout).getVisibility());

        // the screen again: the incomplete download, Download offered
        FirmwareSteps.clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Closing and reopening the screen makes it rebuild its state from what was stored.
        screen.findViewById(R.id.back).performClick();
        FirmwareActivity again = FirmwareSteps.openFirmwareScreen(host);
        FirmwareSteps.waitShown(host, again, R.id.download_btn_layout, 10000);
        assertEquals(again.getString(R.string.new_firmware_for_hu), FirmwareSteps.text(again, R.id.tv_firmware_title));
        assertTrue(again.findViewById(R.id.download_btn_layout).isEnabled());

        // Split 2 can be served again before the second download.
        firmware.splitMissing(2, false);
        FirmwareSteps.download(host, again);
        // Split 1 was fetched once, by the first attempt only, and split 2 twice (the failed try
        // and the retry), so the retry asked only for what was missing.
        assertEquals(1, server.requests().stream().filter(p -> p.endsWith(firmware.splitName(1))).count());
        assertEquals(2, server.requests().stream().filter(p -> p.endsWith(firmware.splitName(2))).count());
    }
}
