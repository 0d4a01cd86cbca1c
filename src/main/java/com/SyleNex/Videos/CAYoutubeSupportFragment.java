/*
 * Wraps the YouTube support fragment so that a click on its root view calls the ToggleListener
 * given at construction; the host activity is only kept in a public field for callers to read.
 */
package com.SyleNex.Videos;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.youtube.player.YouTubePlayerSupportFragment;

/**
 * The lesson slides' YouTube player: a tap on the player hands over to the slide's ToggleListener,
 * which pauses or resumes the video.
 */
public class CAYoutubeSupportFragment extends YouTubePlayerSupportFragment {

    public interface ToggleListener {
        void toggleControls();
    }

    public final Activity hostActivity;
    public final ToggleListener toggleListener;

    /**
     * Leaves both fields null, so a fragment built this way ignores taps on the player.
     */
    public CAYoutubeSupportFragment() {
        this(null, null);
    }

    public CAYoutubeSupportFragment(Activity hostActivity, ToggleListener toggleListener) {
        this.hostActivity = hostActivity;
        this.toggleListener = toggleListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setOnClickListener(v -> {
            // Guards against the null listener that the no-arg constructor leaves.
            if (toggleListener != null) {
                toggleListener.toggleControls();
            }
        });
        return view;
    }
}
