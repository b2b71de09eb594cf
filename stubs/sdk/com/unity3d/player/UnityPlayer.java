// Stand-in for the Unity engine's player view (an engine, not rebuilt): a plain FrameLayout that keeps the messages sent to the game.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer extends FrameLayout {

    /** Each message sent to the game as {game object, method, argument}, oldest first. */
    public static final List<String[]> sentMessages = new CopyOnWriteArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String argument) {
        sentMessages.add(new String[]{gameObject, method, argument});
    }

    /** The lifecycle calls have no engine to drive here. */
    public void start() {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public void lowMemory() {
    }

    public void configurationChanged(Configuration configuration) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public boolean injectEvent(InputEvent event) {
        return false;
    }

    public void destroy() {
        removeAllViews();
        kill();
    }

    /** The engine ends its process here; the stand-in has none of its own to end. */
    protected void kill() {
    }

    public boolean addViewToPlayer(View view, boolean trueColor8888) {
        addView(view);
        return true;
    }

    protected int getSplashMode() {
        return 0;
    }
}
