/*
 * Checks the speak button for an entry shown beside the list. showEntry installs the book, turns
 * on the article-near-list preference, searches for a word and taps the first row. With a German
 * device voice, the first test drives the engine's callbacks to check that a tap during playback
 * stops it. Without a device voice, the second test checks the remote path and the offline toast.
 */
package net.weltano.dictionary.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

public class SpeechTest extends AppTestBase {

	MainActivity showEntry(String word) throws Exception {
		installBook();
		// Needed so that the entry opens on this screen and the speak button belongs to
		// MainActivity.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showArticleNearList", true).commit();
		MainActivity main = start(MainActivity.class);
		((EditText) main.findViewById(R.id.main_searchEdit)).setText(word);
		shadowOf((ListView) main.findViewById(R.id.main_listView)).performItemClick(0);
		idle();
		return main;
	}

	@Test
	public void theSpeakButtonUsesTheDeviceVoiceOfTheDirectionsLocale() throws Exception {
		// Registered before the screen starts, so the engine can report German as available.
		ShadowTextToSpeech.addLanguageAvailability(new Locale("de", "DE", "female"));
		MainActivity main = showEntry("hund");
		ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS); // the device engine has bound
		View speak = main.findViewById(R.id.main_SpeechButton);
		assertEquals(View.VISIBLE, speak.getVisibility());
		speak.performClick();
		// The word is spoken in the language of the direction's locale, German for "hund".
		assertEquals("hund", engine.getLastSpokenText());
		assertEquals("de", engine.getCurrentLanguage().getLanguage());

		// a tap while the word plays stops it; the engine reports that stop, and the next tap speaks again
		idle();
		engine.getUtteranceProgressListener().onStart("playing");
		// Cleared so that a null afterwards shows the second tap spoke nothing.
		engine.clearLastSpokenText();
		speak.performClick();
		assertTrue(engine.isStopped());
		assertNull(engine.getLastSpokenText());
		// Once the engine reports the stop, the next tap speaks the word again.
		engine.getUtteranceProgressListener().onStop("playing", true);
		speak.performClick();
		assertEquals("hund", engine.getLastSpokenText());
	}

	@Test
	public void withoutADeviceVoiceTheRemoteVoiceSpeaksIfOnline() throws Exception {
		MainActivity main = showEntry("dog");
		main.findViewById(R.id.main_SpeechButton).performClick();
		idle();
		// "dog" has no device voice here, so the engine speaks nothing, and with the default
		// network no toast appears.
		assertNull(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
		assertNull(ShadowToast.getLatestToast());

		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the same tap shows the no-connection toast.
		shadowOf(network).setActiveNetworkInfo(null);
		main.findViewById(R.id.main_SpeechButton).performClick();
		assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
	}
}
