/*
 * Shows a stored offline route on a map drawn from a local map file, and lets the user start
 * navigation or go back. When the activity is created it first checks that the map file opens; if
 * it does, it copies the start and end coordinates from RouteState, builds the map view, and loads
 * the matching route row from RouteDatabase using a key made from those coordinates. Once a
 * location is known, showRoute fills the distance and time labels, draws the route line and
 * markers, and zooms to the route a second later. Compass readings rotate the position marker
 * while the fragment is resumed.
 */
package english.bike.navi.offline;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import english.bike.navi.AppColors;
import english.bike.navi.BaseFragment;
import english.bike.navi.R;
import english.bike.navi.database.RouteDatabase;
import english.bike.navi.history.RouteState;
import english.bike.navi.main.MainActivity;
import english.bike.navi.navigation.SetStartEndPlaceFragment;
import english.bike.navi.utils.AngleListener;
import english.bike.navi.utils.BackPressListener;
import english.bike.navi.utils.CompassSensor;
import english.bike.navi.utils.GpsListener;
import english.bike.navi.utils.LocationProvider;
import english.bike.navi.utils.ProgressHelper;
import english.bike.navi.utils.SafeDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.reader.MapFile;
import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.api.IMapController;
import org.osmdroid.bonuspack.overlays.Marker;
import org.osmdroid.bonuspack.overlays.Polyline;
import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;

public class OfflineRouteFragment extends BaseFragment implements BackPressListener, AngleListener, IRegisterReceiver {

    /**
     * Coordinates as strings copied from RouteState; concatenated, they form the database key for
     * the route, and they are forwarded unchanged to the navigation screen.
     */
    private String startLat;
    private String startLon;
    private String endLat;
    private String endLon;
    private OfflineMapView mapView;
    private CompassSensor orientationSensor;
    /**
     * Latest compass reading, kept so the position marker can be rotated to it.
     */
    private float angle;
    /**
     * Null until addMarkers runs, which is why onGetAngle checks it before rotating.
     */
    private Marker positionMarker;
    private LocationProvider locationHelper;
    private Location currentLocation;
    /**
     * LatLng items parsed from the stored route string; stays null when no route row was found,
     * and initialize stops on that.
     */
    private List routePoints;
    private double totalDistance;
    private String totalTime;
    /**
     * GeoPoint copies of routePoints, because the osmdroid polyline and bounding box take
     * GeoPoints; rebuilt on each showRoute.
     */
    private ArrayList geoPoints;

