package com.SyleNex.common;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.lessons.lesson.CALesson;
import com.SyleNex.practice.multiplayer.MultiPlayerEndActivity;
import com.SyleNex.practice.speaknlearn.ConversationGame1;
import com.SyleNex.proMode.ProTaskBanner;
import com.helloenglish.ielts.R;

import java.util.Locale;

/**
 * Views are looked up once in the constructor, so the activity's content view must already be set
 * and must contain each id; a missing id leaves that field null, and the first call that touches
 * it throws.
 */
public class CoinsAnimation {


    /**
     * The activity whose views and window are used, and which supplies the score values read here:
     * getLastHighestEarnedCoins, getEarnedCoins, getFailedToEarnedCoins, getBonusCoins and
     * isHomeWork.
     */
    public CoinsAnimationActivity activity;
    /**
     * Screen height in dp, heightPixels divided by density; code that needs pixels multiplies it
     * back, so on a 1920 px screen at density 3 this holds 640 and screenHeightDp * density gives
     * 1920 again.
     */
    public float screenHeightDp;
    public float screenWidthDp;
    /**
     * Factor from dp to px, used to turn fixed dp distances such as 75 and 120 into pixels for
     * TranslateAnimation, which works in pixels.
     */
    public float density;
    /**
     * Second activity reference, used for resources, the sound preference, ViewConfiguration and
     * loading the button animation resource.
     */
    public CoinsAnimationActivity context;
    /**
     * Capped copy of the total, at most 11 to match the eleven stack images and the eleven
     * stackDelays entries. In lesson mode it is the number of coins dropped, and in every mode
     * coinsWonCount - 1 indexes stackDelays for end-screen timing; the stack run resets it to 0.
     */
    public int coinsWonCount = 0;
    /**
     * Uncapped running total of coins won, used for the amount on the total line, the stack glint
     * count and whether the end buttons pulse; fourteen awards of 1 coin leave it at 14 while
     * coinsWonCount stops at 11.
     */
    public int coinsWonCountForText = 0;
    /**
     * Coins added per award; updateEquivalentCoins raises it only for values above 1.
     */
    public int coinsPerAward = 1;
    public TextView coinText;
    public TextView feedbackText;
    // Per-coin start offsets of the stack animation, in steps of 30 ms
    public int[] stackDelays = {1, 20, 27, 34, 37, 40, 43, 47, 50, 52, 65};
    public ImageView firstSparkle;
    public ImageView secondSparkle;
    public ImageView thirdSparkle;
    public ImageView sadMonster;
    /**
     * Becomes 1 once updateCoinCountForLessons has run, otherwise 0. When 1, the stack uses
     * coinsWonCount as is, the total line is shown on any screen, and the end pop-up fades out and
     * reports back instead of flashing coinStackNewScreen. Nothing in this class sets it back to
     * 0.
     */
    public int isLessonMode = 0;
    public FrameLayout sparkleLayout;
    /**
     * Copy of the activity's last best score, filled by showEndScoreTable.
     */
    public int lastHighestEarnedCoins;

    public RelativeLayout endPopUpLayout;
    public FrameLayout coinStackLayout;
    public ImageView coinStackImage1;
    public ImageView coinStackImage2;
    public ImageView coinStackImage3;
    public ImageView coinStackImage4;
    public ImageView coinStackImage5;
    public ImageView coinStackImage6;
    public ImageView coinStackImage7;
    public ImageView coinStackImage8;
    public ImageView coinStackImage9;
    public ImageView coinStackImage10;
    public ImageView coinStackImage11;
    public TextView totalCoinsWinText;
    public ImageView sparkleInStackImage1;
    public ImageView sparkleInStackImage2;
    public ImageView sparkleInStackImage3;
    public int pendingCoinCount = 0;
    /**
     * Plays the coin and transition clips loaded in loadSounds; released in onDestroy.
     */
    public CASoundPlayer soundPlayer;
    /**
     * Maps the clip names "coin_sound" and "slide_transition" to the ids returned by the sound
     * player, read back by playCoinSound and playTransitionSound.
     */
    public Bundle soundIds;
    /**
     * Pro-task banner settings stored by showProTaskBanner and handed to a ProTaskBanner when the
     * score table finishes popping in on a ConversationGame1 screen, so they must be set before
     * that pop ends.
     */
    public boolean proTaskBannerShown;
    public String proTaskLocation;
    public String proTaskSubject;
    public int proTaskValue;
    public LinearLayout endScoreTable;
    public TextView maxScoreText;
    public TextView lastBestScoreText;
    public TextView currentScoreText;
    public TextView improvedScoreText;
    public TextView improvedScoreWithBonusText;
    public TextView secondaryText;
    /**
     * Read from the "IS_BG_SOUND_ON" preference in the constructor, default true; when false both
     * play methods do nothing.
     */
    public boolean isBgSoundOn = true;
    /**
     * When true the score table shows the comparison sentence under it; otherwise that line is
     * blank.
     */
    public boolean isBroadcastActivity = false;
    /**
     * Coins gained over the last best plus bonus, computed by showEndScoreTable and left public
     * for callers to read afterwards.
     */
    public int improvedScoreWithBonus = 0;

    /**
     * Reads views, window metrics and preferences straight away, so it must run after the
     * activity's content view is set.
     */
    public CoinsAnimation(CoinsAnimationActivity animationActivity, CoinsAnimationActivity cActivity) {
        context = cActivity;
        activity = animationActivity;
        // Window metrics give the full display size in pixels; density comes from the activity's
        // resources so dp values match what the layouts use.
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        density = activity.getResources().getDisplayMetrics().density;
        // Dividing by density turns pixels into dp; later pixel math multiplies back, so the pair
        // cancels out.
        screenHeightDp = outMetrics.heightPixels / density;
        screenWidthDp = outMetrics.widthPixels / density;
        coinText = (TextView) activity.findViewById(R.id.coinImage);
        feedbackText = (TextView) activity.findViewById(R.id.coinWonFeedBackText);
        // When DeviceUtility.canAnimate returns false the feedback text gets a fixed 45 dp size
        // instead of the layout's size.
        if (!DeviceUtility.canAnimate(cActivity)) {
            feedbackText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45);
        }
        sparkleLayout = (FrameLayout) activity.findViewById(R.id.sparkleLayout);
        firstSparkle = (ImageView) activity.findViewById(R.id.sparkle1);
        secondSparkle = (ImageView) activity.findViewById(R.id.sparkle2);
        thirdSparkle = (ImageView) activity.findViewById(R.id.sparkle3);
        sadMonster = (ImageView) activity.findViewById(R.id.sadMonster);

        endPopUpLayout = (RelativeLayout) activity.findViewById(R.id.endPopUpLayout);
        coinStackLayout = (FrameLayout) activity.findViewById(R.id.coinStackLayout);
        coinStackImage1 = (ImageView) activity.findViewById(R.id.coinStack1);
        coinStackImage2 = (ImageView) activity.findViewById(R.id.coinStack2);
        coinStackImage3 = (ImageView) activity.findViewById(R.id.coinStack3);
        coinStackImage4 = (ImageView) activity.findViewById(R.id.coinStack4);
        coinStackImage5 = (ImageView) activity.findViewById(R.id.coinStack5);
        coinStackImage6 = (ImageView) activity.findViewById(R.id.coinStack6);
        coinStackImage7 = (ImageView) activity.findViewById(R.id.coinStack7);
        coinStackImage8 = (ImageView) activity.findViewById(R.id.coinStack8);
        coinStackImage9 = (ImageView) activity.findViewById(R.id.coinStack9);
        coinStackImage10 = (ImageView) activity.findViewById(R.id.coinStack10);
        coinStackImage11 = (ImageView) activity.findViewById(R.id.coinStack11);
        totalCoinsWinText = (TextView) activity.findViewById(R.id.totalCoinsWinText);
        sparkleInStackImage1 = (ImageView) activity.findViewById(R.id.sparkleInStack1);
        sparkleInStackImage2 = (ImageView) activity.findViewById(R.id.sparkleInStack2);
        sparkleInStackImage3 = (ImageView) activity.findViewById(R.id.sparkleInStack3);
        endScoreTable = (LinearLayout) activity.findViewById(R.id.endScoreTable);
        maxScoreText = (TextView) activity.findViewById(R.id.max_score);
        lastBestScoreText = (TextView) activity.findViewById(R.id.last_best_score);
        currentScoreText = (TextView) activity.findViewById(R.id.current_score);
        improvedScoreText = (TextView) activity.findViewById(R.id.improved_score);
        improvedScoreWithBonusText = (TextView) activity.findViewById(R.id.improved_score_with_bonus);
        secondaryText = (TextView) activity.findViewById(R.id.text_2);
        // The same bold italic condensed face is set on the award coin label and the feedback
        // text.
        Typeface currentTypeface = Typeface.create("sans-serif-condensed", Typeface.BOLD_ITALIC);
        coinText.setTypeface(currentTypeface);
        feedbackText.setTypeface(currentTypeface);

        // Sounds load here, once per instance, so their ids exist before the first award plays a
        // sound.
        loadSounds();

