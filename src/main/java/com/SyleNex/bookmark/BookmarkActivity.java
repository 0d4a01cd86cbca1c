package com.SyleNex.bookmark;

import android.os.Bundle;

import com.SyleNex.app.CAFragmentActivity;
import com.helloenglish.ielts.R;

/**
 * Hosts the bookmark page (BookmarkDetailsFragment), which reads this screen's extras (heading,
 * title, id, type, folder, notes...) as its arguments and finishes it with the result.
 */
public class BookmarkActivity extends CAFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);
        if (savedInstanceState == null) {
            BookmarkDetailsFragment fragment = new BookmarkDetailsFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.bottom_out_200ms);
    }
}
