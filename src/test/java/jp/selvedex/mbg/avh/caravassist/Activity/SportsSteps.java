package jp.selvedex.mbg.avh.caravassist.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.AppSteps;
import jp.selvedex.mbg.avh.caravassist.DB.SportsDBHelper;
import jp.selvedex.mbg.avh.caravassist.DB.SportsDataReceiveHelper;
import jp.selvedex.mbg.avh.caravassist.Model.GNSPreferenceModel;
import jp.selvedex.mbg.avh.caravassist.R;
import standin.AppHost;

/** Steps that the sports tests share: the catalogue the app starts with, the favourites screen and its lists. */
public final class SportsSteps {

    private SportsSteps() {
    }

    /**
     * Starts the app at Home, with an HU (KM836, UC) registered, for a returning user (the stand-in sports server made),
     * and runs it until the catalogue refresh that BaseApplication starts is done.
     */
    public static AppHost startWithCatalogue() {
        AppSteps.registeredHu("KM836", "UC", "1.50000");
        AppHost host = AppSteps.startAtHome();
        // Wait first for the refresh to start. Without that, the second wait could pass at once,
        // before the refresh had begun.
        assertTrue("the refresh started", host.waitFor(() -> SportsDataReceiveHelper.getmInstance().isGettingSportsData(), 5000));
        // The end gets 30 s because the whole catalogue has to be received and stored.
        assertTrue("the refresh ended", host.waitFor(() -> !SportsDataReceiveHelper.getmInstance().isGettingSportsData(), 30000));
        return host;
    }

    /** Home's sports row opens the favourites screen. */
    static FavTeamActivity openFavourites(AppHost host) {
        HomeActivity home = host.waitForTop(HomeActivity.class, 5000);
        // Row 1 of Home's list is sports.
        AppSteps.tapRow(host, home.findViewById(R.id.recycler_home), 1);
        return host.waitForTop(FavTeamActivity.class, 5000);
    }

    /** The text (TextView textId) of each row of list, top to bottom. */
    static List<String> rowTexts(AppHost host, RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        // Each row is scrolled into view first, because only bound rows have a view holder to
        // read.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(row(host, list, i).<TextView>findViewById(textId).getText().toString());
        }
        return texts;
    }

    static View row(AppHost host, RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Without the pump, layout has not run and the holder for the position is null.
        host.pump(30);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row of list whose TextView textId shows text. */
    static View tapRow(AppHost host, RecyclerView list, int textId, String text) {
        // indexOf finds the first row with the text, so with duplicate texts the top one is
        // tapped.
        int position = rowTexts(host, list, textId).indexOf(text);
        assertTrue(text + " is listed", position >= 0);
        row(host, list, position).performClick();
        host.pump(100);
        // The row is looked up again after the click, since the list may rebind it. Callers read
        // the state it shows after the tap.
        return row(host, list, position);
    }

    /** Home → favourites → add → sport → league: the team list of that league. */
    static TeamListActivity browseToTeams(AppHost host, String sport, String league) {
        FavTeamActivity favourites = openFavourites(host);
        RecyclerView favList = favourites.findViewById(R.id.recycler_sports_fav_team);
        // The last row of the favourites list is the add row.
        AppSteps.tapRow(host, favList, favList.getAdapter().getItemCount() - 1);
        SportsListActivity sports = host.waitForTop(SportsListActivity.class, 5000);
        tapRow(host, sports.findViewById(R.id.recycler_sports), R.id.tv_ri_sports, sport);
        LeagueListActivity leagues = host.waitForTop(LeagueListActivity.class, 5000);
        tapRow(host, leagues.findViewById(R.id.recycler_legal), R.id.tv_ri_sports, league);
        TeamListActivity teams = host.waitForTop(TeamListActivity.class, 5000);
        RecyclerView teamList = teams.findViewById(R.id.recycler_team);
        // The team list fills after the screen opens; reading it earlier would see no rows.
        assertTrue(host.waitFor(() -> teamList.getAdapter().getItemCount() > 0, 5000));
        return teams;
    }

    /** Favourites chosen earlier: the named teams of a season, stored as the team list's Done stores them. */
    static void chosen(String seasonId, String... names) {
        List<GNSPreferenceModel> picked = new ArrayList<>();
        for (GNSPreferenceModel team : SportsDBHelper.getmInstance().getTeamListByLeaguesId(seasonId)) {
            // A name absent from the season picks nothing, and the count check below then fails.
            if (List.of(names).contains(team.getTeamName())) {
                team.setSelected(true);
                team.setCollect(true);
                picked.add(team);
            }
        }
        assertEquals(names.length, picked.size());
        // Goes straight to the database, bypassing the screens, so tests begin with these
        // favourites.
        SportsDBHelper.getmInstance().updateTeamNewSelectedListState(picked);
    }

    static int starOf(View favouriteRow) {
        // The resource id the star's background was inflated from tells a registered star from an
        // unregistered one.
        return shadowOf(favouriteRow.findViewById(R.id.btn_ri_fav_team_collect).getBackground()).getCreatedFromResId();
    }
}
