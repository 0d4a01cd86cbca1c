/*
 * Holds the native e-book page's reading state and view references as private fields and exposes
 * each one through a static accessor that takes the page instance, so code outside the activity
 * can read and change them. Most accessors get or set a single field. getDatabase builds its value
 * on first use, and updateNavigation switches three views at once to leave quiz mode.
 */
package com.SyleNex.practice.ebookreading;

import android.view.View;
import android.widget.TextView;

import com.SyleNex.app.CAActivity;
import com.SyleNex.database.DatabaseInterface;

import org.json.JSONArray;

/**
 * The native e-book page's state, as its quiz-slide listeners (TranslateOutListener,
 * SlideOutEndListener) read and set it: the answer buttons, the page's header/footer controls,
 * the book's word quiz and whether it has been answered.
 */
public class EbookNative extends CAActivity {

    /**
     * Created lazily by getDatabase on the first request and reused after that, so callers go
     * through getDatabase rather than reading this field directly.
     */
    private DatabaseInterface database;
    private String bookName;
    private int currentPage;
    private float touchStartX;
    private float touchStartY;
    private boolean audioPlaying;
    private boolean quizEnabled;
    /**
     * Shared quiz flag, read through isAnswered and written through setAnswered; it starts false
     * for each new page instance.
     */
    private boolean answered;
    private JSONArray wordsJson;
    private JSONArray quizJson;
    private TextView answerButton1;
    private TextView answerButton2;
    private TextView answerButton3;
    private View playIcon;
    private View stopIcon;
    private View bookmarkIcon;
    private View pageLabel;
    private View progressLabel;
    private View headerLabel;
    private View quizPanel;
    private View footerLayout;
    private View headerLayout;

    /** Shows the page's header and footer again once the quiz is over. */
    public static void updateNavigation(EbookNative e) {
        // GONE rather than INVISIBLE, so the quiz panel stops taking up space once the header and
        // footer come back.
        e.quizPanel.setVisibility(View.GONE);
        e.footerLayout.setVisibility(View.VISIBLE);
        e.headerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the same DatabaseInterface for every call on a given page, building it with the page
     * as its context the first time.
     */
    public static DatabaseInterface getDatabase(EbookNative e) {
        if (e.database == null) {
            e.database = new DatabaseInterface(e);
        }
        return e.database;
    }

    /**
     * Each accessor from here on reads or writes one field directly with no checks, so a view or
     * array that was never set comes back as null.
     */
    public static String getBookName(EbookNative e) { return e.bookName; }
    public static int getCurrentPage(EbookNative e) { return e.currentPage; }
    public static float getTouchStartX(EbookNative e) { return e.touchStartX; }
    public static float getTouchStartY(EbookNative e) { return e.touchStartY; }
    public static void setAudioPlaying(EbookNative e, boolean playing) { e.audioPlaying = playing; }
    public static boolean isQuizEnabled(EbookNative e) { return e.quizEnabled; }
    public static boolean isAnswered(EbookNative e) { return e.answered; }
    public static void setAnswered(EbookNative e, boolean answered) { e.answered = answered; }
    public static JSONArray getWordsJson(EbookNative e) { return e.wordsJson; }
    public static void setWordsJson(EbookNative e, JSONArray json) { e.wordsJson = json; }
    public static JSONArray getQuizJson(EbookNative e) { return e.quizJson; }
    public static void setQuizJson(EbookNative e, JSONArray json) { e.quizJson = json; }
    public static TextView getAnswerButton1(EbookNative e) { return e.answerButton1; }
    public static TextView getAnswerButton2(EbookNative e) { return e.answerButton2; }
    public static TextView getAnswerButton3(EbookNative e) { return e.answerButton3; }
    public static View getPlayIcon(EbookNative e) { return e.playIcon; }
    public static View getStopIcon(EbookNative e) { return e.stopIcon; }
    public static View getBookmarkIcon(EbookNative e) { return e.bookmarkIcon; }
    public static View getPageLabel(EbookNative e) { return e.pageLabel; }
    public static View getProgressLabel(EbookNative e) { return e.progressLabel; }
    public static View getHeaderLabel(EbookNative e) { return e.headerLabel; }
    public static View getQuizPanel(EbookNative e) { return e.quizPanel; }
    public static View getFooterLayout(EbookNative e) { return e.footerLayout; }
    public static View getHeaderLayout(EbookNative e) { return e.headerLayout; }
}
