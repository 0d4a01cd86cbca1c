/*
 * Holds the catalog of language-to-English courses as groups of parallel constants, then packs
 * each course into an eleven-slot Object array whose positions are the INDEX_* constants, so a
 * field is read with a cast such as (Integer) course[INDEX_FROM_ID]. Those arrays are gathered
 * into the COURSES table. getCourseOrder asks CAUtility for a country name from a TimeZone, uses
 * it to pick a list of preferred course arrays with COURSES appended, and then removes null
 * entries. getFromLanguageForLanguageId scans the same COURSES table to turn a numeric language id
 * back into its English name. All state is static and built once when the class initializes, in
 * declaration order.
 */
package com.SyleNex.settings.course;

import com.SyleNex.common.CAUtility;
import com.helloenglish.ielts.R;

import java.util.Arrays;
import java.util.TimeZone;

/**
 * Every member is static, so nothing here depends on an instance and both methods read only the
 * tables below. Static fields are initialized top to bottom, and Java rejects a forward reference
 * by simple name in a field initializer, so each course array must stay below the constants it is
 * built from, and COURSES must stay below every course array it lists.
 */
public final class CAAvailableCourses{

	// Indexes of the fields in a course array.
	public static final int INDEX_FROM_LANGUAGE                 = 0;
	/**
	 * Slot 0 holds the from-language name, for example "Hindi". Slot 1 holds the to-language name,
	 * which is LANGUAGE_ENGLISH ("English") in every course array built here, so reading slot 1
	 * never tells two courses apart.
	 */
	public static final int INDEX_TO_LANGUAGE                   = 1;
	/**
	 * Slot 2 holds the from-language id from the LANG_ID_* group, for example 13 for the Gujarati
	 * course. Because a course is an Object[], the int is autoboxed to Integer when the array is
	 * built, so readers must cast to Integer as getFromLanguageForLanguageId does, not to int.
	 */
	public static final int INDEX_FROM_ID                       = 2;
	/**
	 * Slot 3 carries LANG_ID_ENGLISH (5) in every course array shown, so filtering on this slot
	 * matches all courses at once rather than selecting one.
	 */
	public static final int INDEX_TO_ID                         = 3;
	/**
	 * Slot 4 holds the COURSE_ID_* value, a number kept apart from the language id in slot 2.
	 * Marathi, for instance, has language id 21 but course id 20, so swapping the two slots would
	 * still compile and then silently return the wrong course.
	 */
	public static final int INDEX_COURSE_ID                     = 4;
	/**
	 * Slot 5 holds an Android R.string resource id for the course title. It is an int id, not
	 * text, and must be resolved through the app's Resources to get the string shown to the user.
	 */
	public static final int INDEX_COURSE_RES_ID                 = 5;
	/**
	 * Slot 6 holds the UNLOCKED_LESSON_COUNT_* value, which is 25 for every course defined here.
	 * The downloadable ranges of each course begin at lesson 26, one past that count.
	 */
	public static final int INDEX_UNLOCKED_LESSON_COUNT         = 6;
	/**
	 * Slot 7 holds a locale tag String from the LOCALE_* group. Most are bare language codes such
	 * as "hi", but two carry a region after a hyphen ("bn-BD", "pa-PK"), so code that parses or
	 * compares this slot must handle both forms.
	 */
	public static final int INDEX_LOCALE                        = 7;
	/**
	 * Slot 8 receives the same COURSE_RES_ID_* value as slot 5 in each course array below, so the
	 * two slots read identically. Changing one course's title resource means updating both
	 * positions in its array.
	 */
	public static final int INDEX_COURSE_STRING_RESOURCE        = 8;
	/**
	 * Slot 9 holds the LANGUAGE_RES_ID_* resource naming the from-language alone, as opposed to
	 * slots 5 and 8, which name the whole course.
	 */
	public static final int INDEX_LANGUAGE_RES_ID               = 9;
	/**
	 * Slot 10 is the last one, so a course array has length 11. It holds an int[][] of units read
	 * with the DOWNLOADABLE_INDEX_RANGE_* positions. A new field has to be appended after it and
	 * added to every course array, or reading the new index from an older array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int INDEX_DOWNLOADABLE_RANGE            = 10;

	// Course IDs.
	public static final int COURSE_ID_HINDI_ENGLISH = 19;
	/**
	 * Course ids are opaque numbers compared with ==. They are not positions in COURSES, which
	 * lists courses in a different order, so one must never be used to index that table.
	 */
	public static final int COURSE_ID_MARATHI_ENGLISH = 20;
	public static final int COURSE_ID_GUJARATI_ENGLISH = 22;
	public static final int COURSE_ID_BENGALI_ENGLISH = 23;
	public static final int COURSE_ID_TELUGU_ENGLISH = 25;
	public static final int COURSE_ID_PUNJABI_ENGLISH = 26;
	public static final int COURSE_ID_TAMIL_ENGLISH = 27;
	public static final int COURSE_ID_URDU_ENGLISH = 29;
	public static final int COURSE_ID_BANGLADESHI_ENGLISH = 31;
	public static final int COURSE_ID_MALAYALAM_ENGLISH = 32;
	public static final int COURSE_ID_ORIYA_ENGLISH = 34;
	public static final int COURSE_ID_KANNADA_ENGLISH = 36;
    /**
     * The values in this group are not ascending (40 here, 38 on the next line, 44 after that), so
     * code must not assume sorted ids or derive one course's id from another by arithmetic.
     */
    public static final int COURSE_ID_ASSAMESE_ENGLISH = 40;
    public static final int COURSE_ID_SHAHMUKHI_ENGLISH = 38;
    public static final int COURSE_ID_ARABIC_ENGLISH = 44;
    public static final int COURSE_ID_NEPALESE_ENGLISH = 41;
    /**
     * The interview course is built below but left out of COURSES. getCourseOrder and
     * getFromLanguageForLanguageId therefore never see it; only code holding COURSE_INTERVIEW
     * directly reaches it.
     */
    public static final int COURSE_ID_INTERVIEW_ENGLISH = 45;
    /**
     * This is the same value, 19, as COURSE_ID_HINDI_ENGLISH, so a search by course id cannot
     * distinguish the B2B course from Hindi. Which array a loop checks first or last decides the
     * answer.
     */
    public static final int COURSE_ID_B2B_ENGLISH = 19;
    public static final int COURSE_ID_CHINESE_ENGLISH = 50;
    public static final int COURSE_ID_PORTUGUESE_ENGLISH = 54;
    public static final int COURSE_ID_SPANISH_ENGLISH = 56;
    public static final int COURSE_ID_THAI_ENGLISH = 68;
    public static final int COURSE_ID_TURKISH_ENGLISH = 67;
    public static final int COURSE_ID_INDONESIAN_ENGLISH = 64;
    public static final int COURSE_ID_MALAY_ENGLISH = 62;
    public static final int COURSE_ID_FRENCH_ENGLISH = 74;
    /**
     * The Bhojpuri (80) and Haryanvi (82) courses are in COURSES, but no country's preferred list
     * in getCourseOrder names them, so they appear only inside the trailing full-table entry.
     */
    public static final int COURSE_ID_BHOJPURI_ENGLISH = 80;
    public static final int COURSE_ID_HARYANVI_ENGLISH = 82;

	// Course String Resources.
	public static final int COURSE_RES_ID_HINDI_ENGLISH = R.string.course_hindi_english;
	/**
	 * Each R.string field is an int generated by the Android build from the app's string
	 * resources. These ints are what the course arrays store in slots 5 and 8, and they resolve to
	 * text only through a Resources lookup.
	 */
	public static final int COURSE_RES_ID_MARATHI_ENGLISH = R.string.course_marathi_english;
	public static final int COURSE_RES_ID_GUJARATI_ENGLISH = R.string.course_gujarati_english;
	public static final int COURSE_RES_ID_BENGALI_ENGLISH = R.string.course_bengali_english;
	public static final int COURSE_RES_ID_TELUGU_ENGLISH = R.string.course_telugu_english;
	public static final int COURSE_RES_ID_PUNJABI_ENGLISH = R.string.course_punjabi_english;
	public static final int COURSE_RES_ID_TAMIL_ENGLISH = R.string.course_tamil_english;
	public static final int COURSE_RES_ID_URDU_ENGLISH = R.string.course_urdu_english;
	public static final int COURSE_RES_ID_BANGLADESHI_ENGLISH = R.string.course_bangladeshi_english;
	public static final int COURSE_RES_ID_MALAYALAM_ENGLISH = R.string.course_malayalam_english;
	public static final int COURSE_RES_ID_ORIYA_ENGLISH = R.string.course_oriya_english;
	public static final int COURSE_RES_ID_KANNADA_ENGLISH = R.string.course_kannada_english;
    public static final int COURSE_RES_ID_ASSAMESE_ENGLISH = R.string.course_assamese_english;
    public static final int COURSE_RES_ID_SHAHMUKHI_ENGLISH = R.string.course_shahmukhi_english;
    public static final int COURSE_RES_ID_ARABIC_ENGLISH = R.string.course_arabic_english;
    public static final int COURSE_RES_ID_NEPALESE_ENGLISH = R.string.course_nepalese_english;
    public static final int COURSE_RES_ID_INTERVIEW_ENGLISH = R.string.course_interview_english;
    /**
     * This points at course_hindi_english, the same resource as the Hindi course, so resolving it
     * yields exactly the Hindi course title.
     */
    public static final int COURSE_RES_ID_B2B_ENGLISH = R.string.course_hindi_english;
    public static final int COURSE_RES_ID_CHINESE_ENGLISH = R.string.course_chinese_english;
    public static final int COURSE_RES_ID_PORTUGUESE_ENGLISH = R.string.course_portuguese_english;
    public static final int COURSE_RES_ID_SPANISH_ENGLISH = R.string.course_spanish_english;
    public static final int COURSE_RES_ID_THAI_ENGLISH = R.string.course_thai_english;
    public static final int COURSE_RES_ID_TURKISH_ENGLISH = R.string.course_turkish_english;
    public static final int COURSE_RES_ID_INDONESIAN_ENGLISH = R.string.course_indonesian_english;
    public static final int COURSE_RES_ID_MALAY_ENGLISH = R.string.course_malay_english;
    public static final int COURSE_RES_ID_FRENCH_ENGLISH = R.string.course_french_english;
    public static final int COURSE_RES_ID_BHOJPURI_ENGLISH = R.string.course_bhojpuri_english;
    public static final int COURSE_RES_ID_HARYANVI_ENGLISH = R.string.course_haryanvi_english;

