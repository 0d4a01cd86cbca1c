/*
 * Lists practice audios read from a local table, lets the user sort or filter them through a
 * dialog, starts a background sync with the server and shows a draggable floating icon for music
 * that is playing. Loading runs in AudioLoadTask: doInBackground queries Audios according to
 * selectedGroup and selectedOption and parses the rows into audioItems while holding a lock on the
 * activity. onPostExecute then hands that list to AudioListAdapter and, while syncPending is set,
 * starts AudioDownloadService. A SYNC_AUDIO_ACTION broadcast reporting success reloads the list,
 * and so does a RESULT_OK return from AudioDetails; every restart first cancels the task held in
 * the shared loadTask field. The floating icon's state comes from a short bind to
 * MusicControlNotificationService in onResume and from "AudioCompleted" broadcasts.
 */
package com.SyleNex.practice.audios;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.views.CAImageView;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.Audios;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.landingpage.Practice;
import com.SyleNex.settings.defaults.Defaults;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * To show a list of audios.
 *
 */
@SuppressLint("InlinedApi")
public class AudioList extends CAActivity {
    /**
     * Action of the local broadcast that SyncBroadcastReceiver listens for; its "message" extra
     * decides between a reload, an error toast, or just stopping the refresh indicators.
     */
    public static final String SYNC_AUDIO_ACTION = "com.syleNex.audio.sync";
    public static final String EXTRA_CONVERSATIONS = "conversations";
    public static final String SAVE_PATH = "/Audio List/";
    /**
     * Request code used when a row opens AudioDetails; onActivityResult reloads the list only for
     * this code together with RESULT_OK.
     */
    public static final int AUDIO_DETAIL_REQUEST = 2;

    /**
     * Rows of the list, one map of string fields per audio. parseAudioList replaces it as a whole
     * on the loader's background thread, and refreshAudioList later gives it to the adapter on the
     * main thread.
     */
    public ArrayList<HashMap<String, String>> audioItems;
    public SwipeRefreshLayout swipeRefresh;
    public DatabaseInterface databaseInterface;
    public ImageView refreshIcon;
    public RelativeLayout backIcon;
    public ListView audioListView;
    /**
     * Created and registered in onResume, unregistered and nulled in onStop, so sync results are
     * handled only between those two calls.
     */
    public SyncBroadcastReceiver syncReceiver;

    /**
     * Registered once, on the first onResume, and removed only in onDestroy, so it can hide the
     * floating icon even while the screen is stopped.
     */
    public PlaybackBroadcastReceiver playbackReceiver;

    /**
     * Screen size in density-independent units, filled in onCreate; multiplying by density turns
     * these back into pixels for the floating icon's margins.
     */
    public float density = 0;
    public float screenWidth = 0;
    public float screenHeight = 0;
    /**
     * Layout params of the floating music icon. The first placement, the drag handler and
     * onServiceConnected all share this object and move the icon by changing its margins.
     */
    public RelativeLayout.LayoutParams musicIconParams;
    /**
     * Set before the first load so that load also starts a server sync, and cleared once the sync
     * is started. Because it is cleared, the reload that a successful sync triggers doesn't start
     * yet another sync.
     */
    public boolean syncPending = false;

    /* **************************************************************************************** */
    /* New design codes */

    public ImageView settingIcon;
    public RelativeLayout settingLayout;
    public RelativeLayout dialogBox;
    public TextView sortByButton;
    public TextView filterByButton;
    public TextView cancelDialog;
    public TextView submitDialog;
    public LinearLayout sortByList;
    public LinearLayout filterByList;
    public RelativeLayout loadingLayout;
    public SwipeRefreshLayout pullToRefreshInLoading;
    /**
     * Inflated option rows, kept in the same order as sortOptions and filterOptions, so a row's
     * list index is also its option index.
     */
    public ArrayList<LinearLayout> sortOptionViews;
    public ArrayList<LinearLayout> filterOptionViews;

    /**
     * Current dialog choice: group 0 is the sort list and group 1 the filter list, and
     * selectedOption is the row index inside that list. With -1 in both, the loader reads the
     * plain table.
     */
    public int selectedGroup = -1;
    public int selectedOption = -1;

    /**
     * Row labels for the dialog. The loader matches by index, not by text: sort index 0 picks the
     * date query, and filter indexes 0 to 2 go straight to the difficulty query.
     */
    public String[] sortOptions = {"Date", "Difficulty"};
    public String[] filterOptions = {"Easy", "Moderate", "Difficult"};

    /**
     * The one load task the screen tracks; every path that starts a load cancels the task held
     * here before it replaces it.
     */
    public AudioLoadTask loadTask;

    /**
     * Unchecks every sort row, checks the tapped one and records it as group 0. The filter rows
     * are left alone because the dialog shows only one list at a time.
     */
    public final void selectSortOption(int index) {
        for (int i = 0; i < sortOptionViews.size(); i++) {
            ((ImageView) sortOptionViews.get(i).findViewById(R.id.radioImage)).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
        }
        selectedGroup = 0;
        selectedOption = index;
        ((ImageView) sortOptionViews.get(index).findViewById(R.id.radioImage)).setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
    }

