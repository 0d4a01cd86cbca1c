/*
 * Closes the popup after the server declined the award with status false, unless the activity is
 * already destroyed.
 */
package com.SyleNex.popups;

import com.SyleNex.common.CAUtility;

class CloseAfterStatusRunnable implements Runnable {
    final AwardTicketsRunnable task;

    CloseAfterStatusRunnable(AwardTicketsRunnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (!CAUtility.isActivityDestroyed(task.popup)) {
            task.popup.onBackPressed();
        }
    }
}
