package com.SyleNex.japanese.english;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.SyleNex.practice.livequiz.LiveQuizGame;
import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.live.CAWebinarChatActivity;
import com.SyleNex.premium.utility.webinars.UpcomingWebinarsFragment;
import com.SyleNex.teachers.teacherchathead.WebinarDetailsActivity;
import com.SyleNex.teachers.VideoChatWithTeachers;
import com.SyleNex.course.advanced.call.CAScheduleCallActivity;
import com.SyleNex.course.advanced.coverletter.CoverLetterPageListActivity;
import com.SyleNex.course.advanced.interview.InterviewPreparation;
import com.SyleNex.course.advanced.list.resumeservice.CAResumeServiceActivity;
import com.SyleNex.course.advanced.recordfeedback.CARecordFeedbackActivity;
import com.SyleNex.course.advanced.resume.CAResumeActivity;
import com.SyleNex.course.advanced.resume.SampleResumePageListActivity;
import com.SyleNex.Forum.ForumDeepLinkActivity;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.LevelTask;
import com.SyleNex.database.entity.PremiumCourse;
import com.SyleNex.database.entity.PremiumListTable;
import com.SyleNex.database.entity.Snippet;
import com.SyleNex.database.entity.Testout;
import com.SyleNex.download.font.FontDownload;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.lessons.quiz.CAQuizConfirmStart;
import com.SyleNex.practice.GamesList;
import com.SyleNex.practice.ebookreading.EBookReading;
import com.SyleNex.practice.articemeaning.DownloadArticle;
import com.SyleNex.practice.newsarticlemeaning.ChooseNewsArticle;
import com.SyleNex.practice.newsarticlemeaning.NewsArticleMeaningNew;
import com.SyleNex.practice.speaknlearn.ConversationWrapper;
import com.SyleNex.practice.stickers.StickersCategories;
import com.SyleNex.purchase.CABuyCoinsActivity;
import com.SyleNex.referral.refer.InviteFriends;
import com.SyleNex.settings.CommonWebViewActivity;
import com.SyleNex.settings.UpdateApp;
import com.SyleNex.settings.b2b.B2BPartnerships;
import com.SyleNex.settings.course.CACourseSelection;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.settings.rateapp.RateApp;
import com.SyleNex.settings.reminder.ReminderSetting;
import com.SyleNex.settings.test.PaidTestStartActivity;
import com.SyleNex.settings.test.StartTestActivity;
import com.SyleNex.suggestions.TTSSuggestions;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.tasks.GenericTaskLauncher;
import com.SyleNex.tasks.TaskBulkDownloader;
import com.SyleNex.tasks.TaskLauncher;
import com.SyleNex.tasks.entity.Level;
import com.SyleNex.tasks.entity.Task;
import com.SyleNex.translate.CATranslationFragmentActivity;
import com.SyleNex.translate.TranslateActivity;
import com.SyleNex.user.profile.UserProfile;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Activity that parses a link in onResume and passes it on to the screen it names, finishing
 * itself on most routes.
 */
public class DeepLinkingUtility extends CAActivity {

    /**
     * Level loaded by the learn route; it is assigned only there, and this class reads it only to
     * get its tasks.
     */
    public Level currentLevel;

