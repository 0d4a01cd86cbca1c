/*
 * Shows the Plus plan fetched from the server and lets the user pay for it. onCreate starts
 * PlanLoadTask, which calls getPlusFeatureList with the user id and the caller's TASK_ID. On
 * success the answer becomes plan, its rows feed the list, and the buy button appears. The india
 * flag, set once from the time zone's country, picks the domestic or international fields for both
 * the shown total and the payment extras. A successful payment hides the button and sets RESULT_OK
 * for the caller.
 */
package com.SyleNex.proMode;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.purchase.CAPaymentActivity;
import com.SyleNex.purchase.CAPaymentOptionActivity;
import com.helloenglish.ielts.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The Plus plan: its rows (getPlusFeatureList "items") and carousel ("carousal") in CAPlusAdapter,
 * its price against the worth of what it holds, and the button that pays for it.
 */
public class CAPlusFeatureList extends CAActivity {
    /**
     * Request code that onActivityResult matches to recognise the payment screen's answer.
     */
    private static final int PAYMENT_REQUEST = 512;

    /**
     * Both lists are only ever appended to, which works because the load task runs once per
     * onCreate.
     */
    public ArrayList<PlusFeatureInfo> carousalList = new ArrayList<>();
    public ArrayList<PlusFeatureInfo> items = new ArrayList<>();
    /**
     * Empty until the load succeeds; until then getTotalPrice and buy read empty strings and their
     * defaults.
     */
    public JSONObject plan = new JSONObject();
    public boolean india;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plus_feature_list);
        // The country comes from the default time zone. india switches both the price fields and
        // the payment screen.
        india = "india".equalsIgnoreCase(CAUtility.getCountry(TimeZone.getDefault()));
        ((TextView) findViewById(R.id.heading)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.buyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy();
            }
        });
        new PlanLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** "Total value " then the worth (struck through by the adapter) and the price. */
    public CharSequence getTotalPrice() {
        // Outside India the currency defaults to USD when the plan names none.
        String currency = india ? "INR" : plan.optString("internationalCurrency", "USD");
        String worth = india ? plan.optString("mrp") : plan.optString("internationalMrp");
        String price = india ? plan.optString("price") : plan.optString("internationalPrice");
        // The worth is left-justified and padded so the price lines up. In India with mrp 999 and
        // price 499, INR999 is padded to 10 characters, giving "Total value INR999" followed by
        // five spaces and INR499.
        return "Total value " + String.format(Locale.US, india ? "%-10s" : "%-8s", currency + worth) + " " + currency + price;
    }

    public final void buy() {
        String price = india ? plan.optString("price") : plan.optString("internationalPrice");
        // Domestic payments go through the payment-option screen; all others go straight to
        // CAPaymentActivity.
        Intent intent = new Intent(this, india ? CAPaymentOptionActivity.class : CAPaymentActivity.class);
        intent.putExtra("amount", price);
        // internationalAmount always carries the international price, whichever region is active.
        intent.putExtra("internationalAmount", plan.optString("internationalPrice"));
        intent.putExtra("eventPrice", price);
        intent.putExtra("currencyISO", india ? "INR" : plan.optString("internationalCurrency", "USD"));
        // location passes on the screen this one was opened from.
        intent.putExtra("location", getIntent().getStringExtra("calledFrom"));
        intent.putExtra("description", plan.optString("title"));
        intent.putExtra("productName", "HelloEnglishPlus");
        intent.putExtra("validity", plan.optString("validity"));
        intent.putExtra("paymentPackage", plan.optString("paymentPackage"));
        startActivityForResult(intent, PAYMENT_REQUEST);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PAYMENT_REQUEST && resultCode == RESULT_OK) {
            // The plan stays on screen and only the button is removed, so it is not offered again.
            // The activity is not finished here, so the caller receives RESULT_OK when the user
            // leaves.
            findViewById(R.id.buyButton).setVisibility(View.GONE);
            CAUtility.showToast(getString(R.string.plus_purchased));
            setResult(RESULT_OK);
        }
    }

    public class PlanLoadTask extends AsyncTask<Void, Void, JSONObject> {
        @Override
        public JSONObject doInBackground(Void... voids) {
            try {
                ArrayList<CAServerParameter> params = new ArrayList<>();
                params.add(new CAServerParameter("email", UserEarning.getUserId(CAPlusFeatureList.this)));
                params.add(new CAServerParameter("taskId", String.valueOf(getIntent().getIntExtra("TASK_ID", 0))));
                // Any failure, whether network or parse, becomes null, and so does an answer
                // without a success object.
                return new JSONObject(CAServerInterface.callPHPActionSync(CAPlusFeatureList.this, "getPlusFeatureList", params)).optJSONObject("success");
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public void onPostExecute(JSONObject result) {
            // The progress bar is hidden on both outcomes.
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            if (result == null) {
                CAUtility.showToast(getString(R.string.network_error_1));
                return;
            }
            plan = result;
            JSONArray rows = result.optJSONArray("items");
            JSONArray carousal = result.optJSONArray("carousal");
            // A missing array is treated as empty.
            for (int i = 0; carousal != null && i < carousal.length(); i++) {
                carousalList.add(new PlusFeatureInfo(carousal.optJSONObject(i)));
            }
            for (int i = 0; rows != null && i < rows.length(); i++) {
                items.add(new PlusFeatureInfo(rows.optJSONObject(i)));
            }
            RecyclerView list = findViewById(R.id.list);
            list.setLayoutManager(new LinearLayoutManager(CAPlusFeatureList.this));
            // The layout manager and adapter are set only once data has arrived, so the list shows
            // nothing before then.
            list.setAdapter(new CAPlusAdapter(list, CAPlusFeatureList.this, items, 1f, 0));
            findViewById(R.id.buyButton).setVisibility(View.VISIBLE);
        }
    }
}
