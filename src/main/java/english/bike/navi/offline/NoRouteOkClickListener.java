/*
 * Dialog button handler: whichever button fires it, the dialog is dismissed first and then the
 * fragment's returnToMenu runs.
 */
package english.bike.navi.offline;

import android.content.DialogInterface;

/**
 * Closes the no-route dialog and returns to the start/end screen.
 */
class NoRouteOkClickListener implements DialogInterface.OnClickListener {

    final OfflineRouteFragment fragment;

    NoRouteOkClickListener(OfflineRouteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.returnToMenu();
    }
}
