package com.SyleNex.practice.speaknlearn;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import com.SyleNex.common.CAUtility;
import com.SyleNex.lessons.lesson.CALesson;
import com.SyleNex.tasks.CAFragment;
import com.helloenglish.ielts.R;
import java.io.FileNotFoundException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment builds a layered, animatable avatar face from an image definition and an animation
 * definition. The public view fields and data objects are filled during onCreateView.
 */
public class CAFragmentAvatar extends CAFragment {
    public FrameLayout avatarContainer2;
    public FrameLayout faceElements2;
    public FrameLayout faceContainer2;
    public ImageView faceShadow2;
    public ImageView faceCutOutTop2;
    public FrameLayout hairLayers2;
    public ImageView faceBase2;
    public FrameLayout chinContainer2;
    public ImageView chin2;
    public ImageView chinShadow2;
    public ImageView openLips2;
    public ImageView eyeSocket2;
    public ImageView eyeSocketWiden2;
    public ImageView leftEye2;
    public ImageView rightEye2;
    public ImageView beard2;

    public ImageView smileLips2;
    public ImageView aaLips2;
    public ImageView extendedChin2;

    public FrameLayout smileLipsContainer;
    public FrameLayout openLipContainer;
    public ImageView closedEyes2;
    public ImageView hairBG2;
    public ImageView neck2;
    public ImageView leftBrow2;
    public ImageView rightBrow2;
    public ImageView tongue2;
    public ImageView wrinkleDisturbed2;
    public ImageView nose2;
    public ImageView glass2;
    public FrameLayout glassesContainer;
    public FrameLayout clothesContainer;
    public ImageView topTeeth2;
    public ImageView bottomTeeth2;
    public ImageView upperteethShadow2;
    public ImageView kurta2;
    public ImageView openLipCutOutShadow2;
    public ImageView openLipCutOut2;
    public FrameLayout eyeContianer;
    public ImageView hairForeground;
    public ImageView hairTop;
    public FrameLayout aboveHairContainer;
    public FrameLayout aboveFaceContainer;
    public FrameLayout aboveNeckContainer;
    public FrameLayout aboveClothesContainer;
    public Activity mActivity;

    public float dpHeight_global;
    public float dpWidth_global;
    public float image_width;
    public float density_global;
    public TextView replayButton;

    public ImageView eyeWhite2;
    /**
     * These two objects hold the "images" and "animation" sections currently in effect.
     * onCreateView reassigns them several times, and the last successful assignment wins.
     */
    public JSONObject imageDataObject = new JSONObject();
    public JSONObject animationDataObject = new JSONObject();
    public String avatarFolderName = "avatar_2";
    public String avatarName;
    public View rootView;
    public TextView avatarSpeakingText;
    public RelativeLayout outerCont;
    /**
     * Index 0 reads the Friend-prefixed conversation keys, and index 1 reads the My-prefixed keys.
     */
    public int avatarIndex = 0;
    /**
     * These stay null unless a conversation argument is processed. Null triggers the built-in
     * sample data near the end of onCreateView.
     */
    public JSONArray phoneMappings;
    public JSONArray expressionMappings;
    public JSONObject avatarData;
    public JSONObject customData;
    /**
     * When true, the caricature definition from the conversation replaces the file or built-in
     * definition.
     */
    public boolean dataLoaded = false;
    public JSONObject extraDataObject = new JSONObject();
    public JSONObject defaultAvatarDataObject = new JSONObject();
    public JSONObject blinkDataObject = new JSONObject();
    public JSONObject defaultFemaleAvatarObject = new JSONObject();
    public JSONObject avatarPresetLibrary = new JSONObject();
    /**
     * These paths are appended directly to the app files directory path, so they keep their
     * leading and trailing slashes.
     */
    public String appFolderPath = "/Advance Conversation Game/";
    public String imagesFolderPath = "/Advance Conversation Game/images/";


