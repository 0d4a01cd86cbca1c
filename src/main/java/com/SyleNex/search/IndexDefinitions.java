/*
 * Constants shared by the search index list: string keys for the loader's JSON rows and the
 * adapter's item maps, and integer row type codes that SearchIndexAdapter returns directly as list
 * view types.
 */
package com.SyleNex.search;

public interface IndexDefinitions {
    /**
     * Holds a row's type code; SearchIndexLoader writes the literals 0, 1 and 7 under this key,
     * which equal TYPE_LESSON, TYPE_TEXT and TYPE_SHORTCUT, so changing those codes changes what
     * the loader's rows mean.
     */
    public static final String KEY_LEVEL_TYPE        = "level_type";
    public static final String KEY_SEPERATOR         = "seperator";

    public static final String KEY_LEVEL_LESSON       = "level_lesson";
    public static final String KEY_LESSON_TITLE       = "lesson_title";
    public static final String KEY_LESSON_NUMBER      = "lesson_number";
    public static final String KEY_LEVEL_CURRENT_DAY  = "isCurrentDay";
    public static final String KEY_LEVEL_TEXT         = "level_text";

    public static final String KEY_WORD_TYPE         = "word_type";
    /**
     * The value contains a space, so it must be matched exactly as written wherever more rows are
     * built or read.
     */
    public static final String KEY_MORE_TEXT         = "more lesson";

    /**
     * The adapter reads this one key for title rows and for every lesson-like row, so both kinds
     * store their display text under it.
     */
    public static final String KEY_TITLE_TEXT        = "questionText";

    public static final String KEY_ONLINE_TITLE            ="onlinetitle";
    public static final String KEY_TITLE            = "title";

    /**
     * Each code is passed unchanged to the list as a view type, so every code must be unique and
     * lie between 0 and TYPE_COUNT - 1.
     */
    public static final int TYPE_LESSON              = 0;
    public static final int TYPE_TEXT                = 1;
    public static final int TYPE_WORD                = 2;
    public static final int TYPE_MORE_LESSON         = 3;
    public static final int TYPE_MORE_WORD           = 4;
    public static final int TYPE_SEPERATOR           = 5;
    public static final int TYPE_TITLE               = 6;
    public static final int TYPE_SHORTCUT            = 7;
    public static final int TYPE_DB_LESSON           = 8;
    public static final int TYPE_DB_WORD             = 9;
    public static final int TYPE_ONLINE              = 10;
    public static final int TYPE_DB_ONLINE           = 11;
    public static final int TYPE_FORUM               = 12;
    public static final int TYPE_DB_FORUM            = 13;
    public static final int TYPE_MORE_FORUM          = 14;
    public static final int TYPE_ARTICLE             = 15;
    public static final int TYPE_DB_ARTICLE          = 16;
    public static final int TYPE_MORE_ARTICLE        = 17;
    public static final int TYPE_VIDEO               = 18;
    public static final int TYPE_DB_VIDEO            = 19;
    public static final int TYPE_MORE_VIDEO          = 20;
    public static final int TYPE_AUDIO               = 21;
    public static final int TYPE_DB_AUDIO            = 22;
    public static final int TYPE_MORE_AUDIO          = 23;
    public static final int TYPE_NEWS                = 24;
    public static final int TYPE_DB_NEWS             = 25;
    public static final int TYPE_MORE_NEWS           = 26;

    /**
     * BaseAdapter requires every view type to be below getViewTypeCount; with the largest code 26
     * this gives 27, and adding a code 27 would require raising this to 28.
     */
    public static final int TYPE_COUNT               = 27;   // Make the value of TYPE_COUNT equal to (Largerst Type Value Above + 1)
}
