/*
 * Handles the OK button of the set-home prompt by replacing the screen with the map fragment for
 * picking a home place.
 */
package english.bike.navi.navigation;

import android.content.DialogInterface;

class SetHomeListener implements DialogInterface.OnClickListener {

    final SetStartEndPlaceFragment fragment;

    SetHomeListener(SetStartEndPlaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.openHomeMap();
    }
}
