// Stand-in for ExoPlayer's PlaybackControlView (com.google.android.exoplayer2.ui), which the served
// exoplayer-ui 2.14.2 no longer has: the old name of PlayerControlView, usable as a player view's
// exo_controller in a layout.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;

public class PlaybackControlView extends PlayerControlView {
    public PlaybackControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
