/*
 * Opens the offline ad whose id is stored under CURRENT_OFFLINE_ADS_ID and fills its image, text
 * and up to two buttons from the ad's JSON file. It then raises the ad's three local counters and
 * writes the file back before recording the impression. A button tap records a click and opens the
 * call-to-action URL unless that is empty or "cancel", and in every case closes the screen. The
 * static senders and writeFile need no activity, so they can be called from any context.
 */
package com.SyleNex.admobs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.helloenglish.ielts.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Shows the offline ad that CAAdUtility chose (CURRENT_OFFLINE_ADS_ID): its "adFile<id>" as
 * FetchOfflineAdsFromServer stored it, with the top image DownloadOfflineAdsImageFromServer saved,
 * Text1 and the primary/secondary buttons. A showing counts against the ad's daily, weekly and
 * overall caps; the impression and a button's call to action go to the server's app analytics.
 */
public class OffLineAds extends CAActivity {
    public String adId;
    public JSONObject adObject;
    /**
     * Source screen named by the "calledFrom" extra; it stays empty when the extra is absent, and
     * it is added to the shown and clicked events.
     */
    public String calledFrom = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_ads);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("calledFrom")) {
            calledFrom = extras.getString("calledFrom");
        }
        adId = Preferences.get(this, "CURRENT_OFFLINE_ADS_ID", "");
        try {
            // A missing or unreadable file leaves adObject null, which ends the screen below
            // before any view is filled or any counter changed.
            adObject = new JSONObject(CAUtility.readFileForName(this, "adFile" + adId));
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(adId) || adObject == null) {
            finish();
            return;
        }

        JSONObject topImage = adObject.optJSONObject("TopImage");
        if (topImage != null && topImage.has("Path")) {
            // Images are looked up by their Path under the app's OfflineAds/images folder; a
            // missing file, or one that does not decode, leaves the layout's image as it is.
            File imageFile = new File(getFilesDir() + "/OfflineAds/images/" + topImage.optString("Path"));
            Bitmap bitmap = imageFile.exists() ? BitmapFactory.decodeFile(imageFile.getAbsolutePath()) : null;
            if (bitmap != null) {
                ((ImageView) findViewById(R.id.offlineAdImage)).setImageBitmap(bitmap);
            }
        }
        JSONObject text1 = adObject.optJSONObject("Text1");
        if (text1 != null) {
            ((TextView) findViewById(R.id.offlineAdText)).setText(text1.optString("text"));
        }
        setButton((TextView) findViewById(R.id.offlineAdPrimaryButton), adObject.optJSONObject("PrimaryButton"));
        setButton((TextView) findViewById(R.id.offlineAdSecondaryButton), adObject.optJSONObject("SecondaryButton"));

        try {
            // optInt treats a missing counter as 0, so the first showing writes 1 to each of the
            // three counters.
            adObject.put("local_daily_max_count", adObject.optInt("local_daily_max_count") + 1);
            adObject.put("local_weekly_max_count", adObject.optInt("local_weekly_max_count") + 1);
            adObject.put("local_overall_max_count", adObject.optInt("local_overall_max_count") + 1);
            // The whole object is rewritten, so every field other than the counters is kept as it
            // was read.
            writeFile(this, "adFile" + adId, adObject);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        // The impression is sent even when the counter write failed, because that failure is only
        // logged.
        sendOffLineAdImpressionnData(getApplicationContext(), adId, System.currentTimeMillis());
        CAAnalyticsUtility.sendEvent("Ads", "OfflineAdShown", "id:" + adId + ":" + calledFrom);
    }

    /** A button without text stays hidden; "cancel" as its call to action only closes the ad. */
    public final void setButton(TextView button, final JSONObject buttonObj) {
        // optString returns "" for a missing key, so a button object without Text is hidden in the
        // same way as a missing object.
        if (buttonObj == null || TextUtils.isEmpty(buttonObj.optString("Text"))) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.setText(buttonObj.optString("Text"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String callToAction = buttonObj.optString("CallToAction");
                // The comparison ignores case, so "Cancel" also skips the click event and the URL.
                if (!TextUtils.isEmpty(callToAction) && !"cancel".equalsIgnoreCase(callToAction)) {
                    sendOfflineAdDataToServer(getApplicationContext(), buttonObj, calledFrom, adId, System.currentTimeMillis());
                    CAAnalyticsUtility.sendEvent("Ads", "OfflineAdClicked", "id:" + adId + ":" + calledFrom);
                    try {
                        // Uri.parse does not validate its input; a URL that no app can open throws
                        // ActivityNotFoundException, which is only logged.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(callToAction)));
                    } catch (ActivityNotFoundException e) {
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                }
                // Runs for every tap, whatever the call to action, so any visible button closes
                // the ad.
                finish();
            }
        });
    }

    /** A tap on an offline or branded ad, from where it was shown. */
    public static void sendOfflineAdDataToServer(Context context, JSONObject data, String location, String adId, long time) {
        JSONObject details = new JSONObject();
        try {
            details.put("adId", adId);
            details.put("location", location);
            // A null button object sends only the ad id and the location.
            if (data != null) {
                details.put("data", data);
            }
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        // details holds whatever was put before any JSONException stopped the puts.
        CAAnalyticsUtility.saveAppAnalytics(context, "OfflineAds", "click", "", details.toString(), time);
    }

    /** An offline or branded ad was shown. */
    public static void sendOffLineAdImpressionnData(Context context, String adId, long time) {
        JSONObject details = new JSONObject();
        try {
            details.put("adId", adId);
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        CAAnalyticsUtility.saveAppAnalytics(context, "OfflineAds", "impression", "", details.toString(), time);
    }

    /**
     * Truncates and replaces the private file; an IOException goes to the caller, and the finally
     * block closes the stream even then.
     */
    public static void writeFile(Context context, String fileName, JSONObject jsonObj) throws IOException {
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
