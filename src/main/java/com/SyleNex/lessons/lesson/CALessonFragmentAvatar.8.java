package com.SyleNex.lessons.lesson;

import android.app.Activity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.SyleNex.tasks.CAFragment;
import java.util.ArrayList;
import java.util.Timer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives a layered avatar's head tilts, brow moves and teeth. layoutType 1 animates the unsuffixed
 * views and layoutType 2 the views ending in 2; any other value animates no views.
 */
public class CALessonFragmentAvatar extends CAFragment {

    // avatar views
    public ImageView topTeeth,rightBrow,hairBG,faceBase,faceCutOutTop;
    public ImageView topTeeth2,rightBrow2,hairBG2,faceBase2;
    public RelativeLayout hairLayers, faceElements;
    public FrameLayout hairLayers2,faceContainer2, faceElements2;
    /**
     * Tilt in degrees left by the last rotateLeft or rotateRight, for example -3 after a default
     * left turn. rotateCenter starts from it and resets it to 0.
     */
    public float rotation_center=0;
    public boolean isrightBrowRaise = false;
    public JSONObject animationDataObject = new JSONObject();
    public Activity mActivity;
    public ArrayList<Integer> flocks = new ArrayList<Integer>();
    /**
     * Cancelled when the view is destroyed so its tasks stop running against the torn-down avatar
     * views.
     */
    public Timer intervalTimer;

