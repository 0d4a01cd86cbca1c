/*
 * Finishes a completed homework tile once its slide-out and coins animations have run, reaching
 * the adapter, task id, type and position through the chain of animation listeners. It first
 * clears the task's animated flag in the cached daily homework data. It then rereads the tile's
 * own JSON and removes the tile only if that JSON marks it completed and not yet animated. After
 * removal it records the animated status and, depending on whether any homework is left, schedules
 * the extra-task step or refreshes the homework layout.
 */
package com.SyleNex.landingpage;

import android.os.Handler;
import android.util.Log;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.facebook.FacebookSdk;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class CompletedTaskRunnable implements Runnable {
    public final TileAnimationEndListener animationEndListener;

    public CompletedTaskRunnable(TileAnimationEndListener animationEndListener) {
        this.animationEndListener = animationEndListener;
    }

    @Override
    public void run() {
        try {
            // A failure while reading or parsing the cached homework (which defaults to an empty
            // object) is caught and logged, so the tile check below still runs.
            JSONObject cacheData = new JSONObject(Preferences.get(FacebookSdk.getApplicationContext(), "DAILY_HOMEWORK", "{}"));
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat format1 = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            String formatted = format1.format(cal.getTime());
            String cacheDateString = Preferences.get(FacebookSdk.getApplicationContext(), "HOMEWORK_TASK_FETCHED_FROMSERVER_FOR_DATE", "");

            HomeworkUtility.setIsAnimatedForTask(this.animationEndListener.slideOutListener.completionListener.taskId, this.animationEndListener.slideOutListener.completionListener.taskType, cacheData, false);
        } catch (Exception e2) {
            CAUtility.printStackTrace(e2);
        }
        // Starts empty, so a missing or unparsable tile leaves isAnimated at 0 and taskCompleted
        // at false, and no tile is removed.
        JSONObject oldList = new JSONObject();
        try {
            oldList = new JSONObject(HomeworkNewAdapter.accessTiles(this.animationEndListener.slideOutListener.completionListener.adapter).get(this.animationEndListener.slideOutListener.completionListener.position).data);
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        int isAnimated = oldList.optInt("isAnimated", 0);
        boolean tadskCOm = oldList.optBoolean("taskCompleted", false);
        Log.d("ExtraTileLiveNew", "tadskCOm " + tadskCOm + " ; " + isAnimated + " ; " + this.animationEndListener.slideOutListener.completionListener.position + ":" + oldList);
        if (tadskCOm && isAnimated == 0) {
            // The adapter is told about the removal, then the entry at the same position is taken
            // out of the tile list, and after that the task is recorded as animated.
            this.animationEndListener.slideOutListener.completionListener.adapter.notifyItemRemoved(this.animationEndListener.slideOutListener.completionListener.position);
            HomeworkNewAdapter.accessTiles(this.animationEndListener.slideOutListener.completionListener.adapter).remove(this.animationEndListener.slideOutListener.completionListener.position);
            Log.d("ExtraTileLiveNew", "Before Cmpleted : " + this.animationEndListener.slideOutListener.completionListener.taskId + ":" + this.animationEndListener.slideOutListener.completionListener.taskType);
            HomeworkUtility.setAnimatedStatusToHWTask(HomeworkNewAdapter.accessActivity(this.animationEndListener.slideOutListener.completionListener.adapter), this.animationEndListener.slideOutListener.completionListener.taskId, this.animationEndListener.slideOutListener.completionListener.taskType);
            // With no incomplete homework left, the extra-task step is posted 1000 ms later on the
            // current thread's looper. Otherwise the layout is refreshed at once, and only for
            // users tagged for the key flow.
            if (!HomeworkNewAdapter.accessHasIncompleteHomework(this.animationEndListener.slideOutListener.completionListener.adapter)) {
                Log.d("ExtraTileLiveNew", "Cmpleted ");
                new Handler().postDelayed(new ShowExtraTaskRunnable(this), 1000);
            } else if (Preferences.get(HomeworkNewAdapter.accessActivity(this.animationEndListener.slideOutListener.completionListener.adapter), "KEY_USER_TAGGED_FOR_KEY_FLOW", false)) {
                Log.d("ExtraTileLiveNew", "Just Notify");
                this.animationEndListener.slideOutListener.completionListener.adapter.homework.doHomeworkOrTaskLayout();
            }
        }
    }
}
