/*
 * Runs a talking avatar's whole life in one fragment. onCreateView settles the layer and motion
 * data, binds the views of the conv_avatar2 layout and calls loadAvatarLayout. That method fills
 * bitmapCache and imageBitmaps on a worker thread, sets the layer images on the UI thread, and
 * then hands over to setAvatarLayout2. setAvatarLayout2 places each layer from its percentage box,
 * adds expression elements, rewrites phoneme entries against faceDownData, shows the avatar,
 * starts the blink and random-movement timers and asks a CALesson host to play audio. After that,
 * onAudioPlaying drives mouth timing through a 20 ms timer, the look, face and rotate methods
 * share the group views and rotation_center, and applyImageLayers puts base images back from
 * bitmapCache. Three separate fields, layoutType, avatarVersion and avatar_version, choose the
 * view set in different methods.
 */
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
import android.view.animation.TranslateAnimation;
import android.view.LayoutInflater;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;
import java.util.Iterator;
import org.json.JSONArray;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import java.io.FileNotFoundException;
import android.graphics.BitmapFactory;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.FutureTarget;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.TimerTask;

/**
 *  Manages and animates the avatar.
 *
 * Fragment that shows a layered avatar. It loads layer boxes ("images") and motion values
 * ("animation") from several sources in turn, and later sources win: the built-in data, then the
 * "defaultJson" set, then the folder's avatar.json, then the custom avatar in the "conversation"
 * config.
 *
 * Fragment that draws an avatar from stacked ImageViews, one per face part, each sized to
 * image_width * density_global pixels. Bitmaps are kept in maps held by viewModel so that repeated
 * layouts reuse them.
 *
 * This fragment holds the layered ImageViews of a custom avatar. It drives blinking and random
 * head movement and loads the layer bitmaps from app storage.
 *
 * Drives the lesson avatar's face with view animations. layoutType picks which set of views is
 * moved: 1 uses the plain fields and 2 uses the fields ending in "2".
 *
 * Fragment that moves the layers of an avatar face with view animations and then commits the end
 * positions as FrameLayout margins. layoutType 2 selects the second set of views; any other value
 * uses the first set. imageDataObject supplies eye positions and animationDataObject supplies look
 * offsets in dp, and both fall back to built-in values when a key is missing.
 *
 * Drives a layered avatar's head tilts, brow moves and teeth. layoutType 1 animates the unsuffixed
 * views and layoutType 2 the views ending in 2; any other value animates no views.
 *
 * Drives the avatar's mouth shapes by showing, hiding, scaling and offsetting lip, chin and teeth
 * views. Per-shape numbers come from animationDataObject, and each one has a hard-coded default.
 * Views ending in 2 are the version-2 set. The shape methods post their work through mActivity, so
 * mActivity must be set before any of them is called.
 *
 * Fragment that draws a talking avatar and moves its face layers. Version 1 and version 2 use
 * separate view sets, and each method picks the set from the avatar version.
 * */

public class CALessonFragmentAvatar extends CAFragment {

    /**
     * Callback to the host screen. loadAvatarLayout calls playButtonEnable(true) through the
     * activityListener field once the layer bitmaps are on their views. onAttach separately stores
     * the attaching activity in the listener field when it implements this interface.
     */
    public interface ActivityListener {
        void playButtonEnable(boolean enabled);
    }

    /**
     * Relative folder under the app's files directory that holds the custom avatar part images.
     * hasCustomAvatarFile, loadScaledBitmapWithGlide and decodeScaledBitmapFromFile each append
     * "images/", or "images_test/" when ChooseCustomAvatar.IS_TESTING is set, and then the part's
     * file name.
     */
    public static final String CUSTOM_AVATAR_SAVE_PATH = CAFragmentComicAvatar.basePath;
    /**
     * basePath and imageBasePath come from the "path" and "imagePath" arguments and are appended
     * to getFilesDir(). basePath plus avatarFolderName locates avatar.json and the stock layer
     * images; imageBasePath locates expression images and the background image. defaultJsonString
     * is filled only when the arguments contain "defaultJson".
     */
    public String basePath, imageBasePath, defaultJsonString;
    /**
     * Set true in onCreateView when the conversation config has friend_avatar_type "2". It sends
     * loadAvatarLayout down the parts-and-colours path, and it makes the open-mouth shapes scale
     * the whole openLipContainer instead of the openLips2 image.
     */
    public boolean hasCustomAvatar = false;
    /**
     * Inflated from fragment_conversation_avatar in onCreateView. Its avatarBG child gets a
     * hardware layer there and is made visible at the end of setAvatarLayout2.
     */
    public View rootView;
    /**
     * Expected to hold "leftEye" and "rightEye" objects with numeric "left" and "top". A missing
     * entry falls back to built-in positions.
     *
     * Starts as an empty object rather than null. If every source below fails, this and the
     * animation data are empty, not null.
     */
    public JSONObject imageDataObject = new JSONObject();
    /**
     * Starts empty, so every lookup throws JSONException and the hard-coded defaults are used
     * until animation data is put here.
     *
     * Expected to hold "lookLeft" and "lookRight" objects whose offsets are dp values stored as
     * numeric strings.
     *
     * Starts empty, so every shape uses its defaults until this object is filled with per-shape
     * entries.
     */
    public JSONObject animationDataObject=new JSONObject();
    /**
     * Layer bitmaps keyed by layer name, such as "neck" or "leftEye". loadAvatarLayout takes the
     * map held by viewModel, decodes only when that map is null or empty, and stores the result
     * back. The UI step and applyImageLayers read each view's image from here by the same keys; a
     * missing key yields null, which clears that view's image.
     */
    public HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Expression bitmaps: the outer key is a key of friendExpressionMappings and the inner key is
     * the "image1" layer name of a replace item. It is built once and shared through viewModel in
     * the same way as bitmapCache, and setAvatarLayout2 reads it to create the "newElement" views.
     */
    public HashMap<String, HashMap<String, Bitmap>> imageBitmaps = new HashMap<>();
    /**
     * Layer views. The ones ending in 2 are looked up in onCreateView from the inflated
     * conv_avatar2 layout. Methods that branch on layoutType or avatarVersion use the plain views
     * only when that selector is 1.
     */
    public ImageView openLips, smileLips, eyeSocket, leftBrow, leftEye, rightEye, closedEyes, extendedChin, aaLips, tongue, bottomTeeth, leftFlock, rightFlock, leftBrow2, rightBrow2, glass2, leftEye2, rightEye2, closedEyes2, chin2, eyeWhite2, nose2, eyeSocket2, neck2, beard2, openLips2, smileLips2, eyeSocketWiden2, extendedChin2, aaLips2, faceCutOutTop2, tongue2, bottomTeeth2, topTeeth2, upperteethShadow, upperteethShadow2, kurta2, chinShadow2, faceShadow2, wrinkleDisturbed, wrinkleDisturbed2, openLipCutOut2, openLipCutOutShadow2, hairTop, hairForeground, hairBG2, faceBase2;
    // avatar views
    public ImageView topTeeth,rightBrow,hairBG,faceBase,faceCutOutTop;
    /**
     * faceElements and hairLayers are the groups moved on the version 1 paths. outerCont holds the
     * inflated avatar and stays INVISIBLE from onCreateView until setAvatarLayout2 reaches its
     * end.
     */
    public RelativeLayout hairLayers, outerCont, faceElements;
    /**
     * Version 2 containers. faceElements2, faceContainer2, chinContainer2 and hairLayers2 are the
     * groups the head methods move. The above containers receive accessory layers according to
     * their "layer" value. clothesContainer, smileLipsContainer and glassesContainer hold extra
     * layers that setAvatarLayout2 positions with one shared box each.
     */
    public FrameLayout faceElements2, hairLayers2, faceContainer2, chinContainer2, eyeContianer, openLipContainer, smileLipsContainer, glassesContainer, avatarContainer, clothesContainer, customElementsContainer, aboveHairContainer, aboveFaceContainer, aboveClothesContainer, aboveNeckContainer;
    // Flattened Layers
    public FrameLayout avatarContainer2;
    /**
     * Angle in degrees that rotateLeft or rotateRight last left the head groups at. rotateCenter
     * starts its animations from this value, and from half of it for the hair background, so the
     * head returns upright without a jump; it then resets this to 0. Example: after rotateLeft
     * with the built-in data this is -3 and the background sits at -1.5.
     */
    public float rotation_center=0;
    /**
     * isleftBrowRaise and isrightBrowRaise record the last raise or lower call on each brow and
     * are read through the matching getters. startRandomMovement clears headRotated and
     * headLookedUp before it makes a move.
     */
    public boolean headRotated = false, headLookedUp = false, isrightBrowRaise = false, isleftBrowRaise = false;
    /**
     * Starts true; stopRandomMovement sets it false.
     */
    public boolean isRandomMovementOn = true;
    /**
     * Caption view. The avatarSpeakingText() method fades it out and sets it GONE when it is
     * visible.
     */
    public TextView avatarSpeakingText;
    /**
     * Screen height in dp, heightPixels / density, set in onCreateView. Half of it caps
     * image_width.
     */
    public float dpHeight_global;
    /**
     * Screen width in dp. Multiplied back by density_global it gives the screen width in pixels,
     * which sets the 60% square size of decoded layer bitmaps and the width of the background
     * bitmap.
     */
    public float dpWidth_global;
    /**
     * Scales dp offsets to pixels. For example, a chin offset "6" at density 2.0 gives 12 px.
     *
     * dp to px multiplier applied to every offset read from animationDataObject.
     *
     * Pixels per dp, taken from the resources' display metrics.
     */
    public float density_global;
    /**
     * Combined with density_global and divided by 400 to scale grid eye coordinates.
     *
     * In dp: it is multiplied by density_global wherever a pixel size is needed.
     *
     * In dp. It is never larger than the screen width or half the screen height.
     */
    public float image_width;
    /**
     * Host activity, taken from getActivity() in onCreateView. File paths, preferences, inflation
     * and runOnUiThread all go through it, so the loaders and the teeth, tongue and mouth methods
     * depend on it. The blink timer checks it for null before each post.
     */
    public Activity mActivity;
    /**
     * Fragment-scoped CALessonViewModel that keeps bitmapCache and imageBitmaps. A later
     * loadAvatarLayout on the same fragment finds the maps non-empty and skips decoding.
     */
    public CALessonViewModel viewModel;
    /**
     * Receives playButtonEnable(true) after the layer images are applied; it is used only when
     * non-null.
     */
    public ActivityListener activityListener;
    /**
     * blinkingTimer runs startBlinking's repeating task, and randomTimer1 carries the delayed
     * RandomMovementTask. The six random timers are cancelled together in startRandomMovement and
     * stopRandomMovement.
     */
    public Timer blinkingTimer, buttonPressTimer, randomTimer1, randomTimer2, randomTimer3, randomTimer4, randomTimer5, randomTimer6;
    /**
     * Runs AvatarMouthSyncTask every 20 ms, started from onAudioPlaying. The old timer is
     * cancelled before a new one is made, so only one sync task runs; onDestroyView cancels it.
     */
    public Timer intervalTimer;
    /**
     * Views added for "newElement" replace items in setAvatarLayout2, in creation order. The
     * "index" written into each replace item is that view's position here, and applyImageLayers
     * uses it to hide the view.
     */
    public ArrayList<ImageView> customViews = new ArrayList<>();
		/**
		 * Grows by one entry for each "newElement" view. Its size before each add is the index
		 * stored on the replace item, so it stays the same length as customViews.
		 */
		public ArrayList<Integer> flocks=new ArrayList<>();
    /**
     * Each replace item that had a non-empty "image1" and an expression bitmap map when
     * setAvatarLayout2 ran, in processing order. This includes items that are not "newElement".
     */
    public ArrayList<JSONObject> appliedReplacements = new ArrayList<>();
    /**
     * Reset to 0 by onAudioPlaying unless playback continues from the last position.
     * AvatarMouthSyncTask is handed this fragment.
     */
    public int timeCounter = 0;
    public int flockCount = 1;
    // Expanded Avatar Variables
    public String avatarFolderName = "avatar_2";
    /**
     * avatarConfigData is the parsed "conversation" argument and stays null without it.
     * defaultMaleProfile, chinData and avatarPresets are the built-in part sets for a custom
     * avatar; chinData is the set used when the stored gender is not "male".
     * initialCustomAvatarDataObject ends up holding the part set chosen in loadAvatarLayout.
     */
    public JSONObject avatarConfigData, friendExpressionMappings, avatarData = new JSONObject(), defaultMaleProfile = new JSONObject(), initialCustomAvatarDataObject = new JSONObject(), chinData = new JSONObject(), avatarPresets = new JSONObject();
    /**
     * Phoneme timing data, from the config's "FriendPhoneMappings" or from setPhonesMappingJSON.
     * setAvatarLayout2 edits each entry in place: slot 1 holds the phoneme code and slot 2
     * receives that phoneme's faceDownData object.
     */
    public JSONObject accessoryConfigData;
    /**
     * Second parsed copy of built-in avatar data. Its "images" and "animation" fill in for a
     * custom avatar whose config lacks them.
     */
    public JSONObject defaultAvatarData = new JSONObject();
    /**
     * Per-phoneme table parsed in onCreateView. Each upper-case phoneme key maps to a mouthShape,
     * an upperTeeth value, a lowerTeeth value and a tongue value. setAvatarLayout2 attaches the
     * matching object to each phoneme entry.
     */
    public JSONObject faceDownData;
		/**
		 * Grid size behind the stored percentages. A percentage p becomes p × referenceSize / 100
		 * grid units, is halved into the 400-unit layout, and is then scaled by image_width ×
		 * density_global / 400. Example: width 360 dp at density 2 gives 720 px and scale 1.8; top
		 * 37.25 gives 37.25 × 8 × 0.5 × 1.8 = 268 px, which is 37.25% of 720.
		 */
		public int referenceSize = 800;
    /**
     * Selects the view set. 2 uses the views and containers whose names end in 2, and 1 uses the
     * unsuffixed ones. Methods here branch on exactly these two values.
     *
     * Defaults to 2, so the "2" views are the ones used unless this is changed.
     *
     * Defaults to the second layout, so the views ending in 2 are the ones animated unless this is
     * changed.
     */
    public int layoutType = 2;
    /**
     * Set true near the end of setAvatarLayout2, just before playAudioFile is requested from the
     * host.
     */
    public boolean isAvatarLoaded = false;
    /**
     * The expression endExpression returns to: it calls smile() when this equals "smile" in any
     * letter case and neutralSmile() otherwise. onAudioPlaying resets it to "neutral".
     */
    public String currentExpression = "neutral";

    /**
     * Reports whether a custom part file exists. It is used through hasCustomImage to choose
     * between a lips-specific tongue and teeth set and the shared generic files. Example:
     * "Lip1_tongue.png" is checked at getFilesDir() + CUSTOM_AVATAR_SAVE_PATH +
     * "images/Lip1_tongue.png".
     */
    public final boolean hasCustomAvatarFile(String fileName) {
        String folderPath = mActivity.getFilesDir() + CUSTOM_AVATAR_SAVE_PATH + "images/" + fileName;
        if (ChooseCustomAvatar.IS_TESTING) {
            folderPath = mActivity.getFilesDir() + CUSTOM_AVATAR_SAVE_PATH + "images_test/" + fileName;
        }
        File imageFile = new File(folderPath);
        // A directory at that path also counts as existing.
        return imageFile.exists();
    }

    /**
     * Scales the red, green and blue channels of an ARGB colour by factor and leaves alpha alone.
     * Each channel is rounded, and results above 255 are capped. Example: red 200 with factor 0.9
     * gives 180; with factor 1.5 it gives 300, which is capped to 255. loadAvatarLayout uses it as
     * darkenColor with 0.9 for the open-lips tint.
     */
    public final int scaleColor(int color, float factor) {
        int a = Color.alpha(color);
        int r = Math.round(Color.red(color) * factor);
        int g = Math.round(Color.green(color) * factor);
        int b = Math.round(Color.blue(color) * factor);
        return Color.argb(a, Math.min(r, 255), Math.min(g, 255), Math.min(b, 255));
    }

