/*
 * Checks the bookmark list that sequence 2 hands the HU. Each test saves phone bookmarks through
 * BookmarkSteps, then loggedIn starts Home and logs the HU in, and the HU's own list is set
 * afterwards with bookmark(title, url, icon). pullSettings runs sequence 2 and returns its replies
 * keyed by command. After a full reply the HU holds the phone's list, and later pulls compare
 * against it. A reply with no reason carries the list; reason no_need means the two lists already
 * match.
 */
package jp.selvedex.mbg.avh.caravassist.DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Set;

import jp.selvedex.mbg.avh.caravassist.Activity.BookmarkSteps;
import jp.selvedex.mbg.avh.caravassist.AppSteps;
import standin.AppHost;
import standin.HeadUnit;

/** The HU pulls the bookmark list in sequence 2 (data_bookmark_list_request) with the list it holds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JsonMsgManagerBookmarkTest {

    /**
     * Both are set in loggedIn and handed to endLink in tearDown.
     */
    private AppHost host;
    private HeadUnit hu;

    @After
    public void tearDown() {
        AppSteps.endLink(host, hu);
    }

    @Test
    public void theHuGetsThePhonesListWithBase64IconsThenNoNeedWhileItsListMatches() throws Exception {
        // Audio is saved with a red icon and Cars with colour 0; the reply below gives Cars an
        // empty icon string.
        BookmarkSteps.save("Audio", "https://www.example.org/audio/", 1, Color.RED);
        BookmarkSteps.save("Cars", "https://www.example.org/cars/", 2, 0);
        // The HU starts out holding only Audio with no icon, so its list differs from the phone's
        // and the first pull sends the whole list.
        loggedIn().bookmark("Audio", "https://www.example.org/audio/", null);

        JSONObject reply = hu.pullSettings().get("data_bookmark_list_reply");
        assertNull(reply.getString("reason"));
        JSONArray list = reply.getJSONArray("bookmark");
        assertEquals(2, list.size());
        // Each entry carries exactly title, url and icon, and no other key.
        assertEquals(Set.of("title", "url", "icon"), list.getJSONObject(0).keySet());
        assertEquals("", list.getJSONObject(1).getString("icon"));
        // The HU keeps each bookmark as an array with the title at index 0 and the icon bytes at
        // index 2; a red pixel at (5, 5) shows that the Base64 icon comes back as an image.
        byte[] icon = (byte[]) hu.bookmarks().get(0)[2];
        assertEquals(Color.RED, BitmapFactory.decodeByteArray(icon, 0, icon.length).getPixel(5, 5));
        assertEquals("Cars", hu.bookmarks().get(1)[0]);

        // The second pull changes nothing, the lists now match, so no list is sent.
        assertEquals("no_need", hu.pullSettings().get("data_bookmark_list_reply").getString("reason"));
    }

    @Test
    public void anotherIconOrTitleOnTheHuGetsThePhonesListAgain() throws Exception {
        BookmarkSteps.save("Audio", "https://www.example.org/audio/", 1, Color.RED);
        // Same title and url as the phone's, but a blue PNG icon against the phone's red one.
        loggedIn().bookmark("Audio", "https://www.example.org/audio/", BookmarkSteps.png(96, Color.BLUE));

        assertNull(hu.pullSettings().get("data_bookmark_list_reply").getString("reason"));
        // A title edited only on the HU makes the lists differ again, so the next pull resends the
        // list and the phone's title returns.
        hu.bookmarks().get(0)[0] = "Audio news";
        assertNull(hu.pullSettings().get("data_bookmark_list_reply").getString("reason"));
        assertEquals("Audio", hu.bookmarks().get(0)[0]);
    }

    /** Home with the registered HU, which connects and logs in (sequence 1); the HU's bookmarks are set after. */
    private HeadUnit loggedIn() {
        // Bluetooth is turned on in the shadow adapter before the app starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppSteps.allowBluetooth();
        host = BookmarkSteps.startAtHome();
        hu = AppSteps.loggedInHu(host, "KM836", "UC", "1.55000");
        return hu;
    }
}
