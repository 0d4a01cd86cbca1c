/*
 * Lists today and the next six days as labels showing the weekday and an ordinal day, and dims and
 * disables any day whose entry in the host's availability list is not "true". DateLoadTask fills
 * dateLabels and dateMillis together, then setupAdapter binds them to the ListView through
 * DateAdapter, which also handles clicks. A tap records the selected row, redraws the radio
 * buttons, and passes the row position and that day's millisecond time to the host through
 * DateClickListener. The host activity must implement both DateClickListener and
 * TitleChangeListener.
 */
package com.SyleNex.course.advanced.call;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.common.CAUtility;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.CAFragment;
import com.helloenglish.ielts.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ScheduleDateFragment extends CAFragment {
    /**
     * dateLabels and dateMillis share indexes, so entry n of each describes the same day.
     */
    public ArrayList<String> dateLabels;
    public ArrayList<Long> dateMillis;
    public ListView listView;
    public SwipeRefreshLayout refreshLayout;
    public RelativeLayout loadingLayout;
    public DateLoadTask loadTask;
    public DateClickListener dateClickListener;
    public TitleChangeListener titleListener;
    /**
     * Comes from the fragment arguments and is indexed by row position, so it needs an entry for
     * each of the seven rows.
     */
    public ArrayList<String> availabilityList;
    /**
     * The row whose radio button shows as checked. It is -1 until the first tap, so no row starts
     * checked.
     */
    public int selectedIndex = -1;

    /**
     * Callback invoked when the user picks a date.
     */
    public interface DateClickListener {
        void lauchTimeSlot(int position, long date);
    }

    @Deprecated
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the cast fails, the exception is only printed and the listeners stay null, while
        // onCreateView calls setTitle on titleListener without checking.
        try {
            dateClickListener = (DateClickListener) activity;
            titleListener = ((TitleChangeListener) activity);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater mInflater = LayoutInflater.from(container.getContext());
        View rootView = mInflater.inflate(R.layout.fragment_schedule_date, container, false);
        //Setup view IDs.
        titleListener.setTitle(0, "");
        listView = rootView.findViewById(R.id.listview);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        refreshLayout = rootView.findViewById(R.id.pullToRefreshInLoading);
        // Posted so that setRefreshing runs after the view has been attached.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        loadingLayout.setVisibility(View.GONE);

        Bundle bundle = getArguments();
        if(bundle != null) {
            if(bundle.containsKey("availabilityList")) {
                availabilityList = bundle.getStringArrayList("availabilityList");
            }
        }

        dateLabels = new ArrayList<>();
        dateMillis = new ArrayList<>();
        // When the view is recreated, the earlier task is cancelled before a new one starts on the
        // fresh lists.
        if(loadTask != null) {
           loadTask.cancel(true);
        }
        loadTask = new DateLoadTask();
        // From API 11 the task runs on the thread pool instead of the default serial executor.
        if (Build.VERSION.SDK_INT >= 11) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadTask.execute();
        }

        return rootView;
    }

    /**
     * Last-digit suffix rule, with 11 to 13 taking 'th', and a weekday prefix added.
     */
    public final SimpleDateFormat getOrdinalDateFormat(int day) {
        //first set the default
        SimpleDateFormat dateFormat = new SimpleDateFormat("E, d'th' MMMM yyyy", Locale.US);
        // Worked cases: 12 maps to 0 and keeps th, 2 and 22 give nd, and 30 gives 0 and th.
        switch (day >= 11 && day <= 13 ? 0 : day % 10) {
            case 1:
                dateFormat = new SimpleDateFormat("E, d'st' MMMM yyyy", Locale.US);
                break;
            case 2:
                dateFormat = new SimpleDateFormat("E, d'nd' MMMM yyyy", Locale.US);
                break;
            case 3:
                dateFormat = new SimpleDateFormat("E, d'rd' MMMM yyyy", Locale.US);
                break;
        }
        return dateFormat;
    }

    public class DateLoadTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        public Boolean doInBackground(Void... voids) {
            if(isCancelled())
                return false;
            //get current date
            Calendar now = Calendar.getInstance();
            // Each stored time keeps the current time of day and only the date advances, so the
            // times are not midnight.
            dateMillis.add(now.getTime().getTime());
            int day = now.get(Calendar.DAY_OF_MONTH);
            String date = getOrdinalDateFormat(day).format(now.getTime());
            dateLabels.add(date);

            // Six more days are added, giving seven rows. Calendar.add rolls over months and
            // years, so the day after the 31st gets a 1st label.
            for (int count = 6; count > 0; count--) {
                now.add(Calendar.DATE, 1);
                dateMillis.add(now.getTime().getTime());
                day = now.get(Calendar.DAY_OF_MONTH);
                date = getOrdinalDateFormat(day).format(now.getTime());
                dateLabels.add(date);
            }
            return true;
        }

        @Override
        public void onCancelled(Boolean status) {
            loadingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadingLayout.setVisibility(View.GONE);
                    } catch (Exception e) {
                        // ignored
                    }
                }
            }, 500);
        }

        @Override
        public void onPostExecute(Boolean status) {
            loadingLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadingLayout.setVisibility(View.GONE);
                    } catch (Exception e) {
                        // ignored
                    }
                }
            }, 500);
            // doInBackground returns false only after cancellation, and a cancelled task goes to
            // onCancelled instead, so this branch runs whenever onPostExecute does.
            if (status) {
                setupAdapter();
            }
        }
    }

    public final void setupAdapter() {
        // The adapter also serves as the click listener, so a click can update the selection and
        // redraw the rows.
        DateAdapter dateAdapter = new DateAdapter();
        listView.setAdapter(dateAdapter);
        listView.setOnItemClickListener(dateAdapter);
    }

    @Override
    public void pageScrollStateChanged() {

    }

    @Override
    public void setVisibility(boolean fragmentVisible) {

    }

    public class DateAdapter extends ArrayAdapter<String> implements AdapterView.OnItemClickListener {

        public DateAdapter() {
            // dateLabels is the backing list, so getItem(position) returns that day's label, while
            // getView inflates its own row layout.
            super(getActivity(), R.layout.listitem_choose_buycoins, getDateLabels());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RelativeLayout row;
            //inflate view layout if null for reused view.
            if (convertView == null) {
                row = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.listitem_choose_datetime, parent, false);
            } else {
                row = (RelativeLayout) convertView;
            }
            TextView date = row.findViewById(R.id.text);
            date.setText(getItem(position));
            View dividerView = row.findViewById(R.id.dividerTop);
            // The top divider is hidden on the first row only.
            if(position == 0) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
            ImageView radioImage = row.findViewById(R.id.radioImage);
            if(isEnabled(position)) {
                date.setAlpha(1.0f);
                radioImage.setAlpha(1.0f);
            } else {
                date.setAlpha(0.3f);
                radioImage.setAlpha(0.3f);
            }
            // This branch always sets the radio's alpha and overrides the availability dimming
            // above, so the radio reflects only the selection while the text reflects
            // availability.
            if(position == getSelectedIndex()) {
                radioImage.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                radioImage.setAlpha(1.0f);
            } else {
                radioImage.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                radioImage.setAlpha(0.3f);
            }
            Typeface typeface = Defaults.getSpecialLanguageTypeface(getContext());
            if(typeface != null){
                CAUtility.setFontToAllTextView(getActivity(), row, typeface);
            }
            return row;
        }

        @Override
        public boolean isEnabled(int position) {
            // The entry is compared as a string, so anything other than "true", including null,
            // disables the row, and ListView ignores taps on disabled rows.
            return "true".equals(getAvailabilityList().get(position));
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            setSelectedIndex(position);
            // Redraws the visible rows so the checked radio moves to the tapped position before
            // the host swaps fragments.
            notifyDataSetChanged();
            // Passes the day's stored millisecond time, which still carries the current time of
            // day.
            dateClickListener.lauchTimeSlot(position, getDateMillis().get(position));
        }
    }

    private ArrayList<String> getAvailabilityList() {
        return availabilityList;
    }

    private ArrayList<String> getDateLabels() {
        return dateLabels;
    }

    private ArrayList<Long> getDateMillis() {
        return dateMillis;
    }

    private int getSelectedIndex() {
        return selectedIndex;
    }

    private void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
