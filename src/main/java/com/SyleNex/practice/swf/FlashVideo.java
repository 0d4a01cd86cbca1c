/*
 * Displays a story page bundled in the app's assets inside a WebView with JavaScript and plugins
 * enabled. Links are kept inside the view. A one-shot timer waits one second and then posts the
 * asset load onto the UI thread. A nested JavaScript-facing class reports the system navigation
 * bar height in dp.
 */
package com.SyleNex.practice.swf;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.helloenglish.ielts.R;

import java.util.Timer;
import java.util.TimerTask;

public class FlashVideo extends CAActivity {

    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_video);

        webView = (WebView) findViewById(R.id.webView);

        webView.getSettings().setJavaScriptEnabled(true);//setting javascript enable
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Returning false lets the WebView load every URL itself rather than passing it to another
        // app.
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                // The timer fires once; cancelling it inside run ends its background thread.
                timer.cancel();
                try {
                    // Timer tasks run off the main thread, but WebView calls must be made on the
                    // UI thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            webView.loadUrl("file:///android_asset/Credit_Industry_101/story.html");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);


        // Remote WebView debugging needs API 19 or higher and is enabled only in debug mode.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && CAUtility.isDebugModeOn)
            WebView.setWebContentsDebuggingEnabled(true);
    }

    /**
     * Returns the navigation bar height in dp for page script, or 0 when the system dimension
     * can't be found.
     */
    public class JSInterface {
        @JavascriptInterface
        public int getNavigationbarHeight() {
            try {
                Resources resources = getResources();
                // getIdentifier returns 0 when the dimension is absent, and the lookup then throws
                // NotFoundException, which is caught below.
                int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                int height = resources.getDimensionPixelSize(resourceId);

                return CAUtility.pxToDp(height, FlashVideo.this);
            } catch (Resources.NotFoundException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
            return 0;
        }
    }
}
