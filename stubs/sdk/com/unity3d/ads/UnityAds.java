// Stand-in for Unity Ads' monetization API (com.unity3d), which no registry serves. No ad ever loads here.
// How a shown ad ended.
package com.unity3d.ads;

public final class UnityAds {
    private UnityAds() {
    }

    public enum FinishState {
        ERROR,
        COMPLETED
    }
}
