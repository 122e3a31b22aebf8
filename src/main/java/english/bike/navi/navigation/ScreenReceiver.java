/*
 * Listens for screen broadcasts for RunNaviFragment: screen-off sets the fragment's redrawPending
 * flag, and the next other broadcast that finds the flag set clears it and redraws the needle
 * marker, then the geofence marker, then the camera.
 */
package english.bike.navi.navigation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Screen on/off receiver of RunNaviFragment. While the screen is off the fragment skips its map
 * drawing; when it comes back on, the position, the next step and the camera are brought up to
 * date.
 */
class ScreenReceiver extends BroadcastReceiver {
    private final RunNaviFragment fragment;

    ScreenReceiver(RunNaviFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            fragment.redrawPending = true;
        } else if (fragment.redrawPending) {
            // Cleared before the redraw, so a later broadcast does not repeat it, even when the
            // redraw throws part way.
            fragment.redrawPending = false;
            try {
                fragment.updateNeedleMarker();
                fragment.drawGeofenceMarker();
                fragment.centerCamera();
            } catch (NullPointerException e) {
                // No fix or route yet: the first fix of navigation draws them.
            }
        }
    }
}
