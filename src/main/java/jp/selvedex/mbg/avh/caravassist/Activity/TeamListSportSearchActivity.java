/*
 * Searches stored teams and leagues as the user types and lets them flag favourite teams from the
 * results or open a league. Each non-empty query starts a SearchSportsDataThread that runs two
 * fuzzy searches through SportsDBHelper, writes the results into the shared SportsDataDao and
 * posts a message tagged with its sequence number. handleProgressMessage shows results only when
 * the tag is not older than the latest query, and otherwise puts back the last shown list. League
 * rows open LeagueListActivity or TeamListActivity, team rows toggle selection in selectedArr, and
 * Done saves selectedArr, opens FavTeamActivity, broadcasts the finish action and closes this
 * screen.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Adapter.SportsSerarchRecycAdapter;
import jp.selvedex.mbg.avh.caravassist.CallbackListener.ComOnItemClickListener;
import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.DB.SportsDBHelper;
import jp.selvedex.mbg.avh.caravassist.Model.GNSPreferenceModel;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

public class TeamListSportSearchActivity extends BaseActivity implements SearchView.OnQueryTextListener, ComOnItemClickListener {


    private static final String TAG =TeamListSportSearchActivity.class.getSimpleName();
    private SearchView searchView;
    private RecyclerView recyclerView;
    private List<GNSPreferenceModel> searchArr=new ArrayList<>();
    private SportsSerarchRecycAdapter mAdapter;
    /**
     * threadIndex is the tag the next search thread will get; currentThreadIndex is the tag of the
     * latest thread, kept at threadIndex - 1.
     */
    private int threadIndex;
    private int currentThreadIndex;
    private List<GNSPreferenceModel> selectedArr=new ArrayList<>();
    /**
     * Shared between the search threads and the handler; every access goes through its
     * synchronized methods or a lock on it.
     */
    private SportsDataDao dao=new SportsDataDao();
    /**
     * Copy of the results last shown, used to undo what a stale thread wrote into dao.
     */
    private List<GNSPreferenceModel> realSearchArr=new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sportsearch);
        // Starting at 0 and -1 means the first query gets tag 0 and currentThreadIndex also
        // becomes 0.
        threadIndex = 0;
        currentThreadIndex=threadIndex-1;
        super.onCreate(savedInstanceState);

    }


    /**
     * initData runs before the base setup, so selectedArr is loaded before the adapter or any
     * listener can read it.
     */
    @Override
    public void initView() {
        initData();
        super.initView();


        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(getText(R.string.done));
        searchView =findViewById(R.id.sport_search_view);
        searchView.onActionViewExpanded();
        searchView.setQueryHint("Search");
        recyclerView=findViewById(R.id.recycler_search);

        LinearLayoutManager mLinearLayoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        mAdapter=new SportsSerarchRecycAdapter(searchArr,this);
        recyclerView.setAdapter(mAdapter);
        searchView.setOnQueryTextListener(this);
        splitLineView.setVisibility(View.GONE);
        titleTV.setText(getText(R.string.favorite_sports_team_settings));

        // The query text and close button are the SearchView's own child views found by their
        // appcompat ids; the query text is drawn in white.
        TextView textView= (TextView) searchView.findViewById(R.id.search_src_text);
        textView.setTextColor(ContextCompat.getColor(BaseApplication.getContext(),R.color.colorWhite));
        ImageView imageView= (ImageView) searchView.findViewById(R.id.search_close_btn);
        // The close button only gets this listener if it is found and clickable; clearing the text
        // calls onQueryTextChange with an empty string, which starts no search, so the current
        // results stay on screen.
        if (imageView!=null)
        {
            if (imageView.isClickable())
            {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        textView.setText(null);
                        hideKeyboard();
                    }
                });
            }
        }
    }

    /**
     * Acts only when the input method is active and some view has focus with a window token;
     * otherwise the keyboard is left as it is.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


    /**
     * Replaces selectedArr with the saved selection; if the helper returns null, the tap and Done
     * handlers that read selectedArr will fail on it.
     */
    public void initData(){
        selectedArr=SportsDBHelper.getmInstance().getSelectedTeamsList();
        if (selectedArr!=null&&selectedArr.size()>0){
            LogUtil.DLog(TAG,"biggerzero" + selectedArr.size());
        }else {
            LogUtil.DLog(TAG,"null");
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.rightBtn:
                if (selectedArr!=null&&selectedArr.size()>0){
                    LogUtil.DLog(TAG,"FAVTEAMAC" + selectedArr.size());
                }else {
                    LogUtil.DLog(TAG,"updateTeamSelectedListStateemoyt");
                }
                // Writes the whole selectedArr, deselected entries included, then closes this
                // screen after starting FavTeamActivity and broadcasting.
                SportsDBHelper.getmInstance().updateTeamNewSelectedListState(selectedArr);
                startActivity(new Intent(this, FavTeamActivity.class));
                Intent intentFavTeam = new Intent();
                intentFavTeam.setAction("jp.selvedex.mbg.avh.caravassist.finishSportsActivity");
                sendBroadcast(intentFavTeam);
                finish();
                break;

        }
    }

    /**
     * msg.what is the tag of the thread that finished. Example: typing "ab" starts tag 0 and "abc"
     * starts tag 1, leaving currentThreadIndex at 1; if tag 0 reports after that, 0 < 1 and its
     * results are dropped, while tag 1's report is shown.
     */
    @Override
    public void handleProgressMessage(Message msg) {
        LogUtil.DLog(TAG,"Thread tag = "+msg.what+" current thread = "+currentThreadIndex);
        // Results from an outdated search thread are discarded
        if (msg.what<currentThreadIndex){
            // The stale thread has already replaced dao's content, so dao is reset to
            // realSearchArr and again matches the list on screen.
            dao.clearData();
            dao.addData(realSearchArr);
            LogUtil.DLog(TAG,"not change");
        }else {
        int size=searchArr.size();
        searchArr.clear();
        // getSearchArr returns dao's own list, so both copies are taken while holding dao's lock,
        // which stops a search thread's addData from changing it mid-copy.
        synchronized (dao) {
        searchArr.addAll(dao.getSearchArr());
        realSearchArr.clear();
        realSearchArr.addAll(dao.getSearchArr());
        }
        mAdapter.notifyDataSetChanged();
            LogUtil.DLog(TAG,"change");
        }


    }

    @Override
    public boolean onQueryTextChange(String newText) {
        LogUtil.DLog(TAG,newText);
        // Empty text, such as after the close button clears the field, starts no search and leaves
        // the current results shown.
        if (!newText.equals("")){
                SearchSportsDataThread thread = new SearchSportsDataThread();
                // Post-increment: with threadIndex at 3 the thread gets tag 3, threadIndex becomes
                // 4 and currentThreadIndex 3.
                thread.setThreadTag(threadIndex++);
            currentThreadIndex++;
            thread.setContent(newText);
                thread.start();

        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        LogUtil.DLog(TAG,query);
        return false;
    }

    /**
     * Runs one query once; the tag and content must be set before start(), and threadTag is
     * volatile so run() reads the value the UI thread stored.
     */
    private class SearchSportsDataThread extends Thread {
        List<GNSPreferenceModel> conferenceModel=new ArrayList<>();
        private String content;
        private volatile int threadTag;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getThreadTag() {
            return threadTag;
        }

        public void setThreadTag(int threadTag) {
            this.threadTag = threadTag;
            LogUtil.DLog(TAG,"current Thread ="+this.threadTag);
        }

        @Override
        public void run() {
            super.run();
            // Team matches come first in the results, then league matches.
            conferenceModel.addAll(SportsDBHelper.getmInstance().getSportsTeamModelListByFuzzySearch(content));
            conferenceModel.addAll(SportsDBHelper.getmInstance().getLeagueModelListByFuzzySearch(content));
            // addData replaces dao's content, so the thread that finishes last owns dao; the tag
            // check in handleProgressMessage decides what reaches the screen.
            dao.addData(conferenceModel);
            Message msg=new Message();
            msg.what=threadTag;
            baseHandle.sendMessage(msg);



        }
    }

    /**
     * Rows with no team name are leagues: the NCAAF and NCAAB conference rows open
     * LeagueListActivity for American football or basketball, and any other league opens
     * TeamListActivity. Team rows toggle selection under the same cap as TeamListActivity.
     */
    @Override
    public void onItemClick(int position) {
        Boolean leagueExisted=true;
        GNSPreferenceModel clickModel=searchArr.get(position);
        if (clickModel.getTeamName()==null){
            if (clickModel.getLeagueName().equals(getString(R.string.NCAAF_Conference))
            ||clickModel.getLeagueName().equals(getString(R.string.NCAAB_Conference))
            ){
                Intent intent=new Intent(this, LeagueListActivity.class);
                intent.putExtra("LeaguesInType", "ComeFromConferenceView");
                if (clickModel.getLeagueName().equals(getString(R.string.NCAAF_Conference)))
                    intent.putExtra("SportsExtra","AmericanFootball");
                else intent.putExtra("SportsExtra","BasketBall");
                startActivityForResult(intent,1000);
            }else {
                // The row's season id is sent as LegalIdExtra, which TeamListActivity reads as its
                // league id for the database lookup and the team request.
                Intent intent=new Intent(this, TeamListActivity.class);
                intent.putExtra("LegalExtra",clickModel.getLeagueName());
                intent.putExtra("LegalIdExtra",clickModel.getSeasonID());
                LogUtil.DLog(TAG,"Go to Leagues Name = "+clickModel.getLeagueName());
                startActivityForResult(intent,1);
            }
        }else {
            clickModel.setSelected(!clickModel.isSelected());
            if (clickModel.isSelected()){
                // Adds one check beyond TeamListActivity: re-flagging a team already in
                // selectedArr is undone with a dialog if it pushes the count above five, e.g. five
                // selected plus one re-selected gives six, so both flags are reset.
                if (getSelectedTeam(selectedArr)<=5){
                    for (GNSPreferenceModel model:selectedArr){
                        if (model.getLeagueId().equals(clickModel.getLeagueId())&&model.getTeamId().equals(clickModel.getTeamId()))
                        {
                            model.setSelected(true);
                            if (getSelectedTeam(selectedArr)>5){
                                model.setSelected(false);
                                clickModel.setSelected(false);
                                AlertDialog.Builder builder = new AlertDialog.Builder(TeamListSportSearchActivity.this);
                                builder.setMessage(getString(R.string.team_max_number)).setPositiveButton(R.string.ok, null);
                                AlertDialog alertDialog = builder.create();
                                alertDialog.setCancelable(false);
                                alertDialog.show();
                            }
                            LogUtil.DLog(TAG,"Collect Team name = "+clickModel.getTeamName());
                            leagueExisted=false;

                            break;
                        }
                    }
                    // A team not yet in selectedArr is added only below five selected; otherwise
                    // its flag is reverted and the same dialog appears.
                    if (leagueExisted){
                        if (getSelectedTeam(selectedArr)<5) {
                            clickModel.setCollect(true);
                            selectedArr.add(clickModel);
                        }else {
                            clickModel.setSelected(!clickModel.isSelected());
                            AlertDialog.Builder builder = new AlertDialog.Builder(TeamListSportSearchActivity.this);
                            builder.setMessage(getString(R.string.team_max_number)).setPositiveButton(R.string.ok, null);
                            AlertDialog alertDialog = builder.create();
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }else {
                    clickModel.setSelected(!clickModel.isSelected());
                    AlertDialog.Builder builder = new AlertDialog.Builder(TeamListSportSearchActivity.this);
                    builder.setMessage(getString(R.string.team_max_number)).setPositiveButton(R.string.ok, null);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }


            }else {

                // Every matching entry is cleared, not just the first; entries stay in selectedArr
                // with the flag off.
                for (GNSPreferenceModel model:selectedArr){
                    if (model.getLeagueId().equals(clickModel.getLeagueId())&&model.getTeamId().equals(clickModel.getTeamId())){
                        model.setSelected(false);
                    }
                }
                mAdapter.notifyDataSetChanged();

            }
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
     * Holds the latest search results shared by the search threads and the handler, with every
     * method locking the instance. getSearchArr hands out the internal list itself, so a caller
     * that reads it must hold the same lock, as handleProgressMessage does. addData replaces the
     * contents, appendData adds to them, and setSearchArr swaps in another list.
     */
    public class SportsDataDao{
        private List<GNSPreferenceModel>  searchArr=new ArrayList<>();



        public synchronized void clearData(){
            searchArr.clear();
        }
        public synchronized void addData(List<GNSPreferenceModel> content){
            searchArr.clear();
            searchArr.addAll(content);
        }
        public synchronized void appendData(List<GNSPreferenceModel> content){
            searchArr.addAll(content);
        }

        public synchronized GNSPreferenceModel getModel(int position){
                return searchArr.get(position);
        }

        public synchronized List<GNSPreferenceModel> getSearchArr() {
            return searchArr;
        }
        public synchronized void setSearchArr(List<GNSPreferenceModel> searchArr) {
            this.searchArr = searchArr;
        }
    }

}
