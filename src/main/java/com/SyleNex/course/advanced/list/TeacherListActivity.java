/*
 * Shows a list of teachers in a fragment and handles what the user picks from it: opening a
 * teacher profile or FAQ screen, checking private-class credits before slot selection, booking an
 * instant session, buying credits and collecting a phone number. The fragment calls back through
 * its listener interface. Each call stores the chosen row in selectedTeacher, which the credits
 * callback, the confirm dialog and the background BookSessionTask then read. A booked session is
 * saved as JSON in Preferences under TEACHER_CHAT_SESSION_ACTIVE_DATA. onStop, onUserLeaveHint and
 * showNotification read that JSON back to start the tracker service or post a countdown
 * notification, and onCreate cancels both when the list is opened again.
 */
package com.SyleNex.course.advanced.list;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AlertDialog.Builder;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.TeacherListDB;
import com.SyleNex.database.entity.TeacherSessionInfo;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.premium.CAPlansActivity;
import com.SyleNex.premium.CAProUtility;
import com.SyleNex.premium.credits.P2Credit;
import com.SyleNex.premium.credits.P2CreditsManager;
import com.SyleNex.premium.credits.P2CreditsUpdateListener;
import com.SyleNex.purchase.CABuyCreditActivity;
import com.SyleNex.teachers.CACreditsHistory;
import com.SyleNex.teachers.CATeacherChatSessionHistory;
import com.SyleNex.teachers.CATeacherSessionDetaitsActivity;
import com.SyleNex.teachers.CATeacherSessionTrackerService;
import com.SyleNex.teachers.ChooseTeacherSlotActivity;
import com.SyleNex.user.profile.UserPublicProfile;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherListActivity extends CAFragmentActivity implements TeacherItemFragment.OnListFragmentInteractionListener , P2CreditsUpdateListener{

    /**
     * Holds the "success" array from the most recent booking response; it is written on the
     * background thread inside doInBackground.
     */
    public JSONArray bookingResults;
    /**
     * Only the latest booking task is kept; each confirm tap cancels the previous task before
     * replacing it.
     */
    public BookSessionTask bookingTask;
    public TeacherItemFragment listFragment;
    public RelativeLayout progressBar;
    /**
     * Set by openSlotList and openTalkNow, then read later by onCreditsUpdate, showBookDialog and
     * BookSessionTask, so a newer tap overwrites the teacher that those later steps act on.
     */
    public TeacherListDB selectedTeacher;
    /**
     * Shared by showBookDialog and showQueryDialog; each button listener dismisses whichever
     * dialog was assigned here last.
     */
    public AlertDialog dialog;
    /**
     * Seconds left in the active session; onUserLeaveHint sets it from the stored ttl, and every
     * formatRemainingTime call takes one more second off.
     */
    public int remainingTime;
    public NotificationCompat.Builder notificationBuilder;
    /**
     * Last parsed copy of the stored session JSON; formatRemainingTime writes the expired flag
     * back through this object, so it must have been loaded first.
     */
    public JSONObject sessionData;
    /**
     * Request code for the profile and slot screens; on RESULT_OK either screen makes the list
     * refresh.
     */
    private static final int TEACHER_ITEM_CLICK = 5555;
    /**
     * Request code for the credit purchase screen; a successful purchase also refreshes the list.
     */
    private static final int TEACHER_SUBSCRIPTION = 5454;

    @Override
    public void onAttachedToWindow() {
        CAAnalyticsUtility.sendScreenName(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The status bar colour is set only on Lollipop and later; any failure is printed only
            // in debug mode, so content setup still runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue_10_darker));
            }
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }

        setContentView(R.layout.activity_premium_teacher_list);
        progressBar = (RelativeLayout) findViewById( R.id.progressBar );
        // The empty listener makes the loading overlay consume taps, so controls underneath cannot
        // be pressed while a request is running.
        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // do nothing
            }
        });

        // The topic name from the launching intent goes to the fragment, and this activity
        // forwards the same extra to each screen it opens.
        listFragment = TeacherItemFragment.newInstance(1 , getIntent().getStringExtra( "topicName" ));

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.add( R.id.container, listFragment );
        fragmentTransaction.commit();

        // Opening the list cancels the session notification, which showNotification posts under
        // the same id, and stops the tracker service; onStop may start that service again when the
        // activity is hidden.
        NotificationManager notificationManager = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(98239);
        stopService( new Intent(getApplicationContext(), CATeacherSessionTrackerService.class).addCategory("CATeacherSessionTrackerService"));

        try {
            HashMap<String, String> sessionMap = new HashMap<>();
            sessionMap.put("Item" , "Teacher");
            CAUtility.event(this, "PremiumListLoaded", sessionMap);
            CAAnalyticsUtility.sendEvent("Premium", "PremiumListLoaded", sessionMap.toString());
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }

        stopService( new Intent(this, CATeacherSessionTrackerService.class).addCategory("CATeacherSessionTrackerService") ) ;
    }

    @Override
    public void onListFragmentInteraction(TeacherListDB item) {
        // Type 1 is a teacher row and type 2 is the FAQ row; any other type is ignored.
        switch (item.itemType) {
            case 1: // Item is teacher
                // open public prof screen
                Bundle bundle = null;

                bundle = new Bundle();
                bundle.putString("friendName", item.name);

                bundle.putBoolean("isCalledFromSearch", true);
                bundle.putString("isFollowing", "false");
                bundle.putString("isFollower", "true");
                bundle.putString("helloCode", item.helloCode);
                // The whole row is passed as a Parcelable next to the separate string fields, so
                // the profile screen gets every field of the item.
                bundle.putParcelable("item", item);

                Intent intent = new Intent(TeacherListActivity.this, UserPublicProfile.class);
                intent.putExtra("topicName" , getIntent().getStringExtra( "topicName" ));
                intent.putExtras(bundle);
                intent.putExtra("topicIdFromList" ,  getIntent().getIntExtra("topicIdFromList" , -1) );
                // The profile is opened for a result so that a RESULT_OK from it refreshes the
                // list in onActivityResult.
                startActivityForResult( intent , TEACHER_ITEM_CLICK );
                overridePendingTransition(R.anim.right_in, R.anim.left_out);

                break;
            case 2: // quick faqs tapped
                // show faqs text
                Intent detailIntent = new Intent(TeacherListActivity.this, CATeacherSessionDetaitsActivity.class);
                // The FAQ text travels in the row's extraString field.
                detailIntent.putExtra("howItWorks", item.extraString);
                startActivity(detailIntent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment decides whether back may leave; when it returns false the press is consumed
        // and nothing happens.
        if(listFragment.isBackPressedEnable()) {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // With nothing stored, the "{}" default has no session_active key, so getBoolean
            // throws JSONException and the catch block skips starting the service.
            sessionData = new JSONObject(Preferences.get(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}"));
            boolean isActive = sessionData.getBoolean("session_active");
            if(isActive) {
                String teacherImage = sessionData.optString("avatar");
                String teacherName = sessionData.optString("name");
                // On Oreo and later, a service started from the background must be started as a
                // foreground service; the teacher's name and avatar go to it as extras.
                if ( CAUtility.isOreo() ) {
                    startForegroundService(new Intent(this, CATeacherSessionTrackerService.class).addCategory("CATeacherSessionTrackerService").putExtra("teacherName", teacherName).putExtra("teacherImage", teacherImage));
                } else {
                    startService(new Intent(this, CATeacherSessionTrackerService.class).addCategory("CATeacherSessionTrackerService").putExtra("teacherName", teacherName).putExtra("teacherImage", teacherImage));
                }
            }
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        try {
            // Reads the same stored session as onStop; a missing key throws and is caught, so no
            // notification is posted.
            sessionData = new JSONObject(Preferences.get(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}"));
            boolean isActive = sessionData.getBoolean("session_active");
            if(!isActive)
                return;
            // One second is taken off here and formatRemainingTime takes off another, e.g. ttl 125
            // becomes 124 here and 123 there, which is shown as "02:03".
            remainingTime = sessionData.getInt("ttl") - 1;
            showNotification();
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both request codes refresh the list only on RESULT_OK; a cancelled return leaves the
        // list unchanged.
        if ((requestCode == TEACHER_ITEM_CLICK || requestCode == TEACHER_SUBSCRIPTION) && resultCode == Activity.RESULT_OK) {
            listFragment.refreshList();
        }
    }

    public void showNotification() {
        // These defaults stay in place if the stored JSON cannot be parsed, and the notification
        // then shows the generic text.
        String sessionMessage = "Session is active";
        String remainingString = "Join now";
        String meetingId;
        String teacherName = "Test";
        Intent resultIntent = null;
        resultIntent = new Intent(this, NewDeeplinkUtility.class);
        try {
            JSONObject jsonObject = new JSONObject(Preferences.get(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", "{}"));
            teacherName = jsonObject.optString("name", "Test");
            meetingId = jsonObject.optString("meetingId", "");
            // The meeting id is appended to a fixed live-class address; an empty id still yields
            // the base address as the deeplink url.
            meetingId = "https://app.example/liveclass/" + meetingId;
            resultIntent.putExtra("isCalledFromApp", "true");
            resultIntent.putExtra("url", meetingId);
            sessionMessage = "Session with " + teacherName + " is active";
            remainingString = "Remaining time : " + formatRemainingTime();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        // This flag lets the deeplink screen tell that it was opened from the notification.
        boolean calledFromNotification =  true;

        resultIntent.putExtra("callFromNotification", calledFromNotification);

        // This is the same id that onCreate cancels, so posting again replaces the earlier
        // notification instead of adding a second one.
        int notificationId = 98239;

        // The parent stack gives the deeplink screen its declared back navigation, and
        // FLAG_CANCEL_CURRENT drops any older pending intent so the new url extras are used.
        PendingIntent resultPendingIntent = TaskStackBuilder.create(this).addParentStack(NewDeeplinkUtility.class)
                .addNextIntent(resultIntent).getPendingIntent(notificationId, PendingIntent.FLAG_CANCEL_CURRENT);


        Bitmap notificationLargeIconBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);

        // The builder is created once and then reused, so repeated posts under the same id update
        // one notification, and setOnlyAlertOnce keeps updates from alerting again.
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(this, "Other");
        }

        notificationBuilder.setContentTitle(sessionMessage)
                .setContentText(remainingString)
                .setColor(ContextCompat.getColor(this, R.color.ca_red_darker_10))
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(notificationLargeIconBitmap)
                .setContentIntent(resultPendingIntent)
                .setOnlyAlertOnce(true);
        notificationBuilder.setLights(Color.GREEN, 1000, 1000);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // Priority only affects versions before Oreo; on Oreo and later the channel's
            // importance applies instead.
            notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        }
        notificationBuilder.setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Oreo and later the "Other" channel has to exist before notify, and its id matches the
        // one passed to the builder above.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = CAUtility.notificationChannel("Other", "Other", "App helpline");
            notificationManager.createNotificationChannel(mChannel);
        }
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Each call uses up one second and formats what is left as minutes and seconds, or marks the
     * session over.
     */
    public final String formatRemainingTime() {
        try {
            remainingTime = remainingTime - 1;
            // At zero or below, the stored session is marked inactive, so later onStop and
            // onUserLeaveHint calls stop treating it as active. If sessionData was never loaded,
            // the put throws, the exception is caught and "" is returned.
            if(remainingTime <= 0) {
                sessionData.put("session_active", false);
                Preferences.put(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", sessionData.toString());
                return "Time over";
            } else if(remainingTime > 0) {
                // E.g. 123 seconds gives 3 seconds, padded to "03", and 2 minutes, padded to "02",
                // so "02:03". Minutes are taken modulo 60, so 3723 seconds also gives "02:03".
                int seconds = remainingTime % 60;
                String  secondsString = seconds + "";
                if(seconds <10)   secondsString = "0" + secondsString;
                int minutes = ((remainingTime/60)%60);
                String minuteString = minutes + "";
                if( minutes < 10)  minuteString = "0" + minuteString;
                return minuteString + ":" + secondsString;
            }
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
        // Reached only after an exception was caught.
        return "";
    }

    /**
     * Builds the booking confirm dialog; selectedTeacher must already be set, or the format call
     * throws and is caught below.
     */
    public final void showBookDialog() {


        try {
            Builder dialogBuilder = new Builder(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogView = inflater.inflate(R.layout.alert_dialog, null);

            TextView textViewCancle = dialogView.findViewById(R.id.negativeButton);
            TextView textViewSkip = dialogView.findViewById(R.id.positiveButton);
            textViewSkip.setTextColor(ContextCompat.getColor(this, R.color.ca_green));
            textViewCancle.setTextColor(ContextCompat.getColor(this, R.color.ca_red));
            TextView contentTextView = dialogView.findViewById(R.id.titleText);

            // The teacher's name, session time and price with a dollar sign in front fill the
            // three placeholders of the message string.
            String contentText = String.format(Locale.US , getString(R.string.book_session_message), selectedTeacher.name, selectedTeacher.sessionTime, "$" + selectedTeacher.price);
            textViewCancle.setText("CANCEL");
            textViewSkip.setText("CONFIRM");
            contentTextView.setText(contentText);

            dialogBuilder.setView(dialogView);
            dialogBuilder.setInverseBackgroundForced(true);
            dialog = dialogBuilder.create();
            textViewCancle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            textViewSkip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When offline the user only sees a toast. When online, the progress overlay
                    // is shown, any earlier booking task is cancelled, and the new task runs on
                    // the thread pool, so it does not wait behind other tasks on the serial
                    // executor.
                    if ( CAUtility.isConnectedToInternet( getApplicationContext() ) ) {
                        progressBar.setVisibility(View.VISIBLE);
                        if (bookingTask != null) {
                            bookingTask.cancel(true);
                        }

                        bookingTask = new BookSessionTask();
                        bookingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    } else {
                        CAUtility.showToast(getString(R.string.network_error_1));
                    }
                    // The dialog closes in both branches; the booking outcome is reported later by
                    // a toast.
                    dialog.dismiss();

                }
            });


            // The dialog is shown only while the activity is still alive, because showing a window
            // for a finished activity fails.
            if (!CAUtility.isActivityDestroyed(this)) {
                dialog.show();
            }
        }catch (Throwable e){
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }


    }

    /**
     * Ends in one of three outcomes: true with no errorMessage (booked), true with errorMessage
     * (the server refused and gave a message), or false (no usable answer), and onPostExecute
     * handles each one.
     */
    public class BookSessionTask extends AsyncTask<Void, Void, Boolean> {
        public String errorMessage;

        @Override
        public Boolean doInBackground(Void... voids) {
            // A task cancelled before it starts returns false without calling the server.
            if (isCancelled()) return false;

            // The slot is sent as an empty JSON array, "[]".
            JSONArray slotJSON = new JSONArray();

            ArrayList<CAServerParameter> extraParams = new ArrayList<>();
            extraParams.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
            extraParams.add(new CAServerParameter("teacher", "true"));
            extraParams.add(new CAServerParameter("teacherHelloCode", selectedTeacher.helloCode));
            extraParams.add(new CAServerParameter("slot", slotJSON.toString()));
            extraParams.add(new CAServerParameter("topicId", selectedTeacher.courseId));


            try {
                JSONObject json;
                String response = CAServerInterface.callPHPActionSync(TeacherListActivity.this.getApplicationContext(), "bookTeacherSessionBySlotNew", extraParams);
                json = new JSONObject(response);
                bookingResults = json.optJSONArray("success");
                // A non-empty success array means the booking went through; only its first element
                // is read.
                if (bookingResults != null && bookingResults.length() > 0) {
                    // This flag is set as soon as a booking succeeds.
                    Preferences.put(getApplicationContext(), "RATE_TEACHER_SESSION", true);
                    JSONObject sessionInfo = bookingResults.optJSONObject(0);
                    String userId = selectedTeacher.id;
                    String userEmail = selectedTeacher.email;
                    String userName = selectedTeacher.name;
                    String userImage = selectedTeacher.image;
                    int sessionId = sessionInfo.optInt("sessionId");
                    int ttl = sessionInfo.optInt("ttl");
                    // topicId comes back as a string that defaults to "1"; a non-numeric value
                    // throws, and the catch block then returns false.
                    int topicId = Integer.valueOf(sessionInfo.optString("topicId", "1"));
                    String topicName = selectedTeacher.topic;
                    TeacherSessionInfo.update(null, sessionId, userId, userEmail, sessionInfo.optString("startTime"), topicId, "active", userName, userImage, -1,ttl, true, topicName, "");

                    // This local variable hides the sessionData field; what matters is the JSON
                    // stored below, which onStop, onUserLeaveHint and showNotification read back.
                    JSONObject sessionData = new JSONObject();
                    sessionData.put("session_id", sessionId);
                    sessionData.put("ttl", ttl);
                    sessionData.put("teacher_id", userId);
                    sessionData.put("teacher_email", userEmail);
                    sessionData.put("session_active", true);
                    sessionData.put("name", userName);
                    sessionData.put("avatar", userImage);
                    sessionData.put("topicName", topicName);
                    sessionData.put("meetingId", sessionInfo.optString("meetingId"));
                    // The stored key holds session_active, ttl, name, avatar and meetingId, which
                    // the lifecycle methods and the notification read later.
                    Preferences.put(getApplicationContext(), "TEACHER_CHAT_SESSION_ACTIVE_DATA", sessionData.toString());
                } else {
                    // With no success array, a non-empty error string still returns true so that
                    // onPostExecute can show it; a missing or empty error returns false and leads
                    // to the network error toast.
                    errorMessage = json.optString("error");
                    if (!CAUtility.isValidString(errorMessage)) {
                        return false;
                    }
                }
                return true;
            } catch (Exception e) {
                CAUtility.printStackTrace(e);
                // A false result hides the progress bar in onPostExecute and shows a network
                // error.
                return false;
            }

        }

        @Override
        public void onPostExecute(final Boolean success) {
            // The overlay is hidden in every outcome, before any toast is shown.
            progressBar.setVisibility(View.GONE);
            if (success) {
                if(CAUtility.isValidString(errorMessage)) {
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                } else {
                    CAUtility.showToast("Session successfully booked.");
                    // Only a clean success tells the fragment that a session is now active.
                    listFragment.activeSession();
                }
            } else {
                CAUtility.showToast(getString(R.string.network_error_1));
            }
        }
    }

    @Override
    public void openSlotList(TeacherListDB item) {
        // The chosen teacher is kept while credits are fetched. The overlay stays visible until
        // the manager reports back through onCreditsUpdate, which continues the flow.
        selectedTeacher = item;
        progressBar.setVisibility(View.VISIBLE);
        P2CreditsManager.shared().fetch( this );
    }

    @Override
    public void onCreditsUpdate(@NonNull Set<P2Credit> credits, @Nullable String error) {
        progressBar.setVisibility( View.GONE );
        // The overlay is hidden first, so an update that arrives with no teacher selected still
        // clears the loading state.
        if ( selectedTeacher == null )
            return;
        if ( error != null ) {
            CAUtility.showToast( error );
            return;
        }
        // With at least one private-class credit left, the slot screen opens. Otherwise a trial
        // user gets a toast and any other user is sent to the plans screen.
        P2Credit credit = P2CreditsManager.shared().get( P2Credit.KeyPrivateClasses );
        if ( credit != null && credit.left() > 0 ) {
            try {
                HashMap<String, String> sessionMap = new HashMap<>();
                sessionMap.put("TeacherHelloCode" , selectedTeacher.helloCode );
                sessionMap.put("analyticsVersion", "v2");
                CAUtility.event(this, "TeacherInListClicked", sessionMap);
                CAAnalyticsUtility.sendEvent("Teacher", selectedTeacher.helloCode, "TeacherInListClicked");
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
            Intent slotIntent = new Intent(this, ChooseTeacherSlotActivity.class);
            // The item is set to one class and the remaining credit count before it is put into
            // the intent, so the slot screen receives these values.
            selectedTeacher.numberofClasses = 1;
            selectedTeacher.totalCredits = credit.left();
            slotIntent.putExtra("topicName" , getIntent().getStringExtra( "topicName" ));
            slotIntent.putExtra("topicIdFromList" ,  getIntent().getIntExtra("topicIdFromList" , -1) );
            slotIntent.putExtra("calledFrom" , "upcoming");
            slotIntent.putExtra("item", selectedTeacher);
            slotIntent.putExtra("callFromSlot", true);
            // Uses the same request code as the profile screen, so a successful slot choice
            // refreshes the list.
            startActivityForResult( slotIntent , TEACHER_ITEM_CLICK);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else {
            if ( CAProUtility.isInTrialPeriod( getApplicationContext() ) ) {
                CAUtility.showToast( getString(R.string.class_notbooked_trial) );
            } else {
                Intent intent = new Intent(this, CAPlansActivity.class);
                intent.putExtra("calledFrom", "teacherList");
                intent.putExtra("toShowDemo", true);
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_in_200ms, 0);
            }
        }
    }

    /**
     * Asks for the user's phone number in a dialog, greets them by first name when one is
     * suitable, and counts each time the dialog is shown.
     */
    public void showQueryDialog() {
        dialog = null;
        final EditText phoneNumberEditText;

        LayoutInflater inflater = LayoutInflater.from( this );
        View dialogView = inflater.inflate(R.layout.alert_edittext, null);
        if(CAUtility.isTablet(this)) {
            CAUtility.setFontSizeToAllTextView(this , dialogView);
        }
        phoneNumberEditText  = dialogView.findViewById( R.id.queryDialogPhoneNumber);
        TextView queryCancelButton = dialogView.findViewById( R.id.queryCancelButtonDialog );
        TextView querySubmitButton = dialogView.findViewById( R.id.querySubmitButtonDialog );
        TextView textView = dialogView.findViewById( R.id.queryDialogText );

        // Only the first word of the stored first name is kept, and it is dropped if it is under
        // four letters, e.g. "Amy" gives no name while "Maria" gives " Maria".
        String name = Preferences.get(this, "USER_FIRSTNAME", "");
        if(!CAUtility.isValidString(name))
            name = "";
        else
            name = CAUtility.toCamelCase(name);
        if(CAUtility.isValidString(name)) {
            String[] nameArray = name.split(" ");
            if(nameArray != null && nameArray.length > 0) {
                name = nameArray[0];
                if(name.length() < 4)
                    name = "";
            }
        }
        // The leading space lets the format string read correctly both with a name and with none.
        if(CAUtility.isValidString(name))
            name = " " + name;
        String contentText = String.format(Locale.US , getString(R.string.teacher_query_title), name);
        textView.setText( contentText );

        queryCancelButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    phoneNumberEditText.clearFocus();
                    InputMethodManager input = (InputMethodManager) TeacherListActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    input.hideSoftInputFromWindow(phoneNumberEditText.getWindowToken(), 0);
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn)
                        e.printStackTrace();
                }
            }
        });

        querySubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = phoneNumberEditText.getText().toString();
                // getText().toString() does not return null here, so in practice this check
                // rejects only an empty number.
                if(phone == null || "".equals(phone) ||  phone.isEmpty()) {
                    CAUtility.showToast(getString(R.string.invalid_number));
                    return;
                }

                if (!CAUtility.isConnectedToInternet(TeacherListActivity.this)) {
                    CAUtility.showToast(getString(R.string.network_error_1));
                    return;
                }

                progressBar.setVisibility( View.VISIBLE );
                try {
                    phoneNumberEditText.clearFocus();
                    InputMethodManager input = (InputMethodManager) TeacherListActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    input.hideSoftInputFromWindow(phoneNumberEditText.getWindowToken(), 0);
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn)
                        e.printStackTrace();
                }
                // The server call runs on a plain thread, and the toast and overlay change are
                // posted back to the UI thread.
                new Thread( new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<CAServerParameter> params = new ArrayList<>();
                        params.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
                        params.add(new CAServerParameter("phoneNumber", phone));
                        params.add(new CAServerParameter("isVerified", "0"));
                        params.add(new CAServerParameter("pref", "true"));
                        params.add(new CAServerParameter("calledFrom", "teacher"));
                        boolean saved = false;
                        try {
                            String response = CAServerInterface.callPHPActionSync(getApplicationContext(), "saveUserPhoneNumber", params);
                            JSONObject json = new JSONObject(response);
                            if (json.has("success")) {
                                // A response with a success key turns off the phone query
                                // preference and sends an analytics event with the number of times
                                // the popup has been shown.
                                Preferences.put(getApplicationContext(), "TEACHER_PHONE_QUERY_ENABLED", false);
                                saved = true;
                                try {
                                    HashMap<String, String> sessionMap = new HashMap<>();
                                    sessionMap.put("Item" , "Teacher");
                                    sessionMap.put("analyticsVersion", "v2");
                                    sessionMap.put("Count" , Preferences.get( getApplicationContext(), "TEACHER_PHONE_QUERY_COUNT", 0 ) + "");
                                    CAUtility.event(getApplicationContext(), "TeacherQuerySubmitted", sessionMap);
                                    CAAnalyticsUtility.sendEvent("Teacher", "TeacherQuerySubmitted", sessionMap.toString());
                                } catch (Exception e) {
                                    if(CAUtility.isDebugModeOn)
                                        e.printStackTrace();
                                }

                            }
                        } catch (Exception e) {
                            if(CAUtility.isDebugModeOn)
                                CAUtility.printStackTrace(e);
                        }
                        // This runs whether or not the request succeeded, so a result toast and
                        // hiding the progress bar always follow the call.
                        final boolean submitted = saved;
                        runOnUiThread( new Runnable() {
                            @Override
                            public void run() {
                                CAUtility.showToast( submitted ? "Phone number successfully submitted" : getString(R.string.teacher_phone_not_submitted) );
                                progressBar.setVisibility( View.GONE );
                            }
                        } );
                    }
                } ).start();
                // The dialog closes at once, and the result arrives later as a toast.
                dialog.dismiss();
            }
        });

        Builder dialogBuilder = new Builder( this );

        dialogBuilder.setView(dialogView);
        dialogBuilder.setInverseBackgroundForced(true);
        dialog = dialogBuilder.create();

        // The show count goes up only when the dialog is really displayed, e.g. a stored 2 becomes
        // 3 and is reported as Count "3".
        if (!CAUtility.isActivityDestroyed(this)) {
            dialog.show();
            int tempCount = Preferences.get( getApplicationContext(), "TEACHER_PHONE_QUERY_COUNT", 0 );
            Preferences.put(getApplicationContext(), "TEACHER_PHONE_QUERY_COUNT", ++tempCount);
            try {
                HashMap<String, String> sessionMap = new HashMap<>();
                sessionMap.put("Item" , "Teacher");
                sessionMap.put("analyticsVersion", "v2");
                sessionMap.put("Count" , tempCount + "");
                CAUtility.event(this, "TeacherQueryPopupShown", sessionMap);
                CAAnalyticsUtility.sendEvent("Teacher", "TeacherQueryPopupShown", sessionMap.toString());
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
        }
    }

    @Override
    public void openTalkNow(TeacherListDB item) {
        selectedTeacher = item;
        // The price string is parsed as a float and compared with the fragment's credit total,
        // e.g. 10 credits against "8" opens the confirm dialog, while against "12" it opens credit
        // purchase.
        if ( listFragment.totalCredits >= Float.valueOf( item.price ) ) {
            showBookDialog();
        } else {
            try {
                CAAnalyticsUtility.sendEvent("Teacher", "BuyCreditClicked", "BuyCreditClicked");
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
            // Started with TEACHER_SUBSCRIPTION, so a completed purchase refreshes the list in
            // onActivityResult.
            startActivityForResult(new Intent(this, CABuyCreditActivity.class), TEACHER_SUBSCRIPTION);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    @Override
    public void openBuyCreditScreen() {
        try {
            // Uses the same purchase flow as openTalkNow, with a different analytics label for
            // taps that come from the popup.
            CAAnalyticsUtility.sendEvent("Teacher", "BuyCreditClickedFromPopup", "BuyCreditClickedFromPopup");
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
        startActivityForResult(new Intent(this, CABuyCreditActivity.class), TEACHER_SUBSCRIPTION);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);

    }

    @Override
    public void openCreditHistory() {
        // The history screens are not opened for a result, so returning from them does not refresh
        // the list.
        startActivity(new Intent(this, CACreditsHistory.class));
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void openRevisionHistory() {
        startActivity(new Intent(this, CATeacherChatSessionHistory.class));
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }
}
