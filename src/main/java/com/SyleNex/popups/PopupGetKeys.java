/*
 * Shows a popup listing ways to earn keys and runs the action the user picks: a revision task,
 * inviting friends, going pro, or buying a pack of keys. onCreate reads cached JSON and counters
 * from Preferences, shows only the options named by CAKeysUtility.getKeysWinMethods, and wires
 * each option to handleClick. Purchases fetch the SKU price first, then open a payment screen with
 * request code 512, and onActivityResult credits the keys when that screen returns RESULT_OK. A
 * java.util.Timer, started in onCreate and cancelled in onDestroy, refreshes the replenish
 * countdown label on the UI thread. The timer also triggers a replenishment once the countdown
 * expires.
 */
package com.SyleNex.popups;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAKeysUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.DeviceUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.UserKeysDB;
import com.SyleNex.database.entity.WordDetails;
import com.SyleNex.proMode.CAProFeatureListNew;
import com.SyleNex.proMode.CAProFeaturesList;
import com.SyleNex.purchase.CAGoogleWalletPayment;
import com.SyleNex.purchase.CAPaymentActivity;
import com.SyleNex.purchase.CAPaymentOptionActivity;
import com.SyleNex.referral.refer.InviteFriends;
import com.SyleNex.tasks.TaskLauncher;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopupGetKeys extends CAActivity {
    public RelativeLayout rootLayout;
    public RelativeLayout revisionExhaustedLayout;
    public RelativeLayout reviseLayout;
    public RelativeLayout referLayout;
    public RelativeLayout goProLayout;
    public RelativeLayout microPurchaseLayout;
    public TextView reviseButton;
    public TextView referButton;
    public TextView proButton;
    public TextView purchaseButton;
    public ImageView cancelButton;
    public TextView referText;
    public TextView purchaseText;
    public TextView revisionExhaustedText;
    public TextView replenishTimeText;
    /**
     * Replaced in onCreate by the "micro_purchase" object, which is null when that key is absent.
     */
    public JSONObject microPurchaseObj = new JSONObject();
    /**
     * Stays an empty object when "revision_task" is missing, so the optInt calls on it never
     * throw.
     */
    public JSONObject revisionTaskObj = new JSONObject();
    public int microPurchasePrice = -1;
    /**
     * Play SKU sent to fetchSkuDetails; the "payment_package" value overwrites it when
     * micro_purchase exists, even with an empty string if that key is missing.
     */
    public String paymentPackage = "default_pack_of_keys";
    /**
     * Keys credited after a successful purchase; it is also shown in the buy text and passed to
     * the payment screen as "keysawarded".
     */
    public int keysAwarded = 0;
    public int maxHoldableKeys = 0;
    public String userCountry = "";
    public Timer countdownTimer;
    public String timerText = "";
    /**
     * Revision rewards allowed per time window; it is 0 when "max" is missing, which makes the
     * revision option count as exhausted immediately.
     */
    public int maxRevisionKeys = 0;
    /**
     * Revisions used in the current window, read from Preferences; handleClick resets it when a
     * window has ended.
     */
    public int revisionKeysCount = 0;
    /**
     * Guarded by the activity lock, so a timer thread that reschedules after onDestroy sees the
     * flag and stops.
     */
    private boolean destroyed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxHoldableKeys = CAKeysUtility.getMaxHoldableKeys(getApplicationContext());
        userCountry = CAUtility.getCountry(TimeZone.getDefault());
        setContentView(R.layout.popup_get_keys);
        rootLayout = findViewById(R.id.getKeysRootView);
        revisionExhaustedLayout = findViewById(R.id.revisionExhaustedRL);
        replenishTimeText = findViewById(R.id.timeReplenish);
        revisionExhaustedText = findViewById(R.id.revisionExhaustedText);
        reviseLayout = findViewById(R.id.reviseRL);
        referLayout = findViewById(R.id.referRL);
        goProLayout = findViewById(R.id.goProRL);
        microPurchaseLayout = findViewById(R.id.microPurchaseRL);
        reviseButton = findViewById(R.id.reviseCTAButton);
        referButton = findViewById(R.id.referCTAButton);
        proButton = findViewById(R.id.proCTAButton);
        purchaseButton = findViewById(R.id.purchaseCTAButton);
        cancelButton = findViewById(R.id.cancelPopup);
        referText = findViewById(R.id.referTV);
        purchaseText = findViewById(R.id.purchaseTV);

        // The timer starts before the JSON is parsed; it needs only replenishTimeText, which is
        // already bound above.
        scheduleReplenishTimer();
        try {
            // Cached key settings; the "{}" default yields an object with no members, so every
            // optX call below returns its default.
            JSONObject data = new JSONObject(Preferences.get(getApplicationContext(), "KEY_USER_KEYS_DETAILS", "{}"));
            // If "micro_purchase" is absent this is null, and the next optInt throws inside the
            // try; the catch leaves price, package and keysAwarded at their defaults.
            microPurchaseObj = data.optJSONObject("micro_purchase");
            revisionTaskObj = data.optJSONObject("revision_task") != null ? data.optJSONObject("revision_task") : revisionTaskObj;
            Log.d("ClickWInKeys", "revisionObj " + revisionTaskObj + ":" + microPurchaseObj);
            microPurchasePrice = microPurchaseObj.optInt("price");
            paymentPackage = microPurchaseObj.optString("payment_package");
            keysAwarded = microPurchaseObj.optInt("keysawarded");
        } catch (Exception e) {
            e.printStackTrace();
        }
        revisionTaskObj.optInt("time");
        maxRevisionKeys = revisionTaskObj.optInt("max");
        revisionKeysCount = Preferences.get(getApplicationContext(), "KEY_FREE_REVISION_KEYS_COUNT", 0);
        Log.d("REvisionKeysLogic", "cntis " + revisionKeysCount);
        // Attempt count decides which earn-keys options getKeysWinMethods returns.
        int attemptCnt = Preferences.get(getApplicationContext(), "KEY_ACTIVITY_ATTEMPT_COUNT", 0);
        Log.d("CarousalKeys", "attemptCnt is " + attemptCnt);

        // The free option advertises maxHoldableKeys, while the paid option uses keysAwarded.
        String freeText = String.format(Locale.US, getString(R.string.free_x_keys), maxHoldableKeys);
        referText.setText("" + freeText);
        String paidText = String.format(Locale.US, getString(R.string.buy_x_keys), keysAwarded);
        purchaseText.setText("" + paidText);

        try {
            // A missing "price" or "currency" makes optString return an empty string, so the
            // button can end up blank.
            JSONObject paymentObj = new JSONObject(Preferences.get(getApplicationContext(), "KEY_MICRO_PURCHASE_KEYS_DETAILS", "{}"));
            Log.d("PopupGetKeys", "paymentObj is " + paymentObj);
            String price = paymentObj.optString("price");
            String currency = paymentObj.optString("currency");
            purchaseButton.setText(currency + price);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray dataObj = CAKeysUtility.getKeysWinMethods(getApplicationContext(), attemptCnt);
        Log.d("CarousalKeys", "dataExtraKeysObj is " + dataObj);
        // Each entry shows one option layout; unknown strings are skipped and duplicates are
        // harmless, and options not listed stay as the layout sets them.
        for (int i = 0; i < dataObj.length(); i++) {
            try {
                String s = dataObj.getString(i);
                if (s.equals("revision")) {

                    Log.d("REvsionNudgeKey", "Before ");
                    reviseLayout.setVisibility(View.VISIBLE);
                    // Example: with max 3, a count of 3 shows the exhausted banner; with max 0 and
                    // count 0, the option is exhausted from the start.
                    if (revisionKeysCount >= maxRevisionKeys) {
                        revisionExhaustedLayout.setVisibility(View.VISIBLE);
                        reviseLayout.setEnabled(false);
                    } else {
                        revisionExhaustedLayout.setVisibility(View.GONE);
                        reviseLayout.setEnabled(true);
                    }
                } else if (s.equals("refer")) {
                    referLayout.setVisibility(View.VISIBLE);
                } else if (s.equals("go_pro")) {
                    goProLayout.setVisibility(View.VISIBLE);
                } else if (s.equals("purchase")) {
                    microPurchaseLayout.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Tapping anywhere on the background dismisses the popup, just like the cancel icon.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        reviseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(PopupGetKeys.this, "revision");
            }
        });

        // Refer reacts to its whole row, while the other options react only to their CTA button.
        referLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(PopupGetKeys.this, "refer");
            }
        });

        proButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(PopupGetKeys.this, "go_pro");
            }
        });

        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(PopupGetKeys.this, "purchase");
            }
        });
    }

    /**
     * Routes a tapped option by its source string; every branch except a blocked revision and a
     * purchase finishes this popup. Purchases keep it open so onActivityResult can credit the
     * keys.
     */
    public final void handleClick(Activity activity, String source) {
        Log.d("ClickWInKeys", "onCLic " + source);
        if (source.equals("go_pro")) {
            Intent intent = new Intent(activity, CAProFeaturesList.class);
            // An unset preference defaults to "2", so the newer pro feature screen is the default.
            if ("2".equalsIgnoreCase(Preferences.get(activity, "PRO_PURCHASE_SCREEN_TYPE", "2"))) {
                intent = new Intent(activity, CAProFeatureListNew.class);
            }
            intent.putExtra("Location", "keyCarousel");
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            PopupGetKeys.this.finish();
        } else if (source.equals("refer")) {
            activity.startActivity(new Intent(activity, InviteFriends.class));
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
            PopupGetKeys.this.finish();
        } else if (source.equals("purchase")) {
            // Country comes from the default time zone, resolved once in onCreate.
            if ("india".equalsIgnoreCase(userCountry)) {
                PopupGetKeys.this.startIndiaPurchase(activity);
            } else {
                PopupGetKeys.this.startGlobalPurchase(activity);
            }
        } else if (source.equals("revision")) {
            // Window length in hours, taken from revision_task "time"; a missing value gives 0, so
            // the window ends immediately.
            int time = revisionTaskObj.optInt("time");
            Log.d("REvisionKeysLogic", "cntis " + revisionKeysCount);
            // The first revision of a window stamps the end time; for example, with time 24 it is
            // now plus 24 hours in epoch milliseconds.
            if (revisionKeysCount == 0) {
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.HOUR, time);
                Preferences.put(getApplicationContext(), "KEY_FREE_REVISION_KEYS_END_TIME", cal.getTime().getTime() + "");

            } else if (revisionKeysCount >= maxRevisionKeys) {
                // When the limit is reached, the stored end time decides: a past time (or the "0"
                // default) starts a fresh window with the count at 0, and a future time blocks
                // with a toast.
                String timeStr = Preferences.get(getApplicationContext(), "KEY_FREE_REVISION_KEYS_END_TIME", "0");
                // Throws NumberFormatException if the stored value is not a whole number.
                long time1 = Long.valueOf(timeStr);
                long current = Calendar.getInstance().getTime().getTime();
                Log.d("REvisionKeysLogic", "curr " + current + ":" + time1);
                if (time1 <= current) {
                    Preferences.put(getApplicationContext(), "KEY_FREE_REVISION_KEYS_COUNT", 0);
                    revisionKeysCount = 0;
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.HOUR, time);
                    Preferences.put(getApplicationContext(), "KEY_FREE_REVISION_KEYS_END_TIME", cal.getTime().getTime() + "");
                } else {
                    CAUtility.showToast(getString(R.string.revision_tasks_exhausted));
                    return;
                }
            }
            // Counts between 1 and max-1 skip both branches above and reach here without touching
            // the window.
            ArrayList wordList = WordDetails.getAllNewOrdered("revision");
            Log.d("ClickWInKeys", "wordList size is " + wordList.size());
            // More than 50 revision words opens the trial popup in revision mode with task type
            // 41; 50 or fewer opens the previous day's lesson task.
            if (wordList.size() > 50) {
                Intent intent = new Intent(activity, ProTaskTrialPopup.class);
                intent.putExtra("calledFrom", "homework");
                intent.putExtra("isProSampler", true);
                intent.putExtra("revisionMode", true);
                intent.putExtra("taskType", 41);
                activity.startActivity(intent);
                PopupGetKeys.this.finish();
            } else {
                int currentDay = Preferences.get(activity, "USER_CURRENTDAY", 0);
                // Example: current day 5 gives task 4; day 1 or an unset 0 gives 0 or -1, which
                // becomes 1 below.
                int taskNumber = currentDay - 1;
                if (taskNumber <= 0) {
                    // Fall back to the first day's task when there is no earlier day.
                    taskNumber = 1;
                }
                Log.d("RevampTaskClick", "task_type_lessons");
                // Organization 0 and TASK_TYPE 0 are passed along with revisionMode so
                // TaskLauncher runs the lesson as a revision.
                Intent selectLevel = new Intent(activity, TaskLauncher.class);
                selectLevel.putExtra("organization", 0);
                selectLevel.putExtra("TASK_NUMBER", taskNumber);
                selectLevel.putExtra("TASK_TYPE", 0);
                selectLevel.putExtra("revisionMode", true);
                activity.startActivity(selectLevel);
                PopupGetKeys.this.finish();
            }
        }
    }

    /**
     * Looks up the Play price of paymentPackage and, in the callback, opens CAPaymentActivity with
     * that price as both amount and international amount.
     */
    public final void startGlobalPurchase(final Activity activity) {
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add(paymentPackage);
        // The list always holds exactly one SKU here.
        if (skuList.size() > 0) {
            CAGoogleWalletPayment caGoogleWalletPayment = new CAGoogleWalletPayment(this);
            caGoogleWalletPayment.fetchSkuDetails(skuList, "inapp", new CAGoogleWalletPayment.PaymentAttr() {
                @Override
                public void googleWalletPriceListener(HashMap<String, HashMap<String, String>> returnValueFromGoogle) {
                    try {
                        // Throws if the returned map has no entry for the package; the catch then
                        // drops the click silently and prints only in debug mode.
                        String price = returnValueFromGoogle.get(paymentPackage).get("price");
                        String currencyISO = returnValueFromGoogle.get(paymentPackage).get("currencyISO");
                        String currency = returnValueFromGoogle.get(paymentPackage).get("currency");

                        Intent intentPayment = new Intent(activity, CAPaymentActivity.class);
                        intentPayment.putExtra("amount", price);
                        intentPayment.putExtra("internationalAmount", price);
                        intentPayment.putExtra("location", "KeysCarousel");
                        intentPayment.putExtra("description", activity.getString(R.string.purchase_keys));
                        intentPayment.putExtra("productName", activity.getString(R.string.purchase_keys));
                        intentPayment.putExtra("paymentPackage", paymentPackage);
                        intentPayment.putExtra("eventPrice", price);
                        intentPayment.putExtra("currencyISO", currencyISO);
                        intentPayment.putExtra("keysawarded", keysAwarded);
                        Log.d("ClickWInKeys", "Putt 1 " + keysAwarded);
                        // Request code 512 is what onActivityResult matches; the activity passed
                        // in is always this popup in the shown callers, so the result returns
                        // here.
                        activity.startActivityForResult(intentPayment, 512);
                        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }
    }

    /**
     * Same price lookup as startGlobalPurchase, but the payment screen depends on the country
     * found at callback time.
     */
    public final void startIndiaPurchase(final Activity activity) {
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add(paymentPackage);
        if (skuList.size() > 0) {
            CAGoogleWalletPayment caGoogleWalletPayment = new CAGoogleWalletPayment(this);
            caGoogleWalletPayment.fetchSkuDetails(skuList, "inapp", new CAGoogleWalletPayment.PaymentAttr() {
                @Override
                public void googleWalletPriceListener(HashMap<String, HashMap<String, String>> returnValueFromGoogle) {
                    try {
                        String price = returnValueFromGoogle.get(paymentPackage).get("price");
                        String currency = returnValueFromGoogle.get(paymentPackage).get("currency");
                        String currencyISO = returnValueFromGoogle.get(paymentPackage).get("currencyISO");

                        // Get the current user Country using its time zone.
                        String userCountry = CAUtility.getCountry(TimeZone.getDefault());
                        // Defaults to the card payment screen; a time zone that maps to "india"
                        // switches to the payment-options screen below.
                        Intent intentPayment = new Intent(activity, CAPaymentActivity.class);
                        if ("india".equalsIgnoreCase(userCountry)) {
                            intentPayment = new Intent(activity, CAPaymentOptionActivity.class);
                        }

                        intentPayment.putExtra("amount", price);
                        intentPayment.putExtra("internationalAmount", price);
                        intentPayment.putExtra("location", "KeysCarousel");
                        intentPayment.putExtra("description", activity.getString(R.string.purchase_keys));
                        intentPayment.putExtra("productName", activity.getString(R.string.purchase_keys));
                        intentPayment.putExtra("paymentPackage", paymentPackage);
                        intentPayment.putExtra("eventPrice", price);
                        intentPayment.putExtra("currencyISO", currencyISO);
                        intentPayment.putExtra("keysawarded", keysAwarded);
                        activity.startActivityForResult(intentPayment, 512);
                        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Keys are credited only for request 512 with RESULT_OK; a cancel or failure leaves the
        // popup open.
        if (requestCode == 512 && resultCode == RESULT_OK) {
            Log.d("ClickWInKeys", "payment success " + keysAwarded);
            // Records a purchase credit of keysAwarded, tagged with the PAYMENT_ID that the
            // payment flow is expected to store in Preferences.
            UserKeysDB.awardKey(CAKeysUtility.purchase_replenish, keysAwarded, CAKeysUtility.CREDIT, Preferences.get(this, "PAYMENT_ID",""));
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting the flag under the same lock as scheduleReplenishTimer means a reschedule in
        // progress finishes first, and any later one returns early.
        synchronized (this) {
            destroyed = true;
        }
        try {
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Counts down to the next key replenishment: every second when animations are allowed, otherwise every minute.
    public final synchronized void scheduleReplenishTimer() {
        // Without this check, a task still running after onDestroy could start a new Timer that
        // nothing would ever cancel.
        if (destroyed) {
            return;
        }
        long nextReplenishTime;
        Log.d("TIMERVIS", "setting tiemr ");
        // Rescheduling replaces the running timer, so only one countdown ever updates the label.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdownTimer = new Timer();
        // The target time is read once per schedule and captured by the task; later changes take
        // effect only after a reschedule.
        nextReplenishTime = Preferences.get(getApplicationContext(), "KEY_NEXT_REPLENISH_TIME", 0L);
        Log.d("TIMERVIS", "nextReplenishTime is " + nextReplenishTime);
        if (DeviceUtility.canAnimate(getApplicationContext())) {
            countdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread; only the label update is posted to the UI thread.
                    long diff = nextReplenishTime - System.currentTimeMillis();
                    Log.d("KYSREPLE", "diff 1 " + diff);
                    if (diff > 0) {
                        // Example: diff 3,725,000 ms gives 5 s, 62 % 60 = 2 min and 1 h, shown as
                        // "01:02:05"; hours wrap modulo 24, so 25 hours shows as 01.
                        int seconds = (int) (diff / 1000) % 60;
                        int minutes = (int) ((diff / (1000 * 60)) % 60);
                        int hours = (int) (diff / (1000 * 60 * 60) % 24);
                        runOnUiThread(() -> {
                            String tmSec = String.valueOf(seconds);
                            String tmMin = String.valueOf(minutes);
                            String tmHour = String.valueOf(hours);
                            // Zero-pads each part to two digits, for example 7 becomes "07".
                            if (seconds < 10) {
                                tmSec = "0" + seconds;
                            }
                            if (minutes < 10) {
                                tmMin = "0" + minutes;
                            }
                            if (hours < 10) {
                                tmHour = "0" + hours;
                            }
                            String countDownText = tmHour + ":" + tmMin + ":" + tmSec;
                            timerText = countDownText;
                            setTimeLabel(timerText);
                        });
                    } else {
                        // An unset counter is passed as -1.
                        int rep = Preferences.get(getApplicationContext(), "KEY_USER_KEYS_WAIT_TIMER_AUTO_COUNTER", -1);
                        Log.d("KYSREPLE", "CAse 3 1rime r " + rep);
                        // Expiry triggers a temporary replenishment; timerText keeps its last
                        // countdown value, so the label is re-set unchanged.
                        CAKeysUtility.replenishKeys(getApplicationContext(), CAKeysUtility.type_replenish_temp, rep);
                        runOnUiThread(() -> setTimeLabel(timerText));
                        // Re-read because replenishKeys may store a new next time.
                        long time = Preferences.get(getApplicationContext(), "KEY_NEXT_REPLENISH_TIME", 0L);
                        Log.d("KYSREPLE", "Elsee " + time + ":" + System.currentTimeMillis());
                        // If there is no later replenishment, this timer stops; cancelling from
                        // inside its own task lets the current run finish and stops the next runs.
                        if (System.currentTimeMillis() > time) {
                            Log.d("KYSREPLE", "ELsse");
                            try {
                                if (countdownTimer != null) {
                                    countdownTimer.cancel();
                                    countdownTimer = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.d("KYSREPLE", "ELsse");
                            // A future time restarts the countdown: the synchronized call cancels
                            // this timer and captures the new target.
                            scheduleReplenishTimer();
                        }
                    }
                }
            }, 0, 1000);
        } else {
            // Minute mode shows only hours and minutes and refreshes every 60 s, so the label can
            // lag by up to a minute.
            countdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Example: diff 3,725,000 ms shows "01:02".
                    long diff = nextReplenishTime - System.currentTimeMillis();
                    if (diff > 0) {
                        int hours = (int) (diff / (1000 * 60 * 60) % 24);
                        int minutes = (int) ((diff / (1000 * 60)) % 60);
                        runOnUiThread(() -> {
                            String tmHour = String.valueOf(hours);
                            String tmMin = String.valueOf(minutes);
                            if (hours < 10) {
                                tmHour = "0" + hours;
                            }
                            if (minutes < 10) {
                                tmMin = "0" + minutes;
                            }
                            String countDownText = String.format(tmHour + ":" + tmMin);
                            timerText = countDownText;
                            setTimeLabel(timerText);
                        });
                    } else {
                        int rep = Preferences.get(getApplicationContext(), "KEY_USER_KEYS_WAIT_TIMER_AUTO_COUNTER", -1);
                        Log.d("TIMERVIS", "CAse 1 1rime r" + rep);
                        CAKeysUtility.replenishKeys(getApplicationContext(), CAKeysUtility.type_replenish_temp, rep);
                        runOnUiThread(() -> setTimeLabel(timerText));
                        // Unlike the per-second branch, the reschedule step here is wrapped so an
                        // exception only prints instead of escaping the task.
                        try {
                            long time = Preferences.get(getApplicationContext(), "KEY_NEXT_REPLENISH_TIME", 0L);
                            if (System.currentTimeMillis() > time) {
                                try {
                                    if (countdownTimer != null) {
                                        countdownTimer.cancel();
                                        countdownTimer = null;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                scheduleReplenishTimer();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 0, 60000);
        }
    }

    /**
     * Must be called on the UI thread; the timer tasks reach it through runOnUiThread.
     */
    public final void setTimeLabel(String text) {
        replenishTimeText.setText(text);
    }
}
