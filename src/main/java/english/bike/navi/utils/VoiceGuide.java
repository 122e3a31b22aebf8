/*
 * Holds one application-wide TextToSpeech engine, which sets US English once it has initialised
 * and adds each phrase behind any phrase already queued. shutdown releases the engine and clears
 * the instance, so the next getInstance builds a new one.
 */
package english.bike.navi.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

import english.bike.navi.R;

/** The app's one TextToSpeech voice for route guidance; phrases are queued in order. */
public class VoiceGuide implements TextToSpeech.OnInitListener {

	private static VoiceGuide instance;

	private final Context context;
	private final TextToSpeech tts;

	private VoiceGuide(Context context) {
		this.context = context;
		// Initialisation is asynchronous; onInit runs later with the result.
		tts = new TextToSpeech(context, this);
	}

	public static synchronized VoiceGuide getInstance(Context context) {
		if (instance == null) {
			// The application context is kept so the engine outlives any single activity.
			instance = new VoiceGuide(context.getApplicationContext());
		}
		return instance;
	}

	/** The voice if one was made and not shut down, else null. */
	public static synchronized VoiceGuide getExistingInstance() {
		return instance;
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			tts.setLanguage(Locale.US);
		}
	}

	public void speak(String text) {
		// QUEUE_ADD appends, so phrases play one after another instead of cutting each other off.
		tts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
	}

	/** Stops the phrase being spoken and drops the queued ones. */
	public void clearQueue() {
		tts.stop();
	}

	public void speakRefreshingRoute() {
		speak(context.getString(R.string.voice_refreshing_route));
	}

	public void speakOutOfRoute() {
		speak(context.getString(R.string.voice_out_of_route));
	}

	public void shutdown() {
		// Any reference obtained earlier still points at the shut-down engine; callers must fetch
		// a new one with getInstance.
		tts.shutdown();
		synchronized (VoiceGuide.class) {
			instance = null;
		}
	}
}
