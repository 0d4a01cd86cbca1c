package com.SyleNex.practice.speaknlearn;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.SyleNex.avatar.ChooseCustomAvatar;
import com.SyleNex.common.CAUtility;
import com.SyleNex.tasks.CAFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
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
import org.json.JSONObject;

/**
 * Fragment that draws an avatar from stacked ImageViews. avatarNumber picks the set: 1 uses the
 * unsuffixed views, and 2 (the default) uses the views ending in 2 plus the containers.
 */
public class CAFragmentAvatar extends CAFragment {


    /**
     * Width in dp and density. Their product is the screen width in pixels, which sizes every
     * loaded avatar image, so set both before loading images.
     */
    public float dpWidth_global;
    public float density_global;

    public ImageView faceBase2;
    public ImageView wrinkleDisturbed2;
    public ImageView faceCutOutTop2;
    public ImageView neck2;
    public ImageView bottomTeeth2;
    public ImageView topTeeth2;
    public ImageView upperteethShadow2;
    public ImageView chin2;
    public ImageView extendedChin2;
    public ImageView chinShadow2;

    public ImageView eyeWhite2;
    public ImageView eyeSocketWiden2;
    public ImageView leftEye2;
    public ImageView rightEye2;
    public ImageView eyeSocket2;
    public ImageView closedEyes;
    public ImageView closedEyes2;

    public ImageView leftBrow2;
    public ImageView rightBrow2;
    public ImageView nose2;

    public ImageView openLipCutOutShadow2;
    public ImageView openLipCutOut2;
    public ImageView openLips;
    public ImageView openLips2;
    public ImageView smileLips;
    public ImageView smileLips2;
    public ImageView aaLips2;
    public ImageView tongue;
    public ImageView tongue2;

    public ImageView hairForeground;

    public ImageView kurta2;
    public ImageView hairBG2;

    public int avatarNumber = 2;
    public Activity mActivity;

    public FrameLayout openLipContainer;
    public FrameLayout smileLipsContainer;
    public FrameLayout eyeContianer;

    public Timer blinkingTimer;
    public Timer randomTimer1;
    public Timer randomTimer2;
    public Timer randomTimer3;
    public Timer randomTimer4;
    public Timer randomTimer5;
    public Timer randomTimer6;
    public boolean isRandomMovementOn = false;
    public boolean blinkEnabled = false;
    public boolean isLoading = false;

    public JSONObject animationDataObject = new JSONObject();

    /**
     * Keyed by the part names that setImagesFromJson reads.
     */
    public HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    public ArrayList<ImageView> avatarImageViews = new ArrayList<>();
    public int avatarIndex = 0;
    public JSONObject defaultAvatarDataObject = new JSONObject();
    public JSONObject avatarConfigObject = new JSONObject();
    public JSONObject avatarStyleObject = new JSONObject();
    public JSONObject avatarLayoutObject = new JSONObject();

    public String appFolderPath = "/Advance Conversation Game/";
    public String imagesFolderPath = appFolderPath + "images/";
    public FrameLayout aboveHairContainer;

    /**
     * Shared with CAFragmentComicAvatar, so both fragments read from the same folder under
     * getFilesDir().
     */
    public static final String CUSTOM_AVATAR_SAVE_PATH = CAFragmentComicAvatar.basePath;

    /**
     * For each entry, "image1" names a face part, matched case-insensitively. "newElement" hides
     * the view at "index" in avatarImageViews. Any other listed name puts the cached bitmap of
     * that name into its view. A name missing from bitmapCache clears the view, since get returns
     * null. Unlisted names are ignored. Each entry has its own try, so a malformed entry or a bad
     * index is logged and the remaining entries still apply.
     */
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
                    // "frown" is the key for the wrinkle layer.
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
                    // "clothes" is the key for kurta2.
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
        // Must build the same path as loadBitmapFromFile and loadScaledBitmap, including
        // images_test when ChooseCustomAvatar.IS_TESTING is set, or the check and the load look at
        // different files.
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

            // The target is a square 60% of the screen width in pixels. Example: 360 dp at density
            // 3 gives 1080 * 0.6 = 648 x 648. The source aspect ratio is not kept. If
            // dpWidth_global or density_global is still 0, the size is 0 and createScaledBitmap
            // throws.
            int newWidth = (int) ((dpWidth_global * density_global) * .6);
            int newHeight = (int) ((dpWidth_global * density_global) * .6 );


