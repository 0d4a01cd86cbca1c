/*
 * Chooses the next task to suggest from the day's homework stored in preferences. Tiles that are
 * completed, of type 41, or already started today from a banner are skipped; with none left it
 * falls back to the course's first incomplete lesson. The homework and the started-task stack are
 * each read only when their stored date equals today's dd-MM-yyyy string, so both reset on a new
 * day without being deleted. insertNextTaskInStack appends to that stack and getNextTaskInfo reads
 * it, so inserting after a banner launch makes the next call move on to the following tile.
 */
package com.SyleNex.proMode;

import android.content.Context;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.landingpage.HomeworkUtility;
import com.SyleNex.settings.defaults.Defaults;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks the task the user should do next: the first open tile of today's homework (DAILY_HOMEWORK)
 * that has not been started from a next-task banner yet (NEXT_TASK_STACK), else the first lesson
 * of the course not completed.
 */
public class CANextTaskUtility {
    /**
     * Preferences key of a JSON object {date, tasks}, where tasks is an array of {taskNumber,
     * taskType}.
     */
    public static final String KEY_STACK = "NEXT_TASK_STACK";

    /** The first open tile of today's homework (speed games left out), or null. */
    public static JSONObject getNextTaskFromHWObjIFPossible(Context context) {
        // Unlike getNextTaskInfo, this does not consult the started-task stack.
        JSONArray tiles = todaysHomework(context);
        for (int i = 0; i < tiles.length(); i++) {
            JSONObject tile = tiles.optJSONObject(i);
            if (tile != null && !tile.optBoolean("taskCompleted") && tile.optInt("taskType") != 41) {
                return tile;
            }
        }
        return null;
    }

    /**
     * The next task as {taskNumber, taskType, calledFrom, source, position}. calledFrom, source and
     * position say where it is shown; they are returned with the task.
     */
    public static JSONObject getNextTaskInfo(Context context, String calledFrom, String source, int position) {
        JSONObject next = null;
        JSONArray tiles = todaysHomework(context);
        JSONArray stack = stack(context);
        // The loop stops at the first tile that passes, which keeps homework order.
        for (int i = 0; i < tiles.length() && next == null; i++) {
            JSONObject tile = tiles.optJSONObject(i);
            if (tile != null && !tile.optBoolean("taskCompleted") && tile.optInt("taskType") != 41
                    && !inStack(stack, tile.optInt("taskNumber"), tile.optInt("taskType"))) {
                next = tile;
            }
        }
        JSONObject info = new JSONObject();
        try {
            if (next != null) {
                info.put("taskNumber", next.optInt("taskNumber")).put("taskType", next.optInt("taskType"));
            } else {
                // With no eligible tile the suggestion is a lesson, marked by taskType 0.
                info.put("taskNumber", firstIncompleteLesson(context)).put("taskType", 0);
            }
            info.put("calledFrom", calledFrom).put("source", source).put("position", position);
        } catch (JSONException ignore) {
        }
        return info;
    }

    /** Records that the task was started from a next-task banner, for today. */
    public static void insertNextTaskInStack(Context context, int taskNumber, int taskType) {
        JSONArray stack = stack(context);
        // Duplicates are ignored, so starting the same task twice keeps a single entry.
        if (inStack(stack, taskNumber, taskType)) {
            return;
        }
        try {
            stack.put(new JSONObject().put("taskNumber", taskNumber).put("taskType", taskType));
            // Writing today's date with the stack replaces any earlier day's stack, because
            // stack() returned an empty array for it.
            Preferences.put(context, KEY_STACK, new JSONObject().put("date", today()).put("tasks", stack).toString());
        } catch (JSONException ignore) {
        }
    }

    private static int firstIncompleteLesson(Context context) {
        // Lessons are numbered from 1 to count for the current course.
        int count = Lesson.getNumberOfLessons(Defaults.getInstance(context).courseId, 0);
        for (int lesson = 1; lesson <= count; lesson++) {
            if (!HomeworkUtility.isTaskCompletd(context, lesson, 0, 0)) {
                return lesson;
            }
        }
        // When every lesson is complete the last lesson is returned, for example 5 out of 5; with
        // no lessons at all, 1.
        return Math.max(1, count);
    }

    private static JSONArray todaysHomework(Context context) {
        try {
            JSONObject homework = new JSONObject(Preferences.get(context, "DAILY_HOMEWORK", "{}"));
            // Homework saved on another day, or saved without an HW array, counts as no homework.
            if (today().equals(homework.optString("HomeWorkId")) && homework.optJSONArray("HW") != null) {
                return homework.getJSONArray("HW");
            }
        } catch (JSONException ignore) {
        }
        return new JSONArray();
    }

    private static JSONArray stack(Context context) {
        try {
            JSONObject stored = new JSONObject(Preferences.get(context, KEY_STACK, "{}"));
            if (today().equals(stored.optString("date"))) {
                // getJSONArray throws when tasks is missing, which falls into the catch and yields
                // an empty stack.
                return stored.getJSONArray("tasks");
            }
        } catch (JSONException ignore) {
        }
        return new JSONArray();
    }

    private static boolean inStack(JSONArray stack, int taskNumber, int taskType) {
        for (int i = 0; i < stack.length(); i++) {
            JSONObject task = stack.optJSONObject(i);
            if (task != null && task.optInt("taskNumber") == taskNumber && task.optInt("taskType") == taskType) {
                return true;
            }
        }
        return false;
    }

    private static String today() {
        // Day-month-year in the device's current time zone, using Locale.US so the stored string
        // compares equal whatever the device locale.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(Calendar.getInstance().getTime());
    }
}
