/*
 * The second stage of a two-part slide-out runs once the translate animation started by
 * SlideOutAnimatorListener ends. It restores the VideoDetails option buttons and icons, docks the
 * animated view at the bottom of its parent, and reloads the questions from the database. All of
 * its state comes through the listener it was built with: that listener's view, index and
 * VideoDetails screen, whose fields it changes directly.
 */
package com.SyleNex.practice.videos;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.SyleNex.common.CAAnimationListener;

public class SlideOutAnimationListener extends CAAnimationListener {

    final SlideOutAnimatorListener listener;

    public SlideOutAnimationListener(SlideOutAnimatorListener l) {
        listener = l;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // INVISIBLE rather than GONE keeps the view's space in the layout; clearing the animation
        // drops the fill-after offset.
        listener.videoDetails.isPlaying = false;
        listener.view.clearAnimation();
        listener.view.setVisibility(View.INVISIBLE);

        listener.videoDetails.option1Button.setVisibility(View.VISIBLE);
        listener.videoDetails.option2Button.setVisibility(View.VISIBLE);
        listener.videoDetails.option3Button.setVisibility(View.VISIBLE);
        // The index is compared with the current subtitleJson length. With length 5, index 3 shows
        // the play icon and title, 4 shows pause and word view, and 5 shows next and time; any
        // other index shows none of these.
        if(listener.videoDetails.lastPosition == 1 || listener.videoDetails.lastPosition == 2){
            if(listener.index == listener.videoDetails.subtitleJson.length() - 2){
                listener.videoDetails.playIcon.setVisibility(View.VISIBLE);
                listener.videoDetails.titleText.setVisibility(View.VISIBLE);
            } else if(listener.index == listener.videoDetails.subtitleJson.length() - 1){
                listener.videoDetails.pauseIcon.setVisibility(View.VISIBLE);
                listener.videoDetails.wordView.setVisibility(View.VISIBLE);
            } else if(listener.index == listener.videoDetails.subtitleJson.length()){
                listener.videoDetails.nextIcon.setVisibility(View.VISIBLE);
                listener.videoDetails.timeView.setVisibility(View.VISIBLE);
            }

        }
        listener.videoDetails. option1Button.setEnabled(true);
        listener.videoDetails. option2Button.setEnabled(true);
        listener.videoDetails. option3Button.setEnabled(true);
        // Outside fullscreen the same index mapping also clears the matching option button's text.
        if(!listener.videoDetails.isFullscreen){
            if(listener.index == listener.videoDetails.subtitleJson.length() - 2){
                listener.videoDetails.option1Button.setText("");
                listener.videoDetails. playIcon.setVisibility(View.VISIBLE);
            } else if(listener.index == listener.videoDetails.subtitleJson.length() - 1){
                listener.videoDetails.option2Button.setText("");
                listener.videoDetails. pauseIcon.setVisibility(View.VISIBLE);
            } else if(listener.index == listener.videoDetails.subtitleJson.length()){
                listener.videoDetails. option3Button.setText("");
                listener.videoDetails. nextIcon.setVisibility(View.VISIBLE);
            }
        }
        /*
         * The text container should be bottom aligned
         */
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listener.view.getLayoutParams();
        // The top rule is removed first; with both parent rules set the view would stretch between
        // top and bottom.
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        listener.view.setLayoutParams(params);
        /*
         * Reload the question data from the DB
          */
        listener.videoDetails.questionsJson = listener.videoDetails.databaseInterface.getVideoQuestionDataFromTable(listener.videoDetails.videoId, listener.videoDetails.connectionAttempts);
        Log.d("YVNHMQ","level  1i s "+listener.videoDetails.questionsJson);
        // subtitleJson now refers to the freshly loaded questions, so later length checks use the
        // reloaded data.
        listener.videoDetails.subtitleJson = listener.videoDetails.questionsJson;
        // In fullscreen or while subtitles show, the top layout is hidden instead of reprocessing
        // subtitles. The word container and saved state are shown only when answered and not yet
        // ready to play.
        if (listener.videoDetails.isFullscreen || listener.videoDetails.isSubtitleVisible) {
            listener.videoDetails.isSubtitleVisible = false;
            listener.videoDetails.topLayout.setVisibility(View.GONE);
            if (listener.videoDetails.isAnswered && !listener.videoDetails.isReadyToPlay) {
                listener.videoDetails.wordContainer.setVisibility(View.VISIBLE);
                listener.videoDetails.savedState.setVisibility(View.VISIBLE);
                listener.videoDetails.hintContainer.setVisibility(View.GONE);
            }
        } else {
            // Otherwise the screen rebuilds its subtitle views from the reloaded data.
            listener.videoDetails.processSubtitles();
        }
    }
}
