/*
 * Plays one line's lip sync as a repeating timer task. Each run reads the cue list stored under
 * key in the chat bot's lipSyncData and applies the latest cue that timeCounter has reached to the
 * mouth, teeth and tongue. It also posts MovementRunnable to the UI thread so that movements from
 * movementData follow the same clock. All shared state lives on the chat bot. The task ends itself
 * by cancelling intervalTimer once the counter reaches the last cue's start or no cues exist.
 */
package com.SyleNex.practice.speaknlearn;

import com.SyleNex.common.CAUtility;

import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class LipSyncTimerTask extends TimerTask {
    /**
     * The same key selects the entry in both lipSyncData and movementData.
     */
    String key;
    CAFragmentComicAvatarChatBot chatBot;
    public LipSyncTimerTask(CAFragmentComicAvatarChatBot chatBot,String key){
        this.chatBot = chatBot;
        this.key = key;
    }

    @Override
    public void run() {
        try {
            // Starts empty so that a key missing from lipSyncData reaches the length-zero branch
            // below, which resets the face and cancels the timer.
            JSONArray jSONArray = new JSONArray();
            if (this.chatBot.lipSyncData.has(this.key)) {
                jSONArray = this.chatBot.lipSyncData.getJSONArray(key);
                // Walking from the end makes the highest-indexed cue already reached win, and
                // since every tongue branch ends in break, at most one cue is applied per run.
                for (int i = jSONArray.length() - 1; i >= 0; i--) {
                    // Element 0 of a cue is a start string scaled by timeMultiplier; with a
                    // multiplier of 10, a start of "5" gives 50, which is first met when the
                    // counter reads 60.
                    if (this.chatBot.timeCounter >= Integer.parseInt(jSONArray.getJSONArray(i).getString(0)) * 1 * this.chatBot.timeMultiplier) {
                        this.chatBot.mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Each MovementRunnable call fires at most one unplayed movement,
                                // so together with the post after the loop, two movements can
                                // start in one tick.
                                new MovementRunnable(LipSyncTimerTask.this).run();
                            }
                        });
                        // Sounds share shapes: A and NEUTRAL use shapeA, AA and O use shapeO, and
                        // NA or any unknown value falls back to neutralSmile.
                        if (jSONArray.getJSONArray(i).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("A")) {
                            this.chatBot.shapeA();
                        } else if (jSONArray.getJSONArray(i).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("AA")) {
                            this.chatBot.shapeO();
                        } else if (jSONArray.getJSONArray(i).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("E")) {
                            this.chatBot.shapeE();
                        } else if (jSONArray.getJSONArray(i).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("I")) {
                            this.chatBot.shapeI();
                        } else if (jSONArray.getJSONArray(i).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("IY")) {
                            this.chatBot.shapeIY();
                        } else if (jSONArray.getJSONArray(i).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("O")) {
                            this.chatBot.shapeO();
                        } else if (jSONArray.getJSONArray(i).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("U")) {
                            this.chatBot.shapeU();
                        } else if (jSONArray.getJSONArray(i).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("NEUTRAL")) {
                            this.chatBot.shapeA();
                        } else if (jSONArray.getJSONArray(i).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("NA")) {
                            this.chatBot.neutralSmile();
                        } else {
                            this.chatBot.neutralSmile();
                        }
                        // Values other than "lower" or "upper" leave the teeth as an earlier cue
                        // set them.
                        if (jSONArray.getJSONArray(i).getJSONObject(2).getString("lowerTeeth").equalsIgnoreCase("lower")) {
                            this.chatBot.lowerdownLowerTeeth();
                        } else if (jSONArray.getJSONArray(i).getJSONObject(2).getString("lowerTeeth").equalsIgnoreCase("upper")) {
                            this.chatBot.normalLowerTeeth();
                        } else if (jSONArray.getJSONArray(i).getJSONObject(2).getString("lowerTeeth").equalsIgnoreCase("na")) {
                        }
                        if (jSONArray.getJSONArray(i).getJSONObject(2).getString("upperTeeth").equalsIgnoreCase("lower")) {
                            this.chatBot.raiseUpperTeeth();
                        } else if (jSONArray.getJSONArray(i).getJSONObject(2).getString("upperTeeth").equalsIgnoreCase("upper")) {
                            this.chatBot.normalUpperTeeth();
                        } else if (jSONArray.getJSONArray(i).getJSONObject(2).getString("upperTeeth").equalsIgnoreCase("na")) {
                        }
                        if (jSONArray.getJSONArray(i).getJSONObject(2).getString("tongue").equalsIgnoreCase("backward")) {
                            this.chatBot.tongueBackward();
                            break;
                        } else if (jSONArray.getJSONArray(i).getJSONObject(2).getString("tongue").equalsIgnoreCase("forward")) {
                            this.chatBot.tongueForward();
                            break;
                        } else if (jSONArray.getJSONArray(i).getJSONObject(2).getString("tongue").equalsIgnoreCase("invisible")) {
                            break;
                        } else if (jSONArray.getJSONArray(i).getJSONObject(2).getString("tongue").equalsIgnoreCase("na")) {
                            break;
                        } else {
                            break;
                        }
                    }
                }
            }
            // Posted on every run, even before the first cue is reached, so movements are checked
            // on each tick.
            this.chatBot.mActivity.runOnUiThread(new MovementRunnable(this));
            // The step comes after the scan, so the scan above used the counter from before this
            // run's step.
            this.chatBot.timeCounter += 20;
            if (jSONArray.length() == 0) {
                this.chatBot.neutralSmile();
                this.chatBot.intervalTimer.cancel();
            } else if (this.chatBot.timeCounter >= Integer.parseInt(jSONArray.getJSONArray(jSONArray.length() - 1).getString(0)) * 1 * this.chatBot.timeMultiplier) {
                this.chatBot.neutralSmile();
                try {
                    this.chatBot.intervalTimer.cancel();
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        } catch (Exception e3) {
            if (CAUtility.isDebugModeOn) {
                e3.printStackTrace();
            }
        }
    }
}
