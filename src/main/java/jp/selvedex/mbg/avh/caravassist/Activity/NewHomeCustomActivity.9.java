package jp.selvedex.mbg.avh.caravassist.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import jp.selvedex.mbg.avh.caravassist.CallbackListener.HomeCustomListener;
import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.DB.HomeCustomDBHelper;
import jp.selvedex.mbg.avh.caravassist.Fragment.BaseDialogFragment;
import jp.selvedex.mbg.avh.caravassist.Model.CommonWidget;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;
import jp.selvedex.mbg.avh.caravassist.Util.SizeUtil;
import jp.selvedex.mbg.avh.caravassist.Util.StorageUtil;
import jp.selvedex.mbg.avh.caravassist.View.CustomZoomImageView;
import jp.selvedex.mbg.avh.caravassist.View.WidgetFrameLayout;

public class NewHomeCustomActivity extends BaseActivity implements HomeCustomListener, BaseDialogFragment.DialogBtnClick {

    private static final String TAG = NewHomeCustomActivity.class.getSimpleName();

    public List<CustomZoomImageView> mHomeWidgetImageList = new ArrayList<>();
    private List<CommonWidget> mHomeCommonWidgetList = new ArrayList<>();

    private ConstraintLayout mVPIconMainLayout;
    private ConstraintLayout mUpDownEditLayout;
    private WidgetFrameLayout mFrameBg;
    private RecyclerView mRecyclerWidgetBar;
    private RecyclerView mRecyclerIconBar;
    private LinearLayout iconRestoreLayout;
    private ImageView targetAreaImageView = null;
    private LinearLayout widgetRestoreLayout;
    private List<Integer> mBarIconList=new ArrayList<>();
    private List<Fragment> mIconRecyclerFragmentList=new ArrayList<>();
    private Pair<List<Integer>,List<CommonWidget>> mDefaultConfigPair;
    private String mHuDisplayOrderId=String.valueOf(BaseApplication.getHu().getDisplayOrderId());

    private int mWidgetListPosition=1;
    private int mEditMode=0;

    private ConstraintLayout mConstraintHomeCustom;

    private  int mUnitWidth;
    private  int mUnitHeight;

    private boolean isIconLayoutShow=false;

    private String mIconAreaPosition;

    private int animationWidth;
    private List<ImageView> mDotsList=new ArrayList<>();

    private LinearLayout mLinearIndicator;
    private int mBarHeight;
    private int mTitleTop;
    private  int mFrameTopInScreen;
    private  int mFrameWidgetHeight;
    private  int mTitleHeight;

    private  String dafaultIconAreaPosition;

    private boolean isIconRecycleViewUpdate=false;

    private boolean isAdd6to11=false;

