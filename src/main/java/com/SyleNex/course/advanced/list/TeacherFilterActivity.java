/*
 * Copies TeacherItemFragment.mValues into a local list and seeds selectedIds from the items with
 * status 1. An inline RecyclerView adapter shows "header" items as bold text and every other item
 * as a checkbox labelled with title and count. Ticking edits only selectedIds, never the items'
 * status. Apply returns selectedIds as "statusArray" with RESULT_OK; Cancel and Back close with no
 * result set.
 */
package com.SyleNex.course.advanced.list;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.app.CAFragmentActivity;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Picks teacher filters from TeacherItemFragment.mValues: section headers with their options,
 * chosen ones ticked. Apply returns the ids of the ticked options as "statusArray".
 */
public class TeacherFilterActivity extends CAFragmentActivity {
    /**
     * Ids of the ticked options, in the order ticked. The listener removes an id before adding it,
     * so ticking keeps one copy.
     */
    public ArrayList<String> selectedIds = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_filter);
        final ArrayList<TeacherFilterItem> items = new ArrayList<>();
        // A null mValues leaves the list empty, so only the buttons do anything.
        if (TeacherItemFragment.mValues != null) {
            items.addAll(TeacherItemFragment.mValues);
        }
        for (TeacherFilterItem item : items) {
            if (item.status == 1) {
                selectedIds.add(item.id);
            }
        }
        RecyclerView filterList = findViewById(R.id.filterList);
        filterList.setLayoutManager(new LinearLayoutManager(this));
        filterList.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                // View type 0 is a header and 1 an option; onCreateViewHolder builds a TextView or
                // a CheckBox to match.
                return "header".equals(items.get(position).type) ? 0 : 1;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = viewType == 0 ? new TextView(parent.getContext()) : new CheckBox(parent.getContext());
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final TeacherFilterItem item = items.get(position);
                if (holder.itemView instanceof CheckBox) {
                    CheckBox box = (CheckBox) holder.itemView;
                    // A recycled box still carries the previous item's listener. Clearing it first
                    // stops setChecked from changing that item's selection.
                    box.setOnCheckedChangeListener(null);
                    // Title "Grammar" with count 12 gives "Grammar (12)".
                    box.setText(String.format(Locale.US, "%s (%d)", item.title, item.count));
                    // The tick comes from selectedIds, not from status, so the user's choices
                    // survive scrolling and rebinding.
                    box.setChecked(selectedIds.contains(item.id));
                    box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Checking moves the id to the end of the list; unchecking leaves it
                            // out.
                            selectedIds.remove(item.id);
                            if (isChecked) {
                                selectedIds.add(item.id);
                            }
                        }
                    });
                } else {
                    ((TextView) holder.itemView).setText(item.title);
                    ((TextView) holder.itemView).setTypeface(null, Typeface.BOLD);
                }
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
        findViewById(R.id.applyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list itself is put into the result; nothing is copied here.
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("statusArray", selectedIds));
                finish();
                // 0 means no enter animation; this screen slides down as it closes.
                overridePendingTransition(0, R.anim.bottom_out_200ms);
            }
        });
        findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes with the same slide-down as Apply.
        super.onBackPressed();
        overridePendingTransition(0, R.anim.bottom_out_200ms);
    }
}
