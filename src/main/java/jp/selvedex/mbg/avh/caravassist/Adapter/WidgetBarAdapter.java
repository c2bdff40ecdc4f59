/*
 * Binds each CommonWidget to a button whose background drawable is found by name from the widget
 * id. Its label comes from a title array built in onCreateViewHolder, chosen by the id and the
 * head unit's destination and model number from BaseApplication. A long press starts a drag whose
 * local state is the button and whose shadow size comes from the unit width and height set by the
 * host. The screen type, fixed in the constructor, selects the item layout and each item's width
 * as a share of NewHomeCustomActivity's layout width. A close-row holder that switches the host
 * listener to normal mode is also defined.
 */
package jp.selvedex.mbg.avh.caravassist.Adapter;

import android.content.ClipData;
import android.graphics.Point;
import android.os.Build;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Activity.NewHomeCustomActivity;
import jp.selvedex.mbg.avh.caravassist.CallbackListener.HomeCustomListener;
import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;
import jp.selvedex.mbg.avh.caravassist.Model.CommonWidget;
import jp.selvedex.mbg.avh.caravassist.Model.HuInfoModel;
import jp.selvedex.mbg.avh.caravassist.R;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;
import jp.selvedex.mbg.avh.caravassist.View.WidgetListItemDragShadowBuilder;

/**
 * ウィジェットリスト
 *
 */
