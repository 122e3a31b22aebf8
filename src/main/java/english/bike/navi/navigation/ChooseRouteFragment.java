/*
 * Previews a cycling route between the start and end points held in RouteState, lets the user add
 * waypoints by tapping the map and clear them by long-pressing, and hands off to online or offline
 * navigation. init reads the endpoints, requests the map asynchronously and, once a location fix
 * is known, doCurrentLocationJob fills any "Your Location" endpoint and calls getNaviData to fetch
 * directions. handleNaviData retries once without the bicycling mode, then keeps the polyline and
 * steps, which showRouteOutlineMap draws and saveRouteInDB serialises for offline use. Location
 * fixes and compass headings arrive through the GpsListener and AngleListener callbacks, and the
 * heading rotates the position marker.
 */
package english.bike.navi.navigation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import english.bike.navi.AppColors;
import english.bike.navi.BaseFragment;
import english.bike.navi.R;
import english.bike.navi.database.RouteDatabase;
import english.bike.navi.history.RouteState;
import english.bike.navi.main.MainActivity;
import english.bike.navi.offline.OfflineRouteFragment;
import english.bike.navi.place.GeoPoint2;
import english.bike.navi.utils.AddressLookup;
import english.bike.navi.utils.AdBannerHelper;
import english.bike.navi.utils.AngleListener;
import english.bike.navi.utils.BackPressListener;
import english.bike.navi.utils.CompassSensor;
import english.bike.navi.utils.GpsListener;
import english.bike.navi.utils.LocationProvider;
import english.bike.navi.utils.ProgressHelper;
import english.bike.navi.utils.RouteDrawer;

