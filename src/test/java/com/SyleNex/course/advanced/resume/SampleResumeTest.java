package com.SyleNex.course.advanced.resume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.course.advanced.coverletter.CoverLetterPageListActivity;
import com.SyleNex.landingpage.SpecialActivityScreen;
import com.helloenglish.ielts.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CS-02: the homework tiles open the course's sample resume and cover letter; reading the resume completes its homework. */
@RunWith(RobolectricTestRunner.class)
public class SampleResumeTest {

    @Test
    public void homeworkTilesOpenTheDownloadedSamples() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the course's files, as its download leaves them
        File course = new File(context.getFilesDir(), "Downloadable Lessons/4/samples");
        course.mkdirs();
        Files.write(new File(course, "sample_resume_2.html").toPath(), "<h1>Resume</h1>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(course, "coverletter_3.html").toPath(), "<p>Dear Sir</p>".getBytes(StandardCharsets.UTF_8));
        Preferences.put(context, "DAILY_HOMEWORK", new JSONObject().put("HW", new JSONArray().put(new JSONObject()
                .put("taskType", "19").put("taskNumber", 2).put("bonusCoins", 10).put("taskCompleted", false))).toString());

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SpecialActivityScreen.openHomeWorkTask(home, 19, 2, 4);
        Intent resume = shadowOf(home).getNextStartedActivity();
        SampleResumePageListActivity sample = Robolectric.buildActivity(SampleResumePageListActivity.class, resume).setup().get();
        WebView page = sample.findViewById(R.id.resume);
        assertEquals("file:///" + new File(course, "sample_resume_2.html"), shadowOf(page).getLastLoadedUrl());
        assertTrue(new JSONObject(Preferences.get(context, "DAILY_HOMEWORK", "{}")).getJSONArray("HW").getJSONObject(0).getBoolean("taskCompleted"));
        assertEquals("10", Preferences.get(context, "DAILY_HOMEWORK_BONUS_EARNED", "0"));

        SpecialActivityScreen.openHomeWorkTask(home, 16, 3, 4);
        CoverLetterPageListActivity letter = Robolectric.buildActivity(CoverLetterPageListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("file:///" + new File(course, "coverletter_3.html"), shadowOf((WebView) letter.findViewById(R.id.resume)).getLastLoadedUrl());
    }
}
