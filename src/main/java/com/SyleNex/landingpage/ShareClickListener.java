package com.SyleNex.landingpage;

import android.view.View;

/**
 * An avatar click opens the share layout with this updater's lesson and the loader's level
 * number and course.
 */
class ShareClickListener implements View.OnClickListener {
    private final ProgressTextUpdater progressUpdater;

    ShareClickListener(ProgressTextUpdater p) {
        progressUpdater = p;
    }

    @Override
    public void onClick(View view) {
        progressUpdater.loader.activity.showShareLayout(progressUpdater.lesson, progressUpdater.loader.levelNumber, progressUpdater.loader.courseId);
    }
}
