/*
 * Starts playback of one dubbing sentence when its row is tapped. onClick swaps the row's
 * controls, pauses the video and tells DubbingGame which sentence and file to use. It then splits
 * the text into one or two lines and times a highlight across them with two ValueAnimators whose
 * listeners widen firstFrame and secondFrame. A Timer running CountdownTask counts the shared
 * game.currentPosition2 down from the sentence length, moving the progress bar until
 * ResetViewsRunnable restores the row.
 */
package com.SyleNex.practice.dubbinggame;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.helloenglish.ielts.R;

import java.util.Timer;

public class SentenceClickListener implements View.OnClickListener {
    public final DubbingGame.IndividualSrtListAdapter listAdapter;
    public final RelativeLayout playLayout;
    public final RelativeLayout stopLayout;
    public final LinearLayout controlsLayout;
    public final View firstView;
    public final View secondView;
    public final View thirdView;
    public final RelativeLayout firstCircle;
    public final RelativeLayout secondCircle;
    public final ImageView firstIcon;
    public final ImageView secondIcon;
    public final int position;
    public final TextView durationText;
    public final ProgressBar progressBar;
    public final TextView hintText;
    public final RelativeLayout hintLayout;
    public final String sentence;
    public final TextView firstLineText;
    public final TextView secondLineText;
    public final TextView firstHighlightText;
    public final TextView secondHighlightText;
    public final FrameLayout firstFrame;
    public final FrameLayout secondFrame;

    public SentenceClickListener(DubbingGame.IndividualSrtListAdapter listAdapter, RelativeLayout playLayout, RelativeLayout stopLayout, LinearLayout controlsLayout, View firstView, View secondView, View thirdView, RelativeLayout firstCircle, RelativeLayout secondCircle, ImageView firstIcon, ImageView secondIcon, int position, TextView durationText, ProgressBar progressBar, TextView hintText, RelativeLayout hintLayout, String sentence, TextView firstLineText, TextView secondLineText, TextView firstHighlightText, TextView secondHighlightText, FrameLayout firstFrame, FrameLayout secondFrame) {
        this.listAdapter = listAdapter;
        this.playLayout = playLayout;
        this.stopLayout = stopLayout;
        this.controlsLayout = controlsLayout;
        this.firstView = firstView;
        this.secondView = secondView;
        this.thirdView = thirdView;
        this.firstCircle = firstCircle;
        this.secondCircle = secondCircle;
        this.firstIcon = firstIcon;
        this.secondIcon = secondIcon;
        this.position = position;
        this.durationText = durationText;
        this.progressBar = progressBar;
        this.hintText = hintText;
        this.hintLayout = hintLayout;
        this.sentence = sentence;
        this.firstLineText = firstLineText;
        this.secondLineText = secondLineText;
        this.firstHighlightText = firstHighlightText;
        this.secondHighlightText = secondHighlightText;
        this.firstFrame = firstFrame;
        this.secondFrame = secondFrame;
    }

