/*
 * Runs shortly after playback ends: it returns the current avatar fragment to a neutral smile and,
 * only when the speaker is "my", saves the result with the spoken text.
 */
package com.SyleNex.practice.speaknlearn;

import android.util.Log;

public class NeutralSmileRunnable implements Runnable{
    public final PlaybackCompletionListener listener;

    public NeutralSmileRunnable(PlaybackCompletionListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ConversationGameAvatarNew.getAvatarFragments(listener.avatar)[ConversationGameAvatarNew.getCurrentIndex(listener.avatar)].neutralSmile();
        if(listener.speaker.equals("my")){
            Log.d("PLAYVIDEO" ,"ACse 1 ");
            ConversationGameAvatarNew.runSaveResult(listener.avatar, listener.text, listener.speaker);
        }
    }
}
