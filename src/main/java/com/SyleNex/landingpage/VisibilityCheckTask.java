/*
 * Delayed task that logs an impression for each tile that has come into view in a horizontal row
 * since its last check. It runs only while the row's position is inside HomeworkNew's
 * firstVisibleItem..lastVisibleItem range. The row's last seen first and last visible indices are
 * kept in the static HomeworkNew.mVisiMap under the key "section_flag". Each run compares the
 * current range with that record, sends impressions for the newly exposed indices and saves the
 * new range. Tasks queued from ScrollTrackingListener therefore share that state, and a repeat run
 * with an unchanged range sends nothing.
 */
package com.SyleNex.landingpage;

import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

/**
 * check which tiles have newly become visible and update them in the tileArray
 */
public class VisibilityCheckTask implements Runnable {
    public final ScrollTrackingListener
            scrollListener;
    public final RecyclerView recyclerView;

    public VisibilityCheckTask(ScrollTrackingListener scrollListener, RecyclerView recyclerView) {
        this.scrollListener = scrollListener;
        this.recyclerView = recyclerView;
    }

    @Override
    public void run() {
        // Skips the check when the outer list has scrolled this row off screen during the delay.
        if(scrollListener.position>= HomeworkNew.firstVisibleItem
                && scrollListener.position<= HomeworkNew.lastVisibleItem) {
            try {


                // The layout manager is assumed to be a LinearLayoutManager. A failed cast, or any
                // other exception, is swallowed by the catch, and the stored range is left
                // unchanged.
                int lastItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                // For example, section 2 with flag true gives the key "2_true".
                String keyFromParams = scrollListener.section + "_" + scrollListener.flag;
                HashMap<String, Integer> params = (HashMap<String, Integer>) new HashMap();
                if (HomeworkNew.mVisiMap.containsKey(keyFromParams)) {
                    params = HomeworkNew.mVisiMap.get(keyFromParams);
                }
                // A row with no record starts at -1 for both ends, so its first check treats every
                // visible index as new.
                int prevVisibility = -1;
                int prevVisibilityFirst = -1;
                if (params.containsKey("firstItem")) {
                    prevVisibilityFirst = params.get("firstItem");
                }
                if (params.containsKey("lastItem")) {
                    prevVisibility = params.get("lastItem");
                }
                Log.d("DEHWAdapeterNewSc", keyFromParams + " : onScrolled " + firstVisibleItem + ":" + lastItem + ":" + prevVisibility + ":" + prevVisibilityFirst);
                // Moving forward sends impressions for indices after the old last. For example, an
                // old last of -1 and a new last of 2 sends 0, 1 and 2, and a later last of 4 sends
                // 3 and 4.
                if (lastItem > prevVisibility) {
                    //scroll is going downwards
                    for (int i = prevVisibility + 1; i <= lastItem; i++) {
                        HomeworkNewAdapter.accessSendTileImpression(scrollListener.adapter, scrollListener.tileArray, i);
                    }
                } else if (firstVisibleItem < prevVisibilityFirst) {
                    //scroll is going upwards
                    for (int i = firstVisibleItem; i < prevVisibilityFirst; i++) {
                        HomeworkNewAdapter.accessSendTileImpression(scrollListener.adapter, scrollListener.tileArray, i);
                    }
                }
                // The current range is stored even when nothing was sent, so the next run compares
                // against it.
                params.put("firstItem", firstVisibleItem);
                params.put("lastItem", lastItem);
                HomeworkNew.mVisiMap.put(keyFromParams, params);
            } catch (Exception e) {

            }
        }
    }
}
