package jp.selvedex.mbg.avh.caravassist.Helper;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * state of the phone's storage volumes
 */
public class ExternalStorageHelper {

    /**
     * @param removable true: look for a removable volume (SD card); false: for a built-in one
     * @return true if such a volume is mounted
     */
    public static boolean isSDCardInsert(Context context, boolean removable) {
        // There is one entry per storage volume. An entry is null when its volume is not
        // available, hence the null check.
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir != null && Environment.isExternalStorageRemovable(dir) == removable
                    && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                // The first matching mounted volume is enough. No match, or an empty array, gives
                // false.
                return true;
            }
        }
        return false;
    }
}
