package com.SyleNex.lessons.lesson;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.avatar.ChooseCustomAvatar;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.practice.speaknlearn.CAFragmentComicAvatar;
import com.SyleNex.tasks.CAFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Manages and animates the avatar.
 * */

public class CALessonFragmentAvatar extends CAFragment {

    public interface ActivityListener {
        void playButtonEnable(boolean enabled);
    }

    public static final String CUSTOM_AVATAR_SAVE_PATH = CAFragmentComicAvatar.basePath;
    public String basePath, imageBasePath, defaultJsonString;
    public boolean hasCustomAvatar = false;
    public View rootView;
    public JSONObject imageDataObject = new JSONObject(), animationDataObject = new JSONObject();
    public HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    public HashMap<String, HashMap<String, Bitmap>> imageBitmaps = new HashMap<>();
    public ImageView openLips, smileLips, eyeSocket, leftBrow, rightBrow, leftEye, rightEye, closedEyes, extendedChin, aaLips, tongue, bottomTeeth, topTeeth, leftFlock, rightFlock, faceCutOutTop, leftBrow2, rightBrow2, glass2, leftEye2, rightEye2, closedEyes2, chin2, faceBase, eyeWhite2, nose2, eyeSocket2, neck2, beard2, openLips2, smileLips2, eyeSocketWiden2, extendedChin2, aaLips2, faceCutOutTop2, tongue2, bottomTeeth2, topTeeth2, upperteethShadow, upperteethShadow2, kurta2, chinShadow2, faceShadow2, wrinkleDisturbed, wrinkleDisturbed2, openLipCutOut2, openLipCutOutShadow2, hairTop, hairForeground, hairBG, hairBG2, faceBase2;
    public RelativeLayout hairLayers, outerCont, faceElements;
    public FrameLayout faceElements2, hairLayers2, faceContainer2, chinContainer2, eyeContianer, openLipContainer, smileLipsContainer, glassesContainer, avatarContainer, avatarContainer2, clothesContainer, customElementsContainer, aboveHairContainer, aboveFaceContainer, aboveClothesContainer, aboveNeckContainer;
    public float rotation_center = 0.0f;
    public boolean isRandomMovementOn = true, headRotated = false, headLookedUp = false, isrightBrowRaise = false, isleftBrowRaise = false;
    public TextView avatarSpeakingText;
    public float dpHeight_global, dpWidth_global, density_global, image_width;
    public Activity mActivity;
    public CALessonViewModel viewModel;
    public ActivityListener activityListener;
    public Timer intervalTimer, blinkingTimer, buttonPressTimer, randomTimer1, randomTimer2, randomTimer3, randomTimer4, randomTimer5, randomTimer6;
    public ArrayList<ImageView> customViews = new ArrayList<>();
    public ArrayList<Integer> flocks = new ArrayList<>();
    public ArrayList<JSONObject> appliedReplacements = new ArrayList<>();
    public int timeCounter = 0;
    public int flockCount = 1;
    public String avatarFolderName = "avatar_2";
    public JSONObject avatarConfigData, friendExpressionMappings, accessoryConfigData, avatarData = new JSONObject(), defaultAvatarData = new JSONObject(), defaultMaleProfile = new JSONObject(), initialCustomAvatarDataObject = new JSONObject(), chinData = new JSONObject(), avatarPresets = new JSONObject(), faceDownData;
    public int maxTimeCounter = 800;
    /**
     * Selects the view set. 2 uses the views and containers whose names end in 2, and 1 uses the
     * unsuffixed ones. Methods here branch on exactly these two values.
     */
    public int layoutType = 2;
    public boolean isAvatarLoaded = false;
    public String currentExpression = "neutral";

    /**
     * True when the named image exists under the app's files directory. With
     * ChooseCustomAvatar.IS_TESTING set, the images_test folder is checked instead of images.
     */
    public final boolean hasCustomAvatarFile(String fileName) {
        String folderPath = mActivity.getFilesDir() + CUSTOM_AVATAR_SAVE_PATH + "images/" + fileName;
        if (ChooseCustomAvatar.IS_TESTING) {
            folderPath = mActivity.getFilesDir() + CUSTOM_AVATAR_SAVE_PATH + "images_test/" + fileName;
        }
        File imageFile = new File(folderPath);
        return imageFile.exists();
    }

