/*
 * A TimerTask that advances a shared animation clock. Each run applies the mouth, teeth and tongue
 * pose of the latest accessoryConfigData entry for key whose scaled start has been reached, then
 * hands expression handling to AvatarFeatureUpdateRunnable on the UI thread. owner.timeCounter
 * grows by 20 per run.
 */
package com.SyleNex.lessons.lesson;

import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class AvatarMouthSyncTask extends TimerTask {

    public final CALessonFragmentAvatar owner;
    /**
     * Selects the entry array in both accessoryConfigData and friendExpressionMappings.
     */
    public final String key;

    public AvatarMouthSyncTask(CALessonFragmentAvatar owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public void run() {

        try {
            JSONArray accessoryConfig = owner.accessoryConfigData.getJSONArray(key);
            // Uses the last entry whose start has been reached. Nothing marks it done, so it is
            // re-applied every tick until a later one starts. With flockCount 2, start "50" scales
            // to 100.
            for (int i = accessoryConfig.length() - 1; i >= 0; i--) {
                // Element 0 of each entry holds the start as a string, and element 2 is an object
                // with the four pose keys.
                if (!(owner.timeCounter >= Integer.parseInt(accessoryConfig.getJSONArray(i).getString(0)) * owner.flockCount * 1)) {
                    continue;
                }
                owner.mActivity.runOnUiThread(new LipAnimationClearRunnable(this));
                if (accessoryConfig.getJSONArray(i).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("A")) {
                    owner.shapeA();
                } else if (accessoryConfig.getJSONArray(i).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("AA")) {
                    owner.shapeO();
                } else if (accessoryConfig.getJSONArray(i).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("E")) {
                    owner.shapeE();
                } else if (accessoryConfig.getJSONArray(i).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("I")) {
                    owner.shapeI();
                } else if (accessoryConfig.getJSONArray(i).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("IY")) {
                    owner.shapeIY();
                } else if (accessoryConfig.getJSONArray(i).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("O")) {
                    owner.shapeO();
                } else if (accessoryConfig.getJSONArray(i).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("U")) {
                    owner.shapeU();
                } else if (accessoryConfig.getJSONArray(i).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("NEUTRAL")) {
                    owner.shapeA();
                } else if (accessoryConfig.getJSONArray(i).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("NA")) {
                    owner.neutralSmile();
                } else {
                    owner.neutralSmile();
                }

                // "na" and unlisted values leave the teeth unchanged. A missing key throws
                // JSONException and skips the hand-off.
                if (accessoryConfig.getJSONArray(i).getJSONObject(2).getString("lowerTeeth").equalsIgnoreCase("lower")) {
                    owner.lowerdownLowerTeeth();
                } else if (accessoryConfig.getJSONArray(i).getJSONObject(2).getString("lowerTeeth").equalsIgnoreCase("upper")) {
                    owner.normalLowerTeeth();
                } else if (accessoryConfig.getJSONArray(i).getJSONObject(2).getString("lowerTeeth").equalsIgnoreCase("na")) {
                }

                if (accessoryConfig.getJSONArray(i).getJSONObject(2).getString("upperTeeth").equalsIgnoreCase("lower")) {
                    owner.normalUpperTeeth();
                } else if (accessoryConfig.getJSONArray(i).getJSONObject(2).getString("upperTeeth").equalsIgnoreCase("upper")) {
                    owner.raiseUpperTeeth();
                } else if (accessoryConfig.getJSONArray(i).getJSONObject(2).getString("upperTeeth").equalsIgnoreCase("na")) {
                }

                if (accessoryConfig.getJSONArray(i).getJSONObject(2).getString("tongue").equalsIgnoreCase("backward")) {
                    owner.tongueBackward();
                } else if (accessoryConfig.getJSONArray(i).getJSONObject(2).getString("tongue").equalsIgnoreCase("forward")) {
                    owner.tongueForward();
                } else if (accessoryConfig.getJSONArray(i).getJSONObject(2).getString("tongue").equalsIgnoreCase("invisible")) {
                } else if (accessoryConfig.getJSONArray(i).getJSONObject(2).getString("tongue").equalsIgnoreCase("na")) {
                }
                break;
            }
            // Runs even when no mouth entry has started yet.
            if (owner.friendExpressionMappings != null) {
                owner.mActivity.runOnUiThread(new AvatarFeatureUpdateRunnable(this));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sits outside the try, so a JSONException does not stop the clock from advancing.
        owner.timeCounter += 20;

    }
}
