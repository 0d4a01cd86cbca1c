/*
 * Loads job pages from the getJobs server action, keeping at most one JobsTask running and sending
 * the picked filters and an offset with each request. The first successful response fills the
 * static mValues, which the filter screen edits and which onActivityResult, the footer chips and
 * pickedFilters read back. A load from the start replaces the list, and a load-more appends after
 * a placeholder row. onPostExecute then removes that row, adds the results and updates hasMore,
 * the adapter and the empty text.
 */
package com.SyleNex.job;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.job.JobItem.JobFilterItem;
import com.SyleNex.job.JobItem.JobItem;
import com.helloenglish.ielts.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The jobs list. Its filters (mValues, shared with JobFilterActivity) come with the first page
 * from the server ("getJobs"); the filters the learner picks are sent back with every request and
 * shown as chips in the footer, whose first chip ("total_filter") counts them. Scrolling to the
 * end loads the next page.
 */
public class JobFragment extends Fragment {

    public static final int FILTER_REQUEST = 525;

    /**
     * Static, so the filter screen reads the same list; it stays null until a first page has
     * loaded.
     */
    public static ArrayList<JobFilterItem> mValues;

    public RecyclerView jobList;
    public RecyclerView filterCarousel;
    public LinearLayout footerLayout;
    public TextView emptyText;
    public JobItemRecyclerViewAdapter adapter;
    public JobFilterCarouselItemRecyclerViewAdapter carouselAdapter;
    public ArrayList<JobItem> jobs = new ArrayList<>();
    public boolean hasMore;
    /**
     * The request in flight, or null; load-more waits while it is set.
     */
    public JobsTask task;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_jobs, container, false);
        jobList = view.findViewById(R.id.jobList);
        filterCarousel = view.findViewById(R.id.filterCarousel);
        footerLayout = view.findViewById(R.id.footerLayout);
        emptyText = view.findViewById(R.id.emptyText);
        // Reset so that the next successful response fills the filters again for this screen.
        mValues = null;

        jobList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new JobItemRecyclerViewAdapter(jobList, jobs, this);
        jobList.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Only one page request runs at a time, and none once the server has reported no
                // more pages.
                if (hasMore && task == null) {
                    // A null row shows the loading footer until the page arrives.
                    jobs.add(null);
                    adapter.itemInserted(jobs);
                    loadJobs(false);
                }
            }
        });

        filterCarousel.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        carouselAdapter = new JobFilterCarouselItemRecyclerViewAdapter(new ArrayList<JobFilterItem>(), this);
        filterCarousel.setAdapter(carouselAdapter);
        footerLayout.setVisibility(View.GONE);

        view.findViewById(R.id.filterButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter screen needs mValues, so the button does nothing until the first page
                // has brought the filters.
                if (mValues == null) {
                    return;
                }
                startActivityForResult(new Intent(getActivity(), JobFilterActivity.class), FILTER_REQUEST);
                getActivity().overridePendingTransition(R.anim.bottom_in_200ms, 0);
            }
        });
        loadJobs(true);
        return view;
    }

    /**
     * The filter screen edits mValues' items in place; its "statusArray" lists the picked ones.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILTER_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<JobFilterItem> picked = data.getParcelableArrayListExtra("statusArray");
            // mValues is set here because the button opens the filter screen only after it is
            // loaded. Matching uses indexOf, so JobFilterItem.equals decides. A filter absent from
            // statusArray, or every filter when the extra is missing, is cleared.
            for (JobFilterItem item : mValues) {
                int index = picked == null ? -1 : picked.indexOf(item);
                if (index == -1) {
                    clearFilter(item);
                } else {
                    item.status = picked.get(index).status;
                    item.selectedItems = picked.get(index).selectedItems;
                }
            }
            showFooter();
            loadJobs(true);
        }
    }

    public static void clearFilter(JobFilterItem item) {
        item.status = 0;
        if (item.selectedItems != null) {
            item.selectedItems.clear();
        }
    }

    /**
     * Only rows whose type is "item" (any case) count, and a ticked status or at least one chosen
     * value is enough; headers never count.
     */
    public static boolean isPicked(JobFilterItem item) {
        return "item".equalsIgnoreCase(item.type)
                && (item.status == 1 || (item.selectedItems != null && item.selectedItems.size() > 0));
    }

    /**
     * One chip per picked filter after the counting chip.
     */
    public void showFooter() {
        ArrayList<JobFilterItem> chips = new ArrayList<>();
        for (JobFilterItem item : mValues) {
            if (isPicked(item)) {
                chips.add(item);
            }
        }
        if (chips.isEmpty()) {
            footerLayout.setVisibility(View.GONE);
            return;
        }
        // The counting chip is built anew each time and its title holds the count: two picked
        // filters give the chips ["2", first, second].
        JobFilterItem total = new JobFilterItem();
        total.type = "total_filter";
        total.title = "" + chips.size();
        chips.add(0, total);
        carouselAdapter.refreshValues(chips);
        footerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Clears every filter and lists all jobs again.
     */
    public void hideFooter() {
        if (mValues != null) {
            for (JobFilterItem item : mValues) {
                clearFilter(item);
            }
        }
        footerLayout.setVisibility(View.GONE);
        loadJobs(true);
    }

    /**
     * A chip was removed: its filter is cleared and the list reloaded.
     */
    public void deleteFilter(JobFilterItem item, int position) {
        // The chip holds its own JobFilterItem, so the matching entry in mValues is found through
        // equals and cleared there.
        int index = mValues.indexOf(item);
        if (index != -1) {
            clearFilter(mValues.get(index));
        }
        loadJobs(true);
    }

    public void onJobItemClick(int position, JobItem item) {
        showJobDetails(getActivity(), item);
    }

    public void showHelpDialog(JobItem item) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.job_score_title)
                .setMessage(getString(R.string.job_score_help, item.score))
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Each non-empty field goes on its own line in this order, with source shown as "Via
     * <source>". For example, role "Driver" and salary "10k" with every other field missing give
     * the message "Driver\n10k" once trim drops the last newline.
     */
    public static void showJobDetails(Activity activity, JobItem item) {
        StringBuilder text = new StringBuilder();
        for (String line : new String[]{item.role, item.companyName, item.address, item.salary, item.jobType,
                item.exp, item.qualification, item.misc, item.source == null ? null : "Via " + item.source}) {
            if (line != null && !line.isEmpty()) {
                text.append(line).append('\n');
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(item.title)
                .setMessage(text.toString().trim())
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * The picked filters as the server reads them: each filter's title with its chosen values
     * (a ticked checkbox stands for its own title).
     */
    public static JSONArray pickedFilters() throws org.json.JSONException {
        // A "City" filter with the chosen values "Pune" and "Delhi" and a ticked "Remote" give
        // [{"title":"City","values":["Pune","Delhi"]},{"title":"Remote","values":["Remote"]}].
        JSONArray filters = new JSONArray();
        if (mValues != null) {
            for (JobFilterItem item : mValues) {
                if (isPicked(item)) {
                    JSONArray values = new JSONArray();
                    if (item.selectedItems != null && item.selectedItems.size() > 0) {
                        for (String value : item.selectedItems) {
                            values.put(value);
                        }
                    } else {
                        values.put(item.title);
                    }
                    filters.put(new JSONObject().put("title", item.title).put("values", values));
                }
            }
        }
        return filters;
    }

    public void loadJobs(boolean fromStart) {
        // A new request replaces the old one. Cancelling stops the old task's onPostExecute from
        // running, so its results never mix into the list.
        if (task != null) {
            task.cancel(true);
        }
        task = new JobsTask(fromStart);
        // THREAD_POOL_EXECUTOR keeps this request from queueing behind the app's other AsyncTasks,
        // which the default serial executor runs one at a time.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static JobFilterItem toFilterItem(JSONObject json) {
        JobFilterItem item = new JobFilterItem();
        item.type = json.optString("type");
        // Missing optional texts stay null and a missing count is 0. items becomes an empty list
        // when absent, and selectedItems always starts empty.
        item.subType = json.optString("subType", null);
        item.title = json.optString("title");
        item.hint = json.optString("hint", null);
        item.count = json.optInt("count");
        item.items = toList(json.optJSONArray("items"));
        item.selectedItems = new ArrayList<>();
        return item;
    }

    public static JobItem toJobItem(JSONObject json) {
        JobItem job = new JobItem();
        // Every absent field stays null, and showJobDetails skips null fields.
        job.role = json.optString("role", null);
        job.title = json.optString("title", null);
        job.companyName = json.optString("companyName", null);
        job.address = json.optString("address", null);
        job.salary = json.optString("salary", null);
        job.source = json.optString("source", null);
        job.category = json.optString("category", null);
        job.score = json.optString("score", null);
        job.jobType = json.optString("jobType", null);
        job.time = json.optString("time", null);
        job.exp = json.optString("exp", null);
        job.qualification = json.optString("qualification", null);
        job.misc = json.optString("misc", null);
        job.image = json.optString("image", null);
        return job;
    }

    private static ArrayList<String> toList(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    public class JobsTask extends AsyncTask<Void, Void, JSONObject> {

        public final boolean fromStart;
        public final int offset;

        public JobsTask(boolean fromStart) {
            this.fromStart = fromStart;
            // The offset counts only real jobs and skips the loading placeholder: 20 loaded jobs
            // plus the null row give offset 20. A load from the start always uses 0.
            int count = 0;
            for (JobItem job : jobs) {
                if (job != null) {
                    count++;
                }
            }
            offset = fromStart ? 0 : count;
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            try {
                ArrayList<CAServerParameter> params = new ArrayList<>();
                params.add(new CAServerParameter("filters", pickedFilters().toString()));
                params.add(new CAServerParameter("offset", String.valueOf(offset)));
                String result = CAServerInterface.callPHPActionSync(getActivity(), "getJobs", params);
                // Any failure, including a reply without a "success" object, returns null, and
                // onPostExecute treats that as a network error.
                return new JSONObject(result).getJSONObject("success");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // Cleared before the isAdded check, so a task that finishes after the fragment is gone
            // still lets the next load start.
            task = null;
            if (!isAdded()) {
                return;
            }
            // Removes the first placeholder row, including one left behind by a cancelled
            // load-more request.
            if (jobs.remove(null)) {
                adapter.itemRemove(jobs);
            }
            if (result != null) {
                // Filters are read only from the first successful response; later pages leave
                // mValues alone.
                if (mValues == null) {
                    mValues = new ArrayList<>();
                    JSONArray filters = result.optJSONArray("filters");
                    for (int i = 0; filters != null && i < filters.length(); i++) {
                        mValues.add(toFilterItem(filters.optJSONObject(i)));
                    }
                }
                // The list is cleared only once a response has arrived, so a failed reload keeps
                // the jobs already shown.
                if (fromStart) {
                    jobs.clear();
                }
                JSONArray list = result.optJSONArray("jobs");
                for (int i = 0; list != null && i < list.length(); i++) {
                    jobs.add(toJobItem(list.optJSONObject(i)));
                }
                // A missing flag reads as false and stops paging; a failed request leaves hasMore
                // as it was.
                hasMore = result.optBoolean("hasMore");
            }
            adapter.refreshAdapter(jobs);
            adapter.setLoaded();
            // The text is picked by outcome but shown only when the list is empty, so a failed
            // next page with jobs already on screen shows no message.
            emptyText.setText(result == null ? R.string.network_error_1 : R.string.no_jobs_found);
            emptyText.setVisibility(jobs.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
