/*
 * Runnable that SuggestionFetcher posts to the UI thread to show a fixed connection-failure toast
 * when the reply fails CAUtility.isValidString.
 */
package com.SyleNex.popups;

import com.SyleNex.common.CAUtility;

public class ServerErrorNotifier implements Runnable {
    public final SuggestionFetcher fetcher;

    public ServerErrorNotifier(SuggestionFetcher fetcher) {
        this.fetcher = fetcher;
    }

    public void run() {
        CAUtility.showToast("Unable to connect to Lexora server.");
    }
}