    /**
     * 添加一个弹窗。
     */
    private void showRevertDialog()
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.hc_reset_notice))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {//点击弹窗的确认事件
                        //清除当前页面的widgets
                        HomeCustomDBHelper.getInstance().delAllHuItem(mHuDisplayOrderId);
                        //获取默认配置
                        mDefaultConfigPair=getDefaultConfig(BaseApplication.getHu().getModelNumber(),
                                BaseApplication.getHu().getDestination());
                        LogUtil.DLog(TAG,"onClick icon list: "+mDefaultConfigPair.first);
                        LogUtil.DLog(TAG,"onClick widget list: "+mDefaultConfigPair.second);

                        resetViews();

                        isAdd6to11=false;
                        initViewInFocusChanged();

                        HomeCustomDBHelper.getInstance().saveIcons(mBarIconList,String.valueOf(BaseApplication.getHu().getDisplayOrderId()),true);
                        HomeCustomDBHelper.getInstance().saveWidgetsToDB(mHomeCommonWidgetList, String.valueOf(BaseApplication.getHu().getDisplayOrderId()));



                        mVPIconMainLayout.setVisibility(View.GONE);
                        mUpDownEditLayout.setVisibility(View.GONE);

                        mRecyclerWidgetBar.setVisibility(View.GONE);
                        isIconLayoutShow=false;
                        showMainWidgets();
                        mRecyclerIconBar.setVisibility(View.VISIBLE);

                        mEditMode=0;
                        setResetBtnStatus();

                        mDotsList.clear();
                        mLinearIndicator.removeAllViews();
                        mDotsList.addAll(addDots(mLinearIndicator,getDotDrawableFromResource(false),mIconRecyclerFragmentList.size()));
                        mDotsList.get(0).setImageBitmap(getDotDrawableFromResource(true));


                    }
                }).setNegativeButton(getString(R.string.cancel), null);//点击弹窗的取消事件
        builder.create().show();//显示弹窗
    }


    private boolean checkIsDefaultConfig()
    {
        List<Integer> iconIds=new ArrayList<>();
        List<Integer> widgetIds=new ArrayList<>();

        mDefaultConfigPair=getResetDefaultConfig(BaseApplication.getHu().getModelNumber(),
                BaseApplication.getHu().getDestination());

        if(mDefaultConfigPair!=null)
        {
            if(isIntegerListEquals(mDefaultConfigPair.first,mBarIconList))
            {
                if(mDefaultConfigPair.second!=null&&mHomeCommonWidgetList!=null)
                {
                    if(mDefaultConfigPair.second.size()==mHomeCommonWidgetList.size())
                    {
                        for (int i =0;i<mDefaultConfigPair.second.size();i++)
                        {
                            iconIds.add(mDefaultConfigPair.second.get(i).getId());
                            widgetIds.add(mHomeCommonWidgetList.get(i).getId());
                        }

                        if(iconIds.containsAll(widgetIds)&&widgetIds.containsAll(iconIds))
                        {
                             for (int i =0;i<mDefaultConfigPair.second.size();i++)
                             {
                                 if(mDefaultConfigPair.second.get(i).getId()!=mHomeCommonWidgetList.get(i).getId()
                                         ||mDefaultConfigPair.second.get(i).getGrid_location_x()!=mHomeCommonWidgetList.get(i).getGrid_location_x()
                                 ||mDefaultConfigPair.second.get(i).getGrid_location_y()!=mHomeCommonWidgetList.get(i).getGrid_location_y()
                                 ||mDefaultConfigPair.second.get(i).getGrid_size_x()!=mHomeCommonWidgetList.get(i).getGrid_size_x()
                                 ||mDefaultConfigPair.second.get(i).getGrid_size_y()!=mHomeCommonWidgetList.get(i).getGrid_size_y())
                                 {
                                     return false;
                                 }
                             }
                             if(dafaultIconAreaPosition.equals(mIconAreaPosition))
                             {
                                 return true;
                             }
                             else
                             {
                                 return false;
                             }
                        }
                        else
                            return false;

                    }else
                    {
                        return false;
                    }
                }
                else
                {
                    return false;
                }

            }
            else
            {
                return false;
            }

        }
        else
        {
            return false;
        }
    }




    /**
     * 按顺序逐个比较两个List<Integer>是否相等。
     */

    private boolean isIntegerListEquals(List<Integer> list1,List<Integer> list2)
    {
        if(list1==null||list2==null)
        {
            return false;
        }else
        {
            if(list1.size()!=list2.size())
            {
                return false;
            }
            for (int i=0;i<list1.size();i++)
            {
                if(!list1.get(i).equals(list2.get(i)))
                {
                    return false;
                }
            }
            return true;
        }
    }


    /**
     * 退出的时候生成widget缩略图。
     */

    private void saveHomeCustomViewCapture()
    {
        Bitmap bitmap=createBitmapByView(mConstraintHomeCustom);


        File file=new File(StorageUtil.getStoragePath(StorageUtil.Directory.ROOT,0),
                "Preview"+ BaseApplication.getHu().getDisplayOrderId()+".png");

        try (FileOutputStream out =  new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG,20,out);
        }catch (IOException e)
        {
            e.printStackTrace();
        }


    }



    private Bitmap createBitmapByView(View v)
    {

        Bitmap b=Bitmap.createBitmap(v.getWidth(),v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c=new Canvas(b);
        v.layout(v.getLeft(),v.getTop(),v.getRight(),v.getBottom());

        Drawable bg=v.getBackground();

        if(bg!=null)
        {
            bg.draw(c);

        }else
        {
            c.drawColor(ContextCompat.getColor(BaseApplication.getContext(),R.color.clearColor));
        }
        v.draw(c);
        return b;

    }


    @Override
    public void onClick(View v) {
        LogUtil.DLog(TAG,"onClick: ");
        switch (v.getId())
        {
            case R.id.home:
                if(mEditMode==0)
                {
                    saveHomeCustomViewCapture();
                }
                finish();
                break;
            case R.id.btn_k4:
               if ( navibatrionBar.getVisibility() == View.VISIBLE)
               {
                   setNavigationBarStatus();
               }
               int size = mHomeWidgetImageList.size();
               if (size > 0) {
                   Log.d(TAG, "onClick: size = " + size);
                   mHomeWidgetImageList.get(0).edit();

               } else {
                   setWidgetEditMode();
               }
                break;
            case R.id.btn_k5:
                if ( navibatrionBar.getVisibility() == View.VISIBLE)
                {
                    setNavigationBarStatus();
                }
                setIconEditMode();
                break;
            case R.id.btn_k6:
                if ( navibatrionBar.getVisibility() == View.VISIBLE)
                {
                    setNavigationBarStatus();
                }
                startActivity(new Intent(NewHomeCustomActivity.this, LightActivity.class));
                break;
            case R.id.reset:
                showRevertDialog();
            default:
                break;
        }
    }



    @Override
    public void onBackPressed() {
        if(mEditMode==0)
        {
            saveHomeCustomViewCapture();
        }
        super.onBackPressed();
    }


    public int getStatusBarHeight(){
        Resources resources = getResources();
        int result = resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"));
        LogUtil.DLog(TAG,"onWidgetMove titleHeight bar = " + result);

        LogUtil.DLog(TAG,"onWidgetMove titleHeight title = " + mTitleHeight);
        return result;
    }



    @Override
    public void btnClick() {
        onBackPressed();

    }

    public void iconShowAnimation(int showAnimationStatus)
    {
        switch (showAnimationStatus)
        {
            case 0:
                if(!isIconLayoutShow)
                {
                    mUpDownEditLayout.setVisibility(View.INVISIBLE);
                    mRecyclerWidgetBar.setVisibility(View.GONE);
                    ConstraintLayout.LayoutParams lp =
                            (ConstraintLayout.LayoutParams) mVPIconMainLayout.getLayoutParams();
                    lp.width=ConstraintLayout.LayoutParams.MATCH_PARENT;lp.height= SizeUtil.dip2px(this,200);
                    if(mWidgetListPosition==0)
                    {
                        lp.topToBottom=R.id.bottom_bar;
                        lp.bottomToTop=R.id.relative_home_custom_edit_area;
                        lp.topMargin=SizeUtil.dip2px(this,20);
                    }else
                    {
                        lp.topToBottom =R.id.relative_home_custom_edit_area;
                        lp.bottomToTop=R.id.bottom_bar;
                        lp.topMargin=0;
                    }

                    mVPIconMainLayout.setLayoutParams(lp);
                    mVPIconMainLayout.setVisibility(View.VISIBLE);

                    mRecyclerIconBar.setVisibility(View.VISIBLE);

                    AnimationSet set=new AnimationSet(true);
                    AlphaAnimation alphaAnimation=new AlphaAnimation(0.5f,1.0f);
                    alphaAnimation.setDuration(1000);
                    set.addAnimation(alphaAnimation);

                    TranslateAnimation animation=new TranslateAnimation(
                            Animation.ABSOLUTE,animationWidth,
                            Animation.ABSOLUTE,0.0f,
                            Animation.ABSOLUTE,0f,
                            Animation.ABSOLUTE,0f);
                    animation.setDuration(1000);
                    set.addAnimation(animation);
                    set.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mUpDownEditLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    mVPIconMainLayout.startAnimation(set);
                    isIconLayoutShow=true;
                }

               break;
            case 1:
                AnimationSet disappear=new AnimationSet(true);
                AlphaAnimation disalpha=new AlphaAnimation(1.0f,0.0f);
                disalpha.setDuration(1000);
                disappear.addAnimation(disalpha);

                TranslateAnimation disAnimation=new TranslateAnimation(
                        Animation.ABSOLUTE,0.0f,
                        Animation.ABSOLUTE,animationWidth,
                        Animation.ABSOLUTE,0f,
                        Animation.ABSOLUTE,0f);

                disAnimation.setDuration(1000);
                disappear.addAnimation(disAnimation);
                disappear.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mVPIconMainLayout.setVisibility(View.GONE);
                        mUpDownEditLayout.setVisibility(View.GONE);

                        mFrameBg.setVisibility(View.VISIBLE);
                        AnimationSet alphaAnimation=new AnimationSet(true);
                        AlphaAnimation antiAlpha=new AlphaAnimation(0.0f,1.0f);
                        antiAlpha.setDuration(1000);
                        alphaAnimation.addAnimation(antiAlpha);
                        mFrameBg.startAnimation(alphaAnimation);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mUpDownEditLayout.setVisibility(View.INVISIBLE);
                mVPIconMainLayout.startAnimation(disappear);
                break;
            case 2:
                widgetAlpAnimatiom();
                break;
        }
    }

    @Override
    public boolean canWidgetAddToBar(CommonWidget widget, float dropX, float dropY) {
        LogUtil.DLog(TAG,"canWidgetAddToBar y == "+dropY);
        LogUtil.DLog(TAG,"canWidgetAddToBar areaDownY == "+mFrameWidgetHeight);
        if (dropY > mFrameWidgetHeight && mWidgetListPosition == 1) {
            //栏在widget区域下方，拖到了widget区域以下
            return true;
        }
        if (dropY < (mBarHeight + mFrameTopInScreen + mTitleTop) && mWidgetListPosition == 0) {
            //栏在widget区域上方，拖到了栏的范围内
            return true;
        }

        return false;
    }

    @Override
    public void onWidgetMoveToBar() {
        LogUtil.DLog(TAG,"onWidgetMoveToBar");

        Bitmap bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.p10064);
        if(NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk()))
        {
            NinePatchDrawable drawable=new NinePatchDrawable(getResources(),bitmap,bitmap.getNinePatchChunk(),new Rect(),null);
            widgetRestoreLayout.setBackground(drawable);
        }

        if(targetAreaImageView!=null)
        {
            mFrameBg.removeView(targetAreaImageView);
            targetAreaImageView=null;
        }

    }

    @Override
    public void onNextWidgetPosition(CommonWidget widget) {

        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(widget.getGrid_size_x()*mUnitWidth,widget.getGrid_size_y()*mUnitHeight);
        params.leftMargin=widget.getGrid_location_x()*mUnitWidth;
        params.topMargin=widget.getGrid_location_y()*mUnitHeight;

        if(targetAreaImageView==null)
        {
            targetAreaImageView=new ImageView(this);
            targetAreaImageView.setScaleType(ImageView.ScaleType.FIT_XY);

            Bitmap bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.p10062_4);
            if(NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk()))
            {

                LogUtil.DLog(TAG,"draw Nine");

                NinePatchDrawable drawable=new NinePatchDrawable(getResources(),bitmap,bitmap.getNinePatchChunk(),new Rect(),null);
                targetAreaImageView.setBackground(drawable);
            }

            mFrameBg.addView(targetAreaImageView,params);
        }
        else
        {
            targetAreaImageView.setLayoutParams(params);
        }

    }
    Bitmap getResourcePic(CommonWidget widget) {

        LogUtil.DLog(TAG,"Widget size w = "+widget.getGrid_size_x()+" h = "+widget.getGrid_size_y());

        int resources = BaseApplication.getContext().getResources().getIdentifier(
                "widget" + widget.getId() + "_" + widget.getGrid_size_x()+"x"+widget.getGrid_size_y(), "drawable",
                BaseApplication.getContext().getPackageName());
        return BitmapFactory.decodeResource(getResources(), resources);
    }


    @Override
    public void onNextWidgetPositionDismiss() {
        if(targetAreaImageView!=null)
        {
            mFrameBg.removeView(targetAreaImageView);
            targetAreaImageView=null;
        }

    }

    @Override
    public void onIconMoveStart() {
        LogUtil.DLog(TAG,"onIconMoveStart");

        if(!isIconRecycleViewUpdate)
        {
            LogUtil.DLog(TAG,"onIconMoveStart update");
            ConstraintLayout.LayoutParams lp= (ConstraintLayout.LayoutParams) mVPIconMainLayout.getLayoutParams();

            iconRestoreLayout.setLayoutParams(lp);
            iconRestoreLayout.setVisibility(View.VISIBLE);
            mVPIconMainLayout.setVisibility(View.GONE);

            Bitmap bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.p10063);
            if(NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk()))
            {
                NinePatchDrawable drawable=new NinePatchDrawable(getResources(),bitmap,bitmap.getNinePatchChunk(),new Rect(),null);
                iconRestoreLayout.setBackground(drawable);
            }
        }



    }

    @Override
    public void onIconOneselfSort() {
        iconRestoreLayout.setVisibility(View.GONE);
        mVPIconMainLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void canIconMove() {
        Bitmap bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.p10064);
        if(NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk()))
        {
            NinePatchDrawable drawable=new NinePatchDrawable(getResources(),bitmap,bitmap.getNinePatchChunk(),new Rect(),null);
            iconRestoreLayout.setBackground(drawable);
        }
        LogUtil.DLog(TAG,"canIconMove");
    }

    @Override
    public void canIconNotMove() {
        Bitmap bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.p10063);
        if(NinePatch.isNinePatchChunk(bitmap.getNinePatchChunk()))
        {
            NinePatchDrawable drawable=new NinePatchDrawable(getResources(),bitmap,bitmap.getNinePatchChunk(),new Rect(),null);
            iconRestoreLayout.setBackground(drawable);
        }
        LogUtil.DLog(TAG,"canIconNotMove");

    }

    @Override
    public void onIconMoveEnd() {
        LogUtil.DLog(TAG,"colorTransparent_15 update onIconMoveEnd");
        isIconRecycleViewUpdate=false;
    }

    public void widgetAlpAnimatiom()
    {
        mFrameBg.setVisibility(View.VISIBLE);
        mVPIconMainLayout.setVisibility(View.GONE);
        mUpDownEditLayout.setVisibility(View.GONE);
        AnimationSet alphaAnimation=new AnimationSet(true);
        AlphaAnimation antiAlpha=new AlphaAnimation(0.0f,1.0f);
        antiAlpha.setDuration(1000);
        alphaAnimation.addAnimation(antiAlpha);
        mFrameBg.startAnimation(alphaAnimation);

        mRecyclerIconBar.startAnimation(alphaAnimation);
    }

}
