/*
 * Handles the cancel button of the set-home prompt by dismissing it, so no home map opens and home
 * stays unset.
 */
package english.bike.navi.navigation;

import android.content.DialogInterface;

class CancelSetHomeListener implements DialogInterface.OnClickListener {

    final SetStartEndPlaceFragment fragment;

    CancelSetHomeListener(SetStartEndPlaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
