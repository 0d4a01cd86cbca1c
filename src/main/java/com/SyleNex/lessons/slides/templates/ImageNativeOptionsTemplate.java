package com.SyleNex.lessons.slides.templates;

import org.json.JSONObject;

/**
 * A picture question in the learner's own language, answered with option cards.
 * Data as LearningTextOptionsTemplate: "question", "options" and the 1-based "answer".
 */
public class ImageNativeOptionsTemplate extends LearningTextOptionsTemplate {

    public static ImageNativeOptionsTemplate getTemplate(int numberOfSlidesVisited, JSONObject data, String slideId) {
        return withData(new ImageNativeOptionsTemplate(), numberOfSlidesVisited, data, slideId);
    }
}