    public boolean hasCustomAvatar = false;
    /**
     * Defaults to the second layout, so the views ending in 2 are the ones animated unless this is
     * changed.
     */
    public int layoutType = 2;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(intervalTimer != null) {
            intervalTimer.cancel();
        }
    }

    public void raiseUpperTeeth(){
        // View changes are posted to the UI thread so this can be called from any thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Chooses by avatar version, not by layoutType. Versions other than 1 and 2 leave
                // the teeth unchanged.
                if(getAvatarVersion(CALessonFragmentAvatar.this) == 1){
                    topTeeth.setVisibility(View.GONE);
                }else if(getAvatarVersion(CALessonFragmentAvatar.this) == 2){
                    topTeeth2.setVisibility(View.GONE);
                }
            }
        });
    }

    public void rightBrowDown(int duration){
        float x = 0, y = 0.5f, degree ;
        // Values parsed before a missing key are kept, so only the degree falls back to -7 while x
        // and y may already hold configured values. The default pivot is the left edge at half
        // height.
        try {
            x = Float.parseFloat(animationDataObject.getJSONObject("rightBrow").getJSONObject("rotate").getString("x"));
            y = Float.parseFloat(animationDataObject.getJSONObject("rightBrow").getJSONObject("rotate").getString("y"));
            degree = Float.parseFloat(animationDataObject.getJSONObject("rightBrow").getJSONObject("rotate").getString("degree"));
        } catch (JSONException e) {
            degree = -7;
            e.printStackTrace();
        }
        // Runs from the raised angle back to 0, so it exactly undoes rightBrowRaise only when both
        // read the same degree.
        RotateAnimation rotateAnimation = new RotateAnimation(
                degree,
                0,
                Animation.RELATIVE_TO_SELF, x,
                Animation.RELATIVE_TO_SELF, y
        );
        rotateAnimation.setDuration(duration);
        // Keeps the final angle after the animation ends. Without it the brow would snap back to
        // the layout pose.
        rotateAnimation.setFillAfter(true);
        if(layoutType == 1){
            rightBrow.startAnimation(rotateAnimation);
        }else if(layoutType == 2){
            rightBrow2.startAnimation(rotateAnimation);
        }
        // Set even when layoutType matches no view.
        isrightBrowRaise = false;
    }

    public void rightBrowRaise(int duration){
        float x = 0, y = 0.5f, degree ;
        try {
            x = Float.parseFloat(animationDataObject.getJSONObject("rightBrow").getJSONObject("rotate").getString("x"));
            y = Float.parseFloat(animationDataObject.getJSONObject("rightBrow").getJSONObject("rotate").getString("y"));
            degree = Float.parseFloat(animationDataObject.getJSONObject("rightBrow").getJSONObject("rotate").getString("degree"));
        } catch (JSONException e) {
            // Missing config tilts the brow by 7 degrees about the default pivot, mirroring the -7
            // used by rightBrowDown.
            degree = 7;
            e.printStackTrace();
        }
        RotateAnimation rotateAnimation = new RotateAnimation(
                0,
                degree,
                Animation.RELATIVE_TO_SELF, x,
                Animation.RELATIVE_TO_SELF, y
        );
        rotateAnimation.setDuration(duration);
        rotateAnimation.setFillAfter(true);
        if(layoutType == 1){
            rightBrow.startAnimation(rotateAnimation);
        }else if(layoutType == 2){
            rightBrow2.startAnimation(rotateAnimation);
        }
        isrightBrowRaise = true;
    }


    public void rotateCenter(int duration) {

        // Layout 1 views are the defaults. Layout 2 swaps in its own set, with faceContainer2
        // standing in for faceCutOutTop.
        View faceElementsTemp = faceElements;
        View facecontainer2Temp = faceCutOutTop;
        View hairLayerTemp = hairLayers;
        View hairBGTemp = hairBG;
        View faceBaseTemp = faceBase;
        if(layoutType==2){
            facecontainer2Temp = faceContainer2;
            faceElementsTemp = faceElements2;
            boolean temphead = hasCustomAvatar;
            hairLayerTemp = hairLayers2;
            hairBGTemp = hairBG2;
            faceBaseTemp = faceBase2;
        }

        // Clears the filled tilt left by the previous rotation before starting the return
        // animation from rotation_center.
        faceElementsTemp.clearAnimation();
        System.out.println("rotation value"+faceElementsTemp.getRotation());
        RotateAnimation faceElementsRotate = new RotateAnimation(
                rotation_center,
                0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        faceElementsRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        faceElementsRotate.setDuration(duration);
        faceElementsRotate.setFillAfter(true);
        faceElementsTemp.startAnimation(faceElementsRotate);


        RotateAnimation hairLayerRotate = new RotateAnimation(
                rotation_center,
                0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        hairLayerRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        hairLayerRotate.setDuration(duration);
        hairLayerRotate.setFillAfter(true);
        hairLayerTemp.startAnimation(hairLayerRotate);


        // The background returns from half the tilt. With the default left turn it goes from -1.5
        // to 0, matching the hairLayer_degree fallback of -1.5 and giving less background motion
        // than the face.
        RotateAnimation backGroundRotate = new RotateAnimation(
                rotation_center/2,
                0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        backGroundRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        backGroundRotate.setDuration(duration);
        backGroundRotate.setFillAfter(true);
        hairBGTemp.startAnimation(backGroundRotate);

        // normal face
        faceBaseTemp.clearAnimation();
        RotateAnimation faceBaseRotate = new RotateAnimation(
                rotation_center,
                0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        faceBaseRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        faceBaseRotate.setDuration(duration);
        faceBaseRotate.setFillAfter(true);
        faceBaseTemp.startAnimation(faceBaseRotate);

        // cutout face
        facecontainer2Temp.clearAnimation();
        RotateAnimation cutOutFaceRotate = new RotateAnimation(
                rotation_center,
                0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        cutOutFaceRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        cutOutFaceRotate.setDuration(duration);
        cutOutFaceRotate.setFillAfter(true);
        facecontainer2Temp.startAnimation(cutOutFaceRotate);
        // Called before rotation_center is reset, so rotateFlocks still sees the tilt being
        // undone.
        rotateFlocks();
        rotation_center = 0;
    }


    /**
     * Tilts every layer from upright to allLayer_degree, and the hair background to
     * hairLayer_degree, all about each view's centre.
     */
    public void rotateLeft(int duration) {

        System.out.println("typearr rotate left function called");
        View faceElementsTemp = faceElements;
        View facecontainer2Temp = faceCutOutTop;
        View hairLayerTemp = hairLayers;
        View hairBGTemp = hairBG;
        View faceBaseTemp = faceBase;
        if(layoutType==2){
            facecontainer2Temp = faceContainer2;
            faceElementsTemp = faceElements2;
            boolean temphead = hasCustomAvatar;
            hairLayerTemp = hairLayers2;
            hairBGTemp = hairBG2;
            faceBaseTemp = faceBase2;
        }
        // The -3 default stays in use when the rotateLeft object or its allLayer_degree key is
        // missing.
        float allLayer_degree = -3f;
        float hairLayer_degree;
        try {
            allLayer_degree = Float.parseFloat(animationDataObject.getJSONObject("rotateLeft").getString("allLayer_degree"));
            hairLayer_degree = Float.parseFloat(animationDataObject.getJSONObject("rotateLeft").getString("hairLayer_degree"));
        } catch (JSONException e) {
            // Also used when allLayer_degree parsed but hairLayer_degree is missing, so the two
            // angles can come from different sources.
            hairLayer_degree = -1.5f;
            e.printStackTrace();
        }
        // Each rotation starts from 0, not from the current tilt. After an earlier tilt, clearing
        // drops the held angle and the turn restarts from upright.
        faceElementsTemp.clearAnimation();
        RotateAnimation faceElementsRotate = new RotateAnimation(
                0,
                allLayer_degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        faceElementsRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        faceElementsRotate.setDuration(duration);
        faceElementsRotate.setFillAfter(true);
        faceElementsTemp.startAnimation(faceElementsRotate);


        RotateAnimation hairLayerRotate = new RotateAnimation(
                0,
                allLayer_degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        hairLayerRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        hairLayerRotate.setDuration(duration);
        hairLayerRotate.setFillAfter(true);
        hairLayerTemp.startAnimation(hairLayerRotate);


        RotateAnimation backGroundRotate = new RotateAnimation(
                0,
                hairLayer_degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        backGroundRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        backGroundRotate.setDuration(duration);
        backGroundRotate.setFillAfter(true);
        hairBGTemp.startAnimation(backGroundRotate);

        // normal face
        faceBaseTemp.clearAnimation();
        RotateAnimation faceBaseRotate = new RotateAnimation(
                0,
                allLayer_degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        faceBaseRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        faceBaseRotate.setDuration(duration);
        faceBaseRotate.setFillAfter(true);
        faceBaseTemp.startAnimation(faceBaseRotate);

        // cutout face
        facecontainer2Temp.clearAnimation();
        RotateAnimation cutOutFaceRotate = new RotateAnimation(
                0,
                allLayer_degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        cutOutFaceRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        cutOutFaceRotate.setDuration(duration);
        cutOutFaceRotate.setFillAfter(true);
        facecontainer2Temp.startAnimation(cutOutFaceRotate);

        // Stored before rotateFlocks so it sees the new tilt, and so rotateCenter can animate back
        // from it.
        rotation_center = allLayer_degree;
        rotateFlocks();
    }

    /**
     * Mirrors rotateLeft with positive defaults: 3 degrees for all layers and 1.5 for the hair
     * background.
     */
    public void rotateRight(int duration) {

        System.out.println("typearr rotateRight function called");
        View faceElementsTemp = faceElements;
        View facecontainer2Temp = faceCutOutTop;
        View hairLayerTemp = hairLayers;
        View hairBGTemp = hairBG;
        View faceBaseTemp = faceBase;
        if(layoutType==2){
            facecontainer2Temp = faceContainer2;
            faceElementsTemp = faceElements2;
            boolean temphead = hasCustomAvatar;
            hairLayerTemp = hairLayers2;
            hairBGTemp = hairBG2;
            faceBaseTemp = faceBase2;
        }
        float allLayer_degree = 3f;
        float hairLayer_degree;
        try {
            allLayer_degree = Float.parseFloat(animationDataObject.getJSONObject("rotateRight").getString("allLayer_degree"));
            hairLayer_degree = Float.parseFloat(animationDataObject.getJSONObject("rotateRight").getString("hairLayer_degree"));
        } catch (JSONException e) {
            hairLayer_degree = 1.5f;
            e.printStackTrace();
        }
        faceElementsTemp.clearAnimation();
        RotateAnimation faceElementsRotate = new RotateAnimation(
                0,
                allLayer_degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        faceElementsRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        faceElementsRotate.setDuration(duration);
        faceElementsRotate.setFillAfter(true);
        faceElementsTemp.startAnimation(faceElementsRotate);


        RotateAnimation hairLayerRotate = new RotateAnimation(
                0,
                allLayer_degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        hairLayerRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        hairLayerRotate.setDuration(duration);
        hairLayerRotate.setFillAfter(true);
        hairLayerTemp.startAnimation(hairLayerRotate);


        RotateAnimation backGroundRotate = new RotateAnimation(
                0,
                hairLayer_degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        backGroundRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        backGroundRotate.setDuration(duration);
        backGroundRotate.setFillAfter(true);
        hairBGTemp.startAnimation(backGroundRotate);

        // normal face
        faceBaseTemp.clearAnimation();
        RotateAnimation faceBaseRotate = new RotateAnimation(
                0,
                allLayer_degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        faceBaseRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        faceBaseRotate.setDuration(duration);
        faceBaseRotate.setFillAfter(true);
        faceBaseTemp.startAnimation(faceBaseRotate);

        // cutout face
        facecontainer2Temp.clearAnimation();
        RotateAnimation cutOutFaceRotate = new RotateAnimation(
                0,
                allLayer_degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        cutOutFaceRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        cutOutFaceRotate.setDuration(duration);
        cutOutFaceRotate.setFillAfter(true);
        facecontainer2Temp.startAnimation(cutOutFaceRotate);
        System.out.println("typearr rotate right function ended");
        // Records the tilt so rotateCenter returns from this angle.
        rotation_center = allLayer_degree;
    }

}
