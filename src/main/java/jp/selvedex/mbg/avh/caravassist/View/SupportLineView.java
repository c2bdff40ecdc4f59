/*
 * Draws light gray 1px guide lines that split the view into equal cells. The column and row counts
 * are read at every draw from static fields of NewHomeCustomActivity.
 */
package jp.selvedex.mbg.avh.caravassist.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import jp.selvedex.mbg.avh.caravassist.Activity.NewHomeCustomActivity;

/**
 * Support (guide) lines of the home customize widget grid.
 */
public class SupportLineView extends View {

    private Paint mPaint = new Paint();

    public SupportLineView(Context context) {
        this(context, null);
    }

    public SupportLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.LTGRAY);
        mPaint.setStrokeWidth(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The counts are read on each draw, so a changed grid shows after the next invalidate.
        int columns = NewHomeCustomActivity.mScreenXGird;
        int rows = NewHomeCustomActivity.mScreenYGrid;
        // Starting at 1 and stopping before columns skips both edges. Width 600 with 4 columns
        // draws lines at x = 150, 300, 450.
        for (int i = 1; i < columns; i++) {
            // The float cast keeps fractional positions, so the cells stay equal when the width
            // does not divide evenly.
            float x = (float) getWidth() * i / columns;
            canvas.drawLine(x, 0, x, getHeight(), mPaint);
        }
        for (int i = 1; i < rows; i++) {
            float y = (float) getHeight() * i / rows;
            canvas.drawLine(0, y, getWidth(), y, mPaint);
        }
    }
}
