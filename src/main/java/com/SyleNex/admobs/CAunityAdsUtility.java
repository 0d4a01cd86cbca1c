/*
 * Shows the Unity Monetization rewarded placement in the activity stored by runDefaults, which
 * must set that static field before showPlacementAd runs. The ad is shown only when both the
 * placement and its content report ready; otherwise the code returns or logs and nothing appears.
 */
package com.SyleNex.admobs;

import android.app.Activity;
import android.util.Log;

import com.unity3d.ads.UnityAds;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.ads.IShowAdListener;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;

// Shows the Unity rewarded video placement.
public class CAunityAdsUtility {

    public static Activity activity;
    public static String placementId = "rewardedVideo";

    public static String getPlacementId() {
        return placementId;
    }

    public static void showPlacementAd() {
        if (UnityMonetization.isReady(placementId)) {
            ShowAdPlacementContent myPlacement = (ShowAdPlacementContent) UnityMonetization.getPlacementContent(placementId);
            // The content can still be not ready after the placement check, and in that case
            // nothing is shown or logged.
            if (!myPlacement.isReady()) {
                return;
            }

            myPlacement.show(activity, new IShowAdListener() {

                @Override
                public void onAdStarted(String placementId) {
                }

                @Override
                public void onAdFinished(String placementId, UnityAds.FinishState result) {
                    // Only a completed view is checked; other finish states do nothing.
                    if (result == UnityAds.FinishState.COMPLETED) {
                        placementId.equals(getPlacementId());
                    }
                }
            });
        } else {
            Log.d("AdsUnityReward", "This Placement is not ready!");
        }
    }

    public static void runDefaults(Activity mActivity) {
        Log.d("AdsUnityReward", "CAunityAdsUtility ");
        activity = mActivity;
        showPlacementAd();
    }
}
