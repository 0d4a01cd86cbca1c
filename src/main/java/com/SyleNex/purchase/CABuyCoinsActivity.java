/*
 * Lists coin packs fetched from the server and sells the tapped one through CAPaymentActivity.
 * PackLoadTask calls getCoinPacks and builds one text row per pack in the same order as packs, so
 * a row's position indexes its pack. buy stores the pack in selectedPack before opening payment.
 * When payment returns RESULT_OK, onActivityResult credits that pack's coins to the local record,
 * reports them, and finishes with RESULT_OK.
 */
package com.SyleNex.purchase;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.helloenglish.ielts.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Sells coin packs (getCoinPacks: coins, price, currency, paymentPackage). A pack is paid on the
 * payment screen; once it reports RESULT_OK the pack's coins are credited (BUY_COINS).
 */
public class CABuyCoinsActivity extends CAActivity {
    /**
     * Request code that onActivityResult checks to recognise the payment screen's answer.
     */
    private static final int PAYMENT_REQUEST = 512;

    /**
     * Empty until loading succeeds; the list has no adapter before then, so no row can be tapped.
     */
    public JSONArray packs = new JSONArray();
    /**
     * Set on tap and read when payment returns; it is the only link between the two.
     */
    public JSONObject selectedPack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_coins);
        ((ListView) findViewById(R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into packs because the rows were built from packs in
                // order.
                buy(packs.optJSONObject(position));
            }
        });
        new PackLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void buy(JSONObject pack) {
        selectedPack = pack;
        // The country is read from the default time zone on every tap.
        boolean india = "india".equalsIgnoreCase(CAUtility.getCountry(TimeZone.getDefault()));
        // The international price falls back to the domestic price field when it is missing, and
        // the currency falls back to USD.
        String price = india ? pack.optString("price") : pack.optString("internationalPrice", pack.optString("price"));
        String currency = india ? "INR" : pack.optString("internationalCurrency", "USD");
        Intent intent = new Intent(this, CAPaymentActivity.class);
        intent.putExtra("amount", price);
        // Unlike the Plus screen, all three amount extras carry the same regional price.
        intent.putExtra("internationalAmount", price);
        intent.putExtra("eventPrice", price);
        intent.putExtra("currencyISO", currency);
        intent.putExtra("location", "BuyCoins");
        // The pack's coin count fills the description's format string, and is 0 if the pack has no
        // coins field.
        intent.putExtra("description", String.format(Locale.US, getString(R.string.buy_coins_description), pack.optInt("coins")));
        intent.putExtra("productName", "buy_coins");
        intent.putExtra("paymentPackage", pack.optString("paymentPackage"));
        startActivityForResult(intent, PAYMENT_REQUEST);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coins are credited only on success and only when a pack was picked in this instance.
        if (requestCode == PAYMENT_REQUEST && resultCode == RESULT_OK && selectedPack != null) {
            int coins = selectedPack.optInt("coins");
            // BUY_COINS records where the coins came from in the user's earnings.
            new DatabaseInterface(this).updateUserCoins(UserEarning.getUserId(this), UserEarning.EarnedVia.BUY_COINS, 0, coins);
            CAUtility.showToast(String.format(Locale.US, getString(R.string.buy_coins_credited), coins));
            setResult(RESULT_OK);
            // Finishing right after crediting returns the caller to its own screen with RESULT_OK.
            finish();
        }
    }

    public class PackLoadTask extends AsyncTask<Void, Void, JSONArray> {
        @Override
        public JSONArray doInBackground(Void... voids) {
            try {
                ArrayList<CAServerParameter> params = new ArrayList<>();
                params.add(new CAServerParameter("email", UserEarning.getUserId(CABuyCoinsActivity.this)));
                // A response without a success array, or any failure, yields null.
                return new JSONObject(CAServerInterface.callPHPActionSync(CABuyCoinsActivity.this, "getCoinPacks", params)).optJSONArray("success");
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public void onPostExecute(JSONArray result) {
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            // On failure the list stays empty and the network message is shown instead.
            if (result == null) {
                ((TextView) findViewById(R.id.message)).setText(R.string.network_error_1);
                return;
            }
            packs = result;
            boolean india = "india".equalsIgnoreCase(CAUtility.getCountry(TimeZone.getDefault()));
            ArrayList<String> rows = new ArrayList<>();
            for (int i = 0; i < packs.length(); i++) {
                JSONObject pack = packs.optJSONObject(i);
                // Domestic rows show INR and the price; other rows show the international currency
                // and price, with the same fallbacks buy uses, so each row shows the amount that
                // will be charged.
                String price = india ? "INR " + pack.optString("price")
                        : pack.optString("internationalCurrency", "USD") + " " + pack.optString("internationalPrice", pack.optString("price"));
                rows.add(String.format(Locale.US, getString(R.string.buy_coins_pack), pack.optInt("coins"), price));
            }
            ((ListView) findViewById(R.id.list)).setAdapter(new ArrayAdapter<>(CABuyCoinsActivity.this, android.R.layout.simple_list_item_1, rows));
        }
    }
}
