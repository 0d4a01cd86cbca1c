package com.SyleNex.lessons.lesson;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.tasks.CAFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that draws an avatar from stacked ImageViews, one per face part, each sized to
 * image_width * density_global pixels. Bitmaps are kept in maps held by viewModel so that repeated
 * layouts reuse them.
 */
public class CALessonFragmentAvatar extends CAFragment {
    public float density_global;
    public float dpWidth_global;
    public int flockCount = 1;
    public boolean headRotated = false;
    public boolean headLookedUp = false;
    public boolean avatarFlag = false;
    public ImageView smileLips2, aaLips2, openLips2, extendedChin2, eyeWhite2, closedEyes2, wrinkleDisturbed2, faceShadow2, faceCutOutTop2, chin2, chinShadow2, openLipCutOut2, openLipCutOutShadow2, kurta2, nose2, bottomTeeth2, upperteethShadow2, topTeeth2, tongue2, leftBrow2, rightBrow2, leftEye2, rightEye2, eyeSocket2, beard2, eyeSocketWiden2, neck2, glass2, hairBG2, hairForeground, hairTop;
    /**
     * In dp: it is multiplied by density_global wherever a pixel size is needed.
     */
    public float image_width;
    public FrameLayout clothesContainer, aboveClothesContainer, smileLipsContainer, aboveNeckContainer, aboveHairContainer, aboveFaceContainer, avatarContainer2;

    public JSONObject imageDataObject = new JSONObject();
    public JSONObject initialCustomAvatarDataObject = new JSONObject();
    public CALessonViewModel viewModel;
    public Activity mActivity;
    public JSONObject faceDownData;
    public JSONObject accessoryConfigData;
    public JSONObject avatarLayoutData;
    public JSONObject friendExpressionMappings;
    public JSONObject savedAvatarData = new JSONObject();
    public JSONObject loadedAvatarData = new JSONObject();
    public JSONObject defaultMaleProfile = new JSONObject();
    public JSONObject chinData = new JSONObject();
    public JSONObject avatarPresets = new JSONObject();

    public HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    public HashMap<String, HashMap<String, Bitmap>> imageBitmaps = new HashMap<>();
    public ArrayList<ImageView> avatarImageViews = new ArrayList<>();

