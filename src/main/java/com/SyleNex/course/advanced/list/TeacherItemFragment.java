package com.SyleNex.course.advanced.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CATextWatcher;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.DeviceUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.course.advanced.service.PremiumTeacherListDownload;
import com.SyleNex.database.entity.TeacherListDB;
import com.SyleNex.database.entity.TeacherSessionInfo;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.premium.credits.P2Credit;
import com.SyleNex.premium.credits.P2CreditsManager;
import com.SyleNex.purchase.CABuyCreditActivity;
import com.SyleNex.teachers.CAChatWithTeachers;
import com.SyleNex.teachers.CAFindTeacherActivityNew;
import com.SyleNex.teachers.FetchOldSessionsHistory;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must implement OnListFragmentInteractionListener, or onAttach throws.
 * FilterDataTask also casts the host to TeacherListActivity to show its phone query dialog. The
 * static fields mValues, pendingObject, testTime and sessionStartTime outlive any one instance.
 * onCreate resets the filter lists, while the session fields keep their last values until a new
 * server answer overwrites them.
 */
public class TeacherItemFragment extends Fragment {

    /**
     * Request code for CABuyCreditActivity, used by both the buy button and the purchase dialog.
     * onActivityResult matches it together with RESULT_OK to add the purchased amount to
     * totalCredits.
     */
    public static final int BUY_CREDIT_REQUEST = 5454;
    /**
     * Local broadcast action that TeacherListSyncReceiver listens for. A "message" extra equal to
     * "Success", in any letter case, marks the sync as done and reloads the rows from the
     * database.
     */
    public static final String SYNC_TEACHER_ACTION = "com.syleNex.teacherList.sync";
    /**
     * Argument key for the column count: a value of 1 or less gives a vertical linear list, and
     * any larger value gives a grid with that many columns.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Backing list that the adapter renders and every task rebuilds. Rebuilds put headerItem first
     * when it exists and then insert historyItem at index 1. Pending or active session rows go to
     * index 1 once the list holds more than two rows. Rows with itemType 1 are the only ones
     * trackVisibleItems reports. Background tasks change this list from worker threads, and UI
     * callbacks read it.
     */
    public ArrayList<TeacherListDB> items;
    public int columnCount = 1;
    public TeacherItemRecyclerViewAdapter adapter;
    public OnListFragmentInteractionListener listener;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public Button buyButton;
    public String topicName = "";
    /**
     * Set after the first FetchOldSessionsHistory job is enqueued, so refreshOldSessions requests
     * old sessions at most once per fragment while the local session table stays empty.
     */
    public boolean oldSessionsRequested = false;
    /**
     * Remaining private-class credits. getCreditBalance sets it to max minus taken, a purchase
     * result adds to it, and the value is copied into historyItem for display.
     */
    public float totalCredits;
    /**
     * Each task field keeps the last task started, so that its load method can cancel it before
     * starting another.
     */
    public TeacherListTask teacherListTask;
    public SessionListTask sessionListTask;
    public FilterDataTask filterDataTask;
    public FilteredTeacherListTask filteredListTask;
    public LinearLayout footerLayout;
    /**
     * Maps a list position to whether a TeacherInList event has already been sent while that
     * position stayed on screen. trackVisibleItems writes true after sending and false once the
     * row leaves the visible range. Both trackVisibleItems and onStop lock on this object.
     */
    public SparseBooleanArray itemTrackedMap;
    /**
     * Range passed to the last trackVisibleItems call; a scroll that leaves both ends unchanged
     * does no work.
     */
    public int firstVisiblePosition, lastVisiblePosition;
    public RelativeLayout searchIcon;
    /**
     * Start time, in epoch milliseconds, of the last session whose start string parsed, read as
     * GMT; timerTask subtracts the current time from it. Because the field is static, a value set
     * by one instance is seen by every other instance.
     */
    public static long testTime;
    public EditText searchBox;
    /**
     * Full list of filter options: one header entry per category followed by its items, with ids
     * numbered in order from 0. FilterDataTask builds it only while it is null or empty, so status
     * flags set by onActivityResult persist between runs. onCreate nulls it so that each new
     * fragment builds it again.
     */
    public static List<TeacherFilterItem> mValues;
    /**
     * Selected filter options, with a summary entry at index 0 whose id and title hold the
     * selection count; the carousel adapter shows this list.
     */
    public List<TeacherFilterItem> mFilterValues;
    public ImageView filterIcon;
    public View divideFilterView;
    public RecyclerView filterList;
    public View bottomShadow;
    public TeacherFilterCarouselItemRecyclerViewAdapter filterCarouselAdapter;
    /**
     * Last "data" array the server sent for a pending session state. teacherChatSessionState
     * replaces it only when such an array is present, so otherwise an older array stays.
     */
    public static JSONArray pendingObject;
    /**
     * filterJson maps a category to an array of selected option titles and is sent as the filter
     * parameter. filterData maps each category to its option labels, read from saved preferences
     * or built from defaults.
     */
    public JSONObject filterJson, filterData;
    public TeacherListSyncReceiver teacherListReceiver;
    public ImageView closeSearchIcon;
    public LinearLayout searchBar;
    public Button searchBarCircle;
    public RelativeLayout topHeader;
    /**
     * Raw start-time string of the last session the tasks or activeSession looked at, parsed with
     * the pattern yyyy-MM-dd HH:mm:ss in GMT.
     */
    public static String sessionStartTime = "";
    public ChatSessionSyncReceiver chatSessionReceiver;
    /**
     * Background looper and handler that run timerTask. startTimeHandler creates them, and each
     * stop path removes the task and nulls timerHandler.
     */
    public HandlerThread timeHandlerThread;
    /**
     * Set when the sync broadcast reports success. While it stays false, each SessionListTask
     * finish enqueues another teacher-list download when the device is online.
     */
    public boolean syncSucceeded;
    public boolean isVisible = true;
    public Handler timerHandler;
    /**
     * headerItem has itemType 2 and carries the how-it-works and video texts. historyItem has
     * itemType 4 and carries the credit total and the past-session count.
     */
    public TeacherListDB headerItem,historyItem;
    /**
     * Pending-session rows (itemType 3) built by the last filter task. refreshOldSessions and
     * onActivityResult check whether the first of these rows is in items to decide where
     * historyItem goes.
     */
    public ArrayList<TeacherListDB> pendingItems;
    public String howItWorks, videoText;
    /**
     * True while the search box holds text; the text watcher sets it on every change, and closing
     * search clears it.
     */
    public boolean isSearching = false;
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public TeacherItemFragment() {
    }

