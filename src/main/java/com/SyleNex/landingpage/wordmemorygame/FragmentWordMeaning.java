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
 * Second screen of a word in the word-learning session: the word with its meaning; the user says
 * whether they had it right, and the session goes on to the next word.
 */
public class FragmentWordMeaning extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_word_meaning, container, false);
        WordDetails word = getArguments() == null ? null : (WordDetails) getArguments().getParcelable("word");
        if (word != null) {
            ((TextView) rootView.findViewById(R.id.word)).setText(word.word);
            ((TextView) rootView.findViewById(R.id.meaning)).setText(word.wordMeaning);
        }
        rootView.findViewById(R.id.rightButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FragmentListener) getActivity()).launchNextScreen("next", true);
            }
        });
        rootView.findViewById(R.id.wrongButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FragmentListener) getActivity()).launchNextScreen("next", false);
            }
        });
        return rootView;
    }
}
