/*
 * Renders the filter screen's rows in four layouts chosen from each item's type and subType:
 * section headers, checkbox rows, Spinner dropdown rows, and search rows that show picked values
 * as removable chips. Binding writes the user's choices straight into the shared JobFilterItem
 * objects (status and selectedItems). Each change is reported to
 * JobFilterActivity.setItemSelected, so the activity's selection stays in step with the rows.
 * Search rows hand off to the activity's openSearchFilter, and the activity later edits the list
 * returned by getListItems in place. CustomAdapter supplies the spinner's entries.
 */
package com.SyleNex.job;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.views.CAFlowLayout;
import com.SyleNex.job.JobItem.JobFilterItem;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.List;

public class JobFilterItemRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<JobFilterItem> items;
    public Activity activity;
    public final JobFilterActivity filterActivity;

    /**
     * The list is copied, so adds or removals here don't touch the caller's list. The
     * JobFilterItem objects stay shared, so status changes made by the rows are seen wherever
     * those items are held.
     */
    public JobFilterItemRecyclerViewAdapter(Activity activity, List<JobFilterItem> requests, JobFilterActivity filterActivity) {
        this.activity = activity;
        items = new ArrayList<>(requests);
        this.filterActivity = filterActivity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * "header" maps to 0. "item" maps to 3 for subType "Search", 2 for "Dropdown" and 1 otherwise.
     * Any other type also maps to 3 and is drawn as a search row. Both checks ignore case, so type
     * "ITEM" with subType "dropdown" yields 2.
     */
    @Override
    public int getItemViewType(int position) {
        JobFilterItem item = items.get(position);
        if("header".equalsIgnoreCase(item.type)) {
            return 0;
        }else if("item".equalsIgnoreCase(item.type)) {
            if("Search".equalsIgnoreCase(item.subType)) {
                return 3;
            } else if("Dropdown".equalsIgnoreCase(item.subType)) {
                return 2;
            }
            return 1;
        }
        return 3;
    }

    /**
     * Returns the live backing list, not a copy, so JobFilterActivity can replace entries in place
     * before calling a notify method.
     */
    public List<JobFilterItem> getListItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0: {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.title.setText(items.get(holder.getAdapterPosition()).title);
                headerViewHolder.mItem = items.get(position);

                // Only the row at position 0 hides its divider, so the list doesn't open with a
                // line.
                if(position == 0) {
                    headerViewHolder.divider.setVisibility(View.GONE);
                }else{
                    headerViewHolder.divider.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 1: {
                JobFilterItem item = items.get(holder.getAdapterPosition());
                final ViewHolder itemHolder = (ViewHolder) holder;
                itemHolder.title.setText(CAUtility.toCamelCase(item.title));
                itemHolder.mItem = item;
                // A count of 0 or less hides the label; for example, a count of 12 shows "(12)".
                if(item.count > 0) {
                    itemHolder.count.setVisibility(View.VISIBLE);
                    itemHolder.count.setText("("+item.count+")");
                }else{
                    itemHolder.count.setVisibility(View.GONE);
                }
                // The listener is attached before setChecked below, so the recycled checkbox's old
                // listener can no longer change the previous item. If setChecked fires this new
                // listener, it only writes back the same status and reports it again.
                itemHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Log.i("FilterTesting", "item = "+item+" checked = "+ isChecked);
                        if(isChecked) {
                            item.status =1;
                        }else{
                            item.status = 0;
                        }

                        if(filterActivity != null) {
                            filterActivity.setItemSelected(item, isChecked);
                        }

                    }
                });

                if(item.status == 1) {
                    itemHolder.checkbox.setChecked(true);
                } else {
                    itemHolder.checkbox.setChecked(false);
                }
                // A row tap flips the checkbox based on the item's status. That runs the listener
                // above, which updates status and the activity.
                itemHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(items.get(holder.getAdapterPosition()).status == 1) {
                            itemHolder.checkbox.setChecked(false);
                        }else{
                            itemHolder.checkbox.setChecked(true);
                        }
                    }
                });

                break;
            }
            case 2: {
                JobFilterItem item = items.get(holder.getAdapterPosition());
                ViewHolderDropDown dropDown = (ViewHolderDropDown) holder;
                // The spinner lists item.items, and position 0 is treated below as no choice.
                ArrayAdapter dataAdapter = new CustomAdapter(filterActivity, R.layout.spinner_item_ad, R.id.title, item.items);
                dataAdapter.setDropDownViewResource
                        (R.layout.spinner_drop_down_item);
                dropDown.list.setAdapter(dataAdapter);

                // The spinner starts on the first saved value, or on entry 0. For example, with
                // items ["Any", "Remote", "Onsite"] and selectedItems ["Onsite"], the selection is
                // 2; a value missing from items falls back to 0.
                int selectedItemPosition = 0;
                if (item.selectedItems != null && item.selectedItems.size() > 0) {
                    selectedItemPosition = item.items.indexOf(item.selectedItems.get(0));
                    if (selectedItemPosition < 0) {
                        selectedItemPosition = 0;
                    }
                }
                dropDown.list.setSelection(selectedItemPosition);

                dropDown.list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String text = (String) parent.getItemAtPosition(position);
                        // Any entry but the first replaces the saved values with that one entry
                        // and sets status to 1. The first entry only resets status to 0 and leaves
                        // selectedItems as it was.
                        if (position != 0) {
                            if (item.selectedItems != null) {
                                item.selectedItems.clear();
                            } else {
                                item.selectedItems = new ArrayList<>();
                            }
                            item.selectedItems.add(text);
                            item.status = 1;
                        } else {
                            item.status = 0;
                        }
                        if (filterActivity != null) {
                            filterActivity.setItemSelected(item, item.status == 1);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                break;
            }
            case 3: {
                final JobFilterItem item = items.get(holder.getAdapterPosition());
                final ViewHolderSearch searchViewHolder = (ViewHolderSearch) holder;
                // This is the item's own list, so chip deletions below change the item directly.
                final List<String> selectedItems = item.selectedItems;

                // With no values, the hint is shown. Otherwise each value becomes a chip in the
                // flow layout, and the item is reported as selected.
                if (selectedItems == null || selectedItems.size() == 0) {
                    searchViewHolder.list.setVisibility(View.GONE);
                    searchViewHolder.title.setHint( item.hint);
                    searchViewHolder.title.setVisibility(View.VISIBLE);
                } else {
                    filterActivity.setItemSelected(item, true);
                    // Clears chips left by an earlier bind of this recycled holder before adding
                    // the current ones.
                    searchViewHolder.list.removeAllViews();
                    for (int i = 0; i < selectedItems.size(); i++) {
                        final RelativeLayout view = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.job_selected_item, searchViewHolder.list, false);
                        final TextView tt = view.findViewById(R.id.title);
                        final String value = selectedItems.get(i);
                        tt.setText(value);

                        final ImageView deleteFilter = view.findViewById(R.id.deleteFilter);
                        deleteFilter.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Removes the first equal value, and status drops to 0 only once
                                // none are left. The item is then reported unselected, but the
                                // rebind from notifyItemChanged reports it selected again while
                                // any value remains.
                                selectedItems.remove(value);
                                if(selectedItems.size() == 0) {
                                    item.status = 0;
                                }

                                if(filterActivity != null) {
                                    filterActivity.setItemSelected(item, false);
                                }
                                notifyItemChanged(holder.getAdapterPosition());
                            }
                        });

                        searchViewHolder.list.addView(view);
                    }

                    searchViewHolder.list.setVisibility(View.VISIBLE);
                    searchViewHolder.title.setVisibility(View.GONE);

                }

                // Tapping either the chips or the hint opens the search screen; the cast requires
                // activity to be a JobFilterActivity.
                searchViewHolder.list.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        JobFilterActivity filterActivity = (JobFilterActivity) activity;
                        filterActivity.openSearchFilter(item);
                    }
                });

                searchViewHolder.title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        JobFilterActivity filterActivity = (JobFilterActivity) activity;
                        filterActivity.openSearchFilter(item);
                    }
                });
                break;
            }
            // Binds the title of a more row; a tap on it only rebinds every row.
            case 4: {
                final MoreViewHolder moreViewHolder = (MoreViewHolder) holder;
                moreViewHolder.title.setText(items.get(holder.getAdapterPosition()).title);
                moreViewHolder.mItem = items.get(holder.getAdapterPosition());
                moreViewHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyDataSetChanged();
                    }
                });
                break;
            }
        }
    }

    /**
     * Any view type other than 0 to 3 gets the more layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_job_filter_header, parent, false);
            holder = new HeaderViewHolder(view);

        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_job_filter_item, parent, false);
            holder = new ViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_job_filter_item_2, parent, false);
            holder = new ViewHolderDropDown(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_job_filter_item_3, parent, false);
            holder = new ViewHolderSearch(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_job_filter_more_item, parent, false);
            holder = new MoreViewHolder(view);
        }

        return holder;
    }

    /**
     * Replaces the backing copy without notifying, so the rows change only after a later notify
     * call.
     */
    public void refreshList(List<JobFilterItem> items) {
        this.items = new ArrayList<>(items);
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView title;
        public final View divider;
        public JobFilterItem mItem;


        public HeaderViewHolder(View view) {
            super(view);
            mView = view;
            divider = view.findViewById(R.id.divider);
            title = view.findViewById(R.id.headerTitle);
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView title;
        public final TextView count;
        public final AppCompatCheckBox checkbox;
        public JobFilterItem mItem;


        public ViewHolder(View view) {
            super(view);
            mView = view;
            title = view.findViewById(R.id.title);
            checkbox = view.findViewById(R.id.checkbox);
            count = view.findViewById(R.id.count);
        }

    }

    public class MoreViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView title;
        public JobFilterItem mItem;


        public MoreViewHolder(View view) {
            super(view);
            mView = view;
            title = view.findViewById(R.id.view_all);
        }

    }

    public class ViewHolderDropDown extends RecyclerView.ViewHolder {
        public final View mView;
        public JobFilterItem mItem;
        public Spinner list;

        public ViewHolderDropDown(View view) {
            super(view);
            mView = view;
            list = view.findViewById(R.id.list);
        }
    }

    public class ViewHolderSearch extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView title;
        public JobFilterItem mItem;
        public CAFlowLayout list;

        public ViewHolderSearch(View view) {
            super(view);
            mView = view;
            title = view.findViewById(R.id.title);
            list = view.findViewById(R.id.list);
        }
    }


    /**
     * Gives the spinner one layout for both the closed selection and the open list. Views are
     * reused through a holder kept in each view's tag.
     */
    public class CustomAdapter extends ArrayAdapter<String> {

        public LayoutInflater inflater;

        public CustomAdapter(Activity context, int resource, int textViewResourceId,
                             List<String> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getItemView(convertView, position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItemView(convertView, position);
        }

        /**
         * When no view can be reused, inflates spinner_item_ad and keeps its label and divider in
         * the tag. The divider is hidden only on the last entry; with 3 strings, that is position
         * 2. The label shows the string with outer whitespace trimmed.
         */
        public final View getItemView(View convertView, int position) {
            final SpinnerItemHolder holder;
            View view;
            final String item =  getItem(position);
            if (convertView == null) {
                holder = new SpinnerItemHolder();
                inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.spinner_item_ad, null, false);
                holder.label = (TextView) view.findViewById(R.id.title);
                holder.divider = (View) view.findViewById(R.id.divider);
                view.setTag(holder);
            } else {
                holder = (SpinnerItemHolder) convertView.getTag();
                view = convertView;
            }

            if (position == getCount() - 1) {
                holder.divider.setVisibility(View.GONE);
            }else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            holder.label.setText(item.trim());
            return view;
        }

        public class SpinnerItemHolder {
            public TextView label;
            public View divider;
        }
    }
}
