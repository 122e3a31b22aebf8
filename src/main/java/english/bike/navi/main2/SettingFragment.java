/*
 * Fills the settings screen from the stored preferences in addListenerToButton and writes each
 * change straight back with commit. Small static listener classes, each holding the fragment,
 * forward one click or choice to a package-private method here. Buying premium uses two bindings
 * to the billing service. BillingHelper's binding opens the store's buy screen and reads its
 * answer through onActivityResult. The fragment's own BillingServiceConnection supplies
 * billingService, which consumes the purchase. A consumed "vitamin" purchase saves the premium
 * flags, reveals the offline map section and hides the offer. onDestroy releases both bindings and
 * nulls billingHelper, which late callbacks check.
 */
package english.bike.navi.main2;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.colorpicker.ColorPickerSwatch;
import com.android.vending.billing.IInAppBillingService;
import com.evdavex.utils.SafeClickListener;
import com.evdavex.utils.ToastUtils;

import java.io.File;
import java.util.UUID;

import english.bike.navi.AppColors;
import english.bike.navi.BaseFragment;
import english.bike.navi.R;
import english.bike.navi.billing.BillingHelper;
import english.bike.navi.billing.IabResult;
import english.bike.navi.billing.Purchase;
import english.bike.navi.billing.PurchaseListener;
import english.bike.navi.billing.SetupListener;
import english.bike.navi.database.RouteDatabase;
import english.bike.navi.main.MainActivity;
import english.bike.navi.map_download.DownloadMapActivity;
import english.bike.navi.navigation.SearchPlaceMapFragment;
import english.bike.navi.riding.WeightPickerDialog;
import english.bike.navi.riding.WeightSelectionListener;

/**
 * Settings tab: navigation switches, speedometer type, route colour, rider's weight, home, search
 * records, device settings, suggestion mail, the offline map and buying premium. Everything is
 * kept in the private "pbnPref" file the other screens read.
 */
