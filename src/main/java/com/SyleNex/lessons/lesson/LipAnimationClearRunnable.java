/*
 * Clears animations on the lip views of the avatar reached through avatarMouthSyncTask.owner,
 * choosing which views to clear by the avatar version.
 */
package com.SyleNex.lessons.lesson;

public class LipAnimationClearRunnable implements Runnable {
    public final AvatarMouthSyncTask avatarMouthSyncTask;

    public LipAnimationClearRunnable(AvatarMouthSyncTask avatarMouthSyncTask) {
        this.avatarMouthSyncTask = avatarMouthSyncTask;
    }

    @Override
    public void run() {
        // Version 1 has only openLips to clear, while version 2 clears both openLips2 and
        // openLipContainer; any other version matches neither branch and nothing is cleared.
        if(CALessonFragmentAvatar.getAvatarVersion(this.avatarMouthSyncTask.owner) == 1) {
            this.avatarMouthSyncTask.owner.openLips.clearAnimation();
        } else if(CALessonFragmentAvatar.getAvatarVersion(this.avatarMouthSyncTask.owner) == 2) {
                this.avatarMouthSyncTask.owner.openLips2.clearAnimation();
                this.avatarMouthSyncTask.owner.openLipContainer.clearAnimation();
            }
    }
}
