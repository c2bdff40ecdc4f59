package jp.selvedex.mbg.avh.caravassist.Activity;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import java.util.ArrayList;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Adapter.IconRecyclerAdapter;
import jp.selvedex.mbg.avh.caravassist.Adapter.SingleFragmentViewpageAdapter;
import jp.selvedex.mbg.avh.caravassist.Adapter.WidgetBarAdapter;
import jp.selvedex.mbg.avh.caravassist.CallbackListener.HomeCustomListener;
import jp.selvedex.mbg.avh.caravassist.Fragment.BaseDialogFragment;
import jp.selvedex.mbg.avh.caravassist.Fragment.IconRecyclerFragment;
import jp.selvedex.mbg.avh.caravassist.Model.CommonWidget;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;
import jp.selvedex.mbg.avh.caravassist.View.CustomZoomEditImageView;
import jp.selvedex.mbg.avh.caravassist.View.CustomZoomImageView;
import jp.selvedex.mbg.avh.caravassist.View.WidgetFrameLayout;

public class NewHomeCustomActivity extends BaseActivity implements HomeCustomListener, BaseDialogFragment.DialogBtnClick {

    private static final String TAG;

    public static int mScreenType;


    private WidgetFrameLayout mFrameBg;
    private ViewPager mVPIconMain;
    private ConstraintLayout mVPIconMainLayout;

    private LinearLayout mLinearIndicator;


    //zoomCustomImageView
    private CustomZoomImageView toExchangeZoomWidget;
    private CustomZoomEditImageView editImageView;
    private CommonWidget toExchangeWidget;
    public List<CustomZoomImageView> mHomeWidgetImageList = new ArrayList();


    //List data
    private WidgetBarAdapter mWidgetBarAdapter;
    private List<CommonWidget> mWidgetBarList = new ArrayList<>();

    private List<CommonWidget> mHomeCommonWidgetList = new ArrayList<>();
    private List<Integer> mAllCommonWidgetList = new ArrayList<>();
    private List<String> mHomeAreaList = new ArrayList<>();
    private int mUnitWidth;
    private int mUnitHeight;

    private boolean isAdd6to11;

    private List<Integer> mMainIconList = new ArrayList<>();
    private List<Integer> mBarIconList = new ArrayList<>();
    private List<Integer> mAllIconList = new ArrayList<>();
    private List<List<Integer>> mIconListList = new ArrayList<>();
    private List<Fragment> mIconRecyclerFragmentList = new ArrayList<>();
    private LinearLayout iconRestoreLayout;

    private IconRecyclerAdapter mBarIconAdapter;

    public static int mGirdViewRowCnt;  //每页的icon个数

    private boolean isIconRecycleViewUpdate = false;


    private List<ImageView> mDotsList = new ArrayList<>();


    @Override
    public boolean onWidgetExchange(CommonWidget toExchangeOriginWidget, CommonWidget toExchangeTargetWidget) {
        LogUtil.DLog(TAG, "onWidgetExchange: id = " + toExchangeOriginWidget.getId() + "id" + toExchangeTargetWidget.getId());

        LogUtil.DLog(TAG, "HomeActicity exchange origin view  home getGrid_location_x: " + toExchangeOriginWidget.getGrid_location_x());
        LogUtil.DLog(TAG, "HomeActicity exchange origin view  getGrid_location_y: " + toExchangeOriginWidget.getGrid_location_y());
        LogUtil.DLog(TAG, "HomeActicity exchange origin view  getGrid_size_x: " + toExchangeOriginWidget.getGrid_size_x());
        LogUtil.DLog(TAG, "HomeActicity exchange origin view  getGrid_size_y: " + toExchangeOriginWidget.getGrid_size_y());

        LogUtil.DLog(TAG, "HomeActicity exchange origin view  getGrid_location_x: " + toExchangeTargetWidget.getGrid_location_x());
        LogUtil.DLog(TAG, "HomeActicity exchange origin view  getGrid_location_y: " + toExchangeTargetWidget.getGrid_location_y());
        LogUtil.DLog(TAG, "HomeActicity exchange origin view  getGrid_size_x: " + toExchangeTargetWidget.getGrid_size_x());
        LogUtil.DLog(TAG, "HomeActicity exchange origin view  getGrid_size_y: " + toExchangeTargetWidget.getGrid_size_y());

        //处理现存的ZoomImageView
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                toExchangeTargetWidget.getGrid_size_x() * mUnitWidth,
                toExchangeTargetWidget.getGrid_size_y() * mUnitHeight);
        layoutParams.leftMargin = toExchangeTargetWidget.getGrid_location_x() * mUnitWidth;
        layoutParams.topMargin = toExchangeTargetWidget.getGrid_location_y() * mUnitHeight;
        LogUtil.DLog(TAG, "exchange change view x : " + layoutParams.leftMargin);
        LogUtil.DLog(TAG, "exchange change view y : " + layoutParams.topMargin);
        toExchangeZoomWidget.setLayoutParams(layoutParams);
        toExchangeZoomWidget.setCommonWidget(toExchangeTargetWidget);
        toExchangeZoomWidget.updateWidgetImage();

