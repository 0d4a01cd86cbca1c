/*
 * Base for slides that take a typed answer. A template fills in the prompt, heading, correct
 * answer and data key. Each edit sends the trimmed input and the correct answer to the host
 * through enableCheckButton, or disables the check button when the input is blank. The host
 * reports its verdict through quizResultAvailable. A right answer locks the input and enables
 * continue with a result bundle stored under the slide data key.
 */
package com.SyleNex.lessons.slides.base;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.SyleNex.lessons.slides.slide.CASlide;
import com.SyleNex.lessons.slides.slide.CASlideMessageListener;
import com.helloenglish.ielts.R;

/**
 * A slide on which the learner types the answer to a prompt (a sentence to translate or a word
 * to fill in). Typing enables the check button; the host compares the typed text with the answer.
 */
public abstract class TypingSlide extends CASlide {

    public TextView heading;
    public TextView toBeTranslated;
    public EditText answerInput;
    public CASlideMessageListener listener;
    /**
     * Kept in a field so that setToBeTranslated can run before the view exists; onCreateView then
     * applies it.
     */
    public CharSequence toBeTranslatedText = "";
    public String correctAnswer = "";
    public String slideDataKey;
    public String mslideId;
    /**
     * resultAvailable and result both true means the answer was checked and right; that state
     * freezes the text watcher.
     */
    public boolean resultAvailable;
    public boolean result;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.slide_type_typing, container, false);
        try {
            // Fails fast with a clearer message when the host activity does not implement the
            // listener.
            listener = (CASlideMessageListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement CASlideMessageListener.");
        }
        heading = (TextView) rootView.findViewById(R.id.heading);
        toBeTranslated = (TextView) rootView.findViewById(R.id.to_be_translated);
        answerInput = (EditText) rootView.findViewById(R.id.typing_answer);
        toBeTranslated.setText(toBeTranslatedText);
        answerInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Once the answer was judged right, further edits no longer re-enable the check
                // button.
                if (resultAvailable && result) {
                    return;
                }
                // An edit after a wrong verdict clears the result, so a new check can run and
                // slideIsVisible will not enable continue.
                resultAvailable = false;
                if (s.toString().trim().length() > 0) {
                    Bundle data = new Bundle();
                    // The text is sent trimmed: for example, "  cat " is sent as "cat".
                    data.putString("selectedOption", s.toString().trim());
                    data.putString("correctOption", correctAnswer);
                    // slide_id is added only when a slide id has been set.
                    if (mslideId != null) {
                        data.putString("slide_id", mslideId);
                    }
                    listener.enableCheckButton(data, false);
                } else {
                    listener.disableCheckButton();
                }
            }
        });
        return rootView;
    }

    public final CharSequence getToBeTranslated() {
        return toBeTranslatedText;
    }

    public final void setToBeTranslated(CharSequence text) {
        toBeTranslatedText = text;
        if (toBeTranslated != null) {
            toBeTranslated.setText(text);
        }
    }

    public final void setHeading(CharSequence text) {
        // This needs the view to be built, because heading is null before onCreateView.
        heading.setText(text);
    }

    public final void setAnswer(String answer) {
        correctAnswer = answer;
    }

    public final String getSlideDataKey() {
        return slideDataKey;
    }

    public final void setSlideDataKey(String key) {
        slideDataKey = key;
    }

    public final void speakLearningLanguageText(String text) {
        listener.speakLearningLanguageWord(text);
    }

    @Override
    public void setVisibility(boolean visible) {
        super.setVisibility(visible);
        if (visible) {
            slideIsVisible();
        }
    }

    public void slideIsVisible() {
        // When the learner comes back to a slide already answered right, continue is enabled again
        // with the same data.
        if (resultAvailable && result) {
            enableContinueButton();
        }
    }

    @Override
    public void quizResultAvailable(boolean result) {
        resultAvailable = true;
        this.result = result;
        if (result) {
            // Disabling the input keeps the right answer from being changed after the check.
            answerInput.setEnabled(false);
            enableContinueButton();
        }
    }

    @Override
    public void onBannerHideAnimationEnded() {
        super.onBannerHideAnimationEnded();
        // Continue is allowed after a wrong answer too.
        listener.allowContinue();
    }

    public void enableContinueButton() {
        Bundle data = new Bundle();
        // The result is nested under the data key, for example "slide3" → {selectedOption,
        // correctOption, cleared}.
        data.putString("selectedOption", answerInput.getText().toString().trim());
        data.putString("correctOption", correctAnswer);
        data.putBoolean("cleared", result);
        Bundle extraInfo = new Bundle();
        extraInfo.putBundle(getSlideDataKey(), data);
        listener.enableContinueButton(extraInfo);
    }
}
