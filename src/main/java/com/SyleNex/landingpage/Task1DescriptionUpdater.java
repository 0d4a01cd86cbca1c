/*
 * On the UI thread, fills task1View and then shows it. If lesson multiplayer is enabled, the level
 * has more than two tasks and its task at index 1 has type 1 or 2, a fixed multiplayer text is
 * shown; otherwise the pattern is filled with the coins still to earn.
 */
package com.SyleNex.landingpage;

import android.view.View;

import com.SyleNex.common.CAUtility;
import com.SyleNex.tasks.entity.Level;
import com.SyleNex.tasks.entity.Task;
import com.helloenglish.ielts.R;

import java.util.Locale;

public class Task1DescriptionUpdater implements Runnable {
    public final LevelInfoLoader loader;
    public final Task[] tasks;
    public final Level level;
    public final String pattern;
    public final int count;
    public final int subtract;


    public Task1DescriptionUpdater(LevelInfoLoader loader, Task[] tasks,Level level, String pattern, int count, int subtract) {
        this.loader = loader;
        this.tasks = tasks;
        this.level = level;
        this.pattern = pattern;
        this.count = count;
        this.subtract = subtract;
    }

    @Override
    public void run() {
        if (CAUtility.isLessonMultiplayerEnabled(loader.activity) &&tasks.length > 2 && (level.getTasks()[1].getTaskType() == 1 || level.getTasks()[1].getTaskType() == 2)) {
            this.loader.task1View.setText(this.loader.activity.getString(R.string.multiPlayer_des));
        } else {
            // count is the game's coin total and subtract the earned coins, with -1 treated as 0;
            // e.g. 50 and 20 show 30, while 50 and -1 show 50.
            this.loader.task1View.setText(String.format(Locale.US, pattern, count - (subtract == -1 ? 0 : subtract)));
        }
        this.loader.task1View.setVisibility(View.VISIBLE);

    }
}
