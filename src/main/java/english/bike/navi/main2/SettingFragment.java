package english.bike.navi.main2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.evdavex.utils.ToastUtils;

import java.io.File;
import java.util.UUID;

import english.bike.navi.AppColors;
import english.bike.navi.BaseFragment;
import english.bike.navi.R;
import english.bike.navi.billing.BillingHelper;
import english.bike.navi.billing.Purchase;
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

    IInAppBillingService billingService;
    BillingHelper billingHelper;
    private SettingFragment$1 billingConnection;
    private String purchasePayload;
    private int[] routeColors;

    private SharedPreferences getPreferences() {
        return mActivity.getSharedPreferences("pbnPref", Context.MODE_PRIVATE);
    }

    @Override
    protected void addListenerToButton() {
        SharedPreferences pref = getPreferences();
        SharedPreferences.Editor editor = pref.edit();
        // Stored values are shown before the listeners are attached, so showing them writes nothing.
        bindSwitch(R.id.voiceNaviSwitch, pref.getBoolean("voiceNaviEnabled", true), new SettingFragment$14(this, editor));
        bindSwitch(R.id.autoRefreshSwitch, pref.getBoolean("autoRefreshEnabled", true), new SettingFragment$15(this, editor));
        bindSwitch(R.id.directionPopupSwitch, pref.getBoolean("directionPopupEnabled", true), new SettingFragment$16(this, editor));
        bindSwitch(R.id.screenOnSwitch, pref.getBoolean("screenOn", true), new SettingFragment$17(this, editor));

        Spinner speedometerType = (Spinner) mActivity.findViewById(R.id.speedometerTypeSpinner);
        speedometerType.setSelection(pref.getInt("speedometerType", 0));
        speedometerType.setOnItemSelectedListener(new SettingFragment$8(this));

        showRouteColor(pref.getInt("routeColor", AppColors.greenColor));
        showWeight();
        mActivity.findViewById(R.id.routeColor).setOnClickListener(new SettingFragment$21(this));
        mActivity.findViewById(R.id.weight).setOnClickListener(this);
        mActivity.findViewById(R.id.homeSetting).setOnClickListener(new SettingFragment$20(this));
        mActivity.findViewById(R.id.deleteSearchRecord).setOnClickListener(new SettingFragment$22(this));
        mActivity.findViewById(R.id.deviceSettings).setOnClickListener(new SettingFragment$18(this));
        mActivity.findViewById(R.id.suggestion).setOnClickListener(new SettingFragment$19(this));
        mActivity.findViewById(R.id.buyPremium).setOnClickListener(new SettingFragment$5(this));
        mActivity.findViewById(R.id.downloadMap).setOnClickListener(new SettingFragment$7(this));
        mActivity.findViewById(R.id.offlineMapLabel).setOnClickListener(new SettingFragment$11(this));
        mActivity.findViewById(R.id.deleteMap).setOnClickListener(new SettingFragment$6(this));
    }

    /**
     * The offline map section is worked out each time the screen shows, so a map downloaded in
     * DownloadMapActivity offers "Delete map" on the way back.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mActivity != null && isBuyPremium()) {
            showPremiumFeatures();
            hidePremiumSection();
        }
    }

    private void bindSwitch(int id, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        CompoundButton button = (CompoundButton) mActivity.findViewById(id);
        button.setChecked(checked);
        button.setOnCheckedChangeListener(listener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mActivity != null) {
            billingConnection = new SettingFragment$1(this);
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            mActivity.bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
            billingHelper = new BillingHelper(mActivity);
            billingHelper.startSetup(new SettingFragment$13(this));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (billingConnection != null) {
            mActivity.unbindService(billingConnection);
        }
        if (billingHelper != null) {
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
        if (billingHelper == null || !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    final void saveSpeedometerType(int type) {
        getPreferences().edit().putInt("speedometerType", type).commit();
    }

    final void saveRouteColor(int color) {
        getPreferences().edit().putInt("routeColor", color).commit();
    }

    final void showRouteColor(int color) {
        mActivity.findViewById(R.id.routeColorSwatch).setBackgroundColor(color);
    }

    /**
     * The app's own colour dialog over the route_colors array; a choice goes to SettingFragment$2.
     */
    final void showColorPicker() {
        TypedArray colors = getResources().obtainTypedArray(R.array.route_colors);
        routeColors = new int[colors.length()];
        for (int i = 0; i < routeColors.length; i++) {
            routeColors[i] = colors.getColor(i, 0);
        }
        colors.recycle();
        new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(R.string.route_color)
                .setItems(R.array.route_color_names, this)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new SettingFragment$2(this).onColorSelected(routeColors[which]);
    }

    /**
     * The weight row opens the picker; TripTracker reads the choice from "weight".
     */
    @Override
    public void onClick(View view) {
        new WeightPickerDialog(mActivity, this).showWeightPicker();
    }

    @Override
    public void onWeightSelected(String selectedWeight) {
        getPreferences().edit().putString("weight", selectedWeight).commit();
        showWeight();
    }

    private void showWeight() {
        TextView weight = (TextView) mActivity.findViewById(R.id.weight);
        weight.setText(getString(R.string.weight_value, getPreferences().getString("weight", "-")));
    }

    final void openHomeSearch() {
        Bundle bundle = new Bundle();
        bundle.putString("placeType", "homeSetting");
        bundle.putInt("callerFragment", 1);
        SearchPlaceMapFragment searchPlaceMapFragment = new SearchPlaceMapFragment();
        searchPlaceMapFragment.setArguments(bundle);
        getFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, searchPlaceMapFragment)
                .commit();
        ((MainActivity) mActivity).setCurrentFragment(searchPlaceMapFragment);
    }

    final void showDeleteSearchRecordDialog() {
        new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(R.string.delete_search_record_question)
                .setPositiveButton(R.string.ok, new SettingFragment$23(this))
                .setNegativeButton(R.string.cancel, new SettingFragment$24(this))
                .show();
    }

    /**
     * Recent routes and start / end place history; saved offline routes stay.
     */
    final void deleteSearchRecords() {
        RouteDatabase routeDatabase = new RouteDatabase(mActivity);
        routeDatabase.clearAll(false);
        routeDatabase.close();
        ToastUtils.showToast(mActivity, getString(R.string.search_records_deleted));
    }

    final void openSettingsPanel() {
        startActivity(new Intent(Settings.ACTION_SETTINGS));
    }

    final void sendSuggestionEmail() {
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
                .setPositiveButton(R.string.ok, new SettingFragment$9(this))
                .setNegativeButton(R.string.cancel, new SettingFragment$10(this))
                .show();
    }

    /**
     * The downloaded map in the folder MapDownloadTask writes and the offline screens read.
     */
    private File getMapFile() {
        String fileName = getPreferences().getString("mapFileName", "map_file.map");
        File root = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                : Environment.getExternalStorageDirectory();
        return new File(root, "/PlusBikeNaviE/maps/" + fileName);
    }

    final void deleteOfflineMap() {
        getMapFile().delete();
    }

    final void showDownloadMapButton() {
        mActivity.findViewById(R.id.downloadMap).setVisibility(View.VISIBLE);
        mActivity.findViewById(R.id.deleteMap).setVisibility(View.GONE);
    }

    /**
     * The offline map section: delete when a map is there, download otherwise.
     */
    final void showPremiumFeatures() {
        mActivity.findViewById(R.id.offlineMapSection).setVisibility(View.VISIBLE);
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
                .setPositiveButton(R.string.ok, new SettingFragment$3(this))
                .setNegativeButton(R.string.cancel, new SettingFragment$4(this))
                .show();
    }

    /**
     * Starts the store's purchase flow; MainActivity hands its result back as request code 1004.
     */
    final void buyPremium(String sku) {
        purchasePayload = UUID.randomUUID().toString();
        billingHelper.launchPurchaseFlow(mActivity, sku, 1004, new SettingFragment$12(this), purchasePayload);
    }

    /**
     * True only when the purchase carries the payload this screen sent and the store consumes it.
     */
    final boolean consumePurchase(Purchase purchase) {
        if (billingService == null || !purchase.getDeveloperPayload().equals(purchasePayload)) {
            return false;
        }
        try {
            return billingService.consumePurchase(3, mActivity.getPackageName(), purchase.getToken()) == 0;
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * Written as SplashActivity writes it after finding the purchase.
     */
    final void savePremiumPurchased() {
        getPreferences().edit()
                .putBoolean("buyPremium", true)
                .putBoolean("isCheckedInapp", true)
                .commit();
    }
}
