package com.SyleNex.landingpage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.SyleNex.popups.AttendenceBonusPopup;
import com.helloenglish.ielts.R;

import org.robolectric.Robolectric;

/** The user's way into a practice game: the landing screen, its Practice tab, the card of a title. */
public final class PracticeCards {

    /** Taps the card titled title on the landing screen's Practice tab; answers the screen it starts. */
    public static Intent tap(String title) {
        NewMainActivity landing = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        landing.tabStrip.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Practice practice = (Practice) landing.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        int position = 0;
        while (!title.equals(practice.cards.get(position).get("title"))) {
            position++;
        }
        practice.recyclerView.scrollToPosition(position);
        practice.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        practice.recyclerView.layout(0, 0, 480, 800);
        practice.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent started;
        do {
            started = shadowOf(landing).getNextStartedActivity();
        } while (started != null && AttendenceBonusPopup.class.getName().equals(started.getComponent().getClassName()));
        return started;
    }

    /** Taps the card titled title and builds the screen it starts, which must be a screen. */
    public static <T extends Activity> T open(String title, Class<T> screen) {
        Intent started = tap(title);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }
}
