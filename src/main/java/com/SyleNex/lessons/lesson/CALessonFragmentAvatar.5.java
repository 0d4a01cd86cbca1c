package com.SyleNex.lessons.lesson;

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
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

public class CALessonFragmentAvatar extends CAFragment {

    /**
     * Expected to hold "leftEye" and "rightEye" objects with numeric "left" and "top". A missing
     * entry falls back to built-in positions.
     */
    public JSONObject imageDataObject = new JSONObject();

    /**
     * Expected to hold "lookLeft" and "lookRight" objects whose offsets are dp values stored as
     * numeric strings.
     */
    public JSONObject animationDataObject = new JSONObject();

    /**
     * dp to px multiplier applied to every offset read from animationDataObject.
     */
    public float density_global;

    /**
     * Combined with density_global and divided by 400 to scale grid eye coordinates.
     */
    public float image_width;

    public ImageView leftEye;

    public ImageView rightEye;

    public ImageView leftEye2;

    public ImageView rightEye2;

    public FrameLayout aboveNeckContainer;

    public FrameLayout chinContainer2;

    public FrameLayout faceContainer2;

    public ImageView hairBG;

    public ImageView hairBG2;

    public RelativeLayout hairLayers;

    public FrameLayout hairLayers2;

    public RelativeLayout faceElements;

    public FrameLayout faceElements2;

    public ImageView faceCutOutTop;

    public ArrayList<Integer> flocks = new ArrayList<>();

    // Avatar version: 1 or 2; each version uses its own set of views
    public int avatar_version = 2;

