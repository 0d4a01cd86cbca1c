/*
 * Runs the matchmaking screen shown before a multiplayer word game: it fetches the game payload
 * from the server and then opens the game screen or the result screen. onCreate reads the intent
 * extras and may hand off to the power-up screen, then takes one of three paths: a friend
 * challenge (a status lookup or a challengeAFriend call), a named opponent (GameDataTask under a
 * connecting animation), or an open search over two scrolling maps that starts GameDataTask after
 * four seconds. Worker threads write shared fields such as mainJson, id, friendName and
 * toHelloCode, and the UI thread later reads them to fill the opponent card and build the launch
 * intent in startGameDelayed. backEnabled blocks the back key while a request is running, and the
 * destroyed flag and isActivityDestroyed checks stop animation loops and view updates after
 * teardown.
 */
package com.SyleNex.practice.multiplayer;

import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.landingpage.HomeworkUtility;
import com.SyleNex.practice.sangria.SangriaGameNative;
import com.SyleNex.practice.taco.JumbleBeeNative;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONObject;

public class MultiPlayerInitiateActivity extends CAActivity {
    /**
     * When false, onBackPressed returns at once and does nothing. Every server request clears it.
     * Only the failure paths and the invite dialog's NO button set it back to true, so a
     * successful match cannot be backed out of.
     */
    private boolean backEnabled = true;
    /**
     * Only one of connectionLayout and mapLayout is visible at a time: the map panel during an
     * open search, the connection panel once an opponent or a friend challenge is shown.
     * mapBackground and mapBackground2 are two map strips that scroll on their own. Child 0 of
     * each is the map itself, and later children are avatar markers that get removed on each new
     * pass.
     */
    private RelativeLayout connectionLayout, mapLayout, mapBackground, mapBackground2;
    /**
     * Window size in pixels. It turns the fractional map positions into margins and sets how far
     * the map strips and player cards slide.
     */
    private float screenWidth, screenHeight;
    private boolean singlePlayer;
    /**
     * Mode flags from the intent. random and tournament go to the game screen and change the
     * request parameters. randomOpponent means a specific opponent code was given. opponentWaiting
     * marks that this opponent's name was unknown, so the cards slide in once data arrives. replay
     * only labels failure analytics.
     */
    private boolean random, tournament, randomOpponent, opponentWaiting, replay;
    private int org;
    /**
     * Passed to the game screen only for games that are not friend challenges.
     */
    private int wonTicket;
    /**
     * Sent as the "type" parameter of challengeAFriend; keeps "invite" unless the intent supplies
     * another value.
     */
    private String type = "invite";
    private boolean homework;
    private String tournamentId, lobbyId;
    /**
     * Set in onDestroy. The map scroll and avatar chains check it so their recursive calls stop
     * after teardown.
     */
    private boolean destroyed;
    /**
     * Set when a new friend challenge starts without a known friend name, so the player cards
     * slide in only after challengeAFriend returns the name.
     */
    private boolean friendChallenge, shouldSlideIn;
    /**
     * gold and proUser hold "true" or "false" strings that updateProBadges compares without regard
     * to case. Server replies overwrite them from the isGold and isPro booleans.
     */
    private String myName, friendName, friendImage, friendRank, friendCity, country, gold;
    /**
     * toHelloCode is the opponent's code. GameDataTask and ChallengeStatusTask overwrite it from
     * their replies, and startGameDelayed pushes it to the front of the recent-players list for
     * friend challenges.
     */
    private String id, contentId, challengeId, createdAt, toHelloCode="", proUser;
    private String powerUpsData;
    /**
     * -1 means the game is not part of a lesson. A positive value enables the power-up bypass
     * check, adds the lessonNumber request parameter, sets LessonGame analytics to "true", and
     * shows the unavailable dialog instead of a toast when GameDataTask fails.
     */
    private int lessonNumber = -1;
    /**
     * powerUpsTickets and powerUpsData come from the intent and are sent unchanged with every
     * server request this screen makes.
     */
    private int powerUpsTickets;
    /**
     * mapSound loops during the open search and connectionSound plays once at the connection
     * animation. releaseMediaPlayers releases both on stop, on destroy and just before the game
     * starts.
     */
    private MediaPlayer mapSound, connectionSound;
    /**
     * Folder where the sound archive is unpacked; playConnectionSound and downloadSoundFiles look
     * for their files here.
     */
    private String gameFilesPath;
    /**
     * When "spellathon", the screen uses a different background, tints the map pegs, and the
     * unavailable dialog opens a different single-player game.
     */
    private String gameType = "spellathon";
    /**
     * Read from a preference with default "1" and sent as is_max_coin_user on every request.
     */
    private String maxCoinUser = "0";

    /**
     * Default game payload, a player block plus a question list. Each successful server reply
     * replaces it with its whole success object, and startGameDelayed passes it as the "mainJson"
     * extra.
     */
    private String mainJson = "{\"player\":{\"name\":\"Sample Player\",\"image\":\"https://images.example/profile_image/sample_player.jpeg\",\"rank\":\"12345\",\"location\":\"Jaipur, Rajasthan\",\"time\":{\"HIND2813798\":{\"time\":3,\"response\":\"has\"},\"HIND2868262\":{\"time\":5,\"response\":\"are\"},\"HIND2918718\":{\"time\":2,\"response\":\"She's is\"},\"HIND2921474\":{\"time\":6,\"response\":\"They're\"},\"HIND2953467\":{\"time\":4,\"response\":\"He don't\"},\"HIND2967252\":{\"time\":5,\"response\":\"isn't\"},\"HIND2971872\":{\"time\":7,\"response\":\"I'm not\"},\"HIND3014949\":{\"time\":7,\"response\":\"Good afternoon.\"},\"HIND3131013\":{\"time\":1,\"response\":\"speak\"},\"HIND3143635\":{\"time\":1,\"response\":\"We speak English.\"}}},\"questions\":[{\"question_id\":\"HIND2813798\",\"question\":\"\\u0909\\u092a\\u092f\\u0941\\u0915\\u094d\\u0924 \\u0936\\u092c\\u094d\\u0926 \\u091a\\u0941\\u0928\\u0915\\u0930 \\u0930\\u093f\\u0915\\u094d\\u0924 \\u0938\\u094d\\u0925\\u093e\\u0928 \\u092d\\u0930\\u093f\\u092f\\u0947. My name _____ Abhishek.\",\"right_answer\":\"is\",\"option_1\":\"am\",\"option_2\":\"has\",\"option_3\":\"is the\",\"time\":10,\"coins\":10},{\"question_id\":\"HIND2868262\",\"question\":\"\\u0909\\u092a\\u092f\\u0941\\u0915\\u094d\\u0924 \\u0936\\u092c\\u094d\\u0926 \\u091a\\u0941\\u0928\\u093f\\u090f. You _____ from India.\",\"right_answer\":\"are\",\"option_1\":\"am\",\"option_2\":\"is\",\"option_3\":\"are come\",\"time\":10,\"coins\":20},{\"question_id\":\"HIND2918718\",\"question\":\"\\u0909\\u092a\\u092f\\u0941\\u0915\\u094d\\u0924 \\u0936\\u092c\\u094d\\u0926 \\u091a\\u0941\\u0928\\u093f\\u090f. _____ from England, she is British.\",\"right_answer\":\"She's\",\"option_1\":\"She's is\",\"option_2\":\"She'm\",\"option_3\":\"She're\",\"time\":10,\"coins\":10},{\"question_id\":\"HIND2921474\",\"question\":\"\\u0909\\u092a\\u092f\\u0941\\u0915\\u094d\\u0924 \\u0936\\u092c\\u094d\\u0926 \\u091a\\u0941\\u0928\\u093f\\u090f. _____ Chinese.\",\"right_answer\":\"They're\",\"option_1\":\"They're are\",\"option_2\":\"They's\",\"option_3\":\"Their\",\"time\":10,\"coins\":30},{\"question_id\":\"HIND2953467\",\"question\":\"\\u0909\\u092a\\u092f\\u0941\\u0915\\u094d\\u0924 \\u0936\\u092c\\u094d\\u0926 \\u091a\\u0941\\u0928\\u0915\\u0930, \\u0930\\u093f\\u0915\\u094d\\u0924 \\u0938\\u094d\\u0925\\u093e\\u0928 \\u092d\\u0930\\u093f\\u092f\\u0947. Sachin is not from America. _____ American.\",\"right_answer\":\"He is not\",\"option_1\":\"He not\",\"option_2\":\"He's not is\",\"option_3\":\"He don't\",\"time\":10,\"coins\":20},{\"question_id\":\"HIND2967252\",\"question\":\"\\u0909\\u092a\\u092f\\u0941\\u0915\\u094d\\u0924 \\u0936\\u092c\\u094d\\u0926 \\u091a\\u0941\\u0928\\u0915\\u0930, \\u0930\\u093f\\u0915\\u094d\\u0924 \\u0938\\u094d\\u0925\\u093e\\u0928 \\u092d\\u0930\\u093f\\u092f\\u0947. My name _____ Pooja.\",\"right_answer\":\"isn't\",\"option_1\":\"is not is\",\"option_2\":\"isn't not\",\"time\":15,\"coins\":10},{\"question_id\":\"HIND2971872\",\"question\":\"\\u0909\\u092a\\u092f\\u0941\\u0915\\u094d\\u0924 \\u0936\\u092c\\u094d\\u0926 \\u091a\\u0941\\u0928\\u0915\\u0930, \\u0930\\u093f\\u0915\\u094d\\u0924 \\u0938\\u094d\\u0925\\u093e\\u0928 \\u092d\\u0930\\u093f\\u092f\\u0947. _____ Ravi.\",\"right_answer\":\"I'm not\",\"option_1\":\"I isn't\",\"option_2\":\"I amn't\",\"time\":5,\"coins\":30},{\"question_id\":\"HIND3014949\",\"question\":\"<left>\\u0906\\u092a \\u0938\\u0941\\u092c\\u0939 \\u0915\\u0947 9 \\u092c\\u091c\\u0947 \\u0915\\u093f\\u0938 \\u0917\\u094d\\u0930\\u0940\\u091f\\u093f\\u0902\\u0917 \\u0915\\u093e \\u092a\\u094d\\u0930\\u092f\\u094b\\u0917 \\u0915\\u0930\\u0947\\u0902\\u0917\\u0947?<\\/left>  <right><\\/right>\",\"right_answer\":\"Good morning.\",\"option_1\":\"Good afternoon.\",\"option_2\":\"Good evening.\",\"option_3\":\"Good night.\",\"time\":10,\"coins\":10},{\"question_id\":\"HIND3131013\",\"question\":\"\\u0909\\u092a\\u092f\\u0941\\u0915\\u094d\\u0924 \\u0936\\u092c\\u094d\\u0926 \\u091a\\u0941\\u0928\\u093f\\u090f. I don't _____ English.\",\"right_answer\":\"speak\",\"option_1\":\"am speak\",\"option_2\":\"is speak\",\"option_3\":\"speaks\",\"time\":10,\"coins\":10},{\"question_id\":\"HIND3143635\",\"question\":\"<left><\\/left> \\u0939\\u092e \\u0905\\u0902\\u0917\\u094d\\u0930\\u0947\\u091c\\u093c\\u0940 \\u092c\\u094b\\u0932\\u0924\\u0947 \\u0939\\u0948\\u0902. <right>\\u0915\\u093e \\u0905\\u0902\\u0917\\u094d\\u0930\\u0947\\u091c\\u093c\\u0940 \\u092e\\u0947\\u0902 \\u0938\\u0939\\u0940 \\u0905\\u0928\\u0941\\u0935\\u093e\\u0926 \\u091a\\u0941\\u0928\\u093f\\u090f. (1 \\u0935\\u093f\\u0915\\u0932\\u094d\\u092a \\u091a\\u0941\\u0928\\u093f\\u090f)<\\/right>\",\"right_answer\":\"We speak English.\",\"option_1\":\"You speak English.\",\"option_2\":\"He speaks English.\",\"option_3\":\"I speak English.\",\"time\":10,\"coins\":10}]}";

