/*
 * Runs turn-by-turn cycling navigation over a stored route, drawn on an offline vector map read
 * from external storage. onActivityCreated first checks that the map file opens. initNavigation
 * then keeps the screen on, listens for screen on and off, loads the route row keyed by the four
 * coordinate arguments, and waits for a first location. onGpsFixed draws the route and registers
 * the fragment as the location listener. Each accurate fix passes through handleLocation. It first
 * waits until the rider is within 100 m of some geofence point, then consumes geofencePoints from
 * the front, one point per approach, showing the turn popup, voice text and marker for each.
 * remainingDistance shrinks by each leg travelled.
 */
package english.bike.navi.offline;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.evdavex.utils.Logger;
import com.evdavex.utils.SafeClickListener;

import english.bike.navi.AppColors;
import english.bike.navi.BaseFragment;
import english.bike.navi.R;
import english.bike.navi.database.RouteDatabase;
import english.bike.navi.history.RouteState;
import english.bike.navi.main.MainActivity;
import english.bike.navi.navigation.DirectionPopup;
import english.bike.navi.navigation.SetStartEndPlaceFragment;
import english.bike.navi.place.GeoPoint2;
import english.bike.navi.utils.BackPressListener;
import english.bike.navi.utils.GpsListener;
import english.bike.navi.utils.LocationProvider;
import english.bike.navi.utils.ProgressHelper;
import english.bike.navi.utils.SafeDialog;
import english.bike.navi.utils.TripTracker;
import english.bike.navi.utils.VoiceGuide;

import java.io.File;
import java.util.ArrayList;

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
import org.osmdroid.util.GeoPoint;

/**
 * Also acts as its own GpsListener once tracking starts, and as the IRegisterReceiver handed to
 * the offline tile module.
 */
public class OfflineNaviFragment extends BaseFragment implements BackPressListener, GpsListener, IRegisterReceiver {

	/**
	 * GeoPoint2 items parsed from the route row. Index 0 is always the next instruction point, and
	 * reached points are removed from the front.
	 */
	private ArrayList geofencePoints;
	/**
	 * GeoPoint copy of latLngList, built for the route polyline.
	 */
	private ArrayList routePoints;
	/**
	 * Metres left to ride. It starts at totalDistance times 1000 and is lowered by each leg
	 * between consecutive fixes, never below 0.
	 */
	private int remainingDistance;
	/**
	 * LatLng route points. It stays null when loadRouteFromDb finds no row, which initNavigation
	 * checks.
	 */
	private ArrayList latLngList;
	private long startTime;
	private TextView routeDescription;
	/**
	 * Route length in kilometres, as shown by formatTotalDistance.
	 */
	private double totalDistance;
	/**
	 * Route duration in whole seconds, kept as the string read from the database.
	 */
	private String totalTime;
	/**
	 * Last non-zero integer bearing applied to the map.
	 */
	private int bearing;
	private Location previousLocation;
	private Location currentLocation;
	private LocationProvider locationProvider;
	private TripTracker locationLogger;
	private VoiceGuide voiceNavigator;
	private String startLat, startLon, endLat, endLon;
	private Marker myPositionMarker;
	private Marker geofenceMarker;
	private Marker accuracyMarker;
	private ScreenStateReceiver screenReceiver;
	private PowerManager powerManager;
	/**
	 * False until a fix comes within 100 m of any geofence point; after that, points are consumed
	 * one by one.
	 */
	private boolean geofenceActive;
	private PowerManager.WakeLock wakeLock;
	private boolean directionPopupEnabled;
	private boolean voiceNaviEnabled;

	private OfflineMapView mapView;

	/**
	 * Distance in metres from the start argument beyond which the start-point dialog is shown.
	 */
	private final int distanceThreshold = 300; // 300m

	/**
	 * Counts position refreshes so the map recenters on every fifth one.
	 */
	private int updateCounter;

	boolean started=false;

	private void initUtilities() {
		locationProvider = LocationProvider.getInstance(mActivity);
		// May be null, so every use of voiceNavigator checks for null first.
		voiceNavigator = VoiceGuide.getExistingInstance();
	}

