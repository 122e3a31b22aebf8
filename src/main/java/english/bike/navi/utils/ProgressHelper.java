/*
 * Keeps a single static ProgressDialog. Each show first dismisses the previous dialog.
 * setCancelable, setProgress and dismiss act on the current dialog and do nothing when there is
 * none.
 */
package english.bike.navi.utils;

import android.app.ProgressDialog;
import android.content.Context;

/** The app's one progress dialog: a new show replaces the one that is up. */
public final class ProgressHelper {

	/**
	 * Null before the first show and after dismiss, which turns the other calls into no-ops.
	 */
	private static ProgressDialog dialog;

	private ProgressHelper() {
	}

	/** A spinner with the message. */
	public static void show(Context context, String message) {
		open(context, message, ProgressDialog.STYLE_SPINNER);
	}

	/** A bar (0..100) that stays indeterminate until the first setProgress. */
	public static void showIndeterminate(Context context, String message) {
		open(context, message, ProgressDialog.STYLE_HORIZONTAL);
	}

	private static void open(Context context, String message, int style) {
		dismiss();
		dialog = new ProgressDialog(context);
		dialog.setProgressStyle(style);
		// Both styles open indeterminate; a max of 100 puts setProgress on a percent scale.
		dialog.setIndeterminate(true);
		dialog.setMax(100);
		dialog.setMessage(message);
		SafeDialog.showSafely(dialog);
	}

	public static void setCancelable(boolean cancelable) {
		if (dialog != null) {
			dialog.setCancelable(cancelable);
		}
	}

	public static void setProgress(int percent) {
		if (dialog != null) {
			// The first progress value switches the bar to determinate, and it stays determinate
			// from then on.
			dialog.setIndeterminate(false);
			dialog.setProgress(percent);
		}
	}

	public static void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared even when the dialog was already hidden, so a stale dialog is never reused.
		dialog = null;
	}
}
