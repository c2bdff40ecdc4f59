/*
 * Walks from the favourites screen to the sport list, then into league lists, and compares row
 * texts against data from a SportsServer created before the app starts. For American football the
 * league list shows NFL and a conference row. Tapping that row opens a second LeagueListActivity
 * that lists the conferences, and tapping one of them opens its team list. Going back to the sport
 * list, basketball also gets a conference row while hockey shows only NHL.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import static jp.selvedex.mbg.avh.caravassist.Activity.SportsSteps.rowTexts;
import static jp.selvedex.mbg.avh.caravassist.Activity.SportsSteps.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import jp.selvedex.mbg.avh.caravassist.AppSteps;
import jp.selvedex.mbg.avh.caravassist.R;
import standin.AppHost;
import standin.SportsServer;

/** A sport's leagues, with its college conferences behind one row of their own. */
@RunWith(RobolectricTestRunner.class)
public class LeagueListActivityTest {

    @Test
    public void conferencesAreListedBehindTheirOwnRow() throws Exception {
        new SportsServer();
        AppHost host = SportsSteps.startWithCatalogue();
        FavTeamActivity favourites = SportsSteps.openFavourites(host);
        // Row 0 of the favourites list leads to the sport list.
        AppSteps.tapRow(host, favourites.findViewById(R.id.recycler_sports_fav_team), 0);
        SportsListActivity sports = host.waitForTop(SportsListActivity.class, 5000);
        RecyclerView sportList = sports.findViewById(R.id.recycler_sports);

        tapRow(host, sportList, R.id.tv_ri_sports, "AmericanFootball");
        LeagueListActivity leagues = host.waitForTop(LeagueListActivity.class, 5000);
        String conferenceRow = leagues.getString(R.string.NCAAF_Conference);
        // Two rows: the professional league, then the conference row named by a string resource.
        assertEquals(List.of("NFL", conferenceRow), rowTexts(host, leagues.findViewById(R.id.recycler_legal), R.id.tv_ri_sports));
        tapRow(host, leagues.findViewById(R.id.recycler_legal), R.id.tv_ri_sports, conferenceRow);

        LeagueListActivity conferences = host.waitForTop(LeagueListActivity.class, 5000);
        // The conferences appear in a new LeagueListActivity, not in the same instance.
        assertTrue(conferences != leagues);
        List<String> names = rowTexts(host, conferences.findViewById(R.id.recycler_legal), R.id.tv_ri_sports);
        assertTrue(names.toString(), names.containsAll(List.of("ACC Football", "SEC Football")));
        assertFalse(names.contains("NFL"));
        // No row text contains " - NCAAF", so only the conferences themselves are listed.
        assertFalse("NCAA sub-leagues are not listed", names.toString().contains(" - NCAAF"));
        tapRow(host, conferences.findViewById(R.id.recycler_legal), R.id.tv_ri_sports, "SEC Football");
        RecyclerView teamList = host.waitForTop(TeamListActivity.class, 5000).findViewById(R.id.recycler_team);
        // Team rows load asynchronously; waits up to 5000 ms for the adapter to fill before the
        // names are read.
        assertTrue(host.waitFor(() -> teamList.getAdapter().getItemCount() > 0, 5000));
        assertEquals(List.of("Alabama Crimson Tide", "Georgia Bulldogs"), rowTexts(host, teamList, R.id.tv_ri_sports_team));

        // Three backs close the team list, the conference list and the league list, leaving the
        // sport list on top.
        host.back();
        host.back();
        host.back();
        host.waitForTop(SportsListActivity.class, 5000);
        tapRow(host, sportList, R.id.tv_ri_sports, "BasketBall");
        leagues = host.waitForTop(LeagueListActivity.class, 5000);
        assertEquals(List.of("NBA", leagues.getString(R.string.NCAAB_Conference)),
                rowTexts(host, leagues.findViewById(R.id.recycler_legal), R.id.tv_ri_sports));
        // One back closes the basketball league list.
        host.back();
        tapRow(host, sportList, R.id.tv_ri_sports, "Hockey");
        leagues = host.waitForTop(LeagueListActivity.class, 5000);
        assertEquals("no conferences, no conference row", List.of("NHL"),
                rowTexts(host, leagues.findViewById(R.id.recycler_legal), R.id.tv_ri_sports));
    }
}
