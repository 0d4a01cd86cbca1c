/*
 * Fetches the user's ticket count and the entry and win prices for one game type from the server,
 * then hands them to whichever screen created it. The constructor starts FetchSummaryTask at once
 * on the thread pool executor, so the request runs in parallel with other AsyncTasks. The network
 * call and JSON parsing happen in doInBackground, and onPostExecute delivers the result on the
 * main thread. The ticket total is also saved to Preferences under "USER_TICKETS".
 */
package com.SyleNex.practice.multiplayer;

import android.app.Activity;
import android.os.AsyncTask;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.practice.CAGameOptionActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class TicketSummary
{
    public Activity activity;
    public String gameType;
    public TicketSummary(Activity activity, String mGameType)
    {
        this.activity = activity;
        this.gameType = mGameType;
        new FetchSummaryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The three ints are written in doInBackground and read in onPostExecute; they start at 0 and
     * keep whatever was set before any failure.
     */
    public class FetchSummaryTask extends AsyncTask<Void, Void, Boolean>
    {
        public int totalTickets;
        public int wonPrice;
        public int entryPrice;
        @Override
        public void onPreExecute()
        {
        }

        @Override
        public Boolean doInBackground(Void... params)
        {
            try
            {
                String userHelloCode = CAUtility.getUserHelloCode(activity);
                ArrayList<CAServerParameter> parameterList = new ArrayList<CAServerParameter>();
                parameterList.add(new CAServerParameter("ticketsUtility", "true"));
                parameterList.add(new CAServerParameter("helloCode", userHelloCode));
                parameterList.add(new CAServerParameter("email", UserEarning.getUserId(activity)));
                parameterList.add(new CAServerParameter("gameType", gameType));

                // Blocks the background thread until the reply arrives; a reply that is not a JSON
                // object throws and ends in return false.
                String result = CAServerInterface.callPHPActionSync(activity, "getUserTicketsSummaryV2", parameterList);

                JSONObject jsonObject = new JSONObject(result);
                // Returns true whenever the "success" key exists, even if its value is not an
                // object, in which case all three values stay 0. Example:
                // {"success":{"summary":{"total":"5"},"prices":{"quizathon":{"entry":"10","won":"18"}}}}
                // with gameType "quizathon" gives 5 tickets, wonPrice 18, entryPrice 10 and true.
                if(jsonObject.has("success"))
                {
                    JSONObject success = jsonObject.optJSONObject("success");
                    if(success != null)
                    {
                        JSONObject summary = success.optJSONObject("summary");
                        // optString gives an empty string for a missing total, and Integer.valueOf
                        // then throws, so the task reports false; a missing summary object also
                        // ends in the catch.
                        String total = summary.optString("total");
                        totalTickets = Integer.valueOf(total);
                        // Saved before prices are parsed, so a later price failure still keeps the
                        // new total even though the task reports false.
                        Preferences.put(activity, "USER_TICKETS", totalTickets);
                        JSONObject prices = success.optJSONObject("prices");
                        if(prices != null)
                        {
                            JSONObject gametypeValue = prices.optJSONObject(gameType);
                            if(gametypeValue != null)
                            {
                                String entry = gametypeValue.optString("entry");
                                String won = gametypeValue.optString("won");
                                // won is parsed before entry, so a bad entry value leaves wonPrice
                                // set but entryPrice 0, and the result is false.
                                wonPrice = Integer.valueOf(won);
                                entryPrice = Integer.valueOf(entry);

                            }

                        }
                    }
                    return true;
                }
            }catch (Exception e)
            {
                if(CAUtility.isDebugModeOn)
                {
                    e.printStackTrace();
                }
            }
            return false;
        }


        @Override
        public void onPostExecute(Boolean result)
        {
            // Uses the first matching screen type. Four receivers get all three values, the other
            // three only the ticket count, and an activity of none of these types receives
            // nothing.
            if(activity instanceof ChallengesDetailActivity)
            {
                ((ChallengesDetailActivity) activity).setTicketValue(result, totalTickets, wonPrice, entryPrice);
            }else if(activity instanceof MultiPlayerEndActivity)
            {
                ((MultiPlayerEndActivity) activity).setTicketValue(result, totalTickets, wonPrice, entryPrice);
            }else if(activity instanceof TournamentStartActivity)
            {
                ((TournamentStartActivity) activity).setTicketValue(result, totalTickets);
            }else if(activity instanceof PowerUpSelectionActivity)
            {
                ((PowerUpSelectionActivity) activity).setTicketValue(result, totalTickets);

            }else if(activity instanceof ChallengesIndexActivity)
            {
                ((ChallengesIndexActivity) activity).setTicketValue(result, totalTickets);

            }else if(activity instanceof MultiplayerHistoryActivity)
            {
                ((MultiplayerHistoryActivity) activity).setTicketValue(result, totalTickets, wonPrice, entryPrice);

            }else if(activity instanceof CAGameOptionActivity)
            {
                ((CAGameOptionActivity) activity).setTicketValue(result, totalTickets, wonPrice, entryPrice);

            }
        }

    }

}
