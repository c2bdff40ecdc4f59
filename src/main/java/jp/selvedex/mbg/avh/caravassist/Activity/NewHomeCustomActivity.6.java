package jp.selvedex.mbg.avh.caravassist.Activity;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import jp.selvedex.mbg.avh.caravassist.CallbackListener.HomeCustomListener;
import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.Fragment.BaseDialogFragment;
import jp.selvedex.mbg.avh.caravassist.Model.CommonWidget;
import jp.selvedex.mbg.avh.caravassist.Model.HuInfoModel;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;
import jp.selvedex.mbg.avh.caravassist.Util.SizeUtil;
import jp.selvedex.mbg.avh.caravassist.View.CustomZoomImageView;
import jp.selvedex.mbg.avh.caravassist.View.WidgetFrameLayout;

/**
 * Home screen customisation: widget drag, move and edit callbacks.
 */
public class NewHomeCustomActivity extends BaseActivity implements HomeCustomListener, BaseDialogFragment.DialogBtnClick {

    private static final String TAG;

    public static int mScreenType;
    public static int mScreenYGrid;
    public static int mScreenXGird;
    private int SCREEN_MARGIN;
    private WidgetFrameLayout mFrameBg;
    private int mUnitWidth,mUnitHeight;
    private int mFrameHeight ,mFrameWidth;
    private RecyclerView mRecyclerIconBar, mRecyclerWidgetBar;
    private String[] titleArr;
    private int mBarHeight;
    private ImageView mEditImageShadow;
    private int mWidgetMoveStartX, mWidgetMoveStartY;
    private int mTitleHeight;
    private RelativeLayout mWidgetBarLayout;
    private ImageView mWidgetEditShadow;
    private ViewGroup mWidgetShadowParent;
    private ViewGroup mEditImageShadowParent;
    private CustomZoomImageView toExchangeZoomWidget;
    public List<CustomZoomImageView> mHomeWidgetImageList = new ArrayList<>();
    private CommonWidget toExchangeWidget;
    private LinearLayout widgetRestoreLayout;
    private List<String> mHomeAreaList = new ArrayList<>();
    private int mFrameTopInScreen, mTitleTop, mFrameWidgetHeight;
    private ImageView targetAreaImageView = null;
    private Button mWidgetShadow;
    private int mWidgetListPosition = 1;
    private boolean mlastPosIsBottom = true;
    private int mFrameWidgetLeft;

