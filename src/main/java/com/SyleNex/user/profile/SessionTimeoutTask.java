/*
 * Runs on the Timer thread a minute after a Facebook login began. If the login is still marked as
 * refreshing, it abandons it: it interrupts the login thread, signs the user out, shows a network
 * error and closes the profile screen.
 */
package com.SyleNex.user.profile;

import com.SyleNex.common.CAUtility;
import com.SyleNex.login.LoginSignupUtility;
import com.helloenglish.ielts.R;

import java.util.TimerTask;

public class SessionTimeoutTask extends TimerTask {
    public final FacebookLoginRunnable loginRunnable;

    public SessionTimeoutTask(FacebookLoginRunnable loginRunnable) {
        this.loginRunnable = loginRunnable;
    }

    @Override
    public void run() {
        if (loginRunnable.graphCallback.profile.isRefreshing) {
            // Any failure of the interrupt, such as an unset thread, is swallowed, and the finally
            // block still signs out and closes the screen.
            try {
                loginRunnable.graphCallback.profile.imageThread.interrupt();
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            } finally {
                LoginSignupUtility.signoutUser(loginRunnable.graphCallback.profile.getApplication());
                loginRunnable.graphCallback.handler.post(new ShowNetworkErrorRunnable(this));
                loginRunnable.graphCallback.profile.finish();
                loginRunnable.graphCallback.profile.overridePendingTransition(R.anim.right_out, R.anim.left_in);
            }
        }
    }
}
