/*
 * RecyclerView adapter for the chips of the teacher filters in use, each with a title and a delete
 * icon. Deleting an ordinary chip calls TeacherItemFragment.deleteFilter, removes the chip and
 * rewrites chip 0's title with the count left. Deleting the "total_filter" chip, or the last
 * ordinary one, calls hideFooter. The adapter keeps the list it is given, so its removals change
 * the caller's list too.
 */
package com.SyleNex.course.advanced.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.helloenglish.ielts.R;

import java.util.List;

/**
 * Chips of the teacher filters in use. Index 0 is a "total_filter" chip with the number of the
 * others; removing it clears every filter, removing another drops that filter.
 */
public class TeacherFilterCarouselItemRecyclerViewAdapter extends RecyclerView.Adapter<TeacherFilterCarouselItemRecyclerViewAdapter.ViewHolder> {
    public List<TeacherFilterItem> items;
    public final TeacherItemFragment fragment;

    public TeacherFilterCarouselItemRecyclerViewAdapter(List<TeacherFilterItem> items, TeacherItemFragment fragment) {
        this.items = items;
        this.fragment = fragment;
    }

    /**
     * Swaps in the new list reference and redraws every chip.
     */
    public void refreshValues(List<TeacherFilterItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_filter_carousel_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.title.setText(items.get(position).title);
        holder.deleteFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the live position, since earlier removals shift chips after binding; -1
                // means the chip is already being removed.
                int position = holder.getAdapterPosition();
                if (position == -1 || "total_filter".equalsIgnoreCase(items.get(position).type)) {
                    fragment.hideFooter();
                    return;
                }
                fragment.deleteFilter(items.get(position), position);
                // The chip is removed only if its position is still inside the list after
                // deleteFilter.
                if (position < items.size()) {
                    items.remove(position);
                    notifyItemRemoved(position);
                }
                // A size of 1 means only the total chip is left. With chips [total, A, B],
                // deleting A leaves [total, B], and the total chip's title becomes "1".
                if (items.size() <= 1) {
                    fragment.hideFooter();
                } else {
                    // Index 0 is taken to be the total chip, whose title is the number of the
                    // other chips.
                    items.get(0).title = String.valueOf(items.size() - 1);
                    notifyItemChanged(0);
                }
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView deleteFilter;
        public final TextView title;

        public ViewHolder(View view) {
            super(view);
            deleteFilter = view.findViewById(R.id.deleteFilter);
            title = view.findViewById(R.id.title);
        }
    }
}
