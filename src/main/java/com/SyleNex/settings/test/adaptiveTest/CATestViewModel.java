package com.SyleNex.settings.test.adaptiveTest;

import androidx.lifecycle.ViewModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the placement test's progress across activity recreation: the loaded test, the answers
 * given so far, the node to show next and the score thresholds.
 */
public class CATestViewModel extends ViewModel {
    public JSONObject mainJson;
    public JSONArray responseArray;
    public int questionCounter;
    public String nextNode;
    public String lowerScore;
    public String upperScore;
    public String midScore;
}
