/*
 * Recentres the avatar's gaze and rotation, then passes the stored JSON array to
 * CALessonFragmentAvatar.applyJsonArray for the same avatar, all within one run call.
 */
package com.SyleNex.lessons.lesson;

import org.json.JSONArray;

public class LookAndRotateThenPlayRunnable implements Runnable {
    public final AvatarFeatureUpdateRunnable avatarFeatureUpdateRunnable;
    public final JSONArray array;

    public LookAndRotateThenPlayRunnable(AvatarFeatureUpdateRunnable avatarFeatureUpdateRunnable, JSONArray array) {
        this.avatarFeatureUpdateRunnable = avatarFeatureUpdateRunnable;
        this.array = array;
    }

    @Override
    public void run() {
        this.avatarFeatureUpdateRunnable.task.owner.lookCenter(10);
        this.avatarFeatureUpdateRunnable.task.owner.rotateCenter(10);
        // This call comes only after lookCenter and rotateCenter have been issued, so the array is
        // applied after both centring calls.
        CALessonFragmentAvatar.applyJsonArray(this.avatarFeatureUpdateRunnable.task.owner, this.array);
    }
}
