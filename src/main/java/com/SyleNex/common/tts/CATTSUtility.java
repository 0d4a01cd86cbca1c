package com.SyleNex.common.tts;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.util.Log;

import com.SyleNex.common.preferences.Preferences;

import java.util.Locale;

/**
 * Speaks words of the learning language through Android's TextToSpeech, in the voice the user
 * chose (PREFERED_TTS_LANGUAGE / PREFERED_TTS_COUNTRY), and words of the learner's own language
 * (nativeLanguage) in a voice of that language.
 * <p>
 * voiceDataAvailability holds the state of that voice: the value of
 * TextToSpeech.isLanguageAvailable once the engine is up (0 or more: it can speak, -1: voice data
 * missing, -2: language not supported), -5 when no engine is installed and -7 when an engine is
 * installed but does not start.
 */
public class CATTSUtility {
    /** Engines to suggest when none is installed. */
    public static String[] possibleEngines = {"com.google.android.tts"};

    public static TextToSpeech textToSpeech;
    public static String learningLanguage;
    public static String nativeLanguage;
    public static String languageCode = "en";
    public static String countryCode = "IN";
    public static String defaultEngine = "";
    public static boolean isIntializationDone;
    public static boolean isTTSInitSuccessful;
    public static int voiceDataAvailability = -5;
    public static CAUtteranceProgressListener utteranceProgressListener;
    public static int utteranceCount;

    /**
     * Sets the learner's own and the learning language and starts the engine in the preferred voice
     * of the learning language.
     */
    public static void initiateInstance(String fromLanguage, String toLanguage, Context ctx) {
        nativeLanguage = fromLanguage;
        learningLanguage = toLanguage;
        initTTS(ctx);
    }

    /**
     * (Re)starts the engine in the voice stored in the preferences, else in the learning language.
     */
    public static void initTTS(Context ctx) {
        String language = Preferences.get(ctx, "PREFERED_TTS_LANGUAGE", languageCodeOf(learningLanguage));
        String country = Preferences.get(ctx, "PREFERED_TTS_COUNTRY", countryCode);
        initTTS(ctx, language, country);
    }

    public static synchronized void initTTS(Context ctx, String language, String country) {
        languageCode = language;
        countryCode = country;
        isIntializationDone = false;
        isTTSInitSuccessful = false;
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        final TextToSpeech[] created = new TextToSpeech[1];
        final Integer[] earlyStatus = new Integer[1];
        created[0] = new TextToSpeech(ctx.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (created[0] == null) {
                    // Reported from inside the constructor; handled once the engine is assigned.
                    earlyStatus[0] = status;
                    return;
                }
                onEngineReady(created[0], status);
            }
        });
        textToSpeech = created[0];
        if (earlyStatus[0] != null) {
            onEngineReady(created[0], earlyStatus[0]);
        }
    }

    public static synchronized void onEngineReady(TextToSpeech tts, int status) {
        if (tts != textToSpeech) {
            return;
        }
        if (tts.getDefaultEngine() != null) {
            defaultEngine = tts.getDefaultEngine();
        }
        if (status == TextToSpeech.SUCCESS) {
            Locale locale = new Locale(languageCode, countryCode);
            voiceDataAvailability = tts.isLanguageAvailable(locale);
            if (voiceDataAvailability >= TextToSpeech.LANG_AVAILABLE) {
                tts.setLanguage(locale);
            }
            if (utteranceProgressListener != null) {
                tts.setOnUtteranceProgressListener(utteranceProgressListener);
            }
        } else {
            voiceDataAvailability = tts.getEngines().isEmpty() ? -5 : -7;
        }
        isTTSInitSuccessful = status == TextToSpeech.SUCCESS && voiceDataAvailability >= TextToSpeech.LANG_AVAILABLE;
        isIntializationDone = true;
        Log.i("CATTSUtility", "init status " + status + ", voice " + languageCode + "-" + countryCode + ": " + voiceDataAvailability);
    }

    public static void speakLearningLanguageWord(String word) {
        if (textToSpeech == null || !isTTSInitSuccessful || word == null) {
            return;
        }
        textToSpeech.speak(word, TextToSpeech.QUEUE_FLUSH, new Bundle(), "CATTS" + (++utteranceCount));
    }

    /**
     * Speaks a word of the learner's own language in a voice of that language, when the engine has
     * one; the learning language's voice is set again for the words after it.
     */
    public static void speakNativeLanguageWord(String word) {
        Locale locale = new Locale(languageCodeOf(nativeLanguage));
        if (textToSpeech == null || !isIntializationDone || word == null || textToSpeech.isLanguageAvailable(locale) < TextToSpeech.LANG_AVAILABLE) {
            return;
        }
        textToSpeech.setLanguage(locale);
        textToSpeech.speak(word, TextToSpeech.QUEUE_FLUSH, new Bundle(), "CATTS" + (++utteranceCount));
        textToSpeech.setLanguage(new Locale(languageCode, countryCode));
    }

    public static void stopSpeakingLearningLanguageWords() {
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
    }

    public static void setOnUtteranceProgressListener(CAUtteranceProgressListener listener) {
        utteranceProgressListener = listener;
        if (textToSpeech != null) {
            textToSpeech.setOnUtteranceProgressListener(listener);
        }
    }

    public static void removeOnUtteranceProgressListener() {
        setOnUtteranceProgressListener(null);
    }

    public static void resetSpeechRate() {
        if (textToSpeech != null) {
            textToSpeech.setSpeechRate(1.0f);
        }
    }

    public static String getEngine() {
        return defaultEngine;
    }

    public static String getLanguage() {
        if (textToSpeech != null && textToSpeech.getVoice() != null) {
            return textToSpeech.getVoice().getLocale().toString();
        }
        return languageCode + "_" + countryCode;
    }

    public static String getDefaultLanguage() {
        if (textToSpeech != null) {
            Voice voice = textToSpeech.getDefaultVoice();
            if (voice != null) {
                return voice.getLocale().toString();
            }
        }
        return Locale.getDefault().toString();
    }

    /**
     * True when the text holds a letter outside the Latin alphabet, e.g. kana or Devanagari.
     */
    public static boolean containsNonEnglishChars(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c > 127 && Character.isLetter(c)) {
                return true;
            }
        }
        return false;
    }

    public static synchronized void destroyInstance() {
        if (textToSpeech != null) {
            textToSpeech.shutdown();
            textToSpeech = null;
        }
        isIntializationDone = false;
        isTTSInitSuccessful = false;
    }

    /**
     * ISO code of a language named in English, e.g. "English" gives "en".
     */
    public static String languageCodeOf(String languageName) {
        if (languageName != null) {
            for (Locale locale : Locale.getAvailableLocales()) {
                if (languageName.equalsIgnoreCase(locale.getDisplayLanguage(Locale.ENGLISH))) {
                    return locale.getLanguage();
                }
            }
        }
        return "en";
    }
}
