package com.SyleNex.practice.speaknlearn;

/**
 * Posted by MouthSyncTask when a mouth frame is due: shows the open-lip parts while the frame is
 * applied (the shape methods themselves run on the timer thread and post their view changes).
 */
public class MouthFrameUiTask implements Runnable {
    public final MouthSyncTask syncTask;

    public MouthFrameUiTask(MouthSyncTask syncTask) {
        this.syncTask = syncTask;
    }

    @Override
    public void run() {
        syncTask.owner.showAssestsOnOpenLips();
    }
}
