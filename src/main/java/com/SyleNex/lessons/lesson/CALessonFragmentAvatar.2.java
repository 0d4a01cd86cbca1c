package com.SyleNex.lessons.lesson;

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
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives the lesson avatar's face with view animations. layoutType picks which set of views is
 * moved: 1 uses the plain fields and 2 uses the fields ending in "2".
 */
public class CALessonFragmentAvatar extends CAFragment {
    public ImageView faceCutOutTop;
    public RelativeLayout faceElements;
    public RelativeLayout hairLayers;
    public ImageView leftBrow;
    public ImageView wrinkleDisturbed;
    public ImageView upperteethShadow;
    public ImageView leftEye;
    public ImageView rightEye;
    public ImageView topTeeth;
    public ImageView bottomTeeth;
    public ImageView tongue;
    public ImageView hairBG;
    public FrameLayout faceContainer2;

    public FrameLayout faceElements2;

    public FrameLayout hairLayers2;
    public ImageView upperteethShadow2;

    public ImageView tongue2;
    public ImageView topTeeth2;
    public ImageView bottomTeeth2;
    public ImageView leftBrow2;
    public ImageView leftEye2;
    public ImageView rightEye2;
    public ImageView hairBG2;
    public FrameLayout chinContainer2;

    public ImageView wrinkleDisturbed2;



    public boolean isrightBrowRaise=false;
    public boolean isleftBrowRaise=false;
    public float image_width;

    public float density_global;
    /**
     * Starts empty, so every lookup throws JSONException and the hard-coded defaults are used
     * until animation data is put here.
     */
    public JSONObject animationDataObject=new JSONObject();


    public ArrayList<Integer> flocks = new ArrayList<Integer>();

    /**
     * Defaults to 2, so the "2" views are the ones used unless this is changed.
     */
    public int layoutType=2;