    /**
     * Parses "lat,lon#lat,lon#..." into a list of LatLng.
     */
    private ArrayList parseLatLngs(String coords) {
        ArrayList list = new ArrayList();

        // Points are split on '#' and each pair on ','; for example "35.0,139.0#35.1,139.1" yields
        // two LatLng. An item without a comma throws ArrayIndexOutOfBoundsException, and a
        // non-numeric part throws NumberFormatException.
        String[] items = coords.split("#");
        for (String item : items) {
            String[] latlng = item.split(",");
            list.add(new LatLng(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1])));
        }

        return list;
    }

    /**
     * Both location paths end here: it stops further GPS callbacks, closes the progress dialog and
     * draws the route with this location as the user's position.
     */
    private void onLocationFound(Location location) {
        this.currentLocation = location;
        locationHelper.removeListener();
        ProgressHelper.dismiss();
        showRoute();
    }

    /**
     * Order matters: the location helper must exist before initMap reads the current location, and
     * the route params must be loaded before the database lookup builds its key from them.
     */
    private void initialize(Bundle savedInstanceState) {
        initLocationHelpers();
        loadRouteParams();
        initMap(savedInstanceState);
        loadRouteFromDatabase();
        if (routePoints == null) { // no stored route: the dialog leads back
            return;
        }
        // With a last known location the route is shown at once; otherwise fetchLocation shows
        // progress and may wait for a GPS fix.
        if (!hasLastLocation()) {
            fetchLocation();
        } else {
            onLocationFound(locationHelper.getLastLocation());
        }
    }

    /**
     * Hands the four coordinate strings to OfflineNaviFragment as arguments, swaps it into the
     * fragment container and registers it with MainActivity as the current fragment.
     */
    final void startNavigation(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("startLat", startLat);
        bundle.putString("startLon", startLon);
        bundle.putString("endLat", endLat);
        bundle.putString("endLon", endLon);
        OfflineNaviFragment offlineNaviFragment = new OfflineNaviFragment();
        offlineNaviFragment.setArguments(bundle);
        mActivity.getFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, offlineNaviFragment).commit();
        ((MainActivity) mActivity).setCurrentFragment(offlineNaviFragment);
    }

    private void initMap(Bundle savedInstanceState) {
        // Created before the tile provider and map view below are built.
        AndroidGraphicFactory.createInstance(mActivity.getApplication());
        try {
            DefaultResourceProxyImpl resourceProxy = new DefaultResourceProxyImpl(mActivity);
            MapTileProviderArray tileProvider = createTileProvider();
            // The view's tile size is taken from the provider's tile source so both agree; adding
            // it at index 0 puts the map beneath the container's other children.
            mapView = new OfflineMapView(mActivity, tileProvider.getTileSource()
                    .getTileSizePixels(), resourceProxy, tileProvider);
            ((RelativeLayout) getView().findViewById(R.id.mapContainer)).addView(mapView, 0);

            mapView.setBuiltInZoomControls(true);
            mapView.setMultiTouchControls(true);

            Location loc = locationHelper.getCurrentLocation();
            GeoPoint startPoint = null;
            // Without a current location the map starts at a fixed fallback point; showRoute later
            // zooms to the route anyway.
            if (loc == null) {
                startPoint = new GeoPoint(30.761019, -176.152684);
            } else {
                startPoint = new GeoPoint(loc.getLatitude(),
                        loc.getLongitude());
            }

            IMapController mapController = mapView.getController();
            mapController.setZoom(18);
            mapController.setCenter(startPoint);
        } catch (Exception e) {
            // Any failure while building the map is only logged, and initialize carries on
            // regardless.
            e.printStackTrace();
        }

    }

    /**
     * Route colour from shared preferences, falling back to AppColors.greenColor when none was
     * saved.
     */
    private int getRouteColor() {
        SharedPreferences settings = mActivity.getSharedPreferences("pbnPref",
                Context.MODE_PRIVATE);
        return settings.getInt("routeColor", AppColors.greenColor);
    }

    /**
     * Only refreshes currentLocation from the next GPS fix; the position marker already on the map
     * is not moved by this.
     */
    final void requestCurrentLocation() {

        ProgressHelper.show(mActivity,
                getString(R.string.catching_current_location));
        locationHelper.setListener(new GpsListener() {

            @Override
            public void onGPSCatched(Location loc) {
                locationHelper.removeListener();
                currentLocation = loc;
                ProgressHelper.dismiss();
            }
        });

    }

    /**
     * Looks for the map file under the public Downloads directory on KitKat and later, only when
     * external storage is mounted, or under the external storage root on older releases, using the
     * file name from preferences.
     */
    private boolean hasMapFile() {

        File mapFile;
        boolean exists = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return false;
            }

            mapFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    "/PlusBikeNaviE/maps/" + getMapFileName());
        } else {
            mapFile = new File(Environment.getExternalStorageDirectory(),
                    "/PlusBikeNaviE/maps/" + getMapFileName());

        }
        File file = new File(mapFile.getAbsolutePath());

        // the map file counts as available only if mapsforge can open it
        try {
            new MapFile(file).close();
            exists = true;
        } catch (Exception e) {
            exists = false;
        }

        return exists;
    }

    /**
     * Shown when hasMapFile fails; its OK button goes to NoMapOkClickListener with this fragment.
     */
    private void showNoMapDialog() {

        AlertDialog.Builder dialogAlert = new AlertDialog.Builder(mActivity,
                AlertDialog.THEME_HOLO_LIGHT);
        dialogAlert.setMessage(R.string.no_map_available);
        dialogAlert.setNeutralButton(R.string.ok, new NoMapOkClickListener(this));
        SafeDialog.showSafely(dialogAlert.create());

    }

    /**
     * Converts each LatLng to a GeoPoint in the same order, so the first and last entries stay the
     * route's start and end.
     */
    private void buildGeoPoints() {
        geoPoints = new ArrayList();
        for (int i = 0; i < routePoints.size(); i++) {

            geoPoints.add(new GeoPoint(((LatLng) routePoints.get(i)).latitude, ((LatLng) routePoints.get(i)).longitude));

        }

    }

    /**
     * Clears the activity's current fragment and RouteState before returning to
     * SetStartEndPlaceFragment; does nothing once the fragment has no activity.
     */
    final void returnToMenu() {
        if (mActivity != null) {
            ((MainActivity) mActivity).setCurrentFragment(null);
            RouteState.reset();
            mActivity.getFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, new SetStartEndPlaceFragment()).commit();
        }
    }

    private void loadRouteParams() {
        startLat = RouteState.startLat;
        startLon = RouteState.startLng;
        endLat = RouteState.endLat;
        endLon = RouteState.endLng;

    }

    /**
     * Tries the last known location, then the current one, and only when both are null registers a
     * listener and waits; the progress dialog stays up until a fix arrives.
     */
    private void fetchLocation() {

        ProgressHelper.show(mActivity, getString(R.string.catching_current_location));
        Location location = locationHelper.getLastLocation();
        if (location == null) {

            location = locationHelper.getCurrentLocation();
        }
        if (location != null) {
            onLocationFound(location);
        } else {
            // otherwise wait for the current location
            locationHelper.setListener(new GpsListener() {
                @Override
                public void onGPSCatched(Location location) {
                    locationHelper.removeListener();
                    if (!isAdded()) { // the screen was left before this first fix
                        return;
                    }
                    ProgressHelper.dismiss();
                    currentLocation = location;
                    showRoute();
                }
            });
        }
    }

    private boolean hasLastLocation() {
        Location location = locationHelper.getLastLocation();
        if (location == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shown when no route row matches; exceptions from showing the dialog are swallowed, so in
     * that case no dialog appears.
     */
    private void showNoRouteDialog() {
        try {
            AlertDialog.Builder dialogAlert = new AlertDialog.Builder(mActivity,
                    AlertDialog.THEME_HOLO_LIGHT);
            dialogAlert.setMessage(R.string.no_route_data);
            dialogAlert.setNeutralButton(R.string.ok, new NoRouteOkClickListener(this));
            dialogAlert.show();
        } catch (IllegalArgumentException ignored) {
        } catch (Exception e) {
        }
    }

    /**
     * This fragment receives compass angles through onGetAngle.
     */
    private void initLocationHelpers() {
        locationHelper = LocationProvider.getInstance(mActivity);
        orientationSensor = new CompassSensor(mActivity, this);
    }

    /**
     * The four strings are joined without separators; start 35.1, 139.2 and end 35.3, 139.4 give
     * "35.1139.235.3139.4".
     */
    private String buildRouteKey() {
        StringBuilder b = new StringBuilder();
        b.append(startLat).append(startLon).append(endLat).append(endLon);
        return b.toString();

    }

    /**
     * Only the first matching row is read. routePoints is set only on success, which is how
     * initialize learns that no route exists; a non-numeric totalDistance throws
     * NumberFormatException out of this method.
     */
    private void loadRouteFromDatabase() {
        RouteDatabase dbHelper = new RouteDatabase(mActivity);
        Cursor cursor = dbHelper.getOfflineRoute(buildRouteKey());
        if (cursor == null || cursor.getCount() == 0) {
            showNoRouteDialog();
            return;
        }
        cursor.moveToFirst();
        String latLngString = cursor.getString(cursor
                .getColumnIndex("latlngModels"));

        totalDistance = Double.parseDouble(cursor.getString(cursor.getColumnIndex("totalDistance")));
        totalTime = cursor.getString(cursor.getColumnIndex("totalTime"));

        routePoints = parseLatLngs(latLngString);
        cursor.close();

    }

    /**
     * geoPoints must be built before drawRoute and zoomToRoute use them. The line is added before
     * the markers, so the markers are drawn above it. Zooming is posted 1000 ms later on the
     * current thread's looper rather than run at once.
     */
    private void showRoute() {
        updateInfoViews();
        buildGeoPoints();
        drawRoute();
        addMarkers();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                zoomToRoute();

            }
        }, 1000);
    }

    /**
     * fromGeoPoints gives the box spanning all route points; the null check skips zooming when no
     * box results.
     */
    final void zoomToRoute() {
        BoundingBoxE6 bound = BoundingBoxE6.fromGeoPoints(geoPoints);
        if (bound != null) {
            mapView.zoomToBoundingBox(bound);
        }
    }

    /**
     * Needs currentLocation set and at least one route point; with a single point the start and
     * end markers coincide. The end marker is anchored at its bottom edge, the others at their
     * centre. Drawables are mutated so one marker's icon changes do not reach other users of the
     * same resource.
     */
    private void addMarkers() {
        GeoPoint position = new GeoPoint(currentLocation.getLatitude(),
                currentLocation.getLongitude());
        positionMarker = new Marker(mapView);
        positionMarker.setPosition(position);
        positionMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
        positionMarker.setTitle("My Position");
        positionMarker.setIcon(getResources().getDrawable(R.drawable.my_position).mutate());

        GeoPoint startGeoPoint = new GeoPoint(((LatLng) routePoints.get(0)).latitude, ((LatLng) routePoints.get(0)).longitude);
        Marker startMarker = new Marker(mapView);
        startMarker.setPosition(startGeoPoint);
        startMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
        startMarker.setTitle("start point");
        startMarker.setIcon(getResources().getDrawable(R.drawable.start_position).mutate());

        GeoPoint endGeoPoint = new GeoPoint(((LatLng) routePoints.get(routePoints.size() - 1)).latitude,
                ((LatLng) routePoints.get(routePoints.size() - 1)).longitude);
        Marker endMarker = new Marker(mapView);
        endMarker.setPosition(endGeoPoint);
        endMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
        endMarker.setTitle("end point");
        endMarker.setIcon(getResources().getDrawable(R.drawable.end_position).mutate());

        mapView.getOverlays().add(startMarker);
        mapView.getOverlays().add(endMarker);
        mapView.getOverlays().add(positionMarker);
    }

    /**
     * Either label is skipped if the layout lacks its view.
     */
    private void updateInfoViews() {

        TextView distanceText = (TextView) getView().findViewById(R.id.distanceInfo);
        if (distanceText != null) {
            distanceText.setText(formatDistance());
        }
        TextView timeText = (TextView) getView().findViewById(R.id.timeInfo);
        if (timeText != null) {
            timeText.setText(formatTime());
        }

    }

    /**
     * Format time to user friendly format
     */
    private CharSequence formatTime() {
        // totalTime holds whole seconds: for 3725, hours = 1 and minutes = (3725 % 3600) / 60 = 2,
        // giving "1h 2m", while 59 gives "0m" because leftover seconds are dropped. Non-numeric
        // text throws NumberFormatException.
        int seconds = Integer.parseInt(totalTime);
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;

        if (hours == 0) {
            return minutes + "m";
        } else {
            return hours + "h " + minutes + "m";
        }

    }

    /**
     * Format distance to displayable string.
     */
    private CharSequence formatDistance() {
        // Two decimals in the default locale; 12.3456 becomes "12.35km".
        return String.format("%.2fkm", totalDistance);
    }

    /**
     * Resolves the same path as hasMapFile and returns null when storage is not mounted on KitKat
     * and later.
     */
    private MapTileProviderArray createTileProvider() {
        File mapFile;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return null;
            }
            mapFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    "/PlusBikeNaviE/maps/" + getMapFileName());
        } else {
            mapFile = new File(Environment.getExternalStorageDirectory(),
                    "/PlusBikeNaviE/maps/" + getMapFileName());

        }
        IRegisterReceiver registerReceiver = new SimpleRegisterReceiver(mActivity);
        OfflineTileProvider tileProvider = new OfflineTileProvider(8,
                20, 256, mapFile.getAbsolutePath(), null, mActivity);

        MapTileModuleProviderBase[] providerBases = new MapTileModuleProviderBase[1];
        // The array holds a single module, OfflineTileModuleProvider, which gets this fragment as
        // its IRegisterReceiver along with the shared OfflineTileProvider.
        providerBases[0] = new OfflineTileModuleProvider(this, new File(""), tileProvider);

        return new MapTileProviderArray(tileProvider, registerReceiver, providerBases);
    }

    /**
     * Draws geoPoints as a geodesic polyline of width 20 in the preference colour.
     */
    public void drawRoute() {

        int color = getRouteColor();
        Polyline line = new Polyline(mapView.getContext());
        line.setColor(color);
        line.setWidth(20);
        line.setGeodesic(true);
        line.setPoints(geoPoints);
        mapView.getOverlays().add(line);

    }

    /**
     * Wires the back, start-navigation and current-position buttons to listener classes that each
     * receive this fragment.
     */
    @Override
    protected void addListenerToButton() {

        ((Button) getView().findViewById(R.id.goBackNaviMain))
                .setOnClickListener(new GoBackClickListener(this));
        ((Button) getView().findViewById(R.id.startNavi))
                .setOnClickListener(new StartNaviClickListener(this));
        ((Button) getView().findViewById(R.id.currentPosition))
                .setOnClickListener(new CurrentPositionClickListener(this));

    }

    /**
     * Name of the map file inside the maps folder; "map_file.map" when none is stored.
     */
    public String getMapFileName() {

        SharedPreferences setting = mActivity.getSharedPreferences("pbnPref", Context.MODE_PRIVATE);
        return setting.getString("mapFileName", "map_file.map");

    }

    /**
     * Nothing happens without an activity; otherwise the map file is checked before any setup, so
     * without a usable file only the no-map dialog appears.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mActivity == null) {
            return;
        }
        if (hasMapFile()) {
            initialize(savedInstanceState);
        } else {
            showNoMapDialog();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_choose_offline_route,
                container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (orientationSensor != null) {
            orientationSensor.stop();
        }
    }

    /**
     * The compass is stopped here and again in onDestroy; onResume restarts it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (orientationSensor != null) {
            orientationSensor.stop();
        }
    }

    /**
     * Callback for compass sensor
     */
    @Override
    public void onGetAngle(float angle) {
        // Rotation applies only after addMarkers has created the marker; invalidate redraws the
        // map so the new heading shows.
        this.angle = angle;
        if (positionMarker != null) {
            positionMarker.setRotation(this.angle);
            mapView.invalidate();
        }
    }

    @Override
    public void onPBNBackPressed() {
        returnToMenu();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mActivity != null && orientationSensor != null) {
            orientationSensor.start();
        }

    }

    @Override
    public void onStart() {
        super.onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop(this);
    }

    /**
     * Registration requests made through this fragment as IRegisterReceiver register nothing and
     * return null; unregisterReceiver likewise does nothing.
     */
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        return null;
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {

    }
}
