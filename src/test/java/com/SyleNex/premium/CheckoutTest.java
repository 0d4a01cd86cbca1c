package com.SyleNex.premium;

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

import backend.Backend;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.proMode.CAProFeatureFragmentListActivity;
import com.SyleNex.purchase.CAPaymentActivity;
import com.android.billingclient.api.BillingClient;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The Play checkout of the Pro plan, from the Pro card of the premium tab, ends unpaid (the store stand-in sells
 * nothing): no plan is granted. When the learner pays in the store's sheet (the test records the purchase), the plan
 * is granted and no error follows.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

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
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anUnpaidCheckoutGrantsNothing() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            Context context = RuntimeEnvironment.getApplication();
            Preferences.put(context, "USER_EMAIL", "buyer@example.com");
            Intent intent = proCheckout(Landing.tab(R.id.tab_premium));
            Activity checkout = pay(intent);

            assertFalse(Preferences.get(context, "IS_PRO_USER", false));
            assertEquals(0, backend.store.rows("grants").size());
            assertNotEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());

            ShadowToast.reset();
            recordStorePurchase(intent);
            Activity paid = pay(intent);
            assertEquals(Activity.RESULT_OK, shadowOf(paid).getResultCode());
            assertTrue(Preferences.get(context, "IS_PRO_USER", false));
            assertEquals(1, backend.store.rows("grants").size());
            assertEquals("no toast, such as Invalid Transaction, after the purchase", 0, ShadowToast.shownToastCount());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The payment the Pro screen's continue button starts, reached from the Pro card's details on the premium tab. */
    public static Intent proCheckout(NewMainActivity main) throws Exception {
        Activity pro = proScreen(main);
        shadowOf(Looper.getMainLooper()).idle();
        View continueButton = pro.findViewById(R.id.continueButton);
        assertTrue(WindowPicture.inkIn(pro, continueButton, "pro-screen-continue") > 0);
        continueButton.performClick();
        Intent payment = shadowOf(pro).getNextStartedActivityForResult().intent;
        assertEquals(CAPaymentActivity.class.getName(), payment.getComponent().getClassName());
        return payment;
    }

    /** The Pro screen, opened from the Pro card's details on the premium tab. */
    public static Activity proScreen(NewMainActivity main) throws Exception {
        View card = ClassCreditsTest.planCard(main, 0);
        shadowOf(main).clearNextStartedActivities();
        assertTrue(WindowPicture.inkIn(main, Landing.shown(card.findViewById(R.id.viewDetails)), "pro-card") > 0);
        card.findViewById(R.id.viewDetails).performClick();
        Activity details = Robolectric.buildActivity(CAPremiumDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        return Robolectric.buildActivity(CAProFeatureFragmentListActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
    }

    /** The learner pays in the store's sheet: the purchase that the next billing flow of the checkout's product ends in. */
    public static void recordStorePurchase(Intent checkout) throws Exception {
        BillingClient.recordTestPurchase(BillingClient.SkuType.SUBS, new JSONObject().put("orderId", "GPA.0001").put("productId", checkout.getStringExtra("paymentPackage"))
                .put("purchaseToken", "token-0001").put("purchaseState", 1).put("acknowledged", false).put("purchaseTime", System.currentTimeMillis()).toString());
    }

    /** The payment screen of the checkout, once it has closed. */
    public static Activity pay(Intent checkout) throws InterruptedException {
        Activity payment = Robolectric.buildActivity(CAPaymentActivity.class, checkout).setup().get();
        for (int i = 0; i < 600 && !payment.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return payment;
    }
}
