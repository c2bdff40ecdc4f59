package jp.selvedex.mbg.avh.caravassist.Activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Random;

import jp.selvedex.mbg.avh.caravassist.AppSteps;
import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.DB.HuDBHelper;
import jp.selvedex.mbg.avh.caravassist.Model.HuInfoModel;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.StorageUtil;
import standin.AppHost;

/** The firmware jobs' steps, as the user takes them, for the firmware tests. */
public class FirmwareSteps {

    /** The two split files of a firmware: 30 000 bytes each, 0.06 MB in all. */
    public static byte[][] splits() {
        // The fixed seed 7 makes every run produce the same bytes. Two arrays of 30 000 bytes give
        // 60 000 bytes, the 0.06 MB in the doc comment.
        Random random = new Random(7);
        byte[][] splits = new byte[2][30000];
        random.nextBytes(splits[0]);
        random.nextBytes(splits[1]);
        return splits;
    }

    /**
     * An HU registered in Home's first slot as the registration path writes it: Home has the slot selected, the user
     * registers in the car (data transfer method vp_home_hu), the HU's info is saved (init_head_unit_info_reply,
     * HuDBHelper.updateHuInfo) and then its firmware version (init_firmware_version_reply).
     */
    public static void registerHu(String modelNumber, String destination, String firmwareVersion) {
        AppSteps.freshProcess();
        HuInfoModel slot = new HuInfoModel();
        // Display order 1 is Home's first slot, so the info saved below goes into that slot.
        slot.setDisplayOrderId(1);
        BaseApplication.setHu(slot);
        BaseApplication.setDataTransferMethod(R.id.vp_home_hu);
        HuInfoModel hu = new HuInfoModel();
        hu.setHu_id(AppSteps.BD);
        hu.setModelNumber(modelNumber);
        hu.setDestination(destination);
        // Anything other than RESULT_LOGIN_SUCCESS fails the test here, before a screen ever reads
        // the HU.
        assertEquals(HuDBHelper.RESULT_LOGIN_SUCCESS, HuDBHelper.getInstance().updateHuInfo(hu));
        // The firmware version is written after the info, as the registration path does it.
        HuDBHelper.getInstance().updateFirmeawreVersion("1", firmwareVersion);
    }

    /** Home's firmware item. */
    public static FirmwareActivity openFirmwareScreen(AppHost host) {
        RecyclerView menu = host.waitForTop(HomeActivity.class, 5000).findViewById(R.id.recycler_home);
        // Row 3 of Home's menu is the firmware item.
        AppSteps.tapRow(host, menu, 3);
        return host.waitForTop(FirmwareActivity.class, 5000);
    }

    /** Download, the caution (Download), the firmware EULA read to its end (Agree): back on the firmware screen. */
    public static FirmwareActivity startDownload(AppHost host, FirmwareActivity screen) {
        screen.findViewById(R.id.download_btn_layout).performClick();
        assertEquals(screen.getString(R.string.wifi_caution), dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        EulaActivity eula = host.waitForTop(EulaActivity.class, 5000);
        // The firmware EULA comes with eula_type 5. A missing extra reads as 0 and fails this
        // check.
        assertEquals(5, eula.getIntent().getIntExtra("eula_type", 0));
        // Scrolls the EULA's web view, the "read to its end" step, before Agree is tapped.
        eula.findViewById(R.id.webview_eula).scrollTo(0, 1);
        eula.findViewById(R.id.right_layout).performClick();
        return host.waitForTop(FirmwareActivity.class, 5000);
    }

    /** The whole download, until the screen offers Transfer and the completion dialog is closed. */
    public static FirmwareActivity download(AppHost host, FirmwareActivity screen) {
        startDownload(host, screen);
        // The Transfer button showing marks the end of the download. It may take up to 20 s.
        waitShown(host, screen, R.id.transfer_btn_layout, 20000);
        assertEquals(screen.getString(R.string.download_completes), dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        return screen;
    }

    public static void waitShown(AppHost host, Activity screen, int id, long timeoutMs) {
        // The wait's result is ignored. The assert below fails with the view's resource entry
        // name.
        host.waitFor(() -> screen.findViewById(id).getVisibility() == View.VISIBLE, timeoutMs);
        assertEquals("shown: " + screen.getResources().getResourceEntryName(id), View.VISIBLE, screen.findViewById(id).getVisibility());
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The message of the dialog in front, or null. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown, the latest is closed, or it has no
        // android.R.id.message view.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /**
     * The latest dialog must be an AlertDialog and must have the button which.
     */
    public static void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    /** The firmware files in the phone's download folder. */
    public static String[] downloadedFiles() {
        String[] files = new File(StorageUtil.getStoragePath(StorageUtil.Directory.DL_FILE, 0)).list();
        // File.list gives null when the folder is missing or can't be read. That case reads as no
        // files.
        return files == null ? new String[0] : files;
    }
}
