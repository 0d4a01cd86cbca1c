package com.SyleNex.landingpage;

import android.os.Bundle;

import com.SyleNex.app.CAFragmentActivity;
import com.helloenglish.ielts.R;

/**
 * The teachers list (TeacherListFragment) on a screen of its own, for a lesson's or a course's
 * live class; the intent's extras (organization, position, selectedTopicId, location, isHW) go to
 * the fragment.
 */
public class TeacherListFragmentActivity extends CAFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        if (savedInstanceState == null) {
            Bundle arguments = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            arguments.putBoolean("isCalledFromActivity", true);
            TeacherListFragment fragment = new TeacherListFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
        }
    }
}
