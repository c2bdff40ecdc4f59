package jp.selvedex.mbg.avh.caravassist.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListFormatException;
import com.dd.plist.PropertyListParser;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import jp.selvedex.mbg.avh.caravassist.Adapter.IconRecyclerAdapter;
import jp.selvedex.mbg.avh.caravassist.Adapter.SingleFragmentViewpageAdapter;
import jp.selvedex.mbg.avh.caravassist.Adapter.WidgetBarAdapter;
import jp.selvedex.mbg.avh.caravassist.CallbackListener.HomeCustomListener;
import jp.selvedex.mbg.avh.caravassist.CallbackListener.IconDragListener;
import jp.selvedex.mbg.avh.caravassist.CallbackListener.WidgetDragListener;
import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.DB.HomeCustomDBHelper;
import jp.selvedex.mbg.avh.caravassist.Fragment.BaseDialogFragment;
import jp.selvedex.mbg.avh.caravassist.Fragment.SingleProgressDialog;
import jp.selvedex.mbg.avh.caravassist.Manager.ScrollLinearLayoutManager;
import jp.selvedex.mbg.avh.caravassist.Model.CommonWidget;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;
import jp.selvedex.mbg.avh.caravassist.View.CustomZoomEditImageView;
import jp.selvedex.mbg.avh.caravassist.View.WidgetFrameLayout;

import org.xml.sax.SAXException;

/**
 * Home Customize Screen Design
 */
public class NewHomeCustomActivity extends BaseActivity implements HomeCustomListener, BaseDialogFragment.DialogBtnClick {

    private static final String TAG = NewHomeCustomActivity.class.getSimpleName();

    public static boolean isEditStatus;
    public static boolean isHiddenNavigationBar;
    public static boolean isUpDownSelectLayoutShow;
    /***0: WVGA (15:9) screen；1: 16:9 screen*/
    public static int mScreenType = 0;
    private int SCREEN_MARGIN;

    /*** Height of title bar  */
    private int mTitleHeight;
    /***Computed top position of the title area */
    private int mTitleTop;
    /*** Height of the icon bar  */
    private int mBarHeight;
    /*** Left margin of the white background  */
    private int mFrameLeft;
    /*** Top of the white background in the screen (top margin plus status bar)  */
    private int mFrameTopInScreen;
    /***Top margin of the white background */
    private int mFrameTopInLinear;
    private int mFrameWidgetLeft;
    private int mFrameWidgetTop;
    private int mFrameWidgetHeight;
    /*** Width of one display unit  */
    private int mUnitWidth;
    /***Height of one display unit */
    private int mUnitHeight;
    private int mEditMode = 0;

    private String mIconAreaPosition;
    private String mHuDisplayOrderId = String.valueOf(BaseApplication.getHu().getDisplayOrderId());

    /***white background */
    private WidgetFrameLayout mFrameBg;
    private ConstraintLayout mConstraintHomeCustom;
    private ViewPager mVPIconMain;
    private ConstraintLayout mVPIconMainLayout;
    private LinearLayout mLinearIndicator;
    private LinearLayout mUpDownSelectLayout;
    private ConstraintLayout mDownSelectLayout;
    private ConstraintLayout mUpSelectLayout;
    private RecyclerView mRecyclerWidgetBar;
    private RecyclerView mRecyclerIconBar;
    /*** white background height */
    private int mFrameHeight;
    /*** Background images */
    private ImageView imgBg = null;
    private ConstraintLayout mBarBottom;
    private String[] titleArr;
    private List<Integer> mBarIconList = new ArrayList<>();
    private List<CommonWidget> mWidgetBarList = new ArrayList<>();
    private List<CommonWidget> mHomeCommonWidgetList = new ArrayList<>();
    private SingleFragmentViewpageAdapter mSingleFragmentViewpageAdapter;
    private List<Fragment> mIconRecyclerFragmentList = new ArrayList<>();
    private int animationWidth;
    private WidgetBarAdapter mWidgetBarAdapter;
    private RelativeLayout mWidgetBarLayout;
    /**
     * if WidgetBar is Showing
     */
    private boolean isWidgetBarShow = false;
    private ImageView mWidgetCloseBtn;
    private CustomZoomEditImageView editImageView;