	/**
	 * Shows a spinner and installs a one-shot listener. onGpsFixed removes it and later installs
	 * this fragment instead.
	 */
	private void waitForGpsFix() {
		ProgressHelper.show(mActivity, getString(R.string.catching_current_location));

		locationProvider.setListener(new GpsListener() {
			@Override
			public void onGPSCatched(Location loc) {
				onGpsFixed(loc);
			}
		});
	}

	private void readRouteArguments() {
		startLat = getArguments().getString("startLat");
		startLon = getArguments().getString("startLon");
		endLat = getArguments().getString("endLat");
		endLon = getArguments().getString("endLon");
	}

	/**
	 * Concatenates the raw strings with no separator, so "1.5","2.5","3.5","4.5" gives
	 * "1.52.53.54.5".
	 */
	private String buildRouteKey() {
		return startLat + startLon + endLat + endLon;
	}

	/**
	 * Reads the first matching row. Both point columns are "#"-separated lists that the parse
	 * methods turn into the geofence and route lists.
	 */
	private void loadRouteFromDb() {
		RouteDatabase db = new RouteDatabase(mActivity);
		Cursor cursor = db.getOfflineRoute(buildRouteKey());

		// A null or empty cursor shows the dialog and returns, leaving the route fields unset.
		if (cursor == null || cursor.getCount() == 0) {
			showNoRouteDialog();
			return;
		}

		cursor.moveToFirst();

		String geofenceStr = cursor.getString(cursor.getColumnIndex("geofenceModels"));
		String latlngStr = cursor.getString(cursor.getColumnIndex("latlngModels"));

		totalDistance = Double.parseDouble(cursor.getString(cursor.getColumnIndex("totalDistance")));
		totalTime = cursor.getString(cursor.getColumnIndex("totalTime"));

		geofencePoints = parseGeofencePoints(geofenceStr);
		latLngList = parseRoutePoints(latlngStr);

		cursor.close();
	}

	/**
	 * Does nothing while the fragment is hidden. The previous accuracy circle is always removed,
	 * and a new one is drawn only when its radius exceeds 48 px, so a small circle never hides
	 * under the needle.
	 */
	private void refreshPosition() {
		if (!isVisible()) {
			return;
		}

		updateMyPositionMarker();

		int accuracyPx = (int) getAccuracyRadiusPx();

		if (accuracyMarker != null) {
			mapView.getOverlays().remove(accuracyMarker);
		}
		if (accuracyPx > 48) {
			drawAccuracyMarker(accuracyPx);
		}

		updateInfoViews();

		// The counter starts at 0, so the first refresh centers the map, followed by refreshes 5,
		// 10 and so on.
		if (updateCounter % 5 == 0) {
			centerMapOnLocation();
		}

		updateCounter++;
	}

	/**
	 * Caps the radius at 200 px, so the accuracy bitmap is at most 400 by 400 px.
	 */
	private float getAccuracyRadiusPx() {
		float radius = getAccuracyMetersPx();
		return radius > 200 ? 200 : radius;
	}

	private float getAccuracyMetersPx() {
		// Converts the fix accuracy in metres into pixels at the current zoom.
		return mapView.getProjection().metersToEquatorPixels(currentLocation.getAccuracy());
	}