    /**
     * Slides the face, hair and eyes to the left over duration milliseconds, then turns the end
     * state into layout margins. Hair moves less than the face, and the eyes move least, which
     * gives a parallax turn.
     */
    public void lookLeft(int duration){
        final View faceElements;
        final View faceCutOutTop;
        final View hairLayers;
        final View leftEye;
        final View rightEye;
        final View hairBG;

        // Any avatar_version other than 2 uses the version 1 views. In version 2, faceContainer2
        // takes the place of faceCutOutTop.
        if(avatar_version==2){
            faceElements = this.faceElements2;
            faceCutOutTop = this.faceContainer2;
            hairLayers = this.hairLayers2;
            leftEye = this.leftEye2;
            rightEye = this.rightEye2;
            hairBG = this.hairBG2;
        }else{
            faceElements = this.faceElements;
            faceCutOutTop = this.faceCutOutTop;
            hairLayers = this.hairLayers;
            leftEye = this.leftEye;
            rightEye = this.rightEye;
            hairBG = this.hairBG;
        }

        // Defaults are in dp and negative to move left. They apply when animationDataObject has no
        // "lookLeft" values.
        float allLayer_translateX = -5 * density_global;
        float hairLayer_translateX = -4 * density_global;
        float leftEyeLayer_translateX = -2 * density_global;
        float rightEyeLayer_translateX = -2 * density_global;
        int lookLeftDuration = duration;


        try {
            // Values are read as strings and parsed, then converted from dp to px. If
            // allLayer_translateX is missing, the JSONException skips the hair line as well, and
            // both keep their defaults. Only JSONException is caught, so a string Float.parseFloat
            // cannot read propagates out of this method.
            allLayer_translateX = Float.parseFloat(animationDataObject.getJSONObject("lookLeft").getString("allLayer_translateX"))*density_global;
            hairLayer_translateX = Float.parseFloat(animationDataObject.getJSONObject("lookLeft").getString("hairLayer_translateX"))*density_global;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Final copies let the anonymous listener below read the resolved offsets.
        final float allLayerX = allLayer_translateX;
        final float hairLayerX = hairLayer_translateX;

        // Cancels any look animation still running on this view before starting the new one.
        faceElements.clearAnimation();
        // The delta is the target minus the current position, so the view ends with its x at
        // allLayer_translateX and its y at 0 wherever it started. For example, with getX() = 10,
        // density 2 and the default -5, the delta is -10 - 10 = -20 px.
        Animation animation = new TranslateAnim(0, allLayer_translateX-faceElements.getX(),0,0-faceElements.getY());
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        // Holds the last frame until the end listener replaces it with margins.
        animation.setFillAfter(true);
        animation.setDuration(lookLeftDuration);
        // Only faceElements gets an end listener, and it commits final margins for every layer,
        // including those animated separately below. It relies on all layers sharing the same
        // duration.
        animation.setAnimationListener(new CAAnimationListener(){
            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation is cleared first and the same position is then written into the
                // margins. The view stays put once the fill-after transform is gone, and later
                // getX()/getY() reads see the real position.
                faceElements.clearAnimation();
                // Each view handled here must sit inside a FrameLayout, or this cast throws
                // ClassCastException.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) faceElements.getLayoutParams();
                layoutParams.leftMargin = (int) allLayerX;
                layoutParams.topMargin = 0;
                faceElements.setLayoutParams(layoutParams);

                faceCutOutTop.clearAnimation();
                FrameLayout.LayoutParams layoutParams_ft = (FrameLayout.LayoutParams) faceCutOutTop.getLayoutParams();
                layoutParams_ft.leftMargin = (int) allLayerX;
                layoutParams_ft.topMargin = 0;
                faceCutOutTop.setLayoutParams(layoutParams_ft);

                // chinContainer2 exists only in the version 2 layout and is positioned only there,
                // matching the animation started below.
                if(CALessonFragmentAvatar.getAvatarVersion(CALessonFragmentAvatar.this) ==2){
                    chinContainer2.clearAnimation();
                    FrameLayout.LayoutParams layoutParams_ch = (FrameLayout.LayoutParams) chinContainer2.getLayoutParams();
                    layoutParams_ch.leftMargin = (int) allLayerX;
                    layoutParams_ch.topMargin = 0;
                    chinContainer2.setLayoutParams(layoutParams_ch);
                }

                hairLayers.clearAnimation();
                FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) hairLayers.getLayoutParams();
                layoutParams1.leftMargin = (int)hairLayerX;
                layoutParams1.topMargin = 0;
                hairLayers.setLayoutParams(layoutParams1);

                // hairBG is moved only for version 1, matching the animation started below.
                if(CALessonFragmentAvatar.getAvatarVersion(CALessonFragmentAvatar.this) ==1){
                    hairBG.clearAnimation();
                    FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) hairBG.getLayoutParams();
                    layoutParams2.leftMargin = (int)hairLayerX;
                    layoutParams2.topMargin = 0;
                    hairBG.setLayoutParams(layoutParams2);
                }

                // Version 1 eye coordinates are authored on a 400-unit-wide grid. For example,
                // image_width 200 with density 2 gives a scale of 1.0, so the left eye lands at
                // (161, 154) px.
                float scale_lookLeft = image_width * density_global / 400f;

                leftEye.clearAnimation();
                int leftEye_x = (int) (161*scale_lookLeft);
                int leftEye_y = (int) (154*scale_lookLeft);
                float eye_x = 0;
                float eye_y = 0;

                FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) leftEye.getLayoutParams();
                if(CALessonFragmentAvatar.getAvatarVersion(CALessonFragmentAvatar.this) ==1) {
                    layoutParams2.topMargin = leftEye_y;
                    layoutParams2.leftMargin = leftEye_x;
                }else if(CALessonFragmentAvatar.getAvatarVersion(CALessonFragmentAvatar.this) ==2) {
                    // These values are used only when imageDataObject has no "leftEye" entry.
                    // Dividing here and multiplying by the same getMaxTimeCounter value below
                    // cancels apart from rounding, leaving about 314 and 298 grid units.
                    eye_x = 31400/CALessonFragmentAvatar.getMaxTimeCounter(CALessonFragmentAvatar.this);
                    eye_y = 29800/CALessonFragmentAvatar.getMaxTimeCounter(CALessonFragmentAvatar.this);
                    float leftEyeLayer_translateX = -2 * density_global;
                    try {
                        leftEyeLayer_translateX = Float.parseFloat(animationDataObject.getJSONObject("lookLeft").getString("leftEyeLayer_translateX")) * density_global;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        eye_x = (float)imageDataObject.getJSONObject("leftEye").getDouble("left");
                        eye_y = (float)imageDataObject.getJSONObject("leftEye").getDouble("top");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A stored left/top value is scaled by getMaxTimeCounter/100 before the 0.5 ×
                    // scale factor is applied.
                    float eye_top =eye_y*CALessonFragmentAvatar.getMaxTimeCounter(CALessonFragmentAvatar.this)/100f;
                    float eye_left = eye_x*CALessonFragmentAvatar.getMaxTimeCounter(CALessonFragmentAvatar.this)/100f;
                    layoutParams2.topMargin =(int)(eye_top*0.5f*scale_lookLeft);
                    // The eye shift is added before scaling, so it is halved and scaled too. For
                    // example, (314 + -4) × 0.5 × 1.0 gives a margin of 155.
                    layoutParams2.leftMargin = (int)((eye_left+leftEyeLayer_translateX)*0.5f*scale_lookLeft);
                }

                leftEye.setLayoutParams(layoutParams2);

                rightEye.clearAnimation();
                int rightEye_x = (int) (207.5f*scale_lookLeft);
                int rightEye_y = (int) (153*scale_lookLeft);

                FrameLayout.LayoutParams layoutParams3 = (FrameLayout.LayoutParams) rightEye.getLayoutParams();
                if(CALessonFragmentAvatar.getAvatarVersion(CALessonFragmentAvatar.this) ==1) {
                    layoutParams3.topMargin = rightEye_y;
                    layoutParams3.leftMargin = rightEye_x;
                }else if(CALessonFragmentAvatar.getAvatarVersion(CALessonFragmentAvatar.this) ==2) {
                    eye_x = 41800/CALessonFragmentAvatar.getMaxTimeCounter(CALessonFragmentAvatar.this);
                    eye_y = 29500/CALessonFragmentAvatar.getMaxTimeCounter(CALessonFragmentAvatar.this);
                    float rightEyeLayer_translateX = -2 * density_global;
                    try {
                        rightEyeLayer_translateX = Float.parseFloat(animationDataObject.getJSONObject("lookLeft").getString("rightEyeLayer_translateX")) * density_global;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        eye_x = (float)imageDataObject.getJSONObject("rightEye").getDouble("left");
                        eye_y = (float)imageDataObject.getJSONObject("rightEye").getDouble("top");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    float eye_top =eye_y*CALessonFragmentAvatar.getMaxTimeCounter(CALessonFragmentAvatar.this)/100f;
                    float eye_left = eye_x*CALessonFragmentAvatar.getMaxTimeCounter(CALessonFragmentAvatar.this)/100f;
                    layoutParams3.topMargin =(int)(eye_top*0.5f*scale_lookLeft);
                    layoutParams3.leftMargin = (int)((eye_left+rightEyeLayer_translateX)*0.5f*scale_lookLeft);
                }

                rightEye.setLayoutParams(layoutParams3);
            }
        });
        faceElements.startAnimation(animation);


