/*
 * Boots the whole app under Robolectric and reports what the user would end up seeing. It resolves
 * the launcher activity and then repeats three steps: build the activity, let four seconds of
 * main-looper time pass, and follow any activity it started. The loop stops at the first activity
 * that starts nothing. The visible texts of that activity are printed, followed by those of any
 * dialog still showing.
 */
package english.bike.navi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import standin.LocalServers;

/**
 * The app's start (not a test; run with -Dtest=AppLauncher): the device is set up as a phone
 * would be (store service bound and unpaid, location on with a GPS fix, permissions granted,
 * local stand-in servers), then the launcher's MAIN/LAUNCHER activity is started and run until
 * the screen settles; the activity that shows and the texts on its screen are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        LocalServers.start();
        Application app = RuntimeEnvironment.getApplication();
        TestDevice.bindStore(app);
        // Granted up front so no permission request interrupts the launch.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5665);
        fix.setLongitude(126.978);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // Passed to the shadow LocationManager, so a last known GPS location exists from the
        // start.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Only the app's own package is searched and the first match is used; if nothing matches,
        // get(0) throws.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        Intent intent = launch.setClassName(app, found.get(0).activityInfo.name);
        Activity activity = null;
        // Follows a chain of screens: each activity's next started intent becomes the next one to
        // build.
        while (intent != null) {
            System.out.println("Started: " + intent.getComponent().getClassName());
            activity = start(intent);
            // Messages posted with delays of up to four seconds run here, so timed transitions
            // happen before the check that follows.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            intent = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("Showing: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView());
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, so the window is attached and
        // laid out.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(View view) {
        // A hidden view is skipped along with all its descendants.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped; the rest print indented by two spaces, in view-tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
