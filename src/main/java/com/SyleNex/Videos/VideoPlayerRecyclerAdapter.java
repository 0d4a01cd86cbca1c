/*
 * Feeds a RecyclerView from a list of TipVideo entries in which a null entry stands for a loading
 * footer row. getItemViewType maps null to type 1 and any other entry to type 0,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder dispatches on that same
 * type. The itemInserted, itemInsertedRange and itemRemove methods replace the backing list with a
 * copy of the caller's list and then fire one change notification, so callers pass the list
 * already changed.
 */
package com.SyleNex.Videos;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.app.CAFragmentActivity;
import com.bumptech.glide.RequestManager;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

public class VideoPlayerRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public RequestManager requestManager;
    public ArrayList<TipVideo> videos;
    public Activity activity;


    public VideoPlayerRecyclerAdapter(Activity activity, ArrayList<TipVideo> videos, RequestManager requestManager) {
        this.activity = activity;
        this.videos = videos;
        this.requestManager = requestManager;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading footer; real videos are never null.
        if (videos.get(position) == null) {
            return 1;
        } else
            return 0;
    }

    public void itemInserted(ArrayList<TipVideo> videos) {
        // The adapter keeps its own copy, so later edits to the caller's list stay invisible until
        // the next call here.
        this.videos = new ArrayList<>(videos);
        // Assumes the new item was appended, e.g. a list grown to 5 entries notifies position 4.
        notifyItemInserted(videos.size() - 1);
    }

    public void itemInsertedRange(ArrayList<TipVideo> videos, int start, int count) {
        this.videos = new ArrayList<>(videos);
        // start and count must describe where the caller's list actually grew, since only that
        // range is notified.
        notifyItemRangeInserted(start, count);

    }

    public void itemRemove(ArrayList<TipVideo> videos) {
        this.videos = new ArrayList<>(videos);
        // Assumes the last item was removed, e.g. a list shrunk from 5 to 4 notifies position 4,
        // the old last index.
        notifyItemRemoved(videos.size());

    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // View type 1 is the loading footer
        if(holder.getItemViewType() != 1)
            ((VideoPlayerViewHolder) holder).onBind(videos.get(position), requestManager);
        else
            ((LoadingViewHolder) holder).onBind();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if(viewType == 1) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.multiplayer_history_loadmore, parent, false);
             viewHolder = new LoadingViewHolder(view);
        }
        else {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.video_list_item, parent, false);
             viewHolder = new VideoPlayerViewHolder(view);
        }

        return viewHolder;

    }

    public void refreshValues(ArrayList<TipVideo> videos) {
        // Unlike the methods above, this shares the caller's list without copying and sends no
        // notification.
        this.videos = videos;
    }

    public void sendVideoEvent(String task_id, String task_type) {
        // Has no effect when the hosting activity is of any other type.
        if (activity instanceof CAFragmentActivity) {

            ((CAFragmentActivity)activity).sendEvent();
            ((CAFragmentActivity)activity).task_id = task_id;
            ((CAFragmentActivity)activity).task_type = task_type;

        }
    }
}
