/*
 * Dialog button handler: whichever button fires it, the dialog is dismissed first and then the
 * fragment's returnToMenu runs.
 */
package english.bike.navi.offline;

import android.content.DialogInterface;

/**
 * Closes the no-map dialog and returns to the start/end screen.
 */
class NoMapOkClickListener implements DialogInterface.OnClickListener {

    final OfflineRouteFragment fragment;

    NoMapOkClickListener(OfflineRouteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.returnToMenu();
    }
}
