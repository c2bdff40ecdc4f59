package jp.selvedex.mbg.avh.caravassist.Animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

/**
 * 控件形变动画
 *
 */

public class ViewSizeChangeAnimation extends Animation {
        private static final String TAG = "ViewSizeChangeAnimation";
        View view;
        int targetHeight;
        int targetWidth;
        int targetLeftMargin;
        int targetTopMargin;

        int initialHeight;
        int initialWidth;
        int initialLeftMargin;
        int initialTopMargin;

        public final int  TOP_LEFT = 0, TOP_RIGHT = 1, BOT_LEFT = 2, BOT_RIGHT = 3;

        int pointPosition;

        public ViewSizeChangeAnimation(View v, int targetH, int targetW, int targetLeftGrivity, int targetTopGrivity, int pointPosition) {
            view = v;
            targetHeight = targetH;
            targetWidth = targetW;
            targetLeftMargin = targetLeftGrivity;
            targetTopMargin = targetTopGrivity;
            this.pointPosition = pointPosition;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation bf) {
            LogUtil.DLog(TAG, "applyTransformation: ");
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)view.getLayoutParams();
            lp.height = initialHeight + (int) ((targetHeight - initialHeight) * interpolatedTime);
            lp.width = initialWidth + (int) ((targetWidth - initialWidth) * interpolatedTime);
            lp.leftMargin = initialLeftMargin + (int) ((targetLeftMargin - initialLeftMargin) * interpolatedTime);
            lp.topMargin = initialTopMargin + (int) ((targetTopMargin - initialTopMargin) * interpolatedTime);
            view.requestLayout();
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            /*initialWidth,initialHeight代表view形变前的宽高，
            * initialLeftMargin,initialTopMargin代表view形变前的边距
            * */
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
            initialHeight = height;
            initialWidth = width;
            initialTopMargin = lp.topMargin;
            initialLeftMargin = lp.leftMargin;
            LogUtil.DLog(TAG, "initialize: parentWidth = " + parentWidth);
            LogUtil.DLog(TAG, "initialize: parentHeight = " + parentHeight);
            LogUtil.DLog(TAG, "initialize: initialWidth = " + initialWidth);
            LogUtil.DLog(TAG, "initialize: initialHeight = " + initialHeight);
            LogUtil.DLog(TAG, "initialize: layoutParams.leftMargin = " + lp.leftMargin);
            LogUtil.DLog(TAG, "initialize: layoutParams.topMargin = " + lp.topMargin);
            super.initialize(width, height, parentWidth, parentHeight);
        }

}
