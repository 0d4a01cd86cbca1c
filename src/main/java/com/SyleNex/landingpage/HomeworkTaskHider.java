/*
 * Posted by HomeworkTaskOpener 2000 ms after a homework task opens; makes the overlay invisible
 * while keeping its space.
 */
package com.SyleNex.landingpage;

import android.view.View;

public class HomeworkTaskHider implements Runnable {
    public final HomeworkTaskOpener opener;

    public HomeworkTaskHider(HomeworkTaskOpener opener) {
        this.opener = opener;
    }

    @Override
    public void run() {
        this.opener.timerTask.overlayLayout.setVisibility(View.INVISIBLE);
    }
}
