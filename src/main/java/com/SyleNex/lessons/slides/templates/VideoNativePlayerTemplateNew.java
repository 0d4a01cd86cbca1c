package com.SyleNex.lessons.slides.templates;

import android.os.Bundle;

import com.SyleNex.lessons.slides.base.VideoNativePlayerSlideNew;

import org.json.JSONObject;

/**
 * A video of the lesson played in the app's own player.
 * Data: {"title": "...", "video": "file name in the lesson folder"}.
 */
public class VideoNativePlayerTemplateNew extends VideoNativePlayerSlideNew {

    public static VideoNativePlayerTemplateNew getTemplate(int numberOfSlidesVisited, JSONObject data, String slideId, int unitNumber) {
        VideoNativePlayerTemplateNew slide = new VideoNativePlayerTemplateNew();
        Bundle args = new Bundle();
        args.putString("title", data.optString("title"));
        args.putString("video", data.optString("video"));
        args.putString("slide_id", slideId);
        slide.setArguments(args);
        return slide;
    }
}
