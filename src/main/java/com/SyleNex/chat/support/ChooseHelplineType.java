/*
 * Shows the user's list of helpline chats, lets them search it and open a chat, and shows a banner
 * ad. On create, a LoadCategoriesTask runs off the main thread: it imports a pending messages file
 * into local storage, builds the category list by adding, reordering or dropping fixed entries,
 * and hands the result to refreshHelplineList, which feeds HelplineListAdapter. After each load,
 * loadPendingFriends fills messageCategories and friendCategories in the background, and the
 * adapter's SearchFilter adds them as extra sections. A local broadcast on LIST_REFRESH restarts
 * the load, and a chat opened with CHAT_REQUEST returns its updated category to the adapter.
 */
package com.SyleNex.chat.support;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.admobs.AdsSingletonClass;
import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.chat.QueryChatHead;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CATextWatcher;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.DeviceUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.FriendsFollowers;
import com.SyleNex.database.entity.HelplineCategory;
import com.SyleNex.database.entity.HelplineData;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.practice.speaknlearn.GrammerChatBotList;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tagmanager.remoteConfig;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.teachers.teacherchathead.ChatHead;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.helloenglish.ielts.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the views, the loaded list and the search state as public fields that the inner task,
 * adapter, filter and receiver read and write directly.
 */
public class ChooseHelplineType extends CAFragmentActivity {
    public static final String BASE_PATH = Defaults.RESOURCES_BASE_PATH + "English-App/UserData/profile_image_original/";
    /**
     * Action string that ListRefreshReceiver listens for; sending this local broadcast makes the
     * list reload from storage.
     */
    public static final String LIST_REFRESH = "com.helpline.list.refresh";

    public ListView helplineList;
    public RelativeLayout progressLayout;
    public RelativeLayout searchIconLayout;
    public ImageView refreshIcon;
    public EditText searchBox;
    public ImageView closeSearchIcon;
    public LinearLayout searchBar;
    public Button searchBarCircle;
    public RelativeLayout topHeaderLayout;
    public RelativeLayout addChatLayout;
    public RelativeLayout backButtonLayout;

    /**
     * Current full list of categories, replaced by each finished load; loadPendingFriends also
     * reads it to drop friends that are already shown.
     */
    public ArrayList<HelplineCategory> categories;
    public HelplineCategory superfastCategory;
    /**
     * Name of the category last opened, set in openCategoryChat.
     */
    public String selectedType;
    public HelplineListAdapter adapter;
    /**
     * The load in progress, if any. Every new load cancels the one held here first, so only the
     * latest one delivers its list.
     */
    public LoadCategoriesTask loadTask;

    /**
     * True while the search box holds text; getView uses it to highlight matches and to hide the
     * section dividers.
     */
    public boolean isSearching = false;
    /**
     * Set by the load task when a premium_course entry is present. It shifts where the bots are
     * placed and moves the divider away from the tips row.
     */
    public boolean hasCourseCounsellor = false;

    public Map<String, Object> userParams;
    public ListRefreshReceiver listRefreshReceiver;
    public String friendImagesDir;
    /**
     * Both lists are filled in the background by loadPendingFriends and searched by SearchFilter
     * as the Messages and Other friends sections; they are null until the first fill.
     */
    public ArrayList<HelplineCategory> messageCategories;
    public ArrayList<HelplineCategory> friendCategories;

    public ChatHead chatHead;
    public QueryChatHead queryChatHead;

    /**
     * Set once the banner has loaded, so calls to loadBannerAd on later starts skip a new request.
     */
    public boolean adLoaded;

    /**
     * Request code for chats started from openCategoryChat; onActivityResult reacts only to this
     * code.
     */
    public static final int CHAT_REQUEST = 5252 ;

    public TextView userNameText;
    public ImageView chatStartIcon ;
    public ImageView chatInfoIcon ;

    /**
     * State for the zoomed image: hideZoomedImage animates imageZoomLayout back to startBounds at
     * initialScale and cancels runningAnimator if one is still going.
     */
    public RelativeLayout imageZoomLayout;
    public ImageView zoomImage;
    public Animator runningAnimator;
    public float initialScale ;
    public Rect startBounds = new Rect();
    public Rect endBounds = new Rect();
    public View backgroundView;
    public View zoomedView;
    /**
     * Pixels per dp, used to size the zoom image at 300 dp in portrait or 200 dp in landscape.
     */
    public float density ;

