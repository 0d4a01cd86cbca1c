/*
 * Lets the user pick or type an organisation name and returns it to the caller as an activity
 * result. When the text has more than two characters after trimming, a background
 * SuggestionFetcher starts, and its ResultPublisher later fills the list on the UI thread; shorter
 * text shows a single row holding the typed text. Whichever path first produces rows creates the
 * SearchResultAdapter, and later rows go through updateList. Tapping a row, pressing submit or a
 * matching editor action each finish with RESULT_OK, put selectIndex, selectedStr, record_id,
 * typedTextVal and industryName in the result Intent, and store the chosen name under two
 * Preferences keys. typedText is shared by these paths and by the runnables, which read it through
 * the static accessors.
 */
package com.SyleNex.popups;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.Iterator;
import java.util.List;

public class SearchCompanyActivity extends CAFragmentActivity {
    public EditText searchBox;
    public ListView listView;
    /**
     * Echoed back as the selectIndex extra and handed to each new adapter; nothing in this class
     * assigns it.
     */
    public int selectIndex;
    public ArrayList<HashMap<String, String>> resultList;
    /**
     * This field and industryName are filled from the launching Intent's extras when present and
     * sent unchanged with every suggestion request. Each stays null if its extra is absent.
     */
    public String occupationType;
    public String industryName;
    public Button submitButton;
    /**
     * Initial search-box text from the extras; onCreate turns the value "NA" into an empty string.
     */
    public String selectedCompanyVal="";
    /**
     * Written on the UI thread by the watcher, the editor action and buildNewList.
     */
    public String typedText = "";

    /**
     * Runs only when connected; offline it returns without touching typedText or the list. The
     * text is read once, so typedText and the fetcher's copy are the same string. A thread starts
     * for every qualifying text change, so several requests can be in flight and finish in any
     * order. ResultPublisher's comparison with the search box discards those that no longer match.
     */
    public void buildNewList(String enteredSearchedText) throws Exception {
        if (CAUtility.isConnectedToInternet(this.getApplicationContext())) {
            Editable e = this.searchBox.getText();
            typedText = e.toString();
            (new Thread(new SuggestionFetcher(this, e.toString()))).start();
        }
    }

    /**
     * Blocking network call, so it must run off the UI thread. buildNewList updates typedText
     * before the request, so it holds the last queried text even if the request fails.
     */
    public final String fetchSuggestions(String typedTextVal) throws Exception {
        Log.d("DBNPA", "getSearchDataFromServer typedText " + typedTextVal);
        // Sends four parameters to the getOrganisationSuggestionList action and returns the raw
        // reply, which SuggestionFetcher parses as JSON.
        ArrayList<CAServerParameter> para = new ArrayList();
        para.add(new CAServerParameter("occupationType", this.occupationType));
        para.add(new CAServerParameter("industryName", this.industryName));
        para.add(new CAServerParameter("typedText", typedTextVal));
        para.add(new CAServerParameter("user_properties", "true"));
        return CAServerInterface.callPHPActionSync(this, "getOrganisationSuggestionList", para);
    }


    /**
     * Shows one row per map, labelled by its companyName. fullList keeps every row last supplied,
     * and displayedList is what the ListView shows: a copy of fullList or the output of
     * CompanyFilter. As the item-click listener it ends the activity with the tapped row.
     */
    public class SearchResultAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, Filterable {
        public SearchCompanyActivity.SearchResultAdapter.CompanyFilter filter;
        public List<HashMap<String, String>> displayedList;
        public List<HashMap<String, String>> fullList;
        public int selectIndex = -1;

        public SearchResultAdapter(List<HashMap<String, String>> list, int selectIndex) {
            // Both lists are separate shallow copies, so later changes to the caller's list do not
            // reach the adapter, though the row maps themselves are shared.
            this.fullList = new ArrayList(list);
            this.displayedList = new ArrayList(list);
            this.selectIndex = selectIndex;
        }

        public int getCount() {
            return this.displayedList.size();
        }

        public HashMap<String, String> getItem(int position) {
            return (HashMap) this.displayedList.get(position);
        }

        public long getItemId(int position) {
            // Ids are derived from the map's contents, so two rows with equal keys and values get
            // the same id.
            return this.displayedList.get(position).hashCode();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            SearchCompanyActivity.SearchResultAdapter.ViewHolder holder;
            // Rows are recycled. A view is inflated only when none is supplied, and its ViewHolder
            // is stored as the tag so reuse skips findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.form_select_item, parent, false);
                holder = new SearchCompanyActivity.SearchResultAdapter.ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SearchCompanyActivity.SearchResultAdapter.ViewHolder) convertView.getTag();
            }

