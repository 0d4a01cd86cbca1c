package com.SyleNex.goldMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import backend.Backend;

import com.SyleNex.common.VersionFetchService;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.premium.CAPremiumDetailsActivity;
import com.SyleNex.purchase.CAPaymentActivity;
import com.helloenglish.ielts.R;

import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * PM-03: the Gold plan (server config GOLD_PLAN_NEW, priced by the store's catalogue) is offered from the Gold tile
 * (CAPremiumDetailsActivity -> CAGoldFeatureList -> CAGoldPlanDetails); its checkout ends unpaid, nothing is granted.
 */
@RunWith(RobolectricTestRunner.class)
public class GoldPlanTest {

    @Test
    public void theGoldTileOffersTheStorePricedPlansButAnUnpaidCheckoutGrantsNothing() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            Context context = RuntimeEnvironment.getApplication();
            Preferences.put(context, "USER_EMAIL", "gold@example.com");
            // The plan config, as onboarding asks for it; its prices come from the store.
            VersionFetchService.enqueueWork(context, new Intent().putExtra("key", "GOLD_PLAN_NEW"));
            for (int i = 0; i < 100 && Preferences.get(context, "GOLD_PLAN_FINAL", "").isEmpty(); i++) {
                idle();
            }
            assertEquals("15", new JSONObject(Preferences.get(context, "GOLD_PLAN_FINAL", "")).getJSONObject("monthly").getString("price"));

            // The Gold tile opens the details screen for the product, which hands over to the Gold feature list.
            Activity tile = Robolectric.buildActivity(CAPremiumDetailsActivity.class,
                    new Intent(context, CAPremiumDetailsActivity.class).putExtra("product", "HelloEnglishGold")).setup().get();
            Intent featureList = shadowOf(tile).getNextStartedActivity();
            assertEquals(CAGoldFeatureList.class.getName(), featureList.getComponent().getClassName());
            CAGoldFeatureList gold = Robolectric.buildActivity(CAGoldFeatureList.class, featureList).setup().get();
            for (int i = 0; i < 100 && Preferences.get(context, "LIVE_CLASS_DATA", "").isEmpty(); i++) {
                idle();
            }
            assertTrue(new JSONObject(Preferences.get(context, "LIVE_CLASS_DATA", "")).has("upcoming"));

            gold.buyNow.performClick();
            ShadowActivity.IntentForResult plans = shadowOf(gold).getNextStartedActivityForResult();
            assertEquals(CAGoldPlanDetails.class.getName(), plans.intent.getComponent().getClassName());

            CAGoldPlanDetails details = Robolectric.buildActivity(CAGoldPlanDetails.class, plans.intent).setup().get();
            idle();
            assertEquals(3, ((ListView) details.findViewById(R.id.planList)).getAdapter().getCount());
            details.findViewById(R.id.continueButtonLayout).performClick();
            Intent checkoutIntent = shadowOf(details).getNextStartedActivityForResult().intent;
            assertEquals("premium_hegold_month_subscription", checkoutIntent.getStringExtra("paymentPackage"));

            Activity checkout = Robolectric.buildActivity(CAPaymentActivity.class, checkoutIntent).setup().get();
            for (int i = 0; i < 60 && !checkout.isFinishing(); i++) {
                idle();
            }
            assertNotEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());
            assertFalse(Preferences.get(context, "IS_GOLD_USER", false));
            assertEquals(0, backend.store.rows("grants").size());
        } finally {
            TimeZone.setDefault(zone);
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }
}
