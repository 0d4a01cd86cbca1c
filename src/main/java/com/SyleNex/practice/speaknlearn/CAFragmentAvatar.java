/*
 * Renders a cartoon head as stacked image layers in a fragment and animates them for gaze, head
 * tilt, brows, blinking and mouth shapes. onCreateView merges built-in, on-device and conversation
 * JSON into imageDataObject, animationDataObject and the phone and expression mapping arrays,
 * binds the views and, for avatarIndex 0, calls loadAvatarLayout. That method decodes part bitmaps
 * on a worker thread into bitmapCache and applies them on the UI thread. A second later,
 * setAvatarLayout2 sizes and places the layers, reveals the avatar and starts the blink and gaze
 * timers. onAudioPlaying schedules lip sync every 20 ms, and onDestroyView recycles bitmaps and
 * cancels timers.
 */
package com.SyleNex.practice.speaknlearn;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.tasks.CAFragment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import com.SyleNex.avatar.ChooseCustomAvatar;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.lessons.lesson.CALesson;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TimerTask;

/**
 * Fragment for showing avatar
 * <p>
 * It draws a layered avatar: each face part, hair layer, clothes layer and accessory is a separate
 * ImageView or container, filled from bitmaps loaded by loadAvatarLayout. The public view fields and
 * data objects are filled during onCreateView from an image definition and an animation definition.
 * avatarNumber picks which of the two view sets is driven: 1 uses the unsuffixed views, and 2 (the
 * default) uses the views ending in 2 plus the containers; methods only handle 1 and 2. The look,
 * brow, rotate and mouth-shape methods move the layers with animations, reading optional overrides
 * from animationDataObject and falling back to built-in numbers when a key is absent. Every animated
 * view must sit in a FrameLayout parent, because its layout params are cast to
 * FrameLayout.LayoutParams.
 */
public class CAFragmentAvatar extends CAFragment {
    /**
     * Concatenated directly between getFilesDir() and the "images/" or "images_test/" segment in
     * imageFileExists, loadBitmapFromFile and loadScaledBitmap, so the separators it carries
     * decide whether the resulting path is well formed. It is the folder of the customizable part
     * images used when dataLoaded is true. It is separate from appFolderPath, which serves the
     * per-avatar package folder.
     */
    public static final String CUSTOM_AVATAR_SAVE_PATH = CAFragmentComicAvatar.basePath;
  /**
   * Inflated in onCreateView from the container's context and returned as the fragment's view;
   * replayButton, avatarSpeakingText, the avatarBG background image and outerCont are looked up
   * inside it.
   */
  public View rootView;
  /**
   * Set from getActivity() at the start of onCreateView. Most mouth and teeth methods post through
   * mActivity.runOnUiThread, and loadAvatarLayout builds file paths from mActivity.getFilesDir(),
   * so these calls need onCreateView to have run first. Only loadScaledBitmap, the blink timer
   * task and RandomMovementTask check it for null.
   */
  public Activity mActivity;
  public TextView replayButton;
  /**
   * Of these image fields, onCreateView binds the names ending in 2 and glass2. The unsuffixed
   * ones, such as smileLips, leftEye and rightEye, are read when avatarNumber is 1 but are not
   * assigned by onCreateView.
   */
  public ImageView smileLips, smileLips2, glass2;
  public ImageView faceCutOutTop2, faceShadow2, openLipCutOutShadow2, upperteethShadow2;
  /**
   * nose2 and openLipCutOut2 are among the layers that loadAvatarLayout tints in its custom
   * branch; openLipCutOut2 takes the face color so the skin around an open mouth matches the face
   * image.
   */
  public ImageView nose2, openLipCutOut2;
  public ImageView leftEye, leftEye2, rightEye, rightEye2;

  /**
   * outerCont is the RelativeLayout that receives the inflated avatar layout. onCreateView hides
   * it, and setAvatarLayout2 shows it, either at once or after one second when avatarIndex is 1.
   * faceElements and hairLayers are the avatar-1 face and hair groups moved by the look and face
   * methods, whose end listeners cast their params to FrameLayout.LayoutParams.
   */
  public RelativeLayout faceElements, hairLayers, outerCont;
  /**
   * eyeContianer is hidden for the 100 ms of each blink while a closed-eyes image shows.
   * smileLipsContainer gets smile layers 2 and 3 appended by loadAvatarLayout and is the view that
   * smile, neutralSmile and clearMouthShapes scale or reset for avatar 2. glassesContainer's
   * children are resized from the "glasses" entry in setAvatarLayout2.
   */
  public FrameLayout glassesContainer, eyeContianer, smileLipsContainer;
    // avatar two.
    public FrameLayout faceElements2,hairLayers2,faceContainer2,chinContainer2;
  /**
   * Avatar-1 layers. faceCutOutTop moves with the face group. hairBG gets fixed dp offsets in the
   * look and face methods instead of the JSON hair offset. faceBase is the head view rotated by
   * rotateLeft, rotateRight and rotateCenter.
   */
  public ImageView faceCutOutTop, hairBG, faceBase;
  public ImageView faceBase2, eyeWhite2;
  /**
   * beard2 is cleared when no beard bitmap is cached, because setImageBitmap then receives null
   * from the cache lookup.
   */
  public ImageView beard2, chin2,  chinShadow2;

  /**
   * hairTop receives the custom hair image with "front" replaced by "top", or null when the hair
   * image name lacks "front". closedEyes and closedEyes2 are the blink images toggled by
   * startBlinking.
   */
  public ImageView openLips, openLips2, leftBrow, leftBrow2,
          hairTop, topTeeth2, bottomTeeth2, closedEyes, closedEyes2, rightBrow2;
  /**
   * extendedChin and extendedChin2 are the lowered chin that shapeAA, shapeO and shapeU show with
   * a downward translation. aaLips and aaLips2 are the wide-open lips of shapeAA. wrinkleDisturbed
   * and wrinkleDisturbed2 are the frown lines toggled by showFrown and hideFrown. clearMouthShapes
   * hides the chin and aa lips and zeroes the chin translation.
   */
  public ImageView upperteethShadow, tongue, tongue2,  eyeSocketWiden2,
          extendedChin, extendedChin2, aaLips, aaLips2, neck2, kurta2, wrinkleDisturbed, wrinkleDisturbed2;
  /**
   * Used in place of openLips2 by the scaled mouth shapes, smile and neutralSmile once dataLoaded
   * is true, and shapeAA makes it visible in either case. setAvatarLayout2 gives it the square
   * avatar size, so its scale and pivot compensation use the same width as the other layers.
   */
  public FrameLayout openLipContainer;
  /**
   * hairForeground and hairTop are bound in onCreateView from the avatar-2 layout and filled by
   * loadAvatarLayout, although their names carry no suffix.
   */
  public ImageView topTeeth, bottomTeeth, rightBrow, hairForeground, hairBG2, leftFlock, rightFlock;
  /**
   * Faded out and set to GONE by avatarSpeakingText().
   */
  public TextView avatarSpeakingText;
  /**
   * clearMouthShapes resets eyeSocket or eyeSocket2 to scale 1 and translation 0 without changing
   * its visibility; emphasis swaps eyeSocket2 with eyeSocketWiden2.
   */
  public ImageView eyeSocket, eyeSocket2;
    /**
     * Only 1 and 2 are handled explicitly. Any other value makes the shapes use the unsuffixed
     * views and skips the avatar-2 translation step.
     * Number of avatar in current class. A value of 1 selects the first view set and 2 the "2"
     * suffixed views. The default is 2. It also selects which container loadAvatarLayout shows; only
     * 2 loads bitmaps.
     */
    public int avatarNumber = 2;
  /**
   * Screen height in dp from the display metrics. Its only role is to cap image_width at half the
   * height, so on a short, wide screen the height sets the avatar size.
   */
  public float dpHeight_global;
    /**
     * Width in dp and density. Their product is the screen width in pixels, which sizes every
     * loaded avatar image, so set both before loading images.
     * Together with density_global, this gives the decode size in pixels in loadAvatarLayout.
     */
    public float dpWidth_global;
    /**
     * Multiplier from dp to pixels for every fixed offset below. While it is still 0, all those
     * offsets come out as 0 px.
     * It multiplies dp-style values from code and JSON into pixels, e.g. 5 becomes 10 px at
     * density 2.
     */
    public float density_global;
    /**
     * Angle in degrees of the last rotateLeft or rotateRight. rotateCenter uses it as the start
     * angle of its return animation and then resets it to 0. With the built-in data, rotateLeft
     * stores -3, so rotateCenter turns the face groups from -3 to 0 and the hair background from
     * -1.5 to 0.
     */
    public float rotation_center = 0;
	/**
	 * Together with density_global this sets scaleFactor, with 400 as the base width of the eye
	 * coordinates.
	 * Width in dp of the square avatar art; multiplied by density_global to get pixels. Together
	 * with density_global it also sets viewScale.
	 */
	public float image_width;
  /**
   * Cleared by stopRandomMovement. The random gaze loop itself runs on randomTimer1 and
   * RandomMovementTask and does not read this flag.
   */
  public boolean isRandomMovementOn = false;
  /**
   * blinkEnabled and isLoading are both set to false at the start of each startRandomMovement;
   * startBlinking does not consult blinkEnabled.
   */
  public boolean blinkEnabled = false;
  public boolean isLoading = false;
    /**
     * Set by the brow raise and down methods whatever avatarNumber is, and returned by
     * isrightBrowRaise and isleftBrowRaise, so a caller can tell whether the down animation should
     * come next.
     */
    public boolean isrightBrowRaise = false;
  public boolean isleftBrowRaise = false;
  /**
   * blinkingTimer is rebuilt by startBlinking and cancelled by stopBlinking and onDestroyView. Of
   * the random timers, only randomTimer1 is created, by startRandomMovement. stopRandomMovement
   * cancels them one after another inside a single try, so randomTimer1 is cancelled before a null
   * later timer ends the sequence with a swallowed exception.
   */
  public Timer buttonPressTimer, blinkingTimer, randomTimer1, randomTimer2, randomTimer3, randomTimer4, randomTimer5, randomTimer6;
    //dynamic animation timer stuff
    public Timer intervalTimer;
  /**
   * Replaced in onCreateView by a full JSON definition string when the arguments contain
   * "defaultJson". loadAvatarLayout declares a local of the same name for the preference value,
   * and that local does not touch this field.
   */
  public String avatarName;
  /**
   * avatarData is the parsed "conversation" argument; onCreateView and loadAvatarLayout read it
   * without null checks once set. customData maps each phone code to a mouthShape, upperTeeth,
   * lowerTeeth and tongue setting. initialCustomAvatarDataObject is the part description that the
   * custom branch of loadAvatarLayout turns into tinted bitmaps.
   */
  public JSONObject avatarData, customData, initialCustomAvatarDataObject = new JSONObject();
    /**
     * These two objects hold the "images" and "animation" sections currently in effect.
     * onCreateView reassigns them several times, and the last successful assignment wins.
     * imageDataObject is expected to hold "leftEye" and "rightEye" objects with numeric "left"
     * and "top" values, read as percentages of baseSize. When an entry is absent, the eye
     * falls back to its default.
     */
    public JSONObject imageDataObject = new JSONObject();
	/**
	 * Expected to hold a "lookDown" object whose translateY values are strings parsed as floats.
	 * Only JSONException is caught, so each value must parse as a float.
	 * It also holds "lookLeft" and "lookRight" objects whose *_translateX entries are dp offsets
	 * stored as strings. It starts empty, so until data is assigned every animation and shape uses
	 * its built-in defaults.
	 */
	public JSONObject animationDataObject = new JSONObject();
    /**
     * Bitmaps keyed by part name, such as "leftEye" or "clothes". loadAvatarLayout fills it on a
     * worker thread, and its UI runnable applies the bitmaps to the views; setImagesFromJson reads
     * it to restore base images. onDestroyView recycles its bitmaps and sets it to null, and the
     * UI runnable returns early when it finds null.
     */
    public HashMap<String, Bitmap> bitmapCache = new HashMap<>();
  /**
   * One map per expression-mapping entry, appended in setAvatarLayout2 in index order so that
   * position i lines up with expressionMappings index i. Each map holds replacement bitmaps keyed
   * by the part name in "image1". onDestroyView recycles and nulls it, and setAvatarLayout2 stops
   * when it finds null.
   */
  public ArrayList<HashMap<String, Bitmap>> bitmapCacheList = new ArrayList<>();
  /**
   * Views created for "newElement" replacements, in creation order. Each view's position equals
   * the "index" written into its replace entry, which setImagesFromJson uses to hide it again.
   */
  public ArrayList<ImageView> avatarImageViews = new ArrayList<>();
  /**
   * One array per audio bit, each holding objects with "start", "end" and "type", as in the
   * built-in fallback. onAudioPlaying and playCustomAudio remove "isCompleted" flags from the
   * chosen bit before a run, and setAvatarLayout2 reads the "replace" lists of its entries.
   */
  public JSONArray expressionMappings;
    /**
     * One array per audio bit. setAvatarLayout2 reads each entry as an array whose element 1 is a
     * phone code, normalises that code and stores the matching customData object at element 2.
     */
    public JSONArray phoneMappings;
  /**
   * Grows by one for each "newElement" replacement. Its size before the add becomes that
   * replacement's index, so the first one gets 0 and the second gets 1.
   */
  public ArrayList<Integer> customElementIndices = new ArrayList<>();
  /**
   * Every replace entry from every expression bit, appended in setAvatarLayout2 whether or not its
   * image decoded.
   */
  public ArrayList<JSONObject> avatarDataList = new ArrayList<>();
  /**
   * The aboveHair, aboveFace, aboveNeck and aboveClothes containers are bound in onCreateView and
   * aliased as faceContainer, headContainer, neckContainer and bodyContainer for the accessories
   * in loadAvatarLayout. clothesContainer receives clothes layers 2 and 3. customElementsContainer
   * is looked up only in setAvatarLayout2.
   */
  public FrameLayout avatarContainer, avatarContainer2,customElementsContainer,aboveHairContainer
          ,aboveFaceContainer,aboveClothesContainer,aboveClothesContainer2, clothesContainer;
    /**
     * Relative folder appended straight onto getFilesDir() and replaced by the "path" argument
     * when present; the avatar package folder named by avatarFolderName, with its avatar.json,
     * sits under it.
     */
    public String appFolderPath = "/Advance Conversation Game/";
  /**
   * Folder under getFilesDir() for background images and expression replacement images, both read
   * as a name plus ".png".
   */
  public String imagesFolderPath = "/Advance Conversation Game/images/";
  public int defaultDuration = 800;
  /**
   * Reset to 0 by onAudioPlaying before the lip-sync timer starts.
   */
  public int timeCounter = 0;
  public int avatarSource = 1;
  /**
   * Package folder name. It starts as the "avatarPackage" argument and is then overwritten from
   * the conversation by "avatar" for index 0 or "my_avatar_data" for index 1. onCreateView reads
   * avatar.json from it, and the default branch of loadAvatarLayout loads each image from it.
   */
  public String avatarFolderName = "avatar_2";
    /**
     * Taken from the "index" argument. Index 0 reads the Friend* mapping keys,
     * "friend_avatar_type" and "background", and its images are loaded from onCreateView. Index 1
     * reads the My* keys and "my_avatar_type", is revealed after a one-second delay and blinks
     * every 2500 ms instead of 3000.
     */
    public int avatarIndex = 0;
    /**
     * When true, the caricature definition from the conversation replaces the file or built-in
     * definition.
     * In the rotate methods this only chooses between two branches that both pick faceElements2.
     */
    public boolean dataLoaded = false;
  /**
   * extraDataObject is the definition whose "images" and "animation" sections are in effect, and
   * defaultAvatarDataObject supplies either section when a caricature entry lacks it.
   * blinkDataObject is the male part description that loadAvatarLayout uses when no preset
   * matches, and defaultFemaleAvatarObject is the other gender's. avatarPresetLibrary holds named
   * descriptions selected by the FROM_AVATARS preference.
   */
  public JSONObject extraDataObject = new JSONObject(), defaultAvatarDataObject = new JSONObject(), blinkDataObject = new JSONObject(), defaultFemaleAvatarObject = new JSONObject(),  avatarPresetLibrary = new JSONObject();
  /**
   * Set in onAttach when the activity implements ActivityListener, and left null otherwise.
   * loadAvatarLayout calls playButtonEnable(true) after handing the bitmaps to the views.
   */
  public ActivityListener activityListener;
  public interface ActivityListener {
    void playButtonEnable(boolean isEnabled);
  }
  /**
   * Fades the speaking label out over 200 ms. At the end it clears the animation before setting
   * GONE, so the filled zero alpha does not stay on a view that is later shown again. It does
   * nothing when the label is already invisible or gone.
   */
  public void avatarSpeakingText(){
    if(avatarSpeakingText.getVisibility() == View.VISIBLE){
      AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
      alphaAnimation.setDuration(200);
      alphaAnimation.setAnimationListener(new CAAnimationListener(){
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
   * Removes any running or filled animation from the avatar-2 open lips; clearLipsAnimaton below
   * does the same for avatar 1.
   */
  public void clearLips2Animaton(){
    openLips2.clearAnimation();

  }
  public void clearLipsAnimaton(){
    openLips.clearAnimation();
  }
  /**
   * Returns the mouth to its rest state before a new shape: it hides the lowered chin and aa lips,
   * resets and hides the smile layer, and resets the eye socket's transform. It goes through
   * runOnUiThread, which runs at once when already on the UI thread. The shape runnables call it
   * first, so the reset is finished before they show their own layers.
   */
  public void clearMouthShapes(){
    mActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        View openLipsView = openLips;
        View extendedChinView = extendedChin;
        View aaLipsView = aaLips;
        View smileLipsView = smileLips;
        View eyeSocketView = eyeSocket;

        // For avatar 2 the smile reset targets smileLipsContainer, so the smile layers 2 and 3
        // appended to it are reset with it.
        if(avatarNumber == 2) {
          openLipsView = openLips2;
          extendedChinView = extendedChin2;
          aaLipsView = aaLips2;
          smileLipsView = smileLipsContainer;
          eyeSocketView = eyeSocket2;
        }

          //hideExtendedChin
          extendedChinView.clearAnimation();
          // Zeroing translationY returns the chin to its laid-out place; shapeAA, shapeO and
          // shapeU set their own downward offset again after calling this.
          extendedChinView.setVisibility(View.GONE);
          extendedChinView.setTranslationY(0);

          //hideAllVowels
          aaLipsView.clearAnimation();
          aaLipsView.setVisibility(View.GONE);

          //hideSmileLips
          smileLipsView.clearAnimation();
          // Scale and x translation are reset before GONE, so smile and neutralSmile, which set
          // their own transform after calling this, start from scale 1. translationY is not reset
          // here; for avatar 2 those methods set it again.
          smileLipsView.setScaleX(1);
          smileLipsView.setScaleY(1);
          smileLipsView.setTranslationX(0);
          smileLipsView.setVisibility(View.GONE);

          //reset eyeSocket
          eyeSocketView.setScaleX(1);
          // The eye socket keeps its visibility; only its scale and x translation are reset.
          eyeSocketView.setScaleY(1);
          eyeSocketView.setTranslationX(0);


      }
    });
  }
  /**
   * Toggles a widened-eye emphasis. When the widened socket is hidden, it swaps in eyeSocketWiden2
   * and tilts both brows over duration ms, holding the pose with fill-after. Otherwise it restores
   * the normal socket and clears both avatar-2 brow animations at once, so duration affects only
   * the first branch. The socket swap uses the avatar-2 views whatever avatarNumber is.
   */
  public void emphasis(int duration){
    if(eyeSocketWiden2.getVisibility() == View.GONE) {
      eyeSocket2.setVisibility(View.GONE);
      eyeSocketWiden2.setVisibility(View.VISIBLE);
      // Defaults for the first brow: a pivot on the middle of the left edge and -2 degrees. Each
      // value is assigned as soon as it parses, so if "x" is present but "y" is not, the parsed x
      // is kept with the default y and degree.
      float pivotX = 0f, pivotY = 0.5f, degree = -2;

      try {
        pivotX = Float.parseFloat(animationDataObject.getJSONObject("emphasis").getJSONObject("leftBrow").getJSONObject("rotate").getString("x"));
        pivotY = Float.parseFloat(animationDataObject.getJSONObject("emphasis").getJSONObject("leftBrow").getJSONObject("rotate").getString("y"));
        degree = Float.parseFloat(animationDataObject.getJSONObject("emphasis").getJSONObject("leftBrow").getJSONObject("rotate").getString("degree"));
      } catch (JSONException e) {
        e.printStackTrace();
      }
      // RELATIVE_TO_SELF makes the pivot values fractions of the brow's own size. With x 0 and y
      // 0.5, the brow turns about the middle of its left edge, so -2 degrees, counterclockwise on
      // screen, raises the image's right end. Only JSONException is caught, so a value that is not
      // a number ends the method with NumberFormatException.
      RotateAnimation rotateAnimation1 = new RotateAnimation(0, degree,
              RotateAnimation.RELATIVE_TO_SELF, pivotX, RotateAnimation.RELATIVE_TO_SELF, pivotY);
      rotateAnimation1.setDuration(duration);
      rotateAnimation1.setFillAfter(true);
      // the "leftBrow" settings drive the right brow view
      if (avatarNumber == 1) {
        rightBrow.startAnimation(rotateAnimation1);
      } else if (avatarNumber == 2) {
        rightBrow2.startAnimation(rotateAnimation1);
      }
      // The defaults are set again before the second brow is read, so values parsed for the first
      // brow cannot carry over when the "rightBrow" section is absent or incomplete.
      pivotX = 1f;
      pivotY = 0.5f;
      degree = 2;


      try {
        pivotX = Float.parseFloat(animationDataObject.getJSONObject("emphasis").getJSONObject("rightBrow").getJSONObject("rotate").getString("x"));
        pivotY = Float.parseFloat(animationDataObject.getJSONObject("emphasis").getJSONObject("rightBrow").getJSONObject("rotate").getString("y"));
        degree = Float.parseFloat(animationDataObject.getJSONObject("emphasis").getJSONObject("rightBrow").getJSONObject("rotate").getString("degree"));
      } catch (JSONException e) {
        e.printStackTrace();
      }
      RotateAnimation rotateAnimation2 = new RotateAnimation(0, degree,
              RotateAnimation.RELATIVE_TO_SELF, pivotX, RotateAnimation.RELATIVE_TO_SELF, pivotY);
      rotateAnimation2.setDuration(duration);
      rotateAnimation2.setFillAfter(true);
      if (avatarNumber == 1) {
        leftBrow.startAnimation(rotateAnimation2);
      } else if (avatarNumber == 2) {
        leftBrow2.startAnimation(rotateAnimation2);
      }
    }else {
      // Second call: restore the normal socket. clearAnimation drops the filled rotation, so the
      // brows snap back to level instead of animating down.
      eyeSocket2.setVisibility(View.VISIBLE);
      eyeSocketWiden2.setVisibility(View.GONE);
      leftBrow2.clearAnimation();
      rightBrow2.clearAnimation();
    }
  }
  /**
   * Lowers the head to absolute offsets: the face group, the face container and, for avatar 2, the
   * chin container go to the all-layer offset, and for avatar 1 hairBG goes to a fixed 5 dp. Each
   * view animates from where it is to its target. When the face group's animation ends, its
   * listener removes the fills and writes the targets into the layout margins, so later layout
   * passes keep the pose.
   */
  public void faceDown(int duration){
    View faceElementsView = faceElements;
    View faceCutOutTopView = faceCutOutTop;
    View hairLayersView = hairLayers;
    View hairBGView = hairBG;
    View leftEyeView = leftEye;
    View rightEyeView = rightEye;
    // For avatar 2 the cut-out role goes to faceContainer2. hairBG2 is selected but not moved,
    // since the hairBG steps below run only for avatar 1.
    if(avatarNumber == 2){
      faceElementsView = faceElements2;
      faceCutOutTopView = faceContainer2;
      hairLayersView = hairLayers2;
      hairBGView = hairBG2;
      leftEyeView = leftEye2;
      rightEyeView = rightEye2;
    }
    // Final copies are needed because the anonymous end listener captures them.
    final View faceElementsTarget = faceElementsView;
    final View faceCutOutTopTarget = faceCutOutTopView;
    final View hairLayersTarget = hairLayersView;
    final View hairBGTarget = hairBGView;
    final View leftEyeTarget = leftEyeView;
    final View rightEyeTarget = rightEyeView;
    // Defaults in pixels: 5 dp and 4 dp, for example 15 px and 12 px at density 3. JSON values are
    // dp strings multiplied by density_global after parsing.
    float topMargin_allLayers = 5 * density_global;
    float topMargin_hairLayers = 4 * density_global;
    try {
      // If "faceDown" is absent, the first lookup throws and both defaults stay. If only
      // "hairLayer_translateY" is absent, the all-layer value has already been replaced and the
      // hair value keeps its default.
      topMargin_allLayers = Float.parseFloat(animationDataObject.getJSONObject("faceDown").getString("allLayer_translateY")) * density_global;
      topMargin_hairLayers = 1 * Float.parseFloat(animationDataObject.getJSONObject("faceDown").getString("hairLayer_translateY")) * density_global;
    } catch (JSONException e) {
      e.printStackTrace();
    }

    float finaltopMargin_allLayers = topMargin_allLayers;
    float finaltopMargin_hairLayers = topMargin_hairLayers;
    //faceelements
    faceElementsTarget.clearAnimation();
    // The x end is 0 − getX() and the y end is the target minus getY(). getX() and getY() include
    // the current margin and translation, so the view travels from wherever an earlier pose left
    // it to the absolute target. If a previous lookDown left the view at y 15 px and the target is
    // also 15 px, it does not move at all.
    TranslateAnimation downAnimation = new TranslateAnim(0, 0 - faceElementsTarget.getX(), 0, finaltopMargin_allLayers - faceElementsTarget.getY());
    downAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
    downAnimation.setFillAfter(true);
    downAnimation.setDuration(duration);
    // Only this animation has a listener. Every animation here uses the same duration, so its end
    // is taken as the end of the whole pose, and the listener finalises each moved layer, not only
    // faceElementsTarget.
    downAnimation.setAnimationListener(new CAAnimationListener() {
      @Override
      public void onAnimationEnd(Animation animation) {
        faceElementsTarget.clearAnimation();
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams)faceElementsTarget.getLayoutParams();
        // Margins are ints, so a fractional offset truncates: 5 dp at density 2.5 is 12.5 px and
        // becomes 12.
        layoutParams.topMargin = (int) finaltopMargin_allLayers;
        layoutParams.leftMargin = 0;
        faceElementsTarget.setLayoutParams(layoutParams);

        faceCutOutTopTarget.clearAnimation();
        FrameLayout.LayoutParams layoutParams2 =
                (FrameLayout.LayoutParams)faceCutOutTopTarget.getLayoutParams();
        layoutParams2.topMargin = (int) finaltopMargin_allLayers;
        layoutParams2.leftMargin = 0;
        faceCutOutTopTarget.setLayoutParams(layoutParams2);

        // chinContainer2 belongs only to the avatar-2 layout, so it is positioned only for avatar
        // 2.
        if(avatarNumber == 2) {
          chinContainer2.clearAnimation();
          FrameLayout.LayoutParams layoutParams7 =
                  (FrameLayout.LayoutParams) chinContainer2.getLayoutParams();
          layoutParams7.topMargin = (int) finaltopMargin_allLayers;
          layoutParams7.leftMargin = 0;
          chinContainer2.setLayoutParams(layoutParams7);
        }


        hairLayersTarget.clearAnimation();
        FrameLayout.LayoutParams layoutParams3 =
                (FrameLayout.LayoutParams)hairLayersTarget.getLayoutParams();
        // The hair group ends at its own offset rather than the all-layer one, so with the
        // defaults the hair sits 1 dp higher than the face group.
        layoutParams3.topMargin = (int) finaltopMargin_hairLayers;
        layoutParams3.leftMargin = 0;
        hairLayersTarget.setLayoutParams(layoutParams3);

        // For avatar 1, hairBG ends at a fixed 5 dp rather than at the JSON hair offset.
        if(avatarNumber == 1) {
          hairBGTarget.clearAnimation();
          FrameLayout.LayoutParams layoutParams4 =
                  (FrameLayout.LayoutParams) hairBGTarget.getLayoutParams();
          layoutParams4.topMargin = (int) (5 * density_global);
          layoutParams4.leftMargin = 0;
          hairBGTarget.setLayoutParams(layoutParams4);
        }

        // The eyes only lose their fill; their margins, set by the last look method, stay in
        // effect.
        leftEyeTarget.clearAnimation();
        rightEyeTarget.clearAnimation();
      }
    });
    faceElementsTarget.startAnimation(downAnimation);

    //facecutout
    TranslateAnimation downAnimation2 = new TranslateAnim(0, 0 - faceCutOutTopTarget.getX(), 0, finaltopMargin_allLayers - faceCutOutTopTarget.getY());
    // No listener here; the face group's listener clears this fill and sets this view's margin at
    // the same moment.
    downAnimation2.setInterpolator(new AccelerateDecelerateInterpolator());
    downAnimation2.setFillAfter(true);
    downAnimation2.setDuration(duration);
    faceCutOutTopTarget.startAnimation(downAnimation2);

    if(avatarNumber == 2) {
      //chincontainer
      TranslateAnimation downAnimation7 = new TranslateAnim(0, 0 - chinContainer2.getX(), 0, finaltopMargin_allLayers - chinContainer2.getY());
      downAnimation7.setInterpolator(new AccelerateDecelerateInterpolator());
      downAnimation7.setFillAfter(true);
      downAnimation7.setDuration(duration);
      chinContainer2.startAnimation(downAnimation7);
    }

    //hairlayers
    TranslateAnimation downAnimation3 = new TranslateAnim(0, 0 - hairLayersTarget.getX(), 0, finaltopMargin_allLayers - hairLayersTarget.getY());
    downAnimation3.setInterpolator(new AccelerateDecelerateInterpolator());
    downAnimation3.setFillAfter(true);
    downAnimation3.setDuration(duration);
    hairLayersTarget.startAnimation(downAnimation3);

    //hairbg
    if(avatarNumber == 1) {
      TranslateAnimation downAnimation4 = new TranslateAnim(0, 0 - hairBGTarget.getX(), 0, (5 * density_global) - hairBGTarget.getY());
      downAnimation4.setFillAfter(true);
      downAnimation4.setDuration(duration);
      hairBGTarget.startAnimation(downAnimation4);
    }
    rotateFlocks();
  }

