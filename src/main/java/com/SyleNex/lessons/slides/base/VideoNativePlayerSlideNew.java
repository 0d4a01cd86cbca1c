package com.SyleNex.lessons.slides.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.SyleNex.lessons.slides.slide.CASlide;
import com.SyleNex.lessons.slides.slide.CASlideMessageListener;
import com.helloenglish.ielts.R;

import java.io.File;

/**
 * A lesson video played in the app's own player. The video file sits with the lesson's media in
 * the "Downloadable Lessons" folder; the learner may continue at any time.
 */
public class VideoNativePlayerSlideNew extends CASlide {

    public TextView titleView;
    public TextView proNoticeView;
    public VideoView videoView;
    public String videoPath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.slide_type_native_video, container, false);
        titleView = (TextView) rootView.findViewById(R.id.heading);
        proNoticeView = (TextView) rootView.findViewById(R.id.pro_notice);
        videoView = (VideoView) rootView.findViewById(R.id.lessonVideo);
        Bundle args = getArguments();
        if (args != null) {
            titleView.setText(args.getString("title", ""));
            videoPath = getActivity().getFilesDir() + "/Downloadable Lessons/" + args.getString("video", "");
        }
        return rootView;
    }

    @Override
    public void setVisibility(boolean visible) {
        super.setVisibility(visible);
        if (visible) {
            if (videoPath != null && new File(videoPath).isFile()) {
                videoView.setVideoPath(videoPath);
                videoView.setVisibility(View.VISIBLE);
                videoView.start();
            }
            ((CASlideMessageListener) getActivity()).enableContinueButton(null);
        } else if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    /**
     * The video is for Pro users only: the player is replaced by a notice.
     */
    public void showProPurchase() {
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.setVisibility(View.GONE);
        }
        if (proNoticeView != null) {
            proNoticeView.setVisibility(View.VISIBLE);
        }
    }
}
