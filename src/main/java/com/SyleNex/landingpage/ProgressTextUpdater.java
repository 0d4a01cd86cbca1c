/*
 * Makes the avatar image open the share layout through ShareClickListener, then fills the level
 * title with progressFormat applied to offset minus count and shows the title. For example, offset
 * 10 and count 3 format the value 7, and count -1 formats 10.
 */
package com.SyleNex.landingpage;

import android.view.View;

import com.SyleNex.database.entity.Lesson;

import java.util.Locale;

class ProgressTextUpdater implements Runnable {
    private final int count;
    final Lesson lesson;
    final LevelInfoLoader loader;
    private final String progressFormat;
    private final int offset;

    ProgressTextUpdater(LevelInfoLoader levelInfoLoader, Lesson lesson1, String format, int i, int count1) {
        loader = levelInfoLoader;
        lesson = lesson1;
        progressFormat = format;
        offset = i;
        count = count1;
    }

    @Override
    public void run() {
        // ShareClickListener reads lesson and loader back from this updater, which is why those
        // two fields are package-visible.
        NewMainActivity.getAvatarImageView(loader.activity).setOnClickListener(new ShareClickListener(this));
        // a count of -1 is treated as zero
        loader.levelTitle.setText(String.format(Locale.US, progressFormat, offset - (count == -1 ? 0 : count)));
        loader.levelTitle.setVisibility(View.VISIBLE);
    }
}
