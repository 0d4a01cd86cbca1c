/*
 * Shows the unit-test number passed in the fragment's arguments and, when the start button is
 * tapped, opens TaskTestOutStartScreen with that same number.
 */
package com.SyleNex.landingpage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.SyleNex.tasks.testout.TaskTestOutStartScreen;
import com.helloenglish.ielts.R;

import java.util.Locale;

/**
 * The page of a unit test ("EXTRA_TEST") between the lessons in LessonDetailsNew; it starts the
 * test.
 */
public class ShortTextFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_short_text, container, false);
        // The fragment must be created with arguments, since getArguments is dereferenced
        // directly; Bundle.getInt gives 0 when EXTRA_TEST is absent. The value is final so the
        // click listener below can capture it.
        final int testNumber = getArguments().getInt("EXTRA_TEST");
        ((TextView) rootView.findViewById(R.id.shortText)).setText(String.format(Locale.US, getString(R.string.unit_test_number), testNumber));
        rootView.findViewById(R.id.startTest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TaskTestOutStartScreen.class);
                // The number is passed on under the same EXTRA_TEST key it was read from.
                intent.putExtra("EXTRA_TEST", testNumber);
                startActivity(intent);
            }
        });
        return rootView;
    }
}
