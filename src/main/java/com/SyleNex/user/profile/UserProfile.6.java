package com.SyleNex.user.profile;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.views.CACircularImageView;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.landingpage.HomeworkUtility;
import com.SyleNex.settings.defaults.Defaults;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.common.api.GoogleApiClient;
import com.helloenglish.ielts.R;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends CAFragmentActivity implements
        com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks,
        com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener{

    /**
     * Static, so it is shared by every instance of this activity and survives across launches
     * within the same process.
     */
    public static List<HashMap<String, String>> listItems = new ArrayList<>();

    public LinearLayout afterCoinsDivider;
    public LinearLayout b2bRankLayout;
    public LinearLayout b2bContainer;
    public LinearLayout afterProgressDivider;
    public LinearLayout locationPanelLayout;
    public RelativeLayout editLayout;
    public CACircularImageView avatarView;
    public LinearLayout coinsLayout;

    /**
     * fitTextSize uses this value as the available width in dp, minus 32 dp of margin.
     */
    public float        touchStartY                = 0;

    /**
     * Pixels per dp. It stays 0 until assigned, and while it is 0, fitTextSize, the dialog padding
     * and the avatar request size all collapse to zero.
     */
    public float        density                    = 0;

    /**
     * Current heading size in sp. fitTextSize lowers it one step at a time and never raises it
     * again.
     */
    public float                headingTextSize            = 80f;


    /**
     * Derived once, when the activity object is constructed, from the device's default time zone.
     */
    public String       userCountry = CAUtility.getCountry(TimeZone.getDefault());
    public boolean facebookLinked = false;

    /**
     * Fetches the user's B2B rank with a blocking server call. Results go to Preferences and
     * toasts are posted through runOnUiThread, so this is meant to run off the main thread.
     */
    public void computeB2BRanks() {
        final String email = UserEarning.getUserId(getApplicationContext());
        final DatabaseInterface dbHelper = new DatabaseInterface(getApplicationContext());
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        Calendar gc = Calendar.getInstance();
        String defaultB2BRegistrationDate = sdf.format(gc.getTime());
        // The stored date must use the dd-MM-yyyy pattern above. A different format falls through
        // to the ParseException branch.
        String b2bRegistrationDate = Preferences.get(getApplicationContext(), "B2B_INSTALL_DATE", defaultB2BRegistrationDate);
        // Used only if parsing fails. It carries the current time of day, while a successful parse
        // of the default string gives midnight of today.
        long b2bRegDateInLong = gc.getTimeInMillis(); // fallback case

        try {
            Date dateObj = sdf.parse(b2bRegistrationDate);
            b2bRegDateInLong = dateObj.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        int coins[];

        int organizationId = Defaults.getInstance(getApplicationContext()).organizationId;
        // When the lesson tab is shown, earnings are counted with organization 0 instead of the
        // configured organizationId. Only coins[0] is sent to the server.
        if (CAUtility.getTabShowStatus(getApplicationContext(), "lesson")) {
            if (CAUtility.shouldFetchRankAFterADate(getApplicationContext())) {
                coins = dbHelper.getUserEarningAfterDate(email, Defaults.getInstance(getApplicationContext()).fromLanguageId, 0, b2bRegDateInLong);
            } else {
                coins = dbHelper.getUserEarning(email, Defaults.getInstance(getApplicationContext()).fromLanguageId, 0);
            }
        } else {
            if (CAUtility.shouldFetchRankAFterADate(getApplicationContext())) {
                coins = dbHelper.getUserEarningAfterDate(email, Defaults.getInstance(getApplicationContext()).fromLanguageId, organizationId, b2bRegDateInLong);
            } else {
                coins = dbHelper.getUserEarning(email, Defaults.getInstance(getApplicationContext()).fromLanguageId, organizationId);
            }
        }

        String city = Preferences.get(getApplicationContext(), "LOCATION_CITY_SERVER", "NA");

        ArrayList<CAServerParameter> postParams = new ArrayList<CAServerParameter>();
        postParams.add(new CAServerParameter("location", "true"));
        postParams.add(new CAServerParameter("language", Defaults.getInstance(getApplicationContext()).fromLanguage));
        postParams.add(new CAServerParameter("city", city));
        postParams.add(new CAServerParameter("coin", "" + coins[0]));
        postParams.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
        postParams.add(new CAServerParameter("enterprise", Defaults.getInstance(getApplicationContext()).companyName));
        String organisation = Preferences.get(getApplicationContext(), "USER_ORGANIZATION", "NA");
        postParams.add(new CAServerParameter("organisation", organisation));
        String schoolName = Preferences.get(getApplicationContext(), "USER_SCHOOL", "NA");
        postParams.add(new CAServerParameter("schoolName", schoolName));


        String                                       urlParameters;
        try {
            urlParameters = CAServerInterface.callPHPActionSync(getApplicationContext(), "getUserRankByEmail", postParams);
            JSONObject serverResObj = new JSONObject(urlParameters);
            // A reply without "success" changes nothing, so the refresh-rank icon flag and all
            // stored ranks stay as they were.
            if (serverResObj.has("success")) {
                Log.d("REfreshRankNew", "set 14");
                Preferences.put(this, "SHOULD_SHOW_REFRESH_RANK_ICON", false);
                JSONObject successObj = new JSONObject();
                successObj = serverResObj.getJSONObject("success");
                String languageValue = null;
                if (successObj.has("language")) {
                    languageValue = successObj.optString("language");
                }
                // equalsIgnoreCase(null) is false, so a response without "language" takes the
                // mismatch branch, the same as a reply for another language.
                if (Defaults.getInstance(getApplicationContext()).fromLanguage.equalsIgnoreCase(languageValue)) {

                    // This stays -1 when the server omits "b2b_rank". It is still written below,
                    // so a missing value replaces any earlier stored B2B rank.
                    int b2b_rank = -1;
                    if (successObj.has("b2b_rank")) {
                        b2b_rank = Integer.valueOf(successObj.optString("b2b_rank"));
                    }

                    if (successObj.has("max_b2b_rank")) {
                        int maxB2BRank = Integer.valueOf(successObj.optString("max_b2b_rank"));
                        Preferences.put(getApplicationContext(), "userB2BMaxRank", maxB2BRank);
                    }

                    Preferences.put(getApplicationContext(), "userB2BRank", b2b_rank);

                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
                    // Stored as dd-MMM-yyyy with US month abbreviations. This is a different
                    // pattern from the dd-MM-yyyy install date, so readers of userRankDate must
                    // parse it with this pattern.
                    String date = sdf2.format(cal.getTime());
                    Preferences.put(getApplicationContext(), "userRankDate", date);

                    //show toast
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The success toast appears only for Facebook-linked users, while the
                            // "not updated" toast below is always shown.
                            if (isFacebookLinked(UserProfile.this))
                                CAUtility.showToast(getString(R.string.rank_updated));
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CAUtility.showToast(getString(R.string.rank_not_updated));
                        }
                    });
                    // On a language mismatch, the four normal-rank keys are reset to -1 as the "no
                    // rank" marker. The B2B keys written above keep their earlier values.
                    Preferences.put(getApplicationContext(), "userMaxRank", -1);
                    Preferences.put(getApplicationContext(), "userRank", -1);
                    Preferences.put(getApplicationContext(), "userCityMaxRank", -1);
                    Preferences.put(getApplicationContext(), "userCityRank", -1);
                }
            }
        } catch (IOException e) {
            CAUtility.printStackTrace(e);
        } catch (JSONException e) {
            CAUtility.printStackTrace(e);
        }
    }

    /**
     * Normal (non-B2B) rank refresh. It always counts earnings with organization 0 and sends
     * location "false". Like computeB2BRanks, it blocks on the network and must run off the main
     * thread.
     */
    public void computeNormalRanks() {
        final String email = UserEarning.getUserId(getApplicationContext());
        final DatabaseInterface dbHelper = new DatabaseInterface(getApplicationContext());

        int coins[] = dbHelper.getUserEarning(email, Defaults.getInstance(getApplicationContext()).fromLanguageId, 0);

        String city = Preferences.get(getApplicationContext(), "LOCATION_CITY_SERVER", "NA");


        ArrayList<CAServerParameter> postParams = new ArrayList<CAServerParameter>();
        postParams.add(new CAServerParameter("location", "false"));
        postParams.add(new CAServerParameter("language", Defaults.getInstance(getApplicationContext()).fromLanguage));
        postParams.add(new CAServerParameter("coin", "" + coins[0]));
        postParams.add(new CAServerParameter("city", city));
        postParams.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
        postParams.add(new CAServerParameter("enterprise", Defaults.getInstance(getApplicationContext()).companyName));
        String organisation = Preferences.get(getApplicationContext(), "USER_ORGANIZATION", "NA");
        postParams.add(new CAServerParameter("organisation", organisation));
        String schoolName = Preferences.get(getApplicationContext(), "USER_SCHOOL", "NA");
        postParams.add(new CAServerParameter("schoolName", schoolName));

        String urlParameters;
        try {
            urlParameters = CAServerInterface.callPHPActionSync(getApplicationContext(), "getUserRankByEmail", postParams);
            JSONObject serverResObj = new JSONObject(urlParameters);
            if (serverResObj.has("success")) {
                Log.d("REfreshRankNew", "set 13");
                Preferences.put(this, "SHOULD_SHOW_REFRESH_RANK_ICON", false);
                // Recorded before the language check, so a mismatched-language reply still counts
                // as a refresh time. Only the normal path writes this key.
                Preferences.put(getApplicationContext(), "USER_RANK_LAST_TIME", System.currentTimeMillis());

                JSONObject successObj = new JSONObject();
                successObj = serverResObj.getJSONObject("success");
                String languageValue = null;
                if (successObj.has("language")) {
                    languageValue = successObj.optString("language");
                }
                if (Defaults.getInstance(getApplicationContext()).fromLanguage.equalsIgnoreCase(languageValue)) {

                    int rank = Integer.valueOf(successObj.optString("rank"));

                    // Each optional key overwrites its preference only when present, so fields the
                    // server omits keep their previous stored values.
                    if (successObj.has("city_rank")) {
                        int cityRank = Integer.valueOf(successObj.optString("city_rank"));
                        Preferences.put(getApplicationContext(), "userCityRank", cityRank);
                    }
                    if (successObj.has("maxRank")) {
                        int maxRank = Integer.valueOf(successObj.optString("maxRank"));
                        Preferences.put(getApplicationContext(), "userMaxRank", maxRank);
                    }
                    if (successObj.has("max_org_rank")) {
                        int organizationMaxRank = Integer.valueOf(successObj.optString("max_org_rank"));
                        Preferences.put(getApplicationContext(), "userMaxOrgRank", organizationMaxRank);
                        Log.d("ExtraOrganizationRank", "third " + organizationMaxRank);

                    }

                    if (successObj.has("max_school_rank")) {
                        int maxSchoolRank = Integer.valueOf(successObj.optString("max_school_rank"));
                        Preferences.put(getApplicationContext(), "USER_MAX_SCHOOL_RANK", maxSchoolRank);
                    }
                    if (successObj.has("school_rank")) {
                        int userSchoolRank = Integer.valueOf(successObj.optString("school_rank"));
                        Preferences.put(getApplicationContext(), "USER_SCHOOL_RANK", userSchoolRank);
                    }
                    if (successObj.has("max_among_school_rank")) {
                        int maxAmongSchoolRank = Integer.valueOf(successObj.optString("max_among_school_rank"));
                        Preferences.put(getApplicationContext(), "USER_MAX_SCHOOL_AMONG_RANK", maxAmongSchoolRank);
                    }
                    if (successObj.has("among_school_rank")) {
                        int userAmongSchoolRank = Integer.valueOf(successObj.optString("among_school_rank"));
                        Preferences.put(getApplicationContext(), "USER_SCHOOL_AMONG_RANK", userAmongSchoolRank);
                    }
                    if (successObj.has("org_rank")) {
                        int organizationRank = Integer.valueOf(successObj.optString("org_rank"));
                        Preferences.put(getApplicationContext(), "userOrgRank", organizationRank);
                    }
                    if (successObj.has("max_city_rank")) {
                        int cityMaxRank = Integer.valueOf(successObj.optString("max_city_rank"));
                        Preferences.put(getApplicationContext(), "userCityMaxRank", cityMaxRank);
                    }


                    // The overall rank is written after the optional per-city, per-org and
                    // per-school values.
                    Preferences.put(getApplicationContext(), "userRank", rank);

                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
                    String date = sdf2.format(cal.getTime());
                    Preferences.put(getApplicationContext(), "userRankDate", date);


                    //show toast
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFacebookLinked(UserProfile.this))
                                CAUtility.showToast(getString(R.string.rank_updated));
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CAUtility.showToast(getString(R.string.rank_not_updated));
                        }
                    });
                    Preferences.put(getApplicationContext(), "userMaxRank", -1);
                    Preferences.put(getApplicationContext(), "userRank", -1);
                    Preferences.put(getApplicationContext(), "userCityMaxRank", -1);
                    Preferences.put(getApplicationContext(), "userCityRank", -1);
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            CAUtility.printStackTrace(e);
        }

    }

    /**
     * Shrinks the font size until the text fits the available width
     *
     * @param textView
     */
    public final void fitTextSize(TextView textView) {
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // This decrement runs on every call, including the last one that fits. headingTextSize
        // therefore ends one below the size actually applied, and because it is a field, the next
        // call starts from there instead of 80.
        headingTextSize--;
        // Recursion step: the width is measured at the size from the previous pass, and the limit
        // is (touchStartY - 32) * density pixels. For example, touchStartY 360 and density 2 give
        // 656 px. Each pass shrinks by 1 sp until the measured width fits.
        if (textView.getMeasuredWidth() > (touchStartY - 32) * density) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, headingTextSize);
            fitTextSize(textView);
        }
    }


    public GoogleApiClient   googleApiClient;




    /**
     * Each section is shown or hidden together with its divider, so a hidden section leaves no
     * stray separator. The "progressLayout" key controls the B2B views, and "socialLoginLayout"
     * controls the location panel.
     */
    public final void updateLayoutVisibility() {
        if (isProfileFieldVisible("nameLayout")) {
            editLayout.setVisibility(View.VISIBLE);
        } else {
            editLayout.setVisibility(View.GONE);
        }
        if (isProfileFieldVisible("coinsLayout")) {
            coinsLayout.setVisibility(View.VISIBLE);
            afterCoinsDivider.setVisibility(View.VISIBLE);
        } else {
            coinsLayout.setVisibility(View.GONE);
            afterCoinsDivider.setVisibility(View.GONE);
        }
        if (isProfileFieldVisible("progressLayout")) {
            b2bRankLayout.setVisibility(View.VISIBLE);
            b2bContainer.setVisibility(View.VISIBLE);
            afterProgressDivider.setVisibility(View.VISIBLE);
        } else {
            b2bRankLayout.setVisibility(View.GONE);
            b2bContainer.setVisibility(View.GONE);
            afterProgressDivider.setVisibility(View.GONE);
        }
        if (isProfileFieldVisible("socialLoginLayout")) {
            locationPanelLayout.setVisibility(View.VISIBLE);
        } else {
            locationPanelLayout.setVisibility(View.GONE);
        }
    }

    public final void showBadgesHelpDialog() {
        try {
            // Checked before building and again before show(). Showing a dialog on a finished
            // activity throws a window-token error.
            if (CAUtility.isActivityDestroyed(this)) {
                return;
            }
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
            View alertDialogView = layoutInflaterAndroid.inflate(R.layout.alert_dialog, null);

            RelativeLayout headerLayout = (RelativeLayout) alertDialogView.findViewById(R.id.headerLayout);
            headerLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));

            TextView headingTV = (TextView) alertDialogView.findViewById(R.id.headingTV);
            headingTV.setTextColor(ContextCompat.getColor(this, R.color.ca_blue));
            headingTV.setAlpha(0.87f);
            headingTV.setText("Badges");
            headingTV.setPadding(0, (int) (16 * density), 0, 0);
            headingTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            headerLayout.setVisibility(View.VISIBLE);

            TextView negativeButton = (TextView) alertDialogView.findViewById(R.id.negativeButton);
            negativeButton.setVisibility(View.GONE);

            final TextView positiveButton = (TextView) alertDialogView.findViewById(R.id.positiveButton);
            positiveButton.setText("OK");
            positiveButton.setTextColor(ContextCompat.getColor(this, R.color.ca_green));


            TextView titleText = (TextView) alertDialogView.findViewById(R.id.titleText);
            titleText.setText(getString(R.string.badge_help_text));
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);

            alertDialogBuilder.setView(alertDialogView);
            final AlertDialog dialog = alertDialogBuilder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            if (!CAUtility.isActivityDestroyed(this)) {
                dialog.show();
            }

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    public final void loadAvatar() {
        // Returns the remote URL, a drawable resource id and a custom-image flag, in that order,
        // for a 60 dp square avatar.
        Object[] imageProps = CAUtility.getUserImageLink(getApplicationContext(), (int) (60 * density), (int) (60 * density));
        String imageUrl = (String) imageProps[0];
        int profileImage = (Integer) imageProps[1];
        boolean imageCustom = (Boolean) imageProps[2];
        if (CAUtility.isValidString(imageUrl)) {
            // For a custom upload, the default Glide caching is kept. The branch below bypasses
            // both the disk and memory caches, so a changed image at the same URL is fetched fresh
            // each time.
            if (imageCustom) {
                if (CAUtility.isActivityDestroyed(this))
                    return;
                Glide
                        .with(this)
                        .load(imageUrl)
                        .thumbnail(0.1f)
                        .apply(RequestOptions.circleCropTransform())
                        .into(avatarView);
            } else {
                if (CAUtility.isActivityDestroyed(this))
                    return;
                Glide.with(this)
                        .load(imageUrl)
                        .thumbnail(0.1f)
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                        .apply(RequestOptions.skipMemoryCacheOf(true))
                        .apply(RequestOptions.circleCropTransform())
                        .into(avatarView);
            }
        } else if(profileImage > 0){
            if (CAUtility.isActivityDestroyed(this))
                return;
            //Smiling Avatars
            final String specialAvatarDetails = Preferences.get(getApplicationContext(),"USER_SPECIAL_AVATAR_DETAILS","{}");
            try {
                JSONObject specialAvObj = new JSONObject(specialAvatarDetails);
                Log.d("SmilingVatars","Profile speaciaAvObj "+specialAvObj);
                final String avatarImagePath = specialAvObj.optString("imagePath");
                String avatarStartDateVal = specialAvObj.optString("startDateVal");
                String avatarEndDateVal = specialAvObj.optString("endDateVal");
                final String avatarId = specialAvObj.optString("id");

                if(!TextUtils.isEmpty(avatarImagePath)) {
                    // The special avatar is used only inside its start/end window. Outside that
                    // window, the plain profileImage drawable is loaded instead.
                    boolean bannerExpired = HomeworkUtility.checkIfBannerExpired(avatarStartDateVal, avatarEndDateVal);
                    Log.d("SmilingVatars", "Profile isbannerExpired " + bannerExpired);
                    if (!bannerExpired) {
                        //get image from server

                        Glide
                                .with(this)
                                .asBitmap()
                                .load(avatarImagePath)
                                .thumbnail(0.1f)
                                .apply(RequestOptions.placeholderOf(profileImage))
                                .apply(RequestOptions.circleCropTransform())
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        if (resource == null) {
                                            Log.d("SmilingVatars", "Profile hwNew iff resouse");
                                        } else {
                                            Log.d("SmilingVatars", "Profile hwNew Else resouse");
                                            //set bitmap to image view
                                            HashMap<String, String> eventData = new HashMap<>();
                                            eventData.put("avatarId", avatarId);
                                            CAUtility.event(getApplicationContext(), "SpecialAvatarShown", eventData);
                                            // The bitmap goes to the view returned by
                                            // getProfileImage, not to avatarView. The analytics
                                            // event fires every time the image is delivered.
                                            getProfileImage(UserProfile.this).setImageBitmap(resource);
                                        }
                                    }
                                });
                    }else{
                        //banner expired
                        //load fallback image in case of expiry
                        Glide.with(this)
                                .load(profileImage)
                                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                .apply(RequestOptions.skipMemoryCacheOf(true))
                                .apply(RequestOptions.circleCropTransform())
                                .into(avatarView);
                    }
                }else{
                    Log.d("SmilingVatars", "Profile euwyqtqwy");
                    Glide.with(this)
                            .load(profileImage)
                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                            .apply(RequestOptions.skipMemoryCacheOf(true))
                            .apply(RequestOptions.circleCropTransform())
                            .into(avatarView);
                }
            }catch (Exception e){

            }
        } else {
            // Reached when there is no valid URL and no positive drawable id. It shows the bundled
            // placeholder, cropped to a circle.
            Glide
                    .with(this)
                    .load(R.drawable.user_placeholder)
                    .circleCrop()
                    .into(avatarView);
        }
    }
}
