/*
 * Drives the speedometer tab end to end: it grants location permission, stores a 60 kg weight,
 * restarts the shared location provider and trip tracker, then feeds GPS fixes through the shadow
 * LocationManager and reads the dial, the texts and the digital display. openSpeedometerTab and
 * ride each advance the main looper by a fixed time. That order puts the tab's listener in place
 * before any fix arrives, and lets each fix settle before the views are read. The one test covers
 * a ride, a reset and a second visit with the digital display, and keeps the tracker and
 * preferences the whole time.
 */
package english.bike.navi.riding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.english.speedometertest.SpeedometerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import english.bike.navi.R;
import english.bike.navi.main.MainActivity;
import english.bike.navi.utils.DigitalTextView;
import english.bike.navi.utils.LocationProvider;
import english.bike.navi.utils.TripTracker;

/** The speedometer tab shows the ride recorded from GPS fixes. */
@RunWith(RobolectricTestRunner.class)
public class RidingInfoFragmentTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * This is the application's own service, so fixes simulated on its shadow in ride reach
	 * whatever listeners were registered on it.
	 */
	private final LocationManager locationManager =
			(LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

	@Test
	public void speedometerTabShowsSpeedDistanceTimeAltitudeAndCalories() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		SharedPreferences pref = app.getSharedPreferences("pbnPref", Context.MODE_PRIVATE);
		pref.edit().putString("weight", "60").commit();
		LocationProvider.getInstance(app).destroy(); // a fresh one on this test's LocationManager
		TripTracker.getInstance(app).reset();

		Activity activity = openSpeedometerTab();
		String hint = app.getString(R.string.set_your_weight_for_correct_calorie);
		AlertDialog hintDialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(hint, String.valueOf(shadowOf(hintDialog).getMessage()));
		hintDialog.dismiss();

		// Five minutes at 18 km/h, 1.5 km north, climbing from 30 m to 42 m.
		ride(37.5, 0, 0, 30);
		// This fix is about 1.5 km further north, at 110.96 km per degree, and comes 300 s after
		// the first: 1.5 km in 5 min is 18 km/h, the same as the fix's own 5 m/s.
		ride(37.5 + 1.5 / 110.96, 300, 5, 42);
		SpeedometerView dial = (SpeedometerView) activity.findViewById(R.id.analogSpeedometer);
		assertEquals(View.VISIBLE, dial.getVisibility());
		assertTrue(needleAt(dial, 18));
		// The needle is also checked away from 0, so a needle still drawn at rest cannot pass.
		assertFalse(needleAt(dial, 0));
		assertEquals("18.0 km/h", text(activity, R.id.maxSpeed));
		assertEquals("18.0 km/h", text(activity, R.id.averageSpeed));
		assertEquals("1.50 km", text(activity, R.id.pastDistance));
		assertEquals("0:05:00", text(activity, R.id.pastTime));
		assertEquals("42 m", text(activity, R.id.altitude));
		assertEquals("34 kcal", text(activity, R.id.calorie)); // 6.8 MET x 60 kg x 5 min

		activity.findViewById(R.id.reset).performClick();
		// The tracker restarts from this fix, so the 300 s since the last fix before reset add no
		// time.
		ride(37.5 + 1.5 / 110.96, 600, 0, 42);
		assertTrue(needleAt(dial, 0));
		assertFalse(needleAt(dial, 18));
		assertEquals("0.0 km/h", text(activity, R.id.maxSpeed));
		assertEquals("0.00 km", text(activity, R.id.pastDistance));
		assertEquals("0:00:00", text(activity, R.id.pastTime));
		assertEquals("0 kcal", text(activity, R.id.calorie));

		// A later visit with the digital speedometer chosen: no hint any more.
		pref.edit().putInt("speedometerType", 1).commit();
		activity = openSpeedometerTab();
		// Counts the weight hints among every dialog shown in the test; exactly one means this
		// second visit added none.
		int hints = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog
					&& hint.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
				hints++;
			}
		}
		assertEquals(1, hints);
		// 12.5 m/s is 45 km/h. The 0.1 km covered in 20 s would give only 18 km/h, so the 45 shown
		// must come from the fix's own speed.
		ride(37.5 + 1.6 / 110.96, 620, 12.5f, 42);
		DigitalTextView digital = (DigitalTextView) activity.findViewById(R.id.digitalSpeedometer);
		assertEquals(View.VISIBLE, digital.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.analogSpeedometer).getVisibility());
		assertEquals("45", digital.getText().toString());
		assertEquals(Color.YELLOW, digital.getCurrentTextColor());
	}

	private Activity openSpeedometerTab() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.speedometerTab).performClick();
		// The fragment is shown on the next frame and attaches its GPS listener a second later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return activity;
	}

	/** Delivers a GPS fix at the given second of the ride (speed in m/s). */
	private void ride(double lat, int second, float speed, double altitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(127.0);
		fix.setAltitude(altitude);
		fix.setSpeed(speed);
		fix.setAccuracy(5);
		// Both clocks follow the ride second, so the gap between fixes is the same whichever clock
		// the app reads.
		fix.setTime(1_700_000_000_000L + second * 1000L);
		fix.setElapsedRealtimeNanos(second * 1_000_000_000L);
		shadowOf(locationManager).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // needle glides 300 ms
	}

	/** Red half way out along the angle of kmh on the dial (0 to 70 km/h over 240 degrees). */
	private static boolean needleAt(SpeedometerView dial, double kmh) {
		Bitmap bitmap = Bitmap.createBitmap(dial.getWidth(), dial.getHeight(), Bitmap.Config.ARGB_8888);
		dial.draw(new Canvas(bitmap));
		// Screen y grows downwards, so angles turn clockwise from the right. 0 km/h sits at 150
		// degrees (lower left) and 70 at 390, that is 30 (lower right); 18 km/h lands at 211.7
		// degrees, up and left of the centre.
		double angle = Math.toRadians(150 + kmh / 70 * 240);
		// The distance out is a quarter of the smaller side, times 0.9; a 400 px square view gives
		// 90 px from the centre.
		float half = Math.min(dial.getWidth(), dial.getHeight()) / 4f * 0.9f;
		int colour = bitmap.getPixel((int) (dial.getWidth() / 2f + Math.cos(angle) * half),
				(int) (dial.getHeight() / 2f + Math.sin(angle) * half));
		return Color.alpha(colour) > 0 && Color.red(colour) == 255 && Color.green(colour) == 0;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
