/*
 * Shows a confirmation screen for one webinar booking and, once it is confirmed, books the webinar
 * on the server. onCreate reads the webinar's details from the intent extras and formats them into
 * the views, including an underlined total-credits line that opens CACreditsHistory. The confirm
 * button shows the progress overlay and starts BookWebinarTask. That task posts a bookWebinar
 * action and keeps the returned url in bookingUrl. On success it records the session locally,
 * hands the url back as the activity result and closes. Otherwise it shows the server's error text
 * or a generic network message.
 */
package com.SyleNex.teachers.teacherchathead;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.HelloEnglishWebinars;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.teachers.CACreditsHistory;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class WebinarDetailsActivity extends CAActivity {

    /**
     * Both come from the extras and go to the server. type is sent only when
     * CAUtility.isValidString accepts it.
     */
    private String webinarId, type;
    private TextView    dateView, timeView, durationView, topicView, confirmButtonText, priceView, creditsView;
    private RelativeLayout progressBar, confirmButton;
    /**
     * Written by BookWebinarTask on its background thread and read in onPostExecute, which
     * AsyncTask runs after doInBackground has returned.
     */
    private String bookingUrl;
    private long startTime;
    private float price;
    /**
     * Number of credits per one unit of the "$" currency, used as the divisor at 89. onCreate
     * replaces the initial 50 with CAUtility.getDollarValue() before any use.
     */
    private int dollarValue = 50;
    private String currency;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverses the right_in/left_out animation used when CACreditsHistory is opened. This
        // method is also how a successful booking closes the screen.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webinar_confirm_booking);
        dateView = (TextView) findViewById(R.id.date);
        timeView = (TextView) findViewById(R.id.time);
        durationView = (TextView) findViewById(R.id.duration);
        topicView = (TextView) findViewById(R.id.topic);
        priceView = (TextView) findViewById(R.id.price);
        progressBar = (RelativeLayout) findViewById(R.id.progressBar);
        confirmButton = (RelativeLayout) findViewById(R.id.confirmButton);
        creditsView = (TextView) findViewById(R.id.totalCredits);
        confirmButtonText = (TextView) findViewById(R.id.confirm_button_text);
        dollarValue = CAUtility.getDollarValue();

        Bundle args = getIntent().getExtras();
        // Without extras the views keep their layout text and every booking parameter stays null
        // or zero.
        if (args != null) {
            type = args.getString("type");
            webinarId = args.getString("id");
            startTime = args.getLong("startTime");
            price = args.getFloat("price");
            currency = args.getString("currency");
            String credits = args.getString("credits");
            String duration = args.getString("duration");
            dateView.setText(CAUtility.getDateFormat(startTime));
            timeView.setText(CAUtility.getTimeDataFormat(this, startTime));
            durationView.setText(duration + " minutes");
            float totalCredits = args.getFloat("totalCredits");
            // With zero or negative credits, creditsView is not given text or made visible here.
            // The click listener below is still attached.
            if (totalCredits > 0) {
                String totalCreditsString = "" + totalCredits;
                if (totalCredits % 1 == 0) { // Show Credits without decimal values, if possible
                    int intValue = (int) totalCredits;
                    totalCreditsString = String.valueOf(intValue);
                }
                
                String totalValue = totalCreditsString;
                // Only for "$" is the currency value derived from the credits. With 100 credits
                // and a dollarValue of 50 the value is 2.0, shown as "2"; with 75 credits it is
                // 1.5, shown as "1.50". Any other currency shows the credit count itself as the
                // value.
                if ("$".equalsIgnoreCase(currency)) {
                    float value = totalCredits / (float)dollarValue;
                    totalValue = value % 1 == 0 ? String.valueOf((int)value) : String.format(Locale.US, "%.2f", value);
                }

                // Singular only when totalCredits is 1 or less. For example, 1.5 reads "1.5
                // credits".
                String totalCreditsText = totalCreditsString + (totalCredits > 1 ? " credits" : " credit");
                StringBuilder totalCreditsTextBuilder = new StringBuilder();
                // The template string fills in credit text, currency and value in that order.
                // Locale.US keeps the formatting independent of the device language.
                totalCreditsTextBuilder.append(String.format(Locale.US, getString(R.string.total_credit_booking), totalCreditsText, currency, totalValue));
                totalCreditsText = totalCreditsTextBuilder.toString();
                SpannableString spannableString = new SpannableString(totalCreditsText);
                spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                creditsView.setText(spannableString);
                creditsView.setVisibility(View.VISIBLE);
            }
            creditsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(WebinarDetailsActivity.this, CACreditsHistory.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            });
            // Same whole-number rule as the credits. A price of 10.0 shows "10" and 12.5 shows
            // "12.50", giving, for example, "5 credits ($ 12.50)".
            String priceText = price % 1 == 0 ? String.valueOf((int)price) : String.format(Locale.US, "%.2f", price);
            priceView.setText(credits + " credits ("+currency+" "+priceText+")");
            confirmButtonText.setText("Confirm booking");
        }
        // The empty listener makes the overlay consume taps, so touches while it is visible do not
        // reach the views beneath.
        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The overlay stays up until onPostExecute hides it, whatever the outcome.
                progressBar.setVisibility(View.VISIBLE);
                // Runs on the shared thread pool rather than AsyncTask's default serial executor.
                new BookWebinarTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Returns true only when the server answered with a "success" object. errorMessage is filled
     * only for an "error" answer.
     */
    private class BookWebinarTask extends AsyncTask<Void, Void, Boolean> {

        private String errorMessage;

        @Override
        protected Boolean doInBackground(Void... voids) {
            ArrayList<CAServerParameter> params = new ArrayList<>();

            params.add(new CAServerParameter("teacher", "true"));
            params.add(new CAServerParameter("id", webinarId));

            // The user's id is sent under the "email" key.
            params.add(new CAServerParameter("email", UserEarning.getUserId(WebinarDetailsActivity.this)));
            if (CAUtility.isValidString(type)) {
                params.add(new CAServerParameter("type", type));
            }

            try {

                String response = CAServerInterface.callPHPActionSync(WebinarDetailsActivity.this, "bookWebinar", params);
                JSONObject json = new JSONObject(response);
                // "success" is checked before "error", so a response carrying both counts as a
                // booking.
                if (json.has("success")) {
                    JSONObject success = json.optJSONObject("success");
                    bookingUrl = success.optString("url");
                    // The booked webinar joins the upcoming webinars (UpcomingWebinarsFragment) and later asks for its rating.
                    HelloEnglishWebinars.addSession(Integer.parseInt(webinarId), success.optString("teacherName"), success.optString("teacherImage"),
                            startTime, success.optString("title"), type);
                    return true;
                } else if (json.has("error")) {
                    errorMessage = json.optString("error");
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            progressBar.setVisibility(View.GONE);
            if (success) {
                try {
                    // Analytics failures are caught here so they cannot stop the result from being
                    // returned.
                    HashMap<String, String> userEventLog = new HashMap<>();
                    userEventLog.put("id", webinarId);
                    CAUtility.event(getApplicationContext(), "ChatheadBookSuccessful", userEventLog);
                    CAAnalyticsUtility.sendEvent("Chathead", "BookSuccessful", userEventLog.toString());
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

                Intent intent = new Intent();
                intent.putExtra("url", bookingUrl);
                // The result must be set before onBackPressed finishes the activity, so the caller
                // receives RESULT_OK with the url extra.
                setResult(RESULT_OK, intent);
                onBackPressed();
            } else if (CAUtility.isValidString(errorMessage)) {
                CAUtility.showToast(errorMessage);
            } else {
                CAUtility.showToast(getString(R.string.network_error_1));
            }
        }
    }
}
