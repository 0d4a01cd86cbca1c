package com.SyleNex.practice.speaknlearn;

import android.app.Activity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.tasks.CAFragment;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renders the avatar's face as stacked views. avatarNumber selects which of the two view sets
 * (plain names or names ending in 2) is driven; methods only handle 1 and 2.
 */
public class CAFragmentAvatar extends CAFragment {
    public Activity mActivity;
    public Timer intervalTimer;

    public RelativeLayout hairLayers;
    public RelativeLayout faceElements;
    public ImageView hairBG;
    public ImageView openLips;
    public ImageView bottomTeeth;
    public ImageView topTeeth;
    public ImageView smileLips;
    public ImageView leftEye;
    public ImageView rightEye;
    public FrameLayout faceContainer2;
    public FrameLayout smileLipsContainer;
    public FrameLayout openLipContainer;
    public FrameLayout hairLayers2;
    public FrameLayout aboveHairContainer;
    public ImageView hairBG2;
    public FrameLayout faceElements2;
    public ImageView faceCutOutTop;

    public FrameLayout chinContainer2;
    public ImageView openLips2;
    public ImageView bottomTeeth2;
    public ImageView topTeeth2;
    public ImageView smileLips2;
    public ImageView leftEye2;
    public ImageView rightEye2;
    public float density_global;
    public float image_width;
    public int avatarNumber = 2;
    public JSONObject imageDataObject = new JSONObject();
    public JSONObject animationDataObject = new JSONObject();
    public JSONArray expressionMappings;
    public int timeCounter = 0;
    public JSONObject extraDataObject = new JSONObject();
    public ActivityListener activityListener;

    /**
     * The host activity implements this; onAttach leaves activityListener null when it does not.
     */
    public interface ActivityListener {

        void playButtonEnable(boolean isPlay);
    }

