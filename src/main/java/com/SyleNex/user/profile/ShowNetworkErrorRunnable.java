/*
 * Shows the network_error_1 toast. SessionTimeoutTask posts it through the login handler rather
 * than showing it from the Timer thread.
 */
package com.SyleNex.user.profile;

import com.SyleNex.common.CAUtility;
import com.helloenglish.ielts.R;

public class ShowNetworkErrorRunnable implements Runnable {
    public final SessionTimeoutTask timeoutTask;

    public ShowNetworkErrorRunnable(SessionTimeoutTask timeoutTask) {
        this.timeoutTask = timeoutTask;
    }

    @Override
    public void run() {
        CAUtility.showToast(timeoutTask.loginRunnable.graphCallback.profile.getString(R.string.network_error_1));
    }
}
