/*
 * Opens TaskLauncher for the level's third task. The bundle carries that task's type under
 * "TASK_TYPE", the loader's levelNumber under "TASK_NUMBER" and NewMainActivity's organization id
 * under "organization". It then plays a right-in, left-out transition.
 */
package com.SyleNex.landingpage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.SyleNex.tasks.TaskLauncher;
import com.helloenglish.ielts.R;

class TaskLaunchClickListener implements View.OnClickListener {
    private final TaskImageUpdater imageUpdater;

    TaskLaunchClickListener(TaskImageUpdater t) {
        imageUpdater = t;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(imageUpdater.loader.activity, TaskLauncher.class);
        // Reads index 2 of level.getTasks(), so the level needs at least three tasks for this
        // lookup to succeed.
        int taskId = imageUpdater.level.getTasks()[2].getTaskType();
        Bundle bundle = new Bundle();
        bundle.putInt("TASK_TYPE", taskId);
        bundle.putInt("TASK_NUMBER", imageUpdater.loader.levelNumber);
        bundle.putInt("organization", NewMainActivity.getOrganizationId(imageUpdater.loader.activity));
        intent.putExtras(bundle);
        imageUpdater.loader.activity.startActivity(intent);
        // overridePendingTransition comes right after startActivity so that it applies to this
        // launch.
        imageUpdater.loader.activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }
}
