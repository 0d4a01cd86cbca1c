/*
 * Receives a broadcast and gathers a snapshot of user attributes into the public userParams map:
 * task day, source language, app version, organisation name or "False", and country from the
 * default time zone. It also adds the stored hello code, avatar value, city and time zone offset.
 * Each call replaces the map with a fresh HashMap, so values never carry over between broadcasts.
 */
package com.SyleNex.japanese.english;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class RefreshHomeWorkAtMidnight extends BroadcastReceiver {
    public Map<String, Object> userParams;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Excel", "RefreshHomeWorkAtMidnight");
        String language = Defaults.getInstance(context).fromLanguage;
        DailyTask dailyTask = new DailyTask(context);
        int currentDay = dailyTask.getCurrentDay();
        userParams = new HashMap<>();

        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String b2bUser = "False";
        // A nonzero organizationId marks a business user, and the company name then replaces the
        // "False" text.
        if(Defaults.getInstance(context).organizationId != 0){
            b2bUser = Defaults.getInstance(context).companyName;
        }

        // The version name string is parsed as an integer, so it must be whole-number text. A name
        // like "2.1" throws NumberFormatException.
        int versionCode = Integer.valueOf(info.versionName);

        String helloCode = Preferences.get(context, "USER_HELLO_CODE", "");
        String avatarsListJson = "avataar_profile";
        // If reading FROM_AVATARS throws ClassCastException, the "avataar_profile" default set
        // above is kept.
        try {
            avatarsListJson = Preferences.get(CAApplication.getApplication(), "FROM_AVATARS", "avataar_profile");

        } catch (ClassCastException e) {

        }
        String city = Preferences.get(CAApplication.getApplication(), "LOCATION_CITY_SERVER", "NA");
        String offset = Preferences.get(CAApplication.getApplication(), "TIMEZONE_OFFSET", "");

        Log.d("TMNewParams", "Refresh Values are : " + avatarsListJson + " ; " + city + " ; " + offset);

        // The hello code key is added only when a non-empty code is stored. Every other key is
        // always put, with its default when the preference is unset.
        if (!TextUtils.isEmpty(helloCode)) {
            userParams.put("User_HelloCode", helloCode);
        }

        userParams.put("User_Level", currentDay);
        userParams.put("User_Lang", language);
        userParams.put("User App Version", versionCode);
        userParams.put("User_B2B", b2bUser);
        userParams.put("User_Country", CAUtility.getCountry(TimeZone.getDefault()));
        userParams.put("User_Avatar", avatarsListJson);
        userParams.put("User_City", city);
        userParams.put("timezone", offset);
    }
}
