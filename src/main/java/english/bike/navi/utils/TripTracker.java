/*
 * Adds successive fixes into totals on one shared tracker. The first fix after a reset sets the
 * start time. Each later fix adds its distance, its time span and a share of MET-hours weighted by
 * speed. The getters turn these totals into strings in US format and take elapsed time from fix
 * times, not the clock, so the time stops advancing when fixes stop. Call reset between trips;
 * every method that touches state is synchronized on the instance.
 */
package english.bike.navi.utils;

import android.content.Context;
import android.location.Location;

import java.util.Locale;

/**
 * The app's shared trip recorder, fed with GPS fixes by the riding info and navigation screens.
 * Speed comes from the fix (or from the distance since the last fix), time from the fixes' times,
 * and calories from MET values of cycling speeds times the rider's weight stored by the settings
 * screen ("weight" in "pbnPref").
 */
public class TripTracker {

	private static TripTracker instance;

	/**
	 * Application context of the latest getInstance caller; it is used only to read the weight.
	 */
	private Context context;
	private Location lastLocation;
	/**
	 * The time of the trip's first fix, not the wall clock.
	 */
	private long startTime;
	private double distance;       // metres
	private double currentSpeed;   // km/h
	private double maxSpeed;       // km/h
	private double metHours;       // MET x hours ridden, times the weight gives kcal

	/** The one tracker; it reads the weight through the application of the latest caller. */
	public static synchronized TripTracker getInstance(Context context) {
		if (instance == null) {
			instance = new TripTracker();
		}
		instance.context = context.getApplicationContext();
		return instance;
	}

	/**
	 * Adds a fix to the trip: distance and calories since the last fix, current and max speed.
	 */
	public synchronized void onLocationUpdate(Location location) {
		if (lastLocation == null) {
			startTime = location.getTime();
			// The first fix adds no distance and no MET-hours; it only sets the start time and the
			// speed reading.
			currentSpeed = location.hasSpeed() ? location.getSpeed() * 3.6 : 0;
		} else {
			double meters = lastLocation.distanceTo(location);
			// Fix times are in milliseconds; e.g. fixes 5000 ms apart give 5000 / 3,600,000, about
			// 0.00139 h.
			double hours = (location.getTime() - lastLocation.getTime()) / 3600000.0;
			distance += meters;
			// A zero or negative time span gives a speed of 0, so its MET is 0 and the segment
			// adds no calories.
			double segmentSpeed = hours > 0 ? meters / 1000 / hours : 0;
			// The fix's own speed in m/s takes precedence over the segment estimate, and
			// multiplying by 3.6 gives km/h; e.g. 5 m/s is 18 km/h.
			currentSpeed = location.hasSpeed() ? location.getSpeed() * 3.6 : segmentSpeed;
			// Calories use the segment speed, not the reported one; e.g. 50 m in 10 s is 18 km/h,
			// MET 6.8, which adds 6.8 × 10/3600, about 0.019 MET-hours.
			metHours += met(segmentSpeed) * hours;
		}
		// The maximum also takes in the first fix's speed.
		maxSpeed = Math.max(maxSpeed, currentSpeed);
		lastLocation = location;
	}

	/** Cycling MET by speed in km/h (Compendium of Physical Activities); standing still is 0. */
	private static double met(double speed) {
		// Each band includes its lower bound and excludes its upper one; e.g. 16.0 km/h already
		// gets 6.8.
		if (speed < 1) return 0;
		if (speed < 16) return 4.0;
		if (speed < 19) return 6.8;
		if (speed < 22.5) return 8.0;
		if (speed < 25.5) return 10.0;
		if (speed < 30.5) return 12.0;
		return 15.8;
	}

	/** Clears the whole trip; the next fix starts a new one. */
	public synchronized void reset() {
		lastLocation = null;
		startTime = 0;
		distance = 0;
		currentSpeed = 0;
		maxSpeed = 0;
		metHours = 0;
	}

	/** Current speed in km/h, rounded to a whole number. */
	public synchronized int getCurrentSpeed() {
		return (int) Math.round(currentSpeed);
	}

	private long elapsedMillis() {
		// Time from the first fix to the latest fix; 0 before any fix arrives.
		return lastLocation == null ? 0 : lastLocation.getTime() - startTime;
	}

	public synchronized String getMaxSpeedText() {
		return String.format(Locale.US, "%.1f km/h", maxSpeed);
	}

	/** Distance over elapsed time. */
	public synchronized String getAverageSpeedText() {
		long millis = elapsedMillis();
		// E.g. 9000 m over 1,800,000 ms is 9 km / 0.5 h = 18.0 km/h; with no elapsed time the
		// average is 0.
		double average = millis > 0 ? distance / 1000 / (millis / 3600000.0) : 0;
		return String.format(Locale.US, "%.1f km/h", average);
	}

	public synchronized String getDistanceText() {
		return String.format(Locale.US, "%.2f km", distance / 1000);
	}

	/** Time since the trip's first fix as h:mm:ss. */
	public synchronized String getElapsedTimeText() {
		long seconds = elapsedMillis() / 1000;
		// E.g. 3725 s gives 1:02:05; hours don't wrap, so 25 hours shows as 25:00:00.
		return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	public synchronized String getAltitudeText() {
		double altitude = lastLocation == null ? 0 : lastLocation.getAltitude();
		// Shows the latest fix's altitude; a fix without altitude reads as 0.
		return String.format(Locale.US, "%d m", Math.round(altitude));
	}

	/**
	 * Calories for the weight now set, so setting it later corrects the whole trip; unset counts
	 * as 80 kg, the weight picker's default.
	 */
	public synchronized String getCaloriesText() {
		// The weight is stored as a string and parsed here on every call.
		String weight = context.getSharedPreferences("pbnPref", Context.MODE_PRIVATE)
				.getString("weight", "80");
		// E.g. 0.5 MET-hours at 80 kg gives 40 kcal.
		return String.format(Locale.US, "%d kcal", Math.round(metHours * Double.parseDouble(weight)));
	}
}
