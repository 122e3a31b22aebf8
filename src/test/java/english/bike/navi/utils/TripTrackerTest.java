/*
 * Checks the TripTracker directly by feeding it hand-built fixes and reading its formatted texts.
 * setUp resets the instance from getInstance before each test, because it may still hold an
 * earlier trip. fix gives each fix a time in whole seconds after a fixed base, plus an optional
 * speed. The tests cover where the current speed comes from, how distance, average speed, time and
 * altitude add up until reset, and how calories follow riding speed and the stored weight.
 */
package english.bike.navi.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.location.Location;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** Rules of the shared trip recorder: speed, distance, average speed and calories. */
@RunWith(RobolectricTestRunner.class)
public class TripTrackerTest {

	private Context context;
	private TripTracker tracker;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		tracker = TripTracker.getInstance(context);
		tracker.reset();
	}

	/** A fix at the given point and second of the trip; speed in m/s, or none when negative. */
	static Location fix(double lat, double lng, int second, float speed) {
		Location location = new Location("gps");
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(1_700_000_000_000L + second * 1000L);
		// A negative speed leaves the fix without one, so hasSpeed() is false.
		if (speed >= 0) {
			location.setSpeed(speed);
		}
		return location;
	}

	@Test
	public void speedComesFromTheFixOrFromTheDistanceSinceTheLastOne() {
		Location a = fix(37.5, 127.0, 0, 5.5f);
		Location b = fix(37.51, 127.0, 60, -1);
		Location c = fix(37.51, 127.0, 120, 2f);
		tracker.onLocationUpdate(a);
		assertEquals(20, tracker.getCurrentSpeed()); // 5.5 m/s = 19.8 km/h
		tracker.onLocationUpdate(b); // no speed in the fix: distance over the minute
		// Segment km over one minute, times 60, gives km/h; 0.01 degree of latitude is about 1.11
		// km, so this is roughly 67.
		int segment = (int) Math.round(a.distanceTo(b) / 1000 * 60);
		assertEquals(segment, tracker.getCurrentSpeed());
		tracker.onLocationUpdate(c);
		// c brings its own speed of 2 m/s, which is 7.2 km/h and rounds to 7, even though it
		// stands where b was.
		assertEquals(7, tracker.getCurrentSpeed());
		// The maximum is the distance-based 66.7 or so, which is above the fixes' own 19.8 and
		// 7.2.
		assertEquals(String.format(Locale.US, "%.1f km/h", a.distanceTo(b) / 1000 * 60),
				tracker.getMaxSpeedText());
	}

	@Test
	public void distanceAndAverageSpeedAddUpTheWholeTripUntilReset() {
		Location a = fix(37.5, 127.0, 0, 5);
		Location b = fix(37.5, 127.01, 300, 5);
		Location c = fix(37.52, 127.01, 900, 5);
		a.setAltitude(40);
		c.setAltitude(112.6);
		tracker.onLocationUpdate(a);
		tracker.onLocationUpdate(b);
		tracker.onLocationUpdate(c);
		double km = (a.distanceTo(b) + b.distanceTo(c)) / 1000;
		assertEquals(String.format(Locale.US, "%.2f km", km), tracker.getDistanceText());
		// The average is the total km over the 15 minutes from a to c, hence km times 4.
		assertEquals(String.format(Locale.US, "%.1f km/h", km * 4), tracker.getAverageSpeedText());
		assertEquals("0:15:00", tracker.getElapsedTimeText());
		// This is the latest fix's 112.6 m, rounded.
		assertEquals("113 m", tracker.getAltitudeText());

		tracker.reset();
		// This fix starts a new trip, so the 100 s and the distance since c are not counted.
		tracker.onLocationUpdate(fix(37.6, 127.1, 1000, 0));
		assertEquals("0.00 km", tracker.getDistanceText());
		assertEquals("0:00:00", tracker.getElapsedTimeText());
		assertEquals("0.0 km/h", tracker.getMaxSpeedText());
	}

	@Test
	public void caloriesFollowTheRidingSpeedAndTheStoredWeight() {
		// An hour at about 18 km/h (6.8 MET) in twelve 5-minute legs of 1.5 km, then a rest.
		double lat = 37.5;
		Location last = fix(lat, 127.0, 0, 5);
		tracker.onLocationUpdate(last);
		for (int i = 1; i <= 12; i++) {
			lat += 1.5 / 110.96;
			Location next = fix(lat, 127.0, i * 300, 5);
			assertEquals(18, Math.round(last.distanceTo(next) / 1000 * 12));
			tracker.onLocationUpdate(next);
			last = next;
		}
		tracker.onLocationUpdate(fix(lat, 127.0, 4800, 0)); // standing still burns nothing
		assertEquals("544 kcal", tracker.getCaloriesText()); // unset weight counts as 80 kg

		// Read again with no new fix, the calories follow the new weight: 6.8 x 60 x 1 h = 408,
		// against 6.8 x 80 = 544 before.
		context.getSharedPreferences("pbnPref", Context.MODE_PRIVATE).edit()
				.putString("weight", "60").commit();
		assertEquals("408 kcal", tracker.getCaloriesText());
	}
}
