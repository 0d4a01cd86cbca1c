/*
 * Shows a paged, vertically scrolling list of task tiles loaded from the "getSpecialTabData"
 * server action, records which tiles are viewed and tapped, and opens the screen for a tapped
 * task. onCreate measures the display and starts FetchTabTask for offset "0". A successful fetch
 * replaces tileData with the response's "success" array, then onPostExecute calls buildTiles to
 * turn it into TileObject entries and setupList to attach or refresh the adapter. When the last
 * tile is fully visible, addLoadingTile shows a placeholder and, two seconds later, fetches the
 * next page using the last entry's id as the offset. The tiles list is shared by the adapter, the
 * scroll listener and the view-event thread, which reads a copy; openHomeWorkTask is static and
 * picks an Intent from the task type.
 */
package com.SyleNex.landingpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.course.advanced.call.CAScheduleCallActivity;
import com.SyleNex.course.advanced.coverletter.CoverLetterPageListActivity;
import com.SyleNex.course.advanced.recordfeedback.CARecordFeedbackActivity;
import com.SyleNex.course.advanced.resume.CAResumeActivity;
import com.SyleNex.course.advanced.resume.SampleResumePageListActivity;
import com.SyleNex.database.entity.CustomConversationDB;
import com.SyleNex.database.entity.DescriptionGameDB;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.practice.articemeaning.SponsoredArticle;
import com.SyleNex.practice.listennrepeat.ListenNRepeatGame;
import com.SyleNex.practice.newsarticlemeaning.ChooseNewsArticle;
import com.SyleNex.practice.readnrepeat.ReadNRepeatGame;
import com.SyleNex.practice.speaknlearn.ConversationGame1;
import com.SyleNex.tasks.TaskLauncher;
import com.SyleNex.tasks.testout.wrapperUtility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialActivityScreen extends CAFragmentActivity {

    public RecyclerView recyclerView;
    public RelativeLayout backIcon;
    public DisplayMetrics displayMetrics;
    public LinearLayoutManager layoutManager;
    public SpeacialTabListAdapter adapter;
    public RelativeLayout progressBar;
    public TextView titleView;
    public ArrayList<TileObject> tiles;
    public JSONArray tileData;
    public Timer refreshTimer;
    public FetchTabTask fetchTask;
    /**
     * Screen density read in onCreate; sendTileViewEvent multiplies dp sizes from the server by it
     * to get pixels.
     */
    public float density = 0;
    /**
     * Screen width in dp, for example 1080 px / 2.75 gives about 392.7.
     */
    public float screenWidthDp = 0;
    /**
     * Set when the placeholder tile is appended and cleared by setupList or a failed fetch, so a
     * scroll that keeps the last tile in view does not append a second placeholder.
     */
    public boolean loading = false;
    /**
     * True while a delayed visible-range check is queued, so a burst of scroll callbacks produces
     * one check instead of one per pixel moved.
     */
    private boolean viewCheckPending = false;
    /**
     * Runs the delayed placeholder removal and next-page fetch; onDestroy clears it so no fetch
     * starts after the screen is gone.
     */
    private final Handler loadHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_screen);
        // getMetrics fills the new DisplayMetrics with the display size in pixels, which the dp
        // width below is derived from.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics = new DisplayMetrics());
        density = getResources().getDisplayMetrics().density;
        screenWidthDp = displayMetrics.widthPixels / density;
        recyclerView = findViewById(R.id.myRecyclerView);
        backIcon = findViewById(R.id.backIcon);
        titleView = findViewById(R.id.title);
        progressBar = findViewById(R.id.progressBar);
        tiles = new ArrayList<>();
        tileData = new JSONArray();
        setupListeners();
        // Offset "0" marks the first page: setupList creates the adapter only for this offset, and
        // later pages reuse it.
        startFetchTask("0","0");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fetchTask != null) {
            // cancel(true) may interrupt the running request, and a cancelled AsyncTask does not
            // reach onPostExecute, so buildTiles never touches views of a destroyed activity.
            fetchTask.cancel(true);
        }
        if (refreshTimer != null) {
            // Set to null so any later check sees no timer.
            refreshTimer.cancel();
            refreshTimer = null;
        }
        // Drops a pending placeholder removal that would otherwise call startFetchTask after
        // destruction.
        loadHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public final void setupListeners(){
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.d("SpecialSllideEvenst","Inside onScrolled "+dy+" ; "+loading+" ; "+tileData.length());
                // Null until setupList installs SafeLayoutManager, so the bottom-of-list test
                // below is skipped before the first page arrives.
                LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                // An onScrolled call posts a check 1.5 s later unless one is already pending. The
                // visible range is read when the check runs, not when the scroll happened.
                if(!viewCheckPending&&tileData.length()>0&&SpecialActivityScreen.this.recyclerView!=null){
                    viewCheckPending = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viewCheckPending = false;
                            try {
                                // Returns -1 when nothing is laid out; sendTileViewEvent then
                                // returns at once. Exceptions here, such as a missing layout
                                // manager, are swallowed and the check is dropped.
                                int windowTop = ((LinearLayoutManager) SpecialActivityScreen.this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                                int windowBot = ((LinearLayoutManager) SpecialActivityScreen.this.recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                                Log.d("SpecialSllideEvenst","windowTop is "+windowTop+" ; "+windowBot);
                                // An offset of 0 is passed because the copied list indices equal
                                // adapter positions.
                                sendTileViewEvent(windowTop,windowBot,0);
                            }
                            catch (Exception e){

                            }
                        }
                    },1500);

                }

                // While loading is true, no further placeholder is appended. setupList clears the
                // flag once the next page is shown, and a failed fetch clears it too.
                if(!loading){
                    // Fires only when the final tile is completely on screen, not merely partly
                    // visible.
                    if (llm != null && llm.findLastCompletelyVisibleItemPosition() == tiles.size() - 1) {

                        //bottom of list!
                        try {
                            int length = tileData.length();
                            // tileData holds only the most recent page, so this is the id of the
                            // last entry the server returned, which becomes the next request's
                            // offset.
                            String lastId = tileData.getJSONObject(length-1).getString("id");
                            // The entry count of the current page is passed as pageCount;
                            // setupList later scrolls to that count plus two.
                            addLoadingTile(lastId,length);
                        }
                        catch (Exception e){

                        }

                        // Set even when the try block threw, for example if the last entry has no
                        // id; then no placeholder or fetch starts, and only setupList or a failed
                        // fetch clears the flag.
                        loading = true;
                    }
                }

            }
        });

    }

    /**
     * Sends a view event for each homework-style tile whose position, shifted by offSet, lies
     * between windowTop and windowBot inclusive; the JSON work runs on a new thread and any image
     * update is posted back to the UI thread.
     */
    public void sendTileViewEvent(final int windowTop,final int windowBot,final int offSet){

        // Copied on the calling UI thread; the pass below reads only this copy.
        final ArrayList<TileObject> tiles = new ArrayList<>(SpecialActivityScreen.this.tiles);
        new Thread(new Runnable() {
            @Override
            public void run() {


                Log.d("SpecialSllideEvenst",""+offSet+" after  position is "+windowTop+" ; "+windowBot+" ; "+tiles.size());
                // windowBot past the copied list means the list changed since the range was read,
                // and the whole pass is skipped.
                if(windowTop < 0||tiles==null||windowBot>=tiles.size()){
                    return;
                }
                try {
                    int tileObjLen = tiles.size();

                    for (int i = 0; i < tileObjLen; i++) {

                        String tiletype = tiles.get(i).type;
                        Log.d("SpecialSllideEvenst","Type is "+tiletype);

                        // Only these three tile types carry the task fields read below; headers,
                        // titles, carousels and placeholders are skipped.
                        if (tiletype.equals("oldHWTileType") || tiletype.equals("premiumTileType") || tiletype.equals("practiceTileType")) {
                            // data holds the tile's JSON text as stored by addHomeworkTile.
                            JSONObject tileObjb = new JSONObject(tiles.get(i).data);
                            Log.d("SpecialSllideEvenst", ""+i+" tileonbjb " + tiletype + " ; " + windowTop + " ; " + offSet+" ; "+windowBot+" ; "+tileObjb );

                            String impressionUrl = tileObjb.optString("impressionURL");
                            int impressionDimension = tileObjb.optInt("impressionDimenshion");
                            // getInt throws when taskType or taskNumber is missing; the catch
                            // below then ends the loop, so tiles after that one get no event in
                            // this pass.
                            int taskType = tileObjb.getInt("taskType");
                            int taskNumber = tileObjb.getInt("taskNumber");
                            // The numbers are added before conversion: taskType 3 and taskNumber
                            // 12 give the id "15", not "312".
                            String id = "" + (taskType+taskNumber);

                            // Tiles outside the visible window are parsed but produce no event.
                            if (windowTop <= (i+offSet) && (i+offSet) <= windowBot) {
                                Log.d("SpecialSllideEvenst", "Just before "+tileObjb);
                                HashMap<String, String> data = new HashMap<>();
                                String activityName = CAUtility.getActivityName(taskType);
                                String activityTaskNumber = activityName + ":" + taskNumber;
                                data.put("Activity", activityTaskNumber);
                                CAAnalyticsUtility.sendEvent("SpecialTab", "TileViewed", "&Activity = " + activityTaskNumber);
                                CAUtility.event(getApplicationContext(), "SpecialTab_TileViewed", data);


                                // Tiles without an impression URL only send the two analytics
                                // events.
                                if (!TextUtils.isEmpty(impressionUrl)) {

                                    // Returns null when that adapter position has no laid-out
                                    // view; the null case falls through to loading the URL without
                                    // an image view.
                                    RecyclerView.ViewHolder vg = recyclerView.findViewHolderForAdapterPosition(offSet+i);
                                    // Copied into a local so the Runnable below can capture it.
                                    int finalI = i;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d("ImpressionAnalyticNew",""+(finalI+offSet)+" RunOnUi "+impressionUrl);
                                            if(vg instanceof SpeacialTabListAdapter.HomeworkViewHolder){
                                                Log.d("ImpressionAnalyticsImp",""+(finalI+offSet)+" vg instace ");
                                                SpeacialTabListAdapter.HomeworkViewHolder vgu = (SpeacialTabListAdapter.HomeworkViewHolder) vg;
                                                // Converts the server's dp size to pixels, for
                                                // example 40 dp at density 2.75 gives 110 px; width
                                                // and height both use it, so the image is square.
                                                int ht = (int) (impressionDimension *density);
                                                Log.d("ImpressionAnalyticsImp","ht "+ht+" ; "+density);
                                                vgu.impressionImage.getLayoutParams().height = ht;
                                                vgu.impressionImage.getLayoutParams().width = ht;
                                                loadImpressionAnalytics(id, impressionUrl, vgu.impressionImage,(finalI+offSet));
                                            }
                                            else {
                                                loadImpressionAnalytics(id, impressionUrl, null,(finalI+offSet));
                                            }

                                        }
                                    });


                                }
                            }


                        }

                    }
                }
                catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public final void startFetchTask(String offset,String pageCount){
        // Cancelling the earlier task means only the latest request can reach onPostExecute and
        // change the list.
        if(fetchTask!=null){
            fetchTask.cancel(true);
        }
        // The full-screen progress bar shows only while no page has loaded; later pages use the
        // placeholder tile instead.
        if(tileData.length()==0){
            progressBar.setVisibility(View.VISIBLE);
        }
        fetchTask = new FetchTabTask();
        // Runs on the shared thread pool instead of the default serial executor, so this request
        // does not wait behind other AsyncTasks in the app.
        fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,offset,pageCount);
    }

    /**
     * The layout manager is set once, on the first call. Later pages reuse the adapter made for
     * offset "0", so that call must come first.
     */
    public final void setupList(String offSetId,String pageCount){
        if (layoutManager == null) {
            layoutManager = new SafeLayoutManager(
                    getApplicationContext(),
                    LinearLayoutManager.VERTICAL,
                    false);
            layoutManager.setSmoothScrollbarEnabled(true);
            recyclerView.setLayoutManager(layoutManager);
        }
        Log.d("SpecialTabScrollNEwEstsa","Insied setUplIst "+offSetId+" ; "+pageCount);
        if(offSetId.equals("0")) {
            adapter = new SpeacialTabListAdapter(this, tiles);
            recyclerView.setAdapter(adapter);
        }
        else {
            adapter.notifyDataSetChanged();
        }
        // pageCount is the entry count of the previous page, as passed by addLoadingTile. For
        // example, "7" with a 14-entry page scrolls to 9. The target never goes past the last
        // tile.
        int smoothPosition = (Integer.valueOf(pageCount)+2);
        if(smoothPosition>=tiles.size()) {
            // An empty list gives max(-1, 0), so the target is 0 rather than a negative position.
            smoothPosition = Math.max(tiles.size() - 1, 0);
        }
        Log.d("SpecialTabScrollNEwEstsa","before  SetFalse again "+pageCount+" ; "+smoothPosition+" ; "+tileData.length());
        recyclerView.smoothScrollToPosition(smoothPosition);
        // Cleared here, after the new tiles are in the adapter, so the next bottom-of-list scroll
        // can request another page.
        loading = false;
        Log.d("SpecialTabScrollNEw","SetFalse again ");

        DefaultItemAnimator animator = new DefaultItemAnimator();

        // A new animator is installed on every call, for both the first and later pages.
        recyclerView.setItemAnimator(animator);
    }

    /**
     * Turns the current tileData page into tiles. Entry 0 may set the page title, entry 1 may
     * replace the header tile at position 0, and entries from index 2 on are appended as task,
     * carousel or text tiles; existing tiles are kept, so each page adds to the list.
     */
    public final void buildTiles(){

        try {
            // On an empty page getJSONObject throws, the catch prints it and the title is left
            // unchanged.
            JSONObject titleObj = tileData.getJSONObject(0);
            String section = titleObj.optString("section");
            if (section.equals("pageHeading")) {
                String pageHeader = titleObj.optString("value");
                titleView.setText(pageHeader);
            }
        }
        catch (JSONException e){
            e.printStackTrace();
        }
        try {
            JSONObject header = tileData.getJSONObject(1);
            String sectionHeader = header.optString("section");
            JSONArray headerArray = header.optJSONArray("value");
            Log.d("SPecailTabNewheader","HeadARray "+headerArray);
            if(sectionHeader.equals("header")){
                TileObject tObj = new TileObject();
                tObj.type = "defaultHeader";
                tObj.blockType = "Header";
                tObj.data = headerArray.toString();
                tObj.imageBanner = null;
                tObj.bannerHelpVisibility = false;
                try {
                    // Each page that has a header replaces tile 0 with it; on an empty list set
                    // throws, and the header is added as the first tile instead.
                    tiles.set(0,tObj);
                }
                catch (Exception e){
                    tiles.add(0,tObj);
                }

            }
        }
        catch (JSONException e){
            e.printStackTrace();
        }
        // Starts at 2 because entries 0 and 1 were handled above as heading and header.
        for(int i=2;i<tileData.length();i++){
            try {
                JSONObject objb = tileData.getJSONObject(i);
                String section = objb.optString("section");

                if(section.equals("tasks")) {
                    JSONObject titleHObj = objb.optJSONObject("value");
                    Log.d("SPecailTabNewheader","HeadARray "+titleHObj);
                    // A missing isCarousal counts as "0", so the task becomes a single homework
                    // tile.
                    if(titleHObj.optString("isCarousal","0").equals("0")){
                        addHomeworkTile(titleHObj);
                    }
                    else {
                        // The carousel keeps its whole "tasks" array in one tile.
                        addCarouselTile(titleHObj.optJSONArray("tasks"));
                    }
                }
                else if(section.equals("text")){
                    JSONObject titleHObj = objb.optJSONObject("value");
                    TileObject tObj = new TileObject();
                    tObj.type = "titleTile";
                    tObj.blockType = "titleTile";
                    tObj.data = titleHObj.toString();
                    tObj.imageBanner = null;
                    tObj.bannerHelpVisibility = false;
                    // Sections other than "tasks" and "text" add no tile.
                    tiles.add(tObj);
                }
            }
            catch (JSONException e){
                e.printStackTrace();
            }
        }

        Log.d("SPecailTabNewheader","Afterrere populate is "+tiles);
    }

    /**
     * Appends a placeholder tile, then two seconds later removes the last tile and fetches the
     * page that follows offset. offSetPosition is the current page's entry count, passed through
     * as pageCount; a 9-entry page gives "9" and a later scroll target of 11.
     */
    public final void addLoadingTile(String offset,int offSetPosition){
        TileObject tObj = new TileObject();
        tObj.type = "loadingTile";
        tObj.blockType = "loadingTile";
        tObj.data = null;
        tObj.imageBanner = null;
        tObj.bannerHelpVisibility = false;
        tiles.add(tObj);
        // The adapter must already exist; this is reached only after setupList has run, since the
        // scroll listener needs the layout manager it sets.
        adapter.notifyItemInserted(tiles.size() - 1);

        Log.d("SpecialTabScrollNEwEst","Inside loadMre "+offset+" ; "+offSetPosition);
        loadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Removes whatever tile is last, which is the placeholder if nothing was appended
                // in the two seconds.
                tiles.remove(tiles.size() - 1);
                // After the removal the size equals the placeholder's former index, which is the
                // position the adapter is told about.
                int scrollPosition = tiles.size();
                adapter.notifyItemRemoved(scrollPosition);
                // The placeholder stays away while the request runs; the progress bar does not
                // show, because tileData already has entries.
                startFetchTask(offset,offSetPosition+"");
            }
        },2000);
    }

    public final void addCarouselTile(JSONArray tasks){
        Log.d("SPecailTab","Isnei popuplate  ; "+tasks);
        TileObject tileObject = new TileObject();
        tileObject.type = "horizontalCarousal";
        tileObject.blockType = "Homework";
        // The adapter receives the carousel's task array as JSON text.
        tileObject.data = tasks.toString();
        tiles.add(tileObject);
    }

    public final void addHomeworkTile(JSONObject hwObj){
        Log.d("SPecailTab","Isnei popuplate  ; "+hwObj);
        TileObject tileObject = new TileObject();
        Log.d("SPecailTab","popu hwObj is "+hwObj);
        // 9999 is the default when the object has no positionVal.
        int pos = hwObj.optInt("positionVal", 9999);
        // A completed task is dropped unless isAnimated is exactly 0; with isAnimated missing it
        // defaults to -1 and the tile is not added.
        boolean isDarker = hwObj.optBoolean("taskCompleted", false);
        String type = hwObj.optString("tileType", "oldHWTileType");
        int isAnimated = hwObj.optInt("isAnimated", -1);
        tileObject.type = type;
        tileObject.blockType = "Homework";
        tileObject.data = hwObj.toString();
        if (!isDarker || isAnimated == 0) {

            // 9999 means no position was given, and the tile is appended. A position of 0 also
            // appends, because size + 0 is the end. A positive position past the end appends, and
            // a negative position before the start inserts at the top.
            if (pos != 9999) {
                // Negative positions are counted from the end of the list
                if (pos > 0) {
                    // For example, position 3 in a 1-tile list is clamped to index 1, the end.
                    tiles.add(Math.min(pos, tiles.size()), tileObject);
                } else {
                    // For example, -2 in a 5-tile list inserts at index 3; -8 in the same list
                    // clamps to 0.
                    tiles.add(Math.max(tiles.size() + pos, 0), tileObject);
                }
            } else {
                tiles.add(tileObject);
            }
        }
        Log.d("SPecailTab"," ; mList is "+ tiles);
    }

    /**
     * Sends the "TileClicked" analytics event on a new thread so the tap does not wait for it;
     * failures are printed only in debug mode.
     */
    public static void sendTileClickEvent(final Context context, final int taskNumber, final int taskType) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String activityName = CAUtility.getActivityName(taskType);

                    HashMap<String, String> data = new HashMap<>();
                    String activityTaskNumber = activityName + ":" + taskNumber;
                    data.put("Activity", activityTaskNumber);
                    CAAnalyticsUtility.sendEvent("SpecialTab", "TileClicked", "&Activity = " + activityTaskNumber);
                    CAUtility.event(context, "SpecialTab_TileClicked", data);

                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    /**
     * Online, requests the impression URL as a bitmap and shows it in imageView when one is given;
     * offline, stores id and url through addUnsyncedImpressionAnalytics instead. offset is only
     * logged.
     */
    public void  loadImpressionAnalytics(final String id, final String url, ImageView imageView,final int offset){

        Log.d("SpecialSllideEvenst","wqhwNew inside  loadImpressionAnalytics "+url+" ; "+id+" ; "+offset);
        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            // Glide refuses a request bound to a destroyed activity, so the load is skipped once
            // the screen is gone.
            if(CAUtility.isActivityDestroyed(this)){
                return;
            }
            // Disk and memory caches are both off, so every call fetches the URL from the network
            // again.
            Glide.with(SpecialActivityScreen.this).asBitmap().load(url).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).apply(RequestOptions.skipMemoryCacheOf(true)).into(new SimpleTarget<Bitmap>() {

                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    if(resource == null){
                        Log.d("ImpressionAnalytics","hwNew iff resouse");
                    }
                    else {
                        Log.d("ImpressionAnalytics","hwNew Else resouse");
                    }
                    if(imageView!=null){
                        imageView.setImageBitmap(resource);
                    }


                }

            });
        } else {
            CAUtility.addUnsyncedImpressionAnalytics(getApplicationContext(),id,url);
        }
    }

    /**
     * Loads one page with a limit of 7 and the given offset. The fields keep the arguments so
     * onPostExecute can hand the same values to setupList.
     */
    public class FetchTabTask extends AsyncTask<String, Void, Boolean> {

        public String offset = "0";
        public String pageCount = "0";

        @Override
        public Boolean doInBackground(String... param) {

            // A task cancelled before it started skips the request.
            if(isCancelled()){
                return false;
            }
            offset = param[0];
            pageCount = param[1];
            Log.d("SpecialTabScrollNEw","Isndie doInBKG "+offset+" ; "+pageCount);
            ArrayList<CAServerParameter> parameterList = new ArrayList<CAServerParameter>();
            parameterList.add(new CAServerParameter("lessonLink", "true"));
            parameterList.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
            parameterList.add(new CAServerParameter("limit", "7"));
            // "0" asks for the first page; later calls pass the id of the previous page's last
            // entry.
            parameterList.add(new CAServerParameter("offset", offset));

            // Perform the operation
            try {
                String responseString = CAServerInterface.callPHPActionSync(getApplicationContext(), "getSpecialTabData", parameterList);
                Log.d("SpecialTabScrollNEw","Insdie fetch Feed "+responseString);
                // Checked again after the blocking call so a task cancelled while waiting does not
                // replace tileData.
                if(isCancelled()){
                    return false;
                }
                JSONObject responseJson = new JSONObject(responseString);
                if (responseJson.has("success")) {
                    // Replaces the whole array from the background thread; the UI reads it once
                    // onPostExecute runs.
                    SpecialActivityScreen.this.tileData = responseJson.getJSONArray("success");
                }
                // A response without "success" leaves tileData unchanged and counts as failure.
                return responseJson.has("success");
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
                // Any network or parse error is reported as failure, and the list stays as it was.
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean success) {
            // Hidden on both outcomes, so a failed first load leaves an empty list with no
            // spinner.
            progressBar.setVisibility(View.GONE);
            Log.d("SpecialTabScrollNEw","OnPostExec "+success);
            if(success) {
                buildTiles();
                setupList(offset,pageCount);
            }
            else {
                // Clearing the flag lets the next scroll to the bottom try the same page again.
                loading = false;
            }
        }
    }


    // Layout manager that swallows exceptions thrown while laying out children
    public class SafeLayoutManager extends LinearLayoutManager {

        public SafeLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Sends the click event, then opens the screen for taskType. Types 12, 15 to 21 and 24 to 27
     * get a dedicated Intent here; every other type goes to wrapperUtility.launchTask with the
     * current orientation.
     */
    public static void openHomeWorkTask(final Activity activity, final int taskType, int taskNumber, int organization) {
        sendTileClickEvent(activity,taskNumber,taskType);
        Log.d("SPecailTabTaskClick ", "Values are "+taskNumber+" ; "+taskType+" :  "+organization);
        int orientation = activity.getResources().getConfiguration().orientation;
        // For type 3 the number is replaced by the mapped conversation game number, but only when
        // the mapping gives a positive value.
        if (taskType == 3) {
            int mappedNumber = CAUtility.lessonConversationGameMapping(taskNumber, organization);
            if (mappedNumber > 0) {
                taskNumber = mappedNumber;
            }
        }
        if(taskType==12||taskType==19||taskType==15||taskType==16||taskType==17||taskType==18||taskType==20 ||
                taskType==24 ||taskType==27||taskType==21||taskType==25||taskType==26 ) {

            // This TaskLauncher intent is started only for types 12 and 20; the other branches
            // build their own intents.
            Intent intent = new Intent(activity, TaskLauncher.class);
            intent.putExtra("organization",organization);
            intent.putExtra("TASK_NUMBER",taskNumber);
            if(taskType == 20){

                intent.putExtra("TASK_TYPE",20);
                intent.putExtra("callingFrom",0);
                activity.startActivity(intent);
            }
            else if(taskType==19) {
                Intent in = new Intent(activity, SampleResumePageListActivity.class);
                // The id goes in as a string, and TASK_NUMBER as the int.
                in.putExtra("resumeId", String.valueOf(taskNumber));
                in.putExtra("organization", organization);
                in.putExtra("TASK_NUMBER",taskNumber);
                activity.startActivity(in);
            }else if(taskType==15) {
                Intent in = new Intent(activity, CAResumeActivity.class);
                in.putExtra("resumeId", String.valueOf(taskNumber));
                in.putExtra("organization", organization);
                in.putExtra("TASK_NUMBER",taskNumber);
                activity.startActivity(in);
            }
            else if(taskType==16) {
                Intent in = new Intent(activity, CoverLetterPageListActivity.class);
                in.putExtra("letterId", String.valueOf(taskNumber));
                in.putExtra("organization", organization);
                in.putExtra("TASK_NUMBER",taskNumber);
                activity.startActivity(in);
            }
            else if(taskType==17) {
                Intent in = new Intent(activity, CARecordFeedbackActivity.class);
                in.putExtra("recordId", String.valueOf(taskNumber));
                in.putExtra("organization", organization);
                in.putExtra("TASK_NUMBER",taskNumber);
                activity.startActivity(in);
            }
            else if(taskType==18) {
                Intent in = new Intent(activity, CAScheduleCallActivity.class);
                in.putExtra("callId", String.valueOf(taskNumber));
                in.putExtra("organization", organization);
                in.putExtra("TASK_NUMBER",taskNumber);
                activity.startActivity(in);
            }else if(taskType==12) {
                intent.putExtra("TASK_TYPE",12);
                activity.startActivity(intent);
            }
            else if(taskType==21){
                Intent conversationIntent = new Intent(activity, ConversationGame1.class);

                conversationIntent.putExtra("conversationNumber", taskNumber);
                conversationIntent.putExtra("isPracticeGame", 1);

                // The conversation text is read from the local table; if converData is missing the
                // exception is printed and the game still starts without it.
                JSONObject jsonObject = CustomConversationDB.getCustomConversationCompleteDataOfIdFromTable(taskNumber, null);
                try {
                    conversationIntent.putExtra("conversation", jsonObject.getString("converData"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                conversationIntent.putExtra("isCustomConversation", true);

                activity.startActivity(conversationIntent);
            }
            else if(taskType == 24){
                try {
                    // Inside NewMainActivity the practice fragment opens, and ChooseNewsArticle
                    // starts if that throws. Any other host starts ChooseNewsArticle.
                    if (activity instanceof NewMainActivity) {
                        ((NewMainActivity) activity).openParticularFragmnet("practice");
                    }
                    else {
                        Intent articleIntent = new Intent(activity, ChooseNewsArticle.class);
                        activity.startActivity(articleIntent);
                    }
                }
                catch (Exception e){
                    Intent articleIntent = new Intent(activity, ChooseNewsArticle.class);
                    activity.startActivity(articleIntent);
                }
            }
            else if(taskType == 25){
                // When the local table has no row for this article, or a field is missing, the
                // JSONException is printed and no screen is opened.
                JSONArray jsonArray = DescriptionGameDB.getArticleCompleteDataOfIdFromTable(taskNumber,
                        "english", null);
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    Bundle extras = new Bundle();
                    extras.putString("articleId", String.valueOf(taskNumber));
                    extras.putInt("organization", organization);
                    extras.putString("language", "english");
                    extras.putString("smallImageName", jsonObject.getString("smallImageName"));
                    extras.putString("title", jsonObject.getString("title"));
                    extras.putString("category", jsonObject.getString("category"));
                    extras.putString("coins", jsonObject.getString("coins"));

                    Intent speakNLearnIntent = new Intent(activity, SponsoredArticle.class);
                    speakNLearnIntent.putExtras(extras);
                    activity.startActivity(speakNLearnIntent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            else if(taskType==26){
                // This game and the one below start with no extras at all.
                Intent repeatIntent = new Intent(activity, ReadNRepeatGame.class);
                activity.startActivity(repeatIntent);
            } else if(taskType==27){
                Intent repeatIntent = new Intent(activity, ListenNRepeatGame.class);
                activity.startActivity(repeatIntent);
            }

            // The slide animation runs after every branch in this group, including when nothing
            // was started.
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
        else {
            // Every other task type, including type 3 with its mapped number, is handed to the
            // shared launcher.
            wrapperUtility.launchTask(activity, taskType, taskNumber, organization, 1, false, false, "true", "", 1000, -1, null, orientation, true,false);
        }
    }
}
