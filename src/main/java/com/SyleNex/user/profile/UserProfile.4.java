package com.SyleNex.user.profile;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.login.LoginSignupUtility;
import com.SyleNex.settings.defaults.Defaults;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.api.GoogleApiClient;
import com.helloenglish.ielts.R;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Profile screen that owns the rank fragments and fills the badge strip and rank texts from stored
 * preferences.
 */
public class UserProfile extends CAFragmentActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Static, so one list is shared by every instance of this screen.
     */
    public static List<HashMap<String, String>> followingRankList = new ArrayList<HashMap<String, java.lang.String>>();
    public String                           cachedEmail;
    public GoogleApiClient                  googleApiClient;
    public ProfileImageTask                 profileImageTask;
    /**
     * Read once from the default time zone when the screen is created; it picks Lakh/Crore or
     * Thousand/Million wording for user totals.
     */
    public String                           userCountry                    = CAUtility.getCountry(TimeZone.getDefault());
    public CityRankFragment cityRankFragment = new CityRankFragment();
    public OrganizationRankFragment organizationRankFragment = new OrganizationRankFragment();
    public SchoolRankFragment schoolRankFragment = new SchoolRankFragment();
    public SchoolAmongRankFragment schoolAmongRankFragment = new SchoolAmongRankFragment();

    public final void refreshAvatar() {
        try {
            Log.d("AVatarRefressh", "Isnde sendBroadcasr ");
            // Other screens listening for this action redraw their avatar; any failure here is
            // ignored so the image reload below still runs.
            Intent intent = new Intent("com.sylenex.avatar.refresh");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        } catch (Exception e) {
        }
        String profileImage = Preferences.get(getApplicationContext(), "PROFILE_IMAGE", "");
        if (!"".equals(profileImage)) {
            // Cancels the previous load so an older result cannot overwrite a newer one.
            if (profileImageTask != null) {
                profileImageTask.cancel(true);
            }
            profileImageTask = new ProfileImageTask();
            // Runs on the thread pool so this load does not queue behind other AsyncTasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                profileImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, profileImage);
            } else {
                profileImageTask.execute(profileImage);
            }
        }
    }


    public final void saveUserLocation(String email, String state, String country, String city, String postalCode, String address) throws Exception {
        List<CAServerParameter> requestParams = new ArrayList<CAServerParameter>();

        requestParams.add(new CAServerParameter("email", email));
        requestParams.add(new CAServerParameter("state", state));
        requestParams.add(new CAServerParameter("country", cachedEmail));
        requestParams.add(new CAServerParameter("city", city));
        requestParams.add(new CAServerParameter("phoneNumber", "NA"));
        requestParams.add(new CAServerParameter("coinsEarned", "0"));
        requestParams.add(new CAServerParameter("postalCode", postalCode));
        requestParams.add(new CAServerParameter("address", address));

        String response = CAServerInterface.callSyleNexActionSync(null, "saveUserLocationData", requestParams);
        JSONObject responseObject = new JSONObject(response);
        // The flag is set only when the server answers "dataSaved" and a non-empty city was sent.
        // An unparseable response throws before this point, which leaves the flag unchanged.
        if (responseObject.optString("success", "").equals("dataSaved") && city != null && !city.equals("")) {
            Preferences.put(getBaseContext(), "LOCATION_UPDATED", true);
        } else {
            Preferences.put(getBaseContext(), "LOCATION_UPDATED", false);
        }

    }

    public final void updateUserName() {
        // The stored first name goes out on a worker thread. An unset name is sent as the empty
        // string.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String name = Preferences.get(getApplicationContext(), "USER_FIRSTNAME", "");

                LoginSignupUtility.updateUserName(getApplicationContext(), name, "", "social");
            }
        }).start();
    }


    /**
     * Does nothing unless one of the two progress flags is on. The earnings query runs on a worker
     * thread, and views are touched only inside runOnUiThread.
     */
    public final void loadBadges() {
        if(Preferences.get(this, "KEY_SHOW_PROGRESS_BOTTOM_BAR", false) || Preferences.get(this, "KEY_SHOW_PROGRESS_GRAPH",false)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Defaults defaults = Defaults.getInstance(UserProfile.this);
                    final DatabaseInterface databaseInterface = new DatabaseInterface(UserProfile.this);
                    final int lessonCount = databaseInterface.getUserEarnings(UserEarning.getUserId(UserProfile.this), UserEarning.EarnedVia.LEARN_LESSON, defaults.fromLanguageId, defaults.toLanguageId);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final JSONArray badges;
                            try {
                                final LinearLayout badgeLayout = findViewById(R.id.badgeLayout);
                                final LinearLayout badgesList = findViewById(R.id.badgesList);
                                ImageView badgesDetailHelp = findViewById(R.id.badgesDetailHelp);
                                // The activity may be gone by the time the database query
                                // finishes.
                                if (CAUtility.isActivityDestroyed(UserProfile.this))
                                    return;
                                String badgeData = Preferences.get(UserProfile.this, "PROGRESS_BOTTOM_BAR_DATA", "");
                                if(!CAUtility.isValidString(badgeData)) {
                                    // Built-in badge list used when none has been stored
                                    badgeData = "[{ \"badge\": \"baron\", \"lessonCompletedCountEnd\": 10, \"lessonCompletedCountStart\": 0, \"startScrore\": 0, \"targetScore\": 10, \"deadline_week\": 0 }, { \"badge\": \"champ\", \"lessonCompletedCountEnd\": 20, \"lessonCompletedCountStart\": 10, \"startScrore\": 10, \"targetScore\": 20, \"deadline_week\": 1 }, { \"badge\": \"king\", \"lessonCompletedCountEnd\": 30, \"lessonCompletedCountStart\": 20, \"startScrore\": 20, \"targetScore\": 30, \"deadline_week\": 2 }, { \"badge\": \"czar\", \"lessonCompletedCountEnd\": 40, \"lessonCompletedCountStart\": 30, \"startScrore\": 30, \"targetScore\": 40, \"deadline_week\": 3 }, { \"badge\": \"captain\", \"lessonCompletedCountEnd\": 50, \"lessonCompletedCountStart\": 40, \"startScrore\": 40, \"targetScore\": 50, \"deadline_week\": 4 }, { \"badge\": \"newbie\", \"lessonCompletedCountEnd\": 60, \"lessonCompletedCountStart\": 50, \"startScrore\": 50, \"targetScore\": 60, \"deadline_week\": 5 }, { \"badge\": \"knight\", \"lessonCompletedCountEnd\": 70, \"lessonCompletedCountStart\": 60, \"startScrore\": 60, \"targetScore\": 70, \"deadline_week\": 6 }, { \"badge\": \"rockstar\", \"lessonCompletedCountEnd\": 80, \"lessonCompletedCountStart\": 70, \"startScrore\": 70, \"targetScore\": 80, \"deadline_week\": 7 }, { \"badge\": \"superstar\", \"lessonCompletedCountEnd\": 90, \"lessonCompletedCountStart\": 80, \"startScrore\": 80, \"targetScore\": 90, \"deadline_week\": 8 }, { \"badge\": \"whizkid\", \"lessonCompletedCountEnd\": 100, \"lessonCompletedCountStart\": 90, \"startScrore\": 90, \"targetScore\": 100, \"deadline_week\": 9 }]";
                                }
                                badges = new JSONArray(badgeData);
                                // Clears old items so repeated calls do not duplicate badges.
                                badgesList.removeAllViews();
                                for (int i = 0; i < badges.length(); i++) {
                                    // Checked on every item because Glide refuses a destroyed
                                    // activity.
                                    if (CAUtility.isActivityDestroyed(UserProfile.this))
                                        return;

                                    View badgeItem = LayoutInflater.from(badgesList.getContext()).inflate(R.layout.badget_item, badgesList, false);
                                    ImageView badgeImg = badgeItem.findViewById(R.id.badgeImage);
                                    TextView badgeText = badgeItem.findViewById(R.id.badgeText);

                                    // A non-object entry gives null here. The resulting exception
                                    // is caught below and stops the remaining badges.
                                    JSONObject badgeObject = badges.optJSONObject(i);
                                    int min = badgeObject.optInt("lessonCompletedCountEnd");
                                    String badgeName = badgeObject.optString("badge");
                                    if (CAUtility.isValidString(badgeName)) {
                                        // Badge art is looked up by name under files/CSF. A
                                        // missing file or empty name falls back to a yellow tint.
                                        String badgePath = getFilesDir() + "/CSF/" + badgeName + ".png";
                                        File file = new File(badgePath);
                                        if (file.exists()) {
                                            if (CAUtility.isActivityDestroyed(UserProfile.this))
                                                return;
                                            Glide.with(UserProfile.this)
                                                    .asBitmap()
                                                    .load(badgePath)
                                                    .thumbnail(0.1f)
                                                    .into(badgeImg);

                                        } else {
                                            badgeImg.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_yellow));
                                        }
                                    } else {
                                        badgeImg.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_yellow));
                                    }


                                    // A badge unlocks once the lesson count reaches its
                                    // lessonCompletedCountEnd. With 25 lessons and the built-in
                                    // list, baron (10) and champ (20) are unlocked and king shows
                                    // locked with 30.
                                    if (lessonCount >= min) {
                                        badgeText.setText(getString(R.string.my_badges_unlocked));
                                    } else {
                                        badgeText.setText(String.format(Locale.US, getString(R.string.my_badges_locked), min));
                                    }

                                    badgesList.addView(badgeItem);
                                }

                                // The section is shown only when at least one badge was built.
                                if (badges.length() > 0) {
                                    badgeLayout.setVisibility(View.VISIBLE);
                                    badgesDetailHelp.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            refreshProfileRanks(UserProfile.this);
                                        }
                                    });

                                }
                            } catch (Exception e) {
                                if (CAUtility.isDebugModeOn) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                }
            }).start();
        }
    }


    public final void setRankLayout(final TextView rankTextView, final TextView rankMessageTextView, final TextView messageTextView,
                               final int userRank, final int totalUsers, final String ranktype, boolean isFriendRank, TextView rankTimeTextView) {
        // "NA" is the stored default meaning the value was never set.
        if(ranktype.equals("cityRank")) {
            try {
                if(!(Preferences.get(getApplicationContext(), "LOCATION_CITY_SERVER", "NA").equals("NA"))) {
                    cityRankFragment.normalRankLayout.setVisibility(View.GONE);
                    cityRankFragment.b2bRankLayout.setVisibility(View.VISIBLE);
                }
                else{
                    cityRankFragment.normalRankLayout.setVisibility(View.VISIBLE);
                    cityRankFragment.b2bRankLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {

            }
        }

        else if(ranktype.equals("orgRank")) {
            if(!(Preferences.get(getApplicationContext(), "USER_ORGANIZATION", "NA").equals("NA"))) {
                organizationRankFragment.addOrgLayout.setVisibility(View.GONE);
                organizationRankFragment.b2bRankLayout.setVisibility(View.VISIBLE);
            }
            else{
                organizationRankFragment.addOrgLayout.setVisibility(View.VISIBLE);
                organizationRankFragment.b2bRankLayout.setVisibility(View.GONE);
            }
        }

        else if (ranktype.equalsIgnoreCase("schoolRank") || ranktype.equalsIgnoreCase("schoolAmongRank")) {

            // This branch only ever shows the school layouts; it never hides them.
            if(!(Preferences.get(getApplicationContext(), "USER_SCHOOL", "NA").equalsIgnoreCase("NA"))) {
                schoolRankFragment.b2bRankLayout.setVisibility(View.VISIBLE);
                schoolAmongRankFragment.b2bRankLayout.setVisibility(View.VISIBLE);
            }

        }



        if (userRank != -1) {
            // With no stored time, the current time is used, so the text reads as just updated.
            long lastUpdateTime = Preferences.get(getApplicationContext(), "USER_RANK_LAST_TIME", System.currentTimeMillis());
            CharSequence lastUpdateTimeText = DateUtils.getRelativeTimeSpanString(lastUpdateTime, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);

            // A timestamp in the future gives a blank time and a grey rank.
            if (System.currentTimeMillis() - lastUpdateTime < 0) {
                rankTimeTextView.setText("");
                rankTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_d));
            } else {
                rankTimeTextView.setText(lastUpdateTimeText);
                rankTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
            }

            int checkLanguage = CAUtility.shouldSetEnglishLocaleForString(UserProfile.this);

            if (checkLanguage == 0) {
                rankTextView.setText(NumberFormat.getNumberInstance(Locale.US).format(userRank));
            } else if (checkLanguage == 1){
                rankTextView.setText(NumberFormat.getNumberInstance(new Locale("en", "in")).format(userRank));
            } else {
                rankTextView.setText(NumberFormat.getNumberInstance(Locale.getDefault()).format(userRank));
            }

        } else {
            rankTextView.setText("-");
        }

        Log.d("ExtraOrganizationRank", "Inside setRankLayout " + totalUsers + " ; " + rankTimeTextView.getText().toString());
        // Totals at or above 1000 are divided down and then increased by one unit. For example,
        // 45,300 gives "46 Thousand" and 1,000 gives "2 Thousand".
        if (totalUsers != -1) {
            String totalUser = (totalUsers) + "";
            if (totalUsers < 1000) {
                totalUser = totalUsers + "";
            } else if (totalUsers >= 1000 && totalUsers < 100000) {
                totalUser = (totalUsers / 1000 + 1) + " Thousand";
            } else if (totalUsers >= 100000 && totalUsers < 1000000) {
                // From 100,000 the four listed countries count in lakh, so 250,000 gives "3 Lakh".
                // Other countries get "251 Thousand".
                if (userCountry.equals("India") || userCountry.equals("Pakistan") || userCountry.equals("Bangladesh") || userCountry.equals("Nepal")) {
                    totalUser = (totalUsers / 100000 + 1) + " Lakh";
                } else {
                    totalUser = (totalUsers / 1000 + 1) + " Thousand";
                }
            } else {
                if (userCountry.equals("India") || userCountry.equals("Pakistan") || userCountry.equals("Bangladesh") || userCountry.equals("Nepal")) {
                    // Below ten million, lakh keeps counting, so 5,000,000 gives "51 Lakh".
                    if (totalUsers < 10000000) {
                        totalUser = (totalUsers / 100000 + 1) + " Lakh";
                    } else {
                        int crore, lakh;
                        // Splits the total into whole crore and the leftover lakh, with no
                        // rounding up. For example, 123,456,789 gives 12 crore and 34 lakh, shown
                        // as "12 Crore 34 Lakh". The lakh part is dropped when it is zero.
                        crore = totalUsers / 10000000;
                        lakh = (totalUsers - (10000000 * crore)) / 100000;
                        totalUser = crore + " Crore";
                        if (lakh > 0) {
                            totalUser = crore + " Crore " + lakh + " Lakh";
                        }
                    }
                } else {
                    // For example, 2,500,000 gives "3 Million".
                    totalUser = (totalUsers / 1000000 + 1) + " Million";
                }
            }
            String rankScope = "Overall";
            if (ranktype.equals("cityRank")) {
                rankScope =Preferences.get(getApplicationContext(), "LOCATION_CITY_SERVER", "NA");
            }

            // The friend scope takes precedence over the city scope.
            if (isFriendRank) {
                rankScope = "Friend";
            }

            String rankText = "";
            int checkLanguage = CAUtility.shouldSetEnglishLocaleForString(UserProfile.this);

            if (checkLanguage == 0) {
                rankText = NumberFormat.getNumberInstance(new Locale("en", "in")).format(userRank);
            } else if (checkLanguage == 1){
                rankText = NumberFormat.getNumberInstance(Locale.US).format(userRank);
            } else {
                rankText = NumberFormat.getNumberInstance(Locale.getDefault()).format(userRank);
            }

            // School rank types replace the generic message.
            String message = String.format(Locale.US, getString(R.string.rank_description), rankScope, totalUser, rankText);
           if(ranktype.equalsIgnoreCase("schoolRank")){
                String schoolName = Preferences.get(UserProfile.this, "USER_SCHOOL", "NA");
                message = String.format(Locale.US, getString(R.string.rank_in_school), schoolName, totalUser, rankText);
            }else if(ranktype.equalsIgnoreCase("schoolAmongRank")){
               message = String.format(Locale.US, getString(R.string.school_rank), totalUser,rankText);
           }
            // A non-zero organization id switches to the B2B wording. The install date defaults to
            // today's date in dd-MM-yyyy when none is stored.
            if (Defaults.getInstance(getApplicationContext()).organizationId != 0) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

                Calendar c = Calendar.getInstance();
                String b2bInstallDate = dateFormat.format(c.getTime());
                b2bInstallDate = Preferences.get(getApplicationContext(), "B2B_INSTALL_DATE", b2bInstallDate);
                if(ranktype.equalsIgnoreCase("schoolRank")) {
                    String schoolName = Preferences.get(UserProfile.this, "USER_SCHOOL", "NA");
                    message = String.format(Locale.US, getString(R.string.rank_in_school), schoolName, totalUser, rankText);
                }else if(ranktype.equalsIgnoreCase("schoolAmongRank")){
                    message = String.format(Locale.US, getString(R.string.school_rank), totalUser,rankText);
                }else{
                    message = String.format(Locale.US, getString(R.string.rank_description_b2b_since_date), rankScope, totalUser, b2bInstallDate, rankText);
                }
            }

            rankMessageTextView.setText(message +" ("+ rankTimeTextView.getText().toString() +" )");
        }

        // Runs last so it works on the final rank text.
        fitTextSize(rankTextView);
    }
}
