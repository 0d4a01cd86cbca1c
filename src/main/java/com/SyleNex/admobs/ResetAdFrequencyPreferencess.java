/*
 * Resets per-day ad frequency counters at local midnight, using an exact wake-up alarm that
 * re-arms itself. resetAdsFrequency works out the next midnight and arms a broadcast to
 * ResetAdsBroadcastReceiver. onReceive zeroes the daily counters in internal ad files, in JSON
 * held in preferences, and in the chathead, live-course and branded-games tables. It then builds a
 * new instance to arm the next alarm. Each firing therefore schedules the following one, and
 * resetAdsFrequency must be called once to start the chain.
 */
package com.SyleNex.admobs;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.Log;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.BrandedGamesDB;
import com.SyleNex.database.entity.ChatheadData;
import com.SyleNex.database.entity.LiveCoursesDB;
import com.SyleNex.landingpage.NewMainActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetAdFrequencyPreferencess {

    public Context context;
    public AlarmManager alarmManager;
    public PendingIntent alarmIntent;
    /**
     * Request code for the alarm PendingIntent; the weekly reset uses 78658, so the two alarms
     * stay separate.
     */
    public static final int ALARM_ID = 78659;

    public ResetAdFrequencyPreferencess(Context context) {
        this.context = context;
        // Every instance builds a PendingIntent with the same request code and receiver. Arming it
        // therefore replaces any pending daily alarm instead of adding a second one.
        this.alarmIntent = PendingIntent.getBroadcast(context, ALARM_ID, new Intent(this.context, ResetAdsBroadcastReceiver.class), 0);
        this.alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
    }

    public void resetAdsFrequency() {

        Log.d("ResetAds","inside resetAdsFrequency fuction");
        Calendar cur = Calendar.getInstance();
        Calendar resetAdsCalender = Calendar.getInstance();

        // In 12-hour mode, HOUR 12 with PM resolves to hour 24, which is 00:00 tomorrow and
        // already in the future. The 24-hour branch gives 00:00 today, which is always in the past
        // and falls into the block below.
        if (!DateFormat.is24HourFormat(context)) {
            resetAdsCalender.set(Calendar.HOUR, 12);
            resetAdsCalender.set(Calendar.MINUTE, 0);
            resetAdsCalender.set(Calendar.SECOND, 0);
            resetAdsCalender.set(Calendar.AM_PM, Calendar.PM);
        } else {
            resetAdsCalender.set(Calendar.HOUR_OF_DAY, 0);
            resetAdsCalender.set(Calendar.MINUTE, 0);
            resetAdsCalender.set(Calendar.SECOND, 0);
        }
        // Moves a past target to 00:00 on the day after cur. Examples: 10 March becomes 11 March,
        // 31 January becomes 1 February, and 31 December becomes 1 January of the next year.
        // getActualMaximum(MONTH) is 11 (December) in the Gregorian calendar.
        if (resetAdsCalender.getTimeInMillis() <= cur.getTimeInMillis()) {
            int date = cur.get(Calendar.DATE);
            int month = cur.get(Calendar.MONTH);
            int year = cur.get(Calendar.YEAR);
            final int lastDayOfMonth = cur.getActualMaximum(Calendar.DAY_OF_MONTH);
            final int lastMonth = cur.getActualMaximum(Calendar.MONTH);

            final boolean isLastDayOfMonth = lastDayOfMonth == date;
            final boolean isLastMonth = lastMonth == month;

            if(isLastDayOfMonth) {
                resetAdsCalender.set(Calendar.DATE, 1);
                resetAdsCalender.set(Calendar.MONTH, month + 1);
            } else {
                resetAdsCalender.set(Calendar.DATE, date + 1);
                resetAdsCalender.set(Calendar.MONTH, month);
            }

            // Roll over to next year only after the last day of the year
            if(isLastMonth && isLastDayOfMonth) {
                resetAdsCalender.set(Calendar.YEAR, year + 1);
                resetAdsCalender.set(Calendar.MONTH, Calendar.JANUARY);
            } else {
                resetAdsCalender.set(Calendar.YEAR, year);
            }
        }

        // Start the reminder based on the time set
        if (Build.VERSION.SDK_INT >= 19) {  // setExact(int type, long triggerAtMillis, PendingIntent operation) API is available only in KITKAT and above
            // RTC_WAKEUP uses wall-clock time and wakes the device; on API 19 and above, set may
            // be batched, so setExact keeps the reset at midnight.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, resetAdsCalender.getTimeInMillis(), alarmIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, resetAdsCalender.getTimeInMillis(), alarmIntent);
        }
    }

    public static class ResetAdsBroadcastReceiver extends BroadcastReceiver {
        public static final int NOTIFICATION_ID = 938976427;

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("ResetAds","onReceive");

            // The application context is what the new scheduler instance keeps, instead of the
            // receiver's own context.
            Context appContext = context.getApplicationContext();

            // Rescheduling runs only after resetDailyCounters returns, so any exception that
            // escapes it also stops the alarm chain.
            resetDailyCounters(appContext);

            //Schedule Next alarm
            ResetAdFrequencyPreferencess resetAdFrequencyPreferencess = new ResetAdFrequencyPreferencess(appContext);
            resetAdFrequencyPreferencess.resetAdsFrequency();

        }

        public final void resetDailyCounters(Context context) {

            ChatheadData.updateDailyCounters(null, "2");
            LiveCoursesDB.updateDailyCounters(null);

            // Ids are comma-separated, and each one names an internal file "adFile" + id; for
            // example, "12,34" gives adFile12 and adFile34. An empty preference splits into one
            // empty string, so the bare name "adFile" is tried. A missing file raises an
            // IOException, which is caught, and the loop moves on.
            String ids  = Preferences.get(context,"OFFLINE_AD_IDS","");

            String adsIds [] = ids.split("[,]");
            for(int i=0;i<adsIds.length;i++) {
                Log.d("OfflineAds1213", "Inside is " + adsIds[i]);

                try {
                    String fileName = "adFile" + adsIds[i];
                    String originalStr = readFile(context, fileName);
                    JSONObject adDataOBJNEW = new JSONObject(originalStr);
                    Log.d("OfflineAds1213", "adDataOBJNEW is " + adDataOBJNEW);
                    // Only this key is set to 0, and every other field in the file is written back
                    // unchanged.
                    adDataOBJNEW.put("local_daily_max_count", 0);

                    writeFile(context, adDataOBJNEW, fileName);
                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (JSONException jsonEx) {
                    jsonEx.printStackTrace();
                }

            }

            //KEY_SANGRIA_CAMPAIGN_INFO
            try {
                // With the default "{}", the result is an object holding only localDaily 0. A
                // parse failure is swallowed and leaves the stored value as it was.
                String sClaim = Preferences.get(context, "KEY_SANGRIA_CAMPAIGN_INFO", "{}");
                JSONObject sangriaObj = new JSONObject(sClaim);
                sangriaObj.put("localDaily", 0);
                Preferences.put(context, "KEY_SANGRIA_CAMPAIGN_INFO", sangriaObj.toString());
            } catch (Exception e) {
            }

            //USER_HEADER_BANNER_INFO array
            try {
                // Each banner object gets localDaily 0 and goes into a new array that replaces the
                // stored one. An element that is not an object throws, which abandons the whole
                // update and leaves the preference untouched.
                String bannerCampaigns = Preferences.get(context, "USER_HEADER_BANNER_INFO", "[]");
                JSONArray bannerCampArray = new JSONArray(bannerCampaigns);
                JSONObject oLit = null;
                JSONArray array = new JSONArray();
                for (int i = 0; i < bannerCampArray.length(); i++) {
                    oLit = bannerCampArray.getJSONObject(i);
                    oLit.put("localDaily", 0);
                    array.put(oLit);
                    Log.d("HeaderFrqCap", "localDaily Putting " + array);
                }

                Preferences.put(context, "USER_HEADER_BANNER_INFO", array.toString());
            } catch (Exception e) {
            }

            //Native Ads Counter
            String nativeAdsIds = Preferences.get(context, "LESSONS_NATIVE_ADS_ADSET_IDS", "");


            // Same split rule as above, but the file prefix is "adSetsFile" and the counter key is
            // localCountDaily.
            String nativeAdsIdsList[] = nativeAdsIds.split("[,]");
            for (int i = 0; i < nativeAdsIdsList.length; i++) {
                Log.d("OfflineAds1213", "Inside is " + nativeAdsIdsList[i]);

                try {
                    String fileName = "adSetsFile" + nativeAdsIdsList[i];
                    String originalStr = readFile(context, fileName);
                    JSONObject adDataOBJNEW = new JSONObject(originalStr);
                    Log.d("DEBFR", "adDataOBJNEW is " + adDataOBJNEW);
                    Log.d("DEBFR", "put 2 ");
                    adDataOBJNEW.put("localCountDaily", 0);

                    writeFile(context, adDataOBJNEW, fileName);
                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (JSONException jsonEx) {
                    jsonEx.printStackTrace();
                }

            }

            //BrandedGames
            ArrayList<BrandedGamesDB> list = BrandedGamesDB.getAllBrandedGamed(null);
            // Rows that come back null are skipped; every other row has localDaily zeroed and is
            // saved back.
            for (int i = 0; i < list.size(); i++) {
                BrandedGamesDB bData = list.get(i);
                Log.d("BrandedGames", i + " ; bData " + bData);
                if (bData != null) {

                    bData.localDaily = 0;
                    BrandedGamesDB.update(null, bData);

                }
            }

            try {
                // Unlike the comma lists above, this preference holds a JSON array. For example,
                // ["7","9"] gives brandAdFile_7 and brandAdFile_9, which are read and saved
                // through CAUtility object storage rather than through readFile and writeFile.
                String adsetIds = Preferences.get(context, "LAUNCHER_BRANDING_IDS", "");
                Log.d("AdTesting", " reset ads ids = " + adsetIds);

                if (CAUtility.isValidString(adsetIds)) {
                    JSONArray brandingAdSetIdArray = new JSONArray(adsetIds);

                    for (int i = 0; i < brandingAdSetIdArray.length(); i++) {
                        String adId = brandingAdSetIdArray.getString(i);

                        String fileData = (String) CAUtility.getObject(context, "brandAdFile_" + adId);

                        if (CAUtility.isValidString(fileData)) {
                            JSONObject adDataOBJNEW = new JSONObject(fileData);
                            adDataOBJNEW.put("local_daily_max_count", 0);

                            CAUtility.saveObject(context, adDataOBJNEW.toString(), "brandAdFile_" + adId);
                        }
                    }

                    // Runs after all brand files are reset, and only when the id list is a valid
                    // string.
                    NewMainActivity.getBrandAdId(context);
                }

            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Reads the whole file line by line and joins the lines with no separator, so line breaks
         * are dropped before JSON parsing. A null context returns null without opening anything.
         */
        public final String readFile(Context context , String fileName) throws IOException {

            if(context == null){
                return null;
            }

            InputStream fin = context.openFileInput(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fin,"UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            fin.close();
            Log.d("AdFileRead","str is "+sb.toString());
            return sb.toString();
        }


        /**
         * A null context makes this a no-op. MODE_PRIVATE replaces the file's previous contents
         * with the serialized object.
         */
        public final void writeFile(Context context,JSONObject jsonObj , String fileName) throws IOException {
            if(context == null){
                return ;
            }
            Log.d("Frequency", "jsonObj is "+jsonObj+" fileName is "+fileName);
            FileOutputStream fOut = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fOut));
            writer.write(jsonObj.toString());
            writer.flush();
            writer.close();
            fOut.close();

        }



    }
}
