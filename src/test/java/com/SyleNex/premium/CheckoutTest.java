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

import backend.Backend;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.purchase.CAPaymentActivity;
import com.android.billingclient.api.BillingClient;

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
import org.robolectric.shadows.ShadowToast;

/**
 * PM-04: a Play checkout of the Pro plan ends unpaid (the store stand-in sells nothing): no plan is granted. When the
 * learner pays in the store's sheet (the test records the purchase), the plan is granted and no error follows.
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
    public void anUnpaidCheckoutGrantsNothing() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "USER_EMAIL", "buyer@example.com");
        Intent intent = new Intent(context, CAPaymentActivity.class)
                .putExtra("amount", "9.99").putExtra("internationalAmount", "9.99").putExtra("eventPrice", "9.99")
                .putExtra("currencyISO", "USD").putExtra("productName", "HelloEnglishPro").putExtra("description", "Hello English Pro")
                .putExtra("paymentPackage", "hello_english_pro_12").putExtra("validity", "12 months").putExtra("location", "test");
        Activity checkout = Robolectric.buildActivity(CAPaymentActivity.class, intent).setup().get();
        for (int i = 0; i < 600 && !checkout.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertFalse(Preferences.get(context, "IS_PRO_USER", false));
        assertEquals(0, backend.store.rows("grants").size());
        assertNotEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());

        ShadowToast.reset();
        BillingClient.recordTestPurchase(BillingClient.SkuType.INAPP, new JSONObject().put("orderId", "GPA.0001").put("productId", "hello_english_pro_12")
                .put("purchaseToken", "token-0001").put("purchaseState", 1).put("acknowledged", false).put("purchaseTime", System.currentTimeMillis()).toString());
        Activity paid = Robolectric.buildActivity(CAPaymentActivity.class, intent).setup().get();
        for (int i = 0; i < 600 && !paid.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(paid).getResultCode());
        assertTrue(Preferences.get(context, "IS_PRO_USER", false));
        assertEquals(1, backend.store.rows("grants").size());
        assertFalse(ShadowToast.showedToast("Invalid Transaction"));
    }
}
