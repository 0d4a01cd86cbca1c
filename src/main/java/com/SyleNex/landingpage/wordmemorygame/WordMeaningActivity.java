package com.SyleNex.landingpage.wordmemorygame;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.preferences.Preferences;
import com.helloenglish.ielts.R;

/**
 * The word-meaning task (task type 40): shows the learning session to come and lets the user pick
 * how many new words it takes, then runs it in DictionaryWordActivity ("newWordCount").
 */
public class WordMeaningActivity extends CAActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_meaning);
        // DictionaryWordActivity keeps the last session in WORD_LEARN_SESSION_NUMBER (-1 before the first).
        int session = Preferences.get(getApplicationContext(), "WORD_LEARN_SESSION_NUMBER", -1) + 1;
        ((TextView) findViewById(R.id.sessionNumber)).setText("Session: " + session);
        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        int[] buttons = {R.id.fiveWords, R.id.tenWords, R.id.fifteenWords};
        for (int i = 0; i < buttons.length; i++) {
            final int newWordCount = (i + 1) * 5;
            findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WordMeaningActivity.this, DictionaryWordActivity.class);
                    intent.putExtra("newWordCount", newWordCount);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    finish();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
