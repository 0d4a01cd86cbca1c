/*
 * Shows a web page given by the "url" extra in a WebView with JavaScript enabled, keeping any link
 * taps inside the same view. The page is requested only when CAUtility reports a network
 * connection; otherwise a styled toast is shown instead. The WebViewClient hides the loading
 * layout half a second after a page finishes or fails, and the title comes from the "title" extra
 * when present.
 */
package com.SyleNex.course.advanced.interview;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

public class FAQs extends CAActivity {


    public WebView webView;
    public RelativeLayout backIcon, loadingLayout;
    public SwipeRefreshLayout refreshLayout;
    public String url;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        CAAnalyticsUtility.sendScreenName(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faqs);

        webView = (WebView) findViewById(R.id.webView);
        backIcon = (RelativeLayout) findViewById(R.id.backIcon);

        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshInLoading);
        // Posted so the refresh spinner is switched on after the layout is attached rather than
        // during onCreate.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        // Dims the back icon while pressed or dragged and restores it otherwise; returning false
        // keeps the click listener working.
        backIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    backIcon.setAlpha(0.7f);
                } else {
                    backIcon.setAlpha(1);
                }
                return false;
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Without a "url" extra the field stays null and that is what gets passed to loadUrl.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("url")) {
                url = bundle.getString("url");
            }
            if (bundle.containsKey("title")) {
                TextView titleView = (TextView) findViewById(R.id.title);
                titleView.setText(bundle.getString("title"));

            }
        }

        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            webView.getSettings().setJavaScriptEnabled(true);
            // Any throwable from loading is caught; its stack trace is printed only when debug
            // mode is on.
            try {
                webView.loadUrl(url);
            } catch (Throwable t) {
                if (CAUtility.isDebugModeOn) {
                    t.printStackTrace();
                }
            }
        } else {
            // The toast gets the app's styling, and the special language typeface is applied only
            // when one is defined.
            Toast myToast = Toast.makeText(getApplicationContext(), R.string.network_error_1, Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(myToast, getApplicationContext());
            Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
            if (typeface != null) {
                CAUtility.setFontToAllTextView(this, myToast.getView(), typeface);
            }
            myToast.show();
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The 500 ms delay keeps the loading layout up briefly after the page finishes
                // before it is hidden.
                loadingLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                    }
                },500);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
               // Errors hide the loading layout the same way, so it does not stay on screen after
               // a failed load.
               loadingLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                    }
                },500);
            }
        });


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
