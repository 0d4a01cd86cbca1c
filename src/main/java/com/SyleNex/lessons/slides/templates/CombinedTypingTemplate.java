package com.SyleNex.lessons.slides.templates;

import org.json.JSONObject;

/**
 * Type the sentence that combines the given parts.
 * Data as LearningTypingTemplate.
 */
public class CombinedTypingTemplate extends LearningTypingTemplate {

    public static CombinedTypingTemplate getTemplate(int numberOfSlidesVisited, JSONObject data, String slideId, int unitNumber) {
        return withData(new CombinedTypingTemplate(), numberOfSlidesVisited, data, slideId);
    }
}
