package com.SyleNex.premium.allcourses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.AllCourses;
import com.SyleNex.landingpage.NewMainActivity;
import com.helloenglish.ielts.R;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

/**
 * PM-07: the courses tab (PremiumCourseFragment, nothing stored yet) asks the server for the interactive courses; a
 * course is stored only with its Play store price (the store stand-in's catalogue prices the offered course).
 */
@RunWith(RobolectricTestRunner.class)
public class InteractiveCoursesTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theOfferedCourseIsStoredWithItsStorePrice() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            Preferences.put(context, "USER_EMAIL", "learner@example.com");
            JSONObject offered = new JSONObject(CAServerInterface.callPHPActionSync(context, "getInteractiveCoursesList",
                    CAServerParameter.from("premium_course", "true", "category", "teacher_course", "email", "learner@example.com")));
            assertTrue(offered.getJSONObject("success").getJSONObject("data").length() > 0);

            // the landing screen's courses tab, with no stored course, has them fetched
            NewMainActivity landing = Robolectric.buildActivity(NewMainActivity.class).setup().get();
            landing.findViewById(R.id.tab_courses).performClick();
            assertTrue(landing.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof PremiumCourseFragment);
            for (int i = 0; i < 600 && Preferences.get(context, "KEY_PREMIUM_DATAFETCHER_FETCHEDDATE", "").isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            for (int i = 0; i < 600 && AllCourses.getAll().isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }

            assertEquals(1, AllCourses.getAll().size());
            assertEquals("job_interview_english", AllCourses.getAll().get(0).coursePaymentPackage);

            // the tab lists the course as a tile (its card is the row the adapter sizes), drawn with its title
            RecyclerView courses = landing.findViewById(R.id.courseList);
            for (int i = 0; i < 600 && (courses == null || courses.getChildCount() == 0); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
                courses = landing.findViewById(R.id.courseList);
            }
            TextView title = courses.getChildAt(0).findViewById(R.id.tileTitle);
            assertEquals(AllCourses.getAll().get(0).courseTitle, title.getText().toString());
            assertTrue(WindowPicture.inkIn(landing, title, "all-courses-tab") > 0);
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }
}
