/*
 * Shows short tip videos in a vertical list where each fling settles on one item, and loads more
 * pages as the user nears the end. Startup copies FragmentVideoList's static list when it has
 * items, and otherwise fetches the first page with TipVideoLoader. The loader runs the request off
 * the main thread, parses the JSON into TipVideo objects and hands them to onPostExecute, which
 * appends a page or rebuilds the adapter. The scroll listener, loadMore and the loader share
 * offset, offsetAvailable, loading and position. Pause, resume and destroy are passed to the
 * recycler view's player.
 */
package com.SyleNex.Videos;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class CATipVideoActivity extends CAFragmentActivity {
    public VideoPlayerRecyclerView recyclerView;
    public ArrayList<TipVideo> tipVideos;
    public VideoPlayerRecyclerAdapter adapter;

    /**
     * Index of the video to scroll to and play first: taken from the extras, replaced by the
     * indexOf lookup in onCreate, or set by parseVideos when an id matches videoId.
     */
    public int position = 0;
    public String videoId = null;
    public ProgressBar progressBar;

    /**
     * Server paging offset. Zero means the first page, which turns on the offline cache fallback
     * and turns off load-more handling in the loader.
     */
    public int offset = 0;
    public boolean offsetAvailable;

    public int totalItemCount = 0;
    public int lastVisibleItem = 0;
    /**
     * Loading starts once the last visible item is within this many items of the end. With 10
     * items it fires at lastVisibleItem 9 (10 <= 10) but not at 8 (10 <= 9 is false).
     */
    public int visibleThreshold = 1;
    /**
     * Stops a second page load from starting while one is still pending. It is set after loadMore
     * and cleared first thing in onPostExecute.
     */
    public boolean loading;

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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list_2);

        Bundle bundle =  getIntent().getExtras();
        if (bundle != null) {
            // The current value (0) is the default when the extra is missing.
            position = bundle.getInt("position", position);
            videoId = bundle.getString("id");
        }

        recyclerView = findViewById(R.id.videoRecycler);
        progressBar = findViewById(R.id.progressBar);
        if (FragmentVideoList.videoList != null) {
            // Copying keeps the null loading row and appended pages out of the fragment's shared
            // list.
            tipVideos = new ArrayList<>(FragmentVideoList.videoList);
        }


        // PagerSnapHelper makes each scroll come to rest with exactly one item snapped into place.
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ((TextView)findViewById(R.id.tryAgain)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry hides the error view and reloads at the current offset. With no connection
                // it only shows a toast.
                if (CAUtility.isConnectedToInternet(CATipVideoActivity.this)) {
                    findViewById(R.id.errorLayout).setVisibility(View.GONE);
                    getProgressBar().setVisibility(View.VISIBLE);
                    new TipVideoLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    CAUtility.showToast(getString(R.string.network_error_1));
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The scroll state is also passed to VideoPlayerRecyclerView's own handler.
                getRecyclerView().scrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                Log.i("LoadMoreTesting", "onScrolled totalItemCount = " + getTotalItemCount() + " ,lastVisibleItemScroll = " + getLastVisibleItem() + " ,visibleThreshold = " + getVisibleThreshold() + " ,isLoading = " + isLoading());

                // Three conditions must all hold: the server reported more pages, no load is
                // running, and the user has reached the threshold.
                if (isOffsetAvailable() && !isLoading()
                        && getTotalItemCount() <= (getLastVisibleItem() + getVisibleThreshold())) {
                    loadMore();
                    // Setting this after loadMore is safe because the loader's onPostExecute
                    // cannot run before this main-thread callback returns.
                    setLoading(true);
                }
            }
        });


        if (tipVideos != null && tipVideos.size() > 0) {
            if (CAUtility.isValidString(videoId)) {
                // The probe gets the id and type "native" so that indexOf can match it against the
                // cached list through TipVideo.equals. A result of -1 means no match.
                TipVideo tipVideo = new TipVideo();
                tipVideo.id = videoId;
                tipVideo.type = "native";
                position = tipVideos.indexOf(tipVideo);
                if (position < 0) {
                    // Requested video is not in the cached list, fetch it from the server
                    tipVideos = new ArrayList<>();
                    new TipVideoLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    return;
                }
            }
            // Paging picks up from the offset the fragment had already reached, so pages it loaded
            // are not fetched again.
            offsetAvailable = FragmentVideoList.isOffsetAvailable;
            offset = FragmentVideoList.offset;

            updateAdapter();
            progressBar.setVisibility(View.GONE);
        } else {
            tipVideos = new ArrayList<>();
            new TipVideoLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // The player's static cacheMap set is emptied each time this activity is created.
        Set<String> cacheMap = CANativeVideoPlayer.cacheMap;
        if (cacheMap != null)
            cacheMap.clear();
    }

    public final void loadMore() {
        Log.i("LoadMoreTesting", "onLoadMore totalItemCount = " + (getTotalItemCount()) + " ,lastVisibleItemScroll = " + (getLastVisibleItem()) + " ,visibleThreshold = " + getVisibleThreshold() + " ,isLoading = " + isLoading() + " ,isOffsetAvailable = " + isOffsetAvailable());

        if (isOffsetAvailable()) {
            // Null entry acts as the loading row at the end of the list
            tipVideos.add(null);
            // Tells the adapter about the new last row so the loading row shows before the request
            // returns.
            adapter.itemInserted(tipVideos);
            new TipVideoLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    public final void scrollAndPlayFirstVideo() {
        // The scroll happens right away, but playFirstVideo is posted to the main looper 1000 ms
        // later.
        recyclerView.scrollToPosition(position);
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getRecyclerView().playFirstVideo();
            }
        }, 1000);
    }

    /**
     * Loads one page of tip videos. It returns an empty list when cancelled or when the activity
     * is destroyed, and null when the request fails or the response has no "success" key.
     */
    public class TipVideoLoader extends AsyncTask<Void, Void , ArrayList<TipVideo>> {
        /**
         * Set during doInBackground when the offset is above zero. It tells onPostExecute to
         * replace the loading row and append results instead of filling the list from scratch.
         */
        public boolean isLoadMore;

        @Override
        public ArrayList<TipVideo> doInBackground(Void... params) {
             JSONArray jsonArray = new JSONArray();

            ArrayList<TipVideo> tipVideos = new ArrayList<>();
             // An empty list, not null, takes onPostExecute down its no-results branch without
             // error.
             if (isCancelled() || CAUtility.isActivityDestroyed(CATipVideoActivity.this)) {
                 return tipVideos;
             }

            // Offline first-page loads use the JSON array saved from the last online first page.
            // Any exception while reading or parsing it is swallowed, and whatever was parsed so
            // far is returned.
            if (getOffset() == 0 && !CAUtility.isConnectedToInternet(CATipVideoActivity.this)) {
                try {

                    String jsonString = (String) CAUtility.getObject(CATipVideoActivity.this, "TipVideos");
                    jsonArray = new JSONArray(jsonString);
                    parseVideos(tipVideos, jsonArray);
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                return tipVideos;
            }

            ArrayList<CAServerParameter> params_list = new ArrayList<>();
            params_list.add(new CAServerParameter("video", "true"));
            params_list.add(new CAServerParameter("offset", "" + getOffset()));

            if (CAUtility.isValidString(getVideoId())) {
                params_list.add(new CAServerParameter("shortVideoId", getVideoId()));
            }

            // This flag depends only on the offset at request time, so a first-page retry is never
            // treated as load-more.
            if (getOffset() > 0) {
                isLoadMore = true;
            }

            try {
                String response = CAServerInterface.callPHPActionSync(CATipVideoActivity.this, "getShortVideoList", params_list);
                JSONObject serverResponse = new JSONObject(response);
                if (serverResponse.has("success")) {
                    JSONObject object = serverResponse.optJSONObject("success");
                    jsonArray = object.optJSONArray("data");
                    // Each successful first-page fetch overwrites the "TipVideos" cache with just
                    // this response's array.
                    if (!isLoadMore) {
                        CAUtility.saveObject(getApplicationContext(), jsonArray.toString(), "TipVideos");
                    }
                    // These fields are written here on the background thread, and the scroll
                    // listener reads them on the main thread once loading is cleared.
                    setOffset(object.optInt("offset"));
                    setOffsetAvailable(object.optBoolean("isOffsetAvailable"));

                    parseVideos(tipVideos, jsonArray);
                    return tipVideos;
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        /**
         * Appends one TipVideo per array element to the given list. Missing fields fall back to
         * optString's and optInt's defaults.
         */
        public final void parseVideos(ArrayList<TipVideo> tipVideos, JSONArray jsonArray) {
            JSONObject object;
            TipVideo tipVideo;
            for (int i = 0; i < jsonArray.length(); i++) {
                object = jsonArray.optJSONObject(i);
                String id = object.optString("id");
                tipVideo = new TipVideo();
                tipVideo.id = id;
                // The index i counts within this page's array only. A null videoId never matches.
                if (id.equalsIgnoreCase(getVideoId())) {
                    setPosition(i);
                }

                tipVideo.title = object.optString("title");
                tipVideo.subTitle = object.optString("subtitle");
                tipVideo.category = object.optString("category");
                tipVideo.height = object.optInt("videoHeight");
                tipVideo.width = object.optInt("videoWidth");
                tipVideo.date = CAUtility.getFormattedDateMonth(object.optString("createdAt"));
                tipVideo.type = object.optString("linkSource");
                // An empty or missing linkSource is stored as "native".
                if (!CAUtility.isValidString(tipVideo.type)) {
                    tipVideo.type = "native";
                }
                tipVideo.image = object.optString("thumbnail");
                tipVideo.path = object.optString("path");

                String views = object.optString("views");
                if (CAUtility.isValidString(views)) {
                    // A views value that is not numeric makes Long.valueOf throw. On the network
                    // path that exception turns the result into null.
                    tipVideo.views = CAUtility.getNumberString(Long.valueOf(views));
                }

                tipVideos.add(tipVideo);

            }
        }

        @Override
        public void onPostExecute(ArrayList<TipVideo> result) {
            setLoading(false);

            getProgressBar().setVisibility(View.GONE);

            // A null result (failure) and an empty result (cancelled, destroyed or no data) are
            // handled the same way.
            if (result != null && result.size() > 0) {
                if (isLoadMore) {
                    // This removes the null loading row that loadMore added at the end. For
                    // example, 10 videos plus the loading row is 11 items; index 10 is removed,
                    // and a 5-item page is then inserted at position 10 with count 5.
                    if (getTipVideos().size() > 0) {
                        int last = getTipVideos().size() - 1;
                        getTipVideos().remove(last);
                        getAdapter().itemRemove(getTipVideos());
                    }
                    int position = getTipVideos().size();
                    int itemCount = result.size();

                    getTipVideos().addAll(result);
                    getAdapter().itemInsertedRange(getTipVideos(), position,itemCount);
                    getRecyclerView().setMediaObjects(getTipVideos());
                } else {
                    getTipVideos().addAll(result);
                    updateAdapter();
                }
            } else {

                if (isLoadMore) {
                    if (getTipVideos().size() > 0) {
                        int last = getTipVideos().size() - 1;
                        getTipVideos().remove(last);
                        getAdapter().itemRemove(getTipVideos());
                    }
                } else {
                    // The error view appears only for a failed first page with nothing on screen.
                    // Its text depends on whether the device is connected.
                    if (getOffset() == 0 && (getTipVideos() == null || getTipVideos().size() == 0)) {
                        findViewById(R.id.errorLayout).setVisibility(View.VISIBLE);
                        if (CAUtility.isConnectedToInternet(CATipVideoActivity.this)) {
                            ((TextView) findViewById(R.id.errorText)).setText("No Tip video available");
                        } else {
                            ((TextView) findViewById(R.id.errorText)).setText(getString(R.string.network_error_1));
                        }

                    }
                }

            }
        }
    }

    /**
     * Glide uses transparent placeholder and error drawables. The method returns null if the
     * activity is already destroyed.
     */
    public final RequestManager getGlideRequestManager() {
        RequestOptions options = new RequestOptions()
                .placeholder(new ColorDrawable(Color.TRANSPARENT))
                .error(new ColorDrawable(Color.TRANSPARENT));

        return CAUtility.isActivityDestroyed(this)?null:Glide.with(this).setDefaultRequestOptions(options);
    }

    /**
     * The first call creates the adapter and then scrolls to position and plays. Later calls only
     * refresh the data, so the list does not jump back to position again.
     */
    public final void updateAdapter() {
        if (adapter != null) {
            adapter.refreshValues(tipVideos);
            recyclerView.setMediaObjects(tipVideos);
        } else {
            adapter = new VideoPlayerRecyclerAdapter(this, tipVideos, getGlideRequestManager());
            recyclerView.setAdapter(adapter);
            recyclerView.setMediaObjects(tipVideos);
            scrollAndPlayFirstVideo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks cover lifecycle callbacks that run before findViewById has assigned the
        // view.
        if (recyclerView!=null)
            recyclerView.releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (recyclerView!=null) {
            recyclerView.pausePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (recyclerView!=null)
            recyclerView.resumePlayer();


    }

    private ProgressBar getProgressBar() {
        return progressBar;
    }

    private VideoPlayerRecyclerView getRecyclerView() {
        return recyclerView;
    }

    private ArrayList<TipVideo> getTipVideos() {
        return tipVideos;
    }

    private VideoPlayerRecyclerAdapter getAdapter() {
        return adapter;
    }

    private void setPosition(int position) {
        this.position = position;
    }

    private int getTotalItemCount() {
        return totalItemCount;
    }

    private int getLastVisibleItem() {
        return lastVisibleItem;
    }

    private int getVisibleThreshold() {
        return visibleThreshold;
    }

    private boolean isLoading() {
        return loading;
    }

    /**
     * Returns the value it just assigned.
     */
    private boolean setLoading(boolean loading) {
        return this.loading = loading;
    }

    private boolean isOffsetAvailable() {
        return offsetAvailable;
    }

    private boolean setOffsetAvailable(boolean available) {
        return this.offsetAvailable = available;
    }

    private int getOffset() {
        return offset;
    }

    private int setOffset(int offset) {
        this.offset = offset;
        return offset;
    }

    private String getVideoId() {
        return videoId;
    }
}
