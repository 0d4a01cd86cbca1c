/*
 * Finishes a question panel's slide-out. When the translate animation started by SlideOutListener
 * ends, it hides the panel and restores the three question buttons. It then docks the panel to the
 * parent's bottom edge and reloads the questions for the current audio from local storage. All
 * AudioDetails state is read and written through that class's static accessors, using the details,
 * view and target carried by the wrapped SlideOutListener. The target (1 to 3) picks which
 * button's icon and label are restored, and the finished and exiting flags decide whether the
 * sentence area is shown or the player is reset.
 */
package com.SyleNex.practice.audios;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.AudioQuestion;

import org.json.JSONArray;
import org.json.JSONException;

public class SlideEndListener extends CAAnimationListener {

  public final SlideOutListener outerListener;

  public SlideEndListener(SlideOutListener listener) {

    this.outerListener = listener;
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    AudioDetails.setLoaded(outerListener.details, false);
    // The animation uses fillAfter, so it is cleared first; otherwise the panel would keep being
    // drawn at its translated position.
    outerListener.view.clearAnimation();
    outerListener.view.setVisibility(View.INVISIBLE);
    AudioDetails.getQuestion1Button(outerListener.details).setVisibility(View.VISIBLE);
    AudioDetails.getQuestion2Button(outerListener.details).setVisibility(View.VISIBLE);
    AudioDetails.getQuestion3Button(outerListener.details).setVisibility(View.VISIBLE);
    // Target-specific icons and coin labels reappear only when the answer status is 1 or 2.
    if (AudioDetails.getAnswerStatus(outerListener.details) == 1 || AudioDetails.getAnswerStatus(outerListener.details) == 2) {
      if (outerListener.target == 1) {
        AudioDetails.getQuestion1Icon(outerListener.details).setVisibility(View.VISIBLE);
        AudioDetails.getCoinText1(outerListener.details).setVisibility(View.VISIBLE);
      } else if (outerListener.target == 2) {
        AudioDetails.getQuestion2Icon(outerListener.details).setVisibility(View.VISIBLE);
        AudioDetails.getCoinText2(outerListener.details).setVisibility(View.VISIBLE);
      } else if (outerListener.target == 3) {
        AudioDetails.getQuestion3Icon(outerListener.details).setVisibility(View.VISIBLE);
        AudioDetails.getTitleText(outerListener.details).setVisibility(View.VISIBLE);
      }
    }
    // All three buttons are re-enabled whatever the target, so any question can be tapped again.
    AudioDetails.getQuestion1Button(outerListener.details).setEnabled(true);
    AudioDetails.getQuestion2Button(outerListener.details).setEnabled(true);
    AudioDetails.getQuestion3Button(outerListener.details).setEnabled(true);
    if (!AudioDetails.isFinished(outerListener.details)) {
      // Only the target's button is blanked and given its icon, while the lesson is not finished.
      if (outerListener.target == 1) {
        AudioDetails.getQuestion1Button(outerListener.details).setText("");
        AudioDetails.getQuestion1Icon(outerListener.details).setVisibility(View.VISIBLE);
      } else if (outerListener.target == 2) {
        AudioDetails.getQuestion2Button(outerListener.details).setText("");
        AudioDetails.getQuestion2Icon(outerListener.details).setVisibility(View.VISIBLE);
      } else if (outerListener.target == 3) {
        AudioDetails.getQuestion3Button(outerListener.details).setText("");
        AudioDetails.getQuestion3Icon(outerListener.details).setVisibility(View.VISIBLE);
      }
    }
    // The cast needs the panel's parent to be a RelativeLayout. A rule value of 0 removes top
    // alignment, so only bottom alignment stays.
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) outerListener.view.getLayoutParams();
    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
    outerListener.view.setLayoutParams(lp);
    AudioDetails.setAllQuestions(outerListener.details, AudioQuestion.getQuestions(AudioDetails.getAudioId(outerListener.details), null));
    AudioDetails.setDisplayedQuestions(outerListener.details, new JSONArray());
    // Copies the first three questions. If fewer than three are stored, getJSONObject throws for
    // the missing index, the error is logged, and the displayed list ends up shorter.
    for (int i = 0; i < 3; i++) {
      try {
        AudioDetails.getDisplayedQuestions(outerListener.details).put(AudioDetails.getAllQuestions(outerListener.details).getJSONObject(i));
      } catch (JSONException e) {
        CAUtility.printStackTrace("AudioDetails", e);
      }
    }
    // Once finished or exiting, questions are not shown; the exiting flag is cleared instead.
    if (AudioDetails.isFinished(outerListener.details) || AudioDetails.isExiting(outerListener.details)) {
      AudioDetails.setExiting(outerListener.details, false);
      AudioDetails.getFooter(outerListener.details).setVisibility(View.GONE);
      if (AudioDetails.hasSubtitles(outerListener.details)) {
        AudioDetails.getLoadingLayout2(outerListener.details).setVisibility(View.VISIBLE);
        AudioDetails.getSentenceLayout(outerListener.details).setVisibility(View.VISIBLE);
        AudioDetails.getCoinLayout(outerListener.details).setVisibility(View.GONE);
      }
    } else {
      // The player is reset only when neither the finished nor the exiting flag is set.
      AudioDetails.resetPlayerState(outerListener.details);
    }
  }
}
