/*
 * On the UI thread, opens the homework task with the values carried by the timer task, then
 * schedules HomeworkTaskHider to hide the overlay two seconds later.
 */
package com.SyleNex.landingpage;

public class HomeworkTaskOpener implements Runnable {
    public final HomeworkOpenTimerTask timerTask;

    public HomeworkTaskOpener(HomeworkOpenTimerTask timerTask) {
        this.timerTask = timerTask;
    }

    @Override
    public void run() {
        HomeworkNew.openHomeWorkTask(this.timerTask.courseId, this.timerTask.levelNumber, this.timerTask.taskId, this.timerTask.taskType, this.timerTask.imageView);
        this.timerTask.overlayLayout.postDelayed(new HomeworkTaskHider(this), 2000);
    }
}
