// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no registry serves.
// An androidx Fragment that hands out a player once it has started; its view is an empty frame
// (no video is drawn). The player is released when the fragment is destroyed.
package com.google.android.youtube.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    private YouTubePlayer.OnInitializedListener listener;
    private YouTubePlayer player;

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        this.listener = listener;
        if (isResumed()) {
            handOutPlayer();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        if (player == null && listener != null) {
            handOutPlayer();
        }
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    private void handOutPlayer() {
        player = new YouTubePlayer();
        listener.onInitializationSuccess(this, player, false);
    }
}
