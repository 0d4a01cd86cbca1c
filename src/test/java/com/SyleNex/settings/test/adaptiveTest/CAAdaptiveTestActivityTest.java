package com.SyleNex.settings.test.adaptiveTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import backend.Backend;

import com.SyleNex.common.preferences.Preferences;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** ST-06: the placement test walks the server's question graph on the learner's answers and starts the learner at the level it ends on. */
@RunWith(RobolectricTestRunner.class)
public class CAAdaptiveTestActivityTest {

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

    @Test
    public void rightAnswersPlaceTheLearnerHigh() throws Exception {
        ShadowChoreographer.setPaused(true);
        Context context = RuntimeEnvironment.getApplication();
        // What WelcomeFragment's "test my level" opens.
        Intent intent = new Intent(context, CAAdaptiveTestActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        CAAdaptiveTestActivity test = Robolectric.buildActivity(CAAdaptiveTestActivity.class, intent).setup().get();

        String answered = null;
        for (int i = 0; i < 100 && !test.isTestFinished; i++) {
            idle();
            Object shown = test.getSupportFragmentManager().findFragmentById(R.id.container);
            if (shown instanceof CAAdaptiveFragment && ((CAAdaptiveFragment) shown).getView() != null
                    && !((CAAdaptiveFragment) shown).questionId.equals(answered)) {
                CAAdaptiveFragment question = (CAAdaptiveFragment) shown;
                answered = question.questionId;
                for (View card : question.cards) {
                    if (((TextView) card.findViewById(R.id.text_card_text)).getText().toString().equals(question.rightAnswer)) {
                        card.performClick();
                        break;
                    }
                }
            }
        }
        assertTrue(test.isTestFinished);
        idle();

        assertEquals("L5", Preferences.get(context, "USER_INITIAL_LEVEL", ""));
        assertEquals(251, Preferences.get(context, "USER_CURRENTDAY", 0));
        List<JSONObject> uploaded = backend.store.rows("initialTestResponses");
        for (int i = 0; i < 50 && uploaded.isEmpty(); i++) {
            idle();
            uploaded = backend.store.rows("initialTestResponses");
        }
        assertEquals(3, uploaded.get(0).getJSONArray("data").length());
        assertTrue(Preferences.get(context, "IS_INITIAL_TEST_DATA_UPLOADED", false));
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
