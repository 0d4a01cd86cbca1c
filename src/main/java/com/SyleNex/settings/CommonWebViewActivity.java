/*
 * Opens a web page inside the app with a per-page snapshot placeholder and a JavaScript bridge.
 * `onCreate` takes the URL from either an ACTION_VIEW data URI or a "url" extra, applying two more
 * steps before loading. It applies an orientation request from the query, and appends user profile
 * fields as query parameters. While the page loads, a refreshing spinner and any snapshot
 * previously saved for the "image" extra are shown. When the page finishes, the loading layout is
 * hidden, and after two seconds a new snapshot of the root view is saved to the same file. Page
 * scripts call back through the "Android" object, which can open deeplinks, close the screen or
 * return a result.
 */
package com.SyleNex.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.landingpage.NewMainActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;

import java.io.File;
import java.util.HashMap;

public class CommonWebViewActivity extends CAActivity {
    /**
     * Back navigation and the JavaScript bridge both act on this view.
     */
    public CustomWebView myWebView;
    public RelativeLayout loadingLayout;
    /**
     * `cachedImagePath` is the files directory plus "CAWebCache/" plus the image extra. A snapshot
     * is read from it in `onCreate` and written to it in `onPageFinished`.
     */
    public String cachedImagePath, imageName;

    /**
     * Splits on runs of '?' and parses the part after the first run as the query. Example:
     * "…/p?orientation=landscape&x=1" locks landscape. Values other than "landscape" or "portrait"
     * leave the orientation unchanged.
     */
    public final void applyOrientation(final String url) {
        if (url.contains("?")) {
            String[] urlParts = url.split("[?]+");
            HashMap<String, String> strParts = CAUtility.getQueryMap(urlParts[1]);
            if (strParts.containsKey("orientation") && !strParts.get("orientation").isEmpty()) {
                String orientation = strParts.get("orientation");
                if (orientation.equals("landscape"))
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                else if (orientation.equals("portrait"))
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the web history. The activity closes only when there is no page to go
        // back to.
        if (myWebView.canGoBack()) {
            myWebView.goBack();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_webview);
        loadingLayout = findViewById(R.id.loadingLayout);
        myWebView = findViewById(R.id.myWebView);
        // Posted so that the spinner starts after the view has been laid out.
        findViewById(R.id.pullToRefreshInLoading).post(new Runnable() {
            @Override
            public void run() {
                SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.pullToRefreshInLoading);
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        Bundle bundle = getIntent().getExtras();
        String action = "";
        Uri data = null;
        String url = "";
        if (bundle != null) {
            imageName = bundle.getString("image");
            cachedImagePath = getFilesDir() + "/CAWebCache/" + imageName;
            action = bundle.getString("action");
            String dataString = bundle.getString("data");
            data = dataString != null ? Uri.parse(dataString) : null;
        }
        // A VIEW action with a data URI takes priority; otherwise the "url" extra is used if
        // present.
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            url = data.toString();
        } else {
            bundle = getIntent().getExtras();
            if (bundle != null && bundle.containsKey("url")) {
                url = bundle.getString("url");
            }
        }

        // Shows the snapshot saved on an earlier visit as a placeholder. Caches are bypassed
        // because the same file is overwritten after each load.
        if (CAUtility.isValidString(cachedImagePath) && new File(cachedImagePath).exists()) {
            Glide.with(this)
                    .load(cachedImagePath)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .into(((ImageView) findViewById(R.id.image)));
        }

        Log.i("CommonWebViewActivity", "inside activity url1 = " + url);
        // With no usable URL, the main screen is opened instead and `return` skips all web setup.
        if (!CAUtility.isValidString(url)) {
            Intent intent = new Intent(this, NewMainActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        applyOrientation(url);

        // Falls back to "avataar_profile" both when nothing is stored and when the preference read
        // throws.
        String fromAvatars = "avataar_profile";
        try {
            fromAvatars = Preferences.get(getApplicationContext(), "FROM_AVATARS", "avataar_profile");
        } catch (Exception e) {
        }
        String appVerName = CAUtility.getAppVersionName(CAApplication.getApplication());
        // The first parameter uses '&' if the URL already has a query, otherwise '?'. For example,
        // "…/p?a=1" becomes "…/p?a=1&name=…&email=…", ending with state. Fields are appended as
        // stored.
        url = new StringBuffer(url)
                .append((url.contains("?") ? "&" : "?") + "name=" + Preferences.get(getApplicationContext(), "USER_FIRSTNAME", ""))
                .append("&email=" + UserEarning.getUserId(getApplicationContext()))
                .append("&phone=" + Preferences.get(getApplicationContext(), "USER_PHONE_NUMBER", ""))
                .append("&city=" + Preferences.get(getApplicationContext(), "LOCATION_CITY", ""))
                .append("&hellocode=" + CAUtility.getUserHelloCode(getApplicationContext()))
                .append("&avatar=" + fromAvatars)
                .append("&source=android")
                .append("&appversion=" + appVerName)
                .append("&state=" + Preferences.get(getApplicationContext(), "LOCATION_STATE", "")).toString();


        // Any URL containing either substring gets a fixed browser user-agent string before it is
        // loaded.
        if (url.contains("facebook_live") || url.contains("userAgent")
        ) {
            myWebView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/78.0.3904.108 Safari/537.36");
        }

        myWebView.loadUrl(url);



        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Page scripts reach `WebBrowserJSInterface` as the global object "Android".
        myWebView.addJavascriptInterface(new WebBrowserJSInterface(), "Android");

        try {
            // If the transparent colour cannot be resolved, the web view is hidden instead.
            myWebView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent));
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
            myWebView.setVisibility(View.INVISIBLE);
        }

        // Web debugging on for API 19+, in debug mode only
        if (Build.VERSION.SDK_INT >= 19 && CAUtility.isDebugModeOn) {
            myWebView.setWebContentsDebuggingEnabled(true);
        }

        myWebView.setWebChromeClient(new WebChromeClient() {
        });

        // `onPageFinished` swaps the loading layout for the web view. If an image name was given,
        // it saves a snapshot of the root view 2000 ms later, unless the activity has been
        // destroyed by then.
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingLayout.setVisibility(View.GONE);
                myWebView.setVisibility(View.VISIBLE);
                if (CAUtility.isValidString(imageName)) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!CAUtility.isActivityDestroyed(CommonWebViewActivity.this)) {
                                Bitmap bitmap = CAUtility.getBitmap(findViewById(R.id.rootView));
                                CAUtility.saveBitmapLocally(bitmap, cachedImagePath, ".png");
                            }
                        }
                    }, 2000);
                }
            }
        });
    }

    @SuppressWarnings("unused")
    public class WebBrowserJSInterface {
        @JavascriptInterface
        public void openURL(final String url) {
            if (CAUtility.isValidString(url)) {
                Intent intent = new Intent(CommonWebViewActivity.this, NewDeeplinkUtility.class);
                intent.putExtra("isCalledFromApp", "true");
                intent.putExtra("url", url);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        }

        @JavascriptInterface
        public void goBack() {
            // Closes the activity outright, without walking web history as the hardware back does.
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }

        @JavascriptInterface
        public void setUserAgent(String userAgent) {
            // An empty argument falls back to the same fixed user-agent string used in `onCreate`.
            if (!CAUtility.isValidString(userAgent)) userAgent = "Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/78.0.3904.108 Safari/537.36";
            final String agent = userAgent;
            runOnUiThread(() -> myWebView.getSettings().setUserAgentString(agent));
        }

        @JavascriptInterface
        public void goBackToPaymentPage(String response) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("response", response);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }

        @JavascriptInterface
        public void updateApp() {
            CAUtility.updateApp(CommonWebViewActivity.this);
        }

        @JavascriptInterface
        public void speakButtonClicked() {
            Log.d("CommonWebInfo", "speakButtonClicked");
            Intent intent = new Intent(CommonWebViewActivity.this, NewDeeplinkUtility.class);
            intent.putExtra("isCalledFromApp", "true");
            intent.putExtra("url", " https://app.example/chathead/974/liveWebinar");
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }
}
