/*
 * Hosts the app's three tabs (navigation, riding info and settings) by swapping fragments into
 * fragmentContainer. selectedTab and selectedIndicator record the highlighted tab, and
 * setButtonSelect keeps the two in step. onCreate first checks for a TTS engine, then selects the
 * navigation tab, starts location updates and adds the first fragment. Fragments can register
 * themselves through setCurrentFragment; while one is registered it receives back presses, and the
 * navigation tab restores it instead of building a new one. Leaving the app shuts down the voice
 * guide, the location provider and the route database.
 */
package english.bike.navi.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;

import english.bike.navi.R;
import english.bike.navi.riding.RidingInfoFragment;
import english.bike.navi.database.RouteDatabase;
import english.bike.navi.main2.SettingFragment;
import english.bike.navi.navigation.SetStartEndPlaceFragment;
import english.bike.navi.utils.AnalyticsTracker;
import english.bike.navi.utils.BackPressListener;
import english.bike.navi.utils.LocationProvider;
import english.bike.navi.utils.VoiceGuide;

public class MainActivity extends Activity {
    /**
     * The click handlers and both animation getters read its id, so it must be set by initTabs
     * before any tab can be tapped.
     */
    private View selectedTab; // initialized with naviTab in onCreate()
    private View selectedIndicator;
    /**
     * Null until a fragment calls setCurrentFragment; while it is null, back exits the app and the
     * navigation tab builds a fresh SetStartEndPlaceFragment.
     */
    private Fragment currentFragment;

    /**
     * initialize MainActivity
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        checkTtsData(); // check the data and install tts
        initTabs();
        checkLocationConnected();
        // Added without animation and without setButtonSelect, because initTabs has already marked
        // the navigation tab as selected.
        showInitialFragment();
    }

    /**
     * handle result after MainActivity launch
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 22 is the request code showTtsInstallDialog uses when it opens system settings, so on
        // return the engine is checked again and the voice guide is set up only if one is now
        // present.
        if (requestCode == 22) {
            if (isTtsInstalled()) {
                initVoiceGuide();
            }
        }
        // Results with this code are passed on to the SettingFragment found by its tag, and only
        // if it is currently attached.
        if (requestCode == 1004) {
            handleSettingsResult(requestCode, resultCode, data);
        }
    }

    /**
     * handle back press event
     */
    @Override
    public void onBackPressed() {
        // A registered fragment takes over back handling completely, so the activity neither
        // cleans up nor finishes; the fragment must implement BackPressListener for the cast to
        // succeed.
        if (currentFragment != null) {
            ((BackPressListener) currentFragment).onPBNBackPressed();
        } else {
            // Cleanup runs before finish so that speech, location and the database are released as
            // the app leaves.
            cleanupOnExit();
            finish();
        }
    }

    /**
     * switch to the navigation tab
     *
     * @param view
     */
    public void onNaviButtonClicked(View view) {
        // Tapping the tab that is already selected does nothing, so no fragment is rebuilt.
        if (R.id.naviTab != selectedTab.getId()) {
            // The animations are picked while selectedTab still holds the tab being left, because
            // setButtonSelect updates it only afterwards.
            if (currentFragment == null) {
                showNaviFragmentAnimated();
            } else {
                switchToCurrentFragment();
            }
            setButtonSelect(view);
        }
    }

    /**
     * switch to the settings tab
     *
     * @param view
     */
    public void onSettingButtonClicked(View view) {
        if (R.id.settingTab != selectedTab.getId()) {
            showSettings();
            setButtonSelect(view);
        }
    }

    /**
     * switch to the speedometer tab
     *
     * @param view
     */
    public void onSpeedometerButtonClicked(View view) {
        if (R.id.speedometerTab != selectedTab.getId()) {
            showSpeedometer();
            setButtonSelect(view);
        }
    }

