/*
 * Lets the user type a college name, suggests matching institutes from the server, and returns the
 * choice to the caller as an activity result. A text change of more than two trimmed characters
 * calls buildNewList, which starts a SuggestionTask thread. That thread calls requestSuggestions
 * synchronously and hands the parsed JSON to ResultRunnable on the UI thread, which fills the
 * SearchAdapter. The submit button, the keyboard action and a list tap each finish with RESULT_OK
 * and selectIndex, selectedStr, record_id and typedTextVal extras. Each also stores the chosen
 * name under both organization preference keys.
 */
package com.SyleNex.popups;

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
import com.SyleNex.database.entity.UserEarning;
import com.helloenglish.ielts.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchCollegeActivity extends CAFragmentActivity{
    public Button submitButton;
    public ListView listView;
    public EditText searchBox;
    public ArrayList<HashMap<String,String>> resultList;
    public int selectIndex;
    public String occupationType,industryName;
    public String selectedCollegeVal = "";
    /**
     * Holds the text recorded by the short-text branch, by a suggestion request or by a keyboard
     * submit; every result carries it as typedTextVal.
     */
    public String typedText="";

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_company_selector_layout);
        searchBox = (EditText)findViewById(R.id.searchBox);
        listView = (ListView)findViewById(R.id.listView);
        submitButton = (Button)findViewById(R.id.submitCompany);
        searchBox.setHint(R.string.type_college_hint);
        searchBox.requestFocus();

        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
        {
            if(bundle.containsKey("industryName"))
                industryName = bundle.getString("industryName");
            if(bundle.containsKey("occupationType"))
                occupationType = bundle.getString("occupationType");
            if(bundle.containsKey("selectedCollegeVal"))
                selectedCollegeVal = bundle.getString("selectedCollegeVal");
        }

        Log.d("DBNPA","selectedCollegeVal val "+selectedCollegeVal);
        // An incoming "NA" is treated as no previous choice, so the box starts empty instead of
        // showing it.
        if(selectedCollegeVal.equals("NA"))
        {
            selectedCollegeVal="";
        }
        searchBox.setText(selectedCollegeVal);
        // Puts the cursor after any prefilled text.
        searchBox.setSelection(searchBox.getText().length());
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failure while hiding the keyboard is ignored, so the result is still returned.
                try{
                    clearFocusAndHideKeyboard();
                }catch(Exception e)
                {

                }

                // The typed text is returned as a free entry with record_id -1, the same value
                // given to free-text rows in the list.
                Intent data = new Intent();
                data.putExtra("selectIndex", selectIndex);
                data.putExtra("selectedStr", searchBox.getText().toString());
                data.putExtra("record_id", "-1");
                data.putExtra("typedTextVal", typedText);

                // The short and long organization names both get the raw, untrimmed box text.
                Preferences.put(SearchCollegeActivity.this.getApplicationContext(), "USER_ORGANIZATION_SHORT_NAME", searchBox.getText().toString());
                Preferences.put(SearchCollegeActivity.this.getApplicationContext(), "USER_ORGANIZATION_LONG_NAME", searchBox.getText().toString());

                SearchCollegeActivity.this.setResult(RESULT_OK, data);
                SearchCollegeActivity.this.finish();
            }
        });
        searchBox.addTextChangedListener(new CATextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // The submit button shows only while the trimmed text is non-empty, so a box
                // holding only spaces hides it.
                if(s.toString().trim().length() > 0)
                    submitButton.setVisibility(View.VISIBLE);
                else
                    submitButton.setVisibility(View.GONE);
                // More than two trimmed characters, e.g. "oxf", start a server lookup; "ox"
                // instead shows only itself as a single row.
                if(s.toString().trim().length() > 2)
                {

                    // Calling run() directly executes the block on the UI thread right away; only
                    // the network work moves to another thread, inside buildNewList.
                    new Runnable() {
                        @Override
                        public void run() {
                            try {

                                resultList = new ArrayList<HashMap<String, String>>();
                                buildNewList("0");
                            } catch (Exception e) {
                                if(CAUtility.isDebugModeOn)
                                {
                                    CAUtility.printStackTrace(e);
                                }
                            }
                        }
                    }.run();
                }
                else
                {

                    // For short text the list holds just one free-text row with record_id -1,
                    // replacing any earlier suggestions.
                    ArrayList<HashMap<String,String>>  listOfItems = new ArrayList<HashMap<String,String>>();

                    typedText = searchBox.getText().toString();
                    HashMap<String,String> values = new HashMap<String,String>();

                    values.put("institute", searchBox.getText().toString());
                    values.put("record_id", "-1");
                    values.put("typedTextVal", typedText);

                    listOfItems.add(values);

                    resultList = new ArrayList<HashMap<String, String>>();
                    // The first list built creates the adapter and its click listener; later
                    // builds reuse it through updateItems.
                    if(listView.getAdapter() != null)
                    {
                        ((SearchAdapter)listView.getAdapter()).updateItems(listOfItems);
                    }
                    else
                    {
                        SearchAdapter adapter = new SearchAdapter(listOfItems, selectIndex);
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(adapter);
                    }
                }
            }
        });
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.d("OccupationScreen","click veriffy "+actionId);
                // Done, Next or a hardware Enter key-down all submit the text. Returning true
                // marks the action as consumed; any other action returns false so default handling
                // goes on.
                if(actionId == EditorInfo.IME_ACTION_DONE
                        ||actionId == EditorInfo.IME_ACTION_NEXT
                        // Hardware keyboard enter key
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                {
                    try{
                        clearFocusAndHideKeyboard();
                    }catch(Exception e)
                    {

                    }

                    Intent data = new Intent();

                    // Unlike the submit button, this path refreshes typedText first, so
                    // typedTextVal equals selectedStr here.
                    typedText = searchBox.getText().toString();

                    data.putExtra("selectIndex", selectIndex);
                    data.putExtra("selectedStr", searchBox.getText().toString());
                    data.putExtra("record_id", "-1");
                    data.putExtra("typedTextVal", typedText);

                    Preferences.put(SearchCollegeActivity.this.getApplicationContext(), "USER_ORGANIZATION_SHORT_NAME", searchBox.getText().toString());
                    Preferences.put(SearchCollegeActivity.this.getApplicationContext(), "USER_ORGANIZATION_LONG_NAME", searchBox.getText().toString());

                    SearchCollegeActivity.this.setResult(RESULT_OK, data);
                    SearchCollegeActivity.this.finish();
                    return true;
                }

                return false;
            }
        });

    }

    /**
     * allItems keeps the full row list and visibleItems the rows shown. ItemFilter derives the
     * second from the first, while updateItems resets both. Each row is a map with institute,
     * record_id and typedTextVal keys.
     */
    public class SearchAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, Filterable {
        /**
         * Index given at construction and returned by onItemClick; it shadows the activity's field
         * of the same name.
         */
        public int selectIndex = -1;
        public List<HashMap<String,String>> visibleItems;
        public List<HashMap<String,String>> allItems;
        public ItemFilter filter;

        public SearchAdapter(List<HashMap<String,String>> items, int selectIndex)
        {
            // Both lists are copied, so later changes to the caller's list do not alter the rows.
            allItems = new ArrayList<HashMap<String,String>>(items);
            visibleItems = new ArrayList<HashMap<String,String>>(items);
            this.selectIndex = selectIndex;
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return visibleItems.get(position);
        }

        public void updateItems(ArrayList<HashMap<String,String>>  updatedList)
        {
            // A null list keeps the current rows but still refreshes the view. A new list also
            // drops any filter applied before it.
            if(updatedList != null)
            {
                allItems = new ArrayList<HashMap<String,String>>(updatedList);
                visibleItems = new ArrayList<HashMap<String,String>>(updatedList);
            }

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return visibleItems.size();
        }

        @Override
        public Filter getFilter() {
            // Created on first use and reused for every later filter call.
            if (filter == null)
                filter = new ItemFilter();
            return filter;
        }

        @Override
        public long getItemId(int position) {
            // The id is the row map's hashCode, so two rows with equal contents get the same id.
            return visibleItems.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates form_select_item only when no recycled view is given, and caches its
            // TextView in a tag holder for reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.form_select_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.nameText.setText(getItem(position).get("institute"));
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // A tapped row returns its own institute and server record_id, plus its list position,
            // which the other two exits do not send.
            Intent data = new Intent();

            // selectIndex here is the adapter's own copy, while typedText is read from the
            // activity.
            data.putExtra("selectIndex", selectIndex);
            data.putExtra("selectedStr", getItem(position).get("institute"));
            data.putExtra("record_id", getItem(position).get("record_id"));
            data.putExtra("typedTextVal", typedText);


            Preferences.put(SearchCollegeActivity.this.getApplicationContext(), "USER_ORGANIZATION_SHORT_NAME", getItem(position).get("institute"));
            Preferences.put(SearchCollegeActivity.this.getApplicationContext(), "USER_ORGANIZATION_LONG_NAME", getItem(position).get("institute"));

            data.putExtra("position", position);
            setResult(RESULT_OK, data);
            finish();

        }

        public class ViewHolder {
            public TextView nameText;

            public ViewHolder(View rootView) {
                nameText = (TextView) rootView.findViewById(R.id.nameText);
            }
        }

        public class ItemFilter extends Filter {
            @Override
            public FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<HashMap<String,String>> tempList=new ArrayList<HashMap<String,String>>();

                if (constraint != null && constraint.length() > 0)
                {
                    for(HashMap<String,String> map : allItems)
                    {
                        if(map.get("institute").toLowerCase().contains(constraint.toString().toLowerCase()))
                            tempList.add(map);
                    }
                    results.count = tempList.size();
                    results.values = tempList;
                } else {
                    results.count = allItems.size();
                    results.values = allItems;
                }
                return results;
            }

            /**
             * publishResults runs on the UI thread, so the list is swapped and redrawn there; the
             * cast holds because both possible values are ArrayLists.
             */
            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                visibleItems = (ArrayList<HashMap<String,String>>) results.values;
                notifyDataSetChanged();
            }
        }
    }

    public final void clearFocusAndHideKeyboard(){
        // Focus is cleared before the soft input is hidden.
        searchBox.clearFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
    }

    /**
     * Does nothing when offline, leaving the current rows. Otherwise it records the box text as
     * typedText and starts a new thread on each call, so several requests can be in flight;
     * ResultRunnable drops replies whose text no longer matches the box.
     */
    public void buildNewList(String responseType)throws Exception
    {
        if(CAUtility.isConnectedToInternet(getApplicationContext())) {
            final String searchText = searchBox.getText().toString();
            typedText = searchText;

            Thread thread = new Thread(new SuggestionTask(SearchCollegeActivity.this, searchText));
            thread.start();

        }
    }
    /**
     * Keeps the activity and the searched text, so the reply can later be checked against the box.
     */
    public static class SuggestionTask implements Runnable {
        private final SearchCollegeActivity activity;
        private final String typedText;

        public SuggestionTask(SearchCollegeActivity activity, String searchText) {
            this.activity = activity;
            this.typedText = searchText;
        }

        @Override
        public void run() {
            try {

            // requestSuggestions runs the network call on this worker thread.
            String  networkResponse = SearchCollegeActivity.requestSuggestionsStatic(activity, typedText);


                // An empty or invalid reply shows a toast on the UI thread and stops, with no list
                // update.
                if (!CAUtility.isValidString(networkResponse)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CAUtility.showToast("Unable to connect to Lexora server.");
                        }
                    });
                    return;
                }

                // Convert to json
                final JSONObject response = new JSONObject(networkResponse);

                // The JSON is parsed on the worker thread; list building moves to the UI thread
                // because it touches views.
                activity.runOnUiThread(new ResultRunnable(this,response));


            }
        catch (Exception e) {
            // A JSON syntax error or a network exception ends the task silently unless debug mode
            // is on.
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }
}
    /**
     * Sends the typed text, the user id under the email key and user_properties=true to the
     * getInstituteSuggestionList action. The synchronous call waits for the reply, which is why
     * SuggestionTask calls it from its worker thread.
     */
    public final String requestSuggestions(String searchText) throws Exception{
        Log.d("DBNPA","serch collge : "+searchText);
        ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
        params.add(new CAServerParameter("typedText", searchText));
        params.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
        params.add(new CAServerParameter("user_properties", "true"));
        return CAServerInterface.callPHPActionSync(SearchCollegeActivity.this, "getInstituteSuggestionList", params);
    }
    /**
     * Static bridge that lets the static SuggestionTask call the instance method.
     */
    public static String requestSuggestionsStatic(SearchCollegeActivity activity,String searchText) throws Exception {
        return activity.requestSuggestions(searchText);
    }
    /**
     * Runs on the UI thread with the parsed reply and turns its success array into list rows.
     */
    public static class ResultRunnable implements Runnable {
        private final SuggestionTask suggestionTask;
        private final JSONObject response;

        public ResultRunnable(SuggestionTask suggestionTask, JSONObject response) {
            this.suggestionTask = suggestionTask;
            this.response = response;
        }

        @Override
        public void run() {
            JSONArray success = new JSONArray();
            ArrayList<HashMap<String,String>> listOfItems = new ArrayList<HashMap<String,String>>();

            try {
                // A missing "success" array or a bad row jumps to the catch, which drops the rows
                // parsed before it; the free-text row is still added.
                success = response.getJSONArray("success");

                // Each row needs string institute and record_id fields. typedTextVal is the
                // activity's current typedText, which may be newer than the text this reply
                // answers.
                for(int i = 0 ; i<success.length();i++)
                {
                    JSONObject obj = success.getJSONObject(i);

                    String institute = obj.getString("institute");

                    String recordId = obj.getString("record_id");

                    HashMap<String,String> hashMap = new HashMap<String,String>();
                    hashMap.put("institute", institute);
                    hashMap.put("record_id", recordId);
                    hashMap.put("typedTextVal",  getTypedText(suggestionTask.activity));
                    listOfItems.add(hashMap);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                listOfItems.clear();
            }
            // The current box text is always added as the last row, with record_id -1; e.g. two
            // server rows for "oxf" give three rows, the last one "oxf".
            HashMap<String,String> values = new HashMap<String,String>();

            values.put("institute", getSearchBox(suggestionTask.activity).getText().toString());
            values.put("record_id", "-1");
            values.put("typedTextVal",  getTypedText(suggestionTask.activity));

            listOfItems.add(values);
            // Only show results that still match the text in the search box
            if(suggestionTask.typedText.equalsIgnoreCase(getSearchBox(suggestionTask.activity).getText().toString()))
            {
                Log.d("SearchCompany","IFff");
                // Reuses the existing adapter; otherwise it builds one tied to the activity as its
                // inner-class instance.
                if(getListView(suggestionTask.activity).getAdapter() != null)
                {
                    ((SearchAdapter)getListView(suggestionTask.activity).getAdapter()).updateItems(listOfItems);
                }
                else
                {
                    SearchAdapter adapter = suggestionTask.activity.new SearchAdapter(listOfItems, getSelectIndex(suggestionTask.activity));
                    getListView(suggestionTask.activity).setAdapter(adapter);
                    getListView(suggestionTask.activity).setOnItemClickListener(adapter);
                }
            }
            else
            {
                Log.d("SearchCompany","Else");
            }
        }
    }

    /**
     * Static accessors that let the static nested classes read the activity's fields.
     */
    public static ListView getListView(SearchCollegeActivity activity) {
        return activity.listView;
    }

    public static int getSelectIndex(SearchCollegeActivity activity) {
        return activity.selectIndex;
    }

    public static String getTypedText(SearchCollegeActivity activity) {
        return activity.typedText;
    }

    public static EditText getSearchBox(SearchCollegeActivity activity) {
        return activity.searchBox;
    }
}
