/*
 * Loads a set's words on a background thread, from the local table or, when the table has none,
 * from the server once, then plays up to WORDS_PER_GAME rounds on the main thread. showWord builds
 * up to four meaning choices, onOptionSelected scores the tap, records it through recordAttempt
 * and schedules the next round, and endGame stores the best score and shows the result.
 * currentWord, rightMeaning and the coin totals are carried across these steps.
 */
package com.SyleNex.practice.wordofthedaygame;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimation;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.database.entity.WordofthedayGameDB;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Plays one word set ("groupid"): each round shows a word and four meanings, one right, the others
 * taken from the set. The set's words come from wordodtheday_table, fetched once from the server
 * (getVocabGameWords) and stored; each answer updates the word's counts, streak and last three
 * attempts, so words still to learn come first next time. A right answer earns one coin.
 */
public class WordOfTheDayGame extends CoinsAnimationActivity {

    /**
     * A game has 10 rounds at most, fewer when the set is smaller.
     */
    public static final int WORDS_PER_GAME = 10;
    /** A word is learnt after this many right answers. */
    public static final int ATTEMPTS_PER_WORD = 3;

    /**
     * Selects the word set and is also the key for the stored best score.
     */
    public int groupId;
    /**
     * 0 selects the unlimited earning channel; any other value selects the regular one.
     */
    public int practiceMode;
    public JSONArray words = new JSONArray();
    public int currentWord = 0;
    /**
     * Meaning text of the current word; taps are judged by comparing button text with it.
     */
    public String rightMeaning;
    public int earnedCoins = 0;
    public int failedCoins = 0;
    public int lastHighestEarnedCoins = -1;

