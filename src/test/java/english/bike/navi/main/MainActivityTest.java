/*
 * Drives MainActivity's three tabs and checks that each one swaps the fragment in
 * R.id.fragmentContainer and selects only its own indicator. It also checks that back steps out of
 * a nested screen without closing the activity. A second test runs with voice data installed: no
 * install dialog appears, the location provider connects, and VoiceGuide queues phrases on the
 * TextToSpeech engine. Leaving the activity must then release both singletons. VoiceGuide's
 * leftover instance is shut down before each test, so every launch starts without one.
 */
package english.bike.navi.main;

import static english.bike.navi.TestDevice.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;

import english.bike.navi.R;
import english.bike.navi.TestDevice;
import english.bike.navi.history.SearchPlaceFragment;
import english.bike.navi.main2.SettingFragment;
import english.bike.navi.navigation.SetStartEndPlaceFragment;
import english.bike.navi.riding.RidingInfoFragment;
import english.bike.navi.utils.LocationProvider;
import english.bike.navi.utils.VoiceGuide;

/** The main tabs, their indicators, the back key and the voice data. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void setUpDevice() {
        // VoiceGuide keeps one instance beyond a single test, so shutting it down here gives each
        // launch a fresh start.
        if (VoiceGuide.getExistingInstance() != null) {
            VoiceGuide.getExistingInstance().shutdown();
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Sends a full down and up pair, so the activity receives one complete back press.
     */
    private void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Clicks the view, runs 600 ms of main-looper work so the fragment transaction completes, then
     * returns whatever fragment fills the container.
     */
    private Fragment click(int id) {
        activity.findViewById(id).performClick();
        idle(600);
        return activity.getFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /**
     * Besides checking the fragment class, exactly one of the three tab indicators must be
     * selected: the one passed in.
     */
    private void assertTab(Fragment screen, Class<?> expected, int indicator) {
        assertEquals(expected, screen.getClass());
        for (int id : new int[] {R.id.naviTabIndicator, R.id.speedometerTabIndicator, R.id.settingTabIndicator}) {
            assertEquals(id == indicator, activity.findViewById(id).isSelected());
        }
    }

    @Test
    public void tabsSwapTheScreenAndMoveTheIndicatorAndBackReachesTheCurrentScreen() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No voice data is installed in this test, so launch shows the voice install dialog; it is
        // dismissed so the tabs can be reached.
        AlertDialog voiceData = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.voice_install_help), shadowOf(voiceData).getMessage().toString());
        voiceData.dismiss();

        assertTab(click(R.id.settingTab), SettingFragment.class, R.id.settingTabIndicator);
        assertTab(click(R.id.speedometerTab), RidingInfoFragment.class, R.id.speedometerTabIndicator);
        assertTab(click(R.id.naviTab), SetStartEndPlaceFragment.class, R.id.naviTabIndicator);

        // Tapping the start place opens SearchPlaceFragment. One back press returns to
        // SetStartEndPlaceFragment instead of finishing the activity.
        assertEquals(SearchPlaceFragment.class, click(R.id.start_place).getClass());
        pressBack();
        idle(500);
        assertEquals(SetStartEndPlaceFragment.class,
                activity.getFragmentManager().findFragmentById(R.id.fragmentContainer).getClass());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withVoiceDataTheVoiceQueuesPhrasesAndLeavingShutsVoiceAndLocationDown() {
        // With voice data installed, no dialog appears and the location provider is already
        // connected after launch.
        TestDevice.installVoiceData(app);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(LocationProvider.getInstance(activity).isConnected());

        VoiceGuide voice = VoiceGuide.getExistingInstance();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // SUCCESS is delivered to the engine's init listener by hand before any phrase is spoken.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        voice.speak("Turn left");
        voice.speakOutOfRoute();
        assertEquals(Arrays.asList("Turn left", app.getString(R.string.voice_out_of_route)),
                shadowOf(tts).getSpokenTextList());
        // QUEUE_ADD means the second phrase waits behind the first instead of replacing it.
        // clearQueue then stops the engine.
        assertEquals(TextToSpeech.QUEUE_ADD, shadowOf(tts).getQueueMode());
        voice.clearQueue();
        assertTrue(shadowOf(tts).isStopped());

        // Backing out of the main screen finishes the activity and releases both singletons. The
        // engine shuts down, VoiceGuide has no instance left and the provider disconnects.
        pressBack();
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(tts).isShutdown());
        assertNull(VoiceGuide.getExistingInstance());
        assertFalse(LocationProvider.getInstance(app).isConnected());
    }
}
