package com.SyleNex.landingpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.database.entity.LiveCoursesDB;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.teachers.teacherchathead.WebinarDetailsActivity;
import com.SyleNex.teachers.VideoChatWithTeachers;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The landing screen fetches the live events its remote config announces; a teacher's
 * nudge about one pops up, and its button opens the event's room (a webinar not booked: its booking); the live icon
 * lists the events' tiles.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveEventsPopupTest {
    private Backend backend;

    /**
     * Earlier tests in this JVM leave the database handler of their own process start, rows included, and landing
     * screens whose receivers in the process-wide LocalBroadcastManager would each show (and count) a nudge.
     */
    @BeforeClass
    public static void forgetEarlierProcessStarts() throws Exception {
        com.SyleNex.database.DatabaseInterface.databaseHandler = null;
        java.lang.reflect.Field broadcasts = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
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

        ActivityController<TeacherChatHeadType2Activity> nudgeRun = Robolectric.buildActivity(TeacherChatHeadType2Activity.class, popup).setup();
        TeacherChatHeadType2Activity nudge = nudgeRun.get();
        TextView title = (TextView) nudge.findViewById(R.id.title);
        for (int i = 0; i < 600 && title.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(nudgeData.getString("title"), title.getText().toString());

        // the nudge is counted against the event's daily and overall caps
        assertEquals(1, LiveCoursesDB.get(popup.getStringExtra("id")).showCountDaily);

        nudge.findViewById(R.id.joinNow).performClick();
        Intent link = started(shadowOf(nudge), NewDeeplinkUtility.class);
        assertEquals(nudgeData.getString("ctaLink"), link.getStringExtra("url"));
        assertEquals(nudgeData.getString("ctaLink").contains("/liveclass/") ? VideoChatWithTeachers.class.getName() : WebinarDetailsActivity.class.getName(),
                shadowOf(Robolectric.buildActivity(NewDeeplinkUtility.class, link).setup().get()).getNextStartedActivity().getComponent().getClassName());

        // looked away from and back to, the nudge opens the link once when the course it waits for is synced
        nudgeRun.pause().resume();
        LocalBroadcastManager.getInstance(nudge).sendBroadcast(new Intent("com.syleNex.courseId.sync"));
        shadowOf(Looper.getMainLooper()).idle();
        int links = 0;
        for (Intent next = shadowOf(nudge).getNextStartedActivity(); next != null; next = shadowOf(nudge).getNextStartedActivity()) {
            links += NewDeeplinkUtility.class.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, links);

        // the live icon shows a tile for each event not yet ended: a class opens its room, a webinar its booking
        landing.findViewById(R.id.liveIcon).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView tiles = landing.findViewById(R.id.liveList);
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 1080, 1920);
        assertEquals(3, tiles.getChildCount());
        StringBuilder rooms = new StringBuilder();
        Intent room = null;
        for (int i = 1; i < tiles.getChildCount(); i++) {
            tiles.getChildAt(i).findViewById(R.id.tileRootView).performClick();
            Intent tileLink = started(shadowOf(landing), NewDeeplinkUtility.class);
            room = shadowOf(Robolectric.buildActivity(NewDeeplinkUtility.class, tileLink).setup().get()).getNextStartedActivity();
            rooms.append(room.getComponent().getShortClassName()).append(' ');
        }
        assertEquals("com.SyleNex.teachers.VideoChatWithTeachers com.SyleNex.teachers.teacherchathead.WebinarDetailsActivity ", rooms.toString());
        WebinarDetailsActivity booking = Robolectric.buildActivity(WebinarDetailsActivity.class, room).setup().get();
        assertEquals("10 credits ($ 0.20)", ((TextView) booking.findViewById(R.id.price)).getText().toString());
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
