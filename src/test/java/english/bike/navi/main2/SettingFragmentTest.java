/*
 * Checks that the settings tab of MainActivity writes the values other screens depend on, then
 * follows each value to where it shows up. The switches and weight go into pbnPref, and weight
 * changes the tracker's calories. The speedometer type changes the riding screen. The route colour
 * and voice switch change the route and navigation screens, and home is picked on a map. Deleting
 * history, buying premium and deleting or downloading the offline map are also covered. Each test
 * launches its own activity through openSettings. LocationProvider and VoiceGuide are torn down
 * afterwards because they outlive the activity.
 */
package english.bike.navi.main2;

import static english.bike.navi.TestDevice.waitFor;
import static english.bike.navi.TestDevice.pressOk;
import static english.bike.navi.TestDevice.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;

import english.bike.navi.R;
import english.bike.navi.TestDevice;
import english.bike.navi.database.RouteDatabase;
import english.bike.navi.history.RouteState;
import english.bike.navi.main.MainActivity;
import english.bike.navi.map_download.DownloadMapActivity;
import english.bike.navi.utils.LocationProvider;
import english.bike.navi.utils.TripTracker;
import english.bike.navi.utils.VoiceGuide;
import standin.LocalServers;
import standin.StoreStandIn;

/** The settings tab writes what the other screens read. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * pbnPref is the preference file the tests seed before launch and read after each action.
     */
    private final SharedPreferences pref = app.getSharedPreferences("pbnPref", Context.MODE_PRIVATE);
    private StoreStandIn store;
    /**
     * Kept so the last test can drive the activity through stop and restart.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void bindStore() {
        store = TestDevice.bindStore(app);
    }

    @After
    public void closeApp() {
        // These singletons outlive one test, so both are torn down to keep the next test from
        // reusing this test's instances.
        LocationProvider.getInstance(app).destroy();
        if (VoiceGuide.getExistingInstance() != null) {
            VoiceGuide.getExistingInstance().shutdown();
        }
    }

    @Test
    public void settingsTabShowsStoredSwitchesAndWritesChanges() {
        // screenOn is stored false before launch. directionPopupEnabled is unset, so its switch
        // shows checked.
        pref.edit().putBoolean("screenOn", false).commit();
        openSettings();
        CompoundButton popup = (CompoundButton) activity.findViewById(R.id.directionPopupSwitch);
        assertTrue(popup.isChecked());
        assertFalse(((CompoundButton) activity.findViewById(R.id.screenOnSwitch)).isChecked());
        // Turning the popup off writes false and does not write autoRefreshEnabled as false.
        popup.performClick();
        assertFalse(pref.getBoolean("directionPopupEnabled", true));
        assertTrue(pref.getBoolean("autoRefreshEnabled", true));
    }

    @Test
    public void digitalSpeedometerAndWeightReachTheRidingScreen() {
        TripTracker tracker = TripTracker.getInstance(app);
        // The tracker is a shared instance, so it is reset before two fixes 300 s apart are fed
        // in.
        tracker.reset();
        tracker.onLocationUpdate(fix(37.5, 0));
        // 1.5 / 110.96 degrees of latitude is about 1.5 km; covered in 300 s, that is 18 km/h.
        tracker.onLocationUpdate(fix(37.5 + 1.5 / 110.96, 300)); // 18 km/h for 5 min: 6.8 MET
        assertEquals("45 kcal", tracker.getCaloriesText()); // unset weight counts as 80 kg

        openSettings();
        click(R.id.weight);
        // The picker is set to 100 and confirmed. The weight is stored as the string "100", and
        // the label and calorie text follow at once.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) picker.findViewById(R.id.weightPicker)).setValue(100);
        pressOk();
        assertEquals("100", pref.getString("weight", null));
        assertEquals(app.getString(R.string.weight_value, "100"), ((TextView) activity.findViewById(R.id.weight)).getText().toString());
        // The same ride at 100 kg: 6.8 × 100 × 5 / 60 ≈ 56.7, shown as 57; at 80 kg the same
        // product is ≈ 45.3, shown as 45.
        assertEquals("57 kcal", tracker.getCaloriesText());

        ((Spinner) activity.findViewById(R.id.speedometerTypeSpinner)).setSelection(1);
        // Spinner position 1 is the type under which the riding screen shows the digital
        // speedometer and hides the analog one.
        idle(0);
        click(R.id.speedometerTab);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.digitalSpeedometer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.analogSpeedometer).getVisibility());
    }

    @Test
    public void homeColourAndSilenceReachTheRouteScreens() throws Exception {
        // LocalServers is started and voice data installed before launch, and
        // searchDialogAlreadyShown is stored as true.
        LocalServers.start();
        TestDevice.installVoiceData(app);
        pref.edit().putBoolean("searchDialogAlreadyShown", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationProvider.getInstance(app).destroy(); // a fresh one on this test's LocationManager
        openSettings();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A first fix at second 0 gives the app a current position before any route is asked for.
        shadowOf(locations).simulateLocation(fix(37.5, 0));
        // Clicking the voice switch here turns voice guidance off; at the end no phrase reaches
        // the engine even after a turn instruction.
        click(R.id.voiceNaviSwitch);
        click(R.id.routeColor);
        // Item 1 of the colour list is stored as 0xcc0000ff in routeColor and painted on the
        // swatch.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        int blue = 0xcc0000ff;
        assertEquals(blue, pref.getInt("routeColor", 0));
        assertEquals(blue, ((ColorDrawable) activity.findViewById(R.id.routeColorSwatch).getBackground()).getColor());

        click(R.id.homeSetting);
        // A tap on the search map saves the point as the homeLat and homeLon strings, and after
        // 1000 ms the settings tab is back.
        map(R.id.searchMap).click(new LatLng(37.52, 127.02));
        idle(1000);
        assertTrue(screen() instanceof SettingFragment);
        assertEquals("37.52", pref.getString("homeLat", null));
        assertEquals("127.02", pref.getString("homeLon", null));

        // RouteState fields are static; the start is set directly so the home button has both ends
        // of a route.
        RouteState.startPlace = "Station";
        RouteState.startLat = "37.5";
        RouteState.startLng = "127.0";
        click(R.id.naviTab);
        click(R.id.home);
        idle(5000); // the help popup
        GoogleMap route = map(R.id.chooseRouteMap);
        // Once the route arrives, the choose-route map draws two polylines, and the second one
        // carries the chosen colour.
        waitFor(() -> route.getPolylines().size() == 2);
        assertEquals(blue, route.getPolylines().get(1).getColor());

        click(R.id.startNavi);
        GoogleMap navi = map(R.id.runNaviMap);
        // The navigation map draws a single line, also in the chosen colour.
        waitFor(() -> navi.getPolylines().size() == 1);
        assertEquals(blue, navi.getPolylines().get(0).getColor());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Fixes at second 5 and 7 move from 37.5 to 37.5002, about 22 m north in 2 s, which gives
        // the "Head north" instruction. The engine was initialised, yet nothing is spoken.
        shadowOf(locations).simulateLocation(fix(37.5, 5));
        idle(1000);
        shadowOf(locations).simulateLocation(fix(37.5002, 7));
        idle(0);
        assertEquals("Head north", ((TextView) activity.findViewById(R.id.routeDescription)).getText().toString());
        assertNull(shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void deleteSearchRecordsEmptiesHistoryOnlyAfterOk() {
        RouteDatabase db = new RouteDatabase(app);
        // One route, one start place and one end place are saved.
        db.saveRoute("Park", "37.5", "127.0", "River", "37.6", "127.1");
        db.saveStartPlace("Park", "37.5", "127.0");
        db.saveEndPlace("River", "37.6", "127.1");
        openSettings();
        click(R.id.deleteSearchRecord);
        // The negative button leaves the saved route in place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(1, count(db.getRoutes()));
        click(R.id.deleteSearchRecord);
        pressOk();
        // After OK all three tables are empty, so their counts add up to 0.
        assertEquals(0, count(db.getRoutes()) + count(db.getStartPlaces()) + count(db.getEndPlaces()));
        db.close();
    }

    @Test
    public void premiumStaysLockedUntilTheStoreSells() {
        openSettings();
        // The log is cleared so that refusalLogged sees only this purchase attempt.
        ShadowLog.clear();
        // The store is not selling yet, so the purchase fails: premium stays off, the section
        // stays visible and a refusal is logged.
        click(R.id.buyPremium);
        pressOk();
        assertFalse(pref.getBoolean("buyPremium", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.premiumSection).getVisibility());
        assertTrue(refusalLogged());

        // Once the store sells, the purchase goes out with request code 1004. Feeding
        // completePurchase() back as its result stores premium, hides the purchase section and
        // shows the offline map section.
        store.setSelling(true);
        click(R.id.buyPremium);
        pressOk();
        assertEquals(1004, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        shadowOf(activity).callOnActivityResult(1004, Activity.RESULT_OK, store.completePurchase());
        assertTrue(pref.getBoolean("buyPremium", false));
        assertEquals(View.GONE, activity.findViewById(R.id.premiumSection).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.offlineMapSection).getVisibility());
    }

    /**
     * Returns the row count and closes the cursor, so no cursor is left open.
     */
    private static int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Searches the "plus" tag for a finished-purchase line that reports billing as unavailable.
     */
    private static boolean refusalLogged() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("plus")) {
            if (item.msg.startsWith("Purchase finished:") && item.msg.contains("Billing unavailable")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void deleteMapAfterOkAndDownloadedMapOffersDeleteOnReturn() throws Exception {
        // Premium is owned and berlin.map is named as the map, with an empty file at the path
        // under Downloads.
        pref.edit().putBoolean("buyPremium", true).putString("mapFileName", "berlin.map").commit();
        File map = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "PlusBikeNaviE/maps/berlin.map");
        map.getParentFile().mkdirs();
        assertTrue(map.createNewFile());
        openSettings();
        // With premium owned the purchase section is hidden, and with the file present only delete
        // is offered.
        assertEquals(View.GONE, activity.findViewById(R.id.premiumSection).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.downloadMap).getVisibility());
        // OK deletes the file and the download entry reappears; clicking it starts
        // DownloadMapActivity.
        click(R.id.deleteMap);
        pressOk();
        assertFalse(map.exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.downloadMap).getVisibility());
        click(R.id.downloadMap);
        assertEquals(DownloadMapActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(map.createNewFile()); // downloaded, and DownloadMapActivity closes
        // Stopping and restarting the activity makes the settings check the file again. It exists
        // now, so delete is offered instead of download.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.GONE, activity.findViewById(R.id.downloadMap).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.deleteMap).getVisibility());
    }

    /**
     * Builds a new MainActivity on each call, keeps its controller and switches to the settings
     * tab.
     */
    private void openSettings() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.settingTab).performClick();
        idle(0);
    }

    /**
     * Clicks, then runs the main-looper work that is due at once.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    private Fragment screen() {
        return activity.getFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private GoogleMap map(int id) {
        // idle(0) lets pending fragment work finish before the map fragment is looked up inside
        // the current screen.
        idle(0);
        return ((MapFragment) screen().getChildFragmentManager().findFragmentById(id)).getMap();
    }

    /**
     * Builds a GPS fix at longitude 127.0 with 10 m accuracy. second offsets both the wall-clock
     * time and the elapsed-realtime stamp, so two fixes are that many seconds apart.
     */
    private static Location fix(double lat, int second) {
        Location fix = new Location("gps");
        fix.setLatitude(lat);
        fix.setLongitude(127.0);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis() + second * 1000L);
        fix.setElapsedRealtimeNanos(second * 1_000_000_000L);
        return fix;
    }
}
