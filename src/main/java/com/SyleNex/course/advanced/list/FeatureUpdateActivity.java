package com.SyleNex.course.advanced.list;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.SyleNex.app.CAActivity;
import com.helloenglish.ielts.R;

/**
 * Shown instead of the payment when the feature needs a newer app than this one: it asks the user
 * to update the app in the store first.
 */
public class FeatureUpdateActivity extends CAActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature_update);
        ((TextView) findViewById(R.id.heading)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.updateButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                finish();
            }
        });
    }
}
