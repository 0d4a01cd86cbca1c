/*
 * Lists one filter's values in a ListView backed by an ArrayAdapter and narrows that list as the
 * learner types. On a tap it records the value on the filter and passes the filter to the host
 * activity. The filter comes from the "item" argument. The host must be a JobFilterActivity, since
 * the tap handler casts getActivity() to it.
 */
package com.SyleNex.job;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.SyleNex.job.JobItem.JobFilterItem;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

/**
 * Picks a value for a "Search" filter ("item"): typing narrows the filter's values, a tapped
 * value is added to its chosen ones and handed back to JobFilterActivity.searchItemSelected.
 */
public class JobFilterSearchFragment extends Fragment {

    public JobFilterItem item;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_job_filter_search, container, false);
        item = getArguments().getParcelable("item");
        final EditText searchText = view.findViewById(R.id.searchText);
        searchText.setHint(item.hint);
        ListView valueList = view.findViewById(R.id.valueList);
        // The adapter gets its own copy of the values, so filtering never changes item.items. A
        // filter without values shows an empty list.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1,
                item.items == null ? new ArrayList<String>() : new ArrayList<>(item.items));
        valueList.setAdapter(adapter);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ArrayAdapter filters asynchronously and keeps its full list, so deleting typed
                // text brings hidden values back.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        valueList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position indexes the filtered list, so getItem returns the value actually shown
                // in the tapped row.
                String value = adapter.getItem(position);
                if (item.selectedItems == null) {
                    item.selectedItems = new ArrayList<>();
                }
                // Tapping the same value twice keeps one copy. Status 1 then makes
                // JobFragment.isPicked count the filter as picked.
                if (!item.selectedItems.contains(value)) {
                    item.selectedItems.add(value);
                }
                item.status = 1;
                ((JobFilterActivity) getActivity()).searchItemSelected(item);
            }
        });
        // Taps stay on this page instead of reaching the filter list under it.
        view.setClickable(true);
        return view;
    }
}
