/*
 * Click listener that asks its OfflineRouteFragment for the current location each time onSafeClick
 * runs.
 */
package english.bike.navi.offline;

import com.evdavex.utils.SafeClickListener;

/**
 * Asks for a new fix of the rider's position.
 */
class CurrentPositionClickListener extends SafeClickListener {

    /**
     * Set once at construction and never replaced.
     */
    final OfflineRouteFragment fragment;

    CurrentPositionClickListener(OfflineRouteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onSafeClick() {
        fragment.requestCurrentLocation();
    }
}