	// Language IDs.
	public static final int LANG_ID_HINDI = 6;
	/**
	 * Language ids form their own number space, separate from course ids.
	 * getFromLanguageForLanguageId maps one of them back to a name by scanning slot 2 of each
	 * course in COURSES.
	 */
	public static final int LANG_ID_MARATHI = 21;
	public static final int LANG_ID_GUJARATI = 13;
	public static final int LANG_ID_BENGALI = 11;
	public static final int LANG_ID_TELUGU = 24;
	public static final int LANG_ID_PUNJABI = 2;
	public static final int LANG_ID_TAMIL = 1;
	public static final int LANG_ID_URDU = 28;
	public static final int LANG_ID_BANGLADESHI = 30;
	public static final int LANG_ID_MALAYALAM = 12;
	public static final int LANG_ID_ORIYA = 33;
	public static final int LANG_ID_KANNADA = 35;
    public static final int LANG_ID_ASSAMESE = 39;
    public static final int LANG_ID_SHAHMUKHI = 37;
    public static final int LANG_ID_ARABIC = 43;
    public static final int LANG_ID_NEPALESE = 42;
    /**
     * Interview's id 46 occurs only in COURSE_INTERVIEW, which is outside COURSES, so
     * getFromLanguageForLanguageId(46) finds no match and returns an empty string.
     */
    public static final int LANG_ID_INTERVIEW = 46;
    /**
     * This equals LANG_ID_HINDI (6). Because COURSE_B2B is not in COURSES,
     * getFromLanguageForLanguageId(6) finds only the Hindi array and returns "Hindi".
     */
    public static final int LANG_ID_B2B = 6;
    public static final int LANG_ID_CHINESE = 49;
    public static final int LANG_ID_PORTUGUESE = 53;
    public static final int LANG_ID_TURKISH = 66;
    public static final int LANG_ID_SPANISH = 3;
    public static final int LANG_ID_FRENCH = 73;
    public static final int LANG_ID_THAI = 9;
    public static final int LANG_ID_INDONESIAN = 63;
    public static final int LANG_ID_MALAY = 61;
    /**
     * This value is placed only in slot 3, the to-language id, of the arrays below and never in
     * slot 2. getFromLanguageForLanguageId(5) therefore finds no match and returns an empty
     * string.
     */
    public static final int LANG_ID_ENGLISH = 5;
    public static final int LANG_ID_BHOJPURI = 79;
    public static final int LANG_ID_HARYANVI = 81;

	// Language Strings.
	public static final String LANGUAGE_HINDI = "Hindi";
	/**
	 * These English names fill slots 0 and 1 of the course arrays and are what
	 * getFromLanguageForLanguageId returns. They are plain literals, not resources; the localized
	 * form of each name is in the LANGUAGE_RES_ID_* group.
	 */
	public static final String LANGUAGE_MARATHI = "Marathi";
	public static final String LANGUAGE_GUJARATI = "Gujarati";
	public static final String LANGUAGE_BENGALI = "Bengali";
	public static final String LANGUAGE_TELUGU = "Telugu";
	public static final String LANGUAGE_PUNJABI = "Punjabi";
	public static final String LANGUAGE_TAMIL = "Tamil";
	public static final String LANGUAGE_URDU = "Urdu";
	public static final String LANGUAGE_BANGLADESHI = "Bangladeshi";
	public static final String LANGUAGE_MALAYALAM = "Malayalam";
	public static final String LANGUAGE_ORIYA = "Oriya";
	public static final String LANGUAGE_KANNADA = "Kannada";
    public static final String LANGUAGE_ASSAMESE = "Assamese";
    public static final String LANGUAGE_SHAHMUKHI = "Shahmukhi";
    public static final String LANGUAGE_NEPALESE = "Nepalese";
    /**
     * English appears only as the to-language name in slot 1 of every course array; no course uses
     * it as its from-language.
     */
    public static final String LANGUAGE_ENGLISH = "English";
    public static final String LANGUAGE_INTERVIEW = "Interview";
    public static final String LANGUAGE_CHINESE = "Chinese";
    public static final String LANGUAGE_ARABIC = "Arabic";
    /**
     * This value is lower case, unlike the other names, so a comparison made with equals rather
     * than equalsIgnoreCase has to match that case exactly.
     */
    public static final String LANGUAGE_B2B = "b2b";
    public static final String LANGUAGE_SPANISH = "Spanish";
    public static final String LANGUAGE_FRENCH = "French";
    public static final String LANGUAGE_PORTUGUESE = "Portuguese";
    public static final String LANGUAGE_INDONESIAN = "Indonesian";
    public static final String LANGUAGE_MALAY = "Malay";
    public static final String LANGUAGE_THAI = "Thai";
    public static final String LANGUAGE_TURKISH = "Turkish";
    public static final String LANGUAGE_BHOJPURI = "Bhojpuri";
    public static final String LANGUAGE_HARYANVI = "Haryanvi";

	// Language IDs String Resource.
	public static final int LANGUAGE_RES_ID_HINDI = R.string.language_hindi;
	/**
	 * These are Android string resource ids for each language name on its own, stored in slot 9.
	 * Resolving one through the app's Resources gives the text for the current configuration
	 * rather than a fixed English word.
	 */
	public static final int LANGUAGE_RES_ID_MARATHI = R.string.language_marathi;
	public static final int LANGUAGE_RES_ID_GUJARATI = R.string.language_gujarati;
	public static final int LANGUAGE_RES_ID_BENGALI = R.string.language_bengali;
	public static final int LANGUAGE_RES_ID_TELUGU = R.string.language_telugu;
	public static final int LANGUAGE_RES_ID_PUNJABI = R.string.language_punjabi;
	public static final int LANGUAGE_RES_ID_TAMIL = R.string.language_tamil;
	public static final int LANGUAGE_RES_ID_URDU = R.string.language_urdu;
	public static final int LANGUAGE_RES_ID_BANGLADESHI = R.string.language_bangladeshi;
	public static final int LANGUAGE_RES_ID_MALAYALAM = R.string.language_malayalam;
	public static final int LANGUAGE_RES_ID_ORIYA = R.string.language_oriya;
	public static final int LANGUAGE_RES_ID_KANNADA = R.string.language_kannada;
    public static final int LANGUAGE_RES_ID_ASSAMESE = R.string.language_assamese;
    public static final int LANGUAGE_RES_ID_SHAHMUKHI = R.string.language_shahmukhi;
    public static final int LANGUAGE_RES_ID_NEPALESE = R.string.language_nepalese;
    public static final int LANGUAGE_RES_ID_ENGLISH = R.string.language_english;
    public static final int LANGUAGE_RES_ID_INTERVIEW = R.string.language_interview;
    public static final int LANGUAGE_RES_ID_CHINESE = R.string.language_chinese;
    public static final int LANGUAGE_RES_ID_ARABIC = R.string.language_arabic;
    /**
     * This reuses language_hindi, matching the way the B2B course also reuses the Hindi course
     * title and the Hindi language id.
     */
    public static final int LANGUAGE_RES_ID_B2B = R.string.language_hindi;
    public static final int LANGUAGE_RES_ID_PORTUGUESE = R.string.language_portuguese;
    public static final int LANGUAGE_RES_ID_TURKISH = R.string.language_turkish;
    public static final int LANGUAGE_RES_ID_SPANISH = R.string.language_spanish;
    public static final int LANGUAGE_RES_ID_FRENCH = R.string.language_french;
    public static final int LANGUAGE_RES_ID_INDONESIAN = R.string.language_indonesian;
    public static final int LANGUAGE_RES_ID_MALAY = R.string.language_malay;
    public static final int LANGUAGE_RES_ID_THAI = R.string.language_thai;
    public static final int LANGUAGE_RES_ID_BHOJPURI = R.string.language_bhojpuri;
    public static final int LANGUAGE_RES_ID_HARYANVI = R.string.language_haryanvi;

	// Locales.
	public static final String LOCALE_HINDI = "hi";
	/**
	 * These tags are stored in slot 7 of each course array. Most are two-letter language codes;
	 * the exceptions are noted on their own lines below.
	 */
	public static final String LOCALE_MARATHI = "mr";
	public static final String LOCALE_GUJARATI = "gu";
	public static final String LOCALE_BENGALI = "bn";
	public static final String LOCALE_TELUGU = "te";
	public static final String LOCALE_PUNJABI = "pa";
	public static final String LOCALE_TAMIL = "ta";
	public static final String LOCALE_URDU = "ur";
	/**
	 * This tag carries a region after a hyphen, so the Bangladeshi course differs from the Bengali
	 * course ("bn") only by that suffix. Matching on the first two letters alone would merge the
	 * two courses.
	 */
	public static final String LOCALE_BANGLADESHI = "bn-BD";
	public static final String LOCALE_MALAYALAM = "ml";
	public static final String LOCALE_ORIYA = "or";
	public static final String LOCALE_KANNADA = "kn";
    public static final String LOCALE_ASSAMESE = "as";
    /**
     * This follows the same pattern as Bangladeshi. It shares the "pa" language code with Punjabi
     * and differs only by the region suffix after the hyphen.
     */
    public static final String LOCALE_SHAHMUKHI = "pa-PK";
    public static final String LOCALE_ARABIC = "ar";
    public static final String LOCALE_NEPALESE = "ne";
    public static final String LOCALE_ENGLISH = "en";
    public static final String LOCALE_CHINESE = "zh";
    /**
     * This is the same tag as LOCALE_ENGLISH and LOCALE_INTERVIEW. Three constants resolve to
     * "en", so a search by locale cannot tell these courses apart.
     */
    public static final String LOCALE_B2B = "en";
    public static final String LOCALE_PORTUGUESE = "pt";
    public static final String LOCALE_SPANISH = "es";
    public static final String LOCALE_FRENCH = "fr";
    public static final String LOCALE_TURKISH = "tr";
    /**
     * Indonesian is stored as "in", so a lookup keyed on the string "id" will not find this
     * course. Any comparison against slot 7 has to use the same spelling.
     */
    public static final String LOCALE_INDONESIAN = "in";
    public static final String LOCALE_MALAY = "ms";
    public static final String LOCALE_THAI = "th";
    public static final String LOCALE_BHOJPURI = "bh";
    /**
     * At three letters, this is the only tag here longer than two letters that has no hyphen. Code
     * that assumes a fixed two-letter tag, for example by taking a substring, must allow for it.
     */
    public static final String LOCALE_HARYANVI = "bra";
    public static final String LOCALE_INTERVIEW = "en";

	// Downloadable ranges.
	public static final int DOWNLOADABLE_INDEX_RANGE_ID                    = 0;
	/**
	 * Position 1 of a range row is the unit's first lesson. In every table below, unit 2 starts at
	 * 51 and unit 3 at 101.
	 */
	public static final int DOWNLOADABLE_INDEX_RANGE_START                 = 1;
	/**
	 * Position 2 is the unit's last lesson. Consecutive rows abut, each start being one past the
	 * previous end (50 then 51), so both bounds belong to their unit. Unit 1 therefore spans 50 -
	 * 26 + 1 = 25 lessons, and each later unit spans 50, for example 100 - 51 + 1.
	 */
	public static final int DOWNLOADABLE_INDEX_RANGE_END                   = 2;

