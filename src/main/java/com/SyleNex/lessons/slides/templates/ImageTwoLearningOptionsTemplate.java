package com.SyleNex.lessons.slides.templates;

import org.json.JSONObject;

/**
 * A learning-language question answered by picking one of two cards.
 * Data as LearningTextOptionsTemplate: "question", "options" and the 1-based "answer".
 */
public class ImageTwoLearningOptionsTemplate extends LearningTextOptionsTemplate {

    public static ImageTwoLearningOptionsTemplate getTemplate(int numberOfSlidesVisited, JSONObject data, String slideId, int unitNumber) {
        return withData(new ImageTwoLearningOptionsTemplate(), numberOfSlidesVisited, data, slideId);
    }
}