    private ScaleAnimation scaleZoomInAnimation;
    private ScaleAnimation scaleZoomOutAnimation;
    private IconRecyclerAdapter mBarIconAdapter;

    /**
     * Main Widget page at the bottom
     */
    private int mWidgetListPosition = 1;
    private boolean isIconLayoutShow = false;
    private ConstraintLayout mUpDownEditLayout;
    private ImageView mBtnUpDownEdit;
    private ImageView mBtnUpDownClose;
    private LinearLayout widgetRestoreLayout, iconRestoreLayout;
    private List<ImageView> mDotsList = new ArrayList<>();

    /**Initialize screen presentation.**/
    private void initViewInFocusChanged() {

        titleArr = new String[]{getString(R.string.now_playing), getString(R.string.sports), getString(R.string.weather),
                getString(R.string.phone), getString(R.string.clock), getString(R.string.camera_view),
                getString(R.string.iDatalink_Gauges), getString(R.string.iDatalink_Vehicle), getString(R.string.iDatalink_Climate),
                getString(R.string.iDatalink_ParkingAssist), getString(R.string.iDatalink_Radar),
                getString(R.string.Metra_Gauges), getString(R.string.Metra_Vehicle),getString(R.string.Metra_Climate),
                getString(R.string.gauges1), getString(R.string.vehicle1), getString(R.string.climate1), getString(R.string.parking_assist1), getString(R.string.radar_1)};

        isHiddenNavigationBar = true;
        isUpDownSelectLayoutShow = false;
        isEditStatus = false;
        initDataFromDB();
        if (HomeCustomDBHelper.getInstance().getIconAreaPosition(mHuDisplayOrderId)!=null){

            if (HomeCustomDBHelper.getInstance().getIconAreaPosition(mHuDisplayOrderId).equals("lower")){
                mIconAreaPosition = "lower";
            }else {
                mIconAreaPosition = "upper";
            }
        }
        titleTV.setText("");
        if (BaseApplication.getHu().getDisplayModel() == 0) {
            try {
                mScreenType = ((NSDictionary) ((NSDictionary) ((NSDictionary) PropertyListParser.parse(getAssets()
                        .open("CarModelDefaultList.plist"))).objectForKey(BaseApplication.getHu().getModelNumber()))
                        .objectForKey(BaseApplication.getHu().getDestination())).objectForKey("SizeType")
                        .toJavaObject(String.class).contains("WVGA")
                        ? 0 : 1;
            } catch (IOException e) {
                e.printStackTrace();

            } catch (PropertyListFormatException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
        } else if (BaseApplication.getHu().getDisplayModel() == 1) {
            mScreenType = 0;
        } else {
            mScreenType = 1;
        }

        mBarBottom = findViewById(R.id.bottom_bar);
        mUpDownEditLayout = findViewById(R.id.relative_home_custom_edit_area);
        mBtnUpDownEdit = findViewById(R.id.btn_updown_edit);
        mBtnUpDownClose = findViewById(R.id.btn_updown_close);

        mConstraintHomeCustom = findViewById(R.id.constraint_home_custom);
        mFrameBg = findViewById(R.id.frame_bg);
        mVPIconMainLayout = findViewById(R.id.vp_icon_mainlayout);
        mVPIconMain = findViewById(R.id.vp_icon_main);
        mLinearIndicator = findViewById(R.id.vp_icon_main_dotlayout);
        mRecyclerIconBar = findViewById(R.id.recycler_icon_bar);
        mRecyclerWidgetBar = findViewById(R.id.recycler_widget_bar);
        mUpDownSelectLayout = findViewById(R.id.up_down_select_layout);
        mUpSelectLayout = findViewById(R.id.up_select_layout);
        mDownSelectLayout = findViewById(R.id.down_select_layout);
        imgBg = findViewById(R.id.img_bg);

        backBtn.setVisibility(View.GONE);

        btReset.setText(getString(R.string.reset));
        btReset.setVisibility(View.VISIBLE);
        btReset.setOnClickListener(this);




         /* White background layout */

        ConstraintLayout.LayoutParams frameLayoutParams = (ConstraintLayout.LayoutParams) mConstraintHomeCustom.getLayoutParams();
        frameLayoutParams.width = 0;
        frameLayoutParams.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
        if (mScreenType == 0) {
            frameLayoutParams.dimensionRatio = "w,15:9";
            imgBg.setBackgroundResource(R.drawable.p20550);
            SCREEN_MARGIN = 30;
        } else {
            frameLayoutParams.dimensionRatio = "w,16:9";
            imgBg.setBackgroundResource(R.drawable.p20552);
            SCREEN_MARGIN = 30;
        }
        mConstraintHomeCustom.setLayoutParams(frameLayoutParams);

        bthome.setVisibility(View.VISIBLE);
        bthome.setOnClickListener(this);
        bthome.setText(getString(R.string.home_customize_back));

        widgetRestoreLayout = findViewById(R.id.layout_widget_restore);
        iconRestoreLayout = findViewById(R.id.layout_icon_restore);

        btnK4.setVisibility(View.VISIBLE);
        btnK4.setOnClickListener(this);

        btnK5.setVisibility(View.VISIBLE);
        btnK5.setOnClickListener(this);

        if (BaseApplication.getHu()!=null
                && BaseApplication.getHu().getModelNumber()!=null
                &&(BaseApplication.getHu().getModelNumber().equals("KB045")
                    || BaseApplication.getHu().getModelNumber().equals("KB045D"))){
            btnK6.setVisibility(View.VISIBLE);
            btnK6.setOnClickListener(this);
            LogUtil.DLog(TAG, "23MID-DA対応 1.15 initViewInFocusChanged KB045||KB045D   btnK6 VISIBLE");
        }else{
            btnK6.setVisibility(View.GONE);
            LogUtil.DLog(TAG, "23MID-DA対応 1.15 initViewInFocusChanged ELSE  btnK6  GONE");
        }

        mFrameBg.post(() -> {
                    calculateUnitWidthAndHeight();//Obtain screen units and initialize various units
                    initHomeWidgets();//Create Widget
                    initHomeEditWidget();// Initialize Custom Widget
                    mFrameWidgetHeight = mFrameBg.getHeight();
                    mWidgetBarAdapter.setUnitWidth(mUnitWidth);
                    mWidgetBarAdapter.setUnitHeight(mUnitHeight);
                    animationWidth = BaseApplication.getContext().getResources().getDisplayMetrics().widthPixels - mFrameBg.getLeft();
                    mFrameWidgetLeft = (int) mFrameBg.getX();
                    mFrameWidgetTop = (int) mFrameBg.getY();
                }
        );

        navibatrionBar.setVisibility(View.VISIBLE);
        //Measure and hide the navigation bar

        navibatrionBar.post(() -> {
            mTitleHeight = navibatrionBar.getHeight();
            LogUtil.DLog(TAG, "mTitleHeight: " + mTitleHeight);

            ConstraintLayout.LayoutParams frameParams = (ConstraintLayout.LayoutParams) mFrameBg.getLayoutParams();
            mFrameTopInScreen = frameParams.topMargin + getStatusBarHeight();
            mFrameTopInLinear = frameParams.topMargin;
            mFrameLeft = frameParams.leftMargin;

            navibatrionBar.animate().translationYBy(-mTitleHeight - getStatusBarHeight()).setDuration(200);
            navibatrionBar.setVisibility(View.GONE);
            if(mIconAreaPosition!=null && mIconAreaPosition.equals("upper")) {
                LogUtil.DLog(TAG, "mRecyclerIconBar position top height = " + mTitleHeight);
            }else{
                LogUtil.DLog(TAG, "mRecyclerIconBar position bot");
            }
        });
        //Set WidgetDragListener to the home custom container
        WidgetDragListener widgetDragListener = new WidgetDragListener(this);
        mConstraintHomeCustom.setOnDragListener(widgetDragListener);
        //Widget bar adapter
        mRecyclerWidgetBar.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mWidgetBarAdapter = new WidgetBarAdapter(mWidgetBarList);
        mWidgetBarAdapter.setHomeCustomListener(this);
        mRecyclerWidgetBar.setAdapter(mWidgetBarAdapter);

        //setting viewpager adaptor
        mSingleFragmentViewpageAdapter = new SingleFragmentViewpageAdapter(getSupportFragmentManager(), mIconRecyclerFragmentList);
        mVPIconMain.setAdapter(mSingleFragmentViewpageAdapter);
        mVPIconMain.addOnPageChangeListener(mOnPageChangeListener);

        //Icon bar does not scroll horizontally
        ScrollLinearLayoutManager iconbarLayoutManager = new ScrollLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerIconBar.setLayoutManager(iconbarLayoutManager);
        iconbarLayoutManager.setmCanHorizontalScroll(false);
        mBarIconAdapter = new IconRecyclerAdapter(mBarIconList, this,1);
        mRecyclerIconBar.setAdapter(mBarIconAdapter);

        //Confirm the height of layout after generating the view
        mRecyclerIconBar.post(() -> {
            mBarHeight = mRecyclerIconBar.getHeight();
            ViewGroup.LayoutParams params = mRecyclerIconBar.getLayoutParams();
            int streamBarBottomMarginWidth = ((ConstraintLayout.LayoutParams) params).bottomMargin;
            mTitleTop = getResources().getDisplayMetrics().heightPixels - mFrameHeight - mBarHeight - mFrameTopInScreen - streamBarBottomMarginWidth;
            LogUtil.DLog(TAG, "barHeight: " + mBarHeight);
            LogUtil.DLog(TAG, "run: " + mTitleTop);
            if(mIconAreaPosition!=null && mIconAreaPosition.equals("upper")) {
                LogUtil.DLog(TAG, "position bot");
                initTopBar();

            }else{
                LogUtil.DLog(TAG, "position Top");
                moveBarBottom();
            }
        });
        //touch listener

            mRecyclerIconBar.setOnTouchListener(iconBarTouchListener);


        //Icondragevent
        mRecyclerIconBar.setTag(-1);
        mRecyclerIconBar.setOnDragListener(new IconDragListener(this));


        /**WidgetLayout  Display area selection function(UpSelect) */
        mUpSelectLayout.setOnClickListener(v -> {
            mUpDownSelectLayout.setVisibility(View.GONE);
            isUpDownSelectLayoutShow = false;
            /*Button show  */
            mBtnUpDownClose.setVisibility(View.VISIBLE);
            /*Button background show  */
            StateListDrawable editStateListDrawable = new StateListDrawable();
            Drawable editNormalDrawable = getResources().getDrawable(R.drawable.up_down_1nrm);
            Drawable editPressedDrawable = getResources().getDrawable(R.drawable.up_down_2prs);
            editStateListDrawable.addState(new int[]{android.R.attr.state_pressed}, editPressedDrawable);
            editStateListDrawable.addState(new int[]{}, editNormalDrawable);
            mBtnUpDownEdit.setBackground(editStateListDrawable);
            scaleZoomOutAnimation.setDuration(500);
            mUpDownSelectLayout.startAnimation(scaleZoomOutAnimation);
            moveBarTop();
        });
        /**WidgetLayout display area selection function (DownSelect)*/
        mDownSelectLayout.setOnClickListener(v -> {
            /*Pop-up window is hidden  */
            mUpDownSelectLayout.setVisibility(View.GONE);
            isUpDownSelectLayoutShow = false;
            /*Button show  */
            mBtnUpDownClose.setVisibility(View.VISIBLE);
            StateListDrawable editStateListDrawable = new StateListDrawable();
            Drawable editNormalDrawable = getResources().getDrawable(R.drawable.up_down_1nrm);
            Drawable editPressedDrawable = getResources().getDrawable(R.drawable.up_down_2prs);
            editStateListDrawable.addState(new int[]{android.R.attr.state_pressed}, editPressedDrawable);
            editStateListDrawable.addState(new int[]{}, editNormalDrawable);
            mBtnUpDownEdit.setBackground(editStateListDrawable);
            /*Pop-up window is hidden  */
            scaleZoomOutAnimation.setDuration(500);
            mUpDownSelectLayout.startAnimation(scaleZoomOutAnimation);
            moveBarBottom();
        });
        /**WidgetLayout Edit display area: Close button */
        mBtnUpDownClose.setOnClickListener(v -> {
            LogUtil.DLog(TAG,"onHomeClick close  ");
            /*Reset button background */
            setResetBtnStatus();
            setNormalMode(1);
        });

        /** Edit function button icon selection of WidgetLayout */
        mBtnUpDownEdit.setOnClickListener(v -> {
            if (mBtnUpDownClose.getVisibility() == View.VISIBLE) {
                /*Button background show   */
                StateListDrawable editStateListDrawable = new StateListDrawable();
                Drawable editNormalDrawable = getResources().getDrawable(R.drawable.icon_close_1nrm);
                Drawable editPressedDrawable = getResources().getDrawable(R.drawable.icon_close_2prs);
                editStateListDrawable.addState(new int[]{android.R.attr.state_pressed}, editPressedDrawable);
                editStateListDrawable.addState(new int[]{}, editNormalDrawable);
                /*Hide Close button */
                mBtnUpDownClose.setVisibility(View.GONE);
                mBtnUpDownEdit.setBackground(editStateListDrawable);
                /*Up area selection button background show  */
                StateListDrawable upSelectStateListDrawable = new StateListDrawable();
                Drawable UpSelectNormalDrawable = getResources().getDrawable(R.drawable.p1001_singlebtn_3fcs_t1);
                Drawable UpSelectPressedDrawable = getResources().getDrawable(R.drawable.p1001_singlebtn_5dsf_t1);
                upSelectStateListDrawable.addState(new int[]{android.R.attr.state_pressed}, UpSelectPressedDrawable);
                upSelectStateListDrawable.addState(new int[]{}, UpSelectNormalDrawable);
                /*Down area selection button background show */
                StateListDrawable downSelectStateListDrawable = new StateListDrawable();
                Drawable DownSelectNormalDrawable = getResources().getDrawable(R.drawable.p1001_singlebtn_1nrm);
                Drawable DownSelectPressedDrawable = getResources().getDrawable(R.drawable.p1001_singlebtn_4dis);
                downSelectStateListDrawable.addState(new int[]{android.R.attr.state_pressed}, DownSelectPressedDrawable);
                downSelectStateListDrawable.addState(new int[]{}, DownSelectNormalDrawable);
                if (mWidgetListPosition == 1) {
                    mDownSelectLayout.setBackground(upSelectStateListDrawable);
                    mUpSelectLayout.setBackground(downSelectStateListDrawable);
                } else {
                    mDownSelectLayout.setBackground(downSelectStateListDrawable);
                    mUpSelectLayout.setBackground(upSelectStateListDrawable);
                }
                mUpDownSelectLayout.setVisibility(View.VISIBLE);
                isUpDownSelectLayoutShow = true;
                scaleZoomInAnimation.setDuration(500);
                mUpDownSelectLayout.startAnimation(scaleZoomInAnimation);
            } else {
                /*Pop-up window is hidden  */
                mUpDownSelectLayout.setVisibility(View.GONE);
                isUpDownSelectLayoutShow = false;
                /*Button show */
                mBtnUpDownClose.setVisibility(View.VISIBLE);
                StateListDrawable editStateListDrawable = new StateListDrawable();
                Drawable editNormalDrawable = getResources().getDrawable(R.drawable.up_down_1nrm);
                Drawable editPressedDrawable = getResources().getDrawable(R.drawable.up_down_2prs);
                editStateListDrawable.addState(new int[]{android.R.attr.state_pressed}, editPressedDrawable);
                editStateListDrawable.addState(new int[]{}, editNormalDrawable);
                mBtnUpDownEdit.setBackground(editStateListDrawable);
                /*Pop-up window is hidden  */
                scaleZoomOutAnimation.setDuration(500);
                mUpDownSelectLayout.startAnimation(scaleZoomOutAnimation);
            }
        });

        mWidgetBarLayout = findViewById(R.id.widget_bar);
        mWidgetCloseBtn = findViewById(R.id.widget_close_btn);
        mWidgetCloseBtn.setAlpha(150);
        /*** Invisible icon and show widget*/
        mWidgetCloseBtn.setOnClickListener(v -> {
            isEditStatus = false;
            isIconLayoutShow = false;
            setWidgetBarDismiss();
            isWidgetBarShow = false;
            mWidgetCloseBtn.setVisibility(View.GONE);
            showMainWidgets();
            mEditMode = 0;
            HomeCustomDBHelper.getInstance().saveIcons( mBarIconList,  mHuDisplayOrderId,  mWidgetListPosition==1? true: false);
            HomeCustomDBHelper.getInstance().saveWidgetsToDB(mHomeCommonWidgetList, mHuDisplayOrderId);
            setResetBtnStatus();

        });

        //Widget frame touch handling
        mFrameBg.setIntercept(false);
        mFrameBg.setListner(this);
        LinearLayout restoreIconLayout = (LinearLayout) ((ViewGroup) ((ConstraintLayout) findViewById(R.id.home_layout)).getParent()).getParent();
        IconDragListener iconDragListener = new IconDragListener(this);
        restoreIconLayout.setOnDragListener(iconDragListener);
        TextView restoreStockAreaTV = findViewById(R.id.restore_stock_area);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            TextViewCompat.setAutoSizeTextTypeWithDefaults(restoreStockAreaTV, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        }
    }

    /*** getting Custom Widget and initializing to it  */
    private void initHomeEditWidget() {
        editImageView = new CustomZoomEditImageView(this, this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        editImageView.setLayoutParams(params);
    }

    public List<ImageView> addDots(LinearLayout linearLayout, Bitmap bitmap, int count) {
        List<ImageView> mDotList1 = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            if (i == 0) {
                ImageView dot = findViewById(addDot(linearLayout, bitmap));
                mDotList1.add(dot);
            } else {
                ImageView dot = findViewById(addDotMargin(linearLayout, bitmap));
                mDotList1.add(dot);
            }
        }
        return mDotList1;
    }

    private ImageView addDotObject(LinearLayout linearLayout, Bitmap bitmap) {
        return findViewById(addDotMargin(linearLayout, bitmap));
    }

    private void removeDotobject(LinearLayout linearLayout) {
        linearLayout.removeViewAt(1);
        mDotsList.remove(1);
    }

    public int addDot(LinearLayout linearLayout, Bitmap bitmap) {
        ImageView dot = new ImageView(this);
        final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.width = SingleProgressDialog.dip2px(7);
        lp.height = SingleProgressDialog.dip2px(7);
        lp.setMargins(0, 0, 0, 0);
        dot.setLayoutParams(lp);
        dot.setImageBitmap(bitmap);
        dot.setEnabled(false);
        dot.setId(View.generateViewId());
        linearLayout.addView(dot);
        return dot.getId();
    }

    private Bitmap getDotDrawableFromResource(boolean isActive) {
        if (isActive) {
            return BitmapFactory.decodeResource(getResources(), R.drawable.pager_active);
        } else {
            return BitmapFactory.decodeResource(getResources(), R.drawable.pager_inactive);
        }
    }


}
