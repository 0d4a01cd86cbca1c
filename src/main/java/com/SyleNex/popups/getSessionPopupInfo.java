/*
 * Background job that refreshes the cached session popup data with the server's current list of
 * active teachers. Each run first stamps the fetch time, then sends the user id to the
 * getActiveTeacherList action. A non-empty "success" array overwrites the "teachers" field of the
 * cached popup JSON, or of the built-in default when nothing is cached. The merged JSON and the
 * current date are then saved, and any failure leaves the cached JSON as it was.
 */
package com.SyleNex.popups;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class getSessionPopupInfo extends CAJobIntentService {

    /**
     * Queues an intent for onHandleWork. JobIntentService expects one fixed job ID for all work
     * sent to a given service class. Exceptions are swallowed and printed only in debug mode, so
     * the caller cannot tell whether queuing worked.
     */
    public static void enqueueWork(Context context, Intent work) {
        try {
            JobIntentService.enqueueWork(context, getSessionPopupInfo.class, 3618, work);
        } catch(Exception exception) {
            if(CAUtility.isDebugModeOn) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        // JobIntentService calls onHandleWork on a background thread, so the blocking server call
        // below stays off the main thread. The time is saved before fetching, so it records the
        // attempt even when the request or parsing fails.
        Preferences.put(getApplicationContext(), "SESSION_POPUP_LAST_FETCHED_TIME", System.currentTimeMillis());
        fetchSessionPopupInfo();
    }

    public final void fetchSessionPopupInfo() {
        String KEYS_SSE;
        // This is the stored popup JSON, or the long default literal when the key is unset. Only
        // its "teachers" field is changed below, and every other field is kept.
        KEYS_SSE = Preferences.get(getApplicationContext(), "KEY_SESSION_POPUP_INFO", "{ \"TopImage\": { \"ImageBGColor\": \"white\", \"Path\": \"platinum_demo.png\", \"alpha\": \"0.70\", \"isBanner\": true }, \"showTopics\": true, \"topics\": [\"Topic1\", \"topic2\", \"TOPIC3\", \"4thTopic\"], \"teachers\": [{ \"id\": \"4024\", \"name\": \"Anjali Rao\", \"experience\": \"Certified Teacher\", \"image\": \"https:\\/\\/storage.app.example\\/English-App\\/images\\/ChatHead\\/anjali_platinum.png\", \"ratings\": 4.45, \"ratingsCount\": 54, \"flag\": \"https:\\/\\/www.countries-ofthe-world.com\\/flags-normal\\/flag-of-India.png\", \"city\": \"Delhi, India\", \"availability\": { \"from\": \"2018-08-30 10:45:00\", \"to\": \"2018-08-30 11:15:00\" }, \"topic\": { \"id\": 1, \"name\": \"Simple Past Tense - 1\" } }, { \"id\": \"4116\", \"name\": \"Kavita Menon\", \"image\": \"https:\\/\\/storage.app.example\\/English-App\\/images\\/ChatHead\\/kavita_platinum.png\", \"ratings\": 4.12, \"ratingsCount\": 94, \"flag\": \"https:\\/\\/www.countries-ofthe-world.com\\/flags-normal\\/flag-of-India.png\", \"city\": \"Mumbai, India\", \"experience\": \"Certified Teacher\", \"availability\": { \"from\": \"2018-08-30 10:25:00\", \"to\": \"2018-08-30 12:15:00\" }, \"topic\": { \"id\": 3, \"name\": \"Simple Past Tense - 3\" } }, { \"id\": \"806\", \"name\": \"Sunita Iyer\", \"image\": \"https:\\/\\/storage.app.example\\/English-App\\/images\\/ChatHead\\/sunita_platinum.png\", \"ratings\": 4.77, \"ratingsCount\": 24, \"experience\": \"Certified Teacher\", \"flag\": \"https:\\/\\/www.countries-ofthe-world.com\\/flags-normal\\/flag-of-India.png\", \"city\": \"Vasai, India\", \"availability\": { \"from\": \"2018-08-30 10:15:00\", \"to\": \"2018-08-30 12:15:00\" }, \"topic\": { \"id\": 4, \"name\": \"Simple Past Tense - 4\" } }, { \"id\": \"807\", \"name\": \"Deepa Nair\", \"image\": \"https:\\/\\/storage.app.example\\/English-App\\/images\\/ChatHead\\/deepa_platinum.png\", \"ratings\": 4.77, \"ratingsCount\": 24, \"experience\": \"Certified Teacher\", \"flag\": \"https:\\/\\/www.countries-ofthe-world.com\\/flags-normal\\/flag-of-India.png\", \"city\": \"Mumbai, India\", \"availability\": { \"from\": \"2018-08-30 10:15:00\", \"to\": \"2018-08-30 12:15:00\" }, \"topic\": { \"id\": 4, \"name\": \"Simple Past Tense - 4\" } }], \"videoUrl\": \"4L9O-srM26g\", \"Text1\": { \"text\": \"अभी एक्सपर्ट टीचर के साथ 30 मिनट की वीडियो call पर इस लेसन को प्रैक्टिस करें\", \"color\": \"ca_blue\", \"alpha\": \"0.80\" }, \"RightButton\": { \"BGColor\": \"button_purple_shadow\", \"TextColor\": \"ca_red\", \"Text\": \"Try it for free\", \"Toast_Text\": \"\", \"analytics\": true, \"CallToAction\": \"android:\\/\\/com.SyleNex.japanese.english\\/conversation\\/116\" }, \"SecondaryButton\": { \"BGColor\": \"button_green_shadow\", \"TextColor\": \"ca_red\", \"Text\": \"\", \"Toast_Text\": \"\", \"analytics\": true, \"CallToAction\": \"cancel\" }, \"PrimaryButton\": { \"BGColor\": \"button_purple_shadow\", \"TextColor\": \"ca_green\", \"Text\": \"Try it for free\", \"Toast_Text\": \"\", \"analytics\": true, \"CallToAction\": \"android:\\/\\/com.SyleNex.japanese.english\\/conversation\\/116\" }, \"LeftButton\": { \"BGColor\": \"button_green_shadow\", \"TextColor\": \"ca_green\", \"Text\": \"\", \"Toast_Text\": \"\", \"analytics\": true, \"CallToAction\": \"cancel\" }, \"teacherListHeading\": \"\\u0905\\u092d\\u0940 available \\u091f\\u0940\\u091a\\u0930\\u094d\\u0938 \", \"teacherCTAText\": \"Book Now\", \"planInfo\": \"Plans Starting from 800\\/month\" }");
        Log.d("SESSIONIFOO", "KEYS_SSE " + KEYS_SSE);

        ArrayList<CAServerParameter> mNameValuePairs = new ArrayList<CAServerParameter>();
        mNameValuePairs.add(new CAServerParameter("teacher", "true"));
        // The "email" parameter carries the value returned by UserEarning.getUserId.
        mNameValuePairs.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));

        try {
            String postParameters = CAServerInterface.callPHPActionSync(getSessionPopupInfo.this, "getActiveTeacherList", mNameValuePairs);
            // A reply that is not a JSON object throws here and is caught by the outer handler, so
            // nothing is saved.
            JSONObject teacherObject = new JSONObject(postParameters);

            if(teacherObject.has("success")) {
                // optJSONArray gives null when "success" is not an array, which skips the update
                // just as an empty array does, and the previously cached teachers stay.
                JSONArray teacherArray = teacherObject.optJSONArray("success");
                Log.d("SESSIONIFOO", "teacherArray is " + teacherArray);
                // A non-empty teacher array replaces the "teachers" list of KEYS_SSE, and the
                // result is stored.
                if(teacherArray != null && teacherArray.length() > 0) {
                    try {
                        // If the cached string is not valid JSON, the inner catch discards this
                        // run's teachers and no date is saved.
                        JSONObject sessionObject = new JSONObject(KEYS_SSE);
                        sessionObject.put("teachers", teacherArray);
                        Preferences.put(getApplicationContext(), "KEY_SESSION_POPUP_INFO", sessionObject.toString());
                        Log.d("SESSIONIFOO", "After Putting" + sessionObject);
                        Calendar calendar = Calendar.getInstance();
                        // The date is stored as dd-MM-yyyy text, and Locale.US keeps its form
                        // independent of the device locale. It is written only after a successful
                        // merge, unlike the fetch time above.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                        String timeString = sdf.format(calendar.getTime());
                        Preferences.put(getApplicationContext(), "SESSION_POPUP_LAST_FETCHED_DATE", timeString);
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
