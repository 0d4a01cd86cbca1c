/*
 * Builds the getTopRankers request from the user's stored city, school and organisation, calls it
 * synchronously on the job's worker thread, and stores each returned section as a JSON string.
 * B2BLeaderBoardService inherits this handler unchanged. The two jobs differ only in the class and
 * id (1090 or 1091) used to queue them, and in whether the intent carries a companyName.
 */
package com.SyleNex.japanese.english;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Job that fetches the top rankers (overall, city, organisation and school) with getTopRankers
 * and caches them in topRankersDetails and b2bTopRankersDetails for the profile's leaderboards.
 * A "companyName" extra asks for that organisation's board instead of USER_ORGANIZATION's.
 */
public class ToppersService extends CAJobIntentService {

    public static void enqueueWork(Context context, Intent work) {
        try {
            JobIntentService.enqueueWork(context, ToppersService.class, 1090, work);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        String organisation = intent.getStringExtra("companyName");
        // When the extra fails CAUtility.isValidString, the stored organisation is used, or "NA"
        // if none is stored.
        if (!CAUtility.isValidString(organisation)) {
            organisation = Preferences.get(getApplicationContext(), "USER_ORGANIZATION", "NA");
        }
        ArrayList<CAServerParameter> params = new ArrayList<>();
        // A missing city or school is sent as "NA"; the location flag is always "true".
        params.add(new CAServerParameter("location", "true"));
        params.add(new CAServerParameter("city", Preferences.get(getApplicationContext(), "LOCATION_CITY_SERVER", "NA")));
        params.add(new CAServerParameter("organisation", organisation));
        params.add(new CAServerParameter("schoolName", Preferences.get(getApplicationContext(), "USER_SCHOOL", "NA")));
        try {
            JSONObject response = new JSONObject(CAServerInterface.callPHPActionSync(getApplicationContext(), "getTopRankers", params));
            // A section that is missing keeps what the last fetch cached.
            if (response.optJSONObject("success") != null) {
                Preferences.put(getApplicationContext(), "topRankersDetails", response.getJSONObject("success").toString());
            }
            if (response.optJSONObject("b2b_success") != null) {
                Preferences.put(getApplicationContext(), "b2bTopRankersDetails", response.getJSONObject("b2b_success").toString());
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }
}
