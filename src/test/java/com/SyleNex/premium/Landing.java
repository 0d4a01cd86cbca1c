package com.SyleNex.premium;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.japanese.english.LauncherActivity;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.landingpage.SpecialActivityScreen;
import com.SyleNex.landingpage.SpecialTabCarousalAdapter;
import com.google.firebase.FirebaseApp;
import com.helloenglish.ielts.R;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A set-up learner's way into the premium and career screens: the app starts (LauncherActivity), the landing screen
 * opens, and the learner taps a tab or the toolbar's special activities.
 */
public final class Landing {
    private Landing() {
    }

    /** The landing screen the launcher opens for a learner who chose a course and saw the start screens. */
    public static NewMainActivity open() {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "HAVE_SELECTED_COURSE_INITIALLY", true);
        Preferences.put(context, "HAVE_SEEN_NEW_STARTUP_SCREEN", true);
        FirebaseApp.initializeApp(context);
        Intent landing = shadowOf(Robolectric.buildActivity(LauncherActivity.class).setup().get()).getNextStartedActivity();
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, landing).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** The landing screen with the tab of tabId (R.id.tab_premium, tab_advanced...) tapped. */
    public static NewMainActivity tab(int tabId) {
        NewMainActivity main = open();
        main.findViewById(tabId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The view, its screen scrolled to show it whole. */
    public static View shown(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /** The special activities screen that the landing toolbar's icon opens, once its first tiles are in. */
    public static SpecialActivityScreen special() throws InterruptedException {
        NewMainActivity main = open();
        main.findViewById(R.id.specialIcon).performClick();
        SpecialActivityScreen screen = Robolectric.buildActivity(SpecialActivityScreen.class, shadowOf(main).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 600 && screen.tiles.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }

    /** The special screen's tile at index, scrolled into the window (the list loads its next page as it reaches its end). */
    public static View tile(SpecialActivityScreen screen, int index) throws InterruptedException {
        RecyclerView.ViewHolder holder = null;
        for (int i = 0; i < 200 && holder == null; i++) {
            screen.recyclerView.scrollToPosition(Math.min(index, screen.tiles.size() - 1));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(20);
            if (index < screen.tiles.size() && !"loadingTile".equals(screen.tiles.get(index).type)) {
                holder = screen.recyclerView.findViewHolderForAdapterPosition(index);
            }
        }
        return holder.itemView;
    }

    /** The card at position of the carousel tile at index, scrolled into the window. */
    public static View carouselCard(SpecialActivityScreen screen, int index, int position) throws InterruptedException {
        SpecialTabCarousalAdapter.HomeworkViewHolder card = null;
        for (int i = 0; i < 100 && card == null; i++) {
            RecyclerView carousel = tile(screen, index).findViewById(R.id.homeworkcarousal_recycler_view);
            carousel.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            card = (SpecialTabCarousalAdapter.HomeworkViewHolder) carousel.findViewHolderForAdapterPosition(position);
        }
        return card.getOuterContainer(card);
    }
}
