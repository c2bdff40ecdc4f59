/*
 * Logs a registered KM951/JP HU in through AppSteps and checks both directions of the settings
 * exchange. The first test fills the databases before login; pullSettings then returns each reply
 * keyed by command name, with the two background replies keyed by command plus HOME or AV. The
 * second test opens the home editor and has the HU push a new layout. It checks that the layout
 * lands in the database under "1", that the open editor asks to reload it, and that after
 * confirming, the icon bar shows the pushed icons.
 */
package jp.selvedex.mbg.avh.caravassist.DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import jp.selvedex.mbg.avh.caravassist.Activity.HomeActivity;
import jp.selvedex.mbg.avh.caravassist.Activity.NewHomeCustomActivity;
import jp.selvedex.mbg.avh.caravassist.AppSteps;
import jp.selvedex.mbg.avh.caravassist.Model.BgpInfoModel;
import jp.selvedex.mbg.avh.caravassist.Model.CommonWidget;
import jp.selvedex.mbg.avh.caravassist.Model.UrlInfoModel;
import jp.selvedex.mbg.avh.caravassist.R;
import standin.AppHost;
import standin.HeadUnit;

/** The HU's settings exchange after login: it pulls the phone's settings (sequence 2) and pushes its layout (sequence 3). */
@RunWith(RobolectricTestRunner.class)
public class JsonMsgManagerTest {

    /**
     * Both stay null until loggedIn runs; tearDown hands them to endLink.
     */
    private AppHost host;
    private HeadUnit hu;

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Registers the same model, destination and firmware version that loggedIn later has the
        // HU report.
        AppSteps.registeredHu("KM951", "JP", "2.80000");
    }

    @After
    public void tearDown() {
        AppSteps.endLink(host, hu);
    }

    private void loggedIn() {
        AppSteps.allowBluetooth();
        host = AppSteps.startAtHome();
        hu = AppSteps.loggedInHu(host, "KM951", "JP", "2.80000");
    }

    @Test
    public void theHuPullsThePhonesSettingsFromItsDatabase() {
        // The icons are saved out of numeric order as 3, 1, 2, so the reply has to keep the saved
        // order.
        HomeCustomDBHelper.getInstance().saveIcons(Arrays.asList(3, 1, 2), "1", false);
        CommonWidget widget = new CommonWidget();
        widget.setId(7);
        widget.setGrid_size_x(2);
        widget.setGrid_size_y(2);
        // One 2x2 widget with id 7; the reply's first widget must carry that id.
        HomeCustomDBHelper.getInstance().saveWidgetsToDB(Collections.singletonList(widget), "1");
        BgpInfoModel home = new BgpInfoModel();
        home.setName("BGP2");
        HuDBHelper.getInstance().saveBgpHomeInfo("1", home, "BGP2");
        UrlInfoModel bookmark = new UrlInfoModel();
        bookmark.setTitle("Example");
        bookmark.setUrl("https://example.com/");
        BookMarkHelper.getInstance().saveBookMarkInfo(bookmark);
        // The settings row is read once and then updated with true, false, false; the reply below
        // shows notification_smartphone true and beep false.
        SettingDBHelper.getInstance().getNotifySetting();
        SettingDBHelper.getInstance().updateSettings(new boolean[]{true, false, false});
        // Login comes after all the saves, so sequence 2 reads what was just stored.
        loggedIn();

        Map<String, JSONObject> replies = hu.pullSettings();
        JSONObject menu = replies.get("data_home_menu_customize_reply");
        assertEquals("upper", menu.getString("icon_area_position"));
        assertEquals(Arrays.asList(3, 1, 2), menu.getJSONArray("icon_id").toJavaList(Integer.class));
        assertEquals(7, menu.getJSONArray("widget").getJSONObject(0).getIntValue("id"));
        assertEquals("BGP2", replies.get("data_background_picture_reply HOME").getString("param"));
        // AV: the table's default
        assertEquals("BGP1", replies.get("data_background_picture_reply AV").getString("param"));
        JSONArray bookmarks = replies.get("data_bookmark_list_reply").getJSONArray("bookmark");
        assertEquals(1, bookmarks.size());
        assertEquals("https://example.com/", bookmarks.getJSONObject(0).getString("url"));
        // After the pull the HU holds the phone's list, with the title at index 0.
        assertEquals("Example", hu.bookmarks().get(0)[0]);
        // No teams were saved, so the sports reply carries an empty teams array.
        assertEquals(0, replies.get("data_sports_setting_reply").getJSONArray("teams").size());
        JSONObject notification = replies.get("data_notification_setting_reply");
        assertTrue(notification.getBoolean("notification_smartphone"));
        assertEquals(false, notification.getBoolean("beep"));
    }

    @Test
    public void theHuPushesItsLayoutAndTheOpenEditorReloadsIt() {
        loggedIn();
        HomeActivity home = host.waitForTop(HomeActivity.class, 5000);
        // Row 4 of Home's list opens a dialog, and its item 0 starts NewHomeCustomActivity.
        AppSteps.tapRow(host, home.findViewById(R.id.recycler_home), 4);
        ListView items = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(0), 0, 0);
        NewHomeCustomActivity editor = host.waitForTop(NewHomeCustomActivity.class, 5000);

        // The HU's layout is area upper, icons 5, 9, 2, 4, and one 2x2 widget with id 3 at grid
        // (1, 1); pushLayout sends it as sequence 3 and returns the reply.
        hu.homeLayout("upper", Arrays.asList(5, 9, 2, 4), JSONArray.parseArray(
                "[{\"id\":3,\"grid_location_x\":1,\"grid_location_y\":1,\"grid_size_x\":2,\"grid_size_y\":2}]"));
        assertTrue(hu.pushLayout().getBoolean("result"));
        // The pushed icons are saved as given, order included.
        assertEquals(Arrays.asList(5, 9, 2, 4), HomeCustomDBHelper.getInstance().getIcons("1"));
        assertEquals("upper", HomeCustomDBHelper.getInstance().getIconAreaPosition("1"));
        assertEquals(3, HomeCustomDBHelper.getInstance().getWidgets("1").get(0).getId());

        // The open editor answers the saved layout with a dialog whose message is
        // transfer_from_av_receiver; waitFor polls up to three seconds for it.
        assertTrue(host.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && editor.getString(R.string.transfer_from_av_receiver)
                    .equals(((android.widget.TextView) d.findViewById(android.R.id.message)).getText().toString());
        }, 3000));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // pump gives the editor 300 ms to reload after the positive button, after which the icon
        // bar holds the four pushed icons.
        host.pump(300);
        RecyclerView bar = editor.findViewById(R.id.recycler_icon_bar);
        assertEquals(4, bar.getAdapter().getItemCount());
    }
}
