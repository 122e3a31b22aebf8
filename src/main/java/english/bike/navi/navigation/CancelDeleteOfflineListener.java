/*
 * Handles the cancel button of the offline-route delete prompt: it only dismisses the dialog, so
 * the route stays stored.
 */
package english.bike.navi.navigation;

import android.content.DialogInterface;

class CancelDeleteOfflineListener implements DialogInterface.OnClickListener {

    final SetStartEndPlaceFragment fragment;

    CancelDeleteOfflineListener(SetStartEndPlaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
