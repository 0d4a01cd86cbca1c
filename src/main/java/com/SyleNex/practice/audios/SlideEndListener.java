package com.SyleNex.practice.audios;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.AudioQuestion;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Runs after the second slide finishes and resets the audio screen for the chosen target (1, 2 or
 * 3).
 */
public class SlideEndListener extends CAAnimationListener {

  public final SlideOutListener outerListener;

  public SlideEndListener(SlideOutListener listener) {

    this.outerListener = listener;
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    AudioDetails.setReady(outerListener.details, false);
    // Clears the held fill-after transform before the view is hidden and moved to the bottom.
    outerListener.view.clearAnimation();
    outerListener.view.setVisibility(View.INVISIBLE);
    AudioDetails.getPlayButton(outerListener.details).setVisibility(View.VISIBLE);
    AudioDetails.getPauseButton(outerListener.details).setVisibility(View.VISIBLE);
    AudioDetails.getNextButton(outerListener.details).setVisibility(View.VISIBLE);
    // Target-specific icons and time labels reappear only when the buffer position is 1 or 2.
    if (AudioDetails.getBufferPosition(outerListener.details) == 1 || AudioDetails.getBufferPosition(outerListener.details) == 2) {
      if (outerListener.target == 1) {
        AudioDetails.getPreviousIcon(outerListener.details).setVisibility(View.VISIBLE);
        AudioDetails.getStartTimeText(outerListener.details).setVisibility(View.VISIBLE);
      } else if (outerListener.target == 2) {
        AudioDetails.getSpeedIcon(outerListener.details).setVisibility(View.VISIBLE);
        AudioDetails.getEndTimeText(outerListener.details).setVisibility(View.VISIBLE);
      } else if (outerListener.target == 3) {
        AudioDetails.getBookmarkIcon(outerListener.details).setVisibility(View.VISIBLE);
        AudioDetails.getTitleText(outerListener.details).setVisibility(View.VISIBLE);
      }
    }
    AudioDetails.getPlayButton(outerListener.details).setEnabled(true);
    AudioDetails.getPauseButton(outerListener.details).setEnabled(true);
    AudioDetails.getNextButton(outerListener.details).setEnabled(true);
    if (!AudioDetails.isSeeking(outerListener.details)) {
      if (outerListener.target == 1) {
        AudioDetails.getPlayButton(outerListener.details).setText("");
        AudioDetails.getPreviousIcon(outerListener.details).setVisibility(View.VISIBLE);
      } else if (outerListener.target == 2) {
        AudioDetails.getPauseButton(outerListener.details).setText("");
        AudioDetails.getSpeedIcon(outerListener.details).setVisibility(View.VISIBLE);
      } else if (outerListener.target == 3) {
        AudioDetails.getNextButton(outerListener.details).setText("");
        AudioDetails.getBookmarkIcon(outerListener.details).setVisibility(View.VISIBLE);
      }
    }
    // The cast requires the view's parent to be a RelativeLayout, or this throws
    // ClassCastException.
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) outerListener.view.getLayoutParams();
    // An anchor of 0 removes the top rule, so only the bottom alignment remains.
    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
    outerListener.view.setLayoutParams(lp);
    AudioDetails.setQuestionArray(outerListener.details, AudioQuestion.getQuestions(AudioDetails.getAudioId(outerListener.details), null));
    AudioDetails.setSentenceArray(outerListener.details, new JSONArray());
    // Copies at most the first three questions; a missing index is logged and skipped, so the
    // array can hold fewer.
    for (int i = 0; i < 3; i++) {
      try {
        AudioDetails.getSentenceArray(outerListener.details).put(AudioDetails.getQuestionArray(outerListener.details).getJSONObject(i));
      } catch (JSONException e) {
        CAUtility.printStackTrace("AudioDetails", e);
      }
    }
    // While seeking or preparing, questions are not shown; the preparing flag is cleared instead.
    if (AudioDetails.isSeeking(outerListener.details) || AudioDetails.isPreparing(outerListener.details)) {
      AudioDetails.setPreparing(outerListener.details, false);
      AudioDetails.getDictionaryLayout(outerListener.details).setVisibility(View.GONE);
      if (AudioDetails.isSubtitleShown(outerListener.details)) {
        AudioDetails.getLoadingLayout(outerListener.details).setVisibility(View.VISIBLE);
        AudioDetails.getSubtitleLayout(outerListener.details).setVisibility(View.VISIBLE);
        AudioDetails.getCoinLayout(outerListener.details).setVisibility(View.GONE);
      }
    } else {
      AudioDetails.showQuestions(outerListener.details);
    }
  }
}
