/*
 * Follows a customLink deep link. DeepLinkingUtility is built with the VIEW intent, and the intent
 * it starts must target CommonWebViewActivity. Building that activity loads the page, and the test
 * reads the loaded URL back from the WebView's shadow.
 */
package com.SyleNex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.japanese.english.DeepLinkingUtility;
import com.helloenglish.ielts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A shared customLink opens its page inside the app, with the learner's details appended. */
@RunWith(RobolectricTestRunner.class)
public class CommonWebViewTest {

    @Test
    public void aCustomLinkOpensThePageInTheAppsWebView() {
        Context context = RuntimeEnvironment.getApplication();
        // The first name is stored first, so it appears as name=Asha in the loaded URL.
        Preferences.put(context, "USER_FIRSTNAME", "Asha");
        // The customLink scheme wraps the full https address, and the page URL must begin with
        // that address.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("customLink://https://events.example/quiz?id=7"));
        Intent open = shadowOf(Robolectric.buildActivity(DeepLinkingUtility.class, link).setup().get()).getNextStartedActivity();
        assertEquals(CommonWebViewActivity.class.getName(), open.getComponent().getClassName());

        CommonWebViewActivity page = Robolectric.buildActivity(CommonWebViewActivity.class, open).setup().get();

        String loaded = shadowOf((WebView) page.findViewById(R.id.myWebView)).getLastLoadedUrl();
        // The page address already has ?id=7, so the details follow with &; passing loaded as the
        // message prints the whole URL on failure.
        assertTrue(loaded, loaded.startsWith("https://events.example/quiz?id=7&name=Asha&"));
        assertTrue(loaded, loaded.contains("&source=android"));
    }
}
