/*
 * Registers itself for accelerometer events between onResume and onPause, which the owning screen
 * must call in pairs. On each event it compares the total acceleration with a threshold. A strong
 * enough reading, at most once per quiet period, opens the new-feedback screen through
 * MaFeedbackAgent.
 */
package com.galnovex.ma.platform.modul.feedback;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * While resumed, a shake of the device opens the new-feedback screen.
 */
public class ShakeSensor implements SensorEventListener {
    /**
     * Compared with the vector length, which includes gravity of about 9.8 at rest, so roughly
     * twice gravity is needed.
     */
    private static final float SHAKE_ACCELERATION = 19f;
    private static final long QUIET_MILLIS = 2000;
    private final Context context;
    private final SensorManager sensorManager;
    private long lastShake;

    public ShakeSensor(Context context) {
        this.context = context;
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void onResume() {
        if (sensorManager != null) {
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (accelerometer != null) {
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    public void onPause() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // E.g. (15, 10, 8) gives sqrt(389) ≈ 19.7, above 19, while a device at rest gives about
        // 9.8.
        double acceleration = Math.sqrt(x * x + y * y + z * z);
        long now = System.currentTimeMillis();
        // lastShake starts at 0, so the first shake always passes the time check. Later shakes
        // within 2000 ms of the last accepted one are ignored.
        if (acceleration > SHAKE_ACCELERATION && now - lastShake > QUIET_MILLIS) {
            lastShake = now;
            MaFeedbackAgent.openFeedbackSaveActivity(context);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
