/*
 * Runs one stress game from start to finish. onCreate reads the game number and mode from the
 * intent, loads that game's word list and closes at once if nothing loads. showWord then builds
 * one button per syllable for the word at index current. A syllable tap scores the word once,
 * guarded by answered, and reveals the next button. That button advances current until the list
 * runs out, then finishGame saves the score and turns the button into a done button.
 */
package com.SyleNex.practice.emphasis;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.SyleNex.app.CAActivity;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.FetchDataLocally;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.ielts.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stress game ("gameNumber", "isPracticeGame"): each word of the game is split into its
 * syllables and the learner taps the stressed one. A right tap wins a coin. At the end the best
 * score is kept and the day's task "UEMG-n" is marked done. The games come from the synced
 * "EMPHASIS_JSON_DATA" (else the bundled list): "data" keyed by game number, each game's
 * "words" holding "word", "syllables" and the index of the stressed one ("stress").
 */
public class EmphasisGame extends CAActivity {

    /**
     * Key of the game inside the "data" object, and the number the score and the daily task are
     * recorded under; stays 0 when the intent has no extras.
     */
    public int gameNumber;
    /**
     * 0 records earnings as the unlimited practice kind, and any other value as the plain practice
     * emphasis kind.
     */
    public int gameMode;
    public JSONArray words;
    /**
     * Zero-based index of the word on screen, shown to the learner as current + 1.
     */
    public int current;
    public int coinsWon;
    /**
     * Set when a syllable is tapped and cleared by showWord, so each word can be scored only once.
     */
    public boolean answered;

    public TextView wordView;
    public TextView scoreView;
    public TextView resultView;
    public LinearLayout syllableLayout;
    public Button nextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emphasis_game);
        wordView = (TextView) findViewById(R.id.word);
        scoreView = (TextView) findViewById(R.id.score);
        resultView = (TextView) findViewById(R.id.result);
        syllableLayout = (LinearLayout) findViewById(R.id.syllableLayout);
        nextButton = (Button) findViewById(R.id.nextButton);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            gameNumber = b.getInt("gameNumber");
            gameMode = b.getInt("isPracticeGame");
        }
        words = loadWords(gameNumber);
        if (words == null || words.length() == 0) {
            finish();
            return;
        }
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the last word, e.g. the third of three, current becomes 3, fails the
                // length check, and the game ends instead of showing another word.
                current++;
                if (current < words.length()) {
                    showWord();
                } else {
                    finishGame();
                }
            }
        });
        showWord();
    }

    public JSONArray loadWords(int number) {
        // Synced data wins; the bundled copy is read only when the preference holds its empty
        // default.
        String data = Preferences.get(this, "EMPHASIS_JSON_DATA", "");
        if ("".equals(data)) {
            data = new FetchDataLocally().getLocalEmphasisData(getApplicationContext());
        }
        try {
            // Any parse failure or missing key, including a game number absent from "data", lands
            // in the catch and returns null, which makes onCreate finish the screen.
            return new JSONObject(data).getJSONObject("data").getJSONObject(String.valueOf(number)).getJSONArray("words");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void showWord() {
        answered = false;
        final JSONObject word = words.optJSONObject(current);
        wordView.setText(word.optString("word"));
        resultView.setText("");
        scoreView.setText(getString(R.string.emphasis_score, coinsWon, current + 1, words.length()));
        nextButton.setVisibility(View.INVISIBLE);
        syllableLayout.removeAllViews();
        final JSONArray syllables = word.optJSONArray("syllables");
        // optInt gives 0 when "stress" is missing, so the first syllable then counts as stressed.
        // For syllables ["ba", "na", "na"] with stress 1, only the button for index 1 wins the
        // coin.
        final int stress = word.optInt("stress");
        for (int i = 0; syllables != null && i < syllables.length(); i++) {
            final Button syllable = new Button(this);
            syllable.setText(syllables.optString(i));
            syllable.setAllCaps(false);
            // Copied into a final local so the click listener keeps the loop index as it was when
            // this button was made.
            final int index = i;
            syllable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (answered) {
                        return;
                    }
                    answered = true;
                    if (index == stress) {
                        coinsWon++;
                        resultView.setText(R.string.emphasis_right);
                        resultView.setTextColor(ContextCompat.getColor(EmphasisGame.this, R.color.ca_green));
                    } else {
                        resultView.setText(getString(R.string.emphasis_wrong, syllables.optString(stress)));
                        resultView.setTextColor(ContextCompat.getColor(EmphasisGame.this, R.color.ca_red));
                    }
                    scoreView.setText(getString(R.string.emphasis_score, coinsWon, current + 1, words.length()));
                    nextButton.setVisibility(View.VISIBLE);
                }
            });
            syllableLayout.addView(syllable);
        }
    }

    /**
     * Keeps the better score (practice games under their own kind) and marks the task done.
     */
    public void finishGame() {
        DatabaseInterface myDb = new DatabaseInterface(this);
        String userId = UserEarning.getUserId(this);
        UserEarning.EarnedVia via = gameMode == 0 ? UserEarning.EarnedVia.PRACTICE_EMPHASIS_GAME_UNLIMITED
                : UserEarning.EarnedVia.PRACTICE_EMPHASIS_GAME;
        // Only a score above the stored one is written, so replaying with fewer coins never lowers
        // the saved best for this game number and kind.
        if (coinsWon > myDb.getUserEarningCoins(userId, via, gameNumber)) {
            myDb.updateUserCoins(userId, via, gameNumber, coinsWon);
        }
        // The task is marked done on every finish, whatever the score.
        new DailyTask(this, Defaults.getInstance(this)).updateCompletedTask("UEMG-" + gameNumber);

        syllableLayout.removeAllViews();
        wordView.setText(R.string.emphasis_game_over);
        resultView.setText("");
        scoreView.setText(getString(R.string.emphasis_final_score, coinsWon, words.length()));
        nextButton.setText(R.string.done);
        // Replacing the listener means a tap after the game no longer advances current but leaves
        // the screen.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the slide-out animation applies to this activity's close.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
