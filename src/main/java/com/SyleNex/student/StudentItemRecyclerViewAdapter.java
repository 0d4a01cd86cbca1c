/*
 * Renders a student dashboard as a RecyclerView list in which each row is a map of strings whose
 * "itemType" picks a header, history or talk-now layout. getItemViewType turns that type into a
 * code from 0 to 2, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it
 * from the row's map and from static JSON kept in preferences. Both talk-now buttons lead to
 * handleTalkNowClick, which logs analytics and then asks the hosting activity for camera and
 * microphone permission or opens the topics list. The item list and activity are shared by all
 * rows, and refreshAllItem swaps the list and redraws everything.
 */
package com.SyleNex.student;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.teachers.CACreditsHistory;
import com.SyleNex.teachers.CATeacherChatSessionHistory;
import com.SyleNex.teachers.CATeacherSessionDetaitsActivity;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentItemRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied. Each map needs "itemType", header rows read "price" and
     * "currency", and history rows read "totalCredits" and "oldSessionCount" as numeric strings.
     */
    public ArrayList<HashMap<String, String>> items;
    /**
     * Used for inflating strings, reading preferences and starting screens. handleTalkNowClick
     * casts it to TalkToAStudentActivity, so a host that can show a talk-now row must be that
     * type.
     */
    public Activity activity;

    public StudentItemRecyclerViewAdapter(RecyclerView StudentDashboardRecylerView, Activity activity, ArrayList<HashMap<String, String>> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * Caches the views of fragment_student_header once, so binding a reused holder does no
     * lookups.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public RelativeLayout extraLayoutRL;
        public TextView moreInfo, talkNowButtonTV, titleText,sessionDurationTV,sessionCountTV,sessionPriceTV;

        public HeaderViewHolder(View view) {
            super(view);
            mView = view;
            moreInfo = (TextView) mView.findViewById(R.id.moreInfo);
            titleText = (TextView) mView.findViewById(R.id.titleText);
            extraLayoutRL = (RelativeLayout) mView.findViewById(R.id.extraLayoutRL);
            sessionDurationTV= (TextView) mView.findViewById(R.id.sessionDurationTV);
            sessionCountTV= (TextView) mView.findViewById(R.id.sessionCountTV);
            sessionPriceTV= (TextView) mView.findViewById(R.id.sessionPriceTV);
            talkNowButtonTV= (TextView) mView.findViewById(R.id.talkNowButtonTV);
        }

        public TextView getTalkNowButtonTV() {
            return talkNowButtonTV;
        }
    }

    /**
     * Caches the views of fragment_teacher_history. revisionHistory is the view with id
     * oldSessionCount, which shows the past session count.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public TextView revisionHistory, revisionButton;
        public LinearLayout revisionLayout, sessionHistoryLayout;

        public View historyDivider;
        public TextView creditsButton;
        public TextView availableCredits;
        public LinearLayout creditsLayout;

        public HistoryViewHolder(View view) {
            super(view);
            mView = view;

            sessionHistoryLayout = (LinearLayout) view.findViewById(R.id.sessionHistoryLayout);
            revisionLayout = (LinearLayout) view.findViewById(R.id.revisionLayout);
            revisionHistory = (TextView) view.findViewById(R.id.oldSessionCount);
            revisionButton = (TextView) view.findViewById(R.id.revisionButton);
            historyDivider= view.findViewById(R.id.historyDivider);
            availableCredits = (TextView) view.findViewById(R.id.totalCredits);
            creditsButton = (TextView) view.findViewById(R.id.creditsButton);
            creditsLayout = (LinearLayout) view.findViewById(R.id.creditsLayout);
        }

        public LinearLayout getCreditsLayout() {
            return creditsLayout;
        }
    }

    /**
     * Holds the single button of fragment_teacher_talk_now.
     */
    public class TalkNowHolder extends RecyclerView.ViewHolder {

        public TextView talkNowButton;

        public TalkNowHolder(View view) {
            super(view);

            talkNowButton = (TextView) view.findViewById(R.id.talkNowButton);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View View;

        // The codes here must match those returned by getItemViewType: 0 header, 1 history, 2 talk
        // now.
        switch (viewType) {
            case 0:
                View = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_student_header, parent, false);
                viewHolder = new HeaderViewHolder(View);
                break;
            case 1:
                View = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_teacher_history, parent, false);
                viewHolder = new StudentItemRecyclerViewAdapter.HistoryViewHolder(View);
                break;
            case 2:
                View = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_teacher_talk_now, parent, false);
                viewHolder = new TalkNowHolder(View);
                break;
        }
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        switch (viewHolder.getItemViewType()) {
            case 0: // header
                final HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
                // Set on every bind because holders are reused, so an earlier state on a recycled
                // view does not carry over.
                holder.extraLayoutRL.setVisibility(View.VISIBLE);
                JSONObject studentStaticObj = new JSONObject();
                try {
                    // The "{}" default makes a missing preference parse as an empty object. A
                    // parse error also leaves the empty object, so each optString below returns an
                    // empty string and the layout or resource defaults stay.
                    String studentStaticData = Preferences.get(activity, "STUDENT_STATIC_DATA", "{}");
                    studentStaticObj = new JSONObject(studentStaticData);
                    Log.d("HOWItWorks","studentStaticObj is "+studentStaticObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String videoText = studentStaticObj.optString("videoText");
                // With no "videoText", the title keeps whatever text the layout already has.
                if (!TextUtils.isEmpty(videoText)) {
                    holder.titleText.setText(videoText);
                }
                final String howItWorks, price, currency;
                // The resource text is the fallback, replaced only by a non-empty "howItWorks"
                // value from preferences.
                String defaultVal = activity.getString(R.string.how_it_works_Student);
                String howItWorksStudentObj = studentStaticObj.optString("howItWorks");
                if (!TextUtils.isEmpty(howItWorksStudentObj)) {
                    defaultVal = howItWorksStudentObj;
                }
                // Copied into a final variable so the anonymous click listener below can capture
                // it.
                howItWorks = defaultVal;
                price = items.get(position).get("price");
                currency = items.get(position).get("currency");

                // The two strings are joined with no space, so currency "$" and price "10" show
                // "$10". A missing key joins as the text null.
                holder.sessionPriceTV.setText(currency+""+price);


                // A new listener is set on every bind, so a recycled holder always calls this
                // adapter's current handler.
                holder.getTalkNowButtonTV().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleTalkNowClick();
                    }
                });


                holder.moreInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent detailsIntent = new Intent(activity, CATeacherSessionDetaitsActivity.class);
                        // Passes the chosen how-it-works text to the details screen under the
                        // extra key "howItWorks".
                        activity.startActivity(detailsIntent.putExtra("howItWorks", howItWorks));
                        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                });

                break;
            case 1: // history
                Log.d("NewLayoutBookSession", "case 1");
                StudentItemRecyclerViewAdapter.HistoryViewHolder history = (HistoryViewHolder) viewHolder;
                // Kept as the raw string for display, so "12.5" is shown exactly as stored. It is
                // parsed as a float only for the sign check below.
                String credits = items.get(position).get("totalCredits");
                // A missing or non-numeric value throws here, so history rows must always carry a
                // whole number.
                int oldSession = Integer.valueOf(items.get(position).get("oldSessionCount"));
                // Zero counts as non-negative. For example, "0" shows the credits row, while "-1"
                // takes the else branch and hides it.
                if (Float.valueOf(credits) >= 0) {
                    history.getCreditsLayout().setVisibility(View.VISIBLE);
                    // Locale.US keeps number formatting from following the device locale. The
                    // credits string is put into the total_credits format as it is.
                    history.availableCredits.setText(String.format(Locale.US, activity.getString(R.string.total_credits), credits));

                    // The divider appears only when both the credits row and the revision row are
                    // visible, which is why the negative-credits branch always hides it.
                    if (oldSession > 0) {
                        history.historyDivider.setVisibility(View.VISIBLE);
                        history.revisionLayout.setVisibility(View.VISIBLE);
                        history.revisionHistory.setText(String.format(Locale.US, activity.getString(R.string.session_taken), oldSession));
                    } else {
                        history.historyDivider.setVisibility(View.GONE);
                        history.revisionLayout.setVisibility(View.GONE);
                    }
                } else {
                    // With negative credits, the credits row and divider are hidden, and the
                    // revision row shows only when there are past sessions.
                    history.getCreditsLayout().setVisibility(View.GONE);
                    history.historyDivider.setVisibility(View.GONE);
                    if (oldSession > 0) {
                        history.revisionLayout.setVisibility(View.VISIBLE);
                        history.revisionHistory.setText(String.format(Locale.US, activity.getString(R.string.session_taken), oldSession));
                    } else {
                        history.revisionLayout.setVisibility(View.GONE);
                    }
                }

                // Listeners are attached whether or not the rows are visible. A row set to GONE
                // cannot be tapped, so only visible rows start their screens.
                history.revisionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent revision = new Intent(activity, CATeacherChatSessionHistory.class);
                        activity.startActivity(revision);
                        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                });


                history.getCreditsLayout().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent total_credits = new Intent(activity, CACreditsHistory.class);
                        activity.startActivity(total_credits);
                        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                });

                break;
            case 2:// Talk now
                final StudentItemRecyclerViewAdapter.TalkNowHolder talkNowHolder = (TalkNowHolder) viewHolder;
                talkNowHolder.talkNowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleTalkNowClick();
                    }
                });
                break;
            default:
                break;
        }

    }

    /**
     * Opens the topics list with the same slide-in animation used by every other navigation in
     * this adapter.
     */
    public final void startTopicsList() {
        Intent intent = new Intent(activity, CAStudentTopicsList.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Reached from both the header's talk-now button and the talk-now row, so both behave the
     * same.
     */
    public final void handleTalkNowClick() {
        try {
            HashMap<String, String> eventParams = new HashMap<>();
            // The event map is empty, so the second analytics call receives "{}" as its label.
            CAUtility.event(activity, "StudentTalkNowClicked", eventParams);

            CAAnalyticsUtility.sendEvent("Student", "StudentTalkNowClicked", eventParams.toString());
        } catch (Exception e) {
            // Any exception from logging is caught, so an analytics failure never stops the
            // permission check or navigation below. The stack trace is printed only in debug mode.
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }


        // The topics list opens only if both camera and microphone access are already granted.
        // Otherwise the activity is asked to request them, and this tap does not navigate.
        if (!((TalkToAStudentActivity) activity).checkPermissionForCameraAndMicrophone()) {
            ((TalkToAStudentActivity) activity).requestPermissionForCameraAndMicrophoneStorage();
        } else {
            startTopicsList();
        }
    }

    @Override
    public int getItemCount() {
        // One row per map, with no extra header or footer rows added by the adapter.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every map must have "itemType". A null value would throw on equals, because the
        // comparison is called on the value itself.
        String type = items.get(position).get("itemType");

        // For example, "history" returns 1, which onCreateViewHolder inflates as the history
        // layout.
        if (type.equals("header")) {
            return 0;
        } else if (type.equals("history")) {
            return 1;
        } else if (type.equals("talkNow")) {
            return 2;
        }

        // unknown types fall back to the header layout
        return 0;
    }

    public void refreshAllItem(ArrayList<HashMap<String, String>> items) {
        // Replaces the reference instead of merging, and notifyDataSetChanged rebinds every
        // visible row, because no change positions are tracked.
        this.items = items;
        notifyDataSetChanged();
    }
}
