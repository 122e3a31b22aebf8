/*
 * Handles the cancel button of the recent-route delete prompt: it only dismisses the dialog, so
 * the route history stays unchanged.
 */
package english.bike.navi.navigation;

import android.content.DialogInterface;

class CancelDeleteRecentListener implements DialogInterface.OnClickListener {

    final SetStartEndPlaceFragment fragment;

    CancelDeleteRecentListener(SetStartEndPlaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
