/*
 * Shows the active job filters as removable entries, backed by a list supplied by JobFragment, and
 * calls that fragment back when an entry is deleted. A delete either only hides the fragment's
 * footer or removes one entry. In the second case, the entry at index 0 then gets its title
 * rewritten to the count of the entries after it.
 */
package com.SyleNex.job;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.job.JobItem.JobFilterItem;
import com.helloenglish.ielts.R;

import java.util.List;

public class JobFilterCarouselItemRecyclerViewAdapter extends RecyclerView.Adapter<JobFilterCarouselItemRecyclerViewAdapter.ViewHolder> {

    public List<JobFilterItem> items;
    public final JobFragment fragment;

    public JobFilterCarouselItemRecyclerViewAdapter(List<JobFilterItem> requests, JobFragment fragment) {
        items = requests;
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Uses the caller's list without copying it, so later deletes here also remove entries from
     * that list.
     */
    public void refreshValues(List<JobFilterItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = items.get(holder.getAdapterPosition());
        holder.title.setText(items.get(holder.getAdapterPosition()).title);

        holder.deleteFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A delete on a "total_filter" row only hides the footer and removes nothing.
                if(holder.getAdapterPosition() != -1 && "total_filter".equalsIgnoreCase(items.get(holder.getAdapterPosition()).type)) {

                    if(fragment != null) {
                        fragment.hideFooter();
                    }
                }else{
                    // A position of -1 means the row is no longer in the adapter, so only the
                    // footer is hidden.
                    if(holder.getAdapterPosition() == -1) {
                        if(fragment != null) {
                            fragment.hideFooter();
                        }
                        return;
                    }

                    // The fragment is told before the removal, so the item and its position still
                    // match when it gets them.
                    if(fragment != null) {
                        fragment.deleteFilter(items.get(holder.getAdapterPosition()),holder.getAdapterPosition());
                    }

                    if (items != null && holder.getAdapterPosition() < items.size()) {
                        items.remove(holder.getAdapterPosition());
                        notifyItemRemoved(holder.getAdapterPosition());
                        // With one entry or none left, the footer is hidden. Otherwise entry 0
                        // shows how many entries follow it; for example, 4 entries with one
                        // deleted leave 3, and the title becomes "2".
                        if(items.size() == 0 || items.size() == 1) {
                            if(fragment != null) {
                                fragment.hideFooter();
                            }
                        }else{
                            items.get(0).title = "" + (items.size() - 1);
                            notifyItemChanged(0);
                        }
                    }
                }

            }



        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_filter_carousel_item, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView deleteFilter;
        public final TextView title;
        public JobFilterItem mItem;


        public ViewHolder(View view) {
            super(view);
            mView = view;
            deleteFilter = view.findViewById(R.id.deleteFilter);
            title = view.findViewById(R.id.title);
        }

    }
}
