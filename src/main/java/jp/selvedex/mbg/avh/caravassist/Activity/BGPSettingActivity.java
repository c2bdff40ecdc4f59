/*
 * Lets the user fit a chosen picture to the head unit screen as a Home or AV background. onCreate
 * reads a BgpInfoModel from the "bgpModel" intent extra, decodes its file downsampled to the
 * phone's screen size and keeps it in bitmap. initView then copies guide-line geometry from a
 * BGPImageView into a BGPOperationImageView and hands it the bitmap. The three operation buttons,
 * reset and apply all go through onClick to the operation view, and reset stays disabled until an
 * operation marks the picture as changed. Apply copies the source file to a per-display custom
 * name and closes.
 */
package jp.selvedex.mbg.avh.caravassist.Activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.Model.BgpInfoModel;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.ImageUtil;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;
import jp.selvedex.mbg.avh.caravassist.Util.SDStorageUtil;
import jp.selvedex.mbg.avh.caravassist.View.BGPImageView;
import jp.selvedex.mbg.avh.caravassist.View.BGPOperationImageView;

public class BGPSettingActivity extends BaseActivity implements BGPOperationImageView.BGPOperationListner {

    private static final String TAG = BGPSettingActivity.class.getSimpleName();

    private BGPImageView bgImageView;

    /**
     * Editing canvas, registered with this activity as its BGPOperationListner so that isOperation
     * can enable the reset button.
     */
    private BGPOperationImageView bgpOperationImageView;

    private TextView operateBtn1;
    private TextView operateBtn2;
    private TextView operateBtn3;
    private TextView resetBtn;
    private TextView applyBtn;

    private LinearLayout operateBtn1Layout;
    private LinearLayout operateBtn2Layout;
    private LinearLayout operateBtn3Layout;
    private LinearLayout resetBtnLayout;
    private LinearLayout applyBtnLayout;

    /**
     * Decoded picture after rotation. It stays null when the model has no path or decoding fails,
     * and initView then skips all setup.
     */
    private Bitmap bitmap;

