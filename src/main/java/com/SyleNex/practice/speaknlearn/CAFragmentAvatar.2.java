package com.SyleNex.practice.speaknlearn;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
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
 * A fragment that shows and animates an avatar.
 */

public class CAFragmentAvatar extends CAFragment {
    public float image_width;

    /**
     * The values 1 and 2 choose which avatar's views the animations drive.
     */
    public int avatarNumber = 2;

    public RelativeLayout faceElements,hairLayers;

    public ImageView bottomTeeth,bottomTeeth2,upperteethShadow,upperteethShadow2;

    public ImageView faceCutOutTop,hairBG,hairBG2;

    public ImageView leftEye, rightEye,leftBrow;

    public ImageView wrinkleDisturbed;

    // avatar two.
    public FrameLayout faceElements2,hairLayers2,faceContainer2,chinContainer2;

    public ImageView tongue,tongue2,topTeeth,topTeeth2;

    public ImageView leftEye2, rightEye2,leftBrow2;

    public ImageView wrinkleDisturbed2;

    public boolean isrightBrowRaise=false,isleftBrowRaise=false;
    public float density_global;

    /**
     * Starts empty, so until data is assigned every animation uses its built-in defaults.
     */
    public JSONObject animationDataObject = new JSONObject();

    /**
     * Lifts the face and hair layers of the current avatar over duration ms. The hair uses its own
     * offset, so it can move by a different amount than the face.
     */
    public void faceUp(final int duration) {

        View faceElementsView = this.faceElements;

        View hairLayersView = this.hairLayers;

        View leftEyeView = this.leftEye;

        View rightEyeView = this.rightEye;

        View faceCutOutTopView = this.faceCutOutTop;

        View hairBGView = this.hairBG;

        // Only avatar 2 swaps in its own views. Any other avatarNumber animates the avatar-one
        // views.
        if(avatarNumber == 2){
                faceCutOutTopView = this.faceContainer2;

                 faceElementsView = this.faceElements2;

                hairLayersView = this.hairLayers2;

                 leftEyeView = this.leftEye2;

                 rightEyeView = this.rightEye2;

                hairBGView = this.hairBG2;
            }

        // the views of the avatar being shown
        final View faceElements2 = faceElementsView;
        final View hairLayers2 = hairLayersView;
        final View leftEye = leftEyeView;
        final View rightEye = rightEyeView;
        final View faceCutOutTop = faceCutOutTopView;
        final View hairBG = hairBGView;

        float allLayerY_val = -5f;
        float hairLayerY_val = -4f;
        try {
            // Both values are read in one try block. A missing "faceUp" object leaves both
            // defaults (-5 and -4). A missing allLayer key also skips reading the hair key, so the
            // hair keeps -4 even if the data has it.
            allLayerY_val = Float.parseFloat(animationDataObject.getJSONObject("faceUp").getString("allLayer_translateY"));

            hairLayerY_val = Float.parseFloat(animationDataObject.getJSONObject("faceUp").getString("hairLayer_translateY"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Offsets from the data are scaled by density_global. For example, density 2.0 times -5
        // gives -10 pixels.
        final float allLayerY = density_global * allLayerY_val;
        final float hairLayerY = density_global * hairLayerY_val;

        faceElements2.clearAnimation();

        // Each delta is measured from the view's current position, so wherever the view starts,
        // the motion ends with it at left 0 and top allLayerY within its parent. onAnimationEnd
        // then moves it there for real with margins.
        TranslateAnimation rbRaise = new TranslateAnim(0f, 0f - faceElements2.getX(), 0f, allLayerY - faceElements2.getY());
        rbRaise.setInterpolator(new AccelerateDecelerateInterpolator());
        rbRaise.setFillAfter(true);
        rbRaise.setDuration(duration);
        rbRaise.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation is cleared before the margins are set. With fillAfter the end
                // transform would otherwise stay applied on top of the new margins and shift the
                // view twice.
                faceElements2.clearAnimation();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) faceElements2.getLayoutParams();
                // The int cast truncates toward zero, so -7.5 becomes a -7 pixel margin.
                params.topMargin = (int) allLayerY;
                params.leftMargin = 0;
                faceElements2.setLayoutParams(params);

                faceCutOutTop.clearAnimation();
                params = (FrameLayout.LayoutParams) faceCutOutTop.getLayoutParams();
                params.topMargin = (int) allLayerY;
                params.leftMargin = 0;
                faceCutOutTop.setLayoutParams(params);

                // The chin container exists only for avatar 2 and follows the face layers by the
                // same offset.
                if (avatarNumber == 2) {
                    chinContainer2.clearAnimation();
                    params = (FrameLayout.LayoutParams) chinContainer2.getLayoutParams();
                    params.topMargin = (int) allLayerY;
                    params.leftMargin = 0;
                    chinContainer2.setLayoutParams(params);
                }


                hairLayers2.clearAnimation();
                params = (FrameLayout.LayoutParams) hairLayers2.getLayoutParams();
                params.topMargin = (int) hairLayerY;
                params.leftMargin = 0;
                hairLayers2.setLayoutParams(params);


                // The hair background is moved only for avatar 1, to a fixed offset that does not
                // come from the animation data.
                if (avatarNumber == 1) {
                    hairBG.clearAnimation();
                    params = (FrameLayout.LayoutParams) hairBG.getLayoutParams();
                    float hairTopMargin = density_global * -2;
                    params.topMargin = (int) hairTopMargin;
                    params.leftMargin = 0;
                    hairBG.setLayoutParams(params);
                }

                float allParts = image_width;
                float angle = density_global;

                leftEye.clearAnimation();
                rightEye.clearAnimation();
            }
        });
        faceElements2.startAnimation(rbRaise);

