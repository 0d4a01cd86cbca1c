package com.SyleNex.practice.speaknlearn;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.SyleNex.tasks.CAFragment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CAFragmentAvatar extends CAFragment {
    public Activity mActivity;
    public JSONArray expressionMappings;
    /**
     * A value of 1 selects the first view set and 2 the "2" suffixed views. The default is 2.
     */
    public int avatarNumber = 2;
    public ImageView faceBase, topTeeth, rightBrow, faceBase2, topTeeth2, rightBrow2, faceCutOutTop, hairBG, hairBG2;
    public RelativeLayout faceElements, hairLayers;
    public FrameLayout faceElements2, faceContainer2, hairLayers2;


    /**
     * This is the current head tilt in degrees, 0 when upright. rotateCenter reads it and then
     * resets it.
     */
    public float rotation_center = 0;
    /**
     * This is set by rightBrowRaise and cleared by rightBrowDown.
     */
    public boolean isrightBrowRaise = false;

    public JSONObject animationDataObject = new JSONObject();

    //dynamic animation timer stuff
    public Timer intervalTimer;
    public HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    public ArrayList<HashMap<String, Bitmap>> bitmapCacheList = new ArrayList<HashMap<String, Bitmap>>();
    /**
     * In the rotate methods this only chooses between two branches that both pick faceElements2.
     */
    public boolean dataLoaded = false;


    /**
     * This releases the bitmaps and stops the timer when the view goes away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (bitmapCache != null) {
            for (Map.Entry<String, Bitmap> entry : bitmapCache.entrySet()) {
                Bitmap bmp = entry.getValue();
                // Recycling an already-recycled bitmap is skipped.
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            // Once this is null, later code must not read bitmapCache.
            bitmapCache = null;
        }
        // Unlike bitmapCache, bitmapCacheList is not null-checked, so it must still be set when
        // the view is destroyed.
        for (int i = 0; i<bitmapCacheList.size(); i++) {
            if (bitmapCacheList.get(i) != null) {
                for (Map.Entry<String, Bitmap> entry : bitmapCacheList.get(i).entrySet()) {
                    Bitmap bmp = entry.getValue();
                    if (bmp != null && !bmp.isRecycled()) {
                        bmp.recycle();
                    }
                }
            }
        }
        bitmapCacheList = null;
        System.gc();
        Runtime.getRuntime().gc();
        // Cancelling stops any scheduled animation tasks from running against views that no longer
        // exist.
        if (intervalTimer != null) {
            intervalTimer.cancel();
        }
    }

    /**
     * plays custom audio
     * @param bitNo: bit number of audio to be played starting from 1
     */
    public void playCustomAudio(int bitNo) {
        //a new audio starts, so stop old random movements
        stopRandomMovement();

        try {
            //index of expressionMapping array will be bitNo - 1
            //clear isCompleted flags that earlier playbacks may have left
            JSONArray currentExpressionMapping = expressionMappings.getJSONArray(bitNo - 1);
            // Removing a key does not shift array positions, so every entry is visited once.
            for (int i = currentExpressionMapping.length() - 1; i >= 0; i--) {
                if (currentExpressionMapping.getJSONObject(i).has("isCompleted")) {
                    currentExpressionMapping.getJSONObject(i).remove("isCompleted");
                }
            }
        } catch (JSONException e) {
        }

        //index of expressionMapping array will be bitNo - 1
        final int index = bitNo - 1;

        // index is zero-based here, so bitNo 3 starts the mapping at index 2.
        onAudioPlaying(index);  //start animation
    }


    /**
     * hides the top teeth of the current avatar
     */
    public void raiseUpperTeeth() {
        // View visibility must change on the UI thread, so this is posted there and the method can
        // be called from a timer thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If avatarNumber is neither 1 nor 2, nothing is hidden. The same holds for the
                // brow animations below.
                if(avatarNumber == 1)
                    topTeeth.setVisibility(View.GONE);
                else if(avatarNumber == 2)
                    topTeeth2.setVisibility(View.GONE);
            }
        });
    }

    //rotate right eye brow back down from its raised position\\
    //duration = duration for animation to complete\\
    public void rightBrowDown(int duration){
        float rotate_x = 0;
        float rotate_y = 0.5f;
        float degrees = -7f;
        // Each value is read in turn. If a later key is missing, the values already parsed stay
        // and the rest keep their defaults. A non-numeric string throws NumberFormatException,
        // which this catch does not handle.
        try {
            rotate_x = Float.parseFloat(animationDataObject.getJSONObject("rightBrow").getJSONObject("rotate").getString("x"));
            rotate_y = Float.parseFloat(animationDataObject.getJSONObject("rightBrow").getJSONObject("rotate").getString("y"));
            degrees = Float.parseFloat(animationDataObject.getJSONObject("rightBrow").getJSONObject("rotate").getString("degree"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With animation data present, this reverses rightBrowRaise by using the same "degree"
        // value as the start angle.
        RotateAnimation rotAnimation = new RotateAnimation(degrees, 0, RotateAnimation.RELATIVE_TO_SELF, rotate_x, RotateAnimation.RELATIVE_TO_SELF, rotate_y);
        rotAnimation.setDuration(duration);
        // fillAfter keeps the brow at its end angle after the animation finishes. RotateAnimation
        // moves only the drawing, not the view's rotation property.
        rotAnimation.setFillAfter(true);
        if(avatarNumber == 1){
            rightBrow.startAnimation(rotAnimation);
        }else if(avatarNumber ==2){
            rightBrow2.startAnimation(rotAnimation);
        }
        isrightBrowRaise = false;
    }

    public void rightBrowRaise(int duration) {
        float rotate_x = 0;
        float rotate_y = 0.5f;
        float degrees = 7f;
        try {
            rotate_x = Float.parseFloat(animationDataObject.getJSONObject("rightBrow").getJSONObject("rotate").getString("x"));
            rotate_y = Float.parseFloat(animationDataObject.getJSONObject("rightBrow").getJSONObject("rotate").getString("y"));
            degrees = Float.parseFloat(animationDataObject.getJSONObject("rightBrow").getJSONObject("rotate").getString("degree"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The pivot x and y are fractions of the brow's own size. The defaults 0 and 0.5 put it at
        // the middle of the left edge.
        RotateAnimation rotAnimation = new RotateAnimation(0, degrees, RotateAnimation.RELATIVE_TO_SELF, rotate_x, RotateAnimation.RELATIVE_TO_SELF, rotate_y);
        rotAnimation.setDuration(duration);
        rotAnimation.setFillAfter(true);

        if(avatarNumber == 1) {
            rightBrow.startAnimation(rotAnimation);
        }else if(avatarNumber == 2){
            rightBrow2.startAnimation(rotAnimation);
        }
        isrightBrowRaise = true;
    }

    /**
     * Animates every face layer from the last recorded tilt back to upright.
     */
    public void rotateCenter(int duration) {

        View face = faceElements;
        View faceFrame = faceCutOutTop;
        View hair = hairLayers;
        View hairb = hairBG;
        View head = faceBase;
        if(avatarNumber == 2){
            // Inside this branch avatarNumber is 2, so face is faceElements2 whether or not data
            // is loaded.
            if(dataLoaded){
                face = faceElements2;
            }else{
                face = avatarNumber == 1 ? faceElements : faceElements2;
            }
            faceFrame = faceContainer2;
            hair = hairLayers2;
            hairb = hairBG2;
            head = faceBase2;
        }
        face.clearAnimation();
        System.out.println("rotation value" + face.getRotation());
        // rotation_center holds the tilt left by the last rotateLeft or rotateRight, so the layers
        // swing back from that angle to 0. For example, after rotateLeft with defaults this runs
        // from -3 to 0.
        RotateAnimation rotAnimation = new RotateAnimation(rotation_center, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        rotAnimation.setDuration(duration);
        rotAnimation.setFillAfter(true);
        face.startAnimation(rotAnimation);

        RotateAnimation rotAnimationhair = new RotateAnimation(rotation_center, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotAnimationhair.setInterpolator(new AccelerateDecelerateInterpolator());
        rotAnimationhair.setDuration(duration);
        rotAnimationhair.setFillAfter(true);
        hair.startAnimation(rotAnimationhair);

        // The hair background starts from half the tilt, so -3 becomes -1.5. That matches the
        // default hairLayer_degree that rotateLeft applies.
        RotateAnimation hairBg = new RotateAnimation(rotation_center / 2, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        hairBg.setInterpolator(new AccelerateDecelerateInterpolator());
        hairBg.setDuration(duration);
        hairBg.setFillAfter(true);
        hairb.startAnimation(hairBg);
        head.clearAnimation();
        RotateAnimation faceRotate = new RotateAnimation(rotation_center , 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        faceRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        faceRotate.setDuration(duration);
        faceRotate.setFillAfter(true);
        head.startAnimation(faceRotate);
        faceFrame.clearAnimation();
        RotateAnimation faceFrameRotate = new RotateAnimation(rotation_center , 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        faceFrameRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        faceFrameRotate.setDuration(duration);
        faceFrameRotate.setFillAfter(true);
        faceFrame.startAnimation(faceFrameRotate);
        rotateFlocks();
        // This resets to 0 so a second rotateCenter starts from upright.
        rotation_center = 0;

    }


    /**
     * Tilts all face layers left by 3 degrees, and the hair background by 1.5, unless the
     * "rotateLeft" animation data gives other values. duration is in milliseconds.
     */
    public void rotateLeft(int duration) {
        System.out.println("typearr rotate left function called");
        View face = faceElements;
        View faceFrame = faceCutOutTop;
        View hair = hairLayers;
        View hairb = hairBG;
        View head = faceBase;
        // Only avatar 2 has its own view set. Any other avatarNumber falls back to the avatar 1
        // views.
        if(avatarNumber == 2){
            if(dataLoaded){
                face = faceElements2;
            }else{
                face = avatarNumber == 1 ? faceElements : faceElements2;
            }

            faceFrame = faceContainer2;
            hair = hairLayers2;
            hairb = hairBG2;
            head = faceBase2;
        }
        float allLayer_degree = -3.0f;    //default value
        float hairLayer_degree = -1.5f;
        try {

            allLayer_degree = Float.parseFloat(animationDataObject.getJSONObject("rotateLeft").getString("allLayer_degree"));
            hairLayer_degree = Float.parseFloat(animationDataObject.getJSONObject("rotateLeft").getString("hairLayer_degree"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This drops the pose held by fillAfter from any earlier rotation before the new one
        // starts from 0.
        face.clearAnimation();

        // A pivot of 0.5, 0.5 relative to self turns each layer about its own centre.
        RotateAnimation rotAnimation = new RotateAnimation(0, allLayer_degree, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        rotAnimation.setDuration(duration);
        rotAnimation.setFillAfter(true);
        face.startAnimation(rotAnimation);

        RotateAnimation rotAnimationhair = new RotateAnimation(0, allLayer_degree, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotAnimationhair.setInterpolator(new AccelerateDecelerateInterpolator());
        rotAnimationhair.setDuration(duration);
        rotAnimationhair.setFillAfter(true);
        hair.startAnimation(rotAnimationhair);

        RotateAnimation hairBg = new RotateAnimation(0, hairLayer_degree, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        hairBg.setInterpolator(new AccelerateDecelerateInterpolator());
        hairBg.setDuration(duration);
        hairBg.setFillAfter(true);
        hairb.startAnimation(hairBg);

        head.clearAnimation();
        RotateAnimation faceRotate = new RotateAnimation(0, allLayer_degree, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        faceRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        faceRotate.setDuration(duration);
        faceRotate.setFillAfter(true);
        head.startAnimation(faceRotate);

        faceFrame.clearAnimation();
        RotateAnimation faceFrameRotate = new RotateAnimation(0, allLayer_degree, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        faceFrameRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        faceFrameRotate.setDuration(duration);
        faceFrameRotate.setFillAfter(true);
        faceFrame.startAnimation(faceFrameRotate);

        // This records the tilt so rotateCenter can animate back from it.
        rotation_center = allLayer_degree;
        rotateFlocks();
    }

    //rotates all face elements to the right, by 3 degree unless the animation data says otherwise\\
    //duration is the time for rotation to complete
    public void rotateRight(int duration) {
        System.out.println("typearr rotateRight function called");
        View face = faceElements;
        View faceFrame = faceCutOutTop;
        View hair = hairLayers;
        View hairb = hairBG;
        View head = faceBase;
        if(avatarNumber == 2){
            if(dataLoaded){
                face = faceElements2;
            }else{
                face = avatarNumber == 1 ? faceElements : faceElements2;
            }
            faceFrame = faceContainer2;
            hair = hairLayers2;
            hairb = hairBG2;
            head = faceBase2;
        }
        float allLayerDegree = 3;
        float hairLayerDegree = 1.5f;
        try {
            allLayerDegree = Float.parseFloat(animationDataObject.getJSONObject("rotateRight").getString("allLayer_degree"));
            hairLayerDegree = Float.parseFloat(animationDataObject.getJSONObject("rotateRight").getString("hairLayer_degree"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        face.clearAnimation();

        RotateAnimation rotAnimation = new RotateAnimation(0, allLayerDegree, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        rotAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        rotAnimation.setDuration(duration);
        rotAnimation.setFillAfter(true);
        face.startAnimation(rotAnimation);

        RotateAnimation hairRotate = new RotateAnimation(0, allLayerDegree, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        hairRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        hairRotate.setDuration(duration);
        hairRotate.setFillAfter(true);
        hair.startAnimation(hairRotate);

        RotateAnimation hairBg = new RotateAnimation(0, hairLayerDegree, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        hairBg.setInterpolator(new AccelerateDecelerateInterpolator());
        hairBg.setDuration(duration);
        hairBg.setFillAfter(true);
        hairb.startAnimation(hairBg);

        head.clearAnimation();
        RotateAnimation faceRotate = new RotateAnimation(0, allLayerDegree, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        faceRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        faceRotate.setDuration(duration);
        faceRotate.setFillAfter(true);
        head.startAnimation(faceRotate);
        faceFrame.clearAnimation();
        RotateAnimation faceframeRotate = new RotateAnimation(0, allLayerDegree, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        faceframeRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        faceframeRotate.setDuration(duration);
        faceframeRotate.setFillAfter(true);
        faceFrame.startAnimation(faceframeRotate);
        System.out.println("typearr rotate right function ended");
        rotation_center = allLayerDegree;
    }


}
