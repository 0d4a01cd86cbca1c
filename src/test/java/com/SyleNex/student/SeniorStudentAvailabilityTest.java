package com.SyleNex.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.SyleNex.common.preferences.Preferences;

import java.time.Duration;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SS-02: a senior student learns they are one, goes online, and the availability service tells the backend. */
@RunWith(RobolectricTestRunner.class)
public class SeniorStudentAvailabilityTest {

    @Test
    public void anOnlineSeniorStudentIsReportedAvailable() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            Preferences.put(context, "USER_EMAIL", "ananya.rao@students.example");
            Robolectric.buildService(CheckIfSeniorStudentService.class).create().get().onHandleWork(new Intent());
            assertEquals("true", Preferences.get(context, "SETTING_SENIOR_STUDENT_VISIBLE", ""));

            Preferences.put(context, "IS_APP_FOREGROUND", true);
            Preferences.put(context, "IS_STUDENT_AVAILABLE", 1);
            Robolectric.buildService(CAMarkStudentAvailability.class).create().startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            JSONObject marked = null;
            for (int i = 0; i < 600 && marked == null; i++) {
                Thread.sleep(50);
                marked = backend.store.find("studentAvailability", "email", "ananya.rao@students.example");
            }
            assertNotNull(marked);
            assertEquals("1", marked.getString("availability"));
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }
}
