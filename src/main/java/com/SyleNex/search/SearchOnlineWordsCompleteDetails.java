/*
 * Shows one word and its meaning, taken from the launching intent's "word" and "meaning" extras,
 * with a back icon that behaves like the back key.
 */
package com.SyleNex.search;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.SyleNex.app.CAActivity;
import com.helloenglish.ielts.R;

/**
 * Shows one word with its meaning ("word", "meaning"), as opened from a word list of the rapid-fire
 * revision game.
 */
public class SearchOnlineWordsCompleteDetails extends CAActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_online_words_complete_details);
        // The intent must carry extras; both texts come straight from them.
        Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.word)).setText(extras.getString("word"));
        ((TextView) findViewById(R.id.meaning)).setText(extras.getString("meaning"));
        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-back animation as this screen closes.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
