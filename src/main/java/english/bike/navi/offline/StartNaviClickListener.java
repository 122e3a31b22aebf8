/*
 * Click listener that passes the clicked view to its OfflineRouteFragment's startNavigation on
 * each click.
 */
package english.bike.navi.offline;

import android.view.View;

/**
 * Starts offline navigation over the shown route.
 */
class StartNaviClickListener implements View.OnClickListener {

    final OfflineRouteFragment fragment;

    StartNaviClickListener(OfflineRouteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startNavigation(v);
    }
}
