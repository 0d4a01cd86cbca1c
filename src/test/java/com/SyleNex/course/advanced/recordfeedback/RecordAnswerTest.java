/*
 * The career kit's recording task runs against a local Backend. A carousel card on the special
 * activities screen opens CARecordFeedbackActivity, which lists three bundled questions. The first
 * question opens CARecordSubmitActivity for a result. There, Submit begins a take, the test writes
 * a four-byte file at the take's path, try_again ends the take, and a second Submit uploads the
 * file and sends it for review. The second test points the server at an unreachable address before
 * that second Submit. It then checks that Submit comes back enabled with its label after the
 * screen goes through pause, stop, restart, start and resume. The waits idle the main looper and
 * sleep 50 ms, up to 600 rounds.
 */
package com.SyleNex.course.advanced.recordfeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.database.entity.RecordFeedback;
import com.SyleNex.landingpage.SpecialActivityScreen;
import com.SyleNex.premium.Landing;
import com.helloenglish.ielts.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

/**
 * The career kit's recording task lists its bundled questions; an answer recorded for the first is uploaded and
 * sent for review, and the question shows as submitted.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordAnswerTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRecordedAnswerIsUploadedAndSubmitted() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Application context = RuntimeEnvironment.getApplication();
            // Both permissions are granted on the shadow application, so recording and writing the
            // take pass their permission checks.
            shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            SpecialActivityScreen special = Landing.special();
            View card = Landing.carouselCard(special, 10, 3);
            assertTrue(WindowPicture.inkIn(special, card, "career-kit") > 0);
            card.performClick();
            CARecordFeedbackActivity task = Robolectric.buildActivity(CARecordFeedbackActivity.class, shadowOf(special).getNextStartedActivity()).setup().get();
            ListView questions = task.findViewById(R.id.questionList);
            // Each round advances the main looper by 100 ms of virtual time, so delayed work in
            // the question list can run.
            for (int i = 0; i < 600 && questions.getChildCount() == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the loading cover goes
            assertEquals(3, questions.getAdapter().getCount());
            // The first question's description is read from the local RecordFeedback store under
            // ids "1" and "1".
            assertEquals("Introduce yourself in one minute.", RecordFeedback.get("1", "1").getDescription());
            assertTrue(WindowPicture.inkIn(task, questions.getChildAt(0), "record-questions") > 0);

            questions.performItemClick(questions.getChildAt(0), 0, 0);
            // The question screen is opened for a result, so its intent comes from
            // getNextStartedActivityForResult instead of getNextStartedActivity.
            CARecordSubmitActivity screen = Robolectric.buildActivity(CARecordSubmitActivity.class, shadowOf(task).getNextStartedActivityForResult().intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the loading cover goes
            View submit = screen.findViewById(R.id.submit);
            assertTrue(WindowPicture.inkIn(screen, submit, "record-answer") > 0);
            // This first Submit press begins the take.
            submit.performClick();
            // what the microphone recorded
            File take = new File(Environment.getExternalStorageDirectory(), "HelloEnglish/RecordFeedback/1/audio_1.mp3");
            // Four bytes are written, so the take file exists and is not empty when it is
            // uploaded.
            Files.write(take.toPath(), new byte[]{1, 2, 3, 4});
            // its "Stop" ends the take
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(WindowPicture.inkIn(screen, screen.findViewById(R.id.try_again), "record-answer-recording") > 0);
            // After try_again ends the take, the second Submit press sends it.
            screen.findViewById(R.id.try_again).performClick();
            submit.performClick();
            // The screen sets RESULT_OK once the upload and the submission have gone through, and
            // polling stops there.
            for (int i = 0; i < 600 && shadowOf(screen).getResultCode() != Activity.RESULT_OK; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            // The backend stores the upload under a path spelled RecordFeedBack, with a capital B,
            // unlike the local folder.
            assertNotNull(backend.store.find("careerUploads", "path", "RecordFeedBack/1/audio_1.mp3"));
            assertEquals("submitted", backend.store.find("recordedAnswers", "id", "1").getString("status"));
            // Status 1 on the local record is how the question shows as submitted.
            assertEquals(1, RecordFeedback.get("1", "1").getStatus());
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /** After a submission that failed, the answer can be submitted again once the screen comes back. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFailedSubmissionCanBeSentAgainAfterLeavingTheScreen() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Application context = RuntimeEnvironment.getApplication();
            shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            SpecialActivityScreen special = Landing.special();
            Landing.carouselCard(special, 10, 3).performClick();
            CARecordFeedbackActivity task = Robolectric.buildActivity(CARecordFeedbackActivity.class, shadowOf(special).getNextStartedActivity()).setup().get();
            ListView questions = task.findViewById(R.id.questionList);
            for (int i = 0; i < 600 && questions.getChildCount() == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            questions.performItemClick(questions.getChildAt(0), 0, 0);
            // The controller is kept so that the same screen can be taken through its lifecycle
            // later.
            ActivityController<CARecordSubmitActivity> controller = Robolectric.buildActivity(CARecordSubmitActivity.class, shadowOf(task).getNextStartedActivityForResult().intent).setup();
            CARecordSubmitActivity screen = controller.get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View submit = screen.findViewById(R.id.submit);
            submit.performClick();
            File take = new File(Environment.getExternalStorageDirectory(), "HelloEnglish/RecordFeedback/1/audio_1.mp3");
            Files.write(take.toPath(), new byte[]{1, 2, 3, 4});
            shadowOf(Looper.getMainLooper()).idle();
            screen.findViewById(R.id.try_again).performClick();
            // the connection drops, so the upload fails
            System.setProperty("sylenex.server", "http://127.0.0.1:1");
            // Submit now sends to port 1 on the loopback address instead of the backend, so the
            // upload cannot succeed.
            submit.performClick();
            // Submit stays disabled while a submission is in progress, so the loop waits for it to
            // come back enabled after the failure.
            for (int i = 0; i < 600 && !submit.isEnabled(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // This is the lifecycle path of leaving the screen and returning to it, and Submit
            // must survive it enabled and labelled.
            controller.pause().stop().restart().start().resume();

            assertTrue(submit.isEnabled());
            assertEquals(context.getString(R.string.record_feedback_submit), ((TextView) submit).getText().toString());
        } finally {
            // Clearing the property also removes the unreachable address set earlier in this test.
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }
}
