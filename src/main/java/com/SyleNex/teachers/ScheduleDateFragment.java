/*
 * Lists the days handed in through the arguments and marks one with a radio icon. The host
 * activity is cast to DateClickListener and TitleChangeListener in onAttach, so it must implement
 * both before onCreateView runs. onCreateView then resets the title and wires one DayAdapter both
 * as the list's adapter and as its item click listener. A tap stores the position in
 * selectedIndex, redraws the rows so only that row shows the checked icon, and hands the position
 * and day text to the host.
 */
package com.SyleNex.teachers;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.SyleNex.course.advanced.call.TitleChangeListener;
import com.SyleNex.tasks.CAFragment;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

/**
 * The days that have free slots of the teacher ("dayList"), as a single-choice list; a picked day
 * goes to the host (DateClickListener), which shows that day's slots.
 */
public class ScheduleDateFragment extends CAFragment {
    public ListView listView;
    public ArrayList<String> days = new ArrayList<>();
    public DateClickListener dateClickListener;
    public TitleChangeListener titleChangeListener;
    /**
     * -1 means no day is picked yet, so every row starts unchecked.
     */
    public int selectedIndex = -1;

    public interface DateClickListener {
        void lauchTimeSlot(int position, String day);
    }

    @Deprecated
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // These casts throw ClassCastException if the activity does not implement the interface.
        dateClickListener = (DateClickListener) activity;
        titleChangeListener = (TitleChangeListener) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_slot_date, container, false);
        listView = rootView.findViewById(R.id.listview);
        // Without a "dayList" argument the list stays the empty one made when the fragment was
        // built.
        if (getArguments() != null && getArguments().getStringArrayList("dayList") != null) {
            days = getArguments().getStringArrayList("dayList");
        }
        titleChangeListener.setTitle(0, "");
        DayAdapter adapter = new DayAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        return rootView;
    }

    @Override
    public void pageScrollStateChanged() {

    }

    @Override
    public void setVisibility(boolean isVisible) {

    }

    public class DayAdapter extends ArrayAdapter<String> implements AdapterView.OnItemClickListener {

        public DayAdapter() {
            // The adapter is given the days list itself, so it shows whatever list that field held
            // when the adapter was made.
            super(getActivity(), R.layout.listitem_choose_datetime, days);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_choose_datetime, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.text)).setText(getItem(position));
            // The top divider is hidden on the first row only, so no line sits above the list.
            convertView.findViewById(R.id.dividerTop).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            ImageView radioImage = convertView.findViewById(R.id.radioImage);
            radioImage.setImageResource(position == selectedIndex ? R.drawable.ic_radio_button_checked_green_24dp
                    : R.drawable.ic_radio_button_unchecked_black_24dp);
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The pick is recorded before notifyDataSetChanged so that the redraw in getView sees
            // the new selection.
            selectedIndex = position;
            notifyDataSetChanged();
            dateClickListener.lauchTimeSlot(position, getItem(position));
        }
    }
}
