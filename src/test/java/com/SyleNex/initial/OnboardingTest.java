package com.SyleNex.initial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import com.SyleNex.common.preferences.Preferences;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** ST-04: the questionnaire stores the level and the reasons and sends the reasons to the backend. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws IOException {
        backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
    }

    @AfterClass
    public static void stopBackend() {
        System.clearProperty("sylenex.server");
        backend.stop();
    }

    private final boolean framesPaused = ShadowChoreographer.isPaused();

    /** Later tests in this JVM get the frames as they were. */
    @After
    public void restoreFrames() {
        ShadowChoreographer.setPaused(framesPaused);
    }

    @Test
    public void levelAndReasonsAreStoredAndSent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "HAVE_SELECTED_COURSE_INITIALLY", true);
        InitialSetupActivityDynamic onboarding = Robolectric.buildActivity(InitialSetupActivityDynamic.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        onboarding.findViewById(R.id.beginner).performClick();
        onboarding.findViewById(R.id.initialNextButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Preferences.get(context, "USER_CURRENTDAY", -1));
        assertEquals("beginner", Preferences.get(context, "USER_INITIAL_LEVEL", ""));

        RecyclerView reasons = (RecyclerView) onboarding.findViewById(R.id.list_learning_reasons);
        reasons.measure(0, 0);
        reasons.layout(0, 0, 1000, 2000);
        reasons.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The course's from-language is Hindi, so the reasons are the one-column list; its first is "business".
        assertEquals("business;", Preferences.get(context, "WHY_LEARN_ENGLISH_COMPLETE_REASON", ""));

        // The next button pulses for as long as it is shown (its animation restarts itself on the
        // avatar screen that follows); frames run only when the clock is moved, so idling ends.
        ShadowChoreographer.setPaused(true);
        onboarding.findViewById(R.id.initialNextButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(5);
        while (backend.store.rows("userResponses").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        JSONObject answer = backend.store.rows("userResponses").get(0);
        // that list sends its first chosen reason as a bare key
        assertEquals("business", answer.getString("response"));
    }
}
