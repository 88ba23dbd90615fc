/*
 * Speaks text for one of two language directions. The platform TextToSpeech engine is used when it
 * has a country-level voice for the direction's locale code. Otherwise a second engine held in
 * remoteTts is used, with a voice name mapped from the same code, and only when a network is
 * available. The constructor starts the platform engine, which reports readiness later through
 * onInit; until then findLocale returns null. The speaking flag is written by both engines'
 * callbacks and turns speakInLocale into a toggle. Direction 0 is treated as 1, and any value
 * other than 1 selects the second locale.
 */
package net.weltano.dictionary.free;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;

import org.a.a_2;
import org.a.b_2;

public class TextToSpeechHelper extends UtteranceProgressListener implements TextToSpeech.OnInitListener {

    private TextToSpeech tts;
    private Boolean speaking = false;
    private Boolean ready = false;
    private NetworkUtils network;

    private a_2 remoteTts;

    private MyApplication app;
    private Activity activity;


    // PUBLIC CONSTRUCTOR
    public TextToSpeechHelper(MyApplication app, Activity activity, NetworkUtils network) {

        this.app = app;
        this.network = network;
        this.activity = activity;

        // Passing this as the init listener means onInit can arrive after construction, so ready
        // stays false until then.
        this.tts = new TextToSpeech(this.app, this);
        this.tts.setOnUtteranceProgressListener(this);

    }


