/*
 * Lets a user redeem a paid course coupon and, once it is accepted, shows a premium screen with a
 * profile picture, a partner logo and a download progress dialog. onCreate picks the normal or the
 * premium screen by whether Defaults holds a nonzero organizationId. On the normal screen, the
 * Done key or the submit button starts a worker thread that calls validateCoupon. validateCoupon
 * sends the code to the server and waits for the reply; on success it stores preferences, starts a
 * content download service and switches to the premium screen through notifyPremiumActivated.
 * Download progress reaches the dialog through ContentProgressReceiver, which reads static fields
 * of CAB2BContentDownloader, and through onDownlaodProgressUpdate; both share the progressDialog
 * field, which stays null until showPremiumScreen creates it.
 */
package com.SyleNex.settings.b2b;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.tts.CATTSUtility;
import com.SyleNex.common.views.RoundedImageView;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.download.content.CAB2BContentDownloader;
import com.SyleNex.download.content.CABrandedB2BContentDownloader;
import com.SyleNex.imageurlloader.ImageLoader;
import com.SyleNex.japanese.english.ToppersService;
import com.SyleNex.japanese.english.UserRankService;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.settings.reminder.HomeWorkNudgeService;
import com.SyleNex.settings.test.PaidTestStartActivity;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.tasks.TaskBulkDownloader;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * B2B Partnerships Settings Activity
 * Activity to manage the paid course code.
 *
 */
public class B2BPartnerships extends CAActivity implements CAB2BContentDownloader.B2BDownloaderInterface {
    /**
     * Action of the local broadcast that validateCoupon sends after a coupon is accepted with
     * status 1, just before the premium screen is shown.
     */
    public static final String ACTION_AUTHENTICATED = "AUTHENTICATED";
    public TextView link;
    public EditText couponEditBox;
    public Button submitCouponButton;
    public TextView validatingText;
    public LinearLayout normalUserScreen;
    public RoundedImageView userImage;
    public RoundedImageView b2bImage;
    public RelativeLayout b2bImageLayout;

    public TextView premiumUserText;
    public LinearLayout premiumUserScreen;
    public Button startLearningButton;
    /**
     * True while a worker thread runs validateCoupon; it is set inside that thread and cleared in
     * its finally block, and onBackPressed does nothing while it is true.
     */
    public boolean isValidating;
    public Bitmap profileBitmap;
    /**
     * Created on the UI thread by showPremiumScreen only for non-branded partners, so it is null
     * on the normal screen and for branded partners; the receiver and onDestroy check for null
     * before touching it.
     */
    public ProgressDialog progressDialog;
    public FirebaseAnalytics firebaseAnalytics;
    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy, so the same
     * instance must be kept between the two calls.
     */
    public ContentProgressReceiver contentReceiver;
    /**
     * Set in onCreate from the display metrics; loadLogo and loadProfilePicture use it to size
     * images, so 60 dp becomes 60 * density pixels.
     */
    public float density = 0;
    public float screenWidthDp = 0;
    /**
     * Written by loadLogo on a background thread and read by the UI runnable it posts; it stays
     * null when neither the cached file nor the server yields a logo.
     */
    public Bitmap logoBitmap = null;

    /**
     * Downloader callback that updates the dialog message and bar from the value passed in, unlike
     * the receiver, which reads the static percentageCount.
     */
    @Override
    public void onDownlaodProgressUpdate(int val) {
        // The message is the package short name formatted into a string resource; testing builds
        // use a longer resource that also includes the downloader's actualVal, actualFileName and
        // timeElapsed static fields.
        String userSelectedPackageName = Defaults.getInstance(B2BPartnerships.this).shortName;
        String progressDialogString = String.format( getResources().getString(R.string.b2b_lessons_package_string), userSelectedPackageName);
        String progressDialogStringForTest = progressDialogString;
        if (CAUtility.isTestingApk(getApplicationContext())) {
            progressDialogStringForTest = String.format(getResources().getString(R.string.b2b_lessons_package_string_test), userSelectedPackageName, CAB2BContentDownloader.actualVal, CAB2BContentDownloader.actualFileName, String.valueOf(CAB2BContentDownloader.timeElapsed));
        }

        progressDialog.setMessage(progressDialogStringForTest);
        progressDialog.setProgress(val);
        Log.d("ProgressDialog","val: "+val);
        // This callback dismisses the dialog only when val is exactly 94; any other value,
        // including values above 94, only moves the bar, and dismissal at 100 or more is handled
        // by ContentProgressReceiver.
        if (val == 94) {
            Log.d("ProgressDialog","dismiss 1");
            progressDialog.dismiss();
        }
    }

