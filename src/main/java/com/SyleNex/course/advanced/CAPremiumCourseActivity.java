/*
 * Shows one premium course from the "courseObject" extra: its title, its content (or its
 * description when the content is not a valid string) and a price chosen by whether the device
 * time zone maps to India. Buy opens a payment screen for a result. On RESULT_OK the course gets
 * status 1, is saved through PremiumCourse.updateCourse and is set as this activity's result under
 * "courseObject". showStatus then swaps Buy for Start and starts CACourseDownloadService.
 * showStatus and buy read the course field, which onCreate sets or else finishes before either can
 * run.
 */
package com.SyleNex.course.advanced;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.PremiumCourse;
import com.SyleNex.download.CACourseDownloadService;
import com.SyleNex.purchase.CAPaymentActivity;
import com.SyleNex.purchase.CAPaymentOptionActivity;
import com.SyleNex.tasks.TaskLauncher;
import com.helloenglish.ielts.R;

import java.util.TimeZone;

/**
 * An advanced course ("courseObject"): its description and price, bought on the payment screen.
 * A bought course (status 1) has its content downloaded and starts at its first lesson; the
 * changed course goes back to the caller as "courseObject".
 */
public class CAPremiumCourseActivity extends CAActivity {
    /**
     * Request code that onActivityResult checks for; CourseFragment opens this screen with the
     * same value 512.
     */
    private static final int PAYMENT_REQUEST = 512;

    public PremiumCourse course;
    /**
     * True when CAUtility.getCountry of the default time zone equals "india", ignoring case; it
     * picks the domestic price, currency and payment screen over the international ones.
     */
    public boolean india;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_course);
        course = getIntent().getParcelableExtra("courseObject");
        // Every later step reads course, so without the extra the screen closes before any view is
        // filled.
        if (course == null) {
            finish();
            return;
        }
        // The country comes from the device time zone, not from the locale.
        india = "india".equalsIgnoreCase(CAUtility.getCountry(TimeZone.getDefault()));
        ((TextView) findViewById(R.id.heading)).setText(course.courseTitle);
        ((TextView) findViewById(R.id.description)).setText(CAUtility.isValidString(course.content) ? course.content : course.courseDescription);
        ((TextView) findViewById(R.id.priceText)).setText(india ? course.courseCurrency + " " + course.coursePrice
                : course.internationalCourseCurrency + " " + course.internationalCoursePrice);
        findViewById(R.id.buyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy();
            }
        });
        findViewById(R.id.startButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start opens TaskLauncher at task number 1, type 0, for the course's organisation
                // id.
                Intent intent = new Intent(CAPremiumCourseActivity.this, TaskLauncher.class);
                intent.putExtra(TaskLauncher.EXTRA_TASK_NUMBER, 1);
                intent.putExtra(TaskLauncher.EXTRA_TASK_TYPE, 0);
                intent.putExtra("organization", course.organisationId);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        // This also runs for a course already bought on entry, so each time the screen is created
        // Start shows and the download service is started again.
        showStatus();
    }

    public final void showStatus() {
        // Only status 1 counts as bought; any other value shows Buy and starts no download.
        boolean bought = course.courseStatus == 1;
        findViewById(R.id.buyButton).setVisibility(bought ? View.GONE : View.VISIBLE);
        findViewById(R.id.startButton).setVisibility(bought ? View.VISIBLE : View.GONE);
        if (bought) {
            // The download service receives only the course name.
            Intent download = new Intent(this, CACourseDownloadService.class);
            download.putExtra("courseName", course.courseName);
            startService(download);
        }
    }

    public final void buy() {
        String price = india ? course.coursePrice : course.internationalCoursePrice;
        // India goes to CAPaymentOptionActivity, every other country straight to
        // CAPaymentActivity.
        Intent intent = new Intent(this, india ? CAPaymentOptionActivity.class : CAPaymentActivity.class);
        intent.putExtra("amount", price);
        intent.putExtra("internationalAmount", course.internationalCoursePrice);
        intent.putExtra("eventPrice", price);
        // India sends "INR" instead of courseCurrency. For example, India gives amount coursePrice
        // with "INR", elsewhere internationalCoursePrice with internationalCourseCurrency;
        // "internationalAmount" always carries the international price.
        intent.putExtra("currencyISO", india ? "INR" : course.internationalCourseCurrency);
        intent.putExtra("location", "AdvancedCourse");
        intent.putExtra("description", course.courseTitle);
        intent.putExtra("productName", course.courseName);
        intent.putExtra("paymentPackage", course.coursePaymentPackage);
        startActivityForResult(intent, PAYMENT_REQUEST);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled payment or another request code changes nothing and sets no result, so the
        // caller gets the default RESULT_CANCELED.
        if (requestCode == PAYMENT_REQUEST && resultCode == RESULT_OK) {
            course.courseStatus = 1;
            PremiumCourse.updateCourse(course);
            // setResult only records the result; the screen stays open until the user leaves it.
            setResult(RESULT_OK, new Intent().putExtra("courseObject", course));
            showStatus();
        }
    }
}
