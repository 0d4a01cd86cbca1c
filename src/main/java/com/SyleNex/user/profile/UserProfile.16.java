package com.SyleNex.user.profile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.LinearLayout;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile screen that holds the rank tabs and their leaderboard lists. It also receives Google API
 * client connection callbacks.
 */
public class UserProfile extends CAFragmentActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public FirebaseAnalytics firebaseAnalytics;
    public int selectedTab;
    public boolean isRankingVisible;
    public int currentPage = 0;
    public String adminArea;
    public String cachedLocation;
    public String addressText;
    public String locationCity;
    public String locationState;
    /**
     * These lists are static, so every instance of this activity shares them and their contents
     * outlive any single instance.
     */
    public static List<HashMap<String, String>> globalRankList = new ArrayList<HashMap<String, String>>();
    public static List<HashMap<String, String>> cityRankList = new ArrayList<HashMap<String, String>>();
    public static List<HashMap<String, String>> b2bRankersList = new ArrayList<HashMap<String, String>>();
    public static List<HashMap<String, String>> followingRankList = new ArrayList<HashMap<String, String>>();
    public LinearLayout normalRankLayout;
    public LinearLayout b2bRankLayout;
    public LinearLayout cityRankLayout2;
    /**
     * Static, so setting it from one instance is visible to all.
     */
    public static boolean forceRefresh = false;
    public LocationUpdateListener locationListener;
    public Typeface regularTypeface, boldTypeface;

    /**
     * Rebuilds every rank header and leaderboard list from cached preferences whenever a city data
     * sync broadcast arrives.
     */
    public class CityDataSyncReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {

            // Recomputing ranks and fetching leaderboard data run off the main thread. Only the
            // view updates go back to it through runOnUiThread, and they start after both calls
            // return, so the preferences read below reflect that refresh.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    recomputeRanks(UserProfile.this);
                    getToppersLeaderBoardData();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // "NA" is the sentinel for no server city. Both headers then fall
                                // back to the literal suffix " City".
                                String locationCity = Preferences.get(getApplicationContext(), "LOCATION_CITY_SERVER", "NA");
                                if (!locationCity.equals("NA")) {
                                    // A fragment getter is called for every field. If one throws,
                                    // the outer catch stops the whole refresh, including the
                                    // leaderboard lists.
                                    getCityRankFragment(UserProfile.this).myRankText.setText(getResources().getString(R.string.my_city_rank) + " " + locationCity);
                                } else {
                                    getCityRankFragment(UserProfile.this).myRankText.setText(getResources().getString(R.string.my_city_rank) + " City");
                                }
                                if (!locationCity.equals("NA")) {
                                    getCityRankFragment(UserProfile.this).maxRankNumber.setText(getResources().getString(R.string.city_topRankers) + " " + locationCity);
                                } else {
                                    getCityRankFragment(UserProfile.this).maxRankNumber.setText(getResources().getString(R.string.city_topRankers) + " City");
                                }
                                // Each missing rank preference reads as -1, and that -1 is passed
                                // unchanged to updateRankViews.
                                int userRank = Preferences.get(getApplicationContext(), "userRank", -1);
                                int userCityRank = Preferences.get(getApplicationContext(), "userCityRank", -1);
                                int userMaxRank = Preferences.get(getApplicationContext(), "userMaxRank", -1);
                                int userMaxCityRank = Preferences.get(getApplicationContext(), "userCityMaxRank", -1);
                                int userOrganizationRank = Preferences.get(getApplicationContext(), "userOrgRank", -1);
                                int userMaxOrganizationRank = Preferences.get(getApplicationContext(), "userMaxOrgRank", -1);
                                Log.d("ExtraOrganizationRank", "Second " + userMaxOrganizationRank);
                                int userSchooRank = Preferences.get(getApplicationContext(), "USER_SCHOOL_RANK", -1);
                                int userMaxSchoolRank = Preferences.get(getApplicationContext(), "USER_MAX_SCHOOL_RANK", -1);
                                int userSchooAmongRank = Preferences.get(getApplicationContext(), "USER_SCHOOL_AMONG_RANK", -1);
                                int userMaxSchoolAmongRank = Preferences.get(getApplicationContext(), "USER_MAX_SCHOOL_AMONG_RANK", -1);
                                // Each list is replaced with a fresh empty one before refilling,
                                // so repeated broadcasts don't append the same rankers twice.
                                setCityRanks(new ArrayList<HashMap<String, String>>());
                                setB2bRanks(new ArrayList<HashMap<String, String>>());
                                setNormalRanks(new ArrayList<HashMap<String, String>>());
                                setFriendRanks(new ArrayList<HashMap<String, String>>());
                                setSchoolRanks(new ArrayList<HashMap<String, String>>());
                                setOrganizationRanks(new ArrayList<HashMap<String, String>>());

                                // Kept in its own try so a failure while updating a rank header
                                // still lets the leaderboard lists below be filled and bound. Once
                                // one header update fails, the headers after it are not updated.
                                try {
                                    updateRankViews(UserProfile.this, getNormalRankFragment(UserProfile.this).lastRefreshLabel, getNormalRankFragment(UserProfile.this).rankLabel, getNormalRankFragment(UserProfile.this).b2bRankOutOfText, userRank, userMaxRank, "globalRank", false, getNormalRankFragment(UserProfile.this).lastRefreshTime);
                                    updateRankViews(UserProfile.this, getCityRankFragment(UserProfile.this).lastRefreshLabel, getCityRankFragment(UserProfile.this).rankLabel, getCityRankFragment(UserProfile.this).b2bRankOutOfText, userCityRank, userMaxCityRank, "cityRank", false, getCityRankFragment(UserProfile.this).lastRefreshTime);
                                    updateRankViews(UserProfile.this, getOrganizationRankFragment(UserProfile.this).lastRefreshLabel, getOrganizationRankFragment(UserProfile.this).rankLabel, getOrganizationRankFragment(UserProfile.this).b2bRankOutOfText, userOrganizationRank, userMaxOrganizationRank, "orgRank", false, getOrganizationRankFragment(UserProfile.this).lastRefreshTime);
                                    updateRankViews(UserProfile.this, getSchoolRankFragment(UserProfile.this).lastRefreshLabel, getSchoolRankFragment(UserProfile.this).rankLabel, getSchoolRankFragment(UserProfile.this).b2bRankOutOfText, userSchooRank, userMaxSchoolRank, "schoolRank", false, getSchoolRankFragment(UserProfile.this).lastRefreshTime);
                                    updateRankViews(UserProfile.this, getSchoolAmongRankFragment(UserProfile.this).lastRefreshLabel, getSchoolAmongRankFragment(UserProfile.this).rankLabel, getSchoolAmongRankFragment(UserProfile.this).b2bRankOutOfText, userSchooAmongRank, userMaxSchoolAmongRank, "schoolAmongRank", false, getSchoolAmongRankFragment(UserProfile.this).lastRefreshTime);
                                }catch (Exception e){
                                    if (CAUtility.isDebugModeOn) {
                                        CAUtility.printStackTrace(e);
                                    }
                                }

                                // If nothing is stored, the default "{}" has no sections, so every
                                // list stays empty and each layout is bound with an empty list.
                                JSONObject topRankerForArea = new JSONObject(Preferences.get(getApplicationContext(), "topRankersDetails", "{}"));
                                if (topRankerForArea.has("global")) {
                                    JSONObject globalData = topRankerForArea.getJSONObject("global");
                                    // Entries are keyed "1" to "n" with no gaps. If keys are "1",
                                    // "2" and "4", length is 3, so "3" is requested, getJSONObject
                                    // throws, and the outer catch skips all binding and the label
                                    // update below. Lists filled before that stay partially
                                    // filled.
                                    for (int i = 1; i < globalData.length() + 1; i++) {
                                        JSONObject userData = globalData.getJSONObject(String.valueOf(i));
                                        HashMap<String, String> rank = new HashMap<String, String>();
                                        rank.put("rank", userData.optString("rank"));
                                        rank.put("coins", userData.optString("coins"));
                                        rank.put("name", userData.optString("name"));
                                        rank.put("avatar", userData.optString("avatar"));
                                        // The map holds only strings, so flags are stored as
                                        // "true" or "false". A missing or non-boolean value
                                        // becomes "false".
                                        rank.put("proUser", userData.optBoolean("isPro") ? "true" : "false");
                                        rank.put("isGold", userData.optBoolean("isGold") ? "true" : "false");
                                        // helloCode and image are added only when present. Readers
                                        // of these maps must allow for the key being absent.
                                        if(userData.has("helloCode"))
                                        {rank.put("helloCode", userData.optString("helloCode"));}
                                        if(userData.has("image"))
                                        {rank.put("image", userData.optString("image"));}
                                        getCityRanks().add(rank);
                                    }
                                }
                                if (topRankerForArea.has("city")) {
                                    JSONObject cityData = topRankerForArea.getJSONObject("city");
                                    for (int i = 1; i < cityData.length() + 1; i++) {
                                        JSONObject userData = cityData.getJSONObject(String.valueOf(i));
                                        HashMap<String, String> rank = new HashMap<String, String>();
                                        rank.put("rank", userData.optString("rank"));
                                        rank.put("coins", userData.optString("coins"));
                                        rank.put("name", userData.optString("name"));
                                        rank.put("avatar", userData.optString("avatar"));
                                        if(userData.has("helloCode"))
                                        { rank.put("helloCode", userData.optString("helloCode"));}
                                        if(userData.has("image"))
                                        { rank.put("image", userData.optString("image"));}
                                        rank.put("proUser", userData.optBoolean("isPro") ? "true" : "false");
                                        rank.put("isGold", userData.optBoolean("isGold") ? "true" : "false");
                                        getB2bRanks().add(rank);
                                    }
                                }
                                if (topRankerForArea.has("organisation")) {
                                    JSONObject cityData = topRankerForArea.getJSONObject("organisation");
                                    for (int i = 1; i < cityData.length() + 1; i++) {
                                        // Only keys "1" to "10" are read. With 15 entries the
                                        // first 10 are kept, and the loop still runs through the
                                        // rest without using them. The global and city blocks
                                        // above have no such cap.
                                        if (i <= 10) {
                                            JSONObject userData = cityData.getJSONObject(String.valueOf(i));
                                            HashMap<String, String> rank = new HashMap<String, String>();
                                            rank.put("rank", userData.optString("rank"));
                                            rank.put("coins", userData.optString("coins"));
                                            rank.put("name", userData.optString("name"));
                                            rank.put("avatar", userData.optString("avatar"));
                                            if(userData.has("helloCode"))
                                            { rank.put("helloCode", userData.optString("helloCode"));}
                                            if(userData.has("image"))
                                            { rank.put("image", userData.optString("image"));}
                                            rank.put("proUser", userData.optBoolean("isPro") ? "true" : "false");
                                            rank.put("isGold", userData.optBoolean("isGold") ? "true" : "false");
                                            getFriendRanks().add(rank);
                                        }
                                    }
                                }
                                if (topRankerForArea.has("school")) {
                                    JSONObject cityData = topRankerForArea.getJSONObject("school");
                                    for (int i = 1; i < cityData.length() + 1; i++) {
                                        if (i <= 10) {
                                            JSONObject userData = cityData.getJSONObject(String.valueOf(i));
                                            HashMap<String, String> rank = new HashMap<String, String>();
                                            rank.put("rank", userData.optString("rank"));
                                            rank.put("coins", userData.optString("coins"));
                                            rank.put("name", userData.optString("name"));
                                            rank.put("avatar", userData.optString("avatar"));
                                            if(userData.has("helloCode"))
                                            { rank.put("helloCode", userData.optString("helloCode"));}
                                            if(userData.has("image"))
                                            { rank.put("image", userData.optString("image"));}
                                            rank.put("proUser", userData.optBoolean("isPro") ? "true" : "false");
                                            rank.put("isGold", userData.optBoolean("isGold") ? "true" : "false");
                                            getSchoolRanks().add(rank);
                                        }
                                    }
                                }
                                if (topRankerForArea.has("schoolAmong")) {
                                    JSONObject cityData = topRankerForArea.getJSONObject("schoolAmong");
                                    for (int i = 1; i < cityData.length() + 1; i++) {
                                        if (i <= 10) {
                                            JSONObject userData = cityData.getJSONObject(String.valueOf(i));
                                            HashMap<String, String> rank = new HashMap<String, String>();
                                            rank.put("rank", userData.optString("rank"));
                                            rank.put("coins", userData.optString("coins"));
                                            rank.put("name", userData.optString("name"));
                                            rank.put("avatar", userData.optString("avatar"));
                                            if(userData.has("helloCode"))
                                            { rank.put("helloCode", userData.optString("helloCode"));}
                                            if(userData.has("image"))
                                            { rank.put("image", userData.optString("image"));}
                                            rank.put("proUser", userData.optBoolean("isPro") ? "true" : "false");
                                            rank.put("isGold", userData.optBoolean("isGold") ? "true" : "false");
                                            getOrganizationRanks().add(rank);
                                        }
                                    }
                                }

                                // Unlike topRankersDetails, this object has no area sections.
                                // Ranker entries sit directly at the top level under "1" to "n",
                                // and an empty "{}" skips the loop.
                                JSONObject b2btopRankerForArea = new JSONObject(Preferences.get(getApplicationContext(), "b2bTopRankersDetails", "{}"));
                                if (b2btopRankerForArea.length() > 0) {
                                    for (int i = 1; i < b2btopRankerForArea.length() + 1; i++) {
                                        JSONObject userData = b2btopRankerForArea.getJSONObject(String.valueOf(i));
                                        HashMap<String, String> rank = new HashMap<String, String>();
                                        rank.put("rank", userData.optString("rank"));
                                        rank.put("coins", userData.optString("coins"));
                                        rank.put("name", userData.optString("name"));
                                        rank.put("proUser", userData.optBoolean("isPro") ? "true" : "false");
                                        rank.put("isGold", userData.optBoolean("isGold") ? "true" : "false");
                                        // The avatar is read from the key "intial_avatar", spelled
                                        // exactly as the stored data uses it.
                                        rank.put("avatar", userData.optString("intial_avatar"));
                                        getNormalRanks().add(rank);
                                    }
                                }

                                // Each list is bound only when that fragment's layout exists.
                                // Otherwise that fragment keeps its old rows until the next
                                // broadcast.
                                if (getB2bRankFragment(UserProfile.this).cityRankLayout != null) {
                                    // Lists and fragments pair up as follows. b2b data goes to the
                                    // b2b fragment, "global" to the normal fragment, "city" to the
                                    // city fragment, "organisation" to the organization fragment,
                                    // "school" to the school fragment, and "schoolAmong" to the
                                    // school-among fragment.
                                    bindRankList(UserProfile.this, getB2bRankFragment(UserProfile.this).cityRankLayout, getNormalRanks());
                                }
                                if (getNormalRankFragment(UserProfile.this).cityRankLayout != null) {
                                    bindRankList(UserProfile.this, getNormalRankFragment(UserProfile.this).cityRankLayout, getCityRanks());
                                }
                                if (getCityRankFragment(UserProfile.this).cityRankLayout != null) {
                                    bindRankList(UserProfile.this, getCityRankFragment(UserProfile.this).cityRankLayout, getB2bRanks());
                                }
                                if (getOrganizationRankFragment(UserProfile.this).cityRankLayout != null) {
                                    bindRankList(UserProfile.this, getOrganizationRankFragment(UserProfile.this).cityRankLayout, getFriendRanks());
                                }

                                if (getSchoolRankFragment(UserProfile.this).cityRankLayout != null) {
                                    bindRankList(UserProfile.this, getSchoolRankFragment(UserProfile.this).cityRankLayout, getSchoolRanks());
                                }
                                if (getSchoolAmongRankFragment(UserProfile.this).cityRankLayout != null) {
                                    bindRankList(UserProfile.this, getSchoolAmongRankFragment(UserProfile.this).cityRankLayout, getOrganizationRanks());
                                }

                                // This label uses the raw preference, so with no city it reads "NA
                                // Rank" rather than the " City" fallback used above.
                                CharSequence[] extraLabels = {Preferences.get(getApplicationContext(), "LOCATION_CITY_SERVER", "NA") + " Rank", "Global Rank"};
                                updateText(extraLabels);
                            } catch (JSONException e) {
                                if (CAUtility.isDebugModeOn) {
                                    CAUtility.printStackTrace(e);
                                }

                            } catch (Exception e) {
                                if (CAUtility.isDebugModeOn) {
                                    CAUtility.printStackTrace(e);
                                }
                            }
                        }
                    });
                }
            }).start();

        }
    }

    /**
     * Forwards the homework sync broadcast to onProfileReceived on the thread that delivers the
     * broadcast. Unlike CityDataSyncReceiver, it does not start a background thread.
     */
    public class HomeWorkSyncReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            onProfileReceived(UserProfile.this);
        }
    }

    public LinearLayout friendDialogLayout, faceBookLayout, afterProgressDivider, afterCoinsDivider;
    public DatabaseInterface database;
    public GoogleApiClient googleApiClient;
    public float touchStartY = 0;

    public JSONArray rankDetailsArray;
    public int cityRankPosition = 0;
    public RankLoadTask rankTask;

}
