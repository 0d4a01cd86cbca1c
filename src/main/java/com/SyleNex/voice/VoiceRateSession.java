/*
 * Shows a popup that asks the user to rate a finished voice session with a teacher, and sends the
 * star rating and an optional comment to the server. onCreate finds the views and calls
 * bindListeners, which first calls loadTeacherDetails to read the pending session JSON from
 * preferences and fill in the name, image, date and time. A star tap sets the rating and reveals
 * the comment box and submit button. submitRating then posts the fields on a worker thread and
 * returns to the UI thread to finish. sessionId, teacherHelloCode and rating are set on the UI
 * thread and read later by that worker thread.
 */
package com.SyleNex.voice;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CATextWatcher;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.settings.defaults.Defaults;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceRateSession extends CAActivity {
    /**
     * Filled from the stored JSON's "session_id" in loadTeacherDetails and sent as the "sessionId"
     * parameter; it stays null if the stored JSON cannot be parsed.
     */
    public String sessionId;
    /**
     * Taken from the stored JSON's "hellocode" and sent as "teacherHelloCode", separate from the
     * user's own code, which is looked up at submit time.
     */
    public String teacherHelloCode;
    /**
     * Despite its name, this view shows the session's formatted date, or is hidden when the start
     * time cannot be parsed.
     */
    public TextView topicNameText;
    public TextView sessionTimeText;
    /**
     * Stays 0 until a star is tapped, then holds 1 to 5; submit is hidden until that first tap, so
     * a visible submit button implies a non-zero value.
     */
    public int rating = 0;
    public ImageView ratingStar1, ratingStar2, ratingStar3, ratingStar4, ratingStar5;
    public TextView submitFeedbackText;
    public ImageView teacherImage;
    public EditText commentBox;
    /**
     * Full-screen overlay shown while the rating request runs; its empty click handler absorbs
     * taps so the stars and submit button cannot be pressed twice.
     */
    public RelativeLayout progressBar;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reports the screen name once the window is attached; onCreate also sends a named
        // "TeacherRating" screen event.
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_teacher_session_rate);

        ratingStar1 = (ImageView) findViewById(R.id.star1);
        ratingStar2 = (ImageView) findViewById(R.id.star2);
        ratingStar3 = (ImageView) findViewById(R.id.star3);
        ratingStar4 = (ImageView) findViewById(R.id.star4);
        ratingStar5 = (ImageView) findViewById(R.id.star5);
        commentBox = (EditText) findViewById(R.id.commentTypingBox);
        submitFeedbackText = (TextView) findViewById(R.id.submitFeedback);
        teacherImage = (ImageView) findViewById(R.id.teacherImage);
        progressBar = (RelativeLayout) findViewById(R.id.progressBar);
        progressBar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Swallows touches so the views below stay blocked while loading
            }
        });
        // Every view must be assigned before bindListeners runs, because loadTeacherDetails writes
        // to the title, image and date views and bindListeners hides the submit button and comment
        // box.
        topicNameText = findViewById(R.id.sessionTeacherTopicName);
        sessionTimeText = findViewById(R.id.sessionTeacherSessionTime);

        bindListeners();
        CAAnalyticsUtility.sendScreenName(this, "TeacherRating");
    }

    /**
     * Reads the session awaiting feedback from the "VOICE_FEEDBACK_PENDING" preference and fills
     * the header from it. With no valid stored string the activity finishes at once. A JSON parse
     * error is only logged, which leaves the layout's default text in place and sessionId and
     * teacherHelloCode unset.
     */
    public final void loadTeacherDetails(){
        try {
            String response = Preferences.get(getApplicationContext(), "VOICE_FEEDBACK_PENDING", "");
            if(!CAUtility.isValidString(response)){
                finish();
                return;
            }
            JSONObject jsonResponse = new JSONObject(response);
            // optString returns an empty string for a missing key, so a missing name shows as a
            // blank inside the formatted title and subtitle rather than throwing.
            String name = jsonResponse.optString("name");
            String image = jsonResponse.optString("image");
            sessionId = jsonResponse.optString("session_id");
            teacherHelloCode = jsonResponse.optString("hellocode");

            TextView nameTitleTextView = findViewById(R.id.title);
            nameTitleTextView.setText(String.format(Locale.US, getString(R.string.rate_teacher_title), name));

            TextView nameDetailsTextView = findViewById(R.id.teacherDetails);
            nameDetailsTextView.setText(String.format(Locale.US, getString(R.string.rate_teacher_subtitle), name));


            // getIdentifier returns 0 when no drawable carries that name, so the "image" value is
            // treated either as the name of a bundled drawable or, failing that, as a model Glide
            // can load directly, such as a URL.
            int resID = getResources().getIdentifier(image , "drawable", getPackageName());
            Log.d("Image","imageId is "+resID);
            if (resID>0){
                // Disk caching is turned off for bundled drawables, since they are already on the
                // device; both branches crop the picture to a circle.
                Glide.with(this).load(resID).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).circleCrop()).into(teacherImage);
            } else {
                Glide.with(this).load(image).apply(RequestOptions.circleCropTransform()).into(teacherImage);
            }


            // start_time is read as GMT in "yyyy-MM-dd HH:mm:ss". The parsed Date is an absolute
            // instant, so formatting it with the device's default zone shows local time: 23:30
            // GMT, seen from a zone one hour ahead, falls on the next calendar day.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            try {
                dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                Date bookingStartDate = dateFormatter.parse(jsonResponse.optString("start_time"));
                // The copy holds the same millisecond value, with no zone shift; any local
                // conversion comes from the later formatters using the default zone.
                Date bookingStartLocalDate = new Date();
                bookingStartLocalDate.setTime(bookingStartDate.getTime());

                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.US);
                String bookingDateString = sdf.format(bookingStartLocalDate);
                topicNameText.setText(bookingDateString);

                // The time line is built from the same instant by a shared helper, so the date and
                // time come from one parsed value.
                String timeText = CAUtility.getTimeDataFormat(getApplicationContext(), bookingStartDate.getTime());
                sessionTimeText.setText(timeText);
            } catch (Exception e) {
                e.printStackTrace();
                topicNameText.setVisibility(View.GONE);
            }
        } catch (JSONException e){
            e.printStackTrace();
        }
    }



    /**
     * Loads the header before wiring the controls, and hides submit and comment so that nothing
     * can be sent until a star has set a rating.
     */
    public final void bindListeners(){
        loadTeacherDetails();
        submitFeedbackText.setVisibility(View.GONE);
        commentBox.setVisibility(View.GONE);
        ratingStar1.setOnClickListener(starClickListener);
        ratingStar2.setOnClickListener(starClickListener);
        ratingStar3.setOnClickListener(starClickListener);
        ratingStar4.setOnClickListener(starClickListener);
        ratingStar5.setOnClickListener(starClickListener);
        // The watcher does nothing; the comment is read only when the request is built.
        commentBox.addTextChangedListener(new CATextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        submitFeedbackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRating();
            }
        });
    }

    /**
     * Repaints all five stars on each tap. It first resets every star to a blue tint at 0.54
     * alpha, then fills stars 1 to n in green at full alpha and gives the rest an outline image.
     * Tapping star3 sets rating 3, fills stars 1 to 3, and leaves 4 and 5 outlined and dimmed.
     * Without the reset, going from 5 to 2 would leave stars 3 to 5 outlined but still green at
     * full alpha.
     */
    public View.OnClickListener starClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            submitFeedbackText.setVisibility(View.VISIBLE);
            commentBox.setVisibility(View.VISIBLE);
            ratingStar1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue));
            ratingStar2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue));
            ratingStar3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue));
            ratingStar4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue));
            ratingStar5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue));
            ratingStar1.setAlpha(0.54f);
            ratingStar2.setAlpha(0.54f);
            ratingStar3.setAlpha(0.54f);
            ratingStar4.setAlpha(0.54f);
            ratingStar5.setAlpha(0.54f);
            // The tapped star is matched by view id; a view whose id matches none of the five only
            // receives the reset and leaves rating unchanged.
            if(v.getId() == R.id.star1){
                rating = 1;
                ratingStar1.setImageResource(R.drawable.ic_star_black_24dp);
                ratingStar1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
                ratingStar1.setAlpha(1.0f);
                ratingStar2.setImageResource(R.drawable.ic_star_border_black_24dp);
                ratingStar3.setImageResource(R.drawable.ic_star_border_black_24dp);
                ratingStar4.setImageResource(R.drawable.ic_star_border_black_24dp);
                ratingStar5.setImageResource(R.drawable.ic_star_border_black_24dp);
            } else if(v.getId() == R.id.star2){
                rating = 2;
                ratingStar1.setImageResource(R.drawable.ic_star_black_24dp);
                ratingStar1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
                ratingStar1.setAlpha(1.0f);
                ratingStar2.setImageResource(R.drawable.ic_star_black_24dp);
                ratingStar2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
                ratingStar2.setAlpha(1.0f);
                ratingStar3.setImageResource(R.drawable.ic_star_border_black_24dp);
                ratingStar4.setImageResource(R.drawable.ic_star_border_black_24dp);
                ratingStar5.setImageResource(R.drawable.ic_star_border_black_24dp);
            } else if(v.getId() == R.id.star3){
                rating = 3;
                ratingStar1.setImageResource(R.drawable.ic_star_black_24dp);
                ratingStar1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
                ratingStar1.setAlpha(1.0f);
                ratingStar2.setImageResource(R.drawable.ic_star_black_24dp);
                ratingStar2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
                ratingStar2.setAlpha(1.0f);
                ratingStar3.setImageResource(R.drawable.ic_star_black_24dp);
                ratingStar3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
                ratingStar3.setAlpha(1.0f);
                ratingStar4.setImageResource(R.drawable.ic_star_border_black_24dp);
                ratingStar5.setImageResource(R.drawable.ic_star_border_black_24dp);
            } else if(v.getId() == R.id.star4){
                rating = 4;
                ratingStar1.setImageResource(R.drawable.ic_star_black_24dp);
                ratingStar1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
                ratingStar1.setAlpha(1.0f);
                ratingStar2.setImageResource(R.drawable.ic_star_black_24dp);
                ratingStar2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
                ratingStar2.setAlpha(1.0f);
                ratingStar3.setImageResource(R.drawable.ic_star_black_24dp);
                ratingStar3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
                ratingStar3.setAlpha(1.0f);
                ratingStar4.setImageResource(R.drawable.ic_star_black_24dp);
                ratingStar4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
                ratingStar4.setAlpha(1.0f);
                ratingStar5.setImageResource(R.drawable.ic_star_border_black_24dp);
            } else if(v.getId() == R.id.star5){
                rating = 5;
                ratingStar1.setImageResource(R.drawable.ic_star_black_24dp);
                ratingStar1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
                ratingStar1.setAlpha(1.0f);
                ratingStar2.setImageResource(R.drawable.ic_star_black_24dp);
                ratingStar2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
                ratingStar2.setAlpha(1.0f);
                ratingStar3.setImageResource(R.drawable.ic_star_black_24dp);
                ratingStar3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
                ratingStar3.setAlpha(1.0f);
                ratingStar4.setImageResource(R.drawable.ic_star_black_24dp);
                ratingStar4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
                ratingStar4.setAlpha(1.0f);
                ratingStar5.setImageResource(R.drawable.ic_star_black_24dp);
                ratingStar5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
                ratingStar5.setAlpha(1.0f);
            }
        }
    };

    /**
     * Checks connectivity on the UI thread before showing the overlay, so an offline tap only
     * shows a toast. The request then runs on a new thread, because callPHPActionSync blocks and
     * can throw IOException. Each outcome returns to the UI thread through runOnUiThread before
     * touching views.
     */
    public final void submitRating(){
        if(!CAUtility.isConnectedToInternet(getApplicationContext())){
            CAUtility.showToast(getString(R.string.network_error_1));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The comment is sent as typed, so an empty box sends an empty string.
                    String commentStr = commentBox.getText().toString();
                    String helloCode = CAUtility.getUserHelloCode(getApplicationContext());
                    Log.d("RAteSession","commentStr is "+commentStr);
                    ArrayList<CAServerParameter> urlParameters = new ArrayList<CAServerParameter>();
                    urlParameters.add(new CAServerParameter("teacher", "true"));
                    // rating goes out as its decimal text, e.g. "4" after tapping the fourth star.
                    urlParameters.add(new CAServerParameter("rating", String.valueOf(rating)));
                    urlParameters.add(new CAServerParameter("sessionId", String.valueOf(sessionId)));
                    urlParameters.add(new CAServerParameter("helloCode", helloCode));
                    // type and topicId are fixed values here; topicId is always sent empty.
                    urlParameters.add(new CAServerParameter("type", "talktostudent"));
                    urlParameters.add(new CAServerParameter("topicId", ""));
                    urlParameters.add(new CAServerParameter("comment", commentStr));
                    urlParameters.add(new CAServerParameter("teacherHelloCode", teacherHelloCode));
                    // Connectivity is checked again on the worker thread, since the network may
                    // have dropped between the tap and the thread starting.
                    if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                        String response = CAServerInterface.callPHPActionSync(getApplicationContext(), "updateSessionRating", urlParameters);
                        // A response that is not valid JSON leaves jsonObject null, which the next
                        // check treats the same as a failed request.
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Success depends only on a "success" key being present, not on its value.
                        // On failure the activity still closes, and the stored session is left in
                        // place.
                        if (jsonObject == null || !jsonObject.has("success")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(getApplicationContext(), "Error, Please try again", Toast.LENGTH_SHORT).show();
                                    finish();
                                    // Called right after finish so the popup leaves with these
                                    // enter and exit animations instead of the default transition.
                                    overridePendingTransition(R.anim.unlimited_practice_popup_top_in, R.anim.unlimited_practice_popup_top_out);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(getApplicationContext(), "Feedback submitted", Toast.LENGTH_SHORT).show();
                                    // Only the success path clears the stored session; every other
                                    // path leaves it as it was.
                                    Preferences.put(getApplicationContext(), "VOICE_FEEDBACK_PENDING", "");
                                    finish();
                                    overridePendingTransition(R.anim.unlimited_practice_popup_top_in, R.anim.unlimited_practice_popup_top_out);
                                }
                            });
                        }
                    } else {
                        // When the second check finds no network, the overlay is hidden and the
                        // activity stays open so the user can tap submit again; the toast is
                        // styled and given the special language typeface when Defaults supplies
                        // one.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                Toast toast = Toast.makeText(getApplicationContext(), R.string.network_error_1, Toast.LENGTH_SHORT);
                                CAUtility.setToastStyling(toast, VoiceRateSession.this);
                                Typeface specialFont = Defaults.getSpecialLanguageTypeface(VoiceRateSession.this);
                                if (specialFont != null) {
                                    CAUtility.setFontToAllTextView(VoiceRateSession.this, toast.getView(), specialFont);
                                }
                                toast.show();
                            }
                        });

                    }
                } catch (IOException e){
                    // A network I/O failure hides the overlay and keeps the activity open for a
                    // retry; unlike the failed-response branch it does not finish.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "Error, Please try again", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
}
