/*
 * Keeps one lazily created instance. init installs it as the process-wide default handler and
 * remembers the previous one, and uncaughtException logs the thread name and stack trace before
 * handing the exception to that previous handler.
 */
package jp.selvedex.mbg.avh.caravassist.Util;

import android.content.Context;
import android.util.Log;

/**
 * Writes an uncaught exception to the app's log file, then lets the default handler end the app.
 */
public class CrashHandlerUtil implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandlerUtil";

    private static CrashHandlerUtil mInstance;

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static synchronized CrashHandlerUtil getInstance() {
        if (mInstance == null) {
            mInstance = new CrashHandlerUtil();
        }
        return mInstance;
    }

    public void init(Context context) {
        // The check stops a second init from saving this object as its own previous handler, which
        // would make uncaughtException call itself forever.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        LogUtil.ELog(TAG, "uncaught exception in " + thread.getName() + "\r\n" + Log.getStackTraceString(throwable));
        // With no previous handler, the exception is only logged.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, throwable);
        }
    }
}
