package com.SyleNex.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;

import com.SyleNex.common.CAPhoneNumberActivity;
import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.lessons.FirstStart;
import com.SyleNex.premium.credits.P2Credit;
import com.SyleNex.premium.credits.P2CreditsManager;
import com.SyleNex.premium.credits.P2CreditsUpdateListener;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.time.Duration;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The classes the server gave the user are the live tab's class credits (P2CreditsManager), and the premium tab's plans. */
@RunWith(RobolectricTestRunner.class)
public class ClassCreditsTest {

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
    public void awardedClassesAreTheCreditsLeft() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "USER_EMAIL", "learner@example.com");
        CAServerInterface.callPHPActionSync(context, "awardClasses",
                CAServerParameter.from("email", "learner@example.com", "classType", P2Credit.KeyPrivateClasses, "classesCount", "2"));

        final Object[] answer = new Object[1];
        P2CreditsUpdateListener listener = new P2CreditsUpdateListener() {
            @Override
            public void onCreditsUpdate(Set<P2Credit> credits, String errorMsg) {
                answer[0] = errorMsg == null ? credits : errorMsg;
            }
        };
        P2CreditsManager.shared().fetch(listener);
        for (int i = 0; i < 600 && answer[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertNotNull(answer[0]);
        assertEquals(2, P2CreditsManager.shared().get(P2Credit.KeyPrivateClasses).left());
    }

    /** The premium tab shows a card for each plan and the plans page, each card with its price and BUY NOW. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePremiumTabShowsThePlans() throws Exception {
        NewMainActivity main = openPremiumTab();
        PremiumFragment tab = (PremiumFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        for (int i = 0; i < 600 && tab.planListLayout.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(3, tab.planListLayout.getChildCount());
        assertTrue(tab.planFragment.isAdded());

        // The Pro card of the plans page: the plan's store price (its threeMonthly plan), features and BUY NOW, drawn.
        View pro = planCard(main, 0);
        TextView price = pro.findViewById(R.id.priceText);
        assertTrue(price.getText().length() > 0);
        assertTrue(WindowPicture.inkIn(main, price, "premium-tab") > 0);
        assertTrue(WindowPicture.inkIn(main, ((ViewGroup) pro.findViewById(R.id.offerDescriptionDetailLayout)).getChildAt(1), "premium-tab") > 0);
        assertTrue(WindowPicture.inkIn(main, pro.findViewById(R.id.buyNow), "premium-tab") > 0);
    }

    /** The premium tab of a learner who opens it from the landing screen. */
    public static NewMainActivity openPremiumTab() {
        return Landing.tab(R.id.tab_premium);
    }

    /** The plans page's card at position, once the plans and their store prices are in, scrolled into view. */
    public static View planCard(NewMainActivity main, int position) throws InterruptedException {
        PremiumFragment tab = (PremiumFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        View card = null;
        for (int i = 0; i < 600 && (card == null || ((TextView) card.findViewById(R.id.priceText)).getText().length() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            RecyclerView cards = tab.planFragment == null ? null : tab.planFragment.planListView;
            if (cards != null && cards.getAdapter() != null && cards.getAdapter().getItemCount() > position) {
                cards.scrollToPosition(position);
                card = cards.getLayoutManager().findViewByPosition(position);
            }
        }
        return card;
    }

    /** The premium tab's "more plans" below the plans page, once it leads somewhere, scrolled into view. */
    public static View morePlans(NewMainActivity main) throws InterruptedException {
        View morePlans = main.findViewById(R.id.morePlans);
        for (int i = 0; i < 600 && (main.findViewById(R.id.talktous) == null || !morePlans.hasOnClickListeners()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return Landing.shown(morePlans);
    }

    /** On the premium tab, "more plans" opens the plans screen and "talk to us" asks for the phone number first. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePremiumTabsMorePlansAndTalkToUsLinksOpen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FirstStart.chooseCourse();
        Preferences.put(context, "USER_EMAIL", "learner@example.com");
        NewMainActivity landing = openPremiumTab();
        View morePlans = morePlans(landing);
        assertTrue(WindowPicture.inkIn(landing, morePlans, "premium-tab-links") > 0);
        morePlans.performClick();
        assertEquals(CAPremiumActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        assertTrue(WindowPicture.inkIn(landing, Landing.shown(landing.findViewById(R.id.talktous)), "premium-tab-links") > 0);
        landing.findViewById(R.id.talktous).performClick();
        assertEquals(CAPhoneNumberActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
    }
}
