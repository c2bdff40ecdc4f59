package jp.selvedex.mbg.avh.caravassist.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import jp.selvedex.mbg.avh.caravassist.DB.CompDBHelper;
import jp.selvedex.mbg.avh.caravassist.DB.HuDBHelper;
import jp.selvedex.mbg.avh.caravassist.DB.SPHelper;
import jp.selvedex.mbg.avh.caravassist.Model.HuInfoModel;
import jp.selvedex.mbg.avh.caravassist.R;
import standin.AppHost;
import standin.ClauseServer;

/** The menu (InformationActivity) opened from Home's nav button, and where each of its rows leads. */
@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest {

    private static Application databaseOwner;

    /**
     * Robolectric makes a new application, with new files, for each test in the same JVM, while the app's database
     * helper is a singleton that keeps the first one's context: make it open this test's database.
     */
    public static void useThisTestsDatabase() {
        Application app = RuntimeEnvironment.getApplication();
        if (app != databaseOwner) {
            try {
                Field helper = CompDBHelper.class.getDeclaredField("mInstance");
                helper.setAccessible(true);
                helper.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            databaseOwner = app;
        }
    }

    /** An HU registered on an earlier run, in Home's first slot. */
    public static void registeredHu(String modelNumber, String destination, String firmwareVersion) {
        useThisTestsDatabase();
        HuInfoModel hu = new HuInfoModel();
        hu.setDisplayOrderId(1);
        hu.setHu_id("00:11:22:33:44:55");
        hu.setModelNumber(modelNumber);
        hu.setDestination(destination);
        hu.setFirmwareVersion(firmwareVersion);
        HuDBHelper.getInstance().saveHuByDisplayOrderId(hu);
    }

    /** A returning user starts the app: it goes through the legal check to Home. */
    public static AppHost startAtHome() {
        useThisTestsDatabase();
        SPHelper.getInstance().notShowStartGuide(true);
        SPHelper.getInstance().firstOpen(false);
        SPHelper.getInstance().setEulaVersion("1.0");
        SPHelper.getInstance().setPPVersion("1.0");
        new ClauseServer("1.0", "1.0");
        AppHost host = new AppHost().launch();
        host.waitForTop(HomeActivity.class, 5000);
        return host;
    }

    /** Taps row position of the list, as the user would: the row must be shown and tappable. */
    public static void tapRow(AppHost host, RecyclerView list, int position) {
        list.scrollToPosition(position);
        host.pump(50);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        assertTrue("row " + position + " is tappable", row.isClickable());
        row.performClick();
        host.pump(100);
    }

    public static InformationActivity openMenu(AppHost host) {
        host.waitForTop(HomeActivity.class, 5000).findViewById(R.id.rightBtn).performClick();
        return host.waitForTop(InformationActivity.class, 5000);
    }

    @Test
    public void eachRowOpensItsScreen() {
        AppHost host = startAtHome();
        InformationActivity menu = openMenu(host);
        RecyclerView list = menu.findViewById(R.id.recycler_info);
        assertEquals(7, list.getAdapter().getItemCount());

        Class<?>[] screens = {SearchSettingActivity.class, HelpListActivity.class, StartGuideActivity.class,
                EulaActivity.class, EulaActivity.class, LicenseActivity.class, AboutActivity.class};
        for (int row = 0; row < screens.length; row++) {
            tapRow(host, list, row);
            Activity screen = host.waitForTop(screens[row].asSubclass(Activity.class), 5000);
            if (screen instanceof StartGuideActivity) {
                assertEquals("fromInformationActivity", screen.getIntent().getStringExtra("key"));
            }
            if (screen instanceof EulaActivity) {
                // the legal page to read: no Agree/Disagree bar, a back button
                boolean eula = row == 3;
                assertEquals(eula ? 1 : 4, screen.getIntent().getIntExtra("eula_type", 0));
                assertEquals(View.GONE, screen.findViewById(R.id.bottom_layout).getVisibility());
                assertEquals(screen.getString(eula ? R.string.eula : R.string.policy),
                        ((TextView) screen.findViewById(R.id.title)).getText().toString());
                String url = shadowOf((WebView) screen.findViewById(R.id.webview_eula)).getLastLoadedUrl();
                assertTrue(url, url.matches("https://legal\\.example/caravassist/prd/"
                        + (eula ? "eula" : "privacypolicy") + "/[a-z]{2}_[A-Z]{2}/index\\.html"));
            }
            screen.findViewById(R.id.back).performClick();
            host.waitForTop(InformationActivity.class, 5000);
        }
    }

    @Test
    public void kb045HasNoSearchRowAndTheOtherRowsKeepTheirScreens() {
        AppHost host = startAtHome();
        // registered at home: the model only
        host.waitForTop(HomeActivity.class, 5000).saveHuToDb("UC", "DMH-WT3800NEX/DMH-WT38NEX");
        RecyclerView list = openMenu(host).findViewById(R.id.recycler_info);
        assertEquals(6, list.getAdapter().getItemCount());
        tapRow(host, list, 0);
        host.waitForTop(HelpListActivity.class, 5000).findViewById(R.id.back).performClick();
        host.waitForTop(InformationActivity.class, 5000);
        tapRow(host, list, 5);
        host.waitForTop(AboutActivity.class, 5000);
    }
}
