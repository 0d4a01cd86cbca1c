/*
 * Drives the test screen through its instructions and questions and checks the scores, the
 * per-question results and what happens to the answers afterwards. A test is given as JSON nested
 * by section, level and set, with each question carrying its right_answer and option fields.
 * Answers come in two ways: by tapping an option card in the CATextOptionsFragment shown in the
 * container, or by passing a question-id-to-answer map to enableNextButton before pressing Next.
 * Pressing Next after the last question starts TestResultActivity with a scoreList extra. The
 * upload tests use a Backend whose store holds the rows sent to it, and an offline
 * ResultUploadService run.
 */
package com.SyleNex.settings.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import backend.Backend;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;

import com.helloenglish.ielts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

/** The answers given in a test (by tapping an option card) are scored per section and handed to the result screen, which uploads them. */
@RunWith(RobolectricTestRunner.class)
public class CATestActivityTest {

    @Test
    public void answersAreScoredAndShownInTheResult() {
        Context context = RuntimeEnvironment.getApplication();
        // The JSON nests section "Reading", level "A2" and "Set_0" around the questions; each
        // question's right_answer is listed next to option_1 as a wrong option.
        String testJson = "{\"Reading\":{\"A2\":{\"Set_0\":{\"questions\":["
                + "{\"question_id\":\"1\",\"question\":\"She ___ to school.\",\"right_answer\":\"goes\",\"option_1\":\"go\"},"
                + "{\"question_id\":\"2\",\"question\":\"They ___ happy.\",\"right_answer\":\"are\",\"option_1\":\"is\"}]}}}}";
        // isSampleTest is set here; the upload test below leaves it out.
        Intent intent = new Intent(context, CATestActivity.class).putExtra("testJson", testJson).putExtra("isSampleTest", true);
        CATestActivity activity = Robolectric.buildActivity(CATestActivity.class, intent).setup().get();

        // Passing null supplies no answer, which is the case for the instructions page before the
        // first question.
        activity.enableNextButton(null);                  // the section's instructions
        activity.findViewById(R.id.nextButton).performClick();
        // Idling lets the fragment change commit, so the options fragment is in the container when
        // tapOption looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        tapOption(activity, "goes");                       // the first question's option card
        activity.findViewById(R.id.nextButton).performClick();
        // The map answers question 2 with "is", which is a wrong answer, so the first section
        // scores 1 of its 2 questions.
        activity.enableNextButton(answer("2", "is"));
        activity.findViewById(R.id.nextButton).performClick();

        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestResultActivity.class.getName(), result.getComponent().getClassName());
        ArrayList<Integer> scores = result.getIntegerArrayListExtra("scoreList");
        assertEquals(1, (int) scores.get(0));
        // questionResponseList is static, so it is read through the class after the answers; its
        // entries follow the question order.
        assertTrue(CATestActivity.questionResponseList.get(0).isCorrect);
        assertFalse(CATestActivity.questionResponseList.get(1).isCorrect);
    }

    @Test
    public void anImageOptionIsChosenByTappingItsCard() {
        Context context = RuntimeEnvironment.getApplication();
        String testJson = "{\"Reading\":{\"A2\":{\"Set_0\":{\"questions\":["
                + "{\"question_id\":\"1\",\"question\":\"Which is a cat?\",\"imageOption\":true,\"right_answer\":\"cat.png\",\"option_1\":\"dog.png\",\"option_2\":\"cow.png\"}]}}}}";
        Intent intent = new Intent(context, CATestActivity.class).putExtra("testJson", testJson).putExtra("isSampleTest", true);
        CATestActivity activity = Robolectric.buildActivity(CATestActivity.class, intent).setup().get();

        activity.enableNextButton(null);
        activity.findViewById(R.id.nextButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CATextOptionsFragment fragment = (CATextOptionsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The right answer is looked up by position in the fragment's options list rather than
        // assumed to be first.
        int index = fragment.options.indexOf("cat.png");
        ((LinearLayout) fragment.optionLayout.getChildAt(index / 2)).getChildAt(index % 2).performClick();
        activity.findViewById(R.id.nextButton).performClick();

        assertEquals(1, (int) shadowOf(activity).getNextStartedActivity().getIntegerArrayListExtra("scoreList").get(0));
    }

    /**
     * Clicks every card in the option layout whose text card shows the given text; there is no
     * break, so duplicate texts would each be clicked.
     */
    private static void tapOption(CATestActivity activity, String text) {
        LinearLayout cards = ((CATextOptionsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).optionLayout;
        for (int i = 0; i < cards.getChildCount(); i++) {
            // contentEquals compares the String against the CharSequence returned by getText
            // without converting it.
            if (text.contentEquals(((TextView) cards.getChildAt(i).findViewById(R.id.text_card_text)).getText())) {
                cards.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void aCertifiedTestsAnswersAreSentFromTheResultScreen() throws Exception {
        Backend backend = Backend.start();
        // Setting the sylenex.server property to the backend's url is undone in the finally block
        // so later tests do not see it.
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            Preferences.put(context, "USER_EMAIL", "candidate@example.com");
            Preferences.put(context, "TEST_ID", "t1");
            String testJson = "{\"Reading\":{\"A2\":{\"Set_0\":{\"questions\":["
                    + "{\"question_id\":\"1\",\"question\":\"She ___ to school.\",\"right_answer\":\"goes\",\"option_1\":\"go\"}]}}}}";
            // Without isSampleTest this run is treated as a certified test; TEST_ID and USER_EMAIL
            // were stored just above.
            Intent intent = new Intent(context, CATestActivity.class).putExtra("testJson", testJson);
            CATestActivity activity = Robolectric.buildActivity(CATestActivity.class, intent).setup().get();
            activity.enableNextButton(null);
            activity.findViewById(R.id.nextButton).performClick();
            activity.enableNextButton(answer("1", "goes"));
            activity.findViewById(R.id.nextButton).performClick();

            // The result screen is built from the intent the test screen started, since the
            // answers are expected to be sent from there.
            Robolectric.buildActivity(TestResultActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
            // Polls up to 600 times with a 50 ms sleep, about 30 seconds in all, idling the main
            // looper each round so callbacks from the upload can run.
            for (int i = 0; i < 600 && backend.store.rows("testResponses").isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertEquals("goes", backend.store.rows("testResponses").get(0).getString("userResponse"));
            assertEquals("t1", backend.store.rows("testResponses").get(0).getString("testId"));
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    @Test
    public void anOfflineUploadLeavesTheTestUnfinishedWhileRecordingsRemain() {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "TEST_ID", "t1");
        ArrayList<String> recordings = new ArrayList<String>();
        recordings.add("45");
        CAUtility.saveObject(context, recordings, "testAudioFiles");
        // A null active network makes the device appear offline to the upload service.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        ResultUploadService service = Robolectric.buildService(ResultUploadService.class).create().get();
        // onHandleWork is called directly on the created service, so the work runs synchronously
        // on the test thread.
        service.onHandleWork(new Intent().putExtra("isAllData", true));

        assertFalse(Preferences.get(context, "IS_TEST_DATA_UPLOADED", false));
        // The recordings list saved under testAudioFiles must come back equal, because nothing
        // could be sent while offline.
        assertEquals(recordings, CAUtility.getObject(context, "testAudioFiles"));
    }

    /**
     * Builds a single-entry map from a question id to the chosen answer, the form enableNextButton
     * takes.
     */
    private static HashMap<String, String> answer(String questionId, String chosen) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(questionId, chosen);
        return map;
    }
}