    public CoinsAnimation coinsAnimation;
    public TextView questionText;
    public TextView progressText;
    public TextView endPopupText;
    public View gameLayout;
    public View endPopUpLayout;
    /**
     * Four buttons; their count is also the minimum set size onWordsLoaded accepts.
     */
    public Button[] options = new Button[4];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_of_the_day_game);
        Bundle extras = getIntent().getExtras();
        groupId = extras.getInt("groupid");
        practiceMode = extras.getInt("isPracticeGame");

        questionText = (TextView) findViewById(R.id.questionText);
        progressText = (TextView) findViewById(R.id.progressText);
        endPopupText = (TextView) findViewById(R.id.endpopupText);
        gameLayout = findViewById(R.id.gameLayout);
        endPopUpLayout = findViewById(R.id.resultLayout);
        options[0] = (Button) findViewById(R.id.option1);
        options[1] = (Button) findViewById(R.id.option2);
        options[2] = (Button) findViewById(R.id.option3);
        options[3] = (Button) findViewById(R.id.option4);
        coinsAnimation = new CoinsAnimation(this, this);
        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        for (int i = 0; i < options.length; i++) {
            final int index = i;
            options[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionSelected(index);
                }
            });
        }
        // The stored best is read on the main thread before loading starts.
        lastHighestEarnedCoins = new DatabaseInterface(this).getUserEarningCoins(UserEarning.getUserId(this), getEarnedVia(), groupId);
        gameLayout.setVisibility(View.GONE);

        // The word list may come from the server, so it is read off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONArray stored = WordofthedayGameDB.getAll(groupId);
                // After a fetch the table is read again; if the fetch stored nothing, stored stays
                // empty and onWordsLoaded shows the network error.
                if (stored.length() == 0) {
                    fetchWords();
                    stored = WordofthedayGameDB.getAll(groupId);
                }
                final JSONArray loaded = stored;
                // UI changes are posted back to the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onWordsLoaded(loaded);
                    }
                });
            }
        }).start();
    }

    /**
     * Stores the set's words from the server; each has "id", "word" and "meaning".
     */
    public final void fetchWords() {
        // Offline, it returns without storing, and the caller finds the table still empty.
        if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
            return;
        }
        try {
            ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
            params.add(new CAServerParameter("group", String.valueOf(groupId)));
            params.add(new CAServerParameter("language", Defaults.getInstance(getApplicationContext()).fromLanguage));
            // A blocking server call, so it has to run off the main thread, as onCreate does. A
            // reply without a "success" array throws JSONException, and rows added before the
            // throw stay stored.
            JSONObject response = new JSONObject(CAServerInterface.callPHPActionSync(getApplicationContext(), "getVocabGameWords", params));
            JSONArray list = response.getJSONArray("success");
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                WordofthedayGameDB row = new WordofthedayGameDB();
                row.wordid = item.getString("id");
                row.questionword = item.getString("word");
                JSONObject data = new JSONObject();
                // The meaning is wrapped in a JSON object in worddata.
                data.put("meaning", item.getString("meaning"));
                row.worddata = data.toString();
                row.lastedit = String.valueOf(System.currentTimeMillis());
                // New words start with ATTEMPTS_PER_WORD attempts left and an empty history.
                row.attemptsremaining = ATTEMPTS_PER_WORD;
                row.lastattempt = "";
                row.group = String.valueOf(groupId);
                row.last_3_attempts = "";
                WordofthedayGameDB.add(row);
            }
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        } catch (IOException e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
    }

    public final void onWordsLoaded(JSONArray all) {
        words = all;
        // With fewer than four words, an error is shown, the game layout stays hidden and endGame
        // is never reached.
        if (words.length() < options.length) {
            questionText.setText(getString(R.string.network_error_1));
            return;
        }
        gameLayout.setVisibility(View.VISIBLE);
        showWord();
    }

    public final int wordsInGame() {
        // For example 25 words give 10 rounds and 6 words give 6.
        return Math.min(WORDS_PER_GAME, words.length());
    }

    public final void showWord() {
        if (currentWord >= wordsInGame()) {
            endGame();
            return;
        }
        try {
            JSONObject word = words.getJSONObject(currentWord);
            rightMeaning = word.getString("meaning");
            ArrayList<String> choices = new ArrayList<String>();
            choices.add(rightMeaning);
            ArrayList<Integer> others = new ArrayList<Integer>();
            for (int i = 0; i < words.length(); i++) {
                // Distractors exclude the current word and any word whose meaning text is the
                // same, so the right meaning appears only once.
                if (i != currentWord && !rightMeaning.equals(words.getJSONObject(i).getString("meaning"))) {
                    others.add(i);
                }
            }
            Collections.shuffle(others);
            // Takes up to three distractors; if many words share the meaning there can be fewer,
            // and the unused buttons are hidden below.
            for (int i = 0; i < options.length - 1 && i < others.size(); i++) {
                choices.add(words.getJSONObject(others.get(i)).getString("meaning"));
            }
            // Shuffling moves the right meaning to a random button.
            Collections.shuffle(choices);
            questionText.setText(word.getString("questionword"));
            for (int i = 0; i < options.length; i++) {
                options[i].setVisibility(i < choices.size() ? View.VISIBLE : View.GONE);
                options[i].setText(i < choices.size() ? choices.get(i) : "");
                options[i].setEnabled(true);
            }
            progressText.setText(String.format(Locale.US, "%d/%d", currentWord + 1, wordsInGame()));
        } catch (JSONException e) {
            // A row missing a field is skipped by advancing and trying the next one, until endGame
            // is reached.
            currentWord++;
            showWord();
        }
    }

    public final void onOptionSelected(int index) {
        // All buttons are disabled so nothing can be scored again during the 800 ms delay.
        for (Button option : options) {
            option.setEnabled(false);
        }
        // Matched by text; because distractors never share rightMeaning, only the right button
        // matches.
        boolean correct = rightMeaning.equals(options[index].getText().toString());
        if (correct) {
            earnedCoins++;
            coinsAnimation.ShowAwardPoint();
        } else {
            failedCoins++;
        }
        try {
            // The word is looked up by "wordid"; a failure is only logged and the score still
            // counts.
            recordAttempt(words.getJSONObject(currentWord).getString("wordid"), correct);
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
        // The round advances now, before the delayed redraw.
        currentWord++;
        options[index].postDelayed(new Runnable() {
            @Override
            public void run() {
                showWord();
            }
        }, 800);
    }

    /**
     * A right answer adds to the streak and uses up one of the word's attempts; a wrong one ends
     * the streak. The last three results are kept as "1"/"0" separated by commas.
     */
    public final void recordAttempt(String wordId, boolean correct) {
        WordofthedayGameDB row = WordofthedayGameDB.get(wordId);
        // No stored row means no history change.
        if (row == null) {
            return;
        }
        if (correct) {
            row.correctcount++;
            row.streak++;
            // attemptsremaining never goes below 0, and wrong answers leave it unchanged.
            row.attemptsremaining = Math.max(0, row.attemptsremaining - 1);
        } else {
            row.incorrectcount++;
            row.streak = 0;
        }
        // For example "1,0,1" plus a right answer gives "1,0,1,1", trimmed to "0,1,1"; a null or
        // empty history starts at "1".
        String history = (row.last_3_attempts == null || row.last_3_attempts.length() == 0) ? "" : row.last_3_attempts + ",";
        history += correct ? "1" : "0";
        String[] parts = history.split(",");
        StringBuilder last3 = new StringBuilder();
        for (int i = Math.max(0, parts.length - 3); i < parts.length; i++) {
            if (last3.length() > 0) {
                last3.append(",");
            }
            last3.append(parts[i]);
        }
        row.last_3_attempts = last3.toString();
        // Time of this attempt in epoch milliseconds, as a string.
        row.lastattempt = String.valueOf(System.currentTimeMillis());
        WordofthedayGameDB.update(row);
    }

    public final UserEarning.EarnedVia getEarnedVia() {
        return practiceMode == 0 ? UserEarning.EarnedVia.PRACTICE_WORD_OF_THE_DAY_GAME_UNLIMITED : UserEarning.EarnedVia.PRACTICE_WORD_OF_THE_DAY_GAME;
    }

    /**
     * The best score of the set is kept; the end screen shows the score table.
     */
    public final void endGame() {
        DatabaseInterface db = new DatabaseInterface(this);
        String userId = UserEarning.getUserId(this);
        // Only a higher score is stored; the completion broadcast below is sent either way.
        if (earnedCoins > db.getUserEarningCoins(userId, getEarnedVia(), groupId)) {
            db.updateUserCoins(userId, getEarnedVia(), groupId, earnedCoins);
        }
        Intent intent = new Intent("com.task.completed.status");
        intent.putExtra("completed", true);
        intent.putExtra("coins", earnedCoins);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        gameLayout.setVisibility(View.GONE);
        endPopUpLayout.setVisibility(View.VISIBLE);
        // The result string gets the coins earned and the number of words answered, for example 7
        // and 10.
        endPopupText.setText(String.format(Locale.US, getString(R.string.wod_game_result), earnedCoins, earnedCoins + failedCoins));
        coinsAnimation.showEndScoreTable();
        coinsAnimation.showEndPopUpText(endPopupText);
        coinsAnimation.showCoinStack(0);
    }

    @Override
    public int getEarnedCoins() {
        return earnedCoins;
    }

    @Override
    public int getFailedToEarnedCoins() {
        return failedCoins;
    }

    @Override
    public int getLastHighestEarnedCoins() {
        return lastHighestEarnedCoins;
    }

    @Override
    public int getBonusCoins() {
        // This game has no bonus and no homework.
        return 0;
    }

    @Override
    public boolean isHomeWork() {
        return false;
    }

    @Override
    public void onDestroy() {
        coinsAnimation.onDestroy();
        super.onDestroy();
    }
}
