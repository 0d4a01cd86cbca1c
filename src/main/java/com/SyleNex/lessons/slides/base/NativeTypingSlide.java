/*
 * Turns a typing slide into a translate exercise with a listen button. onCreateView extends the
 * parent's view: it moves the text to translate 56 dp from the left to make room for a listen
 * icon, and tapping the icon speaks that text. When the slide becomes visible, the heading comes
 * from a string resource and the text is spoken automatically if the IS_TTS_SOUND_ON preference is
 * on, which it is by default. The parent's own visibility handling runs after that.
 */
package com.SyleNex.lessons.slides.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.helloenglish.ielts.R;

public abstract class NativeTypingSlide extends TypingSlide {

    public String headingText = "Translate";
    public TextView toBeTranslatedView;
    public ImageView listenIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        toBeTranslatedView = (TextView) rootView.findViewById(R.id.to_be_translated);

        RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) toBeTranslatedView.getLayoutParams());
        layoutParams.leftMargin = CAUtility.dpToPx(56, getActivity());
        toBeTranslatedView.setLayoutParams(layoutParams);

        listenIcon = (ImageView) rootView.findViewById(R.id.listen_icon);
        listenIcon.setVisibility(View.VISIBLE);
        listenIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakLearningLanguageText(getToBeTranslated().toString());
            }
        });
        return rootView;
    }

    @Override
    public void slideIsVisible() {
        headingText = getResources().getString(R.string.typing_slide_native);
        setHeading(headingText);
        if(Preferences.get(getActivity(), "IS_TTS_SOUND_ON", true))
            speakLearningLanguageText(getToBeTranslated().toString());
        // The parent runs last, so the heading and speech are set up before its own handling.
        super.slideIsVisible();
    }
}
