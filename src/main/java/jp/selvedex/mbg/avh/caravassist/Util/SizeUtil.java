/*
 * Converts dp to pixels and reads the screen width and height in pixels from the context's display
 * metrics.
 */
package jp.selvedex.mbg.avh.caravassist.Util;

import android.content.Context;

public class SizeUtil {

    // Converts dp to px
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values: 10.3
        // dp at density 2.0 is 20.6 + 0.5 = 21.1, giving 21.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
