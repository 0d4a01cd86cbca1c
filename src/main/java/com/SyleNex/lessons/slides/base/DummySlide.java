package com.SyleNex.lessons.slides.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.SyleNex.lessons.slides.slide.CASlide;
import com.SyleNex.lessons.slides.slide.CASlideMessageListener;

/**
 * The slide used when no real slide can be built for a position: an empty page that lets the
 * learner continue at once.
 */
public class DummySlide extends CASlide {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void setVisibility(boolean visible) {
        super.setVisibility(visible);
        if (visible && getActivity() instanceof CASlideMessageListener) {
            ((CASlideMessageListener) getActivity()).enableContinueButton(null);
        }
    }
}