        // The face cut-out and hair layers use the same target-minus-position delta as
        // faceElements. Their final margins are set by faceElements' listener.
        TranslateAnimation animation_ft = new TranslateAnim(0, allLayer_translateX-faceCutOutTop.getX(),0,0-faceCutOutTop.getY());
        animation_ft.setInterpolator(new AccelerateDecelerateInterpolator());
        animation_ft.setFillAfter(true);
        animation_ft.setDuration(lookLeftDuration);
        faceCutOutTop.startAnimation(animation_ft);

        if(avatar_version ==2) {
            TranslateAnimation animation_ch = new TranslateAnim(0, allLayer_translateX - chinContainer2.getX(), 0, 0 - chinContainer2.getY());
            animation_ch.setInterpolator(new AccelerateDecelerateInterpolator());
            animation_ch.setFillAfter(true);
            animation_ch.setDuration(lookLeftDuration);
            chinContainer2.startAnimation(animation_ch);
        }

        TranslateAnimation animation_hl = new TranslateAnim(0,hairLayer_translateX-hairLayers.getX(),0,0-hairLayers.getY());
        animation_hl.setInterpolator(new AccelerateDecelerateInterpolator());
        animation_hl.setFillAfter(true);
        animation_hl.setDuration(lookLeftDuration);
        hairLayers.startAnimation(animation_hl);

