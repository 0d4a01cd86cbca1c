/*
 * Shows the server's error text as a toast on the UI thread after a reply without a success
 * object.
 */
package com.SyleNex.popups;

import com.SyleNex.common.CAUtility;

class ShowErrorToastRunnable implements Runnable {
    final AwardTicketsRunnable task;
    final String message;

    ShowErrorToastRunnable(AwardTicketsRunnable task, String message) {
        this.task = task;
        this.message = message;
    }

    @Override
    public void run() {
        CAUtility.showToast(message);
    }
}
