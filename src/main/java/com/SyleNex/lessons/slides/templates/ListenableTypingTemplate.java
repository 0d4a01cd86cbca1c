package com.SyleNex.lessons.slides.templates;

import com.SyleNex.common.preferences.Preferences;

import org.json.JSONObject;

/**
 * Hear the sentence and type what was said; it is read aloud when the slide is shown.
 * Data as LearningTypingTemplate.
 */
public class ListenableTypingTemplate extends LearningTypingTemplate {

    public static ListenableTypingTemplate getTemplate(int numberOfSlidesVisited, JSONObject data, String slideId, int unitNumber) {
        return withData(new ListenableTypingTemplate(), numberOfSlidesVisited, data, slideId);
    }

    @Override
    public void slideIsVisible() {
        if (Preferences.get(getActivity(), "IS_TTS_SOUND_ON", true)) {
            speakLearningLanguageText(correctAnswer);
        }
        super.slideIsVisible();
    }
}
