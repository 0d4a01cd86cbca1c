/*
 * Fires timed expression cues and image swaps for one dialog line on the UI thread. Each run reads
 * the cue list for the task's dialogIndex from dialogArray2 and finds the last cue whose scaled
 * start the shared playback clock has passed and that carries no isCompleted flag. It marks that
 * cue, applies each of its effect types and schedules a matching reset after the cue's length. The
 * cue's replace list then swaps views to bitmaps cached for this dialog and schedules a
 * ReplaceImagesRunnable after that same length. Because the isCompleted flag is written into the
 * shared JSON, a cue fires at most once for as long as that array is kept.
 */
package com.SyleNex.practice.speaknlearn;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.SyleNex.common.CAUtility;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Applies timed facial expressions and image swaps for one dialog line. ConversationLipSyncTimerTask posts one
 * instance to the UI thread on every tick.
 */
public class ExpressionUpdateRunnable implements Runnable {
    /**
     * Source of the owner, the dialogIndex and the playback clock; the reset runnables receive
     * this runnable and reach the owner through it.
     */
    public final ConversationLipSyncTimerTask task;

    public ExpressionUpdateRunnable(ConversationLipSyncTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        JSONArray expJson_;
        try{
            // Each cue is an object with string start and end times, a type array and an optional
            // replace array. A missing start, end or type throws JSONException, which the outer
            // catch drops, ending this run.
            expJson_ = task.owner.dialogArray2.getJSONArray(task.dialogIndex);
            System.out.println("tester expJson:"+expJson_.toString());
            int iii;
            // Holds the length of the last cue visited. After the break that is the cue that
            // fired, and it sets the delay of every reset and of the replace revert.
            int diffTime = 0;
            for (iii = expJson_.length() - 1; iii >= 0; iii--) {

                int startTime = Integer.parseInt(expJson_.getJSONObject(iii).getString("start"));
                int endTime = Integer.parseInt(expJson_.getJSONObject(iii).getString("end"));
                // Millisecond delay for Handler.postDelayed, scaled like the start. Example: start
                // 120, end 180 and avatarIndex 2 give 360 - 240 = 120.
                diffTime = (((endTime * task.owner.avatarIndex))-(startTime * task.owner.avatarIndex));
                // Completed cues are skipped but the scan goes on to earlier ones, so a cue passed
                // over while a later one fired still fires on a later run. Example with
                // avatarIndex 1, starts 0, 100 and 200, and the clock at 250: the first run fires
                // the 200 cue, the next run the 100 cue, and the one after that the 0 cue.
                if (ConversationGameAvatar.getPlaybackTime(task.owner) >= (startTime * task.owner.avatarIndex) && !expJson_.getJSONObject(iii).has("isCompleted")) {
                    // Set before the types are read, so the cue does not fire again on the next
                    // tick even if reading its types fails.
                    expJson_.getJSONObject(iii).put("isCompleted",true);
                    JSONArray typeArr = expJson_.getJSONObject(iii).getJSONArray("type");
                    // All types in one cue apply together. Each known type sets a fixed amount on
                    // the avatar and posts its own reset after diffTime; unknown types are
                    // ignored.
                    for(int z=0;z<typeArr.length();z++) {
                        System.out.println("typearr"+typeArr.getString(z));
                        if (typeArr.getString(z).equalsIgnoreCase("frown")) {
                            System.out.println("tester showFrown");
                            ConversationGameAvatar.showFrown(task.owner);
                            // new Handler() binds to the calling thread's looper, which is the UI
                            // thread when this runnable arrives through runOnUiThread.
                            new Handler().postDelayed(new ResetFrownRunnable(this), diffTime);
                        } else if (typeArr.getString(z).equalsIgnoreCase("lbr")) {
                            // lbr, rbr and emph pass 10, look moves pass 300 and face moves pass
                            // 150; each reset is scheduled separately, so overlapping cues can
                            // reset each other's effects at different times.
                            ConversationGameAvatar.setLevelIndex(task.owner, 10);
                            new Handler().postDelayed(new ResetLeftBrowRunnable(this), diffTime);
                        } else if (typeArr.getString(z).equalsIgnoreCase("rbr")) {
                            ConversationGameAvatar.setSpeed(task.owner, 10);
                            new Handler().postDelayed(new ResetRightBrowRunnable(this), diffTime);
                        } else if (typeArr.getString(z).equalsIgnoreCase("emph")) {
                            ConversationGameAvatar.setProgress2(task.owner, 10);
                            new Handler().postDelayed(new ResetEmphasisRunnable(this), diffTime);
                        } else if (typeArr.getString(z).equalsIgnoreCase("look up")) {
                            ConversationGameAvatar.lookUp(task.owner, 300);
                            new Handler().postDelayed(new ResetLookUpRunnable(this), diffTime);
                        } else if (typeArr.getString(z).equalsIgnoreCase("look down")) {
                            ConversationGameAvatar.lookDown(task.owner, 300);
                            new Handler().postDelayed(new ResetLookDownRunnable(this), diffTime);
                        } else if (typeArr.getString(z).equalsIgnoreCase("look left")) {
                            ConversationGameAvatar.lookLeft(task.owner, 300);
                            new Handler().postDelayed(new ResetLookLeftRunnable(this), diffTime);
                        } else if (typeArr.getString(z).equalsIgnoreCase("look right")) {
                            ConversationGameAvatar.lookRight(task.owner, 300);
                            new Handler().postDelayed(new ResetLookRightRunnable(this), diffTime);
                        } else if (typeArr.getString(z).equalsIgnoreCase("rotate left")) {
                            ConversationGameAvatar.setRound(task.owner, 300);
                            new Handler().postDelayed(new ResetRotateLeftRunnable(this), diffTime);
                        } else if (typeArr.getString(z).equalsIgnoreCase("rotate right")) {
                            ConversationGameAvatar.setLevel(task.owner, 300);
                            new Handler().postDelayed(new ResetRotateRightRunnable(this), diffTime);
                        } else if (typeArr.getString(z).equalsIgnoreCase("face up")) {
                            ConversationGameAvatar.faceUp(task.owner, 150);
                            new Handler().postDelayed(new ResetFaceUpRunnable(this), diffTime);
                        } else if (typeArr.getString(z).equalsIgnoreCase("face down")) {
                            ConversationGameAvatar.faceDown(task.owner, 150);
                            new Handler().postDelayed(new ResetFaceDownRunnable(this), diffTime);
                        }
                    }
                    // At most one cue fires per run.
                    break;
                }
            }
            // no pending expression has started yet
            if (iii < 0) {
                // This is also reached when every started cue is already marked isCompleted, so
                // the swap step below runs only for the cue fired in this run.
                return;
            }
            // Failures in the swap step, such as an index outside the candidate list or a missing
            // key, are caught here rather than by the outer JSONException handler, and the trace
            // prints only in debug mode.
            try {
                // replace is optional; without it the cue changes expressions only.
                if(expJson_.getJSONObject(iii).has("replace")) {
                    JSONArray replaceArr = expJson_.getJSONObject(iii).getJSONArray("replace");
                    System.out.println("tester replaceArr:" + replaceArr.toString());
                    for (int zz = 0; zz < replaceArr.length(); zz++) {
                        System.out.println("tester replaceArr:"+replaceArr.getJSONObject(zz).toString());
                        // image1 names the part to change. newElement shows a candidate view by
                        // its index, while every other known name loads the bitmap stored under
                        // that same key in this dialog's cache entry. Unknown names are skipped.
                        if (replaceArr.getJSONObject(zz).getString("image1").equalsIgnoreCase("newElement")) {
                            // index is a position in the owner's candidate list; the view is only
                            // made visible and gets no new bitmap.
                            ImageView candidateImg = ConversationGameAvatar.getCandidateArray(task.owner).get(replaceArr.getJSONObject(zz).getInt("index"));
                            candidateImg.setVisibility(View.VISIBLE);
                        } else if (replaceArr.getJSONObject(zz).getString("image1").equalsIgnoreCase("leftEye")) {
                            // The cache is looked up by dialogIndex, so each dialog line has its
                            // own map from part name to bitmap.
                            ConversationGameAvatar.getLeftEyeView(task.owner).setImageBitmap(ConversationGameAvatar.getBitmapCacheList(task.owner).get(task.dialogIndex).get("leftEye"));
                        } else if (replaceArr.getJSONObject(zz).getString("image1").equalsIgnoreCase("rightEye")) {
                            ConversationGameAvatar.getRightEyeView(task.owner).setImageBitmap(ConversationGameAvatar.getBitmapCacheList(task.owner).get(task.dialogIndex).get("rightEye"));
                        } else if (replaceArr.getJSONObject(zz).getString("image1").equalsIgnoreCase("leftBrow")) {
                            System.out.println("tester leftBrow");
                            ConversationGameAvatar.getLeftBrowView(task.owner).setImageBitmap(ConversationGameAvatar.getBitmapCacheList(task.owner).get(task.dialogIndex).get("leftBrow"));
                        } else if (replaceArr.getJSONObject(zz).getString("image1").equalsIgnoreCase("rightBrow")) {
                            System.out.println("tester rightBrow");
                            ConversationGameAvatar.getRightBrowView(task.owner).setImageBitmap(ConversationGameAvatar.getBitmapCacheList(task.owner).get(task.dialogIndex).get("rightBrow"));
                        } else if (replaceArr.getJSONObject(zz).getString("image1").equalsIgnoreCase("hairBG")) {
                            ConversationGameAvatar.getHairBGView(task.owner).setImageBitmap(ConversationGameAvatar.getBitmapCacheList(task.owner).get(task.dialogIndex).get("hairBG"));
                        } else if (replaceArr.getJSONObject(zz).getString("image1").equalsIgnoreCase("neck")) {
                            ConversationGameAvatar.getNeckView(task.owner).setImageBitmap(ConversationGameAvatar.getBitmapCacheList(task.owner).get(task.dialogIndex).get("neck"));
                        } else if (replaceArr.getJSONObject(zz).getString("image1").equalsIgnoreCase("chinShadow")) {
                            ConversationGameAvatar.getChinShadowView(task.owner).setImageBitmap(ConversationGameAvatar.getBitmapCacheList(task.owner).get(task.dialogIndex).get("chinShadow"));
                        } else if (replaceArr.getJSONObject(zz).getString("image1").equalsIgnoreCase("chin")) {
                            ConversationGameAvatar.getChinView(task.owner).setImageBitmap(ConversationGameAvatar.getBitmapCacheList(task.owner).get(task.dialogIndex).get("chin"));
                        } else if (replaceArr.getJSONObject(zz).getString("image1").equalsIgnoreCase("extendedChin")) {
                            ConversationGameAvatar.getExtendedChinView(task.owner).setImageBitmap(ConversationGameAvatar.getBitmapCacheList(task.owner).get(task.dialogIndex).get("extendedChin"));
                        } else if (replaceArr.getJSONObject(zz).getString("image1").equalsIgnoreCase("faceBase")) {
                            // faceBase is drawn into the main character image.
                            ConversationGameAvatar.getCharacterImage(task.owner).setImageBitmap(ConversationGameAvatar.getBitmapCacheList(task.owner).get(task.dialogIndex).get("faceBase"));
                        } else if (replaceArr.getJSONObject(zz).getString("image1").equalsIgnoreCase("faceCutOutTop")) {
                            ConversationGameAvatar.getFaceCutOutTopView(task.owner).setImageBitmap(ConversationGameAvatar.getBitmapCacheList(task.owner).get(task.dialogIndex).get("faceCutOutTop"));
                        } else if (replaceArr.getJSONObject(zz).getString("image1").equalsIgnoreCase("frown")) {
                            System.out.println("tester frown");
                            ConversationGameAvatar.getFrownView(task.owner).setImageBitmap(ConversationGameAvatar.getBitmapCacheList(task.owner).get(task.dialogIndex).get("frown"));
                        } else if (replaceArr.getJSONObject(zz).getString("image1").equalsIgnoreCase("eyeWhite")) {
                            ConversationGameAvatar.getEyeWhiteView(task.owner).setImageBitmap(ConversationGameAvatar.getBitmapCacheList(task.owner).get(task.dialogIndex).get("eyeWhite"));
                        } else if (replaceArr.getJSONObject(zz).getString("image1").equalsIgnoreCase("eyeSocket")) {
                            ConversationGameAvatar.getEyeSocketView(task.owner).setImageBitmap(ConversationGameAvatar.getBitmapCacheList(task.owner).get(task.dialogIndex).get("eyeSocket"));
                        } else if (replaceArr.getJSONObject(zz).getString("image1").equalsIgnoreCase("eyeSocketWiden")) {
                            ConversationGameAvatar.getEyeSocketWidenView(task.owner).setImageBitmap(ConversationGameAvatar.getBitmapCacheList(task.owner).get(task.dialogIndex).get("eyeSocketWiden"));
                        } else if (replaceArr.getJSONObject(zz).getString("image1").equalsIgnoreCase("closedEyes")) {
                            // closedEyes is drawn into the backdrop image rather than a view of
                            // its own name.
                            ConversationGameAvatar.getBackdropImage(task.owner).setImageBitmap(ConversationGameAvatar.getBitmapCacheList(task.owner).get(task.dialogIndex).get("closedEyes"));
                        } else if (replaceArr.getJSONObject(zz).getString("image1").equalsIgnoreCase("nose")) {
                            ConversationGameAvatar.getNoseView(task.owner).setImageBitmap(ConversationGameAvatar.getBitmapCacheList(task.owner).get(task.dialogIndex).get("nose"));
                        } else if (replaceArr.getJSONObject(zz).getString("image1").equalsIgnoreCase("tongue")) {
                            ConversationGameAvatar.getTongueView(task.owner).setImageBitmap(ConversationGameAvatar.getBitmapCacheList(task.owner).get(task.dialogIndex).get("tongue"));
                        } else if (replaceArr.getJSONObject(zz).getString("image1").equalsIgnoreCase("bottomTeeth")) {
                            ConversationGameAvatar.getBottomTeethView(task.owner).setImageBitmap(ConversationGameAvatar.getBitmapCacheList(task.owner).get(task.dialogIndex).get("bottomTeeth"));
                        } else if (replaceArr.getJSONObject(zz).getString("image1").equalsIgnoreCase("upperteethShadow")) {
                            ConversationGameAvatar.getUpperTeethShadowView(task.owner).setImageBitmap(ConversationGameAvatar.getBitmapCacheList(task.owner).get(task.dialogIndex).get("upperteethShadow"));
                        } else if (replaceArr.getJSONObject(zz).getString("image1").equalsIgnoreCase("topTeeth")) {
                            ConversationGameAvatar.getTopTeethView(task.owner).setImageBitmap(ConversationGameAvatar.getBitmapCacheList(task.owner).get(task.dialogIndex).get("topTeeth"));
                        } else if (replaceArr.getJSONObject(zz).getString("image1").equalsIgnoreCase("openLipCutOutShadow")) {
                            ConversationGameAvatar.getOpenLipCutOutShadowView(task.owner).setImageBitmap(ConversationGameAvatar.getBitmapCacheList(task.owner).get(task.dialogIndex).get("openLipCutOutShadow"));
                        } else if (replaceArr.getJSONObject(zz).getString("image1").equalsIgnoreCase("openLipCutOut")) {
                            ConversationGameAvatar.getOpenLipCutOutView(task.owner).setImageBitmap(ConversationGameAvatar.getBitmapCacheList(task.owner).get(task.dialogIndex).get("openLipCutOut"));
                        } else if (replaceArr.getJSONObject(zz).getString("image1").equalsIgnoreCase("openLips")) {
                            ConversationGameAvatar.getOpenLipsImageView(task.owner).setImageBitmap(ConversationGameAvatar.getBitmapCacheList(task.owner).get(task.dialogIndex).get("openLips"));
                        } else if (replaceArr.getJSONObject(zz).getString("image1").equalsIgnoreCase("smileLips")) {
                            ConversationGameAvatar.getSmileLipsView(task.owner).setImageBitmap(ConversationGameAvatar.getBitmapCacheList(task.owner).get(task.dialogIndex).get("smileLips"));
                        } else if (replaceArr.getJSONObject(zz).getString("image1").equalsIgnoreCase("aaLips")) {
                            ConversationGameAvatar.getAaLipsView(task.owner).setImageBitmap(ConversationGameAvatar.getBitmapCacheList(task.owner).get(task.dialogIndex).get("aaLips"));
                        } else if (replaceArr.getJSONObject(zz).getString("image1").equalsIgnoreCase("hairForeground")) {
                            ConversationGameAvatar.getHairForegroundView(task.owner).setImageBitmap(ConversationGameAvatar.getBitmapCacheList(task.owner).get(task.dialogIndex).get("hairForeground"));
                        } else if (replaceArr.getJSONObject(zz).getString("image1").equalsIgnoreCase("openLips")) {
                            ConversationGameAvatar.getOpenLipsImageView(task.owner).setImageBitmap(ConversationGameAvatar.getBitmapCacheList(task.owner).get(task.dialogIndex).get("openLips"));
                        } else if (replaceArr.getJSONObject(zz).getString("image1").equalsIgnoreCase("kurta")) {
                            ConversationGameAvatar.getKurtaView(task.owner).setImageBitmap(ConversationGameAvatar.getBitmapCacheList(task.owner).get(task.dialogIndex).get("kurta"));
                        }
                    }
                    // The revert is posted once for the whole list, after the fired cue's length,
                    // and only when the list is not empty.
                    if(replaceArr.length() > 0) {
                        new Handler().postDelayed(new ReplaceImagesRunnable(this,replaceArr), diffTime);
                    }
                }
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn){
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            // malformed expression data is skipped silently
        }

    }
}
