/*
 * SpeedometerView calls this once for each major tick, and it draws no labels while none is set.
 */
package com.english.speedometertest;

/**
 * Turns a major tick's speed into the label the speedometer draws beside it; the second
 * argument is the dial's maximum speed.
 */
public interface LabelConverter {
	String convert(double speed, double maxSpeed);
}
