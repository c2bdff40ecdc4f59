/*
 * Lets the user pick one search engine from four radio buttons and stores its index (0 Google, 1
 * Bing, 2 Yahoo, 3 Yandex) through SPHelper as soon as the checked button changes. The stored
 * index checks the matching button when the view is set up. The title is measured at 12sp and left
 * empty. After window focus it is constrained between fixed margins if the view is narrower than
 * the text.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.TextViewCompat;

import jp.selvedex.mbg.avh.caravassist.DB.SPHelper;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;
import jp.selvedex.mbg.avh.caravassist.Util.SizeUtil;

/**
 * 搜索引擎画面
 */
public class SearchSettingActivity extends BaseActivity {
    private static final String TAG = "SearchSettingActivity";

    private RadioGroup mRadioGroup;
    private RadioButton mRadioGoogle, mRadioBing, mRadioYahoo,mRadioYandex;

    private int titleTVMeasuredWidth;
    private int titleTextWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_setting);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();
        mRadioGroup = (RadioGroup) findViewById(R.id.radio_search_setting);
        mRadioGoogle = (RadioButton) findViewById(R.id.radio_google);
        mRadioBing = (RadioButton) findViewById(R.id.radio_bing);
        mRadioYahoo = (RadioButton) findViewById(R.id.radio_yahoo);
        mRadioYandex = (RadioButton) findViewById(R.id.radio_yandex);
        titleTV.setText(null);

        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        float fontScale = dm.scaledDensity;
        TextPaint titlePaint = titleTV.getPaint();
        // 12 times scaledDensity is 12sp in pixels; a factor of 3.0 gives 36px for measuring the
        // title string.
        titlePaint.setTextSize((12) * fontScale);

        titleTextWidth = (int) titlePaint.measureText(getString(R.string.title_search_setting));

        LogUtil.DLog(TAG,"getSearchEngine: "+ SPHelper.getInstance().getSearchEngine());
        // A stored value outside 0 to 3 leaves every button unchecked.
        switch (SPHelper.getInstance().getSearchEngine()) {
            case 0:
                mRadioGoogle.setChecked(true);
                break;
            case 1:
                mRadioBing.setChecked(true);
                break;
            case 2:
                mRadioYahoo.setChecked(true);
                break;
            case 3:
                mRadioYandex.setChecked(true);
                break;
            default:
                break;
        }
        // Attached after the initial setChecked, so restoring the saved engine does not write it
        // back.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton b = findViewById(checkedId);
                LogUtil.DLog(TAG, "Search Setting:" + b.getText());
                int type;
                // An unrecognised id maps to 0 and stores the first engine.
                switch (checkedId) {
                    case R.id.radio_google:
                        type = 0;
                        break;
                    case R.id.radio_bing:
                        type = 1;
                        break;
                    case R.id.radio_yahoo:
                        type = 2;
                        break;
                    case R.id.radio_yandex:
                        type = 3;
                        break;
                    default:
                        type = 0;
                        break;
                }
                LogUtil.DLog(TAG,"onCheckedChanged: "+type);
                SPHelper.getInstance().setSearchEngine(type);
            }
        });

        TextView tvGoogle = (TextView) findViewById(R.id.googleTextView);
        TextView tvBing = (TextView) findViewById(R.id.bingTextView);
        TextView tvYahoo = (TextView) findViewById(R.id.yahooTextView);
        TextView tvYandex = (TextView) findViewById(R.id.yandexTextView);
        // Uniform auto-size for the four labels is set through TextViewCompat only before Android
        // 8.0 (API 26).
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            TextViewCompat.setAutoSizeTextTypeWithDefaults(tvGoogle,TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(tvBing,TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(tvYahoo,TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(tvYandex,TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on each focus change. If the view is narrower than the measured title, it is
        // stretched between the parent's edges with 82dp start and 16dp end margins before the
        // title text is set.
        titleTVMeasuredWidth = titleTV.getMeasuredWidth();
        if (titleTVMeasuredWidth < titleTextWidth) {
            ConstraintLayout.LayoutParams titleLayoutParams = (ConstraintLayout.LayoutParams) titleTV.getLayoutParams();
            titleLayoutParams.width = 0;
            titleLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            titleLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            titleLayoutParams.setMarginStart(SizeUtil.dip2px(this, 82));
            titleLayoutParams.setMarginEnd(SizeUtil.dip2px(this, 16));
            titleTV.setLayoutParams(titleLayoutParams);
        }
        titleTV.setText(getString(R.string.title_search_setting));

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
