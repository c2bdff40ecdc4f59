/*
 * Handles widget drags in edit mode 2. At drag start it records the start coordinates and hides
 * the dragged view, and each location event sends the offset from that start to onWidgetAdd as a
 * live preview. onWidgetDragStart is called once each time the drag enters. A drop commits through
 * onWidgetAdd, whose boolean becomes the drop result, and a failed add or an unaccepted drag calls
 * onWidgetAddFail with the start point. firstDrag is reset on exit, drop and end, so the next
 * entry starts a fresh preview.
 */
package jp.selvedex.mbg.avh.caravassist.CallbackListener;

import android.view.DragEvent;
import android.view.View;

import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

public class WidgetDragListener implements View.OnDragListener {
    private static final String TAG = WidgetDragListener.class.getSimpleName();
    private HomeCustomListener mHomeCustomListener;

    /**
     * These are in this view's coordinate space, taken from the first event this listener receives
     * for the drag.
     */
    private float startX = 0, startY = 0;
    private boolean firstDrag = true;

    boolean isEXITED = false;

    public WidgetDragListener(HomeCustomListener mHomeCustomListener) {
        this.mHomeCustomListener = mHomeCustomListener;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        boolean result = true;

        if (mHomeCustomListener.getEditMode() != 2) {
            return false;
        }

        View commonWidget = (View) event.getLocalState();
        LogUtil.DLog(TAG, "View Source" + commonWidget.getClass().getSimpleName());
        // The dragged view's tag must be an Integer; a negative value skips committing the widget
        // on a drop.
        int iconTabId = (int) commonWidget.getTag();

        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                startX = event.getX();
                startY = event.getY();
                commonWidget.setVisibility(View.INVISIBLE);
                break;

            case DragEvent.ACTION_DRAG_ENTERED:

                break;
            case DragEvent.ACTION_DRAG_EXITED:

                // Leaving the view restores the widget's visibility and lets the host treat the
                // tab as addable again.
                mHomeCustomListener.canWidgetAdd(iconTabId);


                firstDrag = true;
                isEXITED = true;
                commonWidget.setVisibility(View.VISIBLE);
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                LogUtil.DLog(TAG, "DRAG_LOCATION X: " + event.getX());
                LogUtil.DLog(TAG, "DRAG_LOCATION Y: " + event.getY());

                // Set back to true on exit, drop and end, so onWidgetDragStart runs again on the
                // next entry instead of once per drag.
                if (firstDrag) {
                    mHomeCustomListener.onWidgetDragStart(event.getX(), event.getY(), iconTabId);
                    firstDrag = false;
                }
                // Example: a start of (100, 50) and a location of (130, 80) give an offset of (30,
                // 30) as the first two arguments.
                mHomeCustomListener.onWidgetAdd(event.getX() - startX, event.getY() - startY, iconTabId, event.getX(), event.getY());


                break;
            case DragEvent.ACTION_DROP:

                isEXITED = false;
                // With a negative tab id nothing is added and the result stays true.
                if (iconTabId >= 0) {
                    boolean isCanAdd = mHomeCustomListener.onWidgetAdd(event.getX() - startX, event.getY() - startY, iconTabId, event.getX(), event.getY());
                    result = isCanAdd;
                    if (!isCanAdd) {
                        // The host is given the start point so it can put the widget back where
                        // the drag began.
                        mHomeCustomListener.onWidgetAddFail(startX, startY);
                    }else {
                        mHomeCustomListener.canWidgetAdd(iconTabId);
                    }
                    firstDrag = true;
                }
                commonWidget.setVisibility(View.VISIBLE);

                break;

            case DragEvent.ACTION_DRAG_ENDED:
                //drag finished
                if (!event.getResult() ) {
                    LogUtil.DLog(TAG, "onDrag: fail");
                    mHomeCustomListener.onWidgetAddFail(startX, startY);
                }
                firstDrag = true;
                mHomeCustomListener.onWidgetDragEnd(startX, startY);
        }

        LogUtil.DLog(TAG, "onDrag: " + firstDrag);
        return result;
    }
}