    @Override
    public void onWidgetDragStart(float widgetStartX, float widgetStartY, int widgetType) {
        LogUtil.DLog(TAG, "onWidgetDragStart: "+ widgetType);

        /**
         * Reset every widget to the non-edit state.
         */
        for (CustomZoomImageView zoom:mHomeWidgetImageList) {
            zoom.setIsEdit(0);
        }
        mWidgetShadow = new Button(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mUnitWidth * 2, mUnitHeight);
        if (Locale.getDefault().getLanguage().equals("ar")||Locale.getDefault().getLanguage().equals("fa") || Locale.getDefault().getLanguage().equals("he") || Locale.getDefault().getLanguage().equals("iw") ) {
            layoutParams.setMarginStart(mFrameWidth - (int)(widgetStartX - mUnitWidth) - mUnitWidth * 2 + (SizeUtil.getDeviceWidth(this) - mFrameWidth) / 2);
        } else {
            layoutParams.setMarginStart((int) (widgetStartX - mUnitWidth) + (SizeUtil.getDeviceWidth(this) - mFrameWidth) / 2 - SizeUtil.dip2px(this,SCREEN_MARGIN));
        }
        LogUtil.DLog(TAG, "onWidgetDragStart: "+ layoutParams.topMargin);
        layoutParams.topMargin = (int) (widgetStartY + mUnitHeight / 2);
        int drawableId = BaseApplication.getContext().getResources().getIdentifier("widget" + widgetType + "_press", "drawable", BaseApplication.getContext().getPackageName());
        mWidgetShadow.setBackgroundResource(drawableId);
        HuInfoModel huInfoModel = BaseApplication.getHu();
        switch (widgetType) {
            case 1:
            case 2:
            case 3:
            case 4:
                mWidgetShadow.setText(titleArr[widgetType - 1]);
                break;

            case 5:
                mWidgetShadow.setText(titleArr[widgetType]);
                break;

            case 6:
            case 7:
            case 8:
                if ((huInfoModel.getDestination().equals("EW5")) || (huInfoModel.getModelNumber().equals("KB045") || huInfoModel.getModelNumber().equals("KB045D")) && (huInfoModel.getDestination().equals("EU") || huInfoModel.getDestination().equals("GS"))) {
                    mWidgetShadow.setText(titleArr[widgetType + 8]);
                } else {
                    mWidgetShadow.setText(titleArr[widgetType]);
                }
                break;

            case 10:
                if ((huInfoModel.getDestination().equals("EW5")) || (huInfoModel.getModelNumber().equals("KB045") || huInfoModel.getModelNumber().equals("KB045D")) && (huInfoModel.getDestination().equals("EU") || huInfoModel.getDestination().equals("GS"))) {
                    mWidgetShadow.setText(titleArr[widgetType + 7]);
                } else {
                    mWidgetShadow.setText(titleArr[widgetType - 1]);
                }
                break;

            case 11:
                if ((huInfoModel.getModelNumber().equals("KB045") || huInfoModel.getModelNumber().equals("KB045D")) && huInfoModel.getDestination().equals("GS")) {
                    mWidgetShadow.setText(titleArr[widgetType + 7]);
                } else {
                    mWidgetShadow.setText(titleArr[widgetType - 1]);
                }
                break;
            case 12:
                mWidgetShadow.setText(titleArr[4]);
                break;
            case 13:
            case 14:
            case 15:
                mWidgetShadow.setText(titleArr[widgetType -2]);
                break;
        }
        mWidgetShadow.setAlpha(1.0f);
        mWidgetShadow.setPadding(SizeUtil.dip2px(this, 40), 0, SizeUtil.dip2px(this, 40), 0);
        mWidgetShadow.setMaxLines(1);
        mWidgetShadow.setEllipsize(TextUtils.TruncateAt.END);
        // Auto-size the text below Android 8.0
        if (Build.VERSION.SDK_INT < 26) {
            TextViewCompat.setAutoSizeTextTypeWithDefaults(mWidgetShadow, TextViewCompat.AUTO_SIZE_TYPE_UNIFORM);
        }

        addContentView(mWidgetShadow, layoutParams);
    }

    @Override
    public void onWidgetDragEnd(float widgetStartX, float widgetStartY) {
        LogUtil.DLog(TAG, "onWidgetDragEnd");
        if (targetAreaImageView != null) {
            mFrameBg.removeView(targetAreaImageView);
            targetAreaImageView = null;
        }
        ((ViewGroup)mWidgetShadow.getParent()).removeView(mWidgetShadow);
    }

    @Override
    public void onWidgetAddFail(float widgetStartX, float widgetStartY) {
        if (targetAreaImageView != null) {
            mFrameBg.removeView(targetAreaImageView);
            targetAreaImageView = null;
        }
        mWidgetShadow.animate().x(widgetStartX - mUnitWidth).setDuration(500);
        mWidgetShadow.animate().y(widgetStartY).setDuration(500);

    }

    @Override
    public void preWidgetEdit() {
        for (int i = 0; i < mHomeWidgetImageList.size(); i++) {
            if (mHomeWidgetImageList.get(i).getIsEdit() == 1) {
                mHomeWidgetImageList.get(i).performLongClick();
                mHomeWidgetImageList.get(i).setElevation(0);
            }
        }
        navibatrionBar.animate().translationY(-mTitleHeight).setDuration(200);
        navibatrionBar.animate().setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                navibatrionBar.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        setWidgetEditMode();
    }

