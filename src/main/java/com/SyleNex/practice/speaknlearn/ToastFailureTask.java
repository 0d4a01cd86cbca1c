/*
 * Posted to the UI thread by SearchTask when the server response fails its validity check. It
 * shows a fixed connection-failure toast and leaves the displayed list unchanged.
 */
package com.SyleNex.practice.speaknlearn;

import com.SyleNex.common.CAUtility;

public class ToastFailureTask implements Runnable {
    private  final SearchTask task;

    public ToastFailureTask(SearchTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        CAUtility.showToast("Unable to connect to Hello-English server.");
    }
}
