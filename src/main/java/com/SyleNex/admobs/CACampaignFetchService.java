/*
 * Background job that downloads a campaign JSON for the user's source language, or falls back to
 * coke.json when that URL is not available, into files/campaign/coke/coke.json. If the download
 * fails, the file is deleted; if either "image" or "bgImage" is missing, the file is deleted too.
 * Otherwise both image URLs are fetched through Glide without a target view. Every exception is
 * swallowed and printed only in debug mode.
 */
package com.SyleNex.admobs;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.settings.defaults.Defaults;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Locale;

import org.json.JSONObject;

public class CACampaignFetchService extends CAJobIntentService {
    public static void enqueueWork(Context context, Intent intent){
        try {
            // JobIntentService requires one fixed job id per service class, so every enqueue for
            // this service must use 1029.
            JobIntentService.enqueueWork(context, CACampaignFetchService.class, 1029, intent);

        }catch (Exception e){
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        try{
            String campaignBasePath = Preferences.get(getApplicationContext(), "CAMPAIGN_BASE_PATH", "");
            // The job does nothing unless the stored base path passes CAUtility.isValidString.
            if(!CAUtility.isValidString(campaignBasePath))
                return;

            // The base path is joined directly, so it must end with a separator; e.g. fromLanguage
            // "Hindi" gives the base path plus "hindi.json". Locale.ENGLISH keeps lowercasing
            // independent of the device locale.
            String campaignUrl = campaignBasePath + Defaults.getInstance(getApplicationContext()).fromLanguage.toLowerCase(Locale.ENGLISH) + ".json";
            if(!CAUtility.isUrlAvaialable(campaignUrl)) {
                campaignUrl = campaignBasePath + "coke.json";
            }

            String fileName = getFilesDir() + "/campaign/coke/coke.json";
            if(!CAUtility.downloadFileFromServer(campaignUrl, fileName)) {
                File file = new File(fileName);
                // Deleting on failure keeps an older or partial campaign file from being read
                // later.
                file.delete();
            }else {
                String jsonString = CAUtility.readFile(fileName);
                JSONObject jsonObject = new JSONObject(jsonString);
                String upsellImage = jsonObject.optString("image");
                String upsellBackground = jsonObject.optString("bgImage");

                // Both URLs are required; a file with only one of them is removed.
                if(!CAUtility.isValidString(upsellImage) || !CAUtility.isValidString(upsellBackground)) {
                    File file = new File(fileName);
                    file.delete();
                    return;
                }

                if(CAUtility.isValidString(upsellBackground)) {
                    // submit() starts the load without a view and the result is not awaited.
                    Glide.with(this).load(upsellBackground).submit();
                }

                if(CAUtility.isValidString(upsellImage)) {
                    Glide.with(this).load(upsellImage).submit();
                }
            }
        }catch (Exception e){
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }
}
