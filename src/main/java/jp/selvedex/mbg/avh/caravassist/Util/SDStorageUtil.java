package jp.selvedex.mbg.avh.caravassist.Util;

import java.io.File;

/**
 * The picture folders, in the app's folder on the primary external storage (see StorageUtil).
 */
public class SDStorageUtil {

    // background pictures; ends with a separator
    public static String BGP_FILE_PATH = getImageDirPath("BGP") + File.separator;

    /**
     * @param dirName e.g. "Bookmark", "TmpPicture"
     * @return the folder's path (created if needed), without a trailing separator
     */
    public static String getImageDirPath(String dirName) {
        // Creates the folder on every call if it is missing. The path is returned whether or not
        // mkdirs succeeds.
        File dir = new File(StorageUtil.getExternalStoragePath(StorageUtil.Directory.ROOT), dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
