/*
 * Static helpers that make the Robolectric host behave like a phone. bindStore connects the
 * billing bind intent to a StoreStandIn. installVoiceData registers a text-to-speech data checker
 * and the turn sound. idle and waitFor advance the main looper, and pressOk clicks the latest
 * alert dialog's positive button and then drains the looper.
 */
package english.bike.navi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StoreStandIn;

/** The host set up as the tests' phone: the store bound, voice data installed, time passing. */
public final class TestDevice {

    private TestDevice() {
    }

    /** Binds a store stand-in (unpaid until the test says otherwise) for the app's billing intent. */
    public static StoreStandIn bindStore(Application app) {
        StoreStandIn store = new StoreStandIn(app);
        // Any bindService call with exactly this action and package gets this component and the
        // store as its binder, so the app's billing connection goes to it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        return store;
    }

    /** Text-to-speech data that MainActivity finds, and the turn signal that MediaPlayer plays. */
    public static void installVoiceData(Application app) {
        ResolveInfo voiceData = new ResolveInfo();
        voiceData.activityInfo = new ActivityInfo();
        voiceData.activityInfo.packageName = "com.example.tts";
        voiceData.activityInfo.name = "CheckVoiceData";
        // Makes ACTION_CHECK_TTS_DATA resolve to an activity, so a check for voice data finds one.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA), voiceData);
        installTurnSignal();
    }

    /** The turn signal that MediaPlayer plays, with or without voice data. */
    public static void installTurnSignal() {
        // Gives the raw resource's URI a 500 ms duration and no preparation delay, so
        // ShadowMediaPlayer can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://english.bike.navi/"
                + R.raw.turn_signal), new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the main looper and the app's own threads run until done holds, 20 s at most. */
    public static void waitFor(BooleanSupplier done) {
        // Up to 2000 rounds of 10 ms real sleep, about 20 s in all; the sleep gives the app's
        // threads real time, while idle(0) runs main-looper tasks already due.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            idle(0);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Fails when the condition still doesn't hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    public static void pressOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posted to the main looper.
        idle(0);
    }
}
