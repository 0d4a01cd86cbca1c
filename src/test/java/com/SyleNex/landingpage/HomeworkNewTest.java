package com.SyleNex.landingpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.SyleNex.common.preferences.Preferences;
import com.helloenglish.ielts.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** LP-02: the homework tab lists today's tasks and opens one. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkNewTest {

    @Test
    public void todaysTaskIsATileAndOpens() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONObject task = new JSONObject().put("taskType", 0).put("taskNumber", 1).put("organization", 0)
                .put("taskCompleted", false).put("tileType", "oldHWTileType").put("bonusCoins", 50);
        Preferences.put(context, "DAILY_HOMEWORK", new JSONObject().put("HomeWorkId", HomeworkNew.getToday()).put("HW", new JSONArray().put(task)).toString());

        NewMainActivity landing = Robolectric.buildActivity(NewMainActivity.class, new Intent().putExtra("fragmentTag", "homework")).setup().get();
        // the task tile sizes its logo box 1.5 s after it shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        HomeworkNew homework = (HomeworkNew) landing.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // header, the task, footer
        assertEquals(3, homework.tiles.size());
        assertEquals("oldHWTileType", homework.tiles.get(1).type);

        shadowOf(landing).getNextStartedActivity();
        HomeworkNew.openHomeWorkTask(0, 1, 0, 1, null);
        assertNotNull(shadowOf(landing).getNextStartedActivity());
    }
}
