/*
 * Pager tile for one premium course from the "courseObject" argument. It shows the title,
 * description, unit count, and either "purchased" or the price. A tap opens
 * CAPremiumCourseActivity for a result with code 512. When that returns RESULT_OK, only the price
 * label switches to purchased; the course object is not reloaded.
 */
package com.SyleNex.course.advanced.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.SyleNex.common.CAUtility;
import com.SyleNex.course.advanced.CAPremiumCourseActivity;
import com.SyleNex.database.entity.PremiumCourse;
import com.SyleNex.tasks.CAFragment;
import com.helloenglish.ielts.R;

import java.util.Locale;
import java.util.TimeZone;

/** A tile of the advanced-courses pager ("courseObject"); a tap opens the course. */
public class CourseFragment extends CAFragment {
    public PremiumCourse course;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.special_course_fragment, container, false);
        // With no arguments or no course, the bare layout is returned with no text set and no
        // click listener.
        course = getArguments() != null ? (PremiumCourse) getArguments().getParcelable("courseObject") : null;
        if (course == null) {
            return view;
        }
        // Same time-zone rule as CAPremiumCourseActivity, so the tile's price matches the detail
        // screen's.
        boolean india = "india".equalsIgnoreCase(CAUtility.getCountry(TimeZone.getDefault()));
        ((TextView) view.findViewById(R.id.tileTitle)).setText(course.courseTitle);
        ((TextView) view.findViewById(R.id.tileDescription)).setText(course.courseDescription);
        ((TextView) view.findViewById(R.id.units)).setText(String.format(Locale.US, getString(R.string.course_units), course.courseUnitCount));
        ((TextView) view.findViewById(R.id.price)).setText(course.courseStatus == 1 ? getString(R.string.purchased)
                : india ? course.courseCurrency + "\u00A0" + course.coursePrice : course.internationalCourseCurrency + "\u00A0" + course.internationalCoursePrice);
        view.findViewById(R.id.rootTile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CAPremiumCourseActivity.class);
                intent.putExtra("courseObject", course);
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(intent, 512);
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // getView can be null if the view was destroyed before the result arrived; then the label
        // is left alone.
        if (requestCode == 512 && resultCode == android.app.Activity.RESULT_OK && getView() != null) {
            ((TextView) getView().findViewById(R.id.price)).setText(R.string.purchased);
        }
    }

    /**
     * The tile does nothing when the pager's scroll state changes.
     */
    @Override
    public void pageScrollStateChanged() {
    }
}