    /**
     * Moves face, cut-out, hair and eyes upward over time ms. It touches views directly, so it
     * must run on the UI thread. For avatarNumber values other than 1 or 2 the first view set is
     * used and the eye margins are left unchanged.
     */
    public void lookUp(int time){
        System.out.println("typearr look up function called");
        View faceView = this.faceElements;
        View cutOutView = this.faceCutOutTop;
        View hairView = this.hairLayers;
        View leftView = this.leftEye;
        View rightView = this.rightEye;
        View hairBgView = this.hairBG;
        if(avatarNumber == 2){
            hairBgView = this.hairBG2;
            faceView = this.faceElements2;
            cutOutView = this.faceContainer2;
            hairView = this.hairLayers2;
            leftView = this.leftEye2;
            rightView = this.rightEye2;
        }
        final View view = faceView;
        final View cutView = cutOutView;
        final View hairLayer = hairView;
        final View leftEyeeView = leftView;
        final View rightEyeView = rightView;
        final View hairBackgroundView = hairBgView;
        // Fallback offsets in dp scaled to px, e.g. density 2 gives -10 px. Only a missing key
        // falls back; a non-numeric string throws NumberFormatException out of the method. If only
        // hairLayer_translateY is missing, the parsed allLayer value is kept.
        float allLayerY = -5*density_global;
        float hairLayerY = -4*density_global;
        float leftEyeLayerY = -2*density_global;
        float rightEyeLayerY = -2*density_global;
        try {
            JSONObject lookUpDataObject = animationDataObject.getJSONObject("lookUp");
            allLayerY = density_global * Float.parseFloat(lookUpDataObject.getString("allLayer_translateY"));
            hairLayerY = density_global * Float.parseFloat(lookUpDataObject.getString("hairLayer_translateY"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        view.clearAnimation();
        // Deltas are relative to the current position, so -getX() and allLayerY - getY() land the
        // view at x = 0, y = allLayerY in its parent, whatever offset it had before.
        final TranslateAnimation translateAnimation = new TranslateAnim(0, 0 - view.getX(), 0, allLayerY - view.getY());
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(time);
        final float finalAllLayerY1 = allLayerY;
        final float finalHairLayerY1 = hairLayerY;
        // Only this listener commits the end state for every moved view. It relies on the other
        // animations sharing the same duration, so they finish together.
        translateAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation is cleared before the margins are set. Otherwise the filled-after
                // translation would stack on the new margin and shift the view twice.
                view.clearAnimation();
                FrameLayout.LayoutParams viewLayoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                viewLayoutParams.topMargin = (int) finalAllLayerY1;
                viewLayoutParams.leftMargin = 0;
                view.setLayoutParams(viewLayoutParams);

                cutView.clearAnimation();
                FrameLayout.LayoutParams cutViewLayoutParams = (FrameLayout.LayoutParams) cutView.getLayoutParams();
                cutViewLayoutParams.topMargin = (int) finalAllLayerY1;
                cutViewLayoutParams.leftMargin = 0;
                cutView.setLayoutParams(cutViewLayoutParams);

                if(avatarNumber == 2){
                    chinContainer2.clearAnimation();
                    FrameLayout.LayoutParams chinViewLayoutParams = (FrameLayout.LayoutParams) chinContainer2.getLayoutParams();
                    chinViewLayoutParams.topMargin = (int) finalAllLayerY1;
                    chinViewLayoutParams.leftMargin = 0;
                    chinContainer2.setLayoutParams(chinViewLayoutParams);
                }

                hairLayer.clearAnimation();
                FrameLayout.LayoutParams hairViewLayoutParams = (FrameLayout.LayoutParams) hairLayer.getLayoutParams();
                hairViewLayoutParams.topMargin = (int) finalHairLayerY1;
                hairViewLayoutParams.leftMargin = 0;
                hairLayer.setLayoutParams(hairViewLayoutParams);

                if(avatarNumber == 1) {
                    hairBackgroundView.clearAnimation();
                    FrameLayout.LayoutParams hairBGViewLayoutParams = (FrameLayout.LayoutParams) hairBackgroundView.getLayoutParams();
                    hairBGViewLayoutParams.topMargin = (int) (-2 * density_global);
                    hairBGViewLayoutParams.leftMargin = 0;
                    hairBackgroundView.setLayoutParams(hairBGViewLayoutParams);
                }

                // Eye positions are given on a 400-unit-wide reference. For example, image_width
                // 200 at density 2 gives scale 1, so avatar 1's left eye sits at 162, 153 px.
                float scale = (image_width * density_global) / 400;
                leftEyeeView.clearAnimation();
                FrameLayout.LayoutParams leftEyeViewLayoutParams = (FrameLayout.LayoutParams) leftEyeeView.getLayoutParams();
                if (avatarNumber == 1) {
                    leftEyeViewLayoutParams.topMargin = (int) (153 * scale);
                    leftEyeViewLayoutParams.leftMargin = (int) (162 * scale);
                } else if (avatarNumber == 2) {
                    // Default left and top are percentages that map back to about 316 and 298
                    // units below. For example, with max size 400, left = 79 and 79 * 400 / 100 =
                    // 316, then halved to 158 before scaling.
                    float left = 31600 / getMaxImageSize(CAFragmentAvatar.this);
                    float top = 29800 / getMaxImageSize(CAFragmentAvatar.this);
                    float finalLeftEyeLayerY1 = -2;
                    try {
                        finalLeftEyeLayerY1 = density_global * Float.parseFloat(animationDataObject.getJSONObject("lookUp").getString("leftEyeLayer_translateY"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        left = (float) imageDataObject.getJSONObject("leftEye").getDouble("left");
                        top = (float) imageDataObject.getJSONObject("leftEye").getDouble("top");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The look-up offset is added before halving, so only half of it reaches the
                    // margin.
                    leftEyeViewLayoutParams.topMargin = (int) (0.5f * (finalLeftEyeLayerY1 + ((top * getMaxImageSize(CAFragmentAvatar.this)) / 100)) * scale);
                    leftEyeViewLayoutParams.leftMargin = (int) (0.5f * ((left * getMaxImageSize(CAFragmentAvatar.this)) / 100) * scale);
                }
                leftEyeeView.setLayoutParams(leftEyeViewLayoutParams);

                rightEyeView.clearAnimation();
                FrameLayout.LayoutParams rightEyeViewLayoutParams = (FrameLayout.LayoutParams) rightEyeView.getLayoutParams();
                if (avatarNumber == 1) {
                    rightEyeViewLayoutParams.topMargin = (int) (152 * scale);
                    rightEyeViewLayoutParams.leftMargin = (int) (208.5f * scale);
                } else if (avatarNumber == 2) {
                    float left = 42000 / getMaxImageSize(CAFragmentAvatar.this);
                    float top = 29500 / getMaxImageSize(CAFragmentAvatar.this);
                    float finalRightEyeLayerY1 = -2 * density_global;
                    try {
                        finalRightEyeLayerY1 = density_global * Float.parseFloat(animationDataObject.getJSONObject("lookUp").getString("rightEyeLayer_translateY"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        left = (float) imageDataObject.getJSONObject("rightEye").getDouble("left");
                        top = (float) imageDataObject.getJSONObject("rightEye").getDouble("top");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    rightEyeViewLayoutParams.topMargin = (int) (0.5f * (finalRightEyeLayerY1 + ((top * getMaxImageSize(CAFragmentAvatar.this)) / 100)) * scale);
                    rightEyeViewLayoutParams.leftMargin = (int) (0.5f * ((left * getMaxImageSize(CAFragmentAvatar.this)) / 100) * scale);
                }
                rightEyeView.setLayoutParams(rightEyeViewLayoutParams);
            }
        });
        view.startAnimation(translateAnimation);
        // The cut-out uses its own getX/getY, so it reaches the same target even if it started
        // elsewhere.
        final TranslateAnimation translateAnimation2 = new TranslateAnim(0, 0 - cutView.getX(), 0, allLayerY - cutView.getY());
        translateAnimation2.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation2.setFillAfter(true);
        translateAnimation2.setDuration(time);
        cutView.startAnimation(translateAnimation2);

        if(avatarNumber == 2){
            final TranslateAnimation translateAnimation4 = new TranslateAnim(0, 0-chinContainer2.getX(), 0, allLayerY - chinContainer2.getY());
            translateAnimation4.setInterpolator(new AccelerateDecelerateInterpolator());
            translateAnimation4.setFillAfter(true);
            translateAnimation4.setDuration(time);
            chinContainer2.startAnimation(translateAnimation4);
        }

        final TranslateAnimation translateAnimation1 = new TranslateAnim(0, 0-hairLayer.getX(), 0, allLayerY - hairLayer.getY());
        translateAnimation1.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation1.setFillAfter(true);
        translateAnimation1.setDuration(time);
        hairLayer.startAnimation(translateAnimation1);
        if(avatarNumber == 1) {
            // The avatar 1 hair background animates to -5 dp, while its end margin in the listener
            // is -2 dp.
            final TranslateAnimation translateAnimationbg = new TranslateAnim(0, 0 - hairBackgroundView.getX(), 0, (-5 * density_global) - hairBackgroundView.getY());
            translateAnimationbg.setFillAfter(true);
            translateAnimationbg.setDuration(time);
            hairBackgroundView.startAnimation(translateAnimationbg);
        }
        try {
            JSONObject lookUpDataObject = animationDataObject.getJSONObject("lookUp");
            leftEyeLayerY = density_global * Float.parseFloat(lookUpDataObject.getString("leftEyeLayer_translateY"));
            rightEyeLayerY = density_global * Float.parseFloat(lookUpDataObject.getString("rightEyeLayer_translateY"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The eyes move by a plain relative delta of the look-up offset, not to an absolute
        // target; their final place comes from the margins in the listener.
        final TranslateAnimation translateAnimationLeftEye = new TranslateAnim(0, 0, 0, leftEyeLayerY);
        translateAnimationLeftEye.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimationLeftEye.setFillAfter(true);
        translateAnimationLeftEye.setDuration(time);
        leftEyeeView.startAnimation(translateAnimationLeftEye);
        final TranslateAnimation translateAnimationRightEye = new TranslateAnim(0, 0, 0, rightEyeLayerY);
        translateAnimationRightEye.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimationRightEye.setFillAfter(true);
        translateAnimationRightEye.setDuration(time);
        rightEyeView.startAnimation(translateAnimationRightEye);


        rotateFlocks();
    }

    public void lowerdownLowerTeeth(){
        // Posts to the UI thread so this can be called from any thread; mActivity must be set.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(avatarNumber == 1) {
                    bottomTeeth.setVisibility(View.GONE);
                }else if(avatarNumber ==2){
                    bottomTeeth2.setVisibility(View.GONE);
                }
            }
        });
    }


    public void neutralSmile(){

        // Swaps whatever mouth shape is shown for the smile; the open-lip view is hidden
        // afterwards.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view, smile;
                view = openLips;
                smile = smileLips;
                if(avatarNumber ==2 ){
                    view = openLips2;smile = smileLips2;
                    // Without braces only the open-lip choice depends on loaded data; smile
                    // becomes smileLipsContainer for avatar 2 regardless.
                    if(isDataLoaded(CAFragmentAvatar.this))
                        view = openLipContainer;
                    smile = smileLipsContainer;
                }

                clearMouthShapes();
                smile.setVisibility(View.VISIBLE);
                // These defaults stay in place when the neutralSmile scale keys are missing.
                float scaleX = 0.9f,scaleY=1.05f;
                try {
                    scaleX = Float.parseFloat(animationDataObject.getJSONObject("neutralSmile").getJSONObject("scale").getString("x"));
                    scaleY = Float.parseFloat(animationDataObject.getJSONObject("neutralSmile").getJSONObject("scale").getString("y"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                float scalePivotX = .5f,scalePivotY = .5f;
                try {
                    scalePivotX = Float.parseFloat(animationDataObject.getJSONObject("neutralSmile").getJSONObject("scale_pivot").getString("x"));
                    scalePivotY = Float.parseFloat(animationDataObject.getJSONObject("neutralSmile").getJSONObject("scale_pivot").getString("y"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                smile.setPivotX(scalePivotX);
                smile.setPivotY(scalePivotY);
                smile.setScaleX(scaleX);
                smile.setScaleY(scaleY);
                if(avatarNumber == 1) {
                    smile.setTranslationX(0.05f * density_global);
                }else if(avatarNumber == 2){
                    // The shift is width * (1 - scaleX) * pivot. For example, width 100, scaleX
                    // 0.9 and pivot 0.5 give a 5 px shift; scaleY 1.05 gives a negative shift.
                    smile.setTranslationX(smile.getWidth() * (1-scaleX) * scalePivotX);
                    smile.setTranslationY(smile.getHeight() * (1-scaleY) * scalePivotY);
                }
                view.clearAnimation();
                view.setVisibility(View.GONE);
                hideAssestsOnOpenLips();
            }
        });
    }

    public void normalLowerTeeth(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(avatarNumber == 1) {
                    bottomTeeth.setVisibility(View.VISIBLE);
                }else if (avatarNumber == 2){
                    bottomTeeth2.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    public void normalUpperTeeth(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(avatarNumber == 1) {
                    topTeeth.setVisibility(View.VISIBLE);
                }else if (avatarNumber == 2){
                    topTeeth2.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement ActivityListener is allowed; the cast failure is
        // swallowed.
        try{
            this.activityListener = (ActivityListener) activity;
        } catch (ClassCastException e){
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
        }
    }
    /**
     * Starts lip sync from expression group startFrom.
     */
    public void onAudioPlaying(int startFrom) {
        System.out.println("rotation value"+ density_global);
        neutralSmile();
        try {
            // Clears isCompleted from every entry of the group so each starts unflagged. Any
            // failure, such as a bad index or null mappings, skips the reset but the timer still
            // starts.
            JSONArray mappingArray = expressionMappings.getJSONArray(startFrom);
            for(int i = mappingArray.length()-1;i>=0;i--){

                if(mappingArray.getJSONObject(i).has("isCompleted")){
                    mappingArray.getJSONObject(i).remove("isCompleted");
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
        timeCounter = 0;
        // Cancels the previous timer first so that only one lip-sync task ever ticks.
        if(intervalTimer!=null)
            intervalTimer.cancel();
        intervalTimer = new Timer();
        LipSyncTask lipSyncTask = new LipSyncTask(this,startFrom);
        // Runs immediately, then every 20 ms, which is 50 ticks per second on the Timer's own
        // background thread.
        intervalTimer.schedule(lipSyncTask, 0, 20);
    }



}
