/*
 * Shows the "word" argument and offers a know and a don't-know button. Either tap asks the hosting
 * activity, through FragmentListener, for the "meaning" screen; only the correctness flag differs,
 * true for know and false for don't know.
 */
package com.SyleNex.landingpage.wordmemorygame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.SyleNex.database.entity.WordDetails;
import com.helloenglish.ielts.R;

/**
 * First screen of a word in the word-learning session: the word ("word" argument) and whether the
 * user knows it; either answer moves on to the word's meaning.
 */
public class FragmentWordIntro extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_word_intro, container, false);
        // With no arguments or no parcelable under "word", the word view keeps the layout's text.
        WordDetails word = getArguments() == null ? null : (WordDetails) getArguments().getParcelable("word");
        if (word != null) {
            ((TextView) rootView.findViewById(R.id.word)).setText(word.word);
        }
        // getActivity() is cast to FragmentListener, so the host must implement it or a tap throws
        // ClassCastException.
        rootView.findViewById(R.id.knowButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FragmentListener) getActivity()).launchNextScreen("meaning", true);
            }
        });
        // The same "meaning" screen, reported as a wrong answer.
        rootView.findViewById(R.id.dontKnowButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FragmentListener) getActivity()).launchNextScreen("meaning", false);
            }
        });
        return rootView;
    }
}