    @Override
    public boolean onWidgetEdit(CommonWidget widgetBean) {
        if (widgetBean == null) {
            return false;
        }
        List<String> widgetBeanList = calWidgetArea(widgetBean);
        if (!calWidgetSizeLegal(mScreenType, widgetBean.getGrid_size_x(), widgetBean.getGrid_size_y())) {
            return false;
        }
        if ((widgetBean.getGrid_location_x() < 0) | (widgetBean.getGrid_location_x() + widgetBean.getGrid_size_x() > mScreenXGird) |
                (widgetBean.getGrid_location_y() < 0) | (widgetBean.getGrid_location_y() + widgetBean.getGrid_size_y() > mScreenYGrid)) {
            return false;
        }
        if ((mHomeAreaList.size() != 0)) {
            List<String> mHomeAreaListForEdit = new ArrayList<>(mHomeAreaList);//调用mHomeAreaListForEdit.removeAll()不会改变mHomeAreaList
            mHomeAreaListForEdit.removeAll(widgetBean.getOrginalAreaList());
            LogUtil.DLog(TAG, "size check copy after : " + mHomeAreaListForEdit.size());
            if (mHomeAreaListForEdit.size() != 0) {
                for (int k = 0; k < widgetBeanList.size(); k++) {
                    if (mHomeAreaListForEdit.contains(widgetBeanList.get(k))) {
                        LogUtil.DLog(TAG, "onWidgetEdit over home widget : " + widgetBeanList.get(k));
                        return false;
                    }
                }
            }
        }
        LogUtil.DLog(TAG, "onWidgetEdit: true");
        return true;
    }