        isBgSoundOn = Preferences.get(cActivity, "IS_BG_SOUND_ON", true);
    }

    /**
     * Time in ms for the award coin's fly-off after its 700 ms hold; public so callers can change
     * the speed.
     */
    public int awardCoinDuration = 300;

    /**
     * Plays one award: adds coinsPerAward to the text total, recomputes the capped stack count,
     * fires the sparkle burst, then flips the coin label in and, once it settles, flies it up off
     * the screen and hides it.
     */
    public void ShowAwardPoint() {
        // Example: with coinsPerAward 3 and 10 already counted this becomes 13.
        coinsWonCountForText += coinsPerAward;
        System.out.println("tracer coinsWonCountForText1:" + coinsWonCountForText);
        // The stack count follows the text total but stops at 11: a total of 13 gives 11, a total
        // of 4 gives 4.
        if (coinsWonCount > 11) {
            coinsWonCount = 11;
        }
        if (coinsWonCountForText > 11) {
            coinsWonCount = 11;
        } else {
            coinsWonCount = coinsWonCountForText;
        }
        // The label is shown first; the alpha animator below starts it at 0, so it still fades in.
        coinText.setVisibility(View.VISIBLE);
        // The sparkle and feedback text run in parallel with the coin, on their own timers.
        showSparkleAnimation();
        AnimatorSet animatorSet = new AnimatorSet();

        final AnimatorSet mAnimatorSet1 = new AnimatorSet();
        // Property animators change the label's real rotationX and alpha, so these end values stay
        // after the 300 ms run; the later fly-off is a view Animation drawn on top of them.
        ObjectAnimator mObjectAnimator1 = ObjectAnimator.ofFloat(coinText, "rotationX", -90, 0);
        mObjectAnimator1.setDuration(300);
        mAnimatorSet1.play(mObjectAnimator1);
        final AnimatorSet mAnimatorSet3 = new AnimatorSet();
        ObjectAnimator mObjectAnimator3 = ObjectAnimator.ofFloat(coinText, "alpha", 0f, 1f);
        mObjectAnimator3.setDuration(300);
        mAnimatorSet3.play(mObjectAnimator3);
        // The flip from edge-on (-90 degrees about the X axis) to flat and the fade from 0 to 1
        // run together over 300 ms.
        animatorSet.playTogether(mAnimatorSet1, mAnimatorSet3);

        animatorSet.addListener(new Animator.AnimatorListener() {
            // The coin sound plays when the flip begins, not when the coin flies off.
            @Override
            public void onAnimationStart(Animator animator) {
                playCoinSound();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Any earlier view Animation is cleared so the fly-off starts from the label's
                // normal place.
                coinText.clearAnimation();
                coinText.setVisibility(View.VISIBLE);

                // TranslateAnimation takes pixels, so screenHeightDp * density moves the label up
                // by one full screen height; at 1920 px the end point is -1920.
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 0 - screenHeightDp * density);
                // Holds the coin in place for 700 ms before it flies.
                translateAnimation.setStartOffset(700);
                translateAnimation.setDuration(awardCoinDuration);
                // Fill-after keeps the label at its off-screen end point until the end listener
                // hides it, so it does not snap back into view.
                translateAnimation.setFillAfter(true);
                translateAnimation.setInterpolator(new LinearInterpolator());
                coinText.startAnimation(translateAnimation);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Clearing the animation and setting GONE together put the label back at
                        // its layout place but hidden, ready for the next award.
                        coinText.clearAnimation();
                        coinText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animatorSet.start();
    }

    /**
     * Same award sequence as ShowAwardPoint, except the fly-off distance is shortened by
     * currentHeight, a pixel value, so the coin travels that much less than a full screen height.
     */
    public void ShowAwardPointBelowTitle(final float currentHeight) {
        coinsWonCountForText += coinsPerAward;
        System.out.println("tracer coinsWonCountForText1:" + coinsWonCountForText);
        if (coinsWonCount > 11) {
            coinsWonCount = 11;
        }
        if (coinsWonCountForText > 11) {
            coinsWonCount = 11;
        } else {
            coinsWonCount = coinsWonCountForText;
        }
        coinText.setVisibility(View.VISIBLE);
        showSparkleAnimation();
        AnimatorSet animatorSet = new AnimatorSet();

        final AnimatorSet mAnimatorSet1 = new AnimatorSet();
        ObjectAnimator mObjectAnimator1 = ObjectAnimator.ofFloat(coinText, "rotationX", -90, 0);
        mObjectAnimator1.setDuration(300);
        mAnimatorSet1.play(mObjectAnimator1);
        final AnimatorSet mAnimatorSet3 = new AnimatorSet();
        ObjectAnimator mObjectAnimator3 = ObjectAnimator.ofFloat(coinText, "alpha", 0f, 1f);
        mObjectAnimator3.setDuration(300);
        mAnimatorSet3.play(mObjectAnimator3);
        animatorSet.playTogether(mAnimatorSet1, mAnimatorSet3);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                playCoinSound();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                coinText.clearAnimation();
                coinText.setVisibility(View.VISIBLE);

                // Example: a 1920 px screen and currentHeight 300 give a move of -1620 px.
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 0 - (screenHeightDp * density - currentHeight));
                translateAnimation.setStartOffset(700);
                translateAnimation.setDuration(awardCoinDuration);
                translateAnimation.setFillAfter(true);
                translateAnimation.setInterpolator(new LinearInterpolator());
                coinText.startAnimation(translateAnimation);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        coinText.clearAnimation();
                        coinText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animatorSet.start();
    }

    /**
     * Drops one stack coin into place and then wobbles it. duration is a delay counted in 30 ms
     * steps, not ms, so a value of 20 waits 600 ms; duration2 is the drop time in ms.
     */
    public void animateCoinStack(final View view, long duration, long duration2) {

        AnimationSet animOne = new AnimationSet(true);

        // Example: the fifth coin gets stackDelays[4] = 37, so it starts falling at 1110 ms.
        animOne.setStartOffset(duration * 30);
        animOne.setDuration(duration2);
        animOne.setFillAfter(true);
        animOne.setInterpolator(new LinearInterpolator());
        // The drop starts above the coin's resting place by the first stack image's y plus this
        // coin's height; with the first coin at y 400 and a 60 px coin that is -460 px. Sizes are
        // read at call time, so the stack must already be laid out.
        TranslateAnimation animI = new TranslateAnimation(0, 0, -(coinStackImage1.getY() + view.getHeight()), 0);
        animI.setStartOffset(0);
        animOne.addAnimation(animI);

        animOne.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The landing sound plays once per coin, at the end of its drop.
                playCoinSound();
                view.clearAnimation();
                // The landing wobble is six 30 ms rotations chained through end listeners, 40 to
                // 0, 0 to -15, -15 to 10, 10 to -5, -5 to 5 and 5 to 0 degrees, about the coin's
                // centre; the swing shrinks each time and ends level, 180 ms in all.
                Animation anim1 = new RotateAnimation(40, 0, view.getWidth() / 2, view.getHeight() / 2);
                anim1.setDuration(30);
                anim1.setStartOffset(0);

                view.startAnimation(anim1);
                anim1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        view.clearAnimation();
                        Animation anim2 = new RotateAnimation(0, -15, view.getWidth() / 2, view.getHeight() / 2);
                        anim2.setDuration(30);
                        anim2.setStartOffset(0);

                        view.startAnimation(anim2);
                        anim2.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                view.clearAnimation();
                                Animation anim22 = new RotateAnimation(-15, 10, view.getWidth() / 2, view.getHeight() / 2);
                                anim22.setDuration(30);
                                anim22.setStartOffset(0);

                                view.startAnimation(anim22);
                                anim22.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {

                                        view.clearAnimation();
                                        Animation anim23 = new RotateAnimation(10, -5, view.getWidth() / 2, view.getHeight() / 2);
                                        anim23.setDuration(30);
                                        anim23.setStartOffset(0);

                                        view.startAnimation(anim23);
                                        anim23.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {

                                                view.clearAnimation();
                                                Animation anim24 = new RotateAnimation(-5, 5, view.getWidth() / 2, view.getHeight() / 2);
                                                anim24.setDuration(30);
                                                anim24.setStartOffset(0);

                                                view.startAnimation(anim24);
                                                anim24.setAnimationListener(new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationStart(Animation animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        view.clearAnimation();
                                                        Animation anim25 = new RotateAnimation(5, 0, view.getWidth() / 2, view.getHeight() / 2);
                                                        anim25.setDuration(30);
                                                        anim25.setStartOffset(0);

                                                        view.startAnimation(anim25);
                                                        anim25.setAnimationListener(new Animation.AnimationListener() {
                                                            @Override
                                                            public void onAnimationStart(Animation animation) {

                                                            }

                                                            @Override
                                                            public void onAnimationEnd(Animation animation) {
                                                                // The last step clears the view so the coin rests
                                                                // unrotated with no animation attached.
                                                                view.clearAnimation();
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

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(animOne);
        view.setVisibility(View.VISIBLE);

    }


    /**
     * Returns the stack coins, sparkles, feedback text and sad monster to their hidden state for a
     * new round; it zeroes only coinsWonCount, so the text total carries on unless resetCoinCount
     * is also called.
     */
    public void resetAnimation() {
        coinsWonCount = 0;
        coinStackImage1.setVisibility(View.INVISIBLE);
        coinStackImage2.setVisibility(View.INVISIBLE);
        coinStackImage3.setVisibility(View.INVISIBLE);
        coinStackImage4.setVisibility(View.INVISIBLE);
        coinStackImage5.setVisibility(View.INVISIBLE);
        coinStackImage6.setVisibility(View.INVISIBLE);
        coinStackImage7.setVisibility(View.INVISIBLE);
        coinStackImage8.setVisibility(View.INVISIBLE);
        coinStackImage9.setVisibility(View.INVISIBLE);
        coinStackImage10.setVisibility(View.INVISIBLE);
        coinStackImage11.setVisibility(View.INVISIBLE);
        firstSparkle.clearAnimation();
        secondSparkle.clearAnimation();
        thirdSparkle.clearAnimation();
        firstSparkle.setVisibility(View.INVISIBLE);
        secondSparkle.setVisibility(View.INVISIBLE);
        thirdSparkle.setVisibility(View.INVISIBLE);
        // The feedback text is set to alpha 0 as well as invisible;
        // resetCoinWonFeedBackTextForLEsson, showMinimalAnimationForLessons2 and the sparkle chain
        // set it back to 1.
        feedbackText.setAlpha(0);
        feedbackText.setVisibility(View.INVISIBLE);
        sadMonster.setVisibility(View.GONE);

    }

    /**
     * Clears both counters so the next round's awards start from zero.
     */
    public void resetCoinCount() {
        coinsWonCount = 0;
        coinsWonCountForText = 0;
    }

    /**
     * Same effect as resetCoinCount; isLessonMode is left as it is.
     */
    public void resetCoinCountForLessons() {
        coinsWonCount = 0;
        coinsWonCountForText = 0;
    }

    /**
     * Stops any running feedback animation and hides the text with alpha back at 1, so a later
     * animation that only fades or moves it is visible from its first frame.
     */
    public void resetCoinWonFeedBackTextForLEsson() {
        feedbackText.clearAnimation();
        feedbackText.setVisibility(View.INVISIBLE);
        feedbackText.setAlpha(1);

    }


    /**
     * Fades the current feedback text out over one second; the start listener makes it visible at
     * full alpha so the fade shows even after a reset left it hidden or at alpha 0. The text
     * itself comes from showMinimalAnimationForLessons1.
     */
    public void showMinimalAnimationForLessons2() {
        AnimationSet fadeSet = new AnimationSet(true);
        fadeSet.setStartOffset(0);
        fadeSet.setDuration(1000);
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        fadeSet.addAnimation(alpha);
        fadeSet.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // At the end the text is hidden and the animation removed, so the transparent last
                // frame is not kept on the view.
                feedbackText.setVisibility(View.INVISIBLE);
                feedbackText.clearAnimation();
            }

            @Override
            public void onAnimationStart(Animation animation) {
                feedbackText.setVisibility(View.VISIBLE);
                feedbackText.setAlpha(1);
            }
        });
        feedbackText.startAnimation(fadeSet);
    }


    /**
     * Shows a random line from the coins_feedback array with no motion; any running animation on
     * the text is cleared so it appears at its plain place.
     */
    public void showMinimalAnimationForLessons1() {
        String[] animations = context.getResources().getStringArray(R.array.coins_feedback);
        // Math.random() is below 1, so the index runs from 0 to length - 1; with 5 entries a draw
        // of 0.99 gives 4. An empty array would make index 0 fail.
        int animationToRun = (int) (Math.random() * animations.length);
        String feedBack = String.valueOf(animations[animationToRun]);
        feedbackText.setText(feedBack);
        feedbackText.setVisibility(View.VISIBLE);
        feedbackText.clearAnimation();
    }

    /**
     * Award sparkle burst: 300 ms after the call the first sparkle appears, then a random feedback
     * line rises and grows while the three sparkles flash one after another. Both award methods
     * call it, so it starts with the coin flip.
     */
    public void showSparkleAnimation() {
        sparkleLayout.setVisibility(View.VISIBLE);
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        // The 10 ms fade-in serves mainly as a timer: its end, about 310 ms after the call, starts
        // the feedback text and the sparkle chain.
        alpha.setStartOffset(300);
        alpha.setDuration(10);
        alpha.setFillAfter(true);
        firstSparkle.startAnimation(alpha);
        firstSparkle.setVisibility(View.VISIBLE);
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation) {
            }

            @Override
            public void onAnimationEnd(android.view.animation.Animation animation) {
                firstSparkle.clearAnimation();
                // A fresh line is drawn from the coins_feedback array for each burst, with the
                // same index rule as showMinimalAnimationForLessons1.
                String[] animations = context.getResources().getStringArray(R.array.coins_feedback);
                int animationToRun = (int) (Math.random() * animations.length);
                String feedBack = String.valueOf(animations[animationToRun]);
                feedbackText.setText(feedBack);
                feedbackText.clearAnimation();
                AnimationSet feedbackAnimSet = new AnimationSet(true);
                feedbackAnimSet.setStartOffset(0);
                feedbackAnimSet.setDuration(500);
                feedbackAnimSet.setFillAfter(true);
                // The text rises 75 dp (75 * density px) while scaling to 1.7 times about its
                // centre over 500 ms; fill-after keeps it raised and enlarged until the fade
                // replaces this animation.
                feedbackAnimSet.addAnimation(new TranslateAnimation(0, 0, 0, 0 - 75 * density));
                feedbackAnimSet.addAnimation(new ScaleAnimation(1.0f, 1.7f, 1.0f, 1.7f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
                feedbackText.startAnimation(feedbackAnimSet);
                feedbackText.setVisibility(View.VISIBLE);
                feedbackAnimSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(android.view.animation.Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(android.view.animation.Animation animation) {
                        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
                        fadeOut.setStartOffset(0);
                        fadeOut.setDuration(100);
                        fadeOut.setFillAfter(true);
                        feedbackText.startAnimation(fadeOut);
                        fadeOut.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(android.view.animation.Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(android.view.animation.Animation animation) {
                                // After the fade the text is hidden and its alpha property set to
                                // 1, ready for its next use.
                                feedbackText.clearAnimation();
                                feedbackText.setVisibility(View.INVISIBLE);
                                feedbackText.setAlpha(1);
                            }

                            @Override
                            public void onAnimationRepeat(android.view.animation.Animation animation) {

                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(android.view.animation.Animation animation) {
                    }
                });


                // The first sparkle grows to 1.5 times, turns 30 degrees and fades out, all in 90
                // ms.
                AnimationSet firstSparkleAnimSet = new AnimationSet(true);
                firstSparkleAnimSet.setStartOffset(0);
                firstSparkleAnimSet.setDuration(90);
                firstSparkleAnimSet.setFillAfter(true);
                firstSparkleAnimSet.addAnimation(new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
                // Pivot values are pixels from the sparkle's size at this moment; if it has not
                // been laid out yet they are 0 and it turns about its top-left corner.
                firstSparkleAnimSet.addAnimation(new RotateAnimation(0.0f, 30.0f, firstSparkle.getWidth() / 2, firstSparkle.getHeight() / 2));
                firstSparkleAnimSet.addAnimation(new AlphaAnimation(1f, 0f));
                firstSparkle.startAnimation(firstSparkleAnimSet);
                firstSparkleAnimSet.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(android.view.animation.Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(android.view.animation.Animation animation) {
                        firstSparkle.setVisibility(View.GONE);
                        firstSparkle.clearAnimation();
                        // Hands on to the second sparkle with no delay; this path uses the 90 ms
                        // lesson variants for sparkles two and three.
                        showSparkle2ForLesson(0);
                    }

                    @Override
                    public void onAnimationRepeat(android.view.animation.Animation animation) {
                    }
                });

            }

            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation) {
            }
        });

    }

    /**
     * Same burst as showSparkleAnimation, but the first sparkle appears after 250 ms instead of
     * 300.
     */
    public void showSparkleAnimationForLesson() {
        sparkleLayout.setVisibility(View.VISIBLE);
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setStartOffset(250);
        alpha.setDuration(10);
        alpha.setFillAfter(true);
        firstSparkle.startAnimation(alpha);
        firstSparkle.setVisibility(View.VISIBLE);
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation) {
            }

            @Override
            public void onAnimationEnd(android.view.animation.Animation animation) {
                firstSparkle.clearAnimation();
                String[] animations = context.getResources().getStringArray(R.array.coins_feedback);
                int animationToRun = (int) (Math.random() * animations.length);
                String feedBack = String.valueOf(animations[animationToRun]);
                feedbackText.setText(feedBack);
                feedbackText.clearAnimation();
                AnimationSet feedbackAnimSet = new AnimationSet(true);
                feedbackAnimSet.setStartOffset(0);
                feedbackAnimSet.setDuration(500);
                feedbackAnimSet.setFillAfter(true);
                feedbackAnimSet.addAnimation(new TranslateAnimation(0, 0, 0, 0 - 75 * density));
                feedbackAnimSet.addAnimation(new ScaleAnimation(1.0f, 1.7f, 1.0f, 1.7f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
                feedbackText.startAnimation(feedbackAnimSet);
                feedbackText.setVisibility(View.VISIBLE);
                feedbackAnimSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(android.view.animation.Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(android.view.animation.Animation animation) {
                        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
                        fadeOut.setStartOffset(0);
                        fadeOut.setDuration(100);
                        fadeOut.setFillAfter(true);
                        feedbackText.startAnimation(fadeOut);
                        fadeOut.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(android.view.animation.Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(android.view.animation.Animation animation) {
                                feedbackText.clearAnimation();
                                feedbackText.setVisibility(View.INVISIBLE);
                                feedbackText.setAlpha(1);
                            }

                            @Override
                            public void onAnimationRepeat(android.view.animation.Animation animation) {

                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(android.view.animation.Animation animation) {
                    }
                });


                AnimationSet firstSparkleAnimSet = new AnimationSet(true);
                firstSparkleAnimSet.setStartOffset(0);
                firstSparkleAnimSet.setDuration(90);
                firstSparkleAnimSet.setFillAfter(true);
                firstSparkleAnimSet.addAnimation(new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
                firstSparkleAnimSet.addAnimation(new RotateAnimation(0.0f, 30.0f, firstSparkle.getWidth() / 2, firstSparkle.getHeight() / 2));
                firstSparkleAnimSet.addAnimation(new AlphaAnimation(1f, 0f));
                firstSparkle.startAnimation(firstSparkleAnimSet);
                firstSparkleAnimSet.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(android.view.animation.Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(android.view.animation.Animation animation) {
                        firstSparkle.setVisibility(View.GONE);
                        firstSparkle.clearAnimation();
                        showSparkle2ForLesson(0);
                    }

                    @Override
                    public void onAnimationRepeat(android.view.animation.Animation animation) {
                    }
                });

            }

            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation) {
            }
        });

    }

    /**
     * Second sparkle of the 90 ms chain: after the given delay it appears, grows to 1.5 times,
     * turns from 15 to 45 degrees and fades, then starts showSparkle3ForLesson.
     */
    public void showSparkle2ForLesson(long delay) {

        AlphaAnimation alpha2 = new AlphaAnimation(0.0f, 1.0f);
        alpha2.setStartOffset(delay);
        alpha2.setDuration(10);
        alpha2.setFillAfter(true);
        secondSparkle.startAnimation(alpha2);
        secondSparkle.setVisibility(View.VISIBLE);
        alpha2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation) {
            }

            @Override
            public void onAnimationEnd(android.view.animation.Animation animation) {
                AnimationSet secondSparkleAnimSet = new AnimationSet(true);
                secondSparkleAnimSet.setStartOffset(0);
                secondSparkleAnimSet.setDuration(90);
                secondSparkleAnimSet.setFillAfter(true);
                secondSparkleAnimSet.addAnimation(new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
                secondSparkleAnimSet.addAnimation(new RotateAnimation(15.0f, 45.0f, secondSparkle.getWidth() / 2, secondSparkle.getHeight() / 2));
                secondSparkleAnimSet.addAnimation(new AlphaAnimation(1f, 0f));
                secondSparkle.startAnimation(secondSparkleAnimSet);
                secondSparkleAnimSet.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(android.view.animation.Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(android.view.animation.Animation animation) {
                        secondSparkle.clearAnimation();
                        secondSparkle.setVisibility(View.GONE);
                        showSparkle3ForLesson(0);
                    }

                    @Override
                    public void onAnimationRepeat(android.view.animation.Animation animation) {
                    }
                });
            }

            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation) {
            }
        });

    }

    /**
     * As showSparkle2ForLesson but the burst lasts 200 ms and it hands on to showSparkle3, so a
     * chain started here keeps the slower pace to its end.
     */
    public void showSparkle2(long delay) {

        AlphaAnimation alpha2 = new AlphaAnimation(0.0f, 1.0f);
        alpha2.setStartOffset(delay);
        alpha2.setDuration(10);
        alpha2.setFillAfter(true);
        secondSparkle.startAnimation(alpha2);
        secondSparkle.setVisibility(View.VISIBLE);
        alpha2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation) {
            }

            @Override
            public void onAnimationEnd(android.view.animation.Animation animation) {
                AnimationSet secondSparkleAnimSet = new AnimationSet(true);
                secondSparkleAnimSet.setStartOffset(0);
                secondSparkleAnimSet.setDuration(200);
                secondSparkleAnimSet.setFillAfter(true);
                secondSparkleAnimSet.addAnimation(new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
                secondSparkleAnimSet.addAnimation(new RotateAnimation(15.0f, 45.0f, secondSparkle.getWidth() / 2, secondSparkle.getHeight() / 2));
                secondSparkleAnimSet.addAnimation(new AlphaAnimation(1f, 0f));
                secondSparkle.startAnimation(secondSparkleAnimSet);
                secondSparkleAnimSet.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(android.view.animation.Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(android.view.animation.Animation animation) {
                        secondSparkle.clearAnimation();
                        secondSparkle.setVisibility(View.GONE);
                        showSparkle3(0);
                    }

                    @Override
                    public void onAnimationRepeat(android.view.animation.Animation animation) {
                    }
                });
            }

            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation) {
            }
        });

    }


    /**
     * Last sparkle of the 90 ms chain: turns from -15 to 15 degrees while growing and fading, then
     * hides itself; nothing follows it.
     */
    public void showSparkle3ForLesson(long delay) {
        AlphaAnimation alpha3 = new AlphaAnimation(0.0f, 1.0f);
        alpha3.setStartOffset(delay);
        alpha3.setDuration(10);
        alpha3.setFillAfter(true);
        thirdSparkle.startAnimation(alpha3);
        thirdSparkle.setVisibility(View.VISIBLE);
        alpha3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation) {
            }

            @Override
            public void onAnimationEnd(android.view.animation.Animation animation) {
                AnimationSet thirdSparkleAnimSet = new AnimationSet(true);
                thirdSparkleAnimSet.setStartOffset(0);
                thirdSparkleAnimSet.setDuration(90);
                thirdSparkleAnimSet.setFillAfter(true);
                thirdSparkleAnimSet.addAnimation(new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
                thirdSparkleAnimSet.addAnimation(new RotateAnimation(-15.0f, 15.0f, thirdSparkle.getWidth() / 2, thirdSparkle.getHeight() / 2));
                thirdSparkleAnimSet.addAnimation(new AlphaAnimation(1f, 0f));
                thirdSparkle.startAnimation(thirdSparkleAnimSet);
                thirdSparkleAnimSet.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(android.view.animation.Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(android.view.animation.Animation animation) {
                        thirdSparkle.clearAnimation();
                        thirdSparkle.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(android.view.animation.Animation animation) {
                    }
                });
            }

            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation) {
            }
        });
    }

    /**
     * Last sparkle of the 200 ms chain; same motion as showSparkle3ForLesson, only slower.
     */
    public void showSparkle3(long delay) {
        AlphaAnimation alpha3 = new AlphaAnimation(0.0f, 1.0f);
        alpha3.setStartOffset(delay);
        alpha3.setDuration(10);
        alpha3.setFillAfter(true);
        thirdSparkle.startAnimation(alpha3);
        thirdSparkle.setVisibility(View.VISIBLE);
        alpha3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation) {
            }

            @Override
            public void onAnimationEnd(android.view.animation.Animation animation) {
                AnimationSet thirdSparkleAnimSet = new AnimationSet(true);
                thirdSparkleAnimSet.setStartOffset(0);
                thirdSparkleAnimSet.setDuration(200);
                thirdSparkleAnimSet.setFillAfter(true);
                thirdSparkleAnimSet.addAnimation(new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
                thirdSparkleAnimSet.addAnimation(new RotateAnimation(-15.0f, 15.0f, thirdSparkle.getWidth() / 2, thirdSparkle.getHeight() / 2));
                thirdSparkleAnimSet.addAnimation(new AlphaAnimation(1f, 0f));
                thirdSparkle.startAnimation(thirdSparkleAnimSet);
                thirdSparkleAnimSet.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(android.view.animation.Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(android.view.animation.Animation animation) {
                        thirdSparkle.clearAnimation();
                        thirdSparkle.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(android.view.animation.Animation animation) {
                    }
                });
            }

            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation) {
            }
        });
    }

    /**
     * Repeating glint over the coin stack: sparkle one after 1000 ms, then two and three, then
     * back to this method. Sparkles two and three are skipped when the text total is below 2 or 3,
     * but the loop still returns here, so it repeats with no exit of its own: about 1.2 s a cycle
     * with one coin and about 1.6 s with three or more.
     */
    public void showSparkleInStackAnimation() {
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setStartOffset(1000);
        alpha.setDuration(10);
        alpha.setFillAfter(true);
        sparkleInStackImage1.startAnimation(alpha);
        sparkleInStackImage1.setVisibility(View.VISIBLE);
        alpha.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                AnimationSet stackSparkleAnimSet = new AnimationSet(true);
                stackSparkleAnimSet.setStartOffset(0);
                stackSparkleAnimSet.setDuration(200);
                stackSparkleAnimSet.setFillAfter(true);
                stackSparkleAnimSet.addAnimation(new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
                stackSparkleAnimSet.addAnimation(new RotateAnimation(0.0f, 30.0f, sparkleInStackImage1.getWidth() / 2, sparkleInStackImage1.getHeight() / 2));
                stackSparkleAnimSet.addAnimation(new AlphaAnimation(1f, 0f));
                sparkleInStackImage1.startAnimation(stackSparkleAnimSet);
                stackSparkleAnimSet.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        sparkleInStackImage1.clearAnimation();
                        sparkleInStackImage1.setScaleX(1f);
                        sparkleInStackImage1.setScaleY(1f);
                        sparkleInStackImage1.setVisibility(View.GONE);
                        // Passes to the second glint with no wait.
                        showSparkleInStack2(0);
                    }
                });
            }
        });
    }

    /**
     * Second stack glint; the listener is attached before the start, and both the run and the skip
     * path continue to showSparkleInStack3.
     */
    public void showSparkleInStack2(long delay) {
        AlphaAnimation alpha2 = new AlphaAnimation(0.0f, 1.0f);
        alpha2.setStartOffset(delay);
        alpha2.setDuration(10);
        alpha2.setFillAfter(true);
        alpha2.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                AnimationSet stackSparkleAnimSet = new AnimationSet(true);
                stackSparkleAnimSet.setStartOffset(0);
                stackSparkleAnimSet.setDuration(200);
                stackSparkleAnimSet.setFillAfter(true);
                stackSparkleAnimSet.addAnimation(new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
                stackSparkleAnimSet.addAnimation(new RotateAnimation(15.0f, 45.0f, sparkleInStackImage2.getWidth() / 2, sparkleInStackImage2.getHeight() / 2));
                stackSparkleAnimSet.addAnimation(new AlphaAnimation(1f, 0f));
                sparkleInStackImage2.startAnimation(stackSparkleAnimSet);
                stackSparkleAnimSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        sparkleInStackImage2.clearAnimation();
                        sparkleInStackImage2.setScaleX(1f);
                        sparkleInStackImage2.setScaleY(1f);
                        sparkleInStackImage2.setVisibility(View.GONE);
                        showSparkleInStack3(0);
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
        // Example: with a text total of 1 the second glint is skipped and the third step is called
        // at once; with 2 or more it runs.
        if (coinsWonCountForText >= 2) {
            sparkleInStackImage2.setVisibility(View.VISIBLE);
            sparkleInStackImage2.startAnimation(alpha2);
        } else {
            sparkleInStackImage2.setVisibility(View.INVISIBLE);
            showSparkleInStack3(0);
        }
    }

    /**
     * Third stack glint; its end, or its skip, calls showSparkleInStackAnimation again, which
     * closes the loop.
     */
    public void showSparkleInStack3(long delay) {
        AlphaAnimation alpha3 = new AlphaAnimation(0.0f, 1.0f);
        alpha3.setStartOffset(delay);
        alpha3.setDuration(10);
        alpha3.setFillAfter(true);
        alpha3.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                sparkleInStackImage3.clearAnimation();
                AnimationSet stackSparkleAnimSet = new AnimationSet(true);
                stackSparkleAnimSet.setStartOffset(0);
                stackSparkleAnimSet.setDuration(200);
                stackSparkleAnimSet.setFillAfter(true);
                stackSparkleAnimSet.addAnimation(new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
                stackSparkleAnimSet.addAnimation(new RotateAnimation(-15.0f, 15.0f, sparkleInStackImage3.getWidth() / 2, sparkleInStackImage3.getHeight() / 2));
                stackSparkleAnimSet.addAnimation(new AlphaAnimation(1f, 0f));
                sparkleInStackImage3.startAnimation(stackSparkleAnimSet);
                stackSparkleAnimSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        sparkleInStackImage3.clearAnimation();
                        sparkleInStackImage3.setScaleX(1f);
                        sparkleInStackImage3.setScaleY(1f);
                        sparkleInStackImage3.setVisibility(View.GONE);
                        showSparkleInStackAnimation();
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
        // Needs a text total of 3 or more; with 2 the view is hidden and the loop restarts from
        // the first glint straight away.
        if (coinsWonCountForText >= 3) {
            sparkleInStackImage3.setVisibility(View.VISIBLE);
            sparkleInStackImage3.startAnimation(alpha3);
        } else {
            sparkleInStackImage3.clearAnimation();
            sparkleInStackImage3.setVisibility(View.GONE);
            showSparkleInStackAnimation();
        }
    }


    /**
     * Drops coinsWonCountFortext stack coins, each at its own stackDelays offset, and shows the
     * total line as the last coin by coinsWonCount begins to fall. It then resets coinsWonCount
     * and schedules either the close of the end pop-up (lesson mode) or a short flash of
     * coinStackNewScreen (other modes).
     */
    public void startCoinStackAnimation(int coinsWonCountFortext) {
        long duration = 0;
        // The total line is timed by coinsWonCount, not the parameter; with coinsWonCount 4 it
        // appears at stackDelays[3] * 30 = 1020 ms. With coinsWonCount 0 there is no total line
        // and the wait below starts from 0.
        if (coinsWonCount > 0) {
            duration = stackDelays[coinsWonCount - 1] * 30;
            showTotalCoinsWinText(duration);
        }
        // Only values 1 to 11 match an image, so a count above 11 drops eleven coins and 0 or less
        // drops none.
        for (int i = 1; i <= coinsWonCountFortext; i++) {
            if (i == 1) {
                // Each coin drops for 300 ms; coin i waits stackDelays[i - 1] steps of 30 ms, so
                // the first three start at 30, 600 and 810 ms.
                animateCoinStack(coinStackImage1, stackDelays[i - 1], 300);

            }
            if (i == 2) {
                animateCoinStack(coinStackImage2, stackDelays[i - 1], 300);
            }
            if (i == 3) {
                animateCoinStack(coinStackImage3, stackDelays[i - 1], 300);
            }
            if (i == 4) {
                animateCoinStack(coinStackImage4, stackDelays[i - 1], 300);
            }
            if (i == 5) {
                animateCoinStack(coinStackImage5, stackDelays[i - 1], 300);
            }
            if (i == 6) {
                animateCoinStack(coinStackImage6, stackDelays[i - 1], 300);
            }
            if (i == 7) {
                animateCoinStack(coinStackImage7, stackDelays[i - 1], 300);
            }
            if (i == 8) {
                animateCoinStack(coinStackImage8, stackDelays[i - 1], 300);
            }
            if (i == 9) {
                animateCoinStack(coinStackImage9, stackDelays[i - 1], 300);
            }
            if (i == 10) {
                animateCoinStack(coinStackImage10, stackDelays[i - 1], 300);
            }
            if (i == 11) {
                animateCoinStack(coinStackImage11, stackDelays[i - 1], 300);
            }
        }
        // Zeroed after it has been read, so end-screen timing methods called after this point,
        // such as showEndScoreTable or the button pops, use their no-coin delays.
        coinsWonCount = 0;

        if (isLessonMode == 1) {
            // Handler() with no argument posts to the calling thread's looper, so this must run on
            // a thread that has one.
            Handler mHandler = new Handler();
            // The wait is the last coin's delay plus 1000 ms plus lastScreenDelay; with
            // coinsWonCount 11 and no extra that is 1950 + 1000 = 2950 ms.
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    AlphaAnimation alpha1 = new AlphaAnimation(1f, 0.0f);
                    alpha1.setStartOffset(0);
                    alpha1.setDuration(100);
                    alpha1.setFillAfter(true);
                    // A 100 ms fade of the whole end pop-up; its end hides the pop-up, restores
                    // alpha to 1 for reuse, then notifies the activity if it is a CALesson or a
                    // MultiPlayerEndActivity.
                    endPopUpLayout.startAnimation(alpha1);
                    alpha1.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(android.view.animation.Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(android.view.animation.Animation animation) {
                            Log.d("LEVRA", "Caseeeew 32");
                            endPopUpLayout.clearAnimation();
                            endPopUpLayout.setAlpha(1);
                            endPopUpLayout.setVisibility(View.GONE);
                            endPopUpLayout.clearAnimation();
                            if (activity instanceof CALesson) {
                                ((CALesson) activity).coinsAnimationEnd();
                            }
                            if (activity instanceof MultiPlayerEndActivity) {
                                ((MultiPlayerEndActivity) activity).coinsAnimationEnd();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(android.view.animation.Animation animation) {

                        }
                    });

                }
            }, duration + 1000 + lastScreenDelay);
        } else {
            // Outside lesson mode, coinStackNewScreen is made visible and faded out over 100 ms
            // after the last coin's delay plus 1000 ms, then hidden with alpha restored; no
            // activity callback runs on this path.
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    // Looked up at run time rather than in the constructor; the layout must
                    // contain this id or the cast and the calls after it fail.
                    final RelativeLayout newScreen = (RelativeLayout) activity.findViewById(R.id.coinStackNewScreen);
                    AlphaAnimation alpha1 = new AlphaAnimation(1f, 0.0f);
                    alpha1.setStartOffset(0);
                    alpha1.setDuration(100);
                    alpha1.setFillAfter(true);
                    newScreen.setVisibility(View.VISIBLE);
                    System.out.println("tracer coinStackNewScreen");
                    newScreen.startAnimation(alpha1);
                    alpha1.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(android.view.animation.Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(android.view.animation.Animation animation) {
                            Log.d("LEVRA", "Case 2");
                            newScreen.clearAnimation();
                            newScreen.setAlpha(1);
                            newScreen.setVisibility(View.GONE);
                            newScreen.clearAnimation();
                        }

                        @Override
                        public void onAnimationRepeat(android.view.animation.Animation animation) {

                        }
                    });
                }
            }, duration + 1000);
        }
    }


    /**
     * Sets both counters from one total for a conversation screen: the stack count capped at 11
     * and the text total in full, so 15 gives 11 and 15.
     */
    public void updateCoinCountForConversation(int coinCount) {
        if (coinCount > 11) {
            coinsWonCount = 11;
        } else {
            coinsWonCount = coinCount;
        }
        coinsWonCountForText = coinCount;
    }

    /**
     * As updateCoinCountForConversation, and also switches this instance to lesson mode for every
     * later stack run.
     */
    public void updateCoinCountForLessons(int coinCount) {
        if (coinCount > 11) {
            coinsWonCount = 11;
        } else {
            coinsWonCount = coinCount;
        }
        coinsWonCountForText = coinCount;
        isLessonMode = 1;
    }

    /**
     * Sets the amount shown on the award coin label as "+" followed by coinsPerAward; a count of 0
     * or 1 leaves the earlier value in place, so after a 5 a later 1 still shows "+5".
     */
    public void updateEquivalentCoins(int coinCount) {
        if (coinCount > 1) {
            coinsPerAward = coinCount;
        }
        coinText.setText("+" + coinsPerAward);
    }

    /**
     * Sets and pops in the total line. The amount is the text total less the last best when one
     * exists (not -1), the full total in lesson mode, plus the bonus on homework screens; total 9,
     * last best 6 and bonus 2 give 5.
     */
    public void showTotalCoinsWinText(long delay) {
        int totalCoins = 0;

        if (activity.getLastHighestEarnedCoins() == -1) {
            totalCoins = coinsWonCountForText;
        } else {
            totalCoins = coinsWonCountForText - activity.getLastHighestEarnedCoins();
        }

        // Lesson mode replaces the gain rule above with the full total.
        if (isLessonMode == 1) {
            totalCoins = coinsWonCountForText;
        }

        if (activity.isHomeWork()) {
            totalCoins = totalCoins + activity.getBonusCoins();
        }

        String text = context.getResources().getString(R.string.conversation_count_coins_won);
        // Locale.US keeps the number in Western digits whatever the device language.
        text = String.format(Locale.US, text, totalCoins);

        // When the device does not have both a permanent menu key and a back key, the navigation
        // bar value is taken off the screen height before the 820 test; otherwise the full height
        // is tested. Screens at or under the limit get an empty line, while lesson mode gets the
        // text on any screen.
        if (checkNavigationBar() == 0) {
            // Example: 1920 px high with a bar value of 48 gives 1872, above 820, so the text is
            // shown; an 800 px screen gets an empty line.
            if (screenHeightDp * density - getNavigationbarHeight() > 820 || isLessonMode == 1) {
                totalCoinsWinText.setText(text);
            } else {
                totalCoinsWinText.setText("");
            }
        } else {
            if (screenHeightDp * density > 820 || isLessonMode == 1) {
                totalCoinsWinText.setText(text);
            } else {
                totalCoinsWinText.setText("");
            }
        }

        // The line grows from nothing about its centre and rises 120 dp over 300 ms after the
        // given delay, held there by fill-after; the animation runs even when the text was set
        // empty.
        AnimationSet animSet = new AnimationSet(true);
        animSet.setStartOffset(delay);
        animSet.setDuration(300);
        animSet.setFillAfter(true);
        animSet.addAnimation(new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        animSet.addAnimation(new TranslateAnimation(0, 0, 0, 0 - 120 * density));
        totalCoinsWinText.startAnimation(animSet);
    }

    /**
     * Same as showTotalCoinsWinText, with a ticket count appended to the coin line when it is
     * above zero.
     */
    public void showTotalTicketsWinText(long delay, int tickets) {
        int totalCoins = 0;

        if (activity.getLastHighestEarnedCoins() == -1) {
            totalCoins = coinsWonCountForText;
        } else {
            totalCoins = coinsWonCountForText - activity.getLastHighestEarnedCoins();
        }

        if (isLessonMode == 1) {
            totalCoins = coinsWonCountForText;
        }

        if (activity.isHomeWork()) {
            totalCoins = totalCoins + activity.getBonusCoins();
        }


        String text = context.getResources().getString(R.string.conversation_count_coins_won);
        text = String.format(Locale.US, text, totalCoins+"");

        // Example: 2 tickets give the formatted coin line followed by " + 2 Tickets!"; 0 adds
        // nothing.
        if (tickets>0) {
            text += " + "+tickets+" Tickets!";
        }


        if (checkNavigationBar() == 0) {
            if (screenHeightDp * density - getNavigationbarHeight() > 820 || isLessonMode == 1) {
                totalCoinsWinText.setText(text);
            } else {
                totalCoinsWinText.setText("");
            }
        } else {
            if (screenHeightDp * density > 820 || isLessonMode == 1) {
                totalCoinsWinText.setText(text);
            } else {
                totalCoinsWinText.setText("");
            }
        }

        AnimationSet animSet = new AnimationSet(true);
        animSet.setStartOffset(delay);
        animSet.setDuration(300);
        animSet.setFillAfter(true);
        animSet.addAnimation(new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        animSet.addAnimation(new TranslateAnimation(0, 0, 0, 0 - 120 * density));
        totalCoinsWinText.startAnimation(animSet);
    }

    /**
     * Creates the sound player with the activity and loads both clips; the returned ids are stored
     * by name in soundIds.
     */
    public final void loadSounds() {
        soundPlayer = new CASoundPlayer(activity, 2);
        soundIds = new Bundle();
        soundIds.putInt("coin_sound", soundPlayer.load(R.raw.coin_sound, 1));
        soundIds.putInt("slide_transition", soundPlayer.load(R.raw.slide_transition, 1));
    }

    /**
     * Pulses a button with the continue_button animation resource, starting 50 ms after each start
     * call; the end listener starts the same animation again, so the pulse repeats on this button.
     */
    public final void animateContinueButton(final Button button) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.continue_button);
        animation.setStartOffset(50);
        animation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                animateContinueButton(button);
            }
        });
        button.startAnimation(animation);
    }

    /**
     * Same repeating pulse as animateContinueButton, used by showEndPopUpPlayAgainButton when
     * nothing was won.
     */
    public final void animateRetryButton(final Button button) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.continue_button);
        animation.setStartOffset(50);
        animation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                animateRetryButton(button);
            }
        });
        button.startAnimation(animation);
    }


    /**
     * Pops in a call-to-action banner after the coin stack: 1200 ms, plus the last coin's delay
     * and a further 2000 ms when coins were won. Example: coinsWonCount 2 gives 600 + 1200 + 2000
     * = 3800 ms. It reads coinsWonCount, so it must run before the stack run zeroes it.
     */
    public void showCallToActionBanner(RelativeLayout ctaBanner) {
        long duration = 1200;
        if (coinsWonCount > 0) {
            duration = stackDelays[coinsWonCount - 1] * 30 + duration + 2000;
        }
        ScaleAnimation scaleAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setStartOffset(duration);
        scaleAnim.setDuration(300);
        scaleAnim.setFillAfter(true);
        // Overshoot makes the scale pass 1 and settle back, a bounce at the end of the 300 ms pop;
        // the transition sound plays once it lands.
        scaleAnim.setInterpolator(new OvershootInterpolator());
        ctaBanner.startAnimation(scaleAnim);
        scaleAnim.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                playTransitionSound();
            }
        });
    }

    /**
     * Extra wait in ms before the lesson-mode end pop-up closes; set by setCoinStackNewScreenDelay
     * and 0 by default. Only the lesson-mode branch adds it.
     */
    public long lastScreenDelay = 0;

    public void setCoinStackNewScreenDelay(long delay) {
        lastScreenDelay = delay;
    }


    /**
     * Fades in the coin stack over 300 ms after the given delay and works out how many coins to
     * drop; once faded in it drops them with the ticket total line or, when nothing is new, hides
     * the stack and tells a CALesson or MultiPlayerEndActivity that the coin animation is done.
     */
    public void showCoinStackPlayer(long delay, int tickets) {
        AlphaAnimation alpha1 = new AlphaAnimation(0.0f, 1.0f);
        alpha1.setStartOffset(delay);
        alpha1.setDuration(300);
        alpha1.setFillAfter(true);
        coinStackLayout.setVisibility(View.VISIBLE);

        // Coins to drop: the whole text total when there is no last best (-1), else only the gain
        // over it, capped at 11; lesson mode uses coinsWonCount instead. Example: total 9 and best
        // 6 give 3; total 5 and best 7 give -2, which counts as nothing won.
        int coinsWonCountTemp = 0;
        if (activity.getLastHighestEarnedCoins() == -1) {
            coinsWonCountTemp = coinsWonCountForText;
        } else {
            coinsWonCountTemp = coinsWonCountForText - activity.getLastHighestEarnedCoins();
        }
        coinsWonCountTemp = Math.min(coinsWonCountTemp, 11);
        if (isLessonMode == 1) {
            coinsWonCountTemp = coinsWonCount;
        }
        System.out.println("tracer coinsWonCountTemp:" + coinsWonCountTemp);

        // The stack glint loop starts now, in parallel with the fade-in, and only when there is at
        // least one coin to drop.
        if (coinsWonCountTemp > 0) {
            showSparkleInStackAnimation();
        }
        // A final copy so the anonymous listener can read the count.
        final int coinsWonCountTemp2 = coinsWonCountTemp;
        alpha1.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (coinsWonCountTemp2 > 0) {
                    // The null check lets layouts without a sadMonster view pass.
                    if (sadMonster != null) {
                        sadMonster.setVisibility(View.GONE);
                    }
                    // The drop count and tickets go to startCoinStackAnimationTicket; its total
                    // line is still timed by coinsWonCount.
                    startCoinStackAnimationTicket(coinsWonCountTemp2, tickets);
                } else {
                    ((RelativeLayout) activity.findViewById(R.id.coinStackNewScreen)).setVisibility(View.GONE);
                    coinStackLayout.setVisibility(View.GONE);
                    if (activity instanceof CALesson) {
                        ((CALesson) activity).coinsAnimationEnd();
                    }
                    if (activity instanceof MultiPlayerEndActivity) {
                        ((MultiPlayerEndActivity) activity).coinsAnimationEnd();
                    }
                }
            }
        });
        coinStackLayout.startAnimation(alpha1);
    }


    /**
     * Same as showCoinStackPlayer without tickets; when nothing is new only a CALesson is told the
     * animation ended.
     */
    public void showCoinStack(long delay) {
        AlphaAnimation alpha1 = new AlphaAnimation(0.0f, 1.0f);
        alpha1.setStartOffset(delay);
        alpha1.setDuration(300);
        alpha1.setFillAfter(true);
        coinStackLayout.setVisibility(View.VISIBLE);

        // Same count rule as showCoinStackPlayer: gain over the last best, capped at 11, or
        // coinsWonCount in lesson mode.
        int coinsWonCountTemp = 0;
        if (activity.getLastHighestEarnedCoins() == -1) {
            coinsWonCountTemp = coinsWonCountForText;
        } else {
            coinsWonCountTemp = coinsWonCountForText - activity.getLastHighestEarnedCoins();
        }
        coinsWonCountTemp = Math.min(coinsWonCountTemp, 11);
        if (isLessonMode == 1) {
            coinsWonCountTemp = coinsWonCount;
        }
        System.out.println("tracer coinsWonCountTemp:" + coinsWonCountTemp);

        if (coinsWonCountTemp > 0) {
            showSparkleInStackAnimation();
        }
        final int coinsWonCountTemp2 = coinsWonCountTemp;
        alpha1.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (coinsWonCountTemp2 > 0) {
                    if (sadMonster != null) {
                        sadMonster.setVisibility(View.GONE);
                    }
                    startCoinStackAnimation(coinsWonCountTemp2);
                } else {
                    Log.d("ConvaKeysFlow", "Case 1");
                    ((RelativeLayout) activity.findViewById(R.id.coinStackNewScreen)).setVisibility(View.GONE);
                    coinStackLayout.setVisibility(View.GONE);
                    if (activity instanceof CALesson) {
                        ((CALesson) activity).coinsAnimationEnd();
                    }
                }
            }
        });
        coinStackLayout.startAnimation(alpha1);
    }


    /**
     * Fills the end score table from the activity's scores and pops it in after the coin stack. It
     * shows the maximum (earned plus missed), this score, the last best, the gain over it and the
     * gain plus bonus, with a sentence chosen by whether this round beat, matched or fell below
     * the last best.
     */
    public void showEndScoreTable() {
        // -1 from the activity means there is no earlier best.
        lastHighestEarnedCoins = activity.getLastHighestEarnedCoins();
        int earnedCoins = activity.getEarnedCoins();
        System.out.println("tracer earnedCoins: " + earnedCoins);
        int failedToEarnedCoins = activity.getFailedToEarnedCoins();
        System.out.println("tracer failedToEarnCoins: " + failedToEarnedCoins);

        String maxScore = " coins";
        String lastBestScore = "0 coins";
        String currentScore = " coins";
        String improvedScore = "0 coins";
        String bottomText;

        // Maximum possible is earned plus failed-to-earn: 7 earned and 3 missed give "10 coins"; a
        // count of exactly 1 uses the singular word.
        int coinsWonCountTemp = earnedCoins + failedToEarnedCoins;
        maxScore = ( coinsWonCountTemp) + (coinsWonCountTemp != 1 ? " coins" : " coin");
        maxScoreText.setText(maxScore);
        currentScore = ( earnedCoins) + (earnedCoins != 1 ? " coins" : " coin");
        currentScoreText.setText(currentScore);

        // A last best of -1 is below any earned count of 0 or more, so a first play takes this
        // branch.
        if (earnedCoins >= lastHighestEarnedCoins) {

            if (lastHighestEarnedCoins == -1) {
                lastBestScore = activity.getString(R.string.coins_last_best_none);
                int originalEarnedCoins = earnedCoins;
                // With nothing possible the divisor becomes 1 and the earned count 0, avoiding
                // division by zero and giving 0 percent.
                if (coinsWonCountTemp == 0) {
                    coinsWonCountTemp = 1;
                    earnedCoins = 0;
                }
                // Integer percent: 7 of 10 gives 70, which picks the 30 to 89 message; 2 of 10
                // gives 20, the under-30 message; 9 of 10 gives 90, the top message.
                int scorePerc = earnedCoins * 100 / coinsWonCountTemp;
                final String generalizationTag;
                if (scorePerc < 30) {
                    generalizationTag = activity.getString(R.string.coins_first_score_0_to_29);
                } else if (scorePerc < 90) {
                    generalizationTag = activity.getString(R.string.coins_first_score_30_to_89);
                } else {
                    generalizationTag = activity.getString(R.string.coins_game_first_score_90_to_100);
                }
                // The message is formatted with the earned count from before the zero-maximum
                // adjustment.
                bottomText = String.format(Locale.US, generalizationTag, originalEarnedCoins);
                improvedScore = currentScore;
            } else if (earnedCoins == lastHighestEarnedCoins) {
                // Equal to the last best: the gain is "0 coins", and the sentence is the
                // full-score one when earned equals the maximum.
                lastBestScore = activity.getString(R.string.coins_last_best_prefix) + lastHighestEarnedCoins + (lastHighestEarnedCoins == 1 ? " coin" : " coins");
                improvedScore = "0 coins";
                String bottomTextTemplate = activity.getString(R.string.coins_toast_scored_equal);
                bottomText = String.format(Locale.US, bottomTextTemplate, lastHighestEarnedCoins);
                if (earnedCoins == coinsWonCountTemp) {
                    bottomText = activity.getString(R.string.coins_game_scored_equal_max);
                } else {
                    bottomText = String.format(Locale.US, activity.getString(R.string.coins_scored_equal), lastHighestEarnedCoins);
                }
            } else {
                // Beat the last best: 9 earned over a best of 6 shows a gain of "3 coins"; the
                // sentence gets the best, the maximum and the gain in that order.
                int scoreDiff = earnedCoins - lastHighestEarnedCoins;
                lastBestScore = activity.getString(R.string.coins_last_best_prefix) + lastHighestEarnedCoins + (lastHighestEarnedCoins != 1 ? " coins" : " coin");
                improvedScore = scoreDiff + (scoreDiff == 1 ? " coin" : " coins");
                String bottomTextTemplate = activity.getString(R.string.coins_toast_scored_higher);
                bottomText = String.format(Locale.US, bottomTextTemplate, scoreDiff, lastHighestEarnedCoins, earnedCoins);
                bottomText = String.format(Locale.US, activity.getString(R.string.coins_scored_higher), lastHighestEarnedCoins, coinsWonCountTemp, scoreDiff);
            }
        } else {
            // Below the last best: the gain line keeps its "0 coins" default and the sentence is
            // the fixed scored-lower text.
            lastBestScore = activity.getString(R.string.coins_last_best_prefix) + lastHighestEarnedCoins + (lastHighestEarnedCoins == 1 ? " coin" : " coins");
            String bottomTextTemplate = activity.getString(R.string.coins_toast_scored_lower);
            bottomText = String.format(Locale.US, bottomTextTemplate, lastHighestEarnedCoins);
            bottomText = activity.getString(R.string.coins_scored_lower);
        }

        improvedScoreText.setText(improvedScore);
        lastBestScoreText.setText(lastBestScore);

        // The earned part is never negative because the smaller of best and earned is taken off:
        // with bonus 2, 9 earned over a best of 6 gives 2 + 3 = 5, 4 earned under a best of 6
        // gives 2 + 0 = 2, and a first play of 7 gives 9.
        improvedScoreWithBonus = activity.getBonusCoins() + (earnedCoins - (lastHighestEarnedCoins == -1 ? 0 : Math.min(lastHighestEarnedCoins, earnedCoins)));
        improvedScoreWithBonusText.setText(String.valueOf(improvedScoreWithBonus) + " Coins");
        if (isBroadcastActivity)
            secondaryText.setText(bottomText);
        else
            secondaryText.setText("");

        // Pop delay: 500 ms after the last stack coin begins to fall, e.g. 1020 + 500 = 1520 ms
        // for four coins, or 500 ms when coinsWonCount is 0.
        long duration = 0;
        if (coinsWonCount > 0) {
            duration = stackDelays[coinsWonCount - 1] * 30 + 500;
        } else {
            duration = 500;

        }


        ScaleAnimation scaleAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setStartOffset(duration);
        scaleAnim.setDuration(300);
        scaleAnim.setFillAfter(true);
        scaleAnim.setInterpolator(new OvershootInterpolator());
        scaleAnim.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                playTransitionSound();

                // On a ConversationGame1 screen a ProTaskBanner is built from the values stored
                // earlier by showProTaskBanner.
                if (activity instanceof ConversationGame1)
                    new ProTaskBanner(activity, endPopUpLayout, activity.findViewById(R.id.bottomShadow), proTaskLocation, proTaskBannerShown, proTaskSubject, proTaskValue, -1);
            }
        });
        // The table is made visible as its delayed pop starts.
        endScoreTable.setVisibility(View.VISIBLE);
        endScoreTable.startAnimation(scaleAnim);
    }

    // Returns 1 when the device has both a permanent menu key and a back key, otherwise 0
    public int checkNavigationBar() {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        if (hasMenuKey && hasBackKey) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Returns the system navigation bar height as converted by CAUtility.pxToDp, or 0 when the
     * platform has no navigation_bar_height dimension.
     */
    public int getNavigationbarHeight() {

        Resources resources = activity.getResources();
        // getIdentifier returns 0 when no such resource exists; getDimensionPixelSize then throws
        // NotFoundException, caught below.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        try {

            return CAUtility.pxToDp(resources.getDimensionPixelSize(resourceId), context);


        } catch (Resources.NotFoundException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }

        }
        return 0;
    }


    /**
     * Ticket version of startCoinStackAnimation: same drops, same reset of coinsWonCount and same
     * closing steps, but the total line comes from showTotalTicketsWinText with the ticket count.
     */
    public void startCoinStackAnimationTicket(int coinsWonCountFortext,int tickets) {
        long duration = 0;
        // As in startCoinStackAnimation, the line waits for the last coin by coinsWonCount; with 0
        // no line is set here, so the ticket count is not shown either.
        if (coinsWonCount > 0) {
            duration = stackDelays[coinsWonCount - 1] * 30;
            showTotalTicketsWinText(duration,tickets);
        }

        for (int i = 1; i <= coinsWonCountFortext; i++) {
            if (i == 1) {
                animateCoinStack(coinStackImage1, stackDelays[i - 1], 300);

            }
            if (i == 2) {
                animateCoinStack(coinStackImage2, stackDelays[i - 1], 300);
            }
            if (i == 3) {
                animateCoinStack(coinStackImage3, stackDelays[i - 1], 300);
            }
            if (i == 4) {
                animateCoinStack(coinStackImage4, stackDelays[i - 1], 300);
            }
            if (i == 5) {
                animateCoinStack(coinStackImage5, stackDelays[i - 1], 300);
            }
            if (i == 6) {
                animateCoinStack(coinStackImage6, stackDelays[i - 1], 300);
            }
            if (i == 7) {
                animateCoinStack(coinStackImage7, stackDelays[i - 1], 300);
            }
            if (i == 8) {
                animateCoinStack(coinStackImage8, stackDelays[i - 1], 300);
            }
            if (i == 9) {
                animateCoinStack(coinStackImage9, stackDelays[i - 1], 300);
            }
            if (i == 10) {
                animateCoinStack(coinStackImage10, stackDelays[i - 1], 300);
            }
            if (i == 11) {
                animateCoinStack(coinStackImage11, stackDelays[i - 1], 300);
            }
        }
        coinsWonCount = 0;

        // Lesson-mode close: after the last coin's delay + 1000 ms + lastScreenDelay the pop-up
        // fades for 100 ms, is hidden with alpha restored, then a CALesson or
        // MultiPlayerEndActivity is notified.
        if (isLessonMode == 1) {
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    AlphaAnimation alpha1 = new AlphaAnimation(1f, 0.0f);
                    alpha1.setStartOffset(0);
                    alpha1.setDuration(100);
                    alpha1.setFillAfter(true);
                    endPopUpLayout.startAnimation(alpha1);
                    alpha1.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(android.view.animation.Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(android.view.animation.Animation animation) {
                            Log.d("LEVRA", "Caseeeew 32");
                            endPopUpLayout.clearAnimation();
                            endPopUpLayout.setAlpha(1);
                            endPopUpLayout.setVisibility(View.GONE);
                            endPopUpLayout.clearAnimation();
                            if (activity instanceof CALesson) {
                                ((CALesson) activity).coinsAnimationEnd();
                            }
                            if (activity instanceof MultiPlayerEndActivity) {
                                ((MultiPlayerEndActivity) activity).coinsAnimationEnd();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(android.view.animation.Animation animation) {

                        }
                    });

                }
            }, duration + 1000 + lastScreenDelay);
        } else {
            // Other modes flash coinStackNewScreen out after the last coin's delay + 1000 ms, with
            // no activity callback.
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    final RelativeLayout newScreen = (RelativeLayout) activity.findViewById(R.id.coinStackNewScreen);
                    AlphaAnimation alpha1 = new AlphaAnimation(1f, 0.0f);
                    alpha1.setStartOffset(0);
                    alpha1.setDuration(100);
                    alpha1.setFillAfter(true);
                    newScreen.setVisibility(View.VISIBLE);
                    System.out.println("tracer coinStackNewScreen");
                    newScreen.startAnimation(alpha1);
                    alpha1.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(android.view.animation.Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(android.view.animation.Animation animation) {
                            Log.d("LEVRA", "Case 2");
                            newScreen.clearAnimation();
                            newScreen.setAlpha(1);
                            newScreen.setVisibility(View.GONE);
                            newScreen.clearAnimation();
                        }

                        @Override
                        public void onAnimationRepeat(android.view.animation.Animation animation) {

                        }
                    });
                }
            }, duration + 1000);
        }
    }

    /**
     * Frees the sound player built in loadSounds; the null check covers a player that was never
     * created.
     */
    public void onDestroy() {
        if (soundPlayer != null) {
            soundPlayer.release();
        }
    }

    /**
     * Plays the clip stored under "coin_sound" when the sound preference is on; called at each
     * award flip start and each stack coin landing.
     */
    public void playCoinSound() {
        if (isBgSoundOn)
            soundPlayer.play(soundIds.getInt("coin_sound"));
    }

    /**
     * A failed round costs a key: the key drops out of the end pop-up and fades, and the total line
     * says so.
     */
    public void keyLoseAnimation() {
        // The layout must contain keyImage; it is shown before the drop starts.
        View keyImage = activity.findViewById(R.id.keyImage);
        keyImage.setVisibility(View.VISIBLE);
        AnimationSet keyDrop = new AnimationSet(true);
        keyDrop.setDuration(800);
        // 300 ms after the call the key moves 120 dp down while fading fully out over 800 ms;
        // fill-after keeps it faded and moved, so it stays out of sight though its visibility is
        // VISIBLE.
        keyDrop.setStartOffset(300);
        keyDrop.setFillAfter(true);
        keyDrop.addAnimation(new TranslateAnimation(0, 0, 0, 120 * density));
        keyDrop.addAnimation(new AlphaAnimation(1.0f, 0.0f));
        keyImage.startAnimation(keyDrop);
        // The total line changes at once, without waiting for the drop.
        totalCoinsWinText.setText(activity.getString(R.string.key_lost));
    }

    /**
     * Plays "slide_transition" when sound is on; called at the end of each end-screen pop.
     */
    public void playTransitionSound() {
        if (isBgSoundOn)
            soundPlayer.play(soundIds.getInt("slide_transition"));
    }

    /**
     * Stores the banner settings and marks the banner as shown; showEndScoreTable passes them on
     * when its pop ends.
     */
    public void showProTaskBanner(String location, String subjectName, int value) {
        proTaskBannerShown = true;
        proTaskLocation = location;
        proTaskSubject = subjectName;
        proTaskValue = value;
    }

    /**
     * Same as the four-argument form, except the shown flag comes from the caller.
     */
    public void showProTaskBanner(String location, String subjectName, int value, boolean shown) {
        Log.d("ProTaskBannerSh", "location " + location + ":" + subjectName + ":" + value + ":" + shown);
        proTaskBannerShown = shown;
        proTaskLocation = location;
        proTaskSubject = subjectName;
        proTaskValue = value;
    }

    /**
     * Pops a text in after 1500 ms plus the last coin's delay, e.g. 1500 + 810 = 2310 ms for three
     * coins, with an overshoot bounce and the transition sound at the end.
     */
    public void showEndPopUpText(final TextView text) {

        long duration = 1500;
        if (coinsWonCount > 0) {
            duration = stackDelays[coinsWonCount - 1] * 30 + duration;
        }

        ScaleAnimation scaleAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setStartOffset(duration);
        scaleAnim.setDuration(300);
        scaleAnim.setFillAfter(true);
        scaleAnim.setInterpolator(new OvershootInterpolator());
        text.startAnimation(scaleAnim);
        // Made visible right after its delayed pop has been started.
        text.setVisibility(View.VISIBLE);
        scaleAnim.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {

                playTransitionSound();
            }
        });


    }

    /**
     * Pops the button in 500 ms after a base of 1200 ms plus the last coin's delay: three coins
     * give 810 + 1200 + 500 = 2510 ms. The button becomes visible when the pop begins and is
     * enabled when it ends.
     */
    public void showEndPopUpBackToHomeWorkButton(final Button button) {
        long duration = 1200;
        if (coinsWonCount > 0) {
            duration = stackDelays[coinsWonCount - 1] * 30 + duration;
        }
        ScaleAnimation scaleAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setStartOffset(duration + 500);
        scaleAnim.setDuration(200);
        scaleAnim.setFillAfter(true);
        scaleAnim.setInterpolator(new OvershootInterpolator());
        button.startAnimation(scaleAnim);
        scaleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation) {
                Log.d("BackToHomeWork", "Viisble");
                button.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(android.view.animation.Animation animation) {
                button.setEnabled(true);
                playTransitionSound();

                button.clearAnimation();
                // Once settled, the button pulses on repeat if any coins were won this round.
                if (coinsWonCountForText > 0) {
                    animateContinueButton(button);
                }
            }

            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation) {

            }
        });
    }

    /**
     * Same timing and behaviour as showEndPopUpBackToHomeWorkButton.
     */
    public void showEndPopUpNextChallengeButton(final Button button) {
        long duration = 1200;
        if (coinsWonCount > 0) {
            duration = stackDelays[coinsWonCount - 1] * 30 + duration;
        }
        ScaleAnimation scaleAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setStartOffset(duration + 500);
        scaleAnim.setDuration(200);
        scaleAnim.setFillAfter(true);
        scaleAnim.setInterpolator(new OvershootInterpolator());
        button.startAnimation(scaleAnim);
        scaleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation) {
                button.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(android.view.animation.Animation animation) {
                button.setEnabled(true);
                playTransitionSound();

                button.clearAnimation();
                if (coinsWonCountForText > 0) {
                    animateContinueButton(button);
                }
            }

            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation) {

            }
        });
    }

    /**
     * Pops 200 ms after the other buttons (offset + 700), so three coins give 2710 ms. Its pulse,
     * through animateRetryButton, runs only when the text total is 0, the reverse of the continue
     * buttons.
     */
    public void showEndPopUpPlayAgainButton(final Button button) {
        long duration = 1200;
        if (coinsWonCount > 0) {
            duration = stackDelays[coinsWonCount - 1] * 30 + duration;
        }
        ScaleAnimation scaleAnim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setStartOffset(duration + 700);
        scaleAnim.setDuration(200);
        scaleAnim.setFillAfter(true);
        scaleAnim.setInterpolator(new OvershootInterpolator());
        button.startAnimation(scaleAnim);
        scaleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(android.view.animation.Animation animation) {
                button.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(android.view.animation.Animation animation) {
                button.setEnabled(true);
                playTransitionSound();
                button.clearAnimation();
                if (coinsWonCountForText == 0) {
                    animateRetryButton(button);
                }

            }

            @Override
            public void onAnimationRepeat(android.view.animation.Animation animation) {

            }
        });
    }
}
