/*
 * Shows a searchable list of strings from the launching intent and returns the user's pick as an
 * activity result. onCreate reads the list and selectIndex from the extras, builds
 * SelectListAdapter and sends every search-box change to its filter. A click hides the keyboard,
 * puts the chosen text, selectIndex and a position in the result, and finishes. Without extras the
 * activity finishes at once.
 */
package com.SyleNex.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.List;

public class SelectActivity extends CAFragmentActivity {
    public SelectListAdapter adapter;
    public List<String> list;
    public EditText searchBox;
    public int selectIndex;
    public ListView listView;
    public String selectedText = "";

    /**
     * Searches the full list rather than the filtered one, and returns -1 when the text is absent,
     * as for "Other".
     */
    public final int findSelectedIndex() {
        int val = -1;
        if (list.contains(selectedText))
            val = list.indexOf(selectedText);
        Log.d("OccupationScreen", "val is " + val);
        return val;
    }

    /**
     * Hides the soft keyboard and moves focus off and back onto the search box; a failure is
     * printed only in debug mode.
     */
    public final void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
            searchBox.clearFocus();
            searchBox.requestFocus();
            searchBox.setFocusableInTouchMode(true);
        } catch (Exception e){
            if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_selector_layout);
        searchBox = (EditText) findViewById(R.id.searchBox);
        listView = (ListView) findViewById(R.id.listView);
        searchBox.clearFocus();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            selectIndex = bundle.getInt("selectIndex");
            list = bundle.getStringArrayList("list");
            // Hint priority: a header that CAUtility.isValidString accepts wins. Otherwise
            // selectIndex 3 uses selectoptionText2 and any other value a fixed hint.
            if (selectIndex == 3) {
                String hint = bundle.getString("selectoptionText2");
                searchBox.setHint(hint);
            } else {
                searchBox.setHint("Search Industry");
            }
            String header = bundle.getString("header");
            if (CAUtility.isValidString(header)) {
                searchBox.setHint(header);
            }
            // The adapter's selectedIndex receives this selectIndex and echoes it back unchanged
            // in the result.
            adapter = new SelectListAdapter(list, selectIndex);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(adapter);
            searchBox.addTextChangedListener(new CATextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    super.onTextChanged(s, start, before, count);
                    adapter.getFilter().filter(s.toString());
                }
            });
        } else {
            finish();
        }
    }

    public class SelectListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, Filterable {
        public List<String> originalItems;
        public List<String> displayedItems;
        public OptionFilter filter;
        public int selectedIndex = -1;

        /**
         * Both lists are new ArrayList copies, so later changes to the caller's list do not reach
         * the adapter.
         */
        public SelectListAdapter(List<String> data, int position) {
            Log.i("DataTesting", "data = " + data);
            originalItems = new ArrayList<>(data);
            displayedItems = new ArrayList<>(data);
            this.selectedIndex = position;
        }

        @Override
        public int getCount() {
            return displayedItems.size();
        }

        @Override
        public String getItem(int position) {
            return displayedItems.get(position);
        }

        @Override
        public Filter getFilter() {
            if (filter == null) {
                filter = new OptionFilter();
            }
            return filter;
        }

        @Override
        public long getItemId(int i) {
            // Ids are string hash codes, so duplicate entries share an id.
            return displayedItems.get(i).hashCode();
        }

        public class ViewHolder {
            public TextView nameText;

            public ViewHolder(View convertView) {
                nameText = (TextView) convertView.findViewById(R.id.nameText);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row through the ViewHolder kept in its tag, and inflates only when
            // no row is supplied.
            ViewHolder holder = null;
            if (convertView == null) {
                Context context = parent.getContext();
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.form_select_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameText.setText(getItem(position));
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            hideKeyboard();
            Intent resultIntent = new Intent();
            resultIntent.putExtra("selectIndex", selectedIndex);
            resultIntent.putExtra("selectedStr", getItem(position));
            selectedText = getItem(position);
            // Reports the index in the full list when the text is found there, and otherwise the
            // filtered position. Example: with list [A, B, C] and query "c", clicking C reports 2,
            // not 0.
            int sInt = findSelectedIndex();
            if (sInt != -1) {
                resultIntent.putExtra("position", sInt);
            } else {
                resultIntent.putExtra("position", position);
            }
            setResult(RESULT_OK, resultIntent);
            finish();
        }


        public class OptionFilter extends Filter {
            @Override
            public FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();

                List<String> values = new ArrayList<>();

                if (prefix == null || prefix.length() <= 0) {
                    results.count = originalItems.size();
                    results.values = originalItems;
                } else {
                    for (String item : originalItems) {
                        if (item.toLowerCase().contains(prefix.toString().toLowerCase()))
                            values.add(item);
                    }
                    if (values.size() == 0) {
                        values.add("Other");
                    }
                    results.count = values.size();
                    results.values = values;
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // With an empty query this assigns originalItems itself, not a copy.
                displayedItems = (ArrayList<String>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