	// Downloadable units per course: {unit id, first lesson, last lesson}.
	public static final int[][] DOWNLOADABLE_RANGES_ARABIC = new int[][] {
			{1, 26, 50}, {2, 51, 100}, {3, 101, 150}, {4, 151, 200}, {5, 201, 250}, {6, 251, 300}, {7, 301, 350}, {8, 351, 400},
			{9, 401, 450}, {10, 451, 500}, {11, 501, 550}, {12, 551, 600}, {13, 601, 650}, {14, 651, 700}, {15, 701, 750}, {16, 751, 800}};
	/**
	 * Every table in this group except Interview has the same 16 rows: unit 1 covers lessons 26 to
	 * 50, then 50-lesson units up to 751-800. Each field is still its own array object, created by
	 * its own initializer, so editing one course's table leaves the others unchanged.
	 */
	public static final int[][] DOWNLOADABLE_RANGES_ASSAMESE = new int[][] {
			{1, 26, 50}, {2, 51, 100}, {3, 101, 150}, {4, 151, 200}, {5, 201, 250}, {6, 251, 300}, {7, 301, 350}, {8, 351, 400},
			{9, 401, 450}, {10, 451, 500}, {11, 501, 550}, {12, 551, 600}, {13, 601, 650}, {14, 651, 700}, {15, 701, 750}, {16, 751, 800}};
	public static final int[][] DOWNLOADABLE_RANGES_BANGLADESHI = new int[][] {
			{1, 26, 50}, {2, 51, 100}, {3, 101, 150}, {4, 151, 200}, {5, 201, 250}, {6, 251, 300}, {7, 301, 350}, {8, 351, 400},
			{9, 401, 450}, {10, 451, 500}, {11, 501, 550}, {12, 551, 600}, {13, 601, 650}, {14, 651, 700}, {15, 701, 750}, {16, 751, 800}};
	/**
	 * final fixes only the reference; the rows themselves remain writable. A course array stores
	 * this same object in slot 10, so a write to a row here is seen by every reader of this
	 * course.
	 */
	public static final int[][] DOWNLOADABLE_RANGES_BENGALI = new int[][] {
			{1, 26, 50}, {2, 51, 100}, {3, 101, 150}, {4, 151, 200}, {5, 201, 250}, {6, 251, 300}, {7, 301, 350}, {8, 351, 400},
			{9, 401, 450}, {10, 451, 500}, {11, 501, 550}, {12, 551, 600}, {13, 601, 650}, {14, 651, 700}, {15, 701, 750}, {16, 751, 800}};
	public static final int[][] DOWNLOADABLE_RANGES_BHOJPURI = new int[][] {
			{1, 26, 50}, {2, 51, 100}, {3, 101, 150}, {4, 151, 200}, {5, 201, 250}, {6, 251, 300}, {7, 301, 350}, {8, 351, 400},
			{9, 401, 450}, {10, 451, 500}, {11, 501, 550}, {12, 551, 600}, {13, 601, 650}, {14, 651, 700}, {15, 701, 750}, {16, 751, 800}};
	public static final int[][] DOWNLOADABLE_RANGES_CHINESE = new int[][] {
			{1, 26, 50}, {2, 51, 100}, {3, 101, 150}, {4, 151, 200}, {5, 201, 250}, {6, 251, 300}, {7, 301, 350}, {8, 351, 400},
			{9, 401, 450}, {10, 451, 500}, {11, 501, 550}, {12, 551, 600}, {13, 601, 650}, {14, 651, 700}, {15, 701, 750}, {16, 751, 800}};
	public static final int[][] DOWNLOADABLE_RANGES_FRENCH = new int[][] {
			{1, 26, 50}, {2, 51, 100}, {3, 101, 150}, {4, 151, 200}, {5, 201, 250}, {6, 251, 300}, {7, 301, 350}, {8, 351, 400},
			{9, 401, 450}, {10, 451, 500}, {11, 501, 550}, {12, 551, 600}, {13, 601, 650}, {14, 651, 700}, {15, 701, 750}, {16, 751, 800}};
	public static final int[][] DOWNLOADABLE_RANGES_GUJARATI = new int[][] {
			{1, 26, 50}, {2, 51, 100}, {3, 101, 150}, {4, 151, 200}, {5, 201, 250}, {6, 251, 300}, {7, 301, 350}, {8, 351, 400},
			{9, 401, 450}, {10, 451, 500}, {11, 501, 550}, {12, 551, 600}, {13, 601, 650}, {14, 651, 700}, {15, 701, 750}, {16, 751, 800}};
	public static final int[][] DOWNLOADABLE_RANGES_HARYANVI = new int[][] {
			{1, 26, 50}, {2, 51, 100}, {3, 101, 150}, {4, 151, 200}, {5, 201, 250}, {6, 251, 300}, {7, 301, 350}, {8, 351, 400},
			{9, 401, 450}, {10, 451, 500}, {11, 501, 550}, {12, 551, 600}, {13, 601, 650}, {14, 651, 700}, {15, 701, 750}, {16, 751, 800}};
	public static final int[][] DOWNLOADABLE_RANGES_HINDI = new int[][] {
			{1, 26, 50}, {2, 51, 100}, {3, 101, 150}, {4, 151, 200}, {5, 201, 250}, {6, 251, 300}, {7, 301, 350}, {8, 351, 400},
			{9, 401, 450}, {10, 451, 500}, {11, 501, 550}, {12, 551, 600}, {13, 601, 650}, {14, 651, 700}, {15, 701, 750}, {16, 751, 800}};
	public static final int[][] DOWNLOADABLE_RANGES_INDONESIAN = new int[][] {
			{1, 26, 50}, {2, 51, 100}, {3, 101, 150}, {4, 151, 200}, {5, 201, 250}, {6, 251, 300}, {7, 301, 350}, {8, 351, 400},
			{9, 401, 450}, {10, 451, 500}, {11, 501, 550}, {12, 551, 600}, {13, 601, 650}, {14, 651, 700}, {15, 701, 750}, {16, 751, 800}};
	public static final int[][] DOWNLOADABLE_RANGES_KANNADA = new int[][] {
			{1, 26, 50}, {2, 51, 100}, {3, 101, 150}, {4, 151, 200}, {5, 201, 250}, {6, 251, 300}, {7, 301, 350}, {8, 351, 400},
			{9, 401, 450}, {10, 451, 500}, {11, 501, 550}, {12, 551, 600}, {13, 601, 650}, {14, 651, 700}, {15, 701, 750}, {16, 751, 800}};
	public static final int[][] DOWNLOADABLE_RANGES_MALAY = new int[][] {
			{1, 26, 50}, {2, 51, 100}, {3, 101, 150}, {4, 151, 200}, {5, 201, 250}, {6, 251, 300}, {7, 301, 350}, {8, 351, 400},
			{9, 401, 450}, {10, 451, 500}, {11, 501, 550}, {12, 551, 600}, {13, 601, 650}, {14, 651, 700}, {15, 701, 750}, {16, 751, 800}};
	public static final int[][] DOWNLOADABLE_RANGES_MALAYALAM = new int[][] {
			{1, 26, 50}, {2, 51, 100}, {3, 101, 150}, {4, 151, 200}, {5, 201, 250}, {6, 251, 300}, {7, 301, 350}, {8, 351, 400},
			{9, 401, 450}, {10, 451, 500}, {11, 501, 550}, {12, 551, 600}, {13, 601, 650}, {14, 651, 700}, {15, 701, 750}, {16, 751, 800}};
	public static final int[][] DOWNLOADABLE_RANGES_MARATHI = new int[][] {
			{1, 26, 50}, {2, 51, 100}, {3, 101, 150}, {4, 151, 200}, {5, 201, 250}, {6, 251, 300}, {7, 301, 350}, {8, 351, 400},
			{9, 401, 450}, {10, 451, 500}, {11, 501, 550}, {12, 551, 600}, {13, 601, 650}, {14, 651, 700}, {15, 701, 750}, {16, 751, 800}};
	public static final int[][] DOWNLOADABLE_RANGES_NEPALESE = new int[][] {
			{1, 26, 50}, {2, 51, 100}, {3, 101, 150}, {4, 151, 200}, {5, 201, 250}, {6, 251, 300}, {7, 301, 350}, {8, 351, 400},
			{9, 401, 450}, {10, 451, 500}, {11, 501, 550}, {12, 551, 600}, {13, 601, 650}, {14, 651, 700}, {15, 701, 750}, {16, 751, 800}};
	public static final int[][] DOWNLOADABLE_RANGES_ORIYA = new int[][] {
			{1, 26, 50}, {2, 51, 100}, {3, 101, 150}, {4, 151, 200}, {5, 201, 250}, {6, 251, 300}, {7, 301, 350}, {8, 351, 400},
			{9, 401, 450}, {10, 451, 500}, {11, 501, 550}, {12, 551, 600}, {13, 601, 650}, {14, 651, 700}, {15, 701, 750}, {16, 751, 800}};
	public static final int[][] DOWNLOADABLE_RANGES_PORTUGUESE = new int[][] {
			{1, 26, 50}, {2, 51, 100}, {3, 101, 150}, {4, 151, 200}, {5, 201, 250}, {6, 251, 300}, {7, 301, 350}, {8, 351, 400},
			{9, 401, 450}, {10, 451, 500}, {11, 501, 550}, {12, 551, 600}, {13, 601, 650}, {14, 651, 700}, {15, 701, 750}, {16, 751, 800}};
	public static final int[][] DOWNLOADABLE_RANGES_PUNJABI = new int[][] {
			{1, 26, 50}, {2, 51, 100}, {3, 101, 150}, {4, 151, 200}, {5, 201, 250}, {6, 251, 300}, {7, 301, 350}, {8, 351, 400},
			{9, 401, 450}, {10, 451, 500}, {11, 501, 550}, {12, 551, 600}, {13, 601, 650}, {14, 651, 700}, {15, 701, 750}, {16, 751, 800}};
	public static final int[][] DOWNLOADABLE_RANGES_SHAHMUKHI = new int[][] {
			{1, 26, 50}, {2, 51, 100}, {3, 101, 150}, {4, 151, 200}, {5, 201, 250}, {6, 251, 300}, {7, 301, 350}, {8, 351, 400},
			{9, 401, 450}, {10, 451, 500}, {11, 501, 550}, {12, 551, 600}, {13, 601, 650}, {14, 651, 700}, {15, 701, 750}, {16, 751, 800}};
	public static final int[][] DOWNLOADABLE_RANGES_SPANISH = new int[][] {
			{1, 26, 50}, {2, 51, 100}, {3, 101, 150}, {4, 151, 200}, {5, 201, 250}, {6, 251, 300}, {7, 301, 350}, {8, 351, 400},
			{9, 401, 450}, {10, 451, 500}, {11, 501, 550}, {12, 551, 600}, {13, 601, 650}, {14, 651, 700}, {15, 701, 750}, {16, 751, 800}};
	public static final int[][] DOWNLOADABLE_RANGES_TAMIL = new int[][] {
			{1, 26, 50}, {2, 51, 100}, {3, 101, 150}, {4, 151, 200}, {5, 201, 250}, {6, 251, 300}, {7, 301, 350}, {8, 351, 400},
			{9, 401, 450}, {10, 451, 500}, {11, 501, 550}, {12, 551, 600}, {13, 601, 650}, {14, 651, 700}, {15, 701, 750}, {16, 751, 800}};
	public static final int[][] DOWNLOADABLE_RANGES_TELUGU = new int[][] {
			{1, 26, 50}, {2, 51, 100}, {3, 101, 150}, {4, 151, 200}, {5, 201, 250}, {6, 251, 300}, {7, 301, 350}, {8, 351, 400},
			{9, 401, 450}, {10, 451, 500}, {11, 501, 550}, {12, 551, 600}, {13, 601, 650}, {14, 651, 700}, {15, 701, 750}, {16, 751, 800}};
	public static final int[][] DOWNLOADABLE_RANGES_THAI = new int[][] {
			{1, 26, 50}, {2, 51, 100}, {3, 101, 150}, {4, 151, 200}, {5, 201, 250}, {6, 251, 300}, {7, 301, 350}, {8, 351, 400},
			{9, 401, 450}, {10, 451, 500}, {11, 501, 550}, {12, 551, 600}, {13, 601, 650}, {14, 651, 700}, {15, 701, 750}, {16, 751, 800}};
	public static final int[][] DOWNLOADABLE_RANGES_TURKISH = new int[][] {
			{1, 26, 50}, {2, 51, 100}, {3, 101, 150}, {4, 151, 200}, {5, 201, 250}, {6, 251, 300}, {7, 301, 350}, {8, 351, 400},
			{9, 401, 450}, {10, 451, 500}, {11, 501, 550}, {12, 551, 600}, {13, 601, 650}, {14, 651, 700}, {15, 701, 750}, {16, 751, 800}};
	public static final int[][] DOWNLOADABLE_RANGES_URDU = new int[][] {
			{1, 26, 50}, {2, 51, 100}, {3, 101, 150}, {4, 151, 200}, {5, 201, 250}, {6, 251, 300}, {7, 301, 350}, {8, 351, 400},
			{9, 401, 450}, {10, 451, 500}, {11, 501, 550}, {12, 551, 600}, {13, 601, 650}, {14, 651, 700}, {15, 701, 750}, {16, 751, 800}};
	/**
	 * This table has only 12 rows, ending at lesson 600. Code walking the units must take the
	 * count from the table's length rather than assume 16.
	 */
	public static final int[][] DOWNLOADABLE_RANGES_INTERVIEW = new int[][] {
			{1, 26, 50}, {2, 51, 100}, {3, 101, 150}, {4, 151, 200}, {5, 201, 250}, {6, 251, 300}, {7, 301, 350}, {8, 351, 400},
			{9, 401, 450}, {10, 451, 500}, {11, 501, 550}, {12, 551, 600}};
	/**
	 * This is a separate table with the same 16 rows as Hindi's. The B2B course's units can
	 * therefore change without touching Hindi's, even though the two courses share a course id, a
	 * language id and both resources.
	 */
	public static final int[][] DOWNLOADABLE_RANGES_B2B = new int[][] {
			{1, 26, 50}, {2, 51, 100}, {3, 101, 150}, {4, 151, 200}, {5, 201, 250}, {6, 251, 300}, {7, 301, 350}, {8, 351, 400},
			{9, 401, 450}, {10, 451, 500}, {11, 501, 550}, {12, 551, 600}, {13, 601, 650}, {14, 651, 700}, {15, 701, 750}, {16, 751, 800}};

