/*
 * Fills a level's task rows in the detail view. It shows the second and third game containers
 * according to how many tasks there are, picks each row's icon from the task's completion state
 * (and for the third task also its type), and sets the third row's name. When getTouchStartY
 * exceeds 1.5, icons are set as scaled bitmaps; otherwise they are set straight from the resource.
 * It finally attaches TaskLaunchClickListener, which reads loader and level from this updater.
 */
package com.SyleNex.landingpage;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.tasks.entity.Level;
import com.SyleNex.tasks.entity.Task;
import com.helloenglish.ielts.R;

class TaskImageUpdater implements Runnable {
    final Task[] tasks;
    final Level level;
    final LevelInfoLoader loader;

    TaskImageUpdater(LevelInfoLoader l, Task[] t, Level level1) {
        loader = l;
        tasks = t;
        level = level1;
    }

    @Override
    public void run() {
        // Two tasks show gameContainer1. Three or more also show gameContainer2. With one task,
        // neither container is shown.
        if (tasks.length >= 2) {
            loader.activity.findViewById(R.id.gameContainer1).setVisibility(View.VISIBLE);
            if (tasks.length > 2) {
                loader.activity.findViewById(R.id.gameContainer2).setVisibility(View.VISIBLE);
            }
        }
        // Icons are chosen from level.getTasks(), while the counts and the third name come from
        // the tasks array. level.getTasks() needs at least one element.
        int firstTaskIconId = R.drawable.lessons_24px;
        if (level.getTasks()[0].isCompleted()) {
            firstTaskIconId = R.drawable.ic_done_black_48dp;
        }
        // Above 1.5 the icon is decoded to a square with sides of 24 × (getTouchStartY + 0.5),
        // truncated to int. Example: 2.0 gives 60, and 1.6 gives 50.4, which becomes 50.
        if (NewMainActivity.getTouchStartY(loader.activity) > 1.5) {
            int margin = (int) (24.0 * (NewMainActivity.getTouchStartY(loader.activity) + .5));
            Bitmap bitmap = CAUtility.getScaleBitmap(loader.activity.getResources(), firstTaskIconId, margin, margin);
            ((ImageView) loader.activity.findViewById(R.id.lessonImageInTask)).setImageBitmap(bitmap);
        } else {
            ((ImageView) loader.activity.findViewById(R.id.lessonImageInTask)).setImageResource(firstTaskIconId);
        }

        if (tasks.length >= 2) {
            int secondTaskIconId = R.drawable.cutting_chai_24px;
            if (level.getTasks()[1].isCompleted()) {
                secondTaskIconId = R.drawable.ic_done_black_48dp;
            }
            if (NewMainActivity.getTouchStartY(loader.activity) > 1.5) {
                int margin = (int) (24.0 * (NewMainActivity.getTouchStartY(loader.activity) + .5));
                Bitmap bitmap = CAUtility.getScaleBitmap(loader.activity.getResources(), secondTaskIconId, margin, margin);
                ((ImageView) loader.activity.findViewById(R.id.gameImageInTask1)).setImageBitmap(bitmap);
            } else {
                ((ImageView) loader.activity.findViewById(R.id.gameImageInTask1)).setImageResource(secondTaskIconId);
            }

            if (tasks.length > 2) {
                // Starts as the done icon and changes only when the third task is not completed.
                int thirdTaskIconId = R.drawable.ic_done_black_48dp;
                if (!level.getTasks()[2].isCompleted()) {
                    // task types 3 and 12 get the audio icon
                    if (level.getTasks()[2].getTaskType() == 3 || level.getTasks()[2].getTaskType() == 12) {
                        thirdTaskIconId = R.drawable.check_appaudio;
                    } else {
                        thirdTaskIconId = R.drawable.jumble_24px;
                    }
                }
                if (NewMainActivity.getTouchStartY(loader.activity) > 1.5) {
                    int margin = (int) (24.0 * (NewMainActivity.getTouchStartY(loader.activity) + .5));
                    Bitmap bitmap = CAUtility.getScaleBitmap(loader.activity.getResources(), thirdTaskIconId, margin, margin);
                    ((ImageView) loader.activity.findViewById(R.id.gameImageInTask2)).setImageBitmap(bitmap);
                } else {
                    ((ImageView) loader.activity.findViewById(R.id.gameImageInTask2)).setImageResource(thirdTaskIconId);
                }
                if (level.getTasks()[2].getTaskType() == 3 || level.getTasks()[2].getTaskType() == 12) {
                    // name2 is looked up inside gameContainer2 and set to the third entry of the
                    // tasks array.
                    TextView name = ((TextView) loader.activity.findViewById(R.id.gameContainer2).findViewById(R.id.name2));
                    name.setText(tasks[2].getTaskName());
                } else {
                    TextView name = ((TextView) loader.activity.findViewById(R.id.gameContainer2).findViewById(R.id.name2));
                    name.setText(tasks[2].getTaskName());
                }
            }
        }
        // The click listener is attached to gameContainer2 whatever the task count.
        loader.activity.findViewById(R.id.gameContainer2).setOnClickListener(new TaskLaunchClickListener(this));
    }
}
