/*
 * Resets per-week ad frequency counters with a self-rescheduling exact alarm, and runs two weekly
 * chores on the same firing. The chores queue the article download job when online and delete the
 * "Friend ImagesNew" folder in internal storage. resetAdsWeeklyFrequency works out the target time
 * and arms a broadcast to ResetAdsWeeklyBroadcastReceiver. onReceive zeroes the weekly counters in
 * the same files, preferences and branded-games table the daily reset uses, runs the chores, then
 * arms the next alarm. Its request code differs from the daily one, so both alarms can be pending
 * at once.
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
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.practice.articemeaning.ArticleDownloadService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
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

public class ResetAdFrequencyWeeklyPreferencess {

    public Context context;
    public AlarmManager alarmManager;
    public PendingIntent alarmIntent;
    public static final int ALARM_ID = 78658;

    public ResetAdFrequencyWeeklyPreferencess(Context context) {
        this.context = context;
        // Every instance builds a PendingIntent with the same request code and receiver, so arming
        // it replaces any pending weekly alarm.
        this.alarmIntent = PendingIntent.getBroadcast(context, ALARM_ID, new Intent(this.context, ResetAdsWeeklyBroadcastReceiver.class), 0);
        this.alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
    }

    public void resetAdsWeeklyFrequency() {

        Log.d("Frequency","inside resetAdsWeeklyFrequency fuction");
        Calendar cur = Calendar.getInstance();
        Calendar resetAdsCalender = Calendar.getInstance();
        int week = resetAdsCalender.get(Calendar.DAY_OF_MONTH);

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so this adds 0 to 6 days to land on
        // the coming Saturday. Example: Wednesday (4) moves 3 days forward; the block below then
        // gives 00:00 on Sunday.
        int daysInSunday = 7 - resetAdsCalender.get(Calendar.DAY_OF_WEEK);
        if (daysInSunday < 0) {
            daysInSunday += 7;
        }
        resetAdsCalender.add(Calendar.DAY_OF_YEAR, daysInSunday);

        // A lenient Calendar resolves HOUR 12 with PM to hour 24, which is 00:00 of the following
        // day. The 24-hour branch also gives 00:00 of the day after the one computed above.
        if (!DateFormat.is24HourFormat(context)) {
            resetAdsCalender.set(Calendar.HOUR, 12);
            resetAdsCalender.set(Calendar.MINUTE, 0);
            resetAdsCalender.set(Calendar.SECOND, 0);
            resetAdsCalender.set(Calendar.AM_PM, Calendar.PM);
        } else {
            resetAdsCalender.set(Calendar.HOUR_OF_DAY, 0);
            resetAdsCalender.set(Calendar.MINUTE, 0);
            resetAdsCalender.set(Calendar.SECOND, 0);
            resetAdsCalender.add(Calendar.DAY_OF_YEAR, 1);
        }
        Log.d("Frequency","inside resetAdsWeeklyFrequency fuction VAL "+resetAdsCalender.getTimeInMillis()+" cur "+cur);
        // A target that is not after now moves to the day after cur. For example, on a Saturday
        // the result is Sunday 00:00.
        if (resetAdsCalender.getTimeInMillis() <= cur.getTimeInMillis()) {
            int date = cur.get(Calendar.DATE);
            int month = cur.get(Calendar.MONTH);
            int year = cur.get(Calendar.YEAR);
            final int lastDayOfMonth = cur.getActualMaximum(Calendar.DAY_OF_MONTH);
            final int lastMonth = cur.getActualMaximum(Calendar.MONTH);

            final boolean isLastDayOfMonth = lastDayOfMonth == date;
            final boolean isLastMonth = lastMonth == month;

            // On the last day of a month, the date becomes the 1st of the next month (30 April
            // becomes 1 May); otherwise it becomes date + 1 in the same month.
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

        Log.d("FrequencyNew","" +resetAdsCalender.get(Calendar.DAY_OF_WEEK )+" resetAdsCalender is "+resetAdsCalender.getTimeInMillis());

        // Start the reminder based on the time set
        if (Build.VERSION.SDK_INT >= 19) {  // setExact(int type, long triggerAtMillis, PendingIntent operation) API is available only in KITKAT and above
            // RTC_WAKEUP uses wall-clock time and wakes the device; on API 19 and above, setExact
            // prevents the batching that set allows.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, resetAdsCalender.getTimeInMillis(), alarmIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, resetAdsCalender.getTimeInMillis(), alarmIntent);
        }
    }

    public static class ResetAdsWeeklyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("Frequency", "weekly onReceive");

            // The application context is used for the counter reset, the folder deletion and
            // rescheduling, while fetchArticles receives the receiver's own context.
            Context appContext = context.getApplicationContext();

            // Steps run in order: reset, article fetch, folder deletion, rescheduling. Any
            // exception that escapes an earlier step skips the next alarm.
            resetWeeklyCounters(appContext);

            Log.d("FetchArticleBG", "fetchArticlesFRomeServer called ");
            fetchArticles(context);
            deletePhotos(appContext);

           //Schedule Next alarm
            ResetAdFrequencyWeeklyPreferencess resetAdFrequencyPreferencess = new ResetAdFrequencyWeeklyPreferencess(appContext);
            resetAdFrequencyPreferencess.resetAdsWeeklyFrequency();


        }

        /**
         * Queues ArticleDownloadService work with an empty intent only when a connection is
         * available; when offline, this firing skips the fetch.
         */
        public final void fetchArticles(Context context) {
            Log.d("FetchArticleBG", "1");
            if (context == null) {
                return;
            }
            if (CAUtility.isConnectedToInternet(context)) {
                Log.d("FetchArticleBG", "2");
                ArticleDownloadService.enqueueWork(context, new Intent());
            }
        }

        public final void resetWeeklyCounters(Context context) {

            // Same comma split as the daily reset, including the single empty id when the
            // preference is empty. Here the adFile key is local_weekly_max_count.
            String ids  = Preferences.get(context,"OFFLINE_AD_IDS","");

            String adsIds [] = ids.split("[,]");
            for(int i=0;i<adsIds.length;i++) {
                Log.d("OfflineAds1213", "Inside is " + adsIds[i]);

                try {
                    String fileName = "adFile" + adsIds[i];
                    String originalStr = readFile(context, fileName);
                    JSONObject adDataOBJNEW = new JSONObject(originalStr);
                    Log.d("OfflineAds1213", "adDataOBJNEW is " + adDataOBJNEW);
                    adDataOBJNEW.put("local_weekly_max_count", 0);
                    Log.d("Frequency", "newWeeklyCount Reset "+adDataOBJNEW);
                    writeFile(context, adDataOBJNEW, fileName);
                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (JSONException jsonEx) {
                    jsonEx.printStackTrace();
                }

            }


            //Native Ads Counter
            String nativeAdsIds  = Preferences.get(context,"LESSONS_NATIVE_ADS_ADSET_IDS","");


            // Uses the "adSetsFile" prefix with the weekly key localCountWeekly; the daily reset
            // zeroes localCountDaily in the same files.
            String nativeAdsIdsList [] = nativeAdsIds.split("[,]");
            for(int i=0;i<nativeAdsIdsList.length;i++) {
                Log.d("OfflineAds1213", "Inside is " + nativeAdsIdsList[i]);

                try {
                    String fileName = "adSetsFile" + nativeAdsIdsList[i];
                    String originalStr = readFile(context, fileName);
                    JSONObject adDataOBJNEW = new JSONObject(originalStr);
                    Log.d("OfflineAds1213", "adDataOBJNEW is " + adDataOBJNEW);
                    adDataOBJNEW.put("localCountWeekly", 0);
                    Log.d("Frequency", "newWeeklyCount Reset "+adDataOBJNEW);
                    writeFile(context, adDataOBJNEW, fileName);
                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (JSONException jsonEx) {
                    jsonEx.printStackTrace();
                }

            }



            //KEY_SANGRIA_CAMPAIGN_INFO
            try {
                // With the default "{}", the result holds only localWeekly 0. Parse failures are
                // swallowed and leave the stored value unchanged.
                String sClaim = Preferences.get(context, "KEY_SANGRIA_CAMPAIGN_INFO", "{}");
                JSONObject sangriaObj = new JSONObject(sClaim);
                sangriaObj.put("localWeekly", 0);
                Preferences.put(context, "KEY_SANGRIA_CAMPAIGN_INFO", sangriaObj.toString());
            } catch (Exception e) {
            }

            //USER_HEADER_BANNER_INFO array
            try {
                // The rebuilt array replaces the stored one only if every element is an object;
                // otherwise the whole update is skipped.
                String bannerCampaigns = Preferences.get(context, "USER_HEADER_BANNER_INFO", "[]");
                JSONArray bannerCampArray = new JSONArray(bannerCampaigns);
                JSONObject oLit = null;
                JSONArray array = new JSONArray();
                for (int i = 0; i < bannerCampArray.length(); i++) {
                    oLit = bannerCampArray.getJSONObject(i);
                    oLit.put("localWeekly", 0);
                    array.put(oLit);
                    Log.d("HeaderFrqCap", "localWeekly Putting " + array);
                }

                Preferences.put(context, "USER_HEADER_BANNER_INFO", array.toString());
            } catch (Exception e) {
            }

            // Null rows are skipped; every other row has localWeekly zeroed and is saved back.
            ArrayList<BrandedGamesDB> list =  BrandedGamesDB.getAllBrandedGamed(null);
            for(int i = 0;i<list.size();i++) {
                BrandedGamesDB bData = list.get(i);
                Log.d("BrandedGames", i + " ; bData " + bData);
                if (bData != null) {

                    bData.localWeekly = 0;
                    BrandedGamesDB.update(null, bData);

                }
            }

            try {
                // Reads the same JSON array of brand ids and brandAdFile_ objects as the daily
                // reset, so both counters live in the same stored object.
                String adsetIds = Preferences.get(context, "LAUNCHER_BRANDING_IDS", "");
                Log.d("AdTesting", " reset ads ids = " + adsetIds);

                if (CAUtility.isValidString(adsetIds)) {
                    JSONArray brandingAdSetIdArray = new JSONArray(adsetIds);

                    for (int i = 0; i < brandingAdSetIdArray.length(); i++) {
                        String adId = brandingAdSetIdArray.getString(i);

                        String fileData = (String) CAUtility.getObject(context, "brandAdFile_" + adId);

                        if (CAUtility.isValidString(fileData)) {
                            JSONObject adDataOBJNEW = new JSONObject(fileData);
                            adDataOBJNEW.put("local_weekly_max_count", 0);

                            CAUtility.saveObject(context, adDataOBJNEW.toString(), "brandAdFile_" + adId);
                        }
                    }

                    NewMainActivity.getBrandAdId(context);
                }

            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Joins the lines without separators. A null context returns null, and a missing file
         * throws, which the callers catch as an IOException.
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
         * Null context is a no-op. The finally block closes the file stream even when writing
         * throws, and MODE_PRIVATE overwrites the old contents.
         */
        public final void writeFile(Context context,JSONObject jsonObj , String fileName) throws IOException {
            if(context == null){
                return ;
            }
            Log.d("DEBFR", "jsonObj is "+jsonObj+" fileName is "+fileName);
            FileOutputStream fOut = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fOut));
                writer.write(jsonObj.toString());
                writer.flush();
                writer.close();
            } finally {
                fOut.close();
            }

        }
    }

    /**
     * Deletes each direct child of filesDir/Friend ImagesNew/ and then the folder itself.
     * File.delete removes only files and empty folders, so the folder goes away only once all of
     * its children are gone.
     */
    public static void deletePhotos(Context context) {
        String path = context.getFilesDir() + "/Friend ImagesNew/";
        Log.d("LBRefresh","path: " + path);

        File dir = new File(path);
        if(dir.exists())
        {
            // The first loop only logs file names; deletion happens in the second loop.
            File[] files = dir.listFiles();
            for(int i=0; i<files.length; i++)
            {
                Log.d("LBRefresh", "file " + files[i].getName() );
            }

            for (File childFile : files) {
                childFile.delete();
            }

            dir.delete();
        }
    }


}
