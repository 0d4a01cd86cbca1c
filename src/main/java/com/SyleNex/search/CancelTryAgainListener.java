/*
 * Click listener for the cancel button on the try-again screen: it only hides that screen inside
 * the fragment held by its ConnectionFailureHandler, and it starts no retry.
 */
package com.SyleNex.search;

import android.view.View;

import com.helloenglish.ielts.R;

public class CancelTryAgainListener implements View.OnClickListener {
    public final ConnectionFailureHandler handler;

    public CancelTryAgainListener(ConnectionFailureHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        handler.fragment.rootView.findViewById( R.id.tryAgainScreen ).setVisibility( View.GONE );
    }
}
