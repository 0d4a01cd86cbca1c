package com.SyleNex.user.profile;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;
import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.views.CACircularImageView;
import com.SyleNex.practice.speaknlearn.CAFragmentComicAvatar;
import com.SyleNex.premium.CAPlansActivity;
import com.SyleNex.premium.CAProUtility;
import com.SyleNex.premium.credits.P2CreditsUpdateListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.FirebaseApp;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Actions;
import com.helloenglish.ielts.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Profile screen class that handles all the UI components and the functionalities of the same.
 *
 */
public class UserPublicProfile extends CAFragmentActivity implements TeacherStudyMaterialFragmentNew.OnListFragmentInteractionListener, P2CreditsUpdateListener {

    public String country = CAUtility.getCountry(TimeZone.getDefault());
    public String profileBaseUrl = "https://app.example/profile/";
    public String lastQuery = "";
    public String helloCodeToSearch = "";
    public boolean avatarHidden = false, indexingDone = false;
    public RelativeLayout avatarEditLayout, avatarContainerLayout, headerLayout, headerLayout3, fullViewLayout, overlayLayout;
    public ImageView avatarBadge, coverImage, backImage;

    public ViewPager mViewPager;
    public LinearLayout bottomFrame, boxLayout;
    public ArrayList<HashMap<String, String>> articleList, videoList;
    public EditText searchBox;
    public TextView pathCountText;

    public String showCoursesFlag = "yes";
    public String isNotifyEnabled = "yes";
    public boolean isPro, isGold, isPlatinum;

    public boolean active = true;
    public CACircularImageView profileAvatar;
    public String calledFrom = "userPublicProfile";
    public TextView userNameText;
    public TextView bidStatusText, titleText;
    public String lastInputText = "";
    public Button retryButton;
    public CAFragmentComicAvatar avatarFragment;
    public boolean avatarLoaded = false, creditsLoaded, avatarChanged;
    public String sessionId = "-1";
    public Handler flipHandler;

    public String avatarGender = "";
    public String defaultAvatarName;

    public Runnable autoFlipTask = new Runnable() {
        @Override
        public void run() {
            // stopAutoFlip nulls the handler, so a run that is already queued does nothing after
            // auto flip is stopped.
            if (null == UserPublicProfile.getFlipHandler(UserPublicProfile.this))
                return;
            UserPublicProfile.callApplyFilter(UserPublicProfile.this, "left");
            if(null == UserPublicProfile.getFlipHandler(UserPublicProfile.this))
                return;
        }
    };

