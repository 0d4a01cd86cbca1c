/*
 * Holds the views of one video list row, looked up once in the constructor, and fills title,
 * details, view count and thumbnail from a TipVideo in onBind. onBind also stores the
 * RequestManager and tags the row's root view with this holder, so code that has only the view can
 * get back to the holder and its playback controls. The seek bar, play, pause, share and
 * next-video views are looked up here but not set by onBind.
 */
package com.SyleNex.Videos;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.helloenglish.ielts.R;

public class VideoPlayerViewHolder extends RecyclerView.ViewHolder {

    public TextView titleText,detailsText,viewsText,remainingTimeText;
    public FrameLayout mediaContainer;
    public ImageView thumbnail,playButton,backButton;
    public ProgressBar videoProgressBar;
    public SeekBar videoProgress;
    public View rootView;
    public RelativeLayout bottomLayout,topHeader,pauseButton;
    public LinearLayout nextVideo,shareButton;
    public RequestManager requestManager;

    /**
     * Each lookup returns null when its id is absent from the inflated layout, so the two row
     * layouts must not be swapped.
     */
    public VideoPlayerViewHolder(@NonNull View itemView) {
        super(itemView);
        rootView = itemView;
        mediaContainer = itemView.findViewById(R.id.media_container);
        thumbnail = itemView.findViewById(R.id.thumbnail);
        titleText = itemView.findViewById(R.id.title);
        detailsText = itemView.findViewById(R.id.details);
        viewsText = itemView.findViewById(R.id.views);
        videoProgressBar = itemView.findViewById(R.id.videoProgressBar);
        shareButton = itemView.findViewById(R.id.shareButton);
        playButton = itemView.findViewById(R.id.playButton);
        remainingTimeText = itemView.findViewById(R.id.remainingTime);
        nextVideo = itemView.findViewById(R.id.nextVideo);
        bottomLayout = itemView.findViewById(R.id.bottomLayout);
        videoProgress = itemView.findViewById(R.id.videoProgress);
        topHeader = itemView.findViewById(R.id.topHeader);
        pauseButton = itemView.findViewById(R.id.pauseButton);
        backButton = itemView.findViewById(R.id.backButton);


    }

    public void onBind(TipVideo tipVideo, RequestManager requestManager) {
        this.requestManager = requestManager;
        // The tag lets any listener holding only the row view reach this holder's fields.
        rootView.setTag(this);
        titleText.setText(tipVideo.title);
        // Joins subTitle and date with one space, e.g. "A" and "B" give "A B".
        detailsText.setText(tipVideo.subTitle+" "+ tipVideo.date);
        // Appends the label to the count, e.g. 120 gives "120 views".
        viewsText.setText(tipVideo.views+" views");
        // Without a RequestManager the thumbnail is left untouched.
        if (this.requestManager != null) {
            requestManager.load(tipVideo.image).into(thumbnail);
        }
    }


}
