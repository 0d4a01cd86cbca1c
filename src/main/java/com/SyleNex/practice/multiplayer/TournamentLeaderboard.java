/*
 * Shows a tournament leaderboard panel that lives inside the host activity's own layout, found by
 * view ids. A result comes either from FetchTournamentTask (a server call on a background thread,
 * handled back on the main thread) or from the second constructor, and goes through
 * setLeaderBoardValues into parseLeaderBoard. parseLeaderBoard fills the award labels, the
 * entry-ticket cost, the title and a list of string maps for LeaderRecyclerViewAdapter. Fields
 * such as endTime, tournamentId, entryTicketCost and lobbySize are written by that parse and read
 * later by the countdown, the click handler and the rules row. The countdown ticks once a second
 * on the main looper; it starts after a successful fetch or after showLayout's animation ends, and
 * stops in hideLayout or stopTimer.
 */
package com.SyleNex.practice.multiplayer;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.user.profile.UserPublicProfile;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the one click listener for the back icon, details button, progress overlay, try-again
 * button and bottom replay bar. What a click does depends on which of three host activity types
 * holds the panel.
 */
public class TournamentLeaderboard implements View.OnClickListener{
    private Activity activity;
    /**
     * Stays null until a parse reaches the tournamentId line; re-entry clicks before that send
     * null.
     */
    String tournamentId;
    private String gameType;
    private TextView titleView;
    private RecyclerView recyclerView;
    private LeaderRecyclerViewAdapter adapter;
    /**
     * Rebuilt from scratch on every parse that has a non-empty leaderboard, always ending in one
     * empty map for the rules row.
     */
    private ArrayList<HashMap<String, String>> entries;
    private LinearLayout bottomLayout;
    private String lobbySize;
    private float density;
    private Typeface typeface;
    /**
     * Stays -1 until an integer "entry" value is parsed. A click on the bottom bar before that
     * passes -1 to the host's ticket check.
     */
    private int entryTicketCost = -1;
    /**
     * Local epoch milliseconds. At 0, before any parse, the timer treats the tournament as ended
     * and hides the remaining-time label.
     */
    private long endTime;
    /**
     * When true, this class never makes the bottom bar visible and the list stops nested
     * scrolling. Only the first constructor sets it.
     */
    private boolean isCompact;
    /**
     * Non-null only between startTimer and stopTimer; timerRunnable checks it so that a tick
     * already queued after a stop does nothing.
     */
    private Handler handler;
    /**
     * Written on the background thread in doInBackground and read in onPostExecute on the main
     * thread.
     */
    private JSONObject replayInfo;

    /**
     * Wires listeners, applies the theme, then starts a network fetch. Every id looked up here
     * must exist in the activity's current layout, or the calls fail with a NullPointerException.
     */
    public TournamentLeaderboard(Activity activity, String gameType, boolean isCompact) {
        // Used later to size avatar loads: 40 dp times this density gives the pixel size.
        density = CAUtility.getDensity(activity);
        this.isCompact = isCompact;
        this.activity = activity;
        this.gameType = gameType;
        titleView = (TextView) activity.findViewById(R.id.leaderBoardTitle);
        recyclerView = (RecyclerView) activity.findViewById(R.id.leaderList);
        bottomLayout = (LinearLayout) activity.findViewById(R.id.tournamentBottomLayout);
        typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        activity.findViewById(R.id.leaderBoardBackIcon).setOnClickListener(this);
        activity.findViewById(R.id.tournamentGameDetails).setOnClickListener(this);
        // A click listener makes the progress overlay clickable, so taps on it are consumed
        // instead of reaching views underneath.
        activity.findViewById(R.id.leaderBoardProgress).setOnClickListener(this);
        activity.findViewById(R.id.tournamentTryAgain).setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        // Runs after isCompact is set, because the theme skips the panel background in compact
        // mode.
        applyQuizathonTheme();
        fetchLeaderBoard();
    }

    /**
     * Displays a result that is already fetched, with no network call. isCompact stays false, so
     * the full theme applies, and no countdown starts unless showLayout is called later.
     */
    public TournamentLeaderboard(Activity activity, String gameType, JSONObject result) {
        this.activity = activity;
        density = CAUtility.getDensity(activity);
        this.gameType = gameType;
        titleView = (TextView) activity.findViewById(R.id.leaderBoardTitle);
        recyclerView = (RecyclerView) activity.findViewById(R.id.leaderList);
        bottomLayout = (LinearLayout) activity.findViewById(R.id.tournamentBottomLayout);
        typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        activity.findViewById(R.id.leaderBoardBackIcon).setOnClickListener(this);
        activity.findViewById(R.id.tournamentGameDetails).setOnClickListener(this);
        activity.findViewById(R.id.leaderBoardProgress).setOnClickListener(this);
        activity.findViewById(R.id.tournamentTryAgain).setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        applyQuizathonTheme();
        // The parse runs right away on the calling thread, so this constructor must be called on
        // the main thread.
        setLeaderBoardValues(result);
    }