    /**
     * Each pair is {x, y} as a fraction of screen width and height. For example, {.6f, .4f} on a
     * 1080x1920 window gives a left margin of 648 and a top margin of 768. The nine pairs give
     * nine markers per pass on the first map strip.
     */
    private float[][] mapPositions = new float[][]{{.5f, .5f}, {.6f, .4f}, {.7f, .3f}, {.7f, .5f}, {.4f, .3f}, {.2f, .45f}, {.4f, .4f}, {.9f, .35f}, {.3f, .65f}};
    /**
     * Index of the next marker position on the first strip. startMapScroll resets it to 0 at each
     * looping pass.
     */
    private int mapAvatarIndex = 0;
    /**
     * False only during the first scroll pass, which slides the map from its resting place off to
     * the left. After that every pass enters from the right edge.
     */
    private boolean mapScrolled = false;

    /**
     * Five marker positions, in the same fractional form, for the second map strip.
     */
    private float[][] mapPositionsTwo = new float[][]{{.4f, .4f}, {.5f, .34f}, {.1f, .6f}, {.5f, .5f}, {.8f, .26f}};

    /**
     * Nine avatar drawables picked at random for map markers. The first strip picks from all nine,
     * the second only from the first six.
     */
    private int[] avatarImages = new int[]{R.drawable.avatar_m_college, R.drawable.avatar_m_retired, R.drawable.avatar_m_working, R.drawable.avatar_m_school, R.drawable.avatar_f_college,
            R.drawable.avatar_f_working, R.drawable.avatar_f_housewife, R.drawable.avatar_f_retired, R.drawable.avatar_f_school};

