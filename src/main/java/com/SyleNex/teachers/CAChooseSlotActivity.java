/*
 * Loads a teacher's bookable session slots from the server on a background task, groups them by
 * local calendar day, and walks the user from a date list to that day's time slots and then to a
 * confirmation screen. onCreate reads the teacher and credit values from the intent and starts
 * SlotLoadTask. The task fills slots, dayList and slotsByDate, and its result code decides whether
 * the date fragment, the no-slot view or an error toast is shown. The fragments call back through
 * lauchTimeSlot, setTitle and timeSelect. A successful purchase result is passed back to the
 * caller and this activity finishes.
 */
package com.SyleNex.teachers;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.course.advanced.call.TitleChangeListener;
import com.SyleNex.database.entity.TeacherListDB;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CAChooseSlotActivity extends CAFragmentActivity implements ScheduleDateFragment.DateClickListener, TitleChangeListener, ScheduleTimeSlotFragment.TimeSelectListener {
    /**
     * Request code for the ConfirmDetailsActivity launch in timeSelect; onActivityResult acts only
     * on results that carry this code.
     */
    public static final int  BUY_SESSION_REQUEST = 125;
    public RelativeLayout backView;
    public TextView titleView;

    public FragmentManager fragmentManager;
    public TeacherListDB teacher;
    public ArrayList<TeacherSlotData> slots;
    /**
     * Day string from CAUtility.getDateFormat mapped to that day's slots in server order, filled
     * by groupSlotsByDate.
     */
    public HashMap<String, ArrayList<TeacherSlotData>> slotsByDate;
    public RelativeLayout progressView;
    /**
     * Distinct days in the order they are first seen; handed to the date fragment, and an empty
     * list after a successful load shows the no-slot view.
     */
    public ArrayList<String> dayList;
    public SlotLoadTask loadTask;
    /**
     * Read from intent extras with defaults of 0 and 1 when the keys are absent; timeSelect
     * forwards totalCredits under its own key.
     */
    public float totalCredits , minCredits;
    @Override
    public void onAttachedToWindow() {
        CAAnalyticsUtility.sendScreenName(this);
        super.onAttachedToWindow();
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_day);
        backView = (RelativeLayout) findViewById(R.id.backIcon);
        titleView = (TextView) findViewById(R.id.title);
        progressView = (RelativeLayout) findViewById(R.id.progressBar);
        fragmentManager = getSupportFragmentManager();
        // Dims the back icon while it is pressed or dragged and restores it otherwise; returning
        // false lets the click listener still fire.
        backView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    backView.setAlpha(0.7f);
                }
                else {
                    backView.setAlpha(1.0f);
                }

                return false;
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            totalCredits = bundle.getFloat("totalCredits",0f);
            minCredits = bundle.getFloat("minCredits",1f);
            if(bundle.containsKey("item")) {
                teacher = (TeacherListDB) bundle.getParcelable("item");
                Log.i("SlotTesting","teacherItem = "+teacher);
            }
        }

        // When offline, only a toast is shown and no task starts, so slots, slotsByDate and
        // dayList stay null.
        if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
            CAUtility.showToast(getString(R.string.network_error_1));
            progressView.setVisibility(View.GONE);
        } else {
            // The collections are created before the task starts because groupSlotsByDate appends
            // to dayList and slotsByDate from the background thread.
            slots = new ArrayList<TeacherSlotData>();
            slotsByDate = new HashMap<>();
            dayList = new ArrayList<>();
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            loadTask = new SlotLoadTask();
            // The thread-pool executor runs this task alongside other AsyncTasks instead of
            // queueing it on the serial default executor.
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Fetches and parses the slots off the main thread; it returns 0 when cancelled, 1 when
     * loaded, 2 or 3 for a chat session state, and 5 on any exception.
     */
    public class SlotLoadTask extends AsyncTask<Void, Void, Integer> {

        // Result codes: 0 cancelled, 1 loaded, 2 chat session active, 3 chat session pending, 5 error
        @Override
        public Integer doInBackground(Void... params) {
            if (isCancelled())
                return 0;

            // The chat session state is checked before any network call, and a "true" or "pending"
            // state returns at once without loading slots.
            String teacherChatSession = CAFindTeacherActivityNew.teacherChatSessionState(getApplicationContext());
            if ("true".equalsIgnoreCase(teacherChatSession)) {
                return 2;
            }
            else if("pending".equalsIgnoreCase(teacherChatSession)) {
                return 3;
            }

            ArrayList<CAServerParameter> postParameters = new ArrayList<CAServerParameter>();
            postParameters.add(new CAServerParameter("teacher", "true"));
            // The teacher code is sent only when a teacher came in the intent extras.
            if(teacher != null){
                postParameters.add(new CAServerParameter("teacherHelloCode", teacher.helloCode));
            }
            try {
                String serverResponse = CAServerInterface.callPHPActionSync(getApplicationContext(), "getSessionTimeSlots", postParameters);
                if (isCancelled())
                    return 0;

                slots = new ArrayList<>();
                // The response must be an object holding a "success" array; if it is absent,
                // optJSONArray yields null, array.length() throws, and the catch below leads to
                // result 5.
                JSONArray array = new JSONObject(serverResponse).optJSONArray("success");
                for(int i = 0 ; i <array.length() ; i++) {
                    if (isCancelled())
                        return 0;
                    JSONObject obj = array.optJSONObject(i);
                    // Array entries that are not JSON objects are skipped.
                    if(obj != null) {
                        String start = obj.optString("start");
                        String end = obj.optString("end");
                        TeacherSlotData teacherSlotData = new TeacherSlotData();
                        teacherSlotData.slotStartDateTimeGMT = start;
                        teacherSlotData.slotEndDateTimeGMT = end;
                        teacherSlotData.slotStartDateTimeLocal = CAFindTeacherActivityNew.getFormattedDateTime(start);
                        teacherSlotData.slotEndDateTimeLocal = CAFindTeacherActivityNew.getFormattedDateTime(end);
                        // getLocalTimeString returns a pair of strings: index 0 is the date part
                        // and index 1 is the time part.
                        String[] str = CAFindTeacherActivityNew.getLocalTimeString(start);
                        teacherSlotData.slotStartDateLocal = str[0];
                        teacherSlotData.slotStartTimeLocal = str[1];
                        str = CAFindTeacherActivityNew.getLocalTimeString(end);
                        teacherSlotData.slotEndDateLocal = str[0];
                        teacherSlotData.slotEndTimeLocal = str[1];

                        str = CAFindTeacherActivityNew.getGMTTimeString(start);
                        teacherSlotData.slotStartDateGMT = str[0];
                        teacherSlotData.slotStartTimeGMT = str[1];
                        // Duration is computed from the raw GMT start and end strings, not from
                        // the local conversions.
                        teacherSlotData.duration =CAFindTeacherActivityNew.getDuration(teacherSlotData.slotStartDateTimeGMT, teacherSlotData.slotEndDateTimeGMT);
                        str = CAFindTeacherActivityNew.getGMTTimeString(end);
                        teacherSlotData.slotEndDateGMT = str[0];
                        teacherSlotData.slotEndTimeGMT = str[1];
                        // Every slot copies the price and topic of the one teacher passed in, so
                        // all slots in the list share them.
                        teacherSlotData.price = Float.valueOf(teacher.price);
                        teacherSlotData.topics = teacher.topic;
                        slots.add(teacherSlotData);
                    }
                }
                // Grouping happens here on the worker thread, so dayList is already filled when
                // onPostExecute checks it.
                groupSlotsByDate();
                return 1;
            } catch (Exception e) {
                // Stack traces print only in debug mode; control then falls through to return 5.
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            return 5;
        }

        @Override
        public void onCancelled(Integer integer) {
            progressView.setVisibility(View.GONE);

        }

        @Override
        public void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            progressView.setVisibility(View.GONE);

            // The empty-day check applies only to result 1, so results 2, 3 and 5 show the toast,
            // not the no-slot view.
            if (integer == 1 && (dayList == null || dayList.size() == 0)) {
                findViewById(R.id.noSlot).setVisibility(View.VISIBLE);
            } else if (integer == 1) {
                showDateFragment();
            } else {
                CAUtility.showToast("Unable to connect to Hello-English server.");
            }


        }
    }

    /**
     * Does nothing when slots is null or empty. Example: slots starting on day A, day A and day B
     * give dayList [A, B] and slotsByDate {A: [s1, s2], B: [s3]}.
     */
    public final void groupSlotsByDate() {
        if (slots != null && slots.size() > 0) {
            for (int i = 0; i < slots.size(); i++) {
                TeacherSlotData slotData = slots.get(i);
                String day = CAUtility.getDateFormat(CAFindTeacherActivityNew.getTimeInMills(slotData.slotStartDateTimeLocal));
                if (!dayList.contains(day)) {
                    dayList.add(day);
                }
                ArrayList<TeacherSlotData> daySlots = null;
                // A key that maps to null gets a fresh list; the put below stores the list back,
                // which is needed when a new list was created.
                if (slotsByDate.containsKey(day)) {
                    daySlots = slotsByDate.get(day);
                    if(daySlots == null) {
                        daySlots = new ArrayList<>();
                    }
                } else {
                    daySlots = new ArrayList<>();
                }
                daySlots.add(slotData);
                slotsByDate.put(day,daySlots);
            }
        }
    }

    /**
     * Shows the date list without adding it to the back stack, so it is the root page and back
     * from it finishes the activity.
     */
    public final void showDateFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = new ScheduleDateFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("dayList", dayList);
        fragment.setArguments(bundle);
        transaction.replace(R.id.fragment_container, fragment);
        // commitAllowingStateLoss lets the commit go through even if it runs after the activity's
        // state was saved, at the risk of the change being lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void lauchTimeSlot(int position,String day) {
        // position is checked against the number of days, but the list is looked up by the day
        // string.
        if(position < slotsByDate.size()) {
            try {
                ArrayList<TeacherSlotData> list = slotsByDate.get(day);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // The four animations are enter, exit, pop-enter and pop-exit, so returning to the
                // date list slides the other way.
                transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
                Fragment fragment = new ScheduleTimeSlotFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("timeslot", list);
                bundle.putString("date", day);
                fragment.setArguments(bundle);
                transaction.replace(R.id.fragment_container, fragment);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // The back stack entry lets back return to the date list instead of closing the
                // activity.
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful purchase is relayed, with its data, to this activity's caller before
        // it closes; any other result leaves the user on the slot picker.
        if (requestCode == BUY_SESSION_REQUEST) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
                overridePendingTransition(R.anim.left_in,R.anim.right_out);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The task checks isCancelled between steps, so cancelling here stops further parsing, and
        // onCancelled runs instead of onPostExecute.
        if(loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

    }

    @Override
    public void setTitle(int position, String title) {
        if(position == 0) {
                titleView.setText(getString(R.string.pickdate));
        }
        else if(position == 1) {
            titleView.setText(getString(R.string.picktimeslot, title));
        }
    }

    @Override
    public void timeSelect(TeacherSlotData teacherSlotData) {
            // The chosen slot is wrapped in a one-item list under "slotData", and all of this
            // activity's own extras, such as item and minCredits, are copied onto the intent as
            // well.
            Intent intent = new Intent(CAChooseSlotActivity.this, ConfirmDetailsActivity.class);
            intent.putExtra("totalCredit", totalCredits);
            ArrayList<TeacherSlotData> slotList = new ArrayList<>();
            slotList.add(teacherSlotData);
            intent.putParcelableArrayListExtra("slotData", slotList);
            Bundle bundle = getIntent().getExtras();
            if(bundle != null) {
                intent.putExtras(bundle);
            }
            startActivityForResult(intent, BUY_SESSION_REQUEST);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void onBackPressed() {
        // With no time-slot page stacked, back finishes the activity with a slide-out; otherwise
        // the time-slot page is popped at once to reveal the date list.
        if(fragmentManager.getBackStackEntryCount() == 0) {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }else {
            fragmentManager.popBackStackImmediate();
        }

    }
}
