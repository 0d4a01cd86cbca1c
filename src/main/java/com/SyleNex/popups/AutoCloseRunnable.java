/*
 * Closes the popup through onBackPressed once the last coin has landed, unless the activity is
 * already destroyed; it reaches the popup through the listener's CoinFlyRunnable.
 */
package com.SyleNex.popups;

import com.SyleNex.common.CAUtility;

class AutoCloseRunnable implements Runnable {
    final CoinFlyAnimationListener listener;

    AutoCloseRunnable(CoinFlyAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (CAUtility.isActivityDestroyed(listener.runnable.popup)) {
            return;
        }
        listener.runnable.popup.onBackPressed();
    }
}
