/*
 * Shows a list of rows, each described by a string map whose "itemType" picks one of four layouts:
 * a header, an availability toggle, a session earning row, or an earnings header. The shared
 * availabilityState field is first read from whether the CAMarkStudentAvailability service is
 * running, and it sets the row backgrounds to green or white. Tapping the toggle flips that field,
 * writes IS_STUDENT_AVAILABLE, starts or stops the service and calls back into the hosting
 * activity, which is cast to MarkStudentAvailability. Going offline also posts the stored flag to
 * the server on a background thread.
 */
package com.SyleNex.student;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.teachers.CATeacherSessionDetaitsActivity;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EarningRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Every map must hold "itemType", or getItemViewType throws a NullPointerException; earning
     * rows also read title, amount, paymentStatus, sessionId and startTime.
     */
    public ArrayList<HashMap<String, String>> items;
    public Activity activity;
    // 1 while the student is marked available, 0 otherwise
    public int availabilityState = 0;
    /**
     * Set once in the constructor; when false the header shows its error text and the toggle row
     * is dimmed with no click listener.
     */
    public boolean videoSupported = true;
    /**
     * The starting availability comes from the running service, not from the preference, so a
     * screen reopened while the service runs starts in the "on" state.
     */
    public EarningRecyclerViewAdapter(RecyclerView recyclerView, Activity activity,
                                      ArrayList<HashMap<String, String>> items) {

        this.activity = activity;
        this.items = items;

        if(CAUtility.isServiceRunning(activity, CAMarkStudentAvailability.class)){
            Log.d("MarkService","isServiceRunning true ");
            availabilityState = 1;
        }else{
            Log.d("MarkService","isServiceRunning false ");
            availabilityState = 0;
        }
        videoSupported = CAUtility.isVideoSupported(activity);
    }

    @Override
    public int getItemCount() {
        Log.d("MarkAvail","getItemCount is "+items.size());
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Maps the string type to codes 0 to 3, which both onCreateViewHolder and onBindViewHolder
        // switch on; any other non-null string falls back to 0, the header.
        String itemTypeVal = items.get(position).get("itemType");
        Log.d("MarkAvail","itemTypeVal : "+itemTypeVal);
        if (itemTypeVal.equals("header")) {
            return 0;
        } else if(itemTypeVal.equals("markAvailability")){
            return 1;
        }else if(itemTypeVal.equals("sessionEarning")){
            return 2;
        }else if(itemTypeVal.equals("earningHeader")){
            return 3;
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses the code stored on the holder, which matches the type it was created for, rather
        // than reading the map again.
        int viewType = holder.getItemViewType();

        switch (viewType) {
            case 0:
                Log.d("HOWItWorks","inside case 0 ");
                String howItWorks = activity.getString(R.string.how_it_works_Student);
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                // Starts from an empty object so that if the stored JSON fails to parse, the
                // optString calls below return "" and the layout defaults stay.
                JSONObject studentStaticObj = new JSONObject();
                try {
                    studentStaticObj = new JSONObject(Preferences.get(activity, "STUDENT_STATIC_DATA", "{}"));
                    Log.d("HOWItWorks","studentStaticObj is "+studentStaticObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // optString returns "" for a missing key, so TextUtils.isEmpty keeps the title
                // from the layout in that case.
                String video_text = studentStaticObj.optString("videoText");
                if (!TextUtils.isEmpty(video_text)) {
                headerHolder.titleText.setText(video_text);
                }
                // A non-empty "howItWorks" from the stored data replaces the string resource
                // passed to the details screen.
                String temp_text = studentStaticObj.optString("howItWorks");
                if (!TextUtils.isEmpty(temp_text)) {
                    howItWorks = temp_text;
                }

                if(!videoSupported){
                    ((HeaderViewHolder) holder).errorMsg.setVisibility(View.VISIBLE);
                }
                // Green when available, white otherwise; the same choice is repeated for the
                // toggle, earning and earning-header rows.
                if(availabilityState == 1){
                    headerHolder.headerRootView.setBackgroundColor(activity.getResources().getColor(R.color.ca_green_premium));
                }else{
                    headerHolder.headerRootView.setBackgroundColor(activity.getResources().getColor(R.color.white_mark_avail));
                }

                // The anonymous listener can only capture effectively final locals, and howItWorks
                // is reassigned above, so it is copied here.
                final String howItWorksText = howItWorks;
                // Opens the session details screen with the chosen text under the "howItWorks"
                // extra and a slide-in transition.
                headerHolder.moreInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, CATeacherSessionDetaitsActivity.class);
                        activity.startActivity(intent
                                .putExtra("howItWorks", howItWorksText));
                        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                });

                break;

            case 1:
                final ToggleAvailabilityHolder toggleHolder = (ToggleAvailabilityHolder) holder;
                // With video unsupported the toggle layout is shown at 30% opacity and disabled,
                // and this branch attaches no listener to the toggle image.
                if(!videoSupported){
                    toggleHolder.go_online_toggle_layout.setAlpha(0.3f);
                    toggleHolder.go_online_toggle_layout.setEnabled(false);
                }else {
                    if (availabilityState == 1) {
                        toggleHolder.toggleRootView.setBackgroundColor(activity.getResources().getColor(R.color.ca_green_premium));
                        // The tag holds the toggle's own on/off state; the click listener reads
                        // the tag, not availabilityState, to decide which way to flip.
                        toggleHolder.go_online_toggle.setTag("on");
                        toggleHolder.go_online_toggle.setImageResource(R.drawable.toggle_on);
                    } else {
                        toggleHolder.toggleRootView.setBackgroundColor(activity.getResources().getColor(R.color.white_mark_avail));
                        toggleHolder.go_online_toggle.setTag("off");
                        toggleHolder.go_online_toggle.setImageResource(R.drawable.toggle_off);
                    }


                    toggleHolder.go_online_toggle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Offline taps change nothing and only show a toast.
                            if (CAUtility.isConnectedToInternet(activity)) {
                                // A null tag or any value other than "on" counts as off, so such a
                                // tap turns availability on.
                                if (toggleHolder.go_online_toggle.getTag() != null && toggleHolder.go_online_toggle.getTag().toString().equalsIgnoreCase("on")) {
                                    Log.d("MarkAvail", "toggled to off ");
                                    toggleHolder.go_online_toggle.setTag("off");
                                    toggleHolder.go_online_toggle.setImageResource(R.drawable.toggle_off);
                                    toggleHolder.go_online_toggle_subtext.setText(activity.getString(R.string.student_offline_status));
                                    toggleHolder.go_online_toggle_subtext.setTextColor(ContextCompat.getColor(activity, R.color.grey_7));
                                    // The shared field changes without a notify call, so other
                                    // rows already on screen keep their background until they are
                                    // bound again.
                                    availabilityState = 0;

                                    ((MarkStudentAvailability) activity).changeScreenColor(availabilityState);

                                    // Written before the server call because
                                    // sendStudentAvailabilityToServer reads IS_STUDENT_AVAILABLE
                                    // from preferences on its thread; writing later could send the
                                    // old value.
                                    Preferences.put(activity, "IS_STUDENT_AVAILABLE", 0);
                                    activity.stopService(new Intent(activity, CAMarkStudentAvailability.class));
                                    // Only the off path reports to the server from this adapter.
                                    sendStudentAvailabilityToServer();
                                } else {
                                    Log.d("MarkAvail", "toggled to on ");
                                    toggleHolder.go_online_toggle.setTag("on");
                                    toggleHolder.go_online_toggle.setImageResource(R.drawable.toggle_on);
                                    toggleHolder.go_online_toggle_subtext.setText(activity.getString(R.string.student_live_status));
                                    toggleHolder.go_online_toggle_subtext.setTextColor(ContextCompat.getColor(activity, R.color.ca_green));

                                    ((MarkStudentAvailability) activity).downloadContent();

                                    availabilityState = 1;

                                    ((MarkStudentAvailability) activity).changeScreenColor(availabilityState);

                                    // The permission request is only made when the check fails,
                                    // and the service below is started in the same tap without
                                    // this code waiting for the result.
                                    if (!((MarkStudentAvailability) activity).checkPermissionForCameraAndMicrophone()) {
                                        ((MarkStudentAvailability) activity).requestPermissionForCameraAndMicrophoneStorage();
                                    }

                                    // Mark the student available and start the availability service
                                    Preferences.put(activity, "IS_STUDENT_AVAILABLE", 1);
                                    Intent intent = new Intent(activity, CAMarkStudentAvailability.class);
                                    // startForegroundService exists only from Android 8.0 on,
                                    // which is why older versions use startService.
                                    if (CAUtility.isOreo()) {
                                        activity.startForegroundService(intent);
                                    } else {
                                        activity.startService(intent);
                                    }
                                }
                            } else {
                                CAUtility.showToast(activity.getString(R.string.network_error_1));
                            }
                        }
                    });
                }
                break;

            case 2:
                EarningViewHolder earningHolder = (EarningViewHolder) holder;
                if(availabilityState == 1){
                    earningHolder.earningRootView.setBackgroundColor(activity.getResources().getColor(R.color.ca_green_premium));
                }else{
                    earningHolder.earningRootView.setBackgroundColor(activity.getResources().getColor(R.color.white_mark_avail));
                }
                // Reads the same position that getItemViewType used; a missing key yields null,
                // which TextView.setText shows as empty text.
                HashMap<String, String>  earningData = items.get(position);
                String title = earningData.get("title");
                String amount = earningData.get("amount");
                String paymentStatus = earningData.get("paymentStatus");
                // The session id is what fills the transaction id view.
                String transactionId = earningData.get("sessionId");
                String time = earningData.get("startTime");

                earningHolder.title.setText(title);
                earningHolder.credit.setText(amount);
                earningHolder.paymentStatus.setText(paymentStatus);
                earningHolder.transactionId.setText(transactionId);
                earningHolder.time.setText(time);
                break;
            // The earnings header only gets its background colour; it has no data to bind.
            case 3:
                EarningHeaderViewHolder earningHeaderHolder = (EarningHeaderViewHolder) holder;
                if(availabilityState == 1){
                    earningHeaderHolder.earnHeaderRV.setBackgroundColor(activity.getResources().getColor(R.color.ca_green_premium));
                }else{
                    earningHeaderHolder.earnHeaderRV.setBackgroundColor(activity.getResources().getColor(R.color.white_mark_avail));
                }
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null only for a code outside 0 to 3, which getItemViewType never returns.
        RecyclerView.ViewHolder viewHolder = null;

        Log.d("MarkAvail","viewType is "+viewType);

        switch (viewType) {

            case 0:
                View viewChat = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.fragment_student_header, parent, false);
                viewHolder =  new HeaderViewHolder(viewChat);
                break;

            case 1:
                View mToggleAvail = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listitem_student_toggle_availbility, parent, false);
                viewHolder =  new ToggleAvailabilityHolder(mToggleAvail);
                break;

            case 2:
                View eView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listitem_student_old_session, parent, false);
                viewHolder =  new EarningViewHolder(eView);
                break;
            case 3:
                View eHeaderView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listitem_student_earning_header, parent, false);
                viewHolder =  new EarningHeaderViewHolder(eHeaderView);
                break;

        }

        return viewHolder;
    }

    /**
     * Keeps the given list itself and redraws every row; availabilityState is not re-read from the
     * service here.
     */
    public void refreshAllItem(ArrayList<HashMap<String, String>> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Holds the views of one past-session row; onBindViewHolder sets only the five text views and
     * the root background.
     */
    public class EarningViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout typeLayout;
        public ImageView typeIcon;
        public TextView credit;
        public TextView title;
        public TextView paymentStatus;
        public TextView time;
        public LinearLayout transactionLayout;
        public TextView transactionId;
        public RelativeLayout detailsLayout;
        public ImageView reportButton;
        public LinearLayout earningRootView;

        /**
         * Each cast assumes the layout's view with that id has this type; a different type throws
         * ClassCastException.
         */
        public EarningViewHolder(View itemView) {
            super(itemView);
            typeLayout = (RelativeLayout) itemView.findViewById(R.id.typeLayout);
            typeIcon = (ImageView) itemView.findViewById(R.id.type);
            credit = (TextView) itemView.findViewById(R.id.credit);
            title = (TextView) itemView.findViewById(R.id.title);
            paymentStatus = (TextView) itemView.findViewById(R.id.paymentStatus);
            time = (TextView) itemView.findViewById(R.id.time);
            transactionLayout = (LinearLayout) itemView.findViewById(R.id.transactionLayout);
            transactionId = (TextView) itemView.findViewById(R.id.transactionId);
            detailsLayout = (RelativeLayout) itemView.findViewById(R.id.detailsLayout);
            reportButton = (ImageView) itemView.findViewById(R.id.report);
            earningRootView = (LinearLayout) itemView.findViewById(R.id.earningRootView);

        }
    }

    /**
     * Holds the header row: the link that opens the details screen, the error text for unsupported
     * video, the title and the root that is recoloured.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public TextView moreInfo;
        public RelativeLayout headerRootView;
        public TextView errorMsg;
        public TextView titleText;

        public HeaderViewHolder(View view) {
            super(view);
            mView = view;
            moreInfo= (TextView) view.findViewById(R.id.moreInfo);
            headerRootView= (RelativeLayout) view.findViewById(R.id.headerRootView);
            errorMsg = (TextView) mView.findViewById(R.id.errorMsg);
            titleText = (TextView) mView.findViewById(R.id.titleText);

        }
    }

    /**
     * Holds the availability row; the image view's tag carries the current on/off state between
     * taps.
     */
    public class ToggleAvailabilityHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public ImageView go_online_toggle;
        public TextView go_online_toggle_subtext;
        public LinearLayout toggleRootView;
        public RelativeLayout go_online_toggle_layout;

        public ToggleAvailabilityHolder(View view) {
            super(view);
            mView = view;
            go_online_toggle = (ImageView) view.findViewById(R.id.go_online_toggle);
            go_online_toggle_subtext = (TextView) view.findViewById(R.id.go_online_toggle_subtext);
            toggleRootView = (LinearLayout) view.findViewById(R.id.toggleRootView);
            go_online_toggle_layout = (RelativeLayout) mView.findViewById(R.id.go_online_toggle_layout);

        }
    }

    /**
     * Holds only the root layout, used for the background colour.
     */
    public class EarningHeaderViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public LinearLayout earnHeaderRV;

        public EarningHeaderViewHolder(View view) {
            super(view);
            mView = view;
            earnHeaderRV = (LinearLayout) view.findViewById(R.id.earnHeaderRV);

        }
    }

    /**
     * Runs on a new thread so the click handler returns at once; the thread reads
     * IS_STUDENT_AVAILABLE itself, so it sends whatever value is stored when it runs.
     */
    public final void sendStudentAvailabilityToServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int isAvailable = Preferences.get(activity, "IS_STUDENT_AVAILABLE", 0);
                try {
                    ArrayList<CAServerParameter> params = new ArrayList<>();
                    // Sends a student_chat flag, the user id under the "email" key, and the
                    // availability as "0" or "1".
                    params.add(new CAServerParameter("student_chat", "true"));
                    params.add(new CAServerParameter("email", UserEarning.getUserId(activity)));
                    params.add(new CAServerParameter("isAvailable", String.valueOf(isAvailable)));

                    // When offline nothing is sent and nothing is retried.
                    if (CAUtility.isConnectedToInternet(activity)) {
                        // The response is only logged; it is not parsed or checked.
                        String result = CAServerInterface.callPHPActionSync(activity, "markStudentAvailability", params);
                        Log.d("StudentAvailable", "sendStudentAvailabilityToServer response is " + result);

                    }
                } catch (IOException e) {
                    // The IOException is dropped; its stack trace is printed only when debug mode
                    // is on.
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
            }
        }).start();
    }
}