            // resize the bit map
            b2 = Bitmap.createScaledBitmap(b, newWidth, newHeight, false);


        } catch (FileNotFoundException e1) {


            e1.printStackTrace();
        }
        // Null when the file does not exist.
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

        // Glide.with(this) needs an attached fragment, so return null when the fragment is not
        // added or there is no activity.
        if(!isAdded()) {
            return null;
        }

        Log.d("AVHKPAB", "filePath ios "+filePath1);



        // get() blocks until Glide has decoded the file, so call this off the main thread. On the
        // main thread Glide rejects the call, the catch logs it and null is returned.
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
        // Example: 0xFF804020 with factor 0.5 gives red 64, green 32, blue 16. With factor 2.5,
        // red 128 becomes 320 and is capped at 255. Alpha is unchanged.
        return Color.argb(alpha, Math.min(red, 255), Math.min(green, 255), Math.min(blue, 255));
    }

    // Returns a copy of the bitmap with its opaque pixels painted in the given colour
    public final Bitmap tintBitmap(Bitmap bitmap, int color) {
        Paint paint = new Paint();
        // SRC_IN keeps the source alpha, so transparent pixels stay transparent and only the shape
        // takes the colour.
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
        // replaces openLips2 only once isDataLoaded is true.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                View openLipsImageView = openLips;
                View smileLipsImageView = smileLips;
                if (avatarNumber == 2) {
                    openLipsImageView = openLips2;
                    if(isDataLoaded(CAFragmentAvatar.this)) {
                        openLipsImageView = openLipContainer;
                    }
                    smileLipsImageView = smileLipsContainer;
                }

                // Clear other mouth shapes first so only the smile stays visible.
                clearMouthShapes();

                float scaleX = 1f;
                float scaleY = 1f;
                float pivotX = 0.5f;
                float pivotY = 0.5f;
                // Scale and pivot are read in separate tries, so a missing pivot keeps the parsed
                // scale. The defaults are scale 1 and pivot 0.5.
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
                    // Shifts the scaled lips by the size lost to scaling times the pivot. Example:
                    // width 200, scaleX 0.8, pivotX 0.5 gives 200 * 0.2 * 0.5 = 20 px. Width and
                    // height are 0 until layout, so there is no shift before then.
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
                // Avatar 1 uses tongue and avatar 2 uses tongue2. Any other avatarNumber changes
                // nothing.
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
        // avatarIndex, not avatarNumber, picks the period: 2500 ms for index 1, otherwise 3000 ms.
        int BLINK_DELAY = avatarIndex == 1 ? 2500 : 3000;
        // Cancel any earlier timer so repeated calls never leave two blink loops running.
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
                // TimerTask runs on the timer's own thread, and views may only be changed on the
                // UI thread.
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
                            // If the eyes are still closed, just reopen them. Otherwise close them
                            // and reopen them 100 ms later.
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
        // Math.random() is in [0, 1), so this gives 1, 2 or 3 with equal chance, one for each move
        // below.
        int randomInt = (int) (Math.random() * 3 + 1);
        if (randomInt == 1) {
            lookLeft(300);
        } else if (randomInt == 2) {
            lookUp(300);
        } else if (randomInt == 3) {
            rotateRight(300);
        }

        // Timers 2 to 6 may still be null here. The first null one throws, the catch swallows it,
        // and the cancels after it are not reached.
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

        // A cancelled Timer takes no new tasks, so each call creates a fresh one.
        // RandomMovementTask first runs 4000 ms after the immediate move above.
        randomTimer1 = new Timer();
        randomTimer1.schedule(new RandomMovementTask(randomInt), delayTime);
    }

    public void stopBlinking() {
        try {
            if (blinkingTimer != null) {
                blinkingTimer.cancel();
                blinkingTimer = null;
            }
            // Always leaves avatar 2's eyes open, whatever avatarNumber is. Errors are printed
            // only in debug mode.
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
        // new Handler() binds to the calling thread's Looper, so call this from a thread that has
        // one, such as the main thread. Recentring waits 300 ms, the same duration the moves use.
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

    /**
     * Implemented by the host to enable or disable its play button.
     */
    public interface ActivityListener {
        void playButtonEnable(boolean isEnabled);
    }

}
