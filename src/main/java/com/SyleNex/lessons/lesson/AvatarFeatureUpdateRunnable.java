/*
 * Plays at most one pending facial-expression entry from the owner's friendExpressionMappings for
 * the task's key, judged against the owner's shared timeCounter and flockCount.
 * AvatarMouthSyncTask posts a new instance to the UI thread on each timer tick while those
 * mappings exist, so repeated calls step through the timeline. The chosen entry is marked in
 * place. Its feature moves start at once and are reverted later through Handler delays equal to
 * the entry's scaled length. Any image swaps the entry lists are then applied from the owner's
 * nested bitmap cache, and a follow-up runnable is scheduled.
 */
package com.SyleNex.lessons.lesson;

import android.os.Handler;
import android.view.View;

import com.SyleNex.common.CAUtility;

import org.json.JSONArray;
import org.json.JSONException;

public class AvatarFeatureUpdateRunnable implements Runnable {
    /**
     * Supplies both the owner fragment, whose views and timeline state are read and changed, and
     * the key that selects the expression array and the bitmap map.
     */
    public final AvatarMouthSyncTask task;

    public AvatarFeatureUpdateRunnable(AvatarMouthSyncTask task) {
        this.task = task;
    }

    @Override
    public void run() {

        // Declared outside the try blocks so the second block can reuse the array and the index i
        // of the entry the scan chose.
        JSONArray expressionArr;
        int i;
        // Starts at 0 and is overwritten for every entry the scan visits, so once the loop breaks
        // it holds the chosen entry's end minus start. If the scan finds nothing, the method
        // returns before this value is used.
        int elementDuration = 0;
        try {

            // A missing key or a non-array value throws JSONException, which ends the call quietly
            // at the first catch.
            expressionArr = task.owner.friendExpressionMappings.getJSONArray(task.key);
            // Latest expression that has started and has not been played yet
            for (i = expressionArr.length() - 1; i >= 0; i--) {
                // Start and end are stored as strings and scaled by flockCount. For example, start
                // "3", end "8" and flockCount 20 give 60 and 160, so the entry becomes eligible
                // once timeCounter reaches 60 and its effects are reverted 100 ms after it plays.
                // A non-numeric value throws NumberFormatException, which the JSONException
                // handler below does not catch.
                int elementStartTime = Integer.parseInt(expressionArr.getJSONObject(i).getString("start")) * task.owner.flockCount;
                int elementEndTime = Integer.parseInt(expressionArr.getJSONObject(i).getString("end")) * task.owner.flockCount;
                elementDuration = elementEndTime - elementStartTime;
                // An entry that has started but already carries isCompleted is passed over, and
                // the scan keeps moving toward index 0. An earlier started entry that was never
                // played can therefore still be picked, while entries not yet started are skipped.
                if (task.owner.timeCounter >= elementStartTime && !expressionArr.getJSONObject(i).has("isCompleted")) {
                    // The marker is written into the owner's mappings object itself, so later
                    // calls skip this entry. It stays marked even if a later lookup in it throws
                    // before its moves run.
                    expressionArr.getJSONObject(i).put("isCompleted", true);
                    JSONArray typeArr = expressionArr.getJSONObject(i).getJSONArray("type");
                    // nextExpression is optional; when it is absent, currentExpression keeps its
                    // previous value.
                    task.owner.currentExpression = expressionArr.getJSONObject(i).optString("nextExpression", task.owner.currentExpression);
                    // One entry may list several types. Each matching string (case-insensitive)
                    // starts its move at once and schedules its own reverting runnable, while
                    // unrecognised strings are ignored.
                    for (int j = 0; j < typeArr.length(); j++) {
                        System.out.println("typearr" + typeArr.getString(j));
                        if (typeArr.getString(j).equalsIgnoreCase("frown")) {
                            task.owner.showFrown();
                            // new Handler() binds to the looper of the calling thread, which is
                            // the UI thread when this runs through runOnUiThread. The reverting
                            // runnable receives this instance, from which task and its owner are
                            // reachable.
                            new Handler().postDelayed(new HideFrownRunnable(this), elementDuration);
                        } else if (typeArr.getString(j).equalsIgnoreCase("lbr")) {
                            // The numeric arguments (10 for brows and emphasis, 300 for look and
                            // rotate, 150 for face moves) are passed straight to the owner's
                            // methods and are interpreted there.
                            task.owner.leftBrowRaise(10);
                            new Handler().postDelayed(new LeftBrowDownRunnable(this), elementDuration);
                        } else if (typeArr.getString(j).equalsIgnoreCase("rbr")) {
                            task.owner.rightBrowRaise(10);
                            new Handler().postDelayed(new RightBrowDownRunnable(this), elementDuration);
                        } else if (typeArr.getString(j).equalsIgnoreCase("emph")) {
                            task.owner.emphasis(10);
                            new Handler().postDelayed(new EmphasisRunnable(this), elementDuration);
                        } else if (typeArr.getString(j).equalsIgnoreCase("look up")) {
                            task.owner.lookUp(300);
                            new Handler().postDelayed(new LookCenter300Runnable(this), elementDuration);
                        } else if (typeArr.getString(j).equalsIgnoreCase("look down")) {
                            task.owner.lookDown(300);
                            new Handler().postDelayed(new LookCenter150RunnableB(this), elementDuration);
                        } else if (typeArr.getString(j).equalsIgnoreCase("look left")) {
                            task.owner.lookLeft(300);
                            new Handler().postDelayed(new LookCenter150RunnableC(this), elementDuration);
                        } else if (typeArr.getString(j).equalsIgnoreCase("look right")) {
                            task.owner.lookRight(300);
                            new Handler().postDelayed(new LookCenter150RunnableD(this), elementDuration);
                        } else if (typeArr.getString(j).equalsIgnoreCase("rotate left")) {
                            task.owner.rotateLeft(300);
                            new Handler().postDelayed(new RotateCenter150RunnableB(this), elementDuration);
                        } else if (typeArr.getString(j).equalsIgnoreCase("rotate right")) {
                            task.owner.rotateRight(300);
                            new Handler().postDelayed(new RotateCenter150Runnable(this), elementDuration);

                        } else if (typeArr.getString(j).equalsIgnoreCase("face up")) {
                            task.owner.faceUp(150);
                            new Handler().postDelayed(new LookCenter150Runnable(this), elementDuration);
                        } else if (typeArr.getString(j).equalsIgnoreCase("face down")) {
                            task.owner.faceDown(150);
                            new Handler().postDelayed(new LookCenter150RetryRunnable(this), elementDuration);
                        }
                    }
                    // Stops after the first qualifying entry, so at most one entry plays per call
                    // and i keeps its index for the replace step.
                    break;
                }
            }
            // The loop leaves i at -1 only when no entry qualified; nothing is replaced in that
            // case.
            if (i < 0) {
                return;
            }
        } catch (JSONException e) {
            // A JSON lookup failure during the scan also abandons the replace step for this call.
            return;
        }
        try {
            // Applies only to the entry just played; entries without a replace array skip this
            // block.
            if (expressionArr.getJSONObject(i).has("replace")) {
                JSONArray replaceArr = expressionArr.getJSONObject(i).getJSONArray("replace");
                System.out.println("jordann replaceArr:" + replaceArr.toString());
                for (int j = 0; j < replaceArr.length(); j++) {
                    System.out.println("jordann replaceArr:" + replaceArr.getJSONObject(j).toString());
                    // Each replace item names a target in image1. "newElement" makes the custom
                    // view at the item's index visible. Every other recognised name swaps the
                    // matching second-layer view's bitmap for the one stored under that same name
                    // in the cache map for task.key. Matching is case-insensitive, the first
                    // matching branch wins, and unrecognised names are ignored.
                    if (replaceArr.getJSONObject(j).getString("image1").equalsIgnoreCase("newElement")) {
                        // An index with no matching view makes this line throw. The catch below
                        // absorbs that failure and skips the remaining items.
                        task.owner.getCustomViews().get(replaceArr.getJSONObject(j).getInt("index")).setVisibility(View.VISIBLE);
                    } else if (replaceArr.getJSONObject(j).getString("image1").equalsIgnoreCase("leftEye")) {
                        // The cache must hold a map for task.key; otherwise dereferencing it
                        // throws, and the remaining swaps and the follow-up post are skipped.
                        task.owner.leftEye2.setImageBitmap(task.owner.getNestedBitmapCache().get(task.key).get("leftEye"));
                    } else if (replaceArr.getJSONObject(j).getString("image1").equalsIgnoreCase("rightEye")) {
                        task.owner.rightEye2.setImageBitmap(task.owner.getNestedBitmapCache().get(task.key).get("rightEye"));
                    } else if (replaceArr.getJSONObject(j).getString("image1").equalsIgnoreCase("leftBrow")) {
                        task.owner.leftBrow2.setImageBitmap(task.owner.getNestedBitmapCache().get(task.key).get("leftBrow"));
                    } else if (replaceArr.getJSONObject(j).getString("image1").equalsIgnoreCase("rightBrow")) {
                        task.owner.rightBrow2.setImageBitmap(task.owner.getNestedBitmapCache().get(task.key).get("rightBrow"));

                    } else if (replaceArr.getJSONObject(j).getString("image1").equalsIgnoreCase("hairBG")) {
                        task.owner.hairBG2.setImageBitmap(task.owner.getNestedBitmapCache().get(task.key).get("hairBG"));
                    } else if (replaceArr.getJSONObject(j).getString("image1").equalsIgnoreCase("neck")) {
                        task.owner.neck2.setImageBitmap(task.owner.getNestedBitmapCache().get(task.key).get("neck"));
                    } else if (replaceArr.getJSONObject(j).getString("image1").equalsIgnoreCase("chinShadow")) {
                        task.owner.chinShadow2.setImageBitmap(task.owner.getNestedBitmapCache().get(task.key).get("chinShadow"));
                    } else if (replaceArr.getJSONObject(j).getString("image1").equalsIgnoreCase("chin")) {
                        task.owner.chin2.setImageBitmap(task.owner.getNestedBitmapCache().get(task.key).get("chin"));
                    } else if (replaceArr.getJSONObject(j).getString("image1").equalsIgnoreCase("extendedChin")) {
                        task.owner.extendedChin2.setImageBitmap(task.owner.getNestedBitmapCache().get(task.key).get("extendedChin"));
                    } else if (replaceArr.getJSONObject(j).getString("image1").equalsIgnoreCase("faceBase")) {
                        task.owner.faceBase2.setImageBitmap(task.owner.getNestedBitmapCache().get(task.key).get("faceBase"));
                    } else if (replaceArr.getJSONObject(j).getString("image1").equalsIgnoreCase("faceCutOutTop")) {
                        task.owner.faceCutOutTop2.setImageBitmap(task.owner.getNestedBitmapCache().get(task.key).get("faceCutOutTop"));
                    } else if (replaceArr.getJSONObject(j).getString("image1").equalsIgnoreCase("frown")) {
                        // Here "frown" swaps the wrinkleDisturbed2 view's bitmap, separately from
                        // the "frown" type handled in the first loop.
                        task.owner.wrinkleDisturbed2.setImageBitmap(task.owner.getNestedBitmapCache().get(task.key).get("frown"));
                    } else if (replaceArr.getJSONObject(j).getString("image1").equalsIgnoreCase("eyeWhite")) {
                        task.owner.eyeWhite2.setImageBitmap(task.owner.getNestedBitmapCache().get(task.key).get("eyeWhite"));
                    } else if (replaceArr.getJSONObject(j).getString("image1").equalsIgnoreCase("eyeSocket")) {
                        task.owner.eyeSocket2.setImageBitmap(task.owner.getNestedBitmapCache().get(task.key).get("eyeSocket"));
                    } else if (replaceArr.getJSONObject(j).getString("image1").equalsIgnoreCase("eyeSocketWiden")) {
                        task.owner.eyeSocketWiden2.setImageBitmap(task.owner.getNestedBitmapCache().get(task.key).get("eyeSocketWiden"));
                    } else if (replaceArr.getJSONObject(j).getString("image1").equalsIgnoreCase("closedEyes")) {
                        task.owner.closedEyes2.setImageBitmap(task.owner.getNestedBitmapCache().get(task.key).get("closedEyes"));
                    } else if (replaceArr.getJSONObject(j).getString("image1").equalsIgnoreCase("nose")) {
                        task.owner.nose2.setImageBitmap(task.owner.getNestedBitmapCache().get(task.key).get("nose"));
                    } else if (replaceArr.getJSONObject(j).getString("image1").equalsIgnoreCase("tongue")) {
                        task.owner.tongue2.setImageBitmap(task.owner.getNestedBitmapCache().get(task.key).get("tongue"));
                    } else if (replaceArr.getJSONObject(j).getString("image1").equalsIgnoreCase("bottomTeeth")) {
                        task.owner.bottomTeeth2.setImageBitmap(task.owner.getNestedBitmapCache().get(task.key).get("bottomTeeth"));
                    } else if (replaceArr.getJSONObject(j).getString("image1").equalsIgnoreCase("upperteethShadow")) {
                        task.owner.upperteethShadow2.setImageBitmap(task.owner.getNestedBitmapCache().get(task.key).get("upperteethShadow"));
                    } else if (replaceArr.getJSONObject(j).getString("image1").equalsIgnoreCase("topTeeth")) {
                        task.owner.topTeeth2.setImageBitmap(task.owner.getNestedBitmapCache().get(task.key).get("topTeeth"));
                    } else if (replaceArr.getJSONObject(j).getString("image1").equalsIgnoreCase("openLipCutOutShadow")) {
                        task.owner.openLipCutOutShadow2.setImageBitmap(task.owner.getNestedBitmapCache().get(task.key).get("openLipCutOutShadow"));
                    } else if (replaceArr.getJSONObject(j).getString("image1").equalsIgnoreCase("openLipCutOut")) {
                        task.owner.openLipCutOut2.setImageBitmap(task.owner.getNestedBitmapCache().get(task.key).get("openLipCutOut"));
                    } else if (replaceArr.getJSONObject(j).getString("image1").equalsIgnoreCase("openLips")) {
                        task.owner.openLips2.setImageBitmap(task.owner.getNestedBitmapCache().get(task.key).get("openLips"));
                    } else if (replaceArr.getJSONObject(j).getString("image1").equalsIgnoreCase("smileLips")) {
                        task.owner.smileLips2.setImageBitmap(task.owner.getNestedBitmapCache().get(task.key).get("smileLips"));
                    } else if (replaceArr.getJSONObject(j).getString("image1").equalsIgnoreCase("aaLips")) {
                        task.owner.aaLips2.setImageBitmap(task.owner.getNestedBitmapCache().get(task.key).get("aaLips"));
                    } else if (replaceArr.getJSONObject(j).getString("image1").equalsIgnoreCase("hairForeground")) {
                        task.owner.hairForeground.setImageBitmap(task.owner.getNestedBitmapCache().get(task.key).get("hairForeground"));
                    } else if (replaceArr.getJSONObject(j).getString("image1").equalsIgnoreCase("openLips")) {
                        task.owner.openLips2.setImageBitmap(task.owner.getNestedBitmapCache().get(task.key).get("openLips"));
                    } else if (replaceArr.getJSONObject(j).getString("image1").equalsIgnoreCase("clothes")) {
                        // The bitmap cached under "clothes" is applied to the kurta2 view.
                        task.owner.kurta2.setImageBitmap(task.owner.getNestedBitmapCache().get(task.key).get("clothes"));
                    }
                }
                // The follow-up runnable receives the replace items and fires after the same
                // elementDuration as the feature reverts. An empty replace array schedules
                // nothing.
                if (replaceArr.length() > 0) {
                    new Handler().postDelayed(new LookAndRotateThenPlayRunnable(this, replaceArr), elementDuration);

                }

            }
        } catch (Exception e) {
            // Any exception in the replace step, including failed lookups in the bitmap cache,
            // stops the remaining swaps and the follow-up post. The stack trace is printed only
            // when CAUtility.isDebugModeOn is set.
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }
}
