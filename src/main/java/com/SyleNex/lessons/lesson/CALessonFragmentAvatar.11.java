package com.SyleNex.lessons.lesson;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.SyleNex.avatar.ChooseCustomAvatar;
import com.SyleNex.common.CAUtility;
import com.SyleNex.practice.speaknlearn.CAFragmentComicAvatar;
import com.SyleNex.tasks.CAFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This fragment holds the layered ImageViews of a custom avatar. It drives blinking and random
 * head movement and loads the layer bitmaps from app storage.
 */
public class CALessonFragmentAvatar extends CAFragment {
    public ImageView aaLips2;
    public ImageView bottomTeeth2;
    public ImageView chin2;
    public ImageView chinShadow2;
    public ImageView closedEyes2;
    public ImageView extendedChin2;
    public FrameLayout eyeContianer;
    public ImageView eyeSocket2;
    public ImageView eyeSocketWiden2;
    public ImageView eyeWhite2;
    public ImageView faceBase2;
    public ImageView faceCutOutTop2;
    public ImageView hairBG2;
    public ImageView hairForeground;
    public ImageView kurta2;
    public ImageView leftBrow2;
    public ImageView leftEye2;
    public ImageView neck2;
    public ImageView nose2;
    public ImageView openLipCutOut2;
    public ImageView openLipCutOutShadow2;
    public ImageView openLips2;
    public ImageView rightBrow2;
    public ImageView rightEye2;
    public ImageView smileLips2;
    public ImageView tongue;
    public ImageView tongue2;
    public ImageView topTeeth2;
    public ImageView upperteethShadow2;
    public ImageView wrinkleDisturbed2;
    /**
     * This starts true and is cleared by stopRandomMovement.
     */
    public boolean isRandomMovementOn = true;
    public boolean headRotated = false;
    public boolean headLookedUp = false;
    public Activity mActivity;
    public Timer randomTimer1, randomTimer2, randomTimer3, randomTimer4, randomTimer5, randomTimer6, blinkingTimer;
    /**
     * Layer bitmaps are keyed by the layer names used in applyImageLayers.
     */
    public HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * These are indexed by the "index" field of "newElement" entries.
     */
    public ArrayList<ImageView> customViews = new ArrayList<>();
    public ArrayList<Integer> flocks = new ArrayList<>();
    public String imageBasePath,basePath,defaultJsonString;
    public float density_global;
    public float dpWidth_global;
    /**
     * Layer images share their save folder with CAFragmentComicAvatar.
     */
    public static final String CUSTOM_AVATAR_SAVE_PATH = CAFragmentComicAvatar.basePath;

