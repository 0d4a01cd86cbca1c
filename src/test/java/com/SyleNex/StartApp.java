package com.SyleNex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;

import com.SyleNex.japanese.english.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README, "Start the app"): starts the backend stand-in, points the app at it,
 * launches LauncherActivity under Robolectric, follows the screens it opens and prints the screen
 * reached and its visible text. Not a test of its own (Surefire runs it only when named).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            Activity screen = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            // a request with no screen of the app (a permission dialog over the course choice) ends the way
            for (int hops = 0; hops < 5 && (next = shadowOf(screen).getNextStartedActivity()) != null && next.getComponent() != null; hops++) {
                System.out.println("-> " + next.getComponent().getClassName());
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("Screen reached: " + screen.getClass().getName());
            printText(screen.getWindow().getDecorView());
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    private static void printText(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
