/*
 * Shows stored news articles as a plain list of titles and opens the tapped one in
 * NewsArticleMeaningNew. The database returns articles sorted by date, and onCreate copies each
 * one's title and id into two parallel lists. The tap handler uses the row position to look up the
 * id and also passes that position on.
 */
package com.SyleNex.practice.newsarticlemeaning;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.SyleNex.app.CAActivity;
import com.SyleNex.database.DatabaseInterface;
import com.helloenglish.ielts.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The news chooser: lists the stored news articles, newest first, and opens the
 * chosen one in the news reader at its position.
 */
public class ChooseNewsArticle extends CAActivity {

    public final ArrayList<String> titles = new ArrayList<>();
    /**
     * Kept index-aligned with titles: both are added together, so row i's id is ids.get(i).
     */
    public final ArrayList<String> ids = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONArray news = new DatabaseInterface(this).getNewsArticleDataSortyByDateFromTable();
        // A null result from the database gives an empty list.
        for (int i = 0; news != null && i < news.length(); i++) {
            JSONObject article = news.optJSONObject(i);
            // Entries that are not JSON objects are skipped, so a row's position can be smaller
            // than the entry's index in the array.
            if (article != null) {
                titles.add(article.optString("title"));
                ids.add(article.optString("id"));
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, NewsArticleMeaningNew.class);
            intent.putExtra("articleId", ids.get(position));
            // The index of the row among the listed articles, not the article's index in the
            // array.
            intent.putExtra("position", position);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        });
        setContentView(list);
    }
}
