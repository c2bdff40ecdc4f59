/*
 * Grid screen for choosing a built-in background image for the connected HU. The BgpInfoModel from
 * the "bgpModel" extra selects the home set of three images or the AV set of six. initView decodes
 * that set into bitmaps for a two-column grid. A tap maps its position to the matching name, saves
 * it under the HU's display order ID and closes the screen.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Adapter.BGPRecyclerAdapter;
import jp.selvedex.mbg.avh.caravassist.CallbackListener.ComOnItemClickListener;
import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.DB.HuDBHelper;
import jp.selvedex.mbg.avh.caravassist.Model.BgpInfoModel;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

public class DefaultBGPListActivity extends BaseActivity implements ComOnItemClickListener {

    private RecyclerView mRecyclerView;
    private List<Bitmap> imageList = new ArrayList<>();
    private BGPRecyclerAdapter mAdapter;

    /**
     * The drawable and name arrays are parallel, so index i of homeAssertArr pairs with
     * homeBGPNameArr[i], and the AV arrays pair the same way. An added image needs an entry in
     * both arrays at the same index.
     */
    private int[] homeAssertArr = {R.drawable.bgp1, R.drawable.bgp2, R.drawable.off};
    private int[] avAssertArr = {R.drawable.bgp1, R.drawable.bgp2, R.drawable.bgv1, R.drawable.bgv2, R.drawable.speana, R.drawable.off};
    private String[] homeBGPNameArr = {"BGP1", "BGP2", "Off"};
    private String[] avBGPNameArr = {"BGP1", "BGP2", "BGV1", "BGV2", "Speana", "Off"};

    private BgpInfoModel model;
    private static final String TAG = "DefaultBGPListActivity";

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        // The layout and model are set before super.onCreate because the base onCreate calls this
        // class's initView, which needs the navigation bar and model.getType(); otherwise that
        // call throws.
        setContentView(R.layout.activity_defaultbgplist);
        model = (BgpInfoModel) getIntent().getSerializableExtra("bgpModel");
        super.onCreate(saveInstanceState);
    }

    @Override
    public void initView() {
        super.initView();
        mRecyclerView = findViewById(R.id.recycler_defaultbgp);
        titleTV.setText(getString(R.string.bgp_custom));
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
        // Any type other than the home type falls to the AV set.
        if (model.getType().equals(BgpInfoModel.BgpType.BGP_TYPE_HOME.getBgpType())) {
            for (int i = 0; i < homeAssertArr.length; i++) {
                Bitmap b = BitmapFactory.decodeResource(getResources(), homeAssertArr[i]);
                imageList.add(b);
            }
        } else {
            for (int i = 0; i < avAssertArr.length; i++) {
                Bitmap b = BitmapFactory.decodeResource(getResources(), avAssertArr[i]);
                imageList.add(b);
            }
        }
        mAdapter = new BGPRecyclerAdapter(imageList, this);
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.custom_bgp_default_pic_divider));
        mRecyclerView.addItemDecoration(divider);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(int position) {
        LogUtil.DLog(TAG, "Position === " + position);
        // A new, empty BgpInfoModel goes to the save call, and the chosen name comes from
        // position2Param. The field model only chooses which save method runs.
        BgpInfoModel model = new BgpInfoModel();

        if (this.model.getType().equals(BgpInfoModel.BgpType.BGP_TYPE_HOME.getBgpType())) {
            HuDBHelper.getInstance().saveBgpHomeInfo(String.valueOf(BaseApplication.getHu().getDisplayOrderId()), model, position2Param(position));
        } else {
            HuDBHelper.getInstance().saveBgpAvInfo(String.valueOf(BaseApplication.getHu().getDisplayOrderId()), model, position2Param(position));
        }
        finish();
    }

    /**
     * Example: position 4 gives "Speana" for the AV type, and position 2 gives "Off" for the home
     * type. The position must lie within the current type's array.
     */
    public String position2Param(int position) {
        String resocePath = "";
        if (model.getType().equals(BgpInfoModel.BgpType.BGP_TYPE_HOME.getBgpType())) {
            resocePath = homeBGPNameArr[position];
        } else {
            resocePath = avBGPNameArr[position];
        }
        return resocePath;
    }
}
