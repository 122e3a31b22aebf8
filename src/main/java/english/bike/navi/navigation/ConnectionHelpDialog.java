package english.bike.navi.navigation;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import english.bike.navi.R;

/**
 * Full-screen help popup that closes itself after five seconds and then tells the listener.
 */
public class ConnectionHelpDialog extends Dialog {
	protected Activity activity;
	final ScaleAnimationListener listener;

	public ConnectionHelpDialog(Activity activity, ScaleAnimationListener listener) {
		super(activity, R.style.CustomDialog);
		this.activity = activity;
		this.listener = listener;
		setOwnerActivity(activity);
		setCancelable(true);
		setContentView(R.layout.popup_connection_help);
		fillWindow();
		animateTapHint();
	}

	private void fillWindow() {
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		Window window = getWindow();
		layoutParams.copyFrom(window.getAttributes());
		// MATCH_PARENT in both directions, so the window fills the screen.
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(layoutParams);
	}

	private void animateTapHint() {
		ImageView tapFingerImg = (ImageView) findViewById(R.id.tapFinger);
		Animation anim = AnimationUtils.loadAnimation(this.activity, R.anim.scale);
		tapFingerImg.startAnimation(anim);
		// The Handler binds to the constructing thread's looper. The callback still fires if the
		// user cancelled the dialog first.
		new Handler().postDelayed(new AutoDismissRunnable(this), 5000L);
	}

	static class AutoDismissRunnable
		implements Runnable
	{
		final ConnectionHelpDialog outer;

		AutoDismissRunnable(ConnectionHelpDialog outer)
		{
			this.outer = outer;
		}

		public void run()
		{
			// Five seconds after the hint starts, the dialog is dismissed first and the listener is
			// notified after. Nothing is done once the activity is gone (turned or finished).
			if (this.outer.activity.isDestroyed()) {
				return;
			}
			this.outer.dismiss();
			this.outer.listener.onScaleAnimationFinished();
		}
	}
}