    /**
     * Each call starts a new task on the shared thread pool, so two quick calls can run at the
     * same time. Each one that succeeds re-renders the panel.
     */
    public void fetchLeaderBoard() {
        new FetchTournamentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Hides the replay bar and its shadow together so no shadow strip is left behind.
     */
    public void hideBottom() {
        bottomLayout.setVisibility(View.GONE);
        activity.findViewById(R.id.tournamentBottomLayoutShadow).setVisibility(View.GONE);
    }

    /**
     * Stops the countdown first so no ticks run while the panel slides out. The panel is set to
     * GONE only when the exit animation ends, so isVisible still returns true during the
     * animation.
     */
    public void hideLayout() {
        stopTimer();
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.bottom_out_200ms);
        activity.findViewById(R.id.tournamentLeaderBoardLayout).startAnimation(animation);
        animation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                activity.findViewById(R.id.tournamentLeaderBoardLayout).setVisibility(View.GONE);
                activity.findViewById(R.id.tournamentLeaderBoardLayout).clearAnimation();
            }
        });
    }

    /**
     * Reads the live visibility of the panel, so it reflects the state set by showLayout,
     * hideLayout and the re-entry clicks.
     */
    public boolean isVisible() {
        return activity.findViewById(R.id.tournamentLeaderBoardLayout).getVisibility() == View.VISIBLE;
    }

    /**
     * Packs the extras that UserPublicProfile reads. On Lollipop and later, the tapped avatar is
     * animated as a shared element under the name "sender_image", which matches the transitionName
     * extra. Older versions use a slide transition instead.
     */
    private void openUserProfile(String name, String id, ImageView image, String profilePicUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("friendName", name);
        bundle.putBoolean("isCalledFromSearch", true);
        bundle.putBoolean("calledFromPractice", true);
        bundle.putString("isFollowing", "false");
        bundle.putString("isFollower", "true");
        bundle.putString("helloCode", id);
        bundle.putString("transitionName", "sender_image");
        bundle.putString("image", profilePicUrl);
        Intent intent = new Intent(activity, UserPublicProfile.class);
        intent.putExtras(bundle);

        if (CAUtility.isLollipop()) {
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, image, "sender_image");
            activity.startActivity(intent, options.toBundle());
        } else {
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    /**
     * Reads the "info" object and the "leaderboard" array. An exception skips to the outer catch
     * and still hides the progress overlay. A missing or empty array returns early and leaves the
     * progress overlay and the current rows as they were.
     */
    private void parseLeaderBoard(JSONObject result) {
        try {
            JSONObject info = result.optJSONObject("info");
            if (info != null) {
                // The server sends end time in GMT. It is converted to local milliseconds so it
                // can be compared with Calendar's current time here and in timerRunnable.
                endTime = CAUtility.getLocalTimeFromGMT(info.optString("endTime"));
                JSONObject awards = info.optJSONObject("awards");
                if (awards != null) {
                    ((TextView) activity.findViewById(R.id.goldTicket)).setText(awards.optString("1") + " Tickets");
                    ((TextView) activity.findViewById(R.id.silverTicket)).setText(awards.optString("2") + " Tickets");
                    ((TextView) activity.findViewById(R.id.bronzeTicket)).setText(awards.optString("3") + " Tickets");
                }

                // A tournament that has already ended gets no replay bar. For example, an endTime
                // 1,000 ms before now hides the bar and its shadow.
                if (endTime <= Calendar.getInstance().getTime().getTime()) {
                    activity.findViewById(R.id.tournamentBottomLayout).setVisibility(View.GONE);
                    activity.findViewById(R.id.tournamentBottomLayoutShadow).setVisibility(View.GONE);
                } else {
                    // In compact mode the bar stays as it is even while the tournament runs.
                    if (!isCompact) {
                        activity.findViewById(R.id.tournamentBottomLayout).setVisibility(View.VISIBLE);
                        activity.findViewById(R.id.tournamentBottomLayoutShadow).setVisibility(View.VISIBLE);
                    }

                    try {
                        if (info.optString("entry") != null) {
                            // Integer.valueOf throws on values such as "" or "5.5". The catch
                            // below then shows "- " and keeps the earlier entryTicketCost, which
                            // is -1 on a first parse.
                            entryTicketCost = Integer.valueOf(info.optString("entry"));
                            ((TextView) (bottomLayout.findViewById(R.id.rePlayEntryTicket))).setText(entryTicketCost + " ");
                            // The end activity keeps its own copy of the cost for its ticket flow.
                            if (activity instanceof MultiPlayerEndActivity) {
                                ((MultiPlayerEndActivity) activity).setTournamentEntry(entryTicketCost);
                            }
                        } else {
                            ((TextView) (bottomLayout.findViewById(R.id.rePlayEntryTicket))).setText("- ");
                        }
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }

                        ((TextView) (bottomLayout.findViewById(R.id.rePlayEntryTicket))).setText("- ");
                    }
                }

                // getString throws JSONException when tournamentId is missing. That jumps to the
                // outer catch, so the lobby size, title and list are not updated on that parse.
                tournamentId = info.getString("tournamentId");
                lobbySize = info.optString("lobbySize");
                if (activity instanceof MultiPlayerEndActivity) {
                    ((MultiPlayerEndActivity) activity).setTournamentId(tournamentId);
                    ((MultiPlayerEndActivity) activity).setLobbySize(lobbySize);
                }

                // Falls back to "LeaderBoard" when the info object has no title.
                titleView.setText(info.optString("title", "LeaderBoard"));
            }

            JSONArray list = result.optJSONArray("leaderboard");
            // Only a non-empty array replaces the rows.
            if (list != null &&  list.length() != 0) {
                entries = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject object = list.optJSONObject(i);
                    String helloCode = object.optString("helloCode");

                    // Checked for every row before the helloCode filter below, so the end activity
                    // learns its rank from the server's "rank" field even when that row is later
                    // dropped.
                    if (activity instanceof MultiPlayerEndActivity) {
                        String myHelloCode = CAUtility.getUserHelloCode(activity);
                        if (myHelloCode.equalsIgnoreCase(helloCode)) {
                            ((MultiPlayerEndActivity) activity).setMyRank(object.optString("rank"));
                        }
                    }

                    // Rows without a valid helloCode are left out. Row numbers shown in the list
                    // come from list position, so they can differ from server ranks after a row is
                    // dropped.
                    if (CAUtility.isValidString(helloCode)) {
                        String image = object.optString("image");
                        String name = object.optString("name");
                        if (CAUtility.isValidString(name)) {
                            // Only the first word of the name is kept before camel-casing; for
                            // example, "anna maria lopez" keeps "anna".
                            String[] splitedNames = name.split(" ");
                            if (splitedNames != null && splitedNames.length > 0) {
                                name = splitedNames[0];
                            }
                            name = CAUtility.toCamelCase(name);
                        }
                        // A missing score makes optString return an empty string, and
                        // Float.valueOf throws on it. That aborts the whole parse, and the adapter
                        // keeps its earlier list. A score such as 12.9 is cut to 12 before
                        // formatting.
                        float score = Float.valueOf(object.optString("score"));
                        String location = object.optString("city");
                        String country = object.optString("country");
                        String rankText = object.optString("rank");

                        // Every value is stored as a string. The booleans are stored as "true" or
                        // "false" and compared that way in onBindViewHolder.
                        HashMap<String, String> map = new HashMap<>();
                        map.put("name", name);
                        map.put("image", CAUtility.getNewNameForOldAVatars(image));
                        map.put("score", CAUtility.getNumberString((int) score));
                        map.put("city", location);
                        map.put("country", country);
                        map.put("helloCode", helloCode);
                        map.put("rank", rankText);
                        map.put("proUser", object.optBoolean("isPro") ? "true" : "false");
                        map.put("isGold", object.optBoolean("isGold") ? "true" : "false");
                        entries.add(map);
                    }
                }

                // trailing empty entry is shown as the rules row
                entries.add(new HashMap<String, String>());
                // The adapter is created once. Later parses hand it the new list through
                // refreshValues, which keeps the layout manager and scroll setup from the first
                // time.
                if (adapter == null) {
                    LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                    recyclerView.setLayoutManager(layoutManager);
                    adapter = new LeaderRecyclerViewAdapter(entries);
                    recyclerView.setAdapter(adapter);
                    // With nested scrolling off, the list does not send nested scroll events to a
                    // scrolling parent in the compact panel.
                    if (isCompact) {
                        recyclerView.setNestedScrollingEnabled(false);
                        recyclerView.setHasFixedSize(false);
                    }
                } else {
                    adapter.refreshValues(entries);
                }
            } else {
                return;
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        // Reached after a successful parse or after an exception; it is not reached when the early
        // return above is taken.
        activity.findViewById(R.id.leaderBoardProgress).setVisibility(View.GONE);
    }

    /**
     * Shows the bar first, and parseLeaderBoard hides it again when the tournament has ended. The
     * ticket count is read from whichever of the three known host types this is; other hosts leave
     * the count text unchanged.
     */
    public void setLeaderBoardValues(JSONObject result) {
        if (!isCompact)
            bottomLayout.setVisibility(View.VISIBLE);

        if (activity instanceof ChallengesDetailActivity) {
            setTicketValues(((ChallengesDetailActivity) activity).getTotalCount());
        } else if (activity instanceof MultiPlayerEndActivity) {
            setTicketValues(((MultiPlayerEndActivity) activity).getTotalCount());
        } else if (activity instanceof MultiplayerHistoryActivity) {
            setTicketValues(((MultiplayerHistoryActivity) activity).getTotalCount());
        }

        // The first child of the bottom bar must be a TextView, or the cast below throws
        // ClassCastException.
        Typeface tf = Typeface.create("sans-serif-condensed", Typeface.BOLD);
        ((TextView) (bottomLayout.getChildAt(0))).setTypeface(tf);
        ((TextView) (bottomLayout.findViewById(R.id.rePlayEntryTicket))).setTypeface(tf);
        // Parsing comes last, so its visibility choices for the bottom bar override the one made
        // above.
        parseLeaderBoard(result);
    }

    /**
     * Recolors the header, bottom bar, award labels and ticket widgets only when gameType equals
     * "quizathon", ignoring case. Other game types keep the layout's own colors.
     */
    private void applyQuizathonTheme() {
        if ("quizathon".equalsIgnoreCase(gameType)) {
            bottomLayout.setBackgroundColor(Color.parseColor("#3eebe5"));
            activity.findViewById(R.id.topHeader).setBackgroundColor(ContextCompat.getColor(activity, R.color.challenge_blue_text_color));
            ((ImageView) activity.findViewById(R.id.leaderBoardBackIcon)).setColorFilter(Color.parseColor("#3eebe5"));
            ((TextView) activity.findViewById(R.id.leaderBoardTitle)).setTextColor(Color.parseColor("#3eebe5"));
            ((TextView) activity.findViewById(R.id.remainingTime)).setTextColor(ContextCompat.getColor(activity, R.color.challenge_blue_color));
            ((TextView) activity.findViewById(R.id.tournamentTicketCount)).setTextColor(ContextCompat.getColor(activity, R.color.challenge_blue_text_color));
            // The themed panel background is skipped in compact mode.
            if (!isCompact)
                activity.findViewById(R.id.tournamentLeaderBoardLayout).setBackgroundResource(R.drawable.challenge_bg_theme1);
            activity.findViewById(R.id.tournamentAddTicketLayout).setBackgroundResource(R.drawable.button_add_theme1);
            ((ImageView) activity.findViewById(R.id.tournamentAddIcon)).setColorFilter(ContextCompat.getColor(activity, R.color.challenge_blue_text_color));
            ((TextView) activity.findViewById(R.id.rePlayEntryTicket)).setTextColor(ContextCompat.getColor(activity, R.color.challenge_blue_text_color));
            ((TextView) (bottomLayout.getChildAt(0))).setTextColor(ContextCompat.getColor(activity, R.color.challenge_blue_text_color));
            ((TextView) activity.findViewById(R.id.goldTicket)).setTextColor(ContextCompat.getColor(activity, R.color.challenge_blue_text_color));
            ((TextView) activity.findViewById(R.id.silverTicket)).setTextColor(ContextCompat.getColor(activity, R.color.challenge_blue_text_color));
            ((TextView) activity.findViewById(R.id.bronzeTicket)).setTextColor(ContextCompat.getColor(activity, R.color.challenge_blue_text_color));
            // The prize strip's background is themed along with the award labels above.
            activity.findViewById(R.id.ticketWinLayout).setBackgroundColor(ContextCompat.getColor(activity, R.color.challenge_blue_color));
        }
    }

    /**
     * Cancels any pending tick before creating a new handler. Both a successful fetch and the end
     * of showLayout call this, and without the cancel two one-second loops would run at once.
     * Ticks run on the main looper, so they can touch views directly.
     */
    private void startTimer() {
        if (handler != null) {
            stopTimer();
        }

        handler = new Handler(activity.getMainLooper());
        handler.post(timerRunnable);
    }

    /**
     * Compares the clicked view with fresh findViewById results. The bottom bar is compared with
     * the field instead.
     */
    @Override
    public void onClick(View view) {
        // Try-again hides itself and fetches again, but only with a connection. onPostExecute
        // shows it again if that fetch fails.
        if (view == activity.findViewById(R.id.tournamentTryAgain)) {
            if (CAUtility.isConnectedToInternet(activity)) {
                activity.findViewById(R.id.tournamentTryAgain).setVisibility(View.GONE);
                new FetchTournamentTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                CAUtility.showToast(activity, activity.getString(R.string.network_error_1));
            }
        } else if (view == activity.findViewById(R.id.leaderBoardProgress)) {
            // do nothing
        } else if (view == activity.findViewById(R.id.leaderBoardBackIcon)) {
            // Back is handed to the activity, which decides whether to close this panel or leave
            // the screen.
            activity.onBackPressed();
        } else if (view == activity.findViewById(R.id.tournamentGameDetails)) {
            // Ticket purchase is delegated to the host. Other host types ignore the tap.
            if (activity instanceof ChallengesDetailActivity) {
                ((ChallengesDetailActivity) activity).openTicketPurchase();
            } else if (activity instanceof MultiPlayerEndActivity) {
                ((MultiPlayerEndActivity) activity).openTicketPurchase();
            } else if (activity instanceof MultiplayerHistoryActivity) {
                ((MultiplayerHistoryActivity) activity).openTicketPurchase();
            }
        } else if (view == bottomLayout) {
            // Re-entry first asks the host whether the user has entryTicketCost tickets. The
            // challenges and history hosts then launch a random tournament match for the current
            // tournamentId. The end activity handles it through its own openTournament.
            if (activity instanceof ChallengesDetailActivity) {
                if (((ChallengesDetailActivity) activity).checkForAvailableTicket(entryTicketCost)) {
                    // Extras tell MultiPlayerInitiateActivity that this is a random tournament
                    // re-entry for this tournamentId.
                    Intent intent = new Intent(activity, MultiPlayerInitiateActivity.class);
                    intent.putExtra("gameType", gameType);
                    intent.putExtra("isRandom", true);
                    intent.putExtra("isTournament", true);
                    intent.putExtra("tournamentId", tournamentId);
                    intent.putExtra("reEntry", true);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    // The panel is hidden at once, without hideLayout's exit animation.
                    activity.findViewById(R.id.tournamentLeaderBoardLayout).setVisibility(View.GONE);
                }
            } else if (activity instanceof MultiplayerHistoryActivity) {
                // Same re-entry launch as the challenges branch, with the ticket check asked of
                // the history host.
                if (((MultiplayerHistoryActivity) activity).checkForAvailableTicket(entryTicketCost)) {
                    Intent intent = new Intent(activity, MultiPlayerInitiateActivity.class);
                    intent.putExtra("gameType", gameType);
                    intent.putExtra("isRandom", true);
                    intent.putExtra("isTournament", true);
                    intent.putExtra("tournamentId", tournamentId);
                    intent.putExtra("reEntry", true);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    activity.findViewById(R.id.tournamentLeaderBoardLayout).setVisibility(View.GONE);
                }
            } else if (activity instanceof MultiPlayerEndActivity) {
                // The end activity does its own ticket check and opening.
                if (((MultiPlayerEndActivity) activity).checkForAvailableTicket(entryTicketCost)) {
                    ((MultiPlayerEndActivity) activity).openTournament();
                }
            }
        }
    }

    /**
     * The panel is made visible before the animation starts so the entrance plays on screen. The
     * countdown begins only once the panel has finished sliding in.
     */
    public void showLayout() {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.bottom_in_200ms);
        activity.findViewById(R.id.tournamentLeaderBoardLayout).setVisibility(View.VISIBLE);
        animation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                activity.findViewById(R.id.tournamentLeaderBoardLayout).clearAnimation();
                startTimer();
            }
        });
        activity.findViewById(R.id.tournamentLeaderBoardLayout).startAnimation(animation);
    }

    /**
     * Removes the pending tick and clears handler, so a second call does nothing.
     */
    public void stopTimer() {
         if (handler != null) {
            handler.removeCallbacks(timerRunnable);
            handler = null;
        }
    }

    /**
     * Each tick works out the remaining time again from the clock instead of counting down, so
     * late ticks do not add up to drift. For example, with endTime 65,000 ms ahead, the label
     * shows timeFormatString(65000) and the next tick is posted 1,000 ms later.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // A tick that runs after stopTimer exits here.
            if (handler == null) {
                return;
            }

            long currentTime = Calendar.getInstance().getTime().getTime();
            // Once the end time passes, the label is hidden and no further tick is posted.
            if (endTime <= currentTime) {
                activity.findViewById(R.id.remainingTime).setVisibility(View.GONE);
            } else {
                String timeRemaining = CAUtility.timeFormatString(endTime - currentTime);
                ((TextView) activity.findViewById(R.id.remainingTime)).setText(("Ends in " + timeRemaining));
                // Checked again so that no new tick is posted after a stop.
                if (handler != null) {
                    handler.postDelayed(timerRunnable, 1000);
                }
            }
        }
    };

    /**
     * Builds the count as a string, because setText with a bare int would be read as a resource
     * id.
     */
    public void setTicketValues(int ticketCount) {
        ((TextView)activity.findViewById(R.id.tournamentTicketCount)).setText("" + ticketCount);
    }

    /**
     * The last item is always the rules row (view type 1) and all earlier items are player rows
     * (view type 0). This depends on the trailing empty map that parseLeaderBoard appends.
     */
    public class LeaderRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<HashMap<String, String>> items;


        public LeaderRecyclerViewAdapter(ArrayList<HashMap<String, String>> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // View type 0 inflates a player row; any other type inflates the rules row.
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.multiplayer_tournament_leaderboard_item, parent, false);
                holder = new ViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.multiplayer_tournament_leaderboard_item_rules, parent, false);
                holder = new RulesViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = holder.getItemViewType();
            switch (type) {
                case 0 :
                    final ViewHolder viewHolder = (ViewHolder) holder;
                    // The item is looked up by the holder's current adapter position, and the same
                    // position drives the color cycle and the displayed row number below.
                    viewHolder.mItem = items.get(viewHolder.getAdapterPosition());
                    String name = viewHolder.mItem.get("name");

                    // An invalid name falls back to "User", so the initial and name text always
                    // have a character to show.
                    if (CAUtility.isValidString(name)) {
                        String[] splitedNames = name.split(" ");
                        if (splitedNames != null && splitedNames.length > 0) {
                            name = splitedNames[0];
                        }
                    } else {
                        name = "User";
                    }

                    final String firstName = name;
                    // The first letter sits on a colored circle as a placeholder until an avatar
                    // bitmap arrives and hides it.
                    viewHolder.nameImageText.setText("" + firstName.charAt(0));
                    viewHolder.nameImageText.setVisibility(View.VISIBLE);
                    viewHolder.name.setText(firstName);
                    // Circle colors cycle every five rows; for example, position 7 gives 7 % 5 =
                    // 2, which is purple.
                    switch(viewHolder.getAdapterPosition() % 5) {
                        case 0 :
                            viewHolder.nameImage.setBackgroundResource(R.drawable.circle_green);
                            break;
                        case 1 :
                            viewHolder.nameImage.setBackgroundResource(R.drawable.circle_red);
                            break;
                        case 2 :
                            viewHolder.nameImage.setBackgroundResource(R.drawable.circle_purple);
                            break;
                        case 3 :
                            viewHolder.nameImage.setBackgroundResource(R.drawable.circle_yellow);
                            break;
                        case 4 :
                            viewHolder.nameImage.setBackgroundResource(R.drawable.circle_light_blue);
                            break;
                    }

                    String rank = viewHolder.mItem.get("rank");

                    // Medal icons follow the server's rank string for 1 to 3. Other ranks clear
                    // the image so a recycled row does not keep a medal.
                    if ("1".equalsIgnoreCase(rank)) {
                        Glide.with(activity).load(R.drawable.gold).into(viewHolder.rankImage);
                    } else if ("2".equalsIgnoreCase(rank)) {
                        Glide.with(activity).load(R.drawable.silver).into(viewHolder.rankImage);
                    } else if ("3".equalsIgnoreCase(rank)) {
                        Glide.with(activity).load(R.drawable.bronze).into(viewHolder.rankImage);
                    } else {
                        Glide.with(activity).clear(viewHolder.rankImage);
                    }

                    final String image = viewHolder.mItem.get("image");
                    if (CAUtility.isValidString(image)) {
                        // When the activity is destroyed, break leaves the outer switch. The
                        // highlight, location, points, row number, click and badge steps are then
                        // skipped for this row.
                        if (CAUtility.isActivityDestroyed(activity)) {
                            break;
                        }
                        // Values starting with "avatar_" are read as drawable names in this app's
                        // package. getIdentifier returns 0 when no such drawable exists, and the
                        // image is then cleared.
                        if (image.startsWith("avatar_")) {
                            int resId = activity.getResources().getIdentifier(image, "drawable", activity.getPackageName());
                            if (resId > 0) {
                                // Loads a circle-cropped square of 40 dp, for example 120 px at
                                // density 3. Returning false from both callbacks lets Glide go on
                                // to set the result into the target. A successful load also hides
                                // the initial.
                                Glide.with(activity)
                                        .asBitmap()
                                        .load(resId)
                                        .thumbnail(0.1f)
                                        .override((int) (40 * density))
                                        .apply(RequestOptions.circleCropTransform())
                                        .listener(new RequestListener<Bitmap>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                                if (resource != null) {
                                                    viewHolder.nameImageText.setVisibility(View.GONE);
                                                }
                                                return false;
                                            }
                                        })
                                        .into(viewHolder.image);
                            } else {
                                // Clearing stops a recycled row from showing the previous player's
                                // avatar.
                                Glide.with(activity).clear(viewHolder.image);
                            }
                        } else {
                            // Any other value is given to Glide as a string model, with the same
                            // size, crop and hide-the-initial handling.
                            Glide.with(activity)
                                    .asBitmap()
                                    .load(image)
                                    .thumbnail(0.1f)
                                    .override((int) (40 * density))
                                    .apply(RequestOptions.circleCropTransform())
                                    .listener(new RequestListener<Bitmap>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                            if (resource != null) {
                                                viewHolder.nameImageText.setVisibility(View.GONE);
                                            }
                                            return false;
                                        }
                                    })
                                    .into(viewHolder.image);
                        }
                    } else {
                        // No image for this player, so any earlier load on this recycled view is
                        // cancelled and cleared.
                        Glide.with(activity).clear(viewHolder.image);
                    }

                    // The signed-in user's row is tinted. Every other row is set back to
                    // transparent, because holders are reused.
                    final String helloCode = viewHolder.mItem.get("helloCode");
                    if (CAUtility.getUserHelloCode(activity).equalsIgnoreCase(helloCode)) {
                        viewHolder.mView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white_alpha_20));
                    } else {
                        viewHolder.mView.setBackgroundColor(ContextCompat.getColor(activity, R.color.transparent));
                    }


                    // Joins city and country. "Paris" and "FR" give "Paris, FR", a country alone
                    // gives "FR", and neither gives "-".
                    String location = viewHolder.mItem.get("city");
                    String countryCode = viewHolder.mItem.get("country");
                    if (CAUtility.isValidString(countryCode)) {
                        if (CAUtility.isValidString(location)) {
                            location += ", " + countryCode;
                        } else {
                            location = countryCode;
                        }
                    }

                    if (CAUtility.isValidString(location)) {
                        viewHolder.location.setText(location);
                    } else {
                        viewHolder.location.setText("-");
                    }

                    viewHolder.location.setVisibility(View.VISIBLE);
                    viewHolder.points.setText(viewHolder.mItem.get("score") + " points");
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

                    // Numbering follows list position plus one, not the server's rank field.
                    viewHolder.rank.setText((viewHolder.getAdapterPosition() + 1) + "");
                    // mView is the same view as itemView, so this listener replaces the empty one
                    // set just above.
                    viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openUserProfile(firstName, helloCode, viewHolder.image, image);
                        }
                    });

                    // The gold badge takes precedence over the pro badge; rows with neither hide
                    // the badge view.
                    if ("true".equalsIgnoreCase(viewHolder.mItem.get("isGold"))) {
                        viewHolder.proImage.setVisibility(View.VISIBLE);
                        viewHolder.proImage.setImageResource(R.drawable.gold_badge);
                    } else if ("true".equalsIgnoreCase(viewHolder.mItem.get("proUser"))) {
                        viewHolder.proImage.setVisibility(View.VISIBLE);
                        viewHolder.proImage.setImageResource(R.drawable.pro_badge);
                    } else {
                        viewHolder.proImage.setVisibility(View.GONE);
                    }
                    break;

                // lobbySize is read when the row is bound, so the rules text reflects the latest
                // parse. Locale.US keeps the formatting the same on every device language.
                case 1 :
                    RulesViewHolder rulesViewHolder = (RulesViewHolder) holder;
                    String rules = activity.getString(R.string.tournament_rules);
                    String text = String.format(Locale.US, rules, lobbySize);
                    rulesViewHolder.rulesText.setText(text);
            }
        }

        @Override
        public int getItemCount() {
            // Includes the trailing rules row, so a parse with one valid player gives two items.
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Only the final position is the rules row.
            if (position == items.size() - 1) {
                return 1;
            } else {
                return 0;
            }
        }

        /**
         * Swaps in the new list and redraws every row, since no per-item change ranges are
         * tracked.
         */
        public void refreshValues(ArrayList<HashMap<String, String>> entries) {
            this.items = entries;
            notifyDataSetChanged();
        }

        /**
         * Looks up child views once per inflated row. Typeface and theme colors are applied here,
         * once, because holders are reused across rows.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            final View mView;
            final RelativeLayout leftLayout;
            final ImageView proImage;
            final TextView nameImageText;
            final RelativeLayout nameImage;
            final ImageView rankImage;
            final TextView name;
            final TextView location;
            final ImageView image;
            final TextView points;
            final TextView rank;
            /**
             * Replaced on every bind; read by the click listener only through values copied into
             * final locals.
             */
            HashMap<String, String> mItem;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                leftLayout = view.findViewById(R.id.leftLayout);
                proImage = view.findViewById(R.id.proImage);
                nameImageText = view.findViewById(R.id.nameImageText);
                nameImage = view.findViewById(R.id.nameImage);
                name = view.findViewById(R.id.name);
                image = view.findViewById(R.id.image);
                location = view.findViewById(R.id.location);
                points = view.findViewById(R.id.points);
                rank = view.findViewById(R.id.rankText);
                rankImage = view.findViewById(R.id.rankImage);

                name.setTypeface(typeface);
                location.setTypeface(typeface);
                points.setTypeface(typeface);
                rank.setTypeface(typeface);
                if ("quizathon".equalsIgnoreCase(gameType)) {
                    nameImageText.setTextColor(ContextCompat.getColor(activity, R.color.challenge_blue_color));
                    name.setTextColor(ContextCompat.getColor(activity, R.color.challenge_blue_color));
                    location.setTextColor(ContextCompat.getColor(activity, R.color.challenge_blue_color));
                    points.setTextColor(ContextCompat.getColor(activity, R.color.challenge_blue_color));
                    rank.setTextColor(ContextCompat.getColor(activity, R.color.challenge_blue_color));
                }
            }
        }

        /**
         * Holds the rules text view. Its typeface and color change only for the quizathon theme.
         */
        public class RulesViewHolder extends RecyclerView.ViewHolder {
            TextView rulesText;

            public RulesViewHolder(View view) {
                super(view);
                rulesText = view.findViewById(R.id.tournamentRules);
                if ("quizathon".equalsIgnoreCase(gameType)) {
                    rulesText.setTextColor(ContextCompat.getColor(activity, R.color.challenge_blue_color));
                    rulesText.setTypeface(typeface);
                }
            }
        }
    }

    /**
     * Calls the "getTournaments" action with the user's code and gameType. Success requires a
     * "success" object whose "replay" flag is true; that object is stored in replayInfo for
     * onPostExecute.
     */
    public class FetchTournamentTask extends AsyncTask<Void, Void, Boolean> {
        private String errorMessage;

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work, so the overlay covers the panel
            // during the call.
            activity.findViewById(R.id.leaderBoardProgress).setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                ArrayList<CAServerParameter> parameters = new ArrayList<>();
                parameters.add(new CAServerParameter("tournamentUtility", "true"));
                parameters.add(new CAServerParameter("helloCode", CAUtility.getUserHelloCode(activity)));
                parameters.add(new CAServerParameter("gameType", gameType));
                // A blocking call, which is fine here because doInBackground runs off the main
                // thread.
                String response = CAServerInterface.callPHPActionSync(activity, "getTournaments", parameters);
                JSONObject result = new JSONObject(response);
                // A "success" object with replay false, or a "success" value that is not an
                // object, ends with false and no errorMessage, so the generic toast is shown.
                if (result.has("success")) {
                    JSONObject success = result.optJSONObject("success");
                    if (success.optBoolean("replay")) {
                        replayInfo = success;
                        return true;
                    }
                } else if (result.has("error")) {
                    // The server's error text is kept for the toast in onPostExecute.
                    errorMessage = result.optString("error");
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            // Reached on every failed path, including any exception from the call or the JSON
            // parse.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // result true renders the stored object and starts the countdown, even when the panel
            // is not currently showing.
            activity.findViewById(R.id.leaderBoardProgress).setVisibility(View.GONE);
            if (result) {
                setLeaderBoardValues(replayInfo);
                startTimer();
                if (activity instanceof MultiPlayerEndActivity) {
                    // On the end screen the list is made non-focusable, and then the activity is
                    // told the leaderboard is ready.
                    recyclerView.setFocusable(false);
                    ((MultiPlayerEndActivity) activity).leaderBoardLoaded();
                }
            } else {
                // Shows the try-again button and a toast, using the server's error text when it
                // has one.
                activity.findViewById(R.id.tournamentTryAgain).setVisibility(View.VISIBLE);
                if (CAUtility.isValidString(errorMessage)) {
                    CAUtility.showToast(activity, errorMessage);
                } else {
                    CAUtility.showToast(activity, "Error, Please try again");
                }
            }
        }
    }
}
