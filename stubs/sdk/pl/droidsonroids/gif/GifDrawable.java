// Stand-in for android-gif-drawable's GifDrawable (its decoder is a native Android library that cannot run on the JVM host): it shows the image's first frame and keeps the animation state.
package pl.droidsonroids.gif;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class GifDrawable extends LayerDrawable implements Animatable {

    private boolean running;

    public GifDrawable(Drawable firstFrame) {
        super(new Drawable[]{firstFrame});
    }

    @Override
    public void start() {
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /** Starts over from the first frame. */
    public void reset() {
        running = true;
    }
}
