/*
 * Shows a list of session credit records under a balance line, loading them off the main thread.
 * onCreate binds the views and calls loadHistory, which checks connectivity and starts a
 * LoadHistoryTask. The task fills the shared history list and reads the balance from
 * CAUtility.getUserCreditsDetails. onPostExecute then sets the balance text and calls
 * refreshHistoryList, which gives HistoryAdapter a copy of history. The adapter picks one of three
 * row layouts from each map's TYPE key and expands or collapses a row when it is tapped, while
 * onClick handles the back icon and the retry button.
 */
package com.SyleNex.student;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.helloenglish.ielts.R;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to show credit history items to the user.
 */
public class CATopperSessionHistory extends CAActivity implements View.OnTouchListener, View.OnClickListener {

    /**
     * tryAgain reloads through onClick; buy is hidden in onCreate and gets no listener here.
     */
    public Button tryAgain, buy;
    public RelativeLayout backIcon, progressLayout;
    public TextView balanceText;
    public RelativeLayout tryAgainLayout;
    public RelativeLayout listLayout;
    public ImageView settingIcon;
    /**
     * Rows come from a HistoryAdapter that is created on the first refresh and reused after that.
     */
    public ListView balanceList;

    /**
     * Each map is one row, keyed by upper-case field names plus TYPE and STATE. The background
     * task appends to this list, and the adapter copies it on each refresh.
     */
    public ArrayList<HashMap<String,String>> history;

    /**
     * Holds the balance last read by the task; it is shown only when the task succeeds.
     */
    public float credits = 0;
    /**
     * Keeps the running load so that a new request can cancel it first.
     */
    public LoadHistoryTask loadTask;
    public TextView titleText;

    /**
     * Load the user session history and reflect the changes over viewlayout.
     */
    public final void loadHistory() {
        // A fresh list is made before any load, so rows from an earlier attempt are dropped even
        // when the device is offline.
        history = new ArrayList<HashMap<String,String>>();
        if(CAUtility.isConnectedToInternet(this)) {
            tryAgainLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            // A load still in flight is cancelled so that only the newest task's result gets
            // displayed.
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            loadTask = new LoadHistoryTask();
            // Runs on CAUtility's pool executor rather than the default serial one, so this load
            // does not queue behind other AsyncTasks.
            loadTask.executeOnExecutor(CAUtility.THREAD_POOL_EXECUTOR);
        }
        else {
            // Offline case: the retry panel is shown, the list and spinner are hidden, and no task
            // is started.
            tryAgainLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            CAUtility.showToast(getString(R.string.network_error_1));
        }
    }

