package com.SyleNex.lessons.slides.templates;

import org.json.JSONObject;

/**
 * A sentence with a gap; the cards are the words that may fill it.
 * Data as LearningTextOptionsTemplate: "question", "options" and the 1-based "answer".
 */
public class DropdownTemplate extends LearningTextOptionsTemplate {

    public static DropdownTemplate getTemplate(int numberOfSlidesVisited, JSONObject data, String slideId) {
        return withData(new DropdownTemplate(), numberOfSlidesVisited, data, slideId);
    }
}
