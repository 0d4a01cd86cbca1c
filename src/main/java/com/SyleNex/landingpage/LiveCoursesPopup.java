/*
 * Picks a stored live course popup and opens it as TeacherChatHeadType2Activity, passing the popup
 * JSON and its view counters. The stored counters are raised by one before the launch.
 * checkForCOursePopup picks a random row, while showPopup takes a given row. The constructor keeps
 * the screen width and height in dp, each worked out as pixels divided by density.
 */
package com.SyleNex.landingpage;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.LiveCoursesDB;
import com.SyleNex.teachers.teacherchathead.TeacherChatHeadType2Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveCoursesPopup {

  public Activity activity;

  public float screenHeightDp = 0;
  public float density = 0;
  public float screenWidthDp = 0;
  public boolean isTypeActivityVisible = false;
  /**
   * A value of -1 means no course has been loaded yet, and showPopup overwrites these fields with
   * the chosen row's values.
   */
  public int maxCountDaily = -1;
  public int maxCountOverall = -1;
  public int showCountDaily = -1;
  public int showCountOverall = -1;
  public String popupId = "";



  //General parameters
  public View anchorView;

  public LiveCoursesPopup(Activity activity, View popupView, View anchorView) {
    this.activity = activity;
    this.anchorView = anchorView;

    //For Screen Height
    Display display = activity.getWindowManager().getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);

    density  = this.activity.getResources().getDisplayMetrics().density;
    // For example, 1080 by 2160 pixels at density 3.0 gives 360 by 720 dp.
    screenHeightDp = outMetrics.heightPixels / density;
    screenWidthDp = outMetrics.widthPixels / density;
  }

  public void checkForCOursePopup() {

    Log.d("LWLTTPre", "checkForCOursePopup");
    // getRandomPopup can return null, in which case showPopup returns without doing anything.
    LiveCoursesDB livObj = LiveCoursesDB.getRandomPopup(null);


    showPopup(livObj);
  }

  public void showPopup(LiveCoursesDB livObj) {

    LiveCoursesDB lcdObject;

    JSONObject jsonData = new JSONObject();

    if (livObj != null) {
      Log.d("LWLTTPre", "livObj val is " + livObj );
      lcdObject = livObj;
      String popupData = lcdObject.popupData;
      try {
        // Unparseable popupData leaves jsonData empty, so the length check below skips both the
        // launch and the counter update.
        jsonData = new JSONObject(popupData);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      maxCountDaily = lcdObject.maxCountDaily;
      maxCountOverall = lcdObject.maxCountOverall;
      showCountDaily = lcdObject.showCountDaily;
      showCountOverall = lcdObject.showCountOverall;
      popupId = lcdObject.id;

    } else {
      Log.d("LWLTTPre", "livObj is " + livObj );
      return;
    }

    Log.d("LWLTTPre", "Just before calling ");

    final Intent intent = new Intent(activity, TeacherChatHeadType2Activity.class);
    intent.putExtra("id", popupId);


    // Only a course with non-empty popup JSON is launched, and isTypeActivityVisible is set before
    // the activity actually starts.
    if (jsonData.length() > 0) {
      Log.d("LWLTTPre", "getWebinar return is " + jsonData );
      intent.putExtra("popupData", jsonData.toString());
      intent.putExtra("maxCountDaily", maxCountDaily);
      intent.putExtra("showCountDaily", showCountDaily);
      intent.putExtra("maxCountOverall", maxCountOverall);
      intent.putExtra("showCountOverall", showCountOverall);
      isTypeActivityVisible = true;
      // Counted here: getAllLiveTasks offers an event only under its daily and overall caps.
      LiveCoursesDB.updateViewCounters(null, popupId, showCountDaily + 1, showCountOverall + 1);
      // When CAUtility.isLollipop is true, the launch is queued on the decor view, then waits
      // another 2000 ms and uses a shared-element transition from anchorView named coursePopup.
      // Otherwise the activity starts at once with no animation.
      if(CAUtility.isLollipop()) {
        activity.getWindow().getDecorView().post(new Runnable() {
          @Override
          public void run() {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {
                ActivityOptions options =
                        ActivityOptions.makeSceneTransitionAnimation(activity, anchorView, "coursePopup");
                activity.startActivity(intent, options.toBundle());
              }
            }, 2000);
          }
        });
      } else {
        activity.startActivity(intent);
      }
    }

  }

}