    @Override
    public void onWidgetMoveStart(CommonWidget widgetBean, float widgetStartX, float widgetStartY) {
        widgetRestoreLayout.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams restoreParam = (ConstraintLayout.LayoutParams) widgetRestoreLayout.getLayoutParams();
        restoreParam.height = mBarHeight;
        widgetRestoreLayout.setLayoutParams(restoreParam);

        if (mWidgetListPosition == 0 && mlastPosIsBottom) {
            mlastPosIsBottom = false;
        } else if (mWidgetListPosition == 1 && !mlastPosIsBottom) {
            mlastPosIsBottom = true;
        }
        mWidgetMoveStartX = (int) widgetStartX;
        mWidgetMoveStartX = (int) widgetStartX + SizeUtil.dip2px(this, SCREEN_MARGIN);
        mWidgetMoveStartY = (int) widgetStartY;
        mWidgetEditShadow = new ImageView(this);
        mEditImageShadow = new ImageView(this);
        LogUtil.DLog(TAG,"@@@ startX : "+widgetStartX);
        LogUtil.DLog(TAG,"@@@ mFrameWidth : "+ mFrameWidth);

        LogUtil.DLog(TAG,"@@@ onWidgetMoveStart x : "+ mWidgetMoveStartX);
        LogUtil.DLog(TAG,"@@@ onWidgetMoveStart y : "+ mWidgetMoveStartY);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(widgetBean.getGrid_size_x() * mUnitWidth, widgetBean.getGrid_size_y() * mUnitHeight);

        int oritXDistance, oritYDistance;

        oritXDistance = mFrameWidgetLeft + widgetBean.getGrid_location_x() * mUnitWidth;
        if (mWidgetListPosition == 0) {
            oritYDistance = SizeUtil.dip2px(this, 30) + widgetBean.getGrid_location_y() * mUnitHeight + mBarHeight;
        } else {
            oritYDistance = SizeUtil.dip2px(this, 30) + widgetBean.getGrid_location_y() * mUnitHeight;
        }
        if (Locale.getDefault().getLanguage().equals("ar")||Locale.getDefault().getLanguage().equals("fa") || Locale.getDefault().getLanguage().equals("he") || Locale.getDefault().getLanguage().equals("iw") ) {
            layoutParams.setMarginStart(mFrameWidth - oritXDistance - widgetBean.getGrid_size_x() * mUnitWidth + (SizeUtil.getDeviceWidth(this) - mFrameWidth) / 2);
        } else {
            layoutParams.setMarginStart(oritXDistance + (SizeUtil.getDeviceWidth(this) - mFrameWidth) / 2);
        }
        layoutParams.topMargin = oritYDistance;
        LogUtil.DLog(TAG, "onWidgetMoveStart layoutParams.topMargin: " + layoutParams.topMargin);
        Bitmap mapBitmap = null;
        for (CustomZoomImageView mHomeWidgetImage : mHomeWidgetImageList) {
            if (mHomeWidgetImage.getmWidgetBean().getId() == widgetBean.getId()) {
                mHomeWidgetImage.setVisibility(View.INVISIBLE);
                mapBitmap = createBitmapByView(mHomeWidgetImage);
            }
        }
        mWidgetEditShadow.setImageBitmap(mapBitmap);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.widget_edit);
        byte[] chunk = bitmap.getNinePatchChunk();
        if (NinePatch.isNinePatchChunk(chunk)) {
            LogUtil.DLog(TAG,"draw Nine");
            NinePatchDrawable patch = new NinePatchDrawable(getResources(), bitmap,
                    bitmap.getNinePatchChunk(), new Rect(), null);
            mEditImageShadow.setBackground(patch);
        }
        addContentView(mWidgetEditShadow, layoutParams);
        addContentView(mEditImageShadow, layoutParams);
        mWidgetShadowParent = (ViewGroup) mWidgetEditShadow.getParent();
        mEditImageShadowParent = (ViewGroup) mEditImageShadow.getParent();
        LogUtil.DLog(TAG, "onWidgetMoveStart: " + ((ViewGroup) mWidgetEditShadow.getParent() == null));
    }

    @Override
    public void onWidgetMoveEnd(CommonWidget widgetBean) {
        LogUtil.DLog(TAG, "onWidgetMoveEnd" );
        for (int i = 0; i < mHomeWidgetImageList.size(); i++) {
            if (mHomeWidgetImageList.get(i).getIsEdit() == 1) {
                mHomeWidgetImageList.get(i).onMoveEnd(widgetBean);
            }
        }
        widgetRestoreLayout.setVisibility(View.GONE);
        mWidgetBarLayout.setVisibility(View.VISIBLE);
        mRecyclerWidgetBar.setVisibility(View.VISIBLE);
        if (targetAreaImageView != null) {
            mFrameBg.removeView(targetAreaImageView);
            targetAreaImageView = null;
        }
        if (mWidgetEditShadow !=null) {
            mWidgetShadowParent.removeView(mWidgetEditShadow);
        }
        if (mEditImageShadowParent != null) {
            mEditImageShadowParent.removeView(mEditImageShadow);
        }
    }

    @Override
    public void onWidgetMoveAction(float getX, float getY) {
        float getX2 = getX - mWidgetMoveStartX;
        float getY2 = getY - mWidgetMoveStartY;
        LogUtil.DLog(TAG,"@@@ onWidgetMove X: "+(getX)+" | Y : "+(getY));
        LogUtil.DLog(TAG,"@@@ onWidgetMove dRawX: "+(getX2)+" | dRawY : "+(getY2));


        mWidgetEditShadow.animate().translationX(getX2).setDuration(0);
        mWidgetEditShadow.animate().translationY(getY2).setDuration(0);
        mEditImageShadow.animate().translationX(getX2).setDuration(0);
        mEditImageShadow.animate().translationY(getY2).setDuration(0);
    }

    @Override
    public int onWidgetMove(CommonWidget widgetBean, float getX, float getY) {
        widgetRestoreLayout.setVisibility(View.VISIBLE);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.p10063);
        byte[] chunk = bitmap.getNinePatchChunk();
        if (NinePatch.isNinePatchChunk(chunk)) {
            LogUtil.DLog(TAG,"draw Nine");
            NinePatchDrawable patch = new NinePatchDrawable(getResources(), bitmap,
                    bitmap.getNinePatchChunk(), new Rect(), null);
            widgetRestoreLayout.setBackground(patch);
        }
        mWidgetBarLayout.setVisibility(View.GONE);
        mRecyclerIconBar.setVisibility(View.GONE);
        LogUtil.DLog(TAG, "onWidgetMove position x = " + getX + " y = " + getY);
        toExchangeWidget = null;

        int mapHeightAdjust =getResources().getDisplayMetrics().heightPixels - mFrameHeight - mBarHeight;
        LogUtil.DLog(TAG, "onWidgetMove remove frameHeight: " + mFrameWidgetHeight + " | y:" + getY);
        if (getY  > mFrameWidgetHeight + mUnitHeight / 2 && mWidgetListPosition == 1) {
            mWidgetEditShadow.setAlpha(0.5f);
            return -4;
        } else if (getY < mBarHeight + mFrameTopInScreen + mTitleTop && mWidgetListPosition == 0) {
            LogUtil.DLog(TAG, "onWidgetMove 2 titleHeight: -4");
            mWidgetEditShadow.setAlpha(0.5f);
            return -4;
        }

        if (!mHomeAreaList.isEmpty()) {
            List<String> mHomeAreaListForEdit = new ArrayList<>(mHomeAreaList);
            if (widgetBean.getOrginalAreaList() != null && !widgetBean.getOrginalAreaList().isEmpty()) {
                mHomeAreaListForEdit.removeAll(widgetBean.getOrginalAreaList());
            }

            /**
             * Check whether the widget lies outside the grid.
             */
            if ((widgetBean.getGrid_location_x() < 0) | (widgetBean.getGrid_location_x() + widgetBean.getGrid_size_x() > mScreenXGird) |
                    (widgetBean.getGrid_location_y() < 0) | (widgetBean.getGrid_location_y() + widgetBean.getGrid_size_y() > mScreenYGrid)) {
                LogUtil.DLog(TAG, "MOVE_FAIL 2 ");
                mWidgetEditShadow.setAlpha(0.5f);
                return -1;
            }

            String pointWidgetArea = calPointAreaNo(getX, getY, mapHeightAdjust);
            LogUtil.DLog(TAG, "on exchange finger area " + pointWidgetArea);
            int result=-1;
            for (int i = 0; i < mHomeWidgetImageList.size(); i++) {
                LogUtil.DLog(TAG, "on exchange over lap " + (mHomeWidgetImageList.get(i).getmWidgetBean().getAreaList().contains(pointWidgetArea)));
                if (mHomeWidgetImageList.get(i).getmWidgetBean().getId() != widgetBean.getId()) {
                    if (mHomeWidgetImageList.get(i).getmWidgetBean().getAreaList().contains(pointWidgetArea)) {
                        int homeMidX = mHomeWidgetImageList.get(i).getmWidgetBean().getGrid_location_x() * mUnitWidth + mHomeWidgetImageList.get(i).getmWidgetBean().getGrid_size_x() * mUnitWidth / 2;
                        int homeMidY ;

                        if (mWidgetListPosition == 1) {
                            homeMidY = mHomeWidgetImageList.get(i).getmWidgetBean().getGrid_location_y() * mUnitHeight + mHomeWidgetImageList.get(i).getmWidgetBean().getGrid_size_y() * mUnitHeight / 2;
                        } else {
                            homeMidY = mHomeWidgetImageList.get(i).getmWidgetBean().getGrid_location_y() * mUnitHeight + mHomeWidgetImageList.get(i).getmWidgetBean().getGrid_size_y() * mUnitHeight / 2;
                        }

                        Point touchPoint = new Point((int) getX, (int) getY);
                        LogUtil.DLog(TAG, "on exchange distance  x = " + getX + "y = " + getY);
                        LogUtil.DLog(TAG, "on exchange distance  midHomeX = " + homeMidX + " midHomeY = " + homeMidY);
                        LogUtil.DLog(TAG, "on exchange distance : " + calDistance(touchPoint,new Point(homeMidX,homeMidY)));
                        LogUtil.DLog(TAG, "on exchange distance 1------------------------- " );
                        if (calDistance(touchPoint,new Point(homeMidX,homeMidY)) < 0) {
                            LogUtil.DLog(TAG, "on exchange distance 2------------------------- " );
                            toExchangeWidget = mHomeWidgetImageList.get(i).getmWidgetBean();
                            toExchangeZoomWidget = mHomeWidgetImageList.get(i);
                            result = -3;
                        }

                    }
                }
            }
            if (result == -3) {
                LogUtil.DLog(TAG, "on exchange");
                mWidgetEditShadow.setAlpha(1.0f);
                return result;
            } else {
                LogUtil.DLog(TAG, "on exchange ======================: ");
                for (int i = 0; i < widgetBean.getAreaList().size(); i++) {
                    if (mHomeAreaListForEdit.contains(widgetBean.getAreaList().get(i))) {
                        result = -1;
                        LogUtil.DLog(TAG, "MOVE_FAIL 3 ");
                        break;
                    } else {
                        result = -2;
                        LogUtil.DLog(TAG, "on exchange MOVE_SUCCESS");
                    }

                }
            }

            if (result == -2) {
                mWidgetEditShadow.setAlpha(1.0f);
            } else {
                mWidgetEditShadow.setAlpha(0.5f);
            }
            return result;
        }
        mWidgetEditShadow.setAlpha(0.5f);
        return -1;
    }
}
