/*
 * Lists lessons the user can revise and starts one when it is tapped. onCreate finds the views and
 * calls loadRevisions, which turns on the refresh spinner and starts a RevisionLoadTask on the
 * thread pool. The task fills the shared revisionLessons array from the lesson history.
 * onPostExecute then either attaches a RevisionAdapter over that array or shows a toast when it is
 * empty, and in both cases hides the loading overlay after a delay. Tapping a row opens
 * TaskLauncher in revision mode for that lesson number and closes this screen.
 */
package com.SyleNex.settings;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.OldLessonCompletionHistory;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.TaskLauncher;
import com.helloenglish.ielts.R;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public class RevisionTab extends CAActivity {
    ListView revisionList;
    RelativeLayout loadingLayout;
    SwipeRefreshLayout refreshLayout;
    DatabaseInterface databaseInterface;
    Defaults defaults;
    RevisionLoadTask loadTask;
    /**
     * Holds lesson numbers. The background task replaces it, and the adapter reads it for its
     * count, items and titles.
     */
    JSONArray revisionLessons = new JSONArray();
    RelativeLayout backIcon;

    /**
     * Also wires the back icon, so it must run after onCreate has found backIcon.
     */
    private void loadRevisions() {
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Posting defers setRefreshing until the layout is attached, so the spinner shows on first
        // display.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        databaseInterface = new DatabaseInterface(this);

        // Cancels any task that is still running, so only one load writes revisionLessons at a
        // time.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new RevisionLoadTask();
        // Uses the thread pool so this load runs in parallel with other AsyncTasks instead of
        // queuing behind them on the serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadTask.execute();
        }
    }

    private void setupAdapter() {
        RevisionAdapter adapter = new RevisionAdapter();
        revisionList.setAdapter(adapter);
        revisionList.setOnItemClickListener(adapter);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revision_tab);
        revisionList = findViewById(R.id.choose_revision_level_list);
        loadingLayout = findViewById(R.id.loading_layout);

        refreshLayout = findViewById(R.id.pullToRefreshInLoading);

        defaults = Defaults.getInstance(getApplicationContext());
        backIcon = findViewById(R.id.backIcon);
        if (CAUtility.isTablet(this)) {
            TextView highscore = findViewById(R.id.title);

            highscore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
        loadRevisions();
    }

    /**
     * Returns true only when at least one lesson is due for revision; onPostExecute uses that
     * result to pick between the list and the toast.
     */
    public class RevisionLoadTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // Skips the queries if the task was cancelled or the activity was destroyed before it
            // started; both cases return false.
            if (!isCancelled() && !CAUtility.isActivityDestroyed(RevisionTab.this)) {
                // cutoff five days back from now
                long revisionScheduleTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(5L);
                // Computes the history aggregate before the revision list is fetched; its return
                // value is not used here.
                OldLessonCompletionHistory.getTotalDataAggregate(null, defaults.fromLanguageId);
                // Only lessons from before the cutoff are considered: five days is 5 × 86,400,000
                // = 432,000,000 ms before now.
                revisionLessons = OldLessonCompletionHistory.getRevisionLessonsForTheList(null, defaults.fromLanguageId, revisionScheduleTime, 10);
                Log.d("AggregateUpdateNew", "revision array is " + revisionLessons);
                return revisionLessons.length() == 0 ? false : true;
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            // Disables pull-to-refresh while loading so the user cannot start a second load.
            refreshLayout.setEnabled(false);
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            refreshLayout.setEnabled(true);
            // Stops the spinner half a second after cancellation, matching the delay used after a
            // normal finish.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    refreshLayout.setRefreshing(false);
                }
            }, 500);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            refreshLayout.setEnabled(true);
            if (result) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        refreshLayout.setRefreshing(false);
                    }
                }, 500);

                // Clears any overscroll header before the adapter is attached.
                revisionList.setOverscrollHeader(null);
                setupAdapter();

                // Hides the overlay 500 ms later so the list is drawn before it is revealed. Any
                // exception while hiding is ignored.
                loadingLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    loadingLayout.setVisibility(View.GONE);
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }, 500);
            } else {
                // An empty result, or a task that skipped its work, gives this message and no
                // adapter, so the list stays empty.
                Toast toast = Toast.makeText(getApplicationContext(), "You don't have any lessons to revise.", Toast.LENGTH_SHORT);
                CAUtility.setToastStyling(toast, getApplicationContext());
                Typeface currentLearningLanguageFont = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                if (currentLearningLanguageFont != null) {
                    CAUtility.setFontToAllTextView(RevisionTab.this, toast.getView(), currentLearningLanguageFont);
                }
                toast.show();

                loadingLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    loadingLayout.setVisibility(View.GONE);
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }, 500);
            }
        }
    }

    /**
     * Reads revisionLessons directly rather than keeping a copy, so it must only be attached after
     * the task has filled the array.
     */
    private class RevisionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        @Override
        public int getCount() {
            return revisionLessons.length();
        }

        @Override
        public Integer getItem(int position) {
            try {
                // Returns -1 if the entry at this position is not an int.
                return revisionLessons.getInt(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return -1;
        }

        /**
         * Every row has id 0; rows are told apart by position only.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and styles a row only when there is no recycled view. The font and the
            // tablet text size are applied once per inflated view, and the holder keeps the title
            // view for reuse.
            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.listview_revision_tab_selector_row, parent, false);
                holder = new ViewHolder();
                holder.lessonTitle = (TextView) convertView.findViewById(R.id.lessonTitle);
                Typeface currentLearningLanguageFont = Defaults.getSpecialLanguageTypeface(RevisionTab.this);
                if (currentLearningLanguageFont != null) {
                    CAUtility.setFontToAllTextView(RevisionTab.this, convertView, currentLearningLanguageFont);
                }
                if (CAUtility.isTablet(RevisionTab.this)) {
                    CAUtility.setFontSizeToAllTextView(RevisionTab.this, convertView);
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            int lessonNumber = getItem(position);
            // Fallback title, e.g. "Lesson Number 7", used when no Lesson exists for that number
            // in the current course.
            String lessonTitle = "Lesson Number " + lessonNumber;
            Lesson lesson = Lesson.get(lessonNumber, defaults.courseId, 0);
            if (lesson != null) {
                lessonTitle = lesson.getLessonTitle();
            }

            holder.lessonTitle.setText(lessonTitle);

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Passes the lesson number as TASK_NUMBER with revisionMode set. The other extras are
            // fixed at 0.
            Intent taskIntent = new Intent(RevisionTab.this, TaskLauncher.class);
            taskIntent.putExtra("organization", 0);
            taskIntent.putExtra("TASK_NUMBER", getItem(position).intValue());
            taskIntent.putExtra("TASK_TYPE", 0);
            taskIntent.putExtra("revisionMode", true);
            startActivity(taskIntent);
            // Finishes this screen so Back from the task does not return to the revision list.
            finish();
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }

        public class ViewHolder {
            TextView lessonTitle;
        }

    }
}
