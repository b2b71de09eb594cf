package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import appserver.AppServer;

/**
 * The server replacement for tests: started once per JVM, with api.base.url and signin.base.url
 * pointing the app and its WeChat and QQ sign-in at it. Call baseUrl() before the app's classes
 * load (e.g. in @BeforeClass).
 */
public final class TestServer {

    private TestServer() {
    }

    public static synchronized String baseUrl() {
        String url = System.getProperty("api.base.url");
        if (url == null) {
            try {
                url = AppServer.start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("api.base.url", url);
            System.setProperty("signin.base.url", url);
        }
        return url;
    }

    /**
     * Runs the main looper (its clock moving on) until the condition holds, while the app's
     * requests are answered on other threads; fails after thirty seconds.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Taps the view after a pause: xUtils drops a click that comes within 300 ms (wall clock) of the one before. */
    public static void tap(View view) {
        try {
            Thread.sleep(350);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        view.performClick();
    }

    /** Creates the manifest's Picasso provider, which the screens' images need and Robolectric leaves to the test. */
    public static void startPicasso() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.zendevio.erge.com.squareup.picasso");
    }
}
