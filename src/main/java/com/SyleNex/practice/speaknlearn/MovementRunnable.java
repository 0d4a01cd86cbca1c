/*
 * Plays timed face and head movements and image swaps for the key held by a LipSyncTimerTask. It
 * reads cues from the chat bot's movementData and compares each cue's scaled start with the same
 * timeCounter and timeMultiplier the lip sync uses. Each run fires at most one cue: the
 * highest-indexed one whose start has been reached and which is not yet marked isCompleted. Firing
 * marks the cue, applies each listed movement type, and swaps any listed body-part images for
 * replacement bitmaps. It then posts delayed runnables that undo all of this once the cue's length
 * has passed. The undo runnables go to a Handler made on the calling thread, which is the UI
 * thread when LipSyncTimerTask posts this runnable.
 */
package com.SyleNex.practice.speaknlearn;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import com.SyleNex.common.CAUtility;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds only the task; the key and the chat bot are both read through it, so a cue list is always
 * looked up under the task's own key.
 */
public class MovementRunnable implements Runnable {
    LipSyncTimerTask task;
    public MovementRunnable(LipSyncTimerTask task){
        this.task = task;
    }

    @Override
    public void run() {
        // With no cue list for the key, the run does nothing at all.
        if (this.task.chatBot.movementData.has(this.task.key)) {
            // These are declared before the try so that the replacement step below can reuse the
            // array, the index of the fired cue and its delay.
            JSONArray jsonArray = null;
            int i;
            int parseInt2;
            try {
                jsonArray = this.task.chatBot.movementData.getJSONArray(this.task.key);
                i = jsonArray.length() - 1;
                // Find the latest movement that has started and was not played yet
                while (true) {
                    // Dropping below zero means no cue is both started and unplayed, so the run
                    // ends with no effect.
                    if (i < 0) {
                        return;
                    }
                    // Both times are scaled by timeMultiplier, and the delay is the scaled end
                    // minus the scaled start; with a multiplier of 100, a start of "2" and an end
                    // of "5" give a threshold of 200 and a delay of 300 ms before undoing.
                    final int parseInt = Integer.parseInt(jsonArray.getJSONObject(i).getString("start")) * this.task.chatBot.timeMultiplier;
                    parseInt2 = (Integer.parseInt(jsonArray.getJSONObject(i).getString("end")) * this.task.chatBot.timeMultiplier) - parseInt;
                    // A started cue that already carries isCompleted is passed over and the scan
                    // keeps going down, so an earlier cue that was reached but not yet fired is
                    // still played on a later run.
                    if (this.task.chatBot.timeCounter >= parseInt && !jsonArray.getJSONObject(i).has("isCompleted")) {
                        // The mark is written into the shared movementData object itself, so the
                        // two posts LipSyncTimerTask makes each tick cannot fire the same cue
                        // twice. It is set before the types are read, so a JSONException partway
                        // through still leaves the cue marked and it is not retried.
                        jsonArray.getJSONObject(i).put("isCompleted", true);
                        // All types of one cue start in the same run, and their undo runnables
                        // share one delay, so they also end together.
                        final JSONArray typeArr = jsonArray.getJSONObject(i).getJSONArray("type");
                        // An empty type array applies no movement but the cue is still marked and
                        // its replacements still run.
                        int i2 = 0;
                        while (true) {
                            if (i2 >= typeArr.length()) {
                                break;
                            }
                            System.out.println("typearr" + typeArr.getString(i2));
                            if (typeArr.getString(i2).equalsIgnoreCase("frown")) {
                                this.task.chatBot.showFrown();
                                // new Handler() binds to the calling thread's Looper, so when this
                                // runs through runOnUiThread the undo also runs on the UI thread;
                                // an end equal to the start gives zero delay and the undo is
                                // queued right away.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        task.chatBot.disableFrown(10);
                                    }
                                }, (long) parseInt2);
                            } else if (typeArr.getString(i2).equalsIgnoreCase("lbr")) {
                                this.task.chatBot.leftBrowRaise(10);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        task.chatBot.leftBrowOriginal(10);
                                    }
                                }, (long) parseInt2);
                            } else if (typeArr.getString(i2).equalsIgnoreCase("rbr")) {
                                this.task.chatBot.rightBrowRaise(10);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        task.chatBot.rightBrowOriginal(10);
                                    }
                                }, (long) parseInt2);
                            } else if (typeArr.getString(i2).equalsIgnoreCase("emph")) {
                                this.task.chatBot.emphasis(10);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        task.chatBot.nomal(10);
                                    }
                                }, (long) parseInt2);
                            } else if (typeArr.getString(i2).equalsIgnoreCase("look up")) {
                                // All four look directions undo through the same lookStraight
                                // call, so two looks in one cue both end when the shared delay
                                // expires.
                                this.task.chatBot.lookUp(300);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        task.chatBot.lookStraight(300);
                                    }
                                }, (long) parseInt2);
                            } else if (typeArr.getString(i2).equalsIgnoreCase("look down")) {
                                this.task.chatBot.lookDown(300);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        task.chatBot.lookStraight(300);
                                    }
                                }, (long) parseInt2);
                            } else if (typeArr.getString(i2).equalsIgnoreCase("look left")) {
                                this.task.chatBot.lookLeft(300);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        task.chatBot.lookStraight(300);
                                    }
                                }, (long) parseInt2);
                            } else if (typeArr.getString(i2).equalsIgnoreCase("look right")) {
                                this.task.chatBot.lookRight(300);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        task.chatBot.lookStraight(300);
                                    }
                                }, (long) parseInt2);
                            } else if (typeArr.getString(i2).equalsIgnoreCase("rotate left")) {
                                // Rotations and the face up and face down tilts all undo through
                                // rotateToDefault, so mixing them in one cue returns to the same
                                // default pose.
                                this.task.chatBot.rotateLeft(300);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        task.chatBot.rotateToDefault(300);
                                    }
                                }, (long) parseInt2);
                            } else if (typeArr.getString(i2).equalsIgnoreCase("rotate right")) {
                                this.task.chatBot.rotateRight(300);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        task.chatBot.rotateToDefault(300);
                                    }
                                }, (long) parseInt2);
                            } else if (typeArr.getString(i2).equalsIgnoreCase("face up")) {
                                this.task.chatBot.faceUp(150);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        task.chatBot.rotateToDefault(300);
                                    }
                                }, (long) parseInt2);
                            } else if (typeArr.getString(i2).equalsIgnoreCase("face down")) {
                                this.task.chatBot.faceDown(150);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        task.chatBot.rotateToDefault(300);
                                    }
                                }, (long) parseInt2);
                            } else {
                                // Any type not matched above is passed by its text to
                                // genericmovements; it is copied into a final local because the
                                // anonymous undo class cannot read i2, which changes with each
                                // pass.
                                final String str = typeArr.getString(i2);
                                this.task.chatBot.genericmovements(typeArr.getString(i2));
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        task.chatBot.genericdiasablemovements(str);
                                    }
                                }, (long) parseInt2);
                            }
                            i2++;
                        }
                        // Leaves the scan with i still pointing at the fired cue, which the
                        // replacement step relies on; every other exit from the scan returns.
                        break;
                    } else {
                        i--;
                    }
                }
            } catch (JSONException e2) {
                // A JSON error in the scan ends the run silently and skips the replacement step.
                return;
            }
            try {
                // Replacements are optional per cue; each entry in replace names a part in image1
                // and is matched without regard to case.
                if (jsonArray.getJSONObject(i).has("replace")) {
                    final JSONArray replaceArr = jsonArray.getJSONObject(i).getJSONArray("replace");
                    // A one-element array lets the undo runnable read the hairForeground drawable
                    // saved inside the loop, since locals captured by an anonymous class must be
                    // final.
                    final Drawable[] hairForegroundOriginal = new Drawable[1];
                    System.out.println("robin replaceArr:" + replaceArr.toString());
                    for (int i3 = 0; i3 < replaceArr.length(); i3++) {
                        System.out.println("robin replaceArr:" + replaceArr.getJSONObject(i3).toString());
                        // A newElement entry does not swap a bitmap; it makes visible the view at
                        // its index in the chat bot's list of extra views.
                        if (replaceArr.getJSONObject(i3).getString("image1").equalsIgnoreCase("newElement")) {
                            CAFragmentComicAvatarChatBot.getNewElementViews(this.task.chatBot).get(replaceArr.getJSONObject(i3).getInt("index")).setVisibility(View.VISIBLE);
                        } else if (replaceArr.getJSONObject(i3).getString("image1").equalsIgnoreCase("leftEye")) {
                            // Each part's replacement bitmap is looked up first by the task's key
                            // and then by the part name, and is set on the second view of that
                            // part rather than on the base bitmap field.
                            this.task.chatBot.leftEye2.setImageBitmap(CAFragmentComicAvatarChatBot.getReplacementBitmaps(this.task.chatBot).get(this.task.key).get("leftEye"));
                        } else if (replaceArr.getJSONObject(i3).getString("image1").equalsIgnoreCase("rightEye")) {
                            this.task.chatBot.rightEye2.setImageBitmap(CAFragmentComicAvatarChatBot.getReplacementBitmaps(this.task.chatBot).get(this.task.key).get("rightEye"));
                        } else if (replaceArr.getJSONObject(i3).getString("image1").equalsIgnoreCase("leftBrow")) {
                            this.task.chatBot.leftBrow2.setImageBitmap(CAFragmentComicAvatarChatBot.getReplacementBitmaps(this.task.chatBot).get(this.task.key).get("leftBrow"));
                        } else if (replaceArr.getJSONObject(i3).getString("image1").equalsIgnoreCase("rightBrow")) {
                            this.task.chatBot.rightBrow2.setImageBitmap(CAFragmentComicAvatarChatBot.getReplacementBitmaps(this.task.chatBot).get(this.task.key).get("rightBrow"));
                        } else if (replaceArr.getJSONObject(i3).getString("image1").equalsIgnoreCase("hairBG")) {
                            this.task.chatBot.hairBG2.setImageBitmap(CAFragmentComicAvatarChatBot.getReplacementBitmaps(this.task.chatBot).get(this.task.key).get("hairBG"));
                        } else if (replaceArr.getJSONObject(i3).getString("image1").equalsIgnoreCase("neck")) {
                            this.task.chatBot.neck2.setImageBitmap(CAFragmentComicAvatarChatBot.getReplacementBitmaps(this.task.chatBot).get(this.task.key).get("neck"));
                        } else if (replaceArr.getJSONObject(i3).getString("image1").equalsIgnoreCase("chinShadow")) {
                            this.task.chatBot.chinShadow2.setImageBitmap(CAFragmentComicAvatarChatBot.getReplacementBitmaps(this.task.chatBot).get(this.task.key).get("chinShadow"));
                        } else if (replaceArr.getJSONObject(i3).getString("image1").equalsIgnoreCase("chin")) {
                            this.task.chatBot.chin2.setImageBitmap(CAFragmentComicAvatarChatBot.getReplacementBitmaps(this.task.chatBot).get(this.task.key).get("chin"));
                        } else if (replaceArr.getJSONObject(i3).getString("image1").equalsIgnoreCase("extendedChin")) {
                            this.task.chatBot.extendedChin2.setImageBitmap(CAFragmentComicAvatarChatBot.getReplacementBitmaps(this.task.chatBot).get(this.task.key).get("extendedChin"));
                        } else if (replaceArr.getJSONObject(i3).getString("image1").equalsIgnoreCase("faceBase")) {
                            this.task.chatBot.faceBase2.setImageBitmap(CAFragmentComicAvatarChatBot.getReplacementBitmaps(this.task.chatBot).get(this.task.key).get("faceBase"));
                        } else if (replaceArr.getJSONObject(i3).getString("image1").equalsIgnoreCase("faceCutOutTop")) {
                            this.task.chatBot.faceCutOutTop2.setImageBitmap(CAFragmentComicAvatarChatBot.getReplacementBitmaps(this.task.chatBot).get(this.task.key).get("faceCutOutTop"));
                        } else if (replaceArr.getJSONObject(i3).getString("image1").equalsIgnoreCase("frown")) {
                            // The frown part swaps the wrinkleDisturbed2 view.
                            this.task.chatBot.wrinkleDisturbed2.setImageBitmap(CAFragmentComicAvatarChatBot.getReplacementBitmaps(this.task.chatBot).get(this.task.key).get("frown"));
                        } else if (replaceArr.getJSONObject(i3).getString("image1").equalsIgnoreCase("eyeWhite")) {
                            this.task.chatBot.eyeWhite2.setImageBitmap(CAFragmentComicAvatarChatBot.getReplacementBitmaps(this.task.chatBot).get(this.task.key).get("eyeWhite"));
                        } else if (replaceArr.getJSONObject(i3).getString("image1").equalsIgnoreCase("eyeSocket")) {
                            this.task.chatBot.eyeSocket2.setImageBitmap(CAFragmentComicAvatarChatBot.getReplacementBitmaps(this.task.chatBot).get(this.task.key).get("eyeSocket"));
                        } else if (replaceArr.getJSONObject(i3).getString("image1").equalsIgnoreCase("eyeSocketWiden")) {
                            this.task.chatBot.eyeSocketWiden2.setImageBitmap(CAFragmentComicAvatarChatBot.getReplacementBitmaps(this.task.chatBot).get(this.task.key).get("eyeSocketWiden"));
                        } else if (replaceArr.getJSONObject(i3).getString("image1").equalsIgnoreCase("closedEyes")) {
                            this.task.chatBot.closedEyes2.setImageBitmap(CAFragmentComicAvatarChatBot.getReplacementBitmaps(this.task.chatBot).get(this.task.key).get("closedEyes"));
                        } else if (replaceArr.getJSONObject(i3).getString("image1").equalsIgnoreCase("nose")) {
                            this.task.chatBot.nose2.setImageBitmap(CAFragmentComicAvatarChatBot.getReplacementBitmaps(this.task.chatBot).get(this.task.key).get("nose"));
                        } else if (replaceArr.getJSONObject(i3).getString("image1").equalsIgnoreCase("tongue")) {
                            this.task.chatBot.tongue2.setImageBitmap(CAFragmentComicAvatarChatBot.getReplacementBitmaps(this.task.chatBot).get(this.task.key).get("tongue"));
                        } else if (replaceArr.getJSONObject(i3).getString("image1").equalsIgnoreCase("bottomTeeth")) {
                            this.task.chatBot.bottomTeeth2.setImageBitmap(CAFragmentComicAvatarChatBot.getReplacementBitmaps(this.task.chatBot).get(this.task.key).get("bottomTeeth"));
                        } else if (replaceArr.getJSONObject(i3).getString("image1").equalsIgnoreCase("upperteethShadow")) {
                            this.task.chatBot.upperteethShadow2.setImageBitmap(CAFragmentComicAvatarChatBot.getReplacementBitmaps(this.task.chatBot).get(this.task.key).get("upperteethShadow"));
                        } else if (replaceArr.getJSONObject(i3).getString("image1").equalsIgnoreCase("topTeeth")) {
                            this.task.chatBot.topTeeth2.setImageBitmap(CAFragmentComicAvatarChatBot.getReplacementBitmaps(this.task.chatBot).get(this.task.key).get("topTeeth"));
                        } else if (replaceArr.getJSONObject(i3).getString("image1").equalsIgnoreCase("openLipCutOutShadow")) {
                            this.task.chatBot.openLipCutOutShadow2.setImageBitmap(CAFragmentComicAvatarChatBot.getReplacementBitmaps(this.task.chatBot).get(this.task.key).get("openLipCutOutShadow"));
                        } else if (replaceArr.getJSONObject(i3).getString("image1").equalsIgnoreCase("openLipCutOut")) {
                            this.task.chatBot.openLipCutOut2.setImageBitmap(CAFragmentComicAvatarChatBot.getReplacementBitmaps(this.task.chatBot).get(this.task.key).get("openLipCutOut"));
                        } else if (replaceArr.getJSONObject(i3).getString("image1").equalsIgnoreCase("openLips")) {
                            this.task.chatBot.openLips2.setImageBitmap(CAFragmentComicAvatarChatBot.getReplacementBitmaps(this.task.chatBot).get(this.task.key).get("openLips"));
                        } else if (replaceArr.getJSONObject(i3).getString("image1").equalsIgnoreCase("smileLips")) {
                            this.task.chatBot.smileLips2.setImageBitmap(CAFragmentComicAvatarChatBot.getReplacementBitmaps(this.task.chatBot).get(this.task.key).get("smileLips"));
                        } else if (replaceArr.getJSONObject(i3).getString("image1").equalsIgnoreCase("aaLips")) {
                            this.task.chatBot.aaLips2.setImageBitmap(CAFragmentComicAvatarChatBot.getReplacementBitmaps(this.task.chatBot).get(this.task.key).get("aaLips"));
                        } else if (replaceArr.getJSONObject(i3).getString("image1").equalsIgnoreCase("hairForeground")) {
                            // Only hairForeground saves its current drawable first, because its
                            // restore returns to that drawable rather than to a stored base
                            // bitmap.
                            hairForegroundOriginal[0] = this.task.chatBot.hairForeground.getDrawable();
                            this.task.chatBot.hairForeground.setImageBitmap(CAFragmentComicAvatarChatBot.getReplacementBitmaps(this.task.chatBot).get(this.task.key).get("hairForeground"));
                        } else if (replaceArr.getJSONObject(i3).getString("image1").equalsIgnoreCase("openLips")) {
                            this.task.chatBot.openLips2.setImageBitmap(CAFragmentComicAvatarChatBot.getReplacementBitmaps(this.task.chatBot).get(this.task.key).get("openLips"));
                        } else if (replaceArr.getJSONObject(i3).getString("image1").equalsIgnoreCase("clothes")) {
                            // The clothes part swaps the kurta2 view; an image1 value matching no
                            // branch is left alone.
                            this.task.chatBot.kurta2.setImageBitmap(CAFragmentComicAvatarChatBot.getReplacementBitmaps(this.task.chatBot).get(this.task.key).get("clothes"));
                        }
                    }
                    // Restore the replaced parts once the movement is over
                    if (replaceArr.length() > 0) {
                        // The restore reuses the cue's movement delay, so swapped images revert
                        // when the cue's movements undo; an empty replace array schedules nothing.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Each entry is restored inside its own try, so one failing entry
                                // does not stop the rest from reverting.
                                int i = 0;
                                while (i < replaceArr.length()) {
                                    try {
                                        if (replaceArr.getJSONObject(i).getString("image1").equalsIgnoreCase("newElement")) {
                                            // Hides the extra view again and then writes -1 into
                                            // the entry's index in the shared JSON, so the entry
                                            // no longer refers to the view it showed.
                                            CAFragmentComicAvatarChatBot.getNewElementViews(task.chatBot).get(replaceArr.getJSONObject(i).getInt("index")).setVisibility(View.INVISIBLE);
                                            replaceArr.getJSONObject(i).put("index", -1);
                                        } else if (replaceArr.getJSONObject(i).getString("image1").equalsIgnoreCase("leftEye")) {
                                            // Every other part is reset to the chat bot's base
                                            // bitmap of the same name, for example leftEye2 gets
                                            // leftEye, whatever the view showed before the swap.
                                            task.chatBot.leftEye2.setImageBitmap(task.chatBot.leftEye);
                                        } else if (replaceArr.getJSONObject(i).getString("image1").equalsIgnoreCase("rightEye")) {
                                            task.chatBot.rightEye2.setImageBitmap(task.chatBot.rightEye);
                                        } else if (replaceArr.getJSONObject(i).getString("image1").equalsIgnoreCase("leftBrow")) {
                                            task.chatBot.leftBrow2.setImageBitmap(task.chatBot.leftBrow);
                                        } else if (replaceArr.getJSONObject(i).getString("image1").equalsIgnoreCase("rightBrow")) {
                                            task.chatBot.rightBrow2.setImageBitmap(task.chatBot.rightBrow);
                                        } else if (replaceArr.getJSONObject(i).getString("image1").equalsIgnoreCase("hairBG")) {
                                            task.chatBot.hairBG2.setImageBitmap(task.chatBot.hairBG);
                                        } else if (replaceArr.getJSONObject(i).getString("image1").equalsIgnoreCase("neck")) {
                                            task.chatBot.neck2.setImageBitmap(task.chatBot.neck);
                                        } else if (replaceArr.getJSONObject(i).getString("image1").equalsIgnoreCase("chinShadow")) {
                                            task.chatBot.chinShadow2.setImageBitmap(task.chatBot.chinShadow);
                                        } else if (replaceArr.getJSONObject(i).getString("image1").equalsIgnoreCase("chin")) {
                                            task.chatBot.chin2.setImageBitmap(task.chatBot.chin);
                                        } else if (replaceArr.getJSONObject(i).getString("image1").equalsIgnoreCase("extendedChin")) {
                                            task.chatBot.extendedChin2.setImageBitmap(task.chatBot.extendedChin);
                                        } else if (replaceArr.getJSONObject(i).getString("image1").equalsIgnoreCase("faceBase")) {
                                            task.chatBot.faceBase2.setImageBitmap(task.chatBot.faceBase);
                                        } else if (replaceArr.getJSONObject(i).getString("image1").equalsIgnoreCase("faceCutOutTop")) {
                                            task.chatBot.faceCutOutTop2.setImageBitmap(task.chatBot.faceCutOutTop);
                                        } else if (replaceArr.getJSONObject(i).getString("image1").equalsIgnoreCase("frown")) {
                                            // The frown part is restored on wrinkleDisturbed2 from
                                            // wrinkleDisturbed, mirroring the swap above.
                                            task.chatBot.wrinkleDisturbed2.setImageBitmap(task.chatBot.wrinkleDisturbed);
                                        } else if (replaceArr.getJSONObject(i).getString("image1").equalsIgnoreCase("eyeWhite")) {
                                            task.chatBot.eyeWhite2.setImageBitmap(task.chatBot.eyeWhite);
                                        } else if (replaceArr.getJSONObject(i).getString("image1").equalsIgnoreCase("eyeSocket")) {
                                            task.chatBot.eyeSocket2.setImageBitmap(task.chatBot.eyeSocket);
                                        } else if (replaceArr.getJSONObject(i).getString("image1").equalsIgnoreCase("eyeSocketWiden")) {
                                            task.chatBot.eyeSocketWiden2.setImageBitmap(task.chatBot.eyeSocketWiden);
                                        } else if (replaceArr.getJSONObject(i).getString("image1").equalsIgnoreCase("closedEyes")) {
                                            task.chatBot.closedEyes2.setImageBitmap(task.chatBot.closedEyes);
                                        } else if (replaceArr.getJSONObject(i).getString("image1").equalsIgnoreCase("nose")) {
                                            task.chatBot.nose2.setImageBitmap(task.chatBot.nose);
                                        } else if (replaceArr.getJSONObject(i).getString("image1").equalsIgnoreCase("tongue")) {
                                            task.chatBot.tongue2.setImageBitmap(task.chatBot.tongue);
                                        } else if (replaceArr.getJSONObject(i).getString("image1").equalsIgnoreCase("bottomTeeth")) {
                                            task.chatBot.bottomTeeth2.setImageBitmap(task.chatBot.bottomTeeth);
                                        } else if (replaceArr.getJSONObject(i).getString("image1").equalsIgnoreCase("upperteethShadow")) {
                                            task.chatBot.upperteethShadow2.setImageBitmap(task.chatBot.upperteethShadow);
                                        } else if (replaceArr.getJSONObject(i).getString("image1").equalsIgnoreCase("topTeeth")) {
                                            task.chatBot.topTeeth2.setImageBitmap(task.chatBot.topTeeth);
                                        } else if (replaceArr.getJSONObject(i).getString("image1").equalsIgnoreCase("openLipCutOutShadow")) {
                                            task.chatBot.openLipCutOutShadow2.setImageBitmap(task.chatBot.openLipCutOutShadow);
                                        } else if (replaceArr.getJSONObject(i).getString("image1").equalsIgnoreCase("openLipCutOut")) {
                                            task.chatBot.openLipCutOut2.setImageBitmap(task.chatBot.openLipCutOut);
                                        } else if (replaceArr.getJSONObject(i).getString("image1").equalsIgnoreCase("openLips")) {
                                            task.chatBot.openLips2.setImageBitmap(task.chatBot.openLips);
                                        } else if (replaceArr.getJSONObject(i).getString("image1").equalsIgnoreCase("smileLips")) {
                                            task.chatBot.smileLips2.setImageBitmap(task.chatBot.smileLips);
                                        } else if (replaceArr.getJSONObject(i).getString("image1").equalsIgnoreCase("aaLips")) {
                                            task.chatBot.aaLips2.setImageBitmap(task.chatBot.aaLips);
                                        } else if (replaceArr.getJSONObject(i).getString("image1").equalsIgnoreCase("hairForeground")) {
                                            // hairForeground goes back to the image it showed
                                            // before the swap.
                                            task.chatBot.hairForeground.setImageDrawable(hairForegroundOriginal[0]);
                                        } else if (replaceArr.getJSONObject(i).getString("image1").equalsIgnoreCase("clothes")) {
                                            // The clothes part is restored on kurta2 from kurta.
                                            task.chatBot.kurta2.setImageBitmap(task.chatBot.kurta);
                                        }
                                    } catch (Exception e) {
                                        // A failure on one entry is printed only in debug mode and
                                        // the loop moves on to the next entry.
                                        if (CAUtility.isDebugModeOn) {
                                            e.printStackTrace();
                                        }
                                    }
                                    i++;
                                }
                            }
                        }, (long) parseInt2);
                    }
                }
            } catch (Exception e3) {
                // Any error in the replacement step, such as a missing image1 field, is printed
                // only in debug mode; the movements started above still undo on their own
                // schedule.
                if (CAUtility.isDebugModeOn) {
                    e3.printStackTrace();
                }
            }
        }
    }
}
