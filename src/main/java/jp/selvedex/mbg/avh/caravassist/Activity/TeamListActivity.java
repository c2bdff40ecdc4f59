/*
 * Shows the teams of one league, named by intent extras, and lets the user flag favourites with a
 * cap on how many are selected. initView reads the league name and id and builds the list and
 * search controls, then initData loads the saved selection and starts a background thread that
 * fetches the league's teams over HTTP and stores them through SportsDBHelper. Both success and
 * error post a message to baseHandle, and handleProgressMessage then reloads mTeamList from the
 * database and refreshes the adapter. Row taps change selection flags in selectedArr, and the Done
 * button writes selectedArr back to the database, opens FavTeamActivity and broadcasts a finish
 * action.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import jp.selvedex.mbg.avh.caravassist.Model.GNSTeamIconModel;
import jp.selvedex.mbg.avh.caravassist.Model.GNSTeamModel;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

public class TeamListActivity extends BaseActivity implements ComOnItemClickListener {


    private static final String TAG =TeamListActivity.class.getSimpleName();
    private TextView mTvLegalName;
    private RecyclerView mRecyclerFavteam;
    /**
     * Backing list handed to mAdapter; it is cleared and refilled in place so the adapter keeps
     * seeing the same list object.
     */
    private List<GNSPreferenceModel> mTeamList=new ArrayList<>();
    private SportsRecyclerAdapter mAdapter;
    private SearchView mBtnSearchteam;
    private String leaguesName;
    private String leaguesId;
    private Button mSearchBtn;
    public static final int TEAMS_REQUEST_CODE =1002;
    private int leaguesCustomId;
    /**
     * Saved favourites from the database plus teams added here; deselected entries stay in the
     * list with their selected flag off, so counts go through getSelectedTeam rather than size().
     */
    private List<GNSPreferenceModel> selectedArr=new ArrayList<>();
    /**
     * Set to true once the team request has returned, whether it succeeded or failed.
     */
    private boolean isGetTeamData=false;
    /**
     * Mirrors the flag passed to the adapter: true while the list is idle, false while it is
     * dragged or settling.
     */
    private boolean isStopScroll =true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and the finish receiver are set up before super.onCreate; onDestroy cancels
        // the receiver before calling super.onDestroy.
        setContentView(R.layout.activity_team_list);
        registerFinishReciver();
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // initView expands the search view, which gives it focus; clearing focus on every resume
        // keeps it from holding input focus when the screen returns.
        mBtnSearchteam.clearFocus();


    }

    @Override
    protected void onDestroy() {
        cancelBroadcast();
        super.onDestroy();
    }

    /**
     * Calls the base setup before using titleTV, rightBtn and splitLineView, registers this
     * activity as click listener for both search controls, then builds the list; initData runs
     * last because it needs leaguesId from the intent.
     */
    @Override
    public void initView() {
        super.initView();
        titleTV.setText(getText(R.string.favorite_sports_team_settings));
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(getText(R.string.done));

        mBtnSearchteam = findViewById(R.id.btn_team_search);
        mBtnSearchteam.setQueryHint("Search");
        mBtnSearchteam.onActionViewExpanded();
        mBtnSearchteam.setOnClickListener(this);
        mSearchBtn =findViewById(R.id.teamlist_search_btn);
        mSearchBtn.setOnClickListener(this);

        mRecyclerFavteam = (RecyclerView) findViewById(R.id.recycler_team);
        mTvLegalName = (TextView) findViewById(R.id.tv_legal_name);


        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        mRecyclerFavteam.setLayoutManager(layoutManager);
        mRecyclerFavteam.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LogUtil.DLog(TAG,"onScrollStateChanged:state = "+newState);
                // Any non-idle state tells the adapter that scrolling is under way; only
                // SCROLL_STATE_IDLE sets the flag back to true.
                if (newState!=RecyclerView.SCROLL_STATE_IDLE){
                    isStopScroll =false;
                    mAdapter.setStopScroll(false);
                }else {
                    isStopScroll =true;
                    mAdapter.setStopScroll(true);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LogUtil.DLog(TAG,"onScrolled: dx = "+dx+" dy = "+dy);


            }
        });
        // The adapter starts in the stopped state, matching isStopScroll's initial value, because
        // no scroll event has arrived yet.
        mAdapter=new SportsRecyclerAdapter(mTeamList,this,2);
        mAdapter.setStopScroll(true);
        mRecyclerFavteam.setAdapter(mAdapter);
        // leaguesId from this extra is used both for the database lookup and inside the request
        // URL.
        leaguesName=getIntent().getStringExtra("LegalExtra");
        leaguesId=getIntent().getStringExtra("LegalIdExtra");
        mTvLegalName.setText(leaguesName);
        splitLineView.setVisibility(View.GONE);
        initData();
    }

    /**
     * The database team list is only logged here; mTeamList stays empty until
     * handleProgressMessage fills it after the request. selectedArr is replaced by the saved
     * selection, so in-memory picks are dropped on each call.
     */
    private void initData() {
        mTeamList.clear();
        List<GNSPreferenceModel> allTeamList = SportsDBHelper.getmInstance().getTeamListByLeaguesId(leaguesId);
        if (allTeamList != null&&allTeamList.size()>0) {
            LogUtil.DLog(TAG,"getTeamListByLeaguesId = "+allTeamList.size());
        }else {
            LogUtil.DLog(TAG,"getTeamListByLeaguesId = zero");
        }
        selectedArr=SportsDBHelper.getmInstance().getSelectedTeamsList();
        if (selectedArr!=null&&selectedArr.size()>0){
            LogUtil.DLog(TAG,"biggerzero" + selectedArr.size());
        }else {
            LogUtil.DLog(TAG,"nulll");
        }

        // The HTTP request runs on a new thread; its listener posts back through baseHandle
        // instead of touching views directly.
        new Thread(this::getGNSportsData).start();
    }


    /**
     * Runs after the team request finishes, on success or on error, so the list always shows what
     * the database holds for leaguesId, including teams stored by earlier visits; the message
     * content is not read.
     */
    @Override
    public void handleProgressMessage(Message msg) {
        mTeamList.clear();
        List<GNSPreferenceModel> allTeamList = SportsDBHelper.getmInstance().getTeamListByLeaguesId(leaguesId);
        mTeamList.addAll(allTeamList);
        LogUtil.DLog(TAG,"Sports Team List Size = "+mTeamList.size());
        LogUtil.DLog(TAG,"Collect Team List Size = "+selectedArr.size());
        mAdapter.notifyDataSetChanged();
    }

    /**
     *     Fetch the league's teams from the sports API and store them in the DB
     */
    private void getGNSportsData()
    {

        HttpConnectionTask httpConnectionTask = new HttpConnectionTask();
        String url= "https://api.sports.gracenote.com/gns-api/sportsevents/"+leaguesId
                +"/sportsorganizations?organizationType=TEAM&fields=names&skip=0&api_key=YOUR_API_KEY";
        LogUtil.DLog(TAG, "getGNSportsData: url = "+url);
        // On success the body is checked with judgeJSONString first; a body that fails the check
        // skips parsing but still triggers the refresh message.
        httpConnectionTask.connectGetRequest(url,
                new HttpConnectionTask.HttpResponseListener() {
            @Override
            public void onSuccessResponse(String response, int code) {
                if (judgeJSONString(response)) {
                    GNSTeamModel gnsTeamModel = JSON.parseObject(response, GNSTeamModel.class);
                    List<GNSTeamModel.GnsBean.SportsOrganizationsBean.SportsOrganizationBean> sportsOrganization = gnsTeamModel.getGns().getSportsOrganizations().getSportsOrganization();
                    for (GNSTeamModel.GnsBean.SportsOrganizationsBean.SportsOrganizationBean bean:
                            sportsOrganization){

                        GNSPreferenceModel model=new GNSPreferenceModel();
                        model.setSeasonID(leaguesId);
                        model.setTeamId(bean.getId());
                        // Only the first name entry is stored, and each team row is keyed by
                        // leaguesId as its season id.
                        model.setTeamName(bean.getNames().getName().get(0).getValue());
                        SportsDBHelper.getmInstance().insertTeam(model);
                    }

                }
                // Posting to baseHandle moves the refresh to the handler's thread; isGetTeamData
                // is set only after the message is queued.
                baseHandle.sendMessage(new Message());
                isGetTeamData=true;
            }

            @Override
            public void onErrorResponse(int code, String response, int httpsTaskTag) {
                if (code==1002){
                    isGetTeamData=true;
                }else {
                    isGetTeamData=true;
                }
                // The refresh runs on error too, so the screen still shows whatever teams the
                // database already has.
                baseHandle.sendMessage(new Message());


            }
        },0);
    }

    /**
     * Requests a team's images and sorts their URLs into a three-slot array by size: slot 0 for
     * 60×60, slot 1 for 150×150, slot 2 for 300×300. Width and height come from the first two EXIF
     * entries, so values "150" and "150" put the URL in slot 1; a size matching none leaves every
     * slot untouched, slots with no match stay null, and a later image of the same size overwrites
     * an earlier one.
     */
    private String[] getTeamIcon(String teamID) {
        String[] iconURL=new String[3];
        HttpConnectionTask httpConnectionTask = new HttpConnectionTask();
        httpConnectionTask.connectGetRequest("https://api.sports.gracenote.com/gns-api/entities/" + teamID + "/images?api_key=YOUR_API_KEY", new HttpConnectionTask.HttpResponseListener() {
            @Override
            public void onSuccessResponse(String response, int code) {
                LogUtil.DLog(TAG,"onSuccessResponse: teamID = "+teamID);
                LogUtil.DLog(TAG,"onSuccessResponse: response = "+response);
                if (judgeJSONString(response)){
                    GNSTeamIconModel gnsTeamIconModel=JSON.parseObject(response,GNSTeamIconModel.class);
                    List<GNSTeamIconModel.GnsBean.ImagesBean.ImageBean> image=gnsTeamIconModel.getGns().getImages().getImage();
                    for (GNSTeamIconModel.GnsBean.ImagesBean.ImageBean item:image){
                        // An image with fewer than two EXIF entries has no size to compare and
                        // goes straight into slot 0.
                        if (item.getExifData().getEntry().size()<2){
                            iconURL[0]=item.getUrl();
                            continue;
                        }
                        // Integer.parseInt throws NumberFormatException if an entry value is not a
                        // whole number.
                        int width = Integer.parseInt(item.getExifData().getEntry().get(0).getValue());
                        int height= Integer.parseInt(item.getExifData().getEntry().get(1).getValue());
                        if (width==60&&height==60)
                            iconURL[0]=item.getUrl();
                        else if (width==150&&height==150)
                            iconURL[1]=item.getUrl();
                        else if (width==300&&height==300)
                            iconURL[2]=item.getUrl();
                    }
                }

            }

            @Override
            public void onErrorResponse(int code, String response, int httpsTaskTag) {

            }
        });
        return iconURL;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.teamlist_search_btn:
                startActivity(new Intent(this,TeamListSportSearchActivity.class));
                break;
            case R.id.back:
                finish();
                break;
            // Done writes the whole selectedArr, deselected entries included, so the database
            // receives removals as well as new picks.
            case R.id.rightBtn:
                if (selectedArr!=null&&selectedArr.size()>0){
                    LogUtil.DLog(TAG,"FAVTEAMAC" + selectedArr.size());
                }else {
                    LogUtil.DLog(TAG,"updateTeamSelectedListStateemoyt");
                }
                SportsDBHelper.getmInstance().updateTeamNewSelectedListState(selectedArr);
                startActivity(new Intent(this, FavTeamActivity.class));
                Intent intentFavTeam = new Intent();
                // The finish action is broadcast after FavTeamActivity is started; this branch
                // does not call finish() itself.
                intentFavTeam.setAction("jp.selvedex.mbg.avh.caravassist.finishSportsActivity");
                sendBroadcast(intentFavTeam);
                break;
        }
    }

    /**
     * A tap flips the row's flag first, then checks the cap. Selecting: with four selected, a team
     * not yet in selectedArr is added and marked collected, making five; with five selected, a new
     * team is refused, its flag reverted and a dialog shown. More than five selected refuses any
     * selection. Deselecting clears the flag on matching entries only.
     */
    @Override
    public void onItemClick(int position) {
        Boolean leagueExisted=true;
        GNSPreferenceModel clickModel=mTeamList.get(position);
        clickModel.setSelected(!clickModel.isSelected());
        if  (clickModel.isSelected()){
            // This gate uses <= 5 while the add below uses < 5, so at exactly five a team already
            // listed can still be re-flagged but a new one cannot be added.
            if (getSelectedTeam(selectedArr)<=5){
                for (GNSPreferenceModel model:selectedArr){
                    // A team already in selectedArr, matched by both league id and team id, is
                    // re-flagged instead of added again, so the list holds no duplicates;
                    // leagueExisted turns false to skip the add.
                    if (model.getLeagueId().equals(clickModel.getLeagueId())&&model.getTeamId().equals(clickModel.getTeamId())){
                        model.setSelected(true);
                        leagueExisted=false;

                        break;
                    }
                }
                if (leagueExisted){
                    if (getSelectedTeam(selectedArr)<5) {
                        clickModel.setCollect(true);
                        selectedArr.add(clickModel);
                    }else {
                        clickModel.setSelected(!clickModel.isSelected());
                        AlertDialog.Builder builder = new AlertDialog.Builder(TeamListActivity.this);
                        builder.setMessage(getString(R.string.team_max_number)).setPositiveButton(R.string.ok, null);
                        AlertDialog alertDialog = builder.create();
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    }
                }
                // The payload update redraws only the tapped row instead of rebinding the whole
                // list.
                mAdapter.notifyItemChanged(position,"payload");
            }else {
                // Undoes the toggle so the row goes back to unselected before the dialog appears.
                clickModel.setSelected(!clickModel.isSelected());
                AlertDialog.Builder builder = new AlertDialog.Builder(TeamListActivity.this);
                builder.setMessage(getString(R.string.team_max_number)).setPositiveButton(R.string.ok, null);
                AlertDialog alertDialog = builder.create();
                alertDialog.setCancelable(false);
                alertDialog.show();
            }


        }else {

            // Every matching entry is cleared, not just the first; entries remain in selectedArr
            // with the flag off.
            for (GNSPreferenceModel model:selectedArr){
                if (model.getLeagueId().equals(clickModel.getLeagueId())&&model.getTeamId().equals(clickModel.getTeamId())){
                    model.setSelected(false);
                }
            }
            mAdapter.notifyItemChanged(position,"payload");

        }
    }

    /**
     * Counts only entries whose selected flag is on, because deselected teams are kept in the
     * list.
     */
    private int getSelectedTeam(List<GNSPreferenceModel> selectedArr) {
        int count=0;
        for (GNSPreferenceModel model:selectedArr){
            if (model.isSelected())
                    count++;
        }
        return count;
    }

    /**
     * Returns false for an empty string or when fastjson cannot parse the text as an object; a
     * null response throws NullPointerException at isEmpty, which the catch also turns into false.
     */
    private boolean judgeJSONString(String response) {
        try {
            if(response.isEmpty()||response.equals("")){
                LogUtil.ELog(TAG,"not a JSON String ");
                return false;
            }
            JSONObject.parseObject(response);
        }catch (Exception e){
            LogUtil.ELog(TAG,"not a JSON String ");
            return false;
        }
        return true;
    }

}
