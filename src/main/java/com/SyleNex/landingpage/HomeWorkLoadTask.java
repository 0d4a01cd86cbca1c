/*
 * A TimerTask that blocks its worker thread until HomeWork's fetch task stops running, then posts
 * HomeWorkLoadRunnable to the UI thread. This way the cached homework JSON is read only after the
 * fetch has ended.
 */
package com.SyleNex.landingpage;

import com.SyleNex.common.CAUtility;

import java.util.TimerTask;

public class HomeWorkLoadTask extends TimerTask {
    public final HomeWork homeWork;
    public final String mode;

    public HomeWorkLoadTask(HomeWork homeWork, String mode) {
        this.homeWork = homeWork;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (!homeWork.isAdded()) return;
        // Wait until the running fetch task has finished
        if (HomeWork.getFetchTask() != null) {
            if (HomeWork.isTaskRunning(HomeWork.getFetchTask())) {
                // Polls every 100 ms. getFetchTask() is read again on each pass, so a task cleared
                // to null also ends the wait, and detaching during the wait returns without
                // posting.
                while (HomeWork.getFetchTask() != null && HomeWork.isTaskRunning(HomeWork.getFetchTask())) {
                    try {
                        if (!homeWork.isAdded()) return;
                        Thread.sleep(100);
                        if (!homeWork.isAdded()) return;
                    } catch (InterruptedException ie) {
                        if(CAUtility.isDebugModeOn) {
                            CAUtility.printStackTrace(ie);
                        }
                    }
                }
            }
        }
        if (!homeWork.isAdded()) return;
        homeWork.getActivity().runOnUiThread(new HomeWorkLoadRunnable(this));
    }
}
