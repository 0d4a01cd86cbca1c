package com.SyleNex.practice.audios;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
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
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.views.ProgressBarCircular;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.landingpage.LessonDetails;
import com.SyleNex.settings.course.CAAdvancedCourses;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.ielts.R;
import java.util.ArrayList;
import java.util.Locale;
import java.util.NavigableMap;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;

public class AudioDetails extends CoinsAnimationActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener,SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, View.OnClickListener {

    private static final String TAG = "AudioDetails";

    public static boolean isOpen = false;

    public String audioUrl = "";

    public ImageView coverImage ;

    public RelativeLayout footerLayout;
    public RelativeLayout questionLayout, resultLayout;
    public RelativeLayout contentLayout;
    public LinearLayout controlsLayout;
    public LinearLayout actionsLayout, option2Layout, option3Layout;
    public LinearLayout resultLayout2;
    public LinearLayout hintLayout;
    public LinearLayout optionsLayout;
    public RelativeLayout footerContainer;



    public int duration, coinsReward;
    public int currentQuality = 0; // 0 – High, 1 – Medium, 2 – Low
    /**
     * This is the choice pre-checked in the quality dialog; it changes as soon as an item is
     * tapped, before OK.
     */
    public int qualityIndex = 2 ;

    public int animationDuration = 20000 ; // 20 second
    public int autoHideDelay = 17000 ; // 17 second

    public int playedMillis = 0 ;

    public View playButton2;
    public SeekBar seekBar;
    public ImageView playPauseIcon, playPauseIcon2, previousButton, nextButton;
    public ProgressBarCircular progressBar;
    public Button playButton, greenButton, extraButton, answerButton1, answerButton2, answerButton3;

    public ArrayList<Integer> questionOrder;

    public TextView subtitleText;
    public TextView currentTimeText, totalTimeText;
    public TextView coinText1, coinText2, coinText3;
    public TextView titleText, hintText;
    public LinearLayout answerLayout;

    public String audioTitle;
    public int coinReward;
    public int audioId;
    public String audioName;

    public Handler handler;
    public Timer progressTimer, autoScrollTimer,animationTimer;
    public TranslateAnim progressAnimation ;
    /**
     * Until these are set, the resize and slide calculations come out as zero.
     */
    public float densityScale = 0.0f, baseHeight = 0.0f, baseWidth = 0.0f ;

    public NavigableMap<Integer, String> timestampMap;
    public SpannableString highlightedText;
    public String[] sentences;

    public String audioBaseUrl;
    public String audioFileUrl;

    public boolean isAudioLocked=false;

    public boolean answered = false;

    public ArrayList<ArrayList<Integer>> answerHistory;
    public boolean isBufferComplete;

    public boolean dailyHomeworkPending=false;
    public int dailyBonusCoins=0;
    public boolean hasRevisionQuestions=false;
    public int correctCount=0;

    public int organizationId=0;

    public boolean isLoaded=false;

    public JSONArray allQuestions;

