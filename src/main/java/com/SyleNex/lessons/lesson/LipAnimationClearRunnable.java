package com.SyleNex.lessons.lesson;

public class LipAnimationClearRunnable implements Runnable {
    public final AvatarMouthSyncTask avatarMouthSyncTask;

    public LipAnimationClearRunnable(AvatarMouthSyncTask avatarMouthSyncTask) {
        this.avatarMouthSyncTask = avatarMouthSyncTask;
    }

    @Override
    public void run() {
        // Version 1 clears only openLips; version 2 clears openLips2 and openLipContainer; any
        // other version leaves every animation untouched.
        if(CALessonFragmentAvatar.getAvatarVersion(this.avatarMouthSyncTask.avatar) == 1) {
            this.avatarMouthSyncTask.avatar.openLips.clearAnimation();
        } else if(CALessonFragmentAvatar.getAvatarVersion(this.avatarMouthSyncTask.avatar) == 2) {
                this.avatarMouthSyncTask.avatar.openLips2.clearAnimation();
                this.avatarMouthSyncTask.avatar.openLipContainer.clearAnimation();
            }
    }
}
