/*
 * Sorts every revision word by its half-life into one of three groups and lists the group named by
 * the "type" extra. The list uses WordItemRecyclerViewAdapter with meanings shown. A tap opens the
 * word's full details, and the "rapidFire" flag this screen received is passed along.
 */
package com.SyleNex.landingpage.wordmemorygame;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.app.CAActivity;
import com.SyleNex.database.entity.WordDetails;
import com.SyleNex.search.SearchOnlineWordsCompleteDetails;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

/**
 * Lists the revision words of one memory-map group ("type"): 1 strong (half-life above 33), 2
 * medium (above 7), 3 weak; the same split as MemoryMapActivity. A tap opens the word.
 */
public class WordHistoryActivity extends CAActivity {

    /**
     * Group to list: 1, 2 or 3, with 1 when the extra is missing.
     */
    public int type;
    public ArrayList<WordDetails> groupWords = new ArrayList<WordDetails>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_history);
        // A type outside 1 to 3 still gets a title (clamped below), but no word falls into its
        // group, so the list shows as empty.
        type = getIntent().getIntExtra("type", 1);
        // This flag is not used here except to pass it on to the word details screen.
        final boolean rapidFire = getIntent().getBooleanExtra("rapidFire", false);
        int[] titles = {R.string.memory_map_strong, R.string.memory_map_medium, R.string.memory_map_weak};
        ((TextView) findViewById(R.id.title)).setText(getString(titles[Math.max(1, Math.min(3, type)) - 1]));
        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        for (WordDetails word : WordDetails.getAllNew("revision")) {
            // The bounds are strict: half-life 34 is group 1, 33 and 8 are group 2, 7 and below
            // are group 3.
            int group = word.halfLife > 33 ? 1 : (word.halfLife > 7 ? 2 : 3);
            if (group == type) {
                groupWords.add(word);
            }
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.wordList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        WordItemRecyclerViewAdapter adapter = new WordItemRecyclerViewAdapter(this, groupWords, new WordItemFragment.OnListFragmentInteractionListener() {
            @Override
            public void onListFragmentInteraction(WordDetails word) {
                Intent intent = new Intent(WordHistoryActivity.this, SearchOnlineWordsCompleteDetails.class);
                intent.putExtra("word", word.word);
                intent.putExtra("meaning", word.wordMeaning);
                // The details screen is opened with type 2 and the word's text and meaning.
                intent.putExtra("type", 2);
                intent.putExtra("isRapidFireGame", rapidFire);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        // The flag makes each row show the meaning under the word.
        adapter.setFlag(true);
        recyclerView.setAdapter(adapter);
        // The empty message is set once, after the list has been filled.
        findViewById(R.id.emptyText).setVisibility(groupWords.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
