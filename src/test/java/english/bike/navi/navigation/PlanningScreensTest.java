/*
 * Plans routes through MainActivity's navigation tab, covering recent and offline routes, home,
 * text, voice and map place search, and picking a point on the map. MarketStreetGeocoder replaces
 * Geocoder, so a tap on the map always names Market Street. AsyncTask work runs on the calling
 * thread, and LocalServers serves place searches. Each test launches its own activity and moves
 * between screens with click and idle, reading the current fragment from R.id.fragmentContainer.
 * RouteState and LocationProvider are static state, so setUp clears the start place and tearDown
 * destroys the provider.
 */
package english.bike.navi.navigation;

import static english.bike.navi.TestDevice.pressOk;
import static english.bike.navi.TestDevice.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import english.bike.navi.R;
import english.bike.navi.database.RouteDatabase;
import english.bike.navi.history.RouteState;
import english.bike.navi.history.SearchPlaceFragment;
import english.bike.navi.main.MainActivity;
import english.bike.navi.utils.LocationProvider;
import standin.LocalServers;

/** Planning a route on the start/end, place search and map screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlanningScreensTest.MarketStreetGeocoder.class)
public class PlanningScreensTest {

    /** A geocoder that finds Market Street everywhere. */
    @Implements(Geocoder.class)
    public static class MarketStreetGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address address = new Address(Locale.US);
            address.setThoroughfare("Market Street");
            return Collections.singletonList(address);
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new test instance per test, so each test opens its own database helper.
     */
    private final RouteDatabase db = new RouteDatabase(app);
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        LocalServers.start();
        // Tasks run at once; their results still wait for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // RouteState keeps static fields, so a start place left by an earlier test is cleared.
        RouteState.startPlace = null;
    }

    @After
    public void tearDown() {
        // The location provider outlives the activity, so it is destroyed after each test.
        LocationProvider.getInstance(app).destroy();
    }

    /** Recent routes newest first, long press and OK deletes, offline tab, tap chooses. */
    @Test
    public void recentRoutesListDeleteAndChoose() {
        db.saveRoute("Coit Tower", "37.802395", "-122.405822", "Oracle Park", "37.778595", "-122.38927");
        db.saveRoute("Ferry Building", "37.79549", "-122.3937", "Golden Gate Park", "37.769421", "-122.486214");
        db.saveOfflineRouteList("Seoul City Hall", "37.566295", "126.977945", "Yeouido Hangang Park", "37.528394", "126.932891");
        // Premium is stored before launch, and the offline tab is then expected to list the saved
        // offline route.
        app.getSharedPreferences("pbnPref", 0).edit().putBoolean("buyPremium", true).commit();
        launch();
        ListView routes = activity.findViewById(R.id.list_place);
        // Only the two saved routes are shown, newest first, as "start --> end".
        assertEquals(2, routes.getCount());
        assertEquals("Ferry Building --> Golden Gate Park", row(routes, 0));

        // A long press on row 0 followed by OK deletes the Ferry Building route and leaves the
        // Coit Tower one.
        routes.getOnItemLongClickListener().onItemLongClick(routes, null, 0, 0);
        pressOk();
        assertEquals(1, routes.getCount());
        assertEquals("Coit Tower --> Oracle Park", row(routes, 0));

        click(R.id.tabOfflineRoute);
        assertEquals("Seoul City Hall --> Yeouido Hangang Park", row(routes, 0));
        click(R.id.tabRecentUse);
        // Tapping a recent route copies its end into RouteState as strings and opens
        // ChooseRouteFragment.
        routes.performItemClick(null, 0, 0);
        idle(0);
        assertEquals("Oracle Park", RouteState.endPlace);
        assertEquals("37.778595", RouteState.endLat);
        assertTrue(screen() instanceof ChooseRouteFragment);
    }

    /** Home: no home yet asks, OK opens the map, a tap saves home, the next tap routes there. */
    @Test
    public void homeIsPickedOnTheMapThenRoutedTo() {
        launch();
        // With no home stored, the button asks first. OK opens the pick map, whose help popup is
        // gone within 5000 ms.
        click(R.id.home);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.set_home), shadowOf(ask).getMessage());
        pressOk();
        idle(5000); // the help popup goes by itself
        // The tap stores the point as home, sets isHomeSet and shows "home" as the destination.
        map().click(new LatLng(37.7694, -122.4862));
        idle(1000);
        assertTrue(screen() instanceof SetStartEndPlaceFragment);
        assertEquals("home", text(R.id.end_place));
        assertTrue(app.getSharedPreferences("pbnPref", 0).getBoolean("isHomeSet", false));

        // The second press skips the question and routes to the tapped point, kept as strings such
        // as "37.7694".
        click(R.id.home);
        assertTrue(screen() instanceof ChooseRouteFragment);
        assertEquals("37.7694", RouteState.endLat);
        assertEquals("-122.4862", RouteState.endLng);
    }

    /** Place search, back from the map: history deletes (start entries ask), Clear, no recognizer, search, pick. */
    @Test
    public void placeSearchFillsTheDestination() {
        db.saveEndPlace("Coit Tower", "37.802395", "-122.405822");
        db.saveStartPlace("Ferry Building", "37.79549", "-122.3937");
        db.saveStartPlace("Oracle Park", "37.778595", "-122.38927");
        launch();
        click(R.id.end_place);
        // Opening the map and going back returns to the search screen, not the planning screen.
        click(R.id.find_map);
        idle(5000); // the help popup goes by itself
        click(R.id.goBack);
        idle(500);
        assertTrue(screen() instanceof SearchPlaceFragment);
        ListView list = activity.findViewById(R.id.list);
        assertEquals("Coit Tower", row(list, 0));
        // After OK the saved end place is deleted from the database.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        pressOk();
        assertEquals(0, db.getEndPlaces().getCount());

        EditText keyword = activity.findViewById(R.id.keyword);
        assertEquals(activity.getString(R.string.choose_destination), keyword.getHint().toString());
        // Searching with an empty keyword only shows the type_in_keyword toast.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(activity.getString(R.string.type_in_keyword), ShadowToast.getTextOfLatestToast());

        // With checkActivities on, an intent that no activity handles fails to start, so the voice
        // button reports that no voice search is available.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(R.id.searchPlaceVoice);
        assertEquals(activity.getString(R.string.no_voice_search_activity),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        keyword.setText("golden");
        click(R.id.deleteKeyword);
        assertEquals("", keyword.getText().toString());
        // "seoul" gives two results. Row 1 is read through its name view, and picking it fills the
        // destination and RouteState.endLat.
        keyword.setText("seoul");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(0);
        assertEquals(2, list.getCount());
        assertEquals("Yeouido Hangang Park", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.name)).getText().toString());
        list.performItemClick(null, 1, 1);
        idle(500);
        assertEquals("Yeouido Hangang Park", text(R.id.end_place));
        assertEquals("37.528394", RouteState.endLat);

        // Start places are listed newest first, so Oracle Park comes first. Cancel keeps both
        // entries, and OK deletes only that one.
        click(R.id.start_place);
        list = activity.findViewById(R.id.list);
        assertEquals("Oracle Park", row(list, 0));
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(2, db.getStartPlaces().getCount());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        pressOk();
        assertEquals("Ferry Building", row(list, 0));
        assertEquals(1, db.getStartPlaces().getCount());
        // Going back from the search returns to the planning screen.
        click(R.id.goBack);
        idle(500);
        assertTrue(screen() instanceof SetStartEndPlaceFragment);
    }

    /** Place search without a connection to the Places server: no result, and the progress dialog goes. */
    @Test
    public void placeSearchWithoutConnectionSaysNoResult() throws Exception {
        // The server URL is saved here and restored in finally, so later tests keep the working
        // server.
        String server = System.getProperty("navi.googleapis.url");
        // Binding port 0 gets a free port, and the socket closes at the end of the try, so nothing
        // listens on that port.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("navi.googleapis.url", "https://localhost:" + closed.getLocalPort());
        }
        try {
            launch();
            click(R.id.end_place);
            EditText keyword = activity.findViewById(R.id.keyword);
            keyword.setText("seoul");
            keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            idle(0);
            // The failed request shows no_search_result and leaves the progress dialog dismissed.
            assertEquals(activity.getString(R.string.no_search_result), ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.setProperty("navi.googleapis.url", server);
        }
    }

    /**
     * Pick on the map: left before its popup ends, then opened again: a keyword moves the map,
     * my position centres it, Back; opened once more, a tap pins the start street.
     */
    @Test
    public void mapSearchAndPinnedStart() {
        launch();
        click(R.id.start_place);
        click(R.id.find_map);
        ShadowDialog.getLatestDialog().cancel(); // the help popup closed with the back key
        // Back is pressed before the help popup's time has run out. The following 5000 ms show
        // that the search screen stays in place afterwards.
        activity.onBackPressed();
        idle(5000);
        assertTrue(screen() instanceof SearchPlaceFragment);

        click(R.id.find_map);
        EditText keyword = activity.findViewById(R.id.keyword);
        // A keyword search on the map screen lists places; picking row 0 centres the camera on it
        // at zoom 16.
        keyword.setText("coit");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle(0);
        ListView list = activity.findViewById(R.id.list);
        list.performItemClick(null, 0, 0);
        GoogleMap map = map();
        assertEquals(37.802395, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(16f, map.getCameraPosition().zoom, 0f);

        // After the position button is clicked, a network fix moves the camera to the fix's
        // longitude.
        click(R.id.currentPosition);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(37.7749);
        fix.setLongitude(-122.4194);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        idle(0);
        assertEquals(-122.4194, map.getCameraPosition().target.longitude, 1e-9);
        click(R.id.goBack);
        idle(500);
        assertTrue(screen() instanceof SearchPlaceFragment);

        click(R.id.find_map);
        // The tap names the start "Pin location" at once. 1000 ms later the planning screen shows
        // the street from MarketStreetGeocoder, and the start marker is not selected.
        map().click(new LatLng(37.7793, -122.4193));
        assertEquals("Pin location", RouteState.startPlace);
        idle(1000);
        assertTrue(screen() instanceof SetStartEndPlaceFragment);
        assertEquals("Market Street", text(R.id.start_place));
        assertFalse(activity.findViewById(R.id.start_marker).isSelected());
    }

    private void launch() {
        // Builds MainActivity, then runs the work its launch posts.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    private Fragment screen() {
        return activity.getFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private GoogleMap map() {
        // Looks up R.id.searchMap inside the current screen, so it works only while the map pick
        // screen is shown.
        return ((MapFragment) screen().getChildFragmentManager().findFragmentById(R.id.searchMap)).getMap();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String row(ListView list, int position) {
        // The route and history rows are plain TextViews; the place search rows are read through
        // R.id.name instead.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }
}
