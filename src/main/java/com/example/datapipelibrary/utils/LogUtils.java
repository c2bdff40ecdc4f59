/*
 * Debug logging under one tag. Every method prints nothing while isDebug is false.
 */
package com.example.datapipelibrary.utils;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "DataPipe";
    private static final int MAX_LOG_LENGTH = 4000;
    public static boolean isDebug = true;

    public static void d(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            Log.e(TAG, msg);
        }
    }

    /**
     * 长文本分段输出
     */
    public static void all(String msg) {
        if (!isDebug || msg == null) {
            return;
        }
        // Splits into 4000-char pieces. For example, 9000 chars log as [0,4000), [4000,8000) and
        // [8000,9000).
        for (int i = 0; i < msg.length(); i += MAX_LOG_LENGTH) {
            Log.d(TAG, msg.substring(i, Math.min(msg.length(), i + MAX_LOG_LENGTH)));
        }
    }
}