public class WidgetBarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "WrapperListAdapter";

    private List<CommonWidget> mCommonWidgets;

    /**
     * Unit sizes for the drag shadow, supplied by setUnitWidth and setUnitHeight; both stay 0
     * until set.
     */
    private int mUnitWidth = 0;
    private int mUnitHeight = 0;

    /**
     * Index order matters, because onBindViewHolder maps widget ids to positions in this array. It
     * is built in onCreateViewHolder, where a Context is available, so it exists before any bind.
     */
    private String[] titleArr;

    private HomeCustomListener homeCustomListener;

    /**
     * Used only to measure label width. setTextSize takes pixels, so the width threshold in
     * onBindViewHolder is in pixels at 12px text, whatever the screen density.
     */
    private TextPaint textPaint;

    private int mScreenType = -1; // 0 : 小画面 1 : 大 画面

    private static final int VIEW_CLOSE = 0;
    private static final int VIEW_WIDGET = 1;

    public WidgetBarAdapter(List<CommonWidget> CommonWidgets) {
        this.mCommonWidgets = CommonWidgets;
        // The screen type is read once here; a later change to NewHomeCustomActivity.mScreenType
        // does not affect an existing adapter.
        if (NewHomeCustomActivity.mScreenType == NewHomeCustomActivity.NORMAL_SCREEN) {
            mScreenType = 0;
        } else {
            mScreenType = 1;
        }

        textPaint = new TextPaint();
        textPaint.setTextSize(12f);
    }

    public void setHomeCustomListener(HomeCustomListener listener) {
        this.homeCustomListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rebuilt on every holder creation with the parent's Context. There are 19 labels at
        // indices 0 to 18.
        titleArr = new String[]{
                parent.getContext().getString(R.string.now_playing),
                parent.getContext().getString(R.string.sports),
                parent.getContext().getString(R.string.weather),
                parent.getContext().getString(R.string.phone),
                parent.getContext().getString(R.string.clock),
                parent.getContext().getString(R.string.camera_view),
                parent.getContext().getString(R.string.iDatalink_Gauges),
                parent.getContext().getString(R.string.iDatalink_Vehicle),
                parent.getContext().getString(R.string.iDatalink_Climate),
                parent.getContext().getString(R.string.iDatalink_ParkingAssist),
                parent.getContext().getString(R.string.iDatalink_Radar),
                parent.getContext().getString(R.string.Metra_Gauges),
                parent.getContext().getString(R.string.Metra_Vehicle),
                parent.getContext().getString(R.string.Metra_Climate),
                parent.getContext().getString(R.string.gauges1),
                parent.getContext().getString(R.string.vehicle1),
                parent.getContext().getString(R.string.climate1),
                parent.getContext().getString(R.string.parking_assist1),
                parent.getContext().getString(R.string.radar_1)
        };
        // getItemViewType returns VIEW_WIDGET for every position, so RecyclerView asks for the
        // widget layout chosen by screen type.
        if (viewType == VIEW_CLOSE) {
            return new CloseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ri_close, parent, false));
        } else {
            if (mScreenType == 0) {
                return new WidgetViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ri_widget, parent, false));
            } else {
                return new WidgetViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ri_widget_large_screen, parent, false));
            }

        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == VIEW_CLOSE) {
            ((CloseViewHolder) viewHolder).mTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setHomeCustomListener must have been called first, or this click throws
                    // NullPointerException.
                    homeCustomListener.setNormalMode(1);
                }
            });
        } else {
            // The drawable is looked up by name: id 3 looks up widget3_selector, and getIdentifier
            // returns 0 when no such drawable exists. The button's tag is set to the widget id so
            // it can be read back from the view.
            int resID = BaseApplication.getContext().getResources().getIdentifier("widget" + mCommonWidgets.get(position).getId() + "_selector", "drawable", BaseApplication.getContext().getPackageName());
            ((WidgetViewHolder) viewHolder).mWidgetBtn.setBackgroundResource(resID);
            ((WidgetViewHolder) viewHolder).mWidgetBtn.setTag(mCommonWidgets.get(position).getId());
            // Stays null for ids not handled by the switch, such as 9.
            String commonWidgetName = null;
            HuInfoModel mHuInfoModel = BaseApplication.getHu();
            // Maps widget id to title index: 1-4 go to 0-3, 5 to 5, 12 to 4 and 13-15 to 11-13.
            // Ids 6-8, 10 and 11 choose between two label sets according to the head unit.
            switch (mCommonWidgets.get(position).getId()) {
                case 1:
                case 2:
                case 3:
                case 4:
                    commonWidgetName = titleArr[mCommonWidgets.get(position).getId() - 1];
                    break;
                case 5:
                    commonWidgetName = titleArr[mCommonWidgets.get(position).getId()];
                    break;
                case 8:
                case 6:
                case 7:
                    // The default index is the id itself (6 gives 6), and the alternate is id+8 (6
                    // gives 14). The alternate is used when the destination is "EW5", or when the
                    // model number is one of the two listed and the destination is "EU" or "GS";
                    // this condition is that rule negated.
                    if (!mHuInfoModel.getDestination().equals("EW5") && ((!mHuInfoModel.getModelNumber().equals("KB045") && !mHuInfoModel.getModelNumber().equals("KB045D")) ||
                            (!mHuInfoModel.getDestination().equals("EU") && !mHuInfoModel.getDestination().equals("GS")))) {
                        commonWidgetName = titleArr[mCommonWidgets.get(position).getId()];
                    } else {
                        commonWidgetName = titleArr[mCommonWidgets.get(position).getId() + 8];
                    }
                    break;
                case 10:
                    // && binds tighter than ||, so this reads: destination "EW5", or a listed
                    // model with destination "EU" or "GS", the same rule as ids 6-8. True gives
                    // index 17, otherwise index 9.
                    if (mHuInfoModel.getDestination().equals("EW5") || (mHuInfoModel.getModelNumber().equals("KB045") || mHuInfoModel.getModelNumber().equals("KB045D")) &&
                            (mHuInfoModel.getDestination().equals("EU") || mHuInfoModel.getDestination().equals("GS"))) {
                        commonWidgetName = titleArr[mCommonWidgets.get(position).getId() + 7];
                    } else {
                        commonWidgetName = titleArr[mCommonWidgets.get(position).getId() - 1];
                    }
                    break;

                case 11:
                    // Narrower than id 10: only the listed models with destination "GS". True
                    // gives index 18, otherwise index 10.
                    if ((mHuInfoModel.getModelNumber().equals("KB045") || mHuInfoModel.getModelNumber().equals("KB045D")) &&
                            mHuInfoModel.getDestination().equals("GS")) {
                        commonWidgetName = titleArr[mCommonWidgets.get(position).getId() + 7];
                    } else {
                        commonWidgetName = titleArr[mCommonWidgets.get(position).getId() - 1];
                    }
                    break;

                case 12:
                    commonWidgetName = titleArr[4];
                    break;

                case 13:
                case 14:
                case 15:
                    commonWidgetName = titleArr[mCommonWidgets.get(position).getId() - 2];
                    break;
            }
            // Left padding is always 40dp. For example, a measured width of 85 selects 40dp left
            // and 10dp right, which is 80 and 20 px at density 2.
            int textWidth = (int) textPaint.measureText(commonWidgetName);
            ((WidgetViewHolder) viewHolder).mWidgetBtn.setText(commonWidgetName);
            // 文字较长时减小右侧内边距
            if (textWidth >= 70) {
                ((WidgetViewHolder) viewHolder).mWidgetBtn.setPadding(dip2px(40), 0, dip2px(10), 0);
            } else {
                ((WidgetViewHolder) viewHolder).mWidgetBtn.setPadding(dip2px(40), 0, dip2px(40), 0);
            }

            // For ids 6-8, 10, 11 and 13-15, a true getClickableStatus disables the button and
            // dims it to 40% alpha; every other id is always enabled at full alpha. Both states
            // are set explicitly because holders are recycled.
            if (mCommonWidgets.get(position).getId() == 8 || mCommonWidgets.get(position).getId() == 6 || mCommonWidgets.get(position).getId() == 7
                    || mCommonWidgets.get(position).getId() == 10 || mCommonWidgets.get(position).getId() == 11 || mCommonWidgets.get(position).getId() == 13
                    || mCommonWidgets.get(position).getId() == 14 || mCommonWidgets.get(position).getId() == 15) {
                if (mCommonWidgets.get(position).getClickableStatus()) {
                    ((WidgetViewHolder) viewHolder).mWidgetBtn.setEnabled(false);
                    ((WidgetViewHolder) viewHolder).mWidgetBtn.setAlpha(0.4f);
                } else {
                    ((WidgetViewHolder) viewHolder).mWidgetBtn.setEnabled(true);
                    ((WidgetViewHolder) viewHolder).mWidgetBtn.setAlpha(1f);
                }
            } else {
                ((WidgetViewHolder) viewHolder).mWidgetBtn.setEnabled(true);
                ((WidgetViewHolder) viewHolder).mWidgetBtn.setAlpha(1f);
            }

            ((WidgetViewHolder) viewHolder).mWidgetBtn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The clip data is empty. The drag's local state is the button itself, so a
                    // drop target can get the widget id from that view's tag.
                    ClipData dragData = ClipData.newPlainText("", "");
                    LogUtil.DLog(TAG,"onLongClick: " + mUnitWidth);
                    // The shadow is two units wide and one high, read when the long press happens,
                    // so the current setUnitWidth and setUnitHeight values apply. Returning true
                    // consumes the long press.
                    Point size = new Point(mUnitWidth * 2, mUnitHeight);
                    WidgetListItemDragShadowBuilder myShadow = new WidgetListItemDragShadowBuilder(((WidgetViewHolder) viewHolder).mWidgetBtn);
                    myShadow.setOutShadowSize(size);
                    v.startDrag(dragData,
                            myShadow,
                            v,
                            0
                    );
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mCommonWidgets.size();
    }

    public List<CommonWidget> getCommonWidgets() {
        return mCommonWidgets;
    }

    class WidgetViewHolder extends RecyclerView.ViewHolder {
        Button mWidgetBtn;
        RelativeLayout mWidgetLayout;

        public WidgetViewHolder(View itemView) {
            super(itemView);
            mWidgetLayout = itemView.findViewById(R.id.ri_widget_layout);
            mWidgetBtn = itemView.findViewById(R.id.btn_ri_widget);
            // 低于8.0时设置
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Uniform auto-sizing shrinks the label to fit the button; on API 26 and later
                // this compat call is skipped.
                TextViewCompat.setAutoSizeTextTypeWithDefaults(mWidgetBtn, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            }
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) mWidgetLayout.getLayoutParams();
            // 屏幕大小 2个item
            if (mScreenType == 0) {
                // Division runs before the multiply and truncates. A layout width of 1201 gives
                // 1201/6=200, times 2 = 400 on the normal screen, or 1201/8=150, times 2 = 300 on
                // the large screen. NewHomeCustomActivity.mHomeCustomLayoutWidth must already be
                // set when holders are created.
                layoutParams.width = NewHomeCustomActivity.mHomeCustomLayoutWidth / 6 * 2;
            } else {
                layoutParams.width = NewHomeCustomActivity.mHomeCustomLayoutWidth / 8 * 2;
            }

            mWidgetLayout.setLayoutParams(layoutParams);
        }
    }

    class CloseViewHolder extends RecyclerView.ViewHolder {
        TextView mTextView;

        public CloseViewHolder(View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.tv_widget_close);
        }
    }

    /**
     * 长按时展现元素大小 mUnitWidth 为规格 对应宽度
     *
     * @param mUnitWidth
     */
    public void setUnitWidth(int mUnitWidth) {
        this.mUnitWidth = mUnitWidth;
    }

    /**
     * 长按时展现元素大小 mUnitHeight 为规格 对应高度
     *
     * @param mUnitHeight
     */
    public void setUnitHeight(int mUnitHeight) {
        this.mUnitHeight = mUnitHeight;
    }

    /**
     * 从DP转换为PX
     *
     * @param dpValue
     * @return
     */

    private int dip2px(int dpValue) {
        float scale = BaseApplication.getContext().getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: at density 1.5, 40dp gives 60.5, so 60 px, and 10dp gives
        // 15.5, so 15 px.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position, the first one included, reports VIEW_WIDGET.
        return VIEW_WIDGET;
    }
}
