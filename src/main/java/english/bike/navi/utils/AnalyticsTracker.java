/*
 * Reports a screen view for an activity or fragment through the tracker held by the app's
 * GoogleAnalyticsApplication, with the simple class name as the screen name.
 */
package english.bike.navi.utils;

import android.app.Activity;
import android.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import english.bike.navi.GoogleAnalyticsApplication;

/** Sends screen views, named by class, through the application's analytics tracker. */
public final class AnalyticsTracker {

	private AnalyticsTracker() {
	}

	public static void trackActivity(Activity activity) {
		sendScreenView(activity, activity.getClass().getSimpleName());
	}

	public static void trackFragment(Activity activity, Fragment fragment) {
		sendScreenView(activity, fragment.getClass().getSimpleName());
	}

	private static void sendScreenView(Activity activity, String screenName) {
		// The activity's application must be a GoogleAnalyticsApplication, or this cast throws
		// ClassCastException.
		Tracker tracker = ((GoogleAnalyticsApplication) activity.getApplication()).getTracker();
		tracker.setScreenName(screenName);
		// The screen name set just before stays on the tracker, so this hit and later hits carry
		// it.
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
