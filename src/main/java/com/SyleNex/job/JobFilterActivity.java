/*
 * Shows a full-screen list of job filters taken from JobFragment.mValues, tracks which ones are
 * chosen, and hands that choice back to the caller as an activity result. onCreate binds the
 * views, wires the apply and cancel buttons, and then calls setupList, which fills selectedItems
 * and builds the list adapter. The adapter reports each checkbox, dropdown or search change back
 * through setItemSelected. A search row opens JobFilterSearchFragment through openSearchFilter,
 * and that fragment returns its pick through searchItemSelected.
 */
package com.SyleNex.job;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.job.JobItem.JobFilterItem;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

public class JobFilterActivity extends CAFragmentActivity {

    public RecyclerView filterList;
    public TextView applyButton;
    public TextView cancelButton;

    public JobFilterItemRecyclerViewAdapter adapter;

    /**
     * Null until setupList or setItemSelected first creates it.
     */
    public ArrayList<JobFilterItem> selectedItems;

    /**
     * Adds the item when it is selected, skipping one already present by equals, and removes it
     * otherwise; the list is created on first use. The apply button's alpha and enabled state are
     * then set.
     */
    public void setItemSelected(JobFilterItem item, boolean isSelected) {
        if(selectedItems == null) {
            selectedItems = new ArrayList<>();
        }
        if(isSelected) {
            if (!selectedItems.contains(item)) {
                selectedItems.add(item);
            }
        }else{
            selectedItems.remove(item);
        }

        if(selectedItems.size() >= 0) {
            applyButton.setAlpha(1.0f);
            applyButton.setEnabled(true);
        }else{
            applyButton.setAlpha(0.3f);
            applyButton.setEnabled(false);
        }
    }


    public final void setupList() {
        // The list is rebuilt on each call so it matches the items' current state. An item counts
        // as chosen when its status is 1 or when it holds at least one selected value, as dropdown
        // and search rows do; contains keeps one entry per item.
        selectedItems = new ArrayList<>();
        if(JobFragment.mValues != null  && JobFragment.mValues.size() > 0) {
            for (JobFilterItem item : JobFragment.mValues) {
                if (item.status == 1) {
                    if (!selectedItems.contains(item)) {
                        selectedItems.add(item);
                    }
                } else if (
                        (item.selectedItems != null && item.selectedItems.size() > 0)
                )
                {
                    if (!selectedItems.contains(item)) {
                        selectedItems.add(item);
                    }
                }

            }
        }

        // Needs filterList to be bound by onCreate first. The adapter copies JobFragment.mValues
        // into its own list, so the rows share the item objects but not the list itself.
        filterList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        adapter = new JobFilterItemRecyclerViewAdapter(JobFilterActivity.this, JobFragment.mValues, JobFilterActivity.this);
        filterList.setAdapter(adapter);

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    /**
     * The slide-out animation plays on every back press, including one that only pops the search
     * fragment.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.bottom_out_200ms);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_filter);

        filterList = findViewById(R.id.filterList);
        applyButton = findViewById(R.id.applyButton);
        cancelButton = findViewById(R.id.cancelButton);

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the selection back under "statusArray" with RESULT_OK. The cancel path
                // below sets no result, so the caller gets the default cancelled code.
                Log.i("JobTesting", "statusArray = "+selectedItems);

                Intent data = new Intent();
                data.putParcelableArrayListExtra("statusArray", selectedItems);
                setResult(Activity.RESULT_OK, data);
                finish();
                overridePendingTransition(R.anim.bottom_out, 0);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
                overridePendingTransition(R.anim.bottom_out, 0);
            }
        });
        // Runs last because setupList uses filterList.
        setupList();
    }

    /**
     * Replaces the container view with a JobFilterSearchFragment that gets the item under "item".
     * The back-stack entry lets a later back press remove the fragment again.
     */
    public void openSearchFilter(JobFilterItem item) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.setCustomAnimations(R.anim.bottom_in_200ms, R.anim.bottom_out_200ms);
        fragmentTransaction.addToBackStack(null);
        Fragment fragment = new JobFilterSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("item", item);
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    /**
     * Called with the item picked in the search fragment. The item is marked selected, written
     * over the equal entry in the adapter's list, and every row is rebound; the back press then
     * pops the search fragment.
     */
    public void searchItemSelected(JobFilterItem filterItem) {
        setItemSelected(filterItem, true);

        // indexOf must find an equal entry, because set with an index of -1 throws.
        int index = adapter.getListItems().indexOf(filterItem);
        adapter.getListItems().set(index, filterItem);
        adapter.notifyDataSetChanged();

        onBackPressed();
    }


}
