/*
 * Shows a turn-direction popup that vibrates, plays a looping signal sound, and animates a left or
 * right arrow. The constructor runs the steps in this order: set up feedback, play it, pick the
 * arrow, and start the tween animation. The animation step also posts a runnable to run three
 * seconds later. That runnable releases the media player and, if the activity still exists, closes
 * the dialog, so the sound repeats until then.
 */
package english.bike.navi.navigation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import english.bike.navi.R;

//class of direction guide popup
public class DirectionPopup extends Dialog {
	//fields
	protected Activity activity;
	/**
	 * Taken from the system vibrator service in initFeedback; it is null until then.
	 */
	private Vibrator vibrator;
	/**
	 * Both flags are set true in initFeedback and read by playFeedback to decide which feedback to
	 * give.
	 */
	private boolean vibrateEnabled;
	private boolean soundEnabled;
	MediaPlayer player;
	//constructor
	public DirectionPopup(Activity activity, String direction) {
		super(activity, R.style.CustomDialog);
		this.activity = activity;
		setOwnerActivity(activity);
		setCancelable(true);
		setContentView(R.layout.popup_direction);
		// initFeedback must come before playFeedback, which uses the vibrator and player it
		// creates.
		initFeedback();
		playFeedback();
		showTurnArrow(direction);
		animateArrow();
	}

	private void initFeedback() {
		this.vibrateEnabled = true;
		this.vibrator = ((Vibrator)this.activity.getSystemService(Context.VIBRATOR_SERVICE));
		this.soundEnabled = true;
		// MediaPlayer.create returns a player that is already prepared, so playFeedback can call
		// start without a prepare step.
		this.player = MediaPlayer.create(activity, R.raw.turn_signal);
		this.player.setVolume(0.8f, 0.8f);
		this.player.setLooping(true);
	}
	//show turn direction arrow on the popup based on the passed instruction
	private void showTurnArrow(String direction) {
		ImageView directionImg = (ImageView)findViewById(R.id.directionImg);
		// This is a substring match, and left is tested first, so an instruction containing both
		// strings gets the left arrow. If neither string is found, the image stays as the layout
		// defines it.
		if (direction.contains(this.activity.getString(R.string.turn_left)))
			directionImg.setImageResource(R.drawable.turn_left_big);
		else if (direction.contains(this.activity.getString(R.string.turn_right)))
			directionImg.setImageResource(R.drawable.turn_right_big);
	}

	private void playFeedback() {
		if (this.vibrateEnabled){
			// Android reads the pattern as alternating off and on times: wait 200 ms, buzz 200 ms,
			// wait 200 ms, buzz 200 ms. That gives two buzzes over 800 ms, and -1 plays it once.
			long[] pattern = { 200, 200, 200, 200 };
			vibrator.vibrate(pattern, -1);
		}
		if (this.soundEnabled) {
			player.start();
		}

	}

	private void animateArrow() {
		ImageView directionImg = (ImageView)findViewById(R.id.directionImg);
		Animation anim = AnimationUtils.loadAnimation(this.activity, R.anim.tween);
		directionImg.startAnimation(anim);
		new Handler().postDelayed(new ReleaseAndDismissRunnable(this), 3000L);
	}

	static class ReleaseAndDismissRunnable
		implements Runnable
	{
		final DirectionPopup outer;

		ReleaseAndDismissRunnable(DirectionPopup outer)
		{
			this.outer = outer;
		}

		public void run()
		{
			// The release runs before the activity check, so the looping sound is stopped even
			// when the dialog is not dismissed.
			this.outer.player.release();
			// The window of an activity that is gone (turned or finished) is already torn down.
			if (!this.outer.activity.isDestroyed()) {
				this.outer.dismiss();
			}
		}
	}
}
