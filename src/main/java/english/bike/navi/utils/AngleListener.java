/*
 * One-method callback that CompassSensor calls with each new heading.
 */
package english.bike.navi.utils;

/**
 * Receives the compass heading from CompassSensor, in degrees clockwise from north.
 */
public interface AngleListener {
    void onGetAngle(float angle);
}
