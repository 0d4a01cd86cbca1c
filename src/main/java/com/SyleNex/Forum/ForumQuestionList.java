/*
 * Lists forum questions in two tab containers and an activity-log list. loadQuestionList and
 * loadMoreQuestionList call requestQuestions on a background thread, then on the UI thread
 * showAllQuestions and showMyPosts turn the JSON into row maps for the AllQuestion and MyQuestion
 * fragments. allRows, allSortBy, questionArray and answerArray carry the last shown state from one
 * load to the next. showTab decides which container is visible, and openQuestion starts
 * ForumQuestionDetailsFragmentActivity with plain extras. The log list is rebuilt from ForumLogDB
 * on each local "forum.log.list.refresh" broadcast, and the receiver is unregistered in onDestroy.
 */
package com.SyleNex.Forum;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.common.preferences.Preferences;
import com.helloenglish.ielts.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Forum home: the "all questions" tab (AllQuestion) and the user's own posts (MyQuestion). Both
 * tabs ask this activity to load, sort and open questions. Opened with "isContentOnly" (from a
 * lesson), only the questions of that activity are listed and the "mine" tab is hidden.
 */
public class ForumQuestionList extends CAFragmentActivity {
    /**
     * Request code that onActivityResult matches so it can reload the list after a question is
     * asked.
     */
    public static final int ADD_QUESTION_REQUEST = 1;
    /**
     * Sent as the server's limit. A page shorter than this marks the end of a list: for example, 7
     * results give a "no more" footer in the all section and "show" false in the my sections.
     */
    public static final int PAGE_SIZE = 10;

