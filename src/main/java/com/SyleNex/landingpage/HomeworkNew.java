package com.SyleNex.landingpage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.app.CAAppCompatActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.CAFragment;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.tasks.testout.wrapperUtility;
import com.helloenglish.ielts.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * The homework tab: today's tasks (DAILY_HOMEWORK, {"HomeWorkId": dd-MM-yyyy, "HW": [...]}) as
 * tiles under the header banner, then the footer with the day's bonus; once all are done, the
 * completion tile. The day's list is built on the first open of the day from the current lesson
 * and its game.
 */
public class HomeworkNew extends CAFragment {
    public static int firstVisibleItem = 0;
    public static int lastVisibleItem = 0;
    public static HashMap<String, HashMap<String, Integer>> mVisiMap = new HashMap<>();
    public static Activity hostActivity;

    public int cnt = 0;
    public int refreshVar = 0;
    public RecyclerView recyclerView;
    public HomeworkNewAdapter adapter;
    public ArrayList<TileObject> tiles = new ArrayList<>();

    public BroadcastReceiver taskCompletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            doHomeworkOrTaskLayout();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_homework_new, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.homeworkRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        hostActivity = getActivity();
        buildTiles();
        adapter = new HomeworkNewAdapter((CAAppCompatActivity) getActivity(), tiles, 0, this, recyclerView);
        recyclerView.setAdapter(adapter);
        IntentFilter filter = new IntentFilter("com.task.completed.status");
        filter.addAction("com.SyleNex.HomeWork.DataSync");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(taskCompletedReceiver, filter);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(taskCompletedReceiver);
        if (hostActivity == getActivity()) hostActivity = null;
        super.onDestroyView();
    }

    @Override
    public void pageScrollStateChanged() {
    }

    public static String getToday() {
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(Calendar.getInstance().getTime());
    }

    /**
     * Today's homework; on the first call of a day it is built from the current lesson and a game
     * of that lesson, and stored.
     */
    public static JSONObject getTodaysHomework(Context context) {
        String today = getToday();
        try {
            JSONObject homework = new JSONObject(Preferences.get(context, "DAILY_HOMEWORK", "{}"));
            if (today.equals(homework.optString("HomeWorkId")) && homework.has("HW")) {
                return homework;
            }
            int organization = Defaults.getInstance(context).organizationId;
            DailyTask dailyTask = new DailyTask(context);
            int currentDay = organization == 0 ? dailyTask.getCurrentDay() : dailyTask.getCurrentDayForB2B(organization);
            JSONArray tasks = HomeworkUtility.appendTaskToArray(context, currentDay, "lesson", new JSONArray(), organization, "");
            JSONObject game = HomeworkUtility.getGameAsHomeworkForLevel(context, organization, tasks, currentDay);
            if (game != null && game.length() > 0) {
                tasks.put(game);
            }
            homework = new JSONObject();
            homework.put("HomeWorkId", today);
            homework.put("HW", tasks);
            Preferences.put(context, "DAILY_HOMEWORK", homework.toString());
            Preferences.put(context, "DAILY_HOMEWORK_BONUS_EARNED", "0");
            return homework;
        } catch (JSONException e) {
            CAUtility.printStackTrace(e);
            return new JSONObject();
        }
    }

    /**
     * Header, the keys row (keys plan), one tile per task, then the completion tile when every task is done, the ways to
     * win keys (keys plan) and the footer.
     */
    public final void buildTiles() {
        tiles.clear();
        TileObject header = new TileObject();
        header.type = "header";
        header.blockType = "Header";
        header.data = "{}";
        tiles.add(header);
        // A learner on the keys plan sees the keys held and when the next one comes.
        boolean keysPlan = Preferences.get(getActivity(), "KEY_USER_TAGGED_FOR_KEY_FLOW", false) && !Preferences.get(getActivity(), "IS_PRO_USER", false);
        if (keysPlan) {
            TileObject keys = new TileObject();
            keys.type = "keyReplenishTimer";
            keys.blockType = "Keys";
            keys.data = "{}";
            keys.time = Preferences.get(getActivity(), "KEY_IS_USER_WAIT_TIMER_RUNNING", false)
                    ? CAUtility.getFormattedTimeHHMM(Preferences.get(getActivity(), "KEY_NEXT_REPLENISH_TIME", 0L)) : "";
            tiles.add(keys);
        }
        JSONObject homework = getTodaysHomework(getActivity());
        JSONArray tasks = homework.optJSONArray("HW");
        boolean allCompleted = tasks != null && tasks.length() > 0;
        for (int i = 0; tasks != null && i < tasks.length(); i++) {
            JSONObject task = tasks.optJSONObject(i);
            if (task == null) continue;
            TileObject tile = new TileObject();
            tile.type = task.optString("tileType", "oldHWTileType");
            tile.blockType = "Homework";
            tile.data = task.toString();
            tiles.add(tile);
            allCompleted &= task.optBoolean("taskCompleted", false);
        }
        if (allCompleted) {
            TileObject completed = new TileObject();
            completed.type = "homeworkCompleted";
            completed.blockType = "Homework";
            completed.data = homework.toString();
            tiles.add(completed);
        }
        // The same learner sees the ways to win more keys at the bottom.
        if (keysPlan) {
            TileObject winKeys = new TileObject();
            winKeys.type = "keyBottomBanner";
            winKeys.blockType = "Keys";
            winKeys.data = "{}";
            tiles.add(winKeys);
        }
        TileObject footer = new TileObject();
        footer.type = "timerfooter";
        footer.blockType = "Footer";
        footer.data = "{}";
        footer.time = getToday();
        tiles.add(footer);
    }

    /**
     * Rebuilds the tiles from the stored homework, for a task finished elsewhere or a tile just
     * animated away.
     */
    public void doHomeworkOrTaskLayout() {
        if (!isAdded()) return;
        buildTiles();
        adapter.refreshValues(tiles);
    }

    /**
     * With every task done, shows the completion tile (and for the key flow the next task as an
     * extra tile).
     */
    public void showExtraTaskOrCompletionLayout() {
        if (!isAdded()) return;
        HomeworkUtility.fillHWScreenTasks(getActivity());
        doHomeworkOrTaskLayout();
    }

    /**
     * Reports the tiles shown in the window between firstItem and lastItem.
     */
    public void sendTileViewEvent(int firstItem, int lastItem, int offset) {
        if (!isAdded()) return;
        firstVisibleItem = firstItem;
        lastVisibleItem = lastItem;
        for (int i = Math.max(firstItem, 0); i <= lastItem && i < tiles.size(); i++) {
            HashMap<String, String> params = new HashMap<>();
            params.put("position", String.valueOf(i + offset));
            params.put("tileType", tiles.get(i).type);
            CAUtility.event(getActivity(), "HomeworkTileViewed", params);
        }
    }

    /**
     * Opens a homework task from the homework tab's host.
     */
    public static void openHomeWorkTask(int taskType, int taskNumber, int organization, int isPractice, ImageView imageView) {
        if (hostActivity == null) return;
        wrapperUtility.launchTask(hostActivity, taskType, taskNumber, organization, isPractice, false, false, "", "", 0, -1, imageView, 0, true, false);
    }
}
