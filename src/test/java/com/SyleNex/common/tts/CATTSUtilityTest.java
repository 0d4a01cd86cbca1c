/*
 * CATTSUtility only speaks once the engine reports the requested locale as available. An engine
 * that fails while it is being built still leaves the utility marked as initialised but
 * unsuccessful. Both tests run against Robolectric's text-to-speech shadow, and neither engine
 * start happens by itself. The first test fires the success callback by hand through engineStarts
 * after each initTTS. The second relies on the EngineMissing shadow, which reports ERROR from
 * inside the constructor. CATTSUtility's fields are static, so each assertion reads whatever the
 * latest initTTS and callback left behind.
 */
package com.SyleNex.common.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CATTSUtilityTest {

    @Test
    public void speaksOnlyInAVoiceTheEngineHas() {
        // No language availability is registered on the shadow yet, so once the engine starts,
        // en-GB comes back as LANG_NOT_SUPPORTED.
        CATTSUtility.initTTS(RuntimeEnvironment.getApplication(), "en", "GB");
        engineStarts();
        assertEquals(TextToSpeech.LANG_NOT_SUPPORTED, CATTSUtility.voiceDataAvailability);
        assertTrue(CATTSUtility.isIntializationDone);
        assertFalse(CATTSUtility.isTTSInitSuccessful);
        // Initialisation did not succeed, so the request to speak leaves the shadow's last spoken
        // text null.
        CATTSUtility.speakLearningLanguageWord("apple");
        assertNull(shadowOf(CATTSUtility.textToSpeech).getLastSpokenText());

        // Registering en-GB with the shadow makes the availability check pass when initTTS runs
        // and the engine starts a second time.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en", "GB"));
        CATTSUtility.initTTS(RuntimeEnvironment.getApplication(), "en", "GB");
        engineStarts();
        assertTrue(CATTSUtility.isTTSInitSuccessful);
        CATTSUtility.speakLearningLanguageWord("apple");
        assertEquals("apple", shadowOf(CATTSUtility.textToSpeech).getLastSpokenText());
    }

    /** A device without a speech engine: the engine reports failure from inside its constructor. */
    @Test
    @Config(shadows = CATTSUtilityTest.EngineMissing.class)
    public void aDeviceWithoutASpeechEngineStartsWithoutAVoice() {
        // The static engine field is cleared so that initTTS starts without an engine left over
        // from an earlier call.
        CATTSUtility.textToSpeech = null;
        CATTSUtility.initTTS(RuntimeEnvironment.getApplication(), "en", "GB");
        // engineStarts is not called here, because EngineMissing's initTts has already delivered
        // ERROR to the listener during construction.
        assertTrue(CATTSUtility.isIntializationDone);
        assertFalse(CATTSUtility.isTTSInitSuccessful);
    }

    /**
     * Shadow for a device without a speech engine: it replaces TextToSpeech.initTts so that the
     * listener given to the constructor hears ERROR at once, and initTts itself returns ERROR.
     */
    @Implements(TextToSpeech.class)
    public static class EngineMissing extends ShadowTextToSpeech {
        @RealObject private TextToSpeech engine;

        @Implementation
        protected int initTts() {
            // The listener is read from the real object's private mInitListener field through
            // reflection, because it must be called before the constructor returns.
            ReflectionHelpers.<TextToSpeech.OnInitListener>getField(engine, "mInitListener").onInit(TextToSpeech.ERROR);
            return TextToSpeech.ERROR;
        }
    }

    /**
     * Delivers SUCCESS to the init listener of the engine that CATTSUtility currently holds. It
     * must run after each initTTS and before the static flags are checked.
     */
    private void engineStarts() {
        shadowOf(CATTSUtility.textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }
}
