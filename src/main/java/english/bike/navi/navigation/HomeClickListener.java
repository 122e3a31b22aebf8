/*
 * Sends clicks on the home button to the fragment, which routes to a saved home or prompts to set
 * one.
 */
package english.bike.navi.navigation;

import com.evdavex.utils.SafeClickListener;

class HomeClickListener extends SafeClickListener {

    final SetStartEndPlaceFragment fragment;

    HomeClickListener(SetStartEndPlaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onSafeClick() {
        fragment.onHomeClicked();
    }
}
