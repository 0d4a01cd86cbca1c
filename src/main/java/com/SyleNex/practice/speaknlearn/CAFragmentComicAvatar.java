package com.SyleNex.practice.speaknlearn;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

/**
 * The avatar drawn from the user's custom avatar parts, as used on the homework card and the
 * public profile: the conversation avatar driven by a timeline. lipSyncArray holds, per line, the
 * mouth frames [start, -, {mouthShape, lowerTeeth, upperTeeth, tongue}]; movementsArray holds, per
 * line, the movements {start, end, type[], replace[]}; both times are multiplied by timeScale and
 * compared with timeCounter, which MouthSyncTask advances by 20 every 20 ms.
 */
public class CAFragmentComicAvatar extends CAFragmentAvatar {

    /** Folder under getFilesDir() with the custom avatar parts (images/ and images_test/). */
    public static final String basePath = "/CustomAvatar/";

    public JSONArray lipSyncArray = new JSONArray();
    public JSONArray movementsArray = new JSONArray();
    public int timeScale = 10;

    /**
     * Its hosts (the homework card, the profiles) are no conversation screens, so the timeline
     * they pass as the "conversation" argument is read here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("conversation")) {
            try {
                avatarData = new JSONObject(bundle.getString("conversation"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public static ArrayList<ImageView> getNewElementViews(CAFragmentComicAvatar avatar) {
        return avatar.avatarImageViews;
    }

    public static ArrayList<HashMap<String, Bitmap>> getReplacementBitmaps(CAFragmentComicAvatar avatar) {
        return avatar.bitmapCacheList;
    }

    /**
     * A movement named by the timeline that has no method of its own: "smile", "neutral",
     * "look center" and "rotate center"; any other name leaves the avatar as it is.
     */
    public void genericmovements(String type) {
        if (type.equalsIgnoreCase("smile")) {
            smile();
        } else if (type.equalsIgnoreCase("neutral")) {
            neutralSmile();
        } else if (type.equalsIgnoreCase("look center")) {
            lookCenter(300);
        } else if (type.equalsIgnoreCase("rotate center")) {
            rotateCenter(300);
        }
    }

    /**
     * Plays one set of movements (entries {start, end, type[], replace[]}, times in tenths of a
     * second) from now; the mouth stays as it is.
     */
    public void animateAvatars(JSONArray movements) {
        int end = 0;
        for (int i = 0; i < movements.length(); i++) {
            JSONObject movement = movements.optJSONObject(i);
            if (movement != null) {
                movement.remove("isCompleted");
                end = Math.max(end, movement.optInt("end") * timeScale);
            }
        }
        try {
            JSONObject still = new JSONObject().put("mouthShape", "NA").put("lowerTeeth", "na").put("upperTeeth", "na").put("tongue", "na");
            lipSyncArray = new JSONArray().put(new JSONArray().put(new JSONArray().put(String.valueOf(end)).put("").put(still)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        movementsArray = new JSONArray().put(movements);
        timeCounter = 0;
        if (intervalTimer != null) {
            intervalTimer.cancel();
        }
        intervalTimer = new Timer();
        intervalTimer.schedule(new MouthSyncTask(this, 0), 0, 20);
    }
}
