/*
 * Shows a teacher nudge popup built from a JSON string passed in the launching intent, and sends
 * the user to a deeplink when they act on it. onCreate binds the views and reads the popup JSON,
 * the course id, the type and six show/max counters from the extras. It then starts
 * PopupDataLoadTask, which writes incremented show counters to the database and parses the JSON
 * off the main thread. onPostExecute fills the title, subtitle, call-to-action text, banner image
 * and up to four info circles, replacing a <DateDiffText> placeholder with the time left until the
 * parsed start time. Taps on the popup area, the bottom bar or the join button, and a local
 * "com.syleNex.courseId.sync" broadcast, all open ctaLink through NewDeeplinkUtility.
 */
package com.SyleNex.teachers.teacherchathead;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.ChatheadData;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherChatHeadType2Activity extends CAActivity {
    /**
     * The six counters come from intent extras and stay 0 when an extra is absent; they travel to
     * the load task as strings and are written back with each show count raised by one while the
     * max counts are passed through unchanged.
     */
    private int showCountDaily;
    private int maxCountDaily;
    private int showCountWeekly;
    private int maxCountWeekly;
    private int showCountOverall;
    private int maxCountOverall;


    private TextView titleView, subtitleView;
    private ImageView bannerImageView;
    private ImageView circle1Icon, circle2Icon, circle3Icon, circle4Icon;
    private RelativeLayout bottomButtonLayout;
    private TextView joinNowButton;
    private String courseId;
    private String type;
    /**
     * Start time in milliseconds, set in onPostExecute from the JSON "startTime"; it stays 0 until
     * then, so a placeholder checked earlier is left as is because 0 minus the current time is
     * negative.
     */
    private long startTime;
    private String popupData;

    /**
     * Both stay empty until the JSON is parsed; openDeeplink sends ctaLink as the "url" extra, so
     * a tap before loading finishes passes an empty string.
     */
    private String ctaText = "", ctaLink = "";

    private String circle1Text, circle2Text, circle3Text, circle4Text;
    private String circle1Description, circle2Description, circle3Description, circle4Description;
    private TextView circle1DescView, circle2DescView, circle3DescView, circle4DescView;
    private TextView circle1TextView, circle2TextView, circle3TextView, circle4TextView;
    /**
     * Written by doInBackground on a worker thread and read in onPostExecute; it holds the parsed
     * popup JSON, or stays null when parsing fails on a fresh task.
     */
    private JSONObject responseJson;
    private CourseSyncReceiver courseSyncReceiver;
    private RelativeLayout progressBar;
    private RelativeLayout dataPopupLayout;
    /**
     * Guards onPostExecute so the views are filled at most once per activity instance.
     */
    private boolean dataLoaded = false;
    private LinearLayout clickableLayout;

    // Replaces the <DateDiffText> placeholder with the time left until startTime, if it is still in the future
    private String preprocessStringForTime(String origStr) {
        String resString = origStr;
        // Example: with startTime three days ahead, "Starts in <DateDiffText>" gets whatever
        // CAUtility.timeDayString returns for that difference in place of the tag; once startTime
        // has passed, the string comes back with the tag still in it.
        if (origStr.contains("<DateDiffText>")) {
            long currentTime = Calendar.getInstance().getTime().getTime();
            Log.d("LWLTTPre", "Insied  Teacher type 2 preprocessStringForTime currentTime " + currentTime + " ; " + startTime );
            // Only a strictly positive difference is formatted; a difference of zero or less skips
            // the replacement.
            if((startTime - currentTime) > 0)
            {
                String timeString = CAUtility.timeDayString(startTime - currentTime);
                Log.d("LWLTTPre", "Insied  teacher type 2 preprocessStringForTime timeString " + timeString);
                resString = origStr.replace("<DateDiffText>", timeString);
            }
        }
        Log.d("LWLTTPre", "Insied  teacher type 2preprocessStringForTime " + origStr + " ; " + resString);
        return resString;
    }

    /**
     * Maps a circle position from 1 to 4 to its text view and icon; any other position matches no
     * view and the call does nothing. The value either selects the icon or is shown as text after
     * time preprocessing.
     */
    private void bindCircleItem(int position, String value) {
        TextView textView = null;
        ImageView imageView = null;
        if (position == 1) {
            textView = circle1TextView;
            imageView = circle1Icon;
        }
        else if (position == 2) {
            textView = circle2TextView;
            imageView = circle2Icon;
        }
        else if (position == 3) {
            textView = circle3TextView;
            imageView = circle3Icon;
        }
        else if (position == 4) {
            textView = circle4TextView;
            imageView = circle4Icon;
        }

        if (textView != null && imageView != null) {
            // "webinar_icon" shows the play icon instead of text
            if (value.equals("webinar_icon")) {
                imageView.setVisibility(View.VISIBLE);
                textView.setVisibility(View.GONE);
                // Glide cannot start a request for a destroyed activity, so the check returns
                // before loading and leaves the icon made visible just above.
                if(CAUtility.isActivityDestroyed(TeacherChatHeadType2Activity.this))
                {
                    return;
                }
                Glide
                        .with(TeacherChatHeadType2Activity.this)
                        .load(value)
                        .apply(RequestOptions.placeholderOf(R.drawable.ic_play_arrow_white_24dp))
                        .into(imageView);
            } else {
                imageView.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                value = preprocessStringForTime(value);
                textView.setText(value);
            }
        }
    }

    /**
     * Launches NewDeeplinkUtility with whatever ctaLink holds at tap time; "isCalledFromApp" is
     * passed as the string "true", not a boolean.
     */
    private void openDeeplink() {
        Intent deeplinkIntent = new Intent(getApplicationContext(), NewDeeplinkUtility.class);
        deeplinkIntent.putExtra("isCalledFromApp", "true");
        deeplinkIntent.putExtra("url", this.ctaLink);
        startActivity(deeplinkIntent);
        overridePendingTransition(R.anim.unlimited_practice_popup_top_in, R.anim.unlimited_practice_popup_top_out);
    }

    /**
     * All three tap listeners call this; besides hiding the progress overlay it opens the
     * deeplink.
     */
    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
        openDeeplink();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("LWLTTPre", "OnCreate type 2");
        setContentView(R.layout.teacher_nudge_popup_type2);
        this.titleView = (TextView) this.findViewById(R.id.title);
        this.bannerImageView = (ImageView) this.findViewById(R.id.bannerImage);


        this.bottomButtonLayout = (RelativeLayout) this.findViewById(R.id.bottomButtonLayout);
        this.joinNowButton = (TextView) this.findViewById(R.id.joinNow);
        this.subtitleView = (TextView) this.findViewById(R.id.subtitle);


        this.subtitleView = (TextView) this.findViewById(R.id.subtitle);

        this.circle1DescView = (TextView) this.findViewById(R.id.circle1DescTextView);
        this.circle2DescView = (TextView) this.findViewById(R.id.circle2DescTextView);
        this.circle3DescView = (TextView) this.findViewById(R.id.circle3DescTextView);
        this.circle4DescView = (TextView) this.findViewById(R.id.circle4DescTextView);

        this.clickableLayout = (LinearLayout) this.findViewById(R.id.clickableLL);

        this.circle1TextView = (TextView) this.findViewById(R.id.circle1TextView);
        this.circle2TextView = (TextView) this.findViewById(R.id.circle2TextView);
        this.circle3TextView = (TextView) this.findViewById(R.id.circle3TextView);
        this.circle4TextView = (TextView) this.findViewById(R.id.circle4TextView);

        this.circle1Icon = (ImageView) this.findViewById(R.id.circle1Icon);
        this.circle2Icon = (ImageView) this.findViewById(R.id.circle2Icon);
        this.circle3Icon = (ImageView) this.findViewById(R.id.circle3Icon);
        this.circle4Icon = (ImageView) this.findViewById(R.id.circle4Icon);

        this.dataPopupLayout = (RelativeLayout) this.findViewById(R.id.dataPopup);
        this.progressBar = (RelativeLayout) this.findViewById(R.id.progressBar);

        // Without extras, courseId, popupData and type stay null and every counter stays 0, and
        // those values are still handed to the load task.
        Bundle data = this.getIntent().getExtras();
        if (data != null) {
            this.courseId = data.getString("id");
            this.popupData = data.getString("popupData");
            if(data.containsKey("showCountDaily"))
            {
                this.showCountDaily = data.getInt("showCountDaily");
            }
            if(data.containsKey("maxCountDaily"))
            {
                this.maxCountDaily = data.getInt("maxCountDaily");
            }

            if(data.containsKey("showCountWeekly"))
            {
                this.showCountWeekly = data.getInt("showCountWeekly");
            }
            if(data.containsKey("maxCountWeekly"))
            {
                this.maxCountWeekly = data.getInt("maxCountWeekly");
            }


            if(data.containsKey("showCountOverall"))
            {
                this.showCountOverall = data.getInt("showCountOverall");
            }
            if(data.containsKey("maxCountOverall"))
            {
                this.maxCountOverall = data.getInt("maxCountOverall");
            }


            if(data.containsKey("type"))
            {
                this.type = data.getString("type");
            }
        }

        // The popup area, the bottom bar and the join button share one action.
        clickableLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideProgressBar();
            }
        });

        bottomButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideProgressBar();
            }
        });


        this.joinNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideProgressBar();
            }
        });


        // The close control goes through onBackPressed, which only calls the superclass and so
        // leaves the activity the default way.
        this.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        CAUtility.setupEnterAnimation(this);

        // Arguments are positional: JSON, course id, type, then the daily, weekly and overall
        // show/max pairs; doInBackground reads them by index 0 to 8 and parses indexes 3 to 8 back
        // to ints, so the order here must match.
        PopupDataLoadTask popupDataLoadTask = new PopupDataLoadTask();
        popupDataLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, popupData, this.courseId, this.type, "" + this.showCountDaily
        , "" + this.maxCountDaily, "" + this.showCountWeekly, "" + this.maxCountWeekly, "" + this.showCountOverall, "" + this.maxCountOverall);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is null if the activity is destroyed before onResume ever ran; clearing it
        // afterwards keeps a later call from unregistering twice.
        if (courseSyncReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(courseSyncReceiver);
            courseSyncReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // One receiver is registered on the first onResume and kept across later resumes. It is
        // unregistered only in onDestroy.
        if (courseSyncReceiver == null) {
            courseSyncReceiver = new CourseSyncReceiver();
            IntentFilter intentFilter = new IntentFilter("com.syleNex.courseId.sync");
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(courseSyncReceiver, intentFilter);
        }
    }

    private class PopupDataLoadTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... param) {
            boolean result = false;
            String popupDataLocal = param[0];
            String courseId = param[1];
            String type = param[2];
            // Each counter was turned into text with "" + int, so Integer.valueOf gets a plain
            // decimal; for example "2" parses back to 2.
            int showCountDailyLocal = Integer.valueOf(param[3]);
            int maxCountDailyLocal = Integer.valueOf(param[4]);
            int showCountWeeklyLocal = Integer.valueOf(param[5]);
            int maxCountWeeklyLocal = Integer.valueOf(param[6]);
            int showCountOverallLocal = Integer.valueOf(param[7]);
            int maxCountOverallLocal = Integer.valueOf(param[8]);

            Log.d("LWLTTPre", "doInBackground " + showCountDailyLocal + "; " + showCountOverallLocal);

            // Update show count in DB
            if (!TextUtils.isEmpty(popupDataLocal)) {
                Log.d("LWLTTPre", "update counter " + courseId);
                ChatheadData.update(null, type, courseId, showCountDailyLocal+1,maxCountDailyLocal, showCountWeeklyLocal + 1,maxCountWeeklyLocal,showCountOverallLocal + 1,maxCountOverallLocal, popupDataLocal);
            }

            try {
                // A malformed string is caught and logged, leaving responseJson unchanged so the
                // check below reports failure.
                responseJson = new JSONObject(popupDataLocal);
                Log.d("NewPopupCourse", "Inside type 2 succObj is " + responseJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // An empty object "{}" counts as a failure too, so onPostExecute leaves every view
            // untouched.
            if (responseJson != null && responseJson.length() > 0) {
                result = true;
            } else {
                result = false;
            }


            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d("LWLTTPre", "onPostExec: " + dataLoaded);
            // dataLoaded is set before the result is checked, so a failed load also marks the
            // popup as handled.
            if (dataLoaded)
                return;
            dataLoaded = true;
            if (result) {
                String startTimeString = responseJson.optString("startTime");
                Log.d("LWLTTPre", "stratTimeStr " + startTimeString);
                // startTime must be set before any preprocessStringForTime call below; otherwise
                // every placeholder would be compared against 0 and left unreplaced.
                startTime = CAUtility.getLocalTimeFromGMT(startTimeString);

                String titleText = responseJson.optString("title");
                titleText = preprocessStringForTime(titleText);
                titleView.setText(titleText);

                ctaText = responseJson.optString("ctaText");
                ctaLink = responseJson.optString("ctaLink");
                // An empty ctaText keeps the button text from the layout; ctaLink is stored even
                // when empty.
                if (!TextUtils.isEmpty(ctaText)) {
                    joinNowButton.setText(ctaText);
                }


                String subtitleText = responseJson.optString("subtitle");
                if (!TextUtils.isEmpty(subtitleText)) {
                    subtitleText = preprocessStringForTime(subtitleText);
                    subtitleView.setVisibility(View.VISIBLE);
                    subtitleView.setText(subtitleText);
                }

                // Returning here for a destroyed activity also skips the info circles and the
                // title visibility step further down.
                if (CAUtility.isValidString(responseJson.optString("image"))) {
                    if(CAUtility.isActivityDestroyed(TeacherChatHeadType2Activity.this))
                    {
                        return;
                    }
                    Glide
                            .with(TeacherChatHeadType2Activity.this)
                            .load(responseJson.optString("image"))
                            .into(bannerImageView);
                }

                // A missing or empty info_text object hides the whole courseDetailsLayout, so no
                // circle is bound.
                JSONObject info_text = responseJson.optJSONObject("info_text");
                if (info_text != null && info_text.length() > 0) {
                    Log.d("LWLTTPre", "infoText is " + info_text);
                    findViewById(R.id.courseDetailsLayout).setVisibility(View.VISIBLE);

                    circle1Text = info_text.optString("circle1_text");
                    circle2Text = info_text.optString("circle2_text");
                    circle3Text = info_text.optString("circle3_text");
                    circle4Text = info_text.optString("circle4_text");

                    circle1Description = info_text.optString("circle1_description");
                    // Descriptions are preprocessed here, while the circle texts get the same
                    // treatment inside bindCircleItem.
                    circle1Description = preprocessStringForTime(circle1Description);

                    circle2Description = info_text.optString("circle2_description");
                    circle2Description = preprocessStringForTime(circle2Description);

                    circle3Description = info_text.optString("circle3_description");
                    circle3Description = preprocessStringForTime(circle3Description);

                    circle4Description = info_text.optString("circle4_description");
                    circle4Description = preprocessStringForTime(circle4Description);

                    circle1DescView.setText(circle1Description);
                    circle2DescView.setText(circle2Description);
                    circle3DescView.setText(circle3Description);
                    circle4DescView.setText(circle4Description);


                    bindCircleItem(1, circle1Text);
                    bindCircleItem(2, circle2Text);
                    bindCircleItem(3, circle3Text);
                    bindCircleItem(4, circle4Text);
                } else {
                    findViewById(R.id.courseDetailsLayout).setVisibility(View.GONE);
                }

                // The title is made visible only after a successful load that did not return early
                // above.
                titleView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reacts to the sync broadcast without reading the intent: it hides the progress overlay,
     * shows the popup layout and opens the deeplink. It is registered from the first onResume
     * until onDestroy, so it also fires while the activity is paused.
     */
    private class CourseSyncReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("LWLTTPre", "onReceive ");
            progressBar.setVisibility(View.GONE);
            dataPopupLayout.setVisibility(View.VISIBLE);
            openDeeplink();
        }
    }
}
