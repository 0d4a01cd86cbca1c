/*
 * Shows one lesson's detail screen, with a lock overlay, a coin-based unlock dialog, a share sheet
 * and up to three entries (the lesson and two games) that start TaskLauncher with a task type.
 * onCreate reads the intent extras, finds the views, may send the user to the paywall lock screen,
 * builds the header and then fills the entries through updateLessonDetails, or through
 * updateLessonDetailsWithLock when an "isLock" extra was passed. The single clickListener sends
 * every button to the dialog, share or launch logic by comparing the clicked view. The static
 * instance, set in onResume and cleared in onDestroy, lets refresh() re-run the chosen update path
 * from outside.
 */
package com.SyleNex.landingpage;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.Forum.ForumQuestionList;
import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.analytics.CAMixPanel;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CALinkShareUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.views.RoundedImageView;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.LevelTask;
import com.SyleNex.database.entity.SangriaContent;
import com.SyleNex.database.entity.TacoContent;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.proMode.CAProLessonLockScreen;
import com.SyleNex.settings.course.CAAdvancedCourses;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.tasks.TaskLauncher;
import com.SyleNex.tasks.entity.Level;
import com.SyleNex.tasks.entity.Task;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class LessonDetails extends CAActivity {
    /**
     * Most recently resumed screen, read by refresh(); it is set in onResume and cleared only in
     * onDestroy, so a paused but living screen still gets refreshed.
     */
    public static LessonDetails instance;
    TextView cancelButton;
    View lessonContainer;
    View gameContainer1;
    View gameContainer2;
    TextView lessonDescription;
    TextView game1Description;
    TextView game2Description;
    /**
     * Set by prepareUnlockDialog when the coin balance is strictly above the price; it decides
     * whether the confirm button unlocks and whether the cancel button opens the pro purchase
     * screen.
     */
    boolean canAffordUnlock;
    /**
     * Set when the third task is a conversation (task type 3 or 12) so a tap on the second game
     * container launches TASK_TYPE 3 instead of 2.
     */
    private boolean isGame2Conversation;
    int organizationId;
    /**
     * Level position from the "positionInList" extra, left at 0 when missing, and sent back in the
     * unlock broadcast.
     */
    private int levelPosition;
    TextView forumLinkView;

    /**
     * Screen density and width in dp, both filled in onCreate; their product gives the width in
     * pixels used to size the header.
     */
    private float density = 0;
    private float screenWidthDp = 0;
    private int lessonNumber = 1;
    private boolean isLocked = true;
    /**
     * True only when the intent carried an "isLock" extra; it selects updateLessonDetailsWithLock
     * over updateLessonDetails and hides the coin descriptions until the background pass fills
     * them.
     */
    private boolean hasLockExtra = false;
    /**
     * Rebuilt by setupShareOptions before each share; the Facebook button reads this field, the
     * other channels read shareText.
     */
    private String lessonUrl = "https://speakwell.example/lesson/";
    private String shareSubject = "";
    private boolean redirectedToLockScreen = false;
    /**
     * Read once from preferences; when true the unlock dialog is never opened and the unlock label
     * asks the user to complete earlier work instead.
     */
    private boolean isTaggedForKeyFlow = false;

    private LinearLayout backButton;
    private LinearLayout shareButton;
    private RelativeLayout topView;
    private ImageView topImage;
    private LinearLayout topShadow;
    private LinearLayout belowTopImage;
    private LinearLayout aboveTopImage;
    private RoundedImageView buttonImage;
    private LinearLayout buttonImageBackground;
    private RelativeLayout dialogBox;
    private TextView confirmMessage;
    private TextView confirmButton;
    private RelativeLayout lockScreen;
    private LinearLayout backButtonOnLock;
    private RelativeLayout unlockButton;
    private RelativeLayout topViewOnLock;
    private TextView lessonNumberText;
    private TextView lessonNumberOnLock;
    private TextView unlockCoinsText;
    /**
     * Coins needed to unlock, computed in prepareUnlockDialog; it stays 0 when that method is
     * skipped because the lesson arrived unlocked.
     */
    private int unlockPrice;
    private RelativeLayout shareLayout;
    private ScrollView shareScroll;
    private LinearLayout whatsappButton;
    private LinearLayout messengerButton;
    private LinearLayout smsButton;
    private LinearLayout emailButton;
    private LinearLayout twitterButton;
    private LinearLayout facebookButton;
    /**
     * Lesson record loaded by either update method (on a background thread in the lock path);
     * setupShareOptions reads its title for the share subject and link.
     */
    private Lesson lesson;
    /**
     * The "Lesson" object of the image mapping JSON, keyed by lesson number as a string; null when
     * loading fails or no mapping exists for the organization.
     */
    private JSONObject lessonImageMappings;
    /**
     * Holds the base link while setupShareOptions builds the URL, then the final subject plus link
     * that the share buttons send.
     */
    private String shareText;

    /**
     * Reports this screen's name to analytics once the window is attached.
     */
    @Override
    public void onAttachedToWindow() {
        CAAnalyticsUtility.sendScreenName(this);
        super.onAttachedToWindow();
    }

    /**
     * Back first closes an open share sheet; only when it is hidden does the screen finish with
     * the left-in, right-out transition.
     */
    @Override
    public void onBackPressed() {
        if (shareLayout.getVisibility() == View.VISIBLE) {
            hideShareLayout();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    /**
     * The order of steps matters: the dialog views must be found before prepareUnlockDialog, the
     * paywall check must come before the rest of setup so a locked level finishes early, and the
     * image mappings must be loaded before setupHeaderViews reads them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("NP", "onCreate LesosnDetails ");
        setContentView(R.layout.activity_lesson_details);

        // Display metrics give the width in pixels, which divided by density becomes
        // screenWidthDp, e.g. 1080 px at density 3 is 360 dp.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        isTaggedForKeyFlow = Preferences.get(getApplicationContext(), "KEY_USER_TAGGED_FOR_KEY_FLOW", false);

        // "position" is the lesson number; "isLock" both sets isLocked and marks hasLockExtra, so
        // passing it switches the whole screen to the lock-aware path.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            lessonNumber = extras.getInt("position");
            if (extras.containsKey("isLock")) {
                isLocked = extras.getBoolean("isLock");
                hasLockExtra = true;
            }
            if (extras.containsKey("positionInList")) {
                levelPosition = extras.getInt("positionInList");
            }
        }
        // Organization 0 is treated throughout as the default course; any other id selects B2B or
        // advanced course data, prices and earning reasons.
        organizationId = extras.getInt("organization",0);
        Log.d("NP", "Org is "+organizationId);
        density = getResources().getDisplayMetrics().density;
        screenWidthDp = outMetrics.widthPixels / density;

        dialogBox = (RelativeLayout) findViewById(R.id.dialogBox);
        confirmMessage = (TextView) findViewById(R.id.confirm_msg);
        confirmButton = (TextView) findViewById(R.id.submitDialog);
        cancelButton = (TextView) findViewById(R.id.cancelDialog);
        forumLinkView = (TextView) findViewById(R.id.forumLink);

        //Link for Speak and Comment in Forum
        String forumLink = getString(R.string.forum_lesson_link);
        // The forum label string takes the lesson number and is upper-cased, e.g. lesson 12
        // formats into the label with 12 in it.
        forumLinkView.setText(String.format(Locale.US,forumLink,lessonNumber).toUpperCase());
        // Dims the link to 30% alpha while pressed or moved and restores it on any other action;
        // returning false lets the click listener below still fire.
        forumLinkView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The single bar is a non-short-circuit boolean OR, so both action comparisons are
                // evaluated.
                if (event.getAction() == MotionEvent.ACTION_DOWN | event.getAction() == MotionEvent.ACTION_MOVE) {
                    v.setAlpha(0.3f);
                } else {
                    v.setAlpha(1f);
                }

                return false;
            }
        });

        // Opens the forum list for this lesson only, with an activity id of organization and
        // lesson joined by a dash, e.g. "0-12" for lesson 12 of the default course.
        forumLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LessonDetails.this, ForumQuestionList.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isContentOnly", true);
                bundle.putInt("lessonNumber",lessonNumber);
                bundle.putString("activityType", "lesson");
                bundle.putString("activityId",
                        organizationId + "-" + lessonNumber);
                bundle.putInt("organization",organizationId);
                intent.putExtras(bundle);
                startActivity(intent);

                overridePendingTransition(R.anim.bottom_in_200ms, 0);
            }
        });

        // Tapping the dimmed area around the share sheet closes it through the same animated path
        // as the back button.
        shareLayout = (RelativeLayout) findViewById(R.id.shareLayout);
        shareScroll = (ScrollView) findViewById(R.id.shareInnerLayout);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideShareLayout();
            }
        });

        whatsappButton = (LinearLayout) findViewById(R.id.whatsapp);
        messengerButton = (LinearLayout) findViewById(R.id.messenger);
        smsButton = (LinearLayout) findViewById(R.id.sms);
        emailButton = (LinearLayout) findViewById(R.id.email);
        twitterButton = (LinearLayout) findViewById(R.id.twitter);
        facebookButton = (LinearLayout) findViewById(R.id.facebook);

        // Without an isLock extra the dialog is always prepared; with one it is prepared only when
        // the lesson is locked, so an unlocked lesson keeps unlockPrice at 0.
        if (hasLockExtra) {
            if (isLocked) {
                prepareUnlockDialog();
            }
        } else {
            prepareUnlockDialog();
        }

        lessonContainer = findViewById(R.id.lessonContainer);
        gameContainer1 = findViewById(R.id.gameContainer1);
        gameContainer2 = findViewById(R.id.gameContainer2);

        lessonDescription = (TextView) findViewById(R.id.description);
        game1Description = (TextView) findViewById(R.id.description1);
        game2Description = (TextView) findViewById(R.id.description2);

        // With the lock extra the coin descriptions start hidden; the background pass in
        // updateLessonDetailsWithLock makes each one visible once its text is ready.
        if (hasLockExtra) {
            lessonDescription.setVisibility(View.GONE);
            game1Description.setVisibility(View.GONE);
            game2Description.setVisibility(View.GONE);
        }

        lockScreen = (RelativeLayout) findViewById(R.id.lockScreen);
        backButtonOnLock = (LinearLayout) findViewById(R.id.backButtonOnLock);
        unlockButton = (RelativeLayout) findViewById(R.id.unlockButton);
        Log.d("NP","unlock is ");

        // The unlock button, price label, lesson number and lesson name on the lock overlay all
        // use the shared listener, which opens the confirmation dialog.
        unlockButton.setOnClickListener(clickListener);
        topViewOnLock = (RelativeLayout) findViewById(R.id.topViewOnLock);
        lessonNumberText = (TextView) findViewById(R.id.lessonNumber);
        unlockCoinsText = (TextView) findViewById(R.id.unlockCoinsText);
        Log.d("NP","unlockText is ");

        unlockCoinsText.setOnClickListener(clickListener);

        Log.d("RevampedPaywall", "Lessondetils ");
        // When the paywall is enabled the level is computed here before any other setup; a locked
        // level opens the pro lock screen and finishes this screen, and the return skips the rest
        // of onCreate.
        if(CAUtility.isPaywallEnabled(getApplicationContext())) {
            DailyTask dailyTask = new DailyTask(getApplicationContext());
            // The level tasks are looked up by lesson number, with an empty list when the
            // organization has none for this lesson.
            ArrayList<LevelTask> levelTasks = (ArrayList<LevelTask>) LevelTask.get(null,organizationId).get(lessonNumber, new ArrayList<LevelTask>());

            // Now populate the levels based on the configuration map and user statistics.
            Level level = dailyTask.getLevel(lessonNumber, organizationId, levelTasks);
            Log.d("RevampedPaywall", "leesonDetails "+lessonNumber+" ; "+level.isLocked());
            if(level.isLocked()) {
                redirectedToLockScreen = true;
                Intent paywallIntent = new Intent(LessonDetails.this, CAProLessonLockScreen.class);
                paywallIntent.putExtra("lessonNumber", lessonNumber);
                startActivity(paywallIntent);
                overridePendingTransition(R.anim.bottom_in_200ms, 0);
                finish();
                return;
            }
        }

        lessonNumberOnLock = (TextView) findViewById(R.id.lessonNumberOnLock);

        // Formats the unlock label with the price from prepareUnlockDialog; the key flow replaces
        // it with the "complete previous" text and sets up the level change layout instead.
        String unlockPrice = String.format(Locale.US, getResources().getString(R.string.lesson_details_unlock_lesson_text), this.unlockPrice);
        if(isTaggedForKeyFlow) {
            unlockPrice = getString(R.string.complete_previous);
            TextView changeLevelTV = (TextView) findViewById(R.id.changeLevelTV);
            Spinner levelsSpinner = (Spinner) findViewById(R.id.levels_spinner);
            TextView takeTestCTA = (TextView) findViewById(R.id.takeTestCTA);
            LinearLayout changeLevelLL = (LinearLayout) findViewById(R.id.changeLevelLL);
            RelativeLayout spinnerRL = (RelativeLayout) findViewById(R.id.spinnerRL);
            CAUtility.setLevelUnlockLayout(LessonDetails.this,
                    organizationId,
                    lessonNumber,
                    changeLevelTV,
                    levelsSpinner,
                    takeTestCTA,
                    changeLevelLL,
                    spinnerRL);
        }
        // Whichever text was chosen above is what the lock overlay's price label shows.
        unlockCoinsText.setText(unlockPrice);

        findViewById(R.id.homeWorkLessonUnlock).setVisibility(View.GONE);

        // These listeners go on the lock overlay's number and name so a tap anywhere on its title
        // also reaches the unlock dialog.
        lessonNumberOnLock.setOnClickListener(clickListener);
        findViewById(R.id.lessonNameOnLock).setOnClickListener(clickListener);

        // This local string shadows the lesson field; it is only the formatted lesson-number label
        // shown both on the page and on the lock overlay.
        String lesson = String.format(Locale.US, getString(R.string.lesson_details_lesson_number), lessonNumber);
        lessonNumberText.setText(lesson);
        lessonNumberOnLock.setText(lesson);

        TextView lessonName = (TextView) findViewById(R.id.lessonName);
        // The lesson name comes from the "description" extra and is shown both above the details
        // and on the lock overlay.
        lessonName.setText(extras.getString("description"));
        ((TextView) findViewById(R.id.lessonNameOnLock)).setText(extras.getString("description"));

        backButton = (LinearLayout) findViewById(R.id.backButton);
        shareButton = (LinearLayout) findViewById(R.id.shareButton);

        topView = (RelativeLayout) findViewById(R.id.topView);
        topImage = (ImageView) findViewById(R.id.topImage);
        topShadow = (LinearLayout) findViewById(R.id.topShadow);
        belowTopImage = (LinearLayout) findViewById(R.id.belowTopImage);
        aboveTopImage = (LinearLayout) findViewById(R.id.aboveTopImage);
        buttonImage = (RoundedImageView) findViewById(R.id.buttonImage);
        buttonImageBackground = (LinearLayout) findViewById(R.id.buttonImageBG);

        Log.d("NP","New Org is "+organizationId);
        try {

            // The default course reads the general mapping file and the B2B path reads one per
            // organization, which may be missing; any exception is logged and leaves the mappings
            // null so the header falls back to the default badge.
            if(organizationId == 0) {
                lessonImageMappings = CAUtility.getLessonImageMappings(this);
                lessonImageMappings = lessonImageMappings.getJSONObject("Lesson");
            } else {
                lessonImageMappings = CAUtility.getLessonImageMappingsB2B(this, organizationId);
                if(lessonImageMappings != null) {
                    lessonImageMappings = lessonImageMappings.getJSONObject("Lesson");
                }
            }

        } catch (Exception e) {
            CAUtility.printStackTrace(e);
        }
        Log.d("NP","Nay Org is "+organizationId);

        // Must run after the mappings are loaded and every header and lock view is found, because
        // it reads them all.
        setupHeaderViews();

        // Failures while filling the entries are logged instead of closing the screen, so the page
        // can remain partly filled.
        try {
            if (hasLockExtra) {
                updateLessonDetailsWithLock();
            } else {
                updateLessonDetails();
            }
        } catch (Exception exp) {
            CAUtility.printStackTrace(exp);
        }
    }

    /**
     * Clearing instance stops refresh() from touching a destroyed screen's views.
     */
    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    /**
     * Registers this screen for refresh() each time it returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        instance = this;
    }

    /**
     * Method to refresh lesson details
     */
    public static void refresh() {
        // Re-runs whichever update path matches how this screen was opened, and does nothing when
        // no screen is registered.
        if(instance != null) {
            Log.d("ConvRefreshList", "Inside refresh-- updateLevelTask is called");
            if(instance.hasLockExtra)
                instance.updateLessonDetailsWithLock();
            else
                instance.updateLessonDetails();
        }
    }

    /**
     *  Method to prepare the details dialog
     */
    private void prepareUnlockDialog() {
        // The price is looked up with the key pair {"Lesson", lesson number} for the default
        // course; every organization lesson costs 0 coins.
        String key = "Lesson";
        String[] coinKeys = new String[]{key, String.valueOf(lessonNumber)};
        if (organizationId==0) {
            unlockPrice = CoinsUtility.getPrice(this, coinKeys, true);
        } else {
            unlockPrice = 0;
        }

        String coinDay = getString(R.string.unlock_type_day);
        String coinText = coinDay + " " + lessonNumber;

        // Check if user has sufficient number of coins or not.
        int userCoin = Preferences.get(getApplicationContext(), "USER_TOTAL_COINS_LEFT", -1);
        // -1 marks a balance missing from preferences; the database value is then clamped at 0,
        // while a stored preference value is used as it is.
        if (userCoin == -1) {
            // Shared preference does not contains the key. Calculate this from the db.
            DatabaseInterface db = new DatabaseInterface(this);
            userCoin = db.getUserEarning(UserEarning.getUserId(this));
            // Adding check for Negative coin scenario
            userCoin = Math.max(userCoin, 0);
        }
        String text = "";
        // The comparison is strict, so a balance equal to the price counts as insufficient; e.g.
        // 20 coins against a price of 20 shows the insufficient message.
        if (userCoin > unlockPrice) {
            // User has more coins then the price. Can purchase the topic.
            // Ask user for confirmation
            canAffordUnlock = true;
            cancelButton.setText("CANCEL");
            text = getString(R.string.unlock_confirm_message);
            text = String.format(Locale.US, text, unlockPrice, coinText);
        } else {
            // User does not have sufficient coins.
            // Cannot purchase the topic.
            canAffordUnlock = false;
            // The B2B decision here uses the organization id held in Defaults, not the one from
            // the intent.
            int organizationID = Defaults.getInstance(getApplicationContext()).organizationId;
            if(organizationID != 0) {
                // B2B Flow.
                cancelButton.setVisibility(View.GONE);
                text = getString(R.string.unlock_your_coins_b2b);
            } else {
                // B2C
                cancelButton.setText("UPGRADE TO PRO");

                String insufficientText;
                if (userCoin == 1) {
                    insufficientText = getString(R.string.unlock_your_coins_insufficient_plural);
                } else {
                    insufficientText = getString(R.string.unlock_your_coins_insufficient_singular);
                }
                // The message takes the balance and the shortfall, e.g. 5 coins against a price of
                // 20 formats 5 and 15.
                text = String.format(Locale.US, insufficientText, userCoin, (unlockPrice - userCoin));
            }
        }

        confirmMessage.setText(text);

        Log.d("NP", "mConfirmButton is ");
        // Both dialog buttons go through the shared listener, which reads canAffordUnlock to
        // choose between unlocking, closing and the pro screen.
        confirmButton.setOnClickListener(clickListener);
        Log.d("NP", "mCancel is ");
        cancelButton.setOnClickListener(clickListener);
    }

    /**
     * Method to handle the cancel / upgrade button of the unlock dialog
     */
    private void onDialogCancelClicked() {
        // The dialog always closes; only when the balance was too low does the cancel button,
        // shown as the upgrade button, open the pro lock screen with purchase enabled.
        dialogBox.setVisibility(View.GONE);

        if(!canAffordUnlock) {
            Intent proIntent = new Intent(LessonDetails.this, CAProLessonLockScreen.class);
            proIntent.putExtra("isProPurchaseEnabled",true);
            proIntent.putExtra("lessonNumber",lessonNumber);
            startActivity(proIntent);
            overridePendingTransition(R.anim.bottom_in_200ms, 0);
        }
    }

    /**
     * Method to handle the user confirming the unlock
     */
    private void onUnlockConfirmed() {
        // Closing the dialog before unlocking keeps it from staying over the now unlocked page.
        dialogBox.setVisibility(View.GONE);
        // Unlock the lesson.
        unlockLesson();
    }

    /**
     * Slides the sheet down by its own height over 200 ms and hides both layouts when the
     * animation ends; when the sheet is not showing it just hides both at once.
     */
    private void hideShareLayout() {
        {
            if (shareLayout.getVisibility() == View.VISIBLE) {
                // fillAfter keeps the sheet at its slid-out position until clearAnimation, so it
                // does not flash back before being hidden.
                TranslateAnimation translate = new TranslateAnim(0, 0, 0, shareScroll.getHeight());
                translate.setFillAfter(true);
                translate.setDuration(200);
                translate.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Now hide the scrollable list
                        shareScroll.clearAnimation();
                        shareScroll.setVisibility(View.GONE);
                        shareLayout.setVisibility(View.GONE);
                    }
                });
                shareScroll.startAnimation(translate);
            } else {
                shareLayout.setVisibility(View.GONE);
                shareScroll.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Method to set up the header image, its colours and the back buttons
     */
    private void setupHeaderViews() {

        // Picks the header image from the mapping's "imagename" for this lesson; a missing mapping
        // or an unknown resource name (getIdentifier returns 0) falls back to the badge_png
        // drawable.
        int imageId = 0;
        JSONObject lessonObj = null;
        if(lessonImageMappings != null) {
            lessonObj = lessonImageMappings.optJSONObject(String.valueOf(lessonNumber));
        }

        if(lessonObj != null) {
            String imageName = lessonObj.optString("imagename", "badge_png");
            imageId = this.getResources().getIdentifier(imageName, "drawable", this.getPackageName());
        }

        if(imageId <= 0) {
            imageId = this.getResources().getIdentifier("badge_png", "drawable", this.getPackageName());
        }
        buttonImage.setImageResource(imageId);

        // Colours, tint, blur and header sizing are applied only in portrait; in landscape the
        // layout's own sizes and colours stay.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            int colorInt = 0xffFE5C57;
            // The colour cycles with the lesson number modulo 5, e.g. lesson 7 gives 2 and the red
            // set; the 0x80 alpha on the overlay colour makes it about half transparent over the
            // image.
            if(lessonNumber % 5 == 0) {
                    /* Green */
                belowTopImage.setBackgroundColor(ContextCompat.getColor(this, R.color.ca_green));
                buttonImageBackground.setBackgroundResource(R.drawable.circle_green);
                aboveTopImage.setBackgroundColor(0x8049C9AF);
                colorInt = 0xff49C9AF;
            } else if(lessonNumber % 5 == 1) {
                    /* Yellow */
                belowTopImage.setBackgroundColor(ContextCompat.getColor(this, R.color.ca_yellow));
                buttonImageBackground.setBackgroundResource(R.drawable.circle_yellow);
                aboveTopImage.setBackgroundColor(0x80F8CE46);
                colorInt = 0xffF8CE46;
            } else if(lessonNumber % 5 == 2) {
                    /* Red */
                belowTopImage.setBackgroundColor(ContextCompat.getColor(this, R.color.ca_red));
                buttonImageBackground.setBackgroundResource(R.drawable.circle_red);
                aboveTopImage.setBackgroundColor(0x80FE5C57);
                colorInt = 0xffFE5C57;
            } else if(lessonNumber % 5 == 3) {
                    /* Purple */
                belowTopImage.setBackgroundColor(ContextCompat.getColor(this, R.color.ca_purple));
                buttonImageBackground.setBackgroundResource(R.drawable.circle_purple);
                aboveTopImage.setBackgroundColor(0x80A788AE);
                colorInt = 0xffA788AE;
            } else if(lessonNumber % 5 == 4) {
                    /* Blue */
                belowTopImage.setBackgroundColor(ContextCompat.getColor(this, R.color.ca_light_blue));
                buttonImageBackground.setBackgroundResource(R.drawable.circle_light_blue);
                aboveTopImage.setBackgroundColor(0x8049bdec);
                colorInt = 0xff49bdec;
            }

            // The image is drawn, tinted in its transparent area with the chosen colour, then
            // blurred; both steps expect the view's drawable to be a BitmapDrawable.
            topImage.setImageResource(imageId);
            Drawable d = topImage.getDrawable();
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            topImage.setImageBitmap(CAUtility.setColorOnTransparentArea(b, colorInt));

            d = topImage.getDrawable();
            b = ((BitmapDrawable) d).getBitmap();
            // The blur radius scales with density, e.g. 30 at density 2; if blurring throws, the
            // tinted but unblurred image stays.
            try {
                topImage.setImageBitmap(CAUtility.fastblur(b, 1F, (int) (density * 15)));
            } catch (Throwable throwable) {
                if(CAUtility.isDebugModeOn)
                    throwable.printStackTrace();
            }

            // The header is three quarters of the screen width tall, e.g. 360 dp at density 3
            // gives 1080 px wide and 810 px tall, and the shadow is half of that, 405 px; both
            // header containers get the same height.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topImage.getLayoutParams();
            layoutParams.height = (int) (screenWidthDp * density * 0.75);
            topImage.setLayoutParams(layoutParams);

            layoutParams = (RelativeLayout.LayoutParams) topShadow.getLayoutParams();
            layoutParams.height = (int) (screenWidthDp * density * 0.75 / 2.0);
            topShadow.setLayoutParams(layoutParams);

            layoutParams = (RelativeLayout.LayoutParams) topView.getLayoutParams();
            layoutParams.height = (int) (screenWidthDp * density * 0.75);
            topView.setLayoutParams(layoutParams);

            layoutParams = (RelativeLayout.LayoutParams) topViewOnLock.getLayoutParams();
            layoutParams.height = (int) (screenWidthDp * density * 0.75);
            topViewOnLock.setLayoutParams(layoutParams);
        }


        // Exceptions from the back navigation are swallowed here and printed only in debug mode.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    onBackPressed();
                } catch (Exception exp) {
                    if(CAUtility.isDebugModeOn)
                        exp.printStackTrace();
                }
            }
        });
        shareButton.setOnClickListener(clickListener);

        // An empty listener makes the overlay clickable, so taps on it are consumed instead of
        // reaching the entries beneath.
        lockScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The overlay has its own back button because it covers the normal one.
        backButtonOnLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setupShareOptions() {
        // Each call rebuilds the subject, link and text from the current lesson, which is why
        // showShareLayout calls it before every display.
        Defaults defaults = Defaults.getInstance(getApplicationContext());
        shareSubject = "SpeakWell Lesson " + lessonNumber;
        // shareText briefly holds the base link; it is used to build lessonUrl and then
        // overwritten with the full message, so this order must be kept.
        shareText = "https://speakwell.example/lesson/";
        String title = "lesson";
        if (lesson != null) {
            shareSubject = "SpeakWell Lesson " + lessonNumber + ":" + lesson.getLessonTitle().trim();
            // The title is turned into a link segment: newline, tab and angle brackets and other
            // punctuation become spaces, apostrophes are dropped, runs of spaces collapse and
            // spaces become dashes, e.g. "Greetings, Part 1!" becomes "Greetings-Part-1"; without
            // a lesson the segment is "lesson".
            title = lesson.getLessonTitle().trim();

            // Replace new line and tab character by space
            title = title.replaceAll("[\n\r\n\t<>]", " ").replaceAll("'", "").replaceAll("\\p{P}", " ").trim().replaceAll("( )+"," ").replaceAll(" ", "-");
            // Remove non-XML characters
            title = CAUtility.stripNonValidXMLCharacters(title);
        }
        // The link is the base, then organization and lesson joined by a dash, then the title
        // segment and the trimmed source language, e.g. organization 0, lesson 5 gives
        // "0-5/Greetings-Part-1/" followed by the language.
        lessonUrl = shareText + organizationId + "-" + lessonNumber + "/" + title + "/" + defaults.fromLanguage.trim();
        // The shared message is the subject, a blank line, then the link.
        shareText = shareSubject + "\n\n" + lessonUrl;

        // Each channel helper returns whether sharing started; the share event is recorded only
        // then, and the sheet closes either way.
        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CALinkShareUtility.onShareViaWhatsappClicked(LessonDetails.this, shareText, null)) {
                    CAUtility.sendSharedEvent(getApplicationContext(), "whatsApp", lessonNumber + "", "Lesson");
                }
                hideShareLayout();
            }
        });

        messengerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CALinkShareUtility.onShareViaMessengerClicked(LessonDetails.this, shareText, null)) {
                    CAUtility.sendSharedEvent(getApplicationContext(), "messenger", lessonNumber + "", "Lesson");
                }
                hideShareLayout();
            }
        });

        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CALinkShareUtility.onShareViaSMSClicked(LessonDetails.this, shareText, null)) {
                    CAUtility.sendSharedEvent(getApplicationContext(), "sms", lessonNumber + "", "Lesson");
                }
                hideShareLayout();
            }
        });

        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CALinkShareUtility.onShareViaMailClicked(LessonDetails.this, shareText, null, shareSubject)) {
                    CAUtility.sendSharedEvent(getApplicationContext(), "email", lessonNumber + "", "Lesson");
                }
                hideShareLayout();
            }
        });

        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CALinkShareUtility.onShareViaTwitterClicked(LessonDetails.this, shareText, null)) {
                    CAUtility.sendSharedEvent(getApplicationContext(), "twitter", lessonNumber + "", "Lesson");
                }
                hideShareLayout();
            }
        });

        // Facebook shares the link with a quote through the SDK's ShareDialog and skips the dialog
        // when it cannot show link content; the event is recorded only when the dialog is shown.
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shareMessage = getString(R.string.learn_text);
                ShareDialog shareDialog = new ShareDialog(LessonDetails.this);
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(lessonUrl))
                            .setQuote(shareMessage)
                            .build();
                    shareDialog.show(linkContent);
                    CAUtility.sendSharedEvent(getApplicationContext(), "facebook", lessonNumber + "", "Lesson");
                }
                hideShareLayout();
            }
        });
    }

    /**
     * Method to unlock the lesson
     */
    private void unlockLesson() {
        // Spends the price with the UNLOCKED_DAY reason and this lesson number, shows the new
        // balance, removes the lock overlay and broadcasts the unlock.
        UserEarning.EarnedVia reason = UserEarning.EarnedVia.UNLOCKED_DAY;
        String userId = UserEarning.getUserId(this);
        DatabaseInterface db = new DatabaseInterface(this);

        // The balance is read before the deduction, from preferences or, when missing (-1), from
        // the database, so the shown balance is that reading minus the price.
        int currentCoins = Preferences.get(getApplicationContext(), "USER_TOTAL_COINS_LEFT", -1);
        if (currentCoins == -1) {
            // Shared preference does not contains the key. Calculate this from the db.
            currentCoins = db.getUserEarning(userId);
        }
        // Deduct the unlock price from the user's coins.
        db.updateUserCoins(userId, reason, lessonNumber, -unlockPrice);
        // E.g. a balance of 50 and a price of 20 reports 30; the singular message is used only
        // when exactly 1 coin remains.
        int updatedBalance = currentCoins - unlockPrice;

        String coinText;

        String coinTextPlural = getString(R.string.unlock_congratulation_plural);

        if (updatedBalance == 1) {
            coinText = getString(R.string.unlock_congratulation_singular);
        } else {
            coinText = coinTextPlural;
        }
        String coinDay = getString(R.string.unlock_type_day);
        String lessonText = coinDay + " " + lessonNumber;
        Toast toast = Toast.makeText(this, String.format(Locale.US, coinText, lessonText, updatedBalance), Toast.LENGTH_LONG);
        CAUtility.setToastStyling(toast, this);
        {
            // When Defaults returns a special typeface for the language, every text view in the
            // toast is switched to it before showing.
            Typeface yourTypeface = Defaults.getSpecialLanguageTypeface(LessonDetails.this);
            if (yourTypeface != null) {
                //For all other languages
                CAUtility.setFontToAllTextView(this, toast.getView(), yourTypeface);
            }
        }
        toast.show();

        // The page is revealed directly instead of recomputing the level.
        lockScreen.setVisibility(View.GONE);
        lessonNumberText.setVisibility(View.VISIBLE);
        findViewById(R.id.lessonName).setVisibility(View.VISIBLE);

        // A local broadcast tells listeners in the app which organization, lesson and level
        // position were unlocked; UPDATE_ISLOCKED is always true here.
        LocalBroadcastManager localMgr = LocalBroadcastManager.getInstance(getApplicationContext());
        Intent intent = new Intent("ACTION_LESSON_UNLOCKED");
        intent.putExtra("EXTRA_ORG", organizationId);
        intent.putExtra("LESSON_NUMBER", lessonNumber);
        intent.putExtra("UPDATE_ISLOCKED", true);
        intent.putExtra("LEVEL_POSITION", levelPosition);

        localMgr.sendBroadcast(intent);
    }

    /**
     * Method to inflate the Lesson Details page
     */
    private void updateLessonDetails() {
        // Runs entirely on the calling thread: it computes the level, sets the lock overlay, fills
        // the coin descriptions and wires the entries, all from the current database state.
        DatabaseInterface db = new DatabaseInterface(this);
        String userId = UserEarning.getUserId(this);
        Defaults defaults = Defaults.getInstance(getApplicationContext());

        DailyTask dailyTask = new DailyTask(getApplicationContext());
        // Same level lookup as the paywall check in onCreate, repeated so refresh() picks up new
        // progress.
        ArrayList<LevelTask> levelTasks = (ArrayList<LevelTask>) LevelTask.get(null, organizationId).get(lessonNumber, new ArrayList<LevelTask>());

        // Now populate the levels based on the configuration map and user statistics.
        Level level = dailyTask.getLevel(lessonNumber, organizationId, levelTasks);

        // The lock overlay and the visible lesson title follow the computed level, not the intent
        // extra.
        if(level.isLocked()) {
            lockScreen.setVisibility(View.VISIBLE);
            findViewById(R.id.lessonName).setVisibility(View.GONE);
            lessonNumberText.setVisibility(View.GONE);
        } else {
            lockScreen.setVisibility(View.GONE);
            findViewById(R.id.lessonName).setVisibility(View.VISIBLE);
            lessonNumberText.setVisibility(View.VISIBLE);
        }

        Task[] tasks = level.getTasks();
        for(int i=0;i<tasks.length;i++){
            Log.d("NP",i+" taks i is "+tasks[i]);
        }
        // The second entry needs at least two tasks and the third at least three; with fewer they
        // keep the layout's visibility.
        if (tasks.length >=2){
            gameContainer1.setVisibility(View.VISIBLE);
            if (tasks.length > 2){
                gameContainer2.setVisibility(View.VISIBLE);
            }
        }

        // A conversation third task changes the icon and name of the third entry and makes its
        // click launch TASK_TYPE 3.
        if (tasks.length > 2) {
            // Task type 3 is a conversation game, 12 an advanced course conversation
            if (tasks[2].getTaskType() == 3||tasks[2].getTaskType() == 12) {
                isGame2Conversation = true;
                ((ImageView) gameContainer2.findViewById(R.id.gameImage2)).setImageResource(R.drawable.check_appaudio);
                ((TextView)gameContainer2.findViewById(R.id.name2)).setText(tasks[2].getTaskName());
            }
        }
        Log.d("NP","index 2 ke baad is ");

        // Advanced courses look up the lesson with their own course id; every other organization
        // uses the course id from Defaults.
        if(CAAdvancedCourses.isAdvanceCourse(organizationId)) {
            lesson = Lesson.get(lessonNumber, CAAdvancedCourses.getCourseId(organizationId), organizationId);
        } else{
            lesson = Lesson.get(lessonNumber, defaults.courseId, organizationId);
        }
        Log.d("CoinsIASSA",lessonNumber+" lesson: "+lesson.toString());
        // Only if the lesson has been downloaded once, show the coins logic.
        // Now that the user has downloaded the lesson once, tell the user about the coins
        // that can be earned in this lesson.
        if (lesson.isDownloaded()) {
            // All three descriptions use the same format string with the coins still to earn,
            // computed as maximum minus what was already earned.
            String message;
            String lessonDescriptionText = getString(R.string.level_desc);

            //LEARN COINS
            UserEarning.EarnedVia reason = UserEarning.EarnedVia.LEARN_LESSON;
            // Every non-zero organization that is not an advanced course uses the B2B earning
            // reasons; organization 0 and advanced courses share the plain ones.
            if(organizationId!=0 && !CAAdvancedCourses.isAdvanceCourse(organizationId)) {
                reason = UserEarning.EarnedVia.LEARN_LESSON_B2B;
            }
            // The maximum is the question count times the coins per question, e.g. 12 questions at
            // 2 coins gives 24.
            int questionCount = lesson.getQuestionCount();
            int maxScore = questionCount * lesson.getPerQuestionCoins();
            int lastScore;
            // The default course queries earnings without an organization, while every other
            // organization passes its id as a string; both non-zero branches make the same call.
            if(organizationId==0) {
                lastScore=db.getUserEarningCoins(userId, reason, lessonNumber);
            } else if (CAAdvancedCourses.isAdvanceCourse(organizationId)) {
                lastScore=db.getUserEarningCoins(userId, reason, lessonNumber, ""+organizationId);
            } else {
                lastScore = db.getUserEarningCoins(userId, reason, lessonNumber, "" + organizationId);
            }
            // Earnings are capped at the maximum, e.g. 30 earned against 24 leaves 0; a -1 result
            // passes the cap unchanged and is read as 0, leaving all 24 to earn.
            lastScore = Math.min(maxScore, lastScore);
            Log.d("CoinsIssues","One "+lessonNumber+" maxScore: "+maxScore+" lastScore: "+lastScore);
            message = String.format(Locale.US, lessonDescriptionText, maxScore - (lastScore == -1 ? 0 : lastScore));
            lessonDescription.setText(message);

            //PRACTISE COINS
            reason = UserEarning.EarnedVia.PRACTICE_SANGRIA;
            if(organizationId!=0 && !CAAdvancedCourses.isAdvanceCourse(organizationId)) {
                reason = UserEarning.EarnedVia.PRACTICE_SANGRIA_B2B;
            }
            //Different question count
            try {
                // The first game's count is the number of "SangriaWords" entries, capped at 10; it
                // defaults to 10 when no content exists, and parsing errors keep the default.
                SangriaContent mSangria = SangriaContent.get(lessonNumber, organizationId, null);
                questionCount = 10;
                if(mSangria != null) {
                    JSONObject obj = new JSONObject(mSangria.getContent());
                    JSONArray array = obj.getJSONArray("SangriaWords");
                    questionCount = array.length();
                    questionCount = Math.min(questionCount,10);
                }
            } catch (Throwable e) {
                if(CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            }
            // Same earning lookup as for the lesson, now with the practice reason.
            if(organizationId==0) {
                lastScore=db.getUserEarningCoins(userId, reason, lessonNumber);
            } else if (CAAdvancedCourses.isAdvanceCourse(organizationId)) {
                lastScore = db.getUserEarningCoins(userId, reason, lessonNumber, "" + organizationId);
            } else {
                lastScore = db.getUserEarningCoins(userId, reason, lessonNumber, "" + organizationId);
            }
            maxScore = questionCount * lesson.getPerQuestionCoins();
            lastScore = Math.min(maxScore, lastScore);
            Log.d("CoinsIssues","Two "+lessonNumber+" maxScore: "+maxScore+" lastScore: "+lastScore);
            message = String.format(Locale.US, lessonDescriptionText, maxScore - (lastScore == -1 ? 0 : lastScore));
            game1Description.setText(message);


            Log.d("NP","game ke badd ka  is ");
            // The third task's reason and question count are chosen only with three or more tasks;
            // otherwise the Sangria reason and count carry over, so the third description repeats
            // the first game's figure.
            if (tasks.length > 2) {
                //MULTIPLAYER COINS (task types 1 and 2 are multiplayer games)
                if(CAUtility.isLessonMultiplayerEnabled(this)) {
                    if(level.getTasks()[1].getTaskType() == 1 || level.getTasks()[1].getTaskType() == 2) {
                        game1Description.setText(getString(R.string.multiPlayer_des));
                    }
                }

                // Task type 3 counts the "MyHindiMessages" entries of the locally stored
                // conversation for the mapped level; when that object is missing the previous
                // count stays.
                if (level.getTasks()[2].getTaskType() == 3) {
                    Log.d("NP","rewrwio "+lessonNumber);
                    //PRACTISE COINS
                    reason = UserEarning.EarnedVia.PRACTICE_CONVERSATION;
                    try {
                        int cLevel = CAUtility.lessonConversationGameMapping(lessonNumber,0);
                        Log.d("CoinsISSUE","rewrwio cLevel "+cLevel);
                        JSONObject mainObj = db.getLocalConversationObjectByLevel(cLevel);
                        Log.d("CoinsISSUE","rewrwio mainObj "+mainObj);
                        if(null != mainObj && mainObj.getJSONArray("MyHindiMessages")!=null ) {
                            Log.d("CoinsISSUE","io "+mainObj);
                            questionCount = mainObj.getJSONArray("MyHindiMessages").length();
                        }
                    } catch (Throwable e) {
                        if(CAUtility.isDebugModeOn)
                            CAUtility.printStackTrace(e);
                    }
                } else if (tasks[2].getTaskType() == 12){
                    // Task type 12 counts the same array in the advanced course's conversation
                    // file for this lesson.
                    reason = UserEarning.EarnedVia.PRACTICE_CONVERSATION_B2B;
                    try {
                        JSONObject mainObj = new JSONObject(getConversationForAdvancedCourse(lessonNumber));
                        Log.d("CoinsISSUE","i3o "+mainObj);

                        if(mainObj.getJSONArray("MyHindiMessages")!=null ) {
                            questionCount = mainObj.getJSONArray("MyHindiMessages").length();
                        }
                    } catch (Throwable e) {
                        if(CAUtility.isDebugModeOn)
                            CAUtility.printStackTrace(e);
                    }
                } else {
                    //PRACTISE COINS
                    reason = UserEarning.EarnedVia.PRACTICE_JUMBLE_BEE;
                    if(organizationId!=0 && !CAAdvancedCourses.isAdvanceCourse(organizationId)) {
                        reason = UserEarning.EarnedVia.PRACTICE_JUMBLE_BEE_B2B;
                    }
                    //Different question count
                    try {
                        // Other third tasks use Taco content, defaulting to 10 questions when none
                        // exists.
                        TacoContent mTaco = TacoContent.get(lessonNumber, organizationId, null);
                        Log.d("CoinsISSUE","iorr ");
                        questionCount = 10;
                        if(mTaco != null) {
                            JSONObject obj = new JSONObject(mTaco.getContent());
                            // "SpellathonWords" is a caret-separated list read in pairs, the word
                            // at each even index followed by its partner; an odd trailing item is
                            // ignored.
                            String words[] = obj.getString("SpellathonWords").split("\\^");

                            String finalWords = "";
                            // A pair is kept only if its trimmed word is at most 14 characters, at
                            // most 10 without spaces and has at most 10 spaces; e.g.
                            // "apple^fruit^extraordinarily^very" keeps only "apple^fruit", since
                            // the second word has 15 characters.
                            for(int i=0;i<words.length/2;i++) {
                                if(words[i*2].trim().length()>14 || (words[i * 2].trim().replaceAll("[ ]", "").length() > 10) ||
                                        (words[i * 2].trim().length() - words[i * 2].trim().replaceAll("[ ]", "").length() > 10)) {
                                    // Skip words that are too long
                                } else {
                                    //Remove extra ^
                                    if(finalWords.length() != 0) {
                                        finalWords = finalWords + "^";
                                    }
                                    finalWords = finalWords + words[i * 2] + "^" + words[(i * 2) + 1];
                                }
                            }
                            // The filtered list replaces the field in the JSON and in the fetched
                            // content object.
                            obj.put("SpellathonWords", finalWords);
                            //save into DB.
                            mTaco.setContent(obj.toString());
                            // The count is half the number of caret-separated items, capped at 10;
                            // if every pair was dropped, the empty string splits into one item,
                            // giving 0.
                            questionCount = finalWords.split("\\^").length / 2;
                            questionCount = Math.min(questionCount,10);
                        }
                    } catch (Throwable e) {
                        if(CAUtility.isDebugModeOn)
                            CAUtility.printStackTrace(e);
                    }

                }


            }
            Log.d("NP","End is "+organizationId);
            // The third task's earnings are capped by its own maximum like the others.
            int task3Score = 0;
            if(organizationId==0) {
                task3Score=db.getUserEarningCoins(userId, reason, lessonNumber);
            } else if (CAAdvancedCourses.isAdvanceCourse(organizationId)) {
                task3Score = db.getUserEarningCoins(userId, reason, lessonNumber, "" + organizationId);
            } else {
                task3Score = db.getUserEarningCoins(userId, reason, lessonNumber, "" + organizationId);
            }
            maxScore = questionCount * lesson.getPerQuestionCoins();
            task3Score = Math.min(maxScore, task3Score);
            Log.d("NP","maxScore is "+maxScore+" lastScore: "+task3Score);
            Log.d("CoinsIssues","Three "+lessonNumber+"questionCount: "+questionCount+" maxScore: "+maxScore+" lastScore: "+task3Score);
            //MULTIPLAYER COINS
            if(CAUtility.isLessonMultiplayerEnabled(this) && tasks.length > 2
                    && (level.getTasks()[2].getTaskType() == 1 || level.getTasks()[2].getTaskType() == 2)) {
                // A multiplayer third task, types 1 or 2 with multiplayer enabled, shows the fixed
                // multiplayer text instead of a coin count.
                game2Description.setText(getString(R.string.multiPlayer_des));
            } else {
                message = String.format(Locale.US, lessonDescriptionText, maxScore - (task3Score == -1 ? 0 : task3Score));
                game2Description.setText(message);
            }

        } else {
            // Hide the Coins info as the lesson has not been downloaded even once.
            lessonDescription.setVisibility(View.GONE);
            // Until the lesson is downloaded, no coin figures are shown.
            game1Description.setVisibility(View.GONE);
            game2Description.setVisibility(View.GONE);
        }

        Log.d("NP","mLessonView setonClickListener");

        // The lesson entry is always clickable; the game entries get listeners only when their
        // tasks exist.
        lessonContainer.setOnClickListener(clickListener);

        // The first task must exist; a completed task swaps its icon for the done check at 87%
        // opacity.
        if (tasks[0].isCompleted()) {
            ((ImageView) findViewById(R.id.lessonImage)).setImageResource(R.drawable.ic_done_black_48dp);
            findViewById(R.id.lessonImage).setAlpha(0.87f);
        }
        if (tasks.length >=2){
            Log.d("NP","mGAme1 is ");
            gameContainer1.setOnClickListener(clickListener);

            if (tasks[1].isCompleted()) {
                ((ImageView) findViewById(R.id.gameImage1)).setImageResource(R.drawable.ic_done_black_48dp);
                findViewById(R.id.gameImage1).setAlpha(0.87f);
            }
            if (tasks.length > 2){
                Log.d("NP","mGame2 is ");
                gameContainer2.setOnClickListener(clickListener);

                if (tasks[2].isCompleted()) {
                    ((ImageView) findViewById(R.id.gameImage2)).setImageResource(R.drawable.ic_done_black_48dp);
                    findViewById(R.id.gameImage2).setAlpha(0.87f);
                }
            }
        }
    }

    /**
     * Records the share click, rebuilds the share options, then slides the sheet up from its own
     * height over 200 ms.
     */
    public void showShareLayout() {
        CAUtility.sendShareClickedEvent(getApplicationContext(), lessonNumber + "", "Lesson");
        setupShareOptions();

        shareScroll.setVisibility(View.VISIBLE);
        TranslateAnimation translate = new TranslateAnim(0, 0, shareScroll.getHeight(), 0);
        translate.setFillAfter(true);
        translate.setDuration(200);
        shareScroll.startAnimation(translate);

        // The outer layout becomes visible after the animation starts, so its dimmed background
        // and tap-to-close handler are active while the sheet slides in.
        shareLayout.setVisibility(View.VISIBLE);
    }

    /**
     *  Method to inflate the Lesson Details page(Lock)
     */
    private void updateLessonDetailsWithLock() {
        // The overlay first follows the isLock extra so the page appears at once; the background
        // pass below replaces it with the computed level state.
        if(isLocked) {
            lockScreen.setVisibility(View.VISIBLE);
            findViewById(R.id.lessonName).setVisibility(View.GONE);
            lessonNumberText.setVisibility(View.GONE);
        } else {
            lockScreen.setVisibility(View.GONE);
            findViewById(R.id.lessonName).setVisibility(View.VISIBLE);
            lessonNumberText.setVisibility(View.VISIBLE);
        }

        // Both game entries and all three click listeners are set up front, before the task count
        // is known, and are set again after the pass.
        gameContainer1.setVisibility(View.VISIBLE);
        gameContainer2.setVisibility(View.VISIBLE);

        lessonContainer.setOnClickListener(clickListener);
        gameContainer1.setOnClickListener(clickListener);
        gameContainer2.setOnClickListener(clickListener);

        // The level and coin figures are computed off the main thread through runInBackground, and
        // every view change is posted back through runOnUiThread.
        runInBackground(new Runnable() {
            @Override
            public void run() {
                // Values used inside the posted runnables are final copies, as anonymous classes
                // require.
                final DatabaseInterface db = new DatabaseInterface(LessonDetails.this);
                String userId = UserEarning.getUserId(LessonDetails.this);
                Defaults defaults = Defaults.getInstance(getApplicationContext());

                DailyTask dailyTask = new DailyTask(getApplicationContext());
                ArrayList<LevelTask> levelTasks = (ArrayList<LevelTask>) LevelTask.get(null,organizationId).get(lessonNumber, new ArrayList<LevelTask>());

                // Now populate the levels based on the configuration map and user statistics.
                final Level level = dailyTask.getLevel(lessonNumber, organizationId, levelTasks);
                // Corrects the lock overlay and title once the real level state is known.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(level.isLocked()) {
                            lockScreen.setVisibility(View.VISIBLE);
                            findViewById(R.id.lessonName).setVisibility(View.GONE);
                            lessonNumberText.setVisibility(View.GONE);
                        } else {
                            lockScreen.setVisibility(View.GONE);
                            findViewById(R.id.lessonName).setVisibility(View.VISIBLE);
                            lessonNumberText.setVisibility(View.VISIBLE);
                        }
                    }
                });

                // The task array is captured once and shared by all later runnables on the UI
                // thread.
                final Task[] taskss = level.getTasks();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (taskss.length >=2){
                            gameContainer1.setVisibility(View.VISIBLE);
                            if (taskss.length > 2){
                                gameContainer2.setVisibility(View.VISIBLE);
                            }
                        }

                        if (taskss.length > 2) {
                            // Task type 3 is a conversation game, 12 an advanced course conversation
                            if (taskss[2].getTaskType() == 3||taskss[2].getTaskType() == 12) {
                                isGame2Conversation = true;
                                ((ImageView) gameContainer2.findViewById(R.id.gameImage2)).setImageResource(R.drawable.check_appaudio);
                                ((TextView)gameContainer2.findViewById(R.id.name2)).setText(taskss[2].getTaskName());
                            }
                        }
                    }
                });
                Log.d("NP","index 2 ke baad is ");
                // The lesson field is written here on the background thread; the null check below
                // skips the coin figures when no lesson is found.
                if(CAAdvancedCourses.isAdvanceCourse(organizationId)) {
                    lesson = Lesson.get(lessonNumber, CAAdvancedCourses.getCourseId(organizationId), organizationId);
                } else{
                    lesson = Lesson.get(lessonNumber, defaults.courseId, organizationId);
                }
                // Only if the lesson has been downloaded once, show the coins logic.
                // Now that the user has downloaded the lesson once, tell the user about the coins
                // that can be earned in this lesson.
                if (lesson != null && lesson.isDownloaded()) {
                    // From here the figures follow the same rules as updateLessonDetails, but each
                    // description is posted and made visible only once its text is set.
                    Log.d("CoinsIASSA",lessonNumber+" lesson: "+lesson.toString());
                    final String lessonDescriptionText = getString(R.string.level_desc);

                    //LEARN COINS
                    UserEarning.EarnedVia reason = UserEarning.EarnedVia.LEARN_LESSON;
                    if(organizationId!=0 && !CAAdvancedCourses.isAdvanceCourse(organizationId)) {
                        reason = UserEarning.EarnedVia.LEARN_LESSON_B2B;
                    }
                    int questionCount = lesson.getQuestionCount();
                    int maxScore = questionCount * lesson.getPerQuestionCoins();
                    int lastScore;
                    if(organizationId==0) {
                        lastScore=db.getUserEarningCoins(userId, reason, lessonNumber);
                    } else if(CAAdvancedCourses.isAdvanceCourse(organizationId)) {
                        lastScore=db.getUserEarningCoins(userId, reason, lessonNumber, ""+organizationId);
                    } else {
                        lastScore = db.getUserEarningCoins(userId, reason, lessonNumber, "" + organizationId);
                    }
                    lastScore = Math.min(maxScore, lastScore);
                    Log.d("CoinsIssues","One "+lessonNumber+" maxScore: "+maxScore+" lastScore: "+lastScore);
                    // The maximum and earnings are copied into finals because the local variables
                    // are reassigned for the next task.
                    final int finalMaxScore = maxScore;
                    final int finalLastScore = lastScore;
                    // Remaining coins are shown as maximum minus earnings, with -1 read as 0.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lessonDescription.setText(String.format(Locale.US, lessonDescriptionText, finalMaxScore - (finalLastScore == -1 ? 0 : finalLastScore)));
                            lessonDescription.setVisibility(View.VISIBLE);
                        }
                    });


                    //PRACTISE COINS
                    reason = UserEarning.EarnedVia.PRACTICE_SANGRIA;
                    if(organizationId!=0 && !CAAdvancedCourses.isAdvanceCourse(organizationId)) {
                        reason = UserEarning.EarnedVia.PRACTICE_SANGRIA_B2B;
                    }
                    //Different question count
                    try {
                        SangriaContent mSangria = SangriaContent.get(lessonNumber, organizationId, null);
                        questionCount = 10;
                        if(mSangria != null) {
                            JSONObject obj = new JSONObject(mSangria.getContent());
                            JSONArray array = obj.getJSONArray("SangriaWords");
                            questionCount = array.length();
                            questionCount = Math.min(questionCount,10);
                        }
                    } catch (Throwable e) {
                        if(CAUtility.isDebugModeOn)
                            CAUtility.printStackTrace(e);
                    }
                    if(organizationId==0) {
                        lastScore=db.getUserEarningCoins(userId, reason, lessonNumber);
                    } else if(CAAdvancedCourses.isAdvanceCourse(organizationId)) {
                        lastScore = db.getUserEarningCoins(userId, reason, lessonNumber, "" + organizationId);
                    } else {
                        lastScore = db.getUserEarningCoins(userId, reason, lessonNumber, "" + organizationId);
                    }

                    maxScore = questionCount * lesson.getPerQuestionCoins();
                    lastScore = Math.min(maxScore, lastScore);
                    Log.d("CoinsIssues","Two "+lessonNumber+" maxScore: "+maxScore+" lastScore: "+lastScore);
                    final int finalMaxScore1 = maxScore;
                    final int finalLastScore1 = lastScore;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            game1Description.setText(String.format(Locale.US, lessonDescriptionText, finalMaxScore1 - (finalLastScore1 == -1 ? 0 : finalLastScore1)));
                            game1Description.setVisibility(View.VISIBLE);
                        }
                    });


                    Log.d("NP","game ke badd ka  is ");
                    // Same third-task selection as in updateLessonDetails; with fewer than three
                    // tasks the Sangria reason and count carry over.
                    if (taskss.length > 2) {
                        //MULTIPLAYER COINS (task types 1 and 2 are multiplayer games)
                        if(CAUtility.isLessonMultiplayerEnabled(LessonDetails.this)) {
                            if(level.getTasks()[1].getTaskType() == 1 || level.getTasks()[1].getTaskType() == 2) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        game1Description.setText(getString(R.string.multiPlayer_des));
                                    }
                                });
                            }
                        }

                        if (level.getTasks()[2].getTaskType() == 3) {
                            Log.d("NP","rewrwio "+lessonNumber);
                            //PRACTISE COINS
                            reason = UserEarning.EarnedVia.PRACTICE_CONVERSATION;
                            try {
                                int cLevel = CAUtility.lessonConversationGameMapping(lessonNumber,0);
                                Log.d("CoinsISSUE","rewrwio cLevel "+cLevel);
                                JSONObject mainObj = db.getLocalConversationObjectByLevel(cLevel);
                                Log.d("CoinsISSUE","rewrwio mainObj "+mainObj);
                                if(null != mainObj && mainObj.getJSONArray("MyHindiMessages")!=null ) {
                                    Log.d("CoinsISSUE","io "+mainObj);
                                    questionCount = mainObj.getJSONArray("MyHindiMessages").length();
                                }
                            } catch (Throwable e) {
                                if(CAUtility.isDebugModeOn)
                                    CAUtility.printStackTrace(e);
                            }
                        } else if (taskss[2].getTaskType() == 12){
                            reason = UserEarning.EarnedVia.PRACTICE_CONVERSATION_B2B;
                            try {
                                JSONObject mainObj = new JSONObject(getConversationForAdvancedCourse(lessonNumber));
                                Log.d("CoinsISSUE","i3o "+mainObj);

                                if(mainObj.getJSONArray("MyHindiMessages")!=null ) {
                                    questionCount = mainObj.getJSONArray("MyHindiMessages").length();
                                }
                            } catch (Throwable e) {
                                if(CAUtility.isDebugModeOn)
                                    CAUtility.printStackTrace(e);
                            }
                        } else {
                            //PRACTISE COINS
                            reason = UserEarning.EarnedVia.PRACTICE_JUMBLE_BEE;
                            if(organizationId!=0 && !CAAdvancedCourses.isAdvanceCourse(organizationId)) {
                                reason = UserEarning.EarnedVia.PRACTICE_JUMBLE_BEE_B2B;
                            }
                            //Different question count
                            try {
                                TacoContent mTaco = TacoContent.get(lessonNumber, organizationId, null);
                                Log.d("CoinsISSUE","iorr ");
                                questionCount = 10;
                                if(mTaco != null) {
                                    JSONObject obj = new JSONObject(mTaco.getContent());
                                    String words[] = obj.getString("SpellathonWords").split("\\^");

                                    String finalWords = "";
                                    for(int i=0;i<words.length/2;i++) {
                                        if(words[i*2].trim().length()>14 || (words[i * 2].trim().replaceAll("[ ]", "").length() > 10) ||
                                                (words[i * 2].trim().length() - words[i * 2].trim().replaceAll("[ ]", "").length() > 10)) {
                                            // Skip words that are too long
                                        } else {
                                            //Remove extra ^
                                            if(finalWords.length() != 0) {
                                                finalWords = finalWords + "^";
                                            }
                                            finalWords = finalWords + words[i * 2] + "^" + words[(i * 2) + 1];
                                        }
                                    }
                                    obj.put("SpellathonWords", finalWords);
                                    //save into DB.
                                    mTaco.setContent(obj.toString());
                                    questionCount = finalWords.split("\\^").length / 2;
                                    questionCount = Math.min(questionCount,10);
                                }
                            } catch (Throwable e) {
                                if(CAUtility.isDebugModeOn)
                                    CAUtility.printStackTrace(e);
                            }

                        }


                    }
                    Log.d("NP","End is "+organizationId);
                    int task3Score = 0;
                    if(organizationId==0) {
                        task3Score=db.getUserEarningCoins(userId, reason, lessonNumber);
                    } else if(CAAdvancedCourses.isAdvanceCourse(organizationId)) {
                        task3Score = db.getUserEarningCoins(userId, reason, lessonNumber, "" + organizationId);
                    } else {
                        task3Score = db.getUserEarningCoins(userId, reason, lessonNumber, "" + organizationId);
                    }
                    maxScore = questionCount * lesson.getPerQuestionCoins();
                    task3Score = Math.min(maxScore, task3Score);
                    Log.d("NP","maxScore is "+maxScore+" lastScore: "+task3Score);
                    Log.d("CoinsIssues","Three "+lessonNumber+"questionCount: "+questionCount+" maxScore: "+maxScore+" lastScore: "+task3Score);
                    final int finalMaxScore2 = maxScore;
                    final int finalLastScore2 = task3Score;
                    //MULTIPLAYER COINS
                    runOnUiThread(new Runnable() {
                        // The multiplayer check runs on the UI thread with the captured level, and
                        // the description is made visible in both branches.
                        @Override
                        public void run() {
                            if(CAUtility.isLessonMultiplayerEnabled(LessonDetails.this) && taskss.length > 2
                                    && (level.getTasks()[2].getTaskType() == 1 || level.getTasks()[2].getTaskType() == 2)) {
                                game2Description.setText(getString(R.string.multiPlayer_des));
                            } else {
                                game2Description.setText(String.format(Locale.US, lessonDescriptionText, finalMaxScore2 - (finalLastScore2 == -1 ? 0 : finalLastScore2)));
                            }
                            game2Description.setVisibility(View.VISIBLE);
                        }
                    });

                }
                // Final UI pass: listeners, done icons for completed tasks, then a scroll to the
                // bottom of the details.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("NP","mLessonView setonClickListener");

                        lessonContainer.setOnClickListener(clickListener);

                        if (taskss[0].isCompleted()) {
                            ((ImageView) findViewById(R.id.lessonImage)).setImageResource(R.drawable.ic_done_black_48dp);
                            findViewById(R.id.lessonImage).setAlpha(0.87f);
                        }
                        if (taskss.length >=2){
                            Log.d("NP","mGAme1 is ");
                            gameContainer1.setOnClickListener(clickListener);

                            if (taskss[1].isCompleted()) {
                                ((ImageView) findViewById(R.id.gameImage1)).setImageResource(R.drawable.ic_done_black_48dp);
                                findViewById(R.id.gameImage1).setAlpha(0.87f);
                            }
                            if (taskss.length > 2){
                                Log.d("NP","mGame2 is ");
                                gameContainer2.setOnClickListener(clickListener);

                                if (taskss[2].isCompleted()) {
                                    ((ImageView) findViewById(R.id.gameImage2)).setImageResource(R.drawable.ic_done_black_48dp);
                                    findViewById(R.id.gameImage2).setAlpha(0.87f);
                                }
                            }
                        }
                        // The scroll is posted to the view so it runs after the new content has
                        // been laid out; scrolling at once could stop short of the final bottom.
                        final ScrollView view = (ScrollView)LessonDetails.this.findViewById(R.id.detailScroll);
                        view.post(new Runnable() {                  // A runnable to scroll to bottom
                            @Override
                            public void run() {
                                view.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        });
                    }
                });
            }
        });
    }

    /******* Click listener for all the click buttons *********/
    View.OnClickListener clickListener = new View.OnClickListener() {
        // The view is matched by identity; only the three entry branches put TASK_TYPE into the
        // bundle, so only they start TaskLauncher below.
        @Override
        public void onClick(View v) {
            Bundle extras = new Bundle();
            Log.d("NP","extars is declared: "+v.toString());
            // When the balance is too low the confirm button only closes the dialog; the upgrade
            // path is on the cancel button.
            if(v == confirmButton) {
                if(canAffordUnlock) {
                    onUnlockConfirmed();
                } else {
                    dialogBox.setVisibility(View.GONE);
                }

            } else if(v == cancelButton){
                onDialogCancelClicked();
            } else if(v == lessonNumberOnLock || v == unlockCoinsText || v == unlockButton
                    || v == findViewById(R.id.lessonNameOnLock) ){
                // Every tap on the lock overlay's title, price or button opens the unlock dialog,
                // except in the key flow.
                if(!isTaggedForKeyFlow) {
                    dialogBox.setVisibility(View.VISIBLE);
                }
            } else if(v == lessonContainer) {
                // The lesson entry is TASK_TYPE 0 and also records a "Lesson started" event; the
                // games are 1, and 2 or 3 for a conversation.
                Log.d("NP","lesson");
                CAMixPanel.track("Lesson started", "Lesson Number", String.valueOf(lessonNumber));
                extras.putInt("TASK_TYPE", 0);

            } else if(v == gameContainer1) {
                Log.d("NP","game 1");
                extras.putInt("TASK_TYPE", 1);

            } else if(v == gameContainer2) {
                Log.d("NP","game 2");
                if(isGame2Conversation){
                    extras.putInt("TASK_TYPE", 3);
                }else {
                    extras.putInt("TASK_TYPE", 2);
                }
            } else if(v == shareButton) {
                showShareLayout();
            }

            Log.d("NP", "extras is "+extras);
            // A non-empty bundle means an entry was tapped; the lesson number and organization are
            // added and TaskLauncher is started with a right-in transition.
            if (!extras.isEmpty()){
                Log.d("NP","Not null");
                Intent intent = new Intent(LessonDetails.this, TaskLauncher.class);
                extras.putInt("TASK_NUMBER", lessonNumber);
                Log.d("AdvConversation","mOrg: "+organizationId);
                extras.putInt("organization", organizationId);
                intent.putExtras(extras);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        }
    };

    //Used in Lesson Details Page
    private String getConversationForAdvancedCourse(int lesson) {
        // Returns the conversation object whose "Level" equals the lesson number, with the lesson
        // first capped at the array length, e.g. 8 entries and lesson 12 look for Level 8; read
        // errors are logged only in debug mode.
        JSONObject conversation = null;
        try {
            JSONArray array = getCourseJSON().getJSONArray("data");
            if (lesson >= array.length()) {
                lesson = array.length();
            }
            // Levels are stored as strings and parsed before comparing; the first match wins.
            for(int i=0;i<array.length();i++) {
                if(lesson == Integer.valueOf(array.getJSONObject(i).getString("Level"))) {
                    conversation = array.getJSONObject(i);
                    break;
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
        return conversation.toString();
    }

    /**
     * Loads the organization's conversation file, named from the lower-cased source and target
     * languages, e.g. "hindi_to_english_conversation.json" in its organization folder.
     */
    private JSONObject getCourseJSON() throws Exception {
        Defaults defaults = Defaults.getInstance(getApplicationContext());
        String conversationFile = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_conversation.json";
        String filePath = this.getFilesDir() + "/Downloadable Lessons/" + organizationId + "/" + conversationFile;
        JSONObject mainObj = null;
        // Only a read error (IOException) falls back to the shared conversation.json; a JSON parse
        // error goes to the caller.
        try {
            mainObj = new JSONObject(CAUtility.readFile(this, filePath));
        } catch (IOException e) {
            filePath = this.getFilesDir() + "/Downloadable Lessons/conversation.json";
            mainObj = new JSONObject(CAUtility.readFile(this, filePath));
        }

        return mainObj;
    }

}
