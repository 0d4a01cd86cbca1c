package com.SyleNex.practice.speaknlearn;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.Conversation;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;

import org.json.JSONObject;

/**
 * The speaking conversation game of the course and the practice list: the same game as
 * ConversationGameBroadcast, fed with a conversation of the course instead of a broadcast
 * message. The conversation comes in the "conversation" extra (ConversationWrapper, the advanced
 * courses) or from the Conversation table by "conversationNumber". The coins of a finished game are
 * kept against the conversation number (PRACTICE_CONVERSATION, the best result stays).
 */
public class ConversationGame1 extends ConversationGameBroadcast {

    /** Where ConversationWrapper downloads the ad images of a conversation (id.zip). */
    public static final String BASE_PATH_AD_IMAGE = Defaults.RESOURCES_BASE_PATH + "English-App/Conversation/AdImages/";

    public int conversationNumber;
    public boolean calledFromPractice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        conversationNumber = intent.getIntExtra("conversationNumber", 0);
        calledFromPractice = intent.getBooleanExtra("calledFromPractice", false);
        isPractice = intent.getIntExtra("isPracticeGame", 0);
        String conversation = intent.getStringExtra("conversation");
        if (conversation == null) {
            JSONObject stored = Conversation.getConversationById(conversationNumber, Defaults.getInstance(this).fromLanguage.toLowerCase());
            if (stored != null && stored.length() > 0) {
                conversation = stored.toString();
            }
        }
        // The broadcast game reads its conversation from conv_data; without one it loads nothing
        // and the screen closes.
        intent.putExtra("conv_data", conversation != null ? conversation : "{}");
        super.onCreate(savedInstanceState);
        if (conversation == null) {
            finish();
        }
    }

    /**
     * Keeps the coins against the conversation when they beat the saved best, and tells the
     * practice list that the task is done.
     */
    @Override
    public void updateScore(int coin, String msgId) {
        String userId = UserEarning.getUserId(this);
        DatabaseInterface dbInterface = new DatabaseInterface(this);
        if (coin > dbInterface.getUserEarningCoins(userId, UserEarning.EarnedVia.PRACTICE_CONVERSATION, conversationNumber)) {
            dbInterface.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_CONVERSATION, conversationNumber, coin);
        }
        if (calledFromPractice) {
            Intent intent = new Intent("com.task.completed.status");
            intent.putExtra("completed", true);
            intent.putExtra("coins", coin);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
    }
}
