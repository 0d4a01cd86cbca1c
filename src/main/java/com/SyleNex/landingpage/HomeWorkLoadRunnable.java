/*
 * Builds or refreshes the homework list on the UI thread from JSON cached in Preferences, then
 * calls HomeWork.onHomeworkLoaded. Mode "normal" reads DAILY_HOMEWORK, and any other mode reads
 * REVISION_DAILY_HOMEWORK. A missing key falls back to "{}", which has no HW array, so nothing
 * changes and onHomeworkLoaded is not called.
 */
package com.SyleNex.landingpage;

import android.content.res.Configuration;

import com.SyleNex.common.preferences.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeWorkLoadRunnable implements Runnable {
    public final HomeWorkLoadTask task;

    public HomeWorkLoadRunnable(HomeWorkLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (!task.homeWork.isAdded()) return;
        try {
            JSONObject mResponse = new JSONObject();
            if (task.mode.equals("normal"))
                mResponse = new JSONObject(Preferences.get(task.homeWork.getActivity(), "DAILY_HOMEWORK", "{}"));
            else
                mResponse = new JSONObject(Preferences.get(task.homeWork.getActivity(), "REVISION_DAILY_HOMEWORK", "{}"));

            if (mResponse.has("HW") && mResponse.getJSONArray("HW").length() > 0) {
                // A child count of exactly 1 is taken as an empty container, which is filled and
                // shown. Otherwise the list is rebuilt only when hasHomeworkChanged reports a
                // difference, and it is cleared before being repopulated.
                if (HomeWork.getHomeworkContainer(task.homeWork).getChildCount() == 1) {
                    HomeWork.populateHomework(task.homeWork, mResponse);
                    HomeWork.showHomeworkItems(task.homeWork, HomeWork.getHomeworkItems(task.homeWork));
                } else {
                    if (HomeWork.hasHomeworkChanged(task.homeWork, mResponse)) {
                        HomeWork.clearHomework(task.homeWork, mResponse);
                        HomeWork.populateHomework(task.homeWork, mResponse);
                    }
                }

                // In landscape the scroll is posted to the scroll view, so it runs later on the UI
                // thread, after this method's view changes.
                if (task.homeWork.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    HomeWork.getScrollView(task.homeWork).post(new HomeWorkScrollRunnable(this));
                }
                HomeWork.onHomeworkLoaded(task.homeWork, task.mode);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
