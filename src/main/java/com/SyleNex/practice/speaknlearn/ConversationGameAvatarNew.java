package com.SyleNex.practice.speaknlearn;

import android.os.Bundle;
import android.os.Handler;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.VideoView;

import com.SyleNex.common.tts.CAUtteranceProgressListener;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

/**
 * The avatar conversation (ConversationWrapper opens it for conversations of type "avatar" and
 * "new_video"): the conversation game of ConversationGame1 with the friend shown as an animated
 * avatar (CAFragmentAvatar, reading the conversation's FriendPhoneMappings and
 * FriendExpressionMappings), whose lips move while each of the friend's lines is spoken.
 */
public class ConversationGameAvatarNew extends ConversationGame1 {

    public CAFragmentAvatar[] avatarFragments = new CAFragmentAvatar[1];
    public int currentAvatarIndex = 0;
    public VideoView introVideo;
    public String recognizedText = "";
    public boolean autoContinue = false;
    public CAUtteranceProgressListener utteranceListener = new CAUtteranceProgressListener() {
        @Override
        public void onDone(String utteranceId) {
            super.onDone(utteranceId);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        introVideo = new VideoView(this);
        CAFragmentAvatar friendAvatar = new CAFragmentAvatar();
        Bundle arguments = new Bundle();
        arguments.putString("conversation", conversationData);
        friendAvatar.setArguments(arguments);
        friendAvatar.avatarIndex = 0;
        avatarFragments[0] = friendAvatar;
        findViewById(R.id.avatarFragmentContainer).setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.avatarFragmentContainer, friendAvatar).commitAllowingStateLoss();
    }

    /** A friend's line moves the avatar's lips while it is spoken. */
    @Override
    public void playTTS(String message) {
        if (turnState == 1 && avatarFragments[0] != null && avatarFragments[0].isAdded()) {
            currentAvatarIndex = 0;
            avatarFragments[0].onAudioPlaying(currentIndex);
        }
        super.playTTS(message);
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        recognizedText = matches != null && !matches.isEmpty() ? matches.get(0) : "";
        super.onResults(results);
    }

    /** The avatar's replay button: the friend says the last line again. */
    public void replayFriendMessage() {
        if (currentIndex > 0 && currentIndex <= friendEnglishMessages.size()) {
            playTTS(friendEnglishMessages.get(currentIndex - 1));
        }
    }

    /** The avatar's images are in place: it starts blinking. */
    public void secondAvatarLoaded() {
        if (avatarFragments[0] != null) {
            avatarFragments[0].startBlinking();
        }
    }

    public void wordClicked(String word) {
        playTTS(word);
    }

    public static CAFragmentAvatar[] getAvatarFragments(ConversationGameAvatarNew game) {
        return game.avatarFragments;
    }

    public static int getCurrentIndex(ConversationGameAvatarNew game) {
        return game.currentAvatarIndex;
    }

    public static VideoView getIntroVideo(ConversationGameAvatarNew game) {
        return game.introVideo;
    }

    public static String getRecognizedText(ConversationGameAvatarNew game) {
        return game.recognizedText;
    }

    public static Handler getUiHandler(ConversationGameAvatarNew game) {
        return game.uiHandler;
    }

    public static CAUtteranceProgressListener getUtteranceListener(ConversationGameAvatarNew game) {
        return game.utteranceListener;
    }

    public static void setAutoContinue(ConversationGameAvatarNew game, boolean autoContinue) {
        game.autoContinue = autoContinue;
    }

    /** A line finished playing back: for the learner's own line its text is kept as the answer heard. */
    public static void runSaveResult(ConversationGameAvatarNew game, String text, String speaker) {
        if ("my".equals(speaker)) {
            game.recognizedText = text;
        }
    }
}
