/*
 * Shows a premium plan screen with a promo video or banner, a horizontal row of feature cards and
 * the upcoming live classes, grouped by week and then by day, plus a bulk download of lesson
 * packages for subscribers. Screen text, links and the video come from a plan JSON kept in
 * Preferences; it is read in onCreate, again on a local broadcast, and again after a successful
 * purchase result. Class data goes from a cached copy and then a server call in ClassesLoadTask
 * into classTree, which setupLiveClasses fills and which renderWeekClasses and the week spinner
 * read. The shared counters bookedCount, maxWeeklyClasses and freeTrialCount decide which class
 * cards are dimmed or blocked. The unlock card binds a download service, and its connection
 * callback starts downloadNextLesson.
 */
package com.SyleNex.goldMode;

import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAYouTubeBaseActivity;
import com.SyleNex.chat.support.ChooseHelplineType;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CustomLog;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.course.advanced.list.CheckPremiumFeatureService;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.LessonPackage;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.download.CADownload;
import com.SyleNex.download.CADownloadService;
import com.SyleNex.download.content.CAContentDownloader;
import com.SyleNex.download.content.ContentDownloader;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.landingpage.LiveTaskAdapter;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.popups.ProTaskTrialPopup;
import com.SyleNex.practice.adjectivegame.ChooseAdjectiveGame;
import com.SyleNex.practice.emphasis.ChooseEmphasisGame;
import com.SyleNex.practice.fastreading.ChooseFastReadingGame;
import com.SyleNex.practice.flipgame.ChooseFlipGame;
import com.SyleNex.practice.pronunciation.ChoosePronunciationGame;
import com.SyleNex.practice.speedgame.SpeedGameActivity;
import com.SyleNex.practice.succinct.ChooseSuccinctGame;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.teachers.teacherchathead.TeacherChatHeadActivity;
import com.SyleNex.user.MemoryMapActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.helloenglish.ielts.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the player's initialization callback for the inline video and as the download-state
 * listener. All four download callbacks are empty in this class.
 */
public class CAGoldFeatureList extends CAYouTubeBaseActivity implements YouTubePlayer.OnInitializedListener, CADownloadService.DownloadStateListener {
    /**
     * Mirrors the player's fullscreen state through its fullscreen listener. onBackPressed reads
     * it so that the first back press leaves fullscreen instead of closing the screen.
     */
    public boolean fullscreen;
    /**
     * Set only by a fresh (not restored) player initialization. Null means a tap on the play area
     * does nothing; onBackPressed releases the player and sets this back to null.
     */
    public YouTubePlayer player;
    public YouTubePlayerView youtubeView;
    public ImageView bannerImage;
    public TextView learnMore;
    public TextView buyNow;
    public TextView moreClasses;
    public RecyclerView proFeaturesList;
    public ProFeatureListAdapter proFeatureAdapter;
    public RelativeLayout playLayout;
    /**
     * Read from screenData.learnMoreLink. When it is empty the Learn more button is hidden, and
     * the button opens this link through the deep-link screen.
     */
    public String learnMoreLink;
    /**
     * Read from screenData.videoUrl. Only a value that contains neither http nor https is handed
     * to the inline player, which treats it as a video id.
     */
    public String videoUrl;
    /**
     * Taken from the launching intent's extras. When true, the screen uses a dialog theme, hides
     * the top buttons, makes the buy button do nothing and never shows the free-trial banner.
     */
    public boolean fromTrial;
    public LinearLayout liveClassContainer;
    /**
     * A negative value hides the free-trial banner, 0 shows the none-left text and any positive
     * value shows the count. onStart resets it to 0, the server response overwrites it, and a
     * successful booking result sets it to 0 again.
     */
    public int freeTrialCount = -1;
    /**
     * Weekly booking cap for subscribers, read from maxWeeklyCount. onStart resets it to 0, so
     * until the server answers every unbooked class counts as over the cap.
     */
    public int maxWeeklyClasses = -1;
    public LinearLayout freeTrialLayout;
    public TextView freeTrialLeftText;
    public ArrayList<HashMap<String, Object>> proFeatureItems;
    public float density;
    public Spinner weekSpinner;
    /**
     * Label of the week being shown; it must equal a classTree key for any rows to appear. It
     * starts as the this-week string and is changed by the spinner listener.
     */
    public String weekTag;

    /**
     * Read from screenData and passed unchanged to the class detail screen.
     */
    public String classInstruction;
    /**
     * True when the latest class data has a non-empty oldBooked array. renderWeekClasses then
     * marks today's row as already booked.
     */
    public boolean hasOldBooked;
    /**
     * Replaced by the oldBooked array from the cache or from the server. countBookedClassesInWeek
     * adds those of its booked entries that fall in the shown week.
     */
    public JSONArray oldBookedClasses = new JSONArray();
    /**
     * Maps a week label to a TreeMap from local date string to that day's classes. The TreeMap
     * keeps each week's dates in ascending string order, and that is the order in which the date
     * rows are drawn.
     */
    public HashMap<String,TreeMap<String,ArrayList<HashMap<String, Object>>>> classTree;
    /**
     * Spinner position the user last picked. It is restored when the spinner is refreshed while
     * the chosen week is not this week; the initial -1 is never used as a position in that case.
     */
    public int selectedWeekIndex = -1;
    /**
     * Number of booked classes in the shown week. It is recomputed whenever the week or the data
     * changes and compared with maxWeeklyClasses in the class adapter.
     */
    public int bookedCount = 0;
    /**
     * Week list last handed to the spinner. Each new list is compared with it so that the adapter
     * is only replaced or refreshed when the set of weeks changes.
     */
    public List<String> weekTags = new ArrayList<>();

    /**
     * Folder under the app's internal files directory where downloaded package zips are looked
     * for.
     */
    public static final String LESSON_SAVE_PATH = "/Downloadable Lessons/";
    /**
     * Bound download service. It is null until onServiceConnected runs and becomes null again
     * after a disconnect.
     */
    public ContentDownloader downloader;
    public CADownload download;
    public ProgressDialog progressDialog;

    /**
     * Action of the local broadcast this screen listens for. Each broadcast with this action
     * reloads the plan screen.
     */
    public static final String GOLD_PLAN_DATA_REQUEST = "com.he.gold.livedata";

