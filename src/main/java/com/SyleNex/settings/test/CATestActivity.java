/*
 * Turns the test JSON into one flat list of steps, then walks that list one screen at a time.
 * buildSteps places an instruction step before each non-empty section's questions, and
 * showNextStep advances stepIndex and swaps the matching fragment in. The fragments call back
 * through the listener interfaces to hand over their answer (currentResponse) and enable Next. A
 * Next click must score the shown question with recordAnswer before showNextStep moves on and
 * clears it. Once stepIndex passes the last step, finishTest hands the answers, per-section scores
 * and recording ids to the result screen.
 */
package com.SyleNex.settings.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.TestResponse;
import com.helloenglish.ielts.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * Runs a test ("testJson": sections, each holding levels A2 to C2 of sets Set_0 to Set_9 whose
 * "questions" are asked in order). Every section starts with its instruction screen; Speaking
 * questions are recorded (CAAudioTestFragment), Writing questions are written
 * (CAWritingTestFragment) and the others are chosen from options (CATextOptionsFragment). A chosen
 * answer is scored against right_answer (or answer_array). At the end the result screen opens with
 * the answers (questionList), the correct answers per section (scoreList) and the recordings to
 * upload (audioList); the answer key is left in questionResponseList.
 */
public class CATestActivity extends CAFragmentActivity implements SetTitleListener, ButtonStateListener,
        CAAudioTestFragment.AudioCompletionListener {
    /**
     * This order sets the order of questions inside a section: every A2 question comes before any
     * B1 one, and so on.
     */
    public static final String[] LEVELS = {"A2", "B1", "B2", "C1", "C2"};

    /**
     * Static, so it keeps the value of the last test started until another test's onCreate sets
     * it.
     */
    public static boolean isAnswerKeyEnabled = false;
    /**
     * Also static; onCreate replaces it with an empty list at each test start, and recordAnswer
     * appends one item per scored answer.
     */
    public static ArrayList<QuestionItem> questionResponseList = new ArrayList<QuestionItem>();

    public boolean isTimerEnabled = true;
    public boolean isSampleTest = false;
    public ArrayList<JSONObject> steps = new ArrayList<JSONObject>();
    /**
     * Starts at -1 so the first showNextStep lands on step 0; at the end it equals steps.size().
     */
    public int stepIndex = -1;
    /**
     * Holds the answer map last passed in by the shown question's fragment; it is cleared at every
     * step.
     */
    public HashMap<String, String> currentResponse;
    /**
     * Keyed by question_id, so a repeated id keeps only its last entry.
     */
    public HashMap<String, HashMap<String, String>> questionList = new HashMap<String, HashMap<String, String>>();
    /**
     * Holds one counter per non-empty section, indexed by the step's sectionNumber.
     */
    public ArrayList<Integer> scoreList = new ArrayList<Integer>();
    public ArrayList<String> audioList = new ArrayList<String>();
    public String testStartTime;
    public TextView titleText, timeText, nextButton;

    /** Deletes the recordings folder of a test and the files in it. */
    public static void deleteAudioFiles(String directory) {
        // listFiles gives null for a missing path or a plain file. Only files directly inside are
        // removed, and the folder itself is deleted only once it is empty.
        File dir = new File(directory);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        dir.delete();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the test screens out of screenshots and screen recordings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_ca_test);
        titleText = (TextView) findViewById(R.id.titleText);
        timeText = (TextView) findViewById(R.id.sectionTime);
        nextButton = (TextView) findViewById(R.id.nextButton);
        isSampleTest = getIntent().getBooleanExtra("isSampleTest", false);
        // A sample test is practice: no section timer, and its answer key is shown at the end.
        isTimerEnabled = !isSampleTest;
        testStartTime = String.valueOf(System.currentTimeMillis());
        JSONObject testJson = new JSONObject();
        // A missing or malformed testJson leaves an empty object, so no steps are built and the
        // first showNextStep goes straight to finishTest.
        try {
            testJson = new JSONObject(getIntent().getStringExtra("testJson"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject extraParams = testJson.optJSONObject("extraParams");
        isAnswerKeyEnabled = isSampleTest || (extraParams != null && extraParams.optBoolean("showAnswerKey"));
        questionResponseList = new ArrayList<QuestionItem>();
        buildSteps(testJson);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: recordAnswer reads the current step and currentResponse, and
                // showNextStep moves on and clears both.
                recordAnswer();
                showNextStep();
            }
        });
        showNextStep();
    }

    public final void buildSteps(JSONObject testJson) {
        Iterator<String> sections = testJson.keys();
        int sectionNumber = 0;
        while (sections.hasNext()) {
            String section = sections.next();
            JSONObject sectionObj = testJson.optJSONObject(section);
            // extraParams holds settings, not questions, and any value that is not an object is
            // skipped as well.
            if ("extraParams".equals(section) || sectionObj == null) {
                continue;
            }
            JSONObject instruction = new JSONObject();
            // The instruction step is inserted before its questions as an empty placeholder and
            // filled once the question count is known.
            int instructionIndex = steps.size();
            steps.add(instruction);
            int count = 0;
            for (String level : LEVELS) {
                JSONObject levelObj = sectionObj.optJSONObject(level);
                // Only Set_0 to Set_9 are read; a missing level, set or questions array just adds
                // nothing.
                for (int i = 0; levelObj != null && i < 10; i++) {
                    JSONObject set = levelObj.optJSONObject("Set_" + i);
                    JSONArray questions = set == null ? null : set.optJSONArray("questions");
                    for (int q = 0; questions != null && q < questions.length(); q++) {
                        JSONObject question = questions.optJSONObject(q);
                        try {
                            JSONObject step = new JSONObject();
                            step.put("section", section);
                            step.put("sectionNumber", sectionNumber);
                            // index counts from 0 across all levels and sets of the section, e.g.
                            // 2 A2 questions then 1 B1 question give 0, 1, 2.
                            step.put("index", count);
                            step.put("question", question);
                            step.put("groupId", level);
                            step.put("setId", "Set_" + i);
                            steps.add(step);
                            count++;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            try {
                instruction.put("section", section);
                instruction.put("sectionNumber", sectionNumber);
                instruction.put("count", count);
                instruction.put("instructions", sectionObj.optString("sectionInstruction"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A section with no questions drops its placeholder and uses up no section number, so
            // the numbers stay consecutive and match scoreList. Reading (3 questions), an empty
            // section, then Writing (2) give steps Reading instruction, 3 questions, Writing
            // instruction, 2 questions, with sectionNumbers 0 and 1 and scoreList [0, 0].
            if (count == 0) {
                steps.remove(instructionIndex);
                continue;
            }
            scoreList.add(0);
            sectionNumber++;
        }
    }

    public final void showNextStep() {
        stepIndex++;
        // Each screen starts with no answer and with Next disabled until its fragment calls back.
        currentResponse = null;
        disableNextButton();
        if (stepIndex >= steps.size()) {
            finishTest();
            return;
        }
        JSONObject step = steps.get(stepIndex);
        String section = step.optString("section");
        int sectionNumber = step.optInt("sectionNumber");
        Bundle args = new Bundle();
        args.putBoolean("isSampleTest", isSampleTest);
        Fragment fragment;
        JSONObject question = step.optJSONObject("question");
        if (question == null) {
            args.putInt("count", step.optInt("count"));
            // Sections are shown numbered from 1.
            args.putInt("sectionNumber", sectionNumber + 1);
            args.putString("instructions", step.optString("instructions"));
            args.putString("sectionType", section);
            // Speaking always gets the audio instruction screen. Other sections get one of three
            // screens by position, and the third screen serves every section from the third on.
            if ("Speaking".equalsIgnoreCase(section)) {
                fragment = new CAAudioTestInstructionFragment();
            } else if (sectionNumber == 0) {
                fragment = new CATestInstructionFragment();
            } else if (sectionNumber == 1) {
                fragment = new CATestInstructionFragment2();
            } else {
                fragment = new CATestInstructionFragment3();
            }
        } else if ("Speaking".equalsIgnoreCase(section)) {
            args.putString("content", question.optString("question"));
            // Falls back to type 1 and time 30 when the question omits them.
            args.putInt("type", question.optInt("type", 1));
            args.putInt("index", step.optInt("index"));
            args.putString("questionId", question.optString("question_id"));
            args.putInt("time", question.optInt("time", 30));
            fragment = new CAAudioTestFragment();
            // A recording is kept as the answer of its question and uploaded after the test.
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("questionId", question.optString("question_id"));
            data.put("question", question.optString("question"));
            data.put("section", section);
            // Speaking entries have no userResponse or isCorrect. They are added when the question
            // is shown, since recordAnswer skips Speaking.
            questionList.put(question.optString("question_id"), data);
        } else {
            // Writing and option questions get the whole question object as JSON text.
            args.putString("questionObject", question.toString());
            fragment = "Writing".equalsIgnoreCase(section) ? new CAWritingTestFragment() : new CATextOptionsFragment();
        }
        fragment.setArguments(args);
        // commitAllowingStateLoss lets the swap happen even after the activity's state was saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    /** Scores and keeps the answer given to the question on screen, if it is one. */
    public final void recordAnswer() {
        // Guards the -1 start and any click after the last step.
        if (stepIndex < 0 || stepIndex >= steps.size()) {
            return;
        }
        JSONObject step = steps.get(stepIndex);
        JSONObject question = step.optJSONObject("question");
        // Instruction screens and Speaking questions are not scored.
        if (question == null || "Speaking".equalsIgnoreCase(step.optString("section"))) {
            return;
        }
        String questionId = question.optString("question_id");
        // The fragment's map is looked up by this question's id; no map or no entry counts as an
        // empty answer.
        String selected = currentResponse == null ? "" : currentResponse.get(questionId);
        if (selected == null) {
            selected = "";
        }
        String rightAnswer = question.optString("right_answer");
        JSONArray answers = question.optJSONArray("answer_array");
        boolean isCorrect;
        // With an answer_array, the answer is treated as a set: the selection is split on ';',
        // trimmed and lowercased, and blanks are dropped. It is correct when it has as many parts
        // as there are right answers and contains each of them. For ["Cat","Dog"], "dog; cat" is
        // correct and "cat;cat" is not.
        if (answers != null && answers.length() > 0) {
            ArrayList<String> chosen = new ArrayList<String>();
            for (String part : selected.split(";")) {
                if (part.trim().length() > 0) {
                    chosen.add(part.trim().toLowerCase(Locale.US));
                }
            }
            ArrayList<String> right = new ArrayList<String>();
            StringBuilder shown = new StringBuilder();
            for (int i = 0; i < answers.length(); i++) {
                right.add(answers.optString(i).trim().toLowerCase(Locale.US));
                shown.append(i > 0 ? "," : "").append(answers.optString(i));
            }
            isCorrect = chosen.size() == right.size() && chosen.containsAll(right);
            // The answer key then shows the right answers in their original case, joined by
            // commas, e.g. "Cat,Dog".
            rightAnswer = shown.toString();
        } else {
            // A single answer is compared trimmed and ignoring case, and a blank selection is
            // never correct, even against a blank right_answer.
            isCorrect = selected.trim().length() > 0 && selected.trim().equalsIgnoreCase(rightAnswer.trim());
        }
        int sectionNumber = step.optInt("sectionNumber");
        if (isCorrect) {
            // sectionNumber comes from buildSteps, which gives one scoreList slot per numbered
            // section.
            scoreList.set(sectionNumber, scoreList.get(sectionNumber) + 1);
        }
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("questionId", questionId);
        data.put("question", question.optString("question"));
        data.put("section", step.optString("section"));
        data.put("userResponse", selected);
        data.put("isCorrect", String.valueOf(isCorrect));
        // Replaces any earlier entry for the same question id.
        questionList.put(questionId, data);

        QuestionItem item = new QuestionItem();
        item.questionId = questionId;
        item.question = question.optString("question");
        item.rightAnswer = rightAnswer;
        item.selectedOptions = selected;
        item.isCorrect = isCorrect;
        item.type = "question";
        questionResponseList.add(item);

        // Kept for upload: the result screen sends each unsynced answer (saveUserResponse); a sample test uploads nothing.
        if (isSampleTest) {
            return;
        }
        TestResponse response = new TestResponse();
        // The test id comes from the TEST_ID preference and is "-1" when none is stored.
        response.testId = Preferences.get(this, "TEST_ID", "-1");
        response.groupId = step.optString("groupId");
        response.setId = step.optString("setId");
        response.questionId = questionId;
        // Stored 1-based within the section.
        response.questionNumber = step.optInt("index") + 1;
        response.question = item.question;
        response.userResponse = selected;
        response.isCorrect = isCorrect ? 1 : 0;
        response.examType = step.optString("section");
        // Each correct answer scores 1 and a wrong one scores 0.
        response.score = isCorrect ? 1 : 0;
        TestResponse.add(response);
    }

    public final void finishTest() {
        Intent intent = new Intent(this, TestResultActivity.class);
        // The launch extras go on to the result screen, minus the test JSON itself.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        intent.removeExtra("testJson");
        intent.putExtra("isSampleTest", isSampleTest);
        intent.putExtra("mTestStartTime", testStartTime);
        // stepIndex now equals the number of steps, instruction screens included: two sections of
        // three questions each give 8.
        intent.putExtra("testNumber", String.valueOf(stepIndex));
        intent.putExtra("questionList", questionList);
        intent.putIntegerArrayListExtra("scoreList", scoreList);
        intent.putStringArrayListExtra("audioList", audioList);
        startActivity(intent);
        // Finishing keeps Back on the result screen from returning into the test.
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void setTitleText(int step) {
        String[] titles = getResources().getStringArray(R.array.test_step_titles);
        // A step without a matching title leaves the title as it is.
        if (step >= 0 && step < titles.length) {
            titleText.setText(titles[step]);
        }
    }

    @Override
    public void disableNextButton() {
        nextButton.setEnabled(false);
        nextButton.setAlpha(0.5f);
    }

    /** Instruction screens pass null; a question passes its answer keyed by question id. */
    @Override
    public void enableNextButton(HashMap<String, String> response) {
        // A null leaves currentResponse as it is, so only a question's callback replaces the
        // answer.
        if (response != null) {
            currentResponse = response;
        }
        nextButton.setEnabled(true);
        nextButton.setAlpha(1f);
    }

    @Override
    public void enableSubmitButton(HashMap<String, String> response, boolean status) {
        if (status) {
            enableNextButton(response);
        } else {
            // An incomplete answer is still kept, but Next stays disabled.
            currentResponse = response;
            disableNextButton();
        }
    }

    @Override
    public void skipInstructionScreen() {
        // Moves on without calling recordAnswer, which would ignore an instruction step anyway.
        showNextStep();
    }

    @Override
    public void enableContinueButton() {
        enableNextButton(null);
    }

    /** The section's remaining time; a warning shows it in red. */
    @Override
    public void updateSectionTime(String status, boolean isWarning) {
        timeText.setText(status);
        timeText.setTextColor(ContextCompat.getColor(this, isWarning ? R.color.ca_red : R.color.black));
    }

    @Override
    public void loadNext() {
        showNextStep();
    }

    @Override
    public void updateTestProgress(int index) {
        // The fragment's 0-based index is shown counting from 1.
        titleText.setText(String.format(Locale.US, getString(R.string.test_question_progress), index + 1));
    }

    @Override
    public void uploadAudio(String questionId) {
        // Each question id is listed once, however often its recording completes.
        if (!audioList.contains(questionId)) {
            audioList.add(questionId);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving in the middle ends the test without a result.
        super.onBackPressed();
        // Plays the slide-back animation as the test closes.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
