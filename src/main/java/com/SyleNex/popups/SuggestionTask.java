/*
 * Background job that fetches suggestions for one query and hands the outcome to the UI thread.
 * The handoff is a SuggestionResultUpdater when the reply is usable, or a ConnectionErrorNotifier
 * when CAUtility.isValidString rejects it.
 */
package com.SyleNex.popups;

import com.SyleNex.common.CAUtility;

import org.json.JSONObject;

public class SuggestionTask implements Runnable {

    public final SearchDegreeActivity activity;
    public final String query;

    public SuggestionTask(SearchDegreeActivity activity, String query) {
        this.activity = activity;
        this.query = query;
    }

    @Override
    public void run() {
        try {
            String result = SearchDegreeActivity.fetchSuggestions(activity, query);
            if (!CAUtility.isValidString(result)) {
                activity.runOnUiThread(new ConnectionErrorNotifier(this));
                return;
            }

            JSONObject response = new JSONObject(result);
            activity.runOnUiThread(new SuggestionResultUpdater(this, response));
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }
}
