/*
 * Drives a real launch from the package's launch intent through splash, guide and main screen.
 * open builds each activity from an intent, next picks up whatever the current screen started, and
 * capture renders the window into a numbered PNG and prints its visible texts. Time moves only
 * when the main looper is idled, so each step idles long enough for the screen's timers before
 * asking for the next activity. Once next finds nothing started, the remaining steps are skipped.
 */
package com.telvetia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvetia.android.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command: runs the app as Android starts it, against the backend replacement on 127.0.0.1,
 * and writes a PNG and the texts of each screen it reaches into target/screens/.
 * Run with: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Output folder, overridable with -Dscreens.dir; start creates it with mkdirs before the first
     * capture.
     */
    private final File screens = new File(System.getProperty("screens.dir", "target/screens"));
    /**
     * Capture counter, so file names sort in screen order: the first is 01-<Activity>.png, the
     * twelfth 12-<Activity>.png.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        // The returned base URL is set before any activity is built, so every screen's requests go
        // to the local backend replacement.
        System.setProperty("media.baseUrl", BackendServer.start(0));
        screens.mkdirs();
        // external storage mounted as a phone has it, so the splash cover can be saved and shown
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = open(launch);
        // the splash counts down 3 s, then opens the game guide on a first run
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Null when nothing was started, for example if the countdown had not ended; the following
        // steps then do nothing.
        activity = next(activity);
        if (activity != null) {
            // option1 is the guide's first game choice; the guide then starts the main screen,
            // picked up after one more second of idling.
            activity.findViewById(R.id.option1).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            activity = next(activity);
        }
        if (activity != null) {
            // Called reflectively, so this works on whatever activity class was opened; getMethod
            // throws NoSuchMethodException if that screen has no public openDrawer.
            activity.getClass().getMethod("openDrawer").invoke(activity);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            capture(activity, "drawer");
        }
    }

    private Activity next(Activity from) throws Exception {
        // Takes the oldest started-activity intent off the application's queue, so each call
        // consumes one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : open(intent);
    }

    private Activity open(Intent intent) throws Exception {
        // The class comes from the intent's explicit component; an intent without one would fail
        // here with a NullPointerException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, the order the system uses.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        capture(activity, type.getSimpleName());
        return activity;
    }

    private void capture(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Measured and laid out by hand at a fixed 480x800, so every capture has the same size
        // whatever the screen's content.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // %02d pads the counter: a third capture of the splash is written as
        // 03-SplashActivity.png.
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("screen " + file + ":" + texts);
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so only labels that show something are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
