/*
 * Runnable that reports a failed publish by showing a toast, hiding the fragment's loading view,
 * revealing the try-again screen and wiring its cancel and retry buttons. It touches views, so it
 * must run on the Android main thread. The two strings are stored only so the retry path can pass
 * them back to publishMemes unchanged.
 */
package com.SyleNex.search;

import android.view.View;

import com.SyleNex.common.CAUtility;
import com.helloenglish.ielts.R;

/**
 * Shows the try-again screen after publishing could not reach the server.
 */
public class ConnectionFailureHandler implements Runnable {
    public final OnlineWordFragment fragment;
    public final String first;
    public final String second;


    public ConnectionFailureHandler(OnlineWordFragment fragment, String first, String second ) {
        this.fragment = fragment;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        CAUtility.showToast("Unable to connect with Hello English Server.");
        OnlineWordFragment.getLoadingView( fragment ).setVisibility( View.GONE );
        fragment.rootView.findViewById( R.id.tryAgainScreen ).setVisibility( View.VISIBLE );
        // Both listeners receive this handler, so they reach the same fragment and the same two
        // strings; each call to run attaches fresh listeners.
        fragment.rootView.findViewById( R.id.cancelTryAgain ).setOnClickListener(new CancelTryAgainListener(this));
        fragment.rootView.findViewById( R.id.tryAgainPublish ).setOnClickListener(new TryAgainPublishListener(this));
    }
}
