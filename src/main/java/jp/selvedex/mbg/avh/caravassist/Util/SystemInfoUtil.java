/*
 * Two static queries on ActivityManager: whether any running process's name matches the one given,
 * and how much memory the system reports as available. The first uses the caller's Context and the
 * second uses the application context from BaseApplication.
 */
package jp.selvedex.mbg.avh.caravassist.Util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Common.BaseApplication;

public class SystemInfoUtil {

    /**
     * @param processName e.g. "<package>:firmware"; only the app's own processes are visible
     */
    public static boolean isProcessRunning(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which gives false here just like an empty list.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // The name must match exactly, suffix included, so "<package>" does not match
                // "<package>:firmware".
                if (info.processName.equals(processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return the free RAM of the phone in bytes
     */
    public static long getFreeRamSize() {
        ActivityManager am = (ActivityManager) BaseApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills the passed object in place, and availMem is then read from it.
        am.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }
}
