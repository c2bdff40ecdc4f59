/*
 * Shows an information menu as a RecyclerView list and opens the screen that matches the tapped
 * row. initView builds the row list once and hands it to HomeRecyclerAdapter, which reports taps
 * back through onHomeClick. The first row, search setting, is added only when the connected head
 * unit's model number is not "KB045" or "KB045D". onHomeClick checks the same condition and shifts
 * the position so that one switch serves both list layouts.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Adapter.HomeRecyclerAdapter;
import jp.selvedex.mbg.avh.caravassist.CallbackListener.HomeClickListener;
import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.Model.HomeSettingModel;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

/**
 * Title       :InformationActivity
 * Description :インフォメーション
 */
public class InformationActivity extends BaseActivity implements HomeClickListener {

    /**
     * インフォメーション
     */
    private RecyclerView mRecyclerInfo;

    /**
     * インフォメーション
     */
    private HomeRecyclerAdapter mSettingAdapter;
    /**
     * Filled only in initView; the order of rows here must match the case numbers in onHomeClick.
     */
    private List<HomeSettingModel> mSettingList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_information);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();
        mRecyclerInfo = findViewById(R.id.recycler_info);
        // For either of the two model numbers the search setting row is left out, so the list
        // starts at help; when getHu() or its model number is null, the full list is built.
        if (BaseApplication.getHu() != null && BaseApplication.getHu().getModelNumber() != null && (BaseApplication.getHu().getModelNumber().equals("KB045") || BaseApplication.getHu().getModelNumber().equals("KB045D"))) {
            LogUtil.DLog("InformationActivity", "23MID-DA対応 1.15 InformationActivity initView  KB045||KB045D");
        } else {
            LogUtil.DLog("InformationActivity", "23MID-DA対応 1.15 InformationActivity initView  ADD search_setting");
            mSettingList.add(new HomeSettingModel(0, getString(R.string.search_setting), 0));
        }
        // These six rows are always added, so positions run 0 to 6 with search setting and 0 to 5
        // without it.
        mSettingList.add(new HomeSettingModel(0, getString(R.string.help), 0));
        mSettingList.add(new HomeSettingModel(0, getString(R.string.start_guide), 0));
        mSettingList.add(new HomeSettingModel(0, getString(R.string.eula), 0));
        mSettingList.add(new HomeSettingModel(0, getString(R.string.policy_menu), 0));
        mSettingList.add(new HomeSettingModel(0, getString(R.string.license_hint), 0));
        mSettingList.add(new HomeSettingModel(0, getString(R.string.version), 0));

        mSettingAdapter = new HomeRecyclerAdapter(mSettingList, this);
        mSettingAdapter.setActivity(true);
        mRecyclerInfo.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerInfo.setAdapter(mSettingAdapter);


        titleTV.setText(getText(R.string.menu));
        backBtn.setText(getString(R.string.Top));
    }

    @Override
    public void onHomeClick(int section, int position) {
        Intent intent = null;
        // Same test as in initView; adding 1 realigns the shorter list, e.g. tapping the first row
        // (help) gives position 0, which becomes 1 and opens HelpListActivity.
        if (BaseApplication.getHu() != null && BaseApplication.getHu().getModelNumber() != null && (BaseApplication.getHu().getModelNumber().equals("KB045") || BaseApplication.getHu().getModelNumber().equals("KB045D"))) {
            LogUtil.DLog("InformationActivity", "23MID-DA対応 1.15 InformationActivity onHomeClick 111  KB045||KB045D" + position);
            position = position + 1;
            LogUtil.DLog("InformationActivity", "23MID-DA対応 1.15 InformationActivity onHomeClick 2222 KB045||KB045D" + position);
        } else {
            LogUtil.DLog("InformationActivity", "23MID-DA対応 1.15 InformationActivity onHomeClick  else " + position);
        }
        switch (position) {
            case 0://ボイス検索設定
                // This case starts its screen and returns at once, so it never reaches the shared
                // startActivity at the end of the method.
                intent = new Intent(this, SearchSettingActivity.class);
                startActivity(intent);
                return;
            case 1://ヘルプ
                intent = new Intent(this, HelpListActivity.class);
                break;
            case 2://はじめてガイド
                intent = new Intent(this, StartGuideActivity.class);
                intent.putExtra("key", "fromInformationActivity");
                break;
            case 3:
                // Cases 3 and 4 open the same EulaActivity and are told apart only by the
                // eula_type extra, 1 or 4.
                intent = new Intent(this, EulaActivity.class);
                intent.putExtra("eula_type", 1);
                break;

            case 4:
                intent = new Intent(this, EulaActivity.class);
                intent.putExtra("eula_type", 4);
                break;


            case 5://ライセンス
                intent = new Intent(this, LicenseActivity.class);
                break;

            case 6://バージョン
                intent = new Intent(this, AboutActivity.class);
                break;
        }
        // Cases 1 to 6 reach this call with the intent built in their branch.
        startActivity(intent);
    }
}
