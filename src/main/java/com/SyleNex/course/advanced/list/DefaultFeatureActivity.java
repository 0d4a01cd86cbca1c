/*
 * Shows a paid feature screen built from intent extras: description text, title, header image and
 * a price line, with the original price struck through and a discount percentage when it differs.
 * When a product type is passed and the device is online, a progress overlay covers the screen
 * while CheckTestAvailabilityTask asks the server whether that product has a test. The task stores
 * the answer under the "IS_ACTIVE_TEST" preference and, when available, the id under "TEST_ID".
 * Only after that does setupBuyButton wire the buy button, which starts the paid test screen or
 * opens the app's store listing.
 */
package com.SyleNex.course.advanced.list;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.test.PaidTestStartActivity;
import com.bumptech.glide.Glide;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultFeatureActivity extends CAActivity {

    public TextView featurePriceText;
    public Button buyButton;
    public ImageView titleImage;
    public TextView contentText;
    public RelativeLayout backIcon;
    public RelativeLayout bottomBarBuyLayout;
    public View bottomBarShadow;
    /**
     * Both come from string extras; mrp stays 0 when no "mrp" extra is given, which
     * updatePriceText treats as "no discount".
     */
    public float price;
    public float mrp;
    public String currency;
    public String title;
    public String displayPrice;
    public String discountPercent;
    public String imageUrl;

    public String product;
    public RelativeLayout progressBar;
    /**
     * Held so onCreate can cancel an earlier check before starting a new one.
     */
    public CheckTestAvailabilityTask checkTask;
    public String isSampleTest;
    public String imagePath;

    /**
     * The branch is chosen at click time, so the button follows whatever "IS_ACTIVE_TEST" holds
     * when tapped, including a value stored by an earlier check when this screen skipped the check
     * because it was offline.
     */
    public final void setupBuyButton(){
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(CAUtility.isValidString(product)
                        && Preferences.get(getApplicationContext(), "IS_ACTIVE_TEST", false) == true){
                    Intent startTestActivity = new Intent(DefaultFeatureActivity.this, PaidTestStartActivity.class);
                    Bundle intentBundle = new Bundle();
                    intentBundle.putBoolean("isSampleTest", false);
                    intentBundle.putString("testId", "");
                    intentBundle.putBoolean("isPaid", true);
                    intentBundle.putBoolean("isCertifiedTest", true);
                    intentBundle.putString("product", product);
                    startTestActivity.putExtras(intentBundle);
                    startActivity(startTestActivity);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else {
                    // Tries the store app's market scheme first; if no app handles it, the web
                    // listing; if neither resolves, the error is only printed in debug mode and
                    // the tap does nothing.
                    final String appPackageName = getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } catch (android.content.ActivityNotFoundException anfe) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        } catch (ActivityNotFoundException e) {
                            if(CAUtility.isDebugModeOn) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Loads imagePath, not imageUrl, so onCreate calls this only after reading the "imagePath"
     * extra.
     */
    public final void loadTitleImage() {
        if(titleImage != null) {
            titleImage.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(imagePath)
                    .into(titleImage);
        }
    }
    /**
     * Takes no arguments and returns true only when the server's JSON has both "success" and
     * "test_id" and "success" is true.
     */
    public class CheckTestAvailabilityTask extends AsyncTask<String, Void, Boolean>{


        @Override
        public Boolean doInBackground(String... strings) {
            // These early exits return false, which onPostExecute treats as "no test available".
            if(isCancelled())
                return false;
            if (CAUtility.isActivityDestroyed(DefaultFeatureActivity.this)) {
                return false;
            }
            try {
                ArrayList<CAServerParameter> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new CAServerParameter("premium_course", "true"));
                nameValuePairs.add(new CAServerParameter("courseName", product));
                nameValuePairs.add(new CAServerParameter("email", UserEarning.getUserId(DefaultFeatureActivity.this)));
                String responseString;
                if (CAUtility.isConnectedToInternet(DefaultFeatureActivity.this)) {
                    responseString = CAServerInterface.callPHPActionSync(DefaultFeatureActivity.this, "checkCourseAvailability", nameValuePairs);
                    JSONObject response = new JSONObject(responseString);

                    // A response without "success", or with "success" but no "test_id", gives
                    // false and leaves TEST_ID untouched.
                    if (response != null && response.has("success")) {
                        if(response.has("test_id")) {
                            // TEST_ID is stored even when "success" turns out false.
                            Preferences.put(getApplicationContext(), "TEST_ID", response.optString("test_id"));
                            // getBoolean throws JSONException when "success" is not a boolean
                            // value; that is caught below and the task returns false.
                            return response.getBoolean("success");
                        }
                        return false;

                    }
                }
            } catch (IOException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached when offline at this point or after an I/O or JSON failure.
            return false;
        }

        @Override
        public void onPostExecute(Boolean found) {
            // Runs on the UI thread. A cancelled AsyncTask calls onCancelled instead, so a
            // cancelled check neither hides the overlay nor wires the button.
            progressBar.setVisibility(View.GONE);
            if(found) {
                Preferences.put(getApplicationContext(), "IS_ACTIVE_TEST", true);
                buyButton.setText("take test");
                findViewById(R.id.priceLayout).setVisibility(View.GONE);
            } else {
                Preferences.put(getApplicationContext(), "IS_ACTIVE_TEST", false);
            }

            // Wiring the button only after the flag is stored keeps the first tap from acting on a
            // stale value.
            setupBuyButton();
        }
    }

    /**
     * Formats the price resource with the raw float mrp, finds the first place its text appears
     * and strikes it through. For example, mrp 499.0 strikes "499.0". If that text is not found,
     * indexOf gives -1, setSpan throws, the catch swallows it and the view keeps its old text. The
     * alwaysShow argument is not read.
     */
    public final void showStrikethroughPrice(TextView textView, boolean alwaysShow) {
        try {
            String formattedString = String.format(getResources().getString(R.string.interview_price1), "", "" + mrp, displayPrice, discountPercent);
            int startIndex = formattedString.indexOf(String.valueOf(mrp));
            Spannable WordtoSpan = new SpannableString(formattedString);
            WordtoSpan.setSpan(new StrikethroughSpan(), startIndex, String.valueOf(mrp).length()+startIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            textView.setText(WordtoSpan);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }



    /**
     * The non-breaking space keeps currency and amount together when the line wraps. Whole amounts
     * drop the fraction, for example 299.0 shows as "299" while 299.5 stays "299.5".
     */
    public final void updatePriceText() {
        displayPrice = currency + "\u00A0" + price;
        if(price % 1 == 0) {
            displayPrice = currency + "\u00A0" + (int)price;
        }

        if(mrp > 0 && price != mrp) {
            String displayMRPPrice = currency + "\u00A0" + mrp;
            if(mrp % 1 == 0) {
                displayMRPPrice = currency + "\u00A0" + (int)mrp;
            }
            // The cast truncates. For mrp 500 and price 350 this gives 150*100/500 = 30, so "30%".
            // For mrp 300 and price 200 it gives 33.33, so "33%". A price above mrp gives a
            // negative percent.
            discountPercent = (int)((mrp - price) * 100 / mrp) + "%";
            showStrikethroughPrice(featurePriceText, false);
        } else {
            // Used when there is no mrp or it equals the price, so only the current price is
            // shown.
            featurePriceText.setText(String.format(getResources().getString(R.string.interview_price2), "", displayPrice));
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the right_in/left_out animation used when moving forward.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature_default);
        titleImage = findViewById(R.id.titleImage);
        contentText = findViewById(R.id.content);
        bottomBarBuyLayout = findViewById(R.id.bottomBarBuyLayout);
        bottomBarShadow = findViewById(R.id.bottomBarShadow);
        buyButton = findViewById(R.id.buy);
        featurePriceText = findViewById(R.id.featurePrice);
        backIcon = findViewById(R.id.backIcon);
        progressBar = findViewById(R.id.progressBar);

        // Swallow clicks so they do not reach the views behind the progress overlay
        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        Bundle intentBundle = getIntent().getExtras();
        if(intentBundle != null){
            if(intentBundle.containsKey("content")){
                String content = intentBundle.getString("content");
                if(CAUtility.isValidString(content)) {
                    // Escaped "\n" sequences become real newlines first, so both forms then turn
                    // into the " $*$ " marker before the HTML conversion.
                    content = content.replace("\\n","\n");
                    content = content.replace("\n", " $*$ ");
                    CharSequence spanned = CAUtility.htmlToText(content);

                    contentText.setText(spanned);
                }
            }

            // An empty "type" means no server check, and the button falls through to the
            // store-listing branch.
            product = intentBundle.getString("type", "");
            isSampleTest = intentBundle.getString("isSampleTest", "false");

            if(CAUtility.isValidString(product)){
                if(CAUtility.isConnectedToInternet(getApplicationContext())) {
                    progressBar.setVisibility(View.VISIBLE);
                    // Cancelling first keeps two checks from racing to write the same preferences.
                    if (checkTask != null) {
                        checkTask.cancel(true);
                    }

                    checkTask = new CheckTestAvailabilityTask();
                    // THREAD_POOL_EXECUTOR runs the check in parallel instead of queuing it behind
                    // other AsyncTasks on the serial default executor.
                    checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    CAUtility.showToast(getString(R.string.network_error_1));
                    // Offline, the button is wired at once and relies on whatever flag was stored
                    // earlier.
                    setupBuyButton();
                }
            } else {
                setupBuyButton();
            }

            if(intentBundle.containsKey("price")){
                // The extra must be a numeric string; Float.valueOf throws on a null or
                // non-numeric value.
                price = Float.valueOf(intentBundle.getString("price"));
                if(intentBundle.containsKey("mrp")) {
                    mrp = Float.valueOf(intentBundle.getString("mrp"));
                }
                if(intentBundle.containsKey("currency")){
                    currency = intentBundle.getString("currency");
                }

                // Called only after mrp and currency are read, since the price text is built from
                // all three.
                updatePriceText();
            }

            if(intentBundle.containsKey("title")){
                title = intentBundle.getString("title");
                TextView titleText = (TextView) findViewById(R.id.title);
                // Every colon is removed from the displayed title.
                titleText.setText(title.replace(":", ""));
            }

            if (intentBundle.containsKey("image")) {
                imageUrl = intentBundle.getString("image");
            }

            if (intentBundle.containsKey("imagePath")) {
                imagePath = intentBundle.getString("imagePath");
            }
        }

        backIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Dims the icon while pressed or dragged. Returning false lets the click listener
                // below still receive the tap.
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    backIcon.setAlpha(0.7f);
                } else {
                    backIcon.setAlpha(1.0f);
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
        loadTitleImage();
    }
}