        if(avatar_version ==1) {
            TranslateAnimation animation_hb = new TranslateAnim(0, hairLayer_translateX-hairBG.getX(), 0, 0-hairBG.getY());
            animation_hb.setFillAfter(true);
            animation_hb.setDuration(lookLeftDuration);
            hairBG.startAnimation(animation_hb);
        }

        // The eye shifts are parsed again for the start-of-motion animations. The listener repeats
        // this for its own margin calculation.
        try {
            leftEyeLayer_translateX = Float.parseFloat(animationDataObject.getJSONObject("lookLeft").getString("leftEyeLayer_translateX"))*density_global;
            rightEyeLayer_translateX = Float.parseFloat(animationDataObject.getJSONObject("lookLeft").getString("rightEyeLayer_translateX"))*density_global;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Unlike the other layers, the eyes move by a relative amount from wherever they currently
        // are, with no correction for getX().
        TranslateAnimation animation_le = new TranslateAnim(0, leftEyeLayer_translateX, 0, 0);
        animation_le.setInterpolator(new AccelerateDecelerateInterpolator());
        animation_le.setFillAfter(true);
        animation_le.setDuration(lookLeftDuration);
        leftEye.startAnimation(animation_le);

        TranslateAnimation animation_re = new TranslateAnim(0, rightEyeLayer_translateX, 0, 0);
        animation_re.setInterpolator(new AccelerateDecelerateInterpolator());
        animation_re.setFillAfter(true);
        animation_re.setDuration(lookLeftDuration);
        rightEye.startAnimation(animation_re);


        // Runs as soon as the animations start, not when they end.
        rotateFlocks();
    }

