/*
 * Runs on the UI thread and turns one server reply into suggestion rows, unless the user has typed
 * something else since the request. Rows come from the "success" array and are followed by a final
 * row with the current search text and record_id "-1", so free text can always be picked.
 */
package com.SyleNex.popups;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionResultUpdater implements Runnable {
    public final SuggestionTask task;
    public final JSONObject response;

    public SuggestionResultUpdater(SuggestionTask task, JSONObject response) {
        this.task = task;
        this.response = response;
    }

    @Override
    public void run() {
        JSONArray jsonarray = new JSONArray();
        ArrayList<HashMap<String, String>> hashMapList = new ArrayList<HashMap<String, String>>();
        // A reply with no "success" array also ends up in the catch, which leaves only the
        // typed-text row.
        try {
            // Each entry needs string "institute" and "record_id" values. If one is missing, the
            // entries already parsed are dropped and only the typed-text row is shown.
            jsonarray = response.getJSONArray("success");

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                String jsonLocation = jsonobject.getString("institute");
                String recordId = jsonobject.getString("record_id");
                HashMap<String, String> d = new HashMap<String, String>();
                d.put("institute", jsonLocation);
                d.put("record_id", recordId);
                hashMapList.add(d);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            hashMapList.clear();
        }
        // This row reads the box at this moment rather than using the query, and it is added even
        // when parsing failed.
        HashMap<String, String> d = new HashMap<String, String>();
        d.put("institute", SearchDegreeActivity.getSearchBox(task.activity).getText().toString());
        d.put("record_id", "-1");
        hashMapList.add(d);
        // Replies for older text are dropped. Typing "b" then "bs" starts two tasks, and if the
        // "b" reply arrives while the box shows "bs", nothing changes. The comparison ignores
        // case.
        if (task.query.equalsIgnoreCase(SearchDegreeActivity.getSearchBox(task.activity).getText().toString())) {
            Log.d("SearchCompany", "IFff");
            // The first accepted reply creates and attaches the adapter, and later replies reuse
            // it.
            if (SearchDegreeActivity.getListView(task.activity).getAdapter() != null) {
                SearchDegreeActivity.SuggestionAdapter adapter = (SearchDegreeActivity.SuggestionAdapter) SearchDegreeActivity.getListView(task.activity).getAdapter();
                adapter.updateItems(hashMapList);
            } else {
                SearchDegreeActivity.SuggestionAdapter adapter = task.activity.new SuggestionAdapter(hashMapList, SearchDegreeActivity.getSelectIndex(task.activity));
                SearchDegreeActivity.getListView(task.activity).setAdapter(adapter);
                SearchDegreeActivity.getListView(task.activity).setOnItemClickListener(adapter);
            }
        } else {
            Log.d("SearchCompany", "Else");
        }
    }
}
