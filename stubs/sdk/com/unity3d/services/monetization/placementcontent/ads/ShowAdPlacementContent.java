// Stand-in for Unity Ads' monetization API (com.unity3d), which no registry serves. No ad ever loads here.
// The ad of a placement: never loaded, so showing it ends at once with ERROR.
package com.unity3d.services.monetization.placementcontent.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.ads.UnityAds;

public class ShowAdPlacementContent {
    private final String placementId;

    public ShowAdPlacementContent(String placementId) {
        this.placementId = placementId;
    }

    public boolean isReady() {
        return false;
    }

    public void show(Activity activity, final IShowAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFinished(placementId, UnityAds.FinishState.ERROR);
            }
        });
    }
}