    /**
     * Slides the face layers up to fixed offsets over duration ms, then turns each end position
     * into a real layout margin.
     */
    public void faceUp(int duration){
        View faceElements;
        View faceCutOutTop;
        View hairLayers;
        View leftEye;
        View rightEye;
        View hairBG;


        faceElements=this.faceElements;
        faceCutOutTop=this.faceCutOutTop;
        hairLayers=this.hairLayers;

        leftEye=this.leftEye;
        rightEye=this.rightEye;
        hairBG=this.hairBG;

        // With layoutType 2, faceContainer2 takes the place of faceCutOutTop, and chinContainer2
        // is also moved further down.
        if(layoutType==2){

            faceElements=this.faceElements2;
            faceCutOutTop=this.faceContainer2;
            hairLayers=this.hairLayers2;

            leftEye=this.leftEye2;
            rightEye=this.rightEye2;

            hairBG=this.hairBG2;
            ;
        }

        final View faceElements_final=faceElements;
        final View faceCutOutTop_final=faceCutOutTop;
        final View hairLayers_final=hairLayers;
        final View leftEye_final=leftEye;
        final View rightEye_final=rightEye;
        final View hairBG_final=hairBG;



        // Offsets are in dp and are scaled to pixels. With density 2.0, the defaults give -10px
        // for the face layers and -8px for the hair.
        float allLayer_translateY=-5*density_global;
        float hairLayer_translateY=-4*density_global;

               try{
                   // If this read succeeds and the next one throws, the face offset comes from
                   // JSON and the hair offset keeps its default.
                   allLayer_translateY=Float.parseFloat(animationDataObject.getJSONObject("faceUp").getString("allLayer_translateY"))*density_global;
                   hairLayer_translateY=Float.parseFloat(animationDataObject.getJSONObject("faceUp").getString("hairLayer_translateY"))*density_global;

               }catch (JSONException e){
                   e.printStackTrace();

               }



        final float allLayer_translateY_final=allLayer_translateY;
        final float hairLayer_translateY_final=hairLayer_translateY;


        faceElements.clearAnimation();



        // The target minus getX/getY moves the view to an absolute position in its parent,
        // whatever offset it had before. This position matches the margins set when the animation
        // ends.
        TranslateAnimation face_anim = new TranslateAnim(0.0f,0.0f - faceElements.getX(), 0.0f, allLayer_translateY -  faceElements.getY());
        face_anim.setInterpolator(new AccelerateDecelerateInterpolator());

        face_anim.setFillAfter(true);
        face_anim.setDuration(duration);
        // Only the face animation has a listener, and it commits the margins for every layer. This
        // relies on all the animations sharing the same duration, so none is cleared while still
        // running.
        face_anim.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {



                faceElements_final.clearAnimation();;
                // The casts require these views to sit directly in a FrameLayout.
                FrameLayout.LayoutParams face_params = (FrameLayout.LayoutParams) faceElements_final.getLayoutParams();
                // The cast truncates toward zero, so -7.5px becomes -7.
                face_params.topMargin = (int)allLayer_translateY_final;
                face_params.leftMargin = 0;
                faceElements_final.setLayoutParams(face_params);




                // clearAnimation drops the fill-after transform, so the margin must hold the same
                // position or the view would jump back.
                faceCutOutTop_final.clearAnimation();
                FrameLayout.LayoutParams faceHair_params = (FrameLayout.LayoutParams) faceCutOutTop_final.getLayoutParams();
                faceHair_params.topMargin = (int)allLayer_translateY_final;
                faceHair_params.leftMargin =  0;
                faceCutOutTop_final.setLayoutParams(faceHair_params);


                if(getAvatarVersion(CALessonFragmentAvatar.this)==2){

                    chinContainer2.clearAnimation();
                    FrameLayout.LayoutParams chinContainer2_params = (FrameLayout.LayoutParams) chinContainer2.getLayoutParams();
                    chinContainer2_params.topMargin = (int)allLayer_translateY_final;
                    chinContainer2_params.leftMargin =  0;
                    chinContainer2.setLayoutParams(chinContainer2_params);

                }


                hairLayers_final.clearAnimation();
                FrameLayout.LayoutParams hairLayers_params = (FrameLayout.LayoutParams) hairLayers_final.getLayoutParams();
                hairLayers_params.topMargin = (int)hairLayer_translateY_final;
                hairLayers_params.leftMargin =  0;
                hairLayers_final.setLayoutParams(hairLayers_params);

                if(getAvatarVersion(CALessonFragmentAvatar.this)==1) {
                    hairBG_final.clearAnimation();
                    FrameLayout.LayoutParams hairBg_params = (FrameLayout.LayoutParams) hairBG_final.getLayoutParams();
                    hairBg_params.topMargin = (int) (-2 * density_global);
                    hairBg_params.leftMargin = 0;
                    hairBG_final.setLayoutParams(hairBg_params);

                }


                // The eyes get no margin change here. Only leftover animations on them are
                // cleared.
                leftEye_final.clearAnimation();
                rightEye_final.clearAnimation();
            }
        });

        faceElements.startAnimation(face_anim);


        TranslateAnimation  faceCutOutTop_anim = new TranslateAnim(0.0f,0f - faceCutOutTop.getX(), 0.0f, allLayer_translateY -  faceCutOutTop.getY());
        faceCutOutTop_anim.setInterpolator(new AccelerateDecelerateInterpolator());
        faceCutOutTop_anim.setFillAfter(true);
        faceCutOutTop_anim.setDuration(duration);

        faceCutOutTop.startAnimation(faceCutOutTop_anim);




        /* Chin Container Animation */

        if(layoutType==2) {
            TranslateAnimation chinContainer2_anim = new TranslateAnim(0.0f, 0f - chinContainer2.getX(), 0.0f, allLayer_translateY - chinContainer2.getY());
            chinContainer2_anim.setInterpolator(new AccelerateDecelerateInterpolator());
            chinContainer2_anim.setFillAfter(true);
            chinContainer2_anim.setDuration(duration);

            chinContainer2.startAnimation(chinContainer2_anim);
        }

           /* Hair animation */
        TranslateAnimation hairLayers_anim = new TranslateAnim(0.0f,0 - hairLayers.getX(), 0.0f, hairLayer_translateY -  hairLayers.getY());
        hairLayers_anim.setInterpolator(new AccelerateDecelerateInterpolator());

        hairLayers_anim.setFillAfter(true);
        hairLayers_anim.setDuration(duration);


        hairLayers.startAnimation(hairLayers_anim);

        if(layoutType==1) {
            TranslateAnimation hairBG_anim = new TranslateAnim(0.0f, 0 - hairBG.getX(), 0.0f, -5 * density_global - hairBG.getY());
            hairBG_anim.setFillAfter(true);
            hairBG_anim.setDuration(duration);

            hairBG.startAnimation(hairBG_anim);
        }

        rotateFlocks();
    }


    /**
     *  Visibilty methods for different elements
     */
    public int getBottomTeeth2Visibility() {
        return bottomTeeth2.getVisibility();
    }

    public int getBottomTeethVisibility() {
        return bottomTeeth.getVisibility();
    }

    public int getTongue2Visibility() {
        return tongue2.getVisibility();
    }

    public int getTongueVisibility() {
        return tongue.getVisibility();
    }

    public int getTopTeeth2Visibility() {
        return topTeeth2.getVisibility();
    }

    public int getTopTeethVisibility() {
        return topTeeth.getVisibility();
    }

    public int getUpperteethShadow2Visibility() {
        return upperteethShadow2.getVisibility();
    }

    public int getUpperteethShadowVisibility() {
        return upperteethShadow.getVisibility();
    }

    public int getWrinkleDisturbed2Visibility() {
        return wrinkleDisturbed2.getVisibility();
    }

    public int getWrinkleDisturbedVisibility() {
        return wrinkleDisturbed.getVisibility();
    }



    /**
     * Always hides the "2" mouth views, whatever layoutType is.
     */
    public void hideAssestsOnOpenLips(){

        tongue2.setVisibility(View.GONE);
        topTeeth2.setVisibility(View.GONE);
        bottomTeeth2.setVisibility(View.GONE);
        upperteethShadow2.setVisibility(View.GONE);
    }

    public void hideFrown(){

        // Any layoutType other than 1 or 2 leaves both wrinkle views unchanged.
        if(layoutType==1){
            wrinkleDisturbed.setVisibility(View.GONE);
        }else  if(layoutType==2) {
            wrinkleDisturbed2.setVisibility(View.GONE);
        }
    }

    public void hideupperteethShadow(){
        if(layoutType==1){
            upperteethShadow.setVisibility(View.GONE);
        }else  if(layoutType==2){
            upperteethShadow2.setVisibility(View.GONE);
        }
    }


    public boolean isrightBrowRaise(){



        return isrightBrowRaise;
    }
    public boolean isleftBrowRaise(){



        return isleftBrowRaise;
    }
    /**
     * Reverses leftBrowRaise by rotating from degree back to 0 around the same pivot, so both read
     * the same JSON keys.
     */
    public void leftBrowDown(int duration){
        // The pivot is a fraction of the brow's own size: 1.0, 0.5 is its right edge at
        // mid-height. In Android a positive degree turns clockwise.
        float b_x=1.0f,b_y=0.5f,degree=7.0f;

        try{
            b_x=Float.parseFloat(animationDataObject.getJSONObject("leftBrow").getJSONObject("rotate").getString("x"));
            b_y=Float.parseFloat(animationDataObject.getJSONObject("leftBrow").getJSONObject("rotate").getString("y"));
            degree=Float.parseFloat(animationDataObject.getJSONObject("leftBrow").getJSONObject("rotate").getString("degree"));

        }catch (JSONException e){
            e.printStackTrace();

        }

        // Fill-after keeps the brow at rest after the animation until another one replaces it.
        RotateAnimation leftBrowAnim = new RotateAnimation(degree, 0.0f, RotateAnimation.RELATIVE_TO_SELF, b_x, RotateAnimation.RELATIVE_TO_SELF, b_y);
        leftBrowAnim.setDuration(duration);
        leftBrowAnim.setFillAfter(true);
        if(layoutType==1){
            leftBrow.startAnimation(leftBrowAnim);
        }else  if(layoutType==2){
            leftBrow2.startAnimation(leftBrowAnim);
        }

        // The flag changes as soon as the animation starts, not when it finishes.
        isleftBrowRaise=false;

    }

    public void leftBrowRaise(int duration){

        float b_x=1.0f,b_y=0.5f,degree=7.0f;

        try{
            b_x=Float.parseFloat(animationDataObject.getJSONObject("leftBrow").getJSONObject("rotate").getString("x"));
            b_y=Float.parseFloat(animationDataObject.getJSONObject("leftBrow").getJSONObject("rotate").getString("y"));
            degree=Float.parseFloat((animationDataObject.getJSONObject("leftBrow").getJSONObject("rotate").getString("degree")));

        }catch (JSONException e){
            e.printStackTrace();

        }

        // Starts from 0 degrees instead of the current angle, so raising an already raised brow
        // snaps it flat and then rotates it again.
        RotateAnimation leftBrowAnim = new RotateAnimation(0.0f, degree, RotateAnimation.RELATIVE_TO_SELF, b_x, RotateAnimation.RELATIVE_TO_SELF, b_y);
        leftBrowAnim.setDuration(duration);
        leftBrowAnim.setFillAfter(true);

        if(layoutType==1){
            leftBrow.startAnimation(leftBrowAnim);
        }else  if(layoutType==2){
            leftBrow2.startAnimation(leftBrowAnim);
        }
        isleftBrowRaise=true;

    }

}
