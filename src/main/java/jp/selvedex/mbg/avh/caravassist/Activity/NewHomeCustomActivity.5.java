package jp.selvedex.mbg.avh.caravassist.Activity;

import android.animation.Animator;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.List;
import jp.selvedex.mbg.avh.caravassist.CallbackListener.HomeCustomListener;
import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.DB.HomeCustomDBHelper;
import jp.selvedex.mbg.avh.caravassist.Fragment.BaseDialogFragment;
import jp.selvedex.mbg.avh.caravassist.Fragment.SingleProgressDialog;
import jp.selvedex.mbg.avh.caravassist.Model.CommonWidget;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;
import jp.selvedex.mbg.avh.caravassist.Util.SizeUtil;
import jp.selvedex.mbg.avh.caravassist.View.CustomZoomImageView;
import jp.selvedex.mbg.avh.caravassist.View.WidgetFrameLayout;

public class NewHomeCustomActivity extends BaseActivity implements HomeCustomListener, BaseDialogFragment.DialogBtnClick {
    public int addDotMargin(LinearLayout linearLayout, Bitmap icon) {
        ImageView dotView = new ImageView(this);
        LinearLayout.LayoutParams paramsDon = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsDon.width = SingleProgressDialog.dip2px((float) 7.0);
        paramsDon.height = SingleProgressDialog.dip2px((float) 7.0);
        paramsDon.setMargins(SingleProgressDialog.dip2px((float) 9.0), 0, 0, 0);
        dotView.setLayoutParams(paramsDon);
        //设置消息图标样式
        dotView.setImageBitmap(icon);
        //设置内部图片按钮不可被点击
        dotView.setEnabled(false);
        dotView.setId(View.generateViewId());
        linearLayout.addView(dotView);
        return dotView.getId();
    }
    private Button mWidgetShadow;
    private WidgetFrameLayout mFrameBg;
    private ConstraintLayout mUpDownEditLayout;
    private ConstraintLayout mVPIconMainLayout;
    private ConstraintLayout mBarBottom;
    private static final String TAG;

    public List<CustomZoomImageView> mHomeWidgetImageList = new ArrayList<>();
    /** 1 最下部ウィジェット
     * 0 最上部ウィジェット
     */
    private int mWidgetListPosition = 1;
    private List<CommonWidget> mWidgetBarList = new ArrayList<>();
    private int mTitleHeight;
    private int mUnitWidth,mUnitHeight;
    private List<CommonWidget> mHomeCommonWidgetList = new ArrayList<>();
    private List<String> mHomeAreaList = new ArrayList<>();
    private RecyclerView mRecyclerWidgetBar;
    private RecyclerView mRecyclerIconBar;
    private RelativeLayout mWidgetBarLayout;
    private CommonWidget toAdd = null;
    private ImageView targetAreaImageView = null;
    private AlertDialog idlAlertDialog;
    private int mFrameWidth,mFrameHeight,mFrameTopInScreen;
    public static int mScreenXGird,mScreenYGrid;
    private int mBarHeight;
    private int mEditMode = 0; //Icon 0 ; Icon Edit:1 ;Widget Edit 2;
    private int animationWidth;
    private boolean isWidgetBarShow = false;
    private List<Integer> mBarIconList = new ArrayList<Integer>();
    private String mIconAreaPosition,mHuDisplayOrderId = String.valueOf(BaseApplication.getHu().getDisplayOrderId());
    private boolean isIconLayoutShow = false;
    public static int mScreenType;
    private ImageView mWidgetCloseBtn;
    private boolean isAdd6to11 = false;
    @Override
    public void setNavigationBarStatus(){
        if ( navibatrionBar.getVisibility() == View.VISIBLE){
                LogUtil.DLog(TAG, "Title Status  hide heigeth = " + mTitleHeight);
                navibatrionBar.animate().translationY(-mTitleHeight).setDuration(200);
                navibatrionBar.animate().setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        navibatrionBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                mFrameBg.setIntercept(false);
        }else {
            if (mEditMode != 1){
                navibatrionBar.setVisibility(View.VISIBLE);
                navibatrionBar.animate().translationY(0).setDuration(200);
                navibatrionBar.animate().setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                LogUtil.DLog(TAG,"Title Status  show heigeth = "+mTitleHeight);
                mFrameBg.setIntercept(false);
            }
            LogUtil.DLog(TAG,"Title Status  show heigeth = "+mTitleHeight);
            mFrameBg.setIntercept(false);
        }
    }
    @Override
    public void setNormalMode(int from) {
        isIconLayoutShow = false;
        mRecyclerWidgetBar.setVisibility(View.GONE);
        showMainWidgets();
        iconShowAnimation(from);
        mRecyclerIconBar.setVisibility(View.VISIBLE);
        mEditMode = 0;

        LogUtil.DLog(TAG,"onHomeClick  direction = "+mWidgetListPosition);
        HomeCustomDBHelper.getInstance().saveIcons(mBarIconList,mHuDisplayOrderId,mWidgetListPosition == 1);
        HomeCustomDBHelper.getInstance().saveWidgetsToDB(mHomeCommonWidgetList,mHuDisplayOrderId);
    }

