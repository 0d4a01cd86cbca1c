/*
 * Builds typing slides from lesson JSON. withData packs the data string, slide id and visit
 * position into the fragment's argument Bundle, and readData unpacks them once the view exists.
 * readData sets the slide id, a per-position data key, and the heading, prompt and expected
 * answer. Both helpers are static and typed on TypingSlide, so other TypingSlide subclasses can
 * reuse the same packing and parsing.
 */
package com.SyleNex.lessons.slides.templates;

import android.os.Bundle;
import android.view.View;

import com.SyleNex.common.CAUtility;
import com.SyleNex.lessons.slides.base.TypingSlide;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Type the learning-language sentence for the prompt.
 * Data: {"question": "heading", "text": "prompt", "answer": "expected sentence"}.
 */
public class LearningTypingTemplate extends TypingSlide {

    public String text = "";

    /**
     * unitNumber is accepted but not passed on; only position, data and id reach the slide.
     */
    public static LearningTypingTemplate getTemplate(int numberOfSlidesVisited, JSONObject data, String slideId, int unitNumber) {
        return withData(new LearningTypingTemplate(), numberOfSlidesVisited, data, slideId);
    }

    /**
     * The type parameter hands the caller back its own subclass. The JSON travels as a string, and
     * readData parses it again.
     */
    public static <T extends TypingSlide> T withData(T slide, int numberOfSlidesVisited, JSONObject data, String slideId) {
        Bundle args = new Bundle();
        args.putString("data", data.toString());
        args.putString("slide_id", slideId);
        args.putInt("position", numberOfSlidesVisited);
        slide.setArguments(args);
        return slide;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so the base slide's setup happens before its setters are
        // called.
        readData(this);
    }

    /**
     * Fills a typing slide from the data in its arguments.
     */
    public static void readData(TypingSlide slide) {
        Bundle args = slide.getArguments();
        slide.mslideId = args.getString("slide_id");
        // The key comes from the stored position, e.g. position 3 gives "slide3".
        slide.setSlideDataKey("slide" + args.getInt("position"));
        try {
            JSONObject data = new JSONObject(args.getString("data"));
            // optString gives "" for a missing question or text, but getString throws for a
            // missing answer, skipping setAnswer; that exception is printed only in debug mode.
            slide.setHeading(data.optString("question"));
            slide.setToBeTranslated(data.optString("text"));
            slide.setAnswer(data.getString("answer"));
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }
}
