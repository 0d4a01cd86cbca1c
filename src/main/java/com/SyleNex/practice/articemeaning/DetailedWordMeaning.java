/*
 * Shows a dictionary entry for the word passed in the launching intent's "word" and "meaning"
 * extras, with its translations, definitions and examples. onCreate binds the views and click
 * handlers and then calls loadWordDetails. That method gets its JSON from the static data string
 * or from a synchronous server call on a worker thread, stores it in the response field, and posts
 * a runnable that builds the three sections on the UI thread. onStart builds title and APP_URI for
 * Firebase App Indexing and starts a view action, which onStop ends; the share buttons added by
 * addShareLayout share that same APP_URI. The bookmark icon's alpha also serves as the bookmark
 * state, and each toggle saves or deletes the word through DatabaseInterface.
 */
package com.SyleNex.practice.articemeaning;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CALinkShareUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.tts.CATTSUtility;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.settings.defaults.Defaults;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Actions;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnTouchListener so that the activity itself can give pressed feedback to the
 * Twitter share icon in addShareLayout.
 */
public class DetailedWordMeaning extends CAActivity implements View.OnTouchListener {

    public LinearLayout translationLayout;
    public LinearLayout definitionLayout;
    public LinearLayout exampleLayout;
    public String word;
    public String meaning;
    public TextView wordView;
    public TextView meaningView;
    public ImageView listenIcon;
    /**
     * Written by the worker thread in loadWordDetails and read by the UI runnable that thread
     * posts. The runnable is posted only after the last write, so it sees the final value.
     */
    public JSONObject response;
    public ImageView bookmarkIcon;
    /**
     * Despite the names, true means the section is collapsed, so that the next arrow click expands
     * it. loadWordDetails resets both flags to true before it rebuilds the sections.
     */
    public boolean exampleExpanded = true;
    public boolean definitionExpanded = true;
    public LinearLayout loadingLayout;
    /**
     * Working counters for the definition section. The runnable in loadWordDetails zeroes them
     * before each build, and they decide which definition rows start hidden.
     */
    public int definitionCount = 0;
    public int exampleCount = 0;
    /**
     * Built in startAppIndexing as "meaning of <word> in <language>". onStop checks it before
     * ending the view action, so it stays null until onStart has run.
     */
    public String title;
    /**
     * Deep link for this word, made by appending the article id to BASE_URL in startAppIndexing.
     * The WhatsApp, Facebook and Twitter share handlers read it when clicked.
     */
    public String APP_URI;
    public Uri BASE_URL;
    /**
     * One condensed sans-serif typeface, created in onCreate and applied to every text view that
     * the sections build.
     */
    public Typeface typeface;
    public LinearLayout contentLayout;

    public static final String TAG = "DetailedWordMeaning";

    /**
     * Static, so it is shared by every instance of this activity. Nothing in this class assigns
     * it. When it is non-empty, loadWordDetails parses it directly and makes no server request.
     */
    public static String data;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reports this screen to CAAnalyticsUtility when the activity's window is attached.
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so that the left_in/right_out animation replaces the default exit
        // transition of the finishing activity.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before the findViewById calls below, or those lookups
        // return null.
        setContentView(R.layout.activity_detailed_word_meaning);
        wordView = (TextView) findViewById(R.id.word);
        meaningView = (TextView) findViewById(R.id.meaning);
        listenIcon = (ImageView) findViewById(R.id.listenIcon);
        bookmarkIcon = (ImageView) findViewById(R.id.bookmark);
        translationLayout = (LinearLayout) findViewById(R.id.translationLayout);
        definitionLayout = (LinearLayout) findViewById(R.id.definitionLayout);
        exampleLayout = (LinearLayout) findViewById(R.id.exampleLayout);
        loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
        contentLayout = (LinearLayout) findViewById(R.id.contentLayout);

        // Created once here and stored in the field, so the section builders in loadWordDetails
        // reuse it instead of creating a typeface per row.
        typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        TextView loadingText = (TextView) findViewById(R.id.loadingText);
        loadingText.setTypeface(typeface);


