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

	public ConnectionHelpDialog(Activity paramActivity, ScaleAnimationListener m) {
		super(paramActivity, R.style.CustomDialog);
		this.activity = paramActivity;
		listener = m;
		setOwnerActivity(paramActivity);
		setCancelable(true);
		setContentView(R.layout.popup_connection_help);
		fillWindow();
		animateTapHint();
	}

	private void fillWindow() {
		WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
		Window localWindow = getWindow();
		localLayoutParams.copyFrom(localWindow.getAttributes());
		// -1 is MATCH_PARENT, so the window fills the screen in both directions.
		localLayoutParams.width = -1;
		localLayoutParams.height = -1;
		localWindow.setAttributes(localLayoutParams);
	}

	private void animateTapHint() {
		ImageView tapFingerImg = (ImageView) findViewById(R.id.tapFinger);
		Animation anim = AnimationUtils.loadAnimation(this.activity, R.anim.scale);
		tapFingerImg.startAnimation(anim);
		// The Handler binds to the constructing thread's looper. The callback still fires if the
		// user cancelled the dialog first.
		new Handler().postDelayed(new ConnectionHelpDialog$1(this), 5000L);
	}
}