import com.evdavex.utils.SafeClickListener;
import com.evdavex.utils.ToastUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class ChooseRouteFragment extends BaseFragment implements OnMapReadyCallback, ScaleAnimationListener,
        BackPressListener, AngleListener, GpsListener {
    /**
     * Waypoints in the order the user tapped them; getWaypoints puts them in the request,
     * drawConnectionMarker redraws them, and init and resetRoute empty the list.
     */
    List mConnectionsLatLngs = new ArrayList();
    String mEndPlace; // Name of end place
    boolean mIsNaviStarted = false; // check if user has started navi

    /**
     * While true, onMapReady's tap handler ignores taps, so no waypoint is added and no fetch
     * starts.
     */
    boolean mIsProgressShowing = false;
    // Location finder
    LocationProvider mLocationFinder;
    String mStartPlace; // Name of start place
    protected GoogleMap mGoogleMap;
    // For storing data got from locations
    private ArrayList mGeofenceModels;
    /**
     * These are the route points from Route.getPolyline, used for drawing and as the latlng part of
     * an offline route.
     */
    private List mLatLngs;
    private MapView mMapView;
    // coordinates of start and end places
    private String mStartLat, mStartLon, mEndLat, mEndLon;
    /**
     * Route duration as a decimal string; getTotalTime parses it back to an int and saveRouteInDB
     * stores it unchanged.
     */
    private String mTotalTime;
    // total distance between start and destination points
    private double mTotalDistanceDouble;
    // check if the application tried to get data twice
    private int mTryCount;
    /**
     * Stays null until addStartEndMarker first runs, so compass readings before the first route
     * only update mAngle.
     */
    private Marker mMyPositionMarker;
    // current position
    private Location mCurrentLocation;
    private CompassSensor mCompass;
    private float mAngle;

    /**
     * Needs a non-empty list, because get(0) throws on an empty one, and a non-null
     * mCurrentLocation, which doCurrentLocationJob sets before any fetch. Start and end come from
     * the polyline's first and last points rather than mStartLat and mEndLat, so a one-point list
     * puts both markers on the same spot.
     */
    private void addStartEndMarker(List latLngs) {
        LatLng currentLatLng = new LatLng(mCurrentLocation.getLatitude(),
                mCurrentLocation.getLongitude());
        LatLng startLatLng = new LatLng(((LatLng) latLngs.get(0)).latitude, ((LatLng) latLngs.get(0)).longitude);
        LatLng endLatLng = new LatLng(((LatLng) latLngs.get(latLngs.size() - 1)).latitude,
                ((LatLng) latLngs.get(latLngs.size() - 1)).longitude);

        // The end marker keeps the default anchor (bottom centre), while the start and position
        // icons are centred on their point by anchor(0.5f, 0.5f).
        mGoogleMap.addMarker(new MarkerOptions().position(endLatLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.end_position)));

        mGoogleMap.addMarker(new MarkerOptions().position(startLatLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.start_position)).anchor(0.5f, 0.5f));

        // A new marker is made on each redraw; the previous one has already gone with
        // mGoogleMap.clear in showRouteOutlineMap.
        mMyPositionMarker = mGoogleMap.addMarker(new MarkerOptions().position(currentLatLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.my_position)).anchor(0.5f, 0.5f));
    }

    /**
     * Writes each step as "lat,lng,address" and joins the steps with "#", with no trailing
     * separator. For example, steps (1.5, 2.5, "A St") and (3.0, 4.0, "B Rd") give "1.5,2.5,A
     * St#3.0,4.0,B Rd". An empty list gives an empty string.
     */
    private String convertGeofenceToString() {
        StringBuilder stringBuilder = new StringBuilder();
        int length = mGeofenceModels.size();
        for (int i = 0; i < length; i++) {
            GeoPoint2 item = (GeoPoint2) mGeofenceModels.get(i);
            stringBuilder.append(String.valueOf(item.getLatitude()));
            stringBuilder.append(",");
            stringBuilder.append(String.valueOf(item.getLongitude()));
            stringBuilder.append(",");
            stringBuilder.append(item.getAddress());

            if (i != length - 1) {
                stringBuilder.append("#");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Uses the same three-field layout as convertGeofenceToString but leaves the address field
     * empty. For example, (1.0, 2.0) and (3.0, 4.0) give "1.0,2.0,#3.0,4.0,".
     */
    private String convertLatlngToString() {
        StringBuilder stringBuilder = new StringBuilder();
        int length = mLatLngs.size();
        for (int i = 0; i < length; i++) {
            LatLng item = (LatLng) mLatLngs.get(i);
            stringBuilder.append(String.valueOf(item.latitude));
            stringBuilder.append(",");
            stringBuilder.append(String.valueOf(item.longitude));
            stringBuilder.append(",");
            stringBuilder.append("");
            if (i != length - 1) {
                stringBuilder.append("#");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Looks the views up in the activity rather than this fragment's view, and skips any that are
     * missing. It must run after setTotalDistanceTime, because getTotalTime parses mTotalTime.
     */
    private void displayTotalTimeDistance() {
        TextView distanceTv = (TextView) mActivity.findViewById(R.id.distanceInfo);
        if (distanceTv != null) {
            distanceTv.setText(getTotalDistance());
        }
        TextView timeTv = (TextView) mActivity.findViewById(R.id.timeInfo);
        if (timeTv != null) {
            timeTv.setText(getTotalTime());
        }
    }

    /**
     * Every call starts a new fetch with the bicycling mode. Removing the listener first means a
     * stream of fixes triggers only one fetch. mTryCount is not reset here, so the retry in
     * handleNaviData depends on how many responses came before.
     */
    final void doCurrentLocationJob(Location currentLocation) {
        mLocationFinder.removeListener();
        mCurrentLocation = currentLocation;
        // The marker text is matched exactly; if both endpoints carry it, only the start gets the
        // fix.
        if (mStartPlace != null && mStartPlace.equals("Your Location")) {
            mStartLat = String.valueOf(currentLocation.getLatitude());
            mStartLon = String.valueOf(currentLocation.getLongitude());
        } else if (mEndPlace != null && mEndPlace.equals("Your Location")) {
            mEndLat = String.valueOf(currentLocation.getLatitude());
            mEndLon = String.valueOf(currentLocation.getLongitude());
        }
        ProgressHelper.show(mActivity, mActivity.getString(R.string.loading_route));
        getNaviData(true);
    }

    /**
     * Re-adds a marker for every stored waypoint, because showRouteOutlineMap clears the map just
     * before calling this.
     */
    private void drawConnectionMarker() {
        Iterator iterator = mConnectionsLatLngs.iterator();

        while (iterator.hasNext()) {
            LatLng latLng = (LatLng) iterator.next();
            drawConnectionMarker(latLng);
        }
    }

    /**
     * Called directly from a map tap, so the waypoint shows at once, before the refreshed route
     * arrives.
     */
    final void drawConnectionMarker(LatLng latLng) {
        mGoogleMap.addMarker(new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker)));
    }

    // get current position
    private void getCurrentLocation() {
        // Tries the cached fix, then the provider's current fix. Only when both are null does it
        // start balanced updates and wait. The first fix that arrives switches the provider to
        // high accuracy and goes on to doCurrentLocationJob, which detaches the listener.
        ProgressHelper.show(mActivity, getString(R.string.catching_current_location));
        Location lastCurrentLocation = mLocationFinder.getLastLocation();
        if (lastCurrentLocation == null) {
            lastCurrentLocation = mLocationFinder.getCurrentLocation();
        }
        if (lastCurrentLocation != null) {
            doCurrentLocationJob(lastCurrentLocation);
        } else {
            mLocationFinder.startBalancedUpdates();
            mLocationFinder.setListener(new GpsListener() {
                public void onGPSCatched(Location location) {
                    mLocationFinder.startHighAccuracy();
                    doCurrentLocationJob(location);
                }
            });
        }
    }

    /**
     * Backs the position button. Unlike getCurrentLocation, it neither reads a cached fix nor
     * starts updates; the next fix handed to this listener reloads the route through
     * doCurrentLocationJob.
     */
    final void getCurrentPosition() {
        ProgressHelper.show(mActivity, getString(R.string.catching_current_location));
        mLocationFinder.setListener(new GpsListener() {
            public void onGPSCatched(Location location) {
                doCurrentLocationJob(location);
            }
        });
    }

    private void getHelperInstances() {
        // The compass reports headings to this fragment through onGetAngle; onResume starts it and
        // onDestroy stops it.
        mLocationFinder = LocationProvider.getInstance(mActivity);
        mCompass = new CompassSensor(mActivity, this);

    }

    // Key of an offline route, built from the start and end coordinates
    private String getLocationKey() {
        // The four strings are joined with no separator, so start 1.5,2.5 and end 3.0,4.0 give
        // "1.52.53.04.0".
        return this.mStartLat + this.mStartLon + this.mEndLat + this.mEndLon;
    }

    /**
     * Below Lollipop the map is looked up in this fragment's manager, otherwise in the child
     * manager. removeMapfragment repeats the same split, so both find the same fragment.
     */
    private MapFragment getMapFragment() {
        android.app.FragmentManager fm;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            fm = getFragmentManager();
        } else {
            fm = getChildFragmentManager();
        }
        return (MapFragment) fm.findFragmentById(R.id.chooseRouteMap);
    }

    /**
     * isBicycling true asks for the bicycling mode. false leaves the mode parameter off, which
     * handleNaviData uses as a fallback.
     */
    final void getNaviData(boolean isBicycling) {
        // Each call builds the URL from the current endpoints and waypoints, so changes made
        // before the call (a new waypoint, a filled-in current location) go into the request.
        new RouteFetchTask(this).execute(new String[]{getUrl(isBicycling)});
    }

    /**
     * Reads the same "pbnPref" file that holds the connection-dialog flag, and falls back to
     * AppColors.greenColor when no colour has been saved.
     */
    private int getRouteColor() {
        return mActivity.getSharedPreferences("pbnPref", Context.MODE_PRIVATE)
                .getInt("routeColor", AppColors.greenColor);
    }

    /**
     * Copies the static RouteState values into fields. The launch methods write them back before
     * switching screens, and launchSetStartEndPlaceFragment resets RouteState.
     */
    private void getStartEndLocation() {
        mStartLat = RouteState.startLat;
        mStartLon = RouteState.startLng;
        mEndLat = RouteState.endLat;
        mEndLon = RouteState.endLng;
        mStartPlace = RouteState.startPlace;
        mEndPlace = RouteState.endPlace;
    }

    private CharSequence getTotalDistance() {
        // Rounds to two decimals using the default locale, so 12.3456 gives "12.35km", or
        // "12,35km" in locales that use a decimal comma.
        return String.format("%.2fkm", mTotalDistanceDouble);
    }

    /**
     * Treats the value as seconds and drops any leftover seconds. For example, 3725 gives hour 1
     * and mins 2, so "1h 2m", while 59 gives "0m".
     */
    private CharSequence getTotalTime() {
        int totalTimeInt = Integer.parseInt(mTotalTime);
        int hour = totalTimeInt / 3600;
        int mins = totalTimeInt % 3600 / 60;
        if (hour == 0) {
            return mins + "m";
        }
        return hour + "h " + mins + "m";
    }

    // Get another locations except start and end places as a String
    private String getWaypoints() {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < mConnectionsLatLngs.size(); i++) {
            stringBuilder.append(((LatLng) mConnectionsLatLngs.get(i)).latitude);
            stringBuilder.append(",");
            stringBuilder.append(((LatLng) mConnectionsLatLngs.get(i)).longitude);
            if (i != mConnectionsLatLngs.size() - 1) {
                stringBuilder.append("|");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * A null route or one with null steps counts as a failure. The first counted response that
     * fails retries without the mode and keeps the progress dialog open; any later failure closes
     * it and shows the no-route alert. mTryCount is only reset in init, so after one response has
     * been counted, a failure from a later waypoint fetch goes straight to the alert.
     */
    final void handleNaviData(Route route) {
        mTryCount += 1;
        if (route == null || route.getSteps() == null) {
            // on the first failure, retry once without the bicycling mode
            if (mTryCount == 1) {
                getNaviData(false);
                return;
            }
            ProgressHelper.dismiss();
            showNoRouteAlertdialog();
            return;
        }
        ProgressHelper.dismiss();
        // The totals are set before drawing, because showRouteOutlineMap shows them through
        // displayTotalTimeDistance.
        setTotalDistanceTime(route);
        mLatLngs = route.getPolyline();
        mGeofenceModels = route.getSteps();
        if (mLatLngs != null && mLatLngs.size() != 0) {
            showRouteOutlineMap();
        }

        // savePlacesInDB runs on a separate thread, off the UI thread, and rewrites mStartPlace
        // and mEndPlace from there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                savePlacesInDB();
            }
        }).start();

    }

    /**
     * Resets the attempt count and waypoints, creates the helpers that later calls need, loads the
     * endpoints and requests the map. On the first run, only the connection dialog is shown here.
     * That dialog receives this fragment as its ScaleAnimationListener, and
     * onScaleAnimationFinished then runs the same location branches as below.
     */
    private void init(Bundle savedInstanceState) {
        mTryCount = 0;
        mConnectionsLatLngs.clear();
        getHelperInstances();
        getStartEndLocation();
        setUpMap(savedInstanceState);
        if (!isConnectionDialogAlreadyShown()) {
            showConnectionHelpDialog();
            saveConnectionDialogShownSharedpreference();
        } else if (!hasLastLocation()) {
            getCurrentLocation();
        } else {
            // hasLastLocation has just checked that getLastLocation is non-null, which
            // doCurrentLocationJob needs.
            doCurrentLocationJob(mLocationFinder.getLastLocation());
        }
    }

    /**
     * Stays false until saveConnectionDialogShownSharedpreference stores true, so the help dialog
     * appears only once per install.
     */
    private boolean isConnectionDialogAlreadyShown() {
        return mActivity.getSharedPreferences("pbnPref", Context.MODE_PRIVATE)
                .getBoolean("connectionDialogAlreadyShown", false);
    }

    private boolean hasLastLocation() {
        return mLocationFinder.getLastLocation() != null;
    }

    // Launch next step navigation without offline mode
    final void launchRunNaviFragment(View v) {
        // Publishes the endpoints and the waypoint string through RouteState before swapping in
        // RunNaviFragment. The View argument is not used.
        RouteState.startLat = mStartLat;
        RouteState.startLng = mStartLon;
        RouteState.endLat = mEndLat;
        RouteState.endLng = mEndLon;
        RouteState.startPlace = mStartPlace;
        RouteState.endPlace = mEndPlace;
        RouteState.waypoints = getWaypoints();

        RunNaviFragment runNaviFragment = new RunNaviFragment();
        mActivity.getFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, runNaviFragment).commit();
        ((MainActivity) mActivity).setCurrentFragment(runNaviFragment);
    }

    // launch next step navigation with offline mode
    final void launchRunOfflineNaviFragment() {
        // Writes the same endpoint fields as launchRunNaviFragment but not RouteState.waypoints,
        // which keeps whatever value it already held.
        RouteState.startLat = mStartLat;
        RouteState.startLng = mStartLon;
        RouteState.endLat = mEndLat;
        RouteState.endLng = mEndLon;
        RouteState.startPlace = mStartPlace;
        RouteState.endPlace = mEndPlace;

        OfflineRouteFragment offlineRouteFragment = new OfflineRouteFragment();
        mActivity.getFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, offlineRouteFragment).commit();
        ((MainActivity) mActivity).setCurrentFragment(offlineRouteFragment);
    }

    // Back to previous page
    final void launchSetStartEndPlaceFragment() {
        // Does nothing when mActivity is null. Otherwise it clears MainActivity's current fragment
        // and resets RouteState before showing the start and end selection screen.
        if (mActivity != null) {
            ((MainActivity) mActivity).setCurrentFragment(null);
            RouteState.reset();
            mActivity.getFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, new SetStartEndPlaceFragment()).commit();
        }
    }

    // release map
    private void removeMapfragment() {
        // Removes the nested map fragment when the view is destroyed. commitAllowingStateLoss
        // avoids the IllegalStateException that commit throws once the host state has been saved.
        MapFragment f = getMapFragment();

        android.app.FragmentManager fm;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            fm = getFragmentManager();
        } else {
            fm = getChildFragmentManager();
        }
        android.app.FragmentTransaction ft = fm.beginTransaction();
        ft.remove(f);
        ft.commitAllowingStateLoss();
    }

    /**
     * Backs the long press. The old waypoint markers are removed only when the refreshed route is
     * drawn and showRouteOutlineMap clears the map.
     */
    final void resetRoute() {
        ProgressHelper.show(mActivity, mActivity.getString(R.string.reset_route));
        mConnectionsLatLngs.clear();
        getNaviData(true);
    }

    private void saveConnectionDialogShownSharedpreference() {
        SharedPreferences pref = mActivity.getSharedPreferences("pbnPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("connectionDialogAlreadyShown", true);
        // commit writes synchronously and returns only after the flag is stored.
        edit.commit();
    }

    /**
     * Relies on handleNaviData having stored the steps and polyline that saveRouteInDB serialises.
     */
    final void saveOfflineRoute() {
        saveRouteInDB();
        showLaunchChooseOfflineRouteFragmentAlertdialog();
        ToastUtils.showToast(mActivity, mActivity.getString(R.string.saved_route));
    }

    // save places in local database
    final void savePlacesInDB() {
        if (mStartPlace != null && mEndPlace != null) {
            String currentPlace = AddressLookup.getStreetName(mActivity,
                    String.valueOf(this.mCurrentLocation.getLatitude()),
                    String.valueOf(this.mCurrentLocation.getLongitude()));
            if (this.mStartPlace.equals("Your Location")) {
                this.mStartPlace = currentPlace;
            }
            if (this.mEndPlace.equals("Your Location")) {
                this.mEndPlace = currentPlace;
            }
            if (!this.mStartPlace.equals("Your Location") && !this.mStartPlace.equals("Pin location")
                    && !this.mEndPlace.equals("Your Location") && !this.mEndPlace.equals("Pin location")) {
                RouteDatabase database = new RouteDatabase(mActivity);
                database.saveRoute(this.mStartPlace, this.mStartLat, this.mStartLon,
                        this.mEndPlace, this.mEndLat, this.mEndLon);
                database.saveStartPlace(this.mStartPlace, this.mStartLat, this.mStartLon);
                database.saveEndPlace(this.mEndPlace, this.mEndLat, this.mEndLon);
            }
        }
    }

    // save offline route in local database
    private void saveRouteInDB() {
        // Stores the serialised steps and polyline under the coordinate key, with the distance as
        // a plain double string, for example "12.3456". It also adds the place names and
        // coordinates to the saved-route list.
        RouteDatabase database = new RouteDatabase(mActivity);
        String geofence = convertGeofenceToString();
        String latlng = convertLatlngToString();
        database.saveOfflineRoute(getLocationKey(), geofence, latlng, String.valueOf(mTotalDistanceDouble), mTotalTime);
        database.saveOfflineRouteList(this.mStartPlace, mStartLat, this.mStartLon, this.mEndPlace, mEndLat, this.mEndLon);
    }

    // set up map
    private void setUpMap(Bundle savedInstanceState) {
        // The map arrives later in onMapReady, and mGoogleMap stays null until then.
        // savedInstanceState is not used.
        getMapFragment().getMapAsync(this);

    }

    // show ad banner
    private void showAd() {
        AdBannerHelper.updateAdVisibility(mActivity);
    }

    // show helper popup for connection
    private void showConnectionHelpDialog() {
        // The dialog gets this fragment so it can call onScaleAnimationFinished.
        new ConnectionHelpDialog(mActivity, this).show();
    }

    /**
     * OK opens offline navigation for the route just saved, and Cancel only closes the dialog.
     * Exceptions while building or showing the dialog are ignored, so the user stays on this
     * screen.
     */
    private void showLaunchChooseOfflineRouteFragmentAlertdialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT);
            builder.setMessage(R.string.run_offline_mode_run_navi);
            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            launchRunOfflineNaviFragment();
                        }
                    });
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        } catch (IllegalArgumentException e) {

        } catch (Exception e) {

        }
    }

    /**
     * The only button returns to the start and end selection screen, because there is no route to
     * show.
     */
    private void showNoRouteAlertdialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT);
            builder.setMessage(R.string.no_route_data);
            builder.setNeutralButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            launchSetStartEndPlaceFragment();
                        }
                    });
            builder.show();
        } catch (IllegalArgumentException e) {

        } catch (Exception e) {

        }
    }

    // show route method
    private void showRouteOutlineMap() {
        // Clearing first removes the previous route, waypoint markers and position marker; without
        // it, overlays would pile up on each refresh. Both RouteDrawer and addPolylineToMap draw
        // the same points.
        mGoogleMap.clear();
        displayTotalTimeDistance();
        RouteDrawer.drawRoute(mGoogleMap, mLatLngs);
        addPolylineToMap(mLatLngs);
        addStartEndMarker(mLatLngs);
        drawConnectionMarker();
    }

    // install a default TLS socket factory that validates certificates against the system trust store
    static void installDefaultSslSocketFactory() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc
                    .getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The back button is found in this fragment's view, while the other buttons are looked up in
     * the activity. The save-route button is shown and wired only for premium users, and it reuses
     * the pinButton variable.
     */
    @Override
    protected void addListenerToButton() {
        // Coming back from navigation, its view with a button of this id is still attached here.
        Button backButton = (Button) getView().findViewById(R.id.goBackNaviMain);
        backButton.setOnClickListener(new SafeClickListener() {

            @Override
            protected void onSafeClick() {
                launchSetStartEndPlaceFragment();
            }
        });
        Button naviButton = (Button) mActivity.findViewById(R.id.startNavi);
        naviButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                launchRunNaviFragment(v);
            }
        });
        Button pinButton = (Button) mActivity.findViewById(R.id.currentPosition);
        pinButton.setOnClickListener(new SafeClickListener() {

            @Override
            protected void onSafeClick() {
                getCurrentPosition();
            }
        });
        if (isBuyPremium()) {
            pinButton = (Button) mActivity.findViewById(R.id.saveOfflineRoute);
            pinButton.setVisibility(View.VISIBLE);
            pinButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Both place names must be set before a route can be saved; otherwise the user
                    // only sees a toast.
                    if (mStartPlace != null && mEndPlace != null) {
                        saveOfflineRoute();
                    } else {
                        ToastUtils.showToast(mActivity, mActivity.getString(R.string.cannot_save_route));
                    }
                }
            });
        }
    }

    public void addPolylineToMap(List latLng) {
        // Draws a 20-pixel line in the user's saved route colour, on top of whatever RouteDrawer
        // drew.
        PolylineOptions lineOptions = new PolylineOptions().width(20f).color(getRouteColor());
        lineOptions.addAll(latLng);
        mGoogleMap.addPolyline(lineOptions);
    }

    /**
     * The host comes from the "navi.googleapis.url" system property, with the public Maps host as
     * the default. Start 1.5,2.5, end 3.0,4.0, one waypoint 5.0,6.0 and bicycling give
     * ".../directions/json?origin=1.5,2.5&destination=3.0,4.0&language=en&key=...&waypoints=5.0,6.0&mode=bicycling".
     * The values are appended as they are, without URL encoding.
     */
    public String getUrl(Boolean isBicycling) {
        StringBuilder sb = new StringBuilder();
        sb.append(System.getProperty("navi.googleapis.url", "https://maps.googleapis.com")
                + "/maps/api/directions/json?origin=" + mStartLat
                + "," + mStartLon + "&destination=" + mEndLat + "," + mEndLon + "&language="
                + Locale.getDefault().getLanguage() + "&key=YOUR_GOOGLE_MAPS_API_KEY");

        if (getWaypoints() != null && !getWaypoints().equals("")) {
            sb.append("&waypoints=" + getWaypoints());
        }
        if (isBicycling) {
            sb.append("&mode=bicycling");
        }
        return sb.toString();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init needs the activity for preferences, helpers and dialogs, so it is skipped when
        // mActivity is null.
        if (mActivity != null) {
            init(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choose_route, container, false);
    }

    @Override
    public void onDestroy() {
        // Stops the compass that onResume started.
        super.onDestroy();
        if (mCompass != null) {
            mCompass.stop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeMapfragment();
    }

    @Override
    public void onGPSCatched(Location currentLocation) {
        // Handles a fix delivered to the fragment itself in the same way as the listeners set in
        // getCurrentLocation and getCurrentPosition.
        doCurrentLocationJob(currentLocation);
    }

    @Override
    public void onGetAngle(float angle) {
        // Keeps the latest heading and rotates the position marker once it exists.
        mAngle = angle;
        if (mMyPositionMarker != null) {
            mMyPositionMarker.setRotation(mAngle);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        UiSettings uiSettings = mGoogleMap.getUiSettings();
        uiSettings.a(false);
        uiSettings.b(false);
        // A tap draws the waypoint marker at once, appends the point and refetches the route with
        // the bicycling mode.
        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            public void onMapClick(LatLng latLng) {
                if (!mIsProgressShowing && !mIsNaviStarted) {
                    ProgressHelper.show(mActivity, mActivity.getString(R.string.refreshing_route));
                    drawConnectionMarker(latLng);
                    mConnectionsLatLngs.add(latLng);
                    getNaviData(true);
                }
            }
        });

        mGoogleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng position) {
                resetRoute();
            }
        });
        // Centres the camera at zoom 17 on the provider's current fix, or on the fixed coordinates
        // below when there is no fix.
        Location myLocation = mLocationFinder.getCurrentLocation();
        LatLng myLatLng = null;
        if (myLocation == null) {
            myLatLng = new LatLng(30.761019, -176.152684);
        } else {
            myLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
        }
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 17f));
    }

    @Override
    public void onPBNBackPressed() {
        // Back always leaves for the start and end selection screen and resets RouteState.
        launchSetStartEndPlaceFragment();
    }

    @Override
    public void onResume() {
        // Restarts the compass and refreshes the ad banner each time the fragment comes to the
        // front.
        super.onResume();
        if (mActivity != null) {
            if (mCompass != null) {
                mCompass.start();
            }
            showAd();
        }

    }

    @Override
    public void onScaleAnimationFinished() {
        // Runs after the connection help dialog's animation and uses the same location branches as
        // init: a cached fix is used at once, otherwise a new one is requested.
        if (!hasLastLocation()) {
            getCurrentLocation();
        } else {
            doCurrentLocationJob(mLocationFinder.getLastLocation());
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

    public void setTotalDistanceTime(Route route) {

        // Divides the route distance by 1000, so 12345 gives 12.345, which getTotalDistance shows
        // as "12.35km". The duration is kept as a string for getTotalTime and saveRouteInDB.
        mTotalDistanceDouble = route.getDistance() / 1000f;
        mTotalTime = String.valueOf(route.getDuration());

    }
}
