/*
 * Shows the result screen at the end of a two-player word-game match. It compares the player's
 * score with the opponent's, colours the screen by game type, credits coins and homework bonuses,
 * and offers the next move: a rematch, a random opponent, a friend challenge or a tournament
 * re-entry. Navigation that must wait for an ad is stored in pendingAction, and
 * proceedToNextScreen later runs it from the interstitial close listener or from onResume while
 * adInProgress is set. Ticket counts arrive through setTicketValue, and winTicket stays -1 until
 * they do. onCreate binds views, reads the launch extras and then calls updateResultViews, while
 * local broadcasts trigger score and ticket refreshes.
 */
package com.SyleNex.practice.multiplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.admobs.AdsSingletonClass;
import com.SyleNex.admobs.CAAdUtility;
import com.SyleNex.admobs.RewardAdsSingletonClass;
import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.CoinsAnimationGames;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.landingpage.HomeworkUtility;
import com.SyleNex.proMode.CAProFeatureListNew;
import com.SyleNex.proMode.CAProFeaturesList;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.tasks.testout.wrapperUtility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends CoinsAnimationActivity and overrides its coin getters, of which only getEarnedCoins
 * reports a non-zero value (bonusCoins). It is also the click listener for the views that onCreate
 * and setTicketValue register with this.
 */
public class MultiPlayerEndActivity extends CoinsAnimationActivity implements View.OnClickListener {
    /**
     * Broadcast action handled by playOpponentReceiver, which expects the extras name, image,
     * helloCode, city and country.
     */
    public static final String PLAY_OPPONENT = "com.multiplayer.playopponent";
    /**
     * REFRESH_SCORE and REFRESH_TICKET are both registered on scoreReceiver. A score refresh
     * re-queries the challenge status, and a ticket refresh rebuilds the ticket summary and the
     * tournament leaderboard.
     */
    public static final String REFRESH_SCORE = "com.multiplayer.score";
    public static final String REFRESH_TICKET = "com.multiplayer.ticket.refresh";
    /**
     * leaderBoardReady and coinsAnimationEnded together gate showLeaderBoardAfterScroll in
     * tournament mode. Whichever event arrives second shows the board, so the two may finish in
     * either order.
     */
    public boolean leaderBoardReady;
    public boolean coinsAnimationEnded;
    /**
     * Scores come from the launch extras or from ChallengeStatusTask. updateResultViews compares
     * them to pick lose (<), tie (==) or win (>).
     */
    public long myCoins, playerCoins;
    public ImageView resultMyImage;

    public boolean isRandom;
    public MediaPlayer mediaPlayer;
    public Typeface typeface;
    public LinearLayout bottomLayout, ticketLayout, rematchLayout,noThanksLayout,boostCoinsLayout,claimCoinsLayout,unlockLayout;
    public RelativeLayout summaryScreen, footerLayout,coinStackNewScreen,endPopUpLayout,doublerBonusRow;
    public ScrollView endScoreTable;
    public ImageView cancelPopup;
    public LinearLayout summaryTable;
    public LinearLayout opponentBottomLayout;
    public TextView previewText;
    public TextView ticketCount;
    public TextView nextUnitText;
    public TextView noThanksText,noThanksSubtitleText,boostCoinsText,boostCoinsSubtitleText,doubleMessageText,totalCoinsWinText,ticketsWonText,doublerScore;
    public LinearLayout ticketWonLayout;
    public TournamentLeaderboard tournamentLeaderboard;
    public int tournamentEntry;
    public boolean isTournament;
    public String tournamentId;
    public String myName;
    public String playerName;
    public String playerImage;
    /**
     * Each next-game action tries a reward video first, then an interstitial, and launches
     * directly only when neither is loaded. interstitialAdLoaded is set by the listener in
     * initInterstitialAd.
     */
    public boolean rewardAdLoaded,interstitialAdLoaded;
    /**
     * "1" turns on scaling of the won coins by coinsMaxValue in updateResultViews. onCreate
     * overwrites this from a preference whose default is "1".
     */
    public String coinsMaxEnabled = "0";
    /**
     * Stays at -1 until setTicketValue succeeds, and resetTicketValue restores -1. While it is -1,
     * checkForAvailableTicket fails for any entry cost of 0 or more.
     */
    public int totalTickets = -1;
    public HashMap<String,String> opponentMap;
    /**
     * Holds one of "tournament", "opponent", "playNow", "reMatch", "challenge" or "backPressed".
     * proceedToNextScreen matches these without regard to case and sends any other value,
     * including "backPressed", to onBackPressed.
     */
    public String pendingAction;
    /**
     * Set just before an ad is shown. onResume uses it to carry on with the pending navigation,
     * and onBackPressed skips a second interstitial while it is true.
     */
    public boolean adInProgress;
    /**
     * onCreate switches this to the spell placement for spellathon. The value also picks which
     * interstitial utility initInterstitialAd uses.
     */
    public String adPlacement = "multiplayer_challenge";
    public FindOpponent findOpponent;
    /**
     * Both stay "-" until the tournament code calls setLobbySize and setMyRank, so the rank text
     * first reads with dashes.
     */
    public String lobbySize = "-";
    public String myRank = "-";
    public FollowerList followerList;
    public LeaderBoard leaderBoard;
    /**
     * bonusCoins is the full amount earned in this match. coinsToShow is what the claim popup
     * offers, which in lesson mode is bonusCoins minus lastEarnedCoins.
     */
    public int coinsToShow, bonusCoins = 0;
    public float density;
    /**
     * 45 for quizathon and 46 once onCreate sees spellathon. It is passed to the coin-stack calls.
     */
    public int activityId = 45;
    public String audioFolder, status, toHelloCode;
    public JSONArray responseArray;
    /**
     * One-shot guard for proceedToNextScreen. Once set, every later call returns at once, even if
     * the first call did not leave the screen.
     */
    public boolean activityFinishing;
    /**
     * Copied from MultiplayerUtility in onCreate. It decides whether the doubler button is
     * offered.
     */
    public boolean isDoublerAdLoaded = false;
    public boolean isDoublerShown = false;
    public int pendingCoins = 0;
    public String logTag = "MultiplayerDoubler";
    public String challengeId, challengeTime, shareLink, shortLink;
    public boolean isFriendChallenge;
    /**
     * Set by the first No Thanks click, so repeated clicks, or the cancel icon that forwards to
     * it, credit the coin stack only once.
     */
    public boolean rewardClaimed = false;
    /**
     * Read from the extras only when lessonNumber > 0. It is subtracted from bonusCoins so that a
     * lesson replay shows only the improvement.
     */
    public int lastEarnedCoins ;
    /**
     * -1 unless the extras carry a positive lesson number. A value > 0 switches the screen to
     * lesson practice mode, which changes the earning type, the footer, the daily-task id and the
     * homework updates.
     */
    public int lessonNumber = -1;
    /**
     * 1 for quizathon and 2 for any other game type, including a null gameType.
     */
    public int gameTypeId;
    /**
     * Tickets won in this match, read from the "wonTicket" extra. This is not winTicket, which is
     * the reward the next game would give.
     */
    public int wonTickets;
    public boolean isHistory;
    public CoinsAnimationGames coinsAnimation;

