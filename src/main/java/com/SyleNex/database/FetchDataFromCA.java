package com.SyleNex.database;

import android.content.Context;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the user's data kept on the server, for DatabaseHandler to store locally.
 */
public class FetchDataFromCA {

    /**
     * The words the user saved (addLanguageSpecificUserWordFromAndroidNewCategory), as the
     * server's reply: {"data": [{"word", "meaning", "score", "category"}, ...]}. Null when the
     * server cannot be reached or does not answer with JSON.
     */
    public JSONObject fetchUserWords(Context context, String emailId, String fromLanguage) {
        ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
        parameters.add(new CAServerParameter("userId", emailId));
        parameters.add(new CAServerParameter("fromLanguage", fromLanguage));
        try {
            String response = CAServerInterface.callPHPActionSync(context, "getLanguageSpecificUserWordsForAndroid", parameters);
            return new JSONObject(response);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            return null;
        }
    }
}