    /**
     * Setup order matters. First the built-in definitions, then the arguments, then the
     * conversation data, then the on-device avatar.json, then per-index caricature data. Each
     * later step overrides the earlier ones only when it succeeds.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_conversation_avatar, container, false);


        mActivity = getActivity();
        try {
            // This is the built-in active definition. Full-frame layers use top 0, left 0, width
            // 100, height 100, and only the eyes and brows carry their own boxes. Animation values
            // are strings: scale factors, pivot fractions between 0 and 1, rotation degrees, and
            // layer translations.
            extraDataObject = new JSONObject("{ \"images\": { \"hairBG\": { \"image\": \"avatar2_hair_background.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"neck\": { \"image\": \"avatar2_neck_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"eyeSocketWiden\": { \"image\": \"avatar2_eye_socket_widen.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"frown\": { \"image\": \"avatar2_frown.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"kurta\": { \"image\": \"avatar2_kurta.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"nose\": { \"image\": \"avatar2_nose.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"openLipCutOutShadow\": { \"image\": \"avatar2_openlips_cutout_inner_shadow.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"openLipCutOut\": { \"image\": \"avatar2_skin_around_lipstemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"faceCutOutTop\": { \"image\": \"avatar2_facecutout_base_copy_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"chin\": { \"image\": \"avatar2_normal_chin_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"chinShadow\": { \"image\": \"avatar2_chin_shadow_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"leftEye\": { \"image\": \"avatar2_eyeballtemp.png\", \"top\": 37.25, \"left\": 39.5, \"width\": 2.875, \"height\": 2.875 }, \"rightEye\": { \"image\": \"avatar2_eyeballtemp.png\", \"top\": 36.875, \"left\": 52.5, \"width\": 2.875, \"height\": 2.875 }, \"eyeSocket\": { \"image\": \"avatar2_eye_socket.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"closedEyes\": { \"image\": \"avatar2_closed_eyes.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"leftBrow\": { \"image\": \"avatar2_leftbrowtemp.png\", \"top\": 33, \"left\": 35, \"width\": 11.5, \"height\": 4.25 }, \"rightBrow\": { \"image\": \"avatar2_rightbrowtemp.png\", \"top\": 32.5, \"left\": 49.375, \"width\": 11.5, \"height\": 4.875 }, \"tongue\": { \"image\": \"avatar2_tonguetemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"bottomTeeth\": { \"image\": \"avatar2_bottom_teeth.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"upperteethShadow\": { \"image\": \"avatar2_top_teeth_shadow.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"topTeeth\": { \"image\": \"avatar2_top_teeth.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"openLips\": { \"image\": \"avatar2_open_lips.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"smileLips\": { \"image\": \"avatar2_smile_lips.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"aaLips\": { \"image\": \"avatar2_aa_lips.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"extendedChin\": { \"image\": \"avatar2_aa_chin_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"eyeWhite\": { \"image\": \"avatar2_eye_white.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"hairForeground\": { \"image\": \"avatar2_hair_foreground_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 } }, \"animation\": { \"shapeAA\": { \"scale\": { \"x\": \"1\", \"y\": \".8\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" }, \"extendedChin\": { \"x\": \"0\", \"y\": \"2\" } }, \"shapeA\": { \"scale\": { \"x\": \"1\", \"y\": \".8\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" } }, \"shapeE\": { \"scale\": { \"x\": \"1.05\", \"y\": \".7\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" } }, \"shapeI\": { \"scale\": { \"x\": \"1.05\", \"y\": \".7\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" } }, \"shapeIY\": { \"scale\": { \"x\": \"1.05\", \"y\": \".75\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" } }, \"shapeO\": { \"scale\": { \"x\": \".75\", \"y\": \"1\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" }, \"extendedChin\": { \"x\": \"0\", \"y\": \"1\" } }, \"shapeU\": { \"scale\": { \"x\": \".75\", \"y\": \".9\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" }, \"extendedChin\": { \"x\": \"0\", \"y\": \"0\" } }, \"smile\": { \"scale\": { \"x\": \"1\", \"y\": \"1\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" } }, \"neutralSmile\": { \"scale\": { \"x\": \".9\", \"y\": \"1.05\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" } }, \"leftBrow\": { \"rotate\": { \"x\": \"1\", \"y\": \".5\", \"degree\": \"7\" } }, \"rightBrow\": { \"rotate\": { \"x\": \"0\", \"y\": \".5\", \"degree\": \"-7\" } }, \"emphasis\": { \"leftBrow\": { \"rotate\": { \"x\": \"0\", \"y\": \".5\", \"degree\": \"-2\" } }, \"rightBrow\": { \"rotate\": { \"x\": \"1\", \"y\": \".5\", \"degree\": \"2\" } } }, \"rotateLeft\": { \"allLayer_degree\": \"-3\", \"hairLayer_degree\": \"-1.5\" }, \"rotateRight\": { \"allLayer_degree\": \"3\", \"hairLayer_degree\": \"1.5\" }, \"lookLeft\": { \"allLayer_translateX\": \"-5\", \"hairLayer_translateX\": \"-4\", \"leftEyeLayer_translateX\": \"-2\", \"rightEyeLayer_translateX\": \"-2\" }, \"lookRight\": { \"allLayer_translateX\": \"5\", \"hairLayer_translateX\": \"4\", \"leftEyeLayer_translateX\": \"2\", \"rightEyeLayer_translateX\": \"2\" }, \"lookDown\": { \"allLayer_translateY\": \"5\", \"hairLayer_translateY\": \"4\", \"leftEyeLayer_translateY\": \"2\", \"rightEyeLayer_translateY\": \"2\" }, \"lookUp\": { \"allLayer_translateY\": \"-5\", \"hairLayer_translateY\": \"-4\", \"leftEyeLayer_translateY\": \"-1\", \"rightEyeLayer_translateY\": \"-1\" }, \"faceDown\": { \"allLayer_translateY\": \"5\", \"hairLayer_translateY\": \"4\" }, \"faceUp\": { \"allLayer_translateY\": \"-5\", \"hairLayer_translateY\": \"-4\" } } }");
            // This is the fallback used when a caricature definition lacks "images" or
            // "animation". Every layer is full-frame here, and the mouth scale pivots sit at y
            // ".705" instead of ".5".
            defaultAvatarDataObject = new JSONObject("{ \"images\": {  \"hairBG\": { \"image\": \"avatar2_hair_background.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"neck\": { \"image\": \"avatar2_neck_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"eyeSocketWiden\": { \"image\": \"avatar2_eye_socket_widen.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"frown\": { \"image\": \"avatar2_frown.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"kurta\": { \"image\": \"avatar2_kurta.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"nose\": { \"image\": \"avatar2_nose.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"openLipCutOutShadow\": { \"image\": \"avatar2_openlips_cutout_inner_shadow.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"openLipCutOut\": { \"image\": \"avatar2_skin_around_lipstemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"faceCutOutTop\": { \"image\": \"avatar2_facecutout_base_copy_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"chin\": { \"image\": \"avatar2_normal_chin_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"chinShadow\": { \"image\": \"avatar2_chin_shadow_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"leftEye\": { \"image\": \"avatar2_eyeballtemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"rightEye\": { \"image\": \"avatar2_eyeballtemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"eyeSocket\": { \"image\": \"avatar2_eye_socket.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"closedEyes\": { \"image\": \"avatar2_closed_eyes.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"leftBrow\": { \"image\": \"avatar2_leftbrowtemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"rightBrow\": { \"image\": \"avatar2_rightbrowtemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"tongue\": { \"image\": \"avatar2_tonguetemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"bottomTeeth\": { \"image\": \"avatar2_bottom_teeth.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"upperteethShadow\": { \"image\": \"avatar2_top_teeth_shadow.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"topTeeth\": { \"image\": \"avatar2_top_teeth.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"openLips\": { \"image\": \"avatar2_open_lips.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"smileLips\": { \"image\": \"avatar2_smile_lips.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"aaLips\": { \"image\": \"avatar2_aa_lips.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"extendedChin\": { \"image\": \"avatar2_aa_chin_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"eyeWhite\": { \"image\": \"avatar2_eye_white.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"hairForeground\": { \"image\": \"avatar2_hair_foreground_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 } }, \"animation\": { \"shapeAA\": { \"scale\": { \"x\": \"1\", \"y\": \".8\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" }, \"extendedChin\": { \"x\": \"0\", \"y\": \"4\" } }, \"shapeA\": { \"scale\": { \"x\": \"1\", \"y\": \".8\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" } }, \"shapeE\": { \"scale\": { \"x\": \"1.05\", \"y\": \".7\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" } }, \"shapeI\": { \"scale\": { \"x\": \"1.05\", \"y\": \".7\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" } }, \"shapeIY\": { \"scale\": { \"x\": \"1.05\", \"y\": \".75\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" } }, \"shapeO\": { \"scale\": { \"x\": \".75\", \"y\": \"1\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" }, \"extendedChin\": { \"x\": \"0\", \"y\": \"3\" } }, \"shapeU\": { \"scale\": { \"x\": \".75\", \"y\": \".9\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" }, \"extendedChin\": { \"x\": \"0\", \"y\": \"2\" } }, \"smile\": { \"scale\": { \"x\": \"1\", \"y\": \"1\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" } }, \"neutralSmile\": { \"scale\": { \"x\": \".9\", \"y\": \"1.05\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" } }, \"leftBrow\": { \"rotate\": { \"x\": \".47\", \"y\": \".47\", \"degree\": \"7\" } }, \"rightBrow\": { \"rotate\": { \"x\": \".53\", \"y\": \".47\", \"degree\": \"-7\" } }, \"emphasis\": { \"leftBrow\": { \"rotate\": { \"x\": \"0\", \"y\": \".5\", \"degree\": \"-2\" } }, \"rightBrow\": { \"rotate\": { \"x\": \"1\", \"y\": \".5\", \"degree\": \"2\" } } }, \"rotateLeft\": { \"allLayer_degree\": \"-3\", \"hairLayer_degree\": \"-1.5\" }, \"rotateRight\": { \"allLayer_degree\": \"3\", \"hairLayer_degree\": \"1.5\" }, \"lookLeft\": { \"allLayer_translateX\": \"-5\", \"hairLayer_translateX\": \"-4\", \"leftEyeLayer_translateX\": \"-2\", \"rightEyeLayer_translateX\": \"-2\" }, \"lookRight\": { \"allLayer_translateX\": \"5\", \"hairLayer_translateX\": \"4\", \"leftEyeLayer_translateX\": \"2\", \"rightEyeLayer_translateX\": \"2\" }, \"lookDown\": { \"allLayer_translateY\": \"5\", \"hairLayer_translateY\": \"4\", \"leftEyeLayer_translateY\": \"2\", \"rightEyeLayer_translateY\": \"2\" }, \"lookUp\": { \"allLayer_translateY\": \"-5\", \"hairLayer_translateY\": \"-4\", \"leftEyeLayer_translateY\": \"-2\", \"rightEyeLayer_translateY\": \"-2\" }, \"faceDown\": { \"allLayer_translateY\": \"5\", \"hairLayer_translateY\": \"4\" }, \"faceUp\": { \"allLayer_translateY\": \"-5\", \"hairLayer_translateY\": \"-4\" } } }");
            // The two definitions are parsed in one try block, so a parse failure in either skips
            // these assignments. The active objects then keep their empty initial values.
            imageDataObject = extraDataObject.getJSONObject("images");
            animationDataObject = extraDataObject.getJSONObject("animation");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            blinkDataObject = new JSONObject("{\"face\":{\"image\":\"Face Shape 1.png\",\"color\":\"#ecac92\",\"show_title\":\"face\"},\"hair\":{\"image\":\"Hair 2.png\",\"show_title\":\"hair\",\"color\":\"#000000\"},\"eye\":{\"image\":\"Eye balls.png\",\"color\":\"#000000\",\"show_title\":\"eye\"},\"eye_brows\":{\"image\":\"Eye Brow 1.png\",\"show_title\":\"eye\"},\"lips\":{\"image\":\"Lip1.png\",\"show_title\":\"lips\"},\"nose\":{\"image\":\"Nose1.png\",\"show_title\":\"nose\"},\"gender\":\"male\",\"age\":36.7,\"clothes\":{\"image\":\"Cloth2.png\",\"show_title\":\"clothes\"},\"image\":\"https://storage.example/app/UserData/avatar_reference_image/USER0001.jpeg\"}");
            defaultFemaleAvatarObject = new JSONObject("{\"gender\":\"female\",\"face\":{\"image\":\"Face Shape 3.png\",\"color\":\"#ecac92\",\"show_title\":\"face\"},\"hair\":{\"image\":\"6_front.png\",\"show_title\":\"hair\"},\"eye\":{\"image\":\"Eye balls.png\",\"color\":\"#000000\",\"show_title\":\"eye\"},\"eye_brows\":{\"image\":\"Eye Brow 4.png\",\"show_title\":\"eye_brows\"},\"lips\":{\"image\":\"Lip1.png\",\"show_title\":\"lips\"},\"nose\":{\"image\":\"Nose1.png\",\"show_title\":\"nose\"},\"clothes\":{\"image\":\"Cloth7.png\",\"show_title\":\"clothes\",\"color\":\"#f3805f\"}}");
            // These presets are keyed by preset name. Each entry lists part image files with an
            // optional color, and accessories carry a target layer name.
            avatarPresetLibrary = new JSONObject("{ \"avatar_f_school\": { \"face\": { \"image\": \"Face Shape 3.png\", \"show_title\": \"face\" }, \"hair\": { \"image\": \"2_front.png\", \"show_title\": \"hair\", \"color\": \"#000000\" }, \"eye\": { \"image\": \"Eye balls.png\", \"color\": \"#000000\", \"show_title\": \"eye\" }, \"eye_brows\": { \"image\": \"Eye Brow 4.png\", \"show_title\": \"eye\" }, \"lips\": { \"image\": \"Lip1.png\", \"show_title\": \"lips\" }, \"nose\": { \"image\": \"Nose1.png\", \"show_title\": \"nose\" }, \"glasses\": { \"image\": \"Specs2.png\", \"show_title\": \"glasses\" }, \"gender\": \"female\", \"age\": 27.2, \"clothes\": { \"image\": \"Cloth4.png\", \"show_title\": \"clothes\" }, \"image\": \"https://storage.example/app/UserData/avatar_reference_image/USER0002.jpeg\" }, \"avatar_f_college\": { \"gender\": \"female\", \"face\": { \"image\": \"Face Shape 3.png\", \"show_title\": \"face\" }, \"hair\": { \"image\": \"1_front.png\", \"show_title\": \"hair\", \"color\": \"#000000\" }, \"eye\": { \"image\": \"Eye balls.png\", \"color\": \"#000000\", \"show_title\": \"eye\" }, \"eye_brows\": { \"image\": \"Eye Brow 4.png\", \"show_title\": \"eye_brows\" }, \"lips\": { \"image\": \"Lip1.png\", \"show_title\": \"lips\", \"color\": \"#a62745\" }, \"nose\": { \"image\": \"Nose1.png\", \"show_title\": \"nose\" }, \"clothes\": { \"image\": \"Cloth6.png\", \"show_title\": \"clothes\" }, \"image\": \"https://storage.example/app/UserData/avatar_reference_image/USER0002.jpeg\", \"age\": 27 }, \"avatar_f_working\": { \"gender\": \"female\", \"face\": { \"image\": \"Face Shape 3.png\", \"show_title\": \"face\" }, \"hair\": { \"image\": \"10_front.png\", \"show_title\": \"hair\", \"color\": \"#000000\" }, \"eye\": { \"image\": \"Eye balls.png\", \"color\": \"#000000\", \"show_title\": \"eye\" }, \"eye_brows\": { \"image\": \"Eye Brow 4.png\", \"show_title\": \"eye_brows\" }, \"lips\": { \"image\": \"Lip1.png\", \"show_title\": \"lips\", \"color\": \"#781831\" }, \"nose\": { \"image\": \"Nose1.png\", \"show_title\": \"nose\" }, \"glasses\": { \"image\": \"Specs2.png\", \"show_title\": \"glasses\" }, \"clothes\": { \"image\": \"Cloth8.png\", \"show_title\": \"clothes\" }, \"image\": \"https://storage.example/app/UserData/avatar_reference_image/USER0002.jpeg\", \"age\": 27 }, \"avatar_f_housewife\": { \"gender\": \"female\", \"face\": { \"image\": \"Face Shape 3.png\", \"show_title\": \"face\" }, \"hair\": { \"image\": \"5_front.png\", \"show_title\": \"hair\", \"color\": \"#000000\" }, \"eye\": { \"image\": \"Eye balls.png\", \"color\": \"#000000\", \"show_title\": \"eye\" }, \"eye_brows\": { \"image\": \"Eye Brow 4.png\", \"show_title\": \"eye_brows\" }, \"lips\": { \"image\": \"Lip1.png\", \"show_title\": \"lips\", \"color\": \"#bd634a\" }, \"nose\": { \"image\": \"Nose1.png\", \"show_title\": \"nose\" }, \"clothes\": { \"image\": \"Cloth7.png\", \"show_title\": \"clothes\" }, \"image\": \"https://storage.example/app/UserData/avatar_reference_image/USER0002.jpeg\", \"age\": 27, \"accessories\": { \"bindi\": { \"image\": \"Bindi.png\", \"layer\": \"aboveface\", \"show_title\": \"bindi\" } } }, \"avatar_f_retired\": { \"gender\": \"female\", \"face\": { \"image\": \"Face Shape 3.png\", \"show_title\": \"face\" }, \"hair\": { \"image\": \"6_front.png\", \"show_title\": \"hair\", \"color\": \"#90a4ae\" }, \"eye\": { \"image\": \"Eye balls.png\", \"color\": \"#000000\", \"show_title\": \"eye\" }, \"eye_brows\": { \"image\": \"Eye Brow 4.png\", \"show_title\": \"eye_brows\" }, \"lips\": { \"image\": \"Lip1.png\", \"show_title\": \"lips\", \"color\": \"#bd634a\" }, \"nose\": { \"image\": \"Nose1.png\", \"show_title\": \"nose\" }, \"glasses\": { \"image\": \"Specs2.png\", \"show_title\": \"glasses\" }, \"clothes\": { \"image\": \"Cloth7.png\", \"show_title\": \"clothes\" }, \"image\": \"https://storage.example/app/UserData/avatar_reference_image/USER0002.jpeg\", \"age\": 27 }, \"avatar_m_school\": { \"gender\": \"male\", \"face\": { \"image\": \"Face Shape 1.png\", \"show_title\": \"face\" }, \"hair\": { \"image\": \"Hair 2.png\", \"show_title\": \"hair\" }, \"eye\": { \"image\": \"Eye balls.png\", \"color\": \"#000000\", \"show_title\": \"eye\" }, \"eye_brows\": { \"image\": \"Eye Brow 1.png\", \"show_title\": \"eye_brows\" }, \"lips\": { \"image\": \"Lip2.png\", \"show_title\": \"lips\", \"color\": \"#1A000000\" }, \"nose\": { \"image\": \"Nose8.png\", \"show_title\": \"nose\" }, \"clothes\": { \"image\": \"Cloth7.png\", \"show_title\": \"clothes\" }, \"image\": \"https://storage.example/app/UserData/avatar_reference_image/USER0002.jpeg\", \"age\": 27 }, \"avatar_m_college\": { \"gender\": \"male\", \"face\": { \"image\": \"Face Shape 3.png\", \"show_title\": \"face\" }, \"hair\": { \"image\": \"Hair 4.png\", \"show_title\": \"hair\" }, \"eye\": { \"image\": \"Eye balls.png\", \"color\": \"#000000\", \"show_title\": \"eye\" }, \"eye_brows\": { \"image\": \"Eye Brow 1.png\", \"show_title\": \"eye_brows\" }, \"lips\": { \"image\": \"Lip2.png\", \"show_title\": \"lips\", \"color\": \"#1A000000\" }, \"nose\": { \"image\": \"Nose8.png\", \"show_title\": \"nose\" }, \"beard\": { \"image\": \"Beard12.png\", \"show_title\": \"beard\" }, \"glasses\": { \"image\": \"Specs4.png\", \"show_title\": \"glasses\" }, \"clothes\": { \"image\": \"Cloth2.png\", \"show_title\": \"clothes\" }, \"image\": \"https://storage.example/app/UserData/avatar_reference_image/USER0002.jpeg\", \"age\": 27 }, \"avatar_m_working\": { \"gender\": \"male\", \"face\": { \"image\": \"Face Shape 2.png\", \"show_title\": \"face\" }, \"hair\": { \"image\": \"Hair 2.png\", \"show_title\": \"hair\" }, \"eye\": { \"image\": \"Eye balls.png\", \"color\": \"#000000\", \"show_title\": \"eye\" }, \"eye_brows\": { \"image\": \"Eye Brow 1.png\", \"show_title\": \"eye_brows\" }, \"lips\": { \"image\": \"Lip2.png\", \"show_title\": \"lips\", \"color\": \"#1A000000\" }, \"nose\": { \"image\": \"Nose8.png\", \"show_title\": \"nose\" }, \"clothes\": { \"image\": \"Cloth1.png\", \"show_title\": \"clothes\" }, \"image\": \"https://storage.example/app/UserData/avatar_reference_image/USER0002.jpeg\", \"age\": 27 }, \"avatar_m_retired\": { \"gender\": \"male\", \"face\": { \"image\": \"Face Shape 2.png\", \"show_title\": \"face\" }, \"hair\": { \"image\": \"Hair 12.png\", \"show_title\": \"hair\", \"color\": \"#90a4ae\" }, \"eye\": { \"image\": \"Eye balls.png\", \"color\": \"#000000\", \"show_title\": \"eye\" }, \"eye_brows\": { \"image\": \"Eye Brow 1.png\", \"show_title\": \"eye_brows\" }, \"lips\": { \"image\": \"Lip2.png\", \"show_title\": \"lips\", \"color\": \"#1A000000\" }, \"nose\": { \"image\": \"Nose8.png\", \"show_title\": \"nose\" }, \"beard\": { \"image\": \"Beard3.png\", \"show_title\": \"beard\", \"color\": \"#90a4ae\" }, \"clothes\": { \"image\": \"Cloth4.png\", \"show_title\": \"clothes\" }, \"glasses\": { \"image\": \"Specs3.png\", \"show_title\": \"glasses\" }, \"image\": \"https://storage.example/app/UserData/avatar_reference_image/USER0002.jpeg\", \"age\": 27 } }");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("index")) {
                avatarIndex = bundle.getInt("index");
            }
            // These keys are optional. When a key is absent, the current field value is kept.
            appFolderPath = bundle.getString("path", appFolderPath);
            avatarFolderName = bundle.getString("avatarPackage", avatarFolderName);
            if (bundle.containsKey("defaultJson")) {
                // The "defaultJson" argument only has to be present; its value is never read.
                // avatarName receives definition JSON text here, and both the active definition
                // and the fallback are replaced with it.
                avatarName = "{\"images\":{\"hairBG\":{\"image\":\"avatar2_hair_background.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"neck\":{\"image\":\"avatar2_neck_new.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"eyeSocketWiden\":{\"image\":\"avatar2_eye_socket_widen.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"frown\":{\"image\":\"avatar2_frown.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"kurta\":{\"image\":\"avatar2_kurta.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"nose\":{\"image\":\"avatar2_nose.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"openLipCutOutShadow\":{\"image\":\"avatar2_openlips_cutout_inner_shadow.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"openLipCutOut\":{\"image\":\"avatar2_skin_around_lipstemp.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"faceCutOutTop\":{\"image\":\"avatar2_facecutout_base_copy_new.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"chin\":{\"image\":\"avatar2_normal_chin_new.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"chinShadow\":{\"image\":\"avatar2_chin_shadow_new.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"leftEye\":{\"image\":\"avatar2_eyeballtemp.png\",\"top\":37.25,\"left\":34.25,\"width\":3.75,\"height\":3.75},\"rightEye\":{\"image\":\"avatar2_eyeballtemp.png\",\"top\":36.12,\"left\":51.62,\"width\":3.75,\"height\":3.75},\"eyeSocket\":{\"image\":\"avatar2_eye_socket.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"closedEyes\":{\"image\":\"avatar2_closed_eyes.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"leftBrow\":{\"image\":\"avatar2_leftbrowtemp.png\",\"top\":29.87,\"left\":29.25,\"width\":13.75,\"height\":10},\"rightBrow\":{\"image\":\"avatar2_rightbrowtemp.png\",\"top\":27.62,\"left\":43.75,\"width\":18.75,\"height\":10},\"tongue\":{\"image\":\"avatar2_tonguetemp.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"bottomTeeth\":{\"image\":\"avatar2_bottom_teeth.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"upperteethShadow\":{\"image\":\"avatar2_top_teeth_shadow.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"topTeeth\":{\"image\":\"avatar2_top_teeth.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"openLips\":{\"image\":\"avatar2_open_lips.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"smileLips\":{\"image\":\"avatar2_smile_lips.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"aaLips\":{\"image\":\"avatar2_aa_lips.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"extendedChin\":{\"image\":\"avatar2_aa_chin_new.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"eyeWhite\":{\"image\":\"avatar2_eye_white.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"hairForeground\":{\"image\":\"avatar2_hair_foreground_new.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100}},\"animation\":{\"shapeAA\":{\"scale\":{\"x\":\"1\",\"y\":\"1\"},\"scale_pivot\":{\"x\":\".5\",\"y\":\".5\"},\"extendedChin\":{\"x\":\"0\",\"y\":\"2\"}},\"shapeA\":{\"scale\":{\"x\":\"1\",\"y\":\".8\"},\"scale_pivot\":{\"x\":\".5\",\"y\":\".5\"}},\"shapeE\":{\"scale\":{\"x\":\"1.05\",\"y\":\".75\"},\"scale_pivot\":{\"x\":\".5\",\"y\":\".5\"}},\"shapeI\":{\"scale\":{\"x\":\"1.05\",\"y\":\".7\"},\"scale_pivot\":{\"x\":\".5\",\"y\":\".5\"}},\"shapeIY\":{\"scale\":{\"x\":\"1.05\",\"y\":\".75\"},\"scale_pivot\":{\"x\":\".5\",\"y\":\".5\"}},\"shapeO\":{\"scale\":{\"x\":\".85\",\"y\":\"1\"},\"scale_pivot\":{\"x\":\".5\",\"y\":\".5\"},\"extendedChin\":{\"x\":\"0\",\"y\":\"1\"}},\"shapeU\":{\"scale\":{\"x\":\".85\",\"y\":\"1\"},\"scale_pivot\":{\"x\":\".5\",\"y\":\".5\"},\"extendedChin\":{\"x\":\"0\",\"y\":\"0\"}},\"smile\":{\"scale\":{\"x\":\"1\",\"y\":\"1\"},\"scale_pivot\":{\"x\":\".5\",\"y\":\".5\"}},\"neutralSmile\":{\"scale\":{\"x\":\".9\",\"y\":\"1.05\"},\"scale_pivot\":{\"x\":\".5\",\"y\":\".5\"}},\"leftBrow\":{\"rotate\":{\"x\":\"1\",\"y\":\".5\",\"degree\":\"7\"}},\"rightBrow\":{\"rotate\":{\"x\":\"0\",\"y\":\".5\",\"degree\":\"-7\"}},\"emphasis\":{\"leftBrow\":{\"rotate\":{\"x\":\"0\",\"y\":\".5\",\"degree\":\"-2\"}},\"rightBrow\":{\"rotate\":{\"x\":\"1\",\"y\":\".5\",\"degree\":\"2\"}}},\"rotateLeft\":{\"allLayer_degree\":\"-3\",\"hairLayer_degree\":\"-1.5\"},\"rotateRight\":{\"allLayer_degree\":\"3\",\"hairLayer_degree\":\"1.5\"},\"lookLeft\":{\"allLayer_translateX\":\"-5\",\"hairLayer_translateX\":\"-4\",\"leftEyeLayer_translateX\":\"-2\",\"rightEyeLayer_translateX\":\"-2\"},\"lookRight\":{\"allLayer_translateX\":\"5\",\"hairLayer_translateX\":\"4\",\"leftEyeLayer_translateX\":\"2\",\"rightEyeLayer_translateX\":\"2\"},\"lookDown\":{\"allLayer_translateY\":\"5\",\"hairLayer_translateY\":\"4\",\"leftEyeLayer_translateY\":\"2\",\"rightEyeLayer_translateY\":\"2\"},\"lookUp\":{\"allLayer_translateY\":\"-5\",\"hairLayer_translateY\":\"-4\",\"leftEyeLayer_translateY\":\"-1\",\"rightEyeLayer_translateY\":\"-1\"},\"faceDown\":{\"allLayer_translateY\":\"5\",\"hairLayer_translateY\":\"4\"},\"faceUp\":{\"allLayer_translateY\":\"-5\",\"hairLayer_translateY\":\"-4\"}}}";
                try {
                    extraDataObject = new JSONObject(avatarName);
                    // The string is parsed twice so the active object and the default are separate
                    // instances and changes to one do not reach the other.
                    defaultAvatarDataObject = new JSONObject(avatarName);
                    imageDataObject = extraDataObject.getJSONObject("images");
                    animationDataObject = extraDataObject.getJSONObject("animation");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            // Only these host types and ConversationVideoGame read the "conversation" argument.
            // For any other host, avatarData stays null, and the unguarded avatarData reads for
            // index 0 and 1 further down need it to be set.
            if (mActivity instanceof ConversationGameAvatarNew || mActivity instanceof CALesson) {
                if (bundle != null) {
                    if (bundle.containsKey("conversation")) {
                        avatarData = new JSONObject(bundle.getString("conversation"));
                        // This replaces the folder taken from the "avatarPackage" argument even
                        // when the conversation has no "avatar" key.
                        avatarFolderName = avatarData.optString("avatar");
                        if (avatarData != null) {
                            phoneMappings = new JSONArray();
                            // These arrays start empty rather than null, so if a mapping key below
                            // is missing or malformed, the parse throws, the outer catch ends the
                            // block, and the arrays stay empty. Then the built-in sample timings
                            // further down are not used.
                            expressionMappings = new JSONArray();
                            if (avatarIndex == 0) {
                                // Index 0 requires both Friend keys. optString gives an empty
                                // string for a missing key, new JSONArray of that throws, and the
                                // outer catch skips the folder assignment that follows.
                                phoneMappings = new JSONArray(avatarData.optString("FriendPhoneMappings"));
                                expressionMappings = new JSONArray(avatarData.optString("FriendExpressionMappings"));
                                if (avatarData.has("avatar")) {
                                    avatarFolderName = avatarData.optString("avatar");
                                }
                            } else if (avatarIndex == 1) {
                                // Index 1 treats every key as optional, so a missing key leaves
                                // the matching array empty instead of failing the whole block.
                                if (avatarData.has("MyPhoneMappings")) {
                                    phoneMappings = new JSONArray(avatarData.optString("MyPhoneMappings"));
                                }
                                if (avatarData.has("MyExpressionMappings")) {
                                    expressionMappings = new JSONArray(avatarData.optString("MyExpressionMappings"));
                                }
                                if (avatarData.has("my_avatar_data")) {
                                    // The same my_avatar_data value is parsed again further down
                                    // as a JSON definition with "images" and "animation" sections.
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
            imageDataObject = extraDataObject.getJSONObject("images");
            animationDataObject = extraDataObject.getJSONObject("animation");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        replayButton = (TextView) rootView.findViewById(R.id.replayButton);
        avatarSpeakingText = (TextView) rootView.findViewById(R.id.avatarSpeakingText);
        outerCont = (RelativeLayout) rootView.findViewById(R.id.avatarOuterContainer);
        // The container starts hidden, and nothing in onCreateView makes it visible.
        outerCont.setVisibility(View.INVISIBLE);

        View bg = rootView.findViewById(R.id.avatarBG);
        bg.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        int avatarLayout = R.layout.conv_avatar2;

        View view;
        // The view is inflated without attaching and then added, so its layout params are resolved
        // against outerCont.
        view = LayoutInflater.from(mActivity).inflate(avatarLayout, outerCont, false);
        outerCont.addView(view);


        density_global = getResources().getDisplayMetrics().density;

        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float height = outMetrics.heightPixels;
        float width = outMetrics.widthPixels;
        dpHeight_global = height / density_global;
        dpWidth_global = width / density_global;
        // The avatar width is capped by the full width and by half the height, both in dp. For
        // example, 1080x2340 px at density 3 is 360x780 dp, and min(360, 390) gives 360. The same
        // screen in landscape gives min(780, 180), which is 180.
        image_width = Math.min(dpWidth_global, dpHeight_global / 2);
        if (avatarIndex == 0) {
            // For index 0 the caricature definition applies only when friend_avatar_type is "2".
            // An absent key leaves dataLoaded false. getString also turns a stored number 2 into
            // "2", so both forms match.
            if (avatarData.has("friend_avatar_type")) {
                try {
                    if (avatarData.getString("friend_avatar_type").equalsIgnoreCase("2")) {
                        dataLoaded = true;
                        if (avatarData.has("avatar")) {
                            // The "avatar" string is used as a folder name above and parsed as a
                            // definition here. If it is not JSON, the catch below keeps the file
                            // or built-in data. Each missing section falls back to
                            // defaultAvatarDataObject on its own.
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
                if (avatarData.has("background_type") && avatarData.getString("background_type").equalsIgnoreCase("2")) {
                    Bitmap bgBitmap = null;
                    // dp times density gives the screen width back in pixels, truncated. For
                    // example, 360 dp at density 3 gives 1080. The bitmap is requested as a square
                    // of that size.
                    int size = (int) (dpWidth_global * density_global);
                    try {
                        // The file name is the "background" value with ".png" appended, under
                        // imagesFolderPath in the app files directory.
                        bgBitmap = CAUtility.getBitmap(mActivity.getFilesDir() + imagesFolderPath + avatarData.getString("background") + ".png", null, size, size);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    ((ImageView) rootView.findViewById(R.id.avatarBG)).setImageBitmap(bgBitmap);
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
            // Unlike index 0, index 1 treats an absent my_avatar_type as a caricature. Only a
            // present value other than "2" turns dataLoaded off.
            dataLoaded = true;
            if (avatarData.has("my_avatar_type")) {
                try {
                    // Any JSONException keeps dataLoaded true.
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
                // Own background loads only when "background_type" exists, and then either when it
                // is "2" or when the host is ConversationVideoGame, whatever the type value.
                if (avatarData.has("background_type") && (avatarData.getString("background_type").equalsIgnoreCase("2") || mActivity instanceof ConversationVideoGame)) {
                    // This log line reads "background" with getString, so when that key is absent
                    // the JSONException jumps to the catch at the end and skips the whole image
                    // load, the own background included.
                    System.out.println("avatarlog background:" + avatarData.getString("background"));
                    int size = (int) (dpWidth_global * density_global);
                    try {
                        // The own "my_background" image is tried first. Any exception, including a
                        // missing key, falls through to the shared "background" image.
                        bgBitmap = CAUtility.getBitmap(mActivity.getFilesDir() + imagesFolderPath + avatarData.getString("my_background") + ".png", null, size, size);
                    } catch (Exception e) {
                        // Fall back to the shared background when no own background is available
                        try {
                            bgBitmap = CAUtility.getBitmap(mActivity.getFilesDir() + imagesFolderPath + avatarData.getString("background") + ".png", null, size, size);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        // The first error is printed only after the fallback attempt, so its trace
                        // appears after any trace from the fallback.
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

            // This table maps each phone code to a mouth shape, teeth positions, and tongue
            // position. "NA" and "NEUTRAL" are stored as literal values.
            customData = new JSONObject("{ \"AA\":{\"mouthShape\":\"AA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"AE\":{\"mouthShape\":\"E\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"AH\":{\"mouthShape\":\"A\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"AO\":{\"mouthShape\":\"O\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"EH\":{\"mouthShape\":\"E\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"ER\":{\"mouthShape\":\"A\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"EY\":{\"mouthShape\":\"E\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"IH\":{\"mouthShape\":\"I\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"IY\":{\"mouthShape\":\"IY\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"OW\":{\"mouthShape\":\"O\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"UH\":{\"mouthShape\":\"O\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"UV\":{\"mouthShape\":\"O\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"B\":{\"mouthShape\":\"NEUTRAL\",\"upperTeeth\":\"NA\",\"lowerTeeth\":\"NA\",\"tongue\":\"NA\"},\"CH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"Forward\"},\"D\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"DH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"DX\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"F\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"backward\"},\"G\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"HH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"JH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"K\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"L\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Forward\"},\"M\":{\"mouthShape\":\"NEUTRAL\",\"upperTeeth\":\"NA\",\"lowerTeeth\":\"NA\",\"tongue\":\"NA\"},\"N\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Forward\"},\"NG\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Forward\"},\"P\":{\"mouthShape\":\"NEUTRAL\",\"upperTeeth\":\"NA\",\"lowerTeeth\":\"NA\",\"tongue\":\"NA\"},\"R\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"S\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"Forward\"},\"SH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"backward\"},\"T\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"backward\"},\"TH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"Forward\"},\"V\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"W\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"Y\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"Z\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"forward\"},\"ZH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"backward\"} }");
            // The sample timings are used only when no conversation argument was processed.
            // Missing mapping keys give empty arrays, not null. Each inner array is one utterance
            // of {start, phone} entries, and the start strings rise within each utterance.
            if (phoneMappings == null) {
                phoneMappings = new JSONArray("[[{\"start\":\"400\",\"phone\":\"HH\"},{\"start\":\"523\",\"phone\":\"AY\"},{\"start\":\"780\",\"phone\":\"AY\"},{\"start\":\"1080\",\"phone\":\"AE\"},{\"start\":\"1232\",\"phone\":\"M\"},{\"start\":\"1320\",\"phone\":\"R\"},{\"start\":\"1401\",\"phone\":\"EY\"},{\"start\":\"1563\",\"phone\":\"K\"},{\"start\":\"1644\",\"phone\":\"HH\"},{\"start\":\"1725\",\"phone\":\"AA\"}],[{\"start\":\"590\",\"phone\":\"M\"},{\"start\":\"643\",\"phone\":\"EY\"},{\"start\":\"760\",\"phone\":\"AY\"},{\"start\":\"810\",\"phone\":\"N\"},{\"start\":\"860\",\"phone\":\"OW\"},{\"start\":\"970\",\"phone\":\"Y\"},{\"start\":\"1047\",\"phone\":\"UH\"},{\"start\":\"1201\",\"phone\":\"R\"},{\"start\":\"1290\",\"phone\":\"N\"},{\"start\":\"1360\",\"phone\":\"EY\"},{\"start\":\"1500\",\"phone\":\"M\"},{\"start\":\"1580\",\"phone\":\"P\"},{\"start\":\"1682\",\"phone\":\"L\"},{\"start\":\"1784\",\"phone\":\"IY\"},{\"start\":\"1988\",\"phone\":\"Z\"}],[{\"start\":\"420\",\"phone\":\"N\"},{\"start\":\"505\",\"phone\":\"AY\"},{\"start\":\"675\",\"phone\":\"S\"},{\"start\":\"770\",\"phone\":\"T\"},{\"start\":\"816\",\"phone\":\"UW\"},{\"start\":\"920\",\"phone\":\"M\"},{\"start\":\"990\",\"phone\":\"IY\"},{\"start\":\"1130\",\"phone\":\"T\"},{\"start\":\"1210\",\"phone\":\"Y\"},{\"start\":\"1256\",\"phone\":\"UW\"},{\"start\":\"1360\",\"phone\":\"R\"},{\"start\":\"1440\",\"phone\":\"AA\"},{\"start\":\"1600\",\"phone\":\"V\"},{\"start\":\"1680\",\"phone\":\"IY\"}],[{\"start\":\"360\",\"phone\":\"ER\"},{\"start\":\"400\",\"phone\":\"Y\"},{\"start\":\"436\",\"phone\":\"UW\"},{\"start\":\"520\",\"phone\":\"F\"},{\"start\":\"580\",\"phone\":\"R\"},{\"start\":\"640\",\"phone\":\"AH\"},{\"start\":\"760\",\"phone\":\"M\"},{\"start\":\"830\",\"phone\":\"D\"},{\"start\":\"920\",\"phone\":\"EH\"},{\"start\":\"1100\",\"phone\":\"L\"},{\"start\":\"1190\",\"phone\":\"IY\"}],[{\"start\":\"500\",\"phone\":\"S\"},{\"start\":\"756\",\"phone\":\"OW\"},{\"start\":\"1320\",\"phone\":\"W\"},{\"start\":\"1385\",\"phone\":\"EH\"},{\"start\":\"1515\",\"phone\":\"R\"},{\"start\":\"1590\",\"phone\":\"AA\"},{\"start\":\"1642\",\"phone\":\"R\"},{\"start\":\"1680\",\"phone\":\"Y\"},{\"start\":\"1730\",\"phone\":\"UW\"},{\"start\":\"1840\",\"phone\":\"F\"},{\"start\":\"1932\",\"phone\":\"R\"},{\"start\":\"2024\",\"phone\":\"AH\"},{\"start\":\"2208\",\"phone\":\"M\"}],[{\"start\":\"320\",\"phone\":\"AY\"},{\"start\":\"480\",\"phone\":\"AE\"},{\"start\":\"540\",\"phone\":\"M\"},{\"start\":\"580\",\"phone\":\"F\"},{\"start\":\"642\",\"phone\":\"R\"},{\"start\":\"704\",\"phone\":\"AH\"},{\"start\":\"828\",\"phone\":\"M\"},{\"start\":\"900\",\"phone\":\"AH\"},{\"start\":\"980\",\"phone\":\"T\"},{\"start\":\"1082\",\"phone\":\"AW\"},{\"start\":\"1286\",\"phone\":\"N\"},{\"start\":\"1400\",\"phone\":\"IH\"},{\"start\":\"1500\",\"phone\":\"N\"},{\"start\":\"1560\",\"phone\":\"R\"},{\"start\":\"1648\",\"phone\":\"AA\"},{\"start\":\"1824\",\"phone\":\"JH\"},{\"start\":\"1912\",\"phone\":\"AH\"},{\"start\":\"2088\",\"phone\":\"S\"},{\"start\":\"2176\",\"phone\":\"TH\"},{\"start\":\"2264\",\"phone\":\"AA\"},{\"start\":\"2440\",\"phone\":\"N\"}],[{\"start\":\"630\",\"phone\":\"AH\"},{\"start\":\"744\",\"phone\":\"L\"},{\"start\":\"801\",\"phone\":\"W\"},{\"start\":\"858\",\"phone\":\"AH\"},{\"start\":\"972\",\"phone\":\"R\"}],[{\"start\":\"400\",\"phone\":\"Y\"},{\"start\":\"500\",\"phone\":\"EH\"},{\"start\":\"700\",\"phone\":\"S\"},{\"start\":\"810\",\"phone\":\"IH\"},{\"start\":\"922\",\"phone\":\"T\"},{\"start\":\"990\",\"phone\":\"IH\"},{\"start\":\"1390\",\"phone\":\"Z\"}],[{\"start\":\"450\",\"phone\":\"SH\"},{\"start\":\"582\",\"phone\":\"UH\"},{\"start\":\"846\",\"phone\":\"R\"},{\"start\":\"990\",\"phone\":\"G\"},{\"start\":\"1066\",\"phone\":\"R\"},{\"start\":\"1142\",\"phone\":\"EY\"},{\"start\":\"1294\",\"phone\":\"T\"},{\"start\":\"1380\",\"phone\":\"T\"},{\"start\":\"1435\",\"phone\":\"AO\"},{\"start\":\"1545\",\"phone\":\"K\"},{\"start\":\"1600\",\"phone\":\"IH\"},{\"start\":\"1710\",\"phone\":\"NG\"},{\"start\":\"1780\",\"phone\":\"T\"},{\"start\":\"1833\",\"phone\":\"IH\"},{\"start\":\"1950\",\"phone\":\"Y\"},{\"start\":\"2056\",\"phone\":\"UW\"}]]");
            }

            if (expressionMappings == null) {
                // These sample expression spans are used on the same null-only condition as the
                // phone timings. Each span has string start and end values and a list of type
                // tags.
                expressionMappings = new JSONArray("[ [{ \"start\": \"100\", \"end\": \"2000\", \"type\": [\"emph\"] }], [{ \"start\": \"100\", \"end\": \"1200\", \"type\": [\"frown\"] }], [{ \"start\": \"100\", \"end\": \"1200\", \"type\": [\"lbr\", \"rbr\"] }], [{ \"start\": \"100\", \"end\": \"600\", \"type\": [\"emph\", \"frown\"] }], [{ \"start\": \"100\", \"end\": \"600\", \"type\": [\"emph\"] }], [{ \"start\": \"100\", \"end\": \"600\", \"type\": [\"frown\"] }], [{ \"start\": \"100\", \"end\": \"600\", \"type\": [\"lbr\", \"rbr\"] }], [{ \"start\": \"100\", \"end\": \"600\", \"type\": [\"emph\", \"frown\"] }], [{ \"start\": \"100\", \"end\": \"600\", \"type\": [\"emph\"] }], [{ \"start\": \"100\", \"end\": \"600\", \"type\": [\"frown\"] }], [{ \"start\": \"100\", \"end\": \"600\", \"type\": [\"lbr\", \"rbr\"] }] ]");
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // These lookups search outerCont, so they only work after the avatar layout has been added
        // to it above.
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


        // Only index 0 builds its layout inside onCreateView. For other indexes the views stay as
        // inflated.
        if (avatarIndex == 0) {
            loadAvatarLayout();
        }


        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The activity is read again at click time. After the fragment is detached it
                    // is null, the instanceof check fails, and the click does nothing.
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
}
