package com.SyleNex.lessons.slides.templates;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Words or phrases shown one under another (also used for the native video jelly slide).
 * Data: {"title": "...", "texts": ["...", ...]}.
 */
public class JellyTemplate extends TipTemplate {

    public static JellyTemplate getTemplate(JSONObject data, String slideId) {
        return withData(new JellyTemplate(), data.toString(), slideId);
    }

    @Override
    public void addRows(String data) throws JSONException {
        JSONObject object = new JSONObject(data);
        heading.setText(object.optString("title"));
        JSONArray texts = object.optJSONArray("texts");
        for (int i = 0; texts != null && i < texts.length(); i++) {
            addRow(texts.getString(i));
        }
    }
}
