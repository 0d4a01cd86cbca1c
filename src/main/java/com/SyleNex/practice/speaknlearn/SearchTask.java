/*
 * Runs on a background thread, fetches suggestions for one query, and posts exactly one UI-thread
 * task. ToastFailureTask runs when the response fails CAUtility.isValidString. ResultParseTask
 * runs with the parsed JSON on success. FallbackListTask runs with the local options when fetching
 * or JSON parsing throws. activity and query are package-visible so those tasks can read them.
 */
package com.SyleNex.practice.speaknlearn;

import com.SyleNex.common.CAUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchTask implements Runnable {
    final ConvAdvanceSelectActivity activity;
    final String query;

    public SearchTask(ConvAdvanceSelectActivity activity , String query){
        this.activity = activity;
        this.query = query;
    }
    @Override
    public void run() {

        // The same list instance is handed to whichever task is posted, and that task fills it or
        // displays it.
        List<String> searchList = new ArrayList<>();
        try {
            String response = activity.fetchSuggestions(query);
            if (!CAUtility.isValidString(response)) {
                activity.runOnUiThread(new ToastFailureTask(this));
                return;
            }
            JSONObject jsonResponse = new JSONObject(response);
            activity.runOnUiThread(new ResultParseTask(this, jsonResponse, searchList));
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }

            // The fallback list holds every option except the "list." entry.
            for (int i = 0; i < activity.getItems().size(); i++) {
                if (!activity.getItems().get(i).contains("list.")) {
                    searchList.add(activity.getItems().get(i));
                }
            }
            activity.runOnUiThread(new FallbackListTask(this, searchList));
        }
    }

}
