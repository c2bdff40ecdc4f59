/*
 * Lets the user pick a sales region from the SellLocations dictionary in the
 * CarModelDefaultList.plist asset, then opens HuModelSelectActivity with that region's model list.
 * initView loads the dictionary keys and moves a key matching the device country to the front. It
 * keeps two parallel lists: mList with the raw keys and mDiaplayList with localized labels at the
 * same positions. A tap selects a row by position, and the next button looks up the raw key's
 * value in the same plist and passes it on. A receiver from initReceiver, also used by
 * HuModelSelectActivity, finishes the screen when the register flow broadcasts its stop action.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListFormatException;
import com.dd.plist.PropertyListParser;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import jp.selvedex.mbg.avh.caravassist.Adapter.HuModelSelectRecyclerAdapter;
import jp.selvedex.mbg.avh.caravassist.CallbackListener.ComOnItemClickListener;
import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.Model.StringBooleanPairs;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;
import jp.selvedex.mbg.avh.caravassist.Util.SizeUtil;

import org.xml.sax.SAXException;

public class HuTargetSelectActivity extends BaseActivity implements ComOnItemClickListener {

    private final static String TAG = "HuTargetSelectActivity";
    private static final String PLIST_MODULE = "CarModelDefaultList.plist";
    // 登録が終わったら登録画面（RegisterTypeSelected/HuTargetSelect/HuModelSelect）を閉じる
    public static final String ACTION_STOP_REGISTER_ACTIVITIES = "stopRegisterTypeSelectActivities";

    private HuModelSelectRecyclerAdapter mAdapter;
    private List<StringBooleanPairs> mList = new ArrayList<>();
    /**
     * Labels shown by the adapter. Index i here always describes the key at index i of mList,
     * because both lists are filled from the same list in the same order.
     */
    private List<StringBooleanPairs> mDiaplayList = new ArrayList<>();
    private String mSelectedTarget;

    private BroadcastReceiver mReceiver;

    private RecyclerView mRecyclerView;

    /**
     * -1 until a row is tapped; onClick ignores both next buttons until then.
     */
    private int mSelected = -1;

    private int titleTextWidth, titleTVMeasuredWidth;
    private TextView nextTextView;
    private LinearLayout nextBtn;

    @Override
    protected void onCreate(Bundle paramBundle) {
        setContentView(R.layout.activity_hu_target_select);
        super.onCreate(paramBundle);
        mReceiver = initReceiver(this);
    }

    @Override
    public void initView() {
        super.initView();
        titleTV.setText(null);

        // The right button is kept invisible, so the next button at the bottom is the visible way
        // forward.
        rightBtn.setVisibility(View.INVISIBLE);
        rightBtn.setText(getText(R.string.next));

        mRecyclerView = findViewById(R.id.recycler_register_type_selected_target_select);

        nextTextView = findViewById(R.id.HuTargetSelectIdTextViewId);

        // Same width check as in HuModelSelectActivity. The title paint is set to 12sp in pixels
        // (24px at scaledDensity 2.0) and the register text is measured, for onWindowFocusChanged
        // to compare with the view width.
        float scaledDensity = this.getResources().getDisplayMetrics().scaledDensity;
        TextPaint paint = titleTV.getPaint();
        paint.setTextSize(12 * scaledDensity);
        titleTextWidth = (int) paint.measureText(getString(R.string.register_hu));
        List<String> mPickList = getTargetList();

        for (String temp : mPickList) {
            mList.add(new StringBooleanPairs(temp, false));
        }

        // Maps each raw plist key to a localized string by exact English match. A key outside the
        // eleven known names falls back to the USA & Canada label, but its raw key stays in mList,
        // so selecting that row still uses the real key.
        for (String temp : mPickList) {
            if (temp.equals("USA & Canada")) {
                mDiaplayList.add(new StringBooleanPairs(getString(R.string.usa_canada), false));
            } else if (temp.equals("Mexico")) {
                mDiaplayList.add(new StringBooleanPairs(getString(R.string.mexico), false));
            } else if (temp.equals("Brazil")) {
                mDiaplayList.add(new StringBooleanPairs(getString(R.string.brazil), false));
            } else if (temp.equals("Other Latin American countries")) {
                mDiaplayList.add(new StringBooleanPairs(getString(R.string.other_latin_anmerican), false));
            } else if (temp.equals("Western Europe")) {
                mDiaplayList.add(new StringBooleanPairs(getString(R.string.western_europe), false));
            } else if (temp.equals("Russia")) {
                mDiaplayList.add(new StringBooleanPairs(getString(R.string.russia), false));
            } else if (temp.equals("Other European countries")) {
                mDiaplayList.add(new StringBooleanPairs(getString(R.string.other_european), false));
            } else if (temp.equals("Japan")) {
                mDiaplayList.add(new StringBooleanPairs(getString(R.string.japan), false));
            } else if (temp.equals("Other Asian countries")) {
                mDiaplayList.add(new StringBooleanPairs(getString(R.string.other_asian), false));
            } else if (temp.equals("Africa")) {
                mDiaplayList.add(new StringBooleanPairs(getString(R.string.africa), false));
            } else if (temp.equals("Oceania")) {
                mDiaplayList.add(new StringBooleanPairs(getString(R.string.oceania), false));
            } else {
                mDiaplayList.add(new StringBooleanPairs(getString(R.string.usa_canada), false));
            }
        }

        mAdapter = new HuModelSelectRecyclerAdapter(mDiaplayList, this, false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);

        nextBtn = findViewById(R.id.target_select_next_btn);
        nextBtn.setOnClickListener(this);

        TextView textView = findViewById(R.id.register_head_id);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        titleTVMeasuredWidth = titleTV.getMeasuredWidth();
        // When the title view is narrower than the measured text, it is stretched between both
        // parent edges with an 82dp start margin and a 16dp end margin. The text is set only after
        // this check.
        if (titleTVMeasuredWidth < titleTextWidth) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) titleTV.getLayoutParams();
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
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made through initReceiver in onCreate.
        unregisterReceiver(mReceiver);
    }

    /**
     * 登録が終わったらactivityを閉じるレシーバー（RegisterTypeSelected/HuModelSelectも使う）
     */
    static BroadcastReceiver initReceiver(Activity activity) {
        // The receiver finishes whichever activity was passed in. Each caller therefore gets its
        // own receiver and must unregister the returned one itself.
        BroadcastReceiver mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                activity.finish();
            }
        };

        IntentFilter intentFilter = new IntentFilter(ACTION_STOP_REGISTER_ACTIVITIES);
        // RECEIVER_NOT_EXPORTED keeps the receiver from getting broadcasts sent by other apps, so
        // only the app's own ACTION_STOP_REGISTER_ACTIVITIES intents close the screen.
        ContextCompat.registerReceiver(activity, mReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        return mReceiver;
    }

    @Override
    public void onItemClick(int position) {
        // Checks only the tapped label, and takes the raw key from mList at the same position. The
        // selection therefore keeps the plist's own text rather than the localized one. Example:
        // tapping the row labelled from R.string.japan stores "Japan".
        if (position >= 0) {
            mSelected = position;

            for (StringBooleanPairs pair : mDiaplayList) {
                pair.setBoolean(false);
            }
            mDiaplayList.get(position).setBoolean(true);
            mAdapter.notifyDataSetChanged();

            mSelectedTarget = mList.get(position).getString();

            // Recolors the next label and raises the button to full opacity once a region is
            // chosen.
            nextTextView.setTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.text_standard_color1));
            nextBtn.setAlpha(1);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // The right button and the next button run the same steps.
        if (v.getId() == R.id.rightBtn) {
            if (mSelected != -1) {

                // The region's model list is passed as "string" and the raw key as "target";
                // HuModelSelectActivity splits the first at commas.
                String value = getTargetModelList(mSelectedTarget);

                Intent intent = new Intent(HuTargetSelectActivity.this, HuModelSelectActivity.class);
                intent.putExtra("string", value);
                intent.putExtra("target", mSelectedTarget);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.target_select_next_btn) {
            if (mSelected != -1) {

                String value = getTargetModelList(mSelectedTarget);

                Intent intent = new Intent(HuTargetSelectActivity.this, HuModelSelectActivity.class);
                intent.putExtra("string", value);
                intent.putExtra("target", mSelectedTarget);
                startActivity(intent);
            }
        }
    }

    /**
     * Parses the plist asset again on each call and returns, as a String, the SellLocations value
     * stored under the given key.
     */
    private String getTargetModelList(String target) {
        NSDictionary allModels = null;
        try {
            NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(BaseApplication.getContext().getAssets().open(PLIST_MODULE));
            allModels = (NSDictionary) rootDict.objectForKey("SellLocations");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (PropertyListFormatException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return allModels.objectForKey(target).toJavaObject(String.class);
    }

    /**
     * Returns the SellLocations keys in the order allKeys gives them, with one change: if
     * binarySearch finds the device's country code in the key array, the entry at that index is
     * removed and the code is put first. Example: keys {"A","B","JP"} and country "JP" give index
     * 2, and the list becomes JP, A, B. The keys are copied into a LinkedList because the list
     * from Arrays.asList is fixed-size and cannot remove or add.
     */
    private List<String> getTargetList() {
        NSDictionary allModels = null;
        try {
            NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(BaseApplication.getContext().getAssets().open(PLIST_MODULE));
            allModels = (NSDictionary) rootDict.objectForKey("SellLocations");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (PropertyListFormatException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        String[] modelArray = allModels.allKeys();

        List<String> modelList = new LinkedList<>(Arrays.asList(modelArray));
        String mCountry = HuTargetSelectActivity.this.getResources().getConfiguration().locale.getCountry();
        // binarySearch returns a negative number when the code is not found, and the list is then
        // returned unchanged.
        int index = Arrays.binarySearch(modelArray, mCountry);
        LogUtil.DLog(TAG, "getTargetList: " + index);
        // Move the entry matching the device's country to the top
        if (index >= 0 && index < modelArray.length) {
            modelList.remove(index);
            modelList.add(0, mCountry);
        }

        return modelList;
    }
}
