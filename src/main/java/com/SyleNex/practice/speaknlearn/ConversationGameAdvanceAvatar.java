package com.SyleNex.practice.speaknlearn;

import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONArray;

/**
 * The chat-bot game of a bot that has comic (avatar) content: ChatBotWrapper opens it with the
 * same "gameString" row. The chat runs as in ConversationGameAdvance; in profile mode (a creator's
 * bot, "fromProfileMode") replies come quicker and the bot's audio is off. A line without answers
 * moves on through ScheduledTick / MessageAdvanceTask / DelayedReplyTask.
 */
public class ConversationGameAdvanceAvatar extends ConversationGameAdvance {

    public boolean fromProfileMode;
    public boolean audioEnabled = true;
    public int attemptCount = 0;
    public int maxRounds = -1;
    public ArrayList<Integer> startedRounds = new ArrayList<>();
    public ArrayList<Integer> scoreList = new ArrayList<>();
    /** The learner's recorded phones per audio file name, filled by SpeakingSlide. */
    public HashMap<String, JSONArray> MyPhoneMappings = new HashMap<>();
    /** One timer thread for the ticks of this screen, cancelled when the screen is destroyed. */
    private final Timer tickTimer = new Timer(true);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        fromProfileMode = getIntent().getBooleanExtra("fromProfileMode", false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        tickTimer.cancel();
        super.onDestroy();
    }

    /** Lines without answers move on after the tick's delay. */
    @Override
    public void showMessageWithoutAnswers(int next) {
        if (isDestroyed()) {
            return;
        }
        int[] delay = {fromProfileMode ? 200 : 1000};
        tickTimer.schedule(new ScheduledTick(this, delay), delay[0]);
    }

    public void chatOptionClick(String optionValue, int nextQuestion, int coins, String tip, String action, String saveResponseTo,
                                String nextQuestionCondition, String dictionary, String optionValueIgnore, String tipWithIgnore, String tipDictionary) {
        chatOptionClick(optionValue, nextQuestion, coins, tip, action, saveResponseTo, nextQuestionCondition, "false");
    }

    /** The id of the message named by a next-message value that is not a number (its "name"). */
    public int getNextQuestionId(String nextMessageId, boolean fromAnswer) {
        for (int i = 0; i < conversationData.length(); i++) {
            if (nextMessageId.equalsIgnoreCase(conversationData.optJSONObject(i).optString("name"))) {
                return conversationData.optJSONObject(i).optInt("id");
            }
        }
        return -1;
    }

    public void addScoreToList(int score) {
        scoreList.add(score);
    }

    public static int getRoundNumber(ConversationGameAdvanceAvatar avatar) {
        return avatar.roundNumber;
    }

    public static void setRoundNumber(ConversationGameAdvanceAvatar avatar, int roundNumber) {
        avatar.roundNumber = roundNumber;
    }

    /** The last round of a creator's bot; -1 when the conversation data decides the end. */
    public static int getMaxRounds(ConversationGameAdvanceAvatar avatar) {
        return avatar.maxRounds;
    }

    public static int getAttemptCount(ConversationGameAdvanceAvatar avatar) {
        return avatar.attemptCount;
    }

    public static void setAttemptCount(ConversationGameAdvanceAvatar avatar, int attemptCount) {
        avatar.attemptCount = attemptCount;
    }

    public static void setAudioEnabled(ConversationGameAdvanceAvatar avatar, boolean enabled) {
        avatar.audioEnabled = enabled;
    }

    public static void markRoundStarted(ConversationGameAdvanceAvatar avatar, int round) {
        avatar.startedRounds.add(round);
    }

    public static Handler getUiHandler(ConversationGameAdvanceAvatar avatar) {
        return avatar.uiHandler;
    }

    /** Shows the message of the current round again (a second attempt). */
    public static void advanceStep(ConversationGameAdvanceAvatar avatar) {
        avatar.showMessage(avatar.roundNumber);
    }

    /** Shows the message whose id is given. */
    public static void applyAnswer(ConversationGameAdvanceAvatar avatar, String messageId) {
        avatar.showMessage(Integer.parseInt(messageId));
    }
}
