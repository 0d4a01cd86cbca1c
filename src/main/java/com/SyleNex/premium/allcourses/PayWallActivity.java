/*
 * Shows a paywall screen built from intent extras and hands the purchase layout to ProPurchase.
 * When a result arrives for request code 512 with RESULT_OK, it passes RESULT_OK to its own opener
 * and closes with a slide-down animation. The back icon and the system back key close it with the
 * same animation.
 */
package com.SyleNex.premium.allcourses;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.SyleNex.app.CAActivity;
import com.SyleNex.proMode.ProPurchase;
import com.helloenglish.ielts.R;

public class PayWallActivity extends CAActivity {
    public ProPurchase proPurchase;
    public int unitId = -1;
    public int organizationId = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PremiumCourseDetailsList.showPayWall opens this screen with the same code 512, so a
        // forwarded RESULT_OK lands in that screen's purchase branch.
        if (requestCode == 512 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
            // Called after finish so that the exit animation replaces the default one.
            overridePendingTransition(0, R.anim.bottom_out_200ms);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.bottom_out_200ms);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_wall);

        Bundle extras = getIntent().getExtras();
        // Without extras nothing is filled in and proPurchase stays null; only the back icon
        // works.
        if (extras != null) {
            String package_name;
            int id;
            String description;
            String event_price = extras.getString("price");
            String event_currency = extras.getString("currency");
            String title = extras.getString("title");
            String name = "";
            String courseFrom = "";
            // The containsKey checks keep the defaults -1 and 0 when a key is absent, because
            // getInt would otherwise return 0.
            if (extras.containsKey("unitId")) {
                unitId = extras.getInt("unitId");
            }
            if (extras.containsKey("organization")) {
                organizationId = extras.getInt("organization");
            }
            String billing_offer = "";

            name = extras.getString("name");
            billing_offer = extras.getString("billingOffer");
            package_name = extras.getString("package");
            courseFrom = extras.getString("callFrom");
            // Holds a drawable resource id, for example R.drawable.icon2 from showPayWall.
            id = extras.getInt("image");
            description = extras.getString("description");
            TextView titleView = (TextView) findViewById(R.id.title);

            titleView.setText(title);

            CoursesAnalyticsUtility.sendProPaywallShownEvent(getApplicationContext(), organizationId, courseFrom, unitId);


            proPurchase = new ProPurchase(PayWallActivity.this, findViewById(R.id.parent), description, id, courseFrom);

            // Course details are applied before showNonProLayout, in this order.
            proPurchase.setCourseLayout(event_price, event_currency, title, name, package_name, billing_offer);
            proPurchase.showNonProLayout();
        }


        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
