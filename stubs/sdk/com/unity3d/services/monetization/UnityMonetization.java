// Stand-in for Unity Ads' monetization API (com.unity3d), which no registry serves. No ad ever loads here.
// Placements are never ready; their content reports failure if shown.
package com.unity3d.services.monetization;

import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;

public final class UnityMonetization {
    private UnityMonetization() {
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public static ShowAdPlacementContent getPlacementContent(String placementId) {
        return new ShowAdPlacementContent(placementId);
    }
}
