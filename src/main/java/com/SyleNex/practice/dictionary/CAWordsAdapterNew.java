/*
 * Lists dictionary words from a list of string maps and opens the word pages when a word is
 * tapped. refreshList swaps in a new list and redraws. getView shows either a spinner row or the
 * two texts. onItemClick publishes the whole list through a static field on Dictionary, then
 * starts the detail screen with the tapped position.
 */
package com.SyleNex.practice.dictionary;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.SyleNex.landingpage.Dictionary;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The rows of the Dictionary tab: each word ("meaning" holds the English headword, "word" its
 * translation) and, last, the "loadMore" row shown while more letters load. Tapping a word opens
 * the word pages (WordsCompleteDetailsNew) at that word.
 */
public class CAWordsAdapterNew extends BaseAdapter implements AdapterView.OnItemClickListener, View.OnTouchListener {
    public Activity activity;
    public Dictionary dictionary;
    /**
     * Read in place on every adapter call; a caller that edits this list itself must call
     * notifyDataSetChanged, or use refreshList.
     */
    public ArrayList<HashMap<String, String>> words;
    public ListView listView;

    public CAWordsAdapterNew(Activity activity, Dictionary dictionary, ArrayList<HashMap<String, String>> words, ListView listView) {
        this.activity = activity;
        this.dictionary = dictionary;
        this.words = words;
        this.listView = listView;
    }

    public void refreshList(ArrayList<HashMap<String, String>> words) {
        this.words = words;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list never asks getView or getItem for a row.
        return words == null ? 0 : words.size();
    }

    @Override
    public Object getItem(int position) {
        return words.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_dictionary_word, parent, false);
        }
        HashMap<String, String> row = words.get(position);
        // A row without the key, or with any value but "true", is an ordinary word row.
        boolean loadMore = "true".equals(row.get("loadMore"));
        convertView.findViewById(R.id.loadingMore).setVisibility(loadMore ? View.VISIBLE : View.GONE);
        ((TextView) convertView.findViewById(R.id.transWord)).setText(loadMore ? "" : row.get("meaning"));
        ((TextView) convertView.findViewById(R.id.meaning)).setText(loadMore ? "" : row.get("word"));
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps past the end of the data and taps on the spinner row open nothing.
        if (position >= getCount() || "true".equals(words.get(position).get("loadMore"))) {
            return;
        }
        // The detail screen reads the list from this static field at the passed position, so it
        // must be set before the activity starts.
        Dictionary.mWordsForWordFragment = words;
        Intent intent = new Intent(activity, WordsCompleteDetailsNew.class);
        intent.putExtra("position", position);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch to the list's own handling, so item clicks still
        // arrive.
        return false;
    }
}
