package com.SyleNex.translate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.admobs.CARewardAdsUtility;
import com.SyleNex.admobs.RewardAdsSingletonClass;
import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CATextWatcher;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.tts.CATTSUtility;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.TranslationDB;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.course.CAAvailableCourses;
import com.SyleNex.settings.defaults.Defaults;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick serves every view registered in onCreate; it tells them apart by comparing view
 * references, so a new clickable view needs both a setOnClickListener call there and a branch in
 * onClick.
 */
public class TranslateActivity extends CAActivity implements View.OnClickListener {
    // UI reference
    public LinearLayout translateLayout, translateButtonLayout, translateToLayout;
    public TextView translateButton, textCounter;
    public TextView translateHeader, translatedHeader;
    public EditText fromText;
    public ImageView swapIcon, backIcon, translatedSpeakIcon, translateSpeakIcon, cancelIcon, copyIcon, shareIcon, favIcon, voteUpIcon, voteDownIcon, pendingIcon;
    public LinearLayout fromLanguageLayout, toLanguageLayout;
    public TextView translatedText, translateText, selectedFromLang, selectedToLang, verifyButton, votedText, watchAdText;
    public RecyclerView historyList;
    public LinearLayout historyLayout;
    public NestedScrollView scrollView;
    public RelativeLayout rootLayout, verifiedIconLayout, informationLayout;
    public View backgroundView;

    // Variable
    public ArrayList<TranslationDB> translationList;
    /**
     * Created on the first non-empty history delivery and reused afterwards; later loads only
     * replace its items, and its null state tells LoadHistoryTask whether to add the divider and
     * attach the swipe helper.
     */
    public HistoryListAdapter historyAdapter;
    /**
     * Parallel lists: index i of fromLanguages is the value sent to the server and index i of
     * fromLanguageNames is the label shown in the picker, so the dialogs depend on both having the
     * same length and order; the to lists follow the same rule.
     */
    public ArrayList<String> fromLanguages, fromLanguageNames;
    public ArrayList<String> toLanguages, toLanguageNames;
    /**
     * The pair used by the next request. The language dialogs keep English on one side, the swap
     * button exchanges them, and TranslateTask swaps them when the server detects the opposite
     * direction.
     */
    public String fromLang, toLang;
    /**
     * Question and displayed answer; written by itemClick, by the intent extras in onCreate and by
     * the tasks' onPostExecute, and read by updateViews, share, copy and speech.
     */
    public String message, answer;
    /**
     * The row that vote, verify, bookmark and share act on. It stays null until a translation
     * arrives or a history row is clicked; star taps are ignored while it is null.
     */
    public TranslationDB currentTranslation;
    public static final String TAG = "TranslateActivity";
    /**
     * Coins charged by VerifyTranslationTask when it runs with "true"; the same number is
     * formatted into the verify dialog title and the insufficient-coins toast.
     */
    public int verifyCoinCost = 500;
    /**
     * Display size in pixels, measured once in onCreate; the popup animations divide the anchor
     * point by these to get their pivot fractions.
     */
    public int screenWidth, screenHeight;
    /**
     * Screen coordinates of the verify button centre, saved when the popup opens so
     * hideTranslatePopup shrinks back toward the same point.
     */
    public float anchorX, anchorY;
    /**
     * showTranslatePopup compares with '>' so with a limit of 3 the popup can open at stored
     * counts 0, 1, 2 and 3, four times in all before taps go straight to the video.
     */
    public static final int MAX_POPUP_COUNT = 3;
    /**
     * Non-null only while a delayed popup is scheduled; hidePopupFromHandler nulls it, and
     * hidePopupRunnable returns early on null so a cancelled schedule does nothing.
     */
    public Handler hideHandler;
    /**
     * Fallback positions used when both sides would be English. defaultFromIndex is always 0, the
     * user's own language; defaultToIndex stays 0 (English) unless loadLanguages finds the user's
     * language in the to list.
     */
    public int defaultFromIndex, defaultToIndex;

    /**
     * True once a rewarded video has loaded and has not yet been shown, closed or left; a verify
     * tap then shows it at once.
     */
    public boolean adLoaded = false;
    /**
     * True while a verify tap is waiting for a video to load; onRewardedVideoAdLoaded shows the
     * video, and a load failure opens the coin dialog instead.
     */
    public boolean adPending = false;
    /**
     * Set when a rewarded video starts; the next back press leaves the screen directly instead of
     * clearing the result, and clears the flag.
     */
    public boolean exitPending = false;

