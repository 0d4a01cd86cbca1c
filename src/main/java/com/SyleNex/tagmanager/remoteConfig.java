/*
 * Pulls values from Firebase Remote Config, copies them into the app's Preferences store, then
 * starts background jobs and local broadcasts so other parts of the app can pick them up. The
 * Activity constructor applies settings and XML defaults, then starts a fetch. When the fetch
 * finishes, whether it succeeded or not, applyConfigValues runs storeRemoteValues. That method
 * reads each key in turn and hands banner, gift and ticket data to three helper methods. Every
 * method shares the two fields: activity is the Context for each preference write, broadcast and
 * enqueued job, and firebaseConfig supplies the values.
 */
package com.SyleNex.tagmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.admobs.CACampaignFetchService;
import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.japanese.english.SaveUserOneProperties;
import com.SyleNex.landingpage.LiveCoursesDownloadService;
import com.SyleNex.settings.course.CACourseSelectionAtStartup;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.helloenglish.ielts.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class remoteConfig {
    /**
     * Context for Preferences, LocalBroadcastManager and enqueueWork calls, and the lifecycle
     * owner of the fetch listener. The no-argument constructor leaves it null, so it must be
     * assigned before any other method runs.
     */
    public Activity activity;
    /**
     * Shared Remote Config instance. Only the Activity constructor assigns it, so
     * fetchRemoteConfigValues and the store methods need it set first.
     */
    public FirebaseRemoteConfig firebaseConfig;

    /**
     * Leaves both fields null; a caller using this form has to set activity and firebaseConfig
     * itself before calling any method.
     */
    public remoteConfig() {}

    /**
     * Settings and defaults are applied before the fetch begins, so any key the fetch does not
     * return still reads from the remote_config_defaults XML when storeRemoteValues runs.
     */
    public remoteConfig(Activity activity)
    {
        this.activity = activity;
        Log.d("RemoteConfig", "Inside remoteConfig");
        firebaseConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        firebaseConfig.setConfigSettings(configSettings);
        firebaseConfig.setDefaults(R.xml.remote_config_defaults);
        // Starts the asynchronous fetch at once; the constructor returns before any preference is
        // written.
        fetchRemoteConfigValues();
    }

    public final void fetchRemoteConfigValues(){
        Log.d("RemoteConfig", "Inside fetchRemoteConfigValues ");
        // Seconds a fetched config stays cached: within an hour of the last fetch, the call is
        // served from cache instead of the network.
        long cacheExpiration = 3600;
        // Developer mode is turned off in the constructor, so this branch drops the cache to 0
        // only if the settings were changed elsewhere on the shared instance.
        if (firebaseConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        Log.d("RemoteConfig", "Inside fetchRemoteConfigValues cacheExpiration  "+cacheExpiration);

        // Skips the fetch when the activity is already gone, because the listener below is bound
        // to it and the store step writes through it.
        if (CAUtility.isActivityDestroyed(activity)) {
            return;
        }

        // Registering with the activity scopes the listener to its lifecycle, so the callback is
        // dropped if the activity stops before the fetch completes.
        firebaseConfig.fetch(cacheExpiration).addOnCompleteListener(activity,new OnCompleteListener<Void>(){
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.d("RemoteConfig", "isSuccess");
                    // Makes the fetched values visible to getString; without it, storeRemoteValues
                    // would keep reading the previously active values.
                    firebaseConfig.activateFetched();
                } else {
                    Log.d("RemoteConfig", "isFailed");
                }
                Log.d("RemoteConfig", "displayWelcomeMessage called ");
                // Runs on both outcomes, so a failed fetch still rewrites preferences from the
                // earlier active values or the XML defaults.
                applyConfigValues(remoteConfig.this);
            }
        });

    }

    /**
     * Static entry point used by the fetch callback; it delegates to the instance's
     * storeRemoteValues.
     */
    public static void applyConfigValues(remoteConfig remoteConfig) {
        remoteConfig.storeRemoteValues();
    }

    /**
     * Copies each supported key into Preferences in a fixed order. Most keys are written only when
     * the remote value passes a validity check, so an absent or empty value leaves the earlier
     * stored value in place. The chat head, coupon flag and gift data instead write a reset or
     * fallback value. From the campaign section on, each section has its own try block, so a bad
     * value in one does not stop the rest.
     */
    public final void storeRemoteValues() {
        // The remote key and the preference key differ here: the value is stored under
        // APP_SIZE_OPTIMIZER_ENABLE.
        String isOptimizerEnable = firebaseConfig.getString("IS_MEMORY_OPTIMIZER_ENABLE");
        Log.d("RemoteConfig", "diaplyaMsg isOptimizerEnable is " + isOptimizerEnable);
        if (!TextUtils.isEmpty(isOptimizerEnable)) {
            Preferences.put(activity, "APP_SIZE_OPTIMIZER_ENABLE", isOptimizerEnable);
        }

        // Stored as the raw string under the same key name; no version comparison is made here.
        String teacherVersion = firebaseConfig.getString("TEACHER_LIST_VERSION");
        Log.d("RemoteConfig", "TeacherVersion is " + teacherVersion);
        if (CAUtility.isValidString(teacherVersion)) {
            Preferences.put(activity, "TEACHER_LIST_VERSION", teacherVersion);
        }

        String isBrandedAdsEnabled = firebaseConfig.getString("IS_BRANDED_ADS_ENABLED");
        Log.d("RemoteConfig", "IS_BRANDED_ADS_ENABLED is " + isBrandedAdsEnabled);
        if (CAUtility.isValidString(isBrandedAdsEnabled)) {
            Preferences.put(activity, "IS_BRANDED_ADS_ENABLED", isBrandedAdsEnabled);
        }


        // The remote key SUNDAY_NOTIFICATION is stored under IS_SUNDAY_NOTIFICATION_ENABLE.
        String isSundayNotificationEnabled = firebaseConfig.getString("SUNDAY_NOTIFICATION");
        Log.d("RemoteConfig", "isSundayNotificationEnabled is " + isSundayNotificationEnabled);
        if (CAUtility.isValidString(isSundayNotificationEnabled)) {
            Preferences.put(activity, "IS_SUNDAY_NOTIFICATION_ENABLE", isSundayNotificationEnabled);
        }


        String chatHead = firebaseConfig.getString("CHAT_HEAD");
        Log.d("RemoteConfig", "chatHead is " + chatHead);
        if (CAUtility.isValidString(chatHead)) {
            // The comparison ignores case: a stored "Hello" against a remote "hello" counts as
            // unchanged and keeps the shown flag.
            String oldChatHeadDetails = Preferences.get(activity, "CHAT_HEAD_DATA", "");
            // A changed chat-head payload clears IS_CHAT_MSG_SHOWN, so the flag starts over for
            // the new content.
            if (!chatHead.equalsIgnoreCase(oldChatHeadDetails)) {
                Preferences.put(activity, "IS_CHAT_MSG_SHOWN", false);
            }
            Preferences.put(activity, "CHAT_HEAD_DATA", chatHead);
        } else {
            // When the remote value is absent or not valid, both the data and the shown flag are
            // reset rather than kept.
            Preferences.put(activity, "CHAT_HEAD_DATA", "");
            Preferences.put(activity, "IS_CHAT_MSG_SHOWN", false);
        }
        // Sent whichever branch above ran, so listeners reload chat-head data after every store
        // pass.
        Intent chatHeadSyncIntent = new Intent("com.chathead.refresh");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(chatHeadSyncIntent);


        String translationLifeLines = firebaseConfig.getString("TRANSLATION_LIFELINE_LAGUAGES");
        // Stored whenever the value is non-empty; this key uses TextUtils.isEmpty rather than the
        // validity check used elsewhere.
        if (!TextUtils.isEmpty(translationLifeLines)) {
            Preferences.put(activity, "TRANSLATION_LIFELINE_LAGUAGES", translationLifeLines);
        }
        Log.d("LifeLineTRNewew", "TRANSLATION_LIFELINE_LAGUAGES is " + translationLifeLines);


        try {

            // The campaign section runs only after the user has picked a course. Before that, no
            // campaign preference is read, written or cleared.
            if(Preferences.get(activity,"HAVE_SELECTED_COURSE_INITIALLY",false)) {

                // The campaign arrives as one JSON string holding the id, file path, four counts
                // and a show percentage.
                String campaignDetails = firebaseConfig.getString("CokeCampaignFinal2");
                Log.d("RemoteConfig", "comapaign is " + campaignDetails);
                if (CAUtility.isValidString(campaignDetails)) {
                    // A malformed JSON string throws here and lands in the outer catch, leaving
                    // every campaign preference unchanged.
                    JSONObject cokeOnj = new JSONObject(campaignDetails);
                    String id = cokeOnj.optString("id");
                    String filePath = cokeOnj.optString("filePath");
                    String dailyMaxShow = cokeOnj.optString("cokeDailyMaxShow");
                    String dailyMaxShare = cokeOnj.optString("cokeDailyMaxShare");
                    String maxShow = cokeOnj.optString("cokeMaxShow");
                    String maxShare = cokeOnj.optString("cokeMaxShare");
                    // Only the show percentage has a fallback ("80"); the four counts fall back to
                    // "", so Integer.valueOf throws NumberFormatException if any of them is
                    // missing or not numeric. Control then jumps to the catch below before any
                    // count is written, skipping the id check.
                    String showPercentage = cokeOnj.optString("cokeShowPercentage", "80");

                    // Both id and filePath must be valid; otherwise all campaign state is wiped
                    // through clearCampaignPrefs.
                    if (CAUtility.isValidString(id) && CAUtility.isValidString(filePath)) {
                        int dailyMaxShowValue = Integer.valueOf(dailyMaxShow).intValue();
                        int dailyMaxShareValue = Integer.valueOf(dailyMaxShare).intValue();
                        int maxShowValue = Integer.valueOf(maxShow).intValue();
                        int maxShareValue = Integer.valueOf(maxShare).intValue();
                        int showPercentageValue = Integer.valueOf(showPercentage).intValue();
                        // The limits are rewritten on every pass, even when the campaign id is
                        // unchanged.
                        Preferences.put(activity, "COKE_DAILY_MAX_SHOW", dailyMaxShowValue);
                        Preferences.put(activity, "COKE_DAILY_MAX_SHARE", dailyMaxShareValue);
                        Preferences.put(activity, "COKE_MAX_SHOW", maxShowValue);
                        Preferences.put(activity, "COKE_MAX_SHARE", maxShareValue);
                        Preferences.put(activity, "COKE_SHOW_PERCENTAGE", showPercentageValue);
                        // The comparison ignores case: a stored "abc" and a remote "ABC" count as
                        // the same campaign, so no counter is reset and a new filePath is not
                        // stored.
                        String oldId = Preferences.get(activity, "CAMPAIGN_ID", "");
                        if (!id.equalsIgnoreCase(oldId)) {
                            // A new campaign id zeroes the per-app counters and the last show
                            // date, then records the new path and id before the fetch job starts.
                            Preferences.put(activity, "COKE_DAILY_MAX_SHOW_APP", 0);
                            Preferences.put(activity, "COKE_DAILY_MAX_SHARE_APP", 0);
                            Preferences.put(activity, "COKE_MAX_SHOW_APP", 0);
                            Preferences.put(activity, "COKE_MAX_SHARE_APP", 0);
                            Preferences.put(activity, "COKE_LAST_SHOW_DATE_APP", "");
                            Preferences.put(activity, "CAMPAIGN_BASE_PATH", filePath);
                            Preferences.put(activity, "CAMPAIGN_ID", id);

                            // Enqueued only on an id change, after the id and path are stored.
                            CACampaignFetchService.enqueueWork(activity, new Intent());
                        }
                    } else {
                        // Reached when the id or filePath is invalid.
                        clearCampaignPrefs();
                    }
                } else {
                    // Reached when the campaign remote value itself is absent or not valid.
                    clearCampaignPrefs();
                }
            }
        } catch (Exception e) {
            // JSON and number-format failures both end here. Preferences written before the throw
            // stay as they are, and the live-course step below still runs.
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        // The live-course check is skipped while the activity is the startup course-selection
        // screen.
        if (!(activity instanceof CACourseSelectionAtStartup)) {
            String liveTabVersionStr = firebaseConfig.getString("liveTabVersion");
            Log.d("RemoteConfig", "liveTabVersion vl is " + liveTabVersionStr);
            // With no stored version, the default "0" lets any positive remote version trigger a
            // download.
            String currentLiveTabVersionStr = Preferences.get(activity, "LIVE_COURSES_VERSION", "0");
            Log.d("RemoteConfig", "liveTabVersion " + liveTabVersionStr + " ; " + currentLiveTabVersionStr);
            if (!TextUtils.isEmpty(liveTabVersionStr)) {
                // A non-numeric value on either side throws NumberFormatException, which the empty
                // catch swallows, so no download is started.
                try {
                    int currentLiveTabVersion = Integer.valueOf(currentLiveTabVersionStr);
                    int newLiveTabVersion = Integer.valueOf(liveTabVersionStr);
                    // This compares integers, not strings: a stored "9" and a remote "10" give 9 <
                    // 10, so the job is enqueued. An equal or lower remote version does nothing.
                    // LIVE_COURSES_VERSION is not updated in this class.
                    if (currentLiveTabVersion < newLiveTabVersion) {
                        //Download live courses
                        Intent intent = new Intent();
                        // The remote version string travels to the download job as the
                        // "updateVersion" extra.
                        intent.putExtra("updateVersion", liveTabVersionStr);
                        LiveCoursesDownloadService.enqueueWork(activity, intent);
                    }

                } catch (Exception e) {

                }
            }
        }else {
            Log.d("RemoteConfig", "libv else " );
        }

        try {
            String isTabEnabled = firebaseConfig.getString("JOB_TAB");
            Log.d("RemoteConfig", "isTabEnabled is " + isTabEnabled);
            if (CAUtility.isValidString(isTabEnabled)) {
                Preferences.put(activity, "IS_JOB_TAB_ENABLED", isTabEnabled);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        try {
            // The remote key audiogamedata is stored as a raw string under REPEAT_GAME_DATA.
            String isAudioRepeatEnabled = firebaseConfig.getString("audiogamedata");
            Log.d("RemoteConfig", "audiogamedata is " + isAudioRepeatEnabled);
            if (CAUtility.isValidString(isAudioRepeatEnabled)) {
                Preferences.put(activity, "REPEAT_GAME_DATA", isAudioRepeatEnabled);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        try {
            // The remote key is_coins_max_new is stored under IS_CHALLENGE_GAME_COINS_MAX.
            String isCoinsMaxEnabled = firebaseConfig.getString("is_coins_max_new");
            Log.d("RemoteConfig", "coins_max is " + isCoinsMaxEnabled);
            if (CAUtility.isValidString(isCoinsMaxEnabled)) {
                Preferences.put(activity, "IS_CHALLENGE_GAME_COINS_MAX", isCoinsMaxEnabled);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        // Banner, gift and ticket data are stored between the per-key blocks. setCustomBanner
        // catches its own exceptions, so a bad banner payload does not stop the calls after it.
        setCustomBanner();
        storeGiftData();
        storeTicketBanner();

        try {
            String ads = firebaseConfig.getString("adData");
            if (CAUtility.isValidString(ads)) {
                JSONObject adsObj = new JSONObject(ads);
                // launcher defaults to false when its key is missing, and each other ad flag
                // defaults to true. So {"launcher":true} enables all six, while {} disables only
                // the launcher ad.
                Preferences.put(activity, "IS_LAUNCHER_AD_ENABLED", adsObj.optBoolean("launcher"));
                Preferences.put(activity, "IS_MESSAGES_AD_ENABLED", adsObj.optBoolean("messages", true));
                Preferences.put(activity, "CHALLENGE_AD_ENABLED", adsObj.optBoolean("challenge", true));
                Preferences.put(activity, "IS_JUMBLE_AD_ENABLED", adsObj.optBoolean("jumble", true));
                Preferences.put(activity, "IS_TEA_AD_ENABLED", adsObj.optBoolean("tea", true));
                Preferences.put(activity, "IS_TEA_WRONG_AD_ENABLED", adsObj.optBoolean("tea_wrong", true));
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        try {
            String enableCoupon = firebaseConfig.getString("paymentCoupon");
            // An absent or invalid value writes "false", so removing the remote key turns the
            // coupon layout off instead of keeping the old value.
            if (CAUtility.isValidString(enableCoupon)) {
                Preferences.put(activity, "IS_COUPON_LAYOUT_ENABLED", enableCoupon);
            } else {
                Preferences.put(activity, "IS_COUPON_LAYOUT_ENABLED", "false");
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        try {
            // Both offer parameters are stored as raw strings and never parsed here.
            String offerParam = firebaseConfig.getString("offerParam");
            if (CAUtility.isValidString(offerParam)) {
                Preferences.put(activity, "OFFER_SCREEN_PARAM", offerParam);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        try {
            String goldOfferParam = firebaseConfig.getString("goldOfferParam");
            if (CAUtility.isValidString(goldOfferParam)) {
                Preferences.put(activity, "GOLD_OFFER_SCREEN_PARAM", goldOfferParam);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        try {
            String userGroup = firebaseConfig.getString("userGroupAndroid");
            if (CAUtility.isValidString(userGroup))
            {
                String oldUserGroup = Preferences.get(activity, "USER_PREDICTION_GROUP", "");
                // Everything below runs only when the group changes (ignoring case), so repeated
                // passes with the same group send no events.
                if(!userGroup.equalsIgnoreCase(oldUserGroup)) {
                    Preferences.put(activity, "USER_PREDICTION_GROUP", userGroup);
                    // The initial group is written once, the first time any valid group arrives;
                    // later changes leave it alone.
                    String initialGrp = Preferences.get(activity, "USER_INITIAL_PREDICTION_GROUP", "");
                    if (!CAUtility.isValidString(initialGrp)) {
                        Preferences.put(activity, "USER_INITIAL_PREDICTION_GROUP", userGroup);
                    }
                    // After a change, the user-properties job is enqueued and the group is
                    // reported to three event calls. The last gets the map's text, for example
                    // "{group=high}" for the group "high".
                    SaveUserOneProperties.enqueueWork(activity, new Intent());
                    Bundle bundle = new Bundle();
                    bundle.putString("group", userGroup);
                    CAUtility.appEventsLogger("SpendPredictionGroup", bundle);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("group", userGroup);
                    CAUtility.event(activity,  "SpendPredictionGroup", params);
                    CAAnalyticsUtility.sendEvent("UserProperties", "SpendPredictionGroup", params.toString());
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets the campaign id, base path, per-app counters and last show date, and sets the show
     * percentage to 0, not to the "80" fallback used when parsing. The four limit values written
     * in storeRemoteValues keep their earlier values.
     */
    public final void clearCampaignPrefs() {
        Preferences.put(activity, "CAMPAIGN_BASE_PATH", "");
        Preferences.put(activity, "CAMPAIGN_ID", "");
        Preferences.put(activity, "COKE_DAILY_MAX_SHOW_APP", 0);
        Preferences.put(activity, "COKE_DAILY_MAX_SHARE_APP", 0);
        Preferences.put(activity, "COKE_MAX_SHOW_APP", 0);
        Preferences.put(activity, "COKE_MAX_SHARE_APP", 0);
        Preferences.put(activity, "COKE_LAST_SHOW_DATE_APP", "");
        Preferences.put(activity, "COKE_SHOW_PERCENTAGE", 0);
    }

    /**
     * A missing or invalid value is replaced by a fixed JSON default with isEnabled true, so
     * GIFT_DATA is overwritten on every call.
     */
    public final void storeGiftData() {
        String giftData = firebaseConfig.getString("giftData");
        if (CAUtility.isValidString(giftData)) {
            Preferences.put(activity, "GIFT_DATA", giftData);
        } else {
            Preferences.put(activity, "GIFT_DATA", "{\"isEnabled\":true}");
        }
    }


    /**
     * Parsing only checks that the string is a JSON object; what is stored is that object
     * serialized again. Invalid JSON or an absent value leaves the earlier stored banner
     * untouched.
     */
    public final void storeTicketBanner() {
        String ticketBanner = firebaseConfig.getString("ticketBanner_data");
        Log.d("TicketBannerNew", "ticketBanner is " + ticketBanner);
        if (CAUtility.isValidString(ticketBanner)){
            try {
                JSONObject ticketBannerObj = new JSONObject(ticketBanner);
                Preferences.put(activity,"TICKET_BANNER_COMPLETE_DETAILS",ticketBannerObj.toString());

            }
            catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Splits one customBanner JSON into three preference entries, for the bottom, home and
     * settings banners, each rebuilt with only its own fields. optString yields "" for a missing
     * field, so a flag counts as on only when it equals "true".
     */
    public void setCustomBanner() {
        Log.d("TicketBannerNew","setCustomBanner inside");
        try {
            String customBanner = firebaseConfig.getString("customBanner");
            if (CAUtility.isValidString(customBanner)) {
                JSONObject customBannerObj = new JSONObject(customBanner);
                // The flags are compared with equals, so "TRUE" or a missing field does not turn a
                // banner on.
                String showBanner = customBannerObj.optString("showCustomBanner");
                String showCustomSettingsBanner = customBannerObj.optString("showCustomSettingsBanner");
                String showBottomBanner = customBannerObj.optString("showBottomBanner");
                // The result is discarded; the image name is read again inside the home-banner
                // branch.
                customBannerObj.optString("imageName");
                Intent intent = new Intent("com.SyleNex.HomeWork.HomeBannerSync");

                // Any value other than "true", including a missing flag, removes the stored bottom
                // banner.
                if(showBottomBanner.equals("true")){
                    String bottomBackgroundImageName = customBannerObj.optString("bottomBackgroundImageName");
                    Log.d("BottomBranding","bottomBackgroundImageName is : " +bottomBackgroundImageName);
                    String bottomBannerTitle = customBannerObj.optString("bottomBannerTitle");
                    Log.d("BottomBranding","bottomBannerTitle is : " +bottomBannerTitle);
                    String bottomBannerLogo = customBannerObj.optString("bottomBannerLogo");
                    String bottomBannerCallNumber = customBannerObj.optString("bottomBannerCallNumber");
                    String bottomBannerCallToActionText = customBannerObj.optString("bottomBannerCallToActionText");
                    String bottomBannerLinkURL = customBannerObj.optString("bottomBannerLinkURL");
                    String bottomBannerValidUpTo= customBannerObj.optString("bottomBannerValidUpTo");
                    String bottomBannerButtonImage= customBannerObj.optString("bottomBannerButtonImage");

                    JSONObject bottomBannerObj = new JSONObject();

                    try {
                        bottomBannerObj.put("bottomBackgroundImageName", bottomBackgroundImageName);
                        bottomBannerObj.put("bottomBannerTitle", bottomBannerTitle);
                        bottomBannerObj.put("bottomBannerLogo", bottomBannerLogo);
                        bottomBannerObj.put("bottomBannerCallNumber", bottomBannerCallNumber);
                        bottomBannerObj.put("bottomBannerCallToActionText",bottomBannerCallToActionText);
                        bottomBannerObj.put("bottomBannerLinkURL", bottomBannerLinkURL);
                        bottomBannerObj.put("bottomBannerValidUpTo", bottomBannerValidUpTo);
                        bottomBannerObj.put("bottomBannerButtonImage", bottomBannerButtonImage);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Written even if a put above threw; the object then holds only the fields
                    // added before the failure.
                    Preferences.put(activity,"BOTTOM_BANNER_COMPLETE_DETAILS",bottomBannerObj.toString());
                    Log.d("BottomBranding","the bottomBAnnerObj is : " + Preferences.get(activity,"BOTTOM_BANNER_COMPLETE_DETAILS","{}"));

                }
                else{
                    Preferences.remove(activity,"BOTTOM_BANNER_COMPLETE_DETAILS");
                }
                // The same HomeBannerSync intent is broadcast here, after the bottom-banner step,
                // and again after the home-banner step.
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

                // The home banner is removed only on an explicit "false"; a missing or other value
                // leaves the stored details as they were.
                if (showBanner.equals("true")) {

                    String campaignImageName = customBannerObj.optString("imageName");
                    String bannerHelpText = customBannerObj.optString("bannerHelpText");
                    String bannerHelpTextTitle = customBannerObj.optString("bannerHelpTextTitle");
                    String bannerHelpLinkURL = customBannerObj.optString("bannerHelpLinkURL");
                    String bannerHelpLinkText = customBannerObj.optString("bannerHelpLinkText");
                    String bannerHelpCallNumber = customBannerObj.optString("bannerHelpCallNumber");
                    String bannerValidUpto = customBannerObj.optString("bannerValidUpto");

                    try {
                        String isAnalyticsEnabled = customBannerObj.optString("isAnalyticsOn");
                        // optInt gives 0 when flipTime is absent or not a number.
                        int flipTimeInterval = customBannerObj.optInt("flipTime");
                        JSONObject bannerObj = new JSONObject();

                        try {
                            bannerObj.put("imageName", campaignImageName);
                            bannerObj.put("bannerHelpText", bannerHelpText);
                            bannerObj.put("bannerHelpTextTitle", bannerHelpTextTitle);
                            bannerObj.put("bannerHelpLinkURL", bannerHelpLinkURL);
                            bannerObj.put("bannerHelpLinkText", bannerHelpLinkText);
                            bannerObj.put("bannerHelpCallNumber", bannerHelpCallNumber);
                            bannerObj.put("bannerValidUpto", bannerValidUpto);
                            bannerObj.put("isAnalyticsOn", isAnalyticsEnabled);
                            bannerObj.put("flipTime", flipTimeInterval);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                        Preferences.put(activity,"CUSTOM_BANNER_COMPLETE_DETAILS",bannerObj.toString());

                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                        // Returning here skips the second HomeBannerSync broadcast and the whole
                        // settings-banner step.
                        return;
                    }
                } else if (showBanner.equals("false")) {
                    Preferences.remove(activity,"CUSTOM_BANNER_COMPLETE_DETAILS");
                }
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

                // Same rule as the home banner: "true" rebuilds the entry, "false" removes it, and
                // anything else keeps the earlier value.
                if (showCustomSettingsBanner.equals("true")) {

                    String customSettingsBanner = customBannerObj.optString("CustomSettingsBanner");
                    String customSettingsBannerText = customBannerObj.optString("CustomSettingsBannerText");
                    String customSettingsBannerTextTitle = customBannerObj.optString("CustomSettingsBannerTextTitle");
                    String customSettingsBannerHelpLinkURL = customBannerObj.optString("CustomSettingsBannerHelpLinkURL");
                    String customSettingsBannerHelpLinkText = customBannerObj.optString("CustomSettingsBannerHelpLinkText");
                    String customSettingsBannerHelpCallNumber = customBannerObj.optString("CustomSettingsBannerHelpCallNumber");
                    String customSettingsBannerValidUpto = customBannerObj.optString("CustomSettingsBannerValidUpto");
                    // The two CTA fields read keys with the singular "CustomSetting" prefix, and
                    // the stored object keeps those names.
                    String customSettingsBannerCTALink = customBannerObj.optString("CustomSettingBannerCTALink");
                    String customSettingsBannerCTAPhone = customBannerObj.optString("CustomSettingBannerCTAPhone");

                    JSONObject customSettingsBannerObj = new JSONObject();

                    try {
                        customSettingsBannerObj.put("CustomSettingsBanner", customSettingsBanner);
                        customSettingsBannerObj.put("CustomSettingsBannerText", customSettingsBannerText);
                        customSettingsBannerObj.put("CustomSettingsBannerTextTitle", customSettingsBannerTextTitle);
                        customSettingsBannerObj.put("CustomSettingsBannerHelpLinkURL", customSettingsBannerHelpLinkURL);
                        customSettingsBannerObj.put("CustomSettingsBannerHelpLinkText", customSettingsBannerHelpLinkText);
                        customSettingsBannerObj.put("CustomSettingsBannerHelpCallNumber", customSettingsBannerHelpCallNumber);
                        customSettingsBannerObj.put("CustomSettingsBannerValidUpto", customSettingsBannerValidUpto);
                        customSettingsBannerObj.put("CustomSettingBannerCTALink", customSettingsBannerCTALink);
                        customSettingsBannerObj.put("CustomSettingBannerCTAPhone", customSettingsBannerCTAPhone);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    Log.d("TicketBannerNew","Inside setCustomBanner-- custonSettingsBannerObj "+customSettingsBannerObj);

                    Preferences.put(activity, "CUSTOM_SETTINGS_BANNER_COMPLETE_DETAILS", customSettingsBannerObj.toString());
                } else if (showCustomSettingsBanner.equals("false")) {
                    Preferences.remove(activity,"CUSTOM_SETTINGS_BANNER_COMPLETE_DETAILS");
                }
                // Sent after every parsed customBanner payload, whichever settings branch ran.
                Intent settingsSyncIntent = new Intent("com.SyleNex.NewMainActivity.SettingsBannerSync");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(settingsSyncIntent);

            }
        } catch (Exception e) {
            // Catches JSON parse failures of the customBanner value; steps finished before the
            // throw stay in effect.
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

}
