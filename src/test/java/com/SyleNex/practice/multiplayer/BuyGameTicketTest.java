package com.SyleNex.practice.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.purchase.CAPaymentOptionActivity;
import com.helloenglish.ielts.R;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/** The ticket count opens the ticket packs on sale; a paid pack goes to the payment options with its price, which list the ways to pay. */
@RunWith(RobolectricTestRunner.class)
public class BuyGameTicketTest {
    private Backend backend;
    private TimeZone zone;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        // A learner in India pays in rupees through the payment options screen.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    }

    @After
    public void stopBackend() {
        TimeZone.setDefault(zone);
        System.clearProperty("sylenex.server");
        backend.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aPaidPackGoesToPaymentWithItsPrice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "USER_HELLO_CODE", "ME");
        Intent start = new Intent(context, ChallengesDetailActivity.class).putExtra("gameType", "spellathon");
        ChallengesDetailActivity challenges = Robolectric.buildActivity(ChallengesDetailActivity.class, start).setup().get();
        LinearLayout packs = challenges.findViewById(R.id.paymentList);
        // The ticket count opens the sheet once the ticket summary has come.
        waitFor(() -> challenges.ticketCount >= 0 && packs.getChildCount() > 0);
        challenges.findViewById(R.id.ticketLayout).performClick();
        assertEquals(View.VISIBLE, challenges.findViewById(R.id.ticketBuyLayout).getVisibility());
        assertEquals(3, packs.getChildCount());
        View pack = packs.getChildAt(1);
        assertEquals("20 Tickets", ((TextView) pack.findViewById(R.id.buyTicketText)).getText().toString());
        assertEquals("Rs. 49", ((TextView) pack.findViewById(R.id.newPrice)).getText().toString());
        // a pack on offer shows its struck-through price apart from its price
        shadowOf(Looper.getMainLooper()).idle();
        View offer = packs.getChildAt(2);
        assertEquals(View.VISIBLE, offer.findViewById(R.id.oldPrice).getVisibility());
        assertTrue(offer.findViewById(R.id.oldPrice).getRight() < offer.findViewById(R.id.newPrice).getLeft());

        pack.performClick();
        Intent payment = shadowOf(challenges).getNextStartedActivity();
        assertEquals(CAPaymentOptionActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals("49", payment.getStringExtra("amount"));
        assertEquals("tickets_20", payment.getStringExtra("paymentPackage"));

        // the payment options screen lists the ways to pay in India
        CAPaymentOptionActivity options = Robolectric.buildActivity(CAPaymentOptionActivity.class, payment).setup().get();
        ListView ways = options.findViewById(R.id.paymentList);
        waitFor(() -> ways.getChildCount() > 0);
        assertTrue(((TextView) ways.getChildAt(0).findViewById(R.id.itemText)).getText().length() > 0);
    }

    @Test
    public void ticketsEarnedByAnAdAreKeptWhenTheAwardCannotBeSent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "USER_HELLO_CODE", "ME");
        Intent start = new Intent(context, ChallengesDetailActivity.class).putExtra("gameType", "spellathon");
        ChallengesDetailActivity challenges = Robolectric.buildActivity(ChallengesDetailActivity.class, start).setup().get();
        // the ad was watched, but the award request fails; it waits in the queue for the next sync
        System.setProperty("sylenex.server", "http://127.0.0.1:1");
        challenges.buyGameTicket.postTicketAward("5", 1);
        waitFor(() -> Preferences.get(context, "UNSYNCED_URLS", "").contains("ADS_BONUS"));
        assertTrue(Preferences.get(context, "UNSYNCED_URLS", "").contains("ADS_BONUS"));
    }
}
