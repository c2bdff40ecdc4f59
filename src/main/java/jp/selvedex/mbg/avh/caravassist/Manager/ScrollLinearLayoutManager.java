/*
 * A LinearLayoutManager whose horizontal scrolling can be turned off at run time with
 * setmCanHorizontalScroll.
 */
package jp.selvedex.mbg.avh.caravassist.Manager;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * LinearLayoutManager whose horizontal scrolling can be switched off.
 */
public class ScrollLinearLayoutManager extends LinearLayoutManager {

    private boolean mCanHorizontalScroll = true;

    public ScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setmCanHorizontalScroll(boolean canHorizontalScroll) {
        mCanHorizontalScroll = canHorizontalScroll;
    }

    @Override
    public boolean canScrollHorizontally() {
        // Both conditions must hold, so setting the flag true cannot make a vertical layout scroll
        // sideways; it can only block a horizontal one.
        return mCanHorizontalScroll && super.canScrollHorizontally();
    }
}