    /**
     * Same as selectSortOption but for the filter list: it records group 1 with the difficulty
     * index, for example index 2 for Difficult.
     */
    public final void selectFilterOption(int index) {
        for (int i = 0; i < filterOptionViews.size(); i++) {
            ((ImageView) filterOptionViews.get(i).findViewById(R.id.radioImage)).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
        }
        selectedGroup = 1;
        selectedOption = index;
        ((ImageView) filterOptionViews.get(index).findViewById(R.id.radioImage)).setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
    }

    /* **************************************************************************************** */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_audio_list);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.pullToRefresh);
        refreshIcon = (ImageView) findViewById(R.id.refreshIcon);
        backIcon = (RelativeLayout) findViewById(R.id.backIcon);
        audioListView = (ListView) findViewById(R.id.audio_list);

        // Display size is converted to dp. A 720 x 1600 pixel screen with density 2 gives
        // screenWidth 360 and screenHeight 800.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        density = getResources().getDisplayMetrics().density;
        screenWidth = outMetrics.widthPixels / density;
        screenHeight = outMetrics.heightPixels / density;

        // On tablets the title is set to a larger 20 sp.
        if (CAUtility.isTablet(this)) {
            ((TextView) findViewById(R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }

        backIcon = (RelativeLayout) findViewById(R.id.backIcon);
        settingLayout = (RelativeLayout) findViewById(R.id.settingLayout);
        settingIcon = (ImageView) findViewById(R.id.settingIcon);
        dialogBox = (RelativeLayout) findViewById(R.id.dialogBox);
        sortByButton = (TextView) findViewById(R.id.sortByButton);
        filterByButton = (TextView) findViewById(R.id.filterByButton);
        sortByList = (LinearLayout) findViewById(R.id.sortByList);
        filterByList = (LinearLayout) findViewById(R.id.filterByList);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        pullToRefreshInLoading = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshInLoading);
        // Posted rather than called directly so the spinner in the loading overlay starts after
        // the view is attached. onPostExecute hides the overlay again.
        pullToRefreshInLoading.post(new Runnable() {
            @Override
            public void run() {
                pullToRefreshInLoading.setRefreshing(true);
            }
        });
        cancelDialog = (TextView) findViewById(R.id.cancelDialog);
        submitDialog = (TextView) findViewById(R.id.submitDialog);

        sortOptionViews = new ArrayList<>();
        filterOptionViews = new ArrayList<>();

        // Builds one dialog row per sort label. Each click listener captures its own index through
        // a final copy, because the loop variable itself can't be captured.
        for (int i = 0; i < sortOptions.length; i++) {
            LinearLayout optionView = (LinearLayout) getLayoutInflater().inflate(R.layout.listitem_choose_option_in_dialog, sortByList, false);
            TextView optionText = (TextView) optionView.findViewById(R.id.optionText);
            optionText.setText(sortOptions[i]);
            sortByList.addView(optionView, i);
            sortOptionViews.add(i, optionView);
            final int index = i;
            sortOptionViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectSortOption(index);
                }
            });
        }

        // Same construction for the filter labels, so filterOptionViews index i shows
        // filterOptions[i].
        for (int i = 0; i < filterOptions.length; i++) {
            LinearLayout optionView = (LinearLayout) getLayoutInflater().inflate(R.layout.listitem_choose_option_in_dialog, filterByList, false);
            TextView optionText = (TextView) optionView.findViewById(R.id.optionText);
            optionText.setText(filterOptions[i]);
            filterByList.addView(optionView, i);
            filterOptionViews.add(i, optionView);
            final int index = i;
            filterOptionViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectFilterOption(index);
                }
            });
        }

        // Wiring the listeners also starts the first load, so it has to run after every view above
        // has been found.
        setupListeners();
    }

    /**
     * Attaches each control's behaviour and starts the first AudioLoadTask from the local table.
     * syncPending is set before that task starts, so its onPostExecute can go on to start the
     * server sync.
     */
    public final void setupListeners() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is forced on after 500 ms so it keeps showing while the sync service
                // works. When offline, a second call with the same 500 ms delay turns it off;
                // posts with equal delays run in posting order, so the spinner ends up off.
                swipeRefresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(true);
                    }
                }, 500);
                // Online, the sync is queued through AudioDownloadService with an empty intent.
                // SyncBroadcastReceiver or the reload's callbacks clear the spinner later.
                if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                    Intent syncintent = new Intent();
                    AudioDownloadService.enqueueWork(AudioList.this, syncintent);
                } else {
                    swipeRefresh.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefresh.setRefreshing(false);
                        }
                    }, 500);
                    // Offline, the list's overscroll header is cleared and a styled network-error
                    // toast is shown, using the special-language typeface when Defaults supplies
                    // one.
                    audioListView.setOverscrollHeader(null);
                    Toast t = Toast.makeText(getApplicationContext(), R.string.network_error_1, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(t, getApplicationContext());

                    Typeface tf = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                    if (tf != null) {
                        CAUtility.setFontToAllTextView(AudioList.this, t.getView(), tf);
                    }
                    t.show();
                }
            }
        });

        // Starts the same sync as pull-to-refresh but signals it with a rotation animation. The
        // receiver and the task callbacks remove that animation with setAnimation(null).
        refreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                    Animation rotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
                    refreshIcon.startAnimation(rotation);
                    Intent syncintent = new Intent();
                    AudioDownloadService.enqueueWork(AudioList.this, syncintent);
                } else {
                    Toast t = Toast.makeText(getApplicationContext(), R.string.network_error_1, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(t, getApplicationContext());
                    
                    Typeface tf = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                    if (tf != null) {
                        CAUtility.setFontToAllTextView(AudioList.this, t.getView(), tf);
                    }
                    t.show();
                }
            }
        });

        // Goes through onBackPressed, so the floating-music check and the exit transition there
        // apply to this icon too.
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioList.this.onBackPressed();
            }
        });

        // Any touch on the background hides the settings menu; returning false lets the touch
        // carry on to other handlers.
        findViewById(R.id.touchScreen).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                settingLayout.setVisibility(View.GONE);
                return false;
            }
        });

        // Has to be set before the task below starts, because onPostExecute reads it to decide
        // whether to start the first sync.
        syncPending = true;
        databaseInterface = new DatabaseInterface(AudioList.this);

        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so an older task
        // stopped here won't refresh the list or start a sync.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new AudioLoadTask();
        // From API 11 the task runs on the thread pool executor, so it isn't queued behind other
        // AsyncTasks on the default serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadTask.execute();
        }

        // An empty listener still makes the menu clickable, so taps on it are consumed instead of
        // falling through to views beneath it.
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingLayout.setVisibility(View.VISIBLE);
            }
        });

        // Opens the dialog on the sort list with every radio shown unchecked. selectedGroup and
        // selectedOption are not reset, so pressing submit without tapping a row reloads with the
        // previous choice.
        sortByButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingLayout.setVisibility(View.GONE);
                sortByList.setVisibility(View.VISIBLE);
                filterByList.setVisibility(View.GONE);
                for (int i = 0; i < sortOptionViews.size(); i++) {
                    ((ImageView) sortOptionViews.get(i).findViewById(R.id.radioImage)).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                }
                for (int i = 0; i < filterOptionViews.size(); i++) {
                    ((ImageView) filterOptionViews.get(i).findViewById(R.id.radioImage)).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                }
                dialogBox.setVisibility(View.VISIBLE);
            }
        });

        // Mirror of the sort button for the filter list: it shows filterByList and hides
        // sortByList.
        filterByButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingLayout.setVisibility(View.GONE);
                sortByList.setVisibility(View.GONE);
                filterByList.setVisibility(View.VISIBLE);
                for (int i = 0; i < sortOptionViews.size(); i++) {
                    ((ImageView) sortOptionViews.get(i).findViewById(R.id.radioImage)).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                }
                for (int i = 0; i < filterOptionViews.size(); i++) {
                    ((ImageView) filterOptionViews.get(i).findViewById(R.id.radioImage)).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                }
                dialogBox.setVisibility(View.VISIBLE);
            }
        });

        // Consumes taps inside the dialog area so they don't reach the views behind it.
        dialogBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogBox.setVisibility(View.GONE);
            }
        });

        // Hides the dialog and reloads; the task reads the choice from the selectedGroup and
        // selectedOption fields that the row taps set.
        submitDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogBox.setVisibility(View.GONE);
                showLoadingAndLoad(selectedGroup, selectedOption);
            }
        });



        // Music Popup code update
        findViewById(R.id.music_icon).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Acts only while a service reference exists whose stored intent has extras.
                // onPause clears musicService, so taps between onPause and the next service
                // connection do nothing.
                if (musicService != null && musicService.iIntent != null && musicService.iIntent.getExtras() != null) {
                    Intent detailsIntent = new Intent(getApplicationContext(), AudioDetails.class);
                    // The service's extras are reused so AudioDetails reopens the audio that is
                    // playing, and musicFloatingService marks that it was reached from the
                    // floating icon.
                    Bundle bundle = musicService.iIntent.getExtras();
                    bundle.putString("musicFloatingService", "true");
                    detailsIntent.putExtras(bundle);
                    detailsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // TaskStackBuilder places the parent activities declared for AudioDetails in
                    // the manifest before it, so pressing back on the details screen has a stack
                    // to return to.
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
                    stackBuilder.addNextIntentWithParentStack(detailsIntent);
                    stackBuilder.startActivities();

                    findViewById(R.id.close_music_icon).setVisibility(View.GONE);
                }
            }
        });
        // Used only to tell a tap from a drag: TapGestureListener reports single taps, and every
        // other event goes on to the drag code below.
        final GestureDetector gestureDetector = new GestureDetector(CAApplication.getApplication(), new TapGestureListener());

        // The first position is 50 dp from the right edge and 150 dp above the bottom, in pixels.
        // With screenWidth 360, screenHeight 800 and density 2, that gives leftMargin 620 and
        // topMargin 1300.
        musicIconParams = (RelativeLayout.LayoutParams) findViewById(R.id.music_icon).getLayoutParams();
        musicIconParams.topMargin = (int) ((screenHeight - 150) * density);
        musicIconParams.leftMargin = (int) ((screenWidth - 50) * density);
        findViewById(R.id.music_icon).setLayoutParams(musicIconParams);

        findViewById(R.id.music_icon).setOnTouchListener(new View.OnTouchListener() {

            // Margins and raw touch point captured at ACTION_DOWN. Each later event places the
            // icon at the start margin plus the finger's offset from this point.
            private int startLeftMargin;
            private int startTopMargin;
            private float touchDownX;
            private float touchDownY;

            @Override
            public boolean onTouch(View v,  MotionEvent event) {

                // A tap is turned into a click so the icon's click listener opens the details.
                // callOnClick exists from API 15; older versions use performClick.
                if (gestureDetector.onTouchEvent(event)) {
                    if (Build.VERSION.SDK_INT >= 15) {
                        Log.i("ClickTesting", "1. gestureDetector called");
                        findViewById(R.id.music_icon).callOnClick();
                    } else {
                        Log.i("ClickTesting", "2. gestureDetector called");
                        findViewById(R.id.music_icon).performClick();
                    }
                    // Returning false after a tap skips the drag handling for that event.
                    return false;
                }

                Log.i("ClickTesting", "ontouch called");
                int eventAction = event.getAction();
                switch (eventAction) {

                    // onSingleTapUp reports only on the up event, so the down event still reaches
                    // this case and records the starting point.
                    case MotionEvent.ACTION_DOWN:
                        Log.i("ClickTesting", "ontouch down called");
                        startLeftMargin = musicIconParams.leftMargin;
                        startTopMargin = musicIconParams.topMargin;
                        touchDownX = event.getRawX();
                        touchDownY = event.getRawY();
                        break;

                    // Moves the icon with the finger. The close target appears once the finger is
                    // more than 25 px away on either axis; for example, a drag of 30 px right and
                    // 5 px down shows it.
                    case MotionEvent.ACTION_MOVE:
                        Log.i("ClickTesting", "ontouch move called");
                        musicIconParams.leftMargin = startLeftMargin + (int)(event.getRawX() - touchDownX);
                        musicIconParams.topMargin = startTopMargin + (int)(event.getRawY() - touchDownY);

                        if (findViewById(R.id.close_music_icon).getVisibility() == View.GONE
                                && (Math.abs(event.getRawX() - touchDownX) > 25
                                || Math.abs(event.getRawY() - touchDownY) > 25)) {
                            findViewById(R.id.close_music_icon).setVisibility(View.VISIBLE);
                        }

                        // A move is applied only while both margins stay below the right and
                        // bottom limits (screen size minus 50 dp, in px). Past those limits the
                        // icon stays where it was last drawn, although musicIconParams already
                        // holds the new values.
                        if (musicIconParams.leftMargin < (screenWidth-50) * density && musicIconParams.topMargin < (screenHeight-50) * density)
                            findViewById(R.id.music_icon).setLayoutParams(musicIconParams);

                        break;

                    // On release the close target hides and the final position is worked out again
                    // from the up point.
                    case MotionEvent.ACTION_UP:
                        Log.i("ClickTesting", "ontouch up called");
                        findViewById(R.id.close_music_icon).setVisibility(View.GONE);
                        musicIconParams.leftMargin = startLeftMargin + (int)(event.getRawX() - touchDownX);
                        musicIconParams.topMargin = startTopMargin + (int)(event.getRawY() - touchDownY);

                        // Keep the icon inside the screen
                        if (musicIconParams.leftMargin >= (screenWidth-50) * density) {
                            // Only the right and bottom limits are clamped. With screenWidth 360
                            // and density 2, any leftMargin of 620 or more becomes 620.
                            musicIconParams.leftMargin = (int)((screenWidth-50) * density);
                        }
                        if (musicIconParams.topMargin >= (screenHeight-50) * density) {
                            musicIconParams.topMargin = (int)((screenHeight-50) * density);
                        }

                        findViewById(R.id.music_icon).setLayoutParams(musicIconParams);

                        // Dropped near the bottom: hide the icon and stop the music service
                        if (event.getRawY() > (screenHeight-100) * density) {
                            // The drop zone is the last 100 dp of the screen, measured by the raw
                            // finger Y. With screenHeight 800 and density 2, releasing below y =
                            // 1400 px hides the icon and stops the music service.
                            findViewById(R.id.music_icon).setVisibility(View.GONE);
                            Intent stopIntent = new Intent(getApplicationContext(), MusicControlNotificationService.class);
                            stopService(stopIntent);
                        }
                        break;
                }
                // Returning true keeps the rest of the gesture coming to this listener, which the
                // MOVE and UP cases need.
                return true;
            }
        });
    }

    /**
     * Returns true on single tap up, so GestureDetector.onTouchEvent reports that event as a tap;
     * the other callbacks keep their default false.
     */
    public class TapGestureListener extends GestureDetector.SimpleOnGestureListener
    {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    }

    /**
     * Set in onServiceConnected and cleared in onPause. The reference is kept after unbinding so
     * the floating icon's click can read the service's intent.
     */
    public MusicControlNotificationService musicService;
    /**
     * Bound from onResume only when CAUtility reports the service running. Each connection gives a
     * single snapshot of the playback state that drives the floating icon.
     */
    public ServiceConnection musicServiceConnection = new ServiceConnection() {
        
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            System.out.println("tobias onServiceConnected");
            MusicControlNotificationService.LocalBinder lBinder = (MusicControlNotificationService.LocalBinder) binder;
            musicService = lBinder.getService();


            // Each connection puts the icon back at its first corner, dropping any position the
            // user dragged it to.
            musicIconParams.topMargin = (int) ((screenHeight - 150) * density);
            musicIconParams.leftMargin = (int) ((screenWidth - 50) * density);
            findViewById(R.id.music_icon).setLayoutParams(musicIconParams);

            // The icon is visible only when a media player exists and is playing; a paused or
            // missing player hides it.
            if (musicService != null && musicService.mediaPlayer != null
                    && musicService.mediaPlayer.isPlaying()) {
                findViewById(R.id.music_icon).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.music_icon).setVisibility(View.GONE);
            }


            // Unbinding right after reading the state means no further connection callback arrives
            // until the next onResume binds again.
            unbindService(musicServiceConnection);


        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };

    @Override
    public void onPause() {
        super.onPause();

        // Dropping the reference disables the floating icon's click until the next resume binds
        // again.
        musicService = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The bind attempt is wrapped so a failure only prints the trace and the receivers below
        // still get registered.
        try {
            if (CAUtility.isServiceRunning(this, MusicControlNotificationService.class)) {
                Intent musicIntent = new Intent(this, MusicControlNotificationService.class);
                bindService(musicIntent, musicServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // onStop nulls the receiver, so a resume after a stop creates and registers a fresh one
        // here.
        if (syncReceiver == null) {
            syncReceiver = new SyncBroadcastReceiver();
        }

        IntentFilter intentFilter = new IntentFilter(SYNC_AUDIO_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, intentFilter);

        // Created and registered only the first time, since onDestroy is the one place it is
        // removed.
        if (playbackReceiver == null) {
            playbackReceiver = new PlaybackBroadcastReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(playbackReceiver, new IntentFilter("AudioCompleted"));
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unregistering and nulling here makes the next onResume register a new receiver.
        if (syncReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
            syncReceiver = null;
        }

        // A running load is cancelled on stop; its onCancelled turns the refresh controls back on.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (playbackReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(playbackReceiver);
            playbackReceiver = null;
        }

        // Cancels the task at teardown so its completion goes to onCancelled instead of
        // onPostExecute.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        /**
         * Sending Analytics Screen Name
         */
        CAAnalyticsUtility.sendScreenName(this);
    }

    /**
     * Handles the sync result by its "message" extra. "Success" restarts the load so new rows in
     * the table appear; "failed" shows an error toast and stops the indicators; any other value,
     * including a missing extra, only stops the indicators.
     */
    public class SyncBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            if ("Success".equals(message)) {
                if (loadTask != null) {
                    loadTask.cancel(true);
                    loadTask = null;
                }
                loadTask = new AudioLoadTask();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    loadTask.execute();
                }
            } else if ("failed".equals(message)) {
                Toast t = Toast.makeText(getApplicationContext(), "Unable to connect to Brightword server.", Toast.LENGTH_SHORT);
                CAUtility.setToastStyling(t, getApplicationContext());

                Typeface tf = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                if (tf != null) {
                    CAUtility.setFontToAllTextView(AudioList.this, t.getView(), tf);
                }
                t.show();
                swipeRefresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                }, 500);
                audioListView.setOverscrollHeader(null);
                refreshIcon.setAnimation(null);
            } else {
                swipeRefresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                }, 500);
                audioListView.setOverscrollHeader(null);
                refreshIcon.setAnimation(null);
            }
        }
    }

    // The definition of our task class
    public class AudioLoadTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Runs instead of onPostExecute for a cancelled task. It undoes onPreExecute's disabling
         * of both refresh controls and stops the spinner and icon animation, but leaves the list
         * and the loading overlay as they were.
         */
        @Override
        public void onCancelled(Boolean isLoaded) {
            swipeRefresh.setEnabled(true);
            refreshIcon.setEnabled(true);
            swipeRefresh.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(false);
                }
            }, 500);
            refreshIcon.setAnimation(null);
        }

        /**
         * Receives true when doInBackground parsed at least one row into audioItems. The list is
         * redrawn, the loading overlay is hidden after 500 ms, and the sync is started if it is
         * still pending.
         */
        @Override
        public void onPostExecute(Boolean isLoaded) {
            swipeRefresh.setEnabled(true);
            refreshIcon.setEnabled(true);
            if (isLoaded) {
                swipeRefresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                }, 500);
                audioListView.setOverscrollHeader(null);
                refreshIcon.setAnimation(null);
                refreshAudioList();
                loadingLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // postDelayed already runs this on the main thread, so runOnUiThread
                        // carries out the hiding at once.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    loadingLayout.setVisibility(View.GONE);
                                } catch (Exception e) {

                                }
                            }
                        });
                    }
                }, 500);
                if (syncPending) {
                    startAudioSync();
                    syncPending = false;
                }
            } else {
                // False means nothing was loaded: either the query threw or it returned no rows.
                // Offline, the user is asked to connect and refresh; online, a pending sync still
                // starts, so an empty table can be filled from the server.
                if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
                    Toast t = Toast.makeText(getApplicationContext(), "Check your internet connection and refresh this list.", Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(t, getApplicationContext());

                    Typeface tf = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                    if (tf != null) {
                        CAUtility.setFontToAllTextView(AudioList.this, t.getView(), tf);
                    }
                    t.show();
                } else if (syncPending) {
                    startAudioSync();
                    syncPending = false;
                }
                loadingLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    loadingLayout.setVisibility(View.GONE);
                                } catch (Exception e) {

                                }
                            }
                        });
                    }
                }, 500);
            }
        }

        /**
         * Picks the query from the dialog choice. Group 0 with option 0 reads by date; group 0
         * with any other option reads the plain table; group 1 passes the difficulty index (0
         * Easy, 1 Moderate, 2 Difficult) to the difficulty query; no choice reads the plain table.
         */
        @Override
        public Boolean doInBackground(Void... arg0) {
            // Skips the query when the task was cancelled before it started or the activity is
            // already gone.
            if (isCancelled() || CAUtility.isActivityDestroyed(AudioList.this)) {
                return false;
            }

            // Starts as an empty array, so a query that throws leaves length 0 and the task
            // reports false instead of crashing.
            JSONArray jsonArray = new JSONArray();

            try {
                if (selectedGroup == 0) {
                    if (selectedOption == 0) {
                        jsonArray = Audios.getAudioDataFilterByDateFromTable();
                    } else {
                        jsonArray = Audios.getAudioDataFromTable();
                    }
                } else if (selectedGroup == 1) {
                    jsonArray = Audios.getAudioDataSortByDifficultyFromTable(selectedOption);
                } else {
                    jsonArray = Audios.getAudioDataFromTable();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An empty result leaves audioItems untouched, so the list on screen stays as it was.
            if (jsonArray.length() == 0) {
                return false;
            }

            // Parsing holds the activity's lock and checks for cancellation again inside it, so a
            // task cancelled during the query never replaces audioItems.
            synchronized (AudioList.this) {
                if (isCancelled()) {
                    return false;
                }
                parseAudioList(jsonArray);
            }

            return true;
        }

        /**
         * Runs on the main thread before the query. Disabling both refresh controls stops a sync
         * from being started by hand during a load; onPostExecute or onCancelled turn them back
         * on.
         */
        @Override
        public void onPreExecute() {
            swipeRefresh.setEnabled(false);
            refreshIcon.setEnabled(false);
        }
    }

    /**
     * Reloads with the current dialog choice behind the loading overlay. The overlay appears 500
     * ms from now, and onPostExecute hides it 500 ms after the load finishes.
     */
    public final void showLoadingAndLoad(int selectedGroup, int selectedOption) {

        loadingLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadingLayout.setVisibility(View.VISIBLE);
                        } catch (Exception e) {

                        }
                    }
                });
            }
        }, 500);

        // Same cancel-and-replace as the other load starts, so the most recent choice is the one
        // that loads.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new AudioLoadTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadTask.execute();
        }

    }

    /* Starts audio sync service */
    public final void startAudioSync() {
        // Does nothing offline. Online, it queues the sync and turns the pull-to-refresh spinner
        // on after 500 ms; SyncBroadcastReceiver turns it off again.
        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            Intent syncintent = new Intent();
            AudioDownloadService.enqueueWork(AudioList.this, syncintent);
            // new Handler() attaches to the calling thread's looper; the shown callers run in
            // onPostExecute on the main thread.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // This method will be executed once the timer is over
                    swipeRefresh.setRefreshing(true);
                }
            }, 500);
        }
    }

    /**
     * Builds a new list instead of clearing the old one, so the adapter keeps showing its current
     * list until refreshAudioList hands over this one. An object missing any required field throws
     * JSONException before it is added, so that audio is skipped and the others are kept.
     */
    @SuppressLint("UseSparseArrays")
    public final void parseAudioList(JSONArray jsonArray) {
        audioItems = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            HashMap<String, String> item = new HashMap<>();
            try {
                JSONObject audioJSON = jsonArray.getJSONObject(i);

                item.put("id", audioJSON.getString("id"));
                item.put("title", audioJSON.getString("title"));
                item.put("category", audioJSON.getString("category"));
                item.put("imageName", audioJSON.getString("imageName"));

                // Dates are read as yyyy-MM-dd HH:mm:ss in GMT. A date that fails to parse leaves
                // value null, and that row gets an empty time text.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                Date value = null;
                try {
                    //Setting the timezone as GMT for correct calculation of relative timespan.
                    formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                    value = formatter.parse(audioJSON.getString("date"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                //Setting the default locale before we calculate relative time span so that we get the times in English instead of in different languages.
                Locale defaultLocale = Locale.getDefault();
                // The default locale is set to US only around the relative-time call and restored
                // right after. The result is text such as "5 minutes ago" or "2 days ago", with
                // minutes as the smallest unit.
                Locale.setDefault(Locale.US);
                CharSequence ms = value == null ? "" : DateUtils.getRelativeTimeSpanString(value.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
                Locale.setDefault(defaultLocale);

                item.put("time", String.valueOf(ms));
                item.put("language", audioJSON.getString("language"));
                item.put("coins", audioJSON.getString("coins"));
                // status is read as a number and stored as text; the adapter parses it back and
                // treats 1 as completed.
                item.put("status", String.valueOf(audioJSON.getInt("status")));
                item.put("difficulty", audioJSON.getString("difficulty"));
                item.put("path", audioJSON.getString("path"));
                item.put("questionCount", audioJSON.getString("questionCount"));
                item.put("wordCount", audioJSON.getString("wordCount"));
                // The JSON field content is stored under subTitle; the adapter only checks whether
                // it holds text.
                item.put("subTitle", audioJSON.getString("content"));
                item.put("source", audioJSON.getString("source"));

                audioItems.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /* Create or refresh the list view of audios */
    public final void refreshAudioList() {
        // The first call creates the adapter and makes it the item click listener. Later calls
        // swap the new list into the existing adapter.
        AudioListAdapter adapter = (AudioListAdapter) audioListView.getAdapter();
        if (adapter != null) {
            adapter.refreshList(audioItems);
        } else {
            adapter = new AudioListAdapter(audioItems);
            audioListView.setAdapter(adapter);
            audioListView.setOnItemClickListener(adapter);
        }
    }

    /**
     * Adapter over the audio maps that also opens an audio's details when its row is tapped.
     */
    public class AudioListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        public ArrayList<HashMap<String, String>> items;

        public AudioListAdapter(ArrayList<HashMap<String, String>> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public HashMap<String, String> getItem(int index) {
            return items.get(index);
        }

        /**
         * The id is the map's hashCode, which comes from its field values, so two rows with
         * identical fields get the same id.
         */
        @Override
        public long getItemId(int arg0) {
            return items.get(arg0).hashCode();
        }

        /**
         * Recycles rows through ViewHolder. A new row is inflated and styled once (tablet font
         * sizes, special-language typeface), and after that each call only binds data.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.listview_audio_selector_row, viewGroup, false);
                if (CAUtility.isTablet(getApplicationContext())) {
                    CAUtility.setFontSizeToAllTextView(AudioList.this.getApplicationContext(), view);
                }
                holder = new ViewHolder();

                holder.titleView = (TextView) view.findViewById(R.id.audioTitle);
                holder.categoryView = (TextView) view.findViewById(R.id.category);
                holder.timeView = (TextView) view.findViewById(R.id.time);
                holder.coinsView = (TextView) view.findViewById(R.id.coins);
                holder.difficultyView = (TextView) view.findViewById(R.id.difficultyLevel);
                holder.imageLayout = (RelativeLayout) view.findViewById(R.id.imageLayout);
                holder.imageView = (CAImageView) view.findViewById(R.id.audioImage);
                holder.completedView = (RelativeLayout) view.findViewById(R.id.completedScreen);
                holder.circleDotView = (ImageView) view.findViewById(R.id.circle_dot);
                holder.subsStatusView = (TextView) view.findViewById(R.id.subs_status);


                Typeface tf = Defaults.getSpecialLanguageTypeface(AudioList.this);
                if (tf != null) {
                    CAUtility.setFontToAllTextView(AudioList.this, view, tf);
                }
                if (CAUtility.isTablet(AudioList.this)) {
                    CAUtility.setFontSizeToAllTextView(AudioList.this, view);
                }
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // status 1 shows the completed overlay. Otherwise the image background cycles through
            // four colours by position; for example, row 5 gives 5 % 4 = 1, which is red.
            if (Integer.valueOf(items.get(i).get("status")) == 1) {
                holder.completedView.setVisibility(View.VISIBLE);

            } else {
                holder.completedView.setVisibility(View.GONE);
                int color = i % 4;
                if (color == 0) {
                    holder.imageLayout.setBackgroundResource(R.color.ca_yellow);
                } else if (color == 1) {
                    holder.imageLayout.setBackgroundResource(R.color.ca_red);
                } else if (color == 2) {
                    holder.imageLayout.setBackgroundResource(R.color.ca_purple);
                } else if (color == 3) {
                    holder.imageLayout.setBackgroundResource(R.color.ca_light_blue);
                }
            }

            holder.titleView.setText(items.get(i).get("title"));

            String category = items.get(i).get("category");
            // A category that is null, empty or the text "null" hides both the category and its
            // dot separator.
            if (category == null || category.isEmpty() || "".equals(category) || "null".equalsIgnoreCase(category)) {
                holder.categoryView.setVisibility(View.GONE);
                holder.circleDotView.setVisibility(View.GONE);
            } else {
                holder.categoryView.setText(category);
                holder.categoryView.setVisibility(View.VISIBLE);
                holder.circleDotView.setVisibility(View.VISIBLE);
            }

            holder.timeView.setText(items.get(i).get("time"));

            // The coins shown are three times the stored value: "5" appears as "15 coins".
            int amount = Integer.valueOf(items.get(i).get("coins")) * 3;
            String coins = String.valueOf(amount);

            holder.coinsView.setText(coins + " coins");

            String difficulty = items.get(i).get("difficulty");

            // Only the three known difficulty names, in any case, set the text colour; any other
            // value leaves the colour unchanged.
            if ("Easy".equalsIgnoreCase(difficulty)) {
                holder.difficultyView.setTextColor(ContextCompat.getColor(AudioList.this, R.color.ca_green));
            } else if ("Moderate".equalsIgnoreCase(difficulty)) {
                holder.difficultyView.setTextColor(ContextCompat.getColor(AudioList.this, R.color.ca_yellow));
            } else if ("Difficult".equalsIgnoreCase(difficulty)) {
                holder.difficultyView.setTextColor(ContextCompat.getColor(AudioList.this, R.color.ca_red));
            }

            holder.difficultyView.setText(difficulty);

            String subsTitle = items.get(i).get("subTitle");
            // The subs badge shows whenever subTitle holds text other than "null".
            if (subsTitle == null || "".equals(subsTitle) || "null".equalsIgnoreCase(subsTitle) || subsTitle.isEmpty()) {
                holder.subsStatusView.setVisibility(View.GONE);
            } else {
                holder.subsStatusView.setVisibility(View.VISIBLE);
            }

            // The thumbnail is found by id under Practice.BASE_PATH; for id 42 the path is
            // BASE_PATH + audio/audio_42.webp. A placeholder is shown while it loads.
            String thumbnail = "audio_" + items.get(i).get("id") + ".webp";
            String thumbPath = Practice.BASE_PATH + "audio/" + thumbnail;

            // Glide refuses to start a load for a destroyed activity, so in that case the row is
            // returned without an image.
            if (CAUtility.isActivityDestroyed(AudioList.this))
                return view;

            Glide.with(AudioList.this)
                    .load(thumbPath)
                    .apply(RequestOptions.placeholderOf(R.drawable.placeholder_audios))
                    .into(holder.imageView);

            return view;
        }

        /**
         * Stops any running load so it can't swap the list while the details screen is open. It
         * also clears the refresh indicators and passes the tapped audio's fields on, with its id
         * under KEY.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View selectedChild, final int position, long id) {

            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }

            swipeRefresh.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(false);
                }
            }, 500);
            audioListView.setOverscrollHeader(null);
            refreshIcon.setAnimation(null);

            Bundle detailBundle = new Bundle();
            detailBundle.putString("KEY", getItem(position).get("id"));
            detailBundle.putString("title", getItem(position).get("title"));
            detailBundle.putString("subTitle", getItem(position).get("subTitle"));
            detailBundle.putString("coins", getItem(position).get("coins"));
            detailBundle.putString("language", getItem(position).get("language"));
            detailBundle.putString("path", getItem(position).get("path"));
            detailBundle.putString("source", getItem(position).get("source"));
            detailBundle.putBoolean("isMainAudio", true);
            Intent detailsIntent = new Intent(AudioList.this, AudioDetails.class);
            detailsIntent.putExtras(detailBundle);
            // Started for a result so that a RESULT_OK return reloads the list in
            // onActivityResult.
            startActivityForResult(detailsIntent, AUDIO_DETAIL_REQUEST);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }

        /**
         * Refresh the list with the given list.
         *
         * @param newList This is the new list items after complete refresh
         */
        public void refreshList(ArrayList<HashMap<String, String>> newList) {
            // items keeps a reference to the given list, so after refreshAudioList it is the same
            // object as audioItems.
            items = newList;
            notifyDataSetChanged();
        }

        /**
         * Child views of one row, found once at inflation and stored as the row's tag.
         */
        public class ViewHolder {
            public TextView titleView;
            public TextView categoryView;
            public TextView timeView;
            public TextView coinsView;
            public TextView difficultyView;
            public CAImageView imageView;
            public ImageView circleDotView;
            public RelativeLayout completedView;
            public RelativeLayout imageLayout;
            public TextView subsStatusView;
        }
    }

    @Override
    public void onBackPressed() {

        try {
            // When this screen's intent carries musicFloatingService, the main landing screen is
            // started before the normal back handling. With no extras, getExtras returns null and
            // the catch skips this step.
            if (getIntent().getExtras().containsKey("musicFloatingService")) {
                Intent intent = new Intent(AudioList.this, NewMainActivity.class);
                startActivity(intent);
            }
        }
        catch (Exception e) {
            
        }

        // If the default back handling throws, the activity is finished directly, so back still
        // leaves this screen.
        try {
            super.onBackPressed();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
            finish();
        }

        // Either way, the exit uses the left-in, right-out transition, which reverses the
        // right-in, left-out used on entering details.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK return from AudioDetails restarts the load; other results leave the
        // list as it was.
        if (requestCode == AUDIO_DETAIL_REQUEST) {
            if (resultCode == RESULT_OK) {

                if (loadTask != null) {
                    loadTask.cancel(true);
                    loadTask = null;
                }
                loadTask = new AudioLoadTask();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    loadTask.execute();
                }
            }
        }
    }

    /**
     * Listens for "AudioCompleted" broadcasts. A "completed" key hides the floating icon and its
     * close target; "pause" and "play" keys are only logged.
     */
    public class PlaybackBroadcastReceiver extends BroadcastReceiver {
        public PlaybackBroadcastReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();

                if (bundle.containsKey("completed")) {
                    System.out.println("tobiass bundle completed");
                    // runOnUiThread keeps the view changes on the main thread, whichever thread
                    // delivers the broadcast.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.music_icon).setVisibility(View.GONE);
                            findViewById(R.id.close_music_icon).setVisibility(View.GONE);
                        }
                    });
                } else if (bundle.containsKey("pause")) {
                    System.out.println("tobiass bundle pause");
                }
                else if (bundle.containsKey("play")) {
                    System.out.println("tobiass bundle play");
                }

            }
        }
    }
}
