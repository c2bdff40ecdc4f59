/*
 * Keeps one lazily created instance that runs logcat as a child process, filtered to this
 * process's pid and writing a file in the given folder. start launches it once and keeps the
 * Process, and stop destroys it and clears the reference so that start can launch it again.
 */
package jp.selvedex.mbg.avh.caravassist.Util;

import android.app.Application;
import android.os.Build;
import android.os.Process;

import java.io.File;
import java.io.IOException;

/**
 * Keeps this process's logcat in rotating files (logcat.txt, logcat.txt.1, ...) in a folder;
 * the ":firmware" and ":protect" processes write logcat_firmware.txt and logcat_protect.txt (Android 9+).
 */
public class LogcatFileManager {

    private static final String TAG = "LogcatFileManager";
    private static final String ROTATE_KBYTES = "1024";
    private static final String ROTATE_COUNT = "4";

    private static LogcatFileManager mInstance;

    private java.lang.Process mLogcatProcess;

    public static synchronized LogcatFileManager getInstance() {
        if (mInstance == null) {
            mInstance = new LogcatFileManager();
        }
        return mInstance;
    }

    public synchronized void start(String dirPath) {
        // If logcat is already running, a second start does nothing, even with another folder.
        if (mLogcatProcess != null) {
            return;
        }
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Before Android 9 the name is empty, so every process writes logcat.txt. A name such as
        // "pkg:firmware" gives "logcat_firmware.txt", and a name without ':' gives "logcat.txt".
        String process = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Application.getProcessName() : "";
        String fileName = "logcat" + (process.contains(":") ? "_" + process.substring(process.indexOf(':') + 1) : "") + ".txt";
        try {
            // "-r 1024" rotates the file at 1024 KB and "-n 4" keeps four rotated files.
            mLogcatProcess = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time",
                    "--pid=" + Process.myPid(), "-f", new File(dir, fileName).getAbsolutePath(),
                    "-r", ROTATE_KBYTES, "-n", ROTATE_COUNT});
        } catch (IOException e) {
            // On failure the reference stays null, so a later start tries again.
            LogUtil.ELog(TAG, "start logcat", e);
        }
    }

    public synchronized void stop() {
        if (mLogcatProcess != null) {
            mLogcatProcess.destroy();
            mLogcatProcess = null;
        }
    }
}
