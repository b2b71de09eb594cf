/*
 * Launches the app's launcher activity under Robolectric on a 960x600 landscape screen with native
 * graphics. It then drives the main looper for about five seconds of wall time, draws the
 * activity's window into a PNG and prints the visible texts. The static block calls
 * TestServer.baseUrl() as soon as this class is initialized, which starts the server replacement
 * and sets the api.base.url and signin.base.url properties. print walks a view tree: first the
 * activity's window, then the latest dialog's window if one is still showing.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import testsupport.TestServer;

/**
 * The start command (README, "Start the app"), not a test: starts the server replacement, then,
 * with Robolectric as the host, creates the Application and launches the manifest's launcher
 * activity; saves a screenshot to target/screen.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h600dp-land")
public class StartApp {

    static {
        System.out.println("[start] server replacement at " + TestServer.baseUrl());
    }

    @Test
    public void start() throws Exception {
        // getLaunchIntentForPackage gives null when the manifest declares no launcher activity,
        // and the next statement would then throw.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The activity class is loaded by name from the intent's component; setup() takes it
        // through create, start and resume and makes it visible.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // await with an always-true condition skips its loop and only idles the looper for 50 ms.
        // So each pass moves the looper clock 50 ms with no sleep, and the looper clock can run
        // far past five seconds. For example, at 1 ms of wall time per pass, about 5000 passes
        // move it roughly 250 s.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            TestServer.await(() -> true);
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a width or height of zero makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if the target
        // folder does not exist.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] " + activity.getClass().getSimpleName() + ", screenshot " + file.getAbsolutePath());
        print(screen);
        // The latest dialog may already be dismissed, so it is printed only while it still shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[start] dialog:");
            print(dialog.getWindow().getDecorView());
        }
    }

    /**
     * Prints depth-first. A view that is not VISIBLE hides its whole subtree, a TextView with text
     * is printed without descending, and a TextView with empty text prints nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[start]   " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
