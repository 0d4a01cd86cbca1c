/*
 * Runs a multi-slide introduction inside a ViewFlipper: the user types a name on slide 0, picks an
 * avatar on slide 1, and six dot buttons mark the slide on screen. Gestures go through
 * swipeListener, and taps on nextButton go through nextArrow's click handler, which is the main
 * path: leaving slide 0 stores the cleaned name, and leaving slide 1 saves the avatar, starts a
 * background upload and opens NewMainActivity. The slide index of the flipper is the shared state
 * most methods branch on, together with the selection flags in avatarOptions, animationsEnabled
 * (which keeps the pulse on nextButton looping) and resumedFromSave (which turns off slide
 * transitions after a restore). onCreate must run before the others, because it looks up every
 * view, computes density and screenHeightDp before resizeScreenLayouts uses them, and restores the
 * saved slide index.
 */
package com.SyleNex.startup.screen;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.analytics.CAMixPanel;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CATextWatcher;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.server.SyncService;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.login.LoginSignupUtility;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class StartupScreen extends CAActivity {

    /**
     * Root view whose global layout changes are measured in onCreate to tell when the soft
     * keyboard opens or closes on slide 0.
     */
    public RelativeLayout rootLayout;
    /**
     * Draws one grid cell per row of avatarOptions; selectAvatar calls notifyDataSetChanged on it
     * so the radio marks follow the selection flags.
     */
    public ImageAdapter avatarAdapter;

    public GridView avatarGrid;
    /**
     * Its displayed child index, counted from 0, is the slide state that the swipe handlers, the
     * click handlers and the dot indicators all branch on.
     */
    public ViewFlipper slideFlipper;
    public TextView skipButton;
    /**
     * nextButton has no logic of its own: its click listener forwards to nextArrow, so both run
     * the same step code.
     */
    public LinearLayout nextArrow, nextButton;
    /**
     * dot1 to dot6 stand for displayed children 0 to 5; inactive dots are dimmed to alpha 0.54 and
     * the current one is set to alpha 1.
     */
    public Button dot1, dot2, dot3, dot4, dot5, dot6;
    /**
     * Set in onCreate only when the course data string has at least 200 characters; it decides
     * what the skip button does and whether STARTUP_SCREEN_SHOW_ACTIVITY is turned off.
     */
    public boolean hasCourseData;
    /**
     * Created in onCreate and cancelled when the avatar slide is reached or restored at slide 3;
     * null checks guard each cancel.
     */
    public Timer slideTimer;

    public EditText nameField;
    /**
     * Screen height in dp (pixels divided by density), set in onCreate; it stays 0 until then, so
     * resizeScreenLayouts must not run earlier.
     */
    public float screenHeightDp = 0;
    /**
     * Pixels per dp for the display; it also sets the 5 dp pivot of the dot scale animations.
     */
    public float density = 0;
    /**
     * Becomes 1 when the skip button jumps ahead for a user with course data.
     */
    public int skipState = 0;
    /**
     * The most recent avatar upload; uploadProfileImage cancels it before starting a new one, so
     * only one upload is tracked at a time.
     */
    public AvatarUploadTask avatarUploadTask;
    /**
     * Drawable resource id of the chosen avatar; the nextArrow handler turns it into a resource
     * entry name before saving, and the default matches one of the rows below.
     */
    public int selectedAvatar = R.drawable.avatar_myfl;

    /**
     * While true, the pulse on nextButton restarts itself each time it ends; setting it false lets
     * the running cycle end and clear instead.
     */
    public boolean animationsEnabled = true;
    /**
     * The pulse animation currently playing; startTileAnimation replaces it on every cycle, so
     * resetTileAnimation always acts on the newest instance.
     */
    public Animation tileAnimation;
    /**
     * True when onCreate restored a slide index above 0; both swipe handlers then flip without
     * transition animations.
     */
    public boolean resumedFromSave;

    /**
     * Read by the swipe logic: while it is empty, a left swipe on slide 2 does not advance, and
     * nextButton is not shown after moving from slide 1 to slide 2.
     */
    public ArrayList<Integer> pendingIds = new ArrayList<>();
    /**
     * Each row holds a drawable id and a selection flag (1 selected, 0 not); selectAvatar leaves
     * at most one flag set, and the nine rows give the grid nine cells.
     */
    public int avatarOptions[][] = {
            {R.drawable.avatar_fyfd, 0},
            {R.drawable.avatar_mofm, 0},
            {R.drawable.avatar_mofb, 0},
            {R.drawable.avatar_fodb, 0},
            {R.drawable.avatar_myfl, 0},
            {R.drawable.avatar_fyfn, 0},
            {R.drawable.avatar_mydr, 0},
            {R.drawable.avatar_fofn, 0},
            {R.drawable.avatar_myfn, 0}
    };

    /**
     * Remembers that the keyboard was seen open on slide 0, so the closed event is tracked only
     * once after an open.
     */
    public boolean keyboardOpen = false;

    /**
     * Click listener with an empty body; clicking a view that uses it does nothing.
     */
    public View.OnClickListener noopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    /**
     * Hands the url, the action mode and the post parameters to SyncService, which records them as
     * an unsynced call to send later; a JSONException drops the call and is printed only in debug
     * mode.
     */
    public final void queueServerCall(String url, String mode, ArrayList<CAServerParameter> postData) {
        try {
            SyncService.updateUnsyncedUrls(this, url, mode, postData, false);
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
    }

    /**
     * Reads the slide already on screen and moves the emphasis to its dot: every dot is reset to
     * alpha 0.54, the new dot grows to 1.2 times and the dot it came from shrinks back. "right"
     * means the user moved forward and anything else means back; for example, a forward move that
     * lands on child 2 shrinks dot2, grows dot3 and sets dot3 to alpha 1.
     */
    public final void animateCircleIndicators(String direction) {
        // appearing animation
        ScaleAnimation appear = new ScaleAnimation(1, 1.2f, 1, 1.2f, density * 5, density * 5);
        ScaleAnimation disappear = new ScaleAnimation(1.2f, 1, 1.2f, 1, density * 5, density * 5);

        // Time period & start delay
        appear.setDuration(400);
        appear.setStartOffset(0);
        appear.setFillAfter(true);

        // Time period & start delay
        disappear.setDuration(400);
        disappear.setStartOffset(0);
        disappear.setFillAfter(true);

        // Clears the scale kept by earlier runs from all six dots, so that only the pair animated
        // below ends up scaled.
        clearCircleAnimations();
        dot1.setAlpha(0.54f);
        dot2.setAlpha(0.54f);
        dot3.setAlpha(0.54f);
        dot4.setAlpha(0.54f);
        dot5.setAlpha(0.54f);
        dot6.setAlpha(0.54f);
        // On child 0 a forward call animates dot1 to dot2, while any other direction returns the
        // emphasis from dot2 to dot1.
        if (slideFlipper.getDisplayedChild() == 0) {
            if(direction.equalsIgnoreCase("right")) {
                dot1.startAnimation(disappear);
                dot2.startAnimation(appear);
                dot2.setAlpha(1f);
            }else{
                dot2.startAnimation(disappear);
                dot1.startAnimation(appear);
                dot1.setAlpha(1f);
            }

        } else if (slideFlipper.getDisplayedChild() == 1) {
            dot2.setAlpha(1f);
            if(direction.equalsIgnoreCase("right")) {
                dot1.startAnimation(disappear);
                dot2.startAnimation(appear);
            }else{
                dot2.startAnimation(appear);
                dot3.startAnimation(disappear);
            }
        } else if (slideFlipper.getDisplayedChild() == 2) {
            dot3.setAlpha(1f);
            if(direction.equalsIgnoreCase("right")) {
                dot2.startAnimation(disappear);
                dot3.startAnimation(appear);
            }else{
                dot3.startAnimation(appear);
                dot4.startAnimation(disappear);

            }
        } else if (slideFlipper.getDisplayedChild() == 3) {
            dot4.setAlpha(1f);
            if(direction.equalsIgnoreCase("right")) {
                dot3.startAnimation(disappear);
                dot4.startAnimation(appear);
            }else{
                dot4.startAnimation(appear);
                dot5.startAnimation(disappear);

            }
        } else if (slideFlipper.getDisplayedChild() == 4) {
            dot5.setAlpha(1f);
            if(direction.equalsIgnoreCase("right")) {
                dot4.startAnimation(disappear);
                dot5.startAnimation(appear);
            }else{
                dot5.startAnimation(appear);
                dot6.startAnimation(disappear);
            }

        } else if (slideFlipper.getDisplayedChild() == 5) {
            dot6.setAlpha(1f);
            if(direction.equalsIgnoreCase("right")) {
                dot5.startAnimation(disappear);
                dot6.startAnimation(appear);

            }
        }
    }

    /**
     * Enters from one full parent width to the right (1.0) and settles at 0 over 400 ms, speeding
     * up as it goes; it is paired with createSlideInFromRight's out-to-left partner for forward
     * moves.
     */
    public final Animation createSlideInFromRight() {
        TranslateAnimation flipInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);

        flipInAnimation.setDuration(400);
        flipInAnimation.setInterpolator(new AccelerateInterpolator());
        return flipInAnimation;
    }

    /**
     * Same as the right-hand version but starts one parent width to the left (-1.0); swipeListener
     * pairs it with createSlideOutToRight when going back.
     */
    public final Animation createSlideInFromLeft() {
        TranslateAnimation flipInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);

        flipInAnimation.setDuration(400);
        flipInAnimation.setInterpolator(new AccelerateInterpolator());
        return flipInAnimation;
    }

    /**
     * Moves the outgoing slide from 0 to one parent width left (-1.0) in 400 ms; used with
     * createSlideInFromRight for forward moves.
     */
    public final Animation createSlideOutToLeft() {
        TranslateAnimation flipInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);

        flipInAnimation.setDuration(400);
        flipInAnimation.setInterpolator(new AccelerateInterpolator());
        return flipInAnimation;
    }

    /**
     * Moves the outgoing slide from 0 to one parent width right (1.0); used with
     * createSlideInFromLeft when going back.
     */
    public final Animation createSlideOutToRight() {
        TranslateAnimation flipInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);

        flipInAnimation.setDuration(400);
        flipInAnimation.setInterpolator(new AccelerateInterpolator());
        return flipInAnimation;
    }

    /**
     * Saves the name locally as first name with an empty last name, updates it through
     * LoginSignupUtility on a separate thread, and, if a user id is stored, queues a server update
     * through queueServerCall so SyncService sends it later instead of it being sent here.
     */
    public final void storeUserName(final String name,final String source) {
        Preferences.put(StartupScreen.this, "USER_FIRSTNAME", name);
        Preferences.put(StartupScreen.this, "USER_LASTNAME", "");

        // The thread is started and not joined, so this method returns at once and the update runs
        // in parallel with the queueing below.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoginSignupUtility.updateUserName(getApplicationContext(), name, "",source);
            }
        }).start();
        // -1 is the default for a missing USER_ID; with no stored id, or with a null or empty
        // name, no server update is queued.
        int userId = Preferences.get(StartupScreen.this, "USER_ID", -1);

        if (userId > -1 && name != null && !name.isEmpty()) {
            //queue call for updation in server
            ArrayList<CAServerParameter> postData = new ArrayList<CAServerParameter>();
            postData.add(new CAServerParameter("userId", String.valueOf(userId)));
            postData.add(new CAServerParameter("firstName", name));
            postData.add(new CAServerParameter("lastName", ""));
            queueServerCall("https://new.example/", "updateUserNameForAndroid", postData);
        }
    }

    /**
     * Sizes the top illustrations of slides 1 to 4 from the screen height, using integer
     * arithmetic in pixels. circleSize is the larger of 200 dp and half of (screenHeightDp - 145)
     * dp, and the container is one sixth larger than the circle; for example, density 2 and
     * screenHeightDp 700 give max(400, 555) = 555 px for the circle and 555 + 27750 / 300 = 647 px
     * for the container.
     */
    public final void resizeScreenLayouts() {
        int imageSize, containerSize, circleSize;
        int factor = 50;
        int containerWeight = 300;
        int circleWeight = 250;
        int image1Weight = 100;
        int image2Weight = 100;
        int image3Weight = 100;
        int image4Weight = 150;
        float topContainerMargin = 45;
        RelativeLayout screenTopContainer;
        LinearLayout screenCircle;
        ImageView screenImage;

        // screen 1 layout resizing
        screenTopContainer = (RelativeLayout) findViewById(R.id.screen_1_top_container);
        screenCircle = (LinearLayout) findViewById(R.id.screen_1_circle);

        circleSize = (int) (200 * density);
        float screenHeightForCircle = screenHeightDp - topContainerMargin - 100;
        // The max keeps the circle at 200 dp or more on short screens, while taller screens let it
        // grow with the height.
        circleSize = Math.max(circleSize, (int) (screenHeightForCircle * density / 2));
        containerSize = circleSize + ((circleSize * factor) / containerWeight);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) screenTopContainer.getLayoutParams();
        rlp.width = containerSize;
        rlp.height = containerSize;
        screenTopContainer.setLayoutParams(rlp);
        rlp = (RelativeLayout.LayoutParams) screenCircle.getLayoutParams();
        rlp.width = circleSize;
        rlp.height = circleSize;
        screenCircle.setLayoutParams(rlp);

        screenImage = (ImageView) findViewById(R.id.screen_1_image_1);
        rlp = (RelativeLayout.LayoutParams) screenImage.getLayoutParams();
        // Image sizes are fractions of the circle out of circleWeight 250; with the 555 px circle,
        // image 1 is 555 * 100 / 250 = 222 px.
        imageSize = (circleSize * image1Weight) / circleWeight;
        rlp.width = imageSize;
        rlp.height = imageSize;
        screenImage.setLayoutParams(rlp);

        screenImage = (ImageView) findViewById(R.id.screen_1_image_2);
        rlp = (RelativeLayout.LayoutParams) screenImage.getLayoutParams();
        imageSize = (circleSize * image2Weight) / circleWeight;
        rlp.width = imageSize;
        rlp.height = imageSize;
        // These margins also scale with the circle, so the image keeps the same relative spot: 555
        // * 30 / 250 = 66 px from the top and the left.
        rlp.topMargin = (circleSize * 30) / circleWeight;
        rlp.leftMargin = (circleSize * 30) / circleWeight;
        screenImage.setLayoutParams(rlp);

        screenImage = (ImageView) findViewById(R.id.screen_1_image_3);
        rlp = (RelativeLayout.LayoutParams) screenImage.getLayoutParams();
        imageSize = (circleSize * image3Weight) / circleWeight;
        rlp.width = imageSize;
        rlp.height = imageSize;
        rlp.topMargin = (circleSize * 80) / circleWeight;
        rlp.leftMargin = (circleSize * 90) / circleWeight;
        screenImage.setLayoutParams(rlp);

        screenImage = (ImageView) findViewById(R.id.screen_1_image_4);
        rlp = (RelativeLayout.LayoutParams) screenImage.getLayoutParams();
        imageSize = (circleSize * image4Weight) / circleWeight;
        rlp.width = imageSize;
        rlp.height = imageSize;
        // Here the margins scale with the image itself out of 150; a 333 px image (555 * 150 /
        // 250) gets a 24 px bottom margin and a 57 px right margin.
        rlp.bottomMargin = (imageSize * 11) / 150;
        rlp.rightMargin = (imageSize * 26) / 150;
        screenImage.setLayoutParams(rlp);


        // screen 2 layout resizing
        screenTopContainer = (RelativeLayout) findViewById(R.id.screen_2_top_container);
        screenCircle = (LinearLayout) findViewById(R.id.screen_2_circle);
        rlp = (RelativeLayout.LayoutParams) screenTopContainer.getLayoutParams();
        rlp.width = containerSize;
        rlp.height = containerSize;
        screenTopContainer.setLayoutParams(rlp);
        rlp = (RelativeLayout.LayoutParams) screenCircle.getLayoutParams();
        rlp.width = circleSize;
        rlp.height = circleSize;
        screenCircle.setLayoutParams(rlp);

        screenImage = (ImageView) findViewById(R.id.screen_2_image_1);
        rlp = (RelativeLayout.LayoutParams) screenImage.getLayoutParams();
        imageSize = (circleSize * 200) / 250;
        rlp.width = imageSize;
        rlp.height = imageSize;
        screenImage.setLayoutParams(rlp);

        screenImage = (ImageView) findViewById(R.id.screen_2_image_2);
        rlp = (RelativeLayout.LayoutParams) screenImage.getLayoutParams();
        imageSize = (circleSize * 60) / 250;
        rlp.width = imageSize;
        rlp.height = imageSize;
        // Evaluated left to right with integer division: with a 647 px container, 647 * 60 / 300 =
        // 129, then 129 * 35 / 60 = 75 px for both the right and bottom margins.
        rlp.rightMargin = rlp.bottomMargin = (((containerSize * 60) / 300) * 35) / 60;
        screenImage.setLayoutParams(rlp);

        // screen 3 layout resizing
        screenTopContainer = (RelativeLayout) findViewById(R.id.screen_3_top_container);
        screenCircle = (LinearLayout) findViewById(R.id.screen_3_circle);
        rlp = (RelativeLayout.LayoutParams) screenTopContainer.getLayoutParams();
        rlp.width = containerSize;
        rlp.height = containerSize;
        screenTopContainer.setLayoutParams(rlp);
        rlp = (RelativeLayout.LayoutParams) screenCircle.getLayoutParams();
        rlp.width = circleSize;
        rlp.height = circleSize;
        screenCircle.setLayoutParams(rlp);

        screenImage = (ImageView) findViewById(R.id.screen_3_image_1);
        rlp = (RelativeLayout.LayoutParams) screenImage.getLayoutParams();
        // The small images of slide 3 have their margins given in units of their own size; for
        // image 2 with a 555 px circle, size 66 px gives a 44 px top margin (66 * 20 / 30) and a
        // 242 px left margin (66 * 110 / 30).
        imageSize = (circleSize * 170) / 250;
        rlp.width = imageSize;
        rlp.height = imageSize;
        screenImage.setLayoutParams(rlp);

        screenImage = (ImageView) findViewById(R.id.screen_3_image_2);
        rlp = (RelativeLayout.LayoutParams) screenImage.getLayoutParams();
        imageSize = (circleSize * 30) / 250;
        rlp.width = imageSize;
        rlp.height = imageSize;
        rlp.topMargin = (imageSize * 20) / 30;
        rlp.leftMargin = (imageSize * 110) / 30;
        screenImage.setLayoutParams(rlp);

        screenImage = (ImageView) findViewById(R.id.screen_3_image_3);
        rlp = (RelativeLayout.LayoutParams) screenImage.getLayoutParams();
        imageSize = (circleSize * 30) / 250;
        rlp.width = imageSize;
        rlp.height = imageSize;
        rlp.topMargin = (imageSize * 50) / 30;
        rlp.leftMargin = (imageSize * 190) / 30;
        screenImage.setLayoutParams(rlp);

        screenImage = (ImageView) findViewById(R.id.screen_3_image_4);
        rlp = (RelativeLayout.LayoutParams) screenImage.getLayoutParams();
        imageSize = (circleSize * 30) / 250;
        rlp.width = imageSize;
        rlp.height = imageSize;
        rlp.topMargin = (imageSize * 100) / 30;
        rlp.leftMargin = (imageSize * 30) / 30;
        screenImage.setLayoutParams(rlp);

        screenImage = (ImageView) findViewById(R.id.screen_3_image_5);
        rlp = (RelativeLayout.LayoutParams) screenImage.getLayoutParams();
        imageSize = (circleSize * 20) / 250;
        rlp.width = imageSize;
        rlp.height = imageSize;
        rlp.topMargin = (imageSize * 60) / 20;
        rlp.leftMargin = (imageSize * 90) / 20;
        screenImage.setLayoutParams(rlp);

        screenImage = (ImageView) findViewById(R.id.screen_3_image_6);
        rlp = (RelativeLayout.LayoutParams) screenImage.getLayoutParams();
        imageSize = (circleSize * 10) / 250;
        rlp.width = imageSize;
        rlp.height = imageSize;
        rlp.topMargin = (imageSize * 40) / 10;
        rlp.leftMargin = (imageSize * 140) / 10;
        screenImage.setLayoutParams(rlp);

        screenImage = (ImageView) findViewById(R.id.screen_3_image_7);
        rlp = (RelativeLayout.LayoutParams) screenImage.getLayoutParams();
        imageSize = (circleSize * 15) / 250;
        rlp.width = imageSize;
        rlp.height = imageSize;
        rlp.topMargin = (imageSize * 50) / 15;
        rlp.leftMargin = (imageSize * 170) / 15;
        screenImage.setLayoutParams(rlp);

        screenImage = (ImageView) findViewById(R.id.screen_3_image_8);
        rlp = (RelativeLayout.LayoutParams) screenImage.getLayoutParams();
        imageSize = (circleSize * 15) / 250;
        rlp.width = imageSize;
        rlp.height = imageSize;
        rlp.topMargin = (imageSize * 100) / 15;
        rlp.leftMargin = (imageSize * 240) / 15;
        screenImage.setLayoutParams(rlp);

        // screen 4 layout resizing
        screenTopContainer = (RelativeLayout) findViewById(R.id.screen_4_top_container);
        screenCircle = (LinearLayout) findViewById(R.id.screen_4_circle);
        rlp = (RelativeLayout.LayoutParams) screenTopContainer.getLayoutParams();
        rlp.width = containerSize;
        rlp.height = containerSize;
        screenTopContainer.setLayoutParams(rlp);
        rlp = (RelativeLayout.LayoutParams) screenCircle.getLayoutParams();
        rlp.width = circleSize;
        rlp.height = circleSize;
        screenCircle.setLayoutParams(rlp);

        screenImage = (ImageView) findViewById(R.id.screen_4_image_1);
        rlp = (RelativeLayout.LayoutParams) screenImage.getLayoutParams();
        // Only the width is set for this image, so its height comes from the layout, and its top
        // margin is 94/250 of that width.
        imageSize = (circleSize * 250) / 250;
        rlp.width = imageSize;
        rlp.topMargin = (imageSize * 94) / 250;
        screenImage.setLayoutParams(rlp);

        screenImage = (ImageView) findViewById(R.id.screen_4_image_2);
        rlp = (RelativeLayout.LayoutParams) screenImage.getLayoutParams();
        imageSize = (circleSize * 200) / 250;
        rlp.width = imageSize;
        rlp.height = imageSize;
        screenImage.setLayoutParams(rlp);

        screenImage = (ImageView) findViewById(R.id.screen_4_image_3);
        rlp = (RelativeLayout.LayoutParams) screenImage.getLayoutParams();
        imageSize = (circleSize * 40) / 250;
        rlp.width = imageSize;
        rlp.height = imageSize;
        // Evaluated left to right: 555 * 50 / 250 = 111, then 111 * 40 / 50 = 88 px for both top
        // and left margins.
        rlp.topMargin = rlp.leftMargin = (circleSize * factor) / 250 * 40 / 50;
        screenImage.setLayoutParams(rlp);
    }

    /**
     * Records the avatar's drawable id, marks only that row as selected, redraws the grid, and
     * registers the id as text in an analytics super property. It then clicks nextArrow from code,
     * so a tap on an avatar at once runs the next-step handler that saves the avatar and opens
     * NewMainActivity; both orientation branches do the same.
     */
    public final void selectAvatar(View view, int index) {
        selectedAvatar = avatarOptions[index][0];

        if(index != 9) {
            // Every flag is cleared before the chosen one is set, which keeps at most one avatar
            // selected.
            for (int i = 0; i < avatarOptions.length; i++) {
                avatarOptions[i][1] = 0;
            }
            avatarOptions[index][1] = 1;
            avatarAdapter.notifyDataSetChanged();

            CAMixPanel.registerSuperProperties(
                    new String[]{
                            "Intro Screen:Avatar Selected"
                    },
                    new String[]{
                            String.valueOf(avatarOptions[index][0])
                    }
            );

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // callOnClick exists only from API 15 (ICE_CREAM_SANDWICH_MR1) on; older versions
                // use performClick, and either way nextArrow's listener runs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    nextArrow.callOnClick();
                } else {
                    nextArrow.performClick();
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    nextArrow.callOnClick();
                } else {
                    nextArrow.performClick();
                }
            }

        }
    }

    /**
     * Uploads the avatar name saved under PROFILE_IMAGE, which the nextArrow handler writes just
     * before calling this; an empty stored value means no upload is started.
     */
    public final void uploadProfileImage() {
        String imageUrl = Preferences.get(getApplicationContext(), "PROFILE_IMAGE", "");
        if (!"".equals(imageUrl)) {

            // cancel(true) on the earlier task makes its doInBackground return early only if it
            // has not yet passed its isCancelled check.
            if (avatarUploadTask != null) {
                avatarUploadTask.cancel(true);
            }
            avatarUploadTask = new AvatarUploadTask();
            // From API 11 on, the task runs on the shared thread pool, so it does not wait behind
            // other AsyncTasks on the serial default executor.
            if (Build.VERSION.SDK_INT >= 11)
                avatarUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUrl);
            else
                avatarUploadTask.execute(imageUrl);
        }
    }

    /**
     * Posts the chosen avatar to the server, or queues it through SyncService when offline, when
     * the request fails or when the reply lacks "success". It always returns null.
     */
    public class AvatarUploadTask extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... params) {
            if (isCancelled()) { //returns true if cancel called on this asyncTask
                return null;
            }
            // When the stored user id equals this fixed string, the task returns without sending
            // or queueing anything.
            if ("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB".equals(UserEarning.getUserId(getApplicationContext())))
                return null;

            String imageUrl = params[0];

            // The queued retries use this url, while the live call below goes through
            // callPHPActionSync with only the action name "addAvatar".
            String url = "https://mail.example/english-app/home.php";
            ArrayList<CAServerParameter> postData = new ArrayList<CAServerParameter>();
            try {
                postData.add(new CAServerParameter("avatar", imageUrl));
                postData.add(new CAServerParameter("user_action", "true"));
                // The user id from UserEarning is sent as the email field, the same value checked
                // above.
                postData.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
                if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                    // A response that is not JSON throws JSONException, and an IOException also
                    // ends here; both cases queue the call too, so the avatar is retried whenever
                    // the upload did not succeed.
                    String response = CAServerInterface.callPHPActionSync(StartupScreen.this, "addAvatar", postData);
                    JSONObject responseJson = new JSONObject(response);
                    // Any reply without a "success" key counts as a failure, whatever else it
                    // contains.
                    if (!responseJson.has("success")) { //api call failed
                        queueServerCall(url, "addAvatar", postData);
                    }
                } else { //no internet
                    queueServerCall(url, "addAvatar", postData);
                }
            } catch (IOException e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
                queueServerCall(url, "addAvatar", postData);
            } catch (JSONException e) {
                e.printStackTrace();
                queueServerCall(url, "addAvatar", postData);
            }

            return null;
        }

        /**
         * Nothing runs on the main thread when the task finishes; the result is always null.
         */
        @Override
        public void onPostExecute(String result) {
        }
    }

    /**
     * Detaches the animation from each dot; because the scale animations use fillAfter, this is
     * what returns a grown dot to its normal size.
     */
    public final void clearCircleAnimations() {
        dot1.setAnimation(null);
        dot2.setAnimation(null);
        dot3.setAnimation(null);
        dot4.setAnimation(null);
        dot5.setAnimation(null);
        dot6.setAnimation(null);
    }

    /**
     * Loads the pulse animation and, at each end, starts a fresh one while animationsEnabled is
     * true, which makes the pulse loop without end; once the flag is false, the next end clears
     * the animation instead. The start is posted to the view's queue so it runs after the current
     * UI work, and any error there is swallowed and printed only in debug mode.
     */
    public final void startTileAnimation(final View tile) {
        tileAnimation = AnimationUtils.loadAnimation(this, R.anim.homework_tile_anim);
        tileAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (animationsEnabled) {
                    startTileAnimation(tile);
                } else {
                    tile.clearAnimation();
                }
            }
        });
        tile.post(new Runnable() {
            @Override
            public void run() {
                try {
                    tile.setVisibility(View.VISIBLE);
                    tile.startAnimation(tileAnimation);
                } catch (Throwable e) {
                    if (CAUtility.isDebugModeOn)
                        CAUtility.printStackTrace(e);
                }
            }
        });
    }

    /**
     * Callers set animationsEnabled to false before calling this, so that if the end listener
     * still runs, it clears the tile instead of starting another cycle.
     */
    public final void resetTileAnimation(View tile) {
        tile.clearAnimation();
        if (tileAnimation == null) {
            return;
        }
        // Resetting and dropping the stored instance means a later startTileAnimation builds a new
        // one instead of reusing a stopped animation.
        tileAnimation.reset();
        tileAnimation = null;
    }

    /**
     * Sends this screen's name to analytics each time the window is attached.
     */
    @Override
    public void onAttachedToWindow() {
        CAAnalyticsUtility.sendScreenName(this);
        super.onAttachedToWindow();
    }

    /**
     * On slide 0, Back leaves the activity with the reverse slide transition; on any other slide
     * it acts like a right swipe and goes back one slide. nextButton is made visible in both
     * cases.
     */
    @Override
    public void onBackPressed() {
        if (slideFlipper.getDisplayedChild() == 0) {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        } else {
            swipeListener.onSwipeRight();
        }

        nextButton.setVisibility(View.VISIBLE);
    }

    /**
     * Set as the flipper's touch listener in onCreate; right swipes go back, left swipes go
     * forward, and top and bottom swipes do nothing.
     */
    public OnSwipeTouchListener swipeListener = new OnSwipeTouchListener() {
        @Override
        public void onSwipeRight() {
            Log.d("Manual", "Inside onSwipeRight");
            // After a restore, the flipper changes slides without transitions; otherwise the
            // previous slide comes in from the left and the current one leaves to the right.
            if (resumedFromSave) {
                slideFlipper.setInAnimation(null);
                slideFlipper.setOutAnimation(null);
            } else {
                slideFlipper.setInAnimation(createSlideInFromLeft());
                slideFlipper.setOutAnimation(createSlideOutToRight());
            }


            // On slide 0 a right swipe does nothing at all, including the dot update.
            if (slideFlipper.getDisplayedChild() != 0) {

                Log.d("Manual", "Inside onSwipeRight -- flipper is " + slideFlipper.getDisplayedChild() + "Size: " + pendingIds.size());
                if(slideFlipper.getDisplayedChild() == 3 && pendingIds.size() > 0){
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    Log.d("Margin", "5");
                    params.bottomMargin = 100;
                }


                try {
                    // A missing UTM_B2B_DETAILS value defaults to "{}", which parses to an empty
                    // object, so has() fails and only the organizationId test can match.
                    JSONObject data = new JSONObject(Preferences.get(getApplicationContext(), "UTM_B2B_DETAILS", "{}"));
                    // For B2B users on slides 3 or 4, or organization users on slide 3, this extra
                    // showPrevious plus the one below moves back two slides, matching the dot3
                    // hidden for such users in onCreate; for example, a B2B user on child 3 lands
                    // on child 1.
                    if ((data.has("utm_b2b_user") && data.getBoolean("utm_b2b_user") && (slideFlipper.getDisplayedChild() == 3 || slideFlipper.getDisplayedChild() == 4)
                            || (slideFlipper.getDisplayedChild() == 3 || slideFlipper.getDisplayedChild() == 3) && Defaults.getInstance(getApplicationContext()).organizationId != 0)) {

                        Log.d("SHow", "1");
                        slideFlipper.showPrevious();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("SHow", "2");
                slideFlipper.showPrevious();
                Log.d("Manual", "NextButton visi 1");
                nextButton.setVisibility(View.VISIBLE);
                animateCircleIndicators("left");
            }
        }

        @Override
        public void onSwipeLeft() {
            Log.d("Manual", "Inside onSwipeLeft");
            if (resumedFromSave) {
                slideFlipper.setInAnimation(null);
                slideFlipper.setOutAnimation(null);
            } else {
                slideFlipper.setInAnimation(createSlideInFromRight());
                slideFlipper.setOutAnimation(createSlideOutToLeft());
            }
            animationsEnabled = false;
            resetTileAnimation(nextButton);
            nextButton.setVisibility(View.GONE);
            // Child 3 is where left swipes stop: from there no flip is made.
            if (slideFlipper.getDisplayedChild() != 3) {
                Log.d("Manual", "Inside swipeLeft--  flipper is " + slideFlipper.getDisplayedChild());
                // From the avatar slide, the user moves on only if some avatar row is flagged;
                // nextButton then comes back only when pendingIds is not empty.
                if(slideFlipper.getDisplayedChild() == 1){
                    for(int i = 0 ; i < avatarOptions.length;i++){
                        if(avatarOptions[i][1] == 1){
                            Log.d("Manual", "NextButton visi 2");
                            Log.d("SHow", "3");
                            slideFlipper.showNext();

                            if(pendingIds.size() > 0){
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                Log.d("Margin", "6");
                                params.bottomMargin = 100;
                            }else{
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                Log.d("Margin", "7");
                                params.bottomMargin = 0;
                            }
                            try {
                                JSONObject data = new JSONObject(Preferences.get(getApplicationContext(), "UTM_B2B_DETAILS", "{}"));
                                if ((data.has("utm_b2b_user") && data.getBoolean("utm_b2b_user")) || Defaults.getInstance(getApplicationContext()).organizationId != 0) {
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if(pendingIds.size() > 0){
                                Log.d("Manual", "NextButton visi 4");
                                nextButton.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                    }

                }else if(slideFlipper.getDisplayedChild() == 0){
                    String userName = nameField.getText().toString();
                    Log.d(" Manual", "name iis " + userName);
                    if (userName != null && !userName.isEmpty()) {
                        Log.d("SHow", "4");
                        slideFlipper.showNext();
                        Log.d("Manual", "NextButton visi 3");
                        for(int i = 0 ; i < avatarOptions.length;i++){
                            if(avatarOptions[i][1] == 1){
                                Log.d("Manual", "NextButton visi 2");
                                nextButton.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }
                }else if(slideFlipper.getDisplayedChild() == 2) {
                    if (pendingIds.size() > 0) {
                        Log.d("Manual", "NextButton visi 4");
                        Log.d("SHow", "5");
                        slideFlipper.showNext();
                    }
                }else{
                    Log.d("SHow", "6");
                    slideFlipper.showNext();
                }

                animateCircleIndicators("right");
            }

            // Once on slide 1, after a flip or not, the intro is marked seen, the timer is
            // cancelled, skip and the arrow are hidden, and users on day 1 or earlier with no
            // course data get STARTUP_SCREEN_SHOW_ACTIVITY turned off.
            if (slideFlipper.getDisplayedChild() == 1) {
                Preferences.put(getApplicationContext(), "HAVE_SEEN_NEW_STARTUP_SCREEN", true);
                if (slideTimer != null) {
                    slideTimer.cancel();
                }

                skipButton.setVisibility(View.INVISIBLE);
                nextArrow.setVisibility(View.INVISIBLE);
                if (new DailyTask(StartupScreen.this).getCurrentDay() <= 1 && !hasCourseData) {
                    Preferences.put(getApplicationContext(), "STARTUP_SCREEN_SHOW_ACTIVITY", false);
                }
            }
        }

        @Override
        public void onSwipeBottom() {
        }

        @Override
        public void onSwipeTop() {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the flipper, restores the slide, wires every listener, sizes the layouts and sets
        // the starting dot state; the steps are ordered so density is known before resizing and
        // the adapter exists before avatar clicks are wired.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_startup_screen);

        // The timer is created here so the cancel calls elsewhere have a non-null target.
        slideTimer = new Timer();
        slideFlipper = (ViewFlipper) findViewById(R.id.flipper);
        // Forward transitions are the default; the swipe handlers change them for backward moves.
        slideFlipper.setInAnimation(createSlideInFromRight());
        slideFlipper.setOutAnimation(createSlideOutToLeft());

        // The slide index comes from onSaveInstanceState; only a value above 0 switches the
        // flipper and sets resumedFromSave.
        int currentSlide = 0;
        if (savedInstanceState != null) {
            currentSlide = savedInstanceState.getInt("currentSlide", 0);
        }
        if (currentSlide > 0) {
            slideFlipper.setDisplayedChild(currentSlide);
            resumedFromSave = true;
        }

        skipButton = (TextView) findViewById(R.id.skipIntro);
        nextArrow = (LinearLayout) findViewById(R.id.nextArrow);
        dot1 = (Button) findViewById(R.id.circle1);
        dot2 = (Button) findViewById(R.id.circle2);
        dot3 = (Button) findViewById(R.id.circle3);
        dot4 = (Button) findViewById(R.id.circle4);
        dot5 = (Button) findViewById(R.id.circle5);
        dot6 = (Button) findViewById(R.id.circle6);

        rootLayout = (RelativeLayout)findViewById(R.id.rootView);

        CAMixPanel.track(
                "Intro Started",
                "",
                ""
        );
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        Log.d("Margin", "1");
        params.bottomMargin = 0;
        // B2B or organization users get dot3 hidden and everyone gets dot4 hidden; if the stored
        // JSON fails to parse, dot4 stays visible because it is set after the check inside the
        // try.
        try {
            JSONObject data = new JSONObject(Preferences.get(getApplicationContext(), "UTM_B2B_DETAILS", "{}"));
            if ((data.has("utm_b2b_user") && data.getBoolean("utm_b2b_user")) || Defaults.getInstance(getApplicationContext()).organizationId != 0) {
                dot3.setVisibility(View.GONE);

            }
            dot4.setVisibility(View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                rootLayout.getWindowVisibleDisplayFrame(r);

                // Compares the root view's height with the visible window frame; with a 1920 px
                // root and a visible frame 1100 px tall, the difference of 820 px counts as an
                // open keyboard.
                int heightDiff = rootLayout.getRootView().getHeight() - (r.bottom - r.top);
                // The opened event is tracked on every layout pass while the difference stays
                // above 100 px on slide 0, while the closed event fires once per open because
                // keyboardOpen is reset.
                if (heightDiff > 100 && slideFlipper.getDisplayedChild() == 0) { // if more than 100 pixels, its probably a keyboard...
                    keyboardOpen = true;
                    CAMixPanel.track("Intro Name: Keyboard opened", "", "");
                } else if (keyboardOpen && slideFlipper.getDisplayedChild() == 0) {
                    keyboardOpen = false;
                    CAMixPanel.track("Intro Name: Keyboard closed", "", "");
                }

            }
        });

        avatarGrid = (GridView) findViewById(R.id.avtaarContainer);

        // Landscape shows five avatars per row; portrait keeps the column count set in the layout.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            avatarGrid.setNumColumns(5);
        }
        avatarAdapter = new ImageAdapter();
        avatarGrid.setAdapter(avatarAdapter);

        nextButton = (LinearLayout) findViewById(R.id.nextButton);
        nameField = (EditText) findViewById(R.id.editName);

        // A name stored earlier fills the field; on slide 0 nextButton is also shown with its
        // pulse, because the text watcher is added later and does not react to this setText.
        String name = Preferences.get(getApplicationContext(), "USER_FIRSTNAME", "");
        if (name != null && !name.isEmpty()) {
            Log.i("IntroApp", "currentSlide: " + currentSlide);
            if (currentSlide == 0) { // only for first page, nameField should not be empty.
                Log.i("IntroApp", "nextButton.setVisibility(: 1");
                Log.d("Manual", "NextButton visi 5");
                nextButton.setVisibility(View.VISIBLE);
                animationsEnabled = true;
                startTileAnimation(nextButton);
            }
            nameField.setText(name);
        }

        // The height comes from the default display's metrics and the density from resources; for
        // example, 1920 px at density 3 gives screenHeightDp 640.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        density = getResources().getDisplayMetrics().density;
        screenHeightDp = outMetrics.heightPixels / density;

        slideFlipper.setOnTouchListener(swipeListener);

        // Skip turns off STARTUP_SCREEN_SHOW_ACTIVITY and tracks the slide number counted from 1.
        // With course data it jumps to child 3 and runs onSwipeLeft, which at child 3 hides
        // nextButton and updates the dots without flipping; without course data it opens
        // NewMainActivity in a new task that replaces this one.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Preferences.put(getApplicationContext(), "STARTUP_SCREEN_SHOW_ACTIVITY", false);
                CAMixPanel.track("Intro: Skip in Screen " + (slideFlipper.getDisplayedChild() + 1), "", "");
                if (hasCourseData) {
                    slideFlipper.setDisplayedChild(3);
                    skipState = 1;
                    swipeListener.onSwipeLeft();

                    skipButton.setVisibility(View.INVISIBLE);
                    nextArrow.setVisibility(View.INVISIBLE);
                } else {
                    Preferences.put(getApplicationContext(), "HAVE_NOT_SEEN_QUICK_INFO", false);
                    Intent intent = new Intent(StartupScreen.this, NewMainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }
        });

        // Main step handler, shared with nextButton and with selectAvatar's programmatic click;
        // nextIndex is the slide the user is trying to reach.
        nextArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int nextIndex = slideFlipper.getDisplayedChild() + 1;
                Log.d("Manual", "nextIndex is " + nextIndex);
                if (nextIndex == 1) { // save name of user if next clicked from name screen.
                    String name = nameField.getText().toString();
                    // Lowercases, then removes "example", the whole word "eg" and "my name is",
                    // before toCamelCase and trim; for example, "eg rain" becomes " rain" before
                    // those last two steps.
                    name = name.toLowerCase(Locale.US).replace("example", "").toLowerCase(Locale.US)
                            .replaceAll("\\beg\\b", "").toLowerCase(Locale.US).replace("my name is", "");
                    name = CAUtility.toCamelCase(name);
                    name = name.trim();
                    if (name != null && !name.isEmpty() && name.length() > 0) {
                        storeUserName(name, "manual");
                    } else {
                        nameField.setText("");
                        nextButton.setVisibility(View.GONE);
                        String msg = getString(R.string.invalid_name);
                        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
                        CAUtility.setToastStyling(toast, getApplicationContext());
                        Typeface specialFont = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                        if (specialFont != null) {
                            CAUtility.setFontToAllTextView(StartupScreen.this, toast.getView(), specialFont);
                        }
                        toast.show();

                        return;
                    }
                }

                // Leaving the avatar slide saves the avatar's resource entry name under
                // FROM_AVATARS and PROFILE_IMAGE, reports it to analytics as an event, a super
                // property and a people property, starts the upload, and opens NewMainActivity in
                // a new task.
                if (nextIndex == 2) { // save avatar and register sueprproperties if next clicked from avatar screen.
                    String avatarResourceName = getResources().getResourceEntryName(selectedAvatar);
                    Preferences.put(StartupScreen.this, "FROM_AVATARS", avatarResourceName);
                    Preferences.put(getApplicationContext(), "PROFILE_IMAGE", avatarResourceName);
                    // Register with Mixpanel analytics
                    CAMixPanel.track(
                            "Avatar: Selected",
                            "Avatar Name",
                            Preferences.get(getApplicationContext(), "PROFILE_IMAGE", "")
                    );
                    CAMixPanel.registerSuperProperties(
                            new String[]{
                                    "Avatar Name"
                            },
                            new String[]{
                                    Preferences.get(getApplicationContext(), "PROFILE_IMAGE", "")
                            }
                    );
                    CAMixPanel.setPeopleProperty("Avatar Name", Preferences.get(getApplicationContext(), "PROFILE_IMAGE", ""));

                    // Must run after PROFILE_IMAGE is written above, since the upload reads the
                    // avatar name from that preference.
                    uploadProfileImage();
                    Preferences.put(getApplicationContext(), "STARTUP_SCREEN_SHOW_ACTIVITY", false);
                    Intent intent = new Intent(StartupScreen.this, NewMainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    try {
                        JSONObject data = new JSONObject(Preferences.get(getApplicationContext(), "UTM_B2B_DETAILS", "{}"));
                        // B2B or organization users are also marked as having seen the intro at
                        // this point.
                        if ((data.has("utm_b2b_user") && data.getBoolean("utm_b2b_user")) || Defaults.getInstance(getApplicationContext()).organizationId != 0) {
                            Preferences.put(getApplicationContext(), "HAVE_SEEN_NEW_STARTUP_SCREEN", true);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (nextIndex == 2) {
                    CAMixPanel.track("Intro: Avatar Next button clicked", "", "");
                } else if (nextIndex == 1) {
                    CAMixPanel.track("Intro Name: Next pressed", "", "");
                }

                // From the avatar slide nothing flips, since the main screen has already been
                // started.
                if (slideFlipper.getDisplayedChild() == 1) {
                    return;
                }
                Log.d("Manual", "NextButton Vsi GOne from button");

                // Otherwise the pulse is stopped and nextButton hidden, forward transitions are
                // forced even after a restore, and the flipper moves on and the dots follow.
                animationsEnabled = false;
                resetTileAnimation(nextButton);
                nextButton.setVisibility(View.GONE);
                slideFlipper.setInAnimation(createSlideInFromRight());
                slideFlipper.setOutAnimation(createSlideOutToLeft());
                Log.d("SHow", "7");
                slideFlipper.showNext();
                animateCircleIndicators("right");

                Log.d("Init", "flip is : " + slideFlipper.getDisplayedChild());
                // showNext wraps to child 0 after the last child, which is the only way to be on
                // child 0 at this point; that case marks the intro seen and hides the controls.
                if (slideFlipper.getDisplayedChild() == 0) {
                    Preferences.put(getApplicationContext(), "HAVE_SEEN_NEW_STARTUP_SCREEN", true);
                    if (slideTimer != null) {
                        slideTimer.cancel();
                    }

                    skipButton.setVisibility(View.INVISIBLE);
                    nextArrow.setVisibility(View.INVISIBLE);
                    if (new DailyTask(StartupScreen.this).getCurrentDay() <= 1 && !hasCourseData) {
                        Preferences.put(getApplicationContext(), "STARTUP_SCREEN_SHOW_ACTIVITY", false);
                    }
                }
            }
        });

        // Forwards to nextArrow using the same API-level choice as selectAvatar.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    nextArrow.callOnClick();
                } else {
                    nextArrow.performClick();
                }
            }
        });

        nameField.addTextChangedListener(new CATextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text on slide 0 shows nextButton and restarts the pulse on every
                // change; empty text, or any other slide, stops the pulse and hides the button.
                if (s.length() > 0 && slideFlipper.getDisplayedChild() == 0) {
                    Log.i("IntroApp", "nextButton.setVisibility(: 3");
                    Log.d("Manual", "NextButton visi 6");
                    nextButton.setVisibility(View.VISIBLE);
                    animationsEnabled = true;
                    startTileAnimation(nextButton);
                } else {
                    Log.i("IntroApp", "nextButton.setVisibility(: 4");
                    animationsEnabled = false;
                    resetTileAnimation(nextButton);
                    nextButton.setVisibility(View.GONE);
                }
            }
        });

        // Called after setAdapter above, so taps on grid cells reach selectAvatar.
        setupAvatarClicks();

        // Runs after density and screenHeightDp are computed, which its sizes depend on.
        resizeScreenLayouts();
        setupAdditional();

        setupExtras();

        try {
            // A course data string of 200 characters or more counts as having course data; any
            // exception leaves hasCourseData false. The listeners wired above read the field only
            // when they run.
            int length = CAUtility.getCourseData(this).length();
            if (length >= 200) {
                hasCourseData = true;
            }
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }

        // Starting dot state: all dimmed, then the dot of the restored or first slide is
        // emphasised below.
        dot1.setAlpha(0.54f);
        dot2.setAlpha(0.54f);
        dot3.setAlpha(0.54f);
        dot4.setAlpha(0.54f);
        dot5.setAlpha(0.54f);
        dot6.setAlpha(0.54f);


        // appearing animation
        ScaleAnimation appear = new ScaleAnimation(1, 1.2f, 1, 1.2f, density * 5, density * 5);
        appear.setDuration(400);
        appear.setStartOffset(0);
        appear.setFillAfter(true);

        if (slideFlipper.getDisplayedChild() == 0) {
            dot1.setAnimation(appear);
            dot1.setAlpha(1f);
        } else if (slideFlipper.getDisplayedChild() == 1) {
            dot2.setAnimation(appear);
            dot2.setAlpha(1f);
        } else if (slideFlipper.getDisplayedChild() == 2) {
            dot3.setAnimation(appear);
            dot3.setAlpha(1f);
        } else if (slideFlipper.getDisplayedChild() == 3) {
            dot4.setAnimation(appear);
            dot4.setAlpha(1f);
            Preferences.put(getApplicationContext(), "HAVE_SEEN_NEW_STARTUP_SCREEN", true);
            if (slideTimer != null) {
                slideTimer.cancel();
            }

            skipButton.setVisibility(View.INVISIBLE);
            nextArrow.setVisibility(View.INVISIBLE);
            if (new DailyTask(StartupScreen.this).getCurrentDay() <= 1 && !hasCourseData) {
                Preferences.put(getApplicationContext(), "STARTUP_SCREEN_SHOW_ACTIVITY", false);
            }
        }
    }

    /**
     * Saves the displayed slide under the key that onCreate reads back, so recreation returns to
     * the same slide.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentSlide", slideFlipper.getDisplayedChild());
    }

    /**
     * Builds one cell per avatarOptions row; getItem returns null and getItemId returns 0, so
     * clicks identify avatars only by position.
     */
    public class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return avatarOptions.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Recycled views skip inflation, so the tablet font scaling is applied only once, when
            // a cell is first created.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.avtaar_choose_grid_item, parent, false);
                if (CAUtility.isTablet(getApplicationContext())) {
                    // For tablet scaling.
                    CAUtility.setFontSizeToAllTextView(getApplicationContext(), view);
                }
            }

            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            ImageView radioButton = (ImageView) view.findViewById(R.id.radioButton);
            imageView.setImageResource(avatarOptions[position][0]);
            Log.d("NEXTButton", "Position is " + position);
            // A flagged row shows the checked green radio at full alpha; the others show the
            // unchecked one at alpha 0.2.
            if (avatarOptions[position][1] == 1) {
                radioButton.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                radioButton.setAlpha(1.0f);
            } else {
                radioButton.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                radioButton.setAlpha(0.2f);
            }
            return view;
        }
    }

    /**
     * Has an empty body; onCreate calls it right after resizeScreenLayouts.
     */
    public final void setupAdditional() {
    }

    /**
     * Routes each grid tap to selectAvatar, with the grid position as the row index into
     * avatarOptions.
     */
    public final void setupAvatarClicks() {
        avatarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                selectAvatar(v, position);
            }
        });

    }

    /**
     * Has an empty body; onCreate calls it after setupAdditional and before the course data check.
     */
    public final void setupExtras() {

    }

}
