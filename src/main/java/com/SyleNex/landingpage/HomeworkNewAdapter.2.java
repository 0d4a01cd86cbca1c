package com.SyleNex.landingpage;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAAppCompatActivity;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.AllCourses;
import com.SyleNex.database.entity.LevelTask;
import com.SyleNex.premium.allcourses.CoursesAnalyticsUtility;
import com.SyleNex.settings.defaults.Defaults;
import com.bumptech.glide.Glide;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkNewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public float screenDpWidth = 0.0F;
    public String country = CAUtility.getCountry(TimeZone.getDefault());
    public String avatarName;
    public CAAppCompatActivity activity;
    public ArrayList<TileObject> tiles;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Splits a count into a number and a unit word, then sets both views on the UI thread so
     * callers need not be on it. Counts between -999 and 999 are shown as they are, with the unit
     * label hidden.
     */
    public final void showFormattedCount(int views, TextView arrowCount, TextView viewArrowCount) {

        String cnt;
        float newCount;
        String str = "";
        final String s;
        // Worked examples: 2500 gives "2.5" and THOUSAND. 250000 gives "2.5" LAKH in the four
        // listed countries, otherwise "250.0" THOUSAND. 2500000 gives "25.00" LAKH there,
        // otherwise "2.5" MILLION. 25000000 gives "2.5" CRORE there.
        if (views > -1000 && views < 1000) {
            cnt = String.valueOf(views);
            s = str;
        }
        else if (views <= -100000) {
            s = "LAKH";
            newCount = (views / 100000f);
            int localeType = CAUtility.shouldSetEnglishLocaleForString(activity);
            // The locale only changes the digits and decimal separator. Type 0 uses US, type 1
            // uses English India, and any other value uses the device default.
            if (localeType == 0)
                cnt = String.format(Locale.US, "%.1f", newCount);
            else if (localeType == 1)
                cnt = String.format(new Locale("en", "in"), "%.1f", newCount);
            else
                cnt = String.format(Locale.getDefault(), "%.1f", newCount);
        } else if (views > -1000) {
            if (views >= 1000 && views < 100000) {
                s = "THOUSAND";
                newCount = (views / 1000f);
                int localeType = CAUtility.shouldSetEnglishLocaleForString(activity);
                if (localeType == 0)
                    cnt = String.format(Locale.US, "%.1f", newCount);
                else if (localeType == 1)
                    cnt = String.format(new Locale("en", "in"), "%.1f", newCount);
                else
                    cnt = String.format(Locale.getDefault(), "%.1f", newCount);
            } else if (views >= 100000 && views < 1000000) {
                if (country.equals("India") || country.equals("Pakistan") || country.equals("Bangladesh") || country.equals("Nepal")) {
                    s = "LAKH";
                    newCount = (views / 100000f);
                    int localeType = CAUtility.shouldSetEnglishLocaleForString(activity);
                    if (localeType == 0)
                        cnt = String.format(Locale.US, "%.1f", newCount);
                    else if (localeType == 1)
                        cnt = String.format(new Locale("en", "in"), "%.1f", newCount);
                    else
                        cnt = String.format(Locale.getDefault(), "%.1f", newCount);
                } else {
                    s = "THOUSAND";
                    newCount = (views / 1000f);
                    int localeType = CAUtility.shouldSetEnglishLocaleForString(activity);
                    if (localeType == 0)
                        cnt = String.format(Locale.US, "%.1f", newCount);
                    else if (localeType == 1)
                        cnt = String.format(new Locale("en", "in"), "%.1f", newCount);
                    else
                        cnt = String.format(Locale.getDefault(), "%.1f", newCount);
                }
            } else {
                if (country.equals("India") || country.equals("Pakistan") || country.equals("Bangladesh") || country.equals("Nepal")) {
                    // Only this lakh range keeps two decimals, so 1234567 reads "12.35" rather
                    // than "12.3".
                    if (views < 10000000) {
                        s = "LAKH";
                        newCount = (views / 100000f);
                        int localeType = CAUtility.shouldSetEnglishLocaleForString(activity);
                        if (localeType == 0)
                            cnt = String.format(Locale.US, "%.2f", newCount);
                        else if (localeType == 1)
                            cnt = String.format(new Locale("en", "in"), "%.2f", newCount);
                        else
                            cnt = String.format(Locale.getDefault(), "%.2f", newCount);
                    } else {
                        s = "CRORE";
                        newCount = (views / 10000000f);
                        int localeType = CAUtility.shouldSetEnglishLocaleForString(activity);
                        if (localeType == 0)
                            cnt = String.format(Locale.US, "%.1f", newCount);
                        else if (localeType == 1)
                            cnt = String.format(new Locale("en", "in"), "%.1f", newCount);
                        else
                            cnt = String.format(Locale.getDefault(), "%.1f", newCount);
                    }
                } else {
                    s = "MILLION";
                    newCount = (views / 1000000f);
                    int localeType = CAUtility.shouldSetEnglishLocaleForString(activity);
                    if (localeType == 0)
                        cnt = String.format(Locale.US, "%.1f", newCount);
                    else if (localeType == 1)
                        cnt = String.format(new Locale("en", "in"), "%.1f", newCount);
                    else
                        cnt = String.format(Locale.getDefault(), "%.1f", newCount);
                }
            }
        } else {
            s = "THOUSAND";
            newCount = (views / 1000f);
            int localeType = CAUtility.shouldSetEnglishLocaleForString(activity);
            if (localeType == 0)
                cnt = String.format(Locale.US, "%.1f", newCount);
            else if (localeType == 1)
                cnt = String.format(new Locale("en", "in"), "%.1f", newCount);
            else
                cnt = String.format(Locale.getDefault(), "%.1f", newCount);
        }

        String finalCnt = cnt;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The unit label is hidden in landscape even when a unit applies; the number is
                // still shown.
                if (s.equals("") || getActivity(HomeworkNewAdapter.this).getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    viewArrowCount.setVisibility(View.GONE);
                } else {
                    viewArrowCount.setText(s);
                    viewArrowCount.setVisibility(View.VISIBLE);
                }
                arrowCount.setText(finalCnt);
            }
        });
    }


    /**
     * Cycles through adUnit, adUnit1 and adUnit2 on successive calls, using the avatarName field
     * to hold the unit picked last. If ads are disabled or there is no connection, the container
     * is hidden and no request is made.
     */
    public final void loadFlipperAd(LinearLayout ll, String type, String adUnit, String adUnit1, String adUnit2,
                               boolean isBestFitWidth) {
        if (CAUtility.isAdEnabled(FacebookSdk.getApplicationContext())
                && CAUtility.isConnectedToInternet(FacebookSdk.getApplicationContext())) {
            // rotate through the three ad units, remembering the last one used
            String adUnitVal = adUnit1;
            // First call: empty avatarName starts the cycle at adUnit. adUnitVal keeps its adUnit1
            // default only in the branch after adUnit.
            if (TextUtils.isEmpty(avatarName)) {
                avatarName = adUnit;
                adUnitVal = adUnit;
            } else if (avatarName == adUnit) {
                avatarName = adUnit1;
            } else if (avatarName == adUnit1) {
                avatarName = adUnit2;
                adUnitVal = adUnit2;
            } else {
                avatarName = adUnit;
                adUnitVal = adUnit;
            }

            Log.d("AdsInFlipper", "adUnitVal "+adUnitVal+"; "+isBestFitWidth);
            PublisherAdView adView = new PublisherAdView(activity);
            adView.setAdUnitId(adUnitVal);
            // 360 is kept when best-fit is off, below 320 dp, and from 360 to 389 dp. An unset
            // screenDpWidth of 0 also lands on 360.
            int bestFitWidth = 360;
            if(isBestFitWidth){
                int dpWidth = (int) screenDpWidth;
                // Examples at 120 dp high: 411 dp gives 390, 340 dp gives 320, 375 dp gives 360.
                if(dpWidth >= 390){
                    bestFitWidth = 390;
                }else if(dpWidth >= 320 && dpWidth < 360){
                    bestFitWidth = 320;
                }
                Log.d("AdsInFlipper", "bestFitWidth is "+ bestFitWidth+ "dpWidth_global: "+screenDpWidth);
                adView.setAdSizes(new AdSize(bestFitWidth, 120));
            }else{
                adView.setAdSizes(new AdSize(360, 120));
            }

            String tlang = Defaults.getInstance(CAApplication.getApplication()).fromLanguage;
            String gaid = Preferences.get(CAApplication.getApplication(), "RESETABLE_DEVICE_ID", "");
            String avatar = Preferences.get(CAApplication.getApplication(), "FROM_AVATARS", "");
            String gender = "";
            if (avatar.contains("avatar_m")) {
                gender = "Male";
            } else if (avatar.contains("avatar_f")) {
                gender = "Female";
            } else {
                //if avatar not set pick a gender at random
                int num = (new Random()).nextInt(100);
                if (num < 50) {
                    gender = "Male";
                } else {
                    gender = "Female";
                }
            }

            String installDays = "" + CAUtility.daysSinceInstall(CAApplication.getApplication());
            String appVersion = CAUtility.getAppVersion();

            String reason = Preferences.get(CAApplication.getApplication(), "WHY_LEARN_ENGLISH_COMPLETE_REASON", "");
            if (!TextUtils.isEmpty(reason)) {
                reason = CAUtility.replaceSpecailCharacters(reason);
            }

            PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                    .addTestDevice("9F1933C7B3C71733A1100FF64C35ACCA")
                    .addTestDevice("9B585C72DB68B2390270B1012576CD50")
                    .addTestDevice("19876BFE7D7B32CFF20B81398485B51D")
                    .addTestDevice("0DFDD24CD6819A89C0D50FF774563001")
                    .addTestDevice("4659D11E54C379D126D9ED2A06976A00")
                    .addCustomTargeting("User_Lang", tlang)
                    .addCustomTargeting("idtype", "adid")
                    .addCustomTargeting("User_Gender", gender)
                    .addCustomTargeting("rdid", gaid)
                    .addCustomTargeting("Why_Learn_English", reason)
                    .addCustomTargeting("Avatar", avatar)
                    .addCustomTargeting("daysSinceInstall", installDays)
                    .addCustomTargeting("appVersion", appVersion)
                    .build();

            // Copied to a final local because adUnitVal is reassigned above, and the anonymous
            // listener below can only capture effectively final locals.
            final String trackingUnit = adUnitVal;

            CAAnalyticsUtility.sendAdRequestplaced(FacebookSdk.getApplicationContext(), "Header", adUnitVal);

            // Cleared before the request, so an earlier ad is gone while this one loads. Gravity
            // changes only for the five listed type strings; any other value keeps the current
            // gravity.
            ll.removeAllViews();
            if (type.equals("right")) {
                ll.setGravity(Gravity.RIGHT);
            } else if (type.equals("left")) {
                ll.setGravity(Gravity.LEFT);
            } else if (type.equals("center")) {
                ll.setGravity(Gravity.CENTER);
            } else if (type.equals("CENTER_HORIZONTAL")) {
                ll.setGravity(Gravity.CENTER_HORIZONTAL);
            } else if (type.equals("CENTER_VERTICAL")) {
                ll.setGravity(Gravity.CENTER_VERTICAL);
            }

            Log.d("AdsInFlipper", "Request placed " + type);


            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.d("AdsInFlipper", "LOaded");
                    // Cleared again so only the newly loaded view is in the container when it is
                    // added.
                    ll.removeAllViews();
                    ll.addView(adView);
                    CAAnalyticsUtility.sendAdLoadedEvent(FacebookSdk.getApplicationContext(), "Header", trackingUnit);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Log.d("AdsInFlipper", "onAdFailedToLoad " + errorCode);
                    CAAnalyticsUtility.sendAdFailedEvent(FacebookSdk.getApplicationContext(), "Header", trackingUnit, errorCode);

                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    CAAnalyticsUtility.sendBannerAdClickedEvent(FacebookSdk.getApplicationContext(), "Header", trackingUnit);

                }

            });

        } else {
            ll.setVisibility(View.GONE);
        }
    }

    /**
     * Any missing taskNumber, taskType or organization makes getInt throw; the catch below then
     * drops the whole tile and sends no event.
     */
    public final void sendTileImpression(JSONArray responseObject, int position){
        try {
            JSONObject tile = responseObject.getJSONObject(position);
            int taskNumber = tile.getInt("taskNumber");
            int taskType = tile.getInt("taskType");
            int orgId = tile.getInt("organization");
            //tiles of taskType 50 send no impression
            if(taskType == 50)
                return;
            CoursesAnalyticsUtility.sendHWTileShownEvent(activity, orgId, taskType, taskNumber);
            // Numeric sum, not concatenation: taskType 3 with taskNumber 12 gives "15".
            String uniqueId = "" + (taskType+taskNumber);
            final String url = tile.optString("impressionURL");
            Log.d("HWTRACCJCJ", "Should calal "+uniqueId+";");
            CAAnalyticsUtility.loadImpressionAnalytics(FacebookSdk.getApplicationContext(), uniqueId, url);

            //Analytics

            if(orgId != 0) {
                AllCourses allCourses = AllCourses.get(orgId);
                if (allCourses != null) {
                    ArrayList<LevelTask> lt = LevelTask.get(null, orgId, taskNumber);
                    if (lt != null && lt.size() > 0) {
                        LevelTask level = lt.get(0);
                        String lessonNo = "" + level.lessonNumber;
                        // Falls back to the lesson number when the level has no valid taskId.
                        String taskId = lessonNo;
                        if (CAUtility.isValidString(level.taskId))
                            taskId = level.taskId;
                        Log.d("HWAdapterScrollILoop", "HW: " + level.toString());
                        CoursesAnalyticsUtility.sendPremiumTileShownEvent(activity, allCourses, "Homework_Tile", taskId);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void sendFlipperClickEvent(String headerId, String impressionURL){
        Log.d("HEADERRRCLICK", "Inside sendFlipperEvent "+headerId+" ; "+impressionURL);
        HashMap<String,String> paramsMap = new HashMap<>();
        paramsMap.put("headerId", headerId);
        CAUtility.event(activity,"HeaderFlipperClicked", paramsMap);
        if(!TextUtils.isEmpty(impressionURL)) {
            // No image view is passed for clicks, unlike the view event below.
            loadImpressionAnalytics(headerId, impressionURL, null);
        }
    }

    /**
     * Drops view events that come within 2 seconds of the last recorded one. The time is kept in
     * preferences, so the window spans adapter instances.
     */
    public final void sendFlipperViewEvent(String headerId, String impressionURL, ImageView flipperImageView){
        long currentTime = Preferences.get(FacebookSdk.getApplicationContext(), "LAST_CAROUSAL_IMPRESSION_TIME", 0L);
        long newTime = System.currentTimeMillis();
        Log.d("EventsANNA", "Insde sendFlipperEvent "+currentTime+" ; "+newTime);
        // Example: last recorded at 10000 ms, a call at 11500 is skipped and a call at 12100 is
        // sent. A stored 0 means nothing has been recorded yet.
        if(currentTime != 0  && newTime - currentTime <= 2000L)
            return;

        // Only sent events update the stamp, so skipped calls do not extend the window.
        Preferences.put(FacebookSdk.getApplicationContext(), "LAST_CAROUSAL_IMPRESSION_TIME", newTime);

        Log.d("EventsANNA", "Inside sendFlipperEvent "+headerId+" ; "+impressionURL);
        HashMap<String,String> paramsMap = new HashMap<>();
        paramsMap.put("headerId", headerId);
        CAUtility.event(activity,"HeaderFlipperViewed", paramsMap);
        if(!TextUtils.isEmpty(impressionURL)){
            loadImpressionAnalytics(headerId, impressionURL, flipperImageView);
        }
    }
    public final void setHeaderTextColor(TextView headerTitle){
        // The "{}" default parses to an empty object, so a missing skin leaves every field blank
        // rather than failing.
        String skinJson = Preferences.get(activity, "HOMEWORK_SCREEN_SKIN", "{}");
        try {
            JSONObject skinObj = new JSONObject(skinJson);
            String startDate = skinObj.optString("startDateVal", "");
            String endDate = skinObj.optString("endDateVal", "");
            boolean isExpired = HomeworkUtility.checkIfBannerExpired(startDate, endDate);
            if(isExpired)
                return;

            String hwHeaderColor = skinObj.optString("hwHeaderColor");
            if(!TextUtils.isEmpty(hwHeaderColor))
                headerTitle.setTextColor(Color.parseColor(hwHeaderColor));

        }catch (Exception e){

        }
    }
    /**
     * Styles the banner header from the stored skin, and does nothing once checkIfBannerExpired
     * reports the skin expired.
     */
    public final void setScreenSkinHeader(RelativeLayout bannerRoot, ImageView headGearIv, ImageView nameRibbonLeft, ImageView nameRibbonRight,
                                     LinearLayout nameLayout, TextView userNameTv){
        String skinJson = Preferences.get(activity, "HOMEWORK_SCREEN_SKIN", "{}");
        Log.d("SkinHW", "adapter setScreenSkinHeader " +skinJson);
        try {
            JSONObject skinObj = new JSONObject(skinJson);
            String startDate = skinObj.optString("startDateVal", "");
            String endDate = skinObj.optString("endDateVal", "");
            boolean isExpired = HomeworkUtility.checkIfBannerExpired(startDate, endDate);
            if(isExpired)
                return;

            //head gear and name ribbon
            String headGearTop = skinObj.optString("headGearImageName");
            // Loads from the hwSkin folder under the app's files directory, which must already
            // hold the named image.
            if(!TextUtils.isEmpty(headGearTop)){
                String path = activity.getFilesDir() + "/hwSkin/"+headGearTop;
                Glide.with(activity).load(path).into(headGearIv);
            }
            // One color is applied to both the left and right ribbons.
            String nameRibbonLeftColor = skinObj.optString("nameRibbonColor");
            // Steps run in order inside one try, so a bad color here leaves the name layout and
            // name text unstyled too.
            if(!TextUtils.isEmpty(nameRibbonLeftColor)){
                nameRibbonLeft.setColorFilter(Color.parseColor(nameRibbonLeftColor));
                nameRibbonRight.setColorFilter(Color.parseColor(nameRibbonLeftColor));
            }
            String nameLayoutColor = skinObj.optString("nameLayoutColor");
            if(!TextUtils.isEmpty(nameLayoutColor)){
                nameLayout.setBackgroundColor(Color.parseColor(nameLayoutColor));
            }

            //text Colors
            String nameTextColor = skinObj.optString("nameTextColor");
            if(!TextUtils.isEmpty(nameTextColor)){
                userNameTv.setTextColor(Color.parseColor(nameTextColor));
            }
            String bannerTextColor = skinObj.optString("bannerTextColor");
            if(!TextUtils.isEmpty(bannerTextColor)){
                // banner text color is read but not applied here
            }

        }catch (Exception e){
            Log.d("SkinHW","CATCH ");
            CAUtility.printStackTrace(e);
        }
    }

}
