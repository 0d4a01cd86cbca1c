package com.SyleNex.practice.articemeaning;

import android.view.View;

public class ActionViewListener implements View.OnClickListener {
    public final ViewUpdater viewUpdater;

    public ActionViewListener(ViewUpdater viewUpdater){
        this.viewUpdater = viewUpdater;
    }

    @Override
    public void onClick(View v) {
        // Passes the updater's action to openActionLink when the view is clicked.
        ArticleMeaning.openActionLink(viewUpdater.articleMeaning, viewUpdater.actionLink);
    }
}
