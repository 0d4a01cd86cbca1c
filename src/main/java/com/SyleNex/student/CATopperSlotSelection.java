/*
 * Builds a screen that shows time slots and a checkable topic list in one expandable list. A
 * background task parses the slot JSON and converts each GMT start and end time to local time. It
 * adds one "slotTime" group per slot to dataList, then one "topicItem" header group if any topics
 * exist. It fills topicsList with one unselected entry per topic and a final button entry. When
 * the task finishes it calls refreshList, which attaches the adapter; the adapter draws groups
 * from dataList and the topic group's children from topicsList, and each TopperSlotData object
 * holds its own checked state.
 */
package com.SyleNex.student;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CATopperSlotSelection extends CAActivity{

    ExpandableListView expandListView;
    private SlotExpandableAdapter adapter;
    private SlotLoaderTask slotLoaderTask ;
    /**
     * One map per group row, whose "itemType" key sets the row's group type; "slotTime" maps also
     * carry the local start and end times, and the "topicItem" map carries nothing else.
     */
    ArrayList<HashMap<String, String>> dataList;
    /**
     * Holds topicsList under the key "topicList"; getChildrenCount reads the size through this map
     * while other methods use topicsList directly, so both must stay the same list object.
     */
    HashMap<String, ArrayList<TopperSlotData>> topicsMap;
    ArrayList<TopperSlotData> topicsList;
    RelativeLayout backIcon;
    TextView slot1Time , slot2Time , slot3Time;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topper_student_slot);
        // The lists are created before the loader starts because doInBackground appends to them
        // from a pool thread.
        dataList =        new ArrayList<HashMap<String, String>>();
        topicsMap =        new HashMap<String, ArrayList<TopperSlotData>>();
        topicsList =        new ArrayList<TopperSlotData>();
        expandListView = (ExpandableListView)findViewById(R.id.expandListView);
        backIcon = (RelativeLayout) findViewById(R.id.backIcon);
        slot1Time = (TextView) findViewById(R.id.slot1Time);
        slot2Time = (TextView) findViewById(R.id.slot2Time);
        slot3Time = (TextView) findViewById(R.id.slot3Time);

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Cancels a loader still held in the field before a new one replaces it.
        if(slotLoaderTask != null){
            slotLoaderTask.cancel(true);
        }
        slotLoaderTask = new SlotLoaderTask();
        // executeOnExecutor runs the task on the given executor instead of the serial queue that
        // plain execute() uses.
        slotLoaderTask.executeOnExecutor(CAUtility.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fills dataList, topicsList and topicsMap off the main thread; onPostExecute ignores the
     * Boolean result and refreshes the list whatever the parse did.
     */
    public class SlotLoaderTask extends AsyncTask<Void, Void, Boolean > {

        @Override
        protected Boolean doInBackground(Void... voids) {
            Log.d("SlotSCreenNew", "Insied doInBack ");
            ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
            params.add(new CAServerParameter("teacher", "true"));
            params.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));

            // Fixed sample slot response; the parameters above are not sent anywhere
            String slotResponse = "{ \"success\": [{ \"slotStartTime\": \"2018-07-19 05:00:00\", \"slotEndTime\": \"2018-07-19 10:00:00\" }, { \"slotStartTime\": \"2018-07-20 06:00:00\", \"slotEndTime\": \"2018-07-20 19:00:00\" } ] }";
            try {
                JSONObject mainObj = new JSONObject(slotResponse);
                // optJSONArray returns null if "success" is missing or is not an array; the loop
                // then throws, the catch below swallows it, and onPostExecute still shows whatever
                // was added.
                JSONArray topperSlotList = mainObj.optJSONArray("success");
                for(int i = 0; i < topperSlotList.length(); i++) {
                    JSONObject slotObj = topperSlotList.getJSONObject(i);
                    Log.d("SlotSCreenNew", "Insied doInBack slotObj "+slotObj);
                    String slotStartTime = slotObj.getString("slotStartTime");
                    String slotEndTime = slotObj.getString("slotEndTime");
                    Log.d("SlotSCreenNew", "Insied doInBack slotStartTime "+slotStartTime + " ; " + slotEndTime);
                    // Each GMT timestamp is converted by CAUtility before display, so the row
                    // shows device-local times.
                    String localSlotStartTime = CAUtility.getLocalDateTimeFromGMT(slotStartTime);
                    String localSlotEndTime =   CAUtility.getLocalDateTimeFromGMT(slotEndTime);
                    Log.d("SlotSCreenNew", "Insied doInBack localSlotStartTime "+localSlotStartTime + " ; "+localSlotEndTime);
                    HashMap<String, String> item = new HashMap<String, String>();
                    item.put("itemType", "slotTime");
                    item.put("slotStartTime", localSlotStartTime);
                    item.put("slotEndTime", localSlotEndTime);


                    dataList.add(item);
                    Log.d("SlotSCreenNew", "DataList is "+ dataList);
                }

                String topicsListData = fetchTopicsJson();
                Log.d("SlotSCreenNew", "topicsList is "+ topicsListData);

                JSONArray topicsArrayObj = new JSONObject(topicsListData).optJSONArray("success");

                // The header group goes after all the slot groups; with the two sample slots it
                // lands at group position 2.
                if(topicsArrayObj != null && topicsArrayObj.length() >0) {
                    HashMap<String, String> topicHeaderItem = new HashMap<String, String>();
                    topicHeaderItem.put("itemType", "topicItem");
                    dataList.add(topicHeaderItem);
                }
                // With the five sample topics this adds five unselected topic entries, and
                // topicsList ends with six items once the submit entry below is added.
                for(int j = 0; j < topicsArrayObj.length(); j++) {
                    JSONObject topicObj = topicsArrayObj.getJSONObject(j);
                    Log.d("SlotSCreenNew", "topicObjis "+topicObj);
                    String topicStr = topicObj.getString("topic");
                    TopperSlotData oneItem = new TopperSlotData();
                    oneItem.isSelected = false;
                    oneItem.topics = topicStr;
                    // isButton is stored as the string "false" or "true"; getChildType treats
                    // exactly "false" as a topic row and anything else as the button row.
                    oneItem.isButton = "false";
                    Log.d("SlotSCreenNew", j+"TopperSlotData "+oneItem);
                    topicsList.add(oneItem);
                }
                // Trailing entry rendered as the submit button
                TopperSlotData submitItem = new TopperSlotData();
                submitItem.isButton = "true";
                topicsList.add(submitItem);
                Log.d("SlotSCreenNew", "topicsArrayList size is "+topicsList.size());
                Log.d("SlotSCreenNew", "topicsArrayList is "+topicsList);

                // Stored here so getChildrenCount can read the child count; the map holds the same
                // list object as topicsList.
                topicsMap.put("topicList",topicsList);

            }catch(Exception e){
                // Parse errors are printed only in debug mode, and lists that are partly filled
                // stay as they are.
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            // Always returns false.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aVoid) {
            Log.d("SlotSCreenNew", "OnPOstExec");
            // Runs on the main thread, so the adapter can be created or notified here.
            refreshList();
        }
    }

    /**
     * Returns topics JSON in the same {"success": [...]} shape the loader parses, with each entry
     * holding a "topic" string.
     */
    private String fetchTopicsJson(){
        ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
        params.add(new CAServerParameter("teacher", "true"));
        params.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
        // Fixed sample topics response; the parameters above are not sent anywhere
        String resultJson = "{ \"success\": [{ \"topic\": \"Topic 1\" }, { \"topic\": \"Topic 12\" }, { \"topic\": \"Topic 13\" }, { \"topic\": \"Topic 14\" }, { \"topic\": \"Topic 16\" } ] }";
        return resultJson;

    }

    /**
     * The first call creates the adapter, registers it as the child-click listener and expands
     * group 0; later calls only notify it. Group 0 is the first slot row when any slot parsed, so
     * the topic group at the end starts collapsed.
     */
    private void refreshList(){
        if(adapter == null) {
            adapter = new SlotExpandableAdapter();
            expandListView.setAdapter(adapter);
            expandListView.setOnChildClickListener(adapter);
            expandListView.expandGroup(0);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Slot groups have no children; only the "topicItem" group shows topicsList as children. The
     * type methods return values that must stay below getGroupTypeCount and getChildTypeCount,
     * because the list view recycles convertView by type and each helper casts the tag to its own
     * holder.
     */
    public class SlotExpandableAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener {
        private int selectedCount;


        /**
         * Returns null for any group other than the topic header; getChildType and onChildClick
         * use the result without a null check and depend on only the topic group having children.
         */
        @Override
        public TopperSlotData getChild(int groupPosition, int childPosition) {
            Log.d("SlotSCreenNew", "getChildgetChild itemType "+groupPosition +" ; "+ childPosition);
            String itemType = dataList.get(groupPosition).get("itemType");
            Log.d("SlotSCreenNew", "getChildgetChild itemType "+groupPosition +" ; "+ itemType);
            if(itemType.equals("topicItem")) {
                ArrayList<TopperSlotData> dataChild = topicsList;
                TopperSlotData testDatachild = dataChild.get(childPosition);

                return testDatachild;
            }
            return null;
        }

        public HashMap<String, String> getGroup(int groupPosition) {
            return (HashMap<String, String>) dataList.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // A HashMap's hash code comes from its contents, so groups with equal maps get equal
            // ids; hasStableIds returns false, so the list view does not rely on them.
            HashMap<String, String> data = getGroup(groupPosition);
            return data.hashCode();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ignores groupPosition, since the topic group is the only group with children.
            TopperSlotData data = topicsList.get(childPosition);
            return data.hashCode();

        }


        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Type 0 ("slotTime") and type 2 (any other itemType) both use the slot layout; only
            // type 1 uses the header layout.
            int type = getGroupType(groupPosition);
            try {
                if (type == 0) {
                    return getSlotGroupView(groupPosition, convertView, parent, isExpanded);
                } else if (type == 1) {
                    return getTopicHeaderView(groupPosition, convertView, parent, isExpanded);
                } else {
                    return getSlotGroupView(groupPosition, convertView, parent, isExpanded);
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Topic entries get the checkbox row and the trailing entry gets the submit row;
            // recycling by child type keeps each layout's views going to the matching helper.
            int type = getChildType(groupPosition, childPosition);
            try {
                if (type == 0) {
                    return getTopicView(groupPosition, childPosition, convertView, parent);
                } else if (type == 1) {
                    return getSubmitButtonView(groupPosition, childPosition, convertView, parent);
                } else {
                    return getTopicView(groupPosition, childPosition, convertView, parent);
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            Log.d("SlotSCreenNew", "getChildrenCount "+groupPosition);
            String itemType = dataList.get(groupPosition).get("itemType");
            Log.d("SlotSCreenNew", "getChildrenCount itemType "+groupPosition +" ; "+ itemType);
            // The count includes the submit entry, so five topics give six children.
            if(itemType.equals("topicItem")) {
                return topicsMap.get("topicList").size();
            }
            return 0;
        }

        @Override
        public int getGroupCount() {
            Log.d("SlotSCreenNew", "getGroupCount "+dataList.size());
            return dataList.size();
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }


        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
            // A click only clears an existing selection
            TopperSlotData child = getChild(groupPosition, childPosition);
            // child is the same instance held in topicsList, so the set call below stores the
            // object back at its own index.
            if (child.isSelected) {
                child.isSelected = false;
                selectedCount--;
                topicsMap.get("topicList").set(childPosition, child);
                SlotExpandableAdapter.this.notifyDataSetChanged();
            }

            // Returning false lets the list view carry on with its default click handling.
            return false;
        }

        /**
         * Uses the view-holder pattern: a new row is inflated, its font is resized on tablets and
         * it is tagged with its holder, while a recycled row reuses the tag.
         */
        private View getSlotGroupView(final int groupPosition, View convertView, ViewGroup parent, boolean isExpanded) throws JSONException{

            final SlotHolder holder;
            if(convertView == null){
                Log.d("SlotSCreenNew", "Inside getSlotView iff ");
                convertView = getLayoutInflater().inflate(R.layout.listitem_topper_slot_availability, parent, false);
                if(CAUtility.isTablet(getApplicationContext())) {
                    CAUtility.setFontSizeToAllTextView(getApplicationContext(), convertView);
                }
                holder = new SlotHolder(convertView);
                convertView.setTag(holder);
            } else{
                Log.d("SlotSCreenNew", "Inside getSlotView Else ");
                holder = (SlotHolder) convertView.getTag();
            }

            HashMap<String, String> currentItem = getGroup(groupPosition);
            holder.slotTitle.setText(currentItem.get("slotStartTime") + " - " + currentItem.get("slotEndTime"));

            // The two buttons swap visibility only in this row's views; nothing is written to
            // dataList, so a recycled row keeps the visibility it was last left with.
            holder.markAvailableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.markAvailableButton.setVisibility(View.GONE);
                    holder.markUnavailableButton.setVisibility(View.VISIBLE);
                }
            });

            holder.markUnavailableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.markAvailableButton.setVisibility(View.VISIBLE);
                    holder.markUnavailableButton.setVisibility(View.GONE);
                }
            });


            return convertView;
        }

        /**
         * Shows the fixed "My Topics" title, hides the count, and shows the up arrow when the
         * group is expanded and the down arrow when it is collapsed.
         */
        private View getTopicHeaderView(int groupPosition, View convertView, ViewGroup parent, boolean isExpanded) throws JSONException{
            final HeaderHolder holder;
            if(convertView == null){
                Log.d("SlotSCreenNew", "Inside getSlotView iff ");
                convertView = getLayoutInflater().inflate(R.layout.listitem_slot_date, parent, false);
                if(CAUtility.isTablet(getApplicationContext())) {
                    CAUtility.setFontSizeToAllTextView(getApplicationContext(), convertView);
                }
                holder = new HeaderHolder(convertView);
                convertView.setTag(holder);
            } else{
                Log.d("SlotSCreenNew", "Inside getSlotView Else ");
                holder = (HeaderHolder) convertView.getTag();
            }

            HashMap<String, String> currentItem = getGroup(groupPosition);
            holder.topicCount.setVisibility(View.GONE);
            if(isExpanded) {
                holder.expandIndicator.setImageResource(R.drawable.ic_arrow_drop_up_black_24dp);
            }else {
                holder.expandIndicator.setImageResource(R.drawable.ic_arrow_drop_down_black_24dp);
            }
            holder.headerTitle.setText("My Topics");
            return convertView;
        }

        private View getTopicView(final int groupPosition, final int childPosition, View convertView, ViewGroup parent) throws JSONException {
            final TopicHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.listitem_topper_topic, parent, false);
                holder = new TopicHolder(convertView);
                // The typeface is applied only when a row is first inflated and only if Defaults
                // returns one; recycled rows already have it.
                Typeface typeface = Defaults.getSpecialLanguageTypeface(CATopperSlotSelection.this);
                if (typeface != null) {
                    CAUtility.setFontToAllTextView(CATopperSlotSelection.this, convertView, typeface);
                }
                convertView.setTag(holder);
            } else {
                holder = (TopicHolder) convertView.getTag();
            }
            // Non-null here because this helper is only reached for children of the topic group.
            TopperSlotData topic = getChild(groupPosition, childPosition);
            // Detach the listener so restoring the checked state doesn't trigger it
            holder.topicCheckBox.setOnCheckedChangeListener(null);
            if(topic.isSelected ){
                holder.topicCheckBox.setChecked(true);
            } else {
                holder.topicCheckBox.setChecked(false);
            }
            holder.topicText.setText(topic.topics);
            // The new listener writes the checked state into the shared TopperSlotData, so the row
            // shows it again whenever it binds that topic.
            holder.topicCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        topic.isSelected = true;
                    } else {
                        topic.isSelected = false;
                    }
                    topicsList.set(childPosition, topic);
                }

            });

            return convertView;
        }
        private View getSubmitButtonView(int groupPosition, int childPosition, View convertView, ViewGroup parent) throws JSONException{

            final SubmitButtonHolder holder;
            if(convertView == null){
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.listitem_submit_button, parent, false);

                holder = new SubmitButtonHolder(convertView);
                Typeface typeface = Defaults.getSpecialLanguageTypeface(CATopperSlotSelection.this);
                if (typeface != null){
                    CAUtility.setFontToAllTextView(CATopperSlotSelection.this, convertView, typeface);
                }
                convertView.setTag(holder);
            } else{
                holder = (SubmitButtonHolder) convertView.getTag();

            }
            // The listener is set again on each bind; clicking it only writes a log line.
            holder.submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("Submit", "Topics submitted ");
                }
            });

            return convertView;
        }


        @Override
        public int getGroupType(int groupPosition) {
            // Maps "slotTime" to 0, "topicItem" to 1 and anything else to 2, which keeps every
            // value below the count of 3 given by getGroupTypeCount.
            String itemType = getGroup(groupPosition).get("itemType");
            Log.d("SlotSCreenNew", "getGroupType "+groupPosition + " ; "+ itemType);
            if(itemType.equals("slotTime")){
                return 0;
            } else if(itemType.equals("topicItem")) {
                return 1;
            } else{
                return 2;
            }
        }

        @Override
        public int getGroupTypeCount() {
            return 3;
        }



        @Override
        public int getChildTypeCount() {
            return 2;
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            // Returns 0 for topic entries and 1 for the submit entry, both below the count of 2
            // given by getChildTypeCount.
            TopperSlotData child = getChild(groupPosition, childPosition);
            if(child.isButton.equals("false")){
                return 0;
            } else{
                return 1;
            }
        }


        /**
         * Caches the header row's title, count and arrow views, so rebinding a row skips
         * findViewById.
         */
        public class HeaderHolder{
            TextView headerTitle;
            TextView topicCount;
            ImageView expandIndicator;
            HeaderHolder(View v){
                headerTitle = (TextView) v.findViewById(R.id.title);
                topicCount = (TextView) v.findViewById(R.id.count);
                expandIndicator = (ImageView) v.findViewById(R.id.indicator);
            }
        }

        public class SlotHolder {
            TextView slotTitle;
            Button markAvailableButton;
            Button markUnavailableButton;
            SlotHolder(View v) {
                slotTitle = (TextView) v.findViewById(R.id.slotTitle);
                markAvailableButton = (Button) v.findViewById(R.id.markAvailableButton);
                markUnavailableButton = (Button) v.findViewById(R.id.markUnavailableButton);
            }
        }

        public class TopicHolder{
            TextView topicText;
            CheckBox topicCheckBox;
            TopicHolder(View v){
                topicText = (TextView) v.findViewById(R.id.title);
                topicCheckBox = (CheckBox) v.findViewById(R.id.checkBox);
            }
        }
        public class SubmitButtonHolder{
            TextView submitButton;
            SubmitButtonHolder(View v){
                submitButton = (TextView) v.findViewById(R.id.submitTopic);
            }
        }

    }
}
