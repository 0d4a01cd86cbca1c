package com.SyleNex.teachers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.StudentSessionInfo;
import com.SyleNex.database.entity.TeacherSessionInfo;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.lessons.FirstStart;
import com.SyleNex.student.PopupRateStudentSession;
import com.helloenglish.ielts.R;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * TE-05: the landing screen opens the rating of an ended, unrated teacher session; it is rated with stars and a comment;
 * the rating reaches the backend. SS-01: likewise for a session with a senior student.
 */
@RunWith(RobolectricTestRunner.class)
public class RateTeacherSessionTest {

    /** The stars and, once one is tapped, the submit button are drawn inside the popup. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fourStarsAndACommentAreSentAndTheSessionIsMarkedRated() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            TeacherSessionInfo.add(null, 2001, "7", "meera@teachers.example", "2026-01-05 08:00:00", 3, "completed",
                    "Meera Iyer", "", -1, 1800, "Small talk", "");
            Preferences.put(context, "RATE_TEACHER_SESSION", true);

            FirstStart.chooseCourse();
            NewMainActivity landing = Robolectric.buildActivity(NewMainActivity.class).setup().get();
            Intent next;
            do {
                next = shadowOf(landing).getNextStartedActivity();
            } while (!PopulRateTeacherSession.class.getName().equals(next.getComponent().getClassName()));
            PopulRateTeacherSession popup = Robolectric.buildActivity(PopulRateTeacherSession.class, next).setup().get();
            assertTrue(WindowPicture.inkIn(popup, popup.findViewById(R.id.star4), "rate-teacher") > 0);
            popup.findViewById(R.id.star4).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(WindowPicture.inkIn(popup, popup.findViewById(R.id.submitFeedback), "rate-teacher-starred") > 0);
            ((EditText) popup.findViewById(R.id.commentTypingBox)).setText("Clear and patient");
            popup.findViewById(R.id.submitFeedback).performClick();
            for (int i = 0; i < 600 && !popup.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            JSONObject rating = backend.store.find("ratings", "sessionId", "2001");
            assertEquals(4, rating.getInt("rating"));
            assertEquals("Clear and patient", rating.getString("comment"));
            assertFalse(Preferences.get(context, "RATE_TEACHER_SESSION", true));
            assertEquals(4, TeacherSessionInfo.get(null, 2001).sessionRating);
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anEndedSeniorStudentSessionIsRatedFromTheLandingScreen() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            // the session the senior student's push kept, and its end (VideoChatWithTeachers, leaving with YES)
            StudentSessionInfo.update(null, 4001, "HS2002", "2026-01-05 08:00:00", 0, "active", "Kabir Singh", "", -1, 0, true, "");
            Preferences.put(context, "RATE_STUDENT_SESSION", true);

            FirstStart.chooseCourse();
            NewMainActivity landing = Robolectric.buildActivity(NewMainActivity.class).setup().get();
            Intent next;
            do {
                next = shadowOf(landing).getNextStartedActivity();
            } while (!PopupRateStudentSession.class.getName().equals(next.getComponent().getClassName()));
            PopupRateStudentSession popup = Robolectric.buildActivity(PopupRateStudentSession.class, next).setup().get();
            assertTrue(WindowPicture.inkIn(popup, popup.findViewById(R.id.star5), "rate-student") > 0);
            popup.findViewById(R.id.star5).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(WindowPicture.inkIn(popup, popup.findViewById(R.id.submitFeedback), "rate-student-starred") > 0);
            ((EditText) popup.findViewById(R.id.commentTypingBox)).setText("Good practice partner");
            popup.findViewById(R.id.submitFeedback).performClick();
            for (int i = 0; i < 100 && !popup.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            JSONObject rating = backend.store.find("ratings", "sessionId", "4001");
            assertEquals(5, rating.getInt("rating"));
            assertEquals("Good practice partner", rating.getString("comment"));
            assertFalse(Preferences.get(context, "RATE_STUDENT_SESSION", true));
            assertEquals(5, StudentSessionInfo.get(null, 4001).sessionRating);
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }
}