    // Dims the touched view while it is pressed or dragged
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Down and move dim the view to 0.3, and any other action restores 0.8. Returning
            // false lets the view still handle the click.
            if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE) {
                view.setAlpha(0.8f);
            } else {
                view.setAlpha(0.3f);
            }
            return false;
        }
    };

    // Marks the audio task as completed and asks the lists to refresh
    public final void markTaskCompleted() {
        // An audioId of 0 or less records nothing and sends no refresh.
        if (audioId > 0) {
            DailyTask dailyTask = new DailyTask(this);
            if (organizationId == 0) {
                dailyTask.updateCompletedTask("A-" + audioId);
            } else if (CAAdvancedCourses.isAdvanceCourse(organizationId)) {
                int courseId = CAAdvancedCourses.getCourseId(organizationId);
                dailyTask.updateCompletedTask(CAAdvancedCourses.getFromLanguage(courseId), CAAdvancedCourses.getToLanguage(courseId),
                        CAAdvancedCourses.getFromLanguageId(courseId), CAAdvancedCourses.getToLanguageId(courseId), "A-" + audioId);
            } else {
                // For a non-advanced organisation the key is the organisation id prefixed to "A-";
                // org 5 and audio 12 give "5A-12".
                dailyTask.updateCompletedTask(organizationId + "A-" + audioId);
            }
            // Failures in the refresh are swallowed so that the task stays recorded as completed.
            try {
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
                Intent refreshIntent = new Intent("ACTION_REFRESH_LIST");
                refreshIntent.putExtra("EXTRA_ORG", organizationId);
                broadcastManager.sendBroadcast(refreshIntent);
                LessonDetails.refresh();
            } catch (Throwable t) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(t);
                }
            }
        }
    }


    public final void setPlayerVisibility(boolean isVisible){
        System.out.println("jdoe setPlayerVisiblity:"+isVisible);
        if(isVisible){
            seekBar.setEnabled(true);
            playButton2.setEnabled(true);
            playPauseIcon2.setEnabled(true);

            seekBar.setAlpha(1f);
            playButton2.setAlpha(1f);
            playPauseIcon2.setAlpha(1f);
            currentTimeText.setAlpha(1f);
            totalTimeText.setAlpha(1f);


        }else {
            // The time texts are only dimmed, not disabled; 0.54 marks the player as unavailable.
            seekBar.setEnabled(false);
            playButton2.setEnabled(false);
            playPauseIcon2.setEnabled(false);

            seekBar.setAlpha(0.54f);
            playButton2.setAlpha(0.54f);
            playPauseIcon2.setAlpha(0.54f);
            currentTimeText.setAlpha(0.54f);
            totalTimeText.setAlpha(0.54f);

        }
    }

    public final void setCoinTexts() {
        // All three labels receive the same text, since each uses coinReward.
        for(int i=1;i<=3;i++){
            if(i==1){
                String coinText1String = String.format(Locale.US, getResources().getString(R.string.article_meaning_win_coin_text), coinReward);
                coinText1.setText(coinText1String);
            }else if(i==2){
                String coinText2String = String.format(Locale.US, getResources().getString(R.string.article_meaning_win_coin_text), coinReward);
                coinText2.setText(coinText2String);
            }else if(i==3){
                String coinText3String = String.format(Locale.US, getResources().getString(R.string.article_meaning_win_coin_text), coinReward);
                coinText3.setText(coinText3String);
            }
        }
    }

    public final void setClickableText(String str) {
        String plainText = Html.fromHtml(str).toString();
        subtitleText.setText("");
        // Each whitespace-separated word gets its own span. After the loop highlightedText holds
        // only the last word.
        sentences = plainText.split(("\\s+"));
        for (int i = 0; i < sentences.length; i++) {
            highlightedText = new SpannableString(sentences[i]);
            highlightedText.setSpan(new WordClickSpan(), 0, highlightedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            subtitleText.append(highlightedText);
            subtitleText.append(" ");
        }
        // Without a movement method, taps are not routed to clickable spans in the text.
        subtitleText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public final void resizeLayouts() {
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) resultLayout.getLayoutParams();
        // Derived sizes truncate to int. For example, densityScale 2 and baseHeight 400 give a
        // height of 560 px; the three option widths are baseWidth × baseHeight / 3.
        params1.height = (int) (densityScale * baseHeight * (0.7f));
        resultLayout.setLayoutParams(params1);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) actionsLayout.getLayoutParams();
        params2.width = (int) (baseWidth * baseHeight / 3f);
        actionsLayout.setLayoutParams(params2);
        RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) option2Layout.getLayoutParams();
        params3.width = (int) (baseWidth * baseHeight / 3f);
        option2Layout.setLayoutParams(params3);
        RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) option3Layout.getLayoutParams();
        params4.width = (int) (baseWidth * baseHeight / 3f);
        option3Layout.setLayoutParams(params4);

    }

    public final void showCoinWonDialog() {
        int totalCorrect=0;
        // Adds coinReward for each question with status 1, so the total is in coins, not a count.
        // For example, 3 correct at 10 coins gives 30. A JSON error stops the loop and keeps what
        // was summed so far.
        for(int i=0; i<allQuestions.length(); i++){
            try{
                if(allQuestions.getJSONObject(i).getInt("status")==1){
                    totalCorrect+=coinReward;
                }
            }catch (JSONException e){
                CAUtility.printStackTrace(TAG,e);
                break;
            }
        }
        String coinWonText1 = "";
        if(totalCorrect>0){
            coinWonText1 = String.format(Locale.US, getResources().getString(R.string.audio_awesome_text))+" ";
        }
        String coinWonText2 = "";
        // Pending homework takes precedence over revision for the second line of text.
        if(dailyHomeworkPending || hasRevisionQuestions){
            if(dailyHomeworkPending){
                coinWonText2 = String.format(Locale.US, getResources().getString(R.string.audio_coins_won_text2), totalCorrect, dailyBonusCoins);
            }else if(hasRevisionQuestions){
                coinWonText2 = String.format(Locale.US, getResources().getString(R.string.audio_coins_won_text2), totalCorrect, correctCount);
            }
        }else {
            coinWonText2 = String.format(Locale.US, getResources().getString(R.string.audio_coins_won_text1), totalCorrect);
        }
        TextView coinsWonDialogText = (TextView) findViewById(R.id.coinWonDialogText);
        coinsWonDialogText.setText(coinWonText1+coinWonText2);


        View okCoinsWonDialog = findViewById(R.id.okCoinWonDialog);
        okCoinsWonDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.coinsWonDialogBox).setVisibility(View.GONE);
                onBackPressed();
            }
        });

        View coinsWonDialogBoxInnerContainer = findViewById(R.id.coinsWonDiaologInnerContainer);
        // The empty handler consumes taps on the inner box so they never reach the outer box,
        // which would close the dialog.
        coinsWonDialogBoxInnerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        View coinsWonDialogBox = findViewById(R.id.coinsWonDialogBox);
        // Tapping outside the inner box only hides the dialog. The OK button also leaves the
        // screen.
        coinsWonDialogBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.coinsWonDialogBox).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.coinsWonDialogBox).setVisibility(View.VISIBLE);

    }

    public final void resetPlayerState() {
        playedMillis = 0;
        // All cancels share one try, so an exception from one skips the cancels after it.
        try {
            progressTimer.cancel();
            autoScrollTimer.cancel();
            animationTimer.cancel();
            if(progressAnimation != null) {
                progressAnimation.cancel();
            }
        } catch (Exception e) {
            CAUtility.printStackTrace(TAG, e);
        }
        playButton.setEnabled(true);
        greenButton.setEnabled(true);
        extraButton.setEnabled(true);
        answerButton1.setEnabled(true);
        answerButton2.setEnabled(true);
        answerButton3.setEnabled(true);
        answerButton1.setBackgroundResource(R.color.ca_blue);
        answerButton2.setBackgroundResource(R.color.ca_blue);
        answerButton3.setBackgroundResource(R.color.ca_blue);
        if(isAudioLocked){
            footerLayout.setVisibility(View.VISIBLE);
            controlsLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }
        // A question counts as done when questionOrder holds its number or its button has no text.
        // The first pending one of 1, 2, 3 is shown; only when all three are done are bonuses and
        // coins given.
        if (questionOrder.contains(1) || playButton.getText().toString().equalsIgnoreCase("")) {
            if (questionOrder.contains(2) || greenButton.getText().toString().equalsIgnoreCase("")) {
                if (questionOrder.contains(3) || extraButton.getText().toString().equalsIgnoreCase("")) {

                    resultLayout.setVisibility(View.GONE);
                    if(isAudioLocked){
                        footerLayout.setVisibility(View.VISIBLE);
                        controlsLayout.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);
                    }
                    // Both bonuses can be given in one pass, normal first, then revision.
                    if(dailyHomeworkPending){
                        awardHomeworkBonus("normal");
                    }
                    if(hasRevisionQuestions){
                        awardHomeworkBonus("revision");
                    }
                    awardCoinsAndFinish();

                } else {
                    questionLayout.setBackgroundResource(R.color.ca_purple);
                    showQuestion(3);
                }
            } else {
                questionLayout.setBackgroundResource(R.color.ca_peace);
                showQuestion(2);
            }
        } else{
            showQuestion(1);
            questionLayout.setBackgroundResource(R.color.ca_yellow);
        }
    }

    public final void showQualityDialog() {
        AlertDialog.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new AlertDialog.Builder(this, 5) : new AlertDialog.Builder(this, 3);

        builder.setTitle(R.string.audio_quality)
                .setSingleChoiceItems(R.array.quality_array, qualityIndex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setQualityIndex(AudioDetails.this, which);
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                        // Tapping a choice only records the index. OK applies it only when it
                        // differs from the current quality, which avoids a reload for the same
                        // quality.
                        if (getQualityIndex(AudioDetails.this) != getCurrentQuality(AudioDetails.this)) {
                            int selectedIndex = getQualityIndex(AudioDetails.this);
                            setCurrentQuality(AudioDetails.this, selectedIndex);
                            switch (getCurrentQuality(AudioDetails.this)) {
                                case 0:
                                    getThumbnailView(AudioDetails.this).setImageResource(R.drawable.high);
                                    // The quality suffix goes before the extension, e.g.
                                    // "talk.mp3" becomes "talk_H.mp3".
                                    setAudioUrl(AudioDetails.this, getAudioSubtitle(AudioDetails.this).replaceAll(".mp3", "_H.mp3"));

                                    break;
                                case 1:
                                    setAudioUrl(AudioDetails.this, getAudioSubtitle(AudioDetails.this).replaceAll(".mp3", "_M.mp3"));
                                    getThumbnailView(AudioDetails.this).setImageResource(R.drawable.medium);
                                    break;

                                case 2:
                                    setAudioUrl(AudioDetails.this, getAudioSubtitle(AudioDetails.this).replaceAll(".mp3", "_L.mp3"));
                                    getThumbnailView(AudioDetails.this).setImageResource(R.drawable.low);
                                    break;
                            }
                            // Order matters: playback stops and the position resets to 0 before
                            // the display update and the reload. A failure here is swallowed, and
                            // the new quality stays recorded.
                            try {
                                getSeekBar(AudioDetails.this).setProgress(0);
                                stopPlayback(AudioDetails.this);

                                getLoadingSpinner(AudioDetails.this).setVisibility(View.VISIBLE);
                                getLikeIcon(AudioDetails.this).setVisibility(View.INVISIBLE);
                                getDislikeIcon(AudioDetails.this).setVisibility(View.INVISIBLE);
                                getSubtitleView(AudioDetails.this).setVisibility(View.GONE);
                                getSubtitleView(AudioDetails.this).setText("");
                                setMediaControl(AudioDetails.this, false);
                                setCurrentPositionMs(AudioDetails.this, 0);
                                updateDisplay(AudioDetails.this);
                                reloadAudio(AudioDetails.this);

                            } catch (Throwable t) {
                                if (CAUtility.isDebugModeOn) {
                                    t.printStackTrace();
                                }
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog quality_dialog = builder.create();
        // Showing a dialog on a destroyed activity throws, so it is skipped then.
        if(!CAUtility.isActivityDestroyed(AudioDetails.this))
            quality_dialog.show();

    }

    public final void showSourceDialog() {
        TextView audioSource =(TextView) findViewById(R.id.sourceDialogText1);
        TextView imageSource =(TextView) findViewById(R.id.sourceDialogText2);
        // The literal "null" is compared first because equalsIgnoreCase accepts a null argument;
        // the null check runs before isEmpty.
        if("null".equalsIgnoreCase(audioFileUrl) || !(audioFileUrl!=null) || "".equals(audioFileUrl) || audioFileUrl.isEmpty()){
            audioSource.setText("Audio Source : ExampleCo");
            imageSource.setText("Image Source : ExampleCo");
        }else{
            audioSource.setText("Audio Source : "+audioFileUrl);
            imageSource.setText("Image Source : "+audioFileUrl);
        }


        View okSourceDialog = findViewById(R.id.okSourceDialog);
        okSourceDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.sourceDialogBox).setVisibility(View.GONE);

            }
        });

        View sourceDialogBoxInnerContainer = findViewById(R.id.sourceDiaologInnerContainer);
        sourceDialogBoxInnerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        View sourceDialogBox = findViewById(R.id.sourceDialogBox);
        sourceDialogBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.sourceDialogBox).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.sourceDialogBox).setVisibility(View.VISIBLE);


    }

    public final void  handlePrepared(MediaPlayer mp) {
        isBufferComplete = true;

        duration = mp.getDuration();
        coinsReward = mp.getCurrentPosition();
        if (isAudioLocked) {
            previousButton.setEnabled(true);
            nextButton.setEnabled(true);
            previousButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            subtitleText.setVisibility(View.VISIBLE);

        }

        // The spinner is also hidden once the question has been answered, whatever the URL.
        if (audioUrl == null || "".equals(audioUrl) || "null".equalsIgnoreCase(audioUrl) || audioUrl.isEmpty()||answered){
            progressBar.setVisibility(View.GONE);
        }

        setPlayerVisibility(true);
        // A duration of -1 means it is unknown, so the seek bar gets a placeholder range of 100
        // and the total reads "00:00".
        if(duration==-1){
            totalTimeText.setText("00:00");
            seekBar.setMax(100);
        }else{
            seekBar.setMax(duration);
            int totalInSecond = duration / 1000;
            int totalInMinute = totalInSecond / 60;
            int totalSecondLeft = totalInSecond % 60;
            int totalInHour = totalInMinute / 60;
            int totalMinuteLeft = totalInMinute % 60;
            // The hour part appears only when the value reaches one hour. 3,725,000 ms gives 3725
            // s, 62 min, 1 h, so "01:02:05"; 185,000 ms gives "03:05".
            String totalDisplayStr = ((totalInHour > 0 ? String.format(Locale.US, "%02d", totalInHour) + ":" : "")
                    + String.format(Locale.US, "%02d", totalMinuteLeft) + ":"
                    + String.format(Locale.US, "%02d", totalSecondLeft));
            totalTimeText.setText(totalDisplayStr);
        }
        if (coinsReward == -1) {
            currentTimeText.setText("00:00");
        } else {
            int currentInSecond = coinsReward / 1000;
            int currentInMinute = currentInSecond / 60;
            int currentSecondLeft = currentInSecond % 60;
            int currentInHour = currentInMinute / 60;
            int currentMinuteLeft = currentInMinute % 60;
            String currentDisplayStr = ((currentInHour > 0 ? String.format(Locale.US, "%02d", currentInHour) + ":" : "")
                    + String.format(Locale.US, "%02d", currentMinuteLeft) + ":"
                    + String.format(Locale.US, "%02d", currentSecondLeft));
            currentTimeText.setText(currentDisplayStr);
        }
        try {

            // Seek and play listeners are attached only here, once the media is prepared, so the
            // controls do nothing before that.
            seekBar.setOnSeekBarChangeListener(this);

            playButton2.setOnClickListener(this);

            if(isAudioLocked){

                footerLayout.setVisibility(View.VISIBLE);
                controlsLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn){
                CAUtility.printStackTrace(TAG, e);
            }
        }
    }

    public final void startMusicService() {
        if (!CAUtility.isServiceRunning(this, MusicControlNotificationService.class)) {
            Intent playerIntent = new Intent(this, MusicControlNotificationService.class);
            playerIntent.setAction("com.example.customnotification.action.startforeground");

            // getExtras can return null. The failure is caught so the service still starts,
            // without extras.
            try {
                playerIntent.putExtras(getIntent().getExtras());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            // From Oreo on, a service started from the background must be started as a foreground
            // service.
            if (CAUtility.isOreo()) {
                startForegroundService(playerIntent);
            } else {
                startService(playerIntent);
            }
        } else {
            bindService(new Intent(this, MusicControlNotificationService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public final void animateViewToCorner(final View view) {

        float startY = 0.0f ;
        // Travel distance of the slide. For example, baseHeight 4 and densityScale 2 give 400 −
        // 5.6 = 394.4 px.
        float endY = 100.0f * baseHeight - (densityScale * baseHeight * (0.7f)) ;

        TranslateAnimation slide = new TranslateAnim(0, 0, startY, endY);
        slide.setStartOffset(0);
        slide.setDuration(300);
        slide.setFillAfter(true);
        slide.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // The slide used fillAfter, so the view only looked moved; re-anchoring to the
                // parent top makes the layout match where the animation left it before the width
                // animation runs.
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                view.setLayoutParams(params);
                ValueAnimator anim = ValueAnimator.ofInt(view.getWidth(), (int)(getPlaybackRate(AudioDetails.this)*getRightVolume(AudioDetails.this)));
                anim.setDuration(300);
                anim.setStartDelay(0);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int val = (Integer) animation.getAnimatedValue();
                        view.getLayoutParams().width = val;
                        // At the last frame val equals the target width, so the height ends at
                        // getLeftVolume × getRightVolume × 0.7, tracking the width during the
                        // resize.
                        view.getLayoutParams().height = (int)(val*getLeftVolume(AudioDetails.this) * getRightVolume(AudioDetails.this) * 0.7f/(getPlaybackRate(AudioDetails.this) * getRightVolume(AudioDetails.this)));
                        view.requestLayout();
                    }
                });
                anim.addListener( new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.clearAnimation();
                        view.setVisibility(View.INVISIBLE);

                        setReady(AudioDetails.this, true);
                        getTranslateLayout(AudioDetails.this).setVisibility(View.VISIBLE);
                        // A buffer position of 0 refreshes the status; any other value hides the
                        // controls container instead.
                        if (getBufferPosition(AudioDetails.this) == 0) {
                            refreshStatus(AudioDetails.this);
                        } else {
                            getControlsContainer(AudioDetails.this).clearAnimation();
                            getControlsContainer(AudioDetails.this).setVisibility(View.GONE);
                        }
                        getTranscriptScroll(AudioDetails.this).fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
                anim.start();
            }
        });

        view.startAnimation(slide);
    }


}
