/*
 * Checks the bookmark list screen. Bookmarks are saved directly with BookmarkSteps.save, giving
 * title, URL, order index and icon colour, before Home starts. The list is opened from Home with
 * openList and read through titles and row. Reopening after host.back() shows what was stored. The
 * checks cover row order and tile looks with the trailing add tile, how the search box handles a
 * URL or words with the engine picked in Search settings, and edit mode's delete and rename
 * alongside drag reordering.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import static jp.selvedex.mbg.avh.caravassist.Activity.BookmarkSteps.openList;
import static jp.selvedex.mbg.avh.caravassist.Activity.BookmarkSteps.row;
import static jp.selvedex.mbg.avh.caravassist.Activity.BookmarkSteps.save;
import static jp.selvedex.mbg.avh.caravassist.Activity.BookmarkSteps.startAtHome;
import static jp.selvedex.mbg.avh.caravassist.Activity.BookmarkSteps.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.AppSteps;
import jp.selvedex.mbg.avh.caravassist.DB.BookMarkHelper;
import jp.selvedex.mbg.avh.caravassist.Model.UrlInfoModel;
import jp.selvedex.mbg.avh.caravassist.R;
import standin.AppHost;

/** The bookmark list opened from Home's browser row: the tiles, the search box, edit mode and drag. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FavWebsiteListActivityTest {

    @Test
    public void listShowsBookmarksInOrderWithIconOrFirstLetterAndAddTileUpTo16() throws Exception {
        // Saved out of order with order indexes 3, 1 and 2, so the list should show Audio, maps,
        // Cars. A colour of 0 is used for the bookmarks shown without an icon.
        save("Cars", "https://www.example.org/cars/", 3, 0);
        save("Audio", "https://www.example.org/audio/", 1, Color.RED);
        save("maps", "https://www.example.org/maps/", 2, 0);
        AppHost host = startAtHome();
        FavWebsiteListActivity list = openList(host);

        assertEquals(List.of("Audio", "maps", "Cars"), titles(list, 3));
        ImageView icon = row(list, 0).itemView.findViewById(R.id.bookmark_icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // Audio's tile shows the red bitmap it was saved with.
        assertEquals(Color.RED, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(10, 10));
        assertEquals(View.VISIBLE, row(list, 1).itemView.findViewById(R.id.test_framelayout).getVisibility());
        assertEquals("m", ((TextView) row(list, 1).itemView.findViewById(R.id.texttest)).getText().toString());
        // Row 3 follows the three bookmarks, so it is the add tile.
        View addTile = row(list, 3).itemView;
        assertEquals(View.VISIBLE, addTile.findViewById(R.id.add_website_layout).getVisibility());
        SearchView search = list.findViewById(R.id.btn_website_search);
        assertFalse(search.hasFocus());
        // Tapping the add tile moves focus to the search box.
        addTile.performClick();
        assertTrue(search.hasFocus());

        // Thirteen more bookmarks bring the total to sixteen.
        for (int i = 4; i <= 16; i++) {
            save("Site " + i, "https://www.example.org/" + i + "/", i, 0);
        }
        host.back();
        list = openList(host);
        // With sixteen bookmarks there are only sixteen items, so no add tile follows; row 15
        // keeps its add layout hidden.
        assertEquals(16, ((RecyclerView) list.findViewById(R.id.recycler_website)).getAdapter().getItemCount());
        assertEquals("Site 16", titles(list, 16).get(15));
        assertEquals(View.GONE, row(list, 15).itemView.findViewById(R.id.add_website_layout).getVisibility());
    }

    @Test
    public void searchBoxOpensAUrlOrSearchesWithTheEngineChosenInSearchSettings() {
        AppHost host = startAtHome();
        // Menu row 0 opens Search settings, where Bing is picked. The two backs return to Home.
        AppSteps.tapRow(host, AppSteps.openMenu(host).findViewById(R.id.recycler_info), 0);
        host.waitForTop(SearchSettingActivity.class, 5000).findViewById(R.id.radio_bing).performClick();
        host.back();
        host.back();

        FavWebsiteListActivity list = openList(host);
        ((SearchView) list.findViewById(R.id.btn_website_search)).setQuery("www.example.org/news/", true);
        BrowserFavActivity browser = host.waitForTop(BrowserFavActivity.class, 5000);
        // Input that looks like a host and path is opened as an https URL.
        assertEquals("https://www.example.org/news/", shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());

        host.back();
        list = host.waitForTop(FavWebsiteListActivity.class, 5000);
        ((SearchView) list.findViewById(R.id.btn_website_search)).setQuery("car audio", true);
        browser = host.waitForTop(BrowserFavActivity.class, 5000);
        // Plain words go to the chosen engine, with the space encoded as %20.
        assertEquals("https://www.bing.com/search?q=car%20audio",
                shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void editModeDeletesCheckedWithIconRenamesAndDragReorders() throws Exception {
        save("Audio", "https://www.example.org/audio/", 1, Color.RED);
        // save returns the path of the icon file it wrote, so the deletion of that file can be
        // checked later.
        String mapsIcon = save("Maps", "https://www.example.org/maps/", 2, Color.BLUE);
        save("Cars", "https://www.example.org/cars/", 3, 0);
        AppHost host = startAtHome();
        FavWebsiteListActivity list = openList(host);

        // a long press starts the drag that ItemTouchHelper hands the list's callback; the first row goes onto the second
        RecyclerView recycler = list.findViewById(R.id.recycler_website);
        // Drag is on outside edit mode. Calling onMove directly drops row 0 onto row 1, giving
        // Maps, Audio, Cars.
        assertTrue(list.callBack.isLongPressDragEnabled());
        list.callBack.onMove(recycler, row(list, 0), row(list, 1));
        host.pump(100);
        assertEquals(List.of("Maps", "Audio", "Cars"), titles(list, 3));

        list.findViewById(R.id.rightBtn).performClick();
        // Edit mode turns drag off.
        assertFalse(list.callBack.isLongPressDragEnabled());
        // After the move, row 0 is Maps, which is ticked for deletion; row 1 is Audio, which is
        // renamed.
        row(list, 0).itemView.findViewById(R.id.bookmark_checkbox).performClick();
        ((EditText) row(list, 1).itemView.findViewById(R.id.bookmark_title)).setText("Audio news");
        list.findViewById(R.id.rightBtn).performClick();
        host.pump(100);
        // Deleting Maps also deletes its icon file.
        assertFalse(new File(mapsIcon).exists());

        host.back();
        list = openList(host);
        assertEquals(List.of("Audio news", "Cars"), titles(list, 2));
        List<String> saved = new ArrayList<>();
        for (UrlInfoModel model : BookMarkHelper.getInstance().getAllBookMarkList()) {
            saved.add(model.getTitle() + "@" + model.getOrderIndex());
        }
        // After the move Maps was 1, Audio 2 and Cars 3. Deleting Maps leaves the others at 2 and
        // 3; they are not renumbered.
        assertEquals(List.of("Audio news@2", "Cars@3"), saved);
    }
}
