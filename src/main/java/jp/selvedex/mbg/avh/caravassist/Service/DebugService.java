package jp.selvedex.mbg.avh.caravassist.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A service for debugging; ComActivityLifecycleCallbacks stops it when the app goes to the background.
 */
public class DebugService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder, so the service can be started but not bound.
        return null;
    }
}
