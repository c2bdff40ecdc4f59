/*
 * Shows the favorite sports teams stored in SportsDBHelper as a list, and lets the user add teams
 * through a search screen or a sports list screen, or remove them in an edit mode. initView builds
 * the views and adapter and then calls initData, which reloads the list in place from the
 * database. initData runs again after every returning child activity. The right button acts as
 * Edit/Done, and isEdit records the current mode. Leaving edit mode removes the rows whose
 * positions are in the adapter's deleteItemArr and writes their cleared state back to the
 * database.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.SearchView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.selvedex.mbg.avh.caravassist.Adapter.FavTeamRecyclerAdapter;
import jp.selvedex.mbg.avh.caravassist.CallbackListener.ComOnItemClickListener;
import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.DB.SportsDBHelper;
import jp.selvedex.mbg.avh.caravassist.Model.GNSPreferenceModel;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Service.SportsDataReceiveService;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

public class FavTeamActivity extends BaseActivity implements ComOnItemClickListener, FavTeamRecyclerAdapter.OnItemListListener {
    private static final String TAG = FavTeamActivity.class.getSimpleName();
    private RecyclerView mFavTeamRecycler;
    private List<GNSPreferenceModel> mSportsTeamModelList = new ArrayList<>();
    private FavTeamRecyclerAdapter mFavTeamRecyclerAdapter;
    private int toAddPosition;
    private ScrollView mScrollView;
    public static final int SPORTS_REQUEST_CODE = 1000;
    private SearchView searchView;
    private boolean isEdit;
    private Button mSearchBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already inflated for any view lookups
        // made during base-class creation.
        setContentView(R.layout.activity_fav_team);
        super.onCreate(savedInstanceState);
        new SportsDataReceiveService().getSportsDataFromGN();
    }

    @Override
    protected void onResume() {
        // The Edit button is usable only while at least one team is listed. Otherwise it is grayed
        // out and made unclickable.
        if (mSportsTeamModelList.size() > 0) {
            rightBtn.setTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.key_color));
            rightBtn.setClickable(true);
        } else {
            rightBtn.setTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.colorGray));
            rightBtn.setClickable(false);
        }
        super.onResume();
        // initView expands the search view with onActionViewExpanded. Clearing focus here keeps it
        // from holding input focus each time the screen resumes.
        searchView.clearFocus();
        backBtn.setText(getString(R.string.Top));
    }

    private void initData() {
        new GNSPreferenceModel();
        // The list object is never replaced, only cleared and refilled, because the adapter was
        // built around this same instance in initView.
        mSportsTeamModelList.clear();

        if (SportsDBHelper.getmInstance().getSelectedTeamsList() != null && SportsDBHelper.getmInstance().getSelectedTeamsList().size() > 0) {
            LogUtil.DLog(TAG, "biggerzero" + SportsDBHelper.getmInstance().getSelectedTeamsList().size());
        } else {
            LogUtil.DLog(TAG, "null" + SportsDBHelper.getmInstance().getSelectedTeamsList().size());
        }
        mSportsTeamModelList.addAll(SportsDBHelper.getmInstance().getSelectedTeamsList());
        mFavTeamRecyclerAdapter.notifyDataSetChanged();
        // Posting the scroll defers it until after the pending layout pass, so the refreshed list
        // starts at the top.
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.scrollTo(0, 0);
            }
        });
    }

    @Override
    public void initView() {
        super.initView();
        searchView = findViewById(R.id.teamlistindex_search_btn);
        searchView.onActionViewExpanded();
        searchView.setQueryHint("Search");
        rightBtn.setText(getText(R.string.edit));
        rightBtn.setVisibility(View.VISIBLE);
        mSearchBtn = findViewById(R.id.favteam_search_btn);
        mSearchBtn.setOnClickListener(this);

        // A device whose country is MX gets a hard-coded Spanish title instead of the string
        // resource.
        if ((Locale.getDefault().getCountry()).equals("MX")) {
            titleTV.setText("Config. de equipo favorito");
        } else {
            titleTV.setText(getString(R.string.favorite_sports_team_settings));
        }

        mFavTeamRecycler = findViewById(R.id.recycler_sports_fav_team);
        mFavTeamRecycler.setLayoutManager(new LinearLayoutManager(this));
        mFavTeamRecyclerAdapter = new FavTeamRecyclerAdapter(mSportsTeamModelList, this, FavTeamActivity.this);
        mFavTeamRecycler.setAdapter(mFavTeamRecyclerAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.custom_divider));
        mFavTeamRecycler.addItemDecoration(dividerItemDecoration);
        splitLineView.setVisibility(View.GONE);

        mScrollView = findViewById(R.id.fav_team_scrollview);
        initData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.rightBtn:
                // With no teams the toggle does nothing, so edit mode cannot be entered on an
                // empty list.
                if (mSportsTeamModelList.size() > 0) {
                    // Entering edit mode hides both search controls and shows Done.
                    if (!isEdit) {
                        searchView.setVisibility(View.GONE);
                        mSearchBtn.setVisibility(View.GONE);
                        rightBtn.setText(getText(R.string.done));
                        titleTV.setText(getText(R.string.favorite_sports_team_settings));
                    } else {
                        rightBtn.setText(getText(R.string.edit));
                        if ((Locale.getDefault().getCountry()).equals("MX")) {
                            titleTV.setText("Config. de equipo favorito");
                        }
                        searchView.setVisibility(View.VISIBLE);
                        mSearchBtn.setVisibility(View.VISIBLE);
                        // Leaving edit mode: drop the teams marked for deletion and persist their state
                        if (mFavTeamRecyclerAdapter.deleteItemArr.size() > 0) {
                            List<GNSPreferenceModel> gnsPreferenceModelList = new ArrayList<>();
                            // deleteItemArr holds positions in mSportsTeamModelList. The models
                            // are collected first and removed together with removeAll, so the
                            // indices stay valid. With 5 teams and positions 1 and 3 marked,
                            // removing index 1 first would shift the old index 4 down to 3.
                            for (Integer temp : mFavTeamRecyclerAdapter.deleteItemArr) {
                                GNSPreferenceModel gnsPreferenceModel = mSportsTeamModelList.get(temp);
                                gnsPreferenceModel.setSelected(false);
                                gnsPreferenceModel.setCollect(false);
                                gnsPreferenceModelList.add(gnsPreferenceModel);
                            }
                            mSportsTeamModelList.removeAll(gnsPreferenceModelList);
                            if(gnsPreferenceModelList.size() > 0){
                                LogUtil.DLog(TAG, "FAVTEAMAC" + gnsPreferenceModelList.size());
                            }else {
                                LogUtil.DLog(TAG, "updateTeamSelectedListStateemrpy");
                            }
                            // Each removed team is persisted with both its selected and collect
                            // flags set to false.
                            SportsDBHelper.getmInstance().updateTeamSelectedListState(gnsPreferenceModelList);
                            mFavTeamRecyclerAdapter.deleteItemArr.clear();
                        }
                    }
                    // The adapter receives the new mode before isEdit itself flips on the next
                    // lines.
                    mFavTeamRecyclerAdapter.setEdit(!isEdit);
                    mFavTeamRecyclerAdapter.notifyDataSetChanged();
                    isEdit = !isEdit;
                    // If every team was removed, the button is disabled, so edit mode cannot be
                    // re-entered until teams are added.
                    if (mSportsTeamModelList.size() <= 0) {
                        rightBtn.setTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.colorGray));
                        rightBtn.setClickable(false);
                    }
                }
                break;
            case R.id.favteam_search_btn:
                Intent intent = new Intent(FavTeamActivity.this, TeamListSportSearchActivity.class);
                // The search screen is started with request code 0, and its result is handled in
                // onActivityResult.
                startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        toAddPosition = position;
        if (position >= mSportsTeamModelList.size() && !isEdit) {
            Intent intent = new Intent(FavTeamActivity.this, SportsListActivity.class);
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // finishActivity closes any activity still open under SPORTS_REQUEST_CODE. The launches in
        // this class use code 0.
        finishActivity(SPORTS_REQUEST_CODE);
        initData();
    }

    @Override
    public void isDeleteIteListEmpty(boolean isEmpty) {
        if (isEdit) {
            rightBtn.setText(getText(R.string.done));
        }
    }

    @Override
    public void isCollectTeam(boolean isCollect, int position) {
        if (position >= 0) {
            GNSPreferenceModel gnsPreferenceModel = mSportsTeamModelList.get(position);
            gnsPreferenceModel.setCollect(isCollect);
            if (isCollect) {
                LogUtil.DLog(TAG, "Select Team name = " + gnsPreferenceModel.getTeamName() + " to transfer to HU");
            } else {
                LogUtil.DLog(TAG, "UnSelect Team name = " + gnsPreferenceModel.getTeamName() + " to transfer to HU");
            }
            SportsDBHelper.getmInstance().updateTeamCollectState(gnsPreferenceModel);
            mFavTeamRecyclerAdapter.notifyDataSetChanged();
        }
    }
}
