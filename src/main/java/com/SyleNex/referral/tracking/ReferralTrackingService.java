/*
 * Takes an install-referrer query string, such as the one PlayStoreReferral sends in the
 * "referrer" extra, and URL-decodes it. It records the UTM values in preferences and analytics
 * and, for app-referral installs, stores the referrer's id so ReferralAcknowledgementService can
 * report it. The string is parsed twice with CAUtility.getQueryMap: once after renaming short
 * keys, for analytics, and once unchanged, for the B2B, name and referral fields. Acknowledgement
 * is triggered only when a valid email is already stored.
 */
package com.SyleNex.referral.tracking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.Events;
import com.SyleNex.common.preferences.Preferences;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Job service that parses the install referrer and stores its UTM parameters.
 */
public class ReferralTrackingService extends CAJobIntentService {

    public static void enqueueWork(Context context, Intent intent) {
        try {
            // 1044 is this service's job id, distinct from the 5089 and 1054 used by the other
            // referral jobs.
            JobIntentService.enqueueWork(context, ReferralTrackingService.class, 1044, intent);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        Log.d("Install","Inside onHAndleIntent of Referralracking");
        if(null == intent) {
            return;
        }
        Bundle extras = intent.getExtras();
        String referrer = null == extras ? null : extras.getString("referrer");
        if(null == referrer) {
            return;
        }
        Log.i("UTMSource", "referrer = " + referrer);
        try {
            // Decoding turns e.g. "utm_source%3Dfb%26utm_medium%3Dad" into
            // "utm_source=fb&utm_medium=ad" so the query parser can split it; if UTF-8 decoding
            // throws, the raw string is kept.
            referrer = URLDecoder.decode(referrer, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            CAUtility.printStackTrace(e);
        }
        Log.i("UTMSource", "decode referrer = " + referrer);
        try {
            String campaignUrl = referrer;
            // The short names are rewritten only when none of the four utm_ keys appear, e.g.
            // "source=fb&campaign=x" becomes "utm_source=fb&utm_campaign=x". replaceAll matches
            // substrings, so values containing those words are rewritten too.
            if(!referrer.contains("utm_medium") && !referrer.contains("utm_content") && !referrer.contains("utm_campaign") && !referrer.contains("utm_source")) {
                campaignUrl = campaignUrl.replaceAll("source", "utm_source");
                campaignUrl = campaignUrl.replaceAll("purpose", "utm_medium");
                campaignUrl = campaignUrl.replaceAll("campaign", "utm_campaign");
                campaignUrl = campaignUrl.replaceAll("course", "utm_content");
                Log.i("UTMSource", "updated compaignUrl(facebook) = " + campaignUrl);
            }
            // The possibly rewritten string is saved, not the decoded original.
            Preferences.put(getApplicationContext(), "INITIAL_UTM_SOURCE", campaignUrl);
            HashMap<String, String> utmMap = CAUtility.getQueryMap(campaignUrl);
            String utmSource = utmMap.get("utm_source");
            String utmMedium = utmMap.get("utm_medium");
            String utmContent = utmMap.get("utm_content");
            String utmCampaign = utmMap.get("utm_campaign");

            FirebaseAnalytics firebaseAnalyticsInstance = Events.getFirebaseAnalyticsInstance();
            // User properties are set only for non-empty values and only if the shared analytics
            // instance exists. Any exception in this block is swallowed so the parsing below still
            // runs.
            if (firebaseAnalyticsInstance != null) {

                // Set user source in firebase analytics
                if (CAUtility.isValidString(utmSource)) {
                    firebaseAnalyticsInstance.setUserProperty("user_source", utmSource);
                }
                if (CAUtility.isValidString(utmMedium)) {
                    firebaseAnalyticsInstance.setUserProperty("user_medium", utmMedium);
                }
                if (CAUtility.isValidString(utmCampaign)) {
                    firebaseAnalyticsInstance.setUserProperty("user_campaign", utmCampaign);
                }
                if (CAUtility.isValidString(utmContent)) {
                    firebaseAnalyticsInstance.setUserProperty("user_content", utmContent);
                }
            }
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        // Parsed again from the decoded referrer without the renaming, so short-key referrers
        // yield no referral fields below.
        HashMap<String,String> map = CAUtility.getQueryMap(referrer);
        String utmMedium = map.get("utm_medium");
        String utmContent = map.get("utm_content");
        String utmCampaign = map.get("utm_campaign");
        String utmTerm = map.get("utm_term");

        // Collects whichever of the four utm_b2b_ keys are present; it is saved even when empty,
        // as "{}", replacing any earlier value.
        JSONObject inBoundAPIJson = new JSONObject();
        try {
            if(map.containsKey("utm_b2b_user")) {
                String utmSkipUser = map.get("utm_b2b_user");
                Log.d("UTMB2B","The utm_b2b_user is "+ utmSkipUser);
                inBoundAPIJson.put("utm_b2b_user",utmSkipUser);
            }

            if(map.containsKey("utm_b2b_company")) {
                String utmSkipCompany = map.get("utm_b2b_company");
                Log.d("UTMB2B","The utm_b2b_company is "+ utmSkipCompany);

                inBoundAPIJson.put("utm_b2b_company",utmSkipCompany);
            }

            if(map.containsKey("utm_b2b_couponCode")) {
                String utmSkipCouponCode = map.get("utm_b2b_couponCode");
                Log.d("UTMB2B","The utm_b2b_couponCode is "+ utmSkipCouponCode);

                inBoundAPIJson.put("utm_b2b_couponCode",utmSkipCouponCode);
            }

            if(map.containsKey("utm_b2b_userName")) {
                String utmSkipUseName = map.get("utm_b2b_userName");
                Log.d("UTMB2B","The utm_b2b_userName is "+ utmSkipUseName);

                inBoundAPIJson.put("utm_b2b_userName",utmSkipUseName);
                // Both utm_b2b_userName and utm_name write USER_FIRSTNAME; when both are present,
                // utm_name is written later and wins.
                Preferences.put(getApplicationContext(),"USER_FIRSTNAME",utmSkipUseName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("UTMSkip","put pref si "+ inBoundAPIJson);
        Preferences.put(getApplicationContext(),"UTM_B2B_DETAILS",inBoundAPIJson.toString());

        if (map.containsKey("utm_name")) {
            String userName = map.get("utm_name");
            Log.d("Install", "The name is " + userName);
            Preferences.put(this, "USER_FIRSTNAME", userName);
        }

        Log.d("Install","utmMedium is "+ utmMedium);
        Log.d("Install","utmContent is "+ utmContent);
        Log.d("Install","utmCampaign is "+ utmCampaign);
        Log.d("Install","utmTerm is "+ utmTerm);

        // Continues only for campaign "App Referral" with medium "referral" and a non-null
        // utm_content, which is stored as the referral id; utm_term, possibly null, becomes the
        // referral type.
        if(!"App Referral".equals(utmCampaign)) {
            stopSelf();
            return;
        }

        if(!"referral".equals(utmMedium) || utmContent == null) {
            stopSelf(); // Either not refferal attribute or referral Id empty
            return;
        }

        Preferences.put(this, "INSTALLED_FROM_REFERRAL_ID", utmContent);
        Preferences.put(this, "INSTALLED_FROM_REFERRAL_TYPE", utmTerm);
        Log.i("ReferralApp", "Referral id: "+utmContent);

        // Acknowledge the referral once an email is known
        String email = Preferences.get(this, "USER_EMAIL", Preferences.get(this, "DEFAULT_EMAIL", ""));
        if (Patterns.EMAIL_ADDRESS.matcher(email).matches()){
            ReferralAcknowledgementService.onDefaultEmailFound(this);
        }

        stopSelf();
    }
}