    /**
     * Rebuilds an opponent map from the broadcast extras and hands it to playOpponent. The map has
     * no "id" key, so the launched game gets a null id.
     */
    public BroadcastReceiver playOpponentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String name = intent.getStringExtra("name");
                String image = intent.getStringExtra("image");
                String helloCode = intent.getStringExtra("helloCode");
                String city = intent.getStringExtra("city");
                String country = intent.getStringExtra("country");
                HashMap<String, String> user = new HashMap<>();
                user.put("helloCode", helloCode);
                user.put("name", name);
                user.put("image", image);
                user.put("city", city);
                user.put("country", country);
                playOpponent(user);
            }
        }
    };

    /**
     * Dispatches on the action because one receiver instance is registered under both the
     * REFRESH_SCORE and REFRESH_TICKET filters.
     */
    public BroadcastReceiver scoreReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (REFRESH_SCORE.equalsIgnoreCase(intent.getAction())) {
                    // false means refresh only. ChallengeStatusTask will not open the share sheet
                    // if the challenge is still pending.
                    checkChallengeStatus(false);
                } else if(REFRESH_TICKET.equalsIgnoreCase(intent.getAction())) {
                    // The TicketSummary instance is not kept, so only what its constructor does
                    // matters here.
                    new TicketSummary(MultiPlayerEndActivity.this, gameType);
                    if(tournamentLeaderboard != null) {
                        tournamentLeaderboard.fetchLeaderBoard();
                    }
                }
            }
        }
    };

    /**
     * Replaced by the "gameType" extra in onCreate. If that extra is missing this becomes null,
     * and since every comparison puts the constant first, null is handled as "not quizathon".
     */
    public String gameType = "quizathon";
    /**
     * Runs on a worker thread, since both callers start a new Thread. Lesson games credit a
     * practice earning keyed by lessonNumber. Other games credit a multiplayer earning keyed by
     * gameTypeId plus the current time in milliseconds, and then the homework bonus when
     * isHomework is set.
     */
    public final void saveEarnedCoins() {
        String userId = UserEarning.getUserId(getApplicationContext());
        DatabaseInterface databaseInterface = new DatabaseInterface(getApplicationContext());
        if (lessonNumber > 0) {
            if ("quizathon".equalsIgnoreCase(gameType)) {
                // The string round trip gives back bonusCoins unchanged, for example 40 becomes
                // "40" and then 40. The completion record uses id 45 here and 46 in the other
                // branch.
                databaseInterface.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_QUIZATHON_GAME, lessonNumber, Integer.valueOf("" + bonusCoins).intValue());
                CAUtility.saveActivityCompletionInfo(lessonNumber, 45);
            } else {
                databaseInterface.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_SPELLATHON_GAME, lessonNumber, Integer.valueOf("" + bonusCoins).intValue());
                CAUtility.saveActivityCompletionInfo(lessonNumber, 46);
            }
        } else {
            // The extra argument is the epoch-millisecond time as a string, taken at the moment of
            // the save.
            databaseInterface.updateUserCoins(userId, UserEarning.EarnedVia.MULTIPLAYER_GAME, gameTypeId, Integer.valueOf("" + bonusCoins).intValue(), "" + Calendar.getInstance().getTime().getTime());
            CAUtility.saveActivityCompletionInfo(gameTypeId, 45);
        }
        // Lesson games stop here, because their homework credit goes through updateLessonHomework,
        // which updateResultViews calls.
        if (lessonNumber > 0) {
            return;
        }
        if (isHomework) {
            updateHomeWorkScore();
        }
    }

    /**
     * THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks instead of queuing on
     * the serial default executor. toShare arrives as params[0] in doInBackground.
     */
    public final void checkChallengeStatus(boolean toShare) {
        new ChallengeStatusTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, toShare);
    }

    public final void showChallengeShare() {
        // Only friend challenges with a challenge id or an opponent hello code offer the reminder.
        // The preview text takes the place of the lose message.
        if(isFriendChallenge && (CAUtility.isValidString(challengeId)|| CAUtility.isValidString(toHelloCode))) {
            previewText.setVisibility(View.VISIBLE);
            findViewById(R.id.resultTextLose).setVisibility(View.GONE);
            // createShareLink is started on a new thread here. The short link it requests fills in
            // later, when its completion callback fires.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    createShareLink();
                }
            }).start();
        }
    }

    /**
     * Link precedence is shortLink, then shareLink, then the raw game URL. If the share is built
     * before createShareLink has run, the raw URL is used, and if it is built before the
     * short-link call completes, the long dynamic link is used.
     */
    public final String buildShareText() {
        String message = getString(R.string.challenge_reminded_title);
        // Display names are fixed here: any type other than quizathon shows the second title.
        String game = "quizathon".equalsIgnoreCase(gameType) ? "Quizathon" : "Spellethon";
        String minute = challengeTime;
        String link;
        String helloCode = CAUtility.getUserHelloCode(getApplicationContext());
        if(CAUtility.isValidString(challengeId)) {
            link = "https://games.example/multiplayer/" + gameType + "/" + challengeId+"/"+helloCode;
        } else {
            link = "https://games.example/multiplayer/" + gameType + "/invite/"+helloCode;
        }
        if(CAUtility.isValidString(shortLink)){
            link = shortLink;
        } else if(CAUtility.isValidString(shareLink)) {
            link = shareLink;
        }
        // The template takes three arguments in order: the player's name, the game title and
        // challengeTime, which is "today" when the extra was missing. Locale.US keeps the
        // formatting the same on every device locale.
        message = String.format(Locale.US, message, myName, game, minute);
        // Two newlines separate the message from whichever link was chosen above.
        message += "\n\n"+link;
        return message;
    }

    /**
     * Builds the long dynamic link synchronously into shareLink, then, only when online, asks for
     * a short link asynchronously. shortLink is written only on success, so a failed or offline
     * request leaves buildShareText using shareLink.
     */
    public final void createShareLink() {
        String helloCode = CAUtility.getUserHelloCode(getApplicationContext());
        String link2;
        // With a challenge id the path names that challenge. Without one it uses the invite path
        // with the user's own hello code.
        if(CAUtility.isValidString(challengeId)) {
            link2 = "https://games.example/multiplayer/" + gameType + "/" + challengeId+"/"+helloCode;
        } else {
            link2 = "https://games.example/multiplayer/" + gameType + "/invite/"+helloCode;
        }
        DynamicLink.Builder builder = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setDynamicLinkDomain("example.app.goo.gl")
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder()
                                .build())
                .setLink(Uri.parse(link2));
        // buildDynamicLink assembles the long link locally and needs no network, so shareLink is
        // set even offline.
        Uri dynamicLinkUri = builder.buildDynamicLink().getUri();
        shareLink = dynamicLinkUri.toString();
        if(CAUtility.isConnectedToInternet(getApplicationContext())) {
            builder.buildShortDynamicLink()
                    .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                        @Override
                        public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                            if (task.isSuccessful()) {
                                // This local shortLink hides the field, hence the explicit
                                // MultiPlayerEndActivity.this when storing it.
                                Uri shortLink = task.getResult().getShortLink();
                                MultiPlayerEndActivity.this.shortLink = shortLink.toString();
                            }
                        }
                    });
        }
    }

    /**
     * Runs the navigation saved in pendingAction once an ad is over. It can be reached twice for
     * one ad, from onAdClosed and from onResume, and the activityFinishing guard lets only the
     * first call act.
     */
    public final void proceedToNextScreen() {
        Log.d("MultiInterstitial", "isActivityFinishing "+activityFinishing+" ; "+pendingAction);
        if(activityFinishing) {
            return;
        } else {
            // The flag is set before the branch runs, so a playNow call that only shows the
            // progress bar or opens ticket purchase still blocks every later call.
            activityFinishing = true;
        }
        if("tournament".equalsIgnoreCase(pendingAction)) {
            // Same intent as the direct path in openTournament, with reEntry set so the tournament
            // is entered again.
            try {
                Intent intent = new Intent(MultiPlayerEndActivity.this, MultiPlayerInitiateActivity.class);
                intent.putExtra("gameType", gameType);
                intent.putExtra("isRandom", true);
                intent.putExtra("isTournament", isTournament);
                intent.putExtra("tournamentId", tournamentId);
                intent.putExtra("reEntry", true);
                intent.putExtra("replay", true);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                Log.d(logTag, "Finish 2 ");
                finish();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) e.printStackTrace();
            }
        } else if("opponent".equalsIgnoreCase(pendingAction)) {
            try {
                Intent intent = new Intent(MultiPlayerEndActivity.this, MultiPlayerInitiateActivity.class);
                intent.putExtra("isRandom", true);
                intent.putExtra("isRandomOpponent", true);
                // opponentMap was stored by playOpponent. If it were null, the resulting exception
                // would be caught below and the screen would stay open.
                intent.putExtra("toHelloCode", opponentMap.get("helloCode"));
                intent.putExtra("name", opponentMap.get("name"));
                intent.putExtra("image", opponentMap.get("image"));
                intent.putExtra("city", opponentMap.get("city"));
                intent.putExtra("country", opponentMap.get("country"));
                intent.putExtra("gameType", gameType);
                intent.putExtra("wonTicket", winTicket);
                intent.putExtra("lessonNumber", lessonNumber);
                intent.putExtra("replay", true);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                Log.d(logTag, "Finish 3 ");
                finish();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) e.printStackTrace();
            }
        } else if("playNow".equalsIgnoreCase(pendingAction)) {
            // winTicket is -1 until ticket data arrives, so the spinner shows instead. With
            // tickets known, an entry cost above the balance (for example entry 2 against total 1)
            // opens the purchase flow.
            if (winTicket != -1) {
                if (entryTicket > totalTickets) {
                    openTicketPurchase();
                } else {
                    Intent intent = new Intent(MultiPlayerEndActivity.this, MultiPlayerInitiateActivity.class);
                    intent.putExtra("isRandom", true);
                    intent.putExtra("gameType", gameType);
                    intent.putExtra("wonTicket", winTicket);
                    intent.putExtra("replay", true);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    Log.d(logTag, "Finish 4 ");
                    finish();
                }
            } else {
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            }
        } else if("reMatch".equalsIgnoreCase(pendingAction)) {
            // Goes through the deep-link handler with a rematch URL built from the opponent's
            // hello code. This path does not pass lessonNumber, while the no-ad path in
            // setupRematchButton does.
            String link = "https://games.example/multiplayer/" + gameType + "/rematch/"+toHelloCode;
            Intent intent = new Intent(MultiPlayerEndActivity.this, NewDeeplinkUtility.class);
            intent.putExtra("isCalledFromApp", "true");
            intent.putExtra("url", link);
            intent.putExtra("gameType", gameType);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
            Log.d(logTag, "Finish 5 ");
            finish();
        } else if("challenge".equalsIgnoreCase(pendingAction)) {
            try {
                String name = opponentMap.get("name");
                String helloCode = opponentMap.get("helloCode");
                String city = opponentMap.get("city");
                String country = opponentMap.get("country");
                String image = opponentMap.get("image");

                // Only the first word of the name is kept and then passed through toCamelCase. For
                // example "first second" becomes "first" before that call.
                if (CAUtility.isValidString(name)) {
                    String[] arr = name.split(" ");
                    // The length check matters: a name made only of spaces splits into an empty
                    // array.
                    if (arr != null && arr.length > 0) {
                        name = arr[0];
                    }
                    name = CAUtility.toCamelCase(name);
                }
                Intent intent1 = new Intent(MultiPlayerEndActivity.this, MultiPlayerInitiateActivity.class);
                intent1.putExtra("isFriendChallenge", true);
                intent1.putExtra("toHelloCode", helloCode);
                intent1.putExtra("name", name);
                intent1.putExtra("image", image);
                intent1.putExtra("city", city);
                intent1.putExtra("country", country);
                intent1.putExtra("isSinglePlayer", true);
                intent1.putExtra("type", "friend");
                intent1.putExtra("gameType", gameType);
                intent1.putExtra("wonTicket", winTicket);
                intent1.putExtra("replay", true);
                startActivity(intent1);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                Log.d(logTag, "Finish 6 ");
                finish();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) e.printStackTrace();
            }
        } else{
            // Reached for "backPressed" or any unknown action. adInProgress is already true, so
            // onBackPressed skips the interstitial branch and finishes the screen.
            Log.d("MultiInterstitial", "BAckPressed called 1 ");
            onBackPressed();
        }
    }

    /**
     * Initialises the interstitial for this placement, then attaches the listener to the quizathon
     * or spell ad utility. Closing the ad drives proceedToNextScreen, and loading it enables the
     * interstitial choice in every button handler. onCreate calls this only for live games when
     * ads are enabled.
     */
    public final void initInterstitialAd() {
        AdsSingletonClass.initializeTranslationAd(this, adPlacement, adPlacement,challengeId);
        CAAdUtility adUtility = AdsSingletonClass.i_multiplayer_gameAd;
        if("multiplayer_challenge_spell".equalsIgnoreCase(adPlacement)) {
            adUtility = AdsSingletonClass.i_multiplayer_spell_gameAd;
        }
        adUtility.setInterstitialListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.d("MultiInterstitial", "Launch called ");
                proceedToNextScreen();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                interstitialAdLoaded = true;
            }
        });
    }

    /**
     * Used only in lesson mode, called from updateResultViews. The unlock row opens one of two
     * pro-purchase screens, and the next-unit text relaunches the homework task and closes this
     * screen.
     */
    public final void setupFooterButtons() {
        unlockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CAProFeaturesList.class);
                // The preference default "2" selects the newer pro list, so the older list opens
                // only when the stored value is something else.
                if("2".equalsIgnoreCase(Preferences.get(getApplicationContext(), "PRO_PURCHASE_SCREEN_TYPE","2"))){
                    intent = new Intent(getApplicationContext(), CAProFeatureListNew.class);
                }
                intent.putExtra("Location","Multiplayer");
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        try {
            // The orientation is read once at setup and captured as final for the click handler.
            final int orientation = getResources().getConfiguration().orientation;
            nextUnitText.setText(getString(R.string.go_back_to_homework));
            nextUnitText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wrapperUtility.launchTask(MultiPlayerEndActivity.this, 52, 1, 0, 1, false, false, "true", "", 1000, -1, null, orientation, true, false);
                    finish();
                }
            });
        }
        catch (Exception e)
        {
            CAUtility.printStackTrace(e);
        }
    }

    /**
     * Releases any earlier player first, so at most one player is held. The file path is built
     * from audioFolder plus a file name. If the file is missing, the IOException is caught,
     * nothing plays, and the unprepared player is left for releaseMediaPlayer to free.
     */
    public final void playAudio(String path, boolean looping) {
        releaseMediaPlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setLooping(looping);
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    // Playback starts from the prepared callback, not directly after prepare().
                    mediaPlayer.start();
                }
            });
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both are -1 until setTicketValue succeeds. The play paths test winTicket != -1 to know
     * ticket data has loaded, and then compare entryTicket with totalTickets.
     */
    public int winTicket = -1, entryTicket = -1;

    /**
     * Hides the reminder text and shows the rematch row only when an opponent hello code exists.
     * The row is hidden only for a user who is both on homework and a CSF user. Friend challenges
     * go through an ad or the rematch deep link, and random games replay the same opponent through
     * playOpponent.
     */
    public final void setupRematchButton() {
        previewText.setVisibility(View.GONE);

        if(CAUtility.isValidString(toHelloCode)) {
            if(!isHomework || !CAUtility.isCSFUser(this)) {
                findViewById(R.id.resultTextLose).setVisibility(View.GONE);
                if(isFriendChallenge) {
                    // Friend rematches hide the second and third children of the row, which are
                    // the ones a random rematch keeps.
                    rematchLayout.getChildAt(1).setVisibility(View.GONE);
                    rematchLayout.getChildAt(2).setVisibility(View.GONE);
                }
                rematchLayout.setVisibility(View.VISIBLE);
                rematchLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isFriendChallenge) {
                                    if (rewardAdLoaded) {
                                        pendingAction = "reMatch";
                                        showRewardVideo();
                                    } else if (interstitialAdLoaded) {
                                        pendingAction = "reMatch";
                                        Log.d("MultiInterstitial", "Called 2 ");
                                        showInterstitialAd();
                                    } else {
                                        String link = "https://games.example/multiplayer/" + gameType + "/rematch/" + toHelloCode;
                                        Intent intent = new Intent(MultiPlayerEndActivity.this, NewDeeplinkUtility.class);
                                        intent.putExtra("isCalledFromApp", "true");
                                        intent.putExtra("url", link);
                                        intent.putExtra("gameType", gameType);
                                        intent.putExtra("lessonNumber", lessonNumber);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                        Log.d(logTag, "Finish 7");
                                        finish();
                                    }
                                } else {
                                    // Unlike the broadcast path, this map carries "id" (playerId),
                                    // which playOpponent forwards to the next game.
                                    HashMap<String, String> user = new HashMap<>();
                                    user.put("helloCode", toHelloCode);
                                    user.put("name", playerName);
                                    user.put("image", playerImage);
                                    user.put("id", playerId);
                                    playOpponent(user);
                                }
                            }
                        }
                );
            }
        }
    }

    /**
     * Wires the claim popup. No Thanks credits the normal coin stack once, Boost requests the
     * doubler ad, and the cancel icon acts as No Thanks. The first two disable and dim both
     * buttons so that only one choice can be made.
     */
    public final void setupButtons() {
        noThanksLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if (!rewardClaimed) {
                        Log.d("WUTCD", "Callled 3 ");
                        HashMap<String, String> map = new HashMap<>();
                        // The event id is 1 for quizathon and 2 otherwise, the same id passed to
                        // the coin stack.
                        map.put("id", String.valueOf("quizathon".equalsIgnoreCase(gameType) ? 1 : 2));
                        map.put("task", adPlacement);
                        CAUtility.event(MultiPlayerEndActivity.this, "ClaimClicked", map);
                        noThanksLayout.setEnabled(false); noThanksLayout.setAlpha(0.51f);
                        boostCoinsLayout.setEnabled(false); boostCoinsLayout.setAlpha(0.51f);
                        rewardClaimed = true;
                        // In lesson mode only the improvement over the last best is stacked. For
                        // example bonusCoins 30 and lastEarnedCoins 10 credit 20.
                        if(lessonNumber > 0 && lastEarnedCoins >= 0) {
                            coinsAnimation.showExtraCoinStack(false, "quizathon".equalsIgnoreCase(gameType) ? 1 : 2, bonusCoins - lastEarnedCoins, false, activityId, false);
                        } else {
                            coinsAnimation.showExtraCoinStack(false, "quizathon".equalsIgnoreCase(gameType) ? 1 : 2, bonusCoins, false, activityId, false);
                        }
                    }
                }
        });
        boostCoinsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CALogUtility.i(logTag, "boostCoinsTV onCLick ");
                HashMap<String, String> map = new HashMap<>();
                map.put("id", String.valueOf("quizathon".equalsIgnoreCase(gameType) ? 1 : 2));
                map.put("task", adPlacement);
                CAUtility.event(MultiPlayerEndActivity.this, "DoublerClicked", map);
                // Both buttons are disabled before the ad so a second tap cannot start it again.
                // The outcome is handled in rewarded.
                noThanksLayout.setEnabled(false); noThanksLayout.setAlpha(0.51f);
                boostCoinsLayout.setEnabled(false); boostCoinsLayout.setAlpha(0.51f);
                    showAd();
                }
        });
        cancelPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("CancelPopup", "Called 3 ");
                // callOnClick is used from API 15 on and performClick below that. Both reach the
                // No Thanks listener, whose rewardClaimed check makes a second claim do nothing.
                if (android.os.Build.VERSION.SDK_INT >= 15) {
                    noThanksLayout.callOnClick();
                }
                else {
                    noThanksLayout.performClick();
                }
            }
        });
    }

    /**
     * Pro users lose the unlock row and get a footer 90 dp high, for example 180 px at density
     * 2.0. The cast assumes the footer sits in a LinearLayout, and any other parent would throw
     * ClassCastException.
     */
    public final void setupProLayout(){
        if (Preferences.get(getApplicationContext(), "IS_PRO_USER", false)) {
                Log.d("EndButtn", "Isndie setLayoutpro ");
                unlockLayout.setVisibility(View.GONE);
                 LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)footerLayout.getLayoutParams();
                 params.height = (int)(density*90);
            Log.d("EndButtn", "Isndie setLayoutpro width "+(int)(density*90));
                footerLayout.setLayoutParams(params);
            }
    }

    /**
     * Used after the friend picker returns (request 100). Offline gives a toast. When an ad plays,
     * the user map is stored in opponentMap for the "challenge" branch of proceedToNextScreen. The
     * direct path here passes no wonTicket, while that branch does.
     */
    public void challengeFriend(HashMap<String, String> user) {
        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            if (rewardAdLoaded) {
                pendingAction = "challenge";
                opponentMap = user;
                showRewardVideo();
            } else if (interstitialAdLoaded) {
                pendingAction = "challenge";
                opponentMap = user;
                Log.d("MultiInterstitial", "Called 4 ");
                showInterstitialAd();
            } else {
                String name = user.get("name");
                String helloCode = user.get("helloCode");
                String city = user.get("city");
                String country = user.get("country");
                String image = user.get("image");

                if (CAUtility.isValidString(name)) {
                    String[] arr = name.split(" ");
                    if (arr != null && arr.length > 0) {
                        name = arr[0];
                    }
                    name = CAUtility.toCamelCase(name);
                }
                Intent intent = new Intent(MultiPlayerEndActivity.this, MultiPlayerInitiateActivity.class);
                intent.putExtra("isFriendChallenge", true);
                intent.putExtra("toHelloCode", helloCode);
                intent.putExtra("name", name);
                intent.putExtra("image", image);
                intent.putExtra("city", city);
                intent.putExtra("country", country);
                intent.putExtra("isSinglePlayer", true);
                intent.putExtra("type", "friend");
                intent.putExtra("gameType", gameType);
                intent.putExtra("replay", true);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                Log.d(logTag, "Finish 9 ");
                finish();
            }
        } else {
            CAUtility.showToast(MultiPlayerEndActivity.this, getString(R.string.network_error_1));
        }
    }

    /**
     * Returns true when the balance covers the cost, for example 3 required and 5 held. Otherwise
     * it opens the purchase flow and returns false, which is also the result for a cost of 0 while
     * totalTickets is still -1.
     */
    public boolean checkForAvailableTicket(int requiredTicket) {
        if(requiredTicket <= totalTickets) {
            return true;
        } else {
            openTicketPurchase();
            return false;
        }
    }

    /**
     * Runs when the result or coin display is done. Outside tournaments it fades in the bottom
     * area and either builds the random-opponent layout or loads the friend list. In tournaments
     * it records the event and shows the leaderboard only if that has already loaded.
     */
    public void coinsAnimationEnd() {
        if(!isTournament) {
            AlphaAnimation animation = new AlphaAnimation(0f, 1.0f);
            animation.setDuration(500);
            animation.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomLayout.clearAnimation();
                }
            });
            // Setting the view visible right after starting the animation keeps it on screen while
            // alpha rises from 0 to 1 over 500 ms. The listener clears the animation at the end.
            bottomLayout.startAnimation(animation);
            bottomLayout.setVisibility(View.VISIBLE);

            if(isRandom) {
                reArranageLayout();
            } else if(followerList!=null){
                followerList.loadFriendList();
            }
        } else {
            coinsAnimationEnded = true;
            if(leaderBoardReady) {
                showLeaderBoardAfterScroll();
            }
        }

    }

    public final void showTournamentRank() {
        String message = getString(R.string.tournament_rank_text);
        // The template takes the player's rank, then the lobby size, and both read "-" until they
        // are set.
        message = String.format(Locale.US, message, myRank, lobbySize);
        TextView textView = findViewById(R.id.tournamentRankText);
        textView.setText(message);
    }

    /**
     * With a doubler ad ready, the claim button shows its subtitle and the claim label. Without
     * one, the boost button is removed and the claim button gets 32 dp of side padding, for
     * example 96 px at density 3.
     */
    public final void updateDoublerButtons(){
        Log.d(logTag, "Inside showREwardedAds " + isDoublerAdLoaded);
        if (isDoublerAdLoaded) {
            noThanksSubtitleText.setVisibility(View.VISIBLE);
            noThanksText.setText(getString(R.string.claim));
        } else {
            boostCoinsLayout.setVisibility(View.GONE);
            int dpValue = (int) (32 * density);
            claimCoinsLayout.setPadding(dpValue,0,dpValue,0);
        }
    }

    public void enableViews() {
        findViewById(R.id.divider).setVisibility(View.VISIBLE);
        findViewById(R.id.mainResultLayout).setBackgroundResource(R.color.black_alpha_20);
    }

    /**
     * Fills names and scores, picks the outcome and colours, plays the outcome sound and then
     * awards coins. It runs from onCreate and again from ChallengeStatusTask after a completed
     * status, and each call repeats every step below, so any new side effect here must allow for a
     * repeat call.
     */
    public final void updateResultViews() {
        ((TextView)findViewById(R.id.resultMyCoins)).setText(myCoins+"");
        ((TextView)findViewById(R.id.resultMyName)).setText(myName+"");
        ((TextView)findViewById(R.id.resultPlayerCoins)).setText(playerCoins+"");
        ((TextView)findViewById(R.id.resultPlayerName)).setText(playerName+"");

        String resultText = "";
        int myNameColor, playerNameColor, myBgRes, playerBgRes;

        if("quizathon".equalsIgnoreCase(gameType)) {
            // A "pending_opponent" status means only this player has finished. The share reminder
            // and the bottom area appear at once, and no coins are awarded.
            if("pending_opponent".equalsIgnoreCase(status)) {
                showChallengeShare();
                coinsAnimationEnd();
                resultText = "Their turn!";
                myBgRes = R.drawable.ring_green_theme_1;
                playerBgRes = R.drawable.ring_yellow;
                myNameColor = R.color.challenge_green_theme1;
                playerNameColor = R.color.ca_yellow_new_20_alpha;
            } else if(myCoins < playerCoins) {
                if(isRandom) {
                    findViewById(R.id.resultTextLose).setVisibility(View.VISIBLE);
                }
                findViewById(R.id.playerCrown).setVisibility(View.VISIBLE);
                coinsAnimationEnd();
                setupRematchButton();
                resultText = "You lose!";
                myBgRes = R.drawable.ring_red_theme_1;
                playerBgRes = R.drawable.ring_green_theme_1;
                myNameColor = R.color.challenge_red_theme1;
                playerNameColor = R.color.challenge_green_theme1;
            } else if(myCoins == playerCoins){
                setupRematchButton();
                resultText = "It's a tie!";
                myBgRes = R.drawable.ring_green_theme_1;
                playerBgRes = R.drawable.ring_green_theme_1;
                myNameColor = R.color.challenge_green_theme1;
                playerNameColor = R.color.challenge_green_theme1;
            } else {
                findViewById(R.id.myCrown).setVisibility(View.VISIBLE);
                setupRematchButton();
                resultText = "You won!";
                myBgRes = R.drawable.ring_green_theme_1;
                playerBgRes = R.drawable.ring_red_theme_1;
                myNameColor = R.color.challenge_green_theme1;
                playerNameColor = R.color.challenge_red_theme1;
            }
        } else {
            // Any game type other than quizathon uses the second colour theme, with white for the
            // waiting opponent.
            if("pending_opponent".equalsIgnoreCase(status)) {
                showChallengeShare();
                coinsAnimationEnd();
                resultText = "Their turn!";
                myBgRes = R.drawable.ring_green_theme_2;
                playerBgRes = R.drawable.ring_white_90;
                myNameColor = R.color.challenge_green_theme2;
                playerNameColor = R.color.white_new;
            } else {
                if(myCoins < playerCoins) {
                    if(isRandom) {
                        findViewById(R.id.resultTextLose).setVisibility(View.VISIBLE);
                    }
                    findViewById(R.id.playerCrown).setVisibility(View.VISIBLE);
                    setupRematchButton();
                    coinsAnimationEnd();
                    resultText = "You lose!";
                    myBgRes = R.drawable.ring_red_theme_2;
                    playerBgRes = R.drawable.ring_green_theme_2;
                    myNameColor = R.color.challenge_red_theme2;
                    playerNameColor = R.color.challenge_green_theme2;
                } else if(myCoins == playerCoins) {
                    setupRematchButton();
                    resultText = "It's a tie!";
                    myBgRes = R.drawable.ring_green_theme_2;
                    playerBgRes = R.drawable.ring_green_theme_2;
                    myNameColor = R.color.challenge_green_theme2;
                    playerNameColor = R.color.challenge_green_theme2;
                } else {
                    findViewById(R.id.myCrown).setVisibility(View.VISIBLE);
                    setupRematchButton();
                    resultText = "You won!";
                    myBgRes = R.drawable.ring_green_theme_2;
                    playerBgRes = R.drawable.ring_red_theme_2;
                    myNameColor = R.color.challenge_green_theme2;
                    playerNameColor = R.color.challenge_red_theme2;
                }
            }
        }
        // The ring and text colours chosen by the branches above are applied together here, and
        // the result text takes the player's own colour.
        findViewById(R.id.resultMyBg).setBackgroundResource(myBgRes);
        findViewById(R.id.resultPlayerBg).setBackgroundResource(playerBgRes);
        ((TextView)findViewById(R.id.resultMyCoins)).setTextColor(ContextCompat.getColor(this, myNameColor));
        ((TextView)findViewById(R.id.resultPlayerCoins)).setTextColor(ContextCompat.getColor(this, playerNameColor));
        ((TextView)findViewById(R.id.resultText)).setText(resultText);
        ((TextView)findViewById(R.id.resultText)).setTextColor(ContextCompat.getColor(this, myNameColor));

        // Past results (isHistory) play no sound when waiting on the opponent, but still play the
        // losing sound after a loss.
        if("pending_opponent".equalsIgnoreCase(status)) {
            if(!isHistory)
            playAudio(audioFolder+"winning.mp3", false);
        } else {
            // >= treats a tie as a win for rewards. Past results return early, so they skip the
            // award and the lesson homework block below.
            if (myCoins >= playerCoins) {
                if(isHistory) {
                    coinsAnimationEnd();
                    return;
                } else {
                    playAudio(audioFolder + "winning.mp3", false);
                    if (!isFriendChallenge) {
                        // This overwrites any bonusCoins value read from the homework list in
                        // onCreate.
                        bonusCoins = Integer.valueOf("" + myCoins);
                        if ("1".equalsIgnoreCase(coinsMaxEnabled)) {
                            try {
                                // percentage equals bonusCoins as a float, since ×100/100 cancels
                                // out. For example myCoins 40 with coinsMaxValue "50" gives
                                // 50×40.0/100, so 20 coins. A non-numeric coinsMaxValue throws
                                // inside the try and the unscaled 40 is kept.
                                float percentage = bonusCoins * 1.0f * 100 / 100;
                                if (CAUtility.isValidString(coinsMaxValue)) {
                                    bonusCoins = (int) (Integer.valueOf(coinsMaxValue) * percentage / 100);
                                }
                            } catch (Exception e) {
                                if (CAUtility.isDebugModeOn) e.printStackTrace();
                            }
                        }
                        // The database write runs off the UI thread and reads bonusCoins when it
                        // runs, which is after the scaling above.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                saveEarnedCoins();
                            }
                        }).start();
                        Log.d(logTag, "bonusCoins " + bonusCoins + " ; " + wonTickets+",mLastEarnedCoins = "+lastEarnedCoins+" ,bonusCoins = "+bonusCoins);

                            coinsToShow = bonusCoins;
                            // Lesson replays show only the gain over the last best. For example
                            // bonus 25 after a best of 10 shows 15, and bonus 25 after a best of
                            // 30 shows 0.
                            if(lessonNumber > 0 && lastEarnedCoins>=0 ){
                                if(lastEarnedCoins >= bonusCoins) {
                                    coinsToShow = 0;
                                } else
                                    coinsToShow = bonusCoins - lastEarnedCoins;
                            }

                        // With nothing to show, the claim popup is skipped and the bottom area
                        // appears at once.
                        if (coinsToShow > 0) {
                            coinsAnimation.updateCoinCountForLessons(coinsToShow);
                            endScreenLayout.setVisibility(View.VISIBLE);

                            // The ticket banner appears only outside lessons. Its text is set
                            // after 1 s, and it fades out at 3.5 s before the coin stack starts,
                            // so the two never overlap.
                            if (wonTickets > 0 && lessonNumber <= 0) {
                                ticketWonLayout.setVisibility(View.VISIBLE);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ticketsWonText.setText("You won\n" + wonTickets + " Tickets");
                                    }
                                }, 1000);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ticketWonLayout.clearAnimation();
                                        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fade_out);
                                        animation.setAnimationListener(new CAAnimationListener() {
                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                ticketWonLayout.clearAnimation();
                                                ticketWonLayout.setVisibility(View.GONE);
                                                coinsAnimation.showCoinStackPlayer(0, -1);
                                            }
                                        });
                                        ticketWonLayout.startAnimation(animation);
                                    }
                                }, 3500);
                            } else {
                                coinsAnimation.showCoinStackPlayer(0, -1);
                            }
                            // With no doubler ad, the button label itself carries the amount: the
                            // claim text, then the number, then " coins".
                            if (!isDoublerAdLoaded) {
                                noThanksSubtitleText.setVisibility(View.GONE);
                                noThanksText.setText(getString(R.string.claim) + " " + coinsToShow + " coins" + " ");
                            }
                            noThanksSubtitleText.setText(coinsToShow+" coins");
                            // The boost subtitle shows twice the claim amount, for example 15
                            // becomes 30.
                            boostCoinsSubtitleText.setText(coinsToShow*2+" coins");
                            endPopUpLayout.setVisibility(View.VISIBLE);
                        } else {
                            coinsAnimationEnd();
                        }
                    } else {
                        coinsAnimationEnd();
                    }
                }
            } else {
                // A lost lesson game still records an earning of 0, so the lesson is marked as
                // attempted. A lost multiplayer game saves nothing.
                if(lessonNumber > 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            bonusCoins = 0;
                            saveEarnedCoins();
                        }
                    }).start();
                }
                playAudio(audioFolder+"losing.mp3", false);
            }

            Log.i("GameTesting", "Game end lessonNumber = "+lessonNumber);
            // Lesson games also complete the lesson homework and the daily task, whose id is "S-"
            // plus the lesson for quizathon and "T-" otherwise, and then get the lesson footer.
            if(lessonNumber > 0) {
                Log.i("GameTesting", "Game end");
                updateLessonHomework();
                DailyTask task = new DailyTask(MultiPlayerEndActivity.this);
                if("quizathon".equalsIgnoreCase(gameType)) {
                    task.updateCompletedTask("S-" + lessonNumber);
                }else {
                    task.updateCompletedTask("T-" + lessonNumber);
                }
                setupFooterButtons();
            }
        }
    }

    /**
     * Loads the player's own avatar, then the opponent's. getUserImageLink returns the URL, a
     * default drawable id and a flag that allows caching. With no URL, a special avatar from
     * preferences may be used. Each load first checks that the activity is not destroyed, because
     * Glide refuses to start loads for a destroyed activity.
     */
    public final void loadPlayerImages() {
        int dpValue = (int) (50 * density);
        Object[] result = CAUtility.getUserImageLink(getApplicationContext(), dpValue, dpValue);
        String imageUrl = (String) result[0];
        int defaultImageResourceId = (Integer) result[1];
        boolean isImageSave = (Boolean) result[2];

        if (CAUtility.isValidString(imageUrl)) {
            // A cacheable image loads normally. Otherwise both the disk and memory caches are
            // skipped, so a changed image at the same URL is fetched again.
            if (isImageSave) {
                if(CAUtility.isActivityDestroyed(this)){ return; }
                Glide.with(MultiPlayerEndActivity.this).asBitmap().load(imageUrl).thumbnail(0.1f).override((int)(66*density))
                        .apply(RequestOptions.circleCropTransform())
                        .apply(RequestOptions.placeholderOf(R.drawable.person)).into(resultMyImage);
            } else {
                if(CAUtility.isActivityDestroyed(this)){ return; }
                Glide.with(MultiPlayerEndActivity.this).asBitmap().load(imageUrl).thumbnail(0.1f).override((int)(66*density))
                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                        .apply(RequestOptions.skipMemoryCacheOf(true))
                        .apply(RequestOptions.placeholderOf(R.drawable.person))
                        .apply(RequestOptions.circleCropTransform()).into(resultMyImage);
            }
        } else {
            String fromAvatars = "avataar_profile";
            try {
                // A value stored under another type throws ClassCastException, which leaves the
                // "avataar_profile" default and skips the special avatar.
                fromAvatars = Preferences.get(MultiPlayerEndActivity.this, "FROM_AVATARS", "avataar_profile");
            } catch (ClassCastException e) {
            }
            if (!"avataar_profile".equalsIgnoreCase(fromAvatars)) {
                    if(CAUtility.isActivityDestroyed(this)){ return; }
                    String str = Preferences.get(getApplicationContext(), "USER_SPECIAL_AVATAR_DETAILS", "{}");
                    try {
                        JSONObject object = new JSONObject(str);
                        String banImagePath = object.optString("imagePath");
                        String startValue = object.optString("startDateVal");
                        String endValue = object.optString("endDateVal");
                        object.optString("id");
                        if (!TextUtils.isEmpty(banImagePath)) {
                            // When checkIfBannerExpired returns true, the default drawable is
                            // shown. Otherwise the banner image loads with the default as its
                            // placeholder.
                            if(HomeworkUtility.checkIfBannerExpired(startValue, endValue)) {
                                if(CAUtility.isActivityDestroyed(this)){ return; }
                                Glide.with(MultiPlayerEndActivity.this).asBitmap().load(defaultImageResourceId).thumbnail(0.1f).override((int)(66*density))
                                        .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                        .apply(RequestOptions.skipMemoryCacheOf(true))
                                        .apply(RequestOptions.placeholderOf(R.drawable.person))
                                        .apply(RequestOptions.circleCropTransform()).into(resultMyImage);
                            }else {
                                if(CAUtility.isActivityDestroyed(this)){ return; }
                                Glide.with(MultiPlayerEndActivity.this).asBitmap().load(banImagePath).thumbnail(0.1f).override((int)(66*density))
                                        .apply(RequestOptions.placeholderOf(defaultImageResourceId))
                                        .apply(RequestOptions.circleCropTransform()).into(resultMyImage);
                            }
                        } else {
                            if(CAUtility.isActivityDestroyed(this)){ return; }
                            Glide.with(MultiPlayerEndActivity.this).asBitmap().load(defaultImageResourceId).thumbnail(0.1f).override((int)(66*density))
                                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                    .apply(RequestOptions.skipMemoryCacheOf(true))
                                    .apply(RequestOptions.placeholderOf(R.drawable.person))
                                    .apply(RequestOptions.circleCropTransform()).into(resultMyImage);
                        }

                    } catch (Exception e) {

                    }

            }
        }

        // The opponent image name is first mapped through getNewNameForOldAVatars. Names starting
        // with "avatar_" are looked up as drawable resources, and a result of 0 means no match, so
        // nothing is loaded. Any other value is loaded as a URL.
        if(CAUtility.isValidString(playerImage)) {
            // A destroyed activity returns here, which ends the method without loading the
            // opponent image.
            if(CAUtility.isActivityDestroyed(this)){ return; }
            playerImage = CAUtility.getNewNameForOldAVatars(playerImage);
            if(playerImage.startsWith("avatar_")){
                int resId = getResources().getIdentifier(playerImage, "drawable", getPackageName());
                if(resId > 0) {
                    Glide.with(this)
                            .asBitmap()
                            .load(resId)
                            .thumbnail(0.1f)
                            .override((int)(66*density))
                            .apply(RequestOptions.circleCropTransform())
                            .apply(RequestOptions.placeholderOf(R.drawable.person))
                            .into(((ImageView) findViewById(R.id.resultPlayerImage)));
                }
            } else {
                Glide.with(this)
                        .asBitmap()
                        .load(playerImage)
                        .thumbnail(0.1f)
                        .override((int) (66 * density))
                        .apply(RequestOptions.circleCropTransform())
                        .apply(RequestOptions.placeholderOf(R.drawable.person))
                        .into(((ImageView) findViewById(R.id.resultPlayerImage)));
            }
        }

    }

    @Override
    public int getFailedToEarnedCoins() {
        return 0;
    }

    /**
     * The only coin getter that reports a value: it returns the coins earned after any scaling in
     * updateResultViews.
     */
    @Override
    public int getEarnedCoins() {
        return bonusCoins;
    }

    @Override
    public int getLastHighestEarnedCoins() {
        return 0;
    }

    @Override
    public int getBonusCoins() {
        return 0;
    }

    public int totalCoins;
    public String coinsMaxValue;
    /**
     * Reports the ticket balance, which is -1 until setTicketValue succeeds.
     */
    public int getTotalCount() {
        return totalTickets;
    }

    public RelativeLayout endScreenLayout;
    public String playerId;

    public boolean isHomework=false;
    public int homeworkTaskType;


    /**
     * adInProgress is set before the ad shows, so that when the screen resumes after the ad,
     * onResume can carry out pendingAction.
     */
    public final void showInterstitialAd() {
        Log.d("MultiInterstitial", "set 1 ");
        adInProgress = true;
        AdsSingletonClass.showAD(getApplicationContext(), adPlacement);
    }

    /**
     * The 300 ms post lets the scroll view settle before it jumps to the top. The tournament rank
     * and leaderboard then replace the friend and play-now areas, and the bottom bar, its shadow
     * and the divider become visible.
     */
    public final void showLeaderBoardAfterScroll() {
        final NestedScrollView scrollView = findViewById(R.id.mainScrollView);
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(NestedScrollView.FOCUS_UP);
                showTournamentRank();
                findViewById(R.id.friendlayout).setVisibility(View.GONE);
                findViewById(R.id.playNowLayout).setVisibility(View.GONE);
                findViewById(R.id.tournamentLeaderBoardLayoutOuter).setVisibility(View.VISIBLE);
                findViewById(R.id.playBottomLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.bottomLayoutShadow).setVisibility(View.VISIBLE);
                findViewById(R.id.divider).setVisibility(View.VISIBLE);
            }
        }, 300);
    }

    /**
     * Registered in onCreate for the coins-doubled action. The bonus row is shown only when the
     * broadcast carries "scoreBonus", and it displays that amount followed by " coins".
     */
    public BroadcastReceiver doublerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.hasExtra("scoreBonus")){
                int scoreBonus = intent.getIntExtra("scoreBonus", 0);
                Log.d("DoublerREceiver", "onReceive "+scoreBonus);
                doublerBonusRow.setVisibility(View.VISIBLE);
                doublerScore.setText(scoreBonus+" coins");
            }
        }
    };

    /**
     * Counterpart of the tournament branch in coinsAnimationEnd: the leaderboard appears once both
     * this and the coin animation have reported.
     */
    public void leaderBoardLoaded() {
        leaderBoardReady = true;
        if(coinsAnimationEnded) {
            showLeaderBoardAfterScroll();
        }
    }

    /**
     * Adds one row per entry in responseArray and does nothing when the array is null. A
     * non-object entry makes object null, so the exception inside the try is caught and an
     * unfilled row is still added.
     */
    public final void populateSummaryTable() {
        if(responseArray == null) {
            return;
        }
       for(int i = 0;i<responseArray.length();i++)
       {
           RelativeLayout rowLayout = (RelativeLayout)LayoutInflater.from(MultiPlayerEndActivity.this).inflate(R.layout.challenge_summary_row,
                   summaryTable, false);
           TextView question = rowLayout.findViewById(R.id.question);
           TextView word1 = rowLayout.findViewById(R.id.word1);
           TextView meaning1 = rowLayout.findViewById(R.id.meaning1);
           TextView word2 = rowLayout.findViewById(R.id.word2);
           TextView meaning2 = rowLayout.findViewById(R.id.meaning2);
           TextView word3 = rowLayout.findViewById(R.id.word3);
           TextView meaning3 = rowLayout.findViewById(R.id.meaning3);
           TextView coins = rowLayout.findViewById(R.id.coins);
           JSONObject object = responseArray.optJSONObject(i);

           try{
               String questionStr = object.optString("question");
               String wordStr1 = object.optString("your");
               String wordStr2 = object.optString("opponent");
               String wordStr3 = object.optString("right");

               question.setText(questionStr);
               word1.setText("Your : ");
               word2.setText("Opponent : ");
               word3.setText("Right Answer : ");
               meaning1.setText(wordStr1);
               meaning2.setText(wordStr2);
               meaning3.setText(wordStr3);
               // Exactly "0" turns the row red. Any other value, including an empty string for a
               // missing key, is shown with " coin" in green.
               if("0".equalsIgnoreCase(object.optString("coins"))){
                   coins.setText("0" +" coin");
                   coins.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.ca_red));
               }else {
                   coins.setText(object.optString("coins")+" coin");
                   coins.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.ca_green));
               }
           }
           catch (Exception e){
               e.printStackTrace();
           }

           summaryTable.addView(rowLayout);
       }
    }

    /**
     * Forwards the re-entry transition data to the opponent finder, which exists only after
     * reArranageLayout created it.
     */
    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        if(findOpponent != null) {
            findOpponent.onActivityReenter(data);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 234 with RESULT_OK is treated as a finished ticket purchase: it shows the chosen
        // amount and reloads the ticket summary. Request 100 with RESULT_OK and data carries the
        // picked friend into challengeFriend.
        if(requestCode == 234 && resultCode == RESULT_OK) {
            Toast.makeText(getApplicationContext(), (buyGameTicket!=null?buyGameTicket.selectedTicket:"")+" Tickets purchase successful", Toast.LENGTH_SHORT).show();
            new TicketSummary(MultiPlayerEndActivity.this, gameType);
        } else if(requestCode == 100 && resultCode == RESULT_OK && data != null) {
            String helloCode = data.getStringExtra("helloCode");
            String image = data.getStringExtra("image");
            String mName = data.getStringExtra("name");
            String city = data.getStringExtra("city");
            String country = data.getStringExtra("country");
            HashMap<String, String> user = new HashMap<>();
            user.put("name", mName);
            user.put("helloCode", helloCode);
            user.put("city", city);
            user.put("country", country);
            user.put("image", image);
            challengeFriend(user);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Sends the screen name once the window is attached.
        CAAnalyticsUtility.sendScreenName(this);
    }

    /**
     * Back closes an open ticket purchase first. It does nothing while the leaderboard is visible,
     * and it shows the interstitial once if one is loaded. Otherwise it broadcasts
     * "com.game.finish" and leaves with the reverse slide.
     */
    @Override
    public void onBackPressed() {
        Log.d("MultiInterstitial", "onBackPressedd ");
        if(buyGameTicket != null && buyGameTicket.isVisible()) {
            buyGameTicket.hideBuyLayout();
        } else if(leaderBoard != null && leaderBoard.isLeaderBoardVisible()){

        } else if(!adInProgress && interstitialAdLoaded){
            pendingAction = "backPressed";
            Log.d("MultiInterstitial", "Called 1 ");
            showInterstitialAd();
        } else {
            Log.d(logTag, "Finish 1 ");
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.game.finish"));
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    /**
     * Created in onCreate after updateResultViews, and the click and back handlers null-check it.
     */
    public BuyGameTicket buyGameTicket;
    @Override
    public void onClick(View v) {
        // Views are matched by identity, both with fields and with findViewById, so every view
        // registered with this must have a branch here.
        if(v == findViewById(R.id.playBottomLayout)) {
            if(checkForAvailableTicket(tournamentEntry)) {
                openTournament();
            }
        } else if(v == ticketLayout) {
            if(buyGameTicket != null) {
                buyGameTicket.showBuyLayout();
            }
        } else if(v == previewText) {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            checkChallengeStatus(true);
        } else if(v == opponentBottomLayout) {
            // The result sound stops before any further action. Unknown tickets show the spinner,
            // too few open the purchase flow, and enough go through the usual ad-then-launch
            // order.
            releaseMediaPlayer();
            if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                if (winTicket != -1) {
                        if(entryTicket > totalTickets) {
                            openTicketPurchase();
                        } else {
                            if (rewardAdLoaded) {
                                pendingAction = "playNow";
                                showRewardVideo();
                            } else if (interstitialAdLoaded) {
                                pendingAction = "playNow";
                                Log.d("MultiInterstitial", "Called 3 ");
                                showInterstitialAd();
                            } else {
                                Intent intent = new Intent(MultiPlayerEndActivity.this, MultiPlayerInitiateActivity.class);
                                intent.putExtra("isRandom", true);
                                intent.putExtra("gameType", gameType);
                                intent.putExtra("wonTicket", winTicket);
                                intent.putExtra("replay", true);
                                startActivity(intent);
                                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                                Log.d(logTag, "Finish 8 ");
                                finish();
                        }
                    }
                } else {
                    findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                }
            } else {
                CAUtility.showToast(MultiPlayerEndActivity.this, getString(R.string.network_error_1));
            }
        } else if(v == findViewById(R.id.continueReport)) {
            final RelativeLayout mainResultLayout = findViewById(R.id.mainResultLayout);
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.left_in);
            animation.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mainResultLayout.clearAnimation();
                    mainResultLayout.setVisibility(View.VISIBLE);
                }
            });
            mainResultLayout.startAnimation(animation);
            mainResultLayout.setVisibility(View.VISIBLE);

            animation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.right_out);
            animation.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    summaryScreen.clearAnimation();
                    summaryScreen.setVisibility(View.GONE);
                }
            });
            summaryScreen.startAnimation(animation);
        } else if(v == findViewById(R.id.backIcon)) {
            onBackPressed();
        }
    }

    public FrameLayout coinStackLayout;

    /**
     * Setup order matters. Views are bound first. Extras and the homework lookup come before the
     * layout mode and theme. coinsAnimation and followerList are created before updateResultViews,
     * whose win and lose paths use them. The buy-ticket helper, the receivers, ads and button
     * wiring follow.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiplayer_end);
        nextUnitText = findViewById(R.id.nextUnitTV);
        unlockLayout = findViewById(R.id.unlockRL);
        endPopUpLayout = findViewById(R.id.endPopUpLayout);
        resultMyImage = findViewById(R.id.resultMyImage);
        opponentBottomLayout = findViewById(R.id.opponentBottomLayout);
        previewText = findViewById(R.id.preview);
        bottomLayout = findViewById(R.id.bottomLayout);
        summaryScreen = findViewById(R.id.summaryScreen);
        summaryTable = findViewById(R.id.summaryTable);
        rematchLayout = findViewById(R.id.rematchLayout);
        ticketLayout = findViewById(R.id.ticketLayout);
        ticketCount = findViewById(R.id.ticketCount);
        footerLayout = findViewById(R.id.footerRL);
        coinStackNewScreen = findViewById(R.id.coinStackNewScreen);
        noThanksText = findViewById(R.id.noThanksTV);
        noThanksSubtitleText = findViewById(R.id.noThanksSubtitleTV);
        boostCoinsSubtitleText = findViewById(R.id.boostCoinsSubtitleTV);
        noThanksLayout = findViewById(R.id.noThanksLayout);
        cancelPopup = findViewById(R.id.cancelPopup);
        boostCoinsLayout = findViewById(R.id.boostCoinsLayout);
        coinStackLayout = findViewById(R.id.coinStackLayout);
        claimCoinsLayout = findViewById(R.id.claimCoinsLayout);
        endScreenLayout = findViewById(R.id.endScreenLayout);
        doublerBonusRow = findViewById(R.id.doublerBonusRow);
        doublerScore = findViewById(R.id.doubler_score);
        endScoreTable = findViewById(R.id.EndScoreTableForPractice);
        boostCoinsText = findViewById(R.id.boostCoinsTV);
        doubleMessageText = findViewById(R.id.doubleMessageTV);
        totalCoinsWinText = findViewById(R.id.totalCoinsWinText);
        ticketWonLayout = findViewById(R.id.ticketWonLayout);
        ticketsWonText = findViewById(R.id.ticketsWonTV);

        // Registered before any other work, so a doubler broadcast sent while the screen is being
        // set up is not missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(doublerReceiver, new IntentFilter("com.multiplayer.coins.doubled"));

        //Below is code to prevent coin stack click
        coinStackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(logTag, "Called 2 ");
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Used for every dp-to-pixel conversion on this screen.
        density = getResources().getDisplayMetrics().density;

        // Stores this activity in a static field of MultiplayerUtility and copies its doubler-ad
        // flag for updateDoublerButtons.
        MultiplayerUtility.mActivity = this;
        isDoublerAdLoaded = MultiplayerUtility.isDoublerAdLoaded;

        Bundle data = getIntent().getExtras();
        if(data != null) {
            // Stays at -1 when the extra is absent, which keeps the screen in multiplayer mode.
            lessonNumber = data.getInt("lessonNumber", lessonNumber);
            if(lessonNumber>0){
                lastEarnedCoins = data.getInt("mLastEarnedCoins");
            }
            playerImage = data.getString("playerImage");
            myName = data.getString("myName");
            playerName = data.getString("playerName");
            myCoins = data.getLong("myCoins");
            playerCoins = data.getLong("playerCoins");
            playerId = data.getString("id");
            try {
                // Missing or invalid JSON leaves responseArray null, and the summary table then
                // stays empty.
                responseArray = new JSONArray(data.getString("responseArray"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            gameType = data.getString("gameType");
            status = data.getString("status");
            isFriendChallenge = data.getBoolean("isFriendChallenge");
            toHelloCode = data.getString("toHelloCode");
            challengeId = data.getString("challengeId");
            challengeTime = data.getString("challengeTime");
            // Falls back to "today" so that the share text always has a time word.
            if(!CAUtility.isValidString(challengeTime)){
                challengeTime = "today";
            }
            // With the default "0", scaling gives 0 coins: for example 0×40/100 = 0. coinsToShow
            // is then 0 and the claim popup is skipped.
            coinsMaxValue = data.getString("coinsMaxValue", "0");
            totalCoins = data.getInt("totalCoins", 100);
            isRandom = data.getBoolean("isRandom", isRandom);
            wonTickets = data.getInt("wonTicket");
            isTournament = data.getBoolean("isTournament");
            tournamentId = data.getString("tournamentId");
            isHistory = data.getBoolean("isHistory");
            // 45 for quizathon, 46 for spellathon. It selects the homework entry here and in
            // updateHomeWorkScore.
            homeworkTaskType = 45;
            if("spellathon".equalsIgnoreCase(gameType)) {
                homeworkTaskType = 46;
            }
        }
        gameTypeId = "quizathon".equalsIgnoreCase(gameType) ? 1 : 2;

        findViewById(R.id.backIcon).setOnClickListener(this);
        typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        CAUtility.setFontToAllTextView(MultiPlayerEndActivity.this, findViewById(R.id.parentView), typeface);
        noThanksText.setTypeface(null, Typeface.BOLD);
        boostCoinsText.setTypeface(null, Typeface.BOLD);
        doubleMessageText.setTypeface(null, Typeface.BOLD);
        totalCoinsWinText.setTypeface(null, Typeface.BOLD);

        updateDoublerButtons();
        // Looks for this game's task in the daily homework JSON. A match sets isHomework and takes
        // that entry's bonus, and the last matching entry wins. A missing object or "HW" key
        // throws JSONException, which leaves homework off.
        try {
            JSONArray hwArray;
            JSONObject object = new JSONObject(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK", "{}"));
            hwArray = object.getJSONArray("HW");
            Log.d("SPeedGame", "hwArray is "+hwArray+" ; ");
            for (int i = 0; i < hwArray.length(); i++) {
                String str = hwArray.getJSONObject(i).getString("taskType");
                int taskType = Integer.valueOf(str);
                if (taskType == homeworkTaskType) {
                    isHomework = true;
                    bonusCoins = hwArray.getJSONObject(i).getInt("bonusCoins");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Tournament layout: the results card gets a 100 dp top margin and the header goes away.
        // The bottom bar and its shadow stay invisible until showLeaderBoardAfterScroll reveals
        // them.
        if(isTournament) {
            Log.d("EndButtn", "Case 1 ");
            findViewById(R.id.tournamentLeaderBoardLayout).setVisibility(View.VISIBLE);
            RelativeLayout topLayout = findViewById(R.id.mainResultLayout);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            topLayout.setLayoutParams(params);

            LinearLayout innerLayout = findViewById(R.id.resultLayoutOuter);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)innerLayout.getLayoutParams();
            layoutParams.topMargin = (int)(100*density);
            innerLayout.setLayoutParams(layoutParams);

            tournamentLeaderboard = new TournamentLeaderboard(MultiPlayerEndActivity.this, gameType, true);
            findViewById(R.id.topHeader).setVisibility(View.GONE);
            findViewById(R.id.playBottomLayout).setVisibility(View.INVISIBLE);
            findViewById(R.id.bottomLayoutShadow).setVisibility(View.INVISIBLE);
            bottomLayout.setVisibility(View.GONE);
            tournamentLeaderboard.hideBottom();
        } else {
            // Friend games hide the random-play views. Random lesson games get the lesson footer
            // and the pro check. Random multiplayer games show the opponent list.
            if(!isRandom) {
                Log.d("EndButtn", "Case 2 ");
                findViewById(R.id.playNowLayout).setVisibility(View.GONE);
                findViewById(R.id.opponentListLayout).setVisibility(View.GONE);
                findViewById(R.id.suggestedText).setVisibility(View.GONE);
                findViewById(R.id.gameDetails).setVisibility(View.GONE);
            } else {
                findViewById(R.id.friendlayout).setVisibility(View.GONE);
                Log.d("EndButtn", "Case 3  "+lessonNumber);
                if(lessonNumber > 0){
                    findViewById(R.id.playNowLayout).setVisibility(View.GONE);
                    findViewById(R.id.footerRL).setVisibility(View.VISIBLE);
                    findViewById(R.id.opponentListLayout).setVisibility(View.GONE);
                    setupProLayout();
                } else {
                    findViewById(R.id.opponentListLayout).setVisibility(View.VISIBLE);
                }
            }
        }

        findViewById(R.id.ticketDetails).setVisibility(View.VISIBLE);
        findViewById(R.id.findHeading).setVisibility(View.GONE);
        findViewById(R.id.closeOpponent).setVisibility(View.GONE);

        // Spellathon gets the second theme, the spell ad placement and activity id 46. Every other
        // type gets the blue first theme.
        if("spellathon".equalsIgnoreCase(gameType)) {
            ((ImageView)findViewById(R.id.bgImage)).setImageResource(R.drawable.challenge_bg_theme2);
            adPlacement = "multiplayer_challenge_spell";
            activityId = 46;
            ((TextView)findViewById(R.id.followerText)).setTextColor(ContextCompat.getColor(this, R.color.challenge_text_color));
            ((TextView)findViewById(R.id.findHeading)).setTextColor(ContextCompat.getColor(this, R.color.challenge_text_color));
            ((TextView)findViewById(R.id.seeAll)).setTextColor(ContextCompat.getColor(this, R.color.challenge_text_color));
            ((ImageView)((RelativeLayout)findViewById(R.id.backIcon)).getChildAt(0)).setColorFilter(ContextCompat.getColor(this, R.color.ca_yellow_new_20_alpha));
        } else {
            findViewById(R.id.footerRL).setBackgroundColor(ContextCompat.getColor(this, R.color.challenge_blue_color));
            nextUnitText.setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            ((TextView)findViewById(R.id.unlockRLText)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            findViewById(R.id.playBottomLayout).setBackgroundColor(Color.parseColor("#3eebe5"));
            ((TextView)findViewById(R.id.tournamentRankText)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_color));
            ((TextView)((LinearLayout)findViewById(R.id.playBottomLayout)).getChildAt(0)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            ((TextView)findViewById(R.id.endRePlayEntryTicket)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            ((TextView)findViewById(R.id.suggestedText)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            findViewById(R.id.opponentLayoutInner).setBackgroundColor(ContextCompat.getColor(this, R.color.challenge_blue_color));
            ((ImageView)findViewById(R.id.addIcon)).setColorFilter(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            findViewById(R.id.addTicketLayout).setBackgroundResource(R.drawable.button_add_theme1);
            ticketCount.setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            ((TextView)findViewById(R.id.text1)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            ((TextView)findViewById(R.id.text2)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            ((ImageView)findViewById(R.id.leaderBoardOpen)).setColorFilter(ContextCompat.getColor(this, R.color.challenge_blue_color));
            opponentBottomLayout.setBackgroundColor(Color.parseColor("#3eebe5"));
            ((TextView)findViewById(R.id.followerText)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            ((TextView)findViewById(R.id.findHeading)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            ((TextView)findViewById(R.id.seeAll)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            findViewById(R.id.friendlayout).setBackgroundColor(ContextCompat.getColor(this, R.color.challenge_blue_color));
            ((TextView)findViewById(R.id.randomText)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            ((ImageView)findViewById(R.id.bgImage)).setImageResource(R.drawable.challenge_bg_theme1);
            ((TextView)findViewById(R.id.resultText)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_color));
            ((TextView)findViewById(R.id.resultMyCoins)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_color));
            ((TextView)findViewById(R.id.resultPointText)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_color));
            ((TextView)findViewById(R.id.resultMyName)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_color));
            ((TextView)findViewById(R.id.resultPlayerName)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_color));
            ((TextView)findViewById(R.id.resultPlayerCoins)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_color));
            ((TextView)findViewById(R.id.resultPlayerPointText)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_color));
            ((TextView)findViewById(R.id.resultTextLose)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_color));
            ((TextView)rematchLayout.findViewById(R.id.reMatch)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            ((TextView)rematchLayout.findViewById(R.id.reMatchEntry)).setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
            previewText.setTextColor(ContextCompat.getColor(this, R.color.challenge_blue_text_color));
        }

        // Scaling is on unless the preference is stored as something other than "1".
        coinsMaxEnabled=Preferences.get(this, "IS_CHALLENGE_GAME_COINS_MAX", "1");
        // Sound files sit in a MultiPlayerGame folder under app storage, and playAudio appends the
        // file name.
        audioFolder = getFilesDir()+"/MultiPlayerGame/";
        loadPlayerImages();

        // Must exist before updateResultViews, whose win path hands it the coin count and starts
        // the coin stack.
        coinsAnimation = new CoinsAnimationGames(this, this);
        coinsAnimation.setCoinStackNewScreenDelay(1500);
        previewText.setText(String.format(Locale.US, getString(R.string.challenge_reminder_text), playerName));

        opponentBottomLayout.setOnClickListener(this);
        findViewById(R.id.continueReport).setOnClickListener(this);
        previewText.setOnClickListener(this);
        findViewById(R.id.playBottomLayout).setOnClickListener(this);

        Typeface boldTypeface = Typeface.create("sans-serif-condensed", Typeface.BOLD);
        ((TextView)findViewById(R.id.randomText)).setTypeface(boldTypeface);
        ((TextView)findViewById(R.id.endRePlayEntryTicket)).setTypeface(boldTypeface);

        ((TextView)((LinearLayout)findViewById(R.id.playBottomLayout)).getChildAt(0)).setTypeface(boldTypeface);

        LinearLayout containerLayout = findViewById(R.id.mainResultLayoutOuter);
        // The leaderboard and follower list are built only outside tournaments. followerList is
        // created before updateResultViews, because coinsAnimationEnd loads its friends list on
        // non-random games.
        if(!isTournament) {
            leaderBoard = new LeaderBoard(MultiPlayerEndActivity.this, containerLayout, gameType);

            followerList = new FollowerList(MultiPlayerEndActivity.this);
            followerList.gameType = gameType;
            followerList.isTextColorChange=true;
            if(followerList != null) {
                followerList.registerReceiver();
            }
        }
        updateResultViews();
        populateSummaryTable();
        // The opponent receiver is registered here, after the results are drawn, and unregistered
        // in onDestroy.
        LocalBroadcastManager.getInstance(MultiPlayerEndActivity.this).registerReceiver(playOpponentReceiver, new IntentFilter(PLAY_OPPONENT));
        buyGameTicket = new BuyGameTicket(MultiPlayerEndActivity.this, gameType);
        new TicketSummary(MultiPlayerEndActivity.this, gameType);
        // The same receiver is registered under two filters. The single unregisterReceiver call in
        // onDestroy removes both.
        LocalBroadcastManager.getInstance(MultiPlayerEndActivity.this).registerReceiver(scoreReceiver, new IntentFilter(REFRESH_SCORE));
        LocalBroadcastManager.getInstance(MultiPlayerEndActivity.this).registerReceiver(scoreReceiver, new IntentFilter(REFRESH_TICKET));

        // Past results never set up an interstitial, so interstitialAdLoaded stays false and every
        // action there launches directly.
        if(!isHistory) {
            if (CAUtility.isAdEnabled(this)) {
                initInterstitialAd();
            }
        }

        setupButtons();
    }

    @Override
    public boolean isHomeWork() {
        // Returns false whatever isHomework holds.
        return false;
    }


        /**
         * Releases audio and coin animations, unregisters all three local receivers, and stops the
         * tournament timer. One try covers every step, so an exception stops the steps after it.
         */
        @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            releaseMediaPlayer();
            if(coinsAnimation != null) {
                coinsAnimation.onDestroy();
            }
            LocalBroadcastManager.getInstance(MultiPlayerEndActivity.this).unregisterReceiver(playOpponentReceiver);
            LocalBroadcastManager.getInstance(MultiPlayerEndActivity.this).unregisterReceiver(scoreReceiver);
            LocalBroadcastManager.getInstance(MultiPlayerEndActivity.this).unregisterReceiver(doublerReceiver);
            if(followerList != null) {
                followerList.unRegisterReceiver();
            }
            if(tournamentLeaderboard != null) {
                tournamentLeaderboard.stopTimer();
            }
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("MultiInterstitial", "onREsume "+adInProgress);
        // After an ad closes, the activity resumes with adInProgress still set, so the pending
        // navigation runs here. The guard in proceedToNextScreen stops a second run.
        if(adInProgress) {
            //Ad shown and dismissed
            proceedToNextScreen();
        }
    }

    @Override
    public void onStop(){
        super.onStop();
        // Stops and frees the player so the result sound does not keep playing after the screen is
        // hidden.
        releaseMediaPlayer();
    }

    /**
     * Shows a toast, then triggers the ticket row's click. That click reaches the buy layout only
     * after setTicketValue has attached this activity as the listener; before that, only the toast
     * appears.
     */
    public void openTicketPurchase() {
        CAUtility.showToast(MultiPlayerEndActivity.this, "Not enough tickets, Please buy more tickets");
        if (android.os.Build.VERSION.SDK_INT >= 15) {
            ticketLayout.callOnClick();
        }
        else {
            ticketLayout.performClick();
        }
    }

    /**
     * Tournament re-entry follows the same order as the other actions: reward video, then
     * interstitial, then a direct launch of the same intent proceedToNextScreen would build.
     */
    public void openTournament() {
        if (rewardAdLoaded) {
            pendingAction = "tournament";
            showRewardVideo();
        } else if (interstitialAdLoaded) {
            pendingAction = "tournament";
            Log.d("MultiInterstitial", "Called 6 ");
            showInterstitialAd();
        } else {
            Intent intent = new Intent(MultiPlayerEndActivity.this, MultiPlayerInitiateActivity.class);
            intent.putExtra("gameType", gameType);
            intent.putExtra("isRandom", true);
            intent.putExtra("isTournament", isTournament);
            intent.putExtra("tournamentId", tournamentId);
            intent.putExtra("reEntry", true);
            intent.putExtra("replay", true);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
            Log.d(logTag, "Finish 11 ");
            finish();
        }
    }

    /**
     * Plays a chosen opponent. Offline shows a toast, unknown tickets show the spinner, too few
     * open the purchase flow. Otherwise an ad plays with the map kept in opponentMap for the
     * "opponent" branch of proceedToNextScreen, or the game launches directly with the map's "id".
     */
    public void playOpponent(HashMap<String, String> user) {
        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            if (winTicket != -1) {
                if(entryTicket > totalTickets) {
                    openTicketPurchase();
                } else {
                    if (rewardAdLoaded) {
                        pendingAction = "opponent";
                        showRewardVideo();
                        opponentMap = user;
                    } else if (interstitialAdLoaded) {
                        pendingAction = "opponent";
                        Log.d("MultiInterstitial", "Called 5 ");
                        showInterstitialAd();
                        opponentMap = user;
                    } else {
                        Intent intent = new Intent(MultiPlayerEndActivity.this, MultiPlayerInitiateActivity.class);
                        intent.putExtra("isRandom", true);
                        intent.putExtra("isRandomOpponent", true);
                        intent.putExtra("toHelloCode", user.get("helloCode"));
                        intent.putExtra("name", user.get("name"));
                        intent.putExtra("image", user.get("image"));
                        intent.putExtra("city", user.get("city"));
                        intent.putExtra("country", user.get("country"));
                        intent.putExtra("gameType", gameType);
                        intent.putExtra("wonTicket", winTicket);
                        intent.putExtra("lessonNumber", lessonNumber);
                        intent.putExtra("id", user.get("id"));
                        intent.putExtra("replay", true);
                        startActivity(intent);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        Log.d(logTag, "Finish 10 ");
                        finish();
                    }
                }
            } else {
                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            }
        } else {
            CAUtility.showToast(MultiPlayerEndActivity.this, getString(R.string.network_error_1));
        }
    }

    public void reArranageLayout() {
        // Lesson games only restyle the result panel. Multiplayer games also show play-now and
        // start an opponent finder that loads its list with "0".
        if(lessonNumber > 0){
            enableViews();
        } else {
            findViewById(R.id.playNowLayout).setVisibility(View.VISIBLE);
            findOpponent = new FindOpponent(MultiPlayerEndActivity.this, gameType);
            findOpponent.callFrom = "end";
            findOpponent.loadFriendList("0");
            enableViews();
        }
    }

    /**
     * Restores all three sentinels, so the play paths wait on the spinner again until
     * setTicketValue runs.
     */
    public void resetTicketValue() {
        winTicket = -1;
        totalTickets = -1;
        entryTicket = -1;
    }

    /**
     * A rewarded ad stacks the full bonusCoins with the first and last flags true. A skipped ad
     * acts like No Thanks; the listener still runs on the disabled button because callOnClick and
     * performClick call it directly.
     */
    public void rewarded(boolean isRewarded){
        Log.d("MultiplayerDoubler", "inside rewarded "+isRewarded);
        if(isRewarded) {
            coinsAnimation.showExtraCoinStack(true, "quizathon".equalsIgnoreCase(gameType) ? 1 : 2, bonusCoins, false, activityId, true);
        } else {
            if (android.os.Build.VERSION.SDK_INT >= 15) {
                noThanksLayout.callOnClick();
            }
            else {
                noThanksLayout.performClick();
            }
        }
    }

    /**
     * Unlike setMyRank, this does not redraw, so setting the lobby size before the rank shows both
     * values.
     */
    public void setLobbySize(String lobbySize) {
        this.lobbySize = lobbySize;
    }

    public void setMyRank(String myRank) {
        this.myRank = myRank;
        showTournamentRank();
    }

    /**
     * On success it stores the counts, attaches the ticket row's click listener and updates the
     * labels, for example "Entry 2" and "Win 4". The spinner is hidden either way.
     */
    public void setTicketValue(boolean success, int totalTicket, int mWinTicket, int mEntryTicket) {
        if(success) {
            totalTickets = totalTicket;
            winTicket = mWinTicket;
            entryTicket = mEntryTicket;
            ticketLayout.setOnClickListener(this);

            ticketCount.setText(totalTickets+"");
            ((TextView)findViewById(R.id.text1)).setText("Entry "+entryTicket);
            ((TextView)findViewById(R.id.text2)).setText("Win "+winTicket);
            ((TextView)rematchLayout.findViewById(R.id.reMatchEntry)).setText(entryTicket+"");
            if(tournamentLeaderboard != null) {
                tournamentLeaderboard.setTicketValues(totalTicket);
            }
        }
        findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    public void setTournamentEntry(int tournamentEntry) {
        // The entry cost is shown on the replay button and later checked by
        // checkForAvailableTicket.
        this.tournamentEntry = tournamentEntry;
        ((TextView)findViewById(R.id.endRePlayEntryTicket)).setText(this.tournamentEntry+"");
    }

    public void setTournamentId(String tournamentId) {
        this.tournamentId = tournamentId;
    }

    /**
     * Stops playback if running, then releases the player in a separate try so that a failure to
     * stop does not skip the release. The field is nulled so repeated calls do nothing.
     */
    public final void releaseMediaPlayer() {
        if(mediaPlayer != null) {
            try {
                if(mediaPlayer.isPlaying()){
                    mediaPlayer.pause();
                    mediaPlayer.stop();
                }
            }catch (Exception e) {
                if(CAUtility.isDebugModeOn) e.printStackTrace();
            }
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) e.printStackTrace();
            }
            mediaPlayer = null;
        }
    }

    /**
     * The doubler ad passes game id 1 or 2 and does not set adInProgress, so returning from it
     * triggers no navigation in onResume.
     */
    public final void showAd() {
         Log.d("MultiplayerUtility", "Inside showAd "+adPlacement);
        RewardAdsSingletonClass.showTranslationAD(MultiPlayerEndActivity.this, adPlacement, "quizathon".equalsIgnoreCase(gameType) ? 1 : 2, 0, adPlacement);
    }

    /**
     * Unlike showAd, this always passes 1 and sets adInProgress so that onResume continues to
     * pendingAction. Analytics failures are caught so they cannot block the ad.
     */
    public final void showRewardVideo() {
        Log.d("MultiInterstitial", "showRewardVideo set ");
        adInProgress = true;
        RewardAdsSingletonClass.showTranslationAD(this, adPlacement, 1, 0, adPlacement);
        try {
            CAUtility.event(this,"Rewared_Video_Seen",null);
            CAAnalyticsUtility.sendEvent("Multiplayer Challenge", "Rewared_Video_Seen", "Rewared_Video_Seen");
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) e.printStackTrace();
        }
    }

    /**
     * Credits the daily homework entry for this lesson. The practice task type is 1 for quizathon
     * and 2 otherwise, and the entry must also match taskNumber and not be completed yet. Its
     * bonus is credited, added to the running bonus preference, and the entry is saved back as
     * completed. The "[]" default is not a JSON object, so with no homework stored this does
     * nothing.
     */
    public final void updateLessonHomework() {

            Log.i("GameTesting", "updateLessonHomework");
            int practiceTaskType = 2;
        if("quizathon".equalsIgnoreCase(gameType)) {
            practiceTaskType = 1;
        }
            Log.i("GameTesting", "updateLessonHomework practiceTaskType = "+practiceTaskType);
            JSONArray hwArray;
            String uid = UserEarning.getUserId(MultiPlayerEndActivity.this);
            DatabaseInterface databaseInterface = new DatabaseInterface(MultiPlayerEndActivity.this);
            String jsonStr = Preferences.get(getBaseContext(), "DAILY_HOMEWORK", "[]");
            try {
                JSONObject object = new JSONObject(jsonStr);
                String HWID = object.getString("HomeWorkId");
                hwArray = object.getJSONArray("HW");
                for (int i = 0; i < hwArray.length(); i++) {
                    String str = hwArray.getJSONObject(i).getString("taskType");
                    int taskType = Integer.valueOf(str);
                    Log.i("GameTesting", "updateLessonHomework taskType = "+taskType);
                    if (taskType == practiceTaskType) {
                        //mark homework complete and give coins to user
                        Log.i("GameTesting", "updateLessonHomework lessonNumber = "+lessonNumber);
                        // An entry with no taskNumber throws JSONException, which ends the whole
                        // loop.
                        if (lessonNumber == hwArray.getJSONObject(i).getInt("taskNumber")) {
                            if (!hwArray.getJSONObject(i).getBoolean("taskCompleted")) {
                                int bonusCoins = hwArray.getJSONObject(i).optInt("bonusCoins");
                                Log.i("GameTesting", "updateLessonHomework bonusCoins = "+bonusCoins);
                                // 0 passes this check, and optInt gives 0 for a missing bonus, so
                                // such an entry is still marked complete.
                                if (bonusCoins >= 0) {
                                    Log.i("GameTesting", "updateLessonHomework 2. bonusCoins = "+bonusCoins);
                                    if("quizathon".equalsIgnoreCase(gameType)){
                                        Log.i("GameTesting", "updateLessonHomework PRACTICE_QUIZATHON_GAME_BONUS");
                                        databaseInterface.updateUserCoins(uid, UserEarning.EarnedVia.PRACTICE_QUIZATHON_GAME_BONUS, lessonNumber, bonusCoins, HWID);
                                    }else {
                                        Log.i("GameTesting", "updateLessonHomework PRACTICE_SPELLATHON_GAME_BONUS");
                                        databaseInterface.updateUserCoins(uid, UserEarning.EarnedVia.PRACTICE_SPELLATHON_GAME_BONUS, lessonNumber, bonusCoins, HWID);
                                    }
                                    int totalBonus;
                                    String s = Preferences.get(getApplicationContext(), "DAILY_HOMEWORK_BONUS_EARNED", "0");
                                    // A stored running total of "25" plus a bonus of 10 saves
                                    // "35".
                                    totalBonus = Integer.valueOf(s);


                                    totalBonus += hwArray.getJSONObject(i).getInt("bonusCoins");
                                    Preferences.put(getBaseContext(), "DAILY_HOMEWORK_BONUS_EARNED", String.valueOf(totalBonus));
                                    // mArray is the same array object as hwArray, so the put
                                    // changes object before it is written back as text.
                                    JSONArray mArray = object.getJSONArray("HW");
                                    mArray.getJSONObject(i).put("taskCompleted", true);
                                    Preferences.put(getBaseContext(), "DAILY_HOMEWORK", object.toString());
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

    }

    /**
     * Does the same for game homework selected by homeworkTaskType: 46 credits the spellathon
     * bonus, anything else the quizathon bonus. It runs on the worker thread started around
     * saveEarnedCoins.
     */
    public void updateHomeWorkScore() {
        String uid = UserEarning.getUserId(MultiPlayerEndActivity.this);
        DatabaseInterface databaseInterface = new DatabaseInterface(MultiPlayerEndActivity.this);
        String jsonStr = Preferences.get(getBaseContext(), "DAILY_HOMEWORK", "[]");
        try {
            JSONObject object = new JSONObject(jsonStr);
            String HWID = object.getString("HomeWorkId");
            JSONArray hwArray = object.getJSONArray("HW");
            for (int i = 0; i < hwArray.length(); i++) {
                String str = hwArray.getJSONObject(i).getString("taskType");
                int taskType = Integer.valueOf(str);
                Log.d("MemeHW", "taskType is "+taskType);
                if (taskType == homeworkTaskType) {
                    //mark homework complete and give coins to user
                    int taskNumber = hwArray.getJSONObject(i).getInt("taskNumber");
                    if (!hwArray.getJSONObject(i).getBoolean("taskCompleted")) {
                        if (hwArray.getJSONObject(i).getInt("bonusCoins") >= 0) {
                            if(taskType == 46){
                                databaseInterface.updateUserCoins(uid, UserEarning.EarnedVia.SPELLATHON_HW_BONUS, taskNumber, hwArray.getJSONObject(i).getInt("bonusCoins"), HWID);
                            }else {
                                databaseInterface.updateUserCoins(uid, UserEarning.EarnedVia.QUIZATHON_HW_BONUS, taskNumber, hwArray.getJSONObject(i).getInt("bonusCoins"), HWID);
                            }
                            int totalBonus;
                            String s = Preferences.get(getApplicationContext(), "DAILY_HOMEWORK_BONUS_EARNED", "0");
                            totalBonus = Integer.valueOf(s);

                            totalBonus += hwArray.getJSONObject(i).getInt("bonusCoins");
                            Preferences.put(getBaseContext(), "DAILY_HOMEWORK_BONUS_EARNED", String.valueOf(totalBonus));
                            JSONArray mArray = object.getJSONArray("HW");
                            mArray.getJSONObject(i).put("taskCompleted", true);
                            Preferences.put(getBaseContext(), "DAILY_HOMEWORK", object.toString());
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the challenge state off the UI thread and returns 1 only when the challenge is
     * completed with both scores present. On success it rewrites the scores, the opponent fields
     * and status, and onPostExecute redraws from them.
     */
    public class ChallengeStatusTask extends AsyncTask<Boolean, Void, Integer>{
        public boolean toShare = false;
        @Override
        public Integer doInBackground(Boolean... params) {
            int status = 0;
            // Kept in a field because onPostExecute receives only the status code.
            toShare = params[0];
            try {
                String helloCode = CAUtility.getUserHelloCode(getApplicationContext());
                String url = "getChallengeStatus";
                ArrayList<CAServerParameter> parameters = new ArrayList<>();
                parameters.add(new CAServerParameter("games", "true"));
                parameters.add(new CAServerParameter("helloCode", helloCode));
                parameters.add(new CAServerParameter("id", challengeId));
                parameters.add(new CAServerParameter("gameType", gameType));
                String response = CAServerInterface.callPHPActionSync(getApplicationContext(), url, parameters);
                JSONObject responseObject = new JSONObject(response);
                // Expects a "success" object holding the status, both scores and the opponent's
                // name, image and hello code.
                if(responseObject.has("success")) {
                    JSONObject successObject = responseObject.optJSONObject("success");
                    String challengeStatus = successObject.optString("status");
                    if("completed".equalsIgnoreCase(challengeStatus)) {
                        String myCoins = successObject.optString("my_score");
                        String playerCoins = successObject.optString("opponent_score");
                        // The opponent fields are overwritten as soon as the status is completed,
                        // even when the scores below turn out to be missing.
                        playerName = successObject.optString("opponent_name");
                        playerImage = successObject.optString("opponent_image");
                        toHelloCode = successObject.optString("opponent_helloCode", "");
                        if(CAUtility.isValidString(myCoins) && CAUtility.isValidString(playerCoins)) {
                            MultiPlayerEndActivity.this.myCoins = Long.valueOf(myCoins);
                            MultiPlayerEndActivity.this.playerCoins = Long.valueOf(playerCoins);
                            MultiPlayerEndActivity.this.status = challengeStatus;
                            status = 1;
                        }
                    }
                }
            }catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            // 0 covers a pending challenge, a missing score, a network failure and a malformed
            // response.
            return status;
        }

        @Override
        public void onPostExecute(Integer status) {
            // A completed challenge redraws the results. Otherwise, if sharing was asked for, a
            // text share chooser opens with the reminder. A completed challenge never opens the
            // chooser, even when sharing was asked for.
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            if(status == 1) {
                updateResultViews();
            } else if(toShare) {
                String shareText = buildShareText();
                String title = MultiPlayerEndActivity.this.getString(R.string.challenge_remind_share_title);
                // The chooser title is formatted with the opponent's name.
                String finalTitle = String.format(Locale.US, title, playerName);
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                try {
                    startActivity(Intent.createChooser(sharingIntent, finalTitle));
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                }
            }
        }
    }
}