	// Quiz Description String Resource
	public static final int[] QUIZ_DESC_RES = new int[] {
			R.string.test_out_quiz_description_one, R.string.test_out_quiz_description_two, R.string.test_out_quiz_description_three, R.string.test_out_quiz_description_four, R.string.test_out_quiz_description_five,
			R.string.test_out_quiz_description_six, R.string.test_out_quiz_description_seven, R.string.test_out_quiz_description_eight, R.string.test_out_quiz_description_nine};

	// Unlocked lessons count.
	public static final int UNLOCKED_LESSON_COUNT_URDU_ENGLISH = 25;
	/**
	 * Every count in this group is 25. When placed in slot 6 of a course array, the value is
	 * autoboxed to Integer and must be read back with an Integer cast, like the id slots.
	 */
	public static final int UNLOCKED_LESSON_COUNT_HINDI_ENGLISH = 25;
	public static final int UNLOCKED_LESSON_COUNT_MARATHI_ENGLISH = 25;
	public static final int UNLOCKED_LESSON_COUNT_BENGALI_ENGLISH = 25;
	public static final int UNLOCKED_LESSON_COUNT_TELUGU_ENGLISH = 25;
	public static final int UNLOCKED_LESSON_COUNT_PUNJABI_ENGLISH = 25;
	public static final int UNLOCKED_LESSON_COUNT_GUJARATI_ENGLISH = 25;
	public static final int UNLOCKED_LESSON_COUNT_TAMIL_ENGLISH = 25;
	public static final int UNLOCKED_LESSON_COUNT_BANGLADESHI_ENGLISH = 25;
	public static final int UNLOCKED_LESSON_COUNT_MALAYALAM_ENGLISH = 25;
	public static final int UNLOCKED_LESSON_COUNT_ORIYA_ENGLISH = 25;
	public static final int UNLOCKED_LESSON_COUNT_B2B_ENGLISH = 25;
	public static final int UNLOCKED_LESSON_COUNT_KANNADA_ENGLISH = 25;
    public static final int UNLOCKED_LESSON_COUNT_ASSAMESE_ENGLISH = 25;
    public static final int UNLOCKED_LESSON_COUNT_SHAHMUKHI_ENGLISH = 25;
    public static final int UNLOCKED_LESSON_COUNT_ARABIC_ENGLISH = 25;
    public static final int UNLOCKED_LESSON_COUNT_NEPALESE_ENGLISH = 25;
    public static final int UNLOCKED_LESSON_COUNT_INTERVIEW_ENGLISH = 25;
    public static final int UNLOCKED_LESSON_COUNT_CHINESE_ENGLISH = 25;
    public static final int UNLOCKED_LESSON_COUNT_PORTUGUESE_ENGLISH = 25;
    public static final int UNLOCKED_LESSON_COUNT_TURKISH_ENGLISH = 25;
    public static final int UNLOCKED_LESSON_COUNT_SPANISH_ENGLISH = 25;
    public static final int UNLOCKED_LESSON_COUNT_FRENCH_ENGLISH = 25;
    public static final int UNLOCKED_LESSON_COUNT_MALAY_ENGLISH = 25;
    public static final int UNLOCKED_LESSON_COUNT_INDONESIAN_ENGLISH = 25;
    public static final int UNLOCKED_LESSON_COUNT_THAI_ENGLISH = 25;
    public static final int UNLOCKED_LESSON_COUNT_BHOJPURI_ENGLISH = 25;
    public static final int UNLOCKED_LESSON_COUNT_HARYANVI_ENGLISH = 25;

