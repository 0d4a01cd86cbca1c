package com.SyleNex.landingpage.wordmemorygame;

import androidx.fragment.app.Fragment;

import com.SyleNex.database.entity.WordDetails;

/**
 * A list of revision words; the screen holding it hears which word was tapped.
 */
public class WordItemFragment extends Fragment {

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(WordDetails word);
    }
}