    /**
     * Registered in onCreate for local "com.SyleNex.B2BContent" broadcasts and unregistered
     * in onDestroy. Progress comes from the static CAB2BContentDownloader.percentageCount, not
     * from the intent. The "maxVal" extra is only logged.
     */
    public class ContentProgressReceiver extends BroadcastReceiver {

        /**
         * Called for each "com.SyleNex.B2BContent" local broadcast; all dialog work is posted to
         * the UI thread because the dialog is a view owned by that thread.
         */
        @Override
        public void onReceive(Context context, final Intent intent) {
            Log.d("ProgressDialog", "onReceive: ");
            B2BPartnerships.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This first block runs only for non-branded partners; the second block below
                    // runs whatever the branded flag is and repeats the same show and dismiss
                    // logic with a refreshed message, so for non-branded partners each broadcast
                    // applies it twice.
                    if (!Defaults.getInstance(getApplicationContext()).isBrandedB2B) {
                        if (intent.hasExtra("maxVal")) {
                            int maxVal = intent.getIntExtra("maxVal", 0);
                            Log.d("ProgressValue", "maxVal: " + maxVal);
                        }
                        // Null when no premium screen has built the dialog yet, for example when a
                        // broadcast arrives before notifyPremiumActivated has run.
                        if (progressDialog != null) {
                            progressDialog.setProgress((int) CAB2BContentDownloader.percentageCount);
                            // The float is truncated for the bar, so 37.8 shows as 37. A value of
                            // 100 or more closes the dialog, a value from 0 up to just below 100
                            // resets the max to 100 and shows it, and a negative value only sets
                            // the progress, leaving the dialog as it was.
                            if (CAB2BContentDownloader.percentageCount >= 100) {
                                Log.d("ProgressDialog","dismiss 1");
                                progressDialog.dismiss();
                            } else if (CAB2BContentDownloader.percentageCount >= 0) {
                                progressDialog.setMax(100);
                                // Showing a dialog for a finished or destroyed activity fails with
                                // a window token error, so the call is skipped in that state.
                                if (!CAUtility.isActivityDestroyed(B2BPartnerships.this)) {
                                    progressDialog.show();
                                }
                            }
                        }
                    }
                    if (progressDialog != null) {
                        // Rebuilt on every broadcast so the testing-build message follows the
                        // downloader's current file and elapsed time.
                        String userSelectedPackageName = Defaults.getInstance(B2BPartnerships.this).shortName;
                        String progressDialogString = String.format(getResources().getString(R.string.b2b_lessons_package_string), userSelectedPackageName);
                        String progressDialogStringForTest = progressDialogString;
                        if (CAUtility.isTestingApk(getApplicationContext())) {
                            progressDialogStringForTest = String.format(getResources().getString(R.string.b2b_lessons_package_string_test), userSelectedPackageName, CAB2BContentDownloader.actualVal, CAB2BContentDownloader.actualFileName, String.valueOf(CAB2BContentDownloader.timeElapsed));
                        }
                        progressDialog.setMessage(progressDialogStringForTest);
                        progressDialog.setProgress((int) CAB2BContentDownloader.percentageCount);
                        if (CAB2BContentDownloader.percentageCount >= 100) {
                            Log.d("ProgressDialog","dismiss 1");
                            progressDialog.dismiss();
                        } else if (CAB2BContentDownloader.percentageCount >= 0) {
                            progressDialog.setMax(100);
                            if (!CAUtility.isActivityDestroyed(B2BPartnerships.this)) {
                                progressDialog.show();
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reports this screen to analytics each time its window is attached.
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a coupon is being validated. Otherwise the activity finishes and
        // NewMainActivity starts as the root of a cleared task, so the previous back stack of this
        // task is dropped.
        if (!isValidating) {
            super.onBackPressed();
            Log.d("IsTEstutComp","2");
            Intent intent = new Intent(this, NewMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Log.d("BackPress","Pressed");
            startActivity(intent);
            // Slides the main screen in from the left.
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b2b_partnerships);
        Log.d("BackPress","onCreate");
        firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());

        //Init the widgets
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        density = getResources().getDisplayMetrics().density;
        // Screen width in dp; for example, 1080 px at density 2.625 gives about 411.4 dp. loadLogo
        // passes this value, together with density, when it loads the logo.
        screenWidthDp = outMetrics.widthPixels / density;

        link = (TextView) findViewById(R.id.link);
        couponEditBox = (EditText) findViewById(R.id.couponEditBox);
        submitCouponButton = (Button) findViewById(R.id.submitCoupon);
        validatingText = (TextView) findViewById(R.id.validatingText);
        normalUserScreen = (LinearLayout) findViewById(R.id.normalUserScreen);
        b2bImage = (RoundedImageView)findViewById(R.id.b2bImage);
        b2bImageLayout = (RelativeLayout) findViewById(R.id.b2bImageLayout);

        premiumUserText = (TextView) findViewById(R.id.premiumUserText);
        premiumUserScreen = (LinearLayout) findViewById(R.id.premiumUserScreen);
        startLearningButton = (Button) findViewById(R.id.startLearning);
        // Tablets get a 20 sp title instead of the size set in the layout.
        if(CAUtility.isTablet(this)){
            ((TextView) findViewById(R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }

        userImage = (RoundedImageView) findViewById(R.id.userImage);

        // The receiver is registered before the screen is chosen, so broadcasts from a download
        // that is already running reach the dialog once showPremiumScreen has created it.
        contentReceiver = new ContentProgressReceiver();
        IntentFilter filter = new IntentFilter("com.SyleNex.B2BContent");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(contentReceiver, filter);



        // A nonzero organizationId selects the premium screen, whose message is the organization
        // name formatted with Locale.US into the premium string.
        boolean premiumUser = Defaults.getInstance(getApplicationContext()).organizationId != 0;
        if (premiumUser) {
            String message = Defaults.getInstance(getApplicationContext()).organizationName;
            String premiumUserString = getString(R.string.b2b_partnership_premium_user_text);
            message = String.format(Locale.US, premiumUserString, message);

            // Show premium user screen
            showPremiumScreen(message);
        }
        else {
            // Show basic screen
            showNormalScreen();
        }

        /*
         * Handling back button click event
         */
        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back icon takes the same path as the hardware key, including the
                // isValidating guard.
                onBackPressed();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must pair with the registration in onCreate; the dialog is dismissed so it does not
        // outlive the activity's window.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(contentReceiver);
        if(progressDialog!=null)
        {
            progressDialog.dismiss();
        }

    }

    /**
     * Runs on the worker thread started by showPremiumScreen and can block while reading the file
     * or the server. It does nothing for users whose organizationId is zero.
     */
    public final void loadLogo() {
        if (Defaults.getInstance(getApplicationContext()).organizationId != 0) {
            try {
                String packageName = Defaults.getInstance(getApplicationContext()).shortName;
                // The cached logo has a fixed path under the app's files directory that does not
                // depend on the package short name, so only one partner logo is kept.
                String logoFilePath = getApplicationContext().getFilesDir() + "/B2B Images/images/logo.png";

                logoBitmap = CAUtility.downloadIconFromFiles(logoFilePath, screenWidthDp, density);
                // Falls back to the server only when the cached file yields no bitmap and the
                // device is online. The URL is TaskBulkDownloader.BASE_PATH followed by the short
                // name with spaces replaced by %20, so "My Pack" becomes "My%20Pack/logo.png".
                if (logoBitmap == null && CAUtility.isConnectedToInternet(getApplicationContext())) {
                    logoBitmap = CAUtility.downloadIconFromServer(TaskBulkDownloader.BASE_PATH+packageName.replaceAll(" ", "%20")+"/logo.png", logoFilePath, screenWidthDp, density);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The logo layout is made visible only once a bitmap exists; without one,
                        // it keeps the visibility set in the layout.
                        if (logoBitmap != null) {
                            b2bImage.setImageBitmap(logoBitmap);
                            b2bImageLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
            catch(Throwable t){
                // Any failure, such as a null short name, is swallowed here; the stack trace is
                // printed only in debug mode.
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(t);
            }
        }
    }

    /**
     * Called from the validation worker thread, so the text change is posted to the UI thread. A
     * non-empty server message always wins; otherwise status 0 falls back to the
     * b2b_partnership_invalid_used string and any other status, including the -1 used when the
     * reply lacks "success", falls back to b2b_partnership_invalid.
     */
    public final void showCouponResult(final int status, final String errorMessage) {
        // Switch to UI thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(status == 0){
                    if (!TextUtils.isEmpty(errorMessage)) {
                        validatingText.setText(errorMessage);
                    }
                    else {
                        validatingText.setText(getString(R.string.b2b_partnership_invalid_used));
                    }
                }
                else {
                    if (!TextUtils.isEmpty(errorMessage)) {
                        validatingText.setText(errorMessage);
                    }
                    else {
                        validatingText.setText(getString(R.string.b2b_partnership_invalid));
                    }
                }
            }
        });

        // Show result for 5 seconds and then go back to previous state
        validatingText.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread five seconds later and undoes the state set when
                // validation started: the box is re-enabled and cleared, the submit button
                // returns, and the label is reset to the validating text so the next attempt shows
                // it.
                couponEditBox.setEnabled(true);
                couponEditBox.setText("");
                submitCouponButton.setVisibility(View.VISIBLE);
                validatingText.setVisibility(View.GONE);
                validatingText.setText(getString(R.string.b2b_partnership_validating));
            }
        }, 5000);
    }

    /**
     * Posts to the UI thread because validateCoupon calls it from the worker thread; it rebuilds
     * the premium message from Defaults and queues the rank and toppers services with empty
     * intents.
     */
    public final void notifyPremiumActivated() {
        // Switch to UI thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Defaults defaults = Defaults.getInstance(B2BPartnerships.this);
                String premiumUserString = getString(R.string.b2b_partnership_premium_user_text);
                String message = String.format(Locale.US, premiumUserString, defaults.organizationName);
                // This also creates the progress dialog for non-branded partners; until it exists,
                // download broadcasts find it null and are ignored.
                showPremiumScreen(message);
                // for ranking system
                UserRankService.enqueueWork(getApplicationContext(), new Intent());
                ToppersService.enqueueWork(getApplicationContext(), new Intent());
                Log.d("IsTEstutComp","4");

            }
        });
    }

    /**
     * Expects "default_locale" as a language and a country joined by a hyphen, so "en-US" stores
     * "en" and "US" as the preferred TTS language and country. A value without a hyphen makes
     * locale[1] throw ArrayIndexOutOfBoundsException, which is not caught here and reaches the
     * validation worker's Throwable handler.
     */
    public final void applyLocaleSettings(JSONObject json) {
        try {
            if(json.has("default_locale")) {
                String audioSpeed = json.getString("default_locale");
                String[] locale = audioSpeed.split("[-]");
                Preferences.put(this, "PREFERED_TTS_LANGUAGE", locale[0]);
                Preferences.put(this, "PREFERED_TTS_COUNTRY", locale[1]);

                // After the preferences change, Defaults is initialized again and the TTS utility
                // is rebuilt for the from and to languages so the new locale takes effect.
                Defaults defaults = Defaults.initInstance(getApplicationContext());
                CATTSUtility.initiateInstance(defaults.fromLanguage,defaults.toLanguage,getApplicationContext());
                CATTSUtility.initTTS(getApplicationContext());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks one picture source on a background thread, in a fixed order: a logged-in Facebook user
     * with a link, a logged-in Google user, a stored photo, a custom avatar, and otherwise a
     * bundled drawable.
     */
    public final void loadProfilePicture() {
        // Load user image
        new Thread(new Runnable() {
            @Override
            public void run() {

                if(Preferences.get(B2BPartnerships.this, "USER_LOGGED_IN", false) && Preferences.get(B2BPartnerships.this, "FROM_FACEBOOK", false) && !Preferences.get(B2BPartnerships.this, "FACEBOOK_PICTURE_LINK", "").equals("")){
                    // Picture
                    String imageUrl = Preferences.get(B2BPartnerships.this, "FACEBOOK_PICTURE_LINK", "") + "?type=large&redirect=true&width=" + ((int)(60 * density)) + "&height=" + ((int)(60 * density));

                    new ImageLoader(B2BPartnerships.this).DisplayImage(imageUrl, 0, userImage);
                }
                else if(Preferences.get(B2BPartnerships.this, "USER_LOGGED_IN", false) && Preferences.get(B2BPartnerships.this, "FROM_GOOGLEPLUS", false)){
                    String imageUrl = Preferences.get(B2BPartnerships.this, "GOOGLEPLUS_PICTURE_LINK", "");
                    // A Google login with an empty link leaves the image view unchanged rather
                    // than falling through to the avatar branches.
                    if(!imageUrl.equals("")) {
                        new ImageLoader(B2BPartnerships.this).DisplayImage(imageUrl, 0, userImage);
                    }
                }
                else if(Preferences.get(B2BPartnerships.this, "FROM_PHOTOS", false)){
                    // A missing or undecodable file gives a null bitmap, and the view is then left
                    // unchanged.
                    String internalImagePath = getFilesDir() + "/Profile Picture/images/profile_picture.png";
                    profileBitmap = BitmapFactory.decodeFile(internalImagePath);

                    if(profileBitmap != null){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                userImage.setImageBitmap(profileBitmap);
                            }
                        });
                    }
                }
                else if (Preferences.get(B2BPartnerships.this, "FROM_CUSTOM_AVATAR", false)) {
                    profileBitmap = CAUtility.getCustomAvatar(getApplicationContext(), (int) (60 * density), (int) (60 * density));

                    if(profileBitmap != null){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                userImage.setImageBitmap(profileBitmap);
                            }
                        });
                    }
                }
                else{
                    String imageName = "avataar_profile";

                    // If the FROM_AVATARS preference cannot be read as a string and throws
                    // ClassCastException, the default avatar name is used.
                    try {
                        imageName = Preferences.get(B2BPartnerships.this, "FROM_AVATARS", "avataar_profile");
                    } catch (ClassCastException e) {
                        imageName = "avataar_profile";
                    }

                    // Load the image from drawable.
                    int imageRes = getResources().getIdentifier(imageName, "drawable", getPackageName());
                    // The drawable is looked up by name at run time, so a stored name with no
                    // matching drawable yields identifier 0.
                    final Bitmap avatarBitmap = BitmapFactory.decodeResource(getResources(), imageRes);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            userImage.setImageBitmap(avatarBitmap);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Shows the coupon entry screen and wires its link, keyboard action and submit button; the
     * keyboard and button handlers run the same checks and start the same kind of worker.
     */
    public final void showNormalScreen() {
        normalUserScreen.setVisibility(View.VISIBLE);
        premiumUserScreen.setVisibility(View.GONE);

        // Adds the underline flag to the link's existing paint flags.
        link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // A stored B2B_INFO_LINK preference replaces the default page; if no app can
                    // open a web link, a styled toast is shown instead.
                    String url = Preferences.get(B2BPartnerships.this, "B2B_INFO_LINK", "https://vendor.example/forBusinesses.jsp");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }catch(ActivityNotFoundException e){
                    Toast msg = Toast.makeText(B2BPartnerships.this, R.string.no_web_client, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(msg, getApplicationContext());
                    Typeface specialTypeface = Defaults.getSpecialLanguageTypeface(B2BPartnerships.this);
                    if (specialTypeface != null)
                        CAUtility.setFontToAllTextView(B2BPartnerships.this, msg.getView(), specialTypeface);
                    msg.show();
                }
            }
        });

        couponEditBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts either the Done action or an Enter key-down event; the event is null for
                // plain IME actions, hence the null check. Both cases return true and consume the
                // action even when nothing is submitted.
                if ((actionId == EditorInfo.IME_ACTION_DONE) ||
                        ((event != null) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))
                {
                    if (!CAUtility.isConnectedToInternet(B2BPartnerships.this)) {
                        Toast msg = Toast.makeText(B2BPartnerships.this, R.string.network_error_1, Toast.LENGTH_SHORT);
                        CAUtility.setToastStyling(msg, getApplicationContext());
                        Typeface specialTypeface = Defaults.getSpecialLanguageTypeface(B2BPartnerships.this);
                        if (specialTypeface != null)
                            CAUtility.setFontToAllTextView(B2BPartnerships.this, msg.getView(), specialTypeface);
                        msg.show();
                    } else if (!couponEditBox.getText().toString().isEmpty()) {
                        // Input is locked and the validating label is shown before the worker
                        // starts; showCouponResult restores this state after a rejection, and a
                        // success replaces the whole screen.
                        couponEditBox.setEnabled(false);
                        submitCouponButton.setVisibility(View.GONE);
                        validatingText.setVisibility(View.VISIBLE);

                        new Thread(new Runnable() {
                            public void run() {
                                // Validate the coupon
                                try {
                                    isValidating = true;
                                    validateCoupon();
                                } catch (Throwable t) {
                                    // Any throwable from validateCoupon, such as a network failure
                                    // or a reply that is not valid JSON, lands here; the activity
                                    // then closes with the back animation instead of showing a
                                    // message.
                                    if (CAUtility.isDebugModeOn)
                                        CAUtility.printStackTrace(t);

                                    // some thing went wrong, go back
                                    finish();
                                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                                } finally {
                                    // Cleared on every exit path so that back navigation works
                                    // again.
                                    isValidating = false;
                                }
                            }
                        }).start();
                    }
                    return true;
                }
                return false;
            }
        });

        // Same flow as the keyboard action above, started by a tap instead of the Done key.
        submitCouponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Some 1 has clicked on coupon submission button, validate the coupon
                if (!CAUtility.isConnectedToInternet(B2BPartnerships.this)) {
                    Toast msg = Toast.makeText(B2BPartnerships.this, R.string.network_error_1, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(msg, getApplicationContext());
                    Typeface specialTypeface = Defaults.getSpecialLanguageTypeface(B2BPartnerships.this);
                    if (specialTypeface != null)
                        CAUtility.setFontToAllTextView(B2BPartnerships.this, msg.getView(), specialTypeface);
                    msg.show();
                } else if (!couponEditBox.getText().toString().isEmpty()) {
                    couponEditBox.setEnabled(false);
                    submitCouponButton.setVisibility(View.GONE);
                    validatingText.setVisibility(View.VISIBLE);

                    new Thread(new Runnable() {
                        public void run() {
                            // Validate the coupon
                            try {
                                isValidating = true;
                                validateCoupon();
                            } catch (Throwable t) {
                                if (CAUtility.isDebugModeOn)
                                    CAUtility.printStackTrace(t);

                                // some thing went wrong, go back
                                finish();
                                overridePendingTransition(R.anim.left_in, R.anim.right_out);
                            } finally {
                                isValidating = false;
                            }
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Called on the UI thread from onCreate and from notifyPremiumActivated; the logo load and
     * dialog setup run on a new thread because loadLogo can block on file or network access.
     */
    public final void showPremiumScreen(String message) {
        normalUserScreen.setVisibility(View.GONE);
        premiumUserScreen.setVisibility(View.VISIBLE);
        loadProfilePicture();
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadLogo();
                boolean brandedB2B = Defaults.getInstance(B2BPartnerships.this).isBrandedB2B;
                if(!brandedB2B) {
                    B2BPartnerships.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog uses a horizontal 0 to 100 bar and the user cannot cancel
                            // it, so it is dismissed only at 100 or more in the receiver, at
                            // exactly 94 in onDownlaodProgressUpdate, or in onDestroy.
                            progressDialog = new ProgressDialog(B2BPartnerships.this, 5);
                            String userSelectedPackageName = Defaults.getInstance(B2BPartnerships.this).shortName;
                            String progressDialogString = String.format(getResources().getString(R.string.b2b_lessons_package_string), userSelectedPackageName);
                            String progressDialogStringForTest = progressDialogString;
                            if (CAUtility.isTestingApk(getApplicationContext())) {
                                progressDialogStringForTest = String.format(getResources().getString(R.string.b2b_lessons_package_string_test), userSelectedPackageName, CAB2BContentDownloader.actualVal, CAB2BContentDownloader.actualFileName, String.valueOf(CAB2BContentDownloader.timeElapsed));
                            }
                            progressDialog.setMessage(progressDialogStringForTest);

                            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            progressDialog.setIndeterminate(false);
                            progressDialog.setProgress(0);
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.setCancelable(false);
                            progressDialog.setMax(100);
                            // Shown right away only when a download is partway, strictly between 0
                            // and 100; otherwise the receiver shows it when progress broadcasts
                            // arrive.
                            if (CAB2BContentDownloader.percentageCount > 0 && CAB2BContentDownloader.percentageCount < 100 && !CAUtility.isActivityDestroyed(B2BPartnerships.this)){
                                progressDialog.show();
                            }
                        }
                    });
                }
            }
        }).start();

        startLearningButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // "server" opens the paid test screen and asks it to open home afterwards; "local"
                // and any other value both go straight to NewMainActivity. This activity finishes
                // in every case.
                String isTestCompulsory = CAUtility.isTestCumpolsary(B2BPartnerships.this);
                Log.d("IsTEstutComp","1: "+isTestCompulsory);
                if (isTestCompulsory.equals("server")) {
                    //send to test mandatory screen
                    Intent testIntent = new Intent(getApplicationContext(), PaidTestStartActivity.class);
                    testIntent.putExtra("openHome", true);
                    testIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    testIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(testIntent);
                } else if (isTestCompulsory.equals("local")) {
                    Intent intent = new Intent(getApplicationContext(), NewMainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getApplicationContext(), NewMainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

                finish();

            }
        });

        // The message arrives already formatted with the organization name.
        premiumUserText.setText(message);
    }

    /**
     * Validate the coupon on server
     */
    public final void validateCoupon() throws Exception {
        // Validate coupon
        ArrayList<CAServerParameter> serverParameters = new ArrayList<>();
        // The request carries the enterpriseDashboard flag, the typed code and the user id to the
        // doCouponValidation action.
        serverParameters.add(new CAServerParameter("enterpriseDashboard", "true"));
        serverParameters.add(new CAServerParameter("coupon_code", couponEditBox.getText().toString()));
        serverParameters.add(new CAServerParameter("user_id", UserEarning.getUserId(this)));
        // This call returns the reply text, so validateCoupon must run off the UI thread, as it
        // does in the worker threads started by showNormalScreen.
        String reply = CAServerInterface.callPHPActionSync(this, "doCouponValidation", serverParameters);

        // A reply that is not a JSON object throws JSONException here, which the calling worker
        // handles by finishing the activity.
        JSONObject replyJson = new JSONObject(reply);

        // A reply without "success" is treated as a failed operation and shown through status -1
        // as the generic invalid message.
        if (replyJson.has("success")) {
            replyJson = replyJson.getJSONObject("success");

            // Status 1 means accepted and 0 or -1 rejected; any other status shows nothing and
            // leaves the input locked with the validating label.
            int status = replyJson.getInt("status");
            String errorMessage = "";
            if (replyJson.has("message")) {
                errorMessage = replyJson.getString("message");
            }

            if (status == 1) {
                // Validation success
                // Notify and save other results
                Preferences.put(this, "PREMIUM_USER_DATA", replyJson.toString());

                if (firebaseAnalytics != null) {
                    int recordId = replyJson.getInt("enterprise_record_id");
                    firebaseAnalytics.setUserProperty("special_course", String.valueOf(recordId));
                }

                Preferences.put(this, "IS_PREMIUM", true);

                Preferences.put(this, "IS_PREMIUM", true);
                // Set it for last B2B installation date
                String installDate = replyJson.getString("installDate");
                Preferences.put(getApplicationContext(), "B2B_INSTALL_DATE", installDate);
                // test_proctoring is optional; 1 stores true and any other number stores false.
                if (replyJson.has("test_proctoring")) {
                    int proctoring = replyJson.getInt("test_proctoring");
                    Preferences.put(getApplicationContext(), "TEST_PROCTORING", (proctoring == 1) ? true : false);
                }

                applyLocaleSettings(replyJson);

                // Flush the current index
                Preferences.remove(this, "USER_CURRENTDAY_B2B");
                // Recalculate the current day (Page we are on right now)
                DailyTask dailyTask = new DailyTask(this);

                // The stored USER_CURRENTDAY_B2B index was removed just before this call, so the
                // recalculation does not start from the previous course's day.
                dailyTask.recalculateCurrentDay();
                Preferences.put(this, "B2B_INITIAL_TESTOUT_TEMP", true);
                // isBrandedB2B defaults to 0 when it is absent, and only 1 selects the branded
                // downloader service; any other value starts CAB2BContentDownloader.
                int isBrandedB2B = replyJson.optInt("isBrandedB2B", 0);


                Log.d("B2BService", "15");
                Intent downloadIntent = new Intent(getApplicationContext(), isBrandedB2B == 1 ? CABrandedB2BContentDownloader.class : CAB2BContentDownloader.class);

                // On Oreo and later the download service is started with startForegroundService,
                // which expects the service to call startForeground soon after; earlier versions
                // use startService.
                if (CAUtility.isOreo()){
                    startForegroundService(downloadIntent);
                } else {
                    startService(downloadIntent);
                }
                // Resets the homework nudge and schedules the thematic notification alarm for the
                // new course.
                HomeWorkNudgeService homeWorkNudgeService = new HomeWorkNudgeService(getApplicationContext());
                homeWorkNudgeService.resetNudge();
                CAApplication.setThematicNotificationAlarm(getApplicationContext());

                Log.d("IsTEstutComp","5");
                // The authenticated broadcast goes out before the premium screen is built;
                // notifyPremiumActivated then switches screens on the UI thread and creates the
                // progress dialog.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_AUTHENTICATED));
                Log.d("IsTEstutComp","3");
                notifyPremiumActivated();
            } else if (status == 0 || status == -1) {
                // Wrong coupon or coupon already used, show the alert
                showCouponResult(status, errorMessage);
            }
        } else {
            // Operation failed
            showCouponResult(-1, "");
        }
    }
}
