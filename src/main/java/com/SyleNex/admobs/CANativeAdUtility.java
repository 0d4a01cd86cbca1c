package com.SyleNex.admobs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAUtility;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * The app's own (server-served) native ads in lessons: their fetch, shown and click events go to
 * the server's app analytics, and a tapped ad text opens its URL.
 */
public class CANativeAdUtility {

    /**
     * Sends one native-ad event ("ad_fetch", "ad_received", "ad_shown", "ad_clicked") with the ad
     * set, ad, lesson, slide and value it concerns; empty fields are left out of the details.
     */
    public static void sendNativeAdsAnalyticsToServer(Context context, long time, String adSetId, String adId,
                                                      String lesson, String slide, String value, String eventType) {
        JSONObject details = new JSONObject();
        try {
            putIfSet(details, "adSet", adSetId);
            putIfSet(details, "adId", adId);
            putIfSet(details, "lesson", lesson);
            putIfSet(details, "slide", slide);
            putIfSet(details, "value", value);
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        String detailsStr = details.length() > 0 ? details.toString() : "";
        CAAnalyticsUtility.saveAppAnalytics(context.getApplicationContext(), "NativeAds", eventType, "", detailsStr, time);
    }

    /**
     * An ad of the current lesson ad set is on screen. adSet is the stored current ad set
     * (LESSONS_NATIVE_ADS_CURRENT_ADSET_ID); its set file counts the showing, as the daily reset
     * expects.
     */
    public static void sendNativeAdShownEvent(Activity activity, String adSet, String adId, String lesson, String slide) {
        if (activity == null) {
            return;
        }
        String adSetId = getAdSetId(adSet);
        if (!TextUtils.isEmpty(adSetId)) {
            String fileName = "adSetsFile" + adSetId;
            try {
                JSONObject adSetsObject = new JSONObject(CAUtility.readFileForName(activity, fileName));
                adSetsObject.put("localCountDaily", adSetsObject.optInt("localCountDaily") + 1);
                adSetsObject.put("localCountWeekly", adSetsObject.optInt("localCountWeekly") + 1);
                adSetsObject.put("localCountOverall", adSetsObject.optInt("localCountOverall") + 1);
                writeFile(activity, fileName, adSetsObject);
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        }
        sendNativeAdsAnalyticsToServer(activity, System.currentTimeMillis(), adSetId, adId, lesson, slide, "", "ad_shown");
        CAAnalyticsUtility.sendEvent(CAAnalyticsUtility.CATEGORY_ADVERTISEMENT, "NativeAdShown", adSetId + ":" + adId + ":" + lesson + ":" + slide);
    }

    /**
     * A linked ad text was tapped: the click is recorded (with the ad's eventValue) and the URL
     * opened.
     */
    public static void onTextViewClicked(Activity activity, String url, JSONObject adSetsObject, String adSetsFileName,
                                         String adSet, String adId, String lesson, String slide, String eventValue) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        String adSetId = getAdSetId(adSet);
        sendNativeAdsAnalyticsToServer(activity, System.currentTimeMillis(), adSetId, adId, lesson, slide, eventValue, "ad_clicked");
        CAAnalyticsUtility.sendEvent(CAAnalyticsUtility.CATEGORY_ADVERTISEMENT, "NativeAdClicked", adSetId + ":" + adId + ":" + lesson + ":" + slide);

        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /** The stored current ad set is {"lessonAdId": id}; a bare id is taken as it is. */
    public static String getAdSetId(String adSet) {
        if (TextUtils.isEmpty(adSet)) {
            return "";
        }
        try {
            return new JSONObject(adSet).optString("lessonAdId", "");
        } catch (JSONException e) {
            return adSet;
        }
    }

    /** Replaces the private file with the object, as the fetch and reset services write it. */
    private static void writeFile(Context context, String fileName, JSONObject jsonObj) throws IOException {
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

    private static void putIfSet(JSONObject object, String key, String value) throws JSONException {
        if (!TextUtils.isEmpty(value)) {
            object.put(key, value);
        }
    }
}
