package com.fennovel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennovel.app.common.C;
import com.fennovel.app.common.SPUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.service.AssistProcessService;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.stubserver.TrackerServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part of Android, played by Robolectric: starts the stand-in tracker server, points the app's own
 * host setting ("node") and the JVM's proxies and trust store at it, binds AssistProcessService for the app's bind intent, launches SplashActivity
 * and follows every activity the app starts or finishes, handing results back as Android does.
 */
public final class AppHost {

    public final TrackerServer server;
    public final Application app;
    /**
     * Parallel to startIntents: entry i of each list belongs to the same activity, and finish
     * removes both.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Kept so that a finished activity's result can be matched to the intent that started it.
     */
    private final List<Intent> startIntents = new ArrayList<>();

    private AppHost(TrackerServer server) {
        this.server = server;
        this.app = RuntimeEnvironment.getApplication();
    }

    /** Starts the server and the app as Android does, and lets it settle on its first resting screen. */
    public static AppHost start() throws Exception {
        freshProcess();
        AppHost host = new AppHost(TrackerServer.start(0, null));
        String port = String.valueOf(host.server.port());
        // All of the app's plain HTTP goes through the test server, whatever host it names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        // Qiniu's SDK asks its zone host over https: through the stand-in too, which speaks TLS with its own certificate
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        // The JVM's default TLS context reads these properties once, so they have to be set before
        // the first https connection.
        System.setProperty("javax.net.ssl.trustStore", new File(TrackerServer.class.getResource(TrackerServer.KEYSTORE).toURI()).getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", TrackerServer.KEYSTORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // Set before launch, so the first request the app makes already uses this host.
        new SPUtil(host.app).putString("node", "http://127.0.0.1:" + port + "/");
        // Android lists the app's own process as running in the foreground (AssistProcessService's watchdog asks).
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(host.app.getPackageName(),
                android.os.Process.myPid(), null);
        // Without the foreground importance, the watchdog would find the app not running.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(host.app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));

        AssistProcessService service = Robolectric.setupService(AssistProcessService.class);
        Intent bind = new Intent(AssistProcessService.ACTION).setPackage(host.app.getPackageName())
                .putExtra(C.message.ASSISTPROCESS_BINDCODE, C.message.ASSISTPROCESS_NET);
        // Only an intent matching this bind gets the service; other binds find nothing.
        shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(host.app, AssistProcessService.class), service.onBind(bind));

        Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        // The first activity is opened directly; everything the app starts later is picked up in
        // step.
        host.open(launch);
        host.settle();
        return host;
    }

    /** Types the account and password into the login screen and presses login, as a person would. */
    public void login(String account, String password) throws Exception {
        // The current activity must be the login screen, or the views are missing and the casts
        // fail.
        Activity login = current();
        ((TextView) login.findViewById(R.id.user_login_account)).setText(account);
        ((TextView) login.findViewById(R.id.user_account_password)).setText(password);
        login.findViewById(R.id.user_button_login).performClick();
        settle();
    }

