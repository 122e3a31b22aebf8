/*
 * Sends clicks on the end-place label to the fragment, which swaps in a search screen for the
 * destination.
 */
package english.bike.navi.navigation;

import com.evdavex.utils.SafeClickListener;

class EndPlaceClickListener extends SafeClickListener {

    final SetStartEndPlaceFragment fragment;

    EndPlaceClickListener(SetStartEndPlaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onSafeClick() {
        fragment.openEndPlaceSearch();
    }
}
