/*
 * Shows a connection-failure toast on the UI thread when SuggestionTask gets an invalid reply for
 * a course query.
 */
package com.SyleNex.popups;

import com.SyleNex.common.CAUtility;

public class ConnectionErrorNotifier implements Runnable {
    public final SuggestionTask task;

    public ConnectionErrorNotifier(SuggestionTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        CAUtility.showToast("Unable to connect to Hello-English server.");
    }
}
