package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandIns;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's host under Robolectric: starts the stand-ins, launches the manifest's launcher, keeps the
 * activity stack (started activities are created, finished ones popped with their results handed back),
 * does the actions of ./run and prints each screen. Tests use its static helpers to drive the app the same way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Host {
    public static final Deque<ActivityController<? extends Activity>> STACK = new ArrayDeque<>();
    private static final Deque<Integer> CODES = new ArrayDeque<>();
    private static final Deque<Intent> INTENTS = new ArrayDeque<>();

    /** Intents for other apps (browser, viewer, installer) that the app started since the launch. */
    public static final List<Intent> OUTSIDE = new ArrayList<>();
    /** Under ./run the device's gallery and camera answer a request for a picture; in the tests, the test does. */
    private static boolean apps;
    private static long clock;

    public static Activity launch(String cls) throws Exception {
        // an earlier start's background work ends with its process: let it finish, and drop what it posts
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end && busy(); ) {
            Thread.sleep(20);
        }
        for (int i = 0; i < 20; i++) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
                break;
            } catch (RuntimeException e) {
                System.out.println("(work of an earlier start: " + e + ")");
            }
        }
        StandIns.start();
        Robolectric.setupContentProvider(Media.class, android.provider.MediaStore.AUTHORITY);
        OUTSIDE.clear();
        // each launch is a new process on a device whose clock only moves on
        if (clock > android.os.SystemClock.uptimeMillis()) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(clock - android.os.SystemClock.uptimeMillis() + 1000));
        }
        for (ActivityController<? extends Activity> c : STACK) { // the screens of an earlier start end with it
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                System.out.println("(screen of an earlier start: " + e + ")");
            }
        }
        STACK.clear();
        for (ServiceController<? extends Service> c : SERVICES.values()) {
            try {
                c.destroy();
            } catch (RuntimeException e) {
                System.out.println("(service of an earlier start: " + e + ")");
            }
        }
        SERVICES.clear();
        // a new process: no hooks, local broadcast receivers or open IM store of an earlier start
        java.lang.reflect.Field lbm = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        java.lang.reflect.Field ctx = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mAppContext");
        lbm.setAccessible(true);
        ctx.setAccessible(true);
        if (lbm.get(null) != null && ctx.get(lbm.get(null)) != RuntimeEnvironment.getApplication()) {
            lbm.set(null, null);
        }
        com.dy.imsa.srv.ImDbI.free();
        java.lang.reflect.Field hs = org.cny.jwf.hook.Hooks.class.getDeclaredField("HS");
        hs.setAccessible(true);
        ((java.util.Map<?, ?>) hs.get(null)).clear();
        CODES.clear();
        INTENTS.clear();
        Application app = RuntimeEnvironment.getApplication();
        for (Intent srv; (srv = shadowOf(app).getNextStartedService()) != null; ) {
            startService(srv); // those the Application started, before its first screen binds to them
        }
        Intent it = new Intent(Intent.ACTION_MAIN).setClassName(app, cls);
        push(it, -1);
        return follow();
    }

    /** Whether the app's requests or background tasks are still running. */
    public static boolean busy() {
        return busy(android.os.AsyncTask.THREAD_POOL_EXECUTOR) || busy(org.cny.awf.net.http.H.POOL);
    }

    private static boolean busy(java.util.concurrent.Executor e) {
        return e instanceof java.util.concurrent.ThreadPoolExecutor && ((java.util.concurrent.ThreadPoolExecutor) e).getActiveCount() > 0;
    }

    @SuppressWarnings("unchecked")
    private static void push(Intent it, int code) throws Exception {
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(it.getComponent().getClassName());
        if (!STACK.isEmpty()) {
            STACK.peek().pause().stop();
        }
        android.os.Parcel p = android.os.Parcel.obtain(); // the started screen gets a copy, as on a device
        it.writeToParcel(p, 0);
        p.setDataPosition(0);
        it = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        STACK.push(Robolectric.buildActivity(c, it).setup());
        CODES.push(code);
        INTENTS.push(it);
    }

    /** The services the app started, by class name; Robolectric records a start, the host creates the service. */
    public static final java.util.Map<String, ServiceController<? extends Service>> SERVICES = new java.util.HashMap<>();

    @SuppressWarnings("unchecked")
    private static void startService(Intent it) throws Exception {
        String cls = it.getComponent().getClassName();
        ServiceController<? extends Service> c = SERVICES.get(cls);
        if (c == null) {
            c = Robolectric.buildService((Class<? extends Service>) Class.forName(cls), it).create();
            SERVICES.put(cls, c);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(it.getComponent(), c.get().onBind(it));
        }
        c.withIntent(it).startCommand(0, 0);
    }

    /** Runs the main looper for ms milliseconds, letting background work post back. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); // the clock moves with the time
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until the condition holds (after following started and finished activities), at most ms. */
    public static boolean waitFor(BooleanSupplier c, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            idle(20);
            follow();
            if (c.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** Creates the activities that were started, pops the finished ones; gives the foreground activity. */
    public static Activity follow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (boolean moved = true; moved; ) {
            moved = false;
            shadowOf(Looper.getMainLooper()).idle();
            Intent srv = shadowOf(app).getNextStartedService();
            if (srv != null && srv.getComponent() != null) {
                moved = true;
                startService(srv);
                continue;
            }
            ShadowActivity.IntentForResult next = shadowOf(app).getNextStartedActivityForResult();
            if (next != null) {
                moved = true;
                if (next.intent.getComponent() == null || next.intent.getComponent().getClassName().indexOf('.') < 0) {
                    String pkg = next.intent.getComponent() == null ? null : next.intent.getComponent().getPackageName();
                    if (next.intent.getComponent() == null) {
                        System.out.println("(intent for another app: " + next.intent + ")");
                        OUTSIDE.add(next.intent);
                        if (apps) {
                            Media.answer(top(), next.intent);
                        }
                        continue;
                    }
                    next.intent.setClassName(pkg, pkg + next.intent.getComponent().getClassName());
                }
                String cls = next.intent.getComponent().getClassName();
                boolean clear = (next.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
                boolean below = false;
                for (ActivityController<? extends Activity> c : STACK) {
                    below |= c.get().getClass().getName().equals(cls);
                }
                if (clear && below) {
                    while (!top().getClass().getName().equals(cls)) {
                        STACK.pop().pause().stop().destroy();
                        CODES.pop();
                        INTENTS.pop();
                    }
                }
                int mode = app.getPackageManager().getActivityInfo(next.intent.getComponent(), 0).launchMode;
                if (mode >= android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK && below) { // one instance: its task is brought up
                    while (!top().getClass().getName().equals(cls)) {
                        STACK.pop().pause().stop().destroy();
                        CODES.pop();
                        INTENTS.pop();
                    }
                    STACK.peek().newIntent(next.intent);
                    continue;
                }
                boolean single = (next.intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                        || mode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP;
                if (single && top() != null && top().getClass().getName().equals(cls)) {
                    STACK.peek().newIntent(next.intent);
                    continue;
                }
                if (clear && below) { // a standard activity under CLEAR_TOP is made anew
                    STACK.pop().pause().stop().destroy();
                    CODES.pop();
                    INTENTS.pop();
                }
                push(next.intent, next.requestCode);
            }
            while (!STACK.isEmpty() && STACK.peek().get().isFinishing()) {
                moved = true;
                ActivityController<? extends Activity> dc = STACK.pop();
                Activity done = dc.get();
                int code = CODES.pop();
                Intent it = INTENTS.pop();
                ShadowActivity sd = shadowOf(done);
                if (!STACK.isEmpty() && code >= 0) {
                    shadowOf(STACK.peek().get()).receiveResult(it, sd.getResultCode(), sd.getResultIntent());
                }
                dc.pause().stop().destroy();
                if (!STACK.isEmpty()) {
                    STACK.peek().restart().resume();
                }
            }
            // screens below the top that finished themselves leave too
            java.util.Iterator<ActivityController<? extends Activity>> a = STACK.iterator();
            java.util.Iterator<Integer> b = CODES.iterator();
            java.util.Iterator<Intent> c = INTENTS.iterator();
            while (a.hasNext()) {
                ActivityController<? extends Activity> ac = a.next();
                b.next();
                c.next();
                if (ac != STACK.peek() && ac.get().isFinishing()) {
                    a.remove();
                    b.remove();
                    c.remove();
                    ac.destroy();
                }
            }
        }
        if (top() != null) { // the window's focused view, as a device keeps it
            View d = top().getWindow().getDecorView();
            if (d.findFocus() == null) {
                d.requestFocus(View.FOCUS_DOWN);
            }
            if (d.findFocus() != null) {
                shadowOf(top()).setCurrentFocus(d.findFocus());
            }
        }
        clock = Math.max(clock, android.os.SystemClock.uptimeMillis());
        return top();
    }

    public static Activity top() {
        return STACK.isEmpty() ? null : STACK.peek().get();
    }

    /** The showing dialog or popup window's views first, then the foreground activity's. */
    public static List<View> roots() {
        List<View> r = new ArrayList<>();
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (pw != null && pw.isShowing()) {
            r.add(pw.getContentView());
        }
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            r.add(d.getWindow().getDecorView());
        }
        if (top() != null) {
            r.add(top().getWindow().getDecorView());
        }
        return r;
    }

    private static String idName(View v) {
        try {
            return v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static View find(View v, String key) {
        if (!v.isShown()) {
            return null;
        }
        if (key.equals(idName(v)) || (v instanceof TextView && key.contentEquals(((TextView) v).getText()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), key);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** A shown view by its id's name or by its text. */
    public static View view(String key) {
        for (View r : roots()) {
            View v = find(r, key);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** Clicks a view, a second after the last action as a person would; a row of a list is clicked as its list does it. */
    public static void click(String key) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        View v = view(key);
        if (v == null) {
            throw new IllegalStateException("no view " + key + " on\n" + screen());
        }
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            if (c.getParent() instanceof android.widget.TabHost) {
                // Robolectric hangs the tab indicators on the TabHost itself, after the child that holds the tabs
                android.widget.TabHost h = (android.widget.TabHost) c.getParent();
                int k = 0;
                while (h.getChildAt(k).findViewById(android.R.id.tabs) == null) {
                    k++;
                }
                h.setCurrentTab(h.indexOfChild(c) - k - 1);
                follow();
                return;
            }
            if (c.getParent() instanceof AdapterView && !c.isClickable()) {
                AdapterView<?> av = (AdapterView<?>) c.getParent();
                int pos = av.getPositionForView(c);
                av.performItemClick(c, pos, av.getItemIdAtPosition(pos));
                follow();
                return;
            }
            if (c.isClickable() || c.hasOnClickListeners()) {
                v = c;
                break;
            }
        }
        v.performClick();
        follow();
    }

    /** The back key, down and up, as the foreground screen gets it. */
    public static void pressBack() throws Exception {
        top().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        top().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        follow();
    }

    public static void type(String key, String text) {
        TextView v = (TextView) view(key);
        v.requestFocus();
        if (v.isFocused()) {
            shadowOf(top()).setCurrentFocus(v);
        }
        v.setText(text);
    }

    public static String screen() {
        StringBuilder b = new StringBuilder("== " + (top() == null ? "(none)" : top().getClass().getName()) + "\n");
        for (View r : roots()) {
            dump(r, b);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            b.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return b.toString();
    }

    private static void dump(View v, StringBuilder b) {
        if (!v.isShown()) {
            return;
        }
        String id = idName(v);
        CharSequence t = v instanceof TextView ? ((TextView) v).getText() : null;
        if (id != null || (t != null && t.length() > 0)) {
            b.append("  ").append(id == null ? "-" : id).append(t != null && t.length() > 0 ? " \"" + t + "\"" : "").append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }

    public static void png(String file) throws Exception {
        View d = top().getWindow().getDecorView();
        Bitmap bm = Bitmap.createBitmap(Math.max(1, d.getWidth()), Math.max(1, d.getHeight()), Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(bm));
        try (FileOutputStream o = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    @Test
    public void run() throws Exception {
        String[] a = System.getProperty("host.actions", "").split("\n");
        int i = 0;
        String launcher = "com.talrolix.zzxy.ZZXYMainActivity";
        if (a.length > 0 && a[0].equals("--rcp")) {
            launcher = "com.dy.rcp.activity.MainActivity";
            i++;
        }
        apps = true;
        // a device's runtime sets up its native constants on the main thread when the process starts; Robolectric's
        // native graphics do it at the first picture decoded, which fails on a loader's thread: decode one here first
        java.io.File first = java.io.File.createTempFile("first", ".png");
        try (FileOutputStream o = new FileOutputStream(first)) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        android.graphics.BitmapFactory.decodeFile(first.getPath());
        first.delete();
        launch(launcher);
        waitFor(() -> false, 1500);
        int n = 0;
        System.out.print(screen());
        png("target/screen-" + n++ + ".png");
        while (i < a.length) {
            String op = a[i++];
            if (op.isEmpty()) {
                continue;
            }
            System.out.println("> " + op);
            switch (op) {
                case "type": type(a[i++], a[i++]); break;
                case "click": click(a[i++]); break;
                case "longclick": view(a[i++]).performLongClick(); break;
                case "back": pressBack(); break;
                case "wait": waitFor(() -> false, Long.parseLong(a[i++])); break;
                default: throw new IllegalArgumentException("unknown action " + op);
            }
            waitFor(() -> false, 1000);
            System.out.print(screen());
            png("target/screen-" + n++ + ".png");
        }
    }
}
