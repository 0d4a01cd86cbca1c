/*
 * Builds the search index list off the main thread by loading the current course's lessons for a
 * query and turning them into JSON rows whose level_type codes match IndexDefinitions. An empty
 * query gives a heading row, every lesson, and a shortcut row after each block of 25 lessons. A
 * non-empty query keeps the lessons whose title contains it, or gives a single not-found text row.
 * The result reaches the listener through onPostExecute; a cancelled load instead posts
 * onListLoadCancelled to the main thread.
 */
package com.SyleNex.search;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchIndexLoader extends AsyncTask<Object, Void, JSONArray> {
    public Context context;
    public OnListLoadListener listener;
    /**
     * Stays empty unless the first execute argument is a String; it is also handed back to the
     * listener with the result.
     */
    public String query = "";

    public SearchIndexLoader(Context context, OnListLoadListener listener, DailyTask dailyTasks) {
        // Keeps the application context, which outlives any screen that started the task.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    public JSONArray doInBackground(Object... params) {
        if (params != null)
            if (params.length > 0) {
                if (params[0] != null && params[0] instanceof String) {
                    query = (String) params[0];
                }
            }

        JSONArray output = new JSONArray();
        // lessons of the current course matching the query
        Defaults defaults = Defaults.getInstance(context);
        ArrayList<Lesson> lessons = Lesson.get(defaults.courseId, 0, query);

        // If Lesson.get returns nothing, an empty array is returned at once, with no heading and
        // no not-found row, even for a non-empty query.
        int noOfLessons = lessons.size();

        // if there are no lessons
        if (noOfLessons == 0)
            return output;

        // The heading row uses code 1, TYPE_TEXT, and is added only for the full, unfiltered
        // index.
        if (query.isEmpty() && !isCancelled()) {
            try {
                JSONObject lvl = new JSONObject();
                lvl.put(IndexDefinitions.KEY_LEVEL_TYPE, 1);
                lvl.put(IndexDefinitions.KEY_LEVEL_TEXT, context.getString(R.string.index_advanced_lesson));
                output.put(lvl);
            } catch (JSONException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        }
        for (int i = 0; i < noOfLessons && !isCancelled(); i++) {
            try {
                int lessonNumber = lessons.get(i).getLessonNumber();
                String lessonTitle = lessons.get(i).getLessonTitle();
                JSONObject lesson = new JSONObject();
                lesson.put(IndexDefinitions.KEY_LESSON_TITLE, lessonTitle);
                // Code 0 is TYPE_LESSON.
                lesson.put(IndexDefinitions.KEY_LEVEL_TYPE, 0);
                lesson.put(IndexDefinitions.KEY_LESSON_NUMBER, lessonNumber);

                // Matching is a case-insensitive substring test under US rules, so the query
                // "Verb" keeps a lesson titled "Past verbs".
                if (query.isEmpty() || lessonTitle.toLowerCase(Locale.US).contains(query.toLowerCase(Locale.US))) {
                    if (!isCancelled())
                        output.put(lesson);
                }
            } catch (JSONException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
            // shortcut entry after every 25 lessons of the unfiltered list
            if ((i + 1) % 25 == 0 && i < noOfLessons - 1 && query.isEmpty() && !isCancelled()) {
                // Code 7 is TYPE_SHORTCUT; with 60 lessons, shortcuts follow lessons 25 and 50,
                // and with exactly 50 only lesson 25, because no shortcut is added after the last
                // lesson.
                try {
                    JSONObject shortCut = new JSONObject();
                    shortCut.put(IndexDefinitions.KEY_LEVEL_TYPE, 7);
                    output.put(shortCut);
                } catch (JSONException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
            }
        }

        // Checked again because the loop may have stopped early; the cancel callback is posted to
        // the main looper because this method runs on a worker thread.
        if (isCancelled()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onListLoadCancelled();
                    }
                }
            });
        } else if (!query.isEmpty() && output.length() == 0) {
            // A non-empty query that kept no lessons gets one text row (code 1) carrying the
            // not-found message.
            try {
                JSONObject nomatch = new JSONObject();
                nomatch.put(IndexDefinitions.KEY_LEVEL_TYPE, 1);
                nomatch.put(IndexDefinitions.KEY_LEVEL_TEXT, context.getString(R.string.index_search_not_found));
                output.put(nomatch);
            } catch (JSONException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        }
        return output;
    }

    @Override
    public void onPostExecute(JSONArray result) {
        // Runs on the main thread and, as AsyncTask does, only for a task that was not cancelled.
        if (listener != null) {
            listener.onListLoaded(result, query);
        }
    }

    /**
     * Receives the loaded index list or the cancellation of the load
     */
    public interface OnListLoadListener {
        /**
         * The list holds the JSON rows built above; the query is the filter that was used, empty
         * for the full index.
         */
        void onListLoaded(JSONArray list, String query);

        void onListLoadCancelled();
    }
}
