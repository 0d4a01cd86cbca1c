package com.SyleNex.lessons.slides.templates;

import android.os.Bundle;
import android.view.View;

import com.SyleNex.lessons.slides.base.NativeTypingSlide;

import org.json.JSONObject;

/**
 * Translate a sentence from the learner's own language by typing it; the prompt can be heard.
 * Data as LearningTypingTemplate.
 */
public class NativeTypingTemplate extends NativeTypingSlide {

    public static NativeTypingTemplate getTemplate(int numberOfSlidesVisited, JSONObject data, String slideId) {
        return LearningTypingTemplate.withData(new NativeTypingTemplate(), numberOfSlidesVisited, data, slideId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LearningTypingTemplate.readData(this);
    }
}
