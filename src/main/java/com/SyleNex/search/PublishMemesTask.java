/*
 * Runnable that retries publishing by calling the fragment's publishMemes with the two strings
 * kept on the listener's ConnectionFailureHandler.
 */
package com.SyleNex.search;

public class PublishMemesTask implements Runnable {
    public final TryAgainPublishListener listener;

    public PublishMemesTask(TryAgainPublishListener tryAgainPublishListener) {
        this.listener = tryAgainPublishListener;
    }

    @Override
    public void run() {
        listener.handler.fragment.publishMemes(listener.handler.first, listener.handler.second);
    }
}
