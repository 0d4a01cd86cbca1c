/*
 * Moves the avatar's mouth for one dialog line each time this timer task runs. A run looks up the
 * cue list for dialogIndex in the owner's dialogArray and picks the last cue whose scaled start
 * time the owner's playback clock has reached. It then sets the mouth shape, teeth and tongue from
 * that cue. After that it posts an ExpressionUpdateRunnable to the UI thread and moves the shared
 * playback clock forward by 20, so both expression handling and the clock depend on this task
 * running.
 */
package com.SyleNex.practice.speaknlearn;

import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class ConversationLipSyncTimerTask extends TimerTask {
    public final ConversationGameAvatar owner;
    /**
     * Selects the same dialog line in dialogArray here and in dialogArray2, which
     * ExpressionUpdateRunnable reads.
     */
    public final int dialogIndex;

    public ConversationLipSyncTimerTask(ConversationGameAvatar owner, int dialogIndex) {
        this.owner = owner;
        this.dialogIndex = dialogIndex;
    }
    @Override
    public void run() {
        try {
            JSONArray lipJson;
            // Each cue is itself an array: element 0 holds the start time as a string, and element
            // 2 is an object with mouthShape, lowerTeeth, upperTeeth and tongue keys. A missing
            // key throws JSONException, which ends this run before the expression post and the
            // clock step.
            lipJson = owner.dialogArray.getJSONArray(dialogIndex);
            System.out.println("tester jsonn:"+lipJson.toString());
            // Scanning from the end and breaking on the first hit picks the latest cue already
            // reached, provided the cues are in rising time order. Example: avatarIndex 2, cues at
            // 100 and 150, clock at 320: 150*2=300 is reached, so that cue wins and the 100 cue is
            // not examined. If no cue is reached, only the expression post and the clock step
            // below run.
            for (int iii = lipJson.length() - 1; iii >= 0; iii--) {
                if (ConversationGameAvatar.getPlaybackTime(owner) >= (Integer.parseInt(lipJson.getJSONArray(iii).getString(0)) * owner.avatarIndex * 1)) {

                    owner.runOnUiThread(new UiUpdateRunnable(this));

                    // A and NEUTRAL both map to showCompletion, and AA and O both map to
                    // setMouthWide. NA and any unknown shape fall through to clearAnswers.
                    if (lipJson.getJSONArray(iii).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("A")) {
                        ConversationGameAvatar.showCompletion(owner);
                    } else if (lipJson.getJSONArray(iii).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("AA")) {
                        ConversationGameAvatar.setMouthWide(owner);
                    }else if (lipJson.getJSONArray(iii).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("E")) {
                        ConversationGameAvatar.showFailure(owner);
                    } else if (lipJson.getJSONArray(iii).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("I")) {
                        ConversationGameAvatar.showHint(owner);
                    }else if (lipJson.getJSONArray(iii).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("IY")) {
                        ConversationGameAvatar.setMouthIY(owner);
                    } else if (lipJson.getJSONArray(iii).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("O")) {
                        ConversationGameAvatar.setMouthWide(owner);
                    }else if (lipJson.getJSONArray(iii).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("U")) {
                        ConversationGameAvatar.hideKeyboard(owner);
                    }  else if (lipJson.getJSONArray(iii).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("NEUTRAL")) {
                        ConversationGameAvatar.showCompletion(owner);
                    }else if (lipJson.getJSONArray(iii).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("NA")) {
                        ConversationGameAvatar.clearAnswers(owner);
                    } else {
                        ConversationGameAvatar.clearAnswers(owner);
                    }
                    // For both teeth keys, na and any unlisted value leave that part as it was.
                    if (lipJson.getJSONArray(iii).getJSONObject(2).getString("lowerTeeth").equalsIgnoreCase("lower")) {
                        ConversationGameAvatar.setLowerTeethLower(owner);
                    } else if (lipJson.getJSONArray(iii).getJSONObject(2).getString("lowerTeeth").equalsIgnoreCase("upper")) {
                        ConversationGameAvatar.setLowerTeethUpper(owner);
                    } else if (lipJson.getJSONArray(iii).getJSONObject(2).getString("lowerTeeth").equalsIgnoreCase("na")) {
                    }
                    if (lipJson.getJSONArray(iii).getJSONObject(2).getString("upperTeeth").equalsIgnoreCase("lower")) {
                        ConversationGameAvatar.setUpperTeethLower(owner);
                    } else if (lipJson.getJSONArray(iii).getJSONObject(2).getString("upperTeeth").equalsIgnoreCase("upper")) {
                        ConversationGameAvatar.setUpperTeethUpper(owner);
                    } else if (lipJson.getJSONArray(iii).getJSONObject(2).getString("upperTeeth").equalsIgnoreCase("na")) {
                    }
                    // invisible, na and any unlisted value change nothing for the tongue.
                    if (lipJson.getJSONArray(iii).getJSONObject(2).getString("tongue").equalsIgnoreCase("backward")) {
                        ConversationGameAvatar.setTongueBackward(owner);
                    } else if (lipJson.getJSONArray(iii).getJSONObject(2).getString("tongue").equalsIgnoreCase("forward")) {
                        ConversationGameAvatar.setTongueForward(owner);
                    } else if (lipJson.getJSONArray(iii).getJSONObject(2).getString("tongue").equalsIgnoreCase("invisible")) {
                    } else if (lipJson.getJSONArray(iii).getJSONObject(2).getString("tongue").equalsIgnoreCase("na")) {
                    }

                    // Only one cue is applied per tick.
                    break;
                }
            }
            // Posted on every tick, matched or not, so expression cues are checked at the same
            // rate as mouth cues.
            owner.runOnUiThread(new ExpressionUpdateRunnable(this));
            // The shared clock grows by 20 per tick, and cue starts in both JSON arrays are
            // compared against it after being multiplied by avatarIndex.
            ConversationGameAvatar.setPlaybackTime(owner, ConversationGameAvatar.getPlaybackTime(owner) + 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
