package com.SyleNex.practice.speaknlearn;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.tasks.CAFragment;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment that draws a layered avatar face and shifts its layers to make it glance left or
 * right. Offsets are read from JSON, with built-in defaults.
 */
public class CAFragmentAvatar extends CAFragment {
    public RelativeLayout faceElements;
    public FrameLayout faceElements2;
    public ImageView faceCutOutTop;
    public ImageView rightEye;
    public ImageView leftEye;
    public ImageView hairBG;
    public ImageView rightEye2;
    public ImageView leftEye2;
    public ImageView hairBG2;
    public RelativeLayout hairLayers;
    public FrameLayout hairLayers2;
    public FrameLayout chinContainer2;
    public FrameLayout faceContainer2;
    /**
     * Selects which view set the look methods animate. 2 uses the "2" fields, and any other value
     * uses the plain ones.
     */
    public int avatarNumber = 2;
    /**
     * Pixels per dp. Every offset is multiplied by this, so a value of 0 keeps every layer in
     * place.
     */
    public float density_global;
    /**
     * Width in dp of the avatar art. Together with density_global it sets viewScale.
     */
    public float image_width;
    /**
     * Holds "leftEye" and "rightEye", each with numeric "left" and "top" entries. When an entry is
     * absent, the eye falls back to its default.
     */
    public JSONObject imageDataObject = new JSONObject();
    /**
     * Holds "lookLeft" and "lookRight" objects whose *_translateX entries are dp offsets stored as
     * strings. When one is absent, its default is used.
     */
    public JSONObject animationDataObject = new JSONObject();
    public JSONObject extraDataObject = new JSONObject();

