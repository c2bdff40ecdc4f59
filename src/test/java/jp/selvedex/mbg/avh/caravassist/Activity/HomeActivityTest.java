/*
 * Tests Home's handling of a head unit: registration in the car, where a HeadUnit object talks to
 * the app through AppHost, and registration at home through activities or dialogs. Results are
 * read from HuDBHelper rows, the latest dialog's message, the slot texts of the ViewPager and the
 * connect-state label. setUp reports the Bluetooth adapter as enabled before each test, and
 * tearDown passes the host and hu fields to AppSteps.endLink. That is why tests that open a link
 * store it in those fields, directly or through loggedIn. The private helpers find the showing
 * DialogFragment of a class, tap list rows by their text, and step through the register-type and
 * region dialogs.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.AppSteps;
import jp.selvedex.mbg.avh.caravassist.BT.BTSpp;
import jp.selvedex.mbg.avh.caravassist.DB.HuDBHelper;
import jp.selvedex.mbg.avh.caravassist.Fragment.HuModelSelectedDialog;
import jp.selvedex.mbg.avh.caravassist.Fragment.HuTargetSelectDialog;
import jp.selvedex.mbg.avh.caravassist.Fragment.SingleProgressDialog;
import jp.selvedex.mbg.avh.caravassist.Model.HuInfoModel;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.View.WheelView;
import standin.AppHost;
import standin.HeadUnit;

/**
 * Home's side of the HU link: registering an HU in the car over SPP or at home, the link state of the selected slot,
 * the link's loss and the user's cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Set by each test and read by tearDown. hu stays null in tests that never connect an HU.
     */
    private AppHost host;
    private HeadUnit hu;

    @Before
    public void setUp() {
        // Runs before every test, so each test starts with Bluetooth on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        AppSteps.endLink(host, hu);
    }

    /**
     * Returns the message text of the latest dialog only while that dialog is showing. It returns
     * null when there is no dialog, the dialog is hidden, or the dialog has no
     * android.R.id.message view, so waitFor can poll it until a given message appears.
     */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** The HU of Home's first slot (registered earlier) connects and logs in. */
    private HeadUnit loggedIn() {
        // The HU record is stored before Home starts, so Home finds slot 1 filled; loggedInHu then
        // connects an HU with the same model, region and firmware.
        AppSteps.registeredHu("KM951", "JP", "2.80000");
        AppSteps.allowBluetooth();
        host = AppSteps.startAtHome();
        hu = AppSteps.loggedInHu(host, "KM951", "JP", "2.80000");
        return hu;
    }

    /** The texts of Home's HU pages, in slot order ("HU 1: ...", "HU 2: ...", "HU 3: ..."). */
    private static List<String> slots(HomeActivity home) {
        ViewPager pager = home.findViewById(R.id.vp_home_hu);
        List<String> texts = new ArrayList<>();
        // Only the pager's current child views are read, so pages the pager has not created are
        // not in the list.
        for (int i = 0; i < pager.getChildCount(); i++) {
            texts.add(((TextView) pager.getChildAt(i).findViewById(R.id.tv_home_hu)).getText().toString());
        }
        // Sorting puts the texts in slot order whatever order the pager keeps its children in,
        // because each text starts with its one-digit slot number.
        Collections.sort(texts);
        return texts;
    }

    /**
     * The index refers to the sorted list, so 0 is slot 1.
     */
    private static String slotText(HomeActivity home, int index) {
        return slots(home).get(index);
    }

    private static String connectState(HomeActivity home) {
        return ((TextView) home.findViewById(R.id.tv_hu_connect_state)).getText().toString();
    }

    @Test
    public void registersAnHuInTheCarIntoTheSelectedSlot() {
        host = AppSteps.startAtHome();
        HomeActivity home = host.waitForTop(HomeActivity.class, 5000);
        home.findViewById(R.id.btn_home_register).performClick();
        RegisterTypeSelectedActivity type = host.waitForTop(RegisterTypeSelectedActivity.class, 3000);
        // Row 0 of the register types is registration in the car; the at-home tests tap row 1.
        AppSteps.tapRow(host, type.findViewById(R.id.recycler_register_type_selected), 0);
        type.findViewById(R.id.register_type_next_btn).performClick();

        // the app asks for Bluetooth; the user taps Allow
        ShadowActivity.PermissionsRequest request = shadowOf(type).getLastRequestedPermission();
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, request.requestedPermissions[0]);
        AppSteps.allowBluetooth();
        // The recorded request is answered by calling the activity's result callback directly with
        // a grant, after allowBluetooth.
        type.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        host.waitForTop(HomeActivity.class, 3000);

        // The HU connects with model KM950, region UC and firmware 2.80000, and the saved row is
        // checked against those values below.
        hu = AppSteps.loggedInHu(host, "KM950", "UC", "2.80000");

        // Waits up to 3000 ms for the success dialog, since the register reply arrives
        // asynchronously.
        assertTrue(host.waitFor(() -> home.getString(R.string.register_success).equals(dialogText()), 3000));
        HuInfoModel saved = HuDBHelper.getInstance().getHuByDisplayOrderId(1);
        // The slot stores the HU's Bluetooth address AppSteps.BD as its id, together with the
        // model and firmware the HU reported.
        assertEquals(AppSteps.BD, saved.getHu_id());
        assertEquals("KM950", saved.getModelNumber());
        assertEquals(1280, saved.getPixelX());
        assertEquals("2.80000", saved.getFirmwareVersion());
        assertEquals(home.getString(R.string.hu_connect_state_connected), connectState(home));
    }

    @Test
    public void anHuRegisteredInAnotherSlotIsRefusedAndTheLinkStops() {
        // Slot 1 already holds this HU's record, so registering the same HU again in slot 2 must
        // be refused.
        AppSteps.registeredHu("KM951", "JP", "2.80000");
        AppSteps.allowBluetooth();
        host = AppSteps.startAtHome();
        HomeActivity home = host.waitForTop(HomeActivity.class, 5000);
        ((ViewPager) home.findViewById(R.id.vp_home_hu)).setCurrentItem(1);
        // Lets the page change take effect, so the registration starts from slot 2 (pager index
        // 1).
        host.pump(200);
        AppSteps.startRegisterInCar(host);

        // Same address AppSteps.BD and model as the record already in slot 1.
        hu = new HeadUnit(AppSteps.BD, "JP", "KM951", "2.80000").on(host).connect(5000);
        // the app stops the link on this result, its init_finish_reply may not get out first
        JSONObject finish = hu.register();
        assertTrue(finish == null || "init_error_connect_switch_another_hu".equals(finish.getString("reason")));
        // Waits for the refusal dialog that names the other slot.
        assertTrue(host.waitFor(() -> home.getString(R.string.register_fail_switch_another_hu).equals(dialogText()), 3000));
        // The app sends close_android to end the link after the refusal.
        hu.expect("close_android", 3000);
        // Slot 2 keeps no HU id, so nothing was saved for the refused HU.
        assertNull(HuDBHelper.getInstance().getHuByDisplayOrderId(2).getHu_id());
    }

    @Test
    public void registersAnHuAtHomeThroughRegionAndModel() {
        AppSteps.allowBluetooth();
        host = AppSteps.startAtHome();
        HomeActivity home = host.waitForTop(HomeActivity.class, 5000);
        home.findViewById(R.id.btn_home_register).performClick();
        RegisterTypeSelectedActivity type = host.waitForTop(RegisterTypeSelectedActivity.class, 3000);
        // Row 1 of the register types is registration at home.
        AppSteps.tapRow(host, type.findViewById(R.id.recycler_register_type_selected), 1);
        type.findViewById(R.id.register_type_next_btn).performClick();

        HuTargetSelectActivity region = host.waitForTop(HuTargetSelectActivity.class, 3000);
        // The region and model lists are matched by their shown text, so the test does not depend
        // on row positions.
        tapRowWithText(region.findViewById(R.id.recycler_register_type_selected_target_select), region.getString(R.string.japan));
        region.findViewById(R.id.target_select_next_btn).performClick();
        HuModelSelectActivity model = host.waitForTop(HuModelSelectActivity.class, 3000);
        tapRowWithText(model.findViewById(R.id.recycler_register_type_selected_model_select), "DMH-SZ700");
        model.findViewById(R.id.model_select_next_btn).performClick();

        host.waitForTop(HomeActivity.class, 3000);
        host.pump(200);
        // After the model is chosen, none of the three register screens stays in the activity
        // stack.
        assertNull(host.find(RegisterTypeSelectedActivity.class));
        assertNull(host.find(HuTargetSelectActivity.class));
        assertNull(host.find(HuModelSelectActivity.class));
        HuInfoModel saved = HuDBHelper.getInstance().getHuByDisplayOrderId(1);
        // The chosen name DMH-SZ700 with region Japan is saved as model number KM837 with
        // destination JP.
        assertEquals("KM837", saved.getModelNumber());
        assertEquals("JP", saved.getDestination());
        // The first slot now shows the chosen model name.
        assertEquals(home.getString(R.string.home_slot_hu, 1, "DMH-SZ700"), slotText(home, 0));
    }

    @Test
    public void registersAnHuAtHomeThroughTheDialogs() {
        AppSteps.allowBluetooth();
        host = AppSteps.startAtHome();
        HomeActivity home = host.waitForTop(HomeActivity.class, 5000);
        // the empty slot offers the register types; Prev in the regions goes back to them
        ViewPager pager = home.findViewById(R.id.vp_home_hu);
        // Tapping the current page of an empty slot opens the register-type dialog.
        pager.getChildAt(pager.getCurrentItem()).performClick();
        chooseRegisterType(home.getString(R.string.register_in_home));
        // Prev in the region dialog returns to the register-type dialog, which is chosen again on
        // the next line.
        shown(home, HuTargetSelectDialog.class).getDialog().findViewById(R.id.btn_target_select_prev).performClick();
        host.pump(200);
        chooseRegisterType(home.getString(R.string.register_in_home));
        chooseJapan(home);
        // back to the regions and forward again
        shown(home, HuModelSelectedDialog.class).getDialog().findViewById(R.id.btn_model_select_prev).performClick();
        host.pump(200);
        chooseJapan(home);
        Dialog models = shown(home, HuModelSelectedDialog.class).getDialog();
        tapRowWithText(models.findViewById(R.id.recycler_model_select), "DMH-SF700");
        models.findViewById(R.id.btn_model_select_next).performClick();
        host.pump(200);

        HuInfoModel saved = HuDBHelper.getInstance().getHuByDisplayOrderId(1);
        // DMH-SF700 for Japan is saved as KM951, the same model number loggedIn uses for slot 1.
        assertEquals("KM951", saved.getModelNumber());
        assertEquals("JP", saved.getDestination());
        assertEquals(home.getString(R.string.home_slot_hu, 1, "DMH-SF700"), slotText(home, 0));
    }

    /** The user taps a row of Home's register-type dialog. */
    private void chooseRegisterType(String type) {
        // Pumping first gives the dialog time to show before it is read as the latest one. Every
        // row whose text matches is clicked; if none matches, nothing is clicked and the next
        // shown() call fails.
        host.pump(200);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView rows = choice.getListView();
        for (int i = 0; i < rows.getCount(); i++) {
            if (type.equals(rows.getItemAtPosition(i).toString())) {
                rows.performItemClick(null, i, i);
            }
        }
        host.pump(200);
    }

    /** The user turns the region wheel to "Japan" (Africa, Brazil, Japan, ...) and taps Next. */
    private void chooseJapan(HomeActivity home) {
        // Fails through shown() if the region dialog is not up.
        Dialog regions = shown(home, HuTargetSelectDialog.class).getDialog();
        WheelView wheel = regions.findViewById(R.id.wheel_target);
        // The height of the wheel's first item; scrolling by two heights puts the third entry,
        // Japan in the order Africa, Brazil, Japan, at the selected position.
        int itemHeight = ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight();
        wheel.scrollTo(0, 2 * itemHeight);
        // An up event after the scroll ends the gesture, as a finger lifting would. The 300 ms
        // pump lets the wheel settle before Next is tapped.
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        host.pump(300);
        regions.findViewById(R.id.btn_target_select_next).performClick();
        host.pump(200);
    }

    @Test
    public void aDroppedLinkIsListenedForAgainAndTheHuLogsInWithoutAsking() {
        HeadUnit hu = loggedIn();
        HomeActivity home = host.waitForTop(HomeActivity.class, 5000);
        assertTrue(host.waitFor(() -> home.getString(R.string.hu_connect_state_connected).equals(connectState(home)), 3000));

        // After the HU drops, the label turns to not connected, the SPP link goes back to
        // listening, and the static HomeActivity.isAutoConnect flag is set.
        hu.disconnect();
        assertTrue(host.waitFor(() -> home.getString(R.string.hu_connect_state_not_connected).equals(connectState(home)), 3000));
        assertTrue(host.waitFor(() -> BTSpp.getInstance().getState() == BTSpp.STATE_LISTEN, 3000));
        assertTrue(HomeActivity.isAutoConnect);

        // The latest dialog before the reconnect is kept so the test can check that no new dialog
        // appears.
        Dialog before = ShadowDialog.getLatestDialog();
        hu.connect(5000);
        // The HU's register exchange reports success without any user action.
        assertTrue(hu.register().getBoolean("result"));
        assertTrue(host.waitFor(() -> home.getString(R.string.hu_connect_state_connected).equals(connectState(home)), 3000));
        // a login again, not a registration: no result dialog
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void cancelInTheConnectingDialogStopsTheLink() {
        AppSteps.allowBluetooth();
        host = AppSteps.startAtHome();
        HomeActivity home = host.waitForTop(HomeActivity.class, 5000);
        AppSteps.startRegisterInCar(host);
        hu = new HeadUnit(AppSteps.BD, "UC", "KM950", "2.80000").on(host).connect(5000);
        // The HU starts init and waits for the app's init_start_reply, which brings up the
        // connecting dialog.
        hu.send("{\"command\":\"init_start\"}");
        hu.expect("init_start_reply", 3000);

        SingleProgressDialog connecting = shown(home, SingleProgressDialog.class);
        // Cancel makes the app send close_android and drop the link. BTSpp returns to STATE_NONE
        // rather than STATE_LISTEN, and the static isUserCancel flag is set.
        connecting.getDialog().findViewById(R.id.cancel_btn).performClick();
        hu.expect("close_android", 3000);
        assertTrue(host.waitFor(() -> !hu.isConnected(), 3000));
        assertEquals(BTSpp.STATE_NONE, BTSpp.getInstance().getState());
        assertTrue(HomeActivity.isUserCancel);
    }

    @Test
    public void homeShowsTheSlotsAndTheLinkOfTheSelectedOne() {
        // A second HU for slot 2, saved after AppSteps.freshProcess and before loggedIn starts
        // Home with the HU of slot 1.
        HuInfoModel second = new HuInfoModel();
        second.setDisplayOrderId(2);
        second.setHu_id("66:77:88:99:AA:BB");
        second.setModelNumber("KM837");
        second.setDestination("UC");
        second.setFirmwareVersion("1.50000");
        AppSteps.freshProcess();
        HuDBHelper.getInstance().saveHuByDisplayOrderId(second);
        HeadUnit hu = loggedIn();
        HomeActivity home = host.waitForTop(HomeActivity.class, 5000);

        assertEquals(home.getString(R.string.home_slot_hu, 1, "DMH-SF700"), slotText(home, 0));
        // Model number KM837 is shown as DMH-W4600NEX for destination UC, while the at-home test
        // saved KM837 with JP for DMH-SZ700: the shown name depends on both values.
        assertEquals(home.getString(R.string.home_slot_hu, 2, "DMH-W4600NEX"), slotText(home, 1));
        // Slot 3 has no HU and shows the empty-slot text with its number.
        assertEquals(home.getString(R.string.home_slot_no_hu, 3), slotText(home, 2));
        assertTrue(host.waitFor(() -> home.getString(R.string.hu_connect_state_connected).equals(connectState(home)), 3000));

        // the user swipes to the second HU: the first one's link ends
        ((ViewPager) home.findViewById(R.id.vp_home_hu)).setCurrentItem(1);
        // Changing slots makes the app end the first HU's link with close_android.
        hu.expect("close_android", 3000);
        assertTrue(host.waitFor(() -> home.getString(R.string.hu_connect_state_not_connected).equals(connectState(home)), 3000));
        // The application's current HU is now the record of slot 2.
        assertEquals("66:77:88:99:AA:BB", jp.selvedex.mbg.avh.caravassist.Common.BaseApplication.getHu().getHu_id());
    }

    /**
     * Scans every fragment of Home and returns the last one of class cls whose dialog is showing.
     * If none is showing, the test fails with the class name.
     */
    @SuppressWarnings("unchecked")
    private <T extends DialogFragment> T shown(HomeActivity home, Class<T> cls) {
        T found = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                found = (T) f;
            }
        }
        assertTrue(cls.getSimpleName() + " is shown", found != null);
        return found;
    }

    /** Taps the row showing text, scrolling the list to it as the user would. */
    private void tapRowWithText(RecyclerView list, String text) {
        // Each position is scrolled to and pumped for 50 ms so the row is bound before its view
        // holder is read. Rows not laid out give a null holder and are skipped. If no row matches,
        // the test fails with the text.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            host.pump(50);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && hasText(row.itemView, text)) {
                row.itemView.performClick();
                host.pump(100);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Searches the view tree depth first for a TextView whose whole text equals text; partial
     * matches don't count.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
