/*
 * Runs on the UI thread, where SuggestionFetcher posts it, and turns one suggestion reply into
 * list rows. Each entry of the "success" array becomes a map holding companyName, record_id,
 * industryName and the activity's current typedText, and a free-text row for the search-box text
 * follows them. The rows are applied only if the search box still matches the text this request
 * was made for, ignoring case; otherwise they are dropped. Applying them either refreshes the
 * existing SearchResultAdapter or installs a new one as both adapter and item-click listener.
 */
package com.SyleNex.popups;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultPublisher implements Runnable {
    public final SuggestionFetcher fetcher;
    public final JSONObject response;

    public ResultPublisher(SuggestionFetcher fetcher, JSONObject response) {
        this.fetcher = fetcher;
        this.response = response;
    }

    public void run() {
        JSONArray successArray = new JSONArray();
        ArrayList resultList = new ArrayList();

        try {
            // A reply without "success" throws here, so only the free-text row is published.
            successArray = this.response.getJSONArray("success");

            JSONObject get;
            String companyName;
            String record_id;
            String industryName;

            // Each entry needs company, record_id and industryName. A missing key drops the rows
            // already read, so only the free-text row is published.
            for (int i = 0; i < successArray.length(); ++i) {
                get = successArray.getJSONObject(i);
                companyName = get.getString("company");
                record_id = get.getString("record_id");
                industryName= get.getString("industryName");

                HashMap companyInfo = new HashMap();
                companyInfo.put("companyName", companyName);
                companyInfo.put("record_id", record_id);
                companyInfo.put("industryName", industryName);
                companyInfo.put("typedTextVal",SearchCompanyActivity.getTypedText(this.fetcher.activity));
                resultList.add(companyInfo);

            }
        } catch (JSONException e) {
            Log.e("SearchCompany", "Malformed suggestion reply", e);
            resultList.clear();
        }
        // The free-text row is always added last, even after a parse failure, so the user can pick
        // exactly what is in the box. Its record_id "-1" and empty industryName set it apart from
        // server rows, and two server entries give three rows.
        HashMap companyInfo = new HashMap();
        companyInfo.put("companyName", SearchCompanyActivity.getSearchBox(this.fetcher.activity).getText().toString());
        companyInfo.put("record_id", "-1");
        companyInfo.put("typedTextVal", SearchCompanyActivity.getTypedText(fetcher.activity));
        companyInfo.put("industryName", "");
        resultList.add(companyInfo);

        // Suppose a request was sent for "acm" and the box now reads "acme": the check fails and
        // these rows are discarded, leaving the list to the later request for "acme". A box
        // reading "ACM" would still match.
        if (this.fetcher.typedText.equalsIgnoreCase(SearchCompanyActivity.getSearchBox(this.fetcher.activity).getText().toString())) {
            Log.d("SearchCompany", "IFff");
            if (SearchCompanyActivity.getListView(this.fetcher.activity).getAdapter() != null) {
                ((SearchCompanyActivity.SearchResultAdapter) SearchCompanyActivity.getListView(this.fetcher.activity).getAdapter()).updateList(resultList);
            } else {
                // Creating the inner class needs the activity as its enclosing instance. The
                // adapter also becomes the click listener, so tapping a row returns that row.
                SearchCompanyActivity.SearchResultAdapter adapter = this.fetcher.activity.new SearchResultAdapter(resultList, SearchCompanyActivity.getSelectIndex(this.fetcher.activity));
                SearchCompanyActivity.getListView(this.fetcher.activity).setAdapter(adapter);
                SearchCompanyActivity.getListView(this.fetcher.activity).setOnItemClickListener(adapter);
            }
        } else {
            Log.d("SearchCompany", "Else");
        }
    }
}
