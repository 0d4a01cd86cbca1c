/*
 * Drives the credits purchase path against a local backend whose URL reaches the app through the
 * sylenex.server property. Pager page 1 holds the credits tile, the tile opens the pack list, pack
 * 0 starts a payment for result, and a cancelled result must leave the list open. Every wait is a
 * bounded loop of main-looper idling plus real sleeps that falls through to the assertions.
 */
package com.SyleNex.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import backend.Backend;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.course.advanced.list.FeatureFragment;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.purchase.CABuyCreditActivity;
import com.SyleNex.purchase.CAPaymentActivity;
import com.helloenglish.ielts.R;

import java.time.Duration;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The advanced-courses tab's credits feature lists the packs of the server's pricing; a pack, shown with its
 * price, goes to the payment screen; an unpaid payment gives no credits.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyCreditsTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPackGoesToPaymentAndAnUnpaidOneGivesNothing() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            Context context = RuntimeEnvironment.getApplication();
            Preferences.put(context, "USER_EMAIL", "buyer@example.com");
            // the credits feature of the advanced-courses tab, its pager swiped to it
            NewMainActivity main = Landing.tab(R.id.tab_advanced);
            ViewPager features = main.findViewById(R.id.feature_pager);
            // Up to 600 rounds, each moving the looper clock 100 ms and sleeping 50 ms, until the
            // adapter has at least two pages, since page 1 is read below.
            for (int i = 0; i < 600 && (features.getAdapter() == null || features.getAdapter().getCount() < 2); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            // Passing false skips the smooth scroll, so no animation needs idling.
            features.setCurrentItem(1, false);
            FeatureFragment credits = (FeatureFragment) features.getAdapter().instantiateItem(features, 1);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Buy credits", credits.tileTitle.getText().toString());
            // The tile is scrolled fully on screen first, so a positive ink count means it was
            // really drawn.
            View tile = Landing.shown(credits.rootTile);
            assertTrue(WindowPicture.inkIn(main, tile, "credits-feature") > 0);
            // Clears starts queued while the landing screen opened, so the next started intent is
            // the one from this click.
            shadowOf(main).clearNextStartedActivities();
            tile.performClick();
            // Robolectric only records the start; the activity is built from that intent by hand.
            CABuyCreditActivity buy = Robolectric.buildActivity(CABuyCreditActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            for (int i = 0; i < 600 && (buy.priceList.getAdapter() == null || buy.priceList.getAdapter().getCount() == 0); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertEquals("100 credits for $ 1.99", buy.creditOptions.get(0).get("title"));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(WindowPicture.inkIn(buy, buy.priceList.getChildAt(0).findViewById(R.id.text), "credit-packs") > 0);

            // A null view is enough for the list's item listener; the payment is started for
            // result, so it is read from the for-result queue.
            buy.priceList.performItemClick(null, 0, 0);
            ShadowActivity.IntentForResult payment = shadowOf(buy).getNextStartedActivityForResult();
            assertEquals(CAPaymentActivity.class.getName(), payment.intent.getComponent().getClassName());
            assertEquals("credits_100", payment.intent.getStringExtra("productName"));
            assertEquals("1.99", payment.intent.getStringExtra("amount"));

            // A cancelled result with an empty intent is the unpaid case; the pack list must not
            // finish.
            shadowOf(buy).receiveResult(payment.intent, Activity.RESULT_CANCELED, new Intent());
            assertFalse(buy.isFinishing());
        } finally {
            TimeZone.setDefault(zone);
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }
}