    /**
     * Stores the column count and topic name as arguments. It does not set the
     * showReviewOldSessions flag, which getCreditBalance, refreshOldSessions and the purchase
     * result all require before they touch historyItem or credits.
     */
    @SuppressWarnings("unused")
    public static TeacherItemFragment newInstance(int columnCount,@Nullable String topicName) {
        TeacherItemFragment fragment = new TeacherItemFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        args.putString("topicName", topicName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keeps the host as the listener handed to each adapter. A host that does not implement the
     * interface makes attaching fail with a RuntimeException naming the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            listener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null topicName argument leaves the default empty string in place.
        if (getArguments() != null) {
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
            if (getArguments().getString("topicName") != null) {
                topicName = getArguments().getString("topicName");
            }
        }

        // mValues is static and would otherwise keep the option list and selection flags of an
        // earlier fragment. Clearing it makes FilterDataTask rebuild the options with nothing
        // selected.
        mValues = null;
        mFilterValues = null;

    }

    /**
     * Binds every view, wires the header, search and buy controls, picks the layout manager,
     * registers the sync receiver and starts loadData. The receiver registered here is removed in
     * onDestroyView, pairing the two calls once per view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        buyButton = (Button) view.findViewById(R.id.buy);
        footerLayout = (LinearLayout) view.findViewById(R.id.footerLayout);
        searchIcon = (RelativeLayout) view.findViewById(R.id.searchIcon);
        searchBox = (EditText) view.findViewById(R.id.searchBox);
        filterIcon = (ImageView) view.findViewById(R.id.filterIcon);
        divideFilterView = (View) view.findViewById(R.id.divideFilter);
        bottomShadow = (View) view.findViewById(R.id.bottomShadow);
        filterList = (RecyclerView) view.findViewById(R.id.filterList);
        closeSearchIcon = (ImageView) view.findViewById(R.id.closeSearchBar);
        searchBar = (LinearLayout) view.findViewById(R.id.searchBar);
        searchBarCircle = (Button) view.findViewById(R.id.searchBarCircle);
        topHeader = (RelativeLayout) view.findViewById(R.id.topHeader);
        View backButton = view.findViewById(R.id.backIcon);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isAdded()){
                    return;
                }
                getActivity().onBackPressed();
            }
        });
        // Opens TeacherFilterActivity with request code 525; onActivityResult turns its
        // "statusArray" of selected option ids into filterJson. The bottom_in_200ms transition
        // applies only if the fragment is still attached after the launch.
        filterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isAdded()) {
                    return;
                }
                Intent intent = new Intent(getActivity(), TeacherFilterActivity.class);
                startActivityForResult(intent, 525);
                if (!isAdded()) {
                    return;
                }
                getActivity().overridePendingTransition(R.anim.bottom_in_200ms, 0);

            }
        });
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Grows the search circle from zero to full size around a pivot at 95% of its
                // width and half its height, so over 200 ms it opens from near its right edge.
                ScaleAnimation anim = new ScaleAnimation(0,1,0,1, Animation.RELATIVE_TO_SELF,0.95f, Animation.RELATIVE_TO_SELF, .5f);
                anim.setDuration(200);
                anim.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        searchBarCircle.clearAnimation();
                        if (!isAdded()) {
                            return;
                        }
                        searchBar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                        searchBarCircle.setVisibility(View.GONE);
                        searchBox.setVisibility(View.VISIBLE);
                        closeSearchIcon.setVisibility(View.VISIBLE);
                        topHeader.setVisibility(View.GONE);
                        searchBox.requestFocus();
                        if (!isAdded()) {
                            return;
                        }
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(searchBox, 0);

                    }
                });
                searchBarCircle.startAnimation(anim);
                searchBarCircle.setVisibility(View.VISIBLE);
                searchBar.setVisibility(View.VISIBLE);
                // Clearing the text fires the watcher with an empty string. That resets
                // isSearching and reapplies an empty adapter filter before the user types.
                searchBox.setText("");

            }
        });

        closeSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing hides the keyboard and text box first. It then shrinks the circle back
                // toward the same pivot when DeviceUtility allows animation, or hides the bar at
                // once otherwise; in both cases the top header returns.
                searchBox.clearFocus();
                hideKeyboard();
                searchBox.setVisibility(View.GONE);
                closeSearchIcon.setVisibility(View.GONE);
                if (!isAdded()) {
                    return;
                }
                searchBar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
                if (!isAdded()) {
                    return;
                }
                if(DeviceUtility.canAnimate(getActivity())) {
                    ScaleAnimation anim = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.95f, Animation.RELATIVE_TO_SELF, .5f);
                    anim.setDuration(200);
                    anim.setAnimationListener(new CAAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            searchBarCircle.clearAnimation();
                            searchBarCircle.setVisibility(View.GONE);
                            searchBar.setVisibility(View.GONE);


                        }
                    });

                    searchBarCircle.setVisibility(View.VISIBLE);
                    searchBarCircle.startAnimation(anim);
                    topHeader.setVisibility(View.VISIBLE);
                }else{
                    searchBarCircle.setVisibility(View.GONE);
                    searchBar.setVisibility(View.GONE);
                    topHeader.setVisibility(View.VISIBLE);

                }
                // Search state ends here: isSearching goes false and the adapter filter is rerun
                // with an empty query, matching the state before search opened.
                isSearching = false;
                adapter.getFilter().filter("");

            }
        });
        searchBox.addTextChangedListener(new CATextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every keystroke reruns the adapter's filter with the full current text. Any
                // exception is swallowed and printed only in debug mode, such as one raised while
                // the adapter is still null because no static data has loaded.
                try {
                    isSearching = charSequence.length() > 0;
                    adapter.getFilter().filter(charSequence.toString());
                }catch (Exception e){
                    if(CAUtility.isDebugModeOn){
                        e.printStackTrace();
                    }
                }
            }
        });
        Context context = view.getContext();


        // The single-column case uses NoPredictiveLayoutManager, so whole-list refreshes run
        // without predictive animations and layout exceptions are printed instead of thrown.
        if (columnCount <= 1) {
            recyclerView.setLayoutManager(new NoPredictiveLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Both casts work for either layout manager because GridLayoutManager extends
                // LinearLayoutManager. The first and last visible adapter positions go to
                // trackVisibleItems on every scroll callback.
                LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView
                        .getLayoutManager());
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                LinearLayoutManager layoutManager2 = ((LinearLayoutManager) recyclerView
                        .getLayoutManager());
                int firstVisibleItem = layoutManager2
                        .findFirstVisibleItemPosition();

                trackVisibleItems(firstVisibleItem, lastVisibleItem);

            }
        });
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is sent first and any exception from it is caught, so a
                // tracking error does not stop the purchase screen from opening.
                try {
                    CAAnalyticsUtility.sendEvent("Teacher", "BuyCreditClicked", "BuyCreditClicked");
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }

                }

                if (!isAdded()) {
                    return;
                }
                Intent intent = new Intent(getActivity(), CABuyCreditActivity.class);
                startActivityForResult(intent, BUY_CREDIT_REQUEST);
                if (!isAdded()) {
                    return;
                }
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        
        // Created before any scroll callback can reach trackVisibleItems, which synchronizes on
        // this object.
        itemTrackedMap = new SparseBooleanArray();

        teacherListReceiver = new TeacherListSyncReceiver();
        // Registered with LocalBroadcastManager, so only broadcasts sent inside the app through
        // that manager reach it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(teacherListReceiver, new IntentFilter(SYNC_TEACHER_ACTION));


        // Loading starts as soon as the view exists. Every later step runs from task callbacks,
        // the sync receiver or the filter result.
        loadData();

        return view;
    }

    /**
     * Builds the list in two phases. First, cached JSON under TEACHER_STATIC_DATA gives a fresh
     * list holding only the header, a new adapter and a SessionListTask. Then, when online, a
     * thread fetches the static data again, caches it, and on the UI thread either replaces index
     * 0 with a new header or, if the list is still empty, builds it and starts SessionListTask. So
     * with a cache the session load runs once, from the cache phase; without a cache it waits for
     * the fetch.
     */
    public void loadData() {
        if (!isAdded()) {
            return;
        }
        String data = Preferences.get(getActivity(), "TEACHER_STATIC_DATA", "");

        if(CAUtility.isValidString(data)){

            JSONObject staticData = null;
            // Unparsable cached text leaves staticData null, which skips the whole cache phase and
            // leaves the list to the network fetch.
            try {
                staticData = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(staticData != null){

                howItWorks = staticData.optString("howItWorks");
                videoText = staticData.optString("videoText");
                headerItem = new TeacherListDB();
                headerItem.itemType = 2;
                headerItem.extraString = howItWorks;
                headerItem.extraTitle = videoText;
                // A new list and adapter replace whatever was shown before, so refreshList
                // restarts from a header-only list.
                items = new ArrayList<TeacherListDB>();
                items.add(headerItem);
                if (!isAdded()) {
                    return;
                }
                adapter = new TeacherItemRecyclerViewAdapter(recyclerView, getActivity(), items, listener, topicName);
                recyclerView.setAdapter(adapter);
                Log.i("TeacherListTesting", "12header added to list listsize = " + items.size() + " list = " + items);

                loadSessionList();
            }
        }

        if (!isAdded()) {
            return;
        }
        if (CAUtility.isConnectedToInternet(getActivity())) {

            // getStaticData runs on this plain thread, off the UI thread. The fields howItWorks
            // and videoText are written here and then read inside the UI runnable.
            Thread fetchThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    JSONObject staticData = CAFindTeacherActivityNew.getStaticData(getActivity());

                    if(staticData != null){
                        if (!isAdded()) {
                            return;
                        }
                        Preferences.put(getActivity(),"TEACHER_STATIC_DATA",staticData.toString());
                        videoText = staticData.optString("videoText");
                        howItWorks = staticData.optString("howItWorks");
                        if(!isAdded()){
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                headerItem = new TeacherListDB();
                                headerItem.itemType = 2;
                                headerItem.extraString = howItWorks;
                                headerItem.extraTitle = videoText;

                                // A non-empty list is assumed to hold the header at index 0, so
                                // only that row is swapped and refreshed. An empty or absent list
                                // means the cache phase did not run, so the full load starts here
                                // instead.
                                if(items != null && items.size() != 0){
                                    items.set(0, headerItem);

                                    adapter.refreshItemAtIndex(items, 0, topicName);

                                }else{
                                    items = new ArrayList<>();
                                    items.add(headerItem);
                                    adapter = new TeacherItemRecyclerViewAdapter(recyclerView, getActivity(), items, listener, topicName);
                                    recyclerView.setAdapter(adapter);
                                    loadSessionList();
                                }
                            }
                        });
                    }
                }
            });
            fetchThread.start();

        } else {

            // Offline, only a toast appears; the cache phase above may already have shown the
            // header and cached rows.
            CAUtility.showToast(getString(R.string.network_error_1));
        }
    }

    /**
     * Cancels any earlier run and starts TeacherListTask, which only checks the session state and
     * does not rebuild items. timerTask calls this once the pending start time has passed.
     */
    public final void loadTeacherList() {
        if (teacherListTask != null) {
            teacherListTask.cancel(true);
        }

        teacherListTask = new TeacherListTask();
        teacherListTask.executeOnExecutor(CAUtility.THREAD_POOL_EXECUTOR);
    }

    /**
     * Cancelling the running SessionListTask first means only the newest database load delivers
     * its result, because AsyncTask skips onPostExecute for cancelled tasks.
     */
    public final void loadSessionList() {

        if (sessionListTask != null) {
            sessionListTask.cancel(true);
        }

        sessionListTask = new SessionListTask();
        sessionListTask.executeOnExecutor(CAUtility.THREAD_POOL_EXECUTOR);
    }

    /**
     * Starts FilterDataTask, which rebuilds rows from the local database, prepares filter options
     * and checks the session state; hideFooter uses it to return to the unfiltered list.
     */
    public final void loadFilterOptions() {
        if (filterDataTask != null) {
            filterDataTask.cancel(true);
        }

        filterDataTask = new FilterDataTask();
        filterDataTask.executeOnExecutor(CAUtility.THREAD_POOL_EXECUTOR);
    }

    /**
     * Does nothing when the carousel is already gone. measure(0, 0) passes unspecified specs to
     * get the carousel's natural height, and the carousel slides down by that height over 300 ms.
     * fillAfter holds it off-screen until the end listener hides it.
     */
    public final void collapseFilterList() {
        if (filterList.getVisibility() == View.GONE) {
            return;
        }

        filterList.clearAnimation();
        filterList.setVisibility(View.VISIBLE);
        filterList.measure(0, 0);
        TranslateAnimation anim = new TranslateAnim(
                0.0f, 0.0f, 0, filterList.getMeasuredHeight());
        anim.setFillAfter(true);
        anim.setDuration(300);
        anim.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                filterList.clearAnimation();
                filterList.setVisibility(View.GONE);


            }
        });
        filterList.startAnimation(anim);
        bottomShadow.setVisibility(View.GONE);

    }

    /**
     * Stops work tied to this view: the filter task, the pending-session timer and its thread, and
     * the sync receiver. When the activity is already gone, the method returns before
     * unregistering.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (filterDataTask != null) {
            filterDataTask.cancel(true);
        }
        if(timerHandler != null){
            timerHandler.removeCallbacks(timerTask);
            timerHandler = null;
        }
        if (timeHandlerThread != null) {
            timeHandlerThread.quit();
            timeHandlerThread = null;
        }
        if ( teacherListReceiver != null ) {
            if(getActivity() == null){
                return;
            }
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(teacherListReceiver);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Adapters created after detach receive a null listener.
        listener = null;
    }

    /**
     * The null check prevents a second registration. onStop unregisters the receiver and nulls it,
     * so each start registers a new one for chat session sync broadcasts.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (chatSessionReceiver == null) {
            chatSessionReceiver = new ChatSessionSyncReceiver();
            if(!isAdded()){
                return;
            }
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(chatSessionReceiver, new IntentFilter("com.teacher.chat.session.sync"));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (chatSessionReceiver != null) {
            if(getActivity() == null){
                return;
            }
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(chatSessionReceiver);
            chatSessionReceiver = null;
        }

        // Writes false under keys 0 to size−1 while holding the same lock as the tracking thread.
        // Positions under those keys then send their TeacherInList event again when next seen
        // after a restart.
        if (itemTrackedMap != null && itemTrackedMap.size() > 0) {
            synchronized (itemTrackedMap) {
                for (int i = 0; i < itemTrackedMap.size(); i++) {
                    itemTrackedMap.put(i, false);
                }
            }
        }

    }

    /**
     * Reloads everything through loadData, including a new adapter when cached static data exists.
     */
    public void refreshList() {
        loadData();
    }


    /**
     * When the search bar is open, this closes it and returns false so the caller can consume the
     * back press; true lets normal back handling go on. callOnClick, available from API 15, runs
     * the close listener directly, while older devices use performClick.
     */
    public boolean isBackPressedEnable() {
        if (searchBar.getVisibility() == View.VISIBLE) {
            if (Build.VERSION.SDK_INT >= 15) {
                closeSearchIcon.callOnClick();
            } else {
                closeSearchIcon.performClick();
            }
            return false;
        }
        return true;

    }

    /**
     * Checks only the server session state and maps it to a result code: 2 active, 3 pending, 5
     * empty state, 1 any other state, 4 offline, and 0 when cancelled or detached. An empty state
     * means the request failed, the reply did not parse, or it had no success object. The
     * background step leaves items unchanged.
     */
    public class TeacherListTask extends AsyncTask<Void, Void, Integer> {
        @Override
        public Integer doInBackground(Void... params) {
            if (isCancelled()) {
                return 0;
            }
            if (!isAdded()) {
                return 0;
            }
            if (CAUtility.isConnectedToInternet(getActivity())) {
                if (!isAdded()) {
                    return 0;
                }
                String check = teacherChatSessionState(getActivity());
                if("true".equalsIgnoreCase(check))
                    return 2;
                else if("pending".equalsIgnoreCase(check))
                    return 3;
                else if("".equalsIgnoreCase(check))
                    return 5;
                else
                    return 1;
            }

            return 4;
        }


        @Override
        public void onPostExecute(Integer result) {
            super.onPostExecute(result);

            progressBar.setVisibility(View.GONE);
            if (result == 2) {
                activeSession();
            } else if (result == 3) {
                // testTime is set below from each entry's start time, and the timer compares
                // against it.
                if (pendingObject != null && pendingObject.length() > 0) {


                    // The old timer is removed first, so that startTimeHandler below leaves only
                    // one handler posting timerTask.
                    if (timerHandler != null) {
                        timerHandler.removeCallbacks(timerTask);
                        timerHandler = null;
                    }
                    JSONObject timeObj;
                    // Each valid entry overwrites sessionStartTime and testTime, so the last entry
                    // with a parsable start time decides when the timer fires. For example,
                    // entries starting at 10:00 and then at 09:30 leave testTime at 09:30.
                    for(int j = 0; j < pendingObject.length(); j++){
                        timeObj = pendingObject.optJSONObject(j);
                        if(timeObj != null) {
                            String topic = timeObj.optString("topicName", getString(R.string.default_topic_text));
                            if (!CAUtility.isValidString(topic.trim())) {
                                topic = getString(R.string.default_topic_text);
                            }
                            sessionStartTime = timeObj.optString("startTime");
                            int timeTTL = timeObj.optInt("ttl");
                            // ttl is divided by 60 with integer division, so 1800 gives "30
                            // minutes" and 90 gives "1 minutes".
                            String mins = timeTTL / 60 + " minutes";
                            if (CAUtility.isValidString(sessionStartTime)) {
                                SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                                try {
                                    // Parsing as GMT makes testTime an absolute epoch value, so
                                    // the comparison with the current time in timerTask does not
                                    // depend on the device time zone. An unparsable string keeps
                                    // the previous testTime.
                                    timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                                    testTime = timeFormat.parse(sessionStartTime).getTime();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    startTimeHandler();
                }
            } else if ( result == 4 ) {

                CAUtility.showToast(getString(R.string.network_error_1));

            } else if (result == 5 ) {
                CAUtility.showToast("Unable to connect to Hello-English server.");
            }

        }
    }

    /**
     * Fetches teachers matching a filter and rebuilds items from them. strings[0] is the
     * filterJson text, which is posted with the user id to getActiveTeacherList. After the rows
     * are built, the task updates the history card and credits, inserts the card at index 1, and
     * asks for the session state, building pending-session rows when the state is pending. Result
     * codes match TeacherListTask.
     */
    public class FilteredTeacherListTask extends AsyncTask<String, Void, Integer> {
        @Override
        public Integer doInBackground(String... strings) {
            if (isCancelled()) {
                return 0;
            }

            String filterString = strings[0];
            ArrayList<TeacherListDB> teacherList = null;
            try {
                ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
                params.add(new CAServerParameter("teacher", "true"));
                params.add(new CAServerParameter("filter", filterString));

                params.add(new CAServerParameter("email", UserEarning.getUserId(getActivity())));
                if (!isAdded()) {
                    return 0;
                }
                String response = CAServerInterface.callPHPActionSync(getActivity(), "getActiveTeacherList", params);
                // Any failure in the request or in JSON parsing lands in the catch below with
                // teacherList still null. The list is then rebuilt with only the header and the
                // later cards.
                JSONObject jsonObj = new JSONObject(response);
                Log.d("teacherListTopic", "jsosn is " + jsonObj);
                if (jsonObj.has("success")) {

                    JSONArray jsonArray = jsonObj.optJSONArray("success");

                    // A success key that does not hold an array gives an empty, non-null list,
                    // which adds no rows.
                    teacherList = new ArrayList<TeacherListDB>();

                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject teacherObj = jsonArray.optJSONObject(i);

                            if (teacherObj != null) {
                                TeacherListDB teacher = new TeacherListDB();
                                teacher.email = teacherObj.optString("email");
                                teacher.name = teacherObj.optString("name");
                                teacher.image = teacherObj.optString("image");
                                teacher.speciality = teacherObj.optString("speciality");
                                teacher.rating = teacherObj.optString("rating");
                                teacher.id = teacherObj.optString("teacherId");
                                teacher.reviews = teacherObj.optInt("reviews");
                                // is_online comes from the server here, while SessionListTask sets
                                // the same field to 0 for rows loaded from the local table.
                                teacher.isOnline = teacherObj.optInt("is_online");
                                teacher.education = teacherObj.optString("education");
                                teacher.nativeLanguage = teacherObj.optString("nativeLanguage");
                                teacher.otherLanguages = teacherObj.optString("otherLanguages");
                                teacher.topic = teacherObj.optString("topics");
                                teacher.totalSession = teacherObj.optInt("totalSession");
                                teacher.helloScore = teacherObj.optString("helloScore");
                                teacher.certifled = teacherObj.optString("certified");
                                teacher.price = teacherObj.optString("price");
                                teacher.sessionTime = teacherObj.optString("sessionTime");
                                teacher.city = teacherObj.optString("city");
                                teacher.country = teacherObj.optString("country");
                                teacher.teacherType = teacherObj.optString("techerType");
                                teacher.classesTaken = teacherObj.optString("classesTaken");
                                teacher.courseTaught = teacherObj.optString("coursesTaught");
                                teacher.videoUrl = teacherObj.optString("videoUrl");
                                teacher.aboutme = teacherObj.optString("aboutMe");
                                teacher.totalExp = teacherObj.optString("totalExperience");
                                teacher.helloCode = teacherObj.optString("helloCode");

                                // isDemoAvailable is set only when a demoPrice object is present.
                                // Its isDemoAvailable string must equal "true" exactly to give 1;
                                // any other value gives 0.
                                JSONObject demoObj = teacherObj.optJSONObject("demoPrice");
                                if (demoObj != null) {
                                    String demoPrice = demoObj.optString("isDemoAvailable");

                                    Log.d("TcherDemoCHanges", "teacherObj is " + teacherObj + ":" + demoPrice);
                                    if (demoPrice.equals("true")) {
                                        teacher.isDemoAvailable = 1;
                                    } else {
                                        teacher.isDemoAvailable = 0;
                                    }
                                }

                                teacherList.add(teacher);
                            }
                        }
                    }

                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }

            // Rebuild order is the header first when it exists, then all fetched teachers; an
            // empty result leaves just the header.
            if (items == null) {
                items = new ArrayList<TeacherListDB>();
            }
            items.clear();
            if (headerItem != null) {
                items.add(headerItem);
            }
            if (teacherList != null && teacherList.size() > 0) {
                items.addAll(teacherList);
            }
            // With refresh set to false, this only updates historyItem's count or enqueues the
            // old-session fetch. The row itself is inserted below, after credits are read.
            refreshOldSessions(false);
            Log.i("TeacherListTesting", "f1. history added to list listsize = " + items.size() + " list = " + items);
            Log.i("TeacherListTesting", "f1. history added to list histroyItem = " + historyItem);
            if( !isAdded()) {
                return 0;
            }
            if (CAUtility.isConnectedToInternet(getActivity())) {
                // getCreditBalance may create historyItem and sets its credit total; the card then
                // goes to index 1, right after the header. This insert needs at least one row
                // already in items.
                getCreditBalance();
                if(historyItem != null){
                    items.add(1, historyItem);
                }
                if (!isAdded()) {
                    return 0;
                }
                String check = teacherChatSessionState(getActivity());
                // The state check runs after the list is built, so the pending rows below are
                // inserted around the rows already in place.
                if("true".equalsIgnoreCase(check))
                    return 2;
                else if("pending".equalsIgnoreCase(check)) {
                    if (pendingObject != null && pendingObject.length() > 0) {
                        pendingItems = new ArrayList<TeacherListDB>();
                        JSONArray dataJsonArray = new JSONArray();
                        JSONObject pendingJsonObj, dataJsonObj;
                        // Each pending entry becomes a type-3 card with date, local time, topic
                        // and duration. It also becomes a JSON record with the start time in
                        // milliseconds, teacher name, avatar and topic. Entries with an empty or
                        // unparsable start time are skipped.
                        for(int j = 0; j < pendingObject.length(); j++) {
                            pendingJsonObj = pendingObject.optJSONObject(j);
                            if (pendingJsonObj != null) {
                                dataJsonObj = new JSONObject();
                                String topic = pendingJsonObj.optString("topicName", getString(R.string.default_topic_text));
                                if (!CAUtility.isValidString(topic.trim())) {
                                    topic = getString(R.string.default_topic_text);
                                }
                                sessionStartTime = pendingJsonObj.optString("startTime");
                                int timeTTL = pendingJsonObj.optInt("ttl");
                                String mins = timeTTL / 60 + " minutes";
                                String teacherName = pendingJsonObj.optString("name");
                                String teacherAvatar = pendingJsonObj.optString("avatar");
                                if (CAUtility.isValidString(sessionStartTime)) {
                                    SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                                    Date parse = null;
                                    try {
                                        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                                        parse = timeFormat.parse(sessionStartTime);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    if (parse != null) {
                                        testTime = parse.getTime();
                                        String date = CAUtility.getDateFormat(testTime);
                                        String time = CAUtility.getFormattedTimeHHMM(testTime);
                                        TeacherListDB pendingTeacherList = new TeacherListDB();
                                        pendingTeacherList.itemType = 3;
                                        pendingTeacherList.pendingDate = date;
                                        pendingTeacherList.pendingTime = time;
                                        pendingTeacherList.pendingTopic = topic;
                                        pendingTeacherList.pendingDuration = mins;
                                        try {
                                            dataJsonObj.put("time", testTime);
                                            dataJsonObj.put("name", teacherName);
                                            dataJsonObj.put("avatar", teacherAvatar);
                                            dataJsonObj.put("topic", topic);
                                            dataJsonArray.put(dataJsonObj);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        pendingItems.add(pendingTeacherList);
                                    }
                                }
                            }
                        }
                        if (pendingItems != null && pendingItems.size() > 0 ){
                            if(items != null) {
                                // With more than two rows, the pending cards go to index 1, ahead
                                // of the history card and the teachers; otherwise they are
                                // appended. For example, header, history and five teachers (seven
                                // rows) put two pending cards at indexes 1 and 2 and push history
                                // to index 3. Header and history alone get the cards after them.
                                if (items.size() > 2) {
                                    items.addAll(1, pendingItems);
                                } else {
                                    items.addAll(pendingItems);
                                }
                            }

                           // The records are saved as {"data": [...]} under
                           // CHECK_FOR_PENDING_SESSION; teacherChatSessionState resets that key to
                           // an empty object for the other states.
                           if (dataJsonArray.length() > 0){
                               JSONObject sessions = new JSONObject();
                               try {
                                   sessions.put("data", dataJsonArray);
                                   if(isAdded()) {
                                       Preferences.put(getActivity(), "CHECK_FOR_PENDING_SESSION", sessions.toString());
                                   }
                               } catch (JSONException e) {
                                   e.printStackTrace();
                               }
                           }

                        }
                    }
                    // Code 3 is returned for a pending state even when no card could be built;
                    // onPostExecute then starts the timer only when pending cards exist.
                    return 3;
                }
                else if("".equalsIgnoreCase(check))
                    return 5;
                else
                    return 1;
            }
            return 4;
        }


        @Override
        public void onPostExecute(Integer result) {
            super.onPostExecute(result);

            progressBar.setVisibility(View.GONE);
            Log.i("TeacherListTesting", "f2. history added to list histroyItem = " + historyItem);
            if (adapter == null) {
                if (!isAdded()) {
                    return;
                }
                adapter = new TeacherItemRecyclerViewAdapter(recyclerView, getActivity(), items, listener, topicName);
                recyclerView.setAdapter(adapter);
            } else {
                recyclerView.stopScroll();
                adapter.refreshAllItem(items, topicName);
            }
            adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {


                }
            });
            if (result == 2) {
                // For an active session, this task opens the chat screen and finishes the
                // activity, while FilterDataTask only adds an active-session card.
                openActiveChatScreen();
            } else if (result == 3) {
                if (pendingObject != null && pendingObject.length() > 0 && pendingItems != null && pendingItems.size() > 0) {
                    startTimeHandler();
                }
            } else if ( result == 4 ) {

                CAUtility.showToast(getString(R.string.network_error_1));

            } else if (result == 5 ) {


                CAUtility.showToast("Unable to connect to Hello-English server.");

            }

        }
    }

    /**
     * Rebuilds the unfiltered list from the local teacher table and prepares the filter options
     * once. It then follows the same credit, history and session-state steps as
     * FilteredTeacherListTask. Its onPostExecute also shows the search icon and may ask the host
     * to show a phone-number dialog.
     */
    public class FilterDataTask extends AsyncTask<Void, Void, Integer> {
        @Override
        public Integer doInBackground(Void... voids) {
            if (isCancelled()) {
                return 0;
            }

            if (items == null) {
                items = new ArrayList<TeacherListDB>();
            }
            items.clear();
            if (headerItem != null) {
                items.add(headerItem);
            }
            // Rows come from TeacherListDB.getList without the isOnline reset that SessionListTask
            // applies.
            items.addAll(TeacherListDB.getList());
            try {
                if (!isAdded()) {
                    return 0;
                }
                // Saved options under TEACHER_FILTER_DATA take precedence; without them, the
                // built-in set below is used. Each category maps option labels to an integer that
                // becomes the option's count.
                String filter = Preferences.get(getActivity(), "TEACHER_FILTER_DATA", "");

                if (CAUtility.isValidString(filter)) {
                    filterData = new JSONObject(filter);
                } else {
                    filterData = new JSONObject();
                    JSONObject speciality = new JSONObject();
                    speciality.put("Teenager", 1);
                    speciality.put("Business", 2);
                    speciality.put("IELTS", 3);
                    speciality.put("Children", 4);
                    speciality.put("to teach", 5);
                    filterData.put("speciality", speciality);

                    JSONObject city = new JSONObject();
                    city.put("Boston, US", 1);
                    city.put("Jaipur, India", 2);
                    city.put("Pennsylvania, US", 3);
                    filterData.put("city", city);

                    JSONObject price = new JSONObject();
                    price.put("$1 - $5", 1);
                    price.put("$5 - $10", 2);
                    price.put("$10 - $50", 3);
                    price.put("> $50", 4);
                    filterData.put("price", price);

                    JSONObject rating = new JSONObject();
                    rating.put("1", 1);
                    rating.put("2", 2);
                    rating.put("3", 3);
                    rating.put("4", 4);
                    rating.put("5", 5);
                    filterData.put("rating", rating);

                    JSONObject trialClass = new JSONObject();
                    trialClass.put("Trial Class", 2);
                    filterData.put("trialClass", trialClass);

                    JSONObject experience = new JSONObject();
                    experience.put("5 - 10 years", 1);
                    experience.put("10 - 20 years", 2);
                    experience.put("20 - 40 years", 3);
                    experience.put("> 40 year", 4);
                    filterData.put("experience_level", experience);
                }

                // One counter, i, numbers every header and item across all categories. With the
                // built-in options: speciality gets header 0 and items 1–5, city header 6 and
                // items 7–9, price header 10 and items 11–14. education_level has no built-in
                // entry and is skipped. Then rating gets header 15 and items 16–20, trial header
                // 21 and item 22, and experience header 23 and items 24–27, for 28 entries in all.
                if (mValues == null || mValues.size() == 0) {
                    mValues = new ArrayList<TeacherFilterItem>();
                    int i = 0;
                    TeacherFilterItem filterItem = new TeacherFilterItem();
                    JSONObject specObj = filterData.optJSONObject("speciality");
                    if (specObj != null && specObj.length() > 0) {
                        filterItem = new TeacherFilterItem();
                        filterItem.id = String.valueOf(i);
                        filterItem.title = "Speciality";
                        filterItem.type = "header";
                        filterItem.category = "speciality";
                        filterItem.count = 10;
                        filterItem.status = 0;
                        mValues.add(filterItem);

                        i++;
                        Iterator<String> it = specObj.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            try {
                                // A value that is not an Integer throws ClassCastException, which
                                // the inner JSONException catch does not handle. The outer catch
                                // then stops the building, leaving mValues with only the
                                // categories finished so far.
                                int value = (Integer) specObj.get(key);
                                filterItem = new TeacherFilterItem();
                                filterItem.id = String.valueOf(i);
                                filterItem.title = key;
                                filterItem.type = "item";
                                filterItem.category = "speciality";
                                filterItem.count = value;
                                filterItem.status = 0;
                                mValues.add(filterItem);
                                i++;
                            } catch (JSONException e) {
                                if (CAUtility.isDebugModeOn) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }

                    JSONObject locObj = filterData.optJSONObject("city");
                    if (locObj != null && locObj.length() > 0) {
                        filterItem = new TeacherFilterItem();
                        filterItem.id = String.valueOf(i);
                        filterItem.title = "Location";
                        filterItem.type = "header";
                        filterItem.category = "city";
                        filterItem.count = 10;
                        filterItem.status = 0;
                        mValues.add(filterItem);

                        i++;
                        Iterator<String> it = locObj.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            try {
                                int value = (Integer) locObj.get(key);
                                filterItem = new TeacherFilterItem();
                                filterItem.id = String.valueOf(i);
                                filterItem.title = key;
                                filterItem.type = "item";
                                filterItem.category = "city";
                                filterItem.count = value;
                                filterItem.status = 0;
                                mValues.add(filterItem);
                                i++;
                            } catch (JSONException e) {
                                if (CAUtility.isDebugModeOn) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }

                    JSONObject priceObj = filterData.optJSONObject("price");
                    if (priceObj != null && priceObj.length() > 0) {
                        filterItem = new TeacherFilterItem();
                        filterItem.id = String.valueOf(i);
                        filterItem.title = "Role";
                        filterItem.type = "header";
                        filterItem.category = "price";
                        filterItem.count = 10;
                        filterItem.status = 0;
                        mValues.add(filterItem);

                        i++;
                        Iterator<String> it = priceObj.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            try {
                                int value = (Integer) priceObj.get(key);
                                filterItem = new TeacherFilterItem();
                                filterItem.id = String.valueOf(i);
                                filterItem.title = key;
                                filterItem.type = "item";
                                filterItem.category = "price";
                                filterItem.count = value;
                                filterItem.status = 0;
                                mValues.add(filterItem);
                                i++;
                            } catch (JSONException e) {
                                if (CAUtility.isDebugModeOn) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }

                    // No built-in default exists for education_level, so this category appears
                    // only when saved filter data supplies it.
                    JSONObject eduObj = filterData.optJSONObject("education_level");
                    if (eduObj != null && eduObj.length() > 0) {
                        filterItem = new TeacherFilterItem();
                        filterItem.id = String.valueOf(i);
                        filterItem.title = "Education";
                        filterItem.type = "header";
                        filterItem.category = "education_level";
                        filterItem.count = 10;
                        filterItem.status = 0;
                        mValues.add(filterItem);

                        i++;
                        Iterator<String> it = eduObj.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            try {
                                int value = (Integer) eduObj.get(key);
                                filterItem = new TeacherFilterItem();
                                filterItem.id = String.valueOf(i);
                                filterItem.title = key;
                                filterItem.type = "item";
                                filterItem.category = "education_level";
                                filterItem.count = value;
                                filterItem.status = 0;
                                mValues.add(filterItem);
                                i++;
                            } catch (JSONException e) {
                                if (CAUtility.isDebugModeOn) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }

                    JSONObject ratingObj = filterData.optJSONObject("rating");
                    if (ratingObj != null && ratingObj.length() > 0) {
                        filterItem = new TeacherFilterItem();
                        filterItem.id = String.valueOf(i);
                        filterItem.title = "Rating";
                        filterItem.type = "header";
                        filterItem.category = "rating";
                        filterItem.count = 10;
                        filterItem.status = 0;
                        mValues.add(filterItem);

                        i++;
                        Iterator<String> it = ratingObj.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            try {
                                int value = (Integer) ratingObj.get(key);
                                filterItem = new TeacherFilterItem();
                                filterItem.id = String.valueOf(i);
                                filterItem.title = key;
                                filterItem.type = "item";
                                filterItem.category = "rating";
                                filterItem.count = value;
                                filterItem.status = 0;
                                mValues.add(filterItem);
                                i++;
                            } catch (JSONException e) {
                                if (CAUtility.isDebugModeOn) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }

                    JSONObject trialObj = filterData.optJSONObject("trialClass");
                    if (trialObj != null && trialObj.length() > 0) {
                        filterItem = new TeacherFilterItem();
                        filterItem.id = String.valueOf(i);
                        filterItem.title = "Trial Class";
                        filterItem.type = "header";
                        filterItem.category = "trial";
                        filterItem.count = 10;
                        filterItem.status = 0;
                        mValues.add(filterItem);

                        i++;
                        Iterator<String> it = trialObj.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            try {
                                int value = (Integer) trialObj.get(key);
                                filterItem = new TeacherFilterItem();
                                filterItem.id = String.valueOf(i);
                                filterItem.title = key;
                                filterItem.type = "item";
                                filterItem.category = "trial";
                                filterItem.count = value;
                                filterItem.status = 0;
                                mValues.add(filterItem);
                                i++;
                            } catch (JSONException e) {
                                if (CAUtility.isDebugModeOn) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }

                    JSONObject expObj = filterData.optJSONObject("experience_level");
                    if (expObj != null && expObj.length() > 0) {
                        filterItem = new TeacherFilterItem();
                        filterItem.id = String.valueOf(i);
                        filterItem.title = "Experience";
                        filterItem.type = "header";
                        filterItem.category = "experience_level";
                        filterItem.count = 10;
                        filterItem.status = 0;
                        mValues.add(filterItem);

                        i++;
                        Iterator<String> it = expObj.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            try {
                                int value = (Integer) expObj.get(key);
                                filterItem = new TeacherFilterItem();
                                filterItem.id = String.valueOf(i);
                                filterItem.title = key;
                                filterItem.type = "item";
                                filterItem.category = "experience_level";
                                filterItem.count = value;
                                filterItem.status = 0;
                                mValues.add(filterItem);
                                i++;
                            } catch (JSONException e) {
                                if (CAUtility.isDebugModeOn) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                }


            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            // From here the steps match FilteredTeacherListTask, except that pending cards also
            // carry the meeting id, their start time in milliseconds and a time zone suffix, and
            // the saved records add ttl and meetingId.
            refreshOldSessions(false);
            Log.i("TeacherListTesting", "122. history added to list listsize = " + items.size() + " list = " + items);
            Log.i("TeacherListTesting", "122. history added to list histroyItem = " + historyItem);
            if( !isAdded()) {
                return 0;
            }
            if (CAUtility.isConnectedToInternet(getActivity())) {
                getCreditBalance();
                if(historyItem != null){
                    items.add(1, historyItem);
                }
                if (!isAdded()) {
                    return 0;
                }
                String check = teacherChatSessionState(getActivity());
                if("true".equalsIgnoreCase(check))
                    return 2;
                else if("pending".equalsIgnoreCase(check)) {
                    if (pendingObject != null && pendingObject.length() > 0) {
                        pendingItems = new ArrayList<TeacherListDB>();
                        JSONArray dataJsonArray = new JSONArray();
                        JSONObject pendingJsonObj, dataJsonObj;
                        for(int j = 0; j < pendingObject.length(); j++) {
                            pendingJsonObj = pendingObject.optJSONObject(j);
                            if (pendingJsonObj != null) {
                                dataJsonObj = new JSONObject();
                                String topic = pendingJsonObj.optString("topicName",getString(R.string.default_topic_text));
                                String meetingId = pendingJsonObj.optString("meetingId", "");
                                if (!CAUtility.isValidString(topic.trim())) {
                                    topic = getString(R.string.default_topic_text);
                                }
                                sessionStartTime = pendingJsonObj.optString("startTime");
                                int timeTTL = pendingJsonObj.optInt("ttl");
                                String mins = timeTTL / 60 + " minutes";
                                String teacherName = pendingJsonObj.optString("name");
                                String teacherAvatar = pendingJsonObj.optString("avatar");
                                if (CAUtility.isValidString(sessionStartTime)) {
                                    SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                                    Date parse = null;
                                    try {
                                        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                                        parse = timeFormat.parse(sessionStartTime);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    if (parse != null) {
                                        testTime = parse.getTime();
                                        String date = CAUtility.getDateFormat(testTime);
                                        String time = CAUtility.getFormattedTimeHHMM(testTime);
                                        // Short, non-daylight display name of the device's default
                                        // time zone, appended to the card time so the local time
                                        // shown carries its zone label.
                                        String tzd = TimeZone.getTimeZone(TimeZone.getDefault().getID()).getDisplayName(false, TimeZone.SHORT);
                                        TeacherListDB pendingTeacherList = new TeacherListDB();
                                        pendingTeacherList.itemType = 3;
                                        pendingTeacherList.pendingDate = date;
                                        pendingTeacherList.pendingTime = time + " " + tzd;
                                        pendingTeacherList.pendingTopic = topic;
                                        pendingTeacherList.pendingDuration = mins;
                                        pendingTeacherList.meetingId = meetingId;
                                        pendingTeacherList.testTime = testTime;
                                        try {
                                            dataJsonObj.put("time", testTime);
                                            dataJsonObj.put("name", teacherName);
                                            dataJsonObj.put("avatar",teacherAvatar);
                                            dataJsonObj.put("topic",topic);
                                            dataJsonObj.put("ttl",timeTTL);
                                            dataJsonObj.put("meetingId",meetingId);
                                            dataJsonArray.put(dataJsonObj);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        pendingItems.add(pendingTeacherList);
                                    }
                                }
                            }
                        }
                        if (pendingItems != null && pendingItems.size() > 0 ){
                            if(items != null) {
                                if (items.size() > 2) {
                                    items.addAll(1, pendingItems);
                                } else {
                                    items.addAll(pendingItems);
                                }
                            }

                            if (dataJsonArray.length() > 0){
                                JSONObject sessions = new JSONObject();
                                try {
                                    sessions.put("data", dataJsonArray);
                                    if(isAdded()) {
                                        Preferences.put(getActivity(), "CHECK_FOR_PENDING_SESSION", sessions.toString());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                    return 3;
                }
                else if("".equalsIgnoreCase(check))
                    return 5;
                else
                    return 1;
            }
            return 4;

        }

        @Override
        public void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            Log.i("TeacherListTesting", "2hhg. history added to list histroyItem = " + historyItem);
            if (adapter == null) {
                if (!isAdded()) {
                    return;
                }
                adapter = new TeacherItemRecyclerViewAdapter(recyclerView, getActivity(), items, listener, topicName);
                recyclerView.setAdapter(adapter);
            } else {
                recyclerView.stopScroll();
                adapter.refreshAllItem(items, topicName);
            }
            adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {


                }
            });

            if (result == 2) {
                activeSession();
            } else if (result == 3) {
                if (pendingObject != null && pendingObject.length() > 0 && pendingItems != null && pendingItems.size() > 0) {
                    startTimeHandler();
                }
            } else if ( result == 4 ) {

                CAUtility.showToast(getString(R.string.network_error_1));

            } else if (result == 5 ) {

                CAUtility.showToast("Unable to connect to Hello-English server.");

            }

            // Codes 4 and 5 mean no server state was read, so the search icon stays hidden. Only
            // codes other than 2 and 3 count a visit under TEACHER_SCREEN_COUNT; code 0 comes only
            // from a detached fragment and stops at the isAdded check. The phone query dialog
            // opens from the second counted visit: the first visit moves the count from 0 to 1,
            // the second to 2, which passes the check. This also needs IS_PHONE_NUMBER_FETCHED to
            // be false and TEACHER_PHONE_QUERY_ENABLED to be true.
            if(result != 4 && result != 5){
                searchIcon.setVisibility(View.VISIBLE);
                if(result != 3 && result != 2){
                    if(!isAdded()){
                        return;
                    }
                    Preferences.put(getActivity(),"TEACHER_SCREEN_COUNT",Preferences.get(getActivity(),"TEACHER_SCREEN_COUNT",0)+1);
                    if(!isAdded()) {
                        return;
                    }
                    if( !Preferences.get(getActivity(), "IS_PHONE_NUMBER_FETCHED", false) && Preferences.get(getActivity(),"TEACHER_PHONE_QUERY_ENABLED",true) && Preferences.get(getActivity(),"TEACHER_SCREEN_COUNT",0) >= 2){
                        if(!isAdded()){
                            return;
                        }
                        ((TeacherListActivity)getActivity()).showQueryDialog();
                    }
                }
            }
        }
    }

    /**
     * Slides the carousel up from its natural height to its resting place over 300 ms and shows
     * the shadow when done. Nothing happens when no filters are selected or the carousel is
     * already visible.
     */
    public final void showFilterList() {
        if (mFilterValues != null && mFilterValues.size() != 0 && filterList.getVisibility() != View.VISIBLE) {
            filterList.measure(0, 0);
            TranslateAnimation anim = new TranslateAnim(
                    0.0f, 0.0f, filterList.getMeasuredHeight(), 0);
            anim.setFillAfter(true);
            anim.setDuration(300);
            anim.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    filterList.clearAnimation();
                    bottomShadow.setVisibility(View.VISIBLE);


                }
            });
            filterList.startAnimation(anim);
            filterList.setVisibility(View.VISIBLE);
        }
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(TeacherListDB item);

        void openTalkNow(TeacherListDB item);

        void openSlotList(TeacherListDB item);

        void openCreditHistory();

        void openRevisionHistory();

        void openBuyCreditScreen();


    }

    public class TeacherListSyncReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            if (intent.hasExtra("topicVal")) {
                String receivedTopic = intent.getStringExtra("topicVal");
                if (!TextUtils.isEmpty(receivedTopic)) {
                    topicName = receivedTopic;
                }
            }
            Log.i("TeacherListTesting", "234onreceive called message = " + message + ":" + topicName);
            if ( "Success".equalsIgnoreCase(message) ) {
                syncSucceeded = true;
                loadSessionList();
            }
        }
    }

    public class ChatSessionSyncReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    refreshOldSessions(true);
                }
            });
            thread.start();
        }
    }

    /**
     * Asks the server for the user's session state and returns its session_active value. It
     * returns an empty string when the request fails, the reply is not JSON, or the reply lacks a
     * success object. Each state also writes Preferences: pending keeps the data array and clears
     * the active-session data; true stores the session in TeacherSessionInfo and Preferences and
     * clears pending data. Any other state marks the saved session inactive, flags a rating prompt
     * for an unrated session, and clears the started flag and pending data.
     */
    public static String teacherChatSessionState(Context context) {
        ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
        params.add(new CAServerParameter("email", UserEarning.getUserId(context)));
        params.add(new CAServerParameter("teacher", "true"));
        params.add(new CAServerParameter("gcmId", Preferences.get(context, "GCM_REG_ID", "NA")));
        // The "{}" default means an IOException still parses to an empty object and yields an
        // empty state.
        String result = "{}";
        try {
            result = CAServerInterface.callPHPActionSync(context, "getActiveSessionIfAny", params);
        } catch (IOException e) {
            CAUtility.printStackTrace(e);
        }
        JSONObject teacherSessionInfo = new JSONObject();
        try {
            teacherSessionInfo = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String check = "";
        if (teacherSessionInfo.has("success")) {
            try {
                // getJSONObject throws when success is not an object, and the catch leaves check
                // empty. Any JSONException inside a branch also skips the assignment to check, so
                // partly written state is reported as empty.
                JSONObject obj = teacherSessionInfo.getJSONObject("success");
                String sessionActive = obj.optString("session_active");
                if ("pending".equalsIgnoreCase(sessionActive)){
                    JSONArray pendingData = obj.optJSONArray("data");
                    if(pendingData != null){
                        pendingObject = pendingData;
                    }
                    // Active data is reset to "{}", which has no session_active key.
                    // openActiveChatScreen and activeSession then get a JSONException from
                    // getBoolean and do nothing.
                    Preferences.put(context, "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}");
                }else if("true".equalsIgnoreCase(sessionActive)){
                    String teacherEmail = "";
                    String teacherId = obj.optString("teacher_id");
                    teacherEmail = obj.optString("teacher_email");
                    String teacherName = obj.optString("name", "TestName");
                    String teacherAvatar = obj.optString("avatar", "avatar_myfn");
                    int sessionId = obj.optInt("session_id");
                    int timeTTL = obj.optInt("ttl");
                    int topicId = obj.optInt("topicId");
                    String topicName = obj.optString("topicName");
                    String startTime = obj.optString("startTime");
                    String videoId = obj.optString("videoId");
                    String token = obj.optString("token");
                    String url = obj.optString("url");
                    boolean isHTML = obj.optBoolean("isHTML");
                    final String status = "active";
                    // The session is stored locally with status active; the saved JSON below is
                    // what openActiveChatScreen and activeSession read later.
                    TeacherSessionInfo.update(null, sessionId, teacherId, teacherEmail, startTime, topicId, status, teacherName, teacherAvatar, -1, timeTTL, true, topicName, "");

                    JSONObject teacherObj = new JSONObject();
                    teacherObj.put("session_id", sessionId);
                    teacherObj.put("ttl", timeTTL);
                    teacherObj.put("teacher_id", teacherId);
                    teacherObj.put("teacher_email", teacherEmail);
                    teacherObj.put("session_active", true);
                    teacherObj.put("name", teacherName);
                    teacherObj.put("avatar", teacherAvatar);
                    teacherObj.put("topicName", topicName);
                    teacherObj.put("videoId", videoId);
                    teacherObj.put("token",token);
                    teacherObj.put("url",url);
                    teacherObj.put("isHtml", isHTML);
                    teacherObj.put("startTime", startTime );
                    Preferences.put(context, "TEACHER_CHAT_SESSION_ACTIVE_DATA", teacherObj.toString());
                    Preferences.put(context, "CHECK_FOR_PENDING_SESSION", "{}");
                }else {
                    // Earlier active data is kept but flagged inactive, so the last session's
                    // details stay readable while the chat screen is not opened.
                    JSONObject teacherObj = new JSONObject(Preferences.get(context, "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}"));
                    teacherObj.put("session_active", false);
                    TeacherSessionInfo unrated = TeacherSessionInfo.getUnratedSession(null, -1);
                    if (unrated != null) {
                        Preferences.put(context, "RATE_TEACHER_SESSION", true);
                    }
                    Preferences.put(context, "IS_TEACHER_CHAT_SESSION_STARTED", false);
                    Preferences.put(context, "TEACHER_CHAT_SESSION_ACTIVE_DATA", teacherObj.toString());
                    Preferences.put(context, "CHECK_FOR_PENDING_SESSION", "{}");
                }
                check = sessionActive;

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return check;
    }


    // Sends a "TeacherInList" event once for each teacher row that scrolls into view.
    public final void trackVisibleItems(int firstPosition, int lastPosition) {
        if (firstPosition != firstVisiblePosition || lastPosition != lastVisiblePosition) {
            firstVisiblePosition = firstPosition;
            lastVisiblePosition = lastPosition;

            if (items != null && items.size() > 0) {
                // Copying items gives the thread a fixed snapshot while tasks may rebuild the
                // list. Example: a first range of 0–3 with the header at 0 sends events for the
                // teachers at 1–3. A later range of 2–5 writes false for position 1, skips 2 and
                // 3, and sends events for 4 and 5. Scrolling back to include position 1 sends its
                // event again.
                final ArrayList<TeacherListDB> visibleItems = new ArrayList<TeacherListDB>(items);
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        TeacherListDB teacher;
                        // Holding the map's lock for the whole pass keeps onStop's reset from
                        // interleaving with it.
                        synchronized (itemTrackedMap) {
                        for (int i = 0; i < visibleItems.size(); i++) {
                            teacher = visibleItems.get(i);
                            if (teacher != null && teacher.itemType == 1) {
                                if (i >= firstPosition && i <= lastPosition) {
                                    if (itemTrackedMap.indexOfKey(i) >= 0) {

                                        if (!itemTrackedMap.get(i)) {

                                            try {
                                                HashMap<String, String> properties = new HashMap<>();
                                                properties.put("TeacherHelloCode", teacher.helloCode);
                                                properties.put("analyticsVersion", "v2");
                                                // A detached fragment ends the whole pass, leaving
                                                // later rows unmarked.
                                                if (!isAdded()) {
                                                    return;
                                                }
                                                CAUtility.event(getActivity(), "TeacherInList", properties);
                                                CAAnalyticsUtility.sendEvent("Teacher", teacher.helloCode, "TeacherInList");
                                            } catch (Exception e) {
                                                if (CAUtility.isDebugModeOn) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            itemTrackedMap.put(i, true);
                                        }
                                    } else {

                                        try {
                                            HashMap<String, String> properties = new HashMap<>();
                                            properties.put("TeacherHelloCode", teacher.helloCode);
                                            properties.put("analyticsVersion", "v2");
                                            if (!isAdded()) {
                                                return;
                                            }
                                            CAUtility.event(getActivity(), "TeacherInList", properties);
                                            CAAnalyticsUtility.sendEvent("Teacher", teacher.helloCode, "TeacherInList");
                                        } catch (Exception e) {
                                            if (CAUtility.isDebugModeOn) {
                                                e.printStackTrace();
                                            }
                                        }

                                        itemTrackedMap.put(i, true);
                                    }
                                } else {
                                    itemTrackedMap.put(i, false);
                                }
                            }
                        }
                        }
                    }
                });
                thread.start();
            }
        }
    }

    /**
     * Shows the progress bar, cancels any filtered fetch in flight, and starts a new one with the
     * filter JSON. This task runs on AsyncTask's shared pool rather than the CAUtility executor
     * that the other loads use.
     */
    public final void refreshFilter(String filterList) {
        progressBar.setVisibility(View.VISIBLE);
        if (filteredListTask != null) {
            filteredListTask.cancel(true);
        }

        filteredListTask = new FilteredTeacherListTask();
        filteredListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filterList);
    }

    /**
     * Stops the pending timer, then reads the saved active-session JSON. When session_active is
     * true, it starts CAChatWithTeachers with the teacher and session extras and finishes the host
     * activity. If the session_active key is absent, getBoolean throws and the catch leaves the
     * screen as it is.
     */
    public final void openActiveChatScreen(){

        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerTask);
            timerHandler = null;
        }

        if(!isAdded()){
            return;
        }

        Intent intent = new Intent(getActivity(), CAChatWithTeachers.class);
        try {
            if(!isAdded()){
                return;
            }
            JSONObject teacherObj = new JSONObject(Preferences.get(getActivity(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}"));

            if (teacherObj.getBoolean("session_active")) {
                    String teacherId, teacherEmail, teacherName, teacherAvatar;
                    int sessionId;
                    teacherId = teacherObj.optString("teacher_id");
                    teacherEmail = teacherObj.optString("teacher_email");
                    teacherName = teacherObj.optString("name", "Test");
                    teacherAvatar = teacherObj.optString("avatar", "avatar_myfn");
                    sessionId = teacherObj.optInt("session_id");
                    intent.putExtra("teacherId", teacherId);
                    intent.putExtra("teacherEmail", teacherEmail);
                    intent.putExtra("sessionId", sessionId);
                    intent.putExtra("avatar", teacherAvatar);
                    intent.putExtra("name", teacherName);
                    startActivity(intent);
                    if(!isAdded()) {
                        return;
                    }
                    getActivity().finish();
                    if (!isAdded()) {
                        return;
                    }
                    getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Runs only when the fragment was created with showReviewOldSessions and the device is online.
     * Remaining credits are max minus taken, so max 10 and taken 3 give 7; a null credit entry
     * keeps the previous total. historyItem is created as a type-4 card if needed and receives the
     * total.
     */
    public void getCreditBalance() {

        Bundle bundle = getArguments();
        if (bundle == null || !bundle.getBoolean("showReviewOldSessions")) {
            return;
        }

        if(!isAdded()){
            return;
        }

        if (CAUtility.isConnectedToInternet(getActivity())) {
            if( !isAdded()) {
                return;
            }
            P2Credit credit = P2CreditsManager.shared().update().get(P2Credit.KeyPrivateClasses);
            if (credit != null) {
                totalCredits = credit.max - credit.taken;
            }

            if (historyItem == null) {
                historyItem = new TeacherListDB();
                historyItem.itemType = 4;
            }
            historyItem.totalCredits = totalCredits;
        }
    }

    /**
     * Runs only with the showReviewOldSessions argument. When the local table holds past sessions,
     * historyItem records their count, and with refresh set to true the card is also updated on
     * the UI thread. With no local sessions, it enqueues one FetchOldSessionsHistory job when
     * online, and oldSessionsRequested blocks later requests.
     */
    public final void refreshOldSessions(boolean refresh) {

        Bundle bundle = getArguments();
        if (bundle == null || !bundle.getBoolean("showReviewOldSessions")) {
            return;
        }

        try {
            final ArrayList<TeacherSessionInfo> pastSessions = TeacherSessionInfo.get(null);

            if (pastSessions.size() > 0 ) {

                if ( historyItem == null ) {
                    historyItem = new TeacherListDB();
                }
                historyItem.itemType = 4;
                historyItem.oldSessionCount = pastSessions.size();
                if( refresh ) {
                    if(!isAdded()){
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if( historyItem != null ) {
                                // If the card is already in the list, only its row is replaced and
                                // refreshed. Otherwise it is inserted next to the pending cards,
                                // or appended to an empty list.
                                int index = items.indexOf(historyItem);
                                Log.i("TeacherListTesting", "456onreceive history added to list histroyItem = " + historyItem);
                                Log.i("TeacherListTesting", "456onreceive history added to list index = " + index);
                                Log.i("TeacherListTesting", "456onreceive history added to list = " + items);
                                if( index != -1 ) {
                                    items.set(index,historyItem);
                                    adapter.refreshItemAtIndex(items,index,topicName);
                                } else {
                                    if (items != null && items.size() != 0) {
                                        // The card is inserted here only when the first pending
                                        // card is in the list. It is appended when the list has no
                                        // more rows than the pending cards plus one, and placed at
                                        // index 2 otherwise. Example: header plus two pending
                                        // cards is three rows, which is not more than three, so
                                        // the card is appended; with teachers after them, it goes
                                        // to index 2.
                                        if(pendingItems != null && pendingItems.size() > 0 && items.contains(pendingItems.get(0))){
                                            if(items.size() <= pendingItems.size() + 1)
                                                items.add(historyItem);
                                            else
                                                items.add(2, historyItem);
                                        }
                                        if(adapter == null) {
                                            if (!isAdded()) {
                                                return;
                                            }
                                            adapter = new TeacherItemRecyclerViewAdapter(recyclerView, getActivity(), items, listener, topicName);
                                            recyclerView.setAdapter(adapter);
                                        }else{
                                            adapter.refreshItemAtIndex(items,index,topicName);
                                        }

                                    } else {
                                        items.add(historyItem);
                                        if(adapter == null) {
                                            if (!isAdded()) {
                                                return;
                                            }
                                            adapter = new TeacherItemRecyclerViewAdapter(recyclerView, getActivity(), items, listener, topicName);
                                            recyclerView.setAdapter(adapter);
                                        }else {
                                            adapter.refreshItemAtIndex(items, index, topicName);
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            } else if( !oldSessionsRequested ) {
                if(!isAdded()){
                    return;
                }
                if( CAUtility.isConnectedToInternet(getActivity())) {
                    if(!isAdded()){
                        return;
                    }
                    FetchOldSessionsHistory.enqueueWork(getActivity(), new Intent());

                    oldSessionsRequested = true;
                }
            }
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

    }



    /**
     * Handles two results: a credit purchase (BUY_CREDIT_REQUEST) and a filter selection (525).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("JobTesting", "requestCode = " + requestCode + " resultCode = " + resultCode);
        if (requestCode == BUY_CREDIT_REQUEST && resultCode == Activity.RESULT_OK) {

            Bundle bundle = getArguments();
            // A fragment created without showReviewOldSessions ignores purchase results.
            if (bundle == null || !bundle.getBoolean("showReviewOldSessions")) {
                return;
            }

            if (data != null) {
                // The result extra is read as a number of credits and added to the total, so 7
                // credits plus "5" gives 12. The card is then updated or inserted by the same
                // rules refreshOldSessions uses.
                String result = data.getStringExtra("result");
                if (CAUtility.isValidString(result)) {

                    totalCredits += Float.valueOf(result);

                    if (historyItem == null) {
                        historyItem = new TeacherListDB();
                        historyItem.itemType = 4;
                    }
                    historyItem.totalCredits = totalCredits;

                    if(historyItem != null) {
                        int index = items.indexOf(historyItem);
                        Log.i("TeacherListTesting", "12onreceive history added to list histroyItem = " + historyItem);
                        Log.i("TeacherListTesting", "12onreceive history added to list index = " + index);
                        Log.i("TeacherListTesting", "12onreceive history added to list = " + items);
                        if (index != -1) {
                            items.set(index, historyItem);
                            adapter.refreshItemAtIndex(items, index, topicName);
                        } else {
                            if (items != null && items.size() != 0) {
                                if (pendingItems != null && pendingItems.size() > 0 && items.contains(pendingItems.get(0))) {
                                    if (items.size() <= pendingItems.size() + 1)
                                        items.add(historyItem);
                                    else
                                        items.add(2, historyItem);
                                }
                                if(adapter == null) {
                                    if (!isAdded()) {
                                        return;
                                    }
                                    adapter = new TeacherItemRecyclerViewAdapter(recyclerView, getActivity(), items, listener, topicName);
                                    recyclerView.setAdapter(adapter);
                                }else{
                                    adapter.refreshItemAtIndex(items, index, topicName);
                                }

                            } else {
                                items.add(historyItem);

                                if(adapter == null) {
                                    if (!isAdded()) {
                                        return;
                                    }
                                    adapter = new TeacherItemRecyclerViewAdapter(recyclerView, getActivity(), items, listener, topicName);
                                    recyclerView.setAdapter(adapter);
                                }else {
                                    adapter.refreshItemAtIndex(items, index, topicName);
                                }
                            }
                        }
                    }
                }
            }
        }
        if (requestCode == 525 && resultCode == Activity.RESULT_OK) {

            List<TeacherFilterItem> filterValues;
            // statusArray holds the ids of the selected options. These match the ids
            // FilterDataTask assigned in mValues, so mValues must exist by this point.
            ArrayList<String> filterstringList = data.getStringArrayListExtra("statusArray");

            if (mFilterValues != null)
                mFilterValues.clear();
            mFilterValues = new ArrayList<TeacherFilterItem>();
            filterJson = new JSONObject();
            if (filterstringList != null && filterstringList.size() > 0) {


                // Each option's status becomes 1 when selected and 0 otherwise, and each selected
                // title is appended to the array for its category. For example, ids 1 and 7 under
                // the built-in options give a filterJson with one speciality title and one city
                // title. A category with no branch here, such as trial, adds its item to the
                // carousel only.
                for (TeacherFilterItem item : mValues) {

                    Log.i("FilterTesting", "item = " + item);
                    if (filterstringList.contains(item.id)) {
                        try {
                            if ("rating".equalsIgnoreCase(item.category)) {
                                JSONArray jsonArray = filterJson.optJSONArray("rating");
                                if (jsonArray == null) {
                                    jsonArray = new JSONArray();
                                }
                                jsonArray.put(item.title);
                                filterJson.put("rating", jsonArray);
                            } else if ("price".equalsIgnoreCase(item.category)) {
                                JSONArray jsonArray = filterJson.optJSONArray("price");
                                if (jsonArray == null) {
                                    jsonArray = new JSONArray();
                                }
                                jsonArray.put(item.title);
                                filterJson.put("price", jsonArray);
                            } else if ("experience_level".equalsIgnoreCase(item.category)) {
                                JSONArray jsonArray = filterJson.optJSONArray("experience_level");
                                if (jsonArray == null) {
                                    jsonArray = new JSONArray();
                                }
                                jsonArray.put(item.title);
                                filterJson.put("experience_level", jsonArray);
                            } else if ("education_level".equalsIgnoreCase(item.category)) {
                                JSONArray jsonArray = filterJson.optJSONArray("education_level");
                                if (jsonArray == null) {
                                    jsonArray = new JSONArray();
                                }
                                jsonArray.put(item.title);
                                filterJson.put("education_level", jsonArray);
                            } else if ("city".equalsIgnoreCase(item.category)) {
                                JSONArray jsonArray = filterJson.optJSONArray("city");
                                if (jsonArray == null) {
                                    jsonArray = new JSONArray();
                                }
                                jsonArray.put(item.title);
                                filterJson.put("city", jsonArray);
                            } else if ("speciality".equalsIgnoreCase(item.category)) {
                                JSONArray jsonArray = filterJson.optJSONArray("speciality");
                                if (jsonArray == null) {
                                    jsonArray = new JSONArray();
                                }
                                jsonArray.put(item.title);
                                filterJson.put("speciality", jsonArray);
                            }
                        } catch (Exception e) {
                            if (CAUtility.isDebugModeOn) {
                                e.printStackTrace();
                            }
                        }
                        mFilterValues.add(item);
                        item.status = 1;
                    } else {
                        item.status = 0;
                    }
                }


            }
            // The summary entry goes to index 0 with id and title equal to the selection count, so
            // three selections give a four-entry carousel headed by "3".
            filterValues = mFilterValues;
            if (filterValues != null && filterValues.size() > 0) {
                TeacherFilterItem item = new TeacherFilterItem();
                item.id = filterValues.size() + "";
                item.type = "total_filter";
                item.title = filterValues.size() + "";
                mFilterValues.add(0, item);

                // The horizontal carousel adapter is built on first use with this fragment, then
                // refreshed with the new list on later selections.
                if (filterCarouselAdapter == null) {
                    filterCarouselAdapter = new TeacherFilterCarouselItemRecyclerViewAdapter(mFilterValues, this);
                    LinearLayoutManager filterListManager =
                            new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                    filterList.setAdapter(filterCarouselAdapter);
                    filterList.setLayoutManager(filterListManager);
                } else {
                    filterCarouselAdapter.refreshValues(mFilterValues);
                }
                showFilterList();
            } else {
                collapseFilterList();
            }
            // The filtered fetch runs even with no selections, sending "{}" as the filter.
            progressBar.setVisibility(View.VISIBLE);
            refreshFilter(filterJson.toString());
        }
    }

    // Checks every 5 seconds whether the pending session's start time has passed, then reloads the list.
    public Runnable timerTask = new Runnable() {

        @Override
        public void run() {
            try {
                // The runnable runs on the timer HandlerThread, so the reload is posted back to
                // the UI thread. Example: with a start time 12 s away when startTimeHandler is
                // called, the run at 5 s sees 7000 and reposts, and the run at 10 s sees 2000. The
                // run at 15 s sees a negative diff, stops the timer and calls loadTeacherList. Any
                // Throwable, including one from a handler nulled elsewhere, ends the loop without
                // a crash.
                long diff = testTime - Calendar.getInstance().getTimeInMillis();

                if (!isAdded()) {
                    return;
                }
                if (CAUtility.isActivityDestroyed(getActivity())) {
                    return;
                }

                if (diff <= 0 ) {
                    if (timerHandler != null) {
                        timerHandler.removeCallbacks(timerTask);
                        timerHandler = null;
                    }
                    if (!isAdded()) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadTeacherList();
                        }
                    });
                } else {
                    timerHandler.postDelayed(timerTask, 5000);
                }
            } catch (Throwable t) {
                if ( CAUtility.isDebugModeOn ) {
                    t.printStackTrace();
                }
            }
        }
    };

    /**
     * Each call quits the previous HandlerThread and makes a new one. Every caller first removes timerTask from the old
     * handler and nulls it, so only one handler runs the task. The first check comes 5000 ms after
     * the call.
     */
    public final void startTimeHandler() {
        // quit ends the old looper without running the messages still queued on it, including a
        // pending timerTask.
        if (timeHandlerThread != null) {
            timeHandlerThread.quit();
        }
        timeHandlerThread = new HandlerThread("timeHandlerThread");
        timeHandlerThread.start();
        timerHandler = new Handler(timeHandlerThread.getLooper());
        timerHandler.postDelayed(timerTask, 5000);
    }

    /**
     * Clears every option's status on a separate thread, hides the carousel, drops the selection,
     * and reloads the unfiltered list through FilterDataTask. mValues stays non-null, so that task
     * reuses the option list instead of building it again.
     */
    public void hideFooter() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mValues != null) {
                    for (TeacherFilterItem item : mValues) {
                        item.status = 0;
                    }
                }
            }
        }).start();
        collapseFilterList();
        mFilterValues = null;
        loadFilterOptions();

    }

    public boolean isBuyEnabled() {
        if(footerLayout.getVisibility() == View.VISIBLE)
            return true;
        return false;
    }

    /**
     * Fills items from the local teacher table behind the header and shows them. It expects items
     * to exist, which loadData ensures before both of its calls. On finish, it enqueues a download
     * of the teacher list while no sync has succeeded.
     */
    public class SessionListTask extends AsyncTask<Void, Void, Integer> {
        @Override
        public Integer doInBackground(Void... params) {
            if (isCancelled()) {
                return 0;
            }

            items.clear();
            // Index 0 holds headerItem, or null if none was built.
            items.add(headerItem);
            ArrayList<TeacherListDB> teacherList = TeacherListDB.getList();
            for(TeacherListDB temp : teacherList){
                // Cached rows are all marked offline; online status comes with server rows from
                // FilteredTeacherListTask.
                temp.isOnline = 0;
            }
            if (teacherList.size() > 0) {
                items.addAll(teacherList);
            }
            refreshOldSessions(false);

            Log.i("TeacherListTesting", "w1. history added to list listsize = " + items.size() + " list = " + items);
            Log.i("TeacherListTesting", "w1. history added to list histroyItem = " + historyItem);
            if( !isAdded()) {
                return 0;
            }
            // Result 1 is the only non-zero value returned, so the search icon shows whenever the
            // list is non-empty.
            return 1;
        }

        @Override
        public void onPostExecute(Integer result) {
            super.onPostExecute(result);

            if(items != null && items.size() > 0) {

                progressBar.setVisibility(View.GONE);
                Log.i("TeacherListTesting", "w2. history added to list histroyItem = " + historyItem);
                if (adapter == null) {
                    if (!isAdded()) {
                        return;
                    }
                    adapter = new TeacherItemRecyclerViewAdapter(recyclerView, getActivity(), items, listener, topicName);
                    recyclerView.setAdapter(adapter);
                } else {
                    recyclerView.stopScroll();
                    adapter.refreshAllItem(items, topicName);
                }
                adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {


                    }
                });

                if (result != 4 && result != 5) {
                    searchIcon.setVisibility(View.VISIBLE);
                }
            } else {
                if (!CAUtility.isConnectedToInternet(getActivity())) {
                    progressBar.setVisibility(View.GONE);
                    if (!isAdded()) {
                        return;
                    }
                    CAUtility.showToast(getString(R.string.network_error_1));
                }
            }
            if (!isAdded()) {
                return;
            }
            // Until a sync succeeds, each finish while online enqueues PremiumTeacherListDownload
            // with isList set to true and shows the progress bar. A "Success" sync broadcast makes
            // TeacherListSyncReceiver set syncSucceeded and call loadSessionList, and that next
            // finish skips this step.
            if ( !syncSucceeded && CAUtility.isConnectedToInternet(getActivity())) {
                if (!isAdded()) {
                    return;
                }
                Intent syncIntent = new Intent();
                syncIntent.putExtra("isList",true);
                if(!isAdded()){
                    return;
                }
                PremiumTeacherListDownload.enqueueWork(getActivity(),syncIntent);
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clears focus and hides the keyboard for the search box; any error from these calls is
     * ignored.
     */
    public final void hideKeyboard() {
        try {
            searchBox.clearFocus();
            if (!isAdded()) {
                return;
            }
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        }catch (Throwable e){

        }
    }

    /**
     * Linear layout manager for the single-column list, whose rows refreshAllItem replaces
     * wholesale. It turns off predictive item animations and catches exceptions from laying out
     * children, printing them instead of letting them propagate.
     */
    public class NoPredictiveLayoutManager extends LinearLayoutManager {
        public NoPredictiveLayoutManager(Context context, int orientation, boolean reverse) {
            super(context, orientation, reverse);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a BUY/CANCEL dialog from the alert_dialog layout with the credit purchase text. BUY
     * logs an event and opens CABuyCreditActivity with BUY_CREDIT_REQUEST, so its result arrives
     * in onActivityResult; CANCEL only dismisses. The dialog shows only while the activity is not
     * destroyed, PurchasePopupSeen is sent after it appears, and any Throwable is caught.
     */
    public void showDialog(){
        try {
            if (!isAdded()) {
                return;
            }
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            if (!isAdded()) {
                return;
            }
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View dialogView = inflater.inflate(R.layout.alert_dialog, null);

            TextView negativeButton = (TextView) dialogView.findViewById(R.id.negativeButton);
            TextView positiveButton = (TextView) dialogView.findViewById(R.id.positiveButton);
            if (!isAdded()) {
                return;
            }
            positiveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.ca_green));
            if (!isAdded()) {
                return;
            }
            negativeButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.ca_red));
            TextView title = (TextView) dialogView.findViewById(R.id.titleText);

            title.setText(getString(R.string.credit_purchase_popup_text));
            dialogBuilder.setView(dialogView);
            dialogBuilder.setInverseBackgroundForced(true);

            final AlertDialog dialog = dialogBuilder.create();


            positiveButton.setText("BUY");
            negativeButton.setText("CANCEL");
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        CAAnalyticsUtility.sendEvent("Teacher", "BuyCreditClickedFromPopup", "BuyCreditClickedFromPopup");
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }

                    }

                    if (!isAdded()) {
                        return;
                    }
                    Intent intent = new Intent(getActivity(), CABuyCreditActivity.class);
                    startActivityForResult(intent, BUY_CREDIT_REQUEST);
                    if (!isAdded()) {
                        return;
                    }
                    getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    dialog.dismiss();
                }
            });
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            if (!isAdded()) {
                return;
            }
            if (!CAUtility.isActivityDestroyed(getActivity())) {
                dialog.show();
                try {
                    CAAnalyticsUtility.sendEvent("Teacher", "PurchasePopupSeen", "PurchasePopupSeen");
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }

                }
            }
        }catch (Throwable e){
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the option's status and removes its title from that category's array in filterJson,
     * dropping the category when the array becomes empty. It refetches the filtered list only
     * while filterJson still has a category. The item is first looked up in mValues by equality,
     * so the entry stored in mValues is the one changed.
     */
    public void deleteFilter(TeacherFilterItem item, int position) {
        if (mValues != null && mValues.size() > 0) {
            item = mValues.get(mValues.indexOf(item));
            item.status = 0;

            try {
                if (filterJson != null && filterJson.length() > 0){
                    JSONArray jsonArray = filterJson.optJSONArray(item.category);
                    if (jsonArray != null && jsonArray.length() > 0) {
                        JSONArray namejson = new JSONArray();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String name = jsonArray.optString(i);
                            String value = item.title;
                            // For a salary category the title is rewritten before comparing: it is
                            // split at '-', the low part gets five zeros appended, and "lacs" in
                            // the high part becomes five zeros. So "3-5lacs" compares as
                            // "300000-500000".
                            if ("salary".equalsIgnoreCase(item.category)) {
                                String arr[] = item.title.split("-");
                                if (arr != null && arr.length > 1) {
                                    String minSal = arr[0].trim() + "00000";
                                    String maxSal = arr[1].trim().replace("lacs", "00000");
                                    value = minSal + "-" + maxSal;
                                }
                            }
                            if (!value.equalsIgnoreCase(name)) {
                                namejson.put(name);
                            }
                        }
                        if (namejson.length() == 0) {
                            filterJson.remove(item.category);
                        } else {
                            filterJson.put(item.category, namejson);
                        }
                        if (filterJson.length() > 0) {
                            refreshFilter(filterJson.toString());
                        }
                    }
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stops the pending timer and reads the saved active-session JSON. When session_active is
     * true, it builds one type-3 card marked isActiveSession with date, zoned local time, topic,
     * duration and meeting id. The card goes to index 1 when the list has more than two rows and
     * to the end otherwise, and the adapter is created or refreshed. If the session_active key is
     * absent, or any other exception occurs, it is caught and printed only in debug mode.
     */
    public void activeSession(){

        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerTask);
            timerHandler = null;
        }

            try {
                JSONObject teacherObj = new JSONObject(Preferences.get(getActivity(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}"));

                if (teacherObj.getBoolean("session_active")) {
                    List<TeacherListDB> list = new ArrayList<TeacherListDB>();
                    String topic = teacherObj.optString("topicName", getString(R.string.default_topic_text));
                    String meetingId = teacherObj.optString("meetingId", "");
                    if (!CAUtility.isValidString(topic.trim())) {
                        topic = getString(R.string.default_topic_text);
                    }
                    sessionStartTime = teacherObj.optString("startTime");
                    int timeTTL = teacherObj.optInt("ttl");
                    String mins = timeTTL / 60 + " minutes";
                    if (CAUtility.isValidString(sessionStartTime)) {
                        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        Date parse = null;
                        try {
                            timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                            parse = timeFormat.parse(sessionStartTime);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if (parse != null) {
                            testTime = parse.getTime();
                            String date = CAUtility.getDateFormat(testTime);
                            String time = CAUtility.getFormattedTimeHHMM(testTime);
                            TimeZone localTime = TimeZone.getDefault();
                            TimeZone gmt = TimeZone.getTimeZone(localTime.getID());
                            String tzd = gmt.getDisplayName(false, TimeZone.SHORT);
                            TeacherListDB teacherList = new TeacherListDB();
                            teacherList.itemType = 3;
                            teacherList.pendingDate = date;
                            teacherList.pendingTime = time + " " + tzd;
                            teacherList.pendingTopic = topic;
                            teacherList.pendingDuration = mins;
                            teacherList.meetingId = meetingId;
                            teacherList.isActiveSession = true;
                            list.add(teacherList);
                        }
                    }
                    if (items != null) {
                        if (items.size() > 2) {
                            items.addAll(1, list);
                        } else {
                            items.addAll(list);
                        }
                    }

                    if (adapter == null) {
                        if (!isAdded()) {
                            return;
                        }
                        adapter = new TeacherItemRecyclerViewAdapter(recyclerView, getActivity(), items, listener, topicName);
                        recyclerView.setAdapter(adapter);
                    } else {
                        recyclerView.stopScroll();
                        adapter.refreshAllItem(items, topicName);
                    }

                }

        } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
    }
}
