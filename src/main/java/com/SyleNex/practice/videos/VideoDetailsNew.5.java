package com.SyleNex.practice.videos;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.SyleNex.admobs.AdsSingletonClass;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.landingpage.LessonDetails;
import com.SyleNex.landingpage.Practice;
import com.SyleNex.settings.course.CAAdvancedCourses;
import com.SyleNex.tasks.DailyTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.helloenglish.ielts.R;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Video lesson screen that plays a clip, pauses it for up to three questions, awards coins per
 * correct answer and records daily-task and homework progress. It is also the media player's
 * prepared, error and completion listener.
 */
public class VideoDetailsNew extends CoinsAnimationActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    public int coinsPerQuestion;
    public Button answerButton1;
    public Button answerButton2;
    public Button answerButton3;
    public String videoWebUrl;
    public ImageView playIcon;
    public ImageView closeButton;
    public TextView coinText1;
    public TextView coinText2;
    public Bundle savedState;
    public TextView coinText3;
    public RelativeLayout answerLayout;
    public RelativeLayout controlsLayout;
    public LinearLayout bottomLayout;
    public LinearLayout completeLayoutTwo;
    public ScheduledRunnable scheduledRunnable;
    public LinearLayout completeLayoutThree;
    public View dividerView;
    public boolean isAnswerLocked;
    public RelativeLayout QuestionLayout;
    public LinearLayout answerContainer;
    public RelativeLayout captionLayout;
    public ImageView menuAnchor;
    public Button choiceButton1;
    public Button continueButton;
    public int courseId;
    public Button choiceButton3;
    public String videoId; //Video ID
    public RelativeLayout bottomPanel;
    public LinearLayout bottomBar;
    public TextView nextLabel;
    public ArrayList<Integer> answerIds;
    public Timer delayTimer;
    public Timer progressTimer;
    public ImageView thumbnailImage;
    public Timer hideTimer;
    public TextView articleText;
    public RelativeLayout bottomLayout2;
    public TranslateAnim slideAnimation;
    public String[] answerOptions;
    public JSONArray questionsArray;
    public SpannableString styledText;
    public JSONArray questions;
    public LinearLayout btnLayout;
    public TextView answerText2;
    public DatabaseInterface database;
    public TextView headerText;
    public int animationStartDelay = 0;
    public int backAction = 0;
    public float progressWidth = 0, screenDensity = 0, screenWidthDp = 0;
    public int videoNumber = 0;
    public String lastSubtitle = "";
    public boolean forceHideSubtitles = false;
    public boolean isPaused = false;
    public boolean hasSubtitles = false;
    public boolean hasDailyHomework = false;
    public int dailyBonusCoins = 0;
    public boolean hasRevisionHomework = false;
    public int lastQuestionIndex = 0;
    public String APP_LINK_URI = " ";
    public boolean isLoaded = false;

    public final void saveQuestionData() {
        // Nothing is saved when there are no questions. A save failure is logged and not rethrown.
        if (questions != null && questions.length() > 0) {
            try {
                database.SaveVideoQuestionData(videoId, questions,courseId);
            } catch (Exception e) {
                CAUtility.printStackTrace("VideoDetails",e);
            }
        }
    }

    public final void updateDailyTask() {
        // Nothing is recorded for videoNumber 0 or below.
        if (videoNumber > 0) {
            DailyTask dailyTask = new DailyTask(this);
            if (courseId == 0) {
                // The task key is the course id followed by "V-" and the number. For example,
                // course 0 and video 5 give "0V-5".
                dailyTask.updateCompletedTask(courseId + "V-" + videoNumber);
            } else if (CAAdvancedCourses.isAdvanceCourse(courseId)) {
                // Advanced courses record the task by language pair and id, with a key of only
                // "V-" plus the number.
                int advancedCourseId = CAAdvancedCourses.getCourseId(courseId);
                dailyTask.updateCompletedTask(CAAdvancedCourses.getFromLanguage(advancedCourseId),
                        CAAdvancedCourses.getToLanguage(advancedCourseId), CAAdvancedCourses.getFromLanguageId(advancedCourseId),
                        CAAdvancedCourses.getToLanguageId(advancedCourseId), "V-" + videoNumber);
            } else {
                dailyTask.updateCompletedTask(courseId + "V-" + videoNumber);
            }
            // Let the lesson list refresh itself
            try {
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
                Intent intent = new Intent("ACTION_REFRESH_LIST");
                intent.putExtra("EXTRA_ORG", courseId);
                broadcastManager.sendBroadcast(intent);
                LessonDetails.refresh();
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        }
    }

    public final void loadArticleImage1() {
        final ImageView img2 = (ImageView) findViewById(R.id.articleImage);
        // For example, videoId "12" loads BASE_PATH + "video/video_12.webp".
        final String downloadpath = Practice.BASE_PATH + "video/video_" + videoId + ".webp";
        Log.i("ImageTesting", "downloadpath = " + downloadpath);
        // Glide rejects loads for a destroyed activity, so the method returns early.
        if (CAUtility.isActivityDestroyed(this)) {
            return;
        }

        Glide.with(this)
                .load(downloadpath)

                .apply(new RequestOptions().placeholder(R.drawable.placeholder_videos))
                .apply(new RequestOptions().noAnimation())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // The postponed enter transition is released on both failure and success,
                        // so the screen never waits on the image. Returning false lets Glide still
                        // apply the placeholder or result itself.
                        if (isAnswerShown(VideoDetailsNew.this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            startPostponedEnterTransition();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (isAnswerShown(VideoDetailsNew.this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            startPostponedEnterTransition();
                        }
                        return false;
                    }
                })
                .into(img2);
    }



    public final void setWinCoinTexts(){
        for (int i = 1; i <= 3; i++){
            String coinWinText = "";

            if (i == 1){
                // All three labels show the same amount. Locale.US keeps the digits Western
                // regardless of device locale.
                coinWinText = String.format(Locale.US,getResources().getString(R.string.article_meaning_win_coin_text), coinsPerQuestion);
                coinText1.setText(coinWinText);
            }else if (i == 2){
                coinWinText = String.format(Locale.US,getResources().getString(R.string.article_meaning_win_coin_text), coinsPerQuestion);
                coinText2.setText(coinWinText);

            }else if (i == 3){
                coinWinText = String.format(Locale.US,getResources().getString(R.string.article_meaning_win_coin_text), coinsPerQuestion);
                coinText3.setText(coinWinText);
            }
        }
    }

    public final void displayClickableWords(String text){
        // HTML is reduced to plain text before splitting on whitespace. Empty text still yields
        // one empty word.
        text = Html.fromHtml(text).toString();
        articleText.setText("");
        answerOptions = text.split("\\s+");

        for (int i = 0; i < answerOptions.length; i++) {
            // make each word clickable
            styledText = new SpannableString(answerOptions[i]);
            // Each word gets its own clickable span and a trailing space. LinkMovementMethod is
            // needed for the spans to receive taps.
            styledText.setSpan(new WordClickSpan(), 0, styledText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            articleText.append(styledText);
            articleText.append(" ");
        }
        articleText.setMovementMethod(LinkMovementMethod.getInstance());

        articleText.setVisibility(View.VISIBLE);
        captionLayout.setVisibility(View.VISIBLE);

    }

    public final void checkAnswer(int correctAnswer){
        // These are disabled first, so a second tap cannot answer the same question again while
        // the delayed step is pending.
        choiceButton1.setEnabled(false);
        continueButton.setEnabled(false);
        choiceButton3.setEnabled(false);

        if(backAction == correctAnswer){
            onCorrect(correctAnswer);
        }else {
            recordAnswer(correctAnswer);
        }

        // A failure to cancel is logged and ignored, so the answer flow still reaches the delayed
        // step.
        try{
            delayTimer.cancel();
            progressTimer.cancel();
        } catch (Exception e){
            CAUtility.printStackTrace("VideoDetails",e);
        }

        try {
            slideAnimation.pause();
        }catch (Exception e){
            CAUtility.printStackTrace("VideoDetails",e);
        }

        answerContainer.setBackgroundResource(R.color.black_22);
        Timer t1 = new Timer();
        // The 1500 ms delay leaves the answer feedback visible before the next panel opens.
        t1.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on a background thread, so the view work is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The last recorded pause time is compared with the subtitle count to pick
                        // the panel to open. A value of length-2 opens the header, length-1 the
                        // footer, and length the main layout. Any other value opens nothing.
                        int pauseTimes = ((Integer)getPauseTimes(VideoDetailsNew.this).get(getPauseTimes(VideoDetailsNew.this).size()-1));
                        if(pauseTimes == getSubtitleJson(VideoDetailsNew.this).length()-2){
                            onViewClicked(VideoDetailsNew.this, getHeaderLayout(VideoDetailsNew.this));
                        }else if(pauseTimes == getSubtitleJson(VideoDetailsNew.this).length()-1){
                            onViewClicked(VideoDetailsNew.this, getFooterLayout(VideoDetailsNew.this));
                        }else if(pauseTimes == getSubtitleJson(VideoDetailsNew.this).length()){
                            onViewClicked(VideoDetailsNew.this, getMainLayout(VideoDetailsNew.this));
                        }
                    }
                });
            }
        },1500);

    }

    public final void adjustLayoutSizes(){
        if (!isLandscape()) {

            RelativeLayout.LayoutParams answerLayoutParams = (RelativeLayout.LayoutParams) answerLayout.getLayoutParams();
            // This applies in portrait only. The answer area is 70% of progressWidth in pixels;
            // for example, 400 at density 2.0 gives 560 px.
            answerLayoutParams.height = (int) ((progressWidth * screenDensity) * 0.70f);
            answerLayout.setLayoutParams(answerLayoutParams);
        }

        RelativeLayout.LayoutParams rytLayoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        // Three bottom blocks each take a third of the screen width. For example, 360 dp at
        // density 3.0 gives 1080 px, so each is 360 px.
        rytLayoutParams.width = (int) ((screenWidthDp * screenDensity) / 3.0f);
        bottomLayout.setLayoutParams(rytLayoutParams);

        rytLayoutParams = (RelativeLayout.LayoutParams) completeLayoutTwo.getLayoutParams();
        rytLayoutParams.width = (int) ((screenWidthDp * screenDensity) / 3.0f);
        completeLayoutTwo.setLayoutParams(rytLayoutParams);

        rytLayoutParams = (RelativeLayout.LayoutParams) completeLayoutThree.getLayoutParams();
        rytLayoutParams.width = (int) ((screenWidthDp * screenDensity) / 3.0f);
        completeLayoutThree.setLayoutParams(rytLayoutParams);
    }

    public final void showBottomPanel(){

        // The animation runs only when the panel is hidden, so repeated calls do not restart it.
        // The sound icon and subtitles appear only after it ends.
        if(bottomPanel.getVisibility() == View.GONE) {
            Animation bottomUp = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.bottom_in_200ms);
            bottomUp.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    getSoundIcon(VideoDetailsNew.this).setVisibility(View.VISIBLE);
                    getSubtitleLayout(VideoDetailsNew.this).setVisibility(View.VISIBLE);
                }
            });

            bottomPanel.startAnimation(bottomUp);
        }
    }



    public final void showCoinsWonDialog(){

        if(isLandscape()) {
            dividerView.setVisibility(View.GONE);
            answerLayout.setVisibility(View.GONE);
            controlsLayout.setVisibility(View.GONE);
            findViewById(R.id.questionBackIcon).setVisibility(View.GONE);
        }

        int numberOfCoins = 0;
        //count the coins
        for(int l = 0; l < questions.length(); l++){
            try{
                // Only questions with status 1 earn coins. For example, 2 such questions at 10
                // coins each give 20. On a malformed entry, counting stops and keeps the partial
                // sum.
                if(questions.getJSONObject(l).getInt("status") == 1){
                    numberOfCoins += coinsPerQuestion;
                }
            }catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }

        String congratulationText = "";

        if(numberOfCoins > 0){
            congratulationText = String.format(Locale.US, getResources().getString(R.string.video_awesome_text)) + " ";
        }

        // Daily homework takes precedence. It fills the second placeholder with dailyBonusCoins,
        // while revision homework fills it with lastQuestionIndex.
        if(hasDailyHomework || hasRevisionHomework){

            if(hasDailyHomework){
                congratulationText += String.format(Locale.US, getResources().getString(R.string.video_coins_won_text2),numberOfCoins, dailyBonusCoins);
            }else if(hasRevisionHomework){
                congratulationText += String.format(Locale.US, getResources().getString(R.string.video_coins_won_text2),numberOfCoins, lastQuestionIndex);
            }
        }else{
            congratulationText += String.format(Locale.US, getResources().getString(R.string.video_coins_won_text1),numberOfCoins);
        }

        ((TextView) findViewById(R.id.coinWonDialogText)).setText(congratulationText);
        //Clicks on the container are consumed and do nothing
        findViewById(R.id.coinsWonDiaologInnerContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //Clicking outside
        findViewById(R.id.coinsWonDialogBox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        findViewById(R.id.okCoinWonDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDividerView(VideoDetailsNew.this).setVisibility(View.GONE);
                getResultLayout(VideoDetailsNew.this).setVisibility(View.GONE);
                findViewById(R.id.coinsWonDialogBox).setVisibility(View.GONE);
                onBackPressed();
            }
        });

        findViewById(R.id.coinsWonDialogBox).setVisibility(View.VISIBLE);

    }


    @Override
    public void finish() {
        super.finish();
        // Only course 0 shows an ad, 300 ms after finishing. The application context is used
        // because this activity is already finishing.
        if(courseId == 0) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    boolean isDayZero = CAUtility.isADayZeroUser(getApplicationContext());
                    boolean isWeek0 = CAUtility.isAWeekZeroUser(getApplicationContext());

                    // Day-zero users take priority over week-zero users, and everyone else gets
                    // the unlimited-practice placement.
                    if (isDayZero) {
                        AdsSingletonClass.showAD(getApplicationContext(), "day0_unit_other");
                    } else if(isWeek0){
                        AdsSingletonClass.showAD(getApplicationContext(), "week0_unit_other");
                    }else {
                        AdsSingletonClass.showAD(getApplicationContext(), "interstitial_unlimited_practice_key");
                    }
                }
            }, 300);
        }

    }

    public final void advanceToNextQuestion() {
        // The entry delay is reset so the next question's animation starts at once.
        animationStartDelay = 0;
        // All timers and the slide animation are stopped before the next question, so callbacks
        // from the previous one cannot fire into it.
        try{
            delayTimer.cancel();
            progressTimer.cancel();
            hideTimer.cancel();
            if(slideAnimation!= null){
                slideAnimation.cancel();
            }
        } catch (Exception e){
            CAUtility.printStackTrace("VideoDetails",e);
        }

        answerButton1.setEnabled(true);
        answerButton2.setEnabled(true);
        answerButton3.setEnabled(true);

        choiceButton1.setEnabled(true);
        continueButton.setEnabled(true);
        choiceButton3.setEnabled(true);

        choiceButton1.setBackgroundResource(R.color.ca_blue);
        continueButton.setBackgroundResource(R.color.ca_blue);
        choiceButton3.setBackgroundResource(R.color.ca_blue);

        if (hasSubtitles && !isLandscape()) {
            bottomPanel.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
        }

        bottomLayout2.setVisibility(View.GONE);

        // Questions are offered in a fixed order: index length-2, then length-1, then length. Each
        // is skipped once its id is in answerIds. When none is left, the video is treated as
        // finished.
        if (!answerIds.contains(questionsArray.length() - 2) && answerButton1.getText().toString().equalsIgnoreCase("")) {
            showQuestion(questionsArray.length() - 2);
            QuestionLayout.setBackgroundResource(R.color.ca_yellow);
        } else if (!answerIds.contains(questionsArray.length() - 1) && !answerButton2.getText().toString().equalsIgnoreCase("")) {
            QuestionLayout.setBackgroundResource(R.color.ca_peace);
            showQuestion(questionsArray.length() -1);
        } else if (!answerIds.contains(questionsArray.length()) && !answerButton3.getText().toString().equalsIgnoreCase("")) {
            QuestionLayout.setBackgroundResource(R.color.ca_purple);
            showQuestion(questionsArray.length());
        }else {
            answerLayout.setVisibility(View.GONE);
            if (hasSubtitles && !isLandscape()) {
                bottomPanel.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
            }

            bottomLayout2.setVisibility(View.GONE);


            // Both homework kinds are checked separately, so a video counted as both updates both.
            if (hasDailyHomework) {
                updateHomeworkCompletion("normal");
            }

            if (hasRevisionHomework) {
                updateHomeworkCompletion("revision");
            }

            endGame();
        }
    }

    public final void showArticleOptionsMenu() {
        // Creating the instance of PopupMenu
        final PopupMenu menu = new PopupMenu(VideoDetailsNew.this, menuAnchor);

        menu.inflate(R.menu.article_option_menu);
        // The first and third menu items are hidden, leaving copy link, share and source.
        menu.getMenu().getItem(0).setVisible(false);
        menu.getMenu().getItem(2).setVisible(false);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                menu.dismiss();
                int itemId = menuItem.getItemId();
                if (itemId == R.id.copyLinkButton) {
                    ClipboardManager clipboard = (ClipboardManager)
                            getSystemService(VideoDetailsNew.this.CLIPBOARD_SERVICE);
                    // The clipboard receives APP_LINK_URI as it currently stands.
                    ClipData clip = ClipData.newPlainText("Copied Text", APP_LINK_URI);
                    clipboard.setPrimaryClip(clip);
                    CAUtility.showToast(getString(R.string.forum_question_link_copied));
                } else if (itemId == R.id.shareQuestionLinkButton) {
                    triggerShareLayout(VideoDetailsNew.this);
                } else if (itemId == R.id.sourceButton) {
                    openSource(VideoDetailsNew.this);
                }
                return false;
            }
        });
        // The helper is used so the menu shows its icons. The popup is shown only while the
        // activity is alive, to avoid opening a window for a destroyed screen.
        MenuPopupHelper menuHelper = new MenuPopupHelper(VideoDetailsNew.this, (MenuBuilder) menu.getMenu(), menuAnchor);
        menuHelper.setForceShowIcon(true);
        if (!CAUtility.isActivityDestroyed(VideoDetailsNew.this)) {
            menuHelper.show();
        }
    }

}
