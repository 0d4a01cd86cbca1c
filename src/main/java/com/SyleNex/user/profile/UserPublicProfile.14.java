package com.SyleNex.user.profile;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.views.CACircularImageView;
import com.SyleNex.common.views.RoundedImageView;
import com.SyleNex.premium.credits.P2CreditsUpdateListener;
import com.SyleNex.teachers.TeacherSlotData;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPublicProfile extends CAFragmentActivity implements TeacherStudyMaterialFragmentNew.OnListFragmentInteractionListener, P2CreditsUpdateListener {

    public ArrayList<HashMap<String, String>> articleList;
    public TextView certifiedScoreText, followersText;
    public LinearLayout certifiedScoreLayout;
    public TextView userNameText, initialText, cityRankText, cityRankHeadingText, cityRankLabelText, locationText, bioText4, followingCountText, followersCountText, followersHeadingText;
    public String country = CAUtility.getCountry(TimeZone.getDefault());
    public String avatarName;
    public String avatarUrl2;
    public int chatBotCoins;
    public String defaultAvatarName;
    public JSONObject profileData = new JSONObject();
    public RelativeLayout blockLayout;
    public RelativeLayout bannerLayout;
    public RelativeLayout bottomBar;
    public RelativeLayout bidLayout2;
    public RelativeLayout headerLayout2;
    public RelativeLayout bottomPanel;
    public LinearLayout infoRow;
    public LinearLayout detailsLayout2;
    public LinearLayout emptyStateLayout;
    public LinearLayout avatarPlaceholderLayout;
    public int myConnections;
    public FrameLayout avatarInnerContainer;
    public TextView connectionsCountText;
    public TextView bidButtonLayout, decreaseBidPriceText, bidPlacedPriceText, rankLabelText, designationText, countdownText, certifiedScoreText2, ageView2, bioText, answersTab;
    public CACircularImageView followerAvatar, profileAvatar;
    public TextView nameText3;
    public LinearLayout contentLayout, detailsLayout;
    public LinearLayout emptyProfileLayout;
    public boolean isCalledFromSearch = false;
    public JSONObject profileObj = new JSONObject();

    public ImageView coverImage;
    public ImageView bulletIcon;
    public ViewFlipper avatarFlipper;

    public boolean avatarHidden = false;
    public boolean creditsLoaded;

    public boolean isSeniorProfile = false;
    public ImageView avatarEdit;
    public String errorMessage = "";
    public String lastInputText = "";

    public ArrayList<TeacherSlotData> teacherSlotData;
    public JSONObject userInfoData;
    public Bitmap userBitmapZoom1;
    public Bitmap userBitmapZoom2;

    // Dims the touched view while it is pressed
    public View.OnTouchListener touchAlphaListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Any action other than DOWN or MOVE, such as UP or CANCEL, restores full opacity.
            if (event.getAction() != MotionEvent.ACTION_MOVE && event.getAction() != MotionEvent.ACTION_DOWN) {
                view.setAlpha(1.0F);
            } else {
                view.setAlpha(0.3F);
            }
            // Returning false leaves the event unconsumed, so click handling on the view still
            // runs.
            return false;
        }
    };

    public int botModeFlag = -1;

    // Layout manager that swallows exceptions thrown while laying out children
    public class SafeLinearLayoutManager extends LinearLayoutManager {
        public SafeLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Exceptions thrown while laying out children are printed and go no further than this
            // method.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class ProfileLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            // Null fixes are ignored.
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                UserPublicProfile.updateLocation(UserPublicProfile.this, latitude, longitude);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            try {
                // Once the provider is disabled, updates are removed. Any failure while doing so
                // is swallowed.
                if (UserPublicProfile.getLocationManager(UserPublicProfile.this) != null && UserPublicProfile.getLocationListener() != null) {
                    UserPublicProfile.getLocationManager(UserPublicProfile.this).removeUpdates(UserPublicProfile.getLocationListener());
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    public void updateProfileData(final boolean loadFromNewData) {
        Log.d("UpdateProfile","inside  "+loadFromNewData);
        try {
            // Stops any running cover animation before rebinding. A failure here is ignored.
            coverImage.clearAnimation();
        } catch (Exception e) {

        }
        if (isCalledFromSearch && !isUserProfile()) {
            // When opened from search for someone other than the current user, the passed-in
            // object is shown. Otherwise the locally synced copy is used, and its "{}" default
            // leads to the empty-state layout.
            profileData = profileObj;
        } else {

            try {
                profileData = new JSONObject(Preferences.get(this, "USER_PROFILE_SYNCED_DATA", "{}"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (profileData != null && profileData.length() > 0) {
            emptyProfileLayout.setVisibility(View.GONE);
            detailsLayout2.setVisibility(View.VISIBLE);
            infoRow.setVisibility(View.VISIBLE);
        } else {
            emptyProfileLayout.setVisibility(View.VISIBLE);
            detailsLayout2.setVisibility(View.GONE);
            infoRow.setVisibility(View.GONE);
        }
        System.out.println("devuser profileData:" + profileData.toString());
        // A senior profile given fresh data only shows the session banner and returns before any
        // field binding below.
        if (isSeniorProfile && loadFromNewData) {
            showTopperSession();
            bidLayout2.setVisibility(View.GONE);
            bannerLayout.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            return;
        }

        try {
            String name = "";
            if (profileData.has("name")) {
                name = profileData.getString("name");

                String.format(Locale.US, getString(R.string.follwing_user_public_profile), name);
                name = name.trim();
                userNameText.setText(name);
                nameText3.setText(name);
                ageView2.setText(name);
                indexProfileForSearch();

            }

            // getString throws when "image" is absent, which jumps to the catch below and skips
            // all avatar and initial-letter handling; the sections after the catch still run.
            avatarName = profileData.getString("image");
            defaultAvatarName = profileData.optString("initialAvatar");
            chatBotCoins = profileData.optInt("chatBotCoins");
            avatarUrl2 = profileData.optString("chatBotId");
            if (profileData.has("isTrained")) {
                // botModeFlag stays -1 when the profile has no "isTrained" key.
                botModeFlag = profileData.optInt("isTrained");
            }
            userInfoData = profileData.optJSONObject("userInfoData");

            // Old avatar names are remapped only when present, so an empty value stays empty.
            defaultAvatarName = CAUtility.isValidString(defaultAvatarName) ? CAUtility.getNewNameForOldAVatars(defaultAvatarName) : defaultAvatarName;
            // "NOT SET" is handled like an absent image and falls through to showing the initial
            // letter.
            if (!TextUtils.isEmpty(avatarName) && !"NOT SET".equals(avatarName)) {
                if (!avatarHidden && !creditsLoaded) {
                    initialText.setVisibility(View.VISIBLE);
                    // Guards charAt(0), which would throw on an empty name.
                    if (name.length() > 0) {
                        char c = name.toUpperCase(Locale.US).charAt(0);
                        Log.d("ImageText", "The first is " + c);
                        initialText.setText(c + "");
                    }
                }
                if (profileAvatar != null) {
                    profileAvatar.setVisibility(View.VISIBLE);
                    if (CAUtility.isActivityDestroyed(this)) {
                    } else {
                        String imageName = CAUtility.getNewNameForOldAVatars(avatarName);
                        if (imageName.startsWith("avatar")) {
                            // getIdentifier returns 0 for an unknown name, so an avatar name with
                            // no matching drawable loads nothing.
                            int resID = getResources().getIdentifier(imageName, "drawable", getPackageName());
                            if (resID > 0) {
                                Glide.with(this)
                                        .load(resID)
                                        .apply(RequestOptions.circleCropTransform())
                                        .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                // Returning false lets Glide still put the drawable
                                                // into the target after these views are hidden.
                                                if (getSubjectView(UserPublicProfile.this) != null) {
                                                    getSubjectView(UserPublicProfile.this).setVisibility(View.GONE);
                                                }
                                                getSmallAvatar(UserPublicProfile.this).setVisibility(View.GONE);
                                                return false;
                                            }
                                        })
                                        .into(profileAvatar);
                                loadBlurredBackground(resID);
                            }
                        } else {
                            // Anything not named like a bundled avatar is loaded as a URL. Disk
                            // and memory caching are off, so a changed picture at the same address
                            // is always fetched again. The thumbnail shows a 10% scale version
                            // first.
                            Glide.with(this)
                                    .load(avatarName)
                                    .thumbnail(0.1f)
                                    .apply(RequestOptions.circleCropTransform())
                                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                    .apply(RequestOptions.skipMemoryCacheOf(true))
                                    .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            if (getSubjectView(UserPublicProfile.this) != null) {
                                                getSubjectView(UserPublicProfile.this).setVisibility(View.GONE);
                                            }
                                            getSmallAvatar(UserPublicProfile.this).setVisibility(View.GONE);
                                            return false;
                                        }
                                    })
                                    .into(profileAvatar);
                            loadBlurredBackgroundUrl(avatarName);
                        }

                        // Only names containing "avatar_" open the avatar page. Otherwise edit
                        // mode depends on whether a default initial avatar is set.
                        if (imageName.contains("avatar_")) {
                            showAvatarPage();
                        } else if (CAUtility.isValidString(defaultAvatarName)) {
                            setEditMode(true);
                        } else {
                            setEditMode(false);
                        }
                        avatarFlipper.setVisibility(View.VISIBLE);
                    }


                    // Update the small profile avatar
                    if (CAUtility.isActivityDestroyed(this)) {
                    } else {
                        String imageName = CAUtility.getNewNameForOldAVatars(avatarName);
                        if (imageName.startsWith("avatar")) {
                            int resID = getResources().getIdentifier(imageName, "drawable", getPackageName());
                            if (resID > 0) {
                                Glide.with(this)
                                        .load(resID)
                                        .apply(RequestOptions.circleCropTransform())
                                        .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                if (getSubjectView(UserPublicProfile.this) != null) {
                                                    getSubjectView(UserPublicProfile.this).setVisibility(View.GONE);
                                                }
                                                return false;
                                            }
                                        })
                                        .into(followerAvatar);
                            }
                        } else {
                            Glide.with(this)
                                    .load(avatarName)
                                    .thumbnail(0.1f)
                                    .apply(RequestOptions.circleCropTransform())
                                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                    .apply(RequestOptions.skipMemoryCacheOf(true))
                                    .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            if (getSubjectView(UserPublicProfile.this) != null) {
                                                getSubjectView(UserPublicProfile.this).setVisibility(View.GONE);
                                            }
                                            return false;
                                        }
                                    })
                                    .into(followerAvatar);
                        }
                    }


                    // Load the zoomed avatar bitmaps in the background
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The image name comes from getUserId, not from avatarName. It is
                                // resolved as a drawable or a URL the same way as above.
                                String imageName = CAUtility.getNewNameForOldAVatars(getUserId(UserPublicProfile.this));
                                if (imageName.startsWith("avatar")) {
                                    int resID = getResources().getIdentifier(imageName, "drawable", getPackageName());
                                    if (resID > 0) {
                                        userBitmapZoom1 = Glide.with(UserPublicProfile.this)
                                                .asBitmap()
                                                .load(resID)
                                                .submit((int) (300 * (getSwipeThreshold(UserPublicProfile.this) + 0.5)), (int) (300 * (getSwipeThreshold(UserPublicProfile.this) + 0.5)))
                                                .get();
                                        userBitmapZoom2 = Glide.with(UserPublicProfile.this)
                                                .asBitmap()
                                                .load(resID)
                                                .submit((int) (getDragOffset(UserPublicProfile.this) * getSwipeThreshold(UserPublicProfile.this)), (int) (400 * (getSwipeThreshold(UserPublicProfile.this) + 0.5)))
                                                .get();
                                    }
                                } else {

                                    userBitmapZoom1 = Glide.with(UserPublicProfile.this)
                                            .asBitmap()
                                            .load(getUserId(UserPublicProfile.this))
                                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                            .apply(RequestOptions.skipMemoryCacheOf(true))
                                            .submit((int) (300 * (getSwipeThreshold(UserPublicProfile.this) + 0.5)), (int) (300 * (getSwipeThreshold(UserPublicProfile.this) + 0.5)))
                                            .get();

                                    userBitmapZoom2 = Glide.with(UserPublicProfile.this)
                                            .asBitmap()
                                            .load(getUserId(UserPublicProfile.this))
                                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                            .apply(RequestOptions.skipMemoryCacheOf(true))
                                            .submit((int) (getDragOffset(UserPublicProfile.this) * getSwipeThreshold(UserPublicProfile.this)), (int) (400 * (getSwipeThreshold(UserPublicProfile.this) + 0.5)))
                                            .get();

                                }

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                }
            } else {
                initialText.setVisibility(View.VISIBLE);
                if (name.length() > 0) {
                    char c = name.toUpperCase(Locale.US).charAt(0);
                    initialText.setText(c + "");
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        //Remove earlier views
        TextView contentHeading = (TextView) contentLayout.getChildAt(0);
        TextView detailsHeading = (TextView) detailsLayout.getChildAt(0);
        contentLayout.removeAllViews();
        detailsLayout.removeAllViews();
        contentLayout.addView(contentHeading);
        detailsLayout.addView(detailsHeading);

        // Empty defaults keep the row loops from running when a key is absent. If "experience" has
        // the wrong type, education and rank stay empty too.
        JSONArray experience = new JSONArray();
        JSONArray education = new JSONArray();
        JSONObject rank = new JSONObject();
        try {
            if (profileData.has("experience")) {
                experience = profileData.getJSONArray("experience");
                System.out.println("devuser experience:" + profileData.getJSONArray("experience").toString());
            }
            if (profileData.has("education")) {
                education = profileData.getJSONArray("education");
                System.out.println("devuser education:" + profileData.getJSONArray("education").toString());
            }
            if (profileData.has("rank")) {
                rank = profileData.getJSONObject("rank");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }



        if (profileData.has("certified_test_score")) {
            try {
                // A non-string score is coerced to text. If the read throws, the score row is
                // hidden.
                String json = profileData.getString("certified_test_score");
                certifiedScoreLayout.setVisibility(View.VISIBLE);
                certifiedScoreText.setText(json);
                followersText.setText(json);
            } catch (JSONException e) {
                certifiedScoreLayout.setVisibility(View.GONE);
                e.printStackTrace();
            }
        } else {
            certifiedScoreLayout.setVisibility(View.GONE);
        }
        // Both sections stay hidden until at least one row is added to them.
        contentLayout.setVisibility(View.GONE);
        detailsLayout.setVisibility(View.GONE);

        for (int i = 0; i < experience.length(); i++) {
            RelativeLayout workInfoLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.public_profile_experience_row, contentLayout, false);
            RoundedImageView icon = (RoundedImageView) workInfoLayout.findViewById(R.id.icon);
            TextView designation = (TextView) workInfoLayout.findViewById(R.id.designation);
            TextView date = (TextView) workInfoLayout.findViewById(R.id.date);
            icon.setImageResource(R.drawable.experience_icon);
            try {
                // A missing "enddate" or "endyear" throws here, leaving this row's designation and
                // date unset.
                String untilDate = experience.getJSONObject(i).getString("enddate") + " " + experience.getJSONObject(i).getString("endyear");
                // "present" in either end field marks the current job. Its designation and company
                // also go to the header texts, and if several entries match, the last one wins.
                if (experience.getJSONObject(i).getString("endyear").equalsIgnoreCase("present") || experience.getJSONObject(i).getString("enddate").equalsIgnoreCase("present")) {
                    untilDate = "Present";
                    designationText.setText(experience.getJSONObject(i).getString("designation"));
                    String company_name = experience.getJSONObject(i).getString("company");
                    answersTab.setText(company_name);

                    designationText.setVisibility(View.VISIBLE);
                    answersTab.setVisibility(View.VISIBLE);
                }
                if (experience.getJSONObject(i).has("designation")) {
                    experience.getJSONObject(i).getString("designation");
                    designation.setText(experience.getJSONObject(i).getString("designation"));
                    designation.setVisibility(View.VISIBLE);
                }
                // The header company text is set from every entry with a non-empty company, so the
                // last such entry decides what it shows.
                if (experience.getJSONObject(i).has("company") && !experience.getJSONObject(i).getString("company").equalsIgnoreCase("")) {
                    String company_name = experience.getJSONObject(i).getString("company");
                    answersTab.setText(company_name);
                    answersTab.setVisibility(View.VISIBLE);
                }
                // Missing start fields only drop the date line, because this inner catch swallows
                // the failure.
                try {
                    String beginningDate = toTitleCase(experience.getJSONObject(i).getString("startdate")) + " " + toTitleCase(experience.getJSONObject(i).getString("startyear"));
                    beginningDate = beginningDate + "-" + toTitleCase(untilDate);
                    date.setText(beginningDate);
                    date.setVisibility(View.VISIBLE);
                } catch (Exception e) {

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The row is added even when a JSON read above failed, so a malformed entry still
            // shows as a row with whatever fields were set before the failure.
            contentLayout.addView(workInfoLayout);
            contentLayout.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < education.length(); i++) {
            RelativeLayout workInfoLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.public_profile_experience_row, contentLayout, false);
            RoundedImageView icon = (RoundedImageView) workInfoLayout.findViewById(R.id.icon);
            TextView designation = (TextView) workInfoLayout.findViewById(R.id.designation);
            TextView company = (TextView) workInfoLayout.findViewById(R.id.company);
            TextView date = (TextView) workInfoLayout.findViewById(R.id.date);
            icon.setImageResource(R.drawable.education_icon);

            try {
                String untilDate = education.getJSONObject(i).getString("enddate") + " " + education.getJSONObject(i).getString("endyear");
                // Only "endyear" is checked for education. The row then shows the raw end year
                // text in place of the combined date.
                if (education.getJSONObject(i).getString("endyear").equalsIgnoreCase("present")) {
                    untilDate = education.getJSONObject(i).getString("endyear");
                }
                if (education.getJSONObject(i).has("degreeName")) {
                    designation.setText(education.getJSONObject(i).getString("degreeName"));
                    designation.setVisibility(View.VISIBLE);
                }
                if (education.getJSONObject(i).has("universityName") && !education.getJSONObject(i).getString("universityName").equalsIgnoreCase("")) {
                    company.setText(education.getJSONObject(i).getString("universityName"));
                    company.setVisibility(View.VISIBLE);
                }
                try {
                    String beginningDate = toTitleCase(education.getJSONObject(i).getString("startdate")) + " " + toTitleCase(education.getJSONObject(i).getString("startyear"));
                    beginningDate = beginningDate + "-" + toTitleCase(untilDate);
                    date.setText(beginningDate);
                    date.setVisibility(View.VISIBLE);
                } catch (Exception e) {

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            detailsLayout.addView(workInfoLayout);
            detailsLayout.setVisibility(View.VISIBLE);
        }


        try {
            // With no "rank" key this reads from an empty object and throws, so the counts,
            // followers, location and connections below are all skipped together, not just the
            // rank labels.
            int globalRank = rank.getInt("rank");
            int localRank = rank.getInt("city_rank");
            setFormattedCount(localRank,cityRankText);
            setFormattedCount(globalRank,rankLabelText);
            setFormattedCount(localRank,cityRankHeadingText);
            setFormattedCount(globalRank,countdownText);
            // Counts default to "0" when the keys are missing.
            String followings = profileData.optString("totalFollowings", "0");
            String followers = profileData.optString("totalFollowers", "0");

            Log.d("Testing2", "counts: " + followers + " ; " + followings);
            followingCountText.setText("" + followings);
            followersCountText.setText("" + followers);
            followersHeadingText.setText("FOLLOWERS (" + followers + ")");


            String city = "";
            // This local shadows the country field, so the field's timezone-derived value is not
            // changed here.
            String country = "";
            if (profileData.has("city")) {
                city= profileData.getString("city");
                Log.d("PubProf","city is "+city);
                if (profileData.has("country")) {
                    country= profileData.getString("country");
                }
                // "na", "null" and empty are treated as no city, so neither the city rank label
                // nor the location is set from them.
                if (!city.equalsIgnoreCase("na") && !city.equalsIgnoreCase("null") && !TextUtils.isEmpty(city)) {
                    cityRankLabelText.setText(city+"\nRank");
                    if (profileData.has("country")) {
                        locationText.setText(city+", " + country);
                    } else {
                        locationText.setText(city);
                    }
                }
            } else
            if (profileData.has("country")) {
                country = profileData.getString("country");
                if (!country.equalsIgnoreCase("na") && !country.equalsIgnoreCase("null") && !TextUtils.isEmpty(country)) {
                    locationText.setText(country);
                }
            }

            String finaBioString = locationText.getText().toString().trim();

            // Remove the last comma
            if (CAUtility.isValidString(finaBioString) && finaBioString.lastIndexOf(",") == finaBioString.length() -1) {
                finaBioString = finaBioString.substring(0, finaBioString.length() -1);
            }

            if (CAUtility.isValidString(finaBioString)) {
                bioText4.setText(finaBioString);
                ((LinearLayout) bioText4.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((LinearLayout) bioText4.getParent()).setVisibility(View.GONE);
            }



            if (profileData.has("connections")) {
                TextView connBar = (TextView) findViewById(R.id.noOfConectionsTeacher);
                connBar.setVisibility(View.VISIBLE);
                findViewById(R.id.connectionIconTeacher).setVisibility(View.VISIBLE);
                avatarEdit.setVisibility(View.VISIBLE);
                // getInt throws if "connections" is not numeric, which skips the rest of this
                // block.
                myConnections = profileData.getInt("connections");
                String noOfConn = myConnections + " ";
                // The bullet separates the location from the connection count, so it is shown only
                // when there is location text.
                if (TextUtils.isEmpty(locationText.getText().toString())) {
                    bulletIcon.setVisibility(View.GONE);
                } else {
                    bulletIcon.setVisibility(View.VISIBLE);
                }
                connectionsCountText.setText((noOfConn));
                connBar.setText(noOfConn);
            } else {
                avatarEdit.setVisibility(View.GONE);
                bulletIcon.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Now update the teacher profile if we have this data
        Log.d("SeniorSTudentProf","isSeniorProfile va is "+ isSeniorProfile);
        // Loaded credits take priority over the senior layout. teacherSlotData must be non-null
        // whenever creditsLoaded is true.
        if (creditsLoaded) {
            setTeacherInformation(teacherSlotData.size() > 0);
            ((View)findViewById(R.id.teacherProfileContianer)).setVisibility(View.VISIBLE);
        } else if(isSeniorProfile) {
            showTopperSession();
            bidLayout2.setVisibility(View.GONE);
            bannerLayout.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bidLayout2.setVisibility(View.VISIBLE);
            bannerLayout.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        }

    }

}
