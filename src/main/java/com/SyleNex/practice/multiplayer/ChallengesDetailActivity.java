/*
 * Runs the multiplayer challenge screen for one game type, chosen by the "gameType" extra. From
 * this screen the user can play a friend, play a random opponent or join a tournament, and can
 * share invites, see tickets and view rank and points. onCreate themes and wires the views,
 * creates helper objects that receive this activity, starts a background thread that builds an
 * invite link, and connects a location client. onStart creates ticket and attribute helpers and
 * starts a task that fetches the user's game info into a shared JSON object cached in preferences.
 * Ticket state lives in three int fields that stay -1 until setTicketValue fills them, and both
 * paths that start a random match check them first. Location access runs as a chain: coarse
 * permission, fine permission, a settings check, then a location service job.
 */
package com.SyleNex.practice.multiplayer;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.chat.support.SelectFriendActivity;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CALinkShareUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.location.LocationService;
import com.SyleNex.proMode.ProPurchase;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.helloenglish.ielts.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * One onClick dispatches every tap registered in onCreate by comparing the tapped view against
 * fields or fresh findViewById results. The Google API callbacks only record connection state.
 */
public class ChallengesDetailActivity extends CAActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {
    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult;
     * the coarse code leads to the fine request, and the fine code leads to the settings check.
     */
    public static final int REQUEST_CODE_ASK_LOCATION_PERMISSIONS = 19882;
    public static final int REQUEST_CODE_ASK_FINE_LOCATION_PERMISSIONS = 19883;
    /**
     * Used when the intent carries no "gameType" extra. It is compared case-insensitively
     * everywhere, so any value other than "quizathon" gets the non-blue theme branch and
     * "Spellethon" in the share text.
     */
    public String gameType = "quizathon";
    public ImageView challengeImage;
    public CardView friendlyMatchCard;
    public CardView randomMatchCard;
    public CardView tournamentMatchCard;
    public RelativeLayout extraScrimLayout;
    public RelativeLayout rootLayout;
    public TextView tile2Title;
    public TextView tile1Title;
    public TextView tile2Description;
    public TextView tile1Description;
    public LinearLayout opponentBottomLayout;
    public LinearLayout ticketLayout;
    public TextView ticketCountText;
    /**
     * The three ticket fields use -1 to mean "not loaded yet". While wonPrizeTicket is -1, both
     * random-match paths show the progress bar instead of starting a game; resetTicketValue puts
     * all three back to -1.
     */
    public int wonPrizeTicket = -1;
    public int entryTicketCost = -1;
    public int ticketCount = -1;

