/*
 * While started, takes accelerometer readings and treats any reading whose total acceleration
 * exceeds 1.8 g as a shake, calling the listener at most once per second. mStarted stops repeated
 * start calls from registering twice and makes stop do nothing before a successful start.
 */
package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Watches the accelerometer between start() and stop() and calls its listener on a shake.
 */
public class ShakeListener implements SensorEventListener {
    /**
     * The magnitude includes gravity, so a phone at rest reads about 9.81 and the threshold is
     * about 17.65 m/s².
     */
    private static final float SHAKE_THRESHOLD = 1.8f * SensorManager.GRAVITY_EARTH;
    private static final long SHAKE_INTERVAL = 1000;

    public interface OnShakeListener {
        boolean onShake();
    }

    private final SensorManager mSensorManager;
    private OnShakeListener mListener;
    private boolean mStarted;
    private long mLastShake;

    public ShakeListener(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        mListener = listener;
    }

    public void start() {
        // Without a sensor service or an accelerometer the listener just stays unstarted.
        if (mStarted || mSensorManager == null) {
            return;
        }
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            // mStarted takes the result of registration, so a failed register leaves it false and
            // a later start tries again.
            mStarted = mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        if (mStarted) {
            mSensorManager.unregisterListener(this);
            mStarted = false;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        long now = SystemClock.elapsedRealtime();
        // Example: (14, 8, 9.8) gives sqrt(356.04) ≈ 18.87, which counts, while (12, 8, 9.8) gives
        // ≈ 17.44, which does not. mLastShake starts at 0 and elapsedRealtime counts from boot, so
        // the first strong reading passes.
        if (Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD && now - mLastShake > SHAKE_INTERVAL) {
            mLastShake = now;
            if (mListener != null) {
                // The boolean returned by onShake is ignored.
                mListener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
