/*
 * Fetches the app's remote configuration with the getCourseVersionList server action on the
 * JobIntentService worker thread, then copies fields of the reply's "success" object into
 * Preferences. Values are handled in three ways: some are written with a default every time, some
 * are written only when present and otherwise keep the stored value, and some are written when
 * present and removed when absent. Along the way the code sends local broadcasts and starts price
 * lookups through CAGoogleWalletPayment. It starts avatar and campaign zip downloads on separate
 * threads, and makes follow-up synchronous requests when a server version number is higher than
 * the stored one. Most sections have their own try block, but an unguarded read that throws ends
 * the whole update through the outer catch. State shared outside a single call is the prefKey
 * field and the static TaskBulkDownloader paths.
 */
package com.SyleNex.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.avatar.CACustomAvatarAssetDownloadService;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.practice.speaknlearn.CAFragmentComicAvatar;
import com.SyleNex.purchase.CAGoogleWalletPayment;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.TaskBulkDownloader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Work queued through enqueueWork reaches onHandleWork on a background worker thread, one intent
 * at a time, so the blocking server calls and file writes in it stay off the main thread.
 */
public class VersionFetchService extends CAJobIntentService {
    /**
     * Optional value sent as the prefKey request parameter, and only when CAUtility.isValidString
     * accepts it. It lives on the service instance, so an intent without a "key" extra reuses the
     * value left by an earlier intent on the same instance.
     */
    public String prefKey = "";

