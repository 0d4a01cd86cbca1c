/*
 * Plays a multiplayer match round by round against the opponent's recorded answers. onCreate turns
 * mainJson's "data" into PlayerItems, and showRound puts the fragment for rounds[round] into the
 * container. The round ends either when the fragment calls optionClicked or when
 * startQuestionTimer's countdown runs out, and roundOver lets only the first of these count.
 * optionClicked scores the round, records it in answers and responseArray, and after two seconds
 * either shows the next round or calls finishGame. finishGame saves on a background thread, then
 * opens the end screen or a retry dialog on the UI thread.
 */
package com.SyleNex.practice.multiplayer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.helloenglish.ielts.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The match itself. MultiPlayerInitiateActivity passes the game ("mainJson": id, gameType and the
 * rounds in "data", each with the opponent's play of it). Each round is a quiz card
 * (FragmentMultiPlayerOptionSlide) or a spelling (FragmentMultiPlayerSpellathon); the learner has
 * QUESTION_TIME seconds from when the round shows, and a right answer earns more the sooner it
 * comes. The opponent's answer is then shown. After the last round the answers go to the server
 * (saveMultiplayerGameResponse), which keeps them and decides the match, and the end screen opens.
 */
public class MultiPlayerActivity extends CAFragmentActivity implements QuestionResponseListener {
    /**
     * Seconds per round. It sets the timer's length, the divisor in the score formula and the time
     * reported for each answer.
     */
    public static final int QUESTION_TIME = 10;
    /**
     * Static: true from a successful onCreate until the end screen opens or the learner cancels a
     * failed save.
     */
    public static boolean isGameRunning;

    public Bundle extras;
    public JSONObject mainJson;
    public String gameType = "quizathon";
    public ArrayList<PlayerItem> rounds = new ArrayList<>();
    /**
     * Zero-based index into rounds. Only the delayed step in optionClicked advances it.
     */
    public int round;
    public long myCoins, playerCoins;
    /**
     * answers goes to the server. responseArray is a per-round summary for the end screen.
     */
    public JSONArray answers = new JSONArray();
    public JSONArray responseArray = new JSONArray();
    public CountDownTimer questionTimer;
    /**
     * Whole seconds left, rounded up. The score and the reported time are computed from it.
     */
    public long secondsLeft;
    /**
     * Set as each round shows and cleared by nothing else, so a second end to the same round is
     * ignored.
     */
    public boolean roundOver;
    public Fragment roundFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiplayer_game);
        extras = getIntent().getExtras();
        try {
            // A missing or malformed "mainJson" or "data" throws here; the screen then closes
            // before any round shows.
            mainJson = new JSONObject(extras.getString("mainJson"));
            gameType = mainJson.optString("gameType", gameType);
            JSONArray data = mainJson.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject json = data.getJSONObject(i);
                PlayerItem item = new PlayerItem();
                item.questionId = json.optString("questionId");
                item.question = json.optString("question");
                item.options = json.optString("options");
                item.correctAnswer = json.optString("correctAnswer");
                item.selectedOption = json.optString("selectedOption");
                item.coins = json.optInt("coins");
                item.time = json.optInt("time");
                // Rounds without "coinsMax" are worth up to 20 coins.
                item.coinsMax = json.optInt("coinsMax", 20);
                rounds.add(item);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
            finish();
            return;
        }
        ((TextView) findViewById(R.id.myName)).setText(extras.getString("myName"));
        ((TextView) findViewById(R.id.playerName)).setText(extras.getString("playerName"));
        isGameRunning = true;
        showRound();
    }

    public final void showRound() {
        roundOver = false;
        Bundle args = new Bundle();
        // Round numbers are passed one-based for display, for example 3 of 5.
        args.putParcelable("player", rounds.get(round));
        args.putInt("round", round + 1);
        args.putInt("max", rounds.size());
        args.putString("gameType", gameType);
        args.putInt("waitingTime", 0);
        args.putString("playerName", extras.getString("playerName"));
        // Only a gameType of "spellathon", in any letter case, gets the spelling fragment.
        // optionClicked relies on this choice between exactly these two fragment types.
        roundFragment = "spellathon".equalsIgnoreCase(gameType) ? new FragmentMultiPlayerSpellathon() : new FragmentMultiPlayerOptionSlide();
        roundFragment.setArguments(args);
        // Allows state loss, because this also runs from the delayed step in optionClicked,
        // possibly after the state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, roundFragment).commitAllowingStateLoss();
    }

    /** Power-ups chosen before the match (PowerUpSelectionActivity) show their bar in each round. */
    public boolean isPowerUpsEnabled() {
        try {
            // With no "powerUpsData" the default "{}" has length 0, giving false; unparsable data
            // also gives false.
            return new JSONObject(extras.getString("powerUpsData", "{}")).length() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    public void startQuestionTimer() {
        // Cancels any previous countdown so that only one can fire onFinish into the current
        // round.
        if (questionTimer != null) {
            questionTimer.cancel();
        }
        secondsLeft = QUESTION_TIME;
        questionTimer = new CountDownTimer(QUESTION_TIME * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounding up makes 9400 ms show as (9400 + 999) / 1000 = 10, and 8999 ms show as
                // 9.
                secondsLeft = (millisUntilFinished + 999) / 1000;
                ((TextView) findViewById(R.id.timerText)).setText(String.valueOf(secondsLeft));
            }

            @Override
            public void onFinish() {
                secondsLeft = 0;
                // A timeout counts as a wrong, empty answer that the learner did not give (byUser
                // false).
                optionClicked(false, "", rounds.get(round), false);
            }
        }.start();
    }

    @Override
    public void optionClicked(boolean isCorrect, String response, PlayerItem playerItem, boolean byUser) {
        // A tap and the timer's onFinish can both arrive; only the first one is scored and
        // recorded.
        if (roundOver) {
            return;
        }
        roundOver = true;
        if (questionTimer != null) {
            questionTimer.cancel();
        }
        // A right answer with coinsMax 20 and 7 seconds left earns 20 * 7 / 10 = 14. A right
        // answer at 0 seconds still earns 1, and a wrong one earns 0.
        int coins = isCorrect ? (int) Math.max(1, playerItem.coinsMax * secondsLeft / QUESTION_TIME) : 0;
        myCoins += coins;
        // The opponent's recorded coins for the round are added whatever the learner answered.
        playerCoins += playerItem.coins;
        ((TextView) findViewById(R.id.myScore)).setText(String.valueOf(myCoins));
        ((TextView) findViewById(R.id.playerScore)).setText(String.valueOf(playerCoins));
        // The opponent was right when their recorded option equals the correct answer, ignoring
        // case.
        boolean opponentRight = playerItem.correctAnswer.equalsIgnoreCase(playerItem.selectedOption);
        if (roundFragment instanceof FragmentMultiPlayerOptionSlide) {
            ((FragmentMultiPlayerOptionSlide) roundFragment).selectPlayerOption(playerItem.selectedOption, opponentRight);
        } else {
            ((FragmentMultiPlayerSpellathon) roundFragment).selectPlayerOption(extras.getString("playerName"), opponentRight);
        }
        try {
            // "time" is the number of seconds used: 7 seconds left gives 10 - 7 = 3.
            answers.put(new JSONObject().put("questionId", playerItem.questionId).put("selectedOption", response)
                    .put("time", QUESTION_TIME - secondsLeft).put("coins", coins));
            responseArray.put(new JSONObject().put("question", playerItem.question).put("your", response)
                    .put("opponent", playerItem.selectedOption).put("right", playerItem.correctAnswer).put("coins", coins));
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        // The two-second pause leaves the opponent's answer on screen. The destroyed check stops a
        // fragment commit or save from starting on a closed screen.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CAUtility.isActivityDestroyed(MultiPlayerActivity.this)) {
                    return;
                }
                round++;
                if (round < rounds.size()) {
                    showRound();
                } else {
                    finishGame();
                }
            }
        }, 2000);
    }

    public final void finishGame() {
        // The save call is synchronous, so it runs off the UI thread, and its result is passed
        // back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The extras' "status", or "completed", is used as a fallback when the server's
                // reply gives no status.
                String status = extras.getString("status", "completed");
                ArrayList<CAServerParameter> parameters = new ArrayList<>();
                parameters.add(new CAServerParameter("games", "true"));
                parameters.add(new CAServerParameter("helloCode", CAUtility.getUserHelloCode(getApplicationContext())));
                parameters.add(new CAServerParameter("id", mainJson.optString("id")));
                parameters.add(new CAServerParameter("gameType", gameType));
                parameters.add(new CAServerParameter("answers", answers.toString()));
                parameters.add(new CAServerParameter("name", extras.getString("myName")));
                boolean saved = false;
                try {
                    JSONObject response = new JSONObject(CAServerInterface.callPHPActionSync(getApplicationContext(), "saveMultiplayerGameResponse", parameters));
                    // A reply without a "success" object throws here, so saved stays false and the
                    // retry dialog shows.
                    status = response.getJSONObject("success").optString("status", status);
                    saved = true;
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                final String gameStatus = status;
                final boolean isSaved = saved;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isSaved) {
                            openEndScreen(gameStatus);
                        } else {
                            showSaveError();
                        }
                    }
                });
            }
        }).start();
    }

    private void showSaveError() {
        // The thread may finish after the screen has closed, and a dialog cannot be shown on a
        // destroyed activity.
        if (CAUtility.isActivityDestroyed(this)) {
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage("Your answers could not be saved.")
                .setCancelable(false)
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry sends the same recorded answers again.
                        finishGame();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel drops the match unsaved and clears the running flag that
                        // openEndScreen would otherwise have cleared.
                        isGameRunning = false;
                        finish();
                    }
                })
                .show();
    }

    public final void openEndScreen(String status) {
        isGameRunning = false;
        Intent intent = new Intent(this, MultiPlayerEndActivity.class);
        // The end screen gets every original extra, plus the scores and the summary added below.
        intent.putExtras(extras);
        intent.putExtra("myCoins", myCoins);
        intent.putExtra("playerCoins", playerCoins);
        // The end screen scales a win's coins by the most the rounds could give.
        int coinsMaxValue = 0;
        for (PlayerItem item : rounds) {
            coinsMaxValue += item.coinsMax;
        }
        intent.putExtra("coinsMaxValue", String.valueOf(coinsMaxValue));
        intent.putExtra("responseArray", responseArray.toString());
        intent.putExtra("gameType", gameType);
        intent.putExtra("status", status);
        // It is a friend challenge only when "challengeId" was passed; otherwise the game's own id
        // is sent as the challengeId.
        intent.putExtra("isFriendChallenge", CAUtility.isValidString(extras.getString("challengeId")));
        intent.putExtra("challengeId", CAUtility.isValidString(extras.getString("challengeId")) ? extras.getString("challengeId") : mainJson.optString("id"));
        startActivity(intent);
        finish();
    }

    @Override
    public void onDestroy() {
        // Without the cancel, a running countdown could call optionClicked after the screen is
        // gone.
        if (questionTimer != null) {
            questionTimer.cancel();
        }
        super.onDestroy();
    }
}
