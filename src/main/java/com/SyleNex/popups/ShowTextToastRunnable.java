/*
 * Shows the text of a declined award, one with status false, as a toast on the UI thread.
 */
package com.SyleNex.popups;

import com.SyleNex.common.CAUtility;

class ShowTextToastRunnable implements Runnable {
    final AwardTicketsRunnable task;
    final String message;

    ShowTextToastRunnable(AwardTicketsRunnable task, String message) {
        this.task = task;
        this.message = message;
    }

    @Override
    public void run() {
        CAUtility.showToast(message);
    }
}
