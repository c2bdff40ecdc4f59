/*
 * Drives the search-engine setting, which is reached as the first row of the menu list. The tests
 * check that each choice is stored in SPHelper as a number and shown checked on the next visit,
 * and that the browser's keyword search builds its URL with the chosen engine. Each visit returns
 * to Home through the back button of the setting and then of the menu, so the next step finds Home
 * on top.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import static jp.selvedex.mbg.avh.caravassist.AppSteps.openMenu;
import static jp.selvedex.mbg.avh.caravassist.AppSteps.registeredHu;
import static jp.selvedex.mbg.avh.caravassist.AppSteps.startAtHome;
import static jp.selvedex.mbg.avh.caravassist.AppSteps.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.RadioButton;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.selvedex.mbg.avh.caravassist.DB.SPHelper;
import jp.selvedex.mbg.avh.caravassist.R;
import standin.AppHost;

/** The search engine chosen in the menu, and the browser's keyword search that uses it. */
@RunWith(RobolectricTestRunner.class)
public class SearchSettingActivityTest {

    /**
     * Row 0 of the menu's list is the search setting; this waits up to 5000 ms for that screen to
     * be on top.
     */
    private static SearchSettingActivity openSearchSetting(AppHost host) {
        tapRow(host, openMenu(host).findViewById(R.id.recycler_info), 0);
        return host.waitForTop(SearchSettingActivity.class, 5000);
    }

    @Test
    public void chosenEngineIsUsedByTheBrowserSearch() {
        registeredHu("KM836", "UC", "1.50000");
        AppHost host = startAtHome();
        SearchSettingActivity setting = openSearchSetting(host);
        setting.findViewById(R.id.radio_bing).performClick();
        setting.findViewById(R.id.back).performClick();
        host.waitForTop(InformationActivity.class, 5000).findViewById(R.id.back).performClick();

        // Row 0 of Home's list opens the bookmark list, and setQuery with submit true there starts
        // the keyword search.
        RecyclerView homeList = host.waitForTop(HomeActivity.class, 5000).findViewById(R.id.recycler_home);
        tapRow(host, homeList, 0);
        FavWebsiteListActivity bookmarks = host.waitForTop(FavWebsiteListActivity.class, 5000);
        ((SearchView) bookmarks.findViewById(R.id.btn_website_search)).setQuery("car audio", true);
        BrowserFavActivity browser = host.waitForTop(BrowserFavActivity.class, 5000);
        // The space in the query is percent-encoded as %20, not +, in the search URL.
        assertEquals("https://www.bing.com/search?q=car%20audio",
                shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void eachEngineIsStoredUnderItsNumberAndShownCheckedNextTime() {
        AppHost host = startAtHome();
        // The array is indexed by the stored engine number (0 to 3 in this order), so
        // radios[stored] is the button that must show checked.
        int[] radios = {R.id.radio_google, R.id.radio_bing, R.id.radio_yahoo, R.id.radio_yandex};
        // Google (0) is stored at first; then Bing, Yahoo, Yandex and Google again
        for (int engine : new int[] {1, 2, 3, 0}) {
            SearchSettingActivity setting = openSearchSetting(host);
            // On the first pass this reads 0, the default; later passes read what the previous
            // pass stored, so each pass checks the one before it.
            int stored = SPHelper.getInstance().getSearchEngine();
            assertTrue(((RadioButton) setting.findViewById(radios[stored])).isChecked());
            setting.findViewById(radios[engine]).performClick();
            // The click alone stores the choice; nothing else is pressed before the value is read
            // back.
            assertEquals(engine, SPHelper.getInstance().getSearchEngine());
            // Backing out of both screens puts Home on top again, which the next openSearchSetting
            // needs.
            setting.findViewById(R.id.back).performClick();
            host.waitForTop(InformationActivity.class, 5000).findViewById(R.id.back).performClick();
        }
    }
}
