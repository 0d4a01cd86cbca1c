/*
 * Builds a vertical list of FeatureFragment tiles from the "courseList" extra. Each feature gets
 * its own generated container, and all tiles are added in one transaction. Results from screens
 * those tiles start arrive here, and RESULT_OK is passed on as this activity's result so the
 * caller can reload.
 */
package com.SyleNex.course.advanced.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.database.entity.PremiumListTable;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

/**
 * Every premium feature ("courseList") under "title", one FeatureFragment tile each. When one is
 * bought here the caller gets RESULT_OK, so it reloads its list.
 */
public class FeatureDetailsListActivity extends CAFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature_details_list);
        ((TextView) findViewById(R.id.heading)).setText(getIntent().getStringExtra("title"));
        ArrayList<PremiumListTable> features = getIntent().getParcelableArrayListExtra("courseList");
        // Without the list only the heading is shown.
        if (features == null) {
            return;
        }
        LinearLayout list = findViewById(R.id.list);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // After recreation the fragment manager restores the old tiles while new ones are added
        // below. Removing them in the same transaction stops each feature from showing twice.
        if (savedInstanceState != null) {
            for (Fragment restored : getSupportFragmentManager().getFragments()) {
                if (restored instanceof FeatureFragment) {
                    transaction.remove(restored);
                }
            }
        }
        for (PremiumListTable feature : features) {
            FrameLayout tile = new FrameLayout(this);
            // Each container needs its own id for transaction.add to place its fragment in it.
            tile.setId(View.generateViewId());
            list.addView(tile);
            FeatureFragment fragment = new FeatureFragment();
            Bundle args = new Bundle();
            args.putParcelable("featureObject", feature);
            fragment.setArguments(args);
            transaction.add(tile.getId(), fragment);
        }
        // commitNow runs the transaction at once, so the tiles exist when onCreate returns.
        transaction.commitNow();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code counts. Once set, RESULT_OK stays even if a later result is not OK.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
    }
}
