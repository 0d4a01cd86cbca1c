package com.SyleNex.practice.videos;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.views.TranslateAnim;
import com.helloenglish.ielts.R;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONArray;

/**
 * Video screen that shows up to three question results as cards, slides them into place and hands
 * control back to the player.
 */
public class VideoDetailsNew extends CoinsAnimationActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    public FrameLayout overlayFrame;
    public RelativeLayout QuestionLayout;
    public RelativeLayout answerLayout;
    public Button answerButton1, answerButton2, answerButton3;
    public ImageView closeButton, playPauseButton, thumbnailImage;
    public TextView coinText1, coinText2, coinText3;
    public View dividerView;
    public RelativeLayout[] cardLayouts;
    /**
     * In showAnswerResult, 1 means the answer was correct, and any other value counts as wrong
     * with 0 coins.
     */
    public int lastAnswerResult;
    public LinearLayout bottomLayout;
    public ArrayList<Integer> answerIds;
    public ArrayList<ArrayList<Integer>> answerHistory;
    public PlaybackTicker progressUpdater2;
    public JSONArray questionsArray;
    public int coinsPerQuestion;
    public Timer bufferTimer;
    public TranslateAnim slideAnimation;
    public float progressWidth = 0;
    public float screenDensity = 0;
    public float screenWidthDp = 0;
    public boolean resultShown;
    public int courseId;
    public RelativeLayout captionLayout;
    public boolean isPlaying;
    public boolean hasDailyHomework = false;
    public boolean isAnswerLocked = false;
    public TextView heading;
    public String answerText;

    @Override
    public boolean isHomeWork() {
        return hasDailyHomework;
    }

    public final void showTopHeader() {
        // The header stays GONE until its animation ends, so a call made while it is sliding in
        // passes this check again and restarts the animation.
        if (findViewById(R.id.topHeader).getVisibility() == View.GONE
            && !isAnswerLocked) {
            TopBarAnimationListener topBarAnimationListener = new TopBarAnimationListener();

            Animation anim1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_in_200ms);
            anim1.setAnimationListener(topBarAnimationListener);
            findViewById(R.id.topHeader).startAnimation(anim1);
        }
    }

    public final void showAnswerResult(final View layoutToSlide) {

        // Uses the newest entry of answerIds, so the list must not be empty. Only ids length-2,
        // length-1 and length pick slot 1, 2 or 3; with 5 questions those are 3, 4 and 5. Any
        // other id styles no slot, but the panel still slides.
        int currentAnsId = answerIds.get(answerIds.size() - 1);

        // When not playing, the result is the second element of the newest answerHistory entry,
        // where 1 means correct. While playing, lastAnswerResult is used instead.
        if (!isPlaying) {
            if (currentAnsId == questionsArray.length() - 2) {
                if (answerHistory.get(answerHistory.size() - 1).get(1) == 1) {
                    answerButton1.setBackgroundResource(R.color.ca_green);
                    closeButton.setImageResource(R.drawable.ic_done_white_24dp);
                    coinText1.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), coinsPerQuestion));
                } else {
                    answerButton1.setBackgroundResource(R.color.ca_red);
                    closeButton.setImageResource(R.drawable.ic_clear_white_24dp);
                    coinText1.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), 0));
                }
            } else if (currentAnsId == questionsArray.length() - 1) {
                if (answerHistory.get(answerHistory.size() - 1).get(1) == 1) {
                    answerButton2.setBackgroundResource(R.color.ca_green);
                    playPauseButton.setImageResource(R.drawable.ic_done_white_24dp);
                    coinText2.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), coinsPerQuestion));
                } else {
                    answerButton2.setBackgroundResource(R.color.ca_red);
                    playPauseButton.setImageResource(R.drawable.ic_clear_white_24dp);
                    coinText2.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), 0));
                }
            } else if (currentAnsId == questionsArray.length()) {
                if (answerHistory.get(answerHistory.size() - 1).get(1) == 1) {
                    answerButton3.setBackgroundResource(R.color.ca_green);
                    thumbnailImage.setImageResource(R.drawable.ic_done_white_24dp);
                    coinText3.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), coinsPerQuestion));
                } else {
                    answerButton3.setBackgroundResource(R.color.ca_red);
                    thumbnailImage.setImageResource(R.drawable.ic_clear_white_24dp);
                    coinText3.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), 0));
                }
            }
        } else {
            if (currentAnsId == questionsArray.length() - 2) {
                // The icon and coin text are hidden but keep their space, and are still filled in
                // below, so they show the right result once made visible.
                closeButton.setVisibility(View.INVISIBLE);
                coinText1.setVisibility(View.INVISIBLE);
                if (lastAnswerResult == 1) {
                    answerButton1.setBackgroundResource(R.color.ca_green);
                    closeButton.setImageResource(R.drawable.ic_done_white_24dp);
                    coinText1.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), coinsPerQuestion));
                } else {
                    answerButton1.setBackgroundResource(R.color.ca_red);
                    closeButton.setImageResource(R.drawable.ic_clear_white_24dp);
                    coinText1.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), 0));
                }
            } else if (currentAnsId == questionsArray.length() - 1) {
                playPauseButton.setVisibility(View.INVISIBLE);
                coinText2.setVisibility(View.INVISIBLE);

                if (lastAnswerResult == 1) {
                    answerButton2.setBackgroundResource(R.color.ca_green);
                    playPauseButton.setImageResource(R.drawable.ic_done_white_24dp);
                    coinText2.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), coinsPerQuestion));
                } else {
                    answerButton2.setBackgroundResource(R.color.ca_red);
                    playPauseButton.setImageResource(R.drawable.ic_clear_white_24dp);
                    coinText2.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), 0));
                }
            } else if (currentAnsId == questionsArray.length()) {
                thumbnailImage.setVisibility(View.INVISIBLE);
                coinText3.setVisibility(View.INVISIBLE);

                if (lastAnswerResult == 1) {
                    answerButton3.setBackgroundResource(R.color.ca_green);
                    thumbnailImage.setImageResource(R.drawable.ic_done_white_24dp);
                    coinText3.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), coinsPerQuestion));
                } else {
                    answerButton3.setBackgroundResource(R.color.ca_red);
                    thumbnailImage.setImageResource(R.drawable.ic_clear_white_24dp);
                    coinText3.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), 0));
                }
            }
        }

        QuestionLayout.setVisibility(View.GONE);
        answerLayout.setVisibility(View.VISIBLE);
        layoutToSlide.setVisibility(View.VISIBLE);
        // This is the final width in pixels, one third of the screen. At 360 dp and density 3 the
        // panel shrinks from 1080 px to 360 px over 300 ms.
        final int width = (int) (screenWidthDp * screenDensity * 1f / 3);
        ValueAnimator anims = ValueAnimator.ofInt((int) (screenWidthDp * screenDensity), width);
        anims.setDuration(300);
        anims.setStartDelay(0);

        anims.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animatedValue = (Integer) valueAnimator.getAnimatedValue();
                layoutToSlide.getLayoutParams().width = animatedValue;
                // Height grows in step with width. It ends at 100 * getTouchStartY and starts
                // three times that.
                layoutToSlide.getLayoutParams().height = (int) ((float) animatedValue * 100f * getTouchStartY(VideoDetailsNew.this) / (float) width);
                layoutToSlide.requestLayout();
            }
        });
        // The listener receives the same id that chose the slot above.
        anims.addListener(new SlideOutListener(this, layoutToSlide, currentAnsId));
        anims.start();
    }

    public final void slideAndResizeView(final View layoutToSlide) {

        // The vertical offset in pixels. With density 2 and progressWidth 50, portrait gives 200 -
        // 70 = 130 and landscape gives 200 - 100 = 100.
        float yTranslate = 100f * screenDensity - 0.7f * progressWidth * screenDensity;
        if (isLandscape())
            yTranslate = 100f * screenDensity - progressWidth * screenDensity;
        TranslateAnimation slideAnim = new TranslateAnim(0, 0, 0, yTranslate);

        slideAnim.setStartOffset(0);
        slideAnim.setDuration(300);
        // Fill-after holds the view at the offset until onAnimationEnd re-anchors it with layout
        // rules.
        slideAnim.setFillAfter(true);

        slideAnim.setAnimationListener(new CAAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // The fill-after offset must be cleared before the new rules apply, or it would be
                // added on top of the new position.
                layoutToSlide.clearAnimation();
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) layoutToSlide.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
                // A value of 0 removes the bottom anchor. Keeping it together with the top anchor
                // would stretch the view between both edges.
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                layoutToSlide.setLayoutParams(params);

                // Shrinks from the current measured width to getTouchEndX * getTouchStartY.
                ValueAnimator anims = ValueAnimator.ofInt(layoutToSlide.getWidth(),
                        (int) (getTouchEndX(VideoDetailsNew.this) * getTouchStartY(VideoDetailsNew.this)));
                anims.setDuration(300);
                anims.setStartDelay(0);

                anims.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int animatedValue = (Integer) valueAnimator.getAnimatedValue();
                        layoutToSlide.getLayoutParams().width = animatedValue;
                        // getTouchStartY cancels out, so height = width * getTouchStartX /
                        // getTouchEndX, scaled by 0.7 unless isMediaReady.
                        layoutToSlide.getLayoutParams().height = (int) ((float) animatedValue * getTouchStartX(VideoDetailsNew.this)
                                * getTouchStartY(VideoDetailsNew.this) * 0.7f
                                / (getTouchEndX(VideoDetailsNew.this) * getTouchStartY(VideoDetailsNew.this)));
                        if (isMediaReady(VideoDetailsNew.this))
                            layoutToSlide.getLayoutParams().height = (int) ((float) animatedValue
                                    * getTouchStartX(VideoDetailsNew.this) * getTouchStartY(VideoDetailsNew.this)
                                    / (getTouchEndX(VideoDetailsNew.this) * getTouchStartY(VideoDetailsNew.this)));
                        layoutToSlide.requestLayout();
                    }
                });
                anims.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Runs after both the slide and the resize finish. It hides the panel and
                        // makes the player fullscreen with its header shown.
                        layoutToSlide.clearAnimation();
                        layoutToSlide.setVisibility(View.INVISIBLE);
                        setFullscreen(VideoDetailsNew.this, true);
                        getHeaderContainer(VideoDetailsNew.this).setVisibility(View.VISIBLE);
                        // Segment 0 resets the player. Any other segment keeps playing with the
                        // bottom bar hidden.
                        if (getCurrentSegment(VideoDetailsNew.this) == 0) {
                            resetPlayer(VideoDetailsNew.this);
                        } else {
                            getBottomBar(VideoDetailsNew.this).clearAnimation();
                            getBottomBar(VideoDetailsNew.this).setVisibility(View.GONE);
                        }

                        // Portrait scrolls the subtitles to the bottom and landscape scrolls them
                        // to the top.
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            getSubtitleScroll(VideoDetailsNew.this).fullScroll(View.FOCUS_DOWN);
                        } else {
                            getSubtitleScroll(VideoDetailsNew.this).fullScroll(View.FOCUS_UP);
                        }
                    }
                });
                anims.start();
            }
        });
        layoutToSlide.startAnimation(slideAnim);
    }

    public final void showSourceDialog() {

        TextView dialogText1 = findViewById(R.id.sourceDialogText1);
        TextView dialogText2 = findViewById(R.id.sourceDialogText2);

        // Null, empty and the literal text "null" all fall back to the default source label. The
        // literal compare tolerates null, and the null test runs before isEmpty.
        if ("null".equalsIgnoreCase(answerText) || answerText == null || "".equals(answerText) || answerText.isEmpty()) {
            dialogText1.setText("Video Source : Northwind Media");
            dialogText2.setText("Image Source : Northwind Media");
        } else {
            dialogText1.setText("Video Source : " + answerText);
            dialogText2.setText("Image Source : " + answerText);
        }

        findViewById(R.id.okSourceDialog).setOnClickListener(view -> findViewById(R.id.sourceDialogBox).setVisibility(View.GONE));

        // Swallows taps so that only taps outside the inner box close the dialog.
        findViewById(R.id.sourceDiaologInnerContainer).setOnClickListener(view -> {

        });

        // A tap on the dimmed box closes it. Taps inside the inner container are consumed above
        // and do not reach here.
        findViewById(R.id.sourceDialogBox).setOnClickListener(view -> findViewById(R.id.sourceDialogBox).setVisibility(View.GONE));

        findViewById(R.id.sourceDialogBox).setVisibility(View.VISIBLE);

    }

    private final class TopBarAnimationListener extends CAAnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {
            super.onAnimationEnd(animation);
            // Visibility is set only after the slide-in finishes. The check in showTopHeader
            // depends on this.
            findViewById(R.id.topHeader).setVisibility(View.VISIBLE);
        }
    }
}