    /**
     * Brightens or darkens a color by multiplying its red, green and blue by factor while keeping
     * alpha. Only the upper bound is clamped, so factor is expected to be zero or more. Example:
     * alpha 128 and RGB (200, 100, 50) with factor 1.5 give (255, 150, 75) at alpha 128.
     */
    public final int scaleColor(int color, float factor) {
        int a = Color.alpha(color);
        int r = Math.round(Color.red(color) * factor);
        int g = Math.round(Color.green(color) * factor);
        int b = Math.round(Color.blue(color) * factor);
        return Color.argb(a, Math.min(r, 255), Math.min(g, 255), Math.min(b, 255));
    }

    /**
     * Returns a copy in which every visible pixel takes colorValue while the original alpha is
     * kept. The shape survives but internal shading is lost, because SRC_IN uses the color as
     * source and the bitmap's alpha as mask.
     */
    public final Bitmap tintBitmapWithColor(Bitmap originalBitmap, int colorValue) {
        // Create a new Paint object with a ColorFilter
        Paint paint = new Paint();
        PorterDuffColorFilter filter = new PorterDuffColorFilter(colorValue, PorterDuff.Mode.SRC_IN);
        paint.setColorFilter(filter);

        // Create a new bitmap with the same dimensions as the original
        Bitmap tintedBitmap;
        // Any Exception here, such as a zero width or height rejected by createBitmap, falls back
        // to returning the untinted original. Errors are not caught.
        try {
            tintedBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);

            // Create a canvas to draw the tinted bitmap
            Canvas canvas = new Canvas(tintedBitmap);

            // Draw the original bitmap with the ColorFilter applied
            canvas.drawBitmap(originalBitmap, 0, 0, paint);
        } catch (Exception e) {
            e.printStackTrace();
            return originalBitmap;
        }


