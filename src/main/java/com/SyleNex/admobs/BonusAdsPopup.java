/*
 * Runs a three-box bonus screen in which the first box tapped opens for free. Each later box asks
 * a CARewardAdsUtility, picked by screenName, to play its ad video, and opens only after a
 * broadcast on SYNC_VIDEO_AD_OPEN sets a pending reward that onResume then pays out. onCreate
 * sizes the boxes from the screen width, reads the caller's extras and wires taps to showVideoAds.
 * The fields stage, boxStates, boxClicked, lastBoxIndex and rewardPending carry progress across
 * the video. Each opening rotates the box cap, credits coins in the database, then flips and lifts
 * a coin label; chained listeners show the second-stage text or, once two boxes count as open, the
 * result and an automatic close.
 */
package com.SyleNex.admobs;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CASoundPlayer;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Fields are read and written from click listeners, Handler runnables, animation callbacks and a
 * local broadcast receiver, all of which run on the main thread, so no locking is used.
 */
public class BonusAdsPopup extends CAActivity {
    /**
     * Action of the local broadcast this activity listens for between onResume and onStop; it may
     * carry an int extra rewardCoins, and its arrival marks the last requested box's reward as
     * pending.
     */
    public static final String SYNC_VIDEO_AD_OPEN = "com.syleNex.video.ad.open";
    public RelativeLayout bonus1Layout;
    public RelativeLayout bonus2Layout;
    public RelativeLayout bonus3Layout;
    public TextView cancelButton;
    public DatabaseInterface database;
    public RelativeLayout bnusAdLayout;
    public TextView coinImage;
    public TextView coin1Image;
    public TextView coin2Image;
    public TextView coin3Image;
    public FrameLayout sparkleLayout;
    public ImageView sparkle1;
    public ImageView sparkle2;
    public ImageView sparkle3;
    public ImageView cap1;
    public ImageView cap2;
    public ImageView capImage3;
    public TextView subtitleText;
    public TextView titleText;
    public ImageView adIcon3;
    public ImageView adIcon2;
    public ImageView adIcon1;
    public ImageView box1;
    public ImageView box2;
    public ImageView box3;
    public View circle1;
    public View circle2;
    public View circle3;
    /**
     * Set to 0 until the free box is tapped, then 1. showVideoAds increments it only in its
     * stage-0 branch, so it never passes 1 and the awardFromBox methods only ever read
     * coinValues[0] or coinValues[1].
     */
    public int stage = 0;
    /**
     * Coin amounts indexed by stage, reordered in onCreate. The receiver may overwrite
     * coinValues[stage] with rewardCoins, and getTotalPossibleCoins sums all three, which gives 30
     * before any overwrite.
     */
    public int coinValues[] = {5 , 10 , 15};
    public FirebaseAnalytics analytics;
    /**
     * Stays -1 unless the launching intent supplies mLessonNumber; it is passed unchanged to every
     * updateUserCoins call.
     */
    public int lessonNumber = -1;
    public int organization = 0;
    // -1 marks a box that has been opened
    public int[] boxStates = new int[]{0,0,0};
    /**
     * Set to 1 for a box whose video has been requested but whose completion broadcast has not
     * arrived yet; the receiver resets it to 0 for lastBoxIndex, and showResult dims any box still
     * at 1.
     */
    public int[] boxClicked = new int[]{0,0,0};
    /**
     * Chooses the CARewardAdsUtility in both closePopup and showVideoAds; stays null when the
     * intent has no screenName extra.
     */
    public String screenName;
    /**
     * Passed as calledFrom to analytics events and appended to the earning tag written by
     * ShowAwardPoint.
     */
    public String activityName;
    /**
     * Starting box for pulseUnopenedBox; it advances when that box is already open and is never
     * reset.
     */
    public int pulseIndex = 0;
    public CASoundPlayer soundPlayer;
    /**
     * Maps sound names to the ids soundPlayer.load returned, so playCoinSound can look them up by
     * name.
     */
    public Bundle soundIds;
    /**
     * Duration in milliseconds of the coin label's upward slide in AwardAnimatorListener.
     */
    public int awardCoinDuration = 300;
    /**
     * density is pixels per dp; heightDp and widthDp are the screen size in dp, filled in onCreate
     * before the sizing runnable reads widthDp.
     */
    public float density = 0f, heightDp= 0f, widthDp = 0f ;
    /**
     * Read from the IS_BG_SOUND_ON preference, defaulting to true; playCoinSound plays nothing
     * when it is false.
     */
    public boolean bgSoundOn = true;
    /**
     * Zero-based index of the box whose video was requested last; the receiver and onResume use it
     * to decide which box to open.
     */
    public int lastBoxIndex = 0;
    /**
     * Raised by VideoAdCompletedReceiver and consumed exactly once by the next onResume, which
     * then opens box lastBoxIndex.
     */
    public boolean rewardPending = false;
    /**
     * Half the box width in pixels, truncated to a whole number before it is stored; it sizes the
     * coin labels and sparkle frame and offsets the coin over a box.
     */
    public float boxHalfWidth = 0f;
    /**
     * Counts ShowAwardPoint calls, meaning boxes actually paid. It can trail isTwoBoxesOpened,
     * which also counts boxes whose video is still outstanding.
     */
    public int openedCount = 0;
    /**
     * Running sum of every amount credited in this popup; showResult formats it into the subtitle.
     */
    public int totalCoins = 0;
    /**
     * True from the free tap until that box's coin animation ends; while it is set, showVideoAds
     * ignores taps so no second box can start mid-animation.
     */
    public boolean adShowing = false;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reports this activity to CAAnalyticsUtility once its window is attached.
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        // Back is honored only while cancelButton is visible, which AwardTextAnimationListener
        // ensures once a coin animation ends; otherwise the press is consumed and nothing happens.
        if(cancelButton.getVisibility() == View.VISIBLE) {
            Log.d("AdsShowwgain", "Cas if ");
            super.onBackPressed();
        } else {
            Log.d("AdsShowwgain", "Cas else ");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus_ad);
        Log.d("RewardADs", "onCreate is " + stage);
        // If getInstance throws, analytics stays null; every later logEvent call checks for null
        // first, so the popup still works without analytics.
        try {
            analytics = FirebaseAnalytics.getInstance(getApplicationContext());
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
        // Replaces coinValues with the array CAUtility.shuffleArray returns. Since awards read
        // coinValues[stage], the order fixed here decides what the free box and the first video
        // box pay.
        coinValues = CAUtility.shuffleArray(coinValues);

        database = new DatabaseInterface(this);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        density = getResources().getDisplayMetrics().density;

        // Converts the pixel size to dp; for example, 1080 px wide at density 3 gives widthDp 360.
        heightDp = (outMetrics.heightPixels / density);
        widthDp = (outMetrics.widthPixels /density);

        bonus1Layout = (RelativeLayout)findViewById(R.id.bonus1Layout);
        bonus2Layout = (RelativeLayout)findViewById(R.id.bonus2Layout);
        bonus3Layout = (RelativeLayout)findViewById(R.id.bonus3Layout);
        cancelButton = (TextView) findViewById(R.id.cancelBonusAdPopup);
        bnusAdLayout = (RelativeLayout) findViewById(R.id.bnusAdLayout);

        coinImage = (TextView)findViewById(R.id.coinImage);
        coin1Image = (TextView)findViewById(R.id.coin1Image);
        coin2Image = (TextView)findViewById(R.id.coin2Image);
        coin3Image = (TextView)findViewById(R.id.coin3Image);
        sparkleLayout = (FrameLayout)findViewById(R.id.sparkleLayout);
        sparkle1 = (ImageView)findViewById(R.id.sparkle1);
        sparkle2 = (ImageView)findViewById(R.id.sparkle2);
        sparkle3 = (ImageView)findViewById(R.id.sparkle3);

        cap1 = (ImageView) findViewById(R.id.cap1);
        cap2 = (ImageView) findViewById(R.id.cap2);
        capImage3 = (ImageView) findViewById(R.id.cap3);
        subtitleText= (TextView) findViewById(R.id.bonusPopupSubtitleTV);
        titleText= (TextView) findViewById(R.id.bonusPopupTitleTV);
        adIcon3 = (ImageView) findViewById(R.id.adIcon3);
        adIcon2 = (ImageView) findViewById(R.id.adIcon2);
        adIcon1 = (ImageView) findViewById(R.id.adIcon1);
        box1 = (ImageView) findViewById(R.id.box1);
        box2 = (ImageView) findViewById(R.id.box2);
        box3 = (ImageView) findViewById(R.id.box3);
        circle1 = (View) findViewById(R.id.circle1);
        circle2 = (View) findViewById(R.id.circle2);
        circle3 = (View) findViewById(R.id.circle3);

        // Box sizing is posted to run 100 ms later on the main thread rather than done inline; it
        // reads only widthDp and density, which are already set by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Splits the screen width left after 160 dp into three slots in pixels. At widthDp
                // 360 and density 2 this is (200 * 2) / 3, which is 133 px.
                final int distanceBetweenBoxes = (int) ((widthDp - 160) * density / 3f);
                // Leaves 24 dp of each slot as spacing: 133 - 48 gives a box 85 px wide.
                final int widthOfBox = (int) (distanceBetweenBoxes - (24 * density));
                System.out.println("morgan widthOfBox:" + widthOfBox);
                // Integer division first, so 85 / 2 gives 42. The coin labels and the sparkle
                // frame are then made 42 px square.
                boxHalfWidth = (int) (widthOfBox / 2);
                coinImage.getLayoutParams().width = (int) boxHalfWidth;
                coinImage.getLayoutParams().height = (int) boxHalfWidth;
                coin1Image.getLayoutParams().width = (int) boxHalfWidth;
                coin1Image.getLayoutParams().height = (int) boxHalfWidth;
                coin2Image.getLayoutParams().width = (int) boxHalfWidth;
                coin2Image.getLayoutParams().height = (int) boxHalfWidth;
                coin3Image.getLayoutParams().width = (int) boxHalfWidth;
                coin3Image.getLayoutParams().height = (int) boxHalfWidth;
                sparkleLayout.getLayoutParams().width = (int) boxHalfWidth;
                sparkleLayout.getLayoutParams().height = (int) boxHalfWidth;

                // Sparkles are a sixth of the box width, so 85 px gives 14 px each.
                sparkle1.getLayoutParams().width = (int) (widthOfBox/6);
                sparkle1.getLayoutParams().height = (int) (widthOfBox/6);
                sparkle2.getLayoutParams().width = (int) (widthOfBox/6);
                sparkle2.getLayoutParams().height = (int) (widthOfBox/6);
                sparkle3.getLayoutParams().width = (int)(widthOfBox/6);
                sparkle3.getLayoutParams().height = (int)(widthOfBox/6);

                ((FrameLayout.LayoutParams)sparkle1.getLayoutParams()).topMargin = (int) (2f / 3 * boxHalfWidth);
                ((FrameLayout.LayoutParams)sparkle1.getLayoutParams()).leftMargin = (int) (4f / 15 * boxHalfWidth);
                ((FrameLayout.LayoutParams)sparkle2.getLayoutParams()).topMargin = (int) (1f / 6 * boxHalfWidth);
                ((FrameLayout.LayoutParams)sparkle2.getLayoutParams()).leftMargin = (int) (boxHalfWidth / 2);

                ((FrameLayout.LayoutParams)sparkle3.getLayoutParams()).topMargin = (int) (2f / 3 * boxHalfWidth);
                ((FrameLayout.LayoutParams)sparkle3.getLayoutParams()).leftMargin = (int) (2f / 3 * boxHalfWidth);

                // Ad icons take 70% of the box width and 63% of it as height, which gives 59 by 53
                // px for an 85 px box.
                adIcon1.getLayoutParams().width = (int) (0.7f * widthOfBox);
                adIcon1.getLayoutParams().height = (int) (0.63f * widthOfBox);
                adIcon2.getLayoutParams().width = (int) (0.7f * widthOfBox);
                adIcon2.getLayoutParams().height = (int) (0.63f * widthOfBox);
                adIcon3.getLayoutParams().width = (int) (0.7f * widthOfBox);
                adIcon3.getLayoutParams().height = (int) (0.63f * widthOfBox);

                // Scales the label text with the box but caps it at 12 dp; 85 * 12 / 60 gives 17,
                // so the cap of 12 applies.
                int textSize = widthOfBox*12/60;
                coinImage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Math.min(12,textSize));
                coin1Image.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Math.min(12,textSize));
                coin2Image.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Math.min(12,textSize));
                coin3Image.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Math.min(12,textSize));

                // Each cap is handed the very same params object as its box, so it gets the same
                // size and placement rules and sits exactly over the box.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) box1.getLayoutParams();
                params.width = (int) widthOfBox;
                params.height = (int) widthOfBox;
                box1.setLayoutParams(params);
                cap1.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) box2.getLayoutParams();
                params.width = (int) widthOfBox;
                params.height = (int) widthOfBox;
                box2.setLayoutParams(params);
                cap2.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) box3.getLayoutParams();
                params.width = (int) widthOfBox;
                params.height = (int) widthOfBox;
                box3.setLayoutParams(params);
                capImage3.setLayoutParams(params);

                // The circles fill the whole slot, so they are 24 dp wider than the box they
                // surround.
                params = (RelativeLayout.LayoutParams) circle1.getLayoutParams();
                params.width = distanceBetweenBoxes;
                params.height = distanceBetweenBoxes;
                circle1.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) circle2.getLayoutParams();
                params.width = distanceBetweenBoxes;
                params.height = distanceBetweenBoxes;
                circle2.setLayoutParams(params);

                params = (RelativeLayout.LayoutParams) circle3.getLayoutParams();
                params.width = distanceBetweenBoxes;
                params.height = distanceBetweenBoxes;
                circle3.setLayoutParams(params);

                // Each bonus layout is two slots tall, which is 266 px in the worked example.
                bonus1Layout.getLayoutParams().height = (int) (distanceBetweenBoxes * 2f);
                bonus2Layout.getLayoutParams().height = (int) (distanceBetweenBoxes * 2f);
                bonus3Layout.getLayoutParams().height = (int) (distanceBetweenBoxes * 2f);

            }
        }, 100);

        // Extras are read only when screenName is present. Otherwise screenName and activityName
        // stay null, and both the close and the video paths find no reward utility.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("screenName")) {
            screenName = extras.getString("screenName");
            activityName = extras.getString("activityName");
            lessonNumber = extras.getInt("mLessonNumber", -1);
            organization = extras.getInt("mOrganization", 0);
            Log.d("RewardADs", "screenNAme is " + screenName + " ; "  + lessonNumber + " ; " + activityName);
        }
        bgSoundOn = Preferences.get(this , "IS_BG_SOUND_ON" , true);

        // The sound player is built before the listeners are attached, so soundPlayer and soundIds
        // exist before any tap can reach playCoinSound.
        initSoundPlayer();
        setBoxClickListeners();
    }

    public final void initSoundPlayer() {
        soundPlayer = new CASoundPlayer(this , 2);
        soundIds = new Bundle();
        // load returns an id that play needs later; it is kept under a string key rather than in a
        // separate field.
        soundIds.putInt("coin_sound" , soundPlayer.load(R.raw.coin_sound , 1));
        soundIds.putInt("slide_transition" , soundPlayer.load(R.raw.slide_transition , 1));
    }

    /**
     * Maps each box layout to its zero-based index for showVideoAds. The cancel button simply
     * closes the popup.
     */
    public final void setBoxClickListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopup();
            }
        });
        bonus3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("FinalidAds" , "third " + boxStates[2]);
                // A box already marked -1 ignores taps here. The adShowing check and disabled
                // layouts block further taps elsewhere.
                if(boxStates[2] != -1) {
                    showVideoAds(screenName , 2 , activityName);
                }
            }
        }) ;
        bonus2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("FinalidAds" , "third " + boxStates[1]);
                if(boxStates[1] != -1) {
                    showVideoAds(screenName, 1, activityName);
                }
            }
        }) ;
        bonus1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("FinalidAds" , "third " + boxStates[0]);
                if (boxStates[0] != -1) {
                    showVideoAds(screenName, 0, activityName);
                }
            }
        }) ;

    }

    /**
     * Finishes the activity first with a slide transition, then lets the matching reward utility
     * decide whether to show an interstitial for screenName.
     */
    public final void closePopup() {
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        // This screenName-to-utility table is repeated in showVideoAds; a new screen name must be
        // added to both switches, or closing and the video path will disagree.
        CARewardAdsUtility rewardInstance = null;
        // Switching on a null String throws NullPointerException, so null is mapped to the empty
        // string, which matches no case.
        switch (screenName == null ? "" : screenName) {
            case "interstitial_cuttingchai_exit":
                rewardInstance = RewardAdsSingletonClass.cuttingChai;
                break;
            case "interstitial_lesson_exit":
                rewardInstance = RewardAdsSingletonClass.lesson;
                break;
            case "interstitial_chat_exit_high":
                rewardInstance = RewardAdsSingletonClass.helpline;
                break;
            case "interstitial_jumblebee_exit":
                rewardInstance = RewardAdsSingletonClass.jumbleBee;
                break;
            case "week0_unit_lesson":
                rewardInstance = RewardAdsSingletonClass.rlessonWeekZero;
                break;
            case "day0_unit_other":
                rewardInstance = RewardAdsSingletonClass.otherDayZero;
                break;
            case "day0_unit_lesson":
                rewardInstance = RewardAdsSingletonClass.rlessonDayZero;
                break;
            case "day0_unit_helpline":
                rewardInstance = RewardAdsSingletonClass.helplineDayZero;
                break;
            case "week0_unit_other":
                rewardInstance = RewardAdsSingletonClass.otherWeekZero;
                break;
            case "week0_unit_helpline":
                rewardInstance = RewardAdsSingletonClass.helplineWeekZero;
                break;
        }
        // An unmatched or absent screenName only finishes the activity, with no further ad call.
        if(rewardInstance!=null) {
            rewardInstance.showInterstitialIfNeeded(BonusAdsPopup.this, screenName);
        }
    }

    /**
     * Shows the final text and dims boxes. The argument is 2 when called after a coin animation
     * and 1 when called from onResume.
     */
    public final void showResult(int screen) {
        Log.d("GreyOut" , "1L");
        // Stops any pulse chain so no box keeps pulsing once the result shows.
        bonus1Layout.clearAnimation();
        bonus2Layout.clearAnimation();
        bonus3Layout.clearAnimation();
        Animation animationLeftOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        titleText.startAnimation(animationLeftOut);
        subtitleText.startAnimation(animationLeftOut);
        // Text is blanked first. If openedCount is below 2 and screen is not 1, both title and
        // subtitle stay empty.
        subtitleText.setText("");
        titleText.setText("");
        titleText.clearAnimation();
        subtitleText.clearAnimation();
        Log.d("GreyOut" , "numBox : " + openedCount);
        // Two paid boxes, for example amounts 5 and 10, give totalCoins 15, which is passed as a
        // string into the bonus_ads_coins_won1 format.
        if(openedCount >= 2) {
            titleText.setText("Congratulations!");
            String messagePart1 = getResources().getString(R.string.bonus_ads_coins_won1);
            String message = String.format(Locale.US, messagePart1, "" + totalCoins);
            subtitleText.setText(message);
        } else if(screen == 1) {
            titleText.setText("Congratulations!");
            String messagePart1 = getResources().getString(R.string.bonus_ads_coins_won2);
            String message = String.format(Locale.US, messagePart1, "" + totalCoins, "" + (getTotalPossibleCoins()));
            subtitleText.setText(message);
        }
        // repeatCount 1 plays the 500 ms slide twice, so each slide-in takes about one second.
        Animation animationLeftIN = AnimationUtils.loadAnimation(this, R.anim.left_in);
        animationLeftIN.setDuration(500);
        animationLeftIN.setRepeatCount(1);

        Animation animationRightIN = AnimationUtils.loadAnimation(this, R.anim.right_in);
        animationRightIN.setDuration(500);
        animationRightIN.setRepeatCount(1);

        // The slide-in runs only for the two-paid case; the screen 1 text appears without it.
        if(openedCount >= 2) {
            titleText.startAnimation(animationLeftIN);
            subtitleText.startAnimation(animationRightIN);
        }
        // Dims and disables every box that is still unopened or has a video requested but unpaid.
        // Paid boxes were already dimmed by their award runnable, and disabling stops a layout's
        // click listener from firing.
        for(int i = 0 ; i < boxStates.length ; i++) {
            Log.d("GreyOut" , "2L: " + i);
            if(boxStates[i] != -1 || boxClicked[i] == 1) {
                if(i == 0) {
                    bonus1Layout.setAlpha(0.54f);
                    bonus1Layout.setEnabled(false);
                } else if (i == 1) {
                    bonus2Layout.setAlpha(0.54f);
                    bonus2Layout.setEnabled(false);
                } else if (i == 2) {
                    bonus3Layout.setAlpha(0.54f);
                    bonus3Layout.setEnabled(false);
                }
            }
        }
    }

    /**
     * Sums all three entries, including any the receiver overwrote. For example, {10, 20, 15}
     * after index 1 is replaced by 20 gives 45.
     */
    public final int getTotalPossibleCoins() {
        int amount = 0;
        for(int i = 0; i < coinValues.length ; i++) {
            amount += coinValues[i];
        }
        return amount;
    }

    /**
     * boxNumber is the one-based number ShowAwardPoint received, not the zero-based index used by
     * the click listeners.
     */
    public final void showSecondStage(final int boxNumber) {
        if(analytics != null) {
            Bundle params = new Bundle();
            params.putString("calledFrom", activityName);
            analytics.logEvent("AdRewardSecondPopupShown", params);
        }
        Animation animationLeftOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        titleText.startAnimation(animationLeftOut);
        subtitleText.startAnimation(animationLeftOut);

        // The fade started just above is cleared in the same call, so what the user sees is the
        // new text sliding in.
        titleText.setText(getResources().getString(R.string.bonus_ads_title_2));
        subtitleText.setText(getResources().getString(R.string.bonus_ads_subtitle_2));

        titleText.clearAnimation();
        subtitleText.clearAnimation();

        Animation animationLeftIN = AnimationUtils.loadAnimation(this, R.anim.left_in);
        animationLeftIN.setDuration(500);
        animationLeftIN.setRepeatCount(1);

        Animation animationRightIN = AnimationUtils.loadAnimation(this, R.anim.right_in);
        animationRightIN.setDuration(500);
        animationRightIN.setRepeatCount(1);
        // The reveal listener sits only on the subtitle animation, so the ad icons change after
        // both 500 ms plays of that slide have finished.
        animationRightIN.setAnimationListener(new BoxRevealAnimationListener(this, boxNumber));
        titleText.startAnimation(animationLeftIN);
        subtitleText.startAnimation(animationRightIN);
    }

    /**
     * Shows the ad icon on the two boxes that now need a video and hides it on the box just
     * opened, using that box's one-based number.
     */
    public class BoxRevealRunnable implements Runnable {
        public final BoxRevealAnimationListener boxRevealListener;

        public BoxRevealRunnable(BoxRevealAnimationListener boxRevealAnimationListener) {
            this.boxRevealListener = boxRevealAnimationListener;
        }

        @Override
        public void run() {
            // boxIndex 3 is bonus3Layout, which the click listener calls index 2; that box's icon
            // is hidden and the other two are shown.
            if(boxRevealListener.boxIndex == 3) {
                adIcon1.setVisibility(View.VISIBLE);
                adIcon3.setVisibility(View.GONE);
                adIcon2.setVisibility(View.VISIBLE);
            } else if(boxRevealListener.boxIndex == 2) {
                adIcon1.setVisibility(View.VISIBLE);
                adIcon3.setVisibility(View.VISIBLE);
                adIcon2.setVisibility(View.GONE);
            } else if(boxRevealListener.boxIndex == 1) {
                adIcon1.setVisibility(View.GONE);
                adIcon3.setVisibility(View.VISIBLE);
                adIcon2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Carries the one-based box number from showSecondStage to BoxRevealRunnable.
     */
    public class BoxRevealAnimationListener implements Animation.AnimationListener {
        public final BonusAdsPopup popup;
        public final int boxIndex;

        public BoxRevealAnimationListener(BonusAdsPopup popup, int boxNumber) {
            this.popup = popup;
            this.boxIndex = boxNumber;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            Log.d("RewardADs", "end animation");
            // Waits one more second after the slide-in before the ad icons switch.
            new Handler().postDelayed(new BoxRevealRunnable(this), 1000);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Closes the popup when run; AwardTextAnimationListener posts it 4000 ms after the result
     * appears.
     */
    public class FinishDelayedRunnable implements Runnable {
        public final AwardTextAnimationListener textListener;

        public FinishDelayedRunnable(AwardTextAnimationListener awardTextAnimationListener) {
            this.textListener = awardTextAnimationListener;
        }

        @Override
        public void run() {
            closePopup();
        }
    }

    /**
     * Runs when the coin label's upward slide ends and picks what follows from the reward type and
     * the number of open boxes.
     */
    public class AwardTextAnimationListener implements Animation.AnimationListener {
        public final AwardAnimatorListener awardListener;

        public AwardTextAnimationListener(AwardAnimatorListener awardAnimatorListener) {
            this.awardListener = awardAnimatorListener;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Removes the floating coin, since the small per-box label is shown by the award
            // runnable, and reveals cancelButton, which also lets back close the popup.
            coinImage.clearAnimation();
            coinImage.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            // After the free box, clearing adShowing lets showVideoAds accept taps on the other
            // boxes; the second-stage text then invites a video, and the button reads as cancel.
            if(awardListener.rewardType.equals("freebie")) {
                Log.d("RewardADCH" , "set false  " + awardListener.popup.adShowing);
                awardListener.popup.adShowing = false;
                awardListener.popup.showSecondStage(awardListener.boxIndex);
                cancelButton.setText(awardListener.popup.getResources().getString(R.string.cancel));
            } else {
                // After a video reward, the button becomes a bold green OK.
                cancelButton.setTextColor(ContextCompat.getColor(awardListener.popup.getApplicationContext(), R.color.ca_green));
                cancelButton.setTypeface(null, Typeface.BOLD);
                cancelButton.setText("OK");
            }
            // Once two boxes count as open, the OK styling is applied regardless of reward type
            // and the final result is shown with screen 2.
            if(awardListener.popup.isTwoBoxesOpened()) {
                cancelButton.setTextColor(ContextCompat.getColor(awardListener.popup.getApplicationContext(), R.color.ca_green));
                cancelButton.setTypeface(null, Typeface.BOLD);
                cancelButton.setText("OK");
                Log.d("GreyOut" , "Called 2");
                awardListener.popup.showResult(2);
            }
            // The same check schedules an automatic closePopup four seconds later; any exception
            // from posting is swallowed.
            if(awardListener.popup.isTwoBoxesOpened()) {
                FinishDelayedRunnable finishRunnable = new FinishDelayedRunnable(this);
                try {
                    new Handler().postDelayed(finishRunnable, 4000);
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Carries the reward type and the one-based box number through the flip, lift and text
     * listeners.
     */
    public class AwardAnimatorListener implements Animator.AnimatorListener {
        public final BonusAdsPopup popup;
        public final String rewardType;
        public final int boxIndex;

        public AwardAnimatorListener(BonusAdsPopup bonusAdsPopup, String rewardTypeArg, int boxNumber) {
            this.popup = bonusAdsPopup;
            this.rewardType = rewardTypeArg;
            this.boxIndex = boxNumber;
        }

        @Override
        public void onAnimationStart(Animator animation) {
           // The coin sound starts together with the flip, not when it ends.
           popup.playCoinSound();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            coinImage.clearAnimation();
            coinImage.setVisibility(View.VISIBLE);
            // Moves the coin label up 60 dp, which is 120 px at density 2. The slide waits 700 ms
            // and then lasts awardCoinDuration, and fillAfter keeps the label at the top until it
            // is hidden.
            TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, 0.0f, -60 * density);
            anim.setStartOffset(700);
            anim.setDuration(awardCoinDuration);
            anim.setFillAfter(true);
            anim.setInterpolator(new LinearInterpolator());
            coinImage.startAnimation(anim);
            // This listener drives the rest of the flow once the slide ends.
            anim.setAnimationListener(new AwardTextAnimationListener(this));
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * Credits assignedScoreArg and starts the coin animation; boxNumberArg is one-based and is
     * only carried through to the listeners.
     */
    public void ShowAwardPoint(final int assignedScoreArg , final String rewardTypeArg , final int boxNumberArg , final String calledFrom) {
        coinImage.setVisibility(View.VISIBLE);
        Calendar mCal = Calendar.getInstance();
        // The date is formatted as two-digit day, month, then four-digit year with Locale.US, so
        // the tag's digits do not depend on the device locale.
        SimpleDateFormat simpleFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String strDate = simpleFormat.format(mCal.getTime());
        // Both counters change before any animation runs, so showResult and later checks see the
        // new totals right away.
        totalCoins = totalCoins + assignedScoreArg;
        openedCount ++;
        // The free box is recorded as REWARD_UNIT and video boxes as REWARD_AD_BONUS; each record
        // is tagged with the date, an underscore and calledFrom.
        if(rewardTypeArg.equals("freebie")) {
            database.updateUserCoins(UserEarning.getUserId(BonusAdsPopup.this), UserEarning.EarnedVia.REWARD_UNIT, lessonNumber, assignedScoreArg, strDate + "_" + calledFrom);
        } else {
            database.updateUserCoins(UserEarning.getUserId(BonusAdsPopup.this), UserEarning.EarnedVia.REWARD_AD_BONUS, lessonNumber, assignedScoreArg, strDate + "_" + calledFrom);
        }
        // The sparkle chain runs alongside the coin flip, and its first sparkle waits 300 ms, the
        // flip's length.
        showSparkleAnimation();
        AnimatorSet flipAnimatorSet = new AnimatorSet();
        // The coin turns from edge-on at -90 degrees to flat around its horizontal axis while
        // fading in; both animators run together for 300 ms.
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(coinImage, "rotationX", -90, 0);
        anim1.setDuration(300);
        flipAnimatorSet.play(anim1);

        AnimatorSet fadeAnimatorSet = new AnimatorSet();
        ValueAnimator anim2 = ObjectAnimator.ofFloat(coinImage, "alpha", 0f, 1f);
        anim2.setDuration(300);
        fadeAnimatorSet.play(anim2);

        AnimatorSet finalAnimatorSet = new AnimatorSet();
        finalAnimatorSet.playTogether(flipAnimatorSet, fadeAnimatorSet);
        // The listener on the combined set plays the sound when it starts and begins the lift when
        // it ends.
        finalAnimatorSet.addListener(new AwardAnimatorListener(this , rewardTypeArg  , boxNumberArg));
        finalAnimatorSet.start();
    }

    /**
     * assignedScore is read from coinValues[stage] at call time. On the free tap stage is still 0,
     * because showVideoAds increments it only after this method returns.
     */
    public final void awardFromBox1(final String rewardType , final String calledFrom) {
        final int assignedScore = coinValues[stage];
        coinImage.setText("+" + assignedScore);
        coin1Image.setText("+" + assignedScore);
        // Swings the cap open 90 degrees about a pivot near its right edge and 38% down. fillAfter
        // keeps it open after the 300 ms.
        RotateAnimation anim = new RotateAnimation(0.0f, 90.0f,
                Animation.RELATIVE_TO_SELF, 0.98f,
                Animation.RELATIVE_TO_SELF, 0.38f);
        anim.setFillAfter(true);
        anim.setDuration(300);
        anim.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Places coinImage 5 dp above box1 and indented by a quarter of the box width, by
                // adding bonus1Layout's position to box1's position inside it. With an 85 px box,
                // the 42 px coin indented 21 px sits centered.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)coinImage.getLayoutParams();
                params.topMargin = (int)(bonus1Layout.getTop() + box1.getTop() - 5 * density);
                params.leftMargin = (int)(bonus1Layout.getLeft() + box1.getLeft() + (boxHalfWidth/2));
                coinImage.setLayoutParams(params);
                // Passes 1 as the one-based box number; BoxRevealRunnable maps 1 to adIcon1.
                ShowAwardPoint(assignedScore, rewardType, 1, calledFrom);
                // One second later, the box's own amount label appears and the box is dimmed and
                // disabled so it can't be tapped again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        coin1Image.setVisibility(View.VISIBLE);
                        bonus1Layout.setAlpha(0.54f);
                        bonus1Layout.setEnabled(false);
                    }
                }, 1000);
            }
        });
        cap1.startAnimation(anim);
    }

    /**
     * Same sequence as awardFromBox1, applied to cap2, bonus2Layout and coin2Image, with one-based
     * box number 2.
     */
    public final void awardFromBox2(final String rewardType , final String calledFrom) {
        final int assignedScore = coinValues[stage];
        coinImage.setText("+" + assignedScore);
        coin2Image.setText("+" + assignedScore);
        RotateAnimation anim = new RotateAnimation(0.0f, 90.0f,
                Animation.RELATIVE_TO_SELF, 0.98f,
                Animation.RELATIVE_TO_SELF, 0.38f);
        anim.setFillAfter(true);
        anim.setDuration(300);
        anim.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)coinImage.getLayoutParams();
                params.topMargin = (int)(bonus2Layout.getTop() + box2.getTop() - 5 * density);
                params.leftMargin = (int)(bonus2Layout.getLeft() + box2.getLeft() + (boxHalfWidth/2));
                coinImage.setLayoutParams(params);
                ShowAwardPoint(assignedScore , rewardType , 2 , calledFrom);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        coin2Image.setVisibility(View.VISIBLE);
                        bonus2Layout.setAlpha(0.54f);
                        bonus2Layout.setEnabled(false);
                    }
                }, 1000);
            }
        });
        cap2.startAnimation(anim);

    }

    /**
     * Same sequence as awardFromBox1, applied to capImage3, bonus3Layout and coin3Image, with
     * one-based box number 3.
     */
    public final void awardFromBox3(final String rewardType , final String calledFrom) {
        final int assignedScore = coinValues[stage];
        coinImage.setText("+" + assignedScore);
        coin3Image.setText("+" + assignedScore);
        RotateAnimation anim = new RotateAnimation(0.0f, 90.0f,
                Animation.RELATIVE_TO_SELF, 0.98f,
                Animation.RELATIVE_TO_SELF, 0.38f);
        anim.setFillAfter(true);
        anim.setDuration(300);
        anim.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)coinImage.getLayoutParams();
                params.topMargin = (int)(bonus3Layout.getTop() + box3.getTop() - 5* density);
                params.leftMargin = (int)(bonus3Layout.getLeft() + box3.getLeft() + (boxHalfWidth / 2));

                coinImage.setLayoutParams(params);
                ShowAwardPoint(assignedScore , rewardType , 3 , calledFrom);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        coin3Image.setVisibility(View.VISIBLE);
                        bonus3Layout.setAlpha(0.54f);
                        bonus3Layout.setEnabled(false);
                    }
                }, 1000);
            }
        });
        capImage3.startAnimation(anim);

    }

    /**
     * boxNumber is zero-based here. The first tap opens its box for free; any later tap starts
     * that screen's ad video and waits for the broadcast.
     */
    public final void showVideoAds(final String screenName , final int boxNumber , final String calledFrom) {
        Log.d("RewardADs", "ShowVideoAds " + stage);
        Log.d("RewardADCH", "boxNumber is " + boxNumber + " ; " + adShowing + " ; " + stage);
        //This method will be called when user clicks on the boxes.
        if(adShowing) {
            return;
        }
        Log.d("Pulse", "befor boxNumber is " + (boxStates[boxNumber]));
        // The box is marked open at tap time, before any video completes, so isTwoBoxesOpened and
        // the pulse chain treat it as open from now on.
        boxStates[boxNumber] = -1;
        Log.d("Pulse" , "after boxNumber is " + boxStates[boxNumber]);
        // adShowing is raised before the free award starts, so taps during its animation are
        // dropped by the check above.
        if(stage == 0) {
            Log.d("RewardADCH", "Insed adViweClick Ind " + adShowing);
            adShowing = true;
            if(analytics != null) {
                Bundle params = new Bundle();
                params.putString("calledFrom", calledFrom);
                analytics.logEvent("AdRewardFirstBoxClicked", params);
            }
            // Converts the zero-based index to the matching award method; index 2 is the third
            // box.
            if(boxNumber == 2) {
                awardFromBox3("freebie" , calledFrom);
            } else if(boxNumber == 1) {
                awardFromBox2("freebie" , calledFrom);
            } else if(boxNumber == 0){
                awardFromBox1("freebie" , calledFrom);
            }
            stage++;
        } else {
            // boxClicked and lastBoxIndex record which video is outstanding, so the receiver and
            // onResume can open the right box.
            boxClicked[boxNumber] = 1;
            lastBoxIndex = boxNumber;
            Log.d("RewardADs" , "Inside sowVideoAds: " + screenName);
            CARewardAdsUtility rewardInstance = null;
            switch (screenName == null ? "" : screenName) {
                case "interstitial_cuttingchai_exit":
                    rewardInstance = RewardAdsSingletonClass.cuttingChai;
                    break;
                case "interstitial_lesson_exit":
                    rewardInstance = RewardAdsSingletonClass.lesson;
                    break;
                case "interstitial_chat_exit_high":
                    rewardInstance = RewardAdsSingletonClass.helpline;
                    break;
                case "interstitial_jumblebee_exit":
                    rewardInstance = RewardAdsSingletonClass.jumbleBee;
                    break;
                case "week0_unit_lesson":
                    rewardInstance = RewardAdsSingletonClass.rlessonWeekZero;
                    break;
                case "day0_unit_other":
                    rewardInstance = RewardAdsSingletonClass.otherDayZero;
                    break;
                case "day0_unit_lesson":
                    rewardInstance = RewardAdsSingletonClass.rlessonDayZero;
                    break;
                case "day0_unit_helpline":
                    rewardInstance = RewardAdsSingletonClass.helplineDayZero;
                    break;
                case "week0_unit_other":
                    rewardInstance = RewardAdsSingletonClass.otherWeekZero;
                    break;
                case "week0_unit_helpline":
                    rewardInstance = RewardAdsSingletonClass.helplineWeekZero;
                    break;
            }
            // If no utility matches, no video starts, but the box stays marked -1 and clicked, so
            // the pulse skips it and showResult dims it.
            if(rewardInstance!=null) {
                if(analytics != null) {
                    Bundle params = new Bundle();
                    params.putString("calledFrom", calledFrom);
                    analytics.logEvent("AdRewardSecondBoxClicked", params);
                }
                rewardInstance.playActualAdVideo(screenName);
            }
        }
    }

    /**
     * Counts entries set to -1, which includes a box whose video was requested but not yet paid.
     */
    public final boolean isTwoBoxesOpened () {
        int numOpenBoxes = 0;
        for(int i = 0 ; i < boxStates.length ; i++) {
            if(boxStates[i] == -1) {
                numOpenBoxes ++;
            }
        }
        return numOpenBoxes >= 2;
    }

    /**
     * boxNumber is zero-based. Each pulse, when it ends, starts the next one, so a single call
     * keeps a chain going until two boxes count as open.
     */
    public final void pulseBox(final int boxNumber) {
        Log.d("Pulse", "pulseBox: " + boxNumber);
        // Clears every box's pulse first, so a new chain replaces any running one.
        bonus1Layout.clearAnimation();
        bonus2Layout.clearAnimation();
        bonus3Layout.clearAnimation();
        if(isTwoBoxesOpened()) {
            return;
        }
       final Animation pulseAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulse);
        // repeatCount 1 plays the 600 ms pulse twice on the chosen box.
        pulseAnim.setRepeatCount(1);
        pulseAnim.setDuration(600);
        final RelativeLayout layout;
        if(boxNumber == 0){
            layout = bonus1Layout;
        } else if(boxNumber == 1) {
            layout = bonus2Layout;
        } else if(boxNumber == 2) {
            layout = bonus3Layout;
        } else {
            layout = null;
        }
        pulseAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.d("Pulse", "onANimationEnd : " + boxNumber + " ; " + boxStates[0] + " ; " + boxStates[1] + " ; " + boxStates[2]);
                // After the third box, the chain goes back to the first unopened box, checked in
                // order 0, 1, 2.
                if(boxNumber == 2) {
                    if(boxStates[0] != -1) {
                        Log.d("Pulse", "puls 1");
                        pulseBox(0);
                    } else if(boxStates[1] != -1) {
                        Log.d("Pulse", "puls 2");
                        pulseBox(1);
                    } else if(boxStates[2] != -1) {
                        Log.d("Pulse" , "puls 3");
                        pulseBox(2);
                    }
                } else {
                    // Otherwise it moves to the next box if that one is unopened, or else lets
                    // pulseUnopenedBox choose.
                    Log.d("Pulse" , "puls 34 " + boxNumber);
                    if(boxStates[boxNumber+1] != -1) {
                        pulseBox(boxNumber + 1);
                    } else {
                        pulseUnopenedBox();
                    }
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // For a boxNumber outside 0 to 2, layout is null; the exception is caught and this chain
        // ends.
        try {
            layout.startAnimation(pulseAnim);
        } catch (Exception e) {
        }
    }

    /**
     * Pulses box pulseIndex, or the one after it if that box is open. With box 0 open and
     * pulseIndex 0, pulseIndex becomes 1 and box 1 pulses; its end then moves on to box 2.
     */
    public final void pulseUnopenedBox() {
        Log.d("Pulse" , "in pulseUnOpenedBox : " + pulseIndex);
        if(boxStates[pulseIndex] == -1) {
            Log.d("Pulse" , "if : " + pulseIndex);
            pulseBox(++pulseIndex);
        } else {
            Log.d("Pulse" , "else : " + pulseIndex);
            pulseBox(pulseIndex);
        }
    }

    /**
     * Plays the coin sound only when the background sound preference is on.
     */
    public void playCoinSound() {
        if(bgSoundOn) {
            soundPlayer.play(soundIds.getInt("coin_sound"));
        }
    }

    /**
     * The second link of the sparkle chain: an almost instant 10 ms fade-in after the delay, then
     * a 90 ms burst, then it hands over to sparkle3.
     */
    public void showSparkle2ForLesson(long delay) {
        AlphaAnimation animSparkleBlast = new AlphaAnimation(0.0f, 1.0f);
        animSparkleBlast.setStartOffset(delay);
        animSparkleBlast.setDuration(10);
        animSparkleBlast.setFillAfter(true);
        sparkle2.startAnimation(animSparkleBlast);
        sparkle2.setVisibility(View.VISIBLE);

        animSparkleBlast.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A single 90 ms set grows the sparkle to 1.5 times about its center, turns it
                // from 15 to 45 degrees around its pixel center, and fades it out, all at once.
                AnimationSet animSet = new AnimationSet(true);
                animSet.setStartOffset(0);
                animSet.setDuration(90);
                animSet.setFillAfter(true);
                animSet.addAnimation(new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f
                        , Animation.RELATIVE_TO_SELF, 0.5f));
                animSet.addAnimation(new RotateAnimation(15, 45, sparkle2.getWidth() / 2, sparkle2.getHeight() / 2));
                animSet.addAnimation(new AlphaAnimation(1.0f, 0.0f));
                sparkle2.startAnimation(animSet);

                animSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Hides sparkle2 after the burst and starts the third sparkle with no
                        // delay.
                        sparkle2.clearAnimation();
                        sparkle2.setVisibility(View.GONE);
                        showSparkle3ForLesson(0);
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
    }

    /**
     * Last link of the sparkle chain; it has the same shape as the second, but its burst turns
     * from -15 to 15 degrees.
     */
    public void showSparkle3ForLesson(long delay) {
        AlphaAnimation animSparkleBlast = new AlphaAnimation(0.0f, 1.0f);
        animSparkleBlast.setStartOffset(delay);
        animSparkleBlast.setDuration(10);
        animSparkleBlast.setFillAfter(true);
        sparkle3.startAnimation(animSparkleBlast);
        sparkle3.setVisibility(View.VISIBLE);

        animSparkleBlast.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AnimationSet animSet = new AnimationSet(true);
                animSet.setStartOffset(0);
                animSet.setDuration(90);
                animSet.setFillAfter(true);
                animSet.addAnimation(new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f
                        , Animation.RELATIVE_TO_SELF, 0.5f));
                animSet.addAnimation(new RotateAnimation(-15, 15, sparkle3.getWidth() / 2, sparkle3.getHeight() / 2));
                animSet.addAnimation(new AlphaAnimation(1.0f, 0.0f));
                sparkle3.startAnimation(animSet);

                animSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // End of the chain: sparkle3 is hidden and nothing further is started.
                        sparkle3.clearAnimation();
                        sparkle3.setVisibility(View.GONE);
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
    }

    /**
     * Starts the three-sparkle chain over the opened box. sparkle1 appears after 300 ms, and each
     * burst takes 90 ms, so the whole chain lasts about 600 ms.
     */
    public void showSparkleAnimation() {
        sparkleLayout.setVisibility(View.VISIBLE);
        AlphaAnimation animSparkleBlast = new AlphaAnimation(0.0f, 1.0f);
        animSparkleBlast.setStartOffset(300);
        animSparkleBlast.setDuration(10);
        animSparkleBlast.setFillAfter(true);
        sparkle1.startAnimation(animSparkleBlast);
        sparkle1.setVisibility(View.VISIBLE);

        animSparkleBlast.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The fade-in is cleared before the burst starts, so the burst begins from a fully
                // visible sparkle.
                sparkle1.clearAnimation();

                AnimationSet animSet = new AnimationSet(true);
                animSet.setStartOffset(0);
                animSet.setDuration(90);
                animSet.setFillAfter(true);
                animSet.addAnimation(new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f
                        , Animation.RELATIVE_TO_SELF, 0.5f));
                animSet.addAnimation(new RotateAnimation(0, 30, sparkle1.getWidth() / 2, sparkle1.getHeight() / 2));
                animSet.addAnimation(new AlphaAnimation(1.0f, 0.0f));
                sparkle1.startAnimation(animSet);

                animSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        sparkle1.setVisibility(View.GONE);
                        sparkle1.clearAnimation();
                        // Passes control to sparkle2 with no extra delay.
                        showSparkle2ForLesson(0);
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
    }

    /**
     * Runs on the main thread through LocalBroadcastManager, and only while registered between
     * onResume and onStop.
     */
    public class VideoAdCompletedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("RewardADsAnimnew" , "onReceive " + lastBoxIndex + " ; " + stage);
            if(intent != null ) {
                Bundle extras = intent.getExtras();
                if (extras != null && extras.containsKey("rewardCoins")) {
                    Log.d("RewardADsAnimnew" , "rbefore ewardCoins is " + coinValues[0] + " ; " + coinValues[1] + " ; " + coinValues[2]);
                    int actualCoins = extras.getInt("rewardCoins");
                    // Overwrites the amount for the current stage, which is 1 after the free box,
                    // so the awardFromBox call in onResume pays rewardCoins instead of the
                    // shuffled value.
                    coinValues[stage] = actualCoins;
                    Log.d("RewardADsAnimnew" , "rewardCoins is " + actualCoins);
                    Log.d("RewardADsAnimnew" , "after ewardCoins is " + coinValues[0] + " ; " + coinValues[1] + " ; " + coinValues[2]);
                }
            }
            // The reward becomes pending even without a rewardCoins extra, in which case
            // coinValues[stage] keeps its shuffled amount.
            boxClicked[lastBoxIndex] = 0;
            rewardPending = true;
        }
    }

    /**
     * Created lazily in onResume and set to null in onStop, so each visible period registers a
     * fresh receiver.
     */
    public VideoAdCompletedReceiver videoAdReceiver;

    @Override
    public void onResume() {
        super.onResume();
        Log.d("RewardADs" , "onResume is " + stage);
        if(videoAdReceiver == null) {
            videoAdReceiver = new VideoAdCompletedReceiver();
        }
        IntentFilter linkAnimationFilter = new IntentFilter(SYNC_VIDEO_AD_OPEN);
        // Registration happens on every resume and is undone in onStop, so a broadcast sent while
        // the activity is stopped is not received.
        LocalBroadcastManager.getInstance(this).registerReceiver(videoAdReceiver,
                linkAnimationFilter);
        // Restarts the pulse chain each time the screen returns, for example after the video.
        pulseUnopenedBox();
        // With two boxes counted as open, the button reads OK before any pending award runs.
        if(isTwoBoxesOpened()) {
            cancelButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
            cancelButton.setTypeface(null, Typeface.BOLD);
            cancelButton.setText("OK");
        }
        // Pays out a video reward the receiver flagged, exactly once, because the flag is cleared
        // before the award starts.
        if(rewardPending) {
                rewardPending = false;
                // lastBoxIndex is zero-based: 2 means the third box. Its ad icon is hidden before
                // the cap opens.
                if(lastBoxIndex == 2) {
                    adIcon3.setVisibility(View.GONE);
                    awardFromBox3("video" , activityName);
                } else if(lastBoxIndex == 1) {
                    adIcon2.setVisibility(View.GONE);
                    awardFromBox2("video" , activityName);
                } else if(lastBoxIndex == 0) {
                    adIcon1.setVisibility(View.GONE);
                    awardFromBox1("video" , activityName);
                }
        } else if (isTwoBoxesOpened()){
            Log.d("GreyOut" , "Called 1");
            showResult(1);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters the receiver that onResume registered and drops it, so the next onResume
        // builds a new one.
        if(videoAdReceiver!=null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(videoAdReceiver);
            videoAdReceiver = null;
        }
    }
}
