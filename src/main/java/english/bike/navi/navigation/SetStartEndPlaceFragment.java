/*
 * Drives the screen where a route's start and end are chosen, with both held in the static fields
 * of RouteState that the list listeners also fill. Setup wires the labels, home button, tabs and
 * find-route button to small listener classes that call back into package-level methods here;
 * onActivityCreated loads recent routes, and onResume redraws both place labels from RouteState.
 * Each navigation step replaces the shared fragment container and reports the new fragment to
 * MainActivity. Deleting a route goes through a confirm dialog, removes it from RouteDatabase and
 * reloads the matching list.
 */
package english.bike.navi.navigation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import english.bike.navi.BaseFragment;
import english.bike.navi.R;
import english.bike.navi.database.RouteDatabase;
import english.bike.navi.history.RouteState;
import english.bike.navi.history.SearchPlaceFragment;
import english.bike.navi.main.MainActivity;
import english.bike.navi.offline.OfflineRouteFragment;
import english.bike.navi.utils.AddressLookup;
import english.bike.navi.utils.AdBannerHelper;
import english.bike.navi.utils.BackPressListener;
import com.evdavex.utils.ToastUtils;

public class SetStartEndPlaceFragment extends BaseFragment implements BackPressListener {

    /**
     * Every listener gets this fragment and calls back into it; the tab listeners also get both
     * tabs so each can flip the highlight.
     */
    @Override
    protected void addListenerToButton() {
        TextView startPlace = mActivity.findViewById(R.id.start_place);
        startPlace.setOnClickListener(new StartPlaceClickListener(this));
        TextView endPlace = mActivity.findViewById(R.id.end_place);
        endPlace.setOnClickListener(new EndPlaceClickListener(this));

        Button home = mActivity.findViewById(R.id.home);
        home.setOnClickListener(new HomeClickListener(this));

        final TextView recentUse = mActivity.findViewById(R.id.tabRecentUse);
        final TextView offlineRoute = mActivity.findViewById(R.id.tabOfflineRoute);
        // The recent tab starts highlighted to match the recent-route list that onActivityCreated
        // loads.
        recentUse.setSelected(true);
        // When isBuyPremium is false the offline tab is left as the layout sets it and neither tab
        // gets a listener, so only recent routes are listed.
        if (isBuyPremium()) {
            offlineRoute.setVisibility(View.VISIBLE);
            recentUse.setOnClickListener(new RecentTabClickListener(this, recentUse, offlineRoute));
            offlineRoute.setOnClickListener(
                    new OfflineTabClickListener(this, recentUse, offlineRoute));
        }
        final Button findRoute = mActivity.findViewById(R.id.findRoute);
        findRoute.setOnClickListener(new FindRouteClickListener(this));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_set_start_end_place, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mActivity != null) {
            showBottomPanel();
            // The task's result arrives later on the UI thread, so the list fills after this
            // method returns.
            new RecentRouteLoadTask(this).execute();
            showAd();
        }
    }

    private void showBottomPanel() {
        ImageView bottomPanelShadow = mActivity.findViewById(R.id.bottomPanelShadow);
        if (!bottomPanelShadow.isShown()) {
            bottomPanelShadow.setVisibility(View.VISIBLE);
        }
        LinearLayout bottomPanel = mActivity.findViewById(R.id.bottomPanel);
        bottomPanel.setVisibility(View.VISIBLE);
        LinearLayout bottomPanelIndicator = mActivity.findViewById(R.id.bottomPanelIndicator);
        bottomPanelIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPBNBackPressed() {
        // do nothing
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the labels are redrawn from RouteState after another screen has
        // changed it.
        if (mActivity != null) {
            refreshPlaces();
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
     * Both refresh steps call equals on the place names, so they rely on RouteState.reset leaving
     * startPlace and endPlace non-null.
     */
    private void refreshPlaces() {

        // One missing name is enough to reset the whole RouteState rather than only the missing
        // field.
        if (RouteState.startPlace == null || RouteState.endPlace == null) {
            clearPlaceState();
        }
        refreshStartPlace();
        refreshEndPlace();
    }

    private void clearPlaceState() {
        RouteState.reset();
    }

    private void refreshStartPlace() {
        updateStartPlace(RouteState.startPlace);
        // Only the exact name Your Location counts: it selects the start marker and sets
        // isStartCurrentLocation true, while a searched or looked-up name clears both.
        boolean isStartCurrentLocation = RouteState.startPlace.equals("Your Location");
        setStartMarkerSelected(isStartCurrentLocation);
        RouteState.isStartCurrentLocation = isStartCurrentLocation;
    }

    private void refreshEndPlace() {
        updateEndPlace(RouteState.endPlace);
        // Same rule for the destination: Your Location selects the end marker and sets
        // isEndCurrentLocation, any other name clears them.
        boolean isEndCurrentLocation = RouteState.endPlace.equals("Your Location");
        setEndMarkerSelected(isEndCurrentLocation);
        RouteState.isEndCurrentLocation = isEndCurrentLocation;
    }

    private void setStartMarkerSelected(boolean selected) {
        ImageView start = mActivity.findViewById(R.id.start_marker);
        start.setSelected(selected);
    }

    private void setEndMarkerSelected(boolean selected) {
        ImageView destination = mActivity.findViewById(R.id.end_marker);
        destination.setSelected(selected);
    }

    private void updateStartPlace(String startPlace) {
        // A pinned location is shown by its looked-up address
        if (startPlace.equals("Pin location")) {
            startPlace = AddressLookup.getStreetName(mActivity, RouteState.startLat, RouteState.startLng);
            // Writing the street name back means the next refresh no longer sees Pin location and
            // skips the lookup.
            RouteState.startPlace = startPlace;
        }
        TextView startPlaceTxt = mActivity.findViewById(R.id.start_place);
        startPlaceTxt.setText(startPlace);
    }

    private void updateEndPlace(String endPlace) {
        // A pinned location is shown by its looked-up address
        if (endPlace.equals("Pin location")) {
            endPlace = AddressLookup.getStreetName(mActivity, RouteState.endLat, RouteState.endLng);
            // As for the start, the stored name is replaced so later refreshes reuse the looked-up
            // address.
            RouteState.endPlace = endPlace;
        }
        TextView endPlaceTxt = mActivity.findViewById(R.id.end_place);
        endPlaceTxt.setText(endPlace);
    }

    final void openStartPlaceSearch() {
        Bundle bundle = new Bundle();
        // placeType is the one argument that differs from openEndPlaceSearch, which passes
        // endPlace.
        bundle.putString("placeType", "startPlace");
        SearchPlaceFragment searchPlaceFragment = new SearchPlaceFragment();
        searchPlaceFragment.setArguments(bundle);
        // The replace is not added to the back stack, so the fragment manager's back handling does
        // not restore this fragment.
        getFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, searchPlaceFragment)
                .commit();
        ((MainActivity) mActivity).setCurrentFragment(searchPlaceFragment);
    }

    final void openEndPlaceSearch() {
        Bundle bundle = new Bundle();
        bundle.putString("placeType", "endPlace");
        SearchPlaceFragment searchPlaceFragment = new SearchPlaceFragment();
        searchPlaceFragment.setArguments(bundle);
        getFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, searchPlaceFragment)
                .commit();
        ((MainActivity) mActivity).setCurrentFragment(searchPlaceFragment);
    }

    final void onHomeClicked() {
        // With a saved home, home becomes the destination and route choice opens at once from the
        // current start; otherwise the user is asked to set one.
        if (isHomeSet()) {
            loadHomePlace();
            findRoute();
        } else {
            showSetHomeDialog();
        }
    }

    private boolean isHomeSet() {
        // A missing isHomeSet key reads as false, so until something stores true the home button
        // shows the set-home prompt.
        return mActivity.getSharedPreferences("pbnPref", Context.MODE_PRIVATE)
                .getBoolean("isHomeSet", false);
    }

    private void showSetHomeDialog() {
        new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(R.string.set_home)
                .setPositiveButton(R.string.ok, new SetHomeListener(this))
                .setNegativeButton(R.string.cancel, new CancelSetHomeListener(this))
                .show();
    }

    private void loadHomePlace() {
        SharedPreferences pbnPref = mActivity.getSharedPreferences("pbnPref", Context.MODE_PRIVATE);
        // Only the destination changes; the start stays as the user left it. Missing keys fall
        // back to the string 0, which passes the empty-string check in findRoute.
        RouteState.endLat =  pbnPref.getString("homeLat", "0");
        RouteState.endLng =  pbnPref.getString("homeLon", "0");
        // The literal home becomes the end label, so refreshEndPlace neither looks it up nor marks
        // it as the current location.
        RouteState.endPlace = "home";
    }

    /**
     * Reached from SetHomeListener when the user accepts the set-home prompt.
     */
    final void openHomeMap() {
        Bundle bundle = new Bundle();
        bundle.putString("placeType", "homePlace");
        bundle.putInt("callerFragment", 3);
        SearchPlaceMapFragment searchPlaceMapFragment = new SearchPlaceMapFragment();
        searchPlaceMapFragment.setArguments(bundle);
        getFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, searchPlaceMapFragment)
                .commit();
        ((MainActivity) mActivity).setCurrentFragment(searchPlaceMapFragment);

    }

    private void showAd() {
        AdBannerHelper.updateAdVisibility(mActivity);
    }

    final void findRoute() {
        // The error shows only when both end coordinates are empty strings; one filled coordinate
        // is enough to open route choice. Called from the find-route button, the home path and a
        // tapped recent route, the last two after they fill RouteState.
        if (RouteState.endLat.equals("")
                && RouteState.endLng.equals("")) {
            ToastUtils.showToast(mActivity, mActivity.getString(R.string.set_destination_error));
        } else {
            final ChooseRouteFragment chooseRouteFragment = new ChooseRouteFragment();
            mActivity.getFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, chooseRouteFragment).commit();
            ((MainActivity) mActivity).setCurrentFragment(chooseRouteFragment);
        }
    }

    final void openRouteMap() {
        // Reached from a tapped offline route after it has filled RouteState; unlike findRoute it
        // opens without checking the destination.
        final OfflineRouteFragment offlineRouteFragment = new OfflineRouteFragment();
        mActivity.getFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, offlineRouteFragment).commit();
        ((MainActivity) mActivity).setCurrentFragment(offlineRouteFragment);
    }

    final void showNoData(String text) {
        // Called by the load tasks when their list comes back empty, with the tab's own message.
        LinearLayout containerNoData = mActivity.findViewById(R.id.containerNoData);
        containerNoData.setVisibility(View.VISIBLE);
        TextView noDataText = mActivity.findViewById(R.id.noDataText);
        noDataText.setText(text);
    }

    final void hideNoData() {
        // GONE rather than INVISIBLE, so the message gives up its layout space once rows exist.
        LinearLayout containerNoData = mActivity.findViewById(R.id.containerNoData);
        containerNoData.setVisibility(View.GONE);
    }

    final void confirmDeleteRecent(String startPlace, String endPlace) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(
                        mActivity, AlertDialog.THEME_HOLO_LIGHT);
        // A route is identified only by its start and end names; nothing is deleted until the OK
        // listener runs.
        builder.setMessage(R.string.wanna_delete)
                .setNegativeButton(R.string.cancel, new CancelDeleteRecentListener(this))
                .setPositiveButton(R.string.ok,
                        new ConfirmDeleteRecentListener(this, startPlace, endPlace));
        builder.show();
    }

    final void deleteRecentRoute(final String startPlace, final String endPlace) {
        // The toast shows after the call whatever removeRoute found, and a new task rebuilds the
        // list from the database.
        new RouteDatabase(mActivity).removeRoute(startPlace, endPlace);
        ToastUtils.showToast(mActivity, mActivity.getString(R.string.deleted));
        new RecentRouteLoadTask(this).execute();
    }

    final void confirmDeleteOffline(String startPlace, String endPlace) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(
                        mActivity, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(R.string.wanna_delete)
                .setNegativeButton(R.string.cancel, new CancelDeleteOfflineListener(this))
                .setPositiveButton(R.string.ok,
                        new ConfirmDeleteOfflineListener(this, startPlace, endPlace));
        builder.show();
    }

    final void deleteOfflineRoute(final String startPlace, final String endPlace) {
        // Reloads with a new OfflineRouteLoadTask, since a finished AsyncTask cannot be executed
        // again.
        new RouteDatabase(mActivity).removeOfflineRouteList(startPlace, endPlace);
        ToastUtils.showToast(mActivity, mActivity.getString(R.string.deleted));
        new OfflineRouteLoadTask(this).execute();
    }
}