    /**
     * JobIntentService needs one fixed job ID per service class across the app, so 3024 must stay
     * stable and must not be shared with another service. Any failure to queue is swallowed and
     * printed only in debug mode, and the caller gets no sign that the work will not run.
     */
    public static void enqueueWork(Context context, Intent intent) {
        try {
            JobIntentService.enqueueWork(context, VersionFetchService.class, 3024, intent);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        // Everything sits in one try block. A null or non-JSON response, or an unguarded read
        // below that throws, stops processing at that point, and every preference written before
        // it stays written.
        try {
            Bundle extras = null;
            if(intent != null) {
                extras = intent.getExtras();
                if(extras != null) {
                    // Bundle.getString with a default returns the current prefKey when the extra
                    // is missing, which is how the field carries over between intents.
                    prefKey = extras.getString("key", prefKey);
                }
            }
            Log.d("DownloadingAssetsSERV", "onHandleWork ");
            // These parameters describe the user's group, install time, acquisition source,
            // location form answers and reinstall state. The same set is built again further down
            // for the lifeline keys request.
            ArrayList<CAServerParameter> serverParams = new ArrayList<>();
            serverParams.add(new CAServerParameter("app_version", "true"));
            if(CAUtility.isValidString(prefKey)) {
                serverParams.add(new CAServerParameter("prefKey", prefKey));
            }

            // Debug builds add resetCache=1 to each of the three server requests this class makes.
            if(CAUtility.isDebugModeOn)
                serverParams.add(new CAServerParameter("resetCache", "1"));

            serverParams.add(new CAServerParameter("User_Group", "" + CAUtility.getUserSet(getApplicationContext())));
            serverParams.add(new CAServerParameter("User_Install_Time", CAUtility.getUserInstallGMTTime(getApplicationContext())));
            serverParams.add(new CAServerParameter("UTM_Source", Preferences.get(getApplicationContext(), "INITIAL_UTM_SOURCE", "NO_UTM")));

            serverParams.add(new CAServerParameter("predictionToSpend", Preferences.get(getApplicationContext(), "USER_PREDICTION_GROUP", "notPurchase")));
            serverParams.add(new CAServerParameter("User_CSF_State", Preferences.get(getApplicationContext(), "USER_LOCATION_FORM_STATE", "NA")));
            serverParams.add(new CAServerParameter("User_CSF_City", Preferences.get(getApplicationContext(), "USER_LOCATION_FORM_CITY", "NA")));
            serverParams.add(new CAServerParameter("isReinstallUser", "" + Preferences.get(CAApplication.getApplication(), "KEY_IS_OLD_USER", false)));

            // This is a blocking call on the worker thread, and its string result is parsed
            // straight away, so the rest of the method runs only after the server has answered.
            String response = CAServerInterface.callPHPActionSync(this, "getCourseVersionList", serverParams);
            String prefValue = "";

            JSONObject json = new JSONObject(response);
            Log.d("DownloadingAssetsSERV", "json is " + json);
            // A reply without a "success" key leaves every preference untouched. If "success"
            // exists but is not an object, jsonObject is null. The intro video read is then caught
            // locally, but the next unguarded read throws into the outer catch, and nothing else
            // is stored.
            if(json.has("success")) {
                JSONObject jsonObject = json.optJSONObject("success");
                try {
                    // Put-or-remove: the stored intro data follows the server exactly, so dropping
                    // the field on the server clears it on the device. Most blobs further down are
                    // written only when present and otherwise keep their old value.
                    JSONObject obj = jsonObject.optJSONObject("INITIAL_INTRO_VIDEO");
                    if(obj != null) {
                        Preferences.put(getApplicationContext(), "INTRO_VIDEO_DATA", obj.toString());
                    } else {
                        Preferences.remove(getApplicationContext(), "INTRO_VIDEO_DATA");
                    }
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

                // String settings are copied as they are. A missing INITIAL_SCREEN_TYPE stores
                // "1".
                prefValue = jsonObject.optString("INITIAL_SCREEN_TYPE", "1");
                Preferences.put(getApplicationContext(), "INITIAL_SCREEN_TYPE", prefValue);

                // Only the exact string "1" turns a flag on. "0", "true", "2" or any other text
                // stores false. When the key is absent, the optString default decides the outcome;
                // here it is "1", so a missing key enables the flag.
                prefValue = jsonObject.optString("INITIAL_JOB_ENABLED", "1");
                if("1".equalsIgnoreCase(prefValue)) {
                    Preferences.put(getApplicationContext(), "IS_INITIAL_JOB_DETAILS_ENABLED", true);
                } else {
                    Preferences.put(getApplicationContext(), "IS_INITIAL_JOB_DETAILS_ENABLED", false);
                }

                // Unlike the neighbouring flags, this one is stored as the strings "true" and
                // "false" rather than as a boolean, so readers must fetch it as a String.
                prefValue = jsonObject.optString("SHOW_JOB_TAB", "0");
                if("1".equalsIgnoreCase(prefValue)) {
                    Preferences.put(getApplicationContext(), "IS_JOB_TAB_ENABLED", "true");
                } else {
                    Preferences.put(getApplicationContext(), "IS_JOB_TAB_ENABLED", "false");
                }

                // The value is stored under a different key name from the server field, and
                // defaults to "2".
                prefValue = jsonObject.optString("PRO_SCREEN_TYPE", "2");
                Preferences.put(getApplicationContext(), "PRO_PURCHASE_SCREEN_TYPE", prefValue);

                // Defaults differ between the trial flags. FREE_TRIAL and INITIAL_GOLD_FREE_TRIAL
                // default to off, while INITIAL_FREE_TRIAL defaults to on.
                prefValue = jsonObject.optString("FREE_TRIAL", "0");
                if("1".equalsIgnoreCase(prefValue)) {
                    Preferences.put(getApplicationContext(), "IS_FREE_TRIAL_ENABLED", true);
                } else {
                    Preferences.put(getApplicationContext(), "IS_FREE_TRIAL_ENABLED", false);
                }

                prefValue = jsonObject.optString("INITIAL_FREE_TRIAL", "1");
                if("1".equalsIgnoreCase(prefValue)) {
                    Preferences.put(getApplicationContext(), "IS_INITIAL_FREE_TRIAL_ENABLED", true);
                } else {
                    Preferences.put(getApplicationContext(), "IS_INITIAL_FREE_TRIAL_ENABLED", false);
                }

                prefValue = jsonObject.optString("INITIAL_GOLD_FREE_TRIAL", "0");
                if("1".equalsIgnoreCase(prefValue)) {
                    Preferences.put(getApplicationContext(), "IS_INITIAL_GOLD_FREE_TRIAL_ENABLED", true);
                } else {
                    Preferences.put(getApplicationContext(), "IS_INITIAL_GOLD_FREE_TRIAL_ENABLED", false);
                }
                // This runs after the server value for the initial free trial has been written.
                // For a pro user, or one who already used a trial, the flag therefore ends up
                // false whatever the server sent. Moving this check above the write would let the
                // server value win.
                boolean isProUser = Preferences.get(getApplicationContext(), "IS_PRO_USER", false);
                boolean isFreeTrialUsed = Preferences.get(getApplicationContext(), "IS_FREE_TRIAL_USED", false);
                if(isProUser || isFreeTrialUsed) {
                    Preferences.put(getApplicationContext(), "IS_INITIAL_FREE_TRIAL_ENABLED", false);
                }



                // The jobs flags are written before CAUtility.isJobsProTabEnable() is consulted
                // below.
                prefValue = jsonObject.optString("JOBS_PRO_ENABLED", "0");
                Log.d("JObsWeirddd", "enableJobPro " + prefValue);
                if("1".equalsIgnoreCase(prefValue)) {
                    Preferences.put(getApplicationContext(), "KEY_JOBS_PRO_ENABLED", true);
                } else {
                    Preferences.put(getApplicationContext(), "KEY_JOBS_PRO_ENABLED", false);
                }

                prefValue = jsonObject.optString("JOBS_LIVE_CLASSES_AVAILABLE", "0");
                Log.d("JObsWeirddd", "enableJobProLiveClass " + prefValue);
                if("1".equalsIgnoreCase(prefValue)) {
                    Preferences.put(getApplicationContext(), "KEY_JOBS_LIVE_CLASSES_EANBLED", true);
                } else {
                    Preferences.put(getApplicationContext(), "KEY_JOBS_LIVE_CLASSES_EANBLED", false);
                }

                prefValue = jsonObject.optString("IS_UNIT_KEY_TAGGED_FLOW_ENABLED", "0");
                Log.d("KEYUNITTAGGEDFLOW", "unitKeyFlowEnabled " + prefValue);

                if("1".equalsIgnoreCase(prefValue)) {
                    Preferences.put(getApplicationContext(), "KEY_IS_UNIT_KEY_TAGGED_FLOW", true);
                } else {
                    Preferences.put(getApplicationContext(), "KEY_IS_UNIT_KEY_TAGGED_FLOW", false);
                }


                Log.d("NewWrapProJob","Isndie service ");
                // Chooses which plan object becomes KEY_PRO_PLAN, and is evaluated after the jobs
                // flags above are stored. In the jobs branch the same object is also kept under
                // KEY_JOBS_PRO_PLAN_TEMP.
                if(CAUtility.isJobsProTabEnable()) {
                    Log.d("NewTRIALScrerenn","Isndie service iff  ");
                    try {
                        JSONObject proPlanObj = jsonObject.optJSONObject("JOBS_PRO_PLAN");
                        // If the plan object is missing, toString on null throws. The local catch
                        // absorbs it, and the previously stored plans remain.
                        Preferences.put(getApplicationContext(), "KEY_JOBS_PRO_PLAN_TEMP", proPlanObj.toString());
                        Preferences.put(getApplicationContext(),"KEY_PRO_PLAN",proPlanObj.toString());
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                }else {
                    Log.d("NewTRIALScrerenn","Isndie service ELSE ");
                    try {
                        JSONObject proPlanObj = jsonObject.optJSONObject("PRO_PLAN");
                        Preferences.put(getApplicationContext(),"KEY_PRO_PLAN",proPlanObj.toString());
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                }
                Log.d("NewTRIALScrerenn","Isndie service VAVAVA   "+Preferences.get(getApplicationContext(),"KEY_PRO_PLAN","{}"));

                // Started only after KEY_PRO_PLAN has been written by whichever branch above ran.
                CAGoogleWalletPayment payment = new CAGoogleWalletPayment(getApplicationContext());
                payment.fetchProSKUDetails();

                prefValue = jsonObject.optString("INITIAL_TRIAL_SCREEN_TYPE", "1");
                Preferences.put(getApplicationContext(), "INITIAL_TRIAL_SCREEN_TYPE", prefValue);

                prefValue = jsonObject.optString("REDEEM_COUPON_SCREEN", "0");
                if("1".equalsIgnoreCase(prefValue)) {
                    Preferences.put(getApplicationContext(), "IS_REDEEM_COUPON_ENABLE", true);
                } else {
                    Preferences.put(getApplicationContext(), "IS_REDEEM_COUPON_ENABLE", false);
                }

                // Among these screen flags, testimonials default to on, while the coupon screen,
                // translation service, custom avatar and bot training default to off.
                prefValue = jsonObject.optString("TRANSLATION_SERVICE", "0");
                if("1".equalsIgnoreCase(prefValue)) {
                    Preferences.put(getApplicationContext(), "IS_TRANSLATION_SERVICE_ENABLED", true);
                } else {
                    Preferences.put(getApplicationContext(), "IS_TRANSLATION_SERVICE_ENABLED", false);
                }
                prefValue = jsonObject.optString("TESTIMONIAL_SCREEN", "1");
                if("1".equalsIgnoreCase(prefValue)) {
                    Preferences.put(getApplicationContext(), "IS_TESTIMONIALS_LIST_ENABLED", true);
                } else {
                    Preferences.put(getApplicationContext(), "IS_TESTIMONIALS_LIST_ENABLED", false);
                }

                prefValue = jsonObject.optString("CUSTOM_AVATAR_SCREEN", "0");
                if("1".equalsIgnoreCase(prefValue)) {
                    Preferences.put(getApplicationContext(), "IS_CUSTOM_AVATAR_ENABLED", true);
                } else {
                    Preferences.put(getApplicationContext(), "IS_CUSTOM_AVATAR_ENABLED", false);
                }


                prefValue = jsonObject.optString("BOT_TRAIN_FEATURE", "0");
                if("1".equalsIgnoreCase(prefValue)) {
                    Preferences.put(getApplicationContext(), "USER_PROFILE_TRAIN_CHAT_BOT_IS_ENABLE", true);
                } else {
                    Preferences.put(getApplicationContext(), "USER_PROFILE_TRAIN_CHAT_BOT_IS_ENABLE", false);
                }

                // Written only when present, so an older testimonial list survives a reply that
                // omits it.
                JSONObject obj = jsonObject.optJSONObject("TESTIMONIAL_JSON");
                if(obj != null) {
                    Preferences.put(getApplicationContext(), "TESTIMONIALS_LIST", obj.toString());
                }

                // The broadcast goes out once the flags above are stored. The keys below are
                // written after the send call, so a receiver that reads preferences before this
                // method finishes may see older values for them.
                Intent refreshIntent = new Intent("com.option.refresh.request");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(refreshIntent);

                try {
                    JSONArray arr = jsonObject.optJSONArray("DEPRECATED_ACTIONS");
                    // An absent array keeps the stored list; this block has no removal path.
                    if(arr != null)
                        Preferences.put(getApplicationContext(), "DEPRECATED_ACTIONS", arr.toString());
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

                try {
                    // This object and the optional blobs in the next few blocks are written only
                    // when present. A malformed value is caught by its own block, so the remaining
                    // blocks still run.
                    JSONObject proBlockScreenObj = jsonObject.optJSONObject("PRO_BLOCK_SCREEN");
                    if(proBlockScreenObj != null) {
                        Preferences.put(getApplicationContext(), "PRO_BLOCK_SCREEN", proBlockScreenObj.toString());
                    }
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

                try {
                    JSONArray obj1 = jsonObject.optJSONArray("LESSON_VIDEO");
                    if(obj1 != null)
                        Preferences.put(getApplicationContext(), "LESSON_VIDEO_ARRAY", obj1.toString());
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

                try {
                    JSONObject obj1 = jsonObject.optJSONObject("HOMEWORK_TILE_ADS_DATA");
                    if(obj1 != null)
                        Preferences.put(getApplicationContext(), "HOMEWORK_TILE_ADS_DATA", obj1.toString());
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

                // Both values are parsed as floats and compared. Facebook "0.6" against
                // interstitial "0.4" enables Facebook ads; equal values, or both missing ("0" and
                // "0"), disable them. Non-numeric text throws NumberFormatException, which nothing
                // here catches, so the whole update ends.
                if(Float.valueOf(jsonObject.optString("facebook", "0")) > Float.valueOf(jsonObject.optString("interstitial", "0"))) {
                    Preferences.put(getApplicationContext(), "IS_FACEBOOK_AD_ENABLED", true);
                } else {
                    Preferences.put(getApplicationContext(), "IS_FACEBOOK_AD_ENABLED", false);
                }
                JSONArray arrVal = new JSONArray();
                // When the key is absent, an empty array is stored, so the stored frequency is
                // reset rather than kept. If the key holds something other than an array,
                // optJSONArray returns null and the toString call throws into the outer catch.
                if(jsonObject.has("KEY_INTERSTITIAL_FREQUENCY")) {
                    arrVal = jsonObject.optJSONArray("KEY_INTERSTITIAL_FREQUENCY");
                }
                Preferences.put(getApplicationContext(), "KEY_INTERSTITIAL_FREQUENCY", arrVal.toString());


                //Coins Mapping
                JSONObject coinsObj = new JSONObject();
                // getJSONObject throws if coins_mapping exists but is not an object. That
                // exception is not caught locally and stops the update. An empty mapping object
                // writes no file.
                if(jsonObject.has("coins_mapping")) {
                    coinsObj = jsonObject.getJSONObject("coins_mapping");
                }

                if(coinsObj != null && coinsObj.length() > 0) {
                    //Store Coins Mapping values
                    try {
                        Defaults defaults = Defaults.getInstance(getApplicationContext());
                        // The file name is built from the current language pair, lower-cased with
                        // Locale.US so the result does not depend on the device locale. For
                        // fromLanguage "Hindi" and toLanguage "English" the name is
                        // hindi_to_english_coin_mappings.json inside Downloadable Lessons under
                        // the files directory.
                        String fileName = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_coin_mappings.json";
                        String flilePath = getFilesDir() + "/Downloadable Lessons/" + fileName;
                        Log.d("CoinsDynamicsNew", "flilePath is " + flilePath);
                        CAUtility.writeToFile(getApplicationContext(), coinsObj.toString(), flilePath);
                    } catch (Exception e) {
                        if(CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                }

                // optBoolean accepts JSON booleans and the strings "true" or "false"; anything
                // else falls back to the given default.
                boolean speedGame = jsonObject.optBoolean("enableSpeedGameHW", false);
                Preferences.put(getApplicationContext(), "KEY_SPEED_GAME_AS_HOMEWORK", speedGame);

                JSONObject enableProPaywall = jsonObject.optJSONObject("KEY_ENABLE_EARLY_PRO_PAYWALL");
                if(enableProPaywall != null) {
                    Preferences.put(getApplicationContext(), "KEY_ENABLE_EARLY_PRO_PAYWALL", enableProPaywall.toString());
                }
                Log.d("CoinsDynamicsNew", "enableProPaywall val is " + enableProPaywall);

                boolean shouldPutProPaywall = jsonObject.optBoolean("KEY_SHOULD_PUT_PRO_PAYWALL", false);
                Preferences.put(getApplicationContext(), "KEY_SHOULD_PUT_PRO_PAYWALL", shouldPutProPaywall);

                // Falls back to 5 when the key is missing or not a number.
                int unitsUnlock = jsonObject.optInt("KEY_UNITS_UNLOCK_AFTER_QUIZ", 5);
                Preferences.put(getApplicationContext(), "KEY_UNITS_UNLOCK_AFTER_QUIZ", unitsUnlock);

                String cod = jsonObject.optString("PAYMENT_CASH_ON_DELIVERY", "");
                Preferences.put(getApplicationContext(), "PAYMENT_CASH_ON_DELIVERY", cod);


                // The avatar image version is compared as an integer with the stored one, and both
                // default to "0". This makes "10" rank above "9", which a string comparison would
                // not. Non-numeric text makes Integer.valueOf throw, and the local catch only logs
                // it.
                String imageVersion = jsonObject.optString("KEY_AVATAR_ASSETS_VERSION", "0");
                String oldVersion = Preferences.get(getApplicationContext(), "KEY_AVATAR_ASSETS_VERSION", "0");
                boolean speedGameAsTask = jsonObject.optBoolean("KEY_IS_PRO_TASK_SAMPLER_SPEEDGAME", false);
                Preferences.put(getApplicationContext(), "KEY_IS_PRO_TASK_SAMPLER_SPEEDGAME", speedGameAsTask);

                Log.d("DownlaodAssetsrVR", "old " + oldVersion + " ; " + imageVersion);
                try {
                    if(Integer.valueOf(imageVersion) > Integer.valueOf(oldVersion)) {
                        // The download runs on its own thread so the rest of the update does not
                        // wait on the network; onHandleWork carries on and may finish first.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                downloadAssets();
                            }
                        }).start();
                    }
                } catch (Exception e) {
                    CAUtility.printStackTrace(e);
                }


                //Avatar Details
                try {
                    // The server version defaults to "1" while the stored one defaults to 0. On a
                    // device with no stored version, a download is therefore queued even when the
                    // server omits the field (1 > 0). The queued intent carries the version as a
                    // string extra named "version".
                    String assetsVersion = jsonObject.optString("avatarassets", "1");
                    int oldAssetsVersion = Preferences.get(getApplicationContext(), "USER_CUSTOM_AVATAR_DETAILS_VERSION", 0);
                    int newAssetsVersion = Integer.valueOf(assetsVersion);
                    Log.d("DownloadingAssetsSVNEW", "Isnde Version Fetch Servcie " + oldAssetsVersion + " ; " + newAssetsVersion);
                    if(newAssetsVersion > oldAssetsVersion) {
                        Intent intentDownload = new Intent();
                        intentDownload.putExtra("version", assetsVersion);
                        Log.d("DownloadingAssetsSVNEW", "Enquetee");
                        CACustomAvatarAssetDownloadService.enqueueWork(getApplicationContext(), intentDownload);

                    }
                }  catch (Exception e) {
                    CAUtility.printStackTrace(e);
                }

                // These two values are written on every pass that gets this far. A missing key
                // stores "{}", and a non-string value is stored in its string form.
                String hwAnimationList = jsonObject.optString("KEY_AVATAR_HW_ANIMATION", "{}");
                Preferences.put(getApplicationContext(), "KEY_AVATAR_HW_ANIMATION", hwAnimationList);

                String profileAnimationList = jsonObject.optString("KEY_AVATAR_PROFILE_ANIMATION", "{}");
                Preferences.put(getApplicationContext(), "KEY_AVATAR_PROFILE_ANIMATION", profileAnimationList);

                try {
                    // Generic server-driven preferences. Each element is an object with "key" and
                    // "value", and the value's JSON type picks which Preferences.put overload
                    // stores it; for example {"key":"X","value":3} parses as an Integer and is
                    // stored as an int. Other types, such as nested objects, arrays or JSON null,
                    // are passed over. The try wraps the whole loop, so a malformed element stops
                    // the rest while earlier ones stay written.
                    JSONArray arrayValue = jsonObject.optJSONArray("PREF_VALUE_ARRAY");
                    if(arrayValue != null) {
                        for(int i = 0; i < arrayValue.length(); i++) {
                            JSONObject obj1 = arrayValue.getJSONObject(i);
                            String key = obj1.optString("key");
                            Object value = obj1.get("value");
                            if(value instanceof Boolean) {
                                Preferences.put(this, key, ((Boolean)value).booleanValue());
                            } else if(value instanceof Integer) {
                                Preferences.put(this, key, ((Integer)value).intValue());
                            } else if(value instanceof String) {
                                Preferences.put(this, key, ((String)value).toString());
                            } else if(value instanceof Float) {
                                Preferences.put(this, key, ((Float)value).floatValue());
                            } else if(value instanceof Long) {
                                Preferences.put(this, key, ((Long)value).longValue());
                            }
                        }
                    }
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

                try {
                    JSONObject offerParamObj1 = jsonObject.optJSONObject("OFFER_PARAM_DATA");
                    if(offerParamObj1 != null) {
                        Preferences.put(this, "OFFER_SCREEN_PARAM", offerParamObj1.toString());
                    }
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }


                try {
                    JSONObject goldOfferParamObj1 = jsonObject.optJSONObject("GOLD_OFFER_PARAM_DATA");
                    if(goldOfferParamObj1 != null) {
                        Preferences.put(this, "GOLD_OFFER_SCREEN_PARAM", goldOfferParamObj1.toString());
                    }
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

                //In App Update Data
                try {
                    JSONObject inAppUpdateObj = jsonObject.optJSONObject("IN_APP_UPDATE_DATA");
                    if(inAppUpdateObj != null) {
                        String oldAppUpdateObj = Preferences.get(this, "IN_APP_UPDATE_DATA", "");
                        // Compares the serialized new object with the stored string, ignoring
                        // case. Any difference, including the first run when nothing is stored
                        // yet, removes IN_APP_UPDATE_SHOW_COUNT so the count starts over for the
                        // new data. The comparison has to come before the put below, or the two
                        // would always match.
                        if(!inAppUpdateObj.toString().equalsIgnoreCase(oldAppUpdateObj)) {
                            Preferences.remove(this, "IN_APP_UPDATE_SHOW_COUNT");
                        }

                        Preferences.put(this, "IN_APP_UPDATE_DATA", inAppUpdateObj.toString());
                    }
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

                try {
                    // TaskBulkDownloader paths are static fields, so they apply only to the
                    // current process and are set again on each run. A missing value, or one
                    // CAUtility.isValidString rejects, resets them to the path under
                    // Defaults.RESOURCES_BASE_PATH rather than keeping an earlier override.
                    String basePath = jsonObject.optString("CONTENT_DOWNLOAD_PATH");
                    if(CAUtility.isValidString(basePath)) {
                        TaskBulkDownloader.BASE_PATH = basePath;
                        TaskBulkDownloader.TEST_BASE_PATH = basePath;
                    } else {
                        TaskBulkDownloader.BASE_PATH = Defaults.RESOURCES_BASE_PATH + "English-App/Downloadable_Lessons_V3/";
                        TaskBulkDownloader.TEST_BASE_PATH = Defaults.RESOURCES_BASE_PATH + "English-App/Downloadable_Lessons_V3/";
                    }
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }


                try {
                    // optInt without a default returns 0, so a reply that omits the award
                    // overwrites any earlier value with 0.
                    int ticketAward = jsonObject.optInt("REFERRAL_TICKET_AWARD");
                    Preferences.put(getApplicationContext(), "EXTRA_REFERAL_TICKET", ticketAward);
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

                try {
                    JSONObject obj1 = jsonObject.optJSONObject("REFERRAL_AWARD_JSON");
                    if(obj1 != null)
                        Preferences.put(getApplicationContext(), "REFERRAL_JSON", obj1.toString());
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

                try {
                    JSONArray obj1 = jsonObject.optJSONArray("PREMIUM_CAROUSEL_UI");
                    if(obj1 != null)
                        Preferences.put(getApplicationContext(), "PREMIUM_CAROUSEL_UI", obj1.toString());
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

                //Live Class Information
                try {
                    JSONObject obj1 = jsonObject.optJSONObject("LIVECLASS_SCREEN_INFO");
                    if(obj1 != null)
                        Preferences.put(getApplicationContext(), "KEY_LIVE_CLASS_INFO_DATA", obj1.toString());
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

                try {
                    JSONObject featureVisibilityObject = jsonObject.optJSONObject("FEATURE_VISIBILITY_DATA");
                    if(featureVisibilityObject != null) {
                        // Each feature defaults to enabled when the object is present but lacks
                        // that field. When the whole object is missing, both stored flags keep
                        // their values.
                        Preferences.put(getApplicationContext(), "IS_MULTIPLAYER_ENABLED", featureVisibilityObject.optBoolean("multiplayer", true));
                        Preferences.put(getApplicationContext(), "IS_PRACTCIE_ENABLED", featureVisibilityObject.optBoolean("practice", true));
                    }
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

                try {
                    // Both the stored day and the server day default to -1. Any difference sets
                    // IS_HOMEWORK_REFRESH, stores the new day and broadcasts. With -1 stored and 3
                    // from the server this fires once, and the next reply with 3 does nothing. A
                    // reply that omits the field while 3 is stored counts as a change to -1.
                    int enabledDay = jsonObject.optInt("MULTIPLAYER_HW_ENABLED_DAY", -1);
                    if(Preferences.get(getApplicationContext(), "KEY_MULTIPLAYER_HW_ENABLED_DAY", -1) != enabledDay) {
                        Preferences.put(getApplicationContext(), "IS_HOMEWORK_REFRESH", true);
                        Preferences.put(getApplicationContext(), "KEY_MULTIPLAYER_HW_ENABLED_DAY", enabledDay);

                        Intent intent1 = new Intent("com.homework.recreate.version");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent1);
                    }
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

                //Progress Bottom Bar Data:
                try {
                    // Both settings default to false when missing.
                    boolean showProgressBottomBar = jsonObject.optBoolean("SHOW_PROGRESS_BOTTOM_BAR", false);
                    boolean showProgressGraph = jsonObject.optBoolean("KEY_SHOW_PROGRESS_GRAPH", false);

                    // The old values are read before the new ones are written, so the change check
                    // at the end of this block can compare them.
                    boolean oldSetting1 = Preferences.get(getApplicationContext(), "KEY_SHOW_PROGRESS_BOTTOM_BAR", false);
                    boolean oldSetting2 = Preferences.get(getApplicationContext(), "KEY_SHOW_PROGRESS_GRAPH", false);
                    Preferences.put(getApplicationContext(), "KEY_SHOW_PROGRESS_BOTTOM_BAR", showProgressBottomBar);
                    Preferences.put(getApplicationContext(), "KEY_SHOW_PROGRESS_GRAPH", showProgressGraph);

                    if(showProgressBottomBar || showProgressGraph) {
                        // The badge archive is fetched only when one of the two features is on and
                        // the zip is not already in the CSF folder. The zip is left on disk after
                        // unzipping, so its presence stops later runs from downloading it again.
                        // When downloadFileFromServer reports failure, nothing is unzipped.
                        String filePath = getFilesDir() + "/CSF/progress_badges.zip";
                        File file = new File(filePath);
                        if(!file.exists()) {
                            boolean result = CAUtility.downloadFileFromServer(Defaults.RESOURCES_BASE_PATH + "English-App/CSF/progress_badges.zip", filePath);
                            if(result) {
                                FileUnzipper zipper = new FileUnzipper(filePath, getFilesDir() + "/CSF/", false);
                                zipper.unzip();
                            }
                        }
                    }

                    // Broadcasts only when either setting actually changed, not on every refresh.
                    if(oldSetting1 != showProgressBottomBar || oldSetting2 != showProgressGraph) {
                        Intent intent1 = new Intent("com.homework.bottom.progress");
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent1);
                    }
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

                //CSF Completion Units
                try {
                    // A missing value stores "lessons".
                    String value = jsonObject.optString("csfCompletionUnits", "lessons");
                    Preferences.put(getApplicationContext(), "KEY_CSF_COMPLETION_UNITS", value);
                } catch (Exception e) {

                }

                try {
                    JSONArray arrVal1 = jsonObject.optJSONArray("PROGRESS_BOTTOM_BAR_DATA");
                    if(arrVal1 != null)
                        Preferences.put(getApplicationContext(), "PROGRESS_BOTTOM_BAR_DATA", arrVal1.toString());
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

                try {
                    String ifmalEnabled = jsonObject.optString("INITIAL_SCHOOL_FORM", "0");
                    // Only "1" enables the school form, and a missing key counts as "0".
                    Preferences.put(getApplicationContext(), "IS_SCHOOL_FORM_ENABLED", "1".equalsIgnoreCase(ifmalEnabled));
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

                try {
                    // Stored under IS_USER_AD_DISBLED as true only for the exact value "1".
                    String adFree = jsonObject.optString("AD_FREE_USER", "0");
                    Preferences.put(getApplicationContext(), "IS_USER_AD_DISBLED", "1".equalsIgnoreCase(adFree));
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

                try {
                    boolean isProlIveClass = jsonObject.optBoolean("PRO_LIVE_CLASS", false);
                    Preferences.put(getApplicationContext(), "IS_PRO_LIVE_CLASS_ENABLED", isProlIveClass);
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

                try {
                    JSONObject assessmentsData = jsonObject.optJSONObject("ASSESSMENTS_DATA");
                    // Debug builds replace the server data with a fixed object holding mid 0 and
                    // post 1, so in debug the stored value does not depend on the server.
                    if(CAUtility.isDebugModeOn) {
                        assessmentsData = new JSONObject("{\"mid\":"+ 0 +",\"post\":"+ 1 +"}");
                    }
                    // Put-or-remove: without ASSESSMENTS_DATA the stored copy is deleted.
                    if(assessmentsData!= null) {
                        Preferences.put(getApplicationContext(), "USER_ASSESSMENTS_DATA", assessmentsData.toString());
                    } else {
                        Preferences.remove(getApplicationContext(), "USER_ASSESSMENTS_DATA");
                    }
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }


                //Get Gold Pricing
                try {
                    // A missing GOLD_PLAN_NEW makes toString throw on null. The catch then skips
                    // fetchPlanDetails as well, and the old GOLD_PLAN stays. fetchPlanDetails is
                    // given the key just written plus the second key name GOLD_PLAN_FINAL.
                    JSONObject goldPlanObj = jsonObject.optJSONObject("GOLD_PLAN_NEW");
                    Preferences.put(getApplicationContext(), "GOLD_PLAN", goldPlanObj.toString());

                    CAGoogleWalletPayment payment1 = new CAGoogleWalletPayment(getApplicationContext());
                    payment1.fetchPlanDetails("GOLD_PLAN", "GOLD_PLAN_FINAL");
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

                //Get Platinum Prices
                try {
                    // Same flow for the platinum plan, reading PLATINUM_PLAN_NEW and passing
                    // PLATINUM_PLAN and PLATINUM_PLAN_FINAL.
                    JSONObject goldPlanObj = jsonObject.optJSONObject("PLATINUM_PLAN_NEW");
                    Preferences.put(getApplicationContext(), "PLATINUM_PLAN", goldPlanObj.toString());

                    CAGoogleWalletPayment payment1 = new CAGoogleWalletPayment(getApplicationContext());
                    payment1.fetchPlanDetails("PLATINUM_PLAN", "PLATINUM_PLAN_FINAL");
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

                // optBoolean without a default returns false when the key is missing.
                Preferences.put(getApplicationContext(), "IS_ATTENDENCE_BONUS_POPUP_ENABLED", jsonObject.optBoolean("ATTENDENCE_BONUS_POPUP"));

                //Multiplayer flag
                Preferences.put(getApplicationContext(), "IS_LESSON_MULTIPLAYER_ENABLED", jsonObject.optBoolean("LESSON_MULTIPLAYER_ENABLED", false));
                // In debug mode, the multiplayer flag just written from the server is overwritten
                // with true. The override has to come after the server write to take effect.
                if(CAUtility.isDebugModeOn) {
                    Preferences.put(getApplicationContext(), "IS_LESSON_MULTIPLAYER_ENABLED", true);
                }
                int powerUp = jsonObject.optInt("LESSON_MULTIPLAYER_POWER_UP", 5);
                Preferences.put(getApplicationContext(), "LESSON_MULTIPLAYER_POWER_UP", powerUp);


                // Video Tab Setting:
                Preferences.put(getApplicationContext(), "IS_VIDEO_TAB_ENABLED", jsonObject.optBoolean("TIP_VIDEO_TAB"));
                // The same debug override for the video tab, applied after the server value is
                // stored.
                if(CAUtility.isDebugModeOn) {
                    Preferences.put(getApplicationContext(), "IS_VIDEO_TAB_ENABLED", true);
                }

                //Phone Screen
                try {
                    JSONObject obj1 = jsonObject.optJSONObject("PHONE_SCREEN_DATA");
                    if(obj1 != null)
                        Preferences.put(getApplicationContext(), "PHONE_SCREEN_DATA", obj1.toString());
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                prefValue = jsonObject.optString("LEARNING_REASON_SCREEN", "1");
                Preferences.put(getApplicationContext(), "INITIAL_LEARNING_REASON_SCREEN", prefValue);

                //Testimonial List
                JSONArray testimonialList = jsonObject.optJSONArray("PREMIUM_TESTIMONIALS");
                // Written only when present; an omitted list keeps the previous one.
                if(testimonialList != null) {
                    Preferences.put(getApplicationContext(), "PREMIUM_TESTIMONIALS", testimonialList.toString());
                }

                //Premium Screen Type
                prefValue = jsonObject.optString("PREMIUM_SCREEN_TYPE", "2");
                Preferences.put(getApplicationContext(), "PREMIUM_SCREEN_TYPE", prefValue);

                try {
                    JSONObject obj1 = jsonObject.optJSONObject("SCHOOL_FORM_JSON");
                    // A missing SCHOOL_FORM_JSON makes toString throw on null. The catch then
                    // leaves the old form data in place.
                    Preferences.put(getApplicationContext(), "SCHOOL_FORM_JSON", obj1.toString());
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

                //Payment options list
                JSONArray list = jsonObject.optJSONArray("PAYMENT_OPTIONS");
                // Stored under PAYMENT_OPTIONS_LIST_NEW, a different name from the server key, and
                // only when the array is present.
                if(list != null) {
                    Preferences.put(getApplicationContext(), "PAYMENT_OPTIONS_LIST_NEW", list.toString());
                }

                JSONObject videoAds = jsonObject.optJSONObject("ADS_VIDEO_TAG_URI");
                // Put-or-remove, so removing the video ad data on the server clears it on the
                // device.
                if(videoAds != null) {
                    Preferences.put(getApplicationContext(), "VIDEO_ADS_TAG_DATA", videoAds.toString());
                } else {
                    Preferences.remove(getApplicationContext(), "VIDEO_ADS_TAG_DATA");
                }

                //Web Tab Data
                JSONObject webTabData = jsonObject.optJSONObject("WEB_TAB_DATA");
                // Put-or-remove as well; a reply without WEB_TAB_DATA deletes the stored tab data.
                if(webTabData != null) {
                    Preferences.put(getApplicationContext(), "WEB_TAB_DATA", webTabData.toString());
                } else {
                    Preferences.remove(getApplicationContext(), "WEB_TAB_DATA");
                }

                //Initial Form
                boolean isInitialOccupationEnabled = jsonObject.optBoolean("INITIAL_OCCUPATION");
                // Both flags default to false when missing.
                boolean isInitailGRadeEnaled = jsonObject.optBoolean("INITIAL_GRADE");
                Preferences.put(getApplicationContext(), "IS_INITIAL_OCCUPATION_ENABLED", isInitialOccupationEnabled);
                Preferences.put(getApplicationContext(), "IS_INITIAL_GRADE_ENABLED", isInitailGRadeEnaled);

                // optString without a default yields an empty string when the key is missing, and
                // that string is what gets stored.
                String paywallPlanType = jsonObject.optString("paywallPlanType");
                if(paywallPlanType != null) {
                    Preferences.put(getApplicationContext(), "PAYWALL_PLAN_TYPE", paywallPlanType);
                } else {
                    Preferences.remove(getApplicationContext(), "PAYWALL_PLAN_TYPE");
                }

                // Each of these settings is written on every pass with its own default: position
                // "top", ticket flipper off, sponsored homework tile 1, recommended price shown,
                // demo class type "1", webinar count off, header fetch on and initial course
                // screen off.
                String basicCoursePosition = jsonObject.optString("BASIC_COURSE_POSITION", "top");
                Preferences.put(getApplicationContext(), "KEY_BASIC_COURSE_POSITION", basicCoursePosition);

                boolean showTicketFlipper = jsonObject.optBoolean("SHOW_TICKET_FLIPPER", false);
                Preferences.put(getApplicationContext(), "KEY_SHOW_TICKET_FLIPPER", showTicketFlipper);

                int hwTileNumber = jsonObject.optInt("SPONSORED_HW_POSITION", 1);
                Preferences.put(getApplicationContext(), "KEY_SPONSORED_HW_POSITION", hwTileNumber);

                //Show Recommendation Price
                boolean showRecommendedPrice = jsonObject.optBoolean("showRecommendedPrice", true);
                Preferences.put(getApplicationContext(), "KEY_SHOW_RECOMMENDATION_PRICE", showRecommendedPrice);

                String demoClassType = jsonObject.optString("DEMO_CLASS_TYPE", "1");
                Preferences.put(getApplicationContext(), "DEMO_CLASS_TYPE", demoClassType);

                boolean showWeninarCount = jsonObject.optBoolean("WEBINAR_COUNT_ENABLED", false);
                Preferences.put(getApplicationContext(), "IS_WEBINAR_COUNT_ENABLED", showWeninarCount);

                boolean isHeaderFetchOn = jsonObject.optBoolean("FETCH_HEADER", true);
                Preferences.put(getApplicationContext(), "KEY_USER_FETCH_HEADER_DATA", isHeaderFetchOn);

                boolean isInitialLcFrgmentOn = jsonObject.optBoolean("INITIAL_COURSE_SCREEN_ENABLED", false);
                Preferences.put(getApplicationContext(), "IS_INITIAL_COURSE_FRAGMENT_ENABLED", isInitialLcFrgmentOn);

                //Default param List
                JSONObject paramList = jsonObject.optJSONObject("DEFAULT_PARAMETER");
                // Default parameters and action thresholds are stored only when sent, so older
                // values survive a reply that omits them. The thresholds go under
                // SERVER_ACTION_THRESHOLD.
                if(paramList!= null) {
                    Preferences.put(getApplicationContext(), "DEFAULT_PARAMETER", paramList.toString());
                }

                //Action threshold
                JSONObject actionThreshold = jsonObject.optJSONObject("ACTION_THRESHOLD");
                if(actionThreshold!= null) {
                    Preferences.put(getApplicationContext(), "SERVER_ACTION_THRESHOLD", actionThreshold.toString());
                }

                String sangriaCampaignInfo = jsonObject.optString("SANGRIA_CAMPAIGN_INFO", "{}");
                String oldSangriaData = Preferences.get(getApplicationContext(), "KEY_SANGRIA_CAMPAIGN_INFO", "{}");
                // The new campaign info replaces the stored one, but the three local counters are
                // copied over from the old data, so a server refresh does not reset them. Old data
                // {"localDaily":2} and server data {"campaignName":"A"} give
                // {"campaignName":"A","localDaily":2,"localWeekly":0,"localOveral":0}. A counter
                // sent by the server is overwritten by the local one. Invalid JSON in either
                // string throws into the outer catch, which skips the transliteration and key
                // sections.
                JSONObject oldDetails = new JSONObject(oldSangriaData);
                final int localDaily = oldDetails.optInt("localDaily", 0);
                final int localWeekly = oldDetails.optInt("localWeekly", 0);
                final int localOveral = oldDetails.optInt("localOveral", 0);
                JSONObject makeNewDetails = new JSONObject(sangriaCampaignInfo);
                makeNewDetails.put("localDaily", localDaily);
                makeNewDetails.put("localWeekly", localWeekly);
                makeNewDetails.put("localOveral", localOveral);


                Preferences.put(getApplicationContext(), "KEY_SANGRIA_CAMPAIGN_INFO", makeNewDetails.toString());
                JSONObject campaignObject = new JSONObject(sangriaCampaignInfo);
                // The campaign name comes from the server's info; a reply without campaignName
                // gives an empty name.
                final String campaignName = campaignObject.optString("campaignName");
                // The campaign download starts on a separate thread on every pass that gets here,
                // whether or not the campaign changed.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        startSangriaDownload(VersionFetchService.this, campaignName);
                    }
                }).start();

                //Transliteration JSON
                try {
                    Log.d("CHiTRans", "Beforeerer ");
                    // Transliteration data is requested only when the server version is higher
                    // than the stored one, and both default to 0, so equal or missing versions
                    // send nothing. If the reply has no "success" object, toString on null throws
                    // and the catch leaves the stored data in place.
                    int oldTransliterationVersion = Preferences.get(getApplicationContext(), "KEY_TRANSLITERATION_VERSION", 0);
                    int newTransliterationVersion = jsonObject.optInt("TRANSLITERATION_VERSION", 0);
                    Log.d("CHiTRans", "TRANSLITERATION_VERSION " + newTransliterationVersion + " ; " + oldTransliterationVersion);
                    if(newTransliterationVersion > oldTransliterationVersion) {
                        ArrayList<CAServerParameter> serverParameters = new ArrayList<>();
                        serverParameters.add(new CAServerParameter("lessons", "true"));
                        serverParameters.add(new CAServerParameter("user_lang", Defaults.getInstance(getApplicationContext()).fromLanguage));
                        if(CAUtility.isDebugModeOn) {
                            serverParameters.add(new CAServerParameter("resetCache", "1"));
                        }
                        String response1 = CAServerInterface.callPHPActionSync(this, "getTransliterationJSON", serverParameters);
                        Log.d("CHiTRans", "response 1 is " + response1);
                        JSONObject obj1 = new JSONObject(response1);

                        JSONObject successObject = obj1.optJSONObject("success");
                        Preferences.put(getApplicationContext(), "KEY_TRANSLITERATION_DATA", successObject.toString());
                    }
                } catch (Exception e) {
                    Log.d("CHiTRans", "CAtchcc ");
                    CAUtility.printStackTrace(e);
                }

                //Lifeline Keys
                try {
                    Log.d("KEYDTAFetch", "CASE ");
                    // FETCH_LIFELINE_KEY_FREQUENCY acts as a version number. -1 untags the user
                    // from the key flow, and any value above the stored KEYS_DATA_VERSION triggers
                    // a fetch. With 0 stored and 2 from the server, the data is fetched and 2 is
                    // stored; the next reply with 2 does nothing.
                    int newVersion = jsonObject.optInt("FETCH_LIFELINE_KEY_FREQUENCY", 0);
                    int oldVersion1 = Preferences.get(getApplicationContext(), "KEYS_DATA_VERSION", 0);
                    if(newVersion == -1) {
                        Preferences.put(getApplicationContext(), "KEY_USER_TAGGED_FOR_KEY_FLOW", false);
                    } else {
                        Log.d("KEYDTAFetch", "FETCH_LIFELINE_KEY_FREQUENCY " + newVersion + " ; " + oldVersion1);
                        if (newVersion > oldVersion1) {
                            ArrayList<CAServerParameter> serverParameters = new ArrayList<>();
                            serverParameters.add(new CAServerParameter("lifeline_key", "true"));
                            if(CAUtility.isDebugModeOn) {
                                serverParameters.add(new CAServerParameter("resetCache", "1"));
                            }

                            serverParameters.add(new CAServerParameter("User_Group", "" + CAUtility.getUserSet(getApplicationContext())));
                            serverParameters.add(new CAServerParameter("User_Install_Time", CAUtility.getUserInstallGMTTime(getApplicationContext())));
                            serverParameters.add(new CAServerParameter("UTM_Source", Preferences.get(getApplicationContext(), "INITIAL_UTM_SOURCE", "NO_UTM")));

                            serverParameters.add(new CAServerParameter("predictionToSpend", Preferences.get(getApplicationContext(), "USER_PREDICTION_GROUP", "notPurchase")));
                            serverParameters.add(new CAServerParameter("User_CSF_State", Preferences.get(getApplicationContext(), "USER_LOCATION_FORM_STATE", "NA")));
                            serverParameters.add(new CAServerParameter("User_CSF_City", Preferences.get(getApplicationContext(), "USER_LOCATION_FORM_CITY", "NA")));
                            serverParameters.add(new CAServerParameter("isReinstallUser", "" + Preferences.get(CAApplication.getApplication(), "KEY_IS_OLD_USER", false)));
                            // Unlike the first request, this one also sends the user id under the
                            // name "email".
                            serverParameters.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));

                            String response2 = CAServerInterface.callPHPActionSync(this, "getLifelineKeysData", serverParameters);
                            Log.d("KEYDTAFetch", "response 1 is " + response2);
                            new JSONObject(response2).optJSONObject("success");

                            // The keys details applied come from this fixed configuration
                            String myResponse = "{\"max_keys\":3,\"key_retain_perc\":65,\"key_retain_percentage\":{\"lesson\":[{\"start\":1,\"end\":125,\"perc\":65},{\"start\":126,\"end\":250,\"perc\":70},{\"start\":251,\"end\":500,\"perc\":75}],\"sangria\":[{\"start\":1,\"end\":125,\"perc\":65},{\"start\":126,\"end\":250,\"perc\":70},{\"start\":251,\"end\":500,\"perc\":75}],\"rapid_revision\":[{\"start\":1,\"end\":2000,\"perc\":10}],\"taco\":[{\"start\":1,\"end\":125,\"perc\":60},{\"start\":126,\"end\":250,\"perc\":65},{\"start\":251,\"end\":500,\"perc\":70}],\"conversation\":[{\"start\":1,\"end\":125,\"perc\":60},{\"start\":126,\"end\":250,\"perc\":65},{\"start\":251,\"end\":500,\"perc\":70}]},\"one_time_keys\":3,\"replenish_timer\":{\"0\":15,\"1\":30,\"2\":60,\"3\":120,\"4\":240,\"default\":480},\"get_keys\":[{\"start\":1,\"end\":99999,\"data\":[\"revision\",\"refer\",\"purchase\"]}],\"micro_purchase\":{\"payment_package\":\"default_pack_of_keys\",\"keysawarded\":3},\"revision_task\":{\"time\":12,\"max\":3}}";
                            // The fixed configuration holds max_keys and retain-percentage bands
                            // per activity type, each band a start, an end and a perc. It also
                            // holds one_time_keys, a replenish_timer table with a default entry,
                            // get_keys ranges, the micro_purchase package with keysawarded, and
                            // revision_task settings.
                            JSONObject keysDetails = new JSONObject(myResponse);

                            // Parsed from the fixed string above, this object always has entries,
                            // so the block runs whenever the version check passes.
                            if(keysDetails.length() > 0) {
                                Preferences.put(getApplicationContext(), "KEY_USER_TAGGED_FOR_KEY_FLOW", true);
                                Preferences.put(getApplicationContext(), "KEY_USER_KEYS_DETAILS", keysDetails.toString());

                                // The configuration is stored before
                                // CAKeysUtility.awardInitialKeys runs, and fetchMicroPurchasePrice
                                // reads the micro_purchase package from the same object.
                                CAKeysUtility.awardInitialKeys(getApplicationContext());

                                fetchMicroPurchasePrice(CAApplication.getApplication(), keysDetails);

                                // The version is recorded last. If awarding keys or starting the
                                // price lookup throws first, KEYS_DATA_VERSION keeps its old value
                                // and the next run fetches again. A missing micro_purchase object,
                                // for instance, throws inside fetchMicroPurchasePrice and lands in
                                // the catch below before this line is reached.
                                Preferences.put(getApplicationContext(), "KEYS_DATA_VERSION", newVersion);

                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("KEYDTAFetch", "CAtchcc ");
                    CAUtility.printStackTrace(e);
                }
            }
        } catch (Exception e) {
            // Anything not caught by a section ends up here, and outside debug mode it ends the
            // update without a trace.
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Static bridge to downloadSangria; the Runnable in onHandleWork passes the service instance
     * in explicitly.
     */
    public static void startSangriaDownload(VersionFetchService mContext, String campaignName) {
        mContext.downloadSangria(campaignName);
    }

    /**
     * Downloads the master avatar archive into the avatar base path and unpacks it into
     * avatar_master_folder. In onHandleWork it is called from the thread started when the avatar
     * image version goes up.
     */
    public void downloadAssets() {
        System.out.println("nora downloadAssets");
            // CAFragmentComicAvatar.basePath is appended to the app's private files directory, and
            // both the zip and the extracted folder sit under it.
            String basePath = getFilesDir() + CAFragmentComicAvatar.basePath;
            final String mImageStorageDirectory = basePath + "avatar_master_folder/";


            String downloadBasePath = Defaults.RESOURCES_BASE_PATH + "English-App/CustomAvatar/";
            String destinationPathForZip = basePath + ("master_folder").replace(" ", "%20")+".zip";
            String downloadPath = downloadBasePath + ("master_folder").replace(" ", "%20") +".zip";


            System.out.println("nora downloadPath:" + downloadPath);
            BufferedInputStream in = null;
            FileOutputStream out = null;
            HttpURLConnection connection = null;
            try {
                File file = new File(destinationPathForZip);
                // Any earlier zip is deleted first so each run writes a fresh copy, and the
                // download only proceeds when the file is actually gone.
                file.delete();
                if (!file.exists()) {
                    URL url = new URL(downloadPath);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();

                    in = new BufferedInputStream(connection.getInputStream());
                    // Parent folders are created only after the input stream has been obtained, so
                    // a request that fails at that point leaves no new directories.
                    file.getParentFile().mkdirs();
                    out = new FileOutputStream(file);

                    byte data[] = new byte[4096];
                    connection.getContentLength();
                    int count;

                    // Copies in 4 KB chunks until read returns -1 at the end of the stream.
                    while ((count = in.read(data)) > 0) {
                        out.write(data, 0, count);
                    }

                    // The output is flushed and closed before unzipping, so the archive is
                    // complete on disk when FileUnzipper reads it. The later close in
                    // closeDownload is then a second close, which these stream classes allow.
                    out.flush();
                    out.close();
                    in.close();

                    FileUnzipper unzip = new FileUnzipper(destinationPathForZip, mImageStorageDirectory, false);
                    unzip.unzipLessons();
                }
            } catch (Throwable throwable) {
                // Throwable is caught, so even errors such as running out of memory end the
                // download quietly outside debug mode. The finally block still releases the
                // streams and the connection.
                if(CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(throwable);
                }
            } finally {
                closeDownload(in, out, connection);
            }
    }


    /**
     * Fetches and unpacks the zip for one campaign. In onHandleWork the name comes from server
     * data, and it is used in local paths only after the containment check below passes.
     */
    public final void downloadSangria(String campaignName) {
        String basePath = getFilesDir() + "/Sangria/";
        final String mImageStorageDirectory = basePath + campaignName+"/";


        String downloadBasePath = Defaults.RESOURCES_BASE_PATH + "English-App/Sangria/";
        // Spaces in the name become %20 in both the URL and the local zip file name, while the
        // extraction folder keeps the raw name. "Summer Deal" downloads Sangria/Summer%20Deal.zip
        // under the resources path, saves it as Sangria/Summer%20Deal.zip and unzips into
        // Sangria/Summer Deal/.
        String destinationPathForZip = basePath + (campaignName).replace(" ", "%20")+".zip";
        String downloadPath = downloadBasePath + (campaignName).replace(" ", "%20") +".zip";


        Log.d("SANGRIAJJSJS", "BASE_PATH "+destinationPathForZip +" ; "+downloadPath);
        BufferedInputStream in = null;
        FileOutputStream out = null;
        HttpURLConnection connection = null;
        try {
            File sangriaFolder = new File(basePath);
            // Both the zip path and the extraction folder must resolve inside filesDir/Sangria
            // before anything is deleted or written. A name such as "../x" resolves the zip to
            // filesDir/x.zip, fails the check, and returns before any delete or connection.
            if (!isInsideFolder(sangriaFolder, new File(destinationPathForZip))
                    || !isInsideFolder(sangriaFolder, new File(mImageStorageDirectory))) {
                return;
            }
            File file = new File(destinationPathForZip);
            // The same fresh-copy rule as the avatar download: the old zip is removed, and the
            // fetch runs only if the removal left no file behind.
            file.delete();
            if (!file.exists()) {
                URL url = new URL(downloadPath);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                in = new BufferedInputStream(connection.getInputStream());
                file.getParentFile().mkdirs();
                out = new FileOutputStream(file);

                byte data[] = new byte[4096];
                connection.getContentLength();
                int count;

                while ((count = in.read(data)) > 0) {
                    out.write(data, 0, count);
                }

                out.flush();
                out.close();
                in.close();

                FileUnzipper unzip = new FileUnzipper(destinationPathForZip, mImageStorageDirectory, false);
                unzip.unzipLessons();
            }
        } catch (Throwable throwable) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(throwable);
            }
        } finally {
            closeDownload(in, out, connection);
        }
    }

    /**
     * Closes the output first, then the input, then disconnects. Each close sits in its own try,
     * so one failing close does not stop the others. Nulls are skipped because a failure can
     * happen before any of the three is assigned.
     */
    private static void closeDownload(BufferedInputStream in, FileOutputStream out, HttpURLConnection connection) {
        try {
            if (out != null) out.close();
        } catch (IOException ignored) {
        }
        try {
            if (in != null) in.close();
        } catch (IOException ignored) {
        }
        if (connection != null) connection.disconnect();
    }

    /**
     * Compares canonical paths, which resolve "." and ".." segments and symbolic links, so a path
     * is judged by where it really points. The separator is appended before startsWith, so a
     * sibling such as /files/Sangria2 does not count as inside /files/Sangria, while the base
     * itself does. getCanonicalPath can throw IOException, which lands in the caller's catch.
     */
    private static boolean isInsideFolder(File base, File target) throws IOException {
        String baseCanonical = base.getCanonicalPath();
        String targetCanonical = target.getCanonicalPath();
        return targetCanonical.equals(baseCanonical) || targetCanonical.startsWith(baseCanonical + File.separator);
    }

    /**
     * Looks up the store price of the key pack named in micro_purchase.payment_package. When the
     * listener is called, it saves price, currencyISO and currency as one JSON string under
     * KEY_MICRO_PURCHASE_KEYS_DETAILS. A missing micro_purchase object throws a
     * NullPointerException out of this method to the caller.
     */
    public final void fetchMicroPurchasePrice(final Context context, JSONObject obj) {
        Log.d("VERSIONPRIC","fetchKeysPrice "+obj);
        final JSONObject microPurchaseObj = obj.optJSONObject("micro_purchase");
        final String paymentPackage = microPurchaseObj.optString("payment_package");
        Log.d("VERSIONPRIC","microPurchaseObj" + microPurchaseObj+":"+paymentPackage);
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add(paymentPackage);
        if(skuList.size() > 0) {
            CAGoogleWalletPayment payment = new CAGoogleWalletPayment(context);
            // A one-element list and the "inapp" type are passed. The result arrives through the
            // PaymentAttr listener rather than as a return value, so nothing is stored until that
            // listener runs.
            payment.fetchSkuDetails(skuList, "inapp", new CAGoogleWalletPayment.PaymentAttr() {
                @Override
                public void googleWalletPriceListener(HashMap<String, HashMap<String, String>> details) {
                    try {
                        JSONObject obj = new JSONObject();
                        // details is keyed by SKU. If the package is missing from the map, get
                        // returns null, the next call throws, and the catch leaves any earlier
                        // stored price in place.
                        String price = details.get(paymentPackage).get("price");
                        String currencyISO = details.get(paymentPackage).get("currencyISO");
                        String currency = details.get(paymentPackage).get("currency");
                        obj.put("price", price);
                        obj.put("currencyISO", currencyISO);
                        obj.put("currency", currency);
                        Log.d("VERSIONPRIC","objj "+obj);

                        Preferences.put(context, "KEY_MICRO_PURCHASE_KEYS_DETAILS", obj.toString());
                    } catch (Exception e) {
                        if(CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }
}
