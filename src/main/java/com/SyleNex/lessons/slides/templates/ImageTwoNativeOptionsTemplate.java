package com.SyleNex.lessons.slides.templates;

import org.json.JSONObject;

/**
 * A native-language question answered by picking one of two cards.
 * Data as LearningTextOptionsTemplate: "question", "options" and the 1-based "answer".
 */
public class ImageTwoNativeOptionsTemplate extends LearningTextOptionsTemplate {

    public static ImageTwoNativeOptionsTemplate getTemplate(int numberOfSlidesVisited, JSONObject data, String slideId, int unitNumber) {
        return withData(new ImageTwoNativeOptionsTemplate(), numberOfSlidesVisited, data, slideId);
    }
}
