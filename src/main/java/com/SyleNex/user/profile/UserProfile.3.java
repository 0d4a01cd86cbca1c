package com.SyleNex.user.profile;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.views.CACircularImageView;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.login.LoginSignupUtility;
import com.SyleNex.user.score.UserCoinsHistoryActivity;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class UserProfile extends CAFragmentActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Static lists are shared by all instances of this activity and outlive a single instance.
     */
    public static List<HashMap<String, String>> globalRankList = new ArrayList<HashMap<String, String>>();
    public static List<HashMap<String, String>> cityRankList = new ArrayList<HashMap<String, String>>();
    public static List<HashMap<String, String>> b2bRankersList = new ArrayList<HashMap<String, String>>();
    public static List<HashMap<String, String>> b2bRankList = new ArrayList<HashMap<String, String>>();
    public static List<HashMap<String, String>> followingRankList = new ArrayList<HashMap<String, String>>();
    public TextView googleLoginText;
    public ProgressBar progressBar;
    public ProgressBar attendanceProgress;
    public TextView emailText;
    public ImageView avatarImage;
    public ImageView completionProgressHelp;
    public RelativeLayout contentLayout;
    public LinearLayout normalRankLayout;
    public LinearLayout locationPanelLayout;
    public TextView closeInfoText;
    public LinearLayout cityRankLayout;
    public DatabaseInterface database;
    public GoogleApiClient googleApiClient;
    public LinearLayout faceBookLayout;
    public LinearLayout googleLoginButton;
    public SignInButton googleSignInButton;
    public TextView googleLoginLabel;
    public ImageView editNameButton;
    public TextView statusText;
    public RelativeLayout avatarLayout;
    public boolean googleLoginInProgress;
    public boolean connecting;
    public ImageView cameraIcon;
    public ConnectionResult connectionResult;
    public TextView birthdayText;
    public String currentRankUrl;
    public RelativeLayout backButton;
    public TextView nameText;
    public EditText editName;
    public TextView headerText;
    public TextView nameSubtitleText;
    public TextView ageLabel;
    public CACircularImageView avatarView;
    public TextView bioText;
    public String[] nameParts;
    public TextView coinsSpent;
    public TextView coinsExtra;
    public TextView loginStatusText;
    public LinearLayout coinsLayout;
    public TextView coinsWon;
    public ProgressBar gamesProgress;
    public int currentPage = 0;
    public float touchStartY = 0;

    /**
     * Wires every listener on this screen. It must run after all view fields are bound, since each
     * one is dereferenced here.
     */
    public final void setupClickListeners() {
        updateLayoutVisibility();
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Commits an open name edit and shows its text before leaving, so the typed name
                // is not dropped on back.
                if (getNameEdit(UserProfile.this).getVisibility() == View.VISIBLE) {
                    getNameEdit(UserProfile.this).onEditorAction(EditorInfo.IME_ACTION_DONE);
                    showMessage(UserProfile.this, getNameEdit(UserProfile.this).getText().toString());
                }
                onBackPressed();
            }
        });

        coinsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the tap to the bio text's own click handler.
                getBioText(UserProfile.this).callOnClick();
            }
        });
        coinsWon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserProfile.this, UserCoinsHistoryActivity.class);
                // CLEAR_TOP reuses an existing history screen in the task instead of stacking
                // another one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        nameText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                enableNameEditing(UserProfile.this);
            }
        });

        editName.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only DONE is handled, and returning true consumes it. The programmatic
                // onEditorAction(IME_ACTION_DONE) calls elsewhere come through here to hide the
                // keyboard.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Hide the keyboard
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(getNameEdit(UserProfile.this).getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        // Code to handle the soft input display
        final View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        decorView.getWindowVisibleDisplayFrame(r);
                        // The visible frame shrinks when the soft keyboard opens. With a 2000 px
                        // window, a 1200 px frame gives 0.6 (keyboard up) and a 1900 px frame
                        // gives 0.95 (keyboard down).
                        int screenHeight = r.bottom - r.top;
                        // The keyboard counts as hidden while the visible frame covers more than 80% of the window
                        boolean showRankPanel = (double) screenHeight / decorView.getHeight() > 0.80;
                        // Layout passes fire often, so this only acts when the state flips.
                        // Without the check, showMessage would run on every layout pass.
                        if(showRankPanel != isRankEnabled()) {
                            setRankEnabled(showRankPanel);
                            if(isRankEnabled()) {
                                // When the keyboard closes, the typed text wins; an empty edit box
                                // falls back to the name shown in the label.
                                String rankUrl = getNameEdit(UserProfile.this).getText().toString();
                                if(rankUrl.length() > 0) {
                                    showMessage(UserProfile.this, rankUrl);
                                } else {
                                    showMessage(UserProfile.this, getNameText(UserProfile.this).getText().toString());
                                }
                            }
                        }
                    }
                });


        // Google Plus click support
        googleLoginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // On API 23 and above this button only clears ranks; the connect flow below
                // applies to older versions.
                if(Build.VERSION.SDK_INT >= 23) {
                    clearRanks(UserProfile.this);
                } else {
                    Context context = getApplicationContext();
                    if(CAUtility.isConnectedToInternet(context)) {
                        if (isRankLoaded(UserProfile.this)) {
                            // A missing or failing error dialog is swallowed here, so the
                            // "connecting" text and the disabled state below are still applied.
                            try {
                                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(getLastRequestCode(UserProfile.this), UserProfile.this, 0);
                                dialog.show();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        getEmailDisplay(UserProfile.this).setText(getString(R.string.login_connecting));
                        // The container is disabled and dimmed while the reload runs, which blocks
                        // repeated taps.
                        getShareContainer(UserProfile.this).setEnabled(false);
                        getShareContainer(UserProfile.this).setAlpha(0.8f);
                        reloadRanks(UserProfile.this);
                    } else {
                        CAUtility.showToast(getString(R.string.network_error_1));
                    }
                }
            }
        });

        // Before Lollipop there is no ripple, so the pressed state is shown by dimming. Returning
        // false lets the click listener still fire.
        if(CAUtility.isPreLollipop()) {
            googleLoginButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE)) {
                        getShareContainer(UserProfile.this).setAlpha(0.8f);
                    } else {
                        getShareContainer(UserProfile.this).setAlpha(1.0f);
                    }

                    return false;
                }
            });
        }

        googleSignInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = getApplicationContext();
                if(!CAUtility.isConnectedToInternet(context)) {
                    CAUtility.showToast(getString(R.string.internet_not_connected));
                } else {
                    CAAnalyticsUtility.sendEvent("Signup Or Signin", "Google Plus signup button clicked", "");
                    reloadRanks(UserProfile.this);
                }
            }
        });

        faceBookLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 15 the Facebook flow is not offered at all.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    Toast.makeText(getApplicationContext(), "Not supported", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A Facebook link requires an existing app login; otherwise only a toast is shown.
                boolean isUserLoggedIn = Preferences.get(getApplicationContext(), "USER_LOGGED_IN", false);
                if (isUserLoggedIn) {
                    Context context = getApplicationContext();
                    if (CAUtility.isConnectedToInternet(context)) {
                        try {
                            // With a token and a stored Facebook email, the profile is refreshed
                            // locally. Without either, the login is requested again with the email
                            // permission.
                            if (AccessToken.getCurrentAccessToken() != null) {
                                // User has logged in Facebook
                                getSchoolAmongContainer(UserProfile.this).setEnabled(false);
                                getSchoolAmongContainer(UserProfile.this).setAlpha(0.8f);

                                // Show the avatar layout after half a second
                                getAvatarLayout(UserProfile.this).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getAvatarLayout(UserProfile.this).setVisibility(View.VISIBLE);
                                    }
                                }, 500);
                                if (!Preferences.get(UserProfile.this, "USER_FACEBOOK_EMAIL", "").isEmpty()) {
                                    refreshProfileView(UserProfile.this);
                                } else {
                                    LoginManager.getInstance().logInWithReadPermissions(UserProfile.this, Arrays.asList("public_profile", "email"));
                                }
                            } else {
                                LoginManager.getInstance().logInWithReadPermissions(UserProfile.this, Arrays.asList("public_profile", "email"));
                            }
                        } catch (Throwable e) {
                            if (CAUtility.isDebugModeOn) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        CAUtility.showToast(getString(R.string.network_error_1));
                    }
                } else {
                    CAUtility.showToast(getString(R.string.forgot_password_not_registred_title));
                }
            }
        });

        if(CAUtility.isPreLollipop()) {
            faceBookLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE)) {
                        getSchoolAmongContainer(UserProfile.this).setAlpha(0.8f);
                    } else {
                        getSchoolAmongContainer(UserProfile.this).setAlpha(1.0f);
                    }
                    return false;
                }
            });
        }

        editNameButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //enable edit text
                enableNameEditing(UserProfile.this);
            }
        });

        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Check if name edit is visible and hide keyboard if yes
                if (getNameEdit(UserProfile.this).getVisibility() == View.VISIBLE) {
                    getNameEdit(UserProfile.this).onEditorAction(EditorInfo.IME_ACTION_DONE);
                }
                refreshNormalRanks(UserProfile.this);
            }
        });

        birthdayText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CAUtility.isConnectedToInternet(UserProfile.this)) {
                    getScoreText(UserProfile.this).setText("Updating...");
                    getScoreText(UserProfile.this).setEnabled(false);
                    getScoreText(UserProfile.this).setAlpha(0.8f);
                    // The worker thread at once posts back to the UI thread, so the preference
                    // reads and view updates below all run on the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // If either fragment's views are not built yet, no rank view
                                    // is updated.
                                    if (getNormalRankFragment(UserProfile.this).refreshButton != null && getCityRankFragment(UserProfile.this).refreshButton != null) {
                                        // Fetch the ranks from shared preference and show them
                                        int rank = Preferences.get(getApplicationContext(), "userRank", -1);
                                        int cityRank = Preferences.get(getApplicationContext(), "userCityRank", -1);
                                        int maxRank = Preferences.get(getApplicationContext(), "userMaxRank", -1);
                                        int maxCityRank = Preferences.get(getApplicationContext(), "userCityMaxRank", -1);
                                        int organizationRank = Preferences.get(getApplicationContext(), "userOrgRank", -1);
                                        int maxOrganizationRank = Preferences.get(getApplicationContext(), "userMaxOrgRank", -1);
                                        Log.d("ExtraOrganizationRank", "First " + maxOrganizationRank);
                                        int schoolRank = Preferences.get(getApplicationContext(), "USER_SCHOOL_RANK", -1);
                                        int maxSchoolRank = Preferences.get(getApplicationContext(), "USER_MAX_SCHOOL_RANK", -1);
                                        int schoolAmongRank = Preferences.get(getApplicationContext(), "USER_SCHOOL_AMONG_RANK", -1);
                                        int maxSchoolAmongRank = Preferences.get(getApplicationContext(), "USER_MAX_SCHOOL_AMONG_RANK", -1);
                                        updateRankViews(UserProfile.this, getNormalRankFragment(UserProfile.this).lastRefreshLabel, getNormalRankFragment(UserProfile.this).rankLabel, getNormalRankFragment(UserProfile.this).b2bRankOutOfText, rank, maxRank, "globalRank", false, getNormalRankFragment(UserProfile.this).lastRefreshTime);
                                        updateRankViews(UserProfile.this, getCityRankFragment(UserProfile.this).lastRefreshLabel, getCityRankFragment(UserProfile.this).rankLabel, getCityRankFragment(UserProfile.this).b2bRankOutOfText, cityRank, maxCityRank, "cityRank", false, getCityRankFragment(UserProfile.this).lastRefreshTime);
                                        updateRankViews(UserProfile.this, getOrganizationRankFragment(UserProfile.this).lastRefreshLabel, getOrganizationRankFragment(UserProfile.this).rankLabel, getOrganizationRankFragment(UserProfile.this).b2bRankOutOfText, organizationRank, maxOrganizationRank, "orgRank", false, getOrganizationRankFragment(UserProfile.this).lastRefreshTime);
                                        updateRankViews(UserProfile.this, getSchoolRankFragment(UserProfile.this).lastRefreshLabel, getSchoolRankFragment(UserProfile.this).rankLabel, getSchoolRankFragment(UserProfile.this).b2bRankOutOfText, schoolRank, maxSchoolRank, "schoolRank", false, getSchoolRankFragment(UserProfile.this).lastRefreshTime);
                                        updateRankViews(UserProfile.this, getSchoolAmongRankFragment(UserProfile.this).lastRefreshLabel, getSchoolAmongRankFragment(UserProfile.this).rankLabel, getSchoolAmongRankFragment(UserProfile.this).b2bRankOutOfText, schoolAmongRank, maxSchoolAmongRank, "schoolAmongRank", false, getSchoolAmongRankFragment(UserProfile.this).lastRefreshTime);



                                    }
                                }
                            });
                        }
                    }).start();
                } else {
                    CAUtility.showToast(getString(R.string.network_error_1));
                }
            }
        });

        // An empty listener makes the view clickable, so taps on it are consumed instead of
        // reaching views behind it.
        contentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        avatarImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshFriendRanks(UserProfile.this);
            }
        });
        completionProgressHelp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshOrganizationRanks(UserProfile.this);
            }
        });
        closeInfoText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getNormalContainer(UserProfile.this).setVisibility(View.GONE);
                getFriendContainer(UserProfile.this).setVisibility(View.GONE);
                getHeaderLayout(UserProfile.this).setVisibility(View.GONE);
            }
        });
        headerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getNormalContainer(UserProfile.this).setVisibility(View.GONE);
                getFriendContainer(UserProfile.this).setVisibility(View.GONE);
                getGenderLayout(UserProfile.this).setVisibility(View.GONE);
                getHeaderLayout(UserProfile.this).setVisibility(View.GONE);
            }
        });
        ageLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getNormalContainer(UserProfile.this).setVisibility(View.GONE);
                getFriendContainer(UserProfile.this).setVisibility(View.GONE);
                getGenderLayout(UserProfile.this).setVisibility(View.GONE);
                getHeaderLayout(UserProfile.this).setVisibility(View.GONE);

                // Falls back to the general settings screen when no location settings activity
                // exists. A toast is shown only if both fail.
                try {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 0);
                } catch (ActivityNotFoundException e1) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        startActivityForResult(intent, 0);
                    } catch (Exception e) {
                        CAUtility.showToast(getString(R.string.perm_location_go_to_settings_message));
                    }
                }
            }
        });

        avatarLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Any touch on the main container commits an open name edit. Returning false lets the
        // touch continue to child views.
        findViewById(R.id.mainContainer).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Check if name edit is visible and hide keyboard if yes
                if (getNameEdit(UserProfile.this).getVisibility() == View.VISIBLE) {
                    getNameEdit(UserProfile.this).onEditorAction(EditorInfo.IME_ACTION_DONE);
                }
                return false;
            }
        });

        cameraIcon.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                try {
                    // Below API 11 only the plain-text clipboard call exists; newer versions use a
                    // ClipData item.
                    if (Build.VERSION.SDK_INT < 11) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        clipboard.setText(getPendingImagePath(UserProfile.this));
                    } else {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Copied Text", getPendingImagePath(UserProfile.this));
                        clipboard.setPrimaryClip(clip);
                    }

                    CAUtility.showToast(getString(R.string.activity_edit_public_profile_link_copied));
                    // Analytics has its own try, so a failure there does not affect the toast
                    // already shown.
                    try {
                        CAAnalyticsUtility.sendEvent("UserProfile", "LinkCopied", getPendingImagePath(UserProfile.this));
                    } catch (Exception e) {
                        if(CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                } catch (Throwable e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Writes the bitmap as a JPEG at quality 70, replacing any existing file and creating parent
     * folders. It returns false on any failure. A path with no parent folder makes getParentFile()
     * null, which lands in the catch.
     */
    public final Boolean saveBitmapToFile(Bitmap bitmap, String filePath){
        try{
            File file = new File(filePath);
            file.delete();
            file.getParentFile().mkdirs();
            if(!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            // JPEG has no alpha channel, so transparent areas do not survive.
            bitmap.compress(Bitmap.CompressFormat.JPEG,70,fos);
            fos.flush();
            fos.close();

        }catch(Throwable e){
            e.printStackTrace();
            if (CAUtility.isDebugModeOn) CAUtility.printStackTrace(e);
            return false;
        }
        return true;
    }

    /**
     * Strips the spoken lead-in, trims and camel-cases the text, then stores it as the first name
     * and shows it. For example, "My name is Ravi " becomes "ravi" before camel-casing.
     */
    public final void setUserNameFromSpeech(String name) {
        currentRankUrl = name.toLowerCase(Locale.US).replace("example", "");
        currentRankUrl = name.toLowerCase(Locale.US).replace("eg", "");
        currentRankUrl = name.toLowerCase(Locale.US).replace("my name is ", "");
        currentRankUrl = currentRankUrl.trim();
        currentRankUrl = CAUtility.toCamelCase(currentRankUrl);

        editName.setVisibility(View.GONE);
        nameText.setVisibility(View.VISIBLE);
        // An empty result leaves the stored name untouched, but the views below are still switched
        // back to display mode.
        if(currentRankUrl != null && !currentRankUrl.isEmpty() && currentRankUrl.length() > 0) {
            Preferences.put(UserProfile.this, "USER_FIRSTNAME", currentRankUrl);
            // Speech gives one string, so any earlier last name is cleared rather than kept beside
            // the new first name.
            Preferences.put(UserProfile.this, "USER_LASTNAME", "");
            nameText.setText(currentRankUrl);
            // The name update is a network call, so it runs off the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LoginSignupUtility.updateUserName(getApplicationContext(), getSessionId(UserProfile.this), "", "manual");
                }
            }).start();

            final int userId = Preferences.get(this, "USER_ID", -1);
            // A USER_ID of -1 means no id is stored, and the server sync is skipped.
            if(userId > -1 && !name.isEmpty()) {
                ArrayList<CAServerParameter> parameterList = new ArrayList<CAServerParameter>();
                parameterList.add(new CAServerParameter("userId", String.valueOf(userId)));
                parameterList.add(new CAServerParameter("firstName", name));
                parameterList.add(new CAServerParameter("lastName", ""));
                syncUnsyncedUrls("https://api.example/", "updateUserNameForAndroid", parameterList);
            }
        }

        // Re-anchors the subtitle under the name label. This runs even when no name was saved,
        // because the edit box was hidden above.
        RelativeLayout.LayoutParams  params = (RelativeLayout.LayoutParams) nameSubtitleText.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, R.id.userName);
        nameSubtitleText.setLayoutParams(params);
        editNameButton.setVisibility(View.VISIBLE);
    }
}
