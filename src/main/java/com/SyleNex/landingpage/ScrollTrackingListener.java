/*
 * Scroll listener for one horizontal tile row that defers impression tracking by 1.5 seconds after
 * each scroll callback. It carries the row's adapter, position, section, flag and tile array for
 * VisibilityCheckTask to read. Every onScrolled call queues its own delayed task.
 */
package com.SyleNex.landingpage;

import android.os.Handler;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;

public class ScrollTrackingListener extends RecyclerView.OnScrollListener {
    public  final HomeworkNewAdapter adapter;
    public final int position;
    public final int section;
    public final boolean flag;
    public final JSONArray tileArray;
    public ScrollTrackingListener(HomeworkNewAdapter adapter, int position, int section, boolean flag, JSONArray tileArray) {
        this.adapter = adapter;
        this.position = position;
        this.section = section;
        this.flag = flag;
        this.tileArray = tileArray;

    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        Log.d("DEHWAdapeterNew", "Befroore onSCreoleld ");
        // A new Handler on the calling thread's looper is created per call; the check runs once
        // the delay has passed.
        Handler h = new Handler();
        int delayInMillis = 1500;
        h.postDelayed(new VisibilityCheckTask(this, recyclerView), (long) delayInMillis);
    }
}
