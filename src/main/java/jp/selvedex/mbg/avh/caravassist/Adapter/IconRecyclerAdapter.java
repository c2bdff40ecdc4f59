/*
 * Supplies a RecyclerView with icon cells for a home-screen customisation view, turning each
 * integer in the icon list into a drawable named "icon" plus a number. Id 28 becomes a clock cell:
 * a separate double-width layout in a bar list, or a two-span cell in the main grid. The screen
 * type is read from NewHomeCustomActivity at construction; it picks the layouts and sets cell
 * widths to a sixth or an eighth of that activity's stored layout width. A long press either
 * starts a drag, with the view as local state and its position in its tag, or asks the
 * HomeCustomListener to enter icon edit mode. A tap calls the listener's setNavigationBarStatus.
 */
package jp.selvedex.mbg.avh.caravassist.Adapter;

import android.content.ClipData;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Activity.NewHomeCustomActivity;
import jp.selvedex.mbg.avh.caravassist.CallbackListener.HomeCustomListener;
import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.Model.HuInfoModel;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

/**
 * 首页自定义列表的适配器
 */
public class IconRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "IconRecyclerAdapter";
    /**
     * Icon type given at construction: ICON_MAIN gets square 75dp cells and a two-span clock,
     * ICON_BAR gets the separate clock layout, and any other value, ICON_OTHER included, shows id
     * 28 as a normal icon.
     */
    public static final int ICON_MAIN = 0;
    public static final int ICON_BAR = 1;
    public static final int ICON_OTHER = 2;
    /**
     * View types returned by getItemViewType; VIEW_MAIN_CLOCK is bound with the normal icon
     * holder, only its size and span differ.
     */
    private static final int VIEW_NORMAL = 0;
    private static final int VIEW_CLOCK = 1;
    private static final int VIEW_MAIN_CLOCK = 2;
    private int mIconType = 0;
    /**
     * Set once in the constructor and also read by both ViewHolder constructors, so a later change
     * to the activity's screen type does not reach this adapter.
     */
    private int mScreenType = 0;//0:小屏  1：大屏

    /**
     * Stored by reference, so both getter/setter pairs expose and replace this same list.
     */
    private List<Integer> mIconList;

    public List<Integer> getmIconList() {
        return mIconList;
    }

    public void setmIconList(List<Integer> mIconList) {
        this.mIconList = mIconList;
    }

    public IconRecyclerAdapter(List<Integer> iconList, HomeCustomListener listener, int type) {
        this.mIconList = iconList;
        this.homeCustomListener = listener;
        this.mIconType = type;
        // Any screen type other than NORMAL_SCREEN is treated as large.
        if (NewHomeCustomActivity.mScreenType == NewHomeCustomActivity.NORMAL_SCREEN) {
            mScreenType = 0;//小屏
        } else {
            mScreenType = 1;//大屏
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mScreenType == 0) {//小屏
            // On a small screen VIEW_MAIN_CLOCK matches neither branch and reaches the fallback at
            // the end, giving a normal ri_icon cell.
            if (viewType == VIEW_NORMAL) {
                return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ri_icon, parent, false));
            } else if (viewType == VIEW_CLOCK) {
                return new ClockViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ri_clock, parent, false));
            }
        } else {//大屏
            // On a large screen both VIEW_NORMAL and VIEW_MAIN_CLOCK get the large icon layout.
            if (viewType == VIEW_CLOCK) {
                return new ClockViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ri_clock_large_screen, parent, false));
            }
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ri_icon_large_screen, parent, false));
        }
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ri_icon, parent, false));
    }

    /**
     * Maps the id at position to a drawable name, normally "icon" plus the id, e.g. 5 gives
     * "icon5", with model- and destination-specific exceptions read from the head-unit info.
     */
    private String getPictureName(int position) {
        String pictureName;
        int picture = mIconList.get(position);
        if (picture == 1) {
            HuInfoModel hu = BaseApplication.getHu();
            String model = hu.getModelNumber();
            String des = hu.getDestination();
            // For the two listed model numbers, id 1 shows icon29; id 29 shows icon1 on every
            // model, as the next branch does.
            if ("KB045".equals(model) || "KB045D".equals(model)) {
                pictureName = "icon" + String.valueOf(29);
            } else {
                pictureName = "icon" + String.valueOf(mIconList.get(position));
            }
        } else if (picture == 29) {
            pictureName = "icon" + String.valueOf(1);
        } else if (picture == 3) {
            HuInfoModel hu = BaseApplication.getHu();
            String model = hu.getModelNumber();
            String des = hu.getDestination();
            // Example: id 3 with destination "UC" and an unlisted model gives "icon3_uc"; the
            // three listed model-plus-destination strings keep "icon3".
            if ("UC".equals(des)) {
                if ("KM837UC".equals(model + des) || "KB045UC".equals(model + des) || "KB045DUC".equals(model + des)) {
                    pictureName = "icon" + String.valueOf(mIconList.get(position));
                } else {
                    pictureName = "icon" + String.valueOf(mIconList.get(position)) + "_uc";
                }
            } else {
                pictureName = "icon" + String.valueOf(mIconList.get(position));
            }
        } else {
            pictureName = "icon" + String.valueOf(mIconList.get(position));
        }
        return pictureName;
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The main clock fills two columns and every other cell one; the lookup is set
                    // only if the manager is already a GridLayoutManager when the adapter is
                    // attached.
                    if (VIEW_MAIN_CLOCK == getItemViewType(position)) {
                        return 2;
                    }
                    return 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == VIEW_NORMAL || holder.getItemViewType() == VIEW_MAIN_CLOCK) {
            LogUtil.DLog(TAG, "onBindViewHolder: " + String.valueOf(mIconList.get(position)));
            String iconName = getPictureName(position);
            // Looks up the drawable by name in this package; getIdentifier returns 0 when no
            // resource has that name.
            int picture = (BaseApplication.getContext()).getResources().getIdentifier(iconName, "drawable",
                    (BaseApplication.getContext()).getPackageName());
            final MyViewHolder myViewHolder = (MyViewHolder) holder;
            myViewHolder.mImgIcon.setImageResource(picture);
            // The tag records the adapter position at bind time, so whoever handles the drag can
            // read it from the view passed as local state.
            myViewHolder.mImgIcon.setTag(position);
            myViewHolder.mImgIcon.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Drag starts only when edit mode is 1 and the up/down select layout is
                    // hidden; otherwise the long press requests icon edit mode. Returning true
                    // consumes the event either way.
                    if (homeCustomListener.getEditMode() == 1 && !NewHomeCustomActivity.isUpDownSelectLayoutShow) {
                        ClipData data = ClipData.newPlainText("", "");
                        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
                        v.startDrag(data, shadowBuilder, v, 0);
                    } else {
                        homeCustomListener.setIconEditMode();
                    }
                    return true;
                }
            });
            myViewHolder.mImgIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    homeCustomListener.setNavigationBarStatus();
                }
            });
            if (mIconType == ICON_MAIN) {
                // Needs the item to be laid out by a GridLayoutManager, since its params are cast
                // to GridLayoutManager.LayoutParams.
                GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                lp.topMargin = 0;
                lp.bottomMargin = 0;
                lp.leftMargin = 0;
                lp.rightMargin = 0;
                if (holder.getItemViewType() == VIEW_MAIN_CLOCK) {
                    lp.height = dip2px(75);
                    lp.width = dip2px(75);
                    holder.itemView.setLayoutParams(lp);
                    // Widens the clock's inner layout to MATCH_PARENT, replacing the column width
                    // set in MyViewHolder, so it fills the 75dp cell.
                    RelativeLayout mrlayout = (RelativeLayout) holder.itemView.findViewById(R.id.relative_ri);
                    RecyclerView.LayoutParams layparams = (RecyclerView.LayoutParams) mrlayout.getLayoutParams();
                    layparams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layparams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mrlayout.setLayoutParams(layparams);
                } else {
                    lp.height = dip2px(75);
                    lp.width = dip2px(75);
                    holder.itemView.setLayoutParams(lp);
                }
            }
        } else if (holder.getItemViewType() == VIEW_CLOCK) {
            ClockViewHolder vh = (ClockViewHolder) holder;
            vh.mImgClock.setTag(position);
            ((ClockViewHolder) holder).mImgClock.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Unlike normal icons, the clock's long press does not check whether the
                    // up/down select layout is shown.
                    if (homeCustomListener.getEditMode() == 1) {
                        ClipData data = ClipData.newPlainText("", "");
                        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
                        v.startDrag(data, shadowBuilder, v, 0);
                    } else {
                        homeCustomListener.setIconEditMode();
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Rounds dp times display density to the nearest pixel: 75dp at density 2.0 is 150.5 truncated
     * to 150, at 1.5 it is 113.
     */
    public static int dip2px(float dpValue) {
        final float scale = BaseApplication.getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public int getItemCount() {
        // Logs on every call, which RecyclerView makes often.
        LogUtil.DLog(TAG, "getItemCount: " + mIconList.size());
        return mIconList.size();
    }


    /**
     * Assigned only in the constructor; every click and long-click handler calls it.
     */
    private HomeCustomListener homeCustomListener;


    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView mImgIcon;
        RelativeLayout mIconLayout;

        public MyViewHolder(View view) {
            super(view);
            mImgIcon = view.findViewById(R.id.tv_ri_icon);
            mIconLayout = view.findViewById(R.id.relative_ri);
            // Example: with a stored layout width of 1200 a cell is 200px on a small screen and
            // 150px on a large one.
            RecyclerView.LayoutParams mRlaoutParams = (RecyclerView.LayoutParams) mIconLayout.getLayoutParams();
            if (mScreenType == 0) {//小屏
                mRlaoutParams.width = NewHomeCustomActivity.mHomeCustomLayoutWidth / 6;
            } else {//大屏
                mRlaoutParams.width = NewHomeCustomActivity.mHomeCustomLayoutWidth / 8;
            }
            mIconLayout.setLayoutParams(mRlaoutParams);
        }
    }

    class ClockViewHolder extends RecyclerView.ViewHolder {
        ImageView mImgClock;
        RelativeLayout mIconClockLayout;


        public ClockViewHolder(View view) {
            super(view);
            mImgClock = (ImageView) view.findViewById(R.id.img_clock);
            mIconClockLayout = (RelativeLayout) view.findViewById(R.id.relative_clock);
            RecyclerView.LayoutParams mRlaoutParams = (RecyclerView.LayoutParams) mIconClockLayout.getLayoutParams();
            if (mScreenType == 0) {//小屏
                // Integer division runs before doubling: a width of 1000 gives 166 * 2 = 332,
                // matching two icon cells exactly.
                mRlaoutParams.width = NewHomeCustomActivity.mHomeCustomLayoutWidth / 6 * 2;
            } else {//大屏
                mRlaoutParams.width = NewHomeCustomActivity.mHomeCustomLayoutWidth / 8 * 2;
            }
            mIconClockLayout.setLayoutParams(mRlaoutParams);
        }
    }


    /**
     * Id 28 gets a clock type only in ICON_BAR or ICON_MAIN lists; with any other icon type it
     * stays a normal icon.
     */
    @Override
    public int getItemViewType(int position) {
        // 28 is the clock icon
        if (mIconList.get(position) == 28 && mIconType == ICON_BAR) {
            return VIEW_CLOCK;
        } else if (mIconList.get(position) == 28 && mIconType == ICON_MAIN) {
            return VIEW_MAIN_CLOCK;
        } else {
            return VIEW_NORMAL;
        }
    }

    /**
     * Same list as getmIconList and setmIconList.
     */
    public List<Integer> getIconList() {
        return mIconList;
    }

    public void setIconList(List<Integer> list) {
        this.mIconList = list;
    }
}
