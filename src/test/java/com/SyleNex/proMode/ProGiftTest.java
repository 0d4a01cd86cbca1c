package com.SyleNex.proMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.core.widget.NestedScrollView;

import backend.Backend;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.premium.ClassCreditsTest;
import com.SyleNex.premium.CheckoutTest;
import com.SyleNex.premium.Landing;
import com.SyleNex.purchase.CAPaymentActivity;
import com.helloenglish.ielts.R;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Pro bought as a gift, from the Pro card of the premium tab: a friend is picked from those the user follows,
 * checked, and the payment names them, in the learner's currency; unpaid, nothing is granted.
 */
@RunWith(RobolectricTestRunner.class)
public class ProGiftTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGiftGoesToTheCheckedFriendAndUnpaidGivesNothing() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            Context context = RuntimeEnvironment.getApplication();
            Preferences.put(context, "USER_EMAIL", "giver@example.com");
            CAServerInterface.callPHPActionSync(context, "addFollower", CAServerParameter.from("email", "giver@example.com", "value1", "RAVI02"));

            // The Pro card's details open the Pro screen, whose gift link opens it again as a gift
            Activity pro = CheckoutTest.proScreen(ClassCreditsTest.openPremiumTab());
            View giftLink = pro.findViewById(R.id.purchaseGiftTitle);
            // below the features and plans
            ((NestedScrollView) pro.findViewById(R.id.mainScroll)).scrollTo(0, ((View) giftLink.getParent()).getTop());
            assertTrue(WindowPicture.inkIn(pro, giftLink, "pro-screen") > 0);
            giftLink.performClick();
            Intent next = shadowOf(pro).getNextStartedActivity();
            assertEquals(CAProFeatureListNew.class.getName(), next.getComponent().getClassName());
            CAProFeatureListNew proNew = Robolectric.buildActivity(CAProFeatureListNew.class, next).setup().get();
            next = shadowOf(proNew).getNextStartedActivity();
            CAProFeatureFragmentListActivity gift = Robolectric.buildActivity(CAProFeatureFragmentListActivity.class, next).setup().get();

            AutoCompleteTextView friendInput = gift.findViewById(R.id.friendEmail);
            for (int i = 0; i < 600 && friendInput.getAdapter() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertEquals(1, friendInput.getAdapter().getCount());
            while (shadowOf(gift).getNextStartedActivityForResult() != null) {
                // the screens opened on the way here
            }
            friendInput.getOnItemClickListener().onItemClick(null, null, 0, 0);
            // the friend is checked with the server (checkIfHEUser) behind the progress overlay
            for (int i = 0; i < 600 && gift.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            shadowOf(Looper.getMainLooper()).idle();
            // the screen scrolls down to the card by itself, though not always as far (its scroll races the
            // keyboard's focus change and the check's answer): the learner scrolls on to what is left below
            assertTrue(WindowPicture.inkIn(gift, Landing.shown(gift.findViewById(R.id.userHelloCode)), "pro-gift") > 0);
            View continueButton = gift.findViewById(R.id.continueButton);
            assertTrue(WindowPicture.inkIn(gift, Landing.shown(continueButton), "pro-gift") > 0);
            continueButton.performClick();
            ShadowActivity.IntentForResult payment = shadowOf(gift).getNextStartedActivityForResult();
            assertEquals(CAPaymentActivity.class.getName(), payment.intent.getComponent().getClassName());
            assertEquals("RAVI02", payment.intent.getStringExtra("friendMail"));
            // a US learner pays in dollars, as the store prices the plan
            assertEquals("$", payment.intent.getStringExtra("currency"));
            assertTrue(payment.intent.getStringExtra("description").startsWith("$"));

            shadowOf(gift).receiveResult(payment.intent, Activity.RESULT_CANCELED, new Intent());
            assertFalse(Preferences.get(context, "IS_PRO_USER", false));
            assertEquals(0, backend.store.rows("grants").size());
        } finally {
            TimeZone.setDefault(zone);
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }
}
