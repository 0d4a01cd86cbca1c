package com.SyleNex.lessons.slides.templates;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A table of forms (for example a verb in each person). Data: [["cell", "cell"], ...]; the first
 * row is the header.
 */
public class TableTemplate extends TipTemplate {

    public static TableTemplate getTemplate(JSONArray data, String slideId) {
        return withData(new TableTemplate(), data.toString(), slideId);
    }

    @Override
    public void addRows(String data) throws JSONException {
        JSONArray table = new JSONArray(data);
        for (int i = 0; i < table.length(); i++) {
            JSONArray cells = table.getJSONArray(i);
            String[] texts = new String[cells.length()];
            for (int j = 0; j < cells.length(); j++) {
                texts[j] = cells.getString(j);
            }
            if (i == 0) {
                heading.setText(TextUtils.join("  |  ", texts));
            } else {
                addRow(TextUtils.join("  |  ", texts));
            }
        }
    }
}
