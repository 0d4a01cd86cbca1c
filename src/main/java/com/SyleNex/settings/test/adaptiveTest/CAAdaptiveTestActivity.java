/*
 * Runs an adaptive placement test in which each node of a server-supplied graph names a question
 * and the nodes to go to after a correct or an incorrect answer. On a fresh start a background
 * task fetches the test JSON. After the activity is recreated, the state copied into the view
 * model by onSaveInstanceState is read back and startTest resumes at the saved node. Each question
 * is shown as a fragment, each answer is appended to responseArray and stored, and the walk ends
 * when a node id or question id is "-1", which shows the score range and lesson level. If the
 * device is offline, the fetch fails or the server returns type "0", the activity hands over to
 * the regular quiz screen and finishes. Quitting through the dialog enqueues the upload service
 * for the stored answers.
 */
package com.SyleNex.settings.test.adaptiveTest;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.Testout;
import com.SyleNex.initial.ProTriaFragment;
import com.SyleNex.initial.TestimonialsFragment;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.lessons.quiz.CAQuizConfirmStart;
import com.SyleNex.lessons.quiz.CAQuizUtility;
import com.SyleNex.login.RegistrationBroadcast;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class CAAdaptiveTestActivity extends CAFragmentActivity implements CAAdaptiveFragment.ResponseListener, CAAdaptiveEndScreen.AdProScreenListener {

    /**
     * One JSON object per answered question, in answer order; after every answer the whole array
     * is stored under the key "responseArray", which the upload service reads.
     */
    public JSONArray responseArray;
    public boolean isTestFinished = false;
    public JSONObject questionJson, nodeJson;
    public int questionCounter;
    public RelativeLayout loadingLayout, topHeader;
    public ProgressBar testProgressBar;
    /**
     * Each question is worth 10 progress units, so with 15 questions the bar spans 0 to 150.
     */
    public int currentProgress, targetProgress, totalQuestions = 15;
    public Handler progressHandler;
    public FragmentManager fragmentManager;
    /**
     * Branch and score fields are refreshed from each node as it is loaded; a node lacking a score
     * key keeps the previous value.
     */
    public String nextNode, currentQuestionId, correctNextNode, incorrectNextNode, lowScore, highScore, midScore;
    public JSONObject mainJson;
    public CATestViewModel viewModel;
    public String testType;
    public long questionStartTime;
    public TestJsonTask testJsonTask;
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_adaptive_test);
        loadingLayout = findViewById(R.id.loading_layout);
        testProgressBar = findViewById(R.id.test_progress);
        topHeader = findViewById(R.id.topHeader);
        // Setting the maximum to 150 gives the animation ten small steps per question.
        testProgressBar.setMax(totalQuestions*10);
        setLoadingVisibility(View.GONE);
        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              onBackPressed();
            }
        });

        fragmentManager = getSupportFragmentManager();

        try {
            responseArray =  new JSONArray();
            viewModel = ViewModelProviders.of(this).get(CATestViewModel.class);

            // The view model outlives a configuration change, so a non-empty mainJson means the
            // test was already fetched and only needs resuming.
            if (viewModel != null && viewModel.mainJson != null && viewModel.mainJson.length() > 0) {
                mainJson = viewModel.mainJson;
                responseArray = viewModel.responseArray;
                questionCounter= viewModel.questionCounter;
                // isTestFinished travels in the saved bundle rather than the view model, so it is
                // false when no bundle is given.
                isTestFinished = bundle != null && bundle.getBoolean("isTestFinished", false);
                lowScore = viewModel.lowerScore ;
                highScore = viewModel.upperScore ;
                midScore = viewModel.midScore ;
                nextNode = viewModel.nextNode;
                startTest();
            }else {
                boolean isConnected = CAUtility.isConnectedToInternet(getApplicationContext());
                if (isConnected) {
                    if (testJsonTask != null)
                        testJsonTask.cancel(true);
                    testJsonTask = new TestJsonTask();
                    testJsonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                  // Without a connection the test cannot be fetched, so the regular quiz is opened
                  // instead and this activity finishes.
                  launchQuiz();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        // Only isTestFinished goes into the bundle; everything else is parked in the view model
        // and read back in onCreate.
        outstate.putBoolean("isTestFinished", isTestFinished);
        if (viewModel != null) {
            viewModel.questionCounter = questionCounter;
            viewModel.nextNode = nextNode;
            viewModel.mainJson = mainJson;
            viewModel.responseArray = responseArray;
            viewModel.lowerScore = lowScore;
            viewModel.upperScore = highScore;
            viewModel.midScore = midScore;
        }
    }

    public final void setLoadingVisibility(int visibility) {
        loadingLayout.setVisibility(visibility);
    }

    /**
     * Fetches the test definition off the main thread and then, on the main thread, either starts
     * the test or falls back to the quiz.
     */
    public class TestJsonTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        public void onPreExecute() {
          setLoadingVisibility(View.VISIBLE);
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            // retVal becomes true whenever the reply has "success", even when the type is "0";
            // onPostExecute makes the choice between the two.
            Boolean retVal = false;
            String response = null;
            JSONObject responseJSON;
            String helloCode = CAUtility.getUserHelloCode(getApplicationContext());
            ArrayList<CAServerParameter> params = new ArrayList<>();
            params.add(new CAServerParameter("test", "true"));
            params.add(new CAServerParameter("helloCode", helloCode));
            try {
                response = CAServerInterface.callPHPActionSync(getApplicationContext(), "getInitialTestJSON", params);
                responseJSON = new JSONObject(response);

                if (responseJSON.has("success")) {
                    JSONObject success = responseJSON.optJSONObject("success");
                    testType = success.optString("type");
                    retVal = true;
                    // For type "0" mainJson is left as it was, because startTest will not run in
                    // that case.
                    if (!"0".equalsIgnoreCase(testType))
                        mainJson = success.optJSONObject("json");
                }
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn){
                    e.printStackTrace();
                }
            }
            return retVal;
        }

        @Override
        public void onPostExecute(Boolean isLoginSuccessful) {
            setLoadingVisibility(View.GONE);
            // The flag is the doInBackground result: true only when the server replied with a
            // "success" object.
            if (isLoginSuccessful) {
                if ("0".equalsIgnoreCase(testType)) {
                   launchQuiz();
                } else startTest();
            } else {
               launchQuiz();
            }
        }
    }


    /**
     * Asks for confirmation before leaving mid-test; confirming enqueues the upload, opens the
     * main screen and reports how many questions were shown.
     */
    public final void showQuitDialog() {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final LayoutInflater mInflater = LayoutInflater.from(this);
            final View llQuitQuiz = mInflater.inflate(R.layout.alert_dialog, null);
            final TextView negativeButton = llQuitQuiz.findViewById(R.id.negativeButton);
            final TextView positiveButton = llQuitQuiz.findViewById(R.id.positiveButton);
            final TextView titleText = llQuitQuiz.findViewById(R.id.titleText);
            titleText.setText(getString(R.string.test_end_warning));
            builder.setView(llQuitQuiz);
            builder.setInverseBackgroundForced(true);
            final AlertDialog dialog = builder.create();

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // The upload is enqueued before leaving; startTest has already set
                    // IS_INITIAL_TEST_DATA_UPLOADED to false, so the service sends the stored
                    // answers.
                    submitResponse();
                    Preferences.put(getApplicationContext(), "HAVE_NOT_SEEN_QUICK_INFO", false);
                    Intent intent = new Intent(getApplicationContext(), NewMainActivity.class);
                    // Clearing the task keeps Back on the main screen from returning to the
                    // unfinished test.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    Intent intentExtra = new Intent(getApplicationContext(), RegistrationBroadcast.class);
                    sendBroadcast(intentExtra.putExtra("CallFrom", "CAQuizQuitPopup"));
                    // Fill BUNDLE
                    HashMap<String, String> bundle = new HashMap<String, String>();
                    bundle.put("NumberOfQuestionsShown",""+questionCounter);
                    CAAnalyticsUtility.sendEvent("InitialTestout", "TestQuitinBetween", "" + questionCounter);
                    // Send event
                    CAUtility.event(getApplicationContext(), "TestQuitinBetween", bundle);
                }
            });
            // Showing a dialog on a destroyed activity throws, so the dialog is only shown while
            // the activity is alive.
            if (!CAUtility.isActivityDestroyed(this))
                dialog.show();
        } catch (Throwable ignored) {
            if (CAUtility.isDebugModeOn) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * Reads the question and node tables from mainJson, then either resumes a restored screen or
     * loads the node at nextNode.
     */
    public final void startTest() {
        try {
            // Marks the answers as not yet uploaded; this runs on every start, including a resume
            // after recreation.
            Preferences.put(getApplicationContext(), "IS_INITIAL_TEST_DATA_UPLOADED", false);
            questionJson = mainJson.optJSONObject("questionJson");
            nodeJson = mainJson.optJSONObject("nodeJson");
            // The start node is used unless a node saved in the view model overrides it just
            // below.
            nextNode = mainJson.optString("startNode");
            if(viewModel != null && viewModel.nextNode != null){
                nextNode = viewModel.nextNode;
                // The fragment manager has already restored the shown screen, so only the node's
                // branches are read again and the question is not counted twice.
                if (fragmentManager.findFragmentById(R.id.container) != null) {
                    JSONObject node = nodeJson.optJSONObject(nextNode);
                    currentQuestionId = node.optString("QID");
                    correctNextNode = node.optString("CNID");
                    incorrectNextNode = node.optString("INID");
                    // After recreation the answer time is measured from the moment of the resume,
                    // not from when the question first appeared.
                    questionStartTime = System.currentTimeMillis();
                    return;
                }
            }
            loadNextQuestion(nextNode);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
        }

    }

    /*
        Once the test has ended back goes to the main screen, otherwise quitting has to be confirmed
    */
    @Override
    public void onBackPressed() {
        // A finished test has nothing to lose, so Back goes straight to the main screen; otherwise
        // leaving must be confirmed.
        if(isTestFinished) {
            Preferences.put(getApplicationContext(), "HAVE_NOT_SEEN_QUICK_INFO", false);
            Intent intent = new Intent(getApplicationContext(), NewMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
        else showQuitDialog();
    }
    /**
     * Loads node nodeId, stores its branch targets and scores, and either shows its question or
     * ends the test. For example, a node {"QID":"q7","CNID":"n12","INID":"n9","L":"40"} shows
     * question q7, keeps H and M from earlier nodes, and sends a correct answer to n12.
     */
    public void loadNextQuestion(String nodeId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
        Fragment fragment;
        Bundle bundle = new Bundle();
        try {
            JSONObject node = nodeJson.optJSONObject(nodeId);
            String questionId = node.optString("QID");
            correctNextNode = node.optString("CNID");
            incorrectNextNode = node.optString("INID");
            // optString with a fallback keeps the last known score when this node has no "L", "H"
            // or "M" key.
            lowScore = node.optString("L", lowScore);
            highScore = node.optString("H", highScore);
            midScore = node.optString("M", midScore);

            // A question id of "-1" marks a terminal node that carries only scores.
            if ("-1".equalsIgnoreCase(questionId)) {
                endScreen();
            } else {
                questionStartTime = System.currentTimeMillis();
                // getJSONObject throws if the question id is missing from the table; the catch
                // below then leaves the current screen in place.
                JSONObject question = questionJson.getJSONObject(questionId);
                bundle.putString("questionObject", question.toString());
                currentQuestionId = questionId;
                fragment = new CAAdaptiveFragment();
                fragment.setArguments(bundle);
                transaction.replace(R.id.container, fragment);
                // commitAllowingStateLoss lets the swap happen even after state was saved, for
                // example when reached from the async task's onPostExecute.
                if (!CAAdaptiveTestActivity.this.isFinishing())
                    transaction.commitAllowingStateLoss();
                // The counter rises only after a question is shown, so the first question gives 1,
                // a progress target of 10 and "1" in the analytics events.
                questionCounter++;
                Preferences.put(getApplicationContext(), "NORMAL_USER_INITIAL_TESTOUT_STATUS", 3);
                // Fill BUNDLE
                HashMap<String, String> bundle1 = new HashMap<String, String>();
                bundle1.put("QuestionSeen", ""+ questionCounter);
                // Send event
                CAAnalyticsUtility.sendEvent("InitialTestout", "InitalTestOutQuestionSeen",  "" + questionCounter);
                CAUtility.event(getApplicationContext(), "InitalTestOutQuestionSeen", bundle1);
                updateTestProgress(questionCounter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void nextQuestionId(String questionId, String optionId, boolean isCorrect) {
        nextNode = isCorrect ? correctNextNode : incorrectNextNode;
        try {
            JSONObject response = new JSONObject();
            response.put("questionId", currentQuestionId);
            // The id of the answered question comes from currentQuestionId; the value passed in as
            // questionId is stored as the user's response.
            response.put("userResponse", questionId);
            response.put("isCorrect", isCorrect ? "1" : "0");
            response.put("low", lowScore);
            response.put("high", highScore);
            response.put("mid", midScore);
            // The time is truncated to whole seconds, so 12,900 ms is recorded as "12".
            long time = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - questionStartTime);
            response.put("time", time + "");
            responseArray.put(response);
            // Storing the full array after each answer means a quit mid-test still leaves every
            // answer so far for the upload service.
            CAUtility.saveObject(getApplicationContext(), responseArray.toString(), "responseArray");
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }

        }
        // Here the node id itself is checked for "-1", whereas loadNextQuestion checks the node's
        // question id; either one ends the test.
        if ("-1".equalsIgnoreCase(nextNode)) {
            endScreen();
        } else {
            loadNextQuestion(nextNode);
        }
    }

    /**
     * Marks the test finished, formats the score range, fills the bar, reports the level and shows
     * the end screen fragment.
     */
    public void endScreen() {
       findViewById(R.id.backIcon).setVisibility(View.GONE);
        isTestFinished = true;
        // lowScore and highScore must hold numeric text by now; null or non-numeric text makes
        // Float.valueOf throw, and this method does not catch it.
        float lowerScore = Float.valueOf(lowScore);
        float upperScore = Float.valueOf(highScore);
        String lower = "" + lowerScore;
        // Whole-number formatting is decided by the lower score alone and applied to both ends:
        // 45.0 and 52.0 give "45 - 52", while 45.5 and 52.0 give "45.5 - 52.0".
        float mod = lowerScore % 1;
        if (mod == 0) {
            lower = String.valueOf((int) lowerScore);
        }

        String upper = upperScore + "";
        if (mod == 0) {
            upper = String.valueOf((int) upperScore);
        }

        // A target of 150 makes progressRunnable hide the bar once it is full.
        updateTestProgress(totalQuestions);

        // level is the lesson item number, not the level index; 50 maps to 126, which is reported
        // as "127".
        int level = getLessonLevel(lowerScore);

        // Fill BUNDLE
        HashMap<String, String> bundle = new HashMap<String, String>();
        bundle.put("finalScore", lower);
        bundle.put("testOutLevel", "" + (level + 1));
        // Send event
        CAAnalyticsUtility.sendEvent("InitialTestout", "TestFinished", "" + (level + 1) + ";" + lower);
        CAUtility.event(getApplicationContext(), "TestFinished", bundle);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
        Fragment fragment;
        Bundle bundle1 = new Bundle();
        bundle1.putString("score", lower + " - " + upper);
        bundle1.putInt("level", level);
        // The end screen hides or shows the score from this flag, which is 0 when mainJson lacks
        // it.
        bundle1.putInt("isScoreVisible", mainJson.optInt("isScoreVisible", 0));
        fragment = new CAAdaptiveEndScreen();
        fragment.setArguments(bundle1);
        transaction.replace(R.id.container, fragment);
        if (!CAAdaptiveTestActivity.this.isFinishing())
            transaction.commitAllowingStateLoss();
        // INVISIBLE rather than GONE keeps the header layout from shifting.
        findViewById(R.id.title).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);

    }

    //initial level conditions
    //        Min     Max
//        ======================
//        0       32      L1 - 1
//        32      48      L2 - 51
//        48      63      L3 - 126
//        63      70      L4 - 176
//        70      79      L5 - 251
//        79              L6 - 326
    public int getLessonLevel(float lowerScore) {
        int item;
        String level;
        if (lowerScore >= 0 && lowerScore < 32) {
            item = 1;
            level = "L1";
        } else if (lowerScore >= 32 && lowerScore < 48) {
            item = 51;
            level = "L2";
        } else if (lowerScore >= 48 && lowerScore < 63) {
            item = 126;
            level = "L3";
        } else if (lowerScore >= 63 && lowerScore < 70) {
            item = 176;
            level = "L4";
        } else if (lowerScore >= 70 && lowerScore < 79) {
            item = 251;
            level = "L5";
        } else if (lowerScore >= 79) {
            item = 326;
            level = "L6";
        } else {
            item = 1;
            level = "L1";
        }
        Preferences.put(this, "USER_INITIAL_LEVEL", level);
        return item;
    }

    /**
     * The intent is empty because the service reads the stored answers itself.
     */
    public void submitResponse() {
        Intent intent = new Intent();
        CAAdaptiveTestUploadService.enqueueWork(getApplicationContext(), intent);
    }

    /**
     * Advances the bar one unit every 10 ms while currentProgress is at or below the target. For
     * question 3 the target is 30 and the start is 20, so the bar is set to 21 through 31 over
     * eleven ticks and then stops.
     */
    public Runnable progressRunnable = new Runnable() {
        public void run() {
            if (progressHandler != null && currentProgress <= targetProgress) {
                testProgressBar.setProgress(++currentProgress);
                if (progressHandler != null) progressHandler.postDelayed(progressRunnable, 10);
            } else if (targetProgress == totalQuestions * 10) {
                Handler uiHandler = new Handler(getMainLooper());
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.test_progress).setVisibility(View.INVISIBLE);
                    }
                }, 500);
            }

        }
    };

    /**
     * Cancels any running animation and restarts it from one question below the new target, so
     * each call animates only the last 10 units. A value of 0 or less leaves the animation stopped
     * and the bar unchanged.
     */
    public void updateTestProgress(int progress) {
        if (progressHandler != null) {
            // Nulling the handler also stops a tick already in flight, since progressRunnable
            // checks it before stepping.
            progressHandler.removeCallbacks(progressRunnable);
            progressHandler = null;
        }
        if (progress > 0) {
            targetProgress = (progress * 10);
            currentProgress = targetProgress - 10;
            progressHandler = new Handler(getMainLooper());
            progressHandler.post(progressRunnable);
        }
    }

    @Override
    public void addProScreen() {
        android.util.Log.d("AddScreen","inside adaptive addProScreen ");
        topHeader.setVisibility(View.GONE);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
        Fragment fragment;
         fragment = new ProTriaFragment();
        transaction.replace(R.id.container, fragment);
        transaction.commitAllowingStateLoss();

    }

    @Override
    public void addTestimonialScreen() {
        // The testimonial screen is told to show its next button.
        topHeader.setVisibility(View.GONE);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
        Fragment fragment;
        fragment = new TestimonialsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("nextButton",true);
        fragment.setArguments(bundle);
        transaction.replace(R.id.container, fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void showNextQuestion(String questionId, String optionId) { }

    /**
     * Fallback path: prepares the quiz utility and opens the quiz start screen for the default
     * course, then finishes so Back cannot return to this test.
     */
    public final void launchQuiz() {
        CAQuizUtility.initQuizUtility(CAAdaptiveTestActivity.this);
        Bundle bundle = new Bundle();
        bundle.putBoolean("IS_STARTING_QUIZ", true);
        Testout testout = new Testout(0, 0, -1, Defaults.getInstance(CAAdaptiveTestActivity.this).courseId, 0);
        bundle.putParcelable("quiz", testout);
        Intent intent = new Intent(CAAdaptiveTestActivity.this, CAQuizConfirmStart.class);
        intent.putExtras(bundle);
        // CLEAR_TOP reuses an existing quiz start screen in the stack instead of stacking a second
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
