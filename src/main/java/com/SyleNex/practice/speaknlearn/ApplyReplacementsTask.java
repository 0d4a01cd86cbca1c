package com.SyleNex.practice.speaknlearn;

import android.view.View;

import org.json.JSONArray;

/**
 * Undoes a movement entry's image replacements once it ends: new elements are hidden again and
 * each replaced part gets its own bitmap back (CAFragmentAvatar.setImagesFromJson).
 */
public class ApplyReplacementsTask implements Runnable {
    public final MovementTask movementTask;
    public final JSONArray replaceArray;

    public ApplyReplacementsTask(MovementTask movementTask, JSONArray replaceArray) {
        this.movementTask = movementTask;
        this.replaceArray = replaceArray;
    }

    @Override
    public void run() {
        CAFragmentComicAvatar owner = movementTask.syncTask.owner;
        owner.setImagesFromJson(replaceArray);
        for (int i = 0; i < replaceArray.length(); i++) {
            if ("newElement".equalsIgnoreCase(replaceArray.optJSONObject(i).optString("image1"))) {
                int index = replaceArray.optJSONObject(i).optInt("index");
                if (index < owner.avatarImageViews.size()) {
                    owner.avatarImageViews.get(index).setVisibility(View.GONE);
                }
            }
        }
    }
}
