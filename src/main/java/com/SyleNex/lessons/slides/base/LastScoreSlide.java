/*
 * Builds the lesson intro page. questionCount and perQuesCoins are read from the fragment
 * arguments once, when the view is built. The best earlier score is asked of the host each time
 * the page becomes visible, so it always shows the current value, and continue is enabled right
 * away.
 */
package com.SyleNex.lessons.slides.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.SyleNex.lessons.slides.slide.CASlide;
import com.SyleNex.lessons.slides.slide.CASlideMessageListener;
import com.helloenglish.ielts.R;

/**
 * The page after the title: how many questions the lesson asks, the coins each right answer
 * earns, and the best score of an earlier attempt.
 */
public class LastScoreSlide extends CASlide {

    public int questionCount;
    public int perQuesCoins;
    public TextView questionsView;
    public TextView lastScoreView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.slide_last_score, container, false);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments both stay 0, and the text then reads zero questions and zero
            // coins.
            questionCount = args.getInt("questionCount", 0);
            perQuesCoins = args.getInt("perQuesCoins", 0);
        }
        questionsView = (TextView) rootView.findViewById(R.id.questions_text);
        lastScoreView = (TextView) rootView.findViewById(R.id.last_score_text);
        questionsView.setText(getString(R.string.last_score_slide_questions, questionCount, perQuesCoins));
        return rootView;
    }

    @Override
    public void setVisibility(boolean visible) {
        super.setVisibility(visible);
        if (visible && getActivity() instanceof CASlideMessageListener) {
            CASlideMessageListener listener = (CASlideMessageListener) getActivity();
            int lastScore = listener.getLastHighestEarnedCoins();
            // A value of 0 or less counts as no earlier attempt with coins, so the best-score line
            // is hidden.
            if (lastScore > 0) {
                // The second number is the maximum: for example, 10 questions × 5 coins gives the
                // best score out of 50.
                lastScoreView.setText(getString(R.string.last_score_slide_best, lastScore, questionCount * perQuesCoins));
                lastScoreView.setVisibility(View.VISIBLE);
            } else {
                lastScoreView.setVisibility(View.GONE);
            }
            listener.enableContinueButton(null);
        }
    }
}