	final void centerMapOnLocation() {
		GeoPoint geoPoint = new GeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude());
		IMapController controller = mapView.getController();
		// Also resets the zoom to 18, overriding any user zoom on every recentering.
		controller.setCenter(geoPoint);
		controller.setZoom(18);
	}

	/**
	 * addRouteMarkers normally creates the marker already, so this usually only moves it.
	 */
	final void updateMyPositionMarker() {
		GeoPoint point = new GeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude());
		if (myPositionMarker == null) {
			myPositionMarker = new Marker(mapView);
			myPositionMarker.setPosition(point);
			myPositionMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
			myPositionMarker.setTitle("Start point");
			myPositionMarker.setIcon(getResources().getDrawable(R.drawable.map_needle).mutate());
			mapView.getOverlays().add(myPositionMarker);
		} else {
			myPositionMarker.setPosition(point);
		}
	}

	/**
	 * The views are looked up here, but the text is set on the UI thread. getDistanceText also
	 * lowers remainingDistance as a side effect.
	 */
	private void updateInfoViews() {
		final TextView distanceView = (TextView) getView().findViewById(R.id.distanceInfo);
		final TextView timeView = (TextView) getView().findViewById(R.id.timeInfo);

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (distanceView != null) {
					distanceView.setText(getDistanceText());
				}
				if (timeView != null) {
					timeView.setText(getElapsedTime());
				}
			}
		});
	}

	/**
	 * Needs latLngList to be non-empty, because the start and end markers come from its first and
	 * last entries rather than from the start and end arguments.
	 */
	private void addRouteMarkers() {

		GeoPoint myPoint = new GeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude());
		myPositionMarker = new Marker(mapView);
		myPositionMarker.setPosition(myPoint);
		myPositionMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
		myPositionMarker.setTitle("My Position");
		myPositionMarker.setIcon(getResources().getDrawable(R.drawable.my_position).mutate());

		GeoPoint start = new GeoPoint(((LatLng) latLngList.get(0)).latitude, ((LatLng) latLngList.get(0)).longitude);
		Marker startMarker = new Marker(mapView);
		startMarker.setPosition(start);
		startMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
		startMarker.setTitle("start point");
		startMarker.setIcon(getResources().getDrawable(R.drawable.start_position).mutate());

		GeoPoint end = new GeoPoint(((LatLng) latLngList.get(latLngList.size() - 1)).latitude, ((LatLng) latLngList.get(latLngList.size() - 1)).longitude);
		Marker endMarker = new Marker(mapView);
		endMarker.setPosition(end);
		// Anchored at the bottom so the pin tip sits on the end point.
		endMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
		endMarker.setTitle("end point");
		endMarker.setIcon(getResources().getDrawable(R.drawable.end_position).mutate());

		mapView.getOverlays().add(startMarker);
		mapView.getOverlays().add(endMarker);
		// Added last so the rider's marker draws above the start and end markers.
		mapView.getOverlays().add(myPositionMarker);
	}

	/**
	 * Shows route totals. Once tracking refreshes run, updateInfoViews replaces them with the
	 * remaining distance and elapsed time.
	 */
	private void updateInfoTexts() {
		((TextView) getView().findViewById(R.id.distanceInfo)).setText(formatTotalDistance());
		((TextView) getView().findViewById(R.id.timeInfo)).setText(formatTime());
	}

	/**
	 * Drops leftover seconds. For example, "3725" gives 1 h and 2 m, shown as "1h 2m", and "300"
	 * gives "5m".
	 */
	private CharSequence formatTime() {
		int seconds = Integer.parseInt(totalTime);
		int hours = seconds / 3600;

		int minutes = seconds % 3600 / 60;

		return hours == 0 ? (minutes + "m") : (hours + "h " + minutes + "m");
	}

	private CharSequence formatTotalDistance() {
		// For example, 3.5 becomes "3.50km".
		return String.format("%.2fkm", totalDistance);
	}

	/**
	 * Picks the public Downloads folder on KitKat and later, and the storage root below it. It
	 * returns null when storage is not mounted, and the exception that follows in createMapView is
	 * caught there.
	 */
	private MapTileProviderArray createTileProvider() {

		File mapFile;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 4.4 and above
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				return null;
			}
			mapFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "/PlusBikeNaviE/maps/" + getMapFileName());
		} else { // Below 4.4
			mapFile = new File(Environment.getExternalStorageDirectory(), "/PlusBikeNaviE/maps/" + getMapFileName());
		}

		// Serves zoom levels 8 to 20 with 256 px tiles from the map file.
		final OfflineTileProvider offlineTileProvider = new OfflineTileProvider(8, 20, 256, mapFile.getAbsolutePath(), null, mActivity);
		final IRegisterReceiver registerReceiver = new SimpleRegisterReceiver(mActivity);
		final MapTileModuleProviderBase moduleProvider = new OfflineTileModuleProvider(this, new File(""), offlineTileProvider);

		return new MapTileProviderArray(offlineTileProvider, registerReceiver, new MapTileModuleProviderBase[]{moduleProvider});
	}

	/**
	 * Satisfies IRegisterReceiver for the tile module. It registers nothing and returns no intent.
	 */
	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		return null;
	}

	/**
	 * Matches registerReceiver, which registers nothing, so there is nothing to undo.
	 */
	@Override
	public void unregisterReceiver(BroadcastReceiver receiver) {

	}

	/**
	 * Converts metres to km with two decimals, so 1500 shows "1.50km". Any exception while showing
	 * the dialog is swallowed so navigation continues.
	 */
	private void showStartPointDialog(int distanceAway) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT);
			builder.setMessage("The start point of route is " + String.format("%.2fkm", distanceAway / 1000.0f) + "meter away from current location");
			builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.show();
		} catch (IllegalArgumentException e1) {

		} catch (Exception e) {

		}

	}

	/**
	 * Works in two phases. While inactive, it only tries to lock onto a geofence point. Once
	 * active, reaching the head point runs the popup, marker, description and voice in that order,
	 * all reading index 0, before the head is removed. previousLocation is updated after
	 * refreshPosition so the distance text measures the leg from the previous fix.
	 */
	private void handleLocation(Location loc) {
		currentLocation = loc;

		updateBearing();

		if (geofenceActive) {
			if (isNearGeofencePoint()) {

				if (powerManager.isScreenOn() && directionPopupEnabled) {
					showTurnAlertIfNeeded();
				}
				if (powerManager.isScreenOn()) {
					updateGeofenceMarker();
				}
				updateRouteDescription();

				if (voiceNaviEnabled) {
					announceInstruction();
				}

				removeReachedPoint();
			}

			refreshPosition();
			previousLocation = loc;
		} else {
			// The map and info views are not refreshed in this phase, and previousLocation still
			// advances, so legs ridden before lock-on are never subtracted.
			updateGeofenceProgress();
			previousLocation = loc;
		}
	}


	/**
	 * powerManager is set by registerScreenReceiver and is needed later by handleLocation and
	 * updateBearing. The route arguments must be read before loadRouteFromDb builds its key.
	 */
	private void initNavigation(Bundle savedInstanceState) {
		geofenceMarker = null;
		routeDescription = (TextView) getView().findViewById(R.id.routeDescription);

		acquireWakeLock();
		registerScreenReceiver();
		initUtilities();
		readRouteArguments();
		createMapView(savedInstanceState);
		loadRouteFromDb();
		if (latLngList == null) { // no stored route: the dialog leads back
			return;
		}
		// With a cached location, drawing starts at once. Otherwise it waits for the first fix.
		if (hasLastLocation()) {
			onGpsFixed(locationProvider.getLastLocation());
		} else {
			waitForGpsFix();
		}
	}

	private void showTurnAlert(String direction) {
		new DirectionPopup(mActivity, direction).show();
	}

	/**
	 * A resource id of 0 tells setCompoundDrawablesWithIntrinsicBounds to show no icon.
	 */
	private int getTurnIconRes(String direction) {
		if (direction.contains(mActivity.getString(R.string.turn_left))) {
			return R.drawable.turn_left;
		} else if (direction.contains(mActivity.getString(R.string.turn_right))) {
			return R.drawable.turn_right;
		} else {
			return 0;
		}
	}

	private void drawAccuracyMarker(int radius) {
		GeoPoint point = new GeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude());
		accuracyMarker = new Marker(mapView);
		accuracyMarker.setPosition(point);
		accuracyMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
		accuracyMarker.setTitle("accuracy marker");
		accuracyMarker.setIcon(new BitmapDrawable(getResources(), createAccuracyBitmap(radius)));
		mapView.getOverlays().add(accuracyMarker);
	}

	/**
	 * The temporary listener is removed before refreshRouteDisplay installs this fragment as the
	 * listener.
	 */
	private void onGpsFixed(Location loc) {
		currentLocation = loc;
		locationProvider.removeListener();
		ProgressHelper.dismiss();

		refreshRouteDisplay();

		int distanceAway = distanceFromStart();
		// For example, a 5 km route sets remainingDistance to 5000, and a start 400 m away lowers
		// it to 4600 and shows the dialog.
		if (distanceAway > distanceThreshold) {
			remainingDistance -= distanceAway;
			showStartPointDialog(distanceAway);
		}

	}

	private void createMapView(Bundle savedInstanceState) {
		// The mapsforge graphic factory must exist before the offline tiles are rendered.
		AndroidGraphicFactory.createInstance(mActivity.getApplication());
		try {

			DefaultResourceProxyImpl resourceProxy = new DefaultResourceProxyImpl(mActivity);
			MapTileProviderArray tileProvider = createTileProvider();

			mapView = new OfflineMapView(mActivity, tileProvider.getTileSource().getTileSizePixels(), resourceProxy, tileProvider);
			((RelativeLayout) getView().findViewById(R.id.mapContainer)).addView(mapView, 0);

			mapView.setBuiltInZoomControls(true);
			mapView.setMultiTouchControls(true);

			Location currentLoc = locationProvider.getCurrentLocation();
			// Falls back to a fixed coordinate when no current location exists yet.
			GeoPoint startPoint = currentLoc == null ? new GeoPoint(30.761019, -176.152684) : new GeoPoint(currentLoc.getLatitude(), currentLoc.getLongitude());

			IMapController mapController = mapView.getController();
			mapController.setZoom(18);
			mapController.setCenter(startPoint);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int getRouteColor() {
		SharedPreferences pref = mActivity.getSharedPreferences("pbnPref", Activity.MODE_PRIVATE);
		// Defaults to AppColors.greenColor when the user has chosen no colour.
		return pref.getInt("routeColor", AppColors.greenColor);
	}

	/**
	 * Draws a circle of the given radius centred in a square bitmap of side 2r, with a faint blue
	 * fill and a blue outline. For example, r = 60 gives a 120 by 120 bitmap.
	 */
	private Bitmap createAccuracyBitmap(int radius) {
		Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
		fill.setColor(0x110000FF);
		fill.setStyle(Paint.Style.FILL);

		Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
		stroke.setColor(Color.BLUE);
		stroke.setStyle(Paint.Style.STROKE);

		Bitmap out = Bitmap.createBitmap(2 * radius, 2 * radius, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);

		canvas.drawCircle(radius, radius, radius, fill);
		canvas.drawCircle(radius, radius, radius, stroke);
		return out;
	}

	/**
	 * Each "#"-separated entry is "lat,lon", so "1.0,2.0#3.0,4.0" gives two points. A malformed
	 * entry throws, and nothing here catches it.
	 */
	private ArrayList parseRoutePoints(String raw) {
		ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
		String[] rawArray = raw.split("#");
		for (String rawLatLng : rawArray) {
			String[] latLngStr = rawLatLng.split(",");
			latLngs.add(new LatLng(Double.parseDouble(latLngStr[0]), Double.parseDouble(latLngStr[1])));
		}

		return latLngs;
	}

	/**
	 * Each entry is "lat,lon,text". Only the third comma-separated field is kept as the
	 * instruction text.
	 */
	private ArrayList parseGeofencePoints(String raw) {
		ArrayList<GeoPoint2> geoPoints = new ArrayList<GeoPoint2>();
		String[] rawArray = raw.split("#");
		for (String rawLatLng : rawArray) {
			String[] latLngStr = rawLatLng.split(",");
			GeoPoint2 geoPoint = new GeoPoint2();
			geoPoint.setLatitude(Double.parseDouble(latLngStr[0]));
			geoPoint.setLongitude(Double.parseDouble(latLngStr[1]));
			geoPoint.setAddress(latLngStr[2]);
			geoPoints.add(geoPoint);
		}

		return geoPoints;
	}

	/**
	 * Finds the first point, in list order, within 100 m of the fix. The points before it are
	 * dropped so it becomes the head, and the active phase begins. For example, with [A, B, C] and
	 * only C in range, A and B are removed. C itself stays and is consumed by the active branch on
	 * the next close fix.
	 */
	private void updateGeofenceProgress() {
		int reachedIndex = -1;
		int size = geofencePoints.size();
		for (int n = 0; n < size; n++) {
			Location pointLoc = new Location("location");
			pointLoc.setLatitude(((GeoPoint2) geofencePoints.get(n)).getLatitude());
			pointLoc.setLongitude(((GeoPoint2) geofencePoints.get(n)).getLongitude());
			int distance = (int) pointLoc.distanceTo(currentLocation);

			if (distance < 100) {
				reachedIndex = n;
				break;
			}
		}

		if (reachedIndex != -1) {
			if (reachedIndex == 0) {
				geofenceActive = true;
			} else {
				for (int n = 0; n < reachedIndex; n++) {
					geofencePoints.remove(0);
					geofenceActive = true;
				}
			}
		}
	}

	/**
	 * Called only after the head was found within 100 m. Once the list is empty,
	 * isNearGeofencePoint returns false, so it is not called again.
	 */
	private void removeReachedPoint() {
		geofencePoints.remove(0);
	}

	/**
	 * Measures from the start argument, not from the first route point.
	 */
	private int distanceFromStart() {
		Location startLocation = new Location("startLocation");
		startLocation.setLatitude(Double.parseDouble(startLat));
		startLocation.setLongitude(Double.parseDouble(startLon));

		return (int) startLocation.distanceTo(currentLocation);
	}

	/**
	 * Probes the map by opening and closing it as a mapsforge MapFile. Any exception, or unmounted
	 * storage on KitKat and later, gives false.
	 */
	private boolean hasOfflineMap() {
		File mapFile;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 4.4 and above
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				return false;
			}
			mapFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "/PlusBikeNaviE/maps/" + getMapFileName());
		} else { // Below 4.4
			mapFile = new File(Environment.getExternalStorageDirectory(), "/PlusBikeNaviE/maps/" + getMapFileName());
		}

		File file = new File(mapFile.getAbsolutePath());
		boolean result = true;
		try {
			new MapFile(file).close();
		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	/**
	 * The OK button leaves navigation for the start and end selection screen.
	 */
	private void showNoMapDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage(R.string.no_map_available);
		builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				openMainFragment();
			}
		});

		SafeDialog.showSafely(builder.create());
	}

	/**
	 * routePoints must be built before the polyline is drawn, and the markers are added after it
	 * so they draw on top. Tracking starts last.
	 */
	private void refreshRouteDisplay() {
		updateInfoTexts();
		remainingDistance = (int) (totalDistance * 1000);

		buildRoutePoints();

		drawRoutePolyline();
		addRouteMarkers();
		startGpsTracking();
	}

	private void buildRoutePoints() {
		routePoints = new ArrayList<GeoPoint>();
		for (int n = 0; n < latLngList.size(); n++) {
			routePoints.add(new GeoPoint(((LatLng) latLngList.get(n)).latitude, ((LatLng) latLngList.get(n)).longitude));
		}
	}


	final void openMainFragment() {
		// Replaces the screen without a back-stack entry and clears the route state.
		mActivity.getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, new SetStartEndPlaceFragment()).disallowAddToBackStack().commit();
		RouteState.reset();
		((MainActivity) mActivity).setCurrentFragment(null);
	}

	/**
	 * Passes the same four coordinate strings so the details screen shows the same route.
	 */
	final void openRouteDetails() {
		Bundle bundle = new Bundle();
		bundle.putString("startLat", startLat);
		bundle.putString("startLon", startLon);
		bundle.putString("endLat", endLat);
		bundle.putString("endLon", endLon);
		OfflineRouteFragment fragment = new OfflineRouteFragment();
		fragment.setArguments(bundle);
		mActivity.getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).disallowAddToBackStack().commit();

		((MainActivity) mActivity).setCurrentFragment(fragment);
	}

	/**
	 * Runs in onResume, so setting changes apply when the user returns. Both options default to
	 * on.
	 */
	private void loadPreferences() {
		SharedPreferences pref = mActivity.getSharedPreferences("pbnPref", Activity.MODE_PRIVATE);
		voiceNaviEnabled = pref.getBoolean("voiceNaviEnabled", true);
		directionPopupEnabled = pref.getBoolean("directionPopupEnabled", true);
	}

	/**
	 * A bearing of 0 is ignored. The map is rotated by 360 minus the bearing, so heading 90 gives
	 * an orientation of 270. While the screen is off, only the stored value changes.
	 */
	final void updateBearing() {
		int bearingNew = (int) currentLocation.getBearing();
		if (bearingNew != bearing && bearingNew != 0) {
			if (powerManager.isScreenOn()) {
				mapView.setMapOrientation(360 - bearingNew);
			}
			bearing = bearingNew;
			AppColors.bearingLabel = String.valueOf(bearing);
		}
	}

	private boolean hasLastLocation() {
		return locationProvider.getLastLocation() != null;
	}

	/**
	 * Holds a bright-screen wake lock when the "screenOn" preference is on, which is the default.
	 * onDestroy releases it.
	 */
	private void acquireWakeLock() {
		SharedPreferences pref = mActivity.getSharedPreferences("pbnPref", Activity.MODE_PRIVATE);
		boolean screenEnabled = pref.getBoolean("screenOn", true);
		if (screenEnabled) {
			PowerManager powerMgr = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);
			wakeLock = powerMgr.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
			wakeLock.acquire();
		}
	}

	/**
	 * The receiver is given this fragment and is unregistered in onDestroy.
	 */
	private void registerScreenReceiver() {
		powerManager = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		screenReceiver = new ScreenStateReceiver(this);
		mActivity.registerReceiver(screenReceiver, filter);
	}

	/**
	 * When a previous fix exists, the leg to the current fix is subtracted before formatting, so
	 * each call lowers remainingDistance.
	 */
	final String getDistanceText() {
		if (previousLocation == null) {
			return String.format("%.2fkm", remainingDistance / 1000f);
		} else {
			updateRemainingDistance();
			return String.format("%.2fkm", remainingDistance / 1000f);
		}
	}

	/**
	 * Clamps at 0. For example, 250 m left with a 300 m leg gives 0.
	 */
	private void updateRemainingDistance() {
		if (previousLocation != null) {
			int journeyLeg = (int) previousLocation.distanceTo(currentLocation);
			remainingDistance = remainingDistance - journeyLeg;
			if (remainingDistance <= 0) {
				remainingDistance = 0;
			}
		}
	}

	/**
	 * The OK button leads back to the main selection screen, just as the no-map dialog does.
	 */
	private void showNoRouteDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT);
			builder.setMessage(R.string.no_route_data);
			builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					openMainFragment();
				}
			});

			builder.show();
		} catch (IllegalArgumentException e1) {

		} catch (Exception e) {

		}

	}

	/**
	 * Restarts the elapsed-time clock, drops queued speech and returns to the inactive phase. The
	 * spinner stays until onGPSCatched gets an accurate fix.
	 */
	private void startGpsTracking() {
		startTime = System.currentTimeMillis();
		initLocationLogger();
		if (voiceNavigator != null) {
			voiceNavigator.clearQueue();
		}
		geofenceActive = false;
		ProgressHelper.show(mActivity, mActivity.getString(R.string.catching_gps_signals));
		locationProvider.setListener(this);
		refreshPosition();
	}

	private void initLocationLogger() {
		locationLogger = TripTracker.getInstance(mActivity);
	}

	/**
	 * For example, 3725 s gives "1h 2m 5s", and 65 s gives "1m 5s".
	 */
	final String getElapsedTime() {
		int seconds = (int) (System.currentTimeMillis() - startTime) / 1000;
		int second = seconds % 60;
		int minute = seconds / 60 % 60;
		int hour = seconds / 3600;

		return hour == 0 ? (minute + "m " + second + "s") : (hour + "h " + minute + "m " + second + "s");
	}

	private void releaseLocationProvider() {
		if (locationProvider != null) {
			locationProvider.removeListener();
		}
	}

	/**
	 * Shows a popup only when the head's text contains the localized left or right turn string.
	 */
	private void showTurnAlertIfNeeded() {
		GeoPoint2 geoPoint = (GeoPoint2) geofencePoints.get(0);
		String direction = geoPoint.getAddress();
		if (direction.contains(mActivity.getString(R.string.turn_left)) || direction.contains(mActivity.getString(R.string.turn_right))) {
			showTurnAlert(direction);
		}
	}

	/**
	 * Returns false for a null or empty list. Otherwise it is true when the head point is within
	 * 100 m.
	 */
	private boolean isNearGeofencePoint() {
		boolean closeEnough = false;
		if (geofencePoints == null || geofencePoints.size() == 0) {

		} else {
			GeoPoint2 geoPoint = (GeoPoint2) geofencePoints.get(0);
			Location pointLoc = new Location("geofence");
			pointLoc.setLatitude(geoPoint.getLatitude());
			pointLoc.setLongitude(geoPoint.getLongitude());
			closeEnough = pointLoc.distanceTo(currentLocation) < 100;
		}

		return closeEnough;
	}

	/**
	 * Speaks the head point's text when a voice guide exists.
	 */
	private void announceInstruction() {
		GeoPoint2 geoPoint = (GeoPoint2) geofencePoints.get(0);
		if (voiceNavigator != null) {
			voiceNavigator.speak(geoPoint.getAddress());
		}
	}

	/**
	 * Draws a 60 px wide geodesic line through routePoints in the preferred colour.
	 */
	public void drawRoutePolyline() {
		int routeColor = getRouteColor();
		Polyline polyline = new Polyline(mapView.getContext());
		polyline.setColor(routeColor);
		polyline.setWidth(60);
		polyline.setGeodesic(true);
		polyline.setPoints(routePoints);
		mapView.getOverlays().add(polyline);
	}

	@Override
	protected void addListenerToButton() {
		// Returns to the route details for the same coordinates.
		Button backToDetailButton = (Button) getView().findViewById(R.id.goBack);
		backToDetailButton.setOnClickListener(new SafeClickListener() {
			@Override
			protected void onSafeClick() {
				openRouteDetails();
			}
		});

		// Leaves navigation for the start and end selection screen.
		Button goBackNaviMainButton = (Button) getView().findViewById(R.id.goBackNaviMain);
		goBackNaviMainButton.setOnClickListener(new SafeClickListener() {
			@Override
			protected void onSafeClick() {
				openMainFragment();
			}
		});

	}

	public String getMapFileName() {
		SharedPreferences pref = mActivity.getSharedPreferences("pbnPref", Activity.MODE_PRIVATE);
		// Defaults to "map_file.map" when no name is stored.
		return pref.getString("mapFileName", "map_file.map");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Logger.log("onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		if (mActivity != null) {
			// Navigation is set up only when the map file opens. Otherwise the user is sent back.
			if (hasOfflineMap()) {
				initNavigation(savedInstanceState);
			} else {
				showNoMapDialog();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_run_offline_navi, container, false);
	}

	/**
	 * Releases the wake lock, the screen receiver and the location listener, each only if it was
	 * set up.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (wakeLock != null) {
			wakeLock.release();
		}
		if (screenReceiver != null) {
			mActivity.unregisterReceiver(screenReceiver);
		}
		releaseLocationProvider();
	}

	@Override
	public void onGPSCatched(Location loc) {

		// Fixes with accuracy of 100 m or worse are neither logged nor handled. For example, 35 m
		// proceeds, while 150 m shows the spinner again.
		if (loc.getAccuracy() < 100) {
			ProgressHelper.dismiss();
			locationLogger.onLocationUpdate(loc);
			handleLocation(loc);
		} else {
			ProgressHelper.show(mActivity, mActivity.getString(R.string.catching_gps_signals));
		}
	}

	@Override
	public void onPBNBackPressed() {
		openRouteDetails();
	}

	@Override
	public void onResume() {
		Logger.log("onResume");
		super.onResume();
		if (mActivity != null) {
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

	/**
	 * Shows the head point's text with a left or right turn icon when one matches.
	 */
	private void updateRouteDescription() {
		GeoPoint2 geoPoint = (GeoPoint2) geofencePoints.get(0);
		String direction = geoPoint.getAddress();
		routeDescription.setText(direction);
		routeDescription.setCompoundDrawablesWithIntrinsicBounds(getTurnIconRes(direction), 0, 0, 0);
	}

	/**
	 * Skips the final remaining point. The marker is created once and then moved to each new head.
	 */
	final void updateGeofenceMarker() {
		if (geofencePoints.size() > 1) {
			GeoPoint geofencePoint = new GeoPoint(((GeoPoint2) geofencePoints.get(0)).getLatitude(), ((GeoPoint2) geofencePoints.get(0)).getLongitude());
			if (geofenceMarker == null) {
				geofenceMarker = new Marker(mapView);
				geofenceMarker.setPosition(geofencePoint);
				geofenceMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
				geofenceMarker.setTitle("geofence point");
				geofenceMarker.setIcon(getResources().getDrawable(R.drawable.dot).mutate());
				mapView.getOverlays().add(geofenceMarker);
			} else {
				geofenceMarker.setPosition(geofencePoint);
			}
		}
	}

}
