/*
 * Shows a fixed list of five twenty-minute time slots and opens TeacherChatTopicSelection when any
 * of them is tapped. SlotAdapter serves as both the list's adapter and its click listener, and
 * each row's text is computed from its position alone, with no backing data.
 */
package com.SyleNex.teachers;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.helloenglish.ielts.R;

public class CATeacherSlotsActivity extends CAActivity {
    public ListView slotList;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the slide used when TeacherChatTopicSelection opens; the back icon
        // runs this too.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_slot_list);

        slotList = (ListView) findViewById(R.id.slotList);

        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        SlotAdapter adapter = new SlotAdapter();
        slotList.setAdapter(adapter);
        slotList.setOnItemClickListener(adapter);
    }

    public class SlotAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            // The count is fixed, so the list always shows five rows; getItem and getItemId return
            // no real data.
            return 5;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Rows are inflated once and their views cached in a ViewHolder on the tag, so
            // recycled rows skip the view lookups.
            if(null == view) {
                holder = new ViewHolder();
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.teacher_slot_item, viewGroup, false);
                holder.timeText = (TextView) view.findViewById(R.id.timeText);
                holder.creditText = (TextView) view.findViewById(R.id.creditText);
                holder.priceLayout = (LinearLayout) view.findViewById(R.id.priceLayout);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The hour is (position + 1) * 2: position 0 gives "2:00 PM - 2:20 PM" and position 4
            // gives "10:00 PM - 10:20 PM". creditText is never set, and the price row is hidden.
            i = i+1;
            i = i*2;
            String time = i + ":00 PM - " + i + ":20 PM";
            holder.timeText.setText(time);
            holder.priceLayout.setVisibility(View.GONE);

            return view;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Whichever row is tapped, the same screen opens with an empty bundle, so no slot
            // choice is passed on.
            Bundle bundle = new Bundle();
            Intent intent = new Intent(CATeacherSlotsActivity.this, TeacherChatTopicSelection.class);
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }

        public class ViewHolder {
            public TextView timeText;
            public TextView creditText;
            public LinearLayout priceLayout;
        }
    }
}
