/*
 * Shows one dictionary word on its own screen by hosting a single WordFragmentNew built from the
 * "word" and "meaning" extras. Each public method below forwards to that fragment, so the meme
 * pages can call this activity instead of reaching the fragment. APP_URI is copied from the
 * fragment in onStart, after the fragment has built it.
 */
package com.SyleNex.landingpage.wordmemorygame;

import android.os.Bundle;

import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.practice.dictionary.WordFragmentNew;
import com.helloenglish.ielts.R;

/**
 * One word ("word", "meaning" extras) on its own screen: the dictionary word page with its memes.
 * The meme pages' calls to this screen go to that page.
 */
public class DictionaryWordActivityNew extends CAFragmentActivity {
    /**
     * Stays empty until onStart copies the fragment's link.
     */
    public String APP_URI = "";
    public WordFragmentNew wordFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictionary_word_new);
        Bundle extras = getIntent().getExtras();
        // Missing extras give an empty word and meaning rather than a null; the third argument is
        // passed as false.
        wordFragment = new WordFragmentNew(extras == null ? "" : extras.getString("word", ""), extras == null ? "" : extras.getString("meaning", ""), false);
        // commitNow runs the transaction before returning, so the fragment is already added when
        // setVisibility is called on the next line.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, wordFragment).commitNow();
        wordFragment.setVisibility(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The page builds its link when its view is made.
        APP_URI = wordFragment.APP_URI;
    }

    @Override
    public void onBackPressed() {
        // The reverse of the slide-in animation, played as this screen closes.
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * These methods only forward to the fragment and return whatever it returns.
     */
    public void showWalkThrough() {
        wordFragment.showWalkThrough();
    }

    public void showAddNewMeme() {
        wordFragment.showAddNewMeme();
    }

    public boolean bookmarkMemes(String memeId, String bookmark) {
        return wordFragment.bookmarkMemes(memeId, bookmark);
    }

    public void deleteMemesFromServer(String memeId) {
        wordFragment.deleteMemesFromServer(memeId);
    }

    public void onMemePageSelected(int position) {
        wordFragment.onMemePageSelected(position);
    }

    public void showShareLayout() {
        wordFragment.showShareLayout();
    }

    public void openEditMeme(int position) {
        wordFragment.openEditMeme(position);
    }
}
