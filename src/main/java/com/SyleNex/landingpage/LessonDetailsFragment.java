/*
 * Shows one lesson's page from its fragment arguments and, for an unlocked lesson, starts it
 * through wrapperUtility.launchTask. onCreateView expects arguments to be set; a fragment made
 * without them throws a NullPointerException here. The title, description and badge come straight
 * from the Bundle, and a missing "image" falls back to the default badge. The click listener
 * captures the same Bundle, so the lesson number, organization and position it launches with are
 * the ones the page was built from.
 */
package com.SyleNex.landingpage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.SyleNex.tasks.testout.wrapperUtility;
import com.helloenglish.ielts.R;

/**
 * One lesson's page in LessonDetailsNew: its title, badge and description; an unlocked lesson can
 * be started from here.
 */
public class LessonDetailsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lesson_details_page, container, false);
        final Bundle arguments = getArguments();
        ((TextView) rootView.findViewById(R.id.lessonTitle)).setText(arguments.getString("title"));
        ((TextView) rootView.findViewById(R.id.lessonDescription)).setText(arguments.getString("description"));
        ((ImageView) rootView.findViewById(R.id.lessonBadge)).setImageResource(arguments.getInt("image", R.drawable.badge_png));
        // When the lesson is locked, the start button is hidden and the locked notice is shown.
        // The listener below is still attached, but a GONE view cannot be tapped.
        View startButton = rootView.findViewById(R.id.startLesson);
        if (arguments.getBoolean("isLock", false)) {
            startButton.setVisibility(View.GONE);
            rootView.findViewById(R.id.lessonLocked).setVisibility(View.VISIBLE);
        }
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // lessonNumber, org and position are read when the tap happens, from the Bundle
                // captured above. A key that is missing reads as 0.
                wrapperUtility.launchTask(getActivity(), 0, arguments.getInt("lessonNumber"), arguments.getInt("org"), 0, false, false, "", "", 0, arguments.getInt("position"), null, 0, false, false);
            }
        });
        return rootView;
    }
}
