package com.SyleNex.goldMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import backend.Backend;

import com.SyleNex.common.preferences.Preferences;
import com.helloenglish.ielts.R;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * PM-03: the Gold screen loads the live classes from the server; Buy opens the plan choice, whose plans and prices
 * come from the Play store. The store stand-in has no catalogue, so no plan is offered and nothing can be bought.
 */
@RunWith(RobolectricTestRunner.class)
public class GoldPlanTest {

    @Test
    public void withoutTheStoresPricesNoGoldPlanCanBeBought() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            Preferences.put(context, "USER_EMAIL", "gold@example.com");
            CAGoldFeatureList gold = Robolectric.buildActivity(CAGoldFeatureList.class).setup().get();
            for (int i = 0; i < 100 && Preferences.get(context, "LIVE_CLASS_DATA", "").isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertTrue(new JSONObject(Preferences.get(context, "LIVE_CLASS_DATA", "")).has("upcoming"));

            gold.buyNow.performClick();
            ShadowActivity.IntentForResult plans = shadowOf(gold).getNextStartedActivityForResult();
            assertEquals(CAGoldPlanDetails.class.getName(), plans.intent.getComponent().getClassName());
            shadowOf(gold).getNextStartedActivity();

            CAGoldPlanDetails details = Robolectric.buildActivity(CAGoldPlanDetails.class, plans.intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            details.findViewById(R.id.continueButtonLayout).performClick();

            assertNull(shadowOf(details).getNextStartedActivity());
            assertFalse(Preferences.get(context, "IS_GOLD_USER", false));
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }
}
