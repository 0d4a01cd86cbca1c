package com.SyleNex.practice.livequiz;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimation;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.server.Connectivity;
import com.SyleNex.proMode.ProTaskBanner;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class LiveQuizGame extends CoinsAnimationActivity {

    public String quizId;
    /**
     * This index is shared by questions, answersArray and the watchers array, which are read at
     * the same position. It must stay within all of them.
     */
    public int questionIndex = 0;
    public JSONArray questions = new JSONArray();
    public TextView questionText;
    public LinearLayout optionsLayout;
    public GridView optionsGrid;
    public float density;
    public Handler handler;
    public HandlerThread handlerThread;
    public String shareImagePath;
    public RecyclerView leaderboardList;
    public CoinsAnimation coinsAnimation;
    public int coinsWon = 0;
    public double credits = 0.0;
    public JSONArray answersArray = new JSONArray();
    public boolean isAnswerSubmitted = false;
    public int gameState = 3;
    public boolean isQuizEnded = false;
    public int answeredCount = 0;
    public String audioBasePath;
    public String audioPath;
    public MediaPlayer effectPlayer;
    public long startTime;
    public long endTime;
    public boolean glowPending = false;

    /**
     * Layout manager that swallows exceptions thrown while laying out children.
     */
    public class SafeLinearLayoutManager extends LinearLayoutManager {
        public SafeLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        /**
         * A failed layout pass is printed and skipped, leaving the list as it was instead of
         * crashing the activity.
         */
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets up the leaderboard as a horizontal list that tolerates layout failures.
     */
    public final void setupWinnersList() {
        LinearLayoutManager layoutManager
                = new SafeLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);

        leaderboardList.setLayoutManager(layoutManager);
        QuizWinnerAdapter quizWinnerAdapter = new QuizWinnerAdapter(this);
        leaderboardList.setAdapter(quizWinnerAdapter);
        // Notifies straight after setAdapter so the adapter's current data is drawn.
        quizWinnerAdapter.notifyDataSetChanged();
    }

    /**
     * Shares rank screen through intent
     */
    public final void shareRankScreen() {
        // The share event is sent before the chooser opens, whether or not the user completes the
        // share.
        CAUtility.sendSharedEvent(this, "All", quizId, "LiveQuiz");
        String shareBody;

        shareBody = getString(R.string.learn_text) + "\nhttps://share.example/app";

        // The share button is hidden only while the layout is captured, so it does not appear in
        // the shared image. Keep the capture between these two visibility calls.
        findViewById(R.id.shareScore).setVisibility(View.INVISIBLE);
        Bitmap bitmap = CAUtility.getBitmap(findViewById(R.id.rankMainLayout));
        findViewById(R.id.shareScore).setVisibility(View.VISIBLE);
        // The image is written to shareImagePath so the FileProvider URI below points at the fresh
        // capture.
        CAUtility.saveBitmapLocally(bitmap, shareImagePath, "png");

        String extraText = getString(R.string.invite_mail_email_chooser);
        Intent share = new Intent(Intent.ACTION_SEND);
        // The image and its MIME type are attached only when a path is set. Otherwise the intent
        // carries text alone.
        if (CAUtility.isValidString(shareImagePath)) {
            // The FileProvider authority is the package name. getUriForFile throws
            // IllegalArgumentException if no provider declared with that authority covers this
            // path.
            Uri screenshotUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName(), new File(shareImagePath));
            share.putExtra(Intent.EXTRA_STREAM, screenshotUri);
            share.setType("image/*");
        }
        share.putExtra(Intent.EXTRA_TEXT, shareBody);
        // If no app can take the share, the exception is ignored and nothing happens.
        try {
            startActivity(Intent.createChooser(share, extraText));
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } catch (ActivityNotFoundException ex) {
        }
    }

    public final void showCoinWonFeedback() {
        try {
            // The answers entry for the current question sets the coin value. A JSONException
            // (index out of range or a non-int value) is logged, the coin value is left as it was,
            // and the animation still runs.
            coinsAnimation.updateEquivalentCoins(answersArray.getInt(questionIndex));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TextView upperCoinFlashTV = findViewById(R.id.coinWonFeedBackText1);
        // With coinsWon 5 and credits 0.5 this gives "+5 Coins\n+0.50 Credits". String.format uses
        // the default locale, so the decimal separator can be a comma.
        upperCoinFlashTV.setText("+" + coinsWon + " Coins" + "\n+" + String.format("%.2f", credits) + " Credits");

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setStartOffset(0);
        animationSet.setDuration(500);
        // fillAfter holds the raised, enlarged text until the fade replaces it.
        animationSet.setFillAfter(true);

        // Moves the text up 75 dp. At density 2.0 that is 150 px.
        TranslateAnimation transition1 = new TranslateAnimation(0f, 0f, 0f, -75 * density);

        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.7f, 1.0f, 1.7f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationSet.addAnimation(transition1);
        animationSet.addAnimation(scaleAnimation);

        findViewById(R.id.coinWonFeedBackText1).startAnimation(animationSet);
        findViewById(R.id.coinWonFeedBackText1).setVisibility(View.VISIBLE);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A 100 ms fade follows the 500 ms rise and grow.
                AlphaAnimation fadeAnimation1 = new AlphaAnimation(1.0f, 0f);
                fadeAnimation1.setStartOffset(0);
                fadeAnimation1.setDuration(100);
                fadeAnimation1.setFillAfter(true);
                findViewById(R.id.coinWonFeedBackText1).startAnimation(fadeAnimation1);
                fadeAnimation1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // clearAnimation drops the filled transform so the view returns to its
                        // laid-out place. The view is then hidden and its alpha reset, ready for
                        // the next award.
                        findViewById(R.id.coinWonFeedBackText1).clearAnimation();
                        findViewById(R.id.coinWonFeedBackText1).setVisibility(View.INVISIBLE);
                        findViewById(R.id.coinWonFeedBackText1).setAlpha(1.0f);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        animationSet.start();
        // Set before ShowAwardPoint so the award uses this duration.
        coinsAnimation.awardCoinDuration = (int) 1000;
        coinsAnimation.ShowAwardPoint();


    }

    /**
     * Shows the end screen once the game is over
     */
    public final void showGameEndScreen() {
        new ProTaskBanner(this, findViewById(R.id.gameEndScreen), null, "LiveQuizGame", true, "false", -1, -1);
        Log.d("DebugLiveQuiz", "LB 1 ");
        scheduleWatchTask("background");
        // After 1 s, the options grid scrolls to its last position over 60 * 1000 = 60000 ms,
        // which is a slow one-minute crawl.
        optionsGrid.postDelayed(new Runnable() {
            @Override
            public void run() {

                getOptionGrid(LiveQuizGame.this).smoothScrollToPositionFromTop(getCurrentQuestion(LiveQuizGame.this).length() - 1, 0, 60 * 1000);
            }
        }, 1000);
        // The coin stack is shown only once the end screen has finished sliding in.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
       animation.setAnimationListener(new CAAnimationListener(){
            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.coinStackNewScreen).setVisibility(View.VISIBLE);
                getCoinsAnimation(LiveQuizGame.this).coinsWonCountForText = getCurrentOptionIndex(LiveQuizGame.this);
                getCoinsAnimation(LiveQuizGame.this).showCoinStack(0);
            }
        });
        findViewById(R.id.gameEndScreen).startAnimation(animation);
        findViewById(R.id.gameEndScreen).setVisibility(View.VISIBLE);
        findViewById(R.id.closeEndScreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // handleEndScreenClose runs before finish(). The exit transition reverses the
                // right_in/left_out pair used when opening a share chooser.
                handleEndScreenClose(LiveQuizGame.this);
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        // A new player is created each time the end screen is shown. prepare() reads the file on
        // the calling thread. If the file is missing, the IOException is logged and no sound
        // plays.
        effectPlayer = new MediaPlayer();
        try {
            effectPlayer.setDataSource(audioBasePath + "winning.mp3");
            effectPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    playEffect(LiveQuizGame.this);
                }
            });
            effectPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows a warning dialog when there is no internet connection
     */
    public final void showConnectionWarning() {
        // Returns at once when connected. The dialog is built only when offline, and on the UI
        // thread, so this may be called from any thread.
        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            // Connected
            return;
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(LiveQuizGame.this);

                        View dialogView = LayoutInflater.from(LiveQuizGame.this).inflate(R.layout.alert_dialog, null);
                        TextView leftButton = (TextView) dialogView.findViewById(R.id.negativeButton);
                        TextView rightButton = (TextView) dialogView.findViewById(R.id.positiveButton);
                        TextView title = dialogView.findViewById(R.id.titleText);
                        title.setText(getString(R.string.live_quiz_warning));
                        builder.setView(dialogView);
                        builder.setInverseBackgroundForced(true);
                        leftButton.setVisibility(View.GONE);
                        rightButton.setTextColor(ContextCompat.getColor(LiveQuizGame.this, R.color.ca_green));
                        rightButton.setText("Continue");

                        final AlertDialog dialog = builder.create();

                        leftButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });

                        rightButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // This is the only difference from
                                // showConnectionWarningDismissible: Continue also calls
                                // onWarningContinue, tagged "onClick".
                                onWarningContinue(LiveQuizGame.this, "onClick");
                            }
                        });

                        // The dialog is not shown for a destroyed activity, because showing a
                        // window on a dead activity throws.
                        if (!CAUtility.isActivityDestroyed(LiveQuizGame.this)) {
                            dialog.show();
                        }
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn)
                            e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * Shows a warning dialog when there is no internet connection; the user can simply dismiss it
     */
    public final void showConnectionWarningDismissible() {
        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            // Connected
            return;
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(LiveQuizGame.this);

                        View dialogView = LayoutInflater.from(LiveQuizGame.this).inflate(R.layout.alert_dialog, null);
                        TextView leftButton = (TextView) dialogView.findViewById(R.id.negativeButton);
                        TextView rightButton = (TextView) dialogView.findViewById(R.id.positiveButton);
                        TextView title = (TextView) dialogView.findViewById(R.id.titleText);
                        title.setText(getString(R.string.live_quiz_warning));
                        builder.setView(dialogView);
                        builder.setInverseBackgroundForced(true);
                        leftButton.setVisibility(View.GONE);
                        rightButton.setTextColor(ContextCompat.getColor(LiveQuizGame.this, R.color.ca_green));
                        rightButton.setText("Continue");

                        final AlertDialog dialog = builder.create();

                        leftButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });

                        rightButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        if (!CAUtility.isActivityDestroyed(LiveQuizGame.this)) {
                            dialog.show();
                        }
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn)
                            e.printStackTrace();
                    }
                }
            });

        }
    }


    /**
     * Loads the next question
     */
    public final void showNextQuestion() {
        // questionIndex must point at an existing entry. Otherwise optJSONObject returns null and
        // the optString call throws.
        sendQuestionWatchEvent(questions.optJSONObject(questionIndex).optString("questionId"));
        // A slow connection only produces a toast; the quiz carries on.
        if (!Connectivity.isConnectedFast(this)) {
            Toast.makeText(this, getString(R.string.low_internet_connect), Toast.LENGTH_SHORT).show();
        }

        findViewById(R.id.progressBarContainer).setVisibility(View.GONE);
        // The first question, or a pending glow, skips the flip-out and teaser and goes straight
        // to the countdown. Every later question first flips out the old question and its options.
        if (questionIndex != 0 && !glowPending) {
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator backFlip2  = ObjectAnimator.ofFloat(questionText, "rotationY", 0.0f, 90f);
            backFlip2.setDuration(300);
            animatorSet.play(backFlip2);
            AnimatorSet animatorSet2 = new AnimatorSet();
            ValueAnimator textViewAnimator2 = ObjectAnimator.ofFloat(questionText,"alpha",1f, 0f);
            textViewAnimator2.setDuration(300);
            animatorSet2.play(textViewAnimator2);

            AnimatorSet animatorSet3 = new AnimatorSet();
            animatorSet3.playTogether(animatorSet,animatorSet2);
            animatorSet3.start();
            for (int i=0;i < optionsLayout.getChildCount();i++) {
                AnimatorSet animatorSet5 = new AnimatorSet();
                ObjectAnimator backFlip = ObjectAnimator.ofFloat(optionsLayout.getChildAt(i), "rotationY", 0.0f, 90f);
                backFlip.setDuration(300);
                // This staggers the options by 100 ms each. Option 0 starts at 100 ms and option 3
                // at 400 ms, so four options finish at 700 ms.
                backFlip.setStartDelay(((i+1)*100));
                animatorSet5.play(backFlip);
                AnimatorSet animatorSet6 = new AnimatorSet();
                ValueAnimator textViewAnimator = ObjectAnimator.ofFloat(optionsLayout.getChildAt(i),"alpha",1f, 0f);
                textViewAnimator.setDuration(300);
                textViewAnimator.setStartDelay(((i+1)*100));
                animatorSet6.play(textViewAnimator);
                AnimatorSet animatorSet7 = new AnimatorSet();

                animatorSet7.playTogether(animatorSet5,animatorSet6);

                // The continuation hangs off the last option only because it has the longest start
                // delay and so finishes last. If optionsLayout has no children, no listener is
                // attached, and the teaser and next question never follow.
                if (i == optionsLayout.getChildCount()-1){
                    animatorSet7.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            try {
                                ForegroundColorSpan fcsGreen = new ForegroundColorSpan(ContextCompat.getColor(LiveQuizGame.this,R.color.neon_green));
                                // Coins come from the answers array and credits from the watchers
                                // array, at the same index. For example, 10 and 2.5 give "Next
                                // question\nWin upto 10 Coins and 2.5 Credits". A whole-number
                                // double still prints with ".0".
                                String normalText = "Next question\nWin upto "+getAnswersArray(LiveQuizGame.this).getInt(getQuestionIndex(LiveQuizGame.this))+" Coins";
                                normalText += " and "+getWatchersArray(LiveQuizGame.this).getDouble(getQuestionIndex(LiveQuizGame.this))+" Credits";
                                SpannableString str = new SpannableString(normalText);
                                // The span covers the whole teaser, so all of it is green.
                                str.setSpan(fcsGreen, 0, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                getQuestionText(LiveQuizGame.this).setText(str);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            AnimatorSet animatorSet11 = new AnimatorSet();
                            // This flip-in from -90 to 0 completes the turn started by the 0 to 90
                            // flip-out, so the text appears to rotate through.
                            ObjectAnimator backFlip20  = ObjectAnimator.ofFloat(getQuestionText(LiveQuizGame.this), "rotationY", -90f, 0.0f);
                            backFlip20.setDuration(300);
                            animatorSet11.play(backFlip20);
                            AnimatorSet animatorSet22 = new AnimatorSet();
                            ValueAnimator textViewAnimator22 = ObjectAnimator.ofFloat(getQuestionText(LiveQuizGame.this),"alpha",0f, 1f);
                            textViewAnimator22.setDuration(300);
                            animatorSet22.play(textViewAnimator22);

                            AnimatorSet animatorSet31 = new AnimatorSet();
                            animatorSet31.playTogether(animatorSet11,animatorSet22);
                            animatorSet31.start();
                            // The teaser stays on screen for 4000 ms before it flips out.
                            getQuestionText(LiveQuizGame.this).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AnimatorSet animatorSet11 = new AnimatorSet();
                                    ObjectAnimator backFlip20  = ObjectAnimator.ofFloat(getQuestionText(LiveQuizGame.this), "rotationY", 0f, 90f);
                                    backFlip20.setDuration(300);
                                    animatorSet11.play(backFlip20);
                                    AnimatorSet animatorSet22 = new AnimatorSet();
                                    ValueAnimator textViewAnimator22 = ObjectAnimator.ofFloat(getQuestionText(LiveQuizGame.this),"alpha",1f, 0f);
                                    textViewAnimator22.setDuration(300);
                                    animatorSet22.play(textViewAnimator22);

                                    AnimatorSet animatorSet31 = new AnimatorSet();
                                    animatorSet31.playTogether(animatorSet11,animatorSet22);
                                    animatorSet31.start();
                                    animatorSet31.addListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            // The content swap happens only here, when the
                                            // question text has just turned edge-on (rotationY 90,
                                            // alpha 0). The change is hidden between the flip-out
                                            // and the flip-in.
                                            prepareNextQuestion(LiveQuizGame.this);
                                            AnimatorSet animatorSet11 = new AnimatorSet();
                                            ObjectAnimator backFlip20  = ObjectAnimator.ofFloat(getQuestionText(LiveQuizGame.this), "rotationY", -90f, 0.0f);
                                            backFlip20.setDuration(300);
                                            animatorSet11.play(backFlip20);
                                            AnimatorSet animatorSet22 = new AnimatorSet();
                                            ValueAnimator textViewAnimator22 = ObjectAnimator.ofFloat(getQuestionText(LiveQuizGame.this),"alpha",0f, 1f);
                                            textViewAnimator22.setDuration(300);
                                            animatorSet22.play(textViewAnimator22);

                                            final AnimatorSet animatorSet31 = new AnimatorSet();
                                            animatorSet31.playTogether(animatorSet11,animatorSet22);
                                            animatorSet31.addListener(new AnimatorListenerAdapter() {
                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    // The slide sound plays when the question flips in
                                                    // and again as each option lands, so it repeats once
                                                    // per option.
                                                    playSlideSound();
                                                }
                                            });
                                            animatorSet31.start();
                                            for (int i=0;i < getOptionsLayout(LiveQuizGame.this).getChildCount();i++) {
                                                AnimatorSet animatorSet41 = new AnimatorSet();
                                                ObjectAnimator backFlip40 = ObjectAnimator.ofFloat(getOptionsLayout(LiveQuizGame.this).getChildAt(i), "rotationY", -90.0f, 0f);
                                                backFlip40.setDuration(300);
                                                backFlip40.setStartDelay(((i+1)*100));
                                                animatorSet41.play(backFlip40);
                                                AnimatorSet animatorSet42 = new AnimatorSet();
                                                ValueAnimator textViewAnimator42 = ObjectAnimator.ofFloat(getOptionsLayout(LiveQuizGame.this).getChildAt(i),"alpha",0f, 1f);
                                                textViewAnimator42.setDuration(300);
                                                backFlip40.setStartDelay(((i+1)*100));
                                                animatorSet42.play(textViewAnimator42);
                                                final AnimatorSet animatorSet43 = new AnimatorSet();
                                                animatorSet43.playTogether(animatorSet41,animatorSet42);
                                                animatorSet43.addListener(new AnimatorListenerAdapter() {
                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        playSlideSound();
                                                    }
                                                });
                                                animatorSet43.start();
                                            }
                                        }
                                    });
                                }
                            },4000);
                        }
                    });
                }
                // Each option's flip-out runs on its own set. Only the last one drives the rest of
                // the sequence.
                animatorSet7.start();
            }

        }else {
            // The first question, or a pending glow, goes straight to the countdown.
            startCountdown();
        }
    }

    /**
     * Shows the share popup menu
     */
    public final void showShareMenu(View view) {
        final PopupMenu popup = new PopupMenu(this, view);
        popup.inflate(R.menu.popup_menu);
        // The first menu item is hidden; only the share item is handled.
        popup.getMenu().getItem(0).setVisible(false);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                popup.dismiss();
                switch (item.getItemId()) {
                    case R.id.share:
                        CAUtility.sendSharedEvent(LiveQuizGame.this, "All", getQuizId(LiveQuizGame.this), "LiveQuiz");
                        String shareBody = getString(R.string.learn_text) + "\nhttps://share.example/app";
                        String extraText = getString(R.string.invite_mail_email_chooser);
                        Intent share = new Intent(android.content.Intent.ACTION_SEND);
                        String shareBodyText = "Live quiz: \nhttps://quiz.example/livequiz/"+getQuizId(LiveQuizGame.this)+"\n"+shareBody;
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                        try {
                            startActivity(Intent.createChooser(share, extraText));
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);

                        } catch (ActivityNotFoundException ex) {
                        }
                        break;
                }
                // Returns false for every item, including share.
                return false;
            }
        });
        // Adding icon to the popup menu:
        MenuBuilder menuBuilder = (MenuBuilder) popup.getMenu();
        // A MenuPopupHelper over the same MenuBuilder is used to force icons. The PopupMenu set
        // the menu's callback, so clicks still reach the listener above.
        MenuPopupHelper menuPopupHelper = new MenuPopupHelper(LiveQuizGame.this, menuBuilder, view);
        menuPopupHelper.setForceShowIcon(true);
        if (!CAUtility.isActivityDestroyed(LiveQuizGame.this)) {
            menuPopupHelper.show();
        }
    }
}
