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

/**
 * Fragment for showing avatar
 */
public class CAFragmentAvatar extends CAFragment {
  public static final String CUSTOM_AVATAR_SAVE_PATH = CAFragmentComicAvatar.basePath;
  public View rootView;
  public Activity mActivity;
  public TextView replayButton;
  public ImageView smileLips, smileLips2, glass2;
  public ImageView faceCutOutTop2, faceShadow2, openLipCutOutShadow2, upperteethShadow2;
  public ImageView nose2, openLipCutOut2;
  public ImageView leftEye, leftEye2, rightEye, rightEye2;

  public RelativeLayout faceElements, hairLayers, outerCont;
  public FrameLayout faceContainer2,  hairLayers2,
          glassesContainer, eyeContianer, smileLipsContainer;
  public FrameLayout faceElements2;
  public ImageView faceCutOutTop, hairBG, faceBase;
  public ImageView faceBase2, eyeWhite2;
  public ImageView beard2, chin2,  chinShadow2;

  public ImageView openLips, openLips2, leftBrow, leftBrow2,
          hairTop, topTeeth2, bottomTeeth2, closedEyes, closedEyes2, rightBrow2;
  public ImageView upperteethShadow, tongue, tongue2,  eyeSocketWiden2,
          extendedChin, extendedChin2, aaLips, aaLips2, neck2, kurta2, wrinkleDisturbed, wrinkleDisturbed2;
  public FrameLayout chinContainer2, openLipContainer;
  public ImageView topTeeth, bottomTeeth, rightBrow, hairForeground, hairBG2, leftFlock, rightFlock;
  public TextView avatarSpeakingText;
  public ImageView eyeSocket, eyeSocket2;
  public  int avatarNumber = 2;
  public float dpHeight_global, dpWidth_global, density_global,rotation_center = 0,image_width;
  public boolean isRandomMovementOn = false;
  public boolean blinkEnabled = false;
  public boolean isLoading = false;
  public boolean isrightBrowRaise = false;
  public boolean isleftBrowRaise = false;
  public Timer buttonPressTimer, blinkingTimer, randomTimer1, randomTimer2, randomTimer3, randomTimer4, randomTimer5, randomTimer6, intervalTimer;
  public String avatarName;
  public JSONObject avatarData, imageDataObject = new JSONObject(), animationDataObject = new JSONObject(), customData, initialCustomAvatarDataObject = new JSONObject();
  public HashMap<String, Bitmap> bitmapCache = new HashMap<>();
  public ArrayList<HashMap<String, Bitmap>> bitmapCacheList = new ArrayList<>();
  public ArrayList<ImageView> avatarImageViews = new ArrayList<>();
  public JSONArray  phoneMappings, expressionMappings;
  public ArrayList<Integer> customElementIndices = new ArrayList<>();
  public ArrayList<JSONObject> avatarDataList = new ArrayList<>();
  public FrameLayout avatarContainer, avatarContainer2,customElementsContainer,aboveHairContainer
          ,aboveFaceContainer,aboveClothesContainer,aboveClothesContainer2, clothesContainer;
  public String appFolderPath = "/Advance Conversation Game/";
  public String imagesFolderPath = "/Advance Conversation Game/images/";
  public int defaultDuration = 800;
  public int timeCounter = 0;
  public int avatarSource = 1;
  public String avatarFolderName = "avatar_2";
  public int avatarIndex = 0;
  public boolean dataLoaded = false;
  public JSONObject extraDataObject = new JSONObject(), defaultAvatarDataObject = new JSONObject(), blinkDataObject = new JSONObject(), defaultFemaleAvatarObject = new JSONObject(),  avatarPresetLibrary = new JSONObject();
  public ActivityListener activityListener;
  public interface ActivityListener {
    void playButtonEnable(boolean isEnabled);
  }
  /**
   * Fades the speaking text out over 200 ms and then removes it from layout. Nothing happens
   * unless the text is currently VISIBLE.
   */
  public void avatarSpeakingText(){
    if(avatarSpeakingText.getVisibility() == View.VISIBLE){
      AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
      alphaAnimation.setDuration(200);
      alphaAnimation.setAnimationListener(new CAAnimationListener(){
        @Override
        public void onAnimationEnd(Animation animation) {
          // The fade has no fillAfter. The view is set GONE at the end so it does not snap back to
          // full opacity once the animation is cleared.
          avatarSpeakingText.clearAnimation();
          avatarSpeakingText.setVisibility(View.GONE);
        }
      });
      avatarSpeakingText.startAnimation(alphaAnimation);
    }
  }
  public void clearLips2Animaton(){
    openLips2.clearAnimation();

  }
  public void clearLipsAnimaton(){
    openLips.clearAnimation();
  }
  /**
   * Posted to the UI thread so timer threads can call it. avatarNumber is read when the runnable
   * runs, not when it is posted. Transforms go back to identity so the next mouth shape starts
   * from a neutral pose.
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

        // For avatar 2 the smile container is reset rather than the lips image, so every child of
        // the container returns to neutral.
        if(avatarNumber == 2) {
          openLipsView = openLips2;
          extendedChinView = extendedChin2;
          aaLipsView = aaLips2;
          smileLipsView = smileLipsContainer;
          eyeSocketView = eyeSocket2;
        }

          //hideExtendedChin
          extendedChinView.clearAnimation();
          extendedChinView.setVisibility(View.GONE);
          extendedChinView.setTranslationY(0);

          //hideAllVowels
          aaLipsView.clearAnimation();
          aaLipsView.setVisibility(View.GONE);

          //hideSmileLips
          smileLipsView.clearAnimation();
          smileLipsView.setScaleX(1);
          smileLipsView.setScaleY(1);
          smileLipsView.setTranslationX(0);
          smileLipsView.setVisibility(View.GONE);

          //reset eyeSocket
          eyeSocketView.setScaleX(1);
          eyeSocketView.setScaleY(1);
          eyeSocketView.setTranslationX(0);


      }
    });
  }
  /**
   * Toggles emphasis based on whether eyeSocketWiden2 is GONE. The first call widens the socket
   * and rotates both brows. The next call restores the socket and clears the brow rotations. The
   * socket swap and the restore only touch avatar-2 views.
   */
  public void emphasis(int duration){
    if(eyeSocketWiden2.getVisibility() == View.GONE) {
      eyeSocket2.setVisibility(View.GONE);
      eyeSocketWiden2.setVisibility(View.VISIBLE);
      // These defaults apply only when a key is missing. Each value is parsed in turn, so a
      // failure part-way keeps the values parsed before it. A non-numeric string throws
      // NumberFormatException, which is not caught.
      float pivotX = 0f, pivotY = 0.5f, degree = -2;

      try {
        pivotX = Float.parseFloat(animationDataObject.getJSONObject("emphasis").getJSONObject("leftBrow").getJSONObject("rotate").getString("x"));
        pivotY = Float.parseFloat(animationDataObject.getJSONObject("emphasis").getJSONObject("leftBrow").getJSONObject("rotate").getString("y"));
        degree = Float.parseFloat(animationDataObject.getJSONObject("emphasis").getJSONObject("leftBrow").getJSONObject("rotate").getString("degree"));
      } catch (JSONException e) {
        e.printStackTrace();
      }
      RotateAnimation rotateAnimation1 = new RotateAnimation(0, degree,
              RotateAnimation.RELATIVE_TO_SELF, pivotX, RotateAnimation.RELATIVE_TO_SELF, pivotY);
      rotateAnimation1.setDuration(duration);
      // fillAfter keeps the brow tilted after the animation ends, until the else branch clears it.
      rotateAnimation1.setFillAfter(true);
      // the "leftBrow" settings drive the right brow view
      if (avatarNumber == 1) {
        rightBrow.startAnimation(rotateAnimation1);
      } else if (avatarNumber == 2) {
        rightBrow2.startAnimation(rotateAnimation1);
      }
      // The defaults are reset because the first try block may have overwritten them with the
      // other brow's values.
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
      eyeSocket2.setVisibility(View.VISIBLE);
      eyeSocketWiden2.setVisibility(View.GONE);
      leftBrow2.clearAnimation();
      rightBrow2.clearAnimation();
    }
  }
  /**
   * Moves the face and hair layers from wherever they are now to x = 0 and y = the configured
   * margin. It touches views directly, so it must be called on the UI thread.
   */
  public void faceDown(int duration){
    View faceElementsView = faceElements;
    View faceCutOutTopView = faceCutOutTop;
    View hairLayersView = hairLayers;
    View hairBGView = hairBG;
    View leftEyeView = leftEye;
    View rightEyeView = rightEye;
    if(avatarNumber == 2){
      faceElementsView = faceElements2;
      faceCutOutTopView = faceContainer2;
      hairLayersView = hairLayers2;
      hairBGView = hairBG2;
      leftEyeView = leftEye2;
      rightEyeView = rightEye2;
    }
    // Copies are made so the anonymous listener below can capture them, since locals must be
    // effectively final.
    final View faceElementsTarget = faceElementsView;
    final View faceCutOutTopTarget = faceCutOutTopView;
    final View hairLayersTarget = hairLayersView;
    final View hairBGTarget = hairBGView;
    final View leftEyeTarget = leftEyeView;
    final View rightEyeTarget = rightEyeView;
    // Offsets are in dp scaled to pixels. For example, with density 2 the defaults are 10 px for
    // all layers and 8 px for the hair layers. A JSON value of "5" at density 3 gives 15 px.
    float topMargin_allLayers = 5 * density_global;
    float topMargin_hairLayers = 4 * density_global;
    try {
      topMargin_allLayers = Float.parseFloat(animationDataObject.getJSONObject("faceDown").getString("allLayer_translateY")) * density_global;
      topMargin_hairLayers = 1 * Float.parseFloat(animationDataObject.getJSONObject("faceDown").getString("hairLayer_translateY")) * density_global;
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // The margins are reassigned in the try block, so final copies are needed for capture in the
    // listener.
    float finaltopMargin_allLayers = topMargin_allLayers;
    float finaltopMargin_hairLayers = topMargin_hairLayers;
    //faceelements
    faceElementsTarget.clearAnimation();
    // The deltas are measured from the current position, so the animation always ends at the same
    // absolute spot, whatever offset a previous call left behind.
    TranslateAnimation downAnimation = new TranslateAnim(0, 0 - faceElementsTarget.getX(), 0, finaltopMargin_allLayers - faceElementsTarget.getY());
    downAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
    downAnimation.setFillAfter(true);
    downAnimation.setDuration(duration);
    // Only this animation has a listener. It commits the final position of every layer, which
    // relies on all layers sharing the same duration.
    downAnimation.setAnimationListener(new CAAnimationListener() {
      @Override
      public void onAnimationEnd(Animation animation) {
        // The animation is cleared and its end state is written as real margins, so the layout
        // stays put once the animation is gone. Each cast needs the parent to supply
        // FrameLayout.LayoutParams.
        faceElementsTarget.clearAnimation();
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams)faceElementsTarget.getLayoutParams();
        // Casting to int truncates the margin, so 10.5 px becomes 10.
        layoutParams.topMargin = (int) finaltopMargin_allLayers;
        layoutParams.leftMargin = 0;
        faceElementsTarget.setLayoutParams(layoutParams);

        faceCutOutTopTarget.clearAnimation();
        FrameLayout.LayoutParams layoutParams2 =
                (FrameLayout.LayoutParams)faceCutOutTopTarget.getLayoutParams();
        layoutParams2.topMargin = (int) finaltopMargin_allLayers;
        layoutParams2.leftMargin = 0;
        faceCutOutTopTarget.setLayoutParams(layoutParams2);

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
        // The committed hair margin is the hair-layer value, while the animation below moves the
        // hair by the all-layer value.
        layoutParams3.topMargin = (int) finaltopMargin_hairLayers;
        layoutParams3.leftMargin = 0;
        hairLayersTarget.setLayoutParams(layoutParams3);

        if(avatarNumber == 1) {
          hairBGTarget.clearAnimation();
          FrameLayout.LayoutParams layoutParams4 =
                  (FrameLayout.LayoutParams) hairBGTarget.getLayoutParams();
          // The avatar-1 hair background always uses a fixed 5 dp and ignores the JSON.
          layoutParams4.topMargin = (int) (5 * density_global);
          layoutParams4.leftMargin = 0;
          hairBGTarget.setLayoutParams(layoutParams4);
        }

        // The eyes have no animation started here. This only stops any animation still running on
        // them.
        leftEyeTarget.clearAnimation();
        rightEyeTarget.clearAnimation();
      }
    });
    faceElementsTarget.startAnimation(downAnimation);

    //facecutout
    TranslateAnimation downAnimation2 = new TranslateAnim(0, 0 - faceCutOutTopTarget.getX(), 0, finaltopMargin_allLayers - faceCutOutTopTarget.getY());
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
}
