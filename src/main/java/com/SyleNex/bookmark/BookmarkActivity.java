package com.SyleNex.bookmark;

import android.content.Intent;
import android.os.Bundle;

import com.SyleNex.database.entity.Bookmark;

import com.SyleNex.app.CAFragmentActivity;
import com.helloenglish.ielts.R;

/**
 * Hosts the bookmark page (BookmarkDetailsFragment), which reads this screen's extras (heading,
 * title, id, type, folder, notes...) as its arguments and finishes it with the result; opened
 * without an item, it lists the saved bookmarks.
 */
public class BookmarkActivity extends CAFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);
        if (!getIntent().hasExtra("id")) {
            showList();
        } else if (savedInstanceState == null) {
            BookmarkDetailsFragment fragment = new BookmarkDetailsFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    /** Opened without an item (from the landing screen's settings): the saved bookmarks; a tapped one opens its page in open mode. */
    public void showList() {
        final java.util.ArrayList<Bookmark> bookmarks = Bookmark.getAll();
        java.util.ArrayList<String> titles = new java.util.ArrayList<>();
        for (Bookmark bookmark : bookmarks) {
            titles.add(bookmark.bookmarkHeading + ": " + bookmark.bookmarkTitle);
        }
        android.widget.ListView list = (android.widget.ListView) findViewById(R.id.bookmarkList);
        list.setVisibility(android.view.View.VISIBLE);
        list.setAdapter(new android.widget.ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                Bookmark b = bookmarks.get(position);
                startActivity(new Intent(BookmarkActivity.this, BookmarkActivity.class).putExtra("isCalledFromList", true)
                        .putExtra("heading", b.bookmarkHeading).putExtra("title", b.bookmarkTitle).putExtra("id", b.bookmarkId)
                        .putExtra("type", b.bookmarkType).putExtra("imagePath", b.bookmarkImageName)
                        .putExtra("notes", b.bookmarkNote).putExtra("folder", b.bookmarkFolder));
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.bottom_out_200ms);
    }
}
