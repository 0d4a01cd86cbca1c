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

/**
 * Fragment that moves the layers of an avatar face with view animations and then commits the end
 * positions as FrameLayout margins. layoutType 2 selects the second set of views; any other value
 * uses the first set. imageDataObject supplies eye positions and animationDataObject supplies look
 * offsets in dp, and both fall back to built-in values when a key is missing.
 */
public class CALessonFragmentAvatar extends CAFragment{

    public JSONObject imageDataObject = new JSONObject();
    public JSONObject animationDataObject = new JSONObject();
    public RelativeLayout faceElements, hairLayers;
    public FrameLayout hairLayers2, faceElements2;
    public ImageView leftEye, rightEye, faceCutOutTop, hairBG, leftEye2, rightEye2, hairBG2;
    public FrameLayout chinContainer2, aboveNeckContainer, faceContainer2;
    public ArrayList<Integer> flocks = new ArrayList<>();
    public int layoutType=2;
    public float image_width, density_global;

    /**
     * Moves the face, cut-out, hair and chin layers back to the parent's origin over duration
     * milliseconds and returns the eyes to their resting margins. Every layer's layout params must
     * be FrameLayout.LayoutParams, or the end listener throws ClassCastException.
     */
    public void lookCenter(int duration) {
        View faceElementsView = faceElements, faceCutOutTopView = faceCutOutTop, hairLayersView = hairLayers, leftEyeView = leftEye, rightEyeView = rightEye, hairBGView = hairBG;
        // layout type 2 uses the second set of layers
        if (layoutType == 2) {
            faceElementsView = faceElements2;
            faceCutOutTopView = faceContainer2;
            hairLayersView = hairLayers2;
            leftEyeView = leftEye2;
            rightEyeView = rightEye2;
            hairBGView = hairBG2;
        }
        // The view variables above are reassigned, so the anonymous listener cannot capture them;
        // it reads these effectively final copies instead.
        View faceElementsLocal = faceElementsView, faceCutOutTopLocal = faceCutOutTopView, hairLayersLocal = hairLayersView, leftEyeLocal = leftEyeView, rightEyeLocal = rightEyeView, hairBGLocal = hairBGView;
        faceElementsLocal.clearAnimation();
        // A view animation changes only where the view is drawn, not its layout. Moving by minus
        // getX and getY draws the layer at the parent's origin, and fill-after holds it there
        // until the listener below commits that as zero margins.
        TranslateAnimation translateAnimation1 = new TranslateAnim(0, 0 - faceElementsLocal.getX(), 0, 0 - faceElementsLocal.getY());
        translateAnimation1.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation1.setFillAfter(true);
        translateAnimation1.setDuration(duration);
        translateAnimation1.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Each layer is cleared before its margins change; otherwise the kept fill-after
                // offset would be drawn on top of the new margins and the layer would be displaced
                // twice. This one listener settles every layer, so all animations in this method
                // share the same duration.
                faceElementsLocal.clearAnimation();
                FrameLayout.LayoutParams layoutParams1FrameLayout = (FrameLayout.LayoutParams) faceElementsLocal.getLayoutParams();
                layoutParams1FrameLayout.leftMargin = 0;
                layoutParams1FrameLayout.rightMargin = 0;
                layoutParams1FrameLayout.topMargin = 0;
                faceElementsLocal.setLayoutParams(layoutParams1FrameLayout);
                faceCutOutTopLocal.clearAnimation();
                FrameLayout.LayoutParams layoutParams1FrameLayout2 = (FrameLayout.LayoutParams) faceCutOutTopLocal.getLayoutParams();
                layoutParams1FrameLayout2.leftMargin = 0;
                layoutParams1FrameLayout2.rightMargin = 0;
                layoutParams1FrameLayout2.topMargin = 0;
                faceCutOutTopLocal.setLayoutParams(layoutParams1FrameLayout2);
                // The chin container is reset only for avatar version 2, while it is animated only
                // when layoutType is 2.
                if(getAvatarVersion(CALessonFragmentAvatar.this) == 2) {
                    chinContainer2.clearAnimation();
                    FrameLayout.LayoutParams layoutParams1FrameLayout3 = (FrameLayout.LayoutParams) chinContainer2.getLayoutParams();
                    layoutParams1FrameLayout3.leftMargin = 0;
                    layoutParams1FrameLayout3.rightMargin = 0;
                    layoutParams1FrameLayout3.topMargin = 0;
                    chinContainer2.setLayoutParams(layoutParams1FrameLayout3);
                }
                if(getAvatarVersion(CALessonFragmentAvatar.this) == 1) {
                    hairBGLocal.clearAnimation();
                    FrameLayout.LayoutParams layoutParams1FrameLayout4 = (FrameLayout.LayoutParams) hairBGLocal.getLayoutParams();
                    layoutParams1FrameLayout4.leftMargin = 0;
                    layoutParams1FrameLayout4.rightMargin = 0;
                    layoutParams1FrameLayout4.topMargin = 0;
                    hairBGLocal.setLayoutParams(layoutParams1FrameLayout4);
                }
                hairLayersLocal.clearAnimation();
                FrameLayout.LayoutParams layoutParams1FrameLayout5 = (FrameLayout.LayoutParams) hairLayersLocal.getLayoutParams();
                layoutParams1FrameLayout5.leftMargin = 0;
                layoutParams1FrameLayout5.rightMargin = 0;
                layoutParams1FrameLayout5.topMargin = 0;
                hairLayersLocal.setLayoutParams(layoutParams1FrameLayout5);
                // Version 1 eye positions are given against a reference width of 400. With
                // image_width 200 and density_global 2, ratio is 1.0, so a top of 154 becomes 154
                // pixels.
                float ratio = image_width * density_global / 400f;
                leftEyeLocal.clearAnimation();
                FrameLayout.LayoutParams layoutParams1FrameLayout6 = (FrameLayout.LayoutParams) leftEyeLocal.getLayoutParams();
                if(getAvatarVersion(CALessonFragmentAvatar.this) == 1) {
                    layoutParams1FrameLayout6.topMargin = (int)(154f * ratio);
                    layoutParams1FrameLayout6.leftMargin = (int)(162f * ratio);
                }
                else if(getAvatarVersion(CALessonFragmentAvatar.this) == 2) {
                    // Fallback for when imageDataObject has no usable leftEye entry. The margin
                    // below multiplies back by the same counter, so when the division is exact the
                    // product returns to 316 units before halving, e.g. with a counter of 400:
                    // 31600 / 400 = 79, then 79 * 400 / 100 = 316, halved to 158.
                    float leftPerc = 31600/getMaxTimeCounter(CALessonFragmentAvatar.this);
                    float topPerc = 29800/getMaxTimeCounter(CALessonFragmentAvatar.this);;
                    // If "left" is read and "top" then fails, left keeps the JSON value and top
                    // keeps the fallback.
                    try {
                        leftPerc = (float)imageDataObject.getJSONObject("leftEye").getDouble("left");
                        topPerc = (float)imageDataObject.getJSONObject("leftEye").getDouble("top");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // JSON eye positions are percentages of getMaxTimeCounter, halved and then
                    // scaled by ratio; top 74.5 with a counter of 400 and ratio 1 gives 74.5 * 400
                    // / 100 * 0.5 = 149 pixels.
                    layoutParams1FrameLayout6.topMargin = (int)((topPerc * (float)getMaxTimeCounter(CALessonFragmentAvatar.this)/100f) * 0.5f * ratio);
                    layoutParams1FrameLayout6.leftMargin = (int)((leftPerc * (float)getMaxTimeCounter(CALessonFragmentAvatar.this)/100f) * 0.5f * ratio);
                }
                leftEyeLocal.setLayoutParams(layoutParams1FrameLayout6);


                rightEyeLocal.clearAnimation();
                FrameLayout.LayoutParams layoutParams1FrameLayout7 = (FrameLayout.LayoutParams) rightEyeLocal.getLayoutParams();
                if(getAvatarVersion(CALessonFragmentAvatar.this) == 1) {
                    layoutParams1FrameLayout7.topMargin = (int)(153f * ratio);
                    layoutParams1FrameLayout7.leftMargin = (int)(208.5f * ratio);
                }
                else if(getAvatarVersion(CALessonFragmentAvatar.this) == 2) {
                    float leftPerc = 42000/getMaxTimeCounter(CALessonFragmentAvatar.this);
                    float topPerc = 29500/getMaxTimeCounter(CALessonFragmentAvatar.this);;
                    try {
                        leftPerc = (float)imageDataObject.getJSONObject("rightEye").getDouble("left");
                        topPerc = (float)imageDataObject.getJSONObject("rightEye").getDouble("top");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    layoutParams1FrameLayout7.topMargin = (int)((topPerc * (float)getMaxTimeCounter(CALessonFragmentAvatar.this)/100f) * 0.5f * ratio);
                    layoutParams1FrameLayout7.leftMargin = (int)((leftPerc * (float)getMaxTimeCounter(CALessonFragmentAvatar.this)/100f) * 0.5f * ratio);
                }
                rightEyeLocal.setLayoutParams(layoutParams1FrameLayout7);
            }
        });
        faceElementsLocal.startAnimation(translateAnimation1);

