/*
 * Runs turn-by-turn bicycle navigation on a Google map for a route whose endpoints and waypoints
 * are read from the shared RouteState fields. Startup waits for a GPS location, then builds a
 * Directions request URL and hands it to a RouteRequestTask; onRouteLoaded takes the result, draws
 * the polyline and markers, and starts listening for fixes. Each accurate fix goes through
 * handleLocation. It first finds the nearest route step, then consumes steps as the rider comes
 * within 100 m of them, showing, popping up or speaking each instruction. Leaving the route
 * triggers reroute, which rebuilds the request from the current position and runs the same load
 * path again.
 */
package english.bike.navi.navigation;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import english.bike.navi.R;
import english.bike.navi.AppColors;
import english.bike.navi.BaseFragment;
import english.bike.navi.history.RouteState;
import english.bike.navi.main.MainActivity;
import english.bike.navi.place.GeoPoint2;
import english.bike.navi.utils.AdBannerHelper;
import english.bike.navi.utils.BackPressListener;
import english.bike.navi.utils.GpsListener;
import english.bike.navi.utils.LocationProvider;
import english.bike.navi.utils.ProgressHelper;
import english.bike.navi.utils.RouteDrawer;
import english.bike.navi.utils.TripTracker;
import english.bike.navi.utils.VoiceGuide;
import com.evdavex.utils.Logger;
import com.evdavex.utils.SafeClickListener;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Map fragment that is also its own GPS listener during navigation and handles back presses by
 * returning to route choice. Most methods read the shared fields currentLocation, remainingSteps
 * and map, so they must run only after a route has loaded and a fix has arrived.
 */
