package com.SyleNex.lessons.slides.templates;

import org.json.JSONObject;

/**
 * A question in the learner's own language; the cards hold learning-language answers.
 * Data as LearningTextOptionsTemplate: "question", "options" and the 1-based "answer".
 */
public class NativeTextOptionsTemplate extends LearningTextOptionsTemplate {

    public static NativeTextOptionsTemplate getTemplate(int numberOfSlidesVisited, JSONObject data, String slideId) {
        return withData(new NativeTextOptionsTemplate(), numberOfSlidesVisited, data, slideId);
    }
}