        // On tablets the header title is set to 20sp. On other devices it keeps the size from the
        // layout.
        if (CAUtility.isTablet(this)) {
            ((TextView) findViewById(R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        }

        // Ends in a slash, because startAppIndexing appends the article id to this string
        // directly.
        BASE_URL = Uri.parse("https://dictionary.example/translate/");

        // The word must arrive in the "word" extra, since word.length() is read a few lines below
        // without a null check. The meaning is shown as received.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            word = extras.getString("word");
            meaning = extras.getString("meaning");
        }
        wordView.setText(word);
        meaningView.setText(meaning);
        // Long words get a smaller size so they fit the header. For example, "vocabulary" has 10
        // characters, which fails the first two tests and gets 28dip. A 12-letter word gets
        // 24.5dip, a 15-letter word gets 21dip, and words of 7 characters or fewer keep the
        // layout's size.
        if (word.length() > 14) {
            wordView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
        } else if (word.length() > 10) {
            wordView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24.5f);
        } else if (word.length() > 7) {
            wordView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28f);
        }

        // Pressed feedback: the icon fades to 0.1 alpha while the finger is down or moving, and
        // goes back to 0.25 on any other action.
        listenIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    listenIcon.setAlpha(0.1f);
                } else {
                    listenIcon.setAlpha(0.25f);
                }
                // Returning false leaves the touch unconsumed, so the click listener below still
                // fires.
                return false;
            }
        });

        listenIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the word aloud through CATTSUtility. Tapping the word text below does the
                // same.
                CATTSUtility.speakLearningLanguageWord(word);
            }
        });

        wordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CATTSUtility.speakLearningLanguageWord(word);
            }
        });

        bookmarkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is exact float equality. Any alpha other than exactly 0.25f, including the
                // layout's initial value, switches to 0.25f and stores the bookmark; 0.25f
                // switches to 0.5f and removes it.
                if (bookmarkIcon.getAlpha() == 0.25f) {
                    bookmarkIcon.setAlpha(0.5f);
                    new DatabaseInterface(DetailedWordMeaning.this).deleteUserWords(word);
                } else {
                    bookmarkIcon.setAlpha(0.25f);
                    // Passes the word as both the word and its id. The "BOOKMARK" type is added
                    // inside updateUserWordList.
                    updateUserWordList(meaning, word, word);
                }
            }
        });

        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Offline, the spinner is hidden and the share row is added straight away. loadWordDetails
        // repeats this check and returns early.
        if (!CAUtility.isConnectedToInternet(DetailedWordMeaning.this)) {
            loadingLayout.setVisibility(View.GONE);
            addShareLayout();
        }

        // Starts the background load. When there is a connection, the share row is added only
        // after the sections are built.
        loadWordDetails();
    }

    /**
     * Inflates the share row and inserts it into contentLayout after the sections that are
     * currently visible. Because insertion depends on which sections are visible, callers run it
     * after the section layouts have been shown or hidden.
     */
    public final void addShareLayout() {
        View shareLayout = LayoutInflater.from(DetailedWordMeaning.this).inflate(R.layout.share_layout, contentLayout, false);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) shareLayout.getLayoutParams();
        // Converts dp to pixels with the screen density. For example, at density 2.0 the side
        // margins are 20px, the top margin is 12px and the bottom margin is 32px; the values are
        // truncated to int.
        int margin = (int) ((CAUtility.getDensity(DetailedWordMeaning.this) * 10));
        int topBottomMargin = (int) ((CAUtility.getDensity(DetailedWordMeaning.this) * 6));
        int bottomMargin = (int) ((CAUtility.getDensity(DetailedWordMeaning.this) * 16));
        params.setMargins(margin, topBottomMargin, margin, bottomMargin);
        shareLayout.setLayoutParams(params);
        // With both the translation and definition sections visible, the row goes at child index
        // 2, and with only the translation visible, at index 1. When translationLayout is not
        // visible the row is never added, although its listeners below are still set.
        if (translationLayout.getVisibility() == View.VISIBLE) {
            if (definitionLayout.getVisibility() == View.VISIBLE) {
                contentLayout.addView(shareLayout, 2);
            } else
                contentLayout.addView(shareLayout, 1);
        }
        // All three icons come from the inflated share row. WhatsApp and Twitter are final because
        // their click handlers pass them on to CALinkShareUtility.
        final ImageView whatsAppShare = (ImageView) shareLayout.findViewById(R.id.whatsAppShare);
        ImageView fbShare = (ImageView) shareLayout.findViewById(R.id.facebookShare);
        final ImageView twitterShare = (ImageView) shareLayout.findViewById(R.id.twitterShare);

        // Uses this activity's onTouch for feedback: 0.3 alpha while pressed and 0.8 otherwise.
        // The Twitter click listener still fires, since onTouch returns false.
        twitterShare.setOnTouchListener(this);

        whatsAppShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares APP_URI, then records a shared event tagged with the word and
                // "Dictionary".
                CALinkShareUtility.onShareViaWhatsappClicked(DetailedWordMeaning.this, APP_URI, whatsAppShare);
                CAUtility.sendSharedEvent(DetailedWordMeaning.this, "whatsApp", word, "Dictionary");
            }
        });
        fbShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String quote = getString(R.string.learn_text);
                ShareDialog shareDialog = new ShareDialog(DetailedWordMeaning.this);
                // The dialog is shown, and the event recorded, only when ShareDialog reports it
                // can show link content. Otherwise the click does nothing.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(APP_URI))
                            .setQuote(quote)
                            .build();
                    shareDialog.show(linkContent);

                    CAUtility.sendSharedEvent(DetailedWordMeaning.this, "facebook", word, "Dictionary");
                }
            }
        });
        twitterShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CALinkShareUtility.onShareViaTwitterClicked(DetailedWordMeaning.this, APP_URI, twitterShare);
                CAUtility.sendSharedEvent(DetailedWordMeaning.this, "twitter", word, "Dictionary");
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so title and APP_URI are rebuilt and a new view action is started
        // each time the activity becomes visible.
        startAppIndexing();
    }

    /**
     * Builds title and APP_URI from the word and the learner's fromLanguage. It then registers the
     * page with FirebaseAppIndex and starts a FirebaseUserActions view action for it. The results
     * are only logged, and a failure does not stop the screen.
     */
    public final void startAppIndexing() {

        try {
            // Failures are swallowed, and their stack traces are printed only in debug mode, so
            // indexing still goes ahead.
            FirebaseApp.initializeApp(DetailedWordMeaning.this);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        // Lowercased with Locale.US, so the result does not depend on the device locale. For
        // example, "Hindi" becomes "hindi".
        String language = Defaults.getInstance(DetailedWordMeaning.this).fromLanguage.toLowerCase(Locale.US);
        title = "meaning of " + word + " in " + language;
        // For example, with word "apple" and language "hindi", the id is
        // "english-hindi-dictionary/meaning-of-apple-in-" followed by
        // CAUtility.toCamelCase("hindi"). The word is inserted as given.
        String articleId = "english-" + language + "-dictionary/meaning-of-" + word + "-in-" + CAUtility.toCamelCase(language);

        Uri.Builder builder = BASE_URL.buildUpon();
        Uri deepLink = builder.build();
        // Building from an unchanged builder just gives BASE_URL back as a string. The article id
        // is then appended as plain text.
        APP_URI = deepLink.toString();
        APP_URI += articleId;

        Log.d(TAG, "App Indexing API: articleId " + APP_URI);

        // The index entry has only a name (title) and a URL (APP_URI).
        Indexable articleToIndex = new Indexable.Builder()
                .setName(title)
                .setUrl(APP_URI)
                .build();

        Log.d(TAG, "App Indexing API: articleToIndex " + articleToIndex);

        FirebaseAppIndex appIndex = FirebaseAppIndex.getInstance();
        Task<Void> task = appIndex.update(articleToIndex);
        // These listeners are tied to this activity, so Play services drops them when the activity
        // stops and no callback arrives after that.
        task.addOnSuccessListener(this, new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d(TAG, "App Indexing API: Successfully added " + title + " to index");
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e(TAG, "App Indexing API: Failed to add " + title + " to index. " + e.getMessage());
            }
        });

        // Construct a client action for the current screen.
        Action viewAction = Actions.newView(title, APP_URI);
        // Starts a view action on the same title and URL as the indexed entry. onStop ends it with
        // a matching action.
        FirebaseUserActions.getInstance().start(viewAction).addOnSuccessListener(this, new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d(TAG, "App Indexing API: Successfully started view action on " + title);
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e(TAG, "App Indexing API: Failed to start view action on " + title + ". " + e.getMessage());
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Construct a client action for the current screen.
        if (CAUtility.isValidString(title)) {
            Action viewAction = Actions.newView(title, APP_URI);
            FirebaseUserActions.getInstance().end(viewAction).addOnSuccessListener(this, new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Log.d(TAG, "App Indexing API: Successfully ended view action on " + title);
                }
            }).addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.e(TAG, "App Indexing API: Failed to end view action on " + title + ". " + e.getMessage());
                }
            });
        }
    }

    /**
     * Shared pressed-state handler, attached here only to the Twitter icon. It dims the view to
     * 0.3 while pressed and restores 0.8 otherwise. It returns false so that click handling
     * continues.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setAlpha(0.3f);
        } else {
            v.setAlpha(0.8f);
        }
        return false;
    }

    /**
     * Saves the word as a "BOOKMARK" entry. Any exception is caught, and it is printed only in
     * debug mode, so the bookmark icon can show saved even if the write failed.
     */
    public void updateUserWordList(String meaning, String word, String wordId) {
        try {
            DatabaseInterface databaseInterface = new DatabaseInterface(this);
            databaseInterface.addOrUpdateUserWords(this, meaning, word, wordId, "BOOKMARK");

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
    }

    /**
     * Shared across calls. If a request throws IOException, it is reset to "", which is what gets
     * decoded and returned, and a message is shown.
     */
    public String responseText = "";

    /**
     * Makes a blocking network call, so it must run off the main thread; loadWordDetails calls it
     * from its worker thread. It sends the word, a dictionary flag and the learner's fromLanguage
     * to the "getWordDataNew" action. The reply is returned after HTML decoding and is also kept
     * in responseText.
     */
    public final String requestWordData(String word) {
        ArrayList<CAServerParameter> paramsList = new ArrayList<CAServerParameter>();

        paramsList.add(new CAServerParameter("word", word));
        paramsList.add(new CAServerParameter("dictionary", "true"));
        paramsList.add(new CAServerParameter("language", Defaults.getInstance(DetailedWordMeaning.this).fromLanguage));

        try {
            // A synchronous call that returns the raw body.
            responseText = CAServerInterface.callPHPActionSync(DetailedWordMeaning.this, "getWordDataNew", paramsList);
        } catch (IOException e) {
            e.printStackTrace();
            responseText = "";
            // The toast is posted to the UI thread because this method runs on the worker thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(DetailedWordMeaning.this, "Could not load word details", Toast.LENGTH_SHORT).show();
                }
            });
        }
        // Decodes HTML entities and markup into plain text so that the result can be parsed as
        // JSON. An empty string stays empty, and new JSONObject("") then throws in the caller.
        responseText = Html.fromHtml(responseText).toString();

        return responseText;
    }

    /**
     * Fills the translation, definition and example sections. Parsing happens on a new worker
     * thread, and the views are built in a runnable posted back to the UI thread. When that
     * runnable finishes, it hides the spinner and adds the share row.
     */
    public final void loadWordDetails() {

        // Offline, nothing is requested. The spinner is hidden and the share row is added in place
        // of the content.
        if (!CAUtility.isConnectedToInternet(DetailedWordMeaning.this)) {
            loadingLayout.setVisibility(View.GONE);
            addShareLayout();
            return;
        }

        loadingLayout.setVisibility(View.VISIBLE);

        (new Thread(new Runnable() {
            @Override
            public void run() {

                // Reset before parsing, so that a JSONException below leaves an empty object
                // rather than an older response. An empty object renders no sections.
                response = new JSONObject();
                try {
                    // The static data string takes priority. It is parsed as it stands, without
                    // the success/data unwrapping done for a server reply.
                    if (data != null && !data.isEmpty()) {
                        response = new JSONObject(data);
                    } else {
                        // For example, a reply of {"success":{"data":{...}}} unwraps to the inner
                        // data object. If "success" is present but has no "data", response is the
                        // success object itself.
                        response = new JSONObject(requestWordData(word));
                        if (response.has("success")) {
                            response = response.getJSONObject("success");
                            if (response.has("data")) {
                                response = response.getJSONObject("data");
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // All view work happens in this posted runnable, since the views belong to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject translation = new JSONObject();
                        JSONObject definition = new JSONObject();
                        JSONArray example = new JSONArray();

                        // Clearing the layouts and resetting the flags and counters lets a repeat
                        // call rebuild the sections from scratch instead of appending to old rows.
                        translationLayout.removeAllViews();
                        definitionLayout.removeAllViews();
                        exampleLayout.removeAllViews();
                        exampleExpanded = true;
                        definitionExpanded = true;
                        definitionCount = 0;
                        exampleCount = 0;

                        String translationTitle = "";
                        String definitionTitle = "";
                        String exampleTitle = "";
                        try {
                            // Repeats the onCreate size rule, based on the word's length.
                            if (word.length() > 14) {
                                wordView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21);
                            } else if (word.length() > 10) {
                                wordView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24.5f);
                            } else if (word.length() > 7) {
                                wordView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28f);
                            }

                            // Each pass repeats the same three lookups, so any non-empty response
                            // gives the same result as a single pass. For an empty response the
                            // loop body never runs, all three titles stay "", and no section is
                            // built.
                            for (int i = 0; i < response.length(); i++) {
                                if (response.has("translation")) {
                                    // optJSONObject returns null when the value is not an object.
                                    // The title then stays "" and the section is skipped.
                                    translation = response.optJSONObject("translation");
                                    if (translation != null) {
                                        translationTitle = "Translations of '" + wordView.getText() + "'";
                                    }
                                }
                                if (response.has("definition")) {
                                    definition = response.optJSONObject("definition");
                                    if (definition != null) {
                                        definitionTitle = "Definition";
                                    }
                                }
                                if (response.has("example")) {
                                    example = response.optJSONArray("example");
                                    if (example != null && example.length() > 0) {
                                        exampleTitle = "Examples";
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {


                            // Expects an object that maps each category name to an inner object.
                            // The inner object's keys are the translated words. The local TextView
                            // named title hides the title field, which this code does not change.
                            if (translationTitle.length() > 0) {
                                View titleDetail = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dict_details_title, translationLayout, false);
                                TextView title = (TextView) titleDetail.findViewById(R.id.text);
                                title.setText(translationTitle);
                                title.setTypeface(typeface);
                                translationLayout.addView(titleDetail);
                                Iterator<String> iterator = translation.keys();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    View categoryView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dict_details_category, translationLayout, false);
                                    TextView categoryText = (TextView) categoryView.findViewById(R.id.text);
                                    categoryText.setTypeface(typeface);
                                    if (key.length() > 0) {
                                        categoryText.setText(key);
                                    } else {
                                        categoryText.setText("");
                                    }
                                    translationLayout.addView(categoryView);

                                    // Throws when a category value is not an object. The catch
                                    // below then skips the remaining categories, and setVisibility
                                    // at the end of this block is never reached.
                                    JSONObject translationObject = translation.getJSONObject(key);
                                    Iterator<String> translationIterator = translationObject.keys();
                                    View valueView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dict_details_description, translationLayout, false);
                                    String translatedText = "";
                                    while (translationIterator.hasNext()) {
                                        // Joins the inner keys with commas. For example, keys "a"
                                        // and "b" give "a,b,", and the next lines trim that to
                                        // "a,b".
                                        translatedText += translationIterator.next() + ",";
                                    }
                                    TextView word = (TextView) valueView.findViewById(R.id.word);
                                    TextView meaning = (TextView) valueView.findViewById(R.id.meaning);
                                    // Drops the trailing comma. An inner object with no keys shows
                                    // an empty value.
                                    word.setText(translatedText.length() > 0 ? translatedText.substring(0, translatedText.length() - 1) : "");
                                    word.setTypeface(typeface);
                                    meaning.setTypeface(typeface);
                                    translationLayout.addView(valueView);
                                    // The special language typeface, when there is one, is applied
                                    // to the title and category rows but not to the
                                    // translated-word row.
                                    Typeface tf = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                                    if (tf != null) {
                                        CAUtility.setFontToAllTextView(DetailedWordMeaning.this, titleDetail, tf);
                                        CAUtility.setFontToAllTextView(DetailedWordMeaning.this, categoryView, tf);
                                    }
                                }
                                // The section becomes visible only after every category has
                                // rendered without an exception.
                                translationLayout.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // Expects an object that maps each category to an array of entries,
                            // where each entry may hold "meaning" and "example" strings. Each
                            // entry adds two rows, one for the meaning and one for the example.
                            if (definitionTitle.length() > 0) {
                                View definitionDetail = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dict_details_title, definitionLayout, false);
                                TextView title = (TextView) definitionDetail.findViewById(R.id.text);
                                title.setText(definitionTitle);
                                title.setTypeface(typeface);
                                definitionLayout.addView(definitionDetail);
                                final View arrow = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dict_details_arrow, definitionLayout, false);
                                // Collects the rows that start hidden, so the arrow can hide
                                // exactly these rows again when it collapses the section.
                                final ArrayList<View> hiddenDefinitionViews = new ArrayList<View>();

                                Iterator<String> iterator = definition.keys();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    View categoryView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dict_details_category, definitionLayout, false);
                                    TextView categoryText = (TextView) categoryView.findViewById(R.id.text);
                                    categoryText.setTypeface(typeface);
                                    if (key.length() > 0) {
                                        categoryText.setText(key);
                                    } else {
                                        // A category with an empty key is labelled
                                        // "Uncategorized", where the translation section leaves
                                        // the label blank.
                                        categoryText.setText("Uncategorized");
                                    }
                                    // exampleCount goes up once for each category header and once
                                    // for each entry. The hiding rule below copies it into
                                    // definitionCount.
                                    exampleCount++;
                                    definitionLayout.addView(categoryView);

                                    // Throws when a category value is not an array. The catch
                                    // below then ends the section before it is made visible.
                                    JSONArray values = definition.getJSONArray(key);
                                    for (int i = 0; i < values.length(); i++) {
                                        View valueView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dict_details_description, definitionLayout, false);
                                        TextView word = (TextView) valueView.findViewById(R.id.word);
                                        TextView meaningView = (TextView) valueView.findViewById(R.id.meaning);
                                        word.setTypeface(typeface);
                                        meaningView.setTypeface(typeface);
                                        word.setVisibility(View.GONE);
                                        // An entry without "meaning" still adds its row, with
                                        // empty text.
                                        if (values.getJSONObject(i).has("meaning")) {
                                            meaningView.setText(values.getJSONObject(i).getString("meaning"));
                                        }

                                        definitionLayout.addView(valueView);
                                        // The example row uses the same description layout, with
                                        // the word view hidden. When the entry has an example, it
                                        // is shown in ca_green; the italic condensed typeface is
                                        // set either way.
                                        View exampleView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dict_details_description, definitionLayout, false);
                                        TextView word1 = (TextView) exampleView.findViewById(R.id.word);
                                        TextView meaning1 = (TextView) exampleView.findViewById(R.id.meaning);
                                        word1.setTypeface(typeface);
                                        word1.setVisibility(View.GONE);
                                        if (values.getJSONObject(i).has("example")) {
                                            meaning1.setText(values.getJSONObject(i).getString("example"));
                                            meaning1.setTextColor(ContextCompat.getColor(DetailedWordMeaning.this,R.color.ca_green));
                                        }
                                        meaning1.setTypeface(Typeface.create("sans-serif-condensed", Typeface.ITALIC));
                                        definitionLayout.addView(exampleView);
                                        Typeface tf = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                                        if (tf != null) {
                                            CAUtility.setFontToAllTextView(DetailedWordMeaning.this, valueView, tf);
                                            CAUtility.setFontToAllTextView(DetailedWordMeaning.this, exampleView, tf);
                                        }

                                        exampleCount++;

                                        // Only the first three entries across all categories stay
                                        // visible. For example, with one category of five entries,
                                        // definitionCount reaches 3 after the third entry, the
                                        // fourth and fifth are hidden, and definitionCount becomes
                                        // 5 and then 6. Category headers are never hidden, so a
                                        // later category can show its header with all of its rows
                                        // hidden.
                                        if (definitionCount > 2) {
                                            valueView.setVisibility(View.GONE);
                                            exampleView.setVisibility(View.GONE);
                                            hiddenDefinitionViews.add(valueView);
                                            hiddenDefinitionViews.add(exampleView);
                                            definitionCount = exampleCount;
                                        } else {
                                            definitionCount++;

                                        }
                                    }
                                    Typeface tf = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                                    if (tf != null) {
                                        CAUtility.setFontToAllTextView(DetailedWordMeaning.this, categoryView, tf);
                                    }

                                }
                                // The arrow is added once at least three entries exist. With
                                // exactly three entries it is still added, even though
                                // hiddenDefinitionViews is empty.
                                if (definitionCount > 2)
                                    definitionLayout.addView(arrow);
                                arrow.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Expanding makes every child of definitionLayout visible,
                                        // including the hidden value and example rows, and turns
                                        // the arrow 180 degrees.
                                        if (definitionExpanded) {
                                            for (int i = 0; i < definitionLayout.getChildCount(); i++) {
                                                definitionLayout.getChildAt(i).setVisibility(View.VISIBLE);
                                            }
                                            arrow.setRotation(180f);
                                            definitionExpanded = false;
                                        } else {
                                            // Hides again the value and example rows that started
                                            // hidden.
                                            for (View hidden : hiddenDefinitionViews) {
                                                hidden.setVisibility(View.GONE);
                                            }
                                            arrow.setRotation(0f);
                                            definitionExpanded = true;
                                        }
                                    }
                                });
                                // Visible only when the whole definition block built without an
                                // exception.
                                definitionLayout.setVisibility(View.VISIBLE);
                                Typeface tf = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                                if (tf != null) {
                                    CAUtility.setFontToAllTextView(DetailedWordMeaning.this, definitionDetail, tf);
                                    CAUtility.setFontToAllTextView(DetailedWordMeaning.this, arrow, tf);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // Expects an array of example strings. getString converts a non-string
                            // value to text.
                            if (exampleTitle.length() > 0) {
                                View exampleTitleView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dict_details_title, exampleLayout, false);
                                TextView title = (TextView) exampleTitleView.findViewById(R.id.text);
                                title.setText(exampleTitle);
                                title.setTypeface(typeface);
                                exampleLayout.addView(exampleTitleView);
                                final View arrow = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dict_details_arrow, exampleLayout, false);

                                int addedExamples = 0;
                                // addedExamples ends equal to example.length(), because every pass
                                // adds one row.
                                for (int i = 0; i < example.length(); i++) {
                                    View valueView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dict_details_description, exampleLayout, false);
                                    TextView word = (TextView) valueView.findViewById(R.id.word);
                                    TextView meaning = (TextView) valueView.findViewById(R.id.meaning);
                                    word.setTypeface(typeface);
                                    meaning.setTypeface(typeface);
                                    word.setText("");
                                    word.setVisibility(View.GONE);
                                    meaning.setText(example.getString(i));

                                    // Entries with index above 2 start hidden, so the first three
                                    // examples are shown. In the layout these sit at children 1 to
                                    // 3, after the title at child 0.
                                    if (i > 2) {
                                        valueView.setVisibility(View.GONE);
                                    }
                                    exampleLayout.addView(valueView);
                                    addedExamples++;
                                }
                                // The arrow appears only when there are more than three examples,
                                // which means at least one row is hidden.
                                if (addedExamples > 3) {
                                    exampleLayout.addView(arrow);
                                    arrow.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (exampleExpanded) {
                                                for (int i = 0; i < exampleLayout.getChildCount(); i++) {
                                                    exampleLayout.getChildAt(i).setVisibility(View.VISIBLE);
                                                }
                                                arrow.setRotation(180f);
                                                exampleExpanded = false;
                                            } else {
                                                // Collapsing hides children from index 4 up to the
                                                // one before the last child, which is the arrow. For
                                                // example, with six examples the layout has the
                                                // title at 0, the examples at 1 to 6 and the arrow
                                                // at 7, so indices 4 to 6 are hidden.
                                                for (int i = 4; i < exampleLayout.getChildCount() - 1; i++) {
                                                    exampleLayout.getChildAt(i).setVisibility(View.GONE);
                                                }
                                                arrow.setRotation(0f);
                                                exampleExpanded = true;
                                            }
                                        }
                                    });
                                }
                                exampleLayout.setVisibility(View.VISIBLE);
                                Typeface tf = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                                if (tf != null) {
                                    CAUtility.setFontToAllTextView(DetailedWordMeaning.this, exampleTitleView, tf);
                                    CAUtility.setFontToAllTextView(DetailedWordMeaning.this, arrow, tf);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after the section visibilities are settled, so addShareLayout can
                        // place the share row after the sections that were actually shown.
                        loadingLayout.setVisibility(View.GONE);
                        addShareLayout();
                    }
                });
            }
        })).start();

    }
}
