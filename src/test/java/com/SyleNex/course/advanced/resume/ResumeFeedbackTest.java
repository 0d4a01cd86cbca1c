package com.SyleNex.course.advanced.resume;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.Resume;
import com.SyleNex.database.entity.UserEarning;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** CS-01: a photographed resume page is previewed and submitted for feedback; it is uploaded and kept as submitted. */
@RunWith(RobolectricTestRunner.class)
public class ResumeFeedbackTest {

    @Test
    public void aPhotographedResumeIsUploadedAndSubmitted() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            // the camera's photo of the page
            File photo = new File(context.getCacheDir(), "page1.jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            ArrayList<String> pages = new ArrayList<>();
            pages.add(photo.getAbsolutePath());
            Intent preview = new Intent(context, ResumePreviewActivity.class).putExtra("resumeId", "3").putExtra("organization", 4)
                    .putStringArrayListExtra("imagePath", pages).putExtra("isImage", true).putExtra("documentName", "page1.jpg");
            ResumePreviewActivity screen = Robolectric.buildActivity(ResumePreviewActivity.class, preview).setup().get();
            screen.findViewById(R.id.submit_button).performClick();
            for (int i = 0; i < 600 && !screen.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            JSONObject page = backend.store.find("resumePages", "id", "3");
            assertEquals(UserEarning.getUserId(context), page.getString("email"));
            assertEquals("submitted", backend.store.find("resumes", "id", "3").getString("STATUS"));
            Resume resume = Resume.get("3");
            assertEquals(1, resume.getStatus());
            assertEquals(1, resume.getTotalPages());
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /** CS-01: a new install (no resume kept on the device) gets the learner's reviewed resume back from the server. */
    @Test
    public void aReviewedResumeComesBackToANewInstall() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            // the resume sent from the earlier install, as ResumePreviewActivity sends it
            List<CAServerParameter> params = new ArrayList<>();
            params.add(new CAServerParameter("resume", "true"));
            params.add(new CAServerParameter("email", UserEarning.getUserId(context)));
            params.add(new CAServerParameter("status", "submitted"));
            params.add(new CAServerParameter("timestamp", "1700000000000"));
            params.add(new CAServerParameter("totalPages", "2"));
            params.add(new CAServerParameter("id", "3"));
            CAServerInterface.callPHPActionSync(context, "saveResumeData", params);
            // the reviewer's comments
            backend.store.find("resumes", "id", "3").put("STATUS", "reviewed").put("COMMENTS", new JSONObject().put("1", "Put your skills first"));

            CAResumeActivity screen = Robolectric.buildActivity(CAResumeActivity.class,
                    new Intent(context, CAResumeActivity.class).putExtra("resumeId", "3")).setup().get();
            for (int i = 0; i < 600 && screen.fetchTask.getStatus() != AsyncTask.Status.FINISHED; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            shadowOf(Looper.getMainLooper()).idle();

            Resume resume = Resume.get("3");
            assertEquals(2, resume.getStatus());
            assertEquals(2, resume.getTotalPages());
            assertEquals(context.getString(R.string.resume_view_comments), screen.uploadButton.getText().toString());
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /** CS-01: choosing to upload a file lists the files on the device to pick from. */
    @Test
    public void theFilePickerListsTheFiles() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            CAResumeActivity screen = Robolectric.buildActivity(CAResumeActivity.class,
                    new Intent(context, CAResumeActivity.class).putExtra("resumeId", "5")).setup().get();
            screen.currentDir.mkdirs();
            new FileOutputStream(new File(screen.currentDir, "cv.pdf")).close();
            screen.onDialogItemClick(0);
            shadowOf(Looper.getMainLooper()).idle();
            ListView files = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            assertEquals("cv.pdf", ((TextView) files.getChildAt(0).findViewById(R.id.listText)).getText().toString());
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }
}