    public FollowerList followerList;
    public String userName;
    public FindOpponent findOpponent;
    /**
     * Holds per-game-type entries keyed by gameType. applyUserGameInfo rebuilds it from the
     * "MULTIPLAYER_USER_GAME_INFO" preference, and UserGameInfoTask adds the server result before
     * writing it back there.
     */
    public JSONObject gameInfo;
    /**
     * Read from the "isLeaderBoard" extra; when true, onCreate opens the leaderboard right after
     * it is created.
     */
    public boolean openLeaderBoard;
    public GoogleApiClient googleApiClient;
    public boolean isConnected = false;
    public LeaderBoard leaderBoard;
    /**
     * isRandom, isRandomOpponent and targetHelloCode come from the launching intent and are used
     * once. setTicketValue starts the requested random match the first time tickets arrive, then
     * clears all three so later ticket updates do not start another game.
     */
    public boolean isRandom;
    public boolean isRandomOpponent;
    public String targetHelloCode;
    public BuyGameTicket buyGameTicket;
    public ProPurchase proPurchase;
    public LinearLayout historyLayout;
    public TournamentGame tournamentGame;
    public TournamentLeaderboard tournamentLeaderboard;
    /**
     * shareLink is rewritten by both link builders. longShareLink is set on the background thread,
     * and shortShareLink is set later in the short-link callback. buildShareMessage prefers the
     * short link, then the long one.
     */
    public String shareLink;
    public String shortShareLink;
    private String longShareLink;
    /**
     * Fires on the local broadcast registered in onCreate. It refreshes the leaderboard's location
     * values and then reloads its list, so a location sync shows new rankings. It does nothing
     * before leaderBoard exists.
     */
    public BroadcastReceiver dataSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (leaderBoard != null) {
                leaderBoard.setLocationValues();
                leaderBoard.getLeaderBoardList();
            }
        }
    };

    /**
     * Kept as fields by checkLocationSettings; settingsResult holds the pending settings check
     * whose callback picks the next step.
     */
    public LocationRequest locationRequest;
    public PendingResult<LocationSettingsResult> settingsResult;

    /**
     * Starting size in sp for the tournament rank text. shrinkRankText lowers it by one per pass,
     * and the field is not reset, so later passes continue from the last size.
     */
    public int rankTextSize = 15;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_challenges_detail);
        challengeImage = findViewById(R.id.challengeImage);
        friendlyMatchCard = findViewById(R.id.friendlyMatchTile);
        randomMatchCard = findViewById(R.id.randomMatchTile);
        tournamentMatchCard = findViewById(R.id.tournamentMatchTile);
        extraScrimLayout = findViewById(R.id.extraScrimRL);
        rootLayout = findViewById(R.id.rootView);
        tile2Title = findViewById(R.id.tile2Title);
        tile1Title = findViewById(R.id.tile1Title);
        tile1Description = findViewById(R.id.tile1Description);
        tile2Description = findViewById(R.id.tile2Description);
        opponentBottomLayout = findViewById(R.id.opponentBottomLayout);
        ticketLayout = findViewById(R.id.ticketLayout);
        historyLayout = findViewById(R.id.historyLayout);
        ticketCountText = findViewById(R.id.ticketCount);

        // All extras are read only when a "gameType" key is present; otherwise the field defaults
        // stand and isRandom stays false.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null
                && bundle.containsKey("gameType")) {
            gameType = bundle.getString("gameType");
            openLeaderBoard = bundle.getBoolean("isLeaderBoard");
            // Picks the background image and gradient by name and shows the extra scrim only for
            // the spellathon type. An unknown game type leaves the layout's default backgrounds.
            if ("quizathon".equalsIgnoreCase(gameType)) {
                applyGameBackground("quizathon_bg", "gradient_blue_quiz");
                extraScrimLayout.setVisibility(View.GONE);
            } else if ("spellathon".equalsIgnoreCase(gameType)) {
                applyGameBackground("spellathon_bg", "gradient_purple_spell");
                extraScrimLayout.setVisibility(View.VISIBLE);
            }

            isRandom = bundle.getBoolean("isRandom");
            isRandomOpponent = bundle.getBoolean("isRandomOpponent");
            targetHelloCode = bundle.getString("toHelloCode");

            // For an auto-started random match, the progress bar covers the screen until
            // setTicketValue hides it once tickets are known.
            if (isRandom) {
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            }
        }

        friendlyMatchCard.setOnClickListener(this);
        randomMatchCard.setOnClickListener(this);
        tournamentMatchCard.setOnClickListener(this);

        // Derives a display first name. For example, "john smith" becomes "John Smith", the split
        // keeps "John", and the second toCamelCase leaves it as "John". An empty or invalid
        // preference ends up as "UnKnown" after the check below.
        String firstName = Preferences.get(this, "USER_FIRSTNAME", "");
        if (!CAUtility.isValidString(firstName)) {
            userName = "";
        } else {
            // Capitalize each word of the name
            userName = CAUtility.toCamelCase(firstName);
        }

        if (CAUtility.isValidString(userName)) {
            String[] splitString = userName.split(" ");
            if (splitString != null && splitString.length > 0) {
                userName = splitString[0];
            }
        }

        // userName is "" here only when the preference was invalid, because split keeps at least
        // the first token of a valid string.
        if ("".equalsIgnoreCase(userName)) {
            userName = "UnKnown";
        }
        // Capitalize each word of the name
        userName = CAUtility.toCamelCase(userName);

        // The quizathon type recolors titles, share labels, sheets, cards and icons to the blue
        // palette. The other branch only sets the four heading and link colors, leaving the rest
        // as the layout defines them.
        if ("quizathon".equalsIgnoreCase(gameType)) {
            ((ImageView) ((RelativeLayout) findViewById(R.id.backIcon)).getChildAt(0)).setColorFilter(Color.parseColor("#3eebe5"));
            tile1Title.setTextColor(ContextCompat.getColor(CAApplication.getApplication(), R.color.challenge_blue_text_color));
            tile2Title.setTextColor(ContextCompat.getColor(CAApplication.getApplication(), R.color.challenge_blue_text_color));
            tile1Description.setTextColor(ContextCompat.getColor(CAApplication.getApplication(), R.color.challenge_blue_text_color));
            tile2Description.setTextColor(ContextCompat.getColor(CAApplication.getApplication(), R.color.challenge_blue_text_color));
            ((TextView) findViewById(R.id.tile3Title)).setTextColor(ContextCompat.getColor(CAApplication.getApplication(), R.color.challenge_blue_text_color));
            ((TextView) findViewById(R.id.tile3Description)).setTextColor(ContextCompat.getColor(CAApplication.getApplication(), R.color.challenge_blue_text_color));

            ((TextView) findViewById(R.id.inviteText)).setTextColor(ContextCompat.getColor(ChallengesDetailActivity.this, R.color.challenge_blue_text_color));
            ((TextView) findViewById(R.id.whatsappText)).setTextColor(ContextCompat.getColor(ChallengesDetailActivity.this, R.color.challenge_blue_text_color));
            ((TextView) findViewById(R.id.smsText)).setTextColor(ContextCompat.getColor(ChallengesDetailActivity.this, R.color.challenge_blue_text_color));
            ((TextView) findViewById(R.id.emailText)).setTextColor(ContextCompat.getColor(ChallengesDetailActivity.this, R.color.challenge_blue_text_color));
            ((TextView) findViewById(R.id.messengerText)).setTextColor(ContextCompat.getColor(ChallengesDetailActivity.this, R.color.challenge_blue_text_color));

            ((TextView) findViewById(R.id.followerText)).setTextColor(ContextCompat.getColor(ChallengesDetailActivity.this, R.color.challenge_blue_text_color));
            ((TextView) findViewById(R.id.findHeading)).setTextColor(ContextCompat.getColor(ChallengesDetailActivity.this, R.color.challenge_blue_text_color));
            ((TextView) findViewById(R.id.pointText)).setTextColor(ContextCompat.getColor(ChallengesDetailActivity.this, R.color.challenge_blue_color));
            ((TextView) findViewById(R.id.rankText)).setTextColor(ContextCompat.getColor(ChallengesDetailActivity.this, R.color.challenge_blue_color));

            ((TextView) findViewById(R.id.randomText)).setTextColor(ContextCompat.getColor(ChallengesDetailActivity.this, R.color.challenge_blue_text_color));
            ((TextView) findViewById(R.id.suggestedText)).setTextColor(ContextCompat.getColor(ChallengesDetailActivity.this, R.color.challenge_blue_text_color));

            findViewById(R.id.opponentLayoutInner).setBackgroundColor(ContextCompat.getColor(ChallengesDetailActivity.this, R.color.challenge_blue_color));
            findViewById(R.id.followerLayoutInner).setBackgroundColor(ContextCompat.getColor(ChallengesDetailActivity.this, R.color.challenge_blue_color));
            friendlyMatchCard.setCardBackgroundColor(ContextCompat.getColor(ChallengesDetailActivity.this, R.color.challenge_blue_color));
            randomMatchCard.setCardBackgroundColor(ContextCompat.getColor(ChallengesDetailActivity.this, R.color.challenge_blue_color));
            tournamentMatchCard.setCardBackgroundColor(ContextCompat.getColor(ChallengesDetailActivity.this, R.color.challenge_blue_color));
            ((ImageView) findViewById(R.id.pointImage)).setColorFilter(ContextCompat.getColor(ChallengesDetailActivity.this, R.color.challenge_blue_color));
            ((ImageView) findViewById(R.id.leaderBoardOpen)).setColorFilter(ContextCompat.getColor(ChallengesDetailActivity.this, R.color.challenge_blue_color));

            // The bottom bar of the opponent sheet gets the same fixed accent color as the back
            // icon above.
            opponentBottomLayout.setBackgroundColor(Color.parseColor("#3eebe5"));
            ((ImageView) findViewById(R.id.closeFollower)).setColorFilter(ContextCompat.getColor(ChallengesDetailActivity.this, R.color.challenge_blue_text_color));

            ((ImageView) findViewById(R.id.closeOpponent)).setColorFilter(ContextCompat.getColor(ChallengesDetailActivity.this, R.color.challenge_blue_text_color));

            ((ImageView) findViewById(R.id.addIcon)).setColorFilter(ContextCompat.getColor(ChallengesDetailActivity.this, R.color.challenge_blue_text_color));
            findViewById(R.id.addTicketLayout).setBackgroundResource(R.drawable.button_add_theme1);

            ticketCountText.setTextColor(ContextCompat.getColor(ChallengesDetailActivity.this, R.color.challenge_blue_text_color));
            ((TextView) findViewById(R.id.historyText)).setTextColor(ContextCompat.getColor(ChallengesDetailActivity.this, R.color.challenge_blue_text_color));
            ((ImageView) findViewById(R.id.hitoryIcon)).setColorFilter(ContextCompat.getColor(ChallengesDetailActivity.this, R.color.challenge_blue_text_color));
            findViewById(R.id.hitoryIconLayout).setBackgroundResource(R.drawable.button_add_theme1);

            ((TextView) findViewById(R.id.text1)).setTextColor(ContextCompat.getColor(ChallengesDetailActivity.this, R.color.challenge_blue_text_color));
            ((TextView) findViewById(R.id.text2)).setTextColor(ContextCompat.getColor(ChallengesDetailActivity.this, R.color.challenge_blue_text_color));
            ((TextView) findViewById(R.id.text3)).setTextColor(ContextCompat.getColor(ChallengesDetailActivity.this, R.color.challenge_blue_text_color));
            ((TextView) findViewById(R.id.text4)).setTextColor(ContextCompat.getColor(ChallengesDetailActivity.this, R.color.challenge_blue_text_color));

            ((TextView) findViewById(R.id.seeAll)).setTextColor(ContextCompat.getColor(ChallengesDetailActivity.this, R.color.challenge_blue_text_color));
            ((TextView) findViewById(R.id.seeAllFriends)).setTextColor(ContextCompat.getColor(ChallengesDetailActivity.this, R.color.challenge_blue_text_color));

            ((TextView) findViewById(R.id.tournamentRankText)).setTextColor(ContextCompat.getColor(ChallengesDetailActivity.this, R.color.challenge_blue_text_color));
            ((ImageView) findViewById(R.id.tournamentAction)).setColorFilter(ContextCompat.getColor(ChallengesDetailActivity.this, R.color.challenge_blue_text_color));
        } else {
            ((TextView) findViewById(R.id.followerText)).setTextColor(ContextCompat.getColor(ChallengesDetailActivity.this, R.color.challenge_text_color));
            ((TextView) findViewById(R.id.findHeading)).setTextColor(ContextCompat.getColor(ChallengesDetailActivity.this, R.color.challenge_text_color));
            ((TextView) findViewById(R.id.seeAll)).setTextColor(ContextCompat.getColor(ChallengesDetailActivity.this, R.color.challenge_text_color));
            ((TextView) findViewById(R.id.seeAllFriends)).setTextColor(ContextCompat.getColor(ChallengesDetailActivity.this, R.color.challenge_text_color));
        }
        // Share buttons, the back icon, both sheets and their inner panels, their close icons, the
        // friends link, the progress bar, history and tournament info all route to onClick. The
        // ticket layout is wired later, in setTicketValue.
        findViewById(R.id.whatsapp).setOnClickListener(this);
        findViewById(R.id.messenger).setOnClickListener(this);
        findViewById(R.id.email).setOnClickListener(this);
        findViewById(R.id.sms).setOnClickListener(this);
        findViewById(R.id.backIcon).setOnClickListener(this);
        findViewById(R.id.opponentLayout).setOnClickListener(this);
        findViewById(R.id.opponentLayoutInner).setOnClickListener(this);
        findViewById(R.id.followerLayout).setOnClickListener(this);
        findViewById(R.id.followerLayoutInner).setOnClickListener(this);
        findViewById(R.id.closeFollower).setOnClickListener(this);
        findViewById(R.id.closeOpponent).setOnClickListener(this);
        findViewById(R.id.seeAllFriends).setOnClickListener(this);
        // Giving the progress bar a listener makes it consume taps, so nothing underneath can be
        // pressed while it is shown; the matching onClick branch does nothing.
        findViewById(R.id.progressBar).setOnClickListener(this);
        findViewById(R.id.historyLayout).setOnClickListener(this);
        findViewById(R.id.tournamentInfo).setOnClickListener(this);

        opponentBottomLayout.setOnClickListener(this);
        // Hides the follower sheet's title row.
        findViewById(R.id.followerTitleLayout).setVisibility(View.GONE);

        // The follower list is set up for the share sheet with the current game type and starts
        // loading friends at once. Its broadcast receiver is registered and unregistered in
        // onStart and onStop.
        followerList = new FollowerList(this);
        followerList.isWhatsApp = true;
        followerList.gameType = this.gameType;
        followerList.isTextColorChange = true;
        followerList.loadFriendList();

        // The opponent finder loads its first page, passed as "0". callFrom tells it that this
        // activity opened it.
        findOpponent = new FindOpponent(this, this.gameType);
        findOpponent.callFrom = "challengeDetails";
        findOpponent.loadFriendList("0");

        Typeface newFont = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        Typeface boldFont = Typeface.create("sans-serif-condensed", Typeface.BOLD);
        // Applies the condensed font to every TextView under the root, then makes two labels bold;
        // the bold calls must come after, or the bulk call would override them.
        CAUtility.setFontToAllTextView(this, findViewById(R.id.rootView), newFont);
        ((TextView) findViewById(R.id.randomText)).setTypeface(boldFont);
        ((TextView) findViewById(R.id.seeAllFriends)).setTypeface(boldFont);

        // The dynamic link is built off the main thread. Until it finishes, buildShareMessage
        // falls back to a plain URL built from the game type and the user's hello code.
        new Thread(new Runnable() {
            @Override
            public void run() {
                buildDynamicShareLink();
            }
        }).start();

        // Shows cached rank, points and tournament info from preferences right away, before
        // UserGameInfoTask in onStart replaces them with server data.
        applyUserGameInfo();

        // The leaderboard is attached to the outer main layout and scoped to this game type;
        // dataSyncReceiver and the option popup also drive it.
        leaderBoard = new LeaderBoard(this, (LinearLayout)findViewById(R.id.mainLayoutOuter), this.gameType);

        if (openLeaderBoard) {
            leaderBoard.openLeaderBoard();
        }

        tournamentGame = new TournamentGame(this, this.gameType);

        // The screen name includes the game type, for example "ChallengeDetailActivity_quizathon".
        CAAnalyticsUtility.sendScreenName(this, "ChallengeDetailActivity_" + this.gameType);

        buyGameTicket = new BuyGameTicket(this, this.gameType);

        // Listens for the local "DataSync" action so the leaderboard refreshes after a location
        // sync; it is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(dataSyncReceiver,
                new IntentFilter("com.SyleNex.CityFragment.DataSync"));
        // The client serves the location settings check in checkLocationSettings. It is connected
        // here and disconnected in onDestroy, and onConnected flips isConnected.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        googleApiClient.connect();
        CAUtility.showDailyPopup(this);

        // Queues a location service job on every creation, separate from the permission chain
        // started by getLocation.
        requestLocationUpdate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate, so the broadcast cannot reach a
        // destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dataSyncReceiver);
        googleApiClient.disconnect();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the shared static flag whenever this screen comes back to the foreground.
        MultiPlayerActivity.isGameRunning = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The follower list's receiver is active only between onStart and onStop.
        if (followerList != null) {
            followerList.registerReceiver();
        }

        // Both helpers are created on every start and receive this activity; their instances are
        // not kept here.
        new TicketSummary(this, this.gameType);
        new MultiplayerAttributes(this, this.gameType);

        // Runs on the thread pool executor, so the fetch can run in parallel with other AsyncTasks
        // instead of queuing behind them; it repeats on every start.
        new UserGameInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (followerList != null) {
            followerList.unRegisterReceiver();
        }
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // Passes the returning shared-element data to the opponent finder, which can react to the
        // activity that was left.
        if(findOpponent != null){
            findOpponent.onActivityReenter(data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           final String[] permissions, final int[] grantResults) {
        try {
            // On a coarse grant the chain moves on to the fine permission. On a denial, the
            // explanation dialog appears only when the system says a rationale should be shown. If
            // grantResults is empty, for example when the request was interrupted, indexing it
            // throws and the catch below swallows it.
            if (requestCode == REQUEST_CODE_ASK_LOCATION_PERMISSIONS) {
                int index = 0;
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    requestFineLocationPermission();
                } else {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        showMessageDialog(R.string.perm_location_why_we_need_message);
                    }
                }
            } else if (requestCode == REQUEST_CODE_ASK_FINE_LOCATION_PERMISSIONS) {
                int index = 0;
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    // With fine location granted, the chain moves on to checking the device's
                    // location settings.
                    checkLocationSettings();
                } else {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        showMessageDialog(R.string.perm_location_why_we_need_message);
                    }
                }
            } else {
                // Request codes other than the two location ones go to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 199 is the request code given to startResolutionForResult in checkLocationSettings, so
        // this branch handles the user's answer to the enable-location dialog.
        if(requestCode == 199) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // Waits 3000 ms before restarting the location chain, giving the newly enabled
                    // provider time to come up; on the main looper, so getLocation runs on the UI
                    // thread.
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getLocation();
                        }
                    }, 3000);
                    Toast.makeText(ChallengesDetailActivity.this, "Location enabled by user!", Toast.LENGTH_LONG).show();
                    break;
                case Activity.RESULT_CANCELED:
                    Toast.makeText(ChallengesDetailActivity.this, "Location not enabled, user cancelled.", Toast.LENGTH_LONG).show();
                    break;
            }
        } else if(requestCode == 512
                && resultCode == RESULT_OK){
            // A successful result for code 512 marks the user as pro in preferences, hides the pro
            // block layout if it was built, and shows the purchase confirmation using the stored
            // "PAYMENT_ID" or "NA".
            Preferences.put(this, "IS_PRO_USER", true);

            if(proPurchase != null) {
                proPurchase.hideNonProLayout();
            }
            CAUtility.showProPlanPurchaseDialog(this, Preferences.get(this, "PAYMENT_ID", "NA"), "3 months", "HelloEnglishPro", "Hello English Pro");
        } else if(requestCode == 234
                && resultCode == RESULT_OK){
            Context context = getApplicationContext();
            // After a ticket purchase, the toast names the selected ticket from the buy helper, or
            // leaves it empty when that helper is null.
            Toast.makeText(context, (buyGameTicket != null ? buyGameTicket.selectedTicket : "")+" Tickets purchase successful",Toast.LENGTH_SHORT).show();

            // A new TicketSummary is created after a purchase so the ticket display can reflect
            // the new balance.
            new TicketSummary(this, this.gameType);
        } else if(requestCode == 100
                && resultCode == RESULT_OK
                && data != null){
            // Code 100 matches the friend picker opened from "seeAllFriends". The returned fields
            // are packed into the same map shape that challengeFriend reads.
            String helloCode = data.getStringExtra("helloCode");
            String image = data.getStringExtra("image");
            String name = data.getStringExtra("name");
            String cityName = data.getStringExtra("city");
            String countryName = data.getStringExtra("country");
            HashMap<String, String> input = new HashMap<>();
            input.put("name", name);
            input.put("helloCode", helloCode);
            input.put("city", cityName);
            input.put("country", countryName);
            input.put("image", image);

            challengeFriend(input);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the topmost overlay first, in this order: pro block, buy tickets, tournament
        // leaderboard, tournament panel, progress bar, leaderboard, follower sheet, opponent
        // sheet. Only when none is open does the activity finish.
        if (proPurchase != null && proPurchase.isVisible()) {
                proPurchase.hideNonProLayout();
        } else if (buyGameTicket != null && buyGameTicket.isVisible()) {
            buyGameTicket.hideBuyLayout();
        }else if (tournamentLeaderboard != null && tournamentLeaderboard.isVisible()) {
            tournamentLeaderboard.hideLayout();
            // History was hidden when the tournament leaderboard opened in
            // showTournamentLeaderBoard, so it is shown again on close.
            historyLayout.setVisibility(View.VISIBLE);
        } else if (tournamentGame != null && tournamentGame.isVisible()) {
            tournamentGame.hideLayout();

        } else if (findViewById(R.id.progressBar).getVisibility() == View.VISIBLE) {
            findViewById(R.id.progressBar).setVisibility(View.GONE);
        } else if (leaderBoard != null && leaderBoard.isLeaderBoardVisible()) {
            // The leaderboard handles back itself
        } else if (findViewById(R.id.followerLayout).getVisibility() == View.VISIBLE) {
            hideFollowerLayout();
        } else if (findViewById(R.id.opponentLayout).getVisibility() == View.VISIBLE) {
            hideOpponentLayout();
        } else {
            // The cards, rank, points and back icon are hidden before finishing so they do not
            // show during the exit animation.
            randomMatchCard.setVisibility(View.GONE);
            friendlyMatchCard.setVisibility(View.GONE);
            tournamentMatchCard.setVisibility(View.GONE);
            findViewById(R.id.rankLayout).setVisibility(View.GONE);
            findViewById(R.id.pointLayout).setVisibility(View.GONE);
            findViewById(R.id.backIcon).setVisibility(View.GONE);
            super.onBackPressed();
            // The slide must be set right after finish (inside super.onBackPressed) for the exit
            // transition to use it.
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }

    }

    /**
     * Slides the follower sheet down and sets it to GONE when the animation ends. On start it
     * drops the dim backdrop, so the sheet leaves without the dark scrim behind it.
     */
    public final void hideFollowerLayout() {
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_out_200ms);
        findViewById(R.id.followerLayout).startAnimation(anim);
        anim.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                findViewById(R.id.followerLayout).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                findViewById(R.id.followerLayout).setBackgroundColor(ContextCompat.getColor(ChallengesDetailActivity.this, R.color.transparent));
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Views are matched by reference. History and tournament info both open the history screen
        // for the current game type, sliding in from the bottom.
        if ((view == historyLayout)
                || (view == findViewById(R.id.tournamentInfo))) {
            Intent intent = new Intent(ChallengesDetailActivity.this, MultiplayerHistoryActivity.class);
            intent.putExtra("gameType", gameType);
            startActivity(intent);
            overridePendingTransition(R.anim.bottom_in_200ms, 0);
        } else if (view == findViewById(R.id.progressBar)) {
        } else if (view == this.tournamentMatchCard) {
            // A blocked non-pro user sees the pro layout and the tournament is not loaded.
            if (checkProBlocked()) {
                return;
            }

            // The card is disabled and a spinner is shown while tournament data is fetched, so
            // repeated taps cannot start more fetches. hideProgressBar re-enables it.
            if(tournamentGame != null) {
                findViewById(R.id.tournamentAttrProgress).setVisibility(View.VISIBLE);
                tournamentGame.fetchTournamentData();
                tournamentMatchCard.setEnabled(false);
                tournamentMatchCard.setClickable(false);
            }

        } else if (view == ticketLayout) {

            // Reached through openTicketPurchase or a direct tap, once setTicketValue has attached
            // this listener.
            if(buyGameTicket != null){
                buyGameTicket.showBuyLayout();
            }
        } else if (view == findViewById(R.id.seeAllFriends)) {
            // "isBackResult" asks the friend picker to return its choice; the result comes back to
            // onActivityResult with code 100.
            Intent intent = new Intent(ChallengesDetailActivity.this, SelectFriendActivity.class);
            intent.putExtra("isBackResult", true);
            startActivityForResult(intent, 100);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else if ((view == findViewById(R.id.opponentLayout)) ||
                (view == findViewById(R.id.closeOpponent))) {
            // Tapping the dimmed area outside the opponent panel, or its close icon, hides the
            // sheet.
            hideOpponentLayout();
        } else if (view == findViewById(R.id.followerLayout) ||
                view == findViewById(R.id.closeFollower)) {
            hideFollowerLayout();
        } else if ((view == findViewById(R.id.opponentLayoutInner)) ||
                (view == findViewById(R.id.followerLayoutInner))) {

        } else if (view == findViewById(R.id.backIcon)) {
            this.onBackPressed();
        } else if (view == friendlyMatchCard) {
            if (checkProBlocked()) {
                return;
            }
            // The follower sheet becomes visible before it animates in. The translucent black
            // backdrop is added only when the slide ends, so the dim does not appear before the
            // panel.
            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_in_200ms);
            findViewById(R.id.followerLayout).setVisibility(View.VISIBLE);
            anim.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    findViewById(R.id.followerLayout).setBackgroundColor(Color.parseColor("#90000000"));
                }
            });
            findViewById(R.id.followerLayout).startAnimation(anim);
        } else if (view == randomMatchCard) {
            if (checkProBlocked()) {
                return;
            }

            // Same reveal as the follower sheet, for the random-opponent sheet.
            this.findViewById(R.id.opponentLayout).setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_in_200ms);
            anim.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    findViewById(R.id.opponentLayout).setBackgroundColor(Color.parseColor("#90000000"));
                }
            });

            findViewById(R.id.opponentLayout).startAnimation(anim);

        } else if (view == findViewById(R.id.messenger)) {
            // Each share channel first builds the message, which also logs an invite event and
            // hides the follower sheet. The shared event is sent only when the share helper
            // reports that the share started.
            shareLink = buildShareMessage("messenger");
            if(CALinkShareUtility.onShareViaMessengerClicked(this, shareLink, null)) {
                CAUtility.sendSharedEvent(this, "messenger", "", "Multiplayer challenge");
            }
        } else if (view == findViewById(R.id.email)) {
            shareLink = buildShareMessage("email");
            if(CALinkShareUtility.onShareViaMailClicked(this, shareLink, null, "Multiplayer challenge")) {
                CAUtility.sendSharedEvent(this, "email", "", "Multiplayer challenge");
            }
        } else if (view == findViewById(R.id.sms)) {
            shareLink = buildShareMessage("sms");
            if(CALinkShareUtility.onShareViaSMSClicked(this, shareLink, null)) {
                CAUtility.sendSharedEvent(this, "sms", "", "Multiplayer challenge");
            }
        } else if (view == findViewById(R.id.whatsapp)) {
            shareWhatsApp();
        } else if (view == opponentBottomLayout) {
            if(wonPrizeTicket != -1) {
                if (entryTicketCost > ticketCount) {
                    openTicketPurchase();
                } else {
                    if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                        Intent intent = new Intent(ChallengesDetailActivity.this, MultiPlayerInitiateActivity.class);
                        intent.putExtra("isRandom", true);
                        intent.putExtra("gameType", gameType);
                        intent.putExtra("wonTicket", wonPrizeTicket);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        findViewById(R.id.opponentLayout).setVisibility(View.GONE);
                    } else {
                        CAUtility.showToast(ChallengesDetailActivity.this, getString(R.string.network_error_1));
                    }
                }
            } else {
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns true and shows the pro block when the user is not pro and the "multiplayer" screen
     * is blocked. ProPurchase is built on first need and reused afterward through
     * showNonProLayout.
     */
    public final boolean checkProBlocked() {
        if (!Preferences.get(getApplicationContext(), "IS_PRO_USER", false)
                && CAUtility.isProScreenBlocked(this, "multiplayer")) {
            if(proPurchase != null){
                proPurchase.showNonProLayout();
            } else {
                proPurchase = new ProPurchase(ChallengesDetailActivity.this, findViewById(R.id.rootView), getString(R.string.pro_block_screen_title), R.drawable.pro_lock, "multiplayer", true);
            }
            return true;
        }
        return false;
    }

    public void shareWhatsApp() {
        // Same flow as the other share channels, kept separate so it can be called as a public
        // method.
        shareLink = buildShareMessage("whatsapp");
        if(CALinkShareUtility.onShareViaWhatsappClicked(this, shareLink, null)) {
            CAUtility.sendSharedEvent(this, "whatsApp", "", "Multiplayer challenge");
        }
    }

    public final void requestLocationUpdate() {
        // Clears "LOCATION_UPDATED" before queuing the location service work, so the flag reads
        // false until that job sets it again.
        Preferences.put(getBaseContext(), "LOCATION_UPDATED", false);
        Intent intent = new Intent();
        LocationService.enqueueWork(this, intent);
    }

    /**
     * Fills the title format with the display first name and the game's label, then appends the
     * best available link. For example, with userName "John" and no short link yet, the long
     * dynamic link is used. It also sets the shareLink field, logs an "InvitedFriend" event with
     * the channel, and hides the follower sheet.
     */
    public final String buildShareMessage(String via) {

        String format = getString(R.string.challenge_share_title);
        String message = String.format(Locale.US, format,
                userName,
                "quizathon".equalsIgnoreCase(gameType) ? "Quizathon" : "Spellethon");
        // The order is short link, then long dynamic link, then a plain URL made from the game
        // type and hello code. The first two are filled in asynchronously by
        // buildDynamicShareLink.
        if (CAUtility.isValidString(shortShareLink)) {
            shareLink = message + "\n\n" + shortShareLink;
        } else if (CAUtility.isValidString(longShareLink)) {
            shareLink = message + "\n\n" + longShareLink;
        } else {
            String helloCode = CAUtility.getUserHelloCode(this.getApplicationContext());
            String tempLink = "https://share.example/multiplayer/" + gameType + "/invite/" + helloCode;
            shareLink = message + "\n\n" + tempLink;
        }

        // Logging failures are caught so they cannot stop the share.
        try{
            HashMap<String, String> input = new HashMap<>();
            input.put("via", via);
            CAUtility.event(this, "InvitedFriend", input);
            CAAnalyticsUtility.sendEvent("Multiplayer Challenge", "InvitedFriend", input.toString());
        } catch (Exception e){
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
        }
        findViewById(R.id.followerLayout).setVisibility(View.GONE);
        return shareLink;
    }

    /**
     * Runs on the background thread started in onCreate. It builds a long dynamic link around the
     * invite URL and stores it at once. When online, it also requests a short link, which arrives
     * later in the callback.
     */
    public final void buildDynamicShareLink() {
        String helloCode = CAUtility.getUserHelloCode(this.getApplicationContext());
        String tempLink = "https://share.example/multiplayer/" + gameType + "/invite/" + helloCode;
        DynamicLink.Builder link = FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setDynamicLinkDomain("links.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder()
                        .build())
                .setLink(Uri.parse(tempLink));
        Uri dynamicLinkUri = link
                .buildDynamicLink()
                .getUri();
        shareLink = dynamicLinkUri.toString();
        longShareLink = shareLink;

        // Offline, the long link is kept and no short link is requested, so shortShareLink stays
        // null and the long link is used.
        if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
            return;
        }

        // The short link is stored only on success; on failure, shares keep using the long link.
        link
                .buildShortDynamicLink()
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            // Short link created
                            Uri shortLink = task.getResult().getShortLink();
                            shortShareLink = shortLink.toString();
                        }
                    }
                });
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Only records the connection; the other two callbacks are empty, so a suspended or failed
        // client leaves isConnected unchanged.
        isConnected = true;
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Fetches this user's stats for the current game type and merges them into gameInfo under
     * gameType. On success, the main thread saves the merged object and reapplies it to the views.
     */
    public class UserGameInfoTask extends AsyncTask<String, Void, Boolean> {
        @Override
        public Boolean doInBackground(String... strings) {
            try {
                String helloCode = CAUtility.getUserHelloCode(getApplicationContext());
                ArrayList<CAServerParameter> passData = new ArrayList<CAServerParameter>();
                // The request sends the games flag, hello code, game type and the user id under
                // "email".
                passData.add(new CAServerParameter("games", "true"));
                passData.add(new CAServerParameter("helloCode", helloCode));
                passData.add(new CAServerParameter("gameType", gameType));
                passData.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));

                // Blocking server call, allowed here because doInBackground runs off the main
                // thread. A non-JSON reply throws and the task returns false.
                String result = CAServerInterface.callPHPActionSync(getApplicationContext(), "getUserGameInfo", passData);
                JSONObject resp = new JSONObject(result);
                if(resp.has("success")){
                    // gameInfo was set by applyUserGameInfo in onCreate. A reply without "success"
                    // leaves it unchanged and returns false.
                    gameInfo.put(gameType, resp.optJSONObject("success"));
                    return true;
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        public void onPostExecute(Boolean success) {
            // The merged object is written to preferences first, because applyUserGameInfo reads
            // from preferences rather than from the field.
            if(success){
                Preferences.put(getApplicationContext(), "MULTIPLAYER_USER_GAME_INFO", gameInfo.toString());
                applyUserGameInfo();
            }
        }
    }

    /**
     * Starts a single-player-style friend challenge with the picked friend's details. Offline, it
     * only shows the network toast, and no ticket check is made on this path.
     */
    public void challengeFriend(HashMap<String, String> input) {
        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            String name = input.get("name");
            String helloCode = input.get("helloCode");
            String cityName = input.get("city");
            String countryName = input.get("country");
            String image = input.get("image");

            // Keeps the friend's first word, capitalized. For example, "mary jane" becomes "Mary".
            // A null or invalid name is passed through unchanged.
            if (CAUtility.isValidString(name)) {
                String[] splitString = name.split(" ");
                if (splitString != null && splitString.length > 0) {
                    name = splitString[0];
                }

                // Capitalize the first name
                name = CAUtility.toCamelCase(name);
            }

            Intent intent = new Intent(ChallengesDetailActivity.this, MultiPlayerInitiateActivity.class);
            intent.putExtra("isFriendChallenge", true);
            intent.putExtra("toHelloCode", helloCode);
            intent.putExtra("name", name);
            intent.putExtra("image", image);
            intent.putExtra("city", cityName);
            intent.putExtra("country", countryName);
            intent.putExtra("isSinglePlayer", true);
            intent.putExtra("type", "friend");
            intent.putExtra("gameType", gameType);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
            // The follower sheet is closed without animation once the game screen has been
            // launched.
            findViewById(R.id.followerLayout).setVisibility(View.GONE);
        } else {
            CAUtility.showToast(ChallengesDetailActivity.this, getString(R.string.network_error_1));
        }
    }

    /**
     * Starts a random match against a specific opponent named by the map's "helloCode", with the
     * same ticket gate as the bottom bar. For example, with entry 2 and 0 tickets it opens
     * purchase. Callers may leave name, image, city and country out of the map; missing keys go in
     * as null extras.
     */
    public void playOpponent(HashMap<String, String> input) {
        if(wonPrizeTicket != -1) {
            if (entryTicketCost > ticketCount) {
                openTicketPurchase();
            } else {
                if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                    Intent intent = new Intent(ChallengesDetailActivity.this, MultiPlayerInitiateActivity.class);
                    intent.putExtra("isRandom", true);
                    intent.putExtra("isRandomOpponent", true);
                    intent.putExtra("toHelloCode", input.get("helloCode"));
                    intent.putExtra("name", input.get("name"));
                    intent.putExtra("image", input.get("image"));
                    intent.putExtra("city", input.get("city"));
                    intent.putExtra("country", input.get("country"));
                    intent.putExtra("gameType", gameType);
                    intent.putExtra("wonTicket", wonPrizeTicket);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    findViewById(R.id.opponentLayout).setVisibility(View.GONE);
                    // Hides whichever sheet is still visible; the opponent sheet was just set to
                    // GONE above, so this mainly closes the follower sheet.
                    if (findOpponent != null) {
                        if (findViewById(R.id.followerLayout).getVisibility() == View.VISIBLE) {
                            hideFollowerLayout();
                        } else if (findViewById(R.id.opponentLayout).getVisibility() == View.VISIBLE) {
                            hideOpponentLayout();
                        }
                    }
                } else {
                    CAUtility.showToast(ChallengesDetailActivity.this, getString(R.string.network_error_1));
                }
            }
        } else {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a toast, then simulates a tap on the ticket layout so the buy layout opens. Within
     * this class, the layout's listener is attached only in setTicketValue, so before that the
     * simulated tap does nothing.
     */
    public void openTicketPurchase(){
        CAUtility.showToast(ChallengesDetailActivity.this, "Not enough tickets, Please buy more tickets");
        // callOnClick exists from API 15 and calls the listener without the click sound or
        // accessibility event that performClick adds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            ticketLayout.callOnClick();
        } else {
            ticketLayout.performClick();
        }
    }

    /**
     * Mirror of hideFollowerLayout for the random-opponent sheet.
     */
    public final void hideOpponentLayout() {
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_out_200ms);
        findViewById(R.id.opponentLayout).startAnimation(anim);
        anim.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                findViewById(R.id.opponentLayout).setVisibility(View.GONE);

            }

            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                findViewById(R.id.opponentLayout).setBackgroundColor(ContextCompat.getColor(ChallengesDetailActivity.this, R.color.transparent));
            }
        });
    }

    /**
     * Reads cached game info from preferences, shows points and a "City #rank" label, and reveals
     * tournament info when present. If nothing is cached, it starts an empty gameInfo so
     * UserGameInfoTask has an object to merge into. Parse errors are caught and leave the views as
     * they were.
     */
    public final void applyUserGameInfo() {
        try{
            String info = Preferences.get(getApplicationContext(), "MULTIPLAYER_USER_GAME_INFO", "");
            if(CAUtility.isValidString(info)){
                gameInfo = new JSONObject(info);
                JSONObject gameDetails = gameInfo.optJSONObject(gameType);
                if(gameDetails != null) {
                    // The device city is preferred, then the city the server reported, and failing
                    // both, a country derived from the default time zone.
                    String cityName = Preferences.get(getApplicationContext(), "LOCATION_CITY", Preferences.get(getApplicationContext(), "LOCATION_CITY_SERVER", ""));
                    if (!CAUtility.isValidString(cityName)) {
                        cityName = CAUtility.getCountry(TimeZone.getDefault());
                    }

                    // Integer.valueOf throws on non-numeric text, such as an empty "rank". The
                    // catch below then skips the labels and the tournament section.
                    int userRank = Integer.valueOf(gameDetails.optString("rank", "0"));
                    int userPoint = Integer.valueOf(gameDetails.optString("score", "0"));
                    String allScore = gameDetails.optString("all_avg_score");
                    Preferences.put(getApplicationContext(), "MULTIPLAYER_USER_GAME_AVG_SCORE", allScore);
                    // US grouping gives a stable format. For example, rank 12345 shows as
                    // "#12,345" and score 9800 as "9,800 Points".
                    String userRankStr = NumberFormat.getNumberInstance(Locale.US).format(userRank);
                    String userPointStr = NumberFormat.getNumberInstance(Locale.US).format(userPoint);
                    ((TextView) this.findViewById(R.id.pointText)).setText(userPointStr + " Points");
                    ((TextView) this.findViewById(R.id.rankText)).setText(cityName + " #" + userRankStr);

                    // Tournament details are optional. The avatar name is mapped through
                    // getNewNameForOldAVatars and loaded as a circle.
                    JSONObject tournamentInfo = gameDetails.optJSONObject("tournament_info");
                    if(tournamentInfo != null){
                        String image = tournamentInfo.optString("image");
                        String text1 = tournamentInfo.optString("text1");
                        String circleImage = CAUtility.getNewNameForOldAVatars(image);
                        Glide.with(this).load(circleImage).apply(RequestOptions.circleCropTransform()).into(((ImageView) findViewById(R.id.tournamentImage)));
                        TextView tournamentRankText = ((TextView) findViewById(R.id.tournamentRankText));
                        tournamentRankText.setText(text1);

                        // Line count is known only after layout, so the check is posted to run
                        // after the text has been measured; text that wraps starts the shrink
                        // loop.
                        tournamentRankText.post(new Runnable() {
                            @Override
                            public void run() {
                                if(tournamentRankText.getLineCount() > 1){
                                    shrinkRankText();
                                }
                            }
                        });
                        findViewById(R.id.tournamentInfo).setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // An empty or missing cache leaves the labels as the layout defines them.
                gameInfo = new JSONObject();
            }
        } catch (Exception e){
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
        }
    }

    /**
     * A new leaderboard is built for each call with the given data. History is hidden while it
     * shows and comes back on back press.
     */
    public void showTournamentLeaderBoard(JSONObject info){
        tournamentLeaderboard = new TournamentLeaderboard(ChallengesDetailActivity.this, gameType, info);

        tournamentLeaderboard.showLayout();
        historyLayout.setVisibility(View.GONE);
    }

    /**
     * Resolves drawables by name at run time. getIdentifier returns 0 for an unknown name, so a
     * missing image or gradient is skipped without error.
     */
    public final void applyGameBackground(String bgImageName, String gradientName) {
        int resourceId = getResources().getIdentifier(bgImageName, "drawable", getPackageName());
        if(resourceId > 0){
            // Glide decodes the drawable with no disk cache into a target whose callback is empty;
            // the views themselves are set directly from the resource id on the next line.
            Glide.with(this)
                    .asBitmap()
                    .load(resourceId)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                        }
                    });
            challengeImage.setImageResource(resourceId);
        }

        resourceId = getResources().getIdentifier(gradientName, "drawable", getPackageName());
        if(resourceId > 0){
            Glide.with(this)
                    .asBitmap()
                    .load(resourceId)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                        }
                    });
            rootLayout.setBackgroundResource(resourceId);
        }
    }

    /**
     * Entry point of the location chain. On API 23 and above it starts with the coarse permission;
     * older versions grant permissions at install, so it goes straight to the settings check.
     */
    public void getLocation() {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                requestCoarseLocationPermission();
            } else {
                checkLocationSettings();
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }

    }

    /**
     * Asks the settings API whether the device can serve high-accuracy updates at a 30 s interval
     * and 5 s fastest. The callback either queues the location job or shows the system dialog to
     * enable location.
     */
    public void checkLocationSettings() {
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // setAlwaysShow makes the enable dialog appear without a "never" choice.
        builder.setAlwaysShow(true);
        settingsResult = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        settingsResult.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize location requests here.
                        requestLocationUpdate();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(
                                    ChallengesDetailActivity.this, 199);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                }
            }
        });
    }

    /**
     * The Material dialog theme needs API 21, hence the target annotation. The dialog cannot be
     * cancelled by tapping outside; only its button closes it.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void showMessageDialog(int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        // Showing a dialog on a destroyed activity would throw, so the show is skipped then.
        if(!CAUtility.isActivityDestroyed(ChallengesDetailActivity.this)) {
            builder.show();
        }
    }

    /**
     * Reads entry and prize amounts for this game type from "prices", plus an optional
     * "tournament" block with its title, entry and first award. A missing object or non-numeric
     * amount throws and is caught. Any fields assigned before the failure keep their new values.
     */
    public void getPrices(JSONObject jsonObject) {
        if(jsonObject != null){
            try{
                JSONObject priceObject = jsonObject.optJSONObject("prices");
                JSONObject gameDetails = priceObject.optJSONObject(gameType);
                // For example, "won" "10" and "entry" "5" give wonPrizeTicket 10 and
                // entryTicketCost 5, shown as "Win 10" and "Entry 5".
                wonPrizeTicket = Integer.valueOf(gameDetails.optString("won"));
                entryTicketCost = Integer.valueOf(gameDetails.optString("entry"));

                ((TextView) findViewById(R.id.text1)).setText("Entry " + entryTicketCost);
                ((TextView) findViewById(R.id.text2)).setText("Win " + wonPrizeTicket);

                JSONObject tournamentObject = priceObject.optJSONObject("tournament");
                if(tournamentObject != null){
                    String tournamentTitle = tournamentObject.optString("title");
                    ((TextView)findViewById(R.id.tile3Description)).setText(tournamentTitle);
                    ((TextView)findViewById(R.id.text3)).setText("Entry " + tournamentObject.optString("entry"));
                    // Only the award under key "1" is shown as the tournament prize.
                    JSONObject awardsObject = tournamentObject.optJSONObject("awards");
                    ((TextView)findViewById(R.id.text4)).setText("Win " + awardsObject.optString("1"));
                }
            } catch (Exception e){
                if(CAUtility.isDebugModeOn){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * With mergeToServer true, stores the ticket balance and prices, enables the ticket button and
     * updates every label. Either way it hides the progress bar and runs a pending auto-start
     * once.
     */
    public void setTicketValue(boolean mergeToServer, int newTotal, int wonTicket, int entryTicket){
        if(mergeToServer) {
            this.ticketCount = newTotal;
            this.wonPrizeTicket = wonTicket;
            this.entryTicketCost = entryTicket;
            // Attaching the listener here means the buy layout opens only after a ticket balance
            // is known.
            this.ticketLayout.setOnClickListener(this);
            ticketCountText.setText("" + ticketCount);

            ((TextView) findViewById(R.id.text1)).setText("Entry " + entryTicketCost);
            ((TextView) findViewById(R.id.text2)).setText("Win " + wonPrizeTicket);
            // The same text1 and text2 ids also appear inside ticketDetails, so that subtree is
            // searched directly to update its copies too.
            LinearLayout ticketDetailLayout = (LinearLayout) findViewById(R.id.ticketDetails);
            ((TextView) ticketDetailLayout.findViewById(R.id.text1)).setText("Entry " + entryTicketCost);
            ((TextView) ticketDetailLayout.findViewById(R.id.text2)).setText("Win " + wonPrizeTicket);
            // An open tournament leaderboard gets the new total as well.
            if(tournamentLeaderboard != null){
                tournamentLeaderboard.setTicketValues(newTotal);
            }
        }
        findViewById(R.id.progressBar).setVisibility(View.GONE);

        // A pending random match with a target hello code goes through playOpponent; without one,
        // a simulated tap on the bottom bar starts an ordinary random match. Both then run the
        // ticket gate with the values just stored.
        if(isRandom){
            if(isRandomOpponent && CAUtility.isValidString(targetHelloCode)){
                HashMap<String, String> input = new HashMap<>();
                input.put("helloCode", targetHelloCode);
                playOpponent(input);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                opponentBottomLayout.callOnClick();
            } else {
                opponentBottomLayout.performClick();
            }
        }
        // Clearing the flags makes the auto-start run at most once per launch intent.
        isRandom = false;
        isRandomOpponent = false;
        targetHelloCode = "";
    }

    public void resetTicketValue() {
        // Back to the -1 "not loaded" state, so random-match taps show the progress bar until the
        // next setTicketValue.
        wonPrizeTicket = -1;
        ticketCount = -1;
        entryTicketCost = -1;
    }

    public int getTotalCount(){
        return ticketCount;
    }

    /**
     * As in MultiplayerHistoryActivity: true when the balance covers the cost; otherwise the
     * tournament leaderboard is hidden so that the buy layout is the one on screen.
     */
    public boolean checkForAvailableTicket(int tickets) {
        // For example, a cost of 3 with a total of 5 returns true. With a total of 2, or -1 before
        // tickets load, it hides the tournament leaderboard and opens purchase, returning false.
        if (tickets <= getTotalCount()) {
            return true;
        }
        if (tournamentLeaderboard != null) {
            tournamentLeaderboard.hideLayout();
        }
        openTicketPurchase();
        return false;
    }

    /**
     * Below API 23 this does nothing, but on that path getLocation calls checkLocationSettings
     * directly instead.
     */
    public final void requestFineLocationPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            int locationCheck = this.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
            if (locationCheck != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_CODE_ASK_FINE_LOCATION_PERMISSIONS);
            } else {
                checkLocationSettings();
            }
        }
    }

    /**
     * When coarse is already granted, it moves straight on to the fine check; otherwise the result
     * arrives in onRequestPermissionsResult.
     */
    public final void requestCoarseLocationPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            int locationCheck = this.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION);
            if (locationCheck != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_CODE_ASK_LOCATION_PERMISSIONS);
            } else {
                requestFineLocationPermission();
            }
        }
    }

    /**
     * The leaderboard menu offers a location item that restarts the permission chain and a refresh
     * item that reloads the leaderboard list.
     */
    public void showOptionPopup(View view) {
        PopupMenu popup = new PopupMenu(ChallengesDetailActivity.this, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.leaderboard_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId() == R.id.location){
                    getLocation();
                } else if(item.getItemId() == R.id.refresh){
                    if(leaderBoard != null) {
                        leaderBoard.getLeaderBoardList();
                    }
                }
                return true;
            }
        });

        // Skips showing the popup on a destroyed activity, where the window is gone.
        if(!CAUtility.isActivityDestroyed(ChallengesDetailActivity.this)) {
            popup.show();
        }
    }

    // Shrinks the tournament rank text until it fits on one line
    public final void shrinkRankText() {
        // The size drops by one before each check. Starting from 15, it applies 14, 13, 12 and 11
        // sp; the next call reaches 10 and returns without applying, so 11 is the smallest size
        // set.
        rankTextSize--;
        if (rankTextSize <= 10) {
            return;
        }

        // After each new size, the line count is checked again on a later pass, once the text has
        // been laid out with it.
        TextView rankText = (TextView) findViewById(R.id.tournamentRankText);
        rankText.setTextSize(TypedValue.COMPLEX_UNIT_SP, rankTextSize);
        rankText.post(new Runnable() {
            @Override
            public void run() {
                if (rankText.getLineCount() > 1) {
                    shrinkRankText();
                }
            }
        });
    }

    /**
     * Undoes the tournament card's loading state set in onClick: it hides the spinner and makes
     * the card tappable again.
     */
    public void hideProgressBar(){
        findViewById(R.id.tournamentAttrProgress).setVisibility(View.GONE);
        tournamentMatchCard.setEnabled(true);
        tournamentMatchCard.setClickable(true);
    }
}
