package com.SyleNex.practice.speaknlearn;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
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
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that draws a layered avatar. Each face part, hair layer, clothes layer and accessory is
 * a separate ImageView or container, filled from bitmaps loaded by loadAvatarLayout.
 */
public class CAFragmentAvatar extends CAFragment {

    public FrameLayout headContainer;
    public ImageView aaLips2;
    public FrameLayout avatarContainer;
    public FrameLayout avatarContainer2;
    public FrameLayout faceContainer;
    public ImageView beard2;
    public ImageView bottomTeeth2;
    public FrameLayout neckContainer;
    public ImageView chin2;
    public ImageView chinShadow2;
    public ImageView closedEyes2;
    public FrameLayout clothesContainer;
    public FrameLayout bodyContainer;
    public float density_global;
    /**
     * Together with density_global, this gives the decode size in pixels in loadAvatarLayout.
     */
    public float dpWidth_global;
    public ImageView extendedChin2;
    public ImageView eyeSocket2;
    public ImageView eyeSocketWiden2;
    public ImageView eyeWhite2;
    public ImageView faceCutOutTop2;
    public ImageView faceShadow2;
    public JSONObject avatarData;
    public ImageView glass2;
    public JSONArray phoneMappings;
    public ImageView hairBG2;
    public ImageView hairForeground;
    public ImageView hairTop;
    public JSONArray expressionMappings;
    /**
     * Side of the square avatar layers; multiplied by density_global to get pixels.
     */
    public float image_width;
    public ImageView kurta2;
    public ImageView leftBrow2;
    public ImageView leftEye2;
    public Activity mActivity;
    public ImageView neck2;
    public ImageView nose2;
    public ImageView openLipCutOut2;
    public ImageView openLipCutOutShadow2;
    public ImageView openLips2;
    public JSONObject customData;
    public ImageView rightBrow2;
    public ImageView rightEye2;
    public ImageView smileLips2;
    public FrameLayout smileLipsContainer;
    public ImageView tongue2;
    public ImageView topTeeth2;
    public ImageView upperteethShadow2;
    public ImageView wrinkleDisturbed2;
    /**
     * Selects which container loadAvatarLayout shows; only 2 loads bitmaps.
     */
    public int avatarNumber = 2;
    public boolean blinkEnabled = false;
    public boolean isLoading = false;
    public JSONObject imageDataObject = new JSONObject();
    public JSONObject initialCustomAvatarDataObject = new JSONObject();
    public ArrayList<Integer> customElementIndices = new ArrayList<>();
    public ArrayList<JSONObject> customElementObjects = new ArrayList<>();
    public int layerIndex = 1;
    public String avatarKey = "avatar_2";
    public int loadedCount = 0;
    public boolean isPrepared = false;
    public JSONObject avatarStateObject = new JSONObject();
    public JSONObject blinkDataObject = new JSONObject();
    public JSONObject defaultFemaleAvatarObject = new JSONObject();
    public JSONObject avatarPresetLibrary = new JSONObject();

