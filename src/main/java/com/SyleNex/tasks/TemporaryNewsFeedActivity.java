/*
 * A screen for launching any single task by hand: a spinner picks the task type and an optional
 * text field gives the task number. Spinner selections update the taskType field through
 * onItemSelected, and the submit button reads both fields in launchTask. It then starts
 * GenericTaskLauncher with TASK_NUMBER and TASK_TYPE extras. Both fields start at -1, so a launch
 * before any selection or input sends -1.
 */
package com.SyleNex.tasks;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.tasks.entity.Task;
import com.helloenglish.ielts.R;

public class TemporaryNewsFeedActivity extends CAActivity implements AdapterView.OnItemSelectedListener {

    public EditText taskNumberInput;
    public Spinner tasksSpinner;
    public Button submitButton;
    /**
     * Start values of -1 are passed on unchanged if nothing sets them.
     */
    public int taskType = -1, taskNumber = -1;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reports this screen to analytics once the window is attached.
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temporary_newsfeed);

        taskNumberInput = (EditText) findViewById(R.id.taskNumberEditText);

        tasksSpinner = (Spinner) findViewById(R.id.tasks_spinner);
        submitButton = (Button) findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchTask();
            }
        });

// Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.taks_array, android.R.layout.simple_spinner_item);
// Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
// Apply the adapter to the spinner

        tasksSpinner.setAdapter(adapter);

        // Selections are delivered to this activity's onItemSelected, which is the only place
        // taskType changes.
        tasksSpinner.setOnItemSelectedListener(this);

    }

    /**
     * An empty field keeps the previous taskNumber instead of resetting it. Text that is not
     * numeric or is out of int range is logged and no task is launched.
     */
    public final void launchTask() {
        String taskNumText = taskNumberInput.getText().toString();
        if (!TextUtils.isEmpty(taskNumText)) {
            try {
                // The text is not trimmed, so " 12" is rejected as well as "abc" or "99999999999";
                // "12" gives 12.
                taskNumber = Integer.valueOf(taskNumText);
            } catch (NumberFormatException e) {
                Log.d("NewsFeed", "invalid task number: " + taskNumText);
                return;
            }
        }

        // GenericTaskLauncher is expected to read the extras under these exact key names.
        Intent intent = new Intent(getApplicationContext(), GenericTaskLauncher.class);

        Log.d("NewsFeed", "taskNum is " + taskNumber + " ; taskType is "+taskType);
        intent.putExtra("TASK_NUMBER", taskNumber);
        intent.putExtra("TASK_TYPE", taskType);
        startActivity(intent);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

        if (pos == 0) {
            taskType = Task.TASK_TYPE_NONPREMIUM_ARTICLES;

        } else if (pos == 1) {
            taskType = Task.TASK_TYPE_AUDIO;

        } else if (pos == 2) {
            taskType = Task.TASK_TYPE_NEWS_ARTICLE;

        } else if (pos == 3) {
            taskType = Task.TASK_TYPE_VIDEO;

        } else if (pos == 4) {
            taskType = Task.TASK_TYPE_CONVERSATION;

        } else if (pos == 5) {
            taskType = Task.TASK_TYPE_FAST_READING;

        } else if (pos == 6) {
            taskType = Task.TASK_TYPE_FLIP_GAME;

        } else if (pos == 7) {
            taskType = Task.TASK_TYPE_SUCCINCT;

        } else if  (pos == 8) {
            taskType = Task.TASK_TYPE_SYNONYM_GAME;

        } else if  (pos == 9) {
            taskType = Task.TASK_TYPE_PRONUNCIATION_GAME;

        }
    }

    /**
     * Clearing the selection keeps the previously chosen taskType.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
