package com.SyleNex.practice.speaknlearn;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.SyleNex.tasks.CAFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that poses a layered avatar's mouth for each shape. avatarNumber picks between the set
 * of views without a suffix (used for 1 and any other value) and the views ending in 2. Every
 * shape reads optional overrides from animationDataObject and falls back to built-in numbers when
 * a key is absent.
 */
public class CAFragmentAvatar extends CAFragment {

    public FrameLayout avatarLayout;
    public ImageView aaLips;
    public ImageView aaLips2;
    public ImageView bottomTeeth2;
    /**
     * Multiplier from dp to pixels for every fixed offset below. While it is still 0, all those
     * offsets come out as 0 px.
     */
    public float density_global;
    public ImageView extendedChin;
    public ImageView extendedChin2;
    public JSONArray phoneMappings;
    public Activity mActivity;
    public FrameLayout openLipContainer;
    public ImageView openLips;
    public ImageView openLips2;
    public ImageView tongue2;
    public ImageView topTeeth2;
    public ImageView upperteethShadow;
    public ImageView upperteethShadow2;
    public ImageView wrinkleDisturbed;
    public ImageView wrinkleDisturbed2;
    /**
     * Only 1 and 2 are handled explicitly. Any other value makes the shapes use the unsuffixed
     * views and skips the avatar-2 translation step.
     */
    public int avatarNumber = 2;
    /**
     * Starts empty, so until it is replaced every shape uses its hard-coded defaults.
     */
    public JSONObject animationDataObject = new JSONObject();


