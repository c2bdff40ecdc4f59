/*
 * Lists the leagues of one sport, read from the local SportsDBHelper tables, and refreshes those
 * tables from the Gracenote sports API on background threads. initData reads the intent extras,
 * fills mSportsLegalModels through queryLeaguesList, then starts a thread that asks the API for
 * each listed league's current season and stores any new one. When changeCount is above zero, the
 * list is rebuilt on the UI thread. queryLeaguesList has two modes: from the sports view it shows
 * league seasons plus one conference row, and from the conference view it shows only the
 * conference leagues. Tapping a league opens TeamListActivity; tapping the conference row opens
 * this activity again in conference mode.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Adapter.SportsRecyclerAdapter;
import jp.selvedex.mbg.avh.caravassist.CallbackListener.ComOnItemClickListener;
import jp.selvedex.mbg.avh.caravassist.Connection.HttpConnectionTask;
import jp.selvedex.mbg.avh.caravassist.DB.SportsDBHelper;
import jp.selvedex.mbg.avh.caravassist.Model.GNSPreferenceModel;
import jp.selvedex.mbg.avh.caravassist.Model.GNSTeamModel;
import jp.selvedex.mbg.avh.caravassist.Model.GNSUsedModel;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

/**
 * Title       : LeagueListActivity
 * Description :
 * お気に入りのスポーツチームの選択「 試合情報」リスト 選出
 * スポーツ種目選択画面で選択したスポーツで、対象のスポーツリーグとリーグシーズンIDを取得する
 */
public class LeagueListActivity extends BaseActivity implements ComOnItemClickListener {

    /**
     * Log
     */
    private static final String TAG = "LeagueListActivity";

    /**
     * スポーツリーグ検索のButton
     */
    private SearchView mBtnSearchlegal;
    /**
     * Second search control; this button and the SearchView both open TeamListSportSearchActivity.
     */
    private Button mSearchBtn;

    /**
     * リーグリスト
     */
    private RecyclerView mRecyclerFavLegal;

    /**
     * スポーツリーグのDetail, トップリーグ, ユーロ・・のよな
     */
    private List<GNSPreferenceModel> mSportsLegalModels = new ArrayList<>();

    /**
     * RecyclerAdapter for legal data
     */
    private SportsRecyclerAdapter mAdapter;

    /**
     * 種目名に表示
     */
    private TextView mTvSportsName;

    /**
     * 種目名
     */
    private String sportsName;

    /**
     * 種目名に対するID
     */
    private String sportsID;

    /**
     * intent extra
     * リーグ名
     */
    public static final String LEGAL_EXTRA = "LegalExtra";

    /**
     * リーグシーズンID
     */
    public static final String LEGALID_EXTRA = "LegalIdExtra";

    public static final String LEGAL_CUSTOM_ID_EXTRA = "LegalCustomIdExtra";

    //request Code for intent
    public static final int LEAGUES_REQUEST_CODE = 1001;

    /**
     * Parallel to sportsIdList: the sport ID at index i maps to the sport name at the same index
     * when a new season is stored.
     */
    private String[] sports = {"BasketBall",
            "AmericanFootball",
            "BaseBall",
            "Hockey",
            "Soccer"};
    private String[] sportsIdList = {"GN2QKXNCTVXP8EV",
            "GN38CMNHHJM1Z26",
            "GN3FAZE2HJTVDJ9",
            "GN7XZG4918F8AT5",
            "GNFB17MNF4TH4KM"};

    /**
     * 種目名リスト
     */
    private List<String> mLegalNameList = new ArrayList<>();

    /**
     * Read from the "LeaguesInType" extra in initData; "ComeFromSportsView" selects the
     * league-season mode, and any other value selects the conference mode.
     */
    private String comeType;

    /**
     * extra identification for intent
     */
    public static final String LEGAL_COME_TYPE = "LegalComeType";

