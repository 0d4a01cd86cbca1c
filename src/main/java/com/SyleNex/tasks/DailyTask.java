package com.SyleNex.tasks;

import android.content.Context;
import android.util.SparseArray;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.LevelTask;
import com.SyleNex.index.IndexLoader;
import com.SyleNex.settings.course.CAAdvancedCourses;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.entity.Level;
import com.SyleNex.tasks.entity.Task;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The user's daily progress through a course: the completed-task list of each course (preference
 * COMPLETED_TASK, {"completed_task": "{\"english_to_hindi\":[\"L-1\",\"S-1\"]}"}), the current day
 * (USER_CURRENTDAY, or USER_CURRENTDAY_B2B for an organization's course) and its levels.
 */
public class DailyTask {
    public static final String EMPTY_COMPLETED_TASK = "{\"completed_task\":{}}";

    public Context context;
    public Defaults defaults;

    public DailyTask(Context context) {
        this(context, Defaults.getInstance(context));
    }

    public DailyTask(Context context, Defaults defaults) {
        this.context = context;
        this.defaults = defaults;
    }

    public static String getCourseKey(String fromLanguage, String toLanguage) {
        return fromLanguage.toLowerCase(Locale.US) + "_to_" + toLanguage.toLowerCase(Locale.US);
    }

    public JSONObject getCompletedTaskMap() {
        try {
            String map = new JSONObject(Preferences.get(context, "COMPLETED_TASK", EMPTY_COMPLETED_TASK)).getString("completed_task");
            return new JSONObject(map);
        } catch (Exception e) {
            CAUtility.printStackTrace(e);
            return new JSONObject();
        }
    }

    public void saveCompletedTaskMap(JSONObject map) {
        try {
            JSONObject wrapper = new JSONObject();
            wrapper.put("completed_task", map.toString());
            Preferences.put(context, "COMPLETED_TASK", wrapper.toString());
        } catch (Exception e) {
            CAUtility.printStackTrace(e);
        }
    }

    public JSONArray getCompletedTasks() {
        return getCompletedTasks(defaults.fromLanguage, defaults.toLanguage);
    }

    public JSONArray getCompletedTasks(String fromLanguage, String toLanguage) {
        JSONArray tasks = getCompletedTaskMap().optJSONArray(getCourseKey(fromLanguage, toLanguage));
        return tasks == null ? new JSONArray() : tasks;
    }

    public boolean isTaskCompleted(String taskId) {
        JSONArray tasks = getCompletedTasks();
        for (int i = 0; i < tasks.length(); i++) {
            if (taskId.equals(tasks.optString(i))) return true;
        }
        return false;
    }

    /**
     * Adds the task to the current course's completed list. Returns true when it was not there
     * before.
     */
    public boolean updateCompletedTask(String taskId) {
        return updateCompletedTask(defaults.fromLanguage, defaults.toLanguage, 0, 0, taskId);
    }

    public boolean updateCompletedTask(String fromLanguage, String toLanguage, int fromLanguageId, int toLanguageId, String taskId) {
        JSONObject map = getCompletedTaskMap();
        String key = getCourseKey(fromLanguage, toLanguage);
        JSONArray tasks = map.optJSONArray(key);
        if (tasks == null) tasks = new JSONArray();
        for (int i = 0; i < tasks.length(); i++) {
            if (taskId.equals(tasks.optString(i))) return false;
        }
        tasks.put(taskId);
        try {
            map.put(key, tasks);
        } catch (Exception e) {
            CAUtility.printStackTrace(e);
            return false;
        }
        saveCompletedTaskMap(map);
        return true;
    }

    /**
     * Replaces the completed tasks with those the server holds ({"completed_task": progress}) and
     * moves the current day forward to match them.
     */
    public void repopulateCompletedTasks(Context context, String completedTask) {
        Preferences.put(context, "COMPLETED_TASK", completedTask);
        recalculateCurrentDay();
    }

    /**
     * Rebuilds the completed tasks from the user's earnings table, which login fills from the
     * server.
     */
    public void updateCompletedTasksFromCA() {
        new DatabaseInterface(context).repopulateCompletedTaskWithCoinsTable(context, Preferences.get(context, "USER_EMAIL", ""));
    }

    public void syncCompletedTasks() {
        updateCompletedTasksFromCA();
    }

    public int getDayFromCompletedTasks(JSONArray completedTasks) {
        return CAUtility.getCurrentDayFomCompletedTask(context, completedTasks) + 1;
    }

    public int getCurrentDay() {
        return Math.max(1, Preferences.get(context, "USER_CURRENTDAY", 1));
    }

    public int getCurrentDayForB2B(int organization) {
        int day = Preferences.get(context, "USER_CURRENTDAY_B2B", -1);
        if (day < 1) {
            day = getDayFromCompletedTasks(getCompletedTasks());
            Preferences.put(context, "USER_CURRENTDAY_B2B", day);
        }
        return day;
    }

    public int getCurrentDayForAdvancedLessons(int courseId) {
        return getDayFromCompletedTasks(getCompletedTasks(CAAdvancedCourses.getFromLanguage(courseId), CAAdvancedCourses.getToLanguage(courseId)));
    }

    /**
     * Sets the current day from the completed tasks; for the main course it never goes back.
     */
    public void recalculateCurrentDay() {
        int day = getDayFromCompletedTasks(getCompletedTasks());
        if (defaults.organizationId != 0) {
            Preferences.put(context, "USER_CURRENTDAY_B2B", day);
        } else {
            Preferences.put(context, "USER_CURRENTDAY", Math.max(day, Preferences.get(context, "USER_CURRENTDAY", 1)));
        }
    }

    /**
     * progress is the number of days done, so the current day is the one after it.
     */
    public void saveCurrentDayProgress(int progress) {
        Preferences.put(context, defaults.organizationId != 0 ? "USER_CURRENTDAY_B2B" : "USER_CURRENTDAY", progress + 1);
    }

    /**
     * Sets the current day from the completed tasks (reset: it may go back), or, when progress is
     * not -1, from the days done.
     */
    public void repopulateCurrentDayAsProgress(Context context, boolean reset, int progress) {
        if (progress != -1) {
            saveCurrentDayProgress(progress);
            return;
        }
        int day = getDayFromCompletedTasks(getCompletedTasks());
        String key = defaults.organizationId != 0 ? "USER_CURRENTDAY_B2B" : "USER_CURRENTDAY";
        Preferences.put(context, key, reset ? day : Math.max(day, Preferences.get(context, key, 1)));
    }

    /**
     * The lessons open to the user: the unlocked count (all with IS_UNLOCK_LESSONS), and never
     * fewer than the current day.
     */
    public JSONArray getUnlockedLesson(int organization) {
        SparseArray<ArrayList<LevelTask>> levels = LevelTask.get(null, organization);
        int count = Preferences.get(context, "IS_UNLOCK_LESSONS", false) ? levels.size() : Preferences.get(context, "UNLOCK_LESSON_COUNT", 25);
        count = Math.max(count, organization == 0 ? getCurrentDay() : getCurrentDayForB2B(organization));
        JSONArray unlocked = new JSONArray();
        for (int i = 1; i <= count; i++) unlocked.put(i);
        return unlocked;
    }

    public Level getLevel(int levelNumber, int organization) {
        ArrayList<LevelTask> tasks = LevelTask.get(null, organization).get(levelNumber);
        return getLevel(levelNumber, organization, tasks == null ? new ArrayList<LevelTask>() : tasks);
    }

    /**
     * A level of the course with its tasks as the lesson index builds them (IndexLoader): an
     * organization's level has one task per LevelTask row, any other level its lesson, sangria and
     * taco (or conversation) games. As in the index, a level is locked unless it is one of the
     * unlocked lessons (getUnlockedLesson).
     */
    public Level getLevel(int levelNumber, int organization, ArrayList<LevelTask> levelTasks) {
        Task[] tasks = new IndexLoader(context, null, this, organization).getLevelTasks(levelNumber, getCompletedTasks().toString(), levelTasks, null);
        return new Level(levelNumber, String.valueOf(levelNumber), tasks, levelNumber > getUnlockedLesson(organization).length(), false);
    }
}
