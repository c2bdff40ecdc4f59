package jp.selvedex.mbg.avh.caravassist.Util;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public class FontsUtils {

    private static final String TAG = "FontsUtils";

    /**
     * Replaces one of Typeface's static typefaces (e.g. "SERIF") with a font from the assets,
     * so that views using that typeface draw with it.
     */
    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            // Works only while Typeface has a static field of that name. If it is missing or
            // cannot be set, the error is logged and fonts stay unchanged.
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (Exception e) {
            LogUtil.ELog(TAG, "setDefaultFont " + staticTypefaceFieldName + " " + fontAssetName, e);
        }
    }
}