        TranslateAnimation translateAnimation2 = new TranslateAnim(0, 0 - faceCutOutTopLocal.getX(), 0, 0 - faceCutOutTopLocal.getY());
        translateAnimation2.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation2.setFillAfter(true);
        translateAnimation2.setDuration(duration);
        faceCutOutTopLocal.startAnimation(translateAnimation2);

        // chinContainer2 has no counterpart in the first view set, so it is moved only for layout
        // type 2.
        if(layoutType == 2) {
            TranslateAnimation translateAnima1 = new TranslateAnim(0, 0 - chinContainer2.getX(), 0, 0 - chinContainer2.getY());
            translateAnima1.setInterpolator(new AccelerateDecelerateInterpolator());
            translateAnima1.setFillAfter(true);
            translateAnima1.setDuration(duration);
            chinContainer2.startAnimation(translateAnima1);
        }

        TranslateAnimation translateAnimation3 = new TranslateAnim(0, 0 - hairLayersLocal.getX(), 0, 0 - hairLayersLocal.getY());
        translateAnimation3.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation3.setFillAfter(true);
        translateAnimation3.setDuration(duration);
        hairLayersLocal.startAnimation(translateAnimation3);

        // hairBG is moved only for layout type 1; with layout type 2 the second hair background
        // stays where it is during the animation.
        if(layoutType == 1) {
            TranslateAnimation translateAnimation4 = new TranslateAnim(0, 0 - hairBGLocal.getX(), 0, 0 - hairBGLocal.getY());
            translateAnimation4.setFillAfter(true);
            translateAnimation4.setDuration(duration);
            hairBGLocal.startAnimation(translateAnimation4);
        }