    /**
     * Glances left over duration ms. Face, cut-out, chin and hair layers slide to fixed x offsets
     * with y set to 0, and the eyes shift inside the face.
     */
    public void lookLeft(int duration){
        // avatarNumber 2 picks the "2" views; any other value picks the plain ones. Back hair is
        // handled only for 1, the chin only for 2, and eye margins are rewritten only for 1 or 2.
        final View faceLayer = (avatarNumber == 2) ? faceElements2 : faceElements;
        final View cutOutLayer = (avatarNumber == 2) ? faceContainer2 : faceCutOutTop;
        final View hairLayer = (avatarNumber == 2) ? hairLayers2 : hairLayers;
        final View leftEyeLayer = (avatarNumber == 2) ? leftEye2 : leftEye;
        final View rightEyeLayer = (avatarNumber == 2) ? rightEye2 : rightEye;
        final View hairBackLayer = (avatarNumber == 2) ? hairBG2 : hairBG;
        // These defaults of -5 dp for the face and -4 dp for the hair apply when the JSON lacks
        // lookLeft values.
        float common_moving_value1 = -5 * density_global;
        float common_moving_value2 = -4 * density_global;
        try {
            // Both offsets are strings in dp, scaled here to px. If the lookup fails partway, an
            // offset already read is kept and the rest keep their defaults. A value that is not a
            // number throws NumberFormatException, which this catch does not handle.
            float value = Float.parseFloat(animationDataObject.getJSONObject("lookLeft").getString("allLayer_translateX"));
            common_moving_value1 = value * density_global;
            value = Float.parseFloat(animationDataObject.getJSONObject("lookLeft").getString("hairLayer_translateX"));
            common_moving_value2 = value * density_global;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final float common_moving_value_for_all_layer = common_moving_value1;
        final float common_moving_value_for_hair_layer = common_moving_value2;
        // This drops any filled offset from an earlier look before the new animation starts from
        // the layout position.
        faceLayer.clearAnimation();
        // The delta is measured from the current getX(), so the face ends at x = target whatever
        // pose an earlier look left it in. For example, with density 2 and allLayer_translateX -5,
        // the target is -10; if lookRight left the layer at x = 10, the delta is -20.
        TranslateAnimation anim = new TranslateAnim(0, common_moving_value_for_all_layer - faceLayer.getX(), 0, 0 - faceLayer.getY());
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setFillAfter(true);
        anim.setDuration(duration);
        anim.setAnimationListener(new CAAnimationListener(){
            @Override
            public void onAnimationEnd(Animation animation) {
                faceLayer.clearAnimation();
                // Each layer moved here must sit in a FrameLayout parent. Any other parent makes
                // this cast throw ClassCastException.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) faceLayer.getLayoutParams();
                params.leftMargin = (int) common_moving_value_for_all_layer;
                params.topMargin = 0;
                faceLayer.setLayoutParams(params);

                cutOutLayer.clearAnimation();
                FrameLayout.LayoutParams cutParams =  (FrameLayout.LayoutParams) cutOutLayer.getLayoutParams();
                cutParams.leftMargin = (int) common_moving_value_for_all_layer;
                cutParams.topMargin = 0;
                cutOutLayer.setLayoutParams(cutParams);

                if(avatarNumber == 2){
                    chinContainer2.clearAnimation();
                    FrameLayout.LayoutParams chinContainerParams =  (FrameLayout.LayoutParams) chinContainer2.getLayoutParams();
                    chinContainerParams.leftMargin = (int) common_moving_value_for_all_layer;
                    chinContainerParams.topMargin = 0;
                    chinContainer2.setLayoutParams(chinContainerParams);
                }

                hairLayer.clearAnimation();
                FrameLayout.LayoutParams hairParams =  (FrameLayout.LayoutParams) hairLayer.getLayoutParams();
                hairParams.leftMargin = (int) common_moving_value_for_hair_layer;
                hairParams.topMargin = 0;
                hairLayer.setLayoutParams(hairParams);

                if(avatarNumber == 1) {
                    hairBackLayer.clearAnimation();
                    FrameLayout.LayoutParams backHairParams = (FrameLayout.LayoutParams) hairBackLayer.getLayoutParams();
                    backHairParams.leftMargin = (int) common_moving_value_for_hair_layer;
                    backHairParams.topMargin = 0;
                    hairBackLayer.setLayoutParams(backHairParams);
                }

                // Avatar 1 eye positions are given on a 400-unit-wide art. For example,
                // image_width 200 and density 2 give viewScale 1.0, so the left eye lands at (161,
                // 154) px.
                float viewScale = image_width * density_global / 400f;

                leftEyeLayer.clearAnimation();
                FrameLayout.LayoutParams leftEyeParams = (FrameLayout.LayoutParams)leftEyeLayer.getLayoutParams();
                if(avatarNumber == 1) {
                    leftEyeParams.topMargin = (int) (154 * viewScale);
                    leftEyeParams.leftMargin = (int) (161 * viewScale);
                }else if(avatarNumber == 2){
                    // Fallback percentages used only when imageDataObject has no leftEye entry.
                    float max_margin_from_top = 31400 / getMaxImageSize(CAFragmentAvatar.this);
                    float max_margin_from_left = 29800 / getMaxImageSize(CAFragmentAvatar.this);
                    float moving = -2f * density_global;
                    try {
                        float value = Float.parseFloat(animationDataObject.getJSONObject("lookLeft").getString("leftEyeLayer_translateX"));
                        moving = value * density_global;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    float imgScale = 0.5f;
                    try{
                        // The two reads share one try. If "left" is read but "top" is missing,
                        // only the first value is replaced and the second keeps its computed
                        // default.
                        max_margin_from_top = ((float)imageDataObject.getJSONObject("leftEye").getDouble("left"));
                        max_margin_from_left = ((float)imageDataObject.getJSONObject("leftEye").getDouble("top"));
                    }catch(JSONException ex){ex.printStackTrace();}
                    // For avatar 2, an eye margin is 0.5 × (percent × getMaxImageSize / 100) ×
                    // viewScale. For example, top 30, size 800 and viewScale 1 give a topMargin of
                    // 120. In leftMargin, moving sits inside the same product, so a moving of -4
                    // px adds -2 px at viewScale 1.
                    leftEyeParams.topMargin =  (int)(imgScale * (max_margin_from_left * getMaxImageSize(CAFragmentAvatar.this)/100f) * viewScale);
                    leftEyeParams.leftMargin = (int)(imgScale * (moving + max_margin_from_top * getMaxImageSize(CAFragmentAvatar.this)/100f) * viewScale);
                }
                leftEyeLayer.setLayoutParams(leftEyeParams);

                rightEyeLayer.clearAnimation();
                FrameLayout.LayoutParams rightEyeParams = (FrameLayout.LayoutParams)rightEyeLayer.getLayoutParams();
                if(avatarNumber == 1) {
                    rightEyeParams.topMargin = (int) (153 * viewScale);
                    rightEyeParams.leftMargin = (int) (207.5f * viewScale);

                }else if(avatarNumber == 2){
                    float max_margin_from_top = 41800/ getMaxImageSize(CAFragmentAvatar.this);
                    float max_margin_from_left = 29500/ getMaxImageSize(CAFragmentAvatar.this);
                    float moving = -2f * density_global;
                    try {
                        float value = Float.parseFloat(animationDataObject.getJSONObject("lookLeft").getString("rightEyeLayer_translateX"));
                        moving = value * density_global;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    float imgScale2 = 0.5f;
                    try{
                        max_margin_from_top = ((float)imageDataObject.getJSONObject("rightEye").getDouble("left"));
                        max_margin_from_left = ((float)imageDataObject.getJSONObject("rightEye").getDouble("top"));
                    }catch(JSONException ex){ex.printStackTrace();}
                    rightEyeParams.topMargin =  (int)(imgScale2 * (max_margin_from_left * getMaxImageSize(CAFragmentAvatar.this)/100f) * viewScale);
                    rightEyeParams.leftMargin = (int)(imgScale2 * (moving + max_margin_from_top * getMaxImageSize(CAFragmentAvatar.this)/100f) * viewScale);
                }
                rightEyeLayer.setLayoutParams(rightEyeParams);
            }
        });
        faceLayer.startAnimation(anim);

        // The cut-out follows the face to the same target, so the two stay aligned.
        TranslateAnimation animFaceTop = new TranslateAnim(0, common_moving_value_for_all_layer - cutOutLayer.getX(), 0,  0 - cutOutLayer.getY());
        animFaceTop.setInterpolator(new AccelerateDecelerateInterpolator());
        animFaceTop.setFillAfter(true);
        animFaceTop.setDuration(duration);
        cutOutLayer.startAnimation(animFaceTop);

        if(avatarNumber == 2){
            TranslateAnimation animChinContainer = new TranslateAnim(0, common_moving_value_for_all_layer - chinContainer2.getX(), 0,  0 - chinContainer2.getY());
            animChinContainer.setInterpolator(new AccelerateDecelerateInterpolator());
            animChinContainer.setFillAfter(true);
            animChinContainer.setDuration(duration);
            chinContainer2.startAnimation(animChinContainer);
        }

        // The hair uses its own offset, which is smaller than the face offset by default, so it
        // trails the face.
        TranslateAnimation hairLayerAnim = new TranslateAnim(0, common_moving_value_for_hair_layer - hairLayer.getX(), 0, 0 - hairLayer.getY());
        hairLayerAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        hairLayerAnim.setFillAfter(true);
        hairLayerAnim.setDuration(duration);
        hairLayer.startAnimation(hairLayerAnim);

        if(avatarNumber == 1) {
            // This animation sets no interpolator, so it runs with the Animation default rather
            // than accelerate-decelerate.
            TranslateAnimation hairBGAnim = new TranslateAnim(0, common_moving_value_for_hair_layer - hairBackLayer.getX(), 0, 0 - hairBackLayer.getY());
            hairBGAnim.setFillAfter(true);
            hairBGAnim.setDuration(duration);
            hairBackLayer.startAnimation(hairBGAnim);
        }

        float lefteye_moving = -2f * density_global;
        float righteye_moving = -2f * density_global;
        // Both eye offsets share one try. If the left one is missing, the right one also keeps its
        // default.
        try {
            float value = Float.parseFloat(animationDataObject.getJSONObject("lookLeft").getString("leftEyeLayer_translateX"));
            lefteye_moving = value * density_global;
            value = Float.parseFloat(animationDataObject.getJSONObject("lookLeft").getString("rightEyeLayer_translateX"));
            righteye_moving = value * density_global;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The eyes move relative to their current layout position, with no correction for getX().
        // Their absolute margins are set only in the face listener.
        TranslateAnimation LeftEyeAnim = new TranslateAnim(0, lefteye_moving, 0, 0);
        LeftEyeAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        LeftEyeAnim.setFillAfter(true);
        LeftEyeAnim.setDuration(duration);
        leftEyeLayer.startAnimation(LeftEyeAnim);
        TranslateAnimation rightEyeAnim = new TranslateAnim(0, righteye_moving, 0, 0);
        rightEyeAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        rightEyeAnim.setFillAfter(true);
        rightEyeAnim.setDuration(duration);
        rightEyeLayer.startAnimation(rightEyeAnim);
        rotateFlocks();
    }

    /**
     * The mirror of lookLeft. Defaults are positive (5 dp for the face, 4 dp for the hair, 2 dp
     * for the eyes), and avatar 1's eye margins are set about 2 units further right.
     */
    public void lookRight(int duration){
        final View faceLayer = (avatarNumber == 2) ? faceElements2 : faceElements;
        final View cutOutLayer = (avatarNumber == 2) ? faceContainer2 : faceCutOutTop;
        final View hairLayer = (avatarNumber == 2) ? hairLayers2 : hairLayers;
        final View leftEyeLayer = (avatarNumber == 2) ? leftEye2 : leftEye;
        final View rightEyeLayer = (avatarNumber == 2) ? rightEye2 : rightEye;
        final View hairBackLayer = (avatarNumber == 2) ? hairBG2 : hairBG;
        // These are used when animationDataObject has no lookRight values.
        float common_moving_value1 = 5 * density_global;
        float common_moving_value2 = 4 * density_global;
        try {
            float value = Float.parseFloat(animationDataObject.getJSONObject("lookRight").getString("allLayer_translateX"));
            common_moving_value1 = value * density_global;
            value = Float.parseFloat(animationDataObject.getJSONObject("lookRight").getString("hairLayer_translateX"));
            common_moving_value2 = value * density_global;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final float common_moving_value_for_all_layer = common_moving_value1;
        final float common_moving_value_for_hair_layer = common_moving_value2;
        faceLayer.clearAnimation();
        TranslateAnimation anim = new TranslateAnim(0, common_moving_value_for_all_layer - faceLayer.getX(), 0, 0 - faceLayer.getY());
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setFillAfter(true);
        anim.setDuration(duration);
        anim.setAnimationListener(new CAAnimationListener(){
            @Override
            public void onAnimationEnd(Animation animation) {
                faceLayer.clearAnimation();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) faceLayer.getLayoutParams();
                params.leftMargin = (int) common_moving_value_for_all_layer;
                params.topMargin = 0;
                faceLayer.setLayoutParams(params);

                cutOutLayer.clearAnimation();
                FrameLayout.LayoutParams cutParams =  (FrameLayout.LayoutParams) cutOutLayer.getLayoutParams();
                cutParams.leftMargin = (int) common_moving_value_for_all_layer;
                cutParams.topMargin = 0;
                cutOutLayer.setLayoutParams(cutParams);

                if(avatarNumber == 2){
                    chinContainer2.clearAnimation();
                    FrameLayout.LayoutParams chinContainerParams =  (FrameLayout.LayoutParams) chinContainer2.getLayoutParams();
                    chinContainerParams.leftMargin = (int) common_moving_value_for_all_layer;
                    chinContainerParams.topMargin = 0;
                    chinContainer2.setLayoutParams(chinContainerParams);
                }

                hairLayer.clearAnimation();
                FrameLayout.LayoutParams hairParams =  (FrameLayout.LayoutParams) hairLayer.getLayoutParams();
                hairParams.leftMargin = (int) common_moving_value_for_hair_layer;
                hairParams.topMargin = 0;
                hairLayer.setLayoutParams(hairParams);

                if(avatarNumber == 1) {
                    hairBackLayer.clearAnimation();
                    FrameLayout.LayoutParams backHairParams = (FrameLayout.LayoutParams) hairBackLayer.getLayoutParams();
                    // lookRight always places avatar 1's back hair at 4 dp, whatever
                    // hairLayer_translateX holds.
                    backHairParams.leftMargin = (int) (4*density_global);
                    backHairParams.topMargin = 0;
                    hairBackLayer.setLayoutParams(backHairParams);
                }

                float viewScale = image_width * density_global / 400f;

                leftEyeLayer.clearAnimation();
                FrameLayout.LayoutParams leftEyeParams = (FrameLayout.LayoutParams)leftEyeLayer.getLayoutParams();
                if(avatarNumber == 1) {
                    leftEyeParams.topMargin = (int) (154*viewScale);
                    leftEyeParams.leftMargin = (int) (163*viewScale);
                }else if(avatarNumber == 2){
                    float max_margin_from_top = 31600/getMaxImageSize(CAFragmentAvatar.this);
                    float max_margin_from_left = 29800/getMaxImageSize(CAFragmentAvatar.this);
                    float moving = 2f * density_global;
                    try {
                        // If lookRight or its leftEyeLayer_translateX key is missing, the 2 dp
                        // default stays.
                        moving = Float.parseFloat(animationDataObject.getJSONObject("lookRight").getString("leftEyeLayer_translateX")) * density_global;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    float imgScale = 0.5f;
                    try{
                        max_margin_from_top = ((float)imageDataObject.getJSONObject("leftEye").getDouble("left"));
                        max_margin_from_left = ((float)imageDataObject.getJSONObject("leftEye").getDouble("top"));
                    }catch(JSONException ex){ex.printStackTrace();}
                    leftEyeParams.topMargin =  (int)(imgScale * (max_margin_from_left * getMaxImageSize(CAFragmentAvatar.this)/100f) * viewScale);
                    leftEyeParams.leftMargin = (int)(imgScale * (moving + max_margin_from_top * getMaxImageSize(CAFragmentAvatar.this)/100f) * viewScale);
                }
                leftEyeLayer.setLayoutParams(leftEyeParams);

                rightEyeLayer.clearAnimation();
                FrameLayout.LayoutParams rightEyeParams = (FrameLayout.LayoutParams)rightEyeLayer.getLayoutParams();
                if(avatarNumber == 1) {
                    rightEyeParams.topMargin = (int) (154*viewScale);
                    rightEyeParams.leftMargin = (int) (209.5f*viewScale);
                }else if(avatarNumber == 2){
                    // Fallback percentages used only when imageDataObject has no rightEye entry.
                    float max_margin_from_top = 41800/getMaxImageSize(CAFragmentAvatar.this);
                    float max_margin_from_left = 29500/getMaxImageSize(CAFragmentAvatar.this);
                    float moving = 2f * density_global;
                    try {
                        float value = Float.parseFloat(animationDataObject.getJSONObject("lookRight").getString("rightEyeLayer_translateX"));
                        moving = value * density_global;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    float imgScale2 = 0.5f;
                    try{
                        max_margin_from_top = ((float)imageDataObject.getJSONObject("rightEye").getDouble("left"));
                        max_margin_from_left = ((float)imageDataObject.getJSONObject("rightEye").getDouble("top"));
                    }catch(JSONException ex){ex.printStackTrace();}
                    rightEyeParams.topMargin =  (int)(imgScale2 * (max_margin_from_left * getMaxImageSize(CAFragmentAvatar.this)/100f) * viewScale);
                    rightEyeParams.leftMargin = (int)(imgScale2 * (moving + max_margin_from_top * getMaxImageSize(CAFragmentAvatar.this)/100f) * viewScale);
                }
                rightEyeLayer.setLayoutParams(rightEyeParams);
            }
        });
        faceLayer.startAnimation(anim);

        TranslateAnimation animFaceTop = new TranslateAnim(0, common_moving_value_for_all_layer - cutOutLayer.getX(), 0,  0 - cutOutLayer.getY());
        animFaceTop.setInterpolator(new AccelerateDecelerateInterpolator());
        animFaceTop.setFillAfter(true);
        animFaceTop.setDuration(duration);
        cutOutLayer.startAnimation(animFaceTop);

        if(avatarNumber == 2){
            TranslateAnimation animChinContainer = new TranslateAnim(0, common_moving_value_for_all_layer - chinContainer2.getX(), 0,  0 - chinContainer2.getY());
            animChinContainer.setInterpolator(new AccelerateDecelerateInterpolator());
            animChinContainer.setFillAfter(true);
            animChinContainer.setDuration(duration);
            chinContainer2.startAnimation(animChinContainer);
        }

        TranslateAnimation hairLayerAnim = new TranslateAnim(0, common_moving_value_for_hair_layer - hairLayer.getX(), 0, 0 - hairLayer.getY());
        hairLayerAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        hairLayerAnim.setFillAfter(true);
        hairLayerAnim.setDuration(duration);
        hairLayer.startAnimation(hairLayerAnim);

        if(avatarNumber == 1) {
            TranslateAnimation hairBGAnim = new TranslateAnim(0, common_moving_value_for_hair_layer - hairBackLayer.getX(), 0, 0 - hairBackLayer.getY());
            hairBGAnim.setFillAfter(true);
            hairBGAnim.setDuration(duration);
            hairBackLayer.startAnimation(hairBGAnim);
        }
        // These are read again here, separately from the listener, because the animations below
        // start now, while the listener runs only when the face animation ends.
        float lefteye_moving = 2f * density_global;
        float righteye_moving = 2f * density_global;
        try {
            float value = Float.parseFloat(animationDataObject.getJSONObject("lookRight").getString("leftEyeLayer_translateX"));
            lefteye_moving = value * density_global;
            value = Float.parseFloat(animationDataObject.getJSONObject("lookRight").getString("rightEyeLayer_translateX"));
            righteye_moving = value * density_global;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TranslateAnimation LeftEyeAnim = new TranslateAnim(0, lefteye_moving, 0, 0 * density_global);
        LeftEyeAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        LeftEyeAnim.setFillAfter(true);
        LeftEyeAnim.setDuration(duration);
        leftEyeLayer.startAnimation(LeftEyeAnim);
        TranslateAnimation rightEyeAnim = new TranslateAnim(0, righteye_moving, 0, 0 * density_global);
        rightEyeAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        rightEyeAnim.setFillAfter(true);
        rightEyeAnim.setDuration(duration);
        rightEyeLayer.startAnimation(rightEyeAnim);
        rotateFlocks();
    }
}
