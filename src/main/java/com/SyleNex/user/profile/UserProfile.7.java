package com.SyleNex.user.profile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.viewpager.widget.ViewPager;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.views.CACircularImageView;
import com.SyleNex.common.views.SlidingTabLayoutBlue;
import com.SyleNex.cropper.CropImage;
import com.SyleNex.cropper.CropImageView;
import com.SyleNex.practice.speaknlearn.CAFragmentComicAvatar;
import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An activity class for the user to update the profile.
 */
public class UserProfile extends CAFragmentActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * These lists are static, so they are shared by all instances of this activity.
     */
    public static List<HashMap<String, String>> rankList = new ArrayList<>();
    public static List<HashMap<String, String>> otherRankList = new ArrayList<>();
    public RelativeLayout panelContainer;
    public LinearLayout firstPanel;
    public LinearLayout secondPanel;
    public LinearLayout thirdPanel;
    public TextView panelTitle;
    public CallbackManager facebookCallbackManager;
    public GoogleApiClient googleApiClient;
    public LinearLayout googleLoginButton;
    public boolean isUserImageUploading;
    public TextView loginStatusText;
    public RelativeLayout avatarLayout;
    public boolean googleLoginInProgress;
    public boolean connecting;
    public ConnectionResult connectionResult;
    public ScrollView profileScroll;
    public boolean imageChanged;
    public TextView infoText;
    public TextView detailText;
    public SlidingTabLayoutBlue slidingTabs;
    public ViewPager viewPager;
    public RankPagerAdapter pagerAdapter;
    public LinearLayout summaryLayout;
    public TextView summaryText;
    public TextView summarySubText;
    public CACircularImageView avatarView;
    public int selectedTab;
    public LinearLayout fourthPanel;
    /**
     * This initial value stays until a connection failure without a resolution records a real
     * error code.
     */
    public int playServicesErrorCode = -999;
    public boolean showPlayServicesError = false;
    /**
     * The country is derived once, from the device time zone when the activity is constructed.
     */
    public String userCountry = CAUtility.getCountry(TimeZone.getDefault());
    /**
     * Each rank fragment is created once per activity instance.
     */
    public NormalRankFragment normalRankFragment = new NormalRankFragment();
    public CityRankFragment cityRankFragment = new CityRankFragment();
    public B2BRankFragment b2bRankFragment = new B2BRankFragment();

    /**
     * Call this off the UI thread, because it waits for the server response before returning.
     * Missing preferences are sent as "NA".
     */
    public void getToppersLeaderBoardData() {
        String city = Preferences.get(getApplicationContext(), "LOCATION_CITY_SERVER", "NA");
        ArrayList<CAServerParameter> params = new ArrayList<>();
        params.add(new CAServerParameter("location", "true"));
        params.add(new CAServerParameter("city", city));
        String organisation = Preferences.get(getApplicationContext(), "USER_ORGANIZATION", "NA");
        params.add(new CAServerParameter("organisation", organisation));
        params.add(new CAServerParameter("schoolName", Preferences.get(getApplicationContext(), "USER_SCHOOL", "NA")));
        try {
            String response = CAServerInterface.callPHPActionSync(getApplicationContext(), "getTopRankers", params);
            JSONObject responseObject = new JSONObject(response);
            // Each section is cached only when it is present as a JSON object. Otherwise the
            // previously cached value is kept.
            if (responseObject.has("success") && responseObject.get("success") instanceof JSONObject) {
                JSONObject successObject = responseObject.getJSONObject("success");
                Preferences.put(getApplicationContext(), "topRankersDetails", successObject.toString());
            }
            if (responseObject.has("b2b_success") && responseObject.get("b2b_success") instanceof JSONObject) {
                JSONObject b2bObject = responseObject.getJSONObject("b2b_success");
                Preferences.put(getApplicationContext(), "b2bTopRankersDetails", b2bObject.toString());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Shows the second panel and hides the other panels and the summary views.
    public final void showSecondPanel() {
        summaryLayout.setVisibility(View.GONE);
        summaryText.setVisibility(View.GONE);
        summarySubText.setVisibility(View.GONE);
        panelTitle.setVisibility(View.VISIBLE);
        secondPanel.setVisibility(View.VISIBLE);
        firstPanel.setVisibility(View.GONE);
        thirdPanel.setVisibility(View.GONE);
        panelContainer.setVisibility(View.VISIBLE);
        fourthPanel.setVisibility(View.GONE);
    }

    // Shows the third panel and hides the other panels and the summary views.
    public final void showThirdPanel() {
        summaryLayout.setVisibility(View.GONE);
        summaryText.setVisibility(View.GONE);
        summarySubText.setVisibility(View.GONE);
        panelTitle.setVisibility(View.VISIBLE);
        secondPanel.setVisibility(View.GONE);
        firstPanel.setVisibility(View.GONE);
        thirdPanel.setVisibility(View.VISIBLE);
        panelContainer.setVisibility(View.VISIBLE);
        fourthPanel.setVisibility(View.GONE);
    }

    @TargetApi(21)
    public final void showMessageDialog(int messageResId) {
        // The Material dialog theme needs API 21, hence the TargetApi annotation. The dialog can
        // only be closed with the button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
        builder.setCancelable(false);
        builder.setMessage(messageResId);
        builder.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        // The dialog is shown only while the activity is not destroyed.
        if (!CAUtility.isActivityDestroyed(this)) {
            builder.show();
        }
    }

    // Shows the fourth panel and hides the other panels and the summary views.
    public final void showFourthPanel() {
        summaryText.setVisibility(View.GONE);
        panelTitle.setVisibility(View.VISIBLE);
        summarySubText.setVisibility(View.GONE);
        summaryLayout.setVisibility(View.GONE);
        secondPanel.setVisibility(View.GONE);
        firstPanel.setVisibility(View.GONE);
        thirdPanel.setVisibility(View.GONE);
        fourthPanel.setVisibility(View.VISIBLE);
        panelContainer.setVisibility(View.VISIBLE);
    }

    public final void showImageOptionsMenu() {
        final PopupMenu popupMenu = new PopupMenu(this, avatarView);
        popupMenu.inflate(R.menu.image_option_menu);
        if (!Preferences.get(this, "USER_CUSTOM_AVATAR_DETAILS", "").equalsIgnoreCase("")) {
            popupMenu.getMenu().getItem(0).setTitle(getString(R.string.editCustomAvatar));
        }
        // The first menu item is always hidden, whatever its title.
        popupMenu.getMenu().getItem(0).setVisible(false);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                popupMenu.dismiss();
                switch (item.getItemId()) {
                    case R.id.chooseAvatar:
                        UserProfile.chooseAvatar(UserProfile.this);
                        break;
                    case R.id.choosePhoto:
                        UserProfile.choosePhoto(UserProfile.this);
                        break;
                    case R.id.customAvatar:
                        UserProfile.openCustomAvatar(UserProfile.this);
                        break;
                    case R.id.refreshFacebook:
                        // The refresh actions need a network connection. When offline, only a
                        // toast is shown.
                        if (CAUtility.isConnectedToInternet(UserProfile.this.getApplicationContext())) {
                            UserProfile.refreshFacebookImage(UserProfile.this);
                            break;
                        }
                        CAUtility.showToast(UserProfile.this.getString(R.string.network_error_1));
                        break;
                    case R.id.refreshGoogle:
                        if (CAUtility.isConnectedToInternet(UserProfile.this.getApplicationContext())) {
                            UserProfile.refreshGoogleImage(UserProfile.this);
                            break;
                        }
                        CAUtility.showToast(UserProfile.this.getString(R.string.network_error_1));
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // MenuPopupHelper is used instead of popupMenu.show() so that the menu icons can be forced
        // visible.
        MenuPopupHelper helper = new MenuPopupHelper(this, (MenuBuilder) popupMenu.getMenu(), avatarView);
        helper.setForceShowIcon(true);
        if (!CAUtility.isActivityDestroyed(this)) {
            helper.show();
        }
    }

    // Shows the first panel and hides the other panels and the summary views.
    public final void showFirstPanel() {
        summaryText.setVisibility(View.GONE);
        panelTitle.setVisibility(View.VISIBLE);
        summarySubText.setVisibility(View.GONE);
        summaryLayout.setVisibility(View.GONE);
        secondPanel.setVisibility(View.GONE);
        firstPanel.setVisibility(View.VISIBLE);
        thirdPanel.setVisibility(View.GONE);
        panelContainer.setVisibility(View.VISIBLE);
        fourthPanel.setVisibility(View.GONE);
    }

    @TargetApi(21)
    public final void showNoticeDialog(int messageResId) {
        // Same behaviour as showMessageDialog: the dialog cannot be cancelled, and it is shown
        // only while the activity is alive.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
        builder.setCancelable(false);
        builder.setMessage(messageResId);
        builder.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        if (!CAUtility.isActivityDestroyed(this)) {
            builder.show();
        }
    }

    public final void startGoogleSignIn() {
        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), 1);
    }

    @Override
    public void onActivityResult(final int requestCode,
                                 final int resultCode, final Intent photoPickerIntent) {
        String currAnimateJSONPath_avatarMaster = "";
        try {
            // The superclass call is guarded so that an exception thrown while it delivers the
            // result cannot skip the request-code handling below.
            super.onActivityResult(requestCode, resultCode, photoPickerIntent);
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        // Request code 1 is the code used by startGoogleSignIn, 2 is the photo picker, 203 is the
        // crop screen started below, 4 is the avatar picker and 10 is the custom avatar editor.
        // Any other code goes to Facebook, but only when the result is RESULT_OK.
        if (requestCode == 1) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(photoPickerIntent);
            handleGoogleSignInResult(result);
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK && photoPickerIntent != null) {
                try {
                    // The picked image is cropped to a 1:1 square before it is used as the profile
                    // image.
                    CropImage.activity(photoPickerIntent.getData())
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .setAspectRatio(1, 1)
                            .start(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    CAUtility.showToast("Something went wrong");
                }
            } else {
                CAUtility.showToast(UserProfile.this.getString(R.string.picked_no_image));
            }
        } else if (requestCode == 203) {
            final CropImageView.CropResult result = CropImage.getActivityResult(photoPickerIntent);
            if (resultCode == Activity.RESULT_OK) {
                final Uri imageUri = result.getUri();
                this.avatarLayout.setVisibility(View.VISIBLE);
                // The bitmap is decoded off the UI thread. Its target size is 60 dp in pixels; for
                // example, density 2.0 gives 120 x 120.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            UserProfile.setPendingBitmap(UserProfile.this, CAUtility.getBitmap(imageUri.getPath(), null,
                                    (int) (UserProfile.getDensity(UserProfile.this) * 60),
                                    (int) (UserProfile.getDensity(UserProfile.this) * 60)));
                            // If decoding fails, nothing else changes: the status text, the
                            // preferences and the upload stay as they were.
                            if (UserProfile.getPendingBitmap(UserProfile.this) == null) {
                                return;
                            }

                            UserProfile.updateStatusText(UserProfile.this, imageUri.getPath());
                            UserProfile.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The pending bitmap is shared state, so it is read again on
                                    // the UI thread before it is shown and uploaded.
                                    if (UserProfile.getPendingBitmap(UserProfile.this) != null) {
                                        if (UserProfile.getProfileImage(UserProfile.this) != null) {
                                            UserProfile.getProfileImage(UserProfile.this).setImageBitmap(UserProfile.getPendingBitmap(UserProfile.this));
                                        }
                                        Preferences.put(getApplicationContext(), "PROFILE_IMAGE", "Local");
                                        UserProfile.resetSession(UserProfile.this);

                                        // Any earlier loader is cancelled so that only the latest
                                        // picked image is uploaded.
                                        if (UserProfile.getImageLoader(UserProfile.this) != null) {
                                            UserProfile.getImageLoader(UserProfile.this).cancel(true);
                                        }
                                        UserProfile.setImageLoader(UserProfile.this, new UserImageLoader());
                                        // From API 11, the upload is sent to the thread pool so it
                                        // does not wait behind other tasks. The array order is
                                        // pending bitmap first, then the Facebook bitmap.
                                        if (Build.VERSION.SDK_INT >= 11) {
                                            UserProfile.getImageLoader(UserProfile.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                    new Bitmap[]{UserProfile.getPendingBitmap(UserProfile.this), UserProfile.getFacebookBitmap(UserProfile.this)});
                                        } else {
                                            UserProfile.getImageLoader(UserProfile.this).execute(
                                                    new Bitmap[]{UserProfile.getPendingBitmap(UserProfile.this), UserProfile.getFacebookBitmap(UserProfile.this)});
                                        }
                                        // The FROM_* flags record the image source. Exactly one is
                                        // true after a photo is picked.
                                        Preferences.put(getApplicationContext(), "FROM_FACEBOOK", false);
                                        Preferences.put(getApplicationContext(), "FROM_PHOTOS", true);
                                        Preferences.put(getApplicationContext(), "FROM_CUSTOM_AVATAR", false);
                                        Preferences.put(getApplicationContext(), "FROM_GOOGLEPLUS", false);
                                    }
                                }
                            });

                        } catch (Exception e) {
                            if (CAUtility.isDebugModeOn) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            } else {
                CAUtility.showToast(UserProfile.this.getString(R.string.picked_no_image));
            }
        } else if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                final int avatarResId = photoPickerIntent.getIntExtra("avatar_image", R.drawable.avataar_profile);
                // The resource entry name becomes the avatar key. It is stored in PROFILE_IMAGE
                // and used to build the JSON file names below.
                String avatar = getResources().getResourceEntryName(avatarResId);
                Preferences.put(UserProfile.this, "FROM_AVATARS", avatar);

                // Any failure while copying the avatar files is ignored. PROFILE_IMAGE is still
                // set and the avatar is still refreshed.
                try {
                    String assetDir = getFilesDir() + CAFragmentComicAvatar.basePath;

                    String currAvatarJSONPath_avatarMaster = assetDir + "avatar_master_folder/" + avatar + ".json";
                    String fromFileName;
                    String currAvatarJSONPath_animateFolder = assetDir + "avatar_master_folder/avatar_current_animate.json";
                    String currAvatarJSONPath_currFolder = assetDir + "avatar_master_folder/avatar_current.json";

                    File currAvatarFile = new File(currAvatarJSONPath_avatarMaster);
                    File toFile = new File(currAvatarJSONPath_currFolder);

                    Log.d("AVatarRefressh","currAvatarJSONPath "+currAvatarJSONPath_currFolder+" ; "+currAvatarJSONPath_avatarMaster);
                    /*Replace different avatar json*/
                    CAUtility.copyFile(currAvatarFile, toFile);
                        /*Remove entry from custom avatar*/
                    Preferences.put(getApplicationContext(), "USER_CUSTOM_AVATAR_DETAILS", "");

                    /*Get avatar animation*/
                    if (avatar.startsWith("avatar_f")) {
                        currAnimateJSONPath_avatarMaster = "avatar_f_animate.json";
                    } else if (avatar.startsWith("avatar_m")) {
                        currAnimateJSONPath_avatarMaster =  "avatar_m_animate.json";
                    }
                    // The animation file is chosen by the avatar name prefix, avatar_f or
                    // avatar_m.
                    fromFileName = assetDir + "avatar_master_folder/" + currAnimateJSONPath_avatarMaster;

                    toFile = new File(currAvatarJSONPath_animateFolder);
                    /*Replace different avatar animate json*/
                        CAUtility.copyFile(new File(fromFileName), toFile);
                } catch (Exception e) {
                }

                // PROFILE_IMAGE holds the avatar name here, and "Local" after a picked photo.
                Preferences.put(getApplicationContext(), "PROFILE_IMAGE", avatar);
                refreshAvatar();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap avatarBitmap = CAUtility.getBitmap(UserProfile.this.getResources(), avatarResId,
                                (int) (UserProfile.getDensity(UserProfile.this) * 60),
                                (int) (UserProfile.getDensity(UserProfile.this) * 60));
                        UserProfile.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (UserProfile.getProfileImage(UserProfile.this) != null) {
                                    UserProfile.getProfileImage(UserProfile.this).setImageBitmap(avatarBitmap);
                                }
                            }
                        });
                        // All four source flags are cleared, because a built-in avatar is none of
                        // these sources. They are written on the worker thread after the image
                        // update is posted.
                        Preferences.put(getApplicationContext(), "FROM_FACEBOOK", false);
                        Preferences.put(getApplicationContext(), "FROM_PHOTOS", false);
                        Preferences.put(getApplicationContext(), "FROM_CUSTOM_AVATAR", false);
                        Preferences.put(getApplicationContext(), "FROM_GOOGLEPLUS", false);
                    }
                }).start();
            }
        } else if (requestCode == 10) {
            // A custom avatar result only reloads and shows the bitmap. The source flags and
            // PROFILE_IMAGE are left as they are.
            if (resultCode == Activity.RESULT_OK) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap avatarBitmap = CAUtility.getCustomAvatar(getApplicationContext(),
                                (int) (UserProfile.getDensity(UserProfile.this) * 60),
                                (int) (UserProfile.getDensity(UserProfile.this) * 60));
                        UserProfile.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (UserProfile.getProfileImage(UserProfile.this) != null) {
                                    UserProfile.getProfileImage(UserProfile.this).setImageBitmap(avatarBitmap);
                                }
                            }
                        });
                    }
                }).start();
            }
        } else if (resultCode == Activity.RESULT_OK && facebookCallbackManager != null) {
            // The Facebook callback receives only successful results, and only when its manager
            // has been set.
            facebookCallbackManager.onActivityResult(requestCode, resultCode, photoPickerIntent);
        }
    }

    @Override
    public void onAttachedToWindow() {
        CAAnalyticsUtility.sendScreenName(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        try {
            // While the user image is uploading, back is refused with a toast and the activity
            // stays open.
            if (this.isUserImageUploading) {
                CAUtility.showToast(getString(R.string.login_in_process));
            } else {
                try {
                    // On API 23 and above, when the profile is scrolled more than 10 px down, the
                    // first back press only scrolls to the top and returns. The listener then
                    // calls onBackPressed again once scrollY reaches 0. imageChanged is set to
                    // true, so that second pass skips this branch and finishes the activity.
                    if (Build.VERSION.SDK_INT >= 23 && this.profileScroll.getScrollY() > 10 && !this.imageChanged) {
                        this.profileScroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                            @Override
                            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                                if (scrollY == 0) {
                                    // The listener is removed before re-entering onBackPressed, so
                                    // later scroll events at 0 cannot trigger it again.
                                    UserProfile.getProfileScroll(UserProfile.this).setOnScrollChangeListener(null);
                                    UserProfile.this.onBackPressed();
                                }
                            }
                        });
                        // The scroll is posted so it runs after the listener above is installed
                        // and after the current input event has finished.
                        this.profileScroll.post(new Runnable() {
                            @Override
                            public void run() {
                                UserProfile.getProfileScroll(UserProfile.this).fullScroll(ScrollView.FOCUS_UP);
                                UserProfile.setImageChanged(UserProfile.this, true);
                            }
                        });
                        return;
                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                super.onBackPressed();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The adapter is created only if missing, then reattached. The selected tab is restored
        // without animation.
        if (pagerAdapter == null) {
            pagerAdapter = new RankPagerAdapter(getSupportFragmentManager());
        }
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(selectedTab, false);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        connectionResult = result;
        loginStatusText.setText(getString(R.string.login_connect));
        // The login button is enabled again on every failure, so the user can retry.
        googleLoginButton.setEnabled(true);
        googleLoginButton.setAlpha(1.0f);
        // Without a resolution, the error code is kept for later display and no sign-in retry is
        // made.
        if (!result.hasResolution()) {
            showPlayServicesError = true;
            playServicesErrorCode = result.getErrorCode();
            return;
        }
        // The error is resolved only when the user has asked to connect and no Google login is
        // already in progress.
        if (!googleLoginInProgress) {
            connectionResult = result;
            if (connecting) {
                resolveSignInError();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // A suspended connection is reconnected at once. No retry limit is applied.
        googleApiClient.connect();
    }
}