    /**
     * Sets up the views and listeners, starts the first load, builds the user parameter map and
     * prepares ads and analytics; later reloads come from the receiver registered in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // On API 21 and up the status bar is made opaque and drawn black. A failure here is
            // only logged, so the screen still opens.
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
            }
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }

        // The content view must be set before any findViewById below, otherwise every lookup
        // returns null.
        setContentView(R.layout.activity_choose_helpline_type);

        searchIconLayout = (RelativeLayout) findViewById(R.id.searchIcon);
        refreshIcon = (ImageView) findViewById(R.id.refreshIcon);
        searchBox = (EditText) findViewById(R.id.searchBox);
        closeSearchIcon = (ImageView) findViewById(R.id.closeSearchBar);
        searchBar = (LinearLayout) findViewById(R.id.searchBar);
        searchBarCircle = (Button) findViewById(R.id.searchBarCircle);
        topHeaderLayout = (RelativeLayout) findViewById(R.id.topHeader);
        addChatLayout = (RelativeLayout) findViewById(R.id.addChat);
        imageZoomLayout = (RelativeLayout) findViewById(R.id.imageZoomLayout);
        zoomImage = (ImageView) findViewById(R.id.zoomImage);
        chatStartIcon = findViewById(R.id.chatStart);
        chatInfoIcon = findViewById(R.id.chatInfo);
        userNameText = findViewById(R.id.userName);
        backgroundView = findViewById(R.id.background);

        // Back button activity
        backButtonLayout = (RelativeLayout) findViewById(R.id.backIcon);
        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        density = CAUtility.getDensity(getApplicationContext());
        RelativeLayout imageLayout = (RelativeLayout) findViewById(R.id.imageLayout);

        // Example: with a density of 2.0, portrait gives the zoom image a height of 600 px and its
        // container a width of 600 px; landscape gives 400 px for both.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            zoomImage.getLayoutParams().height = (int)(300 * density);
            imageLayout.getLayoutParams().width = (int)(300 * density);
        } else {
            zoomImage.getLayoutParams().height = (int)(200 * density);
            imageLayout.getLayoutParams().width = (int)(200 * density);
        }

        // Ends with a slash so a file name can be appended directly.
        friendImagesDir = getFilesDir() + "/Friend Images/";

        // Open select friends activity for starting new chat
        addChatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ChooseHelplineType.this, SelectFriendActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        // Refresh new messages by pulling from server
        refreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only works with a connection. The icon spins while the three notification types
                // are pulled one after another on a background thread, and the spin is then
                // stopped.
                if(CAUtility.isConnectedToInternet(getApplicationContext())) {
                    Animation rotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
                    refreshIcon.startAnimation(rotation);
                    runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            PullNotificationService.getNotificationFromServer(getApplicationContext(), "wod");
                            PullNotificationService.getNotificationFromServer(getApplicationContext(), "wod_example");
                            PullNotificationService.getNotificationFromServer(getApplicationContext(), "thematic");
                            // View changes must run on the UI thread, so the spin is stopped
                            // through runOnUiThread once the pulls return.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(refreshIcon != null) {
                                        refreshIcon.setAnimation(null);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    CAUtility.showToast(getString(R.string.network_error_1));
                }
            }
        });

        searchIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Grows the circle from zero to full size around a point near its right edge (95%
                // across, half way down) over 200 ms. The real search box is shown, focused and
                // given the keyboard only when the animation ends.
                final ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.95f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(200);
                scaleAnimation.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        searchBarCircle.clearAnimation();

                        searchBar.setBackgroundColor(ContextCompat.getColor(ChooseHelplineType.this, R.color.white));
                        searchBarCircle.setVisibility(View.GONE);
                        searchBox.setVisibility(View.VISIBLE);
                        closeSearchIcon.setVisibility(View.VISIBLE);
                        topHeaderLayout.setVisibility(View.GONE);
                        searchBox.requestFocus();

                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(searchBox, 0);
                    }
                });
                // The circle and bar appear at once. Clearing the text fires onTextChanged with an
                // empty value, which turns isSearching off and resets the filter before typing
                // begins.
                searchBarCircle.startAnimation(scaleAnimation);
                searchBarCircle.setVisibility(View.VISIBLE);
                searchBar.setVisibility(View.VISIBLE);
                searchBox.setText("");
            }
        });

        closeSearchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard and the box are hidden first. The circle is then either shrunk
                // back, when DeviceUtility allows animation, or hidden at once; both paths bring
                // the top header back.
                searchBox.clearFocus();
                dismissSearchKeyboard();
                searchBox.setVisibility(View.GONE);
                closeSearchIcon.setVisibility(View.GONE);
                searchBar.setBackgroundColor(ContextCompat.getColor(ChooseHelplineType.this, R.color.transparent));

                if(DeviceUtility.canAnimate(getApplicationContext())) {
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.95f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(200);
                    scaleAnimation.setAnimationListener(new CAAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            searchBarCircle.clearAnimation();
                            searchBarCircle.setVisibility(View.GONE);
                            searchBar.setVisibility(View.GONE);
                        }
                    });
                    searchBarCircle.setVisibility(View.VISIBLE);
                    searchBarCircle.startAnimation(scaleAnimation);
                    topHeaderLayout.setVisibility(View.VISIBLE);
                } else {
                    searchBarCircle.setVisibility(View.GONE);
                    searchBar.setVisibility(View.GONE);
                    topHeaderLayout.setVisibility(View.VISIBLE);
                }
                // Clearing the flag and filtering with an empty string restores the full list,
                // because performFiltering returns allCategories for empty text.
                isSearching = false;
                adapter.getFilter().filter("");
            }
        });

        searchBox.addTextChangedListener(new CATextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Every keystroke refilters the list. The flag turns on with the first
                    // character and off when the text becomes empty, so getView switches between
                    // plain and highlighted titles.
                    isSearching = s.length() > 0;

                    adapter.getFilter().filter(s.toString());
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn)
                        e.printStackTrace();
                }
            }
        });

        helplineList = (ListView) findViewById(R.id.helplines);
        progressLayout = (RelativeLayout) findViewById(R.id.progressBar);

        // Used only as a template for matching, so the load task can find a stored superfast entry
        // and remove it from the list and from storage.
        superfastCategory = new HelplineCategory();
        superfastCategory.categoryTitle = "Superfast helpline";
        superfastCategory.categoryName = "superfast";
        superfastCategory.categoryDescription = "Superfast helpline";
        superfastCategory.readStatus = 0;
        superfastCategory.userId = Preferences.get(getApplicationContext(), "USER_EMAIL", "unknown");

        categories = new ArrayList<>();

        // Cancels a task already held in loadTask before a new one starts on AsyncTask's shared
        // thread pool, so the load runs off the main thread.
        if(loadTask != null) {
            loadTask.cancel(true);
        }

        loadTask = new LoadCategoriesTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // These two user tiers decide which ad unit is initialized below; finish later shows the
        // unit chosen by the same tests.
        final boolean isADayZeroUser = CAUtility.isADayZeroUser(getApplicationContext());
        final boolean isAWeekZeroUser = CAUtility.isAWeekZeroUser(getApplicationContext());
        DailyTask dailyTask = new DailyTask(this);
        String fromLanguage  = Defaults.getInstance(this).fromLanguage;
        int learnLevel = dailyTask.getCurrentDay();
        userParams = new HashMap<>();

        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(
                    getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // b2b stays the text False unless an organization id is set; in that case the company name
        // takes its place.
        String b2b = "False";
        if (Defaults.getInstance(getApplicationContext()).organizationId != 0){
            b2b = Defaults.getInstance(getApplicationContext()).companyName;
        }

        // versionName is parsed as a whole number for the User App Version entry.
        int appVersion = Integer.valueOf(info.versionName);
        String avatar = "avataar_profile";
        // A ClassCastException, raised when the preference is stored under another type, is
        // swallowed and the default avatar name is kept.
        try {
            avatar = Preferences.get(CAApplication.getApplication(), "FROM_AVATARS", "avataar_profile");
        }catch (ClassCastException e){}

        String city = Preferences.get(CAApplication.getApplication(), "LOCATION_CITY_SERVER", "NA");
        String timezone = Preferences.get(CAApplication.getApplication(), "TIMEZONE_OFFSET", "");
        Log.d("TMNewParams", "Helpline Values are : " + avatar + " ; " + city + " ; " + timezone);

        // Send hello code only if its present
        String userHelloCode = Preferences.get(getApplicationContext(), "USER_HELLO_CODE", "");
        if(!TextUtils.isEmpty(userHelloCode)) {
            userParams.put("User_HelloCode", userHelloCode);
        }

        // The map is keyed by fixed labels. The country comes from the default time zone, and a
        // missing city or time zone falls back to NA or an empty string.
        userParams.put("User_Level", learnLevel);
        userParams.put("User_Lang", fromLanguage);
        userParams.put("User App Version", appVersion);
        userParams.put("User_B2B", b2b);
        userParams.put("User_Country", CAUtility.getCountry(TimeZone.getDefault()));
        userParams.put("User_Avatar", avatar);
        userParams.put("User_City", city);
        userParams.put("timezone", timezone);


        // Load ad mobs
        Log.d("RemoteConfig", "called 1 ");
        // The remoteConfig instance is created only for what its constructor does; it is not kept.
        new remoteConfig(this);
        CAUtility.showDailyPopup(this);

        // Day-zero is tested first, so a user who is both a day-zero and a week-zero user gets the
        // day0 unit.
        if(isADayZeroUser) {
            AdsSingletonClass.initializeAd(this, "day0_unit_helpline", "helpline", "");
        } else if(isAWeekZeroUser) {
            AdsSingletonClass.initializeAd(this, "week0_unit_helpline", "helpline", "");
        } else {
            AdsSingletonClass.initializeAd(this, "interstitial_chat_exit_high", "helpline", "");
        }

        // An analytics failure is only logged.
        try {
            CAAnalyticsUtility.sendScreenName(this, "CAChatWithSupport_Index");
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    /**
     * Stops a pending load so it does not deliver into a destroyed screen, unregisters and clears
     * the refresh receiver, and stops the chat head's timer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(loadTask != null) {
            loadTask.cancel(true);
        }
        if(listRefreshReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(listRefreshReceiver);
            listRefreshReceiver = null;
        }

        if(chatHead != null) {
            chatHead.destroyTimer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check keeps a single receiver registered across repeated resumes. It stays
        // registered until onDestroy, so refresh broadcasts still reload the list while the screen
        // is paused or stopped.
        if(listRefreshReceiver == null) {
            listRefreshReceiver = new ListRefreshReceiver();
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(listRefreshReceiver, new IntentFilter(LIST_REFRESH));
        }

        // With chat heads enabled, an existing head is updated or a new one is attached to the
        // content view. Otherwise a background thread checks stored lesson earnings and, if there
        // is at least one, turns the preference on so that a later resume creates the head.
        if(CAUtility.isChatHeadEnabled(getApplicationContext())) {
            if(chatHead != null) {
                chatHead.updateChatHead();
            } else {
                chatHead = new ChatHead(this, findViewById(R.id.contentView), null);
            }
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DatabaseInterface dbInterface = new DatabaseInterface(ChooseHelplineType.this.getApplicationContext());
                    ArrayList<UserEarning> earningHistory = dbInterface.getUserEarningsSorted(UserEarning.getUserId(getApplicationContext()), UserEarning.EarnedVia.LEARN_LESSON);
                    if(earningHistory != null && earningHistory.size() > 0) {
                        Preferences.put(getApplicationContext(), "IS_CHAT_HEAD_ENABLED", true);
                    }
                }
            }).start();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start; loadBannerAd itself skips the request once an ad has loaded.
        loadBannerAd();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the query chat head's listener while the screen is not visible, when a query
        // chat head exists.
        if(queryChatHead != null) {
            queryChatHead.removeListener();
        }
    }

    /**
     * Loads the chat list in the background. doInBackground returns null when cancelled part way;
     * AsyncTask then skips onPostExecute and the old list stays. Fixed entries that already exist
     * are moved to set positions near the top, while newly created ones are appended at the end.
     */
    public class LoadCategoriesTask extends AsyncTask<Void, Void, ArrayList<HelplineCategory>> {

