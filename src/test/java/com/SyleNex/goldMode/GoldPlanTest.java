/*
 * Walks the premium tab's purchase screens against a Backend started inside each test. The Gold
 * test switches to a US time zone and checks the plan price stored with the premium list. It then
 * follows the Gold card through the details screen, feature list and plan list to checkout, and
 * lets checkout end unpaid to confirm that no Gold flag or backend grant appears. The Platinum
 * test checks that the card's BUY NOW and the details screen's button both start payment options
 * for the same package. Each finally block clears the property and stops the backend.
 */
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.premium.CAPremiumDetailsActivity;
import com.SyleNex.premium.ClassCreditsTest;
import com.SyleNex.premium.Landing;
import com.SyleNex.purchase.CAPaymentActivity;
import com.SyleNex.purchase.CAPaymentOptionActivity;
import com.helloenglish.ielts.R;

import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The Gold plan (server config GOLD_PLAN_NEW, priced by the store's catalogue) is offered from the Gold card of the
 * premium tab (CAPremiumDetailsActivity -> CAGoldFeatureList -> CAGoldPlanDetails); its checkout ends unpaid, nothing is
 * granted. The Platinum card sells the Platinum plan.
 */
@RunWith(RobolectricTestRunner.class)
public class GoldPlanTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theGoldCardOffersTheStorePricedPlansButAnUnpaidCheckoutGrantsNothing() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        // The default zone is saved, then set to New York so the store prices the plans in
        // dollars. The finally block restores it so later tests keep their zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            Context context = RuntimeEnvironment.getApplication();
            Preferences.put(context, "USER_EMAIL", "gold@example.com");
            // These ClassCreditsTest helpers open the premium tab and return a plan card by index;
            // here 1 is the Gold card and 2 the Platinum card.
            NewMainActivity main = ClassCreditsTest.openPremiumTab();
            View card = ClassCreditsTest.planCard(main, 1);
            // The plan config, fetched with the premium list, is priced by the store: in dollars for a US learner.
            assertEquals("15", new JSONObject(Preferences.get(context, "GOLD_PLAN_FINAL", "")).getJSONObject("monthly").getString("price"));

            // The Gold card's details screen hands the product over to the Gold feature list.
            shadowOf(main).clearNextStartedActivities();
            // The button must be drawn before it is clicked, as a user would need to see it.
            assertTrue(WindowPicture.inkIn(main, Landing.shown(card.findViewById(R.id.viewDetails)), "gold-card") > 0);
            card.findViewById(R.id.viewDetails).performClick();
            // The details screen starts the feature list during setup, so the intent is read with
            // no further click.
            Activity tile = Robolectric.buildActivity(CAPremiumDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            Intent featureList = shadowOf(tile).getNextStartedActivity();
            assertEquals(CAGoldFeatureList.class.getName(), featureList.getComponent().getClassName());
            CAGoldFeatureList gold = Robolectric.buildActivity(CAGoldFeatureList.class, featureList).setup().get();
            // This waits up to 100 idles of about 50 ms for the feature list's live class data;
            // the assert after the loop fails if the data never arrives.
            for (int i = 0; i < 100 && Preferences.get(context, "LIVE_CLASS_DATA", "").isEmpty(); i++) {
                idle();
            }
            assertTrue(new JSONObject(Preferences.get(context, "LIVE_CLASS_DATA", "")).has("upcoming"));
            assertTrue(WindowPicture.inkIn(gold, gold.buyNow, "gold-feature-list") > 0);

            gold.buyNow.performClick();
            ShadowActivity.IntentForResult plans = shadowOf(gold).getNextStartedActivityForResult();
            assertEquals(CAGoldPlanDetails.class.getName(), plans.intent.getComponent().getClassName());

            CAGoldPlanDetails details = Robolectric.buildActivity(CAGoldPlanDetails.class, plans.intent).setup().get();
            idle();
            ListView planList = details.findViewById(R.id.planList);
            // The list shows three plans, and the first row's monthly price carries the dollar
            // sign that the US zone brings.
            assertEquals(3, planList.getAdapter().getCount());
            TextView monthly = planList.getChildAt(0).findViewById(R.id.monthlyText);
            assertTrue(monthly.getText().toString().startsWith("$"));
            assertTrue(WindowPicture.inkIn(details, monthly, "gold-plans") > 0);
            View continueButton = details.findViewById(R.id.continueButtonLayout);
            assertTrue(WindowPicture.inkIn(details, continueButton, "gold-plans") > 0);
            continueButton.performClick();
            Intent checkoutIntent = shadowOf(details).getNextStartedActivityForResult().intent;
            // Continuing with the default selection checks out the monthly Gold subscription, in
            // dollars.
            assertEquals("premium_hegold_month_subscription", checkoutIntent.getStringExtra("paymentPackage"));
            assertEquals("$", checkoutIntent.getStringExtra("currency"));

            Activity checkout = Robolectric.buildActivity(CAPaymentActivity.class, checkoutIntent).setup().get();
            // The unpaid checkout is expected to finish by itself, and up to 60 idles wait for
            // that. Its result must be anything but RESULT_OK.
            for (int i = 0; i < 60 && !checkout.isFinishing(); i++) {
                idle();
            }
            assertNotEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());
            // After an unpaid checkout, neither the local Gold flag nor a grant row on the backend
            // may appear.
            assertFalse(Preferences.get(context, "IS_GOLD_USER", false));
            assertEquals(0, backend.store.rows("grants").size());
        } finally {
            TimeZone.setDefault(zone);
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /** The Platinum card's BUY NOW and its details screen's button both open the payment of the Platinum plan. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePlatinumCardSellsThePlatinumPlan() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            NewMainActivity main = ClassCreditsTest.openPremiumTab();
            View card = ClassCreditsTest.planCard(main, 2);
            View buyNow = card.findViewById(R.id.buyNow);
            assertTrue(WindowPicture.inkIn(main, buyNow, "platinum-card") > 0);
            buyNow.performClick();
            // BUY NOW skips the details screen and goes straight to payment options.
            assertSellsPlatinum(shadowOf(main).getNextStartedActivityForResult().intent);

            // Intents still queued from the BUY NOW click are cleared, so the next read gets the
            // details screen.
            shadowOf(main).clearNextStartedActivities();
            assertTrue(WindowPicture.inkIn(main, Landing.shown(card.findViewById(R.id.viewDetails)), "platinum-card") > 0);
            card.findViewById(R.id.viewDetails).performClick();
            Activity details = Robolectric.buildActivity(CAPremiumDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            // This waits up to 100 idles for the feature list to gain children before the button
            // label is read.
            for (int i = 0; i < 100 && ((ViewGroup) details.findViewById(R.id.featureList)).getChildCount() == 0; i++) {
                idle();
            }
            TextView upgrade = details.findViewById(R.id.continueButton);
            assertEquals("Upgrade to Platinum", upgrade.getText().toString());
            assertTrue(WindowPicture.inkIn(details, upgrade, "platinum-details") > 0);
            upgrade.performClick();
            assertSellsPlatinum(shadowOf(details).getNextStartedActivityForResult().intent);
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /**
     * Both Platinum entry points must open payment options with the same product name and package.
     */
    private static void assertSellsPlatinum(Intent payment) {
        assertEquals(CAPaymentOptionActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals("HelloEnglishPlatinum", payment.getStringExtra("productName"));
        assertEquals("he_platinum_pro_plan_3_month_subscription", payment.getStringExtra("paymentPackage"));
    }

    /**
     * This drains the main thread's posted work, then sleeps 50 ms so background threads can post
     * more; callers loop over it to poll.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }
}
