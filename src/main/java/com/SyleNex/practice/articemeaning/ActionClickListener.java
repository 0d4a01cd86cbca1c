package com.SyleNex.practice.articemeaning;

import android.view.View;

public class ActionClickListener implements View.OnClickListener {
    public final ViewUpdater viewUpdater;

    public ActionClickListener(ViewUpdater viewUpdater){
        this.viewUpdater = viewUpdater;
    }

    @Override
    public void onClick(View v) {
        // Passes the updater's action to handleSelection when the view is clicked.
        ArticleMeaning.handleSelection(viewUpdater.articleMeaning, viewUpdater.actionLink);
    }
}
