/*
 * Shows a rest screen: an animated GIF plus a lock button that opens a MathVerifyDialog. Each
 * constructor inflates the screen layout, injects its views with xUtils, and starts the GIF. The
 * dialog is created only by the constructor that takes a verify listener, so only instances built
 * that way can respond to the lock button or to showSleepDialog. The GIF can be stopped and
 * restarted through stopGif and startGif.
 */
package com.tellalia.txb.erge.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zendevio.erge.R;
import com.tellalia.txb.erge.view.widget.dialog.MathVerifyDialog;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 休息专用view，显示休息界面
 */

public class SleepLayout extends FrameLayout {


    @ViewInject(R.id.txb_rest_gif)
    private GifImageView restGifView;


    @ViewInject(R.id.lock)
    private ImageView lockView;

    private GifDrawable gifDrawable;
    private Context context;

    private MathVerifyDialog.OnVerifyResultListener verifyListener;

    private MathVerifyDialog sleepDialog;

    /**
     * Only this constructor assigns sleepDialog; the verify result goes to the given listener.
     */
    public SleepLayout(Context context, MathVerifyDialog.OnVerifyResultListener listener){
        this(context);
        sleepDialog = new MathVerifyDialog(context, listener);
    }

    public SleepLayout(Context context) {
        super(context);
        init(context);
    }

    public SleepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SleepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        this.context = context;

        inflateLayout(context);

        startGif();


    }

    private void inflateLayout(Context context) {
        // Inflated without a parent and then added full size, so the screen fills this
        // FrameLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.view_sleep_layout, null, false);
        this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Fills the @ViewInject fields and binds the @Event method; this must run before startGif,
        // which reads restGifView.
        x.view().inject(this, view);
    }

    /**
     * The first call requires restGifView's drawable to be a GifDrawable and starts it; later
     * calls reset the same drawable instead of fetching it again.
     */
    public void startGif(){

        if (gifDrawable == null){
            gifDrawable = (GifDrawable) restGifView.getDrawable();
            gifDrawable.start();
        } else {
            gifDrawable.reset();
        }

    }

    /**
     * gifDrawable is always set by this point, because every constructor calls startGif through
     * init.
     */
    public void stopGif(){
        gifDrawable.stop();
    }


    /**
     * Bound by xUtils to the lock view; it opens the same dialog as showSleepDialog.
     */
    @Event(R.id.lock)
    private void onClick(View view){
        sleepDialog.showVerify(0, false);
    }

    /**
     * 弹出解锁验证对话框
     */
    public void showSleepDialog(){
        sleepDialog.showVerify(0, false);
    }

}
