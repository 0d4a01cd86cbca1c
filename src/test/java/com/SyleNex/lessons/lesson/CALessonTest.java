package com.SyleNex.lessons.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.tts.CATTSUtility;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.common.WindowPicture;
import com.SyleNex.landingpage.LessonDetails;
import com.SyleNex.landingpage.LessonsTab;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.lessons.FirstStart;
import com.SyleNex.lessons.slides.base.JumbleSlide;
import com.SyleNex.lessons.slides.base.NativeLessonAdSlide;
import com.SyleNex.lessons.slides.base.TextOptionsSlide;
import com.SyleNex.lessons.slides.base.TitleSlide;
import com.SyleNex.lessons.slides.base.TypingSlide;
import com.SyleNex.lessons.slides.slide.CASlide;
import com.SyleNex.lessons.slides.slide.CASlideLoader;
import com.SyleNex.lessons.slides.templates.ImageNativeOptionsListenTemplate;
import com.SyleNex.lessons.slides.templates.PronunciationTemplate;
import com.SyleNex.lessons.slides.templates.TipTemplate;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.tasks.TaskLauncher;
import com.helloenglish.ielts.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import backend.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CALessonTest {

    /** After the first start, lesson 1 of the Lessons tab, its details' lesson card; the lesson plays to its end. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void aNewLearnersFirstLessonPlaysToItsEndAndRecordsItsScore() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a signed-in learner: the coins are kept under the learner's e-mail, whatever the device registration does meanwhile
        Preferences.put(context, "USER_EMAIL", "learner@example.com");
        FirstStart.chooseCourse();
        CALesson lesson = openFromTheLessonsTab(context, 1);
        int wrongOnPurpose = 1;
        for (int page = 0; page < 30 && !lesson.completed; page++) {
            idle(0);
            CASlide slide = lesson.getCurrentSlide();
            if (slide instanceof TextOptionsSlide) {
                TextOptionsSlide options = (TextOptionsSlide) slide;
                // One question is answered wrong first, then right: only the first try scores.
                if (wrongOnPurpose-- > 0) {
                    // the pager has scrolled the question in
                    idle(1000);
                    assertTrue(WindowPicture.inkIn(lesson, options.cards[0].findViewById(R.id.text_card_text), "lesson-1-question") > 0);
                    tapCard(options, false);
                    idle(CALesson.RESULT_BANNER_DURATION + 1000);
                }
                tapCard(options, true);
            } else if (slide instanceof TypingSlide) {
                TypingSlide typing = (TypingSlide) slide;
                typing.answerInput.setText(typing.correctAnswer);
                lesson.findViewById(R.id.check_button).performClick();
            }
            idle(CALesson.RESULT_BANNER_DURATION + 1000);
            assertTrue("continue on page " + page, lesson.continueButton.isEnabled());
            if (page == 0) {
                assertTrue(WindowPicture.inkIn(lesson, lesson.continueButton, "lesson-1-continue") > 0);
            }
            lesson.continueButton.performClick();
        }

        assertTrue(lesson.completed);
        assertEquals(View.VISIBLE, lesson.endPopupLayout.getVisibility());
        int questions = lesson.lesson.getQuestionCount();
        assertEquals((questions - 1) * lesson.perQuestionCoins, lesson.earnedCoins);
        DatabaseInterface db = new DatabaseInterface(context);
        assertEquals(lesson.earnedCoins, db.getUserEarningCoins(UserEarning.getUserId(context), UserEarning.EarnedVia.LEARN_LESSON, 1));
        assertTrue(new DailyTask(context, Defaults.getInstance(context)).isTaskCompleted("L-1"));
    }

    /** Lesson 26 comes with unit 1's package, which the first start's downloader fetches; it then plays. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void lessonTwentySixIsDownloadedAndPlays() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            FirstStart.chooseCourse();
            FirstStart.downloadLessons();
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
        // a learner who passed unit 1's test (as CAQuiz records it) goes on with lesson 26
        Preferences.put(context, "USER_CURRENTDAY", 26);
        CALesson lesson = openFromTheLessonsTab(context, 26);
        for (int page = 0; page < 5 && !(lesson.getCurrentSlide() instanceof TipTemplate); page++) {
            idle(CALesson.RESULT_BANNER_DURATION);
            lesson.continueButton.performClick();
        }
        idle(1000);
        TipTemplate tip = (TipTemplate) lesson.getCurrentSlide();
        assertEquals("Village", tip.heading.getText().toString());
        assertTrue(WindowPicture.inkIn(lesson, tip.rows.getChildAt(0), "lesson-26") > 0);
        lesson.continueButton.performClick();
        idle(0);
        TextOptionsSlide question = (TextOptionsSlide) lesson.getCurrentSlide();
        tapCard(question, true);
        idle(CALesson.RESULT_BANNER_DURATION + 1000);
        assertTrue(lesson.lastCheckResult());
    }

    /** The landing start fetches the day's lesson ad set: lesson 1 then shows its intro ad on the title slide and an in-lesson ad at its tenth place. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test
    public void aLessonShowsTheLessonAdSetsIntroAndInLessonAds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Preferences.put(context, "USER_EMAIL", "learner@example.com");
        Backend backend = Backend.start();
        System.setProperty("sylenex.server", backend.url());
        try {
            FirstStart.chooseCourse();
            FirstStart.landing();
            File image = new File(context.getFilesDir(), "NativeAds/images/english-club.png");
            for (int i = 0; i < 200 && !image.exists(); i++) {
                idle(50);
            }
            CALesson lesson = openFromTheLessonsTab(context, 1);
            idle(1000);
            TitleSlide title = (TitleSlide) lesson.getCurrentSlide();
            assertTrue(title.adTitleView.getText().toString().contains("the English Club"));
            assertTrue(WindowPicture.inkIn(lesson, title.adTitleView, "lesson-1-intro-ad") > 0);
            // the pager turns to the tenth place as continue does
            lesson.slideViewer.setCurrentItem(10, false);
            idle(1000);
            NativeLessonAdSlide ad = (NativeLessonAdSlide) lesson.getCurrentSlide();
            assertEquals("Speak with other learners at the English Club", ad.adTitleView.getText().toString());
            assertTrue(WindowPicture.inkIn(lesson, ad.adTitleView, "lesson-1-ad") > 0);
            assertTrue(WindowPicture.inkIn(lesson, ad.adImageView, "lesson-1-ad-image") > 0);
            assertTrue(lesson.continueButton.isEnabled());
        } finally {
            System.clearProperty("sylenex.server");
            backend.stop();
        }
    }

    /** The Lessons tab, the lesson's row, its details screen's lesson card, the task launcher: the lesson it opens. */
    private static CALesson openFromTheLessonsTab(Context context, int number) throws Exception {
        // With animations off the tab opens the lesson's own details screen.
        Settings.Global.putFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
        NewMainActivity main = LessonsTab.open();
        LessonsTab.tapLesson(main, number);
        Intent started;
        do {
            started = shadowOf(main).getNextStartedActivity();
        } while (!LessonDetails.class.getName().equals(started.getComponent().getClassName()));
        LessonDetails details = Robolectric.buildActivity(LessonDetails.class, started).setup().get();
        idle(0);
        View card = details.findViewById(R.id.lessonContainer);
        assertTrue(WindowPicture.inkIn(details, card.findViewById(R.id.description), "lesson-details-" + number) > 0);
        card.performClick();
        TaskLauncher launcher = Robolectric.buildActivity(TaskLauncher.class, shadowOf(details).getNextStartedActivity()).setup().get();
        Intent opened = null;
        for (int i = 0; i < 100 && opened == null; i++) {
            idle(0);
            opened = shadowOf(launcher).getNextStartedActivity();
        }
        assertEquals(CALesson.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(CALesson.class, opened).setup().get();
    }

    /** On a narrow phone the word-order question's words take three option rows; they are laid out once. */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w180dp")
    @Test
    public void lessonThreesWordOrderQuestionIsAnsweredByTappingTheWordsInOrder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FirstStart.chooseCourse();
        Intent task = new Intent(context, TaskLauncher.class).putExtra("TASK_TYPE", 0).putExtra("TASK_NUMBER", 3).putExtra("organization", 0);
        Intent opened = shadowOf(Robolectric.buildActivity(TaskLauncher.class, task).setup().get()).getNextStartedActivity();
        CALesson lesson = Robolectric.buildActivity(CALesson.class, opened).setup().visible().get();
        // The pager turns to the word-order page (slide 07) as continue does; frames come only as the test's
        // clock moves, so rows that ask for layout after every layout are seen, not run without end.
        int page = 0;
        while (!"07".equals(lesson.lesson.getSlides().optString(page))) {
            page++;
        }
        boolean framesPaused = ShadowChoreographer.isPaused();
        ShadowChoreographer.setPaused(true);
        try {
            lesson.slideViewer.setCurrentItem(page, false);
            idle(1000);
        } finally {
            ShadowChoreographer.setPaused(framesPaused);
        }
        JumbleSlide slide = (JumbleSlide) lesson.getCurrentSlide();
        assertEquals(3, slide.optionContainer.getChildCount());
        assertFalse("the option rows ask for another layout", slide.optionContainer.isLayoutRequested());
        // the words slide in
        idle(1000);
        // The learner taps the option chips in the answer's order; each flies to the answer rows.
        for (String word : slide.correctAnswer.split(" ")) {
            TextView chip = null;
            for (int row = 0; row < slide.optionContainer.getChildCount(); row++) {
                LinearLayout chips = (LinearLayout) slide.optionContainer.getChildAt(row);
                for (int i = 0; i < chips.getChildCount(); i++) {
                    TextView candidate = (TextView) chips.getChildAt(i);
                    if (candidate.getVisibility() == View.VISIBLE && candidate.getText().toString().equalsIgnoreCase(word)) {
                        chip = candidate;
                    }
                }
            }
            chip.performClick();
            idle(500);
        }
        // The right order presses check by itself.
        idle(CALesson.RESULT_BANNER_DURATION + 1000);
        assertEquals(slide.correctAnswer.toUpperCase(), slide.selectedAnswer);
        assertTrue(lesson.lastCheckResult());
        assertTrue(lesson.continueButton.isEnabled());
        assertEquals(lesson.perQuestionCoins, lesson.earnedCoins);
    }

    /** A Hindi learner's picture question in Hindi is read aloud in the Hindi voice, not the English one. */
    @Config(shadows = CALessonTest.VoiceOfEachWord.class)
    @Test
    public void aNativeLanguagePictureQuestionIsReadInTheLearnersOwnVoice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FirstStart.chooseCourse();
        // the device speaks English (India) and Hindi
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en", "IN"));
        ShadowTextToSpeech.addLanguageAvailability(new Locale("hi"));
        CATTSUtility.initTTS(context);
        shadowOf(CATTSUtility.textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        CALesson lesson = openLesson(context, 3);
        // lesson 3's slide 07 is a picture question in Hindi
        setSlide(lesson, 7, "ImageNativeOptionsListenTemplate", "{\"question\": \"\u0917\u093e\u0928\u093e\", \"options\": [[\"song\", \"\"], [\"table\", \"\"]], \"answer\": 1}");
        lesson.slideViewer.setCurrentItem(pageOf(lesson, "07"), false);
        idle(1000);
        assertTrue(lesson.getCurrentSlide() instanceof ImageNativeOptionsListenTemplate);
        assertEquals("hi: \u0917\u093e\u0928\u093e", VoiceOfEachWord.spoken.get(VoiceOfEachWord.spoken.size() - 1));
    }

    /** A pronunciation slide plays its model reading, the audio file its options row names, when it is shown. */
    @Test
    public void aPronunciationSlidePlaysItsModelReadingWhenShown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FirstStart.chooseCourse();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        File reading = new File(context.getFilesDir(), "Downloadable Lessons/good-morning.mp3");
        Files.write(reading.toPath(), new byte[]{1});
        CALesson lesson = openLesson(context, 3);
        setSlide(lesson, 7, "PronunciationTemplate", "{\"question\": \"Say it\", \"options\": [[\"good-morning.mp3\", \"Good morning\"]]}");
        lesson.slideViewer.setCurrentItem(pageOf(lesson, "07"), false);
        idle(500);
        assertTrue(lesson.getCurrentSlide() instanceof PronunciationTemplate);
        assertNotNull("nothing played", lesson.soundPlayer);
        assertEquals(DataSource.toDataSource(context, Uri.fromFile(reading)), shadowOf(lesson.soundPlayer).getDataSource());
    }

    /** The text-to-speech engine of this host, which also notes the voice each text was spoken in. */
    @Implements(TextToSpeech.class)
    public static class VoiceOfEachWord extends ShadowTextToSpeech {
        static final List<String> spoken = new ArrayList<>();

        @Implementation
        protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
            spoken.add(getCurrentLanguage().getLanguage() + ": " + text);
            return super.speak(text, queueMode, params, utteranceId);
        }
    }

    /** The lesson as the task launcher opens it, on its first page. */
    private static CALesson openLesson(Context context, int number) {
        Intent task = new Intent(context, TaskLauncher.class).putExtra("TASK_TYPE", 0).putExtra("TASK_NUMBER", number).putExtra("organization", 0);
        Intent opened = shadowOf(Robolectric.buildActivity(TaskLauncher.class, task).setup().get()).getNextStartedActivity();
        return Robolectric.buildActivity(CALesson.class, opened).setup().visible().get();
    }

    /** Gives the lesson's downloaded slide of that number another template and data. */
    private static void setSlide(CALesson lesson, int number, String template, String data) throws Exception {
        File file = new File(lesson.getFilesDir(), "Downloadable Lessons/" + lesson.lesson.getLessonId() + "/lesson.json");
        JSONArray slides = CASlideLoader.getSlidesData(file.getPath());
        for (int i = 0; i < slides.length(); i++) {
            if (slides.getJSONObject(i).getInt("slide") == number) {
                slides.getJSONObject(i).put("template", template).put("data", new JSONObject(data));
            }
        }
        Files.write(file.toPath(), slides.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static int pageOf(CALesson lesson, String code) {
        int page = 0;
        while (!code.equals(lesson.lesson.getSlides().optString(page))) {
            page++;
        }
        return page;
    }

    /** Taps the card with the right (or a wrong) option; the slide then checks it by itself. */
    private static void tapCard(TextOptionsSlide slide, boolean right) throws InterruptedException {
        for (int i = 0; i < slide.getOptions().length; i++) {
            RelativeLayout card = slide.cards[i];
            String text = ((TextView) card.findViewById(R.id.text_card_text)).getText().toString();
            if (text.startsWith(slide.getCorrectOption()) == right) {
                card.performClick();
                idle(0);
                return;
            }
        }
    }

    /** Lets the slide's check timer thread post, then runs the main looper for the given time. */
    private static void idle(long millis) throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
