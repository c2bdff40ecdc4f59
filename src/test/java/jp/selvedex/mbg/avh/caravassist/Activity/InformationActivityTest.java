/*
 * Opens the menu from Home, taps each row in turn and checks that the right screen opens, then
 * goes back to the menu before tapping the next row. StartGuideActivity and EulaActivity are also
 * checked for the extras they receive, and EulaActivity for its title, hidden bottom bar and the
 * URL its WebView loads. A second test saves a KB045 model as registered at home and finds one row
 * fewer, with help now at row 0 and About at row 5.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import static jp.selvedex.mbg.avh.caravassist.AppSteps.openMenu;
import static jp.selvedex.mbg.avh.caravassist.AppSteps.startAtHome;
import static jp.selvedex.mbg.avh.caravassist.AppSteps.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.selvedex.mbg.avh.caravassist.R;
import standin.AppHost;

/** The menu (InformationActivity) opened from Home's nav button, and where each of its rows leads. */
@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest {

    @Test
    public void eachRowOpensItsScreen() {
        AppHost host = startAtHome();
        InformationActivity menu = openMenu(host);
        RecyclerView list = menu.findViewById(R.id.recycler_info);
        // Seven rows with no HU registered.
        assertEquals(7, list.getAdapter().getItemCount());

        // The array index is the row number, so rows 3 and 4 both open EulaActivity.
        Class<?>[] screens = {SearchSettingActivity.class, HelpListActivity.class, StartGuideActivity.class,
                EulaActivity.class, EulaActivity.class, LicenseActivity.class, AboutActivity.class};
        for (int row = 0; row < screens.length; row++) {
            tapRow(host, list, row);
            // asSubclass lets the Class<?> entries be passed to waitForTop, and the wait fails if
            // another screen comes to the top.
            Activity screen = host.waitForTop(screens[row].asSubclass(Activity.class), 5000);
            if (screen instanceof StartGuideActivity) {
                assertEquals("fromInformationActivity", screen.getIntent().getStringExtra("key"));
            }
            if (screen instanceof EulaActivity) {
                // the legal page to read: no Agree/Disagree bar, a back button
                boolean eula = row == 3;
                // Row 3 passes eula_type 1 and row 4 passes 4. The default 0 is returned when the
                // extra is missing, which fails either check.
                assertEquals(eula ? 1 : 4, screen.getIntent().getIntExtra("eula_type", 0));
                assertEquals(View.GONE, screen.findViewById(R.id.bottom_layout).getVisibility());
                assertEquals(screen.getString(eula ? R.string.eula : R.string.policy),
                        ((TextView) screen.findViewById(R.id.title)).getText().toString());
                String url = shadowOf((WebView) screen.findViewById(R.id.webview_eula)).getLastLoadedUrl();
                // The loaded URL must be the eula or privacypolicy page under a locale folder of
                // two lowercase letters, an underscore and two uppercase letters.
                assertTrue(url, url.matches("https://legal\\.example/caravassist/prd/"
                        + (eula ? "eula" : "privacypolicy") + "/[a-z]{2}_[A-Z]{2}/index\\.html"));
            }
            // Back returns to the menu before the next row is tapped, so every tap hits the same
            // list.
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
        // Six rows: the first row of the seven-row menu, the search screen, is gone.
        assertEquals(6, list.getAdapter().getItemCount());
        // Row 0 now opens help, one position earlier than in the full menu.
        tapRow(host, list, 0);
        host.waitForTop(HelpListActivity.class, 5000).findViewById(R.id.back).performClick();
        host.waitForTop(InformationActivity.class, 5000);
        // Row 5 now opens About, which is row 6 in the full menu.
        tapRow(host, list, 5);
        host.waitForTop(AboutActivity.class, 5000);
    }
}