    /**
     * Shows the container for avatarNumber 1 or 2. For 2 it also loads every avatar bitmap into
     * the bitmap cache on a new background thread, then fills the layered ImageViews on the UI
     * thread. Other values change nothing.
     */
    public void loadAvatarLayout(){
        if(avatarNumber == 1){
            avatarContainer.setVisibility(View.VISIBLE);
            avatarContainer2.setVisibility(View.GONE);
        }else if(avatarNumber == 2){
            avatarContainer2.setVisibility(View.VISIBLE);
        }

        if(avatarNumber == 2){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Decode size in pixels. With dpWidth_global 360 and density_global 3.0,
                    // maxSize is 1080, and each bitmap is decoded into a 648 x 648 target (0.6 of
                    // it).
                    int maxSize = (int) (dpWidth_global * density_global);
                    // There are two sources. When isDataLoaded is false, every entry of
                    // imageDataObject is decoded from the avatar's folder under the app files
                    // directory. Otherwise the avatar is composed part by part from a customizable
                    // description.
                    if (isDataLoaded(CAFragmentAvatar.this) == false) {
                        try {
                            // kurta2 is filled from the "clothes" cache key, so a "kurta" entry is
                            // copied under "clothes" before iterating. The keys are read
                            // afterwards, so both keys get decoded.
                            if (imageDataObject.has("kurta")) {
                                imageDataObject.put("clothes", imageDataObject.getJSONObject("kurta"));
                            }
                            Iterator<String> iterator = imageDataObject.keys();
                            while (iterator.hasNext()) {
                                String currentKey = iterator.next();

                                try {
                                    // Each entry must be a JSONObject with an "image" name.
                                    // Failures are caught per key, so one missing or bad file
                                    // leaves only that key unset and the loop continues.
                                    String imageName = ((JSONObject) imageDataObject.get(currentKey)).getString("image");
                                    Log.d("AVHKPAB","imageName is "+imageName+" ; "+getSaveFolderPath(CAFragmentAvatar.this)+" ; "+getAvatarKey(CAFragmentAvatar.this));

                                    // The path is joined by plain concatenation onto
                                    // getFilesDir(), which has no trailing separator, so
                                    // getSaveFolderPath must begin with one. The avatar key and
                                    // the image name are joined with "/". DiskCacheStrategy.NONE
                                    // keeps Glide from writing a second copy of these local files
                                    // to its disk cache. get() blocks until the decode finishes,
                                    // and Glide only allows that off the main thread.
                                    getBitmapCache(CAFragmentAvatar.this).put(currentKey, Glide
                                            .with(CAFragmentAvatar.this)
                                            .asBitmap()
                                            .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                                            .load(mActivity.getFilesDir() + getSaveFolderPath(CAFragmentAvatar.this) + getAvatarKey(CAFragmentAvatar.this) + "/" + imageName)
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
                            // The description is chosen in rising priority, and each later step
                            // replaces the earlier one. First comes the preset named by
                            // FROM_AVATARS if the library has it, else the male or female default
                            // by USER_GENDER (a missing gender counts as male). Then the stored
                            // USER_CUSTOM_AVATAR_DETAILS. Then, depending on the layer index, the
                            // friend's or the user's own avatar data.
                            String avatarName = Preferences.get(mActivity, "FROM_AVATARS", "avatar_profile");
                            System.out.println("jorvan avatarName:" + avatarName);
                            System.out.println("jorvan avatar gender:" + Preferences.get(mActivity, "USER_GENDER", "male"));
                            if(avatarPresetLibrary.has(avatarName)){
                                initialCustomAvatarDataObject = avatarPresetLibrary.getJSONObject(avatarName);
                            }else if(Preferences.get(mActivity, "USER_GENDER", "male").equalsIgnoreCase("male")) {
                                initialCustomAvatarDataObject = blinkDataObject;
                            }else{
                                initialCustomAvatarDataObject = defaultFemaleAvatarObject;
                            }

                            // An empty stored value keeps the preset. Text that is not valid JSON
                            // is caught and also keeps it.
                            if(!Preferences.get(mActivity,"USER_CUSTOM_AVATAR_DETAILS","").equalsIgnoreCase("")){
                                try {
                                    initialCustomAvatarDataObject= new JSONObject(Preferences.get(mActivity,"USER_CUSTOM_AVATAR_DETAILS",""));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            // Layer 0 takes a friend's avatar, layer 1 the user's own avatar data
                            if(getLayerIndex(CAFragmentAvatar.this) == 0) {
                                if (getAvatarData(CAFragmentAvatar.this).has("avatar")) {
                                    if (getAvatarData(CAFragmentAvatar.this).has("friend_avatar_type")) {
                                        try {
                                            // Only type "2" is used. The "avatar" value is itself
                                            // a JSON string, parsed here, and its "attribute"
                                            // object replaces the earlier choice. Any other type,
                                            // or a parse failure, leaves the earlier choice in
                                            // place.
                                            if (getAvatarData(CAFragmentAvatar.this).getString("friend_avatar_type").equalsIgnoreCase("2")) {
                                                initialCustomAvatarDataObject = new JSONObject(getAvatarData(CAFragmentAvatar.this).getString("avatar")).getJSONObject("attribute");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            else if(getLayerIndex(CAFragmentAvatar.this) == 1){
                                if (getAvatarData(CAFragmentAvatar.this).has("my_avatar_data")) {
                                    if (getAvatarData(CAFragmentAvatar.this).has("my_avatar_type")) {
                                        try {
                                            // Same rule as for the friend's avatar: only type "2"
                                            // is used, with "attribute" taken from the JSON string
                                            // in "my_avatar_data".
                                            if (getAvatarData(CAFragmentAvatar.this).getString("my_avatar_type").equalsIgnoreCase("2")) {
                                                initialCustomAvatarDataObject = new JSONObject(getAvatarData(CAFragmentAvatar.this).getString("my_avatar_data")).getJSONObject("attribute");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            System.out.println("jorvan initialCustomAvatarDataObject:"+initialCustomAvatarDataObject.toString());

                            // The code reads "hair", "face", "eye", "clothes", "nose", "lips" and
                            // "eye_brows" unconditionally, each with an "image". If one is
                            // missing, it throws to the outer catch and every load after it stops.
                            // The final UI step still runs. A hair image whose name contains
                            // "front" has a back layer, named by replacing every "front" with
                            // "back". Otherwise hairBG is set to null, so the back layer is
                            // cleared.
                            if (initialCustomAvatarDataObject.getJSONObject("hair").getString("image").contains("front")) {
                                getBitmapCache(CAFragmentAvatar.this).put("hairBG", loadBitmapFromFile(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("hair").getString("image").replaceAll("front", "back")));
                                // Loading and recoloring are separate steps. If the color is
                                // missing or Color.parseColor rejects it, the uncolored bitmap
                                // stored just before stays in the cache. The same pattern is used
                                // for the parts below.
                                try {
                                    getBitmapCache(CAFragmentAvatar.this).put("hairBG", getRotatedBitmap(CAFragmentAvatar.this, (Bitmap) getBitmapCache(CAFragmentAvatar.this).get("hairBG"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("hair").getString("color"))));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            else
                                getBitmapCache(CAFragmentAvatar.this).put("hairBG", null);

                            getBitmapCache(CAFragmentAvatar.this).put("neck", loadBitmapFromFile(CAFragmentAvatar.this, "Neck.png"));
                            // The neck uses one shared file and is recolored with the face color.
                            try {
                                getBitmapCache(CAFragmentAvatar.this).put("neck", getRotatedBitmap(CAFragmentAvatar.this, (Bitmap) getBitmapCache(CAFragmentAvatar.this).get("neck"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("face").getString("color"))));
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            // replaceAll takes a regular expression, so the "." in ".png" matches
                            // any character and every match is replaced. For "eye3.png" the result
                            // is "eye3_widesocket.png". Image names must contain "png" only as the
                            // extension, or other parts of the name are rewritten too. The same
                            // holds for every derived name below.
                            getBitmapCache(CAFragmentAvatar.this).put("eyeSocketWiden", loadBitmapFromFile(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("eye").getString("image").replaceAll(".png", "_widesocket.png")));
                            getBitmapCache(CAFragmentAvatar.this).put("frown", loadBitmapFromFile(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("face").getString("image").replaceAll(".png", "_frown.png")));
                            getBitmapCache(CAFragmentAvatar.this).put("clothes", loadBitmapFromFile(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("clothes").getString("image").replaceAll(".png", "_layer1.png")));

                            try {
                                getBitmapCache(CAFragmentAvatar.this).put("clothes", getRotatedBitmap(CAFragmentAvatar.this, (Bitmap) getBitmapCache(CAFragmentAvatar.this).get("clothes"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("clothes").getString("color"))));
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            // Views must be inflated and added on the UI thread, so the extra
                            // clothes layers are posted there while this thread keeps loading.
                            // Layer 1 goes into the cache for kurta2. Layers 2 and 3 are appended
                            // to clothesContainer as new views; children added by earlier runs are
                            // not removed here. The runnable reads initialCustomAvatarDataObject
                            // when it runs, not when it is posted.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Scale relative to a 400 px reference: image_width 200
                                        // and density_global 2.0 give 400 / 400 = 1.0.
                                        float scaleMultiply = image_width * density_global / 400;
                                        for (int i = 2; i <= 3; i++) {
                                            View newView = LayoutInflater.from(mActivity).inflate(R.layout.custom_avatar_item1, clothesContainer, false);
                                            ((ImageView) newView.findViewById(R.id.imageItem)).setImageBitmap(getDecodedBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("clothes").getString("image").replaceAll(".png", "_layer" + i + ".png")));

                                            // The cast requires imageItem in custom_avatar_item1
                                            // to sit in a RelativeLayout. Any other parent throws
                                            // ClassCastException, which is caught below, and the
                                            // remaining layers are not added.
                                            RelativeLayout.LayoutParams imageItemLayoutParams = (RelativeLayout.LayoutParams) newView.findViewById(R.id.imageItem).getLayoutParams();
                                            // The factor 0 makes both margins 0, so each layer is
                                            // aligned to the container's top-left corner.
                                            imageItemLayoutParams.topMargin = (int) (getMaxImageSize(CAFragmentAvatar.this) * (0) / 100 * 0.5f * scaleMultiply);
                                            imageItemLayoutParams.leftMargin = (int) (getMaxImageSize(CAFragmentAvatar.this) * (0) / 100 * 0.5f * scaleMultiply);
                                            // Every full layer is a square of image_width in
                                            // pixels, e.g. 200 x 2.0 = 400 px per side.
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


                            getBitmapCache(CAFragmentAvatar.this).put("nose", loadBitmapFromFile(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("nose").getString("image")));
                            try {
                                getBitmapCache(CAFragmentAvatar.this).put("nose", getRotatedBitmap(CAFragmentAvatar.this, (Bitmap) getBitmapCache(CAFragmentAvatar.this).get("nose"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("nose").getString("color"))));
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            // Glasses are optional. A missing "glasses" entry throws before
                            // anything is stored, so the key stays unwritten. A bad color throws
                            // after the load, so the uncolored bitmap stays. The UI step sets
                            // glass2 only when the key holds a non-null bitmap.
                            try {
                                System.out.println("jorvan glass name:"+initialCustomAvatarDataObject.getJSONObject("glasses").getString("image"));
                                getBitmapCache(CAFragmentAvatar.this).put("glasses", loadBitmapFromFile(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("glasses").getString("image")));
                                getBitmapCache(CAFragmentAvatar.this).put("glasses", getRotatedBitmap(CAFragmentAvatar.this, (Bitmap) getBitmapCache(CAFragmentAvatar.this).get("glasses"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("glasses").getString("color"))));
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            // Only the cutout is recolored, not its shadow, and it uses the face
                            // color rather than the lips color.
                            getBitmapCache(CAFragmentAvatar.this).put("openLipCutOutShadow", loadBitmapFromFile(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_openshadow.png")));
                            getBitmapCache(CAFragmentAvatar.this).put("openLipCutOut", loadBitmapFromFile(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_opencutout.png")));
                            try {
                                getBitmapCache(CAFragmentAvatar.this).put("openLipCutOut", getRotatedBitmap(CAFragmentAvatar.this, (Bitmap) getBitmapCache(CAFragmentAvatar.this).get("openLipCutOut"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("face").getString("color"))));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            getBitmapCache(CAFragmentAvatar.this).put("faceCutOutTop", loadBitmapFromFile(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("face").getString("image")));
                            try {
                                getBitmapCache(CAFragmentAvatar.this).put("faceCutOutTop", getRotatedBitmap(CAFragmentAvatar.this, (Bitmap) getBitmapCache(CAFragmentAvatar.this).get("faceCutOutTop"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("face").getString("color"))));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            // The face shadow is fetched with getDecodedBitmap on the UI thread
                            // rather than through the cache. Its image is set in a try of its own,
                            // so a missing shadow file still lets the size be applied.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        faceShadow2.setImageBitmap(getDecodedBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("face").getString("image").replaceAll(".png", "_shadow.png")));
                                    }catch (Exception e){
                                        e.printStackTrace();

                                    }
                                    float scaleMultiply = image_width * density_global / 400;
                                    // This cast needs faceShadow2 to be a direct child of a
                                    // FrameLayout. Its margins are 0 and its size is the full
                                    // square, as for the other layers.
                                    FrameLayout.LayoutParams imageItemLayoutParams = (FrameLayout.LayoutParams) faceShadow2.getLayoutParams();
                                    imageItemLayoutParams.topMargin = (int) (getMaxImageSize(CAFragmentAvatar.this) * (0) / 100 * 0.5f * scaleMultiply);
                                    imageItemLayoutParams.leftMargin = (int) (getMaxImageSize(CAFragmentAvatar.this) * (0) / 100 * 0.5f * scaleMultiply);
                                    imageItemLayoutParams.width = (int) (1f * image_width * density_global);
                                    imageItemLayoutParams.height = (int) (1f * image_width * density_global);
                                    faceShadow2.setLayoutParams(imageItemLayoutParams);
                                }
                            });

                            getBitmapCache(CAFragmentAvatar.this).put("chin", loadBitmapFromFile(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("face").getString("image").replaceAll(".png", "_chin.png")));
                            try {
                                getBitmapCache(CAFragmentAvatar.this).put("chin", getRotatedBitmap(CAFragmentAvatar.this, (Bitmap) getBitmapCache(CAFragmentAvatar.this).get("chin"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("face").getString("color"))));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            getBitmapCache(CAFragmentAvatar.this).put("chinShadow", loadBitmapFromFile(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("face").getString("image").replaceAll(".png", "_chinshadow.png")));

                            getBitmapCache(CAFragmentAvatar.this).put("leftEye", loadBitmapFromFile(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("eye").getString("image").replaceAll(".png", "_left.png")));
                            try {
                                getBitmapCache(CAFragmentAvatar.this).put("leftEye", getRotatedBitmap(CAFragmentAvatar.this, (Bitmap) getBitmapCache(CAFragmentAvatar.this).get("leftEye"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("eye").getString("color"))));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            getBitmapCache(CAFragmentAvatar.this).put("rightEye", loadBitmapFromFile(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("eye").getString("image").replaceAll(".png", "_right.png")));
                            try {
                                getBitmapCache(CAFragmentAvatar.this).put("rightEye", getRotatedBitmap(CAFragmentAvatar.this, (Bitmap) getBitmapCache(CAFragmentAvatar.this).get("rightEye"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("eye").getString("color"))));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            getBitmapCache(CAFragmentAvatar.this).put("eyeSocket", loadBitmapFromFile(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("eye").getString("image").replaceAll(".png", "_socket.png")));

                            getBitmapCache(CAFragmentAvatar.this).put("closedEyes", loadBitmapFromFile(CAFragmentAvatar.this, "Closed eyes.png"));
                            try {
                                getBitmapCache(CAFragmentAvatar.this).put("closedEyes", getRotatedBitmap(CAFragmentAvatar.this, (Bitmap) getBitmapCache(CAFragmentAvatar.this).get("closedEyes"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("eye").getString("color"))));

                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            getBitmapCache(CAFragmentAvatar.this).put("leftBrow", loadBitmapFromFile(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("eye_brows").getString("image").replaceAll(".png", "_left.png")));
                            try {
                                getBitmapCache(CAFragmentAvatar.this).put("leftBrow", getRotatedBitmap(CAFragmentAvatar.this, (Bitmap) getBitmapCache(CAFragmentAvatar.this).get("leftBrow"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("eye_brows").getString("color"))));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            getBitmapCache(CAFragmentAvatar.this).put("rightBrow", loadBitmapFromFile(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("eye_brows").getString("image").replaceAll(".png", "_right.png")));
                            try {
                                getBitmapCache(CAFragmentAvatar.this).put("rightBrow", getRotatedBitmap(CAFragmentAvatar.this, (Bitmap) getBitmapCache(CAFragmentAvatar.this).get("rightBrow"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("eye_brows").getString("color"))));
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            // Lip-specific mouth parts if present, otherwise the shared default ones
                            if (hasAvatarAsset(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_tongue.png"))) {
                                getBitmapCache(CAFragmentAvatar.this).put("tongue", loadBitmapFromFile(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_tongue.png")));
                                getBitmapCache(CAFragmentAvatar.this).put("bottomTeeth", loadBitmapFromFile(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_bottomteeth.png")));
                                getBitmapCache(CAFragmentAvatar.this).put("upperteethShadow", loadBitmapFromFile(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_topteethshadow.png")));
                                getBitmapCache(CAFragmentAvatar.this).put("topTeeth", loadBitmapFromFile(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_topteeth.png")));
                            } else {
                                getBitmapCache(CAFragmentAvatar.this).put("tongue", loadBitmapFromFile(CAFragmentAvatar.this, "tongue.png"));
                                getBitmapCache(CAFragmentAvatar.this).put("bottomTeeth", loadBitmapFromFile(CAFragmentAvatar.this, "bottomTeeth.png"));
                                getBitmapCache(CAFragmentAvatar.this).put("upperteethShadow", loadBitmapFromFile(CAFragmentAvatar.this, "upperteethShadow.png"));
                                getBitmapCache(CAFragmentAvatar.this).put("topTeeth", loadBitmapFromFile(CAFragmentAvatar.this, "topTeeth.png"));
                            }

                            getBitmapCache(CAFragmentAvatar.this).put("openLips", loadBitmapFromFile(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_open.png")));
                            try {
                                // Open lips take the lips color, else the face color, else a fixed
                                // fallback. In every case the color goes through
                                // getScaledDimension with 0.9f before recoloring. An invalid color
                                // string is caught and leaves the uncolored bitmap.
                                if(initialCustomAvatarDataObject.getJSONObject("lips").has("color")) {
                                    getBitmapCache(CAFragmentAvatar.this).put("openLips", getRotatedBitmap(CAFragmentAvatar.this, (Bitmap) getBitmapCache(CAFragmentAvatar.this).get("openLips"), getScaledDimension(CAFragmentAvatar.this, Color.parseColor(initialCustomAvatarDataObject.getJSONObject("lips").getString("color")), 0.9f)));
                                }else if(initialCustomAvatarDataObject.getJSONObject("face").has("color")) {
                                    getBitmapCache(CAFragmentAvatar.this).put("openLips", getRotatedBitmap(CAFragmentAvatar.this, (Bitmap) getBitmapCache(CAFragmentAvatar.this).get("openLips"), getScaledDimension(CAFragmentAvatar.this, Color.parseColor(initialCustomAvatarDataObject.getJSONObject("face").getString("color")), 0.9f)));
                                }else {
                                    getBitmapCache(CAFragmentAvatar.this).put("openLips", getRotatedBitmap(CAFragmentAvatar.this, (Bitmap) getBitmapCache(CAFragmentAvatar.this).get("openLips"), getScaledDimension(CAFragmentAvatar.this, Color.parseColor("#ecac92"), 0.9f)));
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            // Smile layer 1 goes through the cache into smileLips2. Layers 2 and 3
                            // are appended to smileLipsContainer on the UI thread below, in the
                            // same way as the clothes layers.
                            getBitmapCache(CAFragmentAvatar.this).put("smileLips", loadBitmapFromFile(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_smile_layer1.png")));
                            try {
                                getBitmapCache(CAFragmentAvatar.this).put("smileLips", getRotatedBitmap(CAFragmentAvatar.this, (Bitmap) getBitmapCache(CAFragmentAvatar.this).get("smileLips"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("lips").getString("color"))));
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        float scaleMultiply = image_width * density_global / 400;
                                        for (int i = 2; i <= 3; i++) {
                                            View newView = LayoutInflater.from(mActivity).inflate(R.layout.custom_avatar_item1, smileLipsContainer, false);
                                            ((ImageView) newView.findViewById(R.id.imageItem)).setImageBitmap(getDecodedBitmap(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_smile_layer" + i + ".png")));

                                            RelativeLayout.LayoutParams imageItemLayoutParams = (RelativeLayout.LayoutParams) newView.findViewById(R.id.imageItem).getLayoutParams();
                                            imageItemLayoutParams.topMargin = (int) (getMaxImageSize(CAFragmentAvatar.this) * (0) / 100 * 0.5f * scaleMultiply);
                                            imageItemLayoutParams.leftMargin = (int) (getMaxImageSize(CAFragmentAvatar.this) * (0) / 100 * 0.5f * scaleMultiply);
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

                            getBitmapCache(CAFragmentAvatar.this).put("aaLips", loadBitmapFromFile(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("lips").getString("image").replaceAll(".png", "_aalips" + ".png")));
                            try {
                                getBitmapCache(CAFragmentAvatar.this).put("aaLips", getRotatedBitmap(CAFragmentAvatar.this, (Bitmap) getBitmapCache(CAFragmentAvatar.this).get("aaLips"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("lips").getString("color"))));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            getBitmapCache(CAFragmentAvatar.this).put("extendedChin", loadBitmapFromFile(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("face").getString("image").replaceAll(".png", "_extendedchin" + ".png")));
                            try {
                                getBitmapCache(CAFragmentAvatar.this).put("extendedChin", getRotatedBitmap(CAFragmentAvatar.this, (Bitmap) getBitmapCache(CAFragmentAvatar.this).get("extendedChin"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("face").getString("color"))));
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            getBitmapCache(CAFragmentAvatar.this).put("eyeWhite", loadBitmapFromFile(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("eye").getString("image").replaceAll(".png", "_eyewhite.png")));

                            getBitmapCache(CAFragmentAvatar.this).put("hairForeground", loadBitmapFromFile(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("hair").getString("image")));
                            try {
                                getBitmapCache(CAFragmentAvatar.this).put("hairForeground", getRotatedBitmap(CAFragmentAvatar.this, (Bitmap) getBitmapCache(CAFragmentAvatar.this).get("hairForeground"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("hair").getString("color"))));
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            // hairTop is written only for "front" hair. Without it, the key keeps
                            // whatever an earlier run stored, and the UI step shows that on
                            // hairTop.
                            if (initialCustomAvatarDataObject.getJSONObject("hair").getString("image").contains("front"))
                                getBitmapCache(CAFragmentAvatar.this).put("hairTop", loadBitmapFromFile(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("hair").getString("image").replaceAll("front", "top")));
                            // Beard is optional and skipped when absent. As with hairTop, the key
                            // is then not rewritten.
                            if(initialCustomAvatarDataObject.has("beard")) {
                                getBitmapCache(CAFragmentAvatar.this).put("beard", loadBitmapFromFile(CAFragmentAvatar.this, initialCustomAvatarDataObject.getJSONObject("beard").getString("image")));
                                try {
                                    getBitmapCache(CAFragmentAvatar.this).put("beard", getRotatedBitmap(CAFragmentAvatar.this, (Bitmap) getBitmapCache(CAFragmentAvatar.this).get("beard"), Color.parseColor(initialCustomAvatarDataObject.getJSONObject("beard").getString("color"))));
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                            // Accessories are optional. Each entry whose value is a JSONObject
                            // becomes its own view; other values are skipped. The "layer" name,
                            // compared ignoring case, picks the parent:
                            if (initialCustomAvatarDataObject.has("accessories")) {
                                // "abovehair" the face container, "aboveneck" the neck container,
                                // "aboveclothes" the body container, and anything else the head
                                // container.
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject accObj = initialCustomAvatarDataObject.getJSONObject("accessories");
                                            Iterator<String> myKeys = accObj.keys();
                                            float scaleMultiply = image_width * density_global / 400;
                                            while (myKeys.hasNext()) {
                                                String accName = myKeys.next();
                                                if (accObj.get(accName) instanceof JSONObject) {
                                                    JSONObject accObject = accObj.getJSONObject(accName);
                                                    // A missing "layer" or "image" throws to the catch
                                                    // below. Since the whole loop shares one try, all
                                                    // remaining accessories are then skipped.
                                                    String accLayer = accObject.getString("layer");
                                                    FrameLayout parentFrameLayout = getHeadContainer(CAFragmentAvatar.this);
                                                    if (accLayer.equalsIgnoreCase("abovehair")) {
                                                        parentFrameLayout = getFaceContainer(CAFragmentAvatar.this);
                                                    } else if (accLayer.equalsIgnoreCase("aboveneck")) {
                                                        parentFrameLayout = getNeckContainer(CAFragmentAvatar.this);
                                                    } else if (accLayer.equalsIgnoreCase("aboveclothes")) {
                                                        parentFrameLayout = getBodyContainer(CAFragmentAvatar.this);
                                                    }

                                                    View newView = LayoutInflater.from(mActivity).inflate(R.layout.custom_avatar_item1, parentFrameLayout, false);
                                                    ImageView imgItem = (ImageView) newView.findViewById(R.id.imageItem);
                                                    imgItem.setImageBitmap(getDecodedBitmap(CAFragmentAvatar.this, accObject.getString("image")));
                                                    // The optional color is applied as a filter on the
                                                    // view, not through getRotatedBitmap as for the
                                                    // other parts.
                                                    if (accObject.has("color"))
                                                        imgItem.setColorFilter(Color.parseColor(accObject.getString("color")));
                                                    RelativeLayout.LayoutParams imageItemLayoutParams = (RelativeLayout.LayoutParams) newView.findViewById(R.id.imageItem).getLayoutParams();
                                                    imageItemLayoutParams.topMargin = (int) (getMaxImageSize(CAFragmentAvatar.this) * (0) / 100 * 0.5f * scaleMultiply);
                                                    imageItemLayoutParams.leftMargin = (int) (getMaxImageSize(CAFragmentAvatar.this) * (0) / 100 * 0.5f * scaleMultiply);
                                                    imageItemLayoutParams.width = (int) (1f * image_width * density_global);
                                                    imageItemLayoutParams.height = (int) (1f * image_width * density_global);

                                                    // Position and size of the accessory in percent, when the image data provides them
                                                    if (imageDataObject.has("accessories")) {
                                                        // Once imageDataObject has "accessories", it must
                                                        // hold an entry for every accessory name. A missing
                                                        // one throws, and that accessory and all following
                                                        // ones are not added. Example with maxImageSize 400
                                                        // and scaleMultiply 1.0: top 20 gives 20 x 400 / 100
                                                        // x 0.5 = 40 px. With image_width 200 and density
                                                        // 2.0, width 50 gives 0.5 x 400 = 200 px.
                                                        JSONObject accObj1 = imageDataObject.getJSONObject("accessories").getJSONObject(accName);
                                                        imageItemLayoutParams.topMargin = (int) (accObj1.getDouble("top") * getMaxImageSize(CAFragmentAvatar.this) / 100 * 0.5f * scaleMultiply);
                                                        imageItemLayoutParams.leftMargin = (int) (accObj1.getDouble("left") * getMaxImageSize(CAFragmentAvatar.this) / 100 * 0.5f * scaleMultiply);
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
                    // This final step runs on both branches, and also after the loading above has
                    // thrown, because it sits outside that try. Each view gets whatever the cache
                    // holds for its key. A key this run did not write, such as "hairTop" or
                    // "beard", keeps the value stored by an earlier run, if any.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                // Returning here also skips the play button and the delayed
                                // setAvatarLayout2 call. An exception inside the try, by contrast,
                                // still lets the delayed call be posted.
                                if(getBitmapCache(CAFragmentAvatar.this) == null){
                                    return;
                                }

                                hairBG2.setImageBitmap((Bitmap) getBitmapCache(CAFragmentAvatar.this).get("hairBG"));
                                neck2.setImageBitmap((Bitmap) getBitmapCache(CAFragmentAvatar.this).get("neck"));
                                eyeSocketWiden2.setImageBitmap((Bitmap) getBitmapCache(CAFragmentAvatar.this).get("eyeSocketWiden"));
                                wrinkleDisturbed2.setImageBitmap((Bitmap) getBitmapCache(CAFragmentAvatar.this).get("frown"));
                                kurta2.setImageBitmap((Bitmap) getBitmapCache(CAFragmentAvatar.this).get("clothes"));
                                nose2.setImageBitmap((Bitmap) getBitmapCache(CAFragmentAvatar.this).get("nose"));
                                if (getBitmapCache(CAFragmentAvatar.this).containsKey("glasses") && getBitmapCache(CAFragmentAvatar.this).get("glasses") != null)
                                    glass2.setImageBitmap((Bitmap) getBitmapCache(CAFragmentAvatar.this).get("glasses"));
                                openLipCutOutShadow2.setImageBitmap((Bitmap) getBitmapCache(CAFragmentAvatar.this).get("openLipCutOutShadow"));
                                openLipCutOut2.setImageBitmap((Bitmap) getBitmapCache(CAFragmentAvatar.this).get("openLipCutOut"));
                                faceCutOutTop2.setImageBitmap((Bitmap) getBitmapCache(CAFragmentAvatar.this).get("faceCutOutTop"));
                                chin2.setImageBitmap((Bitmap) getBitmapCache(CAFragmentAvatar.this).get("chin"));
                                chinShadow2.setImageBitmap((Bitmap) getBitmapCache(CAFragmentAvatar.this).get("chinShadow"));
                                leftEye2.setImageBitmap((Bitmap) getBitmapCache(CAFragmentAvatar.this).get("leftEye"));
                                rightEye2.setImageBitmap((Bitmap) getBitmapCache(CAFragmentAvatar.this).get("rightEye"));
                                eyeSocket2.setImageBitmap((Bitmap) getBitmapCache(CAFragmentAvatar.this).get("eyeSocket"));
                                closedEyes2.setImageBitmap((Bitmap) getBitmapCache(CAFragmentAvatar.this).get("closedEyes"));
                                leftBrow2.setImageBitmap((Bitmap) getBitmapCache(CAFragmentAvatar.this).get("leftBrow"));
                                rightBrow2.setImageBitmap((Bitmap) getBitmapCache(CAFragmentAvatar.this).get("rightBrow"));
                                tongue2.setImageBitmap((Bitmap) getBitmapCache(CAFragmentAvatar.this).get("tongue"));
                                beard2.setImageBitmap((Bitmap) getBitmapCache(CAFragmentAvatar.this).get("beard"));
                                bottomTeeth2.setImageBitmap((Bitmap) getBitmapCache(CAFragmentAvatar.this).get("bottomTeeth"));

                                upperteethShadow2.setImageBitmap((Bitmap) getBitmapCache(CAFragmentAvatar.this).get("upperteethShadow"));
                                topTeeth2.setImageBitmap((Bitmap) getBitmapCache(CAFragmentAvatar.this).get("topTeeth"));

                                openLips2.setImageBitmap((Bitmap) getBitmapCache(CAFragmentAvatar.this).get("openLips"));
                                smileLips2.setImageBitmap((Bitmap) getBitmapCache(CAFragmentAvatar.this).get("smileLips"));
                                aaLips2.setImageBitmap((Bitmap) getBitmapCache(CAFragmentAvatar.this).get("aaLips"));

                                extendedChin2.setImageBitmap((Bitmap) getBitmapCache(CAFragmentAvatar.this).get("extendedChin"));
                                eyeWhite2.setImageBitmap((Bitmap) getBitmapCache(CAFragmentAvatar.this).get("eyeWhite"));
                                hairForeground.setImageBitmap((Bitmap) getBitmapCache(CAFragmentAvatar.this).get("hairForeground"));
                                hairTop.setImageBitmap((Bitmap) getBitmapCache(CAFragmentAvatar.this).get("hairTop"));
                                System.out.println("jorvan playButtonEnable1");
                                // The play button is enabled only after every view is set, and
                                // only when a listener is attached. An exception while setting
                                // views skips it.
                                if (getActivityListener(CAFragmentAvatar.this) != null) {
                                    getActivityListener(CAFragmentAvatar.this).playButtonEnable(true);
                                }
                            }catch (Exception e){
                                if (CAUtility.isDebugModeOn)
                                    e.printStackTrace();
                            }
                            // The Handler is created on the UI thread, so setAvatarLayout2 runs
                            // there too, 1000 ms after the views are filled.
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

}
