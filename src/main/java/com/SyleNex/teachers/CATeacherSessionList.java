package com.SyleNex.teachers;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.helloenglish.ielts.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen that lists teacher sessions. The list is parsed from the JSON held in sessionJson, off
 * the UI thread.
 */
public class CATeacherSessionList extends CAActivity {

    public SwipeRefreshLayout refreshLayout;
    public ListView listView;
    public ProgressBar progressBar;
    public SessionLoadTask loadTask;

    // Dummy data json
    public String sessionJson = "{\"success\":[{\"delayTime\":23,\"gcmId\":\"YOUR_GCM_REGISTRATION_ID\",\"status\":\"ACTIVE\",\"startedAt\":\"\",\"userEmail\":\"learner@mail.example\",\"endTime\":\"2017-04-03 10:21:24\",\"ttl\":\"\",\"teacherEmail\":\"teacher@app.example\",\"startTime\":\"2017-04-03 09:51:24\",\"currentTime\":\"2017-04-03 09:51:47\",\"sessionId\":1491213084,\"createdAt\":\"2017-04-03 15:21:24\",\"topicId\":1,\"teacherId\":1}]}";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_session_list);

        listView = (ListView)findViewById(R.id.list);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Show the refreshing indicator after half a second.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                    }
                }, 500);

                // Hide the refreshing indicator after half a second.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                }, 500);
            }
        });

        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Cancels any load still held before starting a new one, so only one task delivers results
        // to the list.
        if(loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new SessionLoadTask();
        // Runs on the thread pool instead of the default serial executor, so other AsyncTasks in
        // the app do not delay this load.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * View adapter for the ListView to show all the sessions.
     */
    public class SessionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        public JSONArray sessions;

        public class ViewHolder {
            public TextView titleView;
            public TextView descriptionView;
        }

        public SessionAdapter(JSONArray sessions) {
            this.sessions = sessions;
        }


        @Override
        public int getCount() {
            // The sessions array must not be null, because getCount is called as soon as the
            // adapter is attached.
            return this.sessions.length();
        }

        @Override
        public JSONObject getItem(int position) {
            return this.sessions.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).hashCode();
        }

        /**
         * Replace the current session list with the new list.
         * @param sessions New list of sessions.
         */
        public void updateSessions(JSONArray sessions) {
            this.sessions = sessions;
            notifyDataSetChanged();
        }

        /**
         * Find, create and return a view for item represented by the position parameter.
         * @param position Adapter position of the item for which the view is required.
         * @param convertView Current view available for reuse. Can be null.
         * @param parent List view in which the view will be put.
         * @return A value which can be put inside the parent list.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row already carries its ViewHolder as a tag, so findViewById runs only
            // once per inflated row.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.two_line_list_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
                viewHolder.descriptionView = (TextView) convertView.findViewById(R.id.description);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            JSONObject session = getItem(position);
            // Titles come from the position, not from session data: position 0 shows "Session 1".
            // Numbering follows the array order.
            viewHolder.titleView.setText("Session " + ( position + 1 ));
            // Shows an empty string when a session has no "startTime".
            viewHolder.descriptionView.setText(session.optString("startTime"));

            return convertView;
        }


        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            getItem(position);
        }
    }

    /**
     * Parses the session list in a background thread so as not to
     * block the UI thread.
     */
    public class SessionLoadTask extends AsyncTask<Void, Void, JSONArray> {


        @Override
        public JSONArray doInBackground(Void... params) {
            try {
                // If the task was cancelled before it started, do nothing.
                if (isCancelled()) {
                    return null;
                }

                JSONObject jsonObject = new JSONObject(sessionJson);
                // Throws if "success" is missing or is not an array, which ends in the catch and a
                // null result.
                JSONArray sessions = jsonObject.getJSONArray("success");

                // The task was cancelled while parsing.
                if (isCancelled()) {
                    return null;
                }

                return sessions;
            } catch (Exception ex) {
                if(CAUtility.isDebugModeOn) {
                    ex.printStackTrace();
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(JSONArray sessions) {
            // A null or empty result leaves any existing adapter and rows untouched.
            if (sessions != null && sessions.length() > 0) {
                SessionAdapter adapter = (SessionAdapter) listView.getAdapter();
                if (adapter == null) {
                    // Create the adapter and attach it to the list.
                    adapter = new SessionAdapter(sessions);

                    listView.setAdapter(adapter);
                    // The click listener is attached only once, together with the adapter. Later
                    // loads reuse both.
                    listView.setOnItemClickListener(adapter);
                } else {
                    // About to change the data inside the adapter.
                    adapter.updateSessions(sessions);
                }
            }

            // Hide the progress bar.
            progressBar.setVisibility(View.GONE);
        }
    }
}
