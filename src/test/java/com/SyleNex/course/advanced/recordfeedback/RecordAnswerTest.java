package com.SyleNex.course.advanced.recordfeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.SyleNex.database.entity.RecordFeedback;
import com.helloenglish.ielts.R;

import java.io.File;
import java.nio.file.Files;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CS-04: an answer recorded for a question is uploaded and sent for review; the question shows as submitted. */
@RunWith(RobolectricTestRunner.class)
public class RecordAnswerTest {

    @Test
    public void aRecordedAnswerIsUploadedAndSubmitted() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Application context = RuntimeEnvironment.getApplication();
            shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            RecordFeedback question = new RecordFeedback();
            question.setQuestionId("5");
            question.setQuestionNumber(1);
            question.setDescription("Tell us about yourself");
            question.setStatus(0);
            RecordFeedback.add(question);

            Intent open = new Intent(context, CARecordSubmitActivity.class).putExtra("questionId", "1").putExtra("isSubmitted", false)
                    .putExtra("organization", 4).putExtra("questionDescription", "Tell us about yourself").putExtra("recordId", "5");
            CARecordSubmitActivity screen = Robolectric.buildActivity(CARecordSubmitActivity.class, open).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            screen.findViewById(R.id.submit).performClick();
            // what the microphone recorded
            File take = new File(Environment.getExternalStorageDirectory(), "HelloEnglish/RecordFeedback/5/audio_1.mp3");
            Files.write(take.toPath(), new byte[]{1, 2, 3, 4});
            screen.findViewById(R.id.try_again).performClick();
            screen.findViewById(R.id.submit).performClick();
            for (int i = 0; i < 600 && shadowOf(screen).getResultCode() != Activity.RESULT_OK; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertNotNull(backend.store.find("careerUploads", "path", "RecordFeedBack/5/audio_1.mp3"));
            assertEquals("submitted", backend.store.find("recordedAnswers", "id", "5").getString("status"));
            assertEquals(1, RecordFeedback.get("5", "1").getStatus());
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /** CS-04: the questions list of a recording task comes from the bundled questions. */
    @Test
    public void theTaskListsItsBundledQuestions() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Intent open = new Intent(RuntimeEnvironment.getApplication(), CARecordFeedbackActivity.class).putExtra("recordId", "1")
                    .putExtra("organization", 4).putExtra("title", "Job interview");
            CARecordFeedbackActivity screen = Robolectric.buildActivity(CARecordFeedbackActivity.class, open).setup().get();
            ListView questions = screen.findViewById(R.id.questionList);
            for (int i = 0; i < 600 && questions.getAdapter() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals(3, questions.getAdapter().getCount());
            assertEquals("Introduce yourself in one minute.", RecordFeedback.get("1", "1").getDescription());
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }
}
