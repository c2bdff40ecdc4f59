/*
 * Builds each row of a list of background settings: for every BgpInfoModel it inflates the row
 * layout and shows one of three pictures. These are a saved custom preview JPEG, a bundled
 * drawable chosen by param2Resource, or a fallback launcher icon. The picture is sized from the
 * device width, then addImageViewFrameMethod wraps it in a head-unit frame chosen by the unit's
 * inch size and insets it by fixed ratios. Taps on the picture and on the library and default
 * areas go to the constructor's OnBGPItemBtnClickListener with the row position. The same list is
 * given to ArrayAdapter and kept in bgpList.
 */
package jp.selvedex.mbg.avh.caravassist.Adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.TextViewCompat;

import java.io.File;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.Fragment.SingleProgressDialog;
import jp.selvedex.mbg.avh.caravassist.Model.BgpInfoModel;
import jp.selvedex.mbg.avh.caravassist.Model.HuInfoModel;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;
import jp.selvedex.mbg.avh.caravassist.Util.SDStorageUtil;

public class SingleItemAdapter extends ArrayAdapter {
    /**
     * Receives every tap forwarded by getView; set once in the constructor.
     */
    private OnBGPItemBtnClickListener listener;
    /**
     * Same list reference passed to the ArrayAdapter super constructor, so the rows getView reads
     * by position are the rows the adapter counts.
     */
    private List<BgpInfoModel> bgpList;
    public final int resourceId;
    /**
     * Index-parallel to homeBGPResourceId in param2Resource: the name at index i maps to the
     * drawable at index i, so both arrays must keep the same order and length.
     */
    private String[] homeBGPNameArr = {"BGP1", "BGP2", "Off"};
    /**
     * Index-parallel to avBGPResourceId in param2Resource, for example "BGV1" at index 2 pairs
     * with R.drawable.bgv1.
     */
    private String[] avBGPNameArr = {"BGP1", "BGP2", "BGV1", "BGV2", "Speana", "Off"};
    /**
     * Reassigned on every getView call, so after binding it refers to the layout of the most
     * recently built row.
     */
    private ConstraintLayout mLiblayout;
    private ConstraintLayout mDefaultlayout;
    private static final String TAG = SingleItemAdapter.class.getSimpleName();
    /**
     * 主頁畫面寬高（WVGA 時為 800*960，否則為 1280*1440）
     */
    private float huHomeScreenWidth = BaseApplication.getHu().isWvga() ? 800 : 1280;
    /**
     * Like the width above, these initializers run once per adapter instance, so the WVGA choice
     * is fixed when the adapter is constructed.
     */
    private float huHomeScreenHeight = BaseApplication.getHu().isWvga() ? 960 : 1440;
    /**
     * AV 畫面寬高（WVGA 時為 800*480，否則為 1280*720）
     */
    private float huAvScreenWidth = BaseApplication.getHu().isWvga() ? 800 : 1280;
    private float huAvScreenHeight = BaseApplication.getHu().isWvga() ? 480 : 720;

