/*
 * Builds a screen whose list starts with a price header, followed once a background check finishes
 * by a history row holding the user's credit balance and past session count; both rows are maps
 * keyed by "itemType" and go to StudentItemRecyclerViewAdapter. onCreate resolves price and
 * currency from the launching intent or the first "students" premium plan. It adds the header,
 * starts a thread that stores static data in preferences, and runs SessionDataTask. If the server
 * reports an active session, the task hands the user to VideoChatWithTeachers and finishes;
 * otherwise it appends the history row. Camera, microphone and storage permissions use request
 * code 1, and a full grant opens CAStudentTopicsList.
 */
package com.SyleNex.student;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.PremiumListTable;
import com.SyleNex.database.entity.StudentSessionInfo;
import com.SyleNex.database.entity.TeacherSessionInfo;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.purchase.CABuyCreditActivity;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.teachers.VideoChatWithTeachers;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkToAStudentActivity extends CAActivity {
    /**
     * Rows for the adapter. The header is added on the main thread in onCreate before
     * SessionDataTask starts, so it sits at index 0 and any history row follows it.
     */
    ArrayList<HashMap<String, String>> items;
    StudentItemRecyclerViewAdapter adapter;
    private RecyclerView recyclerView;
    RelativeLayout rootView;
    RelativeLayout backIcon;
    private SessionDataTask loadTask;
    private RelativeLayout progressBar;

    /**
     * Credit balance taken from the first element of CAUtility.getUserCredits. It stays 0 on first
     * load when there is no connection, because the task reads it only when online.
     */
    float totalCredits;
    /**
     * Sum of student and teacher session counts. It keeps its previous value, 0 at first, if
     * either count query throws JSONException.
     */
    int oldSessionCount = 0;
    ImageView settingIcon;
    private String currency;
    private String price;

    ArrayList<PremiumListTable> premiumList;
    private final int initialValue = 1;

    /**
     * Called when activity is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk_to_a_student);

        recyclerView = findViewById(R.id.list);
        rootView = findViewById(R.id.rootView);
        progressBar = (RelativeLayout) findViewById(R.id.progressBar);
        backIcon = findViewById(R.id.backIcon);
        settingIcon = findViewById(R.id.settingIcon);

        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to the settings icon and inflated fresh on each tap. Only
                // the buyCredits item leads anywhere; every item first dismisses the menu.
                PopupMenu popupMenu = new PopupMenu(TalkToAStudentActivity.this, settingIcon);
                popupMenu.inflate(R.menu.talk_to_topper_menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    final PopupMenu p = popupMenu;

                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        p.dismiss();

                        if (menuItem.getItemId() == R.id.buyCredits) {
                            Intent intent = new Intent(TalkToAStudentActivity.this, CABuyCreditActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        }
                        return false;
                    }
                });
                // The popup is shown only while the activity is still alive, since the tap can
                // arrive while the screen is being torn down.
                if (!CAUtility.isActivityDestroyed(TalkToAStudentActivity.this)) {
                    popupMenu.show();
                }
            }
        });

        Bundle extras = getIntent().getExtras();
        // A price in the extras takes priority, and currency is read from the extras only together
        // with it. Otherwise (the session-declined push brings no extras) both come from the
        // senior students' plan.
            if (extras != null && extras.containsKey("price")) {
                price = extras.getString("price");
                if (extras.containsKey("currency")) {
                    currency = extras.getString("currency");
                }
            } else {
                try {
                    // The country derived from the default time zone picks the currency: "india"
                    // uses featureCurrency, anything else internationalCurrency, and price is
                    // featurePrice either way. Any exception, such as get(0) on an empty plan
                    // list, is swallowed and leaves both values null.
                    String country = CAUtility.getCountry(TimeZone.getDefault());
                    premiumList = PremiumListTable.getAll("students");
                    PremiumListTable premiumListTable = premiumList.get(0);
                    if ("india".equalsIgnoreCase(country)) {
                        currency = premiumListTable.featureCurrency;
                    } else {
                        currency = premiumListTable.internationalCurrency;
                    }
                    price = premiumListTable.featurePrice;

                } catch (Exception e) {
                }
            }

        try {
            Log.d("TalkToStudent", "price: " + price + " ; " + currency);
        } catch (Exception e) {
        }

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // blocks clicks while the progress overlay is shown
            }
        });

        items = new ArrayList<>();

        // The header takes price and currency as resolved above, so it must come after the extras
        // and plan lookup.
        addPriceHeader();

        // Runs on its own thread with no ordering against SessionDataTask; it only writes
        // preferences and never touches this screen.
        getStaticData(getApplicationContext());

        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new SessionDataTask();
        // The thread-pool executor lets the task run in parallel instead of queueing behind other
        // AsyncTasks on the default serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // onPostExecute is delivered on the main thread, so it cannot run before onCreate returns
        // and this adapter is already set when it does.
        adapter = new StudentItemRecyclerViewAdapter(recyclerView, TalkToAStudentActivity.this, items);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a destroyed screen
        // is neither refreshed nor navigated away from.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    private void addPriceHeader() {
        HashMap<String, String> map = new HashMap<>();
        map.put("itemType", "header");
        map.put("price", price);
        // Appending "" stores a null currency as the text "null", while a null price is stored as
        // null.
        map.put("currency", currency + "");
        items.add(map);
    }

    /**
     * Returns 2 when the server reports an active session, in which case no history row is added.
     * Otherwise it appends the history row and returns 1; onPostExecute branches on this code.
     */
    private class SessionDataTask extends AsyncTask<Void, Void, Integer> {

        @Override
        public Integer doInBackground(Void... voids) {

            // Blocking network call; it is safe here only because doInBackground runs off the main
            // thread.
            if (hasActiveSession()) {
                return 2;
            }

            HashMap<String, String> map = new HashMap<>();

            if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                float[] userCredits = CAUtility.getUserCredits(getApplicationContext());
                totalCredits = userCredits[0];
            }

            try {
                // The two counts are summed below. A JSONException from either query skips the
                // assignment, and the row is still added with the old value.
                int sCount = StudentSessionInfo.getStudentSessionsCount(null);

                int tCount = TeacherSessionInfo.getTeacherSessionsCount(null);

                Log.d("NewLayoutBookSession", "sCount is " + sCount + " ; " + tCount);
                oldSessionCount = sCount + tCount;

            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d("NewLayoutBookSession", "ced: " + totalCredits + "; " + oldSessionCount);

            // Numbers are stored as strings for the adapter; for example, 12.5 credits and 3
            // sessions become "12.5" and "3".
            map.put("itemType", "history");
            map.put("totalCredits", String.valueOf(totalCredits));
            map.put("oldSessionCount", String.valueOf(oldSessionCount));
            items.add(map);

            return 1;
        }

        @Override
        public void onPostExecute(Integer o) {
            super.onPostExecute(o);

            // The overlay is hidden on both outcomes, before any navigation or refresh.
            progressBar.setVisibility(View.GONE);

            if (o == 2) {
                // finish() removes this screen, so pressing back from the video chat does not
                // return to it.
                startActivity(new Intent(TalkToAStudentActivity.this, VideoChatWithTeachers.class).putExtra("isStudent", true));
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            } else {

                if (adapter == null) {
                    adapter = new StudentItemRecyclerViewAdapter(recyclerView, TalkToAStudentActivity.this, items);
                    recyclerView.setAdapter(adapter);
                } else {
                    // The same list instance is passed back after the background thread appended
                    // the history row to it.
                    adapter.refreshAllItem(items);
                }
            }
        }
    }

    /**
     * Static, and takes a Context instead of using the activity. It posts the user id as "email",
     * student_chat=true and the source language to getStudentStaticData, then stores the "success"
     * object's JSON under STUDENT_STATIC_DATA. An IOException becomes "{}", which has no
     * "success", so nothing is stored.
     */
    public static void getStaticData(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = null;
                ArrayList<CAServerParameter> params = new ArrayList<>();
                CAServerParameter parameter = new CAServerParameter("email", UserEarning.getUserId(context));
                params.add(parameter);

                parameter = new CAServerParameter("student_chat", "true");
                params.add(parameter);

                parameter = new CAServerParameter("language", Defaults.getInstance(context).fromLanguage);
                params.add(parameter);

                try {
                    response = CAServerInterface.callPHPActionSync(context, "getStudentStaticData", params);
                } catch (IOException e) {
                    CAUtility.printStackTrace(e);
                    response = "{}";
                }

                JSONObject responseJSON = new JSONObject();
                try {
                    responseJSON = new JSONObject(response);
                    if (responseJSON.has("success")) {
                        JSONObject success = responseJSON.optJSONObject("success");
                        Preferences.put(context, "STUDENT_STATIC_DATA", success.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Must run off the main thread. When offline it returns false without asking the server. The
     * hello code defaults to "" and the GCM id to "NA". If "session_active" is "true" in any
     * letter case, the success object is saved under STUDENT_CHAT_SESSION_ACTIVE_DATA before
     * returning true.
     */
    private boolean hasActiveSession() {
        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            ArrayList<CAServerParameter> params = new ArrayList<>();
            String helloCode = Preferences.get(getApplicationContext(), "USER_HELLO_CODE", "");
            CAServerParameter helloCodeParam = new CAServerParameter("helloCode", helloCode);
            params.add(helloCodeParam);

            CAServerParameter isStudentChat = new CAServerParameter("student_chat", "true");
            params.add(isStudentChat);

            CAServerParameter gcmParam = new CAServerParameter("gcmId", Preferences.get(getApplicationContext(), "GCM_REG_ID", "NA"));
            params.add(gcmParam);


            String response = null;
            try {
                response = CAServerInterface.callPHPActionSync(getApplicationContext(), "getActiveSessionIfAny", params);
            } catch (IOException e) {
                CAUtility.printStackTrace(e);
                response = "{}";
            }

            // Starting from an empty object makes an unparsable response fall through to false.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject.has("success")) {
                try {
                    JSONObject response1 = jsonObject.getJSONObject("success");

                    if ("true".equalsIgnoreCase(response1.optString("session_active"))) {
                        Preferences.put(getApplicationContext(), "STUDENT_CHAT_SESSION_ACTIVE_DATA", response1.toString());
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * Public so code outside the activity can show or hide the overlay, which swallows clicks
     * while visible.
     */
    public void progressVisiblity(int visiblity) {
        progressBar.setVisibility(visiblity);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The screen name is sent once the window is attached, not in onCreate.
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }


    /**
     * Returns true only if all three permissions are granted; a single missing one gives false.
     */
    public boolean checkPermissionForCameraAndMicrophone() {
        int resultCamera = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA);
        int resultMic = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.RECORD_AUDIO);
        int resultStorage = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return resultCamera == PackageManager.PERMISSION_GRANTED &&
                resultMic == PackageManager.PERMISSION_GRANTED && resultStorage == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissionForCameraAndMicrophoneStorage() {
        // If the system says a rationale is due for any of the three permissions, the dialog comes
        // first. Otherwise all three are requested directly with code 1, which
        // onRequestPermissionsResult handles.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) ||
                ActivityCompat.shouldShowRequestPermissionRationale(
                        this, Manifest.permission.RECORD_AUDIO) ||
                ActivityCompat.shouldShowRequestPermissionRationale(
                        this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showWhyWeNeedPermissionDialog();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
    }

    public void showWhyWeNeedPermissionDialog() {
        // The dialog cannot be cancelled and has only a positive button. That button asks again
        // only if at least one permission is still missing.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(R.string.perm_camera_why_we_need_message);
        builder.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!checkPermissionForCameraAndMicrophone()) {
                    ActivityCompat.requestPermissions(TalkToAStudentActivity.this,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        if (!CAUtility.isActivityDestroyed(TalkToAStudentActivity.this)) {
            alertDialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled; any other code is ignored.
        switch (requestCode) {
            case 1:
                // The flag stays true only if every result is granted; an empty grantResults array
                // (an interrupted request) leaves it false.
                boolean permPhone = grantResults.length > 0;

                // For example, results [GRANTED, DENIED, GRANTED] end with false, because one
                // denial makes the AND false for good.
                for (int grantResult : grantResults) {
                    permPhone = grantResult == PackageManager.PERMISSION_GRANTED
                            && permPhone;
                }
                Log.d("OpenTopc", "4: " + permPhone);
                if (permPhone) {
                    Log.d("OpenTopc", "5");

                    // The topics list is opened on top, so this screen stays in the back stack.
                    startActivity(new Intent(getApplicationContext(), CAStudentTopicsList.class));
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else {
                    Log.d("OpenTopc", "6");
                    // A denial that may still be explained shows the rationale dialog again, and
                    // its button requests the permissions once more.
                    boolean showRationale = false;
                    for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                                && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                            showRationale = true;
                        }
                    }
                    if (showRationale) {
                        showWhyWeNeedPermissionDialog();
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 51 with RESULT_OK passes OK on to this screen's caller. A "result" string such as
        // "10" is added at once, turning 5 credits into 15. The thread then replaces totalCredits
        // with the value fetched from CAUtility.getUserCredits and refreshes the adapter on the UI
        // thread.
        if (requestCode == 51 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);

            if (data != null) {
                String result = data.getStringExtra("result");
                if (CAUtility.isValidString(result)) {
                    int credit = Integer.valueOf(result);
                    totalCredits += credit;
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        float[] userCredits = CAUtility.getUserCredits(getApplicationContext());

                        totalCredits = userCredits[0];

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.refreshAllItem(items);

                            }
                        });
                    }
                }).start();

            }
        }

        // Code 5555 only passes RESULT_OK on to the caller; no local state changes.
        if (requestCode == 5555 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
    }

}
