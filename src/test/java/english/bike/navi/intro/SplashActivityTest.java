/*
 * Runs SplashActivity under Robolectric through its two ways out. In the first, an owned store
 * item is recorded as premium and MainActivity opens on time. In the second, location is off, so
 * the splash asks the user, opens the location settings and waits for a first fix. Each test
 * builds the activity with setup(), steps the main looper with TestDevice.idle, and reads started
 * intents and dialogs from Robolectric shadows.
 */
package english.bike.navi.intro;

import static english.bike.navi.TestDevice.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


import english.bike.navi.R;
import english.bike.navi.TestDevice;
import english.bike.navi.main.MainActivity;
import standin.StoreStandIn;

/** The splash checks the store and location, then opens MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private StoreStandIn store;

    @Before
    public void setUpDevice() {
        // A new store is bound for each test, and its ownership is set before the activity is
        // built.
        store = TestDevice.bindStore(app);
        // Both location permissions are granted before every test, so only the enabled state of
        // location differs between them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static void assertOpensMain(SplashActivity splash) {
        // Robolectric's getNextStartedActivity removes the intent it returns, so a second call for
        // the same start would return null.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashRecordsOwnedPremiumAndOpensMainAfterThreeSeconds() {
        store.setOwned("vitamin");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(2900);
        // At 2900 ms nothing has started yet, but the owned item is already stored under
        // buyPremium; the next 100 ms reach the 3000 ms mark.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(app.getSharedPreferences("pbnPref", 0).getBoolean("buyPremium", false));
        idle(100);
        assertOpensMain(splash);
    }

    @Test
    public void withLocationOffTheSettingsAreOpenedAndTheFirstFixOpensMain() {
        shadowOf(locationManager).setLocationEnabled(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 3100 ms is past the normal delay, so the null intent shows that the disabled location is
        // holding the splash back.
        idle(3100);
        assertNull(shadowOf(splash).getNextStartedActivity());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.location_off_help), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // The settings screen is opened for a result with request code 22, and a progress dialog
        // stays up while the splash waits.
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(22, settings.requestCode);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // Location is enabled before the fix is simulated. The fix closes the progress dialog, and
        // a further 3000 ms opens MainActivity.
        shadowOf(locationManager).setLocationEnabled(true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5);
        fix.setLongitude(127.0);
        shadowOf(locationManager).simulateLocation(fix);
        idle(0);
        assertFalse(progress.isShowing());
        idle(3000);
        assertOpensMain(splash);
    }
}