	//Course Information
	public static final Object[] COURSE_HINDI = {LANGUAGE_HINDI, LANGUAGE_ENGLISH, LANG_ID_HINDI, LANG_ID_ENGLISH, COURSE_ID_HINDI_ENGLISH, COURSE_RES_ID_HINDI_ENGLISH, UNLOCKED_LESSON_COUNT_HINDI_ENGLISH, LOCALE_HINDI, COURSE_RES_ID_HINDI_ENGLISH, LANGUAGE_RES_ID_HINDI, DOWNLOADABLE_RANGES_HINDI};
	/**
	 * Each array lists its values in INDEX_* order. The compiler cannot check that order because
	 * every slot is typed Object, so a misplaced value shows up only as a ClassCastException or as
	 * wrong data when read. For this row, slot 2 is Integer 21, slot 4 is Integer 20, slot 7 is
	 * "mr", and slot 10 is the Marathi range table.
	 */
	public static final Object[] COURSE_MARATHI = {LANGUAGE_MARATHI, LANGUAGE_ENGLISH, LANG_ID_MARATHI, LANG_ID_ENGLISH, COURSE_ID_MARATHI_ENGLISH, COURSE_RES_ID_MARATHI_ENGLISH, UNLOCKED_LESSON_COUNT_MARATHI_ENGLISH, LOCALE_MARATHI, COURSE_RES_ID_MARATHI_ENGLISH, LANGUAGE_RES_ID_MARATHI, DOWNLOADABLE_RANGES_MARATHI};
	public static final Object[] COURSE_BENGALI = {LANGUAGE_BENGALI, LANGUAGE_ENGLISH, LANG_ID_BENGALI, LANG_ID_ENGLISH, COURSE_ID_BENGALI_ENGLISH, COURSE_RES_ID_BENGALI_ENGLISH, UNLOCKED_LESSON_COUNT_BENGALI_ENGLISH, LOCALE_BENGALI, COURSE_RES_ID_BENGALI_ENGLISH, LANGUAGE_RES_ID_BENGALI, DOWNLOADABLE_RANGES_BENGALI};
	public static final Object[] COURSE_TELUGU = {LANGUAGE_TELUGU, LANGUAGE_ENGLISH, LANG_ID_TELUGU, LANG_ID_ENGLISH, COURSE_ID_TELUGU_ENGLISH, COURSE_RES_ID_TELUGU_ENGLISH, UNLOCKED_LESSON_COUNT_TELUGU_ENGLISH, LOCALE_TELUGU, COURSE_RES_ID_TELUGU_ENGLISH, LANGUAGE_RES_ID_TELUGU, DOWNLOADABLE_RANGES_TELUGU};
	public static final Object[] COURSE_PUNJABI = {LANGUAGE_PUNJABI, LANGUAGE_ENGLISH, LANG_ID_PUNJABI, LANG_ID_ENGLISH, COURSE_ID_PUNJABI_ENGLISH, COURSE_RES_ID_PUNJABI_ENGLISH, UNLOCKED_LESSON_COUNT_PUNJABI_ENGLISH, LOCALE_PUNJABI, COURSE_RES_ID_PUNJABI_ENGLISH, LANGUAGE_RES_ID_PUNJABI, DOWNLOADABLE_RANGES_PUNJABI};
	public static final Object[] COURSE_GUJARATI = {LANGUAGE_GUJARATI, LANGUAGE_ENGLISH, LANG_ID_GUJARATI, LANG_ID_ENGLISH, COURSE_ID_GUJARATI_ENGLISH, COURSE_RES_ID_GUJARATI_ENGLISH, UNLOCKED_LESSON_COUNT_GUJARATI_ENGLISH, LOCALE_GUJARATI, COURSE_RES_ID_GUJARATI_ENGLISH, LANGUAGE_RES_ID_GUJARATI, DOWNLOADABLE_RANGES_GUJARATI};
	public static final Object[] COURSE_TAMIL = {LANGUAGE_TAMIL, LANGUAGE_ENGLISH, LANG_ID_TAMIL, LANG_ID_ENGLISH, COURSE_ID_TAMIL_ENGLISH, COURSE_RES_ID_TAMIL_ENGLISH, UNLOCKED_LESSON_COUNT_TAMIL_ENGLISH, LOCALE_TAMIL, COURSE_RES_ID_TAMIL_ENGLISH, LANGUAGE_RES_ID_TAMIL, DOWNLOADABLE_RANGES_TAMIL};
	public static final Object[] COURSE_URDU = {LANGUAGE_URDU, LANGUAGE_ENGLISH, LANG_ID_URDU, LANG_ID_ENGLISH, COURSE_ID_URDU_ENGLISH, COURSE_RES_ID_URDU_ENGLISH, UNLOCKED_LESSON_COUNT_URDU_ENGLISH, LOCALE_URDU, COURSE_RES_ID_URDU_ENGLISH, LANGUAGE_RES_ID_URDU, DOWNLOADABLE_RANGES_URDU};
	/**
	 * This array differs from COURSE_BENGALI in its ids (language 30, course 31), its locale
	 * "bn-BD" and its resources. getCourseOrder puts it first for Bangladesh and second for
	 * Myanmar.
	 */
	public static final Object[] COURSE_BANGLADESHI = {LANGUAGE_BANGLADESHI, LANGUAGE_ENGLISH, LANG_ID_BANGLADESHI, LANG_ID_ENGLISH, COURSE_ID_BANGLADESHI_ENGLISH, COURSE_RES_ID_BANGLADESHI_ENGLISH, UNLOCKED_LESSON_COUNT_BANGLADESHI_ENGLISH, LOCALE_BANGLADESHI, COURSE_RES_ID_BANGLADESHI_ENGLISH, LANGUAGE_RES_ID_BANGLADESHI, DOWNLOADABLE_RANGES_BANGLADESHI};
	public static final Object[] COURSE_MALAYALAM = {LANGUAGE_MALAYALAM, LANGUAGE_ENGLISH, LANG_ID_MALAYALAM, LANG_ID_ENGLISH, COURSE_ID_MALAYALAM_ENGLISH, COURSE_RES_ID_MALAYALAM_ENGLISH, UNLOCKED_LESSON_COUNT_MALAYALAM_ENGLISH, LOCALE_MALAYALAM, COURSE_RES_ID_MALAYALAM_ENGLISH, LANGUAGE_RES_ID_MALAYALAM, DOWNLOADABLE_RANGES_MALAYALAM};
	public static final Object[] COURSE_ORIYA = {LANGUAGE_ORIYA, LANGUAGE_ENGLISH, LANG_ID_ORIYA, LANG_ID_ENGLISH, COURSE_ID_ORIYA_ENGLISH, COURSE_RES_ID_ORIYA_ENGLISH, UNLOCKED_LESSON_COUNT_ORIYA_ENGLISH, LOCALE_ORIYA, COURSE_RES_ID_ORIYA_ENGLISH, LANGUAGE_RES_ID_ORIYA, DOWNLOADABLE_RANGES_ORIYA};
	public static final Object[] COURSE_KANNADA = {LANGUAGE_KANNADA, LANGUAGE_ENGLISH, LANG_ID_KANNADA, LANG_ID_ENGLISH, COURSE_ID_KANNADA_ENGLISH, COURSE_RES_ID_KANNADA_ENGLISH, UNLOCKED_LESSON_COUNT_KANNADA_ENGLISH, LOCALE_KANNADA, COURSE_RES_ID_KANNADA_ENGLISH, LANGUAGE_RES_ID_KANNADA, DOWNLOADABLE_RANGES_KANNADA};
    public static final Object[] COURSE_ASSAMESE = {LANGUAGE_ASSAMESE, LANGUAGE_ENGLISH, LANG_ID_ASSAMESE, LANG_ID_ENGLISH, COURSE_ID_ASSAMESE_ENGLISH, COURSE_RES_ID_ASSAMESE_ENGLISH, UNLOCKED_LESSON_COUNT_ASSAMESE_ENGLISH, LOCALE_ASSAMESE, COURSE_RES_ID_ASSAMESE_ENGLISH, LANGUAGE_RES_ID_ASSAMESE, DOWNLOADABLE_RANGES_ASSAMESE};
    /**
     * This field is null rather than an array and is not listed in COURSES. The null filter at the
     * end of getCourseOrder would drop an entry like this if a country's list named it.
     */
    public static final Object[] COURSE_SHAHMUKHI = null;
    public static final Object[] COURSE_ARABIC = {LANGUAGE_ARABIC, LANGUAGE_ENGLISH, LANG_ID_ARABIC, LANG_ID_ENGLISH, COURSE_ID_ARABIC_ENGLISH, COURSE_RES_ID_ARABIC_ENGLISH, UNLOCKED_LESSON_COUNT_ARABIC_ENGLISH, LOCALE_ARABIC, COURSE_RES_ID_ARABIC_ENGLISH, LANGUAGE_RES_ID_ARABIC, DOWNLOADABLE_RANGES_ARABIC};
    public static final Object[] COURSE_NEPALESE = {LANGUAGE_NEPALESE, LANGUAGE_ENGLISH, LANG_ID_NEPALESE, LANG_ID_ENGLISH, COURSE_ID_NEPALESE_ENGLISH, COURSE_RES_ID_NEPALESE_ENGLISH, UNLOCKED_LESSON_COUNT_NEPALESE_ENGLISH, LOCALE_NEPALESE, COURSE_RES_ID_NEPALESE_ENGLISH, LANGUAGE_RES_ID_NEPALESE, DOWNLOADABLE_RANGES_NEPALESE};
    /**
     * This array is built like the others, but its from-language is "Interview" with language id
     * 46, and slot 10 holds the 12-unit interview table.
     */
    public static final Object[] COURSE_INTERVIEW = {LANGUAGE_INTERVIEW, LANGUAGE_ENGLISH, LANG_ID_INTERVIEW, LANG_ID_ENGLISH, COURSE_ID_INTERVIEW_ENGLISH, COURSE_RES_ID_INTERVIEW_ENGLISH, UNLOCKED_LESSON_COUNT_INTERVIEW_ENGLISH, LOCALE_INTERVIEW, COURSE_RES_ID_INTERVIEW_ENGLISH, LANGUAGE_RES_ID_INTERVIEW, DOWNLOADABLE_RANGES_INTERVIEW};
    /**
     * This array shares course id 19, language id 6, both string resources and the unlocked count
     * with COURSE_HINDI. Only slot 0 ("b2b"), slot 7 ("en" instead of "hi") and slot 10 (its own
     * range table) differ.
     */
    public static final Object[] COURSE_B2B = {LANGUAGE_B2B, LANGUAGE_ENGLISH, LANG_ID_B2B, LANG_ID_ENGLISH, COURSE_ID_B2B_ENGLISH, COURSE_RES_ID_B2B_ENGLISH, UNLOCKED_LESSON_COUNT_B2B_ENGLISH, LOCALE_B2B, COURSE_RES_ID_B2B_ENGLISH, LANGUAGE_RES_ID_B2B, DOWNLOADABLE_RANGES_B2B};
    public static final Object[] COURSE_CHINESE = {LANGUAGE_CHINESE, LANGUAGE_ENGLISH, LANG_ID_CHINESE, LANG_ID_ENGLISH, COURSE_ID_CHINESE_ENGLISH, COURSE_RES_ID_CHINESE_ENGLISH, UNLOCKED_LESSON_COUNT_CHINESE_ENGLISH, LOCALE_CHINESE, COURSE_RES_ID_CHINESE_ENGLISH, LANGUAGE_RES_ID_CHINESE, DOWNLOADABLE_RANGES_CHINESE};
    public static final Object[] COURSE_PORTUGUESE = {LANGUAGE_PORTUGUESE, LANGUAGE_ENGLISH, LANG_ID_PORTUGUESE, LANG_ID_ENGLISH, COURSE_ID_PORTUGUESE_ENGLISH, COURSE_RES_ID_PORTUGUESE_ENGLISH, UNLOCKED_LESSON_COUNT_PORTUGUESE_ENGLISH, LOCALE_PORTUGUESE, COURSE_RES_ID_PORTUGUESE_ENGLISH, LANGUAGE_RES_ID_PORTUGUESE, DOWNLOADABLE_RANGES_PORTUGUESE};
    public static final Object[] COURSE_SPANISH = {LANGUAGE_SPANISH, LANGUAGE_ENGLISH, LANG_ID_SPANISH, LANG_ID_ENGLISH, COURSE_ID_SPANISH_ENGLISH, COURSE_RES_ID_SPANISH_ENGLISH, UNLOCKED_LESSON_COUNT_SPANISH_ENGLISH, LOCALE_SPANISH, COURSE_RES_ID_SPANISH_ENGLISH, LANGUAGE_RES_ID_SPANISH, DOWNLOADABLE_RANGES_SPANISH};
    public static final Object[] COURSE_THAI = {LANGUAGE_THAI, LANGUAGE_ENGLISH, LANG_ID_THAI, LANG_ID_ENGLISH, COURSE_ID_THAI_ENGLISH, COURSE_RES_ID_THAI_ENGLISH, UNLOCKED_LESSON_COUNT_THAI_ENGLISH, LOCALE_THAI, COURSE_RES_ID_THAI_ENGLISH, LANGUAGE_RES_ID_THAI, DOWNLOADABLE_RANGES_THAI};
    public static final Object[] COURSE_FRENCH = {LANGUAGE_FRENCH, LANGUAGE_ENGLISH, LANG_ID_FRENCH, LANG_ID_ENGLISH, COURSE_ID_FRENCH_ENGLISH, COURSE_RES_ID_FRENCH_ENGLISH, UNLOCKED_LESSON_COUNT_FRENCH_ENGLISH, LOCALE_FRENCH, COURSE_RES_ID_FRENCH_ENGLISH, LANGUAGE_RES_ID_FRENCH, DOWNLOADABLE_RANGES_FRENCH};
    public static final Object[] COURSE_TURKISH = {LANGUAGE_TURKISH, LANGUAGE_ENGLISH, LANG_ID_TURKISH, LANG_ID_ENGLISH, COURSE_ID_TURKISH_ENGLISH, COURSE_RES_ID_TURKISH_ENGLISH, UNLOCKED_LESSON_COUNT_TURKISH_ENGLISH, LOCALE_TURKISH, COURSE_RES_ID_TURKISH_ENGLISH, LANGUAGE_RES_ID_TURKISH, DOWNLOADABLE_RANGES_TURKISH};
    public static final Object[] COURSE_MALAY = {LANGUAGE_MALAY, LANGUAGE_ENGLISH, LANG_ID_MALAY, LANG_ID_ENGLISH, COURSE_ID_MALAY_ENGLISH, COURSE_RES_ID_MALAY_ENGLISH, UNLOCKED_LESSON_COUNT_MALAY_ENGLISH, LOCALE_MALAY, COURSE_RES_ID_MALAY_ENGLISH, LANGUAGE_RES_ID_MALAY, DOWNLOADABLE_RANGES_MALAY};
    public static final Object[] COURSE_INDONESIAN = {LANGUAGE_INDONESIAN, LANGUAGE_ENGLISH, LANG_ID_INDONESIAN, LANG_ID_ENGLISH, COURSE_ID_INDONESIAN_ENGLISH, COURSE_RES_ID_INDONESIAN_ENGLISH, UNLOCKED_LESSON_COUNT_INDONESIAN_ENGLISH, LOCALE_INDONESIAN, COURSE_RES_ID_INDONESIAN_ENGLISH, LANGUAGE_RES_ID_INDONESIAN, DOWNLOADABLE_RANGES_INDONESIAN};
    public static final Object[] COURSE_BHOJPURI = {LANGUAGE_BHOJPURI, LANGUAGE_ENGLISH, LANG_ID_BHOJPURI, LANG_ID_ENGLISH, COURSE_ID_BHOJPURI_ENGLISH, COURSE_RES_ID_BHOJPURI_ENGLISH, UNLOCKED_LESSON_COUNT_BHOJPURI_ENGLISH, LOCALE_BHOJPURI, COURSE_RES_ID_BHOJPURI_ENGLISH, LANGUAGE_RES_ID_BHOJPURI, DOWNLOADABLE_RANGES_BHOJPURI};
    public static final Object[] COURSE_HARYANVI = {LANGUAGE_HARYANVI, LANGUAGE_ENGLISH, LANG_ID_HARYANVI, LANG_ID_ENGLISH, COURSE_ID_HARYANVI_ENGLISH, COURSE_RES_ID_HARYANVI_ENGLISH, UNLOCKED_LESSON_COUNT_HARYANVI_ENGLISH, LOCALE_HARYANVI, COURSE_RES_ID_HARYANVI_ENGLISH, LANGUAGE_RES_ID_HARYANVI, DOWNLOADABLE_RANGES_HARYANVI};
    public static final Object[][] COURSE_SINHALA = null;