    private int mapAvatarIndexTwo = 0;
    /**
     * Pixel scale used to size images, e.g. 40 dp at density 2.0 becomes an 80-pixel override.
     */
    private float density;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_multiplayer_initiate);
        connectionLayout = (RelativeLayout) findViewById(R.id.connectionLayout);
        mapLayout = (RelativeLayout) findViewById(R.id.mapLayout);
        mapBackground = (RelativeLayout) findViewById(R.id.mapBG);
        mapBackground2 = (RelativeLayout) findViewById(R.id.mapBG2);

        // Metrics of the default display give the pixel width and height used in all map and slide
        // math.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        density = getResources().getDisplayMetrics().density;

        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;

        // The folder is shared with downloadSoundFiles, which unpacks game_sound.zip here.
        gameFilesPath = getFilesDir()+"/MultiPlayerGame/";

        // With no extras every field keeps its default, so the screen falls through to the open
        // map search.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            org = bundle.getInt("org");
            lessonNumber = bundle.getInt("lessonNumber", lessonNumber);
            // Power-ups are shown unless isByPass is false or the lesson is within the bypass
            // limit. For example, lesson 3 with the default limit of 5 gives 3 <= 5 and skips
            // power-ups, while lesson 7 shows them.
            boolean showPowerups = bundle.getBoolean("isByPass", true);
            if (lessonNumber > 0 && showPowerups) {
                int lessonBypass = Preferences.get(getApplicationContext(), "LESSON_MULTIPLAYER_POWER_UP", 5);
                if (lessonNumber <= lessonBypass)
                    showPowerups = false;
            }

            // Hands the same extras to the power-up screen and finishes. The return skips the rest
            // of onCreate, so none of the views below get set up.
            if (showPowerups) {
                Intent intent = new Intent(MultiPlayerInitiateActivity.this, PowerUpSelectionActivity.class);
                Bundle bundle1 = getIntent().getExtras();
                intent.putExtras(bundle1);
                startActivity(intent);
                finish();
                return;
            }

            // These extras are read only on the path that stays on this screen.
            replay = bundle.getBoolean("replay");
            powerUpsTickets = bundle.getInt("powerUpsTickets");
            powerUpsData = bundle.getString("powerUpsData");
            gameType = bundle.getString("gameType", gameType);
            friendChallenge = bundle.getBoolean("isFriendChallenge");
            challengeId = bundle.getString("challengeId");
            toHelloCode =bundle.getString("toHelloCode");
            friendImage = bundle.getString("image");
            friendName = bundle.getString("name");
            friendCity = bundle.getString("city");
            country = bundle.getString("country");
            singlePlayer = bundle.getBoolean("isSinglePlayer", singlePlayer);
            type = bundle.getString("type", type);
            random = bundle.getBoolean("isRandom", random);
            randomOpponent = bundle.getBoolean("isRandomOpponent", randomOpponent);
            wonTicket = bundle.getInt("wonTicket");
            tournament = bundle.getBoolean("isTournament");
            tournamentId = bundle.getString("tournamentId");
            id = bundle.getString("id");
            homework = bundle.getBoolean("isHomework");
            proUser = bundle.getString("proUser", "false");
            gold = bundle.getString("isGold", "false");
        }
        // Shows badges from the intent's proUser and gold before any reply arrives; server replies
        // call it again with fresh values.
        updateProBadges();

        // Spellathon games use a gradient background in place of the background image.
        if ("spellathon".equalsIgnoreCase(gameType)) {
            final View background = findViewById(R.id.parentView);
            background.setBackgroundResource(R.drawable.gradient_challenge_theme_2);
            final View bgImage = findViewById(R.id.bgImage);
            bgImage.setVisibility(View.GONE);
        }

        // The stored first name is cut to its first word and camel-cased. An absent or empty value
        // ends as "UnKnown", so the card is never blank.
        myName = Preferences.get(this, "USER_FIRSTNAME", "");
        if (CAUtility.isValidString(myName)) {
            String[] splitName = myName.split(" ");
            if (splitName != null && splitName.length > 0) {
                myName = splitName[0];
            }
            myName = CAUtility.toCamelCase(myName);
        }

        if ("".equalsIgnoreCase(myName)) {
            myName = "UnKnown";
        }

        // Runs off the main thread because loadUserAvatar blocks on Glide's submit().get(); it
        // posts its own result back to the UI thread. Any failure is only logged, and the layout's
        // default image stays.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadUserAvatar();
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn)
                        e.printStackTrace();
                }
            }
        }).start();

        // Builds "city, state, country", using the server city when the local one is missing and
        // the time-zone country when no country is stored. For example, city "Pune", no state and
        // country "India" give "Pune, India".
        String cityName = Preferences.get(getApplicationContext(), "LOCATION_CITY", "");
        String stateName = Preferences.get(getApplicationContext(), "LOCATION_STATE", "");
        String countryName = Preferences.get(getApplicationContext(), "LOCATION_COUNTRY", "");

        if (!CAUtility.isValidString(cityName)) {
            cityName = Preferences.get(getApplicationContext(), "LOCATION_CITY_SERVER", "");
        }
        String location = "";

        if (CAUtility.isValidString(cityName))
            location = location + cityName;
        if (CAUtility.isValidString(stateName)) {
            if (CAUtility.isValidString(location))
                location = location + ", " + stateName;
            else
                location = stateName;
        }
        if (!CAUtility.isValidString(countryName))
            countryName = CAUtility.getCountry(TimeZone.getDefault());
        if (CAUtility.isValidString(countryName)) {
            if (CAUtility.isValidString(location))
                location = location + ", " + countryName;
            else
                location = countryName;
        }
        // The combined string only decides whether the location row is visible; the text set on it
        // is cityName.
        if (CAUtility.isValidString(location))
            ((TextView) findViewById(R.id.myLocation)).setText(cityName);
        else
            findViewById(R.id.myLocationLayout).setVisibility(View.GONE);

        // Missing average score hides the rank line rather than showing an empty label.
        String myRank = Preferences.get(getApplicationContext(), "MULTIPLAYER_USER_GAME_AVG_SCORE", "");
        if (CAUtility.isValidString(myRank))
            ((TextView) findViewById(R.id.myRank)).setText("Avg points: " + myRank);
        else
            findViewById(R.id.myRank).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.myNameText)).setText(myName);

        // Applies the condensed sans-serif face to every TextView under parentView.
        Typeface mFontMedium = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        CAUtility.setFontToAllTextView(this, findViewById(R.id.parentView), mFontMedium);

        // Cached here so every request in this screen sends the same value.
        maxCoinUser = Preferences.get(this, "IS_CHALLENGE_GAME_COINS_MAX", "1");

        // With a challengeId the screen reopens an existing challenge: it plays the intro and asks
        // for its status. Without one it creates a new challenge through challengeFriend.
        if (friendChallenge) {
            if (CAUtility.isValidString(challengeId)) {
                showFriendChallengeIntro();
                startChallengeStatusTask();
            } else {
                // When the friend's name is already known, the card is filled and the connecting
                // animation starts at once. Otherwise the intro plays and the cards slide in after
                // the server replies.
                if (CAUtility.isValidString(friendName)) {
                    TextView nameText = (TextView) findViewById(R.id.friendName);
                    nameText.setText(friendName);
                    findViewById(R.id.friendName).setVisibility(View.VISIBLE);
                    findViewById(R.id.friendRank).setVisibility(View.GONE);

                    // Appends the country to the city. A result of two characters or fewer hides
                    // the row, e.g. a lone country "IN" stays hidden.
                    if (CAUtility.isValidString(country)) {
                        if (CAUtility.isValidString(friendCity))
                            friendCity = friendCity + ", " + country;
                        else
                            friendCity = country;
                    }

                    if (!CAUtility.isValidString(friendCity) || friendCity.length() <= 2)
                        findViewById(R.id.friendLocationLayout).setVisibility(View.GONE);
                    else {
                        findViewById(R.id.friendLocationLayout).setVisibility(View.VISIBLE);
                        TextView cityText = (TextView) findViewById(R.id.friendLocation);
                        cityText.setText(friendCity);
                    }

                    // Glide refuses to load into a destroyed activity, so setup stops here.
                    if (CAUtility.isActivityDestroyed(MultiPlayerInitiateActivity.this)) {
                        return;
                    }

                    // Names starting with "avatar_" are looked up as drawable resources by name,
                    // and anything else is loaded as a URL or path. getIdentifier gives 0 for an
                    // unknown name, and then no image is loaded.
                    if (CAUtility.isValidString(friendImage)) {
                        friendImage = CAUtility.getNewNameForOldAVatars(friendImage);
                        if (friendImage.startsWith("avatar_")) {
                            int resId = getResources().getIdentifier(friendImage, "drawable", getPackageName());
                            if (resId > 0) {
                                Glide.with(MultiPlayerInitiateActivity.this)
                                        .load(resId)
                                        .thumbnail(0.1f)
                                        .override((int) (40 * density))
                                        .apply(RequestOptions.circleCropTransform())
                                        .into((ImageView) findViewById(R.id.friendImageLogo));
                            }
                        } else {
                            Glide.with(MultiPlayerInitiateActivity.this)
                                    .load(friendImage)
                                    .thumbnail(0.1f)
                                    .override((int) (40 * density))
                                    .apply(RequestOptions.circleCropTransform())
                                    .into((ImageView) findViewById(R.id.friendImageLogo));
                        }
                    }
                    // Because friendChallenge is true, the animation does not schedule the game
                    // start; challengeFriend starts it after its reply.
                    showConnectingAnimation();
                } else {
                    shouldSlideIn = true;
                    showFriendChallengeIntro();
                }
                // Runs in both sub-branches; it is the only place the new challenge is created on
                // the server.
                challengeFriend();
            }
        } else if (randomOpponent) {
            if (CAUtility.isValidString(friendName)) {
                TextView nameText = (TextView) findViewById(R.id.friendName);
                nameText.setText(friendName);
                findViewById(R.id.friendName).setVisibility(View.VISIBLE);
                findViewById(R.id.friendRank).setVisibility(View.GONE);

                if (CAUtility.isValidString(country)) {
                    if (CAUtility.isValidString(friendCity))
                        friendCity = friendCity + ", " + country;
                    else
                        friendCity = country;
                }

                if (!CAUtility.isValidString(friendCity) || friendCity.length() <= 2)
                    findViewById(R.id.friendLocationLayout).setVisibility(View.GONE);
                else {
                    findViewById(R.id.friendLocationLayout).setVisibility(View.VISIBLE);
                    TextView cityText = (TextView) findViewById(R.id.friendLocation);
                    cityText.setText(friendCity);
                }

                if (CAUtility.isActivityDestroyed(MultiPlayerInitiateActivity.this)) {
                    return;
                }

                if (CAUtility.isValidString(friendImage)) {
                    friendImage = CAUtility.getNewNameForOldAVatars(friendImage);
                    if (friendImage.startsWith("avatar_")) {
                        int resId = getResources().getIdentifier(friendImage, "drawable", getPackageName());
                        if (resId > 0) {
                            Glide.with(MultiPlayerInitiateActivity.this)
                                    .load(resId)
                                    .thumbnail(0.1f)
                                    .override((int) (40 * density))
                                    .apply(RequestOptions.circleCropTransform())
                                    .into((ImageView) findViewById(R.id.friendImageLogo));
                        }
                    } else {
                        Glide.with(MultiPlayerInitiateActivity.this)
                                .load(friendImage)
                                .thumbnail(0.1f)
                                .override((int) (40 * density))
                                .apply(RequestOptions.circleCropTransform())
                                .into((ImageView) findViewById(R.id.friendImageLogo));
                    }
                }
                // The connecting animation is already visible here, so onPostExecute waits only
                // 2000 ms before starting.
                showConnectingAnimation();
                new GameDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // The opponent is unknown, so onPostExecute slides the cards in and waits 3000 ms.
                opponentWaiting = true;
                showFriendChallengeIntro();
                new GameDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            // Open search: the two map strips load, the map sound loops, markers and scrolling
            // start, the second strip's markers begin after 2000 ms, and the server search begins
            // after 4000 ms.
            ImageView mapImageView1 = (ImageView) findViewById(R.id.mapImage1);
            ImageView mapImageView2 = (ImageView) findViewById(R.id.mapImage2);
            Glide.with(this)
                    .load(R.drawable.map_1)
                    .into(mapImageView1);
            Glide.with(this)
                    .load(R.drawable.map_2)
                    .into(mapImageView2);
            playMapSound();
            addPlayerAvatarToMap();
            startMapScroll();
            startSecondMapScroll();
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    addAvatarToMapTwo();
                }
            }, 2000);
            scheduleOpponentSearch();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        // Blocks the back key while a request is in flight.
        if (!backEnabled)
            return;
        // Any exception from the default back handling falls back to finish() so the screen still
        // closes.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
            finish();
        }
        // Reverse slide, matching the forward transition used when this screen opens the next one.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Sounds are released before the flag is set; the flag then stops the map animation chains
        // at their next step.
        releaseMediaPlayers();

        destroyed = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Sounds stop when the screen leaves view and are not restarted when it returns.
        releaseMediaPlayers();
    }

    /**
     * Creates a new friend challenge. On a worker thread it calls challengeAFriend, stores the
     * reply in the shared fields, downloads sounds, then fills the opponent card on the UI thread
     * and starts the game 3000 ms later. Any failure re-enables back, logs analytics, shows a
     * toast and backs out. Offline, it shows a toast only and the screen stays open.
     */
    private void challengeFriend() {
        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Kept as the toast text when the server sends no error message.
                    String errorMessage = "Unable to connect with Hello English Server.";
                    boolean result = false;
                    try {
                        // Set on the worker thread at the start, so the back key is ignored until
                        // the request ends.
                        backEnabled = false;
                        String myHelloCode = CAUtility.getUserHelloCode(getApplicationContext());
                        ArrayList<CAServerParameter> parameters = new ArrayList<>();
                        parameters.add(new CAServerParameter("games", "true"));
                        parameters.add(new CAServerParameter("from", myHelloCode));
                        parameters.add(new CAServerParameter("to", toHelloCode));
                        parameters.add(new CAServerParameter("type", type));
                        parameters.add(new CAServerParameter("is_max_coin_user", maxCoinUser));
                        parameters.add(new CAServerParameter("gameType", gameType));
                        parameters.add(new CAServerParameter("powerUpsTickets", powerUpsTickets+""));
                        parameters.add(new CAServerParameter("powerUpsData", powerUpsData));

                        // Blocking call. A reply that is not valid JSON throws into the catch
                        // below and is handled as a failure.
                        String response = CAServerInterface.callPHPActionSync(getApplicationContext(), "challengeAFriend", parameters);
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("success")) {
                            JSONObject jsonObject2 = jsonObject.optJSONObject("success");
                            // The whole success object becomes the game payload handed to the game
                            // screen.
                            mainJson = jsonObject2.toString();
                            id = jsonObject2.optString("id");
                            contentId = jsonObject2.optString("content_id");
                            challengeId = jsonObject2.optString("challengeId");
                            // A reply without a player object makes the next line throw; the catch
                            // turns that into the failure path.
                            JSONObject playerObj = jsonObject2.optJSONObject("player");
                            friendName = playerObj.optString("name");
                            friendImage = playerObj.optString("image");
                            friendRank = playerObj.optString("rank");
                            // The boolean flags become "true"/"false" strings for updateProBadges.
                            proUser = playerObj.optBoolean("isPro") ? "true" : "false";
                            gold = playerObj.optBoolean("isGold") ? "true" : "false";
                            friendCity = playerObj.optString("location");
                            // Keeps only the first word, camel-cased, to match how the player's
                            // own name is shown.
                            if (CAUtility.isValidString(friendName)) {
                                String[] splitName = friendName.split(" ");
                                if (splitName != null && splitName.length > 0) {
                                    friendName = splitName[0];
                                }
                                friendName = CAUtility.toCamelCase(friendName);
                            }

                            // Runs on this worker thread and blocks until any needed sound archive
                            // is fetched and unpacked, before success is reported.
                            downloadSoundFiles();
                            result = true;
                            // View work is posted to the UI thread, after all shared fields have
                            // been written above.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateProBadges();
                                    TextView nameText = (TextView) findViewById(R.id.friendName);
                                    nameText.setText(friendName);
                                    findViewById(R.id.friendName).setVisibility(View.VISIBLE);

                                    // Stops before Glide, which cannot load into a destroyed
                                    // activity.
                                    if (CAUtility.isActivityDestroyed(MultiPlayerInitiateActivity.this)) {
                                        return;
                                    }

                                    if (CAUtility.isValidString(friendImage)) {
                                        friendImage = CAUtility.getNewNameForOldAVatars(friendImage);
                                        if (friendImage.startsWith("avatar_")) {
                                            int resId = getResources().getIdentifier(friendImage, "drawable", getPackageName());
                                            if (resId > 0) {
                                                Glide.with(MultiPlayerInitiateActivity.this)
                                                        .load(resId)
                                                        .thumbnail(0.1f)
                                                        .override((int) (40 * density))
                                                        .apply(RequestOptions.circleCropTransform())
                                                        .into((ImageView) findViewById(R.id.friendImageLogo));
                                            }
                                        } else {
                                            Glide.with(MultiPlayerInitiateActivity.this)
                                                    .load(friendImage)
                                                    .thumbnail(0.1f)
                                                    .override((int) (40 * density))
                                                    .apply(RequestOptions.circleCropTransform())
                                                    .into((ImageView) findViewById(R.id.friendImageLogo));
                                        }
                                    }

                                    // The friend has not joined yet, unlike the "Connected" label
                                    // used by the other flows.
                                    TextView statusText = (TextView) findViewById(R.id.friendStatus);
                                    statusText.setText("Waiting to join");

                                    if (!CAUtility.isValidString(friendRank))
                                        findViewById(R.id.friendRank).setVisibility(View.GONE);
                                    else {
                                        findViewById(R.id.friendRank).setVisibility(View.VISIBLE);
                                        TextView rankText = (TextView) findViewById(R.id.friendRank);
                                        rankText.setText(friendRank);
                                    }

                                    // Hides locations of two characters or fewer as well as empty
                                    // ones.
                                    if (!CAUtility.isValidString(friendCity) || friendCity.length() <= 2)
                                        findViewById(R.id.friendLocationLayout).setVisibility(View.GONE);
                                    else {
                                        findViewById(R.id.friendLocationLayout).setVisibility(View.VISIBLE);
                                        TextView cityText = (TextView) findViewById(R.id.friendLocation);
                                        cityText.setText(friendCity);
                                    }

                                    // Set only when the name was unknown at start, so the cards
                                    // were never slid in.
                                    if (shouldSlideIn) {
                                        slideInPlayers();
                                    }

                                    try {
                                        CAUtility.event(MultiPlayerInitiateActivity.this, "Challengedfriend", null);
                                        CAAnalyticsUtility.sendEvent("Multiplayer Challenge", "Challengedfriend", "Challengedfriend");
                                    } catch (Exception e) {
                                        if (CAUtility.isDebugModeOn)
                                            e.printStackTrace();
                                    }

                                    // Gives the card and badge updates three seconds on screen
                                    // before the game opens.
                                    startGameDelayed(3000);
                                }
                            });
                        } else if (jsonObject.has("error")) {
                            // The error may be an object with a "text" field or a plain string;
                            // both forms are read.
                            String error = "";
                            if (jsonObject.optJSONObject("error") != null) {
                                error = jsonObject.optJSONObject("error").optString("text");
                            } else {
                                error = jsonObject.optString("error");
                            }
                            if (CAUtility.isValidString(error))
                                errorMessage = error;
                        }
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn)
                            e.printStackTrace();
                    }

                    // Both a parse failure and an error reply land here. Back is re-enabled first,
                    // so the onPostExecute-style onBackPressed below actually closes the screen.
                    if (!result) {
                        backEnabled = true;
                        final String errorMsg = errorMessage;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    HashMap<String, String> eventData = new HashMap<String, String>();
                                    eventData.put("Error", errorMsg);
                                    eventData.put("LessonGame", lessonNumber > 0 ? "true" : "false");
                                    // Level is the current day from DailyTask, matching the
                                    // User_Level sent by GameDataTask.
                                    eventData.put("Level", "" + new DailyTask(MultiPlayerInitiateActivity.this).getCurrentDay());
                                    eventData.put("Lang", Defaults.getInstance(CAApplication.getApplication()).fromLanguage);
                                    if (replay)
                                        eventData.put("GameMode", "replay");
                                    else
                                        eventData.put("GameMode", "normal");
                                    eventData.put("GameType", "friendChallenge");
                                    CAUtility.event(MultiPlayerInitiateActivity.this, "OpponentSearchFail", eventData);
                                    CAAnalyticsUtility.sendEvent("Multiplayer Challenge", "OpponentSearchFail", eventData.toString());
                                } catch (Exception e) {
                                    if (CAUtility.isDebugModeOn)
                                        e.printStackTrace();
                                }

                                // Falls back to a generic message only when errorMsg is empty; it
                                // is normally preset.
                                if (CAUtility.isValidString(errorMsg))
                                    CAUtility.showToast(MultiPlayerInitiateActivity.this, errorMsg);
                                else
                                    CAUtility.showToast(MultiPlayerInitiateActivity.this, "Error, Please try again");
                                onBackPressed();
                            }
                        });
                    }
                }
            }).start();
        } else {
            CAUtility.showToast(this, getString(R.string.network_error_1));
        }
    }

    /**
     * Looks up an existing challenge by challengeId. Back is disabled only when the request
     * actually starts; offline, a toast is shown and back stays enabled.
     */
    private void startChallengeStatusTask() {
        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            backEnabled = false;
            new ChallengeStatusTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            CAUtility.showToast(this, getString(R.string.network_error_1));
        }
    }

    /**
     * The delay lets the map animation run for four seconds before the blocking search is sent.
     */
    private void scheduleOpponentSearch() {
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                new GameDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }, 4000);
    }

    /**
     * After `time` ms this stops the sounds, builds the game intent from the shared fields and
     * opens MultiPlayerActivity with request code 1. It finishes this screen 3000 ms later. Friend
     * challenges add status and challengeId and update the recent-players list; other modes add
     * wonTicket instead.
     */
    private void startGameDelayed(long time) {
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                // Sounds must stop before the game screen starts its own audio.
                releaseMediaPlayers();

                if (CAUtility.isActivityDestroyed(MultiPlayerInitiateActivity.this)) {
                    return;
                }

                Intent intent = new Intent(MultiPlayerInitiateActivity.this, MultiPlayerActivity.class);
                intent.putExtra("myName", myName);
                intent.putExtra("playerName", friendName);
                intent.putExtra("playerImage", friendImage);
                intent.putExtra("mainJson", mainJson);
                intent.putExtra("id", id);
                intent.putExtra("contentId", contentId);
                intent.putExtra("toHelloCode", toHelloCode);
                intent.putExtra("isRandom", random);
                intent.putExtra("isTournament", tournament);
                intent.putExtra("tournamentId", tournamentId);
                intent.putExtra("powerUpsData", powerUpsData);
                intent.putExtra("isHomework", homework);
                intent.putExtra("org", org);
                // Every friend-challenge game is marked "pending_opponent", since the friend has
                // not played yet.
                if (friendChallenge) {
                    intent.putExtra("status", "pending_opponent");
                    if (CAUtility.isValidString(challengeId))
                        intent.putExtra("challengeId", challengeId);
                    if (CAUtility.isValidString(toHelloCode)) {
                        // Keeps a most-recent-first list of up to 20 opponent codes. For example,
                        // [B, A, C] with code A loses A to become [B, C], then gets A at the front
                        // as [A, B, C]. A 21st entry is trimmed so only the first 20 are kept.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // A missing or unreadable saved list starts over as an empty list.
                                ArrayList<String> recentPlayerHelloCodes = null;
                                try {
                                    recentPlayerHelloCodes = (ArrayList<String>) CAUtility.getObject(MultiPlayerInitiateActivity.this, "gameRecentList");
                                } catch (Exception e) {
                                    if (CAUtility.isDebugModeOn)
                                        e.printStackTrace();
                                }
                                if (recentPlayerHelloCodes == null) {
                                    recentPlayerHelloCodes = new ArrayList<>();
                                }
                                if (recentPlayerHelloCodes.contains(toHelloCode))
                                    recentPlayerHelloCodes.remove(toHelloCode);

                                // Both branches put the code at the front; the size test only
                                // separates the empty-list case.
                                if (recentPlayerHelloCodes.size() >= 1)
                                    recentPlayerHelloCodes.add(0, toHelloCode);
                                else
                                    recentPlayerHelloCodes.add(toHelloCode);

                                if (recentPlayerHelloCodes.size() > 20) {
                                    ArrayList<String> recentPlayerHelloCodes20 = new ArrayList<>();
                                    for (int i = 0; i < 20; i++) {
                                        recentPlayerHelloCodes20.add(recentPlayerHelloCodes.get(i));
                                    }
                                    recentPlayerHelloCodes = recentPlayerHelloCodes20;
                                }

                                CAUtility.saveObject(getApplicationContext(), recentPlayerHelloCodes, "gameRecentList");
                            }
                        }).start();
                    }
                } else {
                    intent.putExtra("wonTicket", wonTicket);
                }

                intent.putExtra("isSinglePlayer", singlePlayer);
                intent.putExtra("gameType", gameType);
                intent.putExtra("isFriendChallenge", friendChallenge);
                intent.putExtra("lessonNumber", lessonNumber);
                // Shares the two avatar views with transition names "myImage" and "playerImage"
                // for the scene transition.
                if (CAUtility.isLollipop()) {
                    Pair<View, String> pair1 = Pair.create(findViewById(R.id.myImageLogo), "myImage");
                    Pair<View, String> pair2 = Pair.create(findViewById(R.id.friendImageLogo), "playerImage");
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(MultiPlayerInitiateActivity.this, pair1, pair2);
                    startActivityForResult(intent, 1, options.toBundle());
                } else {
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }

                // Finishes this screen a little later so the transition can run; onActivityResult
                // also finishes it.
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (CAUtility.isActivityDestroyed(MultiPlayerInitiateActivity.this))
                            return;
                        finish();
                    }
                }, 3000);
            }
        }, time);
    }

    /**
     * Plays the connect sequence: the center circle scales in over 300 ms, then line1 widens over
     * 300 ms, then both cards slide in from opposite edges over 200 ms while the center pulses and
     * the connection sound plays. The two light overlays fade in opposite phase with no end.
     */
    private void showConnectingAnimation() {

        try {
            // mapSound is null outside the open-search flow; the exception that causes is caught.
            // Otherwise the map loop is turned down to 0.2 under the connection sound.
            mapSound.setVolume(0.2f, 0.2f);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
        connectionLayout.setVisibility(View.VISIBLE);
        mapLayout.setVisibility(View.GONE);

        final View line1 = findViewById(R.id.line1);
        final RelativeLayout circle = (RelativeLayout) findViewById(R.id.centerCircleContianer);
        final RelativeLayout centerCicle = (RelativeLayout) findViewById(R.id.centerCircle);
        final LinearLayout myLayout = (LinearLayout) findViewById(R.id.myLayout);
        final LinearLayout friendLayout = (LinearLayout) findViewById(R.id.friendLayout);
        final View light1 = findViewById(R.id.gradient1);
        final View light2 = findViewById(R.id.gradient2);

        ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Scales only horizontally, from 0 to full width, while the height stays full.
                ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(300);
                scaleAnimation.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Each card starts one screen width off its side and slides to its layout
                        // position.
                        Animation animation1 = new TranslateAnim((int) (-screenWidth), 0, 0, 0);
                        animation1.setDuration(200);
                        myLayout.startAnimation(animation1);
                        myLayout.setVisibility(View.VISIBLE);

                        animation1 = new TranslateAnim((int) screenWidth, 0, 0, 0);
                        animation1.setDuration(200);
                        friendLayout.startAnimation(animation1);
                        friendLayout.setVisibility(View.VISIBLE);

                        Animation pulseAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulse);
                        centerCicle.startAnimation(pulseAnimation);

                        // The file exists only after downloadSoundFiles has unpacked the archive;
                        // if it is missing, playConnectionSound stays silent.
                        playConnectionSound(gameFilesPath+"connection.mp3");
                    }
                });
                line1.startAnimation(scaleAnimation);
                line1.setVisibility(View.VISIBLE);
            }
        });
        circle.startAnimation(scaleAnimation);
        circle.setVisibility(View.VISIBLE);

        // Two alpha animations with opposite start values, so one light fades in while the other
        // fades out, reversing every 1000 ms.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        light1.startAnimation(alphaAnimation);

        alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        light2.startAnimation(alphaAnimation);

        // The close button goes through onBackPressed, so it is ignored while a request is
        // running.
        findViewById(R.id.closeLoading).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Only the open search starts the game from here; other flows start it from their
        // completion callbacks. An open search thus opens the game 2000 ms plus 3000 ms after its
        // data arrives.
        if (!friendChallenge && !CAUtility.isValidString(challengeId) && !randomOpponent)
            startGameDelayed(3000);
    }

    /**
     * Moves the two cards in from opposite screen edges over 200 ms. Used when a flow reveals the
     * opponent only after its reply.
     */
    private void slideInPlayers() {
        final LinearLayout myLayout = (LinearLayout) findViewById(R.id.myLayout);
        final LinearLayout friendLayout = (LinearLayout) findViewById(R.id.friendLayout);

        Animation animation1 = new TranslateAnim((int) (-screenWidth), 0, 0, 0);
        animation1.setDuration(200);
        myLayout.startAnimation(animation1);
        myLayout.setVisibility(View.VISIBLE);

        animation1 = new TranslateAnim((int) screenWidth, 0, 0, 0);
        animation1.setDuration(200);
        friendLayout.startAnimation(animation1);
        friendLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The same circle and line entrance as showConnectingAnimation, but without player cards,
     * lights, sound or an automatic start. The cards come later through slideInPlayers.
     */
    private void showFriendChallengeIntro() {
        mapLayout.setVisibility(View.GONE);
        connectionLayout.setVisibility(View.VISIBLE);

        final View line1 = findViewById(R.id.line1);
        final RelativeLayout circle = (RelativeLayout) findViewById(R.id.centerCircleContianer);
        final RelativeLayout centerCicle = (RelativeLayout) findViewById(R.id.centerCircle);

        ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(300);
                scaleAnimation.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulse);
                        centerCicle.startAnimation(animation1);
                    }
                });
                line1.startAnimation(scaleAnimation);
                line1.setVisibility(View.VISIBLE);
            }
        });
        circle.startAnimation(scaleAnimation);
        circle.setVisibility(View.VISIBLE);
    }

    /**
     * Can be called more than once, since each player is set to null after release. Stop and
     * release each have their own try, so a failing stop still leads to release.
     */
    private void releaseMediaPlayers() {
        if (mapSound != null) {
            try {
                if (mapSound.isPlaying()) {
                    mapSound.stop();
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
            try {
                mapSound.release();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
            mapSound = null;
        }
        if (connectionSound != null) {
            try {
                if (connectionSound.isPlaying()) {
                    connectionSound.stop();
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
            try {
                connectionSound.release();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
            connectionSound = null;
        }
    }

    /**
     * Prepares the file at once and starts it from the prepared callback. A missing file returns
     * without creating a player.
     */
    private void playConnectionSound(String path) {
        try {
            File sound = new File(path);
            if (!sound.exists())
                return;

            connectionSound = new MediaPlayer();
            connectionSound.setDataSource(path);
            connectionSound.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    connectionSound.start();
                }
            });
            connectionSound.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Blocking download and unpack, called only from worker threads. It downloads when the archive
     * or the marker sound file is missing, or when the built-in version is newer than the stored
     * one. For example, stored 2 and current 3 forces a download even if both files exist. The
     * stored version is updated only after a successful download, so a failed download is retried
     * next time.
     */
    private void downloadSoundFiles() {
        int presentGameSound = Preferences.get(getApplicationContext(), "GAME_SOUND_VERSION", 0);
        int currentGameSound = MultiplayerAttributes.version;
        String filePath = getFilesDir()+"/MultiPlayerGame/game_sound.zip";
        String connectionGamSound = gameFilesPath + "counter_quiz_spelling.mp3";
        if (!new File(filePath).exists() || !new File(connectionGamSound).exists() || currentGameSound > presentGameSound) {
            boolean fileDownloaded = CAUtility.downloadFileFromServer(Defaults.RESOURCES_BASE_PATH + "English-App/MultiPlayerGame/game_sound.zip", filePath);
            if (fileDownloaded) {
                String destinationPath = getFilesDir() + "/MultiPlayerGame/";
                // Unpacks into the same folder that gameFilesPath points to, where the connection
                // sound is read.
                FileUnzipper unzipper = new FileUnzipper(filePath, destinationPath, false);
                unzipper.unzipFile();
                try {
                    CAUtility.event(MultiPlayerInitiateActivity.this, "ContentDownloaded", null);
                    CAAnalyticsUtility.sendEvent("Multiplayer Challenge", "ContentDownloaded", "ContentDownloaded");
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn)
                        e.printStackTrace();
                }
                Preferences.put(getApplicationContext(), "GAME_SOUND_VERSION", currentGameSound);
            }
        }
    }

    /**
     * Loops the map sound during the open search. If MediaPlayer.create returns null, the next
     * line throws and the exception is caught, so the search goes on without sound.
     */
    private void playMapSound() {
        try {
            mapSound = MediaPlayer.create(this, R.raw.map_sound);
            mapSound.setLooping(true);
            mapSound.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one avatar marker to the first strip. The end of its fade-in triggers the next, so
     * markers appear one after another until all nine positions are used. The chain stops once
     * destroyed is set.
     */
    private void addPlayerAvatarToMap() {

        if (destroyed)
            return;

        if (mapAvatarIndex < mapPositions.length) {
            float leftMargin = mapPositions[mapAvatarIndex][0] * screenWidth;
            float topMargin = mapPositions[mapAvatarIndex][1] * screenHeight;

            final View locationItemView = LayoutInflater.from(mapBackground.getContext()).inflate(R.layout.location_with_avatar, mapBackground, false);
            final ImageView avatar = (ImageView) locationItemView.findViewById(R.id.avatar);
            final ImageView pegImage = (ImageView) locationItemView.findViewById(R.id.location_peg);
            if("spellathon".equalsIgnoreCase(gameType))
                pegImage.setColorFilter(ContextCompat.getColor(MultiPlayerInitiateActivity.this, R.color.ca_yellow_new_20_alpha));
            final RelativeLayout locationLayout = (RelativeLayout) locationItemView.findViewById(R.id.locationLayout);

            // Avatars are picked independently, so repeats are possible.
            Random random = new Random();
            int index = random.nextInt(avatarImages.length);
            if (CAUtility.isActivityDestroyed(MultiPlayerInitiateActivity.this)) {
                return;
            }
            // Small avatars skip both disk and memory cache.
            Glide.with(this)
                    .load(avatarImages[index])
                    .thumbnail(0.1f)
                    .override((int) (16 * density))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).skipMemoryCache(true))
                    .apply(RequestOptions.circleCropTransform())
                    .into(avatar);

            // The item is inflated without attaching, so its inner layout keeps RelativeLayout
            // params whose margins place the peg.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) locationLayout.getLayoutParams();
            layoutParams.leftMargin = (int) leftMargin;
            layoutParams.topMargin = (int) topMargin;
            locationLayout.setLayoutParams(layoutParams);

            Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            animation.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    mapAvatarIndex++;
                    addPlayerAvatarToMap();
                }
            });
            locationLayout.startAnimation(animation);

            // The view is added after its animation is set, so the fade-in runs from its first
            // drawn frame.
            mapBackground.addView(locationItemView);
        }
    }

    /**
     * Same marker chain as addPlayerAvatarToMap, but over the five second-strip positions and
     * added to mapBackground2.
     */
    private void addAvatarToMapTwo() {

        if (destroyed)
            return;

        if (mapAvatarIndexTwo < mapPositionsTwo.length) {
            float leftMargin = mapPositionsTwo[mapAvatarIndexTwo][0] * screenWidth;
            float topMargin = mapPositionsTwo[mapAvatarIndexTwo][1] * screenHeight;

            final View locationItemView = LayoutInflater.from(mapBackground.getContext()).inflate(R.layout.location_with_avatar, mapBackground, false);
            final ImageView avatar = (ImageView) locationItemView.findViewById(R.id.avatar);
            final ImageView pegImage = (ImageView) locationItemView.findViewById(R.id.location_peg);
            if("spellathon".equalsIgnoreCase(gameType))
                pegImage.setColorFilter(ContextCompat.getColor(MultiPlayerInitiateActivity.this, R.color.ca_yellow_new_20_alpha));
            final RelativeLayout locationLayout = (RelativeLayout) locationItemView.findViewById(R.id.locationLayout);

            Random random = new Random();
            // Picks only from the first six entries of avatarImages.
            int index = random.nextInt(6);
            if (CAUtility.isActivityDestroyed(MultiPlayerInitiateActivity.this)) {
                return;
            }
            Glide.with(this)
                    .load(avatarImages[index])
                    .thumbnail(0.1f)
                    .override((int) (16 * density))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).skipMemoryCache(true))
                    .apply(RequestOptions.circleCropTransform())
                    .into(avatar);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) locationLayout.getLayoutParams();
            layoutParams.leftMargin = (int) leftMargin;
            layoutParams.topMargin = (int) topMargin;
            locationLayout.setLayoutParams(layoutParams);

            Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            animation.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    mapAvatarIndexTwo++;
                    addAvatarToMapTwo();
                }
            });
            locationLayout.startAnimation(animation);

            mapBackground2.addView(locationItemView);
        }
    }

    /**
     * The first pass slides the map from 0 to -screenWidth in 5000 ms. Every later pass slides
     * from +screenWidth to -screenWidth in 10000 ms. That is two widths in ten seconds, the same
     * speed as one width in five. Each later pass clears the markers and restarts the marker
     * chain.
     */
    private void startMapScroll() {

        if (destroyed)
            return;

        if (!mapScrolled) {
            TranslateAnimation translateAnimation = new TranslateAnimation(0, -screenWidth, 0, 0);
            translateAnimation.setDuration(5000);
            translateAnimation.setInterpolator(new LinearInterpolator());
            mapBackground.startAnimation(translateAnimation);

            translateAnimation.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The switch makes every later call take the enter-from-right branch.
                    mapScrolled = true;
                    mapBackground.clearAnimation();
                    startMapScroll();
                }
            });
        } else {
            // Resetting the index lets addPlayerAvatarToMap place all nine markers again on this
            // pass.
            mapAvatarIndex = 0;
            // Keep the first child (the map) and drop the avatars added in the previous pass.
            for (int i = mapBackground.getChildCount() - 1; i >= 1; i--) {
                mapBackground.removeViewAt(i);
            }
            TranslateAnimation translateAnimation = new TranslateAnimation(screenWidth, -screenWidth, 0, 0);
            translateAnimation.setDuration(10000);
            translateAnimation.setInterpolator(new LinearInterpolator());
            mapBackground.startAnimation(translateAnimation);
            // Starts the marker chain while the strip is scrolling, so markers fade in on the
            // moving map.
            addPlayerAvatarToMap();

            translateAnimation.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mapBackground.clearAnimation();
                    startMapScroll();
                }
            });
        }
    }

    /**
     * The second strip always runs 10000 ms passes from right to left. After each pass it
     * restarts, clears its markers and refills them. Its first markers come from the 2000 ms
     * delayed call in onCreate.
     */
    private void startSecondMapScroll() {

        if (destroyed)
            return;

        mapBackground2.setVisibility(View.VISIBLE);

        TranslateAnimation translateAnimation = new TranslateAnimation(screenWidth, -screenWidth, 0, 0);
        translateAnimation.setDuration(10000);
        translateAnimation.setInterpolator(new LinearInterpolator());
        mapBackground2.startAnimation(translateAnimation);

        translateAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mapBackground2.clearAnimation();
                mapBackground2.setVisibility(View.VISIBLE);
                // The next pass is started before the old markers are cleared and refilled, so the
                // scroll has no gap.
                startSecondMapScroll();

                mapAvatarIndexTwo = 0;
                for (int i = mapBackground2.getChildCount() - 1; i >= 1; i--)
                    mapBackground2.removeViewAt(i);

                addAvatarToMapTwo();
            }
        });
    }

    /**
     * Any result from the game or end screen closes this screen, so back leads past it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    /**
     * The player's own pro badge comes from the IS_PRO_USER preference. For the opponent, gold
     * wins over pro, e.g. gold "true" with proUser "true" shows the gold badge, and neither flag
     * hides the badge.
     */
    private void updateProBadges() {
        LinearLayout myLayout = (LinearLayout) findViewById(R.id.myLayout);
        LinearLayout friendLayout = (LinearLayout) findViewById(R.id.friendLayout);

        if (Preferences.get(getApplicationContext(), "IS_PRO_USER", false)) {
            findViewById(R.id.proMyImage).setVisibility(View.VISIBLE);
        }
        if ("true".equalsIgnoreCase(gold)) {
            findViewById(R.id.proFriendImage).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.proFriendImage)).setImageResource(R.drawable.gold_badge);
        } else if ("true".equalsIgnoreCase(proUser)) {
            findViewById(R.id.proFriendImage).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.proFriendImage)).setImageResource(R.drawable.pro_badge);
        } else findViewById(R.id.proFriendImage).setVisibility(View.GONE);
    }

    /**
     * Runs on a worker thread and blocks on Glide. getUserImageLink gives [path, resource id,
     * custom flag]. A valid path is loaded directly. Otherwise the FROM_AVATARS style picks the
     * placeholder, or reads the special-avatar JSON, where a URL with checkIfBannerExpired true
     * falls back to the resource and a URL with false is loaded. The result is posted to the UI
     * thread.
     */
    private void loadUserAvatar() throws Exception {
        Bitmap photo = null;
        Object[] imageObj = CAUtility.getUserImageLink(getApplicationContext(), (int) (50 * density), (int) (50 * density));
        String imagePath = (String)imageObj[0];
        int imageResource = (Integer)imageObj[1];
        boolean isUrlTypeCustom = (Boolean)imageObj[2];

        if (CAUtility.isValidString(imagePath)) {
            // Both branches load the same path with the same options, in a different order.
            if(isUrlTypeCustom) {
                if (CAUtility.isActivityDestroyed(MultiPlayerInitiateActivity.this)) {
                    return;
                }
                photo = Glide.with(this)
                        .asBitmap()
                        .load(imagePath)
                        .apply(RequestOptions.circleCropTransform())
                        .apply(RequestOptions.placeholderOf(R.drawable.user_placeholder))
                        .submit((int) (50 * density), (int) (50 * density))
                        .get();
            } else {
                if (CAUtility.isActivityDestroyed(MultiPlayerInitiateActivity.this)) {
                    return;
                }
                photo = Glide.with(this)
                        .asBitmap()
                        .load(imagePath)
                        .apply(RequestOptions.placeholderOf(R.drawable.user_placeholder))
                        .apply(RequestOptions.circleCropTransform())
                        .submit((int) (50 * density), (int) (50 * density))
                        .get();
            }
        } else {
            String userSelectedStyle;
            // A stored value that cannot be read as a string falls back to "avataar_profile".
            try {
                userSelectedStyle = Preferences.get(this, "FROM_AVATARS", "avataar_profile");
            }
            catch(ClassCastException e) {
                userSelectedStyle = "avataar_profile";
            }
            if ("avataar_profile".equalsIgnoreCase(userSelectedStyle)) {
                photo = Glide.with(this)
                        .asBitmap()
                        .load(R.drawable.user_placeholder)
                        .apply(RequestOptions.circleCropTransform())
                        .submit((int) (50 * density), (int) (50 * density))
                        .get();
            } else {
                if (CAUtility.isActivityDestroyed(MultiPlayerInitiateActivity.this)) {
                    return;
                }
                //set the special avatar
                String specialAvatarDeatils = Preferences.get(getApplicationContext(), "USER_SPECIAL_AVATAR_DETAILS", "{}");
                try {
                    JSONObject jsonObject = new JSONObject(specialAvatarDeatils);
                    String JSON_IMAGE_PATH = "imagePath";
                    String JSON_STARTDATE_VAL = "startDateVal";
                    String JSON_ENDDATE_VAL = "endDateVal";
                    String JSON_SERVER_ID = "id";

                    String imagePathUrl = jsonObject.optString(JSON_IMAGE_PATH);
                    String startDateVal = jsonObject.optString(JSON_STARTDATE_VAL);
                    String endDateVal = jsonObject.optString(JSON_ENDDATE_VAL);
                    String Id = jsonObject.optString(JSON_SERVER_ID);


                    if (!TextUtils.isEmpty(imagePathUrl)) {

                        if (HomeworkUtility.checkIfBannerExpired(startDateVal, endDateVal)) {
                            if (CAUtility.isActivityDestroyed(MultiPlayerInitiateActivity.this)) {
                                return;
                            }
                            photo = Glide.with(this)
                                    .asBitmap()
                                    .load(imageResource)
                                    .apply(RequestOptions.placeholderOf(R.drawable.user_placeholder))
                                    .apply(RequestOptions.circleCropTransform())
                                    .submit((int) (50 * density), (int) (50 * density))
                                    .get();
                        } else {
                            if (CAUtility.isActivityDestroyed(MultiPlayerInitiateActivity.this)) {
                                return;
                            }
                            photo = Glide.with(this)
                                    .asBitmap()
                                    .load(imagePathUrl)
                                    .apply(RequestOptions.placeholderOf(R.drawable.user_placeholder))
                                    .apply(RequestOptions.circleCropTransform())
                                    .submit((int) (50 * density), (int) (50 * density))
                                    .get();
                        }
                    } else {
                        if (CAUtility.isActivityDestroyed(MultiPlayerInitiateActivity.this)) {
                            return;
                        }
                        photo = Glide.with(this)
                                .asBitmap()
                                .load(imageResource)
                                .apply(RequestOptions.placeholderOf(R.drawable.user_placeholder))
                                .apply(RequestOptions.circleCropTransform())
                                .submit((int) (50 * density), (int) (50 * density))
                                .get();
                    }


                } catch (Exception e) {
                }
            }
        }

        // Copied to a final local for the UI runnable; a null photo falls back to the person
        // drawable.
        final Bitmap finalPhoto = photo;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (finalPhoto != null) {
                    ((ImageView) findViewById(R.id.myImageLogo)).setImageBitmap(finalPhoto);
                } else {
                    ((ImageView) findViewById(R.id.myImageLogo)).setImageResource(R.drawable.person);
                }
            }
        });
    }

    /**
     * Shown when a challenge lookup fails with a hello code. YES opens the deep-link handler with
     * an invite link built from gameType and that code, then finishes. NO re-enables back and
     * leaves. Cancelling goes through onBackPressed, and touching outside does not dismiss.
     */
    private void showInviteDialog(String errorText, final String helloCode) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            final View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog, null);
            final TextView cancelButton = (TextView) dialogView.findViewById(R.id.negativeButton);
            final TextView okButton = (TextView) dialogView.findViewById(R.id.positiveButton);
            TextView text = (TextView) dialogView.findViewById(R.id.titleText);

            text.setText(errorText);

            builder.setView(dialogView);
            builder.setInverseBackgroundForced(true);

            cancelButton.setTextColor(ContextCompat.getColor(MultiPlayerInitiateActivity.this, R.color.ca_red));
            okButton.setTextColor(ContextCompat.getColor(MultiPlayerInitiateActivity.this, R.color.ca_green));

            cancelButton.setText("NO");
            okButton.setText("YES");

            final AlertDialog dialog = builder.create();

            // Back is already enabled by the caller's failure path, so this cancel actually closes
            // the screen.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onBackPressed();
                }
            });

            dialog.setCanceledOnTouchOutside(false);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    backEnabled = true;
                    onBackPressed();
                }
            });

            okButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                    // The path embeds the game type and the code passed in.
                    String link = "https://app.example/multiplayer/" + gameType + "/invite/" + helloCode;
                    Intent intent = new Intent(MultiPlayerInitiateActivity.this, NewDeeplinkUtility.class);
                    intent.putExtra("isCalledFromApp", "true");
                    intent.putExtra("url", link);
                    startActivity(intent);

                    finish();
                }
            });

            // Builds the dialog but skips showing it once the activity is gone.
            if (CAUtility.isActivityDestroyed(MultiPlayerInitiateActivity.this)) {
                return;
            }

            dialog.show();
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    /**
     * Shown when a lesson game cannot get multiplayer data. OK opens the single-player game,
     * JumbleBeeNative for spellathon and SangriaGameNative otherwise, with the lesson number and
     * organization 0, then finishes.
     */
    private void showUnavailableDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            final View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog, null);
            final TextView cancelButton = (TextView) dialogView.findViewById(R.id.negativeButton);
            final TextView okButton = (TextView) dialogView.findViewById(R.id.positiveButton);

            okButton.setTextColor(ContextCompat.getColor(MultiPlayerInitiateActivity.this, R.color.ca_green));
            cancelButton.setTextColor(ContextCompat.getColor(MultiPlayerInitiateActivity.this, R.color.ca_red));

            TextView text = (TextView) dialogView.findViewById(R.id.titleText);

            text.setText(getString(R.string.multiplayer_not_available));

            builder.setView(dialogView);
            builder.setInverseBackgroundForced(true);

            final AlertDialog dialog = builder.create();

            okButton.setText("OK");
            cancelButton.setVisibility(View.GONE);

            okButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(MultiPlayerInitiateActivity.this, SangriaGameNative.class);
                    if("spellathon".equalsIgnoreCase(gameType))
                        intent = new Intent(MultiPlayerInitiateActivity.this, JumbleBeeNative.class);
                    intent.putExtra("TASK_NUMBER", lessonNumber);
                    intent.putExtra("organization", 0);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    finish();
                }
            });

            dialog.setCanceledOnTouchOutside(false);

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onBackPressed();
                }
            });

            if (CAUtility.isActivityDestroyed(MultiPlayerInitiateActivity.this)) {
                return;
            }

            dialog.show();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    /**
     * Fetches the match payload for the open search, named-opponent and tournament modes.
     * doInBackground writes the shared fields plus this task's display fields; onPostExecute fills
     * the card and schedules the start, or reports the failure.
     */
    private class GameDataTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * errorText is the server's error message. avatarBitmap, averageScore and location are
         * read only by onPostExecute.
         */
        private String errorText;
        private Bitmap avatarBitmap;
        private String averageScore, location;

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Cleared on the pool thread, so back stays blocked until success starts the game or
            // failure re-enables it.
            backEnabled = false;
            try {
                String myHelloCode = CAUtility.getUserHelloCode(getApplicationContext());

                ArrayList<CAServerParameter> parameters = new ArrayList<>();
                parameters.add(new CAServerParameter("email", UserEarning.getUserId(MultiPlayerInitiateActivity.this)));
                // A named opponent sends its code, plus the previous game id as a rematch when one
                // came in the extras.
                if (randomOpponent) {
                    parameters.add(new CAServerParameter("opponent_helloCode", toHelloCode));
                    if (CAUtility.isValidString(id))
                        parameters.add(new CAServerParameter("rematch", id));
                }

                if (random) {
                    parameters.add(new CAServerParameter("isHomework", homework+""));
                }

                String phpToExecute = "getMultiplayerGameData";

                // Tournaments switch the endpoint to getTournamentGameData and send the tournament
                // id instead of games=true.
                if (tournament) {
                    parameters.add(new CAServerParameter("tournamentUtility", "true"));
                    parameters.add(new CAServerParameter("tournamentId", tournamentId));
                    phpToExecute = "getTournamentGameData";
                } else {
                    parameters.add(new CAServerParameter("games", "true"));
                }

                parameters.add(new CAServerParameter("User_Level", "" + new DailyTask(MultiPlayerInitiateActivity.this).getCurrentDay()));
                parameters.add(new CAServerParameter("User_Lang", Defaults.getInstance(getApplicationContext()).fromLanguage));
                parameters.add(new CAServerParameter("is_max_coin_user", maxCoinUser));
                parameters.add(new CAServerParameter("helloCode", myHelloCode));
                parameters.add(new CAServerParameter("gameType", gameType));
                parameters.add(new CAServerParameter("powerUpsTickets", powerUpsTickets+""));
                parameters.add(new CAServerParameter("powerUpsData", powerUpsData));

                // Sent only for lesson games, matching the -1 default for other games.
                if(lessonNumber > 0)
                    parameters.add(new CAServerParameter("lessonNumber", lessonNumber+""));

                String response = CAServerInterface.callPHPActionSync(getApplicationContext(), phpToExecute, parameters);
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("success")) {
                    JSONObject jsonObject2 = jsonObject.optJSONObject("success");
                    mainJson = jsonObject2.toString();
                    id = jsonObject2.optString("id");
                    // The server's opponent code replaces any code from the intent;
                    // startGameDelayed forwards it.
                    toHelloCode = jsonObject2.optString("helloCode");
                    contentId = jsonObject2.optString("content_id");
                    if (tournament)
                        lobbyId = jsonObject2.optString("lobbyId");
                    JSONObject playerObj = jsonObject2.optJSONObject("player");
                    friendName = playerObj.optString("name");
                    friendImage = playerObj.optString("image");
                    proUser = playerObj.optBoolean("isPro") ? "true" : "false";
                    gold = playerObj.optBoolean("isGold") ? "true" : "false";
                    averageScore = playerObj.optString("averageScore");
                    location = playerObj.optString("location");

                    // The friend's avatar is fetched here as a bitmap because submit().get()
                    // blocks. A failure leaves avatarBitmap null, and the card keeps its previous
                    // image.
                    if (CAUtility.isValidString(friendImage)) {

                        //prevent null ref due to activity death.
                        if (CAUtility.isActivityDestroyed(MultiPlayerInitiateActivity.this)) {
                            // Returning false sends onPostExecute to its failure branch, which
                            // checks again before touching views.
                            return false;
                        }
                        try {
                            friendImage = CAUtility.getNewNameForOldAVatars(friendImage);
                            if (friendImage.startsWith("avatar_")) {
                                int resId = getResources().getIdentifier(friendImage, "drawable", getPackageName());
                                if (resId > 0) {
                                    avatarBitmap = Glide.with(MultiPlayerInitiateActivity.this)
                                            .asBitmap()
                                            .load(resId)
                                            .apply(RequestOptions.circleCropTransform())
                                            .apply(RequestOptions.placeholderOf(R.drawable.person))
                                            .submit((int) (50 * density), (int) (50 * density))
                                            .get();
                                }
                            } else {
                                avatarBitmap = Glide.with(MultiPlayerInitiateActivity.this)
                                        .asBitmap()
                                        .load(friendImage)
                                        .apply(RequestOptions.circleCropTransform())
                                        .apply(RequestOptions.placeholderOf(R.drawable.person))
                                        .submit((int) (50 * density), (int) (50 * density))
                                        .get();
                            }
                        } catch (Exception e) {
                            if(CAUtility.isDebugModeOn)
                                e.printStackTrace();
                        }
                    }

                    if (CAUtility.isValidString(friendName)) {
                        String[] splitName = friendName.split(" ");
                        if (splitName != null && splitName.length > 0) {
                            friendName = splitName[0];
                        }

                        friendName = CAUtility.toCamelCase(friendName);
                    }

                    // Sounds are ready before success is reported, so the connection sound can
                    // play.
                    downloadSoundFiles();
                    return true;
                } else if (jsonObject.has("error")) {
                    // The error may be an object with "text" or a plain string.
                    JSONObject errorObject = jsonObject.optJSONObject("error");
                    if (errorObject != null)
                        errorText = errorObject.optString("text");
                    else
                        errorText = jsonObject.optString("error");
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
            // Reached on an error reply, a reply with neither key, or any exception.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On success the card is filled, then the start is scheduled. A waiting named opponent
            // slides in and starts after 3000 ms, and a shown named opponent starts after 2000 ms.
            // An open search shows the connecting animation after 2000 ms, and that animation
            // starts the game 3000 ms later.
            if (result) {
                updateProBadges();
                TextView nameText = (TextView) findViewById(R.id.friendName);
                nameText.setText(friendName);
                findViewById(R.id.friendName).setVisibility(View.VISIBLE);
                if (CAUtility.isValidString(averageScore)) {
                    findViewById(R.id.friendRank).setVisibility(View.VISIBLE);
                    TextView rankText = (TextView) findViewById(R.id.friendRank);
                    rankText.setText("Avg points: " + averageScore);
                } else
                    findViewById(R.id.friendRank).setVisibility(View.GONE);

                if (!CAUtility.isValidString(location) || location.length() <= 2)
                    findViewById(R.id.friendLocationLayout).setVisibility(View.GONE);
                else {
                    findViewById(R.id.friendLocationLayout).setVisibility(View.VISIBLE);
                    TextView cityText = (TextView) findViewById(R.id.friendLocation);
                    cityText.setText(location);
                }

                TextView statusText = (TextView) findViewById(R.id.friendStatus);
                statusText.setText("Connected");

                if (avatarBitmap != null)
                    ((ImageView) findViewById(R.id.friendImageLogo)).setImageBitmap(avatarBitmap);

                // Back stays blocked from here until the screen leaves.
                backEnabled = false;
                if (randomOpponent) {
                    if (opponentWaiting) {
                        slideInPlayers();
                        startGameDelayed(3000);
                    } else {
                        startGameDelayed(2000);
                    }
                } else {
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (CAUtility.isActivityDestroyed(MultiPlayerInitiateActivity.this)) {
                                return;
                            }
                            showConnectingAnimation();
                        }
                    }, 2000);
                }
            } else {
                // The default text is kept unless the server sent one.
                String errorMsg = "Unable to connect with Hello English Server.";
                if (CAUtility.isValidString(errorText))
                    errorMsg = errorText;
                try {
                    HashMap<String, String> eventData = new HashMap<String, String>();
                    eventData.put("Error", errorMsg);
                    eventData.put("LessonGame", lessonNumber > 0 ? "true" : "false");
                    eventData.put("Level", "" + new DailyTask(MultiPlayerInitiateActivity.this).getCurrentDay());
                    eventData.put("Lang", Defaults.getInstance(CAApplication.getApplication()).fromLanguage);
                    if (replay)
                        eventData.put("GameMode", "replay");
                    else
                        eventData.put("GameMode", "normal");
                    // GameType is "tournament", "smartMatch" followed by the opponent code, or
                    // "smartMatch", checked in that order. With none of these flags the key is
                    // omitted.
                    if (tournament)
                        eventData.put("GameType", "tournament");
                    else if (randomOpponent)
                        eventData.put("GameType", "smartMatch" + toHelloCode);
                    else if (random)
                        eventData.put("GameType", "smartMatch");
                    CAUtility.event(MultiPlayerInitiateActivity.this, "OpponentSearchFail", eventData);
                    CAAnalyticsUtility.sendEvent("Multiplayer Challenge", "OpponentSearchFail", eventData.toString());
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn)
                        e.printStackTrace();
                }
                // Analytics are sent even for a destroyed activity, but dialogs and toasts are
                // not.
                if (CAUtility.isActivityDestroyed(MultiPlayerInitiateActivity.this)) {
                    return;
                }
                backEnabled = true;
                // Lesson games offer the single-player game; other games show a toast and back
                // out.
                if (lessonNumber > 0)
                    showUnavailableDialog();
                else {
                    CAUtility.showToast(MultiPlayerInitiateActivity.this, errorMsg);
                    onBackPressed();
                }
            }
        }
    }

    /**
     * Looks up an existing friend challenge. The result codes are 0 for failure or an unknown
     * status, 1 for "pending" or "pending_sender" (playable now), 2 for "pending_opponent" and 3
     * for "completed". Codes 2 and 3 open the result screen.
     */
    private class ChallengeStatusTask extends AsyncTask<Void, Void, Integer> {

        private String errorText;
        private String status, helloCode;
        /**
         * Scores default to "0" so that status 2, which has no opponent score, still sends a
         * number.
         */
        private String myScore = "0", opponentScore = "0";

        @Override
        protected Integer doInBackground(Void... voids) {
            int result;
            try {
                String myHelloCode = CAUtility.getUserHelloCode(getApplicationContext());

                ArrayList<CAServerParameter> parameters = new ArrayList<>();
                parameters.add(new CAServerParameter("games", "true"));
                parameters.add(new CAServerParameter("helloCode", myHelloCode));
                parameters.add(new CAServerParameter("id", challengeId));
                parameters.add(new CAServerParameter("is_max_coin_user", maxCoinUser));
                parameters.add(new CAServerParameter("gameType", gameType));
                parameters.add(new CAServerParameter("powerUpsTickets", powerUpsTickets+""));
                parameters.add(new CAServerParameter("powerUpsData", powerUpsData));

                String response = CAServerInterface.callPHPActionSync(getApplicationContext(), "getChallengeStatus", parameters);
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("success")) {
                    JSONObject jsonObject2 = jsonObject.optJSONObject("success");
                    status = jsonObject2.optString("status");
                    mainJson = jsonObject2.toString();
                    // Playable statuses read the opponent from the nested player object and also
                    // take the content id needed by the game.
                    if ("pending".equalsIgnoreCase(status) || "pending_sender".equalsIgnoreCase(status)) {
                        id = jsonObject2.optString("id");
                        contentId = jsonObject2.optString("content_id");
                        createdAt = jsonObject2.optString("createdAt");
                        JSONObject playerObj = jsonObject2.optJSONObject("player");
                        friendName = playerObj.optString("name");
                        friendImage = playerObj.optString("image");
                        proUser = playerObj.optBoolean("isPro") ? "true" : "false";
                        gold = playerObj.optBoolean("isGold") ? "true" : "false";
                        friendRank = playerObj.optString("rank");
                        friendCity = playerObj.optString("location");
                        // Keeps the current code when the reply has no helloCode.
                        toHelloCode = jsonObject2.optString("helloCode", toHelloCode);
                        result = 1;
                    } else if ("pending_opponent".equalsIgnoreCase(status)) {
                        myScore = jsonObject2.optString("my_score");
                        friendName = jsonObject2.optString("opponent_name");
                        friendCity = jsonObject2.optString("opponent_location");
                        friendRank = jsonObject2.optString("opponent_rank");
                        friendImage = jsonObject2.optString("opponent_image");
                        proUser = jsonObject2.optBoolean("isPro") ? "true" : "false";
                        gold = jsonObject2.optBoolean("isGold") ? "true" : "false";
                        toHelloCode = jsonObject2.optString("opponent_helloCode", "");
                        createdAt = jsonObject2.optString("createdAt");
                        result = 2;
                    } else if ("completed".equalsIgnoreCase(status)) {
                        myScore = jsonObject2.optString("my_score");
                        opponentScore = jsonObject2.optString("opponent_score");
                        friendName = jsonObject2.optString("opponent_name");
                        friendCity = jsonObject2.optString("opponent_location");
                        friendRank = jsonObject2.optString("opponent_rank");
                        proUser = jsonObject2.optBoolean("isPro") ? "true" : "false";
                        gold = jsonObject2.optBoolean("isGold") ? "true" : "false";
                        friendImage = jsonObject2.optString("opponent_image");
                        toHelloCode = jsonObject2.optString("opponent_helloCode", "");
                        createdAt = jsonObject2.optString("createdAt");
                        result = 3;
                    } else {
                        result = 0;
                    }
                } else {
                    // A top-level helloCode with the error makes onPostExecute offer an invite
                    // dialog instead of a toast.
                    if (jsonObject.has("error")) {
                        errorText = jsonObject.optString("error");
                        if (jsonObject.has("helloCode"))
                            helloCode = jsonObject.optString("helloCode");
                    }
                    return 0;
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
                return 0;
            }

            // Runs for every parsed status, including an unknown one.
            try {
                if (CAUtility.isValidString(friendName)) {
                    String[] splitName = friendName.split(" ");
                    if (splitName != null && splitName.length > 0) {
                        friendName = splitName[0];
                    }
                    friendName = CAUtility.toCamelCase(friendName);
                }
                downloadSoundFiles();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result != 0) {
                // All non-zero codes share the card setup before branching on the code.
                updateProBadges();
                TextView statusText = (TextView) findViewById(R.id.friendStatus);
                statusText.setText("Connected");

                if (!CAUtility.isValidString(friendRank))
                    findViewById(R.id.friendRank).setVisibility(View.GONE);
                else {
                    findViewById(R.id.friendRank).setVisibility(View.VISIBLE);
                    TextView rankText = (TextView) findViewById(R.id.friendRank);
                    rankText.setText(friendRank);
                }

                if (!CAUtility.isValidString(friendCity) || friendCity.length() <= 2)
                    findViewById(R.id.friendLocationLayout).setVisibility(View.GONE);
                else {
                    findViewById(R.id.friendLocationLayout).setVisibility(View.VISIBLE);
                    TextView cityText = (TextView) findViewById(R.id.friendLocation);
                    cityText.setText(friendCity);
                }

                TextView nameText = (TextView) findViewById(R.id.friendName);
                nameText.setText(friendName);
                findViewById(R.id.friendName).setVisibility(View.VISIBLE);

                // Stops before Glide, which cannot load into a destroyed activity.
                if (CAUtility.isActivityDestroyed(MultiPlayerInitiateActivity.this)) {
                    return;
                }

                if (CAUtility.isValidString(friendImage)) {
                    friendImage = CAUtility.getNewNameForOldAVatars(friendImage);
                    if (friendImage.startsWith("avatar_")) {
                        int resId = getResources().getIdentifier(friendImage, "drawable", getPackageName());
                        if (resId > 0) {
                            Glide.with(MultiPlayerInitiateActivity.this)
                                    .load(resId)
                                    .thumbnail(0.1f)
                                    .override((int) (40 * density))
                                    .apply(RequestOptions.circleCropTransform())
                                    .into((ImageView) findViewById(R.id.friendImageLogo));
                        }
                    } else {
                        Glide.with(MultiPlayerInitiateActivity.this)
                                .load(friendImage)
                                .thumbnail(0.1f)
                                .override((int) (40 * density))
                                .apply(RequestOptions.circleCropTransform())
                                .into((ImageView) findViewById(R.id.friendImageLogo));
                    }
                }

                // "pending" turns on singlePlayer for the game, while "pending_sender" keeps the
                // value from the intent. Both slide the cards in and start the game after 3000 ms.
                if (result == 1) {
                    if ("pending".equalsIgnoreCase(status))
                        singlePlayer = true;
                    slideInPlayers();
                    startGameDelayed(3000);
                } else if (result == 2 || result == 3) {
                    Intent intent = new Intent(MultiPlayerInitiateActivity.this, MultiPlayerEndActivity.class);
                    intent.putExtra("myName", myName);
                    intent.putExtra("playerName", friendName);
                    intent.putExtra("playerImage", friendImage);
                    if (CAUtility.isValidString(myScore))
                        intent.putExtra("myCoins", Long.parseLong(myScore));
                    else
                        intent.putExtra("myCoins", 0);
                    if (CAUtility.isValidString(opponentScore))
                        intent.putExtra("playerCoins", Long.parseLong(opponentScore));
                    else
                        intent.putExtra("playerCoins", 0);
                    intent.putExtra("gameType", gameType);
                    intent.putExtra("status", status);
                    intent.putExtra("isFriendChallenge", friendChallenge);
                    intent.putExtra("toHelloCode", toHelloCode);
                    intent.putExtra("challengeId", challengeId);
                    intent.putExtra("challengeTime", CAUtility.getTimeString(MultiPlayerInitiateActivity.this, createdAt));
                    // Uses the shared-avatar transition only when the player card is visible;
                    // otherwise it uses the plain slide.
                    if (CAUtility.isLollipop() && findViewById(R.id.myLayout).getVisibility() == View.VISIBLE) {
                        Pair<View, String> pair1 = Pair.create(findViewById(R.id.myImageLogo), "myImage");
                        Pair<View, String> pair2 = Pair.create(findViewById(R.id.friendImageLogo), "playerImage");
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(MultiPlayerInitiateActivity.this, pair1, pair2);
                        startActivityForResult(intent, 1, options.toBundle());
                    } else {
                        startActivityForResult(intent, 1);
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }

                    // Finishes at once, unlike the delayed finish after a game launch.
                    finish();
                }
            } else {
                // Back is re-enabled first so the later onBackPressed can close the screen. An
                // error with a hello code shows the invite dialog and returns without backing out.
                backEnabled = true;
                if (CAUtility.isValidString(errorText)) {
                    if (CAUtility.isValidString(helloCode)) {
                        showInviteDialog(errorText, helloCode);
                        return;
                    }
                    CAUtility.showToast(MultiPlayerInitiateActivity.this, errorText);
                } else
                    CAUtility.showToast(MultiPlayerInitiateActivity.this, "Error, Please try again");
                onBackPressed();
            }
        }
    }
}
