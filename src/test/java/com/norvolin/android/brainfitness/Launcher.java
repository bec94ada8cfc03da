/*
 * main passes its arguments to a JUnit run of the nested Run test through the launcher.steps
 * property, because JUnitCore gives a test no arguments. It then prints failure traces and exits.
 * Run keeps its own back stack of ActivityControllers. After each step, settle plays the system's
 * part: it builds the activities the foreground starts and pops the ones that finish, delivering
 * their results. It also reports every sound as loaded and drives each GLSurfaceView renderer with
 * a stub GL10. Time moves only in 16 ms frames of the paused Choreographer and main looper. Real
 * sleeps keep the app's timer threads in step with that clock.
 */
package com.norvolin.android.brainfitness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric as the launcher icon would and plays the phone's part for the
 * steps given on the command line (README): VIEW_ID, swipe:VIEW_ID:left|right|up|down,
 * wait:MILLISECONDS and back. After each step it prints the foreground screen and writes its PNG.
 */
public class Launcher {

    /**
     * Steps are joined with spaces here and split on whitespace in run, so a step cannot itself
     * contain a space.
     */
    public static void main(String[] args) {
        System.setProperty("launcher.steps", String.join(" ", args));
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code is 0 only when the run had no failures.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode makes Canvas drawing produce real pixels, so the PNGs that report
     * writes show the actual screen.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        /** The back stack, foreground last, with the intent each was started for a result with. */
        private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        /**
         * Keyed by activity identity, this holds the intent and request code each screen was
         * started for a result with; finishTop removes the entry and uses it to send the result
         * back.
         */
        private final Map<Activity, ShadowActivity.IntentForResult> requests = new IdentityHashMap<>();
        /**
         * Keys join the pool's string form with the resource name, so each sound is reported
         * loaded at most once per pool.
         */
        private final Set<String> reportedLoads = new HashSet<>();
        /**
         * Holds surfaces by identity, so startSurfaces sets each one up only once and drawFrames
         * knows which ones to draw.
         */
        private final Set<GLSurfaceView> surfaces = Collections.newSetFromMap(new IdentityHashMap<>());
        /**
         * A stub GL10 on which every call does nothing and returns false, 0, 0f or null, so
         * renderers run without a real context. For example, glGenTextures leaves its array at 0,
         * which GlHelper.loadTexture treats as no texture made.
         */
        private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
                new Class<?>[] {GL10.class}, (proxy, method, methodArgs) -> {
                    Class<?> type = method.getReturnType();
                    if (type == boolean.class) {
                        return Boolean.FALSE;
                    }
                    return type == int.class ? (Object) 0 : type == float.class ? (Object) 0f : null;
                });
        /**
         * Counts screenshots so that the PNG names sort in step order.
         */
        private int shot;

        @Test
        public void run() throws Exception {
            // Frames come with the clock, every 16 ms as on a phone, so endless animations let the
            // looper go idle.
            ShadowChoreographer.setPaused(true);
            String app = RuntimeEnvironment.getApplication().getPackageName();
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(app);
            // The launch intent names the activity the launcher icon opens. Request code -1 marks
            // it as not started for a result, so no request is recorded for it.
            start(null, new ShadowActivity.IntentForResult(launch, -1, null));
            settle();
            report("start");
            String steps = System.getProperty("launcher.steps", "").trim();
            // An empty property gives no steps, so the run makes only the start report.
            for (String step : steps.isEmpty() ? new String[0] : steps.split("\\s+")) {
                // Splitting on ":" turns swipe:ID:dir into three parts and wait:MS into two;
                // anything else is taken as a view id to tap.
                String[] parts = step.split(":");
                if (parts[0].equals("wait")) {
                    // A missing or non-numeric value throws here, which fails the run.
                    waitFor(Long.parseLong(parts[1]));
                } else if (parts[0].equals("back")) {
                    back();
                } else if (parts[0].equals("swipe")) {
                    swipe(find(parts[1]), parts[2]);
                } else {
                    tap(find(parts[0]));
                }
                settle();
                report(step);
            }
        }

        private Activity foreground() {
            // The stack is never empty once the launcher activity has started, since settle never
            // pops the last entry.
            return stack.get(stack.size() - 1).get();
        }

        private Dialog dialog() {
            // Only the latest dialog counts, and only while it is showing; dialogs opened before
            // it are ignored.
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() ? dialog : null;
        }

        private View root() {
            Dialog dialog = dialog();
            // Views are looked up in the dialog when one is showing, otherwise in the foreground
            // screen.
            return dialog != null ? dialog.getWindow().getDecorView() : foreground().getWindow().getDecorView();
        }

