/*
 * Lets the user pick a place on a Google map, either by tapping the map or by searching by keyword
 * or voice, and then returns to the screen that opened it. onActivityCreated hides the activity's
 * bottom panel and requests the map asynchronously. On the first launch only, it shows a help
 * dialog and delays button setup until onScaleAnimationFinished. Two arguments steer the flow:
 * "placeType" decides whether a tapped point becomes the start, end or home place in RouteState
 * and the "pbnPref" preferences, and "callerFragment" decides which fragment replaces this one. A
 * keyword search builds a Places text-search URL and hands this fragment to PlaceSearchTask, and
 * handlePlaceModel turns a result list into a list view whose items move the camera.
 */
package english.bike.navi.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evdavex.utils.DisplayUtils;
import com.evdavex.utils.SafeClickListener;
import com.evdavex.utils.ToastUtils;

import english.bike.navi.BaseFragment;
import english.bike.navi.R;
import english.bike.navi.history.RouteState;
import english.bike.navi.history.SearchAdapter;
import english.bike.navi.history.SearchPlaceFragment;
import english.bike.navi.main.MainActivity;
import english.bike.navi.main2.SettingFragment;
import english.bike.navi.place.Place;
import english.bike.navi.utils.AdBannerHelper;
import english.bike.navi.utils.BackPressListener;
import english.bike.navi.utils.GpsListener;
import english.bike.navi.utils.LocationProvider;
import english.bike.navi.utils.ProgressHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Serves as the map-ready callback, the help dialog's animation listener and the activity's
 * back-press hook, which returns to the caller the same way the goBack button does.
 */
