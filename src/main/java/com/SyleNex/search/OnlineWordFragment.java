package com.SyleNex.search;

import android.annotation.SuppressLint;

import com.SyleNex.practice.dictionary.WordFragmentNew;

/**
 * The word page of a word found by the online search: the dictionary word page, whose failed meme
 * publish shows this package's try-again handlers (ConnectionFailureHandler).
 */
public class OnlineWordFragment extends WordFragmentNew {

    @SuppressLint("ValidFragment")
    public OnlineWordFragment(String word, String meaning, boolean isUserWord) {
        super(word, meaning, isUserWord);
    }

    public OnlineWordFragment() {
    }

    @Override
    public String getParentType() {
        return "OnlineWordFragment";
    }

    @Override
    public Runnable failureTask(String type, String content) {
        return new ConnectionFailureHandler(this, type, content);
    }
}
