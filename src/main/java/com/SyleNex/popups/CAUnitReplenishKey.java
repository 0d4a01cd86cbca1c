/*
 * Shows a popup that lets the user choose what to do next for a unit, and reports the choice back
 * to the activity that opened it. The launching intent supplies the unit number and whether a
 * rewarded ad is ready. Upgrade, coin refill, home and cancel each finish the popup with an
 * "actionTaken" extra in the result. Watching the ad or restarting the unit finishes it without
 * setting a result. The upgrade path goes through onActivityResult and closes the popup only after
 * the pro screen returns RESULT_OK.
 */
package com.SyleNex.popups;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.SyleNex.admobs.RewardAdsSingletonClass;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.proMode.CAProFeatureListNew;
import com.SyleNex.proMode.CAProFeaturesList;
import com.SyleNex.tasks.TaskLauncher;
import com.helloenglish.ielts.R;

public class CAUnitReplenishKey extends CAActivity {

    public Button startAgainButton, homeButton;
    public LinearLayout watchAdLayout, coinRefillLayout, upgradeProLayout;
    public ImageView cancelImage;
    /**
     * Request code for the pro screen; onActivityResult compares against it to pick out that
     * screen's result.
     */
    public int requestCode = 12439;
    /**
     * Both fields keep their defaults, 0 and false, when the launching intent lacks a "unitNumber"
     * extra.
     */
    public int unitNumber;
    public boolean rewardedAdLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit_key_replenish);

        startAgainButton    = findViewById(R.id.startAgainButton);
        watchAdLayout       = findViewById(R.id.watchAdLL);
        homeButton          = findViewById(R.id.homeButton);
        coinRefillLayout    = findViewById(R.id.coinRefilLL);
        upgradeProLayout    = findViewById(R.id.upgradeProLL);
        cancelImage         = findViewById(R.id.cancelIV);

        Bundle extras = getIntent().getExtras();
        // rewardedAdLoaded is read only inside this check, so an intent with the ad flag but no
        // unit number still hides the ad option.
        if (extras != null && extras.containsKey("unitNumber")) {
            unitNumber        = extras.getInt("unitNumber");
            rewardedAdLoaded  = extras.getBoolean("rewardedAdLoaded", false);
        }
        Log.d("KeysUnitFlow", "unitNumber is "+unitNumber);

        upgradeProLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("KeysLevelLogc", "clickm");
                Intent intent = new Intent(getApplicationContext(), CAProFeaturesList.class);
                // The preference defaults to "2", so the newer feature list opens unless another
                // value has been stored; the comparison ignores case.
                if("2".equalsIgnoreCase(Preferences.get(getApplicationContext(), "PRO_PURCHASE_SCREEN_TYPE", "2"))) {
                    intent = new Intent(getApplicationContext(), CAProFeatureListNew.class);
                }
                intent.putExtra("Location", "lesson_keys_replenish");
                // Started for a result so that onActivityResult can close this popup once the
                // upgrade succeeds.
                startActivityForResult(intent, requestCode);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        coinRefillLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserEarning.EarnedVia earnedVia = UserEarning.EarnedVia.REFILL_LIVES;
                String userId = UserEarning.getUserId(CAUnitReplenishKey.this);
                DatabaseInterface dInterface = new DatabaseInterface(CAUnitReplenishKey.this);
                // Records a refill entry for the user with fixed amounts, passing the current time
                // in milliseconds as a string.
                dInterface.updateUserCoins(userId, earnedVia, -999, -200, System.currentTimeMillis()+"");

                Intent resultIntent = new Intent();
                resultIntent.putExtra("actionTaken", "refillLives");
                // -1 is the value of Activity.RESULT_OK, so the caller sees the same result code
                // as on the other paths, with "refillLives" as the action.
                setResult(-1, resultIntent);
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        // The ad option appears only when the caller reported a loaded rewarded ad.
        if(rewardedAdLoaded) {
            watchAdLayout.setVisibility(View.VISIBLE);
        } else {
            watchAdLayout.setVisibility(View.GONE);
        }

        watchAdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RewardAdsSingletonClass.showTranslationAD(CAUnitReplenishKey.this, "lesson_coinsmultiplier", unitNumber, 0,"lesson_coinsmultiplier");
                // No result is set before finishing, so the caller receives
                // Activity.RESULT_CANCELED with no "actionTaken" extra.
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        startAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the task launcher for the same unit number; this path also finishes
                // without a result.
                Intent intent = new Intent(CAUnitReplenishKey.this, TaskLauncher.class);
                intent.putExtra("organization", 0);
                intent.putExtra("TASK_NUMBER", unitNumber);
                startActivity(intent);
                Log.d("KeysUnitFlow", "Calld 5");
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnHome();
            }
        });
        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnHome();
            }
        });
    }

    /**
     * Shared by the home button and the cancel image, so both report "finish" to the caller.
     */
    public final void returnHome() {
        Log.d("KeysLevelLogc", "homeButton onClick ");
        Intent resultIntent = new Intent();
        resultIntent.putExtra("actionTaken", "finish");
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("KeysLevelLogc", "activityResult "+resultCode+":"+requestCode);
        // Any other request code or result code leaves the popup open, so backing out of the pro
        // screen returns the user here.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("actionTaken", "proUpgraded");
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }
}
