/*
 * Worker-thread job started by buildNewList. It requests suggestions for one snapshot of the typed
 * text, then posts to the UI thread either a ResultPublisher with the parsed reply or a
 * ServerErrorNotifier when the reply fails CAUtility.isValidString.
 */
package com.SyleNex.popups;

import com.SyleNex.common.CAUtility;

import org.json.JSONObject;

public class SuggestionFetcher implements Runnable {

    public final String typedText;
    public final SearchCompanyActivity activity;

    public SuggestionFetcher(SearchCompanyActivity activity, String typedText) {
        this.activity = activity;
        this.typedText = typedText;
    }

    public void run() {
        try {
            String result = SearchCompanyActivity.requestSuggestions(activity, this.typedText);
            if (CAUtility.isValidString(result)) {
                // A reply that is not a JSON object throws here and reaches the catch below, which
                // only prints in debug mode, so no runnable is posted and the list keeps its rows.
                JSONObject response = new JSONObject(result);
                activity.runOnUiThread(new ResultPublisher(this, response));
            } else {
                activity.runOnUiThread(new ServerErrorNotifier(this));
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }
}
