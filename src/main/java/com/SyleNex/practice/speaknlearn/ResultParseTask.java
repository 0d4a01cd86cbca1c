/*
 * Runs on the UI thread and turns a server suggestion response into the list shown. Server
 * suggestions come first, followed by the local options, and the list is applied only if the box
 * text still matches the query.
 */
package com.SyleNex.practice.speaknlearn;

import android.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultParseTask implements Runnable {
    private final SearchTask task;
    private final JSONObject response;
    private final List searchList;

    public ResultParseTask(SearchTask task, JSONObject response, List searchList) {
        this.task = task;
        this.response = response;
        this.searchList = searchList;
    }

    @Override
    public void run() {
        JSONArray jsonArray = new JSONArray();
        try {
            // Each element of the "success" array contributes its "value" if present, otherwise
            // its "company", otherwise nothing. For example,
            // [{"value":"Chef"},{"company":"Bakery"},{"x":1}] adds [Chef, Bakery]. A JSONException
            // stops parsing but keeps what was already added.
            jsonArray = response.getJSONArray("success");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                if (jsonObj.has("value")) {
                    String item = jsonObj.getString("value");
                    searchList.add(item);
                } else if (jsonObj.has("company")) {
                    String company = jsonObj.getString("company");
                    searchList.add(company);
                }
            }
        } catch (
                JSONException e) {
            e.printStackTrace();
        }

        // Appends every local option except the "list." entry, even when parsing failed. A server
        // suggestion equal to a local option therefore appears twice.
        for (int i = 0; i < task.activity.getItems().size(); i++) {
            if (!task.activity.getItems().get(i).contains("list.")) {
                searchList.add(task.activity.getItems().get(i));
            }
        }
        // only show the results if the search text has not changed meanwhile
        if (task.query.equalsIgnoreCase(task.activity.getSearchBox().getText().toString())) {
            Log.d("SearchList", "IFff");
            // Swaps items into an existing adapter, or installs a new one if the view has none.
            if (task.activity.getListView().getAdapter() != null) {
                ((ConvAdvanceSelectActivity.SelectAdapter) task.activity.getListView().getAdapter()).updateItems(searchList);
            } else {
                ConvAdvanceSelectActivity.SelectAdapter adapter = task.activity.new SelectAdapter(searchList, task.activity.getSelectIndex());
                task.activity.getListView().setAdapter(adapter);
                task.activity.getListView().setOnItemClickListener(adapter);
            }
        }else{
            Log.d("SearchList", "Else");
        }
    }
}