    /**
     * track the activity start
     */
    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.trackActivity(this);
    }

    /**
     * track the activity stop
     */
    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsTracker.trackActivity(this);
    }

    /**
     * set Logo Button Selected
     *
     * @param currentButton
     */
    public void setButtonSelect(View currentButton) {
        // The id checks in the click handlers mean a different view is always passed here, so the
        // old tab is the one that gets cleared.
        currentButton.setSelected(true);
        if (selectedTab != null) {
            selectedTab.setSelected(false);
        }
        setIndicatorSelect(currentButton);
        selectedTab = currentButton;
    }

    /**
     * set Indicator Selected
     *
     * @param currentButton
     */
    public void setIndicatorSelect(View currentButton) {
        View speedometerIndicator = findViewById(R.id.speedometerTabIndicator);
        View naviIndicator = findViewById(R.id.naviTabIndicator);
        View settingIndicator = findViewById(R.id.settingTabIndicator);
        if (selectedIndicator != null) {
            selectedIndicator.setSelected(false);
        }
        // A view whose id is none of the three tabs leaves every indicator cleared while
        // selectedIndicator still refers to the old one.
        switch (currentButton.getId()) {
            case R.id.naviTab:
                naviIndicator.setSelected(true);
                selectedIndicator= naviIndicator;
                break;
            case R.id.speedometerTab:
                speedometerIndicator.setSelected(true);
                selectedIndicator=speedometerIndicator;
                break;
            case R.id.settingTab:
                settingIndicator.setSelected(true);
                selectedIndicator= settingIndicator;
                break;
        }
    }

    /**
     * show ride information
     */
    private void showSpeedometer() {
        // A new RidingInfoFragment is created on every visit, so each visit starts from a fresh
        // instance.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right)
                .replace(R.id.fragmentContainer, new RidingInfoFragment())
                .commit();
    }

    /**
     * show current fragment
     */
    private void switchToCurrentFragment() {
        // Reuses the registered instance, so whatever state the navigation fragment keeps survives
        // tab switches.
        getFragmentManager().beginTransaction().setCustomAnimations(getEnterAnimation(), getExitAnimation())
                .replace(R.id.fragmentContainer, currentFragment)
                .commit();
    }

    /**
     * show start and End place animation
     */
    private void showNaviFragmentAnimated() {
        getFragmentManager().beginTransaction().setCustomAnimations(getEnterAnimation(), getExitAnimation())
                .replace(R.id.fragmentContainer, new SetStartEndPlaceFragment())
                .commit();
    }

    /**
     * Initialize first fragment
     */
    private void showInitialFragment() {
        getFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, new SetStartEndPlaceFragment())
                .commit();
    }

    /**
     * show setting fragment
     */
    private void showSettings() {
        // The tag is what handleSettingsResult later uses to find this fragment.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left)
                .replace(R.id.fragmentContainer, new SettingFragment(), "SettingFragment")
                .commit();
    }

    /**
     *  handling fragment result
     */
    private void handleSettingsResult(int requestCode, int resultCode, Intent data) {
        Fragment fragment = getFragmentManager().findFragmentByTag("SettingFragment");
        if (fragment != null) {
            SettingFragment f = (SettingFragment) fragment;
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * initialize the three tab(riding info, start and End place, setting)
     */
    private void initTabs() {
        // The navigation tab and its indicator start selected to match the fragment that
        // showInitialFragment adds.
        ImageView naviTab = (ImageView) findViewById(R.id.naviTab);
        View naviTabIndicator = findViewById(R.id.naviTabIndicator);
        naviTab.setSelected(true);
        naviTabIndicator.setSelected(true);
        selectedTab = naviTab;
        selectedIndicator = naviTabIndicator;

    }

    /**
     * check Text-To-Speech data
     */
    private void checkTtsData() {
        // When no engine is found, the user is sent to system settings, and onActivityResult
        // repeats the check under request code 22.
        if (isTtsInstalled()) {
            initVoiceGuide();
        } else {
            showTtsInstallDialog();
        }
    }

    /**
     * show installation message
     */
    private void showTtsInstallDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(getString(R.string.voice_install_help));
        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 22);
            }
        });
        builder.show();
    }

    /**
     * initialise the voice guide
     */
    private void initVoiceGuide() {
        // The returned instance is discarded; cleanupOnExit later looks it up with
        // getExistingInstance and shuts it down.
        VoiceGuide.getInstance(this);
    }

    /**
     * set current fragment
     */
    public void setCurrentFragment(Fragment fragment) {
        this.currentFragment = fragment;
    }

    /**
     * check the installation data
     */
    public boolean isTtsInstalled() {
        Intent ttsIntent = new Intent();
        ttsIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);

        // TTS counts as installed as soon as some activity resolves the ACTION_CHECK_TTS_DATA
        // intent; that activity is never actually started.
        return getPackageManager().resolveActivity(ttsIntent, 0) != null;
    }

    /**
     * get Animation
     *
     * @return int
     */
    public int getEnterAnimation() {
        // Keyed on the tab being left: leaving settings slides the new fragment in from the right,
        // and leaving any other tab slides it in from the left.
        int enterAnimation = R.anim.slide_in_left;
        if (selectedTab.getId() == R.id.speedometerTab) {
            enterAnimation = R.anim.slide_in_left;
        } else if (selectedTab.getId() == R.id.settingTab) {
            enterAnimation = R.anim.slide_in_right;
        }
        return enterAnimation;
    }

    /**
     * get Animation
     *
     * @return int
     */
    public int getExitAnimation() {
        // Leaving the speedometer tab slides the old fragment out to the left; leaving settings or
        // navigation keeps the right-side default.
        int exitAnimation = R.anim.slide_out_right;
        if (selectedTab.getId() == R.id.speedometerTab) {
            exitAnimation = R.anim.slide_out_left;
        } else if (selectedTab.getId() == R.id.settingTab) {

        }
        return exitAnimation;
    }

    /**
     * clean up
     */
    public void cleanupOnExit() {
        // The voice guide may never have been created if TTS was missing at start, which is why it
        // is null-checked.
        VoiceGuide tts = VoiceGuide.getExistingInstance();
        if (tts != null) {
            tts.shutdown();
        }

        LocationProvider loc = LocationProvider.getInstance(this);
        loc.removeListener();
        loc.destroy();

        new RouteDatabase(this).close();
    }

    /**
     * check whether the location provider is connected
     */
    private boolean checkLocationConnected() {
        // High-accuracy updates are started only when the provider is not already connected.
        boolean connected = LocationProvider.getInstance(this).isConnected();
        if (!connected) {
            startLocationUpdates();
        }
        return connected;
    }

    /**
     * start high accuracy location updates
     */
    private void startLocationUpdates() {
        LocationProvider.getInstance(this).startHighAccuracy();
    }

}
