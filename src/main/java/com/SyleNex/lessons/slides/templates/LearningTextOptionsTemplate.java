package com.SyleNex.lessons.slides.templates;

import android.os.Bundle;
import android.view.View;

import com.SyleNex.common.CAUtility;
import com.SyleNex.lessons.slides.base.TextOptionsSlide;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A question in the learning language with up to four answer cards.
 * Data: {"question": "...", "options": [["option", "tip"], ...], "answer": 1}, where "answer" is
 * the 1-based number of the correct option and the tip (may be "") is shown when that option is
 * picked.
 */
public class LearningTextOptionsTemplate extends TextOptionsSlide {

    public String question = "";

    public static LearningTextOptionsTemplate getTemplate(int numberOfSlidesVisited, JSONObject data, String slideId) {
        return withData(new LearningTextOptionsTemplate(), numberOfSlidesVisited, data, slideId);
    }

    /**
     * Hands the slide its data through its arguments, so it survives the fragment being rebuilt.
     */
    public static <T extends TextOptionsSlide> T withData(T slide, int numberOfSlidesVisited, JSONObject data, String slideId) {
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
        Bundle args = getArguments();
        mslideId = args.getString("slide_id");
        setSlideDataKey("slide" + args.getInt("position"));
        try {
            JSONObject data = new JSONObject(args.getString("data"));
            question = data.optString("question");
            setHeading(question);
            if (options.length == 0) {
                JSONArray optionsData = data.getJSONArray("options");
                String[][] options = new String[optionsData.length()][];
                for (int i = 0; i < optionsData.length(); i++) {
                    JSONArray option = optionsData.optJSONArray(i);
                    if (option != null) {
                        options[i] = new String[]{option.getString(0), option.optString(1, "")};
                    } else {
                        options[i] = new String[]{optionsData.getString(i), ""};
                    }
                }
                updateOptions(options, data.getInt("answer"), false);
            }
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    @Override
    public void slideIsVisible() {
    }
}
