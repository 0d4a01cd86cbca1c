/*
 * Runnable that moves the full-image request onto the UI thread by posting a ShowFullImageUiTask
 * with runOnUiThread, so it can be started from any thread.
 */
package com.SyleNex.practice.articemeaning;

public class ShowFullImageRunnable implements Runnable {
    public final ArticleMeaning.WebBrowserJSInterface jsInterface;
    public final String imageSource;

    public ShowFullImageRunnable(ArticleMeaning.WebBrowserJSInterface jsInterface, String imageSource){
        this.jsInterface = jsInterface;
        this.imageSource = imageSource;
    }

    @Override
    public void run() {
        jsInterface.meaning.runOnUiThread(new ShowFullImageUiTask(this));
    }
}