    // PRIVATE METHODS
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void speakModern(String text) {
        // The utterance id is this object's hashCode as text. QUEUE_FLUSH drops any speech still
        // queued.
        this.tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, ""+hashCode());
    }

    private void speakLegacy(String text) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Progress callbacks only fire for utterances that carry an id, so the legacy path adds
        // one to its parameters.
        map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
        this.tts.speak(text, TextToSpeech.QUEUE_FLUSH, map);
    }


    // PUBLIC METHODS
    public String getVoiceName(int direction) {

        if (direction == 0) {
            direction = 1;
        }

        String locale;
        // Any direction other than 1, for example 2 or 3, reads direction2locale.
        if (direction == 1) {
            locale = this.app.getString(R.string.direction1locale);
        }
        else {
            locale = this.app.getString(R.string.direction2locale);
        }

        // "none" is returned when no code matches, and hasVoice tests for exactly this string.
        // Matching is case-sensitive: "DE" gives "eurgermanfemale" but "de" gives "none". Some
        // codes share a voice, such as "CZ" and "CS".
        String voice = "none";

        if (locale.equals("RU")) {
            voice = "rurussianfemale";
        }

        if (locale.equals("DA")) {
            voice = "eurdanishfemale";
        }

        if (locale.equals("ZH")) {
            voice = "chchinesefemale";
        }

        if (locale.equals("CN")) {
            voice = "chchinesefemale";
        }

        if (locale.equals("HK")) {
            voice = "hkchinesefemale";
        }

        if (locale.equals("TW")) {
            voice = "twchinesefemale";
        }

        if (locale.equals("CA")) {
            voice = "eurcatalanfemale";
        }

        if (locale.equals("CZ")) {
            voice = "eurczechfemale";
        }

        if (locale.equals("CS")) {
            voice = "eurczechfemale";
        }

        if (locale.equals("KO")) {
            voice = "krkoreanfemale";
        }

        if (locale.equals("HU")) {
            voice = "huhungarianfemale";
        }

        if (locale.equals("JP")) {
            voice = "jpjapanesefemale";
        }

        if (locale.equals("JA")) {
            voice = "jpjapanesefemale";
        }

        if (locale.equals("BR")) {
            voice = "brportuguesefemale";
        }

        if (locale.equals("FI")) {
            voice = "eurfinnishfemale";
        }

        if (locale.equals("FR")) {
            voice = "eurfrenchfemale";
        }

        if (locale.equals("NO")) {
            voice = "eurnorwegianfemale";
        }

        if (locale.equals("TR")) {
            voice = "eurturkishfemale";
        }

        if (locale.equals("PT")) {
            voice = "eurportuguesefemale";
        }

        if (locale.equals("IT")) {
            voice = "euritalianfemale";
        }

        if (locale.equals("EL")) {
            voice = "eurgreekfemale";
        }

        if (locale.equals("DE")) {
            voice = "eurgermanfemale";
        }

        if (locale.equals("ES")) {
            voice = "eurspanishfemale";
        }

        if (locale.equals("EN")) {
            voice = "ukenglishfemale";
        }

        if (locale.equals("PL")) {
            voice = "eurpolishfemale";
        }

        if (locale.equals("NL")) {
            voice = "eurdutchfemale";
        }

        if (locale.equals("AR")) {
            voice = "arabicmale";
        }

        if (locale.equals("SV")) {
            voice = "swswedishfemale";
        }

        return voice;

    }

    public void prepareRemoteVoice(String voice) {

        try {

            // speakWithNetworkCheck calls this before each utterance, so remoteTts and its
            // callback are reassigned every time.
            this.remoteTts = a_2.a(activity);

            this.remoteTts.a(new b_2() {
                @Override
                public void a() {
                    // In this callback only d() sets speaking to true; the other four methods
                    // clear it.
                    speaking = false;
                }

                @Override
                public void a(Exception e) {

                    speaking = false;
                    // This path both clears speaking and shows the not-initialised message.
                    Toast.makeText(app, app.getString(R.string.ttsnotinit), Toast.LENGTH_SHORT).show();

                }

                @Override
                public void b() {
                    speaking = false;
                }

                @Override
                public void c() {
                    speaking = false;
                }

                @Override
                public void d() {
                    speaking = true;
                }
            });

            this.remoteTts.b(voice);

        }

        catch (org.a.b.b e) {
            // On this exception speaking is cleared and a message is shown, with no rethrow.
            Toast.makeText(this.app, this.app.getString(R.string.ttsnotinit), Toast.LENGTH_SHORT).show();
            speaking = false;
        }

    }

    public void speak(String text, Integer direction) {

        if (direction == 0) {
            direction = 1;
        }

        // The platform engine comes first. The voice name is tried only when no matching platform
        // locale exists, and the message appears only when neither exists.
        if (this.hasLocale(direction)) {
            this.speakInLocale(text, direction);
        }
        else if (this.hasVoice(direction)) {
            this.speakWithNetworkCheck(text, direction);
        }
        else {
            Toast.makeText(this.app, this.app.getString(R.string.ttsnotinit), Toast.LENGTH_SHORT).show();
        }

    }

    public Boolean hasLocale(int direction) {

        if (direction == 0) {
            direction = 1;
        }

        Boolean result = false;

        if (this.findLocale(direction) != null) {
            result = true;
        }

        return result;

    }

    public void speakInLocale(String text, Integer direction) {

        if (direction == 0) {
            direction = 1;
        }

        // While speaking, a call stops playback and returns without starting new speech, so
        // calling twice works as a toggle.
        if (this.speaking) {
            this.tts.stop();
            return;
        }

        Locale locale = this.findLocale(direction);

        if (locale != null) {

            // findLocale returns only locales the engine reported as LANG_COUNTRY_AVAILABLE.
            this.tts.setLanguage(locale);

            // Android 5.0 (Lollipop) and later use the four-argument speak; older versions use the
            // parameter map.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                speakModern(text);
            } else {
                speakLegacy(text);
            }

        }

    }

    public Boolean hasVoice(int direction) {

        if (direction == 0) {
            direction = 1;
        }

        Boolean result = false;

        String voice = this.getVoiceName(direction);

        if (!voice.equals("none")) {
            result = true;
        }

        return result;

    }

    public void speakWithNetworkCheck(String text, Integer direction) {

        if (this.network.isNetworkAvailable(this.app)) {

            if (direction == 0) {
                direction = 1;
            }

            String voice = this.getVoiceName(direction);
            this.prepareRemoteVoice(voice);

            // This check only catches remoteTts being null; it does not show whether this call's
            // prepareRemoteVoice finished.
            if (this.remoteTts != null) {
                try {
                    this.remoteTts.a(text);
                } catch (org.a.b.a e) {
                    e.printStackTrace();
                    Toast.makeText(this.app, this.app.getString(R.string.err_sdkbusy), Toast.LENGTH_SHORT).show();
                } catch (org.a.b.c e) {
                    Toast.makeText(this.app, this.app.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Toast.makeText(this.app, this.app.getString(R.string.ttsnotinit), Toast.LENGTH_SHORT).show();
            }

        }
        else {
            Toast.makeText(this.app, this.app.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Checks the voice name before the locale, the reverse of speak's order; the result is the
     * same, since either one gives true. A true result does not promise speech, because the voice
     * path still needs a network.
     */
    public Boolean canSpeak(int direction) {

        if (direction == 0) {
            direction = 1;
        }

        if (this.hasVoice(direction)) {
            return true;
        }
        else if (this.hasLocale(direction)) {
            return true;
        }
        else {
            return false;
        }

    }

    public Locale findLocale(int direction) {

        // Until onInit reports success this returns null, so hasLocale is false and speak can only
        // use the voice path or show the message.
        if (!this.ready) {
            return null;
        }

        if (direction == 0) {
            direction = 1;
        }

        String l;
        if (direction == 1) {
            // The code is lowercased to match Locale's getters, the same in every default locale.
            // For example, "DE" matches language "de".
            l = this.app.getString(R.string.direction1locale).toLowerCase(Locale.ROOT);
        }
        else {
            l = this.app.getString(R.string.direction2locale).toLowerCase(Locale.ROOT);
        }

        Locale locale = null;
        Locale[] locales = Locale.getAvailableLocales();
        Boolean found = false;

        // The loop never breaks, so the last match wins. Example: for "DE" it checks each locale
        // with language "de", such as de_DE or de_AT, and keeps the last one the engine supports
        // with a country.
        for (Locale ln : locales) {
            if (ln.getLanguage().toLowerCase().equals(l) && this.tts.isLanguageAvailable(ln) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                found = true;
                locale = ln;

            }
        }

        // The country pass runs only when the language pass found nothing, and it applies the same
        // country-level check.
        if (!found) {
            for (Locale ln : locales) {
                if (ln.getCountry().toLowerCase(Locale.ROOT).equals(l) && this.tts.isLanguageAvailable(ln) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                    locale = ln;

                }
            }
        }

        return locale;

    }


    // EVENT HANDLERS FOR STANDARD TTS ENGINE
    @Override
    public void onDone(String utteranceId) {
        // Clearing the flag here means the next speakInLocale call speaks instead of stopping.
        this.speaking = false;
    }

    @Override
    public void onError(String utteranceId) {
        this.speaking = false;
    }

    @Override
    public void onStop(String utteranceId, boolean interrupted) {
        // Android 6 and later report an utterance cut off by stop() here, not in onDone.
        this.speaking = false;
    }

    @Override
    public void onInit(int status) {
        // Any status other than SUCCESS or ERROR leaves ready unchanged.
        if (status == TextToSpeech.SUCCESS) {
            this.ready = true;
        } else if (status == TextToSpeech.ERROR) {
            this.ready = false;
        }
    }

    @Override
    public void onStart(String utteranceId) {
        // Set when the engine starts speaking, which is what lets speakInLocale stop playback on
        // the next call.
        this.speaking = true;
    }

}