    /**
     * Raises the face and hair groups. It mirrors faceDown with negative defaults of -5 dp and -4
     * dp. For avatar 1, hairBG animates to -5 dp, and its margin is then set to -2 dp when the
     * face group's animation ends.
     */
    public void faceUp(final int duration) {

        View faceElementsView = this.faceElements;

        View hairLayersView = this.hairLayers;

        View leftEyeView = this.leftEye;

        View rightEyeView = this.rightEye;

        View faceCutOutTopView = this.faceCutOutTop;

        View hairBGView = this.hairBG;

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
        // The final locals around this line reuse field names such as faceElements2, leftEye and
        // hairBG, so inside this method those names mean the views chosen for the current avatar.
        // chinContainer2 is not shadowed and refers to the field.
        final View hairLayers2 = hairLayersView;
        final View leftEye = leftEyeView;
        final View rightEye = rightEyeView;
        final View faceCutOutTop = faceCutOutTopView;
        final View hairBG = hairBGView;

        // Raw dp values, converted to pixels below once both lookups are done; a section with only
        // the first key keeps -4 for the hair.
        float allLayerY_val = -5f;
        float hairLayerY_val = -4f;
        try {
            allLayerY_val = Float.parseFloat(animationDataObject.getJSONObject("faceUp").getString("allLayer_translateY"));

            hairLayerY_val = Float.parseFloat(animationDataObject.getJSONObject("faceUp").getString("hairLayer_translateY"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // At density 3 the built-in -5 and -4 become -15 px and -12 px; negative top margins move
        // the groups up past the parent's top edge.
        final float allLayerY = density_global * allLayerY_val;
        final float hairLayerY = density_global * hairLayerY_val;

        faceElements2.clearAnimation();

        // Same relative-to-absolute travel as in faceDown: x goes to 0 − getX() and y to allLayerY
        // − getY().
        TranslateAnimation rbRaise = new TranslateAnim(0f, 0f - faceElements2.getX(), 0f, allLayerY - faceElements2.getY());
        rbRaise.setInterpolator(new AccelerateDecelerateInterpolator());
        rbRaise.setFillAfter(true);
        rbRaise.setDuration(duration);
        // This listener alone finalises the face, container, chin, hair and hairBG margins and
        // removes their fills.
        rbRaise.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                faceElements2.clearAnimation();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) faceElements2.getLayoutParams();
                params.topMargin = (int) allLayerY;
                params.leftMargin = 0;
                faceElements2.setLayoutParams(params);

                faceCutOutTop.clearAnimation();
                params = (FrameLayout.LayoutParams) faceCutOutTop.getLayoutParams();
                params.topMargin = (int) allLayerY;
                params.leftMargin = 0;
                faceCutOutTop.setLayoutParams(params);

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

                // Eye fills are dropped and their margins kept.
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

        // The hair group animates to its own hair offset, which the listener then also writes as
        // its margin.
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

    /**
     * These visibility getters let a caller save the teeth, tongue and frown state before changing
     * it. Each returns the View.VISIBLE, INVISIBLE or GONE state of one fixed view and ignores
     * avatarNumber.
     */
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
     * Hides the tongue, both teeth rows and the upper-teeth shadow of avatar 2, whatever
     * avatarNumber is. It changes views directly, so it must run on the UI thread; smile and
     * neutralSmile call it from their UI runnables after hiding the open lips.
     */
    public void hideAssestsOnOpenLips() {

        tongue2.setVisibility(View.GONE);

        topTeeth2.setVisibility(View.GONE);

        bottomTeeth2.setVisibility(View.GONE);

        upperteethShadow2.setVisibility(View.GONE);

    }

    /**
     * Hides the frown for avatar 1 or 2 and does nothing for other values. It changes a view
     * directly, so it belongs on the UI thread, as does showFrown.
     */
    public void hideFrown() {
        if(avatarNumber == 1){
            wrinkleDisturbed.setVisibility(View.GONE);
        } else if(avatarNumber ==2){
            wrinkleDisturbed2.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the upper-teeth shadow of the active avatar; it is not posted to the UI thread, so the
     * caller must be on it.
     */
    public void hideupperteethShadow() {
        if(avatarNumber==1) {
            upperteethShadow.setVisibility(View.GONE);
        }else if(avatarNumber==2) {
            upperteethShadow2.setVisibility(View.GONE);
        }
    }

    /**
     * These getters return the flags set by the brow methods, which record the last call made
     * rather than the drawn angle.
     */
    public boolean isleftBrowRaise() {
        return this.isleftBrowRaise;
    }

    public boolean isrightBrowRaise() {
        return this.isrightBrowRaise;
    }

    /**
     * Rotates the left brow from the raised angle back to 0 over duration ms. It reads the same
     * leftBrow.rotate section as leftBrowRaise, so both use the same pivot and angle. The pivot
     * types passed as 1 are Animation.RELATIVE_TO_SELF, so x and y are fractions of the brow's
     * size. With the defaults of 1, 0.5 and 7 degrees, the brow turns about the middle of its
     * right edge.
     */
    public void leftBrowDown(int duration) {

        float pivotx = 1f;
        float pivoty = 0.5f;
        float degree = 7.0f;
        // A missing section keeps all three defaults, and a missing key keeps the default for that
        // key and for the keys read after it.
        try {
            pivotx = Float.parseFloat(animationDataObject.getJSONObject("leftBrow").getJSONObject("rotate").getString("x"));
            pivoty = Float.parseFloat(animationDataObject.getJSONObject("leftBrow").getJSONObject("rotate").getString("y"));
            degree = Float.parseFloat(animationDataObject.getJSONObject("leftBrow").getJSONObject("rotate").getString("degree"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RotateAnimation lbDownAnim = new RotateAnimation(degree,0,1, pivotx,1,pivoty);
        lbDownAnim.setDuration(duration);
        // Fill-after holds the final angle of 0 until a later animation replaces it.
        lbDownAnim.setFillAfter(true);
        if(avatarNumber==1){
            this.leftBrow.startAnimation(lbDownAnim);
        }else {
            if(avatarNumber==2){
                this.leftBrow2.startAnimation(lbDownAnim);
            }
        }
        // The flag is cleared even when avatarNumber is neither 1 nor 2 and nothing was animated.
        this.isleftBrowRaise=false;
    }

    /**
     * Rotates the left brow from 0 to the configured angle and holds it there with fill-after
     * until leftBrowDown or another animation replaces it. Positive degrees turn clockwise on
     * screen, so with the right-edge pivot the brow's left end moves up.
     */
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

        RotateAnimation lbRaiseAnim = new RotateAnimation(0,degree,1, pivotx,1,pivoty);
        lbRaiseAnim.setDuration(duration);
        lbRaiseAnim.setFillAfter(true);
        if(avatarNumber==1){
            this.leftBrow.startAnimation(lbRaiseAnim);
        }else if(avatarNumber==2){
            this.leftBrow2.startAnimation(lbRaiseAnim);
        }
        this.isleftBrowRaise=true;
    }

    /**
     * Alias targets for accessories, assigned in onCreateView. headContainer is aboveFaceContainer
     * and is the default. faceContainer is aboveHairContainer and takes the "abovehair" layer.
     * neckContainer takes "aboveneck" and bodyContainer takes "aboveclothes".
     */
    public FrameLayout headContainer;
    public FrameLayout faceContainer;
    public FrameLayout neckContainer;
    public FrameLayout bodyContainer;
    public ArrayList<JSONObject> customElementObjects = new ArrayList<>();
    /**
     * Chooses which saved description inside avatarData the custom branch of loadAvatarLayout
     * uses: 0 reads "avatar" with "friend_avatar_type", and 1 reads "my_avatar_data" with
     * "my_avatar_type". Either applies only when the type is "2". It defaults to 1 and is separate
     * from avatarIndex.
     */
    public int layerIndex = 1;
    /**
     * Appears only in a log line of loadAvatarLayout.
     */
    public String avatarKey = "avatar_2";
    public int loadedCount = 0;
    public boolean isPrepared = false;
    public JSONObject avatarStateObject = new JSONObject();

    /**
     * Shows the container for the current avatarNumber and, for avatar 2, loads the part bitmaps
     * on a new thread. Loading ends with a UI runnable that puts the bitmaps into the views,
     * enables the play button and calls setAvatarLayout2 one second later. The thread posts its UI
     * work with runOnUiThread in order, so the extra layer views added along the way exist before
     * setAvatarLayout2 positions them.
     */
    public void loadAvatarLayout(){
        // Avatar 1 hides the second container. Avatar 2 shows its own container and leaves
        // avatarContainer's visibility unchanged.
        if(avatarNumber == 1){
            avatarContainer.setVisibility(View.VISIBLE);
            avatarContainer2.setVisibility(View.GONE);
        }else if(avatarNumber == 2){
            avatarContainer2.setVisibility(View.VISIBLE);
        }

        if(avatarNumber == 2){
            // Decoding blocks on Glide's get() and on file reads, so it runs on a plain Thread
            // rather than the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Screen width in pixels; images are decoded to 0.6 of it, so 1080 px gives
                    // 648 × 648.
                    int maxSize = (int) (dpWidth_global * density_global);
                    // There are two sources. When dataLoaded is false, every entry of
                    // imageDataObject is decoded from the avatar's folder under the app files
                    // directory. Otherwise the avatar is composed part by part from a customizable
                    // description.
                    if (dataLoaded == false) {
                        try {
                            // The copy is made before keys() is taken, so the loop loads the image
                            // under both "kurta" and "clothes"; only the "clothes" bitmap is
                            // applied, to kurta2.
                            if (imageDataObject.has("kurta")) {
                                imageDataObject.put("clothes", imageDataObject.getJSONObject("kurta"));
                            }
                            // Each entry of the current image definition names one file. An entry
                            // that is not an object with an "image" string, such as a grouping
                            // object, throws inside the inner try and is skipped without stopping
                            // the others.
                            Iterator<String> iterator = imageDataObject.keys();
                            while (iterator.hasNext()) {
                                String currentKey = iterator.next();

                                try {
                                    String imageName = ((JSONObject) imageDataObject.get(currentKey)).getString("image");
                                    Log.d("AVHKPAB","imageName is "+imageName+" ; "+appFolderPath+" ; "+avatarKey);

                                    // The path is joined by plain concatenation onto
                                    // getFilesDir(), which has no trailing separator, so
                                    // appFolderPath must begin with one. The avatar folder name and
                                    // the image name are joined with "/". DiskCacheStrategy.NONE
                                    // keeps Glide from writing a second copy of these local files
                                    // to its disk cache. get() blocks until the decode finishes,
                                    // and Glide only allows that off the main thread.
                                    bitmapCache.put(currentKey, Glide
                                            .with(CAFragmentAvatar.this)
                                            .asBitmap()
                                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                            .load(mActivity.getFilesDir() + appFolderPath + avatarFolderName + "/" + imageName)
                                            .into((int) (0.6 * maxSize), (int) (0.6 * maxSize))
                                            .get());
                                } catch (Exception e) {
                                    Log.d("AVHKPAB","CAtacahah ");
                                    CAUtility.printStackTrace(e);
                                }

                            }
                        } catch (Exception e) {
                            if (CAUtility.isDebugModeOn)
                                e.printStackTrace();
                        }
                    } else {
                        try {
                            // The description is chosen in steps, and later steps win. First comes
                            // a preset named by the FROM_AVATARS preference, otherwise a gender
                            // default from USER_GENDER, read with "male" as the default argument.
                            // A non-empty saved USER_CUSTOM_AVATAR_DETAILS string then replaces
                            // it, and finally a type-"2" description inside avatarData for the
                            // selected layerIndex.
                            String avatarName = Preferences.get(mActivity, "FROM_AVATARS", "avatar_profile");
                            System.out.println("jorvan avatarName:" + avatarName);
                            System.out.println("jorvan avatar gender:" + Preferences.get(mActivity, "USER_GENDER", "male"));
                            // A matching preset replaces the gender defaults. For "male" the
                            // default is blinkDataObject, and for any other value it is
                            // defaultFemaleAvatarObject.
                            if(avatarPresetLibrary.has(avatarName)){
                                initialCustomAvatarDataObject = avatarPresetLibrary.getJSONObject(avatarName);
                            }else if(Preferences.get(mActivity, "USER_GENDER", "male").equalsIgnoreCase("male")) {
                                initialCustomAvatarDataObject = blinkDataObject;
                            }else{
                                initialCustomAvatarDataObject = defaultFemaleAvatarObject;
                            }

                            // A saved string that is not valid JSON is caught and leaves the
                            // choice made above.
                            if(!Preferences.get(mActivity,"USER_CUSTOM_AVATAR_DETAILS","").equalsIgnoreCase("")){
                                try {
                                    initialCustomAvatarDataObject= new JSONObject(Preferences.get(mActivity,"USER_CUSTOM_AVATAR_DETAILS",""));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            // Layer 0 takes a friend's avatar, layer 1 the user's own avatar data
                            if(layerIndex == 0) {
                                // The "avatar" value is itself a JSON string whose "attribute"
                                // object is the part description; a type other than "2" keeps the
                                // earlier choice.
                                if (avatarData.has("avatar")) {
                                    if (avatarData.has("friend_avatar_type")) {
                                        try {
                                            if (avatarData.getString("friend_avatar_type").equalsIgnoreCase("2")) {
                                                initialCustomAvatarDataObject = new JSONObject(avatarData.getString("avatar")).getJSONObject("attribute");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            else if(layerIndex == 1){
                                if (avatarData.has("my_avatar_data")) {
                                    if (avatarData.has("my_avatar_type")) {
                                        try {
                                            if (avatarData.getString("my_avatar_type").equalsIgnoreCase("2")) {
                                                initialCustomAvatarDataObject = new JSONObject(avatarData.getString("my_avatar_data")).getJSONObject("attribute");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            System.out.println("jorvan initialCustomAvatarDataObject:"+initialCustomAvatarDataObject.toString());

                            // A hair image whose name contains "front" has companion files:
                            // replacing every "front" with "back" gives the background hair, and
                            // with "top" gives hairTop. For example, "6_front.png" gives
                            // "6_back.png" and "6_top.png". A name without "front" stores null, so
                            // hairBG2 is cleared.
                            if (initialCustomAvatarDataObject.getJSONObject("hair").getString("image").contains("front")) {
                                bitmapCache.put("hairBG", loadBitmapFromFile(initialCustomAvatarDataObject.getJSONObject("hair").getString("image").replaceAll("front", "back")));
                                try {
                                    // A description without a hair "color" makes getString throw
                                    // inside this small try, so the untinted bitmap stays in the
                                    // cache.
                                    bitmapCache.put("hairBG", tintBitmap(bitmapCache.get("hairBG"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("hair").getString("color"))));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            else
                                bitmapCache.put("hairBG", null);

                            // The neck is one shared file, tinted with the face color so it
                            // matches the skin.
                            bitmapCache.put("neck", loadBitmapFromFile("Neck.png"));
                            try {
                                bitmapCache.put("neck", tintBitmap(bitmapCache.get("neck"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("face").getString("color"))));
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            // Variants take their names from the part's file name by inserting a
                            // suffix before ".png", so "Eye balls.png" becomes "Eye
                            // balls_widesocket.png". These lookups sit outside any small try, so a
                            // description lacking "eye", "face" or "clothes" ends the branch here.
                            // The final UI step still runs, and views whose key is absent get
                            // null.
                            bitmapCache.put("eyeSocketWiden", loadBitmapFromFile(initialCustomAvatarDataObject.getJSONObject("eye").getString("image").replaceAll(".png", "_widesocket.png")));
                            bitmapCache.put("frown", loadBitmapFromFile(initialCustomAvatarDataObject.getJSONObject("face").getString("image").replaceAll(".png", "_frown.png")));
                            // Clothes layer 1 comes through the cache for kurta2; layers 2 and 3
                            // are handled below as separate views.
                            bitmapCache.put("clothes", loadBitmapFromFile(initialCustomAvatarDataObject.getJSONObject("clothes").getString("image").replaceAll(".png", "_layer1.png")));

                            try {
                                bitmapCache.put("clothes", tintBitmap(bitmapCache.get("clothes"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("clothes").getString("color"))));
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            // Views must be inflated and added on the UI thread, so the extra
                            // clothes layers are posted there while this thread keeps loading.
                            // Layer 1 goes into the cache for kurta2. Layers 2 and 3 are appended
                            // to clothesContainer as new views; children added by earlier runs are
                            // not removed here. Their bitmaps are decoded on this thread before the
                            // runnable is posted.
                            final Bitmap[] clothesLayerBitmaps = new Bitmap[4];
                            // Layer bitmaps go to indices 2 and 3 so that the index equals the
                            // layer number in the file name; indices 0 and 1 stay null.
                            // loadScaledBitmap returns null for a missing file, which leaves that
                            // layer view empty.
                            for (int layer = 2; layer <= 3; layer++) {
                                clothesLayerBitmaps[layer] = loadScaledBitmap(initialCustomAvatarDataObject.getJSONObject("clothes").getString("image").replaceAll(".png", "_layer" + layer + ".png"));
                            }
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The margins multiply by 0, so they are 0 here.
                                        // setAvatarLayout2 later repositions each child from the
                                        // "clothes" entry of imageDataObject when that entry
                                        // exists.
                                        float scaleMultiply = image_width * density_global / 400;
                                        for (int i = 2; i <= 3; i++) {
                                            // Inflated with clothesContainer as the parent for
                                            // layout params but not attached, then added
                                            // explicitly. The cast to RelativeLayout.LayoutParams
                                            // requires imageItem's parent in custom_avatar_item1
                                            // to be a RelativeLayout.
                                            View newView = LayoutInflater.from(mActivity).inflate(R.layout.custom_avatar_item1, clothesContainer, false);
                                            ((ImageView) newView.findViewById(R.id.imageItem)).setImageBitmap(clothesLayerBitmaps[i]);

                                            RelativeLayout.LayoutParams imageItemLayoutParams = (RelativeLayout.LayoutParams) newView.findViewById(R.id.imageItem).getLayoutParams();
                                            imageItemLayoutParams.topMargin = (int) (baseSize * (0) / 100 * 0.5f * scaleMultiply);
                                            imageItemLayoutParams.leftMargin = (int) (baseSize * (0) / 100 * 0.5f * scaleMultiply);
                                            // Each layer gets the full avatar square, for example
                                            // 360 dp × 3 = 1080 px, so layers drawn on the same
                                            // canvas size line up.
                                            imageItemLayoutParams.width = (int) (1f * image_width * density_global);
                                            imageItemLayoutParams.height = (int) (1f * image_width * density_global);
                                            newView.findViewById(R.id.imageItem).setLayoutParams(imageItemLayoutParams);

                                            clothesContainer.addView(newView);

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });


                            // The nose is tinted with its own color; without a color the untinted
                            // image stays.
                            bitmapCache.put("nose", loadBitmapFromFile(initialCustomAvatarDataObject.getJSONObject("nose").getString("image")));
                            try {
                                bitmapCache.put("nose", tintBitmap(bitmapCache.get("nose"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("nose").getString("color"))));
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            // Glasses are optional. A description without "glasses" throws inside
                            // this try and nothing is cached, and the UI step then leaves glass2
                            // unchanged because it sets only a non-null glasses bitmap.
                            try {
                                System.out.println("jorvan glass name:"+initialCustomAvatarDataObject.getJSONObject("glasses").getString("image"));
                                bitmapCache.put("glasses", loadBitmapFromFile(initialCustomAvatarDataObject.getJSONObject("glasses").getString("image")));
                                bitmapCache.put("glasses", tintBitmap(bitmapCache.get("glasses"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("glasses").getString("color"))));
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            // The open-lip shadow is not tinted; the cut-out around the lips takes
                            // the face color.
                            bitmapCache.put("openLipCutOutShadow", loadBitmapFromFile(initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_openshadow.png")));
                            bitmapCache.put("openLipCutOut", loadBitmapFromFile(initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_opencutout.png")));
                            try {
                                bitmapCache.put("openLipCutOut", tintBitmap(bitmapCache.get("openLipCutOut"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("face").getString("color"))));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            // The face image itself becomes faceCutOutTop2, tinted with the face
                            // color; its "_shadow" variant goes straight to faceShadow2 below.
                            bitmapCache.put("faceCutOutTop", loadBitmapFromFile(initialCustomAvatarDataObject.getJSONObject("face").getString("image")));
                            try {
                                bitmapCache.put("faceCutOutTop", tintBitmap(bitmapCache.get("faceCutOutTop"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("face").getString("color"))));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            // The face shadow is decoded with loadScaledBitmap on this thread and
                            // set on the UI thread rather than through the cache. Its image is set
                            // in a try of its own, so a missing shadow file still lets the size be
                            // applied.
                            final Bitmap faceShadowBitmap = loadScaledBitmap(initialCustomAvatarDataObject.getJSONObject("face").getString("image").replaceAll(".png", "_shadow.png"));
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        faceShadow2.setImageBitmap(faceShadowBitmap);
                                    }catch (Exception e){
                                        e.printStackTrace();

                                    }
                                    // Same zero-margin, full-square sizing as the extra layers;
                                    // setAvatarLayout2 later copies the faceCutOutTop placement
                                    // onto faceShadow2.
                                    float scaleMultiply = image_width * density_global / 400;
                                    FrameLayout.LayoutParams imageItemLayoutParams = (FrameLayout.LayoutParams) faceShadow2.getLayoutParams();
                                    imageItemLayoutParams.topMargin = (int) (baseSize * (0) / 100 * 0.5f * scaleMultiply);
                                    imageItemLayoutParams.leftMargin = (int) (baseSize * (0) / 100 * 0.5f * scaleMultiply);
                                    imageItemLayoutParams.width = (int) (1f * image_width * density_global);
                                    imageItemLayoutParams.height = (int) (1f * image_width * density_global);
                                    faceShadow2.setLayoutParams(imageItemLayoutParams);
                                }
                            });

                            // The chin and chin shadow are the "_chin" and "_chinshadow" variants
                            // of the face image; only the chin is tinted.
                            bitmapCache.put("chin", loadBitmapFromFile(initialCustomAvatarDataObject.getJSONObject("face").getString("image").replaceAll(".png", "_chin.png")));
                            try {
                                bitmapCache.put("chin", tintBitmap(bitmapCache.get("chin"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("face").getString("color"))));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            bitmapCache.put("chinShadow", loadBitmapFromFile(initialCustomAvatarDataObject.getJSONObject("face").getString("image").replaceAll(".png", "_chinshadow.png")));

                            // The left and right eyes are the "_left" and "_right" variants of the
                            // eye image, each tinted with the eye color.
                            bitmapCache.put("leftEye", loadBitmapFromFile(initialCustomAvatarDataObject.getJSONObject("eye").getString("image").replaceAll(".png", "_left.png")));
                            try {
                                bitmapCache.put("leftEye", tintBitmap(bitmapCache.get("leftEye"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("eye").getString("color"))));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            bitmapCache.put("rightEye", loadBitmapFromFile(initialCustomAvatarDataObject.getJSONObject("eye").getString("image").replaceAll(".png", "_right.png")));
                            try {
                                bitmapCache.put("rightEye", tintBitmap(bitmapCache.get("rightEye"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("eye").getString("color"))));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            // Eye socket variant, untinted.
                            bitmapCache.put("eyeSocket", loadBitmapFromFile(initialCustomAvatarDataObject.getJSONObject("eye").getString("image").replaceAll(".png", "_socket.png")));

                            // Closed eyes come from one shared file tinted with the eye color, so
                            // a blink matches the open eyes.
                            bitmapCache.put("closedEyes", loadBitmapFromFile("Closed eyes.png"));
                            try {
                                bitmapCache.put("closedEyes", tintBitmap(bitmapCache.get("closedEyes"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("eye").getString("color"))));

                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            // The brows are the "_left" and "_right" variants of the eye_brows
                            // image, tinted with the brow color when one is given.
                            bitmapCache.put("leftBrow", loadBitmapFromFile(initialCustomAvatarDataObject.getJSONObject("eye_brows").getString("image").replaceAll(".png", "_left.png")));
                            try {
                                bitmapCache.put("leftBrow", tintBitmap(bitmapCache.get("leftBrow"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("eye_brows").getString("color"))));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            bitmapCache.put("rightBrow", loadBitmapFromFile(initialCustomAvatarDataObject.getJSONObject("eye_brows").getString("image").replaceAll(".png", "_right.png")));
                            try {
                                bitmapCache.put("rightBrow", tintBitmap(bitmapCache.get("rightBrow"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("eye_brows").getString("color"))));
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            // Lip-specific mouth parts if present, otherwise the shared default ones
                            if (imageFileExists(initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_tongue.png"))) {
                                // Only the "_tongue" variant is checked, so the other three
                                // lip-specific files are expected alongside it, and a missing one
                                // loads as null and clears its view. For example, "Lip2.png" uses
                                // "Lip2_tongue.png", "Lip2_bottomteeth.png" and so on.
                                bitmapCache.put("tongue", loadBitmapFromFile(initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_tongue.png")));
                                bitmapCache.put("bottomTeeth", loadBitmapFromFile(initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_bottomteeth.png")));
                                bitmapCache.put("upperteethShadow", loadBitmapFromFile(initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_topteethshadow.png")));
                                bitmapCache.put("topTeeth", loadBitmapFromFile(initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_topteeth.png")));
                            } else {
                                // Shared mouth parts, used when the lips image has no tongue
                                // variant.
                                bitmapCache.put("tongue", loadBitmapFromFile("tongue.png"));
                                bitmapCache.put("bottomTeeth", loadBitmapFromFile("bottomTeeth.png"));
                                bitmapCache.put("upperteethShadow", loadBitmapFromFile("upperteethShadow.png"));
                                bitmapCache.put("topTeeth", loadBitmapFromFile("topTeeth.png"));
                            }

                            bitmapCache.put("openLips", loadBitmapFromFile(initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_open.png")));
                            try {
                                // Open lips take the lips color, else the face color, else a fixed
                                // fallback. In every case the color goes through
                                // adjustColorBrightness with 0.9f before recoloring. An invalid color
                                // string is caught and leaves the uncolored bitmap.
                                if(initialCustomAvatarDataObject.getJSONObject("lips").has("color")) {
                                    bitmapCache.put("openLips", tintBitmap(bitmapCache.get("openLips"), adjustColorBrightness(Color.parseColor(initialCustomAvatarDataObject.getJSONObject("lips").getString("color")), 0.9f)));
                                }else if(initialCustomAvatarDataObject.getJSONObject("face").has("color")) {
                                    bitmapCache.put("openLips", tintBitmap(bitmapCache.get("openLips"), adjustColorBrightness(Color.parseColor(initialCustomAvatarDataObject.getJSONObject("face").getString("color")), 0.9f)));
                                }else {
                                    bitmapCache.put("openLips", tintBitmap(bitmapCache.get("openLips"), adjustColorBrightness(Color.parseColor("#ecac92"), 0.9f)));
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            // Smile layer 1 goes through the cache to smileLips2 and is tinted
                            // with the lips color; layers 2 and 3 are appended to
                            // smileLipsContainer below.
                            bitmapCache.put("smileLips", loadBitmapFromFile(initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_smile_layer1.png")));
                            final Bitmap[] smileLayerBitmaps = new Bitmap[4];
                            for (int layer = 2; layer <= 3; layer++) {
                                smileLayerBitmaps[layer] = loadScaledBitmap(initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_smile_layer" + layer + ".png"));
                            }
                            try {
                                bitmapCache.put("smileLips", tintBitmap(bitmapCache.get("smileLips"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("lips").getString("color"))));
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            // Posted after the clothes runnable and before the final UI step, so
                            // the smile layers exist when smile and neutralSmile scale the
                            // container.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        float scaleMultiply = image_width * density_global / 400;
                                        for (int i = 2; i <= 3; i++) {
                                            View newView = LayoutInflater.from(mActivity).inflate(R.layout.custom_avatar_item1, smileLipsContainer, false);
                                            ((ImageView) newView.findViewById(R.id.imageItem)).setImageBitmap(smileLayerBitmaps[i]);

                                            RelativeLayout.LayoutParams imageItemLayoutParams = (RelativeLayout.LayoutParams) newView.findViewById(R.id.imageItem).getLayoutParams();
                                            imageItemLayoutParams.topMargin = (int) (baseSize * (0) / 100 * 0.5f * scaleMultiply);
                                            imageItemLayoutParams.leftMargin = (int) (baseSize * (0) / 100 * 0.5f * scaleMultiply);
                                            imageItemLayoutParams.width = (int) (1f * image_width * density_global);
                                            imageItemLayoutParams.height = (int) (1f * image_width * density_global);
                                            newView.findViewById(R.id.imageItem).setLayoutParams(imageItemLayoutParams);

                                            smileLipsContainer.addView(newView);

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            // aaLips and extendedChin are the "_aalips" and "_extendedchin"
                            // variants, tinted with the lips and face colors respectively.
                            bitmapCache.put("aaLips", loadBitmapFromFile(initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_aalips" + ".png")));
                            try {
                                bitmapCache.put("aaLips", tintBitmap(bitmapCache.get("aaLips"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("lips").getString("color"))));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            bitmapCache.put("extendedChin", loadBitmapFromFile(initialCustomAvatarDataObject.getJSONObject("face").getString("image").replaceAll(".png", "_extendedchin" + ".png")));
                            try {
                                bitmapCache.put("extendedChin", tintBitmap(bitmapCache.get("extendedChin"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("face").getString("color"))));
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            // Eye white variant, untinted.
                            bitmapCache.put("eyeWhite", loadBitmapFromFile(initialCustomAvatarDataObject.getJSONObject("eye").getString("image").replaceAll(".png", "_eyewhite.png")));

                            // The hair image itself is the foreground hair, tinted with the hair
                            // color.
                            bitmapCache.put("hairForeground", loadBitmapFromFile(initialCustomAvatarDataObject.getJSONObject("hair").getString("image")));
                            try {
                                bitmapCache.put("hairForeground", tintBitmap(bitmapCache.get("hairForeground"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("hair").getString("color"))));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            if (initialCustomAvatarDataObject.getJSONObject("hair").getString("image").contains("front"))
                                bitmapCache.put("hairTop", loadBitmapFromFile(initialCustomAvatarDataObject.getJSONObject("hair").getString("image").replaceAll("front", "top")));
                            // Optional beard; without it the cache has no "beard" key and beard2
                            // receives null.
                            if(initialCustomAvatarDataObject.has("beard")) {
                                bitmapCache.put("beard", loadBitmapFromFile(initialCustomAvatarDataObject.getJSONObject("beard").getString("image")));
                                try {
                                    bitmapCache.put("beard", tintBitmap(bitmapCache.get("beard"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("beard").getString("color"))));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                            if (initialCustomAvatarDataObject.has("accessories")) {
                                // Accessory bitmaps are decoded here, off the UI thread, and keyed
                                // by image name, so two accessories that share a file share one
                                // bitmap. The UI runnable only looks them up.
                                final HashMap<String, Bitmap> accessoryBitmaps = new HashMap<>();
                                Iterator<String> accessoryKeys = initialCustomAvatarDataObject.getJSONObject("accessories").keys();
                                while (accessoryKeys.hasNext()) {
                                    // optJSONObject returns null for a non-object value, so such
                                    // entries are skipped instead of throwing.
                                    JSONObject accessory = initialCustomAvatarDataObject.getJSONObject("accessories").optJSONObject(accessoryKeys.next());
                                    if (accessory != null && accessory.has("image"))
                                        accessoryBitmaps.put(accessory.getString("image"), loadScaledBitmap(accessory.getString("image")));
                                }
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The accessories object is read again on the UI
                                            // thread, where non-object entries are skipped by the
                                            // instanceof check.
                                            JSONObject accObj = initialCustomAvatarDataObject.getJSONObject("accessories");
                                            Iterator<String> myKeys = accObj.keys();
                                            float scaleMultiply = image_width * density_global / 400;
                                            while (myKeys.hasNext()) {
                                                String accName = myKeys.next();
                                                if (accObj.get(accName) instanceof JSONObject) {
                                                    JSONObject accObject = accObj.getJSONObject(accName);
                                                    String accLayer = accObject.getString("layer");
                                                    // An unknown or empty layer name falls through to
                                                    // headContainer. The "layer" key itself is required:
                                                    // a missing one throws and stops the remaining
                                                    // accessories.
                                                    FrameLayout parentFrameLayout = headContainer;
                                                    if (accLayer.equalsIgnoreCase("abovehair")) {
                                                        parentFrameLayout = faceContainer;
                                                    } else if (accLayer.equalsIgnoreCase("aboveneck")) {
                                                        parentFrameLayout = neckContainer;
                                                    } else if (accLayer.equalsIgnoreCase("aboveclothes")) {
                                                        parentFrameLayout = bodyContainer;
                                                    }

                                                    View newView = LayoutInflater.from(mActivity).inflate(R.layout.custom_avatar_item1, parentFrameLayout, false);
                                                    ImageView imgItem = (ImageView) newView.findViewById(R.id.imageItem);
                                                    // A failed decode leaves the map entry null, which
                                                    // gives an empty view.
                                                    imgItem.setImageBitmap(accessoryBitmaps.get(accObject.getString("image")));
                                                    // The optional color is applied as a filter on the
                                                    // view, not through tintBitmap as for the
                                                    // other parts.
                                                    if (accObject.has("color"))
                                                        imgItem.setColorFilter(Color.parseColor(accObject.getString("color")));
                                                    RelativeLayout.LayoutParams imageItemLayoutParams = (RelativeLayout.LayoutParams) newView.findViewById(R.id.imageItem).getLayoutParams();
                                                    imageItemLayoutParams.topMargin = (int) (baseSize * (0) / 100 * 0.5f * scaleMultiply);
                                                    imageItemLayoutParams.leftMargin = (int) (baseSize * (0) / 100 * 0.5f * scaleMultiply);
                                                    imageItemLayoutParams.width = (int) (1f * image_width * density_global);
                                                    imageItemLayoutParams.height = (int) (1f * image_width * density_global);

                                                    // Position and size of the accessory in percent, when the image data provides them
                                                    if (imageDataObject.has("accessories")) {
                                                        // When imageDataObject has an "accessories" group,
                                                        // it must hold an entry named like this accessory,
                                                        // with top, left, width and height. Otherwise
                                                        // getJSONObject throws before addView, and this
                                                        // accessory and the rest are skipped.
                                                        JSONObject accObj1 = imageDataObject.getJSONObject("accessories").getJSONObject(accName);
                                                        // Worked numbers at scaleMultiply 2.7 (image_width
                                                        // 360 dp, density 3): top 30 gives 30 × 800 / 100 =
                                                        // 240, × 0.5 = 120, × 2.7 = 324 px.
                                                        imageItemLayoutParams.topMargin = (int) (accObj1.getDouble("top") * baseSize / 100 * 0.5f * scaleMultiply);
                                                        imageItemLayoutParams.leftMargin = (int) (accObj1.getDouble("left") * baseSize / 100 * 0.5f * scaleMultiply);
                                                        // Width and height are percentages of the avatar
                                                        // square: 10 gives 0.1 × 1080 = 108 px.
                                                        imageItemLayoutParams.width = (int) ((accObj1.getDouble("width") / 100) * image_width * density_global);
                                                        imageItemLayoutParams.height = (int) ((accObj1.getDouble("height") / 100) * image_width * density_global);
                                                    }
                                                    newView.findViewById(R.id.imageItem).setLayoutParams(imageItemLayoutParams);

                                                    parentFrameLayout.addView(newView);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // Runs after both branches and is posted last, so the layer views added above
                    // already exist.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                // onDestroyView may have nulled the cache while loading ran;
                                // returning here keeps the views from reading the released cache.
                                if(bitmapCache == null){
                                    return;
                                }

                                // A key absent from the cache yields null, which clears that
                                // view's image rather than keeping the layout's drawable.
                                hairBG2.setImageBitmap(bitmapCache.get("hairBG"));
                                neck2.setImageBitmap(bitmapCache.get("neck"));
                                eyeSocketWiden2.setImageBitmap(bitmapCache.get("eyeSocketWiden"));
                                wrinkleDisturbed2.setImageBitmap(bitmapCache.get("frown"));
                                kurta2.setImageBitmap(bitmapCache.get("clothes"));
                                nose2.setImageBitmap(bitmapCache.get("nose"));
                                // Glasses are set only when a bitmap exists, so a description
                                // without glasses leaves glass2 as it was.
                                if (bitmapCache.containsKey("glasses") && bitmapCache.get("glasses") != null)
                                    glass2.setImageBitmap(bitmapCache.get("glasses"));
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
                                // hairForeground and hairTop have no 2 suffix but are the avatar-2
                                // hair views bound in onCreateView.
                                hairForeground.setImageBitmap(bitmapCache.get("hairForeground"));
                                hairTop.setImageBitmap(bitmapCache.get("hairTop"));
                                System.out.println("jorvan playButtonEnable1");
                                // The play button is enabled once the images are in place, before
                                // setAvatarLayout2 sizes them.
                                if (activityListener != null) {
                                    activityListener.playButtonEnable(true);
                                }
                            }catch (Exception e){
                                if (CAUtility.isDebugModeOn)
                                    e.printStackTrace();
                            }
                            // new Handler() is created inside a runOnUiThread runnable, so it
                            // posts to the main looper. The one-second delay comes before sizing,
                            // placement and the start of blinking and random movement.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setAvatarLayout2();
                                }
                            },1000L);

                        }
                    });
                }
            }).start();
        }

    }

	/**
	 * Returns the gaze and head offset to neutral. The face group, its container, the chin
	 * container (avatar 2), the hair group and hairBG (avatar 1) animate back to 0, 0. The end
	 * listener then writes zero margins and puts both eyes at their rest margins, and the eyes get
	 * a zero translation so a filled gaze offset is dropped.
	 */
	public void lookCenter(int duration)
	{
		View leftEyeTemp, rightEyeTemp, faceElementsTemp, faceCutOutTopTemp, hairLayersTemp, hairBGTemp; 
		leftEyeTemp = leftEye;
		rightEyeTemp = rightEye;
		faceElementsTemp = faceElements;
		faceCutOutTopTemp = faceCutOutTop;
		hairLayersTemp = hairLayers;
		hairBGTemp = hairBG;
		if(avatarNumber == 2)
		{
			leftEyeTemp = leftEye2;
			rightEyeTemp = rightEye2;
			faceElementsTemp = faceElements2;
			faceCutOutTopTemp = faceContainer2;
			hairLayersTemp = hairLayers2;
			hairBGTemp = hairBG2;
		}
		
		final View leftEyeView, rightEyeView, faceElementsView, faceCutOutTopView, hairLayersView, hairBGView; 
		leftEyeView = leftEyeTemp;
		rightEyeView = rightEyeTemp;
		faceElementsView = faceElementsTemp;
		faceCutOutTopView = faceCutOutTopTemp;
		hairLayersView = hairLayersTemp;
		hairBGView = hairBGTemp;



		faceElementsView.clearAnimation();
		// x and y both go to 0 minus the current position, so a view left at a 15 px margin
		// travels back by 15 px.
		TranslateAnimation faceElementsAnimation = new TranslateAnim(0f, 0f -  faceElementsView.getX(), 0f, 0f -  faceElementsView.getY());
		faceElementsAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

		faceElementsAnimation.setFillAfter(true);
		faceElementsAnimation.setDuration(duration);
		// This one listener finalises every moved view and both eyes.
		faceElementsAnimation.setAnimationListener(new CAAnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {

				faceElementsView.clearAnimation();
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) faceElementsView.getLayoutParams();
				params.leftMargin = 0;
				// rightMargin is zeroed here as well as leftMargin and topMargin.
				params.rightMargin = 0;
				params.topMargin = 0;
				faceElementsView.setLayoutParams(params);

				faceCutOutTopView.clearAnimation();
				FrameLayout.LayoutParams paramsCutOut = (FrameLayout.LayoutParams) faceCutOutTopView.getLayoutParams();
				paramsCutOut.leftMargin = 0;
				paramsCutOut.rightMargin = 0;
				paramsCutOut.topMargin = 0;
				faceCutOutTopView.setLayoutParams(paramsCutOut);

				if(avatarNumber == 2)
				{
					chinContainer2.clearAnimation();
					FrameLayout.LayoutParams chinParams = (FrameLayout.LayoutParams) chinContainer2.getLayoutParams();
					chinParams.leftMargin = 0;
					chinParams.rightMargin = 0;
					chinParams.topMargin = 0;
					chinContainer2.setLayoutParams(chinParams);
				}

				if(avatarNumber == 1) // Only avatar 1 has hairBG
				{

					hairBGView.clearAnimation();
					FrameLayout.LayoutParams paramsHairBG = (FrameLayout.LayoutParams) hairBGView.getLayoutParams();
					paramsHairBG.leftMargin = 0;
					paramsHairBG.rightMargin = 0;
					paramsHairBG.topMargin = 0;
					hairBGView.setLayoutParams(paramsHairBG);
				}

				hairLayersView.clearAnimation();
				FrameLayout.LayoutParams paramsHairLayers = (FrameLayout.LayoutParams) hairLayersView.getLayoutParams();
				paramsHairLayers.leftMargin = 0;
				paramsHairLayers.rightMargin = 0;
				paramsHairLayers.topMargin = 0;
				hairLayersView.setLayoutParams(paramsHairLayers);

				// scaleFactor maps the 400-unit design width to pixels: 360 dp at density 3 gives
				// 2.7.
				float scaleFactor = image_width*density_global/400;
				leftEyeView.clearAnimation();
				FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) leftEyeView.getLayoutParams();
				if(avatarNumber == 1)
				{
					// Avatar-1 rest margins in 400-unit space, e.g. top 154 × 2.7 = 415 px; the
					// look methods shift these by one unit.
					params1.topMargin = (int) (154*scaleFactor);
					params1.leftMargin =  (int) (162*scaleFactor);
				}
				else if(avatarNumber == 2) // Avatar number 2 for left eye
				{
					float eyeX, eyeY;
					// Fallbacks expressed as percentages of baseSize, used when the JSON
					// lacks the eye. After the formula below they come to roughly 316 and 298
					// before halving.
					eyeX = 31600/baseSize;
					// baseSize is an int, so these are integer divisions: 31600 / 800 = 39 and
					// 29800 / 800 = 37, which the formula below turns into 312 and 296 before
					// halving.
					eyeY = 29800/baseSize;
					try {
						eyeX = (float) imageDataObject.getJSONObject("leftEye").getDouble("left");
						eyeY = (float) imageDataObject.getJSONObject("leftEye").getDouble("top");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// With the built-in leftEye values (top 37.25, left 39.5) and scaleFactor 2.7:
					// top 37.25 × 800 / 100 = 298, × 0.5 = 149, × 2.7 = 402 px; left 316, then
					// 158, then 426 px.
					params1.topMargin = (int) (eyeY * baseSize/100f * 0.5f * scaleFactor);
					params1.leftMargin =  (int) (eyeX * baseSize/100f * 0.5f * scaleFactor);
				}
				leftEyeView.setLayoutParams(params1);

				rightEyeView.clearAnimation();
				FrameLayout.LayoutParams paramsRight = (FrameLayout.LayoutParams) rightEyeView.getLayoutParams();
				if(avatarNumber == 1)
				{
					paramsRight.topMargin = (int) (153*scaleFactor);
					paramsRight.leftMargin =  (int) (208.5f*scaleFactor);
				}
				else if(avatarNumber == 2) // Avatar 2
				{
					float eyeX, eyeY;
					// Same integer-division fallbacks for the right eye: 42000 / 800 = 52 and
					// 29500 / 800 = 36.
					eyeX = 42000/baseSize;
					eyeY = 29500/baseSize;
					try {
						eyeX = (float) imageDataObject.getJSONObject("rightEye").getDouble("left");
						eyeY = (float) imageDataObject.getJSONObject("rightEye").getDouble("top");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					paramsRight.topMargin = (int) (eyeY * baseSize/100f * 0.5f * scaleFactor);
					paramsRight.leftMargin =  (int) (eyeX * baseSize/100f * 0.5f * scaleFactor);
				}
				rightEyeView.setLayoutParams(paramsRight);
			}

		});
		faceElementsView.startAnimation(faceElementsAnimation);

		///////////////////////CutOutTop//////////////////////////////////////////////////////
		TranslateAnimation faceCutOutTopAnimation = new TranslateAnim(0f, 0f -  faceCutOutTopView.getX(), 0f, 0f -  faceCutOutTopView.getY());
		faceCutOutTopAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		faceCutOutTopAnimation.setFillAfter(true);
		faceCutOutTopAnimation.setDuration(duration);
		faceCutOutTopView.startAnimation(faceCutOutTopAnimation);

		///////////////////////CHIN CONTAINER//////////////////////////////////////////////////////
		if(avatarNumber == 2) // Only avatar 2 has a separate chin container
		{
			TranslateAnimation translateChinAnim = new TranslateAnim(0f, 0f -  chinContainer2.getX(), 0f, 0f -  chinContainer2.getY());
			translateChinAnim.setInterpolator(new AccelerateDecelerateInterpolator());
			translateChinAnim.setFillAfter(true);
			translateChinAnim.setDuration(duration);
			chinContainer2.startAnimation(translateChinAnim);
		}

		///////////////////////HairLayers//////////////////////////////////////////////////////
		//Animate HairLayers
		TranslateAnimation hairLayersAnimation = new TranslateAnim(0f, 0f -  hairLayersView.getX(), 0f, 0f -  hairLayersView.getY());
		hairLayersAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		hairLayersAnimation.setFillAfter(true);
		hairLayersAnimation.setDuration(duration);
		hairLayersView.startAnimation(hairLayersAnimation);

		///////////////////////HairBG//////////////////////////////////////////////////////
		if(avatarNumber == 1) // Only avatar 1 has hairBG
		{
			TranslateAnimation translateAnimHairBG = new TranslateAnim(0f, 0f -  hairBGView.getX(), 0f, 0f -  hairBGView.getY());
			translateAnimHairBG.setFillAfter(true);
			translateAnimHairBG.setDuration(duration);
			hairBGView.startAnimation(translateAnimHairBG);
		}

		///////////////////////Left Eye//////////////////////////////////////////////////////
		TranslateAnimation faceAnimation = new TranslateAnim(0, 0, 0f, 0f);
		// A translation from 0 to 0 with fill-after replaces any earlier filled eye offset, so the
		// eyes sit on their margins during the move and receive the rest margins at the end.
		faceAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

		faceAnimation.setFillAfter(true);
		faceAnimation.setDuration(duration);
		leftEyeView.startAnimation(faceAnimation);

		///////////////////////Right Eye//////////////////////////////////////////////////////
		TranslateAnimation faceAnimation1 = new TranslateAnim(0, 0, 0f, 0f);
		faceAnimation1.setInterpolator(new AccelerateDecelerateInterpolator());

		faceAnimation1.setFillAfter(true);
		faceAnimation1.setDuration(duration);
		rightEyeView.startAnimation(faceAnimation1);

		rotateFlocks();
	}

	/**
	 * Lowers the face groups by the all-layer offset (5 dp) and the hair group by the hair offset
	 * (4 dp). Both eyes drop an extra eye offset (2 dp) below their rest margins, and for avatar 1
	 * hairBG moves a fixed 5 dp. As in the other look methods, the face group's end listener turns
	 * the filled animations into margins.
	 */
	public void lookDown(int duration)
	{
		View leftEyeTemp, rightEyeTemp, faceElementsTemp, faceCutOutTopTemp, hairLayersTemp, hairBGTemp; 
		leftEyeTemp = leftEye;
		rightEyeTemp = rightEye;
		faceElementsTemp = faceElements;
		faceCutOutTopTemp = faceCutOutTop;
		hairLayersTemp = hairLayers;
		hairBGTemp = hairBG;
		if(avatarNumber == 2)
		{
			leftEyeTemp = leftEye2;
			rightEyeTemp = rightEye2;
			faceElementsTemp = faceElements2;
			faceCutOutTopTemp = faceContainer2;
			hairLayersTemp = hairLayers2;
			hairBGTemp = hairBG2;
		}
		
		final View leftEyeView, rightEyeView, faceElementsView, faceCutOutTopView, hairLayersView, hairBGView; 
		leftEyeView = leftEyeTemp;
		rightEyeView = rightEyeTemp;
		faceElementsView = faceElementsTemp;
		faceCutOutTopView = faceCutOutTopTemp;
		hairLayersView = hairLayersTemp;
		hairBGView = hairBGTemp;

			///////////////////////FaceElements//////////////////////////////////////////////////////
			// Move the AllLayer in y axis
			float allLayerOffset = 5*density_global;
			// Defaults in pixels, e.g. 15 px and 12 px at density 3; the JSON values replace them
			// in order when present.
			float hairLayerOffset = 4*density_global;

			try {
				allLayerOffset = Float.parseFloat(animationDataObject.getJSONObject("lookDown").getString("allLayer_translateY"))*density_global;
				hairLayerOffset = Float.parseFloat(animationDataObject.getJSONObject("lookDown").getString("hairLayer_translateY"))*density_global;
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// Animate face Group 
			faceElementsView.clearAnimation();
			TranslateAnimation faceElementsAnimation = new TranslateAnim(0f, 0f -  faceElementsView.getX(),0f, allLayerOffset - faceElementsView.getY());
			faceElementsAnimation.setFillAfter(true);
			faceElementsAnimation.setDuration(duration);
			
			// Captured by the end listener; these offsets are already in pixels.
			final float finalAllOffset = allLayerOffset;
			final float finalHairOffset = hairLayerOffset;
			faceElementsAnimation.setAnimationListener(new CAAnimationListener() {

				@Override
				public void onAnimationEnd(Animation arg0) {

					faceElementsView.clearAnimation();
					FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) faceElementsView.getLayoutParams();
					params.topMargin = (int) (finalAllOffset);
					params.leftMargin = 0;
					faceElementsView.setLayoutParams(params);
					
					faceCutOutTopView.clearAnimation();
					FrameLayout.LayoutParams paramsCutOut = (FrameLayout.LayoutParams) faceCutOutTopView.getLayoutParams();
					paramsCutOut.topMargin = (int) (finalAllOffset);
					paramsCutOut.leftMargin = 0;
					faceCutOutTopView.setLayoutParams(paramsCutOut);

					if(avatarNumber == 2) // Only set margin if it is avatar 2
					{
						//Adjust for chin
						chinContainer2.clearAnimation();
						FrameLayout.LayoutParams chinParams = (FrameLayout.LayoutParams) chinContainer2.getLayoutParams();
						chinParams.topMargin = (int) (finalAllOffset);
						chinParams.leftMargin = 0;
						chinContainer2.setLayoutParams(chinParams);
					}

					hairLayersView.clearAnimation();
					FrameLayout.LayoutParams paramsHairLayers = (FrameLayout.LayoutParams) hairLayersView.getLayoutParams();
					paramsHairLayers.topMargin = (int) (finalHairOffset);
					paramsHairLayers.leftMargin = 0;
					hairLayersView.setLayoutParams(paramsHairLayers);

					if(avatarNumber == 1) // Adjust HairBG
					{
						hairBGView.clearAnimation();
						FrameLayout.LayoutParams paramsHairBG = (FrameLayout.LayoutParams) hairBGView.getLayoutParams();
						paramsHairBG.topMargin = (int) (5*density_global);
						paramsHairBG.leftMargin = 0;
						hairBGView.setLayoutParams(paramsHairBG);
					}

					// 400 is the design width of the avatar-1 eye coordinates.
					float scaleFactor = image_width*density_global/400;
					leftEyeView.clearAnimation();
					FrameLayout.LayoutParams paramsLeft = (FrameLayout.LayoutParams) leftEyeView.getLayoutParams();
					if(avatarNumber == 1)
					{
						// Avatar-1 eyes move down one unit from their lookCenter margins (154 to
						// 155 for the left, 153 to 154 for the right).
						paramsLeft.topMargin = (int) (155*scaleFactor);
						paramsLeft.leftMargin =  (int) (162*scaleFactor);
					}
					else if(avatarNumber == 2) // Avatar 2
					{
						float eyeX, eyeY;
						eyeX = 31600/baseSize;
						eyeY = 29800/baseSize;
						// The eye's extra drop is read again here because the listener runs later
						// and cannot see the values read further down for the animations.
						float avatar2EyeOffset = 2*density_global;
						try {
							avatar2EyeOffset = Float.parseFloat(animationDataObject.getJSONObject("lookDown").getString("leftEyeLayer_translateY"))*density_global;
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						try {
							eyeX = (float) imageDataObject.getJSONObject("leftEye").getDouble("left");
							eyeY = (float) imageDataObject.getJSONObject("leftEye").getDouble("top");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// The drop is added inside the product, so it is halved and scaled like
						// the percentage: 2 dp at density 3 is 6 px, and (298 + 6) × 0.5 × 2.7 =
						// 410 px, against 402 px at rest.
						paramsLeft.topMargin = (int) ((eyeY * baseSize/100f + avatar2EyeOffset) * 0.5f * scaleFactor);
						paramsLeft.leftMargin =  (int) (eyeX * baseSize/100f * 0.5f * scaleFactor);
					}
					leftEyeView.setLayoutParams(paramsLeft);

					rightEyeView.clearAnimation();
					FrameLayout.LayoutParams paramsRight = (FrameLayout.LayoutParams) rightEyeView.getLayoutParams();
					if(avatarNumber == 1)
					{
						paramsRight.topMargin = (int) (154*scaleFactor);
						paramsRight.leftMargin =  (int) (208.5f*scaleFactor);
					}
					else if(avatarNumber == 2)
					{
						float eyeX, eyeY;
						eyeX = 42000/baseSize;
						eyeY = 29500/baseSize;
						float avatar2EyeOffset = 2*density_global;
						try {
							avatar2EyeOffset = Float.parseFloat(animationDataObject.getJSONObject("lookDown").getString("rightEyeLayer_translateY"))*density_global;
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						try {
							eyeX = (float) imageDataObject.getJSONObject("rightEye").getDouble("left");
							eyeY = (float) imageDataObject.getJSONObject("rightEye").getDouble("top");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						paramsRight.topMargin = (int) ((eyeY * baseSize/100f + avatar2EyeOffset) * 0.5f * scaleFactor);
						paramsRight.leftMargin =  (int) (eyeX * baseSize/100f * 0.5f * scaleFactor);
					}
					rightEyeView.setLayoutParams(paramsRight);

				}

			});
			faceElementsView.startAnimation(faceElementsAnimation);

			///////////////////////CutOutTop//////////////////////////////////////////////////////
			TranslateAnimation faceCutOutTopAnimation = new TranslateAnim(0f, 0f -  faceCutOutTopView.getX(), 0f, allLayerOffset - faceCutOutTopView.getY());
			faceCutOutTopAnimation.setFillAfter(true);
			faceCutOutTopAnimation.setDuration(duration);
			faceCutOutTopView.startAnimation(faceCutOutTopAnimation);

			///////////////////////CHIN CONTAINER//////////////////////////////////////////////////////
			if(avatarNumber == 2)
			{
				TranslateAnimation chinAnimation = new TranslateAnim(0f, 0f -  chinContainer2.getX(), 0f, allLayerOffset - chinContainer2.getY());
				chinAnimation.setFillAfter(true);
				chinAnimation.setDuration(duration);
				chinContainer2.startAnimation(chinAnimation);
			}

			///////////////////////HairLayers//////////////////////////////////////////////////////
			//Animate HairLayers
			TranslateAnimation hairAnimation = new TranslateAnim(0f, 0f -  hairLayersView.getX(), 0f, hairLayerOffset  - hairLayersView.getY());
			hairAnimation.setFillAfter(true);
			hairAnimation.setDuration(duration);
			hairLayersView.startAnimation(hairAnimation);

			///////////////////////HairBG//////////////////////////////////////////////////////

		if(avatarNumber == 1)// Only Change HairBG in image1
		{
			// Avatar-1 hairBG goes to a fixed 5 dp, matching the margin its listener sets.
			TranslateAnimation hairAnimationBG = new TranslateAnim(0f, 0f -  hairBGView.getX(), 0f, 5*density_global  - hairBGView.getY());
			hairAnimationBG.setFillAfter(true);
			hairAnimationBG.setDuration(duration);
			hairBGView.startAnimation(hairAnimationBG);
		}

			///////////////////////LeftEye//////////////////////////////////////////////////////
			// Eye Pupils
			float avatar2EyeOffset = 2*density_global;
			// Read again for the eye animations, which move each eye from 0 to this y offset and
			// hold it with fill-after until the listener replaces the fill with margins.
			float avatar2EyeOffsetRight = 2*density_global;
			try {
				avatar2EyeOffset = Float.parseFloat(animationDataObject.getJSONObject("lookDown").getString("leftEyeLayer_translateY"))*density_global;
				avatar2EyeOffsetRight = Float.parseFloat(animationDataObject.getJSONObject("lookDown").getString("rightEyeLayer_translateY"))*density_global;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			TranslateAnimation faceAnimation = new TranslateAnim(0, 0, 0f, avatar2EyeOffset );
			faceAnimation.setFillAfter(true);
			faceAnimation.setDuration(duration);
			leftEyeView.startAnimation(faceAnimation);

			///////////////////////Right Eye//////////////////////////////////////////////////////
			TranslateAnimation faceAnimation1 = new TranslateAnim(0f, 0f, 0f, avatar2EyeOffsetRight  );
			faceAnimation1.setFillAfter(true);
			faceAnimation1.setDuration(duration);
			rightEyeView.startAnimation(faceAnimation1);

		rotateFlocks();
	}

    /**
     * Shifts the face groups left by the all-layer x offset (-5 dp), the hair group and avatar-1
     * hairBG by the hair offset (-4 dp), and the eyes by the eye offset (-2 dp). The y targets are
     * 0, so a raised or lowered pose is undone at the same time.
     */
    public void lookLeft(int duration){
        // The ternaries pick the avatar-2 views for avatarNumber 2 and the avatar-1 views for any
        // other value.
        final View faceLayer = (avatarNumber == 2) ? faceElements2 : faceElements;
        final View cutOutLayer = (avatarNumber == 2) ? faceContainer2 : faceCutOutTop;
        final View hairLayer = (avatarNumber == 2) ? hairLayers2 : hairLayers;
        final View leftEyeLayer = (avatarNumber == 2) ? leftEye2 : leftEye;
        final View rightEyeLayer = (avatarNumber == 2) ? rightEye2 : rightEye;
        final View hairBackLayer = (avatarNumber == 2) ? hairBG2 : hairBG;
        // Pixel defaults, e.g. -15 px and -12 px at density 3.
        float common_moving_value1 = -5 * density_global;
        float common_moving_value2 = -4 * density_global;
        try {
            float value = Float.parseFloat(animationDataObject.getJSONObject("lookLeft").getString("allLayer_translateX"));
            common_moving_value1 = value * density_global;
            value = Float.parseFloat(animationDataObject.getJSONObject("lookLeft").getString("hairLayer_translateX"));
            common_moving_value2 = value * density_global;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final float common_moving_value_for_all_layer = common_moving_value1;
        final float common_moving_value_for_hair_layer = common_moving_value2;
        faceLayer.clearAnimation();
        // x travels to the offset minus getX(), and y to 0 minus getY().
        TranslateAnimation anim = new TranslateAnim(0, common_moving_value_for_all_layer - faceLayer.getX(), 0, 0 - faceLayer.getY());
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setFillAfter(true);
        anim.setDuration(duration);
        anim.setAnimationListener(new CAAnimationListener(){
            @Override
            public void onAnimationEnd(Animation animation) {
                faceLayer.clearAnimation();
                // Margins replace the fills: leftMargin takes the offset and topMargin returns to
                // 0.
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

                // For avatar 1 the hair background ends at the hair offset here; lookRight uses a
                // fixed 4 dp instead.
                if(avatarNumber == 1) {
                    hairBackLayer.clearAnimation();
                    FrameLayout.LayoutParams backHairParams = (FrameLayout.LayoutParams) hairBackLayer.getLayoutParams();
                    backHairParams.leftMargin = (int) common_moving_value_for_hair_layer;
                    backHairParams.topMargin = 0;
                    hairBackLayer.setLayoutParams(backHairParams);
                }

                // viewScale is 2.7 for a 360 dp square at density 3.
                float viewScale = image_width * density_global / 400f;

                leftEyeLayer.clearAnimation();
                FrameLayout.LayoutParams leftEyeParams = (FrameLayout.LayoutParams)leftEyeLayer.getLayoutParams();
                if(avatarNumber == 1) {
                    leftEyeParams.topMargin = (int) (154 * viewScale);
                    // Avatar-1 eyes move one unit left of their lookCenter margins (162 to 161,
                    // 208.5 to 207.5).
                    leftEyeParams.leftMargin = (int) (161 * viewScale);
                }else if(avatarNumber == 2){
                    // Integer fallbacks: 31400 / 800 = 39 and 29800 / 800 = 37.
                    float max_margin_from_top = 31400 / baseSize;
                    float max_margin_from_left = 29800 / baseSize;
                    float moving = -2f * density_global;
                    try {
                        float value = Float.parseFloat(animationDataObject.getJSONObject("lookLeft").getString("leftEyeLayer_translateX"));
                        moving = value * density_global;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    float imgScale = 0.5f;
                    try{
                        // max_margin_from_top receives the eye's "left" value and
                        // max_margin_from_left its "top" value. Below, the first feeds leftMargin
                        // and the second topMargin, so each JSON axis ends up in the matching
                        // margin.
                        max_margin_from_top = ((float)imageDataObject.getJSONObject("leftEye").getDouble("left"));
                        max_margin_from_left = ((float)imageDataObject.getJSONObject("leftEye").getDouble("top"));
                    }catch(JSONException ex){ex.printStackTrace();}
                    // For avatar 2, an eye margin is 0.5 × (percent × baseSize / 100) ×
                    // viewScale. For example, top 30, size 800 and viewScale 1 give a topMargin of
                    // 120. In leftMargin, moving sits inside the same product, so a moving of -4
                    // px adds -2 px at viewScale 1.
                    leftEyeParams.topMargin =  (int)(imgScale * (max_margin_from_left * baseSize/100f) * viewScale);
                    // With the built-in left 39.5 and the default -6 px at viewScale 2.7: 0.5 ×
                    // (-6 + 316) × 2.7 = 418.5, stored as 418, eight pixels left of the 426 px
                    // rest margin.
                    leftEyeParams.leftMargin = (int)(imgScale * (moving + max_margin_from_top * baseSize/100f) * viewScale);
                }
                leftEyeLayer.setLayoutParams(leftEyeParams);

                rightEyeLayer.clearAnimation();
                FrameLayout.LayoutParams rightEyeParams = (FrameLayout.LayoutParams)rightEyeLayer.getLayoutParams();
                if(avatarNumber == 1) {
                    rightEyeParams.topMargin = (int) (153 * viewScale);
                    rightEyeParams.leftMargin = (int) (207.5f * viewScale);

                }else if(avatarNumber == 2){
                    float max_margin_from_top = 41800/ baseSize;
                    float max_margin_from_left = 29500/ baseSize;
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
                    rightEyeParams.topMargin =  (int)(imgScale2 * (max_margin_from_left * baseSize/100f) * viewScale);
                    // Right eye with the built-in left 52.5, moving -6 px and viewScale 2.7: 0.5 ×
                    // (-6 + 420) × 2.7 = 558.9, stored as 558.
                    rightEyeParams.leftMargin = (int)(imgScale2 * (moving + max_margin_from_top * baseSize/100f) * viewScale);
                }
                rightEyeLayer.setLayoutParams(rightEyeParams);
            }
        });
        faceLayer.startAnimation(anim);

        // The container and the chin move with the face group; the face group's listener clears
        // their fills.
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

        // The eye shifts are read again for the animations and give the same values the listener
        // reads.
        float lefteye_moving = -2f * density_global;
        float righteye_moving = -2f * density_global;
        try {
            float value = Float.parseFloat(animationDataObject.getJSONObject("lookLeft").getString("leftEyeLayer_translateX"));
            lefteye_moving = value * density_global;
            value = Float.parseFloat(animationDataObject.getJSONObject("lookLeft").getString("rightEyeLayer_translateX"));
            righteye_moving = value * density_global;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // x ends at the eye shift and y stays 0; fill-after holds the offset until the listener
        // converts it to margins.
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
     * Mirror of lookLeft with positive defaults of 5, 4 and 2 dp, moving the groups and the eyes
     * to the right.
     */
    public void lookRight(int duration){
        final View faceLayer = (avatarNumber == 2) ? faceElements2 : faceElements;
        final View cutOutLayer = (avatarNumber == 2) ? faceContainer2 : faceCutOutTop;
        final View hairLayer = (avatarNumber == 2) ? hairLayers2 : hairLayers;
        final View leftEyeLayer = (avatarNumber == 2) ? leftEye2 : leftEye;
        final View rightEyeLayer = (avatarNumber == 2) ? rightEye2 : rightEye;
        final View hairBackLayer = (avatarNumber == 2) ? hairBG2 : hairBG;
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
                    // Avatar-1 hairBG ends at a fixed 4 dp here rather than at the hair offset.
                    backHairParams.leftMargin = (int) (4*density_global);
                    backHairParams.topMargin = 0;
                    hairBackLayer.setLayoutParams(backHairParams);
                }

                float viewScale = image_width * density_global / 400f;

                leftEyeLayer.clearAnimation();
                FrameLayout.LayoutParams leftEyeParams = (FrameLayout.LayoutParams)leftEyeLayer.getLayoutParams();
                if(avatarNumber == 1) {
                    leftEyeParams.topMargin = (int) (154*viewScale);
                    // Avatar-1 eyes move one unit right of their lookCenter margins.
                    leftEyeParams.leftMargin = (int) (163*viewScale);
                }else if(avatarNumber == 2){
                    float max_margin_from_top = 31600/baseSize;
                    float max_margin_from_left = 29800/baseSize;
                    // The default eye shift of 2 dp is 6 px at density 3, which adds about 8 px to
                    // the left margin: 0.5 × (6 + 316) × 2.7 = 434 against 426.
                    float moving = 2f * density_global;
                    try {
                        moving = Float.parseFloat(animationDataObject.getJSONObject("lookRight").getString("leftEyeLayer_translateX")) * density_global;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    float imgScale = 0.5f;
                    try{
                        max_margin_from_top = ((float)imageDataObject.getJSONObject("leftEye").getDouble("left"));
                        max_margin_from_left = ((float)imageDataObject.getJSONObject("leftEye").getDouble("top"));
                    }catch(JSONException ex){ex.printStackTrace();}
                    leftEyeParams.topMargin =  (int)(imgScale * (max_margin_from_left * baseSize/100f) * viewScale);
                    leftEyeParams.leftMargin = (int)(imgScale * (moving + max_margin_from_top * baseSize/100f) * viewScale);
                }
                leftEyeLayer.setLayoutParams(leftEyeParams);

                rightEyeLayer.clearAnimation();
                FrameLayout.LayoutParams rightEyeParams = (FrameLayout.LayoutParams)rightEyeLayer.getLayoutParams();
                if(avatarNumber == 1) {
                    rightEyeParams.topMargin = (int) (154*viewScale);
                    rightEyeParams.leftMargin = (int) (209.5f*viewScale);
                }else if(avatarNumber == 2){
                    float max_margin_from_top = 41800/baseSize;
                    float max_margin_from_left = 29500/baseSize;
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
                    rightEyeParams.topMargin =  (int)(imgScale2 * (max_margin_from_left * baseSize/100f) * viewScale);
                    rightEyeParams.leftMargin = (int)(imgScale2 * (moving + max_margin_from_top * baseSize/100f) * viewScale);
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

    /**
     * Raises the face groups by the all-layer offset (-5 dp), the hair group by the hair offset
     * (-4 dp) and the eyes by an eye offset. Avatar-1 hairBG animates to -5 dp and ends at a -2 dp
     * margin. The eye offset defaults to -2 dp here, while the built-in definition sets -1.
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
        // Pixel defaults. The eye defaults are replaced further down, in a separate lookup made
        // after the group animations start.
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
        final TranslateAnimation translateAnimation = new TranslateAnim(0, 0 - view.getX(), 0, allLayerY - view.getY());
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(time);
        final float finalAllLayerY1 = allLayerY;
        final float finalHairLayerY1 = hairLayerY;
        translateAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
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

                // The same design-width ratio as viewScale elsewhere: 2.7 for 360 dp at density 3.
                float scale = (image_width * density_global) / 400;
                leftEyeeView.clearAnimation();
                FrameLayout.LayoutParams leftEyeViewLayoutParams = (FrameLayout.LayoutParams) leftEyeeView.getLayoutParams();
                if (avatarNumber == 1) {
                    // Avatar-1 eyes move up one unit from their lookCenter margins (154 to 153,
                    // 153 to 152).
                    leftEyeViewLayoutParams.topMargin = (int) (153 * scale);
                    leftEyeViewLayoutParams.leftMargin = (int) (162 * scale);
                } else if (avatarNumber == 2) {
                    float left = 31600 / baseSize;
                    float top = 29800 / baseSize;
                    float finalLeftEyeLayerY1 = -2 * density_global;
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
                    // With the built-in -1 dp at density 3: 0.5 × (-3 + 298) × 2.7 = 398 px, four
                    // pixels above the 402 px rest margin.
                    leftEyeViewLayoutParams.topMargin = (int) (0.5f * (finalLeftEyeLayerY1 + ((top * baseSize) / 100)) * scale);
                    leftEyeViewLayoutParams.leftMargin = (int) (0.5f * ((left * baseSize) / 100) * scale);
                }
                leftEyeeView.setLayoutParams(leftEyeViewLayoutParams);

                rightEyeView.clearAnimation();
                FrameLayout.LayoutParams rightEyeViewLayoutParams = (FrameLayout.LayoutParams) rightEyeView.getLayoutParams();
                if (avatarNumber == 1) {
                    rightEyeViewLayoutParams.topMargin = (int) (152 * scale);
                    rightEyeViewLayoutParams.leftMargin = (int) (208.5f * scale);
                } else if (avatarNumber == 2) {
                    float left = 42000 / baseSize;
                    float top = 29500 / baseSize;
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
                    rightEyeViewLayoutParams.topMargin = (int) (0.5f * (finalRightEyeLayerY1 + ((top * baseSize) / 100)) * scale);
                    rightEyeViewLayoutParams.leftMargin = (int) (0.5f * ((left * baseSize) / 100) * scale);
                }
                rightEyeView.setLayoutParams(rightEyeViewLayoutParams);
            }
        });
        view.startAnimation(translateAnimation);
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

        final TranslateAnimation translateAnimation1 = new TranslateAnim(0, 0-hairLayer.getX(), 0, hairLayerY - hairLayer.getY());
        translateAnimation1.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation1.setFillAfter(true);
        translateAnimation1.setDuration(time);
        hairLayer.startAnimation(translateAnimation1);
        if(avatarNumber == 1) {
            final TranslateAnimation translateAnimationbg = new TranslateAnim(0, 0 - hairBackgroundView.getX(), 0, (-5 * density_global) - hairBackgroundView.getY());
            translateAnimationbg.setFillAfter(true);
            translateAnimationbg.setDuration(time);
            hairBackgroundView.startAnimation(translateAnimationbg);
        }
        // Second read of the eye offsets, for the animations. A section lacking one key keeps the
        // -2 dp default for that key and for the keys after it.
        try {
            JSONObject lookUpDataObject = animationDataObject.getJSONObject("lookUp");
            leftEyeLayerY = density_global * Float.parseFloat(lookUpDataObject.getString("leftEyeLayer_translateY"));
            rightEyeLayerY = density_global * Float.parseFloat(lookUpDataObject.getString("rightEyeLayer_translateY"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The eyes animate in y only, from 0 to the offset.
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

    /**
     * Hides the bottom teeth of the active avatar. shapeAA and shapeU call it from their UI
     * runnables, where runOnUiThread runs it at once, after showAssestsOnOpenLips has shown the
     * teeth.
     */
    public void lowerdownLowerTeeth(){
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

    /**
     * Shows the closed, slightly narrowed smile used between sounds. It clears the other shapes,
     * shows and scales the smile layer, then hides the open lips together with the teeth and
     * tongue.
     */
    public void neutralSmile(){

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view, smile;
                view = openLips;
                smile = smileLips;
                if(avatarNumber ==2 ){
                    view = openLips2;smile = smileLips2;
                    // Without braces only the next line is conditional. The open-lips target
                    // becomes openLipContainer only when dataLoaded is true, while the smile
                    // target becomes smileLipsContainer for avatar 2 in both cases.
                    if(dataLoaded)
                        view = openLipContainer;
                    smile = smileLipsContainer;
                }

                clearMouthShapes();
                smile.setVisibility(View.VISIBLE);
                // Defaults scale the smile to 0.9 in x and 1.05 in y.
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
                // View pivots are in pixels, so a fraction such as 0.5 puts the pivot near the
                // view's top-left corner, and scaling shrinks toward that corner. For avatar 2,
                // the translations below shift the scaled view by size × (1 − scale) × pivot to
                // centre it again. Width 1080, scale 0.9 and pivot 0.5 give a 54 px shift.
                smile.setPivotX(scalePivotX);
                smile.setPivotY(scalePivotY);
                smile.setScaleX(scaleX);
                smile.setScaleY(scaleY);
                // Avatar 1 gets only a tiny fixed x nudge and no scale compensation.
                if(avatarNumber == 1) {
                    smile.setTranslationX(0.05f * density_global);
                }else if(avatarNumber == 2){
                    smile.setTranslationX(smile.getWidth() * (1-scaleX) * scalePivotX);
                    smile.setTranslationY(smile.getHeight() * (1-scaleY) * scalePivotY);
                }
                // clearAnimation drops any filled animation on the open lips before they are
                // hidden, and the teeth and tongue are hidden with them.
                view.clearAnimation();
                view.setVisibility(View.GONE);
                hideAssestsOnOpenLips();
            }
        });
    }

    /**
     * Shows the bottom teeth again after lowerdownLowerTeeth has hidden them.
     */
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

    /**
     * Shows the top teeth again after raiseUpperTeeth has hidden them.
     */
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

    /**
     * The cast fails quietly for an activity that does not implement ActivityListener, leaving
     * activityListener null; loadAvatarLayout checks for that.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try{
            this.activityListener = (ActivityListener) activity;
        } catch (ClassCastException e){
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts lip sync for expression and phone index startFrom. It sets the neutral smile, clears
     * leftover "isCompleted" flags in that bit's expression entries, resets timeCounter and
     * restarts intervalTimer with a new LipSyncTask every 20 ms. An out-of-range index only skips
     * the flag clearing; the timer still starts.
     */
    public void onAudioPlaying(int startFrom) {
        System.out.println("rotation value"+ density_global);
        neutralSmile();
        try {
            JSONArray mappingArray = expressionMappings.getJSONArray(startFrom);
            // remove deletes only the flag key from each entry object; the array keeps its length
            // and order.
            for(int i = mappingArray.length()-1;i>=0;i--){

                if(mappingArray.getJSONObject(i).has("isCompleted")){
                    mappingArray.getJSONObject(i).remove("isCompleted");
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }
        timeCounter = 0;
        // Cancelling first keeps a single lip-sync task running when audio restarts.
        if(intervalTimer!=null)
            intervalTimer.cancel();
        intervalTimer = new Timer();
        LipSyncTask lipSyncTask = new LipSyncTask(this,startFrom);
        intervalTimer.schedule(lipSyncTask, 0, 20);
    }

    public FrameLayout aboveNeckContainer;

    /**
     * Builds the fragment in this order: built-in definitions, arguments and conversation, the
     * package avatar.json, screen measurements, caricature mode and background, fallback mappings,
     * view binding and, for avatarIndex 0, image loading. container is dereferenced for inflation,
     * so the fragment must be added into a container view.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_conversation_avatar, container, false);


        mActivity = getActivity();
        try {
            // Built-in definition in effect until something later replaces it. "images" gives each
            // part's file and its top, left, width and height in percent of the avatar square;
            // "animation" gives per-gesture offsets, scales and pivots as strings.
            extraDataObject = new JSONObject("{ \"images\": { \"hairBG\": { \"image\": \"avatar2_hair_background.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"neck\": { \"image\": \"avatar2_neck_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"eyeSocketWiden\": { \"image\": \"avatar2_eye_socket_widen.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"frown\": { \"image\": \"avatar2_frown.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"kurta\": { \"image\": \"avatar2_kurta.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"nose\": { \"image\": \"avatar2_nose.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"openLipCutOutShadow\": { \"image\": \"avatar2_openlips_cutout_inner_shadow.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"openLipCutOut\": { \"image\": \"avatar2_skin_around_lipstemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"faceCutOutTop\": { \"image\": \"avatar2_facecutout_base_copy_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"chin\": { \"image\": \"avatar2_normal_chin_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"chinShadow\": { \"image\": \"avatar2_chin_shadow_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"leftEye\": { \"image\": \"avatar2_eyeballtemp.png\", \"top\": 37.25, \"left\": 39.5, \"width\": 2.875, \"height\": 2.875 }, \"rightEye\": { \"image\": \"avatar2_eyeballtemp.png\", \"top\": 36.875, \"left\": 52.5, \"width\": 2.875, \"height\": 2.875 }, \"eyeSocket\": { \"image\": \"avatar2_eye_socket.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"closedEyes\": { \"image\": \"avatar2_closed_eyes.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"leftBrow\": { \"image\": \"avatar2_leftbrowtemp.png\", \"top\": 33, \"left\": 35, \"width\": 11.5, \"height\": 4.25 }, \"rightBrow\": { \"image\": \"avatar2_rightbrowtemp.png\", \"top\": 32.5, \"left\": 49.375, \"width\": 11.5, \"height\": 4.875 }, \"tongue\": { \"image\": \"avatar2_tonguetemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"bottomTeeth\": { \"image\": \"avatar2_bottom_teeth.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"upperteethShadow\": { \"image\": \"avatar2_top_teeth_shadow.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"topTeeth\": { \"image\": \"avatar2_top_teeth.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"openLips\": { \"image\": \"avatar2_open_lips.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"smileLips\": { \"image\": \"avatar2_smile_lips.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"aaLips\": { \"image\": \"avatar2_aa_lips.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"extendedChin\": { \"image\": \"avatar2_aa_chin_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"eyeWhite\": { \"image\": \"avatar2_eye_white.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"hairForeground\": { \"image\": \"avatar2_hair_foreground_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 } }, \"animation\": { \"shapeAA\": { \"scale\": { \"x\": \"1\", \"y\": \".8\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" }, \"extendedChin\": { \"x\": \"0\", \"y\": \"2\" } }, \"shapeA\": { \"scale\": { \"x\": \"1\", \"y\": \".8\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" } }, \"shapeE\": { \"scale\": { \"x\": \"1.05\", \"y\": \".7\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" } }, \"shapeI\": { \"scale\": { \"x\": \"1.05\", \"y\": \".7\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" } }, \"shapeIY\": { \"scale\": { \"x\": \"1.05\", \"y\": \".75\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" } }, \"shapeO\": { \"scale\": { \"x\": \".75\", \"y\": \"1\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" }, \"extendedChin\": { \"x\": \"0\", \"y\": \"1\" } }, \"shapeU\": { \"scale\": { \"x\": \".75\", \"y\": \".9\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" }, \"extendedChin\": { \"x\": \"0\", \"y\": \"0\" } }, \"smile\": { \"scale\": { \"x\": \"1\", \"y\": \"1\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" } }, \"neutralSmile\": { \"scale\": { \"x\": \".9\", \"y\": \"1.05\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" } }, \"leftBrow\": { \"rotate\": { \"x\": \"1\", \"y\": \".5\", \"degree\": \"7\" } }, \"rightBrow\": { \"rotate\": { \"x\": \"0\", \"y\": \".5\", \"degree\": \"-7\" } }, \"emphasis\": { \"leftBrow\": { \"rotate\": { \"x\": \"0\", \"y\": \".5\", \"degree\": \"-2\" } }, \"rightBrow\": { \"rotate\": { \"x\": \"1\", \"y\": \".5\", \"degree\": \"2\" } } }, \"rotateLeft\": { \"allLayer_degree\": \"-3\", \"hairLayer_degree\": \"-1.5\" }, \"rotateRight\": { \"allLayer_degree\": \"3\", \"hairLayer_degree\": \"1.5\" }, \"lookLeft\": { \"allLayer_translateX\": \"-5\", \"hairLayer_translateX\": \"-4\", \"leftEyeLayer_translateX\": \"-2\", \"rightEyeLayer_translateX\": \"-2\" }, \"lookRight\": { \"allLayer_translateX\": \"5\", \"hairLayer_translateX\": \"4\", \"leftEyeLayer_translateX\": \"2\", \"rightEyeLayer_translateX\": \"2\" }, \"lookDown\": { \"allLayer_translateY\": \"5\", \"hairLayer_translateY\": \"4\", \"leftEyeLayer_translateY\": \"2\", \"rightEyeLayer_translateY\": \"2\" }, \"lookUp\": { \"allLayer_translateY\": \"-5\", \"hairLayer_translateY\": \"-4\", \"leftEyeLayer_translateY\": \"-1\", \"rightEyeLayer_translateY\": \"-1\" }, \"faceDown\": { \"allLayer_translateY\": \"5\", \"hairLayer_translateY\": \"4\" }, \"faceUp\": { \"allLayer_translateY\": \"-5\", \"hairLayer_translateY\": \"-4\" } } }");
            // Fallback used when a caricature entry lacks "images" or "animation". It differs from
            // the first definition in eye and brow placement, pivots and chin offsets.
            defaultAvatarDataObject = new JSONObject("{ \"images\": {  \"hairBG\": { \"image\": \"avatar2_hair_background.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"neck\": { \"image\": \"avatar2_neck_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"eyeSocketWiden\": { \"image\": \"avatar2_eye_socket_widen.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"frown\": { \"image\": \"avatar2_frown.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"kurta\": { \"image\": \"avatar2_kurta.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"nose\": { \"image\": \"avatar2_nose.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"openLipCutOutShadow\": { \"image\": \"avatar2_openlips_cutout_inner_shadow.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"openLipCutOut\": { \"image\": \"avatar2_skin_around_lipstemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"faceCutOutTop\": { \"image\": \"avatar2_facecutout_base_copy_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"chin\": { \"image\": \"avatar2_normal_chin_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"chinShadow\": { \"image\": \"avatar2_chin_shadow_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"leftEye\": { \"image\": \"avatar2_eyeballtemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"rightEye\": { \"image\": \"avatar2_eyeballtemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"eyeSocket\": { \"image\": \"avatar2_eye_socket.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"closedEyes\": { \"image\": \"avatar2_closed_eyes.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"leftBrow\": { \"image\": \"avatar2_leftbrowtemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"rightBrow\": { \"image\": \"avatar2_rightbrowtemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"tongue\": { \"image\": \"avatar2_tonguetemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"bottomTeeth\": { \"image\": \"avatar2_bottom_teeth.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"upperteethShadow\": { \"image\": \"avatar2_top_teeth_shadow.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"topTeeth\": { \"image\": \"avatar2_top_teeth.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"openLips\": { \"image\": \"avatar2_open_lips.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"smileLips\": { \"image\": \"avatar2_smile_lips.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"aaLips\": { \"image\": \"avatar2_aa_lips.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"extendedChin\": { \"image\": \"avatar2_aa_chin_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"eyeWhite\": { \"image\": \"avatar2_eye_white.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"hairForeground\": { \"image\": \"avatar2_hair_foreground_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 } }, \"animation\": { \"shapeAA\": { \"scale\": { \"x\": \"1\", \"y\": \".8\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" }, \"extendedChin\": { \"x\": \"0\", \"y\": \"4\" } }, \"shapeA\": { \"scale\": { \"x\": \"1\", \"y\": \".8\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" } }, \"shapeE\": { \"scale\": { \"x\": \"1.05\", \"y\": \".7\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" } }, \"shapeI\": { \"scale\": { \"x\": \"1.05\", \"y\": \".7\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" } }, \"shapeIY\": { \"scale\": { \"x\": \"1.05\", \"y\": \".75\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" } }, \"shapeO\": { \"scale\": { \"x\": \".75\", \"y\": \"1\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" }, \"extendedChin\": { \"x\": \"0\", \"y\": \"3\" } }, \"shapeU\": { \"scale\": { \"x\": \".75\", \"y\": \".9\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" }, \"extendedChin\": { \"x\": \"0\", \"y\": \"2\" } }, \"smile\": { \"scale\": { \"x\": \"1\", \"y\": \"1\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" } }, \"neutralSmile\": { \"scale\": { \"x\": \".9\", \"y\": \"1.05\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" } }, \"leftBrow\": { \"rotate\": { \"x\": \".47\", \"y\": \".47\", \"degree\": \"7\" } }, \"rightBrow\": { \"rotate\": { \"x\": \".53\", \"y\": \".47\", \"degree\": \"-7\" } }, \"emphasis\": { \"leftBrow\": { \"rotate\": { \"x\": \"0\", \"y\": \".5\", \"degree\": \"-2\" } }, \"rightBrow\": { \"rotate\": { \"x\": \"1\", \"y\": \".5\", \"degree\": \"2\" } } }, \"rotateLeft\": { \"allLayer_degree\": \"-3\", \"hairLayer_degree\": \"-1.5\" }, \"rotateRight\": { \"allLayer_degree\": \"3\", \"hairLayer_degree\": \"1.5\" }, \"lookLeft\": { \"allLayer_translateX\": \"-5\", \"hairLayer_translateX\": \"-4\", \"leftEyeLayer_translateX\": \"-2\", \"rightEyeLayer_translateX\": \"-2\" }, \"lookRight\": { \"allLayer_translateX\": \"5\", \"hairLayer_translateX\": \"4\", \"leftEyeLayer_translateX\": \"2\", \"rightEyeLayer_translateX\": \"2\" }, \"lookDown\": { \"allLayer_translateY\": \"5\", \"hairLayer_translateY\": \"4\", \"leftEyeLayer_translateY\": \"2\", \"rightEyeLayer_translateY\": \"2\" }, \"lookUp\": { \"allLayer_translateY\": \"-5\", \"hairLayer_translateY\": \"-4\", \"leftEyeLayer_translateY\": \"-2\", \"rightEyeLayer_translateY\": \"-2\" }, \"faceDown\": { \"allLayer_translateY\": \"5\", \"hairLayer_translateY\": \"4\" }, \"faceUp\": { \"allLayer_translateY\": \"-5\", \"hairLayer_translateY\": \"-4\" } } }");
            imageDataObject = extraDataObject.getJSONObject("images");
            animationDataObject = extraDataObject.getJSONObject("animation");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Part descriptions for the custom branch of loadAvatarLayout: a male default, a
            // female default and a library of named presets. Each part has an "image" file name
            // and an optional "color".
            blinkDataObject = new JSONObject("{\"face\":{\"image\":\"Face Shape 1.png\",\"color\":\"#ecac92\",\"show_title\":\"face\"},\"hair\":{\"image\":\"Hair 2.png\",\"show_title\":\"hair\",\"color\":\"#000000\"},\"eye\":{\"image\":\"Eye balls.png\",\"color\":\"#000000\",\"show_title\":\"eye\"},\"eye_brows\":{\"image\":\"Eye Brow 1.png\",\"show_title\":\"eye\"},\"lips\":{\"image\":\"Lip1.png\",\"show_title\":\"lips\"},\"nose\":{\"image\":\"Nose1.png\",\"show_title\":\"nose\"},\"gender\":\"male\",\"age\":36.7,\"clothes\":{\"image\":\"Cloth2.png\",\"show_title\":\"clothes\"},\"image\":\"https://storage.example/app/UserData/avatar_reference_image/USER0001.jpeg\"}");
            defaultFemaleAvatarObject = new JSONObject("{\"gender\":\"female\",\"face\":{\"image\":\"Face Shape 3.png\",\"color\":\"#ecac92\",\"show_title\":\"face\"},\"hair\":{\"image\":\"6_front.png\",\"show_title\":\"hair\"},\"eye\":{\"image\":\"Eye balls.png\",\"color\":\"#000000\",\"show_title\":\"eye\"},\"eye_brows\":{\"image\":\"Eye Brow 4.png\",\"show_title\":\"eye_brows\"},\"lips\":{\"image\":\"Lip1.png\",\"show_title\":\"lips\"},\"nose\":{\"image\":\"Nose1.png\",\"show_title\":\"nose\"},\"clothes\":{\"image\":\"Cloth7.png\",\"show_title\":\"clothes\",\"color\":\"#f3805f\"}}");
            avatarPresetLibrary = new JSONObject("{ \"avatar_f_school\": { \"face\": { \"image\": \"Face Shape 3.png\", \"show_title\": \"face\" }, \"hair\": { \"image\": \"2_front.png\", \"show_title\": \"hair\", \"color\": \"#000000\" }, \"eye\": { \"image\": \"Eye balls.png\", \"color\": \"#000000\", \"show_title\": \"eye\" }, \"eye_brows\": { \"image\": \"Eye Brow 4.png\", \"show_title\": \"eye\" }, \"lips\": { \"image\": \"Lip1.png\", \"show_title\": \"lips\" }, \"nose\": { \"image\": \"Nose1.png\", \"show_title\": \"nose\" }, \"glasses\": { \"image\": \"Specs2.png\", \"show_title\": \"glasses\" }, \"gender\": \"female\", \"age\": 27.2, \"clothes\": { \"image\": \"Cloth4.png\", \"show_title\": \"clothes\" }, \"image\": \"https://storage.example/app/UserData/avatar_reference_image/USER0002.jpeg\" }, \"avatar_f_college\": { \"gender\": \"female\", \"face\": { \"image\": \"Face Shape 3.png\", \"show_title\": \"face\" }, \"hair\": { \"image\": \"1_front.png\", \"show_title\": \"hair\", \"color\": \"#000000\" }, \"eye\": { \"image\": \"Eye balls.png\", \"color\": \"#000000\", \"show_title\": \"eye\" }, \"eye_brows\": { \"image\": \"Eye Brow 4.png\", \"show_title\": \"eye_brows\" }, \"lips\": { \"image\": \"Lip1.png\", \"show_title\": \"lips\", \"color\": \"#a62745\" }, \"nose\": { \"image\": \"Nose1.png\", \"show_title\": \"nose\" }, \"clothes\": { \"image\": \"Cloth6.png\", \"show_title\": \"clothes\" }, \"image\": \"https://storage.example/app/UserData/avatar_reference_image/USER0002.jpeg\", \"age\": 27 }, \"avatar_f_working\": { \"gender\": \"female\", \"face\": { \"image\": \"Face Shape 3.png\", \"show_title\": \"face\" }, \"hair\": { \"image\": \"10_front.png\", \"show_title\": \"hair\", \"color\": \"#000000\" }, \"eye\": { \"image\": \"Eye balls.png\", \"color\": \"#000000\", \"show_title\": \"eye\" }, \"eye_brows\": { \"image\": \"Eye Brow 4.png\", \"show_title\": \"eye_brows\" }, \"lips\": { \"image\": \"Lip1.png\", \"show_title\": \"lips\", \"color\": \"#781831\" }, \"nose\": { \"image\": \"Nose1.png\", \"show_title\": \"nose\" }, \"glasses\": { \"image\": \"Specs2.png\", \"show_title\": \"glasses\" }, \"clothes\": { \"image\": \"Cloth8.png\", \"show_title\": \"clothes\" }, \"image\": \"https://storage.example/app/UserData/avatar_reference_image/USER0002.jpeg\", \"age\": 27 }, \"avatar_f_housewife\": { \"gender\": \"female\", \"face\": { \"image\": \"Face Shape 3.png\", \"show_title\": \"face\" }, \"hair\": { \"image\": \"5_front.png\", \"show_title\": \"hair\", \"color\": \"#000000\" }, \"eye\": { \"image\": \"Eye balls.png\", \"color\": \"#000000\", \"show_title\": \"eye\" }, \"eye_brows\": { \"image\": \"Eye Brow 4.png\", \"show_title\": \"eye_brows\" }, \"lips\": { \"image\": \"Lip1.png\", \"show_title\": \"lips\", \"color\": \"#bd634a\" }, \"nose\": { \"image\": \"Nose1.png\", \"show_title\": \"nose\" }, \"clothes\": { \"image\": \"Cloth7.png\", \"show_title\": \"clothes\" }, \"image\": \"https://storage.example/app/UserData/avatar_reference_image/USER0002.jpeg\", \"age\": 27, \"accessories\": { \"bindi\": { \"image\": \"Bindi.png\", \"layer\": \"aboveface\", \"show_title\": \"bindi\" } } }, \"avatar_f_retired\": { \"gender\": \"female\", \"face\": { \"image\": \"Face Shape 3.png\", \"show_title\": \"face\" }, \"hair\": { \"image\": \"6_front.png\", \"show_title\": \"hair\", \"color\": \"#90a4ae\" }, \"eye\": { \"image\": \"Eye balls.png\", \"color\": \"#000000\", \"show_title\": \"eye\" }, \"eye_brows\": { \"image\": \"Eye Brow 4.png\", \"show_title\": \"eye_brows\" }, \"lips\": { \"image\": \"Lip1.png\", \"show_title\": \"lips\", \"color\": \"#bd634a\" }, \"nose\": { \"image\": \"Nose1.png\", \"show_title\": \"nose\" }, \"glasses\": { \"image\": \"Specs2.png\", \"show_title\": \"glasses\" }, \"clothes\": { \"image\": \"Cloth7.png\", \"show_title\": \"clothes\" }, \"image\": \"https://storage.example/app/UserData/avatar_reference_image/USER0002.jpeg\", \"age\": 27 }, \"avatar_m_school\": { \"gender\": \"male\", \"face\": { \"image\": \"Face Shape 1.png\", \"show_title\": \"face\" }, \"hair\": { \"image\": \"Hair 2.png\", \"show_title\": \"hair\" }, \"eye\": { \"image\": \"Eye balls.png\", \"color\": \"#000000\", \"show_title\": \"eye\" }, \"eye_brows\": { \"image\": \"Eye Brow 1.png\", \"show_title\": \"eye_brows\" }, \"lips\": { \"image\": \"Lip2.png\", \"show_title\": \"lips\", \"color\": \"#1A000000\" }, \"nose\": { \"image\": \"Nose8.png\", \"show_title\": \"nose\" }, \"clothes\": { \"image\": \"Cloth7.png\", \"show_title\": \"clothes\" }, \"image\": \"https://storage.example/app/UserData/avatar_reference_image/USER0002.jpeg\", \"age\": 27 }, \"avatar_m_college\": { \"gender\": \"male\", \"face\": { \"image\": \"Face Shape 3.png\", \"show_title\": \"face\" }, \"hair\": { \"image\": \"Hair 4.png\", \"show_title\": \"hair\" }, \"eye\": { \"image\": \"Eye balls.png\", \"color\": \"#000000\", \"show_title\": \"eye\" }, \"eye_brows\": { \"image\": \"Eye Brow 1.png\", \"show_title\": \"eye_brows\" }, \"lips\": { \"image\": \"Lip2.png\", \"show_title\": \"lips\", \"color\": \"#1A000000\" }, \"nose\": { \"image\": \"Nose8.png\", \"show_title\": \"nose\" }, \"beard\": { \"image\": \"Beard12.png\", \"show_title\": \"beard\" }, \"glasses\": { \"image\": \"Specs4.png\", \"show_title\": \"glasses\" }, \"clothes\": { \"image\": \"Cloth2.png\", \"show_title\": \"clothes\" }, \"image\": \"https://storage.example/app/UserData/avatar_reference_image/USER0002.jpeg\", \"age\": 27 }, \"avatar_m_working\": { \"gender\": \"male\", \"face\": { \"image\": \"Face Shape 2.png\", \"show_title\": \"face\" }, \"hair\": { \"image\": \"Hair 2.png\", \"show_title\": \"hair\" }, \"eye\": { \"image\": \"Eye balls.png\", \"color\": \"#000000\", \"show_title\": \"eye\" }, \"eye_brows\": { \"image\": \"Eye Brow 1.png\", \"show_title\": \"eye_brows\" }, \"lips\": { \"image\": \"Lip2.png\", \"show_title\": \"lips\", \"color\": \"#1A000000\" }, \"nose\": { \"image\": \"Nose8.png\", \"show_title\": \"nose\" }, \"clothes\": { \"image\": \"Cloth1.png\", \"show_title\": \"clothes\" }, \"image\": \"https://storage.example/app/UserData/avatar_reference_image/USER0002.jpeg\", \"age\": 27 }, \"avatar_m_retired\": { \"gender\": \"male\", \"face\": { \"image\": \"Face Shape 2.png\", \"show_title\": \"face\" }, \"hair\": { \"image\": \"Hair 12.png\", \"show_title\": \"hair\", \"color\": \"#90a4ae\" }, \"eye\": { \"image\": \"Eye balls.png\", \"color\": \"#000000\", \"show_title\": \"eye\" }, \"eye_brows\": { \"image\": \"Eye Brow 1.png\", \"show_title\": \"eye_brows\" }, \"lips\": { \"image\": \"Lip2.png\", \"show_title\": \"lips\", \"color\": \"#1A000000\" }, \"nose\": { \"image\": \"Nose8.png\", \"show_title\": \"nose\" }, \"beard\": { \"image\": \"Beard3.png\", \"show_title\": \"beard\", \"color\": \"#90a4ae\" }, \"clothes\": { \"image\": \"Cloth4.png\", \"show_title\": \"clothes\" }, \"glasses\": { \"image\": \"Specs3.png\", \"show_title\": \"glasses\" }, \"image\": \"https://storage.example/app/UserData/avatar_reference_image/USER0002.jpeg\", \"age\": 27 } }");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Arguments: "index" selects the avatar slot, "path" and "avatarPackage" locate the
            // package folder, "defaultJson" forces the built-in definition below, and
            // "conversation" carries the dialogue data.
            if (bundle.containsKey("index")) {
                avatarIndex = bundle.getInt("index");
            }
            appFolderPath = bundle.getString("path", appFolderPath);
            avatarFolderName = bundle.getString("avatarPackage", avatarFolderName);
            if (bundle.containsKey("defaultJson")) {
                // Only the presence of "defaultJson" matters; its value is not read, and this
                // built-in string replaces both extraDataObject and defaultAvatarDataObject.
                avatarName = "{\"images\":{\"hairBG\":{\"image\":\"avatar2_hair_background.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"neck\":{\"image\":\"avatar2_neck_new.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"eyeSocketWiden\":{\"image\":\"avatar2_eye_socket_widen.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"frown\":{\"image\":\"avatar2_frown.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"kurta\":{\"image\":\"avatar2_kurta.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"nose\":{\"image\":\"avatar2_nose.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"openLipCutOutShadow\":{\"image\":\"avatar2_openlips_cutout_inner_shadow.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"openLipCutOut\":{\"image\":\"avatar2_skin_around_lipstemp.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"faceCutOutTop\":{\"image\":\"avatar2_facecutout_base_copy_new.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"chin\":{\"image\":\"avatar2_normal_chin_new.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"chinShadow\":{\"image\":\"avatar2_chin_shadow_new.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"leftEye\":{\"image\":\"avatar2_eyeballtemp.png\",\"top\":37.25,\"left\":34.25,\"width\":3.75,\"height\":3.75},\"rightEye\":{\"image\":\"avatar2_eyeballtemp.png\",\"top\":36.12,\"left\":51.62,\"width\":3.75,\"height\":3.75},\"eyeSocket\":{\"image\":\"avatar2_eye_socket.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"closedEyes\":{\"image\":\"avatar2_closed_eyes.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"leftBrow\":{\"image\":\"avatar2_leftbrowtemp.png\",\"top\":29.87,\"left\":29.25,\"width\":13.75,\"height\":10},\"rightBrow\":{\"image\":\"avatar2_rightbrowtemp.png\",\"top\":27.62,\"left\":43.75,\"width\":18.75,\"height\":10},\"tongue\":{\"image\":\"avatar2_tonguetemp.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"bottomTeeth\":{\"image\":\"avatar2_bottom_teeth.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"upperteethShadow\":{\"image\":\"avatar2_top_teeth_shadow.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"topTeeth\":{\"image\":\"avatar2_top_teeth.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"openLips\":{\"image\":\"avatar2_open_lips.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"smileLips\":{\"image\":\"avatar2_smile_lips.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"aaLips\":{\"image\":\"avatar2_aa_lips.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"extendedChin\":{\"image\":\"avatar2_aa_chin_new.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"eyeWhite\":{\"image\":\"avatar2_eye_white.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"hairForeground\":{\"image\":\"avatar2_hair_foreground_new.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100}},\"animation\":{\"shapeAA\":{\"scale\":{\"x\":\"1\",\"y\":\"1\"},\"scale_pivot\":{\"x\":\".5\",\"y\":\".5\"},\"extendedChin\":{\"x\":\"0\",\"y\":\"2\"}},\"shapeA\":{\"scale\":{\"x\":\"1\",\"y\":\".8\"},\"scale_pivot\":{\"x\":\".5\",\"y\":\".5\"}},\"shapeE\":{\"scale\":{\"x\":\"1.05\",\"y\":\".75\"},\"scale_pivot\":{\"x\":\".5\",\"y\":\".5\"}},\"shapeI\":{\"scale\":{\"x\":\"1.05\",\"y\":\".7\"},\"scale_pivot\":{\"x\":\".5\",\"y\":\".5\"}},\"shapeIY\":{\"scale\":{\"x\":\"1.05\",\"y\":\".75\"},\"scale_pivot\":{\"x\":\".5\",\"y\":\".5\"}},\"shapeO\":{\"scale\":{\"x\":\".85\",\"y\":\"1\"},\"scale_pivot\":{\"x\":\".5\",\"y\":\".5\"},\"extendedChin\":{\"x\":\"0\",\"y\":\"1\"}},\"shapeU\":{\"scale\":{\"x\":\".85\",\"y\":\"1\"},\"scale_pivot\":{\"x\":\".5\",\"y\":\".5\"},\"extendedChin\":{\"x\":\"0\",\"y\":\"0\"}},\"smile\":{\"scale\":{\"x\":\"1\",\"y\":\"1\"},\"scale_pivot\":{\"x\":\".5\",\"y\":\".5\"}},\"neutralSmile\":{\"scale\":{\"x\":\".9\",\"y\":\"1.05\"},\"scale_pivot\":{\"x\":\".5\",\"y\":\".5\"}},\"leftBrow\":{\"rotate\":{\"x\":\"1\",\"y\":\".5\",\"degree\":\"7\"}},\"rightBrow\":{\"rotate\":{\"x\":\"0\",\"y\":\".5\",\"degree\":\"-7\"}},\"emphasis\":{\"leftBrow\":{\"rotate\":{\"x\":\"0\",\"y\":\".5\",\"degree\":\"-2\"}},\"rightBrow\":{\"rotate\":{\"x\":\"1\",\"y\":\".5\",\"degree\":\"2\"}}},\"rotateLeft\":{\"allLayer_degree\":\"-3\",\"hairLayer_degree\":\"-1.5\"},\"rotateRight\":{\"allLayer_degree\":\"3\",\"hairLayer_degree\":\"1.5\"},\"lookLeft\":{\"allLayer_translateX\":\"-5\",\"hairLayer_translateX\":\"-4\",\"leftEyeLayer_translateX\":\"-2\",\"rightEyeLayer_translateX\":\"-2\"},\"lookRight\":{\"allLayer_translateX\":\"5\",\"hairLayer_translateX\":\"4\",\"leftEyeLayer_translateX\":\"2\",\"rightEyeLayer_translateX\":\"2\"},\"lookDown\":{\"allLayer_translateY\":\"5\",\"hairLayer_translateY\":\"4\",\"leftEyeLayer_translateY\":\"2\",\"rightEyeLayer_translateY\":\"2\"},\"lookUp\":{\"allLayer_translateY\":\"-5\",\"hairLayer_translateY\":\"-4\",\"leftEyeLayer_translateY\":\"-1\",\"rightEyeLayer_translateY\":\"-1\"},\"faceDown\":{\"allLayer_translateY\":\"5\",\"hairLayer_translateY\":\"4\"},\"faceUp\":{\"allLayer_translateY\":\"-5\",\"hairLayer_translateY\":\"-4\"}}}";
                try {
                    extraDataObject = new JSONObject(avatarName);
                    defaultAvatarDataObject = new JSONObject(avatarName);
                    imageDataObject = extraDataObject.getJSONObject("images");
                    animationDataObject = extraDataObject.getJSONObject("animation");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            // The conversation is read only for these activity types, with the same handling in
            // both branches. For avatarIndex 0 or 1, the code below reads avatarData without null
            // checks, so it needs "conversation" in the arguments.
            if (mActivity instanceof ConversationGameAvatarNew || mActivity instanceof CALesson) {
                if (bundle != null) {
                    if (bundle.containsKey("conversation")) {
                        avatarData = new JSONObject(bundle.getString("conversation"));
                        // optString gives an empty string when "avatar" is absent.
                        avatarFolderName = avatarData.optString("avatar");
                        if (avatarData != null) {
                            // Empty arrays are set first, so a failed parse below leaves empty
                            // mappings rather than null, and the built-in fallback mappings
                            // further down are then not used.
                            phoneMappings = new JSONArray();
                            expressionMappings = new JSONArray();
                            if (avatarIndex == 0) {
                                // For index 0 both Friend arrays are parsed unconditionally. A
                                // missing key yields "" from optString, JSONArray rejects it, and
                                // the Throwable catch ends this block.
                                phoneMappings = new JSONArray(avatarData.optString("FriendPhoneMappings"));
                                expressionMappings = new JSONArray(avatarData.optString("FriendExpressionMappings"));
                                if (avatarData.has("avatar")) {
                                    avatarFolderName = avatarData.optString("avatar");
                                }
                            } else if (avatarIndex == 1) {
                                // For index 1 each array is parsed only when present, so a missing
                                // one stays empty.
                                if (avatarData.has("MyPhoneMappings")) {
                                    phoneMappings = new JSONArray(avatarData.optString("MyPhoneMappings"));
                                }
                                if (avatarData.has("MyExpressionMappings")) {
                                    expressionMappings = new JSONArray(avatarData.optString("MyExpressionMappings"));
                                }
                                if (avatarData.has("my_avatar_data")) {
                                    avatarFolderName = avatarData.optString("my_avatar_data");
                                }

                            }
                        }
                    }
                }
            } else if (mActivity instanceof ConversationVideoGame) {
                if (bundle != null) {
                    if (bundle.containsKey("conversation")) {
                        avatarData = new JSONObject(bundle.getString("conversation"));
                        avatarFolderName = avatarData.optString("avatar");
                        if (avatarData != null) {
                            phoneMappings = new JSONArray();
                            expressionMappings = new JSONArray();
                            if (avatarIndex == 0) {
                                phoneMappings = new JSONArray(avatarData.optString("FriendPhoneMappings"));
                                expressionMappings = new JSONArray(avatarData.optString("FriendExpressionMappings"));
                                if (avatarData.has("avatar")) {
                                    avatarFolderName = avatarData.optString("avatar");
                                }
                            } else if (avatarIndex == 1) {
                                if (avatarData.has("MyPhoneMappings")) {
                                    phoneMappings = new JSONArray(avatarData.optString("MyPhoneMappings"));
                                }
                                if (avatarData.has("MyExpressionMappings")) {
                                    expressionMappings = new JSONArray(avatarData.optString("MyExpressionMappings"));
                                }
                                if (avatarData.has("my_avatar_data")) {
                                    avatarFolderName = avatarData.optString("my_avatar_data");
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        System.out.println("avatarlog avatarPackage:" + avatarIndex + "/" + avatarFolderName);
        try {
            // Avatar package definition stored on the device overrides the built-in data
            extraDataObject = new JSONObject(CAUtility.readFile(mActivity.getFilesDir() + appFolderPath + avatarFolderName + "/avatar.json"));
            // A package avatar.json replaces the current definition. A missing file is caught and
            // keeps the earlier one. A file without "animation" leaves only the images section
            // replaced when the exception is caught.
            imageDataObject = extraDataObject.getJSONObject("images");
            animationDataObject = extraDataObject.getJSONObject("animation");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        replayButton = (TextView) rootView.findViewById(R.id.replayButton);
        avatarSpeakingText = (TextView) rootView.findViewById(R.id.avatarSpeakingText);
        outerCont = (RelativeLayout) rootView.findViewById(R.id.avatarOuterContainer);
        // Hidden until setAvatarLayout2 has sized and placed the layers.
        outerCont.setVisibility(View.INVISIBLE);

        View bg = rootView.findViewById(R.id.avatarBG);
        bg.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        int avatarLayout = R.layout.conv_avatar2;

        View view;
        // conv_avatar2 is the only avatar layout inflated, so the view lookups below target its
        // ids; it is attached to outerCont explicitly after inflation.
        view = LayoutInflater.from(mActivity).inflate(avatarLayout, outerCont, false);
        outerCont.addView(view);


        // density_global has to be set before any pixel arithmetic; later steps in this method use
        // it.
        density_global = getResources().getDisplayMetrics().density;

        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Full display size in pixels from the window's default display, converted to dp by
        // dividing by density.
        float height = outMetrics.heightPixels;
        float width = outMetrics.widthPixels;
        dpHeight_global = height / density_global;
        dpWidth_global = width / density_global;
        // The avatar square is the smaller of the screen width and half the height. 1080 × 2160 px
        // at density 3 gives min(360, 360) = 360 dp, while 1080 × 1920 gives min(360, 320) = 320
        // dp.
        image_width = Math.min(dpWidth_global, dpHeight_global / 2);
        if (avatarIndex == 0) {
            // A friend of type "2" is a caricature. dataLoaded becomes true and the definition
            // comes from the "avatar" JSON string, with defaultAvatarDataObject supplying a
            // section it lacks, or both sections when "avatar" is absent.
            if (avatarData.has("friend_avatar_type")) {
                try {
                    if (avatarData.getString("friend_avatar_type").equalsIgnoreCase("2")) {
                        dataLoaded = true;
                        if (avatarData.has("avatar")) {
                            // The "avatar" string is parsed again for each check. An invalid
                            // string throws JSONException, which leaves the earlier definition in
                            // place with dataLoaded already true.
                            if (new JSONObject(avatarData.getString("avatar")).has("images")) {
                                imageDataObject = new JSONObject(avatarData.getString("avatar")).getJSONObject("images");
                            } else {
                                imageDataObject = defaultAvatarDataObject.getJSONObject("images");
                            }
                            if (new JSONObject(avatarData.getString("avatar")).has("animation")) {
                                animationDataObject = new JSONObject(avatarData.getString("avatar")).getJSONObject("animation");
                            } else {
                                animationDataObject = defaultAvatarDataObject.getJSONObject("animation");
                            }
                        } else {
                            imageDataObject = defaultAvatarDataObject.getJSONObject("images");
                            animationDataObject = defaultAvatarDataObject.getJSONObject("animation");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                // Background type "2" loads "background" from imagesFolderPath as a square the
                // width of the screen; a missing file leaves null, which clears the background
                // image.
                if (avatarData.has("background_type") && avatarData.getString("background_type").equalsIgnoreCase("2")) {
                    Bitmap bgBitmap = null;
                    int size = (int) (dpWidth_global * density_global);
                    try {
                        bgBitmap = CAUtility.getBitmap(mActivity.getFilesDir() + imagesFolderPath + avatarData.getString("background") + ".png", null, size, size);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    ((ImageView) rootView.findViewById(R.id.avatarBG)).setImageBitmap(bgBitmap);
                    // background_blur is an integer in dp: "10" at density 3 gives a blur radius
                    // of 30. A failure, such as a null bitmap, is caught and keeps the unblurred
                    // image.
                    if (avatarData.has("background_blur")) {
                        try {
                            ((ImageView) rootView.findViewById(R.id.avatarBG)).setImageBitmap(
                                    CAUtility.fastblur(bgBitmap, 1.0f, (int) (Integer.parseInt(avatarData.getString("background_blur")) * density_global))
                            );
                        } catch (Throwable e) {
                            if (CAUtility.isDebugModeOn) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (avatarIndex == 1) {
            // For index 1 the caricature mode is on unless "my_avatar_type" exists and differs
            // from "2": an absent key gives true and "1" gives false.
            dataLoaded = true;
            if (avatarData.has("my_avatar_type")) {
                try {
                    dataLoaded = avatarData.getString("my_avatar_type").equalsIgnoreCase("2");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (dataLoaded) {
                try {
                    if (avatarData.has("my_avatar_data")) {
                        if (new JSONObject(avatarData.getString("my_avatar_data")).has("images")) {
                            imageDataObject = new JSONObject(avatarData.getString("my_avatar_data")).getJSONObject("images");
                        } else {
                            imageDataObject = defaultAvatarDataObject.getJSONObject("images");
                        }
                        if (new JSONObject(avatarData.getString("my_avatar_data")).has("animation")) {
                            animationDataObject = new JSONObject(avatarData.getString("my_avatar_data")).getJSONObject("animation");
                        } else {
                            animationDataObject = defaultAvatarDataObject.getJSONObject("animation");
                        }
                    } else {
                        imageDataObject = defaultAvatarDataObject.getJSONObject("images");
                        animationDataObject = defaultAvatarDataObject.getJSONObject("animation");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Bitmap bgBitmap = null;
            try {
                // The video game activity loads a background whenever "background_type" exists,
                // while other hosts need type "2". "my_background" is tried first, with
                // "background" as the fallback.
                if (avatarData.has("background_type") && (avatarData.getString("background_type").equalsIgnoreCase("2") || mActivity instanceof ConversationVideoGame)) {
                    System.out.println("avatarlog background:" + avatarData.getString("background"));
                    int size = (int) (dpWidth_global * density_global);
                    try {
                        bgBitmap = CAUtility.getBitmap(mActivity.getFilesDir() + imagesFolderPath + avatarData.getString("my_background") + ".png", null, size, size);
                    } catch (Exception e) {
                        // Fall back to the shared background when no own background is available
                        try {
                            bgBitmap = CAUtility.getBitmap(mActivity.getFilesDir() + imagesFolderPath + avatarData.getString("background") + ".png", null, size, size);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        e.printStackTrace();
                    }
                    ((ImageView) rootView.findViewById(R.id.avatarBG)).setImageBitmap(bgBitmap);
                }
                System.out.println("avatarlog backgroundBitmap:" + bgBitmap + "/" + avatarData.has("background_type"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        System.out.println("avatarlog isCarecature:" + avatarIndex + "/" + dataLoaded);

        System.out.println("avatarlog imageDataObject:" + imageDataObject.toString());
        System.out.println("avatarlog animationDataObject:" + animationDataObject.toString());
        try {

            // Mouth settings per phone code; setAvatarLayout2 attaches the matching object to each
            // phone mapping entry.
            customData = new JSONObject("{ \"AA\":{\"mouthShape\":\"AA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"AE\":{\"mouthShape\":\"E\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"AH\":{\"mouthShape\":\"A\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"AO\":{\"mouthShape\":\"O\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"EH\":{\"mouthShape\":\"E\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"ER\":{\"mouthShape\":\"A\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"EY\":{\"mouthShape\":\"E\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"IH\":{\"mouthShape\":\"I\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"IY\":{\"mouthShape\":\"IY\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"OW\":{\"mouthShape\":\"O\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"UH\":{\"mouthShape\":\"O\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"UV\":{\"mouthShape\":\"O\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"B\":{\"mouthShape\":\"NEUTRAL\",\"upperTeeth\":\"NA\",\"lowerTeeth\":\"NA\",\"tongue\":\"NA\"},\"CH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"Forward\"},\"D\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"DH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"DX\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"F\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"backward\"},\"G\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"HH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"JH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"K\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"L\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Forward\"},\"M\":{\"mouthShape\":\"NEUTRAL\",\"upperTeeth\":\"NA\",\"lowerTeeth\":\"NA\",\"tongue\":\"NA\"},\"N\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Forward\"},\"NG\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Forward\"},\"P\":{\"mouthShape\":\"NEUTRAL\",\"upperTeeth\":\"NA\",\"lowerTeeth\":\"NA\",\"tongue\":\"NA\"},\"R\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"S\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"Forward\"},\"SH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"backward\"},\"T\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"backward\"},\"TH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"Forward\"},\"V\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"W\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"Y\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"Z\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"forward\"},\"ZH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"backward\"} }");
            // Fallbacks apply only while the arrays are still null, that is, when the conversation
            // block did not reach its empty-array assignments.
            if (phoneMappings == null) {
                phoneMappings = new JSONArray("[[{\"start\":\"400\",\"phone\":\"HH\"},{\"start\":\"523\",\"phone\":\"AY\"},{\"start\":\"780\",\"phone\":\"AY\"},{\"start\":\"1080\",\"phone\":\"AE\"},{\"start\":\"1232\",\"phone\":\"M\"},{\"start\":\"1320\",\"phone\":\"R\"},{\"start\":\"1401\",\"phone\":\"EY\"},{\"start\":\"1563\",\"phone\":\"K\"},{\"start\":\"1644\",\"phone\":\"HH\"},{\"start\":\"1725\",\"phone\":\"AA\"}],[{\"start\":\"590\",\"phone\":\"M\"},{\"start\":\"643\",\"phone\":\"EY\"},{\"start\":\"760\",\"phone\":\"AY\"},{\"start\":\"810\",\"phone\":\"N\"},{\"start\":\"860\",\"phone\":\"OW\"},{\"start\":\"970\",\"phone\":\"Y\"},{\"start\":\"1047\",\"phone\":\"UH\"},{\"start\":\"1201\",\"phone\":\"R\"},{\"start\":\"1290\",\"phone\":\"N\"},{\"start\":\"1360\",\"phone\":\"EY\"},{\"start\":\"1500\",\"phone\":\"M\"},{\"start\":\"1580\",\"phone\":\"P\"},{\"start\":\"1682\",\"phone\":\"L\"},{\"start\":\"1784\",\"phone\":\"IY\"},{\"start\":\"1988\",\"phone\":\"Z\"}],[{\"start\":\"420\",\"phone\":\"N\"},{\"start\":\"505\",\"phone\":\"AY\"},{\"start\":\"675\",\"phone\":\"S\"},{\"start\":\"770\",\"phone\":\"T\"},{\"start\":\"816\",\"phone\":\"UW\"},{\"start\":\"920\",\"phone\":\"M\"},{\"start\":\"990\",\"phone\":\"IY\"},{\"start\":\"1130\",\"phone\":\"T\"},{\"start\":\"1210\",\"phone\":\"Y\"},{\"start\":\"1256\",\"phone\":\"UW\"},{\"start\":\"1360\",\"phone\":\"R\"},{\"start\":\"1440\",\"phone\":\"AA\"},{\"start\":\"1600\",\"phone\":\"V\"},{\"start\":\"1680\",\"phone\":\"IY\"}],[{\"start\":\"360\",\"phone\":\"ER\"},{\"start\":\"400\",\"phone\":\"Y\"},{\"start\":\"436\",\"phone\":\"UW\"},{\"start\":\"520\",\"phone\":\"F\"},{\"start\":\"580\",\"phone\":\"R\"},{\"start\":\"640\",\"phone\":\"AH\"},{\"start\":\"760\",\"phone\":\"M\"},{\"start\":\"830\",\"phone\":\"D\"},{\"start\":\"920\",\"phone\":\"EH\"},{\"start\":\"1100\",\"phone\":\"L\"},{\"start\":\"1190\",\"phone\":\"IY\"}],[{\"start\":\"500\",\"phone\":\"S\"},{\"start\":\"756\",\"phone\":\"OW\"},{\"start\":\"1320\",\"phone\":\"W\"},{\"start\":\"1385\",\"phone\":\"EH\"},{\"start\":\"1515\",\"phone\":\"R\"},{\"start\":\"1590\",\"phone\":\"AA\"},{\"start\":\"1642\",\"phone\":\"R\"},{\"start\":\"1680\",\"phone\":\"Y\"},{\"start\":\"1730\",\"phone\":\"UW\"},{\"start\":\"1840\",\"phone\":\"F\"},{\"start\":\"1932\",\"phone\":\"R\"},{\"start\":\"2024\",\"phone\":\"AH\"},{\"start\":\"2208\",\"phone\":\"M\"}],[{\"start\":\"320\",\"phone\":\"AY\"},{\"start\":\"480\",\"phone\":\"AE\"},{\"start\":\"540\",\"phone\":\"M\"},{\"start\":\"580\",\"phone\":\"F\"},{\"start\":\"642\",\"phone\":\"R\"},{\"start\":\"704\",\"phone\":\"AH\"},{\"start\":\"828\",\"phone\":\"M\"},{\"start\":\"900\",\"phone\":\"AH\"},{\"start\":\"980\",\"phone\":\"T\"},{\"start\":\"1082\",\"phone\":\"AW\"},{\"start\":\"1286\",\"phone\":\"N\"},{\"start\":\"1400\",\"phone\":\"IH\"},{\"start\":\"1500\",\"phone\":\"N\"},{\"start\":\"1560\",\"phone\":\"R\"},{\"start\":\"1648\",\"phone\":\"AA\"},{\"start\":\"1824\",\"phone\":\"JH\"},{\"start\":\"1912\",\"phone\":\"AH\"},{\"start\":\"2088\",\"phone\":\"S\"},{\"start\":\"2176\",\"phone\":\"TH\"},{\"start\":\"2264\",\"phone\":\"AA\"},{\"start\":\"2440\",\"phone\":\"N\"}],[{\"start\":\"630\",\"phone\":\"AH\"},{\"start\":\"744\",\"phone\":\"L\"},{\"start\":\"801\",\"phone\":\"W\"},{\"start\":\"858\",\"phone\":\"AH\"},{\"start\":\"972\",\"phone\":\"R\"}],[{\"start\":\"400\",\"phone\":\"Y\"},{\"start\":\"500\",\"phone\":\"EH\"},{\"start\":\"700\",\"phone\":\"S\"},{\"start\":\"810\",\"phone\":\"IH\"},{\"start\":\"922\",\"phone\":\"T\"},{\"start\":\"990\",\"phone\":\"IH\"},{\"start\":\"1390\",\"phone\":\"Z\"}],[{\"start\":\"450\",\"phone\":\"SH\"},{\"start\":\"582\",\"phone\":\"UH\"},{\"start\":\"846\",\"phone\":\"R\"},{\"start\":\"990\",\"phone\":\"G\"},{\"start\":\"1066\",\"phone\":\"R\"},{\"start\":\"1142\",\"phone\":\"EY\"},{\"start\":\"1294\",\"phone\":\"T\"},{\"start\":\"1380\",\"phone\":\"T\"},{\"start\":\"1435\",\"phone\":\"AO\"},{\"start\":\"1545\",\"phone\":\"K\"},{\"start\":\"1600\",\"phone\":\"IH\"},{\"start\":\"1710\",\"phone\":\"NG\"},{\"start\":\"1780\",\"phone\":\"T\"},{\"start\":\"1833\",\"phone\":\"IH\"},{\"start\":\"1950\",\"phone\":\"Y\"},{\"start\":\"2056\",\"phone\":\"UW\"}]]");
            }

            if (expressionMappings == null) {
                expressionMappings = new JSONArray("[ [{ \"start\": \"100\", \"end\": \"2000\", \"type\": [\"emph\"] }], [{ \"start\": \"100\", \"end\": \"1200\", \"type\": [\"frown\"] }], [{ \"start\": \"100\", \"end\": \"1200\", \"type\": [\"lbr\", \"rbr\"] }], [{ \"start\": \"100\", \"end\": \"600\", \"type\": [\"emph\", \"frown\"] }], [{ \"start\": \"100\", \"end\": \"600\", \"type\": [\"emph\"] }], [{ \"start\": \"100\", \"end\": \"600\", \"type\": [\"frown\"] }], [{ \"start\": \"100\", \"end\": \"600\", \"type\": [\"lbr\", \"rbr\"] }], [{ \"start\": \"100\", \"end\": \"600\", \"type\": [\"emph\", \"frown\"] }], [{ \"start\": \"100\", \"end\": \"600\", \"type\": [\"emph\"] }], [{ \"start\": \"100\", \"end\": \"600\", \"type\": [\"frown\"] }], [{ \"start\": \"100\", \"end\": \"600\", \"type\": [\"lbr\", \"rbr\"] }] ]");
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // These ids are expected in conv_avatar2. A missing one yields null here and fails later
        // where that view is used.
        avatarContainer2 = (FrameLayout) outerCont.findViewById(R.id.avatarContainer2);
        hairBG2 = (ImageView) outerCont.findViewById(R.id.hairBG2);
        faceElements2 = (FrameLayout) outerCont.findViewById(R.id.faceElements2);
        faceContainer2 = (FrameLayout) outerCont.findViewById(R.id.faceContainer2);
        faceShadow2 = (ImageView) outerCont.findViewById(R.id.faceShadow2);
        faceCutOutTop2 = (ImageView) outerCont.findViewById(R.id.faceCutOutTop2);
        hairLayers2 = (FrameLayout) outerCont.findViewById(R.id.hairLayers2);
        faceBase2 = (ImageView) outerCont.findViewById(R.id.faceBase2);
        chinContainer2 = (FrameLayout) outerCont.findViewById(R.id.chinContainer2);
        chin2 = (ImageView) outerCont.findViewById(R.id.chin2);
        neck2 = (ImageView) outerCont.findViewById(R.id.neck2);
        chinShadow2 = (ImageView) outerCont.findViewById(R.id.chinShadow2);
        eyeSocket2 = (ImageView) outerCont.findViewById(R.id.eyeSocket2);
        eyeSocketWiden2 = (ImageView) outerCont.findViewById(R.id.eyeSocketWiden2);
        leftEye2 = (ImageView) outerCont.findViewById(R.id.leftEye2);
        rightEye2 = (ImageView) outerCont.findViewById(R.id.rightEye2);
        leftBrow2 = (ImageView) outerCont.findViewById(R.id.leftBrow2);
        rightBrow2 = (ImageView) outerCont.findViewById(R.id.rightBrow2);
        closedEyes2 = (ImageView) outerCont.findViewById(R.id.closedEyes2);
        aaLips2 = (ImageView) outerCont.findViewById(R.id.aaLips2);
        smileLipsContainer = (FrameLayout) outerCont.findViewById(R.id.smileLipsContainer);
        smileLips2 = (ImageView) outerCont.findViewById(R.id.smileLips2);
        openLipContainer = (FrameLayout) outerCont.findViewById(R.id.openLipContainer);
        openLips2 = (ImageView) outerCont.findViewById(R.id.openLips2);
        topTeeth2 = (ImageView) outerCont.findViewById(R.id.topTeeth2);
        bottomTeeth2 = (ImageView) outerCont.findViewById(R.id.bottomTeeth2);
        upperteethShadow2 = (ImageView) outerCont.findViewById(R.id.upperteethShadow2);
        tongue2 = (ImageView) outerCont.findViewById(R.id.tongue2);
        beard2 = (ImageView) outerCont.findViewById(R.id.beard2);
        extendedChin2 = (ImageView) outerCont.findViewById(R.id.extendedChin2);
        wrinkleDisturbed2 = (ImageView) outerCont.findViewById(R.id.wrinkleDisturbed2);
        nose2 = (ImageView) outerCont.findViewById(R.id.nose2);
        glass2 = (ImageView) outerCont.findViewById(R.id.glass2);
        glassesContainer = (FrameLayout) outerCont.findViewById(R.id.glassesContainer);
        clothesContainer = (FrameLayout) outerCont.findViewById(R.id.clothesContainer);
        kurta2 = (ImageView) outerCont.findViewById(R.id.kurta2);
        openLipCutOutShadow2 = (ImageView) outerCont.findViewById(R.id.openLipCutOutShadow2);
        openLipCutOut2 = (ImageView) outerCont.findViewById(R.id.openLipCutOut2);
        eyeContianer = (FrameLayout) outerCont.findViewById(R.id.eyeContianer);
        eyeWhite2 = (ImageView) outerCont.findViewById(R.id.eyeWhite2);
        hairForeground = (ImageView) outerCont.findViewById(R.id.hairForeground);
        hairTop = (ImageView) outerCont.findViewById(R.id.hairTop);
        aboveHairContainer = (FrameLayout) outerCont.findViewById(R.id.aboveHairContainer);
        aboveFaceContainer = (FrameLayout) outerCont.findViewById(R.id.aboveFaceContainer);
        aboveNeckContainer = (FrameLayout) outerCont.findViewById(R.id.aboveNeckContainer);
        aboveClothesContainer = (FrameLayout) outerCont.findViewById(R.id.aboveClothesContainer);
        // Aliases used by the accessory layers in loadAvatarLayout. The face and hair names cross
        // over: faceContainer is aboveHairContainer and headContainer is aboveFaceContainer.
        headContainer = aboveFaceContainer;
        faceContainer = aboveHairContainer;
        neckContainer = aboveNeckContainer;
        bodyContainer = aboveClothesContainer;


        // Only the first avatar starts loading here; onCreateView does not call loadAvatarLayout
        // for index 1.
        if (avatarIndex == 0) {
            loadAvatarLayout();
        }


        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Replay acts only inside ConversationGameAvatarNew; other hosts ignore the
                    // tap.
                    if (getActivity() instanceof ConversationGameAvatarNew) {
                        ((ConversationGameAvatarNew) getActivity()).replayFriendMessage();
                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

            }
        });
        return rootView;
    }

    /**
     * Releases memory. It recycles the bitmaps in both caches and nulls the caches, so worker and
     * UI runnables still in flight see null and stop. It then cancels the lip-sync and blink
     * timers and stops random movement.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (bitmapCache != null) {
            for (Map.Entry<String, Bitmap> entry : bitmapCache.entrySet()) {
                Bitmap bmp = entry.getValue();
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            // The null is what loadAvatarLayout's UI runnable tests for; setAvatarLayout2 tests
            // bitmapCacheList the same way.
            bitmapCache = null;
        }
        for (int i = 0; i<bitmapCacheList.size(); i++) {
            if (bitmapCacheList.get(i) != null) {
                for (Map.Entry<String, Bitmap> entry : bitmapCacheList.get(i).entrySet()) {
                    Bitmap bmp = entry.getValue();
                    if (bmp != null && !bmp.isRecycled()) {
                        bmp.recycle();
                    }
                }
            }
        }
        bitmapCacheList = null;
        // Two explicit garbage-collection requests, which the runtime may ignore.
        System.gc();
        Runtime.getRuntime().gc();
        if (intervalTimer != null) {
            intervalTimer.cancel();
        }
        if (blinkingTimer != null) {
            blinkingTimer.cancel();
        }
        // stopRandomMovement also posts a lookCenter 300 ms later, wrapped in its own try.
        stopRandomMovement();
    }

    /**
     * plays custom audio
     * @param bitNo: bit number of audio to be played starting from 1
     */
    public void playCustomAudio(int bitNo) {
        //a new audio starts, so stop old random movements
        stopRandomMovement();

        // bitNo 1 maps to expression index 0. A bitNo of 0, or one past the end, makes
        // getJSONArray throw; the empty catch skips the clearing and onAudioPlaying is still
        // called with that index.
        try {
            //index of expressionMapping array will be bitNo - 1
            //clear isCompleted flags that earlier playbacks may have left
            JSONArray currentExpressionMapping = expressionMappings.getJSONArray(bitNo - 1);
            for (int i = currentExpressionMapping.length() - 1; i >= 0; i--) {
                if (currentExpressionMapping.getJSONObject(i).has("isCompleted")) {
                    currentExpressionMapping.getJSONObject(i).remove("isCompleted");
                }
            }
        } catch (JSONException e) {
        }

        //index of expressionMapping array will be bitNo - 1
        final int index = bitNo - 1;

        onAudioPlaying(index);  //start animation
    }

    /**
     * hides the top teeth of the current avatar
     */
    public void raiseUpperTeeth() {
        // Posted to the UI thread; it does nothing when avatarNumber is neither 1 nor 2.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(avatarNumber == 1)
                    topTeeth.setVisibility(View.GONE);
                else if(avatarNumber == 2)
                    topTeeth2.setVisibility(View.GONE);
            }
        });
    }

    //rotate right eye brow back down from its raised position\\
    //duration = duration for animation to complete\\
    public void rightBrowDown(int duration){
        // Defaults put the pivot on the middle of the left edge with -7 degrees, mirroring the
        // left brow. The animation runs from that angle back to 0.
        float rotate_x = 0;
        float rotate_y = 0.5f;
        float degrees = -7f;
        try {
            rotate_x = Float.parseFloat(animationDataObject.getJSONObject("rightBrow").getJSONObject("rotate").getString("x"));
            rotate_y = Float.parseFloat(animationDataObject.getJSONObject("rightBrow").getJSONObject("rotate").getString("y"));
            degrees = Float.parseFloat(animationDataObject.getJSONObject("rightBrow").getJSONObject("rotate").getString("degree"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // RELATIVE_TO_SELF makes x and y fractions of the brow's size; fill-after holds the final
        // angle of 0 until another animation replaces it.
        RotateAnimation rotAnimation = new RotateAnimation(degrees, 0, RotateAnimation.RELATIVE_TO_SELF, rotate_x, RotateAnimation.RELATIVE_TO_SELF, rotate_y);
        rotAnimation.setDuration(duration);
        rotAnimation.setFillAfter(true);
        if(avatarNumber == 1){
            rightBrow.startAnimation(rotAnimation);
        }else if(avatarNumber ==2){
            rightBrow2.startAnimation(rotAnimation);
        }
        isrightBrowRaise = false;
    }

    /**
     * Rotates the right brow from 0 to the configured angle and sets isrightBrowRaise. The
     * built-in data gives -7 degrees about the left edge, which raises the brow's right end.
     * Without a rightBrow section, the default here is +7.
     */
    public void rightBrowRaise(int duration) {
        float rotate_x = 0;
        float rotate_y = 0.5f;
        float degrees = 7f;
        try {
            rotate_x = Float.parseFloat(animationDataObject.getJSONObject("rightBrow").getJSONObject("rotate").getString("x"));
            rotate_y = Float.parseFloat(animationDataObject.getJSONObject("rightBrow").getJSONObject("rotate").getString("y"));
            degrees = Float.parseFloat(animationDataObject.getJSONObject("rightBrow").getJSONObject("rotate").getString("degree"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RotateAnimation rotAnimation = new RotateAnimation(0, degrees, RotateAnimation.RELATIVE_TO_SELF, rotate_x, RotateAnimation.RELATIVE_TO_SELF, rotate_y);
        rotAnimation.setDuration(duration);
        rotAnimation.setFillAfter(true);

        if(avatarNumber == 1) {
            rightBrow.startAnimation(rotAnimation);
        }else if(avatarNumber == 2){
            rightBrow2.startAnimation(rotAnimation);
        }
        isrightBrowRaise = true;
    }

    /**
     * Undoes the last rotateLeft or rotateRight. The face group, hair group, head and face frame
     * turn from rotation_center to 0, and the hair background turns from half of it, all about
     * their centres with accelerate-decelerate timing.
     */
    public void rotateCenter(int duration) {

        View face = faceElements;
        View faceFrame = faceCutOutTop;
        View hair = hairLayers;
        View hairb = hairBG;
        View head = faceBase;
        if(avatarNumber == 2){
            if(dataLoaded){
                face = faceElements2;
            }else{
                face = avatarNumber == 1 ? faceElements : faceElements2;
            }
            faceFrame = faceContainer2;
            hair = hairLayers2;
            hairb = hairBG2;
            head = faceBase2;
        }
        face.clearAnimation();
        System.out.println("rotation value" + face.getRotation());
        // Starting from rotation_center rather than from the drawn angle means a second
        // rotateCenter in a row starts at 0 and shows no movement.
        RotateAnimation rotAnimation = new RotateAnimation(rotation_center, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        rotAnimation.setDuration(duration);
        rotAnimation.setFillAfter(true);
        face.startAnimation(rotAnimation);

        RotateAnimation rotAnimationhair = new RotateAnimation(rotation_center, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotAnimationhair.setInterpolator(new AccelerateDecelerateInterpolator());
        rotAnimationhair.setDuration(duration);
        rotAnimationhair.setFillAfter(true);
        hair.startAnimation(rotAnimationhair);

        // Half the angle matches the default hair-background tilt: rotateLeft stores -3, and the
        // background returns from -1.5.
        RotateAnimation hairBg = new RotateAnimation(rotation_center / 2, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        hairBg.setInterpolator(new AccelerateDecelerateInterpolator());
        hairBg.setDuration(duration);
        hairBg.setFillAfter(true);
        hairb.startAnimation(hairBg);
        head.clearAnimation();
        RotateAnimation faceRotate = new RotateAnimation(rotation_center , 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        faceRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        faceRotate.setDuration(duration);
        faceRotate.setFillAfter(true);
        head.startAnimation(faceRotate);
        faceFrame.clearAnimation();
        RotateAnimation faceFrameRotate = new RotateAnimation(rotation_center , 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        faceFrameRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        faceFrameRotate.setDuration(duration);
        faceFrameRotate.setFillAfter(true);
        faceFrame.startAnimation(faceFrameRotate);
        rotateFlocks();
        // Reset last, so a later rotateCenter with no rotation in between has nothing to undo.
        rotation_center = 0;

    }

    /**
     * Tilts the head left. The face group, hair group, head and face frame rotate from 0 to the
     * all-layer angle (-3 by default), and the hair background rotates to its own angle (-1.5),
     * all about their centres and held by fill-after. The all-layer angle is stored in
     * rotation_center for rotateCenter.
     */
    public void rotateLeft(int duration) {
        System.out.println("typearr rotate left function called");
        View face = faceElements;
        View faceFrame = faceCutOutTop;
        View hair = hairLayers;
        View hairb = hairBG;
        View head = faceBase;
        if(avatarNumber == 2){
            if(dataLoaded){
                face = faceElements2;
            }else{
                face = avatarNumber == 1 ? faceElements : faceElements2;
            }

            faceFrame = faceContainer2;
            hair = hairLayers2;
            hairb = hairBG2;
            head = faceBase2;
        }
        float allLayer_degree = -3.0f;    //default value
        float hairLayer_degree = -1.5f;
        try {

            // A missing hairLayer_degree keeps -1.5 while a present allLayer_degree is used.
            allLayer_degree = Float.parseFloat(animationDataObject.getJSONObject("rotateLeft").getString("allLayer_degree"));
            hairLayer_degree = Float.parseFloat(animationDataObject.getJSONObject("rotateLeft").getString("hairLayer_degree"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        face.clearAnimation();

        RotateAnimation rotAnimation = new RotateAnimation(0, allLayer_degree, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        rotAnimation.setDuration(duration);
        rotAnimation.setFillAfter(true);
        face.startAnimation(rotAnimation);

        // The hair group turns by the all-layer angle, not the hair angle, so it stays aligned
        // with the face; only the background uses hairLayer_degree.
        RotateAnimation rotAnimationhair = new RotateAnimation(0, allLayer_degree, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotAnimationhair.setInterpolator(new AccelerateDecelerateInterpolator());
        rotAnimationhair.setDuration(duration);
        rotAnimationhair.setFillAfter(true);
        hair.startAnimation(rotAnimationhair);

        RotateAnimation hairBg = new RotateAnimation(0, hairLayer_degree, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        hairBg.setInterpolator(new AccelerateDecelerateInterpolator());
        hairBg.setDuration(duration);
        hairBg.setFillAfter(true);
        hairb.startAnimation(hairBg);

        head.clearAnimation();
        RotateAnimation faceRotate = new RotateAnimation(0, allLayer_degree, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        faceRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        faceRotate.setDuration(duration);
        faceRotate.setFillAfter(true);
        head.startAnimation(faceRotate);

        faceFrame.clearAnimation();
        RotateAnimation faceFrameRotate = new RotateAnimation(0, allLayer_degree, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        faceFrameRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        faceFrameRotate.setDuration(duration);
        faceFrameRotate.setFillAfter(true);
        faceFrame.startAnimation(faceFrameRotate);

        rotation_center = allLayer_degree;
        rotateFlocks();
    }

    //rotates all face elements to the right, by 3 degree unless the animation data says otherwise\\
    //duration is the time for rotation to complete
    public void rotateRight(int duration) {
        // Mirror of rotateLeft, with defaults of 3 and 1.5 degrees; it also stores the angle in
        // rotation_center.
        System.out.println("typearr rotateRight function called");
        View face = faceElements;
        View faceFrame = faceCutOutTop;
        View hair = hairLayers;
        View hairb = hairBG;
        View head = faceBase;
        if(avatarNumber == 2){
            if(dataLoaded){
                face = faceElements2;
            }else{
                face = avatarNumber == 1 ? faceElements : faceElements2;
            }
            faceFrame = faceContainer2;
            hair = hairLayers2;
            hairb = hairBG2;
            head = faceBase2;
        }
        float allLayerDegree = 3;
        float hairLayerDegree = 1.5f;
        try {
            allLayerDegree = Float.parseFloat(animationDataObject.getJSONObject("rotateRight").getString("allLayer_degree"));
            hairLayerDegree = Float.parseFloat(animationDataObject.getJSONObject("rotateRight").getString("hairLayer_degree"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        face.clearAnimation();

        RotateAnimation rotAnimation = new RotateAnimation(0, allLayerDegree, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        rotAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        rotAnimation.setDuration(duration);
        rotAnimation.setFillAfter(true);
        face.startAnimation(rotAnimation);

        RotateAnimation hairRotate = new RotateAnimation(0, allLayerDegree, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        hairRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        hairRotate.setDuration(duration);
        hairRotate.setFillAfter(true);
        hair.startAnimation(hairRotate);

        RotateAnimation hairBg = new RotateAnimation(0, hairLayerDegree, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        hairBg.setInterpolator(new AccelerateDecelerateInterpolator());
        hairBg.setDuration(duration);
        hairBg.setFillAfter(true);
        hairb.startAnimation(hairBg);

        head.clearAnimation();
        RotateAnimation faceRotate = new RotateAnimation(0, allLayerDegree, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        faceRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        faceRotate.setDuration(duration);
        faceRotate.setFillAfter(true);
        head.startAnimation(faceRotate);
        faceFrame.clearAnimation();
        RotateAnimation faceframeRotate = new RotateAnimation(0, allLayerDegree, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        faceframeRotate.setInterpolator(new AccelerateDecelerateInterpolator());
        faceframeRotate.setDuration(duration);
        faceframeRotate.setFillAfter(true);
        faceFrame.startAnimation(faceframeRotate);
        System.out.println("typearr rotate right function ended");
        rotation_center = allLayerDegree;
    }

	/**
	 * Reference size for the percentage data. A value p becomes p × 800 / 100, then is halved and
	 * scaled by image_width × density / 400, which comes to p percent of the avatar square. For
	 * example, top 37.25 on a 1080 px square gives 402 px. Because baseSize is an int, the eye
	 * fallbacks are integer divisions.
	 */
	public int baseSize = 800;

	/**
	 * Lays out avatar 2 after its bitmaps are set. It gives the layer views the square avatar
	 * size, places each part from imageDataObject, and loads expression replacement images and
	 * extra element views. It then normalises the phone codes and attaches mouth settings, reveals
	 * the avatar, sets the neutral smile and starts blinking and random movement.
	 */
	public void setAvatarLayout2() {
		if(bitmapCacheList == null)
			return;
		
		for (int i = 0; i < avatarContainer2.getChildCount(); i++) {
			
			if (avatarContainer2.getChildAt(i) instanceof ImageView) {
				FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) avatarContainer2.getChildAt(i).getLayoutParams();
				params2.width = (int) (image_width * density_global);
				params2.height = (int) (image_width * density_global);
				avatarContainer2.getChildAt(i).setLayoutParams(params2);
				avatarContainer2.getChildAt(i).setLayerType(View.LAYER_TYPE_HARDWARE, null);
			} else if (avatarContainer2.getChildAt(i) instanceof RelativeLayout) {
				for (int j = 0; j < ((RelativeLayout) avatarContainer2.getChildAt(i)).getChildCount(); j++) {
					if (((RelativeLayout) avatarContainer2.getChildAt(i)).getChildAt(j) instanceof ImageView) {
						RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) ((RelativeLayout) avatarContainer2.getChildAt(i)).getChildAt(j).getLayoutParams();
						params2.width = (int) (image_width * density_global);
						params2.height = (int) (image_width * density_global);
						((RelativeLayout) avatarContainer2.getChildAt(i)).getChildAt(j).setLayoutParams(params2);
						((RelativeLayout) avatarContainer2.getChildAt(i)).getChildAt(j).setLayerType(View.LAYER_TYPE_HARDWARE, null);
					}
				}
			} else if (avatarContainer2.getChildAt(i) instanceof FrameLayout) {
				for (int j = 0; j < ((FrameLayout) avatarContainer2.getChildAt(i)).getChildCount(); j++) {
					if (((FrameLayout) avatarContainer2.getChildAt(i)).getChildAt(j) instanceof ImageView) {
						FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) ((FrameLayout) avatarContainer2.getChildAt(i)).getChildAt(j).getLayoutParams();
						params2.width = (int) (image_width * density_global);
						params2.height = (int) (image_width * density_global);
						((FrameLayout) avatarContainer2.getChildAt(i)).getChildAt(j).setLayoutParams(params2);
						((FrameLayout) avatarContainer2.getChildAt(i)).getChildAt(j).setLayerType(View.LAYER_TYPE_HARDWARE, null);
					}
				}
			}
		}
		
		if(!(mActivity instanceof ConversationVideoGame)) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) avatarContainer2.getLayoutParams();
			params.width = (int) (image_width * density_global);
			params.height = (int) (image_width * density_global);
			avatarContainer2.setLayoutParams(params);
		}
		
		float scale = image_width*density_global/400.0f;
		
		for (Iterator iterator = imageDataObject.keys(); iterator.hasNext();) {
			String key = (String) iterator.next();
			try {
				JSONObject data = (JSONObject) imageDataObject.get(key);
				View image = null;
				if (key.equalsIgnoreCase("hairBG"))
					image = hairBG2;
				else if (key.equalsIgnoreCase("neck"))
					image = neck2;
				else if (key.equalsIgnoreCase("eyeSocketWiden"))
					image = eyeSocketWiden2;
				else if (key.equalsIgnoreCase("frown"))
					image = wrinkleDisturbed2;
				else if (key.equalsIgnoreCase("nose"))
					image = nose2;
				else if (key.equalsIgnoreCase("openLipCutOutShadow"))
					image = openLipCutOutShadow2;
				else if (key.equalsIgnoreCase("openLipCutOut"))
					image = openLipCutOut2;
				else if (key.equalsIgnoreCase("faceCutOutTop")) {
					image = faceCutOutTop2;
					// The face shadow takes the same placement as the top cut-out
					try {
						FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) faceShadow2.getLayoutParams();
						params2.topMargin = (int) (data.getDouble("top") * baseSize/100 * 0.5f *  scale);

						params2.leftMargin = (int) (data.getDouble("left") * baseSize/100 * 0.5f * scale);

						params2.width = (int) (data.getDouble("width")/100 * image_width * density_global);
						params2.height =(int) (data.getDouble("height")/100 * image_width * density_global);
						faceShadow2.setLayoutParams(params2);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else if (key.equalsIgnoreCase("chin"))
					image = chin2;
				else if (key.equalsIgnoreCase("chinShadow"))
					image = chinShadow2;
				else if (key.equalsIgnoreCase("leftEye"))
					image = leftEye2;
				else if (key.equalsIgnoreCase("rightEye"))
					image = rightEye2;
				else if (key.equalsIgnoreCase("eyeSocket"))
					image = eyeSocket2;
				else if (key.equalsIgnoreCase("closedEyes"))
					image = closedEyes2;
				else if (key.equalsIgnoreCase("leftBrow"))
					image = leftBrow2;
				else if (key.equalsIgnoreCase("rightBrow"))
					image = rightBrow2;
				else if (key.equalsIgnoreCase("tongue"))
					image = tongue2;
				else if (key.equalsIgnoreCase("bottomTeeth"))
					image = bottomTeeth2;
				else if (key.equalsIgnoreCase("upperteethShadow"))
					image = upperteethShadow2;
				else if (key.equalsIgnoreCase("topTeeth"))
					image = topTeeth2;
				else if (key.equalsIgnoreCase("openLips"))
					image = openLips2;
				else if (key.equalsIgnoreCase("clothes")) {
					try {
						for(int j = 0; j < clothesContainer.getChildCount(); j++) {
							image = clothesContainer.getChildAt(j);
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.findViewById(R.id.imageItem).getLayoutParams();
							params.topMargin = (int) (data.getDouble("top") * baseSize/100 * 0.5f * scale);
							params.leftMargin = (int) (data.getDouble("left") * baseSize/100 * 0.5f * scale);
							params.width = (int) (data.getDouble("width")/100 * image_width * density_global);
							params.height =(int) (data.getDouble("height")/100 * image_width * density_global);
							image.findViewById(R.id.imageItem).setLayoutParams(params);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					image = null;
				} else if (key.equalsIgnoreCase("glasses")) {
					try {
						for(int j = 0; j < glassesContainer.getChildCount(); j++) {
							image = glassesContainer.getChildAt(j);
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.findViewById(R.id.imageItem).getLayoutParams();
							params.topMargin = (int) (data.getDouble("top") * baseSize/100 * 0.5f * scale);
							params.leftMargin = (int) (data.getDouble("left") * baseSize/100 * 0.5f * scale);
							params.width = (int) (data.getDouble("width")/100 * image_width * density_global);
							params.height =(int) (data.getDouble("height")/100 * image_width * density_global);
							image.findViewById(R.id.imageItem).setLayoutParams(params);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					image = null;
				} else if (key.equalsIgnoreCase("smileLips")) {
					// The lips image itself is placed below as well
					image = smileLips2;
					try {
						for(int j = 0; j < smileLipsContainer.getChildCount(); j++) {
							View child = smileLipsContainer.getChildAt(j);
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child.findViewById(R.id.imageItem).getLayoutParams();
							params.topMargin = (int) (data.getDouble("top") * baseSize/100 * 0.5f * scale);
							params.leftMargin = (int) (data.getDouble("left") * baseSize/100 * 0.5f * scale);
							params.width = (int) (data.getDouble("width")/100 * image_width * density_global);
							params.height =(int) (data.getDouble("height")/100 * image_width * density_global);
							child.findViewById(R.id.imageItem).setLayoutParams(params);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else if (key.equalsIgnoreCase("aaLips"))
					image = aaLips2;
				else if (key.equalsIgnoreCase("extendedChin"))
					image = extendedChin2;
				else if (key.equalsIgnoreCase("eyeWhite"))
					image = eyeWhite2;
				else if (key.equalsIgnoreCase("hairForeground"))
					image = hairForeground;
				
				
				if (image == null)
					continue;
				
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) image.getLayoutParams();
				params.topMargin = (int) (data.getDouble("top") * baseSize/100 * 0.5f *  scale);

				params.leftMargin = (int) (data.getDouble("left") * baseSize/100 * 0.5f * scale);

				params.width = (int) (data.getDouble("width")/100 * image_width * density_global);
				params.height =(int) (data.getDouble("height")/100 * image_width * density_global);
				image.setLayoutParams(params);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) hairLayers2.getLayoutParams();
		params.width = (int) (image_width * density_global);
		params.height = (int) (image_width * density_global);
		hairLayers2.setLayoutParams(params);
		
		params = (FrameLayout.LayoutParams) chinContainer2.getLayoutParams();
		params.width = (int) (image_width * density_global);
		params.height = (int) (image_width * density_global);
		chinContainer2.setLayoutParams(params);
		
		params = (FrameLayout.LayoutParams) faceElements2.getLayoutParams();
		params.width = (int) (image_width * density_global);
		params.height = (int) (image_width * density_global);
		faceElements2.setLayoutParams(params);
		
		params = (FrameLayout.LayoutParams) faceContainer2.getLayoutParams();
		params.width = (int) (image_width * density_global);
		params.height = (int) (image_width * density_global);
		faceContainer2.setLayoutParams(params);
		
		params = (FrameLayout.LayoutParams) openLipContainer.getLayoutParams();
		params.width = (int) (image_width * density_global);
		params.height = (int) (image_width * density_global);
		openLipContainer.setLayoutParams(params);
		
		try {
			customElementsContainer = outerCont.findViewById(R.id.customElementsContainer);
			params = (FrameLayout.LayoutParams) customElementsContainer.getLayoutParams();
			params.width = (int) (image_width * density_global);
			params.height = (int) (image_width * density_global);
			customElementsContainer.setLayoutParams(params);
			
			if(bitmapCacheList == null)
				return;
			
			for(int i = 0; i < expressionMappings.length(); i++) {
				if(bitmapCacheList == null)
					return;
				bitmapCacheList.add(new HashMap<String, Bitmap>());
				for(int j = 0; j < expressionMappings.getJSONArray(i).length(); j++) {
					JSONObject ele = expressionMappings.getJSONArray(i).getJSONObject(j);
					if(ele.has("replace")) {
						JSONArray replaceArray = ele.getJSONArray("replace");
						for(int k = 0; k < replaceArray.length(); k++) {
							Bitmap image = null;
							try {
								String imagePathFile = mActivity.getFilesDir()+imagesFolderPath+replaceArray.getJSONObject(k).getString("image2")+".png";
								if(replaceArray.getJSONObject(k).has("expressions")) {
									// With "expressions", the file is the base part's "image"
									// name with the expression suffix inserted before ".png".
									// Without it, the file is image2 plus ".png".
									imagePathFile = mActivity.getFilesDir()+imagesFolderPath+imageDataObject.getJSONObject(replaceArray.getJSONObject(k).getString("image1")).getString("image").replaceAll(".png", replaceArray.getJSONObject(k).getString("expressions")+".png");
								}
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inJustDecodeBounds = false;
								options.inDither = false;
								options.inPurgeable = true;
								options.inInputShareable = true;
								options.inTempStorage = new byte[16 * 1024];

								// Getting the image
								File filepath  = new File(imagePathFile);
								FileInputStream fi = new FileInputStream(filepath);
								image = BitmapFactory.decodeStream(fi, null, options);
								fi.close();
								bitmapCacheList.get(i).put(replaceArray.getJSONObject(k).getString("image1"), image);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							if(replaceArray.getJSONObject(k).getString("image1").equalsIgnoreCase("newElement")) {
								replaceArray.getJSONObject(k).put("index", customElementIndices.size());
								LayoutInflater inflater = LayoutInflater.from(mActivity);
								View inflatedChild = inflater.inflate(R.layout.conv_avatar_custom_image, customElementsContainer, false);
								ImageView imageItem = inflatedChild.findViewById(R.id.image);
								imageItem.setImageBitmap(image);
								imageItem.setLayerType(View.LAYER_TYPE_HARDWARE, null);
								customElementsContainer.addView(imageItem);
								
								FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) imageItem.getLayoutParams();
								params2.topMargin = (int) (Integer.parseInt(replaceArray.getJSONObject(k).getString("top")) * 0.5f * scale);
								params2.leftMargin = (int) (Integer.parseInt(replaceArray.getJSONObject(k).getString("left")) * 0.5f * scale);
								int width = (int) (image_width * density_global);
								int height = (int) (image_width * density_global);
								if(replaceArray.getJSONObject(k).has("width")){
									params2.topMargin = (int) (Integer.parseInt(replaceArray.getJSONObject(k).getString("top")) * baseSize/100 * 0.5f * scale);
									params2.leftMargin = (int) (Integer.parseInt(replaceArray.getJSONObject(k).getString("left")) * baseSize/100 * 0.5f * scale);
									width = (int) (Integer.parseInt(replaceArray.getJSONObject(k).getString("width"))/100f * image_width * density_global);
									height = (int) (Integer.parseInt(replaceArray.getJSONObject(k).getString("height"))/100f * image_width * density_global);
								}
								if(width > 0)
									params2.width = (int) (width);
								if(height > 0)
									params2.height = (int) (height);
								imageItem.setLayoutParams(params2);
								avatarImageViews.add(imageItem);
								customElementIndices.add(customElementIndices.size());
							}
							
							avatarDataList.add(replaceArray.getJSONObject(k));
						}
						ele.put("replace", replaceArray);
						expressionMappings.getJSONArray(i).put(j, ele);
					}
				}
			}
			
			System.out.println("morgann extraAssetsArray:"+avatarDataList.size());
			System.out.println("morgann FriendExpressionMappings:"+expressionMappings.toString());
			System.out.println("morgann FriendPhoneMappings;"+phoneMappings.toString());
			for (int i = 0; i < phoneMappings.length(); i++) {
				for (int j = 0; j < phoneMappings.getJSONArray(i).length(); j++) {
					if(phoneMappings.getJSONArray(i).getJSONArray(j).getString(1).equalsIgnoreCase("AY"))
						phoneMappings.getJSONArray(i).getJSONArray(j).put(1, "EY");
					if(phoneMappings.getJSONArray(i).getJSONArray(j).getString(1).equalsIgnoreCase("UW"))
						phoneMappings.getJSONArray(i).getJSONArray(j).put(1, "UH");
					if(phoneMappings.getJSONArray(i).getJSONArray(j).getString(1).equalsIgnoreCase("AX"))
						phoneMappings.getJSONArray(i).getJSONArray(j).put(1, "AH");
					if(phoneMappings.getJSONArray(i).getJSONArray(j).getString(1).equalsIgnoreCase("AW"))
						phoneMappings.getJSONArray(i).getJSONArray(j).put(1, "AH");
					if(phoneMappings.getJSONArray(i).getJSONArray(j).getString(1).equalsIgnoreCase("OY"))
						phoneMappings.getJSONArray(i).getJSONArray(j).put(1, "OW");
					phoneMappings.getJSONArray(i).getJSONArray(j).put(2, customData.getJSONObject(phoneMappings.getJSONArray(i).getJSONArray(j).getString(1).toUpperCase()));
					try {
						System.out.println("morgann phonesMappingJSON:"+i+"/"+j+"/ "+customData.has(phoneMappings.getJSONArray(i).getJSONArray(j).getString(1).toUpperCase())+"/"+customData.getJSONObject(phoneMappings.getJSONArray(i).getJSONArray(j).getString(1).toUpperCase())+" / "+phoneMappings.getJSONArray(i).getJSONArray(j).getString(1).toUpperCase());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(avatarIndex == 1) {
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					outerCont.setVisibility(View.VISIBLE);
					if(mActivity instanceof ConversationGameAvatarNew){
						((ConversationGameAvatarNew)mActivity).secondAvatarLoaded();
					} else if(mActivity instanceof ConversationVideoGame){
						((ConversationVideoGame)mActivity).secondAvatarLoaded();
						neutralSmile();
					}
				}
			}, 1*1000);
		} else
			outerCont.setVisibility(View.VISIBLE);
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
		
		startBlinking();
		startRandomMovement();
	}

    public FrameLayout avatarLayout;

    public void setPhonesMappingJSON(JSONArray phoneMappingsJSON) {
        try {
            phoneMappings = new JSONArray(phoneMappingsJSON.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void shapeA() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearMouthShapes();
                View activeOpenLipsLayer = openLips;
                View activeChinLayer = extendedChin;

                if (avatarNumber == 2) {
                    activeOpenLipsLayer = openLips2;
                    if (dataLoaded) {
                        activeOpenLipsLayer = openLipContainer;
                    }
                    openLips2.setVisibility(View.VISIBLE);
                    activeChinLayer = extendedChin2;
                }

                activeOpenLipsLayer.setVisibility(View.VISIBLE);
                showAssestsOnOpenLips();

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
                activeOpenLipsLayer.setPivotX(pivotX);
                activeOpenLipsLayer.setPivotY(pivotY);
                activeOpenLipsLayer.setScaleX(scaleX);
                activeOpenLipsLayer.setScaleY(scaleY);
                if (avatarNumber == 2) {
                    activeOpenLipsLayer.setTranslationX(activeOpenLipsLayer.getWidth() * (1 - scaleX) * pivotX);
                    activeOpenLipsLayer.setTranslationY(activeOpenLipsLayer.getHeight() * (1 - scaleY) * pivotY);
                }

                activeChinLayer.setVisibility(View.INVISIBLE);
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

                clearMouthShapes();
                activeOpenLipsLayer.setVisibility(View.GONE);
                openLipContainer.setVisibility(View.VISIBLE);

                showAssestsOnOpenLips();

                activeAalipsLayer.setVisibility(View.VISIBLE);
                extendedChin_shapeAA.setVisibility(View.VISIBLE);
                if (avatarNumber == 1) {
                    extendedChin_shapeAA.setTranslationY(7 * density_global);
                } else if (avatarNumber == 2) {
                    float transY = 6 * density_global;
                    float transX = 0;

                    try {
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
                    if (dataLoaded) {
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
                    if (dataLoaded) {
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
                View activeOpenLipsLayer = openLips;

                if (avatarNumber == 2) {
                    activeOpenLipsLayer = openLips2;
                    if (dataLoaded) {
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
                    if (dataLoaded) {
                        activeOpenLipsLayer = openLipContainer;
                    }
                    openLips2.setVisibility(View.VISIBLE);
                    extendedChin_shapeO = extendedChin2;
                }

                clearMouthShapes();
                activeOpenLipsLayer.setVisibility(View.VISIBLE);
                showAssestsOnOpenLips();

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

                extendedChin_shapeO.setVisibility(View.VISIBLE);
                extendedChin_shapeO.setTranslationY(3 * density_global);
                try {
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
                    if (dataLoaded) {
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

    public void showAssestsOnOpenLips() {
        tongue2.setVisibility(View.VISIBLE);
        topTeeth2.setVisibility(View.VISIBLE);
        bottomTeeth2.setVisibility(View.VISIBLE);
        upperteethShadow2.setVisibility(View.VISIBLE);
    }

    public void showFrown() {
        if (avatarNumber == 1) {
            wrinkleDisturbed.setVisibility(View.VISIBLE);
        } else if (avatarNumber == 2) {
            wrinkleDisturbed2.setVisibility(View.VISIBLE);
        }
    }

    public void showupperteethShadow() {
        if (avatarNumber == 1) {
            upperteethShadow.setVisibility(View.VISIBLE);
        } else if (avatarNumber == 2) {
            upperteethShadow2.setVisibility(View.VISIBLE);
        }
    }

    public JSONObject avatarConfigObject = new JSONObject();
    public JSONObject avatarStyleObject = new JSONObject();
    public JSONObject avatarLayoutObject = new JSONObject();

    public final void setImagesFromJson(JSONArray array) {

        for (int i = 0; i < array.length(); i++) {
            try {
                if (array.getJSONObject(i).getString("image1").equalsIgnoreCase("newElement")) {
                    avatarImageViews.get(array.getJSONObject(i).getInt("index")).setVisibility(View.GONE);
                } else if (array.getJSONObject(i).getString("image1").equalsIgnoreCase("leftEye")) {
                    leftEye2.setImageBitmap(bitmapCache.get("leftEye"));

                } else if (array.getJSONObject(i).getString("image1").equalsIgnoreCase("rightEye")) {
                    rightEye2.setImageBitmap(bitmapCache.get("rightEye"));
                } else if (array.getJSONObject(i).getString("image1").equalsIgnoreCase("leftBrow")) {
                    leftBrow2.setImageBitmap(bitmapCache.get("leftBrow"));
                } else if (array.getJSONObject(i).getString("image1").equalsIgnoreCase("rightBrow")) {
                    rightBrow2.setImageBitmap(bitmapCache.get("rightBrow"));
                } else if (array.getJSONObject(i).getString("image1").equalsIgnoreCase("hairBG")) {
                    hairBG2.setImageBitmap(bitmapCache.get("hairBG"));
                } else if (array.getJSONObject(i).getString("image1").equalsIgnoreCase("neck")) {
                    neck2.setImageBitmap(bitmapCache.get("neck"));
                } else if (array.getJSONObject(i).getString("image1").equalsIgnoreCase("chinShadow")) {
                    chinShadow2.setImageBitmap(bitmapCache.get("chinShadow"));
                } else if (array.getJSONObject(i).getString("image1").equalsIgnoreCase("chin")) {
                    chin2.setImageBitmap(bitmapCache.get("chin"));
                } else if (array.getJSONObject(i).getString("image1").equalsIgnoreCase("extendedChin")) {
                    extendedChin2.setImageBitmap(bitmapCache.get("extendedChin"));
                } else if (array.getJSONObject(i).getString("image1").equalsIgnoreCase("faceBase")) {
                    faceBase2.setImageBitmap(bitmapCache.get("faceBase"));
                } else if (array.getJSONObject(i).getString("image1").equalsIgnoreCase("faceCutOutTop")) {
                    faceCutOutTop2.setImageBitmap(bitmapCache.get("faceCutOutTop"));
                } else if (array.getJSONObject(i).getString("image1").equalsIgnoreCase("frown")) {
                    wrinkleDisturbed2.setImageBitmap(bitmapCache.get("frown"));
                } else if (array.getJSONObject(i).getString("image1").equalsIgnoreCase("eyeWhite")) {
                    eyeWhite2.setImageBitmap(bitmapCache.get("eyeWhite"));

                } else if (array.getJSONObject(i).getString("image1").equalsIgnoreCase("eyeSocket")) {
                    eyeSocket2.setImageBitmap(bitmapCache.get("eyeSocket"));
                } else if (array.getJSONObject(i).getString("image1").equalsIgnoreCase("eyeSocketWiden")) {
                    eyeSocketWiden2.setImageBitmap(bitmapCache.get("eyeSocketWiden"));
                } else if (array.getJSONObject(i).getString("image1").equalsIgnoreCase("closedEyes")) {
                    closedEyes2.setImageBitmap(bitmapCache.get("closedEyes"));
                } else if (array.getJSONObject(i).getString("image1").equalsIgnoreCase("nose")) {
                    nose2.setImageBitmap(bitmapCache.get("nose"));

                } else if (array.getJSONObject(i).getString("image1").equalsIgnoreCase("tongue")) {
                    tongue2.setImageBitmap(bitmapCache.get("tongue"));

                } else if (array.getJSONObject(i).getString("image1").equalsIgnoreCase("bottomTeeth")) {
                    bottomTeeth2.setImageBitmap(bitmapCache.get("bottomTeeth"));
                } else if (array.getJSONObject(i).getString("image1").equalsIgnoreCase("upperteethShadow")) {
                    upperteethShadow2.setImageBitmap(bitmapCache.get("upperteethShadow"));
                } else if (array.getJSONObject(i).getString("image1").equalsIgnoreCase("topTeeth")) {
                    topTeeth2.setImageBitmap(bitmapCache.get("topTeeth"));
                } else if (array.getJSONObject(i).getString("image1").equalsIgnoreCase("openLipCutOutShadow")) {
                    openLipCutOutShadow2.setImageBitmap(bitmapCache.get("openLipCutOutShadow"));
                } else if (array.getJSONObject(i).getString("image1").equalsIgnoreCase("openLipCutOut")) {
                    openLipCutOut2.setImageBitmap(bitmapCache.get("openLipCutOut"));
                } else if (array.getJSONObject(i).getString("image1").equalsIgnoreCase("openLips")) {
                    openLips2.setImageBitmap(bitmapCache.get("openLips"));
                } else if (array.getJSONObject(i).getString("image1").equalsIgnoreCase("smileLips")) {
                    smileLips2.setImageBitmap(bitmapCache.get("smileLips"));
                } else if (array.getJSONObject(i).getString("image1").equalsIgnoreCase("aaLips")) {
                    aaLips2.setImageBitmap(bitmapCache.get("aaLips"));
                } else if (array.getJSONObject(i).getString("image1").equalsIgnoreCase("hairForeground")) {
                    hairForeground.setImageBitmap(bitmapCache.get("hairForeground"));
                } else if (array.getJSONObject(i).getString("image1").equalsIgnoreCase("openLips")) {
                    openLips2.setImageBitmap(bitmapCache.get("openLips"));
                } else if (array.getJSONObject(i).getString("image1").equalsIgnoreCase("clothes")) {
                    kurta2.setImageBitmap(bitmapCache.get("clothes"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public final boolean imageFileExists(String imageName) {
        String filePath1 = mActivity.getFilesDir() + CUSTOM_AVATAR_SAVE_PATH + "images/" + imageName;
        if(ChooseCustomAvatar.IS_TESTING) {
            filePath1 = mActivity.getFilesDir() + CUSTOM_AVATAR_SAVE_PATH + "images_test/" + imageName;
        }
        System.out.println("marcell filePath1:" + avatarIndex + "/" + filePath1);
        File f = new File(filePath1);
        return f.exists();
    }

    public final Bitmap loadBitmapFromFile(String imageName) {

        String filePath1 = mActivity.getFilesDir() + CUSTOM_AVATAR_SAVE_PATH + "images/" + imageName;
        if(ChooseCustomAvatar.IS_TESTING) {
            filePath1 = mActivity.getFilesDir() + CUSTOM_AVATAR_SAVE_PATH + "images_test/" + imageName;
        }
        File f = new File(filePath1);

        Bitmap b = null;
        Bitmap b2 = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = false;
            o.inDither = false;
            o.inPurgeable = true;     //Tell to gc that whether it needs free memory, the Bitmap can be cleared
            o.inInputShareable = true; //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
            o.inTempStorage = new byte[16 * 1024];
            FileInputStream stream = new FileInputStream(f);
            b = BitmapFactory.decodeStream(stream, null, o);
            stream.close();

            int newWidth = (int) ((dpWidth_global * density_global) * .6);
            int newHeight = (int) ((dpWidth_global * density_global) * .6 );


            // resize the bit map
            b2 = Bitmap.createScaledBitmap(b, newWidth, newHeight, false);


        } catch (IOException e1) {


            e1.printStackTrace();
        }
        return b2;
    }

    public final Bitmap loadScaledBitmap(String imageName) {
        Bitmap bitmapImage = null;

        if(mActivity == null) {
            return null;
        }
        String filePath1 = String.valueOf(mActivity.getFilesDir()) + CUSTOM_AVATAR_SAVE_PATH + "images/" + imageName;
        if(ChooseCustomAvatar.IS_TESTING) {
            filePath1 = mActivity.getFilesDir() + CUSTOM_AVATAR_SAVE_PATH + "images_test/" + imageName;
        }

        if(!isAdded()) {
            return null;
        }

        Log.d("AVHKPAB", "filePath ios "+filePath1);



        try {
            bitmapImage = Glide.with(this)
                    .asBitmap()
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .load(filePath1)
                    .into((int)((dpWidth_global*density_global)*(0.6)),(int)((dpWidth_global*density_global)*(0.6)))
                    .get();
        } catch(Exception exception) {
            Log.d("AVHKPAB", "filePath CATCCHh  "+filePath1);
            CAUtility.printStackTrace(exception);
        }

        return bitmapImage;
    }

    // Multiplies each colour channel by the factor, keeping alpha and capping at 255
    public final int adjustColorBrightness(int color, float factor) {
        int alpha = Color.alpha(color);
        int red = Math.round(Color.red(color) * factor);
        int green = Math.round(Color.green(color) * factor);
        int blue = Math.round(Color.blue(color) * factor);
        return Color.argb(alpha, Math.min(red, 255), Math.min(green, 255), Math.min(blue, 255));
    }

    // Returns a copy of the bitmap with its opaque pixels painted in the given colour
    public final Bitmap tintBitmap(Bitmap bitmap, int color) {
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        try {
            Bitmap tinted = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            new Canvas(tinted).drawBitmap(bitmap, 0f, 0f, paint);
            return tinted;
        } catch (Exception e) {
            e.printStackTrace();
            return bitmap;
        }
    }


    public void smile() {

        // Runs on the UI thread. For avatar 2 the containers are toggled, and openLipContainer
        // replaces openLips2 only once dataLoaded is true.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                View openLipsImageView = openLips;
                View smileLipsImageView = smileLips;
                if (avatarNumber == 2) {
                    openLipsImageView = openLips2;
                    if(dataLoaded) {
                        openLipsImageView = openLipContainer;
                    }
                    smileLipsImageView = smileLipsContainer;
                }

                clearMouthShapes();

                float scaleX = 1f;
                float scaleY = 1f;
                float pivotX = 0.5f;
                float pivotY = 0.5f;
                try {
                    scaleX = Float.parseFloat(animationDataObject.getJSONObject("smile").getJSONObject("scale").getString("x"));
                    scaleY = Float.parseFloat(animationDataObject.getJSONObject("smile").getJSONObject("scale").getString("y"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                try {
                    pivotX = Float.parseFloat(animationDataObject.getJSONObject("smile").getJSONObject("scale_pivot").getString("x"));
                    pivotY = Float.parseFloat(animationDataObject.getJSONObject("smile").getJSONObject("scale_pivot").getString("y"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                smileLips2.setVisibility(View.VISIBLE);
                smileLipsImageView.setVisibility(View.VISIBLE);
                smileLipsImageView.setScaleX(scaleX);
                smileLipsImageView.setScaleY(scaleY);
                smileLipsImageView.setTranslationX(0f);

                if(avatarNumber == 2) {
                    smileLipsImageView.setTranslationX(smileLipsImageView.getWidth() * (1-scaleX) * pivotX);
                    smileLipsImageView.setTranslationY(smileLipsImageView.getHeight() * (1-scaleY) * pivotY);
                }

                openLipsImageView.clearAnimation();
                openLipsImageView.setVisibility(View.GONE);
                hideAssestsOnOpenLips();
            }
        });
    }

    public void tongueForward() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (avatarNumber == 1) {
                    tongue.setVisibility(View.VISIBLE);
                } else if (avatarNumber == 2) {
                    tongue2.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void tongueBackward() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (avatarNumber == 1) {
                    tongue.setVisibility(View.GONE);
                } else if (avatarNumber == 2) {
                    tongue2.setVisibility(View.GONE);
                }
            }
        });
    }

    public void startBlinking() {
        int BLINK_DELAY = avatarIndex == 1 ? 2500 : 3000;
        if (blinkingTimer != null) {
            blinkingTimer.cancel();
        }
        blinkingTimer = new Timer();
        blinkingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(mActivity == null) {
                    return;
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (avatarNumber == 1) {
                            if (closedEyes.getVisibility() == View.VISIBLE) {
                                closedEyes.setVisibility(View.GONE);
                                eyeContianer.setVisibility(View.VISIBLE);

                            } else {
                                closedEyes.setVisibility(View.VISIBLE);
                                eyeContianer.setVisibility(View.GONE);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        closedEyes.setVisibility(View.GONE);
                                        eyeContianer.setVisibility(View.VISIBLE);
                                    }
                                }, 100);
                            }

                        } else if (avatarNumber == 2) {
                            if (closedEyes2.getVisibility() == View.VISIBLE) {
                                closedEyes2.setVisibility(View.GONE);
                                eyeContianer.setVisibility(View.VISIBLE);
                            } else {
                                closedEyes2.setVisibility(View.VISIBLE);
                                eyeContianer.setVisibility(View.GONE);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        closedEyes2.setVisibility(View.GONE);
                                        eyeContianer.setVisibility(View.VISIBLE);
                                    }
                                }, 100);
                            }
                        }
                    }
                });
            }
        }, 0, BLINK_DELAY);
    }

    public void startRandomMovement() {
        blinkEnabled = false;
        isLoading = false;
        int delayTime = 4000;
        int randomInt = (int) (Math.random() * 3 + 1);
        if (randomInt == 1) {
            lookLeft(300);
        } else if (randomInt == 2) {
            lookUp(300);
        } else if (randomInt == 3) {
            rotateRight(300);
        }

        if (randomTimer1 != null) {
            try {
                randomTimer1.cancel();
                randomTimer2.cancel();
                randomTimer3.cancel();
                randomTimer4.cancel();
                randomTimer5.cancel();
                randomTimer6.cancel();
            } catch (Exception e) {

            }
        }

        randomTimer1 = new Timer();
        randomTimer1.schedule(new RandomMovementTask(randomInt), delayTime);
    }

    /**
     * Undoes the random move (1 look left, 2 look up, 3 turn right) and starts the next one while
     * the fragment is still shown.
     */
    public class RandomMovementTask extends TimerTask {
        public final int movement;

        public RandomMovementTask(int movement) {
            this.movement = movement;
        }

        @Override
        public void run() {
            if (mActivity == null) {
                return;
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    if (movement == 3) {
                        rotateCenter(300);
                    } else {
                        lookCenter(300);
                    }
                    startRandomMovement();
                }
            });
        }
    }

    public void stopBlinking() {
        try {
            if (blinkingTimer != null) {
                blinkingTimer.cancel();
                blinkingTimer = null;
            }
            closedEyes2.setVisibility(View.GONE);
            eyeContianer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    public void stopRandomMovement() {
        try {
            randomTimer1.cancel();
            randomTimer2.cancel();
            randomTimer3.cancel();
            randomTimer4.cancel();
            randomTimer5.cancel();
            randomTimer6.cancel();
        } catch (Exception e) {

        }
        isRandomMovementOn = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    lookCenter(300);
                } catch (Exception e) {

                }

            }
        }, 300);
    }

    public void rotateFlocks() {

    }

    @Override
    public void pageScrollStateChanged() {

    }

    @Override
    public void setVisibility(boolean visible) {

    }
}
