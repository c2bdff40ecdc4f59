/*
 * Covers favourite teams through SportsSteps. Each check creates a SportsServer and starts the app
 * with the catalogue. Teams are then either picked by browsing Sports, League and Team, or stored
 * directly by season id with chosen before favourites is opened from Home. Row helpers take the
 * host so they can wait for list contents. The third check links a HeadUnit over Bluetooth and
 * pulls its sports settings; linkedHost and hu keep that link so tearDown can end it whether the
 * check passes or fails.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import static jp.selvedex.mbg.avh.caravassist.Activity.SportsSteps.browseToTeams;
import static jp.selvedex.mbg.avh.caravassist.Activity.SportsSteps.chosen;
import static jp.selvedex.mbg.avh.caravassist.Activity.SportsSteps.openFavourites;
import static jp.selvedex.mbg.avh.caravassist.Activity.SportsSteps.row;
import static jp.selvedex.mbg.avh.caravassist.Activity.SportsSteps.rowTexts;
import static jp.selvedex.mbg.avh.caravassist.Activity.SportsSteps.starOf;
import static jp.selvedex.mbg.avh.caravassist.Activity.SportsSteps.startWithCatalogue;
import static jp.selvedex.mbg.avh.caravassist.Activity.SportsSteps.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import jp.selvedex.mbg.avh.caravassist.AppSteps;
import jp.selvedex.mbg.avh.caravassist.R;
import standin.AppHost;
import standin.HeadUnit;
import standin.SportsServer;

/** Favourite sports teams: picked by browsing from the favourites screen (opened from Home), starred and removed there. */
@RunWith(RobolectricTestRunner.class)
public class FavTeamActivityTest {

    @Test
    public void teamsPickedInALeagueBecomeStarredFavourites() throws Exception {
        new SportsServer();
        AppHost host = startWithCatalogue();
        TeamListActivity teams = browseToTeams(host, "Soccer", "MLS");
        RecyclerView teamList = teams.findViewById(R.id.recycler_team);
        // The MLS teams come back in alphabetical order, which fixes the row indexes used below.
        assertEquals(List.of("Atlanta United", "Columbus Crew", "LA Galaxy", "Seattle Sounders"),
                rowTexts(host, teamList, R.id.tv_ri_sports_team));
        // Tapping a team row ticks its checkbox. Two rows that are not next to each other are
        // picked.
        for (String name : new String[]{"Columbus Crew", "Seattle Sounders"}) {
            View row = tapRow(host, teamList, R.id.tv_ri_sports_team, name);
            assertTrue(name + " is checked", row.<CheckBox>findViewById(R.id.team_selection).isChecked());
        }
        // the list stores each team's logo as it comes in, and shows it
        assertTrue("the logos are stored", host.waitFor(() -> IntStream.of(1, 3).allMatch(i ->
                row(host, teamList, i).<ImageView>findViewById(R.id.img_ri_team_logo).getDrawable() instanceof BitmapDrawable), 10000));
        // The right button confirms the picks and moves on to favourites.
        teams.findViewById(R.id.rightBtn).performClick();

        FavTeamActivity favourites = host.waitForTop(FavTeamActivity.class, 5000);
        // The pump lets the browse screens finish, so none of the three can be found any more.
        host.pump(200);
        assertNull(host.find(SportsListActivity.class));
        assertNull(host.find(LeagueListActivity.class));
        assertNull(host.find(TeamListActivity.class));
        RecyclerView favList = favourites.findViewById(R.id.recycler_sports_fav_team);
        assertEquals(List.of("Columbus Crew", "Seattle Sounders"), rowTexts(host, favList, R.id.tv_ri_fav_team_name).subList(0, 2));
        // Two teams plus the trailing add row make three items.
        assertEquals("and the add row", 3, favList.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            View row = row(host, favList, i);
            // Teams picked while browsing start out starred.
            assertEquals(R.drawable.favorite_registered, starOf(row));
            assertTrue("the stored logo", row.<ImageView>findViewById(R.id.img_ri_fav_team_logo).getDrawable() instanceof BitmapDrawable);
        }
        host.back();
        // Back goes straight to Home, not through the closed browse screens.
        assertEquals("Back leaves the favourites", HomeActivity.class, host.top().getClass());
    }

