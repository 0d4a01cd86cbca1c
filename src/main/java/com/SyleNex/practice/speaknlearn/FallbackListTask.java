/*
 * Runs on the UI thread after a failed search and shows the local option list. It does so only if
 * the search box still holds, ignoring case, the query its SearchTask was created for, so results
 * from older keystrokes are dropped. If the list view already has an adapter, its items are
 * replaced. Otherwise a new SelectAdapter with the activity's select index becomes both the
 * adapter and the click listener.
 */
package com.SyleNex.practice.speaknlearn;

import android.util.Log;

import java.util.List;

public class FallbackListTask implements Runnable {
    private final SearchTask task;
    private final List searchList;

    public FallbackListTask(SearchTask task , List searchList){
        this.task = task;
        this.searchList = searchList;
    }

    @Override
    public void run() {
        if(task.query.equalsIgnoreCase(task.activity.getSearchBox().getText().toString())) {
            Log.d("SearchList", "IFff");
            //fallback option selected
            if (task.activity.getListView().getAdapter() != null) {
                ((ConvAdvanceSelectActivity.SelectAdapter) task.activity.getListView().getAdapter()).updateItems(searchList);
            } else {
                // The adapter is an inner class of the activity, so it must be created through an
                // activity instance.
                ConvAdvanceSelectActivity.SelectAdapter adapter = task.activity.new SelectAdapter(searchList, task.activity.getSelectIndex());
                task.activity.getListView().setAdapter(adapter);
                task.activity.getListView().setOnItemClickListener(adapter);
            }
        }else{
            Log.d("SearchList", "Else");
        }
    }
}
