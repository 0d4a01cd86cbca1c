package com.SyleNex.lessons.slides.templates;

import org.json.JSONObject;

/**
 * A free answer typed by the learner. Data as LearningTypingTemplate.
 */
public class InputTemplate extends LearningTypingTemplate {

    public static InputTemplate getTemplate(JSONObject data) {
        return withData(new InputTemplate(), 0, data, null);
    }
}
