/*
 * The advanced tab of NewMainActivity is opened against a local Backend, and the test waits until
 * the downloaded catalogue fills the pagers. It checks two services stored and shown and three
 * features shown. It also checks that "more courses" opens a drawn grid of course tiles, and that
 * the feature list still has all three populated tiles after the activity is recreated. Each wait
 * idles the main looper for 100 ms of virtual time and sleeps 50 ms of real time, up to 600
 * rounds, so that both delayed main-thread work and the background download can progress.
 */
package com.SyleNex.course.advanced.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;

import androidx.viewpager.widget.ViewPager;

import backend.Backend;

import com.SyleNex.common.WindowPicture;
import com.SyleNex.database.entity.PremiumListTable;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.premium.Landing;
import com.helloenglish.ielts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The advanced-courses tab downloads the paid catalogue and shows its services and features; "more courses" lists the course tiles. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedCoursesTabTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTabShowsTheCatalogueFromTheServer() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            NewMainActivity main = Landing.tab(R.id.tab_advanced);
            SpecialCourseNew2 tab = (SpecialCourseNew2) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            ViewPager services = tab.getView().findViewById(R.id.service_pager);
            // The adapter can still be null or empty until the catalogue arrives, and both cases
            // keep the loop going.
            for (int i = 0; i < 600 && (services.getAdapter() == null || services.getAdapter().getCount() == 0); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }

            // Two services rows in PremiumListTable show that the catalogue was saved locally as
            // well as put in the pager.
            assertEquals(2, PremiumListTable.getAll("services").size());
            assertEquals(2, services.getAdapter().getCount());
            assertEquals(3, ((ViewPager) tab.getView().findViewById(R.id.feature_pager)).getAdapter().getCount());

            // "more courses" opens the course tiles
            View more = Landing.shown(tab.getView().findViewById(R.id.moreCourse));
            assertTrue(WindowPicture.inkIn(main, more, "advanced-tab") > 0);
            more.performClick();
            // Robolectric does not launch the intent that the click started, so
            // CourseDetailsListActivity is built from it here.
            CourseDetailsListActivity courses = Robolectric.buildActivity(CourseDetailsListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            GridView tiles = courses.findViewById(R.id.gridView);
            assertTrue(tiles.getChildCount() > 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the loading cover goes
            TextView title = tiles.getChildAt(0).findViewById(R.id.tileTitle);
            // The first tile's title must hold text and must be drawn after the loading cover has
            // gone.
            assertTrue(title.getText().length() > 0);
            assertTrue(WindowPicture.inkIn(courses, title, "advanced-courses") > 0);
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theFeatureListKeepsItsTilesWhenTurned() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            NewMainActivity main = Landing.tab(R.id.tab_advanced);
            SpecialCourseNew2 tab = (SpecialCourseNew2) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            ViewPager features = tab.getView().findViewById(R.id.feature_pager);
            // The wait is on the feature pager, because moreFeature is clicked right after it and
            // the feature list is what is tested.
            for (int i = 0; i < 600 && (features.getAdapter() == null || features.getAdapter().getCount() == 0); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            tab.getView().findViewById(R.id.moreFeature).performClick();
            // setup takes the list through create, start and resume, so recreate below works on a
            // fully started activity.
            ActivityController<FeatureDetailsListActivity> list = Robolectric.buildActivity(FeatureDetailsListActivity.class, shadowOf(main).getNextStartedActivity()).setup();

            list.recreate(); // as a rotation does

            LinearLayout tiles = list.get().findViewById(R.id.list);
            // The recreated activity must show three tile rows, and each row must have children of
            // its own.
            assertEquals(3, tiles.getChildCount());
            for (int i = 0; i < tiles.getChildCount(); i++) {
                assertTrue(((ViewGroup) tiles.getChildAt(i)).getChildCount() > 0);
            }
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }
}