    // Loads the avatar bitmaps on a background thread, then applies them to the views on the UI thread.
    public void loadAvatarLayout() {
        // This touches a view before the worker starts, so the method must be called on the UI
        // thread.
        avatarContainer2.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CALessonFragmentAvatar avatar = CALessonFragmentAvatar.this;
                // Screen width in pixels; only the else branch uses it.
                int deviceWidth = (int) (dpWidth_global * density_global);
                // Both branches fill the same bitmap cache. This one builds it from the stored
                // avatar profile and applies tints. The else branch loads the file names in
                // imageDataObject without any tint.
                if (getIsAnimating(avatar)) {
                    try {
                        String avatarName = Preferences.get(mActivity, "FROM_AVATARS", "avatar_profile");
                        System.out.println("avtrdbg avatarName:" + avatarName);
                        System.out.println("avtrdbg avatar gender:" + Preferences.get(mActivity, "USER_GENDER", "male"));
                        // The profile sources are applied in order and the last one wins: a named
                        // preset or the gender default, then the saved custom details, then a
                        // friend avatar of type "2". A later source that fails to parse leaves the
                        // earlier choice in place.
                        if (avatarPresets.has(avatarName)) {
                            initialCustomAvatarDataObject = avatarPresets.getJSONObject(avatarName);
                        } else {
                            // Any gender value other than "male", ignoring case, takes chinData.
                            if (Preferences.get(mActivity, "USER_GENDER", "male").equalsIgnoreCase("male")) {
                                initialCustomAvatarDataObject = defaultMaleProfile;
                            } else {
                                initialCustomAvatarDataObject = chinData;
                            }
                        }
                        String customAvatarDetails = Preferences.get(mActivity, "USER_CUSTOM_AVATAR_DETAILS", "");
                        if (!customAvatarDetails.equalsIgnoreCase("")) {
                            try {
                                initialCustomAvatarDataObject = new JSONObject(Preferences.get(mActivity, "USER_CUSTOM_AVATAR_DETAILS", ""));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (getAvatarConfigData(avatar).has("avatar") && getAvatarConfigData(avatar).has("friend_avatar_type")) {
                            try {
                                if (getAvatarConfigData(avatar).getString("friend_avatar_type").equalsIgnoreCase("2")) {
                                    // The friend's "avatar" field is itself a JSON string, and
                                    // only its "attribute" object is used.
                                    initialCustomAvatarDataObject = new JSONObject(getAvatarConfigData(avatar).getString("avatar")).getJSONObject("attribute");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        System.out.println("avtrdbg initialCustomAvatarDataObject:" + initialCustomAvatarDataObject.toString());
                        setBitmapCache(avatar, viewModel.getBitmapHashMap());
                        // The cache shared through the view model is rebuilt only when it is null
                        // or empty. A populated cache is reused as is, so a changed avatar profile
                        // is not loaded again until that map is replaced.
                        if (getBitmapCache(avatar) == null || getBitmapCache(avatar).size() == 0) {
                            setBitmapCache(avatar, new HashMap<String, Bitmap>());
                            // Hair names containing "front" get a back image, with every "front"
                            // in the name replaced. Otherwise hairBG is stored as null, so the
                            // view below is cleared rather than keeping an old image.
                            if (initialCustomAvatarDataObject.getJSONObject("hair").getString("image").contains("front")) {
                                getBitmapCache(avatar).put("hairBG", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("hair").getString("image").replaceAll("front", "back")));
                                try {
                                    // Each tint has its own try. The untinted bitmap is put first,
                                    // and the tinted one replaces it only if parseColor and
                                    // tintBitmap both succeed. A missing or malformed color
                                    // therefore leaves the plain image under the key.
                                    getBitmapCache(avatar).put("hairBG", tintBitmap(avatar, (Bitmap) getBitmapCache(avatar).get("hairBG"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("hair").getString("color"))));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                getBitmapCache(avatar).put("hairBG", null);
                            }
                            // Neck and closed eyes use fixed files shared by every avatar, tinted
                            // with the face and eye colors.
                            getBitmapCache(avatar).put("neck", loadBitmap(avatar, "Neck.png"));
                            try {
                                getBitmapCache(avatar).put("neck", tintBitmap(avatar, (Bitmap) getBitmapCache(avatar).get("neck"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("face").getString("color"))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // replaceAll takes a regex, so ".png" matches any character followed
                            // by "png", and every match is rewritten. For "eye3.png" this gives
                            // "eye3_widesocket.png". Image names should contain "png" only as the
                            // extension.
                            getBitmapCache(avatar).put("eyeSocketWiden", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("eye").getString("image").replaceAll(".png", "_widesocket.png")));
                            getBitmapCache(avatar).put("frown", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("face").getString("image").replaceAll(".png", "_frown.png")));
                            getBitmapCache(avatar).put("clothes", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("clothes").getString("image").replaceAll(".png", "_layer1.png")));
                            try {
                                getBitmapCache(avatar).put("clothes", tintBitmap(avatar, (Bitmap) getBitmapCache(avatar).get("clothes"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("clothes").getString("color"))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            getBitmapCache(avatar).put("nose", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("nose").getString("image")));

                            try {
                                getBitmapCache(avatar).put("nose", tintBitmap(avatar, (Bitmap) getBitmapCache(avatar).get("nose"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("nose").getString("color"))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Glasses are optional. A profile without "glasses" throws here and no
                            // key is stored, which the UI step checks before setting glass2. If
                            // only the tint fails, the untinted glasses stay.
                            try {
                                System.out.println("avtrdbg glass name:" + initialCustomAvatarDataObject.getJSONObject("glasses").getString("image"));
                                getBitmapCache(avatar).put("glasses", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("glasses").getString("image")));
                                getBitmapCache(avatar).put("glasses", tintBitmap(avatar, (Bitmap) getBitmapCache(avatar).get("glasses"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("glasses").getString("color"))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // This layer is loaded untinted, as are chinShadow, eyeSocket,
                            // eyeWhite, eyeSocketWiden and frown.
                            getBitmapCache(avatar).put("openLipCutOutShadow", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_openshadow.png")));
                            getBitmapCache(avatar).put("openLipCutOut", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_opencutout.png")));
                            try {
                                // The open-lip cutout takes the face color, not the lip color.
                                getBitmapCache(avatar).put("openLipCutOut", tintBitmap(avatar, (Bitmap) getBitmapCache(avatar).get("openLipCutOut"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("face").getString("color"))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            getBitmapCache(avatar).put("faceCutOutTop", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("face").getString("image")));
                            try {
                                getBitmapCache(avatar).put("faceCutOutTop", tintBitmap(avatar, (Bitmap) getBitmapCache(avatar).get("faceCutOutTop"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("face").getString("color"))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            getBitmapCache(avatar).put("chin", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("face").getString("image").replaceAll(".png", "_chin.png")));
                            try {
                                getBitmapCache(avatar).put("chin", tintBitmap(avatar, (Bitmap) getBitmapCache(avatar).get("chin"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("face").getString("color"))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            getBitmapCache(avatar).put("chinShadow", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("face").getString("image").replaceAll(".png", "_chinshadow.png")));
                            getBitmapCache(avatar).put("leftEye", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("eye").getString("image").replaceAll(".png", "_left.png")));
                            try {
                                getBitmapCache(avatar).put("leftEye", tintBitmap(avatar, (Bitmap) getBitmapCache(avatar).get("leftEye"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("eye").getString("color"))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            getBitmapCache(avatar).put("rightEye", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("eye").getString("image").replaceAll(".png", "_right.png")));
                            try {
                                getBitmapCache(avatar).put("rightEye", tintBitmap(avatar, (Bitmap) getBitmapCache(avatar).get("rightEye"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("eye").getString("color"))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            getBitmapCache(avatar).put("eyeSocket", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("eye").getString("image").replaceAll(".png", "_socket.png")));
                            getBitmapCache(avatar).put("closedEyes", loadBitmap(avatar, "Closed eyes.png"));
                            try {
                                getBitmapCache(avatar).put("closedEyes", tintBitmap(avatar, (Bitmap) getBitmapCache(avatar).get("closedEyes"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("eye").getString("color"))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            getBitmapCache(avatar).put("leftBrow", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("eye_brows").getString("image").replaceAll(".png", "_left.png")));
                            try {
                                getBitmapCache(avatar).put("leftBrow", tintBitmap(avatar, (Bitmap) getBitmapCache(avatar).get("leftBrow"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("eye_brows").getString("color"))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            getBitmapCache(avatar).put("rightBrow", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("eye_brows").getString("image").replaceAll(".png", "_right.png")));

                            try {
                                getBitmapCache(avatar).put("rightBrow", tintBitmap(avatar, (Bitmap) getBitmapCache(avatar).get("rightBrow"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("eye_brows").getString("color"))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // All four mouth-interior layers come from one source. They use the
                            // lip style's own set when its tongue image exists, otherwise the
                            // shared defaults, so teeth and tongue never mix styles.
                            if (hasCustomImage(avatar, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_tongue.png"))) {
                                getBitmapCache(avatar).put("tongue", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_tongue.png")));
                                getBitmapCache(avatar).put("bottomTeeth", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_bottomteeth.png")));
                                getBitmapCache(avatar).put("upperteethShadow", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_topteethshadow.png")));
                                getBitmapCache(avatar).put("topTeeth", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_topteeth.png")));
                            } else {
                                getBitmapCache(avatar).put("tongue", loadBitmap(avatar, "tongue.png"));
                                getBitmapCache(avatar).put("bottomTeeth", loadBitmap(avatar, "bottomTeeth.png"));
                                getBitmapCache(avatar).put("upperteethShadow", loadBitmap(avatar, "upperteethShadow.png"));
                                getBitmapCache(avatar).put("topTeeth", loadBitmap(avatar, "topTeeth.png"));
                            }

                            getBitmapCache(avatar).put("openLips", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_open.png")));
                            try {
                                // Open lips use the lip color, else the face color, else a fixed
                                // skin tone, each passed through darkenColor with 0.9. If lips has
                                // a "color" that does not parse, the exception skips the fallbacks
                                // and the untinted bitmap stays.
                                if (initialCustomAvatarDataObject.getJSONObject("lips").has("color")) {
                                    getBitmapCache(avatar).put("openLips", tintBitmap(avatar, (Bitmap) getBitmapCache(avatar).get("openLips"), darkenColor(avatar, Color.parseColor(initialCustomAvatarDataObject.getJSONObject("lips").getString("color")), 0.9f)));
                                } else if (initialCustomAvatarDataObject.getJSONObject("face").has("color")) {
                                    getBitmapCache(avatar).put("openLips", tintBitmap(avatar, (Bitmap) getBitmapCache(avatar).get("openLips"), darkenColor(avatar, Color.parseColor(initialCustomAvatarDataObject.getJSONObject("face").getString("color")), 0.9f)));
                                } else {
                                    getBitmapCache(avatar).put("openLips", tintBitmap(avatar, (Bitmap) getBitmapCache(avatar).get("openLips"), darkenColor(avatar, Color.parseColor("#ecac92"), 0.9f)));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            getBitmapCache(avatar).put("smileLips", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_smile_layer1.png")));
                            try {
                                getBitmapCache(avatar).put("smileLips", tintBitmap(avatar, (Bitmap) getBitmapCache(avatar).get("smileLips"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("lips").getString("color"))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            getBitmapCache(avatar).put("aaLips", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_aalips.png")));
                            try {
                                getBitmapCache(avatar).put("aaLips", tintBitmap(avatar, (Bitmap) getBitmapCache(avatar).get("aaLips"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("lips").getString("color"))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            getBitmapCache(avatar).put("extendedChin", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("face").getString("image").replaceAll(".png", "_extendedchin.png")));
                            try {
                                getBitmapCache(avatar).put("extendedChin", tintBitmap(avatar, (Bitmap) getBitmapCache(avatar).get("extendedChin"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("face").getString("color"))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            getBitmapCache(avatar).put("eyeWhite", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("eye").getString("image").replaceAll(".png", "_eyewhite.png")));
                            getBitmapCache(avatar).put("hairForeground", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("hair").getString("image")));

                            try {
                                getBitmapCache(avatar).put("hairForeground", tintBitmap(avatar, (Bitmap) getBitmapCache(avatar).get("hairForeground"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("hair").getString("color"))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Without "front" no hairTop key is stored, so the lookup in the UI
                            // step returns null and clears hairTop.
                            if (initialCustomAvatarDataObject.getJSONObject("hair").getString("image").contains("front")) {
                                getBitmapCache(avatar).put("hairTop", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("hair").getString("image").replaceAll("front", "top")));
                            }
                            // Without a beard entry, beard2 is set to null in the UI step.
                            if (initialCustomAvatarDataObject.has("beard")) {
                                getBitmapCache(avatar).put("beard", loadBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("beard").getString("image")));
                                try {
                                    getBitmapCache(avatar).put("beard", tintBitmap(avatar, (Bitmap) getBitmapCache(avatar).get("beard"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("beard").getString("color"))));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Views may only be touched on the UI thread. This post is queued before
                        // the one at the end of run(), so the extra layers are added before the
                        // cached bitmaps are set.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Scale of the current avatar size against the 400-unit base layout
                                    float SCALE_RECTIFY = (image_width * density_global) / 400;
                                    // Layer 1 of the clothes and smile lips is loaded and tinted
                                    // above. Layers 2 and 3 are inflated here as extra untinted
                                    // views. The containers are not cleared, so each call adds
                                    // another pair.
                                    int lip_layer_index_limit = 3;
                                    for (int i = 2; i <= lip_layer_index_limit; i++) {
                                        View itemView = LayoutInflater.from(mActivity).inflate(R.layout.custom_avatar_item1, clothesContainer, false);
                                        ((ImageView) itemView.findViewById(R.id.imageItem)).setImageBitmap(loadCustomBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("clothes").getString("image").replaceAll(".png", "_layer" + i + ".png")));
                                        // The cast needs imageItem's parent in custom_avatar_item1
                                        // to be a RelativeLayout. Any other parent throws, and the
                                        // catch skips the rest of the loop.
                                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemView.findViewById(R.id.imageItem).getLayoutParams();
                                        // getMaxTimeCounter is multiplied by 0, so both margins
                                        // are always 0. The layer sits at the container's top-left
                                        // and is sized to the full avatar.
                                        layoutParams.topMargin = (int) (getMaxTimeCounter(avatar) * 0 / 100 * 0.5f * SCALE_RECTIFY);
                                        layoutParams.leftMargin = (int) (getMaxTimeCounter(avatar) * 0 / 100 * 0.5f * SCALE_RECTIFY);
                                        layoutParams.width = (int) (image_width * 1.0f * density_global);
                                        layoutParams.height = (int) (image_width * 1.0f * density_global);
                                        itemView.findViewById(R.id.imageItem).setLayoutParams(layoutParams);
                                        clothesContainer.addView(itemView);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // Unlike the cached parts, this is loaded on the UI thread. If
                                    // loading throws, the previous image stays.
                                    faceShadow2.setImageBitmap(loadCustomBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("face").getString("image").replaceAll(".png", "_shadow.png")));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Example: image_width 200 and density 2 give 400 / 400 = 1.0;
                                // density 3 gives 1.5.
                                float SCALE_RECTIFY = (image_width * density_global) / 400;
                                // This cast and the assignments are outside any try, so
                                // faceShadow2 needs a FrameLayout parent or the UI thread throws.
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) faceShadow2.getLayoutParams();
                                layoutParams.topMargin = (int) (getMaxTimeCounter(avatar) * 0 / 100 * 0.5f * SCALE_RECTIFY);
                                layoutParams.leftMargin = (int) (getMaxTimeCounter(avatar) * 0 / 100 * 0.5f * SCALE_RECTIFY);
                                layoutParams.width = (int) (image_width * 1.0f * density_global);
                                layoutParams.height = (int) (image_width * 1.0f * density_global);
                                faceShadow2.setLayoutParams(layoutParams);

                                try {
                                    float SCALE_RECTIFY2 = (image_width * density_global) / 400;
                                    int lip_layer_index_limit = 3;
                                    for (int i = 2; i <= lip_layer_index_limit; i++) {
                                        View itemView = LayoutInflater.from(mActivity).inflate(R.layout.custom_avatar_item1, smileLipsContainer, false);
                                        ((ImageView) itemView.findViewById(R.id.imageItem)).setImageBitmap(loadCustomBitmap(avatar, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_smile_layer" + i + ".png")));
                                        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) itemView.findViewById(R.id.imageItem).getLayoutParams();
                                        layoutParams1.topMargin = (int) (getMaxTimeCounter(avatar) * 0 / 100 * 0.5f * SCALE_RECTIFY2);
                                        layoutParams1.leftMargin = (int) (getMaxTimeCounter(avatar) * 0 / 100 * 0.5f * SCALE_RECTIFY2);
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
                                            // Non-object entries are skipped. A missing "layer" or
                                            // "image" throws to the catch below, which also
                                            // abandons the remaining accessories.
                                            if (accessories.get(key) instanceof JSONObject) {
                                                JSONObject accessory = accessories.getJSONObject(key);
                                                String layer = accessory.getString("layer");
                                                // "abovehair" goes to getFaceElementsContainer,
                                                // "aboveneck" to getChinContainer and "aboveclothes"
                                                // to getHairLayersContainer. Any other value stays
                                                // in getHairContainer.
                                                FrameLayout container = getHairContainer(avatar);
                                                if (layer.equalsIgnoreCase("abovehair")) {
                                                    container = getFaceElementsContainer(avatar);
                                                } else if (layer.equalsIgnoreCase("aboveneck")) {
                                                    container = getChinContainer(avatar);
                                                } else if (layer.equalsIgnoreCase("aboveclothes")) {
                                                    container = getHairLayersContainer(avatar);
                                                }
                                                View itemView = LayoutInflater.from(mActivity).inflate(R.layout.custom_avatar_item1, container, false);
                                                ((ImageView) itemView.findViewById(R.id.imageItem)).setImageBitmap(loadCustomBitmap(avatar, accessory.getString("image")));
                                                // An accessory's color is applied as a view color
                                                // filter, not baked into the bitmap as with the
                                                // other parts.
                                                if (accessory.has("color")) {
                                                    ((ImageView) itemView.findViewById(R.id.imageItem)).setColorFilter(Color.parseColor(accessory.getString("color")));
                                                }
                                                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) itemView.findViewById(R.id.imageItem).getLayoutParams();
                                                layoutParams1.topMargin = (int) (getMaxTimeCounter(avatar) * 0 / 100 * 0.5f * SCALE_RECTIFY3);
                                                layoutParams1.leftMargin = (int) (getMaxTimeCounter(avatar) * 0 / 100 * 0.5f * SCALE_RECTIFY3);
                                                layoutParams1.width = (int) (image_width * 1.0f * density_global);
                                                layoutParams1.height = (int) (image_width * 1.0f * density_global);
                                                // Stored accessory placement is given in percent of the avatar size
                                                if (imageDataObject.has("accessories")) {
                                                    // If imageDataObject has "accessories" but no entry
                                                    // for this key, getJSONObject throws. The catch
                                                    // below then ends the loop, so later accessories are
                                                    // not added.
                                                    JSONObject oldAccessory = imageDataObject.getJSONObject("accessories").getJSONObject(key);
                                                    // Stored placement overrides the zero defaults.
                                                    // Example with scale 1.0: top 10 and
                                                    // getMaxTimeCounter 400 give 10 * 400 / 100 * 0.5 =
                                                    // 20 px. Width 50 with image_width 200 and density 2
                                                    // gives 50 / 100 * 400 = 200 px.
                                                    layoutParams1.topMargin = (int) (oldAccessory.getDouble("top") * getMaxTimeCounter(avatar) / 100f * 0.5f * SCALE_RECTIFY3);
                                                    layoutParams1.leftMargin = (int) (oldAccessory.getDouble("left") * getMaxTimeCounter(avatar) / 100f * 0.5f * SCALE_RECTIFY3);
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
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Copying "kurta" to "clothes" makes the loop store that bitmap under the
                        // "clothes" key the UI step reads. "kurta" is also loaded under its own
                        // key.
                        if (imageDataObject.has("kurta")) {
                            imageDataObject.put("clothes", imageDataObject.getJSONObject("kurta"));
                        }
                        setBitmapCache(avatar, viewModel.getBitmapHashMap());
                        if (getBitmapCache(avatar) == null || getBitmapCache(avatar).size() == 0) {
                            setBitmapCache(avatar, new HashMap<String, Bitmap>());
                            for (Iterator<String> iter = imageDataObject.keys(); iter.hasNext(); ) {
                                String key = iter.next();
                                try {
                                    // A value that is not a JSONObject throws here, and only that
                                    // key is skipped.
                                    JSONObject imageObject = (JSONObject) imageDataObject.get(key);
                                    String imageString = imageObject.getString("image");
                                    HashMap<String, Bitmap> bitmapCache = getBitmapCache(avatar);
                                    // Glide's get() blocks until the load finishes and may not be
                                    // called on the main thread, which is why this runs on the
                                    // worker. Disk caching is off. Each bitmap is requested at 0.6
                                    // of the screen width: 360 dp at density 3 is 1080 px, giving
                                    // a 648 px square.
                                    bitmapCache.put(key, Glide.with(CALessonFragmentAvatar.this)
                                            .asBitmap()
                                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).load(mActivity.getFilesDir() + getXFolder(avatar) + getAvatarFolderName(avatar) + "/" + imageString).submit((int) (deviceWidth * 0.6), (int) (deviceWidth * 0.6)).get());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Failures in this branch are printed only in debug mode.
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                }
                // This runs for both branches, so later calls find a populated map and skip the
                // loading.
                viewModel.setBitmapHashMap(getBitmapCache(avatar));
                setNestedBitmapCache(avatar, viewModel.getBitmapHashMapNew());
                // The expression cache follows the same rule. It is built only when the stored one
                // is null or empty, and only if friendExpressionMappings is set.
                if (getNestedBitmapCache(avatar) == null || getNestedBitmapCache(avatar).size() == 0) {
                    if (friendExpressionMappings != null) {
                        setNestedBitmapCache(avatar, new HashMap<Object, HashMap<Object, Bitmap>>());
                        for (Iterator<String> iter = friendExpressionMappings.keys(); iter.hasNext(); ) {
                            String key = iter.next();
                            // Returning here leaves run() before the view model update and the UI
                            // post, so no bitmaps are applied and play is not enabled.
                            if (getNestedBitmapCache(avatar) == null) {
                                return;
                            }
                            JSONArray imageArray = friendExpressionMappings.optJSONArray(key);
                            getNestedBitmapCache(avatar).put(key, new HashMap<String, Bitmap>());
                            for (int i = 0; i < imageArray.length(); i++) {
                                JSONObject imageObject = imageArray.optJSONObject(i);
                                // Entries without "replace" add nothing. A failed image is skipped
                                // and the others still load.
                                if (imageObject.has("replace")) {
                                    JSONArray imageArray2 = imageObject.optJSONArray("replace");
                                    for (int k = 0; k < imageArray2.length(); k++) {
                                        try {
                                            // By default the path is getYFolder plus "image2" plus
                                            // ".png". With "expressions", the path comes from the
                                            // "images" name of the imageDataObject entry named by
                                            // "image1", with the suffix inserted before the
                                            // extension: "face.png" with "_sad" becomes
                                            // "face_sad.png". The bitmap is stored under "image1".
                                            String imagePath = mActivity.getFilesDir() + getYFolder(avatar) + imageArray2.getJSONObject(k).getString("image2") + ".png";
                                            if (imageArray2.getJSONObject(k).has("expressions")) {
                                                imagePath = mActivity.getFilesDir() + getYFolder(avatar) + imageDataObject.getJSONObject(imageArray2.getJSONObject(k).getString("image1")).getString("images").replaceAll(".png", imageArray2.getJSONObject(k).getString("expressions") + ".png");
                                            }
                                            // No size is given, so Glide loads at the image's own
                                            // size. Unlike the loop above, disk caching keeps
                                            // Glide's default.
                                            Bitmap b = Glide.with(CALessonFragmentAvatar.this).asBitmap().load(imagePath).submit().get();
                                            ((HashMap) getNestedBitmapCache(avatar).get(key)).put(imageArray2.getJSONObject(k).getString("image1"), b);
                                        } catch (Exception exx) {
                                            exx.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                viewModel.setBitmapHashMapNew(getNestedBitmapCache(avatar));
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // If no cache exists, nothing is applied, and returning here also
                            // skips setAvatarLayout2.
                            if (getBitmapCache(avatar) == null) {
                                return;
                            }
                            // Missing keys return null, which clears the view. hairBG, hairTop and
                            // beard rely on this to hide layers the profile does not have.
                            hairBG2.setImageBitmap((Bitmap) getBitmapCache(avatar).get("hairBG"));
                            neck2.setImageBitmap((Bitmap) getBitmapCache(avatar).get("neck"));
                            eyeSocketWiden2.setImageBitmap((Bitmap) getBitmapCache(avatar).get("eyeSocketWiden"));
                            wrinkleDisturbed2.setImageBitmap((Bitmap) getBitmapCache(avatar).get("frown"));
                            kurta2.setImageBitmap((Bitmap) getBitmapCache(avatar).get("clothes"));
                            nose2.setImageBitmap((Bitmap) getBitmapCache(avatar).get("nose"));
                            // glass2 is only updated when a glasses bitmap exists; otherwise it
                            // keeps whatever it showed before.
                            if (getBitmapCache(avatar).containsKey("glasses") && getBitmapCache(avatar).get("glasses") != null) {
                                glass2.setImageBitmap((Bitmap) getBitmapCache(avatar).get("glasses"));
                            }
                            openLipCutOutShadow2.setImageBitmap((Bitmap) getBitmapCache(avatar).get("openLipCutOutShadow"));
                            openLipCutOut2.setImageBitmap((Bitmap) getBitmapCache(avatar).get("openLipCutOut"));
                            faceCutOutTop2.setImageBitmap((Bitmap) getBitmapCache(avatar).get("faceCutOutTop"));
                            chin2.setImageBitmap((Bitmap) getBitmapCache(avatar).get("chin"));
                            chinShadow2.setImageBitmap((Bitmap) getBitmapCache(avatar).get("chinShadow"));
                            leftEye2.setImageBitmap((Bitmap) getBitmapCache(avatar).get("leftEye"));
                            rightEye2.setImageBitmap((Bitmap) getBitmapCache(avatar).get("rightEye"));
                            eyeSocket2.setImageBitmap((Bitmap) getBitmapCache(avatar).get("eyeSocket"));
                            closedEyes2.setImageBitmap((Bitmap) getBitmapCache(avatar).get("closedEyes"));
                            leftBrow2.setImageBitmap((Bitmap) getBitmapCache(avatar).get("leftBrow"));
                            rightBrow2.setImageBitmap((Bitmap) getBitmapCache(avatar).get("rightBrow"));
                            tongue2.setImageBitmap((Bitmap) getBitmapCache(avatar).get("tongue"));
                            beard2.setImageBitmap((Bitmap) getBitmapCache(avatar).get("beard"));
                            bottomTeeth2.setImageBitmap((Bitmap) getBitmapCache(avatar).get("bottomTeeth"));
                            upperteethShadow2.setImageBitmap((Bitmap) getBitmapCache(avatar).get("upperteethShadow"));
                            topTeeth2.setImageBitmap((Bitmap) getBitmapCache(avatar).get("topTeeth"));
                            openLips2.setImageBitmap((Bitmap) getBitmapCache(avatar).get("openLips"));
                            smileLips2.setImageBitmap((Bitmap) getBitmapCache(avatar).get("smileLips"));
                            aaLips2.setImageBitmap((Bitmap) getBitmapCache(avatar).get("aaLips"));
                            extendedChin2.setImageBitmap((Bitmap) getBitmapCache(avatar).get("extendedChin"));
                            eyeWhite2.setImageBitmap((Bitmap) getBitmapCache(avatar).get("eyeWhite"));
                            hairForeground.setImageBitmap((Bitmap) getBitmapCache(avatar).get("hairForeground"));
                            hairTop.setImageBitmap((Bitmap) getBitmapCache(avatar).get("hairTop"));
                            System.out.println("avtrdbg playButtonEnable1");
                            // Play is enabled only after every layer is set; an exception above
                            // skips it.
                            if (getActivityListener(avatar) != null) {
                                getActivityListener(avatar).playButtonEnable(true);
                            }
                        } catch (Exception e) {
                            if (CAUtility.isDebugModeOn) {
                                e.printStackTrace();
                            }
                        }
                        // This is outside the try, so it still runs when setting a bitmap throws.
                        setAvatarLayout2();
                    }
                });
            }
        }).start();
    }


}
