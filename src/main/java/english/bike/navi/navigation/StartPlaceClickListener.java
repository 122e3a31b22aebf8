/*
 * Sends clicks on the start-place label to the fragment, which swaps in a search screen for the
 * starting point.
 */
package english.bike.navi.navigation;

import com.evdavex.utils.SafeClickListener;

class StartPlaceClickListener extends SafeClickListener {

    final SetStartEndPlaceFragment fragment;

    StartPlaceClickListener(SetStartEndPlaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onSafeClick() {
        fragment.openStartPlaceSearch();
    }
}
