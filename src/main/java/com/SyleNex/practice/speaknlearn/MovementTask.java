/*
 * Triggers the head and face movements scheduled for the current point of a lip-sync animation,
 * and swaps in replacement part images. MouthSyncTask posts a new instance to the UI thread on
 * each tick, and it reads the same owner state: movementsArray at the task's index, timeCounter
 * and timeScale. The latest entry whose scaled start has passed and which is not yet flagged
 * isCompleted is triggered. Each of its types starts a movement on the owner and posts a matching
 * reset task after the entry's scaled duration. If the entry has a "replace" list, the named parts
 * get their replacement bitmaps and an ApplyReplacementsTask is posted after the same delay.
 */
package com.SyleNex.practice.speaknlearn;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.SyleNex.common.CAUtility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class MovementTask implements Runnable {
    /**
     * Gives access to the owner fragment and the utterance index, and this MovementTask is handed
     * to every reset task it posts.
     */
    public final MouthSyncTask syncTask;

    public MovementTask(MouthSyncTask mouthSyncTask) {
        this.syncTask = mouthSyncTask;
    }

    @Override
    public void run() {
        JSONArray movements;
        int pos;
        int diff;
        try {
            // Each entry is an object with string "start" and "end" times and a "type" array of
            // movement names, plus an optional "replace" list and the "isCompleted" flag set
            // below.
            movements = this.syncTask.owner.movementsArray.getJSONArray(this.syncTask.index);
            // Walks backward from the last entry. pos ends on the triggered entry, which the
            // replacement step below reuses. With no eligible entry, pos reaches -1 and run
            // returns before any replacement.
            pos = movements.length() - 1;
            while (true) {
                if (pos < 0) {
                    return;
                }
                // Start and end are scaled by the same timeScale as the lip-sync frames. For
                // example, start "3", end "8" and timeScale 10 give startTime 30 and diff 50. The
                // entry then fires on the first tick with timeCounter at least 30, and its resets
                // run 50 ms later.
                int startTime = Integer.parseInt(movements.getJSONObject(pos).getString("start")) * this.syncTask.owner.timeScale;
                diff = (Integer.parseInt(movements.getJSONObject(pos).getString("end")) * this.syncTask.owner.timeScale) - startTime;
                // Skipping entries that have not started or are already flagged means at most one
                // entry triggers per tick. If several have passed, the later one fires first and
                // the earlier ones follow on later ticks.
                if (this.syncTask.owner.timeCounter < startTime || movements.getJSONObject(pos).has("isCompleted")) {
                    pos--;
                } else {
                    // Mark the entry so its movements are only triggered once
                    movements.getJSONObject(pos).put("isCompleted", true);
                    // All types in the entry start in this same call, and each posts its reset
                    // with the same diff delay.
                    JSONArray typeArr = movements.getJSONObject(pos).getJSONArray("type");
                    for (int typePos = 0; typePos < typeArr.length(); typePos++) {
                        System.out.println("typearr" + typeArr.getString(typePos));
                        if (typeArr.getString(typePos).equalsIgnoreCase("frown")) {
                            this.syncTask.owner.showFrown();
                            // new Handler() binds to the calling thread's looper, which is the UI
                            // thread because this task is posted with runOnUiThread, so the reset
                            // tasks also run on the UI thread.
                            new Handler().postDelayed(new ResetFrownTask(this), (long) diff);
                        } else if (typeArr.getString(typePos).equalsIgnoreCase("lbr")) {
                            // The amounts passed are fixed per movement type: 10 for brows and
                            // emphasis, 300 for looking and rotating, and 150 for facing up or
                            // down. Entries carry no amount of their own.
                            this.syncTask.owner.leftBrowRaise(10);
                            new Handler().postDelayed(new ResetLeftBrowTask(this), (long) diff);
                        } else if (typeArr.getString(typePos).equalsIgnoreCase("rbr")) {
                            this.syncTask.owner.rightBrowRaise(10);
                            new Handler().postDelayed(new ResetRightBrowTask(this), (long) diff);
                        } else if (typeArr.getString(typePos).equalsIgnoreCase("emph")) {
                            this.syncTask.owner.emphasis(10);
                            new Handler().postDelayed(new ResetEmphasisTask(this), (long) diff);
                        } else if (typeArr.getString(typePos).equalsIgnoreCase("look up")) {
                            this.syncTask.owner.lookUp(300);
                            new Handler().postDelayed(new ResetLookUpTask(this), (long) diff);
                        } else if (typeArr.getString(typePos).equalsIgnoreCase("look down")) {
                            this.syncTask.owner.lookDown(300);
                            new Handler().postDelayed(new ResetLookDownTask(this), (long) diff);
                        } else if (typeArr.getString(typePos).equalsIgnoreCase("look left")) {
                            this.syncTask.owner.lookLeft(300);
                            new Handler().postDelayed(new ResetLookLeftTask(this), (long) diff);
                        } else if (typeArr.getString(typePos).equalsIgnoreCase("look right")) {
                            this.syncTask.owner.lookRight(300);
                            new Handler().postDelayed(new ResetLookRightTask(this), (long) diff);
                        } else if (typeArr.getString(typePos).equalsIgnoreCase("rotate left")) {
                            this.syncTask.owner.rotateLeft(300);
                            new Handler().postDelayed(new ResetRotateLeftTask(this), (long) diff);
                        } else if (typeArr.getString(typePos).equalsIgnoreCase("rotate right")) {
                            this.syncTask.owner.rotateRight(300);
                            new Handler().postDelayed(new ResetRotateRightTask(this), (long) diff);
                        } else if (typeArr.getString(typePos).equalsIgnoreCase("face up")) {
                            this.syncTask.owner.faceUp(150);
                            new Handler().postDelayed(new ResetFaceUpTask(this), (long) diff);
                        } else if (typeArr.getString(typePos).equalsIgnoreCase("face down")) {
                            this.syncTask.owner.faceDown(150);
                            new Handler().postDelayed(new ResetFaceDownTask(this), (long) diff);
                        } else {
                            // Any type name not matched above is handed as is to genericmovements,
                            // and the same string is passed to its ResetGenericMovementTask.
                            this.syncTask.owner.genericmovements(typeArr.getString(typePos));
                            new Handler().postDelayed(new ResetGenericMovementTask(this, typeArr.getString(typePos)), (long) diff);
                        }
                    }
                    // Leaves the scan with pos still on the triggered entry.
                    break;
                }
            }
        } catch (JSONException e2) {
            // A missing or mistyped field ends the tick silently and skips the replacement step.
            // The flag is set before "type" is read, so an entry whose type list fails is not
            // retried, and any types already started keep their pending resets.
            return;
        }
        try {
            // Runs only after an entry was triggered on this tick, so replacements also happen
            // once per entry.
            if (movements.getJSONObject(pos).has("replace")) {
                JSONArray ReplaceArr = movements.getJSONObject(pos).getJSONArray("replace");
                System.out.println("quentin replaceArr:" + ReplaceArr.toString());
                // Each item names a part in "image1". The bitmap comes from the owner's
                // replacement bitmaps for this utterance index, under the same key, and names not
                // listed below are ignored.
                for (int repPos = 0; repPos < ReplaceArr.length(); repPos++) {
                    System.out.println("quentin replaceArr:" + ReplaceArr.getJSONObject(repPos).toString());
                    // "newElement" makes the view at "index" visible and does
                    // not use the replacement bitmaps.
                    if (ReplaceArr.getJSONObject(repPos).getString("image1").equalsIgnoreCase("newElement")) {
                        ((ImageView) CAFragmentComicAvatar.getNewElementViews(this.syncTask.owner).get(ReplaceArr.getJSONObject(repPos).getInt("index"))).setVisibility(View.VISIBLE);
                    } else if (ReplaceArr.getJSONObject(repPos).getString("image1").equalsIgnoreCase("leftEye")) {
                        // The casts expect the entry for this index to be a HashMap from part name
                        // to Bitmap. A missing key passes null to setImageBitmap.
                        this.syncTask.owner.leftEye2.setImageBitmap((Bitmap) ((HashMap) CAFragmentComicAvatar.getReplacementBitmaps(this.syncTask.owner).get(this.syncTask.index)).get("leftEye"));
                    } else if (ReplaceArr.getJSONObject(repPos).getString("image1").equalsIgnoreCase("rightEye")) {
                        this.syncTask.owner.rightEye2.setImageBitmap((Bitmap) ((HashMap) CAFragmentComicAvatar.getReplacementBitmaps(this.syncTask.owner).get(this.syncTask.index)).get("rightEye"));
                    } else if (ReplaceArr.getJSONObject(repPos).getString("image1").equalsIgnoreCase("leftBrow")) {
                        this.syncTask.owner.leftBrow2.setImageBitmap((Bitmap) ((HashMap) CAFragmentComicAvatar.getReplacementBitmaps(this.syncTask.owner).get(this.syncTask.index)).get("leftBrow"));
                    } else if (ReplaceArr.getJSONObject(repPos).getString("image1").equalsIgnoreCase("rightBrow")) {
                        this.syncTask.owner.rightBrow2.setImageBitmap((Bitmap) ((HashMap) CAFragmentComicAvatar.getReplacementBitmaps(this.syncTask.owner).get(this.syncTask.index)).get("rightBrow"));
                    } else if (ReplaceArr.getJSONObject(repPos).getString("image1").equalsIgnoreCase("hairBG")) {
                        this.syncTask.owner.hairBG2.setImageBitmap((Bitmap) ((HashMap) CAFragmentComicAvatar.getReplacementBitmaps(this.syncTask.owner).get(this.syncTask.index)).get("hairBG"));
                    } else if (ReplaceArr.getJSONObject(repPos).getString("image1").equalsIgnoreCase("neck")) {
                        this.syncTask.owner.neck2.setImageBitmap((Bitmap) ((HashMap) CAFragmentComicAvatar.getReplacementBitmaps(this.syncTask.owner).get(this.syncTask.index)).get("neck"));
                    } else if (ReplaceArr.getJSONObject(repPos).getString("image1").equalsIgnoreCase("chinShadow")) {
                        this.syncTask.owner.chinShadow2.setImageBitmap((Bitmap) ((HashMap) CAFragmentComicAvatar.getReplacementBitmaps(this.syncTask.owner).get(this.syncTask.index)).get("chinShadow"));
                    } else if (ReplaceArr.getJSONObject(repPos).getString("image1").equalsIgnoreCase("chin")) {
                        this.syncTask.owner.chin2.setImageBitmap((Bitmap) ((HashMap) CAFragmentComicAvatar.getReplacementBitmaps(this.syncTask.owner).get(this.syncTask.index)).get("chin"));
                    } else if (ReplaceArr.getJSONObject(repPos).getString("image1").equalsIgnoreCase("extendedChin")) {
                        this.syncTask.owner.extendedChin2.setImageBitmap((Bitmap) ((HashMap) CAFragmentComicAvatar.getReplacementBitmaps(this.syncTask.owner).get(this.syncTask.index)).get("extendedChin"));
                    } else if (ReplaceArr.getJSONObject(repPos).getString("image1").equalsIgnoreCase("faceBase")) {
                        this.syncTask.owner.faceBase2.setImageBitmap((Bitmap) ((HashMap) CAFragmentComicAvatar.getReplacementBitmaps(this.syncTask.owner).get(this.syncTask.index)).get("faceBase"));
                    } else if (ReplaceArr.getJSONObject(repPos).getString("image1").equalsIgnoreCase("faceCutOutTop")) {
                        this.syncTask.owner.faceCutOutTop2.setImageBitmap((Bitmap) ((HashMap) CAFragmentComicAvatar.getReplacementBitmaps(this.syncTask.owner).get(this.syncTask.index)).get("faceCutOutTop"));
                    } else if (ReplaceArr.getJSONObject(repPos).getString("image1").equalsIgnoreCase("frown")) {
                        // The "frown" key fills the wrinkleDisturbed2 view, not a view named after
                        // the key.
                        this.syncTask.owner.wrinkleDisturbed2.setImageBitmap((Bitmap) ((HashMap) CAFragmentComicAvatar.getReplacementBitmaps(this.syncTask.owner).get(this.syncTask.index)).get("frown"));
                    } else if (ReplaceArr.getJSONObject(repPos).getString("image1").equalsIgnoreCase("eyeWhite")) {
                        this.syncTask.owner.eyeWhite2.setImageBitmap((Bitmap) ((HashMap) CAFragmentComicAvatar.getReplacementBitmaps(this.syncTask.owner).get(this.syncTask.index)).get("eyeWhite"));
                    } else if (ReplaceArr.getJSONObject(repPos).getString("image1").equalsIgnoreCase("eyeSocket")) {
                        this.syncTask.owner.eyeSocket2.setImageBitmap((Bitmap) ((HashMap) CAFragmentComicAvatar.getReplacementBitmaps(this.syncTask.owner).get(this.syncTask.index)).get("eyeSocket"));
                    } else if (ReplaceArr.getJSONObject(repPos).getString("image1").equalsIgnoreCase("eyeSocketWiden")) {
                        this.syncTask.owner.eyeSocketWiden2.setImageBitmap((Bitmap) ((HashMap) CAFragmentComicAvatar.getReplacementBitmaps(this.syncTask.owner).get(this.syncTask.index)).get("eyeSocketWiden"));
                    } else if (ReplaceArr.getJSONObject(repPos).getString("image1").equalsIgnoreCase("closedEyes")) {
                        this.syncTask.owner.closedEyes2.setImageBitmap((Bitmap) ((HashMap) CAFragmentComicAvatar.getReplacementBitmaps(this.syncTask.owner).get(this.syncTask.index)).get("closedEyes"));
                    } else if (ReplaceArr.getJSONObject(repPos).getString("image1").equalsIgnoreCase("nose")) {
                        this.syncTask.owner.nose2.setImageBitmap((Bitmap) ((HashMap) CAFragmentComicAvatar.getReplacementBitmaps(this.syncTask.owner).get(this.syncTask.index)).get("nose"));
                    } else if (ReplaceArr.getJSONObject(repPos).getString("image1").equalsIgnoreCase("tongue")) {
                        this.syncTask.owner.tongue2.setImageBitmap((Bitmap) ((HashMap) CAFragmentComicAvatar.getReplacementBitmaps(this.syncTask.owner).get(this.syncTask.index)).get("tongue"));
                    } else if (ReplaceArr.getJSONObject(repPos).getString("image1").equalsIgnoreCase("bottomTeeth")) {
                        this.syncTask.owner.bottomTeeth2.setImageBitmap((Bitmap) ((HashMap) CAFragmentComicAvatar.getReplacementBitmaps(this.syncTask.owner).get(this.syncTask.index)).get("bottomTeeth"));
                    } else if (ReplaceArr.getJSONObject(repPos).getString("image1").equalsIgnoreCase("upperteethShadow")) {
                        this.syncTask.owner.upperteethShadow2.setImageBitmap((Bitmap) ((HashMap) CAFragmentComicAvatar.getReplacementBitmaps(this.syncTask.owner).get(this.syncTask.index)).get("upperteethShadow"));
                    } else if (ReplaceArr.getJSONObject(repPos).getString("image1").equalsIgnoreCase("topTeeth")) {
                        this.syncTask.owner.topTeeth2.setImageBitmap((Bitmap) ((HashMap) CAFragmentComicAvatar.getReplacementBitmaps(this.syncTask.owner).get(this.syncTask.index)).get("topTeeth"));
                    } else if (ReplaceArr.getJSONObject(repPos).getString("image1").equalsIgnoreCase("openLipCutOutShadow")) {
                        this.syncTask.owner.openLipCutOutShadow2.setImageBitmap((Bitmap) ((HashMap) CAFragmentComicAvatar.getReplacementBitmaps(this.syncTask.owner).get(this.syncTask.index)).get("openLipCutOutShadow"));
                    } else if (ReplaceArr.getJSONObject(repPos).getString("image1").equalsIgnoreCase("openLipCutOut")) {
                        this.syncTask.owner.openLipCutOut2.setImageBitmap((Bitmap) ((HashMap) CAFragmentComicAvatar.getReplacementBitmaps(this.syncTask.owner).get(this.syncTask.index)).get("openLipCutOut"));
                    } else if (ReplaceArr.getJSONObject(repPos).getString("image1").equalsIgnoreCase("openLips")) {
                        this.syncTask.owner.openLips2.setImageBitmap((Bitmap) ((HashMap) CAFragmentComicAvatar.getReplacementBitmaps(this.syncTask.owner).get(this.syncTask.index)).get("openLips"));
                    } else if (ReplaceArr.getJSONObject(repPos).getString("image1").equalsIgnoreCase("smileLips")) {
                        this.syncTask.owner.smileLips2.setImageBitmap((Bitmap) ((HashMap) CAFragmentComicAvatar.getReplacementBitmaps(this.syncTask.owner).get(this.syncTask.index)).get("smileLips"));
                    } else if (ReplaceArr.getJSONObject(repPos).getString("image1").equalsIgnoreCase("aaLips")) {
                        this.syncTask.owner.aaLips2.setImageBitmap((Bitmap) ((HashMap) CAFragmentComicAvatar.getReplacementBitmaps(this.syncTask.owner).get(this.syncTask.index)).get("aaLips"));
                    } else if (ReplaceArr.getJSONObject(repPos).getString("image1").equalsIgnoreCase("hairForeground")) {
                        // Unlike the other parts, this bitmap goes to hairForeground itself rather
                        // than to a field ending in 2.
                        this.syncTask.owner.hairForeground.setImageBitmap((Bitmap) ((HashMap) CAFragmentComicAvatar.getReplacementBitmaps(this.syncTask.owner).get(this.syncTask.index)).get("hairForeground"));
                    } else if (ReplaceArr.getJSONObject(repPos).getString("image1").equalsIgnoreCase("openLips")) {
                        this.syncTask.owner.openLips2.setImageBitmap((Bitmap) ((HashMap) CAFragmentComicAvatar.getReplacementBitmaps(this.syncTask.owner).get(this.syncTask.index)).get("openLips"));
                    } else if (ReplaceArr.getJSONObject(repPos).getString("image1").equalsIgnoreCase("clothes")) {
                        // The "clothes" key fills the kurta2 view.
                        this.syncTask.owner.kurta2.setImageBitmap((Bitmap) ((HashMap) CAFragmentComicAvatar.getReplacementBitmaps(this.syncTask.owner).get(this.syncTask.index)).get("clothes"));
                    }
                }
                if (ReplaceArr.length() > 0) {
                    // ApplyReplacementsTask receives the whole replace array and waits the same
                    // diff as the movement resets.
                    new Handler().postDelayed(new ApplyReplacementsTask(this, ReplaceArr), (long) diff);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a bad index, a failed cast or a missing "image1", stops the
            // remaining items, and the delayed task is not posted. The stack trace prints only in
            // debug mode.
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }
}
