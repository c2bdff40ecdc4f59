package jp.selvedex.mbg.avh.caravassist.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.SearchView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Adapter.SportsRecyclerAdapter;
import jp.selvedex.mbg.avh.caravassist.CallbackListener.ComOnItemClickListener;
import jp.selvedex.mbg.avh.caravassist.Model.GNSPreferenceModel;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

/**
 * This is the class for the sports activity.
 */
public class SportsListActivity extends BaseActivity implements ComOnItemClickListener {

    private static final String TAG = "SportsListActivity";

    public static final int SPORTS_REQUEST_CODE = 1000;
    public static final String SPORTS_ID_EXTRA = "SportsIdExtra";
    public static final String SPORTS_EXTRA = "SportsExtra";
    public static final String LEAGUES_IN_TYPE = "LeaguesInType";

    private List<GNSPreferenceModel> mSportsModels = new ArrayList<>();
    private SportsRecyclerAdapter mAdapter;
    private RecyclerView mRecyclerFavSports;

    private SearchView mBtnSearchSports;
    private Button mSearchBtn;

    /**
     * Called when the activity is first created
     *
     * @param savedInstanceState If the activity is being re-initialized after
     * previously been shut down then this Bundle contains the data it most
     * recently supplied in onSaveInstanceState(Bundle). Note: Otherwise it is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // initView looks up views in this layout, so the content view is set before
        // super.onCreate.
        this.setContentView(R.layout.activity_sports_list);
        this.registerFinishReciver();
        super.onCreate(savedInstanceState);
    }

    protected void onResume() {
        super.onResume();
        // The search view is expanded in initView. Clearing focus on each resume keeps it from
        // holding focus when the screen returns.
        mBtnSearchSports.clearFocus();
    }

    @Override
    protected void onDestroy() {
        // Undoes the receiver registered in onCreate.
        this.cancelBroadcast();
        super.onDestroy();
    }


    /**
     * @return the list for sports.
     */
    private List<GNSPreferenceModel> getGNSModelList() {
        List<GNSPreferenceModel> familiarSports = new ArrayList<>();

        // Fixed list of five sports. Each ID is passed on unchanged as SPORTS_ID_EXTRA when its
        // row is tapped.
        familiarSports.add(new GNSPreferenceModel("GN38CMNHHJM1Z26", "AmericanFootball"));

        familiarSports.add(new GNSPreferenceModel("GN3FAZE2HJTVDJ9", "BaseBall"));

        familiarSports.add(new GNSPreferenceModel("GN2QKXNCTVXP8EV", "BasketBall"));

        familiarSports.add(new GNSPreferenceModel("GN7XZG4918F8AT5", "Hockey"));

        familiarSports.add(new GNSPreferenceModel("GNFB17MNF4TH4KM", "Soccer"));


        return familiarSports;
    }

    /**
     * Init to view
     */
    @Override
    public void initView() {
        super.initView();
        titleTV.setText(getText(R.string.favorite_sports_team_settings));

        mBtnSearchSports = (SearchView) findViewById(R.id.btn_sports_search);
        // Tapping the search view opens the search screen instead of filtering this list.
        mBtnSearchSports.setOnClickListener(this);
        mBtnSearchSports.setQueryHint("Search");
        mBtnSearchSports.onActionViewExpanded();

        mSearchBtn = (Button) findViewById(R.id.sportslist_search_btn);
        mSearchBtn.setOnClickListener(this);

        mRecyclerFavSports = (RecyclerView) findViewById(R.id.recycler_sports);
        mRecyclerFavSports.setLayoutManager(new LinearLayoutManager(this));

        // mSportsModels backs the adapter, and onItemClick indexes it by position. Both must hold
        // the same list in the same order.
        mSportsModels.addAll(getGNSModelList());
        mAdapter = new SportsRecyclerAdapter(mSportsModels, this, 1);
        mRecyclerFavSports.setAdapter(mAdapter);
        splitLineView.setVisibility(View.GONE);
    }


    /**
     * Handles messages and refreshes the sports list.
     *
     * @param message message a Message object.
     */
    public void handleProgressMessage(Message message) {

        LogUtil.DLog(TAG, "Sports List Size = " + mSportsModels.size());

        // Redraws the whole list from mSportsModels.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Calls back, provides the click event in sports recyclerview
     * By starting a new activity which lists the leagues of that sport
     *
     * @param position the position of the sport in the recyclerview
     */
    @Override
    public void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
        if (position >= 0) {
            GNSPreferenceModel GNSPreferenceModel = mSportsModels.get(position);
            Intent intent = new Intent(this, LeagueListActivity.class);
            intent.putExtra(SPORTS_ID_EXTRA, GNSPreferenceModel.getSportId());
            intent.putExtra(SPORTS_EXTRA, GNSPreferenceModel.getSportName());
            intent.putExtra(LEAGUES_IN_TYPE, "ComeFromSportsView");
            this.startActivityForResult(intent, SPORTS_REQUEST_CODE);
        }
    }

    /**
     * Click event to implement the buttons on the screen.
     *
     * @param v View object on which the click is performed
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;

            // Both search controls open the same screen with SPORTS_REQUEST_CODE, as does a sport
            // tap. A result therefore cannot be told apart by its request code.
            case R.id.btn_sports_search:
                Intent leagueSearchIntent = new Intent(this, TeamListSportSearchActivity.class);
                this.startActivityForResult(leagueSearchIntent, SPORTS_REQUEST_CODE);
                break;
            case R.id.sportslist_search_btn:
                 Intent sportsSearchIntent = new Intent(this, TeamListSportSearchActivity.class);
                 this.startActivityForResult(sportsSearchIntent, SPORTS_REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    /**
     * Null or empty input returns false. Otherwise it is true only when fastjson parses the text
     * as a JSON object, and any exception counts as false.
     */
    private boolean judgeJSONString(String jsonStr){
        try{
            if(jsonStr == null || jsonStr.isEmpty() || jsonStr.equals("")){
                LogUtil.ELog(TAG,"not a JSON String ");
                return false;
            }

            JSONObject.parseObject(jsonStr);
            return true;
        }catch (Exception e){
            LogUtil.ELog(TAG,"not a JSON String ");
            return false;
        }
    }
}