    /**
     * Package currently being downloaded. onStop detaches this screen's listener from its
     * download.
     */
    public LessonPackage currentPackage;
    /**
     * Packages whose zip is not on disk. loadPendingPackages fills it for subscribers only, and
     * its size becomes the progress dialog's maximum.
     */
    public ArrayList<LessonPackage> pendingPackages;
    /**
     * Index in pendingPackages of the package to download next. When it reaches the list size, the
     * run ends with an all-unlocked message.
     */
    public int downloadIndex;
    /**
     * Last class loader started. A new one is created on each start, each retry and each
     * successful booking result.
     */
    public ClassesLoadTask classesTask;
    public int liveClassLimit = 4;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, so the trial flag is
        // read from the extras first. When there are no extras, fromTrial stays false.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            fromTrial = extras.getBoolean("fromTrial");
            if(fromTrial) {
                setTheme(R.style.SyleNex_AppCompatTheme_Activity_Dialog);
            }

        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_feature_list);
        // The shown week starts as the this-week label, which getWeekLabel also returns for week
        // offset 0.
        weekTag = getString(R.string.this_week);
        weekSpinner = findViewById(R.id.spinnerWeek);
        freeTrialLayout = findViewById(R.id.freeTrialLayout);
        freeTrialLeftText = findViewById(R.id.freeTrialLeft);
        liveClassContainer = findViewById(R.id.liveClassLayout);
        proFeaturesList = findViewById(R.id.proFeatures);
        playLayout = findViewById(R.id.playLayout);
        youtubeView = findViewById(R.id.youtube_view);
        bannerImage = findViewById(R.id.bannerImage);
        learnMore = findViewById(R.id.learnMore);
        buyNow = findViewById(R.id.buyNow);
        moreClasses = findViewById(R.id.moreClasses);


        // Every header and footer button shares one listener, which tells them apart by view
        // identity.
        learnMore.setOnClickListener(clickListener);
        buyNow.setOnClickListener(clickListener);
        moreClasses.setOnClickListener(clickListener);
        findViewById(R.id.backIcon).setOnClickListener(clickListener);
        findViewById(R.id.previousClasses).setOnClickListener(clickListener);
        freeTrialLayout.setOnClickListener(clickListener);
        // Screen density, used later to turn a class rating into a pixel width.
        density = CAUtility.getDensity(this);

        // Runs before the video check below because it sets videoUrl from the stored plan. It also
        // fills pendingPackages for subscribers.
        loadGoldPlanScreen();
        // Gold feature items
        buildProFeatureItems();
        // proFeatureItems was filled just above by buildProFeatureItems, and the adapter keeps
        // that same list. The row scrolls horizontally inside the page.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        proFeaturesList.setLayoutManager(layoutManager);
        proFeatureAdapter = new ProFeatureListAdapter(proFeatureItems);
        proFeaturesList.setAdapter(proFeatureAdapter);
        proFeaturesList.setNestedScrollingEnabled(false);
        proFeaturesList.setHasFixedSize(false);

        if(CAUtility.isValidString(videoUrl)) {
            // Only YouTube video ids are played inline
            if(!videoUrl.contains("https") && !videoUrl.contains("http")) {
                youtubeView.initialize("YOUR_YOUTUBE_API_KEY", this);
            }
            // A tap on the banner area starts playback only after the player has finished
            // initializing.
            playLayout.setOnClickListener(clickListener);
        }
        // The play overlay starts hidden; onVideoEnded makes it visible again over the banner.
        findViewById(R.id.playShadow).setVisibility(View.GONE);
        findViewById(R.id.playButton).setVisibility(View.GONE);

        // The receiver is unregistered in onDestroy, so it can reload the plan for the whole life
        // of the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(liveDataReceiver,(new IntentFilter(GOLD_PLAN_DATA_REQUEST)));

        // Queues the premium-feature check as background work with an empty intent.
        CheckPremiumFeatureService.enqueueWork(this,new Intent());
    }

    /**
     * Handles every header and footer button by comparing the clicked view with each known view.
     * The moreClasses branch is empty, so tapping that button does nothing.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == findViewById(R.id.previousClasses)) {
                Intent prevClasseIntent = new Intent(CAGoldFeatureList.this, CALiveClassHistory.class);
                startActivity(prevClasseIntent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }else if(v == learnMore) {
                Intent intent = new Intent(CAGoldFeatureList.this, NewDeeplinkUtility.class);
                intent.putExtra("isCalledFromApp", "true");
                intent.putExtra("url", learnMoreLink);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            } else if(v == buyNow) {
                // In trial mode the buy button does nothing. Feature cards that forward to it
                // therefore do nothing either.
                if(fromTrial) {
                    return;
                }
                // This screen's extras are forwarded to the plan details screen. A RESULT_OK for
                // request 12345 in onActivityResult hides this button and reloads the plan.
                Intent intent = new Intent(CAGoldFeatureList.this, CAGoldPlanDetails.class);
                if(getIntent().getExtras() != null) {
                    intent.putExtras(getIntent().getExtras());
                }
                startActivityForResult(intent, 12345);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            } else if(v == moreClasses) {

            } else if(v == playLayout) {
                // Until initialization succeeds the player is null and the tap is ignored.
                // Otherwise the video view replaces the banner, the back icon and the overlay.
                if(player != null) {
                    youtubeView.setVisibility(View.VISIBLE);
                    player.play();
                    findViewById(R.id.playShadow).setVisibility(View.GONE);
                    findViewById(R.id.playButton).setVisibility(View.GONE);
                    bannerImage.setVisibility(View.GONE);
                    findViewById(R.id.backIcon).setVisibility(View.GONE);
                }
            } else if(v == findViewById(R.id.backIcon)) {
                onBackPressed();
            }
        }
    };

    /**
     * Reloads the plan text, buttons and layouts each time a broadcast with GOLD_PLAN_DATA_REQUEST
     * arrives.
     */
    public BroadcastReceiver liveDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadGoldPlanScreen();
        }
    };

    /**
     * Each start hides the trial banner, resets the trial count and the weekly cap to 0, and
     * reloads the classes. Returning from another screen therefore always refreshes the booking
     * counts.
     */
    @Override
    public void onStart() {
        super.onStart();

        if(fromTrial) {
            findViewById(R.id.topButtonLayout).setVisibility(View.GONE);
        }
        freeTrialLayout.setVisibility(View.GONE);
        freeTrialCount = 0;
        maxWeeklyClasses = 0;
        Log.d("DebigTree","Called exec 1 ");
        classesTask = new ClassesLoadTask();
        // The task runs on the thread-pool executor so that it can run alongside other AsyncTasks
        // instead of waiting in the serial queue.
        classesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Subscribers see the purchase layout instead of the sales layout. Classes left are shown
        // as remaining/total; for example, a maximum of 10 with 3 taken shows 7/10.
        if(Preferences.get(getApplicationContext(), "IS_GOLD_USER", false)) {
            findViewById(R.id.nonPurchaseLayout).setVisibility(View.GONE);
            findViewById(R.id.purchaseLayout).setVisibility(View.VISIBLE);
            showGoldValidity();

            int totalLiveClass = Preferences.get(getApplicationContext(), "GOLD_MAX_LIVE_CLASS", 0);
            int totalTakenLiveClass = Preferences.get(getApplicationContext(), "GOLD_LIVE_CLASS_TAKEN", 0);
            ((TextView)findViewById(R.id.classesLeft)).setText((totalLiveClass - totalTakenLiveClass) + "/" + totalLiveClass);
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        // downloader is null until the service binds, and unbindService throws when nothing is
        // bound. The catch absorbs both cases, so stopping the screen never fails here.
        try {
            CADownload download = downloader.getDownload(currentPackage);
            if(download != null) {
                download.setDownloadListener(null);
            }
            unbindService(downloadConnection);
        } catch (Throwable t) {
            if(CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(t);
        }
        // The dialog is dismissed only while the activity is still alive.
        if(progressDialog != null && progressDialog.isShowing()) {
            if(!CAUtility.isActivityDestroyed(this))
                progressDialog.dismiss();
        }
    }

    /**
     * Builds the feature cards from a list of maps that buildProFeatureItems creates. Every
     * position reports view type 1, so onCreateViewHolder always inflates pro_feature_item and
     * never returns null.
     */
    public class ProFeatureListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ArrayList<HashMap<String, Object>> items;
        public ProFeatureListAdapter(ArrayList<HashMap<String, Object>> items) {
            this.items = items;
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            if(viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pro_feature_item, parent, false);
                viewHolder = new ViewHolder(view);
            }
            return viewHolder;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(holder.getItemViewType() == 1) {
                final ViewHolder mHolder = (ViewHolder)holder;

                // The item is stored on the holder so that the click listener reads the item bound
                // now, not the one from an earlier bind of a recycled view.
                mHolder.mItem = items.get(holder.getAdapterPosition());
                mHolder.title.setText((String)mHolder.mItem.get("title"));

                String image = (String) mHolder.mItem.get("image");
                if(CAUtility.isValidString(image)) {
                    // Looks up the drawable by its image name. A name with no matching drawable
                    // gives 0, and no image is loaded.
                    int id = getResources().getIdentifier(image, "drawable", getPackageName());
                    if(CAUtility.isActivityDestroyed(CAGoldFeatureList.this))
                        return;
                    if(id > 0) {
                        Glide.with(CAGoldFeatureList.this).asBitmap().load(id).into(mHolder.image);
                    }
                } else {
                    Glide.with(CAGoldFeatureList.this).clear(mHolder.image);
                }
                mHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Non-subscribers are sent to the purchase flow by firing the buy button's
                        // own click handler. callOnClick needs Ice Cream Sandwich MR1; older
                        // devices use performClick.
                        if (!Preferences.get(getApplicationContext(), "IS_GOLD_USER", false)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                buyNow.callOnClick();
                            } else {
                                buyNow.performClick();
                            }
                            return;
                        }
                        // These branches compare the displayed titles that buildProFeatureItems
                        // takes from string resources. Changing those resource texts can change
                        // which branch a card takes.
                        if (((String) mHolder.mItem.get("title")).contains("Adfree")) {
                            CAUtility.showLongToast("Experience the app without the ads");
                        } else if (((String) mHolder.mItem.get("title")).contains("lessons")) {
                           onUnlockClicked();
                        } else if (mHolder.mItem.get("title").equals("Rapid revision game") && !Preferences.get(getApplicationContext(), "IS_PRO_USER", false) &&
                                Preferences.get(getApplicationContext(), "KEY_IS_PRO_TASK_SAMPLER_SPEEDGAME", false)) {

                            // Pro users, or users without the sampler flag, skip this branch and
                            // open the game directly through class_name below. Task type 41 is
                            // passed to the trial popup unchanged.
                            Intent proTaskIntent = new Intent(CAGoldFeatureList.this, ProTaskTrialPopup.class);
                            proTaskIntent.putExtra("taskType", 41);
                            proTaskIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(proTaskIntent);
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        } else {
                            // Other cards open the activity stored under class_name.
                            // NewMainActivity also receives fragmentNumber 1, and CLEAR_TOP reuses
                            // an existing instance in the back stack.
                            Class myClass = (Class)mHolder.mItem.get("class_name");
                            Intent proFeatureIntent = new Intent(CAGoldFeatureList.this, myClass);
                            if (myClass == NewMainActivity.class) {
                                proFeatureIntent.putExtra("fragmentNumber", 1);
                            }
                            proFeatureIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            startActivity(proFeatureIntent);
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        }
                    }
                });
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView title;
            public final ImageView image;
            public HashMap<String, Object> mItem;
            public ViewHolder(View view) {
                super(view);
                mView = view;
                title = view.findViewById(R.id.title);
                image = view.findViewById(R.id.image);
            }
        }

        /**
         * Replaces the adapter's list and redraws every card.
         */
        public void refreshValues(ArrayList<HashMap<String, Object>> items){
            this.items = items;
            notifyDataSetChanged();
        }

    }


    /**
     * Fills the validity message from GOLD_USER_VALID_TILL and shows its layout. The text is
     * painted with a three-colour linear gradient from x 0 to the message width, which is measured
     * with the buy button's paint; CLAMP extends the end colours beyond that width.
     */
    public final void showGoldValidity() {
        String validTill = Preferences.get(getApplicationContext(), "GOLD_USER_VALID_TILL", "");
        TextView messageText = findViewById(R.id.goldMessage);
        messageText.setText(String.format(Locale.US, getString(R.string.gold_activated_till_date), validTill));

        findViewById(R.id.goldMessageShadow).setVisibility(View.VISIBLE);
        findViewById(R.id.goldMessageLayout).setVisibility(View.VISIBLE);

        float width = buyNow.getPaint().measureText(messageText.getText().toString());
        Shader textShader = new LinearGradient(0, 0, width, messageText.getTextSize(),
                new int[]{
                        Color.parseColor("#E0AA3E"),
                        Color.parseColor("#F9F295"),
                        Color.parseColor("#B88A44"),},
                null, Shader.TileMode.CLAMP);
        messageText.getPaint().setShader(textShader);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Reports this screen to analytics once its window is attached.
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(liveDataReceiver);
    }
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult errorReason) {

        CAUtility.showToast("Failed to Initialize!");
    }

    /**
     * Sets up the player and shows the video view instead of the banner. After a fresh
     * initialization the video is loaded and the player is kept in the field. After a restored one
     * the player only resumes, and the field keeps its previous value.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
                                        boolean wasRestored) {

        player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
        player.setShowFullscreenButton(true);
        player.setManageAudioFocus(true);
        findViewById(R.id.backIcon).setVisibility(View.GONE);

        youtubeView.setVisibility(View.VISIBLE);
        bannerImage.setVisibility(View.GONE);
        try {
            /* Start buffering */
            if (!wasRestored) {
                // The reference is stored only here, so playback taps and back-press cleanup work
                // only after a fresh load.
                player.loadVideo(videoUrl);
                this.player = player;
            } else {
                player.play();
            }

            player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                @Override
                public void onLoading() {
                    // Called when the player is loading a video
                    // At this point, it's not ready to accept commands affecting playback such as play() or pause()
                }

                @Override
                public void onLoaded(String s) {
                    // Called when a video is done loading.
                    // Playback methods such as play(), pause() or seekToMillis(int) may be called after this callback.
                    try {
                        // Starts playback as soon as loading ends, so the video plays without
                        // another tap.
                        if(CAGoldFeatureList.this.player != null) {
                            CAGoldFeatureList.this.player.play();
                        }
                    } catch (Throwable t) {

                        if(CAUtility.isDebugModeOn)
                            t.printStackTrace();

                    }
                }
                @Override
                public void onAdStarted() {
                    // Called when playback of an advertisement starts.
                }

                @Override
                public void onVideoStarted() {
                    // Called when playback of the video starts.
                }

                @Override
                public void onVideoEnded() {
                    // Called when the video reaches its end.
                    findViewById(R.id.playShadow).setVisibility(View.VISIBLE);
                    findViewById(R.id.playButton).setVisibility(View.VISIBLE);
                    findViewById(R.id.backIcon).setVisibility(View.VISIBLE);

                    bannerImage.setVisibility(View.VISIBLE);
                    youtubeView.setVisibility(View.GONE);
                }

                @Override
                public void onError(YouTubePlayer.ErrorReason errorReason) {
                    // Called when an error occurs.
                }
            });
            player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
                @Override
                public void onPlaying() {
                    // Called when playback starts, either due to user action or call to play().
                }

                @Override
                public void onPaused() {
                    // Called when playback is paused, either due to user action or call to pause().
                }

                @Override
                public void onStopped() {
                    // Called when playback stops for a reason other than being paused.
                }

                @Override
                public void onBuffering(boolean b) {
                    // Called when buffering starts or ends.
                }

                @Override
                public void onSeekTo(int i) {
                    // Called when a jump in playback position occurs, either
                    // due to the user scrubbing or a seek operation completing
                }
            });

            player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                @Override
                public void onFullscreen(boolean b) {
                    // Recorded for onBackPressed.
                    fullscreen = b;
                }
            });
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    /**
     * The first back press in fullscreen only leaves fullscreen. Otherwise the player is paused,
     * released and detached before the activity closes. Any exception falls back to finish() with
     * the same exit animation.
     */
    @Override
    public void onBackPressed() {
        try {
            if(player != null && fullscreen) {
                try {
                    player.setFullscreen(false);
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn)
                        e.printStackTrace();
                }
            } else {

                if(player != null) {
                    player.pause();
                    player.release();
                    player = null;
                    youtubeView.removeAllViews();
                    youtubeView.clearFocus();
                    bannerImage.setVisibility(View.VISIBLE);
                    youtubeView.setVisibility(View.GONE);
                }
                super.onBackPressed();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    /**
     * Prefers GOLD_PLAN_FINAL and falls back to GOLD_PLAN. An empty or unparsable value, or a
     * missing screenData object, throws and is caught, which leaves the screen as it was laid out.
     * Subscribers get the purchase layout and their pending packages; everyone else gets the sales
     * layout with instructions.
     */
    public final void loadGoldPlanScreen() {
        try {

            String planData = Preferences.get(getApplicationContext(), "GOLD_PLAN_FINAL", "");
            if(!CAUtility.isValidString(planData)) {
                planData = Preferences.get(getApplicationContext(), "GOLD_PLAN", "");
            }
            JSONObject planObject = new JSONObject(planData);
            JSONObject screenDataObject = planObject.optJSONObject("screenData");

            // Read before onCreate checks whether to initialize the inline player.
            videoUrl = screenDataObject.optString("videoUrl");
            String bannerImageUrl = screenDataObject.optString("videoImage");
            if(CAUtility.isValidString(bannerImageUrl)) {
                // A custom target is used so that the loaded bitmap is placed straight into the
                // banner view.
                Glide.with(CAGoldFeatureList.this).asBitmap().centerCrop().load(bannerImageUrl).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if(resource != null) {
                            bannerImage.setImageBitmap(resource);
                        }
                    }
                });
            }

            String buttonText = screenDataObject.optString("ctaText");
            if(CAUtility.isValidString(buttonText)) {
                buyNow.setText(buttonText);
            }

            // The shader width follows the button's current text, so it is built after the
            // call-to-action text is set.
            float width = buyNow.getPaint().measureText(buyNow.getText().toString());
            Shader textShader = new LinearGradient(0, 0, width, buyNow.getTextSize(),
                    new int[]{
                            Color.parseColor("#E0AA3E"),
                            Color.parseColor("#F9F295"),
                            Color.parseColor("#B88A44"),},
                    null, Shader.TileMode.CLAMP);
            buyNow.getPaint().setShader(textShader);


            // Both values default to empty when screenData lacks them.
            learnMoreLink = screenDataObject.optString("learnMoreLink");
            classInstruction = screenDataObject.optString("classInstruction");
            if(CAUtility.isValidString(learnMoreLink)) {
                learnMore.setVisibility(View.VISIBLE);
                buttonText = screenDataObject.optString("learnMoreCta");
                if(CAUtility.isValidString(buttonText)) {
                    learnMore.setText(buttonText);
                }
            } else {
                learnMore.setVisibility(View.GONE);
            }

            if(Preferences.get(getApplicationContext(), "IS_GOLD_USER", false)) {
                findViewById(R.id.nonPurchaseLayout).setVisibility(View.GONE);
                findViewById(R.id.purchaseLayout).setVisibility(View.VISIBLE);

                showGoldValidity();
                int totalLiveClass = Preferences.get(getApplicationContext(), "GOLD_MAX_LIVE_CLASS", 0);
                int totalTakenLiveClass = Preferences.get(getApplicationContext(), "GOLD_LIVE_CLASS_TAKEN", 0);
                ((TextView)findViewById(R.id.classesLeft)).setText((totalLiveClass - totalTakenLiveClass) + "/" + totalLiveClass);
                // Pending packages are computed only here, so only subscribers have a list when
                // they tap the unlock card.
                loadPendingPackages();
            } else {
                findViewById(R.id.nonPurchaseLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.purchaseLayout).setVisibility(View.GONE);
                findViewById(R.id.goldMessageShadow).setVisibility(View.GONE);
                findViewById(R.id.goldMessageLayout).setVisibility(View.GONE);
                findViewById(R.id.headerShadow).setVisibility(View.VISIBLE);
                JSONArray instructionsArray = screenDataObject.optJSONArray("instructions");
                // When the server sends no instructions, or an empty array, a built-in list is
                // shown.
                if(instructionsArray == null || instructionsArray.length() == 0) {
                    instructionsArray = new JSONArray("[{\"icon\":\"ic_class_black_24dp\",\"text\":\"Live video lessons on spoken English with certified expert teachers\",\"icon_tint\":\"#FF415262\",\"textColor\":\"#FF415262\"},{\"icon\":\"feedback_issues\",\"text\":\"Complete personal attention - groups of up to 5 people only, immediate personalized feedback\",\"icon_tint\":\"#FF415262\",\"textColor\":\"#FF415262\"},{\"icon\":\"ic_class_black_24dp\",\"text\":\"Lesson recordings and notes shared for future reference\",\"icon_tint\":\"#FF415262\",\"textColor\":\"#FF415262\"},{\"icon\":\"ic_thumb_up_white_24dp\",\"text\":\"Hello English Pro access\",\"icon_tint\":\"#FF415262\",\"textColor\":\"#FF415262\"}]");
                }
                showInstructions(instructionsArray);
            }

        } catch (Exception e) {
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    /**
     * Rebuilds the instruction rows from scratch each time. Each entry's text is rendered as HTML,
     * and the other keys, such as icon and colours, are not read here. It stops adding rows as
     * soon as the activity is found destroyed.
     */
    public final void showInstructions(JSONArray instructionsArray) {

        LinearLayout instructionsLl = findViewById(R.id.instructionsLayout);
        instructionsLl.removeAllViews();

        for (int i = 0; i < instructionsArray.length(); i++) {
            JSONObject instruction = instructionsArray.optJSONObject(i);

            View view = LayoutInflater.from(instructionsLl.getContext()).inflate(R.layout.instruction_item, instructionsLl, false);
            TextView instTextView = view.findViewById(R.id.instructionTitle);
            String footer = instruction.optString("text");

            if(CAUtility.isActivityDestroyed(CAGoldFeatureList.this))
                return;
            instTextView.setText(Html.fromHtml(footer));

            instructionsLl.addView(view);
        }
    }

    /**
     * On each pick it takes the week label and position from the spinner, recounts that week's
     * bookings and redraws the date rows.
     */
    public class WeekSelectionListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            Log.d("SPinnerGold","Seleted ");

            weekTag = parent.getItemAtPosition(position).toString();
            selectedWeekIndex = position;

            bookedCount = countBookedClassesInWeek();


            Log.d("DebigTree", "onItemSeleted weekTagName " + weekTag +":"+bookedCount);

            renderWeekClasses();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            Log.d("SPinnerGold","Not Seleted ");

        }
    }

    /**
     * Loads classes in two passes. First the cached LIVE_CLASS_DATA is parsed and drawn; then the
     * server is called synchronously and its success object replaces the cache. The upcoming array
     * returned decides what onPostExecute shows: null after a failed call, empty when there are no
     * classes.
     */
    public class ClassesLoadTask extends AsyncTask<Void, Void, JSONArray> {

        @Override
        public JSONArray doInBackground(Void... params) {
            JSONArray upComingDateArray = new JSONArray();
            // A cancelled task or destroyed activity returns an empty array, which onPostExecute
            // treats as having no classes.
            if(isCancelled() || CAUtility.isActivityDestroyed(CAGoldFeatureList.this)) {
                return upComingDateArray;
            }

            /* Load data from cache first */
            try {
                // The cached copy lets rows appear before the network call finishes. With no cache
                // this pass is skipped.
                String cachedData = Preferences.get(getApplicationContext(), "LIVE_CLASS_DATA", "");
                if(CAUtility.isValidString(cachedData)) {
                    JSONObject dataObject = new JSONObject(cachedData);
                    JSONArray responseDataArray = dataObject.optJSONArray("upcoming");

                    if(dataObject.optJSONArray("oldBooked") != null && dataObject.optJSONArray("oldBooked").length() > 0)
                        hasOldBooked = true;
                    else {
                        hasOldBooked = false;
                    }

                    oldBookedClasses = dataObject.optJSONArray("oldBooked");
                    Log.d("OLDARRARA","seupCliss 1 "+dataObject);
                    setupLiveClasses(responseDataArray);
                    bookedCount = countBookedClassesInWeek();
                    // Drawing touches views, so it is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("DebigTree","Called 1 ");

                            renderWeekClasses();
                        }
                    });
                }
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }

            // Requests the class list for this user, with lessonLink set to true and type set to
            // gold.
            ArrayList<CAServerParameter> getParameterList = new ArrayList<CAServerParameter>();
            getParameterList.add(new CAServerParameter("lessonLink", "true"));
            getParameterList.add(new CAServerParameter("type", "gold"));
            getParameterList.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
            try {
                String responseString = CAServerInterface.callPHPActionSync(CAGoldFeatureList.this, "getHelloEnglishClassesData", getParameterList);
                JSONObject responseObject = new JSONObject(responseString);
                if(responseObject.has("success")) {
                    JSONObject resultObject = responseObject.optJSONObject("success");

                    // optInt gives 0 for a missing key; for a subscriber, a missing cap then
                    // blocks every unbooked class.
                    freeTrialCount = resultObject.optInt("freeTrialLeft");
                    maxWeeklyClasses = resultObject.optInt("maxWeeklyCount");
                    // Only the success object is cached, which is the same shape the cache pass
                    // reads back.
                    Preferences.put(getApplicationContext(), "LIVE_CLASS_DATA", resultObject.toString());
                    upComingDateArray = resultObject.optJSONArray("upcoming");

                    // oldBooked is read the same way as in the cache pass, so both passes set
                    // hasOldBooked consistently.
                    if(resultObject.optJSONArray("oldBooked") != null && resultObject.optJSONArray("oldBooked").length() >0) {
                        hasOldBooked = true;
                    } else {
                        hasOldBooked = false;
                    }
                    oldBookedClasses = resultObject.optJSONArray("oldBooked");
                    Log.d("OLDARRARA","seupCliss 2 "+resultObject);
                    setupLiveClasses(upComingDateArray);
                    bookedCount = countBookedClassesInWeek();

                }
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn)
                    e.printStackTrace();
                // Null tells onPostExecute to offer Try again instead of the no-class message. A
                // response without success keeps the empty array and shows the no-class text.
                upComingDateArray = null;
            }
            return upComingDateArray;
        }

        /**
         * A null result shows Try again, which restarts the task only when there is a network
         * connection. An empty result shows the no-class text. In both cases the class list is
         * hidden, even if the cache pass drew rows.
         */
        @Override
        public void onPostExecute(JSONArray result) {
            if(result == null || result.length() == 0) {
                findViewById(R.id.progressBarLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.progressBar).setVisibility(View.GONE);
                if(result == null) {
                    findViewById(R.id.tryAgain).setVisibility(View.VISIBLE);
                    findViewById(R.id.tryAgain).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(CAUtility.isConnectedToInternet(getApplicationContext())) {
                                Log.d("GoldClassesRevamp","Called exec 2 ");
                                classesTask = new ClassesLoadTask();
                                classesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                findViewById(R.id.tryAgain).setVisibility(View.GONE);
                                findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                                findViewById(R.id.progressBarLayout).setVisibility(View.VISIBLE);
                            } else {
                                CAUtility.showToast(getString(R.string.network_error_1));
                            }
                        }
                    });
                } else {
                    findViewById(R.id.noClassText).setVisibility(View.VISIBLE);
                }
                liveClassContainer.setVisibility(View.GONE);
            } else {
                Log.d("DebigTree","Called 12 ");

                // The background pass already rebuilt classTree and bookedCount, so this draws the
                // fresh data.
                renderWeekClasses();
                liveClassContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rebuilds classTree from the upcoming array. Each entry keeps its id, its raw data JSON, its
     * status and the first space-separated part of classStartTime, and is filed under its week
     * label and then under its local date. For example, two classes on one day of next week end up
     * in one list under the next-week label. A malformed entry is skipped by the catch.
     */
    public final void setupLiveClasses(JSONArray upComingDateArray) {
        Log.d("DebugWeekly","seupCliss inside  "+upComingDateArray);

        classTree = new HashMap<String,TreeMap<String,ArrayList<HashMap<String, Object>>>>();
        List<String> uniqueWeekTags = new ArrayList<>();
        if(upComingDateArray != null && upComingDateArray.length() > 0) {
            for (int i = 0; i < upComingDateArray.length(); i++) {
                JSONObject object = null;
                try {
                    object = upComingDateArray.getJSONObject(i);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("id", object.optString("id"));
                    map.put("data", object.optString("data"));
                    String classStartTme = object.optString("classStartTime");
                    String status = object.optString("status");
                    // A missing week defaults to 0, which is the this-week label.
                    int weekOffsetVal = object.optInt("week",0);

                    Log.d("WeeklyClasses",": Info "+object);

                    String tagStr = getWeekLabel(weekOffsetVal, classStartTme);

                    // Keeps the order in which weeks first appear, so the spinner lists them in
                    // array order.
                    if(!uniqueWeekTags.contains(tagStr))
                    {
                        uniqueWeekTags.add(tagStr);
                    }
                    // For example, "A B" stores "A" as the start time. split always yields at
                    // least one element.
                    String[] timeArray = classStartTme.split(" ");
                    if (timeArray != null && timeArray.length > 0) {
                        map.put("startTime", timeArray[0]);
                    } else {
                        map.put("startTime", classStartTme);
                    }
                    map.put("status", status);

                    // Converted to local time before taking the date, so the day key follows the
                    // device's time zone.
                    String localTime = CAUtility.getLocalDateTimeFromGMT(classStartTme);
                    String dateVal = CAUtility.getDate(localTime);

                    Log.d("DebugWeekly","seupCliss inside tagSTr "+tagStr);

                    Log.d("DebugWeekly","seupCliss inside dataItemList "+classTree);

                    TreeMap<String,ArrayList<HashMap<String, Object>>> mTree = classTree.get(tagStr);

                    if(mTree == null)
                    {
                        Log.d("DebugWeekly","seupCliss inside mTree  null");

                        mTree = new TreeMap<String,ArrayList<HashMap<String, Object>>>();
                    }
                    else
                    {
                        Log.d("DebugWeekly","seupCliss inside mTree NT NULL  ");

                    }

                    ArrayList<HashMap<String, Object>> lowerList = mTree.get(dateVal);
                    if(lowerList == null)
                    {
                        lowerList = new ArrayList<HashMap<String, Object>>();
                    }

                    lowerList.add(map);


                    mTree.put(dateVal,lowerList);


                    Log.d("DebigTree","puutting "+tagStr+":"+mTree.toString());

                    classTree.put(tagStr,mTree);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Spinner changes are posted to the UI thread because this method also runs from the
        // background task.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("SPinnerGold","list is "+uniqueWeekTags +";"+weekTags);

                // The adapter is changed only when the week list differs; an unchanged list leaves
                // it alone. A first list creates the adapter, and a later one only notifies the
                // existing adapter.
                if(!uniqueWeekTags.equals(weekTags))
                {
                    Log.d("SPinnerGold","Not equal");
                    weekTags = uniqueWeekTags;
                 if(weekSpinner.getAdapter() == null)
                 {
                     Log.d("SPinnerGold","iFFF 1 ");

                     ArrayAdapter<String> adapter = new ArrayAdapter<String>(CAGoldFeatureList.this,
                             android.R.layout.simple_spinner_item, uniqueWeekTags);
                     adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                     weekSpinner.setAdapter(adapter);

                 }
                 else
                 {
                     Log.d("SPinnerGold","Else 1 ");

                     ArrayAdapter<String> adapter = (ArrayAdapter<String>) weekSpinner.getAdapter();
                     adapter.notifyDataSetChanged();
                 }

                }
                else
                {
                    Log.d("SPinnerGold","Equal");

                }

                Log.d("SPinnerGold","weekTagName "+weekTag +":"+selectedWeekIndex);

                // Keeps the user's chosen week across reloads. Otherwise the first entry is
                // selected, without animation.
                if (!weekTag.equals(getString(R.string.this_week))) {
                    weekSpinner.setSelection(selectedWeekIndex, false);

                } else {
                    weekSpinner.setSelection(0, false);
                }
                Log.d("SPinnerGold","list val setSelection ");

                final WeekSelectionListener listner = new WeekSelectionListener();

                // The listener is attached after the selection is set, and it re-runs the count
                // and the drawing whenever it fires.
                weekSpinner.setOnItemSelectedListener(listner);

            }
        });


    }


    /**
     * Turns a fixed feature list into card maps with the keys image, class_name, type, title,
     * subTitle and right_image. Lesson and Grammar chat bot are kept only for a hindi source
     * language, and Live Class only when IS_PRO_LIVE_CLASS_ENABLED is set. A parse failure stops
     * the loop, and the cards built so far are kept.
     */
    public final void buildProFeatureItems() {
        Defaults defaults = Defaults.getInstance(this);
        proFeatureItems = new ArrayList<>();
        // Lesson count for the current course, inserted into the unlock card's title.
        int numberOfLessons = Lesson.getNumberOfLessons(defaults.courseId, 0);

        try {
            JSONArray featureArray = new JSONArray("[{\"type\":\"item\",\"icon\":\"unlock_all_lessons_gold\",\"title\":\"Unlock all lessons\",\"rightIcon\":\"download\"},{\"type\":\"item\",\"icon\":\"memory_map_gold\",\"title\":\"Memory Map\",\"rightIcon\":\"list\"},{\"type\":\"item\",\"icon\":\"rapid_revision_game_gold\",\"title\":\"Rapid revision game\",\"rightIcon\":\"list\"},{\"type\":\"item\",\"icon\":\"synonym_game_gold\",\"title\":\"Synonym Practice\",\"rightIcon\":\"list\"},{\"type\":\"item\",\"icon\":\"flip_game_gold\",\"title\":\"Confusing Words\",\"rightIcon\":\"list\"},{\"type\":\"item\",\"icon\":\"pronunciation_game_gold\",\"title\":\"Perfect Pro-nun-cia-tion\",\"rightIcon\":\"list\"},{\"type\":\"item\",\"icon\":\"succinct_game_gold\",\"title\":\"Smart Writing\",\"rightIcon\":\"list\"},{\"type\":\"item\",\"icon\":\"emphasis_game_gold\",\"title\":\"Active Listening\",\"rightIcon\":\"list\"},{\"type\":\"item\",\"icon\":\"fast_reading_gold\",\"title\":\"Faster Reading\",\"rightIcon\":\"list\"},{\"type\":\"item\",\"icon\":\"grammar_chatbot_gold\",\"title\":\"Grammar chat bot\",\"rightIcon\":\"list\"},{\"type\":\"item\",\"icon\":\"smart_revision_gold\",\"title\":\"Smart\",\"rightIcon\":\"none\"},{\"type\":\"item\",\"icon\":\"voice_over_lessons_gold\",\"title\":\"Lesson\",\"rightIcon\":\"none\"},{\"type\":\"item\",\"icon\":\"pro_live_class\",\"title\":\"Live Class\",\"rightIcon\":\"none\"},{\"type\":\"item\",\"icon\":\"pro_go_ad_free_gold\",\"title\":\"Go Adfree\",\"rightIcon\":\"none\"}]");

            for (int i = 0; i < featureArray.length(); i++) {
                JSONObject itemData = featureArray.getJSONObject(i);
                String itemType = itemData.optString("type");
                String titleKey = itemData.optString("title");
                String icon = itemData.optString("rightIcon", "");

                String title = "";
                String message = "";
                HashMap<String, Object> item = new HashMap<>();
                item.put("image", itemData.getString("icon"));

                if (titleKey.equals("Lesson")) {
                    // Skipped for any source language other than hindi.
                    if (!"hindi".equalsIgnoreCase(defaults.fromLanguage))
                        continue;
                    message = getResources().getString(R.string.lesson_pro_details);
                    // Resource text in the form "Title: message" is split at the colon; for
                    // example, "Memory Map: See your progress" gives the title "Memory Map" and
                    // the message "See your progress". Only the first two parts are used, and text
                    // without a colon falls back to a fixed title.
                    if (message.contains(":")) {
                        String[] strings = message.split(":");
                        title = strings[0];
                        message = strings[1];
                    } else {
                        title = "Audio Explanations";
                    }
                    item.put("class_name", NewMainActivity.class);
                } else if (titleKey.equals("Smart")) {
                    message = getResources().getString(R.string.feature_smart_revision);
                    if (message.contains(":")) {
                        String[] strings = message.split(":");
                        title = strings[0];
                        message = strings[1].trim();
                    } else
                        title = "Smart Revision";

                    item.put("class_name", NewMainActivity.class);

                } else if (titleKey.equals("Rapid revision game")) {
                    message = getResources().getString(R.string.feature_rapid_fire);
                    item.put("class_name", SpeedGameActivity.class);
                    if (message.contains(":")) {
                        String[] strings = message.split(":");
                        title = strings[0];
                        message = strings[1].trim();
                    } else
                        title = "Rapid Revision";

                } else if (titleKey.equals("Live Class")) {
                    // Skipped unless the live-class preference is on.
                    if(!Preferences.get(getApplicationContext(), "IS_PRO_LIVE_CLASS_ENABLED", false))
                        continue;
                    message = getResources().getString(R.string.feature_live_class);
                    if (message.contains(":")) {
                        String[] strings = message.split(":");
                        title = strings[0];
                        message = strings[1].trim();
                    } else
                        title = "Live Class";

                } else if (titleKey.equals("Go Adfree")) {
                    message = getResources().getString(R.string.feature_ad_free);
                    if (message.contains(":")) {
                        String[] strings = message.split(":");
                        title = strings[0];
                        message = strings[1].trim();
                    } else
                        title = "Go Adfree";

                } else if (titleKey.equals("Unlock all lessons")) {
                    message = getString(R.string.download_lessons);
                    title = getString(R.string.all_lesson_unlock);
                    // The lesson count is inserted into the title format as a string.
                    title = String.format(Locale.US, title, numberOfLessons + "");
                } else if (titleKey.equals("Memory Map")) {
                    message = getResources().getString(R.string.feature_memory_map);
                    item.put("class_name", MemoryMapActivity.class);
                    if (message.contains(":")) {
                        String[] strings = message.split(":");
                        title = strings[0];
                        message = strings[1].trim();
                    } else
                        title = "Memory Map";
                } else if (titleKey.equalsIgnoreCase("Synonym Practice")) {
                    message = getResources().getString(R.string.synonymn_pro_details);
                    item.put("class_name", ChooseAdjectiveGame.class);
                    if (message.contains(":")) {
                        String[] strings = message.split(":");
                        title = strings[0];
                        message = strings[1].trim();
                    } else
                        title = "Synonym Game";
                } else if (titleKey.equalsIgnoreCase("Confusing Words")) {
                    message = getResources().getString(R.string.flip_pro_details);
                    item.put("class_name", ChooseFlipGame.class);
                    if (message.contains(":")) {
                        String[] strings = message.split(":");
                        title = strings[0];
                        message = strings[1].trim();
                    } else
                        title = "Flip Game";

                } else if (titleKey.equalsIgnoreCase("Perfect Pro-nun-cia-tion")) {
                    message = getResources().getString(R.string.pronunciation_pro_details);
                    item.put("class_name", ChoosePronunciationGame.class);
                    if (message.contains(":")) {
                        String[] strings = message.split(":");
                        title = strings[0];
                        message = strings[1].trim();
                    } else
                        title = "Pronunciation Game";

                } else if (titleKey.equalsIgnoreCase("Smart Writing")) {
                    message = getResources().getString(R.string.succinct_pro_details);
                    item.put("class_name", ChooseSuccinctGame.class);
                    if (message.contains(":")) {
                        String[] strings = message.split(":");
                        title = strings[0];
                        message = strings[1].trim();
                    } else
                        title = "Succinct Game";

                } else if (titleKey.equalsIgnoreCase("Active Listening")) {
                    message = getResources().getString(R.string.emphasis_pro_details);
                    item.put("class_name", ChooseEmphasisGame.class);
                    if (message.contains(":")) {
                        String[] strings = message.split(":");
                        title = strings[0];
                        message = strings[1].trim();
                    } else
                        title = "Emphasis Game";

                } else if (titleKey.equalsIgnoreCase("Faster Reading")) {
                    message = getResources().getString(R.string.fast_reading_pro_details);
                    item.put("class_name", ChooseFastReadingGame.class);
                    if (message.contains(":")) {
                        String[] strings = message.split(":");
                        title = strings[0];
                        message = strings[1].trim();
                    } else
                        title = "Speed Reading Game";

                } else if (titleKey.equalsIgnoreCase("Grammar chat bot")) {
                    if (!"hindi".equalsIgnoreCase(defaults.fromLanguage))
                        continue;
                    message = getString(R.string.chatbot_pro_details);
                    item.put("class_name", ChooseHelplineType.class);
                    if (message.contains(":")) {
                        String[] strings = message.split(":");
                        title = strings[0];
                        message = strings[1].trim();
                    } else
                        title = "Bots";
                }

                // Every kept entry gets the same keys. Unlock all lessons, Live Class and Go
                // Adfree store no class_name.
                item.put("type", itemType);
                item.put("title", title.trim());
                item.put("subTitle", message.trim());
                item.put("right_image", icon);
                proFeatureItems.add(item);
            }
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    /**
     * Counts Booked statuses, ignoring case, among the shown week's classes in classTree. It also
     * counts oldBooked entries whose computed week label equals weekTag. For example, one booked
     * upcoming class and one booked old class in the same week give 2.
     */
    public final int countBookedClassesInWeek() {
        int classesBookedInWeek = 0;
        Log.d("OLDARRARA","fetchClassesBookedInWeek "+oldBookedClasses);

        // A week with no classes contributes nothing here, but old bookings can still count.
        TreeMap<String,ArrayList<HashMap<String, Object>>> mWeekMap =  classTree.get(weekTag);
        if(mWeekMap != null)
        {
             Set<String> dates = mWeekMap.keySet();

            for (String key:dates
                 ) {


                ArrayList<HashMap<String, Object>> mClasses = mWeekMap.get(key);

                for (HashMap<String, Object> classItem: mClasses
                     ) {
                    String status = (String) classItem.get("status");

                    if("Booked".equalsIgnoreCase(status))
                    {
                        classesBookedInWeek++;
                        Log.d("DebugWeeklyNew","adding ");
                    }

                }

            }
        }

        for (int i = 0; i < oldBookedClasses.length(); i++) {

            try {
                JSONObject oldBooked = oldBookedClasses.getJSONObject(i);
                String status = oldBooked.optString("status");
                int week = oldBooked.optInt("week", 0);
                String classStartTme = oldBooked.optString("classStartTime");
                Log.d("DebugWeeklyNew", ": Info " + oldBooked);
                if (getWeekLabel(week, classStartTme).equals(weekTag)) {
                    if ("Booked".equalsIgnoreCase(status)) {
                        classesBookedInWeek++;
                        Log.d("DebugWeeklyNew", "adding new");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        Log.d("DebugWeeklyNew","classesBookedInWeek "+classesBookedInWeek);

        return classesBookedInWeek;
    }

    /**
     * Offset 0 maps to the this-week string and offset 1 to the next-week string. Any other offset
     * gets a "MMM dd, yyyy - MMM dd, yyyy" range in US format, built from the class's local date.
     */
    public final String getWeekLabel(int weekOffsetVal, String classStartTme) {
        String weekTitle;
        if (weekOffsetVal == 0) {
            weekTitle = getString(R.string.this_week);
        } else if (weekOffsetVal == 1) {
            weekTitle = getString(R.string.next_week);
        } else {

            Log.d("WeeklyClassesLogic", "classStartTme " + classStartTme);
            String utcDate = CAUtility.getLocalDateTimeFromGMT(classStartTme);
            utcDate = CAUtility.getDate(utcDate);

            Log.d("WeeklyClassesLogic", "dateVal " + utcDate);

            long time = CAUtility.getTimeMilisFormatFromYYYYMMDD(getApplicationContext(), utcDate);
            Log.d("WeeklyClassesLogic", "time " + time);

            Date dateVal = new Date();
            dateVal.setTime(time);
            final SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.US);

            // getDay is 0 for Sunday. Subtracting that many days gives the Sunday that starts the
            // week, and six more days gives the Saturday. For example, a Wednesday (3) yields the
            // Sunday three days earlier through the following Saturday. The largest product, 6 ×
            // 86,400,000 = 518,400,000, fits in an int.
            int currentDay = dateVal.getDay();
            long mMillisecond = dateVal.getTime();
            //getting first day of the week
            Date firstday = new Date(mMillisecond - (currentDay * (86400 * 1000)));
            //getting last day of the week
            Date lastday = new Date(firstday.getTime() + (6 * (86400 * 1000)));

            String startWeek = sdf.format(firstday);
            String endWeek = sdf.format(lastday);

            Log.d("WeeklyClassesLogic", currentDay + " startWeek " + startWeek + ";firstday " + firstday + ":lastday " + lastday + ":" + endWeek);

            weekTitle = startWeek + " - " + endWeek;

        }

        return weekTitle;
    }

    /**
     * Logs the tap to analytics before opening the link. A non-empty link gets "/goldClass"
     * appended; an empty one is passed on unchanged.
     */
    public final void openDeepLink(String appLink) {
        try {
            HashMap<String, String> event = new HashMap<>();
            event.put("url", appLink);
            CAUtility.event(CAGoldFeatureList.this, "GoldLiveClassClicked", event);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }

        if(CAUtility.isValidString(appLink)) {
            appLink += "/goldClass";
        }

        Intent intent = new Intent(CAGoldFeatureList.this, NewDeeplinkUtility.class);
        intent.putExtra("isCalledFromApp", "true");
        intent.putExtra("url", appLink);
        startActivity(intent);
        overridePendingTransition(R.anim.unlimited_practice_popup_top_in, R.anim.unlimited_practice_popup_top_out);
    }


    /**
     * Draws one row per date of the shown week, each with a horizontal list of that day's classes,
     * labelled Today, Tomorrow or "MMM dd, yyyy". It then hides the progress layout and, outside
     * trial mode, sets the free-trial banner from freeTrialCount.
     */
    public final void renderWeekClasses()
    {

        Log.d("DebigTree", "weekTagName is " + weekTag);

        CustomLog.d("DebigTree", "dataItemList is " + classTree);

        TreeMap<String, ArrayList<HashMap<String, Object>>> mTree = classTree.get(weekTag);

        Log.d("DebigTree", "mTree is " + mTree);


        // When the shown week has no classes, it returns before clearing the container, so earlier
        // rows and the progress layout stay as they were.
        if(mTree == null)
        {
            return;
        }

        Set<String> dates = mTree.keySet();

        liveClassContainer.removeAllViews();

        Calendar today = Calendar.getInstance();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
       // Today's and tomorrow's date strings are compared, ignoring case, with the classTree date
       // keys to choose the label.
       String todayTimeVal =  CAUtility.getDate(today.getTime().getTime());
       String tomorrowTimeVal =  CAUtility.getDate(tomorrow.getTime().getTime());


        String dateLabel;
        for (String dateVal:dates
             ) {

            View view = LayoutInflater.from(liveClassContainer.getContext()).inflate(R.layout.liveclass_list_item, liveClassContainer, false);
            TextView titleText = view.findViewById(R.id.heading);

            ArrayList<HashMap<String, Object>> outerList =  mTree.get(dateVal);
            // A date counts as booked when any of its classes has the status Booked.
            boolean isClassBooked= false;
            for (HashMap<String, Object> item:outerList
                 ) {
                String status = (String) item.get("status");
                if("Booked".equalsIgnoreCase(status))
                {
                    isClassBooked =true;
                    break;
                }
            }

            if(todayTimeVal.equalsIgnoreCase(dateVal))
            {
                dateLabel = "Today";
                // Earlier bookings also mark today's row as booked, which dims and blocks its
                // other classes for non-subscribers.
                if(hasOldBooked) {
                    isClassBooked = hasOldBooked;
                }
            }
            else if(tomorrowTimeVal.equalsIgnoreCase(dateVal))
            {
                dateLabel = "Tomorrow";
            }
            else
            {
                long timeInMilis = CAUtility.getTimeMilisFormatFromYYYYMMDD(getApplicationContext(),dateVal);

                Date classDate = new Date();
                classDate.setTime(timeInMilis);

                final SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.US);

                dateLabel = sdf.format(classDate);
            }



            titleText.setText(dateLabel);

            RecyclerView recyclerView = view.findViewById(R.id.liveClassList);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                    LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            // Each date row gets its own adapter, which carries that date's booked flag and label.
            recyclerView.setAdapter(new LiveClassAdapter(outerList, isClassBooked, dateLabel));
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setHasFixedSize(false);

            liveClassContainer.addView(view);
        }


        findViewById(R.id.progressBarLayout).setVisibility(View.GONE);

        if(!fromTrial)
        {
            // A positive count shows how many free trials are left, 0 shows the none-left text and
            // a negative count hides the banner.
            if (freeTrialCount > 0) {
                freeTrialLeftText.setText(String.format(Locale.US, getString(R.string.freeTrialLeft), freeTrialCount));
                freeTrialLayout.setVisibility(View.VISIBLE);
            } else if (freeTrialCount == 0) {
                freeTrialLeftText.setText(String.format(Locale.US, getString(R.string.nofreeTrialLeft)));
                freeTrialLayout.setVisibility(View.VISIBLE);
            } else {
                freeTrialLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds one day's classes. The dimming and the click rules depend on subscription status, the
     * weekly counters of the activity and whether anything on this date is booked.
     */
    public class LiveClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public List<HashMap<String, Object>> dataItems;
        public boolean hasBookedClass;
        public String dateLabel;



        public LiveClassAdapter(List<HashMap<String, Object>> outerList, boolean isClassBooked, String dateLabel) {
            this.dataItems = outerList;
            this.hasBookedClass = isClassBooked;
            this.dateLabel = dateLabel;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_class_item, parent, false);
            return new LiveClassViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return dataItems.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            final HashMap<String, Object> item = dataItems.get(position);
            LiveClassViewHolder viewHolder = (LiveClassViewHolder) holder;

            String data = (String) item.get("data");

            final String id = (String) item.get("id");
            final String status = (String) item.get("status");
            final String startTime = (String) item.get("startTime");
            // If the stored data fails to parse, the empty object makes every optString return ""
            // and seatLeft 0.
            JSONObject dataObject = new JSONObject();
            try {
                dataObject = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            final String image = dataObject.optString("image");
            final String topic = dataObject.optString("subtitle");
            String teacherName = dataObject.optString("teacherName");
            String rating = dataObject.optString("rating");
            int seatLeft = dataObject.optInt("seatLeft");

            String primaryAppLink = dataObject.optString("topCTA");
            String primaryAppType = dataObject.optString("topCtaType");
            String secondaryAppLink = dataObject.optString("bottomCTA");
            String secondaryAppType = dataObject.optString("bottomCtaType");

            // Recycled views keep the previous card's alpha and badge, so both are reset before
            // the rules below are applied.
            viewHolder.itemView.setEnabled(true);
            viewHolder.itemView.setAlpha(1.0f);



            viewHolder.bookedLayout.setVisibility(View.GONE);
            Log.d("DebugWeeklyNew","Indie getView " + status+":isCla"+hasBookedClass +":"+bookedCount+":"+maxWeeklyClasses);

            // For subscribers, a card is dimmed once the week's bookings reach the cap, unless it
            // is the booked class; for example, a cap of 2 with 2 booked dims every other class.
            // For others, a card is dimmed when any class on the same date is booked.
            if(Preferences.get(getApplicationContext(), "IS_GOLD_USER", false)) {
                if(bookedCount >= maxWeeklyClasses && !"Booked".equalsIgnoreCase(status)) {
                    viewHolder.itemView.setAlpha(0.5f);
                }
            } else {
                if(hasBookedClass)
                {
                    viewHolder.itemView.setAlpha(0.5f);
                }
            }

            // A booked class always shows at full opacity with its badge.
            if("Booked".equalsIgnoreCase(status)) {
                viewHolder.itemView.setAlpha(1.0f);
                viewHolder.bookedLayout.setVisibility(View.VISIBLE);
            }

            if(CAUtility.isActivityDestroyed(CAGoldFeatureList.this))
                return;
            if(!TextUtils.isEmpty(image)) {
                Glide.with(CAGoldFeatureList.this).asBitmap().load(image).into(viewHolder.teacherImage);
            } else {
                Glide.with(CAGoldFeatureList.this).clear(viewHolder.teacherImage);
            }
            viewHolder.subtitleText.setText(topic);
            viewHolder.teacherName.setText(teacherName);

            if(CAUtility.isValidString(rating)) {
                // Scales the rating strip to 50 density-independent pixels at rating 5. For
                // example, rating 4 at density 2 gives 4 × 50 × 2 / 5 = 80 px.
                float width = Float.valueOf(rating) * 50.0f * density / 5;
                viewHolder.ratingLayout.getLayoutParams().width = Math.round(width);
            }

            viewHolder.seatsLeftText.setText(seatLeft + " seats left");

            // Applies the same rules as the dimming above, but blocks the tap with a toast. An
            // entry with an id opens the class screen with request 1235, whose OK result reloads
            // the classes. Otherwise the top call to action is used if its type is supported, then
            // the bottom one; if neither is supported, nothing happens.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(Preferences.get(getApplicationContext(), "IS_GOLD_USER", false)) {
                        if(bookedCount >= maxWeeklyClasses && !"Booked".equalsIgnoreCase(status)) {
                            String maxReached = getString(R.string.max_weekly_class_booked);
                            maxReached = String.format(Locale.US, maxReached, maxWeeklyClasses);
                            CAUtility.showToast(CAGoldFeatureList.this,maxReached);
                            return;
                        }
                    } else {
                        if(!"Booked".equalsIgnoreCase(status))
                        {
                            if ( hasBookedClass) {
                                String maxReached = getOuterActivity().getString(R.string.class_already_booked);
                                maxReached = String.format(Locale.US, maxReached, dateLabel);
                                CAUtility.showToast(CAGoldFeatureList.this, maxReached);
                                return;
                            }
                        }

                    }
                    if(CAUtility.isValidString(id)) {
                        Intent intent = new Intent(getApplicationContext(), TeacherChatHeadActivity.class);
                        intent.putExtra("isGoldClass", true);
                        intent.putExtra("id", id);
                        intent.putExtra("bannerImage", image);
                        intent.putExtra("title", topic);
                        // The buy button's current text is passed along as the detail screen's
                        // call-to-action text.
                        intent.putExtra("ctaText", buyNow.getText().toString());
                        intent.putExtra("classInstruction", classInstruction);
                        intent.putExtra("classDate", startTime);
                        // Marks the class as free while any trial is left.
                        if(freeTrialCount > 0) {
                            intent.putExtra("isFreeClass", true);
                        }
                        if(CAUtility.isLollipop()) {
                            // When CAUtility.isLollipop() is true, the teacher image is shared
                            // with the next screen under the transition name live_class.
                            ActivityOptions options =  ActivityOptions.makeSceneTransitionAnimation(CAGoldFeatureList.this, viewHolder.teacherImage, "live_class");
                            startActivityForResult(intent, 1235, options.toBundle());
                        } else {
                            startActivityForResult(intent, 1235);
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        }

                    } else {
                        if(LiveTaskAdapter.isCtaTypeSupported(primaryAppType)) {
                            openDeepLink(primaryAppLink);
                        } else if(LiveTaskAdapter.isCtaTypeSupported(secondaryAppType)) {
                            openDeepLink(secondaryAppLink);
                        }

                    }
                }
            });
        }

        public class LiveClassViewHolder extends RecyclerView.ViewHolder {
            public View itemView;
            public TextView teacherName;
            public ImageView teacherImage;
            public TextView subtitleText;
            public LinearLayout ratingLayout;
            public TextView seatsLeftText;
            public TextView exploreText;
            public RelativeLayout bookedLayout;

            public LiveClassViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;

                teacherName = itemView.findViewById(R.id.name);
                teacherImage = itemView.findViewById(R.id.image);
                subtitleText = itemView.findViewById(R.id.title);
                ratingLayout = itemView.findViewById(R.id.ratingLayout);
                seatsLeftText = itemView.findViewById(R.id.seatLeft);
                exploreText = itemView.findViewById(R.id.explore);
                bookedLayout = itemView.findViewById(R.id.bookedLayout);

            }
        }

        /**
         * Gives the click listener the enclosing activity so it can read string resources.
         */
        final CAGoldFeatureList getOuterActivity()
        {
            return CAGoldFeatureList.this;
        }
    }

    /**
     * Request 12345 comes from the buy button; on success it hides the button and reloads the
     * plan, so the subscriber layout can appear. Request 1235 comes from a class card; on success
     * it clears the trial banner and reloads the classes to update the booking counts.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 12345 && resultCode == RESULT_OK){
            buyNow.setVisibility(View.GONE);
            loadGoldPlanScreen();
        } else if(requestCode == 1235 && resultCode == RESULT_OK) {
            freeTrialLayout.setVisibility(View.GONE);
            freeTrialCount = 0;
            Log.d("DebigTree","Called exec 3 ");

            classesTask = new ClassesLoadTask();
            classesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /* Download lesson functions */

    public final void loadPendingPackages() {
        // Queues every course package whose zip is missing. Each name is built from the language
        // pair and the lesson range; for example, Hindi to English with lessons 1–25 gives
        // hindi_to_english_L1_to_L25.zip.
        Defaults defaults = Defaults.getInstance(this);

        int courseId = defaults.courseId;
        ArrayList<LessonPackage> packages = LessonPackage.get(courseId, 0);
        pendingPackages = new ArrayList<LessonPackage>();
        String packageFileName;
        String filePath;
        File file;
        for (int i=0; i<packages.size(); i++) {
            LessonPackage lessonPackage = packages.get(i);
            packageFileName = defaults.fromLanguage.toLowerCase(Locale.US) + "_to_" + defaults.toLanguage.toLowerCase(Locale.US) + "_" + "L" + lessonPackage.getStartLesson() + "_to_L" + lessonPackage.getEndLesson() + ".zip";
            // Scanning stops at the first package that starts at lesson 400 or above, so that
            // package and every package after it in the list are left out.
            if(lessonPackage.getStartLesson() >= 400) {
                break;
            }
            filePath = getFilesDir()+ LESSON_SAVE_PATH + packageFileName;
            file = new File(filePath);
            if (!file.exists()) {
                pendingPackages.add(lessonPackage);
            }
        }
    }

    /**
     * Downloads the package at downloadIndex through the bound service. When the index is at or
     * past the pending list's size, it closes the dialog, reports that everything is unlocked,
     * broadcasts ACTION_REFRESH_LIST and refreshes the feature card at position 1.
     */
    public final void downloadNextLesson() {
        if(downloadIndex >= pendingPackages.size()) {
            CAUtility.showToast(this, "All lessons have been unlocked");
            if(this.progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(this);

            Intent refreshIntent = new Intent("ACTION_REFRESH_LIST");
            refreshIntent.putExtra("EXTRA_ORG", 0);
            broadcaster.sendBroadcast(refreshIntent);

            if(proFeatureAdapter != null)
                proFeatureAdapter.notifyItemChanged(1);


            return;
        }

        currentPackage = pendingPackages.get(downloadIndex);

        Defaults defaults = Defaults.getInstance(getApplicationContext());

        // Requires downloader, which onServiceConnected sets just before calling this method.
        downloader.startDownloadingPackage(currentPackage, defaults, this);
        download = downloader.getDownload(currentPackage);
        // Registers this activity as the listener on the package's download, if the service
        // returns one.
        if(download != null) {
            download.setDownloadListener(this);
        }
    }

    /**
     * With packages pending, it starts and binds the download service, and downloading begins in
     * onServiceConnected. Otherwise it reports that everything is unlocked and broadcasts
     * ACTION_REFRESH_LIST. Only subscribers get here with a list, since other users are sent to
     * the buy flow first.
     */
    public final void onUnlockClicked() {

        if(pendingPackages != null && pendingPackages.size() > 0) {
            startDownloadService();
        }
        else {
            CAUtility.showToast(this, "All lessons have been unlocked");
            LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(this);

            Intent refreshIntent = new Intent("ACTION_REFRESH_LIST");
            refreshIntent.putExtra("EXTRA_ORG", 0);
            broadcaster.sendBroadcast(refreshIntent);

        }
    }

    @Override
    public void onDownloadStarted() {
    }

    @Override
    public void onDownloadFinished(CADownload download) {
    }

    @Override
    public void onDownloadProgressUpdate(Float progress) {

    }

    @Override
    public void onDownloadFailed(Throwable e) {
    }

    /**
     * The service is started in the foreground when CAUtility.isOreo() is true and as a plain
     * service otherwise. Binding with BIND_AUTO_CREATE then delivers the binder to
     * downloadConnection; onStop unbinds it.
     */
    public final void startDownloadService() {
        Intent downloadIntent = new Intent(CAGoldFeatureList.this, CAContentDownloader.class);

        downloadIntent.putExtra("conditionalDownload", "false");

        if(CAUtility.isOreo()) {
            startForegroundService(downloadIntent);
        } else {
            startService(downloadIntent);
        }
        bindService(downloadIntent, downloadConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * On connection it keeps the service, shows a horizontal progress dialog sized to the pending
     * package count and starts the first download. On disconnection it clears downloader.
     */
    public ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            final ContentDownloader.ServiceBinder binder = (ContentDownloader.ServiceBinder) service;
            downloader = binder.getService();

            progressDialog = new ProgressDialog(CAGoldFeatureList.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(pendingPackages.size());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The back key can close the dialog, but a touch outside cannot. The cancel listener
            // is empty, so cancelling only closes the dialog.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            progressDialog.setMessage(getString(R.string.complete_dictionary_downloading_text));
            // The dialog is shown only while the activity is alive, but the download starts either
            // way.
            if(!CAUtility.isActivityDestroyed(CAGoldFeatureList.this))
                progressDialog.show();

            // Start download
            downloadNextLesson();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            downloader = null;
        }
    };

}
