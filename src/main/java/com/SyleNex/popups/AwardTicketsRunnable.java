/*
 * Sends one award, of coins or tickets, to the server on a background thread and reacts to the
 * reply by saving the streak, recording coins locally and posting UI runnables back to the popup.
 * A reply whose success object has status true leads to an animation, and status false shows the
 * server's text and closes. A reply without success, a network error or unparsable JSON queues the
 * request for a later sync and closes, while being offline only queues it.
 */
package com.SyleNex.popups;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class AwardTicketsRunnable implements Runnable {
    final AttendenceBonusPopup popup;
    final String earnedVia;
    final String type;
    /**
     * Number sent under the "coins" or "tickets" parameter, chosen by type.
     */
    final int amount;
    /**
     * Set to true on status true; it is the array sendTicketCoinsToServer created.
     */
    final boolean[] claimed;
    /**
     * Coins still owed after a ticket award; a nonzero value makes a ticket award send them in a
     * second request.
     */
    final int coins;

    AwardTicketsRunnable(AttendenceBonusPopup popup, String earnedVia, String type,
                         int amount, boolean[] claimed, int coins) {
        this.popup = popup;
        this.earnedVia = earnedVia;
        this.type = type;
        this.amount = amount;
        this.claimed = claimed;
        this.coins = coins;
    }

    @Override
    public void run() {
        String url = null;
        JSONObject res = null;
        ArrayList<CAServerParameter> urlParameters = new ArrayList<>();
        urlParameters.add(new CAServerParameter("email", UserEarning.getUserId(popup.getApplicationContext())));
        urlParameters.add(new CAServerParameter("ticketsUtility", "true"));
        urlParameters.add(new CAServerParameter("earnedVia", earnedVia));
        if (type.equals("coins")) {
            urlParameters.add(new CAServerParameter("coins", amount + ""));
        } else {
            urlParameters.add(new CAServerParameter("tickets", amount + ""));
        }
        Defaults defaults = Defaults.getInstance(popup.getApplicationContext());
        urlParameters.add(new CAServerParameter("nativeLanguageId", defaults.fromLanguageId + ""));
        urlParameters.add(new CAServerParameter("learningLanguageId", defaults.toLanguageId + ""));
        urlParameters.add(new CAServerParameter("helloCode", CAUtility.getUserHelloCode(popup.getApplicationContext())));
        String serverURL = "https://mail.server.example/english-app/home.php";
        String phpAction = "awardsTickets";
        try {
            // Offline, the request is only queued: the popup stays open and the streak is not
            // saved.
            if (CAUtility.isConnectedToInternet(popup.getApplicationContext())) {
                url = CAServerInterface.callPHPActionSync(popup.getApplicationContext(), phpAction, urlParameters);
                Log.d("RRFFF", "PHP_ACTION_AWARD_TICKETS response" + url);
                res = new JSONObject(url);
                if (res.has("success")) {
                    JSONObject successObj = res.getJSONObject("success");
                    boolean status = successObj.optBoolean("status", false);
                    // The streak is saved whenever the reply has a success object, whatever its
                    // status, and only once per popup because of claimFlags.
                    if (!popup.claimFlags[0]) {
                        popup.saveAttendanceStreak();
                        popup.claimFlags[0] = true;
                    }
                    if (status) {
                        claimed[0] = true;
                        if (type.equals("coins")) {
                            DatabaseInterface databaseInterface = new DatabaseInterface(popup.getApplicationContext());
                            // Coins are recorded locally with count 1 and the awarded amount under
                            // today's date; the animation is posted only if that write succeeds.
                            boolean statusIns = databaseInterface.updateUserCoins(UserEarning.getUserId(popup.getApplicationContext()), UserEarning.EarnedVia.DAILY_COINS_BONUS, 1, amount, popup.todayDate);
                            Log.d("RRFFF", "statusIns is " + statusIns);
                            if (statusIns) {
                                popup.runOnUiThread(new UpdateCoinsUiRunnable(this));
                            }
                        } else if (type.equals("tickets")) {
                            // With no coins owed, the ticket animation closes the popup at its
                            // end. Otherwise it animates without closing and, 700 ms later, sends
                            // the coins, whose own animation closes it; the Handler is bound to
                            // the main looper because this background thread has none.
                            if (coins == 0) {
                                popup.runOnUiThread(new UpdateTicketsUiRunnable(this));
                            } else {
                                popup.runOnUiThread(new RefreshTicketsUiRunnable(this));
                                new Handler(popup.getMainLooper()).postDelayed(new RetryCoinsAwardRunnable(this), 700);
                            }
                        }
                    } else {
                        String message = successObj.optString("text", "");
                        if (!TextUtils.isEmpty(message)) {
                            popup.runOnUiThread(new ShowTextToastRunnable(this, message));
                        }
                        popup.runOnUiThread(new CloseAfterStatusRunnable(this));
                    }
                } else {
                    // A reply without success is queued for SyncService to send later, and its
                    // error text is shown if any.
                    popup.queueUnsyncedUrl(serverURL, phpAction, urlParameters);
                    String message = res.optString("error", "");
                    if (!TextUtils.isEmpty(message)) {
                        popup.runOnUiThread(new ShowErrorToastRunnable(this, message));
                    }
                    popup.runOnUiThread(new CloseIfAliveRunnable(this));
                }
            } else {
                popup.queueUnsyncedUrl(serverURL, phpAction, urlParameters);
            }
        } catch (IOException io) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(io);
            }
            // Network failures here and unparsable replies below are both queued for later and
            // close the popup, with no toast.
            popup.queueUnsyncedUrl(serverURL, phpAction, urlParameters);
            popup.runOnUiThread(new CloseIfAliveRunnable(this));
        } catch (JSONException je) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(je);
            }
            popup.queueUnsyncedUrl(serverURL, phpAction, urlParameters);
            popup.runOnUiThread(new CloseIfAliveRunnable(this));
        }
    }
}
