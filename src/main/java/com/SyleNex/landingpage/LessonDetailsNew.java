/*
 * Shows every entry of the shared lesson list as a swipeable page, starting on the lesson named by
 * the launching intent. onCreate resolves the start page and loads lesson image mappings, then
 * setupViewPager attaches an adapter. The adapter's getItem builds a lesson detail page for
 * level_type 0 entries and a short text page for the rest. lessonCount is cached from the static
 * Lessons list while getItem reads that list live, so its length and order must stay fixed while
 * the screen is open.
 */
package com.SyleNex.landingpage;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.tasks.entity.Level;
import com.helloenglish.ielts.R;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class LessonDetailsNew extends CAFragmentActivity {
    public ViewPager viewPager;
    public int lessonCount, origin;
    public int currentPosition;
    public JSONObject lessonImageMappings;

    public final void setupViewPager () {
        MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
        // Keeps five pages on each side of the current one alive; the jump to currentPosition is
        // made without animation.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPosition, false);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_details_new);

        // The enter transition waits until startPostponedEnterTransition is called.
        postponeEnterTransition();

        viewPager = ((ViewPager) findViewById(R.id.viewPager));
        lessonCount = Lessons.getLessonList().length();

        Bundle bundle = getIntent().getExtras();
        // Without extras nothing below runs, so no adapter is set on the pager.
        if (bundle != null) {
            currentPosition = bundle.getInt("position", 0);
            origin = bundle.getInt("org", 0);

            // lessonNumber overrides position: the loop looks for the level_type 0 entry whose
            // Level has that number, so lessonNumber 3 stored at index 4 opens page 4; if none
            // matches, the position extra stands.
            int lessonNumber = bundle.getInt("lessonNumber", 1);
            int orgPosition = currentPosition;
            JSONArray levels = Lessons.getLessonList();
            for (int i = 0; i < lessonCount; i++) {
                JSONObject jsonObject = levels.optJSONObject(i);
                int type = jsonObject.optInt("level_type");
                if (type == 0) {
                    Level level = (Level) jsonObject.opt("level_lesson");
                    if (lessonNumber == level.getLevelNumber()) {
                        orgPosition = i;
                        break;
                    }
                }
            }

            currentPosition = orgPosition;

            lessonImageMappings = new JSONObject();
            try {
                // Only origin 0 loads mappings; other origins keep the empty object, whose lookups
                // return null and leave every page on badge_png. If the loaded mappings lack a
                // Lesson key, the field becomes null, which getItem handles.
                if (origin == 0) {   // Lesson
                    lessonImageMappings = CAUtility.getLessonImageMappings(getApplicationContext());
                    lessonImageMappings = lessonImageMappings.optJSONObject("Lesson");
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }

            setupViewPager();
        }
    }

    public class MyAdapter extends FragmentStatePagerAdapter {
        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return lessonCount;
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment;
            JSONObject jsonObject = Lessons.getLessonList().optJSONObject(i);
            int levelType = jsonObject.optInt("level_type");
            Bundle bundle = new Bundle();

            if (levelType == 0) {
                fragment = new LessonDetailsFragment();

                Level data = (Level) jsonObject.opt("level_lesson");

                boolean isLock = data.isLocked();
                int levelNumber = data.getLevelNumber();
                // Locale.US keeps the number's digits in Western form whatever the device locale.
                String title = String.format(Locale.US, getString(R.string.lesson_details_lesson_number), data.getLevelNumber());

                JSONObject currentLessonImageMapping;
                // A null mappings field yields an empty object, whose optString default resolves
                // badge_png through getIdentifier; getIdentifier returns 0 when no drawable has
                // the named image.
                if (lessonImageMappings == null) {
                    currentLessonImageMapping = new JSONObject();
                } else {
                    currentLessonImageMapping = lessonImageMappings.optJSONObject(String.valueOf(levelNumber));
                }

                int resId = R.drawable.badge_png;

                if (currentLessonImageMapping != null) {
                    String imageName = currentLessonImageMapping.optString("imagename", "badge_png");
                    resId = getResources().getIdentifier(imageName, "drawable", getPackageName());
                }

                bundle.putBoolean("isLock", isLock);
                bundle.putInt("lessonNumber", levelNumber);
                bundle.putInt("org", origin);
                bundle.putInt("position", i);
                bundle.putString("title", title);
                bundle.putInt("image", resId);
                bundle.putString("description", data.getLevelName());
            } else {
                fragment = new ShortTextFragment();
                // testNumber plus one equals i / 25 with integer division: page 24 gives 0 and
                // page 50 gives 2.
                int testNumber = (i / 25) - 1;
                bundle.putInt("EXTRA_TEST", testNumber + 1);
            }
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