    /**
     * resource is the row layout that getView inflates for every position.
     */
    public SingleItemAdapter(Context context, int resource, List<BgpInfoModel> bgpList, OnBGPItemBtnClickListener listener){
        super(context, resource, bgpList);
        resourceId = resource;
        this.listener = listener;
        this.bgpList = bgpList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call instead of reusing convertView, so every row gets
        // fresh listeners bound to its own position.
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
        TextView bgpType = view.findViewById(R.id.item_bgp_type);
        ImageView imageBgp = view.findViewById(R.id.item_bgp_image);
        ConstraintLayout constraintLayout = view.findViewById(R.id.list_bgp_item_frame);
        TextView library = (TextView) view.findViewById(R.id.item_bgp_library_text);
        TextView defaultImg = (TextView) view.findViewById(R.id.item_bgp_default_text);
        // Below API 26 TextView has no built-in auto-size, so the compat helper enables uniform
        // auto-sizing for the three labels.
        if (Build.VERSION.SDK_INT < 26) {
            TextViewCompat.setAutoSizeTextTypeWithDefaults(bgpType, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(library, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(defaultImg, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        }
        BgpInfoModel model = bgpList.get(position);
        // WVGA and non-WVGA units take the same three cases: a "Custom" param, another non-null
        // param, or none. The WVGA custom path additionally checks that the preview file exists.
        if(BaseApplication.getHu().isWvga()) {
            if (model.getParam()!=null && model.getParam().equals("Custom")) {
                if(model.getType().equals(BgpInfoModel.BgpType.BGP_TYPE_AV.getBgpType())) {
                    // The preview path is the storage directory plus a type prefix, the display
                    // order id and ".jpg"; an order id of 3 gives "previewAvCustom3.jpg".
                    File fileBgpAv = new File(SDStorageUtil.BGP_FILE_PATH + "previewAvCustom" + BaseApplication.getHu().getDisplayOrderId() + ".jpg");
                    if(fileBgpAv.exists()){
                        imageBgp.setImageBitmap(BitmapFactory.decodeFile(SDStorageUtil.BGP_FILE_PATH + "previewAvCustom" + BaseApplication.getHu().getDisplayOrderId() + ".jpg"));
                    }else{
                        LogUtil.DLog(TAG, "fileNotExist102");
                        imageBgp.setImageResource(R.drawable.ic_launcher_round);
                    }
                } else {
                    File fileBgpF = new File(SDStorageUtil.BGP_FILE_PATH + "previewHomeCustom" + BaseApplication.getHu().getDisplayOrderId() + ".jpg");
                    if(fileBgpF.exists()){
                        imageBgp.setImageBitmap(BitmapFactory.decodeFile(SDStorageUtil.BGP_FILE_PATH + "previewHomeCustom" + BaseApplication.getHu().getDisplayOrderId() + ".jpg"));
                    }else{
                        LogUtil.DLog(TAG, "fileNotExist111");
                        imageBgp.setImageResource(R.drawable.ic_launcher_round);
                    }
                }
                ConstraintLayout.LayoutParams layoutParams0 = (ConstraintLayout.LayoutParams) imageBgp.getLayoutParams();
                // Width is the screen width minus SingleProgressDialog.dip2px(44), and height
                // keeps the AV screen ratio. With a 1080 px screen and 132 returned, realWidth is
                // 948 and realHeight is 948*480/800 = 568.8, truncated to 568 on WVGA. Otherwise
                // it is 948*720/1280 = 533.
                int realWidth = BaseApplication.getContext().getResources().getDisplayMetrics().widthPixels - SingleProgressDialog.dip2px(44);
                int realHeight = (int) (realWidth * huAvScreenHeight / huAvScreenWidth);
                LogUtil.DLog(TAG, "Image height = " + realHeight + "width = " + realWidth);
                layoutParams0.width = realWidth;
                layoutParams0.height = realHeight;
                imageBgp.setLayoutParams(layoutParams0);
                addImageViewFrameMethod(imageBgp, realWidth, realHeight, constraintLayout);
            } else if (model.getParam()!=null && !model.equals("")) {
                LogUtil.DLog(TAG, "125model=null" + model.getParam() + "model.equals(\"\")" + model.equals(""));
                imageBgp.setImageResource(param2Resource(model.getParam(), model.getType()));
                ConstraintLayout.LayoutParams layoutParams0 = (ConstraintLayout.LayoutParams) imageBgp.getLayoutParams();
                int realWidth = BaseApplication.getContext().getResources().getDisplayMetrics().widthPixels - SingleProgressDialog.dip2px(44);
                int realHeight = (int) (realWidth * huAvScreenHeight / huAvScreenWidth);
                LogUtil.DLog(TAG, "Image height = " + realHeight + "width = " + realWidth);
                layoutParams0.width = realWidth;
                layoutParams0.height = realHeight;
                imageBgp.setLayoutParams(layoutParams0);
                addImageViewFrameMethod(imageBgp, realWidth, realHeight, constraintLayout);
            }else{
                LogUtil.DLog(TAG, "136model=null" + model.getParam() + "model.equals(\"\")" + model.equals(""));
                imageBgp.setImageResource(R.drawable.ic_launcher_round);
                ConstraintLayout.LayoutParams layoutParams0 = (ConstraintLayout.LayoutParams) imageBgp.getLayoutParams();
                int realWidth = BaseApplication.getContext().getResources().getDisplayMetrics().widthPixels - SingleProgressDialog.dip2px(44);
                int realHeight = (int) (realWidth * huAvScreenHeight / huAvScreenWidth);
                LogUtil.DLog(TAG, "Image height = " + realHeight + "width = " + realWidth);
                layoutParams0.width = realWidth;
                layoutParams0.height = realHeight;
                imageBgp.setLayoutParams(layoutParams0);
                addImageViewFrameMethod(imageBgp, realWidth, realHeight, constraintLayout);
            }
        }else {
            // Non-WVGA path: the same three cases, but the custom preview is decoded without an
            // existence check.
            if (model.getParam() != null && model.getParam().equals("Custom")) {
                if (model.getType().equals(BgpInfoModel.BgpType.BGP_TYPE_AV.getBgpType())) {
                    // BitmapFactory.decodeFile returns null when the file is absent or unreadable,
                    // and setImageBitmap(null) then leaves the picture empty instead of showing
                    // the fallback icon.
                    imageBgp.setImageBitmap(BitmapFactory.decodeFile(SDStorageUtil.BGP_FILE_PATH + "previewAvCustom" + BaseApplication.getHu().getDisplayOrderId() + ".jpg"));
                    ConstraintLayout.LayoutParams layoutParams0 = (ConstraintLayout.LayoutParams) imageBgp.getLayoutParams();
                    int realWidth = BaseApplication.getContext().getResources().getDisplayMetrics().widthPixels - SingleProgressDialog.dip2px(44);
                    int realHeight = (int) (realWidth * huAvScreenHeight / huAvScreenWidth);
                    LogUtil.DLog(TAG, "Image height = " + realHeight + "width = " + realWidth);
                    layoutParams0.width = realWidth;
                    layoutParams0.height = realHeight;
                    imageBgp.setLayoutParams(layoutParams0);
                    addImageViewFrameMethod(imageBgp, realWidth, realHeight, constraintLayout);
                } else {
                    imageBgp.setImageBitmap(BitmapFactory.decodeFile(SDStorageUtil.BGP_FILE_PATH + "previewHomeCustom" + BaseApplication.getHu().getDisplayOrderId() + ".jpg"));
                    ConstraintLayout.LayoutParams layoutParams0 = (ConstraintLayout.LayoutParams) imageBgp.getLayoutParams();
                    int realWidth = BaseApplication.getContext().getResources().getDisplayMetrics().widthPixels - SingleProgressDialog.dip2px(44);
                    int realHeight = (int) (realWidth * huAvScreenHeight / huAvScreenWidth);
                    LogUtil.DLog(TAG, "Image height = " + realHeight + "width = " + realWidth);
                    layoutParams0.width = realWidth;
                    layoutParams0.height = realHeight;
                    imageBgp.setLayoutParams(layoutParams0);
                    addImageViewFrameMethod(imageBgp, realWidth, realHeight, constraintLayout);
                }
            } else if (model.getParam() != null && !model.getParam().equals("")) {
                LogUtil.DLog(TAG, "211model.getParam=null" + model.getParam());
                imageBgp.setImageResource(param2Resource(model.getParam(), model.getType()));
                ConstraintLayout.LayoutParams layoutParams0 = (ConstraintLayout.LayoutParams) imageBgp.getLayoutParams();
                int realWidth = BaseApplication.getContext().getResources().getDisplayMetrics().widthPixels - SingleProgressDialog.dip2px(44);
                int realHeight = (int) (realWidth * huAvScreenHeight / huAvScreenWidth);
                LogUtil.DLog(TAG, "Image height = " + realHeight + "width = " + realWidth);
                layoutParams0.width = realWidth;
                layoutParams0.height = realHeight;
                imageBgp.setLayoutParams(layoutParams0);
                addImageViewFrameMethod(imageBgp, realWidth, realHeight, constraintLayout);
            } else {
                LogUtil.DLog(TAG, "223model.getParam=null" + model.getParam());
                imageBgp.setImageResource(R.drawable.ic_launcher_round);
                ConstraintLayout.LayoutParams layoutParams0 = (ConstraintLayout.LayoutParams) imageBgp.getLayoutParams();
                int realWidth = BaseApplication.getContext().getResources().getDisplayMetrics().widthPixels - SingleProgressDialog.dip2px(44);
                int realHeight = (int) (realWidth * huAvScreenHeight / huAvScreenWidth);
                LogUtil.DLog(TAG, "Image height = " + realHeight + "width = " + realWidth);
                layoutParams0.width = realWidth;
                layoutParams0.height = realHeight;
                imageBgp.setLayoutParams(layoutParams0);
                addImageViewFrameMethod(imageBgp, realWidth, realHeight, constraintLayout);
            }
        }

        // The row position is captured by the listeners, so each callback reports the row the view
        // was built for.
        imageBgp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.DLog(TAG, "imageBgp on click");
                // The param is read from the list at tap time, not from the model bound above, so
                // a row changed after binding is routed by its current value.
                if("Custom".equals(bgpList.get(position).getParam())) {
                    listener.previewBtnClick(position);
                }else{
                    listener.defaultPicBtnClick(position);
                }
            }
        });

        // The library and default areas always call their own callbacks, whatever the row's param
        // is.
        mLiblayout = (ConstraintLayout) view.findViewById(R.id.item_bgp_library_layout);
        mDefaultlayout = (ConstraintLayout) view.findViewById(R.id.item_bgp_default_layout);
        mLiblayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.libraryBtnClick(position);
            }
        });
        mDefaultlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.defaultPicBtnClick(position);
            }
        });

        // Only the first row is labelled as the home screen; every later position gets the audio
        // screen label, so a two-row list shows home then audio.
        if(position == 0){
            bgpType.setText(BaseApplication.getContext().getString(R.string.homescreen));
        }else{
            bgpType.setText(BaseApplication.getContext().getString(R.string.audio_screen));
        }

        return view;
    }

    // 依 HU 尺寸設定外框背景，並將圖片放在外框內的螢幕區域
    private void addImageViewFrameMethod(ImageView imageBgp, int realWidth, int realHeight, ConstraintLayout constraintLayout) {
        // With no head unit the method returns before changing anything, leaving the picture at
        // the realWidth by realHeight size set by getView.
        HuInfoModel hu = BaseApplication.getHu();
        if(hu == null){
            return;
        }
        double huInch = hu.getHuInch();
        int imageViewW = 0;
        int imageViewH = 0;
        int imageViewMarginLeft = 0;
        int imageViewMarginTop = 0;
        // The inch value is compared with exact double equality. Only 6.8 and 10.5 get their own
        // ratios, and any other value, including 0, uses the last branch.
        if(huInch == 6.8){
            // Multiplying before dividing keeps integer precision. For 10.5 with realWidth 948 and
            // realHeight 568, the width is 2815560/3445 = 817, the height 947992/1948 = 486, the
            // left margin 65 and the top margin 30.
            imageViewW = realWidth * 2956/3445;
            imageViewH = realHeight * 1558/1936;
            imageViewMarginLeft = realWidth *317/3445;
            imageViewMarginTop = realHeight * 133/1936;
            // Two listed display model numbers get their own frame artwork; every other model uses
            // the generic frame for this inch size.
            if("DMH-SZ700".equals(BaseApplication.getHu().getDisplayModelNumber()) || "DMH-SF700".equals(BaseApplication.getHu().getDisplayModelNumber()) ){
                constraintLayout.setBackgroundResource(R.mipmap.p20600_j);
            }else {
                constraintLayout.setBackgroundResource(R.mipmap.hu_bg_6);
            }
        }else if(huInch == 10.5){
            imageViewW = realWidth * 2970/3445;
            imageViewH = realHeight * 1669/1948;
            imageViewMarginLeft = realWidth *238/3445;
            imageViewMarginTop = realHeight * 106/1948;
            constraintLayout.setBackgroundResource(R.mipmap.hu_bg_10);
        }else {
            imageViewW = realWidth * 3007/3445;
            imageViewH = realHeight * 1692/1966;
            imageViewMarginLeft = realWidth *220/3445;
            imageViewMarginTop = realHeight * 102/1966;
            if("DMH-SZ700".equals(BaseApplication.getHu().getDisplayModelNumber()) || "DMH-SF700".equals(BaseApplication.getHu().getDisplayModelNumber()) ){
                constraintLayout.setBackgroundResource(R.mipmap.p20601_j);
            }else {
                constraintLayout.setBackgroundResource(R.mipmap.hu_bg_9);
            }
        }
        // The frame takes the full realWidth by realHeight box computed in getView, so the frame
        // artwork matches the area reserved for the row.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) constraintLayout.getLayoutParams();
        layoutParams.height = realHeight;
        layoutParams.width = realWidth;
        constraintLayout.setLayoutParams(layoutParams);
        // These values replace the picture size that getView set just before the call, shrinking
        // the picture and offsetting it inside the frame by the margins.
        ConstraintLayout.LayoutParams imageBgpLayoutParams = (ConstraintLayout.LayoutParams) imageBgp.getLayoutParams();
        imageBgpLayoutParams.width = imageViewW;
        imageBgpLayoutParams.height = imageViewH;
        imageBgpLayoutParams.leftMargin = imageViewMarginLeft;
        imageBgpLayoutParams.topMargin = imageViewMarginTop;
        imageBgp.setLayoutParams(imageBgpLayoutParams);
    }

    /**
     * Looks up the drawable for a background name by linear search over the name array for the
     * given type and returns the resource at the same index. Names not found for that type give
     * the launcher icon, for example "BGV1" with a home type. The getView callers only pass a
     * non-null param.
     */
    public int param2Resource(String param, String type){
        int[] homeBGPResourceId = {R.drawable.bgp1, R.drawable.bgp2, R.drawable.off};
        int [] avBGPResourceId = {R.drawable.bgp1, R.drawable.bgp2, R.drawable.bgv1, R.drawable.bgv2, R.drawable.speana, R.drawable.off};
        LogUtil.DLog(TAG, "329param2Resource" + param + "type" + type);
        // Any type other than the AV type is looked up in the shorter home list, which has only
        // BGP1, BGP2 and Off.
        if(type.equals(BgpInfoModel.BgpType.BGP_TYPE_AV.getBgpType())) {
            LogUtil.DLog(TAG, "param2ResourceIf");
            for (int i = 0; i < avBGPNameArr.length; i++) {
                LogUtil.DLog(TAG, "avBGPNameArr[i]" + avBGPNameArr[i]);
                // Matching is case-sensitive and the first match wins.
                if (param.equals(avBGPNameArr[i])) {
                    LogUtil.DLog(TAG, "param2ResourceIfReturn");
                    return avBGPResourceId[i];
                }
            }
        }else{
            LogUtil.DLog(TAG, "param2ResourceElse");
            for (int i=0; i<homeBGPNameArr.length; i++){
                LogUtil.DLog(TAG, "homeBGPNameArr[i]"+homeBGPNameArr[i]);
                if(param.equals(homeBGPNameArr[i])){
                    LogUtil.DLog(TAG, "param2ResourceElseReturn");
                    return homeBGPResourceId[i];
                }
            }
        }
        // Reached when no name in the selected list equals param.
        LogUtil.DLog(TAG, "param2ResourceNoElseNoIfReturn");
        return R.drawable.ic_launcher_round;
    }


    /**
     * Callbacks receive the adapter position of the tapped row. previewBtnClick fires only from
     * the picture of a "Custom" row, libraryBtnClick from the library area, and defaultPicBtnClick
     * from the default area or from the picture of any non-custom row.
     */
    public interface OnBGPItemBtnClickListener{
        void previewBtnClick(int position);
        void libraryBtnClick(int position);
        void defaultPicBtnClick(int position);

    }
}
