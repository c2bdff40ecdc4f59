/*
 * Exercises the name search on the favourites screen over the downloaded sports catalogue. Typing
 * part of a name lists the matching teams or leagues; ticking a team and tapping Done stores it as
 * a favourite, and tapping a league opens its team list. The same five-favourite limit applies,
 * and it counts the teams already stored for any season. Each test first waits for the catalogue
 * refresh to end, because the search reads the stored data.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import static jp.selvedex.mbg.avh.caravassist.Activity.SportsSteps.rowTexts;
import static jp.selvedex.mbg.avh.caravassist.Activity.SportsSteps.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import jp.selvedex.mbg.avh.caravassist.R;
import standin.AppHost;
import standin.SportsServer;

/** Searching the stored teams and leagues by name, from the favourites screen. */
@RunWith(RobolectricTestRunner.class)
public class TeamListSportSearchActivityTest {

    /**
     * The search screen opens from the search button on the favourites screen.
     */
    private static TeamListSportSearchActivity openSearch(AppHost host) {
        SportsSteps.openFavourites(host).findViewById(R.id.favteam_search_btn).performClick();
        return host.waitForTop(TeamListSportSearchActivity.class, 5000);
    }

    /** Types text into the search box: the rows found. */
    private static List<String> search(AppHost host, TeamListSportSearchActivity screen, String text, int expected) {
        // With submit false the list filters as the text changes. The wait for the expected count
        // covers a filter that ends later, and its result isn't checked, so a wrong count shows up
        // in the caller's comparison.
        RecyclerView results = screen.findViewById(R.id.recycler_search);
        screen.<SearchView>findViewById(R.id.sport_search_view).setQuery(text, false);
        host.waitFor(() -> results.getAdapter().getItemCount() == expected, 3000);
        // Pumping lets the rows bind before their texts are read.
        host.pump(100);
        return rowTexts(host, results, R.id.tv_ri_sports);
    }

    @Test
    public void aTeamFoundByNameIsPickedIntoTheFavourites() throws Exception {
        new SportsServer();
        AppHost host = SportsSteps.startWithCatalogue();
        TeamListSportSearchActivity screen = openSearch(host);
        // The search matches inside a name and ignores case: the lowercase text finds three team
        // names that contain it, listed in this order.
        assertEquals(List.of("Atlanta United", "Manchester United", "Newcastle United"), search(host, screen, "united", 3));
        assertTrue(tapRow(host, screen.findViewById(R.id.recycler_search), R.id.tv_ri_sports, "Manchester United")
                .<CheckBox>findViewById(R.id.search_team_select).isChecked());
        screen.findViewById(R.id.rightBtn).performClick();

        RecyclerView favList = host.waitForTop(FavTeamActivity.class, 5000).findViewById(R.id.recycler_sports_fav_team);
        host.pump(200);
        // There are two rows: the new favourite and the add row, which stays while fewer than five
        // teams are chosen.
        assertEquals(2, favList.getAdapter().getItemCount());
        assertEquals("Manchester United", rowTexts(host, favList, R.id.tv_ri_fav_team_name).get(0));
        // The star of the first row must show the registered drawable.
        assertEquals(R.drawable.favorite_registered, SportsSteps.starOf(SportsSteps.row(host, favList, 0)));
        // Back from the favourites screen reaches Home, so Done left no search screen between
        // them.
        host.back();
        assertEquals(HomeActivity.class, host.top().getClass());
    }

    @Test
    public void aTeamDeselectedHereComesBackOnlyWithinFive() throws Exception {
        new SportsServer();
        AppHost host = SportsSteps.startWithCatalogue();
        // Four teams of one season and one of another make five favourites, a full set before the
        // search.
        SportsSteps.chosen("GNS0EPLCURR0003", "Arsenal", "Manchester City", "Manchester United", "Newcastle United");
        SportsSteps.chosen("GNS0NBACURR0009", "Boston Celtics");
        TeamListSportSearchActivity screen = openSearch(host);
        search(host, screen, "united", 3);
        RecyclerView results = screen.findViewById(R.id.recycler_search);
        // Unticking a stored favourite frees a place, so five becomes four.
        assertFalse(tapRow(host, results, R.id.tv_ri_sports, "Manchester United").<CheckBox>findViewById(R.id.search_team_select).isChecked());
        // Picking another team fills that place again, back to five.
        assertTrue(tapRow(host, results, R.id.tv_ri_sports, "Atlanta United").<CheckBox>findViewById(R.id.search_team_select).isChecked());

        // Ticking the first team again would make six, so it is refused and stays unticked.
        assertFalse(tapRow(host, results, R.id.tv_ri_sports, "Manchester United").<CheckBox>findViewById(R.id.search_team_select).isChecked());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.team_max_number), org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.findViewById(R.id.rightBtn).performClick();
        RecyclerView favList = host.waitForTop(FavTeamActivity.class, 5000).findViewById(R.id.recycler_sports_fav_team);
        host.pump(200);
        // The five are the four that were kept plus the new pick.
        assertEquals("5 teams and no add row", 5, favList.getAdapter().getItemCount());
    }

    @Test
    public void searchFindsTeamsAndLeaguesByPartOfTheNameButNoNcaaSubLeague() throws Exception {
        new SportsServer();
        AppHost host = SportsSteps.startWithCatalogue();
        TeamListSportSearchActivity screen = openSearch(host);
        // A leading part of a name is enough, and it matches two teams.
        assertEquals(List.of("Boston Bruins", "Boston Celtics"), search(host, screen, "bost", 2));
        // the teams of an NCAA sub-league are not found, nor the sub-league
        assertEquals(List.of(), search(host, screen, "Buckeyes", 0));
        // League names match too: here five leagues contain the word.
        List<String> found = search(host, screen, "Football", 5);
        assertEquals(List.of("ACC Football", "American Athletic Football", "Big 12 Football", "Pac-12 Football", "SEC Football"), found);

        // Tapping a league result opens that league's team list, whose rows are waited for before
        // they are read.
        tapRow(host, screen.findViewById(R.id.recycler_search), R.id.tv_ri_sports, "ACC Football");
        RecyclerView teamList = host.waitForTop(TeamListActivity.class, 5000).findViewById(R.id.recycler_team);
        assertTrue(host.waitFor(() -> teamList.getAdapter().getItemCount() > 0, 5000));
        assertEquals(List.of("Clemson Tigers", "Miami Hurricanes"), rowTexts(host, teamList, R.id.tv_ri_sports_team));
    }
}
