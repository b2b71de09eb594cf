package com.tellalia.txb.erge.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.tellalia.txb.erge.view.activity.PlayVideoActivity;

/**
 * The sitting-posture reminder: while registered, it watches the accelerometer and pauses the
 * video behind its cover when the screen faces downwards (the child lies on the back), and plays
 * on when the screen is held up again.
 */
public class OrientationListener implements SensorEventListener {

    /** How far gravity may point out of the screen's back before the posture counts as lying. */
    private static final float LYING_Z = -SensorManager.GRAVITY_EARTH / 2;

    private final PlayVideoActivity activity;
    private final SensorManager sensorManager;
    private boolean lying;

    public OrientationListener(Activity activity) {
        this.activity = (PlayVideoActivity) activity;
        this.sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    }

    public void register() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unregister() {
        sensorManager.unregisterListener(this);
        lying = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        boolean nowLying = event.values[2] < LYING_Z;
        if (nowLying != lying) {
            lying = nowLying;
            activity.toggleCoverPlayback(nowLying);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