    /**
     * Removing a history row can leave two ad rows side by side. This drops the second row of the
     * first such pair. The loop breaks after the removal, so at most one row goes per call. The
     * scan and the list change both run on the UI thread, where translationList is changed and
     * RecyclerView updates belong.
     */
    public final void removeDuplicateAdViews() {
        final Thread removeAdViewThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // True when the row just before index i was an ad row; any translation row resets
                // it, so only directly adjacent ad rows are matched.
                boolean isAdPrevious = false;

                // Remove the first ad row that directly follows another ad row
                for (int i = 0; i < translationList.size(); i++) {
                    // Example: rows [item, ad, ad, item] set the flag at index 1, and at index 2
                    // the flag is already true, so index 2 is removed and the loop stops.
                    if(translationList.get(i).isAdView == 1) {
                        if(isAdPrevious) {
                            // Copied into a final local so the posted runnable removes exactly the
                            // index this scan found.
                            final int finalI = i;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    translationList.remove(finalI);
                                    // The adapter holds its own copy, so it is refreshed before
                                    // notifyItemRemoved; otherwise the item count it reports would
                                    // not match the removal notice.
                                    historyAdapter.setItems(translationList);
                                    historyAdapter.notifyItemRemoved(finalI);
                                }
                            });
                            break;
                        }
                        isAdPrevious = true;
                        continue;
                    }
                    isAdPrevious = false;
                }
            }
        });
        runOnUiThread(removeAdViewThread);
    }

    /**
     * Puts text on the system clipboard and confirms with a toast; below Honeycomb it uses the
     * plain setText call, from Honeycomb on a labelled ClipData set as the primary clip.
     */
    public final void copyToClipboard(String text) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }

        CAUtility.showToast(getString(R.string.activity_edit_public_profile_link_copied));
    }

    /**
     * Builds the two picker lists. The to list starts with English and then each course whose id
     * appears in the saved TRANSLATION_LIFELINE_LAGUAGES string; the from list starts with the
     * user's own language, adds the other listed courses and ends with English. Example: saved
     * courses A and B, user language B: toLanguages becomes [English, A, B] with defaultToIndex 2,
     * fromLanguages becomes [B, A, English] and label 0 is replaced by B's display name.
     */
    public final void loadLanguages() {
        try {
            Object[][] coursesArray = CAAvailableCourses.COURSES;

            // Membership is tested with String.contains, so a course id that is a substring of a
            // longer listed id also counts as listed; an empty string lists nothing.
            String listOfLanguages = Preferences.get(getApplicationContext(), "TRANSLATION_LIFELINE_LAGUAGES", "");

            fromLanguages = new ArrayList<String>();
            toLanguages = new ArrayList<String>();

            fromLanguageNames = new ArrayList<String>();
            toLanguageNames = new ArrayList<String>();

            toLang = "English";

            toLanguages.add(toLang);
            toLanguageNames.add(toLang);

            fromLang = Defaults.getInstance(this).fromLanguage;

            // Index 0 of fromLanguages is the user's own language. Its plain name holds index 0 of
            // fromLanguageNames and is replaced by the display name when its course is met in the
            // loop, which keeps both lists aligned.
            fromLanguages.add(fromLang);
            fromLanguageNames.add(fromLang);

            defaultFromIndex = 0;

            for (int i = 0; i < coursesArray.length; i++) {

                String language;
                // Column 0 of a course row is its id and column 9 a string resource id for its
                // display name; a row of another shape fails the casts and jumps to the catch with
                // the lists partly built.
                int id = (int) coursesArray[i][9];
                language = getString(id);
                String courseId = (String) coursesArray[i][0];

                if(listOfLanguages.contains(courseId)) {
                    toLanguages.add(courseId);
                    toLanguageNames.add(courseId + " (" + language + ")");

                    if(fromLang.equalsIgnoreCase(courseId)) {
                        defaultToIndex = toLanguages.size() - 1;
                        fromLanguageNames.set(0, courseId + " (" + language + ")");
                    } else  {
                        fromLanguages.add(courseId);
                        fromLanguageNames.add(courseId + " (" + language + ")");
                    }
                }
            }

            // English always closes the from list, so it can be picked as source;
            // showFromLanguageDialog then keeps the target off English where it can.
            fromLanguages.add("English");
            fromLanguageNames.add("English");
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }

        Log.d("LifeLineTRNewew", "fromListRegion " + fromLanguageNames + " ; " + toLanguageLayout);
        // These writes need the views bound in onCreate, which is why onCreate calls this method
        // only after its findViewById block.
        selectedFromLang.setText(fromLang);
        translateHeader.setText(fromLang);

        selectedToLang.setText(toLang);
        translatedHeader.setText(toLang);
    }

    /**
     * Loads a history row into the main view. A verified answer takes priority over the machine
     * answer; otherwise status 0 gets the unverified style and status 1 the waiting style with
     * minutes left. updateViews and the input text run only when the chosen answer passes
     * CAUtility.isValidString, and the click is reported to analytics either way.
     */
    public void itemClick(TranslationDB currentTranslationTemp) {
        this.currentTranslation = currentTranslationTemp;
        this.fromLang = currentTranslation.fromLang;
        this.toLang = currentTranslation.toLang;
        this.message = currentTranslation.message;

        Log.d("LifeLineTRNew", "Inside itemClick " + currentTranslation.toString());
        if(CAUtility.isValidString(currentTranslation.verifiedAnswer)){
            this.answer = currentTranslation.verifiedAnswer;
            showVerifiedLayout();
        } else {
            this.answer = currentTranslation.answer;
            if(currentTranslation.status == 0) {
                showUnverifiedLayout();
            } else if(currentTranslation.status == 1) {
                Date currentTime = Calendar.getInstance().getTime();
                long endTime = currentTime.getTime();
                // Minutes left until eta, truncated by long division: an eta 150000 ms ahead gives
                // 150000 / 60000 = 2, and a passed eta gives zero or a negative count such as -1
                // for 90000 ms late.
                long etctimeDiff = ((currentTranslation.eta - endTime) / (1000*60) );

                Log.d("TimeTTT", "dsdssdds itemclicj etctimeDiff is " + etctimeDiff + " ; " + currentTranslation.eta + " ; "  + endTime);
                // The waiting style is set inline here; VerifyTranslationTask.onPostExecute
                // repeats the same steps for a freshly requested verification.
                findViewById(R.id.rootLayout).setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_yellow_95_alpha));

                verifyButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue));
                verifyButton.setAlpha(0.6f);

                findViewById(R.id.verifiedIcon).setVisibility(View.GONE);
                verifyButton.setText("Verifying in " + etctimeDiff + " min");
                pendingIcon.setVisibility(View.VISIBLE);

                // Disabled so no second verification can be requested while one is waiting.
                verifyButton.setEnabled(false);
            }
        }

        Log.d("LifeLineTRNew", "itemclick finalTranslatedText is " + answer);
        // fromText is filled after updateViews hides it, so the question is already in the box
        // when cancel brings the input form back.
        if(CAUtility.isValidString(answer)) {
            updateViews();
            fromText.setText(message);
        }
        // Tracking runs inside try so a failure in either analytics call does not interrupt the
        // click; errors print only in debug mode.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("from", fromLang);
            params.put("to", toLang);
            params.put("question", message);
            params.put("answer", answer);
            CAUtility.event(TranslateActivity.this, "History_Clicked", params);
            CAAnalyticsUtility.sendEvent("Translation Lifeline", "History_Clicked", params.toString());
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    /**
     * Switches the screen from the input form to the result view and paints it from the shared
     * fields: the star follows currentTranslation.bookmark, the vote area follows the feedback
     * that matches the row status, the speak icon follows which side is English, and the scroll
     * view is sent to the top after layout.
     */
    public final void updateViews() {
        selectedFromLang.setText(fromLang);
        translateHeader.setText(fromLang);

        selectedToLang.setText(toLang);
        translatedHeader.setText(toLang);

        translatedText.setText(answer);

        translateLayout.setVisibility(View.VISIBLE);

        translateButtonLayout.setVisibility(View.GONE);
        fromText.setVisibility(View.GONE);
        textCounter.setVisibility(View.GONE);
        translateToLayout.setVisibility(View.VISIBLE);

        translateText.setText(message);
        // Both star branches return early once the activity is destroyed, which also skips the
        // vote, keyboard and speech steps below.
        if (currentTranslation != null && currentTranslation.bookmark == 1) {
            if (CAUtility.isActivityDestroyed(this)) return;

            Glide.with(this).load(R.drawable.ic_star_black_24dp).into(favIcon);

            int iconColor = ContextCompat.getColor(this, R.color.ca_yellow);
            favIcon.setColorFilter(iconColor);
            favIcon.setAlpha(1.0F);
        } else {
            if (CAUtility.isActivityDestroyed(this)) return;

            Glide.with(this).load(R.drawable.ic_star_border_black_24dp).into(favIcon);

            // An unbookmarked star is full opacity only while the verified badge shows; otherwise
            // it is dimmed to 0.54 like the other action icons.
            if(findViewById(R.id.verifiedIcon).getVisibility() == View.VISIBLE) {
                int iconColor = ContextCompat.getColor(this, R.color.ca_blue);
                favIcon.setColorFilter(iconColor);
                favIcon.setAlpha(1.0F);
            } else {
                int iconColor = ContextCompat.getColor(this, R.color.ca_blue);
                favIcon.setColorFilter(iconColor);
                favIcon.setAlpha(0.54f);
            }
        }

        if(currentTranslation != null) {
            String currentFeedback;
            // Status 2 rows carry a verified answer, so their vote is kept in feedbackV; every
            // other status keeps it in feedbackM, matching where VoteFeedbackTask writes.
            if(currentTranslation.status == 2)
                currentFeedback = currentTranslation.feedbackV;
            else
                currentFeedback = currentTranslation.feedbackM;

            // Verified answers use yellow and white for a vote, unverified ones green and grey; a
            // feedback of "0" or any other value leaves the colours from the layout methods.
            if(CAUtility.isValidString(currentTranslation.verifiedAnswer)) {
                if("1".equalsIgnoreCase(currentFeedback)) {
                    voteUpIcon.setColorFilter(ContextCompat.getColor(this, R.color.ca_yellow));
                    voteDownIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
                } else if("-1".equalsIgnoreCase(currentFeedback)) {
                    voteUpIcon.setColorFilter(ContextCompat.getColor(this, R.color.white));
                    voteDownIcon.setColorFilter(ContextCompat.getColor(this, R.color.ca_red));
                }
            } else {
                if("1".equalsIgnoreCase(currentFeedback)) {
                    voteUpIcon.setColorFilter(ContextCompat.getColor(this, R.color.ca_green));
                    voteDownIcon.setColorFilter(ContextCompat.getColor(this, R.color.grey_b));
                } else if("-1".equalsIgnoreCase(currentFeedback)) {
                    voteUpIcon.setColorFilter(ContextCompat.getColor(this, R.color.grey_b));
                    voteDownIcon.setColorFilter(ContextCompat.getColor(this, R.color.ca_red));
                }
            }


            // Any feedback other than "0" counts as already voted and replaces the buttons with a
            // label, and anything but "1" reads as Downvoted. The feedback must not be null here,
            // since the else branch calls equals on it.
            if("0".equalsIgnoreCase(currentFeedback)) {
                votedText.setVisibility(View.GONE);
                voteDownIcon.setVisibility(View.VISIBLE);
                voteUpIcon.setVisibility(View.VISIBLE);
            } else {
                votedText.setTextColor(ContextCompat.getColor(this, R.color.white_alpha_30));
                votedText.setVisibility(View.VISIBLE);
                voteDownIcon.setVisibility(View.GONE);
                voteUpIcon.setVisibility(View.GONE);

                if(currentFeedback.equals("1")) {
                    votedText.setText("Upvoted");
                } else {
                    votedText.setText("Downvoted");
                }
            }
        }

        // Hiding the keyboard is best effort; any exception is ignored so the result still shows.
        try {
            fromText.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(fromText.getWindowToken(), 0);
        } catch (Exception e) {

        }

        // Speech is offered only on the English side: the source speak icon when translating from
        // English, the result speak icon otherwise; onClick checks these visibilities before
        // speaking.
        if("English".equalsIgnoreCase(fromLang)) {
            translateSpeakIcon.setVisibility(View.VISIBLE);
            translatedSpeakIcon.setVisibility(View.GONE);
        } else {
            translateSpeakIcon.setVisibility(View.GONE);
            translatedSpeakIcon.setVisibility(View.VISIBLE);
        }

        // Posted so the scroll runs after the visibility changes above have been laid out;
        // scrolling at once could use the old content height.
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.fullScroll(NestedScrollView.FOCUS_UP);
            }
        });
    }

    /**
     * Style for an answer that can still be verified: green background, enabled Get verified
     * button, no pending or verified badge, and blue icons at reduced alpha. Cancel and
     * TranslateTask call it to clear the state left by a verified or waiting row.
     */
    public final void showUnverifiedLayout() {
        findViewById(R.id.rootLayout).setBackgroundColor(ContextCompat.getColor(this, R.color.ca_green_60_alpha));
        verifyButton.setVisibility(View.VISIBLE);
        pendingIcon.setVisibility(View.GONE);
        findViewById(R.id.verifiedIcon).setVisibility(View.GONE);
        verifyButton.setTextColor(ContextCompat.getColor(this, R.color.ca_green));
        verifyButton.setEnabled(true);
        verifyButton.setText(getString(R.string.get_verified));
        verifyButton.setAlpha(0.87f);

        int iconColor = ContextCompat.getColor(this, R.color.ca_blue);
        translatedHeader.setTextColor(iconColor);
        translatedText.setTextColor(iconColor);
        translatedText.setAlpha(0.87F);
        translatedHeader.setAlpha(0.54F);
        translatedSpeakIcon.setColorFilter(iconColor);
        translatedSpeakIcon.setAlpha(0.54F);
        copyIcon.setColorFilter(iconColor);
        shareIcon.setColorFilter(iconColor);
        favIcon.setColorFilter(iconColor);
        copyIcon.setAlpha(0.54F);
        shareIcon.setAlpha(0.54F);
        favIcon.setAlpha(0.54F);

        voteUpIcon.setColorFilter(iconColor);
        voteDownIcon.setColorFilter(iconColor);
        voteUpIcon.setAlpha(0.87F);
        voteDownIcon.setAlpha(0.87F);
    }

    /**
     * Same icon colours as the unverified style, but the verify button is disabled with the text
     * Verified and the verified badge is shown. updateViews, shareTranslation, the star tap and
     * VoteFeedbackTask read that badge's visibility to tell a verified answer.
     */
    public final void showVerifiedLayout() {
        Log.d("LifeLineTRNew", "setVerifiedLayou ");
        findViewById(R.id.rootLayout).setBackgroundColor(ContextCompat.getColor(this, R.color.ca_green_60_alpha));

        verifyButton.setText("Verified");
        verifyButton.setTextColor(ContextCompat.getColor(this, R.color.ca_blue));
        verifyButton.setEnabled(false);

        pendingIcon.setVisibility(View.GONE);

        findViewById(R.id.verifiedIcon).setVisibility(View.VISIBLE);

        int iconColor = ContextCompat.getColor(this, R.color.ca_blue);
        translatedHeader.setTextColor(iconColor);
        translatedText.setTextColor(iconColor);
        translatedText.setAlpha(0.87F);
        translatedHeader.setAlpha(0.54F);
        translatedSpeakIcon.setColorFilter(iconColor);
        translatedSpeakIcon.setAlpha(0.54F);
        copyIcon.setColorFilter(iconColor);
        shareIcon.setColorFilter(iconColor);
        favIcon.setColorFilter(iconColor);
        copyIcon.setAlpha(0.54F);
        shareIcon.setAlpha(0.54F);
        favIcon.setAlpha(0.54F);

        voteUpIcon.setColorFilter(iconColor);
        voteDownIcon.setColorFilter(iconColor);
        voteUpIcon.setAlpha(0.87F);
        voteDownIcon.setAlpha(0.87F);
    }

    /**
     * Shares plain text through the system chooser: a link built from the pair and the dashed,
     * encoded question and answer, then a learning line and an invite link.
     */
    public final void shareTranslation() {
        // Spaces become dashes so the phrase fits a path segment; "good morning" becomes
        // "good-morning". Other characters are percent-encoded, so "?" or "/" stays in the segment.
        String urlMessage = Uri.encode(message.replace(" ", "-"));
        String urlAnswer = Uri.encode(answer.replace(" ", "-"));
        String link = "https://app.example/translation/" + fromLang + "/" + toLang + "/" + urlMessage + "/" + urlAnswer;

        {
            // The verified suffix follows the badge on screen rather than the row's stored status.
            if(findViewById(R.id.verifiedIcon).getVisibility() == View.VISIBLE) {
                link = link + "/verified";
            }
        }

        String learnText = getString(R.string.learn_text);
        learnText += "\n";

        String playStoreLink = "https://invite.example/app";

        playStoreLink = learnText + playStoreLink;

        link = link + "\n\n" + playStoreLink;


        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        String emailChoice = getString(R.string.invite_mail_email_chooser);

        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, link);

        // A chooser failure is printed in debug mode only; the user sees nothing happen.
        try {
            startActivity(Intent.createChooser(emailIntent, emailChoice));
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
    }

    /**
     * Asks the user to spend verifyCoinCost coins. OK starts VerifyTranslationTask with "true",
     * which checks and deducts the balance; without a network only a toast appears. The
     * rewarded-video failure path also opens this dialog as the fallback when a tap was waiting.
     */
    public final void showVerifyDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Inflated without a parent because the dialog supplies the window the view is placed
            // in.
            View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog, null);
            final TextView negativeButton = (TextView) dialogView.findViewById(R.id.negativeButton);
            final TextView positiveButton = (TextView) dialogView.findViewById(R.id.positiveButton);
            TextView titleText = (TextView) dialogView.findViewById(R.id.titleText);
            // The title string takes the coin cost as its format argument; Locale.US fixes the
            // digit style regardless of the device locale.
            titleText.setText(String.format(Locale.US, getString(R.string.verified_message), verifyCoinCost));

            builder.setView(dialogView);
            builder.setInverseBackgroundForced(true);
            negativeButton.setTextColor(ContextCompat.getColor(this, R.color.ca_red));
            positiveButton.setTextColor(ContextCompat.getColor(this, R.color.ca_green));

            negativeButton.setText("CANCEL");
            positiveButton.setText("OK");

            final AlertDialog dialog = builder.create();
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed before the network check so the dialog closes on both branches.
                    dialog.dismiss();

                    if(CAUtility.isConnectedToInternet(getApplicationContext())) {
                        new VerifyTranslationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "true");
                    } else {
                        CAUtility.showToast(getString(R.string.network_error_1));
                    }
                }
            });

            // Shown only while the activity is alive, since a dialog cannot be attached to a
            // destroyed activity's window.
            if(!CAUtility.isActivityDestroyed(this))
                dialog.show();
        } catch (Throwable e) {
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    /**
     * Lists fromLanguageNames and maps the tapped index back through fromLanguages. Picking a
     * different language clears any result through the cancel branch, then adjusts the target so
     * English stays on one side.
     */
    public final void showFromLanguageDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.translation_spinner_item, fromLanguageNames);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which indexes both lists at once, so fromLanguages and fromLanguageNames
                    // must stay aligned.
                    String language = fromLanguages.get(which);
                    if (!language.equalsIgnoreCase(fromLang)) {
                        fromLang = language;
                        translateHeader.setText(fromLang);
                        selectedFromLang.setText(fromLang);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            // callOnClick runs onClick directly; older versions use performClick.
                            // Either way the cancel branch resets the form and reloads history.
                            cancelIcon.callOnClick();
                        } else {
                            cancelIcon.performClick();
                        }

                        // A non-English source forces English as target. Example: from English to
                        // X, picking Y as source gives Y to English.
                        if(!"English".equalsIgnoreCase(fromLang)) {
                            toLang = "English";
                            translatedHeader.setText(toLang);
                            selectedToLang.setText(toLang);
                        }

                        // Picking English while the target is English moves the target to
                        // toLanguages[defaultToIndex], the user's own language when loadLanguages
                        // found it in the to list.
                        if("English".equalsIgnoreCase(fromLang) && "English".equalsIgnoreCase(toLang)) {
                            toLang = toLanguages.get(defaultToIndex);
                            translatedHeader.setText(toLang);
                            selectedToLang.setText(toLang);
                        }
                    }

                    dialog.dismiss();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

            if(!CAUtility.isActivityDestroyed(this))
                dialog.show();
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    /**
     * Mirror of showFromLanguageDialog over toLanguages: a non-English target forces English as
     * source, and English on both sides moves the source to fromLanguages[defaultFromIndex], the
     * user's own language at index 0.
     */
    public final void showToLanguageDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.translation_spinner_item, toLanguageNames);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String language = toLanguages.get(which);
                    if (!language.equalsIgnoreCase(toLang)) {
                        toLang = language;
                        translatedHeader.setText(toLang);
                        selectedToLang.setText(toLang);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            cancelIcon.callOnClick();
                        } else {
                            cancelIcon.performClick();
                        }

                        if(!"English".equalsIgnoreCase(toLang)) {
                            fromLang = "English";
                            translateHeader.setText(fromLang);
                            selectedFromLang.setText(fromLang);
                        }

                        if("English".equalsIgnoreCase(toLang) && "English".equalsIgnoreCase(fromLang)) {
                            fromLang = fromLanguages.get(defaultFromIndex);
                            translateHeader.setText(fromLang);
                            selectedFromLang.setText(fromLang);
                        }
                    }

                    dialog.dismiss();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

            if(!CAUtility.isActivityDestroyed(this))
                dialog.show();
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    /**
     * Runs showTranslatePopup three seconds after a successful translation, so the verification
     * explanation appears once the user has seen the result.
     */
    public Runnable hidePopupRunnable = new Runnable() {
        @Override
        public void run() {
            // A null handler means the schedule was cancelled by hidePopupFromHandler.
            if(hideHandler == null)
                return;

            // Skipped when the user has already left the result view.
            if(translateLayout.getVisibility() == View.VISIBLE) {
                showTranslatePopup();
            }
        }
    };

    /**
     * A new main-looper handler is created per call; TranslateTask.onPostExecute arms it after
     * every successful translation.
     */
    public final void scheduleHidePopup() {
        hideHandler = new Handler(getMainLooper());
        hideHandler.postDelayed(hidePopupRunnable, 3000);
    }

    /**
     * Removes the delayed runnable and nulls the handler. It runs before showing or hiding the
     * popup, on cancel and in onDestroy, so the popup cannot open later on a screen that has moved
     * on.
     */
    public final void hidePopupFromHandler() {
        if(hideHandler != null) {
            hideHandler.removeCallbacks(hidePopupRunnable);
            hideHandler = null;
        }
    }

    /**
     * Opens the explanation popup and counts the opening in preferences. Returns true only when it
     * opened, which lets a verify tap stop there; it returns false when the popup is already open
     * or the stored count is past MAX_POPUP_COUNT, and the tap goes on to the video flow.
     */
    public final boolean showTranslatePopup() {
        hidePopupFromHandler();
        if(informationLayout.getVisibility() == View.VISIBLE) {
            return false;
        }

        int popupCount = Preferences.get(getApplicationContext(), "TRANSLATION_POPUP_VISIBLE_COUNT", 0);
        if(popupCount > MAX_POPUP_COUNT) {
            return false;
        }

        int[] anchorCoord = new int[2];
        verifyButton.getLocationOnScreen(anchorCoord);
        // Centre of the verify button in screen pixels; integer division halves the size first, so
        // a button at x 600 with width 200 gives anchorX 600 + 100 = 700.
        anchorX = anchorCoord[0] + verifyButton.getMeasuredWidth() / 2;
        anchorY = anchorCoord[1] + verifyButton.getMeasuredHeight() / 2;

        // Stored before the animation starts, so each opening counts even when it is dismissed at
        // once.
        Preferences.put(getApplicationContext(), "TRANSLATION_POPUP_VISIBLE_COUNT", popupCount + 1);

        // Grow the popup out of the verify button
        ScaleAnimation anim = new ScaleAnimation(
                0.0f, 1.0f,
                0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, anchorX / screenWidth,
                Animation.RELATIVE_TO_SELF, anchorY / screenHeight);
        // The pivot fractions are the anchor divided by the screen size, applied by
        // RELATIVE_TO_SELF to the popup's own size, so the popup grows from near the button when
        // it spans the screen. Example: anchorX 700 on a 1400-pixel wide screen gives a pivot of
        // 0.5.
        anim.setDuration(400);
        anim.setFillAfter(true);

        // Made visible before the animation so there is something to draw; setFillAfter holds the
        // final scale until clearAnimation removes it.
        informationLayout.setVisibility(View.VISIBLE);

        anim.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {

                // The backdrop appears only after the grow ends, so its tap-to-close handler
                // cannot fire mid-animation.
                informationLayout.clearAnimation();
                backgroundView.setVisibility(View.VISIBLE);
            }
        });
        informationLayout.startAnimation(anim);

        return true;
    }

    /**
     * Reverse of showTranslatePopup: shrinks toward the saved anchor, hides the backdrop at once
     * and sets the popup GONE when the animation ends.
     */
    public final void hideTranslatePopup() {
        hidePopupFromHandler();
        // Returning on GONE makes a call with the popup already closed do nothing.
        if(informationLayout.getVisibility() == View.GONE)
            return;

        ScaleAnimation anim = new ScaleAnimation(
                1.0f, 0.0f,
                1.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, anchorX / screenWidth,
                Animation.RELATIVE_TO_SELF, anchorY / screenHeight);
        anim.setDuration(400);
        anim.setFillAfter(true);

        backgroundView.setVisibility(View.GONE);
        anim.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {

                informationLayout.clearAnimation();
                // Visibility changes only at the end; during the shrink informationLayout still
                // reads VISIBLE, so a back press then calls this method again and restarts the
                // animation.
                informationLayout.setVisibility(View.GONE);
            }
        });
        informationLayout.startAnimation(anim);
    }

    /**
     * Fallback for an empty history: hides the history block and, when ads are enabled, places one
     * 320x50 banner in adRootLayout and reveals adLayout only when it loads. The request carries
     * targeting values read from preferences and the install age.
     */
    public final void loadBannerAd() {
        // History is hidden even when ads are off, so the empty state then shows neither list nor
        // banner.
        historyLayout.setVisibility(View.GONE);

        if(!CAUtility.isAdEnabled(getApplicationContext())) {
            return;
        }

        historyLayout.setVisibility(View.GONE);
        final RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adRootLayout);

        historyList.setVisibility(View.GONE);
        Log.d("ITCOFAITG", "Inside loadAds ");
        String frAvtar = Defaults.getInstance(CAApplication.getApplication()).fromLanguage;
        String deviceId = "";
        deviceId = Preferences.get(CAApplication.getApplication(), "RESETABLE_DEVICE_ID", "");
        Log.d("DFPnew", "Inside loadNewInterstitial: " + frAvtar + " ; " + deviceId);
        final String fromAvatars = Preferences.get(CAApplication.getApplication(), "FROM_AVATARS", "");

        int daysSinceInstall = CAUtility.daysSinceInstall(CAApplication.getApplication());
        String age = daysSinceInstall + "";

        String appVersion = CAUtility.getAppVersion();

        String gender = "Female";
        // Gender follows the stored avatar string; with neither marker a random draw picks one,
        // nextInt(100) below 50 giving Male, so each case has an even chance.
        if (fromAvatars.contains("avatar_m")) {
            gender = "Male";
        } else if (fromAvatars.contains("avatar_f")) {
            gender = "Female";
        } else {

            int genderRandomGenerator = new Random().nextInt(100);
            if (genderRandomGenerator < 50) {
                gender = "Male";
            } else {
                gender = "Female";
            }
        }

        String reason = "";
        reason = Preferences.get(CAApplication.getApplication(), "WHY_LEARN_ENGLISH_COMPLETE_REASON", "");
        // Special characters are replaced before the reason becomes a targeting value; an empty
        // reason is sent unchanged.
        if (!TextUtils.isEmpty(reason))
            reason = CAUtility.replaceSpecailCharacters(reason);

        Log.d("DaysSinceInstall", "whyLearn: " + reason);

        final PublisherAdView adView = new PublisherAdView(this);
        adView.setAdUnitId(CARewardAdsUtility.AD_UNIT_IDS_TRANSLATION[0]);
        adView.setAdSizes(new AdSize(320, 50));
        // The container is cleared first, so calling this again after another swipe empties the
        // list leaves a single banner.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adContainer.setGravity(Gravity.CENTER);

        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()

                .addTestDevice("9F74E9423BEA30B0E4FF2D485CD2A74A")
                .addTestDevice("9BC0CAFA606897835FBF24A8C235B3D1")
                .addTestDevice("199E7000F5896FA38DEF5FA0CB4E7406")
                .addTestDevice("0D6D9E184EC5B9B0A122630C6EA6C570")
                .addTestDevice("46F176116F502C37E00FDE271C99FEB8")
                .addCustomTargeting("User_Lang", frAvtar)
                .addCustomTargeting("idtype", "adid")
                .addCustomTargeting("User_Gender", gender)
                .addCustomTargeting("rdid", deviceId)
                .addCustomTargeting("Why_Learn_English", reason)
                .addCustomTargeting("Avatar", fromAvatars)
                .addCustomTargeting("daysSinceInstall", age)
                .addCustomTargeting("appVersion", appVersion)
                .build();

        CAAnalyticsUtility.sendAdRequestplaced(getApplicationContext(), "TranslateACtivity", CARewardAdsUtility.AD_UNIT_IDS_TRANSLATION[0]);
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                Log.d("ITCOFAITG", "loadAds - failedToLoad  " + i);
                CAAnalyticsUtility.sendAdFailedEvent(getApplicationContext(), "TranslateACtivity", CARewardAdsUtility.AD_UNIT_IDS_TRANSLATION[0], i);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                CAAnalyticsUtility.sendBannerAdClickedEvent(getApplicationContext(), "TranslateACtivity", CARewardAdsUtility.AD_UNIT_IDS_TRANSLATION[0]);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d("ITCOFAITG", "loadAds - onAdLoded ");
                // adLayout stays hidden until a banner arrives, so a failed load leaves no empty
                // box; failures and clicks are only reported to analytics.
                findViewById(R.id.adLayout).setVisibility(View.VISIBLE);

                CAAnalyticsUtility.sendAdLoadedEvent(getApplicationContext(), "TranslateACtivity", CARewardAdsUtility.AD_UNIT_IDS_TRANSLATION[0]);
            }
        });
    }

    /**
     * Prepares the translation rewarded video through RewardAdsSingletonClass and installs the
     * listener that drives verify-by-video. It is called again after each reward, close and leave
     * event, and on a verify tap when no video is ready, so a fresh video is requested for the
     * next tap.
     */
    public final void initRewardAdListener() {
        RewardAdsSingletonClass.initializeTranslationAd(this, "translation_lifeline", "translation_lifeline", "1");
        RewardAdsSingletonClass.translation_lifelineAd.setRewardListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem rewardItem) {
                try {
                    HashMap<String, String> params = new HashMap<>();

                    params.put("calledFrom", "translation_lifeline");
                    CAUtility.event(TranslateActivity.this, "AdRewardRewarded", params);
                    CAAnalyticsUtility.sendEvent("advertisements", "AdRewardRewarded", params.toString());
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                // Reward earned: the flags reset, a new video is prepared, the spinner hides and
                // verification starts with "false" so no coins are read or charged.
                adLoaded = false;
                adPending = false;
                initRewardAdListener();

                findViewById(R.id.progressBar).setVisibility(View.GONE);

                CALogUtility.i(TAG, "onRewarded");

                new VerifyTranslationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "false");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                findViewById(R.id.progressBar).setVisibility(View.GONE);

                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("calledFrom", "translation_lifeline");
                    CAUtility.event(TranslateActivity.this, "AdRewardAdClosed", params);
                    CAAnalyticsUtility.sendEvent("advertisements", "AdRewardAdClosed", params.toString());
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                adLoaded = false;
                adPending = false;
                initRewardAdListener();

                CALogUtility.i(TAG, "onRewardedVideoAdClosed");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                try {
                    HashMap<String, String> params = new HashMap<>();

                    params.put("calledFrom", "translation_lifeline");
                    params.put("errorCode", i + "");
                    CAUtility.event(TranslateActivity.this, "AdRewardRequestFailed", params);
                    CAAnalyticsUtility.sendEvent("advertisements", "AdRewardRequestFailed", params.toString());
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

                CALogUtility.i(TAG, "onRewardedVideoAdFailedToLoad " + i);

                // When a verify tap was waiting on this load, the coin dialog is offered instead,
                // so the user still has a path to verification.
                if(adPending) {
                    showVerifyDialog();
                }

                adPending = false;
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                adPending = false;
                adLoaded = false;
                try {
                    HashMap<String, String> params = new HashMap<>();

                    params.put("calledFrom", "translation_lifeline");
                    CAUtility.event(TranslateActivity.this, "AdRewardLeftApplication", params);
                    CAAnalyticsUtility.sendEvent("advertisements", "AdRewardLeftApplication", params.toString());

                    CAUtility.event(TranslateActivity.this, "AdRewardAdClicked", params);
                    CAAnalyticsUtility.sendEvent("advertisements", "AdRewardAdClicked", params.toString());
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                initRewardAdListener();

                findViewById(R.id.progressBar).setVisibility(View.GONE);

                CALogUtility.i(TAG, "onRewardedVideoAdLeftApplication");
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                CALogUtility.i(TAG, "onRewardedVideoAdLoaded");

                // A tap that arrived before the load is served now; otherwise the video waits with
                // adLoaded true for the next tap.
                if(adPending)
                    showRewardAdAndLog();

                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("calledFrom", "translation_lifeline");
                    CAUtility.event(TranslateActivity.this, "AdRewardRequestMet", params);
                    CAAnalyticsUtility.sendEvent("advertisements", "AdRewardRequestMet", params.toString());
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

                // adPending is cleared after showing, so a later load does not show a video
                // without a new tap.
                adPending = false;
                adLoaded = true;
            }

            @Override
            public void onRewardedVideoAdOpened() {
                CALogUtility.i(TAG, "onRewardedVideoAdOpened");

                try {
                    HashMap<String, String> params = new HashMap<>();

                    params.put("calledFrom", "translation_lifeline");
                    CAUtility.event(TranslateActivity.this, "AdRewardAdOpened", params);
                    CAAnalyticsUtility.sendEvent("advertisements", "AdRewardAdOpened", params.toString());
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRewardedVideoCompleted() {
                findViewById(R.id.progressBar).setVisibility(View.GONE);

                CALogUtility.i(TAG, "onRewardedVideoCompleted");
            }

            @Override
            public void onRewardedVideoStarted() {
                findViewById(R.id.progressBar).setVisibility(View.GONE);

                CALogUtility.i(TAG, "onRewardedVideoStarted");

                try {

                    HashMap<String, String> params = new HashMap<>();

                    params.put("calledFrom", "translation_lifeline");
                    CAUtility.event(TranslateActivity.this, "AdRewardAdStarted", params);
                    CAAnalyticsUtility.sendEvent("advertisements", "AdRewardAdStarted", params.toString());
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                // After a video starts, the next back press leaves the screen at once.
                exitPending = true;
            }
        });
    }

    /**
     * Shows the prepared video; the listener installed by initRewardAdListener handles its
     * outcome.
     */
    public final void showRewardAdAndLog() {
        RewardAdsSingletonClass.showTranslationAD(this, "translation_lifeline", 1, 0, "translation_lifeline");
        try {
            CAUtility.event(TranslateActivity.this, "Rewared_Video_Seen", null);
            CAAnalyticsUtility.sendEvent("Translation Lifeline", "Rewared_Video_Seen", "Rewared_Video_Seen");
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    // override methods
    @Override
    public void onBackPressed() {
        // Order matters: an open popup closes first, then a pending exit after a video leaves,
        // then an open result is cleared through the cancel branch; only the bare input form
        // leaves the screen.
        if(informationLayout.getVisibility() == View.VISIBLE) {
            hideTranslatePopup();
        } else if(exitPending) {
            exitPending = false;
            super.onBackPressed();

            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        } else {
            if(translateToLayout.getVisibility() == View.VISIBLE) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    cancelIcon.callOnClick();
                } else {
                    cancelIcon.performClick();
                }
            } else {
                super.onBackPressed();

                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v == backIcon) {
            onBackPressed();
        } else if(v == translatedSpeakIcon || v == translatedHeader) {
            // Header taps speak only when the matching speak icon is visible, which updateViews
            // ties to the English side.
            if(translatedSpeakIcon.getVisibility() == View.VISIBLE)
                CATTSUtility.speakLearningLanguageWord(answer);
        } else if(v == translateButton) {
            try {
                CAUtility.event(TranslateActivity.this, "Translate_Clicked", null);
                CAAnalyticsUtility.sendEvent("Translation Lifeline", "Translate_Clicked", "Translate_Clicked");
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }

            Log.d("LifeLineTR", "TRANLATEbUTTON CLICKD ");
            if(!CAUtility.isConnectedToInternet(getApplicationContext())) {
                CAUtility.showToast(getString(R.string.network_error_1));
            } else {
                // The pair is passed as arguments, so the request uses the languages at the moment
                // of the tap; TranslateTask may still swap the activity fields when the server
                // reports the opposite direction.
                new TranslateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fromLang, toLang, "false");
            }
        } else if(v == swapIcon) {
            // The icon turns 180 degrees about its centre and holds that angle; the languages are
            // exchanged only when the turn ends.
            RotateAnimation anim = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setFillAfter(true);
            anim.setDuration(200);
            anim.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);

                    String temp = toLang;
                    toLang = fromLang;
                    fromLang = temp;
                    selectedFromLang.setText(fromLang);
                    selectedToLang.setText(toLang);

                    // Translate the previous result back in the swapped direction
                    if(translatedText.getText().toString().trim().length() > 0 && translateToLayout.getVisibility() == View.VISIBLE) {
                        // The previous result becomes the new input, and TranslateTask reads
                        // fromText in onPreExecute, so the text must be set before the task
                        // starts. Example: X to English with result R becomes English to X with
                        // input R.
                        fromText.setText(translatedText.getText().toString().trim());
                        translatedText.setText("");
                        new TranslateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fromLang, toLang, "false");
                    }
                }
            });
            swapIcon.startAnimation(anim);
        } else if(v == translateSpeakIcon || v == translateHeader) {
            if(translateSpeakIcon.getVisibility() == View.VISIBLE)
                CATTSUtility.speakLearningLanguageWord(message);
        } else if(v == cancelIcon || v == translateLayout) {
            // Resets to the input form: cancels the scheduled popup, hides the result views,
            // brings back the vote buttons, restores the unverified style and reloads history.
            hidePopupFromHandler();
            translateLayout.setVisibility(View.GONE);
            translateButtonLayout.setVisibility(View.VISIBLE);
            fromText.setVisibility(View.VISIBLE);
            textCounter.setVisibility(View.VISIBLE);
            translateToLayout.setVisibility(View.GONE);
            voteDownIcon.setVisibility(View.VISIBLE);
            voteUpIcon.setVisibility(View.VISIBLE);
            votedText.setVisibility(View.GONE);

            showUnverifiedLayout();

            new LoadHistoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // A tap on the result card also reopens editing: focus returns to the box, the
            // keyboard is forced up and the cursor moves to the end of the kept text.
            if(v == translateLayout) {
                fromText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                fromText.setSelection(fromText.getText().toString().length());
            }

            // Simulates a tap on the history header: with the list hidden this turns the arrow and
            // starts another LoadHistoryTask, with it shown it collapses the list.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                historyLayout.callOnClick();
            else
                historyLayout.performClick();

            try {
                CAUtility.event(TranslateActivity.this, "Cross_Clicked", null);
                CAAnalyticsUtility.sendEvent("Translation Lifeline", "Cross_Clicked", "Cross_Clicked");
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
        } else if(v == verifyButton || v == watchAdText) {
            try {
                CAUtility.event(TranslateActivity.this, "Verification_Clicked", null);
                CAAnalyticsUtility.sendEvent("Translation Lifeline", "Verification_Clicked", "Verification_Clicked");
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }

            // Early verify taps open the explanation popup and stop; once it is open or its limit
            // is reached the tap goes on to the video. The watchAd link inside the popup closes it
            // and goes on at once.
            if(v == verifyButton && showTranslatePopup()) {
                return;
            }

            if(v == watchAdText) {
                hideTranslatePopup();
            }

            // adPending marks the tap as waiting. A loaded video shows at once; otherwise the
            // spinner appears and a new load is requested, and the load or failure callback
            // finishes the flow.
            adPending = true;
            if(adLoaded) {
                showRewardAdAndLog();
            } else {
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                initRewardAdListener();
            }
        } else if(v == copyIcon) {
            copyToClipboard(answer);
        } else if(v == shareIcon) {
            shareTranslation();
        } else if(v == favIcon && currentTranslation != null) {
            if (currentTranslation.bookmark == 0) {
                if (CAUtility.isActivityDestroyed(this)) return;

                Glide.with(this).load(R.drawable.ic_star_black_24dp).into(favIcon);

                int iconColor = ContextCompat.getColor(this, R.color.ca_yellow);
                favIcon.setColorFilter(iconColor);
                favIcon.setAlpha(1.0F);
            } else {
                if (CAUtility.isActivityDestroyed(this)) return;

                Glide.with(this).load(R.drawable.ic_star_border_black_24dp).into(favIcon);

                if(findViewById(R.id.verifiedIcon).getVisibility() == View.VISIBLE) {
                    int iconColor = ContextCompat.getColor(this, R.color.ca_blue);
                    favIcon.setColorFilter(iconColor);
                    favIcon.setAlpha(1.0F);
                } else {
                    int iconColor = ContextCompat.getColor(this, R.color.ca_blue);
                    favIcon.setColorFilter(iconColor);
                    favIcon.setAlpha(0.54f);
                }
            }

            toggleBookmarkAsync(currentTranslation, false);
        } else if(v == historyLayout) {
            ImageView arrow = (ImageView) findViewById(R.id.historyListIcon);
            // The arrow points up while the list is open; opening reloads history, and the list
            // becomes visible after LoadHistoryTask's two-second delay.
            if(historyList.getVisibility() == View.GONE) {
                arrow.setRotation(180f);

                new LoadHistoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                arrow.setRotation(0f);
                historyList.setVisibility(View.GONE);
            }
        } else if(v == fromLanguageLayout) {
            showFromLanguageDialog();
        } else if(v == toLanguageLayout) {
            showToLanguageDialog();
        } else if(v == voteUpIcon) {
            // Votes are sent as "1" or "-1"; VoteFeedbackTask hides the buttons at once and stores
            // the vote when the server accepts it.
            new VoteFeedbackTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "1");
        } else if(v == voteDownIcon) {
            new VoteFeedbackTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "-1");
        } else if(v == findViewById(R.id.popupLayout)) {
            return;
        } else if(v == findViewById(R.id.progressBar)) {
            return;
        } else if(v == backgroundView) {
            // Tapping the dimmed backdrop closes the popup.
            hideTranslatePopup();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Colours the status bar on Lollipop and later; a failure is printed in debug mode
            // only.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_green_20_darker));
            }
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }

        setContentView(R.layout.activity_translate);
        translateLayout = (LinearLayout) findViewById(R.id.translateLayout);
        translateToLayout = (LinearLayout) findViewById(R.id.translateToLayout);
        translatedText = (TextView) findViewById(R.id.translatedText);
        translatedSpeakIcon = (ImageView) findViewById(R.id.translatedSpeak);
        translateButton = (TextView) findViewById(R.id.translateButton);
        fromText = (EditText) findViewById(R.id.fromText);
        textCounter = (TextView) findViewById(R.id.textCounter);
        swapIcon = (ImageView) findViewById(R.id.swap);
        fromLanguageLayout = (LinearLayout) findViewById(R.id.fromLanguage);
        toLanguageLayout = (LinearLayout) findViewById(R.id.toLanguage);
        backIcon = (ImageView) findViewById(R.id.backIcon);
        translatedHeader = (TextView) findViewById(R.id.translatedHeader);
        translateSpeakIcon = (ImageView) findViewById(R.id.translateSpeak);
        translateHeader = (TextView) findViewById(R.id.translateHeader);
        translateText = (TextView) findViewById(R.id.translateText);
        cancelIcon = (ImageView) findViewById(R.id.cancel);
        translateButtonLayout = (LinearLayout) findViewById(R.id.translateButtonLayout);
        verifyButton = (TextView) findViewById(R.id.getVerified);
        copyIcon = (ImageView) findViewById(R.id.copy);
        shareIcon = (ImageView) findViewById(R.id.share);
        favIcon = (ImageView) findViewById(R.id.favIcon);
        historyList = (RecyclerView) findViewById(R.id.historyList);
        historyLayout = (LinearLayout) findViewById(R.id.historyLayout);
        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        selectedFromLang = (TextView) findViewById(R.id.selectedFromLang);
        selectedToLang = (TextView) findViewById(R.id.selectedToLang);
        voteUpIcon = (ImageView) findViewById(R.id.voteUp);
        voteDownIcon = (ImageView) findViewById(R.id.voteDown);
        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        pendingIcon = (ImageView) findViewById(R.id.pendingIcon);
        votedText = (TextView) findViewById(R.id.votedText);
        verifiedIconLayout = (RelativeLayout) findViewById(R.id.verifiedIcon);
        watchAdText = (TextView) findViewById(R.id.watchAd);
        informationLayout = (RelativeLayout) findViewById(R.id.informationLayout);
        backgroundView = findViewById(R.id.background);

        translateButton.setOnClickListener(this);
        swapIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        translatedSpeakIcon.setOnClickListener(this);
        translateSpeakIcon.setOnClickListener(this);
        translatedHeader.setOnClickListener(this);
        translateHeader.setOnClickListener(this);
        cancelIcon.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        copyIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        favIcon.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
        fromLanguageLayout.setOnClickListener(this);
        toLanguageLayout.setOnClickListener(this);
        voteUpIcon.setOnClickListener(this);
        voteDownIcon.setOnClickListener(this);
        translateLayout.setOnClickListener(this);
        watchAdText.setOnClickListener(this);
        backgroundView.setOnClickListener(this);

        findViewById(R.id.popupLayout).setOnClickListener(this);
        findViewById(R.id.progressBar).setOnClickListener(this);

        // Screen size must be known before any popup animation computes its pivot.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;

        loadLanguages();

        // A caller may open the screen with a finished translation: "translated" is the answer,
        // "verified" picks the verified style, and "fromLang", "toLang" and "translate" fill the
        // pair and question. The result view shows only when the answer passes
        // CAUtility.isValidString.
        Bundle extra = getIntent().getExtras();
        if(extra != null) {
            this.answer = extra.getString("translated");
            if(extra.getBoolean("verified", false))
                showVerifiedLayout();

            if(CAUtility.isValidString(answer)) {
                this.fromLang = extra.getString("fromLang");
                this.toLang = extra.getString("toLang");
                this.message = extra.getString("translate");

                updateViews();
                fromText.setText(message);
            }
        }

        fromText.addTextChangedListener(new CATextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box dims and disables the translate button; the counter shows the
                // current length over 160, for example 12/160.
                if(s.length() > 0) {
                    translateButton.setAlpha(1.0f);
                    translateButton.setEnabled(true);
                } else {
                    translateButton.setAlpha(0.5f);
                    translateButton.setEnabled(false);
                }
                textCounter.setText(s.length() + "/" + 160);
            }
        });

        fromText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Let the text box scroll inside the scroll view while it has focus
                if (fromText.hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // An ACTION_SCROLL event hands interception back to the parent scroll view.
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_SCROLL) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                try {
                    CAUtility.event(TranslateActivity.this, "Text_Box_Clicked", null);
                    CAAnalyticsUtility.sendEvent("Translation Lifeline", "Text_Box_Clicked", "Text_Box_Clicked");
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn)
                        e.printStackTrace();
                }
                // Returning false keeps the normal EditText touch handling after this listener
                // runs.
                return false;
            }
        });

        fromText.setOnEditorActionListener(
                new EditText.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                        // The keyboard's Done key hides the keyboard and translates the box when
                        // it holds non-blank text; returning true marks the action handled.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(fromText.getWindowToken(), 0);

                            if (fromText.getText().toString().trim().length() > 0) {
                                new TranslateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fromLang, toLang, "false");
                            }

                            return true;
                        }
                        return false;
                    }
                });

        // setRawInputType changes the keyboard type without changing how the field displays its
        // text, and the Done action matches the editor listener above.
        fromText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        fromText.setRawInputType(InputType.TYPE_CLASS_TEXT);

        // The history load and the pending-answer check run side by side on the pool; when the
        // check updates rows it starts another history load.
        new LoadHistoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new PendingTranslationsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        if(!CAUtility.isConnectedToInternet(getApplicationContext())) {
            CAUtility.showToast(getString(R.string.network_error_1));
        }

        // Requests a video ahead of the first verify tap so it can show without waiting.
        initRewardAdListener();

        CAAnalyticsUtility.sendScreenName(this, "Translation Lifeline");
    }

    @Override
    public void onDestroy() {
        // Stops speech and cancels the delayed popup so neither acts on a closed screen.
        super.onDestroy();

        CATTSUtility.stopSpeakingLearningLanguageWords();
        hidePopupFromHandler();
    }


    /**
     * Adapter for the mixed history list; the view type is the row's isAdView, 0 for a translation
     * and 1 for a banner. It keeps its own copy of the list, so every change to translationList
     * needs setItems before the adapter is notified.
     */
    public class HistoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<TranslationDB> items;

        public HistoryListAdapter(ArrayList<TranslationDB> items) {
            // Copied so the adapter's list and the activity's translationList can change
            // separately.
            this.items = new ArrayList<>(items);
            Log.d("LifeLineTRNew", "inside constructor " + items);
        }

        public void setItems(ArrayList<TranslationDB> items) {
            this.items = new ArrayList<>(items);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).isAdView;
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
            int viewType = holder.getItemViewType();
            Log.d("LifeLineTRNew", position + " ; " + viewType );


            // The row is looked up by adapter position and held in a final local, so the listeners
            // below act on this object even if the list later shifts.
            final TranslationDB translation = items.get(holder.getAdapterPosition());

            if(viewType == 0) {
                final ViewHolder viewHolder = (ViewHolder) holder;

                viewHolder.fromText.setText(translation.message);
                if(CAUtility.isValidString(translation.verifiedAnswer)){
                    viewHolder.toText.setText(translation.verifiedAnswer);
                } else
                    viewHolder.toText.setText(translation.answer);

                // Star image and colour follow the stored bookmark; both branches stop binding
                // once the activity is destroyed.
                if (translation.bookmark == 0) {

                    if (CAUtility.isActivityDestroyed(TranslateActivity.this)) return;

                    Glide.with(TranslateActivity.this).load(R.drawable.ic_star_border_black_24dp).into(viewHolder.favIcon);

                    viewHolder.favIcon.setColorFilter(ContextCompat.getColor(TranslateActivity.this, R.color.ca_blue));
                    viewHolder.favIcon.setAlpha(0.54f);
                } else {

                    if (CAUtility.isActivityDestroyed(TranslateActivity.this)) return;

                    Glide.with(TranslateActivity.this).load(R.drawable.ic_star_black_24dp).into(viewHolder.favIcon);

                    viewHolder.favIcon.setColorFilter(ContextCompat.getColor(TranslateActivity.this, R.color.ca_yellow));
                    viewHolder.favIcon.setAlpha(1.0F);
                }

                // Status 0 rows show neither badge, status 1 rows the pending badge, any other
                // status the star, so the star is only reachable on verified rows.
                if(translation.status == 0) {
                    viewHolder.pendingIcon.setVisibility(View.GONE);
                    viewHolder.favIcon.setVisibility(View.GONE);
                }  else if(translation.status == 1) {
                    viewHolder.pendingIcon.setVisibility(View.VISIBLE);
                    viewHolder.favIcon.setVisibility(View.GONE);
                } else {
                    viewHolder.favIcon.setVisibility(View.VISIBLE);
                    viewHolder.pendingIcon.setVisibility(View.GONE);
                }

                // The star is redrawn at once from the old value, then toggleBookmarkAsync flips
                // the field and reloads history, which rebinds the row from the stored value.
                viewHolder.favIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (translation.bookmark == 0) {

                            if (CAUtility.isActivityDestroyed(TranslateActivity.this)) return;

                            Glide.with(TranslateActivity.this).load(R.drawable.ic_star_black_24dp).into(viewHolder.favIcon);

                            viewHolder.favIcon.setColorFilter(ContextCompat.getColor(TranslateActivity.this, R.color.ca_yellow));
                            viewHolder.favIcon.setAlpha(1.0F);
                        } else {

                            if (CAUtility.isActivityDestroyed(TranslateActivity.this)) return;

                            Glide.with(TranslateActivity.this).load(R.drawable.ic_star_border_black_24dp).into(viewHolder.favIcon);

                            viewHolder.favIcon.setColorFilter(ContextCompat.getColor(TranslateActivity.this, R.color.ca_blue));
                            viewHolder.favIcon.setAlpha(0.54f);
                        }
                        toggleBookmarkAsync(translation, true);
                    }
                });

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClick(translation);
                    }
                });
            } else {


                Log.d("ITCOFAITG", "ELSEEE ");
                // Ad rows start hidden and a new banner view is created each time the row binds;
                // the row becomes visible only when the banner loads.
                final AdViewHolder adViewHolder = (AdViewHolder) holder;
                adViewHolder.adContainer.setVisibility(View.GONE);
                adViewHolder.container.setVisibility(View.GONE);
                final PublisherAdView adView = new PublisherAdView(TranslateActivity.this);
                AdSize adSize = new AdSize(320, 50);

                AdSize[] adSizes = {adSize};

                String frAvtar = Defaults.getInstance(CAApplication.getApplication()).fromLanguage;
                String deviceId = "";
                deviceId = Preferences.get(CAApplication.getApplication(), "RESETABLE_DEVICE_ID", "");
                Log.d("DFPnew", "Inside loadNewInterstitial: " + frAvtar + " ; " + deviceId);
                final String fromAvatars = Preferences.get(CAApplication.getApplication(), "FROM_AVATARS", "");

                int daysSinceInstall = CAUtility.daysSinceInstall(CAApplication.getApplication());
                String age = daysSinceInstall + "";

                String appVersion = CAUtility.getAppVersion();

                String gender = "Female";
                if (fromAvatars.contains("avatar_m")) {
                    gender = "Male";
                } else if (fromAvatars.contains("avatar_f")) {
                    gender = "Female";
                } else {

                    int genderRandomGenerator = new Random().nextInt(100);
                    if (genderRandomGenerator < 50) {
                        gender = "Male";
                    } else {
                        gender = "Female";
                    }
                }

                String reason = "";
                reason = Preferences.get(CAApplication.getApplication(), "WHY_LEARN_ENGLISH_COMPLETE_REASON", "");
                if (!TextUtils.isEmpty(reason))
                    reason = CAUtility.replaceSpecailCharacters(reason);

                Log.d("DaysSinceInstall", "whyLearn: " + reason);

                // Rotate through the translation ad units by position
                adView.setAdUnitId(CARewardAdsUtility.AD_UNIT_IDS_TRANSLATION[position % 3]);
                adView.setAdSizes(adSizes);
                adViewHolder.adContainer.removeAllViews();
                adViewHolder.adContainer.addView(adView);
                adViewHolder.adContainer.setGravity(Gravity.CENTER);

                PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                        .addTestDevice("9F74E9423BEA30B0E4FF2D485CD2A74A")
                        .addTestDevice("9BC0CAFA606897835FBF24A8C235B3D1")
                        .addTestDevice("199E7000F5896FA38DEF5FA0CB4E7406")
                        .addTestDevice("0D6D9E184EC5B9B0A122630C6EA6C570")
                        .addTestDevice("46F176116F502C37E00FDE271C99FEB8")
                        .addCustomTargeting("User_Lang", frAvtar)
                        .addCustomTargeting("idtype", "adid")
                        .addCustomTargeting("User_Gender", gender)
                        .addCustomTargeting("rdid", deviceId)
                        .addCustomTargeting("Why_Learn_English", reason)
                        .addCustomTargeting("Avatar", fromAvatars)
                        .addCustomTargeting("daysSinceInstall", age)
                        .addCustomTargeting("appVersion", appVersion)
                        .build();

                // Same unit index as above: an ad row at position 7 uses 7 % 3 = 1, so
                // AD_UNIT_IDS_TRANSLATION needs at least three entries.
                CAAnalyticsUtility.sendAdRequestplaced(getApplicationContext(), "TranslateACtivity", CARewardAdsUtility.AD_UNIT_IDS_TRANSLATION[position % 3]);
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        try {

                            // A failed ad row is removed by identity from both the adapter copy
                            // and translationList, then the whole list is redrawn; exceptions
                            // print only in debug mode.
                            items.remove(translation);
                            translationList.remove(translation);
                            CAAnalyticsUtility.sendAdFailedEvent(getApplicationContext(), "TranslateACtivity", CARewardAdsUtility.AD_UNIT_IDS_TRANSLATION[position % 3], i);
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            if (CAUtility.isDebugModeOn) {
                                e.printStackTrace();
                            }
                        }

                    }


                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        CAAnalyticsUtility.sendBannerAdClickedEvent(getApplicationContext(), "TranslateACtivity", CARewardAdsUtility.AD_UNIT_IDS_TRANSLATION[position % 3]);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // Both the row and its inner container are revealed together, undoing the
                        // hiding done at bind time.
                        adViewHolder.adContainer.setVisibility(View.VISIBLE);
                        adViewHolder.container.setVisibility(View.VISIBLE);
                        Log.d("ITCOFAITG", "Elseee - onAdLoded ");

                        CAAnalyticsUtility.sendAdLoadedEvent(getApplicationContext(), "TranslateACtivity", CARewardAdsUtility.AD_UNIT_IDS_TRANSLATION[position % 3]);
                    }
                });
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            // viewType is the isAdView value from getItemViewType; any value other than 0 gets the
            // banner layout.
            if(viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_translation_item, parent, false);
                viewHolder = new ViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_banner_ads, parent, false);
                viewHolder = new AdViewHolder(view);
            }

            return viewHolder;
        }

        /**
         * Holds the question, answer, star and pending badge views of a translation row.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public View itemView;
            public TextView fromText, toText;
            public RelativeLayout background, pendingIcon;
            public ImageView favIcon;

            public ViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                this.fromText = (TextView) itemView.findViewById(R.id.fromText);
                this.toText = (TextView) itemView.findViewById(R.id.toText);
                this.favIcon = (ImageView) itemView.findViewById(R.id.favIcon);
                this.background = (RelativeLayout) itemView.findViewById(R.id.background);
                this.pendingIcon = (RelativeLayout) itemView.findViewById(R.id.pendingIcon);
            }
        }

        /**
         * container is the whole row view, toggled together with adContainer when the banner
         * loads.
         */
        public class AdViewHolder extends RecyclerView.ViewHolder {
            public View container;
            public RelativeLayout adContainer;

            public AdViewHolder(View itemView) {
                super(itemView);
                this.container = itemView;
                this.adContainer = (RelativeLayout) itemView.findViewById(R.id.adRootLayout);
            }
        }
    }

    /**
     * Sends the input for machine translation. onPreExecute reads the trimmed input on the main
     * thread; doInBackground posts it with the pair from its arguments and stores a new
     * TranslationDB row when the recordId is unknown; onPostExecute copies message and answer into
     * the activity and shows the result.
     */
    public class TranslateTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Task-local fields that shadow the activity fields of the same names; they are copied
         * over only on success.
         */
        public String message, answer;
        public String disclaimer, detectedFromLang, detectedToLang;
        public boolean showDisclaimer;

        @Override
        public void onPreExecute() {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            message = fromText.getText().toString().trim();
        }

        @Override
        public Boolean doInBackground(String... translateList) {
            boolean result = true;
            try {
                String fromLangDash = translateList[0];
                String toLangDash = translateList[1];
                ArrayList<CAServerParameter> paramList = new ArrayList<CAServerParameter>();

                paramList.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
                paramList.add(new CAServerParameter("supportTranslation", "true"));
                paramList.add(new CAServerParameter("message", message));
                paramList.add(new CAServerParameter("fromLang", fromLangDash));
                paramList.add(new CAServerParameter("toLang", toLangDash));
                paramList.add(new CAServerParameter("userLang", Defaults.getInstance(getApplicationContext()).fromLanguage));
                paramList.add(new CAServerParameter("userName", Preferences.get(getApplicationContext(), "USER_FIRSTNAME", "User")));

                // A blocking call, run from doInBackground; an unparseable response throws into
                // the catch and the task reports failure.
                final String response = CAServerInterface.callPHPActionSync(getApplicationContext(), "sendMessageForTranslation", paramList);

                JSONObject resObj = new JSONObject(response);
                Log.d("LifeLineTRNew", "imput " + message + "  ; " + response);
                // Success needs a success node with a reply inside it; a success node without
                // reply still ends with result false.
                if (resObj.has("success")) {
                    JSONObject successNode = resObj.optJSONObject("success");
                    String recordId = successNode.optString("recordId");
                    JSONObject replyNode = successNode.optJSONObject("reply");
                    Calendar calender = Calendar.getInstance();

                    if (replyNode != null) {
                        answer = replyNode.optString("answer");
                        final String forumId = replyNode.optString("forumId");
                        detectedFromLang = replyNode.optString("fromLangDetected");
                        detectedToLang = replyNode.optString("toLangDetected");
                        disclaimer = replyNode.optString("disclamier");

                        // The server detected the input in the opposite direction: swap the languages
                        if(CAUtility.isValidString(detectedFromLang) && CAUtility.isValidString(detectedToLang)
                                && toLangDash.equalsIgnoreCase(detectedFromLang) && fromLangDash.equalsIgnoreCase(detectedToLang)) {

                            // Example: sent X to English, the server reports fromLangDetected
                            // English and toLangDetected X, so the activity pair becomes English
                            // to X; the stored row below still records the pair as sent.
                            String temp = fromLang;
                            fromLang = toLang;
                            toLang = temp;

                            if(CAUtility.isValidString(disclaimer)) {
                                // The disclaimer toast appears only when the swap happened and the
                                // server sent text for it.
                                showDisclaimer = true;
                            }
                        }

                        // A known recordId keeps its stored row with its status, votes and
                        // bookmark; only an unknown id creates a fresh row with status 0, both
                        // feedbacks "0" and no bookmark.
                        currentTranslation = TranslationDB.getTranslation(recordId);
                        if(currentTranslation == null) {
                            Log.d("LifeLineTRNew", "is Null " + recordId);
                            currentTranslation = new TranslationDB();

                            currentTranslation.recordId = recordId;
                            currentTranslation.forumId = forumId;
                            currentTranslation.message = message;
                            currentTranslation.answer = answer;
                            currentTranslation.feedbackV = "0";
                            currentTranslation.feedbackM = "0";
                            currentTranslation.bookmark = 0;
                            currentTranslation.lastSeen = calender.getTime().getTime();
                            currentTranslation.fromLang = fromLangDash;
                            currentTranslation.toLang = toLangDash;
                            currentTranslation.status = 0;

                            Log.d("TRANNP", "currentTranslation update 21 " + currentTranslation.toString());
                            TranslationDB.addTranslation(currentTranslation);

                        } else {
                            Log.d("LifeLineTRNew", "ELSSEE ");
                        }
                    }
                    result = replyNode != null;

                } else {
                    result = false;
                }

            } catch (Exception e) {
                result = false;
                CAUtility.printStackTrace(e);
            }
            return result;
        }

        @Override
        public void onPostExecute(Boolean result) {
            findViewById(R.id.progressBar).setVisibility(View.GONE);

            // On failure the spinner hides and nothing else changes; no error is shown.
            if(result) {
                if(showDisclaimer) {
                    Toast.makeText(TranslateActivity.this, disclaimer, Toast.LENGTH_LONG).show();
                }
                TranslateActivity.this.answer = answer;
                TranslateActivity.this.message = message;

                Log.d("LifeLineTRNew", "onPostExeute  ; " + currentTranslation.status);
                // A reused row that is waiting or verified keeps the style already on screen; only
                // status 0 resets it.
                if(currentTranslation.status == 0) {
                    showUnverifiedLayout ();
                }
                // History collapses so the result sits at the top of the screen.
                ImageView arrow = (ImageView) findViewById(R.id.historyListIcon);
                arrow.setRotation(0f);
                historyList.setVisibility(View.GONE);
                updateViews();

                // Arms the three-second popup that explains verification.
                scheduleHidePopup();
            }
        }
    }

    /**
     * Builds the history list off the main thread from stored rows of type translate, imports the
     * server history once when none are stored, and mixes in ad rows. onPostExecute waits two
     * seconds before handing the list to the adapter and attaching swipe-to-delete, or shows a
     * single banner when the list is empty.
     */
    public class LoadHistoryTask extends AsyncTask<Void, Void, Boolean> {
        public ArrayList<TranslationDB> historyItems;

        @Override
        public Boolean doInBackground(Void... voids) {
            // This local shadows the activity's translationList; the activity field is replaced
            // only on the main thread in onPostExecute.
            ArrayList<TranslationDB> translationList = new ArrayList<TranslationDB>();
            try {
                translationList = TranslationDB.getAllTranslation("translate");
                Log.d("LifeLineTR", "historyList bfore " + translationList);

                // The import runs only when nothing is stored and IS_TRANSLATION_HISTORY_FETCHED
                // is unset; the flag is set only after a success node arrives, so a failed import
                // is tried again on the next load.
                if (translationList.size() == 0 && !Preferences.get(getApplicationContext(), "IS_TRANSLATION_HISTORY_FETCHED", false)) {

                    ArrayList<CAServerParameter> paramList = new ArrayList<CAServerParameter>();

                    paramList.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
                    paramList.add(new CAServerParameter("supportTranslation", "true"));

                    final String response = CAServerInterface.callPHPActionSync(getApplicationContext(), "getUserTranslationHistory", paramList);

                    JSONObject resObj = new JSONObject(response);
                    Log.d("LifeLineTR", "resObj is " + resObj);

                    if (resObj.has("success")) {
                        JSONArray historyObj = resObj.optJSONArray("success");

                        if(historyObj != null) {
                            Log.d("LifeLineTR", "historyObj is " + historyObj);
                            for (int i = 0; i < historyObj.length(); i++) {
                                JSONObject resObj1 = historyObj.optJSONObject(i);
                                Log.d("LifeLineTR", i + " resObj is " + resObj1);
                                String recordId = resObj1.optString("recordId");
                                String answer = resObj1.optString("answer");
                                String message = resObj1.optString("question");
                                String forumId = resObj1.optString("forumId");
                                String feedbackM = resObj1.optString("feedbackM");
                                String feedbackV = resObj1.optString("feedbackV");
                                String fromLang = resObj1.optString("fromLang");
                                String toLang = resObj1.optString("toLang");
                                String verifiedAnswer = resObj1.optString("verifiedAnswer");

                                Calendar calender = Calendar.getInstance();

                                TranslationDB translationDBNew = new TranslationDB();

                                translationDBNew.recordId = recordId;
                                translationDBNew.forumId = forumId;
                                translationDBNew.message = message;
                                translationDBNew.answer = answer;
                                translationDBNew.feedbackM = feedbackM;
                                translationDBNew.feedbackV = feedbackV;
                                // Imported rows start unbookmarked, with lastSeen set to the
                                // import time.
                                translationDBNew.bookmark = 0;
                                translationDBNew.lastSeen = calender.getTime().getTime();
                                translationDBNew.fromLang = fromLang;
                                translationDBNew.toLang = toLang;
                                translationDBNew.verifiedAnswer = verifiedAnswer;

                                // Rows with a verified answer are stored as status 2, all others
                                // as status 1.
                                if(!TextUtils.isEmpty(verifiedAnswer))
                                    translationDBNew.status = 2;
                                else
                                    translationDBNew.status = 1;


                                Log.d("TRANNP", "currentTranslation update 22 " + currentTranslation);
                                TranslationDB.addTranslation(translationDBNew);
                            }
                        }

                        // Read back from storage so the list holds the stored rows rather than the
                        // parsed objects.
                        translationList = TranslationDB.getAllTranslation("translate");

                        Preferences.put(getApplicationContext(), "IS_TRANSLATION_HISTORY_FETCHED", true);
                    }
                }
            } catch (Exception e) {
                CAUtility.printStackTrace(e);
            }

            // Insert ad rows: one at the end of a short list, else from index 2 every fifth position
            if(CAUtility.isAdEnabled(getApplicationContext())) {
                int translationItemSize = translationList.size();

                // With 1 or 2 rows one ad is appended. Otherwise, with 7 rows ads go in at 2 (size
                // 8) and 7 (size 9), and 12 is past the size, giving item, item, ad, item, item,
                // item, item, ad, item; with 0 rows the loop never runs and the list stays empty.
                if(translationItemSize == 1 || translationItemSize == 2) {

                    TranslationDB adTranslationDB = new TranslationDB();
                    adTranslationDB.isAdView = 1;
                    translationList.add(adTranslationDB);
                } else {

                    for(int i = 2; i < translationItemSize; i += 5) {
                        TranslationDB adTranslationDB = new TranslationDB();
                        adTranslationDB.isAdView = 1;
                        translationList.add(i, adTranslationDB);

                        translationItemSize = translationList.size();
                    }
                }
            }
            historyItems = translationList;
            // False means empty, which sends onPostExecute to the banner fallback.
            return translationList.size() > 0;
        }

        @Override
        public void onPostExecute(Boolean result) {
            if(result) {
                historyLayout.setVisibility(View.VISIBLE);
                // The standalone banner is hidden whenever history shows.
                findViewById(R.id.adLayout).setVisibility(View.GONE);

                // The delayed runnable runs on the main looper; the activity may be destroyed by
                // then, hence the check before touching views.
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                if (CAUtility.isActivityDestroyed(TranslateActivity.this))
                                    return;

                                translationList = historyItems;
                                historyList.setVisibility(View.VISIBLE);
                                // The first delivery creates the adapter and divider and attaches
                                // the swipe helper; later loads only replace the adapter's items,
                                // so the helper is attached once.
                                boolean firstLoad = historyAdapter == null;

                                if(historyAdapter != null) {
                                    historyAdapter.setItems(translationList);
                                    historyAdapter.notifyDataSetChanged();
                                } else {
                                    DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(TranslateActivity.this, DividerItemDecoration.VERTICAL);
                                    mDividerItemDecoration.setDrawable(ContextCompat.getDrawable(TranslateActivity.this, R.drawable.recycler_vertical_divider));
                                    historyList.addItemDecoration(mDividerItemDecoration);
                                    historyAdapter = new HistoryListAdapter(translationList);
                                    historyList.setAdapter(historyAdapter);
                                    historyList.setNestedScrollingEnabled(false);
                                }

                                ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

                                    @Override
                                    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

                                        // Ad rows cannot be swiped away
                                        if (viewHolder.getAdapterPosition() < translationList.size()
                                                && translationList.get(viewHolder.getAdapterPosition()).isAdView == 1)
                                            return 0;

                                        // Translation rows keep the left and right swipes given to
                                        // the callback constructor.
                                        return super.getSwipeDirs(recyclerView, viewHolder);
                                    }

                                    @Override
                                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                                        // With drag directions 0 the helper does not start drags,
                                        // so this result is not used for reordering.
                                        return true;
                                    }

                                    @Override
                                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                                        // A stale position past the end of the list is ignored.
                                        if (viewHolder.getAdapterPosition() >= translationList.size())
                                            return;
                                        // Translation rows are deleted from storage by recordId on
                                        // a separate thread, keeping the database call off the
                                        // main thread.
                                        if (translationList.get(viewHolder.getAdapterPosition()).isAdView == 0) {
                                            final String recordId = translationList.get(viewHolder.getAdapterPosition()).recordId;
                                            final Thread removeHistroryThread = new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    TranslationDB.delete(recordId);
                                                }
                                            });
                                            removeHistroryThread.start();
                                        }

                                        // The row leaves translationList first, then the adapter
                                        // copy is refreshed before the removal notice, then any
                                        // pair of ad rows the removal created is collapsed.
                                        translationList.remove(viewHolder.getAdapterPosition());
                                        historyAdapter.setItems(translationList);
                                        historyAdapter.notifyItemRemoved(viewHolder.getLayoutPosition());

                                        removeDuplicateAdViews();

                                        // When nothing or only a lone ad row is left, the single
                                        // banner takes over.
                                        if (translationList.size() == 0 || (translationList.size() == 1 && translationList.get(0).isAdView == 1)) {
                                            loadBannerAd();
                                       }

                                    }
                                };

                                if (firstLoad) {
                                    ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
                                    itemTouchHelper.attachToRecyclerView(historyList);
                                }

                            }
                        }, 2000);
            } else {
                // An empty result still replaces translationList so later scans see the empty
                // list.
                translationList = historyItems;
                loadBannerAd();
            }
        }
    }

    /**
     * Flips a row's bookmark between 0 and 1 and stores it on a new thread; with refresh, history
     * is reloaded on the main thread afterwards so list stars follow the stored value. Callers
     * redraw the star themselves before calling, reading the old value.
     */
    public final void toggleBookmarkAsync(final TranslationDB translation, final boolean refresh) {
        final Thread toggleBookmarkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A null row does nothing, so no reload happens either.
                if(translation != null) {
                    if(translation.bookmark == 0) {
                        translation.bookmark = 1;
                    } else {
                        translation.bookmark = 0;
                    }

                    Log.d("TRANNP", "currentTranslation update u8782 " + currentTranslation);
                    TranslationDB.updateTranslation(translation);

                    if(refresh) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new LoadHistoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        });
                    }
                }
            }
        });
        toggleBookmarkThread.start();
    }

    /**
     * Requests human verification of currentTranslation. With "true" it spends coins: the balance
     * is read first, the task stops when it is below verifyCoinCost, and the cost is deducted only
     * after the server accepts. With "false", used after a rewarded video, no balance is read or
     * changed. Success marks the row waiting (status 1) with an eta.
     */
    public class VerifyTranslationTask extends AsyncTask<String, Void, Boolean> {
        public String message, answer;
        public int userCoins;
        public String spendCoinsFlag;

        @Override
        public void onPreExecute() {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            message = fromText.getText().toString().trim();
        }

        @Override
        public Boolean doInBackground(String... verifyList) {
            boolean result = true;
            try {
                spendCoinsFlag = verifyList[0];

                if("true".equalsIgnoreCase(spendCoinsFlag)) {
                    DatabaseInterface databaseInterface = new DatabaseInterface(TranslateActivity.this);
                    userCoins = databaseInterface.getUserEarning(UserEarning.getUserId(TranslateActivity.this));
                    // Example: a balance of 450 against a cost of 500 returns false before any
                    // server call, and onPostExecute shows the insufficient-coins toast with both
                    // numbers.
                    if(userCoins < verifyCoinCost) {
                        return false;
                    }
                }

                ArrayList<CAServerParameter> paramList = new ArrayList<CAServerParameter>();
                Log.d("LifeLineTRNew", "Inside getVeriiedTranslation " + currentTranslation.recordId + " ; " + currentTranslation);

                final String recordId = currentTranslation.recordId;
                paramList.add(new CAServerParameter("recordId", recordId));
                paramList.add(new CAServerParameter("supportTranslation", "true"));
                // The pair comes from the activity fields at run time, not from the stored row.
                paramList.add(new CAServerParameter("fromLang", fromLang));
                paramList.add(new CAServerParameter("toLang", toLang));

                final String response = CAServerInterface.callPHPActionSync(getApplicationContext(), "askForVerification", paramList);

                JSONObject resObj = new JSONObject(response);
                Log.d("LifeLineTRNew", "GetVerifiedTranslation imput " + message + "  ; " + response);
                if (resObj.has("success")) {
                    JSONObject successNode = resObj.optJSONObject("success");
                    // The row takes the recordId the server returns, so later pending checks ask
                    // for that id.
                    String recordId1 = successNode.optString("recordId");
                    int expectedTime = successNode.optInt("estimateTime");
                    Calendar calender = Calendar.getInstance();

                    // estimateTime is in minutes: 15 becomes 15 * 1000 * 60 = 900000 ms. The
                    // product is an int, so estimates above 35791 minutes overflow before being
                    // added to the clock.
                    expectedTime = expectedTime * 1000 * 60;
                    answer = currentTranslation.answer;
                    currentTranslation.recordId = recordId1;
                    currentTranslation.lastSeen = calender.getTime().getTime();
                    currentTranslation.status = 1;
                    // forumId is cleared here; PendingTranslationsTask fills it again when the
                    // verified answer arrives.
                    currentTranslation.forumId = null;

                    long currentTime = Calendar.getInstance().getTime().getTime();
                    long expectedTimeAnswer = currentTime + expectedTime;

                    currentTranslation.eta = expectedTimeAnswer;
                    Log.d("TimeTTT", "expectedTimeAnswer is " + expectedTimeAnswer);

                    Log.d("TRANNP", "currentTranslation update ew52 " + currentTranslation.toString());
                    TranslationDB.updateTranslation(currentTranslation);

                    if("true".equalsIgnoreCase(spendCoinsFlag)) {
                        DatabaseInterface databaseInterface = new DatabaseInterface(TranslateActivity.this);
                        // The deduction is a negative amount recorded against the recordId the
                        // request was sent with.
                        databaseInterface.updateUserCoins(UserEarning.getUserId(TranslateActivity.this), UserEarning.EarnedVia.VERIFIED_TRANSLATION, String.valueOf(recordId), -verifyCoinCost);
                        try {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("coin", verifyCoinCost + "");
                            CAUtility.event(TranslateActivity.this, "Coins_Spent", params);
                            CAAnalyticsUtility.sendEvent("Translation Lifeline", "Coins_Spent", params.toString());
                        } catch (Exception e) {
                            if(CAUtility.isDebugModeOn)
                                e.printStackTrace();
                        }
                    }
                } else {
                    result = false;
                }

            } catch (Exception e) {
                result = false;
                CAUtility.printStackTrace(e);
            }
            return result;
        }

        @Override
        public void onPostExecute(Boolean result) {
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            if(result) {
                TranslateActivity.this.answer = answer;
                TranslateActivity.this.message = message;

                Log.d("LifeLineTRNew", "verifiedgettrans onPostExeute  ; " + currentTranslation.toString());

                if(currentTranslation.status == 0) {
                    showUnverifiedLayout ();
                }
                updateViews();

            } else if("true".equalsIgnoreCase(spendCoinsFlag) && userCoins < verifyCoinCost) {
                Toast.makeText(TranslateActivity.this, String.format(Locale.US, getString(R.string.verified_insufficient_coins), verifyCoinCost, userCoins), Toast.LENGTH_LONG).show();
            } else if("true".equalsIgnoreCase(spendCoinsFlag)) {
                CAUtility.showToast(getString(R.string.network_error_1));
            }
             // Runs on success and failure alike: a row still waiting redraws the countdown, so an
             // eta 900000 ms ahead shows Verifying in 15 min.
             if (currentTranslation != null && currentTranslation.status == 1) {
                 Date currentTime = Calendar.getInstance().getTime();
                 long endTime = currentTime.getTime();
                 long etctimeDiff = ((currentTranslation.eta - endTime) / (1000*60) );
                 Log.d("TimeTTT", "" + currentTranslation.eta + " ; " + endTime + "dsd etctimeDiff is " + etctimeDiff);
                rootLayout.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_yellow_95_alpha));

                verifyButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue));
                 verifyButton.setAlpha(0.6f);
                 findViewById(R.id.verifiedIcon).setVisibility(View.GONE);
                 verifyButton.setText("Verifying in " + etctimeDiff + " min");
                 pendingIcon.setVisibility(View.VISIBLE);

                 verifyButton.setEnabled(false);
            }
        }
    }

    /**
     * Asks the server for answers to every row TranslationDB returns as pending, sending their
     * recordIds as one JSON array. Each returned entry with a reply node updates its stored row to
     * status 2 with the verified answer and forumId; a success response reloads history.
     */
    public class PendingTranslationsTask extends AsyncTask<String, Void, Boolean> {

        @Override
        public Boolean doInBackground(String... strings) {
            boolean result = false;

            try {


                ArrayList<TranslationDB> pendingTranslationList = TranslationDB.getAllPendingTranslation("translate");
                Log.d("LifeLineTRNew", "pendingList is " + pendingTranslationList);

                if(pendingTranslationList == null || pendingTranslationList.size() == 0) {
                    return false;
                }

                JSONArray recordIdArray = new JSONArray();
                // Example: two pending rows with ids a and b are sent as the string ["a","b"].
                for(TranslationDB item : pendingTranslationList) {
                    recordIdArray.put(item.recordId);
                }

                ArrayList<CAServerParameter> paramList = new ArrayList<CAServerParameter>();

                paramList.add(new CAServerParameter("supportTranslation", "true"));
                paramList.add(new CAServerParameter("recordId", recordIdArray.toString()));

                final String response = CAServerInterface.callPHPActionSync(getApplicationContext(), "getAnswerFromRecordIds", paramList);

                JSONObject resObj = new JSONObject(response);
                if (resObj.has("success")) {
                    Log.d("LifeLineTRNew", "getTrnasanser resObj is " + resObj);
                    JSONArray successArray = resObj.optJSONArray("success");
                    for(int i = 0; i < successArray.length(); i++){
                        JSONObject resObj1 = successArray.optJSONObject(i);
                        String recordId = resObj1.optString("recordId");
                        // The answer and forumId are read from the entry itself; the reply node
                        // only has to be present.
                        JSONObject replyObj = resObj1.optJSONObject("reply");
                        if(replyObj != null) {
                            String forumId = resObj1.optString("forumId");

                            String verifiedAnswer = resObj1.optString("answer");

                            TranslationDB translationDBTemp = TranslationDB.getTranslation(recordId);

                            // Entries whose recordId is no longer stored are skipped.
                            if(translationDBTemp != null) {
                                translationDBTemp.verifiedAnswer = verifiedAnswer;
                                translationDBTemp.forumId = forumId;
                                translationDBTemp.status = 2;

                                Log.d("TRANNP", "currentTranslation update 62 " + currentTranslation);
                                TranslationDB.updateTranslation(translationDBTemp);

                            }
                        }
                    }

                    // result is true for any success node, even when no row changed, so history
                    // reloads.
                    result = true;
                }
            } catch(Exception e) {
                CAUtility.printStackTrace(e);
            }
            return result;
        }

        @Override
        public void onPostExecute(Boolean result) {
            if(result) {
                // THREAD_POOL_EXECUTOR is the AsyncTask constant, reached here through
                // inheritance.
                new LoadHistoryTask().executeOnExecutor(THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Sends an up or down vote for currentTranslation. The buttons are replaced by the Upvoted or
     * Downvoted label at once on the main thread; when the server answers success true, the vote
     * is stored in feedbackV for status 2 rows or feedbackM otherwise.
     */
    public class VoteFeedbackTask extends AsyncTask<String, Void, Boolean> {

        public String feedback;

        @Override
        public Boolean doInBackground(String... votesList) {
            boolean result = false;
            try {
                feedback = votesList[0];
                // Status is read once so the flag sent and the field written below agree even if
                // the row changes meanwhile.
                final int currentStatus = currentTranslation.status;

                // The label is shown before the network call, so it stays even when the call
                // fails.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(findViewById(R.id.verifiedIcon).getVisibility() == View.VISIBLE) {
                            voteDownIcon.setVisibility(View.GONE);
                            voteUpIcon.setVisibility(View.GONE);
                            votedText.setVisibility(View.VISIBLE);
                            if(feedback.equals("1")) {
                                votedText.setText("Upvoted");
                            } else {
                                votedText.setText("Downvoted");
                            }
                        } else {
                            voteDownIcon.setVisibility(View.GONE);
                            voteUpIcon.setVisibility(View.GONE);
                            votedText.setVisibility(View.VISIBLE);
                            if(feedback.equals("1")) {
                                votedText.setText("Upvoted");
                            } else {
                                votedText.setText("Downvoted");
                            }
                        }
                    }
                });

                ArrayList<CAServerParameter> paramList = new ArrayList<CAServerParameter>();

                paramList.add(new CAServerParameter("supportTranslation", "true"));
                paramList.add(new CAServerParameter("recordId", currentTranslation.recordId));
                paramList.add(new CAServerParameter("forumId", currentTranslation.forumId));
                paramList.add(new CAServerParameter("feedback", feedback));
                // The verified-answer flag is sent only for status 2 rows.
                if(currentStatus == 2) {
                    paramList.add(new CAServerParameter("isVerifiedAnswer", "1"));
                }

                final String response = CAServerInterface.callPHPActionSync(getApplicationContext(), "provideTranslationFeedback", paramList);

                JSONObject resObj = new JSONObject(response);
                if (resObj.has("success")) {
                    // Both the key and a true value are needed; a success value that is neither
                    // true nor the text true reads as false.
                    if (resObj.optBoolean("success")) {

                        if(currentStatus == 2) {
                            currentTranslation.feedbackV = feedback;
                        } else {
                            currentTranslation.feedbackM = feedback;
                        }

                        Calendar calender = Calendar.getInstance();
                        currentTranslation.lastSeen = calender.getTime().getTime();

                        Log.d("TRANNP", "currentTranslation update 62 " + currentTranslation.toString());
                        TranslationDB.updateTranslation(currentTranslation);

                        result = true;
                    }
                }
            } catch(Exception e) {
                CAUtility.printStackTrace(e);
            }
            return result;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Repeats the label on success, in case the screen was repainted between the early
            // update and the reply.
            if(result) {
                if(findViewById(R.id.verifiedIcon).getVisibility() == View.VISIBLE) {
                    voteDownIcon.setVisibility(View.GONE);
                    voteUpIcon.setVisibility(View.GONE);
                    votedText.setVisibility(View.VISIBLE);
                } else {
                    voteDownIcon.setVisibility(View.GONE);
                    voteUpIcon.setVisibility(View.GONE);
                    votedText.setVisibility(View.VISIBLE);
                }

                if(feedback.equals("1")) {
                    votedText.setText("Upvoted");
                } else {
                    votedText.setText("Downvoted");
                }
            }
        }
    }



}