    public void  startBlinking(){
        if(blinkingTimer != null)
            blinkingTimer.cancel();
        // The previous blink timer is cancelled first, so only one blink schedule runs at a time.
        blinkingTimer = new Timer();
        blinkingTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                if(mActivity == null)
                    return;
                // TimerTask runs on a background thread, so the view changes are posted to the UI
                // thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the eyes are shown closed, this opens them. Otherwise it closes them
                        // and reopens them 100 ms later as a short blink.
                        if(closedEyes2.getVisibility() == View.VISIBLE ){
                            closedEyes2.setVisibility(View.GONE);
                            eyeContianer.setVisibility(View.VISIBLE);
                        } else {
                            closedEyes2.setVisibility(View.VISIBLE);
                            eyeContianer.setVisibility(View.GONE);
                            // This Handler is created inside the UI runnable, so it posts to the
                            // main looper.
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

    public void  startRandomMovement() {
        headRotated = headLookedUp = false;
        // Math.random() * 3 lies in [0, 3), and after adding 1 and truncating, rand is exactly 1,
        // 2 or 3.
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

        // All six movement timers are cancelled together, but only randomTimer1 is checked for
        // null. Any exception is ignored.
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
        // The task runs once after 4000 ms and receives the pose just chosen.
        randomTimer1.schedule(new RandomMovementTask(this, rand), 4000);
    }

    public void stopBlinking(){
        try {
            if (blinkingTimer != null){
                blinkingTimer.cancel();
                blinkingTimer = null;
            }
            // Eyes are always left open once blinking stops.
            closedEyes2.setVisibility(View.GONE);
            eyeContianer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    public void stopRandomMovement() {
        try{
            randomTimer1.cancel();
            randomTimer2.cancel();
            randomTimer3.cancel();
            randomTimer4.cancel();
            randomTimer5.cancel();
            randomTimer6.cancel();
        }catch (Exception e){}
        // The flag is cleared after the timers are cancelled.
        isRandomMovementOn = false;
        // new Handler() binds to the calling thread's looper, so this method must be called from a
        // thread that has one. Recentring waits 100 ms, and any error from it is ignored.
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

    public void tongueBackward(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Version 1 avatars use tongue and version 2 use tongue2. Any other version leaves
                // both unchanged.
                if (getAvatarVersion(CALessonFragmentAvatar.this) == 1) {
                    tongue.setVisibility(View.GONE);
                } else if (getAvatarVersion(CALessonFragmentAvatar.this) == 2) {
                    tongue2.setVisibility(View.GONE);
                }
            }
        });
    }

    public void tongueForward(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getAvatarVersion(CALessonFragmentAvatar.this) == 1) {
                    tongue.setVisibility(View.VISIBLE);
                } else if (getAvatarVersion(CALessonFragmentAvatar.this) == 2) {
                    tongue2.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    // Loads an avatar image with Glide, sized to 60% of the screen width in pixels
    public final Bitmap loadScaledBitmapWithGlide(String name) {
        if (mActivity == null) {
            return null;
        }

        String imagePath = mActivity.getFilesDir() + CUSTOM_AVATAR_SAVE_PATH + "images/" + name;

        // In testing mode, layers are read from the parallel "images_test/" folder instead.
        if (ChooseCustomAvatar.IS_TESTING) {
            imagePath = mActivity.getFilesDir() + CUSTOM_AVATAR_SAVE_PATH + "images_test/" + name;
        }

        // Glide.with(this) needs the fragment to be attached, so a detached fragment returns null
        // before any request is built.
        if (!isAdded()) {
            return null;
        }

        try {
            // With this strategy Glide's disk cache is neither read nor written for these layer
            // files.
            RequestOptions options = RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE);

            RequestBuilder<Bitmap> requestBuilder = Glide
                    .with(this)
                    .asBitmap()
                    .apply(options)
                    .load(imagePath);

            // Both sides come from the same width product, so the target is always square. For
            // example, 360 dp × density 3.0 = 1080 px, and 60% of that gives a 648 × 648 request.
            int requiredWidth = (int)(dpWidth_global * density_global * 0.6);
            int requiredHeight = (int)(dpWidth_global * density_global * 0.6);

            FutureTarget<Bitmap> futureTarget = requestBuilder.submit(requiredWidth, requiredHeight);

            // This blocks the calling thread until Glide finishes or fails. Any failure is caught
            // below and turns into a null return.
            return futureTarget.get();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    // Decodes an avatar image from its file and scales it to 60% of the screen width in pixels
    public final Bitmap decodeScaledBitmapFromFile(String name) {
        // No separator is inserted between the files dir, the save path constant and "images/".
        // Unlike the Glide loader, mActivity must already be set here.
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

            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            // A 16 KB scratch buffer is used during decoding.
            options.inTempStorage = new byte[16*1024];

            fileInputStream = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(fileInputStream, null, options);

            int requiredWidth = (int)(dpWidth_global * density_global * 0.6);
            int requiredHeight = (int)(dpWidth_global * density_global * 0.6);

            // This scales to a fixed square with no filtering, so the source aspect ratio is not
            // kept.
            bitmap = Bitmap.createScaledBitmap(bitmap, requiredWidth, requiredHeight, false);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /*
     * Sets each listed image layer from the bitmap cache; "newElement" entries hide the custom view at their index.
     */
    public final void applyImageLayers(JSONArray jsonArray) {
        // Each entry's "image1" is matched case-insensitively to one layer. Unknown names are
        // skipped, and a name with no bitmapCache entry passes null to the view.
        for(int i=0; i < jsonArray.length(); i++) {
            // The try sits inside the loop, so a bad entry is logged and the rest of the array is
            // still applied.
            try {
                // "newElement" entries hide customViews at their "index". An out-of-range index
                // throws and is caught like any other entry.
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

    /**
     * This callback lets the host enable or disable its play button.
     */
    public interface ActivityListener {
        void playButtonEnable(boolean enable);
    }
}
