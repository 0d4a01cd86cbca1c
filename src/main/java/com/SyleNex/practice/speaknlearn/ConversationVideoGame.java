package com.SyleNex.practice.speaknlearn;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimation;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.settings.defaults.Defaults;

import edu.cmu.pocketsphinx.Decoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The video conversation (ConversationWrapper opens it for conversations of type "video"; the
 * wrapper fetches the clip, its audio and subtitles from the BASE_PATH_VIDEO_* folders). The
 * lines are played as in ConversationGame1; the end of the game (ResultAnimationListener,
 * EndGameListener, FadeInRunnable) reads the game's state through the static accessors.
 */
public class ConversationVideoGame extends ConversationGame1 {

    public static final String BASE_PATH_VIDEO = Defaults.RESOURCES_BASE_PATH + "English-App/Conversation/Video/";
    public static final String BASE_PATH_AD_IMAGE = BASE_PATH_VIDEO + "AdImages/";
    public static final String BASE_PATH_VIDEO_MP3 = BASE_PATH_VIDEO + "Audio/";
    public static final String BASE_PATH_VIDEO_VIDEO = BASE_PATH_VIDEO + "Clips/";
    public static final String BASE_PATH_VIDEO_SRT = BASE_PATH_VIDEO + "Subtitles/";

    /** The offline recogniser; none on this device (PocketSphinx has no native library here). */
    public Decoder speechDecoder;
    public String lastHeard = "";
    public float touchX = 1f, touchY = 1f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        touchX = screenHeightDp;
        touchY = density;
    }

    /** The two avatars of the video leave the screen: the chat shows again. */
    public void animateTwoAvatarsOnGameEnd() {
        chatList.setVisibility(View.VISIBLE);
    }

    /** The avatar fragment of the video is ready; nothing waits for it here. */
    public void secondAvatarLoaded() {
    }

    public static boolean hasMicPermission(ConversationVideoGame game) {
        return game.checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPlayingVideo(ConversationVideoGame game) {
        return game.turnState == 1;
    }

    public static boolean isRecordingAnswer(ConversationVideoGame game) {
        return game.isListening == 1;
    }

    public static boolean isReplaying(ConversationVideoGame game) {
        return game.buttonsLocked == 1;
    }

    public static boolean isCorrectAnswerShown(ConversationVideoGame game) {
        return game.lastScore >= 80;
    }

    public static View getBottomBar(ConversationVideoGame game) {
        return game.taskEndBlueStrip;
    }

    public static View getContentLayout(ConversationVideoGame game) {
        return game.chatList;
    }

    public static CoinsAnimation getCoinsAnimation(ConversationVideoGame game) {
        return game.coinsAnimation;
    }

    public static TextView getWordCountText(ConversationVideoGame game) {
        return game.endpopupText;
    }

    public static Button getSubmitButton(ConversationVideoGame game) {
        return game.playNextChallenge;
    }

    public static Button getPlayAgainButton(ConversationVideoGame game) {
        return game.playAgainButton;
    }

    public static Button getHintButton(ConversationVideoGame game) {
        return game.tryAgainButton;
    }

    public static int getCurrentLevelIndex(ConversationVideoGame game) {
        return game.level;
    }

    public static int getCurrentLineIndex(ConversationVideoGame game) {
        return game.currentIndex;
    }

    public static int getMaxLevel(ConversationVideoGame game) {
        return game.myEnglishMessages.size();
    }

    public static int getQuestionIndex(ConversationVideoGame game) {
        return game.attemptCount;
    }

    public static int getTotalQuestions(ConversationVideoGame game) {
        return game.myEnglishMessages.size();
    }

    /**
     * The pass percentage of this conversation's homework task (task type 3, or 12 in other
     * courses); 0 when the conversation is no homework.
     */
    public static int getPassPercent(ConversationVideoGame game) {
        try {
            JSONArray hwData = new JSONObject(Preferences.get(game, "DAILY_HOMEWORK", "{}")).getJSONArray("HW");
            for (int i = 0; i < hwData.length(); i++) {
                JSONObject task = hwData.getJSONObject(i);
                int taskType = Integer.valueOf(task.getString("taskType"));
                if ((taskType == 3 || taskType == 12) && task.getInt("taskNumber") == game.conversationNumber) {
                    return Integer.valueOf(task.getString("passingPercent"));
                }
            }
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
        return 0;
    }

    public static int getPlayedLines(ConversationVideoGame game) {
        return game.currentIndex;
    }

    public static String getExpectedAnswer(ConversationVideoGame game) {
        return game.currentIndex < game.myEnglishMessages.size() ? game.myEnglishMessages.get(game.currentIndex) : "";
    }

    public static String getPreviousAnswer(ConversationVideoGame game) {
        return game.lastHeard;
    }

    public static Decoder getSpeechDecoder(ConversationVideoGame game) {
        return game.speechDecoder;
    }

    /** The speak prompt comes back for the next line. */
    public static void resetSpeechUi(ConversationVideoGame game) {
        game.lastHeard = "";
        game.resetVoiceState();
    }

    public static float touchStartX(ConversationVideoGame game) {
        return game.touchX;
    }

    public static float touchStartY(ConversationVideoGame game) {
        return game.touchY;
    }
}