public class SettingFragment extends BaseFragment implements WeightSelectionListener,
        View.OnClickListener, DialogInterface.OnClickListener {

    /**
     * Set and cleared only by BillingServiceConnection; consumePurchase is its one reader here and
     * returns false while it is null.
     */
    IInAppBillingService billingService;
    /**
     * Created in onActivityCreated and set to null in onDestroy; the billing callbacks read null
     * as a sign the screen is gone and stop.
     */
    BillingHelper billingHelper;
    private BillingServiceConnection billingConnection;
    /**
     * Made fresh by each buyPremium and held only in memory, so a new fragment instance, whose
     * field is still null, rejects the purchase in consumePurchase.
     */
    private String purchasePayload;
    /**
     * Filled by showColorPicker and indexed by onClick(DialogInterface, int) with the row picked
     * in the dialog.
     */
    private int[] routeColors;

    private SharedPreferences getPreferences() {
        return mActivity.getSharedPreferences("pbnPref", Context.MODE_PRIVATE);
    }

    @Override
    protected void addListenerToButton() {
        SharedPreferences pref = getPreferences();
        // One editor serves all four switch listeners; each listener puts its key and commits at
        // once, so nothing stays pending between switches.
        SharedPreferences.Editor editor = pref.edit();
        // Stored values are shown before the listeners are attached, so showing them writes nothing.
        bindSwitch(R.id.voiceNaviSwitch, pref.getBoolean("voiceNaviEnabled", true), new VoiceNaviSwitchListener(this, editor));
        bindSwitch(R.id.autoRefreshSwitch, pref.getBoolean("autoRefreshEnabled", true), new AutoRefreshSwitchListener(this, editor));
        bindSwitch(R.id.directionPopupSwitch, pref.getBoolean("directionPopupEnabled", true), new DirectionPopupSwitchListener(this, editor));
        bindSwitch(R.id.screenOnSwitch, pref.getBoolean("screenOn", true), new ScreenOnSwitchListener(this, editor));

        Spinner speedometerType = (Spinner) mActivity.findViewById(R.id.speedometerTypeSpinner);
        // The saved value is a spinner position used directly as the index to select, with 0 when
        // nothing has been saved.
        speedometerType.setSelection(pref.getInt("speedometerType", 0));
        speedometerType.setOnItemSelectedListener(new SpeedometerTypeSelectedListener(this));

        // With no saved colour the swatch shows AppColors.greenColor, though nothing is written
        // until the rider picks a colour.
        showRouteColor(pref.getInt("routeColor", AppColors.greenColor));
        showWeight();
        mActivity.findViewById(R.id.routeColor).setOnClickListener(new RouteColorClickListener(this));
        // The fragment itself handles the weight row, through onClick(View).
        mActivity.findViewById(R.id.weight).setOnClickListener(this);
        mActivity.findViewById(R.id.homeSetting).setOnClickListener(new HomeSettingClickListener(this));
        mActivity.findViewById(R.id.deleteSearchRecord).setOnClickListener(new DeleteSearchRecordClickListener(this));
        mActivity.findViewById(R.id.deviceSettings).setOnClickListener(new DeviceSettingsClickListener(this));
        mActivity.findViewById(R.id.suggestion).setOnClickListener(new SuggestionClickListener(this));
        mActivity.findViewById(R.id.buyPremium).setOnClickListener(new BuyPremiumClickListener(this));
        mActivity.findViewById(R.id.downloadMap).setOnClickListener(new DownloadMapClickListener(this));
        mActivity.findViewById(R.id.offlineMapLabel).setOnClickListener(new OfflineMapLabelClickListener(this));
        mActivity.findViewById(R.id.deleteMap).setOnClickListener(new DeleteMapClickListener(this));
    }

    /**
     * The offline map section is worked out each time the screen shows, so a map downloaded in
     * DownloadMapActivity offers "Delete map" on the way back.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Both calls are skipped unless mActivity is set and isBuyPremium() is true, so for other
        // users the premium offer stays as laid out.
        if (mActivity != null && isBuyPremium()) {
            showPremiumFeatures();
            hidePremiumSection();
        }
    }

    private void bindSwitch(int id, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        // The id must belong to a CompoundButton such as a Switch or CheckBox, or the cast fails.
        CompoundButton button = (CompoundButton) mActivity.findViewById(id);
        button.setChecked(checked);
        button.setOnCheckedChangeListener(listener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mActivity != null) {
            // This binding supplies billingService for consumePurchase, separate from the helper's
            // own binding below; onDestroy releases it.
            billingConnection = new BillingServiceConnection(this);
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            mActivity.bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
            billingHelper = new BillingHelper(mActivity);
            // The setup result only reaches BillingSetupListener, which logs it. buyPremium does
            // not wait for it: a launch before the helper connects reports "not connected", and
            // PremiumPurchaseListener returns on that failure.
            billingHelper.startSetup(new BillingSetupListener(this));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (billingConnection != null) {
            // Releases the binding made in onActivityCreated, which fed billingService.
            mActivity.unbindService(billingConnection);
        }
        if (billingHelper != null) {
            // dispose unbinds the helper's service and drops any pending purchase; nulling the
            // field then makes later callbacks return early.
            billingHelper.dispose();
            billingHelper = null;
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
     * Request code 1004 reaches here from MainActivity when the store's buy screen closes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper claims only the result of its own pending flow; after onDestroy, or for any
        // other request, the result goes to the base class.
        if (billingHelper == null || !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    final void saveSpeedometerType(int type) {
        // commit writes the value before returning, and the same applies to the other save methods
        // here.
        getPreferences().edit().putInt("speedometerType", type).commit();
    }

    final void saveRouteColor(int color) {
        getPreferences().edit().putInt("routeColor", color).commit();
    }

    final void showRouteColor(int color) {
        mActivity.findViewById(R.id.routeColorSwatch).setBackgroundColor(color);
    }

    /**
     * The app's own colour dialog over the route_colors array; a choice goes to RouteColorSelectedListener.
     */
    final void showColorPicker() {
        // The colours are read afresh each time the dialog opens; an entry that is not a colour
        // reads as 0.
        TypedArray colors = getResources().obtainTypedArray(R.array.route_colors);
        routeColors = new int[colors.length()];
        for (int i = 0; i < routeColors.length; i++) {
            routeColors[i] = colors.getColor(i, 0);
        }
        // recycle() releases the TypedArray, so it must come after the loop has copied every
        // colour out.
        colors.recycle();
        // The rows come from route_color_names and the values from route_colors, so both arrays
        // must list the same colours in the same order, with no more names than colours.
        new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(R.string.route_color)
                .setItems(R.array.route_color_names, this)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the row index; picking the third name uses routeColors[2], which is then saved
        // and shown.
        new RouteColorSelectedListener(this).onColorSelected(routeColors[which]);
    }

    /**
     * The weight row opens the picker; TripTracker reads the choice from "weight".
     */
    @Override
    public void onClick(View view) {
        // Only the weight row is given this listener, so view is not examined.
        new WeightPickerDialog(mActivity, this).showWeightPicker();
    }

    @Override
    public void onWeightSelected(String selectedWeight) {
        // The weight is stored as the picker's string, then read back by showWeight, so the row
        // shows exactly what was stored.
        getPreferences().edit().putString("weight", selectedWeight).commit();
        showWeight();
    }

    private void showWeight() {
        TextView weight = (TextView) mActivity.findViewById(R.id.weight);
        // "-" is shown until a weight is first chosen.
        weight.setText(getString(R.string.weight_value, getPreferences().getString("weight", "-")));
    }

    final void openHomeSearch() {
        Bundle bundle = new Bundle();
        // placeType and callerFragment reach the search fragment as its arguments through
        // setArguments below.
        bundle.putString("placeType", "homeSetting");
        bundle.putInt("callerFragment", 1);
        SearchPlaceMapFragment searchPlaceMapFragment = new SearchPlaceMapFragment();
        searchPlaceMapFragment.setArguments(bundle);
        // The search replaces this fragment inside fragmentContainer; mActivity must be a
        // MainActivity for the cast that follows.
        getFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, searchPlaceMapFragment)
                .commit();
        ((MainActivity) mActivity).setCurrentFragment(searchPlaceMapFragment);
    }

    final void showDeleteSearchRecordDialog() {
        new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(R.string.delete_search_record_question)
                .setPositiveButton(R.string.ok, new ConfirmDeleteSearchRecordListener(this))
                .setNegativeButton(R.string.cancel, new CancelDeleteSearchRecordListener(this))
                .show();
    }

    /**
     * Recent routes and start / end place history; saved offline routes stay.
     */
    final void deleteSearchRecords() {
        RouteDatabase routeDatabase = new RouteDatabase(mActivity);
        // The database is opened for this call only and closed straight after the clear, before
        // the toast is shown.
        routeDatabase.clearAll(false);
        routeDatabase.close();
        ToastUtils.showToast(mActivity, getString(R.string.search_records_deleted));
    }

    final void openSettingsPanel() {
        // Opens the device's main Settings screen, outside the app.
        startActivity(new Intent(Settings.ACTION_SETTINGS));
    }

    final void sendSuggestionEmail() {
        // The mailto: URI carries no address, so the rider fills in the recipient; ACTION_SENDTO
        // with a mailto: URI matches mail apps.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.suggestion_subject));
        startActivity(Intent.createChooser(mail, getString(R.string.suggestion)));
    }

    final void openDownloadMap() {
        startActivity(new Intent(mActivity, DownloadMapActivity.class));
    }

    final void showDeleteMapDialog() {
        new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(R.string.delete_map_question)
                .setPositiveButton(R.string.ok, new ConfirmDeleteMapListener(this))
                .setNegativeButton(R.string.cancel, new CancelDeleteMapListener(this))
                .show();
    }

    /**
     * The downloaded map in the folder MapDownloadTask writes and the offline screens read.
     */
    private File getMapFile() {
        // map_file.map is used when no mapFileName has been saved.
        String fileName = getPreferences().getString("mapFileName", "map_file.map");
        // From KitKat on the map lives under the public Downloads folder, and before that under
        // the external storage root, e.g. Downloads/PlusBikeNaviE/maps/map_file.map. The child's
        // leading slash still yields a path below root.
        File root = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                : Environment.getExternalStorageDirectory();
        return new File(root, "/PlusBikeNaviE/maps/" + fileName);
    }

    final void deleteOfflineMap() {
        // A missing file makes delete() return false without throwing.
        getMapFile().delete();
    }

    final void showDownloadMapButton() {
        mActivity.findViewById(R.id.downloadMap).setVisibility(View.VISIBLE);
        // Exactly one of the two buttons is visible at a time.
        mActivity.findViewById(R.id.deleteMap).setVisibility(View.GONE);
    }

    /**
     * The offline map section: delete when a map is there, download otherwise.
     */
    final void showPremiumFeatures() {
        mActivity.findViewById(R.id.offlineMapSection).setVisibility(View.VISIBLE);
        // The file's presence alone decides which button shows; its contents are not checked.
        if (getMapFile().exists()) {
            mActivity.findViewById(R.id.downloadMap).setVisibility(View.GONE);
            mActivity.findViewById(R.id.deleteMap).setVisibility(View.VISIBLE);
        } else {
            showDownloadMapButton();
        }
    }

    final void hidePremiumSection() {
        mActivity.findViewById(R.id.premiumSection).setVisibility(View.GONE);
    }

    final void showBuyPremiumDialog() {
        new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(R.string.buy_premium_question)
                .setPositiveButton(R.string.ok, new ConfirmBuyPremiumListener(this))
                .setNegativeButton(R.string.cancel, new CancelBuyPremiumListener(this))
                .show();
    }

    /**
     * Starts the store's purchase flow; MainActivity hands its result back as request code 1004.
     */
    final void buyPremium(String sku) {
        // A new random payload is made for each attempt, and consumePurchase later accepts only a
        // purchase carrying this exact string.
        purchasePayload = UUID.randomUUID().toString();
        // The helper stores 1004 with the listener, and handleActivityResult matches a result only
        // against that code.
        billingHelper.launchPurchaseFlow(mActivity, sku, 1004, new PremiumPurchaseListener(this), purchasePayload);
    }

    /**
     * True only when the purchase carries the payload this screen sent and the store consumes it.
     */
    final boolean consumePurchase(Purchase purchase) {
        // A purchase without a payload has an empty string, which never equals a UUID string, so
        // it is refused like any other mismatch.
        if (billingService == null || !purchase.getDeveloperPayload().equals(purchasePayload)) {
            return false;
        }
        try {
            // 0 is "OK" in IabResult's table; any other answer, or a failed remote call, returns
            // false.
            return billingService.consumePurchase(3, mActivity.getPackageName(), purchase.getToken()) == 0;
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * Written as SplashActivity writes it after finding the purchase.
     */
    final void savePremiumPurchased() {
        // Both keys go in one commit, so they are written together.
        getPreferences().edit()
                .putBoolean("buyPremium", true)
                .putBoolean("isCheckedInapp", true)
                .commit();
    }

    /**
     * Keeps the fragment's billingService set only while the service is bound. It is cleared on
     * disconnect, so users must check for null.
     */
    static class BillingServiceConnection implements ServiceConnection {

        final SettingFragment settingFragment;

        BillingServiceConnection(SettingFragment settingFragment) {
            this.settingFragment = settingFragment;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface turns the binder into the service stub that consumePurchase calls.
            settingFragment.billingService = IInAppBillingService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            settingFragment.billingService = null;
        }
    }

    /**
     * Implements the colour picker library's callback, but in this file it is only called directly
     * from onClick(DialogInterface, int).
     */
    static class RouteColorSelectedListener implements ColorPickerSwatch.OnColorSelectedListener {

        final SettingFragment settingFragment;

        RouteColorSelectedListener(SettingFragment settingFragment) {
            this.settingFragment = settingFragment;
        }

        @Override
        public void onColorSelected(int color) {
            // The colour is saved before it is shown, so the display matches the stored value.
            settingFragment.saveRouteColor(color);
            settingFragment.showRouteColor(color);
        }
    }

    /**
     * Positive button of showBuyPremiumDialog; the SKU it buys must match the one
     * PremiumPurchaseListener checks.
     */
    static class ConfirmBuyPremiumListener implements DialogInterface.OnClickListener {

        final SettingFragment settingFragment;

        ConfirmBuyPremiumListener(SettingFragment settingFragment) {
            this.settingFragment = settingFragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // The dialog closes before the purchase flow for "vitamin" starts.
            settingFragment.buyPremium("vitamin");
        }
    }

    static class CancelBuyPremiumListener implements DialogInterface.OnClickListener {

        final SettingFragment settingFragment;

        CancelBuyPremiumListener(SettingFragment settingFragment) {
            this.settingFragment = settingFragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // This choice only closes the dialog, and nothing is bought.
            dialog.dismiss();
        }
    }

    /**
     * Click handler that opens the dialog for buying premium.
     */
    static class BuyPremiumClickListener extends SafeClickListener {

        final SettingFragment settingFragment;

        BuyPremiumClickListener(SettingFragment settingFragment) {
            this.settingFragment = settingFragment;
        }

        @Override
        protected void onSafeClick() {
            settingFragment.showBuyPremiumDialog();
        }
    }

    /**
     * Click handler that asks for confirmation before the offline map is deleted.
     */
    static class DeleteMapClickListener extends SafeClickListener {

        final SettingFragment settingFragment;

        DeleteMapClickListener(SettingFragment settingFragment) {
            this.settingFragment = settingFragment;
        }

        @Override
        protected void onSafeClick() {
            settingFragment.showDeleteMapDialog();
        }
    }

    /**
     * Click handler that opens the map download screen.
     */
    static class DownloadMapClickListener extends SafeClickListener {

        final SettingFragment settingFragment;

        DownloadMapClickListener(SettingFragment settingFragment) {
            this.settingFragment = settingFragment;
        }

        @Override
        protected void onSafeClick() {
            settingFragment.openDownloadMap();
        }
    }

    /**
     * Saves on every selection, including one the spinner reports for a position it already had.
     */
    static class SpeedometerTypeSelectedListener implements AdapterView.OnItemSelectedListener {

        final SettingFragment settingFragment;

        SpeedometerTypeSelectedListener(SettingFragment settingFragment) {
            this.settingFragment = settingFragment;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The spinner position itself is stored, so reordering the entries changes what saved
            // values mean.
            settingFragment.saveSpeedometerType(position);
        }

        /**
         * With no selection, the saved type is left unchanged.
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Positive button of showDeleteMapDialog.
     */
    static class ConfirmDeleteMapListener implements DialogInterface.OnClickListener {

        final SettingFragment settingFragment;

        ConfirmDeleteMapListener(SettingFragment settingFragment) {
            this.settingFragment = settingFragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // The download button is shown again after deletion, so the map can be fetched anew.
            settingFragment.deleteOfflineMap();
            // Only the buttons change; premium status and the rest of the offline map section stay
            // as they were.
            settingFragment.showDownloadMapButton();
        }
    }

    static class CancelDeleteMapListener implements DialogInterface.OnClickListener {

        final SettingFragment settingFragment;

        CancelDeleteMapListener(SettingFragment settingFragment) {
            this.settingFragment = settingFragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // This choice only closes the dialog and changes nothing.
            dialog.dismiss();
        }
    }

    /**
     * A second click target that also opens the map download screen.
     */
    static class OfflineMapLabelClickListener extends SafeClickListener {

        final SettingFragment settingFragment;

        OfflineMapLabelClickListener(SettingFragment settingFragment) {
            this.settingFragment = settingFragment;
        }

        @Override
        protected void onSafeClick() {
            settingFragment.openDownloadMap();
        }
    }

    static class PremiumPurchaseListener implements PurchaseListener {

        final SettingFragment settingFragment;

        PremiumPurchaseListener(SettingFragment settingFragment) {
            this.settingFragment = settingFragment;
        }

        /**
         * Premium is unlocked only when the helper is still alive, the result succeeded,
         * consumePurchase returned true, and the SKU is "vitamin".
         */
        @Override
        public void onPurchaseFinished(IabResult result, Purchase purchase) {

            // result prints through IabResult.toString, and purchase prints as its raw JSON, or as
            // "null" when there is none.
            Log.d("plus", "Purchase finished: " + result + ", purchase: " + purchase);

            // A null helper means onDestroy has run, so the purchase is left unconsumed and
            // nothing is saved.
            if (settingFragment.billingHelper == null) {
                return;
            }

            // On failure purchase is null, so this return also keeps consumePurchase from reading
            // a missing purchase.
            if (result.isFailure()) {
                return;
            }

            // A payload mismatch, an unbound service or a refused consume all stop here, so
            // premium is never saved for a purchase that was not consumed.
            if (!settingFragment.consumePurchase(purchase)) {
                return;
            }

            Log.d("plus", "Purchase successful.");

            // "vitamin" is the SKU ConfirmBuyPremiumListener buys; a consumed purchase with any
            // other SKU unlocks nothing.
            if (purchase.getSku().equals("vitamin")) {
                Log.d("plus", "Purchase is vitamin.");
                // The flag is saved before the UI changes, so the unlock persists even if the screen
                // goes away.
                settingFragment.savePremiumPurchased();
                settingFragment.showPremiumFeatures();
                // These are the same two steps onResume runs for a premium user.
                settingFragment.hidePremiumSection();
            }
        }
    }

    static class BillingSetupListener implements SetupListener {

        final SettingFragment settingFragment;

        BillingSetupListener(SettingFragment settingFragment) {
            this.settingFragment = settingFragment;
        }

        /**
         * The setup result is only logged. Failure or a disposed helper returns early, and success
         * does nothing more here.
         */
        @Override
        public void onSetupFinished(IabResult result) {
            // Logged before the result is checked, so every setup outcome writes this line.
            Log.d("plus", "Setup finished.");

            if (!result.isSuccess()) {
                return;
            }

            // Have we been disposed of in the meantime? If so, quit.
            if (settingFragment.billingHelper == null) return;
        }
    }

    /**
     * The four switch listeners differ only in their key, and all share the editor made in
     * addListenerToButton.
     */
    static class VoiceNaviSwitchListener implements CompoundButton.OnCheckedChangeListener {

        final SettingFragment settingFragment;
        final SharedPreferences.Editor editor;

        VoiceNaviSwitchListener(SettingFragment settingFragment, SharedPreferences.Editor editor) {
            this.settingFragment = settingFragment;
            this.editor = editor;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Stored under "voiceNaviEnabled" at once. commit writes synchronously through the editor
            // the fragment passed in.
            editor.putBoolean("voiceNaviEnabled", isChecked);
            editor.commit();
        }
    }

    static class AutoRefreshSwitchListener implements CompoundButton.OnCheckedChangeListener {

        final SettingFragment settingFragment;
        final SharedPreferences.Editor editor;

        AutoRefreshSwitchListener(SettingFragment settingFragment, SharedPreferences.Editor editor) {
            this.settingFragment = settingFragment;
            this.editor = editor;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Stored under "autoRefreshEnabled" at once. commit writes synchronously through the
            // editor the fragment passed in.
            editor.putBoolean("autoRefreshEnabled", isChecked);
            editor.commit();
        }
    }

    static class DirectionPopupSwitchListener implements CompoundButton.OnCheckedChangeListener {

        final SettingFragment settingFragment;
        final SharedPreferences.Editor editor;

        DirectionPopupSwitchListener(SettingFragment settingFragment, SharedPreferences.Editor editor) {
            this.settingFragment = settingFragment;
            this.editor = editor;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Stored under "directionPopupEnabled" at once. commit writes synchronously through the
            // editor the fragment passed in.
            editor.putBoolean("directionPopupEnabled", isChecked);
            editor.commit();
        }
    }

    static class ScreenOnSwitchListener implements CompoundButton.OnCheckedChangeListener {

        final SettingFragment settingFragment;
        final SharedPreferences.Editor editor;

        ScreenOnSwitchListener(SettingFragment settingFragment, SharedPreferences.Editor editor) {
            this.settingFragment = settingFragment;
            this.editor = editor;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Stored under "screenOn" at once. commit writes synchronously through the editor the
            // fragment passed in.
            editor.putBoolean("screenOn", isChecked);
            editor.commit();
        }
    }

    /**
     * Click handler that opens the settings panel.
     */
    static class DeviceSettingsClickListener extends SafeClickListener {

        final SettingFragment settingFragment;

        DeviceSettingsClickListener(SettingFragment settingFragment) {
            this.settingFragment = settingFragment;
        }

        @Override
        protected void onSafeClick() {
            settingFragment.openSettingsPanel();
        }
    }

    /**
     * Click handler that starts the suggestion email.
     */
    static class SuggestionClickListener extends SafeClickListener {

        final SettingFragment settingFragment;

        SuggestionClickListener(SettingFragment settingFragment) {
            this.settingFragment = settingFragment;
        }

        @Override
        protected void onSafeClick() {
            settingFragment.sendSuggestionEmail();
        }
    }

    /**
     * Click handler that opens the home place search.
     */
    static class HomeSettingClickListener extends SafeClickListener {

        final SettingFragment settingFragment;

        HomeSettingClickListener(SettingFragment settingFragment) {
            this.settingFragment = settingFragment;
        }

        @Override
        protected void onSafeClick() {
            settingFragment.openHomeSearch();
        }
    }

    /**
     * Click handler that opens the route colour picker.
     */
    static class RouteColorClickListener extends SafeClickListener {

        final SettingFragment settingFragment;

        RouteColorClickListener(SettingFragment settingFragment) {
            this.settingFragment = settingFragment;
        }

        @Override
        protected void onSafeClick() {
            settingFragment.showColorPicker();
        }
    }

    /**
     * Click handler that asks for confirmation before search records are deleted.
     */
    static class DeleteSearchRecordClickListener extends SafeClickListener {

        final SettingFragment settingFragment;

        DeleteSearchRecordClickListener(SettingFragment settingFragment) {
            this.settingFragment = settingFragment;
        }

        @Override
        protected void onSafeClick() {
            settingFragment.showDeleteSearchRecordDialog();
        }
    }

    /**
     * Positive button of showDeleteSearchRecordDialog.
     */
    static class ConfirmDeleteSearchRecordListener implements DialogInterface.OnClickListener {

        final SettingFragment settingFragment;

        ConfirmDeleteSearchRecordListener(SettingFragment settingFragment) {
            this.settingFragment = settingFragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // The dialog closes first, and then every search record is deleted.
            settingFragment.deleteSearchRecords();
        }
    }

    static class CancelDeleteSearchRecordListener implements DialogInterface.OnClickListener {

        final SettingFragment settingFragment;

        CancelDeleteSearchRecordListener(SettingFragment settingFragment) {
            this.settingFragment = settingFragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // This choice only closes the dialog, and the records are kept.
            dialog.dismiss();
        }
    }
}
