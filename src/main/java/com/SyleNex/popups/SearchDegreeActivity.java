/*
 * Lets the user type a course or degree and returns it to the calling activity, with server
 * suggestions listed under the box while typing. Each edit with non-blank text starts a
 * SuggestionTask on a new thread. That task calls requestSuggestions through the static accessors
 * and then posts a SuggestionResultUpdater to the UI thread, which fills the SuggestionAdapter.
 * There are three ways to finish the activity with RESULT_OK: the submit button, the keyboard
 * Done/Next/Enter action, and a row tap. Each of them also writes the chosen text under two
 * preference keys. Free text comes back with record_id "-1", while a tapped row returns its own
 * record_id and its position.
 */
package com.SyleNex.popups;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CATextWatcher;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *
 * Activity for selecting the degree
 */

public class SearchDegreeActivity extends CAFragmentActivity {
    public EditText searchBox;
    public ListView listView;
    public Button submitButton;
    /**
     * Sent back as "selectIndex" in every result intent and passed to each new SuggestionAdapter.
     */
    public int selectIndex;
    public ArrayList<HashMap<String, String>> suggestions;
    public String industryName;
    public String occupationType;
    /**
     * Starts empty so the "NA" check below has a value to compare when the caller sends no degree
     * extra.
     */
    public String selectedDegree = "";


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(SearchDegreeActivity.this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_company_selector_layout);

        searchBox = (EditText) findViewById(R.id.searchBox);
        listView = findViewById(R.id.listView);
        submitButton = findViewById(R.id.submitCompany);
        searchBox.setHint(R.string.type_course_hint);
        searchBox.requestFocus();

