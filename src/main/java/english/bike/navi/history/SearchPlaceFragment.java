/*
 * Runs the screen where the user picks a start place or a destination, chosen by the "placeType"
 * argument. On activity creation it copies the current choice from RouteState, starts a history
 * load (HistoryLoader for start, HistoryLoadTask for destination) and wires the buttons, the
 * keyword field and voice search. A keyword search builds a text-search URL and runs
 * SearchPlaceTask, whose list comes back through onSearchResults. Any pick goes into latitude,
 * longitude and placeName. savePlaceSelection writes those to RouteState, and closeSearch returns
 * to SetStartEndPlaceFragment after a short delay.
 */
package english.bike.navi.history;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.TextView;

import english.bike.navi.BaseFragment;
import english.bike.navi.R;
import english.bike.navi.database.RouteDatabase;
import english.bike.navi.main.MainActivity;
import english.bike.navi.navigation.SearchPlaceMapFragment;
import english.bike.navi.navigation.SetStartEndPlaceFragment;
import english.bike.navi.place.Place;
import english.bike.navi.utils.AdBannerHelper;
import english.bike.navi.utils.BackPressListener;
import english.bike.navi.utils.LocationProvider;
import english.bike.navi.utils.ProgressHelper;

import com.evdavex.utils.SafeClickListener;
import com.evdavex.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class SearchPlaceFragment extends BaseFragment implements BackPressListener  {

    /**
     * The pending choice. It is package-private so HistoryLoadTask can fill it from a tapped row
     * before calling savePlaceSelection.
     */
    String         latitude;
    String         longitude;
    String         placeName;

    @Override
    protected void addListenerToButton() {
    }


    final void performSearch() {
        final EditText keyword = (EditText)mActivity.findViewById(R.id.keyword);
        String         searchUrl;

        // An empty keyword starts no search; the progress dialog shown by the callers is dismissed
        // and a toast asks for a keyword.
        if(keyword.getText().toString().equals("")) {
            ProgressHelper.dismiss();
            ToastUtils.showToast(mActivity, getString(R.string.type_in_keyword));
        }
        else {
            try {
                // The host can be replaced through the system property navi.googleapis.url. The
                // keyword is URL-encoded, so "city hall" becomes query=city+hall.
                searchUrl = System.getProperty("navi.googleapis.url", "https://maps.googleapis.com") + "/maps/api/place/textsearch/xml?query=";
                searchUrl += URLEncoder.encode(keyword.getText().toString(), "UTF-8");
                searchUrl += "&sensor=true&key=YOUR_API_KEY";
            }
            catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                searchUrl = null;
            }
            // The task runs asynchronously; its outcome returns through onSearchResults or as the
            // no-result toast in SearchPlaceTask.
            new SearchPlaceTask(this).execute(new String[]{searchUrl});
        }
    }

    // installs a TLS socket factory backed by the platform's default trust managers
    static void initSslContext() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks before deleting a start place. Only OK runs deleteStartHistory; Cancel just closes the
     * dialog.
     */
    final void confirmStartDelete(final String start) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(R.string.wanna_delete)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteStartHistory(start);
                    }
                });
        builder.show();
    }

    /**
     * Destination counterpart of confirmStartDelete, reached from the long press in
     * HistoryLoadTask.
     */
    final void confirmEndDelete(final String end) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(R.string.wanna_delete)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteEndHistory(end);
                    }
                });
        builder.show();
    }

    /**
     * After the database removal a new HistoryLoadTask rebuilds the list from the database, so the
     * deleted place disappears from view.
     */
    final void deleteEndHistory(String end) {
        new RouteDatabase(mActivity).removeEndPlace(end);
        ToastUtils.showToast(mActivity, mActivity.getString(R.string.deleted));
        new HistoryLoadTask(this).execute(new Void[0]);
    }

    private void showAd() {
        AdBannerHelper.updateAdVisibility(mActivity);
    }
    
    /**
     * onActivityCreated closes the search screen when the LocationProvider singleton reports not
     * connected.
     */
    private boolean isLocationEnabled() {
        return LocationProvider.getInstance(mActivity).isConnected();
    }

    /**
     * The fragment must be created with a placeType argument. Any value other than "startPlace" is
     * treated as the destination here and in every other placeType check.
     */
    private void loadPlaceSelection() {
        if(getArguments().getString("placeType").equals("startPlace")) {
            this.latitude   = RouteState.startLat;
            this.longitude  = RouteState.startLng;
            this.placeName  = RouteState.startPlace;
        }
        else {
            this.latitude   = RouteState.endLat;
            this.longitude  = RouteState.endLng;
            this.placeName  = RouteState.endPlace;
        }
    }

    /**
     * Views whose ids the map screen shares are looked up in the fragment view, because the
     * replaced screen may still be attached. It runs from onActivityCreated.
     */
    private void setupListeners() {
        Button backButton     = (Button) getView().findViewById(R.id.goBack);

        backButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick() {
                closeSearch();
            }
        });

        LinearLayout currentLocationRow  = (LinearLayout)mActivity.findViewById(R.id.use_current_position);
        LinearLayout findOnMapRow  = (LinearLayout)mActivity.findViewById(R.id.find_map);

        currentLocationRow.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick() {
                selectCurrentLocation();
            }
        });

        findOnMapRow.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick() {
                openPlaceMap();
            }
        });

        // Both buttons are final so the text watcher below can switch their visibility.
        final Button deleteKeyword          = (Button)getView().findViewById(R.id.deleteKeyword);
        deleteKeyword.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick() {
                // clearKeyword's setText also fires the text watcher below, which reloads places
                // whenever the text becomes empty.
                clearKeyword();
                reloadPlaces();
            }
        });

        final Button voiceSearch            = (Button)getView().findViewById(R.id.searchPlaceVoice);
        voiceSearch.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick() {
                startVoiceSearch();
            }
        });

        EditText        keyword     = (EditText)getView().findViewById(R.id.keyword);
        keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action starts a search; other actions return false so
                // default handling applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    // The progress dialog opened here is dismissed by performSearch,
                    // onSearchResults or SearchPlaceTask, whichever ends the search.
                    ProgressHelper.show(mActivity, getString(R.string.loading_search_result));
                    performSearch();
                    return true;
                }
                return false;
            }
        });
        keyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Exactly one of the two buttons is visible: non-empty text shows the clear
                // button, and empty text shows the microphone and reloads the history list.
                if(editable.toString().length() > 0) {
                    deleteKeyword.setVisibility(View.VISIBLE);
                    voiceSearch.setVisibility(View.GONE);
                }
                else {
                    deleteKeyword.setVisibility(View.GONE);
                    voiceSearch.setVisibility(View.VISIBLE);
                    reloadPlaces();
                }
            }
        });

        // Focuses the keyword field and asks for the soft keyboard as the screen opens.
        showKeyboard(keyword);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // The set-up below needs mActivity, so nothing is set up without it.
        if (mActivity == null) {
            return;
        }
        hideBottomPanel();
        // Seeds the pending choice with the current RouteState values before any listener can
        // change it.
        loadPlaceSelection();

        if(getArguments().getString("placeType").equals("startPlace")) {
            setStartHint();
            new HistoryLoader(this).execute(new Void[0]);
        }
        else {
            setDestinationHint();
            new HistoryLoadTask(this).execute(new Void[0]);
        }
        // Either RouteState flag hides the current-location row and its separator line.
        if(RouteState.currentPositionHidden || RouteState.currentPositionDisabled) {
            hideCurrentPosition();
        }
        // getView is non-null here because onCreateView has already returned the inflated layout.
        setupListeners();
        showAd();
        // Without a location connection the screen is set up and then closed again through the
        // delayed closeSearch.
        if(!isLocationEnabled()) {
            closeSearch();
        }
    }

    /**
     * Hides the activity's bottom panel, its shadow and its indicator while the search screen is
     * shown.
     */
    private void hideBottomPanel() {
        ImageView bottomPanelShadow = (ImageView) mActivity.findViewById(R.id.bottomPanelShadow);
        bottomPanelShadow.setVisibility(View.GONE);
        LinearLayout bottomPanel = (LinearLayout) mActivity.findViewById(R.id.bottomPanel);
        bottomPanel.setVisibility(View.GONE);
        LinearLayout bottomPanelIndicator = (LinearLayout) mActivity.findViewById(R.id.bottomPanelIndicator);
        bottomPanelIndicator.setVisibility(View.GONE);
    }

    final void deleteStartHistory(String start) {
        new RouteDatabase(mActivity).removeStartPlace(start);
        ToastUtils.showToast(mActivity, mActivity.getString(R.string.deleted));
        new HistoryLoader(this).execute(new Void[0]);
    }

    /**
     * Copies the pending choice into the start or end fields of RouteState, depending on
     * placeType. It is the only method in this file that writes RouteState.
     */
    final void savePlaceSelection() {
        if(getArguments().getString("placeType").equals("startPlace")) {
            RouteState.startLat  = this.latitude;
            RouteState.startLng  = this.longitude;
            RouteState.startPlace = this.placeName;
        }
        else {
            RouteState.endLat  = this.latitude;
            RouteState.endLng  = this.longitude;
            RouteState.endPlace = this.placeName;
        }
    }

    /**
     * The keyboard is hidden at once. navigateBackToMap runs 500 ms later on the calling thread's
     * looper and checks mActivity itself at that time.
     */
    final void closeSearch() {
        hideKeyboard();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                navigateBackToMap();
            }
        }, 500);
    }

    /**
     * A current-location pick is stored as the name "Your Location" with coordinates "0" and "0",
     * and RouteState receives exactly these values.
     */
    final void selectCurrentLocation() {
        this.placeName    = "Your Location";
        this.latitude     = "0";
        this.longitude    = "0";
        savePlaceSelection();
        closeSearch();
    }

    final void clearKeyword() {
        EditText keyword = (EditText)mActivity.findViewById(R.id.keyword);
        keyword.setText("");
    }

    /**
     * Shows again the my-location row and line that a search result hid, resets the hint and
     * reloads the history that matches placeType.
     */
    final void reloadPlaces() {
        showMyLocationMap();
        if(getArguments().getString("placeType").equals("startPlace")) {
            setStartHint();
            new HistoryLoader(this).execute(new Void[0]);
        }
        else {
            setDestinationHint();
            new HistoryLoadTask(this).execute(new Void[0]);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_place, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 77 is the request code of the voice search started in startVoiceSearch
        if (requestCode == 77 && resultCode == Activity.RESULT_OK) {
            EditText keyword = (EditText) mActivity.findViewById(R.id.keyword);
            // With EXTRA_MAX_RESULTS set to 1, the first recognized phrase becomes the keyword and
            // is searched like typed text. setText also fires the watcher that swaps the clear and
            // microphone buttons.
            keyword.setText(data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0));
            ProgressHelper.show(mActivity, getString(R.string.loading_search_result));
            performSearch();
        }
       // super is called for every request code, including 77.
       super.onActivityResult(requestCode, resultCode, data);
    }

    final void startVoiceSearch() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);

        // The default Locale object is passed as the recognition language.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        try {
            // 77 must match the check in onActivityResult. If no activity can handle speech
            // recognition, the catch shows a dialog instead.
            startActivityForResult(intent, 77);
        } catch (ActivityNotFoundException e) {
            showVoiceUnavailable();
        }
    }

    private void showVoiceUnavailable() {
        new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(R.string.popup_title)
                .setMessage(R.string.no_voice_search_activity)
                .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    private void setStartHint() {
        EditText keyword = (EditText)getView().findViewById(R.id.keyword);
        keyword.setHint(getString(R.string.choose_start_place));
    }

    private void setDestinationHint() {
        EditText keyword = (EditText)getView().findViewById(R.id.keyword);
        keyword.setHint(getString(R.string.choose_destination));
    }

    final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        EditText keyword = (EditText)mActivity.findViewById(R.id.keyword);
        imm.hideSoftInputFromWindow(keyword.getWindowToken(), 0);
    }

    /**
     * Replaces this screen with SearchPlaceMapFragment, passing the same placeType and
     * callerFragment 2. The new fragment is also registered with MainActivity through
     * setCurrentFragment.
     */
    final void openPlaceMap() {
        hideKeyboard();

        Bundle args = new Bundle();
        args.putString("placeType",getArguments().getString("placeType") );
        args.putInt("callerFragment", 2);

        SearchPlaceMapFragment searchPlaceMapFragment = new SearchPlaceMapFragment();
        searchPlaceMapFragment.setArguments(args);

        getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, searchPlaceMapFragment).commit();

        ((MainActivity)mActivity).setCurrentFragment(searchPlaceMapFragment);
    }

    /**
     * The system back press leaves the screen the same way as the back button.
     */
    @Override
    public void onPBNBackPressed() {
        closeSearch();
    }

    /**
     * Clears MainActivity's current fragment and shows SetStartEndPlaceFragment. When mActivity is
     * null, nothing happens.
     */
    final void navigateBackToMap() {
        if(mActivity != null) {
            ((MainActivity)mActivity).setCurrentFragment(null);
            getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, new SetStartEndPlaceFragment()).commit();
        }
    }

    private void showMyLocationMap() {
        LinearLayout myMap = (LinearLayout)mActivity.findViewById(R.id.containerMyLocationMap);
        myMap.setVisibility(View.VISIBLE);
        ImageView line = (ImageView)mActivity.findViewById(R.id.containerLine);
        line.setVisibility(View.VISIBLE);
    }

    private void hideMyLocationMap() {
        LinearLayout myMap = (LinearLayout)mActivity.findViewById(R.id.containerMyLocationMap);
        myMap.setVisibility(View.GONE);
        ImageView line = (ImageView)mActivity.findViewById(R.id.containerLine);
        line.setVisibility(View.GONE);
    }

    /**
     * Both branches dismiss the progress dialog. A null or empty list gives the no-result toast;
     * otherwise the my-location row is hidden and the results are listed.
     */
    final void onSearchResults(ArrayList placeList) {
        if((placeList == null) || (placeList.size() == 0)) {
            ProgressHelper.dismiss();
            ToastUtils.showToast(mActivity, getString(R.string.no_search_result));
        }
        else {
            ProgressHelper.dismiss();
            hideMyLocationMap();
            showResults(placeList);
        }
    }

    /**
     * The search list reuses the history list view. Taps read getLat, getLng and getName of Place
     * rather than the end-place fields used for history rows.
     */
    private void showResults(final ArrayList list) {
        ListView listView;
        listView    = (ListView)getView().findViewById(R.id.list);
        if((listView!=null) && (list.size()!=0)) {
            listView.setAdapter(new SearchAdapter(mActivity, list));

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    SearchPlaceFragment.this.latitude     = ((Place)list.get(position)).getLat();
                    SearchPlaceFragment.this.longitude    = ((Place)list.get(position)).getLng();
                    SearchPlaceFragment.this.placeName    = ((Place)list.get(position)).getName();
                    savePlaceSelection();
                    closeSearch();
                }
            });
        }
    }

    /**
     * Focusable-in-touch-mode is set before requestFocus so the field can take focus in touch
     * mode; SHOW_IMPLICIT asks for the keyboard without forcing it.
     */
    private void showKeyboard(EditText editText) {
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides the current-location row along with containerLine, the same line that
     * showMyLocationMap and hideMyLocationMap toggle.
     */
    private void hideCurrentPosition() {
        LinearLayout currentLocationRow = (LinearLayout)mActivity.findViewById(R.id.use_current_position);
        currentLocationRow.setVisibility(View.GONE);
        ImageView line = (ImageView)mActivity.findViewById(R.id.containerLine);
        line.setVisibility(View.GONE);
    }
}
