package com.SyleNex.landingpage;

import android.os.Bundle;

import com.SyleNex.app.CAFragmentActivity;
import com.helloenglish.ielts.R;

/**
 * The dictionary on a screen of its own (the Dictionary fragment, without its search bar); text
 * shared into the app as plain text (ACTION_SEND) lands here and is put into the word search.
 */
public class DictionaryActivity extends CAFragmentActivity implements Dictionary.DictionarySearchListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictionary);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new Dictionary()).commit();
        }
    }

    /** The search bar is hidden here; the landing screen's search opens instead. */
    @Override
    public void searchEnable() {
        NewMainActivity.onSearchInvoked();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
