package com.SyleNex.lessons.slides.templates;

import android.os.Bundle;
import android.view.View;

import com.SyleNex.common.CAUtility;
import com.SyleNex.lessons.slides.base.JumbleSlide;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Put the shuffled words in order to build the answer sentence.
 * Data: {"question": "...", "options": ["word", ...], "answer": "the sentence"}; an optional
 * "optionsMap" object maps a shown word (lower case) to the word it stands for.
 */
public class JumbleTemplate extends JumbleSlide {

    public static JumbleTemplate getTemplate(int numberOfSlidesVisited, JSONObject data, String slideId) {
        JumbleTemplate slide = new JumbleTemplate();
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
            setHeading(new JSONObject(args.getString("data")).optString("question"));
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * The words are laid out once the option row has its width (JumbleSlide.onLayoutReady); laid out
     * before, every word got a row of its own, width 0.
     */
    @Override
    public void slideIsVisible() {
        try {
            JSONObject data = new JSONObject(getArguments().getString("data"));
            JSONArray words = data.getJSONArray("options");
            String[] pool = new String[words.length()];
            for (int i = 0; i < words.length(); i++) {
                pool[i] = words.getString(i);
            }
            populateOptions(pool, data.getString("answer"), true, data.optJSONObject("optionsMap"));
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }
}
