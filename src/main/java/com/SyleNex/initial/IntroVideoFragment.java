/*
 * Before the parent builds its view, overrides the inherited video fields with the "welcome" entry
 * of the stored INTRO_VIDEO_DATA JSON. That entry is looked up under the lower-cased source
 * language from Defaults.
 */
package com.SyleNex.initial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.settings.defaults.Defaults;

import org.json.JSONObject;
import java.util.Locale;

/**
 * The welcome video that ends the onboarding when INTRO_VIDEO_DATA enables one for the course's
 * language: the "welcome" entry's video, placeholder and size, played as CSFVideoFragment plays
 * the school campaign's.
 */
public class IntroVideoFragment extends CSFVideoFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            JSONObject welcome = new JSONObject(Preferences.get(getActivity(), "INTRO_VIDEO_DATA", "{}"))
                    .optJSONObject(Defaults.getInstance(getActivity()).fromLanguage.toLowerCase(Locale.US));
            // A missing language or welcome entry leaves every field at the parent's values.
            welcome = welcome == null ? null : welcome.optJSONObject("welcome");
            if (welcome != null) {
                // Absent keys keep the current values, except placeHolderUrl, which becomes empty.
                videoId = welcome.optString("videoId", videoId);
                placeHolderUrl = welcome.optString("placeHolder", "");
                videoHeight = welcome.optInt("height", videoHeight);
                videoWidth = welcome.optInt("width", videoWidth);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
