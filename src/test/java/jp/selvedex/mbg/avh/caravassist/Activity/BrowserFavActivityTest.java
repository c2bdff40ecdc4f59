package jp.selvedex.mbg.avh.caravassist.Activity;

import static jp.selvedex.mbg.avh.caravassist.Activity.BookmarkSteps.openList;
import static jp.selvedex.mbg.avh.caravassist.Activity.BookmarkSteps.png;
import static jp.selvedex.mbg.avh.caravassist.Activity.BookmarkSteps.row;
import static jp.selvedex.mbg.avh.caravassist.Activity.BookmarkSteps.save;
import static jp.selvedex.mbg.avh.caravassist.Activity.BookmarkSteps.startAtHome;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import jp.selvedex.mbg.avh.caravassist.DB.BookMarkHelper;
import jp.selvedex.mbg.avh.caravassist.R;
import standin.AppHost;
import standin.WebSite;
import standin.WebViewEngine;

/** The browser opened from the bookmark list: adding and removing the page, and the icons kept on close. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowserFavActivityTest {

    @Test
    public void starOrButtonAddsOrRemovesUpTo16AndCloseDownloadsEachTouchIcon() throws Exception {
        // Fourteen bookmarks with order indexes 1 to 14 leave room for exactly two more before the
        // sixteen-bookmark limit reached below.
        for (int i = 1; i <= 14; i++) {
            save("Site " + i, "https://www.example.org/" + i + "/", i, 0);
        }
        // The news page offers a 120 and a 180 pixel touch icon plus a favicon. The shop page
        // gives a relative href that resolves against /shop/ to /shop/icons/shop.png. The full
        // page declares no icon at all.
        new WebSite("www.example.org")
                .put("/news/", "<html><head><title>News</title><link rel=\"apple-touch-icon\" sizes=\"120x120\" href=\"/icons/t120.png\">"
                        + "<link rel=\"apple-touch-icon\" sizes=\"180x180\" href=\"/icons/t180.png\"><link rel=\"icon\" href=\"/fav.png\"></head></html>")
                .put("/icons/t120.png", png(120, Color.GREEN)).put("/icons/t180.png", png(180, Color.RED)).put("/fav.png", png(16, Color.BLUE))
                .put("/shop/", "<html><head><title>Shop</title><link rel=\"apple-touch-icon-precomposed\" href=\"icons/shop.png\"></head></html>")
                .put("/shop/icons/shop.png", png(152, Color.YELLOW))
                .put("/full/", "<html><head><title>Full</title></head></html>");
        AppHost host = startAtHome();
        BrowserFavActivity browser = search(host, openList(host), "www.example.org/news/");
        View star = browser.findViewById(R.id.searchImage);
        // The star toggles: the first click saves the page (14 to 15), the second removes that
        // same page (back to 14).
        star.performClick();
        assertEquals(15, BookMarkHelper.getInstance().getAllBookMarkList().size());
        star.performClick();
        assertEquals(14, BookMarkHelper.getInstance().getAllBookMarkList().size());
        View button = browser.findViewById(R.id.addUrlBtn);
        long down = SystemClock.uptimeMillis();
        // The add button gets a raw down/up pair 50 ms apart instead of performClick, so its touch
        // handling must add the page, bringing the count back to 15.
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(15, BookMarkHelper.getInstance().getAllBookMarkList().size());

        // The shop page becomes the sixteenth bookmark, so the star on the full page is one over
        // the limit.
        go(browser, "www.example.org/shop/");
        star.performClick();
        go(browser, "www.example.org/full/");
        star.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The refusal is the browser_max_number dialog; pressing its positive button leaves the
        // count at 16.
        assertEquals(browser.getString(R.string.browser_max_number), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(16, BookMarkHelper.getInstance().getAllBookMarkList().size());

        browser.findViewById(R.id.browser_btn_close).performClick();
        // Icons are fetched as the browser closes, so the list gets up to 10 s to come back on
        // top.
        FavWebsiteListActivity list = host.waitForTop(FavWebsiteListActivity.class, 10000);
        assertEquals(16, ((RecyclerView) list.findViewById(R.id.recycler_website)).getAdapter().getItemCount());
        // The news bookmark is row 14, right after the fourteen seeded rows 0 to 13. Red at (90,
        // 90), the middle of a 180-pixel image, and a width of 180 show that the larger touch icon
        // was kept over the 120 one and the favicon.
        assertEquals(Color.RED, icon(row(list, 14)).getPixel(90, 90));
        assertEquals(180, icon(row(list, 14)).getWidth());
        // Row 15 is the shop bookmark, so its relative touch icon was resolved and downloaded.
        assertEquals(Color.YELLOW, icon(row(list, 15)).getPixel(10, 10));
    }

    @Test
    public void withoutATouchIconTheFaviconIsKeptElseTheTileShowsTheFirstLetter() throws Exception {
        // The broken page's touch icon points to /gone.png, which the site does not serve, leaving
        // only the favicon. The bare page declares neither.
        new WebSite("www.example.org")
                .put("/broken/", "<html><head><title>Broken</title><link rel=\"apple-touch-icon\" href=\"/gone.png\">"
                        + "<link rel=\"icon\" href=\"/fav.png\"></head></html>")
                .put("/fav.png", png(16, Color.BLUE))
                .put("/bare/", "<html><head><title>bare page</title></head></html>");
        AppHost host = startAtHome();
        BrowserFavActivity browser = search(host, openList(host), "www.example.org/broken/");
        browser.findViewById(R.id.searchImage).performClick();
        // the next page has no favicon: its bookmark gets none, and the first keeps its own
        go(browser, "www.example.org/bare/");
        browser.findViewById(R.id.searchImage).performClick();
        // Back returns to the list just as the close button does, and icons are still expected
        // afterwards.
        browser.onBackPressed();
        FavWebsiteListActivity list = host.waitForTop(FavWebsiteListActivity.class, 10000);
        // Sampling (8, 8), the middle of the 16-pixel favicon, shows the broken page kept the blue
        // favicon.
        assertEquals(Color.BLUE, icon(row(list, 0)).getPixel(8, 8));
        // With no icon, the tile shows the frame with the first letter of the title "bare page".
        assertEquals(View.VISIBLE, row(list, 1).itemView.findViewById(R.id.test_framelayout).getVisibility());
        assertEquals("b", ((TextView) row(list, 1).itemView.findViewById(R.id.texttest)).getText().toString());
    }

    /** Types text in the list's search box; the WebView then loads the page. */
    private static BrowserFavActivity search(AppHost host, FavWebsiteListActivity list, String text) throws IOException {
        ((SearchView) list.findViewById(R.id.btn_website_search)).setQuery(text, true);
        // Submitting the query makes the list start the browser, which must reach the top within 5
        // s.
        BrowserFavActivity browser = host.waitForTop(BrowserFavActivity.class, 5000);
        // The WebView is only asked to load; loadRequested performs that load from the served site
        // so the browser sees the page.
        WebViewEngine.loadRequested(browser.findViewById(R.id.webview));
        return browser;
    }

    /** Types a URL in the browser's own search box; the WebView then loads the page. */
    private static void go(BrowserFavActivity browser, String text) throws IOException {
        ((android.widget.SearchView) browser.findViewById(R.id.searchEt)).setQuery(text, true);
        // The browser's box is the framework SearchView, unlike the list's appcompat one, so the
        // cast must match or it throws ClassCastException.
        WebViewEngine.loadRequested(browser.findViewById(R.id.webview));
    }

    /**
     * The cast assumes the row's ImageView holds a BitmapDrawable, so call this only on rows that
     * have an icon, not on letter tiles.
     */
    private static Bitmap icon(RecyclerView.ViewHolder row) {
        return ((BitmapDrawable) ((ImageView) row.itemView.findViewById(R.id.bookmark_icon)).getDrawable()).getBitmap();
    }
}
