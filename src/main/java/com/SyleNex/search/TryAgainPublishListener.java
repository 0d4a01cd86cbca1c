/*
 * Retry button listener wired by ConnectionFailureHandler: it shows the loading view, hides the
 * try-again screen, then runs PublishMemesTask on a new thread so that publishing does not block
 * the main thread.
 */
package com.SyleNex.search;

import android.view.View;

import com.helloenglish.ielts.R;

public class TryAgainPublishListener implements View.OnClickListener {
    public final ConnectionFailureHandler handler;

    public TryAgainPublishListener(ConnectionFailureHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        OnlineWordFragment.getLoadingView( handler.fragment ).setVisibility( View.VISIBLE );
        handler.fragment.rootView.findViewById( R.id.tryAgainScreen ).setVisibility( View.GONE );
        new Thread( new PublishMemesTask(this) ).start();
    }
}
