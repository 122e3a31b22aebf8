/*
 * Combines accelerometer and magnetometer readings into a compass heading and pushes it to an
 * AngleListener. The last vector of each sensor is kept in a field. Each event refreshes one of
 * those fields and, once both are set, recomputes the heading from the rotation matrix, so events
 * from either sensor produce output.
 */
package english.bike.navi.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Compass over the accelerometer and the magnetic field sensor. Between start() and stop(), each
 * reading once both sensors have reported gives the listener the heading in degrees (0-360,
 * clockwise from north).
 */
public class CompassSensor implements SensorEventListener {
    private final SensorManager sensorManager;
    private final AngleListener listener;
    /**
     * Latest reading of each sensor; each stays null until that sensor first reports, and no
     * heading is sent before both are set.
     */
    private float[] gravity;
    private float[] geomagnetic;

    public CompassSensor(Context context, AngleListener listener) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.listener = listener;
    }

    public void start() {
        register(Sensor.TYPE_ACCELEROMETER);
        register(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    private void register(int type) {
        Sensor sensor = sensorManager.getDefaultSensor(type);
        // A device without the sensor is skipped; if either sensor is absent, no heading is ever
        // delivered.
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Copied because the platform may reuse the values array for later events.
            gravity = event.values.clone();
        } else {
            geomagnetic = event.values.clone();
        }
        float[] rotation = new float[9];
        if (gravity != null && geomagnetic != null
                && SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            float[] orientation = new float[3];
            SensorManager.getOrientation(rotation, orientation);
            // The azimuth comes in radians from -pi to pi and is mapped to 0-360; e.g. -90 degrees
            // gives (-90 + 360) % 360 = 270, which is west.
            listener.onGetAngle(((float) Math.toDegrees(orientation[0]) + 360f) % 360f);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
