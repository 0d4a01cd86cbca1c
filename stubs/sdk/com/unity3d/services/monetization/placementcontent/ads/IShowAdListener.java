// Stand-in for Unity Ads' monetization API (com.unity3d), which no registry serves. No ad ever loads here.
// Told when a shown ad starts and ends.
package com.unity3d.services.monetization.placementcontent.ads;

import com.unity3d.ads.UnityAds;

public interface IShowAdListener {
    void onAdStarted(String placementId);

    void onAdFinished(String placementId, UnityAds.FinishState result);
}
