/*
 * Drives the splash screen into the main screen, then checks that the tracker recorded exactly two
 * screen-view hits: MainActivity, then SetStartEndPlaceFragment. The size of Fabric.kits serves as
 * the crash-reporting signal. It should grow by one after the splash starts and by one more after
 * a NavigationException reaches the default uncaught-exception handler.
 */
package english.bike.navi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import english.bike.navi.intro.SplashActivity;
import english.bike.navi.main.MainActivity;
import english.bike.navi.utils.NavigationException;

/** Opening the app starts crash reporting and records its screen views. */
@RunWith(RobolectricTestRunner.class)
public class ScreenViewAnalyticsTest {

    @Test
    public void openingTheAppRecordsScreenViewsAndReportsNavigationCrashes() {
        GoogleAnalyticsApplication app = (GoogleAnalyticsApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TestDevice.bindStore(app);
        // Taken as a baseline, so the later checks count only what this test adds.
        int kits = Fabric.kits.size();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(kits + 1, Fabric.kits.size());
        // Three seconds of looper time let the splash start its next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent main = shadowOf(splash).getNextStartedActivity();
        // Built from the intent the splash started, so the main screen gets the same extras.
        Robolectric.buildActivity(MainActivity.class, main).setup();

        List<String> screens = new ArrayList<>();
        Tracker tracker = app.getTracker();
        for (Map<String, String> hit : tracker.hits) {
            // Every hit must be a screen view; "&cd" holds its screen name.
            assertEquals("screenview", hit.get("&t"));
            screens.add(hit.get("&cd"));
        }
        assertEquals(Arrays.asList("MainActivity", "SetStartEndPlaceFragment"), screens);

        // The handler is called directly on this thread instead of throwing, so the test keeps
        // running afterwards.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new NavigationException());
        assertEquals(kits + 2, Fabric.kits.size());
    }
}
