/*
 * Runs as a queued background job that refreshes the user's leaderboard ranks and caches them in
 * preferences. onHandleWork calls computeRankLocally and then computeB2BRankLocally, both with the
 * stored user id. Each reads the user's coin total from the local database and sends it, with
 * city, language, company and organisation, to the getUserRankByEmail server action. Each stores
 * the returned rank fields only when the server's language matches the current source language.
 * The local broadcast com.SyleNex.UserRankSync is sent only when the general rank result is not
 * -1, so listeners can reload the cached values.
 */
package com.SyleNex.japanese.english;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRankService extends CAJobIntentService {

    /**
     * Queues the intent under job id 1068. Failures to enqueue are swallowed and printed only in
     * debug mode.
     */
    public static void enqueueWork(Context context, Intent work) {
        try {
            JobIntentService.enqueueWork(context, UserRankService.class, 1068, work);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns at once for users whose organizationId is 0. Otherwise it picks an earnings query,
     * posts the coin total, and saves b2b_rank and max_b2b_rank as userB2BRank and userB2BMaxRank.
     */
    public void computeB2BRankLocally(String email) {
        Defaults df = Defaults.getInstance(getApplicationContext());

        if (df.organizationId == 0) {
            return;
        }

        int userRank = -1;
        int userMaxRank = -1;
        DatabaseInterface db = new DatabaseInterface(this);
        int[] coinArray;
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        Calendar calendar = Calendar.getInstance();
        String currentDate = format.format(calendar.getTime());
        // Without a stored B2B_INSTALL_DATE the default is today, so an after-date query counts
        // only earnings since the start of today.
        String appinstallDate = Preferences.get(getApplicationContext(), "B2B_INSTALL_DATE", currentDate);
        Log.d("UserRankNew", " service appInstallDate is " + appinstallDate);
        // Starts as the current time and is overwritten by the parsed install date, which lands at
        // the start of that day. If parsing fails, the current time stays as the cutoff.
        long insitallTimeinMilli = calendar.getTimeInMillis();
        Log.d("UserRankNew", "service Old insitallTimeinMilli is " + insitallTimeinMilli);
        try {
            Date installDate = format.parse(appinstallDate);
            insitallTimeinMilli = installDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // The real organisation id is passed to the earnings query only while the lesson tab is
        // hidden; when the tab is shown, 0 is passed. Independently, shouldFetchRankAFterADate
        // chooses between all-time earnings and earnings after the install-date cutoff, giving
        // four combinations.
        if (!CAUtility.getTabShowStatus(getApplicationContext(), "lesson")) {
            if (CAUtility.shouldFetchRankAFterADate(getApplicationContext())) {

                coinArray = db.getUserEarningAfterDate(email, Defaults.getInstance(getApplicationContext()).fromLanguageId, Defaults.getInstance(getApplicationContext()).organizationId, insitallTimeinMilli);

            } else {
                coinArray = db.getUserEarning(email, Defaults.getInstance(getApplicationContext()).fromLanguageId, Defaults.getInstance(getApplicationContext()).organizationId);

            }
        } else {

            if (CAUtility.shouldFetchRankAFterADate(getApplicationContext())) {
                coinArray = db.getUserEarningAfterDate(email, Defaults.getInstance(getApplicationContext()).fromLanguageId,
                        0, insitallTimeinMilli);

            } else {
                coinArray = db.getUserEarning(email, Defaults.getInstance(getApplicationContext()).fromLanguageId, 0);

            }

        }
        // Only the first element of the returned array is used, as the coin total sent to the
        // server.
        Log.d("UserRankNew", "10: " + coinArray[0]);
        String city = Preferences.get(getApplicationContext(), "LOCATION_CITY_SERVER", "NA");
        String methodName = "getUserRankByEmail";

        ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
        params.add(new CAServerParameter("location", "true"));
        params.add(new CAServerParameter("coin", String.valueOf(coinArray[0])));
        params.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
        params.add(new CAServerParameter("city", city));
        params.add(new CAServerParameter("language", df.fromLanguage));
        params.add(new CAServerParameter("enterprise", df.companyName));
        String organisation = Preferences.get(getApplicationContext(), "USER_ORGANIZATION", "NA");
        params.add(new CAServerParameter("organisation", organisation));
        try {
            String responseJSONString = CAServerInterface.callPHPActionSync(this, methodName, params);
            JSONObject responseObj = new JSONObject(responseJSONString);
            // Any success response clears the refresh-rank icon flag, even when the language check
            // below then discards the ranks.
            if (responseObj.has("success")) {
                new JSONObject();
                JSONObject resObj = responseObj.getJSONObject("success");
                Log.d("REfreshRankNew", "set 11");
                Preferences.put(this, "SHOULD_SHOW_REFRESH_RANK_ICON", false);
                Log.d("UserRankNew", "11: " + resObj);
                String language = null;
                if (resObj.has("language")) {
                    language = resObj.getString("language");
                }
                // If the response has no language key, language stays null and equalsIgnoreCase
                // returns false, so nothing is stored.
                if (Defaults.getInstance(this).fromLanguage.equalsIgnoreCase(language)) {
                    if (resObj.has("b2b_rank")) {
                        // Ranks arrive as strings and are parsed with Integer.valueOf. Non-numeric
                        // text throws NumberFormatException, which passes this method's catches
                        // and reaches the Throwable catch in onHandleWork.
                        userRank = Integer.valueOf(resObj.getString("b2b_rank"));
                    }
                    if (resObj.has("max_b2b_rank")) {
                        userMaxRank = Integer.valueOf(resObj.getString("max_b2b_rank"));
                        Preferences.put(getBaseContext(), "userB2BMaxRank", userMaxRank);
                    }
                    // userB2BRank is written whenever the languages match, as -1 when b2b_rank is
                    // absent. userB2BMaxRank is left unchanged when max_b2b_rank is absent.
                    Preferences.put(getBaseContext(), "userB2BRank", userRank);
                }

            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the rank it stored as userRank. It returns -1 for the excluded id below, when the
     * call or parse fails, or when there is no success key.
     */
    public int computeRankLocally(String email) {

        Log.d("RankRefresh", "6");
        Defaults df = Defaults.getInstance(getApplicationContext());
        String userId = email;
        // This one fixed id returns -1 at once, with no database read, no server call and no
        // preference change.
        if (userId.equals("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB")) {
            return -1;
        }
        int userRank = -1;
        int cityRank = -1;
        int userOrgRank = -1;
        int userMaxRank = -1;
        int userMaxOrgRank = -1;
        int userCityMaxRank = -1;
        DatabaseInterface db = new DatabaseInterface(this);

        // Unlike the B2B path, this query always uses organisation 0 and all-time earnings.
        int[] coinArray = db.getUserEarning(userId, Defaults.getInstance(getApplicationContext()).fromLanguageId, 0);
        Log.d("UserRankNew", "1: " + coinArray[0]);
        String city = Preferences.get(getApplicationContext(), "LOCATION_CITY_SERVER", "NA");
        String methodName = "getUserRankByEmail";
        ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
        params.add(new CAServerParameter("location", "true"));
        params.add(new CAServerParameter("coin", String.valueOf(coinArray[0])));
        params.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
        params.add(new CAServerParameter("city", city));
        params.add(new CAServerParameter("language", df.fromLanguage));
        params.add(new CAServerParameter("enterprise", df.companyName));
        String organisation = Preferences.get(getApplicationContext(), "USER_ORGANIZATION", "NA");
        params.add(new CAServerParameter("organisation", organisation));
        try {
            Log.d("RankRefresh", "6");
            String responseJSONString = CAServerInterface.callPHPActionSync(this, methodName, params);
            JSONObject responseObj = new JSONObject(responseJSONString);
            Log.d("RankRefresh", "7: " + responseObj);
            if (responseObj.has("success")) {
                Log.d("REfreshRankNew", "set 12");
                // The refresh-icon flag and the USER_RANK_LAST_TIME timestamp are updated for any
                // success response, before the language check.
                Preferences.put(this, "SHOULD_SHOW_REFRESH_RANK_ICON", false);
                Preferences.put(getApplicationContext(), "USER_RANK_LAST_TIME", System.currentTimeMillis());
                JSONObject responseObject = new JSONObject();
                Log.d("UserRankNew", "2: " + responseObject);
                JSONObject resObj = responseObj.getJSONObject("success");
                String language = null;
                if (resObj.has("language")) {
                    language = resObj.getString("language");
                }
                if (Defaults.getInstance(this).fromLanguage.equalsIgnoreCase(language)) {
                    // Unlike the optional fields, rank is required. If it is absent, getString
                    // throws JSONException, which is caught below, and the method returns -1 with
                    // no ranks stored.
                    userRank = Integer.valueOf(resObj.getString("rank"));
                    if (resObj.has("city_rank")) {
                        cityRank = Integer.valueOf(resObj.getString("city_rank"));
                    }
                    if (resObj.has("maxRank")) {
                        userMaxRank = Integer.valueOf(resObj.getString("maxRank"));
                        Preferences.put(getBaseContext(), "userMaxRank", userMaxRank);
                    }
                    if (resObj.has("max_org_rank")) {
                        userMaxOrgRank = Integer.valueOf(resObj.getString("max_org_rank"));
                        Preferences.put(getBaseContext(), "userMaxOrgRank", userMaxOrgRank);
                    }
                    if (resObj.has("org_rank")) {
                        userOrgRank = Integer.valueOf(resObj.getString("org_rank"));
                        Preferences.put(getBaseContext(), "userOrgRank", userOrgRank);
                    }
                    // The larger of the server rank and LOGIN_RANK is kept. For example, server
                    // rank 40 with LOGIN_RANK 55 stores and returns 55. With LOGIN_RANK unset, its
                    // default 0 never beats a non-negative rank.
                    if (Preferences.get(getBaseContext(), "LOGIN_RANK", 0) > userRank) {
                        userRank = Preferences.get(getBaseContext(), "LOGIN_RANK", 0);
                    }
                    // The previous values are read before they are overwritten so that the change
                    // check below can compare them.
                    int previousRank = Preferences.get(getBaseContext(), "userRank", -1);
                    int previousCityRank = Preferences.get(getBaseContext(), "userCityRank", -1);
                    Preferences.put(getBaseContext(), "userRank", userRank);
                    if (resObj.has("max_city_rank")) {
                        userCityMaxRank = Integer.valueOf(resObj.getString("max_city_rank"));
                        Preferences.put(getBaseContext(), "userCityMaxRank", userCityMaxRank);
                    }
                    // userCityRank is always rewritten, as -1 when city_rank is absent.
                    Preferences.put(getBaseContext(), "userCityRank", cityRank);
                    // A change in either rank records the date in dd-MMM-yyyy form, a different
                    // pattern from the day strings used elsewhere, and sets isRankUpdated.
                    if (previousRank != userRank || previousCityRank != cityRank) {
                        Calendar cal = Calendar.getInstance();
                        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
                        String currDate = format.format(cal.getTime());
                        Preferences.put(getBaseContext(), "userRankDate", currDate);

                        Preferences.put(getBaseContext(), "isRankUpdated", true);
                    }


                } else {
                    // On a language mismatch the max rank is reset to -1, and userRank becomes
                    // LOGIN_RANK when that exceeds -1. With LOGIN_RANK unset, its default 0 wins,
                    // so 0 is stored and returned, which is not -1 and so still triggers the
                    // broadcast.
                    userRank = -1;
                    Preferences.put(getBaseContext(), "userMaxRank", -1);
                    if (Preferences.get(getBaseContext(), "LOGIN_RANK", 0) > userRank) {
                        userRank = Preferences.get(getBaseContext(), "LOGIN_RANK", 0);
                    }
                    Preferences.put(getBaseContext(), "userRank", userRank);

                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return userRank;
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        String userId = "";
        Log.d("RankRefresh", "2");
        // The same id feeds both computations, which run one after the other on the job's
        // background thread.
        userId = UserEarning.getUserId(getBaseContext());
        try {
            int rank = computeRankLocally(userId);
            // Runs after the general rank. An uncaught error from computeRankLocally skips both
            // this call and the broadcast.
            computeB2BRankLocally(userId);
            Log.d("RankRefresh", "3: " + userId);
            // Only the general rank decides the broadcast. A result of -1 means no usable rank, so
            // listeners are not notified.
            if (rank != -1) {
                Intent intent1 = new Intent("com.SyleNex.UserRankSync");
                Log.d("RankRefresh", "4");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent1);
            }
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }
}