    /**
     * Mirror of lookLeft with positive defaults. The version 1 eye grid positions differ slightly
     * from lookLeft.
     */
    public void lookRight(int duration){

        final View faceElements;
        final View faceCutOutTop;
        final View hairLayers;
        final View leftEye;
        final View rightEye;
        final View hairBG;

        if(avatar_version==2){
            faceElements = this.faceElements2;
            faceCutOutTop = this.faceContainer2;
            hairLayers = this.hairLayers2;
            leftEye = this.leftEye2;
            rightEye = this.rightEye2;
            hairBG = this.hairBG2;
        }else{
            faceElements = this.faceElements;
            faceCutOutTop = this.faceCutOutTop;
            hairLayers = this.hairLayers;
            leftEye = this.leftEye;
            rightEye = this.rightEye;
            hairBG = this.hairBG;
        }

        // Positive defaults in dp move the layers right when "lookRight" has no values.
        float allLayer_translateX = 5 * density_global;
        float hairLayer_translateX = 4 * density_global;
        float leftEyeLayer_translateX = 2* density_global;
        float rightEyeLayer_translateX = 2* density_global;
        int lookLeftDuration = duration;


        try {
            allLayer_translateX = Float.parseFloat(animationDataObject.getJSONObject("lookRight").getString("allLayer_translateX"))*density_global;
            hairLayer_translateX = Float.parseFloat(animationDataObject.getJSONObject("lookRight").getString("hairLayer_translateX"))*density_global;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final float allLayerX = allLayer_translateX;
        final float hairLayerX = hairLayer_translateX;

        faceElements.clearAnimation();
        Animation animation = new TranslateAnim(0, allLayer_translateX-faceElements.getX(),0,0-faceElements.getY());
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setFillAfter(true);
        animation.setDuration(lookLeftDuration);
        animation.setAnimationListener(new CAAnimationListener(){
            @Override
            public void onAnimationEnd(Animation animation) {
                faceElements.clearAnimation();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) faceElements.getLayoutParams();
                layoutParams.leftMargin = (int) allLayerX;
                layoutParams.topMargin = 0;
                faceElements.setLayoutParams(layoutParams);

                faceCutOutTop.clearAnimation();
                FrameLayout.LayoutParams layoutParams_ft = (FrameLayout.LayoutParams) faceCutOutTop.getLayoutParams();
                layoutParams_ft.leftMargin = (int) allLayerX;
                layoutParams_ft.topMargin = 0;
                faceCutOutTop.setLayoutParams(layoutParams_ft);

                if(CALessonFragmentAvatar.getAvatarVersion(CALessonFragmentAvatar.this) ==2){
                    chinContainer2.clearAnimation();
                    FrameLayout.LayoutParams layoutParams_ch = (FrameLayout.LayoutParams) chinContainer2.getLayoutParams();
                    layoutParams_ch.leftMargin = (int) allLayerX;
                    layoutParams_ch.topMargin = 0;
                    chinContainer2.setLayoutParams(layoutParams_ch);
                }

                hairLayers.clearAnimation();
                FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) hairLayers.getLayoutParams();
                layoutParams1.leftMargin = (int)hairLayerX;
                layoutParams1.topMargin = 0;
                hairLayers.setLayoutParams(layoutParams1);

                if(CALessonFragmentAvatar.getAvatarVersion(CALessonFragmentAvatar.this) ==1) {
                    hairBG.clearAnimation();
                    FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) hairBG.getLayoutParams();
                    // Unlike the other layers, this margin is always 4 dp regardless of
                    // hairLayerX.
                    layoutParams2.leftMargin = (int) (4 * density_global);
                    layoutParams2.topMargin = 0;
                    hairBG.setLayoutParams(layoutParams2);
                }

                float scale_lookLeft = image_width * density_global / 400f;

                leftEye.clearAnimation();
                // Version 1 grid positions for looking right, on the same 400-unit grid as
                // lookLeft.
                int leftEye_x = (int) (163*scale_lookLeft);
                int leftEye_y = (int) (154*scale_lookLeft);
                float eye_x = 0;
                float eye_y = 0;
                FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) leftEye.getLayoutParams();
                if(CALessonFragmentAvatar.getAvatarVersion(CALessonFragmentAvatar.this) ==1) {
                    layoutParams2.topMargin = leftEye_y;
                    layoutParams2.leftMargin = leftEye_x;
                }else if(CALessonFragmentAvatar.getAvatarVersion(CALessonFragmentAvatar.this) ==2) {
                    // Fallback positions used only when imageDataObject lacks "leftEye". They
                    // cancel against the multiplication below apart from rounding.
                    eye_x = 31600/CALessonFragmentAvatar.getMaxTimeCounter(CALessonFragmentAvatar.this);
                    eye_y = 29800/CALessonFragmentAvatar.getMaxTimeCounter(CALessonFragmentAvatar.this);
                    float leftEyeLayer_translateX = 2 * density_global;
                    try {
                        leftEyeLayer_translateX = Float.parseFloat(animationDataObject.getJSONObject("lookRight").getString("leftEyeLayer_translateX"))* density_global;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        eye_x = (float)imageDataObject.getJSONObject("leftEye").getDouble("left");
                        eye_y = (float)imageDataObject.getJSONObject("leftEye").getDouble("top");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    float eye_top =eye_y*CALessonFragmentAvatar.getMaxTimeCounter(CALessonFragmentAvatar.this)/100f;
                    float eye_left = eye_x*CALessonFragmentAvatar.getMaxTimeCounter(CALessonFragmentAvatar.this)/100f;
                    layoutParams2.topMargin =(int)(eye_top*0.5f*scale_lookLeft);
                    layoutParams2.leftMargin = (int)((eye_left+leftEyeLayer_translateX)*0.5f*scale_lookLeft);

                }
                leftEye.setLayoutParams(layoutParams2);

                rightEye.clearAnimation();
                int rightEye_x = (int) (209.5f*scale_lookLeft);
                int rightEye_y = (int) (154*scale_lookLeft);

                FrameLayout.LayoutParams layoutParams3 = (FrameLayout.LayoutParams) rightEye.getLayoutParams();
                if(CALessonFragmentAvatar.getAvatarVersion(CALessonFragmentAvatar.this) ==1) {
                    layoutParams3.topMargin = rightEye_y;
                    layoutParams3.leftMargin = rightEye_x;
                }else if(CALessonFragmentAvatar.getAvatarVersion(CALessonFragmentAvatar.this) ==2) {
                    eye_x = 41800/CALessonFragmentAvatar.getMaxTimeCounter(CALessonFragmentAvatar.this);
                    eye_y = 29500/CALessonFragmentAvatar.getMaxTimeCounter(CALessonFragmentAvatar.this);
                    float rightEyeLayer_translateX = 2 * density_global;
                    try {
                        rightEyeLayer_translateX = Float.parseFloat(animationDataObject.getJSONObject("lookRight").getString("rightEyeLayer_translateX"))* density_global;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        eye_x = (float)imageDataObject.getJSONObject("rightEye").getDouble("left");
                        eye_y = (float)imageDataObject.getJSONObject("rightEye").getDouble("top");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    float eye_top =eye_y*CALessonFragmentAvatar.getMaxTimeCounter(CALessonFragmentAvatar.this)/100f;
                    float eye_left = eye_x*CALessonFragmentAvatar.getMaxTimeCounter(CALessonFragmentAvatar.this)/100f;
                    layoutParams3.topMargin =(int)(eye_top*0.5f*scale_lookLeft);
                    // The eye shift is added before the 0.5 × scale factor, as in lookLeft.
                    layoutParams3.leftMargin = (int)((eye_left+rightEyeLayer_translateX)*0.5f*scale_lookLeft);
                }
                rightEye.setLayoutParams(layoutParams3);
            }
        });
        faceElements.startAnimation(animation);