        // A zero-to-zero animation replaces any fill-after offset left on the eye by an earlier
        // look, so the eye is drawn at its layout position until the listener sets its final
        // margins.
        TranslateAnimation translateAnimation5 = new TranslateAnim(0, 0, 0, 0);
        translateAnimation5.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation5.setFillAfter(true);
        translateAnimation5.setDuration(duration);
        leftEyeLocal.startAnimation(translateAnimation5);

        TranslateAnimation translateAnimation6 = new TranslateAnim(0, 0, 0, 0);
        translateAnimation6.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation6.setFillAfter(true);
        translateAnimation6.setDuration(duration);
        rightEyeLocal.startAnimation(translateAnimation6);

        rotateFlocks();
    }

    /**
     * Shifts the face layers down by the "lookDown" offsets in animationDataObject and moves each
     * eye down by its own offset. The JSON offsets are dp strings, so "3" with a density_global of
     * 2 becomes 6 pixels.
     */
    public void lookDown(int duration) {
        View faceElementsView = faceElements, faceCutOutTopView = faceCutOutTop, hairLayersView = hairLayers, leftEyeView = leftEye, rightEyeView = rightEye, hairBGView = hairBG;
        // layout type 2 uses the second set of layers
        if (layoutType == 2) {
            faceElementsView = faceElements2;
            faceCutOutTopView = faceContainer2;
            hairLayersView = hairLayers2;
            leftEyeView = leftEye2;
            rightEyeView = rightEye2;
            hairBGView = hairBG2;
        }
        View faceElementsLocal = faceElementsView, faceCutOutTopLocal = faceCutOutTopView, hairLayersLocal = hairLayersView, leftEyeLocal = leftEyeView, rightEyeLocal = rightEyeView, hairBGLocal = hairBGView;
        // The defaults are 5 dp for all layers and 4 dp for the hair layers. If the all-layer key
        // fails, the hair key is never read and both keep their defaults; if only the hair key
        // fails, only the hair value keeps its default.
        float transformYAllLayers = density_global * 5.0f, transformYHairLayers=  density_global * 4f;
        try {
            transformYAllLayers = Float.parseFloat(animationDataObject.getJSONObject("lookDown").getString("allLayer_translateY")) * density_global;
            transformYHairLayers = Float.parseFloat(animationDataObject.getJSONObject("lookDown").getString("hairLayer_translateY")) * density_global;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        float transformYAllLayersLocal = transformYAllLayers;
        float transformYHairLayersLocal = transformYHairLayers;
        faceElementsLocal.clearAnimation();
        TranslateAnimation translateAnimation1 = new TranslateAnim(0, 0 - faceElementsLocal.getX(), 0, transformYAllLayersLocal - faceElementsLocal.getY());
        translateAnimation1.setFillAfter(true);
        translateAnimation1.setDuration(duration);
        translateAnimation1.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                faceElementsLocal.clearAnimation();
                FrameLayout.LayoutParams layoutParams1FrameLayout = (FrameLayout.LayoutParams) faceElementsLocal.getLayoutParams();
                layoutParams1FrameLayout.topMargin = (int) transformYAllLayersLocal;
                layoutParams1FrameLayout.leftMargin = 0;
                faceElementsLocal.setLayoutParams(layoutParams1FrameLayout);
                faceCutOutTopLocal.clearAnimation();
                FrameLayout.LayoutParams layoutParams1FrameLayout2 = (FrameLayout.LayoutParams) faceCutOutTopLocal.getLayoutParams();
                layoutParams1FrameLayout2.topMargin = (int) transformYAllLayersLocal;
                layoutParams1FrameLayout2.leftMargin = 0;
                faceCutOutTopLocal.setLayoutParams(layoutParams1FrameLayout2);
                if(getAvatarVersion(CALessonFragmentAvatar.this) == 2) {
                    chinContainer2.clearAnimation();
                    FrameLayout.LayoutParams layoutParams1FrameLayout3 = (FrameLayout.LayoutParams) chinContainer2.getLayoutParams();
                    layoutParams1FrameLayout3.topMargin = (int) transformYAllLayersLocal;
                    layoutParams1FrameLayout3.leftMargin = 0;
                    chinContainer2.setLayoutParams(layoutParams1FrameLayout3);
                }
                hairLayersLocal.clearAnimation();
                FrameLayout.LayoutParams layoutParams1FrameLayout5 = (FrameLayout.LayoutParams) hairLayersLocal.getLayoutParams();
                layoutParams1FrameLayout5.topMargin = (int) transformYHairLayersLocal;
                layoutParams1FrameLayout5.leftMargin = 0;
                hairLayersLocal.setLayoutParams(layoutParams1FrameLayout5);

                if(getAvatarVersion(CALessonFragmentAvatar.this) == 1) {
                    hairBGLocal.clearAnimation();
                    FrameLayout.LayoutParams layoutParams1FrameLayout4 = (FrameLayout.LayoutParams) hairBGLocal.getLayoutParams();
                    // Fixed at 5 dp with no JSON override, matching the hairBG animation below.
                    layoutParams1FrameLayout4.topMargin = (int) (density_global * 5.0f);
                    layoutParams1FrameLayout4.leftMargin = 0;
                    hairBGLocal.setLayoutParams(layoutParams1FrameLayout4);
                }

                float ratio = image_width * density_global / 400f;
                leftEyeLocal.clearAnimation();
                FrameLayout.LayoutParams layoutParams1FrameLayout6 = (FrameLayout.LayoutParams) leftEyeLocal.getLayoutParams();
                if(getAvatarVersion(CALessonFragmentAvatar.this) == 1) {
                    layoutParams1FrameLayout6.topMargin = (int)(155f * ratio);
                    layoutParams1FrameLayout6.leftMargin = (int)(162f * ratio);
                }
                else if(getAvatarVersion(CALessonFragmentAvatar.this) == 2) {
                    float leftPerc = 31600/getMaxTimeCounter(CALessonFragmentAvatar.this);
                    float topPerc = 29800/getMaxTimeCounter(CALessonFragmentAvatar.this);;
                    // topPercT is already in pixels and is added before the 0.5 and ratio scaling,
                    // so with ratio 1 a 4-pixel offset lowers the eye margin by 2 pixels.
                    float topPercT = density_global * 2.0f;
                    try {
                        topPercT = Float.parseFloat(animationDataObject.getJSONObject("lookDown").getString("leftEyeLayer_translateY")) * density_global;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        leftPerc = (float)imageDataObject.getJSONObject("leftEye").getDouble("left");
                        topPerc = (float)imageDataObject.getJSONObject("leftEye").getDouble("top");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    layoutParams1FrameLayout6.topMargin = (int)(((topPerc * (float)getMaxTimeCounter(CALessonFragmentAvatar.this)/100f) + topPercT) * 0.5f * ratio);
                    layoutParams1FrameLayout6.leftMargin = (int)((leftPerc * (float)getMaxTimeCounter(CALessonFragmentAvatar.this)/100f) * 0.5f * ratio);
                }
                leftEyeLocal.setLayoutParams(layoutParams1FrameLayout6);

                rightEyeLocal.clearAnimation();
                FrameLayout.LayoutParams layoutParams1FrameLayout7 = (FrameLayout.LayoutParams) rightEyeLocal.getLayoutParams();
                if(getAvatarVersion(CALessonFragmentAvatar.this) == 1) {
                    layoutParams1FrameLayout7.topMargin = (int)(154f * ratio);
                    layoutParams1FrameLayout7.leftMargin = (int)(208.5f * ratio);
                }
                else if(getAvatarVersion(CALessonFragmentAvatar.this) == 2) {
                    float leftPerc = 42000/getMaxTimeCounter(CALessonFragmentAvatar.this);
                    float topPerc = 29500/getMaxTimeCounter(CALessonFragmentAvatar.this);;
                    float topPercT = density_global * 2.0f;
                    try {
                        topPercT = Float.parseFloat(animationDataObject.getJSONObject("lookDown").getString("rightEyeLayer_translateY")) * density_global;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        leftPerc = (float)imageDataObject.getJSONObject("rightEye").getDouble("left");
                        topPerc = (float)imageDataObject.getJSONObject("rightEye").getDouble("top");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    layoutParams1FrameLayout7.topMargin = (int)(((topPerc * (float)getMaxTimeCounter(CALessonFragmentAvatar.this)/100f) + topPercT) * 0.5f * ratio);
                    layoutParams1FrameLayout7.leftMargin = (int)((leftPerc * (float)getMaxTimeCounter(CALessonFragmentAvatar.this)/100f) * 0.5f * ratio);
                }
                rightEyeLocal.setLayoutParams(layoutParams1FrameLayout7);
            }
        });
        faceElementsLocal.startAnimation(translateAnimation1);

        TranslateAnimation translateAnimation2 = new TranslateAnim(0, 0 - faceCutOutTopLocal.getX(), 0, transformYAllLayersLocal - faceCutOutTopLocal.getY());
        translateAnimation2.setFillAfter(true);
        translateAnimation2.setDuration(duration);
        faceCutOutTopLocal.startAnimation(translateAnimation2);

        if(layoutType == 2) {
            TranslateAnimation translateAnima1 = new TranslateAnim(0, 0 - chinContainer2.getX(), 0, transformYAllLayersLocal - chinContainer2.getY());
            translateAnima1.setFillAfter(true);
            translateAnima1.setDuration(duration);
            chinContainer2.startAnimation(translateAnima1);
        }

        TranslateAnimation translateAnimation3 = new TranslateAnim(0, 0 - hairLayersLocal.getX(), 0, transformYAllLayersLocal - hairLayersLocal.getY());
        translateAnimation3.setFillAfter(true);
        translateAnimation3.setDuration(duration);
        hairLayersLocal.startAnimation(translateAnimation3);

        if(layoutType == 1) {
            // hairBG always moves to 5 dp below the origin, independent of the lookDown values.
            TranslateAnimation translateAnimation4 = new TranslateAnim(0, 0 - hairBGLocal.getX(), 0, density_global * 5f - hairBGLocal.getY());
            translateAnimation4.setFillAfter(true);
            translateAnimation4.setDuration(duration);
            hairBGLocal.startAnimation(translateAnimation4);
        }

        // Eye offsets are relative to each eye's own layout position, whereas the face layers are
        // measured from the parent's origin.
        float leftEyeT = density_global * 2f, rightEyeT = density_global * 2f;
        try {
            leftEyeT = Float.parseFloat(animationDataObject.getJSONObject("lookDown").getString("leftEyeLayer_translateY")) * density_global;
            rightEyeT = Float.parseFloat(animationDataObject.getJSONObject("lookDown").getString("rightEyeLayer_translateY")) * density_global;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TranslateAnimation translateAnimation5 = new TranslateAnim(0, 0, 0, leftEyeT);
        translateAnimation5.setFillAfter(true);
        translateAnimation5.setDuration(duration);
        leftEyeLocal.startAnimation(translateAnimation5);

        TranslateAnimation translateAnimation6 = new TranslateAnim(0, 0, 0, rightEyeT);
        translateAnimation6.setFillAfter(true);
        translateAnimation6.setDuration(duration);
        rightEyeLocal.startAnimation(translateAnimation6);

        rotateFlocks();
    }

}
