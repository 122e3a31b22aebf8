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

//class of search help popup
public class SearchHelpDialog
  extends Dialog
{
    //fields
  protected Activity activity;
  /**
   * Notified after the automatic dismiss, even if the user closed the dialog earlier.
   */
  final ScaleAnimationListener listener;
    //constructor
  public SearchHelpDialog(Activity activity, ScaleAnimationListener listener)
  {
    super(activity, R.style.CustomDialog);
    this.activity = activity;
    this.listener = listener;
    setOwnerActivity(activity);
    setCancelable(true);
    setContentView(R.layout.popup_search_help);
    fillWindow();
    animateTapHint();
  }
  //fill in window
  private void fillWindow()
  {
    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    Window window = getWindow();
    layoutParams.copyFrom(window.getAttributes());
    // MATCH_PARENT in both directions, so the popup covers the whole screen.
    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    window.setAttributes(layoutParams);
  }
  //show scale animation
  private void animateTapHint() {
    ImageView tapFingerImg = (ImageView)findViewById(R.id.tapFinger);
    Animation anim = AnimationUtils.loadAnimation(activity, R.anim.scale);
    tapFingerImg.startAnimation(anim);
    // The Handler uses the constructing thread's looper. After five seconds the dialog is
    // dismissed and the listener called.
    new Handler().postDelayed(new AutoDismissRunnable(this), 5000L);
  }

  static class AutoDismissRunnable
    implements Runnable
  {
    final SearchHelpDialog outer;

    AutoDismissRunnable(SearchHelpDialog outer)
    {
      this.outer = outer;
    }

    public void run()
    {
      // Dismiss comes before the listener call, so the listener sees the dialog already closed.
      // Nothing is done once the activity is gone (turned or finished): its windows are torn down.
      if (this.outer.activity.isDestroyed()) {
        return;
      }
      this.outer.dismiss();
      this.outer.listener.onScaleAnimationFinished();
    }
  }
}
