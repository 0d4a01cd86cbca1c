package com.SyleNex.lessons.slides.templates;

import org.json.JSONObject;

/**
 * A question about the lesson video, answered by picking one of the cards.
 * Data as LearningTextOptionsTemplate: "question", "options" and the 1-based "answer".
 */
public class VideoTwoTextOptionTemplateNew extends LearningTextOptionsTemplate {

    public static VideoTwoTextOptionTemplateNew getTemplate(int numberOfSlidesVisited, JSONObject data, String slideId, int unitNumber) {
        return withData(new VideoTwoTextOptionTemplateNew(), numberOfSlidesVisited, data, slideId);
    }
}
