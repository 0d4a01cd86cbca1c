/*
 * Tracks an image download for one chat message, driving the download button, progress bar and
 * overlay found by id in a weakly held row layout. It keeps the message's downloading and
 * downloaded flags current. On completion it records the local link, updates the message list and
 * asks the adapter to redraw.
 */
package com.SyleNex.chat.support;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.SyleNex.chat.general.CAChatGeneralAdapter;
import com.SyleNex.download.CADownload;
import com.SyleNex.download.CADownloadService;
import com.helloenglish.ielts.R;

import java.lang.ref.WeakReference;

/**
 * Listener for the download state, used for chat image messages.
 */
public class CADownloadStateListenerNew implements CADownloadService.DownloadStateListener {
    public final WeakReference<LinearLayout> layoutRef;
    public CAChatMessage message;
    public CAChatMessageList messageList;
    public CAChatGeneralAdapter adapter;

    public CADownloadStateListenerNew(WeakReference<LinearLayout> layoutRef, CAChatMessage message, CAChatGeneralAdapter adapter, CAChatMessageList messageList) {
        this.layoutRef = layoutRef;
        this.message = message;
        this.adapter = adapter;
        this.messageList = messageList;
    }

    @Override
    public void onDownloadFailed(Throwable e) {
        // Failure shows the download button again, hides the bar and clears the downloading flag;
        // the downloaded flag is left as it was.
        if (layoutRef != null && layoutRef.get() != null) {
            LinearLayout parent = layoutRef.get();
            parent.findViewById(R.id.chat_message_image_download).setVisibility(View.VISIBLE);
            ((ProgressBar) parent.findViewById(R.id.chat_message_image_download_progress)).setVisibility(View.GONE);
        }
        if (message != null) {
            message.setMediaDownloading(false);
        }
    }

    @Override
    public void onDownloadFinished(CADownload download) {
        if (layoutRef != null && layoutRef.get() != null) {
            LinearLayout parent = layoutRef.get();
            // On success the overlay is hidden, and the bar is filled to its maximum with its
            // click handler removed.
            parent.findViewById(R.id.chat_message_image_overlay).setVisibility(View.GONE);
            ProgressBar progressBar = ((ProgressBar) parent.findViewById(R.id.chat_message_image_download_progress));
            progressBar.setProgress(progressBar.getMax());
            progressBar.setOnClickListener(null);
        }
        if (message != null) {
            message.setMediaDownloading(false);
            message.setMediaDownloaded(true);
            // The local link is set to the same value as the server link, so later lookups use
            // that stored name.
            message.setMediaLocalLink(message.getMediaServerLink());
            if (messageList != null) {
                // updateMessages receives the changed message, and notifyDataSetChanged then
                // redraws the rows even when this layout has been collected.
                messageList.updateMessages(message);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDownloadProgressUpdate(Float progress) {
        if (layoutRef != null && layoutRef.get() != null) {
            LinearLayout parent = layoutRef.get();
            ProgressBar progressBar = (ProgressBar) parent.findViewById(R.id.chat_message_image_download_progress);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(Math.round(progress));
        }

    }

    @Override
    public void onDownloadStarted() {
        if (layoutRef != null && layoutRef.get() != null) {
            LinearLayout parent = layoutRef.get();
            parent.findViewById(R.id.chat_message_image_download).setVisibility(View.GONE);
            ((ProgressBar) parent.findViewById(R.id.chat_message_image_download_progress)).setVisibility(View.VISIBLE);
        }
        if (message != null) {
            message.setMediaDownloading(true);
        }
    }
}