    /**
     * Model passed in by the caller. Its type string selects Home or AV handling, and its path is
     * the file that is both decoded here and copied on apply.
     */
    private BgpInfoModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bgpsetting);
        Intent intent = getIntent();
        // The extra is required: a missing extra gives a null model, and the path check on the
        // next line then throws.
        model = (BgpInfoModel) intent.getSerializableExtra("bgpModel");
        if (model.getPath() != null) {
            Bitmap bitmaps = getCompressBitmap(model.getPath());
            // check the image whether is null
            if (bitmaps != null) {
                // The decoded bitmap is passed to ImageUtil.rotatingImageView together with the
                // degree that ImageUtil.readPictureDegree reads from the same path, and the result
                // is kept as the picture to edit.
                bitmap = ImageUtil.rotatingImageView(ImageUtil.readPictureDegree(model.getPath()), bitmaps);
            } else {
                LogUtil.DLog(TAG,"Picture is null");
                // finish() does not return from onCreate, so super.onCreate below still runs with
                // bitmap left null.
                finish();
            }
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Decodes the file with an inSampleSize chosen from how many whole screens fit across the
     * image in each direction, which keeps memory near screen size. It returns null if the file
     * cannot be decoded.
     */
    private Bitmap getCompressBitmap(String pathName) {
        WindowManager windowManager = (WindowManager) this.getSystemService(this.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float hh = outMetrics.heightPixels;
        float ww = outMetrics.widthPixels;

        //Get source image Resolution
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image dimensions into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        int heightRatio = 0;
        int widthRatio = 0;
        float heightTmp = 0;
        float widthTmp = 0;
        heightTmp = options.outHeight;
        widthTmp = options.outWidth;
        // Integer truncation applies here: a 4000 px wide image on a 1080 px wide screen gives 3,
        // and a 3000 px tall image on a 1920 px tall screen gives 1.
        widthRatio = (int) (widthTmp / ww);
        heightRatio = (int) (heightTmp /hh);
        int ratio = 1;
        // The larger ratio wins, and only when it is above 1, so the numbers above give ratio 3.
        // An image no larger than the screen keeps ratio 1, and so does an undecodable file, whose
        // bounds come back as -1.
        if (widthRatio >= heightRatio && widthRatio > 1) {
            ratio = widthRatio;
        }
        if (widthRatio < heightRatio && heightRatio > 1) {
            ratio = heightRatio;
        }
        options.inSampleSize  = ratio;
        options.inJustDecodeBounds = false;
        // The second pass decodes the pixels at the chosen sample size.
        return BitmapFactory.decodeFile(pathName,options);
    }

    /**
     * Looks up the platform dimension status_bar_height in pixels. If the identifier is not found,
     * getIdentifier returns 0 and getDimensionPixelSize throws Resources.NotFoundException.
     */
    public int getStatusBarHeight() {
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * Height of the inherited navibatrionBar view. View.getHeight returns 0 until layout has run.
     */
    public int getTitleHeight() {
        return navibatrionBar.getHeight();
    }

    @Override
    public void initView() {
        super.initView();
        if (bitmap == null) {
            // finish() in onCreate: no picture to edit
            return;
        }
        bgpOperationImageView = (BGPOperationImageView) findViewById(R.id.bgp_operation_iv);
        bgImageView = (BGPImageView) findViewById(R.id.bgp_bg);
        titleTV.setText(getString(R.string.bgp_custom));
        // Home copies both the imaginary-line and the stone-line geometry. AV uses only the stone
        // line, and its values go into the operation view's imaginary-line setters.
        if (model.getType().equals(BgpInfoModel.BgpType.BGP_TYPE_HOME.getBgpType())) {
            bgImageView.setBgpTYpe(BgpInfoModel.BgpType.BGP_TYPE_HOME);
            bgpOperationImageView.setBgpType(BgpInfoModel.BgpType.BGP_TYPE_HOME);
            bgpOperationImageView.setImaginaryLineHeightSize(bgImageView.getImaginaryLineHeightSize());
            bgpOperationImageView.setImaginaryLineStartX(bgImageView.getImaginaryLineStartX());
            bgpOperationImageView.setImaginarylineStartY(bgImageView.getImaginarylineStartY());
            bgpOperationImageView.setStoneLineHeightSize(bgImageView.getStoneLineHeightSize());
            bgpOperationImageView.setStoneLineStartX(bgImageView.getStoneLineStartX());
            bgpOperationImageView.setStoneLineStartY(bgImageView.getStoneLineStartY());
        } else {
            bgImageView.setBgpTYpe(BgpInfoModel.BgpType.BGP_TYPE_AV);
            bgpOperationImageView.setBgpType(BgpInfoModel.BgpType.BGP_TYPE_AV);
            bgpOperationImageView.setImaginaryLineHeightSize(bgImageView.getStoneLineHeightSize());
            bgpOperationImageView.setImaginaryLineStartX(bgImageView.getStoneLineStartX());
            bgpOperationImageView.setImaginarylineStartY(bgImageView.getStoneLineStartY());
        }
        bgpOperationImageView.setWidthSize(bgImageView.getWidthSize());
        bgpOperationImageView.setListner(this);
        bgpOperationImageView.setBitmap(bitmap);
        bgpOperationImageView.setBGPImageView(bgImageView);
        resetBtn = (TextView) findViewById(R.id.btn_bgpSetting_reset);
        applyBtn = (TextView) findViewById(R.id.btn_bgpSetting_apply);
        operateBtn1 = (TextView) findViewById(R.id.btn_bgpSetting_operate1);
        operateBtn2 = (TextView) findViewById(R.id.btn_bgpSetting_operate2);
        operateBtn3 = (TextView) findViewById(R.id.btn_bgpSetting_operate3);


        resetBtnLayout = (LinearLayout) findViewById(R.id.reset_btn_layout);
        applyBtnLayout = (LinearLayout) findViewById(R.id.apply_btn_layout);
        operateBtn1Layout = (LinearLayout) findViewById(R.id.btn_operation1_layout);
        operateBtn2Layout = (LinearLayout) findViewById(R.id.btn_operation2_layout);
        operateBtn3Layout = (LinearLayout) findViewById(R.id.btn_operation3_layout);


        // Clicks are taken on the surrounding layouts rather than the inner TextViews, so the case
        // labels in onClick use the layout ids.
        operateBtn1Layout.setOnClickListener(this);
        operateBtn2Layout.setOnClickListener(this);
        operateBtn3Layout.setOnClickListener(this);
        applyBtnLayout.setOnClickListener(this);
        resetBtnLayout.setOnClickListener(this);


        // Reset starts disabled at half opacity because there is nothing to undo yet.
        resetBtnLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.disagree_water_selector));
        resetBtn.setTextColor(ContextCompat.getColor(this, R.color.key_color));
        setResetLayoutEnable(false);
        // Below API 26 the three operation labels get uniform auto-sizing through TextViewCompat.
        if (Build.VERSION.SDK_INT < 26) {
            TextViewCompat.setAutoSizeTextTypeWithDefaults(operateBtn3, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(operateBtn2, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(operateBtn1, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        }
    }

    @Override
    public void isOperation() {
        setResetLayoutEnable(true);
    }

    /**
     * The disabled state is shown at alpha 0.5, and enabling restores full opacity.
     */
    private void setResetLayoutEnable(boolean b) {
        if (b) {
            resetBtnLayout.setEnabled(true);
            resetBtnLayout.setAlpha(1);
        } else {
            resetBtnLayout.setEnabled(false);
            resetBtnLayout.setAlpha((float) 0.5);
        }
    }

    @Override
    public void onClick(View v) {
        // Each operation case calls the matching draw method and enables reset. The type check
        // only chooses the log text.
        switch (v.getId()) {
            case R.id.btn_operation1_layout:
                bgpOperationImageView.drawFitScreenPic();
                setResetLayoutEnable(true);
                if (model.getType().equals(BgpInfoModel.BgpType.BGP_TYPE_HOME.getBgpType())) {
                    LogUtil.DLog(TAG,"BGP -- Home:Fit to H/U Screen");
                } else {
                    LogUtil.DLog(TAG,"BGP -- AV:Fit to H/U Screen");
                }
                break;
            case R.id.btn_operation2_layout:
                bgpOperationImageView.drawFillScreenPicNotKeepAspectRadio();
                setResetLayoutEnable(true);
                if (model.getType().equals(BgpInfoModel.BgpType.BGP_TYPE_HOME.getBgpType())) {
                    LogUtil.DLog(TAG,"BGP -- Home:Fill H/U Screen & Not keep aspect ratio");
                } else {
                    LogUtil.DLog(TAG,"BGP -- AV:Fill H/U Screen & Not keep aspect ratio");
                }
                break;
            case R.id.btn_operation3_layout:
                bgpOperationImageView.drawFillScreenPicKeepAspectRadio();
                setResetLayoutEnable(true);
                if (model.getType().equals(BgpInfoModel.BgpType.BGP_TYPE_HOME.getBgpType())) {
                    LogUtil.DLog(TAG,"BGP -- Home:Fill H/U Screen & keep aspect ratio");
                } else {
                    LogUtil.DLog(TAG,"BGP -- AV:Fill H/U Screen & keep aspect ratio");
                }
                break;
            case R.id.apply_btn_layout:
                // applyPic receives this activity, and then the file at model's path is copied
                // under BGP_FILE_PATH with the display order id. For example, id 2 gives
                // BaseHomeCustom2.jpg for Home or BaseAvCustom2.jpg for AV, the same names that
                // BackgroundSettingActivity's preview opens.
                bgpOperationImageView.applyPic(BGPSettingActivity.this);
                if (model.getType().equals(BgpInfoModel.BgpType.BGP_TYPE_HOME.getBgpType())){
                    ImageUtil.copyFile(model.getPath(), SDStorageUtil.BGP_FILE_PATH + "BaseHomeCustom"+ BaseApplication.getHu().getDisplayOrderId()+".jpg");//ランチャ設定画面の背景画
                    LogUtil.DLog(TAG,"BGP -- Home:Save Picture");
                } else {
                    ImageUtil.copyFile(model.getPath(), SDStorageUtil.BGP_FILE_PATH + "BaseAvCustom" + BaseApplication.getHu().getDisplayOrderId() + ".jpg");
                    LogUtil.DLog(TAG,"BGP -- AV:Save Picture");
                }
                // Closing returns to the caller, and BackgroundSettingActivity rebuilds its list
                // in onResume.
                finish();
                break;
            // The back id closes the screen without applying or copying anything.
            case R.id.back:
                finish();
                break;
            case R.id.reset_btn_layout:
                // resetPic is called and reset is disabled again until the next operation or
                // isOperation call.
                bgpOperationImageView.resetPic();
                setResetLayoutEnable(false);
                if (model.getType().equals(BgpInfoModel.BgpType.BGP_TYPE_HOME.getBgpType())) {
                    LogUtil.DLog(TAG,"BGP -- Home:Reset Picture");
                } else {
                    LogUtil.DLog(TAG,"BGP -- AV:Reset Picture");
                }
                break;
        }
    }
}
