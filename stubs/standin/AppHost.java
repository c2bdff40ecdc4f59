package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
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
import java.lang.reflect.Constructor;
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
 * creates, starts, binds and stops the app's services (and reports their processes as running), sends the app to the
 * background and back (the Home key), and lets the main looper and its clock run with real time. A new AppHost ends the
 * app of an earlier run in the same JVM first (its activities finish, its services stop).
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
    private final List<String> bindsToSkip = new ArrayList<>();
    private final Map<String, IBinder> binders = new HashMap<>();
    private final Map<String, String> processOf = new HashMap<>();
    private static final List<AppHost> hosts = new ArrayList<>();
    private final List<Intent> externalIntents = new ArrayList<>();
    private final Map<Intent, Record> externalCallers = new HashMap<>();
    private File screenshotDir;
    private int screenshotCount;

    public AppHost() {
        // the app of an earlier run (in this JVM) ends first: its activities finish, its services stop
        for (AppHost earlier : hosts) {
            earlier.close();
        }
        hosts.clear();
        hosts.add(this);
        PackageManager pm = app.getPackageManager();
        try {
            ServiceInfo[] infos = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo info : infos) {
                processOf.put(info.name, info.processName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        updateProcesses();
        // bindService of an app service: Android creates the service and binds it (onBind once), then hands the
        // client that binder (a local Binder the client may cast)
        try {
            Field f = ShadowInstrumentation.class.getDeclaredField("serviceConnectionDataForIntent");
            f.setAccessible(true);
            Constructor<?> wrapper = Class.forName(ShadowInstrumentation.class.getName() + "$ServiceConnectionDataWrapper")
                    .getConstructor(ComponentName.class, IBinder.class);
            wrapper.setAccessible(true);
            f.set(Shadow.extract(InstrumentationRegistry.getInstrumentation()), new HashMap<Object, Object>() {
                @Override
                public boolean containsKey(Object key) {
                    return appService(key) != null || super.containsKey(key);
                }

                @Override
                public Object getOrDefault(Object key, Object fallback) {
                    ComponentName cn = appService(key);
                    if (cn == null) {
                        return super.getOrDefault(key, fallback);
                    }
                    try {
                        return wrapper.newInstance(cn, bind(cn));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private ComponentName appService(Object key) {
        ComponentName cn = ((Intent.FilterComparison) key).getIntent().getComponent();
        return cn != null && processOf.containsKey(cn.getClassName()) ? cn : null;
    }

    private IBinder bind(ComponentName cn) {
        String name = cn.getClassName();
        // bindService is logged as a start too: that one is skipped
        bindsToSkip.add(name);
        if (!binders.containsKey(name)) {
            Intent intent = new Intent().setComponent(cn);
            // onBind runs once per service class here, whatever the intent; Android calls it once
            // for each distinct intent.
            binders.put(name, createService(name, intent).get().onBind(intent));
        }
        return binders.get(name);
    }

    /** The running processes that ActivityManager reports: the app's main process, and that of each running service. */
    private void updateProcesses() {
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
        Set<String> names = new HashSet<>();
        names.add(app.getPackageName());
        for (String name : services.keySet()) {
            names.add(processOf.get(name));
        }
        for (String name : names) {
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
            info.processName = name;
            list.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(list);
    }

    /** The Home key: the front activity goes to the background (pause, stop). */
    public void toBackground() {
        Record front = stack.get(stack.size() - 1);
        focus(front, false);
        front.controller.pause().stop();
        pump(100);
    }

    /** Back to the app from the launcher or the recent apps: the front activity comes back (restart, start, resume). */
    public void toForeground() {
        Record front = stack.get(stack.size() - 1);
        front.controller.restart().resume().topActivityResumed(true);
        focus(front, true);
        pump(100);
    }

    /**
     * Ends this run: its activities finish from the front (pause, stop, destroy), then its services stop. The app's
     * own calls may fail there (a receiver it unregisters was registered in the ended test's environment): each step
     * still runs.
     */
    private void close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Record r = stack.remove(i);
            r.activity.finish();
            despiteFailure(() -> {
                if (isAtLeast(r, Lifecycle.State.RESUMED)) {
                    r.controller.pause();
                }
            });
            despiteFailure(() -> {
                if (isAtLeast(r, Lifecycle.State.STARTED)) {
                    r.controller.stop();
                }
            });
            despiteFailure(r.controller::destroy);
        }
        for (String name : new ArrayList<>(services.keySet())) {
            despiteFailure(() -> destroyService(name));
        }
    }

    private static void despiteFailure(Runnable step) {
        try {
            step.run();
        } catch (RuntimeException e) {
            // the app's call failed in the ended environment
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

    /**
     * Answers an intent for an outside activity as that activity would when it closes: the front activity, which it
     * covered, is stopped and comes back (restart, start, the result for its caller, resume).
     */
    public void answer(Intent external, int resultCode, Intent data) {
        externalIntents.remove(external);
        Record caller = externalCallers.remove(external);
        Record front = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (front != null) {
            front.controller.pause().stop().restart();
        }
        if (caller != null && stack.contains(caller)) {
            shadowOf(caller.activity).receiveResult(external, resultCode, data);
        }
        if (front != null && stack.contains(front)) {
            front.controller.resume().topActivityResumed(true);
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
        // With CLEAR_TOP this stub always keeps the existing instance and gives it the new intent.
        // Android finishes and recreates an instance of standard launch mode unless
        // FLAG_ACTIVITY_SINGLE_TOP is also set. singleTop launch mode and FLAG_ACTIVITY_SINGLE_TOP
        // are ignored here: a new instance is created even for the activity in front, unlike
        // Android.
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
                sendResult(r);
                destroy(r);
            }
            if (existing != top) {
                existing.controller.restart();
            } else {
                existing.controller.pause();
            }
            existing.controller.newIntent(intent).resume().topActivityResumed(true);
            focus(existing, true);
            screenshot(existing.activity);
            return;
        }
        // the front activity pauses, unless the app is in the background (a notification's intent)
        if (top != null && isAtLeast(top, Lifecycle.State.RESUMED)) {
            focus(top, false);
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
        focus(r, true);
        if (top != null && stack.contains(top) && isAtLeast(top, Lifecycle.State.STARTED)) {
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
            sendResult(r);
            if (wasTop && !stack.isEmpty()) {
                Record below = stack.get(stack.size() - 1);
                below.controller.restart().resume().topActivityResumed(true);
                focus(below, true);
                screenshot(below.activity);
            }
            destroy(r);
        }
    }

    /** The window of the front activity has the input focus (onWindowFocusChanged), as the window manager gives it. */
    private void focus(Record r, boolean hasFocus) {
        if (!r.activity.isFinishing() && stack.contains(r)) {
            r.controller.windowFocusChanged(hasFocus);
        }
    }

    /** A finished activity's result goes to the activity that started it for a result, if that is still there. */
    private void sendResult(Record r) {
        if (r.caller != null && stack.contains(r.caller)) {
            shadowOf(r.caller.activity).receiveResult(r.intent,
                    shadowOf(r.activity).getResultCode(), shadowOf(r.activity).getResultIntent());
        }
    }

    /** The activity is at least in this state (an activity that is not a LifecycleOwner is taken to be). */
    private static boolean isAtLeast(Record r, Lifecycle.State state) {
        return !(r.activity instanceof LifecycleOwner)
                || ((LifecycleOwner) r.activity).getLifecycle().getCurrentState().isAtLeast(state);
    }

    private void destroy(Record r) {
        // an activity is paused before it stops
        if (r.activity instanceof LifecycleOwner && isAtLeast(r, Lifecycle.State.RESUMED)) {
            r.controller.pause();
        }
        try {
            if (isAtLeast(r, Lifecycle.State.STARTED)) {
                r.controller.stop();
            }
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
        for (Intent s : started) {
            String name = s.getComponent() == null ? null : s.getComponent().getClassName();
            if (name == null) {
                continue;
            }
            if (bindsToSkip.remove(name)) {
                continue;
            }
            ServiceController<? extends Service> c = createService(name, s);
            // The start id is always 1 in this stub. Android gives each start of a running service
            // a higher id, which stopSelf(int) compares against.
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
            updateProcesses();
            c.create();
        }
        return c;
    }

    private void destroyService(String name) {
        ServiceController<? extends Service> c = services.remove(name);
        binders.remove(name);
        if (c != null) {
            updateProcesses();
            c.destroy();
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
