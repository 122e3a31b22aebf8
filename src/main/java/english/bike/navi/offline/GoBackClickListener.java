/*
 * Click listener that calls its OfflineRouteFragment's returnToMenu each time onSafeClick runs,
 * using the fragment given at construction.
 */
package english.bike.navi.offline;

import com.evdavex.utils.SafeClickListener;

/**
 * Leaves the offline route for the start/end screen.
 */
class GoBackClickListener extends SafeClickListener {

    final OfflineRouteFragment fragment;

    GoBackClickListener(OfflineRouteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onSafeClick() {
        fragment.returnToMenu();
    }
}
