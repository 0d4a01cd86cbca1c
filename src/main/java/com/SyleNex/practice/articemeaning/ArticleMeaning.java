/*
 * Article reading screen. onCreate binds the views, reads the article id (or a course task
 * number), title, link and language from the intent, and calls showArticle. showArticle fills the
 * page from the local article table and either shows the stored text or fetches it, with its
 * questions, on a background thread. Once text is shown, showQuestion, checkAnswer and
 * loadNextQuestion step through the stored questions, with questionIndex as the shared cursor and
 * awaitingAnswer allowing one answer per question. Both share paths build their text with
 * getShareData. Static accessors at the end expose private views and state by instance.
 */
package com.SyleNex.practice.articemeaning;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.SyleNex.common.CALinkShareUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.views.CAZoomImageView;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.settings.defaults.Defaults;
import com.facebook.share.widget.LikeView;
import com.helloenglish.ielts.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The article reader: shows a stored article by its id ("articleId" extra), with its
 * image, a full-screen image view with share bars, and a three-option quiz from the article's
 * questions in the local question table.
 */
public class ArticleMeaning extends CAFragmentActivity {

    /**
     * Remote root for article assets; showArticle appends "images/" and the stored image name.
     */
    public static final String BASE_PATH = Defaults.RESOURCES_BASE_PATH + "English-App/Article_Game/";
    public final String APP_URI = "https://www.facebook.com/helloenglish";

    private DatabaseInterface databaseInterface;
    private String articleId;
    private String articleTitle;
    private String articleLink;
    /**
     * Used both for the local table lookup and for the server request.
     */
    private String language = "english";
    private float density;
    private float screenHeight;

    private TextView titleView;
    private TextView contentView;
    private TextView column3Layout;
    private TextView questionLayout;
    private View questionText;
    private View countdownTimer2;
    private View contentLayout;
    private ImageView articleImage;
    private View scaleFactor;
    private View responseHistory;
    private View answerPanel;
    private TextView quizQuestion;
    private TextView answerText1;
    private TextView answerText2;
    private TextView answerText3;
    private View optionLayout1;
    private View optionLayout2;
    private View optionLayout3;
    private View optionCheck1;
    private View optionCheck2;
    private View optionCheck3;
    private View countdownView;
    private View nextButton;
    private View nextIcon;
    private View fullImageContainer;
    private CAZoomImageView fullImageView;
    private View topBar;
    private View bottomBar;
    private View shareView;
    private View mainShareButton;
    private View facebookShareButton;
    private View shareOverlay;
    private View likeContainer;
    private LikeView likeView;