        TranslateAnimation rbRaise1 = new TranslateAnim(0f, 0f - faceCutOutTop.getX(), 0f, allLayerY - faceCutOutTop.getY());
        rbRaise1.setInterpolator(new AccelerateDecelerateInterpolator());
        rbRaise1.setFillAfter(true);
        rbRaise1.setDuration(duration);

        faceCutOutTop.startAnimation(rbRaise1);


        if(avatarNumber == 2){
            TranslateAnimation chinAnim = new TranslateAnim(0f, 0f - chinContainer2.getX(), 0f, allLayerY - chinContainer2.getY());
            chinAnim.setInterpolator(new AccelerateDecelerateInterpolator());
            chinAnim.setFillAfter(true);
            chinAnim.setDuration(duration);
            chinContainer2.startAnimation(chinAnim);
        }

        TranslateAnimation rbRaise2 = new TranslateAnim(0f, 0f - hairLayers2.getX(), 0f, hairLayerY - hairLayers2.getY());
        rbRaise2.setInterpolator(new AccelerateDecelerateInterpolator());
        rbRaise2.setFillAfter(true);
        rbRaise2.setDuration(duration);
        hairLayers2.startAnimation(rbRaise2);


        if (avatarNumber == 1) {
            TranslateAnimation rbRaise3 = new TranslateAnim(0f, 0f - hairBG.getX(), 0f, (density_global * -5) - hairBG.getY());
            rbRaise3.setFillAfter(true);
            rbRaise3.setDuration(duration);
            hairBG.startAnimation(rbRaise3);
        }
        rotateFlocks();

    }





    public int getBottomTeeth2Visibility() {
        return this.bottomTeeth2.getVisibility();
    }

    public int getBottomTeethVisibility() {
        return this.bottomTeeth.getVisibility();
    }

    public int getTongue2Visibility() {
        return this.tongue2.getVisibility();
    }

    public int getTongueVisibility() {
        return this.tongue.getVisibility();
    }

    public int getTopTeeth2Visibility() {
        return this.topTeeth2.getVisibility();
    }

    public int getTopTeethVisibility() {
        return this.topTeeth.getVisibility();
    }

    public int getUpperteethShadow2Visibility() {
        return this.upperteethShadow2.getVisibility();
    }

    public int getUpperteethShadowVisibility() {
        return this.upperteethShadow.getVisibility();
    }

    public int getWrinkleDisturbed2Visibility() {
        return wrinkleDisturbed2.getVisibility();
    }


    public int getWrinkleDisturbedVisibility() {
        return wrinkleDisturbed.getVisibility();
    }


    /**
     * Hides only the avatar-two mouth parts, whatever avatarNumber is.
     */
    public void hideAssestsOnOpenLips() {

        tongue2.setVisibility(View.GONE);

        topTeeth2.setVisibility(View.GONE);

        bottomTeeth2.setVisibility(View.GONE);

        upperteethShadow2.setVisibility(View.GONE);

    }


    public void hideFrown() {
        if(avatarNumber == 1){
            wrinkleDisturbed.setVisibility(View.GONE);
        } else if(avatarNumber ==2){
            wrinkleDisturbed2.setVisibility(View.GONE);
        }
    }


    public void hideupperteethShadow() {
        if(avatarNumber==1) {
            upperteethShadow.setVisibility(View.GONE);
        }else if(avatarNumber==2) {
            upperteethShadow2.setVisibility(View.GONE);
        }
    }

    public boolean isleftBrowRaise() {
        return this.isleftBrowRaise;
    }

    public boolean isrightBrowRaise() {
        return this.isrightBrowRaise;
    }

    public void leftBrowDown(int duration) {

        float pivotx = 1f;
        float pivoty = 0.5f;
        float degree = 7.0f;
        try {
            pivotx = Float.parseFloat(animationDataObject.getJSONObject("leftBrow").getJSONObject("rotate").getString("x"));
            pivoty = Float.parseFloat(animationDataObject.getJSONObject("leftBrow").getJSONObject("rotate").getString("y"));
            degree = Float.parseFloat(animationDataObject.getJSONObject("leftBrow").getJSONObject("rotate").getString("degree"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Pivot types 1 mean the pivot is a fraction of the brow's own size. The default (1, 0.5)
        // is the right edge at mid-height. This rotates back from the raised angle to 0.
        RotateAnimation lbDownAnim = new RotateAnimation(degree,0,1, pivotx,1,pivoty);
        lbDownAnim.setDuration(duration);
        lbDownAnim.setFillAfter(true);
        if(avatarNumber==1){
            this.leftBrow.startAnimation(lbDownAnim);
        }else {
            if(avatarNumber==2){
                this.leftBrow2.startAnimation(lbDownAnim);
            }
        }
        // The flag is cleared even when avatarNumber matches neither avatar and no view was
        // animated.
        this.isleftBrowRaise=false;
    }



    public void leftBrowRaise(int duration) {

        float pivotx = 1f;
        float pivoty = 0.5f;
        float degree = 7.0f;
        try {
            pivotx = Float.parseFloat(animationDataObject.getJSONObject("leftBrow").getJSONObject("rotate").getString("x"));
            pivoty = Float.parseFloat(animationDataObject.getJSONObject("leftBrow").getJSONObject("rotate").getString("y"));
            degree = Float.parseFloat(animationDataObject.getJSONObject("leftBrow").getJSONObject("rotate").getString("degree"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Same pivot and angle as leftBrowDown, run from 0 to the raised angle, so raise and down
        // mirror each other.
        RotateAnimation lbRaiseAnim = new RotateAnimation(0,degree,1, pivotx,1,pivoty);
        lbRaiseAnim.setDuration(duration);
        lbRaiseAnim.setFillAfter(true);
        if(avatarNumber==1){
            this.leftBrow.startAnimation(lbRaiseAnim);
        }else if(avatarNumber==2){
            this.leftBrow2.startAnimation(lbRaiseAnim);
        }
        // The flag is set even when avatarNumber matches neither avatar and no view was animated.
        this.isleftBrowRaise=true;
    }

}
