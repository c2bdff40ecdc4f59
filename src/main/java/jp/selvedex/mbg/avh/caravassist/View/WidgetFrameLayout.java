package jp.selvedex.mbg.avh.caravassist.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import jp.selvedex.mbg.avh.caravassist.CallbackListener.HomeCustomListener;

/**
 * White grid area of the home customize screen that holds the widget views.
 * While intercepting, it keeps touches from the widgets and a tap toggles the navigation bar.
 */
public class WidgetFrameLayout extends FrameLayout {

    private boolean isIntercept = false;

    private HomeCustomListener mListener;

    public WidgetFrameLayout(Context context) {
        super(context);
    }

    public WidgetFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIntercept(boolean intercept) {
        isIntercept = intercept;
    }

    public void setListner(HomeCustomListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While intercepting, every touch goes to this view's onTouchEvent and none reaches the
        // widgets.
        return isIntercept || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isIntercept) {
            return super.onTouchEvent(event);
        }
        // Only ACTION_UP toggles the bar, so a drag that ends over this view toggles it too.
        if (event.getAction() == MotionEvent.ACTION_UP && mListener != null) {
            mListener.setNavigationBarStatus();
        }
        // Consuming every event keeps the gesture here, so its ACTION_UP arrives.
        return true;
    }
}
