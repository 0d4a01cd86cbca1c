package com.SyleNex.settings.rateapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.referral.refer.InviteFriends;
import com.SyleNex.settings.SettingsPanel;
import com.SyleNex.suggestions.Suggestions;
import com.helloenglish.ielts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Rating the app from its popup, and the suggestions panel that offers one suggestion at a time. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RateAppTest {

    /** The settings panel's "Rate the app": "rate now" marks the app rated, credits the rating reward and opens the store listing. */
    @Test
    public void ratingNowOpensTheStoreListingAndCreditsTheReward() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RateApp screen = Robolectric.buildActivity(RateApp.class, SettingsPanel.open("RateApp")).setup().get();
        assertTrue(WindowPicture.inkIn(screen, screen.findViewById(R.id.header1), "rate-app") > 0);
        assertTrue(WindowPicture.inkIn(screen, screen.findViewById(R.id.rateLater), "rate-app") > 0);
        assertTrue(WindowPicture.inkIn(screen, screen.findViewById(R.id.rateNow), "rate-app") > 0);

        screen.findViewById(R.id.rateNow).performClick();

        assertTrue(Preferences.get(context, "USER_RATED_APP", false));
        String userId = UserEarning.getUserId(context);
        assertTrue(new DatabaseInterface(context).getUserEarning(userId) > 0);
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + context.getPackageName()), store.getData());
        assertTrue(screen.isFinishing());
    }

    /**
     * The settings panel's "Suggestions" shows one panel at a time in its rotation: first the rating (its buttons
     * drawn, the login and invite buttons hidden), the next time the invitation, whose "invite now" opens InviteFriends.
     */
    @Test
    public void theSuggestionsShowOnePanelAtATime() throws Exception {
        Intent open = SettingsPanel.open(Suggestions.class);
        Suggestions rate = Robolectric.buildActivity(Suggestions.class, open).setup().get();
        assertTrue(WindowPicture.inkIn(rate, rate.findViewById(R.id.rateNow), "suggestion-rate") > 0);
        assertTrue(WindowPicture.inkIn(rate, rate.findViewById(R.id.rateLater), "suggestion-rate") > 0);
        assertEquals(View.GONE, rate.inviteFriendsScrollView.getVisibility());
        assertEquals(0, WindowPicture.inkIn(rate, rate.findViewById(R.id.login_now), "suggestion-rate"));
        rate.findViewById(R.id.rateLater).performClick();
        assertTrue(rate.isFinishing());

        Suggestions invite = Robolectric.buildActivity(Suggestions.class, open).setup().get();
        assertEquals(View.GONE, invite.rateUsScrollView.getVisibility());
        assertTrue(WindowPicture.inkIn(invite, invite.findViewById(R.id.invite_now), "suggestion-invite") > 0);
        assertTrue(WindowPicture.inkIn(invite, invite.findViewById(R.id.dismis_popup), "suggestion-invite") > 0);
        invite.findViewById(R.id.invite_now).performClick();
        assertEquals(InviteFriends.class.getName(), shadowOf(invite).getNextStartedActivity().getComponent().getClassName());
    }
}
