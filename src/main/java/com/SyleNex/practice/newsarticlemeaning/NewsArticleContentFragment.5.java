package com.SyleNex.practice.newsarticlemeaning;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.SyleNex.common.CALinkShareUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.tts.CATTSUtility;
import com.SyleNex.practice.articemeaning.DetailedWordMeaning;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.helloenglish.ielts.R;

/**
 * Fragment that shows a news article with word-meaning lookup, background colours, font sizes and
 * share options. Views are held in public fields that other code fills in.
 */
public class NewsArticleContentFragment extends Fragment {
    public static boolean isRunning;
    public String APP_URI;
    public Activity activity;
    public RelativeLayout rootLayout;
    public Button answerButton1;
    public Button answerButton2;
    public Button answerButton3;
    public ImageView headerImage;
    public ImageView articleImage;
    public ImageView bookmarkIcon;
    public TextView titleText;
    public TextView dateText;
    public TextView sourceText;
    public RelativeLayout topBarLayout;
    public LinearLayout contentLayout;
    public LinearLayout wordLayout;
    public LinearLayout meaningLayout;
    public TextView wordText;
    public RelativeLayout meaningPopupLayout;
    public LinearLayout shareLayout;
    public TextView meaningText;
    public Button optionButton1;
    public Button optionButton2;
    public View divider;
    public Button favoriteButton;
    public TextView resultText;
    public TextView categoryText;
    public ScrollView articleScroll;
    public TextView headlineText;
    public TextView bodyText;
    public LinearLayout extraLayout;
    public LinearLayout buttonBar;
    public LinearLayout loadingLayout;
    public LinearLayout noteLayout;
    public ImageView targetIcon;
    public LinearLayout actionLayout;
    public LinearLayout bottomLayout2;
    public ImageView speakIcon;
    public LinearLayout scrollContent;
    public ImageView optionsButton;
    public int currentIndex;
    public TextView popupWordText;
    public RelativeLayout fontSizeLayout;
    public LinearLayout searchLayout;
    public LinearLayout popupLayout2;
    public LinearLayout navLayout;
    public String articleLink;
    public String articleCategory;
    public float startX = 0.0F;
    public float startY = 0.0F;
    public String articleContent = "";
    public String APP_LINK_URI = " ";