public class RunNaviFragment extends BaseFragment
        implements
        OnMapReadyCallback, BackPressListener,
        GpsListener {

    /**
     * Straight-line estimate of meters left. It is set from the route length in refreshRoute and
     * then reduced by the distance between successive fixes; it is clamped at zero.
     */
    private int remainingMeters;
    /**
     * Route length in kilometers, from route.getDistance() divided by 1000.
     */
    private double distanceKm;
    /**
     * Route request parameters kept as strings, copied from RouteState in restoreState. The
     * waypoints field uses the "lat,lng|lat,lng" form.
     */
    private String durationSeconds, travelMode, waypoints,
            startLat, startLng, destLat, destLng, routeOptions;
    /**
     * False until removePassedSteps finds a step within 100 m of the rider. While false,
     * handleLocation only searches for the nearest step and does not consume steps.
     */
    private boolean onRoute;
    private PowerManager.WakeLock wakeLock;
    private ScreenReceiver screenReceiver;
    /**
     * Last integer bearing applied to the camera. A new fix turns the camera only when its bearing
     * differs from this value.
     */
    private int lastBearing;
    private MapView mapView;
    /**
     * Counts route responses since the last reset. The first failure retries without bicycling
     * mode; a later failure shows the no-route dialog.
     */
    private int requestCount;
    /**
     * Previous accepted fix. The remaining distance is reduced by the gap between this fix and the
     * current one.
     */
    private Location lastLocation;
    private long startTime;
    /**
     * Route steps still ahead, as GeoPoint2 objects. Index 0 is always the next step, and steps
     * are removed from the front as they are reached.
     */
    private ArrayList remainingSteps;
    private List routePoints;
    /**
     * Map markers reused across fixes. The accuracy circle is removed and re-added on every
     * refresh; the other two are moved with setPosition once they exist.
     */
    private Marker geofenceMarker, accuracyCircle, positionMarker;
    protected GoogleMap map;
    private PowerManager powerManager;
    private LocationProvider gpsTracker;
    /**
     * previousDistance is the distance to the first step, taken when that step became first;
     * isOffRoute compares against it. updateCount throttles camera recentering.
     */
    private int previousDistance, updateCount;
    private Location currentLocation;
    private TextView instructionView;
    private boolean directionPopup, voiceEnabled, autoRefresh;
    private VoiceGuide voiceNavigator;
    private TripTracker locationRecorder;
    /**
     * Increase in meters, relative to previousDistance, at which the rider counts as having left
     * the route.
     */
    private final int rerouteThreshold = 300;
    boolean redrawPending = false;
    /**
     * Set by resetRoute, so the next loaded route is drawn on a cleared map and navigation starts
     * after a delay.
     */
    private boolean routeReset = false;

    /**
     * Starts the navigation setup only once the host activity is attached, because initialize
     * looks up the activity's views and system services.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        Logger.log("onActivityCreated");

        super.onActivityCreated(savedInstanceState);
        if (mActivity != null) {
            initialize(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_run_navi, container, false);
    }

    /**
     * Releases the wake lock and the screen receiver that initialize acquired, then detaches this
     * fragment from GPS updates.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wakeLock != null)
            wakeLock.release();

        if (screenReceiver != null)
            mActivity.unregisterReceiver(screenReceiver);

        stopLocationUpdates();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map fragment is removed with the view, so a recreated view gets a fresh map from
        // getMapAsync.
        removeMapFragment();
    }

    /**
     * Fixes with an accuracy radius of 100 m or more are rejected and the GPS wait dialog is shown
     * instead. Only better fixes are recorded and drive navigation.
     */
    @Override
    public void onGPSCatched(Location location) {
        if (location.getAccuracy() < 100) {
            ProgressHelper.dismiss();
            locationRecorder.onLocationUpdate(location);
            handleLocation(location);
        } else {
            ProgressHelper.show(mActivity, mActivity
                    .getString(R.string.catching_gps_signals));
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    /**
     * Centers the camera at zoom 17 on the provider's current location. When there is none, it
     * uses the fixed fallback coordinate; the route camera moves take over once fixes arrive.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;

        UiSettings mapSettings = this.map.getUiSettings();
        mapSettings.a(false);
        mapSettings.b(false);
        Location currentLocation = gpsTracker.getCurrentLocation();
        CameraUpdate target = currentLocation == null ?
                CameraUpdateFactory.newLatLngZoom(new LatLng(30.761019, -176.152684), 17)
                : CameraUpdateFactory.newLatLngZoom(
                        new LatLng(currentLocation.getLatitude(), currentLocation
                                .getLongitude()), 17);
        this.map.moveCamera(target);
    }

    @Override
    public void onPBNBackPressed() {
        openChooseRoute();
    }

    /**
     * Preferences are reloaded on every resume, so switching voice, popups or auto-reroute in
     * settings takes effect when the rider returns here.
     */
    @Override
    public void onResume() {
        Logger.log("onResume");

        super.onResume();
        if (mActivity != null) {
            showAd();
            loadPreferences();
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

    private void stopLocationUpdates() {
        if (gpsTracker != null) {
            gpsTracker.removeListener();
        }
    }

    /**
     * Matches against the localized turn strings, so the popup appears only for turn instructions
     * in the device language.
     */
    private void announceTurn() {
        String instruction = ((GeoPoint2) remainingSteps.get(0)).getAddress();
        if (instruction.contains(mActivity.getString(R.string.turn_left))
                || instruction.contains(mActivity
                .getString(R.string.turn_right))) {
            showMessage(instruction);
        }
    }

    /**
     * Distances are straight-line meters from Location.distanceTo. For example, a step 80 m away
     * counts as near, while one 120 m away does not.
     */
    private boolean isNearFirstStep() {
        boolean near = false;
        if (remainingSteps != null && remainingSteps.size() != 0) {
            GeoPoint2 firstPoint = (GeoPoint2) remainingSteps
                    .get(0);
            Location stepLocation = new Location("geofence");
            stepLocation.setLatitude(firstPoint.getLatitude());
            stepLocation.setLongitude(firstPoint.getLongitude());

            float distance = stepLocation.distanceTo(currentLocation);
            if (distance < 100) {
                near = true;
            }
        }

        return near;
    }

    private void speakInstruction() {
        GeoPoint2 legPoint = (GeoPoint2) remainingSteps
                .get(0);
        if (voiceNavigator != null)

            voiceNavigator.speak(legPoint.getAddress());
    }

    private void showAd() {
        AdBannerHelper.updateAdVisibility(mActivity);
    }

    private void removeFirstStep() {
        remainingSteps.remove(0);
    }

    /**
     * Draws the marker only while at least two steps remain, so no marker is placed on the last
     * step.
     */
    final void drawGeofenceMarker() {
        if (remainingSteps.size() > 1) {
            LatLng position = new LatLng(
                    ((GeoPoint2) remainingSteps.get(0))
                            .getLatitude(),
                    ((GeoPoint2) remainingSteps.get(0))
                            .getLongitude());
            if (geofenceMarker == null) {
                Logger.log("drawGeofenceMarker geofenceMarker == null");

                geofenceMarker = map.addMarker(new MarkerOptions()
                        .position(position)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.dot))
                        .anchor(0.5f, 0.5f));
            } else {
                Logger.log("drawGeofenceMarker geofenceMarker.setPosition");
                geofenceMarker.setPosition(position);
            }
        }
    }

    /**
     * Shows the next instruction with a left or right arrow. When getTurnIcon returns 0, no icon
     * is drawn.
     */
    private void updateInstruction() {
        String instruction = ((GeoPoint2) remainingSteps.get(0)).getAddress();
        instructionView.setText(instruction);
        instructionView.setCompoundDrawablesWithIntrinsicBounds(
                getTurnIcon(instruction), 0, 0, 0);
    }

    private void initHelpers() {
        gpsTracker = LocationProvider.getInstance(mActivity);
        voiceNavigator = VoiceGuide.getExistingInstance();
    }

    /**
     * Expects the form "lat,lng|lat,lng". For example, "37.5,127.0|37.6,127.1" gives two points,
     * and "" gives an empty list. A malformed number throws NumberFormatException.
     */
    private ArrayList parseWaypoints() {
        // Returns a fresh list every call, so callers may remove items from it freely. A null
        // waypoints string would throw here.
        ArrayList wayPoints = new ArrayList<>();
        if (!waypoints.equals("")) {
            String[] wayPointsPairs = waypoints.split("\\|");
            for (String wayPointsPair : wayPointsPairs) {
                String[] point = wayPointsPair.split(",");
                wayPoints.add(new LatLng(Double.parseDouble(point[0]),
                        Double.parseDouble(point[1])));
            }
        }
        return wayPoints;
    }

    /**
     * Runs only while the fragment is visible. The accuracy circle is redrawn only when the
     * accuracy radius exceeds 48 pixels, so small circles hidden under the needle are skipped.
     */
    private void refreshView() {
        if (isVisible()) {
            updateNeedleMarker();
            int radius = getAccuracyRadius();
            if (accuracyCircle != null)
                accuracyCircle.remove();
            if (radius > 48) {
                drawAccuracyCircle(radius);
            }

            updateInfoViews();
            // Recenters on refreshes 0, 5, 10 and so on. This keeps the camera from animating on
            // every fix.
            if (updateCount % 5 == 0)
                centerCamera();

            updateCount++;
        }
    }

    /**
     * Caps the circle at a radius of 200 px, so the bitmap built from it is at most 400 × 400 px.
     */
    private int getAccuracyRadius() {
        int radius = getAccuracyInPixels();
        if (radius > 200)
            radius = 200;

        return radius;
    }

    final void centerCamera() {
        double latitude = currentLocation.getLatitude();
        double longitude = currentLocation.getLongitude();
        LatLng ll = new LatLng(latitude, longitude);
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 17));
    }

    final void updateNeedleMarker() {
        double latitude = currentLocation.getLatitude();
        double longitude = currentLocation.getLongitude();
        LatLng ll = new LatLng(latitude, longitude);

        if (positionMarker == null) {
            positionMarker = map.addMarker(new MarkerOptions()
                    .position(ll)
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.map_needle))
                    .anchor(0.5f, 0.5f));
        } else {
            positionMarker.setPosition(ll);
        }
    }

    /**
     * Looks up the views on each call and skips any that are missing. The text is set on the UI
     * thread.
     */
    private void updateInfoViews() {

        TextView distanceInfo = (TextView) mActivity
                .findViewById(R.id.distanceInfo);
        TextView timeInfo = (TextView) mActivity
                .findViewById(R.id.timeInfo);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (distanceInfo != null) {
                    distanceInfo.setText(getRemainingDistance());
                }
                if (timeInfo != null) {
                    timeInfo.setText(getElapsedTime());
                }
            }
        });
    }

    /**
     * Fills the same two views with the route's total distance and estimated duration, before
     * navigation starts counting down.
     */
    private void updateInfoText() {
        TextView distanceInfo = (TextView) mActivity
                .findViewById(R.id.distanceInfo);
        TextView timeInfo = (TextView) mActivity
                .findViewById(R.id.timeInfo);
        distanceInfo.setText(formatDistance());
        timeInfo.setText(formatTime());
    }

    /**
     * For example, a duration of 3725 gives 1 hour and 2 minutes, shown as "1h 2m"; 600 gives
     * "10m". Seconds are dropped.
     */
    private CharSequence formatTime() {
        int duration = Integer
                .parseInt(durationSeconds);
        int hours = duration / 3600;
        int minutes = (duration % 3600) / 60;
        return hours == 0 ? minutes + "m" : hours
                + "h " + minutes + "m";
    }

    private CharSequence formatDistance() {
        // Uses the default locale, so the decimal separator can be a comma on some devices.
        return String.format("%.2fkm", distanceKm);
    }

    /**
     * Below Lollipop the map fragment is looked up in the fragment's own manager; from Lollipop on
     * it is looked up in the child manager. removeMapFragment uses the same choice.
     */
    private MapFragment getMapFragment() {
        FragmentManager fm;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            fm = getFragmentManager();
        } else {
            fm = getChildFragmentManager();
        }
        return (MapFragment) fm.findFragmentById(R.id.runNaviMap);
    }

    /**
     * The order matters. Waypoints are filtered against remainingSteps before resetRoute clears
     * them, and the start is moved to the current position before fetchRoute builds the new URL
     * from startLat and startLng.
     */
    final void reroute() {
        updateWaypoints();
        stopLocationUpdates();
        resetRoute();
        saveStartLocation();
        if (voiceNavigator != null)
            voiceNavigator.speakRefreshingRoute();
        if (powerManager.isScreenOn()) {
            ProgressHelper.show(mActivity, mActivity
                    .getString(R.string.resetting_route));
        }
        fetchRoute(true);
    }

    // Drops waypoints that still lie on the remaining steps and stores the rest.
    private void updateWaypoints() {
        ArrayList wayPoints = parseWaypoints();
        Iterator iterator = wayPoints.iterator();
        while (iterator.hasNext()) {
            LatLng wayPoint = (LatLng) iterator.next();
            if (isPassedPoint(wayPoint))
                iterator.remove();
        }
        waypoints = encodePoints(wayPoints);
        RouteState.waypoints = waypoints;
    }

    /**
     * Writing the new start to RouteState as well keeps it after the fragment is recreated,
     * because restoreState reads it back.
     */
    private void saveStartLocation() {
        startLat = String.valueOf(currentLocation.getLatitude());
        startLng = String.valueOf(currentLocation.getLongitude());
        RouteState.startLat = startLat;
        RouteState.startLng = startLng;
    }

    /**
     * Marker references are dropped here but the markers stay on the map until redrawRoute clears
     * it. Nulling them makes the next draw create new markers instead of moving the old ones.
     */
    private void resetRoute() {
        requestCount = 0;
        if (remainingSteps != null)
            remainingSteps.clear();
        if (routePoints != null)
            routePoints.clear();
        lastBearing = 0;
        geofenceMarker = null;
        positionMarker = null;
        if (voiceNavigator != null)
            voiceNavigator.clearQueue();
        routeReset = true;
    }

    // Moving 300 m or more away from the next step counts as leaving the route.
    private boolean isOffRoute() {
        boolean deviated = false;
        if (remainingSteps != null && remainingSteps.size() != 0) {
            Location stepLocation = new Location(
                    "firstLatlng");
            stepLocation.setLatitude(((GeoPoint2) remainingSteps
                    .get(0)).getLatitude());
            stepLocation.setLongitude(((GeoPoint2) remainingSteps
                    .get(0)).getLongitude());

            int currentDistance = (int) stepLocation
                    .distanceTo(currentLocation);
            if (previousDistance != 0
                    && previousDistance != currentDistance) {
                int difference = previousDistance - currentDistance;
                if (difference <= -rerouteThreshold) {
                    deviated = true;
                }
            }
        }

        return deviated;
    }

    static void installDefaultSslSocketFactory() {
        // Uses the platform's default trust managers
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            // Sets the process-wide default, so it affects every later HttpsURLConnection, not
            // only this fragment's requests. Any failure is printed and otherwise ignored.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The inverse of parseWaypoints: points are joined as "lat,lng" with "|" between them, and an
     * empty list gives "".
     */
    private String encodePoints(ArrayList points) {
        StringBuilder sb = new StringBuilder();
        int size = points.size();
        for (int i = 0; i < size; i++) {
            sb.append(String
                    .valueOf(((LatLng) points.get(i)).latitude));
            sb.append(",");
            sb.append(String.valueOf(((LatLng) points
                    .get(i)).longitude));
            if (i != size - 1) {
                sb.append("|");
            }
        }
        return sb.toString();
    }

    /**
     * For example, a distance of 1250 m is shown as "1.25km". Exceptions from building or showing
     * the dialog are swallowed, so a failed dialog does not stop navigation.
     */
    private void showStartDistanceWarning(int distanceFromStart) {

        try {
            AlertDialog.Builder b = new AlertDialog.Builder(
                    mActivity, AlertDialog.THEME_HOLO_LIGHT);
            b.setMessage("The start point of route is "
                    + String
                    .format("%.2fkm", distanceFromStart / 1000f)
                    + " away from current location");

            b.setNeutralButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
            b.show();
        } catch (IllegalArgumentException e) {
        } catch (Exception e) {
        }

    }

    /**
     * Until the rider is on route, each fix only trims the steps before the nearest one. After
     * that, reaching the first step shows and speaks it, removes it, and takes a new baseline
     * distance to the next step; then the off-route check and the view refresh run.
     */
    private void handleLocation(Location location) {
        currentLocation = location;
        updateCameraBearing();
        if (!onRoute) {
            removePassedSteps();
            lastLocation = location;
        } else {
            if (isNearFirstStep()) {

                // The popup and the geofence marker are drawn only with the screen on. The
                // instruction text, the voice prompt and the step removal happen either way.
                if (powerManager.isScreenOn()) {
                    if (directionPopup) {
                        announceTurn();
                    }
                    drawGeofenceMarker();
                }

                updateInstruction();
                if (voiceEnabled)
                    speakInstruction();
                removeFirstStep();

                updateStartDistance();
            }
            if (autoRefresh) {
                if (isOffRoute()) {
                    if (voiceNavigator != null)
                        voiceNavigator.speakOutOfRoute();
                    reroute();
                }
            }
            refreshView();
            // Saved after refreshView, so the remaining-distance update during the refresh still
            // measures from the previous fix.
            lastLocation = location;

        }
    }

    /**
     * The order matters. restoreState must fill the route fields before any route request is
     * built. When the provider already has a last location, the route is requested at once;
     * otherwise it is requested after the first fix.
     */
    private void initialize(Bundle savedInstanceState) {

        requestCount = 0;
        geofenceMarker = null;
        instructionView = (TextView) mActivity
                .findViewById(R.id.routeDescription);
        acquireWakeLock();
        registerScreenReceiver();
        initHelpers();
        restoreState();
        loadMap(savedInstanceState);

        if (!hasLastLocation()) {
            waitForGpsFix();
        } else {
            restartWithLocation(gpsTracker.getLastLocation());
        }
    }

    private void drawMarker(LatLng waypoint) {

        map.addMarker(new MarkerOptions()
                .position(waypoint)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker)));
    }

    private void showMessage(String instruction) {
        new DirectionPopup(mActivity, instruction).show();
    }

    /**
     * With isBicycling false the URL carries no mode parameter, so the Directions service uses its
     * default travel mode.
     */
    private void fetchRoute(boolean isBicycling) {

        new RouteRequestTask(this).execute(new String[]{buildDirectionsUrl(isBicycling)});

    }

    /**
     * Matches English literals, unlike announceTurn, which uses localized strings. An id of 0
     * means no icon.
     */
    private int getTurnIcon(String instruction) {
        int id = 0;
        if (instruction.contains("Turn left")) {
            id = R.drawable.turn_left;
        } else if (instruction.contains("Turn right")) {
            id = R.drawable.turn_right;
        }
        return id;
    }

    /**
     * Fills a 2r × 2r bitmap with a mostly transparent blue disc (alpha 0x11) and a solid blue
     * outline of the same radius.
     */
    private Bitmap createCircleBitmap(int radius) {
        Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintFill.setColor(0x110000FF);
        paintFill.setStyle(Paint.Style.FILL);

        Paint paintBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintBorder.setColor(Color.BLUE);
        paintBorder.setStyle(Paint.Style.STROKE);

        Bitmap output = Bitmap.createBitmap(radius * 2, radius * 2,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawCircle(radius, radius, radius, paintFill);
        canvas.drawCircle(radius, radius, radius, paintBorder);
        return output;
    }

    /**
     * Called with the first usable location. It stops the GPS wait listener, so the route load is
     * not started twice before startNavigation installs this fragment as the listener.
     */
    private void restartWithLocation(Location location) {
        gpsTracker.removeListener();
        currentLocation = location;
        ProgressHelper.show(mActivity, mActivity
                .getString(R.string.loading_route));
        fetchRoute(true);
    }

    private void loadMap(Bundle savedInstanceState) {
        getMapFragment().getMapAsync(this);
    }

    /**
     * Handles a finished route request, where route may be null. A route with a step list is drawn
     * and navigated. A missing route is retried once without bicycling mode, and a second failure
     * shows the no-route dialog.
     */
    void onRouteLoaded(Route route) {

        requestCount++;
        if (route != null && route.getSteps() != null) {
            ProgressHelper.dismiss();
            updateRouteData(route);
            routePoints = route.getPolyline();
            // routePoints takes the decoded LatLng polyline that is drawn, and remainingSteps
            // takes the GeoPoint2 steps that guidance consumes from the front.
            remainingSteps = route.getSteps();

            // A response with zero steps is treated as no route, and the map is left as it is.
            if (remainingSteps.size() == 0) {

                showNoRouteDialog();
            } else if (routeReset) {
                redrawRoute();
                refreshRoute();
                // After a reroute, navigation restarts and the new-route button reappears two
                // seconds after the new route is drawn.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startNavigation();
                        showGetNewRouteButton();
                    }

                }, 2000);
            } else {

                refreshRoute();
                startNavigation();
            }
        } else {
            if (requestCount == 1)
                fetchRoute(false);
            else {
                ProgressHelper.dismiss();
                showNoRouteDialog();
            }
        }
    }

    /**
     * Needs a non-empty polyline, because the first and last points become the start and end
     * markers. The current position marker is created here and then moved by updateNeedleMarker.
     */
    private void drawRouteMarkers(List routePoints) {

        LatLng currentPosition = new LatLng(
                currentLocation.getLatitude(),
                currentLocation.getLongitude());
        LatLng sourcePosition = new LatLng(
                ((LatLng) routePoints.get(0)).latitude,
                ((LatLng) routePoints.get(0)).longitude);
        LatLng destPosition = new LatLng(
                ((LatLng) routePoints.get(routePoints.size() - 1)).latitude,
                ((LatLng) routePoints.get(routePoints.size() - 1)).longitude);

        map.addMarker(new MarkerOptions()
                .position(destPosition)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.end_position)));
        map.addMarker(new MarkerOptions()
                .position(sourcePosition)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.start_position))
                .anchor(0.5f, 0.5f));
        positionMarker = map.addMarker(new MarkerOptions()
                .position(currentPosition)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.my_position))
                .anchor(0.5f, 0.5f));
    }

    private boolean isPassedPoint(LatLng wayPoint) {
        boolean isPassedPoint = false;
        for (GeoPoint2 step : (ArrayList<GeoPoint2>) remainingSteps) {
            if (wayPoint.latitude == step.getLatitude()
                    && wayPoint.longitude == step
                    .getLongitude()) {
                isPassedPoint = true;
                break;
            }
        }
        return isPassedPoint;
    }

    /**
     * Reads the route color the rider chose in settings, with green as the default.
     */
    private int getRouteColor() {
        SharedPreferences preferences = mActivity
                .getSharedPreferences("pbnPref",
                        Context.MODE_PRIVATE);
        return preferences.getInt("routeColor", AppColors.greenColor);
    }

    private void drawAccuracyCircle(int radius) {
        double latitude = currentLocation.getLatitude();
        double longitude = currentLocation.getLongitude();
        MarkerOptions options = new MarkerOptions();
        options.position(new LatLng(latitude, longitude));
        options.icon(BitmapDescriptorFactory.fromBitmap(createCircleBitmap(radius)));
        options.anchor(0.5f, 0.5f);
        accuracyCircle = map.addMarker(options);
    }

    /**
     * Commits with state loss allowed because this runs from onDestroyView, which can come after
     * the activity has saved its state.
     */
    private void removeMapFragment() {
        MapFragment mapFragment = getMapFragment();
        FragmentManager fm;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            fm = getFragmentManager();
        } else {
            fm = getChildFragmentManager();
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(mapFragment);
        ft.commitAllowingStateLoss();

    }

    /**
     * Finds the first step, in list order, within 100 m. For example, if index 3 is the first such
     * step, steps 0 to 2 are removed, the rider is marked on route, and the baseline is taken to
     * the new first step. If no step is within 100 m, nothing changes.
     */
    private void removePassedSteps() {
        int index = -1;
        int count = remainingSteps.size();
        for (int i = 0; i < count; i++) {
            Location stepLocation = new Location("location");
            stepLocation.setLatitude(((GeoPoint2) remainingSteps.get(i))
                    .getLatitude());
            stepLocation.setLongitude(((GeoPoint2) remainingSteps.get(i))
                    .getLongitude());
            float distance = stepLocation.distanceTo(currentLocation);
            if ((int) distance < 100) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            if (index == 0) {
                onRoute = true;
            } else {
                for (int i = 0; i < index; i++) {
                    remainingSteps.remove(0);
                    onRoute = true;
                }
                if (onRoute)

                    updateStartDistance();

            }
        }
    }

    /**
     * Straight-line meters from the request's start point to the current fix, truncated to an int.
     */
    private int getDistanceFromStart() {
        Location startLocation = new Location("startLocation");
        startLocation.setLatitude(Double.parseDouble(startLat));
        startLocation.setLongitude(Double.parseDouble(startLng));
        return (int) startLocation.distanceTo(currentLocation);
    }

    // Converts the GPS accuracy radius in meters to a radius in screen pixels.
    private int getAccuracyInPixels() {
        double lat = currentLocation.getLatitude();
        double lon = currentLocation.getLongitude();
        double radiusInMeters = currentLocation.getAccuracy();
        final int EARTH_RADIUS = 6378100;
        double latitudeRadians = Math.PI * lat / 180;
        double radiusAtLatitude = EARTH_RADIUS * Math.cos(latitudeRadians);
        double latitudeOffsetRadians = radiusInMeters / EARTH_RADIUS;
        double longitudeOffsetRadians = radiusInMeters / radiusAtLatitude;
        double latitudeOffsetDegrees = (180 * latitudeOffsetRadians) / Math.PI;
        double longitudeOffsetDegrees = (180 * longitudeOffsetRadians) / Math.PI;
        Point centerPoint = map.getProjection()
                .toScreenLocation(new LatLng(lat, lon));
        Point rightBoundaryPoint = map.getProjection()
                .toScreenLocation(
                        new LatLng(lat + latitudeOffsetDegrees, lon
                                + longitudeOffsetDegrees));

        return Math.abs(centerPoint.x - rightBoundaryPoint.x);
    }

    /**
     * Shows the button that lets the rider request a new route; its click handler is set in
     * addListenerToButton.
     */
    final void showGetNewRouteButton() {
        Button newRouteButton = (Button) mActivity
                .findViewById(R.id.getNewRoute);
        if (newRouteButton != null)
            newRouteButton.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces this screen with start and end place selection and clears the shared route state,
     * so the next navigation starts fresh.
     */
    final void returnToHome() {
        mActivity
                .getFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentContainer,
                        new SetStartEndPlaceFragment()).disallowAddToBackStack()
                .commit();
        RouteState.reset();
        ((MainActivity) mActivity).setCurrentFragment(null);
    }

    /**
     * Copies the current endpoints and options back to RouteState with the waypoints cleared
     * before opening route choice. The chooser therefore starts from the current start point with
     * no stops.
     */
    final void openChooseRoute() {
        RouteState.startLat = startLat;
        RouteState.startLng = startLng;
        RouteState.endLat =  destLat;
        RouteState.endLng = destLng;
        RouteState.travelMode = travelMode;
        RouteState.routeOptions = routeOptions;
        RouteState.waypoints = "";
        ChooseRouteFragment fragment = new ChooseRouteFragment();
        mActivity
                .getFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentContainer,
                        fragment).disallowAddToBackStack().commit();
        ((MainActivity) mActivity).setCurrentFragment(fragment);
    }

    /**
     * Clearing the map also removes the old markers and polyline that resetRoute only
     * dereferenced. refreshRoute draws the new ones on top.
     */
    private void redrawRoute() {
        map.clear();

        RouteDrawer.drawRoute(map, routePoints);
    }

    private void drawWaypoints() {
        for (LatLng waypoint : (ArrayList<LatLng>) parseWaypoints()) {
            drawMarker(waypoint);
        }
    }

    /**
     * Each flag defaults to true when the preference has never been saved.
     */
    private void loadPreferences() {

        SharedPreferences preferences = mActivity.getSharedPreferences(
                "pbnPref", Context.MODE_PRIVATE);

        voiceEnabled = preferences.getBoolean("voiceNaviEnabled", true);
        autoRefresh = preferences.getBoolean("autoRefreshEnabled", true);
        directionPopup = preferences
                .getBoolean("directionPopupEnabled",
                        true);
    }

    /**
     * A bearing of 0 is treated as no heading and ignored. The int cast drops fractions, so turns
     * of less than one degree do not animate. With the screen off, the bearing is still recorded
     * but the camera is not moved.
     */
    final void updateCameraBearing() {
        int bearing = (int) currentLocation
                .getBearing();
        if (bearing != lastBearing && bearing != 0) {
            if (powerManager.isScreenOn()) {
                double latitude = currentLocation.getLatitude();
                double longitude = currentLocation.getLongitude();
                LatLng position = new LatLng(latitude, longitude);

                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .bearing(bearing)
                        .target(position).zoom(17).build();

                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition),
                        2000, new GoogleMap.CancelableCallback() {
                            @Override
                            public void onFinish() {
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }

            lastBearing = bearing;
        }
    }

    /**
     * A temporary listener that starts the route load on the first fix. startNavigation later
     * replaces it with this fragment.
     */
    private void waitForGpsFix() {
        ProgressHelper.show(mActivity, getString(R.string.catching_gps_signals));
        gpsTracker.setListener(new GpsListener() {
            @Override
            public void onGPSCatched(Location location) {
                restartWithLocation(location);
            }
        });
    }

    /**
     * True whenever the provider has a last location.
     */
    private boolean hasLastLocation() {
        return gpsTracker.getLastLocation() != null;
    }

    private void restoreState() {
        startLat = RouteState.startLat;
        startLng = RouteState.startLng;
        destLat = RouteState.endLat;
        destLng = RouteState.endLng;
        travelMode = RouteState.travelMode;
        routeOptions = RouteState.routeOptions;
        waypoints = RouteState.waypoints;
    }

    /**
     * Only acquired when the screenOn preference is true, which is the default. It is released in
     * onDestroy.
     */
    @SuppressWarnings("deprecation")
    private void acquireWakeLock() {
        SharedPreferences preferences = mActivity
                .getSharedPreferences("pbnPref",
                        Context.MODE_PRIVATE);
        boolean screenOn = preferences.getBoolean("screenOn", true);
        if (screenOn) {
            PowerManager pm = (PowerManager) mActivity
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
            wakeLock.acquire();
        }
    }

    /**
     * Also stores the PowerManager that isScreenOn checks across this class use, so this must run
     * before any location is handled.
     */
    private void registerScreenReceiver() {

        powerManager = (PowerManager) mActivity
                .getSystemService(Context.POWER_SERVICE);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        screenReceiver = new ScreenReceiver(this);
        mActivity.registerReceiver(screenReceiver, filter);
    }

    /**
     * Each call first subtracts the distance moved since lastLocation, so the value shrinks as
     * fixes arrive. For example, 3400 m left after a 150 m move reads "3.25km".
     */
    final String getRemainingDistance() {
        String remainingDistance = null;
        if (lastLocation == null) {
            remainingDistance = String.format("%.2fkm",
                    remainingMeters / 1000f);

        } else {
            updateRemainingDistance();
            remainingDistance = String.format("%.2fkm",
                    remainingMeters / 1000f);
        }
        return remainingDistance;
    }

    /**
     * Subtracts straight-line movement, not progress along the route, so riding off course also
     * lowers the count. The value never goes below zero.
     */
    private void updateRemainingDistance() {
        if (lastLocation != null) {
            int traveledDistance = (int) lastLocation
                    .distanceTo(currentLocation);
            remainingMeters -= traveledDistance;
            if (remainingMeters <= 0) {
                remainingMeters = 0;
            }
        }
    }

    /**
     * Pressing OK leaves navigation for the start and end selection screen. Errors from showing
     * the dialog are ignored.
     */
    private void showNoRouteDialog() {

        try {
            AlertDialog.Builder b = new AlertDialog.Builder(
                    mActivity, AlertDialog.THEME_HOLO_LIGHT);
            b.setMessage(R.string.no_route_data);

            b.setNeutralButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {

                            dialog.dismiss();
                            returnToHome();
                        }
                    });
            b.show();
        } catch (IllegalArgumentException e) {
        } catch (Exception e) {
        }

    }

    /**
     * Resets the elapsed-time clock and makes this fragment the GPS listener. onRoute is set to
     * false, so the first fixes locate the nearest step before any step is consumed.
     */
    final void startNavigation() {
        startTime = System.currentTimeMillis();
        initLocationRecorder();
        if (voiceNavigator != null)
            voiceNavigator.clearQueue();

        ProgressHelper.show(mActivity, mActivity
                .getString(R.string.catching_gps_signals));
        gpsTracker.setListener(this);

        updateStartDistance();
        refreshView();
        onRoute = false;
    }

    private void initLocationRecorder() {
        locationRecorder = TripTracker.getInstance(mActivity);
    }

    /**
     * Sets the off-route baseline to the current distance from the first remaining step. It does
     * nothing when no steps remain.
     */
    private void updateStartDistance() {
        if (remainingSteps != null && remainingSteps.size() != 0) {
            Location stepLocation = new Location(
                    "firstLatlng");
            stepLocation.setLatitude(((GeoPoint2) remainingSteps
                    .get(0)).getLatitude());
            stepLocation.setLongitude(((GeoPoint2) remainingSteps
                    .get(0)).getLongitude());

            previousDistance = (int) stepLocation
                    .distanceTo(currentLocation);

        }
    }

    /**
     * The cast applies before the division by 1000, so milliseconds become whole seconds. For
     * example, 3725 s gives "1h 2m 5s" and 125 s gives "2m 5s".
     */
    final String getElapsedTime() {
        int time = (int) (System.currentTimeMillis() - startTime) / 1000;
        int seconds = time % 60;
        int minutes = ((time / 60) % 60);
        int hours = time / 3600;
        return hours == 0 ? minutes + "m " + seconds + "s" : hours + "h "
                + minutes + "m " + seconds + "s";
    }

    public String buildDirectionsUrl(Boolean isBike) {
        StringBuilder url = new StringBuilder();
        // The host can be overridden with the navi.googleapis.url system property. Instructions
        // come back in the device's default language.
        url.append(System.getProperty("navi.googleapis.url", "https://maps.googleapis.com")
                + "/maps/api/directions/json"
                + "?"
                + "origin="
                + startLat
                + ","
                + startLng
                + "&destination="
                + destLat
                + ","
                + destLng
                + "&language="
                + Locale.getDefault().getLanguage()
                + "&key=YOUR_API_KEY");
        if (waypoints != null && !waypoints.equals("")) {
            url.append("&waypoints=" + waypoints);
        }

        if (isBike) {
            url.append("&mode=bicycling");
        }
        return url.toString();
    }

    /**
     * Sets remainingMeters from the route length. If the current position is more than 300 m from
     * the start, that gap is subtracted and a warning is shown. For example, a 5.2 km route with
     * the rider 450 m away starts at 4750 m.
     */
    public void refreshRoute() {
        drawPolyline(routePoints);
        drawRouteMarkers(routePoints);
        drawWaypoints();
        updateInfoText();
        remainingMeters = (int) (distanceKm * 1000);
        int distanceFromStart = getDistanceFromStart();
        if (distanceFromStart > 300) {
            remainingMeters -= distanceFromStart;
            showStartDistanceWarning(distanceFromStart);
        }
    }

    /**
     * Stores the duration as a string, which formatTime parses back to an int.
     */
    public void updateRouteData(Route route) {
        distanceKm = route
                .getDistance() / 1000f;
        durationSeconds = String
                .valueOf(route
                        .getDuration());

    }

    /**
     * Draws the route as a 35 px line in the rider's chosen color.
     */
    public void drawPolyline(List routePoints) {
        PolylineOptions polylineOptions = new PolylineOptions()
                .width(35f)
                .color(getRouteColor());
        polylineOptions.addAll(routePoints);
        map.addPolyline(polylineOptions);


    }

    /**
     * Wires the new-route button to reroute (hiding the button until the next reroute shows it
     * again), the back button to route choice, and the home button to start and end selection.
     */
    @Override
    protected void addListenerToButton() {
        final Button newRouteButton = (Button) mActivity
                .findViewById(R.id.getNewRoute);
        newRouteButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick() {
                newRouteButton.setVisibility(View.GONE);
                reroute();
            }
        });

        Button goBack = (Button) mActivity
                .findViewById(R.id.goBack);
        goBack.setOnClickListener(new SafeClickListener() {

            @Override
            protected void onSafeClick() {
                openChooseRoute();
            }
        });
        // The route chooser's view, which has a button of this id too, is still attached here.
        Button goBackMain = (Button) getView()
                .findViewById(R.id.goBackNaviMain);
        goBackMain.setOnClickListener(new SafeClickListener() {

            @Override
            protected void onSafeClick() {
                returnToHome();
            }
        });
    }

}
