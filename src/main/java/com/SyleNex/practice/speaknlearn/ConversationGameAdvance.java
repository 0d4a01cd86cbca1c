package com.SyleNex.practice.speaknlearn;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.ChatBotDB;
import com.SyleNex.database.entity.UserEarning;
import com.helloenglish.ielts.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Chat with a grammar/practice bot (ChatBotWrapper opens it with the bot's ChatBotDB row as
 * "gameString"). The bot's content (chatBotContent) is a JSON array of messages:
 * {"id", "message", "ansGroups": [{"type": "option" | "dropdown" | "seekbar", "answers":
 * [{"text", "nextMessageId", "coins", "tip"}]}]}, or {"id", "message", "nextMessageId"} for a line
 * the bot says and moves on from; nextMessageId -1 ends the chat. The chat starts at
 * chatBotstartQuestion. The learner answers by option, drop-down or slider; coins of the answers
 * are added up and kept against the bot (PRACTICE_CONVERSATION_ADVANCED_CHAT, the best result
 * stays).
 */
public class ConversationGameAdvance extends CAFragmentActivity implements ConversationSLidesListener {

    /** Where the chat bots' files are served (QueryChatHead fetches a bot's audio zip from here). */
    public static final String BASE_PATH = ChatBotWrapper.BASE_PATH;
    public ChatBotDB chatBot;
    public JSONArray conversationData = new JSONArray();
    public int roundNumber;
    public int earnedCoins = 0;
    public boolean gameEnded = false;
    public ArrayList<String> chatLines = new ArrayList<>();
    public ArrayAdapter<String> chatAdapter;
    public ListView chatList;
    public RecyclerView optionsList;
    public FrameLayout answerContainer;
    public TextView endText;
    public ConversationGameAdvanceOptionsAdapter optionsAdapter;
    public ArrayList<OptionItem> currentOptions = new ArrayList<>();
    public String lastResultText = "";
    public Handler uiHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_game_advance);
        chatList = findViewById(R.id.chatList);
        optionsList = findViewById(R.id.optionsList);
        answerContainer = findViewById(R.id.answerContainer);
        endText = findViewById(R.id.endpopupText);
        chatAdapter = new ArrayAdapter<>(this, R.layout.listview_chat_bot_line, chatLines);
        chatList.setAdapter(chatAdapter);
        optionsList.setLayoutManager(new LinearLayoutManager(this));
        optionsAdapter = new ConversationGameAdvanceOptionsAdapter(currentOptions, this);
        optionsList.setAdapter(optionsAdapter);

        chatBot = getIntent().getParcelableExtra("gameString");
        if (chatBot == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.headingText)).setText(chatBot.chatBotTitle);
        try {
            conversationData = new JSONArray(chatBot.chatBotContent);
        } catch (Exception e) {
            CAUtility.printStackTrace(e);
        }
        showMessage(chatBot.chatBotstartQuestion > 0 ? chatBot.chatBotstartQuestion : 1);
    }

    public final JSONObject getMessage(int id) {
        for (int i = 0; i < conversationData.length(); i++) {
            JSONObject message = conversationData.optJSONObject(i);
            if (message != null && message.optInt("id") == id) {
                return message;
            }
        }
        return null;
    }

    /**
     * The bot says message id; then either the learner's answers are offered or, for a line
     * without answers, the next message follows.
     */
    public final void showMessage(int id) {
        roundNumber = id;
        JSONObject message = getMessage(id);
        if (id == -1 || message == null) {
            showEndPopup();
            return;
        }
        addLine(chatBot.chatBotfriendName + ": " + message.optString("message"));
        currentOptions.clear();
        answerContainer.removeAllViews();
        JSONArray groups = message.optJSONArray("ansGroups");
        JSONObject group = groups != null ? groups.optJSONObject(0) : null;
        JSONArray answers = group != null ? group.optJSONArray("answers") : null;
        if (answers == null || answers.length() == 0) {
            optionsAdapter.refreshAdapter(currentOptions);
            showMessageWithoutAnswers(group != null && !message.has("nextMessageId") ? group.optInt("nextMessageId", -1) : message.optInt("nextMessageId", -1));
            return;
        }
        for (int i = 0; i < answers.length(); i++) {
            JSONObject answer = answers.optJSONObject(i);
            OptionItem item = new OptionItem();
            item.optionValue = answer.optString("text");
            item.nextQuestion = answer.optInt("nextMessageId", group.optInt("nextMessageId", -1));
            item.coins = answer.optInt("coins", 0);
            item.tip = answer.optString("tip", "");
            item.action = answer.optString("action", "");
            item.saveResponseTo = answer.optString("saveResponseTo", "");
            item.nextQuestionCondition = answer.optString("nextQuestionCondition", "");
            currentOptions.add(item);
        }
        String type = group.optString("type", "option");
        Fragment fragment = null;
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putInt("position", id);
        if ("dropdown".equalsIgnoreCase(type)) {
            args.putParcelableArrayList("optionList", new ArrayList<>(currentOptions));
            ArrayList<String> values = new ArrayList<>();
            for (OptionItem item : currentOptions) {
                values.add(item.optionValue);
            }
            args.putStringArrayList("defaultList", values);
            fragment = new ConvAdvanceDropDownFragment();
        } else if ("seekbar".equalsIgnoreCase(type)) {
            args.putString("optionValue", currentOptions.get(0).optionValue);
            fragment = new ConvAdvanceSeekBarFragment();
        }
        if (fragment != null) {
            fragment.setArguments(args);
            currentOptions.clear();
            getSupportFragmentManager().beginTransaction().replace(R.id.answerContainer, fragment).commitAllowingStateLoss();
        }
        optionsAdapter.refreshAdapter(currentOptions);
    }

    /** A line without answers: the next message follows a second later. */
    public void showMessageWithoutAnswers(final int next) {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!CAUtility.isActivityDestroyed(ConversationGameAdvance.this)) {
                    showMessage(next);
                }
            }
        }, 1000);
    }

    public final void addLine(String line) {
        chatLines.add(Html.fromHtml(line).toString());
        chatAdapter.notifyDataSetChanged();
        chatList.setSelection(chatLines.size() - 1);
    }

    /** An option was tapped: the learner's reply, its coins and tip, then the next message. */
    public void chatOptionClick(String optionValue, int nextQuestion, int coins, String tip, String action,
                                String saveResponseTo, String nextQuestionCondition, String phonenumber) {
        if (gameEnded) {
            return;
        }
        addLine(getString(R.string.conversation_you) + ": " + optionValue);
        earnedCoins += coins;
        if (CAUtility.isValidString(tip)) {
            addLine(chatBot.chatBotfriendName + ": " + tip);
        }
        currentOptions.clear();
        optionsAdapter.refreshAdapter(currentOptions);
        showMessage(nextQuestion);
    }

    /**
     * Answer from a hosted fragment or slide. A next question of -1 means the message's own
     * answers decide: the answer that matches the text, else the first one.
     */
    @Override
    public void sendAnswer(String answer, String position, String correctAnswer, String type, int nextQuestion, int optionIndex) {
        JSONObject message = getMessage(roundNumber);
        JSONArray groups = message != null ? message.optJSONArray("ansGroups") : null;
        JSONArray answers = groups != null && groups.optJSONObject(0) != null ? groups.optJSONObject(0).optJSONArray("answers") : null;
        JSONObject chosen = null;
        if (answers != null) {
            for (int i = 0; i < answers.length(); i++) {
                if (answers.optJSONObject(i).optString("text").equalsIgnoreCase(answer)) {
                    chosen = answers.optJSONObject(i);
                }
            }
            if (chosen == null && optionIndex >= 0 && optionIndex < answers.length()) {
                chosen = answers.optJSONObject(optionIndex);
            }
        }
        int next = nextQuestion;
        if (next == -1 && chosen != null) {
            next = chosen.optInt("nextMessageId", groups.optJSONObject(0).optInt("nextMessageId", -1));
        }
        chatOptionClick(answer, next, chosen != null ? chosen.optInt("coins", 0) : 0,
                chosen != null ? chosen.optString("tip", "") : "", "", "", "", "false");
    }

    @Override
    public void setVisibilityContainer() {
        answerContainer.setVisibility(View.VISIBLE);
    }

    /** A hosted speaking slide reports its score; it is shown, and accepted for submission. */
    public boolean setResultScore(int score, String recognizedText) {
        addLine(getString(R.string.conversation_you) + ": " + recognizedText + " (" + score + "%)");
        return true;
    }

    public void setResultText(String resultHtml) {
        lastResultText = resultHtml;
    }

    /** Ends the chat: the coins are kept against the bot when they beat the saved best. */
    public void showEndPopup() {
        if (gameEnded) {
            return;
        }
        gameEnded = true;
        currentOptions.clear();
        optionsAdapter.refreshAdapter(currentOptions);
        String userId = UserEarning.getUserId(this);
        DatabaseInterface dbInterface = new DatabaseInterface(this);
        if (earnedCoins > dbInterface.getUserEarningCoins(userId, UserEarning.EarnedVia.PRACTICE_CONVERSATION_ADVANCED_CHAT, chatBot.chatBotId)) {
            dbInterface.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_CONVERSATION_ADVANCED_CHAT, chatBot.chatBotId, earnedCoins);
        }
        endText.setText(getString(R.string.conversation_game_broadcast_end_score_feedback_text) + " " + earnedCoins);
        endText.setVisibility(View.VISIBLE);
    }
}
