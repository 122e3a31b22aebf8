/*
 * Wraps LocationManager as an app-wide singleton. The start calls request GPS or network updates
 * on the main looper, and every fix from either is stored as the last location and passed to the
 * current listener. disconnect removes both requests. getCurrentLocation compares the stored fix
 * with the platform's cached fixes by time, and the dialog helper sends the user to the location
 * settings while GPS updates start. A start method must run before any fixes arrive.
 */
package english.bike.navi.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import english.bike.navi.R;

/**
 * The app's one location source over the platform LocationManager. The fixes of the started
 * updates are kept as the last location and handed to the one current GpsListener.
 */
public class LocationProvider {

	/**
	 * Shared instance; it is replaced when a caller from another application context asks, and
	 * cleared by destroy.
	 */
	private static LocationProvider instance;

	private Context context; // the latest caller; showEnableLocationDialog needs an activity
	private final Context application;
	private final LocationManager locationManager;
	/**
	 * One listener object per provider; both write the same lastLocation and notify the same
	 * listener.
	 */
	private final LocationListener gpsUpdates = new Updates();
	private final LocationListener networkUpdates = new Updates();
	private GpsListener listener;
	private Location lastLocation;
	/**
	 * Set by any start call and cleared only by disconnect; it says nothing about whether fixes
	 * actually arrive.
	 */
	private boolean connected;

	private LocationProvider(Context context) {
		application = context.getApplicationContext();
		locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The one provider of the caller's application. */
	public static synchronized LocationProvider getInstance(Context context) {
		// A caller with a different application context gets a fresh provider; callers from the
		// same app share one instance and its state.
		if (instance == null || instance.application != context.getApplicationContext()) {
			instance = new LocationProvider(context);
		}
		instance.context = context;
		return instance;
	}

	public void setListener(GpsListener listener) {
		// Only one listener is held, and a new one replaces the old one without notice.
		this.listener = listener;
	}

	public void removeListener() {
		listener = null;
	}

	/** True when the device's location is switched on (GPS or network). */
	public boolean isLocationAvailable() {
		// Reflects the device settings only, not whether updates are running or a fix exists.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/** True while updates are requested (from a start call until disconnect). */
	public boolean isConnected() {
		return connected;
	}

	/** GPS updates every second. */
	public void startHighAccuracy() {
		request(LocationManager.GPS_PROVIDER, 1000, gpsUpdates);
	}

	/** Network (cell and Wi-Fi) updates every five seconds. */
	public void startBalancedUpdates() {
		request(LocationManager.NETWORK_PROVIDER, 5000, networkUpdates);
	}

	private void request(String provider, long interval, LocationListener updates) {
		// A minimum distance of 0 means fixes come by time alone; the main looper means callbacks
		// run on the UI thread.
		locationManager.requestLocationUpdates(provider, interval, 0, updates, Looper.getMainLooper());
		connected = true;
	}

	/** The last fix these updates delivered, or null. */
	public Location getLastLocation() {
		return lastLocation;
	}

	/** The newest fix known: the platform's last known GPS or network location, or the last fix. */
	public Location getCurrentLocation() {
		// Starts from the stored fix and takes any cached provider fix with a later time; e.g.
		// stored at t=100, GPS cached at 90 and network at 120 gives the network fix. The result
		// is null only when all three are absent.
		Location current = lastLocation;
		for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			Location known = locationManager.getLastKnownLocation(provider);
			if (known != null && (current == null || known.getTime() > current.getTime())) {
				current = known;
			}
		}
		return current;
	}

	/**
	 * Asks the user to switch location on and opens the location settings for result 22 of the
	 * calling activity; GPS updates are started so that the first fix reaches the listener.
	 */
	public void showEnableLocationDialog() {
		// The cast requires the latest getInstance caller to be an Activity.
		final Activity activity = (Activity) context;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage(R.string.location_off_help);
		// With no cancel and no negative button, OK is the only way to close the dialog.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The spinner stays up until ProgressHelper is dismissed or replaced elsewhere.
				ProgressHelper.show(activity, activity.getString(R.string.catching_gps_signals));
				// Updates start before the user goes to settings, so a fix that arrives once
				// location is switched on reaches the listener.
				startHighAccuracy();
				activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 22);
			}
		});
		SafeDialog.showSafely(builder.create());
	}

	public void disconnect() {
		// Both listeners are removed, whichever start methods ran.
		locationManager.removeUpdates(gpsUpdates);
		locationManager.removeUpdates(networkUpdates);
		connected = false;
	}

	/** Stops the updates and drops the listener and this instance. */
	public void destroy() {
		disconnect();
		listener = null;
		// Cleared under the same lock that getInstance holds, so the next getInstance call builds
		// a new provider.
		synchronized (LocationProvider.class) {
			instance = null;
		}
	}

	private class Updates implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			// Stored even when there is no listener, so getLastLocation and getCurrentLocation
			// still see fixes from either provider.
			lastLocation = location;
			if (listener != null) {
				listener.onGPSCatched(location);
			}
		}

		/**
		 * Status changes and providers being switched on or off are ignored.
		 */
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}
}
