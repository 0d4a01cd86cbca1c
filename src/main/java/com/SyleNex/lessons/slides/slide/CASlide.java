package com.SyleNex.lessons.slides.slide;

import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * One page of a lesson or quiz. The host (CALesson, CAQuiz) shows it with setVisibility(true)
 * when its page becomes current and hides it with setVisibility(false) when the learner leaves;
 * after the check button it passes on the result (quizResultAvailable), then tells the slide when
 * the result banner has gone (onBannerHideAnimationEnded). Slides report back through
 * CASlideMessageListener, which the host implements.
 */
public abstract class CASlide extends Fragment {

    public boolean visible;
    public int numberOfOptions;

    public CASlide() {
    }

    /**
     * @param visible true when this slide becomes the current page, false when it is left
     */
    public void setVisibility(boolean visible) {
        this.visible = visible;
    }

    public boolean getVisiblity() {
        return visible;
    }

    /**
     * The host has checked the answer this slide sent with enableCheckButton.
     */
    public void quizResultAvailable(boolean result) {
    }

    /**
     * The result banner shown after the check has finished hiding.
     */
    public void onBannerHideAnimationEnded() {
    }

    /**
     * The learner swiped away from this slide.
     */
    public void onSwipeOut() {
    }

    public void setNumberOfOptions(int numberOfOptions) {
        this.numberOfOptions = numberOfOptions;
    }

    public int getNumberOfOptions() {
        return numberOfOptions;
    }

    public boolean isOrientationPortrait() {
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isOrientationLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Width the text view takes for its text, measured without limits.
     */
    public int getTextViewWidth(TextView textView) {
        textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return textView.getMeasuredWidth();
    }
}
