/*
 * Builds a dialogue slide. The JSON is handed to TipTemplate as a string, and addRows then adds
 * one row for each conversation line.
 */
package com.SyleNex.lessons.slides.templates;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A short conversation to read. Data: {"title": "...", "conversations": [{"speaker": "A",
 * "text": "..."}, ...]}.
 */
public class DialogTemplate extends TipTemplate {

    public static DialogTemplate getTemplate(JSONObject data, String slideId) {
        return withData(new DialogTemplate(), data.toString(), slideId);
    }

    @Override
    public void addRows(String data) throws JSONException {
        JSONObject object = new JSONObject(data);
        heading.setText(object.optString("title"));
        // getJSONArray throws JSONException when "conversations" is missing, while the optString
        // fields fall back to "".
        JSONArray conversations = object.getJSONArray("conversations");
        for (int i = 0; i < conversations.length(); i++) {
            JSONObject line = conversations.getJSONObject(i);
            // For example, {"speaker":"A","text":"Hi"} gives the row "A: Hi".
            addRow(line.optString("speaker") + ": " + line.optString("text"));
        }
    }
}