    @Override
    public void onClick(View view) {

        // Hides both buttons and disables play so the row can't be restarted mid-playback, and
        // stops the parent from intercepting touches until ResetViewsRunnable allows it again.
        playLayout.setVisibility(View.INVISIBLE);
        stopLayout.setVisibility(View.INVISIBLE);
        playLayout.setEnabled(false);
        DubbingGame.layoutViews(listAdapter.game, controlsLayout, firstView, secondView, thirdView);
        playLayout.getParent().requestDisallowInterceptTouchEvent(true);
        ((View) (firstCircle.getParent())).setAlpha(0);
        ((View) (secondCircle.getParent())).setAlpha(0);

        // The video is paused only when a video view exists and is playing.
        if (DubbingGame.getVideoView(listAdapter.game) != null && DubbingGame.getVideoView(listAdapter.game).isPlaying()) {
            DubbingGame.getVideoView(listAdapter.game).pause();
        }
        secondCircle.setBackgroundResource(R.drawable.circle_grey_9);
        firstIcon.setImageResource(R.drawable.ic_play_arrow_white_24dp);
        firstCircle.setBackgroundResource(R.drawable.circle_grey_9);
        secondIcon.setImageResource(R.drawable.ic_play_arrow_white_24dp);
        DubbingGame.animateViewPosition(listAdapter.game, playLayout, (position + 1));
        DubbingGame.setVideoFilePath(listAdapter.game, (String) listAdapter.getItem(position).get("sentence"));
        DubbingGame.setCurrentVideoIndex(listAdapter.game, position);
        // start and end are millisecond strings, and a non-numeric value makes parseInt throw. For
        // 1000 and 3500 the label reads "2.5s".
        int startMs = Integer.parseInt((String) listAdapter.getItem(position).get("start"));
        int endMs = Integer.parseInt((String) listAdapter.getItem(position).get("end"));
        durationText.setText((endMs - startMs) / 1000.0f + "s");
        progressBar.setProgress(0);
        hintText.setVisibility(View.GONE);
        hintLayout.setVisibility(View.VISIBLE);
        // Cancelling the previous timer keeps a single countdown running when another sentence is
        // tapped before the last one finished.
        if (DubbingGame.getRecordTimer(listAdapter.game) != null) {
            DubbingGame.getRecordTimer(listAdapter.game).cancel();
        }
        // Remaining milliseconds, shared with CountdownTask, which lowers it and drives the
        // progress bar from it.
        listAdapter.game.currentPosition2 = endMs - startMs;
        int webdelay = 100;
        // Per-word share after subtracting webdelay: 2500 ms over 5 words gives (2500 - 100) / 5 =
        // 480 ms. Words are counted by single spaces, so a double space adds an empty word.
        int timeForEachWord = (Integer.parseInt((String) listAdapter.getItem(position).get("end")) - Integer.parseInt((String) listAdapter.getItem(position).get("start")) - webdelay) / sentence.split(" ").length;
        int firstLineDuration = 0;
        int secondLineDuration = 0;
        int textWidth = sentence.length();
        String firstLineSentence = "";
        String secondLineSentence = "";
        // Long sentences are split into two lines once the first reaches 25 characters
        if (textWidth > 25) {
            String[] sentenceStrings = sentence.split(" ");
            for (int n = 0; n < sentenceStrings.length; n++) {
                // Words go to the first line until its text, trailing spaces included, reaches 25
                // characters; all later words then go to the second. "The quick brown fox " is 20
                // characters, adding "jumps " makes 26, so the rest goes to line two.
                if (firstLineSentence.length() >= 25) {
                    secondLineSentence = secondLineSentence + sentenceStrings[n] + " ";
                } else {
                    firstLineSentence = firstLineSentence + sentenceStrings[n] + " ";
                }
            }
            firstLineSentence = firstLineSentence.trim();
            secondLineSentence = secondLineSentence.trim();
            // Each line's highlight lasts its word count times the per-word time; 5 and 3 words at
            // 480 ms give 2400 and 1440 ms.
            firstLineDuration = firstLineSentence.split(" ").length * timeForEachWord;
            secondLineDuration = secondLineSentence.split(" ").length * timeForEachWord;

            firstLineText.setText(firstLineSentence);
            secondLineText.setText(secondLineSentence);
            firstHighlightText.setText(firstLineSentence);
            secondHighlightText.setText(secondLineSentence);
            secondLineText.setVisibility(View.VISIBLE);
        } else {
            firstLineSentence = sentence;
            // A short sentence is one line, highlighted over the whole duration minus webdelay.
            firstLineDuration = (Integer.parseInt((String) listAdapter.getItem(position).get("end")) - Integer.parseInt((String) listAdapter.getItem(position).get("start")) - webdelay);
            firstLineText.setText(firstLineSentence);
            firstHighlightText.setText(firstLineSentence);
            secondLineText.setVisibility(View.GONE);
            firstFrame.setVisibility(View.VISIBLE);
            secondFrame.setVisibility(View.GONE);
        }
        // A sentence shorter than webdelay gives a negative length, which
        // ValueAnimator.setDuration rejects with an exception, so it is clamped to 0.
        firstLineDuration = Math.max(0, firstLineDuration);

        firstLineText.setVisibility(View.VISIBLE);
        // measure(0, 0) asks for the unconstrained size, giving each line's full text width in
        // pixels. The highlight texts get these widths so they keep the plain lines' layout while
        // their frames are widened from 0.
        firstLineText.measure(0, 0);
        secondLineText.measure(0, 0);
        textWidth = firstLineText.getMeasuredWidth();
        int textWidth2 = secondLineText.getMeasuredWidth();
        firstHighlightText.getLayoutParams().width = textWidth;
        secondHighlightText.getLayoutParams().width = textWidth2;

        // Stops the previous sentence's animators; exceptions are ignored so the new animators are
        // still created.
        try {
            DubbingGame.getFadeAnimator(listAdapter.game).cancel();
            DubbingGame.getScrollAnimator(listAdapter.game).cancel();
        } catch (Exception e) {
        }

        // The first frame widens from 0 to the first line's width over firstLineDuration through
        // WidthAnimatorListener.
        DubbingGame.setFadeAnimator(listAdapter.game, ValueAnimator.ofInt(0, textWidth));
        DubbingGame.getFadeAnimator(listAdapter.game).setDuration(firstLineDuration);
        DubbingGame.getFadeAnimator(listAdapter.game).addUpdateListener(new WidthAnimatorListener(this));
        DubbingGame.getFadeAnimator(listAdapter.game).start();
        firstFrame.setVisibility(View.VISIBLE);

        if (secondLineSentence.length() > 0) {
            DubbingGame.setScrollAnimator(listAdapter.game, ValueAnimator.ofInt(0, textWidth2));
            DubbingGame.getScrollAnimator(listAdapter.game).setDuration(secondLineDuration);
            // The second line starts webdelay / 2 = 50 ms before the first ends, after 2350 ms for
            // a 2400 ms first line. It stays invisible until the first update from
            // ShowWidthAnimatorListener.
            DubbingGame.getScrollAnimator(listAdapter.game).setStartDelay(firstLineDuration - webdelay / 2);
            DubbingGame.getScrollAnimator(listAdapter.game).addUpdateListener(new ShowWidthAnimatorListener(this));
            secondFrame.setVisibility(View.INVISIBLE);
            DubbingGame.getScrollAnimator(listAdapter.game).start();
        } else {
            secondFrame.setVisibility(View.GONE);
        }
        DubbingGame.setRecordTimer(listAdapter.game, new Timer());
        // Ticks every 50 ms after a 50 ms delay, matching the 50 ms that CountdownTask subtracts
        // on each run.
        DubbingGame.getRecordTimer(listAdapter.game).schedule(new CountdownTask(this, endMs, startMs), webdelay / 2, webdelay / 2);
    }
}
