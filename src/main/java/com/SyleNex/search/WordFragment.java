package com.SyleNex.search;

import android.annotation.SuppressLint;

import com.SyleNex.practice.dictionary.WordFragmentNew;

/**
 * The word page of a word picked from the search results: the dictionary word page, its memes
 * dispatched under "WordFragment".
 */
public class WordFragment extends WordFragmentNew {

    @SuppressLint("ValidFragment")
    public WordFragment(String word, String meaning, boolean isUserWord) {
        super(word, meaning, isUserWord);
    }

    public WordFragment() {
    }

    @Override
    public String getParentType() {
        return "WordFragment";
    }
}
