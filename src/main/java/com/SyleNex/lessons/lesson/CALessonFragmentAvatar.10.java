package com.SyleNex.lessons.lesson;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.SyleNex.tasks.CAFragment;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives the avatar's mouth shapes by showing, hiding, scaling and offsetting lip, chin and teeth
 * views. Per-shape numbers come from animationDataObject, and each one has a hard-coded default.
 * Views ending in 2 are the version-2 set. The shape methods post their work through mActivity, so
 * mActivity must be set before any of them is called.
 */
public class CALessonFragmentAvatar extends CAFragment {

    public ImageView extendedChin;
    public ImageView extendedChin2;

    public ImageView aaLips;
    public ImageView aaLips2;

    public ImageView openLips;
    public ImageView smileLips;

    public ImageView openLips2;
    public ImageView smileLips2;

    public FrameLayout openLipContainer;
    public FrameLayout smileLipsContainer;


    public FrameLayout aboveHairContainer;

    public ImageView wrinkleDisturbed;
    public ImageView wrinkleDisturbed2;


    public ImageView upperteethShadow;
    public ImageView upperteethShadow2;

    /**
     * Scales dp offsets to pixels. For example, a chin offset "6" at density 2.0 gives 12 px.
     */
    public float density_global;

    public JSONObject accessoryConfigData;
    /**
     * Starts empty, so every shape uses its defaults until this object is filled with per-shape
     * entries.
     */
    public JSONObject animationDataObject = new JSONObject();
    /**
     * Keeps its own copy by reparsing the text, so later edits to data do not change it. If
     * parsing fails, the previous value stays. A null argument throws before the try.
     */
    public void setPhonesMappingJSON(JSONObject data)
    {
        try {
            accessoryConfigData =  new JSONObject(data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Activity mActivity;
    public void shapeA()
    {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearMouthShapes();
                ImageView openLips_temp = openLips;
                ImageView extendedChin_temp = extendedChin;

                View openLips2_temp = openLips2;
                if(getIsAnimating(CALessonFragmentAvatar.this))
                {
                    // While animating, the container is scaled instead of the lips. openLips2 is
                    // still made visible on the next line in both cases.
                    openLips2_temp = openLipContainer;
                }
                openLips2.setVisibility(View.VISIBLE);

                View extendedChin2_temp = extendedChin2;
                openLips2_temp.setVisibility(View.VISIBLE);

                showAssestsOnOpenLips();
                // Defaults apply when the animation data has no entry for this shape
                float scaleX =1.0f, scaleY = 0.8f;

                try {
                    // Both values are read in one try. If "x" parses but "y" is missing, scaleX
                    // takes the new value and scaleY keeps its default. A missing "shapeA" entry
                    // leaves both defaults. Only JSONException is caught, so a non-numeric string
                    // throws NumberFormatException out of run().
                    scaleX = Float.parseFloat(animationDataObject.getJSONObject("shapeA").getJSONObject("scale").getString("x"));
                    scaleY = Float.parseFloat(animationDataObject.getJSONObject("shapeA").getJSONObject("scale").getString("y"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Pivot defaults of 0.5 make the translation below offset by half the size change
                // on each axis.
                float pivotX =0.5f, pivotY = 0.5f;

                try {
                    pivotX = Float.parseFloat(animationDataObject.getJSONObject("shapeA").getJSONObject("scale_pivot").getString("x"));
                    pivotY = Float.parseFloat(animationDataObject.getJSONObject("shapeA").getJSONObject("scale_pivot").getString("y"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                openLips2_temp.setPivotX(pivotX);
                openLips2_temp.setPivotY(pivotY);
                openLips2_temp.setScaleX(scaleX);
                openLips2_temp.setScaleY(scaleY);

                // Moves the view by width*(1-scaleX)*pivotX, so the scaled lips keep their place
                // at that fraction of the width. For example, width 200, scaleX 0.8 and pivotX 0.5
                // give 200*0.2*0.5 = 20 px. Before layout getWidth() is 0, so no offset is
                // applied.
                openLips2_temp.setTranslationX((openLips2_temp.getWidth())*(1.0f-scaleX)*pivotX);
                openLips2_temp.setTranslationY((openLips2_temp.getHeight())*(1.0f-scaleY)*pivotY);

                // For these open-vowel shapes the chin is hidden and left 1 dp lower.
                extendedChin2_temp.setVisibility(View.INVISIBLE);
                extendedChin2_temp.setTranslationY(1.0f*density_global);

            }
        });
    }

    public void shapeAA()
    {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageView openLips_temp = openLips;
                ImageView aaLips_temp = aaLips;
                ImageView extendedChin_temp = extendedChin;


                View openLips2_temp = openLips2;
                View aaLips2_temp = aaLips2;
                View extendedChin2_temp = extendedChin2;


                clearMouthShapes();

                // AA shows the container in place of openLips2 and overlays aaLips2, whether or
                // not an animation is running.
                openLips2_temp.setVisibility(View.GONE);


                openLipContainer.setVisibility(View.VISIBLE);

                showAssestsOnOpenLips();

                aaLips2_temp.setVisibility(View.VISIBLE);


                extendedChin2_temp.setVisibility(View.VISIBLE);
                // Default chin drop is 6 dp with no horizontal shift. The JSON values are in dp
                // and are multiplied by density here.
                float extendedChinY = 6.0f*density_global, extendedChinX = 0.0f*density_global;

                try {
                    extendedChinY = Float.parseFloat(animationDataObject.getJSONObject("shapeAA").getJSONObject("extendedChin").getString("y"))*density_global;
                    extendedChinX = Float.parseFloat(animationDataObject.getJSONObject("shapeAA").getJSONObject("extendedChin").getString("x"))*density_global;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                extendedChin2_temp.setTranslationY(extendedChinY);
                extendedChin2_temp.setTranslationX(extendedChinX);

                // Runs after the chin offset is set, as the last step of the shape.
                lowerdownLowerTeeth();
            }
        });
    }

    public void shapeE()
    {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ImageView openLips_temp = openLips;
                ImageView extendedChin_temp = extendedChin;


                View openLips2_temp = openLips2;
                if(getIsAnimating(CALessonFragmentAvatar.this))
                {
                    openLips2_temp = openLipContainer;
                }

                openLips2.setVisibility(View.VISIBLE);


                View extendedChin2_temp = extendedChin2;

                clearMouthShapes();

                openLips2_temp.setVisibility(View.VISIBLE);

                showAssestsOnOpenLips();
                // Wider and flatter than shapeA by default: 1.05 by 0.7.
                float scaleX =1.05f, scaleY = 0.7f;
                try {
                    scaleX = Float.parseFloat(animationDataObject.getJSONObject("shapeE").getJSONObject("scale").getString("x"));
                    scaleY = Float.parseFloat(animationDataObject.getJSONObject("shapeE").getJSONObject("scale").getString("y"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                float pivotX =0.5f, pivotY = 0.5f;

                try {
                    pivotX = Float.parseFloat(animationDataObject.getJSONObject("shapeE").getJSONObject("scale_pivot").getString("x"));
                    pivotY = Float.parseFloat(animationDataObject.getJSONObject("shapeE").getJSONObject("scale_pivot").getString("y"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                openLips2_temp.setPivotX(pivotX);
                openLips2_temp.setPivotY(pivotY);
                openLips2_temp.setScaleX(scaleX);
                openLips2_temp.setScaleY(scaleY);

                openLips2_temp.setTranslationX((openLips2_temp.getWidth())*(1.0f-scaleX)*pivotX);
                openLips2_temp.setTranslationY((openLips2_temp.getHeight())*(1.0f-scaleY)*pivotY);

                extendedChin2_temp.setVisibility(View.INVISIBLE);
                extendedChin2_temp.setTranslationY(1.0f*density_global);

            }
        });
    }

    public void shapeI()
    {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ImageView openLips_temp = openLips;
                ImageView extendedChin_temp = extendedChin;


                View openLips2_temp = openLips2;
                if(getIsAnimating(CALessonFragmentAvatar.this))
                {
                    openLips2_temp = openLipContainer;
                }

                openLips2.setVisibility(View.VISIBLE);

                View extendedChin2_temp = extendedChin2;

                clearMouthShapes();

                openLips2_temp.setVisibility(View.VISIBLE);

                showAssestsOnOpenLips();
                float scaleX =1.05f, scaleY = 0.7f;

                try {
                    scaleX = Float.parseFloat(animationDataObject.getJSONObject("shapeI").getJSONObject("scale").getString("x"));
                    scaleY = Float.parseFloat(animationDataObject.getJSONObject("shapeI").getJSONObject("scale").getString("y"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                float pivotX =0.5f, pivotY = 0.5f;

                try {
                    pivotX = Float.parseFloat(animationDataObject.getJSONObject("shapeI").getJSONObject("scale_pivot").getString("x"));
                    pivotY = Float.parseFloat(animationDataObject.getJSONObject("shapeI").getJSONObject("scale_pivot").getString("y"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                openLips2_temp.setPivotX(pivotX);
                openLips2_temp.setPivotY(pivotY);
                openLips2_temp.setScaleX(scaleX);
                openLips2_temp.setScaleY(scaleY);

                openLips2_temp.setTranslationX((openLips2_temp.getWidth())*(1.0f-scaleX)*pivotX);
                openLips2_temp.setTranslationY((openLips2_temp.getHeight())*(1.0f-scaleY)*pivotY);

                extendedChin2_temp.setVisibility(View.INVISIBLE);
                extendedChin2_temp.setTranslationY(1.0f*density_global);

            }
        });
    }

    public void shapeIY()
    {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ImageView openLips_temp = openLips;


                View openLips2_temp = openLips2;
                if(getIsAnimating(CALessonFragmentAvatar.this))
                {
                    openLips2_temp = openLipContainer;
                }

                openLips2.setVisibility(View.VISIBLE);

                clearMouthShapes();

                openLips2_temp.setVisibility(View.VISIBLE);

                showAssestsOnOpenLips();
                // IY changes only the lips and leaves the chin views as they are.
                float scaleX =1.05f, scaleY = 0.75f;

                try {
                    scaleX = Float.parseFloat(animationDataObject.getJSONObject("shapeIY").getJSONObject("scale").getString("x"));
                    scaleY = Float.parseFloat(animationDataObject.getJSONObject("shapeIY").getJSONObject("scale").getString("y"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                float pivotX =0.5f, pivotY = 0.5f;

                try {
                    pivotX = Float.parseFloat(animationDataObject.getJSONObject("shapeIY").getJSONObject("scale_pivot").getString("x"));
                    pivotY = Float.parseFloat(animationDataObject.getJSONObject("shapeIY").getJSONObject("scale_pivot").getString("y"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                openLips2_temp.setPivotX(pivotX);
                openLips2_temp.setPivotY(pivotY);
                openLips2_temp.setScaleX(scaleX);
                openLips2_temp.setScaleY(scaleY);

                openLips2_temp.setTranslationX((openLips2_temp.getWidth())*(1.0f-scaleX)*pivotX);
                openLips2_temp.setTranslationY((openLips2_temp.getHeight())*(1.0f-scaleY)*pivotY);

            }
        });
    }

    public void shapeO()
    {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ImageView openLips_temp = openLips;
                ImageView extendedChin_temp = extendedChin;


                View openLips2_temp = openLips2;
                if(getIsAnimating(CALessonFragmentAvatar.this))
                {
                    openLips2_temp = openLipContainer;
                }

                openLips2.setVisibility(View.VISIBLE);

                View extendedChin2_temp = extendedChin2;

                clearMouthShapes();

                openLips2_temp.setVisibility(View.VISIBLE);

                showAssestsOnOpenLips();

                // O narrows the mouth to 75% width at full height by default.
                float scaleX =0.75f, scaleY = 1.0f;
                try {
                    scaleX = Float.parseFloat(animationDataObject.getJSONObject("shapeO").getJSONObject("scale").getString("x"));
                    scaleY = Float.parseFloat(animationDataObject.getJSONObject("shapeO").getJSONObject("scale").getString("y"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                float pivotX =0.5f, pivotY = 0.5f;

                try {
                    pivotX = Float.parseFloat(animationDataObject.getJSONObject("shapeO").getJSONObject("scale_pivot").getString("x"));
                    pivotY = Float.parseFloat(animationDataObject.getJSONObject("shapeO").getJSONObject("scale_pivot").getString("y"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                openLips2_temp.setPivotX(pivotX);
                openLips2_temp.setPivotY(pivotY);
                openLips2_temp.setScaleX(scaleX);
                openLips2_temp.setScaleY(scaleY);

                openLips2_temp.setTranslationX((openLips2_temp.getWidth())*(1.0f-scaleX)*pivotX);
                openLips2_temp.setTranslationY((openLips2_temp.getHeight())*(1.0f-scaleY)*pivotY);

                extendedChin2_temp.setVisibility(View.VISIBLE);
                // The 3 dp drop applies unless "shapeO" has an "extendedChin" entry, which then
                // replaces both x and y. A missing "shapeO" is caught, and the 3 dp drop stays.
                extendedChin2_temp.setTranslationY(3.0f*density_global);

                try {
                    if ( animationDataObject.getJSONObject("shapeO").has("extendedChin"))
                    {
                        extendedChin2_temp.setTranslationX(Float.parseFloat(animationDataObject.getJSONObject("shapeO").getJSONObject("extendedChin").getString("x"))*density_global);
                        extendedChin2_temp.setTranslationY(Float.parseFloat(animationDataObject.getJSONObject("shapeO").getJSONObject("extendedChin").getString("y"))*density_global);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public void shapeU()
    {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                View openLips_temp = openLips;
                View extendedChin_temp = extendedChin;
                // Only avatar version 2 switches to the version-2 views and the container. Any
                // other version scales openLips and extendedChin directly, with no translation
                // offset.
                if ( getAvatarVersion(CALessonFragmentAvatar.this) == 2 ) {
                    openLips_temp = openLips2;
                    if(getIsAnimating(CALessonFragmentAvatar.this))
                    {
                        openLips_temp = openLipContainer;
                    }
                    openLips2.setVisibility(View.VISIBLE);
                    extendedChin_temp = extendedChin2;
                }


                clearMouthShapes();

                openLips_temp.setVisibility(View.VISIBLE);

                showAssestsOnOpenLips();

                float scaleX = 0.75f, scaleY = 0.90f;
                try {
                    scaleX = Float.parseFloat(animationDataObject.getJSONObject("shapeU").getJSONObject("scale").getString("x"));
                    scaleY = Float.parseFloat(animationDataObject.getJSONObject("shapeU").getJSONObject("scale").getString("y"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                float pivotX = 0.5f, pivotY = 0.5f;

                try {
                    pivotX = Float.parseFloat(animationDataObject.getJSONObject("shapeU").getJSONObject("scale_pivot").getString("x"));
                    pivotY = Float.parseFloat(animationDataObject.getJSONObject("shapeU").getJSONObject("scale_pivot").getString("y"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                openLips_temp.setPivotX(pivotX);
                openLips_temp.setPivotY(pivotY);
                openLips_temp.setScaleX(scaleX);
                openLips_temp.setScaleY(scaleY);

                // Version 1 views get scaled about their pivot with no offset, so any translation
                // they already had stays.
                if ( getAvatarVersion(CALessonFragmentAvatar.this) == 2 ) {
                    openLips_temp.setTranslationX((openLips_temp.getWidth()) * (1.0f - scaleX) * pivotX);
                    openLips_temp.setTranslationY((openLips_temp.getHeight()) * (1.0f - scaleY) * pivotY);
                }

                extendedChin_temp.setVisibility(View.VISIBLE);
                // Default chin drop for U is 2 dp. An "extendedChin" entry under "shapeU"
                // overrides it.
                extendedChin_temp.setTranslationY(2.0f*density_global);

                try {
                    if ( animationDataObject.getJSONObject("shapeU").has("extendedChin"))
                    {
                        extendedChin_temp.setTranslationX(Float.parseFloat(animationDataObject.getJSONObject("shapeU").getJSONObject("extendedChin").getString("x"))*density_global);
                        extendedChin_temp.setTranslationY(Float.parseFloat(animationDataObject.getJSONObject("shapeU").getJSONObject("extendedChin").getString("y"))*density_global);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                lowerdownLowerTeeth();
            }
        });
    }

    public void smile()
    {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                View openLips_temp = openLips;
                View smileLips_temp = smileLips;
                if ( getAvatarVersion(CALessonFragmentAvatar.this) == 2 ) {
                    openLips_temp = openLips2;
                    if(getIsAnimating(CALessonFragmentAvatar.this))
                    {
                        openLips_temp = openLipContainer;
                    }
                    // On version 2 the smile container is scaled rather than smileLips2 itself.
                    // smileLips2 is still made visible below.
                    smileLips_temp = smileLipsContainer;
                }

                clearMouthShapes();

                // A default of 1 means the smile is shown unscaled when the JSON has no "smile"
                // scale.
                float scaleX = 1.0f,scaleY = 1f;

                try {
                    scaleX = Float.parseFloat(animationDataObject.getJSONObject("smile").getJSONObject("scale").getString("x"));
                    scaleY = Float.parseFloat(animationDataObject.getJSONObject("smile").getJSONObject("scale").getString("y"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                float pivotX = 0.5f,pivotY = 0.5f;

                try {
                    pivotX = Float.parseFloat(animationDataObject.getJSONObject("smile").getJSONObject("scale_pivot").getString("x"));
                    pivotY = Float.parseFloat(animationDataObject.getJSONObject("smile").getJSONObject("scale_pivot").getString("y"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                smileLips2.setVisibility(View.VISIBLE);
                smileLips_temp.setVisibility(View.VISIBLE);

                smileLips_temp.setScaleX(scaleX);
                smileLips_temp.setScaleY(scaleY);


                // Resets any horizontal offset left by an earlier smile. On version 2 it is set
                // again just below, while translationY is only set on version 2.
                smileLips_temp.setTranslationX(0);


                if ( getAvatarVersion(CALessonFragmentAvatar.this) == 2 ) {
                    smileLips_temp.setTranslationX((smileLips_temp.getWidth()) * (1.0f - scaleX) * pivotX);
                    smileLips_temp.setTranslationY((smileLips_temp.getHeight()) * (1.0f - scaleY) * pivotY);
                }

                // Stops any running view animation on the open lips before they are hidden, since
                // the smile replaces them.
                openLips_temp.clearAnimation();
                openLips_temp.setVisibility(View.GONE);
                // The open-lip extras are hidden together with the lips, after the smile views are
                // shown.
                hideAssestsOnOpenLips();



            }
        });
    }

    /**
     * Not posted to the UI thread, so the caller must already be on it. layoutType_temp 1 uses the
     * version-1 wrinkle and 2 uses the version-2 one. Any other value shows nothing.
     */
    public void showFrown()
    {
        int layoutType = layoutType_temp;
        if (layoutType == 1) {
            wrinkleDisturbed.setVisibility(View.VISIBLE);
        } else if (layoutType == 2) {
            wrinkleDisturbed2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same layout rule as showFrown: 1 or 2 picks the view set, and other values change nothing.
     * It must be called on the UI thread.
     */
    public void showupperteethShadow()
    {
        int layoutType = layoutType_temp;
        if (layoutType == 1) {
            upperteethShadow.setVisibility(View.VISIBLE);
        } else if (layoutType == 2) {
            upperteethShadow2.setVisibility(View.VISIBLE);
        }
    }

    public  ArrayList<Integer> flocks = new ArrayList<>();
    /**
     * Picks the view set for showFrown and showupperteethShadow. It defaults to 2, the version-2
     * views.
     */
    public int layoutType_temp =2;
}