        // All three extras are optional. A missing key leaves the field's earlier value, which is
        // null for the two names and "" for the degree.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            if (extras.containsKey("industryName")) {
                industryName = extras.getString("industryName");
            }
            if (extras.containsKey("occupationType")) {
                occupationType = extras.getString("occupationType");
            }
            if (extras.containsKey("selectedDegreeVal")) {
                selectedDegree = extras.getString("selectedDegreeVal");
            }
        }
        Log.d("DBNPA","selectedDegreeVal val "+selectedDegree);
        // "NA" from the caller means no degree is set yet, so the box starts blank instead of
        // showing those letters.
        if(selectedDegree.equals("NA"))
        {
            selectedDegree = "";
        }
        // The text watcher is added after this, so the prefill starts no fetch and the submit
        // button keeps its layout visibility until the first edit.
        searchBox.setText(selectedDegree);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Failures while hiding the keyboard are ignored, so the result is always
                // returned.
                try {
                    hideKeyboard();
                } catch (Exception e) {
                }
                // Typed text is returned as free text, so record_id is "-1" and not a server id.
                // The same text is stored under both organization preference keys.
                Intent k = new Intent();
                k.putExtra("selectIndex", selectIndex);
                k.putExtra("selectedStr", searchBox.getText().toString());
                k.putExtra("record_id", "-1");
                Preferences.put(getApplicationContext(), "USER_ORGANIZATION_SHORT_NAME", searchBox.getText().toString());
                Preferences.put(getApplicationContext(), "USER_ORGANIZATION_LONG_NAME", searchBox.getText().toString());
                setResult(Activity.RESULT_OK, k);
                finish();
            }
        });

        searchBox.addTextChangedListener(new CATextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // Submit is shown only for non-blank text. For example, "  " trims to length 0 and
                // hides the button.
                if (s.toString().trim().length() > 0) {
                    submitButton.setVisibility(View.VISIBLE);
                } else {
                    submitButton.setVisibility(View.GONE);
                }
                if (s.toString().trim().length() > 0) {
                    // run() is called directly below, so this Runnable executes on the UI thread.
                    // Only the SuggestionTask started inside buildNewList runs in the background,
                    // and exceptions here are printed only in debug mode.
                    Runnable t = (new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        suggestions = new ArrayList<HashMap<String, String>>();
                                        buildNewList("0");

                                    } catch (Exception e) {
                                        if (CAUtility.isDebugModeOn) {
                                            CAUtility.printStackTrace(e);
                                        }
                                    }
                                }
                            }
                    );
                    t.run();
                } else {
                    // Blank text makes no server call. Instead the list is reset to a single row
                    // holding the raw box text (possibly spaces) with record_id "-1", and earlier
                    // suggestions are dropped.
                    ArrayList<HashMap<String, String>> hashMapList = new ArrayList<HashMap<String, String>>();
                    HashMap<String, String> d = new HashMap<String, String>();
                    d.put("institute", searchBox.getText().toString());
                    d.put("record_id", "-1");
                    hashMapList.add(d);
                    suggestions = new ArrayList<HashMap<String, String>>();
                    // The adapter is created on first use and reused afterwards, whether this
                    // branch or SuggestionResultUpdater reaches it first.
                    if (listView.getAdapter() != null) {
                        SuggestionAdapter adapter = (SuggestionAdapter) listView.getAdapter();
                        adapter.updateItems(hashMapList);
                    } else {
                        SuggestionAdapter adapter = new SuggestionAdapter(hashMapList, selectIndex);
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(adapter);
                    }
                }
            }
        });

        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.d("OccupationScreen", "click veriffy " + actionId);
                // Done, Next, or a hardware Enter key-down all submit. The event is null for plain
                // IME actions, hence the null check. This path has no blank-text check, so an
                // empty string can be returned.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    try {
                        hideKeyboard();
                    } catch (Exception e) {
                    }
                    Intent k = new Intent();
                    k.putExtra("selectIndex", selectIndex);
                    k.putExtra("selectedStr", searchBox.getText().toString());
                    k.putExtra("record_id", "-1");
                    Preferences.put(getApplicationContext(), "USER_ORGANIZATION_SHORT_NAME", searchBox.getText().toString());
                    Preferences.put(getApplicationContext(), "USER_ORGANIZATION_LONG_NAME", searchBox.getText().toString());
                    setResult(Activity.RESULT_OK, k);
                    finish();
                    // Returning true consumes the action. Returning false for other actions leaves
                    // them to default handling.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Starts one background SuggestionTask for the current text, but only when the device is
     * online; offline, the list keeps its old rows. Every call starts a new thread without
     * stopping earlier ones, and SuggestionResultUpdater drops replies whose query no longer
     * matches the box.
     */
    public void buildNewList(String amount) throws Exception {
        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            // The text is read now, so the task's query is the text at the moment of this change.
            String str = searchBox.getText().toString();
            final SuggestionTask task = new SuggestionTask(SearchDegreeActivity.this, str);
            Thread thread = new Thread(task);
            thread.start();
        }
    }

    /**
     * Hides the keyboard for the search box's window; nothing happens if it is already hidden.
     */
    public final void hideKeyboard() {
        searchBox.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
    }


    /**
     * Backs the suggestion list. allItems holds the full set, displayedItems holds what the filter
     * currently shows, and a row tap returns that row as the activity result.
     */
    public class SuggestionAdapter extends BaseAdapter implements
            AdapterView.OnItemClickListener, Filterable {
        public int selectIndex = -1;
        public List<HashMap<String, String>> allItems;
        public List<HashMap<String, String>> displayedItems;
        public SuggestionFilter filter;

        /**
         * Both lists are copies of the argument, so later changes to the caller's list do not
         * appear here.
         */
        public SuggestionAdapter(List<HashMap<String, String>> items, int selectIndex) {
            allItems = new ArrayList<HashMap<String, String>>(items);
            displayedItems = new ArrayList<HashMap<String, String>>(items);
            this.selectIndex = selectIndex;
        }

        @Override
        public int getCount() {
            return displayedItems.size();
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return displayedItems.get(position);
        }

        /**
         * A null list keeps the current rows but still refreshes the view. Replacing both lists
         * discards any filter that was in effect.
         */
        public void updateItems(ArrayList<HashMap<String, String>> list) {
            if (list != null) {
                allItems = new ArrayList<HashMap<String, String>>(list);
                displayedItems = new ArrayList<HashMap<String, String>>(list);
            }
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            // HashMap.hashCode depends on the map's entries, so two rows with the same institute
            // and record_id get the same id.
            return displayedItems.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Each inflated row keeps its ViewHolder in the view tag, so findViewById runs once
            // per row view rather than on every bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.form_select_item, parent, false);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            vh.nameText.setText(getItem(position).get("institute"));
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Returns the row's institute text and record_id ("-1" for the typed-text row), plus
            // its position in the displayed list.
            Intent k = new Intent();
            k.putExtra("selectIndex", selectIndex);
            k.putExtra("selectedStr", getItem(position).get("institute"));
            k.putExtra("record_id", getItem(position).get("record_id"));
            Preferences.put(getApplicationContext(), "USER_ORGANIZATION_SHORT_NAME", getItem(position).get("institute"));
            Preferences.put(getApplicationContext(), "USER_ORGANIZATION_LONG_NAME", getItem(position).get("institute"));
            k.putExtra("position", position);
            setResult(Activity.RESULT_OK, k);
            finish();
        }

        @Override
        public Filter getFilter() {
            // Created on the first request and reused for all later filter requests.
            if (filter == null) {
                filter = new SuggestionFilter();
            }
            return filter;
        }

        public class SuggestionFilter extends Filter {
            @Override
            public FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();

                List<HashMap<String, String>> filteredItems = new ArrayList<>();

                // Matches a case-insensitive substring of "institute": prefix "sc" keeps "B.Sc"
                // and "MSc". A null or empty prefix shows every item. Every row needs an institute
                // value, because toLowerCase is called on it.
                if (prefix != null && prefix.length() > 0) {
                    for (HashMap<String, String> item : allItems) {
                        if (item.get("institute").toLowerCase().contains(prefix.toString().toLowerCase())) {
                            filteredItems.add(item);
                        }
                    }
                    results.count = filteredItems.size();
                    results.values = filteredItems;
                } else {
                    results.count = allItems.size();
                    results.values = allItems;
                }
                return results;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // Both branches of performFiltering store an ArrayList in values, so this cast
                // holds.
                displayedItems = (ArrayList<HashMap<String, String>>) results.values;
                notifyDataSetChanged();
            }
        }

        public class ViewHolder {
            public TextView nameText;

            public ViewHolder(View view) {
                nameText = (TextView) view.findViewById(R.id.nameText);
            }
        }
    }

    /**
     * These static accessors let SuggestionTask and SuggestionResultUpdater reach the activity's
     * fields.
     */
    public static int getSelectIndex(SearchDegreeActivity activity) {
        return activity.selectIndex;
    }

    public static EditText getSearchBox(SearchDegreeActivity activity) {
        return activity.searchBox;

    }

    public static ListView getListView(SearchDegreeActivity activity) {
        return activity.listView;

    }


    /**
     * Entry point for SuggestionTask, which calls it on its worker thread.
     */
    public static String fetchSuggestions(SearchDegreeActivity activity, String s) throws Exception {
        return activity.requestSuggestions(s);
    }

    /**
     * Sends the typed text to the getCourseSuggestionList action and returns the raw reply string.
     * SuggestionTask and SuggestionResultUpdater parse that string as a JSON object holding a
     * "success" array.
     */
    public final String requestSuggestions(String query) throws Exception {
        ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
        params.add(new CAServerParameter("typedText", query));
        params.add(new CAServerParameter("user_properties", "true"));
        return CAServerInterface.callPHPActionSync(SearchDegreeActivity.this, "getCourseSuggestionList", params);
    }


}