    /**
     * Format the time according to given string supplied as argument into a human readable text
     * of type '5 hours ago' or 'yesterday' etc
     *
     * @param timeString Exact time of the given item. as per server format "yyyy-MM-dd HH:mm:ss"
     * @return A human readable time difference between @param timeString and the current time.
     */
    public final String formatRelativeTime(final String timeString) {
        // Input that CAUtility.isValidString rejects, such as an empty CREATED_AT, is returned
        // unchanged.
        String type = timeString;
        if(CAUtility.isValidString(timeString)) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date dateCreated = null;
            try {
                // The stored time is read as GMT, so the same text maps to the same instant
                // whatever the device's time zone.
                df.setTimeZone(TimeZone.getTimeZone("GMT"));
                dateCreated = df.parse(type);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Locale currentLocale = Locale.getDefault();
            // The default locale is switched to US only for this call, so the phrase (for example
            // "5 hours ago") comes out in English; the previous locale is restored right after.
            Locale.setDefault(Locale.US);
            // MINUTE_IN_MILLIS as the minimum resolution means minutes are the smallest unit in
            // the result.
            CharSequence date = DateUtils.getRelativeTimeSpanString(dateCreated.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
            Locale.setDefault(currentLocale);
            type = date.toString();
        }
        return type;
    }

    /**
     * Refresh the history list to reflect changes in history list variable
     */
    public final void refreshHistoryList() {
        // Reflect the changes
        HistoryAdapter adapter = (HistoryAdapter) balanceList.getAdapter();;
        // After the first load the existing adapter is kept, and replaceItems copies the new list
        // into it.
        if(adapter != null) {
            adapter.replaceItems(history);
        }
        else {
            // On the first load a single adapter serves as both the data source and the row click
            // listener.
            adapter = new HistoryAdapter(history);
            balanceList.setAdapter(adapter);
            balanceList.setOnItemClickListener(adapter);
        }
        // Only the retry button is hidden here; loadHistory already hid its surrounding layout
        // before starting the task.
        listLayout.setVisibility(View.VISIBLE);
        tryAgain.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit animation with the left_in/right_out pair.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credits_history);

        // Initialize the references of the views
        listLayout = (RelativeLayout) findViewById(R.id.listLayout);
        tryAgainLayout = (RelativeLayout) findViewById(R.id.tryAgainLayout);
        tryAgain = (Button) findViewById(R.id.tryAgain);
        balanceList = (ListView)findViewById(R.id.balanceList);
        balanceText = (TextView) findViewById(R.id.balanceText);
        backIcon = (RelativeLayout) findViewById(R.id.backIcon);
        progressLayout = (RelativeLayout) findViewById(R.id.progressBar);
        buy = (Button) findViewById(R.id.buy);
        titleText = (TextView) findViewById(R.id.title);
        // The buy button and the settings icon are not used on this screen.
        buy.setVisibility(View.GONE);
        settingIcon = (ImageView) findViewById(R.id.settingIcon);
        backIcon.setOnClickListener(this);
        // The spinner overlay gets a click listener that onClick ignores, which makes it
        // clickable, so taps on it are consumed instead of reaching the list below.
        progressLayout.setOnClickListener(this);
        tryAgain.setOnClickListener(this);
        settingIcon.setVisibility(View.GONE);
        titleText.setText("My History");
        // The touch listener only dims the icon; the back action itself comes from onClick.
        backIcon.setOnTouchListener(this);
        // loadHistory changes view visibility at once, so it has to run after all the views above
        // are bound.
        loadHistory();

        CAAnalyticsUtility.sendScreenName(this, "TeacherCreditHistory");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            // The view is dimmed to 30% opacity while pressed or dragged, and restored on release
            // or cancel.
            v.setAlpha((float) 0.3);
        } else {
            v.setAlpha((float) 1.0);
        }
        // Returning false lets the view continue its normal click handling, so onClick still
        // fires.
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == backIcon) {
            onBackPressed();
        } else if (v == progressLayout) {
            // Taps on the spinner overlay do nothing.
            return;
        } else if(v == tryAgain) {
            loadHistory();
        }
    }

    /**
     * A Async Task that builds the user session history in background and then sends
     * the user history to the UI thread.
     */
    public class LoadHistoryTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        public Boolean doInBackground(Void... params) {
            // Stays null unless parsing yields a "success" array; in that case the method falls
            // through and returns false.
            JSONArray success = null;

            // Get the user credits details
            JSONObject creditdetailsObject = CAUtility.getUserCreditsDetails(getApplicationContext());
            Log.d("TopperSessionsHistory", "before updateSummaryHeader "+history);

            ArrayList<CAServerParameter> paramsList = new ArrayList<CAServerParameter>();
            paramsList.add(new CAServerParameter("teacher", "true"));
            paramsList.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));

            // The rows come from a fixed JSON literal in the code, which is parsed and read under
            // the "success" key.
            try {
                // Parse the sample session data
                success = new JSONObject("{ \"success\": [{ \"SESSION_ID\": \"1530861827\", \"STUDENT_EMAIL\": \"student1@mail.example\", \"AMOUNT\": \"30\", \"BALANCE\": 68, \"CREATED_AT\": \"2018-07-06 07:23:56\", \"TEXT1\": \"Session with abc\" }, { \"SESSION_ID\": \"15308618278\", \"STUDENT_EMAIL\": \"student2@mail.example\", \"AMOUNT\": \"10\", \"BALANCE\": 38, \"CREATED_AT\": \"2018-07-07 02:23:56\", \"TEXT1\": \"Session with xyz\" }, { \"SESSION_ID\": \"1530861829\", \"STUDENT_EMAIL\": \"student3@mail.example\", \"AMOUNT\": \"38\", \"BALANCE\": 38, \"CREATED_AT\": \"2018-07-11 09:23:56\", \"TEXT1\": \"Session with pqr\" }] }")
                        .optJSONArray("success");
                if(success != null) {
                    for (int i = 0; i < success.length(); i++) {
                        JSONObject item = success.optJSONObject(i);
                        // Entries that are not JSON objects are skipped.
                        if (item != null) {
                            HashMap<String, String> creditItem = new HashMap<String, String>();
                            // TYPE "historyitem" makes getItemViewType return 2, the full item
                            // layout. STATE starts as CLOSE, so every row begins collapsed.
                            creditItem.put("TYPE", "historyitem");
                            // Missing fields get defaults: SESSION_ID becomes the text "null",
                            // STUDENT_EMAIL the current user id, AMOUNT and BALANCE "0", and the
                            // texts "". optString turns a numeric BALANCE of 68 into "68".
                            creditItem.put("SESSION_ID", item.optString("SESSION_ID", "null"));
                            creditItem.put("STUDENT_EMAIL", item.optString("STUDENT_EMAIL", UserEarning.getUserId(getApplicationContext())));
                            creditItem.put("AMOUNT", item.optString("AMOUNT", "0"));
                            creditItem.put("BALANCE", item.optString("BALANCE", "0"));
                            creditItem.put("CREATED_AT", item.optString("CREATED_AT", ""));
                            creditItem.put("TEXT1", item.optString("TEXT1", ""));
                            creditItem.put("TEXT2", item.optString("TEXT2", ""));
                            creditItem.put("STATE", "CLOSE");

                            // Appends to the activity's history field; the UI reads that list only
                            // after onPostExecute calls refreshHistoryList.
                            history.add(creditItem);

                        }
                    }
                    // getString throws if "balance" is absent, and Float.valueOf throws on
                    // non-numeric text. Either way control reaches the catch and the task returns
                    // false, even though rows were already added. "68" becomes 68.0.
                    credits = Float.valueOf(creditdetailsObject.getString("balance"));
                    // The balance is also stored in Preferences under USER_CREDITS_LEFT.
                    Preferences.put(getApplicationContext(), "USER_CREDITS_LEFT", credits);

                    Log.d("TopperSessionsHistory", "getUsdserCreditsHist val "+credits);


                    return true;
                }
            } catch (Exception e) {
                // Stack traces are printed only in debug mode; the UI learns of the failure
                // through the false return.
                if(CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean success) {
            // The spinner is hidden whether the load succeeded or failed.
            progressLayout.setVisibility(View.GONE);
            if (success) {
                String creditString = "" + credits;
                if((credits%1) == 0)
                    creditString = String.valueOf((int)credits);
                // Formats for the device locale with grouping, so 1500.0 shows as "1,500" in US
                // English, with no trailing ".0".
                NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());
                String userCredits = nf.format(credits);
                // The singular is used for 1 or less: 1 gives "1 Credit", 0 gives "0 Credit", and
                // 2.5 gives "2.5 Credits".
                balanceText.setText(userCredits + (credits > 1 ? " Credits" : " Credit"));

                // Reflect the changes
                refreshHistoryList();
            } else {
                // On failure the list is hidden and the retry panel shown; balanceText keeps
                // whatever it showed before.
                tryAgainLayout.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Renders rows from its own copy of the list, choosing the summary, header or item layout by
     * TYPE. It also acts as the row click listener that toggles a row's STATE between OPEN and
     * CLOSE.
     */
    public class HistoryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
        public ArrayList<HashMap<String,String>> items;

        public HistoryAdapter(ArrayList<HashMap<String,String>> items) {
            // The copy is shallow: the maps are shared with the activity's history, so STATE
            // changes made here also show there. A null list becomes an empty one, so getCount
            // returns 0.
            if (items != null) {
                this.items = new ArrayList<>(items);
            } else {
                this.items = new ArrayList<>();
            }
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l){
            // STATE flips between OPEN and CLOSE. Any other value, including a missing one, counts
            // as closed and becomes OPEN. notifyDataSetChanged then redraws the row so
            // createItemView shows or hides its details.
            HashMap<String, String> item = items.get(i);
            if ("OPEN".equalsIgnoreCase(item.get("STATE"))) {
                item.put("STATE", "CLOSE");
            } else {
                item.put("STATE", "OPEN");
            }
            items.set(i, item);
            notifyDataSetChanged();
        }

        public final View createSummaryView(int i, View view, ViewGroup viewGroup) throws JSONException{
            SummaryHolder holder;
            // A newly inflated row keeps its holder in its tag, so a recycled row reuses the
            // lookups. This works because the ListView only hands back views of the same type, as
            // set by getViewTypeCount and getItemViewType.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_credit_summary, viewGroup, false);
                holder = new SummaryHolder(view);
                view.setTag(holder);
            }else {
                holder = (SummaryHolder)view.getTag();
            }
            HashMap<String, String> item = getItem(i);

            String text = null;
            // Each field is set only when its key is present, so on a recycled row a missing key
            // leaves the previous row's text in place.
            if (item.containsKey("totalPurchased")){
                text = item.get("totalPurchased");
                holder.getPurchasedText().setText(text);
            }
            if (item.containsKey("totalSpent")){
                text = item.get("totalSpent");
                holder.getSpentText().setText(text);
            }
            if (item.containsKey("bonusWon")){
                text = item.get("bonusWon");
                holder.getBonusWonText().setText(text);
            }if (item.containsKey("bonusExpired")){
                text = item.get("bonusExpired");
                holder.getBonusExpiredText().setText(text);
            }
            return view;
        }

        public final View createHeaderView(int i, View view, ViewGroup viewGroup)throws JSONException{
            // The header ignores the recycled view, inflates a new one on every call, and binds no
            // data.
            View headerView = getLayoutInflater().inflate(R.layout.listitem_credit_summary_header,viewGroup,false );

            return headerView;
        }

        public final View createItemView(int i, View view, ViewGroup viewGroup)throws JSONException{
            HistoryItemHolder holder;
            View itemView = view;
            if (itemView == null){
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listitem_credit_history, viewGroup, false);
                holder = new HistoryItemHolder(itemView);
                itemView.setTag(holder);
            }else {
                holder = (HistoryItemHolder)itemView.getTag();
            }

            final HashMap<String, String> item = getItem(i);
            // AMOUNT is parsed as a float, and whole values drop the decimal: "30" gives "+30
            // credits" and "0.5" gives "+0.5 credit". Non-numeric text throws, and getView
            // rethrows that unchecked.
            float amount = Float.valueOf(item.get("AMOUNT"));
            String credit = "" + amount;
            if((amount%1) == 0) {
                credit = String.valueOf((int)amount);
            }
            String title = "";
            // An invalid or empty TEXT1 falls back to the title "Credits purchase".
            if(CAUtility.isValidString(item.get("TEXT1")))
                title  = item.get("TEXT1");
            else
                title = "Credits purchase";

            holder.titleText.setText(title);
            // Every item gets the add icon and the green circle, whatever its amount.
            holder.typeIcon.setImageResource(R.drawable.ic_add_black_24dp);
            holder.creditText.setText("+" + credit +(amount <= 1?" credit": " credits"));
            holder.typeLayout.setBackgroundResource(R.drawable.circle_green);

            holder.balanceText.setText("Balance : " + item.get("BALANCE")+" credits");
            holder.timeText.setText(formatRelativeTime(item.get("CREATED_AT")));
            holder.transactionHead.setText("SessionId:");
            holder.transactionId.setText(item.get("SESSION_ID"));
            // All detail views are hidden first, because a recycled row may have been expanded
            // before.
            holder.transactionLayout.setVisibility(View.GONE);
            holder.detailsLayout.setVisibility(View.GONE);
            holder.transactionDetails.setVisibility(View.GONE);

            // Expanded rows show the session and details layouts; TEXT2 is shown only when it is a
            // valid string.
            if ("OPEN".equalsIgnoreCase(item.get("STATE"))) {
                holder.transactionLayout.setVisibility(View.VISIBLE);
                holder.detailsLayout.setVisibility(View.VISIBLE);
                if(CAUtility.isValidString(item.get("TEXT2"))){
                    holder.transactionDetails.setText(item.get("TEXT2"));
                    holder.transactionDetails.setVisibility(View.VISIBLE);
                }
            }

            // The listener is set again on each bind so it captures this row's item; the mail
            // subject carries that item's SESSION_ID.
            holder.reportIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(Intent.ACTION_SENDTO);
                    // ACTION_SENDTO with a bare mailto: URI limits the chooser to apps that handle
                    // email addresses.
                    i.setData(Uri.parse("mailto:")); // only email apps should handle this
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@app.example", "support@app.example"});
                    i.putExtra(Intent.EXTRA_SUBJECT, "[Credit History Issue] Session id : "+item.get("SESSION_ID"));
                    try {
                        startActivity(Intent.createChooser(i, getString(R.string.invite_mail_email_chooser)));
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } catch (ActivityNotFoundException anfe) {
                        CAUtility.showToast(getString(R.string.no_mail_client));
                    }
                }
            });
            return itemView;
        }

        public final View createView(int i, View view, ViewGroup viewGroup) throws JSONException{

            // Delegates by view type: 0 is the summary, 1 the header, and anything else a history
            // item.
            int type = getItemViewType(i);
            if (type == 0){
                return createSummaryView(i, view, viewGroup);
            }else if (type == 1) {
                return createHeaderView(i, view, viewGroup);
            }
            return createItemView(i, view, viewGroup);
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getViewTypeCount() {
            // Must cover the values 0, 1 and 2 that getItemViewType returns, since ListView keeps
            // a separate pool of recycled views for each type.
            return 3;
        }

        @Override
        public int getItemViewType(int position){

            // Every row map needs a TYPE key. "summary" maps to 0 and "header" to 1; any other
            // value, including "historyitem", maps to 2.
            String type = getItem(position).get("TYPE");
            Log.d("Credithistory", "type is"+type);
            if (type.equals("summary")){
                return 0;
            }
            if (type.equals("header")){
                return 1;
            }
            return 2;

        }
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // createView declares JSONException but getView cannot, so any throwable is rethrown
            // as a RuntimeException rather than shown as a blank row.
            try {
                return createView(i, view, viewGroup);
            }catch (Throwable e) {
                throw new RuntimeException(e);
            }
        }

        public void replaceItems(ArrayList<HashMap<String, String>> items) {

            // Same shallow copy as the constructor, followed by a redraw.
            if (items != null) {
                this.items = new ArrayList<>(items);
            } else {
                this.items = new ArrayList<>();
            }
            notifyDataSetChanged();

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // The id comes from the map's hashCode, which depends on its contents, so toggling
            // STATE changes a row's id.
            return items.get(position).hashCode();
        }

        /**
         * Caches the view lookups of a listitem_credit_history row so createItemView skips
         * findViewById on recycled rows.
         */
        public class HistoryItemHolder {
            public RelativeLayout typeLayout;
            public ImageView typeIcon;
            public TextView titleText;
            public TextView creditText;
            public TextView timeText;
            public TextView transactionId;
            public TextView balanceText;
            public LinearLayout transactionLayout;
            public RelativeLayout detailsLayout;
            public ImageView reportIcon;
            public TextView transactionDetails;
            public TextView transactionHead;

            public HistoryItemHolder(View view) {
                typeLayout = (RelativeLayout)view.findViewById(R.id.typeLayout);
                typeIcon = (ImageView)view.findViewById(R.id.type);
                titleText = (TextView)view.findViewById(R.id.title);
                creditText = (TextView)view.findViewById(R.id.credit);
                timeText = (TextView)view.findViewById(R.id.time);
                balanceText = (TextView)view.findViewById(R.id.balance);


                transactionLayout = (LinearLayout) view.findViewById(R.id.transactionLayout);
                transactionId = (TextView)view.findViewById(R.id.transactionId);
                detailsLayout = (RelativeLayout) view.findViewById(R.id.detailsLayout);
                reportIcon = (ImageView) view.findViewById(R.id.report);
                transactionDetails = (TextView) view.findViewById(R.id.transactionDetails);
                transactionHead = (TextView)view.findViewById(R.id.transactionnHead);
            }
        }

        /**
         * Caches the four text views of a listitem_credit_summary row; createSummaryView reads
         * them through the getters.
         */
        public class SummaryHolder{
            public TextView purchasedText, spentText, bonusWonText, bonusExpiredText;

            public TextView getBonusExpiredText(){
                return bonusExpiredText;
            }

            public TextView getPurchasedText(){
                return purchasedText;
            }

            public TextView getSpentText(){
                return spentText;
            }

            public TextView getBonusWonText(){
                return bonusWonText;
            }

            public SummaryHolder(View view){
                purchasedText = (TextView)view.findViewById(R.id.purchasedTV);
                spentText = (TextView)view.findViewById(R.id.spentTV);
                bonusWonText = (TextView)view.findViewById(R.id.bonusWonTV);
                bonusExpiredText = (TextView)view.findViewById(R.id.bonusExpiredTV);
            }
        }


    }
}
