/*
 * Shows a list of practice conversations, marks each row done or not from daily-task completion
 * keys, and launches the conversation the user taps. On create, the list comes from a JSON intent
 * extra or from the Conversation store for the user's language. If that store is empty, a locally
 * stored conversation list is first saved into it and then read back. parseConversations flattens
 * the "data" array into row maps plus a parallel completedFlags list, then updateListAdapter
 * installs a new adapter on the UI thread and hides the loading overlay. Refreshing enqueues
 * ConversationDownloadService, whose outcome arrives as a local broadcast to SyncReceiver,
 * registered in onResume and unregistered in onStop; on "Success" it runs LoadConversationsTask to
 * reload from the store.
 */
package com.SyleNex.practice.speaknlearn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.analytics.CAMixPanel;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CustomLog;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.Conversation;
import com.SyleNex.landingpage.Practice;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.tasks.testout.wrapperUtility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseConversation extends CAActivity {
    /**
     * Action SyncReceiver listens for; the broadcast's "message" extra is "Success", "empty", or
     * any other value, which is handled as a failure.
     */
    public static final String SYNC_CONVERSATION_ACTION = "com.syleNex.conversation.sync";


    public ListView conversationList;
    /**
     * One map per conversation with the keys title, level, json, isOffline and isCustom, all held
     * as strings; each parseConversations call replaces the whole list.
     */
    public ArrayList<HashMap<String, String>> conversationItems;
    /**
     * Parallel to conversationItems: index i holds whether task key prefix+(i+1) is completed, so
     * both lists must stay in the same order.
     */
    public ArrayList<Boolean> completedFlags;
    public RelativeLayout backIcon;
    public ImageView refreshIcon;
    public SwipeRefreshLayout pullToRefreshLayout;
    public DailyTask dailyTask;
    /**
     * Index of the last tapped row, or -1 until a row is clicked; onRestart re-checks only this
     * row's completion.
     */
    public int selectedPosition = -1;

    /**
     * List supplied through EXTRA_CONVERSATIONS and expected to hold a "data" array; when it is
     * null, onCreate builds it from local storage.
     */
    public JSONObject conversationsJson;
    public static final String EXTRA_CONVERSATIONS = "conversations";
    /**
     * Chooses the "PUCG-" or "UCG-" prefix for completion keys; set only when the "isPremium"
     * extra is present and true.
     */
    public boolean premium;

    public RelativeLayout loadingLayout;
    public SwipeRefreshLayout loadingRefreshLayout;
    public boolean isInitialized = false;
    public SyncReceiver syncReceiver;
    /**
     * The reload started by the latest successful sync; a newer "Success" broadcast cancels it
     * before starting another.
     */
    public LoadConversationsTask loadTask;
    /**
     * Set in onCreate so that the first finished reload asks for one network refresh through
     * refreshIfConnected; cleared after that request.
     */
    public boolean loadRequested = false;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        // If the superclass back handling throws, the trace is printed in debug mode and the
        // activity is finished directly, so back still leaves the screen.
        try{
            super.onBackPressed();
        } catch(Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }

            finish();
        }

        // The slide-out transition is applied after either path.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_conversation);
        backIcon = (RelativeLayout)findViewById(R.id.backIcon);
        refreshIcon = (ImageView)findViewById(R.id.refreshIcon);
        pullToRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.pullToRefresh);
        conversationList = (ListView)findViewById(R.id.choose_conversation_list);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        loadingRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshInLoading);
        // Posted so the loading spinner is started once the view has been laid out.
        loadingRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                loadingRefreshLayout.setRefreshing(true);
            }
        });
        // Tablets get a larger 20sp title.
        if (CAUtility.isTablet(this)) {
            TextView textView = ((TextView) findViewById(R.id.title));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }

        dailyTask = new DailyTask(this, Defaults.getInstance(this));

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        refreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshConversationList();
            }
        });

        pullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshConversationList();
            }
        });

        // Marks that the first completed reload should be followed by one network refresh.
        loadRequested = true;
        CAMixPanel.track("Practice: Conversation list opened", "", "");

        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            if (bundle.containsKey(EXTRA_CONVERSATIONS)) {
                try {
                    // A malformed extra is swallowed and leaves conversationsJson null, so the
                    // local fallback below builds the list instead.
                    conversationsJson = new JSONObject(bundle.getString(EXTRA_CONVERSATIONS));
                } catch (Throwable e) {
                    if(CAUtility.isDebugModeOn)
                        CAUtility.printStackTrace(e);
                }
            }
        }
        if(conversationsJson!=null){
            Log.d("CConvList","1 json: "+conversationsJson);
        }
        if(bundle!=null) {
            if (bundle.containsKey("isPremium") && bundle.getBoolean("isPremium")) {
                premium = bundle.getBoolean("isPremium");
            }
        }

        // Swallow clicks while the loading overlay is shown
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Runs off the main thread because it reads and may write the conversation store;
        // parseConversations then hands the rows to the UI thread through updateListAdapter.
        runInBackground(new Runnable() {
            @Override
            public void run() {
                String fromLang = Defaults.getInstance(getApplicationContext()).fromLanguage;
                fromLang = fromLang.toLowerCase();
                // Skipped when the extra supplied a list; that JSON is parsed as given.
                if(conversationsJson==null) {
                    JSONArray staticCovValarray = Conversation.getConversationToBeAddedToList(fromLang);
                    Log.d("CConvList", "2 array: " + staticCovValarray);
                    for (int i = 0; i < staticCovValarray.length(); i++) {
                        try {
                            Log.d("CConvList", i + " value  array: " + staticCovValarray.get(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // An empty store for this language triggers seeding: the local list object is
                    // read, or, if it is an empty object, the conversation object at index 0, and
                    // each entry of its "data" array is saved as a Conversation.
                    if(staticCovValarray.length()  ==  0){
                        DatabaseInterface databaseInterface = new DatabaseInterface(ChooseConversation.this);
                        conversationsJson = databaseInterface.getLocalConversationListObject();
                        Log.d("CConvList","3 json: "+conversationsJson);
                        if(conversationsJson != null && conversationsJson.length() == 0) {
                            conversationsJson = databaseInterface.getLocalConversationObject(0);
                        }
                        Log.d("CConvList","4 json: "+conversationsJson);
                        int isOffline;
                        // "offline": true in the source JSON sets isOffline to 1 for every entry
                        // saved from it; otherwise 0.
                        if(conversationsJson.optBoolean("offline")==true){
                            isOffline = 1;
                        } else {
                           isOffline = 0;
                        }
                        // Entries are saved under the "from" language, falling back to the user's
                        // language, and the store is re-queried with that same language, so a
                        // source marked "hi" yields the "hi" entries even when the user's language
                        // differs.
                        String languageOfExtractedData = conversationsJson.optString("from", fromLang);
                        JSONArray items = conversationsJson.optJSONArray("data");
                        Log.d("CConvList","5 "+
                                "data is : "+items);
                        if(items!=null) {
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject item = items.optJSONObject(i);
                                if (item != null) {
                                    Conversation conversation = new Conversation();
                                    // Level must be a numeric string, since Integer.valueOf parses
                                    // it into the conversation id.
                                    conversation.convId = Integer.valueOf(item.optString("Level"));
                                    conversation.convData = item.toString();
                                    conversation.isOffline = isOffline;
                                    // Saved as standard, listed, recordable conversations, with
                                    // each flag held as an int 0 or 1.
                                    conversation.isCustomConversation = 0;
                                    conversation.language = languageOfExtractedData;
                                    conversation.showInList = 1;
                                    conversation.shouldRecord = 1;
                                    Conversation.saveConversation(conversation);
                                }
                            }
                        }
                        staticCovValarray = Conversation.getConversationToBeAddedToList(languageOfExtractedData);
                    }
                    Log.d("CConvList","later array is : "+staticCovValarray);
                    // Wraps the store's array as {"data": [...]} so parseConversations reads this
                    // path and the extra path the same way.
                    conversationsJson = new JSONObject();
                    try {
                        conversationsJson.put("data", staticCovValarray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                parseConversations(conversationsJson);
            }
        });

    }

    @Override
    public void onRestart() {
        super.onRestart();
        // After returning from a launched conversation, re-checks only the last tapped row and
        // redraws only if its flag changed; for example, finishing the third row flips key
        // "UCG-3", at selectedPosition 2, to true.
        if(selectedPosition != -1) {
            ListAdapter listAdapter = conversationList.getAdapter();
            if(listAdapter != null) {
                ConversationListAdapter conversationListAdapter = (ConversationListAdapter)listAdapter;
                // Guards against completedFlags being shorter than the tapped index, for example
                // after the list was rebuilt with fewer items.
                if(completedFlags.size() > selectedPosition) {
                    String prefix = premium ? "PUCG-" : "UCG-";
                    Boolean completed = dailyTask.isTaskCompleted(prefix + (selectedPosition+1));
                    if(completed != completedFlags.get(selectedPosition)) {
                        completedFlags.set(selectedPosition, completed);
                        conversationListAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // onStop nulls the field, so the next resume creates a new receiver before registering it.
        if(syncReceiver == null) {
            syncReceiver = new SyncReceiver();
        }

        IntentFilter filter = new IntentFilter(SYNC_CONVERSATION_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver,filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        if(syncReceiver != null) {
            // Unregistering in onStop means sync results that arrive while the screen is stopped
            // are not received.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
            syncReceiver = null;
        }
    }

    /**
     * Rebuilds conversationItems and completedFlags from the "data" array and computes the
     * completion key prefix+(i+1) for each index, so the third item of a non-premium list checks
     * "UCG-3". Each entry needs Title, Level, isOffline and isCustom; a missing key throws
     * JSONException, which ends the loop but keeps the entries parsed so far. It is called from
     * background threads, and the adapter is still installed after a partial parse.
     */
    public final void parseConversations(JSONObject jsonObject) {
        conversationItems = new ArrayList();
        completedFlags = new ArrayList<>();
        String prefix = premium ? "PUCG-" : "UCG-";
        try {
            JSONArray items  = jsonObject.getJSONArray("data");
            for(int i = 0; i < items.length(); i++) {
                HashMap<String, String> item = new HashMap<>();
                JSONObject data = items.getJSONObject(i);
                item.put("title", data.getString("Title"));
                item.put("level", data.getString("Level"));
                item.put("json", data.toString());
                // isOffline and isCustom are read as ints and stored as decimal strings, for
                // example "1".
                item.put("isOffline",String.valueOf(data.getInt("isOffline")));
                item.put("isCustom",String.valueOf(data.getInt("isCustom")));
                conversationItems.add(item);
                Boolean completed = dailyTask.isTaskCompleted(prefix + (i + 1));
                completedFlags.add(completed);
            }
        } catch (JSONException e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        updateListAdapter();
    }


    /**
     * Runs from the refresh icon and from pull-to-refresh. The spinner is shown after 500 ms. When
     * online, the icon rotates and the download service is enqueued, and its result comes back
     * through SyncReceiver. When offline, a matching 500 ms post hides the spinner and a network
     * error toast is shown.
     */
    public final void refreshConversationList() {
        Log.d("CConvListService","refreshConversationList");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pullToRefreshLayout.setRefreshing(true);
            }
        },500);
        if(CAUtility.isConnectedToInternet(getApplicationContext())){
            Animation rotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
            refreshIcon.startAnimation(rotation);
            // Enqueued with an empty Intent, so no parameters are passed from here.
            ConversationDownloadService.enqueueWork(this, new Intent());
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshLayout.setRefreshing(false);
                }
            },500);
            Toast toast = Toast.makeText(getApplicationContext(), R.string.network_error_1, Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(toast, getApplicationContext());

            // When a special-language typeface exists, it is applied to the toast's text as well.
            Typeface specialLangType = Defaults.getSpecialLanguageTypeface(getApplicationContext());
            if(specialLangType != null){
                CAUtility.setFontToAllTextView(this, toast.getView(), specialLangType);
            }
            toast.show();
        }
    }

    /**
     * Quiet variant used after the first reload: it enqueues the download and shows the spinner,
     * without the icon animation or the offline toast.
     */
    public final void refreshIfConnected() {
        if(CAUtility.isConnectedToInternet(getApplicationContext())){
            ConversationDownloadService.enqueueWork(this, new Intent());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshLayout.setRefreshing(true);
                }
            },500);
        }
    }

    /**
     * Safe to call from any thread because the work is posted to the UI thread. The adapter copies
     * conversationItems, so the rows shown stay the same until this runs again, and the overlay is
     * hidden 500 ms after the adapter is set.
     */
    public final void updateListAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The same object serves as the list's adapter and as its click listener.
                ConversationListAdapter conversationListAdapter = new ConversationListAdapter(conversationItems);
                conversationList.setAdapter(conversationListAdapter);
                conversationList.setOnItemClickListener(conversationListAdapter);

                //Remove loading layout
                loadingLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                    }
                }, 500);
            }
        });
    }

    /**
     * Rows come from a copy of the item list taken at construction, while completion state is read
     * live from the activity's completedFlags on every bind.
     */
    public class ConversationListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        public ArrayList<HashMap<String, String>> items;
        public ConversationListAdapter(ArrayList<HashMap<String, String>> items) {
            // A null list gives an empty adapter rather than a failure in getCount.
            if(items != null) {
                this.items = new ArrayList<>(items);
            } else {
                this.items = new ArrayList<>();
            }
        }

        @Override
        public int getCount() {
            Log.d("CConvList","getCount in conv list is "+items.size());
            return items.size();
        }

        @Override
        public HashMap<String, String> getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids come from the row map's content hash, so two rows with identical maps share an
            // id.
            return items.get(i).hashCode();
        }

        public class ViewHolder {
            public RelativeLayout rowLayout;
            public ImageView image;
            public TextView title;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View row = convertView;
            // Views are inflated and looked up only for new rows; recycled rows reuse the
            // ViewHolder stored in their tag.
            if(row == null) {
                holder = new ViewHolder();
                row = getLayoutInflater().inflate(R.layout.listview_conversation_selector_row_new, parent, false);
                holder.rowLayout = (RelativeLayout) row.findViewById(R.id.imageLayout);
                holder.image = (ImageView)row.findViewById(R.id.task_image);
                holder.title = (TextView)row.findViewById(R.id.text);

                Typeface specialLangType = Defaults.getSpecialLanguageTypeface(ChooseConversation.this);
                if(specialLangType != null){
                    CAUtility.setFontToAllTextView(ChooseConversation.this, row, specialLangType);
                }

                if(CAUtility.isTablet(ChooseConversation.this)){
                    CAUtility.setFontSizeToAllTextView(ChooseConversation.this, row);
                }
                row.setTag(holder);
            } else {
                holder = (ViewHolder)row.getTag();
            }
            holder.title.setText(getItem(position).get("title"));
            // Completed rows show a check mark on a green circle; the size check covers flags
            // lagging behind the items.
            if(completedFlags.size() > position && completedFlags.get(position)) {
                Log.d("Speak","IF");
                holder.image.setImageResource(R.drawable.ic_done_white_24dp);
                holder.rowLayout.setBackgroundResource(R.drawable.circle_green);
            }else {
                Log.d("Speak","ELSE");
                holder.rowLayout.setBackgroundResource(R.drawable.circle_grey);

                // The image name comes from the level, so level "5" gives "conversation_5.webp",
                // loaded from Practice.BASE_PATH under "conversation/".
                String imageName = "conversation_"+(getItem(position).get("level"))+".webp";
                Log.d("CConvList","imageName is "+imageName);
                if(CAUtility.isValidString(imageName)){
                    String ans = Practice.BASE_PATH +"conversation/" +imageName;
                    // Glide.with throws for a destroyed activity, so the row is returned with its
                    // title but no image.
                    if (CAUtility.isActivityDestroyed(ChooseConversation.this)) {
                        return row;
                    }
                    // The microphone icon is shown while the image loads, and the result is
                    // cropped to a circle.
                    Glide.with(ChooseConversation.this).load(ans).apply(RequestOptions.placeholderOf(R.drawable.ic_settings_voice_white_24dp)).apply(RequestOptions.circleCropTransform()).into(holder.image);
                } else {

                    int random = 0;
                    // Cycles four backgrounds by position: 0 yellow, 1 red, 2 purple, 3 light
                    // blue; position 6 gives 6 % 4 = 2, purple.
                    random = position % 4;
                    if (random == 0) {
                        holder.rowLayout.setBackgroundResource(R.color.ca_yellow);
                    } else if (random == 1) {
                        holder.rowLayout.setBackgroundResource(R.color.ca_red);
                    } else if (random == 2) {
                        holder.rowLayout.setBackgroundResource(R.color.ca_purple);
                    } else if (random == 3) {
                        holder.rowLayout.setBackgroundResource(R.color.ca_light_blue);
                    }
                    holder.image.setImageResource(R.drawable.ic_settings_voice_white_24dp);
                }

            }

            // The typeface is applied again on every bind, not only when the row is inflated.
            Typeface specialLangType = Defaults.getSpecialLanguageTypeface(getApplicationContext());
            if(specialLangType != null){
                CAUtility.setFontToAllTextView(ChooseConversation.this, row, specialLangType);
            }

            return row;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Recorded so that onRestart can refresh this row's completion flag after the launched
            // task returns.
            selectedPosition = i;
            String json = getItem(i).get("json");
            try {
                new JSONObject(json).getString("FriendName");
            } catch (Exception e) {
                e.printStackTrace();
            }

            int orientation = getResources().getConfiguration().orientation;
            // The row's level is parsed as an int and passed, with the current orientation, to
            // launch the conversation task.
            wrapperUtility.launchTask(ChooseConversation.this, 3, Integer.valueOf(getItem(i).get("level")), 0, 0, false, false, "true", "", 1000, -1, null, orientation, false,false);
        }
    }

    /**
     * Reloads the list from the conversation store after a successful sync, with the refresh
     * controls disabled while it runs.
     */
    public class LoadConversationsTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        public void onPreExecute() {
            pullToRefreshLayout.setEnabled(false);
            refreshIcon.setEnabled(false);
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            // A cancelled task or a destroyed activity returns false, which onPostExecute handles
            // in its failure branch.
            if(isCancelled() || CAUtility.isActivityDestroyed(ChooseConversation.this)) {
                return false;
            }
            String fromLang = Defaults.getInstance(getApplicationContext()).fromLanguage;
            fromLang = fromLang.toLowerCase();
            JSONArray staticCovValarray = Conversation.getConversationToBeAddedToList(fromLang);
            CustomLog.d("CConvList", "convValarray array is : " + staticCovValarray);
            JSONObject convData = new JSONObject();
            try {
                convData.put("data", staticCovValarray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Parsing runs on this background thread; updateListAdapter inside it posts the
            // adapter swap to the UI thread.
            parseConversations(convData);
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            pullToRefreshLayout.setEnabled(true);
            refreshIcon.setEnabled(true);
            // On success, the spinner is stopped after 500 ms, the icon animation is cleared, and
            // the adapter is installed again from the freshly parsed items.
            if(result) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshLayout.setRefreshing(false);
                    }
                }, 500);
                conversationList.setOverscrollHeader(null);
                refreshIcon.setAnimation(null);
                updateListAdapter();
                loadingLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    loadingLayout.setVisibility(View.GONE);
                                } catch (Exception e) {}

                            }
                        });
                    }
                }, 500);
                // The first finished reload after onCreate asks for one network refresh; clearing
                // the flag keeps later reloads from triggering the download service again.
                if(loadRequested) {
                    refreshIfConnected();
                    loadRequested = false;
                }
            } else {
                // On failure, an offline device gets a toast; when online, a pending first request
                // asks for a refresh instead.
                if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Check your internet connection and refresh this list.", Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, getApplicationContext());

                    Typeface specialLangType = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                    if (specialLangType != null) {
                        CAUtility.setFontToAllTextView(ChooseConversation.this, toast.getView(), specialLangType);
                    }
                    toast.show();
                } else if(loadRequested) {
                    refreshIfConnected();
                    loadRequested = false;
                }
                // The overlay is hidden after 500 ms in both branches, and any exception while
                // hiding it is swallowed.
                loadingLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    loadingLayout.setVisibility(View.GONE);
                                } catch (Exception e) {}
                            }
                        });
                    }
                }, 500);
            }
        }

        @Override
        public void onCancelled(Boolean result) {
            // Cancellation by a newer sync re-enables the controls and stops the spinner and icon
            // animation, but leaves the list untouched.
            pullToRefreshLayout.setEnabled(true);
            refreshIcon.setEnabled(true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullToRefreshLayout.setRefreshing(false);
                }
            }, 500);
            refreshIcon.setAnimation(null);
        }
    }


    /**
     * Handles the download outcome. "Success" starts a fresh reload task and replaces any running
     * one. "empty" only stops the refresh indicators. Any other value, including a missing
     * message, shows a server error toast and stops them.
     */
    public class SyncReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("CConvData", "ConvSyncReceiver");
            String message = intent.getStringExtra("message");
            // "Success" is matched case-sensitively, while "empty" ignores case.
            if("Success".equals(message)) {
                if (loadTask != null) {
                    loadTask.cancel(true);
                    loadTask = null;
                }
                loadTask = new LoadConversationsTask();
                // On API 11 and later, executeOnExecutor runs the task on the thread pool rather
                // than on the default serial executor.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }  else {
                    loadTask.execute();
                }
            }else if("empty".equalsIgnoreCase(message)){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshLayout.setRefreshing(false);
                    }
                }, 500);
                conversationList.setOverscrollHeader(null);
                refreshIcon.setAnimation(null);
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), "Unable to connect to Hello-English server.", Toast.LENGTH_SHORT);
                CAUtility.setToastStyling(toast, getApplicationContext());

                Typeface specialLangType = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                if (specialLangType != null) {
                    CAUtility.setFontToAllTextView(ChooseConversation.this, toast.getView(), specialLangType);
                }
                toast.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefreshLayout.setRefreshing(false);
                    }
                }, 500);
                conversationList.setOverscrollHeader(null);
                refreshIcon.setAnimation(null);
            }
        }
    }
}
