package com.SyleNex.lessons.lesson;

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
import androidx.lifecycle.ViewModelProviders;
import com.SyleNex.common.CAUtility;
import com.SyleNex.tasks.CAFragment;
import com.helloenglish.ielts.R;
import java.io.FileNotFoundException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that shows a layered avatar. It loads layer boxes ("images") and motion values
 * ("animation") from several sources in turn, and later sources win: the built-in data, then the
 * "defaultJson" set, then the folder's avatar.json, then the custom avatar in the "conversation"
 * config.
 */
public class CALessonFragmentAvatar extends CAFragment {
    public View rootView;
    public String basePath;
    public String imageBasePath;
    /**
     * Starts as an empty object rather than null. If every source below fails, this and the
     * animation data are empty, not null.
     */
    public JSONObject imageDataObject = new JSONObject();
    public JSONObject animationDataObject = new JSONObject();
    public TextView avatarSpeakingText;
    public RelativeLayout outerCont;

    /**
     * Pixels per dp, taken from the resources' display metrics.
     */
    public float density_global;
    /**
     * Screen size in dp, e.g. 1080 px at density 3.0 gives 360.
     */
    public float dpWidth_global;
    public float dpHeight_global;
    /**
     * In dp. It is never larger than the screen width or half the screen height.
     */
    public float image_width;
    public String defaultJsonString;

    // Expanded Avatar Variables
    public String avatarFolderName = "avatar_2";
    /**
     * Set only when the conversation config has friend_avatar_type "2". It is never set back to
     * false here.
     */
    public boolean hasCustomAvatar = false;
    public JSONObject avatarData = new JSONObject();
    /**
     * Fallback for custom avatars whose config lacks "images" or "animation". Nothing here loads
     * avatar.json into it.
     */
    public JSONObject defaultAvatarData = new JSONObject();
    public JSONObject defaultMaleProfile = new JSONObject();
    public JSONObject chinData = new JSONObject();
    public JSONObject avatarPresets = new JSONObject();

    // Flattened Layers
    public FrameLayout avatarContainer2;
    public ImageView hairBG2;
    public FrameLayout hairLayers2;
    public FrameLayout faceElements2;
    public FrameLayout faceContainer2;
    public ImageView faceBase2;
    public ImageView faceShadow2;
    public ImageView faceCutOutTop2;
    public FrameLayout chinContainer2;
    public ImageView chin2;
    public ImageView neck2;
    public ImageView chinShadow2;
    public ImageView eyeSocket2;
    public ImageView eyeSocketWiden2;
    public ImageView leftEye2;
    public ImageView rightEye2;
    public ImageView leftBrow2;
    public ImageView rightBrow2;
    public ImageView closedEyes2;
    public ImageView aaLips2;
    public FrameLayout smileLipsContainer;
    public ImageView smileLips2;
    public FrameLayout openLipContainer;
    public ImageView openLips2;
    public ImageView topTeeth2;
    public ImageView bottomTeeth2;
    public ImageView upperteethShadow2;
    public ImageView tongue2;
    public ImageView beard2;
    public ImageView extendedChin2;
    public ImageView wrinkleDisturbed2;
    public ImageView nose2;
    public ImageView glass2;
    public FrameLayout glassesContainer;
    public FrameLayout clothesContainer;
    public ImageView kurta2;
    public ImageView openLipCutOutShadow2;
    public ImageView openLipCutOut2;
    public FrameLayout eyeContianer;
    public ImageView eyeWhite2;
    public ImageView hairForeground;
    public ImageView hairTop;
    public FrameLayout aboveHairContainer;
    public FrameLayout aboveFaceContainer;
    public FrameLayout aboveNeckContainer;
    public FrameLayout aboveClothesContainer;

    /**
     * Maps a phoneme code to a mouth shape and to teeth and tongue positions. It is filled in
     * onCreateView.
     */
    public JSONObject faceDownData;
    public JSONObject avatarConfigData;
    /**
     * This and friendExpressionMappings stay null without a parsable "conversation" argument. They
     * can also end null after parsing.
     */
    public JSONObject accessoryConfigData;
    public JSONObject friendExpressionMappings;

