/*
 * Runs a five-page image guide in a ViewPager, with the title bar's right button acting as next
 * and, on the last page, done. The launching intent's "key" extra sets the mode: when it equals
 * fromInformationActivity, the back button shows and finishing only closes the screen. Otherwise,
 * finishing moves on to EulaActivity or HomeActivity. The page listener keeps the button label
 * matched to the page. onClick advances one page or, on the last page, calls finishGuide, which
 * writes the SPHelper flag before any navigation.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Adapter.SingleFragmentViewpageAdapter;
import jp.selvedex.mbg.avh.caravassist.DB.SPHelper;
import jp.selvedex.mbg.avh.caravassist.Fragment.SingleImageFragment;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

/**
 * はじめてガイド
 * 初回起動時はSplashActivityから、以降はInformationActivityから開く
 */
public class StartGuideActivity extends BaseActivity {
    private static final String TAG = "StartGuideActivity";
    private static final String FROM_INFORMATION_ACTIVITY = "fromInformationActivity";
    private static final int PAGE_COUNT = 5;

    private ViewPager mViewPager;
    private boolean isFromInformation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The mode and the layout are set before super.onCreate because initView reads
        // isFromInformation and looks up vp_start_guide, so both must be ready whenever the base
        // class runs it.
        isFromInformation = FROM_INFORMATION_ACTIVITY.equals(getIntent().getStringExtra("key"));
        setContentView(R.layout.activity_start_guide);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();
        titleTV.setText(getText(R.string.start_guide));
        backBtn.setVisibility(isFromInformation ? View.VISIBLE : View.GONE);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(getText(R.string.next));

        List<Fragment> fragments = new ArrayList<>();
        // Fragments get 1-based numbers 1 to PAGE_COUNT, while ViewPager positions run from 0 to
        // PAGE_COUNT - 1.
        for (int i = 1; i <= PAGE_COUNT; i++) {
            SingleImageFragment fragment = new SingleImageFragment();
            fragment.setArguments(i);
            fragments.add(fragment);
        }
        mViewPager = findViewById(R.id.vp_start_guide);
        mViewPager.setAdapter(new SingleFragmentViewpageAdapter(getSupportFragmentManager(), fragments));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only position 4, the last of five, shows done; swiping back from it restores
                // next.
                rightBtn.setText(getText(position == PAGE_COUNT - 1 ? R.string.done : R.string.next));
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.rightBtn) {
            // On position 3, a tap moves to 4 and the listener relabels the button done; a tap on
            // 4 ends the guide.
            if (mViewPager.getCurrentItem() < PAGE_COUNT - 1) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            } else {
                finishGuide();
            }
        }
    }

    /**
     * ガイド終了：次回からは表示しない。起動時のガイドならSplashActivityと同じく利用規約かTop画面へ進む
     */
    private void finishGuide() {
        SPHelper.getInstance().notShowStartGuide(true);
        if (!isFromInformation) {
            Intent intent;
            boolean isFirstOpen = SPHelper.getInstance().isFirstOpen();
            // A first open or a new EULA gives type 2 with the EULA shown, plus the policy on
            // first open or when it is new. A new policy alone gives type 3 without the EULA;
            // anything else goes straight to HomeActivity.
            if (isFirstOpen || SplashActivity.isEulaNew) {
                intent = new Intent(this, EulaActivity.class);
                intent.putExtra("eula_type", 2);
                intent.putExtra("is_eula_show", true);
                intent.putExtra("is_pp_show", isFirstOpen || SplashActivity.isPPNew);
                intent.putExtra("src_activity", "SplashActivity");
            } else if (SplashActivity.isPPNew) {
                intent = new Intent(this, EulaActivity.class);
                intent.putExtra("eula_type", 3);
                intent.putExtra("is_eula_show", false);
                intent.putExtra("is_pp_show", true);
                intent.putExtra("src_activity", "SplashActivity");
            } else {
                intent = new Intent(this, HomeActivity.class);
            }
            LogUtil.DLog(TAG, "finishGuide: " + intent.getComponent());
            startActivity(intent);
        }
        // finish runs in every case, so in the Information mode this screen only closes.
        finish();
    }
}
