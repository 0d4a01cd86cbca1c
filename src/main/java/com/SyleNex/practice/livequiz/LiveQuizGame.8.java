package com.SyleNex.practice.livequiz;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.recyclerview.widget.RecyclerView;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.helloenglish.ielts.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveQuizGame extends CoinsAnimationActivity {
    public Timer firstTimer;
    public Timer secondTimer;
    public String quizDetails;
    public int countdownValue;
    public Handler handler;
    public TextView timerText;
    public TextView statusText;
    public float density;
    public Bundle savedState;
    public MediaPlayer player;
    public MediaPlayer audioPlayer;
    public VideoView introVideo;
    public VideoView gameVideo;
    public TextView countDownText;
    public LinearLayout optionsLayout;
    public View loadingView;
    public RecyclerView leaderboardList;
    public TextView questionText;
    public RelativeLayout emptyLayout;
    public TextView totalUsersText;
    public RelativeLayout bottomCoinLayout;
    public GridView optionsList;
    public JSONObject quizData = new JSONObject();
    public int questionIndex = 0;
    public int answeredCount = 0;
    public int answerTimeout = 30;
    public JSONArray questions = new JSONArray();
    public JSONObject gameData = new JSONObject();
    public int countdownMillis = 10000;
    public int elapsedTime = 0;
    public int selectedAnswer = -1;
    public boolean answerSubmitted = false;
    public int totalDelay = 0;
    public int coinsWon = 0;
    public double credits = 0.0;
    public boolean errorShown = false;

    /**
     * Fetches the quiz schedule and data from the server, starts the asset download when any local
     * file is absent, and then sets up the timeline once.
     */
    public class FetchQuizDetailsTask extends AsyncTask<Void, Void, Boolean> {

        public boolean exist;
        public String url;
        public String errorMessage;

        @Override
        public Boolean doInBackground(Void... params) {
            ArrayList<CAServerParameter> parameters = new ArrayList<>();
            parameters.add(new CAServerParameter("live_quiz", "true"));
            parameters.add(new CAServerParameter("quizId", getQuizId(LiveQuizGame.this)));

            try {
                String result = CAServerInterface.callPHPActionSync(getApplicationContext(), "getQuizDetails", parameters);
                JSONObject resultJson = new JSONObject(result);

                if (resultJson.has("success")) {
                    JSONObject success = resultJson.optJSONObject("success");
                    String file = getCurrentSubtitle(LiveQuizGame.this) + "quiz_" + getQuizId(LiveQuizGame.this) + ".zip";
                    String videoFile1 = getFilesDir() + "/quiz/";
                    String videoFile2 = getFilesDir() + "/quiz/";
                    File quiz = new File(file);

                    exist = false;

                    // Assets count as present only if the zip, both videos and all seven sound
                    // files exist; if any one is absent, a download is queued in onPostExecute.
                    if (quiz.exists() && new File(videoFile1 + "quiz_" + getQuizId(LiveQuizGame.this) + "/livequiz_intro.3gp").exists() && new File(videoFile2 + "quiz_" + getQuizId(LiveQuizGame.this) + "/livequiz_game.3gp").exists() && new File(getCurrentSubtitle(LiveQuizGame.this) + "winning.mp3").exists() && new File(getCurrentSubtitle(LiveQuizGame.this) + "quiz_wrong1.wav").exists() && new File(getCurrentSubtitle(LiveQuizGame.this) + "quiz_right1.wav").exists() && new File(getCurrentSubtitle(LiveQuizGame.this) + "opener.mp3").exists() && new File(getCurrentSubtitle(LiveQuizGame.this) + "counter_quiz.mp3").exists() && new File(getCurrentSubtitle(LiveQuizGame.this) + "counter_3_2_1.mp3").exists()) {
                        exist = true;
                    }

                    setCurrentQuestionId(LiveQuizGame.this, success.toString());
                    setResultJson(LiveQuizGame.this, new JSONObject(getCurrentQuestionId(LiveQuizGame.this)));
                    // start_in arrives in seconds and is stored in milliseconds. If it is absent,
                    // optString gives "", Integer.valueOf throws, and the task returns false with
                    // no errorMessage, so no error is shown.
                    LiveQuizGame.setQuestionIndex(LiveQuizGame.this, Integer.valueOf(getResultJson(LiveQuizGame.this).optString("start_in")) * 1000);
                    // From here the stored result is the "data" child, so data_url and every later
                    // key are read from that child, not from the top level.
                    setResultJson(LiveQuizGame.this, getResultJson(LiveQuizGame.this).optJSONObject("data"));
                    url = getResultJson(LiveQuizGame.this).optString("data_url");

                    return true;
                } else if (resultJson.has("error")) {
                    errorMessage = resultJson.optString("error");
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }

            return false;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                try {
                    // The download runs in the service while setup below still goes ahead, so the
                    // timeline is built even before the assets arrive.
                    if (!exist) {
                        LiveQuizGame.setStartTime(LiveQuizGame.this, System.currentTimeMillis());
                        LiveQuizGame.setPreparing(LiveQuizGame.this, true);
                        Intent intent = new Intent();
                        intent.putExtra("quizId", LiveQuizGame.getQuizId(LiveQuizGame.this));
                        intent.putExtra("data_url", url);
                        LiveQuizDownloadService.enqueueWork(LiveQuizGame.this, intent);
                    }
                    // Guards against a second setup. The flag is set before any parsing, so a
                    // parse failure later still blocks a retry through this path.
                    if (isAnswered(LiveQuizGame.this)) {
                        return;
                    }

                    setAnswered(LiveQuizGame.this, true);
                    setQuestionList(LiveQuizGame.this, getResultJson(LiveQuizGame.this).getJSONArray("quiz_data"));
                    // These server timings are in seconds and are multiplied by 1000. Each one
                    // falls back to the value already stored when its key is missing.
                    LiveQuizGame.setRankDelay(LiveQuizGame.this, getResultJson(LiveQuizGame.this).optInt("lastScreenWaitTime", LiveQuizGame.getRankDelay(LiveQuizGame.this)) * 1000);
                    LiveQuizGame.setRankAngle(LiveQuizGame.this, getResultJson(LiveQuizGame.this).optInt("intro_video_time", LiveQuizGame.getRankAngle(LiveQuizGame.this)) * 1000);
                    LiveQuizGame.setQuestionDuration(LiveQuizGame.this, getResultJson(LiveQuizGame.this).optInt("initalTimerDuration", LiveQuizGame.getQuestionDuration(LiveQuizGame.this)) * 1000);
                    // The server coin count is stored via setTimeOffset, and FinalLeaderboardTask
                    // later reads it as "totalCoins".
                    setTimeOffset(LiveQuizGame.this, Integer.valueOf(getResultJson(LiveQuizGame.this).optString("coinsCount", "0")));
                    setCredits(LiveQuizGame.this, Double.valueOf(getResultJson(LiveQuizGame.this).optString("creditsCount", "0")));
                    setQuizTimeText(LiveQuizGame.this, getResultJson(LiveQuizGame.this).optString("next_quiz_text", ""));
                    int bumper = getResultJson(LiveQuizGame.this).optInt("bumper", 0);

                    ((TextView) findViewById(R.id.quizTime)).setText(LiveQuizGame.getQuizTimeText(LiveQuizGame.this));
                    ((TextView) findViewById(R.id.prizeText)).setText(String.format(Locale.US, getString(R.string.prize_text), CAUtility.getNumberString(bumper)));
                    setAfterVideoTime(LiveQuizGame.this, getResultJson(LiveQuizGame.this).optInt("afterVideoTimer", LiveQuizGame.getAfterVideoTime(LiveQuizGame.this)) * 1000);

                    // Fixed delay before the first question, e.g. intro 20 s + initial timer 10 s
                    // + after-video 5 s = 35000 ms.
                    setTotalDelay(LiveQuizGame.this, LiveQuizGame.getRankAngle(LiveQuizGame.this) + LiveQuizGame.getQuestionDuration(LiveQuizGame.this) + LiveQuizGame.getAfterVideoTime(LiveQuizGame.this));

                    // Adds each question's time1 plus its video_time in milliseconds; video_time
                    // may be fractional. For example, time1 10 and video_time "2.5" add 12500. A
                    // missing video_time makes Float.valueOf throw, which ends the setup.
                    for (int i = 0; i < LiveQuizGame.getQuestionList(LiveQuizGame.this).length(); i++) {
                        JSONObject object = LiveQuizGame.getQuestionList(LiveQuizGame.this).optJSONObject(i);
                        int time1 = 1000 * object.optInt("time1");
                        int videoTime = (int) (1000.0f * Float.valueOf(object.optString("video_time")));
                        setAnsweredCount(LiveQuizGame.this, getAnsweredCount(LiveQuizGame.this) + time1 + videoTime);
                    }
                    // The schedule value is the start offset plus the fixed delay plus the sum of
                    // all question times.
                    LiveQuizGame.setQuestionIndex(LiveQuizGame.this, getQuestionIndex2(LiveQuizGame.this) + LiveQuizGame.getTotalDelay(LiveQuizGame.this) + LiveQuizGame.getAnsweredCount(LiveQuizGame.this));
                    beginAnswerWindow(LiveQuizGame.this, LiveQuizGame.getQuestionIndex2(LiveQuizGame.this));
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            } else {
                // The error UI appears only when the server sent an "error" string. A network or
                // parse failure leaves the progress views as they are.
                if (CAUtility.isValidString(errorMessage)) {
                    findViewById(R.id.progreesBarLayout).setVisibility(View.GONE);
                    LiveQuizGame.getDownloadProgress(LiveQuizGame.this).setVisibility(View.GONE);
                    findViewById(R.id.progress).setVisibility(View.GONE);
                    setErrorMessage(LiveQuizGame.this, errorMessage);
                    LiveQuizGame.setRunning(LiveQuizGame.this, true);
                }
            }
        }
    }

    /**
     * Loads the final leaderboard and the user's rank and earnings, then shows the won screen. On
     * failure it retries in the background.
     */
    public class FinalLeaderboardTask extends AsyncTask<String, Void, Boolean> {

        public String val = "";

        @Override
        public Boolean doInBackground(String... params) {
            // params[0] tags the caller: "onClick" requests are never retried automatically, while
            // "background" requests are.
            val = params[0];
            Log.d("DebugLiveQuiz", "callednewVal  " + val + " ; " + LiveQuizGame.getAttemptCount(LiveQuizGame.this));
            // Counted before the request, so every attempt, including failed ones, moves toward
            // the retry limit of 10.
            LiveQuizGame.getAndIncrementAttemptCount(LiveQuizGame.this);
            ArrayList<CAServerParameter> parameters = new ArrayList<>();
            parameters.add(new CAServerParameter("live_quiz", "true"));
            parameters.add(new CAServerParameter("quizId", LiveQuizGame.getQuizId(LiveQuizGame.this)));
            parameters.add(new CAServerParameter("totalCoins", "" + LiveQuizGame.getTimeOffset(LiveQuizGame.this)));
            parameters.add(new CAServerParameter("userId", UserEarning.getUserId(getApplicationContext())));
            try {
                String result = CAServerInterface.callPHPActionSync(getApplicationContext(), "getFinalLeaderboards", parameters);
                JSONObject resultJson = new JSONObject(result);
                LiveQuizGame.setCurrentQuestion(LiveQuizGame.this, resultJson.optJSONObject("leaderboard"));

                // Keep only leaderboard entries whose coins are not "-1"
                JSONObject finalLeaderboardData = new JSONObject();
                // Entries are read by keys "1".."n". A missing leaderboard object or a gap in the
                // keys throws, and the throw is handled as a failed attempt.
                for (int i = 0; i < LiveQuizGame.getCurrentQuestion(LiveQuizGame.this).length(); i++) {
                    JSONObject object = LiveQuizGame.getCurrentQuestion(LiveQuizGame.this).optJSONObject("" + (i + 1));
                    // Kept entries retain their original key, so the filtered object can have gaps
                    // in its numbering.
                    if (!"-1".equalsIgnoreCase(object.optString("coins"))) {
                        finalLeaderboardData.put("" + (i + 1), object);
                    }
                }

                LiveQuizGame.setCurrentQuestion(LiveQuizGame.this, finalLeaderboardData);
                // userRank has no default, so if it is missing the attempt fails. maxRank defaults
                // to 10.
                LiveQuizGame.setOptionCount(LiveQuizGame.this, Integer.valueOf(resultJson.optString("userRank")));
                LiveQuizGame.setSelectedIndex(LiveQuizGame.this, Integer.valueOf(resultJson.optString("maxRank", "10")));

                // When the server omits userCoin or userCredit, the values already held are kept.
                LiveQuizGame.setTimeOffset(LiveQuizGame.this, Integer.valueOf(resultJson.optString("userCoin", "" + LiveQuizGame.getTimeOffset(LiveQuizGame.this))));
                LiveQuizGame.setCredits(LiveQuizGame.this, Double.valueOf(resultJson.optString("userCredit", "" + LiveQuizGame.getCredits(LiveQuizGame.this))));

                return true;
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
                // A failed click-triggered load clears the pending flag so the user can trigger
                // another load.
                if (val.equals("onClick")) {
                    LiveQuizGame.setPendingReload(LiveQuizGame.this, false);
                }
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            Log.d("DebugLiveQuiz", "aBoolean is " + aBoolean);
            if (aBoolean) {
                ((TextView) findViewById(R.id.coinsWonFinal)).setText(LiveQuizGame.getTimeOffset(LiveQuizGame.this) + " Coins Won");
                ((TextView) findViewById(R.id.creditsWonFinal)).setText(String.format("%.2f", LiveQuizGame.getCredits(LiveQuizGame.this)) + " Credits Won");

                String name = Preferences.get(LiveQuizGame.this, "USER_FIRSTNAME", "Unknown");

                Typeface font = Typeface.create("sans-serif-condensed", Typeface.BOLD);
                // Ranks up to 100 are shown exactly. Any lower rank is shown as a percentile band.
                if (LiveQuizGame.getOptionCount(LiveQuizGame.this) <= 100) {
                    findViewById(R.id.rankLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.topperLayout).setVisibility(View.GONE);
                    TextView userRank = ((TextView) findViewById(R.id.userRank));
                    userRank.setText("Rank " + LiveQuizGame.getOptionCount(LiveQuizGame.this));
                    ((TextView) findViewById(R.id.totalUserRank)).setText("Out of " + CAUtility.getNumberString(LiveQuizGame.getSelectedIndex(LiveQuizGame.this)) + " people!");

                    findViewById(R.id.name).setVisibility(View.VISIBLE);
                    findViewById(R.id.nameSubText).setVisibility(View.VISIBLE);
                    findViewById(R.id.rankSecondText).setVisibility(View.GONE);

                    TextView nameView = ((TextView) findViewById(R.id.name));
                    nameView.setText(name);

                    CAUtility.setFontToAllTextView(LiveQuizGame.this, nameView, font);
                    CAUtility.setFontToAllTextView(LiveQuizGame.this, userRank, font);
                } else {
                    findViewById(R.id.rankLayout).setVisibility(View.GONE);
                    findViewById(R.id.topperLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.name).setVisibility(View.GONE);
                    findViewById(R.id.nameSubText).setVisibility(View.GONE);
                    findViewById(R.id.rankSecondText).setVisibility(View.VISIBLE);

                    TextView userName = ((TextView) findViewById(R.id.userName));
                    userName.setText(name);

                    CAUtility.setFontToAllTextView(LiveQuizGame.this, userName, font);

                    // Round the rank percentage up to the next multiple of ten
                    int rankPercentage = 100 * LiveQuizGame.getOptionCount(LiveQuizGame.this) / LiveQuizGame.getSelectedIndex(LiveQuizGame.this);
                    int percentRound = (rankPercentage >= 10) ? ((rankPercentage < 20) ? 20 : (rankPercentage < 30) ? 30 : (rankPercentage < 40) ? 40 : (rankPercentage < 50) ? 50 : (rankPercentage < 60) ? 60 : (rankPercentage < 70) ? 70 : (rankPercentage < 80) ? 80 : (rankPercentage < 90) ? 90 : 100) : 10;
                    ((TextView) findViewById(R.id.rankSecondText)).setText("Top " + percentRound + "% out of " + CAUtility.getNumberString(LiveQuizGame.getSelectedIndex(LiveQuizGame.this)) + " people!");

                }

                findViewById(R.id.resultLayout).setVisibility(View.GONE);
                findViewById(R.id.wonScreen).setVisibility(View.VISIBLE);
                onWonScreenVisible(LiveQuizGame.this);
                // Coins are written to the database only when positive, off the main thread.
                // getQuizId must parse as an integer here.
                if (LiveQuizGame.getTimeOffset(LiveQuizGame.this) > 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            new DatabaseInterface(getApplicationContext()).updateUserCoins(UserEarning.getUserId(getApplicationContext()), UserEarning.EarnedVia.LIVE_QUIZ, Integer.valueOf(LiveQuizGame.getQuizId(LiveQuizGame.this)), LiveQuizGame.getTimeOffset(LiveQuizGame.this));
                        }
                    }).start();
                }
                LiveQuizGame.setPendingReload(LiveQuizGame.this, false);
                onLeaderboardShown(LiveQuizGame.this);
                afterLeaderboardShown(LiveQuizGame.this);
            } else if (LiveQuizGame.getAttemptCount(LiveQuizGame.this) < 10 && !val.equals("onClick")) {
                Log.d("DebugLiveQuiz", "ELSE IF VAL ");
                Log.d("DebugLiveQuiz", "LB  2 ");
                loadFinalLeaderboard(LiveQuizGame.this, "background");

            } else {
                Log.d("DebugLiveQuiz", "ELSE VAl ");
                // Reached after a failed click-triggered load or once the retries are used up.
                onFinalLeaderboardFailed(LiveQuizGame.this);
            }


        }
    }
}
