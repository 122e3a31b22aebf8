/*
 * Moves the tab highlight to the offline tab and starts a fresh OfflineRouteLoadTask, which
 * refills the shared list view with offline routes and their listeners. The fragment attaches it
 * only when isBuyPremium returns true.
 */
package english.bike.navi.navigation;

import android.widget.TextView;

import com.evdavex.utils.SafeClickListener;

class OfflineTabClickListener extends SafeClickListener {

    final SetStartEndPlaceFragment fragment;
    final TextView recentTab;
    final TextView offlineTab;

    OfflineTabClickListener(
            SetStartEndPlaceFragment fragment,
            TextView recentTab,
            TextView offlineTab) {
        this.fragment = fragment;
        this.recentTab = recentTab;
        this.offlineTab = offlineTab;
    }

    @Override
    protected void onSafeClick() {
        recentTab.setSelected(false);
        offlineTab.setSelected(true);
        new OfflineRouteLoadTask(fragment).execute();
    }
}