        return tintedBitmap;
    }

    /**
     * Fades the speaking text out over 200 ms and then removes it from layout. Does nothing when
     * the text is not visible.
     */
    public void avatarSpeakingText() {
        if (avatarSpeakingText.getVisibility() == View.VISIBLE) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(200);
            alphaAnimation.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    avatarSpeakingText.clearAnimation();
                    avatarSpeakingText.setVisibility(View.GONE);
                }
            });

            avatarSpeakingText.startAnimation(alphaAnimation);
        }
    }

    public void clearLips2Animaton() {
        openLips2.clearAnimation();
    }

    public void clearLipsAnimaton() {
        openLips.clearAnimation();
    }

    public void clearMouthShapes() {
        // Posted to the UI thread so it can be called from the Timer threads. Resets the mouth
        // views to hidden, with identity scale and no offset.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ImageView openLipsView = openLips;
                View extendedChinView = extendedChin;
                View aaLipsView = aaLips;
                ImageView fakeLipsView = smileLips;
                View smileLipsView = smileLips;
                View eyeSocketView = eyeSocket;
                if (layoutType == 2) {
                    openLipsView = openLips2;
                    extendedChinView = extendedChin2;
                    aaLipsView = aaLips2;
                    fakeLipsView = smileLips2;
                    // In layout 2 the whole smile container is hidden and reset, not just the
                    // smile lips image.
                    smileLipsView = smileLipsContainer;
                    eyeSocketView = eyeSocket2;
                }
                extendedChinView.clearAnimation();
                extendedChinView.setVisibility(View.GONE);
                extendedChinView.setTranslationY(0);

                aaLipsView.clearAnimation();
                aaLipsView.setVisibility(View.GONE);

                smileLipsView.clearAnimation();
                smileLipsView.setScaleX(1f);
                smileLipsView.setScaleY(1f);
                smileLipsView.setTranslationX(0);
                smileLipsView.setVisibility(View.GONE);

                // The eye socket only loses its scale and shift; its visibility is left as it is.
                eyeSocketView.setScaleX(1f);
                eyeSocketView.setScaleY(1f);
                eyeSocketView.setTranslationX(0);
            }
        });
    }

    /**
     * Acts as a toggle keyed on eyeSocketWiden2. The first call widens the eyes and tilts both
     * brows, and the next call restores the normal socket and clears the brow tilts. The
     * eye-socket swap and the revert touch only the layout-2 views.
     */
    public void emphasis(int duration) {
        if (eyeSocketWiden2.getVisibility() == View.GONE) {

            eyeSocket2.setVisibility(View.GONE);
            eyeSocketWiden2.setVisibility(View.VISIBLE);

            float pivotX = 0f;
            float pivotY = .5f;
            float emphasisRotationDegree = -2f;
            // Each value falls back to its default only if its own key is missing. A value that is
            // not a number throws NumberFormatException, which is not caught here.
            try {
                pivotX = Float.parseFloat(animationDataObject.getJSONObject("emphasis").getJSONObject("leftBrow")
                        .getJSONObject("rotate").getString("x"));
                pivotY = Float.parseFloat(animationDataObject.getJSONObject("emphasis").getJSONObject("leftBrow")
                        .getJSONObject("rotate").getString("y"));
                emphasisRotationDegree = Float.parseFloat(animationDataObject.getJSONObject("emphasis").getJSONObject("leftBrow")
                        .getJSONObject("rotate").getString("degree"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RotateAnimation rotationAnimation = new RotateAnimation(
                    0, emphasisRotationDegree,
                    Animation.RELATIVE_TO_SELF, pivotX,
                    Animation.RELATIVE_TO_SELF, pivotY
            );

            rotationAnimation.setDuration(duration);
            // Fill-after keeps the brow at the tilted angle until the revert branch clears it.
            rotationAnimation.setFillAfter(true);
            if (layoutType == 1) {
                rightBrow.startAnimation(rotationAnimation);
            } else if (layoutType == 2) {
                rightBrow2.startAnimation(rotationAnimation);
            }

            pivotX = 1f;
            pivotY = .5f;
            emphasisRotationDegree = 2f;
            try {
                pivotX = Float.parseFloat(animationDataObject.getJSONObject("emphasis").getJSONObject("rightBrow")
                        .getJSONObject("rotate").getString("x"));
                pivotY = Float.parseFloat(animationDataObject.getJSONObject("emphasis").getJSONObject("rightBrow")
                        .getJSONObject("rotate").getString("y"));
                emphasisRotationDegree = Float.parseFloat(animationDataObject.getJSONObject("emphasis").getJSONObject("rightBrow")
                        .getJSONObject("rotate").getString("degree"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            rotationAnimation = new RotateAnimation(
                    0, emphasisRotationDegree,
                    Animation.RELATIVE_TO_SELF, pivotX,
                    Animation.RELATIVE_TO_SELF, pivotY
            );

            rotationAnimation.setDuration(duration);
            rotationAnimation.setFillAfter(true);
            if (layoutType == 1) {
                leftBrow.startAnimation(rotationAnimation);
            } else if (layoutType == 2) {
                leftBrow2.startAnimation(rotationAnimation);
            }

        } else {
            eyeSocket2.setVisibility(View.VISIBLE);
            eyeSocketWiden2.setVisibility(View.GONE);

            leftBrow2.clearAnimation();
            rightBrow2.clearAnimation();
        }
    }

    public void endExpression() {
        // The Handler binds to the calling thread's Looper, so this must be called from a thread
        // that has one. After 100 ms the face returns to smile when the current expression is
        // smile in any letter case, otherwise to the neutral smile.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if ("smile".equalsIgnoreCase(currentExpression)) {
                    smile();

                } else {
                    neutralSmile();

                }
            }
        }, 100);
    }

    /**
     * Moves the face layers down and then commits the move as layout margins, so the position
     * survives once the animations are cleared.
     */
    public void faceDown(int duration) {
        View faceElementsView = faceElements;
        View faceCutOutTopView = faceCutOutTop;
        View hairLayersView = hairLayers;
        View leftEyeView = leftEye;
        View rightEyeView = rightEye;
        View hairBGView = hairBG;
        if (layoutType == 2) {
            faceElementsView = faceElements2;
            faceCutOutTopView = faceContainer2;
            hairLayersView = hairLayers2;
            leftEyeView = leftEye2;
            rightEyeView = rightEye2;
            hairBGView = hairBG2;
        }
        final View finalFaceElementsView = faceElementsView;
        final View finalFaceCutOutTopView = faceCutOutTopView;
        final View finalHairLayersView = hairLayersView;
        final View finalLeftEyeView = leftEyeView;
        final View finalRightEyeView = rightEyeView;
        final View finalHairBGView = hairBGView;
        // Defaults are already in pixels, while config values are in dp and scaled after parsing.
        // Example: density 2 and allLayer_translateY "3" give 6 px. A missing hairLayer key keeps
        // only its own 4 dp default.
        float allLayerTranslationY = 5 * density_global;
        float hairLayerTranslationY = 4 * density_global;
        try {
            allLayerTranslationY = Float.parseFloat(animationDataObject.getJSONObject("faceDown")
                    .getString("allLayer_translateY"));
            allLayerTranslationY = density_global * allLayerTranslationY;

            hairLayerTranslationY = Float.parseFloat(animationDataObject.getJSONObject("faceDown")
                    .getString("hairLayer_translateY"));
            hairLayerTranslationY = density_global * hairLayerTranslationY;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        final float finalTranslationYAllLayer = allLayerTranslationY;
        final float finalHairLayerTranslationY = hairLayerTranslationY;
        faceElementsView.clearAnimation();
        TranslateAnim faceDownAnimation = new TranslateAnim(
                0, 0 - faceElementsView.getX(),
                0, allLayerTranslationY - faceElementsView.getY()
        );
        faceDownAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        faceDownAnimation.setFillAfter(true);
        faceDownAnimation.setDuration(duration);
        // Only this animation has an end listener, and it commits the margins for every moved
        // layer. This relies on all layers sharing the same duration.
        faceDownAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the filled-after animation before setting margins prevents the offset
                // from being applied twice.
                finalFaceElementsView.clearAnimation();
                // Each moved view must sit in a FrameLayout, otherwise this cast throws
                // ClassCastException.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) finalFaceElementsView.getLayoutParams();
                // The cast truncates, so 7.5 px at density 1.5 becomes a 7 px margin.
                lp.topMargin = (int) finalTranslationYAllLayer;
                lp.leftMargin = 0;
                finalFaceElementsView.setLayoutParams(lp);

                finalFaceCutOutTopView.clearAnimation();
                FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) finalFaceCutOutTopView.getLayoutParams();
                lp2.topMargin = (int) finalTranslationYAllLayer;
                lp2.leftMargin = 0;
                finalFaceCutOutTopView.setLayoutParams(lp2);

                if (layoutType == 2) {
                    chinContainer2.clearAnimation();
                    FrameLayout.LayoutParams lp4 = (FrameLayout.LayoutParams) chinContainer2.getLayoutParams();
                    lp4.topMargin = (int) finalTranslationYAllLayer;
                    lp4.leftMargin = 0;
                    chinContainer2.setLayoutParams(lp4);
                }

                finalHairLayersView.clearAnimation();
                FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) finalHairLayersView.getLayoutParams();
                lp3.topMargin = (int) finalHairLayerTranslationY;
                lp3.leftMargin = 0;
                finalHairLayersView.setLayoutParams(lp3);

                if (layoutType == 1) {
                    finalHairBGView.clearAnimation();
                    FrameLayout.LayoutParams lp5 = (FrameLayout.LayoutParams) finalHairBGView.getLayoutParams();
                    lp5.topMargin = (int) (5 * density_global);
                    lp5.leftMargin = 0;
                    finalHairBGView.setLayoutParams(lp5);
                }
                finalLeftEyeView.clearAnimation();
                finalRightEyeView.clearAnimation();
            }
        });
        faceElementsView.startAnimation(faceDownAnimation);

        TranslateAnim animationTop = new TranslateAnim(
                0, 0 - faceCutOutTopView.getX(),
                0, allLayerTranslationY - faceCutOutTopView.getY()
        );
        animationTop.setInterpolator(new AccelerateDecelerateInterpolator());
        animationTop.setFillAfter(true);
        animationTop.setDuration(duration);
        faceCutOutTopView.startAnimation(animationTop);

        if (layoutType == 2) {
            TranslateAnim animation4 = new TranslateAnim(
                    0, 0 - chinContainer2.getX(),
                    0, allLayerTranslationY - chinContainer2.getY()
            );
            animation4.setInterpolator(new AccelerateDecelerateInterpolator());
            animation4.setFillAfter(true);
            animation4.setDuration(duration);
            chinContainer2.startAnimation(animation4);
        }

        TranslateAnim animation2 = new TranslateAnim(
                0, 0 - hairLayersView.getX(),
                0, allLayerTranslationY - hairLayersView.getY()
        );
        animation2.setInterpolator(new AccelerateDecelerateInterpolator());
        animation2.setFillAfter(true);
        animation2.setDuration(duration);
        hairLayersView.startAnimation(animation2);

        if (layoutType == 1) {
            TranslateAnim animation3 = new TranslateAnim(
                    0, 0 - hairBGView.getX(),
                    0, 5 * density_global - hairBGView.getY()
            );
            animation3.setFillAfter(true);
            animation3.setDuration(duration);
            hairBGView.startAnimation(animation3);
        }

        // Starts at once, alongside the face-down animations rather than after them.
        rotateFlocks();
    }

}
