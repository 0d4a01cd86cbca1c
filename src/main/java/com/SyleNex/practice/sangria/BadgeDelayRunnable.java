/*
 * Runnable posted four seconds after the coin win animation ends. It makes the game's badge view
 * visible, then shows the badge using the count stored on the listener.
 */
package com.SyleNex.practice.sangria;

import android.util.Log;
import android.view.View;

public class BadgeDelayRunnable implements Runnable {

    public final CokeWinAnimatorListener listener;

    public BadgeDelayRunnable(CokeWinAnimatorListener cokeWinAnimatorListener) {
        listener = cokeWinAnimatorListener;
    }

    @Override
    public void run() {
        SangriaGameNative.getCokeBadgeView(listener.game).setVisibility(View.VISIBLE);
        Log.d("CokeWinn","called setCokeWInningBadge ");
        SangriaGameNative.showBadge(listener.game, listener.badgeCount);
    }
}