    public void stop() {
        // Works from the top down. Only the top activity is still resumed; open has already
        // stopped the ones below it.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (i == stack.size() - 1) {
                stack.get(i).pause().stop();
            }
            // Prevents destroying an activity that has already been destroyed.
            if (!a.isDestroyed()) {
                stack.get(i).destroy();
            }
        }
        stack.clear();
        // Runs before the server stops, so the watchdog reads a status of false and winds down.
        endProcess(app);
        server.stop();
    }

    /**
     * The app ends as its own exit ends it: app status false, on which AssistProcessService's watchdog ends the
     * process (a no-op here). Its thread outlives the test in this JVM and must not run on into the next one.
     */
    public static void endProcess(Application app) {
        // A false status is what ends the watchdog's loop; without it, the thread would keep
        // running into the next test.
        SharedPre.getInstance(app).saveAppstatus(false);
    }

    /** Statics outlive a test in Robolectric; a start on a device begins in a new process. */
    private static void freshProcess() throws Exception {
        Field proxy = ServiceProcessProxy.class.getDeclaredField("mInstance");
        proxy.setAccessible(true);
        // Clearing the singleton makes the app bind again to this test's service.
        proxy.set(null, null);
        GlobalData.logout();
    }

    public Activity current() {
        // Null when no activity is open.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T current(Class<T> cls) {
        Activity a = current();
        if (!cls.isInstance(a)) {
            throw new AssertionError("resting on " + (a == null ? "nothing" : a.getClass().getName()) + ", not " + cls.getName()
                    + "\n" + describe());
        }
        return (T) a;
    }

    private void open(Intent intent) throws ClassNotFoundException {
        // The intent must name a component; an implicit intent fails here.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity top = current();
        // A finishing top activity is not paused here, because finish tears it down.
        if (top != null && !top.isFinishing()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.add(controller);
        startIntents.add(intent);
        // setup runs the activity through create, start, resume and visible, as a launch does.
        controller.setup();
    }

    /** Runs the main looper and follows started and finished activities until nothing changes for a while. */
    public void settle() throws Exception {
        // Counts as settled after 1.5 s with no activity started or finished.
        settle(() -> false, 1500);
    }

    /** Settles until the condition holds (or nothing changes for quietMs and then the condition is checked). */
    public void settle(BooleanSupplier until, long quietMs) throws Exception {
        // A hard limit of 20 s. When it runs out the method returns quietly and the caller's
        // asserts report the state.
        long deadline = System.currentTimeMillis() + 20000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline) {
            boolean changed = step();
            // Checked after each step, so a condition that holds ends the wait before the quiet
            // period.
            if (until.getAsBoolean()) {
                return;
            }
            if (changed) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > quietMs) {
                return;
            }
            // Real sleep gives background threads, such as network calls, time to post their
            // results.
            Thread.sleep(20);
        }
    }

    private boolean step() throws Exception {
        // Runs posted work first, so that activities it starts are in the queues read below.
        shadowOf(Looper.getMainLooper()).idle();
        boolean changed = false;
        // Reading the queue removes every started intent. Activities of other packages, such as
        // system settings, are dropped without being opened.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ShadowActivity shadow = shadowOf(stack.get(i).get());
            Intent next;
            while ((next = shadow.getNextStartedActivity()) != null) {
                if (next.getComponent() != null
                        && app.getPackageName().equals(next.getComponent().getPackageName())) {
                    open(next);
                    changed = true;
                }
            }
        }
        Intent fromApp;
        // Starts made from the application context, such as a notification's PendingIntent, show
        // up here.
        while ((fromApp = shadowOf(app).getNextStartedActivity()) != null) {
            if (fromApp.getComponent() != null) {
                open(fromApp);
                changed = true;
            }
        }
        // Walks from the top down, so removing entry i does not shift the entries still to be
        // checked.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (a.isFinishing()) {
                finish(i);
                changed = true;
            }
        }
        // Runs the result callbacks and resumes that finish posted.
        shadowOf(Looper.getMainLooper()).idle();
        return changed;
    }

    private void finish(int index) {
        ActivityController<? extends Activity> done = stack.remove(index);
        Intent started = startIntents.remove(index);
        Activity a = done.get();
        ShadowActivity shadow = shadowOf(a);
        // Worked out after the remove: an index equal to the new size means the entry was last.
        boolean wasTop = index == stack.size();
        done.pause().stop().destroy();
        if (index > 0) {
            // The result goes to the activity directly below, taken to be the one that started
            // this one.
            try {
                shadowOf(stack.get(index - 1).get()).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
            } catch (RuntimeException notStartedForResult) {
                // a plain startActivity: no result to hand back
            }
            if (wasTop) {
                // The activity below is resumed only when the finished one was on top.
                stack.get(index - 1).start().resume();
            }
        }
    }

    /** The activity the app rests on and the texts shown on it. */
    public String describe() {
        Activity a = current();
        if (a == null) {
            return "(no activity)";
        }
        StringBuilder out = new StringBuilder(a.getClass().getName()).append('\n');
        for (String text : texts()) {
            out.append("  ").append(text).append('\n');
        }
        return out.toString();
    }

    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(current().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view is skipped along with all of its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts are trimmed, and blank ones are left out.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Saves a picture of the current screen. */
    public File screenshot(File file) throws Exception {
        View decor = current().getWindow().getDecorView();
        // Before layout the decor view can be 0x0, which createBitmap would reject.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
