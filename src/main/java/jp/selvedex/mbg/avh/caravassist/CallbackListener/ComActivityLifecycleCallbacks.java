/*
 * Keeps a shared list of live activities and static counts of start, stop, resume and pause
 * events, which other code reads to tell whether the app is visible or in the foreground. On each
 * resume the counts decide whether HomeActivity should bind its firmware check service: on the
 * very first resume, and on a return from the background once SPHelper reports the 12-hour
 * interval has passed. A stop that leaves no activity resumed stops DebugService. exit() finishes
 * every listed activity and then ends the process.
 */
package jp.selvedex.mbg.avh.caravassist.CallbackListener;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import jp.selvedex.mbg.avh.caravassist.Activity.HomeActivity;
import jp.selvedex.mbg.avh.caravassist.DB.SPHelper;
import jp.selvedex.mbg.avh.caravassist.Service.DebugService;
import jp.selvedex.mbg.avh.caravassist.Util.LogUtil;

public class ComActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Holds strong references from creation until destruction; the synchronized wrapper covers
     * single add, remove and contains calls made from different threads.
     */
    private static List activityList;
    // the last resumed activity
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    private static final String TAG = ComActivityLifecycleCallbacks.class.getSimpleName();

    /**
     * The counters are never reset, so only the differences between pairs carry meaning: started
     * minus stopped counts visible activities, and resumed minus paused counts resumed ones.
     */
    private static int started = 0;
    private static int stopped = 0;
    private static int resumed = 0;
    private static int paused = 0;

    static {
        activityList = Collections.synchronizedList(new ArrayList());
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityList.add(activity);
        LogUtil.DLog(TAG, "onActivityCreated: " + activity);

    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
        LogUtil.DLog(TAG, "onActivityStarted: " +activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed++;
        currentActivity = new WeakReference<>(activity);
        LogUtil.DLog(TAG, "onActivityResumed: " + activity);
        // returning from the background: check the firmware at most every 12 hours
        if (paused != 0 && paused == stopped) {

            // Only a HomeActivity already in the list can bind; if none exists, nothing happens
            // and the 12-hour date is left unchanged.
            for (Object obj : activityList) {
                if (obj.getClass().equals(HomeActivity.class)) {
                    if (SPHelper.getInstance().isFirmwareCheckOver12H()) {
                        ((HomeActivity) obj).bindFirmwareCheckService();
                        SPHelper.getInstance().setFirmwareCheckDate();
                        LogUtil.DLog(TAG, "background service get firmware: " +  resumed + " " + paused + " " + started + " " +stopped);
                        break;
                    }
                }
            }
        }

        // first resume since launch
        if (paused == 0 && paused == stopped){
            for (Object obj : activityList) {
                if (obj.getClass().equals(HomeActivity.class)) {
                    LogUtil.DLog(TAG, "background service get firmware fist: " +  resumed + " " + paused + " " + started + " " +stopped);

                    ((HomeActivity) obj).bindFirmwareCheckService();
                    return;
                }
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused++;
        LogUtil.DLog(TAG, "application is in foreground: " + (resumed > paused));
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stopped++;
        LogUtil.DLog(TAG, "application is visible: " + (started > stopped));
        // Example: A to B leaves resumed 2 and paused 1 when A stops, so DebugService keeps
        // running; pressing home makes them 2 and 2, and the service is stopped.
        if (resumed <= paused) { // from application process to background
            Intent stickyService = new Intent(activity, DebugService.class);
            LogUtil.DLog(TAG, "onActivityStopped: ");
            activity.stopService(stickyService);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityList.remove(activity);
        LogUtil.DLog(TAG, "onActivityDestroyed: " +activity);
    }

    /**
     * onActivityCreated adds without checking, so this guard keeps an activity from being listed
     * twice when it is also registered by hand.
     */
    public static void addActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public static boolean isApplicationVisible() {
        return started > stopped;
    }

    public static boolean isApplicationInForeground() {
        return resumed > paused;
    }


    /**
     * 结束所有的还未finish的app
     */
    public static void exit() {
        // Removing through the iterator while finishing avoids a ConcurrentModificationException,
        // and System.exit(0) ends the process, so nothing after this call runs.
        Iterator iterator = activityList.iterator();
        Activity activity = null;
        while (iterator.hasNext()) {
            activity = (Activity) iterator.next();
            activity.finish();
            iterator.remove();
        }
        activityList.clear();
        System.exit(0);
    }
}
