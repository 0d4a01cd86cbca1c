package com.SyleNex.practice.articemeaning;

import android.view.View;

public class ShareMainClickListener implements View.OnClickListener {
    public final ShareImageTarget shareTarget;

    public ShareMainClickListener(ShareImageTarget target){
        shareTarget = target;
    }

    @Override
    public void onClick(View v) {
        // The share overlay is shown first. A "main" source shares the main content; any other source
        // shares through imageShareApp.
        ArticleMeaning.setShareOverlayVisible(shareTarget.meaning, true);
        if("main".equalsIgnoreCase(shareTarget.shareSource)) {
            ArticleMeaning.shareMain(shareTarget.meaning);
        } else {
            shareTarget.meaning.imageShareApp(shareTarget.shareApp);
        }
    }
}
