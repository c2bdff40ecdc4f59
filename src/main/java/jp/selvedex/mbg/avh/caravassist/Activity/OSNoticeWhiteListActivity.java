/*
 * Static page that shows the notification white-list text, coloured end to end with
 * text_standard_color1 by one foreground span, under an app-list title with a back button.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import jp.selvedex.mbg.avh.caravassist.R;

/**
 * 白名单列表画面
 */
public class OSNoticeWhiteListActivity extends BaseActivity {
    private TextView mTextView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_noticewhitelist);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();
        mTextView = (TextView) findViewById(R.id.tv_text);
        titleTV.setText(getText(R.string.app_list_title));
       backBtn.setText(getText(R.string.back));
        SpannableStringBuilder sb = new SpannableStringBuilder(getText(R.string.notice_whitelist_text));
        ForegroundColorSpan fcs = new ForegroundColorSpan(getColor(R.color.text_standard_color1));
        // The span runs from index 0 to the length, covering the whole string; EXCLUSIVE_EXCLUSIVE
        // keeps text inserted later at either edge uncoloured.
        sb.setSpan(fcs, 0,sb.length() , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextView.setText(sb);
    }
}
