/*
 * Binds each WordDetails of the given list to a row of word and meaning. The meaning is shown only
 * when setFlag(true) has been called. Each bind sets a click handler that passes that row's word
 * to the listener. The list is held by reference, so its size and order at bind time decide what
 * is drawn.
 */
package com.SyleNex.landingpage.wordmemorygame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.database.entity.WordDetails;
import com.helloenglish.ielts.R;

import java.util.List;

/**
 * One row per revision word; a tap hands the word to the listener. With the flag set, each row
 * also shows the word's meaning.
 */
public class WordItemRecyclerViewAdapter extends RecyclerView.Adapter<WordItemRecyclerViewAdapter.ViewHolder> {

    public final Context context;
    public final List<WordDetails> words;
    public final WordItemFragment.OnListFragmentInteractionListener listener;
    /**
     * False by default, which hides the meaning. It is read at bind time, so a change after rows
     * are drawn shows only when rows are rebound.
     */
    public boolean flag;

    public WordItemRecyclerViewAdapter(Context context, List<WordDetails> words, WordItemFragment.OnListFragmentInteractionListener listener) {
        this.context = context;
        // The caller's list itself is stored, not a copy.
        this.words = words;
        this.listener = listener;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_worditem, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final WordDetails word = words.get(position);
        holder.wordView.setText(word.word);
        holder.meaningView.setText(word.wordMeaning);
        // Visibility is set on every bind because recycled holders keep whatever the last bind
        // left.
        holder.meaningView.setVisibility(flag ? View.VISIBLE : View.GONE);
        // The handler captures this position's word, so a recycled row reports the word it now
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, taps do nothing.
                if (listener != null) {
                    listener.onListFragmentInteraction(word);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView wordView;
        public final TextView meaningView;

        public ViewHolder(View view) {
            super(view);
            wordView = (TextView) view.findViewById(R.id.word);
            meaningView = (TextView) view.findViewById(R.id.meaning);
        }
    }
}
