package english.bike.navi.navigation;

class DirectionPopup$1
  implements Runnable
{
  final DirectionPopup outer;

  DirectionPopup$1(DirectionPopup paramDirectionPopup)
  {
    this.outer = paramDirectionPopup;
  }

  public void run()
  {
    // Releases the looping player before dismissing. The player must not be used after this.
    this.outer.player.release();
    // The window of an activity that is gone (turned or finished) is already torn down.
    if (!this.outer.activity.isDestroyed()) {
      this.outer.dismiss();
    }
  }
}
