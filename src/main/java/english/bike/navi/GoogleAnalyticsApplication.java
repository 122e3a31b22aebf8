/*
 * Application subclass that lazily creates one Google Analytics tracker and caches it in a map
 * under APP_TRACKER. getTracker is synchronized, so concurrent first calls still create only one
 * tracker.
 */
package english.bike.navi;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class GoogleAnalyticsApplication extends Application{
	
	HashMap<TrackerType, Tracker> trackers = new HashMap();
    public synchronized Tracker getTracker(){
        
        if(!trackers.containsKey(TrackerType.APP_TRACKER)){
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker tracker = analytics.newTracker("UA-00000000-0");
            trackers.put(TrackerType.APP_TRACKER, tracker);
        }
        return trackers.get(TrackerType.APP_TRACKER);
    }

}
