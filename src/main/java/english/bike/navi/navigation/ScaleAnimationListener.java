/*
 * Callback the help dialogs invoke after their timed hint closes.
 */
package english.bike.navi.navigation;

//listener interface
public abstract interface ScaleAnimationListener
{
  public abstract void onScaleAnimationFinished();
}
