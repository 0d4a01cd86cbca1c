/*
 * Shows past online teacher sessions, merged from TeacherSessionInfo and StudentSessionInfo
 * records and sorted newest first, and opens a session's recording when its row is tapped. On
 * creation the views are looked up, then setupListeners wires the controls and starts a
 * LoadSessionsTask that rebuilds the sessions list off the UI thread and hands it to the list
 * adapter. After the first load, pendingRefresh triggers a single refreshSessions call;
 * pull-to-refresh and the refresh icon also queue a FetchOldSessionsHistory job while online. Sync
 * results arrive as local broadcasts on SYNC_CHATSESSION_ACTION, and SyncReceiver handles them by
 * starting a new load or by stopping the spinner. onResume and onStop register and unregister that
 * receiver and cancel or restart a running load.
 */
package com.SyleNex.teachers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.analytics.CAMixPanel;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.StudentSessionInfo;
import com.SyleNex.database.entity.TeacherSessionInfo;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.student.SessionInfo;
import com.helloenglish.ielts.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;

/**
 * Activity class to show a online teacher to student session history.
 */

public class CATeacherChatSessionHistory extends CAActivity {
    /**
     * Action string that SyncReceiver is registered for in onResume, so broadcasts must use
     * exactly this value to be delivered here.
     */
    public static final String SYNC_CHATSESSION_ACTION = "com.syleNex.chatSessionHistory.sync";
    public RelativeLayout backButton;
    public ListView sessionList;
    public ImageView refreshIcon;
    public SwipeRefreshLayout refreshLayout;
    public RelativeLayout loadingLayout;
    /**
     * True from setupListeners until the end of the first load, which then calls refreshSessions
     * once; later loads started by SyncReceiver see false and do not queue another fetch.
     */
    public boolean pendingRefresh = false;
    /**
     * The load currently in flight, if any; every place that starts a new one cancels the old one
     * first, and a null value means no load is pending.
     */
    public LoadSessionsTask loadTask;
    /**
     * Replaced with a fresh list on each load rather than cleared, so an adapter keeps showing its
     * old list until updateAdapter passes it the new one.
     */
    public ArrayList<SessionInfo> sessions = new ArrayList<>();
    public SyncReceiver syncReceiver;
    /**
     * Held for the whole of doInBackground, so two loads on the thread pool rebuild the list one
     * after the other.
     */
    private final Object sessionsLock = new Object();

