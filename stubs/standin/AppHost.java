package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the host program: the part of Android's activity and service managers that the app needs to run under
 * Robolectric. It starts the manifest's launcher, keeps the activity stack (results, singleTask, CLEAR_TOP, finish),
 * creates, starts, binds and stops the app's services, and lets the main looper and its clock run with real time.
 * Intents for activities outside the app (system settings, the image picker, ...) are kept for the caller to answer.
 */
public class AppHost {

    private static class Record {
        ActivityController<? extends Activity> controller;
        Activity activity;
        Intent intent;
        Record caller;
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Record> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Set<ServiceConnection> seenConnections = new HashSet<>();
    private final List<String> bindsToSkip = new ArrayList<>();
    private final List<Intent> externalIntents = new ArrayList<>();
    private final Map<Intent, Record> externalCallers = new HashMap<>();
    private File screenshotDir;
    private int screenshotCount;

    public AppHost() {
        PackageManager pm = app.getPackageManager();
        try {
            ServiceInfo[] infos = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo info : infos) {
                ComponentName cn = new ComponentName(info.packageName, info.name);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                        new Intent().setComponent(cn), cn, new LazyBinder(cn));
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes a PNG of each activity that comes to the front into dir, and prints its name. */
    public AppHost screenshotsTo(File dir) {
        screenshotDir = dir;
        dir.mkdirs();
        return this;
    }

    /** Starts the manifest's launcher activity, as the home screen would. */
    public AppHost launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().resolveActivity(main, 0).activityInfo;
        start(new Intent(main).setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null);
        return this;
    }

