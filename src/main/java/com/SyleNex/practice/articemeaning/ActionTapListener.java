/*
 * Click handler that opens the shared ViewUpdater's action link through
 * ArticleMeaning.openActionLink, reading articleMeaning and actionLink when the tap happens, not
 * when the listener is built.
 */
package com.SyleNex.practice.articemeaning;

import android.view.View;

public class ActionTapListener implements View.OnClickListener {
    public final ViewUpdater viewUpdater;

    public ActionTapListener(ViewUpdater viewUpdater){
        this.viewUpdater = viewUpdater;
    }

    @Override
    public void onClick(View v) {
        // Passes the updater's action to openActionLink on tap.
        ArticleMeaning.openActionLink(viewUpdater.articleMeaning, viewUpdater.actionLink);
    }
}
