/*
 * Runs off the UI thread because the server call blocks; it uses only the fragment's questionId
 * and activity. The UI step is posted through the activity's runOnUiThread.
 */
package com.SyleNex.Forum;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.settings.defaults.Defaults;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the questions related to the one the fragment shows (getRelatedQuestions; each item has
 * QuestionBody and link) and hands them to the fragment on the UI thread.
 */
public class RelatedQuestionsTask implements Runnable {
    private final ForumQuestionDetailsFragment fragment;

    public RelatedQuestionsTask(ForumQuestionDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
        parameters.add(new CAServerParameter("quesId", fragment.questionId));
        parameters.add(new CAServerParameter("language", Defaults.getInstance(fragment.activity).fromLanguage));
        try {
            String response = CAServerInterface.callHelloEnglishActionSync(fragment.activity, "getRelatedQuestions", parameters);
            // getJSONArray throws when "success" is missing or not an array, which sends control
            // to the catch, so the fragment gets no update at all.
            final JSONArray related = new JSONObject(response).getJSONArray("success");
            fragment.activity.runOnUiThread(new Runnable() {
                public void run() {
                    // The fragment may have been detached while the request ran; the isAdded check
                    // keeps results out of a fragment no longer attached.
                    if (fragment.isAdded()) {
                        ForumQuestionDetailsFragment.callDisplayRelatedQuestions(fragment, related);
                    }
                }
            });
        } catch (Exception e) {
            // Failures are silent apart from a stack trace in debug mode.
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }
}
