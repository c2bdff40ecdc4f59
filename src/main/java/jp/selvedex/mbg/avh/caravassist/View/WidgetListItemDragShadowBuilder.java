/*
 * Builds a drag shadow at a size set in advance, drawing the view stretched to that size with the
 * touch point at its centre. If no size is set, a size is not positive, or the view has a zero
 * dimension, it falls back to the default shadow at the view's own size.
 */
package jp.selvedex.mbg.avh.caravassist.View;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

/**
 * Drag shadow of a widget bar item, drawn at the size the widget will take on the home screen.
 */
public class WidgetListItemDragShadowBuilder extends View.DragShadowBuilder {

    private Point mOutShadowSize;

    public WidgetListItemDragShadowBuilder(View view) {
        super(view);
    }

    public void setOutShadowSize(Point outShadowSize) {
        mOutShadowSize = outShadowSize;
    }

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        // Without a usable target size, the default metrics from the view are used.
        if (mOutShadowSize == null || mOutShadowSize.x <= 0 || mOutShadowSize.y <= 0) {
            super.onProvideShadowMetrics(outShadowSize, outShadowTouchPoint);
            return;
        }
        outShadowSize.set(mOutShadowSize.x, mOutShadowSize.y);
        // The touch point is the centre of the shadow, e.g. (150, 100) for a 300x200 shadow.
        outShadowTouchPoint.set(mOutShadowSize.x / 2, mOutShadowSize.y / 2);
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        View view = getView();
        if (view == null || mOutShadowSize == null || view.getWidth() == 0 || view.getHeight() == 0) {
            super.onDrawShadow(canvas);
            return;
        }
        // The axes are scaled separately, so the aspect ratio can change. A 100x50 view with a
        // 300x200 shadow scales by 3 and 4.
        canvas.scale((float) mOutShadowSize.x / view.getWidth(), (float) mOutShadowSize.y / view.getHeight());
        view.draw(canvas);
    }
}
