package com.SyleNex.popups;

import com.SyleNex.common.CAUtility;

/**
 * Closes the popup after a reply without "success" or a failed request, unless it is already
 * destroyed.
 */
class CloseIfAliveRunnable implements Runnable {
    final AwardTicketsRunnable task;

    CloseIfAliveRunnable(AwardTicketsRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (!CAUtility.isActivityDestroyed(task.popup)) {
            task.popup.onBackPressed();
        }
    }
}
