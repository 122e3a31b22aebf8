/*
 * Finds the Activity behind a dialog's context by unwrapping ContextWrappers. It shows the dialog
 * unless that activity is finishing.
 */
package english.bike.navi.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

/** Shows dialogs only while the activity that owns them is not finishing. */
public final class SafeDialog {

	private SafeDialog() {
	}

	public static void showSafely(Dialog dialog) {
		Context context = dialog.getContext();
		// Unwraps layers such as themed wrappers until it reaches an Activity or a context that is
		// not a wrapper.
		while (!(context instanceof Activity) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		// A context with no Activity behind it still shows the dialog.
		if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
			dialog.show();
		}
	}
}
