/*
 * Shows a seven-card daily attendance reward screen, lets the user claim today's reward, and
 * animates the awarded tickets or coins into a counter at the top. onCreate binds the views,
 * starts background reads of the user's coin balance and ticket total, then calls setCurrentDay
 * and setupDayCards. Those read the ATTENDENCE_STREEK_INFO preference, a JSON object with a
 * dd-MM-yyyy "date" and a "day" index, to pick today's card, mark earlier cards as claimed and
 * start a countdown to midnight. A claim goes from awardDailyBonus to sendTicketCoinsToServer,
 * whose AwardTicketsRunnable calls the server on its own thread, saves the streak once through
 * claimFlags and posts UI runnables back here. Those runnables call animateCoinsToTop, which flies
 * eleven coin views one after another; their listeners count coinsWonText up, and when asked the
 * last one closes the popup.
 */
package com.SyleNex.popups;

import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.server.SyncService;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are public because the helper runnables in this package read and write them directly,
 * among them userCoins, userTickets, coinsWonText, topCoinLayout, density and claimFlags.
 */
public class AttendenceBonusPopup extends CAActivity {

    public RelativeLayout claimButton;
    public TextView subheading;
    public TextView claimButtonText;
    public RelativeLayout closeButton;

    /**
     * Seven day cards, where card index 0 to 6 maps to cardDay1 to cardDay7; the bgDayN,
     * pointsTextDayN, claimedCardN and timeRemainingN groups follow the same numbering.
     */
    public RelativeLayout cardDay1;
    public RelativeLayout cardDay2;
    public RelativeLayout cardDay3;
    public RelativeLayout cardDay4;
    public RelativeLayout cardDay5;
    public RelativeLayout cardDay6;
    public RelativeLayout cardDay7;

    public ImageView topImage;

    public RelativeLayout bgDay1;
    public RelativeLayout bgDay2;
    public RelativeLayout bgDay3;
    public RelativeLayout bgDay4;
    public RelativeLayout bgDay5;
    public RelativeLayout bgDay6;
    public RelativeLayout bgDay7;

    public TextView pointsTextDay1;
    public TextView pointsTextDay2;
    public TextView pointsTextDay3;
    public TextView pointsTextDay4;
    public TextView pointsTextDay5;
    public TextView pointsTextDay6;
    public TextView pointsTextDay7;
    public RelativeLayout claimedCard1;
    public RelativeLayout claimedCard2;
    public RelativeLayout claimedCard3;
    public RelativeLayout claimedCard4;
    public RelativeLayout claimedCard5;
    public RelativeLayout claimedCard6;
    public RelativeLayout claimedCard7;

    public TextView timeRemaining1;
    public TextView timeRemaining2;
    public TextView timeRemaining3;
    public TextView timeRemaining4;
    public TextView timeRemaining5;
    public TextView timeRemaining6;
    public TextView timeRemaining7;

    /**
     * Eleven views of the flying stack; animateCoinsToTop launches them in reverse order,
     * coinStack11 first and coinStack1 last.
     */
    public ImageView coinStack1;
    public ImageView coinStack2;
    public ImageView coinStack3;
    public ImageView coinStack4;
    public ImageView coinStack5;
    public ImageView coinStack6;
    public ImageView coinStack7;
    public ImageView coinStack8;
    public ImageView coinStack9;
    public ImageView coinStack10;
    public ImageView coinStack11;

    /**
     * Counter card the coins fly into; coinsWonText must hold a plain integer, because
     * CoinFlyAnimationListener parses it and writes back a larger one.
     */
    public RelativeLayout topCoinLayout;
    public TextView coinsWonText;

    public RelativeLayout coinStackLayout;
    public LinearLayout popupLayout;
    /**
     * Fallback reward table used when the ATTENDENCE_POINTS_INFO preference is absent: keys d0 to
     * d6, one per card, each with points (awarded as tickets) and coins. Day d6 has both, so its
     * claim sends tickets first and the coins in a second request.
     */
    public String defaultPointsJson = "{ \"d0\": { \"points\": 2, \"coins\": 0 }, \"d1\": { \"points\": 0, \"coins\": 20 }, \"d2\": { \"points\": 4, \"coins\": 0 }, \"d3\": { \"points\": 0, \"coins\": 50 }, \"d4\": { \"points\": 6, \"coins\": 0 }, \"d5\": { \"points\": 0, \"coins\": 100 }, \"d6\": { \"points\": 10, \"coins\": 200 } }";
    /**
     * Index of today's card, -1 until setCurrentDay runs; the claim button passes it to
     * awardDailyBonus.
     */
    public int currentDay = -1;
    /**
     * Today as dd-MM-yyyy, set by setCurrentDay and used as the date of the local coin record when
     * coins are awarded.
     */
    public String todayDate = "NOT SET";
    /**
     * Reward table in use, loaded in onCreate before setupDayCards parses it.
     */
    public String pointsInfoJson = "{}";
    /**
     * Countdown timer from startCountdown; onDestroy cancels it.
     */
    public Timer timer;

