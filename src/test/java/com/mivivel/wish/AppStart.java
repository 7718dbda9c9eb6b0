/*
 * Starts a local server and stores its URL in a system property under ServerInterceptor's key,
 * then runs the app in native graphics mode at a fixed 360x640 dp xhdpi configuration. run()
 * builds the launcher activity and idles the main looper so delayed routing can fire. It then
 * builds whichever activity was started next, using that intent. The reached screen's visible
 * texts are printed by a recursive walk and its decor view is drawn to a PNG. The server is
 * stopped in a finally block.
 */
package com.mivivel.wish;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import com.mivivel.wish.net.ServerInterceptor;
import com.mivivel.wish.server.WishServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start runner (README, "Start the app"): does the host's part, as Android would. It starts the
 * server replacement and points the app at it, launches the manifest's launcher activity, lets the splash route, prints the screen it reached with its visible
 * texts and draws it to target/screenshots/start.png. Left out of the normal test run; pick it with
 * -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // start() returns the server, so it is already running when its URL is read.
        WishServer server = new WishServer().start();
        // The property is set before any activity exists, so code reading it during start-up sees
        // the local URL.
        System.setProperty(ServerInterceptor.SERVER_PROPERTY, server.url());
        try {
            run();
        } finally {
            // Runs even when run() throws, so the server is not left running.
            server.stop();
        }
    }

    private void run() throws Exception {
        Class<? extends Activity> launcher;
        try {
            // The launcher is looked up by name at run time, so this test compiles without the
            // class. If the class is absent, run() prints a note and returns without failing.
            launcher = Class.forName("com.mivivel.wish.activity.LaunchActivity").asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("LaunchActivity is not yet in the build: README.md, \"Not yet in the build\", "
                    + "names the files that keep it out.");
            return;
        }
        // setup() drives the lifecycle through resume, and visible() makes the window visible so
        // the decor view is laid out and has a size.
        Activity activity = Robolectric.buildActivity(launcher).setup().visible().get();
        // the splash waits before it routes
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        // Robolectric records started activities instead of launching them; this takes the
        // earliest one not yet consumed.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // If the splash started nothing, the launcher itself is the screen printed and drawn.
        if (next != null && next.getComponent() != null) {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // Building with the recorded intent passes its extras to the routed screen.
            activity = Robolectric.buildActivity(screen, next).setup().visible().get();
            // Two seconds of idle time let work posted by the new screen run before capture.
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        }
        System.out.println("Screen reached: " + activity.getClass().getName());
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        // The bitmap takes the decor view's laid-out size; createBitmap requires both dimensions
        // to be above zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/start.png");
        // Creates the directory chain if it does not already exist.
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Drawn to " + out.getPath());
    }

    private static void printTexts(View view) {
        // A non-visible view skips its whole subtree, including any visible children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text views with empty text are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Walks children depth-first in index order, so texts print in view-tree order.
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
