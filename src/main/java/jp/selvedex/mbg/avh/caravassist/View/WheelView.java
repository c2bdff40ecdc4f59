/*
 * A ScrollView holds one vertical LinearLayout with a TextView per item. setItems pads the list
 * and measures the row height, onMeasure sizes the view to 2*offset+1 rows, and onScrollChanged
 * fades every row but the middle one. After a touch ends, a polling task waits for the scroll to
 * settle, snaps to a row boundary and reports the choice. Call setOffset before setItems, because
 * the padding and the height both use mOffset.
 */
package jp.selvedex.mbg.avh.caravassist.View;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Util.SizeUtil;

/**
 * A vertical picker: shows offset * 2 + 1 items and snaps the middle one as the selection.
 * The items are padded with {@code offset} blank entries at each end, and the selected index
 * reported to the listener counts them.
 */
public class WheelView extends ScrollView {

    private static final String TAG = "WheelView";
    /**
     * Milliseconds between scroll checks after a touch ends.
     */
    private static final int SCROLL_CHECK_DELAY = 50;
    private static final float UNSELECTED_ALPHA = 0.4f;

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private LinearLayout mItemLayout;
    private List<String> mItems = new ArrayList<>();
    private int mOffset = 1;
    /**
     * Index of the middle row in the padded mItems, which is also its child index. The starting 1
     * matches the default offset of 1.
     */
    private int mSelectedIndex = 1;
    /**
     * Stays 0 until setItems, so onMeasure and onScrollChanged skip their row math before then.
     */
    private int mItemHeight;
    private int mLastScrollY;
    private OnWheelViewListener mOnWheelViewListener;

    // runs after a touch until the scroll stops, then snaps to the nearest item
    private Runnable mScrollCheckTask = new Runnable() {
        @Override
        public void run() {
            int scrollY = getScrollY();
            // While the scroll is still moving, this records the position and checks again later.
            if (scrollY != mLastScrollY) {
                mLastScrollY = scrollY;
                postDelayed(this, SCROLL_CHECK_DELAY);
                return;
            }
            // Rounds to the nearest row boundary. With 60px rows and scrollY 100, 1.67 rounds to
            // 2, the view smooth-scrolls to 120 and is checked again, then select(2) runs once it
            // rests at 120.
            int position = Math.round((float) scrollY / mItemHeight);
            if (position * mItemHeight != scrollY) {
                smoothScrollTo(0, position * mItemHeight);
                postDelayed(this, SCROLL_CHECK_DELAY);
                return;
            }
            select(position);
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        mItemLayout = new LinearLayout(context);
        mItemLayout.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView takes a single child, so every row goes into mItemLayout.
        addView(mItemLayout);
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    public void setItems(List<String> items) {
        mItems.clear();
        mItems.addAll(items);
        // Each pass adds one blank row at each end. With offset 2, [A,B] becomes
        // ["","",A,B,"",""], so the first and last real items can reach the middle.
        for (int i = 0; i < mOffset; i++) {
            mItems.add(0, "");
            mItems.add("");
        }
        mItemLayout.removeAllViews();
        for (String item : mItems) {
            mItemLayout.addView(createItemView(item));
        }
        // Every row has the same text size and padding, so the first row's height is used for all
        // of them.
        View first = mItemLayout.getChildAt(0);
        first.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        mItemHeight = first.getMeasuredHeight();
        // Resets the selection to the first real item.
        mSelectedIndex = mOffset;
        refreshItemViews();
        // Asks for a new layout so onMeasure applies the new row height.
        requestLayout();
    }

    /**
     * Selects items[position] (not counting the blank entries) and reports it once laid out.
     */
    public void setSeletion(final int position) {
        mSelectedIndex = position + mOffset;
        // Posted so the scroll runs after the pending layout, because ScrollView limits scrollTo
        // to the laid-out height of its child.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, position * mItemHeight);
                // Stores the new position so a pending check task sees no movement.
                mLastScrollY = getScrollY();
                select(position);
            }
        });
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        mOnWheelViewListener = onWheelViewListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mItemHeight > 0) {
            // Fixes the height to whole rows, e.g. 60px rows with offset 1 give 180px.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mItemHeight * (mOffset * 2 + 1), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // When the size changes, this scrolls back so the selected row stays in the middle;
            // the top row is mSelectedIndex - mOffset.
            scrollTo(0, (mSelectedIndex - mOffset) * mItemHeight);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mItemHeight > 0) {
            // The rounded top row plus offset gives the middle row. With t = 130 and 60px rows,
            // that is 2 + 1 = 3.
            mSelectedIndex = Math.round((float) t / mItemHeight) + mOffset;
            refreshItemViews();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Setting -1 makes the first check after release see a changed scrollY, so it waits
            // another interval before snapping.
            mLastScrollY = -1;
            // Removing the task first leaves only one check pending across repeated releases.
            removeCallbacks(mScrollCheckTask);
            postDelayed(mScrollCheckTask, SCROLL_CHECK_DELAY);
        }
        return super.onTouchEvent(ev);
    }

    // position: index of the item at the top of the view, which puts items[position + offset] in the middle
    private void select(int position) {
        // Clamps to the real items, from offset to size-offset-1. With 3 items and offset 1 the
        // padded size is 5, so position 5 gives min(6, 3) = 3.
        mSelectedIndex = Math.max(mOffset, Math.min(position + mOffset, mItems.size() - mOffset - 1));
        refreshItemViews();
        if (mOnWheelViewListener != null && mSelectedIndex < mItems.size()) {
            mOnWheelViewListener.onSelected(mSelectedIndex, mItems.get(mSelectedIndex));
        }
    }

    private TextView createItemView(String item) {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        textView.setSingleLine(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textView.setGravity(Gravity.CENTER);
        int padding = SizeUtil.dip2px(getContext(), 12);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(item);
        return textView;
    }

    private void refreshItemViews() {
        for (int i = 0; i < mItemLayout.getChildCount(); i++) {
            // Only the middle row is fully opaque.
            mItemLayout.getChildAt(i).setAlpha(i == mSelectedIndex ? 1f : UNSELECTED_ALPHA);
        }
    }
}
