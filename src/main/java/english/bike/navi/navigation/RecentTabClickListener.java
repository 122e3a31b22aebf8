/*
 * Moves the tab highlight to the recent tab and starts a fresh RecentRouteLoadTask, which refills
 * the shared list view with recent routes and their listeners. The fragment attaches it only when
 * isBuyPremium returns true.
 */
package english.bike.navi.navigation;

import android.widget.TextView;

import com.evdavex.utils.SafeClickListener;

class RecentTabClickListener extends SafeClickListener {

    final SetStartEndPlaceFragment fragment;
    final TextView recentTab;
    final TextView offlineTab;

    RecentTabClickListener(
            SetStartEndPlaceFragment fragment,
            TextView recentTab,
            TextView offlineTab) {
        this.fragment = fragment;
        this.recentTab = recentTab;
        this.offlineTab = offlineTab;
    }

    @Override
    protected void onSafeClick() {
        recentTab.setSelected(true);
        offlineTab.setSelected(false);
        new RecentRouteLoadTask(fragment).execute();
    }
}
