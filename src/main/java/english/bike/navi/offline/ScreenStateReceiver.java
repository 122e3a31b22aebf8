/*
 * On every screen-on broadcast, redraws OfflineNaviFragment's position marker, then its geofence
 * marker, then recentres the map. Other actions are ignored, and a NullPointerException in any
 * step skips the steps after it without an error.
 */
package english.bike.navi.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * While the screen is off the navigation leaves the map alone; when it comes back on, the map
 * is brought up to date with the last fix.
 */
class ScreenStateReceiver extends BroadcastReceiver {

	final OfflineNaviFragment fragment;

	ScreenStateReceiver(OfflineNaviFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			try {
				fragment.updateMyPositionMarker();
				fragment.updateGeofenceMarker();
				fragment.centerMapOnLocation();
			} catch (NullPointerException e) {
				// No fix yet: the first fix of navigation draws them.
			}
		}
	}
}
