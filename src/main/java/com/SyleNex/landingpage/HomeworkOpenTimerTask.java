/*
 * TimerTask that carries the details of one homework task; when the Timer fires on its own thread,
 * it moves to the UI thread through HomeworkTaskOpener, which opens the task and later hides
 * overlayLayout.
 */
package com.SyleNex.landingpage;

import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.TimerTask;

public class HomeworkOpenTimerTask extends TimerTask {
    public final ImageView imageView;
    public final NewMainActivity activity;
    public final int courseId;
    public final int levelNumber;
    public final int taskId;
    public final int taskType;
    public final FrameLayout overlayLayout;

    public HomeworkOpenTimerTask(NewMainActivity activity, int courseId, int levelNumber, int taskId, int taskType, ImageView imageView, FrameLayout overlayLayout) {
        this.activity = activity;
        this.courseId = courseId;
        this.levelNumber = levelNumber;
        this.taskId = taskId;
        this.taskType = taskType;
        this.imageView = imageView;
        this.overlayLayout = overlayLayout;
    }

    @Override
    public void run() {
        // Views may only be touched on the UI thread, so nothing is done here directly.
        this.activity.runOnUiThread(new HomeworkTaskOpener(this));
    }
}
