/*
 * Shows job listings in a RecyclerView, draws a spinner row for any null entry, asks for more data
 * when the user scrolls near the end, and filters rows by text. Two lists are kept: items is the
 * full set the filter searches, and displayedItems is what the rows are bound to. The filter
 * rebuilds displayedItems from items, while the refresh and insert/remove methods replace both.
 * The scroll listener calls onLoadMore once and then waits until setLoaded is called. Row clicks
 * go to the owning fragment or, when there is none, to a JobListActivity.
 */
package com.SyleNex.job;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.job.JobItem.JobItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.List;

public class JobItemRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Full unfiltered list; the filter always searches this one, so clearing the filter can
     * restore every row.
     */
    public List<JobItem> items;
    /**
     * List whose indices are the adapter positions. It is the same instance as items until a
     * filter publishes a separate list.
     */
    public List<JobItem> displayedItems;
    public OnLoadMoreListener loadMoreListener;
    /**
     * Null when the Activity constructor is used. Top padding, the help dialog and fragment click
     * handling all depend on it being non-null.
     */
    public final JobFragment fragment;
    public Activity activity;
    public JobFilter filter;


    /* <--------- Infinite Scroll ---------> */
    public int lastVisiblePosition;
    /**
     * Number of rows from the end at which loading starts. With 20 rows and threshold 1, reaching
     * last visible position 19 gives 20 <= 20 and triggers a load.
     */
    public int visibleThreshold = 1;
    public int itemCount;
    /**
     * Blocks repeated load requests while one is pending. Only setLoaded clears it.
     */
    public boolean loading;


    /**
     * Holder for job rows, view type 0. It caches every child view once so binding does not search
     * the tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView name;
        public final ImageView image;
        public final TextView role;
        public final TextView title;
        public final TextView companyName;
        public final TextView address;
        public final TextView source;
        public final TextView time;
        public final TextView salary;
        public final TextView category;
        public final TextView exp;
        public final TextView misc;
        public final TextView score;
        public final TextView type;
        public final ImageView help;
        public final LinearLayout timeLayout;
        public final LinearLayout salaryLayout;
        public final LinearLayout typeLayout;
        public final RelativeLayout scoreLayout;
        public final View paddingLayout;
        /**
         * Item most recently bound to this holder. The image callback compares against it to drop
         * bitmaps that arrive after the holder was recycled for another row.
         */
        public JobItem mItem;

        public ViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            paddingLayout = itemView.findViewById(R.id.paddingLayout);
            name = (TextView) itemView.findViewById(R.id.name);
            image = (ImageView) itemView.findViewById(R.id.image);
            role = (TextView) itemView.findViewById(R.id.role);
            title = (TextView) itemView.findViewById(R.id.title);
            companyName = (TextView) itemView.findViewById(R.id.companyName);
            address = (TextView) itemView.findViewById(R.id.address);
            source = (TextView) itemView.findViewById(R.id.source);
            time = (TextView) itemView.findViewById(R.id.time);
            salary = (TextView) itemView.findViewById(R.id.salary);
            category = (TextView) itemView.findViewById(R.id.category);
            exp = (TextView) itemView.findViewById(R.id.experience);
            misc = (TextView) itemView.findViewById(R.id.misc);
            score = (TextView) itemView.findViewById(R.id.score);
            type = (TextView) itemView.findViewById(R.id.type);
            help = (ImageView) itemView.findViewById(R.id.helpIcon);
            timeLayout = (LinearLayout) itemView.findViewById(R.id.timeLayout);
            salaryLayout = (LinearLayout) itemView.findViewById(R.id.salaryLayout);
            typeLayout = (LinearLayout) itemView.findViewById(R.id.typeLayout);
            scoreLayout = (RelativeLayout) itemView.findViewById(R.id.scoreLayout);
        }
    }

    /**
     * Holder for the spinner row, view type 1, which is used for null entries in displayedItems.
     */
    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadMoreViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }
    }

    /**
     * Fragment mode: sets both lists to the same instance and attaches the infinite-scroll
     * listener to the given RecyclerView.
     */
    public JobItemRecyclerViewAdapter(RecyclerView recyclerView, List<JobItem> items, JobFragment fragment) {
        this.items = items;
        this.displayedItems = items;
        this.fragment = fragment;
        this.activity = fragment.getActivity();

        // The RecyclerView must already have a LinearLayoutManager, because the cast result is
        // used on every scroll event.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Reads the counts on each scroll event, so they always reflect the current list,
                // including any spinner row.
                itemCount = layoutManager.getItemCount();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                // With 20 rows, if the last visible position is 18, then 20 <= 19 is false and
                // nothing happens. At position 19 the check passes.
                if (!loading && itemCount <= (lastVisiblePosition
                        + visibleThreshold)) {
                    // End has been reached
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // Set even when no listener is registered, so further scrolling sends no
                    // request until setLoaded is called.
                    loading = true;
                }
            }
        });
    }

    /**
     * Activity mode: no scroll listener is attached and fragment stays null. Rows open details
     * through JobListActivity, and the help icon does nothing.
     */
    public JobItemRecyclerViewAdapter(RecyclerView recyclerView, List<JobItem> items, Activity activity) {
        this.items = items;
        this.displayedItems = items;
        this.fragment = null;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // View type 0 comes from getItemViewType for non-null items; any other value inflates the
        // spinner layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_job_item, parent, false);
            viewHolder = new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_loadmore, parent, false);
            viewHolder = new LoadMoreViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder.getItemViewType() == 0) {
            final ViewHolder viewHolder = (ViewHolder) holder;

            // The position indexes the filtered list, not items.
            final JobItem item = displayedItems.get(position);
            viewHolder.mItem = item;
            // Every optional field below sets visibility in both branches. Holders are recycled,
            // so a view hidden for one item would otherwise stay hidden, or keep stale text, for
            // the next one.
            if (CAUtility.isValidString(item.role)) {
                viewHolder.role.setText(item.role);
                viewHolder.role.setVisibility(View.VISIBLE);
            } else {
                viewHolder.role.setVisibility(View.GONE);
            }

            if (CAUtility.isValidString(item.title)) {
                viewHolder.title.setText(item.title);
                viewHolder.title.setVisibility(View.VISIBLE);
            } else {
                viewHolder.title.setVisibility(View.GONE);
            }

            if (CAUtility.isValidString(item.companyName)) {
                viewHolder.companyName.setText(item.companyName);
                viewHolder.companyName.setVisibility(View.VISIBLE);
            } else {
                viewHolder.companyName.setVisibility(View.GONE);
            }

            if (CAUtility.isValidString(item.address)) {
                viewHolder.address.setText(item.address);
                viewHolder.address.setVisibility(View.VISIBLE);
            } else {
                viewHolder.address.setVisibility(View.GONE);
            }

            // Salary, score, type and time hide their whole surrounding layout, labels included,
            // rather than just the text view.
            if (CAUtility.isValidString(item.salary)) {
                viewHolder.salary.setText(item.salary);
                viewHolder.salaryLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.salaryLayout.setVisibility(View.GONE);
            }

            if (CAUtility.isValidString(item.source)) {
                // The source is shown with a prefix, so "LinkedIn" displays as "Via LinkedIn".
                viewHolder.source.setText("Via " + item.source);
                viewHolder.source.setVisibility(View.VISIBLE);
            } else {
                viewHolder.source.setVisibility(View.GONE);
            }

            if (CAUtility.isValidString(item.category)) {
                viewHolder.category.setText(item.category);
                viewHolder.category.setVisibility(View.VISIBLE);
            } else {
                viewHolder.category.setVisibility(View.GONE);
            }

            if (CAUtility.isValidString(item.score)) {
                viewHolder.score.setText(item.score);
                viewHolder.scoreLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.scoreLayout.setVisibility(View.GONE);
            }

            if (CAUtility.isValidString(item.jobType)) {
                viewHolder.typeLayout.setVisibility(View.VISIBLE);
                viewHolder.type.setText(item.jobType);
            } else {
                viewHolder.typeLayout.setVisibility(View.GONE);
            }

            // Extra padding appears only above the first row, and only in fragment mode.
            if (position == 0 && fragment != null) {
                viewHolder.paddingLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.paddingLayout.setVisibility(View.GONE);
            }

            if (CAUtility.isValidString(item.time)) {
                viewHolder.time.setText(item.time);
                viewHolder.timeLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.timeLayout.setVisibility(View.GONE);
            }

            // The badge colour cycles by position: 0 green, 1 red, 2 purple, 3 green again, and so
            // on.
            if (position % 3 == 0) {
                viewHolder.name.setBackgroundColor(ContextCompat.getColor(activity, R.color.ca_green));
            } else if (position % 3 == 1) {
                viewHolder.name.setBackgroundColor(ContextCompat.getColor(activity, R.color.ca_red));
            } else if (position % 3 == 2) {
                viewHolder.name.setBackgroundColor(ContextCompat.getColor(activity, R.color.ca_purple));
            }
            if (CAUtility.isValidString(item.title)) {
                // The badge shows the title's first character in upper case; a title of "engineer"
                // gives "E". isValidString is checked first, so substring is only called on a
                // title that passed that check.
                viewHolder.name.setText(item.title.substring(0, 1).toUpperCase());
            } else {
                viewHolder.name.setText("Job");
            }

            // Experience and qualification share one view. For exp "2 years" and qualification
            // "B.Sc" it shows "2 years, B.Sc". If exp is not valid, only the qualification is
            // shown.
            String exp = item.exp;
            if (CAUtility.isValidString(item.qualification)) {
                exp = CAUtility.isValidString(exp) ? exp + ", " + item.qualification : item.qualification;
            }
            if (CAUtility.isValidString(exp)) {
                viewHolder.exp.setText(exp);
                viewHolder.exp.setVisibility(View.VISIBLE);
            } else {
                viewHolder.exp.setVisibility(View.GONE);
            }

            if (CAUtility.isValidString(item.misc)) {
                viewHolder.misc.setText(item.misc);
                viewHolder.misc.setVisibility(View.VISIBLE);
            } else {
                viewHolder.misc.setVisibility(View.GONE);
            }

            // A new listener is set on every bind, replacing the one from the holder's previous
            // item. The position captured here is the one from bind time.
            viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != fragment) {
                        // Passes mItem, which is read when the click happens, so it is the item
                        // currently bound to this holder.
                        fragment.onJobItemClick(position, viewHolder.mItem);
                    } else if (activity != null && activity instanceof JobListActivity) {
                        ((JobListActivity) activity).openJobDetails(viewHolder.mItem);
                    }
                }
            });

            viewHolder.help.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != fragment) {
                        // Uses the item captured at bind time; in Activity mode the click has no
                        // effect.
                        fragment.showHelpDialog(item);
                    }
                }
            });

            // Both views are reset to hidden on each bind. The image becomes visible only when a
            // bitmap loads for this same item.
            viewHolder.image.setVisibility(View.GONE);
            viewHolder.name.setVisibility(View.GONE);
            Log.i("ImageTesting","item.image = " + item.image);
            if (CAUtility.isValidString(item.image)) {
                // Loads into a custom target instead of the ImageView, so the code decides whether
                // the bitmap is still wanted when it arrives.
                Glide.with(activity).asBitmap().load(item.image).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Skips the result if the holder has since been rebound to a different
                        // item, so an image never lands on the wrong row.
                        if (resource != null && viewHolder.mItem == item) {
                            viewHolder.image.setImageBitmap(resource);
                            viewHolder.image.setVisibility(View.VISIBLE);
                            viewHolder.name.setText("");
                            viewHolder.name.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                // Used when the item has no image URL; it clears Glide's state for this ImageView.
                Glide.with(activity).clear(viewHolder.image);
            }
        } else {
            ((LoadMoreViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading spinner row (type 1); every non-null entry is a job row
        // (type 0).
        return displayedItems.get(position) == null ? 1 : 0;
    }

    /**
     * Replaces both lists and redraws everything, so any active filter result is dropped.
     */
    public void refreshAdapter(List<JobItem> newItems) {
        items = newItems;
        displayedItems = newItems;
        notifyDataSetChanged();
    }

    /**
     * Notifies a removal at the index equal to the new size. If one trailing entry was removed
     * from 11 items, the new size 10 is the old last index.
     */
    public void itemRemove(List<JobItem> newItems) {
        items = newItems;
        displayedItems = newItems;
        notifyItemRemoved(items.size());
    }

    /**
     * Notifies an insertion at the new last index. Appending to 10 items gives size 11, so
     * position 10 is announced.
     */
    public void itemInserted(List<JobItem> newItems) {
        items = newItems;
        displayedItems = newItems;
        notifyItemInserted(items.size() - 1);
    }

    /* <--------- Infinite Scroll ---------> */

    public void setLoaded() {
        // Must be called after each load finishes; until then the scroll listener will not request
        // more.
        this.loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /* <--------- Filter ---------> */
    public JobFilter getFilter() {
        // Created on first use and reused afterwards, so every caller shares one filter instance.
        if (filter == null) {
            filter = new JobFilter();
        }
        return filter;
    }

    /**
     * Case-insensitive substring filter over the text fields of each job.
     */
    public class JobFilter extends Filter {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty constraint returns the full items list itself, which restores every
            // row, spinner entries included.
            if (constraint != null && constraint.length() > 0) {
                List<JobItem> list = new ArrayList<>();
                for (JobItem item : items) {
                    // Null spinner entries are skipped, so filtered results never contain a
                    // loading row.
                    if (item == null) {
                        continue;
                    }
                    // keep items where any text field contains the constraint
                    boolean addToList = false;
                    String role = item.role;
                    String title = item.title;
                    String companyName = item.companyName;
                    String category = item.category;
                    String qualification = item.qualification;
                    String address = item.address;
                    String source = item.source;
                    String exp = item.exp;
                    String jobType = item.jobType;

                    // An item with all nine searched fields null never matches, whatever the
                    // constraint.
                    if (title == null && category == null &&
                            qualification == null && address == null &&
                            source == null && exp == null && jobType == null && companyName == null && role == null) {
                        addToList = false;
                    } else {
                        // Keeps the item if any of the nine fields contains the constraint,
                        // ignoring case. For example, "dev" matches a title of "Android
                        // Developer". Salary, score, time and misc are not searched.
                        if ((title != null && title.toLowerCase().contains(constraint.toString().toLowerCase())) || (category != null && category.toLowerCase().contains(constraint.toString().toLowerCase())) ||
                                (qualification != null && qualification.toLowerCase().contains(constraint.toString().toLowerCase())) || (address != null && address.toLowerCase().contains(constraint.toString().toLowerCase())) ||
                                (source != null && source.toLowerCase().contains(constraint.toString().toLowerCase())) || (exp != null && exp.toLowerCase().contains(constraint.toString().toLowerCase())) ||
                                (jobType != null && jobType.toLowerCase().contains(constraint.toString().toLowerCase())) || (companyName != null && companyName.toLowerCase().contains(constraint.toString().toLowerCase())) || (role != null && role.toLowerCase().contains(constraint.toString().toLowerCase()))) {
                            addToList = true;
                        }
                    }


                    if (addToList) {
                        list.add(item);
                    }
                }

                // The result is a new list, so filtering never changes items.
                results.count = list.size();
                results.values = list;
            } else {
                results.count = items.size();
                results.values = items;
            }
            return results;
        }

        /**
         * Notify about filtered list to ui
         *
         * @param constraint text
         * @param results    filtered result
         */
        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // Only displayedItems changes here; items stays intact so a later empty constraint can
            // bring back the full list.
            displayedItems = (List<JobItem>) results.values;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return displayedItems == null ? 0 : displayedItems.size();
    }
}