    /**
     * Returns a copy of originalBitmap in which each pixel takes colorValue but keeps its own
     * alpha (PorterDuff SRC_IN), so a shaded part image becomes a flat-coloured layer with the
     * same outline. Transparent pixels stay transparent, which keeps the stacked layers
     * see-through around each part.
     */
    public final Bitmap tintBitmapWithColor(Bitmap originalBitmap, int colorValue) {
        // Create a new Paint object with a ColorFilter
        Paint paint = new Paint();
        PorterDuffColorFilter filter = new PorterDuffColorFilter(colorValue, PorterDuff.Mode.SRC_IN);
        paint.setColorFilter(filter);

        // Create a new bitmap with the same dimensions as the original
        Bitmap tintedBitmap;
        // Any failure here, including a null originalBitmap whose getWidth() throws, returns
        // originalBitmap unchanged. Callers therefore get back what they passed in, which may be
        // null.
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
     * Fades the caption out over 200 ms and sets it GONE when the fade ends. clearAnimation runs
     * first in the end callback so the finished fade no longer affects drawing before the view is
     * hidden. Nothing happens when the caption is not VISIBLE.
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

    /**
     * Removes any view animation on openLips2. The scale and translation that the open-mouth
     * shapes set on the view itself stay in place.
     */
    public void clearLips2Animaton() {
        openLips2.clearAnimation();
    }

    public void clearLipsAnimaton() {
        openLips.clearAnimation();
    }

    /**
     * Returns the mouth to a closed base: hides the extended chin and the AA lips, resets the
     * smile group's scale and translation and hides it, and resets the eye socket's scale.
     * Activity.runOnUiThread runs the block at once when called on the UI thread, so shape methods
     * that call this inside their own UI block get the reset before they apply their own changes.
     */
    public void clearMouthShapes() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ImageView openLipsView = openLips;
                View extendedChinView = extendedChin;
                View aaLipsView = aaLips;
                ImageView fakeLipsView = smileLips;
                View smileLipsView = smileLips;
                View eyeSocketView = eyeSocket;
                // layoutType 2 swaps in the version 2 views. For the smile it resets
                // smileLipsContainer, the group that neutralSmile and smile scale, rather than the
                // smileLips2 image inside it.
                if (layoutType == 2) {
                    openLipsView = openLips2;
                    extendedChinView = extendedChin2;
                    aaLipsView = aaLips2;
                    fakeLipsView = smileLips2;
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

                // The eye socket gets its scale and horizontal offset reset, but its visibility is
                // left alone, so the socket swap made by emphasis is not undone here.
                eyeSocketView.setScaleX(1f);
                eyeSocketView.setScaleY(1f);
                eyeSocketView.setTranslationX(0);
            }
        });
    }

    /**
     * Toggles a brow emphasis. When the widened socket is hidden, the normal socket is swapped for
     * it and both brows rotate with fill-after; otherwise the sockets swap back and the brow
     * animations are cleared, which returns the brows to rest. The socket swap uses the version 2
     * views whatever layoutType is, while the brow rotation follows layoutType.
     */
    public void emphasis(int duration) {
        if (eyeSocketWiden2.getVisibility() == View.GONE) {

            eyeSocket2.setVisibility(View.GONE);
            eyeSocketWiden2.setVisibility(View.VISIBLE);

            // Fallbacks for when animationDataObject has no "emphasis" values: pivot at the left
            // edge and half height, -2 degrees. The pivots are fractions of the brow's own size
            // because of RELATIVE_TO_SELF.
            float pivotX = 0f;
            float pivotY = .5f;
            float emphasisRotationDegree = -2f;
            // The "emphasis" then "leftBrow" values feed the rotation started on the right brow
            // view below, and the "rightBrow" values feed the left brow view. A JSONException
            // partway keeps the values already parsed. A non-numeric string makes parseFloat throw
            // NumberFormatException, which this catch does not cover.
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
            // Fill-after holds the tilted pose after the rotation ends. The brow stays tilted
            // until the else branch clears it or another brow animation replaces this one.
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
            // Second call: the normal socket comes back. clearAnimation here targets only the
            // version 2 brows.
            eyeSocket2.setVisibility(View.VISIBLE);
            eyeSocketWiden2.setVisibility(View.GONE);

            leftBrow2.clearAnimation();
            rightBrow2.clearAnimation();
        }
    }

    /**
     * Restores the resting mouth 100 ms later. new Handler() binds to the calling thread's Looper,
     * so this must be called from a thread that has one, such as the UI thread.
     */
    public void endExpression() {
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
     * Tilts the face down by moving layers down. The face elements, the face cut-out
     * (faceContainer2 for layoutType 2) and, for layoutType 2, the chin container move to
     * allLayer_translateY. The hair layers move less, to hairLayer_translateY, and for layoutType
     * 1 the hair background moves a fixed 5 dp. When the face animation ends, its listener turns
     * each end position into FrameLayout margins so the next move starts from there.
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
        // Fallbacks in pixels: 5 dp and 4 dp, which are 10 px and 8 px at density 2. Data values
        // are dp strings and are multiplied by density_global after parsing.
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
        // View animations do not change getX or getY, so the deltas below are measured from the
        // margins that earlier moves committed. Example: after lookUp commits a -10 px top margin,
        // getY() is -10, and a 10 px target gives a 20 px downward move.
        faceElementsView.clearAnimation();
        // TranslateAnim is used as a TranslateAnimation with from and to deltas. Subtracting
        // getX() and getY() makes the move end at the absolute target offset rather than adding it
        // to the current one, which is the position the margins written at the end expect.
        TranslateAnim faceDownAnimation = new TranslateAnim(
                0, 0 - faceElementsView.getX(),
                0, allLayerTranslationY - faceElementsView.getY()
        );
        faceDownAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        faceDownAnimation.setFillAfter(true);
        faceDownAnimation.setDuration(duration);
        // Only the face animation has a listener. The other groups use the same duration and are
        // committed in this one callback, so all layers switch from fill-after drawing to real
        // margins together.
        faceDownAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // For each group: clear its fill-after animation, write the end offset as
                // topMargin and reset leftMargin to 0, so removing the animation does not let the
                // view jump back. The (int) cast truncates, so 10.5 px becomes 10.
                finalFaceElementsView.clearAnimation();
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) finalFaceElementsView.getLayoutParams();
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

                // layoutType 1 only: the hair background is held at a fixed 5 dp, whatever the
                // animation data says.
                if (layoutType == 1) {
                    finalHairBGView.clearAnimation();
                    FrameLayout.LayoutParams lp5 = (FrameLayout.LayoutParams) finalHairBGView.getLayoutParams();
                    lp5.topMargin = (int) (5 * density_global);
                    lp5.leftMargin = 0;
                    finalHairBGView.setLayoutParams(lp5);
                }
                // The eyes only have their animations cleared here; their margins are left as they
                // were.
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
                0, hairLayerTranslationY - hairLayersView.getY()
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

        rotateFlocks();
    }


    /**
     * Mirror of faceDown with upward fallbacks of -5 dp and -4 dp. The start of the move picks
     * views and the chin and hair background moves by layoutType, while the end callback picks
     * chinContainer2 and the hair background by avatarVersion. With both at their default of 2,
     * the chin container is moved and committed and the hair background is not touched.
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



        float allLayer_translateY=-5*density_global;
        float hairLayer_translateY=-4*density_global;

               try{
                   // Both values are dp strings scaled by density_global. If the first one parses
                   // and the second lookup fails, the first keeps its data value and the second
                   // keeps its fallback.
                   allLayer_translateY=Float.parseFloat(animationDataObject.getJSONObject("faceUp").getString("allLayer_translateY"))*density_global;
                   hairLayer_translateY=Float.parseFloat(animationDataObject.getJSONObject("faceUp").getString("hairLayer_translateY"))*density_global;

               }catch (JSONException e){
                   e.printStackTrace();

               }



        final float allLayer_translateY_final=allLayer_translateY;
        final float hairLayer_translateY_final=hairLayer_translateY;


        faceElements.clearAnimation();



        TranslateAnimation face_anim = new TranslateAnim(0.0f,0.0f - faceElements.getX(), 0.0f, allLayer_translateY -  faceElements.getY());
        face_anim.setInterpolator(new AccelerateDecelerateInterpolator());

        face_anim.setFillAfter(true);
        face_anim.setDuration(duration);
        face_anim.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {



                // Commits the end offsets as margins, as in faceDown. For version 1 the hair
                // background is committed at -2 dp.
                faceElements_final.clearAnimation();;
                FrameLayout.LayoutParams face_params = (FrameLayout.LayoutParams) faceElements_final.getLayoutParams();
                face_params.topMargin = (int)allLayer_translateY_final;
                face_params.leftMargin = 0;
                faceElements_final.setLayoutParams(face_params);




                faceCutOutTop_final.clearAnimation();
                FrameLayout.LayoutParams faceHair_params = (FrameLayout.LayoutParams) faceCutOutTop_final.getLayoutParams();
                faceHair_params.topMargin = (int)allLayer_translateY_final;
                faceHair_params.leftMargin =  0;
                faceCutOutTop_final.setLayoutParams(faceHair_params);


                if(avatarVersion==2){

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

                if(avatarVersion==1) {
                    hairBG_final.clearAnimation();
                    FrameLayout.LayoutParams hairBg_params = (FrameLayout.LayoutParams) hairBG_final.getLayoutParams();
                    hairBg_params.topMargin = (int) (-2 * density_global);
                    hairBg_params.leftMargin = 0;
                    hairBG_final.setLayoutParams(hairBg_params);

                }


                leftEye_final.clearAnimation();
                rightEye_final.clearAnimation();
            }
        });

        faceElements.startAnimation(face_anim);


        // The cut-out group moves to the same target as the face elements so the two stay aligned.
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
            // layoutType 1 only: the hair background animates to a fixed -5 dp.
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
        // Returns View.VISIBLE, INVISIBLE or GONE for the version 2 bottom teeth; the getters
        // below do the same for their own views.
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
     * Hides the version 2 tongue, both rows of teeth and the upper teeth shadow, whatever
     * layoutType is. neutralSmile and smile call it after closing the lips; the open shapes call
     * showAssestsOnOpenLips instead.
     */
    public void hideAssestsOnOpenLips(){

        tongue2.setVisibility(View.GONE);
        topTeeth2.setVisibility(View.GONE);
        bottomTeeth2.setVisibility(View.GONE);
        upperteethShadow2.setVisibility(View.GONE);
    }

    /**
     * Hides the frown wrinkle of the set chosen by layoutType; any value other than 1 or 2 changes
     * nothing. showFrown reads layoutType_temp instead, so the two can address different sets if
     * those fields differ.
     */
    public void hideFrown(){

        if(layoutType==1){
            wrinkleDisturbed.setVisibility(View.GONE);
        }else  if(layoutType==2) {
            wrinkleDisturbed2.setVisibility(View.GONE);
        }
    }

    /**
     * Same layoutType choice as hideFrown. The mouth methods hide and show the version 2 shadow
     * directly through hideAssestsOnOpenLips.
     */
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
     * Rotates the left brow from its raised angle back to 0 with fill-after and records it as
     * lowered. It starts at the same data angle that leftBrowRaise ends at, so lowering after a
     * raise runs without a jump; called without a raise first, the brow jumps to that angle and
     * then turns back. Fallbacks: pivot at the right edge (1.0) and half height (0.5), 7 degrees.
     */
    public void leftBrowDown(int duration){
        float b_x=1.0f,b_y=0.5f,degree=7.0f;

        // A missing "leftBrow" entry keeps all three fallbacks; a single missing key keeps the
        // values parsed before it.
        try{
            b_x=Float.parseFloat(animationDataObject.getJSONObject("leftBrow").getJSONObject("rotate").getString("x"));
            b_y=Float.parseFloat(animationDataObject.getJSONObject("leftBrow").getJSONObject("rotate").getString("y"));
            degree=Float.parseFloat(animationDataObject.getJSONObject("leftBrow").getJSONObject("rotate").getString("degree"));

        }catch (JSONException e){
            e.printStackTrace();

        }

        RotateAnimation leftBrowAnim = new RotateAnimation(degree, 0.0f, RotateAnimation.RELATIVE_TO_SELF, b_x, RotateAnimation.RELATIVE_TO_SELF, b_y);
        leftBrowAnim.setDuration(duration);
        leftBrowAnim.setFillAfter(true);
        if(layoutType==1){
            leftBrow.startAnimation(leftBrowAnim);
        }else  if(layoutType==2){
            leftBrow2.startAnimation(leftBrowAnim);
        }

        isleftBrowRaise=false;

    }

    /**
     * Rotates the left brow from 0 to the data angle, 7 degrees about the right edge at half
     * height by default, and holds it there with fill-after. Only layoutType 1 or 2 picks a view,
     * but the raised flag is set either way.
     */
    public void leftBrowRaise(int duration){

        float b_x=1.0f,b_y=0.5f,degree=7.0f;

        try{
            b_x=Float.parseFloat(animationDataObject.getJSONObject("leftBrow").getJSONObject("rotate").getString("x"));
            b_y=Float.parseFloat(animationDataObject.getJSONObject("leftBrow").getJSONObject("rotate").getString("y"));
            degree=Float.parseFloat((animationDataObject.getJSONObject("leftBrow").getJSONObject("rotate").getString("degree")));

        }catch (JSONException e){
            e.printStackTrace();

        }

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

    public boolean avatarFlag = false;

    public JSONObject avatarLayoutData;

    public JSONObject savedAvatarData = new JSONObject();

    public JSONObject loadedAvatarData = new JSONObject();

    public ArrayList<ImageView> avatarImageViews = new ArrayList<>();

    // Loads the avatar bitmaps on a background thread, then applies them to the views on the UI thread.
    public void loadAvatarLayout() {
        // Shown before loading starts so the layers appear as soon as their bitmaps are set.
        // outerCont stays INVISIBLE until setAvatarLayout2 finishes.
        avatarContainer2.setVisibility(View.VISIBLE);
        // File decoding and Glide's blocking get() run here on a worker thread. View changes are
        // posted back to the UI thread with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CALessonFragmentAvatar avatar = CALessonFragmentAvatar.this;
                // Screen width in pixels; stock layers are requested at 60% of it, square.
                // Example: 360 dp at density 2 gives 720 px and a 432 × 432 request.
                int deviceWidth = (int) (dpWidth_global * density_global);
                // Custom avatars are assembled from part images and colours; stock avatars load
                // one file per imageDataObject key.
                if (hasCustomAvatar) {
                    try {
                        // Part set choice, where later steps win: the preset named by the
                        // FROM_AVATARS preference, or the gender default when no preset has that
                        // name (chinData for any gender other than "male"); then the saved
                        // USER_CUSTOM_AVATAR_DETAILS JSON; then the conversation's own avatar
                        // "attribute" when friend_avatar_type is "2".
                        String avatarName = Preferences.get(mActivity, "FROM_AVATARS", "avatar_profile");
                        System.out.println("avtrdbg avatarName:" + avatarName);
                        System.out.println("avtrdbg avatar gender:" + Preferences.get(mActivity, "USER_GENDER", "male"));
                        if (avatarPresets.has(avatarName)) {
                            initialCustomAvatarDataObject = avatarPresets.getJSONObject(avatarName);
                        } else {
                            if (Preferences.get(mActivity, "USER_GENDER", "male").equalsIgnoreCase("male")) {
                                initialCustomAvatarDataObject = defaultMaleProfile;
                            } else {
                                initialCustomAvatarDataObject = chinData;
                            }
                        }
                        String customAvatarDetails = Preferences.get(mActivity, "USER_CUSTOM_AVATAR_DETAILS", "");
                        // An empty stored value keeps the preset. Text that fails to parse is
                        // printed and also keeps the preset.
                        if (!customAvatarDetails.equalsIgnoreCase("")) {
                            try {
                                initialCustomAvatarDataObject = new JSONObject(Preferences.get(mActivity, "USER_CUSTOM_AVATAR_DETAILS", ""));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (avatarConfigData.has("avatar") && avatarConfigData.has("friend_avatar_type")) {
                            try {
                                if (avatarConfigData.getString("friend_avatar_type").equalsIgnoreCase("2")) {
                                    // The "avatar" value is itself a JSON string and is parsed
                                    // here. A missing "attribute" throws and keeps the earlier
                                    // choice.
                                    initialCustomAvatarDataObject = new JSONObject(avatarConfigData.getString("avatar")).getJSONObject("attribute");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        System.out.println("avtrdbg initialCustomAvatarDataObject:" + initialCustomAvatarDataObject.toString());
                        // Decoding is skipped when viewModel already holds a non-empty map, for
                        // example when the view is recreated for the same fragment. In that case
                        // the part set chosen above only affects the UI step below.
                        bitmapCache = viewModel.getBitmapHashMap();
                        if (bitmapCache == null || bitmapCache.size() == 0) {
                            bitmapCache = new HashMap<String, Bitmap>();
                            // Front-style hair gets a separate back layer whose name replaces
                            // "front" with "back", so "6_front.png" becomes "6_back.png". Other
                            // hair styles store null for hairBG, which clears that view later.
                            if (initialCustomAvatarDataObject.getJSONObject("hair").getString("image").contains("front")) {
                                bitmapCache.put("hairBG", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("hair").getString("image").replaceAll("front", "back")));
                                try {
                                    // Each tint sits in its own try. When the part has no "color"
                                    // key or Color.parseColor rejects the value, the untinted
                                    // bitmap is kept. Several presets give no face colour, so
                                    // their face layers keep the image's own colours.
                                    bitmapCache.put("hairBG", tintBitmap(avatar, bitmapCache.get("hairBG"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("hair").getString("color"))));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                bitmapCache.put("hairBG", null);
                            }
                            // The neck is one shared file tinted with the face colour so that the
                            // skin tones match.
                            bitmapCache.put("neck", loadBitmap(avatar, "Neck.png"));
                            try {
                                bitmapCache.put("neck", tintBitmap(avatar, bitmapCache.get("neck"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("face").getString("color"))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Variant names insert a suffix before the extension: "Eye balls.png"
                            // gives "Eye balls_widesocket.png" and "Face Shape 1.png" gives "Face
                            // Shape 1_frown.png". The clothes bitmap here is the "_layer1" file;
                            // layers 2 and 3 are added as separate views in the UI step.
                            bitmapCache.put("eyeSocketWiden", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("eye").getString("image").replaceAll(".png", "_widesocket.png")));
                            bitmapCache.put("frown", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("face").getString("image").replaceAll(".png", "_frown.png")));
                            bitmapCache.put("clothes", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("clothes").getString("image").replaceAll(".png", "_layer1.png")));
                            try {
                                bitmapCache.put("clothes", tintBitmap(avatar, bitmapCache.get("clothes"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("clothes").getString("color"))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The nose keeps its own file name and takes its own colour when one
                            // is given.
                            bitmapCache.put("nose", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("nose").getString("image")));

                            try {
                                bitmapCache.put("nose", tintBitmap(avatar, bitmapCache.get("nose"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("nose").getString("color"))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Glasses are optional. Without a "glasses" part, getJSONObject throws
                            // here, the key stays absent, and the UI step leaves glass2 as it was.
                            try {
                                System.out.println("avtrdbg glass name:" + initialCustomAvatarDataObject.getJSONObject("glasses").getString("image"));
                                bitmapCache.put("glasses", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("glasses").getString("image")));
                                bitmapCache.put("glasses", tintBitmap(avatar, bitmapCache.get("glasses"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("glasses").getString("color"))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The open-lip cut-out is tinted with the face colour so the skin
                            // around an open mouth matches; its shadow layer stays untinted.
                            bitmapCache.put("openLipCutOutShadow", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_openshadow.png")));
                            bitmapCache.put("openLipCutOut", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_opencutout.png")));
                            try {
                                bitmapCache.put("openLipCutOut", tintBitmap(avatar, bitmapCache.get("openLipCutOut"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("face").getString("color"))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The face file itself becomes the top cut-out layer. The chin, chin
                            // shadow and extended chin come from suffixed variants of the same
                            // file.
                            bitmapCache.put("faceCutOutTop", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("face").getString("image")));
                            try {
                                bitmapCache.put("faceCutOutTop", tintBitmap(avatar, bitmapCache.get("faceCutOutTop"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("face").getString("color"))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            bitmapCache.put("chin", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("face").getString("image").replaceAll(".png", "_chin.png")));
                            try {
                                bitmapCache.put("chin", tintBitmap(avatar, bitmapCache.get("chin"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("face").getString("color"))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            bitmapCache.put("chinShadow", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("face").getString("image").replaceAll(".png", "_chinshadow.png")));
                            // The left and right eyes share the eye file, with "_left" and
                            // "_right" suffixes, and both take the eye colour. The socket and eye
                            // white use untinted suffixed files.
                            bitmapCache.put("leftEye", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("eye").getString("image").replaceAll(".png", "_left.png")));
                            try {
                                bitmapCache.put("leftEye", tintBitmap(avatar, bitmapCache.get("leftEye"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("eye").getString("color"))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            bitmapCache.put("rightEye", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("eye").getString("image").replaceAll(".png", "_right.png")));
                            try {
                                bitmapCache.put("rightEye", tintBitmap(avatar, bitmapCache.get("rightEye"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("eye").getString("color"))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            bitmapCache.put("eyeSocket", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("eye").getString("image").replaceAll(".png", "_socket.png")));
                            // Closed eyes come from one shared file, tinted with the eye colour.
                            bitmapCache.put("closedEyes", loadBitmap(avatar, "Closed eyes.png"));
                            try {
                                bitmapCache.put("closedEyes", tintBitmap(avatar, bitmapCache.get("closedEyes"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("eye").getString("color"))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Brows use the brow file with side suffixes and the "eye_brows"
                            // colour when given.
                            bitmapCache.put("leftBrow", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("eye_brows").getString("image").replaceAll(".png", "_left.png")));
                            try {
                                bitmapCache.put("leftBrow", tintBitmap(avatar, bitmapCache.get("leftBrow"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("eye_brows").getString("color"))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            bitmapCache.put("rightBrow", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("eye_brows").getString("image").replaceAll(".png", "_right.png")));

                            try {
                                bitmapCache.put("rightBrow", tintBitmap(avatar, bitmapCache.get("rightBrow"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("eye_brows").getString("color"))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // If this lip style has its own "_tongue.png", the matching tongue,
                            // teeth and shadow files for that style are used; otherwise the shared
                            // generic files are. The check uses the same images/ or images_test/
                            // folder as loadBitmap.
                            if (hasCustomImage(avatar, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_tongue.png"))) {
                                bitmapCache.put("tongue", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_tongue.png")));
                                bitmapCache.put("bottomTeeth", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_bottomteeth.png")));
                                bitmapCache.put("upperteethShadow", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_topteethshadow.png")));
                                bitmapCache.put("topTeeth", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_topteeth.png")));
                            } else {
                                bitmapCache.put("tongue", loadBitmap(avatar, "tongue.png"));
                                bitmapCache.put("bottomTeeth", loadBitmap(avatar, "bottomTeeth.png"));
                                bitmapCache.put("upperteethShadow", loadBitmap(avatar, "upperteethShadow.png"));
                                bitmapCache.put("topTeeth", loadBitmap(avatar, "topTeeth.png"));
                            }

                            // Open lips are tinted with 0.9 times the lips colour, else 0.9 times
                            // the face colour, else 0.9 times a fixed skin colour. Example: a lip
                            // colour with red 200 gives red 180.
                            bitmapCache.put("openLips", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_open.png")));
                            try {
                                if (initialCustomAvatarDataObject.getJSONObject("lips").has("color")) {
                                    bitmapCache.put("openLips", tintBitmap(avatar, bitmapCache.get("openLips"), darkenColor(avatar, Color.parseColor(initialCustomAvatarDataObject.getJSONObject("lips").getString("color")), 0.9f)));
                                } else if (initialCustomAvatarDataObject.getJSONObject("face").has("color")) {
                                    bitmapCache.put("openLips", tintBitmap(avatar, bitmapCache.get("openLips"), darkenColor(avatar, Color.parseColor(initialCustomAvatarDataObject.getJSONObject("face").getString("color")), 0.9f)));
                                } else {
                                    bitmapCache.put("openLips", tintBitmap(avatar, bitmapCache.get("openLips"), darkenColor(avatar, Color.parseColor("#ecac92"), 0.9f)));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The first smile layer takes the lips colour. Layers 2 and 3 go into
                            // smileLipsContainer in the UI step without a tint.
                            bitmapCache.put("smileLips", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_smile_layer1.png")));
                            try {
                                bitmapCache.put("smileLips", tintBitmap(avatar, bitmapCache.get("smileLips"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("lips").getString("color"))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            bitmapCache.put("aaLips", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_aalips.png")));
                            try {
                                bitmapCache.put("aaLips", tintBitmap(avatar, bitmapCache.get("aaLips"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("lips").getString("color"))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            bitmapCache.put("extendedChin", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("face").getString("image").replaceAll(".png", "_extendedchin.png")));
                            try {
                                bitmapCache.put("extendedChin", tintBitmap(avatar, bitmapCache.get("extendedChin"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("face").getString("color"))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            bitmapCache.put("eyeWhite", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("eye").getString("image").replaceAll(".png", "_eyewhite.png")));
                            // The hair file itself is the foreground layer. Front-style hair also
                            // gets a "top" variant made by replacing "front" with "top".
                            bitmapCache.put("hairForeground", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("hair").getString("image")));

                            try {
                                bitmapCache.put("hairForeground", tintBitmap(avatar, bitmapCache.get("hairForeground"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("hair").getString("color"))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Without front-style hair no "hairTop" key is stored, and the later
                            // lookup of that key clears hairTop.
                            if (initialCustomAvatarDataObject.getJSONObject("hair").getString("image").contains("front")) {
                                bitmapCache.put("hairTop", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("hair").getString("image").replaceAll("front", "top")));
                            }
                            // The beard is optional and tinted only when its part gives a colour.
                            if (initialCustomAvatarDataObject.has("beard")) {
                                bitmapCache.put("beard", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("beard").getString("image")));
                                try {
                                    bitmapCache.put("beard", tintBitmap(avatar, bitmapCache.get("beard"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("beard").getString("color"))));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // UI step for parts that are separate views rather than single images:
                        // extra clothes layers, the face shadow, extra smile layers and
                        // accessories. It is posted before the common UI block further down, so
                        // these views exist when setAvatarLayout2 sizes and places the containers'
                        // children.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Scale of the current avatar size against the 400-unit base layout
                                    float SCALE_RECTIFY = (image_width * density_global) / 400;
                                    // Layers 2 and 3 of the clothes, for example
                                    // "Cloth2_layer2.png" and "Cloth2_layer3.png", are each
                                    // inflated from custom_avatar_item1 and sized to the full
                                    // avatar. loadBitmap decodes these files here on the UI
                                    // thread.
                                    int lip_layer_index_limit = 3;
                                    for (int i = 2; i <= lip_layer_index_limit; i++) {
                                        View itemView = LayoutInflater.from(mActivity).inflate(R.layout.custom_avatar_item1, clothesContainer, false);
                                        ((ImageView) itemView.findViewById(R.id.imageItem)).setImageBitmap(loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("clothes").getString("image").replaceAll(".png", "_layer" + i + ".png")));
                                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemView.findViewById(R.id.imageItem).getLayoutParams();
                                        // referenceSize is multiplied by 0, so both margins
                                        // are always 0. The layer sits at the container's top-left
                                        // and is sized to the full avatar.
                                        layoutParams.topMargin = (int) (referenceSize * 0 / 100 * 0.5f * SCALE_RECTIFY);
                                        layoutParams.leftMargin = (int) (referenceSize * 0 / 100 * 0.5f * SCALE_RECTIFY);
                                        layoutParams.width = (int) (image_width * 1.0f * density_global);
                                        layoutParams.height = (int) (image_width * 1.0f * density_global);
                                        itemView.findViewById(R.id.imageItem).setLayoutParams(layoutParams);
                                        clothesContainer.addView(itemView);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // The face shadow is the face file's "_shadow" variant, placed
                                    // at the top-left and sized to the full avatar.
                                    // setAvatarLayout2 later gives it the "faceCutOutTop" box.
                                    faceShadow2.setImageBitmap(loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("face").getString("image").replaceAll(".png", "_shadow.png")));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                float SCALE_RECTIFY = (image_width * density_global) / 400;
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) faceShadow2.getLayoutParams();
                                layoutParams.topMargin = (int) (referenceSize * 0 / 100 * 0.5f * SCALE_RECTIFY);
                                layoutParams.leftMargin = (int) (referenceSize * 0 / 100 * 0.5f * SCALE_RECTIFY);
                                layoutParams.width = (int) (image_width * 1.0f * density_global);
                                layoutParams.height = (int) (image_width * 1.0f * density_global);
                                faceShadow2.setLayoutParams(layoutParams);

                                try {
                                    float SCALE_RECTIFY2 = (image_width * density_global) / 400;
                                    int lip_layer_index_limit = 3;
                                    // Smile layers 2 and 3 follow the same pattern as the clothes
                                    // layers, using the lips file's "_smile_layer" variants.
                                    for (int i = 2; i <= lip_layer_index_limit; i++) {
                                        View itemView = LayoutInflater.from(mActivity).inflate(R.layout.custom_avatar_item1, smileLipsContainer, false);
                                        ((ImageView) itemView.findViewById(R.id.imageItem)).setImageBitmap(loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_smile_layer" + i + ".png")));
                                        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) itemView.findViewById(R.id.imageItem).getLayoutParams();
                                        layoutParams1.topMargin = (int) (referenceSize * 0 / 100 * 0.5f * SCALE_RECTIFY2);
                                        layoutParams1.leftMargin = (int) (referenceSize * 0 / 100 * 0.5f * SCALE_RECTIFY2);
                                        layoutParams1.width = (int) (image_width * 1.0f * density_global);
                                        layoutParams1.height = (int) (image_width * 1.0f * density_global);
                                        itemView.findViewById(R.id.imageItem).setLayoutParams(layoutParams1);
                                        smileLipsContainer.addView(itemView);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                if (initialCustomAvatarDataObject.has("accessories")) {
                                    try {
                                        JSONObject accessories = initialCustomAvatarDataObject.getJSONObject("accessories");
                                        Iterator<String> it = accessories.keys();
                                        float SCALE_RECTIFY3 = (image_width * density_global) / 400;
                                        while (it.hasNext()) {
                                            String key = it.next();
                                            // Only object-valued entries are treated as
                                            // accessories; other values under "accessories" are
                                            // skipped.
                                            if (accessories.get(key) instanceof JSONObject) {
                                                JSONObject accessory = accessories.getJSONObject(key);
                                                String layer = accessory.getString("layer");
                                                // "abovehair" goes to aboveHairContainer,
                                                // "aboveneck" to aboveNeckContainer and "aboveclothes"
                                                // to aboveClothesContainer. Any other value stays
                                                // in aboveFaceContainer.
                                                FrameLayout container = aboveFaceContainer;
                                                if (layer.equalsIgnoreCase("abovehair")) {
                                                    container = aboveHairContainer;
                                                } else if (layer.equalsIgnoreCase("aboveneck")) {
                                                    container = aboveNeckContainer;
                                                } else if (layer.equalsIgnoreCase("aboveclothes")) {
                                                    container = aboveClothesContainer;
                                                }
                                                View itemView = LayoutInflater.from(mActivity).inflate(R.layout.custom_avatar_item1, container, false);
                                                ((ImageView) itemView.findViewById(R.id.imageItem)).setImageBitmap(loadBitmap(avatar, accessory.getString("image")));
                                                // The colour is applied as a colour filter on the
                                                // view rather than baked into the bitmap as it is
                                                // for the other parts.
                                                if (accessory.has("color")) {
                                                    ((ImageView) itemView.findViewById(R.id.imageItem)).setColorFilter(Color.parseColor(accessory.getString("color")));
                                                }
                                                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) itemView.findViewById(R.id.imageItem).getLayoutParams();
                                                layoutParams1.topMargin = (int) (referenceSize * 0 / 100 * 0.5f * SCALE_RECTIFY3);
                                                layoutParams1.leftMargin = (int) (referenceSize * 0 / 100 * 0.5f * SCALE_RECTIFY3);
                                                layoutParams1.width = (int) (image_width * 1.0f * density_global);
                                                layoutParams1.height = (int) (image_width * 1.0f * density_global);
                                                // Stored accessory placement is given in percent of the avatar size
                                                if (imageDataObject.has("accessories")) {
                                                    // The placement is looked up under the same key in
                                                    // imageDataObject. If "accessories" exists there but
                                                    // lacks this key, getJSONObject throws, this item is
                                                    // not added, and the catch ends processing of the
                                                    // remaining accessories.
                                                    JSONObject oldAccessory = imageDataObject.getJSONObject("accessories").getJSONObject(key);
                                                    // Stored placement overrides the zero defaults.
                                                    // Example with scale 1.0: top 10 and
                                                    // referenceSize 400 give 10 * 400 / 100 * 0.5 =
                                                    // 20 px. Width 50 with image_width 200 and density 2
                                                    // gives 50 / 100 * 400 = 200 px.
                                                    layoutParams1.topMargin = (int) (oldAccessory.getDouble("top") * referenceSize / 100f * 0.5f * SCALE_RECTIFY3);
                                                    layoutParams1.leftMargin = (int) (oldAccessory.getDouble("left") * referenceSize / 100f * 0.5f * SCALE_RECTIFY3);
                                                    layoutParams1.width = (int) (oldAccessory.getDouble("width") / 100 * image_width * density_global);
                                                    layoutParams1.height = (int) (oldAccessory.getDouble("height") / 100 * image_width * density_global);
                                                }
                                                itemView.findViewById(R.id.imageItem).setLayoutParams(layoutParams1);
                                                container.addView(itemView);
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        // A missing required part (hair, face, eye, eye_brows, clothes, nose or
                        // lips) throws from a lookup outside the per-tint tries and lands here.
                        // That skips the remaining parts and the UI step above, but the partly
                        // filled map is still saved to viewModel below.
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Stock data may name the clothes layer "kurta". Copying it to "clothes"
                        // gives bitmapCache a "clothes" entry for kurta2, and setAvatarLayout2
                        // uses the "clothes" box for clothesContainer's children. Both keys are
                        // then loaded.
                        if (imageDataObject.has("kurta")) {
                            imageDataObject.put("clothes", imageDataObject.getJSONObject("kurta"));
                        }
                        bitmapCache = viewModel.getBitmapHashMap();
                        if (bitmapCache == null || bitmapCache.size() == 0) {
                            bitmapCache = new HashMap<String, Bitmap>();
                            // Loads one bitmap per imageDataObject key with Glide from
                            // getFilesDir() + basePath + avatarFolderName + "/" + image, at 60% of
                            // the screen width square, with disk caching off, blocking on get(). A
                            // key whose value is not an object with "image", or whose file fails
                            // to load, is printed and skipped.
                            for (Iterator<String> iter = imageDataObject.keys(); iter.hasNext(); ) {
                                String key = iter.next();
                                try {
                                    JSONObject imageObject = (JSONObject) imageDataObject.get(key);
                                    String imageString = imageObject.getString("image");
                                    bitmapCache.put(key, Glide.with(CALessonFragmentAvatar.this)
                                            .asBitmap()
                                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).load(mActivity.getFilesDir() + basePath + avatarFolderName + "/" + imageString).submit((int) (deviceWidth * 0.6), (int) (deviceWidth * 0.6)).get());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Outside debug mode, failures here leave no trace.
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                }
                // The map is stored even when decoding was partial or was skipped, so a later call
                // reuses it as it is.
                viewModel.setBitmapHashMap(bitmapCache);
                // Expression bitmaps are built only when viewModel holds none and a
                // friendExpressionMappings config exists. For each mapping key, each entry with a
                // "replace" array contributes one bitmap per replace item, stored under that
                // item's "image1" name.
                imageBitmaps = viewModel.getBitmapHashMapNew();
                if (imageBitmaps == null || imageBitmaps.size() == 0) {
                    if (friendExpressionMappings != null) {
                        imageBitmaps = new HashMap<String, HashMap<String, Bitmap>>();
                        for (Iterator<String> iter = friendExpressionMappings.keys(); iter.hasNext(); ) {
                            String key = iter.next();
                            if (imageBitmaps == null) {
                                return;
                            }
                            JSONArray imageArray = friendExpressionMappings.optJSONArray(key);
                            imageBitmaps.put(key, new HashMap<String, Bitmap>());
                            for (int i = 0; i < imageArray.length(); i++) {
                                JSONObject imageObject = imageArray.optJSONObject(i);
                                if (imageObject.has("replace")) {
                                    JSONArray imageArray2 = imageObject.optJSONArray("replace");
                                    for (int k = 0; k < imageArray2.length(); k++) {
                                        try {
                                            // By default the path is imageBasePath plus "image2" plus
                                            // ".png". With "expressions", the path comes from the
                                            // "image" name of the imageDataObject entry named by
                                            // "image1", with the suffix inserted before the
                                            // extension: "face.png" with "_sad" becomes
                                            // "face_sad.png". The bitmap is stored under "image1".
                                            String imagePath = mActivity.getFilesDir() + imageBasePath + imageArray2.getJSONObject(k).getString("image2") + ".png";
                                            // Example with "expressions": if "image1" is
                                            // "leftBrow" whose image is "brow.png" and the suffix
                                            // is "_up", the file read is imageBasePath +
                                            // "brow_up.png".
                                            if (imageArray2.getJSONObject(k).has("expressions")) {
                                                imagePath = mActivity.getFilesDir() + imageBasePath + imageDataObject.getJSONObject(imageArray2.getJSONObject(k).getString("image1")).getString("image").replaceAll(".png", imageArray2.getJSONObject(k).getString("expressions") + ".png");
                                            }
                                            // Loaded at the file's own size, since submit() has no
                                            // dimensions, and blocking on get(). A failed item is
                                            // printed and left out of the inner map.
                                            Bitmap b = Glide.with(CALessonFragmentAvatar.this).asBitmap().load(imagePath).submit().get();
                                            ((HashMap) imageBitmaps.get(key)).put(imageArray2.getJSONObject(k).getString("image1"), b);
                                        } catch (Exception exx) {
                                            exx.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                viewModel.setBitmapHashMapNew(imageBitmaps);
                // Applies the layer bitmaps. A key missing from bitmapCache gives null and clears
                // that view's image, so a stock avatar without a "hairTop" entry shows no top hair
                // layer.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A null map returns from inside the try, so setAvatarLayout2 is not
                            // called and the avatar stays hidden.
                            if (bitmapCache == null) {
                                return;
                            }
                            hairBG2.setImageBitmap(bitmapCache.get("hairBG"));
                            neck2.setImageBitmap(bitmapCache.get("neck"));
                            eyeSocketWiden2.setImageBitmap(bitmapCache.get("eyeSocketWiden"));
                            wrinkleDisturbed2.setImageBitmap(bitmapCache.get("frown"));
                            kurta2.setImageBitmap(bitmapCache.get("clothes"));
                            nose2.setImageBitmap(bitmapCache.get("nose"));
                            // Glasses are set only when present, so an avatar without them keeps
                            // whatever glass2 showed from its layout.
                            if (bitmapCache.containsKey("glasses") && bitmapCache.get("glasses") != null) {
                                glass2.setImageBitmap(bitmapCache.get("glasses"));
                            }
                            openLipCutOutShadow2.setImageBitmap(bitmapCache.get("openLipCutOutShadow"));
                            openLipCutOut2.setImageBitmap(bitmapCache.get("openLipCutOut"));
                            faceCutOutTop2.setImageBitmap(bitmapCache.get("faceCutOutTop"));
                            chin2.setImageBitmap(bitmapCache.get("chin"));
                            chinShadow2.setImageBitmap(bitmapCache.get("chinShadow"));
                            leftEye2.setImageBitmap(bitmapCache.get("leftEye"));
                            rightEye2.setImageBitmap(bitmapCache.get("rightEye"));
                            eyeSocket2.setImageBitmap(bitmapCache.get("eyeSocket"));
                            closedEyes2.setImageBitmap(bitmapCache.get("closedEyes"));
                            leftBrow2.setImageBitmap(bitmapCache.get("leftBrow"));
                            rightBrow2.setImageBitmap(bitmapCache.get("rightBrow"));
                            tongue2.setImageBitmap(bitmapCache.get("tongue"));
                            beard2.setImageBitmap(bitmapCache.get("beard"));
                            bottomTeeth2.setImageBitmap(bitmapCache.get("bottomTeeth"));
                            upperteethShadow2.setImageBitmap(bitmapCache.get("upperteethShadow"));
                            topTeeth2.setImageBitmap(bitmapCache.get("topTeeth"));
                            openLips2.setImageBitmap(bitmapCache.get("openLips"));
                            smileLips2.setImageBitmap(bitmapCache.get("smileLips"));
                            aaLips2.setImageBitmap(bitmapCache.get("aaLips"));
                            extendedChin2.setImageBitmap(bitmapCache.get("extendedChin"));
                            eyeWhite2.setImageBitmap(bitmapCache.get("eyeWhite"));
                            hairForeground.setImageBitmap(bitmapCache.get("hairForeground"));
                            hairTop.setImageBitmap(bitmapCache.get("hairTop"));
                            System.out.println("avtrdbg playButtonEnable1");
                            // playButtonEnable(true) fires before setAvatarLayout2 lays the views
                            // out.
                            if (activityListener != null) {
                                activityListener.playButtonEnable(true);
                            }
                        } catch (Exception e) {
                            if (CAUtility.isDebugModeOn) {
                                e.printStackTrace();
                            }
                        }
                        // Called after the try, so an exception while setting images still lets
                        // layout continue.
                        setAvatarLayout2();
                    }
                });
            }
        }).start();
    }

    /**
     * Returns the head and eyes to rest. The face, cut-out, hair and, for layoutType 2, chin
     * groups animate to offset 0 from wherever their margins left them, and the eye animations are
     * replaced by zero moves. When the face animation ends, the margins are reset to 0 and the
     * eyes get resting margins from imageDataObject (version 2) or fixed 400-unit coordinates
     * (version 1).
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
        View faceElementsLocal = faceElementsView, faceCutOutTopLocal = faceCutOutTopView, hairLayersLocal = hairLayersView, leftEyeLocal = leftEyeView, rightEyeLocal = rightEyeView, hairBGLocal = hairBGView;
        faceElementsLocal.clearAnimation();
        // The target is the parent's origin. After lookLeft has committed a -10 px left margin,
        // getX() is -10, so this animates +10 px.
        TranslateAnimation translateAnimation1 = new TranslateAnim(0, 0 - faceElementsLocal.getX(), 0, 0 - faceElementsLocal.getY());
        translateAnimation1.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation1.setFillAfter(true);
        translateAnimation1.setDuration(duration);
        translateAnimation1.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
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
                if(avatarVersion == 2) {
                    chinContainer2.clearAnimation();
                    FrameLayout.LayoutParams layoutParams1FrameLayout3 = (FrameLayout.LayoutParams) chinContainer2.getLayoutParams();
                    layoutParams1FrameLayout3.leftMargin = 0;
                    layoutParams1FrameLayout3.rightMargin = 0;
                    layoutParams1FrameLayout3.topMargin = 0;
                    chinContainer2.setLayoutParams(layoutParams1FrameLayout3);
                }
                if(avatarVersion == 1) {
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
                // Scale from the 400-unit layout to pixels. Example: image_width 360 dp at density
                // 2 gives ratio 1.8, so the version 1 left eye lands at top 154 × 1.8 = 277 and
                // left 162 × 1.8 = 291.
                float ratio = image_width * density_global / 400f;
                leftEyeLocal.clearAnimation();
                FrameLayout.LayoutParams layoutParams1FrameLayout6 = (FrameLayout.LayoutParams) leftEyeLocal.getLayoutParams();
                if(avatarVersion == 1) {
                    layoutParams1FrameLayout6.topMargin = (int)(154f * ratio);
                    layoutParams1FrameLayout6.leftMargin = (int)(162f * ratio);
                }
                else if(avatarVersion == 2) {
                    // Fallback used when imageDataObject lacks the eye. These are int divisions:
                    // 31600 / 800 = 39 and 29800 / 800 = 37, so the fallbacks become 39 × 8 × 0.5
                    // = 156 and 37 × 8 × 0.5 = 148 layout units before ratio.
                    float leftPerc = 31600/referenceSize;
                    float topPerc = 29800/referenceSize;;
                    try {
                        leftPerc = (float)imageDataObject.getJSONObject("leftEye").getDouble("left");
                        topPerc = (float)imageDataObject.getJSONObject("leftEye").getDouble("top");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // JSON eye positions are percentages of referenceSize, halved and then
                    // scaled by ratio; top 74.5 with a counter of 400 and ratio 1 gives 74.5 * 400
                    // / 100 * 0.5 = 149 pixels.
                    layoutParams1FrameLayout6.topMargin = (int)((topPerc * (float)referenceSize/100f) * 0.5f * ratio);
                    layoutParams1FrameLayout6.leftMargin = (int)((leftPerc * (float)referenceSize/100f) * 0.5f * ratio);
                }
                leftEyeLocal.setLayoutParams(layoutParams1FrameLayout6);


                rightEyeLocal.clearAnimation();
                FrameLayout.LayoutParams layoutParams1FrameLayout7 = (FrameLayout.LayoutParams) rightEyeLocal.getLayoutParams();
                if(avatarVersion == 1) {
                    layoutParams1FrameLayout7.topMargin = (int)(153f * ratio);
                    layoutParams1FrameLayout7.leftMargin = (int)(208.5f * ratio);
                }
                else if(avatarVersion == 2) {
                    // Right eye fallback as ints: 42000 / 800 = 52 and 29500 / 800 = 36, which
                    // become 208 and 144 layout units.
                    float leftPerc = 42000/referenceSize;
                    float topPerc = 29500/referenceSize;;
                    try {
                        leftPerc = (float)imageDataObject.getJSONObject("rightEye").getDouble("left");
                        topPerc = (float)imageDataObject.getJSONObject("rightEye").getDouble("top");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    layoutParams1FrameLayout7.topMargin = (int)((topPerc * (float)referenceSize/100f) * 0.5f * ratio);
                    layoutParams1FrameLayout7.leftMargin = (int)((leftPerc * (float)referenceSize/100f) * 0.5f * ratio);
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

        // layoutType 2 animates chinContainer2 along with the face. layoutType 1 animates the hair
        // background instead, which the end callback commits only when avatarVersion is 1.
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

        if(layoutType == 1) {
            TranslateAnimation translateAnimation4 = new TranslateAnim(0, 0 - hairBGLocal.getX(), 0, 0 - hairBGLocal.getY());
            translateAnimation4.setFillAfter(true);
            translateAnimation4.setDuration(duration);
            hairBGLocal.startAnimation(translateAnimation4);
        }

        // A zero move with fill-after replaces any held eye offset, such as one from lookLeft, so
        // the eyes are drawn at their margin positions while the head returns.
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
     * Tilts the gaze down. The face, cut-out and, for layoutType 2, chin groups move down by
     * allLayer_translateY (default 5 dp), the hair by hairLayer_translateY (default 4 dp), the
     * version 1 hair background by a fixed 5 dp, and each eye by its own eyeLayer_translateY. The
     * end callback commits all of these as margins.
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
        // Fallbacks in pixels, for example 15 px and 12 px at density 3. If "lookDown" exists but
        // lacks hairLayer_translateY, the face offset keeps its data value.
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
                if(avatarVersion == 2) {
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

                if(avatarVersion == 1) {
                    hairBGLocal.clearAnimation();
                    FrameLayout.LayoutParams layoutParams1FrameLayout4 = (FrameLayout.LayoutParams) hairBGLocal.getLayoutParams();
                    layoutParams1FrameLayout4.topMargin = (int) (density_global * 5.0f);
                    layoutParams1FrameLayout4.leftMargin = 0;
                    hairBGLocal.setLayoutParams(layoutParams1FrameLayout4);
                }

                // Version 2 eye margins include the eye's downward offset. That offset is already
                // in pixels (dp × density) but is added to the grid value before the 0.5 × ratio
                // step. Example: top 37.25 gives 298 grid units; an offset of 2 dp at density 2
                // adds 4, and with ratio 1.8 topMargin = (298 + 4) × 0.5 × 1.8 = 271.
                float ratio = image_width * density_global / 400f;
                leftEyeLocal.clearAnimation();
                FrameLayout.LayoutParams layoutParams1FrameLayout6 = (FrameLayout.LayoutParams) leftEyeLocal.getLayoutParams();
                if(avatarVersion == 1) {
                    layoutParams1FrameLayout6.topMargin = (int)(155f * ratio);
                    layoutParams1FrameLayout6.leftMargin = (int)(162f * ratio);
                }
                else if(avatarVersion == 2) {
                    float leftPerc = 31600/referenceSize;
                    float topPerc = 29800/referenceSize;;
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
                    layoutParams1FrameLayout6.topMargin = (int)(((topPerc * (float)referenceSize/100f) + topPercT) * 0.5f * ratio);
                    layoutParams1FrameLayout6.leftMargin = (int)((leftPerc * (float)referenceSize/100f) * 0.5f * ratio);
                }
                leftEyeLocal.setLayoutParams(layoutParams1FrameLayout6);

                rightEyeLocal.clearAnimation();
                FrameLayout.LayoutParams layoutParams1FrameLayout7 = (FrameLayout.LayoutParams) rightEyeLocal.getLayoutParams();
                if(avatarVersion == 1) {
                    layoutParams1FrameLayout7.topMargin = (int)(154f * ratio);
                    layoutParams1FrameLayout7.leftMargin = (int)(208.5f * ratio);
                }
                else if(avatarVersion == 2) {
                    float leftPerc = 42000/referenceSize;
                    float topPerc = 29500/referenceSize;;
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
                    layoutParams1FrameLayout7.topMargin = (int)(((topPerc * (float)referenceSize/100f) + topPercT) * 0.5f * ratio);
                    layoutParams1FrameLayout7.leftMargin = (int)((leftPerc * (float)referenceSize/100f) * 0.5f * ratio);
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

        TranslateAnimation translateAnimation3 = new TranslateAnim(0, 0 - hairLayersLocal.getX(), 0, transformYHairLayersLocal - hairLayersLocal.getY());
        translateAnimation3.setFillAfter(true);
        translateAnimation3.setDuration(duration);
        hairLayersLocal.startAnimation(translateAnimation3);

        if(layoutType == 1) {
            TranslateAnimation translateAnimation4 = new TranslateAnim(0, 0 - hairBGLocal.getX(), 0, density_global * 5f - hairBGLocal.getY());
            translateAnimation4.setFillAfter(true);
            translateAnimation4.setDuration(duration);
            hairBGLocal.startAnimation(translateAnimation4);
        }

        // Eye moves in pixels, taken from lookDown's eye offsets. The end callback replaces these
        // held positions with committed margins.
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

    // Avatar version: 1 or 2; each version uses its own set of views
    public int avatar_version = 2;

    /**
     * Turns the head left by moving layers sideways. The face, cut-out and (version 2) chin groups
     * move to allLayer_translateX, the hair to hairLayer_translateX (the version 1 hair background
     * along with it), and the eyes by their own offsets; defaults are -5, -4 and -2 dp. The
     * vertical target is 0, so a previous lookUp or lookDown offset is undone in the same move.
     * Views are chosen by avatar_version.
     */
    public void lookLeft(int duration){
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

        float allLayer_translateX = -5 * density_global;
        float hairLayer_translateX = -4 * density_global;
        float leftEyeLayer_translateX = -2 * density_global;
        float rightEyeLayer_translateX = -2 * density_global;
        int lookLeftDuration = duration;


        // Data values are dp strings multiplied by density_global. A missing "lookLeft" keeps the
        // fallbacks.
        try {
            allLayer_translateX = Float.parseFloat(animationDataObject.getJSONObject("lookLeft").getString("allLayer_translateX"))*density_global;
            hairLayer_translateX = Float.parseFloat(animationDataObject.getJSONObject("lookLeft").getString("hairLayer_translateX"))*density_global;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final float allLayerX = allLayer_translateX;
        final float hairLayerX = hairLayer_translateX;

        faceElements.clearAnimation();
        // Example at density 2: the target is -10 px, so from rest the delta is -10, and from a
        // lookRight margin of +10 it is -20.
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

                if(avatarVersion ==2){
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

                if(avatarVersion ==1){
                    hairBG.clearAnimation();
                    FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) hairBG.getLayoutParams();
                    layoutParams2.leftMargin = (int)hairLayerX;
                    layoutParams2.topMargin = 0;
                    hairBG.setLayoutParams(layoutParams2);
                }

                // Pixels per unit of the 400-unit layout, as in lookCenter.
                float scale_lookLeft = image_width * density_global / 400f;

                leftEye.clearAnimation();
                // Version 1 eyes use fixed layout coordinates one unit left of lookCenter's 162
                // and 208.5.
                int leftEye_x = (int) (161*scale_lookLeft);
                int leftEye_y = (int) (154*scale_lookLeft);
                float eye_x = 0;
                float eye_y = 0;

                FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) leftEye.getLayoutParams();
                if(avatarVersion ==1) {
                    layoutParams2.topMargin = leftEye_y;
                    layoutParams2.leftMargin = leftEye_x;
                }else if(avatarVersion ==2) {
                    // These values are used only when imageDataObject has no "leftEye" entry.
                    // Dividing here and multiplying by the same referenceSize value below
                    // cancels apart from rounding, leaving about 314 and 298 grid units.
                    eye_x = 31400/referenceSize;
                    eye_y = 29800/referenceSize;
                    // Redeclared here for the callback. It holds the eye offset in pixels and is
                    // added to the grid value before halving, like lookDown's vertical offset.
                    // Example: left 34.25 gives 274 grid units; -2 dp at density 2 is -4, so with
                    // ratio 1.8 the margin is (274 - 4) × 0.5 × 1.8 = 243.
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
                    // A stored left/top value is scaled by referenceSize/100 before the 0.5 ×
                    // scale factor is applied.
                    float eye_top =eye_y*referenceSize/100f;
                    float eye_left = eye_x*referenceSize/100f;
                    layoutParams2.topMargin =(int)(eye_top*0.5f*scale_lookLeft);
                    layoutParams2.leftMargin = (int)((eye_left+leftEyeLayer_translateX)*0.5f*scale_lookLeft);
                }

                leftEye.setLayoutParams(layoutParams2);

                rightEye.clearAnimation();
                int rightEye_x = (int) (207.5f*scale_lookLeft);
                int rightEye_y = (int) (153*scale_lookLeft);

                FrameLayout.LayoutParams layoutParams3 = (FrameLayout.LayoutParams) rightEye.getLayoutParams();
                if(avatarVersion ==1) {
                    layoutParams3.topMargin = rightEye_y;
                    layoutParams3.leftMargin = rightEye_x;
                }else if(avatarVersion ==2) {
                    // Right eye fallback as ints: 41800 / 800 = 52 and 29500 / 800 = 36, which
                    // give 416 and 288 grid units before halving.
                    eye_x = 41800/referenceSize;
                    eye_y = 29500/referenceSize;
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
                    float eye_top =eye_y*referenceSize/100f;
                    float eye_left = eye_x*referenceSize/100f;
                    layoutParams3.topMargin =(int)(eye_top*0.5f*scale_lookLeft);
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

        // Version 2 moves chinContainer2 with the face; version 1 moves the hair background with
        // the hair instead.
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

        // Read again for the eye animations; without data each eye shifts -2 dp.
        try {
            leftEyeLayer_translateX = Float.parseFloat(animationDataObject.getJSONObject("lookLeft").getString("leftEyeLayer_translateX"))*density_global;
            rightEyeLayer_translateX = Float.parseFloat(animationDataObject.getJSONObject("lookLeft").getString("rightEyeLayer_translateX"))*density_global;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The eyes move only sideways. The end callback then writes the shifted position into
        // their margins and clears these animations.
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


        rotateFlocks();
    }

    /**
     * Mirror of lookLeft with positive fallbacks of 5, 4 and 2 dp. The version 1 hair background
     * is committed at a fixed 4 dp rather than at the hair offset, and the version 1 eye
     * coordinates sit one unit right of centre, at 163 and 209.5.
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

                if(avatarVersion ==2){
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

                if(avatarVersion ==1) {
                    hairBG.clearAnimation();
                    FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) hairBG.getLayoutParams();
                    layoutParams2.leftMargin = (int) (4 * density_global);
                    layoutParams2.topMargin = 0;
                    hairBG.setLayoutParams(layoutParams2);
                }

                float scale_lookLeft = image_width * density_global / 400f;

                leftEye.clearAnimation();
                int leftEye_x = (int) (163*scale_lookLeft);
                int leftEye_y = (int) (154*scale_lookLeft);
                float eye_x = 0;
                float eye_y = 0;
                FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) leftEye.getLayoutParams();
                if(avatarVersion ==1) {
                    layoutParams2.topMargin = leftEye_y;
                    layoutParams2.leftMargin = leftEye_x;
                }else if(avatarVersion ==2) {
                    // Left eye fallback as ints: 31600 / 800 = 39 gives 312 grid units, and 29800
                    // / 800 = 37 gives 296.
                    eye_x = 31600/referenceSize;
                    eye_y = 29800/referenceSize;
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
                    float eye_top =eye_y*referenceSize/100f;
                    float eye_left = eye_x*referenceSize/100f;
                    layoutParams2.topMargin =(int)(eye_top*0.5f*scale_lookLeft);
                    layoutParams2.leftMargin = (int)((eye_left+leftEyeLayer_translateX)*0.5f*scale_lookLeft);

                }
                leftEye.setLayoutParams(layoutParams2);

                rightEye.clearAnimation();
                int rightEye_x = (int) (209.5f*scale_lookLeft);
                int rightEye_y = (int) (154*scale_lookLeft);

                FrameLayout.LayoutParams layoutParams3 = (FrameLayout.LayoutParams) rightEye.getLayoutParams();
                if(avatarVersion ==1) {
                    layoutParams3.topMargin = rightEye_y;
                    layoutParams3.leftMargin = rightEye_x;
                }else if(avatarVersion ==2) {
                    eye_x = 41800/referenceSize;
                    eye_y = 29500/referenceSize;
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
                    float eye_top =eye_y*referenceSize/100f;
                    float eye_left = eye_x*referenceSize/100f;
                    layoutParams3.topMargin =(int)(eye_top*0.5f*scale_lookLeft);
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

        // density_global × 0 is 0, so the eyes do not move vertically.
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

    /**
     * Set by onAttach when the activity implements ActivityListener; it stays null otherwise.
     */
    public ActivityListener listener;

    public FrameLayout avatarLayout;

    public FrameLayout avatarLayout2;

    /**
     * Version selector read by lookUp, by the end callbacks of the head moves, and by the teeth,
     * tongue, smile and shapeU methods: 1 uses the plain views and 2 the views ending in 2.
     * Defaults to 2.
     */
    public int avatarVersion = 2;

	/**
	 * Tilts the gaze up. The face, cut-out and (version 2) chin groups move to
	 * allLayer_translateY, the hair to hairLayer_translateY, the version 1 hair background to a
	 * fixed -5 dp, and the eyes by their own vertical offsets; fallbacks are -5, -4 and -2 dp.
	 * Views are chosen by avatarVersion. Horizontal targets are 0, so a previous left or right
	 * look is undone.
	 */
	public void lookUp(int duration) {
		System.out.println("typearr look up function called");
		final float density = density_global;
		float topValue = -5*density;
		float bottomValue = -4*density;
		
        View frame = faceElements;
        View c = faceCutOutTop;
        View d = hairLayers;
        View g = leftEye;
		View h = rightEye;
		View f = hairBG;

		if(avatarVersion==2){
			frame=faceElements2;
			c = faceContainer2;
			d = hairLayers2;
			g = leftEye2;
			h = rightEye2;
			f=hairBG2;
		}
		// If "lookUp" is missing, both fallbacks stay. If only hairLayer_translateY is missing,
		// topValue keeps its parsed and scaled value.
		try {
			topValue = Float.parseFloat(animationDataObject.getJSONObject("lookUp").getString("allLayer_translateY"));
			topValue = topValue * density;
			bottomValue = Float.parseFloat(animationDataObject.getJSONObject("lookUp").getString("hairLayer_translateY"));
			bottomValue = bottomValue * density;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final float top = topValue;
		final float bottom = bottomValue;
        final View _frame=frame;
        final View _c=c;
        final View _d = d;
        final View _g = g;
		final View _h = h;
		final View _f = f;

		frame.clearAnimation();
        TranslateAnimation translateAnimation = new TranslateAnim(0, 0 - frame.getX(), 0, topValue - frame.getY());
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(duration);
        translateAnimation.setAnimationListener(new  CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                _frame.clearAnimation();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) _frame.getLayoutParams();//we are changing the position by adding margins to the view
                params.topMargin = (int) top;
                params.leftMargin = 0;
                _frame.setLayoutParams(params);

                _c.clearAnimation();
                params = (FrameLayout.LayoutParams) _c.getLayoutParams();//we are changing the position by adding margins to the view
                params.topMargin = (int) top;
                params.leftMargin = 0;
                _c.setLayoutParams(params);

                if(avatarVersion==2){
                    chinContainer2.clearAnimation();
                    params = (FrameLayout.LayoutParams) chinContainer2.getLayoutParams();//we are changing the position by adding margins to the view
                    params.topMargin = (int) top;
                    params.leftMargin = 0;
                    chinContainer2.setLayoutParams(params);
                }

                _d.clearAnimation();
                params = (FrameLayout.LayoutParams) _d.getLayoutParams();//we are changing the position by adding margins to the view
                params.topMargin =(int) bottom;
                params.leftMargin = 0;
                _d.setLayoutParams(params);


				if(avatarVersion==1){
					_f.clearAnimation();
					params = (FrameLayout.LayoutParams) _f.getLayoutParams();//we are changing the position by adding margins to the view
					// The version 1 hair background is committed at -2 dp.
					params.topMargin =(int) (-2*density_global);
					params.leftMargin = 0;
					_f.setLayoutParams(params);
				}

                // Version 1 eye coordinates sit one unit above lookCenter's 154 and 153.
                float scale = (image_width*density_global)/400f;
                float leftLeft = 162, leftTop = 153;
                float rightLeft = 208.5f, rightTop = 152;
                _g.clearAnimation();
                params = (FrameLayout.LayoutParams) _g.getLayoutParams();//we are changing the position by adding margins to the view
                if(avatarVersion==1){
                    params.topMargin =(int) (leftTop*scale);
                    params.leftMargin = (int) (leftLeft*scale);
                }else if(avatarVersion==2){
                    // integer division for the fallback positions
                    float lw = 31600/referenceSize;
                    float lh = 29800/referenceSize;
					float topBuffer = -2*density_global;

					try {
						topBuffer = Float.parseFloat(animationDataObject.getJSONObject("lookUp").getString("leftEyeLayer_translateY"));
						topBuffer = topBuffer * density_global;
					} catch (JSONException e) {
						e.printStackTrace();
					}


					try {
                        lw=(float)imageDataObject.getJSONObject("leftEye").getDouble("left");
                        lh=(float)imageDataObject.getJSONObject("leftEye").getDouble("top");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The position is a percentage of referenceSize, halved, then scaled. With
                    // the fallback lw, lw * max / 100 is about 316, which gives about 158 * scale.
                    float left = lw * referenceSize / 100f * 0.5f * scale;
                    // Example with left eye top 37.25, a -1 dp offset at density 2 and scale 1.8:
                    // (298 - 2) × 0.5 × 1.8 = 266 px.
                    float top = (lh * referenceSize / 100f + topBuffer) * 0.5f * scale;
                    params.topMargin =(int) top;
                    params.leftMargin = (int) left;
                }
                _g.setLayoutParams(params);

                _h.clearAnimation();
                params = (FrameLayout.LayoutParams) _h.getLayoutParams();//we are changing the position by adding margins to the view
                if(avatarVersion==1){
                    params.topMargin =(int) (rightTop*scale);
                    params.leftMargin = (int) (rightLeft*scale);
                }else if(avatarVersion==2){
                    float lw = 42000/referenceSize;
                    float lh = 29500/referenceSize;
					float topBuffer = -2*density_global;

					try {
						topBuffer = Float.parseFloat(animationDataObject.getJSONObject("lookUp").getString("rightEyeLayer_translateY"));
						topBuffer = topBuffer * density_global;
					} catch (JSONException e) {
						e.printStackTrace();
					}

					try {
                        lw=(float)imageDataObject.getJSONObject("rightEye").getDouble("left");
                        lh=(float)imageDataObject.getJSONObject("rightEye").getDouble("top");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    float left = lw * referenceSize / 100f * 0.5f * scale;
                    float top = (lh * referenceSize / 100f + topBuffer) * 0.5f * scale;
                    params.topMargin =(int) top;
                    params.leftMargin = (int) left;
                }
                _h.setLayoutParams(params);
            }
        });
        frame.startAnimation(translateAnimation);

        // The cut-out and chin layers use the same absolute target as the face frame, so they
        // move together with it; the hair uses its own offset.
        translateAnimation = new TranslateAnim(0, 0 - c.getX(), 0, topValue - c.getY());
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(duration);
        c.startAnimation(translateAnimation);

		if(avatarVersion==2){
			translateAnimation = new TranslateAnim(0, 0 - chinContainer2.getX(), 0, topValue - chinContainer2.getY());
			translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
			translateAnimation.setFillAfter(true);
			translateAnimation.setDuration(duration);
			chinContainer2.startAnimation(translateAnimation);
		}

        translateAnimation = new TranslateAnim(0, 0 - d.getX(), 0, bottomValue - d.getY());
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(duration);
        d.startAnimation(translateAnimation);

		if(avatarVersion==1){
			// The version 1 hair background animates to a fixed -5 dp.
			translateAnimation = new TranslateAnim(0, 0 - f.getX(), 0, -5*density - f.getY());
			translateAnimation.setFillAfter(true);
			translateAnimation.setDuration(duration);
			f.startAnimation(translateAnimation);
		}

        // Eye offsets for the animation, read again from "lookUp"; each is -2 dp without data.
        float leftEyeTop = -2*density;
		float rightEyeTop = -2*density;
        try {
			leftEyeTop = Float.parseFloat(animationDataObject.getJSONObject("lookUp").getString("leftEyeLayer_translateY"));
			leftEyeTop = leftEyeTop * density;

			rightEyeTop = Float.parseFloat(animationDataObject.getJSONObject("lookUp").getString("rightEyeLayer_translateY"));
			rightEyeTop = rightEyeTop * density;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        translateAnimation = new TranslateAnim(0, 0, 0, leftEyeTop);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(duration);
        g.startAnimation(translateAnimation);

        translateAnimation = new TranslateAnim(0, 0, 0, rightEyeTop);
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(duration);
        h.startAnimation(translateAnimation);

        rotateFlocks();
    }

	/**
	 * Hides the lower teeth of the version set. It posts through mActivity and runs at once when
	 * called on the UI thread, as shapeAA and shapeU do.
	 */
	public void lowerdownLowerTeeth() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(avatarVersion==1){
					bottomTeeth.setVisibility(View.GONE);
				}else if(avatarVersion==2){
					bottomTeeth2.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Closed resting mouth. It clears other shapes, shows the smile lips group, scales it by the
	 * "neutralSmile" values (default 0.9 wide and 1.05 tall) and hides the open lips and the teeth
	 * and tongue. For version 2 with a custom avatar the whole openLipContainer is hidden, not
	 * only openLips2.
	 */
	public void neutralSmile() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View openLip = openLips;
				View smile = smileLips;

				if(avatarVersion==2){
					openLip = openLips2;
					if(hasCustomAvatar){
						openLip = openLipContainer;
					}
					smile = smileLipsContainer;
				}
				clearMouthShapes();
				smile.setVisibility(View.VISIBLE);
				float scaleX = 0.9f; float scaleY = 1.05f;
				try {
					scaleX = Float.parseFloat(animationDataObject.getJSONObject("neutralSmile").getJSONObject("scale").getString("x"));
					scaleY = Float.parseFloat(animationDataObject.getJSONObject("neutralSmile").getJSONObject("scale").getString("y"));
				} catch (JSONException e) {
					e.printStackTrace();
				}


				float pivotX = 0.5f; float pivotY = 0.5f;
				try {
					pivotX = Float.parseFloat(animationDataObject.getJSONObject("neutralSmile").getJSONObject("scale_pivot").getString("x"));
					pivotY = Float.parseFloat(animationDataObject.getJSONObject("neutralSmile").getJSONObject("scale_pivot").getString("y"));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// setPivotX and setPivotY take pixels, so a stored fraction such as 0.5 puts the
				// pivot about half a pixel from the top-left corner. The version 2 translation
				// below then shifts the scaled view as if it had been scaled about that fraction
				// of its size.
				smile.setPivotX(pivotX);
				smile.setPivotY(pivotY);
				smile.setScaleX(scaleX);
				smile.setScaleY(scaleY);

				if(avatarVersion==1){
					// Version 1 gets only a small fixed horizontal shift of 0.05 dp.
					smile.setTranslationX(density_global * 0.05f);
				}else if(avatarVersion==2){
					// Example: width 720, scaleX 0.9, pivotX 0.5 gives translationX = 720 × 0.1 ×
					// 0.5 = 36 px, which recentres a view that shrank by 72 px toward its left
					// edge. getWidth() is 0 before layout, which leaves the translation at 0.
					smile.setTranslationX(smile.getWidth() * (1 - scaleX) * pivotX);
					smile.setTranslationY(smile.getHeight() * (1 - scaleY) * pivotY);
				}

				openLip.clearAnimation();
				openLip.setVisibility(View.GONE);

				hideAssestsOnOpenLips();
			}
		});
	}

	/**
	 * Shows the lower teeth of the version set; lowerdownLowerTeeth hides them.
	 */
	public void normalLowerTeeth() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(avatarVersion==1){
					bottomTeeth.setVisibility(View.VISIBLE);
				}else if(avatarVersion==2){
					bottomTeeth2.setVisibility(View.VISIBLE);
				}
			}
		});
	}

    /**
     * Shows the upper teeth of the version set; raiseUpperTeeth hides them.
     */
    public void normalUpperTeeth() {
    	mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(avatarVersion==1){
					topTeeth.setVisibility(View.VISIBLE);
				}else if(avatarVersion==2){
					topTeeth2.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Keeps the activity as listener when it implements ActivityListener. Otherwise listener stays
	 * null and the cast failure is printed only in debug mode.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (ActivityListener) activity;
		} catch (ClassCastException e) {
			// The hosting activity does not implement this interface
			if (CAUtility.isDebugModeOn)
				e.printStackTrace();
		}
	}

	/**
	 * Starts mouth timing for one lesson audio. It resets to the neutral mouth and expression,
	 * removes the "isCompleted" key from each entry of that lesson's expression list, resets
	 * timeCounter unless playback continues, and schedules AvatarMouthSyncTask every 20 ms
	 * starting at once.
	 */
	public void onAudioPlaying(String lessonId, boolean continueFromLastPosition) {
		neutralSmile();
		currentExpression = "neutral";
		try {
			JSONObject friendExpression = friendExpressionMappings;
			if(friendExpression != null){
				// getJSONArray throws when the lesson has no mapping; the catch prints it and
				// timing still starts.
				JSONArray array = friendExpression.getJSONArray(lessonId);
				for (int i=array.length()-1; i>=0; i--) {
					if(array.getJSONObject(i).has("isCompleted")){
						array.getJSONObject(i).remove("isCompleted");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(!continueFromLastPosition)
			timeCounter = 0;

		if(intervalTimer!=null){
			intervalTimer.cancel();
		}
		// The previous timer is cancelled first so only one sync task runs, and a fresh Timer is
		// made because a cancelled Timer cannot schedule again.
		intervalTimer = new Timer();
		intervalTimer.schedule(new AvatarMouthSyncTask(this, lessonId), 0L, 20L);
	}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated from the parent's context without attaching; the fragment framework attaches
        // the returned view.
        rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_conversation_avatar, container, false);
        mActivity = getActivity();

        try {
            // avatarData and defaultAvatarData are two parsed built-in sets. avatarData's "images"
            // and "animation" become the working data, and defaultAvatarData is kept as the
            // fill-in for custom avatars. They differ in the eye and brow boxes and in the mouth
            // pivots and chin offsets.
            avatarData = new JSONObject("{ \"images\": { \"hairBG\": { \"image\": \"avatar2_hair_background.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"neck\": { \"image\": \"avatar2_neck_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"eyeSocketWiden\": { \"image\": \"avatar2_eye_socket_widen.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"frown\": { \"image\": \"avatar2_frown.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"kurta\": { \"image\": \"avatar2_kurta.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"nose\": { \"image\": \"avatar2_nose.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"openLipCutOutShadow\": { \"image\": \"avatar2_openlips_cutout_inner_shadow.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"openLipCutOut\": { \"image\": \"avatar2_skin_around_lipstemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"faceCutOutTop\": { \"image\": \"avatar2_facecutout_base_copy_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"chin\": { \"image\": \"avatar2_normal_chin_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"chinShadow\": { \"image\": \"avatar2_chin_shadow_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"leftEye\": { \"image\": \"avatar2_eyeballtemp.png\", \"top\": 37.25, \"left\": 39.5, \"width\": 2.875, \"height\": 2.875 }, \"rightEye\": { \"image\": \"avatar2_eyeballtemp.png\", \"top\": 36.875, \"left\": 52.5, \"width\": 2.875, \"height\": 2.875 }, \"eyeSocket\": { \"image\": \"avatar2_eye_socket.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"closedEyes\": { \"image\": \"avatar2_closed_eyes.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"leftBrow\": { \"image\": \"avatar2_leftbrowtemp.png\", \"top\": 33, \"left\": 35, \"width\": 11.5, \"height\": 4.25 }, \"rightBrow\": { \"image\": \"avatar2_rightbrowtemp.png\", \"top\": 32.5, \"left\": 49.375, \"width\": 11.5, \"height\": 4.875 }, \"tongue\": { \"image\": \"avatar2_tonguetemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"bottomTeeth\": { \"image\": \"avatar2_bottom_teeth.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"upperteethShadow\": { \"image\": \"avatar2_top_teeth_shadow.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"topTeeth\": { \"image\": \"avatar2_top_teeth.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"openLips\": { \"image\": \"avatar2_open_lips.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"smileLips\": { \"image\": \"avatar2_smile_lips.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"aaLips\": { \"image\": \"avatar2_aa_lips.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"extendedChin\": { \"image\": \"avatar2_aa_chin_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"eyeWhite\": { \"image\": \"avatar2_eye_white.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"hairForeground\": { \"image\": \"avatar2_hair_foreground_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 } }, \"animation\": { \"shapeAA\": { \"scale\": { \"x\": \"1\", \"y\": \".8\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" }, \"extendedChin\": { \"x\": \"0\", \"y\": \"2\" } }, \"shapeA\": { \"scale\": { \"x\": \"1\", \"y\": \".8\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" } }, \"shapeE\": { \"scale\": { \"x\": \"1.05\", \"y\": \".7\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" } }, \"shapeI\": { \"scale\": { \"x\": \"1.05\", \"y\": \".7\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" } }, \"shapeIY\": { \"scale\": { \"x\": \"1.05\", \"y\": \".75\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" } }, \"shapeO\": { \"scale\": { \"x\": \".75\", \"y\": \"1\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" }, \"extendedChin\": { \"x\": \"0\", \"y\": \"1\" } }, \"shapeU\": { \"scale\": { \"x\": \".75\", \"y\": \".9\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" }, \"extendedChin\": { \"x\": \"0\", \"y\": \"0\" } }, \"smile\": { \"scale\": { \"x\": \"1\", \"y\": \"1\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" } }, \"neutralSmile\": { \"scale\": { \"x\": \".9\", \"y\": \"1.05\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" } }, \"leftBrow\": { \"rotate\": { \"x\": \"1\", \"y\": \".5\", \"degree\": \"7\" } }, \"rightBrow\": { \"rotate\": { \"x\": \"0\", \"y\": \".5\", \"degree\": \"-7\" } }, \"emphasis\": { \"leftBrow\": { \"rotate\": { \"x\": \"0\", \"y\": \".5\", \"degree\": \"-2\" } }, \"rightBrow\": { \"rotate\": { \"x\": \"1\", \"y\": \".5\", \"degree\": \"2\" } } }, \"rotateLeft\": { \"allLayer_degree\": \"-3\", \"hairLayer_degree\": \"-1.5\" }, \"rotateRight\": { \"allLayer_degree\": \"3\", \"hairLayer_degree\": \"1.5\" }, \"lookLeft\": { \"allLayer_translateX\": \"-5\", \"hairLayer_translateX\": \"-4\", \"leftEyeLayer_translateX\": \"-2\", \"rightEyeLayer_translateX\": \"-2\" }, \"lookRight\": { \"allLayer_translateX\": \"5\", \"hairLayer_translateX\": \"4\", \"leftEyeLayer_translateX\": \"2\", \"rightEyeLayer_translateX\": \"2\" }, \"lookDown\": { \"allLayer_translateY\": \"5\", \"hairLayer_translateY\": \"4\", \"leftEyeLayer_translateY\": \"2\", \"rightEyeLayer_translateY\": \"2\" }, \"lookUp\": { \"allLayer_translateY\": \"-5\", \"hairLayer_translateY\": \"-4\", \"leftEyeLayer_translateY\": \"-1\", \"rightEyeLayer_translateY\": \"-1\" }, \"faceDown\": { \"allLayer_translateY\": \"5\", \"hairLayer_translateY\": \"4\" }, \"faceUp\": { \"allLayer_translateY\": \"-5\", \"hairLayer_translateY\": \"-4\" } } }");
            defaultAvatarData = new JSONObject("{ \"images\": {  \"hairBG\": { \"image\": \"avatar2_hair_background.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"neck\": { \"image\": \"avatar2_neck_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"eyeSocketWiden\": { \"image\": \"avatar2_eye_socket_widen.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"frown\": { \"image\": \"avatar2_frown.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"kurta\": { \"image\": \"avatar2_kurta.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"nose\": { \"image\": \"avatar2_nose.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"openLipCutOutShadow\": { \"image\": \"avatar2_openlips_cutout_inner_shadow.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"openLipCutOut\": { \"image\": \"avatar2_skin_around_lipstemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"faceCutOutTop\": { \"image\": \"avatar2_facecutout_base_copy_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"chin\": { \"image\": \"avatar2_normal_chin_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"chinShadow\": { \"image\": \"avatar2_chin_shadow_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"leftEye\": { \"image\": \"avatar2_eyeballtemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"rightEye\": { \"image\": \"avatar2_eyeballtemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"eyeSocket\": { \"image\": \"avatar2_eye_socket.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"closedEyes\": { \"image\": \"avatar2_closed_eyes.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"leftBrow\": { \"image\": \"avatar2_leftbrowtemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"rightBrow\": { \"image\": \"avatar2_rightbrowtemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"tongue\": { \"image\": \"avatar2_tonguetemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"bottomTeeth\": { \"image\": \"avatar2_bottom_teeth.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"upperteethShadow\": { \"image\": \"avatar2_top_teeth_shadow.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"topTeeth\": { \"image\": \"avatar2_top_teeth.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"openLips\": { \"image\": \"avatar2_open_lips.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"smileLips\": { \"image\": \"avatar2_smile_lips.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"aaLips\": { \"image\": \"avatar2_aa_lips.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"extendedChin\": { \"image\": \"avatar2_aa_chin_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"eyeWhite\": { \"image\": \"avatar2_eye_white.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"hairForeground\": { \"image\": \"avatar2_hair_foreground_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 } }, \"animation\": { \"shapeAA\": { \"scale\": { \"x\": \"1\", \"y\": \".8\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" }, \"extendedChin\": { \"x\": \"0\", \"y\": \"4\" } }, \"shapeA\": { \"scale\": { \"x\": \"1\", \"y\": \".8\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" } }, \"shapeE\": { \"scale\": { \"x\": \"1.05\", \"y\": \".7\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" } }, \"shapeI\": { \"scale\": { \"x\": \"1.05\", \"y\": \".7\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" } }, \"shapeIY\": { \"scale\": { \"x\": \"1.05\", \"y\": \".75\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" } }, \"shapeO\": { \"scale\": { \"x\": \".75\", \"y\": \"1\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" }, \"extendedChin\": { \"x\": \"0\", \"y\": \"3\" } }, \"shapeU\": { \"scale\": { \"x\": \".75\", \"y\": \".9\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" }, \"extendedChin\": { \"x\": \"0\", \"y\": \"2\" } }, \"smile\": { \"scale\": { \"x\": \"1\", \"y\": \"1\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" } }, \"neutralSmile\": { \"scale\": { \"x\": \".9\", \"y\": \"1.05\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" } }, \"leftBrow\": { \"rotate\": { \"x\": \".47\", \"y\": \".47\", \"degree\": \"7\" } }, \"rightBrow\": { \"rotate\": { \"x\": \".53\", \"y\": \".47\", \"degree\": \"-7\" } }, \"emphasis\": { \"leftBrow\": { \"rotate\": { \"x\": \"0\", \"y\": \".5\", \"degree\": \"-2\" } }, \"rightBrow\": { \"rotate\": { \"x\": \"1\", \"y\": \".5\", \"degree\": \"2\" } } }, \"rotateLeft\": { \"allLayer_degree\": \"-3\", \"hairLayer_degree\": \"-1.5\" }, \"rotateRight\": { \"allLayer_degree\": \"3\", \"hairLayer_degree\": \"1.5\" }, \"lookLeft\": { \"allLayer_translateX\": \"-5\", \"hairLayer_translateX\": \"-4\", \"leftEyeLayer_translateX\": \"-2\", \"rightEyeLayer_translateX\": \"-2\" }, \"lookRight\": { \"allLayer_translateX\": \"5\", \"hairLayer_translateX\": \"4\", \"leftEyeLayer_translateX\": \"2\", \"rightEyeLayer_translateX\": \"2\" }, \"lookDown\": { \"allLayer_translateY\": \"5\", \"hairLayer_translateY\": \"4\", \"leftEyeLayer_translateY\": \"2\", \"rightEyeLayer_translateY\": \"2\" }, \"lookUp\": { \"allLayer_translateY\": \"-5\", \"hairLayer_translateY\": \"-4\", \"leftEyeLayer_translateY\": \"-2\", \"rightEyeLayer_translateY\": \"-2\" }, \"faceDown\": { \"allLayer_translateY\": \"5\", \"hairLayer_translateY\": \"4\" }, \"faceUp\": { \"allLayer_translateY\": \"-5\", \"hairLayer_translateY\": \"-4\" } } }");

            // If parsing fails, the fields keep their empty initial objects and lookups fall back
            // to the code defaults.
            imageDataObject = avatarData.getJSONObject("images");
            animationDataObject = avatarData.getJSONObject("animation");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Built-in part sets for custom avatars: a male default, a female default (chinData),
            // and named presets chosen through the FROM_AVATARS preference. Each part has an
            // "image" file name and, in some sets, a "color".
            defaultMaleProfile = new JSONObject("{\"face\":{\"image\":\"Face Shape 1.png\",\"color\":\"#ecac92\",\"show_title\":\"face\"},\"hair\":{\"image\":\"Hair 2.png\",\"show_title\":\"hair\",\"color\":\"#000000\"},\"eye\":{\"image\":\"Eye balls.png\",\"color\":\"#000000\",\"show_title\":\"eye\"},\"eye_brows\":{\"image\":\"Eye Brow 1.png\",\"show_title\":\"eye\"},\"lips\":{\"image\":\"Lip1.png\",\"show_title\":\"lips\"},\"nose\":{\"image\":\"Nose1.png\",\"show_title\":\"nose\"},\"gender\":\"male\",\"age\":36.7,\"clothes\":{\"image\":\"Cloth2.png\",\"show_title\":\"clothes\"},\"image\":\"https://storage.example/avatar_reference_image/REF00002.jpeg\"}");
            chinData = new JSONObject("{\"gender\":\"female\",\"face\":{\"image\":\"Face Shape 3.png\",\"color\":\"#ecac92\",\"show_title\":\"face\"},\"hair\":{\"image\":\"6_front.png\",\"show_title\":\"hair\"},\"eye\":{\"image\":\"Eye balls.png\",\"color\":\"#000000\",\"show_title\":\"eye\"},\"eye_brows\":{\"image\":\"Eye Brow 4.png\",\"show_title\":\"eye_brows\"},\"lips\":{\"image\":\"Lip1.png\",\"show_title\":\"lips\"},\"nose\":{\"image\":\"Nose1.png\",\"show_title\":\"nose\"},\"clothes\":{\"image\":\"Cloth7.png\",\"show_title\":\"clothes\",\"color\":\"#f3805f\"}}");
            avatarPresets = new JSONObject("{ \"avatar_f_school\": { \"face\": { \"image\": \"Face Shape 3.png\", \"show_title\": \"face\" }, \"hair\": { \"image\": \"2_front.png\", \"show_title\": \"hair\", \"color\": \"#000000\" }, \"eye\": { \"image\": \"Eye balls.png\", \"color\": \"#000000\", \"show_title\": \"eye\" }, \"eye_brows\": { \"image\": \"Eye Brow 4.png\", \"show_title\": \"eye\" }, \"lips\": { \"image\": \"Lip1.png\", \"show_title\": \"lips\" }, \"nose\": { \"image\": \"Nose1.png\", \"show_title\": \"nose\" }, \"glasses\": { \"image\": \"Specs2.png\", \"show_title\": \"glasses\" }, \"gender\": \"female\", \"age\": 27.2, \"clothes\": { \"image\": \"Cloth4.png\", \"show_title\": \"clothes\" }, \"image\": \"https://storage.example/avatar_reference_image/REF00001.jpeg\" }, \"avatar_f_college\": { \"gender\": \"female\", \"face\": { \"image\": \"Face Shape 3.png\", \"show_title\": \"face\" }, \"hair\": { \"image\": \"1_front.png\", \"show_title\": \"hair\", \"color\": \"#000000\" }, \"eye\": { \"image\": \"Eye balls.png\", \"color\": \"#000000\", \"show_title\": \"eye\" }, \"eye_brows\": { \"image\": \"Eye Brow 4.png\", \"show_title\": \"eye_brows\" }, \"lips\": { \"image\": \"Lip1.png\", \"show_title\": \"lips\", \"color\": \"#a62745\" }, \"nose\": { \"image\": \"Nose1.png\", \"show_title\": \"nose\" }, \"clothes\": { \"image\": \"Cloth6.png\", \"show_title\": \"clothes\" }, \"image\": \"https://storage.example/avatar_reference_image/REF00001.jpeg\", \"age\": 27 }, \"avatar_f_working\": { \"gender\": \"female\", \"face\": { \"image\": \"Face Shape 3.png\", \"show_title\": \"face\" }, \"hair\": { \"image\": \"10_front.png\", \"show_title\": \"hair\", \"color\": \"#000000\" }, \"eye\": { \"image\": \"Eye balls.png\", \"color\": \"#000000\", \"show_title\": \"eye\" }, \"eye_brows\": { \"image\": \"Eye Brow 4.png\", \"show_title\": \"eye_brows\" }, \"lips\": { \"image\": \"Lip1.png\", \"show_title\": \"lips\", \"color\": \"#781831\" }, \"nose\": { \"image\": \"Nose1.png\", \"show_title\": \"nose\" }, \"glasses\": { \"image\": \"Specs2.png\", \"show_title\": \"glasses\" }, \"clothes\": { \"image\": \"Cloth8.png\", \"show_title\": \"clothes\" }, \"image\": \"https://storage.example/avatar_reference_image/REF00001.jpeg\", \"age\": 27 }, \"avatar_f_housewife\": { \"gender\": \"female\", \"face\": { \"image\": \"Face Shape 3.png\", \"show_title\": \"face\" }, \"hair\": { \"image\": \"5_front.png\", \"show_title\": \"hair\", \"color\": \"#000000\" }, \"eye\": { \"image\": \"Eye balls.png\", \"color\": \"#000000\", \"show_title\": \"eye\" }, \"eye_brows\": { \"image\": \"Eye Brow 4.png\", \"show_title\": \"eye_brows\" }, \"lips\": { \"image\": \"Lip1.png\", \"show_title\": \"lips\", \"color\": \"#bd634a\" }, \"nose\": { \"image\": \"Nose1.png\", \"show_title\": \"nose\" }, \"clothes\": { \"image\": \"Cloth7.png\", \"show_title\": \"clothes\" }, \"image\": \"https://storage.example/avatar_reference_image/REF00001.jpeg\", \"age\": 27, \"accessories\": { \"bindi\": { \"image\": \"Bindi.png\", \"layer\": \"aboveface\", \"show_title\": \"bindi\" } } }, \"avatar_f_retired\": { \"gender\": \"female\", \"face\": { \"image\": \"Face Shape 3.png\", \"show_title\": \"face\" }, \"hair\": { \"image\": \"6_front.png\", \"show_title\": \"hair\", \"color\": \"#90a4ae\" }, \"eye\": { \"image\": \"Eye balls.png\", \"color\": \"#000000\", \"show_title\": \"eye\" }, \"eye_brows\": { \"image\": \"Eye Brow 4.png\", \"show_title\": \"eye_brows\" }, \"lips\": { \"image\": \"Lip1.png\", \"show_title\": \"lips\", \"color\": \"#bd634a\" }, \"nose\": { \"image\": \"Nose1.png\", \"show_title\": \"nose\" }, \"glasses\": { \"image\": \"Specs2.png\", \"show_title\": \"glasses\" }, \"clothes\": { \"image\": \"Cloth7.png\", \"show_title\": \"clothes\" }, \"image\": \"https://storage.example/avatar_reference_image/REF00001.jpeg\", \"age\": 27 }, \"avatar_m_school\": { \"gender\": \"male\", \"face\": { \"image\": \"Face Shape 1.png\", \"show_title\": \"face\" }, \"hair\": { \"image\": \"Hair 2.png\", \"show_title\": \"hair\" }, \"eye\": { \"image\": \"Eye balls.png\", \"color\": \"#000000\", \"show_title\": \"eye\" }, \"eye_brows\": { \"image\": \"Eye Brow 1.png\", \"show_title\": \"eye_brows\" }, \"lips\": { \"image\": \"Lip2.png\", \"show_title\": \"lips\", \"color\": \"#1A000000\" }, \"nose\": { \"image\": \"Nose8.png\", \"show_title\": \"nose\" }, \"clothes\": { \"image\": \"Cloth7.png\", \"show_title\": \"clothes\" }, \"image\": \"https://storage.example/avatar_reference_image/REF00001.jpeg\", \"age\": 27 }, \"avatar_m_college\": { \"gender\": \"male\", \"face\": { \"image\": \"Face Shape 3.png\", \"show_title\": \"face\" }, \"hair\": { \"image\": \"Hair 4.png\", \"show_title\": \"hair\" }, \"eye\": { \"image\": \"Eye balls.png\", \"color\": \"#000000\", \"show_title\": \"eye\" }, \"eye_brows\": { \"image\": \"Eye Brow 1.png\", \"show_title\": \"eye_brows\" }, \"lips\": { \"image\": \"Lip2.png\", \"show_title\": \"lips\", \"color\": \"#1A000000\" }, \"nose\": { \"image\": \"Nose8.png\", \"show_title\": \"nose\" }, \"beard\": { \"image\": \"Beard12.png\", \"show_title\": \"beard\" }, \"glasses\": { \"image\": \"Specs4.png\", \"show_title\": \"glasses\" }, \"clothes\": { \"image\": \"Cloth2.png\", \"show_title\": \"clothes\" }, \"image\": \"https://storage.example/avatar_reference_image/REF00001.jpeg\", \"age\": 27 }, \"avatar_m_working\": { \"gender\": \"male\", \"face\": { \"image\": \"Face Shape 2.png\", \"show_title\": \"face\" }, \"hair\": { \"image\": \"Hair 2.png\", \"show_title\": \"hair\" }, \"eye\": { \"image\": \"Eye balls.png\", \"color\": \"#000000\", \"show_title\": \"eye\" }, \"eye_brows\": { \"image\": \"Eye Brow 1.png\", \"show_title\": \"eye_brows\" }, \"lips\": { \"image\": \"Lip2.png\", \"show_title\": \"lips\", \"color\": \"#1A000000\" }, \"nose\": { \"image\": \"Nose8.png\", \"show_title\": \"nose\" }, \"clothes\": { \"image\": \"Cloth1.png\", \"show_title\": \"clothes\" }, \"image\": \"https://storage.example/avatar_reference_image/REF00001.jpeg\", \"age\": 27 }, \"avatar_m_retired\": { \"gender\": \"male\", \"face\": { \"image\": \"Face Shape 2.png\", \"show_title\": \"face\" }, \"hair\": { \"image\": \"Hair 12.png\", \"show_title\": \"hair\", \"color\": \"#90a4ae\" }, \"eye\": { \"image\": \"Eye balls.png\", \"color\": \"#000000\", \"show_title\": \"eye\" }, \"eye_brows\": { \"image\": \"Eye Brow 1.png\", \"show_title\": \"eye_brows\" }, \"lips\": { \"image\": \"Lip2.png\", \"show_title\": \"lips\", \"color\": \"#1A000000\" }, \"nose\": { \"image\": \"Nose8.png\", \"show_title\": \"nose\" }, \"beard\": { \"image\": \"Beard3.png\", \"show_title\": \"beard\", \"color\": \"#90a4ae\" }, \"clothes\": { \"image\": \"Cloth4.png\", \"show_title\": \"clothes\" }, \"glasses\": { \"image\": \"Specs3.png\", \"show_title\": \"glasses\" }, \"image\": \"https://storage.example/avatar_reference_image/REF00001.jpeg\", \"age\": 27 } }");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            // getString with a default keeps the field's current value when the key is absent.
            basePath = bundle.getString("path", basePath);
            imageBasePath = bundle.getString("imagePath", imageBasePath);
            avatarFolderName = bundle.getString("avatarPackage", avatarFolderName);

            // A "defaultJson" argument replaces the built-in avatar data with this alternative set.
            if (bundle.containsKey("defaultJson")) {
                // Only the presence of "defaultJson" matters; its value is not read. On a parse
                // failure, avatarData and the working data keep the earlier set.
                defaultJsonString = "{\"images\":{\"hairBG\":{\"image\":\"avatar2_hair_background.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"neck\":{\"image\":\"avatar2_neck_new.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"eyeSocketWiden\":{\"image\":\"avatar2_eye_socket_widen.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"frown\":{\"image\":\"avatar2_frown.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"kurta\":{\"image\":\"avatar2_kurta.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"nose\":{\"image\":\"avatar2_nose.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"openLipCutOutShadow\":{\"image\":\"avatar2_openlips_cutout_inner_shadow.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"openLipCutOut\":{\"image\":\"avatar2_skin_around_lipstemp.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"faceCutOutTop\":{\"image\":\"avatar2_facecutout_base_copy_new.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"chin\":{\"image\":\"avatar2_normal_chin_new.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"chinShadow\":{\"image\":\"avatar2_chin_shadow_new.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"leftEye\":{\"image\":\"avatar2_eyeballtemp.png\",\"top\":37.25,\"left\":34.25,\"width\":3.75,\"height\":3.75},\"rightEye\":{\"image\":\"avatar2_eyeballtemp.png\",\"top\":36.12,\"left\":51.62,\"width\":3.75,\"height\":3.75},\"eyeSocket\":{\"image\":\"avatar2_eye_socket.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"closedEyes\":{\"image\":\"avatar2_closed_eyes.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"leftBrow\":{\"image\":\"avatar2_leftbrowtemp.png\",\"top\":29.87,\"left\":29.25,\"width\":13.75,\"height\":10},\"rightBrow\":{\"image\":\"avatar2_rightbrowtemp.png\",\"top\":27.62,\"left\":43.75,\"width\":18.75,\"height\":10},\"tongue\":{\"image\":\"avatar2_tonguetemp.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"bottomTeeth\":{\"image\":\"avatar2_bottom_teeth.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"upperteethShadow\":{\"image\":\"avatar2_top_teeth_shadow.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"topTeeth\":{\"image\":\"avatar2_top_teeth.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"openLips\":{\"image\":\"avatar2_open_lips.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"smileLips\":{\"image\":\"avatar2_smile_lips.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"aaLips\":{\"image\":\"avatar2_aa_lips.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"extendedChin\":{\"image\":\"avatar2_aa_chin_new.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"eyeWhite\":{\"image\":\"avatar2_eye_white.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"hairForeground\":{\"image\":\"avatar2_hair_foreground_new.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100}},\"animation\":{\"shapeAA\":{\"scale\":{\"x\":\"1\",\"y\":\"1\"},\"scale_pivot\":{\"x\":\".5\",\"y\":\".5\"},\"extendedChin\":{\"x\":\"0\",\"y\":\"2\"}},\"shapeA\":{\"scale\":{\"x\":\"1\",\"y\":\".8\"},\"scale_pivot\":{\"x\":\".5\",\"y\":\".5\"}},\"shapeE\":{\"scale\":{\"x\":\"1.05\",\"y\":\".75\"},\"scale_pivot\":{\"x\":\".5\",\"y\":\".5\"}},\"shapeI\":{\"scale\":{\"x\":\"1.05\",\"y\":\".7\"},\"scale_pivot\":{\"x\":\".5\",\"y\":\".5\"}},\"shapeIY\":{\"scale\":{\"x\":\"1.05\",\"y\":\".75\"},\"scale_pivot\":{\"x\":\".5\",\"y\":\".5\"}},\"shapeO\":{\"scale\":{\"x\":\".85\",\"y\":\"1\"},\"scale_pivot\":{\"x\":\".5\",\"y\":\".5\"},\"extendedChin\":{\"x\":\"0\",\"y\":\"1\"}},\"shapeU\":{\"scale\":{\"x\":\".85\",\"y\":\"1\"},\"scale_pivot\":{\"x\":\".5\",\"y\":\".5\"},\"extendedChin\":{\"x\":\"0\",\"y\":\"0\"}},\"smile\":{\"scale\":{\"x\":\"1\",\"y\":\"1\"},\"scale_pivot\":{\"x\":\".5\",\"y\":\".5\"}},\"neutralSmile\":{\"scale\":{\"x\":\".9\",\"y\":\"1.05\"},\"scale_pivot\":{\"x\":\".5\",\"y\":\".5\"}},\"leftBrow\":{\"rotate\":{\"x\":\"1\",\"y\":\".5\",\"degree\":\"7\"}},\"rightBrow\":{\"rotate\":{\"x\":\"0\",\"y\":\".5\",\"degree\":\"-7\"}},\"emphasis\":{\"leftBrow\":{\"rotate\":{\"x\":\"0\",\"y\":\".5\",\"degree\":\"-2\"}},\"rightBrow\":{\"rotate\":{\"x\":\"1\",\"y\":\".5\",\"degree\":\"2\"}}},\"rotateLeft\":{\"allLayer_degree\":\"-3\",\"hairLayer_degree\":\"-1.5\"},\"rotateRight\":{\"allLayer_degree\":\"3\",\"hairLayer_degree\":\"1.5\"},\"lookLeft\":{\"allLayer_translateX\":\"-5\",\"hairLayer_translateX\":\"-4\",\"leftEyeLayer_translateX\":\"-2\",\"rightEyeLayer_translateX\":\"-2\"},\"lookRight\":{\"allLayer_translateX\":\"5\",\"hairLayer_translateX\":\"4\",\"leftEyeLayer_translateX\":\"2\",\"rightEyeLayer_translateX\":\"2\"},\"lookDown\":{\"allLayer_translateY\":\"5\",\"hairLayer_translateY\":\"4\",\"leftEyeLayer_translateY\":\"2\",\"rightEyeLayer_translateY\":\"2\"},\"lookUp\":{\"allLayer_translateY\":\"-5\",\"hairLayer_translateY\":\"-4\",\"leftEyeLayer_translateY\":\"-1\",\"rightEyeLayer_translateY\":\"-1\"},\"faceDown\":{\"allLayer_translateY\":\"5\",\"hairLayer_translateY\":\"4\"},\"faceUp\":{\"allLayer_translateY\":\"-5\",\"hairLayer_translateY\":\"-4\"}}}";
                try {
                    avatarData = new JSONObject(defaultJsonString);
                    defaultAvatarData = new JSONObject(defaultJsonString);

                    imageDataObject = avatarData.getJSONObject("images");
                    animationDataObject = avatarData.getJSONObject("animation");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (bundle != null && bundle.containsKey("conversation")) {
            try {
                // The "conversation" argument is a JSON string. Any failure, including text that
                // is not JSON, leaves avatarConfigData null and is printed only in debug mode.
                avatarConfigData = new JSONObject(bundle.getString("conversation"));

                if (avatarConfigData != null) {
                    avatarFolderName = avatarConfigData.optString("avatar");

                    accessoryConfigData = new JSONObject();
                    friendExpressionMappings = new JSONObject();

                    // optJSONObject gives null for a missing or non-object key and replaces the
                    // empty objects just made, so both fields may end up null. loadAvatarLayout,
                    // setAvatarLayout2 and onAudioPlaying check for null before using them.
                    accessoryConfigData = avatarConfigData.optJSONObject("FriendPhoneMappings");
                    friendExpressionMappings = avatarConfigData.optJSONObject("FriendExpressionMappings");
                }

            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        }

        // Load Avatar Layout Configuration
        try {
            // The folder's avatar.json replaces the data chosen so far when it can be read and
            // parsed. If it lacks "images", only avatarData changes; if it has "images" but lacks
            // "animation", only the image data changes.
            String avatarJsonString = CAUtility.readFile(mActivity.getFilesDir() + basePath + avatarFolderName + "/avatar.json");
            avatarData = new JSONObject(avatarJsonString);
            imageDataObject = avatarData.getJSONObject("images");
            animationDataObject = avatarData.getJSONObject("animation");
        } catch (Exception e) {
            e.printStackTrace();
        }

        avatarSpeakingText = rootView.findViewById(R.id.avatarSpeakingText);

        outerCont = rootView.findViewById(R.id.avatarOuterContainer);
        // Hidden until setAvatarLayout2 has sized and placed the layers.
        outerCont.setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.avatarBG).setLayerType(View.LAYER_TYPE_HARDWARE, null);

        LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
        // All the version 2 views below are found inside this inflated layout.
        View layout = layoutInflater.inflate(R.layout.conv_avatar2, outerCont, false);
        outerCont.addView(layout);

        this.density_global = getResources().getDisplayMetrics().density;
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // Screen size in dp. image_width is the smaller of the width and half the height. Example:
        // 1080 × 2340 px at density 3 is 360 × 780 dp, so image_width = min(360, 390) = 360 dp and
        // the avatar is 1080 px square.
        dpHeight_global = (float) ((float) displayMetrics.heightPixels / (density_global));
        dpWidth_global = (float) ((float) displayMetrics.widthPixels / (density_global));
        image_width = Math.min(dpWidth_global, dpHeight_global / 2);

        // Check If Custom Avatar is enabled or not.
        if (avatarConfigData != null && avatarConfigData.has("friend_avatar_type")) {
            try {
                if (avatarConfigData.getString("friend_avatar_type").equalsIgnoreCase("2")) {
                    hasCustomAvatar = true;

                    if (avatarConfigData.has("avatar")) {
                        if (new JSONObject(avatarConfigData.getString("avatar")).has("images")) {
                            imageDataObject = new JSONObject(avatarConfigData.getString("avatar")).getJSONObject("images");
                        } else {
                            imageDataObject = defaultAvatarData.getJSONObject("images");
                        }

                        if (new JSONObject(avatarConfigData.getString("avatar")).has("animation")) {
                            animationDataObject = new JSONObject(avatarConfigData.getString("avatar")).getJSONObject("animation");
                        } else {
                            animationDataObject = defaultAvatarData.getJSONObject("animation");
                        }
                    } else {
                        imageDataObject = defaultAvatarData.getJSONObject("images");
                        animationDataObject = defaultAvatarData.getJSONObject("animation");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            // Background type "2" loads getFilesDir() + imageBasePath + background + ".png" at
            // screen width. When "background_blur" is set, the image is replaced by a blurred copy
            // whose third fastblur argument is that value times density, for example 10 at density
            // 3 gives 30.
            if (avatarConfigData != null && avatarConfigData.has("background_type")) {
                if (avatarConfigData.getString("background_type").equalsIgnoreCase("2")) {
                    int width = (int) (dpWidth_global * density_global);
                    Bitmap bitmap = null;
                    try {
                        bitmap = CAUtility.getBitmap(mActivity.getFilesDir() + imageBasePath + avatarConfigData.getString("background") + ".png", null, width, width);
                    } catch (FileNotFoundException e) {
                        // A missing file leaves bitmap null, which clears the background image.
                        e.printStackTrace();
                    }
                    ((ImageView) rootView.findViewById(R.id.avatarBG)).setImageBitmap(bitmap);

                    if (avatarConfigData.has("background_blur")) {
                        try {
                            ((ImageView) rootView.findViewById(R.id.avatarBG)).setImageBitmap(CAUtility.fastblur(bitmap, 1.0F, (int) (Integer.parseInt(avatarConfigData.getString("background_blur")) * density_global)));
                        } catch (Throwable e) {
                            if (CAUtility.isDebugModeOn) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            faceDownData = new JSONObject("{ \"AA\":{\"mouthShape\":\"AA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"AE\":{\"mouthShape\":\"E\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"AH\":{\"mouthShape\":\"A\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"AO\":{\"mouthShape\":\"O\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"EH\":{\"mouthShape\":\"E\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"ER\":{\"mouthShape\":\"A\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"EY\":{\"mouthShape\":\"E\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"IH\":{\"mouthShape\":\"I\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"IY\":{\"mouthShape\":\"IY\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"OW\":{\"mouthShape\":\"O\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"UH\":{\"mouthShape\":\"O\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"UV\":{\"mouthShape\":\"O\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"B\":{\"mouthShape\":\"NEUTRAL\",\"upperTeeth\":\"NA\",\"lowerTeeth\":\"NA\",\"tongue\":\"NA\"},\"CH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"Forward\"},\"D\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"DH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"DX\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"F\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"backward\"},\"G\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"HH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"JH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"K\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"L\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Forward\"},\"M\":{\"mouthShape\":\"NEUTRAL\",\"upperTeeth\":\"NA\",\"lowerTeeth\":\"NA\",\"tongue\":\"NA\"},\"N\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Forward\"},\"NG\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Forward\"},\"P\":{\"mouthShape\":\"NEUTRAL\",\"upperTeeth\":\"NA\",\"lowerTeeth\":\"NA\",\"tongue\":\"NA\"},\"R\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"S\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"Forward\"},\"SH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"backward\"},\"T\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"backward\"},\"TH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"Forward\"},\"V\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"W\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"Y\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"Z\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"forward\"},\"ZH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"backward\"} }");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Version 2 views are found inside outerCont, so the conv_avatar2 layout must contain
        // these ids; the plain views are not looked up here.
        avatarContainer2 = outerCont.findViewById(R.id.avatarContainer2);
        hairBG2 = outerCont.findViewById(R.id.hairBG2);
        faceElements2 = outerCont.findViewById(R.id.faceElements2);
        faceContainer2 = outerCont.findViewById(R.id.faceContainer2);

        faceShadow2 = outerCont.findViewById(R.id.faceShadow2);
        faceCutOutTop2 = outerCont.findViewById(R.id.faceCutOutTop2);
        hairLayers2 = outerCont.findViewById(R.id.hairLayers2);
        faceBase2 = outerCont.findViewById(R.id.faceBase2);
        chinContainer2 = outerCont.findViewById(R.id.chinContainer2);
        chin2 = outerCont.findViewById(R.id.chin2);
        neck2 = outerCont.findViewById(R.id.neck2);
        chinShadow2 = outerCont.findViewById(R.id.chinShadow2);
        eyeSocket2 = outerCont.findViewById(R.id.eyeSocket2);
        eyeSocketWiden2 = outerCont.findViewById(R.id.eyeSocketWiden2);
        leftEye2 = outerCont.findViewById(R.id.leftEye2);
        rightEye2 = outerCont.findViewById(R.id.rightEye2);
        leftBrow2 = outerCont.findViewById(R.id.leftBrow2);
        rightBrow2 = outerCont.findViewById(R.id.rightBrow2);
        closedEyes2 = outerCont.findViewById(R.id.closedEyes2);
        aaLips2 = outerCont.findViewById(R.id.aaLips2);
        smileLipsContainer = outerCont.findViewById(R.id.smileLipsContainer);
        smileLips2 = outerCont.findViewById(R.id.smileLips2);
        openLipContainer = outerCont.findViewById(R.id.openLipContainer);
        openLips2 = outerCont.findViewById(R.id.openLips2);
        topTeeth2 = outerCont.findViewById(R.id.topTeeth2);
        bottomTeeth2 = outerCont.findViewById(R.id.bottomTeeth2);
        upperteethShadow2 = outerCont.findViewById(R.id.upperteethShadow2);
        tongue2 = outerCont.findViewById(R.id.tongue2);
        beard2 = outerCont.findViewById(R.id.beard2);
        extendedChin2 = outerCont.findViewById(R.id.extendedChin2);
        wrinkleDisturbed2 = outerCont.findViewById(R.id.wrinkleDisturbed2);

        nose2 = outerCont.findViewById(R.id.nose2);
        glass2 = outerCont.findViewById(R.id.glass2);
        glassesContainer = outerCont.findViewById(R.id.glassesContainer);
        clothesContainer = outerCont.findViewById(R.id.clothesContainer);
        kurta2 = outerCont.findViewById(R.id.kurta2);
        openLipCutOutShadow2 = outerCont.findViewById(R.id.openLipCutOutShadow2);
        openLipCutOut2 = outerCont.findViewById(R.id.openLipCutOut2);
        eyeContianer = outerCont.findViewById(R.id.eyeContianer);
        eyeWhite2 = outerCont.findViewById(R.id.eyeWhite2);
        hairForeground = outerCont.findViewById(R.id.hairForeground);
        hairTop = outerCont.findViewById(R.id.hairTop);
        aboveHairContainer = outerCont.findViewById(R.id.aboveHairContainer);
        aboveFaceContainer = outerCont.findViewById(R.id.aboveFaceContainer);
        aboveNeckContainer = outerCont.findViewById(R.id.aboveNeckContainer);
        aboveClothesContainer = outerCont.findViewById(R.id.aboveClothesContainer);

        // Scoped to this fragment, so the bitmap maps survive view recreation for the same
        // fragment instance.
        viewModel = ViewModelProviders.of(this).get(CALessonViewModel.class);
        // Started last, after every view and data field above is in place, because its UI steps
        // use them.
        loadAvatarLayout();
        return rootView;
    }

    /**
     * Cancels the mouth sync and blink timers and the random movement timers. stopRandomMovement
     * also posts a lookCenter 100 ms later, and any error from it is swallowed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(intervalTimer != null) {
            intervalTimer.cancel();
        }
        if(blinkingTimer != null) {
            blinkingTimer.cancel();
        }
        stopRandomMovement();
    }

    /**
     * Hides the upper teeth of the version set; normalUpperTeeth shows them again.
     */
    public void raiseUpperTeeth(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(avatarVersion == 1){
                    topTeeth.setVisibility(View.GONE);
                }else if(avatarVersion == 2){
                    topTeeth2.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Rotates the right brow from the data angle back to 0 with fill-after and clears the raised
     * flag. Fallbacks: pivot at the left edge and half height, -7 degrees.
     */
    public void rightBrowDown(int duration){
        float x = 0, y = 0.5f, degree ;
        try {
            x = Float.parseFloat(animationDataObject.getJSONObject("rightBrow").getJSONObject("rotate").getString("x"));
            y = Float.parseFloat(animationDataObject.getJSONObject("rightBrow").getJSONObject("rotate").getString("y"));
            degree = Float.parseFloat(animationDataObject.getJSONObject("rightBrow").getJSONObject("rotate").getString("degree"));
        } catch (JSONException e) {
            // degree is assigned only in the try or here, so a failure at or before the degree
            // lookup gives -7, while x and y keep any values parsed before the failure.
            degree = -7;
            e.printStackTrace();
        }
        RotateAnimation rotateAnimation = new RotateAnimation(
                degree,
                0,
                Animation.RELATIVE_TO_SELF, x,
                Animation.RELATIVE_TO_SELF, y
        );
        rotateAnimation.setDuration(duration);
        rotateAnimation.setFillAfter(true);
        if(layoutType == 1){
            rightBrow.startAnimation(rotateAnimation);
        }else if(layoutType == 2){
            rightBrow2.startAnimation(rotateAnimation);
        }
        isrightBrowRaise = false;
    }

    /**
     * Rotates the right brow from 0 to the data angle with fill-after and sets the raised flag.
     * Without data it turns to +7 degrees, while rightBrowDown's fallback starts from -7.
     */
    public void rightBrowRaise(int duration){
        float x = 0, y = 0.5f, degree ;
        try {
            x = Float.parseFloat(animationDataObject.getJSONObject("rightBrow").getJSONObject("rotate").getString("x"));
            y = Float.parseFloat(animationDataObject.getJSONObject("rightBrow").getJSONObject("rotate").getString("y"));
            degree = Float.parseFloat(animationDataObject.getJSONObject("rightBrow").getJSONObject("rotate").getString("degree"));
        } catch (JSONException e) {
            degree = 7;
            e.printStackTrace();
        }
        RotateAnimation rotateAnimation = new RotateAnimation(
                0,
                degree,
                Animation.RELATIVE_TO_SELF, x,
                Animation.RELATIVE_TO_SELF, y
        );
        rotateAnimation.setDuration(duration);
        rotateAnimation.setFillAfter(true);
        if(layoutType == 1){
            rightBrow.startAnimation(rotateAnimation);
        }else if(layoutType == 2){
            rightBrow2.startAnimation(rotateAnimation);
        }
        isrightBrowRaise = true;
    }

    /**
     * Returns the head upright. The face elements, hair layers, face base and cut-out rotate from
     * rotation_center to 0 about their centres, and the hair background from half of it, all with
     * fill-after; rotation_center is then reset to 0. A second call starts at 0 and makes no
     * visible change.
     */
    public void rotateCenter(int duration) {

        View faceElementsTemp = faceElements;
        View facecontainer2Temp = faceCutOutTop;
        View hairLayerTemp = hairLayers;
        View hairBGTemp = hairBG;
        View faceBaseTemp = faceBase;
        if(layoutType==2){
            facecontainer2Temp = faceContainer2;
            faceElementsTemp = faceElements2;
            boolean temphead = hasCustomAvatar;
            hairLayerTemp = hairLayers2;
            hairBGTemp = hairBG2;
            faceBaseTemp = faceBase2;
        }

        faceElementsTemp.clearAnimation();
        System.out.println("rotation value"+faceElementsTemp.getRotation());
        RotateAnimation faceElementsRotate = new RotateAnimation(
                rotation_center,
                0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        faceElementsRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        faceElementsRotate.setDuration(duration);
        faceElementsRotate.setFillAfter(true);
        faceElementsTemp.startAnimation(faceElementsRotate);


        RotateAnimation hairLayerRotate = new RotateAnimation(
                rotation_center,
                0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        hairLayerRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        hairLayerRotate.setDuration(duration);
        hairLayerRotate.setFillAfter(true);
        hairLayerTemp.startAnimation(hairLayerRotate);


        // Half the angle for the hair background matches the built-in data, where hairLayer_degree
        // is half of allLayer_degree (-1.5 for -3).
        RotateAnimation backGroundRotate = new RotateAnimation(
                rotation_center/2,
                0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        backGroundRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        backGroundRotate.setDuration(duration);
        backGroundRotate.setFillAfter(true);
        hairBGTemp.startAnimation(backGroundRotate);

        // normal face
        faceBaseTemp.clearAnimation();
        RotateAnimation faceBaseRotate = new RotateAnimation(
                rotation_center,
                0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        faceBaseRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        faceBaseRotate.setDuration(duration);
        faceBaseRotate.setFillAfter(true);
        faceBaseTemp.startAnimation(faceBaseRotate);

        // cutout face
        facecontainer2Temp.clearAnimation();
        RotateAnimation cutOutFaceRotate = new RotateAnimation(
                rotation_center,
                0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        cutOutFaceRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        cutOutFaceRotate.setDuration(duration);
        cutOutFaceRotate.setFillAfter(true);
        facecontainer2Temp.startAnimation(cutOutFaceRotate);
        rotateFlocks();
        rotation_center = 0;
    }

    /**
     * Tilts the head by allLayer_degree (default -3) about each group's centre. The face elements,
     * hair layers, face base and cut-out use the full angle, and the hair background uses
     * hairLayer_degree (default -1.5). The animations start from 0, so tilting while already
     * tilted snaps upright first. The angle is kept in rotation_center for rotateCenter.
     */
    public void rotateLeft(int duration) {

        System.out.println("typearr rotate left function called");
        View faceElementsTemp = faceElements;
        View facecontainer2Temp = faceCutOutTop;
        View hairLayerTemp = hairLayers;
        View hairBGTemp = hairBG;
        View faceBaseTemp = faceBase;
        if(layoutType==2){
            facecontainer2Temp = faceContainer2;
            faceElementsTemp = faceElements2;
            boolean temphead = hasCustomAvatar;
            hairLayerTemp = hairLayers2;
            hairBGTemp = hairBG2;
            faceBaseTemp = faceBase2;
        }
        float allLayer_degree = -3f;
        float hairLayer_degree;
        // hairLayer_degree is assigned only in the try or the catch. If allLayer_degree parses and
        // the hair value is missing, the hair background uses -1.5 while the other groups use the
        // data angle.
        try {
            allLayer_degree = Float.parseFloat(animationDataObject.getJSONObject("rotateLeft").getString("allLayer_degree"));
            hairLayer_degree = Float.parseFloat(animationDataObject.getJSONObject("rotateLeft").getString("hairLayer_degree"));
        } catch (JSONException e) {
            hairLayer_degree = -1.5f;
            e.printStackTrace();
        }
        faceElementsTemp.clearAnimation();
        RotateAnimation faceElementsRotate = new RotateAnimation(
                0,
                allLayer_degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        faceElementsRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        faceElementsRotate.setDuration(duration);
        faceElementsRotate.setFillAfter(true);
        faceElementsTemp.startAnimation(faceElementsRotate);


        RotateAnimation hairLayerRotate = new RotateAnimation(
                0,
                allLayer_degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        hairLayerRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        hairLayerRotate.setDuration(duration);
        hairLayerRotate.setFillAfter(true);
        hairLayerTemp.startAnimation(hairLayerRotate);


        RotateAnimation backGroundRotate = new RotateAnimation(
                0,
                hairLayer_degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        backGroundRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        backGroundRotate.setDuration(duration);
        backGroundRotate.setFillAfter(true);
        hairBGTemp.startAnimation(backGroundRotate);

        // normal face
        faceBaseTemp.clearAnimation();
        RotateAnimation faceBaseRotate = new RotateAnimation(
                0,
                allLayer_degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        faceBaseRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        faceBaseRotate.setDuration(duration);
        faceBaseRotate.setFillAfter(true);
        faceBaseTemp.startAnimation(faceBaseRotate);

        // cutout face
        facecontainer2Temp.clearAnimation();
        RotateAnimation cutOutFaceRotate = new RotateAnimation(
                0,
                allLayer_degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        cutOutFaceRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        cutOutFaceRotate.setDuration(duration);
        cutOutFaceRotate.setFillAfter(true);
        facecontainer2Temp.startAnimation(cutOutFaceRotate);

        rotation_center = allLayer_degree;
        rotateFlocks();
    }

    /**
     * Mirror of rotateLeft with fallbacks of 3 and 1.5 degrees. It stores rotation_center the same
     * way but makes no rotateFlocks call.
     */
    public void rotateRight(int duration) {

        System.out.println("typearr rotateRight function called");
        View faceElementsTemp = faceElements;
        View facecontainer2Temp = faceCutOutTop;
        View hairLayerTemp = hairLayers;
        View hairBGTemp = hairBG;
        View faceBaseTemp = faceBase;
        if(layoutType==2){
            facecontainer2Temp = faceContainer2;
            faceElementsTemp = faceElements2;
            boolean temphead = hasCustomAvatar;
            hairLayerTemp = hairLayers2;
            hairBGTemp = hairBG2;
            faceBaseTemp = faceBase2;
        }
        float allLayer_degree = 3f;
        float hairLayer_degree;
        try {
            allLayer_degree = Float.parseFloat(animationDataObject.getJSONObject("rotateRight").getString("allLayer_degree"));
            hairLayer_degree = Float.parseFloat(animationDataObject.getJSONObject("rotateRight").getString("hairLayer_degree"));
        } catch (JSONException e) {
            hairLayer_degree = 1.5f;
            e.printStackTrace();
        }
        faceElementsTemp.clearAnimation();
        RotateAnimation faceElementsRotate = new RotateAnimation(
                0,
                allLayer_degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        faceElementsRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        faceElementsRotate.setDuration(duration);
        faceElementsRotate.setFillAfter(true);
        faceElementsTemp.startAnimation(faceElementsRotate);


        RotateAnimation hairLayerRotate = new RotateAnimation(
                0,
                allLayer_degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        hairLayerRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        hairLayerRotate.setDuration(duration);
        hairLayerRotate.setFillAfter(true);
        hairLayerTemp.startAnimation(hairLayerRotate);


        RotateAnimation backGroundRotate = new RotateAnimation(
                0,
                hairLayer_degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        backGroundRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        backGroundRotate.setDuration(duration);
        backGroundRotate.setFillAfter(true);
        hairBGTemp.startAnimation(backGroundRotate);

        // normal face
        faceBaseTemp.clearAnimation();
        RotateAnimation faceBaseRotate = new RotateAnimation(
                0,
                allLayer_degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        faceBaseRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        faceBaseRotate.setDuration(duration);
        faceBaseRotate.setFillAfter(true);
        faceBaseTemp.startAnimation(faceBaseRotate);

        // cutout face
        facecontainer2Temp.clearAnimation();
        RotateAnimation cutOutFaceRotate = new RotateAnimation(
                0,
                allLayer_degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        cutOutFaceRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        cutOutFaceRotate.setDuration(duration);
        cutOutFaceRotate.setFillAfter(true);
        facecontainer2Temp.startAnimation(cutOutFaceRotate);
        System.out.println("typearr rotate right function ended");
        rotation_center = allLayer_degree;
    }

		/**
		 * Sizes and places the version 2 layers, adds custom elements, rewrites phoneme data, then
		 * shows the avatar and starts its motion. It runs on the UI thread at the end of
		 * loadAvatarLayout, and it returns at once, showing nothing, when imageBitmaps is null.
		 */
		public void setAvatarLayout2() {


			if(imageBitmaps == null){
				return;
			}
			// Each direct ImageView child, and each ImageView one level inside a RelativeLayout or
			// FrameLayout child, becomes a full avatar square with a hardware layer. The per-key
			// loop below then overrides the boxes of the known layers; deeper descendants are left
			// untouched.
			for(int i=0;i<avatarContainer2.getChildCount();i++) {
				if(avatarContainer2.getChildAt(i) instanceof ImageView) {
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)avatarContainer2.getChildAt(i).getLayoutParams();
					params.width = (int)(image_width*density_global);
					params.height = (int)(image_width*density_global);
					avatarContainer2.getChildAt(i).setLayoutParams(params);
					avatarContainer2.getChildAt(i).setLayerType(View.LAYER_TYPE_HARDWARE, null);
				}else if(avatarContainer2.getChildAt(i) instanceof RelativeLayout) {

					for(int j=0;j<((RelativeLayout)avatarContainer2.getChildAt(i)).getChildCount();j++) {

						if (((RelativeLayout)avatarContainer2.getChildAt(i)).getChildAt(j) instanceof ImageView) {

							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((RelativeLayout)avatarContainer2.getChildAt(i)).getChildAt(j).getLayoutParams();
							params.width = (int) (image_width * density_global);
							params.height = (int) (image_width * density_global);

							((RelativeLayout)avatarContainer2.getChildAt(i)).getChildAt(j).setLayoutParams(params);
							((RelativeLayout)avatarContainer2.getChildAt(i)).getChildAt(j).setLayerType(View.LAYER_TYPE_HARDWARE, null);
						}
					}


				}
				else if(avatarContainer2.getChildAt(i) instanceof FrameLayout) {

					for(int j=0;j<((FrameLayout)avatarContainer2.getChildAt(i)).getChildCount();j++) {
						if (((FrameLayout)avatarContainer2.getChildAt(i)).getChildAt(j) instanceof ImageView) {

							FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((FrameLayout)avatarContainer2.getChildAt(i)).getChildAt(j).getLayoutParams();
							params.width = (int) (image_width * density_global);
							params.height = (int) (image_width * density_global);

							((FrameLayout)avatarContainer2.getChildAt(i)).getChildAt(j).setLayoutParams(params);
							((FrameLayout)avatarContainer2.getChildAt(i)).getChildAt(j).setLayerType(View.LAYER_TYPE_HARDWARE, null);
						}
					}


				}
			}


			// avatarContainer2's parent uses RelativeLayout params; the container itself becomes
			// the full avatar square.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) avatarContainer2.getLayoutParams();
			params.width = (int) (image_width * density_global);
			params.height = (int) (image_width * density_global);

			avatarContainer2.setLayoutParams(params);

			// Pixels per unit of the 400-unit layout; 1.8 for a 720 px avatar.
			float scaleX = image_width * density_global / 400f;


			// Maps each imageDataObject key to its version 2 view and applies the box: topMargin =
			// 0.5 × scale × top × referenceSize / 100, and the size is that width and height
			// percentage of the avatar. Keys with no matching view, such as "kurta", set nothing.
			// A key missing "top", "left", "width" or "height" throws and only that key is
			// skipped.
			for(Iterator<String> iter = imageDataObject.keys(); iter.hasNext();) {

				String key1 = iter.next();

					try {
						JSONObject keyObject = (JSONObject) imageDataObject.get(key1);
						ImageView imageView =  null;

						if(key1.equalsIgnoreCase("hairBG")){
							imageView = hairBG2;
						}else if(key1.equalsIgnoreCase("neck")){
							imageView = neck2;
						}else if(key1.equalsIgnoreCase("eyeSocketWiden")){
							imageView = eyeSocketWiden2;
						}else if(key1.equalsIgnoreCase("frown")){
							imageView = wrinkleDisturbed2;
						}
						else if(key1.equalsIgnoreCase("clothes")){

							try {
								// Clothes layers 2 and 3 share the "clothes" box. No key in this
								// loop maps to kurta2, so its size comes from the loop above.
								for(int i =0;i<clothesContainer.getChildCount();i++) {
									View view = clothesContainer.getChildAt(i);

									RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) view.findViewById(R.id.imageItem).getLayoutParams();
									params1.topMargin = (int) (0.5f * scaleX * (keyObject.getDouble("top") * referenceSize / 100));
									params1.leftMargin = (int) (0.5f * scaleX * (keyObject.getDouble("left") * referenceSize / 100));
									params1.width = (int) (keyObject.getDouble("width") / 100 * image_width * density_global);
									params1.height = (int) (keyObject.getDouble("height") / 100 * image_width * density_global);


									view.findViewById(R.id.imageItem).setLayoutParams(params1);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}


						}else if(key1.equalsIgnoreCase("nose")){
							imageView = nose2;
						}else if(key1.equalsIgnoreCase("glasses")){

							try {
								for(int i =0;i<glassesContainer.getChildCount();i++) {
									View view = glassesContainer.getChildAt(i);

									RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) view.findViewById(R.id.imageItem).getLayoutParams();
									params1.topMargin = (int) (0.5f * scaleX * (keyObject.getDouble("top") * referenceSize / 100));
									params1.leftMargin = (int) (0.5f * scaleX * (keyObject.getDouble("left") * referenceSize / 100));
									params1.width = (int) (keyObject.getDouble("width") / 100 * image_width * density_global);
									params1.height = (int) (keyObject.getDouble("height") / 100 * image_width * density_global);


									view.findViewById(R.id.imageItem).setLayoutParams(params1);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}


						}else if(key1.equalsIgnoreCase("openLipCutOutShadow")){

							imageView = openLipCutOutShadow2;

						}else if(key1.equalsIgnoreCase("openLipCutOut")){

							imageView = openLipCutOut2;

						}else if(key1.equalsIgnoreCase("faceCutOutTop")){

							imageView = faceCutOutTop2;

							// the face shadow takes the same position data as the top cut-out
							try {
								FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) faceShadow2.getLayoutParams();
								params1.topMargin = (int) (0.5f * scaleX * (keyObject.getDouble("top") * referenceSize / 100));
								params1.leftMargin = (int) (0.5f * scaleX * (keyObject.getDouble("left") * referenceSize / 100));
								params1.width = (int) (keyObject.getDouble("width") / 100 * image_width * density_global);
								params1.height = (int) (keyObject.getDouble("height") / 100 * image_width * density_global);


								faceShadow2.setLayoutParams(params1);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}else if(key1.equalsIgnoreCase("chin")){

							imageView = chin2;

						}else if(key1.equalsIgnoreCase("chinShadow")){

							imageView = chinShadow2;

						}else if(key1.equalsIgnoreCase("leftEye")){

							imageView = leftEye2;

						}
						else if(key1.equalsIgnoreCase("rightEye")){

							imageView = rightEye2;

						}
						else if(key1.equalsIgnoreCase("eyeSocket")){

							imageView = eyeSocket2;

						}
						else if(key1.equalsIgnoreCase("closedEyes")){

							imageView = closedEyes2;

						}
						else if(key1.equalsIgnoreCase("leftBrow")){

							imageView = leftBrow2;

						}
						else if(key1.equalsIgnoreCase("rightBrow")){

							imageView = rightBrow2;

						}
						else if(key1.equalsIgnoreCase("tongue")){

							imageView = tongue2;

						}
						else if(key1.equalsIgnoreCase("bottomTeeth")){

							imageView = bottomTeeth2;

						}
						else if(key1.equalsIgnoreCase("upperteethShadow")){

							imageView = upperteethShadow2;

						}else if(key1.equalsIgnoreCase("topTeeth")){

							imageView = topTeeth2;

						}else if(key1.equalsIgnoreCase("openLips")){

							imageView = openLips2;

						}
						else if(key1.equalsIgnoreCase("smileLips")){

							// smileLips2 gets its box through the generic step below, and the
							// extra smile layers in smileLipsContainer get the same box here.
							imageView = smileLips2;

							try {
								for(int i =0;i<smileLipsContainer.getChildCount();i++) {
									View view = smileLipsContainer.getChildAt(i);

									RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) view.findViewById(R.id.imageItem).getLayoutParams();
									params1.topMargin = (int) (0.5f * scaleX * (keyObject.getDouble("top") * referenceSize / 100));
									params1.leftMargin = (int) (0.5f * scaleX * (keyObject.getDouble("left") * referenceSize / 100));
									params1.width = (int) (keyObject.getDouble("width") / 100 * image_width * density_global);
									params1.height = (int) (keyObject.getDouble("height") / 100 * image_width * density_global);


									view.findViewById(R.id.imageItem).setLayoutParams(params1);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						else if(key1.equalsIgnoreCase("aaLips")){

							imageView = aaLips2;

						}
						else if(key1.equalsIgnoreCase("extendedChin")){

							imageView = extendedChin2;

						}
						else if(key1.equalsIgnoreCase("eyeWhite")){
							imageView = eyeWhite2;
						}
						else if(key1.equalsIgnoreCase("hairForeground")){
							imageView = hairForeground;
						}

						// Example with the built-in left brow box (top 33, width 11.5) on a 720 px
						// avatar: topMargin = 0.5 × 1.8 × 33 × 8 = 237 and width = 11.5 / 100 ×
						// 720 = 82.
						if(imageView!=null) {

							FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) imageView.getLayoutParams();
							params1.topMargin = (int) (0.5f * scaleX * (keyObject.getDouble("top") * referenceSize / 100));
							params1.leftMargin = (int) (0.5f * scaleX * (keyObject.getDouble("left") * referenceSize / 100));
							params1.width = (int) (keyObject.getDouble("width") / 100 * image_width * density_global);
							params1.height = (int) (keyObject.getDouble("height") / 100 * image_width * density_global);


							imageView.setLayoutParams(params1);
						}


					} catch (JSONException e) {
						e.printStackTrace();
					}



			}


			// Group containers are sized to the full avatar so the percentages of the layers
			// inside them line up with the stacked layers.
			FrameLayout.LayoutParams hairLayersLayoutParams =   (FrameLayout.LayoutParams)hairLayers2.getLayoutParams();
			hairLayersLayoutParams.width =  (int)(image_width*density_global);
			hairLayersLayoutParams.height = (int)(image_width*density_global);

			hairLayers2.setLayoutParams(hairLayersLayoutParams);

			FrameLayout.LayoutParams chinContainerLayoutParams =   (FrameLayout.LayoutParams)chinContainer2.getLayoutParams();
			chinContainerLayoutParams.width =  (int)(image_width*density_global);
			chinContainerLayoutParams.height = (int)(image_width*density_global);

			chinContainer2.setLayoutParams(chinContainerLayoutParams);


			FrameLayout.LayoutParams faceElementsLayoutParams =   (FrameLayout.LayoutParams)faceElements2.getLayoutParams();
			faceElementsLayoutParams.width =  (int)(image_width*density_global);
			faceElementsLayoutParams.height = (int)(image_width*density_global);

			faceElements2.setLayoutParams(faceElementsLayoutParams);

			FrameLayout.LayoutParams faceContainerLayoutParams =   (FrameLayout.LayoutParams)faceContainer2.getLayoutParams();
			faceContainerLayoutParams.width =  (int)(image_width*density_global);
			faceContainerLayoutParams.height = (int)(image_width*density_global);

			faceContainer2.setLayoutParams(faceContainerLayoutParams);


			FrameLayout.LayoutParams openLipContainerLayoutParams =   (FrameLayout.LayoutParams)openLipContainer.getLayoutParams();
			openLipContainerLayoutParams.width =  (int)(image_width*density_global);
			openLipContainerLayoutParams.height = (int)(image_width*density_global);

			openLipContainer.setLayoutParams(openLipContainerLayoutParams);



			try {
				// customElementsContainer is looked up here rather than in onCreateView, and it
				// gets the full avatar size before elements are added.
				customElementsContainer =  (FrameLayout)outerCont.findViewById(R.id.customElementsContainer);
				FrameLayout.LayoutParams customElementsContainerLayoutParams =   (FrameLayout.LayoutParams)customElementsContainer.getLayoutParams();
				customElementsContainerLayoutParams.width =  (int)(image_width*density_global);
				customElementsContainerLayoutParams.height = (int)(image_width*density_global);

				customElementsContainer.setLayoutParams(customElementsContainerLayoutParams);


				if(friendExpressionMappings !=null) {
					if(imageBitmaps == null){
						return;
					}
					// Walks each replace item of each expression entry. Items whose "image1" is
					// "newElement" become new views in customElementsContainer, and items with a
					// bitmap map for their key are recorded in appliedReplacements.
					for (Iterator<String> iter = friendExpressionMappings.keys(); iter.hasNext(); ) {

						String key1 = iter.next();
						JSONArray jsonArray = friendExpressionMappings.optJSONArray(key1);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject tempObjext = jsonArray.getJSONObject(i);
							if (tempObjext.has("replace")) {

								JSONArray replaceArray = tempObjext.optJSONArray("replace");
								if (replaceArray != null) {
									for(int m=0;m<replaceArray.length();m++) {
										if(imageBitmaps == null){
											return;
										}
										JSONObject tp = replaceArray.optJSONObject(m);

										if(tp!=null && CAUtility.isValidString(tp.optString("image1"))){

											HashMap<String,Bitmap> tempHashMap = imageBitmaps.get(key1);
											if(tempHashMap != null) {
												Bitmap mBitmap = tempHashMap.get(tp.optString("image1"));
												if("newElement".equalsIgnoreCase(tp.optString("image1"))) {
													// The new view's index is written into the replace
													// item itself, so applyImageLayers can hide this
													// view later when it receives that item.
													tp.put("index", flocks.size());

													View v = LayoutInflater.from(mActivity).inflate(R.layout.conv_avatar_custom_image, customElementsContainer, false);
													ImageView imageView = (ImageView)v.findViewById(R.id.image);
													imageView.setImageBitmap(mBitmap);

													imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
													customElementsContainer.addView(imageView);
													FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) imageView.getLayoutParams();

													// Without "width", top and left are taken as
													// 400-layout units: margin = 0.5 × value × scale.
													// Integer.parseInt needs whole-number strings; a
													// decimal string throws NumberFormatException, which
													// the JSONException catch below does not cover.
													params1.topMargin= (int) (0.5f*Integer.parseInt(replaceArray.getJSONObject(m).getString("top"))*scaleX);
													params1.leftMargin= (int) (0.5f*Integer.parseInt(replaceArray.getJSONObject(m).getString("left"))*scaleX);

													int myWidth = (int) (image_width*density_global);
													int myHeight = (int) (image_width*density_global);

													// With "width", top and left are percentages like
													// the other layers, and width and height are
													// percentages of the avatar. Example: top "40" with
													// scale 1.8 gives 40 × 800 / 100 × 0.5 × 1.8 = 288
													// px, and width "20" of 720 px gives 144.
													if(replaceArray.getJSONObject(m).has("width")){
														params1.topMargin= (int) (Integer.parseInt(replaceArray.getJSONObject(m).getString("top"))*referenceSize/100*0.5f*scaleX);
														params1.leftMargin= (int) (Integer.parseInt(replaceArray.getJSONObject(m).getString("left"))*referenceSize/100*0.5f*scaleX);
														myWidth = (int)(Integer.parseInt(replaceArray.getJSONObject(m).getString("width"))/100f*image_width*density_global);
														myHeight = (int)(Integer.parseInt(replaceArray.getJSONObject(m).getString("height"))/100f*image_width*density_global);
													}

													// A computed size of 0 or less keeps the size from
													// the inflated layout.
													if(myWidth > 0){
														params1.width = myWidth;
													}
													if(myHeight > 0){
														params1.height = myHeight;
													}
													imageView.setLayoutParams(params1);
													customViews.add(imageView);
													flocks.add(flocks.size());

												}

												appliedReplacements.add(replaceArray.getJSONObject(m));
											}
										}
									}
									// The array was already edited in place; putting it back
									// stores the same objects.
									tempObjext.put("replace",replaceArray);
									jsonArray.put(i,tempObjext);
								}
							}
						}
					}
				}

				// A null accessoryConfigData iterates an empty object, so this pass does nothing.
				for (Iterator<String> iter = (accessoryConfigData != null ? accessoryConfigData : new JSONObject()).keys(); iter.hasNext(); ) {

					String key1 = iter.next();
					JSONArray jsonArray = accessoryConfigData.optJSONArray(key1);

					for (int i = 0; i < jsonArray.length(); i++) {

						// Each entry is an array whose slot 1 holds a phoneme code. Codes missing
						// from faceDownData are first mapped to codes it has: AY to EY, UW to UH,
						// AX and AW to AH, and OY to OW. Slot 2 then receives the phoneme's
						// faceDownData object, looked up in upper case. A code absent from the
						// table throws, and the catch ends the whole pass.
						JSONArray newObject = jsonArray.optJSONArray(i);

						if(newObject.getString(1).equalsIgnoreCase("AY")){
							newObject.put(1,"EY");
						}
						if(newObject.getString(1).equalsIgnoreCase("UW")){
							newObject.put(1,"UH");
						}
						if(newObject.getString(1).equalsIgnoreCase("AX")){
							newObject.put(1,"AH");
						}
						if(newObject.getString(1).equalsIgnoreCase("AW")){
							newObject.put(1,"AH");
						}
						if(newObject.getString(1).equalsIgnoreCase("OY")){
							newObject.put(1,"OW");
						}
						JSONObject tr = faceDownData.getJSONObject(newObject.getString(1).toUpperCase());


						newObject.put(2,tr);


					}


				}

			} catch (JSONException e) {
				e.printStackTrace();
			}


		// Shown only now, after sizes and boxes are set, so the avatar never appears at its raw
		// layout sizes.
		outerCont.setVisibility(View.VISIBLE);


		// neutralSmile is applied now and, for a CALesson host, again after 1 s and after 1.5 s.
		// Its version 2 scale compensation reads getWidth(), which may still be 0 right after the
		// params change, so the later calls apply it after layout.
		neutralSmile();

			if(mActivity instanceof CALesson) {
				outerCont.postDelayed(new Runnable() {
					@Override
					public void run() {
						neutralSmile();
						outerCont.postDelayed(new Runnable() {
							@Override
							public void run() {
								neutralSmile();
							}
						}, 500);
					}
				}, 1000);
			}

		// Blinking and random head movement start here, so they only run once an avatar has been
		// laid out.
		startBlinking();
		startRandomMovement();

			// isAvatarLoaded is set before the cast. With a host that is not a CALesson the cast
			// throws, playAudioFile is not called, and the error is printed only in debug mode.
			try {

				isAvatarLoaded = true;
				if(rootView != null){
					rootView.findViewById(R.id.avatarBG).setVisibility(View.VISIBLE);
				}

				((CALesson) mActivity).playAudioFile();

			} catch (Exception e) {
				if(CAUtility.isDebugModeOn)
					e.printStackTrace();
			}


	}

    /**
     * Stores a copy made by serialising and re-parsing, so the in-place phoneme edits in
     * setAvatarLayout2 do not touch the caller's object. The copy is used at the next
     * setAvatarLayout2 pass. A null data throws from toString outside the catch.
     */
    public void setPhonesMappingJSON(JSONObject data)
    {
        try {
            accessoryConfigData =  new JSONObject(data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Open mouth for A. It clears other shapes first, shows the open lips (openLipContainer for a
     * custom avatar, with openLips2 also made visible), shows the teeth and tongue through
     * showAssestsOnOpenLips, and squeezes the lips by the "shapeA" scale, default 1.0 by 0.8. The
     * extended chin is set INVISIBLE with a 1 dp offset. Only version 2 views are used.
     */
    public void shapeA()
    {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearMouthShapes();
                ImageView openLips_temp = openLips;
                ImageView extendedChin_temp = extendedChin;

                View openLips2_temp = openLips2;
                if(hasCustomAvatar)
                {
                    openLips2_temp = openLipContainer;
                }
                openLips2.setVisibility(View.VISIBLE);

                View extendedChin2_temp = extendedChin2;
                openLips2_temp.setVisibility(View.VISIBLE);

                showAssestsOnOpenLips();
                // Defaults apply when the animation data has no entry for this shape
                float scaleX =1.0f, scaleY = 0.8f;

                try {
                    scaleX = Float.parseFloat(animationDataObject.getJSONObject("shapeA").getJSONObject("scale").getString("x"));
                    scaleY = Float.parseFloat(animationDataObject.getJSONObject("shapeA").getJSONObject("scale").getString("y"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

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

                // Example: height 720, scaleY 0.8, pivotY 0.5 gives translationY = 720 × 0.2 × 0.5
                // = 72 px.
                openLips2_temp.setTranslationX((openLips2_temp.getWidth())*(1.0f-scaleX)*pivotX);
                openLips2_temp.setTranslationY((openLips2_temp.getHeight())*(1.0f-scaleY)*pivotY);

                extendedChin2_temp.setVisibility(View.INVISIBLE);
                extendedChin2_temp.setTranslationY(1.0f*density_global);

            }
        });
    }

    /**
     * Widest opening. It uses openLipContainer whether or not the avatar is custom, hides
     * openLips2, shows the AA lips and the extended chin, and drops the lower teeth. The chin
     * moves down by the "shapeAA" extendedChin y in dp, default 6; the built-in data gives 2 dp,
     * which is 4 px at density 2.
     */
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

                openLips2_temp.setVisibility(View.GONE);


                openLipContainer.setVisibility(View.VISIBLE);

                showAssestsOnOpenLips();

                aaLips2_temp.setVisibility(View.VISIBLE);


                extendedChin2_temp.setVisibility(View.VISIBLE);
                float extendedChinY = 6.0f*density_global, extendedChinX = 0.0f*density_global;

                try {
                    // If the y lookup fails, x keeps its 0 fallback. Both values are dp scaled by
                    // density.
                    extendedChinY = Float.parseFloat(animationDataObject.getJSONObject("shapeAA").getJSONObject("extendedChin").getString("y"))*density_global;
                    extendedChinX = Float.parseFloat(animationDataObject.getJSONObject("shapeAA").getJSONObject("extendedChin").getString("x"))*density_global;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                extendedChin2_temp.setTranslationY(extendedChinY);
                extendedChin2_temp.setTranslationX(extendedChinX);

                lowerdownLowerTeeth();
            }
        });
    }

    /**
     * Same steps as shapeA with "shapeE" values, default 1.05 wide by 0.7 tall. clearMouthShapes
     * runs after openLips2 is shown, but it does not touch openLips2 or openLipContainer, so that
     * order leaves them visible.
     */
    public void shapeE()
    {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ImageView openLips_temp = openLips;
                ImageView extendedChin_temp = extendedChin;


                View openLips2_temp = openLips2;
                if(hasCustomAvatar)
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

    /**
     * Same steps as shapeE with "shapeI" values; fallbacks are 1.05 by 0.7.
     */
    public void shapeI()
    {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ImageView openLips_temp = openLips;
                ImageView extendedChin_temp = extendedChin;


                View openLips2_temp = openLips2;
                if(hasCustomAvatar)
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

    /**
     * Like shapeI with "shapeIY" values (fallback 1.05 by 0.75), but the extended chin is not set,
     * so it stays as clearMouthShapes left it: GONE with no vertical offset.
     */
    public void shapeIY()
    {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ImageView openLips_temp = openLips;


                View openLips2_temp = openLips2;
                if(hasCustomAvatar)
                {
                    openLips2_temp = openLipContainer;
                }

                openLips2.setVisibility(View.VISIBLE);

                clearMouthShapes();

                openLips2_temp.setVisibility(View.VISIBLE);

                showAssestsOnOpenLips();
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

    /**
     * Rounded opening. The lips are scaled by "shapeO" (fallback 0.75 wide, full height), and the
     * extended chin is shown 3 dp down, or at the "shapeO" extendedChin offset when one is given.
     * Example: the built-in y "1" at density 2 gives 2 px.
     */
    public void shapeO()
    {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ImageView openLips_temp = openLips;
                ImageView extendedChin_temp = extendedChin;


                View openLips2_temp = openLips2;
                if(hasCustomAvatar)
                {
                    openLips2_temp = openLipContainer;
                }

                openLips2.setVisibility(View.VISIBLE);

                View extendedChin2_temp = extendedChin2;

                clearMouthShapes();

                openLips2_temp.setVisibility(View.VISIBLE);

                showAssestsOnOpenLips();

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
                extendedChin2_temp.setTranslationY(3.0f*density_global);

                // Applied after the 3 dp default so the data wins. Without an "extendedChin" entry
                // the horizontal offset keeps its previous value, since clearMouthShapes resets
                // only the vertical one.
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

    /**
     * Pursed opening. Version 2 picks openLips2 or the custom container and applies the centring
     * translation; version 1 scales openLips without it. Fallbacks are 0.75 by 0.9, the chin is
     * shown 2 dp down unless "shapeU" gives an offset, and the lower teeth drop.
     */
    public void shapeU()
    {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                View openLips_temp = openLips;
                View extendedChin_temp = extendedChin;
                if ( avatarVersion == 2 ) {
                    openLips_temp = openLips2;
                    if(hasCustomAvatar)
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

                if ( avatarVersion == 2 ) {
                    openLips_temp.setTranslationX((openLips_temp.getWidth()) * (1.0f - scaleX) * pivotX);
                    openLips_temp.setTranslationY((openLips_temp.getHeight()) * (1.0f - scaleY) * pivotY);
                }

                extendedChin_temp.setVisibility(View.VISIBLE);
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

    /**
     * Smile. It shows smileLips2 and the smile group (smileLipsContainer for version 2), scales
     * the group by the "smile" values (fallback 1 by 1), and hides the open lips, teeth and
     * tongue. No pivot is set here: the pivot values only feed the version 2 translation, and the
     * view keeps the pivot last set on it, for example by neutralSmile.
     */
    public void smile()
    {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                View openLips_temp = openLips;
                View smileLips_temp = smileLips;
                if ( avatarVersion == 2 ) {
                    openLips_temp = openLips2;
                    if(hasCustomAvatar)
                    {
                        openLips_temp = openLipContainer;
                    }
                    smileLips_temp = smileLipsContainer;
                }

                clearMouthShapes();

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


                // Reset before the version 2 compensation, so version 1 ends with no horizontal
                // shift.
                smileLips_temp.setTranslationX(0);


                if ( avatarVersion == 2 ) {
                    smileLips_temp.setTranslationX((smileLips_temp.getWidth()) * (1.0f - scaleX) * pivotX);
                    smileLips_temp.setTranslationY((smileLips_temp.getHeight()) * (1.0f - scaleY) * pivotY);
                }

                openLips_temp.clearAnimation();
                openLips_temp.setVisibility(View.GONE);
                hideAssestsOnOpenLips();



            }
        });
    }

    /**
     * Uses layoutType_temp, not layoutType; with its default of 2 it shows the version 2 frown
     * wrinkle.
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
     * Same selector as showFrown, for the upper teeth shadow.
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

    /**
     * Separate selector read only by showFrown and showupperteethShadow; defaults to 2.
     */
    public int layoutType_temp =2;

    /**
     * Blinks every 3 s, with the first tick at once. The Timer thread posts each tick to the UI
     * thread. A tick with the eyes open shows closedEyes2, hides the eye container and reopens the
     * eyes 100 ms later; a tick that finds them closed opens them at once. Restarting cancels the
     * previous timer so only one timer blinks.
     */
    public void  startBlinking(){
        if(blinkingTimer != null)
            blinkingTimer.cancel();
        blinkingTimer = new Timer();
        blinkingTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Skips the tick when there is no activity to post to.
                if(mActivity == null)
                    return;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(closedEyes2.getVisibility() == View.VISIBLE ){
                            closedEyes2.setVisibility(View.GONE);
                            eyeContianer.setVisibility(View.VISIBLE);
                        } else {
                            closedEyes2.setVisibility(View.VISIBLE);
                            eyeContianer.setVisibility(View.GONE);
                            // Created inside the UI runnable, so this Handler uses the main
                            // Looper.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    closedEyes2.setVisibility(View.GONE);
                                    eyeContianer.setVisibility(View.VISIBLE);
                                }
                            },100);
                        }
                    }
                });
            }
        }, 0, 3000);

    }

    /**
     * Makes one random head move now, cancels older random timers, and schedules
     * RandomMovementTask with that choice 4 s later. rand is 1, 2 or 3 with equal odds:
     * Math.random() × 3 + 1 lies in [1, 4) and the int cast floors it, so 0.5 gives 2.5 and then
     * 2, which is lookUp.
     */
    public void  startRandomMovement() {
        headRotated = headLookedUp = false;
        int rand = (int) ((Math.random() * 3) + 1);
        if(rand== 1) {
            rotateLeft(300);
        }
        else if(rand == 2) {
            //lookUp
                lookUp(300);
        } else if(rand == 3){
            //rotateRight
            rotateRight(300);
        }

        // The cancels run in order inside one try. The first null timer throws, and the cancels
        // after it are skipped.
        if(randomTimer1 != null){
            try{
                randomTimer1.cancel();
                randomTimer2.cancel();
                randomTimer3.cancel();
                randomTimer4.cancel();
                randomTimer5.cancel();
                randomTimer6.cancel();
            }catch (Exception e){}
        }
        randomTimer1 = new Timer();
        // RandomMovementTask receives this fragment and the move just made, and runs once after 4
        // s.
        randomTimer1.schedule(new RandomMovementTask(this, rand), 4000);
    }

    /**
     * Cancels and drops the blink timer, then forces the eyes open. A blink already waiting on its
     * 100 ms Handler still runs and reopens them.
     */
    public void stopBlinking(){
        try {
            if (blinkingTimer != null){
                blinkingTimer.cancel();
                blinkingTimer = null;
            }
            closedEyes2.setVisibility(View.GONE);
            eyeContianer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    /**
     * Cancels the random timers (a null one ends the cancelling, as in startRandomMovement),
     * clears isRandomMovementOn, and recentres the head 100 ms later. new Handler() needs a Looper
     * on the calling thread, and errors from lookCenter are ignored.
     */
    public void stopRandomMovement() {
        try{
            randomTimer1.cancel();
            randomTimer2.cancel();
            randomTimer3.cancel();
            randomTimer4.cancel();
            randomTimer5.cancel();
            randomTimer6.cancel();
        }catch (Exception e){}
        isRandomMovementOn = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    lookCenter(300);
                } catch (Exception e) {
                }
            }
        },100);
    }

    /**
     * Hides the tongue of the version set; tongueForward shows it. Both post through mActivity.
     */
    public void tongueBackward(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (avatarVersion == 1) {
                    tongue.setVisibility(View.GONE);
                } else if (avatarVersion == 2) {
                    tongue2.setVisibility(View.GONE);
                }
            }
        });
    }

    public void tongueForward(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (avatarVersion == 1) {
                    tongue.setVisibility(View.VISIBLE);
                } else if (avatarVersion == 2) {
                    tongue2.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    // Loads an avatar image with Glide, sized to 60% of the screen width in pixels
    // The loader code reaches its fields and helpers through these static forms.
    public HashMap<String, HashMap<String, Bitmap>> getNestedBitmapCache() { return imageBitmaps; }
    public ArrayList<ImageView> getCustomViews() { return customViews; }
    /**
     * applyJsonArray forwards to applyImageLayers, and each forwarder below calls one instance
     * method of the given fragment, one to one.
     */
    public static void applyJsonArray(CALessonFragmentAvatar f, JSONArray array) { f.applyImageLayers(array); }
    public static int getAvatarVersion(CALessonFragmentAvatar f) { return f.avatarVersion; }
    /**
     * loadBitmap decodes a part from the custom parts folder with BitmapFactory and scales it;
     * loadCustomBitmap reads the same folder through Glide.
     */
    public static Bitmap loadBitmap(CALessonFragmentAvatar f, String name) { return f.decodeScaledBitmapFromFile(name); }
    public static Bitmap loadCustomBitmap(CALessonFragmentAvatar f, String name) { return f.loadScaledBitmapWithGlide(name); }
    public static boolean hasCustomImage(CALessonFragmentAvatar f, String name) { return f.hasCustomAvatarFile(name); }
    public static Bitmap tintBitmap(CALessonFragmentAvatar f, Bitmap bitmap, int color) { return f.tintBitmapWithColor(bitmap, color); }
    public static int darkenColor(CALessonFragmentAvatar f, int color, float factor) { return f.scaleColor(color, factor); }

    /**
     * Loads a custom part through Glide from the same images/ or images_test/ folder, at 60% of
     * the screen width square and with disk caching off. Returns null when there is no activity,
     * when the fragment is not added, or when loading fails. get() blocks until the load ends, so
     * callers must be off the main thread.
     */
    public final Bitmap loadScaledBitmapWithGlide(String name) {
        if (mActivity == null) {
            return null;
        }

        String imagePath = mActivity.getFilesDir() + CUSTOM_AVATAR_SAVE_PATH + "images/" + name;

        if (ChooseCustomAvatar.IS_TESTING) {
            imagePath = mActivity.getFilesDir() + CUSTOM_AVATAR_SAVE_PATH + "images_test/" + name;
        }

        if (!isAdded()) {
            return null;
        }

        try {
            RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE);

            RequestBuilder<Bitmap> requestBuilder = Glide
                    .with(this)
                    .asBitmap()
                    .apply(options)
                    .load(imagePath);

            // Example: 360 dp at density 2 gives 720 × 0.6 = 432 px for each side.
            int requiredWidth = (int)(dpWidth_global * density_global * 0.6);
            int requiredHeight = (int)(dpWidth_global * density_global * 0.6);

            FutureTarget<Bitmap> futureTarget = requestBuilder.submit(requiredWidth, requiredHeight);

            return futureTarget.get();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    // Decodes an avatar image from its file and scales it to 60% of the screen width in pixels
    public final Bitmap decodeScaledBitmapFromFile(String name) {
        String imagePath = mActivity.getFilesDir() + CUSTOM_AVATAR_SAVE_PATH + "images/" + name;

        if (ChooseCustomAvatar.IS_TESTING) {
            imagePath = mActivity.getFilesDir() + CUSTOM_AVATAR_SAVE_PATH + "images_test/" + name;
        }

        File file = null;
        Bitmap bitmap = null;
        BitmapFactory.Options options = null;
        FileInputStream fileInputStream = null;

        try {

            file = new File(imagePath);

            // Decodes the full image (inJustDecodeBounds false) and scales it in a separate step.
            // inTempStorage supplies a 16 KB decode buffer.
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inTempStorage = new byte[16*1024];

            fileInputStream = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(fileInputStream, null, options);

            int requiredWidth = (int)(dpWidth_global * density_global * 0.6);
            int requiredHeight = (int)(dpWidth_global * density_global * 0.6);

            // The result is forced square at 60% of the screen width, so a non-square source is
            // stretched. A file that exists but decodes to null makes this call throw, and the
            // FileNotFoundException catch does not cover that.
            bitmap = Bitmap.createScaledBitmap(bitmap, requiredWidth, requiredHeight, false);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /*
     * Sets each listed image layer from the bitmap cache; "newElement" entries hide the custom view at their index.
     */
    public final void applyImageLayers(JSONArray jsonArray) {
        for(int i=0; i < jsonArray.length(); i++) {
            try {
                if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("newElement"))
                    customViews.get(jsonArray.getJSONObject(i).getInt("index")).setVisibility(View.GONE);

                else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("leftEye")) {
                    leftEye2.setImageBitmap(bitmapCache.get("leftEye"));
                } else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("rightEye")) {
                    rightEye2.setImageBitmap(bitmapCache.get("rightEye"));
                }
                else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("leftBrow"))
                    leftBrow2.setImageBitmap(bitmapCache.get("leftBrow"));
                else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("rightBrow"))
                    rightBrow2.setImageBitmap(bitmapCache.get("rightBrow"));
                else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("hairBG"))
                    hairBG2.setImageBitmap(bitmapCache.get("hairBG"));
                else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("neck"))
                    neck2.setImageBitmap(bitmapCache.get("neck"));
                else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("chinShadow"))
                    chinShadow2.setImageBitmap(bitmapCache.get("chinShadow"));

                else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("chin"))
                    chin2.setImageBitmap(bitmapCache.get("chin"));
                else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("extendedChin"))
                    extendedChin2.setImageBitmap(bitmapCache.get("extendedChin"));
                else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("faceBase"))
                    faceBase2.setImageBitmap(bitmapCache.get("faceBase"));
                else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("faceCutOutTop"))
                    faceCutOutTop2.setImageBitmap(bitmapCache.get("faceCutOutTop"));
                else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("frown"))
                    wrinkleDisturbed2.setImageBitmap(bitmapCache.get("frown"));

                else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("eyeWhite"))
                    eyeWhite2.setImageBitmap(bitmapCache.get("eyeWhite"));
                else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("eyeSocket"))
                    eyeSocket2.setImageBitmap(bitmapCache.get("eyeSocket"));
                else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("eyeSocketWiden"))
                    eyeSocketWiden2.setImageBitmap(bitmapCache.get("eyeSocketWiden"));
                else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("closedEyes"))
                    closedEyes2.setImageBitmap(bitmapCache.get("closedEyes"));
                else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("nose"))
                    nose2.setImageBitmap(bitmapCache.get("nose"));
                else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("tongue"))
                    tongue2.setImageBitmap(bitmapCache.get("tongue"));

                else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("bottomTeeth"))
                    bottomTeeth2.setImageBitmap(bitmapCache.get("bottomTeeth"));
                else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("upperteethShadow"))
                    upperteethShadow2.setImageBitmap(bitmapCache.get("upperteethShadow"));
                else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("topTeeth"))
                    topTeeth2.setImageBitmap(bitmapCache.get("topTeeth"));
                else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("openLipCutOutShadow"))
                    openLipCutOutShadow2.setImageBitmap(bitmapCache.get("openLipCutOutShadow"));
                else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("openLipCutOut"))
                    openLipCutOut2.setImageBitmap(bitmapCache.get("openLipCutOut"));
                else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("openLips"))
                    openLips2.setImageBitmap(bitmapCache.get("openLips"));

                else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("smileLips"))
                    smileLips2.setImageBitmap(bitmapCache.get("smileLips"));
                else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("aaLips"))
                    aaLips2.setImageBitmap(bitmapCache.get("aaLips"));
                else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("hairForeground"))
                    hairForeground.setImageBitmap(bitmapCache.get("hairForeground"));

                else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("openLips"))
                    openLips2.setImageBitmap(bitmapCache.get("openLips"));

                else if (jsonArray.getJSONObject(i).getString("image1").equalsIgnoreCase("clothes"))
                    kurta2.setImageBitmap(bitmapCache.get("clothes"));

            }catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setVisibility(boolean isVisible) {

    }

    @Override
    public void pageScrollStateChanged() {

    }

    public void rotateFlocks()  {

    }

    public void showAssestsOnOpenLips() {}
}
