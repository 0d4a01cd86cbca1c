/*
 * Runs four seconds after the win animation ends: it makes the lesson's badge view visible, then
 * shows the badge with the listener's win count.
 */
package com.SyleNex.lessons.lesson;

import android.util.Log;
import android.view.View;

public class CokeWinBadgeRunnable implements Runnable {
    public final CokeWinAnimatorListener listener;

    public CokeWinBadgeRunnable(CokeWinAnimatorListener self) {
        this.listener = self;
    }

    @Override
    public void run() {
        CALesson.getCokeWinBadgeView(listener.lesson).setVisibility(View.VISIBLE);
        Log.d("CokeWinn", "called setCokeWInningBadge ");
        CALesson.showCokeWinBadge(listener.lesson, listener.winCount);
    }
}
