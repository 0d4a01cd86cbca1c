/*
 * Shows a player's past matches for one game type as a paged list, where each row is either a
 * head-to-head match or a tournament lobby, and lets the player reopen results, send a reminder,
 * start a rematch or open a tournament leaderboard. A HistoryLoadTask fetches each page off the
 * main thread, sends two server offsets and then replaces them with the ones in the response, and
 * hands the rows to the activity's historyItems list. The RecyclerView adapter keeps its own copy
 * of that list and learns of each change through its insert, remove and refresh methods. While the
 * next page is fetched, a null entry stands for the loading row at the bottom. Ticket counts
 * arrive through setTicketValue and gate random rematches, and the single
 * TournamentLeaderboardTask held in pendingTask drives the full-screen progress bar that the back
 * key can cancel.
 */
package com.SyleNex.practice.multiplayer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.job.OnLoadMoreListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Clicks on the back icon, ticket layout, progress overlay and go-back button all go to onClick
 * below, and back handling closes overlays in layers before leaving the screen.
 */
public class MultiplayerHistoryActivity extends CAActivity implements View.OnClickListener 
{
    /**
     * Condensed sans-serif face, applied to the whole layout in onCreate and again to each row's
     * text views when their holders are built.
     */
    private Typeface typeface;
    /**
     * gameType comes from the launching intent's "gameType" extra and stays null when there are no
     * extras; it goes with every request and selects the quizathon colours. userFirstName keeps
     * only the first word of the stored name, camel-cased, or "UnKnown".
     */
    private String gameType, userFirstName;
    /**
     * Activity-side list of loaded rows. A trailing null marks the loading row while a further
     * page is requested, and the adapter only ever sees copies of this list.
     */
    private ArrayList<MultiplayerHistoryItem> historyItems;
    /**
     * Cleared when a page comes back with an empty or missing history array. After that, reaching
     * the end of the list adds no loading row and requests nothing.
     */
    private boolean hasMore = true;
    private TextView ticketCountText;
    /**
     * entryCost starts at -1 to mean the cost is not known yet, which keeps the entry-cost badge
     * hidden on rows. Both offsets start at 0 and each successful page overwrites them, so the
     * next request is sent with the values the server last returned.
     */
    private int totalTickets, wonTicket, entryCost = -1, tournamentOffset, multiplayerOffset;