    /**
     * Reports this screen's name to analytics once its window is attached.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Routing runs in onResume, not onCreate, so it runs again each time the activity resumes
     * while still open, for example after the offline article path, which does not call finish.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Stays 0 unless the learn route finds a known task-type prefix.
        int taskType = 0;
        // Try opening the link directly
        String data = null;
        Intent intent = getIntent();
        // The url extra is checked first, so an intent carrying both an extra and a data URI is
        // routed by the extra.
        if (intent != null && intent.hasExtra("url")) {
            data = intent.getStringExtra("url");
        } else if (intent != null && intent.getData() != null) {
            data = intent.getData().toString();
        }

        Log.i("CommonWebViewActivity", "data = " + data);
        // Every route below sits inside this try, and its catch at the end is the last fallback
        // for anything a branch does not catch itself.
        try {
            // The link counts as a URL only when it holds one of the three scheme markers and no
            // customLink text, so a customLink value wrapping an https address goes to the else
            // branch. A null link fails this test without throwing, because each null check comes
            // first and the && stops before data.contains.
            if (((data != null && data.contains("http://")) || (data != null && data.contains("android://")) || (data != null && data.contains("https://"))) && !data.contains("customLink")) {
                // Data should be an URL
                String tokens[] = data.split("[/]+");
                // Splitting on runs of slashes drops the empty piece after the scheme, so a link
                // whose path is /a/b/c gives the tokens https:, the host, a, b and c. tokens[2] is
                // the first path segment and tokens[3] the second. A link with fewer than four
                // tokens throws on the first tokens[3] read below and ends in the outer catch.
                for (int i = 0; i < tokens.length; i++) {
                    Log.i("CommonWebViewActivity", "tokens = " + tokens[i]);
                }

                // A live class (.../liveclass/<meetingId>) or a webinar (.../webinar/<id>) opens its room; a webinar the
                // live events offer and the learner has not booked opens its booking.
                java.util.List<String> segments = android.net.Uri.parse(data).getPathSegments();
                // For a path /webinar/42 the segments are webinar and 42. The booking lookup runs
                // before the chain because a non-null result must win over the plain webinar-room
                // branch, which tests the same two-segment form.
                Bundle booking = segments.size() == 2 && segments.get(0).equals("webinar") ? UpcomingWebinarsFragment.offered(this, segments.get(1)) : null;
                if (segments.size() == 2 && segments.get(0).equals("liveclass")) {
                    startActivity(new Intent(this, VideoChatWithTeachers.class).putExtra("class", segments.get(1)));
                    finish();
                } else if (booking != null) {
                    startActivity(new Intent(this, WebinarDetailsActivity.class).putExtras(booking));
                    finish();
                } else if (segments.size() == 2 && segments.get(0).equals("webinar")) {
                    // The hello code falls back to an empty string when the preference is not set.
                    startActivity(new Intent(this, CAWebinarChatActivity.class).putExtra("url", data).putExtra("id", segments.get(1))
                            .putExtra("helloCode", Preferences.get(this, "USER_HELLO_CODE", "")));
                    finish();
                } else if (segments.size() == 2 && segments.get(0).equals("recordings")) {
                    // A past class's recording (.../recordings/<sessionId>) plays in the app's web page.
                    startActivity(new Intent(this, CommonWebViewActivity.class).putExtra("url", data).putExtra("data", data));
                    finish();
                } else if (segments.size() > 0 && segments.get(0).equals("forum")) {
                    // A forum link: ForumDeepLinkActivity opens the question list or the question.
                    startActivity(new Intent(this, ForumDeepLinkActivity.class).putExtra("action", Intent.ACTION_VIEW).putExtra("data", data)
                            .putExtra("isAppCalled", "true".equals(intent.getStringExtra("isCalledFromApp"))));
                    // isCalledFromApp is compared with "true".equals, so an absent extra gives
                    // false instead of throwing.
                    finish();
                } else if (segments.size() > 6 && (segments.get(0).equals("translation") || segments.get(0).equals("GrammarCorrection"))) {
                    // A verified answer pushed by CAFirebaseMessagingService: from/to/message/answer/requestId/forumId/verified.
                    Intent answer = segments.get(0).equals("translation") ? new Intent(this, TranslateActivity.class)
                            : new Intent(this, CATranslationFragmentActivity.class).putExtra("fragmentNumber", 1);
                    // Requiring more than six segments makes indices 1 to 6 safe to read. Index 7
                    // is read only when it exists, so a seven-segment path gives verified false,
                    // and an eighth segment must equal verified exactly to give true.
                    answer.putExtra("fromLang", segments.get(1)).putExtra("toLang", segments.get(2)).putExtra("translate", segments.get(3))
                            .putExtra("translated", segments.get(4)).putExtra("recordId", segments.get(5)).putExtra("forumId", segments.get(6))
                            .putExtra("verified", segments.size() > 7 && "verified".equals(segments.get(7)));
                    // The ui extra is copied only when the launching intent carries it.
                    if (intent.hasExtra("ui")) answer.putExtra("ui", intent.getStringExtra("ui"));
                    startActivity(answer);
                    finish();
                } else if (tokens[3].equals("learn")) {
                    // Any failure below lands in this try's catch, which opens NewMainActivity at
                    // fragment 1. Examples are a non-numeric level, a level with fewer than three
                    // tasks, or a fourth token with too few dashes.
                    try {
                        // The level number is the third dash-separated part of tokens[4]: a token
                        // a-b-12 gives 12.
                        String tokens2[] = tokens[4].split("[-]");
                        String levelNum = tokens2[2];

                        String taskNumber;

                        // With no sixth token the task part defaults to lesson-test. Its prefix,
                        // lesson, matches none of the types below, so taskType stays 0.
                        if (tokens.length > 5)
                            taskNumber = tokens[5];
                        else
                            taskNumber = "lesson-test";


                        // Only the text before the first dash names the type: translation-7 gives
                        // translation.
                        String typeString = taskNumber.split("[-]")[0];

                        Bundle bundle = new Bundle();

                        // translation, spelling and conversation map to 1, 2 and 3. Any other
                        // prefix leaves taskType at its starting 0.
                        if (typeString.equals("translation")) {
                            taskType = 1;
                        } else if (typeString.equals("spelling")) {
                            taskType = 2;
                        } else if (typeString.equals("conversation")) {
                            taskType = 3;
                        }

                        // DailyTask is built from the Defaults singleton and used here only to
                        // load the level.
                        Defaults defaults = Defaults.getInstance(this);
                        DailyTask dailyTask = new DailyTask(this, defaults);

                        // Integer.valueOf throws NumberFormatException for a non-numeric level,
                        // which the catch below handles.
                        currentLevel = dailyTask.getLevel(Integer.valueOf(levelNum), 0);
                        Task[] tasks = currentLevel.getTasks();
                        // Only the first three tasks of the level are compared, and reading
                        // tasks[2] needs at least three. Type 0, from the lesson-test default,
                        // launches only if one of those tasks has type 0.
                        if (taskType == tasks[2].getTaskType() || taskType == tasks[1].getTaskType() || taskType == tasks[0].getTaskType()) {
                            bundle.putString("TaskType", String.valueOf(taskType));
                            bundle.putString("TaskNumber", String.valueOf(levelNum));

                            // LauncherActivity receives TaskType and TaskNumber as strings, with
                            // the level number passed as TaskNumber.
                            Intent intent1 = new Intent(DeepLinkingUtility.this, LauncherActivity.class);
                            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent1.putExtras(bundle);
                            startActivity(intent1);
                            finish();
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        } else {
                            // The level loaded but offers none of the requested types, so the main
                            // screen opens at fragment 1, the same as the catch.
                            Intent intent2 = new Intent(DeepLinkingUtility.this, NewMainActivity.class);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent2.putExtra("fragmentNumber", 1);
                            startActivity(intent2);
                            finish();
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        }
                    } catch (Exception e) {
                        Intent intent1 = new Intent(DeepLinkingUtility.this, NewMainActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent1.putExtra("fragmentNumber", 1);
                        startActivity(intent1);
                        finish();
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                } else if (tokens[3].equals("translate")) {
                    // This route has no catch of its own, so a link without tokens[4] and
                    // tokens[5], or whose sixth token has fewer than five dash parts, ends in the
                    // outer catch.
                    String dictLink = tokens[4];
                    String dictString = tokens[5];
                    // The dash-separated sixth token carries the word at index 2 and its language
                    // at index 4: p-q-word-r-lang gives word and lang.
                    String dictTokens[] = dictString.split("[-]");
                    if (dictLink != null) {
                        String dictWord = dictTokens[2];
                        String dictWordLanguage = dictTokens[4];
                        Log.d("DeepDict", "Word is " + dictWord);
                        Log.d("DeepDict", "Language is " + dictWordLanguage);
                        Bundle bundle = new Bundle();
                        // TaskType 6 goes with isDeepDict true and a null TaskNumber. The play and
                        // task routes below send isDeepDict false with null Word and WordLanguage.
                        bundle.putString("TaskType", String.valueOf(6));
                        bundle.putString("TaskNumber", null);
                        bundle.putString("Word", dictWord);
                        bundle.putString("WordLanguage", dictWordLanguage);
                        bundle.putBoolean("isDeepDict", true);
                        Intent intent1 = new Intent(DeepLinkingUtility.this, LauncherActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent1.putExtras(bundle);
                        startActivity(intent1);
                        finish();
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                } else if (tokens[3].equals("TestOut")) {

                    // A non-numeric id throws NumberFormatException. This route has no local
                    // catch, so that failure, or a null Testout at the next call, ends in the
                    // outer catch.
                    int testoutID = Integer.valueOf(tokens[4]);

                    final Testout testout = Testout.getTestout(testoutID, 0);
                    Defaults defaults = Defaults.getInstance(getApplicationContext());
                    // Gets the current course's lessons between the test's start and end lessons,
                    // using the course id from Defaults.
                    ArrayList<Lesson> mTestoutLessonList = Lesson.get(defaults.courseId.intValue(), 0, testout.getStartLesson(), testout.getEndLesson());

                    Log.d("TestOutTestInDeep", "The start lessson is" + testout.getStartLesson());
                    Log.d("TestOutTestInDeep", "The end lessson is" + testout.getEndLesson());
                    // The value -1 means no undownloaded lesson was found. Otherwise the loop
                    // keeps the number of the first lesson, in list order, that is not downloaded.
                    int startLesson = -1;

                    for (int i = 0; i < mTestoutLessonList.size(); i++) {
                        if (!mTestoutLessonList.get(i).isDownloaded()) {
                            startLesson = mTestoutLessonList.get(i).getLessonNumber();
                            break;
                        }
                    }

                    /* Simply jump to testout quiz, if all lessons are download */
                    if (startLesson == -1) {
                        // When every listed lesson is downloaded, or the list is empty, the test
                        // goes straight to the quiz confirmation screen.
                        Intent intent1 = new Intent(DeepLinkingUtility.this, CAQuizConfirmStart.class);
                        intent1.putExtra("quiz", testout);
                        startActivity(intent1);
                        finish();
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } else {
                        /* Otherwise start downloading contents */
                        Intent intent1 = new Intent(DeepLinkingUtility.this, TaskBulkDownloader.class);
                        // TaskBulkDownloader gets task type 0, the first missing lesson as task
                        // number and the Testout itself, so downloading starts from that lesson.
                        intent1.putExtra("TASK_TYPE", 0);
                        intent1.putExtra("TASK_NUMBER", startLesson);
                        intent1.putExtra("EXTRA_TEST", testout);
                        startActivity(intent1);
                        finish();
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }

                } else if (tokens[3].equals("practice")) {
                    // Every practice sub-route is wrapped by the catch at the end of this branch.
                    // That catch opens NewMainActivity at fragment 1 when tokens[4] is missing or
                    // any step without its own catch throws.
                    Log.d("HelpDeep", "Inside practice");
                    try {
                        // tokens[5] holds the numeric conversation id. A missing or non-numeric id
                        // throws into the catch, which opens GamesList instead.
                        if (tokens[4].equals("conversation")) {
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putInt("id", Integer.valueOf(tokens[5]));
                                Intent intent1 = new Intent(this, ConversationWrapper.class);
                                intent1.putExtras(bundle);
                                startActivity(intent1);
                                finish();
                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            } catch (Exception e) {
                                Intent intent1 = new Intent(this, GamesList.class);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent1);
                                finish();
                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            }
                        } else if (tokens[4].equals("play")) {
                            try {
                                // Only the text before the first dash of tokens[5] names the game:
                                // spelling-3 gives spelling.
                                String gameString = tokens[5].split("[-]")[0];
                                Log.d("LinkTestDev", "The GameName is " + gameString);
                                // translation, spelling and fast map to 1, 2 and 4. Any other name
                                // keeps -1, which is still passed on as the string -1.
                                int taskType1 = -1;
                                if (gameString.equals("translation")) {
                                    taskType1 = 1;
                                } else if (gameString.equals("spelling")) {
                                    taskType1 = 2;
                                } else if (gameString.equals("fast")) {
                                    taskType1 = 4;
                                }
                                Bundle bundle = new Bundle();
                                // The game route has no task number, so TaskNumber, Word and
                                // WordLanguage are sent as null.
                                bundle.putString("TaskType", String.valueOf(taskType1));
                                bundle.putString("TaskNumber", null);
                                bundle.putString("Word", null);
                                bundle.putString("WordLanguage", null);
                                bundle.putBoolean("isDeepDict", false);
                                Intent intent1 = new Intent(DeepLinkingUtility.this, LauncherActivity.class);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent1.putExtras(bundle);
                                startActivity(intent1);
                                finish();
                                overridePendingTransition(R.anim.right_in, R.anim.left_out);

                            } catch (Exception e) {
                                Intent intent1 = new Intent(DeepLinkingUtility.this, GamesList.class);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent1);
                                finish();
                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            }
                        } else if (tokens[4].equals("read")) {
                            Log.d("HelpDeep", "Inside practice-- Read");

                            try {
                                // tokens[5] chooses between the article and news forms of a read
                                // link.
                                String contentDetails = tokens[5];
                                if (contentDetails.equals("article")) {

                                    // Article links carry the difficulty in tokens[6] and the
                                    // title in tokens[7]. A shorter link throws into the catch at
                                    // the end of this try.
                                    String difficultyLevel = tokens[6];

                                    String articleTitle = tokens[7];

                                    Log.d("HelpDeep", "The diffi is " + difficultyLevel);
                                    Log.d("HelpDeep", "The artTittle is " + articleTitle);


                                    DatabaseInterface databaseInterface = new DatabaseInterface(this);
                                    // The article is looked up in local storage by difficulty and
                                    // title, and only the first matching row is used.
                                    JSONArray jsonArray = databaseInterface.getArticleDataOfDifficultyAndTitleFromTable(difficultyLevel, articleTitle);
                                    Log.d("HelpDeep", "The JSONArry is " + jsonArray);

                                    // A non-empty result means the article is stored locally, so
                                    // it opens in EBookReading without a download.
                                    if (jsonArray.length() > 0) {

                                        Log.d("HelpDeep", "The JSONArray is " + jsonArray);
                                        Bundle bundle = new Bundle();

                                        // Each field is read with JSONObject.getString, which
                                        // throws JSONException when a key is absent and sends the
                                        // link to the catch below.
                                        bundle.putString("articleId", jsonArray.getJSONObject(0).getString("id"));
                                        bundle.putString("language", "english");
                                        bundle.putString("smallImageName", jsonArray.getJSONObject(0).getString("smallImageName"));
                                        bundle.putString("title", jsonArray.getJSONObject(0).getString("title"));
                                        bundle.putString("category", jsonArray.getJSONObject(0).getString("category"));
                                        bundle.putString("coins", jsonArray.getJSONObject(0).getString("coins"));
                                        bundle.putInt("callingfrom", 0);
                                        bundle.putString("articleLink", jsonArray.getJSONObject(0).getString("articleLink"));
                                        bundle.putString("articleLinkText", jsonArray.getJSONObject(0).getString("articleLinkText"));
                                        bundle.putString("articlePhoneNumber", jsonArray.getJSONObject(0).getString("articlePhoneNumber"));
                                        bundle.putString("articlePhoneNumberText", jsonArray.getJSONObject(0).getString("articlePhoneNumberText"));

                                        Intent intent1 = new Intent(DeepLinkingUtility.this, EBookReading.class);
                                        intent1.putExtras(bundle);
                                        startActivity(intent1);
                                        finish();
                                        overridePendingTransition(R.anim.right_in, R.anim.left_out);

                                    } else {

                                        // An article not stored locally is fetched by
                                        // DownloadArticle, which gets the same difficulty and
                                        // title. This path is taken only when a connection exists.
                                        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                                            Log.d("HelpDeep", "The JSONArray is null there dowwnloadArticle iss called");

                                            Bundle bundle = new Bundle();
                                            bundle.putString("articleDifficulty", difficultyLevel);
                                            bundle.putString("articleTitle", articleTitle);
                                            Intent intent1 = new Intent(DeepLinkingUtility.this, DownloadArticle.class);
                                            intent1.putExtras(bundle);
                                            startActivity(intent1);
                                            finish();
                                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                        } else {
                                            // Offline, the network-error toast is styled and, when
                                            // a special language typeface exists, set in that
                                            // font. No screen is started and finish is not called
                                            // on this path.
                                            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_error_1), Toast.LENGTH_SHORT);
                                            CAUtility.setToastStyling(toast, getApplicationContext());
                                            Typeface specialLanguageTypeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                                            if (specialLanguageTypeface != null) {
                                                CAUtility.setFontToAllTextView(getApplicationContext(), toast.getView(), specialLanguageTypeface);
                                            }
                                            toast.show();
                                        }


                                    }


                                } else if (contentDetails.equals("news")) {

                                    // News links take the title from the last token, however many
                                    // tokens come before it.
                                    String articleTitle = tokens[tokens.length - 1];

                                    DatabaseInterface databaseInterface = new DatabaseInterface(this);
                                    // The news item is looked up locally by title alone, and only
                                    // the first row's id is passed on.
                                    JSONArray jsonArray = databaseInterface.getNewsDataOfTitleFromTable(articleTitle);
                                    if (jsonArray.length() > 0) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("articleId", jsonArray.getJSONObject(0).getString("id"));
                                        bundle.putBoolean("openfromNotification", true);
                                        Intent intent1 = new Intent(DeepLinkingUtility.this, NewsArticleMeaningNew.class);
                                        intent1.putExtras(bundle);
                                        startActivity(intent1);
                                        finish();
                                        overridePendingTransition(R.anim.right_in, R.anim.left_out);

                                    } else {
                                        // A news title with no local match opens the news article
                                        // chooser instead.
                                        Intent intent1 = new Intent(DeepLinkingUtility.this, ChooseNewsArticle.class);
                                        startActivity(intent1);
                                        finish();
                                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                    }
                                }
                            } catch (Exception e) {
                                // A malformed read link opens the practice screen
                                Intent intent1 = new Intent(DeepLinkingUtility.this, NewMainActivity.class);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent1.putExtra("fragmentNumber", 1);
                                startActivity(intent1);
                                finish();
                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            }
                        } else if (tokens[4].equals("stickers")) {
                            Intent intent1 = new Intent(DeepLinkingUtility.this, StickersCategories.class);
                            startActivity(intent1);
                            finish();
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        } else {
                            try {
                                // The remaining practice links read tokens[4] as a dash-separated
                                // type and tokens[5] as the task number. A missing tokens[5], or a
                                // bare b2b type, throws into the catch, which retries without a
                                // task number.
                                int taskType2 = -1;
                                String typeString = tokens[4];

                                String taskNumber = tokens[5];
                                String typeToken[] = typeString.split("[-]");
                                String type = typeToken[0];
                                Log.d("B2bDeep", "The taskNumber issssssss" + taskNumber);

                                Bundle bundle = new Bundle();

                                // conversation gives 3. b2b-conversation gives 5 only when
                                // Defaults holds a non-zero organizationId, and -1 otherwise. Any
                                // other type stays -1.
                                if (type.equals("conversation")) {
                                    taskType2 = 3;
                                } else if (type.equals("b2b")) {
                                    if (typeToken[1].equals("conversation")) {
                                        Log.d("B2bDeep", "Inside b2b condition");
                                        Defaults defaults = Defaults.getInstance(getApplicationContext());
                                        if (defaults.organizationId != 0) {
                                            taskType2 = 5;
                                        }
                                    }
                                }
                                // TaskNumber is passed as the raw token string, without being
                                // parsed.
                                bundle.putString("TaskType", String.valueOf(taskType2));
                                bundle.putString("TaskNumber", taskNumber);

                                Intent intent1 = new Intent(DeepLinkingUtility.this, LauncherActivity.class);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent1.putExtras(bundle);
                                startActivity(intent1);
                                finish();
                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            } catch (Exception e) {
                                // The retry repeats the type mapping but sends a null TaskNumber.
                                // For example, a fourth token conversation-x with no fifth token
                                // still opens the conversation task with TaskType 3.
                                try {
                                    int taskType2 = -1;
                                    String typeString = tokens[4];

                                    String typeToken[] = typeString.split("[-]");
                                    String type = typeToken[0];

                                    if (type.equals("conversation")) {
                                        taskType2 = 3;
                                        Bundle bundle = new Bundle();
                                        bundle.putString("TaskType", String.valueOf(taskType2));
                                        bundle.putString("TaskNumber", null);
                                        bundle.putString("Word", null);
                                        bundle.putString("WordLanguage", null);
                                        bundle.putBoolean("isDeepDict", false);
                                        Intent intent1 = new Intent(DeepLinkingUtility.this, LauncherActivity.class);
                                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent1.putExtras(bundle);
                                        startActivity(intent1);
                                        finish();
                                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                    } else if (type.equals("b2b") && typeToken[1].equals("conversation")) {
                                        // As in the first attempt, type 5 needs a non-zero
                                        // organizationId, otherwise -1 is sent.
                                        Defaults defaults = Defaults.getInstance(getApplicationContext());
                                        if (defaults.organizationId != 0) {
                                            taskType2 = 5;
                                        }

                                        Bundle bundle = new Bundle();
                                        bundle.putString("TaskType", String.valueOf(taskType2));
                                        bundle.putString("TaskNumber", null);
                                        bundle.putString("Word", null);
                                        bundle.putString("WordLanguage", null);
                                        bundle.putBoolean("isDeepDict", false);
                                        Intent intent1 = new Intent(DeepLinkingUtility.this, LauncherActivity.class);
                                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent1.putExtras(bundle);
                                        startActivity(intent1);
                                        finish();
                                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                    } else {
                                        // Types other than conversation and b2b-conversation open
                                        // the main screen at fragment 1.
                                        Intent intent1 = new Intent(DeepLinkingUtility.this, NewMainActivity.class);
                                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent1.putExtra("fragmentNumber", 1);
                                        startActivity(intent1);
                                        finish();
                                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                    }
                                } catch (Exception ex) {
                                    // Reached when the retry also fails, for example a bare b2b
                                    // type, where reading typeToken[1] throws because there is no
                                    // second part.
                                    Intent intent1 = new Intent(DeepLinkingUtility.this, NewMainActivity.class);
                                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent1.putExtra("fragmentNumber", 1);
                                    startActivity(intent1);
                                    finish();
                                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Covers a missing tokens[4] and any failure not caught by the sub-routes
                        // above.
                        Intent intent1 = new Intent(DeepLinkingUtility.this, NewMainActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent1.putExtra("fragmentNumber", 1);
                        startActivity(intent1);
                        finish();
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                } else if (tokens[2].equals("Play")) {
                    try {
                        // Play links use tokens[2] as the marker, tokens[3] as a dash-separated
                        // path, tokens[4] as the game name and tokens[5] as the task number. This
                        // test comes before the later tokens[3].contains(game) branch, which such
                        // a path would also match.
                        String playPath = tokens[3];
                        String gameName = tokens[4];
                        String taskNumber = tokens[5];
                        // The third dash-separated part must be game for the name to count. For
                        // example, x-y-game with JumbleBee gives TaskType 2, and any other part or
                        // name leaves 0.
                        String playType = playPath.split("[-]")[2];
                        Bundle bundle = new Bundle();
                        int playTaskType = 0;
                        if (playType.equals("game")) {
                            if (gameName.equals("CuttingChai")) {
                                playTaskType = 1;
                            } else if (gameName.equals("JumbleBee")) {
                                playTaskType = 2;
                            } else if (gameName.equals("ConversationGame")) {
                                playTaskType = 3;
                            }
                        }
                        bundle.putString("TaskType", String.valueOf(playTaskType));
                        // The task number token is passed through as a string.
                        bundle.putString("TaskNumber", String.valueOf(taskNumber));
                        bundle.putString("Word", null);
                        bundle.putString("WordLanguage", null);
                        bundle.putBoolean("isDeepDict", false);
                        Intent intent1 = new Intent(DeepLinkingUtility.this, LauncherActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent1.putExtras(bundle);
                        startActivity(intent1);
                        finish();
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } catch (Exception e) {
                        // Unlike most fallbacks in this method, this one sets no fragmentNumber.
                        Intent intent1 = new Intent(DeepLinkingUtility.this, NewMainActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent1);
                        finish();
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                } else if (tokens[2].equals("livequiz")) {
                    // The live quiz's own share link: https://quiz.example/livequiz/<quizId>
                    Intent intent1 = new Intent(DeepLinkingUtility.this, LiveQuizGame.class);
                    intent1.putExtra("quizId", tokens[3]);
                    startActivity(intent1);
                    finish();
                } else if (tokens[3].equals("Settings")) {
                    Log.d("DevDD", "1");
                    try {
                        // tokens[4] names the settings screen. A missing token throws into the
                        // catch, which opens NewMainActivity without a fragmentNumber.
                        String settingsContent = tokens[4];
                        Intent intent1 = null;
                        // Names are matched exactly and case-sensitively against the strings
                        // below.
                        if (settingsContent.equals("ReportCard")) {
                            intent1 = new Intent(DeepLinkingUtility.this, UserProfile.class);
                        } else if (settingsContent.equals("ReferFriends")) {
                            intent1 = new Intent(DeepLinkingUtility.this, InviteFriends.class);
                        } else if (settingsContent.equals("RateApp")) {
                            intent1 = new Intent(DeepLinkingUtility.this, RateApp.class);
                        } else if (settingsContent.equals("UpdateApp")) {
                            intent1 = new Intent(DeepLinkingUtility.this, UpdateApp.class);
                        } else if (settingsContent.equals("SelectLangauge")) {
                            intent1 = new Intent(DeepLinkingUtility.this, CACourseSelection.class);
                        } else if (settingsContent.equals("TestAudio")) {
                            intent1 = new Intent(DeepLinkingUtility.this, TTSSuggestions.class);
                        } else if (settingsContent.equals("FontDownload")) {
                            intent1 = new Intent(DeepLinkingUtility.this, FontDownload.class);
                        } else if (settingsContent.equals("SoundAndNotificationSettings")) {
                            intent1 = new Intent(DeepLinkingUtility.this, ReminderSetting.class);
                        } else if (settingsContent.equals("BusinessPartnership")) {
                            intent1 = new Intent(DeepLinkingUtility.this, B2BPartnerships.class);
                        } else if (settingsContent.equals("BuyCoins")) {
                            intent1 = new Intent(DeepLinkingUtility.this, CABuyCoinsActivity.class);
                        } else if (settingsContent.equals("certified_test")) {
                            intent1 = new Intent(DeepLinkingUtility.this, StartTestActivity.class);
                            // The certified test opens StartTestActivity with only the
                            // isCertifiedTest flag. The advancedFeature route below also attaches
                            // the certified row.
                            intent1.putExtra("isCertifiedTest", true);
                        }

                        startActivity(intent1);
                        finish();
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } catch (Exception e) {
                        Log.d("DevDD", "2");
                        Intent intent1 = new Intent(DeepLinkingUtility.this, NewMainActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent1);
                        finish();
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                } else if (tokens[3].equals("b2b") && tokens[4].equalsIgnoreCase("test")) {
                    try {
                        // This route must stay ahead of the general b2b route, whose
                        // Integer.valueOf would throw on the word test. Here the word is matched
                        // ignoring case.
                        Intent intent1 = new Intent(DeepLinkingUtility.this, PaidTestStartActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent1);
                        finish();
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } catch (Exception e) {
                        Intent intent1 = new Intent(DeepLinkingUtility.this, NewMainActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent1);
                        finish();
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                } else if (tokens[3].equals("b2b")) {

                    try {
                        // tokens[4] is the level number. A non-numeric value throws into the
                        // catch.
                        int levelNumber = Integer.valueOf(tokens[4]);
                        Intent intent1 = new Intent(getApplicationContext(), TaskLauncher.class);
                        intent1.putExtra("TASK_NUMBER", levelNumber);
                        Defaults defaults = Defaults.getInstance(getApplicationContext());
                        int organizationId = defaults.organizationId;
                        // Fetches the tasks for the organizationId from Defaults and takes this
                        // level's list, defaulting to an empty list. Only the first task's type
                        // chooses TASK_TYPE.
                        ArrayList<LevelTask> levelTasks = LevelTask.get(null, organizationId).get(levelNumber, new ArrayList<LevelTask>());
                        // When the level has no tasks, no screen is started and finish is not
                        // called.
                        if (levelTasks != null && levelTasks.size() > 0) {
                            String typeString = levelTasks.get(0).type;

                            // This table has no article entry, so an article task here gets
                            // TASK_TYPE 0, while the advanced level route below maps article to
                            // 20.
                            if (typeString.equals("conversation")) {
                                intent1.putExtra("TASK_TYPE", 12);
                            } else if (typeString.equals("sangria")) {
                                intent1.putExtra("TASK_TYPE", 1);
                            } else if (typeString.equals("taco")) {
                                intent1.putExtra("TASK_TYPE", 2);
                            } else if (typeString.equals("video")) {
                                intent1.putExtra("TASK_TYPE", 8);
                            } else if (typeString.equals("audio")) {
                                intent1.putExtra("TASK_TYPE", 9);
                            } else if (typeString.equals("sampleTraining")) {
                                intent1.putExtra("TASK_TYPE", 11);
                            } else if (typeString.equals("flip")) {
                                intent1.putExtra("TASK_TYPE", 10);
                            } else if (typeString.equals("succint")) {
                                intent1.putExtra("TASK_TYPE", 13);
                            } else if (typeString.equals("pronunciation")) {
                                intent1.putExtra("TASK_TYPE", 14);
                            } else {
                                intent1.putExtra("TASK_TYPE", 0);
                            }
                            // The same organizationId used for the task lookup is passed on as the
                            // organization extra.
                            intent1.putExtra("organization", organizationId);
                            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent1);
                            finish();
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        }
                    } catch (Exception e) {
                        Intent intent1 = new Intent(DeepLinkingUtility.this, NewMainActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent1);
                        finish();
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                    /************************************** Advanced Feature Handling**************************************************/
                } else if (tokens[3].equals("advanced")) {

                    // tokens[4] is a course slug looked up in PremiumCourse. The route goes on
                    // only when the course exists and its course name equals the slug exactly.
                    // Otherwise this branch starts no screen.
                    if (tokens.length > 4) {
                        String courseSlug = tokens[4];

                        PremiumCourse _premiumCourse = PremiumCourse.get(courseSlug);

                        if (_premiumCourse != null) {
                            // The course's organisation id is used both as the organization extra
                            // and as the key for its level tasks.
                            int advCourseId = _premiumCourse.getOrganisationId();
                            Log.d("BUDev", "advCourseId is " + advCourseId);

                            String advCourseName = _premiumCourse.getCourseName();
                            Log.d("BUDev", "advCourseName is " + advCourseName);

                            if (courseSlug.equals(advCourseName)) {

                                // A sixth token selects level or snippet. Without one, the
                                // course's InterviewPreparation screen opens.
                                if (tokens.length > 5) {
                                    String advType = tokens[5];
                                    if (advType.equals("level")) {

                                        try {
                                            // tokens[6] is the level. A missing or non-numeric
                                            // value throws into the catch.
                                            int lev = Integer.valueOf(tokens[6]);
                                            Intent intent5 = new Intent(getApplicationContext(), TaskLauncher.class);
                                            Log.d("BUDev", "lev is " + lev);
                                            intent5.putExtra("TASK_NUMBER", lev);
                                            Log.d("BUDev", "_tasks is " + LevelTask.get(null, advCourseId).size());
                                            // This level's first task chooses TASK_TYPE. When the
                                            // level has no tasks, nothing is started here.
                                            ArrayList<LevelTask> _tasks = LevelTask.get(null, advCourseId, lev);
                                            if (_tasks != null && _tasks.size() > 0) {
                                                String typeString = _tasks.get(0).type;
                                                Log.d("BUDev", "typeString is " + typeString);

                                                // Same mapping as the b2b route, plus article, which
                                                // gives 20.
                                                if (typeString.equals("conversation")) {
                                                    intent5.putExtra("TASK_TYPE", 12);
                                                } else if (typeString.equals("sangria")) {
                                                    intent5.putExtra("TASK_TYPE", 1);
                                                } else if (typeString.equals("taco")) {
                                                    intent5.putExtra("TASK_TYPE", 2);
                                                } else if (typeString.equals("video")) {
                                                    intent5.putExtra("TASK_TYPE", 8);
                                                } else if (typeString.equals("article")) {
                                                    intent5.putExtra("TASK_TYPE", 20);
                                                } else if (typeString.equals("audio")) {
                                                    intent5.putExtra("TASK_TYPE", 9);
                                                } else if (typeString.equals("sampleTraining")) {
                                                    intent5.putExtra("TASK_TYPE", 11);
                                                } else if (typeString.equals("flip")) {
                                                    intent5.putExtra("TASK_TYPE", 10);
                                                } else if (typeString.equals("succint")) {
                                                    intent5.putExtra("TASK_TYPE", 13);
                                                } else if (typeString.equals("pronunciation")) {
                                                    intent5.putExtra("TASK_TYPE", 14);
                                                } else {
                                                    intent5.putExtra("TASK_TYPE", 0);
                                                }
                                                Log.d("BUDev", "org is " + advCourseId);
                                                intent5.putExtra("organization", advCourseId);
                                                intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                startActivity(intent5);
                                                finish();
                                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                            }
                                        } catch (Exception e) {
                                            Intent intent1 = new Intent(DeepLinkingUtility.this, NewMainActivity.class);
                                            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent1);
                                            finish();
                                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                        }
                                    } else if (advType.equals("snippet")) {
                                        try {
                                            // tokens[6] is the snippet number. A missing or
                                            // non-numeric token, or a null result from
                                            // Snippet.get, throws before any launch and ends in
                                            // the catch.
                                            String lev = tokens[6];
                                            Log.d("NewLog", "Snippet level: " + lev);
                                            int levl = Integer.valueOf(lev);
                                            Intent intent5 = new Intent(getApplicationContext(), TaskLauncher.class);

                                            intent5.putExtra("TASK_NUMBER", levl);
                                            String taskType1 = Snippet.get(null, levl, _premiumCourse.getCourseId(), _premiumCourse.getOrganisationId()).type;
                                            // Each service type replaces intent5 with its own
                                            // screen, keyed by the snippet number as a string and
                                            // the course's organisation id, and starts it at once.
                                            if (taskType1.equals("mock_interview_service")) {
                                                intent5 = new Intent(getApplicationContext(), CAScheduleCallActivity.class);
                                                intent5.putExtra("callId", String.valueOf(levl));
                                                intent5.putExtra("organization", advCourseId);
                                                startActivity(intent5);
                                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                            }
                                            if (taskType1.equals("resume_feedback_service")) {
                                                intent5 = new Intent(getApplicationContext(), CAResumeActivity.class);
                                                intent5.putExtra("resumeId", String.valueOf(levl));
                                                intent5.putExtra("organization", advCourseId);
                                                startActivity(intent5);
                                            }
                                            if (taskType1.equals("record_and_get_reviewed_service")) {
                                                intent5 = new Intent(getApplicationContext(), CARecordFeedbackActivity.class);
                                                intent5.putExtra("recordId", String.valueOf(levl));
                                                intent5.putExtra("organization", advCourseId);
                                                startActivity(intent5);
                                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                            }
                                            if (taskType1.equals("resume_sample")) {
                                                intent5 = new Intent(getApplicationContext(), SampleResumePageListActivity.class);
                                                intent5.putExtra("resumeId", String.valueOf(levl));
                                                intent5.putExtra("organization", advCourseId);
                                                startActivity(intent5);
                                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                            }
                                            if (taskType1.equals("cover_letter")) {
                                                intent5 = new Intent(getApplicationContext(), CoverLetterPageListActivity.class);
                                                intent5.putExtra("letterId", String.valueOf(levl));
                                                intent5.putExtra("organization", advCourseId);
                                                startActivity(intent5);
                                                overridePendingTransition(R.anim.right_in, R.anim.left_out);

                                            }
                                            intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            // Because the service branches replaced intent5, its
                                            // component is still TaskLauncher only when no service
                                            // type matched. This check keeps a service screen from
                                            // starting twice, and TaskLauncher opens with only
                                            // TASK_NUMBER for any other snippet type.
                                            if (intent5.getComponent().getClassName().equals(TaskLauncher.class.getName())) {
                                                startActivity(intent5);
                                            }
                                            finish();
                                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                        } catch (Exception e) {
                                            Intent intent1 = new Intent(DeepLinkingUtility.this, NewMainActivity.class);
                                            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent1);
                                            finish();
                                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                        }
                                    }
                                } else {

                                    try {
                                        // PremiumCourse.get is called again for the same slug, and
                                        // the course object is passed as a Parcelable extra.
                                        Intent intent5 = new Intent(DeepLinkingUtility.this, InterviewPreparation.class);
                                        Bundle mBundle = new Bundle();
                                        PremiumCourse _courseObj = PremiumCourse.get(courseSlug);
                                        mBundle.putParcelable("courseObject", _courseObj);
                                        intent5.putExtras(mBundle);
                                        startActivity(intent5);
                                        finish();
                                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                    } catch (Exception e) {
                                        Log.d("LinkTestDev", "CAUGHT");
                                        Intent intent1 = new Intent(DeepLinkingUtility.this, NewMainActivity.class);
                                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        // A failure here opens the main screen at fragment 4
                                        // instead of at no fragment.
                                        intent1.putExtra("fragmentNumber", 4);
                                        startActivity(intent1);
                                        finish();
                                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                    }
                                }
                            }
                        }
                    } else {
                        // With no course slug, the main screen opens at fragment 5 when Defaults
                        // holds a non-zero organizationId, otherwise at fragment 4.
                        Intent intent1 = new Intent(DeepLinkingUtility.this, NewMainActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Defaults defaults = Defaults.getInstance(getApplicationContext());
                        if (defaults.organizationId != 0) {
                            intent1.putExtra("fragmentNumber", 5);
                        } else {
                            intent1.putExtra("fragmentNumber", 4);
                        }
                        startActivity(intent1);
                        finish();
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                }

                /************************************** Advanced Premium Feature Handling**************************************************/
                else if (tokens[3].equals("advancedFeature")) {
                    // advancedFeature links carry a service slug in tokens[4]. resume_service
                    // matches ignoring case, certified_test matches only exactly, and other slugs
                    // start no screen.
                    if (tokens.length > 4) {
                        String courseSlug = tokens[4];
                        if (courseSlug.equalsIgnoreCase("resume_service")) {
                            // The service row is fetched from the services list by slug and passed
                            // as serviceObject. A missing row opens fragment 4 instead.
                            PremiumListTable _service = PremiumListTable.get("services", courseSlug);
                            if (_service != null) {
                                Intent intent6 = new Intent(DeepLinkingUtility.this, CAResumeServiceActivity.class);
                                intent6.putExtra("serviceObject", _service);
                                startActivity(intent6);
                                finish();
                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            } else {
                                Log.d("LinkTestDev", "CAUGHT");
                                Intent intent1 = new Intent(DeepLinkingUtility.this, NewMainActivity.class);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent1.putExtra("fragmentNumber", 4);
                                startActivity(intent1);
                                finish();
                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            }
                        } else if (courseSlug.equals("certified_test")) {
                            // The certified row comes from the certified list and is passed, along
                            // with the isCertifiedTest flag, to the test start screen.
                            PremiumListTable _certified = PremiumListTable.get("certified", courseSlug);
                            if (_certified != null) {
                                Intent intent7 = new Intent(DeepLinkingUtility.this, StartTestActivity.class);
                                intent7.putExtra("isCertifiedTest", true);
                                intent7.putExtra("certifiedObject", _certified);
                                startActivity(intent7);
                                finish();
                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            } else {
                                Log.d("LinkTestDev", "CAUGHT");
                                Intent intent1 = new Intent(DeepLinkingUtility.this, NewMainActivity.class);
                                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent1.putExtra("fragmentNumber", 4);
                                startActivity(intent1);
                                finish();
                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                            }
                        }
                    } else {
                        Log.d("LinkTestDev", "CAUGHT");
                        Intent intent1 = new Intent(DeepLinkingUtility.this, NewMainActivity.class);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent1.putExtra("fragmentNumber", 4);
                        startActivity(intent1);
                        finish();
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }

                } else if (tokens[3].contains("game")) {

                    String taskInputString = String.valueOf(tokens[3]);
                    String inputString_[] = taskInputString.split("[-]+");
                    if (inputString_.length > 1) {
                        String gameType = inputString_[1];
                        if (gameType.equals("spelling")) {

                        } else if (gameType.equals("translation")) {

                        } else if (gameType.equals("flip")) {

                        } else if (gameType.equals("succinct")) {

                        } else if (gameType.equals("pronunciation")) {

                        } else if (gameType.equals("fastreading")) {

                        } else if (gameType.equals("redundancy")) {

                        }
                    }
                    Log.d("NewSiteStructure", "1: " + inputString_.length);
                    for (int i = 0; i < inputString_.length; i++) {
                        Log.d("NewSiteStructure", "i val is " + inputString_[i]);
                    }
                } else if (tokens[3].contains("lesson")) {
                    Log.d("NewSiteStructure", "lesson");
                    // Lesson links take tokens[4] as organisation and level joined by dashes: 12-3
                    // gives organization 12 and TASK_NUMBER 3. Any tokens[3] containing lesson
                    // matches. A missing dash or a non-numeric part has no local catch and ends in
                    // the outer catch.
                    String levelString = String.valueOf(tokens[4]);
                    String levelString_[] = levelString.split("[-]+");
                    String orgStr = levelString_[0];
                    Log.d("NewSiteStructure", "lesson orgStr " + orgStr);
                    String levelNumStr = levelString_[1];
                    Log.d("NewSiteStructure", "lesson levelNumStr is " + levelNumStr);
                    Intent intent1 = new Intent(getApplicationContext(), TaskLauncher.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent1.putExtra("organization", Integer.valueOf(orgStr));
                    intent1.putExtra("TASK_NUMBER", Integer.valueOf(levelNumStr));
                    intent1.putExtra("TASK_TYPE", 0);
                    startActivity(intent1);
                    finish();
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else if (tokens[3].equals("article") || tokens[3].equals("audio") || tokens[3].equals("news") || tokens[3].equals("video")) {

                    // tokens[4] is either organisation-level or a bare level number, and the two
                    // forms go to different launchers.
                    String levelString = String.valueOf(tokens[4]);
                    String levelString_[] = levelString.split("[-]+");
                    if (levelString_.length > 1) {
                        String orgStr = levelString_[0];
                        Log.d("NewSiteStructure", "lesson orgStr " + orgStr);
                        String levelNumStr = levelString_[1];
                        // An organisation's task opens as the lesson form does, through TaskLauncher.
                        Intent intent2 = new Intent(getApplicationContext(), TaskLauncher.class);
                        intent2.putExtra("organization", Integer.valueOf(orgStr));
                        intent2.putExtra("TASK_NUMBER", Integer.valueOf(levelNumStr));
                        // In the organisation form, article maps to 20, audio to 9, video to 8,
                        // and news, the only remaining case, to 6.
                        intent2.putExtra("TASK_TYPE", tokens[3].equals("article") ? 20 : tokens[3].equals("audio") ? 9 : tokens[3].equals("video") ? 8 : 6);
                        startActivity(intent2);
                        finish();
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } else {
                        String levelNumStr = levelString_[0];

                        Log.d("NewSiteStructure", "Generic Practice levelNumStr is " + levelNumStr);
                        // A bare number opens GenericTaskLauncher. Here article maps to 4 rather
                        // than 20, while audio, video and news keep 9, 8 and 6.
                        Intent intent2 = new Intent(getApplicationContext(), GenericTaskLauncher.class);
                        intent2.putExtra("TASK_NUMBER", Integer.valueOf(levelNumStr));

                        if (tokens[3].equals("article")) {
                            intent2.putExtra("TASK_TYPE", 4);
                        } else if (tokens[3].equals("audio")) {
                            intent2.putExtra("TASK_TYPE", 9);
                        } else if (tokens[3].equals("video")) {
                            intent2.putExtra("TASK_TYPE", 8);
                        }
                        if (tokens[3].equals("news")) {
                            intent2.putExtra("TASK_TYPE", 6);
                        }
                        try {
                            // A missing tokens[5] throws ArrayIndexOutOfBoundsException, which is
                            // swallowed, so the launch goes ahead without taskTitle.
                            String taskTitle = tokens[5];
                            Log.d("NewSiteStructure", "title is " + taskTitle);
                            intent2.putExtra("taskTitle", taskTitle);
                        } catch (Exception e) {
                            // The title segment is optional
                        }
                        startActivity(intent2);
                        finish();
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                } else if (tokens[3].equals("screen")) {

                } else {
                    // Any other tokens[3] opens LauncherActivity with no extras and no flags.
                    Intent intent1 = new Intent(DeepLinkingUtility.this, LauncherActivity.class);
                    startActivity(intent1);
                    finish();
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            } else {

                // Other than url, it should be a commonly shared data
                if (data.contains("customLink://")) {
                    String url = data.replace("customLink://", "");
                    Log.i("CommonWebViewActivity", "url = " + url);
                    // A remainder that CAUtility.isValidString rejects restarts LauncherActivity
                    // in a cleared task instead.
                    if (CAUtility.isValidString(url)) {
                        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                            Intent intent1 = new Intent(DeepLinkingUtility.this, CommonWebViewActivity.class);
                            intent1.putExtra("url", url);
                            startActivity(intent1);
                            finish();
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        } else {
                            // Offline, this activity finishes first, and the toast is built on the
                            // application context, which stays valid after the activity closes.
                            finish();
                            Toast.makeText(getApplicationContext(), getString(R.string.network_error_1), Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Intent intent1 = new Intent(DeepLinkingUtility.this, LauncherActivity.class);
                        // NEW_TASK with CLEAR_TASK removes the activities already in the task
                        // before LauncherActivity starts.
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent1);
                        finish();
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }

                } else {
                    Intent intent1 = new Intent(DeepLinkingUtility.this, LauncherActivity.class);
                    startActivity(intent1);
                    finish();
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            }

        } catch (Exception e) {
            // Catches any exception a branch does not handle, such as a null link reaching
            // data.contains or a link with fewer than four tokens. It prints the stack trace and
            // opens NewMainActivity without a fragmentNumber.
            CAUtility.printStackTrace(e);
            Log.d("LinkTestDev", "New CAUGHT");
            Intent intent1 = new Intent(DeepLinkingUtility.this, NewMainActivity.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent1);
            finish();
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }
}
