package com.SyleNex.practice.audios;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CASoundPlayer;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.Events;
import com.SyleNex.common.views.ProgressBarCircular;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.AudioQuestion;
import com.SyleNex.database.entity.Audios;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.landingpage.LessonDetails;
import com.SyleNex.settings.course.CAAdvancedCourses;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.tasks.TaskBulkDownloader;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioDetails extends CoinsAnimationActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
                                                                    MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener,
                                                                    SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, View.OnClickListener
{
    public static final String PREMIUM_AUDIO_PATH = Defaults.RESOURCES_BASE_PATH + "Interview/Audio/";

    public int                 answerStatus;
    public int                 taskNumber;
    public boolean             isAnswerSubmitted;
    public LinearLayout        facebookShareButton;
    public String              audioTitle;
    public RelativeLayout      bottomBar;
    public ImageView           facebookShareIcon;
    public ImageView           bookmarkIcon;
    public ImageView           closeIcon;
    public DatabaseInterface   database;
    public int                 activeAudioId;
    public Intent              launchIntent;
    public ActionReceiver      actionReceiver;
    public WordMeaningTask     downloadTask;
    public RelativeLayout      contentLayout;
    public int                 questionId;
    public Button              questionButton1;
    public Button              questionButton2;
    public Button              questionButton3;
    public ImageView           questionIcon1;
    public ImageView           questionIcon2;
    public ImageView           questionIcon3;
    public CASoundPlayer       soundPlayer;
    public Bundle              extras;
    public RelativeLayout      questionLayout;
    public RelativeLayout      loadingLayout;
    public LinearLayout        answerLayout1;
    public TextView            subtitleText;
    public LinearLayout        answerLayout2;
    public LinearLayout        answerLayout3;
    public ProgressBarCircular progressBar;
    public MusicControlNotificationService musicService;
    public MediaPlayer         audioPlayer;
    public TextView            questionText;
    public int                 coinsReward;
    public Button              answerButton1;
    public Button              answerButton2;
    public Button              answerButton3;
    public TextView            answerFeedbackText;
    public String              audioName;
    public LinearLayout        controlsLayout;
    public ArrayList<ArrayList<Integer>> answerHistory;
    public ArrayList<Integer>  questionOrder;
    public ImageView           playPauseIcon2;
    public boolean             isBufferComplete;
    public RelativeLayout      shareLayout;
    public TextView            coinsText;
    public ScrollView          scrollView;
    public ScrollView          bottomScrollView;
    public JSONArray           displayedQuestions;
    public JSONArray           allQuestions;
    public LinearLayout        actionsLayout;

    public String      activityId  =   "1";
    public JSONObject  audioData   =   null;
    public int         correctOption       =   0;
    public int         currentQuestionNumber   =   0;
    public int         earnedCoins = 0;
    public boolean     autoPlay            =   true;
    public int         bonusCoins = 0;
    public boolean     dailyHomeworkPending = false;
    public boolean     isCompleting = false;
    public String      audioFilePath       =   "";
    public int         audioSource = 0;
    public String      lastAnswer          =   "";
    public boolean     hasRevisionQuestions = false;
    public boolean     isFinished2 = false;
    public boolean     awaitingResult = false;
    public boolean     needsRecreate = false;

    // Dims a view while it is being pressed.
    public View.OnTouchListener buttonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Up, cancel and any other action leave the view at 0.8 alpha, not fully opaque.
            if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE) {
                view.setAlpha(0.8F);
            } else {
                view.setAlpha(0.3F);
            }
            // Returning false lets the view's click handling still receive the event.
            return false;
        }
    };

    public final void awardCoinsAndFinish() {
        // The completion broadcast is sent only when isFinished2 is set. The dialog and the coin
        // work run either way.
        if(isFinished2){
            Intent intent = new Intent("com.task.completed.status");
            intent.putExtra("completed",true);
            intent.putExtra("coins",earnedCoins);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }

        scrollView.fullScroll(View.FOCUS_UP);
        showCoinWonDialog();

        // Coin, task and list updates run off the UI thread. setResult below is not held until
        // they finish.
        Thread awardThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String userId   =  UserEarning.getUserId(AudioDetails.this);

                if (getWrongAnswerCount(AudioDetails.this) == 0) {
                    // getAudioId must be numeric, because Integer.valueOf throws otherwise. That
                    // ends this thread before the task update.
                    getDatabase(AudioDetails.this).updateUserCoins(UserEarning.getUserId(getApplicationContext()), UserEarning.EarnedVia.AUDIO_LEARNING, Integer.valueOf(getAudioId(AudioDetails.this)), getSelectedSpeed(AudioDetails.this), getAudioId(AudioDetails.this));

                    int scoreId = 9;
                    CAUtility.saveActivityCompletionInfo(Integer.valueOf(AudioDetails.getAudioId(AudioDetails.this)), scoreId);

                }else {
                    if(AudioDetails.getQuestionIndex(AudioDetails.this) > 0){
                        if(AudioDetails.getQuestionIndex(AudioDetails.this) > 0){
                            if (CAAdvancedCourses.isAdvanceCourse(AudioDetails.getWrongAnswerCount(AudioDetails.this))) {
                                // The question count is passed when it is positive, otherwise the
                                // question index. For example, count 0 and index 2 passes 2.
                                getDatabase(AudioDetails.this).updateUserCoins(userId, UserEarning.EarnedVia.AUDIO_LEARNING, getQuestionCount(AudioDetails.this) > 0 ? getQuestionCount(AudioDetails.this) : getQuestionIndex(AudioDetails.this), getSelectedSpeed(AudioDetails.this), "" + getWrongAnswerCount(AudioDetails.this));
                            } else {
                                getDatabase(AudioDetails.this).updateUserCoins(userId, UserEarning.EarnedVia.AUDIO_LEARNING_B2B, getQuestionCount(AudioDetails.this) > 0 ? getQuestionCount(AudioDetails.this) : getQuestionIndex(AudioDetails.this), getSelectedSpeed(AudioDetails.this), "" + getWrongAnswerCount(AudioDetails.this));
                            }
                        }
                    }else{
                        if(Integer.valueOf(getAudioId(AudioDetails.this)) > 0){
                            // With no question index, credit is given only for a positive audio
                            // id, which also stands in for the count when the count is 0.
                            getDatabase(AudioDetails.this).updateUserCoins(userId, UserEarning.EarnedVia.AUDIO_LEARNING_B2B, getQuestionCount(AudioDetails.this) > 0 ? getQuestionCount(AudioDetails.this) : Integer.valueOf(getAudioId(AudioDetails.this)), getSelectedSpeed(AudioDetails.this), "" + getWrongAnswerCount(AudioDetails.this));
                        }
                    }
                }

                if(Integer.valueOf(getAudioId(AudioDetails.this)) > 0){
                    // update task information
                    DailyTask dailyTask = new DailyTask(AudioDetails.this);
                    if (getWrongAnswerCount(AudioDetails.this) == 0) {
                        dailyTask.updateCompletedTask("A-" + getAudioId(AudioDetails.this));
                    } else {
                        // The task key carries the wrong-answer count as a prefix. For example, 2
                        // wrong answers on audio 15 gives "2A-15", and none gives "A-15".
                        dailyTask.updateCompletedTask(getWrongAnswerCount(AudioDetails.this) + "A-" + getAudioId(AudioDetails.this));
                    }

                    // A failure while refreshing lists is swallowed so refreshWordPanel below
                    // still runs.
                    try {
                        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
                        Intent intent = new Intent("ACTION_REFRESH_LIST");
                        intent.putExtra("EXTRA_ORG", getWrongAnswerCount(AudioDetails.this));
                        broadcastManager.sendBroadcast(intent);
                        LessonDetails.refresh();
                    } catch (Throwable t) {
                        if (CAUtility.isDebugModeOn) {
                            CAUtility.printStackTrace(t);
                        }
                    }
                }

                refreshWordPanel(AudioDetails.this);

            }
        });

        awardThread.start();

        setResult(RESULT_OK);
    }

    public final void hideShareLayout() {
        if (shareLayout.getVisibility() == View.VISIBLE) {
            // Slides the bottom panel down by its own height over 200 ms. setFillAfter keeps it
            // off-screen until it is hidden at the end.
            TranslateAnimation animation = new TranslateAnim(0, 0, 0, bottomScrollView.getHeight());
            animation.setFillAfter(true);
            animation.setDuration(200);
            animation.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The animation is cleared before hiding so a later show does not keep the
                    // filled-after offset.
                    getQuestionScroll(AudioDetails.this).clearAnimation();
                    getQuestionScroll(AudioDetails.this).setVisibility(View.GONE);
                    shareLayout.setVisibility(View.GONE);
                }
            });
            bottomScrollView.startAnimation(animation);
        } else {
            // Nothing is visible, so both views are hidden at once without animating.
            shareLayout.setVisibility(View.GONE);
            bottomScrollView.setVisibility(View.GONE);
        }
    }

    public final void prepareAudio() throws Exception {
        audioPlayer = new MediaPlayer();

        audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        if (audioData != null) {
            String    fileName    =   activityId + ".mp3";
            audioFilePath = PREMIUM_AUDIO_PATH + fileName;
            // Only spaces are encoded, because the path is used as a URL. For example, activityId
            // "12 b" becomes ".../12%20b.mp3".
            audioFilePath = audioFilePath.replaceAll(" ", "%20");

            // Each remote source checks connectivity first. On failure the player is left without
            // a data source or listeners, so onPrepared never fires and only the spinner is
            // hidden.
            if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
                CAUtility.showToast(getString(R.string.network_error_1));
                progressBar.setVisibility(View.GONE);
                return;
            }
            audioPlayer.setDataSource(audioFilePath);
        }
        else if (audioSource != 0) {
            // A downloaded local file is preferred. Otherwise the same file is streamed from the
            // company's audio folder, named by lastAnswer.
            File   f = new File(audioFilePath);
            if (f.exists()) {
                audioPlayer.setDataSource(getApplicationContext(), Uri.parse(audioFilePath));
            } else {
                if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
                    CAUtility.showToast(getString(R.string.network_error_1));
                    progressBar.setVisibility(View.GONE);
                    return;
                }
                // Locale.US keeps the lowercase folder name the same on devices whose locale
                // changes letter casing, such as Turkish.
                String fileUrl = TaskBulkDownloader.BASE_PATH + Defaults.getInstance(getApplicationContext()).companyName.toLowerCase(Locale.US) + "/Audio/" + lastAnswer;
                audioPlayer.setDataSource(fileUrl);
            }
        }
        else {
            if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
                CAUtility.showToast(getString(R.string.network_error_1));
                progressBar.setVisibility(View.GONE);
                return;
            }
            audioPlayer.setDataSource(audioFilePath);
        }

        audioPlayer.setOnPreparedListener(this);
        audioPlayer.setOnErrorListener(this);
        audioPlayer.setOnSeekCompleteListener(this);
        audioPlayer.setOnBufferingUpdateListener(this);
        audioPlayer.setOnCompletionListener(this);

        // Returns at once. Playback setup continues in onPrepared, and errors arrive through
        // onError.
        audioPlayer.prepareAsync();
    }

    /**
     * Load the questions from the local database.
     */
    public final void loadQuestions() {
        // Reset before the early returns, so callers see an empty list rather than the previous
        // audio's questions.
        displayedQuestions = new JSONArray();
        if (database == null) {
            return;
        }

        String audioId = activityId;
        if (audioId == null) {
            return;
        }

        // Get all the question and answers.
        allQuestions = AudioQuestion.getQuestions(audioId, null);
        if (allQuestions.length() == 0) {
            return;
        }

        // The first three questions are shown.
        for (int i = 0; i < 3; i++) {
            // With fewer than three questions stored, getJSONObject throws for the missing
            // indexes. Each is logged, and only the questions that exist are kept.
            try {
                displayedQuestions.put(allQuestions.getJSONObject(i));
            } catch (JSONException e) {
                CAUtility.printStackTrace("AudioDetails", e);
            }
        }

        // Posted to the UI thread so this method can be called from a worker thread. It runs only
        // when at least one question was found.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideControls(AudioDetails.this);
            }
        });

    }

    public final void initSounds() {
        soundPlayer = new CASoundPlayer(this, 2);
        extras = new Bundle();

        // The loaded sound ids are kept in extras under these keys for later playback.
        extras.putInt("coin_sound", soundPlayer.load(R.raw.coin_sound, 1));
        extras.putInt("slide_transition", soundPlayer.load(R.raw.slide_transition, 1));
    }

    public final void logAudioCompleted()
    {
        Bundle      eventParams =   new Bundle();
        if (audioSource != 0) {
            // For a non-zero source the event id is activeAudioId when positive, otherwise
            // taskNumber.
            eventParams.putString("id", activeAudioId > 0 ? "" + activeAudioId : "" + taskNumber);
        } else {
            eventParams.putString("id", activityId);
        }

        FirebaseAnalytics firebaseAnalytics = Events.getFirebaseAnalyticsInstance();
        if(null != firebaseAnalytics) {
            firebaseAnalytics.logEvent("AudioCompleted", eventParams);
        }
        // coinsReward holds the playback position in milliseconds (see pausePlayback), so zeroing
        // it makes the next resume start from the beginning.
        coinsReward = 0;
        playPauseIcon2.setImageResource(R.drawable.ic_play_arrow_white_24dp);

        stopPositionUpdater();

        if(allQuestions != null && allQuestions.length() > 0){
            System.out.println("jdoe levelDataArray:" + allQuestions);
            loadingLayout.setVisibility(View.VISIBLE);
        }else {
            // Without questions, both homework bonuses can be awarded and completion is sent at
            // once. With questions, these steps are not taken here.
            if(dailyHomeworkPending) {
                awardHomeworkBonus("normal");
            }

            if(hasRevisionQuestions) {
                awardHomeworkBonus("revision");
            }

            sendCompletionUpdate();
        }

        contentLayout.setVisibility(View.GONE);
    }

    public final void showWrongAnswer(int selectedOption) {
        ArrayList<Integer> answer = new ArrayList<>();
        // questionOrder must be non-empty here, or get(size - 1) throws. showQuestion always
        // appends before answers are enabled.
        answer.add(questionOrder.get(questionOrder.size() - 1));
        answer.add(0);
        answerHistory.add(answer);

        String response;
        if (selectedOption == 1) {
            answerButton1.setBackgroundResource(R.color.ca_red);
            response = answerButton1.getText().toString();
        } else if (selectedOption == 2) {
            answerButton2.setBackgroundResource(R.color.ca_red);
            response = answerButton2.getText().toString();
        } else if (selectedOption == 3) {
            answerButton3.setBackgroundResource(R.color.ca_red);
            response = answerButton3.getText().toString();
        } else {
            response = "";
        }
        // Analytics gets at most 31 characters. For example, a 40-character answer is cut to its
        // first 31. An option outside 1–3 sends an empty response and marks no button red.
        String shortResponse = response.substring(0, Math.min(response.length(), 31));
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("actvity_id", activityId);
            params.put("question_id", "" + questionId);
            params.put("response", shortResponse);
            params.put("isCorrect", "0");
            CAUtility.event(getApplicationContext(), "Audio_question_response", params);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        // Highlight the correct answer.
        if (correctOption == 1) {
            answerButton1.setBackgroundResource(R.color.ca_green);
        } else if (correctOption == 2) {
            answerButton2.setBackgroundResource(R.color.ca_green);
        } else if (correctOption == 3) {
            answerButton3.setBackgroundResource(R.color.ca_green);
        }
    }

    public final void pausePlayback() throws Exception {
        MusicControlNotificationService service = musicService;
        if (service != null) {
            MediaPlayer mediaPlayer = service.mediaPlayer;
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                // The position is saved before pausing so resumePlayback can seek back to it.
                // Nothing is saved or changed when the player is not playing.
                coinsReward = musicService.mediaPlayer.getCurrentPosition();
                musicService.pauseMusic();
                playPauseIcon2.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                stopPositionUpdater();
            }
        }
    }

    public final void showQuestion(int questionNumber) {
        try {
            // Playback is paused before the question is shown. A failure to pause is only logged,
            // so the question still opens.
            pausePlayback();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace("AudioDetails", e);
            }
        }
        currentQuestionNumber = questionNumber;
        controlsLayout.setVisibility(View.GONE);
        // Question buttons stay disabled while a question is open, so another cannot be started
        // mid-answer.
        questionButton1.setEnabled(false);
        questionButton2.setEnabled(false);
        questionButton3.setEnabled(false);
        answerButton1.setAlpha(1.0F);
        answerButton2.setAlpha(1.0F);
        answerButton2.setAlpha(1.0F);
        try {
            int index = questionNumber - 1;
            // The value is unused, but the call throws for a number with no displayed question.
            // That skips all setup below, while the question layout is still shown.
            displayedQuestions.getJSONObject(index);
            JSONObject question = allQuestions.getJSONObject(index);
            String questionString = question.getString("question");
            String answer = question.getString("answer");
            String option1 = question.getString("option1");
            String option2 = question.getString("option2");
            answerStatus = 0;
            questionId = question.getInt("questionId");
            questionText.setText(questionString);

            // Place the correct answer and the two other options at random positions.
            int answerPosition = (int) (Math.random() * 3.0 + 1.0);
            int optionOrder = (int) (Math.random() * 2.0 + 1.0);
            // Remembered so showWrongAnswer can paint the right button green after a wrong pick.
            correctOption = answerPosition;
            if (answerPosition == 1) {
                answerButton1.setText(answer);
                if (optionOrder == 1) {
                    answerButton2.setText(option2);
                    answerButton3.setText(option1);
                } else {
                    answerButton2.setText(option1);
                    answerButton3.setText(option2);
                }
            } else if (answerPosition == 2) {
                answerButton2.setText(answer);
                if (optionOrder == 1) {
                    answerButton1.setText(option1);
                    answerButton3.setText(option2);
                } else {
                    answerButton1.setText(option2);
                    answerButton3.setText(option1);
                }
            } else if (answerPosition == 3) {
                answerButton3.setText(answer);
                if (optionOrder == 1) {
                    answerButton2.setText(option2);
                    answerButton1.setText(option1);
                } else {
                    answerButton2.setText(option1);
                    answerButton1.setText(option2);
                }
            }
            // Answers over 50 characters use 15dip, others 18dip. This is set on every call
            // because the buttons are reused across questions.
            if (answerButton1.getText().length() > 50) {
                answerButton1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
            } else {
                answerButton1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
            }
            if (answerButton2.getText().length() > 50) {
                answerButton2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
            } else {
                answerButton2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
            }
            if (answerButton3.getText().length() > 50) {
                answerButton3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
            } else {
                answerButton3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
            }
            answerButton1.setBackgroundResource(R.color.ca_blue);
            answerButton2.setBackgroundResource(R.color.ca_blue);
            answerButton3.setBackgroundResource(R.color.ca_blue);
            answerButton1.setAlpha(1.0F);
            answerButton2.setAlpha(1.0F);
            answerButton3.setAlpha(1.0F);
            answerButton1.setEnabled(true);
            answerButton2.setEnabled(true);
            answerButton3.setEnabled(true);
            answerFeedbackText.setVisibility(View.GONE);
            isAnswerSubmitted = false;

            try {
                // The question's status is written before the audio-level check. When the check
                // returns 1, the caller receives RESULT_OK even if the user leaves now.
                AudioQuestion.updateQuestionStatus(activityId, String.valueOf(questionId), 2, null);
                if (AudioQuestion.checkQuestionsForAudioId(activityId, null) == 1) {
                    Audios.setAudioStatus(activityId, audioTitle, 1);
                    setResult(RESULT_OK);
                }
            } catch (Exception e) {
                CAUtility.printStackTrace("AudioDetails", e);
            }
        } catch (JSONException e) {
            CAUtility.printStackTrace("AudioDetails", e);
        }

        // Appended even when setup above failed. showWrongAnswer reads the last entry as the
        // question being answered.
        questionOrder.add(questionNumber);
        questionLayout.setVisibility(View.VISIBLE);
        // Numbers other than 1–3 show the question layout without revealing any answer panel.
        if (questionNumber == 1) {
            questionButton1.setVisibility(View.INVISIBLE);
            questionIcon1.setVisibility(View.INVISIBLE);
            answerLayout1.setVisibility(View.VISIBLE);
            animateQuestionView(answerLayout1);
        } else if (questionNumber == 2) {
            questionButton2.setVisibility(View.INVISIBLE);
            questionIcon2.setVisibility(View.INVISIBLE);
            answerLayout2.setVisibility(View.VISIBLE);
            animateQuestionView(answerLayout2);
        } else if (questionNumber == 3) {
            questionButton3.setVisibility(View.INVISIBLE);
            questionIcon3.setVisibility(View.INVISIBLE);
            answerLayout3.setVisibility(View.VISIBLE);
            animateQuestionView(answerLayout3);
        }
    }

    public final void resetQuestionStatuses(String audioId, JSONArray questions) {
        for (int i = 0; i < questions.length(); i++) {
            try {
                // A failure on one question is logged and the remaining questions are still reset.
                AudioQuestion.updateQuestionStatus(audioId, questions.getJSONObject(i).getString("questionId"), 0, null);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadQuestions();
        }
    }

    public final void resumePlayback() throws Exception {
        // When set, the activity is rebuilt and nothing else happens in this call.
        if (needsRecreate) {
            recreate();
            return;
        }
        MusicControlNotificationService service = musicService;
        if (service != null) {
            MediaPlayer mediaPlayer = service.mediaPlayer;
            // Plays only after buffering has completed and when not already playing, so repeated
            // taps do not restart playback.
            if (mediaPlayer != null && isBufferComplete && !mediaPlayer.isPlaying()) {
                musicService.playMusic();
                // A saved position of 0 means no seek, so playback starts wherever the service's
                // player begins.
                int position = coinsReward;
                if (position > 0) {
                    musicService.mediaPlayer.seekTo(position);
                }
                playPauseIcon2.setImageResource(R.drawable.ic_pause_white_48dp);
                startPositionUpdater();
                System.out.println("jdoe isService:"
                        + CAUtility.isServiceRunning(this, MusicControlNotificationService.class));
                // The notification service is started only once. Copying the launch extras may
                // fail, and the service is then started without them.
                if (!CAUtility.isServiceRunning(this, MusicControlNotificationService.class)) {
                    Intent intent = new Intent(this, MusicControlNotificationService.class);
                    intent.setAction("com.marothiatechs.customnotification.action.startforeground");
                    try {
                        intent.putExtras(getIntent().getExtras());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // From Android 8, a background start needs startForegroundService, and the
                    // service must then call startForeground promptly.
                    if (CAUtility.isOreo()) {
                        startForegroundService(intent);
                    } else {
                        startService(intent);
                    }
                }
            }
        }
    }

}