    /**
     * Platinum takes precedence over gold. Plain pro keeps the badge image from the layout, and
     * only gold gets the gold ring. Any failure, such as a missing view, is caught and printed
     * only in debug mode.
     */
    public final void updateProBadges() {
        try {
            if (isPro || isGold || isPlatinum) {
                if (isPlatinum) {
                    ((ImageView) findViewById(R.id.proList)).setImageResource(R.drawable.platinum_badge);
                    ((ImageView) findViewById(R.id.proAvatar)).setImageResource(R.drawable.platinum_badge);
                } else if (isGold) {
                    ((ImageView) findViewById(R.id.proList)).setImageResource(R.drawable.gold_badge);
                    ((ImageView) findViewById(R.id.proAvatar)).setImageResource(R.drawable.gold_badge);
                }

                findViewById(R.id.proList).setVisibility(View.VISIBLE);
                findViewById(R.id.proAvatar).setVisibility(View.VISIBLE);
                findViewById(R.id.proList).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle extras = new Bundle();
                        extras.putString("calledFrom", "Profile");
                        CAProUtility.startPlanOrUtilityActivity(UserPublicProfile.this, extras, -1);
                    }
                });
                findViewById(R.id.proAvatar).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(UserPublicProfile.this, CAPlansActivity.class);
                        i.putExtra("calledFrom", "Profile");
                        i.putExtra("showFullScreen", true);
                        startActivity(i);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                });

                findViewById(R.id.pro_bg).setVisibility(View.VISIBLE);
                findViewById(R.id.gradient1).setBackgroundResource(R.drawable.gradient_pro_bg_1);
                findViewById(R.id.gradient2).setBackgroundResource(R.drawable.gradient_pro_bg_2);
                if (isGold) {
                    findViewById(R.id.imageRingView).setBackgroundResource(R.drawable.ring_gold_profile);
                } else {
                    findViewById(R.id.imageRingView).setBackgroundResource(R.drawable.ring_blue_profile);
                }
            } else {
                findViewById(R.id.proList).setVisibility(View.GONE);
                findViewById(R.id.pro_bg).setVisibility(View.GONE);
                findViewById(R.id.gradient1).setBackgroundResource(R.drawable.public_profile_bg_gradient);
                findViewById(R.id.gradient2).setBackgroundResource(R.drawable.public_profile_bg_gradient1);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }


    public final void indexProfileForSearch() {
        // indexingDone is set before any indexing call, so this runs at most once per activity
        // instance, even if indexing fails. A missing or empty hello code skips it without setting
        // the flag.
        if (CAUtility.isValidString(helloCodeToSearch) && !indexingDone) {
            indexingDone = true;
            final String title = "Hello English User Profile" + " | " + CAUtility.toCamelCase(userNameText.getText().toString());
            // A failed initialisation is only logged, and indexing still goes ahead.
            try {
                FirebaseApp.initializeApp(this);
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
            Log.d("UserPublicProfile", "App Indexing API: helloCode "+ helloCodeToSearch);

            Indexable articleToIndex =
                    new Indexable.Builder()
                            .setName(title.trim())
                            .setUrl(profileBaseUrl + helloCodeToSearch)
                            .build();
            Log.d("UserPublicProfile", "App Indexing API: articleToIndex "+ articleToIndex);

            Task<Void> task =
                    FirebaseAppIndex.getInstance().update(articleToIndex);

            // The listeners are tied to this activity, so the Tasks API drops them when the
            // activity stops, and the log lines may not appear.
            task.addOnSuccessListener(
                    this,
                    new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d("UserPublicProfile", "App Indexing API: Successfully added " + title.trim() + " to index");
                        }
                    });

            task.addOnFailureListener(
                    this,
                    new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.e("UserPublicProfile", "App Indexing API: Failed to add " + title.trim() + " to index. " + e.getMessage());
                        }
                    });

            Task<Void> task2 =
                    FirebaseUserActions.getInstance().start(Actions.newView(title.trim(), profileBaseUrl + lastQuery));

            task2.addOnSuccessListener(
                    this,
                    new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d("UserPublicProfile", "App Indexing API: Successfully started view action on " + title.trim());
                        }
                    });

            task2.addOnFailureListener(
                    this,
                    new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.e("UserPublicProfile", "App Indexing API: Failed to start view action on " + title.trim() + ". " + e.getMessage());
                        }
                    });
        }
    }


    /**
     * Writes a short count into the view. For example, 1500 shows "1.5K"; 250000 shows "2.5L" in
     * the four listed countries and "250.0K" elsewhere; 2500000 shows "25.0L" in those countries
     * and "2.5M" elsewhere. Counts under 1000 are shown as they are.
     */
    public final void setFormattedCount(int sourceValue, TextView targetTextView) {
        String count = "";
        String suffix = "";

        // South Asian countries get counts in lakhs ("L") from 100000 on.
        if (sourceValue < 1000) {
            count = String.valueOf(sourceValue);
        } else if (sourceValue >= 1000 && sourceValue < 100000) {
            suffix = "K";
            count = String.format(Locale.US, "%.1f", (float) sourceValue / 1000);
        } else if (sourceValue >= 100000 && sourceValue < 1000000) {
            if (country.equals("India") || country.equals("Pakistan") || country.equals("Bangladesh") || country.equals("Nepal")) {
                suffix = "L";
                count = String.format(Locale.US, "%.1f", (float) sourceValue / 100000);
            } else {
                suffix = "K";
                count = String.format(Locale.US, "%.1f", (float) sourceValue / 1000);
            }
        } else if (sourceValue >= 1000000) {
            if (country.equals("India") || country.equals("Pakistan") || country.equals("Bangladesh") || country.equals("Nepal")) {
                suffix = "L";
                count = String.format(Locale.US, "%.1f", (float) sourceValue / 100000);
            } else {
                suffix = "M";
                count = String.format(Locale.US, "%.1f", (float) sourceValue / 1000000);
            }
        }

        // Counts below zero take the first branch and fail this check, so the view keeps its old
        // text. Locale.US in the formats above always gives a dot decimal, which Float.valueOf can
        // parse in any device locale.
        if (Float.valueOf(count) >= 0)
            targetTextView.setText(count + suffix);
    }

    public final void stopAutoFlip() {
        Log.d("InitialTRial", "stopAutoFLip");
        // Pending runs are removed before the handler is dropped. After this, autoFlipTask does
        // nothing until a new handler is set.
        if (flipHandler != null) {
            flipHandler.removeCallbacks(autoFlipTask);
            flipHandler = null;
        }
    }

    public class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        public TapGestureListener() {}

        /**
         * Returning true marks every single tap as handled.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    }

    public class LocationUpdateListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {

            // Only a non-null location is saved.
            if (location != null) {
                final double latitude = location.getLatitude();
                final double longitude = location.getLongitude();

                UserPublicProfile.callSaveLocation(UserPublicProfile.this, latitude, longitude);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        /**
         * Location updates stop as soon as the provider is turned off. Errors while removing them
         * are ignored.
         */
        @Override
        public void onProviderDisabled(String provider) {
            try {
                if (UserPublicProfile.getLocationManager(UserPublicProfile.this) != null && UserPublicProfile.getLocationListener() != null)
                    UserPublicProfile.getLocationManager(UserPublicProfile.this).removeUpdates(UserPublicProfile.getLocationListener());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Always overwrites the animation file for the current gender. The base avatar is copied only
     * when no current avatar file exists, so an earlier choice is kept. A gender other than
     * "female" or "male" gives an empty animation name, and that copy fails and is logged.
     */
    public final void unzipAvatar(final String fileName) {

        Log.d("AvatarNew", "Iniesde unZipAvatar " + fileName);
        try {
            String basePath = getFilesDir() + CAFragmentComicAvatar.basePath;
            String unzipLocation = basePath + "avatar_master_folder/";
            Log.d("AvatarNew", "unzipLocation is " + unzipLocation);
            String AvatarPrototype = basePath + "avatar_master_folder/" + fileName + ".json";
            String currentAvatarPath = basePath + "avatar_master_folder/avatar_current.json";
            String currentAnimateAvatarPath = basePath + "avatar_master_folder/avatar_current_animate.json";
            String animateJSONAvatarName = "";
            Log.d("AvatarNew", "gender os " + avatarGender);
            if (avatarGender.equals("female")) {
                animateJSONAvatarName = "avatar_f_animate.json";
            } else if (avatarGender.equals("male")) {
                animateJSONAvatarName = "avatar_m_animate.json";
            }
            Log.d("AvatarNew", "animateJsonName is " + animateJSONAvatarName);

            String animateJSONAvatar = basePath + "avatar_master_folder/" + animateJSONAvatarName;
            File source = new File(animateJSONAvatar);
            File destinationAnimate = new File(currentAnimateAvatarPath);

            Log.d("AvatarNew", "AA " + animateJSONAvatar + ": " + currentAnimateAvatarPath);
            CAUtility.copyFile(source, destinationAnimate);
            source = new File(AvatarPrototype);
            File destination = new File(currentAvatarPath);
            File file = new File(currentAvatarPath);
            if (!file.exists()) {
                CAUtility.copyFile(source, destination);
            }
        } catch (Exception e) {
            Log.d("AvatarNew", "CRash 1 ");
            CAUtility.printStackTrace(e);

        }
    }

    public final void stopAvatars() {
        Log.d("StopAvatars", "Isnide stopAVatars");
        // The random movement flag is cleared along with the stop calls. intervalTimer may be null
        // and is cancelled only when set.
        if (avatarFragment != null) {
            avatarFragment.isRandomMovementOn = false;
            avatarFragment.stopRandomMovement();
            avatarFragment.stopBlinking();
            if (avatarFragment.intervalTimer != null)
                avatarFragment.intervalTimer.cancel();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("PlacingBid", "onActivity resumt " + requestCode + " ; " + resultCode);
        // Passes this result on to the caller and closes the profile.
        if (requestCode == 512 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        } else if (requestCode == 777 && resultCode == RESULT_OK) {
            // Credits are read off the main thread. The status is saved on the UI thread, and only
            // when getZoomLevel is at least getRating.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    float[] totalCredits = CAUtility.getUserCredits(UserPublicProfile.this);
                    UserPublicProfile.setZoomLevel(UserPublicProfile.this, totalCredits[0]);
                    Log.d("PlacingBid", "totalCredits is " + UserPublicProfile.getZoomLevel(UserPublicProfile.this) + " ; " + UserPublicProfile.getRating(UserPublicProfile.this));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (UserPublicProfile.getZoomLevel(UserPublicProfile.this) >= UserPublicProfile.getRating(UserPublicProfile.this)) {
                                UserPublicProfile.saveStatus(UserPublicProfile.this, "" + UserPublicProfile.getRating(UserPublicProfile.this), UserPublicProfile.getCurrentUserId(UserPublicProfile.this));
                            }
                        }
                    });

                }
            }).start();
        } else if (requestCode == 2 && resultCode == RESULT_OK ) {
            // The cover image picker opens again only when no unsynced profile changes are
            // waiting. callOnClick needs API 15 or above.
            if (Preferences.get(this, "USER_PROFILE_UNSYNCED_DATA", "{}").equalsIgnoreCase("{}")) {
                if (Build.VERSION.SDK_INT >= 15)
                    coverImage.callOnClick();
                else
                    coverImage.performClick();
            }
        } else if (requestCode == 768 && resultCode == RESULT_OK) {
            if (data != null) {
                String id = data.getStringExtra("id");
                String title = data.getStringExtra("title");
                String category = data.getStringExtra("category");
                String difficulty = data.getStringExtra("difficulty");
                String image = data.getStringExtra("image");

                HashMap<String, String> entry = new HashMap<>();
                entry.put("id", id);
                entry.put("title", title);
                entry.put("category", category);
                entry.put("difficulty", difficulty);
                entry.put("image", image);

                if (articleList == null) {
                    articleList = new ArrayList<>();
                }

                // New entries always go first, so the newest item is shown at the top. A missing
                // extra is stored as a null value.
                if (articleList.size() == 0) {
                    articleList.add(entry);
                } else {
                    articleList.add(0, entry);
                }

                showArticles();
            }
        } else if (requestCode == 769 && resultCode == RESULT_OK) {
            if (data != null) {
                String id = data.getStringExtra("id");
                String title = data.getStringExtra("title");
                String category = data.getStringExtra("category");
                String difficulty = data.getStringExtra("difficulty");
                String image = data.getStringExtra("image");
                String path = data.getStringExtra("path");

                HashMap<String, String> entry = new HashMap<>();
                entry.put("id", id);
                entry.put("title", title);
                entry.put("category", category);
                entry.put("difficulty", difficulty);
                entry.put("image", image);
                entry.put("path", path);

                if (videoList == null) {
                    videoList = new ArrayList<>();
                }

                if (videoList.size() == 0) {
                    videoList.add(entry);
                } else {
                    videoList.add(0, entry);
                }

                showVideos();
            }
        } else if (requestCode == 770 && resultCode == RESULT_OK) {

        } else if (requestCode == 3456 && resultCode == RESULT_OK) {
            // The current avatar animations are stopped before the avatar is fetched again, so the
            // old ones do not keep running.
            stopAvatars();
            avatarChanged = false;
            fetchAvatarInfo();
        } else if (requestCode == 5890 && resultCode == RESULT_OK) {
            requestPhoneVerification();
        } else if (requestCode == 190 && resultCode == RESULT_OK) {
            // If the extra is missing, the default profile drawable is used. Its resource entry
            // name then becomes the avatar name.
            int profileImage = data.getIntExtra("avatar_image", R.drawable.avataar_profile);
            String avatarImageName = getResources().getResourceEntryName(profileImage);
            Preferences.put(getApplicationContext(), "FROM_AVATARS", avatarImageName);
            try {
                String basePath = getFilesDir() + CAFragmentComicAvatar.basePath;
                String selectedAvatarPath = basePath + "avatar_master_folder/" + avatarImageName + ".json";
                String currentAvatarAnimatePath = basePath + "avatar_master_folder/avatar_current_animate.json";
                String currentAvatarPath = basePath + "avatar_master_folder/avatar_current.json";
                File source = new File(selectedAvatarPath);
                File destination = new File(currentAvatarPath);
                Log.d("AVatarRefressh", "currAvatarJSONPath " + currentAvatarPath + " ; " + selectedAvatarPath);
                // Overwrites the current avatar with the chosen one, then clears the custom avatar
                // details so the custom avatar no longer applies.
                CAUtility.copyFile(source, destination);
                Preferences.put(getApplicationContext(), "USER_CUSTOM_AVATAR_DETAILS", "");

                String animateJSONAvatar = "";
                // The animation file follows the name prefix. Any other prefix leaves the name
                // empty, the path then points at the folder itself, and the copy failure is
                // ignored.
                if (avatarImageName.startsWith("avatar_f"))
                    animateJSONAvatar = "avatar_f_animate.json";
                else if (avatarImageName.startsWith("avatar_m"))
                    animateJSONAvatar = "avatar_m_animate.json";

                String animateJSONAvatarPath = basePath + "avatar_master_folder/" + animateJSONAvatar;
                source = new File(animateJSONAvatarPath);
                destination = new File(currentAvatarAnimatePath);
                CAUtility.copyFile(source, destination);

            } catch (Exception e) {
            }
            // Marks the chosen avatar as the only profile image source. The server is told about
            // it, and the activity is recreated to show it.
            Preferences.put(getApplicationContext(), "PROFILE_IMAGE", avatarImageName);
            Preferences.put(getApplicationContext(), "FROM_FACEBOOK", false);
            Preferences.put(getApplicationContext(), "FROM_PHOTOS", false);
            Preferences.put(getApplicationContext(), "FROM_CUSTOM_AVATAR", false);
            Preferences.put(getApplicationContext(), "FROM_GOOGLEPLUS", false);
            CAUtility.sendImageNameToServer();
            UserPublicProfile.this.recreate();
        }
    }

    @Override
    public void onAttachedToWindow() {
        // The screen name is sent each time the window is attached, before the superclass runs.
        CAAnalyticsUtility.sendScreenName(UserPublicProfile.this);
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        // Each back press undoes one layer, in this order: avatar editor, then a pager page other
        // than the first, then a collapsed app bar, then search, then header, then full view. The
        // screen closes only when none of these applies.
        if (avatarEditLayout.getVisibility() == View.VISIBLE) {
            avatarEditLayout.setVisibility(View.GONE);
        } else if (mViewPager.getCurrentItem() != 0) {
            mViewPager.setCurrentItem(0, true);
            ((AppBarLayout) findViewById(R.id.app_bar_layout)).setExpanded(true, true);
            active = true;
        } else if (!active) {
            ((AppBarLayout) findViewById(R.id.app_bar_layout)).setExpanded(true, true);
            active = true;
        } else if (searchBox.getVisibility() == View.VISIBLE) {
            // Search is closed by clicking the avatar badge.
            avatarBadge.callOnClick();
        } else if (headerLayout.getVisibility() == View.VISIBLE) {
            headerLayout.setVisibility(View.GONE);
        } else if (backImage.getVisibility() == View.VISIBLE || fullViewLayout.getVisibility() == View.VISIBLE) {
            fullViewLayout.setVisibility(View.GONE);
            // The footer is refreshed when the full view is closed.
            refreshFooter();
        } else {
            try {
                // When the avatar is hidden, the avatar view is hidden before closing and the
                // default exit animation is used. Otherwise the slide back animation is applied.
                if (avatarHidden)
                    profileAvatar.setVisibility(View.GONE);
                super.onBackPressed();
                if (!avatarHidden)
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
        }
    }
}