    public CALessonViewModel viewModel;
    public Activity mActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the container's context, so container must be non-null. attachToRoot is false
        // because the fragment manager adds the returned view.
        rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_conversation_avatar, container, false);
        mActivity = getActivity();

        try {
            // Built-in layout data. In "images" most layers span top 0, left 0, width 100, height
            // 100. Eyes and brows carry small boxes, e.g. leftEye at top 37.25, left 39.5, 2.875
            // square. Values under "animation" are JSON strings, not numbers.
            avatarData = new JSONObject("{ \"images\": { \"hairBG\": { \"image\": \"avatar2_hair_background.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"neck\": { \"image\": \"avatar2_neck_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"eyeSocketWiden\": { \"image\": \"avatar2_eye_socket_widen.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"frown\": { \"image\": \"avatar2_frown.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"kurta\": { \"image\": \"avatar2_kurta.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"nose\": { \"image\": \"avatar2_nose.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"openLipCutOutShadow\": { \"image\": \"avatar2_openlips_cutout_inner_shadow.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"openLipCutOut\": { \"image\": \"avatar2_skin_around_lipstemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"faceCutOutTop\": { \"image\": \"avatar2_facecutout_base_copy_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"chin\": { \"image\": \"avatar2_normal_chin_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"chinShadow\": { \"image\": \"avatar2_chin_shadow_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"leftEye\": { \"image\": \"avatar2_eyeballtemp.png\", \"top\": 37.25, \"left\": 39.5, \"width\": 2.875, \"height\": 2.875 }, \"rightEye\": { \"image\": \"avatar2_eyeballtemp.png\", \"top\": 36.875, \"left\": 52.5, \"width\": 2.875, \"height\": 2.875 }, \"eyeSocket\": { \"image\": \"avatar2_eye_socket.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"closedEyes\": { \"image\": \"avatar2_closed_eyes.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"leftBrow\": { \"image\": \"avatar2_leftbrowtemp.png\", \"top\": 33, \"left\": 35, \"width\": 11.5, \"height\": 4.25 }, \"rightBrow\": { \"image\": \"avatar2_rightbrowtemp.png\", \"top\": 32.5, \"left\": 49.375, \"width\": 11.5, \"height\": 4.875 }, \"tongue\": { \"image\": \"avatar2_tonguetemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"bottomTeeth\": { \"image\": \"avatar2_bottom_teeth.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"upperteethShadow\": { \"image\": \"avatar2_top_teeth_shadow.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"topTeeth\": { \"image\": \"avatar2_top_teeth.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"openLips\": { \"image\": \"avatar2_open_lips.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"smileLips\": { \"image\": \"avatar2_smile_lips.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"aaLips\": { \"image\": \"avatar2_aa_lips.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"extendedChin\": { \"image\": \"avatar2_aa_chin_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"eyeWhite\": { \"image\": \"avatar2_eye_white.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"hairForeground\": { \"image\": \"avatar2_hair_foreground_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 } }, \"animation\": { \"shapeAA\": { \"scale\": { \"x\": \"1\", \"y\": \".8\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" }, \"extendedChin\": { \"x\": \"0\", \"y\": \"2\" } }, \"shapeA\": { \"scale\": { \"x\": \"1\", \"y\": \".8\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" } }, \"shapeE\": { \"scale\": { \"x\": \"1.05\", \"y\": \".7\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" } }, \"shapeI\": { \"scale\": { \"x\": \"1.05\", \"y\": \".7\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" } }, \"shapeIY\": { \"scale\": { \"x\": \"1.05\", \"y\": \".75\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" } }, \"shapeO\": { \"scale\": { \"x\": \".75\", \"y\": \"1\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" }, \"extendedChin\": { \"x\": \"0\", \"y\": \"1\" } }, \"shapeU\": { \"scale\": { \"x\": \".75\", \"y\": \".9\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" }, \"extendedChin\": { \"x\": \"0\", \"y\": \"0\" } }, \"smile\": { \"scale\": { \"x\": \"1\", \"y\": \"1\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" } }, \"neutralSmile\": { \"scale\": { \"x\": \".9\", \"y\": \"1.05\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".5\" } }, \"leftBrow\": { \"rotate\": { \"x\": \"1\", \"y\": \".5\", \"degree\": \"7\" } }, \"rightBrow\": { \"rotate\": { \"x\": \"0\", \"y\": \".5\", \"degree\": \"-7\" } }, \"emphasis\": { \"leftBrow\": { \"rotate\": { \"x\": \"0\", \"y\": \".5\", \"degree\": \"-2\" } }, \"rightBrow\": { \"rotate\": { \"x\": \"1\", \"y\": \".5\", \"degree\": \"2\" } } }, \"rotateLeft\": { \"allLayer_degree\": \"-3\", \"hairLayer_degree\": \"-1.5\" }, \"rotateRight\": { \"allLayer_degree\": \"3\", \"hairLayer_degree\": \"1.5\" }, \"lookLeft\": { \"allLayer_translateX\": \"-5\", \"hairLayer_translateX\": \"-4\", \"leftEyeLayer_translateX\": \"-2\", \"rightEyeLayer_translateX\": \"-2\" }, \"lookRight\": { \"allLayer_translateX\": \"5\", \"hairLayer_translateX\": \"4\", \"leftEyeLayer_translateX\": \"2\", \"rightEyeLayer_translateX\": \"2\" }, \"lookDown\": { \"allLayer_translateY\": \"5\", \"hairLayer_translateY\": \"4\", \"leftEyeLayer_translateY\": \"2\", \"rightEyeLayer_translateY\": \"2\" }, \"lookUp\": { \"allLayer_translateY\": \"-5\", \"hairLayer_translateY\": \"-4\", \"leftEyeLayer_translateY\": \"-1\", \"rightEyeLayer_translateY\": \"-1\" }, \"faceDown\": { \"allLayer_translateY\": \"5\", \"hairLayer_translateY\": \"4\" }, \"faceUp\": { \"allLayer_translateY\": \"-5\", \"hairLayer_translateY\": \"-4\" } } }");
            // Differs from the data above in several places: the eye and brow boxes are full
            // 0/0/100/100 frames, the mouth scale pivot y is .705 instead of .5, the extendedChin
            // offsets are 4, 3, 2 instead of 2, 1, 0, and the brow rotation pivots and lookUp eye
            // offsets differ.
            defaultAvatarData = new JSONObject("{ \"images\": {  \"hairBG\": { \"image\": \"avatar2_hair_background.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"neck\": { \"image\": \"avatar2_neck_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"eyeSocketWiden\": { \"image\": \"avatar2_eye_socket_widen.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"frown\": { \"image\": \"avatar2_frown.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"kurta\": { \"image\": \"avatar2_kurta.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"nose\": { \"image\": \"avatar2_nose.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"openLipCutOutShadow\": { \"image\": \"avatar2_openlips_cutout_inner_shadow.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"openLipCutOut\": { \"image\": \"avatar2_skin_around_lipstemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"faceCutOutTop\": { \"image\": \"avatar2_facecutout_base_copy_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"chin\": { \"image\": \"avatar2_normal_chin_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"chinShadow\": { \"image\": \"avatar2_chin_shadow_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"leftEye\": { \"image\": \"avatar2_eyeballtemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"rightEye\": { \"image\": \"avatar2_eyeballtemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"eyeSocket\": { \"image\": \"avatar2_eye_socket.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"closedEyes\": { \"image\": \"avatar2_closed_eyes.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"leftBrow\": { \"image\": \"avatar2_leftbrowtemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"rightBrow\": { \"image\": \"avatar2_rightbrowtemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"tongue\": { \"image\": \"avatar2_tonguetemp.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"bottomTeeth\": { \"image\": \"avatar2_bottom_teeth.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"upperteethShadow\": { \"image\": \"avatar2_top_teeth_shadow.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"topTeeth\": { \"image\": \"avatar2_top_teeth.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"openLips\": { \"image\": \"avatar2_open_lips.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"smileLips\": { \"image\": \"avatar2_smile_lips.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"aaLips\": { \"image\": \"avatar2_aa_lips.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"extendedChin\": { \"image\": \"avatar2_aa_chin_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"eyeWhite\": { \"image\": \"avatar2_eye_white.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 }, \"hairForeground\": { \"image\": \"avatar2_hair_foreground_new.png\", \"top\": 0, \"left\": 0, \"width\": 100, \"height\": 100 } }, \"animation\": { \"shapeAA\": { \"scale\": { \"x\": \"1\", \"y\": \".8\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" }, \"extendedChin\": { \"x\": \"0\", \"y\": \"4\" } }, \"shapeA\": { \"scale\": { \"x\": \"1\", \"y\": \".8\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" } }, \"shapeE\": { \"scale\": { \"x\": \"1.05\", \"y\": \".7\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" } }, \"shapeI\": { \"scale\": { \"x\": \"1.05\", \"y\": \".7\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" } }, \"shapeIY\": { \"scale\": { \"x\": \"1.05\", \"y\": \".75\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" } }, \"shapeO\": { \"scale\": { \"x\": \".75\", \"y\": \"1\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" }, \"extendedChin\": { \"x\": \"0\", \"y\": \"3\" } }, \"shapeU\": { \"scale\": { \"x\": \".75\", \"y\": \".9\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" }, \"extendedChin\": { \"x\": \"0\", \"y\": \"2\" } }, \"smile\": { \"scale\": { \"x\": \"1\", \"y\": \"1\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" } }, \"neutralSmile\": { \"scale\": { \"x\": \".9\", \"y\": \"1.05\" }, \"scale_pivot\": { \"x\": \".5\", \"y\": \".705\" } }, \"leftBrow\": { \"rotate\": { \"x\": \".47\", \"y\": \".47\", \"degree\": \"7\" } }, \"rightBrow\": { \"rotate\": { \"x\": \".53\", \"y\": \".47\", \"degree\": \"-7\" } }, \"emphasis\": { \"leftBrow\": { \"rotate\": { \"x\": \"0\", \"y\": \".5\", \"degree\": \"-2\" } }, \"rightBrow\": { \"rotate\": { \"x\": \"1\", \"y\": \".5\", \"degree\": \"2\" } } }, \"rotateLeft\": { \"allLayer_degree\": \"-3\", \"hairLayer_degree\": \"-1.5\" }, \"rotateRight\": { \"allLayer_degree\": \"3\", \"hairLayer_degree\": \"1.5\" }, \"lookLeft\": { \"allLayer_translateX\": \"-5\", \"hairLayer_translateX\": \"-4\", \"leftEyeLayer_translateX\": \"-2\", \"rightEyeLayer_translateX\": \"-2\" }, \"lookRight\": { \"allLayer_translateX\": \"5\", \"hairLayer_translateX\": \"4\", \"leftEyeLayer_translateX\": \"2\", \"rightEyeLayer_translateX\": \"2\" }, \"lookDown\": { \"allLayer_translateY\": \"5\", \"hairLayer_translateY\": \"4\", \"leftEyeLayer_translateY\": \"2\", \"rightEyeLayer_translateY\": \"2\" }, \"lookUp\": { \"allLayer_translateY\": \"-5\", \"hairLayer_translateY\": \"-4\", \"leftEyeLayer_translateY\": \"-2\", \"rightEyeLayer_translateY\": \"-2\" }, \"faceDown\": { \"allLayer_translateY\": \"5\", \"hairLayer_translateY\": \"4\" }, \"faceUp\": { \"allLayer_translateY\": \"-5\", \"hairLayer_translateY\": \"-4\" } } }");

            // Taken from avatarData. Unless a later source replaces them, these built-in values
            // are what the layout gets.
            imageDataObject = avatarData.getJSONObject("images");
            animationDataObject = avatarData.getJSONObject("animation");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Each profile or preset lists parts (face, hair, eye, eye_brows, lips, nose, clothes)
            // by image file name, with optional color, glasses, beard or accessories. Presets are
            // keyed avatar_f_* and avatar_m_*. chinData has no "age" or reference "image" entry.
            defaultMaleProfile = new JSONObject("{\"face\":{\"image\":\"Face Shape 1.png\",\"color\":\"#ecac92\",\"show_title\":\"face\"},\"hair\":{\"image\":\"Hair 2.png\",\"show_title\":\"hair\",\"color\":\"#000000\"},\"eye\":{\"image\":\"Eye balls.png\",\"color\":\"#000000\",\"show_title\":\"eye\"},\"eye_brows\":{\"image\":\"Eye Brow 1.png\",\"show_title\":\"eye\"},\"lips\":{\"image\":\"Lip1.png\",\"show_title\":\"lips\"},\"nose\":{\"image\":\"Nose1.png\",\"show_title\":\"nose\"},\"gender\":\"male\",\"age\":36.7,\"clothes\":{\"image\":\"Cloth2.png\",\"show_title\":\"clothes\"},\"image\":\"https://storage.example/avatar_reference_image/REF00002.jpeg\"}");
            chinData = new JSONObject("{\"gender\":\"female\",\"face\":{\"image\":\"Face Shape 3.png\",\"color\":\"#ecac92\",\"show_title\":\"face\"},\"hair\":{\"image\":\"6_front.png\",\"show_title\":\"hair\"},\"eye\":{\"image\":\"Eye balls.png\",\"color\":\"#000000\",\"show_title\":\"eye\"},\"eye_brows\":{\"image\":\"Eye Brow 4.png\",\"show_title\":\"eye_brows\"},\"lips\":{\"image\":\"Lip1.png\",\"show_title\":\"lips\"},\"nose\":{\"image\":\"Nose1.png\",\"show_title\":\"nose\"},\"clothes\":{\"image\":\"Cloth7.png\",\"show_title\":\"clothes\",\"color\":\"#f3805f\"}}");
            avatarPresets = new JSONObject("{ \"avatar_f_school\": { \"face\": { \"image\": \"Face Shape 3.png\", \"show_title\": \"face\" }, \"hair\": { \"image\": \"2_front.png\", \"show_title\": \"hair\", \"color\": \"#000000\" }, \"eye\": { \"image\": \"Eye balls.png\", \"color\": \"#000000\", \"show_title\": \"eye\" }, \"eye_brows\": { \"image\": \"Eye Brow 4.png\", \"show_title\": \"eye\" }, \"lips\": { \"image\": \"Lip1.png\", \"show_title\": \"lips\" }, \"nose\": { \"image\": \"Nose1.png\", \"show_title\": \"nose\" }, \"glasses\": { \"image\": \"Specs2.png\", \"show_title\": \"glasses\" }, \"gender\": \"female\", \"age\": 27.2, \"clothes\": { \"image\": \"Cloth4.png\", \"show_title\": \"clothes\" }, \"image\": \"https://storage.example/avatar_reference_image/REF00001.jpeg\" }, \"avatar_f_college\": { \"gender\": \"female\", \"face\": { \"image\": \"Face Shape 3.png\", \"show_title\": \"face\" }, \"hair\": { \"image\": \"1_front.png\", \"show_title\": \"hair\", \"color\": \"#000000\" }, \"eye\": { \"image\": \"Eye balls.png\", \"color\": \"#000000\", \"show_title\": \"eye\" }, \"eye_brows\": { \"image\": \"Eye Brow 4.png\", \"show_title\": \"eye_brows\" }, \"lips\": { \"image\": \"Lip1.png\", \"show_title\": \"lips\", \"color\": \"#a62745\" }, \"nose\": { \"image\": \"Nose1.png\", \"show_title\": \"nose\" }, \"clothes\": { \"image\": \"Cloth6.png\", \"show_title\": \"clothes\" }, \"image\": \"https://storage.example/avatar_reference_image/REF00001.jpeg\", \"age\": 27 }, \"avatar_f_working\": { \"gender\": \"female\", \"face\": { \"image\": \"Face Shape 3.png\", \"show_title\": \"face\" }, \"hair\": { \"image\": \"10_front.png\", \"show_title\": \"hair\", \"color\": \"#000000\" }, \"eye\": { \"image\": \"Eye balls.png\", \"color\": \"#000000\", \"show_title\": \"eye\" }, \"eye_brows\": { \"image\": \"Eye Brow 4.png\", \"show_title\": \"eye_brows\" }, \"lips\": { \"image\": \"Lip1.png\", \"show_title\": \"lips\", \"color\": \"#781831\" }, \"nose\": { \"image\": \"Nose1.png\", \"show_title\": \"nose\" }, \"glasses\": { \"image\": \"Specs2.png\", \"show_title\": \"glasses\" }, \"clothes\": { \"image\": \"Cloth8.png\", \"show_title\": \"clothes\" }, \"image\": \"https://storage.example/avatar_reference_image/REF00001.jpeg\", \"age\": 27 }, \"avatar_f_housewife\": { \"gender\": \"female\", \"face\": { \"image\": \"Face Shape 3.png\", \"show_title\": \"face\" }, \"hair\": { \"image\": \"5_front.png\", \"show_title\": \"hair\", \"color\": \"#000000\" }, \"eye\": { \"image\": \"Eye balls.png\", \"color\": \"#000000\", \"show_title\": \"eye\" }, \"eye_brows\": { \"image\": \"Eye Brow 4.png\", \"show_title\": \"eye_brows\" }, \"lips\": { \"image\": \"Lip1.png\", \"show_title\": \"lips\", \"color\": \"#bd634a\" }, \"nose\": { \"image\": \"Nose1.png\", \"show_title\": \"nose\" }, \"clothes\": { \"image\": \"Cloth7.png\", \"show_title\": \"clothes\" }, \"image\": \"https://storage.example/avatar_reference_image/REF00001.jpeg\", \"age\": 27, \"accessories\": { \"bindi\": { \"image\": \"Bindi.png\", \"layer\": \"aboveface\", \"show_title\": \"bindi\" } } }, \"avatar_f_retired\": { \"gender\": \"female\", \"face\": { \"image\": \"Face Shape 3.png\", \"show_title\": \"face\" }, \"hair\": { \"image\": \"6_front.png\", \"show_title\": \"hair\", \"color\": \"#90a4ae\" }, \"eye\": { \"image\": \"Eye balls.png\", \"color\": \"#000000\", \"show_title\": \"eye\" }, \"eye_brows\": { \"image\": \"Eye Brow 4.png\", \"show_title\": \"eye_brows\" }, \"lips\": { \"image\": \"Lip1.png\", \"show_title\": \"lips\", \"color\": \"#bd634a\" }, \"nose\": { \"image\": \"Nose1.png\", \"show_title\": \"nose\" }, \"glasses\": { \"image\": \"Specs2.png\", \"show_title\": \"glasses\" }, \"clothes\": { \"image\": \"Cloth7.png\", \"show_title\": \"clothes\" }, \"image\": \"https://storage.example/avatar_reference_image/REF00001.jpeg\", \"age\": 27 }, \"avatar_m_school\": { \"gender\": \"male\", \"face\": { \"image\": \"Face Shape 1.png\", \"show_title\": \"face\" }, \"hair\": { \"image\": \"Hair 2.png\", \"show_title\": \"hair\" }, \"eye\": { \"image\": \"Eye balls.png\", \"color\": \"#000000\", \"show_title\": \"eye\" }, \"eye_brows\": { \"image\": \"Eye Brow 1.png\", \"show_title\": \"eye_brows\" }, \"lips\": { \"image\": \"Lip2.png\", \"show_title\": \"lips\", \"color\": \"#1A000000\" }, \"nose\": { \"image\": \"Nose8.png\", \"show_title\": \"nose\" }, \"clothes\": { \"image\": \"Cloth7.png\", \"show_title\": \"clothes\" }, \"image\": \"https://storage.example/avatar_reference_image/REF00001.jpeg\", \"age\": 27 }, \"avatar_m_college\": { \"gender\": \"male\", \"face\": { \"image\": \"Face Shape 3.png\", \"show_title\": \"face\" }, \"hair\": { \"image\": \"Hair 4.png\", \"show_title\": \"hair\" }, \"eye\": { \"image\": \"Eye balls.png\", \"color\": \"#000000\", \"show_title\": \"eye\" }, \"eye_brows\": { \"image\": \"Eye Brow 1.png\", \"show_title\": \"eye_brows\" }, \"lips\": { \"image\": \"Lip2.png\", \"show_title\": \"lips\", \"color\": \"#1A000000\" }, \"nose\": { \"image\": \"Nose8.png\", \"show_title\": \"nose\" }, \"beard\": { \"image\": \"Beard12.png\", \"show_title\": \"beard\" }, \"glasses\": { \"image\": \"Specs4.png\", \"show_title\": \"glasses\" }, \"clothes\": { \"image\": \"Cloth2.png\", \"show_title\": \"clothes\" }, \"image\": \"https://storage.example/avatar_reference_image/REF00001.jpeg\", \"age\": 27 }, \"avatar_m_working\": { \"gender\": \"male\", \"face\": { \"image\": \"Face Shape 2.png\", \"show_title\": \"face\" }, \"hair\": { \"image\": \"Hair 2.png\", \"show_title\": \"hair\" }, \"eye\": { \"image\": \"Eye balls.png\", \"color\": \"#000000\", \"show_title\": \"eye\" }, \"eye_brows\": { \"image\": \"Eye Brow 1.png\", \"show_title\": \"eye_brows\" }, \"lips\": { \"image\": \"Lip2.png\", \"show_title\": \"lips\", \"color\": \"#1A000000\" }, \"nose\": { \"image\": \"Nose8.png\", \"show_title\": \"nose\" }, \"clothes\": { \"image\": \"Cloth1.png\", \"show_title\": \"clothes\" }, \"image\": \"https://storage.example/avatar_reference_image/REF00001.jpeg\", \"age\": 27 }, \"avatar_m_retired\": { \"gender\": \"male\", \"face\": { \"image\": \"Face Shape 2.png\", \"show_title\": \"face\" }, \"hair\": { \"image\": \"Hair 12.png\", \"show_title\": \"hair\", \"color\": \"#90a4ae\" }, \"eye\": { \"image\": \"Eye balls.png\", \"color\": \"#000000\", \"show_title\": \"eye\" }, \"eye_brows\": { \"image\": \"Eye Brow 1.png\", \"show_title\": \"eye_brows\" }, \"lips\": { \"image\": \"Lip2.png\", \"show_title\": \"lips\", \"color\": \"#1A000000\" }, \"nose\": { \"image\": \"Nose8.png\", \"show_title\": \"nose\" }, \"beard\": { \"image\": \"Beard3.png\", \"show_title\": \"beard\", \"color\": \"#90a4ae\" }, \"clothes\": { \"image\": \"Cloth4.png\", \"show_title\": \"clothes\" }, \"glasses\": { \"image\": \"Specs3.png\", \"show_title\": \"glasses\" }, \"image\": \"https://storage.example/avatar_reference_image/REF00001.jpeg\", \"age\": 27 } }");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            // getString falls back to the current value when a key is absent. So basePath and
            // imageBasePath stay null without "path" and "imagePath", and the folder stays
            // "avatar_2" without "avatarPackage".
            basePath = bundle.getString("path", basePath);
            imageBasePath = bundle.getString("imagePath", imageBasePath);
            avatarFolderName = bundle.getString("avatarPackage", avatarFolderName);

            // A "defaultJson" argument replaces the built-in avatar data with this alternative set.
            if (bundle.containsKey("defaultJson")) {
                // Only the presence of the key is checked; the argument's value is never read.
                // Compared with the built-in data, this set has larger eye boxes (3.75 square),
                // explicit brow boxes, a shapeAA y scale of 1, and a shapeO/shapeU x scale of .85.
                defaultJsonString = "{\"images\":{\"hairBG\":{\"image\":\"avatar2_hair_background.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"neck\":{\"image\":\"avatar2_neck_new.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"eyeSocketWiden\":{\"image\":\"avatar2_eye_socket_widen.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"frown\":{\"image\":\"avatar2_frown.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"kurta\":{\"image\":\"avatar2_kurta.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"nose\":{\"image\":\"avatar2_nose.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"openLipCutOutShadow\":{\"image\":\"avatar2_openlips_cutout_inner_shadow.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"openLipCutOut\":{\"image\":\"avatar2_skin_around_lipstemp.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"faceCutOutTop\":{\"image\":\"avatar2_facecutout_base_copy_new.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"chin\":{\"image\":\"avatar2_normal_chin_new.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"chinShadow\":{\"image\":\"avatar2_chin_shadow_new.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"leftEye\":{\"image\":\"avatar2_eyeballtemp.png\",\"top\":37.25,\"left\":34.25,\"width\":3.75,\"height\":3.75},\"rightEye\":{\"image\":\"avatar2_eyeballtemp.png\",\"top\":36.12,\"left\":51.62,\"width\":3.75,\"height\":3.75},\"eyeSocket\":{\"image\":\"avatar2_eye_socket.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"closedEyes\":{\"image\":\"avatar2_closed_eyes.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"leftBrow\":{\"image\":\"avatar2_leftbrowtemp.png\",\"top\":29.87,\"left\":29.25,\"width\":13.75,\"height\":10},\"rightBrow\":{\"image\":\"avatar2_rightbrowtemp.png\",\"top\":27.62,\"left\":43.75,\"width\":18.75,\"height\":10},\"tongue\":{\"image\":\"avatar2_tonguetemp.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"bottomTeeth\":{\"image\":\"avatar2_bottom_teeth.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"upperteethShadow\":{\"image\":\"avatar2_top_teeth_shadow.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"topTeeth\":{\"image\":\"avatar2_top_teeth.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"openLips\":{\"image\":\"avatar2_open_lips.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"smileLips\":{\"image\":\"avatar2_smile_lips.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"aaLips\":{\"image\":\"avatar2_aa_lips.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"extendedChin\":{\"image\":\"avatar2_aa_chin_new.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"eyeWhite\":{\"image\":\"avatar2_eye_white.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100},\"hairForeground\":{\"image\":\"avatar2_hair_foreground_new.png\",\"top\":0,\"left\":0,\"width\":100,\"height\":100}},\"animation\":{\"shapeAA\":{\"scale\":{\"x\":\"1\",\"y\":\"1\"},\"scale_pivot\":{\"x\":\".5\",\"y\":\".5\"},\"extendedChin\":{\"x\":\"0\",\"y\":\"2\"}},\"shapeA\":{\"scale\":{\"x\":\"1\",\"y\":\".8\"},\"scale_pivot\":{\"x\":\".5\",\"y\":\".5\"}},\"shapeE\":{\"scale\":{\"x\":\"1.05\",\"y\":\".75\"},\"scale_pivot\":{\"x\":\".5\",\"y\":\".5\"}},\"shapeI\":{\"scale\":{\"x\":\"1.05\",\"y\":\".7\"},\"scale_pivot\":{\"x\":\".5\",\"y\":\".5\"}},\"shapeIY\":{\"scale\":{\"x\":\"1.05\",\"y\":\".75\"},\"scale_pivot\":{\"x\":\".5\",\"y\":\".5\"}},\"shapeO\":{\"scale\":{\"x\":\".85\",\"y\":\"1\"},\"scale_pivot\":{\"x\":\".5\",\"y\":\".5\"},\"extendedChin\":{\"x\":\"0\",\"y\":\"1\"}},\"shapeU\":{\"scale\":{\"x\":\".85\",\"y\":\"1\"},\"scale_pivot\":{\"x\":\".5\",\"y\":\".5\"},\"extendedChin\":{\"x\":\"0\",\"y\":\"0\"}},\"smile\":{\"scale\":{\"x\":\"1\",\"y\":\"1\"},\"scale_pivot\":{\"x\":\".5\",\"y\":\".5\"}},\"neutralSmile\":{\"scale\":{\"x\":\".9\",\"y\":\"1.05\"},\"scale_pivot\":{\"x\":\".5\",\"y\":\".5\"}},\"leftBrow\":{\"rotate\":{\"x\":\"1\",\"y\":\".5\",\"degree\":\"7\"}},\"rightBrow\":{\"rotate\":{\"x\":\"0\",\"y\":\".5\",\"degree\":\"-7\"}},\"emphasis\":{\"leftBrow\":{\"rotate\":{\"x\":\"0\",\"y\":\".5\",\"degree\":\"-2\"}},\"rightBrow\":{\"rotate\":{\"x\":\"1\",\"y\":\".5\",\"degree\":\"2\"}}},\"rotateLeft\":{\"allLayer_degree\":\"-3\",\"hairLayer_degree\":\"-1.5\"},\"rotateRight\":{\"allLayer_degree\":\"3\",\"hairLayer_degree\":\"1.5\"},\"lookLeft\":{\"allLayer_translateX\":\"-5\",\"hairLayer_translateX\":\"-4\",\"leftEyeLayer_translateX\":\"-2\",\"rightEyeLayer_translateX\":\"-2\"},\"lookRight\":{\"allLayer_translateX\":\"5\",\"hairLayer_translateX\":\"4\",\"leftEyeLayer_translateX\":\"2\",\"rightEyeLayer_translateX\":\"2\"},\"lookDown\":{\"allLayer_translateY\":\"5\",\"hairLayer_translateY\":\"4\",\"leftEyeLayer_translateY\":\"2\",\"rightEyeLayer_translateY\":\"2\"},\"lookUp\":{\"allLayer_translateY\":\"-5\",\"hairLayer_translateY\":\"-4\",\"leftEyeLayer_translateY\":\"-1\",\"rightEyeLayer_translateY\":\"-1\"},\"faceDown\":{\"allLayer_translateY\":\"5\",\"hairLayer_translateY\":\"4\"},\"faceUp\":{\"allLayer_translateY\":\"-5\",\"hairLayer_translateY\":\"-4\"}}}";
                try {
                    avatarData = new JSONObject(defaultJsonString);
                    // Parsed a second time so the two fields hold separate objects, and changing
                    // one does not change the other. Custom-avatar fallbacks further down also use
                    // this set.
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
                // A malformed config throws here. The Throwable catch leaves avatarConfigData
                // unchanged, which is null on first creation.
                avatarConfigData = new JSONObject(bundle.getString("conversation"));

                if (avatarConfigData != null) {
                    // The same "avatar" key is read as the folder name here and, for custom
                    // avatars, as avatar JSON further down. optString yields "" when the key is
                    // absent, and that also replaces an "avatarPackage" folder. The file path then
                    // becomes basePath + "/avatar.json".
                    avatarFolderName = avatarConfigData.optString("avatar");

                    accessoryConfigData = new JSONObject();
                    friendExpressionMappings = new JSONObject();

                    // optJSONObject returns null when the key is missing or not an object, so
                    // these fields can end null.
                    accessoryConfigData = avatarConfigData.optJSONObject("FriendPhoneMappings");
                    friendExpressionMappings = avatarConfigData.optJSONObject("FriendExpressionMappings");
                }

            } catch (Throwable e) {
                // Outside debug mode the failure is silent.
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        }

        // Load Avatar Layout Configuration
        try {
            // getFilesDir() has no trailing separator, so basePath must begin and end with one.
            // Example: files dir + "/lessons/" + "avatar_2" + "/avatar.json".
            String avatarJsonString = CAUtility.readFile(mActivity.getFilesDir() + basePath + avatarFolderName + "/avatar.json");
            // Any failure (missing file, bad JSON, missing "images" or "animation") is caught
            // below and keeps the earlier data. If parsing succeeds but a key is missing,
            // avatarData is already replaced while the two sub-objects keep their earlier values.
            avatarData = new JSONObject(avatarJsonString);
            imageDataObject = avatarData.getJSONObject("images");
            animationDataObject = avatarData.getJSONObject("animation");
        } catch (Exception e) {
            e.printStackTrace();
        }

        avatarSpeakingText = rootView.findViewById(R.id.avatarSpeakingText);

        outerCont = rootView.findViewById(R.id.avatarOuterContainer);
        // INVISIBLE rather than GONE, so the container is still measured and laid out while
        // hidden.
        outerCont.setVisibility(View.INVISIBLE);
        // Draws the background into an offscreen hardware layer. This costs extra memory but lets
        // unchanged content redraw cheaply.
        rootView.findViewById(R.id.avatarBG).setLayerType(View.LAYER_TYPE_HARDWARE, null);

        LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
        // Inflated with outerCont as parent so its layout params come from outerCont, then added
        // by hand. The lookups below need it attached to outerCont.
        View layout = layoutInflater.inflate(R.layout.conv_avatar2, outerCont, false);
        outerCont.addView(layout);

        // Density converts pixels to dp, e.g. 1080 x 2160 px at density 3.0 gives 360 x 720 dp.
        this.density_global = getResources().getDisplayMetrics().density;
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        dpHeight_global = (float) ((float) displayMetrics.heightPixels / (density_global));
        dpWidth_global = (float) ((float) displayMetrics.widthPixels / (density_global));
        // Example: 360 x 720 dp gives min(360, 360) = 360. In landscape, 720 x 360 dp gives
        // min(720, 180) = 180.
        image_width = Math.min(dpWidth_global, dpHeight_global / 2);

        // Check If Custom Avatar is enabled or not.
        if (avatarConfigData.has("friend_avatar_type")) {
            try {
                // getString coerces numbers, so both 2 and "2" match. A value of 2.0 becomes "2.0"
                // and does not match.
                if (avatarConfigData.getString("friend_avatar_type").equalsIgnoreCase("2")) {
                    hasCustomAvatar = true;

                    if (avatarConfigData.has("avatar")) {
                        // Here "avatar" must hold avatar JSON; getString also turns a nested
                        // object into its JSON text. If it does not parse, the JSONException is
                        // caught below with hasCustomAvatar already true, and the earlier image
                        // and animation data stay.
                        if (new JSONObject(avatarConfigData.getString("avatar")).has("images")) {
                            imageDataObject = new JSONObject(avatarConfigData.getString("avatar")).getJSONObject("images");
                        } else {
                            // Falls back to defaultAvatarData, not to the avatar.json data loaded
                            // above. Images and animation fall back separately.
                            imageDataObject = defaultAvatarData.getJSONObject("images");
                        }

                        if (new JSONObject(avatarConfigData.getString("avatar")).has("animation")) {
                            animationDataObject = new JSONObject(avatarConfigData.getString("avatar")).getJSONObject("animation");
                        } else {
                            animationDataObject = defaultAvatarData.getJSONObject("animation");
                        }
                    } else {
                        // With no "avatar" key, the custom avatar uses defaultAvatarData for both
                        // images and animation.
                        imageDataObject = defaultAvatarData.getJSONObject("images");
                        animationDataObject = defaultAvatarData.getJSONObject("animation");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            // A missing "background" key throws a JSONException to the outer catch. That skips
            // setImageBitmap and leaves the layout's own background.
            if (avatarConfigData.has("background_type")) {
                if (avatarConfigData.getString("background_type").equalsIgnoreCase("2")) {
                    // Screen width back in pixels, e.g. 360 dp × 3.0 = 1080. The int cast
                    // truncates any fraction.
                    int width = (int) (dpWidth_global * density_global);
                    Bitmap bitmap = null;
                    try {
                        // The file is imageBasePath + background name + ".png" under the files
                        // dir. The same width is passed for both size arguments.
                        bitmap = CAUtility.getBitmap(mActivity.getFilesDir() + imageBasePath + avatarConfigData.getString("background") + ".png", null, width, width);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    ((ImageView) rootView.findViewById(R.id.avatarBG)).setImageBitmap(bitmap);

                    // The blur value must be an integer string in dp, and it is scaled to pixels,
                    // e.g. "4" at density 2.5 gives 10. A value like "4.5" makes parseInt throw;
                    // the catch then keeps the unblurred image set just above.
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
            // Keys are phoneme codes, and each gives a mouthShape plus upper teeth, lower teeth
            // and tongue positions. Several phonemes share a shape, e.g. AO, OW, UH and UV all map
            // to "O". mouthShape names match the suffixes of the "shape…" animation keys, e.g.
            // "IY" and "shapeIY".
            faceDownData = new JSONObject("{ \"AA\":{\"mouthShape\":\"AA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"AE\":{\"mouthShape\":\"E\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"AH\":{\"mouthShape\":\"A\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"AO\":{\"mouthShape\":\"O\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"EH\":{\"mouthShape\":\"E\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"ER\":{\"mouthShape\":\"A\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"EY\":{\"mouthShape\":\"E\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"IH\":{\"mouthShape\":\"I\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"IY\":{\"mouthShape\":\"IY\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"OW\":{\"mouthShape\":\"O\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"UH\":{\"mouthShape\":\"O\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"UV\":{\"mouthShape\":\"O\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"B\":{\"mouthShape\":\"NEUTRAL\",\"upperTeeth\":\"NA\",\"lowerTeeth\":\"NA\",\"tongue\":\"NA\"},\"CH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"Forward\"},\"D\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"DH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"DX\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"F\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"backward\"},\"G\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"HH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"JH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"K\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Upper\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Invisible\"},\"L\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Forward\"},\"M\":{\"mouthShape\":\"NEUTRAL\",\"upperTeeth\":\"NA\",\"lowerTeeth\":\"NA\",\"tongue\":\"NA\"},\"N\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Forward\"},\"NG\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"Forward\"},\"P\":{\"mouthShape\":\"NEUTRAL\",\"upperTeeth\":\"NA\",\"lowerTeeth\":\"NA\",\"tongue\":\"NA\"},\"R\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"S\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"Forward\"},\"SH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"backward\"},\"T\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"backward\"},\"TH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"Forward\"},\"V\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"W\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"Y\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Lower\",\"tongue\":\"backward\"},\"Z\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"forward\"},\"ZH\":{\"mouthShape\":\"NA\",\"upperTeeth\":\"Lower\",\"lowerTeeth\":\"Upper\",\"tongue\":\"backward\"} }");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // All layer views are looked up inside outerCont, so this must follow the addView of the
        // avatar layout. An id missing from that layout leaves its field null.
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

        // Scoped to this fragment, so the instance belongs to the fragment rather than the
        // activity and survives configuration changes.
        viewModel = ViewModelProviders.of(this).get(CALessonViewModel.class);
        // Runs last, after the view fields and the image and animation data are settled.
        loadAvatarLayout();
        return rootView;
    }
}
