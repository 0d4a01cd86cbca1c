/*
 * Finishes the second stage of a question panel's slide-out: when the downward TranslateAnim
 * started by SlideOutListener ends, it leaves fullscreen, hides the panel and re-enables the three
 * answer buttons. It also shows extra controls picked by how far the question index is from the
 * end of the questions array. Then it pins the panel to the parent bottom and reloads the video's
 * questions from the database into the VideoDetailsNew state. Last, it either advances to the next
 * question or closes the answer layout and restores the subtitle views.
 */
package com.SyleNex.practice.videos;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.SyleNex.common.CAAnimationListener;

public class SlideOutEndListener extends CAAnimationListener {

    /**
     * Listener that started this animation; its videoDetails, view and index supply all the state
     * read here.
     */
    public final SlideOutListener outer;

    public SlideOutEndListener(SlideOutListener slideOutListener) {
        outer = slideOutListener;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        VideoDetailsNew.setFullscreen(outer.videoDetails, false);
        // The animation ran with fillAfter, so it is cleared here before the view is hidden and
        // its layout rules change; otherwise the end offset would stay applied.
        outer.view.clearAnimation();
        outer.view.setVisibility(View.INVISIBLE);
        VideoDetailsNew.getAnswerButton1(outer.videoDetails).setVisibility(View.VISIBLE);
        VideoDetailsNew.getAnswerButton2(outer.videoDetails).setVisibility(View.VISIBLE);
        VideoDetailsNew.getAnswerButton3(outer.videoDetails).setVisibility(View.VISIBLE);
        // Only results 1 and 2 reveal extra controls; with a questions array of length 5, index 3
        // shows the close button and coin text 1, index 4 the play/pause button and coin text 2,
        // and index 5 the thumbnail and coin text 3.
        if (VideoDetailsNew.getLastAnswerResult(outer.videoDetails) == 1 || VideoDetailsNew.getLastAnswerResult(outer.videoDetails) == 2) {
            if (outer.index == VideoDetailsNew.getQuestionsArray(outer.videoDetails).length() - 2) {
                VideoDetailsNew.getCloseButton(outer.videoDetails).setVisibility(View.VISIBLE);
                VideoDetailsNew.getCoinText1(outer.videoDetails).setVisibility(View.VISIBLE);
            } else if (outer.index == VideoDetailsNew.getQuestionsArray(outer.videoDetails).length() - 1) {
                VideoDetailsNew.getPlayPauseButton(outer.videoDetails).setVisibility(View.VISIBLE);
                VideoDetailsNew.getCoinText2(outer.videoDetails).setVisibility(View.VISIBLE);
            } else if (outer.index == VideoDetailsNew.getQuestionsArray(outer.videoDetails).length()) {
                VideoDetailsNew.getThumbnailImage(outer.videoDetails).setVisibility(View.VISIBLE);
                VideoDetailsNew.getCoinText3(outer.videoDetails).setVisibility(View.VISIBLE);
            }
        }
        VideoDetailsNew.getAnswerButton1(outer.videoDetails).setEnabled(true);
        VideoDetailsNew.getAnswerButton2(outer.videoDetails).setEnabled(true);
        VideoDetailsNew.getAnswerButton3(outer.videoDetails).setEnabled(true);

        // When not ready, the same index cases instead empty the text of the matching answer
        // button and show its control, without the coin texts.
        if (!VideoDetailsNew.isReady(outer.videoDetails)) {
            if (outer.index == VideoDetailsNew.getQuestionsArray(outer.videoDetails).length() - 2) {
                VideoDetailsNew.getAnswerButton1(outer.videoDetails).setText("");
                VideoDetailsNew.getCloseButton(outer.videoDetails).setVisibility(View.VISIBLE);
            } else if (outer.index == VideoDetailsNew.getQuestionsArray(outer.videoDetails).length() - 1) {
                VideoDetailsNew.getAnswerButton2(outer.videoDetails).setText("");
                VideoDetailsNew.getPlayPauseButton(outer.videoDetails).setVisibility(View.VISIBLE);
            } else if (outer.index == VideoDetailsNew.getQuestionsArray(outer.videoDetails).length()) {
                VideoDetailsNew.getAnswerButton3(outer.videoDetails).setText("");
                VideoDetailsNew.getThumbnailImage(outer.videoDetails).setVisibility(View.VISIBLE);
            }
        }

        // Drops the parent-top rule and sets parent-bottom, so the hidden panel rests at the
        // bottom for its next appearance.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) outer.view.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,1);
        outer.view.setLayoutParams(layoutParams);
        // Questions are read again from the database by video and course id before the next
        // question is chosen.
        VideoDetailsNew.setQuestions(outer.videoDetails, VideoDetailsNew.getDatabase(outer.videoDetails).getVideoQuestionDataFromTable(VideoDetailsNew.getVideoId(outer.videoDetails), VideoDetailsNew.getCourseId(outer.videoDetails)));
        VideoDetailsNew.setQuestionsArray(outer.videoDetails, VideoDetailsNew.getQuestions(outer.videoDetails));

        // Advances only when not ready and the slide-out did not come from a back press; any other
        // case takes the else branch.
        if (!VideoDetailsNew.isReady(outer.videoDetails) && !VideoDetailsNew.isFromBackPress(outer.videoDetails)) {
            VideoDetailsNew.advanceToNextQuestion(outer.videoDetails);
        } else {
            // Resetting the flag means a later slide-out that is not ready takes the advance
            // branch again.
            VideoDetailsNew.setFromBackPress(outer.videoDetails,false);
            VideoDetailsNew.getAnswerLayout(outer.videoDetails).setVisibility(View.GONE);
            // Mute icon and subtitles return only in portrait when the video has subtitles, and
            // the loading layout is hidden with them.
            if (VideoDetailsNew.hasSubtitles(outer.videoDetails)&& !VideoDetailsNew.isLandscape(outer.videoDetails)) {
                VideoDetailsNew.getMuteIcon(outer.videoDetails).setVisibility(View.VISIBLE);
                VideoDetailsNew.getSubtitleLayout(outer.videoDetails).setVisibility(View.VISIBLE);
                VideoDetailsNew.getLoadingLayout(outer.videoDetails).setVisibility(View.GONE);
            }
        }
    }
}
