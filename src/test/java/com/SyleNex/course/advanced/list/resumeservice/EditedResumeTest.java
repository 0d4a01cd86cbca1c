/*
 * A learner pays for the resume service through two synchronous server calls, opens the service
 * from the advanced tab, and waits until the first list row shows the edited state. The learner
 * then opens the preview and sends a change request through its dialog. The test checks that the
 * backend stored the comment under payment id pay_77, that the preview finished with RESULT_OK and
 * type "request", and that the local ResumeService row took the server's request time. The waits
 * sleep 50 ms and idle the main looper, up to 600 rounds, because server replies arrive on other
 * threads.
 */
package com.SyleNex.course.advanced.list.resumeservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.course.advanced.list.ServicesFragment;
import com.SyleNex.database.entity.ResumeService;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.premium.Landing;
import com.helloenglish.ielts.R;

import java.time.Duration;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * A learner who paid for the resume-writing service opens it from the advanced-courses tab, sees its state
 * and the writer's edited resume, and asks for a change; the request reaches the writer.
 */
@RunWith(RobolectricTestRunner.class)
public class EditedResumeTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theEditedResumeIsShownAndAChangeRequested() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Application context = RuntimeEnvironment.getApplication();
            Preferences.put(context, "USER_EMAIL", "learner@example.com");
            // Both storage permissions are granted on the shadow application, so the screens'
            // permission checks pass.
            shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // the learner paid for the service
            String transId = new JSONObject(CAServerInterface.callPHPActionSync(context, "initiateTransaction",
                    CAServerParameter.from("email", UserEarning.getUserId(context), "product", "resume_service"))).getString("success");
            CAServerInterface.callPHPActionSync(context, "capturePaymentStatus",
                    CAServerParameter.from("transId", transId, "status", "success", "paymentId", "pay_77"));

            // the advanced-courses tab's resume-writing service
            NewMainActivity main = Landing.tab(R.id.tab_advanced);
            // The pager is reached through the fragment shown in fragmentContainer, which is the
            // advanced tab.
            ViewPager services = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView().findViewById(R.id.service_pager);
            for (int i = 0; i < 600 && (services.getAdapter() == null || services.getAdapter().getCount() == 0); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            // the services, scrolled to, show the resume-writing tile
            View tile = Landing.shown(((ServicesFragment) services.getAdapter().instantiateItem(services, 0)).rootTile);
            assertTrue(WindowPicture.inkIn(main, tile, "advanced-services") > 0);
            tile.performClick();
            Intent open;
            // Started activities are skipped until a CAResumeServiceActivity intent comes up, so
            // one must have been started.
            do {
                open = shadowOf(main).getNextStartedActivity();
            } while (!CAResumeServiceActivity.class.getName().equals(open.getComponent().getClassName()));
            CAResumeServiceActivity service = Robolectric.buildActivity(CAResumeServiceActivity.class, open).setup().get();
            ListView list = service.findViewById(R.id.serviceList);
            // The loop keeps polling until the first row's text ends with the edited state, not
            // just until the list has a row.
            for (int i = 0; i < 600 && (list.getAdapter().getCount() == 0 || !list.getAdapter().getItem(0).toString().endsWith("Edited: tap to review")); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The row joins the resume's name and its state with a newline.
            assertEquals("Resume 1\nEdited: tap to review", list.getAdapter().getItem(0));

            // A short idle lets the row be laid out before it is drawn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertTrue(WindowPicture.inkIn(service, list.getChildAt(0), "resume-service") > 0);
            list.performItemClick(list.getChildAt(0), 0, 0);
            EditedResumePreviewActivity preview = Robolectric.buildActivity(EditedResumePreviewActivity.class,
                    shadowOf(service).getNextStartedActivity()).setup().get();
            // The footer becoming visible is the sign that the preview has loaded, and the page
            // count is read only after that.
            for (int i = 0; i < 600 && preview.footer.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(2, preview.pager.getAdapter().getCount());

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the loading cover goes
            assertTrue(WindowPicture.inkIn(preview, preview.findViewById(R.id.request_button), "edited-resume") > 0);
            preview.findViewById(R.id.request_button).performClick();
            // The latest dialog is the one that request_button opened. Its queryDialogPhoneNumber
            // field takes the change request text.
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.queryDialogPhoneNumber)).setText("Please put my education first");
            dialog.findViewById(R.id.querySubmitButtonDialog).performClick();
            // Polling stops when the preview starts finishing, which is when its result is read.
            for (int i = 0; i < 600 && !preview.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            JSONObject request = backend.store.find("resumeServiceRequests", "paymentId", "pay_77");
            assertEquals("Please put my education first", request.getString("comment"));
            assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
            assertEquals("request", shadowOf(preview).getResultIntent().getStringExtra("type"));
            // The local ResumeService row for pay_77 must carry the same time that the backend
            // stored on the request.
            assertEquals(request.getString("time"), ResumeService.get("pay_77").submittedTime);
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }
}
