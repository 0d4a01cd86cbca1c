package com.SyleNex.common.tts;

import android.speech.tts.UtteranceProgressListener;

/**
 * Utterance listener for CATTSUtility whose callbacks do nothing, so a listener only overrides
 * the ones it needs.
 */
public abstract class CAUtteranceProgressListener extends UtteranceProgressListener {

    @Override
    public void onStart(String utteranceId) {
    }

    @Override
    public void onDone(String utteranceId) {
    }

    @Override
    public void onError(String utteranceId) {
    }
}
