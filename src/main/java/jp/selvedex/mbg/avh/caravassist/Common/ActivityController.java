/*
 * Static pass-throughs to ComActivityLifecycleCallbacks that register an activity, set the current
 * one and read it back; the class keeps no state, so each call reads or writes whatever that
 * callbacks class holds.
 */
package jp.selvedex.mbg.avh.caravassist.Common;

import android.app.Activity;

import jp.selvedex.mbg.avh.caravassist.CallbackListener.ComActivityLifecycleCallbacks;

/**
 * The app's activities; ComActivityLifecycleCallbacks keeps the list and the current one.
 */
public class ActivityController {

    public static void addActivity(Activity activity) {
        ComActivityLifecycleCallbacks.addActivity(activity);
    }

    public static void setCurrentActivity(Activity activity) {
        ComActivityLifecycleCallbacks.setCurrentActivity(activity);
    }

    public static Activity getCurrentActivity() {
        return ComActivityLifecycleCallbacks.getCurrentActivity();
    }
}
