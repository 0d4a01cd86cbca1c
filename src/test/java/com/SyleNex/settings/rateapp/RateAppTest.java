package com.SyleNex.settings.rateapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.japanese.english.DeepLinkingUtility;
import com.helloenglish.ielts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SE-06: "rate now" marks the app rated, credits the rating reward and opens the store listing. */
@RunWith(RobolectricTestRunner.class)
public class RateAppTest {

    @Test
    public void ratingNowOpensTheStoreListingAndCreditsTheReward() {
        Context context = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/app/Settings/RateApp"));
        Intent open = shadowOf(Robolectric.buildActivity(DeepLinkingUtility.class, link).setup().get()).getNextStartedActivity();
        RateApp screen = Robolectric.buildActivity(RateApp.class, open).setup().get();

        screen.findViewById(R.id.rateNow).performClick();

        assertTrue(Preferences.get(context, "USER_RATED_APP", false));
        String userId = UserEarning.getUserId(context);
        assertTrue(new DatabaseInterface(context).getUserEarning(userId) > 0);
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + context.getPackageName()), store.getData());
        assertTrue(screen.isFinishing());
    }
}
