package com.SyleNex.course.advanced.list.resumeservice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.SyleNex.database.entity.ResumeService;
import com.SyleNex.database.entity.UserEarning;
import com.helloenglish.ielts.R;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** CS-03: the learner reviews the resume the writer edited and asks for a change; the request reaches the writer. */
@RunWith(RobolectricTestRunner.class)
public class EditedResumeTest {

    @Test
    public void aChangeRequestIsSentAndItsTimeKept() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            // the learner paid for the service
            backend.store.insert("payments", new JSONObject().put("paymentId", "pay_77").put("email", UserEarning.getUserId(context))
                    .put("product", "resume_service"));
            ResumeService resume = new ResumeService();
            resume.resumeId = "1";
            resume.status = 2;
            resume.resumeName = "My resume";
            resume.paymentId = "pay_77";
            resume.language = "english";
            ResumeService.add(resume);

            EditedResumePreviewActivity preview = Robolectric.buildActivity(EditedResumePreviewActivity.class,
                    new Intent(context, EditedResumePreviewActivity.class).putExtra("resume", resume)).setup().get();
            preview.findViewById(R.id.request_button).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.queryDialogPhoneNumber)).setText("Please put my education first");
            dialog.findViewById(R.id.querySubmitButtonDialog).performClick();
            for (int i = 0; i < 100 && !preview.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            JSONObject request = backend.store.find("resumeServiceRequests", "paymentId", "pay_77");
            assertEquals("Please put my education first", request.getString("comment"));
            assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
            assertEquals("request", shadowOf(preview).getResultIntent().getStringExtra("type"));
            assertEquals(request.getString("time"), ResumeService.get("pay_77").submittedTime);
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }
}
