/*
 * Shows the instructions page for a scheduled live class or webinar and lets the user join it,
 * email a query, or cancel it. onCreate reads the session details from the intent extras, builds
 * the title, heading and a countdown-based button label, and wires the button to open the session
 * URL. onResume offers cancellation only for classes starting at least 24 hours later, and the
 * cancel request runs in an AsyncTask that calls the rollbackClasses server action and returns to
 * the previous screen on success. Fields filled in onCreate are read later by the click handlers
 * and the task.
 */
package com.SyleNex.teachers.teacherchathead;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.premium.credits.P2CreditsManager;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Instructions activity for the chathead
 */

public class ChatHeadInstructionsPage extends CAActivity {
    private TextView cancelClassText;
    private TextView instructionHeading;
    private TextView contactText;
    private RelativeLayout ctaButtonLayout;
    private TextView ctaButtonText;

    private String sessionId;
    private long startTime;
    private String topic;
    private boolean isClass;
    private String teacherName = "";
    private String url = "";
    private String ctaPurchasedText = "";
    /**
     * When no countdown text is passed in the extras, onCreate derives it from startTime and the
     * current time.
     */
    private String startsInTime="";


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition( R.anim.left_in, R.anim.right_out );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_head_instructions);
        cancelClassText = (TextView) findViewById(R.id.cancelClass);
        instructionHeading = (TextView) findViewById(R.id.instructionHeadingTV);
        contactText = (TextView) findViewById(R.id.contactTV);
        ctaButtonLayout = (RelativeLayout) findViewById(R.id.ctaButtonLayout);
        ctaButtonText = (TextView) findViewById(R.id.ctaButtonTV);
        TextView appDownload = (TextView) findViewById(R.id.appDownload);

        Bundle extras = getIntent().getExtras();
        // Without extras every field keeps its default, so startTime is 0 and url is an empty
        // string.
        if(extras != null) {
            sessionId = extras.getString("sessionId");
            isClass = extras.getBoolean("isClass");
            url = extras.getString("url");
            teacherName = extras.getString("teacherName");
            ctaPurchasedText = extras.getString("ctaPurchasedText");
            startsInTime = extras.getString("startsInTime");
            String instructions = extras.getString("classInstruction");
            // Custom HTML instructions replace the default layout; the first instruction layout is
            // hidden and the second shown.
            if(CAUtility.isValidString(instructions))
            {
                TextView textView = (TextView) findViewById(R.id.instructionText);
                textView.setText(Html.fromHtml(instructions));
                findViewById(R.id.instructionLayoutOne).setVisibility(View.GONE);
                findViewById(R.id.instructionLayoutTwo).setVisibility(View.VISIBLE);
            }
            startTime = extras.getLong("startTime");
            topic = extras.getString("topic");
            // The title uses the topic when it is valid, otherwise Class or Webinar depending on
            // isClass.
            if(CAUtility.isValidString(topic)) {
                ((TextView) findViewById(R.id.title)).setText(topic);
            } else if(isClass) {
                ((TextView) findViewById(R.id.title)).setText("Class");
            } else {
                ((TextView) findViewById(R.id.title)).setText("Webinar");
            }
            appDownload.setText(url);
        }
        Log.d("ChatHeadInsttructions","yrlVal is "+url +"  ; "+ teacherName);
        boolean isDaySpecified=false;
        // Index 0 of the helper's result is used as the countdown text and index 2 as the day
        // flag. A countdown passed in the extras skips this, so isDaySpecified stays false and the
        // label uses "IN".
        if(!CAUtility.isValidString(startsInTime)) {
            long now = Calendar.getInstance().getTime().getTime();
            Object[] timeString = CAUtility.timeString(startTime, startTime - now);
            startsInTime = (String) timeString[0];
            isDaySpecified = (boolean) timeString[2];
        }
        // Label priority: purchased text followed by the countdown; otherwise "JOIN NOW" when the
        // countdown equals "00:00"; otherwise BEGIN ON when the day flag is set, else BEGIN IN.
        if(!TextUtils.isEmpty(ctaPurchasedText))
        {
            ctaButtonText.setText(ctaPurchasedText+" "+startsInTime);
        }
        else if ("00:00".equalsIgnoreCase(startsInTime)) {
            ctaButtonText.setText("JOIN NOW");
        } else {
            ctaButtonText.setText(isDaySpecified ? "THE CLASS WILL BEGIN ON " + startsInTime : "THE CLASS WILL BEGIN IN " + startsInTime);
        }
        ctaButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Hands the session URL to any app that can view it; when none exists, the
                    // exception is caught and the tap does nothing.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } catch (ActivityNotFoundException ex) {
                    if(CAUtility.isDebugModeOn) {
                        ex.printStackTrace();
                    }
                }

            }
        });

        SpannableString ss = new SpannableString(getString(R.string.chat_head_instruction_5));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Log.d("ChatheadInstructions", "onClick");
                triggerQueryEmail();
            }
        };
        // The heading is formatted with Locale.US from a string resource, filling in the formatted
        // start date-time and the topic.
        String heading = String.format(Locale.US, getString(R.string.chat_head_instruction_1), CAUtility.getFormattedDatewtihTime(startTime),topic );
        instructionHeading.setText(heading);
        int contactPosition = ss.length();
        // Characters from position 40 to the end of the resource string become a clickable,
        // light-blue link that opens the email chooser; the string must be longer than 40
        // characters for these spans to be valid.
        ss.setSpan(clickableSpan, 40, contactPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.ca_light_blue)), 40, contactPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contactText.setText(ss);
        contactText.setMovementMethod(LinkMovementMethod.getInstance());
        contactText.setHighlightColor(ContextCompat.getColor(this, R.color.ca_light_blue));
        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void triggerQueryEmail()
    {
        // Builds a prefilled support email with a fixed recipient and subject, shown through a
        // chooser.
        final Intent intent=new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {
                "premium@support.example"
        });
        intent.putExtra(Intent.EXTRA_SUBJECT, "Query: Live class");
        intent.setType("message/rfc822");
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.invite_mail_email_chooser)));
        } catch(ActivityNotFoundException e) {
            Toast handbookToast = Toast.makeText(getApplicationContext(), R.string.no_mail_client, Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(handbookToast, getApplicationContext());

            Typeface specialLanguageTypeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
            if (specialLanguageTypeface != null) {
                CAUtility.setFontToAllTextView(getApplicationContext(), handbookToast.getView(), specialLanguageTypeface);
            }
            handbookToast.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isClass) {
            long now = Calendar.getInstance().getTime().getTime();
            // Cancellation is offered only for classes whose start is at least 24 whole hours
            // away; toHours truncates, so 30 hours ahead shows the option while 23.9 hours gives
            // 23 and hides it.
            if (startTime > now) {
                long diff = startTime - now;
                long hours = TimeUnit.MILLISECONDS.toHours(diff);
                if (hours >= 24) {
                    cancelClassText.setVisibility(View.VISIBLE);
                    // An empty click listener makes the progress bar clickable, so taps on it are
                    // consumed instead of reaching views underneath while it is visible.
                    findViewById(R.id.progressBar).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                    cancelClassText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                                // The cancel request runs on the thread pool only when a network
                                // connection is available; otherwise a network-error toast is
                                // shown.
                                new CancelClassTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                CAUtility.showToast(getString(R.string.network_error_1));
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Shows the progress bar, sends the cancel request, then hides the bar and reports the
     * outcome; error keeps any message from the server for the failure toast.
     */
    private class CancelClassTask extends AsyncTask<Void, Void, Boolean> {
        private String error;

        @Override
        public Boolean doInBackground(Void... params) {

            ArrayList<CAServerParameter> item = new ArrayList<>();
            item.add(new CAServerParameter("teacher", "true"));
            item.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
            item.add(new CAServerParameter("classType", "PRIVATE_LIVE_CLASSES"));
            item.add(new CAServerParameter("classId", sessionId));
            try {
                // Sends a synchronous rollbackClasses call marking the request as a teacher's,
                // with the user id as email, the PRIVATE_LIVE_CLASSES class type and the session
                // id as classId.
                String retFromServer = CAServerInterface.callPHPActionSync(getApplicationContext(), "rollbackClasses", item);
                JSONObject jsonObject = new JSONObject(retFromServer);
                if (jsonObject.has("error")) {
                    error = jsonObject.optString("error");
                }
                // Success means only that a success key exists in the reply; a reply may carry
                // both an error and a success key, and any parse or network exception yields
                // false.
                return jsonObject.has("success");
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            // On success the credits are fetched again and the page closes via onBackPressed; on
            // failure the server's error text is shown, or a generic network message when there is
            // none.
            if (aBoolean) {
                CAUtility.showToast("This class is cancelled");
                P2CreditsManager.shared().fetch(null);
                onBackPressed();
            } else {
                CAUtility.showToast(CAUtility.isValidString(error) ? error : getString(R.string.network_error_1));
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }
    }
}