    /**
     * Serialized into every question opened by openQuestion.
     */
    public JSONObject voteStatusObject = new JSONObject();
    public RelativeLayout updateAppLayout;
    /**
     * Holds the last "my questions" array shown. addSection reuses it when a reload asked only for
     * the other section.
     */
    public JSONArray questionArray = new JSONArray();
    public JSONArray answerArray = new JSONArray();
    public AllQuestion allQuestion;
    public MyQuestion myQuestion;
    /**
     * Holds a copy of the rows last given to AllQuestion, with the header first and the load-more
     * footer last. An appended page drops that footer and extends from here.
     */
    public ArrayList<HashMap<String, String>> allRows = new ArrayList<HashMap<String, String>>();
    /**
     * Holds the sort of the all section. It changes only after a successful "all" load, and paging
     * reuses it.
     */
    public String allSortBy = "MostLiked";
    public boolean isContentOnly = false;
    public String activityType = "";
    public String activityId = "";
    public int lessonNumber = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_question_list);
        updateAppLayout = (RelativeLayout) findViewById(R.id.updateAppLayout);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isContentOnly = extras.getBoolean("isContentOnly", false);
            activityType = extras.getString("activityType", "");
            activityId = extras.getString("activityId", "");
            lessonNumber = extras.getInt("lessonNumber", 0);
        }

        // On a fresh start these new fragments are added below. On a restore they are swapped for
        // the instances the fragment manager kept, so showTab and the loaders talk to the
        // fragments actually on screen.
        allQuestion = new AllQuestion();
        Bundle args = new Bundle();
        args.putBoolean("isContentOnly", isContentOnly);
        allQuestion.setArguments(args);
        myQuestion = new MyQuestion();
        if (savedInstanceState != null) {
            allQuestion = (AllQuestion) getSupportFragmentManager().findFragmentById(R.id.allContainer);
            // In content-only mode myQuestion stays a new instance that is never added; showTab
            // and loadQuestionList skip it there.
            if (!isContentOnly) {
                myQuestion = (MyQuestion) getSupportFragmentManager().findFragmentById(R.id.myContainer);
            }
        }
        if (isContentOnly) {
            if (savedInstanceState == null) {
                // commitNow attaches the fragments at once, because showTab and loadQuestionList
                // call into them before onCreate returns.
                getSupportFragmentManager().beginTransaction().add(R.id.allContainer, allQuestion).commitNow();
            }
            findViewById(R.id.tabLayout).setVisibility(View.GONE);
        } else if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.allContainer, allQuestion)
                    .add(R.id.myContainer, myQuestion).commitNow();
        }
        // The user's forum activity log is pulled into ForumLog when the forum opens; the Activity
        // tab lists it and follows each "forum.log.list.refresh".
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this)
                .registerReceiver(logRefreshReceiver, new android.content.IntentFilter("forum.log.list.refresh"));
        // The receiver is registered first, so a refresh broadcast sent once the fetch finishes
        // reaches this screen.
        ForumLogFetchService.enqueueWork(this, new Intent(this, ForumLogFetchService.class));
        findViewById(R.id.logTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showTab(false) hides the log list and shows allContainer, so the next two lines
                // override it to leave only the log visible.
                showTab(false);
                findViewById(R.id.allContainer).setVisibility(View.GONE);
                findViewById(R.id.logList).setVisibility(View.VISIBLE);
                showLog();
            }
        });
        findViewById(R.id.allTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(false);
            }
        });
        findViewById(R.id.myTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(true);
            }
        });
        // The ask box opens the question editor; the asked question comes back to onActivityResult.
        findViewById(R.id.searchBox1).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus is cleared at once, so the box never keeps it and a later focus fires this
                // listener again.
                if (hasFocus) {
                    v.clearFocus();
                    askQuestion();
                }
            }
        });
        findViewById(R.id.searchBox1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askQuestion();
            }
        });
        // Starts on the all tab and loads its first page with the default sort.
        showTab(false);
        loadQuestionList("0", "all", allSortBy);
    }

    public final android.content.BroadcastReceiver logRefreshReceiver = new android.content.BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            showLog();
        }
    };

    /** Lists the activity log; a tapped entry opens its question. */
    public void showLog() {
        // Reads the whole log each time. Lines and entries share indexes, so a tapped position
        // maps straight to its entry.
        final ArrayList<com.SyleNex.database.entity.ForumLogDB> log = com.SyleNex.database.entity.ForumLogDB.getAll();
        ArrayList<String> lines = new ArrayList<>();
        for (com.SyleNex.database.entity.ForumLogDB entry : log) {
            lines.add(entry.description);
        }
        android.widget.ListView list = (android.widget.ListView) findViewById(R.id.logList);
        list.setAdapter(new android.widget.ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
        list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                com.SyleNex.database.entity.ForumLogDB entry = log.get(position);
                openQuestion(entry.questionId, entry.questionText, entry.date, entry.userName, "all");
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregistering stops the receiver field, which refers to this activity, from running
        // after destruction.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(logRefreshReceiver);
        super.onDestroy();
    }

    public void showTab(boolean mine) {
        findViewById(R.id.logList).setVisibility(View.GONE);
        findViewById(R.id.allContainer).setVisibility(mine ? View.GONE : View.VISIBLE);
        findViewById(R.id.myContainer).setVisibility(mine ? View.VISIBLE : View.GONE);
        // The fragment instances are told their visibility too. myQuestion is skipped in
        // content-only mode because it was never added there.
        allQuestion.setVisibility(!mine);
        if (!isContentOnly) {
            myQuestion.setVisibility(mine);
        }
    }

    public void askQuestion() {
        Intent intent = new Intent(this, ForumAddQuestion.class);
        intent.putExtra("section", "all");
        startActivityForResult(intent, ADD_QUESTION_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful ask reloads. Type "all" refreshes both sections from offset 0, because
        // showMyPosts also runs for it.
        if (requestCode == ADD_QUESTION_REQUEST && resultCode == Activity.RESULT_OK) {
            loadQuestionList("0", "all", allSortBy);
        }
    }

    public void showLoadingDiv() {
        findViewById(R.id.indicatorView).setVisibility(View.VISIBLE);
    }

    public void hideLoadingDiv() {
        findViewById(R.id.indicatorView).setVisibility(View.GONE);
    }

    public void setQuestionArray(JSONArray array) {
        questionArray = array;
    }

    public void setAnswerArray(JSONArray array) {
        answerArray = array;
    }

    /**
     * Makes a blocking server call, so it must run off the UI thread. It returns the raw response
     * text and throws on failure. In content-only mode activityType and activityId are added to
     * restrict the results to one lesson activity.
     */
    public String requestQuestions(String sortBy, String offset, String type) throws Exception {
        ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
        params.add(new CAServerParameter("sortBy", sortBy));
        params.add(new CAServerParameter("language", Defaults.getInstance(getApplicationContext()).fromLanguage));
        params.add(new CAServerParameter("limit", String.valueOf(PAGE_SIZE)));
        params.add(new CAServerParameter("type", type));
        params.add(new CAServerParameter("offset", offset));
        params.add(new CAServerParameter("helloCode", Preferences.get(getApplicationContext(), "USER_HELLO_CODE", "")));
        if (isContentOnly) {
            params.add(new CAServerParameter("activityType", activityType));
            params.add(new CAServerParameter("activityId", activityId));
        }
        return CAServerInterface.callHelloEnglishActionSync(this, "getQuestions", params);
    }

    /**
     * Loads a section from the first page: type "all" refreshes every section, "myquestion" and
     * "myanswer" only the user's own.
     */
    public void loadQuestionList(final String offset, final String type, final String sortBy) {
        // The offline check comes before the loading indicator, so no spinner is left showing.
        if (!CAUtility.isConnectedToInternet(this)) {
            CAUtility.showToast(getString(R.string.network_error_1));
            return;
        }
        showLoadingDiv();
        runInBackground(new Runnable() {
            @Override
            public void run() {
                JSONObject data = null;
                try {
                    // The tab type "myanswer" is sent to the server as "answeredbyme"; every other
                    // type is sent as is.
                    String queryType = "myanswer".equalsIgnoreCase(type) ? "answeredbyme" : type;
                    data = new JSONObject(requestQuestions(sortBy, offset, queryType));
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                final JSONObject result = data;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The indicator is hidden in every outcome, success or failure.
                        hideLoadingDiv();
                        if (result == null) {
                            CAUtility.showToast(getString(R.string.network_error_1));
                            return;
                        }
                        // A sort chosen for a "my" section does not change allSortBy, so
                        // all-section paging keeps its own sort.
                        if ("all".equalsIgnoreCase(type)) {
                            allSortBy = sortBy;
                            showAllQuestions(result.optJSONArray("allQuestions"), false);
                        }
                        if (!isContentOnly) {
                            showMyPosts(result, type, sortBy);
                        }
                    }
                });
            }
        });
    }

    /** Next page of the "all" section; offset is the number of questions already listed. */
    public void loadMoreQuestionList(final String offset) {
        if (!CAUtility.isConnectedToInternet(this)) {
            CAUtility.showToast(getString(R.string.network_error_1));
            return;
        }
        showLoadingDiv();
        runInBackground(new Runnable() {
            @Override
            public void run() {
                JSONArray page = null;
                try {
                    // Paging uses allSortBy, so later pages follow the sort of the last all-load.
                    page = new JSONObject(requestQuestions(allSortBy, offset, "all")).optJSONArray("allQuestions");
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                final JSONArray result = page;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingDiv();
                        if (result != null) {
                            showAllQuestions(result, true);
                        } else {
                            CAUtility.showToast(getString(R.string.network_error_1));
                        }
                    }
                });
            }
        });
    }

    public void showAllQuestions(JSONArray questions, boolean append) {
        // A missing "allQuestions" key is treated as an empty page.
        if (questions == null) {
            questions = new JSONArray();
        }
        // A content-only first load with no results gives one row carrying activityType, sort and
        // lessonNumber instead of a header and footer. allRows is left unchanged in that case.
        if (isContentOnly && !append && questions.length() == 0) {
            ArrayList<HashMap<String, String>> empty = new ArrayList<HashMap<String, String>>();
            HashMap<String, String> row = new HashMap<String, String>();
            row.put("activityType", activityType);
            row.put("sortBy", allSortBy);
            row.put("lessonNumber", String.valueOf(lessonNumber));
            empty.add(row);
            allQuestion.loadList(empty);
            return;
        }
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        // Appending keeps every row except the old footer. For example, 12 stored rows (header, 10
        // posts, footer) plus 4 new posts give 11 + 4 + 1 = 16 rows, with footer "no more" because
        // 4 < 10. With one stored row or none, the list restarts from a fresh header.
        if (append && allRows.size() > 1) {
            rows.addAll(allRows.subList(0, allRows.size() - 1));
        } else {
            HashMap<String, String> header = new HashMap<String, String>();
            header.put("postTypeTitle", getString(R.string.forum_all_questions));
            header.put("type", "all");
            rows.add(header);
        }
        for (int i = 0; i < questions.length(); i++) {
            rows.add(toRow(questions.optJSONObject(i), "all", allSortBy));
        }
        HashMap<String, String> footer = new HashMap<String, String>();
        // A full page of exactly 10 still shows "load more", even when no further posts exist.
        footer.put("loadmore", questions.length() < PAGE_SIZE ? "no more" : "load more");
        rows.add(footer);
        // allRows gets its own copy, separate from the list handed to the fragment.
        allRows = new ArrayList<HashMap<String, String>>(rows);
        allQuestion.loadList(rows);
    }

    /** Row 0 is MyQuestion's vote header; then "my questions" and "answered by me" sections. */
    public void showMyPosts(JSONObject result, String type, String sortBy) {
        JSONArray mine = result.optJSONArray("myQuestions");
        JSONArray answered = result.optJSONArray("answeredByMe");
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        // This empty map is the placeholder at index 0 for MyQuestion's vote header.
        rows.add(new HashMap<String, String>());
        // For type "myanswer", mine stays null so addSection reuses the last questionArray, and
        // "myquestion" does the same for answers. For any other type a missing array counts as
        // empty.
        if (mine == null && !"myanswer".equalsIgnoreCase(type)) {
            mine = new JSONArray();
        }
        if (answered == null && !"myquestion".equalsIgnoreCase(type)) {
            answered = new JSONArray();
        }
        // Both sections are built before the stored arrays are updated, so a null section still
        // sees its previous contents.
        addSection(rows, "myquestion", getString(R.string.forum_my_questions), mine, "noquestion", sortBy, questionArray);
        addSection(rows, "myanswer", getString(R.string.forum_answered_by_me), answered, "noanswer", sortBy, answerArray);
        if (mine != null) {
            setQuestionArray(mine);
        }
        if (answered != null) {
            setAnswerArray(answered);
        }
        myQuestion.loadList(rows);
    }

    public final void addSection(ArrayList<HashMap<String, String>> rows, String type, String title, JSONArray posts,
                                 String emptyKey, String sortBy, JSONArray previous) {
        // A section not asked for keeps what it showed before.
        if (posts == null) {
            // previous is the array this section last showed, which starts out empty.
            posts = previous;
        }
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("postTypeTitle", title);
        header.put("type", type);
        rows.add(header);
        // An empty section gets its header and one row whose emptyKey maps to the sort, with no
        // "more" row.
        if (posts.length() == 0) {
            HashMap<String, String> empty = new HashMap<String, String>();
            empty.put(emptyKey, sortBy);
            rows.add(empty);
            return;
        }
        for (int i = 0; i < posts.length(); i++) {
            rows.add(toRow(posts.optJSONObject(i), type, sortBy));
        }
        HashMap<String, String> more = new HashMap<String, String>();
        more.put("arrow", "true");
        more.put("type", type);
        more.put("sortBy", sortBy);
        // "show" is "false" when the section returned fewer than PAGE_SIZE posts.
        more.put("show", posts.length() < PAGE_SIZE ? "false" : "true");
        rows.add(more);
    }

    public final HashMap<String, String> toRow(JSONObject post, String type, String sortBy) {
        HashMap<String, String> row = new HashMap<String, String>();
        // Every field is copied as a string, so nested objects become their JSON text.
        Iterator<String> keys = post.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            row.put(key, post.optString(key));
        }
        // For answered posts, the row's userName becomes the answerer's name.
        if (row.containsKey("answerUserName")) {
            row.put("userName", row.get("answerUserName"));
        }
        // An empty AnswerBody is dropped, so a key check treats it as no answer.
        if ("".equals(row.get("AnswerBody"))) {
            row.remove("AnswerBody");
        }
        // type and sortBy are set last, so they override any same-named fields from the post.
        row.put("type", type);
        row.put("sortBy", sortBy);
        return row;
    }

    public void showSortOptions(final String type, int[] location) {
        // The index order here must match the entries of R.array.forum_sort_options, since the
        // tapped index picks the value. A new sort reloads from offset 0.
        final String[] values = {"MostLiked", "Recent", "unanswered"};
        new AlertDialog.Builder(this).setItems(R.array.forum_sort_options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadQuestionList("0", type, values[which]);
            }
        }).show();
    }

    public void openQuestion(String questionId, String question, String creationDate, String userName, String postType) {
        Intent intent = new Intent(this, ForumQuestionDetailsFragmentActivity.class);
        intent.putExtra("QuestionId", questionId);
        intent.putExtra("QuestionText", question);
        intent.putExtra("creationDate", creationDate);
        intent.putExtra("userName", userName);
        intent.putExtra("postType", postType);
        // No answerId is set here, so the details screen receives only the question fields, the
        // post type and the votes.
        intent.putExtra("voteStatusObject", voteStatusObject.toString());
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }
}
