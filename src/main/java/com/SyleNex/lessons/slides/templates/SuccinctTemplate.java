package com.SyleNex.lessons.slides.templates;

import org.json.JSONObject;

/**
 * Pick the shortest correct way to say the sentence in the question.
 * Data as LearningTextOptionsTemplate: "question", "options" and the 1-based "answer".
 */
public class SuccinctTemplate extends LearningTextOptionsTemplate {

    public static SuccinctTemplate getTemplate(int numberOfSlidesVisited, JSONObject data, String slideId) {
        return withData(new SuccinctTemplate(), numberOfSlidesVisited, data, slideId);
    }
}
