package com.SyleNex.premium.allcourses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;

import com.SyleNex.common.VersionFetchService;
import com.SyleNex.common.WindowPicture;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.views.SlidingTabLayout;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.AllCourses;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.premium.Landing;
import com.SyleNex.purchase.CAPaymentActivity;
import com.SyleNex.purchase.CAPaymentOptionActivity;
import com.helloenglish.ielts.R;

import java.time.Duration;
import java.util.TimeZone;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

/**
 * The courses tab (PremiumCourseFragment, nothing stored yet) asks the server for the interactive courses; a
 * course is stored only with its Play store price (the store stand-in's catalogue prices the offered course). Its tile
 * opens the course, whose locked unit leads a learner who has neither bought it nor Pro to the course paywall. Enrolled
 * from its About tab, the learner rates the course; bought, the course is no longer offered for its price (nor on the
 * tasks bar once the learner unenrols), and its About tab lists the review.
 */
@RunWith(RobolectricTestRunner.class)
public class InteractiveCoursesTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theOfferedCourseIsStoredWithItsStorePrice() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        TimeZone zone = TimeZone.getDefault();
        try {
            Context context = RuntimeEnvironment.getApplication();
            Preferences.put(context, "USER_EMAIL", "learner@example.com");
            JSONObject offered = new JSONObject(CAServerInterface.callPHPActionSync(context, "getInteractiveCoursesList",
                    CAServerParameter.from("premium_course", "true", "category", "teacher_course", "email", "learner@example.com")));
            assertTrue(offered.getJSONObject("success").getJSONObject("data").length() > 0);

            // the server config, as onboarding asks for it, brings the Pro plan the course paywall prices
            VersionFetchService.enqueueWork(context, new Intent().putExtra("key", "PRO_PLAN"));
            for (int i = 0; i < 100 && Preferences.get(context, "KEY_PRO_PLAN", "").isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            // the landing screen's courses tab, with no stored course, has them fetched
            NewMainActivity landing = Robolectric.buildActivity(NewMainActivity.class).setup().get();
            landing.findViewById(R.id.tab_courses).performClick();
            assertTrue(landing.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof PremiumCourseFragment);
            for (int i = 0; i < 600 && Preferences.get(context, "KEY_PREMIUM_DATAFETCHER_FETCHEDDATE", "").isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            for (int i = 0; i < 600 && AllCourses.getAll().isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }

            assertEquals(1, AllCourses.getAll().size());
            assertEquals("job_interview_english", AllCourses.getAll().get(0).coursePaymentPackage);

            // the tab lists the course as a tile (its card is the row the adapter sizes), drawn with its title
            RecyclerView courses = landing.findViewById(R.id.courseList);
            for (int i = 0; i < 600 && (courses == null || courses.getChildCount() == 0); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
                courses = landing.findViewById(R.id.courseList);
            }
            TextView title = courses.getChildAt(0).findViewById(R.id.tileTitle);
            assertEquals(AllCourses.getAll().get(0).courseTitle, title.getText().toString());
            assertTrue(WindowPicture.inkIn(landing, title, "all-courses-tab") > 0);

            // the tile is what the learner taps: it is drawn with its price, and opens the course
            View tile = courses.getChildAt(0);
            assertTrue(WindowPicture.inkIn(landing, tile.findViewById(R.id.price), "all-courses-tab") > 0);
            tile.performClick();
            PremiumCourseDetailsActivity details = Robolectric.buildActivity(PremiumCourseDetailsActivity.class,
                    started(landing, PremiumCourseDetailsActivity.class)).setup().get();

            // the course's units come from its download; a learner who has not bought it (and is not Pro) who taps one
            // meets the course paywall, which offers the course at its price and Pro
            RecyclerView units = details.findViewById(R.id.courseTaskList);
            for (int i = 0; i < 600 && units.getChildCount() == 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertTrue(WindowPicture.inkIn(details, details.findViewById(R.id.heading), "course-about") > 0);
            View tasksTab = ((SlidingTabLayout) details.findViewById(R.id.sliding_tab_layout)).tabStrip.getChildAt(1);
            assertTrue(WindowPicture.inkIn(details, tasksTab, "course-units") > 0);
            tasksTab.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(WindowPicture.inkIn(details, units.getChildAt(0).findViewById(R.id.title), "course-units") > 0);
            units.getChildAt(0).performClick();
            PayWallActivity paywall = Robolectric.buildActivity(PayWallActivity.class, started(details, PayWallActivity.class)).setup().get();
            TextView buyCourse = paywall.findViewById(R.id.pro_plan);
            String storePrice = new JSONObject(AllCourses.getAll().get(0).actualPriceDetails).getString("price");
            assertTrue(buyCourse.getText().toString(), buyCourse.getText().toString().startsWith("Buy this course for ")
                    && buyCourse.getText().toString().endsWith(" " + storePrice));
            assertTrue(WindowPicture.inkIn(paywall, buyCourse, "course-paywall") > 0);
            assertTrue(WindowPicture.inkIn(paywall, paywall.findViewById(R.id.pro_purchase), "course-paywall") > 0);

            // back on the About tab the learner enrols: the tab turns to the enrolled one, with the rating row; three stars
            // and a review are kept
            ((SlidingTabLayout) details.findViewById(R.id.sliding_tab_layout)).tabStrip.getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View about = details.courseDetailsFragment.rootView;
            assertTrue(WindowPicture.inkIn(details, about.findViewById(R.id.enrollButton), "course-about") > 0);
            about.findViewById(R.id.enrollButton).performClick();
            for (int i = 0; i < 600 && !about.findViewById(R.id.postPurchaseLayout).isShown(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertEquals("Successfully enrolled for this course", ShadowToast.getTextOfLatestToast());
            assertFalse(about.findViewById(R.id.enrollButton).isShown());
            ViewGroup stars = about.findViewById(R.id.userRating);
            assertTrue(WindowPicture.inkIn(details, Landing.shown(stars), "course-rating") > 0);
            // (on a device east of GMT)
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
            ((ViewGroup) stars.getChildAt(2)).getChildAt(0).performClick();
            ((EditText) about.findViewById(R.id.myReview)).setText("Clear answers to the usual questions");
            about.findViewById(R.id.submit).performClick();
            for (int i = 0; i < 600 && backend.store.rows("courseReviews").isEmpty(); i++) {
                Thread.sleep(50);
            }
            // the learner buys the course by card (the test answers as the card gateway): the About tab no longer offers
            // it for its price
            about.findViewById(R.id.buyNow_postEnroll).performClick();
            Intent options = shadowOf(details).getNextStartedActivityForResult().intent;
            CAPaymentOptionActivity ways = Robolectric.buildActivity(CAPaymentOptionActivity.class, options).setup().get();
            ListView list = ways.findViewById(R.id.paymentList);
            list.performItemClick(list.getChildAt(0), 0, 0);
            Intent checkout = shadowOf(ways).getNextStartedActivityForResult().intent;
            CAPaymentActivity payment = Robolectric.buildActivity(CAPaymentActivity.class, checkout).setup().get();
            for (int i = 0; i < 600 && !payment.paymentInProgress; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            payment.onPaymentSuccess("pay_0001");
            for (int i = 0; i < 600 && !payment.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            shadowOf(ways).receiveResult(checkout, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
            shadowOf(details).receiveResult(options, shadowOf(ways).getResultCode(), shadowOf(ways).getResultIntent());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(1, backend.store.rows("grants").size());
            assertFalse(about.findViewById(R.id.buyNow_postEnroll).isShown());
            assertFalse(about.findViewById(R.id.buyNowPrice).isShown());
            // the About tab, refreshed with the bought course's download, lists the review among the course's reviews, by the
            // learner (as the server knows them) and just written
            RecyclerView reviews = about.findViewById(R.id.reviewsList);
            // (the purchase's refresh may bind the list again: the row drawn is the one checked)
            TextView review = null;
            int ink = 0;
            for (int i = 0; i < 300 && ink == 0; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
                if (reviews.getChildCount() > 0) {
                    review = reviews.getChildAt(0).findViewById(R.id.review);
                    ink = WindowPicture.inkIn(details, Landing.shown(review), "course-reviews");
                }
            }
            assertEquals(1, reviews.getAdapter().getItemCount());
            assertEquals("Clear answers to the usual questions", review.getText().toString());
            assertEquals("learner", ((TextView) reviews.getChildAt(0).findViewById(R.id.userName)).getText().toString());
            String written = ((TextView) reviews.getChildAt(0).findViewById(R.id.time)).getText().toString();
            assertTrue(written, written.endsWith(" ago"));
            assertTrue(ink > 0);

            // unenrolled again (as the menu's Unenroll does), the bought course's tasks bar offers enrolment, not the price
            details.enrollCourse(0);
            View bar = details.taskListFragment.rootView;
            for (int i = 0; i < 600 && !bar.findViewById(R.id.enrollButtonList).isShown(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            tasksTab.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(WindowPicture.inkIn(details, bar.findViewById(R.id.enrollButtonList), "course-bought-tasks") > 0);
            assertFalse(bar.findViewById(R.id.buyNowPrice).isShown());
        } finally {
            TimeZone.setDefault(zone);
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /** The intent that started the next activity of the given class, past the popups started before it. */
    private static Intent started(Activity screen, Class<?> type) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        while (next != null && !type.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull(type.getSimpleName() + " started", next);
        return next;
    }
}
