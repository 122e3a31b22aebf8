/*
 * Sends clicks on the find-route button to the fragment, which checks that a destination is set
 * before opening route choice.
 */
package english.bike.navi.navigation;

import com.evdavex.utils.SafeClickListener;

class FindRouteClickListener extends SafeClickListener {

    final SetStartEndPlaceFragment fragment;

    FindRouteClickListener(SetStartEndPlaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onSafeClick() {
        fragment.findRoute();
    }
}
