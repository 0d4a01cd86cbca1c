/*
 * Restores the ebook screen when the slide-out animation of the answer view ends. It reads
 * everything through the TranslateOutListener that started it: the screen, the animated view and
 * the index of the used answer button. It hides the view and shows and enables the three answer
 * buttons, along with icons and labels that depend on the page and the button. It then pins the
 * view to the parent bottom and rebuilds the quiz array from the book's questions. Finally it
 * either only updates navigation or swaps the quiz panel back for the header and footer.
 */
package com.SyleNex.practice.ebookreading;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.SyleNex.common.CAAnimationListener;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Anim listener for slide out animation. This is for resetting the
 * animation layout parameters.
 */
public class SlideOutEndListener extends CAAnimationListener {
    /**
     * Source of the screen, the animated view and the 1-to-3 button index read by every step
     * below.
     */
    private final TranslateOutListener parent;
    public SlideOutEndListener(TranslateOutListener listener) {
        this.parent = listener;
    }
    @Override
    public void onAnimationEnd(Animation animation) {
        EbookNative.setAudioPlaying(parent.ebookNative, false);
        // TranslateOutListener starts this animation with fillAfter(true), so clearing it drops
        // the held end offset before the view is hidden.
        parent.view.clearAnimation();
        parent.view.setVisibility(View.INVISIBLE);
        EbookNative.getAnswerButton1(parent.ebookNative).setVisibility(View.VISIBLE);
        EbookNative.getAnswerButton2(parent.ebookNative).setVisibility(View.VISIBLE);
        EbookNative.getAnswerButton3(parent.ebookNative).setVisibility(View.VISIBLE);
        // Icon and label pairs come back only on pages 1 and 2, and buttonIndex picks one pair; an
        // index outside 1 to 3 shows none.
        if (EbookNative.getCurrentPage(parent.ebookNative) == 1 || EbookNative.getCurrentPage(parent.ebookNative) == 2) {
            if (parent.buttonIndex == 1) {
                EbookNative.getPlayIcon(parent.ebookNative).setVisibility(View.VISIBLE);
                EbookNative.getPageLabel(parent.ebookNative).setVisibility(View.VISIBLE);
            } else if (parent.buttonIndex == 2) {
                EbookNative.getStopIcon(parent.ebookNative).setVisibility(View.VISIBLE);
                EbookNative.getProgressLabel(parent.ebookNative).setVisibility(View.VISIBLE);
            } else if (parent.buttonIndex == 3) {
                EbookNative.getBookmarkIcon(parent.ebookNative).setVisibility(View.VISIBLE);
                EbookNative.getHeaderLabel(parent.ebookNative).setVisibility(View.VISIBLE);
            }
        }
        EbookNative.getAnswerButton1(parent.ebookNative).setEnabled(true);
        EbookNative.getAnswerButton2(parent.ebookNative).setEnabled(true);
        EbookNative.getAnswerButton3(parent.ebookNative).setEnabled(true);
        // With the quiz off, the used button loses its text and its icon is shown on any page.
        if (!EbookNative.isQuizEnabled(parent.ebookNative)) {
            if (parent.buttonIndex == 1) {
                EbookNative.getAnswerButton1(parent.ebookNative).setText("");
                EbookNative.getPlayIcon(parent.ebookNative).setVisibility(View.VISIBLE);
            } else if (parent.buttonIndex == 2) {
                EbookNative.getAnswerButton2(parent.ebookNative).setText("");
                EbookNative.getStopIcon(parent.ebookNative).setVisibility(View.VISIBLE);
            } else if (parent.buttonIndex == 3) {
                EbookNative.getAnswerButton3(parent.ebookNative).setText("");
                EbookNative.getBookmarkIcon(parent.ebookNative).setVisibility(View.VISIBLE);
            }
        }
        // The cast needs a RelativeLayout parent; turning ALIGN_PARENT_TOP off and
        // ALIGN_PARENT_BOTTOM on anchors the view at the bottom, and setLayoutParams applies it.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) parent.view.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        parent.view.setLayoutParams(params);
        // The quiz array is rebuilt with the first three questions of the current book; a missing
        // index is printed and skipped, so it can end up with fewer than three entries.
        EbookNative.setWordsJson(parent.ebookNative, EbookNative.getDatabase(parent.ebookNative).getQuestionDataFromTable(EbookNative.getBookName(parent.ebookNative)));
        EbookNative.setQuizJson(parent.ebookNative, new JSONArray());
        for (int i = 0; i < 3; i++) {
            try {
                EbookNative.getQuizJson(parent.ebookNative).put(EbookNative.getWordsJson(parent.ebookNative).getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // With the quiz off and no answer given, only navigation is updated; otherwise the
        // answered flag is cleared and the quiz panel gives way to the header and footer.
        if (!EbookNative.isQuizEnabled(parent.ebookNative)) {
            if (!EbookNative.isAnswered(parent.ebookNative)) {
                EbookNative.updateNavigation(parent.ebookNative);
                return;
            }
        }
        EbookNative.setAnswered(parent.ebookNative, false);
        EbookNative.getQuizPanel(parent.ebookNative).setVisibility(View.GONE);
        EbookNative.getFooterLayout(parent.ebookNative).setVisibility(View.VISIBLE);
        EbookNative.getHeaderLayout(parent.ebookNative).setVisibility(View.VISIBLE);
    }
}