    /**
     * Counts the seasons written to the database by the API callbacks; the Runnable posted to the
     * UI thread rebuilds the list only when this is above zero.
     */
    private int changeCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_league_list);
        // initData runs before super.onCreate, so comeType, sportsName and the first list contents
        // exist before any view is set up.
        initData();
        super.onCreate(savedInstanceState);

        // Paired with cancelBroadcast in onDestroy.
        registerFinishReciver();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // initView runs on every resume, so the views are looked up again and a new adapter is
        // built over the same mSportsLegalModels list.
        initView();
        // initView expands the SearchView each time; clearing focus here leaves the field
        // unfocused when the screen appears.
        mBtnSearchlegal.clearFocus();
    }

    @Override
    protected void onDestroy() {

        cancelBroadcast();
        super.onDestroy();
    }


    @Override
    public void initView() {
        super.initView();
        if (comeType.equals("ComeFromSportsView")) {
            titleTV.setText(getText(R.string.favorite_sports_team_settings));
        } else {
            titleTV.setText(getText(R.string.favorite_sports_team_settings));
        }

        mBtnSearchlegal = findViewById(R.id.btn_legal_search);
        mBtnSearchlegal.setOnClickListener(this);
        mBtnSearchlegal.setQueryHint("Search");
        mBtnSearchlegal.onActionViewExpanded();
        mSearchBtn = findViewById(R.id.league_search_btn);
        mSearchBtn.setOnClickListener(this);
        mRecyclerFavLegal = findViewById(R.id.recycler_legal);
        mTvSportsName = findViewById(R.id.tv_sports_name);
        mRecyclerFavLegal.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given the list object itself, so queryLeaguesList's in-place edits show
        // up after notifyDataSetChanged.
        mAdapter = new SportsRecyclerAdapter(mSportsLegalModels, this, 3);
        mRecyclerFavLegal.setAdapter(mAdapter);

        // Same value initData already read; reading it again keeps the header text in step with
        // the intent on each resume.
        sportsName = getIntent().getStringExtra("SportsExtra");
        mTvSportsName.setText(sportsName);
        splitLineView.setVisibility(View.GONE);
        // Uniform auto-size is set in code only on versions below API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            //All below Android O (Version 8)
            TextViewCompat.setAutoSizeTextTypeWithDefaults(mTvSportsName, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        }
    }

    private void initData() {
        comeType = getIntent().getStringExtra("LeaguesInType");
        sportsName = getIntent().getStringExtra("SportsExtra");
        sportsID = getIntent().getStringExtra("SportsIdExtra");
        // The list is queried first so that the background thread started next iterates the
        // leagues already known from the database.
        queryLeaguesList();

        new Thread(this::requestNewLeaguesListInfo).start();
        // Reports the size from the database query only; the network refresh started above has not
        // changed the list yet.
        LogUtil.DLog(TAG, "Sports Leagues List Size = " + mSportsLegalModels.size());
    }

    private void queryLeaguesList() {
        // Cleared and refilled in place, never replaced, because the adapter holds this same list.
        mSportsLegalModels.clear();
        List<GNSPreferenceModel> allLegalsList;
        List<GNSPreferenceModel> teamLeaguesList = new ArrayList<>();
        List<GNSPreferenceModel> tempLegalList = new ArrayList<>();
        allLegalsList = SportsDBHelper.getmInstance().getLeaguesListBySportsName(sportsName);
        GNSPreferenceModel GNSPreferenceModelTemp;
        // Sports mode: LEAGUE_SEASON rows are shown as they are, and all other rows collapse into
        // one row of type CONFERENCE_SEASON, named with the NCAAF conference string for
        // "AmericanFootball" and the NCAAB string for any other sport; that row has no season ID.
        if (comeType.equals("ComeFromSportsView")) {
            if (!allLegalsList.isEmpty()) {
                for (GNSPreferenceModel model : allLegalsList) {
                    if (model.getLeagueType().equals("LEAGUE_SEASON")) {
                        mSportsLegalModels.add(model);
                    } else {
                        tempLegalList.add(model);
                    }
                }
            }
            if (!tempLegalList.isEmpty()) {
                GNSPreferenceModelTemp = new GNSPreferenceModel();
                if (sportsName.equals("AmericanFootball")) {
                    GNSPreferenceModelTemp.setLeagueName(getString(R.string.NCAAF_Conference));
                } else {
                    GNSPreferenceModelTemp.setLeagueName(getString(R.string.NCAAB_Conference));
                }
                GNSPreferenceModelTemp.setLeagueType("CONFERENCE_SEASON");
                mSportsLegalModels.add(GNSPreferenceModelTemp);
            }
        } else {
            // Conference mode shows each non-LEAGUE_SEASON row on its own, the same rows that
            // sports mode collapses into one.
            if (!allLegalsList.isEmpty()) {
                for (GNSPreferenceModel model : allLegalsList) {
                    if (!model.getLeagueType().equals("LEAGUE_SEASON")) {
                        tempLegalList.add(model);
                    }
                }
            }
            if (!tempLegalList.isEmpty()) {
                mSportsLegalModels.addAll(tempLegalList);
            }
        }

        // NCAAF / NCAAB のサブリーグは表示しない
        for (GNSPreferenceModel GNSPreferenceModel : allLegalsList) {
            // The loop walks allLegalsList rather than the list it removes from, so removing does
            // not disturb the iteration; e.g. "Big Ten - NCAAF" is removed, while a name that
            // starts with " - NCAAF" has index 0 and stays.
            if (!mSportsLegalModels.contains(GNSPreferenceModel)) {
                continue;
            }
            String leagueName = GNSPreferenceModel.getLeagueName();
            if ((leagueName.indexOf(" - NCAAF") > 0) || (leagueName.indexOf(" - NCAAB") > 0)) {
                mSportsLegalModels.remove(GNSPreferenceModel);
            }
        }
        // A second pass over the shown list removes at most one more row with the NCAAF suffix
        // (only for "AmericanFootball") or the NCAAB suffix (only for "BasketBall"), and then
        // stops at the break.
        for (int i = 0; i < mSportsLegalModels.size(); i++) {
            String leagueName = mSportsLegalModels.get(i).getLeagueName();
            if (leagueName.indexOf(" - NCAAF") > 0) {
                if ("AmericanFootball".equals(sportsName)) {
                    mSportsLegalModels.remove(i);
                    break;
                }
            }
            if (leagueName.indexOf(" - NCAAB") > 0) {
                if ("BasketBall".equals(sportsName)) {
                    mSportsLegalModels.remove(i);
                    break;
                }
            }
        }



        //チーム存在しないのリーグは表示しない
        if (!mSportsLegalModels.isEmpty()) {
            // Keeps leagues that already have teams in the database, and conference rows; a league
            // without teams is left off this screen and gets its own thread to fetch teams, so it
            // can appear on a later rebuild.
            for (GNSPreferenceModel gnsPreferenceModel : mSportsLegalModels) {
                if (SportsDBHelper.getmInstance().getTeamListByLeaguesId(gnsPreferenceModel.getSeasonID()).size() != 0 ||
                        gnsPreferenceModel.getLeagueType().equals("CONFERENCE_SEASON")) {
                    teamLeaguesList.add(gnsPreferenceModel);
                }
                if (SportsDBHelper.getmInstance().getTeamListByLeaguesId(gnsPreferenceModel.getSeasonID()).size() == 0 &&
                        !gnsPreferenceModel.getLeagueType().equals("CONFERENCE_SEASON")) {//新規で追加されたリーグなら、チームを拾う
                    new Thread(()
                            -> requestNewTeamsListInfo(gnsPreferenceModel.getSeasonID(), gnsPreferenceModel.getLeagueId())).start();
                }
            }
            // When no league passes the team check, the unfiltered list stays, so the screen is
            // not emptied.
            if (!teamLeaguesList.isEmpty()) {
                mSportsLegalModels.clear();
                mSportsLegalModels.addAll(teamLeaguesList);
            }
        }
    }

    /**
     * Fetches the teams of one season and, for a non-empty JSON reply, stores the team count and
     * each team's ID and name under seasonID. It does not refresh the list itself. Errors are only
     * logged.
     */
    private void requestNewTeamsListInfo(String seasonID, String leagueID) {
        HttpConnectionTask task = new HttpConnectionTask();

        String url = "https://api.sports.gracenote.com/gns-api/sportsevents/" + seasonID +
                "/sportsorganizations" +
                "?organizationType=TEAM&fields=names&skip=0&api_key=YOUR_API_KEY";
        LogUtil.DLog(TAG, "step2  onSuccessResponse url:" + url);

        task.connectGetRequest(url, new HttpConnectionTask.HttpResponseListener() {
            @Override
            public void onSuccessResponse(String response, int taskNum) {
                LogUtil.DLog(TAG, "onSuccessResponse taskNum:" + taskNum);
                LogUtil.DLog(TAG, "onSuccessResponse response:" + response);

                // Empty or non-JSON bodies are dropped before fastjson maps them onto
                // GNSTeamModel.
                if (judgeJSONString(response)) {
                    GNSTeamModel gnsTeamModel = JSON.parseObject(response, GNSTeamModel.class);
                    List<GNSTeamModel.GnsBean.SportsOrganizationsBean.SportsOrganizationBean> listTemp = gnsTeamModel.getGns().getSportsOrganizations().getSportsOrganization();
                    if (listTemp != null && listTemp.size() != 0) {
                        SportsDBHelper.getmInstance().updateTeamsCount(seasonID, listTemp.size());
                        for (GNSTeamModel.GnsBean.SportsOrganizationsBean.SportsOrganizationBean sportsOrganizationBean : listTemp) {
                            GNSPreferenceModel GNSPreferenceModel = new GNSPreferenceModel();
                            GNSPreferenceModel.setSeasonID(seasonID);
                            GNSPreferenceModel.setTeamId(sportsOrganizationBean.getId());
                            // Only the first entry of the team's name list is stored.
                            GNSPreferenceModel.setTeamName(sportsOrganizationBean.getNames().getName().get(0).getValue());
                            SportsDBHelper.getmInstance().insertTeam(GNSPreferenceModel);
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(final int code, String message, int taskNum) {
                LogUtil.DLog(TAG, "step2 onErrorResponse taskNum:" + taskNum);
            }
        });
    }

    /**
     * Runs on the thread started in initData. For each listed league it requests the current
     * league season, or, for a CONFERENCE_SEASON row, a sports-events query filtered by the
     * organization ID, sorted descending and limited to 1. Each event not already stored is
     * written through updateLeaguesInfo and counted in changeCount.
     */
    private void requestNewLeaguesListInfo() {
        //所有同名的league找到season ID
        for (int i = 0; i < mSportsLegalModels.size(); i++) {
            HttpConnectionTask task = new HttpConnectionTask();

            String sports_organization_id = mSportsLegalModels.get(i).getLeagueId();

            String url = "https://api.sports.gracenote.com/gns-api/sportsorganizations/" + sports_organization_id + "/currentleagueseason/sportseventparticipants?showXIDs=false&skip=0&limit=1&language=en-GB&include=participantId,sportsEventId&api_key=YOUR_API_KEY&";
            if (mSportsLegalModels.get(i).getLeagueType().equals("CONFERENCE_SEASON")) {
                // The query value is a percent-encoded JSON object holding the organization ID.
                url = "https://api.sports.gracenote.com/gns-api/sportsevents" +
                        "/query?query=" +
                        "%7B%22sportsOrganizationIds%22%3A%22" + sports_organization_id + "%22%7D" +
                        "" +
                        "&sort=DESC&limit=1&api_key=YOUR_API_KEY";
            }
            LogUtil.DLog(TAG, "step1 sports onSuccessResponse url:" + url);
            // The loop index is passed as the task number, which the callbacks only log.
            task.connectGetRequestWithNoTag(url, new HttpConnectionTask.HttpResponseListener() {
                @Override
                public void onSuccessResponse(String response, int taskNum) {
                    LogUtil.DLog(TAG, "onSuccessResponse taskNum:" + taskNum);
                    LogUtil.DLog(TAG, "onSuccessResponse response:" + response);

                    if (judgeJSONString(response)) {
                        GNSUsedModel gnsLeagueModel = JSON.parseObject(response, GNSUsedModel.class);
                        LogUtil.DLog(TAG, "step1 sports onSuccessResponse gns:" + gnsLeagueModel);
                        for (GNSUsedModel.GnsBean.SportsEventsBean.SportsEventBean sportsEventBean :
                                gnsLeagueModel.getGns().getSportsEvents().getSportsEvent()) {
                            // Events already stored with the same sport ID, league ID and end time
                            // are skipped, so repeated refreshes neither insert them again nor
                            // raise changeCount.
                            if (SportsDBHelper.getmInstance().SearchLeaguesBySportIdAndLeagueId(sportsEventBean.getSportId(), sports_organization_id, sportsEventBean.getEndTime())) {
                                continue;
                            }
                            GNSPreferenceModel gnsPreferenceModel = new GNSPreferenceModel();
                            // Maps the event's sport ID to a name through the two parallel arrays;
                            // an ID not in sportsIdList gets an empty sport name.
                            if (sportsEventBean.getSportId().equals(sportsIdList[0])) {
                                gnsPreferenceModel.setSportName(sports[0]);
                            } else if (sportsEventBean.getSportId().equals(sportsIdList[1])) {
                                gnsPreferenceModel.setSportName(sports[1]);
                            } else if (sportsEventBean.getSportId().equals(sportsIdList[2])) {
                                gnsPreferenceModel.setSportName(sports[2]);
                            } else if (sportsEventBean.getSportId().equals(sportsIdList[3])) {
                                gnsPreferenceModel.setSportName(sports[3]);
                            } else if (sportsEventBean.getSportId().equals(sportsIdList[4])) {
                                gnsPreferenceModel.setSportName(sports[4]);
                            } else {
                                gnsPreferenceModel.setSportName("");
                            }

                            gnsPreferenceModel.setSportId(sportsEventBean.getSportId());
                            gnsPreferenceModel.setLeagueName(sportsEventBean.getDescription());
                            gnsPreferenceModel.setLeagueId(sports_organization_id);
                            gnsPreferenceModel.setLeagueType((sportsEventBean.getType()));
                            gnsPreferenceModel.setSeasonID((sportsEventBean.getId()));
                            gnsPreferenceModel.setEndTime(sportsEventBean.getEndTime());
                            SportsDBHelper.getmInstance().updateLeaguesInfo(gnsPreferenceModel);
                            changeCount++;
                        }
                    }
                }

                @Override
                public void onErrorResponse(final int code, String message, int taskNum) {
                    LogUtil.DLog(TAG, "step1 sports onErrorResponse taskNum:" + taskNum);
                }
            }, i);
        }
        // Posted once, after the loop has issued every request; it rebuilds only if changeCount is
        // already above zero when it runs.
        runOnUiThread(() -> {
            //UI Thread work here
            if (changeCount > 0) {
                // Rebuilds the list from the updated database, then tells the adapter, which
                // shares the list, to redraw.
                queryLeaguesList();
                mAdapter.notifyDataSetChanged();
            }
        });

    }


    /**
     * The conference row is recognised only by its name matching the conference string for the
     * current sport. It reopens this activity in conference mode for the same sport. Any other row
     * opens TeamListActivity with the league name and season ID.
     */
    @Override
    public void onItemClick(int position) {
        String conferenceName;
        if (sportsName.equals("AmericanFootball")) {
            conferenceName = getString(R.string.NCAAF_Conference);
        } else {
            conferenceName = getString(R.string.NCAAB_Conference);
        }
        if (!mSportsLegalModels.get(position).getLeagueName().equals(conferenceName)) {
            Intent intent = new Intent(this, TeamListActivity.class);
            //リーグ名がstringとしてチームリストまで伝送
            intent.putExtra(LEGAL_EXTRA, mSportsLegalModels.get(position).getLeagueName());
            //リーグシーズンIDもstringとしてチームリストまで伝送
            intent.putExtra(LEGALID_EXTRA, mSportsLegalModels.get(position).getSeasonID());

            this.startActivityForResult(intent, LEAGUES_REQUEST_CODE);
        } else {
            Intent intent = new Intent(this, LeagueListActivity.class);
            intent.putExtra("SportsExtra", sportsName);
            intent.putExtra("LeaguesInType", "ComeFromConferenceView");
            this.startActivityForResult(intent, 1000);
        }
    }

    @Override
    public void onClick(View v) {

        // The back button finishes; both search controls open the same search screen with request
        // code 1000; the league_search_btn case falls into default, which only breaks.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_legal_search:
                Intent searchIntent = new Intent(this, TeamListSportSearchActivity.class);
                startActivityForResult(searchIntent, 1000);
                break;
            case R.id.league_search_btn:
                Intent searchIntent2 = new Intent(this, TeamListSportSearchActivity.class);
                startActivityForResult(searchIntent2, 1000);
            default:
                break;
        }
    }

    /**
     * Determines whether the string is JSON.
     */
    private boolean judgeJSONString(String response) {
        // Returns true only when fastjson parses the body as a JSON object. An empty string
        // returns false, and a null response throws inside the try and is caught, so it also
        // returns false.
        try {
            if (response.isEmpty() || response.equals("")) {
                LogUtil.ELog(TAG, "not a JSON String ");
                return false;
            }
            JSONObject.parseObject(response);
            return true;
        } catch (Exception e) {
            LogUtil.ELog(TAG, "not a JSON String ");
            return false;
        }
    }

}
