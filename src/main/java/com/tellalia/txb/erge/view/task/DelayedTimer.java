/*
 * Runs one TimerTask once after a fixed delay on its own Timer thread; stop cancels both task and
 * timer, after which this instance cannot be scheduled again.
 */
package com.tellalia.txb.erge.view.task;

import java.util.Timer;
import java.util.TimerTask;

public class DelayedTimer {
    private Timer timer;
    private TimerTask task;
    private long delay;

    public DelayedTimer(long delay, TimerTask task) {
        this.task = task;
        this.delay = delay;
        if (timer == null) {
            timer = new Timer();
        }
    }

    public void start() {
        timer.schedule(task, delay);
    }

    public void stop() {
        if (timer != null) {
            if (task != null) {
                task.cancel();
                task = null;
            }
            timer.cancel();
            timer = null;
        }
    }
}
