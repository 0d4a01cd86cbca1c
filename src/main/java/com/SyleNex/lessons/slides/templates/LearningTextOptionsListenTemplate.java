/*
 * Same option slide as its parent, but the question set in onViewCreated is also read aloud when
 * the slide is shown.
 */
package com.SyleNex.lessons.slides.templates;

import com.SyleNex.common.preferences.Preferences;

import org.json.JSONObject;

/**
 * LearningTextOptionsTemplate whose question is read aloud when the slide is shown.
 */
public class LearningTextOptionsListenTemplate extends LearningTextOptionsTemplate {

    public static LearningTextOptionsListenTemplate getTemplate(int numberOfSlidesVisited, JSONObject data, String slideId) {
        return withData(new LearningTextOptionsListenTemplate(), numberOfSlidesVisited, data, slideId);
    }

    @Override
    public void slideIsVisible() {
        // The question is spoken only while IS_TTS_SOUND_ON is on; the preference defaults to
        // true, so speech is on until it is set.
        if (Preferences.get(getActivity(), "IS_TTS_SOUND_ON", true)) {
            speakLearningLanguageText(question);
        }
    }
}
