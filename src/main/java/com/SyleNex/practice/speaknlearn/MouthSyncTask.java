/*
 * Advances a lip-sync animation by one tick each time the owner's timer fires. For the utterance
 * at index, it finds the frame whose scaled start time most recently passed the owner's shared
 * timeCounter. It posts a MouthFrameUiTask to the UI thread, then applies that frame's mouth,
 * teeth and tongue settings to the owner. It then posts a MovementTask for face and head movements
 * and adds 20 to the counter. The owner's intervalTimer is cancelled once the last frame's start
 * is reached or the frame data fails to parse.
 */
package com.SyleNex.practice.speaknlearn;

import com.SyleNex.common.CAUtility;

import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class MouthSyncTask
  extends TimerTask
{
  public final CAFragmentComicAvatar owner;
  /**
   * Selects the row in the owner's lipSyncArray and, through MovementTask, the same row in
   * movementsArray.
   */
  public final int index;
  
  public MouthSyncTask(CAFragmentComicAvatar avatar, int index)
  {
    this.owner = avatar;
    this.index = index;
  }
  
  @Override
  public void run()
  {
    try
    {
      JSONArray localJSONArray = owner.lipSyncArray.getJSONArray(index);
      // Scans from the last frame backward, so the first frame accepted is the latest one whose
      // start has passed. For example, with timeScale 10, starts "0", "5", "12" and timeCounter
      // 60, 120 is skipped and frame 1 (50) is used. If no start has passed, i reaches -1 and no
      // shape is applied.
      int i = localJSONArray.length() - 1;
      while (i >= 0)
      {
        if (owner.timeCounter < Integer.parseInt(localJSONArray.getJSONArray(i).getString(0)) * owner.timeScale * 1)
        {
          i -= 1;
          continue;
        }
        // The UI task is posted before the shape calls below, which run here on the timer thread.
        owner.mActivity.runOnUiThread(new MouthFrameUiTask(this));
        // Element 2 of each frame holds the mouthShape, lowerTeeth, upperTeeth and tongue strings.
        // An unrecognised mouthShape falls to neutralSmile, and "AA" and "O" both select shapeO.
        if (localJSONArray.getJSONArray(i).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("A")) {
          owner.shapeA();
        } else if (localJSONArray.getJSONArray(i).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("AA")) {
          owner.shapeO();
        } else if (localJSONArray.getJSONArray(i).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("E")) {
          owner.shapeE();
        } else if (localJSONArray.getJSONArray(i).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("I")) {
          owner.shapeI();
        } else if (localJSONArray.getJSONArray(i).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("IY")) {
          owner.shapeIY();
        } else if (localJSONArray.getJSONArray(i).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("O")) {
          owner.shapeO();
        } else if (localJSONArray.getJSONArray(i).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("U")) {
          owner.shapeU();
        } else if (localJSONArray.getJSONArray(i).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("NEUTRAL")) {
          owner.shapeA();
        } else if (localJSONArray.getJSONArray(i).getJSONObject(2).getString("mouthShape").equalsIgnoreCase("NA")) {
          owner.neutralSmile();
        } else {
          owner.neutralSmile();
        }
        // A teeth value other than "lower" or "upper", or a tongue value other than "backward" or
        // "forward", leaves that part as it was.
        if (localJSONArray.getJSONArray(i).getJSONObject(2).getString("lowerTeeth").equalsIgnoreCase("lower")) {
          owner.lowerdownLowerTeeth();
        } else if (localJSONArray.getJSONArray(i).getJSONObject(2).getString("lowerTeeth").equalsIgnoreCase("upper")) {
          owner.normalLowerTeeth();
        } else {
          localJSONArray.getJSONArray(i).getJSONObject(2).getString("lowerTeeth").equalsIgnoreCase("na");
        }
        if (localJSONArray.getJSONArray(i).getJSONObject(2).getString("upperTeeth").equalsIgnoreCase("lower")) {
          owner.raiseUpperTeeth();
        } else if (localJSONArray.getJSONArray(i).getJSONObject(2).getString("upperTeeth").equalsIgnoreCase("upper")) {
          owner.normalUpperTeeth();
        } else {
          localJSONArray.getJSONArray(i).getJSONObject(2).getString("upperTeeth").equalsIgnoreCase("na");
        }
        if (localJSONArray.getJSONArray(i).getJSONObject(2).getString("tongue").equalsIgnoreCase("backward")) {
          owner.tongueBackward();
        } else if (localJSONArray.getJSONArray(i).getJSONObject(2).getString("tongue").equalsIgnoreCase("forward")) {
          owner.tongueForward();
        } else if (!localJSONArray.getJSONArray(i).getJSONObject(2).getString("tongue").equalsIgnoreCase("invisible")) {
          localJSONArray.getJSONArray(i).getJSONObject(2).getString("tongue").equalsIgnoreCase("na");
        }
        break;
      }
      // Posted on every tick, even when no frame matched, so movements are checked against the
      // counter before it advances.
      owner.mActivity.runOnUiThread(new MovementTask(this));
      owner.timeCounter += 20;
      // Ticks continue until the counter reaches the last frame's scaled start value. After that the
      // mouth resets and execution falls through to cancel the timer.
      if (owner.timeCounter < Integer.parseInt(localJSONArray.getJSONArray(localJSONArray.length() - 1).getString(0)) * owner.timeScale * 1) {
        return;
      }
      owner.neutralSmile();
    }
    catch (JSONException localJSONException)
    {
      // A missing or malformed frame field is logged and execution falls through to cancel the
      // timer.
      localJSONException.printStackTrace();
    }
    try
    {
      // Reached after the last frame or after a JSONException; a failure to cancel is printed only
      // in debug mode.
      owner.intervalTimer.cancel();
    }
    catch (Exception localException)
    {
      if (CAUtility.isDebugModeOn) {
        localException.printStackTrace();
      }
    }
  }
}
