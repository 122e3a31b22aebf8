/*
 * Runs the offline features of MainActivity against a small Berlin map file. setUp turns on
 * premium and names the map file in the preferences. It also copies the file into the Downloads
 * maps folder and stores one three-step offline route with its list entry. open() builds the
 * activity with or without speech data and gives the first fix at the route's start. The tests
 * save an offline route from an online choice, follow fixes along the stored steps, leave a screen
 * before its first fix, meet a missing route or map, and render, cache and reread a tile; tearDown
 * stops the location provider and any voice guide after each test.
 */
package english.bike.navi.offline;

import static english.bike.navi.TestDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import english.bike.navi.R;
import english.bike.navi.TestDevice;
import english.bike.navi.database.RouteDatabase;
import english.bike.navi.history.RouteState;
import english.bike.navi.main.MainActivity;
import english.bike.navi.navigation.DirectionPopup;
import english.bike.navi.navigation.SetStartEndPlaceFragment;
import english.bike.navi.utils.LocationProvider;
import english.bike.navi.utils.VoiceGuide;
import standin.LocalServers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.util.MercatorProjection;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.bonuspack.overlays.Polyline;
import org.osmdroid.tileprovider.ExpirableBitmapDrawable;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ZoomButtonsControllerShadow.class)
public class OfflineNaviTest {
    // A route along the roads of the test map (stubs/standin/maps/europe/berlin.map).
    private static final double[][] STEPS = {{52.5145, 13.36}, {52.5163, 13.3777}, {52.5163, 13.39}};

