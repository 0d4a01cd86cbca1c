/*
 * Loads one Facebook Audience Network native ad at a time and keeps it in static fields that other
 * code can read. loadNativeAds clears the previous ad and creates a new one with a debug or
 * release placement id. It then attaches a listener, sends an "AdRequestPlaced" analytics event
 * and starts the load. The listener ignores callbacks from a superseded ad by comparing it with
 * the current static reference. It sends "AdRequestFailed", "AdRequestMet" or "AdClicked" events
 * tagged with the screen name, and isAdLoaded becomes true only when the current ad loads.
 */
package com.SyleNex.admobs;

import android.content.Context;
import android.util.Log;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.util.HashMap;

public class FaceBookNativeAd {
    /**
     * Shared by every caller; each loadNativeAds call replaces it, so only the most recent request
     * is ever kept.
     */
    public static NativeAd nativeAd = null;
    /**
     * True only after onAdLoaded for the current request. A reader should check it before using
     * nativeAd, because the ad object exists before its content arrives.
     */
    public static boolean isAdLoaded = false;

    /**
     * screenName is captured by the listener and sent with every analytics event from this
     * request.
     */
    public static void loadNativeAds(final Context context, final String screenName, final String locale) {
        // Reset first so readers don't see the previous ad as loaded while the new request is
        // pending.
        nativeAd = null;
        isAdLoaded = false;
        String placementId = "YOUR_FACEBOOK_PLACEMENT_ID";
        // Debug builds swap in a separate placement id, but the analytics ad_id values below use
        // the fixed release string either way.
        if (CAUtility.isDebugModeOn) {
            placementId = "YOUR_PLACEMENT_ID";
        }
        nativeAd = new NativeAd(context, placementId);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
// Native ad finished downloading all assets
                Log.i("FacebookTesting", "onMediaDownloaded");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
// Native ad failed to load
                CALogUtility.i("FacebookTesting", "onError adError = " + adError.getErrorMessage());

                // The numeric code is sent as a string because the event params map holds only
                // strings.
                int errorCode = adError.getErrorCode();
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("screenName", screenName);
                    params.put("source", "facebookNative");
                    params.put("errorCode", "" + errorCode);
                    params.put("ad_id", "YOUR_FACEBOOK_PLACEMENT_ID");
                    CAAnalyticsUtility.sendEvent("advertisements", "AdRequestFailed", screenName + ":YOUR_FACEBOOK_PLACEMENT_ID");
                    CAUtility.event(context, "AdRequestFailed", params);
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

                // Clears the reference only for the current request; an error from an older ad
                // cannot wipe out a newer one.
                if (nativeAd == ad) nativeAd = null;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                CALogUtility.i("FacebookTesting", "onAdLoaded ad = " + ad);
                // A callback for an earlier request that arrives after loadNativeAds was called
                // again doesn't match the current reference and is dropped, leaving the current
                // reference in place for its own callback.
                if (nativeAd == null || nativeAd != ad) {
// Loaded ad is not the one currently requested
                    return;
                }
                // Set only after the identity check, so a late load from an older request cannot
                // flag the current ad as ready.
                isAdLoaded = true;

                // These reads run only after the identity check, so they always describe the ad
                // that just loaded.
                CALogUtility.i("FacebookTesting", "nativeAd.getAdBodyText() = " + nativeAd.getAdBodyText());
                CALogUtility.i("FacebookTesting", "nativeAd.getAdCallToAction() = " + nativeAd.getAdCallToAction());
                CALogUtility.i("FacebookTesting", "nativeAd.getAdChoicesImageUrl() = " + nativeAd.getAdChoicesImageUrl());
                CALogUtility.i("FacebookTesting", "nativeAd.getAdChoicesLinkUrl() = " + nativeAd.getAdChoicesLinkUrl());
                CALogUtility.i("FacebookTesting", "nativeAd.getAdChoicesText() = " + nativeAd.getAdChoicesText());
                CALogUtility.i("FacebookTesting", "nativeAd.getAdHeadline() = " + nativeAd.getAdHeadline());
                CALogUtility.i("FacebookTesting", "nativeAd.getAdLinkDescription() = " + nativeAd.getAdLinkDescription());
                CALogUtility.i("FacebookTesting", "nativeAd.getAdSocialContext() = " + nativeAd.getAdSocialContext());
                CALogUtility.i("FacebookTesting", "nativeAd.getAdTranslation() = " + nativeAd.getAdTranslation());
                CALogUtility.i("FacebookTesting", "nativeAd.getAdUntrimmedBodyText() = " + nativeAd.getAdUntrimmedBodyText());
                CALogUtility.i("FacebookTesting", "nativeAd.getAdvertiserName() = " + nativeAd.getAdvertiserName());
                CALogUtility.i("FacebookTesting", "nativeAd.getId() = " + nativeAd.getId());
                CALogUtility.i("FacebookTesting", "nativeAd.getPlacementId() = " + nativeAd.getPlacementId());
                CALogUtility.i("FacebookTesting", "nativeAd.getPromotedTranslation() = " + nativeAd.getPromotedTranslation());

                // Sent only for the current request; stale loads return earlier and are not
                // counted as met.
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("screenName", screenName);
                    params.put("source", "facebookNative");
                    params.put("ad_id", "YOUR_FACEBOOK_PLACEMENT_ID");
                    CAAnalyticsUtility.sendEvent("advertisements", "AdRequestMet", screenName + ":YOUR_FACEBOOK_PLACEMENT_ID");
                    CAUtility.event(context, "AdRequestMet", params);
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
// Native ad clicked
                try {
                    // Unlike load and error, click events are not filtered by identity, so a click
                    // on any ad built by this listener is reported.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("screenName", screenName);
                    params.put("source", "facebookNative");
                    params.put("ad_id", "YOUR_FACEBOOK_PLACEMENT_ID");
                    CAAnalyticsUtility.sendEvent("advertisements", "AdClicked", screenName + ":YOUR_FACEBOOK_PLACEMENT_ID");
                    CAUtility.event(context, "AdClicked", params);
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                Log.i("FacebookTesting", "onAdClicked ad = " + ad);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
// Native ad impression
                CALogUtility.i("FacebookTesting", "onLoggingImpression ad = " + ad);
            }
        });

        // Sent before loadAd is called, so for every request it is recorded ahead of that
        // request's Met or Failed event. The listener is attached above so no callback from the
        // load is missed.
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("screenName", screenName);
            params.put("source", "facebookNative");
            params.put("ad_id", "YOUR_FACEBOOK_PLACEMENT_ID");
            CAAnalyticsUtility.sendEvent("advertisements", "AdRequestPlaced", screenName + ":YOUR_FACEBOOK_PLACEMENT_ID");
            CAUtility.event(context, "AdRequestPlaced", params);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

// Initiate a request to load an ad.
        nativeAd.loadAd();
    }
}