        @Override
        public ArrayList<HelplineCategory> doInBackground(Void... params) {
            // readMessagesFile opens the same file by name through openFileInput, which looks in
            // this same files directory.
            String filePath = getFilesDir() + "/question_reply_messages.json";
            String notificationPath = getFilesDir() + "/notificationIds/";
            String notificationFilePath = notificationPath + "notif.json";
            File messagesFile = new File(filePath);
            // One-time import: when a messages file exists, the current user's entry in it
            // replaces that user's stored chat data, and the file is then deleted.
            if(messagesFile.exists()) {
                String messageString = null;
                try {
                    messageString = readMessagesFile(CAApplication.getApplication());
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if(messageString != null) {
                    try {
                        JSONArray allMessages = new JSONArray(messageString);
                        String userId = Preferences.get(CAApplication.getApplication(), "USER_EMAIL", "unknown");
                        JSONObject updateMessageObject = null;
                        for (int i = 0; i < allMessages.length(); i++) {
                            JSONObject childObject = allMessages.getJSONObject(i);
                            // Takes the first entry whose user field matches the stored email,
                            // ignoring case; the rest are skipped.
                            if (userId.equalsIgnoreCase(childObject.getString("user"))) {
                                updateMessageObject = childObject;
                                break;
                            }
                        }

                        if (updateMessageObject != null) {
                            JSONObject mappingJson = null;
                            try {
                                // The bundled notif.zip is unpacked fresh into notificationIds
                                // after any old notif.json is deleted, and its notif.json becomes
                                // the mapping passed to storeAllChatMessages. If any step fails,
                                // mappingJson stays null and the messages are stored without it.
                                InputStream in = getAssets().open("notif.zip");

                                new File(notificationFilePath).delete();
                                FileUnzipper unzipper = new FileUnzipper(in, notificationPath, false);
                                unzipper.unzip();

                                // read the json configuration file
                                try {
                                    String jsonString = CAUtility.readFile(notificationFilePath);
                                    mappingJson = new JSONObject(jsonString);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } catch (Exception e) {
                                if(CAUtility.isDebugModeOn)
                                    e.printStackTrace();
                            }

                            try {
                                // Existing messages are read before the user's rows are deleted.
                                // The order is: snapshot, delete, store the imported messages,
                                // then store the snapshot back. Deleting before taking the
                                // snapshot would lose the saved chats.
                                JSONArray messagesJson = updateMessageObject.getJSONArray("messages");
                                JSONArray savedMessages = HelplineData.getAllMessages(userId);
                                HelplineData.delete(userId);
                                HelplineCategory.delete(userId);
                                if (mappingJson != null && mappingJson.length() > 0) {
                                    HelplineData.storeAllChatMessages(messagesJson, userId, mappingJson);
                                } else {
                                    HelplineData.storeAllChatMessages(messagesJson, userId);
                                }

                                if(savedMessages != null && savedMessages.length() > 0) {
                                    HelplineData.storeAllChatMessages(savedMessages, userId);
                                }
                            } catch (JSONException e) {
                                if (CAUtility.isDebugModeOn)
                                    CAUtility.printStackTrace(e);
                            }
                        }

                        // The deletion sits inside the outer try. It also runs when no entry
                        // matched the user, but not when the file's JSON fails to parse; in that
                        // case the file stays and the import is tried again on the next load.
                        messagesFile.delete();

                        File notificationFile = new File(notificationFilePath);
                        notificationFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The id falls back to unknown when no email is stored.
            String userId = Preferences.get(getApplicationContext(), "USER_EMAIL", "unknown");

            // Each isCancelled check ends the work early, so a newer load started by the receiver
            // does not have to wait for this one to finish.
            if(isCancelled()) {
                return null;
            }

            // Runs once, after a real email is known: stored data and categories are rewritten to
            // that user id, and the flag stops this from repeating.
            if(!"unknown".equalsIgnoreCase(userId) && !Preferences.get(getApplicationContext(), "USER_ID_UPDATE", false)) {
                HelplineData.updateUserId(userId);
                HelplineCategory.updateUserId(userId);
                Preferences.put(getApplicationContext(), "USER_ID_UPDATE", true);
            }

            // Categories come from storage for this user. Every contains and indexOf below depends
            // on how HelplineCategory defines equality.
            ArrayList<HelplineCategory> helplineCategories = HelplineCategory.getCategoryList(userId);

            Log.i("HelplineTesting", "list size = " + helplineCategories.size());
            Log.i("HelplineTesting", "list = " + helplineCategories);

            if(isCancelled()) {
                return null;
            }

            // A stored superfast entry is removed from both the list and storage on every load.
            if(helplineCategories.contains(superfastCategory)) {
                helplineCategories.remove(superfastCategory);
                HelplineCategory.delete(userId, "superfast");
            }

            // Adding the generic "English TEacher" category to the message list
            HelplineCategory regularCategory = new HelplineCategory();
            regularCategory.categoryName = "regular";
            regularCategory.categoryTitle = getString(R.string.english_teacher);
            regularCategory.categoryDescription = "English teacher messages";
            regularCategory.userId = userId;
            regularCategory.senderImage = "?";

            if(isCancelled()) {
                return null;
            }

            // A missing entry is stored, unless storage already has one with this name and user,
            // and appended at the end. An existing entry has its icon reset to ? and moves to the
            // front. Example: in [a, b, regular] it is removed, leaving two entries, and
            // reinserted at 0.
            if(!helplineCategories.contains(regularCategory)) {
                if(!HelplineCategory.isExists(regularCategory.categoryName, regularCategory.userId)) {
                    HelplineCategory.storeMessageCategory(regularCategory);
                }
                helplineCategories.add(regularCategory);
            } else {
                int index = helplineCategories.indexOf(regularCategory);
                HelplineCategory category = helplineCategories.get(index);
                category.senderImage = "?";

                helplineCategories.remove(index);
                helplineCategories.add(0, category);
            }

            // Adding the word of the day category to the chat list
            HelplineCategory regularCategory2 = new HelplineCategory();
            regularCategory2.categoryName = "question_choose_4";
            regularCategory2.categoryTitle = "Word of the day";
            regularCategory2.categoryDescription = "Word of the day";
            regularCategory2.userId = userId;
            regularCategory2.senderImage = "translate_icon";

            if(isCancelled()) {
                return null;
            }

            // Once removed, word of the day goes back at index 1, or at 0 when it was the only
            // entry. Example: [regular, x, question_choose_4] becomes [regular, question_choose_4,
            // x].
            if(!helplineCategories.contains(regularCategory2)) {
                if(!HelplineCategory.isExists(regularCategory2.categoryName, regularCategory2.userId)) {
                    HelplineCategory.storeMessageCategory(regularCategory2);
                }
                helplineCategories.add(regularCategory2);
            } else {
                int index = helplineCategories.indexOf(regularCategory2);
                HelplineCategory category = helplineCategories.get(index);
                category.senderImage = "translate_icon";

                helplineCategories.remove(index);
                helplineCategories.add(helplineCategories.size() >= 1 ? 1 : helplineCategories.size(), category);
            }

            // Adding a tips category to the message list
            HelplineCategory tipsCategory = new HelplineCategory();
            tipsCategory.categoryName = "thematic";
            tipsCategory.categoryTitle = "Tip of the day";
            tipsCategory.categoryDescription = "Tip of the day";
            tipsCategory.userId = userId;
            tipsCategory.senderImage = "english_tips";

            if(isCancelled()) {
                return null;
            }

            // Tips go back at index 2, or at the end of a shorter list. Example: in [regular,
            // question_choose_4, thematic] the entry is removed, leaving two entries, and
            // reinserted at 2.
            if(!helplineCategories.contains(tipsCategory)) {
                if(!HelplineCategory.isExists(tipsCategory.categoryName, tipsCategory.userId)) {
                    HelplineCategory.storeMessageCategory(tipsCategory);
                }
                helplineCategories.add(tipsCategory);
            } else {
                int index = helplineCategories.indexOf(tipsCategory);
                HelplineCategory category = helplineCategories.get(index);
                category.senderImage = "english_tips";

                helplineCategories.remove(index);
                helplineCategories.add(helplineCategories.size() < 2 ? helplineCategories.size() : 2, category);
            }

            // Adding Course Counsellor
            HelplineCategory courseCategory = new HelplineCategory();
            courseCategory.categoryName = "premium_course";
            courseCategory.categoryTitle = "Course Counsellor";
            courseCategory.categoryDescription = "Course Counsellor";
            courseCategory.senderImage = "C";
            courseCategory.userId = userId;

            if(isCancelled()) {
                return null;
            }

            // The counsellor is never created here; only an entry already stored is kept. It gets
            // the letter C when it has no image, moves to index 3 (or to the end of a shorter
            // list), and is recorded in hasCourseCounsellor.
            if(helplineCategories.contains(courseCategory)) {
                int index = helplineCategories.indexOf(courseCategory);
                HelplineCategory category = helplineCategories.get(index);
                if (!CAUtility.isValidString(category.senderImage)) {
                    category.senderImage = "C";
                }

                helplineCategories.remove(index);
                helplineCategories.add(helplineCategories.size() >= 3 ? 3 : helplineCategories.size(), category);

                hasCourseCounsellor = true;
            }

            // Adding bot
            boolean isHindiUser = "hindi".equalsIgnoreCase(Defaults.getInstance(ChooseHelplineType.this).fromLanguage);

            // Bot entries are listed only when the from-language is hindi. For other users an
            // existing bot entry is taken out of the list, while its stored row stays in place.
            HelplineCategory botCategory = new HelplineCategory();
            botCategory.categoryName = "grammarBot";
            botCategory.categoryTitle = "Grammar ChatBot";
            botCategory.categoryDescription = "Chat and learn with grammar bot";
            botCategory.isPro = true;
            botCategory.userId = userId;

            if(isCancelled()) {
                return null;
            }

            // For Hindi users a stored grammar bot is marked pro, given a fixed description, and
            // moved to index 4 after a counsellor or index 3 without one, capped at the list's
            // size. Example: in a six-entry list with a counsellor, it is removed and reinserted
            // at 4.
            if(!helplineCategories.contains(botCategory)) {
                if(isHindiUser) {
                    if(!HelplineCategory.isExists(botCategory.categoryName, botCategory.userId)) {
                        HelplineCategory.storeMessageCategory(botCategory);
                    }
                    helplineCategories.add(botCategory);
                }
            } else {
                if(isHindiUser) {
                    int index = helplineCategories.indexOf(botCategory);
                    HelplineCategory category = helplineCategories.get(index);
                    category.isPro = true;
                    category.categoryDescription = "Chat and learn with grammar bot";

                    helplineCategories.remove(index);
                    if(hasCourseCounsellor) {
                        helplineCategories.add(helplineCategories.size() >= 4 ? 4 : helplineCategories.size(), category);
                    } else {
                        helplineCategories.add(helplineCategories.size() < 3 ? helplineCategories.size() : 3, category);
                    }
                } else {
                    helplineCategories.remove(botCategory);
                }
            }

            HelplineCategory botCategory2 = new HelplineCategory();
            botCategory2.categoryName = "vocabBot";
            botCategory2.categoryTitle = "Vocab ChatBot";
            botCategory2.categoryDescription = "Chat and learn with vocab bot";
            botCategory2.userId = userId;
            botCategory2.isPro = true;

            if(isCancelled()) {
                return null;
            }


            // The vocab bot goes one slot after the grammar bot: index 5 with a counsellor or 4
            // without, again capped at the list's size.
            if(!helplineCategories.contains(botCategory2)) {
                if(isHindiUser) {
                    if(!HelplineCategory.isExists(botCategory2.categoryName, botCategory2.userId)) {
                        HelplineCategory.storeMessageCategory(botCategory2);
                    }
                    helplineCategories.add(botCategory2);
                }
            } else {
                if(isHindiUser) {
                    int index = helplineCategories.indexOf(botCategory2);
                    HelplineCategory category = helplineCategories.get(index);
                    category.isPro = true;
                    category.categoryDescription = "Chat and learn with vocab bot";

                    helplineCategories.remove(index);

                    if(hasCourseCounsellor) {
                        helplineCategories.add(helplineCategories.size() < 5 ? helplineCategories.size() : 5, category);
                    } else {
                        helplineCategories.add(helplineCategories.size() < 4 ? helplineCategories.size() : 4, category);
                    }
                } else {
                    helplineCategories.remove(botCategory2);
                }
            }

            if(isCancelled()) {
                return null;
            }

            // A category is marked as photo when storage has an image for it, and getView shows
            // the photo indicator for it; every other category gets an empty type.
            for (HelplineCategory category: helplineCategories) {
                if(HelplineData.isImageExists(category.categoryName, userId)) {
                    category.mediaType = "photo";
                } else {
                    category.mediaType = "";
                }
            }

            return helplineCategories;
        }

        /**
         * Runs on the UI thread. A null result leaves categories as they were, but the add-chat
         * button and the progress layout change either way. The search lists are reloaded after
         * the new categories are in place, because that load skips friends already in categories.
         */
        @Override
        public void onPostExecute(ArrayList<HelplineCategory> helplineCategories) {
            if(helplineCategories != null) {
                categories = helplineCategories;
                refreshHelplineList();
            }
            addChatLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            loadPendingFriends();
        }
    }

    /**
     * Keeps two lists: allCategories, the unfiltered copy, and visibleCategories, which the list
     * shows. Filtering swaps visibleCategories. The adapter also handles item clicks.
     */
    public class HelplineListAdapter extends BaseAdapter implements Filterable, AdapterView.OnItemClickListener {
        public ArrayList<HelplineCategory> allCategories;
        public ArrayList<HelplineCategory> visibleCategories;
        public SearchFilter filter;

        public HelplineListAdapter(ArrayList<HelplineCategory> categories) {
            // Both lists are new copies of the given list, so adding to or removing from the
            // caller's list does not affect the adapter until replaceCategories is called; the
            // category objects themselves are shared.
            this.allCategories = new ArrayList<>(categories);
            this.visibleCategories = new ArrayList<>(categories);
        }

        @Override
        public HelplineCategory getItem(int position) {
            return visibleCategories.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the hashCode of the visible item at that position.
            return visibleCategories.get(position).hashCode();
        }

        /**
         * Replaces the entry equal to the given one in both lists, leaves a list untouched when
         * the entry is absent from it, then redraws. onActivityResult uses it for the category a
         * chat screen returns.
         */
        public void updateCategory(HelplineCategory category) {
            int index = allCategories.indexOf(category);
            if(index >= 0) {
                allCategories.set(index, category);
            }

            index = visibleCategories.indexOf(category);
            if(index >= 0) {
                visibleCategories.set(index, category);
            }
            notifyDataSetChanged();
        }

        /**
         * Resets both lists to copies of the new list, which also drops any filter in effect;
         * refreshHelplineList closes the search bar to match.
         */
        public void replaceCategories(ArrayList<HelplineCategory> categories) {
            this.allCategories = new ArrayList<>(categories);
            this.visibleCategories = new ArrayList<>(categories);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HelplineViewHolder holder = null;

            // A new row gets a holder plus one-time font, tablet-size and 24-hour margin changes.
            // Recycled rows reuse the holder kept in the view's tag, so those changes carry over.
            if(convertView == null) {
                convertView = LayoutInflater.from(ChooseHelplineType.this).inflate(R.layout.listitem_helpline, parent, false);
                holder = new HelplineViewHolder(convertView);
                Typeface fontType = Defaults.getSpecialLanguageTypeface(ChooseHelplineType.this);
                if (fontType != null) {
                    CAUtility.setFontToAllTextView(ChooseHelplineType.this, convertView, fontType);
                }

                if(CAUtility.isTablet(ChooseHelplineType.this)) {
                    CAUtility.setFontSizeToAllTextView(ChooseHelplineType.this, convertView);
                }

                // When the device uses 24-hour time, the unread badge's right margin is set to
                // zero.
                if(android.text.format.DateFormat.is24HourFormat(getApplicationContext())) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.unreadText.getLayoutParams();
                    layoutParams.rightMargin = 0;
                    holder.unreadText.setLayoutParams(layoutParams);
                }

                convertView.setTag(holder);
            }else {
                holder = (HelplineViewHolder) convertView.getTag();
            }

            HelplineCategory category = getItem(position);
            // Header rows, the section titles added by the search filter, show only the header
            // layout and return early.
            if("header".equalsIgnoreCase(category.messageType)) {
                holder.headerText.setText(category.categoryTitle);
                holder.contentLayout.setVisibility(View.GONE);
                holder.dividerView.setVisibility(View.GONE);
                holder.headerLayout.setVisibility(View.VISIBLE);
                return convertView;
            }

            // Rows are recycled, so every optional part is hidden first; each later branch turns
            // on only what this category needs.
            holder.headerLayout.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.photoImage.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.GONE);
            holder.senderImageView.setVisibility(View.GONE);
            holder.proIcon.setVisibility(View.GONE);

            if("photo".equalsIgnoreCase(category.mediaType)) {
                holder.photoImage.setVisibility(View.VISIBLE);
            }

            if(category.isPro) {
                holder.proIcon.setVisibility(View.VISIBLE);
            }

            holder.senderImageView.setImageResource(R.color.transparent);
            // Rows of type messages show no round icon. All other rows get a coloured circle
            // chosen by position: for example, position 6 gives 6 % 4 = 2, which is purple.
            // openCategoryChat applies the same rule to pick the chat's colour.
            if ("messages".equalsIgnoreCase(category.messageType)) {
                holder.iconBackground.setVisibility(View.GONE);
            } else {
                try {
                    holder.iconBackground.setVisibility(View.VISIBLE);
                    holder.initialText.setVisibility(View.GONE);
                    holder.iconView.setVisibility(View.GONE);
                    if (position % 4 == 0) {
                        holder.iconBackground.setBackgroundResource(R.drawable.circle_green);
                        holder.initialText.setBackgroundResource(R.drawable.circle_green);
                    } else if (position % 4 == 1) {
                        holder.iconBackground.setBackgroundResource(R.drawable.circle_red);
                        holder.initialText.setBackgroundResource(R.drawable.circle_red);
                    } else if (position % 4 == 2) {
                        holder.iconBackground.setBackgroundResource(R.drawable.circle_purple);
                        holder.initialText.setBackgroundResource(R.drawable.circle_purple);
                    } else if (position % 4 == 3) {
                        holder.iconBackground.setBackgroundResource(R.drawable.circle_light_blue);
                        holder.initialText.setBackgroundResource(R.drawable.circle_light_blue);
                    }

                    // Fixed categories use a bundled icon or the ? letter and clear any image
                    // Glide may still be loading into the recycled sender view.
                    if("question_choose_4".equalsIgnoreCase(category.categoryName)) {
                        holder.iconView.setImageResource(R.drawable.translate_icon);
                        holder.iconView.setVisibility(View.VISIBLE);
                        Glide.with(ChooseHelplineType.this).clear(holder.senderImageView);
                    } else if("regular".equalsIgnoreCase(category.categoryName)) {
                        holder.initialText.setVisibility(View.VISIBLE);
                        holder.initialText.setText("?");
                        Glide.with(ChooseHelplineType.this).clear(holder.senderImageView);
                    } else if("thematic".equalsIgnoreCase(category.categoryName)) {
                        holder.iconView.setImageResource(R.drawable.english_tips);
                        holder.iconView.setVisibility(View.VISIBLE);
                        Glide.with(ChooseHelplineType.this).clear(holder.senderImageView);

                        // The tips row shows the divider under the fixed group only when there is
                        // no counsellor and no search is active.
                        if(!isSearching && !hasCourseCounsellor) {
                            holder.dividerView.setVisibility(View.VISIBLE);
                        }
                    } else if ("superfast".equalsIgnoreCase(category.categoryName)) {
                        holder.iconView.setImageResource(R.drawable.word_of_the_day);
                        holder.iconView.setVisibility(View.VISIBLE);
                        Glide.with(ChooseHelplineType.this).clear(holder.senderImageView);
                    } else {
                        // For all other rows, the counsellor and vocab bot rows close a group and
                        // get the divider unless a search is active. The upper-cased first letter
                        // of the title shows until an image loads; an empty title shows U.
                        if(("premium_course".equalsIgnoreCase(category.categoryName) || "vocabBot".equalsIgnoreCase(category.categoryName)) && !isSearching) {
                            holder.dividerView.setVisibility(View.VISIBLE);
                        }

                        holder.senderImageView.setVisibility(View.VISIBLE);
                        holder.initialText.setVisibility(View.VISIBLE);
                        String title = "U";
                        if(CAUtility.isValidString(category.categoryTitle)) {
                            title = "" + category.categoryTitle.charAt(0);
                        }
                        holder.initialText.setText(title.toUpperCase(Locale.US));
                        String imagePath = category.senderImage;
                        // An image path is loaded circle-cropped. The listener hides the letter
                        // once the image is ready and returns false, so Glide still places the
                        // image in the view. Bots without a path use their bundled drawables, and
                        // any other row clears the view.
                        if (CAUtility.isValidString(imagePath)) {
                            final HelplineViewHolder viewHolder = holder;
                            Glide.with(ChooseHelplineType.this).load(imagePath).apply(RequestOptions.circleCropTransform())
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            if (resource != null) {
                                                viewHolder.initialText.setVisibility(View.GONE);
                                            }
                                            return false;
                                        }
                                    }).into(holder.senderImageView);
                        } else if("grammarBot".equalsIgnoreCase(category.categoryName)) {
                            // Disk caching is turned off for these bundled drawables.
                            final RequestOptions options = new RequestOptions()
                                    .apply(RequestOptions.circleCropTransform())
                                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE));
                            Glide.with(ChooseHelplineType.this).load(R.drawable.grammar_chatbot).apply(options).into(holder.senderImageView);
                            holder.initialText.setVisibility(View.GONE);
                        } else if("vocabBot".equalsIgnoreCase(category.categoryName)) {
                            final RequestOptions options = new RequestOptions()
                                    .apply(RequestOptions.circleCropTransform())
                                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE));
                            Glide.with(ChooseHelplineType.this).load(R.drawable.vocab_chatbots).apply(options).into(holder.senderImageView);
                            holder.initialText.setVisibility(View.GONE);
                        } else {
                            Glide.with(ChooseHelplineType.this).clear(holder.senderImageView);
                        }
                    }
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn)
                        e.printStackTrace();
                }
            }

            // Fixed titles are written back into the category object itself. After a row has been
            // drawn, the filter, which matches on categoryTitle, searches these titles. Example: a
            // wod_example row reads Word of the day.
            if("regular".equalsIgnoreCase(category.categoryName)) {
                category.categoryTitle = getString(R.string.english_teacher);
            } else if("thematic".equalsIgnoreCase(category.categoryName)) {
                category.categoryTitle = "Tip of the day";
            } else if("wod".equalsIgnoreCase(category.categoryName) || "wod_example".equalsIgnoreCase(category.categoryName) || "question_choose_4".equalsIgnoreCase(category.categoryName)) {
                category.categoryTitle = "Word of the day";
            }

            // While searching, titles are highlighted at the first match of searchText.
            // Descriptions are highlighted only on messages and other_friends rows, the ones the
            // filter also matches by description.
            if(isSearching) {
                holder.titleText.setText(getSpannableText(getApplicationContext(), category.categoryTitle, category.searchText));
                if("messages".equalsIgnoreCase(category.messageType)  || "other_friends".equalsIgnoreCase(category.messageType)) {
                    holder.descriptionText.setText(getSpannableText(getApplicationContext(), category.categoryDescription, category.searchText));
                } else {
                    holder.descriptionText.setText(category.categoryDescription);
                }
            } else {
                holder.titleText.setText(category.categoryTitle);
                holder.descriptionText.setText(category.categoryDescription);
            }

            // An empty description hides its text view, leaving the title alone in the row.
            if(!CAUtility.isValidString(category.categoryDescription)) {
                holder.descriptionText.setVisibility(View.GONE);
            } else {
                holder.descriptionText.setVisibility(View.VISIBLE);
            }

            // Unread rows show the count and a green time at full opacity; read rows show a blue
            // time at 54% opacity.
            if(category.unreadCount > 0) {
                holder.unreadText.setText("" + category.unreadCount);
                holder.unreadText.setVisibility(View.VISIBLE);
                holder.timeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
                holder.timeText.setAlpha(1f);
            } else {
                holder.unreadText.setVisibility(View.GONE);
                holder.timeText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_blue));
                holder.timeText.setAlpha(0.54f);
            }

            // category.time holds epoch milliseconds as text. Example: at 15:30, a message from
            // 09:10 the same day shows 09:10 or 09:10 AM, one from the evening before shows
            // YESTERDAY, and anything older shows its date as dd/MM/yy.
            if(CAUtility.isValidString(category.time)) {
                Log.i("HelplineTesting", "time = " + CAUtility.getTimeDataFormat(getApplicationContext(), Long.valueOf(category.time)));

                // The default locale is switched to US while the text is built, so the date
                // pattern created without a locale follows US conventions. The previous locale is
                // restored after the text is set.
                Locale x = Locale.getDefault();
                Locale.setDefault(Locale.US);

                Calendar updateTime = Calendar.getInstance();
                updateTime.setTimeInMillis(Long.valueOf(category.time));
                Log.i("HelplineTesting", "updateTime = " + updateTime);

                // Each midnight marker is built from the current time by zeroing hour, minute and
                // second; milliseconds are left unchanged.
                Calendar todayMidnight = Calendar.getInstance();
                todayMidnight.set(Calendar.HOUR, 0);
                todayMidnight.set(Calendar.SECOND, 0);
                todayMidnight.set(Calendar.MINUTE, 0);
                todayMidnight.set(Calendar.HOUR_OF_DAY, 0);
                Log.i("HelplineTesting", "todayMidnight = " + todayMidnight);

                Calendar tomorrowMidnight = Calendar.getInstance();
                tomorrowMidnight.add(Calendar.DATE, 1);
                tomorrowMidnight.set(Calendar.HOUR, 0);
                tomorrowMidnight.set(Calendar.SECOND, 0);
                tomorrowMidnight.set(Calendar.MINUTE, 0);
                tomorrowMidnight.set(Calendar.HOUR_OF_DAY, 0);

                String timeText = "";
                // A time strictly between today's and tomorrow's midnight counts as today and
                // shows the clock time in the device's 12- or 24-hour style.
                if (updateTime.after(todayMidnight) && updateTime.before(tomorrowMidnight)) {
                    SimpleDateFormat sdf = android.text.format.DateFormat.is24HourFormat(getApplicationContext()) ? new SimpleDateFormat("HH:mm", Locale.US) : new SimpleDateFormat("hh:mm a", Locale.US);
                    timeText = sdf.format(new Date(updateTime.getTimeInMillis()));
                } else {
                    Calendar yestMidnight = Calendar.getInstance();
                    yestMidnight.add(Calendar.DATE, -1);
                    yestMidnight.set(Calendar.HOUR, 0);
                    yestMidnight.set(Calendar.SECOND, 0);
                    yestMidnight.set(Calendar.MINUTE, 0);
                    yestMidnight.set(Calendar.HOUR_OF_DAY, 0);
                    Log.i("HelplineTesting", "yestMidnight = " + yestMidnight);

                    // A time strictly between yesterday's and today's midnight shows YESTERDAY.
                    if (updateTime.after(yestMidnight) && updateTime.before(todayMidnight)) {
                        timeText = "YESTERDAY";
                    } else {
                        timeText = new SimpleDateFormat("dd/MM/yy").format(new Date(updateTime.getTimeInMillis()));
                    }
                }

                holder.timeText.setText(timeText);
                Locale.setDefault(x);
                holder.timeText.setVisibility(View.VISIBLE);
            } else {
                holder.timeText.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public int getCount() {
            return visibleCategories.size();
        }

        /**
         * Header rows cannot be clicked or selected; every other row can.
         */
        @Override
        public boolean isEnabled(int position) {
            HelplineCategory category = visibleCategories.get(position);
            if("header".equalsIgnoreCase(category.messageType)) {
                return false;
            }
            return true;
        }

        /**
         * A single SearchFilter is created on first use and reused for every query.
         */
        @Override
        public Filter getFilter() {
            if(filter == null){
                filter = new SearchFilter();
            }

            return filter;
        }

        /**
         * Clicks go through getItem, so the position refers to visibleCategories, which may be a
         * filtered list.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            HelplineCategory selectedCategory = getItem(position);
            openCategoryChat(selectedCategory, position, view);
        }

        /**
         * Caches a row's child views so getView avoids looking them up again on recycled rows.
         */
        public class HelplineViewHolder {
            public ImageView iconView;
            public TextView initialText;
            public TextView titleText;
            public TextView descriptionText;
            public TextView timeText;
            public TextView unreadText;
            public ImageView senderImageView;
            public ImageView photoImage;
            public View dividerView;
            public View iconBackground;
            public RelativeLayout contentLayout;
            public RelativeLayout headerLayout;
            public TextView headerText;
            public ImageView proIcon;

            public HelplineViewHolder(View convertView) {
                iconBackground = convertView.findViewById(R.id.icon_bg);
                iconView = (ImageView) convertView.findViewById(R.id.icon);
                titleText = (TextView) convertView.findViewById(R.id.title);
                descriptionText = (TextView) convertView.findViewById(R.id.description);
                timeText = (TextView) convertView.findViewById(R.id.time);
                unreadText = (TextView) convertView.findViewById(R.id.unread);
                initialText = (TextView) convertView.findViewById(R.id.nameText);
                senderImageView = (ImageView) convertView.findViewById(R.id.senderImage);
                photoImage = (ImageView) convertView.findViewById(R.id.photoImage);
                dividerView = convertView.findViewById(R.id.divider);
                contentLayout = (RelativeLayout) convertView.findViewById(R.id.contentLayout);
                headerLayout = (RelativeLayout) convertView.findViewById(R.id.headerLayout);
                headerText = (TextView) convertView.findViewById(R.id.headerText);
                proIcon = (ImageView) convertView.findViewById(R.id.pro_icon);
            }
        }

        /**
         * Android runs performFiltering on a worker thread and publishResults on the UI thread.
         */
        public class SearchFilter extends Filter{
            @Override
            public FilterResults performFiltering(CharSequence text) {
                FilterResults results = new FilterResults();

                // A non-empty query builds up to three sections: chats matched by title under
                // Chats, friends matched by title or description under Other friends, and messages
                // matched by description under Messages. Example: the query tip, when it matches
                // only Tip of the day, gives [Chats header, Tip of the day].
                if (text != null && text.length() > 0) {
                    ArrayList<HelplineCategory> filteredMessages =  new ArrayList<>();

                    for (HelplineCategory message : allCategories) {
                        final String title = message.categoryTitle;
                        if(title == null) continue;

                        // searchText is written onto every entry checked, whether it matched or
                        // not, so that getView can highlight the query later.
                        message.searchText = text.toString();
                        if(title.toLowerCase().contains(text.toString().toLowerCase())) {
                            filteredMessages.add(message);
                        }
                    }

                    // The Chats header goes at index 0 only when at least one chat matched, so a
                    // result with only friends starts with the Other friends header.
                    if(filteredMessages.size() > 0) {
                        HelplineCategory chatCategory = new HelplineCategory();
                        chatCategory.messageType = "header";
                        chatCategory.categoryTitle = "Chats";

                        filteredMessages.add(0, chatCategory);
                    }

                    // Errors in either extra section are only logged, and the results built so far
                    // are kept.
                    try {
                        if (friendCategories != null && friendCategories.size() > 0) {
                            HelplineCategory categoryObject = new HelplineCategory();
                            categoryObject.messageType = "header";
                            categoryObject.categoryTitle = "Other friends";
                            filteredMessages.add(categoryObject);

                            ArrayList<HelplineCategory> otherCategories = new ArrayList<>();
                            for (HelplineCategory category : friendCategories) {
                                final String title = category.categoryTitle;
                                final String description = category.categoryDescription;

                                // Friends with neither a title nor a description are skipped; a
                                // match in either field is enough.
                                if (title == null && description == null) continue;
                                category.searchText = text.toString();

                                if ((title != null && title.toLowerCase().contains(text.toString().toLowerCase()))
                                        || (description != null && description.toLowerCase().contains(text.toString().toLowerCase()))) {
                                    otherCategories.add(category);
                                }
                            }

                            if(otherCategories.size() == 0) {
                                // The header just added is the last element, so removing index
                                // size - 1 drops it when no friend matched.
                                filteredMessages.remove(filteredMessages.size() - 1);
                            } else {
                                filteredMessages.addAll(otherCategories);
                            }
                        }
                    } catch (Exception e) {
                        if(CAUtility.isDebugModeOn)
                            e.printStackTrace();
                    }

                    try {
                        if (messageCategories != null && messageCategories.size() > 0) {
                            HelplineCategory categoryObject = new HelplineCategory();
                            categoryObject.messageType = "header";
                            categoryObject.categoryTitle = "Messages";
                            filteredMessages.add(categoryObject);

                            ArrayList<HelplineCategory> otherCategories = new ArrayList<>();
                            for (HelplineCategory category : messageCategories) {
                                final String text1 = category.categoryDescription;

                                // Messages are matched on their description only; entries without
                                // one are skipped.
                                if (text1 == null) continue;
                                category.searchText = text.toString();

                                if (text1.toLowerCase().contains(text.toString().toLowerCase())) {
                                    otherCategories.add(category);
                                }
                            }
                            if(otherCategories.size() == 0) {
                                filteredMessages.remove(filteredMessages.size() - 1);
                            } else {
                                filteredMessages.addAll(otherCategories);
                            }
                        }
                    } catch (Exception e) {
                        if(CAUtility.isDebugModeOn)
                            e.printStackTrace();
                    }

                    results.count = filteredMessages.size();
                    results.values = filteredMessages;
                } else {
                    // A null or empty query returns allCategories itself, which restores the full
                    // list.
                    results.count = allCategories.size();
                    results.values = allCategories;
                }

                return results;
            }

            @Override
            public void publishResults(CharSequence constraint, FilterResults results) {
                // The results list replaces visibleCategories directly; for an empty query it is
                // the same object as allCategories.
                visibleCategories = (ArrayList<HelplineCategory>) results.values;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * The first load attaches a new adapter and sets it as the click listener; later loads only
     * swap its lists. The search and refresh icons appear once data is in, and an open search bar
     * is closed because the new list is unfiltered.
     */
    public final void refreshHelplineList() {
        adapter = (HelplineListAdapter) helplineList.getAdapter();
        if(adapter == null) {
            adapter = new HelplineListAdapter(categories);
            helplineList.setAdapter(adapter);

            helplineList.setOnItemClickListener(adapter);
        } else {
            adapter.replaceCategories(categories);
        }

        searchIconLayout.setVisibility(View.VISIBLE);

        refreshIcon.setVisibility(View.VISIBLE);

        if(searchBar.getVisibility() == View.VISIBLE) {
            // callOnClick exists from API 15. Older versions fall back to performClick, which also
            // runs the close listener.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                closeSearchIcon.callOnClick();
            } else {
                closeSearchIcon.performClick();
            }
        }
    }

    /**
     * Any error while hiding the keyboard is swallowed.
     */
    public final void dismissSearchKeyboard() {
        try {
            searchBox.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        } catch (Throwable th){}
    }

    /**
     * Reads the messages file as UTF-8 and joins its lines without separators; JSON still parses
     * because line breaks between its tokens are only whitespace. Returns null only for a null
     * context. A missing file throws IOException, and an error after opening returns whatever was
     * read so far.
     */
    public final String readMessagesFile(Context context) throws IOException {
        if(context == null)
            return null;

        InputStream inputStream = context.openFileInput("question_reply_messages.json");
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        try {
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            reader.close();
            inputStream.close();
        } catch (Throwable th){
            if(CAUtility.isDebugModeOn)
                th.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Opens the chat for a tapped row. position must be the row's index in the visible list and
     * viewClicked must be the row's view, because the transition views are looked up inside it.
     */
    @SuppressLint("RestrictedApi")
    public final void openCategoryChat(HelplineCategory helplineCategory, int position, View viewClicked) {
        // The colour follows the same position % 4 cycle as the row's circle; for example,
        // position 3 gives ca_light_blue. The English teacher is always green.
        int themeIndex = position % 4;

        String colorToUse = "";
        if(themeIndex == 0) {
            colorToUse = "ca_green";
        } else if(themeIndex == 1) {
            colorToUse = "ca_red";
        } else if(themeIndex == 2) {
            colorToUse = "ca_purple";
        } else if(themeIndex == 3) {
            colorToUse = "ca_light_blue";
        }

        selectedType = helplineCategory.categoryName;

        // Both bots open GrammerChatBotList with their type and title and return without waiting
        // for a result.
        if(selectedType.equals("grammarBot") || selectedType.equals("vocabBot")) {
            Intent grammarBotIntent = new Intent(ChooseHelplineType.this, GrammerChatBotList.class);
            grammarBotIntent.putExtra("type", selectedType);
            grammarBotIntent.putExtra("title", helplineCategory.categoryTitle);
            if (CAUtility.isLollipop()) {
                View senderImageView = viewClicked.findViewById(R.id.senderImage);
                senderImageView.setTransitionName("sender_image");
                View titleView = viewClicked.findViewById(R.id.title);
                titleView.setTransitionName("share_title");
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this, Pair.create(senderImageView, "sender_image"), Pair.create(titleView, "share_title"));
                startActivity(grammarBotIntent, options.toBundle());
            } else {
                startActivity(grammarBotIntent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
            return;
        }

        Intent chatIntent = new Intent(ChooseHelplineType.this, CAChatWithSupport.class);
        chatIntent.putExtra("EXTRA_SOURCE", ChooseHelplineType.class.getSimpleName());
        chatIntent.putExtra("senderImage", helplineCategory.senderImage);
        if("regular".equalsIgnoreCase(selectedType)) {
            colorToUse = "ca_green";
        }
        chatIntent.putExtra("category", helplineCategory);
        chatIntent.putExtra("circleColor", colorToUse);
        chatIntent.putExtra("circleImage", "english_teacher");

        // For the English teacher, when premium unread messages exist, the chat opens on fragment
        // 1.
        if("regular".equalsIgnoreCase(selectedType) && Preferences.get(this, "CHAT_PREMIUM_UNREAD_COUNT", 0) > 0) {
            chatIntent.putExtra("EXTRA_FRAGMENT", 1);
        }
        // On Lollipop and up, the avatar and title become shared elements. A one-letter
        // senderImage, such as ? or C, means the letter view is the one showing; the word of the
        // day and tips rows use the icon view.
        if (CAUtility.isLollipop()) {
            View senderImageView = viewClicked.findViewById(R.id.senderImage);
            if(CAUtility.isValidString(helplineCategory.senderImage) && helplineCategory.senderImage.length() == 1) {
                senderImageView = viewClicked.findViewById(R.id.nameText);
            } else if("translate_icon".equalsIgnoreCase(helplineCategory.senderImage) || "english_tips".equalsIgnoreCase(helplineCategory.senderImage)) {
                senderImageView = viewClicked.findViewById(R.id.icon);
            }

            senderImageView.setTransitionName("sender_image");
            View titleView = viewClicked.findViewById(R.id.title);
            titleView.setTransitionName("share_title");
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this, Pair.create(senderImageView, "sender_image"), Pair.create(titleView, "share_title"));
            // Started for a result, so the chat can hand its updated category back to
            // onActivityResult.
            startActivityForResult(chatIntent, CHAT_REQUEST, options.toBundle());
        } else {
            startActivityForResult(chatIntent, CHAT_REQUEST);
        }
    }

    /**
     * Does nothing while zoomedView is null.
     */
    public final void hideZoomedImage() {
        if (zoomedView == null) {
            return;
        }

        // Animate the four positioning/sizing properties in parallel,
        // back to their original values.
        if (runningAnimator != null) {
            // Cancelling first stops a zoom animation still in progress, so two animator sets do
            // not drive the same properties at once.
            runningAnimator.cancel();
        }

        // The dimmed background is cleared and hidden at once rather than animated.
        int colorFrom = ContextCompat.getColor(getApplicationContext(), R.color.transparent);
        backgroundView.setBackgroundColor(colorFrom);
        backgroundView.setVisibility(View.GONE);

        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(imageZoomLayout, View.X, startBounds.left))
                .with(ObjectAnimator.ofFloat(imageZoomLayout, View.Y, startBounds.top))
                .with(ObjectAnimator.ofFloat(imageZoomLayout, View.SCALE_X, initialScale))
                .with(ObjectAnimator.ofFloat(imageZoomLayout, View.SCALE_Y, initialScale));
        set.setDuration(200);
        set.setInterpolator(new DecelerateInterpolator());
        // Cancel and end both restore the thumbnail's opacity, hide the zoom layout and clear
        // runningAnimator, so the screen ends in the same state either way.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                zoomedView.setAlpha(1f);
                imageZoomLayout.setVisibility(View.GONE);
                runningAnimator = null;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                zoomedView.setAlpha(1f);
                imageZoomLayout.setVisibility(View.GONE);
                runningAnimator = null;
            }
        });
        set.start();
        // Stored after starting so that a later call can cancel it.
        runningAnimator = set;
    }

    /**
     * Reloads the list on each LIST_REFRESH broadcast, cancelling any load in progress first so
     * that only the newest result is shown.
     */
    public class ListRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(loadTask != null) {
                loadTask.cancel(true);
            }

            loadTask = new LoadCategoriesTask();
            // Uses the executor from CAUtility, whereas onCreate uses AsyncTask's own pool.
            loadTask.executeOnExecutor(CAUtility.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Shows the exit interstitial after finishing. The unit is picked by the same day-zero,
     * week-zero, otherwise rule as the initializeAd calls in onCreate, so the unit shown is the
     * one that was prepared.
     */
    @Override
    public void finish() {
        super.finish();
        boolean isADayZeroUser = CAUtility.isADayZeroUser(getApplicationContext());
        boolean isAWeekZeroUser = CAUtility.isAWeekZeroUser(getApplicationContext());

        if(isADayZeroUser) {
            AdsSingletonClass.showAD(getApplicationContext(), "day0_unit_helpline");
        } else if(isAWeekZeroUser) {
            AdsSingletonClass.showAD(getApplicationContext(), "week0_unit_helpline");
        } else {
            AdsSingletonClass.showAD(getApplicationContext(), "interstitial_chat_exit_high");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful chat started with CHAT_REQUEST that returns a category extra updates
        // the adapter; every other result is ignored.
        if (requestCode == CHAT_REQUEST && resultCode == RESULT_OK) {
            if (data != null) {
                HelplineCategory result = data.getParcelableExtra("category");
                if (result != null) {
                    adapter.updateCategory(result);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes a zoomed image, then an open search bar, and only then leaves the
        // screen with the reverse slide.
        if(imageZoomLayout.getVisibility() == View.VISIBLE) {
            hideZoomedImage();
        } else if(searchBar.getVisibility() == View.VISIBLE) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                closeSearchIcon.callOnClick();
            } else {
                closeSearchIcon.performClick();
            }
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    /**
     * Runs in the background. It sets messageCategories to every stored message for search, then
     * friendCategories to pending friends in the learner's language who are not already in
     * categories. friendCategories is assigned only after the loop, so the filter sees either the
     * previous list or the complete new one.
     */
    public final void loadPendingFriends() {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                final Context context = CAApplication.getApplication();
                String userId = Preferences.get(context, "USER_EMAIL", "unknown");

                // Load all chat messages
                messageCategories = HelplineData.getAllMessagesForList(userId);

                JSONArray friendsArray = FriendsFollowers.getPendingFriendListByName(Defaults.getInstance(getApplicationContext()).fromLanguage);
                final ArrayList<HelplineCategory> pendingFriends = new ArrayList<>();

                for(int i = 0; i < friendsArray.length(); i++) {
                    try {
                        JSONObject friendObject = friendsArray.getJSONObject(i);
                        String name = friendObject.optString("name");
                        String image = friendObject.optString("image");
                        String hellocode = friendObject.optString("helloCode");
                        String city = friendObject.optString("city");
                        HelplineCategory category = new HelplineCategory();
                        // The hello code serves as the category name. The description is the city
                        // or, when there is none, the hello code, so either can be searched.
                        category.categoryName = hellocode;
                        category.senderImage = image;
                        category.categoryTitle = name;
                        category.messageType = "other_friends";
                        category.userId = Preferences.get(getApplicationContext(), "USER_EMAIL", "unknown");

                        if(CAUtility.isValidString(city)) {
                            category.categoryDescription = city;
                        } else {
                            category.categoryDescription = hellocode;
                        }

                        // Do not add if already added in the list
                        if(!categories.contains(category)) {
                            pendingFriends.add(category);
                        }
                    } catch (JSONException e) {
                        if(CAUtility.isDebugModeOn)
                            e.printStackTrace();
                    } catch (Exception e) {
                        if(CAUtility.isDebugModeOn)
                            e.printStackTrace();
                    }
                }
                friendCategories = pendingFriends;
            }
        });
    }

    /**
     * Requests a 320x50 banner only when none has loaded yet, ads are enabled, the device is
     * online and the messages-ad preference is on (it defaults to true). The new ad view replaces
     * anything already in adLayout.
     */
    public final void loadBannerAd() {
        if(!adLoaded && CAUtility.isAdEnabled(getApplicationContext()) && CAUtility.isConnectedToInternet(getApplicationContext()) && Preferences.get(getApplicationContext(), "IS_MESSAGES_AD_ENABLED", true)) {
            final LinearLayout adLayout = (LinearLayout) findViewById(R.id.adLayout);
            final PublisherAdView adView = new PublisherAdView(this);
            adView.setAdUnitId("/YOUR_NETWORK_CODE/YOUR_AD_UNIT_ID");
            adView.setAdSizes(new AdSize(320, 50));
            adLayout.removeAllViews();
            adLayout.addView(adView);

            String fromLang = Defaults.getInstance(CAApplication.getApplication()).fromLanguage;
            String rdid = Preferences.get(CAApplication.getApplication(), "RESETABLE_DEVICE_ID", "");
            Log.d("DFPnew", "Inside loadNewInterstitial: "  + fromLang + " ; " + rdid);

            String userAvatar = Preferences.get(CAApplication.getApplication(), "FROM_AVATARS", "");
            String daysSinceInstall = "" + CAUtility.daysSinceInstall(CAApplication.getApplication());
            String appVersion = CAUtility.getAppVersion();

            // Gender for targeting comes from the avatar name. When neither marker is present it
            // is drawn at random: Male for values 0 to 49 and Female for 50 to 99, so about half
            // each.
            String gender = "Female";
            if(userAvatar.contains("avatar_m")) {
                gender = "Male";
            } else if(userAvatar.contains("avatar_f")) {
                gender = "Female";
            } else {
                Random random = new Random();
                int val = random.nextInt(100);
                if(val < 50) {
                    gender = "Male";
                }
            }

            String whyLearn = Preferences.get(CAApplication.getApplication(), "WHY_LEARN_ENGLISH_COMPLETE_REASON", "");

            // A non-empty reason has its special characters replaced before it is used as a
            // targeting value.
            if(!TextUtils.isEmpty(whyLearn)) {
                whyLearn = CAUtility.replaceSpecailCharacters(whyLearn);
            }
            Log.d("DaysSinceInstall", "whyLearn: " + whyLearn);

            // The request lists test devices and passes user attributes as custom targeting keys.
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                    .addTestDevice("9F74E9423BEA30B0E4FF2D485CD2A74A")
                    .addTestDevice("9BC0CAFA606897835FBF24A8C235B3D1")
                    .addTestDevice("199E7000F5896FA38DEF5FA0CB4E7406")
                    .addTestDevice("0D6D9E184EC5B9B0A122630C6EA6C570")
                    .addTestDevice("46F176116F502C37E00FDE271C99FEB8")
                    .addCustomTargeting("User_Lang", fromLang)
                    .addCustomTargeting("idtype", "adid")
                    .addCustomTargeting("User_Gender", gender)
                    .addCustomTargeting("rdid", rdid)
                    .addCustomTargeting("Why_Learn_English", whyLearn)
                    .addCustomTargeting("Avatar", userAvatar)
                    .addCustomTargeting("daysSinceInstall", daysSinceInstall)
                    .addCustomTargeting("appVersion", appVersion)
                    .addCustomTargeting("userGroup", Preferences.get(this, "USER_PREDICTION_GROUP", "notPurchase"))
                    .build();

            // A request event is logged before loading. The listener later logs a load, a failure
            // with its error code, or a click that left the app.
            CAAnalyticsUtility.sendAdRequestplaced(getApplicationContext(), "Message", "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_ID");
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Only a successful load shows the layout and sets adLoaded, so after a
                    // failure the banner is requested again on the next start.
                    adLayout.setVisibility(View.VISIBLE);
                    adLoaded = true;

                    Log.d("ITCOFAITG", "loadAds - onAdLoded ");
                    CAAnalyticsUtility.sendAdLoadedEvent(getApplicationContext(), "Message",  "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_ID");
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    adLayout.setVisibility(View.GONE);
                    Log.d("ITCOFAITG", "loadAds - failedToLoad  " + i);

                    CAAnalyticsUtility.sendAdFailedEvent(getApplicationContext(), "Message",  "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_ID", i);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    CAAnalyticsUtility.sendBannerAdClickedEvent(getApplicationContext(), "Message", "/YOUR_NETWORK_CODE/YOUR_AD_UNIT_ID");
                }
            });
        }
    }

    /**
     * Resizes the zoom image for the new orientation with the same 300 dp and 200 dp rule as
     * onCreate, because the activity handles this change itself instead of being recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        RelativeLayout imageLayout = (RelativeLayout) findViewById(R.id.imageLayout);

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            zoomImage.getLayoutParams().height = (int)(300 * density);
            imageLayout.getLayoutParams().width = (int)(300 * density);
        } else {
            zoomImage.getLayoutParams().height = (int)(200 * density);
            imageLayout.getLayoutParams().width = (int)(200 * density);
        }
    }

    /**
     * Returns oldBody with the first case-insensitive occurrence of searchText coloured; null
     * input gives an empty string. Example: Tip of the day with day colours characters 11 to 14.
     * An empty searchText gives start 0 and end 0, so nothing is coloured.
     */
    public static SpannableString getSpannableText(Context ctx, String oldBody, String searchText) {
        if(oldBody == null || searchText == null) {
            return new SpannableString("");
        }

        int startIndex = oldBody.toLowerCase().indexOf(searchText.toLowerCase());
        int endIndex = startIndex + searchText.length();
        String newBody = oldBody;
        SpannableString hyperLinkText = new SpannableString(newBody);
        Log.i("ListTesting", "text = " + oldBody + " searchText = " + searchText + " startIndex = " + startIndex + " endIndex = " + endIndex);

        if(startIndex >= 0 && endIndex > startIndex) {
            hyperLinkText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ctx, R.color.ca_light_blue_10_darker)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return hyperLinkText;
    }

    /**
     * Uses the same matching as getSpannableText, but marks the match with a yellow background
     * instead of coloured text.
     */
    public static SpannableString getSpannableBackground(Context ctx, String oldBody, String searchText) {
        if(oldBody == null || searchText == null) {
            return new SpannableString("");
        }

        int startIndex = oldBody.toLowerCase().indexOf(searchText.toLowerCase());
        int endIndex = startIndex + searchText.length();
        String newBody = oldBody;
        SpannableString hyperLinkText = new SpannableString(newBody);

        Log.i("ListTesting", "text = " + oldBody + " searchText = " + searchText + " startIndex = " + startIndex + " endIndex = " + endIndex);
        if(startIndex >= 0 && endIndex > startIndex) {
            hyperLinkText.setSpan(new BackgroundColorSpan(ContextCompat.getColor(ctx, R.color.ca_yellow)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return hyperLinkText;
    }
}
