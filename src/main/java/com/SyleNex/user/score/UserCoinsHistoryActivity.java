/*
 * Shows the signed-in user's coin total and a newest-first list of earnings, with the balance
 * before each, read from the local database. It also lets the user push every earning to the
 * server and then replace the local copy with the server's. onCreate wires the views and calls
 * updateCoinDisplay, which formats the total and builds the list through buildHistoryList. A sync
 * starts from a button, or on its own when the launching intent carries syncCalledFromSettings,
 * and runs CoinSyncTask, which batches earnings with addEarningToArray and sends them through
 * sendSyncBatch twice, first with temp "true" and then with "false". Only when every per-earning
 * flag of both passes is true does the task wipe, refetch and reinsert the local earnings, and the
 * task resets the activity's earnings, balanceData and coinBalance fields.
 */
package com.SyleNex.user.score;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CustomLog;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.faq.FAQAnswer;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCoinsHistoryActivity extends CAActivity {
    public ImageView settingsIcon;
    public ListView historyList;
    public RelativeLayout settingsPanel;
    /**
     * Holds the running sync; startManualSync replaces it on each sync and onDestroy cancels it.
     */
    public CoinSyncTask syncTask;
    public TextView coinCountText;
    public DatabaseInterface dbInterface;
    /**
     * Earnings last read by updateCoinDisplay; a sync resets it to an empty list when it starts.
     */
    public ArrayList<UserEarning> earnings;
    public RelativeLayout loadingLayout;
    public SwipeRefreshLayout refreshLayout;
    public ProgressDialog syncDialog;
    public TextView loadingText;
    /**
     * Running balance for buildHistoryList: updateCoinDisplay sets it to the stored total, then
     * each listed entry subtracts its coins, so after a build it holds the total minus all listed
     * coins.
     */
    public int coinBalance = 0;
    /**
     * Balance before each history row, in the same newest-first order as the list buildHistoryList
     * returns; each build appends, so only onCreate and the start of a sync give it a new empty
     * list.
     */
    public ArrayList<Integer> balanceData;

    /**
     * Read from the launching intent's syncCalledFromSettings extra; when true, onCreate starts a
     * sync right after the first display.
     */
    public boolean syncFromSettings = false;

    /**
     * Returns the field itself, so a caller sees later appends made by buildHistoryList.
     */
    public ArrayList<Integer> getBalanceData() {
        return balanceData;
    }

    /**
     * Reads the user key from preferences with a fixed fallback and returns the stored total for
     * it; updateCoinDisplay gets its key through UserEarning.getUserId instead.
     */
    public int getUserCoins() {
        String userId = Preferences.get(this, "USER_EMAIL", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB");
        return dbInterface.getUserEarning(userId);
    }

    /**
     * Posted to the UI thread so the sync task's background thread can call it as well as the UI.
     */
    public void hideLoadingDiv() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserCoinsHistoryActivity.this.loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open settings panel first and leaves the screen only when the panel is
        // already hidden.
        if (settingsPanel.getVisibility() == View.VISIBLE) {
            settingsPanel.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_coins_history);

        earnings = new ArrayList<>();
        dbInterface = new DatabaseInterface(this);
        balanceData = new ArrayList<>();

        // The dialog cannot be dismissed by the user; the sync task sets its max to twice the
        // earning count because both passes report progress.
        syncDialog = new ProgressDialog(this, 5);
        syncDialog.setMessage("Syncing- Sending coins to server");
        syncDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        syncDialog.setIndeterminate(false);
        syncDialog.setProgress(0);
        syncDialog.setCanceledOnTouchOutside(false);
        syncDialog.setCancelable(false);

        historyList = (ListView) findViewById(R.id.lViewUserCoinHistory);
        coinCountText = (TextView) findViewById(R.id.tViewCoinCount);
        settingsIcon = (ImageView) findViewById(R.id.settings);
        settingsPanel = (RelativeLayout) findViewById(R.id.settingScreen);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshInLoading);
        loadingText = (TextView) findViewById(R.id.loadingTV);
        // The loading cover starts hidden and is shown only while a sync runs.
        hideLoadingDiv();

        Bundle b = getIntent().getExtras();
        if (b != null && b.containsKey("syncCalledFromSettings")) {
            syncFromSettings = b.getBoolean("syncCalledFromSettings");
        }

        if (CAUtility.isTablet(this)) {
            TextView title = (TextView) findViewById(R.id.title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }

        // Only the first FAQ row is hidden; its text and click listener are still set below.
        if(CAUtility.isProPopupEnabled(getApplicationContext())) {
            findViewById(R.id.faq1).setVisibility(View.GONE);
        }
        // Entries 0 and 1 label the two FAQ rows; openFaqAnswer reads the same arrays with numbers
        // 1 and 2.
        String[] allQuestions = getResources().getStringArray(R.array.faq_questions);
        ((TextView) findViewById(R.id.faq1)).setText(allQuestions[0]);
        ((TextView) findViewById(R.id.faq2)).setText(allQuestions[1]);
        ((TextView) findViewById(R.id.manualSync)).setText(getString(R.string.manually_sync_coins));

        // The local total and history are shown before any sync, so the screen has content even
        // when the sync fails.
        updateCoinDisplay();

        // An exception while starting the sync from onCreate is logged and the screen stays open.
        try {
            Log.d("SettingsManualSync", "1");
            if (syncFromSettings) {
                Log.d("SettingsManualSync", "2");
                startManualSync();
            }
        } catch (Exception e) {
            Log.d("SettingsManualSync", "3");
            CAUtility.printStackTrace(e);
        }

        findViewById(R.id.faq1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFaqAnswer(1);
            }
        });

        findViewById(R.id.faq2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFaqAnswer(2);
            }
        });


        findViewById(R.id.manualSync).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startManualSync();
            }
        });

        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsPanel.setVisibility(View.VISIBLE);
            }
        });

        settingsPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsPanel.setVisibility(View.GONE);
            }
        });

        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consumes clicks while the loading layout is shown
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling lets the task's loops stop at their next isCancelled check; the dialog is
        // dismissed so it is not left on a destroyed activity.
        if (syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }
        if (syncDialog != null) {
            syncDialog.dismiss();
        }
    }

    //start manual sync of user coins
    public final void startManualSync() {
        // The cover is shown with its status text hidden; the text appears only after the server
        // accepts both passes.
        settingsPanel.setVisibility(View.GONE);
        showLoadingDiv();
        loadingText.setVisibility(View.GONE);
        if (CAUtility.isConnectedToInternet(this)) {
            // A sync started while one runs cancels the older task, and only the new one is kept.
            if (syncTask != null) {
                syncTask.cancel(true);
            }
            syncTask = new CoinSyncTask();
            // THREAD_POOL_EXECUTOR lets the task run in parallel instead of waiting on the default
            // serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                syncTask.execute();
            }
        } else {
            // Offline, no task starts: the cover is hidden again and a styled toast reports the
            // network error.
            hideLoadingDiv();
            Toast toast = Toast.makeText(getApplicationContext(), R.string.network_error_1, Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(toast, getApplicationContext());

            Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
            if (typeface != null) {
                CAUtility.setFontToAllTextView(this, toast.getView(), typeface);
            }
            toast.show();
        }
    }

    /**
     * faqNo is 1-based, so 1 reads index 0 of both arrays; a number past the arrays' length throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void openFaqAnswer(int faqNo) {
        settingsPanel.setVisibility(View.GONE);
        String[] allQuestions = getResources().getStringArray(R.array.faq_questions);
        String[] allAnswers = getResources().getStringArray(R.array.faq_answers);
        Intent intent = new Intent(this, FAQAnswer.class);
        intent.putExtra("QUESTION", allQuestions[faqNo - 1]);
        intent.putExtra("ANSWER", allAnswers[faqNo - 1]);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Reverses the database order, drops entries worth zero coins, then records the balance before
     * each remaining entry. Example: coinBalance 50 and reversed coins 20, 0, 10 leave 20, 10;
     * balanceData gets 50 then 30, and coinBalance ends at 20.
     */
    public final ArrayList<UserEarning> buildHistoryList(ArrayList<UserEarning> earnings) {
        ArrayList<UserEarning> reversedList = new ArrayList<>();
        for (int i = earnings.size() - 1; i >= 0; i--) {
            reversedList.add(earnings.get(i));
        }

        int i = 0;
        while (i < reversedList.size()) {
            if (reversedList.get(i).getCoinCount() == 0) {
                reversedList.remove(i);
                // Stepping back after a removal keeps i on the element that shifted into the freed
                // slot, so consecutive zero entries are all removed.
                i--;
            }
            i++;
        }

        // Running balance before each entry, newest first
        for (i = 0; i < reversedList.size(); i++) {
            balanceData.add(coinBalance);
            coinBalance -= reversedList.get(i).getCoinCount();
        }
        return reversedList;
    }

    /**
     * Appends one JSON object to dataArr and returns the same array. On a JSONException the object
     * keeps the keys put so far and is still appended. The server reads these key names as
     * written, so renaming one changes the request.
     */
    public final JSONArray addEarningToArray(UserEarning earning, JSONArray dataArr){
        JSONObject jsonObject = new JSONObject();
        String createdDate = CAUtility.convertTimeToDateTimeFormat(earning.getCreatedAt());
        try {
            jsonObject.put("earnedVia", earning.getEarnedViaString());
            jsonObject.put("stringIdentifier", earning.getStringIdentifier());
            jsonObject.put("coins", earning.getCoinCount());
            jsonObject.put("nativeLangId", earning.getNativeLanguageId());
            jsonObject.put("learningLangId", earning.getLearningLanguageId());
            jsonObject.put("challangeNumber", earning.getChallengeNumber());
            jsonObject.put("createdAt", createdDate);
        } catch (JSONException e) {
            CAUtility.printStackTrace(e);
        }
        dataArr.put(jsonObject);
        return dataArr;
    }

    /**
     * Locale code 0 uses US grouping, 1 uses the en-IN locale and any other value the device
     * default; with the US format, 1234567 shows as "1,234,567".
     */
    public final void updateCoinDisplay() {
        String userId = UserEarning.getUserId(this);
        String displayString = "";
        int locale = CAUtility.shouldSetEnglishLocaleForString(this);
        if (locale == 0) {
            displayString = NumberFormat.getNumberInstance(Locale.US).format(dbInterface.getUserEarning(userId));
        } else if (locale == 1) {
            displayString = NumberFormat.getNumberInstance(new Locale("en", "in")).format(dbInterface.getUserEarning(userId));
        } else {
            displayString = NumberFormat.getNumberInstance(Locale.getDefault()).format(dbInterface.getUserEarning(userId));
        }

        coinCountText.setText(displayString + " Coins");
        // The total read here is the starting balance for buildHistoryList. An empty table skips
        // the rebuild, so the list keeps whatever adapter it already had.
        coinBalance = dbInterface.getUserEarning(userId);
        earnings = dbInterface.getUserEarningsOrdered(userId);
        if (earnings.size() > 0) {
            UserCoinsHistoryAdapter adapter = new UserCoinsHistoryAdapter(this, buildHistoryList(earnings));
            historyList.setAdapter(adapter);
        }
    }

    /**
     * Posts one batch and reads the reply as a JSON array of strings: element k sets st[index + k]
     * to true only when it equals "success". Any throwable from the call or the parsing is caught,
     * and flags not yet written keep their value, which the caller has set to false. Returns the
     * same array it was given.
     */
    public final boolean[] sendSyncBatch(JSONArray dataArr, Context context, boolean[] st, int index, String temp){
        Log.d("newManualSyncFunda","index in func is "+index);
        ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
        params.add(new CAServerParameter("userId", UserEarning.getUserId(context)));
        params.add(new CAServerParameter("pref", "true"));
        params.add(new CAServerParameter("data", dataArr.toString()));
        params.add(new CAServerParameter("temp", temp));
        CustomLog.d("ZAQManual","data: " + dataArr.toString());
        try {
            String temp1 = CAServerInterface.callPHPActionSyncPost(context, "insertCoinsInTempTable", params);
            JSONArray n = new JSONArray(temp1);
            for (int k = 0; k < n.length(); k++) {
                st[k + index] = n.getString(k).equals("success");
            }
            Log.d("newManualSyncFunda","Response is "+temp1);
        }catch (Throwable t) {
            if(CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(t);
        }
        return st;
    }

    /**
     * Sets visibility directly, so it must run on the UI thread; the sync task calls it inside
     * runOnUiThread. The spinner starts 100 ms later through a post on refreshLayout.
     */
    public void showLoadingDiv(){
        loadingLayout.setVisibility(View.VISIBLE);
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }, 100);
    }

    /**
     * Posts the toast to the UI thread because doInBackground calls this method.
     */
    public final void showSyncError(){
        Log.d("ZAQQAZ","1");
        UserCoinsHistoryActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("ZAQQAZ","2");
                Toast toast = Toast.makeText(getApplicationContext(), R.string.unable_to_sync_coins, Toast.LENGTH_LONG);
                CAUtility.setToastStyling(toast, getApplicationContext());
                Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                if (typeface != null) {
                    CAUtility.setFontToAllTextView(UserCoinsHistoryActivity.this, toast.getView(), typeface);
                }
                toast.show();
            }
        });
    }

    /**
     * Progress is counted in earnings sent: the first pass reports up to count and the second pass
     * adds count, matching the dialog max of 2 * count. doInBackground returns false when it sees
     * cancellation and null otherwise; onPostExecute ignores the value and does not run for a
     * cancelled task.
     */
    public class CoinSyncTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        public Boolean doInBackground(String... strings) {
            if (isCancelled()) {
                return false;
            }

            // Resets the shared fields so the redraw after the sync starts with an empty history
            // and a new balance list.
            earnings = new ArrayList<>();
            balanceData = new ArrayList<>();
            coinBalance = 0;

            DatabaseInterface db = new DatabaseInterface(getApplicationContext());
            // Both passes send this same list.
            ArrayList<UserEarning> userEarnigsArray = db.getUserEarningsSyncedOrUnsynced(getApplicationContext(), false);

            Log.d("newManualSyncFunda","Size: is "+userEarnigsArray.size());
            final int count = userEarnigsArray.size();

            // setMax is posted because the dialog belongs to the UI thread.
            UserCoinsHistoryActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (syncDialog != null) {
                        syncDialog.setMax(2 * count);
                    }
                }
            });

            JSONArray dataArr = new JSONArray();
            // One flag per earning, all false at the start, so an earning whose batch fails or
            // that the reply leaves out counts as failed.
            boolean[] st = new boolean[count];
            for (int k = 0; k < count; k++) {
                st[k] = false;
            }
            boolean stActual = true;
            int index = 0;

            // Step 1: send earnings to the temp table in batches of 200
            for (int i = 0; i < userEarnigsArray.size(); i++) {
                if (isCancelled()) {
                    return false;
                }
                UserEarning earning = userEarnigsArray.get(i);
                dataArr = addEarningToArray(earning, dataArr);
                // A batch goes out when 200 earnings have been collected or at the last earning.
                // With 450 earnings the batches hold 200, 200 and 50, start at index 0, 200 and
                // 400, and report progress 200, 400 and 450.
                if (dataArr.length() == 200 || i == userEarnigsArray.size() - 1) {
                    st = sendSyncBatch(dataArr, getApplicationContext(), st, index, "true");
                    dataArr = new JSONArray();
                    index = i + 1;
                    publishProgress(index);
                    Log.d("newManualSyncFunda", "index is : " + index);
                }
            }

            // Every flag is checked and any false makes the pass fail. With no earnings, nothing
            // is sent, this check passes, and the task goes on to the wipe and refetch.
            for (int k = 0; k < st.length; k++) {
                if (st[k] == false) {
                    Log.d("newManualSyncFunda", "set fasel " + k);
                    stActual = false;
                }

                if (isCancelled()) {
                    Log.d("newManualSyncFunda", "set  New fasel " + k);
                    return false;
                }
            }
            Log.d("newManualSyncFunda", "val of st of Step 1 is " + stActual);

            if (isCancelled()) {
                return false;
            }
            if(!stActual){
                showSyncError();
            }

            // The second pass repeats the same batching with temp "false" and fresh flags. Its
            // progress is offset by count, so 450 earnings move the dialog to 650, 850 and 900 out
            // of 900.
            if (stActual == true) {
                // Step 2: send the same earnings again with temp set to "false"
                dataArr = new JSONArray();
                st = new boolean[count];
                for (int k = 0; k < count; k++) {
                    st[k] = false;
                }
                index = 0;
                for (int i = 0; i < userEarnigsArray.size(); i++) {
                    if (isCancelled()) {
                        return false;
                    }
                    UserEarning earning = userEarnigsArray.get(i);
                    Log.d("ManualCoinsSync", "dataArr is " + dataArr);
                    dataArr = addEarningToArray(earning, dataArr);
                    if (dataArr.length() == 200 || i == userEarnigsArray.size() - 1) {
                        Log.d("ManualCoinsSyncNew", "1");
                        st = sendSyncBatch(dataArr, getApplicationContext(), st, index, "false");
                        dataArr = new JSONArray();
                        index = i + 1;
                        publishProgress(index + count);
                        Log.d("newManualSyncFunda", "Progress Step 2.1 is : " + (index + count));
                        Log.d("newManualSyncFunda", "indexActual is : " + index);
                    }
                }

                stActual = true;
                for (int i = 0; i < st.length; i++) {
                    if (isCancelled()) {
                        return false;
                    }
                    if (st[i] == false) {
                        stActual = false;
                    }
                }
                if (isCancelled()) {
                    return false;
                }
                Log.d("newManualSyncFunda", "stActutual value si " + stActual);
                if(!stActual){
                    showSyncError();
                }

                // The local table is replaced only after every earning reported success in both
                // passes.
                if (stActual == true) {

                    // The dialog closes before the loading cover and its status text take over.
                    if(syncDialog != null){
                        syncDialog.dismiss();
                    }

                    UserCoinsHistoryActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoadingDiv();
                            loadingText.setVisibility(View.VISIBLE);
                        }
                    });

                    // Checked before the wipe, not after it: once the local earnings are deleted,
                    // the refetch and reinsert run even when the screen has been left.
                    if (isCancelled()) {
                        return false;
                    }
                    Log.d("newManualSyncFunda","Logging bef: "+System.currentTimeMillis()+"");
                    // Deletes every local earning, then fetches this user's earnings from the main
                    // database and inserts them locally; these steps use the activity's
                    // dbInterface, not the task's local db.
                    dbInterface.deleteCompleteUserEarningTableData();
                    Log.d("newManualSyncFunda","Logging after: "+System.currentTimeMillis()+"");

                    Log.d("newManualSyncFunda","Logging fetch bef: "+System.currentTimeMillis()+"");

                    UserCoinsHistoryActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingText.setText("Syncing - Receiving coins from server");
                        }
                    });
                    JSONArray fetchedUserEarningsJSONArray = dbInterface.getAllUserEarningsFRomMainDB(UserEarning.getUserId(getApplicationContext()));
                    UserCoinsHistoryActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingText.setText("Syncing - updating coins on the app");
                        }
                    });
                    dbInterface.insertUserEarningsInLocalDB(fetchedUserEarningsJSONArray);
                    Log.d("newManualSyncFunda","Logging fetch after: "+System.currentTimeMillis()+"");
                }
            }

            // Completion returns null, and onPostExecute does not read it.
            return null; //done
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            Log.d("newManualSyncFunda","OnpostExecurte");
            hideLoadingDiv();
            if(syncDialog != null){
                syncDialog.dismiss();
            }
            updateCoinDisplay();
            dbInterface.repopulateCompletedTaskWithCoinsTable(getApplicationContext(), UserEarning.getUserId(getApplicationContext()));
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            if(syncDialog != null){
                int val = values[0];
                Log.d("newManualSyncFunda","val is "+val);
                syncDialog.setProgress(val);
                if (!CAUtility.isActivityDestroyed(UserCoinsHistoryActivity.this)) {
                    syncDialog.show();
                }
            }
        }

        @Override
        public void onPreExecute() {
            if(syncDialog != null){
                syncDialog.setProgress(0);
            }
        }
    }
}
