/*
 * Turns slide references from a lesson or a test-out into CASlide instances for display. A lesson
 * loader reads each slide code from the lesson's list. A test-out loader instead reads lesson id
 * and suffix pairs, builds slides from inline JSON, or returns a quiz end slide. Fixed system
 * codes become shared slides from the base package with a Bundle of arguments. Other codes are
 * looked up in a downloaded lesson.json and dispatched by template name to a template factory.
 * Classes are created by reflection, and lookups that find nothing fall back to a DummySlide
 * rather than null.
 */
package com.SyleNex.lessons.slides.slide;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CustomLog;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.Testout;
import com.SyleNex.lessons.slides.base.DummySlide;
import com.SyleNex.lessons.slides.base.LastScoreSlide;
import com.SyleNex.lessons.slides.base.TitleSlide;
import com.SyleNex.lessons.slides.templates.CombinedTypingTemplate;
import com.SyleNex.lessons.slides.templates.DialogTemplate;
import com.SyleNex.lessons.slides.templates.DropdownTemplate;
import com.SyleNex.lessons.slides.templates.ImageLearningOptionsListenTemplate;
import com.SyleNex.lessons.slides.templates.ImageLearningOptionsTemplate;
import com.SyleNex.lessons.slides.templates.ImageNativeOptionsListenTemplate;
import com.SyleNex.lessons.slides.templates.ImageNativeOptionsTemplate;
import com.SyleNex.lessons.slides.templates.ImageTwoLearningOptionsTemplate;
import com.SyleNex.lessons.slides.templates.ImageTwoNativeOptionsTemplate;
import com.SyleNex.lessons.slides.templates.InputTemplate;
import com.SyleNex.lessons.slides.templates.JellyTemplate;
import com.SyleNex.lessons.slides.templates.JumbleTemplate;
import com.SyleNex.lessons.slides.templates.LearningTextOptionsListenTemplate;
import com.SyleNex.lessons.slides.templates.LearningTextOptionsTemplate;
import com.SyleNex.lessons.slides.templates.LearningTypingTemplate;
import com.SyleNex.lessons.slides.templates.ListenableTypingTemplate;
import com.SyleNex.lessons.slides.templates.NativeTextOptionsListenTemplate;
import com.SyleNex.lessons.slides.templates.NativeTextOptionsTemplate;
import com.SyleNex.lessons.slides.templates.NativeTypingTemplate;
import com.SyleNex.lessons.slides.templates.PronunciationTemplate;
import com.SyleNex.lessons.slides.templates.SpecialTemplate;
import com.SyleNex.lessons.slides.templates.SuccinctTemplate;
import com.SyleNex.lessons.slides.templates.SummaryTemplate;
import com.SyleNex.lessons.slides.templates.TableTemplate;
import com.SyleNex.lessons.slides.templates.TipTemplate;
import com.SyleNex.lessons.slides.templates.VideoNativePlayerTemplateNew;
import com.SyleNex.lessons.slides.templates.VideoTwoTextOptionTemplateNew;
import com.SyleNex.settings.defaults.Defaults;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CASlideLoader {
    /**
     * Package holding lesson-specific slide classes, whose names are built as P1SP1 plus lesson id
     * plus Slide plus suffix.
     */
    public static final String SLIDES_PACKAGE_NAME = "com.SyleNex.lessons.slides.slides";
    /**
     * Package holding the shared slides, such as TitleSlide and EndSlide, which are created from
     * their simple names.
     */
    public static final String BASE_SLIDES_PACKAGE_NAME = "com.SyleNex.lessons.slides.base";
    /**
     * Prepended to the lesson id when getBuiltInSlide forms a lesson-specific class name.
     */
    public static final String SLIDE_PREFIX = "P1SP1";
    /**
     * Base-package class names for the final test-out slide; getSlide picks the Start variant when
     * the test-out id is 0.
     */
    public static final String QUIZ_END_SLIDE_NAME = "QuizEndSlide";
    public static final String START_QUIZ_END_SLIDE_NAME = "StartQuizEndSlide";
    /**
     * Each constructor sets only one of lesson and testout; getSlide and getData check lesson
     * first to choose the mode.
     */
    public Lesson lesson;
    public Testout testout;
    public Context mContext;
    /**
     * A nonzero value adds an organization folder to the downloaded lesson path, and getSlide
     * copies it into the slide arguments as organization.
     */
    public int organizationId;

    public CASlideLoader(Context context, Lesson lesson, int organizationId) {
        this.mContext = context;
        this.lesson = lesson;
        this.organizationId = organizationId;
    }

    /**
     * organizationId keeps its default 0 here, so test-out lessons are read from the path without
     * an organization folder.
     */
    public CASlideLoader(Context context, Testout testout) {
        this.mContext = context;
        this.testout = testout;
    }

    /**
     * Reads the whole file as UTF-8 and parses it as one JSON array of slide entries. Any failure,
     * such as a missing file or malformed JSON, yields an empty array, so callers simply find no
     * matching slide.
     */
    public static JSONArray getSlidesData(String path) {
        try {
            // Read slides data from file.
            FileInputStream fis = new FileInputStream(path);
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    fis, "UTF-8"));

            String line = null;
            // Line breaks are dropped as lines are appended; outside strings, JSON does not need
            // them.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();

            return new JSONArray(sb.toString());
        } catch(Throwable e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }

        return new JSONArray();
    }

    /**
     * Builds a slide from one slide entry by comparing template with the simple names of the
     * template classes. numberOfSlidesVisited is the slide's position, slideId may be null, and
     * unitNumber goes only to the templates that take it. A name that matches nothing yields a
     * DummySlide.
     */
    public final CASlide createTemplateSlide(String lessonId, String slideSuffix, String template, int numberOfSlidesVisited, Object templateData, String slideId, int unitNumber) throws JSONException {
        CASlide slide = null;

        // templateData is whatever value the entry's data key held, so its runtime type decides
        // which template names are tried.
        if(templateData instanceof JSONObject) {
            JSONObject data = (JSONObject) templateData;

            // Besides its own class name, the Jelly template also accepts NativeVideoJellyTemplate
            // in any letter case; its option count is the length of the texts array, or 0 when
            // data has none.
            if(template.equals(JellyTemplate.class.getSimpleName()) || template.equalsIgnoreCase("NativeVideoJellyTemplate")) {
                slide = JellyTemplate.getTemplate(data, slideId);
                JSONArray texts = data.optJSONArray("texts");
                if(texts != null) {
                    slide.setNumberOfOptions(texts.length());
                } else {
                    slide.setNumberOfOptions(0);
                }
            } else if(template.equals(TipTemplate.class.getSimpleName())) {
                slide = TipTemplate.getTemplate(data, slideId);
            } else if(template.equals(ImageLearningOptionsTemplate.class.getSimpleName())) {
                // The image templates receive a one-based position, so the slide at index 2 is
                // passed 3, whereas the typing and text templates below get the index unchanged.
                slide = ImageLearningOptionsTemplate.getTemplate(numberOfSlidesVisited + 1, data, slideId);
            } else if(template.equals(ImageNativeOptionsTemplate.class.getSimpleName())) {
                slide = ImageNativeOptionsTemplate.getTemplate(numberOfSlidesVisited + 1, data, slideId);
            } else if(template.equals(ImageLearningOptionsListenTemplate.class.getSimpleName())) {
                slide = ImageLearningOptionsListenTemplate.getTemplate(numberOfSlidesVisited + 1, data, slideId);
            } else if(template.equals(ImageNativeOptionsListenTemplate.class.getSimpleName())) {
                slide = ImageNativeOptionsListenTemplate.getTemplate(numberOfSlidesVisited + 1, data, slideId);
            } else if(template.equals(ImageTwoLearningOptionsTemplate.class.getSimpleName())) {
                slide = ImageTwoLearningOptionsTemplate.getTemplate(numberOfSlidesVisited + 1, data, slideId, unitNumber);
            } else if(template.equals(ImageTwoNativeOptionsTemplate.class.getSimpleName())) {
                slide = ImageTwoNativeOptionsTemplate.getTemplate(numberOfSlidesVisited + 1, data, slideId, unitNumber);
            } else if(template.equals(LearningTypingTemplate.class.getSimpleName())) {
                slide = LearningTypingTemplate.getTemplate(numberOfSlidesVisited, data, slideId, unitNumber);
            } else if(template.equals(NativeTypingTemplate.class.getSimpleName())) {
                slide = NativeTypingTemplate.getTemplate(numberOfSlidesVisited, data, slideId);
            } else if(template.equals(LearningTextOptionsListenTemplate.class.getSimpleName())) {
                slide = LearningTextOptionsListenTemplate.getTemplate(numberOfSlidesVisited, data, slideId);
                // For the text option and dropdown templates, the option count is the length of
                // options, or 0 when the key is missing or is not an array.
                JSONArray options = data.optJSONArray("options");
                if(options != null) {
                    slide.setNumberOfOptions(options.length());
                } else {
                    slide.setNumberOfOptions(0);
                }
            } else if(template.equals(LearningTextOptionsTemplate.class.getSimpleName())) {
                slide = LearningTextOptionsTemplate.getTemplate(numberOfSlidesVisited, data, slideId);
                JSONArray options = data.optJSONArray("options");
                if(options != null) {
                    slide.setNumberOfOptions(options.length());
                } else {
                    slide.setNumberOfOptions(0);
                }
            } else if(template.equals(NativeTextOptionsListenTemplate.class.getSimpleName())) {
                slide = NativeTextOptionsListenTemplate.getTemplate(numberOfSlidesVisited, data, slideId);
                JSONArray options = data.optJSONArray("options");
                if(options != null) {
                    slide.setNumberOfOptions(options.length());
                } else {
                    slide.setNumberOfOptions(0);
                }
            } else if(template.equals(NativeTextOptionsTemplate.class.getSimpleName())) {
                slide = NativeTextOptionsTemplate.getTemplate(numberOfSlidesVisited, data, slideId);
                JSONArray options = data.optJSONArray("options");
                if(options != null) {
                    slide.setNumberOfOptions(options.length());
                } else {
                    slide.setNumberOfOptions(0);
                }
            } else if(template.equals(DropdownTemplate.class.getSimpleName())) {
                slide = DropdownTemplate.getTemplate(numberOfSlidesVisited, data, slideId);
                JSONArray options = data.optJSONArray("options");
                if(options != null) {
                    slide.setNumberOfOptions(options.length());
                } else {
                    slide.setNumberOfOptions(0);
                }
            } else if(template.equals(DialogTemplate.class.getSimpleName())) {
                slide = DialogTemplate.getTemplate(data, slideId);
                // Dialog slides count their conversations entries as options.
                JSONArray conversations = data.optJSONArray("conversations");
                if(conversations != null) {
                    slide.setNumberOfOptions(conversations.length());
                } else {
                    slide.setNumberOfOptions(0);
                }
            } else if(template.equals(InputTemplate.class.getSimpleName())) {
                slide = InputTemplate.getTemplate(data);
            } else if(template.equals(JumbleTemplate.class.getSimpleName())) {
                slide = JumbleTemplate.getTemplate(numberOfSlidesVisited, data, slideId);
            } else if(template.equals(SummaryTemplate.class.getSimpleName())) {
                slide = SummaryTemplate.getTemplate(data);
            } else if(template.equals(SpecialTemplate.class.getSimpleName())) {
                // A SpecialTemplate entry ignores its data and loads a lesson-specific or shared
                // slide class through getBuiltInSlide, keyed by lessonId and slideSuffix.
                slide = getBuiltInSlide(lessonId, numberOfSlidesVisited, slideSuffix);
            } else if(template.equals(PronunciationTemplate.class.getSimpleName())){
                Log.d("TestingPronunciation", "Pronunciation slide is called");
                slide = PronunciationTemplate.getTemplate(numberOfSlidesVisited, data, slideId);
            } else if(template.equals(SuccinctTemplate.class.getSimpleName())){
                Log.d("SuccinctTemplate", "SuccinctTemplate slide is called");
                slide = SuccinctTemplate.getTemplate(numberOfSlidesVisited, data, slideId);
            } else if(template.equals(ListenableTypingTemplate.class.getSimpleName())){
                Log.d("ListenableTyping", "ListenableTypingTemplate slide is called");
                slide = ListenableTypingTemplate.getTemplate(numberOfSlidesVisited, data, slideId, unitNumber);
            } else if(template.equals(CombinedTypingTemplate.class.getSimpleName())){
                CustomLog.d("CombinedTyping", "CombinedTypingTemplate slide is called: " + data);
                slide = CombinedTypingTemplate.getTemplate(numberOfSlidesVisited, data, slideId, unitNumber);
            } else if(template.equals(VideoTwoTextOptionTemplateNew.class.getSimpleName())){
                CustomLog.d("Videochoose2", "VideoTwoTextOptionTemplat slide is called: " + data);
                slide = VideoTwoTextOptionTemplateNew.getTemplate(numberOfSlidesVisited, data, slideId, unitNumber);
            } else if (template.equals(VideoNativePlayerTemplateNew.class.getSimpleName())) {
                CustomLog.d("VideoNativeSlide", "VideoNativePlayerTemplateNew slide is called: " + data);
                slide = VideoNativePlayerTemplateNew.getTemplate(numberOfSlidesVisited, data, slideId, unitNumber);
            }
        } else if(templateData instanceof JSONArray) {
            JSONArray data = (JSONArray) templateData;
            if(template.equals(TableTemplate.class.getSimpleName())) {
                slide = TableTemplate.getTemplate(data, slideId);
            } else if(template.equals(SpecialTemplate.class.getSimpleName())) {
                slide = getBuiltInSlide(lessonId, numberOfSlidesVisited, slideSuffix);
            }
        }

        // Reached for unknown names, for data that is neither an object nor an array, or when a
        // factory returned null, so this method never returns null.
        if (slide == null) {
            slide = instantiateSlide(null);
        }

        return slide;
    }

    /**
     * First tries a class written for this exact lesson and slide. If none can be created, it
     * picks a shared slide by suffix, or retries with a course-adjusted lesson number.
     */
    public CASlide getBuiltInSlide(String lessonId, int slideIndex, String slideSuffix) {
        CASlide slide = instantiateSlide(null);

        // For lessonId L12 and suffix 05 this is
        // com.SyleNex.lessons.slides.slides.P1SP1L12Slide05.
        String slideClassName = SLIDES_PACKAGE_NAME + "." + SLIDE_PREFIX + lessonId + "Slide" + slideSuffix;
        slide = instantiateSlide(slideClassName);

        // instantiateSlide reports a missing or unloadable class as a DummySlide, which triggers
        // the fallbacks below.
        if (slide == null || slide instanceof DummySlide) {
            if (slideSuffix.equalsIgnoreCase("01")) {
                slideClassName = BASE_SLIDES_PACKAGE_NAME + "." + TitleSlide.class.getSimpleName();
            } else if (slideSuffix.equalsIgnoreCase("98")) {
                // Suffix 98 shows RateAppSlide until USER_RATED_APP is set. After that it shows
                // the first prompt whose flag is still false, in the order login, invite, ask
                // coins, give coins, alarm. If every flag is set it stays RateAppSlide. For
                // example, rated and logged in but not yet invited gives InviteFriendsSlide.
                String nextSlide = "RateAppSlide";
                if (Preferences.get(mContext, "USER_RATED_APP", false)) {

                    if(!Preferences.get(mContext, "USER_SLIDE_98_FB_LOGIN", false)) {
                        nextSlide = "FacebookLoginSlide";
                    } else if(!Preferences.get(mContext, "USER_SLIDE_98_INVITE", false)) {
                        nextSlide = "InviteFriendsSlide";
                    } else if(!Preferences.get(mContext, "USER_SLIDE_98_SHARE_ASK_COINS", false)) {
                        nextSlide = "CoinsAskSlide";
                    } else if(!Preferences.get(mContext, "USER_SLIDE_98_SHARE_GIVE_COINS", false)) {
                        nextSlide = "CoinsGiveSlide";
                    } else if(!Preferences.get(mContext, "USER_SLIDE_98_ALARM", false)) {
                        nextSlide = "DailyAlarmSlide";
                    }
                }
                slideClassName = BASE_SLIDES_PACKAGE_NAME + "." + nextSlide;
            } else if (slideSuffix.equalsIgnoreCase("99")) {
                slideClassName = BASE_SLIDES_PACKAGE_NAME + "." + "EndSlide";
            } else if ((SLIDE_PREFIX + lessonId).equals("1001")) {
                slideClassName = BASE_SLIDES_PACKAGE_NAME + "." + "NativeLessonAdSlide";
            } else if ((SLIDE_PREFIX + lessonId).equals("1002")) {
                slideClassName = BASE_SLIDES_PACKAGE_NAME + "." + "BannerLessonAdSlide";
            } else if ((SLIDE_PREFIX + lessonId).equals("1003")) {
                slideClassName = BASE_SLIDES_PACKAGE_NAME + "." + "ProInfoSlide";
            } else {
                try {
                    // Drops the first character of lessonId, parses the rest, then subtracts a
                    // per-course offset. With courseId 20, L7005 becomes 5, and the retried class
                    // is P1SP1L5Slide plus the suffix. Other courses keep the number as parsed.
                    int lessonNumber = Integer.parseInt(lessonId.substring(1, lessonId.length()));
                    Defaults defaults = Defaults.getInstance(mContext);
                    if (defaults.courseId == 20) {
                        lessonNumber = lessonNumber - 7000;
                    } else if(defaults.courseId == 22) {
                        lessonNumber = lessonNumber - 18000;
                    } else if(defaults.courseId == 23) {
                        lessonNumber = lessonNumber - 1000;
                    }
                    lessonId = "L" + lessonNumber;
                    slideClassName = SLIDES_PACKAGE_NAME + "." + SLIDE_PREFIX + lessonId + "Slide" + slideSuffix;
                } catch (NumberFormatException e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
            }
            slide = instantiateSlide(slideClassName);
        }

        return slide;
    }

    /**
     * Returns the source this loader was built from, preferring the lesson when both are set.
     */
    public Object getData() {
        if(this.lesson != null) {
            return this.lesson;
        } else {
            return this.testout;
        }
    }

    /**
     * Fixed system codes go to getSystemSlide; any other suffix is looked up among the entries of
     * the lesson's downloaded lesson.json. Returns a DummySlide when the file is missing or
     * unreadable, when no entry matches, or when an entry lacks a valid slide number.
     */
    public CASlide getDownloadedSlide(String lessonId, String slideSuffix, int numberOfSlidesVisited, int unitNumber) {
        Log.d("IntAd", "lessonId : " + lessonId + " ; " + numberOfSlidesVisited + " ; " + slideSuffix);
        CASlide slide;
        if (slideSuffix.equalsIgnoreCase("01") || slideSuffix.equalsIgnoreCase("01.1") ||
                slideSuffix.equalsIgnoreCase("98") || slideSuffix.equalsIgnoreCase("99") ||
                slideSuffix.equalsIgnoreCase("1001") || slideSuffix.equalsIgnoreCase("1002") ||
                slideSuffix.equalsIgnoreCase("1003")) {
            slide = getSystemSlide(slideSuffix, numberOfSlidesVisited, unitNumber);
        } else {
            // The file is read from the app's files directory at Downloadable
            // Lessons/lessonId/lesson.json, with an organizationId folder inserted before lessonId
            // when that id is nonzero.
            String filePath = this.mContext.getFilesDir() + "/" +"Downloadable Lessons" + "/" + lessonId + "/" + "lesson.json";
            Log.d("BackHandling", lessonId + " lessonPath is " + filePath);

            if (this.organizationId != 0) {
                filePath = this.mContext.getFilesDir() + "/" +"Downloadable Lessons" + "/" + organizationId + "/" + lessonId + "/" + "lesson.json";
            }

            try {
                JSONArray slidesData = getSlidesData(filePath);
                for (int slideIndex = 0; slideIndex < slidesData.length(); slideIndex++) {
                    JSONObject slideData =  slidesData.getJSONObject(slideIndex);
                    int slideNumber = slideData.getInt("slide");
                    // The numeric slide field is zero-padded to two digits before an exact string
                    // comparison. Slide 7 therefore matches suffix 07 but not 7, while slide 123
                    // matches 123.
                    String slideSuffixToMatch = String.format(Locale.US, "%02d", slideNumber);
                    if (slideSuffix.equals(slideSuffixToMatch)) {
                        // The first matching entry wins; its data may be an object or an array,
                        // and slide_id is optional.
                        return createTemplateSlide(lessonId, slideSuffix, slideData.getString("template"), numberOfSlidesVisited, slideData.get("data"), slideData.has("slide_id") ? slideData.getString("slide_id") : null, unitNumber);
                    }
                }
            } catch (JSONException e) {
                // A malformed entry, such as one without a slide number, ends the whole scan
                // rather than skipping just that entry.
                if(CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }

            slide = instantiateSlide(null);
        }

        return slide;
    }

    /**
     * Maps a system code to a shared slide class in the base package and attaches its arguments;
     * any other code gives a DummySlide with no arguments. Codes 01 and 01.1 read from lesson, so
     * they need a loader built with a Lesson.
     */
    public final CASlide getSystemSlide(String slideCode, int numberOfSlidesVisited, int unitNumber) {
        String slide = null;
        String fullClass = SLIDES_PACKAGE_NAME + "." + slide;
        Bundle args = new Bundle();
        if (slideCode.equals("01")) {
            slide = TitleSlide.class.getSimpleName();
            args.putString("title", lesson.getLessonTitle());
            args.putInt("lessonNumber", unitNumber);
        } else if (slideCode.equals("01.1")) {
            slide = LastScoreSlide.class.getSimpleName();
            args.putInt("questionCount", lesson.getQuestionCount());
            args.putInt("perQuesCoins", lesson.getPerQuestionCoins());
        } else if (slideCode.equals("98")) {
            // Same preference-driven choice as suffix 98 in getBuiltInSlide; no arguments are
            // added for it.
            slide = "RateAppSlide";
            if (Preferences.get(mContext, "USER_RATED_APP", false)) {

                if(!Preferences.get(mContext, "USER_SLIDE_98_FB_LOGIN", false)) {
                    slide = "FacebookLoginSlide";
                } else if(!Preferences.get(mContext, "USER_SLIDE_98_INVITE", false)) {
                    slide = "InviteFriendsSlide";
                } else if(!Preferences.get(mContext, "USER_SLIDE_98_SHARE_ASK_COINS", false)) {
                    slide = "CoinsAskSlide";
                } else if(!Preferences.get(mContext, "USER_SLIDE_98_SHARE_GIVE_COINS", false)) {
                    slide = "CoinsGiveSlide";
                } else if(!Preferences.get(mContext, "USER_SLIDE_98_ALARM", false)) {
                    slide = "DailyAlarmSlide";
                }
            }
        } else if (slideCode.equals("99")) {
            // The end slide and the three codes below receive the slide position and the unit
            // number.
            slide = "EndSlide";
            args.putInt("slideNumber", numberOfSlidesVisited);
            args.putInt("lessonNumber", unitNumber);
        } else if (slideCode.equals("1001")) {
            Log.d("IntAd", "args put: " +numberOfSlidesVisited);
            slide = "NativeLessonAdSlide";
            args.putInt("slideNumber", numberOfSlidesVisited);
            args.putInt("lessonNumber", unitNumber);

        } else if (slideCode.equals("1002")) {
            Log.d("IntAd", "args put: " +numberOfSlidesVisited);
            slide = "BannerLessonAdSlide";
            args.putInt("slideNumber", numberOfSlidesVisited);
            args.putInt("lessonNumber", unitNumber);
        } else if (slideCode.equals("1003")) {
            Log.d("IntAd", "args put: " +numberOfSlidesVisited);
            slide = "ProInfoSlide";
            args.putInt("slideNumber", numberOfSlidesVisited);
            args.putInt("lessonNumber", unitNumber);
        } else {
            return instantiateSlide(null);
        }

        fullClass = BASE_SLIDES_PACKAGE_NAME + "." + slide;
        // setArguments is applied even when reflection falls back to a DummySlide.
        CASlide caSlide = instantiateSlide(fullClass);
        caSlide.setArguments(args);
        return caSlide;
    }

    /**
     * Resolves the slide at position numberOfSlidesVisited. In lesson mode the position indexes
     * the lesson's slide codes. In test-out mode the final position is an end slide, test-outs
     * with id 0 carry inline slide JSON, and other test-outs name a lesson and suffix for each
     * position. Slides that come through getDownloadedSlide also get an organization argument.
     */
    public CASlide getSlide(int numberOfSlidesVisited) {
        Log.d("IntAd", "slide is " + numberOfSlidesVisited);
        try {
            String lessonId = null;
            int unitNumber = 0;
            String slideCode = null;
            if (this.lesson != null) {
                slideCode = this.lesson.getSlides().getString(numberOfSlidesVisited);
                lessonId = this.lesson.getLessonId();
                unitNumber =lesson.getLessonNumber();
            } else {
                Log.d("ShortcutTestCount", "slide is " + numberOfSlidesVisited + " ; " + testout.getSlidesCount());
                Log.d("ShortcutTestCount", "testout is  is " + testout.toString());
                // With 5 slides counted, position 4 satisfies 5 == 4 + 1 and shows the end slide:
                // id 0 selects StartQuizEndSlide, and any other id selects QuizEndSlide.
                if (testout.getSlidesCount() == (numberOfSlidesVisited + 1)) {
                    if (testout.getId() == 0) {
                        String slide = START_QUIZ_END_SLIDE_NAME;
                        String fullClass = BASE_SLIDES_PACKAGE_NAME + "." + slide;
                        CASlide caSlide = instantiateSlide(fullClass);
                        return caSlide;
                    } else {
                        String slide = QUIZ_END_SLIDE_NAME;
                        String fullClass = BASE_SLIDES_PACKAGE_NAME + "." + slide;
                        CASlide caSlide = instantiateSlide(fullClass);
                        return caSlide;
                    }
                } else if(testout.getId() == 0) {
                    // Each row holds the slide entry as a JSON string with template, data and an
                    // optional slide_id, the same shape as a lesson.json entry.
                    String slides[][] = testout.getSlides();
                    String json = slides[numberOfSlidesVisited][Testout.INDEX_SLIDE_DATA];
                    JSONObject jsonObject = new JSONObject(json);
                    Log.d("QuizRevampNew", "json is " + jsonObject);
                    String template = jsonObject.getString("template");
                    String slideId = jsonObject.optString("slide_id", null);
                    // No lesson id, suffix or unit applies to inline slides, and this return skips
                    // the organization argument.
                    return createTemplateSlide("","",template, numberOfSlidesVisited, jsonObject.get("data"), slideId, 0);
                } else {
                    // Test-out slides drawn from downloaded lessons use unit number 0.
                    String slides[][] = testout.getSlides();
                    lessonId = slides[numberOfSlidesVisited][Testout.INDEX_LESSON_ID];
                    slideCode = slides[numberOfSlidesVisited][Testout.INDEX_SLIDE_SUFFIX];
                }
            }

            CASlide caSlide = getDownloadedSlide(lessonId, slideCode, numberOfSlidesVisited, unitNumber);
            Bundle args = null;
            // Existing arguments, such as those set by getSystemSlide, are kept, and the
            // organization id is added to them.
            if(caSlide.getArguments() != null){
                args = caSlide.getArguments();
            }else{
                args =  new Bundle();
            }
            args.putInt("organization", organizationId);
            caSlide.setArguments(args);
            return caSlide;
        } catch (JSONException e) {
            // A missing lesson slide code or malformed inline JSON gives a DummySlide.
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }

            return instantiateSlide(null);
        }

    }

    /**
     * Creates a slide from a fully qualified class name; null gives a DummySlide directly.
     */
    public CASlide instantiateSlide(String className) {
        if (className == null) {
            return new DummySlide();
        }

        CASlide slide = null;
        try {
            // Needs a CASlide subclass with an accessible no-argument constructor. A missing
            // class, a failed construction or a wrong type all land in the catch and produce a
            // DummySlide, so the result is never null.
            slide = (CASlide) Class.forName(className).newInstance();
        } catch (Exception e) {
            slide = new DummySlide();
        }
        return slide;
    }
}
