/*
 * Drives MainActivity under Robolectric against the local Directions server, which records every
 * query string in DirectionsHandler.queries. Each test sets the start and end through the static
 * RouteState fields and presses Find route through chooseRoute. It then reads the GoogleMap of the
 * shown fragment, its text views and the recorded queries. Location fixes go through the shadow
 * LocationManager, each one after advancing the main looper's clock, so the app sees them in time
 * order. The tests cover redrawing with waypoints, a failed route, a rotation under the help
 * popup, saving an offline route, and navigation with rerouting.
 */
package english.bike.navi.navigation;

import static english.bike.navi.TestDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import english.bike.navi.R;
import english.bike.navi.TestDevice;
import english.bike.navi.database.RouteDatabase;
import english.bike.navi.history.RouteState;
import english.bike.navi.main.MainActivity;
import english.bike.navi.offline.OfflineRouteFragment;
import english.bike.navi.utils.LocationProvider;
import standin.DirectionsHandler;
import standin.LocalServers;

/** Choose route, save an offline route and run navigation, over the local Directions server. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "english.bike.navi.navigation") // its clock is the looper's
public class RouteScreensTest {
    // Station (37.5, 127.0) to Park (37.52, 127.02): 2.2 km north, then right for 1.8 km east.

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Fixes are injected through this service's shadow in fix().
     */
    private final LocationManager locationManager =
            (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void openApp() throws Exception {
        // Starts the local servers that answer the Directions queries the tests make.
        LocalServers.start();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationProvider.getInstance(app).destroy();
        // The turn signal is installed instead of voice data, so guidance in these tests runs
        // without speech.
        TestDevice.installTurnSignal();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get(); // no voice data
        // The first fix puts the phone at Station, the start that every chooseRoute call uses.
        fix(37.5, 127.0);
    }

    @Test
    public void chooseRouteDrawsSavesAndRefetchesWithWaypoints() throws Exception {
        GoogleMap map = chooseRoute("37.52");
        assertEquals(2, map.getPolylines().size()); // outline under the coloured line
        // Index 1 is the coloured route line drawn over the outline at index 0, and it must end
        // exactly on Park's coordinates.
        assertTrue(same(new LatLng(37.52, 127.02), last(map.getPolylines().get(1).getPoints())));
        // Markers come in the order end, start, my position.
        assertEquals(List.of(R.drawable.end_position, R.drawable.start_position, R.drawable.my_position),
                icons(map));
        assertEquals("3.99km", text(R.id.distanceInfo)); // 2224 m + 1765 m
        assertEquals("15m", text(R.id.timeInfo)); // at 4.2 m/s by bike
        RouteDatabase database = new RouteDatabase(activity);
        // The first row of the saved routes is polled until it reads Station to Park.
        waitFor(() -> saved(database.getRoutes())); // a recent route

        LatLng tap = new LatLng(37.51, 127.03);
        // A tap on the map adds a waypoint and fetches the route again. The wait ends only when
        // the new line, still over its outline, passes exactly through the tapped point.
        map.click(tap);
        waitFor(() -> map.getPolylines().size() == 2 && passes(map, tap));
        // The waypoint goes into the query as lat,lng, placed before the travel mode.
        assertTrue(lastQuery().contains("&waypoints=37.51,127.03&mode=bicycling"));
        // There are four markers now: end, start, my position and the waypoint.
        assertEquals(4, map.getMarkers().size());
        LatLng second = new LatLng(37.515, 127.01);
        map.click(second);
        waitFor(() -> map.getPolylines().size() == 2 && passes(map, tap) && passes(map, second));
        // Waypoints are joined by %7C, the URL-encoded '|', in the order they were tapped.
        assertTrue(lastQuery().contains("&waypoints=37.51,127.03%7C37.515,127.01&"));
        assertEquals("7.52km", text(R.id.distanceInfo)); // its three legs: 3758 m + 2320 m + 1438 m
        // 1789 s is 29.8 minutes yet shows as 29m, so minutes are cut down, not rounded. The 15m
        // earlier is likewise about 950 s, from 3989 m at 4.2 m/s.
        assertEquals("29m", text(R.id.timeInfo)); // 895 s + 552 s + 342 s

        // A long click on a waypoint removes it. The markers drop back to three, and the new query
        // has no waypoints parameter.
        map.longClick(tap);
        waitFor(() -> map.getMarkers().size() == 3);
        assertFalse(lastQuery().contains("waypoints"));

        // Back to the start screen, then a destination off the map (latitude 95).
        activity.findViewById(R.id.goBackNaviMain).performClick();
        // Queries made so far are counted, so that only the ones caused by the failing choice are
        // checked below.
        int asked = DirectionsHandler.queries.size();
        chooseRoute("95.0");
        assertEquals(app.getString(R.string.no_route_data), alertMessage());
        // The failed choice asks twice: first with mode=bicycling, then again with no mode at all.
        // By the time no_route_data shows, both queries have gone out.
        assertEquals(asked + 2, DirectionsHandler.queries.size());
        assertTrue(DirectionsHandler.queries.get(asked).endsWith("&mode=bicycling"));
        assertFalse(lastQuery().contains("mode="));
    }

    /** Choose route with the phone turned while its first help popup shows: the start screen, and it works. */
    @Test
    public void turnedUnderTheHelpPopupTheStartScreenWorks() throws Exception {
        RouteState.endLat = "37.52";
        RouteState.endLng = "127.02";
        activity.findViewById(R.id.findRoute).performClick();
        idle();
        // Pressing Find route first shows the connection help popup.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConnectionHelpDialog);
        // recreate() stands for turning the phone. The field is reassigned so that the helpers
        // read the new activity.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the popup's time
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog); // the gone screen loads nothing
        // After recreation the start screen is shown rather than route choice, and a full
        // chooseRoute still succeeds from it.
        assertTrue(screen() instanceof SetStartEndPlaceFragment);
        assertEquals(2, chooseRoute("37.52").getPolylines().size());
    }

    @Test
    public void premiumSavesTheRouteOfflineAndOffersOfflineMode() throws Exception {
        // The premium flag is what makes the save-offline button visible, as asserted below.
        app.getSharedPreferences("pbnPref", Context.MODE_PRIVATE).edit()
                .putBoolean("buyPremium", true).commit();
        chooseRoute("37.52");
        View save = activity.findViewById(R.id.saveOfflineRoute);
        assertEquals(View.VISIBLE, save.getVisibility());

        save.performClick();
        RouteDatabase database = new RouteDatabase(activity);
        // The key is the four RouteState strings joined: 37.5 + 127.0 + 37.52 + 127.02 gives
        // 37.5127.037.52127.02.
        assertTrue(database.hasOfflineRoute("37.5127.037.52127.02"));
        // The list entry is found by its place names instead.
        assertTrue(database.hasOfflineRouteList("Station", "Park"));
        assertEquals(app.getString(R.string.run_offline_mode_run_navi), alertMessage());
        // Accepting the offer to run offline mode opens the offline route screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(screen() instanceof OfflineRouteFragment);
    }

    @Test
    public void runNaviGuidesStepByStepAndReroutesWhenOffRoute() throws Exception {
        chooseRoute("37.52");
        activity.findViewById(R.id.startNavi).performClick();
        // The navigation map shows the route as one line, without the outline that route choice
        // draws.
        GoogleMap map = mapOf(R.id.runNaviMap);
        waitFor(() -> map.getPolylines().size() == 1);

        fix(37.5, 127.0); // joins the route at its first step, guided silently
        // This fix is about 22 m north of the start (0.0002 degrees of latitude), and it brings up
        // the first step's text.
        fix(37.5002, 127.0);
        assertEquals("Head north", text(R.id.routeDescription));
        // The new-route button stays hidden while the rider is on the route.
        assertEquals(View.GONE, activity.findViewById(R.id.getNewRoute).getVisibility());
        // 147 s pass before the next fix, which is 1645 m farther north.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(147));
        fix(37.515, 127.0);
        assertEquals("2.32km", text(R.id.distanceInfo)); // 3987 m less the 22 m and 1645 m ridden
        assertEquals("2m 30s", text(R.id.timeInfo));

        fix(37.497, 127.0); // 355 m farther from the corner than at the first step
        // Leaving the route makes the app ask again, from the current fix as origin.
        waitFor(() -> lastQuery().startsWith("origin=37.497,127.0&"));
        waitFor(() -> map.getPolylines().size() == 2); // the new route over its outline
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds after the reroute, the new-route button is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.getNewRoute).getVisibility());
        fix(37.497, 127.0);
        fix(37.4972, 127.0);
        fix(37.52, 127.0); // the corner
        assertEquals("Turn right", text(R.id.routeDescription));
        // Index 0 of getCompoundDrawables is the left drawable, the turn icon beside the text.
        assertNotNull(((TextView) activity.findViewById(R.id.routeDescription)).getCompoundDrawables()[0]);
        // Reaching the corner also opens the direction popup.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DirectionPopup);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Back from navigation returns to route choice, which draws its route and outline again,
        // and navigation can be started from it a second time.
        activity.findViewById(R.id.goBack).performClick();
        idle();
        assertTrue(screen() instanceof ChooseRouteFragment);
        waitFor(() -> mapOf(R.id.chooseRouteMap).getPolylines().size() == 2);
        activity.findViewById(R.id.startNavi).performClick();
        GoogleMap again = mapOf(R.id.runNaviMap);
        waitFor(() -> again.getPolylines().size() == 1);
        // Home from navigation goes straight to the start screen.
        activity.findViewById(R.id.goBackNaviMain).performClick();
        idle();
        assertTrue(screen() instanceof SetStartEndPlaceFragment);
    }

    /** Opens route choice from the start screen, Station to Park, and waits for its answer. */
    private GoogleMap chooseRoute(String endLat) throws Exception {
        RouteState.startPlace = "Station";
        RouteState.startLat = "37.5";
        RouteState.startLng = "127.0";
        RouteState.endPlace = "Park";
        RouteState.endLat = endLat;
        RouteState.endLng = "127.02";
        idle();
        activity.findViewById(R.id.findRoute).performClick();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the help popup
        GoogleMap map = mapOf(R.id.chooseRouteMap);
        // Returns once either the route and its outline are drawn or the no-route alert shows, so
        // callers can check either outcome.
        waitFor(() -> map.getPolylines().size() == 2 || alertMessage().equals(app.getString(R.string.no_route_data)));
        return map;
    }

    private GoogleMap mapOf(int id) {
        // Idles first so pending fragment changes are finished and screen() returns the fragment
        // now shown.
        idle();
        return ((MapFragment) screen().getChildFragmentManager().findFragmentById(id)).getMap();
    }

    private Fragment screen() {
        return activity.getFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** A fix one second after the one before. */
    private void fix(double lat, double lng) {
        // Advancing the looper's clock one second first gives each fix a later time and
        // elapsed-realtime than the one before. Idling afterwards delivers the fix to the app.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean same(LatLng a, LatLng b) {
        // The comparison is exact, because the tests expect the points they give the app to come
        // back unchanged in the drawn line.
        return a.latitude == b.latitude && a.longitude == b.longitude;
    }

    private static boolean passes(GoogleMap map, LatLng point) {
        // Looks at index 1, the coloured line, not the outline.
        return map.getPolylines().get(1).getPoints().stream().anyMatch(p -> same(p, point));
    }

    private static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // When no alert has shown, this gives an empty string instead of null, so the wait in
        // chooseRoute can compare it directly.
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static boolean saved(Cursor routes) {
        // Only the first row of the cursor is checked.
        return routes.moveToFirst() && routes.getString(routes.getColumnIndexOrThrow("startPlace"))
                .equals("Station") && routes.getString(routes.getColumnIndexOrThrow("endPlace")).equals("Park");
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String lastQuery() {
        return last(DirectionsHandler.queries);
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    private static List<Integer> icons(GoogleMap map) {
        List<Integer> icons = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            // Icons are listed in the map's marker order, which is the order the assertions
            // compare.
            icons.add(marker.getIcon().resourceId);
        }
        return icons;
    }
}
