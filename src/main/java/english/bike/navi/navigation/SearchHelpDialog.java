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
  public SearchHelpDialog(Activity paramActivity, ScaleAnimationListener m)
  {
    super(paramActivity, R.style.CustomDialog);
    this.activity = paramActivity;
    listener = m;
    setOwnerActivity(paramActivity);
    setCancelable(true);
    setContentView(R.layout.popup_search_help);
    fillWindow();
    animateTapHint();
  }
  //fill in window
  private void fillWindow()
  {
    WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
    Window localWindow = getWindow();
    localLayoutParams.copyFrom(localWindow.getAttributes());
    // -1 is MATCH_PARENT, so the popup covers the whole screen.
    localLayoutParams.width = -1;
    localLayoutParams.height = -1;
    localWindow.setAttributes(localLayoutParams);
  }
  //show scale animation
  private void animateTapHint() {
    ImageView tapFingerImg = (ImageView)findViewById(R.id.tapFinger);
    Animation anim = AnimationUtils.loadAnimation(activity, R.anim.scale);
    tapFingerImg.startAnimation(anim);
    // The Handler uses the constructing thread's looper. After five seconds the dialog is
    // dismissed and the listener called.
    new Handler().postDelayed(new SearchHelpDialog$1(this), 5000L);
  }
}
