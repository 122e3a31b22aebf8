package english.bike.navi.navigation;

class SearchHelpDialog$1
  implements Runnable
{
  final SearchHelpDialog outer;

  SearchHelpDialog$1(SearchHelpDialog paramSearchHelpDialog)
  {
    this.outer = paramSearchHelpDialog;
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
