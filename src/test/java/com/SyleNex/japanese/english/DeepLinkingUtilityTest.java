package com.SyleNex.japanese.english;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.settings.rateapp.RateApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** EP-01: a web link opened as Android opens it reaches the screen its path names. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkingUtilityTest {

    private static Intent open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        DeepLinkingUtility activity = Robolectric.buildActivity(DeepLinkingUtility.class, view).setup().get();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aSettingsLinkOpensItsScreen() {
        assertEquals(RateApp.class.getName(),
                open("https://app.example/app/Settings/RateApp").getComponent().getClassName());
    }

    @Test
    public void aSettingsLinkToNoKnownScreenFallsBackToTheLandingScreen() {
        assertEquals(NewMainActivity.class.getName(),
                open("https://app.example/app/Settings/NoSuchScreen").getComponent().getClassName());
    }
}
