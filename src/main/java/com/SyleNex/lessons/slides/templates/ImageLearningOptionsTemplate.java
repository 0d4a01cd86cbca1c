package com.SyleNex.lessons.slides.templates;

import org.json.JSONObject;

/**
 * A picture question in the learning language, answered with option cards.
 * Data as LearningTextOptionsTemplate: "question", "options" and the 1-based "answer".
 */
public class ImageLearningOptionsTemplate extends LearningTextOptionsTemplate {

    public static ImageLearningOptionsTemplate getTemplate(int numberOfSlidesVisited, JSONObject data, String slideId) {
        return withData(new ImageLearningOptionsTemplate(), numberOfSlidesVisited, data, slideId);
    }
}
