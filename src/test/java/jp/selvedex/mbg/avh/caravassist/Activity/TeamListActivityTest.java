/*
 * Checks the five-team limit on favourites from a league's team list. Four teams of another season
 * are stored first, so the first tap here is kept and the next one is unticked and answered with
 * the limit message. Done then returns to the favourites screen, which lists exactly the five
 * chosen teams.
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

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashSet;
import java.util.Set;

import jp.selvedex.mbg.avh.caravassist.R;
import standin.AppHost;
import standin.SportsServer;

/** A league's teams to pick from: at most 5 favourites in all. */
@RunWith(RobolectricTestRunner.class)
public class TeamListActivityTest {

    @Test
    public void aSixthFavouriteIsRefused() throws Exception {
        new SportsServer();
        AppHost host = SportsSteps.startWithCatalogue();
        // The four favourites are written straight to the database for another season, so only one
        // more can be picked here.
        SportsSteps.chosen("GNS0EPLCURR0003", "Arsenal", "Manchester City", "Manchester United", "Newcastle United");
        TeamListActivity teams = SportsSteps.browseToTeams(host, "Soccer", "MLS");
        RecyclerView teamList = teams.findViewById(R.id.recycler_team);

        // tapRow returns the row fetched again after the click, so the checkbox shows the state
        // after the tap: 4 + 1 = 5 is allowed.
        assertTrue(tapRow(host, teamList, R.id.tv_ri_sports_team, "Atlanta United").<CheckBox>findViewById(R.id.team_selection).isChecked());
        // A sixth pick is refused and its box stays unticked.
        assertFalse(tapRow(host, teamList, R.id.tv_ri_sports_team, "Columbus Crew").<CheckBox>findViewById(R.id.team_selection).isChecked());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(teams.getString(R.string.team_max_number), org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        // The dialog is closed before Done, so that Done's click reaches the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        teams.findViewById(R.id.rightBtn).performClick();
        RecyclerView favList = host.waitForTop(FavTeamActivity.class, 5000).findViewById(R.id.recycler_sports_fav_team);
        host.pump(200);
        // With five favourites the list has no add row, so its count equals the number of teams.
        assertEquals("5 teams and no add row", 5, favList.getAdapter().getItemCount());
        // The comparison is made as sets because this test doesn't check the order of the rows.
        assertEquals(Set.of("Arsenal", "Manchester City", "Manchester United", "Newcastle United", "Atlanta United"),
                new HashSet<>(rowTexts(host, favList, R.id.tv_ri_fav_team_name)));
    }
}