    /** Starts an activity of the app from outside it (a notification, a test). */
    public AppHost start(Intent intent) {
        start(intent, top() == null ? null : stack.get(stack.size() - 1));
        return this;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity;
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T find(Class<T> cls) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (cls.isInstance(stack.get(i).activity)) {
                return (T) stack.get(i).activity;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> c = services.get(cls.getName());
        return c == null ? null : (T) c.get();
    }

    /** The intents for activities that are not the app's, oldest first. */
    public List<Intent> externalIntents() {
        return externalIntents;
    }

    /** Answers an intent for an outside activity as that activity would, with a result for its caller. */
    public void answer(Intent external, int resultCode, Intent data) {
        externalIntents.remove(external);
        Record caller = externalCallers.remove(external);
        if (caller != null && stack.contains(caller)) {
            shadowOf(caller.activity).receiveResult(external, resultCode, data);
        }
        pump(100);
    }

    /** The system Back key on the front activity. */
    public void back() {
        Activity top = top();
        if (top != null) {
            top.onBackPressed();
        }
        pump(200);
    }

    /** Runs the app for ms of real time. */
    public void pump(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the app until condition holds; false when timeoutMs passed first. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return condition.getAsBoolean();
    }

    /** Runs the app until an activity of cls is in front. */
    public <T extends Activity> T waitForTop(Class<T> cls, long timeoutMs) {
        if (!waitFor(() -> cls.isInstance(top()), timeoutMs)) {
            throw new AssertionError("expected " + cls.getSimpleName() + " in front, but it is " + (top() == null ? "nothing" : top().getClass().getSimpleName()));
        }
        return cls.cast(top());
    }

    private long lastStep = System.currentTimeMillis();

    private void step() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - lastStep)));
        lastStep = now;
        handleServices();
        handleStartedActivities();
        handleFinishedActivities();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void handleStartedActivities() {
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            started.add(0, next);
        }
        shadowOf(app).clearNextStartedActivities();
        for (ShadowActivity.IntentForResult s : started) {
            start(s.intent, s.requestCode >= 0 && !stack.isEmpty() ? stack.get(stack.size() - 1) : null);
        }
    }

    private void start(Intent intent, Record caller) {
        ActivityInfo info = intent.getComponent() == null ? null : activityInfo(intent.getComponent());
        if (info == null || !app.getPackageName().equals(info.packageName)) {
            externalIntents.add(intent);
            if (caller != null) {
                externalCallers.put(intent, caller);
            }
            return;
        }
        Record existing = null;
        if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (Record r : stack) {
                if (r.activity.getClass().getName().equals(info.name)) {
                    existing = r;
                }
            }
        }
        Record top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (existing != null) {
            while (stack.get(stack.size() - 1) != existing) {
                Record r = stack.remove(stack.size() - 1);
                r.activity.finish();
                destroy(r);
            }
            if (existing != top) {
                existing.controller.restart().start();
            } else {
                existing.controller.pause();
            }
            existing.controller.newIntent(intent).resume().topActivityResumed(true);
            screenshot(existing.activity);
            return;
        }
        if (top != null) {
            top.controller.pause();
        }
        Record r = new Record();
        r.intent = intent;
        r.caller = caller;
        try {
            r.controller = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        r.activity = r.controller.get();
        stack.add(r);
        r.controller.setup();
        if (top != null && stack.contains(top)) {
            top.controller.stop();
        }
        screenshot(r.activity);
    }

    private ActivityInfo activityInfo(ComponentName cn) {
        try {
            return app.getPackageManager().getActivityInfo(cn, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private void handleFinishedActivities() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Record r = stack.get(i);
            if (!r.activity.isFinishing()) {
                continue;
            }
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            if (wasTop) {
                r.controller.pause();
            }
            if (r.caller != null && stack.contains(r.caller)) {
                shadowOf(r.caller.activity).receiveResult(r.intent,
                        shadowOf(r.activity).getResultCode(), shadowOf(r.activity).getResultIntent());
            }
            if (wasTop && !stack.isEmpty()) {
                Record below = stack.get(stack.size() - 1);
                below.controller.restart().start().resume().topActivityResumed(true);
                screenshot(below.activity);
            }
            destroy(r);
        }
    }

    private void destroy(Record r) {
        try {
            r.controller.stop();
        } catch (RuntimeException ignored) {
            // already stopped
        }
        r.controller.destroy();
    }

    private void handleServices() {
        List<Intent> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            started.add(intent);
        }
        // bindService is logged as a start too: those of new connections are binds, not starts
        for (ServiceConnection c : new ArrayList<>(shadowOf(app).getBoundServiceConnections())) {
            if (seenConnections.add(c)) {
                ComponentName cn = boundComponent(c);
                if (cn != null) {
                    bindsToSkip.add(cn.getClassName());
                }
            }
        }
        for (Intent s : started) {
            String name = s.getComponent() == null ? null : s.getComponent().getClassName();
            if (name == null) {
                continue;
            }
            if (bindsToSkip.remove(name)) {
                continue;
            }
            ServiceController<? extends Service> c = createService(name, s);
            c.withIntent(s).startCommand(0, 1);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            destroyService(intent.getComponent().getClassName());
        }
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                destroyService(name);
            }
        }
    }

    private ServiceController<? extends Service> createService(String name, Intent intent) {
        ServiceController<? extends Service> c = services.get(name);
        if (c == null) {
            try {
                c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, c);
            c.create();
        }
        return c;
    }

    private void destroyService(String name) {
        ServiceController<? extends Service> c = services.remove(name);
        if (c != null) {
            c.destroy();
        }
    }

    private ComponentName boundComponent(ServiceConnection connection) {
        try {
            Object shadow = Shadow.extract(InstrumentationRegistry.getInstrumentation());
            Field f = ShadowInstrumentation.class.getDeclaredField("serviceConnectionDataForServiceConnection");
            f.setAccessible(true);
            Object wrapper = ((Map<?, ?>) f.get(shadow)).get(connection);
            if (wrapper == null) {
                return null;
            }
            Field cn = wrapper.getClass().getDeclaredField("componentNameForBindService");
            cn.setAccessible(true);
            return (ComponentName) cn.get(wrapper);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What bindService hands the app: the service is created and bound on first use, as Android does. */
    private class LazyBinder extends Binder {
        private final ComponentName component;
        private IBinder real;

        LazyBinder(ComponentName component) {
            this.component = component;
        }

        private IBinder real() {
            if (real == null) {
                Intent intent = new Intent().setComponent(component);
                real = createService(component.getClassName(), intent).get().onBind(intent);
            }
            return real;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return real() == null ? null : real().queryLocalInterface(descriptor);
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return real().transact(code, data, reply, flags);
        }
    }

    private void screenshot(Activity activity) {
        if (screenshotDir == null) {
            return;
        }
        shadowOf(Looper.getMainLooper()).idle();
        View view = activity.getWindow().getDecorView();
        int w = Math.max(1, view.getWidth());
        int h = Math.max(1, view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(screenshotDir, String.format("%02d-%s.png", ++screenshotCount, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("screen: " + activity.getClass().getSimpleName() + " -> " + file);
    }
}
