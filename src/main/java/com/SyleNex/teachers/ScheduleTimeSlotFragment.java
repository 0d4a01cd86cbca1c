/*
 * Shows a list of teacher time slots handed in through the fragment arguments and lets the user
 * pick one. onCreateView reads the slots and a title date, sends the title to the host, and binds
 * a SlotAdapter that both draws the rows and handles clicks. The adapter and the fragment share
 * the slots list and selectedIndex. A click stores the position, redraws the list so only that row
 * shows a checked radio image, and passes the chosen slot to the host's TimeSelectListener.
 */
package com.SyleNex.teachers;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.course.advanced.call.TitleChangeListener;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.CAFragment;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

public class ScheduleTimeSlotFragment extends CAFragment {
    public ListView listView;
    public Activity hostActivity;
    public ArrayList<TeacherSlotData> slots;
    public String date;
    public TitleChangeListener titleChangeListener;
    public TimeSelectListener timeSelectListener;
    /**
     * Position of the chosen row; -1 means nothing is chosen, which leaves every radio image
     * unchecked.
     */
    public int selectedIndex=-1;
    public DailyTask dailyTask;

    public ScheduleTimeSlotFragment(){

    }

    /**
     * One adapter instance is both the list's data source and its click listener, so clicking and
     * drawing read the same selectedIndex.
     */
    public final void bindAdapter(){
        SlotAdapter slotAdapter=new SlotAdapter();
        listView.setAdapter(slotAdapter);
        listView.setOnItemClickListener(slotAdapter);
    }

    @Deprecated
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host is expected to implement both interfaces; if a cast fails the exception is
            // only printed, and timeSelectListener may stay null, which onItemClick checks before
            // use.
            titleChangeListener=(TitleChangeListener)activity;
            timeSelectListener=(TimeSelectListener)activity;

        }
        catch (ClassCastException e){
            e.printStackTrace();

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater localInflater = LayoutInflater.from(container.getContext());
        View slotDateView = localInflater.inflate(R.layout.fragment_slot_date, container, false);
        hostActivity=getActivity();
        listView= slotDateView.findViewById(R.id.listview);
        dailyTask=new DailyTask(hostActivity);
        // Starts as an empty list so the adapter has something to count when the arguments carry
        // no "timeslot" key.
        slots=new ArrayList<>();
        Bundle bundle=getArguments();
        if(bundle!=null){
            if(bundle.containsKey("timeslot")) {
                slots = bundle.getParcelableArrayList("timeslot");
            }
           // Without a "date" entry the title falls back to "Choose time slot"; with no arguments
           // at all, date stays null.
           date= bundle.getString("date","Choose time slot");
        }
        titleChangeListener.setTitle(1,date);
        bindAdapter();
        // Screen-name tracking is sent only while the fragment is attached to its activity.
        if(isAdded()) {
            CAAnalyticsUtility.sendScreenName(getActivity(),"TeacherSlotSelectionTime");
        }

        return slotDateView;
    }

    @Override
    public void pageScrollStateChanged() {

    }

    @Override
    public void setVisibility(boolean isVisible) {

    }

    /**
     * Implemented by the host activity to receive the slot the user taps.
     */
    public interface TimeSelectListener{
        void timeSelect(TeacherSlotData slotData);
    }

    public class SlotAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
        @Override
        public int getCount() {
            return slots.size();
        }

        @Override
        public TeacherSlotData getItem(int position) {
            return slots.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids come from the slot object's hashCode rather than from its position.
            return slots.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row is inflated only when there is no recycled view; its child views are cached in
            // a ViewHolder stored as the tag, so reused rows skip the findViewById lookups.
            if(convertView==null){
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.listitem_choose_datetime, parent, false);
                viewHolder=new ViewHolder();
                viewHolder.timeLabel=(TextView) convertView.findViewById(R.id.text);
                viewHolder.radioButton=(ImageView) convertView.findViewById(R.id.radioImage);
                viewHolder.dividerView=convertView.findViewById(R.id.dividerTop);
                // The special typeface is applied only at inflation, and recycled rows keep it
                // from then on.
                Typeface specialCharTypeface= Defaults.getSpecialLanguageTypeface(getContext());
                if(specialCharTypeface !=null)
                    CAUtility.setFontToAllTextView(hostActivity,convertView,specialCharTypeface);

                convertView.setTag(viewHolder);
            }
            else{
                viewHolder=(ViewHolder)convertView.getTag();
            }
            TeacherSlotData data=getItem(position);
            viewHolder.timeLabel.setText(data.slotStartTimeLocal+" - "+data.slotEndTimeLocal);
            // The top divider is hidden on row 0 only, so the list does not start with a line;
            // rows 1 and onward show it.
            if(position==0)
                viewHolder.dividerView.setVisibility(View.GONE);
            else
                viewHolder.dividerView.setVisibility(View.VISIBLE);
            // Every bind resets the image because a recycled row may have been the checked one;
            // the chosen row gets the checked icon at full opacity and every other row the
            // unchecked icon at 0.54.
            if(position==selectedIndex) {
                viewHolder.radioButton.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                viewHolder.radioButton.setAlpha(1f);
            }
            else {
                viewHolder.radioButton.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                viewHolder.radioButton.setAlpha(0.54f);
            }
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedIndex=position;
            // Redrawing all rows is what clears the previously chosen row's checked icon.
            notifyDataSetChanged();
            if(timeSelectListener!=null)
                timeSelectListener.timeSelect(getItem(position));
        }

        public class ViewHolder{
            public TextView timeLabel;
            public ImageView radioButton;
            public View dividerView;
        }
    }
}
