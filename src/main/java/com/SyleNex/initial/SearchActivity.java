/*
 * Lets the user search schools by typed text and returns the chosen name to the caller. Every text
 * change either empties the list when the box is cleared or, when online, cancels the running
 * SearchTask and starts a new one. The task calls the getSchoolSuggestionList server action and
 * turns its success array into name and recordId maps. onPostExecute shows them only if the box
 * still holds the same query. Tapping a row hides the keyboard and finishes with RESULT_OK,
 * echoing the selectIndex extra and the picked name.
 */
package com.SyleNex.initial;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CATextWatcher;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends CAFragmentActivity {
    public EditText searchBox;
    public ListView resultList;
    public SchoolSearchAdapter adapter;
    public SearchTask searchTask;
    /**
     * Read from the launching intent's "selectIndex" extra (default -1) and returned unchanged in
     * the result intent.
     */
    public int selectIndex;
    public String header;

    /**
     * Any exception while clearing focus or hiding the keyboard is swallowed and printed only in
     * debug mode.
     */
    public final void hideKeyboard() {
        try {
            searchBox.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        }catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        searchBox = (EditText)findViewById(R.id.searchBox);
        resultList = (ListView)findViewById(R.id.listView);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            selectIndex = extras.getInt("selectIndex", -1);
            header = extras.getString("header");
            // A valid header replaces the search box hint; otherwise the layout's hint stays.
            if(CAUtility.isValidString(header)) {
                searchBox.setHint(header);
            }
        }

        //Add a text listener to the editable text in screen...
        searchBox.addTextChangedListener(new CATextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // An empty box never reaches the server; the list is emptied instead, and the
                // adapter is created on first use.
                if (s.length() == 0) {
                    if (adapter == null) {
                        adapter = new SchoolSearchAdapter(new ArrayList<HashMap<String, String>>());
                        resultList.setAdapter(adapter);
                    } else {
                        adapter.updateItems(new ArrayList<HashMap<String, String>>());
                    }
                    resultList.setOnItemClickListener(adapter);
                } else {
                    // When offline, typing only shows a toast and leaves the current results in
                    // place.
                    if(CAUtility.isConnectedToInternet(getApplicationContext())) {
                        // Cancel any search still running before starting a new one
                        if (searchTask != null)
                            searchTask.cancel(true);
                        searchTask = new SearchTask();
                        // The thread pool executor lets this task overlap an older one that is
                        // still finishing; the isCancelled checks in doInBackground make a
                        // cancelled task return null early.
                        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searchBox.getText().toString());
                    } else {
                        CAUtility.showToast(SearchActivity.this, getString(R.string.network_error_1));
                    }
                }
            }
        });
    }

    public class SearchTask extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {

        /**
         * Kept so onPostExecute can drop results for text the user has since changed.
         */
        public String query;

        @Override
        public ArrayList<HashMap<String, String>> doInBackground(String... strings) {
            try {
                // Cancellation is checked between steps and on every row, and returns null.
                // AsyncTask does not call onPostExecute for a cancelled task.
                if(isCancelled())
                    return null;
                query = strings[0];
                ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
                params.add(new CAServerParameter("typedText", query));
                params.add(new CAServerParameter("user_properties", "true"));

                if(isCancelled())
                    return null;
                String histroyResponse = CAServerInterface.callPHPActionSync(SearchActivity.this, "getSchoolSuggestionList", params);

                if(isCancelled())
                    return null;
                JSONObject userJSON = new JSONObject(histroyResponse);
                // A response without a "success" array, or any network or parse exception, ends in
                // null, so the list keeps its previous contents.
                JSONArray successJSON = userJSON.optJSONArray("success");

                if(isCancelled())
                    return null;
                if (successJSON != null) {
                    ArrayList<HashMap<String, String>> searchList = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < successJSON.length(); i++) {
                        if(isCancelled())
                            return null;
                        HashMap<String, String> showHash = new HashMap<String, String>();
                        // getString throws when school_name or record_id is missing, and that
                        // discards the whole result rather than just the row.
                        showHash.put("name", successJSON.optJSONObject(i).getString("school_name"));
                        showHash.put("recordId", successJSON.optJSONObject(i).getString("record_id"));
                        searchList.add(showHash);
                    }

                    return searchList;
                }
            } catch(Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(ArrayList<HashMap<String, String>> searchResult) {
            super.onPostExecute(searchResult);

            // The comparison ignores case, so results fetched for "abc" are still shown after the
            // box changes to "ABC".
            if (searchResult != null && query.equalsIgnoreCase(searchBox.getText().toString())) {
                if (adapter == null) {
                    adapter = new SchoolSearchAdapter(searchResult);
                    resultList.setAdapter(adapter);
                } else {
                    adapter.updateItems(searchResult);
                }
                resultList.setOnItemClickListener(adapter);
            }
        }
    }

    public class SchoolSearchAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        public List<HashMap<String, String>> items;

        public SchoolSearchAdapter(List<HashMap<String, String>> items) {
            // The given list is copied, so later changes to the caller's list do not reach the
            // adapter.
            this.items = new ArrayList<HashMap<String, String>>(items);
        }

        public void updateItems(ArrayList<HashMap<String, String>> newItems) {
            // A null list keeps the current items but still notifies the view.
            if (newItems != null) {
                this.items = new ArrayList<HashMap<String, String>>(newItems);
            }
            notifyDataSetChanged();
        }

        public int getCount() {
            return items.size();
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the map's hash code, so they depend on the name and recordId contents
            // and are not guaranteed to be unique.
            return items.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            final ItemViewHolder holder;
            // Rows are recycled: a row is inflated and given a holder only when none is passed in;
            // otherwise the holder is read back from the tag.
            if (row == null) {
                row = LayoutInflater.from(parent.getContext()).inflate(R.layout.form_select_item, parent, false);
                holder = new ItemViewHolder(row);
                row.setTag(holder);
            } else {
                holder = (ItemViewHolder) row.getTag();
            }

            HashMap<String, String> listData = getItem(position);
            holder.nameText.setText(listData.get("name"));
            return row;
        }

        @Override
        public void onItemClick(AdapterView<?> av, View view, int position, long id) {
            // The result carries the selectIndex from the launching intent and the row's name
            // under selectedStr before the activity closes.
            hideKeyboard();
            Intent resultIntent = new Intent();
            resultIntent.putExtra("selectIndex", selectIndex);
            resultIntent.putExtra("selectedStr", getItem(position).get("name"));
            setResult(RESULT_OK, resultIntent);
            finish();
        }

        public class ItemViewHolder {
            public TextView nameText;

            public ItemViewHolder(View v) {
                nameText = (TextView) v.findViewById(R.id.nameText);
            }
        }
    }
}
