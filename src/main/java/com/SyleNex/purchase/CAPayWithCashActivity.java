/*
 * Shows a cash-payment order for one product and its state on the server. onCreate shows the title
 * and price from the extras, then runs CashOrderTask with getPayWithCashStatus; the cancel button
 * runs the same task with cancelPayWithCash. Each answer's status sets the message and whether
 * cancel is offered. The last known status goes back to the caller on Back.
 */
package com.SyleNex.purchase;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.helloenglish.ielts.R;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A product ("product", "title", "price", "currency") the user asked to pay for in cash. The
 * server says where the cash order stands (getPayWithCashStatus: 2 pending, 1 paid, 0 none); a
 * pending order can be withdrawn (cancelPayWithCash). The status goes back to the caller as
 * "result".
 */
public class CAPayWithCashActivity extends CAActivity {
    /**
     * Sent with every request; empty when the extra is missing.
     */
    public String product;
    /**
     * Starts as pending, so leaving before any answer reports 2.
     */
    public int status = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_with_cash);
        // Missing extras are treated as an empty bundle, so the getString calls below fall back to
        // their defaults.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        product = extras.getString("product", "");
        ((TextView) findViewById(R.id.heading)).setText(extras.getString("title", product));
        ((TextView) findViewById(R.id.priceText)).setText(extras.getString("currency", "") + " " + extras.getString("price", ""));
        findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel answer carries the order's new status and is handled the same way as
                // a status check.
                new CashOrderTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "cancelPayWithCash");
            }
        });
        new CashOrderTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "getPayWithCashStatus");
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is sent whatever the status; the caller reads "result" to learn the status.
        setResult(RESULT_OK, new Intent().putExtra("result", status));
        super.onBackPressed();
    }

    /** Runs the given action on the product's cash order; answers the order's status, or -1. */
    public class CashOrderTask extends AsyncTask<String, Void, Integer> {
        @Override
        public void onPreExecute() {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }

        @Override
        public Integer doInBackground(String... actions) {
            try {
                ArrayList<CAServerParameter> params = new ArrayList<>();
                params.add(new CAServerParameter("email", UserEarning.getUserId(CAPayWithCashActivity.this)));
                params.add(new CAServerParameter("product", product));
                JSONObject response = new JSONObject(CAServerInterface.callPHPActionSync(CAPayWithCashActivity.this, actions[0], params));
                JSONObject success = response.optJSONObject("success");
                // No success object or no status field gives -1, the same as a network failure.
                return success != null ? success.optInt("status", -1) : -1;
            } catch (Exception e) {
                return -1;
            }
        }

        @Override
        public void onPostExecute(Integer result) {
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            TextView message = findViewById(R.id.message);
            // Cancel is hidden first and shown again only for a pending order.
            findViewById(R.id.cancelButton).setVisibility(View.GONE);
            // On failure status keeps its previous value, so Back still reports the last known
            // state.
            if (result == -1) {
                message.setText(R.string.network_error_1);
                return;
            }
            status = result;
            if (status == 2) {
                message.setText(R.string.pay_with_cash_pending);
                findViewById(R.id.cancelButton).setVisibility(View.VISIBLE);
            } else if (status == 1) {
                message.setText(R.string.pay_with_cash_paid);
            } else {
                message.setText(R.string.pay_with_cash_cancelled);
            }
        }
    }
}
