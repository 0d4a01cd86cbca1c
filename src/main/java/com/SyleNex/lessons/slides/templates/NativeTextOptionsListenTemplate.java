package com.SyleNex.lessons.slides.templates;

import com.SyleNex.common.preferences.Preferences;

import org.json.JSONObject;

/**
 * NativeTextOptionsTemplate whose question is read aloud, in the learner's own language, when the
 * slide is shown.
 * Data as LearningTextOptionsTemplate: "question", "options" and the 1-based "answer".
 */
public class NativeTextOptionsListenTemplate extends LearningTextOptionsTemplate {

    public static NativeTextOptionsListenTemplate getTemplate(int numberOfSlidesVisited, JSONObject data, String slideId) {
        return withData(new NativeTextOptionsListenTemplate(), numberOfSlidesVisited, data, slideId);
    }

    @Override
    public void slideIsVisible() {
        if (Preferences.get(getActivity(), "IS_TTS_SOUND_ON", true)) {
            listener.speakNativeLanguageWord(question);
        }
    }
}