	//Course Order
	public static final Object[][] COURSES = {COURSE_ARABIC, COURSE_ASSAMESE, COURSE_BENGALI, COURSE_BANGLADESHI, COURSE_BHOJPURI, COURSE_CHINESE, COURSE_FRENCH,
            COURSE_GUJARATI, COURSE_HARYANVI, COURSE_HINDI, COURSE_INDONESIAN, COURSE_KANNADA, COURSE_MALAY, COURSE_MALAYALAM, COURSE_MARATHI,
            COURSE_NEPALESE, COURSE_ORIYA, COURSE_PORTUGUESE, COURSE_PUNJABI, COURSE_SPANISH, COURSE_TAMIL, COURSE_TELUGU, COURSE_THAI, COURSE_TURKISH, COURSE_URDU};

	/**
	 * Builds the ordered course list for the device's country. The TimeZone is turned into a
	 * country name, the name picks a hand-written list of preferred course arrays with COURSES
	 * added as one trailing element, and null entries are then removed. The last element is always
	 * COURSES itself, an Object[][] stored where an Object[] is expected, so callers walking the
	 * result must tell that entry apart from a course array before reading INDEX_* slots from it.
	 */
	public static final Object[][] getCourseOrder(TimeZone timeZone) {
        // Every branch of the chain below assigns this variable, so it is non-null by the time the
        // filtering loop reads its length.
        Object[][] courseList = null;
        // It starts as an empty string so that, if getCountry throws, no named branch matches and
        // the final else supplies the default list.
        String country = "";
        try {
            // Any Throwable, Errors included, is swallowed here and leaves country empty. The
            // comparisons below sit outside the try, so they need a non-null country: a null
            // return from getCountry would throw NullPointerException at the first
            // equalsIgnoreCase.
            country = CAUtility.getCountry(timeZone);
        } catch (Throwable e) {}
        // Each test compares the whole name with equalsIgnoreCase. Case differences still match,
        // so "india" selects India, but a partial name never does: "Niger" does not match
        // "Nigeria", and "Guinea" does not match "Equatorial Guinea".
        if(country.equalsIgnoreCase("Andorra")) {
            // Each list is an array initializer whose elements are Object[]. COURSES, being an
            // Object[][], fits as a single element. Andorra therefore gets four entries: the
            // Spanish, Portuguese and French arrays, then the whole table, which contains those
            // three courses a second time.
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("United Arab Emirates")) {
            // The same eight-course prefix is repeated for Bahrain, Iraq, Iran, Kuwait, Oman,
            // Qatar and Saudi Arabia, giving nine entries with COURSES. Changing the set for these
            // countries means editing every one of those branches.
            courseList = new Object[][]{COURSE_ARABIC, COURSE_URDU, COURSE_HINDI, COURSE_MALAYALAM, COURSE_CHINESE, COURSE_TAMIL, COURSE_FRENCH, COURSE_TELUGU, COURSES};
        } else if(country.equalsIgnoreCase("Afghanistan")) {
            courseList = new Object[][]{COURSE_URDU, COURSE_ARABIC, COURSE_HINDI, COURSE_TURKISH, COURSE_CHINESE, COURSES};
        } else if(country.equalsIgnoreCase("Antigua and Barbuda")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Anguilla")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Albania")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Armenia")) {
            // The prefix Arabic, Turkish, French, Spanish is shared with Azerbaijan, Kyrgyzstan,
            // Kazakhstan, Russia, Tajikistan, Turkmenistan and Turkey, giving five entries with
            // COURSES.
            courseList = new Object[][]{COURSE_ARABIC, COURSE_TURKISH, COURSE_FRENCH, COURSE_SPANISH, COURSES};
        } else if(country.equalsIgnoreCase("Angola")) {
            courseList = new Object[][]{COURSE_PORTUGUESE, COURSE_FRENCH, COURSE_ARABIC, COURSES};
        } else if(country.equalsIgnoreCase("Antarctica")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Argentina")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("American Samoa")) {
            // This six-course prefix, with Indonesian first, appears again for Australia, Fiji,
            // Kiribati, Marshall Islands, New Caledonia, Nauru, New Zealand, Papua New Guinea,
            // Palau, Solomon Islands, Tonga and Tuvalu.
            courseList = new Object[][]{COURSE_INDONESIAN, COURSE_MALAY, COURSE_CHINESE, COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Austria")) {
            // The order French, Spanish, Portuguese chosen here is shared by many branches, and
            // the order Spanish, Portuguese, French by many others. Both produce four entries with
            // COURSES and differ only in which course comes first.
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Australia")) {
            courseList = new Object[][]{COURSE_INDONESIAN, COURSE_MALAY, COURSE_CHINESE, COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Aruba")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Aland Islands")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Azerbaijan")) {
            courseList = new Object[][]{COURSE_ARABIC, COURSE_TURKISH, COURSE_FRENCH, COURSE_SPANISH, COURSES};
        } else if(country.equalsIgnoreCase("Bosnia and Herzegovina")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Barbados")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Bangladesh")) {
            // This list has just two entries: the Bangladeshi course (locale "bn-BD"), then
            // COURSES. For Bangladesh, the Bengali course with locale "bn" is reached only through
            // the trailing table.
            courseList = new Object[][]{COURSE_BANGLADESHI, COURSES};
        } else if(country.equalsIgnoreCase("Belgium")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Burkina Faso")) {
            // The three-entry list French, Arabic, COURSES recurs in many branches, while others
            // use Arabic, French, COURSES. Callers receive entries front to back, so swapping the
            // two changes which course they meet first.
            courseList = new Object[][]{COURSE_FRENCH, COURSE_ARABIC, COURSES};
        } else if(country.equalsIgnoreCase("Bulgaria")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Bahrain")) {
            courseList = new Object[][]{COURSE_ARABIC, COURSE_URDU, COURSE_HINDI, COURSE_MALAYALAM, COURSE_CHINESE, COURSE_TAMIL, COURSE_FRENCH, COURSE_TELUGU, COURSES};
        } else if(country.equalsIgnoreCase("Burundi")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_ARABIC, COURSES};
        } else if(country.equalsIgnoreCase("Benin")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_ARABIC, COURSES};
        } else if(country.equalsIgnoreCase("Saint Barth\u00c3\u00a9lemy")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Bermuda")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Brunei")) {
            courseList = new Object[][]{COURSE_INDONESIAN, COURSE_MALAY, COURSE_THAI, COURSES};
        } else if(country.equalsIgnoreCase("Bolivia")) {
            courseList = new Object[][]{COURSE_PORTUGUESE, COURSE_SPANISH, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Bonaire, Saint Eustatius and Saba")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Brazil")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Bahamas")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Bhutan")) {
            // Nepalese is the only course ahead of COURSES here; the Nepal branch adds Hindi after
            // it.
            courseList = new Object[][]{COURSE_NEPALESE, COURSES};
        } else if(country.equalsIgnoreCase("Botswana")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_ARABIC, COURSE_PORTUGUESE, COURSE_CHINESE, COURSES};
        } else if(country.equalsIgnoreCase("Belarus")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Belize")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Cocos Islands")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Democratic Republic of the Congo")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_ARABIC, COURSES};
        } else if(country.equalsIgnoreCase("Central African Republic")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_ARABIC, COURSES};
        } else if(country.equalsIgnoreCase("Republic of the Congo")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_ARABIC, COURSES};
        } else if(country.equalsIgnoreCase("Switzerland")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Ivory Coast")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_ARABIC, COURSES};
        } else if(country.equalsIgnoreCase("Cook Islands")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Chile")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Cameroon")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_ARABIC, COURSES};
        } else if(country.equalsIgnoreCase("China")) {
            // Chinese is the only course ahead of COURSES. The same two-entry list is used for
            // Japan, Mongolia, North Korea, South Korea and Taiwan.
            courseList = new Object[][]{COURSE_CHINESE, COURSES};
        } else if(country.equalsIgnoreCase("Colombia")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Costa Rica")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Cuba")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Cape Verde")) {
            courseList = new Object[][]{COURSE_PORTUGUESE, COURSE_FRENCH, COURSE_ARABIC, COURSES};
        } else if(country.equalsIgnoreCase("Cura\u00c3\u00a7ao")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Christmas Island")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Cyprus")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Czech Republic")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Germany")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Djibouti")) {
            courseList = new Object[][]{COURSE_ARABIC, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Denmark")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Dominica")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Dominican Republic")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Algeria")) {
            courseList = new Object[][]{COURSE_ARABIC, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Ecuador")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Estonia")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Egypt")) {
            courseList = new Object[][]{COURSE_ARABIC, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Western Sahara")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_ARABIC, COURSE_PORTUGUESE, COURSE_CHINESE, COURSES};
        } else if(country.equalsIgnoreCase("Eritrea")) {
            courseList = new Object[][]{COURSE_ARABIC, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Spain")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Ethiopia")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_ARABIC, COURSE_PORTUGUESE, COURSE_CHINESE, COURSES};
        } else if(country.equalsIgnoreCase("Finland")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Fiji")) {
            courseList = new Object[][]{COURSE_INDONESIAN, COURSE_MALAY, COURSE_CHINESE, COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Falkland Islands")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Micronesia")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Faroe Islands")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("France")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Gabon")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_ARABIC, COURSES};
        } else if(country.equalsIgnoreCase("United Kingdom")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Grenada")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Georgia")) {
            courseList = new Object[][]{COURSE_TURKISH, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("French Guiana")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Guernsey")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Ghana")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_ARABIC, COURSE_PORTUGUESE, COURSE_CHINESE, COURSES};
        } else if(country.equalsIgnoreCase("Gibraltar")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Greenland")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Gambia")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_ARABIC, COURSE_PORTUGUESE, COURSE_CHINESE, COURSES};
        } else if(country.equalsIgnoreCase("Guinea")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_ARABIC, COURSES};
        } else if(country.equalsIgnoreCase("Guadeloupe")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Equatorial Guinea")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_ARABIC, COURSES};
        } else if(country.equalsIgnoreCase("Greece")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("South Georgia and the South Sandwich Islands")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Guatemala")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Guam")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Guinea-Bissau")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_ARABIC, COURSES};
        } else if(country.equalsIgnoreCase("Guyana")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Hong Kong")) {
            // This six-course prefix, starting with Chinese and Hindi, is repeated unchanged for
            // Macao.
            courseList = new Object[][]{COURSE_CHINESE, COURSE_HINDI, COURSE_URDU, COURSE_INDONESIAN, COURSE_MALAY, COURSE_THAI, COURSES};
        } else if(country.equalsIgnoreCase("Honduras")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Croatia")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Haiti")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Hungary")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Indonesia")) {
            // The list starts with Indonesian, then Malay, Thai and Tamil. Malaysia's branch uses
            // the same four courses with Malay and Indonesian swapped.
            courseList = new Object[][]{COURSE_INDONESIAN, COURSE_MALAY, COURSE_THAI, COURSE_TAMIL, COURSES};
        } else if(country.equalsIgnoreCase("Ireland")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Israel")) {
            courseList = new Object[][]{COURSE_ARABIC, COURSE_TURKISH, COURSE_URDU, COURSE_CHINESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Isle of Man")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("India")) {
            // Thirteen preferred courses plus COURSES give 14 entries. None is null, so the result
            // also has 14, the longest list any branch produces. Bhojpuri and Haryanvi are not
            // among them and appear only inside the trailing table.
            courseList = new Object[][]{COURSE_HINDI, COURSE_MARATHI, COURSE_TELUGU, COURSE_TAMIL, COURSE_URDU,
                    COURSE_KANNADA, COURSE_BENGALI, COURSE_GUJARATI, COURSE_MALAYALAM, COURSE_PUNJABI, COURSE_ORIYA, COURSE_ASSAMESE, COURSE_NEPALESE, COURSES};
        } else if(country.equalsIgnoreCase("British Indian Ocean Territory")) {
            // This list holds the same thirteen courses as India's, but with Urdu in second place
            // and Marathi in fifth.
            courseList = new Object[][]{COURSE_HINDI, COURSE_URDU, COURSE_TELUGU, COURSE_TAMIL, COURSE_MARATHI,
                    COURSE_KANNADA, COURSE_BENGALI, COURSE_GUJARATI, COURSE_MALAYALAM, COURSE_PUNJABI, COURSE_ORIYA, COURSE_ASSAMESE, COURSE_NEPALESE, COURSES};
        } else if(country.equalsIgnoreCase("Iraq")) {
            courseList = new Object[][]{COURSE_ARABIC, COURSE_URDU, COURSE_HINDI, COURSE_MALAYALAM, COURSE_CHINESE, COURSE_TAMIL, COURSE_FRENCH, COURSE_TELUGU, COURSES};
        } else if(country.equalsIgnoreCase("Iran")) {
            courseList = new Object[][]{COURSE_ARABIC, COURSE_URDU, COURSE_HINDI, COURSE_MALAYALAM, COURSE_CHINESE, COURSE_TAMIL, COURSE_FRENCH, COURSE_TELUGU, COURSES};
        } else if(country.equalsIgnoreCase("Iceland")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Italy")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Jersey")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Jamaica")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Jordan")) {
            courseList = new Object[][]{COURSE_ARABIC, COURSE_TURKISH, COURSE_URDU, COURSE_CHINESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Japan")) {
            courseList = new Object[][]{COURSE_CHINESE, COURSES};
        } else if(country.equalsIgnoreCase("Kenya")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_ARABIC, COURSE_PORTUGUESE, COURSE_CHINESE, COURSES};
        } else if(country.equalsIgnoreCase("Kyrgyzstan")) {
            courseList = new Object[][]{COURSE_ARABIC, COURSE_TURKISH, COURSE_FRENCH, COURSE_SPANISH, COURSES};
        } else if(country.equalsIgnoreCase("Cambodia")) {
            courseList = new Object[][]{COURSE_THAI, COURSE_INDONESIAN, COURSE_MALAY, COURSES};
        } else if(country.equalsIgnoreCase("Kiribati")) {
            courseList = new Object[][]{COURSE_INDONESIAN, COURSE_MALAY, COURSE_CHINESE, COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Comoros")) {
            courseList = new Object[][]{COURSE_ARABIC, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Saint Kitts and Nevis")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("North Korea")) {
            courseList = new Object[][]{COURSE_CHINESE, COURSES};
        } else if(country.equalsIgnoreCase("South Korea")) {
            courseList = new Object[][]{COURSE_CHINESE, COURSES};
        } else if(country.equalsIgnoreCase("Kuwait")) {
            courseList = new Object[][]{COURSE_ARABIC, COURSE_URDU, COURSE_HINDI, COURSE_MALAYALAM, COURSE_CHINESE, COURSE_TAMIL, COURSE_FRENCH, COURSE_TELUGU, COURSES};
        } else if(country.equalsIgnoreCase("Cayman Islands")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Kazakhstan")) {
            courseList = new Object[][]{COURSE_ARABIC, COURSE_TURKISH, COURSE_FRENCH, COURSE_SPANISH, COURSES};
        } else if(country.equalsIgnoreCase("Laos")) {
            courseList = new Object[][]{COURSE_INDONESIAN, COURSE_MALAY, COURSE_THAI, COURSES};
        } else if(country.equalsIgnoreCase("Lebanon")) {
            courseList = new Object[][]{COURSE_ARABIC, COURSE_TURKISH, COURSE_URDU, COURSE_CHINESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Saint Lucia")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Liechtenstein")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Sri Lanka")) {
            courseList = new Object[][]{COURSE_TAMIL, COURSES};
        } else if(country.equalsIgnoreCase("Liberia")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_ARABIC, COURSE_PORTUGUESE, COURSE_CHINESE, COURSES};
        } else if(country.equalsIgnoreCase("Lesotho")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_ARABIC, COURSE_PORTUGUESE, COURSE_CHINESE, COURSES};
        } else if(country.equalsIgnoreCase("Lithuania")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Luxembourg")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Latvia")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Libya")) {
            courseList = new Object[][]{COURSE_ARABIC, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Morocco")) {
            courseList = new Object[][]{COURSE_ARABIC, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Monaco")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Moldova")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Montenegro")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Saint Martin")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Madagascar")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_ARABIC, COURSES};
        } else if(country.equalsIgnoreCase("Marshall Islands")) {
            courseList = new Object[][]{COURSE_INDONESIAN, COURSE_MALAY, COURSE_CHINESE, COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Macedonia")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Mali")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_ARABIC, COURSES};
        } else if(country.equalsIgnoreCase("Myanmar")) {
            courseList = new Object[][]{COURSE_NEPALESE, COURSE_BANGLADESHI, COURSES};
        } else if(country.equalsIgnoreCase("Mongolia")) {
            courseList = new Object[][]{COURSE_CHINESE, COURSES};
        } else if(country.equalsIgnoreCase("Macao")) {
            courseList = new Object[][]{COURSE_CHINESE, COURSE_HINDI, COURSE_URDU, COURSE_INDONESIAN, COURSE_MALAY, COURSE_THAI, COURSES};
        } else if(country.equalsIgnoreCase("Northern Mariana Islands")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Martinique")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Mauritania")) {
            courseList = new Object[][]{COURSE_ARABIC, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Montserrat")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Malta")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Mauritius")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_ARABIC, COURSES};
        } else if(country.equalsIgnoreCase("Maldives")) {
            courseList = new Object[][]{COURSE_HINDI, COURSES};
        } else if(country.equalsIgnoreCase("Malawi")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_ARABIC, COURSE_PORTUGUESE, COURSE_CHINESE, COURSES};
        } else if(country.equalsIgnoreCase("Mexico")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Malaysia")) {
            courseList = new Object[][]{COURSE_MALAY, COURSE_INDONESIAN, COURSE_THAI, COURSE_TAMIL, COURSES};
        } else if(country.equalsIgnoreCase("Mozambique")) {
            courseList = new Object[][]{COURSE_PORTUGUESE, COURSE_FRENCH, COURSE_ARABIC, COURSES};
        } else if(country.equalsIgnoreCase("Namibia")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_ARABIC, COURSE_PORTUGUESE, COURSE_CHINESE, COURSES};
        } else if(country.equalsIgnoreCase("New Caledonia")) {
            courseList = new Object[][]{COURSE_INDONESIAN, COURSE_MALAY, COURSE_CHINESE, COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Niger")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_ARABIC, COURSES};
        } else if(country.equalsIgnoreCase("Norfolk Island")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Nigeria")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_ARABIC, COURSES};
        } else if(country.equalsIgnoreCase("Nicaragua")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Netherlands")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Norway")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Nepal")) {
            courseList = new Object[][]{COURSE_NEPALESE, COURSE_HINDI, COURSES};
        } else if(country.equalsIgnoreCase("Nauru")) {
            courseList = new Object[][]{COURSE_INDONESIAN, COURSE_MALAY, COURSE_CHINESE, COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Niue")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("New Zealand")) {
            courseList = new Object[][]{COURSE_INDONESIAN, COURSE_MALAY, COURSE_CHINESE, COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Oman")) {
            courseList = new Object[][]{COURSE_ARABIC, COURSE_URDU, COURSE_HINDI, COURSE_MALAYALAM, COURSE_CHINESE, COURSE_TAMIL, COURSE_FRENCH, COURSE_TELUGU, COURSES};
        } else if(country.equalsIgnoreCase("Panama")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Peru")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("French Polynesia")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_ARABIC, COURSES};
        } else if(country.equalsIgnoreCase("Papua New Guinea")) {
            courseList = new Object[][]{COURSE_INDONESIAN, COURSE_MALAY, COURSE_CHINESE, COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Philippines")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_INDONESIAN, COURSE_MALAY, COURSES};
        } else if(country.equalsIgnoreCase("Pakistan")) {
            // Urdu leads, followed by Arabic and Turkish; Punjabi comes fourth, ahead of Hindi,
            // giving six entries with COURSES.
            courseList = new Object[][]{COURSE_URDU, COURSE_ARABIC, COURSE_TURKISH, COURSE_PUNJABI, COURSE_HINDI, COURSES};
        } else if(country.equalsIgnoreCase("Poland")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Saint Pierre and Miquelon")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Pitcairn")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Puerto Rico")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Palestinian Territory")) {
            courseList = new Object[][]{COURSE_ARABIC, COURSE_TURKISH, COURSE_URDU, COURSE_CHINESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Portugal")) {
            courseList = new Object[][]{COURSE_PORTUGUESE, COURSE_SPANISH, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Palau")) {
            courseList = new Object[][]{COURSE_INDONESIAN, COURSE_MALAY, COURSE_CHINESE, COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Paraguay")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Qatar")) {
            courseList = new Object[][]{COURSE_ARABIC, COURSE_URDU, COURSE_HINDI, COURSE_MALAYALAM, COURSE_CHINESE, COURSE_TAMIL, COURSE_FRENCH, COURSE_TELUGU, COURSES};
        } else if(country.equalsIgnoreCase("Reunion")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Romania")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Serbia")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Russia")) {
            courseList = new Object[][]{COURSE_ARABIC, COURSE_TURKISH, COURSE_FRENCH, COURSE_SPANISH, COURSES};
        } else if(country.equalsIgnoreCase("Rwanda")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_ARABIC, COURSES};
        } else if(country.equalsIgnoreCase("Saudi Arabia")) {
            courseList = new Object[][]{COURSE_ARABIC, COURSE_URDU, COURSE_HINDI, COURSE_MALAYALAM, COURSE_CHINESE, COURSE_TAMIL, COURSE_FRENCH, COURSE_TELUGU, COURSES};
        } else if(country.equalsIgnoreCase("Solomon Islands")) {
            courseList = new Object[][]{COURSE_INDONESIAN, COURSE_MALAY, COURSE_CHINESE, COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Seychelles")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_ARABIC, COURSES};
        } else if(country.equalsIgnoreCase("Sudan")) {
            courseList = new Object[][]{COURSE_ARABIC, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Sweden")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Singapore")) {
            courseList = new Object[][]{COURSE_CHINESE, COURSE_INDONESIAN, COURSE_MALAY, COURSE_THAI, COURSE_TAMIL, COURSES};
        } else if(country.equalsIgnoreCase("Saint Helena")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Slovenia")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Svalbard and Jan Mayen")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Slovakia")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Sierra Leone")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_ARABIC, COURSES};
        } else if(country.equalsIgnoreCase("San Marino")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Senegal")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_ARABIC, COURSES};
        } else if(country.equalsIgnoreCase("Somalia")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_ARABIC, COURSE_PORTUGUESE, COURSE_CHINESE, COURSES};
        } else if(country.equalsIgnoreCase("Suriname")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("South Sudan")) {
            courseList = new Object[][]{COURSE_ARABIC, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Sao Tome and Principe")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("El Salvador")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Sint Maarten")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Syria")) {
            courseList = new Object[][]{COURSE_ARABIC, COURSE_TURKISH, COURSE_URDU, COURSE_CHINESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Swaziland")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_ARABIC, COURSE_PORTUGUESE, COURSE_CHINESE, COURSES};
        } else if(country.equalsIgnoreCase("Turks and Caicos Islands")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Chad")) {
            courseList = new Object[][]{COURSE_ARABIC, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("French Southern Territories")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_ARABIC, COURSES};
        } else if(country.equalsIgnoreCase("Togo")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_ARABIC, COURSES};
        } else if(country.equalsIgnoreCase("Thailand")) {
            courseList = new Object[][]{COURSE_THAI, COURSE_INDONESIAN, COURSE_MALAY, COURSE_CHINESE, COURSES};
        } else if(country.equalsIgnoreCase("Tajikistan")) {
            courseList = new Object[][]{COURSE_ARABIC, COURSE_TURKISH, COURSE_FRENCH, COURSE_SPANISH, COURSES};
        } else if(country.equalsIgnoreCase("Tokelau")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("East Timor")) {
            courseList = new Object[][]{COURSE_PORTUGUESE, COURSE_SPANISH, COURSE_CHINESE, COURSES};
        } else if(country.equalsIgnoreCase("Turkmenistan")) {
            courseList = new Object[][]{COURSE_ARABIC, COURSE_TURKISH, COURSE_FRENCH, COURSE_SPANISH, COURSES};
        } else if(country.equalsIgnoreCase("Tunisia")) {
            courseList = new Object[][]{COURSE_ARABIC, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Tonga")) {
            courseList = new Object[][]{COURSE_INDONESIAN, COURSE_MALAY, COURSE_CHINESE, COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Turkey")) {
            courseList = new Object[][]{COURSE_ARABIC, COURSE_TURKISH, COURSE_FRENCH, COURSE_SPANISH, COURSES};
        } else if(country.equalsIgnoreCase("Trinidad and Tobago")) {
            courseList = new Object[][]{COURSE_SPANISH, COURSE_PORTUGUESE, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Tuvalu")) {
            courseList = new Object[][]{COURSE_INDONESIAN, COURSE_MALAY, COURSE_CHINESE, COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Taiwan")) {
            courseList = new Object[][]{COURSE_CHINESE, COURSES};
        } else if(country.equalsIgnoreCase("Tanzania")) {
            courseList = new Object[][]{COURSE_ARABIC, COURSE_FRENCH, COURSES};
        } else if(country.equalsIgnoreCase("Ukraine")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_SPANISH, COURSE_PORTUGUESE, COURSES};
        } else if(country.equalsIgnoreCase("Uganda")) {
            courseList = new Object[][]{COURSE_FRENCH, COURSE_ARABIC, COURSE_PORTUGUESE, COURSE_CHINESE, COURSES};
        } else if(country.equalsIgnoreCase("United States Minor Outlying Islands")) {
            // This list is identical to the final else list, so this branch gives the same result
            // as a country that no branch names.
            courseList = new Object[][]{COURSE_SPANISH, COURSE_FRENCH, COURSE_CHINESE, COURSE_HINDI, COURSE_GUJARATI, COURSES};
        } else if(country.equalsIgnoreCase("Canada")) {
            // This list is the same as the United States list: Chinese, Hindi, Gujarati,
            // Portuguese, Punjabi, then COURSES.
            courseList = new Object[][]{COURSE_CHINESE, COURSE_HINDI, COURSE_GUJARATI, COURSE_PORTUGUESE, COURSE_PUNJABI, COURSES};
        } else if(country.equalsIgnoreCase("United States")) {
            courseList = new Object[][]{COURSE_CHINESE, COURSE_HINDI, COURSE_GUJARATI, COURSE_PORTUGUESE, COURSE_PUNJABI, COURSES};
        } else {
            // Reached for any name not matched above, including the empty string left when
            // getCountry throws. It yields six entries: Spanish, French, Chinese, Hindi, Gujarati,
            // then COURSES.
            courseList = new Object[][]{COURSE_SPANISH, COURSE_FRENCH, COURSE_CHINESE, COURSE_HINDI, COURSE_GUJARATI, COURSES};
        }

        // Drop the null entries, keeping the order of the rest.
        Object[][] newList = null;
        // Copies the non-null entries into a new array, keeping their original order. For Nepal
        // the input {Nepalese, Hindi, COURSES} has no nulls, so three passes build arrays of
        // length 1, 2 and 3, and all three entries are returned.
        for(int i=0; i< courseList.length; i++) {
            // A null here would be a course field such as COURSE_SHAHMUKHI named in a list. It is
            // skipped rather than copied, so later entries move up one position.
            if(courseList[i] != null) {
                // newList stays null until the first kept entry, which creates a one-slot array.
                if(newList == null) {
                    newList = new Object[1][];
                } else {
                    Object[][] copyList = new Object[newList.length + 1][];
                    // Each later entry grows the array by exactly one. Arrays.copyOf keeps the
                    // existing references in place and leaves the new last slot null for the next
                    // statement to fill. This copies the whole array at every step, which costs
                    // little at the longest length of 14.
                    copyList = Arrays.copyOf(newList, newList.length + 1);
                    newList = copyList;
                }
                // In either branch above, the last slot is the one just created, so each kept
                // entry lands after those already copied.
                newList[newList.length - 1] = courseList[i];
            }
        }
        // Every branch ends with the non-null COURSES table, so at least one entry survives the
        // filter and the returned array is never null or empty.
        return newList;
    }

    /**
     * Returns the English name in slot 0 of the course in COURSES whose slot 2 equals languageId,
     * or an empty string if none matches. For 13, the Gujarati array matches and "Gujarati" is
     * returned. Only COURSES is searched, so 46 (Interview) returns an empty string, and so does 5
     * (English), because that id appears only as a to-language id.
     */
    public static String getFromLanguageForLanguageId(int languageId) {
        // For an unknown id the caller gets this empty string; the method never returns null.
        String language = "";
        // The loop does not stop at a match, so if two courses in COURSES shared a language id the
        // later one would win. With the ids shown, each value occurs at most once in the table, so
        // the result is the single match.
        for (int i=0; i < COURSES.length; i++) {
            // Unboxes the Integer stored in slot 2. COURSES holds no null entries; a slot filled
            // with anything other than an Integer would throw ClassCastException here.
            if (((Integer) COURSES[i][INDEX_FROM_ID]).intValue() == languageId) {
                // The cast succeeds because slot 0 of every course array in COURSES holds one of
                // the LANGUAGE_* String constants.
                language = (String) COURSES[i][INDEX_FROM_LANGUAGE];
            }
        }
        return language;
    }

}
