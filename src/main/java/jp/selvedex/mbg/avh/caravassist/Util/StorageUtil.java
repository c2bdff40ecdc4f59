package jp.selvedex.mbg.avh.caravassist.Util;

import android.content.Context;

import java.io.File;

import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;

/**
 * The app's folders, all under its own storage: the internal files dir, and its folder on each
 * storage volume (0 = primary external storage, 1... = SD cards).
 * Each getter creates the folder and returns its path (without a trailing separator).
 */
public class StorageUtil {

    private static final String TAG = "StorageUtil";

    public enum Directory {
        ROOT(""),
        LOG_FILE("Log"),
        DL_FILE("Download"),
        SPORTS_FILE("Sports");

        private String dirName;

        Directory(String dirName) {
            this.dirName = dirName;
        }

        public String getDirName() {
            return dirName;
        }
    }

    /**
     * @return the folder in the app's internal storage
     */
    public static String getStoragePath(Directory directory) {
        return makeDir(new File(BaseApplication.getContext().getFilesDir(), directory.getDirName()));
    }

    /**
     * @return the folder on storage volume {@code volume}; in the internal storage when that volume is not mounted
     */
    public static String getStoragePath(Directory directory, int volume) {
        Context context = BaseApplication.getContext();
        File[] volumes = context.getExternalFilesDirs(null);
        // A volume index past the end, or a volume that is not available (null entry), falls back
        // to internal storage, so the returned path is never null.
        File base = (volume < volumes.length && volumes[volume] != null) ? volumes[volume] : context.getFilesDir();
        return makeDir(new File(base, directory.getDirName()));
    }

    /**
     * @return the folder on the primary external storage (where the user can copy it from)
     */
    public static String getExternalStoragePath(Directory directory) {
        return getStoragePath(directory, 0);
    }

    /**
     * @param size 0: the folder that already holds downloaded files; otherwise the folder on the first volume
     *             that has {@code size} bytes free
     * @return null if no volume has room for {@code size} bytes
     */
    public static String getStoragePathForFirmware(Directory directory, long size) {
        File[] volumes = BaseApplication.getContext().getExternalFilesDirs(null);
        for (int i = 0; i < volumes.length; i++) {
            if (volumes[i] == null) {
                continue;
            }
            String[] files = new File(volumes[i], directory.getDirName()).list();
            // With size 0, the first volume whose folder already holds files is chosen. Otherwise
            // the first volume with more than size usable bytes is chosen.
            if (size == 0 ? files != null && files.length > 0 : volumes[i].getUsableSpace() > size) {
                return getStoragePath(directory, i);
            }
        }
        // With size 0 and no files on any volume, the primary external folder is used. With a
        // size, null means no volume has room.
        return size == 0 ? getExternalStoragePath(directory) : null;
    }

    public static boolean delete(String path) {
        File file = new File(path);
        boolean result = file.delete();
        LogUtil.DLog(TAG, "delete " + path + ": " + result);
        return result;
    }

    private static String makeDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
