/*
 * Checks the debug test menu. With the app marked debuggable and an HU logged in, Home shows a
 * debug button that opens the menu and turns on BaseApplication's debug mode. The SPP test
 * screen's bookmark switch and fields replace the bookmark list the HU pulls. The HTTP test
 * screen's switch and fields are written to HttpTestActivity's static fields, and leaving either
 * screen clears its switch flag. tearDown ends the link and clears debug mode.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.selvedex.mbg.avh.caravassist.AppSteps;
import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.R;
import standin.AppHost;
import standin.HeadUnit;

/** The debug build's test menu, opened from Home: the SPP test screen's data reaches the HU, the HTTP one's is set. */
@RunWith(RobolectricTestRunner.class)
public class TestMenuActivityTest {

    /**
     * This is kept in a field so that tearDown can end the link even if an assertion fails after
     * login; it is null if login was never reached.
     */
    private HeadUnit hu;

    @Before
    public void setUp() {
        // Bluetooth is turned on before the HU connects.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // a debug build
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
    }

    @After
    public void tearDown() {
        // With a null host, endLink does not wait before it stops BTSpp.
        AppSteps.endLink(null, hu);
        // Debug mode is a static flag, so it is cleared here for the tests that follow.
        BaseApplication.setmIsInDebugMode(false);
    }

    @Test
    public void theTestScreensReplaceWhatTheHuGetsWhileTheyAreShown() {
        AppSteps.registeredHu("KM951", "JP", "2.80000");
        AppSteps.allowBluetooth();
        AppHost host = AppSteps.startAtHome();
        hu = AppSteps.loggedInHu(host, "KM951", "JP", "2.80000");

        View debug = host.waitForTop(HomeActivity.class, 3000).findViewById(R.id.debug_right);
        // The debug button is visible because setUp set the debuggable flag.
        assertEquals(View.VISIBLE, debug.getVisibility());
        debug.performClick();
        TestMenuActivity menu = host.waitForTop(TestMenuActivity.class, 3000);
        assertTrue(BaseApplication.ismIsInDebugMode());

        menu.findViewById(R.id.spp_test).performClick();
        SppTestActivity spp = host.waitForTop(SppTestActivity.class, 3000);
        // No save button is pressed: the HU's pull right after typing already gets the typed title
        // and URL.
        spp.findViewById(R.id.sw_bookmark).performClick();
        ((EditText) spp.findViewById(R.id.bookmark_title)).setText("Test page");
        ((EditText) spp.findViewById(R.id.bookmark_url)).setText("https://www.example.org/test");
        // pullSettings asks the app for the HU's settings, and the bookmark reply holds only the
        // entry typed here.
        JSONArray bookmarks = hu.pullSettings().get("data_bookmark_list_reply").getJSONArray("bookmark");
        assertEquals(1, bookmarks.size());
        JSONObject bookmark = bookmarks.getJSONObject(0);
        assertEquals("Test page", bookmark.getString("title"));
        assertEquals("https://www.example.org/test", bookmark.getString("url"));
        spp.findViewById(R.id.back).performClick();
        host.waitForTop(TestMenuActivity.class, 3000);
        // Leaving the SPP screen clears its static bookmark switch flag.
        assertFalse(SppTestActivity.isBookmarkCheck);

        menu.findViewById(R.id.http_test).performClick();
        HttpTestActivity http = host.waitForTop(HttpTestActivity.class, 3000);
        http.findViewById(R.id.sw_version_info).performClick();
        ((EditText) http.findViewById(R.id.url_error5)).setText("http://127.0.0.1:1/no_version_info");
        ((EditText) http.findViewById(R.id.content_type_error5)).setText("text/broken");
        // what the firmware transfer (UnitConnectionService, HttpConnectorUnit) reads for version_info
        assertTrue(HttpTestActivity.isVersionCheck);
        // The typed values are stored in HttpTestActivity's statics exactly as entered.
        assertEquals("http://127.0.0.1:1/no_version_info", HttpTestActivity.inputUrlError5);
        assertEquals("text/broken", HttpTestActivity.inputContentError5);
        // The data-transfer switch was not touched, so its flag stays off.
        assertFalse(HttpTestActivity.isDataTransferCheck);
        http.findViewById(R.id.back).performClick();
        host.waitForTop(TestMenuActivity.class, 3000);
        // Leaving the HTTP screen clears the version-info switch flag.
        assertFalse(HttpTestActivity.isVersionCheck);
    }
}
