/*
 * Runs the app's sports catalogue refresh against SportsServer and checks what lands in
 * SportsDBHelper and on disk. For one soccer league and one American football conference, the
 * stored league row must carry the server's current season, and the season's teams must be stored
 * with their names and logo URLs. A league the server has no season for keeps a null season ID.
 * The test then reads one team's logo file from HttpConnectionTask's storage folder, and finally
 * checks that the service has stopped itself.
 */
package jp.selvedex.mbg.avh.caravassist.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Activity.SportsSteps;
import jp.selvedex.mbg.avh.caravassist.Connection.HttpConnectionTask;
import jp.selvedex.mbg.avh.caravassist.DB.SportsDBHelper;
import jp.selvedex.mbg.avh.caravassist.Model.GNSPreferenceModel;
import jp.selvedex.mbg.avh.caravassist.Util.ImageUtil;
import standin.AppHost;
import standin.SportsServer;

/** The sports catalogue refresh that the app starts with, against the stand-in sports data server. */
@RunWith(RobolectricTestRunner.class)
public class SportsDataReceiveServiceTest {

    /**
     * Searches the leagues stored for the sport by league ID and fails the test with an
     * AssertionError when none matches.
     */
    private static GNSPreferenceModel league(String sportName, String orgId) {
        for (GNSPreferenceModel league : SportsDBHelper.getmInstance().getLeaguesListBySportsName(sportName)) {
            if (orgId.equals(league.getLeagueId())) {
                return league;
            }
        }
        throw new AssertionError("no league " + orgId);
    }

    @Test
    public void refreshStoresEachLeaguesCurrentSeasonWithItsTeamsAndLogos() throws Exception {
        SportsServer server = new SportsServer();
        AppHost host = SportsSteps.startWithCatalogue();

        // a league (current league season) and a conference (latest sports event)
        for (String[] org : new String[][]{{"Soccer", "GN971T1MEVYJFXQ"}, {"AmericanFootball", "GN90CG7G79C5CRM"}}) {
            // The season that the server reports as current for this organisation ID; the stored
            // league row must match it field by field.
            SportsServer.Season season = server.currentSeason(org[1]);
            GNSPreferenceModel league = league(org[0], org[1]);
            assertEquals(season.id, league.getSeasonID());
            assertEquals(season.description, league.getLeagueName());
            assertEquals(season.type, league.getLeagueType());
            assertEquals(season.endTime(), league.getEndTime());
            // The team count stored with the league equals the number of teams in the season.
            assertEquals(season.teamIds.size(), league.getTeamCount());

            List<String> stored = new ArrayList<>();
            for (GNSPreferenceModel team : SportsDBHelper.getmInstance().getTeamListByLeaguesId(season.id)) {
                stored.add(team.getTeamId());
                // The stored team name must equal the name that the server's team map holds for
                // the same ID.
                assertEquals(server.teams.get(team.getTeamId()), team.getTeamName());
                // the last of the 60/150/300 square logos the images call lists
                assertEquals("https://" + SportsServer.HOST + "/images/" + team.getTeamId() + "/60x60.png", team.getIconUrl());
            }
            // Equal sizes together with containsAll show that the stored IDs are exactly the
            // season's teams, provided neither list repeats an ID.
            assertEquals(season.teamIds.size(), stored.size());
            assertTrue(stored.containsAll(season.teamIds));
        }
        // a league the server has no season for stays as the league list names it
        assertNull(league("Soccer", "GN5TAWBJS5JX4EG").getSeasonID());

        // each team's logo is stored as <season>-<team>.png where the lists read it
        Field dir = HttpConnectionTask.class.getDeclaredField("filePath");
        dir.setAccessible(true);
        SportsServer.Season mls = server.currentSeason("GN971T1MEVYJFXQ");
        // The file name is the season ID joined with the team's name from the server's map, taken
        // for the first team of the MLS season.
        Bitmap logo = ImageUtil.getSDBitmap(dir.get(null) + "/" + mls.id + "-" + server.teams.get(mls.teamIds.get(0)) + ".png");
        assertNotNull(logo);
        // A width of 60 matches the 60x60 logo that the stored icon URL points to.
        assertEquals(60, logo.getWidth());

        // Pumping gives AppHost's handleServices a chance to destroy a service that stopped
        // itself, after which service() returns null.
        host.pump(200);
        assertNull("the service stopped itself", host.service(SportsDataReceiveService.class));
    }
}
