package com.SyleNex.Videos;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.helloenglish.ielts.R;

/** The tip-video list's footer row: a spinner while the next page of videos loads. */
public class LoadingViewHolder extends RecyclerView.ViewHolder {

    public final ProgressBar progressBar;

    public LoadingViewHolder(View itemView) {
        super(itemView);
        progressBar = itemView.findViewById(R.id.progressBar);
    }

    public void onBind() {
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);
    }
}