    /**
     * Ticket purchase layout for this game type; onClick, openTicketPurchase and back handling
     * open or close it.
     */
    private BuyGameTicket buyGameTicket;
    /**
     * Set only after a leaderboard request succeeds; each success replaces the previous instance.
     */
    private TournamentLeaderboard leaderboard;
    private RecyclerView historyRecycler;
    private HistoryRecyclerViewAdapter adapter;
    /**
     * Latest leaderboard request. It is cancelled before a new one starts, and also by the back
     * key while the progress bar is showing.
     */
    private TournamentLeaderboardTask pendingTask;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_multiplayer_history);

        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            // Read before any view setup, because BuyGameTicket, the empty-state text and the
            // theme below all depend on it.
            gameType = extras.getString("gameType");
        }

        historyRecycler = (RecyclerView) findViewById(R.id.historyRecycler);
        ticketCountText = (TextView) findViewById(R.id.ticketCount);

        // Handlers are attached right after the views are looked up, and the layout must provide
        // all four ids.
        findViewById(R.id.backIcon).setOnClickListener(this);
        findViewById(R.id.ticketLayout).setOnClickListener(this);
        // Giving the progress bar a listener makes it clickable, so taps on the overlay are
        // consumed instead of reaching the list beneath it.
        findViewById(R.id.progressBar).setOnClickListener(this);
        findViewById(R.id.goBackButton).setOnClickListener(this);

        buyGameTicket = new BuyGameTicket(this, gameType);

        typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        CAUtility.setFontToAllTextView(this, findViewById(R.id.parentView), typeface);

        // The preference defaults to an empty string, which the check below turns into "UnKnown".
        userFirstName = Preferences.get(this, "USER_FIRSTNAME", "");
        if(CAUtility.isValidString(userFirstName))
        {
            // Only the first space-separated word is kept before camel-casing, so a two-word name
            // is shown by its first word alone.
            String[] names = userFirstName.split(" ");
            if(names != null && names.length > 0)
                userFirstName = names[0];
            userFirstName = CAUtility.toCamelCase(userFirstName);
        }
        // Covers both a missing preference and a name that ends up empty after trimming to the
        // first word.
        if("".equalsIgnoreCase(userFirstName))
            userFirstName = "UnKnown";

        ((TextView)findViewById(R.id.noItemText)).setText(String.format(Locale.US, getString(R.string.history_no_item_text), gameType));
        // Must run after ticketCountText is looked up above, because the theme recolours that
        // view.
        applyQuizathonTheme();
        // The first page load. Passing false means the result replaces the list, and the
        // full-screen progress bar is hidden when it returns.
        loadHistory(false);
    }

    @Override
    public void onStart() 
    {
        super.onStart();

        // A TicketSummary is created with this activity and the game type each time the screen
        // starts; onActivityResult does the same after a purchase.
        new TicketSummary(this, gameType);
    }

    @Override
    public void onAttachedToWindow() 
    {
        // Reports the screen name to analytics before passing the window-attach event on.
        CAAnalyticsUtility.sendScreenName(this);

        super.onAttachedToWindow();
    }

    public int getTotalCount()
    {
        return totalTickets;
    }

    /**
     * Returns true when the needed count fits within totalTickets. Otherwise it hides any open
     * leaderboard, opens the purchase layout and returns false. Example: with 3 tickets held,
     * asking for 5 shows the buy layout and returns false, while asking for 3 returns true.
     */
    public boolean checkForAvailableTicket(int tickets)
    {
        if(tickets <= getTotalCount())
            return true;

        if(leaderboard != null)
            leaderboard.hideLayout();

        openTicketPurchase();
        return false;
    }

    public void onClick(View view)
    {
        // Views are matched by comparing them with findViewById results for the ids registered in
        // onCreate.
        if(view == findViewById(R.id.backIcon) || view == findViewById(R.id.goBackButton))
        {
            onBackPressed();
        } else if(view == findViewById(R.id.ticketLayout))
        {
            // The purchase layout opens only if the helper exists; it is created in onCreate, so
            // this is true after creation.
            if(buyGameTicket != null)
                buyGameTicket.showBuyLayout();
        } else if(view == findViewById(R.id.progressBar))
        {
            //Do nothing
        }
    }

    /**
     * Back closes the topmost layer first. A running leaderboard request comes first: its progress
     * bar is hidden and its task cancelled. Then the purchase layout closes, then the leaderboard,
     * and only after all of these the activity itself.
     */
    public void onBackPressed()
    {
        if(findViewById(R.id.progressBar).getVisibility() == View.VISIBLE)
        {
            findViewById(R.id.progressBar).setVisibility(View.GONE);

            // Cancelling stops the task's result from opening a leaderboard after the user has
            // backed out.
            if(pendingTask != null)
                pendingTask.cancel(true);
        } else if(buyGameTicket != null && buyGameTicket.isVisible())
        {
            buyGameTicket.hideBuyLayout();
        } else if(leaderboard != null && leaderboard.isVisible())
        {
            leaderboard.hideLayout();
        } else
        {
            super.onBackPressed();
            // The closing animation has only an exit part (bottom_out_200ms) and no enter
            // animation for the screen below.
            overridePendingTransition(0, R.anim.bottom_out_200ms);
        }
    }

    /**
     * Only a call with firstTime true stores anything; calls with false change nothing. The
     * adapter is refreshed so each row's entry-cost badge picks up the new cost, which otherwise
     * stays hidden while entryCost is -1.
     */
    public void setTicketValue(boolean firstTime, int available, int reward, int entryCost)
    {
        if(firstTime)
        {
            totalTickets = available;
            wonTicket = reward;
            this.entryCost = entryCost;
            ticketCountText.setText(""+totalTickets);
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 234 with RESULT_OK is handled. The toast names the ticket pack
        // selected in buyGameTicket, or has an empty prefix when that helper is null, and a new
        // TicketSummary is made just as in onStart.
        if (requestCode == 234)
        {
            if (RESULT_OK == resultCode)
            {
                Toast.makeText(getApplicationContext(), (buyGameTicket!=null?buyGameTicket.selectedTicket:"")+" Tickets purchase successful", Toast.LENGTH_SHORT).show();
                new TicketSummary(this, gameType);
            }
        }
    }

    /**
     * Reached both when checkForAvailableTicket finds too few tickets and when a random rematch
     * cannot pay its entry cost.
     */
    public void openTicketPurchase()
    {
        CAUtility.showToast(this, "Not enough tickets, Please buy more tickets");
        if(buyGameTicket != null)
        {
            buyGameTicket.showBuyLayout();
        }
    }

    private void loadHistory(boolean isAppend)
    {
        // Runs on AsyncTask's thread pool, so a page load does not queue behind other tasks on the
        // default serial executor. isAppend is passed as the task's only parameter.
        new HistoryLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, isAppend);
    }

    /**
     * One page request. doInBackground turns the server JSON into rows off the main thread, and
     * onPostExecute merges them into, or replaces, the list on the main thread.
     */
    private class HistoryLoadTask extends AsyncTask<Boolean, Void, ArrayList<MultiplayerHistoryItem>> {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible on the main thread.
         */
        private boolean isAppend;

        protected void onPostExecute(ArrayList<MultiplayerHistoryItem> results)
        {
            // A non-null appended page is merged under the existing rows. Everything else,
            // including a failed append, goes to the replace-or-retry branch.
            if(isAppend && results != null)
            {
                updateHistoryList(results);
            } else
            {
                if(results != null)
                {
                    // A full load starts a new list, so rows from an earlier load do not remain
                    // above the fresh ones.
                    historyItems = new ArrayList<>();
                    historyItems.addAll(results);
                    showHistoryList();
                } else
                {
                    // A null result means the request or parsing failed. The retry layout appears,
                    // and its click listener is replaced on each failure, so it always retries
                    // with this task's isAppend.
                    findViewById(R.id.tryAgainLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.tryAgainLayout).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v)
                        {
                            if(CAUtility.isConnectedToInternet(getApplicationContext()))
                            {
                                // A failed page behind the list is asked again and appended under
                                // its loading row; the full-screen progress is for a full load.
                                if(!isAppend)
                                    findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                                findViewById(R.id.tryAgainLayout).setVisibility(View.GONE);
                                loadHistory(isAppend);
                            } else
                            {
                                // Without a connection the retry layout stays visible and only a
                                // network error toast is shown.
                                CAUtility.showToast(MultiplayerHistoryActivity.this, getString(R.string.network_error_1));
                            }
                        }
                    });
                }

                // Hidden on both paths of this branch, so neither a full load nor a failed append
                // leaves the overlay up.
                findViewById(R.id.progressBar).setVisibility(View.GONE);
            }
        }

        /**
         * Returns null when the response lacks a "success" key or anything throws. Otherwise it
         * returns a list that may be empty; an empty history array also clears hasMore.
         */
        protected ArrayList<MultiplayerHistoryItem> doInBackground(Boolean... params)
        {
            try
            {
                isAppend = params[0];
                String userHelloCode = CAUtility.getUserHelloCode(MultiplayerHistoryActivity.this);

                ArrayList<CAServerParameter> parameters = new ArrayList<>();
                parameters.add(new CAServerParameter("tournamentUtility", "true"));
                parameters.add(new CAServerParameter("helloCode", userHelloCode));
                parameters.add(new CAServerParameter("gameType", gameType));
                // Both offsets are sent as decimal strings of the current fields, so the first
                // request sends 0 for each.
                parameters.add(new CAServerParameter("offsetTournament", ""+tournamentOffset));
                parameters.add(new CAServerParameter("offsetMultiplayer", ""+multiplayerOffset));
                // A blocking call, which is acceptable here because doInBackground runs on a
                // worker thread.
                String result = CAServerInterface.callPHPActionSync(MultiplayerHistoryActivity.this, "getUserMultiplayerHistory", parameters);
                JSONObject jsonObject = new JSONObject(result);
                if(jsonObject.has("success"))
                {
                    ArrayList<MultiplayerHistoryItem> responseObjects = new ArrayList<>();
                    JSONObject responseObject = jsonObject.optJSONObject("success");
                    JSONArray historyArray = responseObject.optJSONArray("history");
                    // The offsets are overwritten with the server's values before the rows are
                    // read; optInt gives 0 when a key is missing.
                    tournamentOffset = responseObject.optInt("offsetTournament");
                    multiplayerOffset = responseObject.optInt("offsetMultiplayer");
                    if(historyArray != null && historyArray.length() > 0)
                    {
                        // Entries that are not JSON objects are skipped, so the returned list can
                        // be shorter than the array.
                        for(int i=0;i<historyArray.length();i++)
                        {
                            JSONObject singleObject = historyArray.optJSONObject(i);
                            if(singleObject != null)
                            {
                                MultiplayerHistoryItem item = new MultiplayerHistoryItem();
                                item.tileType = singleObject.optString("tileType");
                                item.myScore = singleObject.optString("score");
                                item.createdAt = singleObject.optString("createdAt");
                                item.isPro = singleObject.optBoolean("isPro");
                                item.isGold = singleObject.optBoolean("isGold");
                                // A tileType of "multiplayer", in any letter case, gets opponent
                                // fields; every other tileType is read as a tournament lobby with
                                // lobby fields.
                                if("multiplayer".equalsIgnoreCase(item.tileType))
                                {
                                    item.opponentHelloCode = singleObject.optString("opponentHelloCode");
                                    // Avatar names pass through getNewNameForOldAVatars before
                                    // being stored; binding later treats names starting with
                                    // "avatar_" as drawables.
                                    item.opponentImage = CAUtility.getNewNameForOldAVatars(singleObject.optString("opponentImage"));
                                    String name = singleObject.optString("opponentName");
                                    // Applies the same first-word, camel-case and "UnKnown" rule
                                    // used for the user's own name in onCreate.
                                    if(CAUtility.isValidString(name))
                                    {
                                        String tempNames[] = name.split(" ");
                                        if(tempNames != null && tempNames.length > 0)
                                            name = tempNames[0];
                                        name = CAUtility.toCamelCase(name);
                                    }
                                    if("".equalsIgnoreCase(name))
                                        name = "UnKnown";
                                    item.opponentName = name;
                                    item.gameStatus = singleObject.optString("gameStatus");
                                    item.opponentScore = singleObject.optString("opponentScore");
                                    item.isFriendlyMatch = singleObject.optBoolean("isFriendlyMatch");
                                    item.challengeId = singleObject.optString("challengeId");
                                } else
                                {
                                    item.lobbyId = singleObject.optString("lobbyId");
                                    item.smallImage = CAUtility.getNewNameForOldAVatars(singleObject.optString("smallImage"));
                                    item.lobbySize = singleObject.optString("lobbySize");
                                    item.lobbyRank = singleObject.optInt("lobbyRank");
                                    item.title = singleObject.optString("title");
                                }

                                responseObjects.add(item);
                            }
                        }
                    } else
                    {
                        // An empty or missing array ends paging. The empty list is still returned,
                        // so a first load with no history shows the no-item view rather than the
                        // retry view.
                        hasMore = false;
                    }

                    return responseObjects;
                }
            } catch (Exception e) {
                // Exceptions are swallowed and printed only in debug mode; the null return below
                // then brings up the retry layout.
                if(CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }

            return null;
        }

        /**
         * Chooses between the empty view and the list. The adapter is built once; after that, each
         * full load gives it a fresh copy through refreshValues.
         */
        private void showHistoryList()
        {
            if(historyItems.size() == 0)
            {
                findViewById(R.id.noItemLayout).setVisibility(View.VISIBLE);
                historyRecycler.setVisibility(View.GONE);
            } else
            {
                findViewById(R.id.noItemLayout).setVisibility(View.GONE);
                if(adapter == null)
                {
                    adapter = new HistoryRecyclerViewAdapter(historyItems);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MultiplayerHistoryActivity.this);
                    historyRecycler.setAdapter(adapter);
                    historyRecycler.setLayoutManager(linearLayoutManager);
                    // Registered after setLayoutManager because setOnLoadMoreListener reads the
                    // layout manager back from the RecyclerView; set earlier, the scroll listener
                    // would hold null.
                    adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                        public void onLoadMore() {
                            // Example: with 10 rows, a null is added at index 10, the adapter is
                            // told of an insertion at 10 and shows the loading row there until the
                            // page returns.
                            if (hasMore) {
                                //add null , so the adapter will check view_type and show progress bar at bottom
                                historyItems.add(null);
                                adapter.itemInserted(historyItems);

                                loadHistory(true);
                            }
                        }
                    });
                } else
                {
                    adapter.refreshValues(historyItems);
                }
            }
        }

        /**
         * Only called with a non-null page. It first removes the null that onLoadMore added.
         * Example: 10 rows plus the null shrink back to 10, itemRemove reports position 10, and a
         * page of 8 then has curSize 10 and newSize 8, so positions 10 to 17 are reported as
         * inserted.
         */
        private void updateHistoryList(ArrayList<MultiplayerHistoryItem> items)
        {
            if(adapter != null)
            {
                historyItems.remove(historyItems.size() - 1);
                adapter.itemRemove(historyItems);

                if(items != null)
                {
                    int curSize = historyItems.size(), newSize = items.size();
                    historyItems.addAll(items);
                    adapter.itemInsertedRange(historyItems, curSize, newSize);
                } else
                {
                    adapter.notifyDataSetChanged();
                }
            } else
            {
                // Covers the case where no adapter exists yet, letting the first list be built
                // from the appended items.
                showHistoryList();
            }

            // Clears the adapter's loading flag so the next scroll to the end can request another
            // page.
            adapter.setLoaded();
        }
    }

    /**
     * Multiplayer rows open the end screen filled from the row's data; tournament rows fetch that
     * lobby's leaderboard instead.
     */
    private void openResultScreen(MultiplayerHistoryItem item)
    {
        if("multiplayer".equalsIgnoreCase(item.tileType))
        {
            Intent myIntent = new Intent(MultiplayerHistoryActivity.this, MultiPlayerEndActivity.class);
            // Friendly matches carry their status, challenge id and formatted time; other matches
            // are flagged as random instead.
            if(item.isFriendlyMatch)
            {
                myIntent.putExtra("isFriendChallenge", true);
                myIntent.putExtra("status", item.gameStatus);
                myIntent.putExtra("challengeId", item.challengeId);
                myIntent.putExtra("challengeTime", CAUtility.getTimeString(MultiplayerHistoryActivity.this, item.createdAt));
            } else
            {
                myIntent.putExtra("isRandom", true);
                myIntent.putExtra("isFriendChallenge", false);
            }
            myIntent.putExtra("myName", userFirstName);
            myIntent.putExtra("playerName", item.opponentName);
            myIntent.putExtra("playerImage", item.opponentImage);
            // A non-empty score is parsed with Long.parseLong, and an empty one is sent as 0.
            if(CAUtility.isValidString(item.myScore))
                myIntent.putExtra("myCoins", Long.parseLong(item.myScore));
            else
                myIntent.putExtra("myCoins", 0);
            if(CAUtility.isValidString(item.opponentScore))
                myIntent.putExtra("playerCoins", Long.parseLong(item.opponentScore));
            else
                myIntent.putExtra("playerCoins", 0);
            myIntent.putExtra("gameType", gameType);
            myIntent.putExtra("toHelloCode", item.opponentHelloCode);
            // Marks the end screen as opened from history rather than straight after a game.
            myIntent.putExtra("isHistory", true);
            startActivity(myIntent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else
        {
            // Cancelling the previous task first keeps only one leaderboard request live. A
            // cancelled AsyncTask runs onCancelled instead of onPostExecute, so an older reply
            // cannot open a leaderboard after a newer tap.
            if(pendingTask != null)
                pendingTask.cancel(true);

            pendingTask = new TournamentLeaderboardTask();
            pendingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item.lobbyId);
        }
    }

    /**
     * The rematch button's action depends on the row. A pending friendly challenge sends a
     * reminder share, another friendly match opens a rematch deeplink, a random match starts a new
     * game if tickets allow, and a tournament row opens its leaderboard.
     */
    private void openRematchScreen(MultiplayerHistoryItem item)
    {
        if("multiplayer".equalsIgnoreCase(item.tileType))
        {
            if(item.isFriendlyMatch)
            {
                if("pending_opponent".equalsIgnoreCase(item.gameStatus))
                {
                    // The reminder text is built from the user's first name, the challenge id and
                    // the match's creation time; the chooser title is formatted with the
                    // opponent's name.
                    String shareText = buildChallengeShareText(userFirstName, item.challengeId, item.createdAt);
                    String title = getString(R.string.challenge_remind_share_title);
                    title = String.format(Locale.US, title, item.opponentName);

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    try
                    {
                        // Any exception while starting the chooser is caught and printed only in
                        // debug mode, so the screen stays open with nothing shown.
                        startActivity(Intent.createChooser(shareIntent, title));
                    } catch (Exception e)
                    {
                        if(CAUtility.isDebugModeOn)
                            CAUtility.printStackTrace(e);
                    }
                } else
                {
                    // The link is built from the game type and the opponent's code and handed to
                    // the app's own deeplink handler; isCalledFromApp is passed as the string
                    // "true", not a boolean.
                    String deeplink = "https://learnapp.example/multiplayer/"+gameType+"/rematch/" + item.opponentHelloCode;

                    Intent intent = new Intent(this, NewDeeplinkUtility.class);
                    intent.putExtra("isCalledFromApp", "true");
                    intent.putExtra("url", deeplink);
                    intent.putExtra("gameType", gameType);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            } else
            {
                // Compares tickets with the entry cost. Example: 2 tickets against a cost of 3
                // opens the purchase layout, while 3 against 3 starts the game.
                if(totalTickets >= entryCost)
                {
                    Intent startGameIntent = new Intent(MultiplayerHistoryActivity.this, MultiPlayerInitiateActivity.class);
                    startGameIntent.putExtra("isRandom", true);
                    startGameIntent.putExtra("isRandomOpponent", true);
                    startGameIntent.putExtra("toHelloCode", item.opponentHelloCode);
                    startGameIntent.putExtra("name", item.opponentName);
                    startGameIntent.putExtra("image", item.opponentImage);
                    startGameIntent.putExtra("gameType", gameType);
                    // Passes on the reward value stored by setTicketValue.
                    startGameIntent.putExtra("wonTicket", wonTicket);
                    startActivity(startGameIntent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } else
                {
                    openTicketPurchase();
                }
            }
        } else
        {
            if(pendingTask != null)
                pendingTask.cancel(true);

            pendingTask = new TournamentLeaderboardTask();
            pendingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item.lobbyId);
        }
    }

    /**
     * Fills the challenge_reminded_title string with the user's name, a display game name and the
     * formatted time, then appends a link after a blank line. The game name is "Quizathon" only
     * when gameType is quizathon and "Spellethon" for every other value.
     */
    private String buildChallengeShareText(String userName, String challengeId, String createdAt)
    {
        String time = CAUtility.getTimeString(MultiplayerHistoryActivity.this, createdAt);
        String text = getString(R.string.challenge_reminded_title);
        String gameName = "quizathon".equalsIgnoreCase(gameType) ? "Quizathon" : "Spellethon";
        text = String.format(Locale.US, text, userName, gameName, time);

        String userHelloCode = CAUtility.getUserHelloCode(getApplicationContext());

        // With a challenge id, the link carries that id and the user's own code; without one, it
        // becomes an invite link carrying only the user's code.
        if(CAUtility.isValidString(challengeId))
        {
            text = text + "\n\n" + "https://learnapp.example/multiplayer/" + gameType + "/" + challengeId + "/" + userHelloCode;
        } else
        {
            text = text + "\n\n" + "https://learnapp.example/multiplayer/" + gameType + "/invite/" + userHelloCode;
        }

        return text;
    }

    /**
     * Shows two kinds of row: null entries as the loading row (view type 1) and history items
     * (view type 0). It reads only its own copy of the list, which each update method replaces
     * before notifying.
     */
    public class HistoryRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        /**
         * Set when the load-more callback fires and kept until setLoaded, so scroll events during
         * a fetch do not start more loads.
         */
        private boolean loading;
        /**
         * A threshold of 1 fires the load once the last visible position reaches the final index.
         */
        private int visibleThreshold = 1, totalItemCount, lastVisiblePosition;
        private ArrayList<MultiplayerHistoryItem> items;
        private OnLoadMoreListener loadMoreListener;

        public HistoryRecyclerViewAdapter(ArrayList<MultiplayerHistoryItem> tempIds)
        {
            // Copies the list so that later changes to the activity's list reach the adapter only
            // through one of the notify methods below.
            items = new ArrayList<>(tempIds);
        }

        public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener)
        {
            this.loadMoreListener = loadMoreListener;

            // Captures the layout manager present when this is called, so one must already be
            // attached.
            final LinearLayoutManager layoutManager = (LinearLayoutManager) historyRecycler.getLayoutManager();
            historyRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = layoutManager.getItemCount();
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    // Example: with 20 rows and the last visible position at 19, 20 <= 20 fires
                    // the load, while a last visible position of 17 does not. loading is set after
                    // the callback whether or not hasMore allowed a row to be added.
                    if (!loading && totalItemCount <= (lastVisiblePosition + visibleThreshold)) {
                        if (HistoryRecyclerViewAdapter.this.loadMoreListener != null)
                            HistoryRecyclerViewAdapter.this.loadMoreListener.onLoadMore();

                        loading = true;
                    }
                }
            });
        }

        public void setLoaded()
        {
            loading = false;
        }

        /**
         * Expects the new element at the end and reports its index; a list of size 11 reports
         * position 10.
         */
        public void itemInserted(ArrayList<MultiplayerHistoryItem> filteredModelList)
        {
            items = new ArrayList<>(filteredModelList);
            notifyItemInserted(filteredModelList.size() - 1);
        }

        /**
         * startIndex and size come from the caller, measured before addAll, so they cover exactly
         * the appended rows.
         */
        public void itemInsertedRange(ArrayList<MultiplayerHistoryItem> filteredModelList, int startIndex, int size)
        {
            items = new ArrayList<>(filteredModelList);
            notifyItemRangeInserted(startIndex, size);
        }

        /**
         * Called after the last element was removed from the list, so the new size equals the
         * index the element had.
         */
        public void itemRemove(ArrayList<MultiplayerHistoryItem> filteredModelList)
        {
            items = new ArrayList<>(filteredModelList);
            notifyItemRemoved(filteredModelList.size());
        }

        /**
         * A full refresh, used when a full load replaces the list.
         */
        public void refreshValues(ArrayList<MultiplayerHistoryItem> filteredModelList)
        {
            items = new ArrayList<>(filteredModelList);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position)
        {
            // Null entries map to type 1 for the loading row, and every item maps to type 0.
            return items.get(position) == null? 1 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            if (viewType == 1)
            {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.multiplayer_history_loadmore, parent, false);
                return new LoadMoreViewHolder(view);
            } else
            {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.multiplayer_history_list_item, parent, false);
                return new ViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
        {
            // Loading rows need only their spinner set to indeterminate; they carry no data.
            if (holder.getItemViewType() == 1)
            {
                ((LoadMoreViewHolder)holder).loadingBar.setIndeterminate(true);
            } else
            {
                final ViewHolder viewHolder = (ViewHolder) holder;
                // The row is read by the holder's adapter position and kept in mItem, which the
                // click listeners read when tapped.
                viewHolder.mItem = items.get(viewHolder.getAdapterPosition());

                // Holders are reused, so the entry badge is hidden on every bind and shown again
                // only where it applies.
                viewHolder.entryTicketLayout.setVisibility(View.GONE);
                viewHolder.reMatchEntry.setVisibility(View.GONE);
                String imageUrl;
                if("multiplayer".equalsIgnoreCase(viewHolder.mItem.tileType))
                {
                    // Shows the first word of the opponent's name, or "User" when it is empty; its
                    // first character fills the coloured circle until a picture loads.
                    String name = viewHolder.mItem.opponentName;
                    if(CAUtility.isValidString(name))
                    {
                        String[] names = name.split(" ");
                        if(names != null && names.length > 0)
                            name = names[0];
                    } else
                    {
                        name = "User";
                    }
                    viewHolder.nameImageText.setText(name.charAt(0)+"");
                    viewHolder.nameImageText.setVisibility(View.VISIBLE);
                    viewHolder.name.setText(name);

                    String gameStatus = viewHolder.mItem.gameStatus;
                    // "pending_opponent" is shown as "Their turn", and any other status is shown
                    // as received.
                    if("pending_opponent".equalsIgnoreCase(gameStatus))
                    {
                        gameStatus = "Their turn";
                    }
                    viewHolder.status.setText(gameStatus);
                    imageUrl = viewHolder.mItem.opponentImage;
                    if(!viewHolder.mItem.isFriendlyMatch)
                    {
                        // The entry cost appears only on non-friendly multiplayer rows, and only
                        // once setTicketValue has replaced the -1 default.
                        if(entryCost != -1)
                        {
                            viewHolder.reMatchEntry.setText(entryCost+"");
                            viewHolder.entryTicketLayout.setVisibility(View.VISIBLE);
                            viewHolder.reMatchEntry.setVisibility(View.VISIBLE);
                        }
                    }
                } else
                {
                    // Tournament rows use a fixed title string and its first letter for the
                    // circle, with the lobby title as the status line.
                    String name = getString(R.string.tournament_match_title);
                    viewHolder.nameImageText.setText(name.charAt(0)+"");
                    viewHolder.nameImageText.setVisibility(View.VISIBLE);
                    viewHolder.name.setText(name);

                    String gameStatus = viewHolder.mItem.title;
                    viewHolder.status.setText(gameStatus);
                    imageUrl = viewHolder.mItem.smallImage;
                }

                // The circle colour cycles by position: row 7 gives 7 % 5 = 2 and is purple, so
                // neighbouring rows differ.
                switch (viewHolder.getAdapterPosition()%5)
                {
                    case 0: viewHolder.nameImage.setBackgroundResource(R.drawable.circle_green);
                        break;
                    case 1: viewHolder.nameImage.setBackgroundResource(R.drawable.circle_red);
                        break;
                    case 2: viewHolder.nameImage.setBackgroundResource(R.drawable.circle_purple);
                        break;
                    case 3: viewHolder.nameImage.setBackgroundResource(R.drawable.circle_yellow);
                        break;
                    case 4: viewHolder.nameImage.setBackgroundResource(R.drawable.circle_light_blue);
                        break;
                }

                if(CAUtility.isValidString(imageUrl))
                {
                    // Glide.with rejects a destroyed activity. Returning here also skips the click
                    // listeners, badge and button label set further down for this bind.
                    if(CAUtility.isActivityDestroyed(MultiplayerHistoryActivity.this))
                        return;

                    // Names starting with "avatar_" are looked up as drawable resources;
                    // getIdentifier returns 0 when no drawable has that name, and the image is
                    // cleared instead.
                    if(imageUrl.startsWith("avatar_"))
                    {
                        int resId = getResources().getIdentifier(imageUrl, "drawable", getPackageName());
                        if(resId > 0)
                        Glide.with(MultiplayerHistoryActivity.this).asBitmap().load(resId)
                                .apply(RequestOptions.circleCropTransform())
                                .addListener(new RequestListener<Bitmap>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                        // Returning false lets Glide put the bitmap into the view
                                        // itself; the listener only hides the letter placeholder.
                                        if(resource != null)
                                        {
                                            viewHolder.nameImageText.setVisibility(View.GONE);
                                        }
                                        return false;
                                    }
                                })
                                .into(viewHolder.image);
                        else
                            Glide.with(MultiplayerHistoryActivity.this).clear(viewHolder.image);
                    } else
                    {
                        // Any other string is handed to Glide as the load model, with the same
                        // circle crop and placeholder hiding.
                        Glide.with(MultiplayerHistoryActivity.this).asBitmap().load(imageUrl)
                                .apply(RequestOptions.circleCropTransform())
                                .addListener(new RequestListener<Bitmap>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                        if(resource != null)
                                        {
                                            viewHolder.nameImageText.setVisibility(View.GONE);
                                        }
                                        return false;
                                    }
                                })
                                .into(viewHolder.image);
                    }
                } else
                {
                    // Clearing keeps a reused holder from showing the previous row's picture.
                    Glide.with(MultiplayerHistoryActivity.this).clear(viewHolder.image);
                }

                // The listener reads mItem when tapped, so it follows whatever row the holder was
                // last bound to.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openResultScreen(viewHolder.mItem);
                    }
                });

                // The gold badge wins when both flags are set, and the badge is hidden when
                // neither is.
                if(viewHolder.mItem.isGold)
                {
                    viewHolder.proImage.setVisibility(View.VISIBLE);
                    viewHolder.proImage.setImageResource(R.drawable.gold_badge);
                } else if(viewHolder.mItem.isPro)
                {
                    viewHolder.proImage.setVisibility(View.VISIBLE);
                    viewHolder.proImage.setImageResource(R.drawable.pro_badge);
                } else
                {
                    viewHolder.proImage.setVisibility(View.GONE);
                }

                // The label is reset on every bind because holders are reused. It defaults to
                // "rematch", becomes the reminder text for pending challenges, and becomes
                // "LeaderBoard" for tournament rows.
                viewHolder.rematchButton.setText("rematch");
                if("multiplayer".equalsIgnoreCase(viewHolder.mItem.tileType))
                {
                    if("pending_opponent".equalsIgnoreCase(viewHolder.mItem.gameStatus))
                    {
                        String remindText = getString(R.string.challenge_reminder_text);
                        remindText = String.format(Locale.US, remindText, viewHolder.mItem.opponentName);
                        viewHolder.rematchButton.setText(remindText);
                    }
                } else
                {
                    viewHolder.rematchButton.setText("LeaderBoard");
                }

                viewHolder.rematchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openRematchScreen(viewHolder.mItem);
                    }
                });
            }
        }

        public int getItemCount() {
            // The count includes the loading row while one is present.
            return items.size();
        }

        public class LoadMoreViewHolder extends RecyclerView.ViewHolder
        {
            ProgressBar loadingBar;

            public LoadMoreViewHolder(View view)
            {
                super(view);
                loadingBar = (ProgressBar) view.findViewById(R.id.progressBar);
            }
        }

        /**
         * Caches a history row's views. The quizathon colours are applied once here, since
         * gameType does not change for the life of the activity.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView nameImageText, name, status, rematchButton, reMatchEntry;
            public final ImageView image, proImage;
            public final RelativeLayout leftLayout, entryTicketLayout, nameImage;
            public final LinearLayout rematchLayout;
            public MultiplayerHistoryItem mItem;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                leftLayout = (RelativeLayout) view.findViewById(R.id.leftLayout);
                proImage = (ImageView) view.findViewById(R.id.proImage);
                nameImageText = (TextView) view.findViewById(R.id.nameImageText);
                nameImage = (RelativeLayout) view.findViewById(R.id.nameImage);
                name = (TextView) view.findViewById(R.id.name);
                image = (ImageView) view.findViewById(R.id.image);
                status = (TextView) view.findViewById(R.id.status);
                rematchButton = (TextView) view.findViewById(R.id.rematchButton);
                reMatchEntry = (TextView) view.findViewById(R.id.reMatchEntry);
                entryTicketLayout = (RelativeLayout) view.findViewById(R.id.entryTicketLayout);
                rematchLayout = (LinearLayout) view.findViewById(R.id.rematchLayout);

                name.setTypeface(typeface);
                status.setTypeface(typeface);
                rematchButton.setTypeface(typeface);
                reMatchEntry.setTypeface(typeface);

                if("quizathon".equalsIgnoreCase(gameType))
                {
                    name.setTextColor(ContextCompat.getColor(MultiplayerHistoryActivity.this, R.color.challenge_blue_color));
                    status.setTextColor(Color.parseColor("#3eebe5"));
                    rematchLayout.setBackgroundColor(Color.parseColor("#3eebe5"));
                    rematchButton.setTextColor(ContextCompat.getColor(MultiplayerHistoryActivity.this, R.color.challenge_blue_text_color));
                    reMatchEntry.setTextColor(ContextCompat.getColor(MultiplayerHistoryActivity.this, R.color.challenge_blue_text_color));
                }
            }
        }
    }

    /**
     * Fetches the leaderboard for one lobby. It returns true only when the response has a
     * "success" object and the task was not cancelled.
     */
    private class TournamentLeaderboardTask extends AsyncTask<String, Void, Boolean>
    {
        /**
         * Holds the server's "error" text for the toast; it stays null on exceptions, which leads
         * to the generic message.
         */
        private String errorMessage;
        private JSONObject successObject;

        protected Boolean doInBackground(String... params)
        {
            try
            {
                String lobbyId = params[0];

                ArrayList<CAServerParameter> parameters = new ArrayList<>();
                parameters.add(new CAServerParameter("tournamentUtility", "true"));
                String userName = CAUtility.getUserHelloCode(MultiplayerHistoryActivity.this);
                parameters.add(new CAServerParameter("helloCode", userName));
                // The user id from UserEarning is sent under the "email" key.
                parameters.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
                parameters.add(new CAServerParameter("gameType", gameType));
                parameters.add(new CAServerParameter("lobbyId", lobbyId));
                String result = CAServerInterface.callPHPActionSync(MultiplayerHistoryActivity.this, "getTournamentsLeaderboardByLobbyId", parameters);

                JSONObject jsonObject = new JSONObject(result);
                // Checks for cancellation after the blocking call and stops early; a cancelled
                // task then gets onCancelled rather than onPostExecute.
                if(isCancelled())
                    return false;
                if(jsonObject.has("success"))
                {
                    successObject = jsonObject.optJSONObject("success");
                    if(isCancelled())
                        return false;
                    return true;
                } else if(jsonObject.has("error"))
                {
                    errorMessage = jsonObject.optString("error");
                }
            } catch (Exception e)
            {
                if(CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }

            return false;
        }

        protected void onPreExecute()
        {
            // Shows the full-screen progress bar; while it is visible, onBackPressed hides it and
            // cancels this task.
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }

        protected void onPostExecute(Boolean result)
        {
            if(result)
            {
                // A new TournamentLeaderboard is built from the success object and replaces any
                // earlier one before being shown.
                leaderboard = new TournamentLeaderboard(MultiplayerHistoryActivity.this, gameType, successObject);
                leaderboard.showLayout();
                findViewById(R.id.progressBar).setVisibility(View.GONE);
            } else
            {
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                // Shows the server's error text when present, otherwise a generic retry message.
                CAUtility.showToast(MultiplayerHistoryActivity.this, CAUtility.isValidString(errorMessage) ? errorMessage : "Error, Please try again");
            }
        }
    }

    /**
     * Recolours the header, ticket counter, retry view, empty view and background for the
     * quizathon game type; other game types keep the layout's own colours.
     */
    private void applyQuizathonTheme()
    {
        if("quizathon".equalsIgnoreCase(gameType))
        {
            ((ImageView)((RelativeLayout)findViewById(R.id.backIcon)).getChildAt(0)).setColorFilter(Color.parseColor("#3eebe5"));
            ((TextView)findViewById(R.id.title)).setTextColor(Color.parseColor("#3eebe5"));
            ((ImageView)findViewById(R.id.addIcon)).setColorFilter(ContextCompat.getColor(MultiplayerHistoryActivity.this, R.color.challenge_blue_text_color));
            findViewById(R.id.addTicketLayout).setBackgroundResource(R.drawable.button_add_theme1);
            ticketCountText.setTextColor(ContextCompat.getColor(MultiplayerHistoryActivity.this, R.color.challenge_blue_text_color));

            ((ImageView)findViewById(R.id.tryAgainImage)).setColorFilter(ContextCompat.getColor(MultiplayerHistoryActivity.this, R.color.challenge_blue_color));
            ((TextView)findViewById(R.id.tryAgainText)).setTextColor(ContextCompat.getColor(MultiplayerHistoryActivity.this, R.color.challenge_blue_color));

            findViewById(R.id.parentView).setBackgroundResource(R.drawable.challenge_bg_theme1);
            findViewById(R.id.topHeader).setBackgroundColor(ContextCompat.getColor(MultiplayerHistoryActivity.this, R.color.challenge_blue_text_color));

            findViewById(R.id.goBackButton).setBackgroundColor(Color.parseColor("#3eebe5"));
            ((TextView)findViewById(R.id.goBackButton)).setTextColor(ContextCompat.getColor(MultiplayerHistoryActivity.this, R.color.challenge_blue_text_color));

            ((TextView)findViewById(R.id.noItemText)).setTextColor(ContextCompat.getColor(MultiplayerHistoryActivity.this, R.color.challenge_blue_color));
        }
    }
}
