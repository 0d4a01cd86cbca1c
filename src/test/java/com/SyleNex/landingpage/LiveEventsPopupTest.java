package com.SyleNex.landingpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.SyleNex.database.entity.LiveCoursesDB;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.teachers.teacherchathead.TeacherChatHeadType2Activity;
import com.helloenglish.ielts.R;

import backend.Backend;

import java.time.Duration;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * LP-05: the landing screen fetches the live events its remote config announces; a teacher's
 * nudge about one pops up, and its button opens the event's link.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveEventsPopupTest {
    private Backend backend;

    /** Earlier tests in this JVM leave the database handler of their own process start, rows included. */
    @BeforeClass
    public static void forgetEarlierProcessStarts() {
        com.SyleNex.database.DatabaseInterface.databaseHandler = null;
    }

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
    }

    @After
    public void stopBackend() {
        System.clearProperty("sylenex.server");
        backend.stop();
    }

    @Test
    public void aLiveClassNudgePopsUpAndOpensItsLink() throws Exception {
        // on the practice tab: the homework tab's avatar card does not build yet (conv_avatar2 lacks the nesting CAFragmentAvatar needs)
        NewMainActivity landing = Robolectric.buildActivity(NewMainActivity.class, new Intent().putExtra("fragmentNumber", 2)).setup().get();
        // the popup opens two seconds after the events are stored
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // the nudge is about one of the stored events, picked at random
        Intent popup = started(shadowOf(landing), TeacherChatHeadType2Activity.class);
        JSONObject nudgeData = new JSONObject(popup.getStringExtra("popupData"));
        assertEquals(nudgeData.toString(), new JSONObject(LiveCoursesDB.get(popup.getStringExtra("id")).popupData).toString());

        TeacherChatHeadType2Activity nudge = Robolectric.buildActivity(TeacherChatHeadType2Activity.class, popup).setup().get();
        TextView title = (TextView) nudge.findViewById(R.id.title);
        for (int i = 0; i < 100 && title.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(nudgeData.getString("title"), title.getText().toString());

        nudge.findViewById(R.id.joinNow).performClick();
        Intent link = started(shadowOf(nudge), NewDeeplinkUtility.class);
        assertEquals(nudgeData.getString("ctaLink"), link.getStringExtra("url"));
    }

    private static Intent started(ShadowActivity activity, Class<?> screen) {
        for (Intent intent = activity.getNextStartedActivity(); intent != null; intent = activity.getNextStartedActivity()) {
            if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        assertNotNull(screen.getSimpleName() + " was not started", null);
        return null;
    }
}