    private Application app;
    private MainActivity activity;
    private File mapFile;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // External storage is reported as mounted so the maps folder below can be created and
        // read.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // buyPremium turns on the offline features, and mapFileName must match the name of the
        // copy made below.
        app.getSharedPreferences("pbnPref", Context.MODE_PRIVATE).edit()
                .putBoolean("buyPremium", true).putString("mapFileName", "berlin.map").commit();
        File maps = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "PlusBikeNaviE/maps");
        maps.mkdirs();
        mapFile = new File(maps, "berlin.map");
        // The map comes from the test resources. REPLACE_EXISTING lets a copy left by an earlier
        // test be overwritten, and the try block closes the stream.
        try (InputStream in = getClass().getResourceAsStream("/standin/maps/europe/berlin.map")) {
            Files.copy(in, mapFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The step text is built from the app's own turn_left string. The navigation test expects
        // this step's icon and spoken text.
        String turn = app.getString(R.string.turn_left) + " onto the side street";
        RouteDatabase db = new RouteDatabase(app);
        // The key joins the start and end coordinates as text: 52.5145 + 13.36 + 52.5163 + 13.39.
        // Steps are '#'-separated lat,lng,instruction entries, and the line is '#'-separated
        // lat,lng pairs. The navigation test counts down from 2.04 as 2040 m.
        db.saveOfflineRoute("52.514513.3652.516313.39",
                "52.5145,13.36,Head east#52.5163,13.3777," + turn + "#52.5163,13.39,Arrive",
                "52.5145,13.36#52.5163,13.3777#52.5163,13.39", "2.04", "600");
        // The list entry carries the same coordinates as the stored route's key.
        db.saveOfflineRouteList("Tiergarten", "52.5145", "13.36", "Spree", "52.5163", "13.39");
        db.close();
    }

    /** MainActivity, on a phone with or without text-to-speech data, at the route's start. */
    private void open(boolean voiceData) {
        // Speech data or the turn signal is installed before the activity is built.
        if (voiceData) {
            TestDevice.installVoiceData(app);
        } else {
            TestDevice.installTurnSignal();
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first fix is at the route's start.
        fix(STEPS[0]);
    }

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or not. The voice guide is shut down only if
        // one exists.
        LocationProvider.getInstance(app).destroy();
        if (VoiceGuide.getExistingInstance() != null) {
            VoiceGuide.getExistingInstance().shutdown();
        }
    }

    /** Offline route: Choose route, Save offline, OK: the route on the map file's tiles; Start, Back, Back. */
    @Test
    public void showsSavedRouteOnOfflineMap() throws Exception {
        // Choosing the route goes through the local Directions server.
        LocalServers.start();
        open(false); // navigation starts silently
        RouteState.startPlace = "Tiergarten";
        RouteState.startLat = "52.5145";
        RouteState.startLng = "13.36";
        // The end is the corner, STEPS[1], so this route is shorter than the one stored in setUp.
        RouteState.endPlace = "Corner";
        RouteState.endLat = "52.5163";
        RouteState.endLng = "13.3777";
        activity.findViewById(R.id.findRoute).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the help popup
        // The route has arrived once its distance shows in km.
        waitFor(() -> text(R.id.distanceInfo).endsWith("km"));
        activity.findViewById(R.id.saveOfflineRoute).performClick();
        // Saving offers offline mode, and OK opens the offline route screen.
        TestDevice.pressOk();
        OfflineMapView map = map();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("1.40km", text(R.id.distanceInfo)); // 200 m north, 1198 m east
        assertEquals("5m", text(R.id.timeInfo));
        List<String> titles = new ArrayList<>();
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Marker) {
                // Marker titles are read by reflection, in overlay order.
                titles.add(ReflectionHelpers.getField(overlay, "title"));
            }
        }
        assertEquals(List.of("start point", "end point", "My Position"), titles);
        assertTrue(routeLine(map).getNumberOfPoints() >= 3);
        assertTrue(map.getBoundingBox().contains(new org.osmdroid.util.GeoPoint(STEPS[1][0], STEPS[1][1])));
        // These are the tile indices of the corner at the view's current zoom, from mapsforge's
        // Mercator projection. The wait passes once the provider holds that tile.
        MapTile tile = new MapTile(map.getZoomLevel(),
                MercatorProjection.longitudeToTileX(STEPS[1][1], (byte) map.getZoomLevel()),
                MercatorProjection.latitudeToTileY(STEPS[1][0], (byte) map.getZoomLevel()));
        waitFor(() -> map.getTileProvider().getMapTile(tile) != null);

        // Start opens offline navigation, and Back returns to the offline route screen. That
        // screen has a new map view with the route line again, and Back from there reaches the
        // start screen.
        activity.findViewById(R.id.startNavi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current() instanceof OfflineNaviFragment);
        activity.findViewById(R.id.goBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current() instanceof OfflineRouteFragment);
        assertTrue(routeLine(map()).getNumberOfPoints() >= 3);
        activity.findViewById(R.id.goBackNaviMain).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current() instanceof SetStartEndPlaceFragment);
    }

    /** Offline navigation shows the map and follows fixes along the stored steps; Home leads back. */
    @Test
    public void followsFixesAlongStoredSteps() {
        open(true);
        // Opens the entry stored in setUp, the only one in the list.
        openSavedRoute();
        activity.findViewById(R.id.startNavi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current() instanceof OfflineNaviFragment);

        fix(STEPS[0]);
        fix(STEPS[0]);
        assertEquals("Head east", text(R.id.routeDescription));
        // At the corner, the turn step takes over.
        fix(STEPS[1]);

        String turn = app.getString(R.string.turn_left) + " onto the side street";
        TextView description = activity.findViewById(R.id.routeDescription);
        assertEquals(turn, description.getText().toString());
        assertNotNull(description.getCompoundDrawables()[0]);
        // With voice data installed, the step is spoken word for word.
        assertEquals(turn, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        assertTrue(ShadowDialog.getLatestDialog() instanceof DirectionPopup);
        // This is the straight-line distance in metres from start to corner, cut to an int by the
        // cast. The remaining distance is expected to be 2040 m less that, shown in km to two
        // places.
        int leg = (int) location(STEPS[0]).distanceTo(location(STEPS[1]));
        assertEquals(String.format("%.2fkm", (2040 - leg) / 1000f), text(R.id.distanceInfo));
        assertTrue(routeLine(map()).getNumberOfPoints() >= STEPS.length);
        // The time left depends on the timing of the fixes, so only its minutes-and-seconds form
        // is checked.
        assertTrue(text(R.id.timeInfo).matches("\\d+m \\d+s"));

        activity.findViewById(R.id.goBackNaviMain).performClick(); // Home
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current() instanceof SetStartEndPlaceFragment);
    }

    /** Offline route left while it waits for the first fix: a fix after that leaves the start screen be. */
    @Test
    public void fixAfterLeavingTheOfflineRouteIsIgnored() {
        TestDevice.installVoiceData(app);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get(); // no fix yet
        openSavedRoute();
        ShadowDialog.getLatestDialog().cancel(); // the progress dialog closed with the back key
        // Back leaves the offline route screen while it still waits for its first fix.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The late fix must leave the start screen showing.
        fix(STEPS[0]);
        assertTrue(current() instanceof SetStartEndPlaceFragment);
    }

    /** Without the stored route, or without the map file, the offline route's dialog leads back. */
    @Test
    public void missingRouteOrMapDialogLeadsBack() {
        // This newer entry's coordinates have no stored route, and being newest it sits at list
        // position 0.
        new RouteDatabase(app).saveOfflineRouteList("Zoo", "52.5", "13.33", "Spree", "52.5163", "13.39");
        open(true);
        openSavedRoute(); // the newest entry, whose route was never stored
        okLeadsBack(R.string.no_route_data);
        // With the map file gone, opening a route shows the missing-map message instead.
        mapFile.delete();
        openSavedRoute();
        okLeadsBack(R.string.no_map_available);
    }

    private void okLeadsBack(int message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(message), shadowOf(dialog).getMessage());
        // The neutral button closes the dialog and returns to the start screen.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current() instanceof SetStartEndPlaceFragment);
    }

    /** Tiles are rendered from the map file, saved to the cache folder and read back from there. */
    @Test
    public void rendersTilesAndReadsThemFromCache() throws Exception {
        // mapsforge needs its Android graphic factory set up before it renders a tile.
        AndroidGraphicFactory.createInstance(app);
        // 256 is the tile size in pixels, which the rendered bitmap's width confirms. The map is
        // read from the copy made in setUp.
        OfflineTileProvider provider = new OfflineTileProvider(8, 20, 256, mapFile.getPath(), null, app);
        // This is the tile at zoom 16 that contains the corner.
        MapTile tile = new MapTile(16, MercatorProjection.longitudeToTileX(13.3777, (byte) 16),
                MercatorProjection.latitudeToTileY(52.5163, (byte) 16));
        Bitmap rendered = ((BitmapDrawable) provider.getTileDrawable(tile)).getBitmap();
        assertEquals(256, rendered.getWidth());
        Set<Integer> colours = new HashSet<>();
        // Every fourth pixel is sampled in each direction, 64 by 64 samples in all. More than one
        // colour means the tile is not blank.
        for (int x = 0; x < 256; x += 4) {
            for (int y = 0; y < 256; y += 4) {
                colours.add(rendered.getPixel(x, y));
            }
        }
        assertTrue("roads and background", colours.size() > 1);

        // Rendered tiles are written under the cache folder in tiles/<map file name>/, using the
        // provider's relative tile name, and the write is awaited by polling.
        File cached = new File(app.getCacheDir(), "tiles/berlin.map/" + provider.getTileRelativeFilenameString(tile));
        waitFor(cached::exists);
        // The second request is served from the cache file, as the ExpirableBitmapDrawable shows.
        // Its pixels must match the rendered tile within the tolerance below.
        Drawable again = provider.getTileDrawable(tile);
        assertTrue(again instanceof ExpirableBitmapDrawable);
        Bitmap fromCache = ((BitmapDrawable) again).getBitmap();
        for (int x = 0; x < 256; x += 4) {
            for (int y = 0; y < 256; y += 4) {
                int a = rendered.getPixel(x, y), b = fromCache.getPixel(x, y);
                // the tile bitmap has 5-6-5 bits a pixel, the PNG 8-8-8
                assertTrue(Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                        + Math.abs(Color.blue(a) - Color.blue(b)) < 16);
            }
        }
    }

    private void openSavedRoute() {
        activity.findViewById(R.id.tabOfflineRoute).performClick();
        ListView list = activity.findViewById(R.id.list_place);
        // The wait ends only when the adapter has at least one entry. Position 0 is the newest
        // entry.
        waitFor(() -> list.getAdapter() != null && !list.getAdapter().isEmpty());
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The map view in the shown screen's own map container. */
    private OfflineMapView map() {
        // Each screen has its own map container, so the view is looked up again after every screen
        // change.
        return (OfflineMapView) ((RelativeLayout) current().getView().findViewById(R.id.mapContainer)).getChildAt(0);
    }

    private static Polyline routeLine(OfflineMapView map) {
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof Polyline) {
                return (Polyline) overlay;
            }
        }
        // Fails the test when no route line has been added.
        throw new AssertionError("no route line");
    }

    private Fragment current() {
        return activity.getFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Location location(double[] latLng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latLng[0]);
        location.setLongitude(latLng[1]);
        // Accuracy is 5 m, and the time and elapsed-realtime are read from the test clock when the
        // fix is built.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private void fix(double[] latLng) {
        // Two seconds of looper time before each fix keep the fixes apart in time, and idling
        // afterwards delivers the fix to the listeners.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location(latLng));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
