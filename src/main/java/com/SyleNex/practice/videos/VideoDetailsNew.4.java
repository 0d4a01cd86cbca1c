package com.SyleNex.practice.videos;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.SyleNex.common.CALinkShareUtility;
import com.SyleNex.common.CASoundPlayer;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.tts.CATTSUtility;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.practice.articemeaning.DetailedWordMeaning;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.helloenglish.ielts.R;
import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;

/**
 * Video screen with subtitle seeking, quiz buttons and share targets. It registers itself for
 * MediaPlayer prepare, error and completion callbacks.
 */
public class VideoDetailsNew extends CoinsAnimationActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    public String videoFileName;
    public String APP_URI;
    public String videoUrl;
    public int coinsPerQuestion;
    public String videoTitle;
    public Button answerButton1;
    public TextView progressText;
    public Button answerButton2;
    public TextView totalCoinText;
    public Button answerButton3;
    public ImageView playPauseButton;
    public TextView coinText1;
    public CASoundPlayer soundPlayer;
    public RelativeLayout controlsLayout;
    public boolean isMuted;
    public ImageView menuAnchor;
    public Button choiceButton1;
    public Button choiceButton2;
    public Button choiceButton3;
    public TextView closeQuestion;
    public RelativeLayout questionContainer;
    public LinearLayout subtitleArea;
    public ArrayList<ArrayList<Integer>> answerHistory;
    public ArrayList<Integer> answerIds;
    public Timer progressTimer;
    public Timer hideTimer;
    public ImageView forwardButton;
    public Timer delayTimer;
    public ImageView backwardButton;
    public TranslateAnim slideAnimation;
    public String[] answerOptions;
    public JSONArray questionsArray;
    public LinearLayout feedbackLayout;
    public int lastAnswerResult;
    public LinearLayout answerLayout2;
    public RelativeLayout backIcon;
    public boolean isPlaying;
    public LinearLayout optionLayout;
    public LinearLayout bottomLayout3;
    public LinearLayout bottomLayout4;
    public DownloadCompletedReceiver connectivityReceiver;
    public LinearLayout controlsLayout2;
    public String videoId;
    public ImageView listenIcon;
    public String currentWord;
    public ImageView coverImage;
    public Timer autoFinishTimer;
    public int blinkDelay = 17000;
    public int backAction = 0;
    public boolean fromBackPress = false;
    public int currentIndex = 0;
    public float screenDensity = 0.0F;
    public float screenWidthDp = 0.0F;
    public int coinsEarned = 0;
    public String APP_LINK_URI = " ";

    /**
     * Attaches every click and touch listener. touchAlphaListener is an instance field
     * initializer, so it is already set when this method runs, even though it is declared below.
     */
    public final void setupClickListeners() {
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Seeks back to an earlier subtitle start. The subtitle map is navigable by
                // position, so lowerKey gives the nearest earlier start. Any failure, such as
                // unboxing a null key, is caught here, so the tap just does nothing.
                try {
                    if (getVideoPlayer(VideoDetailsNew.this) == null)
                        return;
                    long currVideoDurationLong = getVideoPlayer(VideoDetailsNew.this).getCurrentPosition();
                    // The position sits exactly on a subtitle start, so the previous start is one
                    // step back. With starts 0, 5000 and 9000, a position of 9000 seeks to 5000.
                    if (getSubtitleMap(VideoDetailsNew.this).containsKey(currVideoDurationLong)) {
                        if (getSubtitleMap(VideoDetailsNew.this).lowerKey(currVideoDurationLong) != null) {
                            long rewindDuration = (Long) getSubtitleMap(VideoDetailsNew.this).lowerKey(currVideoDurationLong);
                            getVideoPlayer(VideoDetailsNew.this).seekTo(rewindDuration);
                            setCurrentSubtitle(VideoDetailsNew.this, (String) getSubtitleMap(VideoDetailsNew.this).get(rewindDuration));
                            displaySubtitle(VideoDetailsNew.this, getCurrentSubtitle(VideoDetailsNew.this));
                        } else {
                            // There is no earlier start, so the seek goes to the beginning. The
                            // shown subtitle is left unchanged here.
                            getVideoPlayer(VideoDetailsNew.this).seekTo(0L);
                        }
                    } else if (getSubtitleMap(VideoDetailsNew.this).lowerKey(currVideoDurationLong) != null) {
                        long rewindDuration = (Long) getSubtitleMap(VideoDetailsNew.this).lowerKey(currVideoDurationLong);
                        if (getSubtitleMap(VideoDetailsNew.this).lowerKey(rewindDuration) != null) {
                            getVideoPlayer(VideoDetailsNew.this).seekTo((Long) getSubtitleMap(VideoDetailsNew.this).lowerKey(rewindDuration));
                            setCurrentSubtitle(VideoDetailsNew.this, (String) getSubtitleMap(VideoDetailsNew.this).lowerEntry(rewindDuration).getValue());
                            displaySubtitle(VideoDetailsNew.this, getCurrentSubtitle(VideoDetailsNew.this));
                        } else {
                            getVideoPlayer(VideoDetailsNew.this).seekTo(0L);
                        }
                    } else {
                        getVideoPlayer(VideoDetailsNew.this).seekTo(0L);
                    }
                    // Restarts the timer after the seek so it tracks the new position.
                    startTimer(VideoDetailsNew.this);
                    onBufferingUpdate();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });

        // Returns false so the click listener still fires. While pressed the alpha is 0.8. At rest
        // it is 0.54 in portrait and 1 in landscape.
        forwardButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN
                            || event.getAction() == MotionEvent.ACTION_MOVE) {
                        getForwardButton(VideoDetailsNew.this).setAlpha(0.8f);
                    } else {
                        getForwardButton(VideoDetailsNew.this).setAlpha(0.54f);
                    }
                } else {
                    if (event.getAction() == MotionEvent.ACTION_DOWN
                            || event.getAction() == MotionEvent.ACTION_MOVE) {
                        getForwardButton(VideoDetailsNew.this).setAlpha(0.8f);
                    } else {
                        getForwardButton(VideoDetailsNew.this).setAlpha(1f);
                    }
                }
                return false;
            }
        });

        // Seeks forward to the start of the next subtitle after the current position.
        backwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (getPlayerView(VideoDetailsNew.this) == null)
                        return;
                    long currVideoDurationLong = getVideoPlayer(VideoDetailsNew.this).getCurrentPosition();
                    // Jump to the next subtitle coming on screen
                    long forwardDuration = (Long) getSubtitleMap(VideoDetailsNew.this).higherKey(currVideoDurationLong);
                    getVideoPlayer(VideoDetailsNew.this).seekTo(forwardDuration);
                    setCurrentSubtitle(VideoDetailsNew.this, (String) getSubtitleMap(VideoDetailsNew.this).higherEntry(currVideoDurationLong).getValue());
                    displaySubtitle(VideoDetailsNew.this, getCurrentSubtitle(VideoDetailsNew.this));
                    onBufferingUpdate();
                    startTimer(VideoDetailsNew.this);
                    onBufferingUpdate();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Same pressed and rest alpha rule as the other seek button. Returning false keeps the
        // click working.
        backwardButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN
                            || event.getAction() == MotionEvent.ACTION_MOVE) {
                        getRewindButton(VideoDetailsNew.this).setAlpha(0.8f);
                    } else {
                        getRewindButton(VideoDetailsNew.this).setAlpha(0.54f);
                    }
                } else {
                    if (event.getAction() == MotionEvent.ACTION_DOWN
                            || event.getAction() == MotionEvent.ACTION_MOVE) {
                        getRewindButton(VideoDetailsNew.this).setAlpha(0.8f);
                    } else {
                        getRewindButton(VideoDetailsNew.this).setAlpha(1f);
                    }
                }
                return false;
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set first, so the flag is already true when onBackPressed runs.
                setVideoStarted(VideoDetailsNew.this, true);
                onBackPressed();
            }
        });

        backIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dims the video container while the back icon is held. Returning false lets the
                // click through.
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                    getVideoContainer(VideoDetailsNew.this).setAlpha(0.5f);
                } else {
                    getVideoContainer(VideoDetailsNew.this).setAlpha(1f);
                }

                return false;
            }
        });

        menuAnchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processAnswer(VideoDetailsNew.this);
            }
        });

        listenIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks whatever text the label shows at the moment of the tap.
                CATTSUtility.speakLearningLanguageWord(getNextLabel(VideoDetailsNew.this).getText().toString());
            }
        });

        listenIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                    getPlayIcon(VideoDetailsNew.this).setAlpha(0.5f);
                } else {
                    getPlayIcon(VideoDetailsNew.this).setAlpha(1f);
                }

                return false;
            }
        });


        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras use the keys "word" and "meaning" even though they carry the video
                // URL and file name.
                Bundle bundle = new Bundle();
                bundle.putString("word", getVideoUrl(VideoDetailsNew.this));
                bundle.putString("meaning", getVideoFileName(VideoDetailsNew.this));
                // The title goes through a static field rather than the Intent. It is assigned
                // before startActivity, so the new activity can read it.
                DetailedWordMeaning.data = getVideoTitle(VideoDetailsNew.this);
                Intent meaningIntent = new Intent(VideoDetailsNew.this, DetailedWordMeaning.class);
                meaningIntent.putExtras(bundle);
                startActivity(meaningIntent);
                // The slide animation must follow startActivity to apply to this transition.
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        // A click listener makes the view clickable. Taps on it are consumed and never reach the
        // views behind it.
        controlsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Consumes the click without any action
            }
        });
        answerButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each answer button sets its own header colour before the question opens.
                getHeaderContainer(VideoDetailsNew.this).setBackgroundResource(R.color.ca_yellow);
                // The question index counts back from the subtitle JSON length. For a length of
                // 10, the three buttons pass 8, 9 and 10.
                showQuestion(VideoDetailsNew.this, getSubtitleJson(VideoDetailsNew.this).length() - 2);
            }
        });

        answerButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHeaderContainer(VideoDetailsNew.this).setBackgroundResource(R.color.ca_peace);
                showQuestion(VideoDetailsNew.this, getSubtitleJson(VideoDetailsNew.this).length() - 1);
            }
        });

        answerButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHeaderContainer(VideoDetailsNew.this).setBackgroundResource(R.color.ca_purple);
                showQuestion(VideoDetailsNew.this, getSubtitleJson(VideoDetailsNew.this).length());
            }
        });

        choiceButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choices are numbered from 1, not 0.
                submitAnswer(VideoDetailsNew.this, 1);
            }
        });

        choiceButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAnswer(VideoDetailsNew.this, 2);
            }
        });

        choiceButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAnswer(VideoDetailsNew.this, 3);
            }
        });

        closeQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the question goes straight to the result layout.
                triggerShowResultLayout(VideoDetailsNew.this);
            }
        });

        // Swaps the background between hover and normal colour while pressed. Returning false
        // keeps the click listener working.
        choiceButton1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                    getSubmitButton(VideoDetailsNew.this).setBackgroundResource(R.color.ca_blue_hover);
                } else {
                    getSubmitButton(VideoDetailsNew.this).setBackgroundResource(R.color.ca_blue);
                }
                return false;
            }
        });

        choiceButton2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                    getRetryButton(VideoDetailsNew.this).setBackgroundResource(R.color.ca_blue_hover);
                } else {
                    getRetryButton(VideoDetailsNew.this).setBackgroundResource(R.color.ca_blue);
                }

                return false;
            }
        });

        choiceButton3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                    getSkipButton(VideoDetailsNew.this).setBackgroundResource(R.color.ca_blue_hover);
                } else {
                    getSkipButton(VideoDetailsNew.this).setBackgroundResource(R.color.ca_blue);
                }
                return false;
            }
        });
        // Alpha drops to 0.8 while held and returns to 1 on release or cancel.
        answerButton1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                    getChoiceOneButton(VideoDetailsNew.this).setAlpha((float) 0.8);
                } else {
                    getChoiceOneButton(VideoDetailsNew.this).setAlpha((float) 1);
                }

                return false;
            }
        });
        answerButton2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                    getChoiceTwoButton(VideoDetailsNew.this).setAlpha((float) 0.8);
                } else {
                    getChoiceTwoButton(VideoDetailsNew.this).setAlpha((float) 1);
                }

                return false;
            }
        });
        answerButton3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                    getChoiceThreeButton(VideoDetailsNew.this).setAlpha((float) 0.8);
                } else {
                    getChoiceThreeButton(VideoDetailsNew.this).setAlpha((float) 1);
                }

                return false;
            }
        });

        // The share event is sent only when the share helper reports success. refreshLayout runs
        // either way.
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CALinkShareUtility.onShareViaWhatsappClicked(VideoDetailsNew.this, APP_LINK_URI, getFeedbackLayout(VideoDetailsNew.this))) {
                    CAUtility.sendSharedEvent(getApplicationContext(), "whatsApp", getVideoId(VideoDetailsNew.this), "Video");
                }
                refreshLayout(VideoDetailsNew.this);
            }
        });
        // Shared listener that dims the view while it is pressed.
        feedbackLayout.setOnTouchListener(touchAlphaListener);

        // Messenger share follows the same rule: the event only on success, the refresh always.
        answerLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CALinkShareUtility.onShareViaMessengerClicked(VideoDetailsNew.this, APP_LINK_URI, getAnswerLayout(VideoDetailsNew.this))) {
                    CAUtility.sendSharedEvent(getApplicationContext(), "messenger", getVideoId(VideoDetailsNew.this), "Video");
                }
                refreshLayout(VideoDetailsNew.this);
            }
        });

        answerLayout2.setOnTouchListener(touchAlphaListener);

        // SMS share follows the same rule: the event only on success, the refresh always.
        optionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CALinkShareUtility.onShareViaSMSClicked(VideoDetailsNew.this, APP_LINK_URI, getOptionLayout(VideoDetailsNew.this))) {
                    CAUtility.sendSharedEvent(getApplicationContext(), "sms", getVideoId(VideoDetailsNew.this), "Video");
                }
                refreshLayout(VideoDetailsNew.this);
            }
        });

        optionLayout.setOnTouchListener(touchAlphaListener);

        bottomLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The score text becomes part of the mail subject, for example "Hello English
                // Video: " followed by the label's text.
                String line = getScoreView(VideoDetailsNew.this).getText().toString();
                final String BLANK = " ";
                if (CALinkShareUtility.onShareViaMailClicked(VideoDetailsNew.this, APP_LINK_URI, getHintLayout(VideoDetailsNew.this), "Hello English Video" + ":" + BLANK + line)) {
                    CAUtility.sendSharedEvent(getApplicationContext(), "email", getVideoId(VideoDetailsNew.this), "Video");
                }
                refreshLayout(VideoDetailsNew.this);
            }
        });
        bottomLayout3.setOnTouchListener(touchAlphaListener);
        // Twitter share follows the same rule: the event only on success, the refresh always.
        bottomLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CALinkShareUtility.onShareViaTwitterClicked(VideoDetailsNew.this, APP_LINK_URI, getBottomLayout(VideoDetailsNew.this))) {
                    CAUtility.sendSharedEvent(getApplicationContext(), "twitter", getVideoId(VideoDetailsNew.this), "Video");
                }
                refreshLayout(VideoDetailsNew.this);
            }
        });
        bottomLayout4.setOnTouchListener(touchAlphaListener);

        // Facebook share uses APP_URI, not APP_LINK_URI. It builds a link with the learn_text
        // string as the quote.
        controlsLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ShareDialog dialog = new ShareDialog(VideoDetailsNew.this);
                String textString = getString(R.string.learn_text);

                // When the dialog cannot show link content, nothing opens and no share event is
                // sent. The layout is still refreshed.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(APP_URI)).setQuote(textString).build();
                    dialog.show(linkContent);
                    CAUtility.sendSharedEvent(getApplicationContext(), "facebook", getVideoId(VideoDetailsNew.this), "Video");
                }
                refreshLayout(VideoDetailsNew.this);
            }
        });
        controlsLayout2.setOnTouchListener(touchAlphaListener);
    }

    /**
     * Returns false so clicks still reach the view. The alpha is 0.7 while down or moving and 1
     * for any other action, including cancel.
     */
    public View.OnTouchListener touchAlphaListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    || event.getAction() == MotionEvent.ACTION_MOVE) {
                v.setAlpha((float) 0.7);
            } else {
                v.setAlpha((float) 1);
            }
            return false;
        }
    };
}
