/*
 * Handles the end of a clip. It stops the intro video, turns on auto-continue and reports the
 * recognized text to the utterance listener. It then cancels the current fragment's interval timer
 * if one is set, and posts NeutralSmileRunnable through the UI handler after 100 ms.
 */
package com.SyleNex.practice.speaknlearn;

import android.media.MediaPlayer;
import android.util.Log;

public class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    public final ConversationGameAvatarNew avatar;
    /**
     * stage is only logged; speaker and text are read later by NeutralSmileRunnable.
     */
    public final String stage,speaker,text;

    public PlaybackCompletionListener(ConversationGameAvatarNew avatar,String stag ,String speaker,String text) {
        this.avatar = avatar;
        this.stage = stag;
        this.speaker = speaker;
        this.text = text;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d("DebugggCONv","inside onCompletion "+stage+":"+speaker);
        ConversationGameAvatarNew.getIntroVideo(avatar).stopPlayback();
        ConversationGameAvatarNew.setAutoContinue(avatar, true);
        ConversationGameAvatarNew.getUtteranceListener(avatar).onDone(ConversationGameAvatarNew.getRecognizedText(avatar));

        if(ConversationGameAvatarNew.getAvatarFragments(avatar)[ConversationGameAvatarNew.getCurrentIndex(avatar)].intervalTimer != null) {
            ConversationGameAvatarNew.getAvatarFragments(avatar)[ConversationGameAvatarNew.getCurrentIndex(avatar)].intervalTimer.cancel();
        }
        ConversationGameAvatarNew.getUiHandler(avatar).postDelayed(new NeutralSmileRunnable(this), 100);

    }
}