    /**
     * Re-parsing the string gives a separate copy, so later edits to the caller's array do not
     * reach phoneMappings. A null argument throws NullPointerException. If parsing fails, the
     * previous mappings stay.
     */
    public void setPhonesMappingJSON(JSONArray phoneMappingsJSON) {
        try {
            phoneMappings = new JSONArray(phoneMappingsJSON.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void shapeA() {
        // View properties are only changed from the UI thread, so this may be called from any
        // thread. mActivity must be set first.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearMouthShapes();
                View activeOpenLipsLayer = openLips;
                View activeChinLayer = extendedChin;

                if (avatarNumber == 2) {
                    activeOpenLipsLayer = openLips2;
                    // When the data is loaded the container is scaled instead of openLips2.
                    // openLips2 is still made visible in both cases.
                    if (isDataLoaded(CAFragmentAvatar.this)) {
                        activeOpenLipsLayer = openLipContainer;
                    }
                    openLips2.setVisibility(View.VISIBLE);
                    activeChinLayer = extendedChin2;
                }

                activeOpenLipsLayer.setVisibility(View.VISIBLE);
                showAssestsOnOpenLips();

                // getString also accepts numeric JSON values as text. If "shapeA" or "scale" is
                // missing, both defaults stay. If only "y" is missing, x is already overwritten
                // and y keeps 0.8.
                float scaleX = 1.0f;
                float scaleY = 0.8f;
                try {
                    scaleX = Float.parseFloat(animationDataObject.getJSONObject("shapeA").getJSONObject("scale").getString("x"));
                    scaleY = Float.parseFloat(animationDataObject.getJSONObject("shapeA").getJSONObject("scale").getString("y"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                float pivotX = 0.5f;
                float pivotY = 0.5f;
                try {
                    pivotX = Float.parseFloat(animationDataObject.getJSONObject("shapeA").getJSONObject("scale_pivot").getString("x"));
                    pivotY = Float.parseFloat(animationDataObject.getJSONObject("shapeA").getJSONObject("scale_pivot").getString("y"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // View pivots are in pixels, not fractions of the size, so the default 0.5 sits
                // half a pixel from the top-left corner.
                activeOpenLipsLayer.setPivotX(pivotX);
                activeOpenLipsLayer.setPivotY(pivotY);
                activeOpenLipsLayer.setScaleX(scaleX);
                activeOpenLipsLayer.setScaleY(scaleY);
                // Shifts the scaled layer by (1 - scale) * size * pivot. Example: width 200,
                // scaleX 0.75, pivotX 0.5 gives 25 px to the right. Before layout, getWidth and
                // getHeight are 0, so no shift is applied.
                if (avatarNumber == 2) {
                    activeOpenLipsLayer.setTranslationX(activeOpenLipsLayer.getWidth() * (1 - scaleX) * pivotX);
                    activeOpenLipsLayer.setTranslationY(activeOpenLipsLayer.getHeight() * (1 - scaleY) * pivotY);
                }

                // INVISIBLE keeps the chin's layout space. The translation below is still applied
                // while it is hidden.
                activeChinLayer.setVisibility(View.INVISIBLE);
                // 1 dp, e.g. 2 px at density 2.0.
                activeChinLayer.setTranslationY(1 * density_global);
            }
        });
    }

    public void shapeAA() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View activeOpenLipsLayer = openLips;
                View activeAalipsLayer = aaLips;
                View extendedChin_shapeAA = extendedChin;

                if (avatarNumber == 2) {
                    activeOpenLipsLayer = openLips2;
                    activeAalipsLayer = aaLips2;
                    extendedChin_shapeAA = extendedChin2;
                }

                // Clearing happens before any layer is shown, so the visibility set below is what
                // remains.
                clearMouthShapes();
                // Unlike the other shapes, AA hides the lips layer and always shows
                // openLipContainer, whatever avatarNumber is.
                activeOpenLipsLayer.setVisibility(View.GONE);
                openLipContainer.setVisibility(View.VISIBLE);

                showAssestsOnOpenLips();

                activeAalipsLayer.setVisibility(View.VISIBLE);
                extendedChin_shapeAA.setVisibility(View.VISIBLE);
                // Avatar 1 always uses a fixed 7 dp drop. Avatar 2 starts from 6 dp and 0 dp,
                // which the JSON can override.
                if (avatarNumber == 1) {
                    extendedChin_shapeAA.setTranslationY(7 * density_global);
                } else if (avatarNumber == 2) {
                    float transY = 6 * density_global;
                    float transX = 0;

                    try {
                        // y is read before x. If "x" is missing, y is already replaced and transX
                        // stays 0. Values are in dp and scaled by density.
                        transY = density_global * Float.parseFloat(animationDataObject.getJSONObject("shapeAA").getJSONObject("extendedChin").getString("y"));
                        transX = density_global * Float.parseFloat(animationDataObject.getJSONObject("shapeAA").getJSONObject("extendedChin").getString("x"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    extendedChin_shapeAA.setTranslationY(transY);
                    extendedChin_shapeAA.setTranslationX(transX);
                }

                lowerdownLowerTeeth();
            }
        });
    }

    public void shapeE() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View activeOpenLipsLayer = openLips;
                View extendedChin_shapeE = extendedChin;

                if (avatarNumber == 2) {
                    activeOpenLipsLayer = openLips2;
                    if (isDataLoaded(CAFragmentAvatar.this)) {
                        activeOpenLipsLayer = openLipContainer;
                    }
                    openLips2.setVisibility(View.VISIBLE);
                    extendedChin_shapeE = extendedChin2;
                }

                clearMouthShapes();
                activeOpenLipsLayer.setVisibility(View.VISIBLE);
                showAssestsOnOpenLips();

                float scaleX = 1.05f;
                float scaleY = 0.7f;
                try {
                    scaleX = Float.parseFloat(animationDataObject.getJSONObject("shapeE").getJSONObject("scale").getString("x"));
                    scaleY = Float.parseFloat(animationDataObject.getJSONObject("shapeE").getJSONObject("scale").getString("y"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                float pivotX = 0.5f;
                float pivotY = 0.5f;
                try {
                    pivotX = Float.parseFloat(animationDataObject.getJSONObject("shapeE").getJSONObject("scale_pivot").getString("x"));
                    pivotY = Float.parseFloat(animationDataObject.getJSONObject("shapeE").getJSONObject("scale_pivot").getString("y"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                activeOpenLipsLayer.setPivotX(pivotX);
                activeOpenLipsLayer.setPivotY(pivotY);
                activeOpenLipsLayer.setScaleX(scaleX);
                activeOpenLipsLayer.setScaleY(scaleY);
                if (avatarNumber == 2) {
                    activeOpenLipsLayer.setTranslationX(activeOpenLipsLayer.getWidth() * (1 - scaleX) * pivotX);
                    activeOpenLipsLayer.setTranslationY(activeOpenLipsLayer.getHeight() * (1 - scaleY) * pivotY);
                }

                extendedChin_shapeE.setVisibility(View.INVISIBLE);
                extendedChin_shapeE.setTranslationY(1 * density_global);
            }
        });
    }

    public void shapeI() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View activeOpenLipsLayer = openLips;
                View extendedChin_shapeI = extendedChin;

                if (avatarNumber == 2) {
                    activeOpenLipsLayer = openLips2;
                    if (isDataLoaded(CAFragmentAvatar.this)) {
                        activeOpenLipsLayer = openLipContainer;
                    }
                    openLips2.setVisibility(View.VISIBLE);
                    extendedChin_shapeI = extendedChin2;
                }

                clearMouthShapes();
                activeOpenLipsLayer.setVisibility(View.VISIBLE);
                showAssestsOnOpenLips();

                float scaleX = 1.05f;
                float scaleY = 0.7f;
                try {
                    scaleX = Float.parseFloat(animationDataObject.getJSONObject("shapeI").getJSONObject("scale").getString("x"));
                    scaleY = Float.parseFloat(animationDataObject.getJSONObject("shapeI").getJSONObject("scale").getString("y"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                float pivotX = 0.5f;
                float pivotY = 0.5f;
                try {
                    pivotX = Float.parseFloat(animationDataObject.getJSONObject("shapeI").getJSONObject("scale_pivot").getString("x"));
                    pivotY = Float.parseFloat(animationDataObject.getJSONObject("shapeI").getJSONObject("scale_pivot").getString("y"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                activeOpenLipsLayer.setPivotX(pivotX);
                activeOpenLipsLayer.setPivotY(pivotY);
                activeOpenLipsLayer.setScaleX(scaleX);
                activeOpenLipsLayer.setScaleY(scaleY);
                if (avatarNumber == 2) {
                    activeOpenLipsLayer.setTranslationX(activeOpenLipsLayer.getWidth() * (1 - scaleX) * pivotX);
                    activeOpenLipsLayer.setTranslationY(activeOpenLipsLayer.getHeight() * (1 - scaleY) * pivotY);
                }

                extendedChin_shapeI.setVisibility(View.INVISIBLE);
                extendedChin_shapeI.setTranslationY(1 * density_global);
            }
        });
    }

    public void shapeIY() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // IY leaves the chin exactly as clearMouthShapes and earlier shapes left it.
                View activeOpenLipsLayer = openLips;

                if (avatarNumber == 2) {
                    activeOpenLipsLayer = openLips2;
                    if (isDataLoaded(CAFragmentAvatar.this)) {
                        activeOpenLipsLayer = openLipContainer;
                    }
                    openLips2.setVisibility(View.VISIBLE);
                }

                clearMouthShapes();
                activeOpenLipsLayer.setVisibility(View.VISIBLE);
                showAssestsOnOpenLips();

                float scaleX = 1.05f;
                float scaleY = 0.75f;
                try {
                    scaleX = Float.parseFloat(animationDataObject.getJSONObject("shapeIY").getJSONObject("scale").getString("x"));
                    scaleY = Float.parseFloat(animationDataObject.getJSONObject("shapeIY").getJSONObject("scale").getString("y"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                float pivotX = 0.5f;
                float pivotY = 0.5f;
                try {
                    pivotX = Float.parseFloat(animationDataObject.getJSONObject("shapeIY").getJSONObject("scale_pivot").getString("x"));
                    pivotY = Float.parseFloat(animationDataObject.getJSONObject("shapeIY").getJSONObject("scale_pivot").getString("y"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                activeOpenLipsLayer.setPivotX(pivotX);
                activeOpenLipsLayer.setPivotY(pivotY);
                activeOpenLipsLayer.setScaleX(scaleX);
                activeOpenLipsLayer.setScaleY(scaleY);
                if (avatarNumber == 2) {
                    activeOpenLipsLayer.setTranslationX(activeOpenLipsLayer.getWidth() * (1 - scaleX) * pivotX);
                    activeOpenLipsLayer.setTranslationY(activeOpenLipsLayer.getHeight() * (1 - scaleY) * pivotY);
                }
            }
        });
    }

    public void shapeO() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View activeOpenLipsLayer = openLips;
                View extendedChin_shapeO = extendedChin;

                if (avatarNumber == 2) {
                    activeOpenLipsLayer = openLips2;
                    if (isDataLoaded(CAFragmentAvatar.this)) {
                        activeOpenLipsLayer = openLipContainer;
                    }
                    openLips2.setVisibility(View.VISIBLE);
                    extendedChin_shapeO = extendedChin2;
                }

                clearMouthShapes();
                activeOpenLipsLayer.setVisibility(View.VISIBLE);
                showAssestsOnOpenLips();

                // O narrows the mouth to 0.75 width and keeps full height.
                float scaleX = 0.75f;
                float scaleY = 1;
                try {
                    scaleX = Float.parseFloat(animationDataObject.getJSONObject("shapeO").getJSONObject("scale").getString("x"));
                    scaleY = Float.parseFloat(animationDataObject.getJSONObject("shapeO").getJSONObject("scale").getString("y"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                float pivotX = 0.5f;
                float pivotY = 0.5f;
                try {
                    pivotX = Float.parseFloat(animationDataObject.getJSONObject("shapeO").getJSONObject("scale_pivot").getString("x"));
                    pivotY = Float.parseFloat(animationDataObject.getJSONObject("shapeO").getJSONObject("scale_pivot").getString("y"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                activeOpenLipsLayer.setPivotX(pivotX);
                activeOpenLipsLayer.setPivotY(pivotY);
                activeOpenLipsLayer.setScaleX(scaleX);
                activeOpenLipsLayer.setScaleY(scaleY);
                if (avatarNumber == 2) {
                    activeOpenLipsLayer.setTranslationX(activeOpenLipsLayer.getWidth() * (1 - scaleX) * pivotX);
                    activeOpenLipsLayer.setTranslationY(activeOpenLipsLayer.getHeight() * (1 - scaleY) * pivotY);
                }

                // Unlike A, E and I, the chin stays visible here and drops 3 dp by default.
                extendedChin_shapeO.setVisibility(View.VISIBLE);
                extendedChin_shapeO.setTranslationY(3 * density_global);
                try {
                    // The override only applies when "extendedChin" exists. If "shapeO" itself is
                    // missing, the 3 dp default stands. If only "y" is missing, the X offset is
                    // set and Y stays 3 dp.
                    if (animationDataObject.getJSONObject("shapeO").has("extendedChin")) {
                        extendedChin_shapeO.setTranslationX(Float.parseFloat(animationDataObject.getJSONObject("shapeO").getJSONObject("extendedChin").getString("x")) * density_global);
                        extendedChin_shapeO.setTranslationY(Float.parseFloat(animationDataObject.getJSONObject("shapeO").getJSONObject("extendedChin").getString("y")) * density_global);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void shapeU() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View activeOpenLipsLayer = openLips;
                View extendedChin_shapeU = extendedChin;

                if (avatarNumber == 2) {
                    activeOpenLipsLayer = openLips2;
                    if (isDataLoaded(CAFragmentAvatar.this)) {
                        activeOpenLipsLayer = openLipContainer;
                    }
                    openLips2.setVisibility(View.VISIBLE);
                    extendedChin_shapeU = extendedChin2;
                }

                clearMouthShapes();
                activeOpenLipsLayer.setVisibility(View.VISIBLE);
                showAssestsOnOpenLips();

                // set scale
                float scaleX = 0.75f;
                float scaleY = 0.9f;
                try {
                    scaleX = Float.parseFloat(animationDataObject.getJSONObject("shapeU").getJSONObject("scale").getString("x"));
                    scaleY = Float.parseFloat(animationDataObject.getJSONObject("shapeU").getJSONObject("scale").getString("y"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                float pivotX = 0.5f;
                float pivotY = 0.5f;
                try {
                    pivotX = Float.parseFloat(animationDataObject.getJSONObject("shapeU").getJSONObject("scale_pivot").getString("x"));
                    pivotY = Float.parseFloat(animationDataObject.getJSONObject("shapeU").getJSONObject("scale_pivot").getString("y"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                activeOpenLipsLayer.setPivotX(pivotX);
                activeOpenLipsLayer.setPivotY(pivotY);
                activeOpenLipsLayer.setScaleX(scaleX);
                activeOpenLipsLayer.setScaleY(scaleY);
                if (avatarNumber == 2) {
                    activeOpenLipsLayer.setTranslationX(activeOpenLipsLayer.getWidth() * (1 - scaleX) * pivotX);
                    activeOpenLipsLayer.setTranslationY(activeOpenLipsLayer.getHeight() * (1 - scaleY) * pivotY);
                }

                extendedChin_shapeU.setVisibility(View.VISIBLE);
                extendedChin_shapeU.setTranslationY(2 * density_global);
                try {
                    // Same override rules as shapeO: x is applied first, and a missing "y" leaves
                    // the 2 dp default.
                    if (animationDataObject.getJSONObject("shapeU").has("extendedChin")) {
                        extendedChin_shapeU.setTranslationX(Float.parseFloat(animationDataObject.getJSONObject("shapeU").getJSONObject("extendedChin").getString("x")) * density_global);
                        extendedChin_shapeU.setTranslationY(Float.parseFloat(animationDataObject.getJSONObject("shapeU").getJSONObject("extendedChin").getString("y")) * density_global);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                lowerdownLowerTeeth();
            }
        });
    }


    /**
     * Always uses the avatar-2 views, even when avatarNumber is 1. Not posted to the UI thread
     * itself, so callers must already be on it, as the shape runnables are.
     */
    public void showAssestsOnOpenLips() {
        tongue2.setVisibility(View.VISIBLE);
        topTeeth2.setVisibility(View.VISIBLE);
        bottomTeeth2.setVisibility(View.VISIBLE);
        upperteethShadow2.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the calling thread. It does nothing for an avatarNumber other than 1 or 2.
     */
    public void showFrown() {
        if (avatarNumber == 1) {
            wrinkleDisturbed.setVisibility(View.VISIBLE);
        } else if (avatarNumber == 2) {
            wrinkleDisturbed2.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Runs on the calling thread. It does nothing for an avatarNumber other than 1 or 2.
     */
    public void showupperteethShadow() {
        if (avatarNumber == 1) {
            upperteethShadow.setVisibility(View.VISIBLE);
        } else if (avatarNumber == 2) {
            upperteethShadow2.setVisibility(View.VISIBLE);
        }
    }
}
