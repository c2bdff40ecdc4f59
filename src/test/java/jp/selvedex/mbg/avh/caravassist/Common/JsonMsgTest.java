/*
 * Checks how the app handles the JSON command sequences a connected HU sends over Bluetooth, under
 * Robolectric: each test sends commands and waits, with a timeout, for replies named by their
 * command. setUp enables the shadow adapter, starts the app and in-car registration, then connects
 * the HU; tearDown ends the link, so every test starts on a fresh connection. The cases are a step
 * sent out of place, a closing step with no sequence open, several messages in one read, an
 * oversized message, and a settings request before login.
 */
package jp.selvedex.mbg.avh.caravassist.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import jp.selvedex.mbg.avh.caravassist.AppSteps;
import standin.AppHost;
import standin.HeadUnit;

/** The command sequence rules: a sequence opens with its first command, each step in its place, the last one closes it. */
@RunWith(RobolectricTestRunner.class)
public class JsonMsgTest {

    /**
     * The HU's info reply, with bd_address set to AppSteps.BD, the address the HU connects with in
     * setUp; the first test sends it once too early and once in its place.
     */
    private static final String HU_INFO = "{\"command\":\"init_head_unit_info_reply\",\"bd_address\":\"" + AppSteps.BD
            + "\",\"destination\":\"UC\",\"model_number\":\"KM950\",\"display_info\":{\"pixel_x\":1280,\"pixel_y\":720,"
            + "\"aspect_ratio_x\":16,\"aspect_ratio_y\":9},\"bgp_info\":[]}";

    private AppHost host;
    private HeadUnit hu;

    @Before
    public void setUp() {
        // Set before the app starts, so that start already sees the adapter enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppSteps.allowBluetooth();
        host = AppSteps.startAtHome();
        AppSteps.startRegisterInCar(host);
        // Address, destination, model and firmware version match HU_INFO and the firmware reply
        // that the first test sends.
        hu = new HeadUnit(AppSteps.BD, "UC", "KM950", "2.80000").on(host).connect(5000);
    }

    @After
    public void tearDown() {
        AppSteps.endLink(host, hu);
    }

    @Test
    public void aStepOutOfPlaceGetsCommonErrorAndTheLastStepOpensTheWayForTheNextSequence() {
        hu.send("{\"command\":\"init_start\"}");
        hu.expect("init_start_reply", 3000);
        // After init_start the app replies and asks for the protocol version, so the sequence now
        // stands at step 1-2.
        hu.expect("init_protocol_version_verify_request", 3000);

        // step 1-3 sent at 1-2
        hu.send(HU_INFO);
        assertEquals("Sequence Position Error", hu.expect("common_error", 3000).getString("reason"));
        // the sequence is still at 1-2
        hu.send("{\"command\":\"init_protocol_version_verify_reply\",\"version\":\"1.0\"}");
        hu.expect("init_head_unit_info_request", 3000);
        hu.send(HU_INFO);
        hu.expect("init_firmware_version_request", 3000);
        hu.send("{\"command\":\"init_firmware_version_reply\",\"firmware_version\":\"2.80000\"}");
        // init_finish goes out without waiting for any reply to the firmware version reply.
        hu.send("{\"command\":\"init_finish\"}");
        assertTrue(hu.expect("init_finish_reply", 3000).getBoolean("result"));

        // init_finish closed sequence 1: sequence 2 opens with its first command and runs to its end
        assertEquals(8, hu.pullSettings().size());
    }

    @Test
    public void aLastStepWithNoSequenceOpenLeavesTheWayOpen() {
        hu.send("{\"command\":\"init_finish\"}");
        // The poll's result is ignored; it only gives the app up to a second to handle init_finish
        // before init_start arrives.
        hu.poll(1000);
        hu.send("{\"command\":\"init_start\"}");
        hu.expect("init_start_reply", 3000);
    }

    @Test
    public void stepsThatComeInOneReadAreEachTaken() {
        // Three messages in one raw write, separated by NUL bytes, with none after the last: each
        // one gets its answer, and the checked firmware version request can only follow HU_INFO.
        hu.sendRaw(("{\"command\":\"init_start\"}\0{\"command\":\"init_protocol_version_verify_reply\",\"version\":\"1.0\"}\0"
                + HU_INFO).getBytes(StandardCharsets.UTF_8));
        hu.expect("init_start_reply", 3000);
        hu.expect("init_firmware_version_request", 3000);
    }

    @Test
    public void aMessageOverTheReadBufferIsDroppedAndTheNextOneIsTaken() {
        // The note field alone is 12 × 1024 = 12,288 characters.
        hu.send("{\"command\":\"init_start\",\"note\":\"" + "x".repeat(12 * 1024) + "\"}");
        assertNull(hu.poll(1000));
        hu.send("{\"command\":\"init_start\"}");
        hu.expect("init_start_reply", 3000);
    }

    @Test
    public void settingsAreNotHandedToAnHuThatHasNotLoggedIn() {
        hu.send("{\"command\":\"data_smart_phone_setting_start\"}");
        hu.expect("data_smart_phone_setting_start_reply", 3000);
        hu.send("{\"command\":\"data_home_menu_customize_request\"}");
        // setting_start is answered, but with no init sequence done the customize request gets
        // nothing within a second.
        assertNull(hu.poll(1000));
    }
}