    /**
     * Force the list to refresh by fetching the sessions again.
     */
    public final void refreshSessions() {
        // Offline, nothing is queued and the spinner stays as it is.
        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            FetchOldSessionsHistory.enqueueWork(this, new Intent());
            // The spinner is turned on half a second later, after the fetch has been queued.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            }, 500);
        }
    }


    /**
     * Set the global listeners for the views.
     */
    public final void setupListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The swipe shows the spinner half a second later in both branches; offline, a
                // second post turns it off again and a network-error toast is shown instead.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                    }
                }, 500);
                if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                    FetchOldSessionsHistory.enqueueWork(CATeacherChatSessionHistory.this, new Intent());
                } else {
					/* Stop the pull-down refresh */
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                        }
                    }, 500);

                    sessionList.setOverscrollHeader(null);
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.network_error_1, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, getApplicationContext());
                    Typeface tf = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                    if (tf != null) {
                        CAUtility.setFontToAllTextView(CATeacherChatSessionHistory.this, toast.getView(), tf);
                    }
                    toast.show();
                }
            }
        });
        // Tapping the icon queues the same fetch as the swipe, spinning the icon as a sign of
        // progress; the spin is removed by the load and sync callbacks.
        refreshIcon.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                        }
                    }, 500);

                    // Starts the rotation from the anim resources; onCancelled, onPostExecute and
                    // SyncReceiver clear it with setAnimation(null).
                    Animation rotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
                    refreshIcon.startAnimation(rotation);
                    FetchOldSessionsHistory.enqueueWork(CATeacherChatSessionHistory.this, new Intent());
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), R.string.network_error_1, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, getApplicationContext());
                    Typeface tf = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                    if (tf != null) {
                        CAUtility.setFontToAllTextView(CATeacherChatSessionHistory.this, toast.getView(), tf);
                    }
                    toast.show();
                }
            }
        });

        // Dims the icon to half opacity while a finger is down or moving and restores full opacity
        // on any other action; returning false leaves the event unconsumed so the click listener
        // still fires.
        refreshIcon.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    refreshIcon.setAlpha(0.5f);
                } else {
                    refreshIcon.setAlpha(1.0f);
                }
                return false;
            }
        });

        // Tracks the back tap and then goes through onBackPressed, so the slide-out transition
        // below also applies here.
        backButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                CAMixPanel.track("Article: Back Press", "", "");
                CATeacherChatSessionHistory.this.onBackPressed();
            }
        });

        // Same press-dimming as the refresh icon, again returning false so the click is not
        // swallowed.
        backButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    backButton.setAlpha(0.5f);
                } else {
                    backButton.setAlpha(1.0f);
                }
                return false;
            }
        });


        /* Set the flag of pending refresh to true. After the first load its duly taken care of. */
        pendingRefresh = true;

        // The listener returns false, so touches on this view are not consumed and pass on as
        // usual.
        findViewById(R.id.touchScreen).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // Cancels any earlier load before starting the initial one, so only one task reference is
        // tracked.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        loadTask = new LoadSessionsTask();

        Log.d("SessionList", "Called 2");
        // executeOnExecutor runs the task on the shared thread pool from Honeycomb on; older
        // releases fall back to execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
        } else {
            loadTask.execute(new Void[]{});
        }
    }

    /**
     * Creates the adapter on the first call and also installs it as the item click listener; later
     * calls only swap in the current sessions list.
     */
    public final void updateAdapter() {
        if (sessionList.getAdapter() != null) {
            ((OldHistoryListAdapter) sessionList.getAdapter()).refreshList(sessions);
        } else {
            OldHistoryListAdapter adapter = new OldHistoryListAdapter(sessions);
            sessionList.setAdapter(adapter);
            sessionList.setOnItemClickListener(adapter);
        }
    }

    @Override
    public void onBackPressed() {
        // The transition override follows super so that the left-in, right-out slide replaces the
        // default exit animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_teacher_chat_session);

        // The views must be found before setupListeners, because the listeners and
        // LoadSessionsTask.onPreExecute, which runs at once on this thread, use them.
        backButton = (RelativeLayout) findViewById(R.id.backIcon);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        refreshIcon = (ImageView) findViewById(R.id.refreshIcon);
        sessionList = (ListView) findViewById(R.id.sessionHistoryList);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);

		/* Show the 'loading' view after a delay of ~500 ms. */
        loadingLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            loadingLayout.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }, 500);
        // Starts the first load, so the list comes from stored records before any network fetch is
        // queued.
        setupListeners();
        CAAnalyticsUtility.sendScreenName(this, "TeacherReviewOldSessions");
    }

    /**
     * Adapter over a list of SessionInfo that also serves as the list's item click handler,
     * opening a session's recording when present.
     */
    public class OldHistoryListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        public ArrayList<SessionInfo> sessions;

        /**
         * Keeps the list reference it is given; refreshList replaces it when a new load finishes.
         */
        public OldHistoryListAdapter(ArrayList<SessionInfo> sessions) {
            this.sessions = sessions;
        }

        @Override
        public int getCount() {
            Log.d("SessionHist", "Size: " + sessions.size());
            return sessions.size();
        }

        @Override
        public SessionInfo getItem(int position) {
            SessionInfo info = sessions.get(position);
            Log.d("RECORDDING", position + ";Inf is " + info);
            return info;
        }

        @Override
        public long getItemId(int position) {
            // Row ids come from the session object's hashCode.
            return sessions.get(position).hashCode();
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder;
            // Inflates and styles a row only when there is no recycled view, storing its views in
            // a ViewHolder tag so reused rows skip the findViewById lookups.
            if (row == null) {
                row = getLayoutInflater().inflate(R.layout.listitem_teachersession_history, parent, false);
                if (CAUtility.isTablet(getApplicationContext())) {
                    CAUtility.setFontSizeToAllTextView(getApplicationContext(), row);
                }
                holder = new ViewHolder();
                holder.sessionName = (TextView) row.findViewById(R.id.sessionName);
                holder.sessionDate = (TextView) row.findViewById(R.id.sessionDate);
                holder.contentView = (RelativeLayout) row.findViewById(R.id.contentView);
                Typeface tf = Defaults.getSpecialLanguageTypeface(CATeacherChatSessionHistory.this);
                if (tf != null) {
                    CAUtility.setFontToAllTextView(CATeacherChatSessionHistory.this, row, tf);
                }
                if (CAUtility.isTablet(CATeacherChatSessionHistory.this)) {
                    CAUtility.setFontSizeToAllTextView(CATeacherChatSessionHistory.this, row);
                }
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            SessionInfo info = getItem(position);
            Log.d("RECORDDING", "info is " + info.toString());
            // Any other failure while filling the row is logged and the row is still returned as
            // far as it was filled.
            try {
                String topic = info.topicName;
                // A blank or null topic falls back to "Teacher Session".
                if (topic == null || !CAUtility.isValidString(topic.trim())) {
                    topic = "Teacher Session";
                }

                // Setting session time
                String sessionStartTime = info.sessionStartTime;
                String startTimeUTC = sessionStartTime;
                String startTimeLocal = sessionStartTime;

                // Start times are stored as "yyyy-MM-dd HH:mm:ss" in GMT and shown in the device
                // zone. For example, 10:00:00 GMT appears as 15:30:00 on a device set to UTC+5:30.
                // If parsing fails, the date text is cleared.
                try {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    df.setTimeZone(TimeZone.getTimeZone("GMT"));
                    Date date = df.parse(startTimeUTC);

                    SimpleDateFormat outdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    outdf.setTimeZone(TimeZone.getDefault());
                    String formattedDate = outdf.format(date);
                    startTimeLocal = formattedDate;
                    Log.d("SessionTimeLOCAL", " 1: " + startTimeLocal + " ; " + date.getTime());

                    holder.sessionDate.setText(startTimeLocal);
                } catch (Exception e) {
                    holder.sessionDate.setText("");
                    e.printStackTrace();
                }
                holder.sessionName.setText(topic);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return row;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SessionInfo info = getItem(position);
            // Cancels any pending load before leaving, and clears the reference, so onResume will
            // not restart it on return.
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }

            if (info != null) {
                try {
                    String recording = info.recording;
                    Log.d("RECORDDING", "recording is " + recording);
                    // Only sessions with a non-empty recording open anything; for the rest a tap
                    // does nothing.
                    if (!TextUtils.isEmpty(recording)) {
                        // The recording is passed as the url extra, with isCalledFromApp set to
                        // the string "true", and the screen slides in from the right.
                        Intent intent = new Intent(CATeacherChatSessionHistory.this, NewDeeplinkUtility.class);
                        intent.putExtra("isCalledFromApp", "true");
                        intent.putExtra("url", recording);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                } catch (Exception e) {

                }
            }
        }

        /**
         * Swaps the backing list and asks the list to redraw with it.
         */
        public void refreshList(ArrayList<SessionInfo> newSessions) {
            this.sessions = newSessions;
            notifyDataSetChanged();
        }

        public class ViewHolder {
            public TextView sessionName;
            public TextView sessionDate;
            public RelativeLayout contentView;
        }
    }


    /**
     * Loads the session list: onPreExecute disables refresh controls, doInBackground rebuilds and
     * sorts the list under sessionsLock, and onPostExecute or onCancelled re-enables them and
     * stops the spinner.
     */
    public class LoadSessionsTask extends AsyncTask<Void, Void, Boolean> {


        @Override
        public void onPreExecute() {


			/* Disable the buttons. */
            refreshLayout.setEnabled(false);
            // Both controls stay disabled until onPostExecute or onCancelled runs, so a second
            // refresh cannot be started by hand mid-load.
            refreshIcon.setEnabled(false);


        }

        @Override
        public Boolean doInBackground(Void... arg0) {
            Log.d("SessionList", "Inside doInBKG");
            synchronized (sessionsLock) {
            // A cancelled task or a destroyed activity skips the rebuild and reports false,
            // leaving the current list untouched.
            if (!isCancelled() && !CAUtility.isActivityDestroyed(CATeacherChatSessionHistory.this)) {
                sessions = new ArrayList<>();
                ArrayList<TeacherSessionInfo> list1;
                try {
                    // A JSONException from either source is logged and that source is skipped, so
                    // the list can still hold records from the other one.
                    list1 = TeacherSessionInfo.get(null);
                    for (int i = 0; i < list1.size(); i++) {
                        Log.d("RECORDDING", "sesson : " + list1.get(i).toString());
                    }
                    sessions.addAll(list1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ArrayList<StudentSessionInfo> list;
                try {
                    list = StudentSessionInfo.get(null);
                    for (int i = 0; i < list.size(); i++) {
                        Log.d("StudetSessionHistory", "sesson : " + list.get(i).toString());
                    }
                    sessions.addAll(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                for (int i = 0; i < sessions.size(); i++) {
                    Log.d("StudetSessionHistory", "Before : " + sessions.get(i).toString());
                }
                // Exchange sort into descending start time, so the newest session comes first. For
                // start times 3, 7, 5: i=0 swaps 3 and 7 to give 7, 3, 5; i=1 swaps 3 and 5 to
                // give 7, 5, 3.
                for (int i = 0; i < sessions.size(); i++) {
                    for (int j = i + 1; j < sessions.size(); j++) {
                        if (sessions.get(i).getSessionStartTime() < sessions.get(j).getSessionStartTime()) {
                            swapSessions(i, j);
                        }
                    }
                }
                for (int i = 0; i < sessions.size(); i++) {
                    Log.d("StudetSessionHistory", "After: " + sessions.get(i).toString());
                }
                Log.d("RECORDDING", "After all " + sessions.size());
                for (int i = 0; i < sessions.size(); i++) {
                    Log.d("RECORDDING", "VALALA : " + sessions.get(i).toString());
                }
                // An empty list reports false, which sends onPostExecute to the branch that shows
                // the offline message or triggers the pending refresh.
                if (sessions.size() == 0) {
                    return false;
                }

                return true;
            }
            return false;
            }
        }

        /**
         * Runs instead of onPostExecute after cancel, such as when onStop or a new load cancels
         * this one, so controls and spinner are restored without touching the list.
         */
        @Override
        public void onCancelled(Boolean result) {


			/* Enable the buttons again */
            refreshLayout.setEnabled(true);
            refreshIcon.setEnabled(true);


            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            }, 500);
            refreshIcon.setAnimation(null);
        }

        @Override
        public void onPostExecute(Boolean result) {


			/* Enable the buttons again */
            refreshLayout.setEnabled(true);
            refreshIcon.setEnabled(true);

            // On success the new list goes to the adapter, the spinner and icon spin stop, and the
            // loading view is hidden half a second later.
            if (result) {

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                }, 500);

                sessionList.setOverscrollHeader(null);
                refreshIcon.setAnimation(null);
                updateAdapter();

				/*
				 * Hide the 'loading' view after a delay of ~500 ms.
				 */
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
                // The first successful load queues one network fetch; its result comes back
                // through SyncReceiver.
                if (pendingRefresh) {
                    refreshSessions();
                    pendingRefresh = false;
                }
            } else {

                // With no data and no connection, the user is told to reconnect; with a
                // connection, the first empty load still triggers the pending fetch.
                if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Check your internet connection and refresh this list.", Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, getApplicationContext());
                    Typeface tf = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                    if (tf != null) {
                        CAUtility.setFontToAllTextView(CATeacherChatSessionHistory.this, toast.getView(), tf);
                    }
                    toast.show();
                } else {
                    if (pendingRefresh) {
                        refreshSessions();
                        pendingRefresh = false;
                    }
                }
                // In both no-data cases the loading view is hidden after the same half-second
                // delay.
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

        /**
         * Exchanges two entries of the outer sessions list in place; used only by the sort in
         * doInBackground.
         */
        public final void swapSessions(int i, int j) {
            SessionInfo tempInfo = sessions.get(i);
            sessions.set(i, sessions.get(j));
            sessions.set(j, tempInfo);
        }

    }

    /**
     * Handle the result of the session history sync.
     */
    public class SyncReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The message extra chooses the outcome: exactly "Success" reloads the list, "empty"
            // in any letter case just stops the spinner, and anything else, including a missing
            // extra, shows a connection-error toast.
            String messageString = intent.getStringExtra("message");
            if ("Success".equals(messageString)) {
                // A load in flight is cancelled so the reload reads the records after the sync.
                if (loadTask != null) {
                    loadTask.cancel(true);
                    loadTask = null;
                }
                loadTask = new LoadSessionsTask();

                Log.d("SessionList", "Called 1");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
                } else {
                    loadTask.execute(new Void[]{});
                }
            } else if ("empty".equalsIgnoreCase(messageString)) {
				/* Stop the pull-down refresh */
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                }, 500);
                // Removing the animation stops the icon spinning, since no load follows.
                refreshIcon.setAnimation(null);
            } else {
                // Any message other than the two above is treated as a failed sync.
                Toast toast = Toast.makeText(getApplicationContext(), "Unable to connect to Lingo-Example server.", Toast.LENGTH_SHORT);
                CAUtility.setToastStyling(toast, getApplicationContext());
                Typeface tf = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                if (tf != null) {
                    CAUtility.setFontToAllTextView(CATeacherChatSessionHistory.this, toast.getView(), tf);
                }
                toast.show();

				/* Stop the pull-down refresh */
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                }, 500);
                refreshIcon.setAnimation(null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only when none is held; onStop unregisters it and clears the
        // field, so each resume registers it once.
        if (syncReceiver == null) {
            syncReceiver = new SyncReceiver();

		/* Add the broadcast receiver for local broadcasts */
            IntentFilter intentFilter = new IntentFilter(SYNC_CHATSESSION_ACTION);
            LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, intentFilter);
        }
        // Start the load again if onStop cancelled it.
        if (loadTask != null && loadTask.isCancelled()) {
            // Unlike the other start sites, this always uses the thread-pool executor with no SDK
            // check.
            loadTask = new LoadSessionsTask();
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here means broadcasts sent while the screen is stopped are not received.
        if (syncReceiver != null) {
            LocalBroadcastManager.getInstance(CATeacherChatSessionHistory.this).unregisterReceiver(syncReceiver);
            syncReceiver = null;
        }
        // Only a running load is cancelled, and its reference is kept so onResume can see
        // isCancelled and start a new one.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
    }
}