    @Test
    public void theStarChoosesWhatGoesToTheHuAndEditRemovesTeams() throws Exception {
        new SportsServer();
        AppHost host = startWithCatalogue();
        // Stores three teams under the EPL season id without going through the browse screens.
        chosen("GNS0EPLCURR0003", "Arsenal", "Manchester City", "Newcastle United");
        FavTeamActivity favourites = openFavourites(host);
        RecyclerView favList = favourites.findViewById(R.id.recycler_sports_fav_team);
        assertEquals(List.of("Arsenal", "Manchester City", "Newcastle United"),
                rowTexts(host, favList, R.id.tv_ri_fav_team_name).subList(0, 3));

        // Row 1 is Manchester City; clicking its star marks it unregistered.
        row(host, favList, 1).findViewById(R.id.btn_ri_fav_team_collect).performClick();
        host.pump(100);
        assertEquals(R.drawable.favorite_unregistered, starOf(row(host, favList, 1)));

        favourites.findViewById(R.id.rightBtn).performClick();
        host.pump(100);
        // The right button puts the list into edit mode, where the count of 3 means only the three
        // teams show and the add row is gone.
        assertEquals("no add row while editing", 3, favList.getAdapter().getItemCount());
        // Arsenal is ticked for removal; the second right-button press applies it and leaves edit
        // mode.
        row(host, favList, 0).findViewById(R.id.cb_ri_fav_team_select).performClick();
        favourites.findViewById(R.id.rightBtn).performClick();
        host.pump(100);
        assertEquals(List.of("Manchester City", "Newcastle United"), rowTexts(host, favList, R.id.tv_ri_fav_team_name).subList(0, 2));

        // as left, when opened again from Home
        host.back();
        // Reopening shows what was saved: the add row is back (two teams plus add), and City's
        // star is still off.
        favList = openFavourites(host).findViewById(R.id.recycler_sports_fav_team);
        assertEquals(3, favList.getAdapter().getItemCount());
        assertEquals(List.of("Manchester City", "Newcastle United"), rowTexts(host, favList, R.id.tv_ri_fav_team_name).subList(0, 2));
        assertEquals(R.drawable.favorite_unregistered, starOf(row(host, favList, 0)));
        assertEquals(R.drawable.favorite_registered, starOf(row(host, favList, 1)));
    }

    /**
     * Only the Bluetooth check assigns these; in the other checks they are still null when
     * tearDown passes them to endLink.
     */
    private AppHost linkedHost;
    private HeadUnit hu;

    @After
    public void tearDown() {
        AppSteps.endLink(linkedHost, hu);
    }

    @Test
    public void theHuPullsTheStarredTeamsInSequenceTwo() throws Exception {
        // Bluetooth is enabled and allowed before the app starts, so the head unit can link.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppSteps.allowBluetooth();
        new SportsServer();
        // The chained assignment keeps the host for tearDown.
        AppHost host = linkedHost = startWithCatalogue();
        // Three teams across two seasons; after City is unstarred, two are expected to be sent.
        chosen("GNS0EPLCURR0003", "Arsenal", "Manchester City");
        chosen("GNS0NBACURR0009", "Boston Celtics");
        hu = AppSteps.loggedInHu(host, "KM836", "UC", "1.50000");
        RecyclerView favList = openFavourites(host).findViewById(R.id.recycler_sports_fav_team);
        // City's row is found by name rather than by assumed position before its star is turned
        // off.
        int city = rowTexts(host, favList, R.id.tv_ri_fav_team_name).indexOf("Manchester City");
        row(host, favList, city).findViewById(R.id.btn_ri_fav_team_collect).performClick();
        // The pump lets the change settle before the head unit pulls its settings.
        host.pump(100);

        JSONArray teams = hu.pullSettings().get("data_sports_setting_reply").getJSONArray("teams");
        Map<String, List<String>> sent = new HashMap<>();
        // Builds team_id to [league_id, sports_name]; a repeated team_id would overwrite the
        // earlier entry.
        for (int i = 0; i < teams.size(); i++) {
            JSONObject team = teams.getJSONObject(i);
            sent.put(team.getString("team_id"), List.of(team.getString("league_id"), team.getString("sports_name")));
        }
        // league_id: the season the team was stored under
        assertEquals(Map.of("GNT0ARSNAL00005", List.of("GNS0EPLCURR0003", "Soccer"),
                "GNT0BOSCEL00017", List.of("GNS0NBACURR0009", "BasketBall")), sent);
    }
}
