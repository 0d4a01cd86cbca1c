/*
 * Keeps a chat message's row in step with a download by swapping child views tagged download and
 * downloading and setting a progress bar tagged progress. It serves two paths: download-service
 * callbacks through DownloadStateListener, and a local broadcast carrying a getGame server
 * response, after which it unregisters itself. Every view change first checks that the held view's
 * tag still equals the message id, since the row may have been rebound. Both finish paths detach
 * the listener from the message and pass the message and the current view to
 * OnDownloadFinishedListener before restoring the download button. The view passed on may be null.
 */
package com.SyleNex.chat.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.download.CADownload;
import com.SyleNex.download.CADownloadService;

import java.lang.ref.WeakReference;

public class CADownloadListener extends BroadcastReceiver implements CADownloadService.DownloadStateListener {
    /**
     * Held weakly so a pending download does not keep a scrolled-away or destroyed row alive.
     */
    public WeakReference<View> viewRef;
    public CAChatMessage message;
    public OnDownloadFinishedListener finishedListener;

    public CADownloadListener(View view, CAChatMessage message, OnDownloadFinishedListener finishedListener) {
        this.viewRef = new WeakReference<View>(view);
        this.message = message;
        this.finishedListener = finishedListener;
    }

    /**
     * Lets a rebound row take over the progress display for the same message; the message is not
     * changed.
     */
    public void updateView(View view) {
        this.viewRef = new WeakReference<View>(view);
    }

    @Override
    public void onDownloadFailed(Throwable e) {

        // On failure the download button is shown again and the progress group hidden, then the
        // message's listener reference is cleared.
        if (viewRef != null && viewRef.get() != null) {
            View view = viewRef.get();
            if (view.getTag() != null && view.getTag().equals(message.getMessageId())) {
                View downloadView = view.findViewWithTag("download");
                if (downloadView != null) {
                    downloadView.setVisibility(View.VISIBLE);
                }

                View downloadingView = view.findViewWithTag("downloading");
                if (downloadingView != null) {
                    downloadingView.setVisibility(View.GONE);
                }
            }
        }
        if (message != null) {
            message.setDownloadListener(null);
        }
    }

    @Override
    public void onDownloadFinished(CADownload download) {
        // The finished listener is called before the row is reset, and gets null when the view has
        // been collected.
        if (message != null) {
            message.setDownloadListener(null);
        }
        if (finishedListener != null) {
            finishedListener.onDownloadFinished(message, (viewRef != null ? viewRef.get() : null));
        }
        if (viewRef != null && viewRef.get() != null) {
            View view = viewRef.get();
            if (view.getTag() != null && view.getTag().equals(message.getMessageId())) {
                View downloadView = view.findViewWithTag("download");
                if (downloadView != null) {
                    downloadView.setVisibility(View.VISIBLE);
                }
                View downloadingView = view.findViewWithTag("downloading");
                if (downloadingView != null) {
                    downloadingView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onDownloadProgressUpdate(Float progress) {
        if (viewRef != null && viewRef.get() != null) {
            View view = viewRef.get();
            if (view.getTag() != null && view.getTag().equals(message.getMessageId())) {
                View downloadingView = view.findViewWithTag("downloading");
                if (downloadingView != null) {
                    ProgressBar progressBar = (ProgressBar) downloadingView.findViewWithTag("progress");
                    if (progressBar != null) {
                        // Progress is rounded to the nearest whole number, e.g. 42.6 becomes 43,
                        // before it reaches the ProgressBar.
                        progressBar.setProgress(Math.round(progress));
                    }
                }
            }
        }
    }

    @Override
    public void onDownloadStarted() {
        if (viewRef != null && viewRef.get() != null) {
            View view = viewRef.get();
            if (view.getTag() != null && view.getTag().equals(message.getMessageId())) {
                View downloadView = view.findViewWithTag("download");
                if (downloadView != null) {
                    downloadView.setVisibility(View.GONE);
                }

                View downloadingView = view.findViewWithTag("downloading");
                if (downloadingView != null) {
                    downloadingView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The two-argument form serves service downloads. The three-argument form serves getGame
     * responses and carries the raw response text.
     */
    public interface OnDownloadFinishedListener {
        void onDownloadFinished(CAChatMessage message, View view);

        void onDownloadFinished(CAChatMessage message, View view, String response);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only broadcasts whose server action name is getGame are handled; others are ignored and
        // the receiver stays registered. A null response counts as a failure. In either case the
        // receiver then unregisters, so it serves one response.
        if (intent.getStringExtra("EXTRA_SERVER_ACTION_NAME").equals("getGame")) {
            String response = intent.getStringExtra("EXTRA_SERVER_RESPONSE");
            if (response != null) {
                onDownloadFinished(response);
            } else {
                onDownloadFailed(new Throwable("Null response."));
            }
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }
    }

    /**
     * Same steps as the service finish callback, but forwards the response text through the
     * three-argument listener method.
     */
    public void onDownloadFinished(String response) {
        if (message != null) {
            message.setDownloadListener(null);
        }
        if (finishedListener != null) {
            finishedListener.onDownloadFinished(message, (viewRef != null ? viewRef.get() : null), response);
        }
        if (viewRef != null && viewRef.get() != null) {
            View view = viewRef.get();
            if (view.getTag() != null && view.getTag().equals(message.getMessageId())) {
                View downloadView = view.findViewWithTag("download");
                if (downloadView != null) {
                    downloadView.setVisibility(View.VISIBLE);
                }
                View downloadingView = view.findViewWithTag("downloading");
                if (downloadingView != null) {
                    downloadingView.setVisibility(View.GONE);
                }
            }
        }
    }
}