    /**
     * Coin balance filled in by fetchUserCoins on a background thread; the coin counter starts
     * from it and the coin listener subtracts it to get how many coins have been shown so far.
     */
    public int userCoins = 0;
    /**
     * One-element array shared with every AwardTicketsRunnable of this popup, so the streak is
     * saved only once even when a day's tickets and coins come back in two separate replies.
     */
    public boolean[] claimFlags = {false};
    /**
     * Display density and screen size in dp, set in onCreate; density scales the dp offsets used
     * when placing and flying the coins.
     */
    public float density;
    public float screenWidthDp;
    public float screenHeightDp;
    /**
     * Text shown after "Next bonus in " on the claim button; each countdown tick replaces it with
     * the time left.
     */
    public String claimLabel = "CLAIM";

    /**
     * Ticket total from the server summary; the ticket counter starts from it.
     */
    public int userTickets = 0;

    /**
     * Hands an award request to SyncService so it can be sent later; any exception is only printed
     * in debug mode, so a queueing failure never reaches the caller.
     */
    public final void queueUnsyncedUrl(final String serverURL, final String phpAction, final ArrayList<CAServerParameter> urlParameters) {
        try {
            SyncService.updateUnsyncedUrls(getApplicationContext(), serverURL, phpAction, urlParameters, false);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Puts the top counter on screen if hidden, swaps all eleven stack images to match coinsType,
     * then after 300 ms launches the coins. coinsToBeAdded becomes each listener's upper bound and
     * isFromEarnings its close-when-done flag.
     */
    public final void animateCoinsToTop(final int coinsToBeAdded, final String coinsType, final boolean isFromEarnings) {
        Log.d("DailyPOpupAnim19", "Inside animateCoinsToTop " + coinsType);
        // The counter is filled with the starting balance only when not yet visible, so a second
        // animation in the same popup keeps the counter's current text.
        if (topCoinLayout.getVisibility() != View.VISIBLE) {
            showTopCoinCard(coinsType);
        }
        // Both currencies reuse the same eleven views; only their image changes.
        if (coinsType.equals("tickets")) {
            coinStack11.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ticket));
            coinStack10.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ticket));
            coinStack9.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ticket));
            coinStack8.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ticket));
            coinStack7.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ticket));
            coinStack6.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ticket));
            coinStack5.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ticket));
            coinStack4.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ticket));
            coinStack3.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ticket));
            coinStack2.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ticket));
            coinStack1.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ticket));
        } else {
            coinStack11.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.flat_coin));
            coinStack10.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.flat_coin));
            coinStack9.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.flat_coin));
            coinStack8.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.flat_coin));
            coinStack7.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.flat_coin));
            coinStack6.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.flat_coin));
            coinStack5.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.flat_coin));
            coinStack4.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.flat_coin));
            coinStack3.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.flat_coin));
            coinStack2.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.flat_coin));
            coinStack1.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.flat_coin));
        }

        // Each coin i from 1 to 11 is scheduled at i * 50 ms, so coinStack11 starts at 50 ms and
        // coinStack1 at 550 ms; only that last coin has a delay above 500, which is what lets its
        // listener close the popup.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 1; i <= 11; i++) {
                    if (i == 1) {
                        startCoinFly(coinStack11, i * 50, coinsToBeAdded, i, isFromEarnings, coinsType);
                    }

                    if (i == 2) {
                        startCoinFly(coinStack10, i * 50, coinsToBeAdded, i, isFromEarnings, coinsType);
                    }

                    if (i == 3) {
                        startCoinFly(coinStack9, i * 50, coinsToBeAdded, i, isFromEarnings, coinsType);
                    }

                    if (i == 4) {
                        startCoinFly(coinStack8, i * 50, coinsToBeAdded, i, isFromEarnings, coinsType);
                    }

                    if (i == 5) {
                        startCoinFly(coinStack7, i * 50, coinsToBeAdded, i, isFromEarnings, coinsType);
                    }

                    if (i == 6) {
                        startCoinFly(coinStack6, i * 50, coinsToBeAdded, i, isFromEarnings, coinsType);
                    }

                    if (i == 7) {
                        startCoinFly(coinStack5, i * 50, coinsToBeAdded, i, isFromEarnings, coinsType);
                    }

                    if (i == 8) {
                        startCoinFly(coinStack4, i * 50, coinsToBeAdded, i, isFromEarnings, coinsType);
                    }

                    if (i == 9) {
                        startCoinFly(coinStack3, i * 50, coinsToBeAdded, i, isFromEarnings, coinsType);
                    }

                    if (i == 10) {
                        startCoinFly(coinStack2, i * 50, coinsToBeAdded, i, isFromEarnings, coinsType);
                    }

                    if (i == 11) {
                        startCoinFly(coinStack1, i * 50, coinsToBeAdded, i, isFromEarnings, coinsType);
                    }
                }
            }
        }, 300);
    }

    /**
     * Posts the flight on a Handler bound to the calling thread's looper, so it must be called
     * from a thread that has one, here the main thread inside animateCoinsToTop. The delay is also
     * stored in the runnable, where the listener uses it to recognise the last coins.
     */
    public final void startCoinFly(View target, int delay, final int coinsToBeAdded, int index, boolean isFromEarnings, String coinsType) {
        new Handler().postDelayed(new CoinFlyRunnable(this, target, index, delay, coinsType, coinsToBeAdded, isFromEarnings), delay);
    }

    /**
     * Looks up the reward for dayIndex in pointsInfoJson and sends it. With points above zero the
     * points go as tickets and the coins are carried along, to be sent by a second request after
     * the ticket animation; otherwise the coins go alone. With the default table, index 1 has
     * points 0 and coins 20, so it sends 20 coins; index 6 sends 10 tickets and later 200 coins.
     */
    public final void awardDailyBonus(final int dayIndex) {
        // Offline claims are refused with a toast, and nothing is queued or saved.
        if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
            CAUtility.showToast(getString(R.string.network_error_1));
            return;
        }

        // Disabled before the request starts so a second tap cannot start a second award while the
        // first is in flight.
        claimButton.setEnabled(false);

        Log.d("DailyPOpup", "awardTickets " + dayIndex + " ; " + currentDay);
        if (dayIndex != currentDay && !CAUtility.isActivityDestroyed(AttendenceBonusPopup.this)) {
            onBackPressed();
        }

        int pointsToUser = 0;
        int coinsToUser = 0;
        // getInt throws when "points" is missing, which leaves both values at 0; optInt gives 0
        // for a missing "coins".
        try {
            JSONObject pointsInfoObj = new JSONObject(this.pointsInfoJson);
            JSONObject daySpecificPointInfo = pointsInfoObj.getJSONObject("d" + dayIndex);
            pointsToUser = daySpecificPointInfo.getInt("points");
            coinsToUser = daySpecificPointInfo.optInt("coins");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (pointsToUser > 0) {
            sendTicketCoinsToServer(pointsToUser, UserEarning.EarnedVia.DAILY_BONUS + "", coinsToUser, "tickets");
        } else {
            sendTicketCoinsToServer(coinsToUser, UserEarning.EarnedVia.DAILY_COINS_BONUS + "", coinsToUser, "coins");
        }
    }

    public final boolean sendTicketCoinsToServer(final int tickets, final String earnedVia, final int coins, final String currencyType) {
        Log.d("RRFFF", "sendTicketCoinsToServer " + tickets + " ; " + coins + "; " + currencyType);
        final boolean[] success = {false};
        // The runnable runs on its own thread and reports back only through the success array and
        // the popup it holds.
        Thread updateEarningsThread = new Thread(new AwardTicketsRunnable(this, earnedVia, currencyType, tickets, success, coins));
        updateEarningsThread.start();

        return success[0];
    }

    /**
     * Reads the coin balance from the local database on a background thread, taking the first
     * element of getUserEarning for the current user and fromLanguageId, and stores it in
     * userCoins. Nothing waits for it, so userCoins stays 0 until the read finishes.
     */
    public final void fetchUserCoins() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DatabaseInterface databaseInterface = new DatabaseInterface(getApplicationContext());
                int coins = databaseInterface.getUserEarning(UserEarning.getUserId(getApplicationContext()), Defaults.getInstance(getApplicationContext()).fromLanguageId, 0)[0];
                userCoins = coins;
            }
        }).start();
    }

    /**
     * Seeds coinsWonText with the balance the flying coins add to, userTickets for tickets and
     * userCoins otherwise, and slides the counter in. The ticket branch also swaps the counter
     * image to a ticket; the coin branch leaves the image as laid out.
     */
    public final void showTopCoinCard(String type) {
        if (type.equals("tickets")) {
            coinsWonText.setText("" + userTickets);
            topImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ticket));
            Animation topIn200ms = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_in_200ms);
            topCoinLayout.setVisibility(View.VISIBLE);
            topCoinLayout.startAnimation(topIn200ms);
        } else {
            coinsWonText.setText("" + userCoins);
            Animation topIn200ms = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_in_200ms);
            topCoinLayout.setVisibility(View.VISIBLE);
            topCoinLayout.startAnimation(topIn200ms);
        }
    }

    /**
     * Updates the streak preference after a claim by comparing today with the stored date in whole
     * days. An empty preference starts at day 0, the same day keeps the index, one day later adds
     * one, and a longer gap starts again at 0 if isStreakBroken says so and otherwise adds one.
     * Example: day 2 stored yesterday becomes day 3 dated today.
     */
    public final void saveAttendanceStreak() {
        Log.d("DailyPOpup", "Inside fillAttendenceBonusPref");
        String preVAlOFAttendence = Preferences.get(getApplicationContext(), "ATTENDENCE_STREEK_INFO", "{}");

        final Calendar c = Calendar.getInstance();

        // Formatting and then parsing today drops the time of day, so both dates are midnight and
        // their gap is a whole number of days.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        Log.d("DailyPOpup", "c time is  " + c.getTime());
        String date = df.format(c.getTime());
        Log.d("DailyPOpup", "date is  " + date);
        Date newDtae = null;
        try {
            newDtae = df.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.d("DailyPOpup", "newDate is  " + newDtae);

        try {
            JSONObject jsonPref = new JSONObject(preVAlOFAttendence);
            if (jsonPref.length() == 0) {
                //means no jsonPref exist and it is 1st time we configuring it, So - set day 0 and current date
                JSONObject attendObj = new JSONObject();
                attendObj.put("date", date);
                attendObj.put("day", 0);
                Preferences.put(getApplicationContext(), "ATTENDENCE_STREEK_INFO", attendObj.toString());
                jsonPref = attendObj;
            } else {
                //now get the last date and last day value
                String previousDate = jsonPref.getString("date");
                // getString and getInt throw if a non-empty preference lacks date or day, which
                // ends the update in the JSON catch without saving anything.
                int previousDay = jsonPref.getInt("day");

                Date oldDate = null;
                try {
                    oldDate = df.parse(previousDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Rounding the millisecond gap instead of dividing exactly absorbs days of 23 or
                // 25 hours at clock changes; abs makes a stored date in the future count like a
                // past one.
                long diff = Math.abs(newDtae.getTime() - oldDate.getTime());
                long diffDays = Math.round((double) diff / TimeUnit.DAYS.toMillis(1));

                if (diffDays == 0) {
                    //means last app opening was today,
                    //so - just replace new date, old day value
                    jsonPref.put("date", date);
                    jsonPref.put("day", previousDay);
                    Preferences.put(getApplicationContext(), "ATTENDENCE_STREEK_INFO", jsonPref.toString());
                } else if (diffDays == 1) {
                    //means last app opening was yesterday,
                    //so just increament day, and save new date
                    jsonPref.put("date", date);
                    previousDay = previousDay + 1;
                    jsonPref.put("day", previousDay);
                    Preferences.put(getApplicationContext(), "ATTENDENCE_STREEK_INFO", jsonPref.toString());
                } else {
                    //more than a day since the last save: restart from day 0 unless yesterday's attendance is recorded
                    jsonPref = new JSONObject();
                    jsonPref.put("date", date);
                    boolean isBroken = isStreakBroken();

                    if (isBroken) {
                        jsonPref.put("day", 0);
                    } else {
                        previousDay = previousDay + 1;
                        jsonPref.put("day", previousDay);
                    }

                    Preferences.put(getApplicationContext(), "ATTENDENCE_STREEK_INFO", jsonPref.toString());
                }
            }
            Log.d("DailyPOpup", "currDate is " + currentDay + " ; " + jsonPref);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses today's card: the next one after the stored day, with 6 wrapping to 0 on a later
     * date (claimed today, it stays 6). An empty preference gives -1 + 1 = 0.
     */
    public final void setCurrentDay() {

        String preVAlOFAttendence = Preferences.get(getApplicationContext(), "ATTENDENCE_STREEK_INFO", "{}");
        Log.d("DailyPOpup", "attendenceSTr is " + preVAlOFAttendence);
        final Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String date = df.format(c.getTime());
        // Kept for the local coin record written by AwardTicketsRunnable.
        todayDate = date;

        try {
            JSONObject jsonPref = new JSONObject(preVAlOFAttendence);
            // An empty preference has no day, so -1 here makes the next card 0.
            int prefDay = jsonPref.optInt("day", -1);
            String lastSavedDate = jsonPref.optString("date");

            Log.d("DailyPOpup", "setting c urrday 0 " + lastSavedDate + " ; " + date);
            boolean isBroken = isStreakBroken();
            // Once a claim was saved today the broken check is ignored, and the card after the
            // stored day is still chosen.
            if (isBroken && !lastSavedDate.equals(date)) {
                currentDay = 0;
            } else {
                currentDay = prefDay + 1;
                // After the seventh day the cycle starts again at day 0 on the next date.
                if (currentDay > 6) {
                    currentDay = lastSavedDate.equals(date) ? 6 : 0;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Clearing the preference on day 0 makes markClaimedDays show no claimed cards, and the
        // next saveAttendanceStreak takes its empty branch and stores day 0.
        if (currentDay == 0) {
            Preferences.put(getApplicationContext(), "ATTENDENCE_STREEK_INFO", "{}");
        }

        Log.d("DailyPOpup", "gtCurentDay " + currentDay + " ; " + todayDate);
    }

    /**
     * Asks the server for the user's ticket summary on a new thread and stores
     * success.summary.total in userTickets and the USER_TICKETS preference. Any failure, including
     * a missing summary or a non-numeric total, is only logged and leaves userTickets unchanged.
     */
    public final void fetchTicketsSummary() {
        Thread getTicketsSummaryThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String helloCode;
                helloCode = CAUtility.getUserHelloCode(getApplicationContext());
                ArrayList<CAServerParameter> urlParameters = new ArrayList<>();
                urlParameters.add(new CAServerParameter("ticketsUtility", "true"));
                urlParameters.add(new CAServerParameter("helloCode", helloCode));
                urlParameters.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));

                try {
                    String url = CAServerInterface.callPHPActionSync(getApplicationContext(), "getUserTicketsSummaryV2", urlParameters);
                    Log.d("TopTickets", "ickets resposes isn " + url);
                    JSONObject res = new JSONObject(url);
                    if (res.has("success")) {
                        JSONObject successObj = res.optJSONObject("success");
                        if (successObj != null) {
                            JSONObject summaryObj = successObj.optJSONObject("summary");
                            String userTotalTickets = summaryObj.optString("total");
                            userTickets = Integer.valueOf(userTotalTickets);
                            Preferences.put(getApplicationContext(), "USER_TICKETS", userTickets);
                        }
                    }
                } catch (Exception e) {
                    CAUtility.printStackTrace(e);
                }
            }
        });
        getTicketsSummaryThread.start();
    }

    /**
     * Treats the streak as broken when the database has no attendance entry for getYesterdayDate.
     * The flag starts as kept, so a database exception counts as not broken.
     */
    public final boolean isStreakBroken() {
        DatabaseInterface databaseInterface = new DatabaseInterface(this);
        Log.d("DailyPOpup", "isUserStreekBroken is ");
        String yesterdayDate = getYesterdayDate();
        Log.d("DailyPOpup", "yesDay is " + yesterdayDate);
        boolean isYesDateMaintained = true;

        try {
            isYesDateMaintained = databaseInterface.checkIfAttendence(yesterdayDate);
        } catch (Exception e) {
            CAUtility.printStackTrace(e);
        }
        Log.d("DailyPOpup", "isUserStreekBroken isMaintained  " + isYesDateMaintained);
        return !isYesDateMaintained;
    }

    /**
     * Spins a card's background view a full turn every 10 seconds about its centre, repeating
     * without end; it is attached with setAnimation rather than started directly.
     */
    public final void startRotateAnimation(RelativeLayout target) {
        RotateAnimation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(10000);
        anim.setRepeatCount(Animation.INFINITE);
        target.setAnimation(anim);
    }

    /**
     * Writes each card's reward text from pointsInfoJson, then marks claimed cards and starts the
     * countdown through markClaimedDays, and last highlights the card at currentDay with a colour,
     * full alpha and a spinning background. A day with no points shows its coins instead, so with
     * the default table d0 reads +2 and d1 reads +20.
     */
    public final void setupDayCards() {
        int coins = 0;
        try {
            JSONObject pointsInfoObj = new JSONObject(pointsInfoJson);
            int points;
            // getJSONObject throws on a missing day key, which skips the text of the remaining
            // cards but still runs markClaimedDays below.
            for (int i = 0; i <= 6; i++) {
                JSONObject daySpecificPointInfo = pointsInfoObj.getJSONObject("d" + i);
                points = daySpecificPointInfo.optInt("points");
                coins = daySpecificPointInfo.optInt("coins");
                if (points <= 0) {
                    points = coins;
                }

                Log.d("DailyPOpup     POP", i + " points " + points);

                if (i == 0) {
                    pointsTextDay1.setText("+" + points);
                }
                if (i == 1) {
                    pointsTextDay2.setText("+" + points);
                }
                if (i == 2) {
                    pointsTextDay3.setText("+" + points);
                }
                if (i == 3) {
                    pointsTextDay4.setText("+" + points);
                }
                if (i == 4) {
                    pointsTextDay5.setText("+" + points);
                }
                if (i == 5) {
                    pointsTextDay6.setText("+" + points);
                }
                if (i == 6) {
                    pointsTextDay7.setText("+" + points);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // markClaimedDays reads the preference as setCurrentDay left it, so setCurrentDay must
        // have run first.
        markClaimedDays();

        Log.d("DailyPOpupAnimNewset", "currdAy is " + currentDay);
        // A currentDay outside 0 to 6 highlights no card.
        if (currentDay == 0) {
            if (coins > 0) {
                postCoinStackPosition(cardDay1);
            }
            cardDay1.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_purple_40_lighter));
            cardDay1.setAlpha(1);
            bgDay1.setVisibility(View.VISIBLE);
            startRotateAnimation(bgDay1);
        } else if (currentDay == 1) {
            if (coins > 0) {
                postCoinStackPosition(cardDay2);
            }
            cardDay2.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_purple_40_lighter));
            cardDay2.setAlpha(1);
            bgDay2.setVisibility(View.VISIBLE);
            startRotateAnimation(bgDay2);

        } else if (currentDay == 2) {
            if (coins > 0) {
                postCoinStackPosition(cardDay3);
            }
            cardDay3.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_purple_40_lighter));
            cardDay3.setAlpha(1);
            bgDay3.setVisibility(View.VISIBLE);
            startRotateAnimation(bgDay3);

        } else if (currentDay == 3) {
            if (coins > 0) {
                postCoinStackPosition(cardDay4);
            }
            cardDay4.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_purple_40_lighter));
            cardDay4.setAlpha(1);
            bgDay4.setVisibility(View.VISIBLE);
            startRotateAnimation(bgDay4);

        } else if (currentDay == 4) {
            if (coins > 0) {
                postCoinStackPosition(cardDay5);
            }
            cardDay5.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_purple_40_lighter));
            cardDay5.setAlpha(1);
            bgDay5.setVisibility(View.VISIBLE);
            startRotateAnimation(bgDay5);

        } else if (currentDay == 5) {
            if (coins > 0) {
                postCoinStackPosition(cardDay6);
            }
            cardDay6.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_purple_40_lighter));
            cardDay6.setAlpha(1);
            bgDay6.setVisibility(View.VISIBLE);
            startRotateAnimation(bgDay6);
        } else if (currentDay == 6) {
            if (coins > 0) {
                postCoinStackPosition(cardDay7);
            }
            cardDay7.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_purple_40_lighter));
            cardDay7.setAlpha(1);
            bgDay7.setVisibility(View.VISIBLE);
            startRotateAnimation(bgDay7);
        }
    }

    /**
     * For card index 0 to 6, shows that card's time label and starts a Timer that fires at once
     * and then every 60 s, computing the time left until the next local midnight. Each tick writes
     * it as hours and minutes to the label and the claim button, disables the button and hides the
     * subheading. Any other index, such as the -1 markClaimedDays passes when nothing was saved
     * today, does nothing.
     */
    public final void startCountdown(int indddx) {
        Log.d("DailyPOpup", "indddx is " + indddx);
        final TextView tvToSet;
        if (indddx == 0) {
            tvToSet = timeRemaining1;
        } else if (indddx == 1) {
            tvToSet = timeRemaining2;
        } else if (indddx == 2) {
            tvToSet = timeRemaining3;
        } else if (indddx == 3) {
            tvToSet = timeRemaining4;
        } else if (indddx == 4) {
            tvToSet = timeRemaining5;
        } else if (indddx == 5) {
            tvToSet = timeRemaining6;
        } else if (indddx == 6) {
            tvToSet = timeRemaining7;
        } else {
            tvToSet = null;
        }

        if (tvToSet != null) {
            tvToSet.setVisibility(View.VISIBLE);
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Calendar c = Calendar.getInstance();
                    // Tomorrow at 00:00:00.000 local time; millis is the time left until then.
                    c.add(Calendar.DATE, 1);
                    c.set(Calendar.HOUR_OF_DAY, 0);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MILLISECOND, 0);
                    final long millis = c.getTimeInMillis() - System.currentTimeMillis();
                    if (millis > 0) {
                        // Seconds are dropped, not rounded. Example: 2 h 24 min 40 s left gives
                        // hour 2 and minute 24, shown as "02h 24m".
                        final int minute = (int) (millis / (1000 * 60) % 60);
                        final int hour = (int) (millis / (1000 * 60 * 60) % 24);
                        // The TimerTask runs on the Timer's own thread, so all view changes are
                        // posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String h = String.valueOf(hour);
                                String m = String.valueOf(minute);
                                if (minute < 10) {
                                    m = "0" + minute;
                                }
                                if (hour < 10) {
                                    h = "0" + hour;
                                }
                                // The same text goes to the card's label and, after "Next bonus in
                                // ", to the claim button, which stays disabled while any time is
                                // left.
                                String time = h + "h " + m + "m";
                                claimLabel = time;
                                claimButton.setEnabled(false);
                                claimButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_purple_40_lighter));
                                claimButtonText.setText("Next bonus in " + claimLabel);
                                Log.d("DailyPOpup", "TEXT is " + time);
                                tvToSet.setText(time);
                                subheading.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }, 0, 60000);
        }
    }

    /**
     * Formats the date one calendar day before now with the pattern shown, as the key
     * isStreakBroken looks up in the database.
     */
    public final String getYesterdayDate() {
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);

        final Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        String yDate = df.format(cal.getTime());
        Log.d("DailyPOpup", "yDate is " + yDate);
        return yDate;
    }

    /**
     * Marks cards 0 up to the stored day as claimed and, when that day was saved today, starts the
     * countdown on the next card, capped at card 6. Example: day 2 saved today marks cards 0 to 2
     * and counts down on card 3; saved yesterday it marks the same cards with no countdown. An
     * empty preference gives -1: no countdown and no cards marked.
     */
    public final void markClaimedDays() {
        int claimedUptoIndex = -1;
        int timerRunningIndex = -1;
        String preVAlOFAttendence = Preferences.get(getApplicationContext(), "ATTENDENCE_STREEK_INFO", "{}");
        try {
            JSONObject jsonPref = new JSONObject(preVAlOFAttendence);
            int prefDay = jsonPref.optInt("day", -1);
            String lastSavedDate = jsonPref.optString("date");
            claimedUptoIndex = prefDay;

            //also find which index is having timer
            final Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

            Log.d("DailyPOpup", "c time is  " + c.getTime());
            String date = df.format(c.getTime());

            Log.d("DailyPOpup", "lastDate " + lastSavedDate + " ; " + date);
            // A claim saved today puts the countdown on the next card. With day 6 the countdown
            // stays on the seventh card.
            if (lastSavedDate.equals(date)) {
                timerRunningIndex = Math.min(claimedUptoIndex + 1, 6);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        startCountdown(timerRunningIndex);

        if (claimedUptoIndex < 0) {
            return;
        }

        Log.d("DailyPOpup", "claimedUptoIndex is " + claimedUptoIndex);
        // A stored day above 6 still marks only the seven cards, since no branch matches a higher
        // i.
        for (int i = 0; i <= claimedUptoIndex; i++) {
            if (i == 0) {
                bgDay1.setVisibility(View.VISIBLE);
                cardDay1.setAlpha(1);
                claimedCard1.setVisibility(View.VISIBLE);
            } else if (i == 1) {
                bgDay2.setVisibility(View.VISIBLE);
                cardDay2.setAlpha(1);
                claimedCard2.setVisibility(View.VISIBLE);
            } else if (i == 2) {
                bgDay3.setVisibility(View.VISIBLE);
                cardDay3.setAlpha(1);
                claimedCard3.setVisibility(View.VISIBLE);
            } else if (i == 3) {
                bgDay4.setVisibility(View.VISIBLE);
                cardDay4.setAlpha(1);
                claimedCard4.setVisibility(View.VISIBLE);
            } else if (i == 4) {
                bgDay5.setVisibility(View.VISIBLE);
                cardDay5.setAlpha(1);
                claimedCard5.setVisibility(View.VISIBLE);
            } else if (i == 5) {
                bgDay6.setVisibility(View.VISIBLE);
                cardDay6.setAlpha(1);
                claimedCard6.setVisibility(View.VISIBLE);
            } else if (i == 6) {
                bgDay7.setVisibility(View.VISIBLE);
                cardDay7.setAlpha(1);
                claimedCard7.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Moves the coin stack over the target card using its screen position: every coin's left
     * margin becomes the card's x plus 10 dp, and the stack layout's height becomes the card's y
     * plus 30 dp. Example at density 2 with the card at (100, 600): left margin 120, height 660.
     */
    public final void positionCoinStackLayout(final RelativeLayout target) {
        int[] locationBtn = new int[2];
        target.getLocationOnScreen(locationBtn);

        // Get the x, y location and store it in the location[] array
        // location[0] = x, location[1] = y.
        float xLocationBtn = locationBtn[0];
        float yLocationBtn = locationBtn[1];

        xLocationBtn += (density * 10);

        int[] locationlayout = new int[2];
        popupLayout.getLocationOnScreen(locationlayout);

        float yLocationPopyp = locationlayout[1];

        Log.d("DailyPOpupAnim19", "setCoinstackPositionNew " + xLocationBtn + " ; " + yLocationBtn + " ; " + yLocationPopyp);
        RelativeLayout.LayoutParams pp = (RelativeLayout.LayoutParams) coinStackLayout.getLayoutParams();
        pp.height = (int) (yLocationBtn + (30 * density));


        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coinStack1.getLayoutParams();
        layoutParams.leftMargin = (int) xLocationBtn;

        // All eleven coins get the same LayoutParams object, so they sit at one left margin,
        // stacked on the same spot.
        coinStack1.setLayoutParams(layoutParams);
        coinStack2.setLayoutParams(layoutParams);
        coinStack3.setLayoutParams(layoutParams);
        coinStack4.setLayoutParams(layoutParams);
        coinStack5.setLayoutParams(layoutParams);
        coinStack6.setLayoutParams(layoutParams);
        coinStack7.setLayoutParams(layoutParams);
        coinStack8.setLayoutParams(layoutParams);
        coinStack9.setLayoutParams(layoutParams);
        coinStack10.setLayoutParams(layoutParams);
        coinStack11.setLayoutParams(layoutParams);
        coinStackLayout.setLayoutParams(pp);
    }

    /**
     * Defers positioning to the target's message queue, so the card's screen position is read
     * after onCreate returns rather than while the views are still unplaced.
     */
    public final void postCoinStackPosition(final RelativeLayout target) {
        target.post(new Runnable() {
            @Override
            public void run() {
                positionCoinStackLayout(target);
            }
        });
    }

    /**
     * Order matters: views must be bound and density set before any positioning, pointsInfoJson
     * must be loaded before setupDayCards parses it, and setCurrentDay must run before
     * setupDayCards because it sets currentDay and may clear the streak preference that
     * markClaimedDays reads.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores when the popup was shown, in epoch milliseconds.
        Preferences.put(getApplicationContext(), "KEY_ATTENDENCE_POPUP_SHOWN_TIME", System.currentTimeMillis());


        setContentView(R.layout.popup_attendence_bonus);


        claimButton = (RelativeLayout) findViewById(R.id.claimButton);
        subheading = (TextView) findViewById(R.id.popupSubheading);
        claimButtonText = (TextView) findViewById(R.id.claimButtonTV);
        closeButton = (RelativeLayout) findViewById(R.id.close);

        cardDay1 = (RelativeLayout) findViewById(R.id.cardDay1);
        cardDay2 = (RelativeLayout) findViewById(R.id.cardDay2);
        cardDay3 = (RelativeLayout) findViewById(R.id.cardDay3);
        cardDay4 = (RelativeLayout) findViewById(R.id.cardDay4);
        cardDay5 = (RelativeLayout) findViewById(R.id.cardDay5);
        cardDay6 = (RelativeLayout) findViewById(R.id.cardDay6);
        cardDay7 = (RelativeLayout) findViewById(R.id.cardDay7);

        bgDay1 = (RelativeLayout) findViewById(R.id.bgDay1);
        bgDay2 = (RelativeLayout) findViewById(R.id.bgDay2);
        bgDay3 = (RelativeLayout) findViewById(R.id.bgDay3);
        bgDay4 = (RelativeLayout) findViewById(R.id.bgDay4);
        bgDay5 = (RelativeLayout) findViewById(R.id.bgDay5);
        bgDay6 = (RelativeLayout) findViewById(R.id.bgDay6);
        bgDay7 = (RelativeLayout) findViewById(R.id.bgDay7);

        pointsTextDay1 = (TextView) findViewById(R.id.pointsTVDay1);
        pointsTextDay2 = (TextView) findViewById(R.id.pointsTVDay2);
        pointsTextDay3 = (TextView) findViewById(R.id.pointsTVDay3);
        pointsTextDay4 = (TextView) findViewById(R.id.pointsTVDay4);
        pointsTextDay5 = (TextView) findViewById(R.id.pointsTVDay5);
        pointsTextDay6 = (TextView) findViewById(R.id.pointsTVDay6);
        pointsTextDay7 = (TextView) findViewById(R.id.pointsTVDay7);
        coinStackLayout = (RelativeLayout) findViewById(R.id.coinStackNewScreen);

        claimedCard1 = (RelativeLayout) findViewById(R.id.claimedCard1);
        claimedCard2 = (RelativeLayout) findViewById(R.id.claimedCard2);
        claimedCard3 = (RelativeLayout) findViewById(R.id.claimedCard3);
        claimedCard4 = (RelativeLayout) findViewById(R.id.claimedCard4);
        claimedCard5 = (RelativeLayout) findViewById(R.id.claimedCard5);
        claimedCard6 = (RelativeLayout) findViewById(R.id.claimedCard6);
        claimedCard7 = (RelativeLayout) findViewById(R.id.claimedCard7);

        timeRemaining1 = (TextView) findViewById(R.id.timeRemaining1);
        timeRemaining2 = (TextView) findViewById(R.id.timeRemaining2);
        timeRemaining3 = (TextView) findViewById(R.id.timeRemaining3);
        timeRemaining4 = (TextView) findViewById(R.id.timeRemaining4);
        timeRemaining5 = (TextView) findViewById(R.id.timeRemaining5);
        timeRemaining6 = (TextView) findViewById(R.id.timeRemaining6);
        timeRemaining7 = (TextView) findViewById(R.id.timeRemaining7);

        coinStack1 = (ImageView) findViewById(R.id.coinStack1);
        coinStack2 = (ImageView) findViewById(R.id.coinStack2);
        coinStack3 = (ImageView) findViewById(R.id.coinStack3);
        coinStack4 = (ImageView) findViewById(R.id.coinStack4);
        coinStack5 = (ImageView) findViewById(R.id.coinStack5);
        coinStack6 = (ImageView) findViewById(R.id.coinStack6);
        coinStack7 = (ImageView) findViewById(R.id.coinStack7);
        coinStack8 = (ImageView) findViewById(R.id.coinStack8);
        coinStack9 = (ImageView) findViewById(R.id.coinStack9);
        coinStack10 = (ImageView) findViewById(R.id.coinStack10);
        coinStack11 = (ImageView) findViewById(R.id.coinStack11);

        topCoinLayout = (RelativeLayout) findViewById(R.id.topCoinIV);
        coinsWonText = (TextView) findViewById(R.id.coinsWonTopTV);

        popupLayout = (LinearLayout) findViewById(R.id.popupLayout);
        topImage = (ImageView) findViewById(R.id.topImageView);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // The dp screen size is the pixel size divided by density; for example 1080 px at density
        // 2.75 is about 392.7 dp.
        density = getResources().getDisplayMetrics().density;
        screenHeightDp = outMetrics.heightPixels / density;
        screenWidthDp = outMetrics.widthPixels / density;

        // The coin read here and the ticket read below run in the background and nothing waits for
        // them, so a very fast claim can start the counter from 0.
        fetchUserCoins();

        // The claim uses currentDay as it is when tapped, set once by setCurrentDay in onCreate.
        claimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                awardDailyBonus(currentDay);
            }
        });
        // Closing skips onBackPressed when the activity is already being destroyed.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CAUtility.isActivityDestroyed(AttendenceBonusPopup.this)) {
                    onBackPressed();
                }
            }
        });

        fetchTicketsSummary();

        final Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String date = df.format(c.getTime());
        // Records today as the date the popup was shown, in the same dd-MM-yyyy pattern the streak
        // uses.
        Preferences.put(getApplicationContext(), "ATTENDENCE_POPUP_SHOWN_DATE", date);
        // The stored reward table takes precedence over defaultPointsJson when present.
        pointsInfoJson = Preferences.get(getApplicationContext(), "ATTENDENCE_POINTS_INFO", defaultPointsJson);
        setCurrentDay();
        setupDayCards();
    }

    /**
     * Cancels the countdown so its task stops posting updates to a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
