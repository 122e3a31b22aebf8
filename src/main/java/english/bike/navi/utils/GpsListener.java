/*
 * Callback through which LocationProvider delivers each new fix.
 */
package english.bike.navi.utils;

import android.location.Location;

/** Receives the fixes of LocationProvider while it is the provider's listener. */
public interface GpsListener {
	void onGPSCatched(Location location);
}
