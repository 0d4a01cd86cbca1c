/*
 * Every onResume calls loadHistory, so the data is fetched again each time the screen shows,
 * including on return from buying credits. loadHistory either shows the offline layout or starts
 * LoadHistoryTask on a thread pool. The task's doInBackground makes two blocking calls: the
 * balance details, then the history rows, which it turns into display lines. onPostExecute, on the
 * main thread, shows the list or the try-again layout. The history and credits fields carry the
 * results from the background step to that one.
 */
package com.SyleNex.teachers;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.purchase.CABuyCreditActivity;
import com.helloenglish.ielts.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The learner's credits: the balance (kept in USER_CREDITS_LEFT) and each credit bought or spent
 * ("getUserCreditsHistory"), newest first, with a way to buy more (CABuyCreditActivity).
 */
public class CACreditsHistory extends CAActivity implements View.OnClickListener {

    public Button tryAgain, buy;
    public RelativeLayout backIcon, progressLayout, tryAgainLayout, listLayout;
    public TextView balanceText, titleText;
    public ListView balanceList;
    /**
     * This list is replaced as a whole in doInBackground and read only by onPostExecute to build a
     * new adapter.
     */
    public ArrayList<String> history = new ArrayList<>();
    /**
     * Set only after the history has parsed fully, and saved to USER_CREDITS_LEFT at the same
     * time.
     */
    public float credits = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credits_history);
        listLayout = (RelativeLayout) findViewById(R.id.listLayout);
        tryAgainLayout = (RelativeLayout) findViewById(R.id.tryAgainLayout);
        tryAgain = (Button) findViewById(R.id.tryAgain);
        balanceList = (ListView) findViewById(R.id.balanceList);
        balanceText = (TextView) findViewById(R.id.balanceText);
        backIcon = (RelativeLayout) findViewById(R.id.backIcon);
        progressLayout = (RelativeLayout) findViewById(R.id.progressBar);
        buy = (Button) findViewById(R.id.buy);
        titleText = (TextView) findViewById(R.id.title);
        ((ImageView) findViewById(R.id.settingIcon)).setVisibility(View.GONE);
        titleText.setText("My Credits");
        backIcon.setOnClickListener(this);
        tryAgain.setOnClickListener(this);
        buy.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume lets a balance that changed on the buying screen show up
        // without further steps.
        loadHistory();
    }

    /** Loads the balance and the history, or offers to try again when offline. */
    public final void loadHistory() {
        if (!CAUtility.isConnectedToInternet(this)) {
            tryAgainLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            // No task is started offline, and the try-again button calls loadHistory again.
            CAUtility.showToast(getString(R.string.network_error_1));
            return;
        }
        tryAgainLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        // executeOnExecutor puts the task on CAUtility's pool rather than AsyncTask's default
        // serial executor.
        new LoadHistoryTask().executeOnExecutor(CAUtility.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        if (v == backIcon) {
            onBackPressed();
        } else if (v == tryAgain) {
            loadHistory();
        } else if (v == buy) {
            startActivity(new Intent(this, CABuyCreditActivity.class));
        }
    }

    public class LoadHistoryTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        public Boolean doInBackground(Void... params) {
            JSONObject details = CAUtility.getUserCreditsDetails(getApplicationContext());
            // Without a "balance" the history is not requested at all, and the try-again layout is
            // shown.
            if (details == null || !details.has("balance")) {
                return false;
            }
            ArrayList<CAServerParameter> paramsList = new ArrayList<>();
            paramsList.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
            try {
                // A reply whose "success" is not an array counts as a failure.
                JSONArray rows = new JSONObject(CAServerInterface.callPHPActionSync(getApplicationContext(), "getUserCreditsHistory", paramsList)).optJSONArray("success");
                if (rows == null) {
                    return false;
                }
                ArrayList<String> items = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    // getJSONObject throws on a row that is not an object, and the catch then
                    // fails the whole load.
                    JSONObject row = rows.getJSONObject(i);
                    // A positive amount gets a leading "+", and NumberFormat adds the "-" to a
                    // negative one. For example, 5 becomes "+5", -2.5 becomes "-2.5", and 0 has no
                    // sign. Grouping follows the default locale, so 1234.5 shows as "1,234.5" in a
                    // US locale.
                    float amount = (float) row.optDouble("amount");
                    items.add((amount > 0 ? "+" : "") + NumberFormat.getNumberInstance(Locale.getDefault()).format(amount) + "  "
                            + row.optString("text") + "  " + row.optString("created_at"));
                }
                // The fields are assigned only after every row has parsed, so a failure partway
                // leaves the earlier list and balance as they were.
                history = items;
                credits = (float) details.optDouble("balance");
                // The cached balance changes only when both calls succeed.
                Preferences.put(getApplicationContext(), "USER_CREDITS_LEFT", credits);
                return true;
            } catch (Exception e) {
                CAUtility.printStackTrace(e);
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean success) {
            // The spinner is hidden in both branches.
            progressLayout.setVisibility(View.GONE);
            if (success) {
                String userCredits = NumberFormat.getNumberInstance(Locale.getDefault()).format(credits);
                // The singular is used for anything up to 1: 1 gives "1 Credit", 0 gives "0
                // Credit", and 1.5 gives "1.5 Credits".
                balanceText.setText(userCredits + (credits > 1 ? " Credits" : " Credit"));
                // A new adapter is made on each load, so the list never mixes rows from two loads.
                balanceList.setAdapter(new ArrayAdapter<>(CACreditsHistory.this, android.R.layout.simple_list_item_1, history));
                listLayout.setVisibility(View.VISIBLE);
            } else {
                // This covers every false return from doInBackground, including a missing balance,
                // a bad reply and a row that fails to parse.
                tryAgainLayout.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.GONE);
            }
        }
    }
}
