package com.SyleNex.lessons.slides.templates;

import android.os.Bundle;
import android.view.View;

import com.SyleNex.common.CAUtility;
import com.SyleNex.lessons.slides.base.SpeakingSlide;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Say the sentence aloud; the recording is scored against it.
 * Data: {"question": "heading", "options": [["audio.mp3", "sentence"]]}: the first row's
 * sentence is the one to say, its audio file (in the Downloadable Lessons folder, may be "") the
 * model reading, played when the slide is shown.
 */
public class PronunciationTemplate extends SpeakingSlide {

    public String audioFile = "";

    public static PronunciationTemplate getTemplate(int numberOfSlidesVisited, JSONObject data, String slideId) {
        PronunciationTemplate slide = new PronunciationTemplate();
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
        if (args.getString("slide_id") != null) {
            mslideId = args.getString("slide_id");
        }
        setSlideDataKey("slide" + args.getInt("position"));
        try {
            JSONObject data = new JSONObject(args.getString("data"));
            JSONArray row = data.getJSONArray("options").getJSONArray(0);
            answer = row.getString(1);
            audioFile = row.getString(0);
            setHeading(data.optString("question", answer));
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    @Override
    public void slideIsVisible() {
        if (!audioFile.trim().isEmpty()) {
            playSound(getActivity().getFilesDir() + "/Downloadable Lessons/" + audioFile);
        }
    }
}
