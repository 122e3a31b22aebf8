/*
 * Handles the OK button of the offline-route delete prompt: it dismisses the dialog, then has the
 * fragment delete the route named by the start and end place captured when the prompt was built.
 */
package english.bike.navi.navigation;

import android.content.DialogInterface;

class ConfirmDeleteOfflineListener implements DialogInterface.OnClickListener {

    final SetStartEndPlaceFragment fragment;
    final String startPlace;
    final String endPlace;

    ConfirmDeleteOfflineListener(
            SetStartEndPlaceFragment fragment, String startPlace, String endPlace) {
        this.fragment = fragment;
        this.startPlace = startPlace;
        this.endPlace = endPlace;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.deleteOfflineRoute(startPlace, endPlace);
    }
}
