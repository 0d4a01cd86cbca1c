/*
 * Shows each string as a plain padded TextView and hands taps back through RowClickListener as the
 * row's current adapter position. Callers keep a parallel list of items and index it with that
 * position.
 */
package com.SyleNex.premium.utility;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/** Rows of text for the live tab's sections; a tap reports the row's position. */
public class TitleRowsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  public interface RowClickListener {
    void onRowClick(int position);
  }

  public ArrayList<String> rows;
  public final RowClickListener listener;

  public TitleRowsAdapter(ArrayList<String> rows, RowClickListener listener) {
    this.rows = rows;
    this.listener = listener;
  }

  /**
   * Keeps the given list itself, not a copy, and redraws every row.
   */
  public void refreshValues(ArrayList<String> rows) {
    this.rows = rows;
    notifyDataSetChanged();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    TextView row = new TextView(parent.getContext());
    row.setPadding(24, 24, 24, 24);
    // ViewHolder is abstract, so an empty anonymous subclass wraps the TextView.
    return new RecyclerView.ViewHolder(row) {
    };
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
    ((TextView) holder.itemView).setText(rows.get(position));
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The position is read at tap time, so it stays right after rows change. It is -1 when the
        // row is no longer in the adapter.
        listener.onRowClick(holder.getAdapterPosition());
      }
    });
  }

  @Override
  public int getItemCount() {
    return rows.size();
  }
}
