/*
 * Copies the selected teacher and the hello code from the intent extras into public fields. It
 * then places TeacherLiveClassesFragmentNew in R.id.fragmentContainer.
 */
package com.SyleNex.landingpage;

import android.os.Bundle;

import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.database.entity.TeacherListDB;
import com.SyleNex.user.profile.TeacherLiveClassesFragmentNew;
import com.helloenglish.ielts.R;

/**
 * A teacher's class plans (TeacherLiveClassesFragmentNew) for the teacher in the "teacher" extra,
 * whose hello code ("helloCode") names the plans.
 */
public class CATeacherCourseActivity extends CAFragmentActivity {
    public TeacherListDB mSelectedTeacher;
    public String helloCodeVal = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);
        Bundle extras = getIntent().getExtras();
        // With no extras, mSelectedTeacher stays null and helloCodeVal stays "", so any code
        // reading these fields must handle both.
        if (extras != null) {
            mSelectedTeacher = extras.getParcelable("teacher");
            helloCodeVal = extras.getString("helloCode", "");
        }
        // The fragment is placed only on a fresh start. On recreation the restored fragment is
        // kept instead of being replaced.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, new TeacherLiveClassesFragmentNew()).commit();
        }
    }
}