        TranslateAnimation animation_ft = new TranslateAnim(0, allLayer_translateX-faceCutOutTop.getX(),0,0-faceCutOutTop.getY());
        animation_ft.setInterpolator(new AccelerateDecelerateInterpolator());
        animation_ft.setFillAfter(true);
        animation_ft.setDuration(lookLeftDuration);
        faceCutOutTop.startAnimation(animation_ft);

        if(avatar_version ==2) {
            TranslateAnimation animation_ch = new TranslateAnim(0, allLayer_translateX - chinContainer2.getX(), 0, 0 - chinContainer2.getY());
            animation_ch.setInterpolator(new AccelerateDecelerateInterpolator());
            animation_ch.setFillAfter(true);
            animation_ch.setDuration(lookLeftDuration);
            chinContainer2.startAnimation(animation_ch);
        }
        TranslateAnimation animation_hl = new TranslateAnim(0,hairLayer_translateX-hairLayers.getX(),0,0-hairLayers.getY());
        animation_hl.setInterpolator(new AccelerateDecelerateInterpolator());
        animation_hl.setFillAfter(true);
        animation_hl.setDuration(lookLeftDuration);
        hairLayers.startAnimation(animation_hl);

        if(avatar_version ==1) {
            TranslateAnimation animation_hb = new TranslateAnim(0, hairLayer_translateX-hairBG.getX(), 0, 0-hairBG.getY());
            animation_hb.setFillAfter(true);
            animation_hb.setDuration(lookLeftDuration);
            hairBG.startAnimation(animation_hb);
        }

        try {
            leftEyeLayer_translateX = Float.parseFloat(animationDataObject.getJSONObject("lookRight").getString("leftEyeLayer_translateX"))*density_global;
            rightEyeLayer_translateX = Float.parseFloat(animationDataObject.getJSONObject("lookRight").getString("rightEyeLayer_translateX"))*density_global;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The vertical delta evaluates to 0, so the eyes move only horizontally.
        TranslateAnimation animation_le = new TranslateAnim(0, leftEyeLayer_translateX, 0, density_global*0);
        animation_le.setInterpolator(new AccelerateDecelerateInterpolator());
        animation_le.setFillAfter(true);
        animation_le.setDuration(lookLeftDuration);
        leftEye.startAnimation(animation_le);

        TranslateAnimation animation_re = new TranslateAnim(0, rightEyeLayer_translateX, 0, density_global*0);
        animation_re.setInterpolator(new AccelerateDecelerateInterpolator());
        animation_re.setFillAfter(true);
        animation_re.setDuration(lookLeftDuration);
        rightEye.startAnimation(animation_re);


        rotateFlocks();
    }

}