public class SearchPlaceMapFragment extends BaseFragment
	    implements OnMapReadyCallback, ScaleAnimationListener, BackPressListener {
	
	/**
	 * Null until onMapReady runs, yet drawMarker, moveMap and handleGpsCached all use it.
	 */
	private GoogleMap mGoogleMap;
	/**
	 * Request code for the speech recognizer; onActivityResult reads results only when they carry
	 * this code together with RESULT_OK.
	 */
	private static final int REQUEST_VOICE_SEARCH = 77;
	/**
	 * Compared with the editor actionId, so only the keyboard's search key starts a search.
	 */
	private static final int SEARCH_PLACE = EditorInfo.IME_ACTION_SEARCH;
	private MapView mMapView;
	/**
	 * Pin placed by drawMarker on a map tap; sendResultBack removes it after its first 500 ms
	 * delay.
	 */
	Marker mMarker;
	
	@Override
	public void onPBNBackPressed() {
		goBackToCaller();
	}
	
	/**
	 * Wires the buttons and the keyword field, then focuses the field and shows the keyboard. It
	 * runs either directly or after the help dialog's animation, so on a first launch nothing
	 * responds until that animation ends.
	 */
	private void addButtonListener(){
		Button goBack = (Button) getView().findViewById(R.id.goBack);
		goBack.setOnClickListener(new SafeClickListener() {			
			@Override
			protected void onSafeClick() {
				goBackToCaller();
			}
		});
		
		final Button deleteKeyword = (Button) getView().findViewById(R.id.deleteKeyword);
		deleteKeyword.setOnClickListener(new SafeClickListener() {			
			@Override
			protected void onSafeClick() {
				// Clearing the field also runs afterTextChanged, which brings the voice button
				// back.
				deleteKeyword();
   				hideListview();
			}
		});
		
		final Button searchPlaceVoice = (Button) getView().findViewById(R.id.searchPlaceVoice);
		searchPlaceVoice.setOnClickListener(new SafeClickListener() {			
			@Override
			protected void onSafeClick() {
				searchPlaceVoice();
			}
		});
		
		Button currentPosition = (Button) getView().findViewById(R.id.currentPosition);
		currentPosition.setOnClickListener(new SafeClickListener() {			
			@Override
			protected void onSafeClick() {
				getCurrentPosition();
			}
		});
		
		EditText keyword = (EditText) getView().findViewById(R.id.keyword);
		keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            boolean handled = false;
	            // Other editor actions return false, so the framework keeps its default handling.
	            // The progress dialog shown here is dismissed in getSearchPlace on an empty query,
	            // or in handlePlaceModel.
	            if (actionId == SEARCH_PLACE) {
	            	hideKeyboard();
        			ProgressHelper.show(mActivity, getString(R.string.loading_search_result));
        			getSearchPlace();
	                handled = true;
	            }
	            return handled;
	        }
	    });
		keyword.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text shows the clear button in place of the voice button. Empty text
				// reverses that and hides any result list, for example after deleteKeyword or
				// after deleting the last character.
				if (s.toString().length() > 0){
					deleteKeyword.setVisibility(View.VISIBLE);
					searchPlaceVoice.setVisibility(View.GONE);
				} else{
					deleteKeyword.setVisibility(View.GONE);
					searchPlaceVoice.setVisibility(View.VISIBLE);
					hideListview();
				}
			}
		});
		
		showKeyboard(keyword);
	}
	
	private boolean checkIfLocationAvailable() {
		// Asks the LocationProvider singleton whether it is connected; onActivityCreated leaves
		// the screen when it is not.
		return LocationProvider.getInstance(mActivity).isConnected();
	}
	
	/**
	 * Stores a tapped point according to "placeType". Start and end go into RouteState with the
	 * label "Pin location". homePlace fills the end fields with the label "home" and also saves
	 * home to preferences, while homeSetting only saves preferences. Any other value changes
	 * nothing. Coordinates are stored as strings, so 51.5 becomes "51.5".
	 */
	void choosePlace(LatLng position) {
		if (getArguments().getString("placeType").equals("startPlace")) {
			RouteState.startLat = String.valueOf(position.latitude);
			RouteState.startLng = String.valueOf(position.longitude);
			RouteState.startPlace = "Pin location";
		} else if (getArguments().getString("placeType").equals("endPlace")){
			RouteState.endLat = String.valueOf(position.latitude);
			RouteState.endLng = String.valueOf(position.longitude);
			RouteState.endPlace = "Pin location";
		} else if (getArguments().getString("placeType").equals("homePlace")){
			RouteState.endLat = String.valueOf(position.latitude);
			RouteState.endLng = String.valueOf(position.longitude);
			RouteState.endPlace = "home";
			saveHomeSharedpreference(String.valueOf(position.latitude), String.valueOf(position.longitude));
		} else if (getArguments().getString("placeType").equals("homeSetting")){
			saveHomeSharedpreference(String.valueOf(position.latitude), String.valueOf(position.longitude));
		}
	}
	
	void deleteKeyword() {
		EditText keyword = (EditText) getView().findViewById(R.id.keyword);
		keyword.setText("");
	}
	
	void drawMarker(LatLng position) {		
		mMarker = mGoogleMap.addMarker(
			new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker)));
	}
	
	/**
	 * Shows a progress dialog, then uses the cached fix if there is one. Otherwise it starts
	 * balanced updates and registers a listener whose fix goes to handleGpsCached, which dismisses
	 * the progress dialog.
	 */
	private void getCurrentLocation() {
		ProgressHelper.show(mActivity,
				getString(R.string.catching_current_location));

		LocationProvider provider = LocationProvider
				.getInstance(mActivity);
		Location lastLocation = provider.getLastLocation();
		if (lastLocation != null) {
			handleGpsCached(lastLocation);
		} else {
			provider.startBalancedUpdates();
			provider.setListener(new GpsListener() {
				@Override
				public void onGPSCatched(Location location) {
					handleGpsCached(location);
				}
			});
		}
	}
	
	/**
	 * With a cached location the camera recenters at once; otherwise getCurrentLocation waits for
	 * a fix. Both paths end in handleGpsCached.
	 */
	void getCurrentPosition() {
		if (!hasLastLocation()) {
			getCurrentLocation();
		} else {
			moveToCurrentPosition();
		}
	}
	
	/**
	 * Below Lollipop the map fragment is looked up in this fragment's own manager, and from
	 * Lollipop on in the child manager. removeMapfragment makes the same choice, so it removes the
	 * same instance.
	 */
	private MapFragment getMapFragment() {
		FragmentManager fm = null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
		    fm = getFragmentManager();
		} else {
		    fm = getChildFragmentManager();
		}

		return (MapFragment) fm.findFragmentById(R.id.searchMap);
	}
	
	void getSearchPlace() {
		final EditText keyword = (EditText) getView().findViewById(R.id.keyword);
		String query = keyword.getText().toString();
		// An empty query dismisses the progress dialog opened by the search key and asks for a
		// keyword instead of sending a request.
		if (query.equals("")) {
			ProgressHelper.dismiss();
			ToastUtils.showToast(mActivity, getString(R.string.type_in_keyword));
		} else {
			String url = null;
			try {
				// The host defaults to the Google Maps API host but can be overridden with the
				// navi.googleapis.url system property. The query is URL-encoded as UTF-8, so "bike
				// shop" becomes "bike+shop".
				url = System.getProperty("navi.googleapis.url", "https://maps.googleapis.com") + "/maps/api/place/textsearch/xml?query=" + 
					URLEncoder.encode(query, "UTF-8") + "&sensor=true&key=YOUR_API_KEY";
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	           
			// The request runs in PlaceSearchTask, which receives this fragment.
			new PlaceSearchTask(this).execute(new String[]{url});
		}
	}
	
	/**
	 * Hides the keyboard, then navigates 500 ms later according to "callerFragment". A value of 2
	 * reopens SearchPlaceFragment with the same placeType, 1 opens SettingFragment and 3 opens
	 * SetStartEndPlaceFragment. Any other value, including 0 when the key is absent, leaves this
	 * screen in place.
	 */
	void goBackToCaller() {
		hideKeyboard();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getArguments().getInt("callerFragment") == 2) {
        			launchSearchPlaceFragment();
        		} else if (getArguments().getInt("callerFragment") == 1) {
        			launchSettingFragment();   
        		} else if (getArguments().getInt("callerFragment") == 3) {
        			launchSetStartEndPlaceFragment();   
        		}
			}
		}, 500L);		
	}
	
	/**
	 * Dismisses the progress dialog, detaches the location listener and switches the provider to
	 * high accuracy, then centers the camera on the fix at zoom 17.
	 */
	void handleGpsCached(Location lastLocation) {
		ProgressHelper.dismiss();

		LocationProvider provider = LocationProvider.getInstance(mActivity);
		provider.removeListener();
		provider.startHighAccuracy();

		double latitude = lastLocation.getLatitude();
		double longitude = lastLocation.getLongitude();
		LatLng position = new LatLng(latitude, longitude);
		mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 17.0f));
	}
	
	void handlePlaceModel(ArrayList places) {
		// Null and empty both lead to the no-result toast; in every case the search progress
		// dialog is dismissed first.
		if (places == null || places.size() == 0) {				
			ProgressHelper.dismiss();
			ToastUtils.showToast(mActivity, getString(R.string.no_search_result));
		} else {
			ProgressHelper.dismiss();
			makeList(places);
		}
	}
	
	private void hideBottomPanel() {
		//shadow, bottompanel, bottompanel indicator
        ImageView bottomPanelShadow = (ImageView) mActivity.findViewById(R.id.bottomPanelShadow);
		bottomPanelShadow.setVisibility(View.GONE);
        
		LinearLayout bottomPanel = (LinearLayout) mActivity.findViewById(R.id.bottomPanel);
		bottomPanel.setVisibility(View.GONE);
        
        LinearLayout bottomPanelIndicator = (LinearLayout) mActivity.findViewById(R.id.bottomPanelIndicator);
        bottomPanelIndicator.setVisibility(View.GONE);
	}
	
	void hideKeyboard() {
		// Both checks matter because this runs from delayed Handler callbacks, which may fire
		// after the screen has changed.
		if (mActivity != null) {
			EditText keyword = (EditText) mActivity.findViewById(R.id.keyword);
			if (keyword != null) {
				InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(keyword.getWindowToken(), 0);
			}
		}
	}
	
	void hideListview() {
		ListView list = (ListView) getView().findViewById(R.id.list);
		list.setVisibility(View.GONE);
	}
	
	private boolean hasLastLocation() {
		return LocationProvider.getInstance(mActivity).getLastLocation() != null;
	}
	
	private boolean isSearchDialogAlreadyShown() {
		return mActivity.getSharedPreferences("pbnPref", Context.MODE_PRIVATE)
				.getBoolean("searchDialogAlreadyShown", false);
	}
	/**
	 * Passes the current placeType on to the new SearchPlaceFragment and registers it with
	 * MainActivity as the current fragment; the other two launchers set the current fragment to
	 * null instead.
	 */
	void launchSearchPlaceFragment() {
		Bundle bundle = new Bundle();
		bundle.putString("placeType", getArguments().getString("placeType"));
		SearchPlaceFragment fragment = new SearchPlaceFragment();
		fragment.setArguments(bundle);
		getFragmentManager().beginTransaction()
				.replace(R.id.fragmentContainer, fragment).commit();
		((MainActivity) mActivity).setCurrentFragment(fragment);
	}
	
	void launchSetStartEndPlaceFragment() {
        // Checked because this runs from a delayed callback, by which time the activity may be
        // gone.
        if (mActivity != null) {
        	((MainActivity) mActivity).setCurrentFragment(null);            
            getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, new SetStartEndPlaceFragment()).commit();
        }
	}
	
	void launchSettingFragment() {
        if (mActivity != null) {
            ((MainActivity) mActivity).setCurrentFragment(null);
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, new SettingFragment(), "SettingFragment").commit();
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup,
			Bundle bundle) {
		return inflater
				.inflate(R.layout.fragment_search_place_map, viewGroup, false);
	}
	
	/**
	 * Shows the results through SearchAdapter. Tapping an item hides the list and moves the camera
	 * to that Place's lat and lng strings.
	 */
	private void makeList(final ArrayList places) {
		final ListView list = (ListView) getView().findViewById(R.id.list);
		list.setVisibility(View.VISIBLE);		
		list.setAdapter(new SearchAdapter(mActivity, places));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				list.setVisibility(View.GONE);
				moveMap(((Place) places.get(position)).getLat(), ((Place) places.get(position)).getLng());
			}
		});
		// With more than three results the list height is fixed at 150 dp, converted to pixels for
		// the device, so five results scroll inside that height. With three or fewer results the
		// list keeps its layout height.
		if (places.size() > 3){
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(mActivity, 150));
			list.setLayoutParams(params);
		}
	}
	
	/**
	 * Parses the string coordinates a Place carries and centers the map at zoom 16, one level
	 * wider than the zoom 17 used for the current location.
	 */
	void moveMap(String lat, String lng) {
		double latitude = Double.parseDouble(lat);
		double longitude = Double.parseDouble(lng);
		mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16.0f));
	}
	
	private void moveToCurrentPosition() {
		// Reached only after hasLastLocation returned true, so the cached fix passed on is not
		// null at that point.
		handleGpsCached(LocationProvider.getInstance(mActivity).getLastLocation());
	}
	
	/**
	 * Left empty; this fragment wires its buttons in addButtonListener.
	 */
	@Override
	protected void addListenerToButton() {
	}
		
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {		
		super.onActivityCreated(savedInstanceState);
		if (mActivity !=null) {
			hideBottomPanel();
			setUpMap(savedInstanceState);
			// The flag is saved right after the dialog is shown, so the help appears only while
			// the pbnPref flag is unset. On that run, addButtonListener and showAd wait for
			// onScaleAnimationFinished.
			if (!isSearchDialogAlreadyShown()) {
				showSearchHelpDialog();
				saveSearchDialogShownSharedpreference();
			} else {
				addButtonListener();
				showAd();
			}
			// Without a connected location provider, the screen closes itself through the same 500
			// ms path back to the caller.
			if (!checkIfLocationAvailable()) {
				goBackToCaller();
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == REQUEST_VOICE_SEARCH
				&& resultCode == Activity.RESULT_OK) {
			ArrayList<String> matches = intent
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			EditText keyword = (EditText) mActivity.findViewById(R.id.keyword);
			// Only the first match is used, since EXTRA_MAX_RESULTS asks for one. Setting the text
			// swaps the voice button for the clear button, but no search starts until the search
			// key is pressed.
			keyword.setText(matches.get(0));
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		removeMapfragment();
	}
	
	@Override
	public void onMapReady(GoogleMap googleMap) {
		mGoogleMap = googleMap;
		// One tap pins the point, stores it through choosePlace and schedules the return, so each
		// tap leaves this screen about a second later.
		mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			
			@Override
			public void onMapClick(LatLng result) {
				drawMarker(result);
				choosePlace(result);
				sendResultBack();
			}
		});
		
		LatLng target = null;
		Location location = LocationProvider.getInstance(mActivity).getCurrentLocation();
		// With no current location the camera falls back to a fixed coordinate, still at zoom 17.
		if (location == null) {
			target = new LatLng(30.761019, -176.152684);
		} else {
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			target = new LatLng(latitude, longitude);
		}		
		mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 17.0f));
	}
	
	private void removeMapfragment() {
		FragmentManager fm = null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
		    fm = getFragmentManager();
		} else {
		    fm = getChildFragmentManager();
		}
		MapFragment mapFragment = getMapFragment();		
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.remove(mapFragment);
		// commitAllowingStateLoss lets the removal go through even after the activity has saved
		// its state, where a plain commit would throw IllegalStateException.
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	private void saveHomeSharedpreference(String lat, String lon) {
		// Writes isHomeSet, homeLat and homeLon to the shared pbnPref preferences in one
		// synchronous commit.
		SharedPreferences sp = mActivity.getSharedPreferences("pbnPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isHomeSet", true);
		editor.putString("homeLat", lat);
		editor.putString("homeLon", lon);
		editor.commit();
	}
	
	private void saveSearchDialogShownSharedpreference() {
		SharedPreferences sp = mActivity.getSharedPreferences("pbnPref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("searchDialogAlreadyShown", true);
		editor.commit();
	}
	
	/**
	 * Runs when the help dialog's animation ends; it completes the setup deferred on first launch.
	 * Once this screen is gone it does nothing.
	 */
	@Override
	public void onScaleAnimationFinished() {
		if (!isVisible()) {
			return;
		}
		addButtonListener();
		showAd();
	}
	
	void searchPlaceVoice() {
		// Requests free-form recognition in the default locale with a single result. Devices
		// without a recognizer activity get a dialog instead of a crash.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
	    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
	    try { 
	        startActivityForResult(intent, REQUEST_VOICE_SEARCH);
	    } catch (ActivityNotFoundException e) {
	    	showNoVoiceSearchDialog();
	    }        
		
	}
	
	/**
	 * Two chained 500 ms delays, about 1 s in total. The first runs mMarker.remove() and hides the
	 * keyboard, and the second navigates. Unlike goBackToCaller, callerFragment 2 goes to the
	 * start/end screen here.
	 */
	void sendResultBack() {
		new Handler().postDelayed(new Runnable() {				
			@Override
			public void run() {
				// Removed only after the first delay, so the pin stays visible for about half a
				// second.
				mMarker.remove();
				hideKeyboard();	
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (getArguments().getInt("callerFragment") == 2 || getArguments().getInt("callerFragment") == 3) {
		        			launchSetStartEndPlaceFragment();	        			
		        		} else if (getArguments().getInt("callerFragment") == 1) {
		        			launchSettingFragment();	
		        		}
					}
				}, 500L);
			}
		}, 500L);
	}
	
	private void setUpMap(Bundle savedInstanceState) {
		// The map arrives later in onMapReady; until then mGoogleMap is null.
		getMapFragment().getMapAsync(this);
	}
	
	private void showAd() {
		AdBannerHelper.updateAdVisibility(mActivity);
	}
	
	private void showKeyboard(EditText keyword) {
		// Focus is taken first because showSoftInput acts on the focused view.
		keyword.setFocusableInTouchMode(true);
		keyword.requestFocus();
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(keyword, InputMethodManager.SHOW_IMPLICIT);
	}
	
	private void showNoVoiceSearchDialog() {
		new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT)
		.setTitle(R.string.popup_title)
		.setMessage(R.string.no_voice_search_activity)
		.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	
	private void showSearchHelpDialog() {
		// Receives this fragment, which also implements ScaleAnimationListener.
		new SearchHelpDialog(mActivity, this).show();
	}
		
	/*
	 * Installs a default SSL socket factory that uses the platform's trust managers
	 */
	static void installDefaultSslSocketFactory() {
        try {
                SSLContext sc = SSLContext.getInstance("TLS");
                // Passing null key managers means the context offers no client certificate.
                sc.init(null, null, new java.security.SecureRandom());
                // This replaces the process-wide default, so every HttpsURLConnection created
                // afterwards without its own factory uses it.
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
                // On any failure the stack trace is printed and the default factory is left
                // unchanged.
                e.printStackTrace();
        }
	}
}