        private View find(String idName) {
            // The name is resolved as an id in the app's own package; 0 means no id by that name
            // exists.
            int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id",
                    RuntimeEnvironment.getApplication().getPackageName());
            View view = id == 0 ? null : root().findViewById(id);
            if (view == null) {
                throw new IllegalArgumentException("no view " + idName + " on " + foreground().getClass().getName());
            }
            Rect visible = new Rect(0, 0, view.getWidth(), view.getHeight());
            // Asks any scrolling parents to bring the whole view on screen. A frame then runs so
            // the scroll is laid out before the view's visible rect is read.
            view.requestRectangleOnScreen(visible, true);
            frame();
            return view;
        }

        private void dispatch(MotionEvent event) {
            Dialog dialog = dialog();
            if (dialog != null) {
                // A showing dialog takes the touch, since it covers the screen.
                dialog.dispatchTouchEvent(event);
            } else {
                foreground().dispatchTouchEvent(event);
            }
            // Events come from MotionEvent.obtain's pool and are recycled as soon as they have
            // been dispatched.
            event.recycle();
        }

        /** The part of the view that shows, in its window: taps and swipes start at its centre. */
        private static Rect shown(View view) {
            Rect shown = new Rect();
            view.getGlobalVisibleRect(shown);
            return shown;
        }

        private void tap(View view) {
            Rect shown = shown(view);
            // The tap lands on the centre of the visible part, in window coordinates, which is
            // what dispatchTouchEvent takes.
            float x = shown.exactCenterX();
            float y = shown.exactCenterY();
            long down = SystemClock.uptimeMillis();
            dispatch(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            // Up comes 50 ms after down in event time, although no clock time passes between the
            // two.
            dispatch(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        }

        private void swipe(View view, String direction) {
            Rect shown = shown(view);
            float x = shown.exactCenterX();
            float y = shown.exactCenterY();
            // An unknown direction gives 0 for both dx and dy, so the down, the moves and the up
            // all land on the same point.
            float dx = direction.equals("left") ? -1 : direction.equals("right") ? 1 : 0;
            float dy = direction.equals("up") ? -1 : direction.equals("down") ? 1 : 0;
            long down = SystemClock.uptimeMillis();
            dispatch(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int i = 1; i <= 5; i++) {
                // Five moves, 40 px apart and 10 ms apart in event time. For example, a swipe left
                // from x = 300 moves to 260, 220, 180, 140 and 100.
                dispatch(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, x + dx * 40 * i, y + dy * 40 * i, 0));
            }
            // Up lands 200 px from the start, the same point as the last move, 60 ms after down.
            dispatch(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, x + dx * 200, y + dy * 200, 0));
        }

        private void back() {
            // Down then up, as a phone sends for back; a showing dialog gets both instead of the
            // screen.
            KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
            Dialog dialog = dialog();
            if (dialog != null) {
                dialog.dispatchKeyEvent(down);
                dialog.dispatchKeyEvent(up);
            } else {
                foreground().dispatchKeyEvent(down);
                foreground().dispatchKeyEvent(up);
            }
        }

        /** Frame by frame, that much time on the main looper's clock and as much real time for the app's timer threads. */
        private void waitFor(long millis) throws Exception {
            // Clock time and real time are measured from the same moment, so each round can sleep
            // off any lead the clock has over real time.
            long realStart = System.nanoTime(), clockStart = SystemClock.uptimeMillis();
            for (long passed = 0; passed < millis; ) {
                // GL frames are drawn once per round, before the looper frame.
                drawFrames();
                settle();  // one frame's time, more when an activity starts or finishes
                passed = SystemClock.uptimeMillis() - clockStart;
                // For example, if settle advanced the clock 16 ms while only 3 ms of real time
                // passed, this sleeps 13 ms; a negative lead sleeps 0.
                Thread.sleep(Math.max(0, passed - (System.nanoTime() - realStart) / 1_000_000));
            }
        }

        /** One frame's time: what is due runs, and the screen is laid out and drawn. */
        private void frame() {
            // With the Choreographer paused, idleFor runs frame callbacks as the clock passes
            // their times.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }

        /** Follows the activities the app starts and finishes, as the system would. */
        private void settle() throws Exception {
            // Repeats frames until nothing starts or finishes. A chain such as one screen
            // finishing and the one below starting another is followed to its end.
            for (boolean changed = true; changed; ) {
                changed = false;
                frame();
                Activity top = foreground();
                // Taking the record off the list means each start is followed only once.
                ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
                if (started != null) {
                    start(top, started);
                    changed = true;
                } else if (top.isFinishing() && stack.size() > 1) {
                    finishTop();
                    changed = true;
                } else if (top.isFinishing()) {
                    System.out.println("== the app has closed");
                    return;
                }
                // Sounds and GL surfaces of the foreground are handled on every round, so newly
                // started screens are covered too.
                loadSounds();
                startSurfaces(top.getWindow().getDecorView());
            }
        }

        @SuppressWarnings("unchecked")
        private void start(Activity from, ShadowActivity.IntentForResult started) throws Exception {
            Intent intent = started.intent;
            ComponentName component = intent.getComponent();
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
            // With CLEAR_TOP, the topmost screen of the same class and everything above it are
            // destroyed before a new instance is built. For example, with stack A, B, C, starting
            // A with CLEAR_TOP destroys C, B and A.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                for (int i = stack.size() - 1; i >= 0; i--) {
                    if (stack.get(i).get().getClass() == type) {
                        while (stack.size() > i) {
                            ActivityController<? extends Activity> removed = stack.remove(stack.size() - 1);
                            removed.pause().stop().destroy();
                        }
                        break;
                    }
                }
            }
            // The current top loses focus and is stopped. This is skipped when the starter was
            // destroyed by CLEAR_TOP and when the launcher activity is started with no starter.
            if (!stack.isEmpty() && from != null && !from.isDestroyed()) {
                stack.get(stack.size() - 1).windowFocusChanged(false).pause().stop();
            }
            // setup runs create, start, resume and visible; a frame then lays the screen out
            // before it gets window focus.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            frame();
            controller.windowFocusChanged(true);
            // A negative request code means a plain startActivity, so no result will be sent back.
            if (started.requestCode >= 0) {
                requests.put(controller.get(), started);
            }
            stack.add(controller);
        }

        private void finishTop() {
            ActivityController<? extends Activity> finished = stack.remove(stack.size() - 1);
            Activity done = finished.get();
            // The finished screen is destroyed before the one below it is restarted.
            finished.pause().stop().destroy();
            ActivityController<? extends Activity> previous = stack.get(stack.size() - 1);
            ShadowActivity.IntentForResult request = requests.remove(done);
            // The result goes back only when the screen was started for a result and the one below
            // is not finishing too. A screen below that is finishing is popped on the next round
            // of settle.
            if (request != null && !previous.get().isFinishing()) {
                shadowOf(previous.get()).receiveResult(request.intent, shadowOf(done).getResultCode(),
                        shadowOf(done).getResultIntent());
            }
            // restart, start, resume and visible bring a stopped activity back to the front.
            previous.restart().start().resume().visible();
            frame();
            previous.windowFocusChanged(true);
        }

        /** A phone reports each sound as loaded; Robolectric never does. */
        private void loadSounds() {
            List<SoundPool> pools = new ArrayList<>();
            // The search starts at the foreground activity and goes at most two levels deep into
            // the app's own objects.
            collect(foreground(), 0, pools, Collections.newSetFromMap(new IdentityHashMap<>()));
            for (SoundPool pool : pools) {
                // Every raw resource is tried on every pool. A sound the pool has not loaded is
                // caught, and its key is recorded only on success, so it is tried again in later
                // rounds.
                for (Field raw : R.raw.class.getFields()) {
                    try {
                        if (!reportedLoads.contains(pool + raw.getName())) {
                            shadowOf(pool).notifyResourceLoaded(raw.getInt(null), true);
                            reportedLoads.add(pool + raw.getName());
                        }
                    } catch (Exception | AssertionError notLoaded) {
                        // this pool has not loaded that sound (yet)
                    }
                }
            }
        }

        private void collect(Object holder, int depth, List<SoundPool> pools, Set<Object> seen) {
            // Stops at null, at any depth beyond 2 and at objects already seen, which also breaks
            // reference cycles.
            if (holder == null || depth > 2 || !seen.add(holder)) {
                return;
            }
            // Walks up the superclasses but stops before Activity or Object, so the activity's
            // framework fields are not searched.
            for (Class<?> type = holder.getClass(); type != null && type != Object.class && type != Activity.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    // && binds before ||, so static fields are read only at depth 0, on the
                    // activity itself, while primitive fields are skipped at every depth.
                    if (Modifier.isStatic(field.getModifiers()) && depth > 0 || field.getType().isPrimitive()) {
                        continue;
                    }
                    try {
                        field.setAccessible(true);
                        Object value = field.get(holder);
                        if (value instanceof SoundPool) {
                            pools.add((SoundPool) value);
                        } else if (value != null && value.getClass().getName().startsWith("com.norvolin.")) {
                            collect(value, depth + 1, pools, seen);
                        }
                    } catch (Exception | LinkageError inaccessible) {
                        // not a field the app's sounds live in
                    }
                }
            }
        }

        /**
         * Plays the GL thread's part: surface created and changed once, then frames as time passes.
         * Robolectric's own GL thread would start EGL, which it can't, so it ends first.
         */
        private void startSurfaces(View view) throws Exception {
            // A surface is set up only the first time it is met; any other view is searched
            // through its children.
            if (view instanceof GLSurfaceView && surfaces.add((GLSurfaceView) view)) {
                GLSurfaceView surface = (GLSurfaceView) view;
                GLSurfaceView.Renderer renderer = renderer(surface);
                if (renderer != null) {
                    Object thread = field(surface, "mGLThread");
                    Method exit = thread.getClass().getDeclaredMethod("requestExitAndWait");
                    exit.setAccessible(true);
                    // requestExitAndWait blocks until GLSurfaceView's own GL thread has exited.
                    exit.invoke(thread);
                    surface.surfaceCreated(surface.getHolder());
                    surface.surfaceChanged(surface.getHolder(), PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
                    // The renderer receives the stub GL and a null EGLConfig.
                    renderer.onSurfaceCreated(gl, null);
                    renderer.onSurfaceChanged(gl, view.getWidth(), view.getHeight());
                    drawFrame(surface, renderer);
                }
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    startSurfaces(((ViewGroup) view).getChildAt(i));
                }
            }
        }

        private void drawFrames() throws Exception {
            for (GLSurfaceView surface : surfaces) {
                GLSurfaceView.Renderer renderer = renderer(surface);
                // Surfaces of screens that were destroyed or detached stay in the set but are no
                // longer drawn.
                if (renderer != null && surface.isAttachedToWindow()) {
                    drawFrame(surface, renderer);
                }
            }
        }

        /** As the GL thread does: first the events the app queued for it, then the frame. */
        @SuppressWarnings("unchecked")
        private void drawFrame(GLSurfaceView surface, GLSurfaceView.Renderer renderer) throws Exception {
            Object thread = field(surface, "mGLThread");
            List<Runnable> queue = (List<Runnable>) field(thread, "mEventQueue");
            List<Runnable> events;
            // The copy and clear happen under the lock that GLSurfaceView's queueEvent takes, so
            // events queued from the main thread are not lost between the two.
            synchronized (field(null, "sGLThreadManager")) {
                events = new ArrayList<>(queue);
                queue.clear();
            }
            for (Runnable event : events) {
                // Queued events run on this thread, in order, before onDrawFrame.
                event.run();
            }
            renderer.onDrawFrame(gl);
        }

        private static GLSurfaceView.Renderer renderer(GLSurfaceView view) throws Exception {
            return (GLSurfaceView.Renderer) field(view, "mRenderer");
        }

        /** A private field of GLSurfaceView (static with a null holder) or of its GL thread. */
        private static Object field(Object holder, String name) throws Exception {
            // GLSurfaceView's fields are read from GLSurfaceView itself, never from the subclass
            // an app uses; other holders, such as the GL thread, use their own class.
            Field field = (holder == null || holder instanceof GLSurfaceView ? GLSurfaceView.class : holder.getClass()).getDeclaredField(name);
            field.setAccessible(true);
            return field.get(holder);
        }

        private void report(String step) throws Exception {
            Activity top = foreground();
            System.out.println("== " + step + " -> " + top.getClass().getName());
            List<String> texts = new ArrayList<>();
            texts(top.getWindow().getDecorView(), texts);
            Dialog dialog = dialog();
            if (dialog != null) {
                texts.add("[dialog]");
                texts(dialog.getWindow().getDecorView(), texts);
            }
            for (String text : texts) {
                System.out.println("   " + text);
            }
            View screen = top.getWindow().getDecorView();
            // The bitmap is at least 1 x 1, since createBitmap rejects a zero size, for example
            // before the first layout.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            screen.draw(canvas);
            if (dialog != null) {
                View window = dialog.getWindow().getDecorView();
                // A translucent black scrim covers the screen, then the dialog is drawn centred on
                // it. For example, a 1080 x 1920 screen and a 900 x 600 dialog put the dialog at
                // (90, 660).
                canvas.drawColor(0x88000000);
                canvas.save();
                canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
            File dir = new File("target/screens");
            dir.mkdirs();
            // The name is the counter padded to two digits, then the step with every character
            // other than letters, digits and _ turned into _. For example, swipe:list:left gives
            // 03-swipe_list_left.png.
            File png = new File(dir, String.format("%02d-%s.png", shot++, step.replaceAll("[^A-Za-z0-9_]", "_")));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   screen: " + png.getPath());
        }

        private static void texts(View view, List<String> texts) {
            // Hidden and gone views are left out, together with their children.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                // Views with no positive id print without a name, and line breaks become spaces so
                // each text stays on one line.
                String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) + ": " : "";
                texts.add(id + ((TextView) view).getText().toString().replace('\n', ' '));
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts(((ViewGroup) view).getChildAt(i), texts);
                }
            }
        }
    }
}
