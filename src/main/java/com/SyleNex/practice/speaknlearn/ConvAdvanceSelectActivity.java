/*
 * Presents a searchable list of options and returns the tapped one as the activity result.
 * onCreate takes the option list from the intent, extracts the "list." entry as the server search
 * category, and appends the other options to the default list that is shown first. Non-blank typed
 * text starts a background SearchTask. That task calls fetchSuggestions and posts a parse,
 * fallback or failure task to the UI thread, and those tasks replace the adapter's items through
 * the package-private getters. Blank text instead runs the adapter's local filter, which restores
 * its full list. onItemClick returns the chosen text, the select index and a position in the
 * original option order, then finishes.
 */
package com.SyleNex.practice.speaknlearn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CATextWatcher;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick an option from a searchable list.
 * Typed text is sent to the server for suggestions; the chosen option is returned as the activity result.
 */
public class ConvAdvanceSelectActivity extends CAFragmentActivity {
    /**
     * After onCreate this refers to the same list as options, including the "list." entry. The
     * background tasks read it through getItems.
     */
    private List<String> items = new ArrayList<>();
    private EditText searchBox;
    private String searchText = "";
    private ListView listView;
    private SelectAdapter adapter;
    private int selectIndex;
    private List<String> options;
    private List<String> defaultOptions;
    /**
     * Index of the "list." entry in the option list. It stays 0 when there is none.
     */
    private int categoryIndex;
    private String lastQuery = "";
    private String category = "";

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conv_advance_select);
        searchBox = findViewById(R.id.searchBox);
        listView = findViewById(R.id.listView);
        searchBox.clearFocus();

        String hint = "";
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            int selectedIndex = extras.getInt("selectIndex");

            options = extras.getStringArrayList("list");
            // This list is modified in place. A caller that sends any non-"list." option must
            // therefore also send defaultList, or the add below fails on null.
            defaultOptions = extras.getStringArrayList("defaultList");
            items = options;
            // Example: list [Teacher, list.jobs, Other] with defaultList [Nurse] gives category
            // "jobs", categoryIndex 1, and an initial display of [Nurse, Teacher, Other].
            for(int i=0; i<items.size(); i++){
                // the "list." entry names the server category to search in
                if(items.get(i).contains("list.")){
                    categoryIndex = i;
                    category = items.get(i).replace("list.", "").trim();
                }else{
                    defaultOptions.add(items.get(i));
                }
            }
            // 3 is the value the drop-down fragment sends. Other values fall back to a fixed hint.
            if (selectedIndex == 3) {
                hint = extras.getString("selectoptionText2");
                searchBox.setHint(hint);
            }else{
                searchBox.setHint("Search Industry");
            }
            adapter = new SelectAdapter(defaultOptions, selectedIndex);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(adapter);
        } else {
            // Without extras the activity closes without calling setResult, so the caller receives
            // RESULT_CANCELED.
            finish();
            return;
        }

        searchBox.addTextChangedListener(new CATextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);

                // Each keystroke with non-blank text starts a new thread, and buildNewList starts
                // a further one. Overlapping searches are resolved later when the result tasks
                // compare their query with the current box text.
                if (s.toString().trim().length() > 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                buildNewList("0");
                            } catch (Exception e) {
                                if (CAUtility.isDebugModeOn) {
                                    CAUtility.printStackTrace(e);
                                }
                            }
                        }
                    }).start();
                } else {
                    // An empty constraint makes ItemFilter return the adapter's whole list,
                    // undoing any earlier server results.
                    adapter.getFilter().filter(s.toString());
                }
            }
        });
    }

    /**
     * Does nothing when offline, leaving the current list shown. Otherwise it snapshots the box
     * text as the query for a SearchTask on its own thread.
     */
    public void buildNewList(String queryTimeString ) throws Exception {
        if(CAUtility.isConnectedToInternet(getApplicationContext())) {
            String typedText = searchBox.getText().toString();


                SearchTask searchTask = new SearchTask(this,typedText);
                new Thread(searchTask).start();
        }
    }

    private void setSearchText(String text) {
        this.searchText = text;
    }

    /**
     * Maps the chosen text to the option order the caller uses. Text found in the options gives
     * its own index, and anything else gives categoryIndex. In the example, "Other" gives 2, while
     * a server suggestion or the default-only "Nurse" gives 1.
     */
    private int findSelectedIndex() {
        int val;
        if (options.contains(searchText)) {
            val = options.indexOf(searchText);
        } else {
            val = categoryIndex;
        }
        Log.d("OccupationScreen", "val is " + val);
        return val;
    }

    /**
     * These package-private accessors let SearchTask and its UI tasks read the options and reach
     * the views.
     */
    List<String> getItems() {
        return items;
    }

    EditText getSearchBox() {
        return searchBox;
    }

    ListView getListView() {
        return listView;
    }

    int getSelectIndex() {
        return selectIndex;
    }

    /**
     * Makes a synchronous server call, so it must run off the UI thread. It sends the typed text,
     * the category, the user id under "email" and user_properties "true", and returns the raw
     * response string.
     */
    String fetchSuggestions(String text) throws Exception {
        Log.d("DBNPA","serch list : "+text);
        lastQuery = text;
        ArrayList<CAServerParameter> arrayList = new ArrayList<>();
        arrayList.add(new CAServerParameter("typedText", text));
        arrayList.add(new CAServerParameter("category",category));
        arrayList.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
        arrayList.add(new CAServerParameter("user_properties", "true"));
        String response = CAServerInterface.callPHPActionSync(ConvAdvanceSelectActivity.this,"getChatbotSuggestionList", arrayList);
        return response;
    }

    /**
     * This is {@link android.widget.ListView}'s adapter that shows the selectable options.
     */
    class SelectAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, Filterable {
        /**
         * items holds the full list and filteredItems holds the rows shown. getCount, getItem and
         * getItemId all read filteredItems.
         */
        private List<String> filteredItems;
        private List<String> items;
        private ItemFilter filter;
        private int selectIndex = -1;


        SelectAdapter(List<String> data, int index) {
            Log.i("DataTesting" , "data = "+ data);

            // Copies the data, so later changes to the caller's list do not alter the rows shown.
            items = new ArrayList<>(data);
            filteredItems = new ArrayList<>(data);
            selectIndex = index;
        }

        @Override
        public int getCount() {
            return filteredItems.size();
        }

        @Override
        public Filter getFilter() {
            if (filter == null) {
                filter = new ItemFilter();
            }
            return filter;
        }

        @Override
        public String getItem(int position) {
            return filteredItems.get(position);
        }

        /**
         * With null, the current lists are kept but observers are still notified.
         */
        void updateItems(List<String> items) {
            if (items != null) {
                this.items = new ArrayList<>(items);
                this.filteredItems = new ArrayList<>(items);
            }
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            // The id is the text's hash, so equal strings share an id.
            return filteredItems.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;

            // Inflates a row only when no recycled view is offered. The ViewHolder stored in the
            // tag saves a findViewById call on each bind.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                view = inflater.inflate(R.layout.form_select_item, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.nameLabel.setText(getItem(position));
            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent i = new Intent();
            i.putExtra("selectIndex", selectIndex);
            i.putExtra("selectedStr", getItem(position));
            setSearchText(getItem(position));
            int idx = findSelectedIndex();
            if(idx!=-1) {
                i.putExtra("position", idx);
            }else {
                i.putExtra("position", position);
            }
            // The result must be set before finish for the caller's onActivityResult to receive
            // it.
            setResult(Activity.RESULT_OK, i);
            finish();
        }

        class ViewHolder {
            TextView nameLabel;

            public ViewHolder(View view) {
                nameLabel = (TextView) view.findViewById(R.id.nameText);
            }
        }

        private class ItemFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                ArrayList<String> tempList = new ArrayList<String>();
                if (constraint != null && constraint.length() > 0) {
                    for (String item : items) {
                        if (item.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            tempList.add(item);
                        }
                    }

                    filterResults.count = tempList.size();
                    filterResults.values = tempList;

                }else {
                    filterResults.count = items.size();
                    filterResults.values = items;
                }

                return filterResults;
            }


            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                filteredItems = (ArrayList<String>) results.values;
                notifyDataSetChanged();
            }
        }
    }



}
