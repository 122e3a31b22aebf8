package english.bike.navi.navigation;

class ConnectionHelpDialog$1
  implements Runnable
{
  final ConnectionHelpDialog outer;

  ConnectionHelpDialog$1(ConnectionHelpDialog paramConnectionHelpDialog)
  {
    this.outer = paramConnectionHelpDialog;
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
