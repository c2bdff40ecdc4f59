/*
 * Shows the models for one chosen region as a single-choice list, then opens HomeActivity with the
 * pick. The "string" extra is a comma-separated list, and initView turns each entry into an
 * unchecked row. onItemClick marks one row and remembers its text, and onClick splits that text at
 * its last "/" into the target and model extras. A receiver shared with HuTargetSelectActivity
 * finishes this screen when the register flow sends its stop broadcast, and onDestroy unregisters
 * it.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Adapter.HuModelSelectRecyclerAdapter;
import jp.selvedex.mbg.avh.caravassist.CallbackListener.ComOnItemClickListener;
import jp.selvedex.mbg.avh.caravassist.Model.StringBooleanPairs;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.SizeUtil;

public class HuModelSelectActivity extends BaseActivity implements ComOnItemClickListener {

    private HuModelSelectRecyclerAdapter mAdapter;
    private List<StringBooleanPairs> mList = new ArrayList<>();
    private String mSelectedModel;

    private BroadcastReceiver mReceiver;

    private RecyclerView mRecyclerView;

    /**
     * Position of the selected row, or -1 until a row is tapped; onClick does nothing while it is
     * -1.
     */
    private int mSelected = -1;

    /**
     * titleTextWidth is the pixel width the register title needs at 12sp, measured in initView.
     * titleTVMeasuredWidth is the title view's laid-out width, read once the window has focus.
     */
    private int titleTextWidth, titleTVMeasuredWidth;
    private TextView doneTextView;
    private LinearLayout nextBtn;

    private String mTarget, mString;

    @Override
    protected void onCreate(Bundle paramBundle)
    {
        // Read before setContentView and super.onCreate, because initView builds the list from
        // mString.
        mTarget = getIntent().getStringExtra("target");
        mString = getIntent().getStringExtra("string");
        setContentView(R.layout.activity_hu_model_select);
        super.onCreate(paramBundle);
        mReceiver = HuTargetSelectActivity.initReceiver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    @Override
    public void initView() {
        super.initView();

        makeModelsList();

        // The title stays blank until onWindowFocusChanged has checked the width and set the text.
        titleTV.setText(null);
        mRecyclerView = findViewById(R.id.recycler_register_type_selected_model_select);

        doneTextView = findViewById(R.id.done_textView);


        mAdapter = new HuModelSelectRecyclerAdapter(mList, this, true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);

        nextBtn = findViewById(R.id.model_select_next_btn);
        nextBtn.setOnClickListener(this);

        TextView textView = findViewById(R.id.witchacid);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(doneTextView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        }
        // Sets the title paint to 12sp converted to pixels and measures the register text with it.
        // With scaledDensity 2.0 the size is 24px, and the resulting width is later compared with
        // the view width.
        float scaledDensity = this.getResources().getDisplayMetrics().scaledDensity;
        TextPaint paint = titleTV.getPaint();
        paint.setTextSize(12 * scaledDensity);
        titleTextWidth = (int) paint.measureText(getString(R.string.register_hu));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        titleTVMeasuredWidth = titleTV.getMeasuredWidth();
        // When the view is narrower than the text, its width is set to 0 and it is tied to both
        // parent edges with 82dp and 16dp margins. ConstraintLayout then stretches it across the
        // space between those margins.
        if (titleTVMeasuredWidth < titleTextWidth) {
            ConstraintLayout.LayoutParams layoutParams =(ConstraintLayout.LayoutParams) titleTV.getLayoutParams();
            layoutParams.width = 0;
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.setMarginStart(SizeUtil.dip2px(this, 82));
            layoutParams.setMarginEnd(SizeUtil.dip2px(this, 16));
            titleTV.setLayoutParams(layoutParams);
        }
        titleTV.setText(getString(R.string.register_hu));
    }

    @Override
    public void onItemClick(int position) {
        // Keeps exactly one row checked: every row is cleared, the tapped one is set, and the
        // whole adapter is redrawn. Negative positions are ignored.
        if (position >= 0) {
            mSelected = position;

            for (StringBooleanPairs pair : mList) {
                pair.setBoolean(false);
            }
            mList.get(position).setBoolean(true);
            mAdapter.notifyDataSetChanged();

            mSelectedModel = mList.get(position).getString();
            // Full opacity marks the next button as usable once a model is chosen.
            nextBtn.setAlpha(1);

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The right button and the next button run the same steps.
        if (v.getId() == R.id.rightBtn) {
            if (mSelected != -1 && !"".equals(mSelectedModel)) {
                Intent intent = new Intent(HuModelSelectActivity.this, HomeActivity.class);
                // Splits at the last "/". For "ABC/XYZ" the index is 3, so target becomes "XYZ"
                // and model becomes "ABC". Each entry is expected to contain a "/".
                int index = mSelectedModel.lastIndexOf("/");
                intent.putExtra("target", mSelectedModel.substring(index + 1));
                intent.putExtra("model", mSelectedModel.substring(0, index));

                startActivity(intent);
                // Cleared after the launch, so further taps do nothing until another row is
                // chosen.
                mSelectedModel = "";
            }
        } else if (v.getId() == R.id.model_select_next_btn) {
            if (mSelected != -1 && !"".equals(mSelectedModel)) {
                Intent intent = new Intent(HuModelSelectActivity.this, HomeActivity.class);
                int index = mSelectedModel.lastIndexOf("/");
                intent.putExtra("target", mSelectedModel.substring(index + 1));
                intent.putExtra("model", mSelectedModel.substring(0, index));

                startActivity(intent);
                mSelectedModel = "";
            }
        }
    }

    private void makeModelsList() {
        // Each comma-separated piece becomes one row, in order. Nothing is trimmed, so a space
        // after a comma stays in the row text.
        String[] strings = mString.split(",");

        for (String string : strings) {
            mList.add(new StringBooleanPairs(string, false));
        }
    }
}
