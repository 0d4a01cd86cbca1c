package com.SyleNex.practice.livequiz;
import android.animation.ValueAnimator;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Live quiz screen: posts each answer to the server in the background, colours the tagged question
 * text, loops the sparkle effect and runs the per-question countdown bar.
 */
public class LiveQuizGame extends CoinsAnimationActivity {
    public Timer quizTimer;
    public int correctCount;
    public String quizName;
    public ValueAnimator glowAnimator;
    public String activityId;
    public int circleStep;
    public float density;
    public float animEndScale;
    public int columnCount;
    public int barBaseHeight;
    public TextView questionText;
    public String optionsJson;
    public int questionIndex = 0;
    public JSONArray questions = new JSONArray();
    public boolean roundActive = false;
    public boolean glowPending = false;

    /**
     * Posts one answer on a background thread, with at most six attempts (retryCount 0 to 5); a
     * call with retryCount 6 returns at once and sends nothing.
     */
    public final void storeQuestionResponse(final String isCorrect, final String questionId, final String isLastQuestion, String selectedOption, int retryCount) {
        Log.d("DebugLiveQuiz", "counter is " + retryCount + " ; " + questionId);
        // The analytics event is logged only on the first attempt, so retries never log it twice.
        if (retryCount == 0) {
            HashMap<String, String> map = new HashMap<>();
            map.put("actvity_id", "" + activityId);
            map.put("question_id", questionId);
            map.put("selectedOption", selectedOption);
            map.put("isCorrect", isCorrect);
            CAUtility.event(getApplicationContext(), "Live_Quiz_Response", map);
        }
        if (retryCount == 6) {
            return;
        }
        try {
            // The option is turned into its 1-based position only when isCorrect is not "0". If no
            // option text matches, or optionsJson does not parse, the original text is sent.
            if (!"0".equalsIgnoreCase(isCorrect)) {
                try {
                    // Send the 1-based position of the chosen option instead of its text
                    JSONArray options = new JSONArray(optionsJson);
                    for (int i = 0; i < options.length(); i++) {
                        if (selectedOption.equalsIgnoreCase(options.getString(i))) {
                            selectedOption = "" + (i + 1);
                            break;
                        }
                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        // Captured as finals so the runnable can use them; the retry carries the incremented
        // count.
        final int nextRetryCount = retryCount + 1;
        final String option = selectedOption;
        Runnable responseTask = new Runnable() {
            @Override
            public void run() {
                ArrayList<CAServerParameter> params = new ArrayList<>();
                params.add(new CAServerParameter("live_quiz", "true"));
                params.add(new CAServerParameter("quizId", LiveQuizGame.getQuizId(LiveQuizGame.this)));
                params.add(new CAServerParameter("isCorrect", isCorrect));
                params.add(new CAServerParameter("questionId", questionId));
                params.add(new CAServerParameter("option", option));
                params.add(new CAServerParameter("userId", UserEarning.getUserId(getApplicationContext())));
                params.add(new CAServerParameter("isLastQuestion", isLastQuestion));
                // Coins and credits go only with the last question, and only then does the server
                // reply update the stored coins.
                if ("true".equalsIgnoreCase(isLastQuestion)) {
                    params.add(new CAServerParameter("coins", "" + LiveQuizGame.getQuizCoins(LiveQuizGame.this)));
                    params.add(new CAServerParameter("credits", "" + LiveQuizGame.getQuizCredits(LiveQuizGame.this)));
                }
                try {
                    String response = CAServerInterface.callPHPActionSync(getApplicationContext(), "storeQuestionResponse", params);
                    JSONObject responseObject = new JSONObject(response);
                    // A reply counts as stored only when it has a "success" key. Any other reply,
                    // or any exception, falls through to the delayed retry.
                    if (responseObject.has("success")) {
                        if ("true".equalsIgnoreCase(isLastQuestion)) {
                            JSONObject successObject = responseObject.optJSONObject("success");
                            // If the reply has no "userCoin", the current coin value is written
                            // back unchanged. A non-numeric value throws and is handled as a
                            // failed attempt.
                            LiveQuizGame.setQuizCoins(LiveQuizGame.this, Integer.valueOf(successObject.optString("userCoin", "" + LiveQuizGame.getQuizCoins(LiveQuizGame.this))));
                        }
                        return;
                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                // Wait before trying again
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                LiveQuizGame.retryQuestionResponse(LiveQuizGame.this, isCorrect, questionId, isLastQuestion, option, nextRetryCount);
            }
        };
        new Thread(responseTask).start();
    }

    /**
     * Expects "pre<left>a</left>mid<right>b</right>post". If either tag pair is missing, the raw
     * text is shown with its tags. For "A <left>x</left> b <right>y</right> c" it shows: A, then x
     * in green, then "b" in quotes and white, then y in red, then c.
     */
    public void setQuestionText(CharSequence oQuESTION) {
        try {
            // Colour the parts of the question marked with <left> and <right> tags
            String strQuestion = oQuESTION.toString();
            ForegroundColorSpan mPrimaryTextColorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.neon_green));
            // The offsets 6, 7, 7 and 8 are the lengths of "<left>", "</left>", "<right>" and
            // "</right>".
            int questionStartTag = strQuestion.indexOf("<left>");
            int questionEndTag = strQuestion.indexOf("</left>", questionStartTag + 6);
            CharSequence formattedQuestion = oQuESTION;

            if(questionStartTag > -1 && questionEndTag > -1) {
                String question1 = strQuestion.substring(0, questionStartTag);
                Log.d("NativeTextOPtion", "21: " + question1);
                String questionMedium = strQuestion.substring(questionStartTag + 6, questionEndTag);
                SpannableString question2 = new SpannableString(questionMedium);
                // 18 is Spanned.SPAN_INCLUSIVE_INCLUSIVE.
                question2.setSpan(mPrimaryTextColorSpan, 0, question2.length(), 18);
                int middleStart = questionEndTag + 7;
                questionStartTag = strQuestion.indexOf("<right>", middleStart);
                questionEndTag = strQuestion.indexOf("</right>", questionStartTag + 7);
                if( questionStartTag > -1 && questionEndTag > -1) {
                    String question3 = strQuestion.substring(middleStart, questionStartTag).trim();
                    Log.d("NativeTextOPtion", "22: " + question3);
                    String questionRight = strQuestion.substring(questionStartTag + 7, questionEndTag);
                    SpannableString question4 = new SpannableString(questionRight);
                    question4.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.ca_red_87_alpha)), 0, question4.length(), 18);
                    String questionLeft3 = strQuestion.substring(questionEndTag + 8, strQuestion.length());
                    Log.d("NativeTextOPtion", "23: " + questionLeft3);
                    Defaults defaults = Defaults.getInstance(getApplicationContext());
                    // The middle text is quoted only when some other part has content. It gets a
                    // leading space if text comes before it and a trailing space if text comes
                    // after.
                    if (question3.length() > 0) {
                        if(question1.trim().length() > 0 || questionMedium.trim().length() > 0 || questionRight.trim().length() > 0 || questionLeft3.trim().length() > 0) {
                            // matches() needs the whole string to be a single character from these
                            // Arabic-script ranges. The U+200E left-to-right marks keep the quotes
                            // beside that character.
                            if ((defaults.courseId == 29 || defaults.courseId == 38 || defaults.courseId == 44) && Pattern.matches("[\u0600-\u06FF\uFB50-\uFDFF\uFE70-\uFEFF]", question3)) {
                                question3 = "\u200E" + "\"" + "\u200E" + question3 + "\u200E" + "\"" + "\u200E";
                            } else {
                                question3 = "\"" + question3 + "\"";
                            }
                        }
                        if (question1.trim().length() > 0 || questionMedium.trim().length() > 0) {
                            question3 = " " + question3;
                        }
                        if (questionRight.trim().length() > 0 || questionLeft3.trim().length() > 0) {
                            question3 = question3 + " ";
                        }
                    }
                    int questionTextColor = ContextCompat.getColor(this, R.color.white);
                    ForegroundColorSpan questionTextColorSpan = new ForegroundColorSpan(questionTextColor);
                    SpannableString question3Medium = new SpannableString(question3);
                    question3Medium.setSpan(questionTextColorSpan, 0, question3Medium.length(), 18);
                    // This tests the middle text after quoting and padding, so it matches only
                    // when no quotes or spaces were added. That branch starts with a U+200F
                    // right-to-left mark and uses the middle text without the white span.
                    if ((defaults.courseId == 29 || defaults.courseId == 38 || defaults.courseId == 44) && Pattern.matches("[\u0600-\u06FF\uFB50-\uFDFF\uFE70-\uFEFF]", question3)) {
                        formattedQuestion = TextUtils.concat("\u200F", question1, question2, question3, question4, questionLeft3);
                    } else {
                        formattedQuestion = TextUtils.concat(question1, question2, question3Medium, question4, questionLeft3);
                    }
                }
            }
            // If anything above throws, the catch skips this line and the previous question text
            // stays.
            questionText.setText(formattedQuestion);
        } catch (Throwable e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Second step of the sparkle loop: sparkle5 fades in over 10 ms, then grows, turns and fades
     * out over 300 ms, then hands over to sparkle6.
     */
    public void showSparkle2ForLesson(long timeOffSet) {
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setStartOffset(timeOffSet);
        animation.setDuration(10);
        animation.setFillAfter(true);
        findViewById(R.id.sparkle5).startAnimation(animation);
        findViewById(R.id.sparkle5).setVisibility(View.VISIBLE);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AnimationSet set = new AnimationSet(true);
                set.setStartOffset(0);
                set.setDuration(300);
                set.setFillAfter(true);
                ScaleAnimation scale = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                set.addAnimation(scale);
                // The pivot is read after the fade-in, when the view is visible and has a size.
                RotateAnimation rotateAnimation = new RotateAnimation(15f, 45f, findViewById(R.id.sparkle5).getWidth() / 2, findViewById(R.id.sparkle5).getHeight() / 2);
                set.addAnimation(rotateAnimation);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f); // Change alpha from fully visible to invisible
                set.addAnimation(alphaAnimation);
                findViewById(R.id.sparkle5).startAnimation(set);

                set.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        findViewById(R.id.sparkle5).clearAnimation();
                        findViewById(R.id.sparkle5).setVisibility(View.GONE);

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
     * Third step: sparkle6 plays the same pattern with a -15 to 15 degree turn. After a 2 s pause
     * it restarts the loop at showSparkleAnimation, so the three sparkles cycle with no end.
     */
    public void showSparkle3ForLesson(long timeOffSet) {
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setStartOffset(timeOffSet);
        animation.setDuration(10);
        animation.setFillAfter(true);
        findViewById(R.id.sparkle6).startAnimation(animation);
        findViewById(R.id.sparkle6).setVisibility(View.VISIBLE);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AnimationSet set = new AnimationSet(true);
                set.setStartOffset(0);
                set.setDuration(300);
                set.setFillAfter(true);
                ScaleAnimation scale = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                set.addAnimation(scale);
                RotateAnimation rotateAnimation = new RotateAnimation(-15f, 15f, findViewById(R.id.sparkle6).getWidth() / 2, findViewById(R.id.sparkle6).getHeight() / 2);
                set.addAnimation(rotateAnimation);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f); // Change alpha from fully visible to invisible
                set.addAnimation(alphaAnimation);
                findViewById(R.id.sparkle6).startAnimation(set);

                set.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        findViewById(R.id.sparkle6).clearAnimation();
                        findViewById(R.id.sparkle6).setVisibility(View.GONE);

                        findViewById(R.id.sparkle6).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showSparkleAnimation();
                            }
                        }, 2000);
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
     * First step of the loop: shows the sparkle container, then runs sparkle4 through the same
     * fade-in, grow, turn and fade-out before calling showSparkle2ForLesson.
     */
    public void showSparkleAnimation() {
        findViewById(R.id.sparkleLayout1).setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(10);
        animation.setFillAfter(true);
        findViewById(R.id.sparkle4).startAnimation(animation);
        findViewById(R.id.sparkle4).setVisibility(View.VISIBLE);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.sparkle4).clearAnimation();
                AnimationSet set = new AnimationSet(true);
                set.setStartOffset(0);
                set.setDuration(300);
                set.setFillAfter(true);
                ScaleAnimation scale = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                set.addAnimation(scale);
                RotateAnimation rotateAnimation = new RotateAnimation(0f, 30f, findViewById(R.id.sparkle4).getWidth() / 2, findViewById(R.id.sparkle4).getHeight() / 2);
                set.addAnimation(rotateAnimation);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f); // Change alpha from fully visible to invisible
                set.addAnimation(alphaAnimation);
                findViewById(R.id.sparkle4).startAnimation(set);

                set.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        findViewById(R.id.sparkle4).setVisibility(View.GONE);
                        findViewById(R.id.sparkle4).clearAnimation();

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
     * Starts the countdown for the current question. Only one animator runs at a time because any
     * earlier one is cancelled first.
     */
    public final void startQuestionTimer() {
        // End the running timer animation.
        if (glowAnimator != null) {
            glowAnimator.cancel();
            glowAnimator = null;
        }

        // Animate the progress bar for the question countdown.
        glowAnimator = ValueAnimator.ofInt(0, (int) (animEndScale * density));
        try {
            // When glowPending is set, correctCount is used directly as the duration in
            // milliseconds. A value of 0 returns before the animator starts and before the
            // progress bar is shown.
            if(glowPending) {
                if (correctCount == 0) {
                    return;
                }
                glowAnimator.setDuration(correctCount);
            } else {
                // time1 is in seconds, so 15 gives 15000 ms. A missing question or missing time1
                // falls back to 10 s.
                glowAnimator.setDuration(questions.getJSONObject(questionIndex).getInt("time1") * 1000);
            }
        } catch (JSONException e) {
            glowAnimator.setDuration(10000);
            e.printStackTrace();
        }
        glowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                // Update gradient view layout.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.gradientBG).getLayoutParams();
                // The gradient shrinks from its full height, screenHeight * scale, by the animated
                // amount.
                layoutParams.height = (int) (LiveQuizGame.getScreenHeight(LiveQuizGame.this) * LiveQuizGame.getScale(LiveQuizGame.this) - val);
                findViewById(R.id.gradientBG).setLayoutParams(layoutParams);
                // Update the progress bar
                ViewGroup.LayoutParams params = LiveQuizGame.getRootView(LiveQuizGame.this).getLayoutParams();
                // scale cancels out, so width = val * (animAlpha - 16) / screenHeight. With
                // screenHeight 800, scale 2 and animAlpha 216, val 800 gives 800 * 400 / 1600 =
                // 200.
                params.width = (int) (val * ((LiveQuizGame.getAnimAlpha(LiveQuizGame.this) - 16f) * LiveQuizGame.getScale(LiveQuizGame.this)) / (LiveQuizGame.getScreenHeight(LiveQuizGame.this) * LiveQuizGame.getScale(LiveQuizGame.this)));
                // The params object is changed in place, so requestLayout is needed for the new
                // width to take effect.
                LiveQuizGame.getRootView(LiveQuizGame.this).requestLayout();
            }
        });
        glowAnimator.start();

        findViewById(R.id.progressBarContainer).setVisibility(View.VISIBLE);
    }

    /**
     * This screen reports zero coins, failed coins, highest coins and bonus coins to the base
     * activity.
     */
    @Override
    public int getEarnedCoins() {
        return 0;
    }

    @Override
    public int getFailedToEarnedCoins() {
        return 0;
    }

    @Override
    public int getLastHighestEarnedCoins() {
        return 0;
    }

    @Override
    public int getBonusCoins() {
        return 0;
    }

    @Override
    public boolean isHomeWork() {
        return false;
    }
}