    @Override
    public void setIconEditMode() {
        hideMainWidgets();
        mRecyclerWidgetBar.setVisibility(View.GONE);
        iconShowAnimation(0);
        mEditMode = 1;

        if ( navibatrionBar.getVisibility() == View.VISIBLE){
            setNavigationBarStatus();
        }

        LogUtil.DLog(TAG,"setIconEditMode: "+mEditMode);
    }


    @Override
    public void setWidgetEditMode() {
        mRecyclerIconBar.setVisibility(View.GONE);
        mVPIconMainLayout.setVisibility(View.GONE);
        mUpDownEditLayout.setVisibility(View.GONE);
        isIconLayoutShow = false;
        showMainWidgets();
        setBottomBar();
        mRecyclerWidgetBar.setVisibility(View.VISIBLE);

        mWidgetCloseBtn.setVisibility(View.VISIBLE);
        if (!isWidgetBarShow){
            mWidgetBarLayout.setVisibility(View.VISIBLE);
            AnimationSet animationSet = new AnimationSet(true);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f,1.0f);
            alphaAnimation.setDuration(1000);
            animationSet.addAnimation(alphaAnimation);
            isWidgetBarShow = true;
            TranslateAnimation translateAnimation = new TranslateAnimation(animationWidth,0,0,0);
            translateAnimation.setDuration(1000);
            animationSet.addAnimation(translateAnimation);

            mWidgetBarLayout.startAnimation(animationSet);
        }
    if (mScreenType == 0) {
        mFrameBg.setBackground(getResources().getDrawable(R.drawable.homecustom_bg2));
        }else if (mScreenType == 1){
        mFrameBg.setBackground(getResources().getDrawable(R.drawable.homecustom_bg));
    }
        mEditMode = 2;
        LogUtil.DLog(TAG,"setWidgetEditMode: "+mHomeCommonWidgetList.size());
    }

    public void setWidgetBarDismiss(){
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f,0.5f);
        alphaAnimation.setDuration(1000);
        animationSet.addAnimation(alphaAnimation);
        TranslateAnimation translateAnimation = new TranslateAnimation(0,animationWidth,0,0);
        translateAnimation.setDuration(1000);
        animationSet.addAnimation(translateAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mWidgetBarLayout.setVisibility(View.GONE);
                mRecyclerWidgetBar.setVisibility(View.GONE);
                mRecyclerIconBar.setVisibility(View.VISIBLE);
                AnimationSet animationSet = new AnimationSet(true);
                AlphaAnimation alphaAnimation = new AlphaAnimation(0,1);
                alphaAnimation.setDuration(500);
                animationSet.addAnimation(alphaAnimation);
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });


                mRecyclerIconBar.startAnimation(animationSet);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mWidgetBarLayout.startAnimation(animationSet);
        mFrameBg.setBackground(null);
    }

    private void showMainWidgets() {
        for (int i = 0; i < mHomeWidgetImageList.size(); i++){
            mHomeWidgetImageList.get(i).setVisibility(View.VISIBLE);
            if (mHomeWidgetImageList.get(i).getIsEdit() == 1){
                LogUtil.DLog(TAG,"showMainWidgets ID: "+mHomeWidgetImageList.get(i).getmWidgetBean().getId());
                mHomeWidgetImageList.get(i).performLongClick();
                mHomeWidgetImageList.get(i).setElevation(0);
            }
        }
    }

    private void hideMainWidgets(){
        for (int i = 0; i < mHomeWidgetImageList.size(); i++){
            mHomeWidgetImageList.get(i).setVisibility(View.GONE);
        }
        mFrameBg.setVisibility(View.GONE);
    }

    private void initHomeWidgets(){
        boolean isAdd1,isAdd2;
        isAdd1 = false;isAdd2 = false;
        mHomeAreaList.clear();
        for (int i = 0; i < mHomeCommonWidgetList.size();i++){
            LogUtil.DLog(TAG,"initHomeWidgets : add widget");
            if (mHomeCommonWidgetList.get(i).getId() == 8 || mHomeCommonWidgetList.get(i).getId() == 6 || mHomeCommonWidgetList.get(i).getId() == 7 || mHomeCommonWidgetList.get(i).getId() == 10 || mHomeCommonWidgetList.get(i).getId() == 11){
                isAdd1 = true;
            }
            if (mHomeCommonWidgetList.get(i).getId() == 13 || mHomeCommonWidgetList.get(i).getId() == 14 || mHomeCommonWidgetList.get(i).getId() == 15){
                isAdd2 = true;
            }
            mHomeCommonWidgetList.get(i).setAreaList(calWidgetArea(mHomeCommonWidgetList.get(i)));

            if (mHomeCommonWidgetList.get(i).getId()>= 6 && mHomeCommonWidgetList.get(i).getId()<= 11){
                isAdd6to11 = true;
            }
            CommonWidget commonWidget = mHomeCommonWidgetList.get(i);
            CustomZoomImageView iv = new CustomZoomImageView(this,commonWidget,this);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(commonWidget.getGrid_size_x()*mUnitWidth,commonWidget.getGrid_size_y()*mUnitHeight);
            layoutParams.leftMargin = commonWidget.getGrid_location_x()*mUnitWidth;
            layoutParams.topMargin = commonWidget.getGrid_location_y()*mUnitHeight;
            iv.setLayoutParams(layoutParams);
            mFrameBg.addView(iv);
            mHomeWidgetImageList.add(iv);
            mHomeAreaList.addAll(calWidgetArea(commonWidget));
        }

        if (isAdd2){
            for (int i = 0;i< mWidgetBarList.size();i++){
                if (mWidgetBarList.get(i).getId() == 8 || mWidgetBarList.get(i).getId() == 6 || mWidgetBarList.get(i).getId() == 7 || mWidgetBarList.get(i).getId() == 10 || mWidgetBarList.get(i).getId() == 11){
                    mWidgetBarList.get(i).setClickableStatus(true);
                }
            }
        }else {
            for (int i = 0;i< mWidgetBarList.size();i++){
                if (mWidgetBarList.get(i).getId() == 8 || mWidgetBarList.get(i).getId() == 6 || mWidgetBarList.get(i).getId() == 7 || mWidgetBarList.get(i).getId() == 10 || mWidgetBarList.get(i).getId() == 11){
                    mWidgetBarList.get(i).setClickableStatus(false);
                }
            }
        }
        if (isAdd1){
            for (int i = 0;i< mWidgetBarList.size();i++){
                if (mWidgetBarList.get(i).getId() == 13 || mWidgetBarList.get(i).getId() == 14 || mWidgetBarList.get(i).getId() == 15){
                    mWidgetBarList.get(i).setClickableStatus(true);
                }
            }
        }else {
            for (int i = 0;i< mWidgetBarList.size();i++){
                if (mWidgetBarList.get(i).getId() == 13 || mWidgetBarList.get(i).getId() == 14 || mWidgetBarList.get(i).getId() == 15){
                    mWidgetBarList.get(i).setClickableStatus(false);
                }
            }
        }
    }

    private void resetViews() {
        for (CustomZoomImageView imageView: mHomeWidgetImageList){
            mFrameBg.removeView(imageView);
        }
        mHomeWidgetImageList.clear();
    }

    public void initTopBar(){
        mBarBottom.animate().translationYBy(-mFrameHeight).setDuration(0);
        mFrameBg.animate().translationYBy(mBarHeight).setDuration(200);
        mUpDownEditLayout.animate().translationYBy(mFrameHeight + SizeUtil.dip2px(this,20)).setDuration(200);
        LogUtil.DLog(TAG,"initTopBar mTitleHeight:"+ mTitleHeight);
        mWidgetListPosition = 0;
    }

    @Override
    public void moveBarTop() {
        if (mWidgetListPosition == 1){
            LogUtil.DLog(TAG,"onFlip Up");
            LogUtil.DLog(TAG,"onFlip mFrameHeight: "+mFrameHeight);
            LogUtil.DLog(TAG,"onFlip mBarHeight : "+mBarHeight);
            mFrameBg.setVisibility(View.VISIBLE);
            mUpDownEditLayout.setVisibility(View.GONE);
            mVPIconMainLayout.setVisibility(View.GONE);
            mFrameBg.animate().translationYBy(mBarHeight).setDuration(0);
            mBarBottom.animate().translationYBy(-mFrameHeight).setDuration(0);
            mUpDownEditLayout.animate().translationYBy(mFrameHeight + SizeUtil.dip2px(this,20)).setDuration(0);
            mWidgetListPosition = 0;
            setNormalMode(2);

        }
        mIconAreaPosition = "upper";
        setResetBtnStatus();
    }

    @Override
    public void moveBarBottom(){
        if (mWidgetListPosition == 0){
            LogUtil.DLog(TAG,"move bottom1");
            mFrameBg.setVisibility(View.VISIBLE);
            mUpDownEditLayout.setVisibility(View.GONE);
            mVPIconMainLayout.setVisibility(View.GONE);
            mFrameBg.animate().translationYBy(-mBarHeight).setDuration(0);
            mUpDownEditLayout.animate().translationYBy(-mFrameHeight - SizeUtil.dip2px(this,20)).setDuration(0);
            mBarBottom.animate().translationYBy(mFrameHeight).setDuration(0);
            mWidgetListPosition = 1;
            setNormalMode(2);

        }else {
            LogUtil.DLog(TAG,"move bottom2");

        }
        mIconAreaPosition = "lower";
        setResetBtnStatus();
    }

    @Override
    public int[] getUnit() {
        return new int[]{mUnitHeight,mUnitWidth};
    }

    @Override
    public int getWidgetListPosition() {
        return mWidgetListPosition;
    }

    private void calculateUnitWidthAndHeight() {
        //calculate unit width and height
        mFrameWidth = mFrameBg.getWidth();
        mFrameHeight = mFrameBg.getHeight();

        LogUtil.DLog(TAG,"rel height : "+mFrameHeight);
        if ( mScreenType == 0) {
            mScreenXGird = 6;
            mScreenYGrid = 4;
            mUnitWidth = mFrameWidth / 6;
            mUnitHeight = mFrameHeight / 4;
        }else if (mScreenType == 1){
            mScreenXGird = 8;
            mScreenYGrid = 6;
            mUnitWidth = mFrameWidth / 8;
            mUnitHeight = mFrameHeight / 6;
        }
        mFrameBg.setBackground(null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mFrameWidth,mFrameHeight);

        LogUtil.DLog(TAG,"initView: "+mFrameTopInScreen);
        LogUtil.DLog(TAG,"initView mFrameHeight: "+mFrameHeight);
        LogUtil.DLog(TAG,"initView mFrameWidth: "+mFrameWidth);
        LogUtil.DLog(TAG,"initView mBarHeight: "+mBarHeight);
        LogUtil.DLog(TAG,"initView mTitleHeight: "+mTitleHeight);
    }

    @Override
    public void canWidgetAdd(int direction) {
        if (toAdd != null) {
            if (mHomeCommonWidgetList.size() >= 4) {
                if (!(idlAlertDialog != null && idlAlertDialog.isShowing())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NewHomeCustomActivity.this);
                    builder.setCancelable(false);
                    builder.setMessage(R.string.no_more_widget_set);
                    builder.setPositiveButton(R.string.home_ok, (dialog, i) -> {
                    });
                    idlAlertDialog = builder.create();
                    idlAlertDialog.show();
                    return;
                }
            }
            if (toAdd.getId() >= 6 && toAdd.getId() <= 11) {
                if (!isAdd6to11) {
                    addToHomeScreen(toAdd);
                    removeFromWidgetBar(direction);
                    isAdd6to11 = true;
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NewHomeCustomActivity.this);
                    builder.setCancelable(false);
                    if (BaseApplication.getHu().getDestination().equals("EW5")) {
                        builder.setMessage(R.string.only_one_maestro1);
                    } else {
                        builder.setMessage(R.string.only_one_maestro);
                    }
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.create().show();
                }
            } else {
                addToHomeScreen(toAdd);
                removeFromWidgetBar(direction);
            }
        }
    }

    @Override
    public boolean onWidgetAdd(float touchX , float touchY, int direction, float dX, float dY) {

        // 超出額分頁邊界
        if (mWidgetListPosition == 1) {
            if (dX < 0 | dY < 0 | dX > mUnitWidth * mScreenXGird | dY > mUnitHeight * mScreenYGrid) {
                mWidgetShadow.setAlpha(0.5f);
            }
        }

        if (mWidgetListPosition ==0 ){
            if (dX < 0 | dY < mBarHeight | dX > mUnitWidth * mScreenXGird | dY > (mUnitHeight * mScreenYGrid + mBarHeight)) {
                mWidgetShadow.setAlpha(0.5f);
            }
        }


        List<CommonWidget> mBackupWidgetList = getSortedWidgetBackupList(direction,calLeftTopPoint(dX,dY));

        boolean canAdd = mHomeCommonWidgetList.size() < 4;

        // 個数
        if (mBackupWidgetList.size() == 0){
            mWidgetShadow.setAlpha(0.5f);
            return false;
        }else {
            for (int i = 0; i<mBackupWidgetList.size();i++){
                if (!isWidgetOverHomeWidget(mBackupWidgetList.get(i))){
                    toAdd = mBackupWidgetList.get(i);
                    canAdd = true;
                    break;
                }else {
                    mWidgetShadow.setAlpha(0.5f);
                    canAdd = false;
                }
            }
        }

        // 背景の更新
        if (canAdd == true) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(toAdd.getGrid_size_x()*mUnitWidth,toAdd.getGrid_size_y()*mUnitHeight);
            layoutParams.leftMargin = toAdd.getGrid_location_x()*mUnitWidth;
            layoutParams.topMargin = toAdd.getGrid_location_y()*mUnitHeight;
            if (targetAreaImageView == null){
                targetAreaImageView = new ImageView(this);
                targetAreaImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.p10062_4);
                if (NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk())){
                    LogUtil.DLog(TAG,"draw Nine");
                    NinePatchDrawable ninePatchDrawable = new NinePatchDrawable(getResources(), bitmap, bitmap.getNinePatchChunk(), new Rect(), null);
                    targetAreaImageView.setBackground(ninePatchDrawable);
                }
                mFrameBg.addView(targetAreaImageView,layoutParams);
            }else {

                targetAreaImageView.setLayoutParams(layoutParams);
            }

            mWidgetShadow.setAlpha(1.0f);
        }else {
            mWidgetShadow.setAlpha(0.5f);
        }

        mWidgetShadow.animate().translationX(touchX).setDuration(0);
        mWidgetShadow.animate().translationY(touchY - mTitleHeight -50).setDuration(0);

        return canAdd;

    }


}