    /**
     * This press feedback is shared by all the share rows: 0.7 alpha while the finger is down or
     * moving, and full opacity on any other action. Returning false leaves the click to the row's
     * own click listener.
     */
    public View.OnTouchListener touchAlphaListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                v.setAlpha(0.7f);
            } else {
                v.setAlpha(1.0f);
            }
            return false;
        }
    };

    /**
     * Registers every handler on the view fields, so all of them must already be bound when this
     * runs, or the first null field throws.
     */
    public final void setListeners() {
        // GESTURE TO SPEAK WORD
        targetIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CATTSUtility.speakLearningLanguageWord(getWordTextView(NewsArticleContentFragment.this).getText().toString());
            }
        });

        // Returning false lets the click listener above still receive the tap. The speaker icon is
        // dimmed while pressed, and any other action, including UP and CANCEL, restores full
        // opacity.
        targetIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    getSpeakerIcon(NewsArticleContentFragment.this).setAlpha(0.5f);
                } else {
                    getSpeakerIcon(NewsArticleContentFragment.this).setAlpha(1.0f);
                }
                return false;
            }
        });

        speakIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("word", getWord(NewsArticleContentFragment.this));
                bundle.putString("meaning", getMeaning(NewsArticleContentFragment.this));
                // The word data goes through a static field rather than the intent. It is set
                // before the isAdded check, so it is updated even when no activity is started.
                DetailedWordMeaning.data = getWordData(NewsArticleContentFragment.this);
                // A detached fragment has no activity, so the intent and the transition are
                // skipped rather than using a null context.
                if (!isAdded()) return;
                Intent detailIntent = new Intent(getActivity(), DetailedWordMeaning.class);
                detailIntent.putExtras(bundle);
                startActivity(detailIntent);
                if (!isAdded()) return;
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        scrollContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAdded()) return;
                Log.d("NewsBackHandle", "isFromLink: " + isFromLink(NewsArticleContentFragment.this) + " ; " + isExternalOpen(NewsArticleContentFragment.this));
                // Shared-element exit is used only above API 19. Otherwise the activity finishes
                // with a left-in/right-out slide, the reverse of the slide used to open the detail
                // screen.
                if (Build.VERSION.SDK_INT > 19 && shouldFinishAfterTransition(NewsArticleContentFragment.this)) {
                    getActivity().finishAfterTransition();
                } else {
                    if (!isAdded()) return;
                    getActivity().finish();
                    if (!isAdded()) return;
                    getActivity().overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            }
        });

        // COLORS
        answerButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBackgroundLayout(NewsArticleContentFragment.this).setBackgroundResource(R.color.ca_yellow);
                applyBackgroundColor(NewsArticleContentFragment.this, 1);
            }
        });

        answerButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBackgroundLayout(NewsArticleContentFragment.this).setBackgroundResource(R.color.ca_peace);
                applyBackgroundColor(NewsArticleContentFragment.this, 2);
            }
        });

        answerButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBackgroundLayout(NewsArticleContentFragment.this).setBackgroundResource(R.color.ca_purple);
                applyBackgroundColor(NewsArticleContentFragment.this, 3);
            }
        });

        // optionButton1, optionButton2 and favoriteButton map to options 1, 2 and 3 of
        // selectOption in that order.
        optionButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOption(NewsArticleContentFragment.this, 1);
            }
        });

        optionButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOption(NewsArticleContentFragment.this, 2);
            }
        });

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOption(NewsArticleContentFragment.this, 3);
            }
        });

        resultText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResultTextClicked(NewsArticleContentFragment.this);
            }
        });

        // The three option buttons show the hover colour while pressed and return to the plain
        // blue on release or cancel. Returning false keeps their click handlers working.
        optionButton1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    getOptionButton1(NewsArticleContentFragment.this).setBackgroundResource(R.color.ca_blue_hover);
                } else {
                    getOptionButton1(NewsArticleContentFragment.this).setBackgroundResource(R.color.ca_blue);
                }
                return false;
            }
        });

        optionButton2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    getOptionButton2(NewsArticleContentFragment.this).setBackgroundResource(R.color.ca_blue_hover);
                } else {
                    getOptionButton2(NewsArticleContentFragment.this).setBackgroundResource(R.color.ca_blue);
                }
                return false;
            }
        });

        favoriteButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    getFavoriteButton(NewsArticleContentFragment.this).setBackgroundResource(R.color.ca_blue_hover);
                } else {
                    getFavoriteButton(NewsArticleContentFragment.this).setBackgroundResource(R.color.ca_blue);
                }
                return false;
            }
        });

        // The colour buttons dim to 0.8 alpha while pressed. The click still goes through because
        // the listener returns false.
        answerButton1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    getAnswerButton1(NewsArticleContentFragment.this).setAlpha(0.8f);
                } else {
                    getAnswerButton1(NewsArticleContentFragment.this).setAlpha(1.0f);
                }
                return false;
            }
        });

        answerButton2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    getAnswerButton2(NewsArticleContentFragment.this).setAlpha(0.8f);
                } else {
                    getAnswerButton2(NewsArticleContentFragment.this).setAlpha(1.0f);
                }
                return false;
            }
        });

        answerButton3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    getAnswerButton3(NewsArticleContentFragment.this).setAlpha(0.8f);
                } else {
                    getAnswerButton3(NewsArticleContentFragment.this).setAlpha(1.0f);
                }
                return false;
            }
        });

        articleScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                float transitionAlpha;
                float scrollY = getArticleScroll(NewsArticleContentFragment.this).getScrollY();
                // The header fades from 0.5 to 1.0 alpha across the first 130dp of scroll. With
                // density 2, scrollY 130px gives 130 / 520 + 0.5 = 0.75, and scrollY 259px gives
                // about 1.0. Past 130dp the alpha is left at its last value, so a fast fling can
                // leave it just under 1.0.
                if (scrollY < getDensity(NewsArticleContentFragment.this) * 130.0F) {
                    transitionAlpha = (scrollY / (getDensity(NewsArticleContentFragment.this) * 130.0F * 2.0F)) + 0.5f;
                    getHeaderLayout(NewsArticleContentFragment.this).setAlpha(transitionAlpha);
                }

                // The header title stays hidden until the article has scrolled 350dp and is shown
                // from then on.
                if (scrollY < getDensity(NewsArticleContentFragment.this) * 350.0F) {
                    transitionAlpha = scrollY / getDensity(NewsArticleContentFragment.this);
                    getHeaderTitle(NewsArticleContentFragment.this).setVisibility(View.GONE);
                } else {
                    getHeaderTitle(NewsArticleContentFragment.this).setVisibility(View.VISIBLE);
                }

                // The header shrinks one pixel per scrolled pixel from a 100dp base, but only
                // while scrollY is under 44dp. With density 2, scrollY 40px gives 200 - 40 =
                // 160px. Beyond 44dp the last height is kept, so the header never drops much below
                // about 56dp.
                if (scrollY < getDensity(NewsArticleContentFragment.this) * 44.0F) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getHeaderLayout(NewsArticleContentFragment.this).getLayoutParams();
                    params.height = (int) ((getDensity(NewsArticleContentFragment.this) * 100.0F) - scrollY);
                    getHeaderLayout(NewsArticleContentFragment.this).setLayoutParams(params);
                }
            }
        });

        optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsClicked(NewsArticleContentFragment.this);
            }
        });

        // This second scroll listener runs on every scroll change alongside the one above and
        // computes the same header alpha.
        articleScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                float transitionAlpha;
                float scrollY = getArticleScroll(NewsArticleContentFragment.this).getScrollY();
                if (scrollY < getDensity(NewsArticleContentFragment.this) * 130.0F) {
                    transitionAlpha = (scrollY / (getDensity(NewsArticleContentFragment.this) * 130.0F * 2.0F)) + 0.5f;
                    getHeaderLayout(NewsArticleContentFragment.this).setAlpha(transitionAlpha);
                }
            }
        });

        // These three layouts pick font sizes 1, 2 and 3.
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFontSize(NewsArticleContentFragment.this, 1);
            }
        });

        popupLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFontSize(NewsArticleContentFragment.this, 2);
            }
        });

        navLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFontSize(NewsArticleContentFragment.this, 3);
            }
        });

        // The cancel button is looked up inside divider, so divider must be the view that contains
        // the font size dialog.
        divider.findViewById(R.id.cancelFontSizeDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFontSizeDialog(NewsArticleContentFragment.this).setVisibility(View.GONE);
            }
        });

        // Consumes clicks so they do not reach the views behind the dialog
        fontSizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The share event is logged only when the utility reports that the share started. The
        // share options are hidden whatever the outcome.
        extraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CALinkShareUtility.onShareViaWhatsappClicked(getActivity(), APP_LINK_URI, getWhatsappShareView(NewsArticleContentFragment.this))) {
                    CAUtility.sendSharedEvent(getActivity(), "whatsApp", getArticleId(NewsArticleContentFragment.this), "News");
                }
                hideShareOptions(NewsArticleContentFragment.this);
            }
        });

        extraLayout.setOnTouchListener(touchAlphaListener);

        buttonBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CALinkShareUtility.onShareViaMessengerClicked(getActivity(), APP_LINK_URI, getMessengerShareView(NewsArticleContentFragment.this))) {
                    CAUtility.sendSharedEvent(getActivity(), "messenger", getArticleId(NewsArticleContentFragment.this), "News");
                }
                hideShareOptions(NewsArticleContentFragment.this);
            }
        });

        buttonBar.setOnTouchListener(touchAlphaListener);

        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CALinkShareUtility.onShareViaSMSClicked(getActivity(), APP_LINK_URI, getSmsShareView(NewsArticleContentFragment.this))) {
                    CAUtility.sendSharedEvent(getActivity(), "sms", getArticleId(NewsArticleContentFragment.this), "News");
                }
                hideShareOptions(NewsArticleContentFragment.this);
            }
        });

        loadingLayout.setOnTouchListener(touchAlphaListener);

        noteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mail subject is the article title prefixed with "Hello English News: ".
                if (CALinkShareUtility.onShareViaMailClicked(getActivity(), APP_LINK_URI, getMailShareView(NewsArticleContentFragment.this), "Hello English News: " + getArticleTitle(NewsArticleContentFragment.this))) {
                    CAUtility.sendSharedEvent(getActivity(), "email", getArticleId(NewsArticleContentFragment.this), "News");
                }
                hideShareOptions(NewsArticleContentFragment.this);
            }
        });

        noteLayout.setOnTouchListener(touchAlphaListener);

        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CALinkShareUtility.onShareViaTwitterClicked(getActivity(), APP_LINK_URI, getTwitterShareView(NewsArticleContentFragment.this))) {
                    CAUtility.sendSharedEvent(getActivity(), "twitter", getArticleId(NewsArticleContentFragment.this), "News");
                }
                hideShareOptions(NewsArticleContentFragment.this);
            }
        });

        actionLayout.setOnTouchListener(touchAlphaListener);

        bottomLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getString and the dialog both need an attached activity.
                if (!isAdded())
                    return;

                String title = getString(R.string.learn_text);
                ShareDialog shareDialog = new ShareDialog(getActivity());

                // If the Facebook dialog cannot show link content, nothing is shared and no event
                // is sent, but the share options are still closed.
                if (ShareDialog.canShow(ShareLinkContent.class)) {

                    // Uri.parse throws on a null string, so APP_URI must be set before this button
                    // can be tapped.
                    Uri uri = Uri.parse(APP_URI);

                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentUrl(uri)
                            .setQuote(title)
                            .build();

                    // The attachment is checked again just before showing, and the event is logged
                    // only when the dialog is actually shown.
                    if (isAdded()) {
                        shareDialog.show(linkContent);
                        CAUtility.sendSharedEvent(getActivity(), "facebook", getArticleId(NewsArticleContentFragment.this), "News");
                    }
                }
                hideShareOptions(NewsArticleContentFragment.this);
            }
        });

        bottomLayout2.setOnTouchListener(touchAlphaListener);
    }
}