        //update home screen common Widget List
        updateHomeScreenWidgetList(toExchangeOriginWidget);
        return false;
    }


    @Override
    public void onWidgetRemove(CommonWidget removeCommonWidget) {

        //删除Common Widget
        for (int i = 0; i < mHomeWidgetImageList.size(); i++) {
            if (mHomeWidgetImageList.get(i).getIsEdit() == 1) {
                mHomeWidgetImageList.get(i).onWidgetRemove();
            }
        }
        List<CommonWidget> mAllWidgetList = new ArrayList<>();
        makeAllWidgetList();

        List<Integer> mCheckWidgetList = new ArrayList<>();
        CommonWidget tempRemoveCommonWidget = null;

        LogUtil.DLog(TAG, "onWidgetRemove: " + mWidgetBarList.size());
        for (CommonWidget commonWidget : mHomeCommonWidgetList) {
            if (removeCommonWidget.getId() == commonWidget.getId()) {
                tempRemoveCommonWidget = commonWidget;
            } else {
                mCheckWidgetList.add(commonWidget.getId());
            }
        }
        LogUtil.DLog(TAG, "onWidgetRemove: " + mAllCommonWidgetList);

        if (tempRemoveCommonWidget != null) {

            mHomeCommonWidgetList.remove(tempRemoveCommonWidget);
            mAllCommonWidgetList.removeAll(mCheckWidgetList);
            for (Integer commonWidgetId : mAllCommonWidgetList) {
                mAllWidgetList.add(new CommonWidget(commonWidgetId.intValue()));
            }
        }

        LogUtil.DLog(TAG, "onWidgetRemove: " + mWidgetBarList.size());
        //处理 指示灯
        boolean isClickableStatus_IDL = false;
        boolean isClickableStatus_Metra = false;
        for (int i = 0; i < mHomeCommonWidgetList.size(); i++) {
            if (mHomeCommonWidgetList.get(i).getId() == 8 || mHomeCommonWidgetList.get(i).getId() == 6
                    || mHomeCommonWidgetList.get(i).getId() == 7 || mHomeCommonWidgetList.get(i).getId() == 10
                    || mHomeCommonWidgetList.get(i).getId() == 11)
                isClickableStatus_Metra = true;

            if (mHomeCommonWidgetList.get(i).getId() == 13 || mHomeCommonWidgetList.get(i).getId() == 14
                    || mHomeCommonWidgetList.get(i).getId() == 15)
                isClickableStatus_IDL = true;
        }
        LogUtil.DLog(TAG, "isClickableStatus_Metra: " + isClickableStatus_Metra);
        if (isClickableStatus_Metra) {
            for (int i = 0; i < mWidgetBarList.size(); i++) {
                if (mWidgetBarList.get(i).getId() == 13 || mWidgetBarList.get(i).getId() == 14
                        || mWidgetBarList.get(i).getId() == 15) {
                    mWidgetBarList.get(i).setClickableStatus(true);
                }
            }
        } else {
            for (int i = 0; i < mWidgetBarList.size(); i++) {
                if (mWidgetBarList.get(i).getId() == 13 || mWidgetBarList.get(i).getId() == 14
                        || mWidgetBarList.get(i).getId() == 15)
                    mWidgetBarList.get(i).setClickableStatus(false);
            }
        }

        LogUtil.DLog(TAG, "isClickableStatus_IDL: " + isClickableStatus_IDL);
        if (isClickableStatus_IDL) {
            for (int i = 0; i < mWidgetBarList.size(); i++) {
                if (mWidgetBarList.get(i).getId() == 8 || mWidgetBarList.get(i).getId() == 6
                        || mWidgetBarList.get(i).getId() == 7 || mWidgetBarList.get(i).getId() == 10
                        || mWidgetBarList.get(i).getId() == 11) {
                    mWidgetBarList.get(i).setClickableStatus(true);
                }
            }
        } else {
            for (int i = 0; i < mWidgetBarList.size(); i++) {
                if (mWidgetBarList.get(i).getId() == 8 || mWidgetBarList.get(i).getId() == 6
                        || mWidgetBarList.get(i).getId() == 7 || mWidgetBarList.get(i).getId() == 10
                        || mWidgetBarList.get(i).getId() == 11) {
                    mWidgetBarList.get(i).setClickableStatus(false);

                }
            }
        }

        //处理现存的ZoomImageView
        CustomZoomImageView homeRemoveZoomImageView = null;
        for (CustomZoomImageView customZoomImageView : mHomeWidgetImageList) {
            if (customZoomImageView.getmWidgetBean().getId() == removeCommonWidget.getId()) {
                homeRemoveZoomImageView = customZoomImageView;
            }
        }
        if (homeRemoveZoomImageView != null) {

            mHomeWidgetImageList.remove(homeRemoveZoomImageView);
            if (homeRemoveZoomImageView.getmWidgetBean().getId() >= 6 && homeRemoveZoomImageView.getmWidgetBean().getId() <= 11) {
                isAdd6to11 = false;
            }
        }
        int insertIndex = 0;
        for (CommonWidget commonWidget : mAllWidgetList) {
            if (commonWidget.getId() == removeCommonWidget.getId()) {
                break;
            } else {
                insertIndex++;
            }
        }

        mHomeAreaList.removeAll(removeCommonWidget.getAreaList());


        mWidgetBarList.add(insertIndex, removeCommonWidget);

        mWidgetBarAdapter.notifyDataSetChanged();

    }

    @Deprecated
    @Override
    public List<Integer> getOriginList() {
        List<Integer> tempList = new ArrayList<>();
        for (int i = 0; i < 26; i++) {
            tempList.add(i);
        }

        return tempList;
    }


    /**
     * @param iconTurn        点码 当前图标总列表中位置
     * @param indexInTotal    barIconRecycleview中图标的index
     * @param currentFragment 所在Fragment
     */
    @Override
    public void moveIconFromMainToBar(int iconTurn, int indexInTotal, int currentFragment) {
        //按序添加到barIconList 并构造新的iconListList
        //用currentFragment 判断所属的列表，并移除
        //初始化    mVPIconMain;
        //将新的iconListList 设置到 adapter

        int iconId = mMainIconList.get(iconTurn);

        if (mScreenType == 0) {
            if (iconId == 28 && mBarIconList.size() >= 5)
                return;

            if (mBarIconList.contains(28) && mBarIconList.size() >= 5)
                return;

            if (mBarIconList.size() >= 6)
                return;

        } else {
            if (mBarIconList.size() >= 7 && iconId == 28)
                return;

            if (mBarIconList.contains(28) && mBarIconList.size() >= 7)
                return;

            if (mBarIconList.size() >= 8)
                return;

        }

        if (iconId == 28) {
            mGirdViewRowCnt = 14;
        }

        if (indexInTotal < 0) {
            mBarIconList.add(iconId);
            mBarIconAdapter.notifyItemRangeInserted(mBarIconList.size() - 1, 1);
        } else {
            mBarIconList.add(indexInTotal, iconId);
            mBarIconAdapter.notifyItemRangeInserted(indexInTotal, 1);
        }

        int originIconIndexInFragment = 0;
        for (Integer id : mIconListList.get(currentFragment)) {
            if (iconId == id) {
                break;
            }
            originIconIndexInFragment++;
        }
        makeAllIconList();
        mAllIconList.removeAll(mBarIconList);

        //移除iconlist中新添加的icon


        mMainIconList.clear();
        mMainIconList.addAll(mAllIconList);

        int fragmentCnt = mMainIconList.size() / mGirdViewRowCnt;
        int lastFragmentIconCnt = mMainIconList.size() % mGirdViewRowCnt;


        mIconListList.clear();
        for (int i = 0; i < fragmentCnt; i++) { //（完整的）几个fragment
            List<Integer> oneIconList = new ArrayList<>();
            for (int j = 0; j < mGirdViewRowCnt; j++) {
                oneIconList.add(mMainIconList.get((i * mGirdViewRowCnt) + j));
            }
            mIconListList.add(oneIconList);
        }
        List<Integer> aLastIconList = new ArrayList<>();
        for (int i = 0; i < lastFragmentIconCnt; i++) {
            aLastIconList.add(mMainIconList.get(fragmentCnt * mGirdViewRowCnt + i));
        }
        mIconListList.add(aLastIconList);


        //add all fragments
        mIconRecyclerFragmentList.clear();
        for (int i = 0; i < mIconListList.size(); i++) {
            if (i == currentFragment) {
                IconRecyclerFragment iconRecyclerFragment = new IconRecyclerFragment();
                List<Integer> tempIconList = mIconListList.get(i);
                tempIconList.add(originIconIndexInFragment, iconId);

                iconRecyclerFragment.setArguement(NewHomeCustomActivity.this, tempIconList, i);
                iconRecyclerFragment.setDeleteicon(originIconIndexInFragment, iconId);

                mIconRecyclerFragmentList.add(iconRecyclerFragment);
            } else {
                IconRecyclerFragment iconRecyclerFragment = new IconRecyclerFragment();

                iconRecyclerFragment.setArguement(NewHomeCustomActivity.this, mIconListList.get(i), i);

                mIconRecyclerFragmentList.add(iconRecyclerFragment);
            }
        }
        mVPIconMain.setAdapter(new SingleFragmentViewpageAdapter(getSupportFragmentManager(), mIconRecyclerFragmentList));
        mVPIconMain.setCurrentItem(currentFragment);
        if (mIconRecyclerFragmentList.size() == 1 && mDotsList.size() == 2) {
            removeDotobject(mLinearIndicator);
        }


    }


    @Override
    public void moveIconFormBarToMain(int indexInBar) {
        //在barIconList中删除，新的barIconList 通知adapter
        //按前后构造新的iconListList
        //初始化iconListList 中新添加图标的fragment ： currentFragmentIndex

        LogUtil.DLog(TAG, "colorTransparent_15 moveIconFormBarToMain");


        iconRestoreLayout.setVisibility(View.GONE);
        mVPIconMainLayout.setVisibility(View.VISIBLE);


        isIconRecycleViewUpdate = true;

        int iconId = mBarIconList.get(indexInBar);
        if (iconId == 28) {
            mGirdViewRowCnt = 13;
        }

        makeAllIconList();
        if (!mAllIconList.contains(iconId)) {
            return;
        }
        if (mBarIconList.get(indexInBar) == 1) {  //id为1的图标不移回主页面
            LogUtil.DLog(TAG, "colorTransparent_15 moveIconFormBarToMain");
            return;
        }
        int removeIconId = mBarIconList.remove(indexInBar);
        mBarIconAdapter.notifyDataSetChanged();
        makeAllIconList();
        mAllIconList.removeAll(mBarIconList);
        mMainIconList.clear();
        mMainIconList.addAll(mAllIconList);
        int fragmentCnt = mMainIconList.size() / mGirdViewRowCnt;
        int lastFragmentIconCnt = mMainIconList.size() % mGirdViewRowCnt;
        int addIconInFragment = 0;

        mIconListList.clear();
        for (int i = 0; i < fragmentCnt; i++) { //（完整的）几个fragment
            List<Integer> oneIconList = new ArrayList<>();
            for (int j = 0; j < mGirdViewRowCnt; j++) {
                oneIconList.add(mMainIconList.get(i * mGirdViewRowCnt + j));
                if (mMainIconList.get(i * mGirdViewRowCnt + j) == removeIconId) {
                    addIconInFragment = i;
                }
            }
            mIconListList.add(oneIconList);
        }
        List<Integer> aLastIconList = new ArrayList<>();
        for (int i = 0; i < lastFragmentIconCnt; i++) {
            aLastIconList.add(mMainIconList.get(fragmentCnt * mGirdViewRowCnt + i));
            if (mMainIconList.get(fragmentCnt * mGirdViewRowCnt + i) == removeIconId) {
                addIconInFragment = fragmentCnt;
            }
        }
        mIconListList.add(aLastIconList);


        int changeFragmentindex = addIconInFragment;

        IconRecyclerFragment iconRecyclerFragment = (IconRecyclerFragment) mIconRecyclerFragmentList.get(changeFragmentindex);
        mIconRecyclerFragmentList.clear();
        int addToHomeIndexInFragment = 0;
        for (int i = 0; i < mIconListList.size(); i++) {
            if (i == changeFragmentindex) {

                for (int j : mIconListList.get(i)) {
                    if (j == iconId)
                        break;
                    addToHomeIndexInFragment++;
                }
                IconRecyclerFragment tempIconRecyclerFragment = new IconRecyclerFragment();
                mIconListList.get(i).remove(addToHomeIndexInFragment);
                tempIconRecyclerFragment.setAddIcon(addToHomeIndexInFragment, iconId);
                tempIconRecyclerFragment.setArguement(NewHomeCustomActivity.this, mIconListList.get(i), i);

                mIconRecyclerFragmentList.add(tempIconRecyclerFragment);
                if (mDotsList.size() < 2) {
                    Bitmap imageIcon = getDotDrawableFromResource(false);
                    ImageView dot = addDotObject(mLinearIndicator, imageIcon);
                    mDotsList.add(dot);
                }
            } else {
                IconRecyclerFragment tempIconRecyclerFragment = new IconRecyclerFragment();
                tempIconRecyclerFragment.setArguement(NewHomeCustomActivity.this, mIconListList.get(i), i);

                mIconRecyclerFragmentList.add(tempIconRecyclerFragment);
                if (mDotsList.size() < 2) {
                    Bitmap imageIcon = getDotDrawableFromResource(false);
                    ImageView dot = addDotObject(mLinearIndicator, imageIcon);
                    mDotsList.add(dot);
                }
            }
        }
        mVPIconMain.setAdapter(new SingleFragmentViewpageAdapter(getSupportFragmentManager(), mIconRecyclerFragmentList));
        mVPIconMain.setCurrentItem(changeFragmentindex);
        LogUtil.DLog(TAG, "colorTransparent_15 moveIconFormBarToMain");

    }

    @Override
    public Point calNearestPoint(float eventX, float eventY) {
        Point mDownPoint = new Point((int) (eventX), (int) (eventY));
        Point mTargetPoint;

        LogUtil.DLog(TAG, "calNearestPoint leftTop: " + mDownPoint);

        List<Point> tempPointsList = makeLegalPointAreaPoints(mDownPoint, false);
        int[] tempPointsDis;
        if (tempPointsList.size() == 0) {
            return null;
        } else {
            tempPointsDis = calPointsDistance(tempPointsList, mDownPoint, false);

            List<Pair<Integer, Point>> pointAreaNearestList = new ArrayList<>();
            for (int i = 0; i < tempPointsDis.length; i++) {
                pointAreaNearestList.add(new Pair<>(tempPointsDis[i], tempPointsList.get(i)));
            }
            sortPointsDistance(pointAreaNearestList);
            for (Pair<Integer, Point> pointArea : pointAreaNearestList) {
                LogUtil.DLog(TAG, "calNearestPoint pointArea :" + pointArea);
            }
            LogUtil.DLog(TAG, "calNearestPoint: " + pointAreaNearestList.get(0).second);
            LogUtil.DLog(TAG, "calNearestPoint=================: ");

            mTargetPoint = pointAreaNearestList.get(0).second;

            return mTargetPoint;

        }

    }

    @Override
    public void onEditImageRemove() {
        Log.d(TAG, "onEditImageRemove: ");

        mFrameBg.removeView(editImageView);
    }

    @Override
    public void onEditImageAdd(CommonWidget commonWidget) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                commonWidget.getGrid_size_x() * mUnitWidth,
                commonWidget.getGrid_size_y() * mUnitHeight);
        layoutParams.leftMargin = (commonWidget.getGrid_location_x() * mUnitWidth);
        layoutParams.topMargin = (commonWidget.getGrid_location_y() * mUnitHeight);
        editImageView.setLayoutParams(layoutParams);
        editImageView.showEditImageView(commonWidget);
        mFrameBg.removeView(editImageView);
        mFrameBg.addView(editImageView);

        Log.d(TAG, "onEditImageAdd: commonWidget.getGrid_size_x() * mUnitWidth = " + commonWidget.getGrid_size_x() * mUnitWidth + " commonWidget.getGrid_size_y() * mUnitHeight = " + commonWidget.getGrid_size_y() * mUnitHeight);
        Log.d(TAG, "onEditImageAdd: layoutParams.leftMargin = " + layoutParams.leftMargin + " layoutParams.topMargin = " + layoutParams.topMargin);


    }

    @Override
    public void changeImageBitmap(CommonWidget commonWidget, int status) {
        for (int i = 0; i < mHomeWidgetImageList.size(); i++) {
            if (mHomeWidgetImageList.get(i).getIsEdit() == 1) {
                mHomeWidgetImageList.get(i).changeImageBitmap(commonWidget, status);
            }
        }
    }

    @Override
    public void onImageMove(CommonWidget commonWidget, float eventX, float eventY, float xOffset, float yOffset) {
        for (int i = 0; i < mHomeWidgetImageList.size(); i++) {
            if (mHomeWidgetImageList.get(i).getIsEdit() == 1) {
                mHomeWidgetImageList.get(i).onMove(commonWidget, eventX, eventY, xOffset, yOffset);
            }
        }
    }

    /**
     * 更新公共组件记录
     */
    public void updateHomeScreenWidgetList(CommonWidget commonWidget) {

        if (commonWidget.getOrginalAreaList() != null) {
            mHomeAreaList.removeAll(commonWidget.getOrginalAreaList());
            mHomeAreaList.addAll(commonWidget.getAreaList());
        } else {
            return;
        }

        int getThisCommonWidgetIndex = -1;
        if (mHomeCommonWidgetList.size() != 0) {
            for (int i = 0; i < mHomeCommonWidgetList.size(); i++) {
                if (mHomeCommonWidgetList.get(i).getId() == commonWidget.getId()) {
                    getThisCommonWidgetIndex = i;
                    break;
                } else
                    getThisCommonWidgetIndex = -1;
            }
        } else {
            return;
        }
        if (getThisCommonWidgetIndex == -1)
            mHomeCommonWidgetList.add(commonWidget);
        else {
            mHomeCommonWidgetList.remove(getThisCommonWidgetIndex);
            mHomeCommonWidgetList.add(commonWidget);
        }

    }


    public CommonWidget getToExchangeWidget() {
        return toExchangeWidget;
    }


    private void addToHomeScreen(CommonWidget commonWidget) {

        //添加到homescreen中
        CustomZoomImageView tempZoomImageView = new CustomZoomImageView(NewHomeCustomActivity.this, commonWidget, this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(commonWidget.getGrid_size_x() * mUnitWidth,
                commonWidget.getGrid_size_y() * mUnitHeight);
        layoutParams.leftMargin = commonWidget.getGrid_location_x() * mUnitWidth;
        layoutParams.topMargin = commonWidget.getGrid_location_y() * mUnitHeight;
        tempZoomImageView.setLayoutParams(layoutParams);
        mFrameBg.addView(tempZoomImageView, layoutParams);


        //更新占用的网格
        List<String> tempAreaList = calWidgetArea(commonWidget);
        mHomeAreaList.addAll(tempAreaList);
        commonWidget.setAreaList(tempAreaList);

        //更新homeCommonWIdgetList
        mHomeCommonWidgetList.add(commonWidget);

        mHomeWidgetImageList.add(tempZoomImageView);
    }


}
