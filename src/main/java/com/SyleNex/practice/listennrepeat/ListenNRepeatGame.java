/*
 * onCreate loads the sentence list, closes the screen if it is empty, creates the speech
 * recognizer with this activity as its listener and wires the three buttons. showSentence then
 * speaks the sentence at index current while showing only a hint. The speak button starts
 * recognition. onResults scores every candidate the recognizer returns with matchPercent, keeps
 * the best, reveals the sentence and locks the speak button until next moves on. After the last
 * sentence, finishGame stores the coin total if it beats the saved one.
 */
package com.SyleNex.practice.listennrepeat;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.tts.CATTSUtility;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.FetchDataLocally;
import com.SyleNex.database.entity.UserEarning;
import com.helloenglish.ielts.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Listen and repeat: each sentence of the game is spoken (the text stays hidden until answered),
 * the learner says it back through the speech recognizer, and the share of the sentence's words
 * heard is the score; a sentence with at least PASS_PERCENT of its words heard wins a coin. The
 * best score is kept. Sentences: "LISTENNREPEAT_JSON_DATA" or the bundled list, {"data": [..]}.
 */
public class ListenNRepeatGame extends CAActivity implements RecognitionListener {

    /**
     * Compared with the rounded-down integer from matchPercent, so a four-word sentence passes
     * with three words heard (75), while two of three (66) fails.
     */
    public static final int PASS_PERCENT = 70;

    public JSONArray sentences;
    public int current;
    public int coinsWon;

    /**
     * Stays null when onCreate finishes early on an empty list, which is why onDestroy checks it.
     */
    public SpeechRecognizer speechRecognizer;
    public TextView sentenceView;
    public TextView resultView;
    public TextView scoreView;
    public Button listenButton;
    public Button speakButton;
    public Button nextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listennrepeat_game);
        sentenceView = (TextView) findViewById(R.id.sentence);
        resultView = (TextView) findViewById(R.id.result);
        scoreView = (TextView) findViewById(R.id.score);
        listenButton = (Button) findViewById(R.id.listenButton);
        speakButton = (Button) findViewById(R.id.speakButton);
        nextButton = (Button) findViewById(R.id.nextButton);

        String data = Preferences.get(this, "LISTENNREPEAT_JSON_DATA", "");
        if ("".equals(data)) {
            data = new FetchDataLocally().getLocalListennRepeatData(getApplicationContext());
        }
        try {
            // A parse failure leaves sentences null, and the empty check below then closes the
            // screen.
            sentences = new JSONObject(data).getJSONArray("data");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (sentences == null || sentences.length() == 0) {
            finish();
            return;
        }
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        speechRecognizer.setRecognitionListener(this);

        listenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replays the current sentence on demand; showSentence already speaks it once
                // automatically.
                CATTSUtility.speakLearningLanguageWord(sentences.optString(current));
            }
        });
        speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                // The recognition language is fixed to US English, whatever the device locale.
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
                intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
                resultView.setText(R.string.listennrepeat_listening);
                speechRecognizer.startListening(intent);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                current++;
                if (current < sentences.length()) {
                    showSentence();
                } else {
                    finishGame();
                }
            }
        });
        showSentence();
    }

    public void showSentence() {
        // The hint stands in for the text so the learner has to listen; onResults puts the real
        // sentence here.
        sentenceView.setText(R.string.listennrepeat_game_hint_text1);
        resultView.setText("");
        scoreView.setText(getString(R.string.listennrepeat_score, coinsWon, current + 1, sentences.length()));
        // Re-enabled for each new sentence because onResults disables it once a result is scored.
        speakButton.setEnabled(true);
        nextButton.setVisibility(View.INVISIBLE);
        CATTSUtility.speakLearningLanguageWord(sentences.optString(current));
    }

    /**
     * Percentage of the sentence's words found in what was heard, ignoring case and punctuation.
     */
    public static int matchPercent(String sentence, String heard) {
        List<String> expected = words(sentence);
        // Copied because words may return a fixed-size Arrays.asList list, and the remove calls
        // below need a mutable one.
        List<String> said = new ArrayList<>(words(heard));
        if (expected.isEmpty()) {
            return 0;
        }
        int found = 0;
        for (String word : expected) {
            // Removing each matched word means a heard word is counted only once. Expected "the
            // cat sat on the mat" against heard "the cat sat on mat" finds 5 of 6, giving 5 * 100
            // / 6 = 83.
            if (said.remove(word)) {
                found++;
            }
        }
        return found * 100 / expected.size();
    }

    private static List<String> words(String text) {
        // Lowercases with a fixed locale and turns every character other than a-z, digits,
        // apostrophe and space into a space, so "Don't stop!" becomes "don't stop" and
        // "well-known" splits into two words.
        String clean = text == null ? "" : text.toLowerCase(Locale.US).replaceAll("[^a-z0-9' ]", " ").trim();
        // Empty or all-punctuation text gives an empty list rather than a list holding one
        // empty-string word.
        return clean.isEmpty() ? new ArrayList<String>() : Arrays.asList(clean.split("\\s+"));
    }

    @Override
    public void onResults(Bundle results) {
        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        String sentence = sentences.optString(current);
        int best = 0;
        // Each alternative transcription is scored separately and the highest wins; a null list
        // leaves best at 0, which is a fail.
        for (int i = 0; matches != null && i < matches.size(); i++) {
            best = Math.max(best, matchPercent(sentence, matches.get(i)));
        }
        sentenceView.setText(sentence);
        if (best >= PASS_PERCENT) {
            coinsWon++;
            resultView.setText(getString(R.string.listennrepeat_right, best));
        } else {
            resultView.setText(getString(R.string.listennrepeat_wrong, best));
        }
        scoreView.setText(getString(R.string.listennrepeat_score, coinsWon, current + 1, sentences.length()));
        // Disabled so the sentence can be scored only once; the next button is the only way
        // forward.
        speakButton.setEnabled(false);
        nextButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError(int error) {
        // Only the message changes; the speak button stays enabled, so the learner can try again.
        resultView.setText(R.string.listennrepeat_not_heard);
    }

    public void finishGame() {
        DatabaseInterface di = new DatabaseInterface(this);
        String userId = UserEarning.getUserId(this);
        // Stored under the fixed game number 1, and only when higher than the saved value.
        if (coinsWon > di.getUserEarningCoins(userId, UserEarning.EarnedVia.PRACTICE_LISTEN_REPEAT_GAME, 1)) {
            di.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_LISTEN_REPEAT_GAME, 1, coinsWon);
        }
        sentenceView.setText(getString(R.string.listennrepeat_final_score, coinsWon, sentences.length()));
        resultView.setText("");
        listenButton.setVisibility(View.GONE);
        speakButton.setVisibility(View.GONE);
        nextButton.setText(R.string.done);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onDestroy() {
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        // Stopping TTS here keeps a sentence that is still being spoken from carrying on after the
        // screen closes.
        CATTSUtility.stopSpeakingLearningLanguageWords();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * The remaining RecognitionListener callbacks are required by the interface and do nothing
     * here.
     */
    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
