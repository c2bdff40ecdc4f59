/*
 * Shows the open-source license text in one TextView under the license title, coloured with a
 * single standard text colour.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import jp.selvedex.mbg.avh.caravassist.R;

/**
 * Title       :LicenseActivity
 * Description : オープンソースソフトウェア・ライセンス
 */
public class LicenseActivity extends BaseActivity {

    /**
     * オープンソースソフトウェア
     */
    private TextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_license);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {

        super.initView();
        mTextView = findViewById(R.id.tv_license);

        titleTV.setText(getText(R.string.license_hint));

        SpannableStringBuilder license = new SpannableStringBuilder(getText(R.string.license_text));
        // The span runs from 0 to the full length, so every character takes text_standard_color1;
        // the exclusive flags mean text added later at either edge is not coloured.
        license.setSpan(new ForegroundColorSpan(getColor(R.color.text_standard_color1)), 0, license.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTextView.setText(license);

    }
}
