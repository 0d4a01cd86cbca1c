/*
 * Shows a popup with a spinner of levels, saves the chosen level as the current day and resets the
 * stored daily homework. onCreate reads the starting level from USER_CURRENTDAY and the caller's
 * extras. It then fills the spinner from a fixed list of levels spaced 25 apart when calledFrom is
 * lessonList, or from buildLevelOptions otherwise. onItemSelected keeps selectedLevel in step with
 * the spinner, and save writes that level, clears the homework preferences and closes the popup. A
 * checkbox, hidden for the lessonList caller, toggles ALLOW_COMPLETED_LESSON_HOMEWORK.
 */
package com.SyleNex.settings;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.ielts.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetLevelPopup extends CAActivity implements AdapterView.OnItemSelectedListener {
    public Spinner levelsSpinner;
    public ImageView levelCheckbox;
    public TextView cancelButton;
    public TextView saveButton;
    public String selectedLevelText;
    public RelativeLayout checkBoxLayout;
    public TextView headingText;
    /**
     * Starts from USER_CURRENTDAY, is overwritten by buildLevelOptions when that runs, and then by
     * each spinner selection. Save writes whatever value it holds at that moment.
     */
    public int selectedLevel;
    /**
     * Empty unless the starting intent supplies calledFrom. The value lessonList switches the
     * level source, hides the checkbox and heading, and returns RESULT_OK on save.
     */
    public String calledFrom = "";
    /**
     * Intent extra naming the level to preselect in the spinner; -1 means no preselection.
     */
    public int currentLevel = -1;
    /**
     * Intent extra used only to filter the lessonList options. It is -1 when absent, which leaves
     * that list empty.
     */
    public int currentDay = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_level_popup);
        levelsSpinner = (Spinner) findViewById(R.id.levels_spinner);
        cancelButton = (TextView) findViewById(R.id.cancelTV);
        saveButton = (TextView) findViewById(R.id.saveTV);
        checkBoxLayout = (RelativeLayout) findViewById(R.id.chkBoxRL);
        headingText = (TextView) findViewById(R.id.headingTV);
        levelCheckbox = (ImageView) findViewById(R.id.level_checkbox_Image);

        List<String> levels = new ArrayList<>();

        // Defaults to 1 when no current day was ever stored.
        selectedLevel = Preferences.get(getApplicationContext(), "USER_CURRENTDAY", 1);
        Log.d("HWReset", "1L "+selectedLevel);

        Bundle bundle_extras = getIntent().getExtras();

        if(bundle_extras != null){
            currentLevel = bundle_extras.getInt("currentLevel", -1);
            if(bundle_extras.containsKey("calledFrom")){
                calledFrom = bundle_extras.getString("calledFrom");
            }
            if(bundle_extras.containsKey("currentDay")){
                currentDay = bundle_extras.getInt("currentDay");
            }
        }

        // Keeps selectedLevel in step with the spinner, so once the spinner reports an item, that
        // item's level replaces the stored starting value.
        levelsSpinner.setOnItemSelectedListener(this);


        // Here an unset preference counts as unticked, the reverse of the default used in
        // ResetCurrentDay.
        if(Preferences.get(getApplicationContext(), "ALLOW_COMPLETED_LESSON_HOMEWORK", false))
            levelCheckbox.setImageResource(R.drawable.checkbox_ticked);
        else
            levelCheckbox.setImageResource(R.drawable.checkbox_unticked);

        if(calledFrom.equals("lessonList"))
        {
            // Holds levels 1 to 451 in steps of 25. Only those strictly below currentDay are
            // offered, so currentDay 60 gives 1, 26 and 51.
            int[] liveLevels = {1, 26, 51, 76, 101, 126, 151, 176, 201, 226, 251, 276, 301, 326, 351, 376, 401, 426, 451};

            for(int i =0;i<liveLevels.length;i++)
            {
                if(liveLevels[i] < currentDay)
                    levels.add("" + liveLevels[i]);
            }

        }
        else
            levels = buildLevelOptions();

        ArrayAdapter<String> levelsArray = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, levels);
        levelsArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        levelsSpinner.setAdapter(levelsArray);

        if(currentLevel != -1){
            try {
                // Spinner items are strings, so currentLevel is matched as text, and a level not
                // among the items gives position -1. Any exception in this block is ignored, which
                // leaves the default selection.
                int spinnerPosition = levelsArray.getPosition("" + currentLevel);
                Log.d("HWReset", "spinnerPosition is " + spinnerPosition);

                levelsSpinner.setSelection(spinnerPosition);
            } catch(Exception e){

            }
        }

        if(calledFrom.equals("lessonList")) {

            checkBoxLayout.setVisibility(View.GONE);
            headingText.setVisibility(View.GONE);
        }
        checkBoxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the preference, treating an unset value as false, and swaps the image to
                // match.
                if (!Preferences.get(getApplicationContext(), "ALLOW_COMPLETED_LESSON_HOMEWORK", false)) {
                    Preferences.put(getApplicationContext(), "ALLOW_COMPLETED_LESSON_HOMEWORK", true);
                    levelCheckbox.setImageResource(R.drawable.checkbox_ticked);
                }
                else {
                    levelCheckbox.setImageResource(R.drawable.checkbox_unticked);
                    Preferences.put(getApplicationContext(), "ALLOW_COMPLETED_LESSON_HOMEWORK", false);
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both keys receive the same level; USER_CURRENTDAY is also the key
                // ResetCurrentDay writes.
                Preferences.put(getApplicationContext(), "USER_CURRENTDAY", selectedLevel);
                Preferences.put(getApplicationContext(), "RESET_LEVEL_VALUE", selectedLevel);
                Log.d("HWReset", "2s " + selectedLevel);

                String toastMsg = getResources().getString(R.string.reset_homework_level_toast);
                toastMsg = String.format(java.util.Locale.US,toastMsg, selectedLevel+"");
                Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_LONG).show();

                // Runs before the homework preferences are cleared below, so the log reflects the
                // state from before the reset.
                Log.d("HWReset", "isLessonComp is " + isHomeworkCompleted());

                // Clearing the event data, resetting DAILY_HOMEWORK to an empty object and setting
                // the bonus to 0 discards the current homework once the level changes.
                Preferences.remove(getBaseContext(), "HOMEWORK_EVENT_DATA");
                Preferences.put(getBaseContext(), "DAILY_HOMEWORK", "{}");
                Preferences.put(getBaseContext(), "DAILY_HOMEWORK_BONUS_EARNED", "0");

                // Only the lessonList caller gets RESULT_OK; other callers see the default result.
                if(calledFrom.equals("lessonList")){
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                }

                finish();
                // Called right after finish, so the popup's closing animation replaces the default
                // one.
                overridePendingTransition(R.anim.unlimited_practice_popup_in, R.anim.unlimited_practice_popup_out);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.unlimited_practice_popup_in, R.anim.unlimited_practice_popup_out);
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        selectedLevelText = (String) adapterView.getItemAtPosition(i);
        // Every spinner item is a numeric string, so the parse yields the level shown.
        selectedLevel = Integer.valueOf(selectedLevelText);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Returns true only when DAILY_HOMEWORK parses, its HomeWorkId equals today's date formatted
     * as dd-MM-yyyy, and its HW array holds a task with taskType 0 and taskCompleted true.
     * Malformed JSON, a missing key, another day's id or no completed lesson task all give false.
     */
    public final boolean isHomeworkCompleted(){
        String dailyHomeworkString = Preferences.get(getApplicationContext(), "DAILY_HOMEWORK","{}");
        JSONObject dailyHomework = null;
        try {
            dailyHomework = new JSONObject(dailyHomeworkString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("HWReset", "obj is " + dailyHomework);
        // An empty object, such as the one save writes, skips the checks and returns false.
        if(dailyHomework != null && dailyHomework.length() != 0){
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            String cDate = dateFormat.format(Calendar.getInstance().getTime());
            try {
                if(dailyHomework.has("HomeWorkId") && cDate.equals(dailyHomework.getString("HomeWorkId"))){
                    try {
                        JSONArray dailyTaskList = dailyHomework.getJSONArray("HW");
                        for(int i = 0; i < dailyTaskList.length();i++){
                            JSONObject taskObj = dailyTaskList.getJSONObject(i);
                            // A task without taskType reads as -1 and is skipped.
                            int taskType = taskObj.optInt("taskType", -1);
                            // task type 0 is a lesson
                            if(taskType == 0){
                                if(taskObj.optBoolean("taskCompleted")){
                                    return true;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return false;
    }

    /**
     * Builds the spinner items as strings in insertion order, without sorting. The list starts
     * with the highest completed lesson capped at the course's lesson count, then every level from
     * 1 up to the test-out level, then any other completed lesson at or below the lesson count. It
     * also sets selectedLevel to the first item.
     */
    public final List<String> buildLevelOptions() {
        List<String> levels = new ArrayList<>();

        Defaults defaults = Defaults.getInstance(getApplicationContext());

        DailyTask dailyTask = new DailyTask(getApplicationContext());
        int courseId = defaults.courseId;
        int maxLevel = Lesson.getNumberOfLessons(courseId, 0);
        JSONArray dataArray = dailyTask.getCompletedTasks();
        // This local is separate from the currentDay field. It starts at 1, so with no completed
        // lessons the first item is 1.
        int currentDay = 1;
        String s;
        for (int l = 0; l < dataArray.length(); l++) {
            try {
                s = dataArray.getString(l);
                String[] allValues = s.split("-");
                if (allValues[0].equals("L")) {
                    int day = Integer.parseInt(allValues[1]);
                    if (day > currentDay)
                        currentDay = day;
                }
            } catch(Throwable rae){
                if(CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(rae);
            }
        }

        Log.d("ResetHWnew", "currentDay " + currentDay +" ; "+ maxLevel);
        // With a lesson count of 0 the first item falls back to 1. Otherwise the level is capped
        // at the lesson count, so currentDay 130 with 100 lessons gives 100.
        if(currentDay > maxLevel){

            if(maxLevel == 0){
                levels.add("1");
                selectedLevel = 1;
            }
            else {
                levels.add("" + maxLevel);
                selectedLevel = maxLevel;
            }
        }
        else
            {
            if(currentDay == 0){
                currentDay = 1;
                levels.add(""+currentDay);
                selectedLevel = currentDay;
            }
            else
            {
                levels.add(""+currentDay);
                selectedLevel = currentDay;
            }
        }

        int maxTestoutLevel = CAUtility.getMaxTestoutLevel(getApplicationContext());
        // Adds 1 through maxTestoutLevel, skipping values already present, so currentDay 10 with a
        // test-out level of 3 gives 10, 1, 2, 3.
        for(int k = 0; k < maxTestoutLevel; k++) {
            if(!levels.contains("" + (k + 1))) {
                levels.add("" + (k + 1));
            }
        }
        // A second pass over completed tasks adds lessons the steps above missed. For example, L-7
        // adds 7 when 7 is within the lesson count and not yet listed, and entries that split into
        // more than two parts are skipped.
        for(int l = 0; l < dataArray.length(); l++) {
            try {
                String task = dataArray.getString(l);
                String[] taskSplit = task.split("-");
                if(taskSplit.length <= 2){
                    String taskName = taskSplit[0];
                    int taskId = Integer.parseInt(taskSplit[1]);
                    Log.d("HWReset", "task is " + taskName + " ; " + taskId);
                    if (taskName.equals("L")){
                        if(taskId <= maxLevel) {
                            if (!levels.contains("" + taskId)) {
                                levels.add("" + taskId);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d("HWReset", "selectedLevel idiwq is " + selectedLevel);
        return levels;
    }
}
