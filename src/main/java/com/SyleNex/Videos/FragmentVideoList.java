/*
 * Shows a three-column grid of short tip videos loaded page by page from a server action. It also
 * offers pull-to-refresh, a retry button and a cached first page for offline use. Each
 * VideoListTask loads one page off the main thread. Its onPostExecute either replaces the list
 * (first page or refresh) or appends to it after removing the null loading placeholder. The static
 * offset and isOffsetAvailable carry the server's paging cursor from one task to the next, and the
 * static videoList is shared by the tasks, the adapter and the scroll listener. onCreateView
 * creates videoList, so it has to run before setVisibility.
 */
package com.SyleNex.Videos;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.tasks.CAFragment;
import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentVideoList extends CAFragment
{
    /**
     * Null until the first non-empty result arrives. It is then created once per view and reused
     * for refreshes and later pages.
     */
    public VideoListAdapter adapter;
    /**
     * Null entries are load-more placeholders, which the adapter shows as a progress row. Being
     * static, this list outlives any one fragment instance.
     */
    public static ArrayList<TipVideo> videoList;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public SwipeRefreshLayout swipeRefreshLayout;
    public TextView errorText;
    public LinearLayout errorLayout;
    /**
     * Server cursor for the next page. Zero means the first page; after each successful server
     * response it is replaced by the response's "offset".
     */
    public static int offset;
    /**
     * Whether the server reported more pages. It gates both the scroll check and triggerLoadMore.
     */
    public static boolean isOffsetAvailable;
    public int totalItemCount;
    public int lastVisibleItem;
    /**
     * Set when the scroll listener requests a page and cleared in onPostExecute, so a burst of
     * scroll events asks for at most one page at a time.
     */
    public boolean loading;
    /**
     * Distance from the end at which the next page is requested; with 1, that happens as soon as
     * the last item becomes visible.
     */
    public int visibleThreshold = 1;
    /**
     * Both start at -1, so the first tracking pass reports every tile from position 0 up to the
     * last visible one.
     */
    public int previousLastVisibleItem = -1;
    public int previousFirstVisibleItem = -1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.videoRecycler);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pullToRefresh);
        errorText = (TextView) view.findViewById(R.id.errorText);
        errorLayout = (LinearLayout) view.findViewById(R.id.errorLayout);
        // Every new view starts from an empty list and the first page. Because these fields are
        // static, this also discards state left by an earlier instance.
        videoList = new ArrayList<>();
        // Forces onPostExecute to build a fresh adapter and attach it, with its scroll listener,
        // to this view's RecyclerView.
        adapter = null;
        offset = 0;
        isOffsetAvailable = false;

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The listener can fire after the fragment is detached, when getActivity
                        // and getString are not usable.
                        if (!isAdded()) {
                            return;
                        }
                        if (CAUtility.isConnectedToInternet(getActivity()))
                        {
                            // Resetting the cursor makes the task fetch and re-cache the first
                            // page; isLoadMore stays false, so onPostExecute replaces the whole
                            // list.
                            offset = 0;
                            isOffsetAvailable = false;
                            new VideoListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                        else
                        {
                            if (!isAdded()) {
                                return;
                            }
                            CAUtility.showToast(getString(R.string.network_error_1));
                            // No task runs on this path, so the refresh spinner has to be stopped
                            // here.
                            swipeRefreshLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    swipeRefreshLayout.setRefreshing(false); }
                            });
                        }
                    }
                }
        );

        TextView tryAgain = (TextView) view.findViewById(R.id.tryAgain);
        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isAdded()) {
                    return;
                }
                // Retry does not reset offset. The error layout only appears while offset is 0, so
                // this always reloads the first page.
                if (CAUtility.isConnectedToInternet(getActivity())) {
                    errorLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    new VideoListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    if (!isAdded()) {
                        return;
                    }
                    CAUtility.showToast(getString(R.string.network_error_1));
                }
            }
        });

        // In landscape the list's padding from the layout is removed.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            recyclerView.setPadding(0, 0, 0, 0);
        }
        return view;
    }

    /**
     * Sends the same tile-shown event to two analytics sinks: CAAnalyticsUtility gets the label
     * "shortvideo:" plus the id (id 42 gives "shortvideo:42"), and Firebase Analytics gets the id
     * and type as parameters.
     */
    public void trackTileShown(String id) {
        Bundle params = new Bundle();
        params.putString("activityId", id);
        params.putString("activityType", "shortvideo");
        CAAnalyticsUtility.sendEvent("Practice", "Tip_TileShown", "shortvideo"+ ":" + id);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.logEvent("Tip_TileShown", params);
    }

    /**
     * One instance per page request. doInBackground returns a list of parsed videos, an empty list
     * when the fragment is gone or the cache is unreadable, or null when the server call fails or
     * lacks "success". onPostExecute treats empty and null alike as no data.
     */
    public class VideoListTask extends AsyncTask<Void,Void,ArrayList<TipVideo>>
    {
        /**
         * Set in doInBackground and read in onPostExecute. AsyncTask makes fields written in the
         * background step visible to the main-thread step.
         */
        public boolean isLoadMore;
        @Override
        public ArrayList<TipVideo> doInBackground(Void... voids) {
            ArrayList<TipVideo> videos = new ArrayList<>();
            JSONArray array= new JSONArray();
            if (!isAdded() || isCancelled()) {
                return videos;
            }

            if (CAUtility.isActivityDestroyed(getActivity())) {
                return videos;
            }

            // Only the first page can come from the cache, which holds the last server first page
            // saved under "TipVideos". Cached items leave offset and isOffsetAvailable unchanged.
            if (offset == 0 && !CAUtility.isConnectedToInternet(getActivity())) {
                try {
                    String objectString = (String) CAUtility.getObject(getActivity(), "TipVideos");
                    array = new JSONArray(objectString);
                    parseVideos(videos, array);
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            } else {
                ArrayList<CAServerParameter> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new CAServerParameter("video", "true"));
                nameValuePairs.add(new CAServerParameter("offset", offset + ""));
                // Any nonzero offset marks this as a next-page request. onPostExecute then appends
                // instead of replacing.
                if (offset > 0) {
                    isLoadMore = true;
                }
                try {
                    if (!isAdded()) {
                        return videos;
                    }
                    // Response text that is not a JSON object throws and ends in the catch below,
                    // which returns null.
                    JSONObject response = new JSONObject(CAServerInterface.callPHPActionSync(getActivity(), "getShortVideoList", nameValuePairs));
                    // Expected shape: a "success" object holding a "data" array, the next "offset"
                    // and "isOffsetAvailable". Anything else counts as a failure.
                    if (response.has("success")) {
                        JSONObject successJson = response.optJSONObject("success");
                        array = successJson.optJSONArray("data");
                        if (!isAdded()) {
                            return videos;
                        }
                        // Only a successful first page overwrites this entry, so the offline copy
                        // is always a first page.
                        if (!isLoadMore) {
                            CAUtility.saveObject(getActivity(), array.toString(), "TipVideos");
                        }
                        // optInt and optBoolean give 0 and false when a key is missing. Paging
                        // then stops, and a later request would be treated as a first page.
                        offset = successJson.optInt("offset");
                        isOffsetAvailable = successJson.optBoolean("isOffsetAvailable");
                        parseVideos(videos, array);
                    } else {
                        return null;
                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }
            return videos;
        }

        /**
         * Maps each JSON object to a TipVideo. optString turns missing text fields into empty
         * strings, and optInt turns missing sizes into 0.
         */
        public final void parseVideos(ArrayList<TipVideo> videos, JSONArray array) {
            for (int i = 0; i < array.length(); i++) {

                JSONObject videoJSON = array.optJSONObject(i);
                String id = videoJSON.optString("id");

                TipVideo video = new TipVideo();

                video.id = id;
                video.title = videoJSON.optString("title");
                video.subTitle = videoJSON.optString("subtitle");
                video.category = videoJSON.optString("category");

                video.height = videoJSON.optInt("videoHeight");
                video.width = videoJSON.optInt("videoWidth");

                String date = videoJSON.optString("createdAt");
                // Stored already formatted for display, not as the raw timestamp.
                video.date = CAUtility.getFormattedDateMonth(date);
                video.type = videoJSON.optString("linkSource");
                // An empty or missing linkSource is treated as "native".
                if (!CAUtility.isValidString(video.type)) {
                    video.type = "native";
                }
                video.image = videoJSON.optString("thumbnail");
                video.path = videoJSON.optString("path");
                String views = videoJSON.optString("views");
                // views must be numeric when present. A value such as "abc" makes Long.valueOf
                // throw out of the loop, and the caller's catch handles it.
                if (CAUtility.isValidString(views)) {
                    video.views = CAUtility.getNumberString(Long.valueOf(views));
                }
                videos.add(video);
            }
        }

        /**
         * Adds a null placeholder so the grid shows a progress row, then starts a separate task.
         * Because offset is now above 0, that task sets isLoadMore and later removes the
         * placeholder again.
         */
        public final void triggerLoadMore() {
            if (isOffsetAvailable) {
                videoList.add(null);
                adapter.itemInserted(videoList);
                new VideoListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        /**
         * Runs on the main thread, so every view and list change below happens there.
         */
        @Override
        public void onPostExecute(ArrayList<TipVideo> videos) {
            try {
                if (!isAdded()) {
                    return;
                }
                // Returns before touching any view when the views were never bound.
                if (progressBar == null) {
                    return;
                }
                // Clearing this lets the scroll listener request the next page again.
                loading = false;
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
                if (videos != null && videos.size() > 0) {
                    errorLayout.setVisibility(View.GONE);
                    // The placeholder is removed before appending so the new items start right
                    // after the last real video. Example: 24 videos plus the placeholder is 25;
                    // removal leaves 24, and adding 24 notifies insertion at start 24 with count
                    // 24.
                    if (isLoadMore) {
                        if (videoList.size() > 0) {
                            videoList.remove(videoList.size() - 1);
                            adapter.itemRemove(videoList);
                        }

                        int startIndex = videoList.size();
                        int count = videos.size();
                        videoList.addAll(videos);
                        adapter.itemInsertedRange(videoList, startIndex, count);
                    } else {
                        // A first page or refresh replaces all content. The adapter and scroll
                        // listener are created once per view and reused after that.
                        if (videoList != null) {
                            videoList.clear();
                        }
                        videoList.addAll(videos);
                        if (adapter != null) {
                            // refreshValues adopts videoList itself, while the adapter's item
                            // methods keep a copy.
                            adapter.refreshValues(videoList);
                        } else {
                            adapter = new VideoListAdapter(videoList);
                            if (!isAdded()) {
                                return;
                            }
                            // Three tiles per row.
                            final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setAdapter(adapter);
                            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                                @Override
                                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                                    super.onScrolled(recyclerView, dx, dy);
                                    totalItemCount = layoutManager.getItemCount();
                                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                                    // Example: with 24 items and threshold 1, position 23 becoming
                                    // last visible gives 24 <= 23 + 1, so the next page is
                                    // requested. Setting loading then blocks repeats until the
                                    // result arrives.
                                    if (isOffsetAvailable && !loading
                                            && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                                        triggerLoadMore();
                                        loading = true;
                                    }
                                    else {
                                        // Tiles are only reported on scroll events that did not
                                        // trigger a load.
                                        try {
                                            // Report tiles that have newly scrolled into view
                                            int firstVis = layoutManager.findFirstVisibleItemPosition();
                                            int lastVis = layoutManager.findLastVisibleItemPosition();
                                            // Scrolling down reports the positions after the
                                            // previous last one. If the previous last was 8 and it
                                            // is now 11, tiles 9, 10 and 11 are reported. A
                                            // placeholder stops the loop, and its slot is checked
                                            // again once real items replace it.
                                            if (lastVis > previousLastVisibleItem) {
                                                for (int index = previousLastVisibleItem + 1; index <= lastVis; index++) {
                                                    if (videoList.get(index) == null) {
                                                        lastVis = index - 1;
                                                        break;
                                                    }
                                                    trackTileShown(videoList.get(index).id);
                                                }
                                            } else if (firstVis < previousFirstVisibleItem) {
                                                for (int index = firstVis; index < previousFirstVisibleItem; index++) {
                                                    trackTileShown(videoList.get(index).id);
                                                }
                                            }
                                            // Saved so the next scroll event reports only tiles
                                            // not yet seen from this direction.
                                            previousFirstVisibleItem = firstVis;
                                            previousLastVisibleItem = lastVis;
                                        } catch (Exception e) {
                                            if (CAUtility.isDebugModeOn) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                } else {
                    // A failed or empty next page only removes the progress row. After a failure
                    // isOffsetAvailable keeps its earlier value, so further scrolling can retry.
                    if (isLoadMore) {
                        if (videoList.size() > 0) {
                            videoList.remove(videoList.size() - 1);
                            adapter.itemRemove(videoList);
                        }
                    } else if (offset == 0) {
                        // The error is shown only when nothing is on screen, so a failed refresh
                        // leaves the old items visible.
                        if (videoList == null || videoList.size() == 0) {
                            errorLayout.setVisibility(View.VISIBLE);
                            if (!isAdded()) {
                                return;
                            }
                            // The message depends on connectivity at the moment the result
                            // arrives.
                            if (CAUtility.isConnectedToInternet(getActivity())) {
                                errorText.setText("No Tip video available");
                            } else {
                                if (!isAdded()) {
                                    return;
                                }
                                errorText.setText(getString(R.string.network_error_1));
                            }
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
     * Renders video tiles (view type 0) and null placeholders as progress rows (view type 1). The
     * item methods copy the caller's list before notifying, while refreshValues keeps the given
     * list.
     */
    public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ArrayList<TipVideo> videos;

        public VideoListAdapter(ArrayList<TipVideo> videos) {
            this.videos = videos;
        }

        @Override
        public int getItemViewType(int position) {
            return videos.get(position) == null ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }

        public void itemInserted(ArrayList<TipVideo> videos) {
            this.videos = new ArrayList<>(videos);
            // Notifies the last index, which is where triggerLoadMore has just added the
            // placeholder.
            notifyItemInserted(videos.size() - 1);
        }

        public void itemInsertedRange(ArrayList<TipVideo> videos, int startIndex, int count) {
            this.videos = new ArrayList<>(videos);
            notifyItemRangeInserted(startIndex, count);
        }

        public void itemRemove(ArrayList<TipVideo> videos) {
            this.videos = new ArrayList<>(videos);
            // After the last element is removed, the new size equals its old index. Example: 25
            // becomes 24, so position 24 is reported removed.
            notifyItemRemoved(videos.size());
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

            if (holder.getItemViewType() == 1) {
                ProgressViewHolder viewHolder = (ProgressViewHolder) holder;
                viewHolder.progressBar.setIndeterminate(true);
            } else {
                final ViewHolder viewHolder = (ViewHolder) holder;
                // The item is read at the holder's current adapter position.
                viewHolder.mItem = videos.get(holder.getAdapterPosition());
                // Holders are recycled, so the views row is hidden first and shown only when a
                // count string exists.
                viewHolder.viewLayout.setVisibility(View.GONE);
                if (CAUtility.isValidString(viewHolder.mItem.views)) {
                    viewHolder.views.setText("" + viewHolder.mItem.views);
                    viewHolder.viewLayout.setVisibility(View.VISIBLE);
                }
                viewHolder.title.setText(viewHolder.mItem.title);
                viewHolder.subTitle.setText(viewHolder.mItem.subTitle);

                viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isAdded()) {
                            return;
                        }
                        Intent intent = new Intent(getActivity(), CATipVideoActivity.class);
                        // Only the tapped position is passed to the player screen.
                        intent.putExtra("position", position);
                        startActivity(intent);
                    }
                });

                if (CAUtility.isValidString(viewHolder.mItem.image)) {
                    Glide.with(FragmentVideoList.this)
                            .load(viewHolder.mItem.image)
                            .placeholder(R.drawable.video_placeholder_image)
                            .into(viewHolder.videoImage);
                } else {
                    // Clearing the image stops a recycled holder from keeping the previous tile's
                    // thumbnail.
                    Glide.with(FragmentVideoList.this).clear(viewHolder.videoImage);
                }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder viewHolder;
            // Matches getItemViewType: 1 is the null placeholder.
            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.multiplayer_history_loadmore, parent, false);
                viewHolder = new ProgressViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_tile_item, parent, false);
                viewHolder = new ViewHolder(view);
            }
            return viewHolder;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final ImageView videoImage;
            public final TextView title;
            public final TextView subTitle;
            public final TextView views;
            public final LinearLayout viewLayout;
            public TipVideo mItem;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                views = (TextView) view.findViewById(R.id.views);
                videoImage = (ImageView) view.findViewById(R.id.videoImage);
                title = (TextView) view.findViewById(R.id.title);
                subTitle = (TextView) view.findViewById(R.id.subTitle);
                viewLayout = view.findViewById(R.id.viewLayout);
            }
        }

        public class ProgressViewHolder extends RecyclerView.ViewHolder {
            public ProgressBar progressBar;

            public ProgressViewHolder(View v) {
                super(v);
                progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
            }
        }

        /**
         * Replaces the backing list with the given one and redraws every row.
         */
        public void refreshValues(ArrayList<TipVideo> commentList) {
            videos = commentList;
            notifyDataSetChanged();
        }
    }

    /**
     * Loads only while the list is empty, so showing the page again keeps what is already loaded.
     * The screen is reported to analytics each time it becomes visible.
     */
    @Override
    public void setVisibility(boolean isVisible) {
        if (isVisible) {
            if (videoList.size() == 0) {
                new VideoListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            if (isAdded()) {
                CAAnalyticsUtility.sendScreenName(getActivity(), "TipsVideoList");
            }
        }
    }

    @Override
    public void pageScrollStateChanged() {

    }
}