            holder.nameView.setText(this.getItem(position).get("companyName"));
            return convertView;
        }

        public Filter getFilter() {
            if (this.filter == null) {
                this.filter = new SearchCompanyActivity.SearchResultAdapter.CompanyFilter();
            }

            return this.filter;
        }

        /**
         * A non-null list replaces both lists, which undoes any filter result in effect. Null
         * leaves the rows as they were but still notifies the ListView.
         */
        public void updateList(ArrayList<HashMap<String, String>> list) {
            if (list != null) {
                this.fullList = new ArrayList(list);
                this.displayedList = new ArrayList(list);
            }

            this.notifyDataSetChanged();
        }

        /**
         * typedTextVal comes from the activity's typedText, not from the row's own typedTextVal
         * entry. For the free-text row, record_id is "-1" and industryName is empty. Both
         * preference keys receive the same companyName.
         */
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            Intent data = new Intent();
            data.putExtra("selectIndex", this.selectIndex);
            data.putExtra("selectedStr", this.getItem(position).get("companyName"));
            data.putExtra("record_id", this.getItem(position).get("record_id"));
            data.putExtra("typedTextVal", typedText);
            data.putExtra("industryName", this.getItem(position).get("industryName"));
            Preferences.put(SearchCompanyActivity.this.getApplicationContext(), "USER_ORGANIZATION_SHORT_NAME", this.getItem(position).get("companyName"));
            Preferences.put(SearchCompanyActivity.this.getApplicationContext(), "USER_ORGANIZATION_LONG_NAME", this.getItem(position).get("companyName"));

            data.putExtra("position", position);
            SearchCompanyActivity.this.setResult(RESULT_OK, data);
            SearchCompanyActivity.this.finish();
        }

        public class CompanyFilter extends Filter {
            public CompanyFilter() {
            }

            /**
             * Matches companyName against fullList by case-insensitive substring: with rows "Acme"
             * and "Beta", constraint "AC" keeps only "Acme". A null or empty constraint returns
             * fullList itself, not a copy, so displayedList then shares that list.
             */
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                List<HashMap<String, String>> tempList = new ArrayList();
                if (constraint != null && constraint.length() > 0) {
                    Iterator iterator = SearchCompanyActivity.SearchResultAdapter.this.fullList.iterator();

                    while (iterator.hasNext()) {
                        HashMap<String, String> country = (HashMap) iterator.next();
                        if (country.get("companyName").toLowerCase().contains(constraint.toString().toLowerCase())) {
                            tempList.add(country);
                        }
                    }

                    filterResults.count = tempList.size();
                    filterResults.values = tempList;
                } else {
                    filterResults.count = SearchCompanyActivity.SearchResultAdapter.this.fullList.size();
                    filterResults.values = SearchCompanyActivity.SearchResultAdapter.this.fullList;
                }

                return filterResults;
            }

            /**
             * Both branches of performFiltering store an ArrayList in values, and this cast relies
             * on that.
             */
            public void publishResults(CharSequence constraint, FilterResults results) {
                SearchCompanyActivity.SearchResultAdapter.this.displayedList = (ArrayList) results.values;
                SearchCompanyActivity.SearchResultAdapter.this.notifyDataSetChanged();
            }
        }

        public class ViewHolder {
            public TextView nameView;

            public ViewHolder(View v) {
                this.nameView = (TextView) v.findViewById(R.id.nameText);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reports this screen to analytics each time its window is attached.
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_company_selector_layout);
        this.searchBox = (EditText) findViewById(R.id.searchBox);
        this.listView = (ListView) findViewById(R.id.listView);
        this.submitButton = (Button) findViewById(R.id.submitCompany);
        this.searchBox.requestFocus();


        // Extras are optional, and each key overwrites its field only when present.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("industryName")) {
                this.industryName = bundle.getString("industryName");
            }

            if (bundle.containsKey("occupationType")) {
                this.occupationType = bundle.getString("occupationType");
            }

            if (bundle.containsKey("selectedCompanyVal")) {
                this.selectedCompanyVal = bundle.getString("selectedCompanyVal");
            }
        }

        if (this.selectedCompanyVal.equals("NA"))
            selectedCompanyVal = "";
        // The text is set before the listeners below are added, so this initial value neither
        // fetches suggestions nor changes the submit button's visibility.
        this.searchBox.setText(this.selectedCompanyVal);
        // Returns the search-box text as a free-text choice with record_id "-1" and an empty
        // industryName. A failure to hide the keyboard is ignored, so the result is still set.
        // typedTextVal is whatever typedText last held, so it can differ from the box when longer
        // text was typed while offline.
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    SearchCompanyActivity.this.hideKeyboard();
                } catch (Exception e) {
                }

                Intent data = new Intent();
                data.putExtra("selectIndex", SearchCompanyActivity.this.selectIndex);
                data.putExtra("selectedStr", SearchCompanyActivity.this.searchBox.getText().toString());
                data.putExtra("record_id", "-1");
                data.putExtra("industryName", "");
                data.putExtra("typedTextVal", typedText);

                Preferences.put(SearchCompanyActivity.this.getApplicationContext(), "USER_ORGANIZATION_SHORT_NAME", SearchCompanyActivity.this.searchBox.getText().toString());
                Preferences.put(SearchCompanyActivity.this.getApplicationContext(), "USER_ORGANIZATION_LONG_NAME", SearchCompanyActivity.this.searchBox.getText().toString());
                SearchCompanyActivity.this.setResult(RESULT_OK, data);
                SearchCompanyActivity.this.finish();
            }

        });
        this.searchBox.addTextChangedListener(new CATextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                if (s.toString().trim().length() > 0) {
                    SearchCompanyActivity.this.submitButton.setVisibility(View.VISIBLE);
                } else {
                    SearchCompanyActivity.this.submitButton.setVisibility(View.GONE);
                }

                // Length is checked on the trimmed text, but the untrimmed box text is what gets
                // sent. "ab " trims to two characters and stays local, while " abc" fetches with
                // its leading space.
                if (s.toString().trim().length() > 2) {
                    (new Runnable() {
                        public void run() {
                            try {
                                // This runs on the UI thread; it only resets resultList and calls
                                // buildNewList, which starts a thread for the request.
                                SearchCompanyActivity.this.resultList = new ArrayList();
                                SearchCompanyActivity.this.buildNewList("0");
                            } catch (Exception e) {
                                if (CAUtility.isDebugModeOn) {
                                    CAUtility.printStackTrace(e);
                                }
                            }

                        }
                    }).run();
                } else {
                    // Short or empty text shows only one free-text row and replaces any earlier
                    // suggestions; with an empty box that row has an empty companyName. A slower
                    // request still in flight for longer text is then discarded by
                    // ResultPublisher, because the box no longer matches its text.
                    ArrayList<HashMap<String, String>> tempResultList = new ArrayList();
                    HashMap<String, String> companyInfo = new HashMap();

                    typedText = SearchCompanyActivity.this.searchBox.getText().toString();
                    companyInfo.put("companyName", SearchCompanyActivity.this.searchBox.getText().toString());
                    companyInfo.put("record_id", "-1");
                    companyInfo.put("industryName", "");
                    companyInfo.put("typedTextVal", typedText);
                    tempResultList.add(companyInfo);
                    SearchCompanyActivity.this.resultList = new ArrayList();
                    if (SearchCompanyActivity.this.listView.getAdapter() != null) {
                        ((SearchCompanyActivity.SearchResultAdapter) SearchCompanyActivity.this.listView.getAdapter()).updateList(tempResultList);
                    } else {
                        SearchResultAdapter adapter = new SearchCompanyActivity.SearchResultAdapter(tempResultList, SearchCompanyActivity.this.selectIndex);
                        SearchCompanyActivity.this.listView.setAdapter(adapter);
                        SearchCompanyActivity.this.listView.setOnItemClickListener(adapter);
                    }
                }

            }
        });
        // For the accepted actions this finishes the screen like the submit button, except that
        // typedText is first refreshed from the box, so typedTextVal equals selectedStr. Returning
        // false for all other actions and keys leaves them to the default handling.
        this.searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.d("OccupationScreen", "click veriffy " + actionId);
                if (actionId != 6 && actionId != 5 && (event == null || event.getAction() != 0 || event.getKeyCode() != 66)) {
                    return false;
                } else {
                    try {
                        SearchCompanyActivity.this.hideKeyboard();
                    } catch (Exception e) {
                    }

                    Intent data = new Intent();

                    typedText = SearchCompanyActivity.this.searchBox.getText().toString();
                    data.putExtra("selectIndex", SearchCompanyActivity.this.selectIndex);
                    data.putExtra("selectedStr", SearchCompanyActivity.this.searchBox.getText().toString());
                    data.putExtra("record_id", "-1");
                    data.putExtra("typedTextVal", typedText);
                    data.putExtra("industryName", "");
                    Preferences.put(SearchCompanyActivity.this.getApplicationContext(), "USER_ORGANIZATION_SHORT_NAME", SearchCompanyActivity.this.searchBox.getText().toString());
                    Preferences.put(SearchCompanyActivity.this.getApplicationContext(), "USER_ORGANIZATION_LONG_NAME", SearchCompanyActivity.this.searchBox.getText().toString());
                    SearchCompanyActivity.this.setResult(RESULT_OK, data);
                    SearchCompanyActivity.this.finish();
                    return true;
                }
            }
        });
    }

    /**
     * Clears focus and hides the soft keyboard.
     */
    public final void hideKeyboard() {
        // Both callers wrap this in a try and ignore any exception, so a failure here never stops
        // the result from being returned.
        this.searchBox.clearFocus();
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(this.searchBox.getWindowToken(), 0);
    }

    // Static accessors used by the suggestion runnables.
    public static int getSelectIndex(SearchCompanyActivity activity) {
        return activity.selectIndex;
    }

    public static EditText getSearchBox(SearchCompanyActivity activity) {
        return activity.searchBox;
    }


    /**
     * Read on the UI thread by ResultPublisher, for each suggestion row and for the free-text row.
     */
    public static String getTypedText(SearchCompanyActivity activity) {
        return activity.typedText;
    }

    public static ListView getListView(SearchCompanyActivity activity) {
        return activity.listView;
    }

    /**
     * Called from SuggestionFetcher's worker thread, which keeps the network call in
     * fetchSuggestions off the UI thread.
     */
    public static String requestSuggestions(SearchCompanyActivity activity, String value) throws Exception {
        return activity.fetchSuggestions(value);
    }
}
