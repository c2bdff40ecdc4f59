/*
 * Checks a bitmap against a hex CRC32 by encoding it as PNG at quality 100 and comparing the
 * checksum of those bytes.
 */
package jp.selvedex.mbg.avh.caravassist.Util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.zip.CRC32;

/**
 * ブックマークアイコンのCRCチェック
 */
public class CRCUtil {

    private static final String TAG = "CRCUtil";

    /**
     * HUへ送るアイコン（PNG、ImageUtil.imageToBase64 と同じ圧縮）のCRC32が、HUの icon_check_sum（16進数）と一致するか
     */
    public static boolean checkBitmapCRC(Bitmap bitmap, String checkSum) {
        // A null bitmap, or a null or empty checksum, gives false instead of an exception.
        if (bitmap == null || checkSum == null || "".equals(checkSum)) {
            return false;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        CRC32 crc32 = new CRC32();
        crc32.update(baos.toByteArray());
        try {
            // Parsed as a long because CRC32 values reach 0xFFFFFFFF (4294967295), beyond int. For
            // example, "1A2B3C4D" or "1a2b3c4d" parses to 439041101, and a "0x" prefix or any
            // non-hex text gives false.
            return Long.parseLong(checkSum.trim(), 16) == crc32.getValue();
        } catch (NumberFormatException e) {
            LogUtil.ELog(TAG, "icon_check_sum is not a hex CRC32: " + checkSum);
            return false;
        }
    }
}
