/*
 * Runs a screen that first asks the server whether the user already has an active or pending
 * teacher session, and otherwise loads a list of teachers and bookable time slots, showing up to
 * three teacher rows and a slot picker. Control runs from onCreate to loadTeacherList to
 * TeacherListTask, whose background step calls fetchActiveSessionStatus before the list request;
 * its onPostExecute then picks one of four screens from the returned code. Choosing a different
 * slot in the spinner starts TeachersAtTimeTask, which replaces the teacher list and redraws it
 * through showTeacherList. Teacher data, slots, the selected slot and two bitmap caches are
 * static, so other screens can read them through the static getters. The bitmap maps are created
 * in showTeacherList, filled by background runnables and emptied by recycleImages, all under the
 * class lock.
 */
package com.SyleNex.teachers;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.views.CATextViewWithImages;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.user.profile.UserPublicProfile;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CAFindTeacherActivity extends CAActivity {

    public static final String EXTRA_CURRENT_ITEM_POSITION = "extra_current_item_position";
    public LinearLayout liveTeacherList;
    public RelativeLayout progressBar;
    public LinearLayout teacherListLayout;
    public RelativeLayout timeLayout;
    public RelativeLayout noItemLayout;
    public RelativeLayout tryAgainLayout;
    public LinearLayout pendingSessionLayout;
    public Spinner timeSpinner;
    /**
     * Slot whose teachers are currently loaded; the spinner listener compares a new pick against
     * it, ignoring case, and skips the request when they match.
     */
    public static String selectedSlot;
    /**
     * Replaced with a new list by each TeacherListTask as soon as a response arrives, so it stays
     * null until the first list request returns.
     */
    public static ArrayList<String> timesList;
    /**
     * Replaced wholesale on a background thread by both tasks and read on the UI thread by
     * showTeacherList and by other screens through getTeacherData.
     */
    public static ArrayList<TeacherData> teacherData;
    /**
     * Thumbnails keyed by the last path segment of the teacher image URL. The map is null between
     * recycleImages and the next showTeacherList, and it is only touched while holding the class
     * lock.
     */
    public static HashMap<String, Bitmap> imageBitmaps;
    /**
     * Same keys as imageBitmaps, but decoded at full screen width and 400 dp high for use as cover
     * images.
     */
    public static HashMap<String, Bitmap> imageCoverBitmaps;
    public TextView moreTeachersView;
    /**
     * Reset to 3 and then clamped to the list size on every showTeacherList call, so it ends up as
     * the number of rows actually drawn.
     */
    public static int MAX_ITEM = 3;
    /**
     * Display width in pixels, set in onCreate and used as the target width of the cover bitmaps.
     */
    public float screenWidth = 0.0f;
    public float density;
    /**
     * Written on the background thread by fetchActiveSessionStatus, and only when the status is
     * pending; holds a GMT "yyyy-MM-dd HH:mm:ss" string that onPostExecute parses.
     */
    public String pendingStartTime = "";
    public String language;
    /**
     * Kept so that starting a new load can cancel the one still running.
     */
    public TeacherListTask loadTeachersTask;
    public TeachersAtTimeTask teachersAtTimeTask;
    public boolean transitionEnabled;
    /**
     * Each entry becomes one inflated row in the content layout, in array order.
     */
    public String[] tips = {
            "You can either start a session with any available expert right away, or else choose a teacher of your choice and schedule a chat session with them.",
            "If you choose to talk now, each session will cost 1 credit, while if you book a session in future, you will pay anywhere from 1-3 credit / session.",
            "You pay upfront each time before booking a lesson or you can buy credits in bulk from the PREMIUM section on the app. 1 credit ~= 2 US Dollars.",
            "Each chat session is a 2 way interactive session of text based chats + voice messages that you exchange with your teacher.",
            "You will also be asked to select a topic at the time of booking or you can leave it to the teacher to decide.",
            "The teacher will also send you learning material about the topic chosen, during the session.",
            "Each chat session will last for 15 minutes.",
            "Please make sure to be online at the scheduled time. The teacher will start the session at the scheduled time.",
            "If the teacher does not come online within 1 minute of starting the session, then you get your money back.",
            "If you do not appear for the chat within 5 minutes of session starting, then the session will be considered as taken.",
            "After the session, you will be asked to review your teacher with a simple rating. If you are unsatisfied with your lesson, you can request for getting credits back. Your recorded session will be reviewed by Talkwise and you will be refunded if approved. You can then re-use these credits for taking more sessions in future."};

    /**
     * Returns null when the maps have not been created, have been recycled, or the background
     * decode for that file has not finished yet. The lock pairs this read with the writes in
     * showTeacherList and the nulling in recycleImages.
     */
    public static Bitmap getImageBitmap(String fileName) {
        synchronized (CAFindTeacherActivity.class) {
            if (imageBitmaps != null) {
                return imageBitmaps.get(fileName);
            }
        }
        return null;
    }

    public static Bitmap getImageCoverBitmap(String fileName) {
        synchronized (CAFindTeacherActivity.class) {
            if (imageCoverBitmaps != null) {
                return imageCoverBitmaps.get(fileName);
            }
        }
        return null;
    }

    /**
     * Returns the live static list, not a copy, so later loads change what callers see.
     */
    public static ArrayList<String> getSlots() {
        return timesList;
    }

    public static ArrayList<TeacherData> getTeacherData() {
        return teacherData;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reports the screen name each time the window is attached.
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the right_in/left_out animation used when this screen opens other
        // screens.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Binds the views and measures the display before wiring clicks, because the image
        // decoding in showTeacherList needs density and screenWidth. The teacher load is
        // asynchronous, so the tips added after it still render immediately.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_findteacher_new);
        liveTeacherList = findViewById(R.id.liveTeacherList);
        Button startSessionButton = findViewById(R.id.startSessionButton);
        timeSpinner = (Spinner) findViewById(R.id.timeList);
        progressBar = (RelativeLayout) findViewById(R.id.progressBar);
        timeLayout = (RelativeLayout) findViewById(R.id.timeLayout);
        noItemLayout = (RelativeLayout) findViewById(R.id.noItemLayout);
        tryAgainLayout = (RelativeLayout) findViewById(R.id.tryAgainLayout);
        teacherListLayout = (LinearLayout) findViewById(R.id.teacherListLayout);
        pendingSessionLayout = (LinearLayout) findViewById(R.id.pendingSessionLayout);
        // Sent as the "language" parameter in both teacher list requests.
        language = Defaults.getInstance(this).fromLanguage;

        density = CAUtility.getDensity(this);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Width in pixels, e.g. 1080 on a 1080-wide display, which is also the width of the cover
        // bitmaps.
        screenWidth = outMetrics.widthPixels;

        // Book Session button click handler
        startSessionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the session screen directly, bypassing the list and slot choice.
                Intent intent = new Intent(CAFindTeacherActivity.this, TeachersFragment.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        // Back Button
        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CAFindTeacherActivity.this.onBackPressed();
            }
        });

        // See all profiles click handler
        moreTeachersView = (TextView) findViewById(R.id.moreTeachers);
        moreTeachersView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full teacher list; the rows shown here are capped at three.
                Intent intent = new Intent(CAFindTeacherActivity.this, CATeacherListActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        moreTeachersView.setOnTouchListener(touchAlphaListener);

        // onClick to prevent clicking Parent views
        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        findViewById(R.id.tryAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reruns the full load, including the active-session check, not just the teacher
                // list.
                loadTeacherList();
            }
        });

        // Background Image Bitmap Scaling
        float density = CAUtility.getDensity(getApplicationContext());
        // Only screens denser than 1.5 get a rescaled background. At density 3.0, for example, the
        // target height is (int)(150 * 3.0) = 450 px. Otherwise the image view keeps whatever the
        // layout set.
        if (density > 1.5) {
            Bitmap backgroundBitmap = CAUtility.getScaleBitmap(getResources(), R.drawable.teacher, 0, (int) (150 * density));
            ((ImageView) findViewById(R.id.backgroundImage)).setImageBitmap(backgroundBitmap);
        }

        // Heading Text
        String headingFormat = getString(R.string.find_teacher_session_book_session);
        // Locale.US keeps the digits ASCII whatever the device locale; the format's numeric
        // placeholder is filled with 15.
        String heading = String.format(Locale.US, headingFormat, 15);
        ((TextView) findViewById(R.id.heading)).setText(heading);

        // Load Teacher List
        loadTeacherList();

        // Add content items
        LinearLayout contentLayout = findViewById(R.id.content);
        // Each row is inflated against the container with attachToRoot false and then added, so it
        // gets the container's layout params without being added twice.
        for (String tip : tips) {
            LayoutInflater inflater = LayoutInflater.from(contentLayout.getContext());
            View view = inflater.inflate(R.layout.contentitem_teacher, contentLayout, false);
            TextView textView = view.findViewById(R.id.text);
            textView.setText(tip);
            contentLayout.addView(view);
        }
    }

    @Override
    public void onDestroy() {
        // Recycling on destroy also nulls the static maps, so background decodes that finish
        // afterwards recycle their own bitmaps instead of storing them.
        super.onDestroy();
        // Recycle Teacher Images
        recycleImages();
    }

    /**
     * Dims a view to 30% opacity while pressed or dragged and restores full opacity on any other
     * action such as up or cancel. Returning false lets the view's click listener still run.
     */
    public View.OnTouchListener touchAlphaListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE) {
                view.setAlpha(1f);
            } else {
                view.setAlpha(0.3f);
            }

            return false;
        }
    };

    /**
     * Cancels any running list task with interruption before starting a new one, so only the
     * latest request updates the screen. The thread-pool executor stops it from queueing behind
     * other AsyncTasks. When offline, it hides both content layouts and shows the retry layout.
     */
    public final void loadTeacherList() {
        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            progressBar.setVisibility(View.VISIBLE);
            if (loadTeachersTask != null) {
                loadTeachersTask.cancel(true);
            }
            loadTeachersTask = new TeacherListTask();
            loadTeachersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            teacherListLayout.setVisibility(View.GONE);
            pendingSessionLayout.setVisibility(View.GONE);
            tryAgainLayout.setVisibility(View.VISIBLE);
            CAUtility.showToast(getString(R.string.network_error_1));
        }
    }

    /**
     * Each map is recycled in its own try block, so an exception on the thumbnails does not skip
     * the covers. Both maps are nulled inside the same lock that the runnables in showTeacherList
     * use to decide whether to store or discard.
     */
    public final void recycleImages() {
        synchronized (CAFindTeacherActivity.class) {
            try {
                if (imageBitmaps != null) {
                    for (Map.Entry<String, Bitmap> entry : imageBitmaps.entrySet()) {
                        Bitmap bitmap = entry.getValue();
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }

            try {
                if (imageCoverBitmaps != null) {
                    for (Map.Entry<String, Bitmap> entry : imageCoverBitmaps.entrySet()) {
                        Bitmap bitmap = entry.getValue();
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }

            imageBitmaps = null;
            imageCoverBitmaps = null;
        }
    }

    /**
     * Must run on the UI thread, and teacherData must be non-null. It rebuilds the rows from the
     * static list, throws away the old image caches and starts one background decode per row.
     */
    public final void showTeacherList() {
        MAX_ITEM = 3;
        // With 2 teachers, MAX_ITEM becomes 2; with 7, it stays 3; with 0, no rows are drawn but
        // the old rows are still cleared below.
        MAX_ITEM = (teacherData.size() <= MAX_ITEM) ? teacherData.size() : MAX_ITEM;

        Log.i("TeacherTesting", "totalChild = " + liveTeacherList.getChildCount());
        // Keeps the first child of the list and removes every row added by an earlier call, so
        // repeated loads do not pile up rows.
        View parentView = liveTeacherList.getChildAt(0);
        liveTeacherList.removeAllViews();
        liveTeacherList.addView(parentView);
        Log.i("TeacherTesting", "totalChild = " + liveTeacherList.getChildCount());

        // Recycle Teacher Images
        recycleImages();

        synchronized (CAFindTeacherActivity.class) {
            // Fresh empty maps that the runnables below fill as each decode completes.
            imageBitmaps = new HashMap<>();
            imageCoverBitmaps = new HashMap<>();
        }

        for (int k = 0; k < MAX_ITEM; k++) {
            final int position = k;
            final TeacherData data = teacherData.get(k);
            Log.i("DataTesting", "data[" + k + "]=" + data);
            LayoutInflater inflater = LayoutInflater.from(liveTeacherList.getContext());
            View listItem = inflater.inflate(R.layout.listitem_teacher, liveTeacherList, false);
            final ImageView imageView = listItem.findViewById(R.id.image);
            TextView nameView = listItem.findViewById(R.id.name);
            CATextViewWithImages descriptionView = listItem.findViewById(R.id.description);
            TextView specialitiesView = listItem.findViewById(R.id.specialities);
            listItem.findViewById(R.id.lineBottom).setVisibility(View.VISIBLE);

            // Set Teacher Image
            final String fileName = new File(data.image).getName();
            final String savePath = getFilesDir() + "/TeacherImages/" + fileName;
            Log.i("DataTesting", "savePath = " + savePath);
            Log.i("DataTesting", "downloadPath = " + data.image);
            // Posts the ImageView update with runOnUiThread, so it is written to run off the main
            // thread. The helper gets the URL and the local save path, and a non-null result gates
            // both the row image and the cached decodes.
            Runnable setImageRunnable = new Runnable() {
                @Override
                public void run() {
                    final Bitmap imageBitmap = CAUtility.getImageBitmap(getApplicationContext(), data.image, savePath, 90, 90, false);
                    if (imageView != null && imageBitmap != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(imageBitmap);
                            }
                        });
                    }

                    if (imageBitmap != null) {
                        try {
                            // Thumbnail side is 100 * (density + 0.5); at density 2.0 that is 250
                            // px. The cover at density 2.0 is screenWidth by 800 px. Both are
                            // decoded from the file at savePath.
                            Bitmap bitmap = CAUtility.getBitmap(savePath, (int) (100 * (density + 0.5)), (int) (100 * (density + 0.5)));
                            Bitmap coverBitmap = CAUtility.getBitmap(savePath, (int) screenWidth, (int) (400 * density));
                            synchronized (CAFindTeacherActivity.class) {
                                // Null maps mean recycleImages ran while this decode was in
                                // progress, so the new bitmaps are recycled here rather than left
                                // unreferenced.
                                if (imageBitmaps != null && imageCoverBitmaps != null) {
                                    imageBitmaps.put(fileName, bitmap);
                                    imageCoverBitmaps.put(fileName, coverBitmap);
                                } else {
                                    if (bitmap != null) {
                                        bitmap.recycle();
                                    }
                                    if (coverBitmap != null) {
                                        coverBitmap.recycle();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            if (CAUtility.isDebugModeOn) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };

            runInBackground(setImageRunnable);

            nameView.setText(data.name);
            String subtitle = getString(R.string.find_teacher_subtitle);
            // Fills the subtitle with the rating, review count, a currency label and the price,
            // all passed as the raw strings parsed from the server.
            subtitle = String.format(Locale.US, subtitle, data.rating, data.reviews, "Rs", data.price);
            descriptionView.setText(subtitle);
            descriptionView.setOnImageClickListener(null);
            descriptionView.setMovementMethod(null);
            String speciality = String.format(Locale.US, getString(R.string.find_teacher_subtitle2), "Job interview, homework...");
            specialitiesView.setText(speciality);

            // Each row gets a unique name, e.g. "image_1", so the shared-element transition can
            // match this image on the profile screen. The tag carries the same string so the view
            // can be found by it.
            imageView.setTransitionName("image_" + k);
            imageView.setTag("image_" + k);

            listItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CAFindTeacherActivity.this, UserPublicProfile.class);
                    intent.putExtra("position", position);
                    // The TeacherData object travels as an intent extra, which the putExtra
                    // overloads only accept for Serializable or Parcelable types.
                    intent.putExtra("data", data);
                    intent.putExtra("isTeacher", true);
                    intent.putExtra("emailId", data.email);
                    intent.putExtra("friendName", data.name);
                    intent.putExtra("isCalledFromSearch", true);
                    intent.putExtra("helloCode", data.helloCode);
                    // Scene transitions need API 21; older devices fall back to the slide
                    // animation.
                    if (Build.VERSION.SDK_INT >= 21) {
                        transitionEnabled = false;
                        Log.i("DataTesting", "transitionName = " + imageView.getTransitionName());
                        ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(CAFindTeacherActivity.this, imageView, imageView.getTransitionName());
                        startActivity(intent, activityOptions.toBundle());
                    } else {
                        startActivity(intent);
                        CAFindTeacherActivity.this.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                }
            });

            liveTeacherList.addView(listItem);
        }
    }

    /**
     * Binds the spinner to the live timesList and sets the initial selection before attaching the
     * listener. The spinner may still report that initial selection once it is laid out, and the
     * selectedSlot check then suppresses a redundant request.
     */
    public final void setupTimeSpinner(int selected) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, timesList);
        adapter.setDropDownViewResource(R.layout.custom_spinner);
        timeSpinner.setAdapter(adapter);
        timeSpinner.setSelection(selected);
        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                // An item was selected. You can retrieve the selected item using
                // parent.getItemAtPosition(pos)
                String selectedSlotTemp = parent.getItemAtPosition(pos).toString();
                // Re-picking the loaded slot does nothing. A slot whose fetch failed still differs
                // from selectedSlot, so picking it again retries.
                if (!selectedSlotTemp.equalsIgnoreCase(selectedSlot)) {
                    if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                        progressBar.setVisibility(View.VISIBLE);
                        // A pending fetch for an earlier pick is cancelled so that only the latest
                        // pick updates the list.
                        if (teachersAtTimeTask != null) {
                            teachersAtTimeTask.cancel(true);
                        }
                        teachersAtTimeTask = new TeachersAtTimeTask();
                        teachersAtTimeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedSlotTemp);
                    } else {
                        CAUtility.showToast(getString(R.string.network_error_1));
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * doInBackground returns one code: 0 when cancelled, 1 on success, 2 for an active session, 3
     * for a pending booking, and 4 on any request or parse error. Cancelled tasks go to
     * onCancelled rather than onPostExecute, so code 0 is never handled there.
     */
    public class TeacherListTask extends AsyncTask<Void, Void, Integer> {
        @Override
        public Integer doInBackground(Void... arg0) {
            if (this.isCancelled()) {
                return 0;
            }

            // The session check runs first and blocks this thread; when it reports an active or
            // pending session, the teacher list is never requested.
            String sessionStatus = fetchActiveSessionStatus();
            if ("true".equalsIgnoreCase(sessionStatus)) {
                // Active session is there
                return 2;
            } else if ("pending".equalsIgnoreCase(sessionStatus)) {
                // Session is booked
                return 3;
            }

            ArrayList<CAServerParameter> parameterList = new ArrayList<>();
            parameterList.add(new CAServerParameter("teacher", "true"));
            parameterList.add(new CAServerParameter("language", language));
            String responseFromServer;
            try {
                responseFromServer = CAServerInterface.callPHPActionSync(getApplicationContext(), "getTeacherList", parameterList);
                if (isCancelled()) {
                    return 0;
                }

                // Both static lists are replaced before parsing, so a failure partway through
                // leaves them partly filled while the task returns 4.
                timesList = new ArrayList<>();
                teacherData = new ArrayList<>();
                JSONObject responseJSON = new JSONObject(responseFromServer);
                // optJSONArray returns null for a missing key; the loops below then throw a
                // NullPointerException, which the catch turns into code 4.
                JSONArray teachers = responseJSON.optJSONArray("teachers_list");
                JSONArray timesListArray = responseJSON.optJSONArray("slots");
                for (int i = 0; i < teachers.length(); i++) {
                    if (isCancelled()) {
                        return 0;
                    }

                    JSONObject teacherJSON = teachers.optJSONObject(i);
                    if (teacherJSON != null) {
                        TeacherData data = new TeacherData();
                        // Missing fields fall back to fixed defaults, so a teacher with only a
                        // name still produces a complete row.
                        data.name = teacherJSON.optString("name", "Teacher");
                        data.email = teacherJSON.optString("email", "");
                        data.image = teacherJSON.optString("image", "");
                        data.specialities = teacherJSON.optString("speciality", "To teach");
                        data.rating = teacherJSON.optString("rating", "5.0");
                        data.teacherId = teacherJSON.optString("teacherId", "0");
                        data.reviews = teacherJSON.optString("reviews", "0");
                        data.price = teacherJSON.optString("price", "250");
                        data.totalSessions = teacherJSON.optString("totalSession", "100");
                        data.helloScore = teacherJSON.optString("helloScore", "95");
                        data.isCertified = teacherJSON.optString("certified", "1");
                        data.helloCode = teacherJSON.optString("helloCode", "");

                        // imageName is only set for a non-empty URL and is derived the same way as
                        // the cache key in showTeacherList.
                        if (CAUtility.isValidString(data.image)) {
                            data.imageName = new File(data.image).getName();
                        }

                        teacherData.add(data);
                    }
                }

                for (int i = 0; i < timesListArray.length(); i++) {
                    // getString throws on a value that cannot be converted to a string, which also
                    // ends in code 4.
                    timesList.add(timesListArray.getString(i));
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
                // Error
                return 4;
            }

            // Success
            return 1;
        }

        @Override
        public void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);

            if (result == 1) {
                // Set Visibility
                tryAgainLayout.setVisibility(View.GONE);
                teacherListLayout.setVisibility(View.VISIBLE);
                pendingSessionLayout.setVisibility(View.GONE);
                timeLayout.setVisibility(View.VISIBLE);

                if (teacherData.size() == 0) {
                    noItemLayout.setVisibility(View.VISIBLE);
                    liveTeacherList.setVisibility(View.GONE);
                    moreTeachersView.setVisibility(View.GONE);
                } else {
                    noItemLayout.setVisibility(View.GONE);
                    liveTeacherList.setVisibility(View.VISIBLE);
                    moreTeachersView.setVisibility(View.VISIBLE);
                    // Load Teacher List
                    showTeacherList();
                }

                // Setup spinner with the available times
                if (timesList != null && timesList.size() > 0) {
                    // selectedSlot is set to the first slot before the spinner is built, so the
                    // initial selection does not trigger a second fetch.
                    selectedSlot = timesList.get(0);
                    setupTimeSpinner(0);
                }
            } else if (result == 2) {
                Intent intent = new Intent(CAFindTeacherActivity.this, TeachersFragment.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so Back from the session
                // screen skips it.
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            } else if (result == 3) {
                teacherListLayout.setVisibility(View.GONE);
                tryAgainLayout.setVisibility(View.GONE);
                pendingSessionLayout.setVisibility(View.VISIBLE);

                // Show Pending Time
                if (CAUtility.isValidString(pendingStartTime)) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    Date date = null;
                    Log.i("ForumTesting", "TimeZone.getDefault() = " + TimeZone.getDefault());
                    try {
                        // The start time is parsed as GMT and then formatted by the helpers, so
                        // the date and time shown depend on the date value, not on the device zone
                        // used for parsing. An unparsable string leaves date null and the views
                        // unchanged.
                        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                        date = sdf.parse(pendingStartTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    if (date != null) {
                        String dayString = CAUtility.getFormattedDate(date.getTime());
                        String timeString = CAUtility.getFormattedTimeHHMM(date.getTime());

                        // Assumes children 1 and 2 of the pending layout are the time and day
                        // TextViews, in that order.
                        TextView timeView = (TextView) pendingSessionLayout.getChildAt(1);
                        timeView.setText(timeString);

                        TextView dayView = (TextView) pendingSessionLayout.getChildAt(2);
                        dayView.setText(dayString);
                    }
                }
            } else {
                CAUtility.showToast("Unable to connect to Talkwise server.");
            }
        }
    }

    /**
     * Called on the task's background thread and makes a blocking request. An I/O failure becomes
     * "{}" and a parse failure leaves an empty object; both lack "success", so the method returns
     * "". Otherwise it returns session_active, with optString giving "" when that key is missing,
     * and stores startTime when the status is pending.
     */
    public final String fetchActiveSessionStatus() {
        ArrayList<CAServerParameter> parameterList = new ArrayList<>();
        parameterList.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
        parameterList.add(new CAServerParameter("teacher", "true"));
        // Sends the stored push registration id, or "NA" when none is saved.
        parameterList.add(new CAServerParameter("gcmId", Preferences.get(getApplicationContext(), "GCM_REG_ID", "NA")));
        String responseFromServer;
        try {
            responseFromServer = CAServerInterface.callPHPActionSync(getApplicationContext(), "getActiveSessionIfAny", parameterList);
        } catch (IOException e) {
            CAUtility.printStackTrace(e);
            responseFromServer = "{}";
        }

        JSONObject responseJSON = new JSONObject();
        try {
            responseJSON = new JSONObject(responseFromServer);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject successJSON;
        if (responseJSON.has("success")) {
            try {
                successJSON = responseJSON.getJSONObject("success");
                String activeStatus = successJSON.optString("session_active");
                if ("pending".equalsIgnoreCase(activeStatus)) {
                    pendingStartTime = successJSON.optString("startTime");
                }
                return activeStatus;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * Loads the teachers for one chosen slot. It remembers that slot so onPostExecute can record
     * what was actually fetched, even if the spinner has since moved.
     */
    public class TeachersAtTimeTask extends AsyncTask<String, Void, Boolean> {
        private String fetchedSlot;

        @Override
        public Boolean doInBackground(String... params) {
            if (this.isCancelled()) {
                return false;
            }

            String time = params[0];
            fetchedSlot = time;
            ArrayList<CAServerParameter> parameterList = new ArrayList<>();
            parameterList.add(new CAServerParameter("teacher", "true"));
            parameterList.add(new CAServerParameter("language", language));
            parameterList.add(new CAServerParameter("time", time));
            String responseFromServer;
            try {
                responseFromServer = CAServerInterface.callPHPActionSync(getApplicationContext(), "getAvailableTeachersAtTime", parameterList);
                if (isCancelled()) {
                    return false;
                }

                // Only the teacher list is replaced; the slot list from TeacherListTask stays as
                // it was.
                teacherData = new ArrayList<>();

                JSONObject responseJSON = new JSONObject(responseFromServer);
                // A missing "availableTeacher" array yields null, and the loop then throws into
                // the catch, which returns false.
                JSONArray teachers = responseJSON.optJSONArray("availableTeacher");
                for (int i = 0; i < teachers.length(); i++) {
                    if (isCancelled()) {
                        return false;
                    }

                    JSONObject teacherJSON = teachers.optJSONObject(i);
                    if (teacherJSON != null) {
                        TeacherData data = new TeacherData();
                        data.name = teacherJSON.optString("name", "Teacher");
                        data.email = teacherJSON.optString("email", "");
                        data.image = teacherJSON.optString("image", "");
                        if (CAUtility.isValidString(data.image)) {
                            data.imageName = new File(data.image).getName();
                        }
                        data.specialities = teacherJSON.optString("speciality", "To teach");
                        data.rating = teacherJSON.optString("rating", "5.0");
                        data.teacherId = teacherJSON.optString("teacherId", "0");
                        data.reviews = teacherJSON.optString("reviews", "0");
                        data.price = teacherJSON.optString("price", "250");
                        data.totalSessions = teacherJSON.optString("totalSession", "100");
                        data.helloScore = teacherJSON.optString("helloScore", "95");
                        data.isCertified = teacherJSON.optString("certified", "1");
                        data.helloCode = teacherJSON.optString("helloCode", "");
                        teacherData.add(data);
                    }
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
                // Error
                return false;
            }

            // Success
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);

            if (result) {
                // This records the slot the request was made for, not the spinner's current
                // selection.
                selectedSlot = fetchedSlot;

                if (teacherData.size() == 0) {
                    noItemLayout.setVisibility(View.VISIBLE);
                    liveTeacherList.setVisibility(View.GONE);
                    moreTeachersView.setVisibility(View.GONE);
                } else {
                    noItemLayout.setVisibility(View.GONE);
                    liveTeacherList.setVisibility(View.VISIBLE);
                    moreTeachersView.setVisibility(View.VISIBLE);
                }

                // Load Teacher List
                showTeacherList();
            } else {
                // Shows a generic connection error; the previously drawn rows stay on screen.
                CAUtility.showToast("Unable to connect to Talkwise server.");

            }
        }
    }
}