    /**
     * This article's questions from the local table; null when there is no article id. Each entry
     * supplies question, option1 to option3 and answer.
     */
    private JSONArray questionData;
    private JSONArray responseArray = new JSONArray();
    /**
     * Cursor into questionData; showQuestion hides the panel once it reaches the array's length.
     */
    private int questionIndex = 0;
    private int questionType = 1;
    /**
     * -1 means no choice yet; checkAnswer sets 1, 2 or 3.
     */
    private int selectedOption = -1;
    private boolean textInputMode = false;
    /**
     * True only while a question is shown and unanswered; checkAnswer ignores taps otherwise, so
     * each question is scored once.
     */
    private boolean awaitingAnswer = false;
    private boolean timerRunning = false;
    /**
     * Kept only in memory for this activity's life.
     */
    private int correctCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_meaning);
        databaseInterface = new DatabaseInterface(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        density = metrics.density;
        // Height in dp: pixels divided by density, e.g. 1920 px at density 3.0 gives 640.
        screenHeight = metrics.heightPixels / density;

        titleView = findViewById(R.id.articleTitle);
        contentView = findViewById(R.id.articleContent);
        column3Layout = findViewById(R.id.column3Layout);
        questionLayout = findViewById(R.id.questionLayout);
        questionText = findViewById(R.id.questionText);
        countdownTimer2 = findViewById(R.id.countdownTimer2);
        contentLayout = findViewById(R.id.contentLayout);
        articleImage = findViewById(R.id.articleImage);
        scaleFactor = findViewById(R.id.scaleFactor);
        responseHistory = findViewById(R.id.responseHistory);
        answerPanel = findViewById(R.id.answerPanel);
        quizQuestion = findViewById(R.id.quizQuestion);
        answerText1 = findViewById(R.id.answerText1);
        answerText2 = findViewById(R.id.answerText2);
        answerText3 = findViewById(R.id.answerText3);
        optionLayout1 = findViewById(R.id.optionLayout1);
        optionLayout2 = findViewById(R.id.optionLayout2);
        optionLayout3 = findViewById(R.id.optionLayout3);
        optionCheck1 = findViewById(R.id.optionCheck1);
        optionCheck2 = findViewById(R.id.optionCheck2);
        optionCheck3 = findViewById(R.id.optionCheck3);
        countdownView = findViewById(R.id.countdownView);
        nextButton = findViewById(R.id.nextButton);
        nextIcon = findViewById(R.id.nextIcon);
        fullImageContainer = findViewById(R.id.fullImageContainer);
        fullImageView = findViewById(R.id.fullImageView);
        topBar = findViewById(R.id.topBar);
        bottomBar = findViewById(R.id.bottomBar);
        shareView = findViewById(R.id.shareView);
        mainShareButton = findViewById(R.id.mainShareButton);
        facebookShareButton = findViewById(R.id.facebookShare);
        shareOverlay = findViewById(R.id.shareOverlay);
        likeContainer = findViewById(R.id.likeContainer);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            articleId = extras.getString("articleId");
            // An "articleId" string takes precedence; the task number is read only when that
            // string is absent.
            if (articleId == null && extras.containsKey("artTaskNumber")) {
                // a course task (type 20) names its article by number
                articleId = String.valueOf(extras.getInt("artTaskNumber"));
            }
            articleTitle = extras.getString("title");
            articleLink = extras.getString("articleLink");
            // The default keeps "english" when the extra is missing.
            language = extras.getString("language", "english");
        }
        // The view fields must be bound before this call, since showArticle writes to them
        // straight away.
        showArticle();

        // The numbers 1 to 3 are what selectedOption, isAnswerCorrect and the optionCheck views
        // expect.
        answerText1.setOnClickListener(v -> checkAnswer(1));
        answerText2.setOnClickListener(v -> checkAnswer(2));
        answerText3.setOnClickListener(v -> checkAnswer(3));
        nextButton.setOnClickListener(v -> loadNextQuestion(this));
        mainShareButton.setOnClickListener(v -> shareMain(this));
        // Tapping the full-screen image container closes it.
        fullImageContainer.setOnClickListener(v -> fullImageContainer.setVisibility(View.GONE));
    }

    /**
     * Shows the stored article (title, text, image, sponsored block) and the first of its
     * questions. An article stored without its text gets it, with its questions, from
     * getArticleContent first; both are kept in the local tables.
     */
    private void showArticle() {
        // Without an id an empty object is used, so every optString below falls back to its
        // default.
        JSONObject info = articleId == null ? new JSONObject() : databaseInterface.getArticleInfoOfIdFromTable(articleId, language);
        // Intent extras take precedence; the stored title and link are used only when the extra is
        // missing or not a valid string.
        if (!CAUtility.isValidString(articleTitle)) {
            articleTitle = info.optString("articleTitleString", "");
        }
        if (!CAUtility.isValidString(articleLink)) {
            // The null fallback leaves a missing link as null, which getShareData treats as no
            // link.
            articleLink = info.optString("articleLink", null);
        }
        titleView.setText(articleTitle);
        String imageName = info.optString("imageName");
        if (CAUtility.isValidString(imageName)) {
            String imageUrl = BASE_PATH + "images/" + imageName;
            // The image is shown only when a valid image name is stored; the load goes through
            // ImageLoadListener with the same url.
            com.bumptech.glide.Glide.with(this).load(imageUrl).listener(new ImageLoadListener(this, imageUrl)).into(articleImage);
            articleImage.setVisibility(View.VISIBLE);
        }
        showAdData(info.optString("adData"));
        String content = info.optString("content");
        // Questions are read before the content check, so loadArticleFromServer can tell whether
        // any are already stored.
        questionData = articleId == null ? null : databaseInterface.getQuestionDataFromTable(articleId);
        // Content that is the literal text "null" counts as missing and is fetched like an empty
        // one.
        if (CAUtility.isValidString(content) && !"null".equals(content)) {
            showContent(content);
        } else if (articleId != null) {
            // The server call is synchronous, so it runs off the UI thread. With no id nothing is
            // fetched, and neither text nor questions appear.
            runInBackground(this::loadArticleFromServer);
        }
    }

    private void showContent(String content) {
        contentView.setText(Html.fromHtml(content));
        // Each time content is shown, the quiz restarts from the first question.
        questionIndex = 0;
        showQuestion();
    }

    private void loadArticleFromServer() {
        try {
            ArrayList<CAServerParameter> params = new ArrayList<>();
            params.add(new CAServerParameter("id", articleId));
            params.add(new CAServerParameter("language", language));
            params.add(new CAServerParameter("article", "true"));
            // The reply's "success" array holds the content object first and, optionally, a second
            // object with a "question" array.
            JSONObject json = new JSONObject(CAServerInterface.callPHPActionSync(this, "getArticleContent", params));
            JSONArray success = json.optJSONArray("success");
            // Without a success array it returns quietly: no toast, and the text area stays as it
            // was.
            if (success == null) {
                return;
            }
            final String content = success.getJSONObject(0).optString("content");
            JSONArray questions = success.length() > 1 ? success.getJSONObject(1).optJSONArray("question") : null;
            databaseInterface.setArticleContent(articleId, language, content);
            // Server questions are saved only when none were stored. questionData is then re-read
            // from the table rather than taken from the reply.
            if ((questionData == null || questionData.length() == 0) && questions != null && questions.length() > 0) {
                databaseInterface.SaveQuestionData(articleId, questions, 0);
                questionData = databaseInterface.getQuestionDataFromTable(articleId);
            }
            // Posted to the main thread, because this method runs in the background and
            // showContent changes views.
            runOnUiThread(() -> showContent(content));
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
            runOnUiThread(() -> Toast.makeText(ArticleMeaning.this,
                    "Could not load the article. Please check your connection and try again.",
                    Toast.LENGTH_LONG).show());
        }
    }

    /** The article's sponsored block (its stored ad data) is drawn by ViewUpdater. */
    private void showAdData(String adData) {
        // An empty value or the literal "null" means the article has no sponsored block.
        if (!CAUtility.isValidString(adData) || "null".equals(adData)) {
            return;
        }
        try {
            JSONObject ad = new JSONObject(adData);
            // Missing keys fall back to null strings, 14 for both text sizes, 0 for the image size
            // and false for clickable.
            ViewUpdater updater = new ViewUpdater(this, ad.optString("firstHtml", null), ad.optString("secondHtml", null),
                    ad.optString("linkColor", null), ad.optInt("firstTextSize", 14), ad.optInt("secondTextSize", 14),
                    ad.optString("imageUrl", null), ad.optInt("imageWidth"), ad.optInt("imageHeight"),
                    ad.optString("backgroundColor", null), ad.optString("backgroundImageUrl", null),
                    ad.optString("actionLink", null), ad.optString("actionText", null), ad.optBoolean("clickable"));
            updater.scaleType = ad.optString("scaleType", null);
            // ViewUpdater is a Runnable; it is handed to runOnUiThread to draw the block.
            runOnUiThread(updater);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showQuestion() {
        // With no questions, or past the last one, the panel hides and awaitingAnswer is cleared,
        // so option taps do nothing.
        if (questionData == null || questionIndex >= questionData.length()) {
            answerPanel.setVisibility(View.GONE);
            awaitingAnswer = false;
            return;
        }
        try {
            JSONObject q = questionData.getJSONObject(questionIndex);
            quizQuestion.setText(q.optString("question"));
            answerText1.setText(q.optString("option1"));
            answerText2.setText(q.optString("option2"));
            answerText3.setText(q.optString("option3"));
            // A new question starts with no choice, and next stays hidden until an answer is
            // given.
            selectedOption = -1;
            awaitingAnswer = true;
            answerPanel.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
            nextIcon.setVisibility(View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void checkAnswer(int option) {
        if (!awaitingAnswer) {
            return;
        }
        selectedOption = option;
        // isAnswerCorrect reads selectedOption, so the choice must be stored first.
        boolean correct = isAnswerCorrect(this);
        if (correct) {
            correctCount++;
        }
        try {
            JSONObject q = questionData.getJSONObject(questionIndex);
            // Status 1 marks a right answer and 2 a wrong one. The question is keyed by
            // "questionId", falling back to "id".
            databaseInterface.updateQuestionStatus(articleId, q.optString("questionId", q.optString("id")), correct ? 1 : 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        (option == 1 ? optionCheck1 : option == 2 ? optionCheck2 : optionCheck3).setVisibility(View.VISIBLE);
        awaitingAnswer = false;
        nextButton.setVisibility(View.VISIBLE);
        nextIcon.setVisibility(View.VISIBLE);
    }

    public int getCorrectCount() {
        return correctCount;
    }

    /**
     * Advances without a bounds check; stepping past the last question makes showQuestion hide the
     * panel. The three check views are cleared first, so the next question starts unmarked.
     */
    public static void loadNextQuestion(ArticleMeaning m) {
        m.questionIndex++;
        m.optionCheck1.setVisibility(View.GONE);
        m.optionCheck2.setVisibility(View.GONE);
        m.optionCheck3.setVisibility(View.GONE);
        m.showQuestion();
    }

    /** Opens an image full screen; "main" shows the like bar, other sources hide it. */
    public void fullImageView(String imageUrl, String shareSource) {
        fullImageContainer.setVisibility(View.VISIBLE);
        if (CAUtility.isValidString(imageUrl)) {
            // The container is shown even when the url is not valid. Otherwise the bitmap is
            // handed to ShareImageTarget with the share source and "whatsapp".
            com.bumptech.glide.Glide.with(this).asBitmap().load(imageUrl).into(new ShareImageTarget(this, shareSource, "whatsapp"));
        }
    }

    /** Shares the article's link (and text) through the chooser, or to the named app. */
    public void imageShareApp(String app) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getShareData(this));
        // A name containing a dot is taken as a package and limits the intent to that app.
        // Otherwise, e.g. the null from shareMain, every app that accepts text/plain is offered.
        if (CAUtility.isValidString(app) && app.contains(".")) {
            intent.setPackage(app);
        }
        startActivity(Intent.createChooser(intent, null));
        // The overlay is hidden after the chooser starts, not after the share finishes.
        shareOverlay.setVisibility(View.GONE);
    }

    public static void shareMain(ArticleMeaning m) {
        m.imageShareApp(null);
        // The share event is sent once the chooser opens, whether or not the user completes the
        // share.
        CAUtility.sendSharedEvent(m.getApplicationContext(), "main", m.articleId, "Article");
    }

    public static void shareImageViaWhatsapp(ArticleMeaning m, Bitmap bitmap) {
        // Every image share uses this same file path.
        String path = m.getFilesDir() + "/shareImage/images/share_picture.png";
        // WhatsApp sharing goes ahead only when the bitmap was saved; otherwise nothing happens.
        if (CAUtility.saveBitmapLocally(bitmap, path, ".png")) {
            CALinkShareUtility.onShareViaWhatsappClicked(m, getShareData(m), m.mainShareButton, path);
        }
    }

    /** An ad/action link tapped in the sponsored block opens in the deep-link handler. */
    public static void openActionLink(ArticleMeaning m, String action) {
        if (CAUtility.isValidString(action)) {
            // An empty or invalid action opens nothing; "isCalledFromApp" is passed as the string
            // "true".
            Intent intent = new Intent(m, com.SyleNex.japanese.english.NewDeeplinkUtility.class);
            intent.putExtra("isCalledFromApp", "true");
            intent.putExtra("url", action);
            m.startActivity(intent);
        }
    }

    public class WebBrowserJSInterface {
        public final ArticleMeaning meaning = ArticleMeaning.this;

        @JavascriptInterface
        public void showImage(String imageSource) {
            new ShowFullImageRunnable(this, imageSource).run();
        }
    }

    /**
     * Static accessors taking the activity as a parameter; from here on each reads or sets one
     * field or view, except getLikeView, which may also create one.
     */
    public static TextView column3Layout(ArticleMeaning m) { return m.column3Layout; }
    public static TextView questionLayout(ArticleMeaning m) { return m.questionLayout; }
    public static View questionText(ArticleMeaning m) { return m.questionText; }
    public static View countdownTimer2(ArticleMeaning m) { return m.countdownTimer2; }
    public static void setContentVisible(ArticleMeaning m, boolean visible) { m.contentLayout.setVisibility(visible ? View.VISIBLE : View.GONE); }
    public static ImageView getArticleImageView(ArticleMeaning m) { return m.articleImage; }
    public static View scaleFactor(ArticleMeaning m) { return m.scaleFactor; }
    public static View responseHistory(ArticleMeaning m) { return m.responseHistory; }
    public static String getArticleLink(ArticleMeaning m) { return m.articleLink; }
    public static View getAnswerPanel(ArticleMeaning m) { return m.answerPanel; }
    public static TextView getAnswerText1(ArticleMeaning m) { return m.answerText1; }
    public static TextView getAnswerText2(ArticleMeaning m) { return m.answerText2; }
    public static TextView getAnswerText3(ArticleMeaning m) { return m.answerText3; }
    public static View getOptionLayout1(ArticleMeaning m) { return m.optionLayout1; }
    public static View getOptionLayout2(ArticleMeaning m) { return m.optionLayout2; }
    public static View getOptionLayout3(ArticleMeaning m) { return m.optionLayout3; }
    public static View getOptionCheck1(ArticleMeaning m) { return m.optionCheck1; }
    public static View getOptionCheck2(ArticleMeaning m) { return m.optionCheck2; }
    public static View getOptionCheck3(ArticleMeaning m) { return m.optionCheck3; }
    public static View getCountdownView(ArticleMeaning m) { return m.countdownView; }
    public static View getNextButton(ArticleMeaning m) { return m.nextButton; }
    public static View getNextIcon(ArticleMeaning m) { return m.nextIcon; }
    public static int getQuestionType(ArticleMeaning m) { return m.questionType; }
    public static boolean isTextInputMode(ArticleMeaning m) { return m.textInputMode; }
    public static void setAwaitingAnswer(ArticleMeaning m, boolean awaiting) { m.awaitingAnswer = awaiting; }
    public static void setTimerRunning(ArticleMeaning m, boolean running) { m.timerRunning = running; }
    public static DatabaseInterface getDatabase(ArticleMeaning m) { return m.databaseInterface; }
    public static String getArticleId(ArticleMeaning m) { return m.articleId; }
    public static JSONArray getQuestionData(ArticleMeaning m) { return m.questionData; }
    public static void setQuestionData(ArticleMeaning m, JSONArray data) { m.questionData = data; }
    public static JSONArray getResponseArray(ArticleMeaning m) { return m.responseArray; }
    public static void setResponseArray(ArticleMeaning m, JSONArray array) { m.responseArray = array; }
    public static float getDensity(ArticleMeaning m) { return m.density; }
    public static float getScreenHeight(ArticleMeaning m) { return m.screenHeight; }
    public static View getFullImageContainer(ArticleMeaning m) { return m.fullImageContainer; }
    public static CAZoomImageView getFullImageView(ArticleMeaning m) { return m.fullImageView; }
    public static View getTopBar(ArticleMeaning m) { return m.topBar; }
    public static View getBottomBar(ArticleMeaning m) { return m.bottomBar; }
    public static View getShareView(ArticleMeaning m) { return m.shareView; }
    public static View getMainShareButton(ArticleMeaning m) { return m.mainShareButton; }
    public static View getFacebookShareButton(ArticleMeaning m) { return m.facebookShareButton; }
    public static void setShareOverlayVisible(ArticleMeaning m, boolean visible) { m.shareOverlay.setVisibility(visible ? View.VISIBLE : View.GONE); }
    public static View getLikeContainer(ArticleMeaning m) { return m.likeContainer; }
    public static LikeView getLikeView(ArticleMeaning m) {
        // Created lazily on the first call and added to likeContainer once; later calls return the
        // same view. The container must be a ViewGroup for the cast.
        if (m.likeView == null) {
            m.likeView = new LikeView(m);
            ((android.view.ViewGroup) m.likeContainer).addView(m.likeView);
        }
        return m.likeView;
    }

    /** The chosen option is right when its text is the question's answer. */
    public static boolean isAnswerCorrect(ArticleMeaning m) {
        // No questions, no choice, or a cursor past the end all count as wrong.
        if (m.questionData == null || m.selectedOption < 1 || m.questionIndex >= m.questionData.length()) {
            return false;
        }
        JSONObject q = m.questionData.optJSONObject(m.questionIndex);
        TextView chosen = m.selectedOption == 1 ? m.answerText1 : m.selectedOption == 2 ? m.answerText2 : m.answerText3;
        // The comparison ignores case but not spaces: answer "Paris" matches option text "paris"
        // but not "Paris ".
        return q != null && q.optString("answer").equalsIgnoreCase(chosen.getText().toString());
    }

    public static String getShareData(ArticleMeaning m) {
        String title = m.articleTitle == null ? "" : m.articleTitle;
        return CAUtility.isValidString(m.articleLink) ? title + " " + m.articleLink : title;
    }
}
