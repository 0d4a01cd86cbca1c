package com.SyleNex.popups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.database.entity.UserKeysDB;
import com.SyleNex.lessons.SeedCourse;
import com.SyleNex.lessons.lesson.CALesson;
import com.helloenglish.ielts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CAUnitReplenishKeyTest {

    @Test
    public void aLearnerWithoutKeysRefillsThemWithCoinsAndGoesOnWithTheLesson() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SeedCourse.install(context);
        Preferences.put(context, "KEY_USER_TAGGED_FOR_KEY_FLOW", true);
        Preferences.put(context, "KEY_USER_KEYS_DETAILS", "{\"max_keys\": 3}");

        CALesson lesson = Robolectric.buildActivity(CALesson.class,
                new Intent(context, CALesson.class).putExtra("TASK_TYPE", 0).putExtra("TASK_NUMBER", 1)).setup().get();
        ShadowActivity.IntentForResult asked = shadowOf(lesson).getNextStartedActivityForResult();
        assertEquals(CAUnitReplenishKey.class.getName(), asked.intent.getComponent().getClassName());

        CAUnitReplenishKey popup = Robolectric.buildActivity(CAUnitReplenishKey.class, asked.intent).setup().get();
        popup.findViewById(R.id.coinRefilLL).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        assertEquals("refillLives", shadowOf(popup).getResultIntent().getStringExtra("actionTaken"));

        shadowOf(lesson).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(popup).getResultIntent());
        assertFalse(lesson.isFinishing());
        assertEquals(3, UserKeysDB.getNetKeyCount());
        assertEquals(-200, new DatabaseInterface(context).getUserEarningCoins(UserEarning.getUserId(context), UserEarning.EarnedVia.REFILL_LIVES, -999));
    }
}
