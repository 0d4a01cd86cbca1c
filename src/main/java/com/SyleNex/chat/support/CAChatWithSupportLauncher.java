/*
 * Shows a splash screen before opening the CAChatWithSupport screen, and may show a cached brand
 * ad and a banner ad while it waits. onCreate sets up the views, works out the screen size, then
 * calls loadPublisherBanner and tryShowCachedBrand. tryShowCachedBrand picks one way to show the
 * stored brand ad: a Lottie animation (showAnimatedBrand), an image banner (showBrandBanner), or a
 * text banner (showTextBrand) when the image cannot be used. These methods share the fields
 * screenTime, the view counts, impressionDimension, impressionImageVal and springAnim, and write
 * the updated view counts back to the stored object "brandAdFile_" plus the ad id.
 * handleLaunchIntent runs last and hands off to postLaunchActivity, which opens the chat screen
 * after screenTime milliseconds and finishes this activity.
 */
package com.SyleNex.chat.support;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.SyleNex.admobs.CAAdUtility;
import com.SyleNex.admobs.OffLineAds;
import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.japanese.english.LauncherActivity;
import com.SyleNex.settings.defaults.Defaults;
import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieImageAsset;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONObject;

public class CAChatWithSupportLauncher extends CAActivity {
    public TextView titleView;
    public TextView descriptionView;
    public ImageView impressionImage;
    public RelativeLayout brandLayout;
    public RelativeLayout oldLayout;
    public LottieAnimationView newLayout;
    public ImageView splashImage;
    public ImageView brandImage;
    /**
     * Delay in milliseconds before the chat screen opens: 500 by default, 2000 once a banner
     * request is placed, and then replaced by the stored brand ad's "screenTime" when
     * tryShowCachedBrand finds one.
     */
    public int screenTime = 500;
    /**
     * Side length in dp of the impression image view; it is multiplied by density before use, so
     * 10 dp at density 2.0 gives 20 px.
     */
    public int impressionDimension = 10;
    /**
     * URL of the impression image passed to loadImpressionAnalytics; it stays empty until
     * tryShowCachedBrand reads it from the stored ad.
     */
    public String impressionImageVal = "";
    /**
     * Kept as a string and compared with "true"; any other value turns the spring entrance
     * animation off.
     */
    public String springAnim = "false";
    /**
     * The screen size in dp, together with density, is turned back into pixels to size the bitmaps
     * that the Lottie image delegate decodes.
     */
    public float screenHeightDp = 0;
    public float density = 0;
    public float screenWidthDp = 0;
    /**
     * View counts loaded from the stored ad by tryShowCachedBrand; showAnimatedBrand and
     * showBrandBanner pre-increment them and save them back, and tryShowCachedBrand checks them
     * against the ad's limits on the next launch.
     */
    public  int dailyCount = 0, weeklyCount = 0, overallCount = 0;
    /**
     * "true" (case-insensitive) makes postLaunchActivity start the chat screen directly; any other
     * value builds a parent task stack. ChatLaunchRunnable may overwrite it from the
     * "isCallFromApp" extra.
     */
    public String isCallFromApp = "true";
    /**
     * Only showTextBrand makes this bar visible and clickable; the image banner path leaves it as
     * the layout sets it.
     */
    public LinearLayout bottomAdsLayout;

    @Override
    public void onAttachedToWindow() {
        // The screen name is reported before the superclass attach runs.
        CAAnalyticsUtility.sendScreenName(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(com.helloenglish.ielts.R.layout.activity_launcher_new);

        // Read once here but only checked after the platinum and gold flags.
        boolean isProUser = Preferences.get(getApplicationContext(), "IS_PRO_USER", false);

        // The badge follows a priority order: platinum over gold over plain pro. Plain pro users
        // keep whatever image the layout gives pro_icon, and everyone else has the icon removed
        // with GONE.
        if(Preferences.get(getApplicationContext(), "IS_PLATINUM_USER",false)){
            ImageView imageView  =  (ImageView) findViewById(com.helloenglish.ielts.R.id.pro_icon);
            imageView.setImageResource(com.helloenglish.ielts.R.drawable.platinum_badge);
            findViewById(com.helloenglish.ielts.R.id.pro_icon).setVisibility(View.VISIBLE);
        } else if(Preferences.get(getApplicationContext(), "IS_GOLD_USER",false)){
            ImageView imageView  =  (ImageView) findViewById(com.helloenglish.ielts.R.id.pro_icon);
            imageView.setImageResource(com.helloenglish.ielts.R.drawable.gold_badge);
            findViewById(com.helloenglish.ielts.R.id.pro_icon).setVisibility(View.VISIBLE);
        }
        else if(isProUser){
            findViewById(com.helloenglish.ielts.R.id.pro_icon).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(com.helloenglish.ielts.R.id.pro_icon).setVisibility(View.GONE);
        }
        brandLayout = findViewById(com.helloenglish.ielts.R.id.brandLayout);
        brandImage = findViewById(com.helloenglish.ielts.R.id.brandImage);

        bottomAdsLayout = (LinearLayout) findViewById(com.helloenglish.ielts.R.id.bottomAdsBarLayout);
        titleView = findViewById(com.helloenglish.ielts.R.id.title);
        descriptionView  = findViewById(com.helloenglish.ielts.R.id.description);
        impressionImage = findViewById(com.helloenglish.ielts.R.id.impressionImage);

        newLayout = findViewById(com.helloenglish.ielts.R.id.newLayoutLauncher);
        oldLayout = findViewById(com.helloenglish.ielts.R.id.oldLayoutLauncher);
        splashImage = findViewById(com.helloenglish.ielts.R.id.splashImageFullScreen);

        // Screen size in dp
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // The pixel size is divided by density to get dp; for example, 1080 x 1920 px at density
        // 3.0 gives 360 x 640 dp.
        density = getResources().getDisplayMetrics().density;
        screenHeightDp = outMetrics.heightPixels / density;
        screenWidthDp = outMetrics.widthPixels / density;

        // Read the screen time of the stored brand ad.
        try {
            // When the id, the stored object or its JSON is missing or invalid, the exception or
            // the failed check leaves screenTime at 500.
            String brandId = Preferences.get(getApplicationContext(), "LAUNCHER_BRANDING_SHOW_ID", "");
            if (CAUtility.isValidString(brandId)) {
                String brandAdString = (String) CAUtility.getObject(getApplicationContext(), "brandAdFile_" + brandId);
                if (CAUtility.isValidString(brandAdString)) {
                    JSONObject adObject = new JSONObject(brandAdString);
                    screenTime = adObject.optInt("screenTime", 500);
                }
            }
        } catch (Exception e){
            if (CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
        }

        // A true result only means a banner request was placed, not that an ad loaded;
        // tryShowCachedBrand runs after it and resets screenTime again when a stored brand ad
        // exists.
        if(loadPublisherBanner()){
            screenTime = 2000;
        }
        tryShowCachedBrand();

        // Called after both ad steps, so the delay it schedules uses the final screenTime.
        handleLaunchIntent();

        LauncherActivity.fillAdsPreferenceLocally(getApplicationContext());
    }

    /**
     * herePath is the local file of the Lottie JSON. brandBannerJson is the stored ad object that
     * the incremented counts are written back into under adId. On API 16 and above the animation
     * is played; below that, the full-screen image named fullImageName is shown if its file
     * exists, and nothing is shown otherwise. Any exception is caught and only printed.
     */
    public final void showAnimatedBrand(String herePath, String adId, String fullImageName, JSONObject brandBannerJson){

        String animJson = herePath;
        Log.d("SpringAnim", "animJson is " + animJson);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Reads the whole animation JSON as text, because it is passed to
                // setAnimationFromJson as a string rather than as a file.
                String jsonString = CAUtility.readFile(this, animJson);
                Log.d("SpringAnim", "if ");
                HashMap<String, String> eventMap = new HashMap<>();
                eventMap.put("id", adId);
                CAAnalyticsUtility.sendEvent("Ads", "LauncherBrandVisible", "id:" + adId);
                CAUtility.event(getApplicationContext(), "LauncherBrandVisible", eventMap);

                // The impression image URL comes from the impressionImageVal field, so
                // tryShowCachedBrand must have set it first.
                loadImpressionAnalytics(adId,impressionImageVal);

                // The old splash layout and the static image are hidden so that only the animation
                // view shows.
                oldLayout.setVisibility(View.GONE);
                splashImage.setVisibility(View.GONE);
                newLayout.setVisibility(View.VISIBLE);
                newLayout.setAnimationFromJson(jsonString);

                // Increasing number of times the brand was viewed
                try {
                    // Pre-increment, so the saved value counts this view; a stored daily count of
                    // 2 becomes 3 in both the field and the JSON. Only this branch updates the
                    // counts, and the pre-API-16 image branch does not.
                    brandBannerJson.put("local_daily_max_count", ++dailyCount);
                    brandBannerJson.put("local_weekly_max_count", ++weeklyCount);
                    brandBannerJson.put("local_overall_max_count", ++overallCount);
                    CAUtility.saveObject(getApplicationContext(), brandBannerJson.toString(), "brandAdFile_" + adId);
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

                // The animation's image assets are not bundled. Each one is loaded from
                // "brandImage/" plus its directory and file name, appended to the files directory
                // path. If getBitmap throws FileNotFoundException, the stack trace is printed and
                // null is returned for that asset.
                newLayout.setImageAssetDelegate(new ImageAssetDelegate() {
                    @Override
                    public Bitmap fetchBitmap(LottieImageAsset asset) {
                        String fileName = asset.getFileName();
                        String folderName = asset.getDirName();

                        Log.d("OfflineLaunchr", "fileName "+fileName+" ;  "+folderName+" ; "+asset.toString());
                        String path =getFilesDir() + "brandImage/" + folderName + fileName;
                        Log.d("OfflineLaunchr", "path value "+path);
                        File fi= new File(path);
                        Log.d("OfflineLaunchr", "FIle fi exits "+ fi.exists());
                        Bitmap bitmap = null;
                        try {
                            // Converts dp back to pixels for the target size; 360 dp at density
                            // 3.0 gives 1080 px wide.
                            bitmap = CAUtility.getBitmap(path,(int)(screenWidthDp*density),(int)(screenHeightDp*density));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        if(bitmap == null){
                            Log.d("OfflineLaunchr", "IFF ");
                        }
                        else
                        {
                            Log.d("OfflineLaunchr", "ELSEEE ");
                        }
                        return bitmap;
                    }
                });

                // Started only after both the JSON and the image delegate are set, so the image
                // assets are resolved through the delegate.
                newLayout.playAnimation();

            } else {
                Log.d("SpringAnim", "if  - else");
                if (!TextUtils.isEmpty(fullImageName)) {
                    Log.d("SpringAnim", "if  - imege "+fullImageName);
                    // The full image is looked up in the same brandImage folder as the JSON, and
                    // the impression is only reported when the file exists.
                    String savePathFullImage = getFilesDir() + "brandImage/" + fullImageName;
                    Log.d("SpringAnim", "if  - savePathFullImage "+savePathFullImage);
                    if (new File(savePathFullImage).exists()) {
                        Log.d("SpringAnim", "FFII Exitss ");
                        splashImage.setVisibility(View.VISIBLE);
                        HashMap<String, String> eventMap = new HashMap<>();
                        eventMap.put("id", adId);
                        CAAnalyticsUtility.sendEvent("Ads", "LauncherBrandVisible", "id:" + adId);
                        CAUtility.event(getApplicationContext(), "LauncherBrandVisible", eventMap);
                        loadImpressionAnalytics(adId,impressionImageVal);
                        Glide.with(this).load(savePathFullImage).into(splashImage);
                    }
                    else {
                        Log.d("SpringAnim", "FFII Exitss NOT ");
                    }
                }
            }
        }
        catch (Exception e){
            Log.d("AnimStory", "CTACH");

            CAUtility.printStackTrace(e);
        }
    }

    public final void handleLaunchIntent() {
        // A chat message passed in the "object" extra is stored before the chat screen is launched.
        Intent extraIntent = getIntent();
        final Bundle extras = extraIntent.getExtras();
        if (extras != null && extras.containsKey("object")) {
            // Storing the message touches the database, so it runs on a new thread.
            // ChatStoreRunnable then posts ChatLaunchRunnable to the UI thread, which schedules
            // the launch.
            new Thread(new ChatStoreRunnable(this, extras)).start();
        } else {
            // No stored message, so isCallFromApp keeps its default "true". The launcher finishes
            // after screenTime ms, -1 skips the transition override, and the original extras are
            // passed on unchanged.
            postLaunchActivity(CAChatWithSupport.class, true, screenTime, -1, -1, getIntent().getExtras());
        }
    }

    public final boolean loadPublisherBanner(){
        // A banner is only requested when ads are enabled, the device is online, and the
        // launcher-ad preference is on. The method returns as soon as the request is placed,
        // before any load result arrives.
        if (CAUtility.isAdEnabled(getApplicationContext()) && CAUtility.isConnectedToInternet(
                getApplicationContext()) &&
                Preferences.get(getApplicationContext(), "IS_LAUNCHER_AD_ENABLED", false)){
            final LinearLayout adLayout = (LinearLayout) findViewById(com.helloenglish.ielts.R.id.adLayout);
            PublisherAdView adView = new PublisherAdView(this);
            adView.setAdUnitId("/0000000/AD_UNIT_ID");
            adView.setAdSizes(new AdSize(320, 50));
            // Clears the container so that only this 320x50 banner view is inside it.
            adLayout.removeAllViews();
            adLayout.addView(adView);

            // Targeting values for the ad request
            String language = Defaults.getInstance(CAApplication.getApplication()).fromLanguage;
            String rdid = Preferences.get(CAApplication.getApplication(), "RESETABLE_DEVICE_ID", "");
            Log.d("DFPnew", "Inside loadNewInterstitial: " + language + " ; " + rdid);
            String sex = "Female";
            String avatar = Preferences.get(CAApplication.getApplication(), "FROM_AVATARS", "");
            String daysSinceInstall = CAUtility.daysSinceInstall(CAApplication.getApplication()) + "";
            String appVersion = CAUtility.getAppVersion();
            // Without a known avatar the gender is picked at random
            if (avatar.contains("avatar_m") || !avatar.contains("avatar_f") && new Random().nextInt(100) < 50) {
                sex = "Male";
            }

            String whyLearn = Preferences.get(CAApplication.getApplication(), "WHY_LEARN_ENGLISH_COMPLETE_REASON", "");
            // Special characters are replaced only in a non-empty reason; an empty reason is sent
            // as it is.
            if (!TextUtils.isEmpty(whyLearn)) {
                whyLearn = CAUtility.replaceSpecailCharacters(whyLearn);
            }
            Log.d("DaysSinceInstall", "whyLearn: " + whyLearn);

            // Adds the targeting values gathered above, plus the stored user prediction group,
            // which defaults to "notPurchase" when none is stored.
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().
                    addTestDevice("9F74E9423BEA30B0E4FF2D485CD2A74A").
                    addTestDevice("9BC0CAFA606897835FBF24A8C235B3D1").
                    addTestDevice("199E7000F5896FA38DEF5FA0CB4E7406").
                    addTestDevice("0D6D9E184EC5B9B0A122630C6EA6C570").
                    addTestDevice("46F176116F502C37E00FDE271C99FEB8").
                    addCustomTargeting("User_Lang", language).
                    addCustomTargeting("idtype", "adid").
                    addCustomTargeting("User_Gender", sex).
                    addCustomTargeting("rdid", rdid).
                    addCustomTargeting("Why_Learn_English", whyLearn).
                    addCustomTargeting("Avatar", avatar).
                    addCustomTargeting("daysSinceInstall", daysSinceInstall).
                    addCustomTargeting("appVersion", appVersion).
                    addCustomTargeting("userGroup", Preferences.get(this, "USER_PREDICTION_GROUP", "notPurchase")).
                    build();
            // The request-placed event is logged before loadAd, so it is counted even if the load
            // later fails.
            CAAnalyticsUtility.sendAdRequestplaced(getApplicationContext(), "SupportLauncher", "/0000000/AD_UNIT_ID");
            adView.loadAd(adRequest);

            // The ad container is hidden on failure and shown on load, and leaving the app through
            // the ad is logged as a banner click.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    adLayout.setVisibility(View.GONE);
                    Log.d("ITCOFAITG", "loadAds - failedToLoad  "+errorCode);
                    CAAnalyticsUtility.sendAdFailedEvent(getApplicationContext(), "SupportLauncher", "/0000000/AD_UNIT_ID", errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    CAAnalyticsUtility.sendBannerAdClickedEvent(getApplicationContext(), "SupportLauncher", "/0000000/AD_UNIT_ID");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adLayout.setVisibility(View.VISIBLE);
                    Log.d("ITCOFAITG", "loadAds - onAdLoded ");
                    CAAnalyticsUtility.sendAdLoadedEvent(getApplicationContext(), "SupportLauncher", "/0000000/AD_UNIT_ID");
                }
            });
            return true;
        }

        return false;
    }

    /**
     * Returns true only when the stored ad is of type "json" and its animation file already exists
     * locally. Both banner paths return false even though they start showing a banner in the
     * background. Expired or used-up ads, missing data and any exception also return false.
     */
    public final boolean tryShowCachedBrand() {
        if (!CAUtility.isAdEnabled(getApplicationContext())){
            return false;
        }

        try {
            String brandId = Preferences.get(getApplicationContext(), "LAUNCHER_BRANDING_SHOW_ID", "");
            Log.i("AdTesting", "id = "+brandId);
            if (CAUtility.isValidString(brandId)) {
                String brandAdString = (String) CAUtility.getObject(getApplicationContext(), "brandAdFile_" + brandId);

                if (CAUtility.isValidString(brandAdString)) {
                    Log.i("AdTesting", "brandAdString = "+brandAdString);
                    final JSONObject adObject = new JSONObject(brandAdString);
                    // These fields must be set here, before any show method is started, because
                    // showAnimatedBrand, showBrandBanner and showTextBrand read them instead of
                    // taking them as parameters.
                    screenTime = adObject.optInt("screenTime", 500);
                    impressionDimension = adObject.optInt("impressionDimenshion", 10);
                    impressionImageVal = adObject.optString("impressionImageVal", "");
                    springAnim = adObject.optString("springAnim", "false");
                    dailyCount = adObject.optInt("local_daily_max_count");
                    weeklyCount = adObject.optInt("local_weekly_max_count");
                    overallCount = adObject.optInt("local_overall_max_count");
                    int maxCountDaily = adObject.optInt("max_count_daily");
                    int maxCountWeekly = adObject.optInt("max_count_weekly");
                    int maxCountOverall = adObject.optInt("max_count_overall");
                    String color = adObject.optString("color", "#00000000");
                    // Spaces become %20 so the stored image address can be used as a download URL;
                    // "brand image.png" becomes "brand%20image.png".
                    final String imagePath = adObject.optString("imagePath", "").replaceAll(" ", "%20");
                    final String scaleType = adObject.optString("scaleType", "FIT_CENTER");
                    final int height = adObject.optInt("height", 50);
                    final String startDate = adObject.optString("startDate", "0");
                    final String endDate = adObject.optString("endDate", "0");
                    final String url = adObject.optString("URL", "");
                    // The dates are stored as numeric strings and parsed with Integer.valueOf. A
                    // non-numeric value throws NumberFormatException, which the outer catch
                    // handles, and the method returns false.
                    boolean isExpired = CAAdUtility.checkIfAdExpired(Integer.valueOf(startDate), Integer.valueOf(endDate));
                    // Passes the three stored view counts with the matching limits from the same
                    // object; the check uses the counts as they were before this launch's view.
                    boolean isExhausted = CAAdUtility.isAdExhausted(dailyCount, weeklyCount, overallCount,
                                                                    maxCountDaily, maxCountWeekly, maxCountOverall);
                    Log.i("SpringAnim", "Launcher isExpired = "+isExpired);
                    Log.i("AdTesting", "isExpired = "+isExpired);
                    String launcherScreenType = adObject.optString("launcherScreenType");
                    String jsonName = adObject.optString("jsonName");
                    String fullImageName = adObject.optString("fullImageName");
                    if (isExpired || isExhausted) {
                        // The ad is still in the app cache but has expired or reached its view limits.
                        return false;
                    } else {
                        Log.i("AdTesting", "imagePath = "+imagePath);
                        // An animation ad is played straight away only when its JSON file is
                        // already downloaded. Otherwise the image banner is shown for this launch.
                        if(launcherScreenType.equals("json") && CAUtility.isValidString(jsonName) ){
                            String herePath= getFilesDir() + "brandImage/"+jsonName;
                            File f = new File(herePath);
                            final String downloadUrl = "https://cdn.example/app/OfflineAds/"+jsonName;
                            if(f.exists()){
                                Log.d("NewSplashScreen", "CAsee 1");
                                showAnimatedBrand(herePath,brandId,fullImageName,adObject);
                                return true;
                            }
                            else {
                                Log.d("NewSplashScreen", "CAsee 2");
                                runInBackground(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Now, the brand banner will show up.
                                        showBrandBanner(imagePath, brandId, adObject, height, scaleType, color, url);
                                    }
                                });
                                // The JSON is downloaded only when online, to herePath, which the
                                // f.exists() check above looks at on a later launch.
                                if(!f.exists() && CAUtility.isConnectedToInternet(getApplicationContext())){
                                    Log.d("NewSplashScreen", "CAsee 3");
                                    runInBackground(new Runnable() {
                                        @Override
                                        public void run() {
                                            CAUtility.downloadFileFromServer(downloadUrl,herePath);
                                        }
                                    });
                                }
                            }
                        }
                        else {
                            // Any launcher type other than "json", or "json" without a valid
                            // jsonName, uses the image banner path.
                            Log.d("NewSplashScreen", "CAsee 4");
                            runInBackground(new Runnable() {
                                @Override
                                public void run() {
                                    // Now, the brand banner will show up.
                                    showBrandBanner(imagePath, brandId, adObject, height, scaleType, color, url);
                                }
                            });
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Runs through runInBackground and posts all view changes with runOnUiThread. It falls back to
     * showTextBrand when imagePath is invalid, the local file is still missing after the download
     * attempt, or decoding returns null.
     */
    public final void showBrandBanner(final String imagePath, final String adId, final JSONObject adObject,
                                 final int height, final String scaleType, final String color,
                                 final String url){
        if(CAUtility.isValidString(imagePath)){
            // The cached file name is built from the ad id, so id 42 gives a name ending in
            // "brandImage42.png", and one download is reused on later launches.
            String localFileName = getFilesDir() + "brandImage/brandImage" + adId + ".png";
            if (!new File(localFileName).exists() && CAUtility.isConnectedToInternet(getApplicationContext())) {
                CAUtility.downloadFileFromServer(imagePath, localFileName);
            }
            // Now, the brand banner will show up.
            if(!new File(localFileName).exists()){
                showTextBrand(adObject, adId);
            }
            else {
                final Bitmap bitmap = BitmapFactory.decodeFile(localFileName);
                if(bitmap != null){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Sizing the brand layout
                            brandLayout.getLayoutParams().height = (int) (height * CAUtility.getDensity(getApplicationContext()));
                            brandImage.setImageBitmap(bitmap);

                            // Setting scale type
                            if (CAUtility.isValidString(scaleType)) {
                                if (scaleType.equals("FIT_XY")) {
                                    brandImage.setScaleType(ImageView.ScaleType.FIT_XY);
                                } else if (scaleType.equals("FIT_CENTER")) {
                                    brandImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                } else if (scaleType.equals("CENTER")) {
                                    brandImage.setScaleType(ImageView.ScaleType.CENTER);
                                } else if (scaleType.equals("CENTER_CROP")) {
                                    brandImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                } else if (scaleType.equals("CENTER_INSIDE")) {
                                    brandImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                } else if (scaleType.equals("FIT_END")) {
                                    brandImage.setScaleType(ImageView.ScaleType.FIT_END);
                                } else if (scaleType.equals("FIT_START")) {
                                    brandImage.setScaleType(ImageView.ScaleType.FIT_START);
                                }
                            }

                            brandLayout.setBackgroundColor(Color.parseColor(color));
                            brandLayout.setVisibility(View.VISIBLE);

                            int dimension = (int) (impressionDimension * density);
                            Log.d("ImpressionAnalyticsImp","ht "+dimension +" ; "+density);
                            impressionImage.getLayoutParams().height  = dimension;
                            impressionImage.getLayoutParams().width  = dimension;

                            loadImpressionAnalytics(adId,impressionImageVal);

                            // The layout starts 50 dp below its resting place and springs back to
                            // translation 0; the damping ratio of 0.2 makes it bounce several
                            // times before settling.
                            if(springAnim.equals("true")){
                                SpringAnimation anim  = new SpringAnimation(brandLayout, DynamicAnimation.TRANSLATION_Y,0f);
                                SpringForce force = anim.getSpring();
                                force.setStiffness(200f);
                                force.setDampingRatio(0.2f);
                                anim.setStartValue(50f * density);
                                anim.start();
                            }

                            // Setting click listener for image
                            brandImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The banner is clickable even without a URL, but a click then
                                    // does nothing.
                                    if (!CAUtility.isValidString(url)) {
                                        // No URl
                                        return;
                                    }

                                    try {
                                        CAAnalyticsUtility.saveActivityLinkClickAnalytics(getApplicationContext(), "HelplineLauncher", adId, "bottomBanner");
                                        // If no app can open the URL, or starting it fails, the
                                        // handler returns early, so the click is only recorded
                                        // after the viewer started.
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                        overridePendingTransition(com.helloenglish.ielts.R.anim.right_in, com.helloenglish.ielts.R.anim.left_out);
                                    } catch (ActivityNotFoundException e) {
                                        if (CAUtility.isDebugModeOn) {
                                            e.printStackTrace();
                                        }
                                        return;
                                    } catch (Exception e) {
                                        if (CAUtility.isDebugModeOn) {
                                            e.printStackTrace();
                                        }
                                        return;
                                    }


                                    try {
                                        // Recording the brand click
                                        OffLineAds.sendOfflineAdDataToServer(getApplicationContext(), null, "LauncherBrandBanner", adId, System.currentTimeMillis());
                                        HashMap<String, String> eventMap = new HashMap<>();
                                        eventMap.put("id", adId);
                                        CAAnalyticsUtility.sendEvent("Ads", "LauncherBrandClicked", "id:" + adId);
                                        CAUtility.event(getApplicationContext(), "LauncherBrandClicked", eventMap);
                                    } catch (Exception e) {
                                        if (CAUtility.isDebugModeOn) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });

                            // Increasing number of times the brand was viewed
                            try {
                                // Incremented on the UI thread once per banner shown and saved
                                // under the same key that tryShowCachedBrand reads, so the next
                                // launch sees the new counts when checking the limits.
                                adObject.put("local_daily_max_count", ++dailyCount);
                                adObject.put("local_weekly_max_count", ++weeklyCount);
                                adObject.put("local_overall_max_count", ++overallCount);
                                CAUtility.saveObject(getApplicationContext(), adObject.toString(), "brandAdFile_" + adId);
                            } catch (Exception e) {
                                if (CAUtility.isDebugModeOn) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    });

                    // Runs on the calling thread right after the UI work is posted, not after that
                    // work has run.
                    try {
                        // Recording the brand impression
                        OffLineAds.sendOffLineAdImpressionnData(getApplicationContext(), adId, System.currentTimeMillis());
                        HashMap<String, String> eventMap = new HashMap<>();
                        eventMap.put("ad_id", adId);
                        CAAnalyticsUtility.sendEvent("Ads", "LauncherBrandVisible", "id:" + adId);
                        CAUtility.event(getApplicationContext(), "LauncherBrandVisible", eventMap);
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                }else {
                    showTextBrand(adObject, adId);
                }
            }

        }
        else {
            showTextBrand(adObject, adId);
        }
    }


    /**
     * new Handler() binds to the calling thread's looper, so this must be called from a thread
     * with a looper; both callers here run on the UI thread. The Runnable runs after delay ms.
     */
    public final void postLaunchActivity(final Class<?> cls, final boolean finish,
                                    final long delay, final int enterAnimationId, final int exitAnimationId,
                                    final Bundle bundle){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The extras bundle is copied into the new intent only when it is non-null.
                Intent chat = new Intent(CAChatWithSupportLauncher.this, cls);
                if (bundle != null) {
                    chat.putExtras(bundle);
                }
                chat.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Opened from inside the app: no parent stack is built
                if ("true".equalsIgnoreCase(isCallFromApp)) {
                    startActivity(chat);
                } else {
                    // When not opened from inside the app, the target's declared parent activities
                    // are placed under it, so Back leads into the app instead of leaving it.
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(CAChatWithSupportLauncher.this);
                    stackBuilder.addNextIntentWithParentStack(chat);
                    stackBuilder.startActivities();
                }

                // Finishing after the start removes the launcher from the back stack, so Back does
                // not return to the splash.
                if (finish) {
                    finish();
                }
                // Both ids must be 0 or more for the transition to be overridden, and callers pass
                // -1 to skip it.
                if (enterAnimationId > -1 && exitAnimationId > -1) {
                    overridePendingTransition(enterAnimationId, exitAnimationId);
                }
            }
        }, delay);
    }

    /**
     * When online, the image at imageUrl is fetched and shown in the small impression view sized
     * from impressionDimension. When offline, the ad id and URL are handed to
     * addUnsyncedImpressionAnalytics instead.
     */
    public final void loadImpressionAnalytics(final String adId, String imageUrl){
        Log.d("ImpressionAnalytics", "inside CHat loadImpressionAnalytics "+ imageUrl);
        if(CAUtility.isConnectedToInternet(getApplicationContext())) {
            Glide.with(this)
                    .asBitmap()
                    .load(imageUrl)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if (resource == null) {
                                Log.d("ImpressionAnalytics", "iff resouse");
                            } else {
                                Log.d("ImpressionAnalytics", "Else resouse");
                            }
                            impressionImage.setImageBitmap(resource);

                        }
                    });
        }
        else {
            CAUtility.addUnsyncedImpressionAnalytics(getApplicationContext(),adId,imageUrl);
        }
    }

    /**
     * Text fallback for the brand ad: "Text1" fills the title, and "Text2" fills the description,
     * or the title when there is no Text1. Each color is a color resource name and each alpha is a
     * float string. Because it can be called from showBrandBanner's background work, all view
     * changes are posted with runOnUiThread.
     */
    public final void showTextBrand(final JSONObject brandObject, final String adId) {
        if (brandObject != null) {
            final JSONObject text1Object = brandObject.optJSONObject("Text1");
            final JSONObject text2Object = brandObject.optJSONObject("Text2");
            if(text1Object != null){
                final String text1 = text1Object.optString("text");
                final String text1Color = text1Object.optString("color");
                final String alpha1 = text1Object.optString("alpha");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(text1);
                        // The alpha string is parsed as a float; "0.8" shows the title at 80%
                        // opacity.
                        titleView.setAlpha(Float.valueOf(alpha1));
                        // The color is looked up by resource name in this package, so "white"
                        // resolves to the id of the color resource named white.
                        titleView.setTextColor(ContextCompat.getColor(
                                getApplicationContext(),
                                getResources().getIdentifier(text1Color,
                                        "color",
                                        getPackageName())));
                        titleView.setVisibility(View.VISIBLE);
                    }
                });
            }

            if(text2Object != null){
                final String text = text2Object.optString("text");
                final String text2Color = text2Object.optString("color");
                final String alpha = text2Object.optString("alpha");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Text2 takes the title slot only when there is no Text1, so a single text
                        // always appears in the title.
                        if(text1Object == null) {
                            titleView.setText(text);
                            titleView.setAlpha(Float.valueOf(alpha));
                            titleView.setTextColor(ContextCompat.getColor(
                                    getApplicationContext(),
                                    getResources().getIdentifier(text2Color,
                                            "color",
                                            getPackageName())));
                            titleView.setVisibility(View.VISIBLE);
                        }
                        else {
                            descriptionView.setText(text);
                            descriptionView.setAlpha(Float.valueOf(alpha));
                            descriptionView.setTextColor(ContextCompat.getColor(
                                    getApplicationContext(),
                                    getResources().getIdentifier(text2Color,
                                            "color",
                                            getPackageName())));
                            descriptionView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
            // Counts and impressions are recorded only when at least one text was shown.
            if(text1Object != null || text2Object != null){
                try {
                    // These locals shadow the fields and start from the values in the object
                    // itself; a stored daily count of 4 is saved as 5, and the fields are left
                    // unchanged.
                    int dailyCount = brandObject.optInt("local_daily_max_count");
                    int weeklyCount = brandObject.optInt("local_weekly_max_count");
                    int overallCount = brandObject.optInt("local_overall_max_count");
                    brandObject.put("local_daily_max_count", dailyCount + 1);
                    brandObject.put("local_weekly_max_count", weeklyCount + 1);
                    brandObject.put("local_overall_max_count", overallCount + 1);
                    CAUtility.saveObject(getApplicationContext(), brandObject.toString(), "brandAdFile_" + adId);

                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

                // Sizes and colors the brand area, hides the image, and shows the bottom bar with
                // the impression view and the optional spring entrance.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final String url = brandObject.optString("URL", "");
                        String color = brandObject.optString("color", "#00000000");
                        brandLayout.setBackgroundColor(Color.parseColor(color));
                        int height = brandObject.optInt("height", 50);
                        // The height is stored in dp and converted to pixels, as in the image
                        // banner path.
                        brandLayout.getLayoutParams().height   = (int) (height * CAUtility.getDensity(getApplicationContext()));
                        bottomAdsLayout.setVisibility(View.VISIBLE);
                        brandImage.setVisibility(View.GONE);
                        brandLayout.setVisibility(View.VISIBLE);

                        int dimension = (int) (impressionDimension * density);
                        Log.d("ImpressionAnalyticsImp","ht "+dimension +" ; "+density);
                        impressionImage.getLayoutParams().height  = dimension;
                        impressionImage.getLayoutParams().width  = dimension;

                        loadImpressionAnalytics(adId, impressionImageVal);
                        brandLayout.setVisibility(View.VISIBLE);

                        if(springAnim.equals("true")){
                            SpringAnimation anim  = new SpringAnimation(brandLayout, DynamicAnimation.TRANSLATION_Y,0f);
                            SpringForce force = anim.getSpring();
                            force.setStiffness(200f);
                            force.setDampingRatio(0.2f);
                            anim.setStartValue(50f * density);
                            anim.start();
                        }

                        // In this path the whole bottom bar takes the click, because the brand
                        // image is hidden.
                        bottomAdsLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                if (!CAUtility.isValidString(url)) {
                                    // No URl
                                    return;
                                }

                                try {
                                    CAAnalyticsUtility.saveActivityLinkClickAnalytics(getApplicationContext(), "HelplineLauncher", adId, "bottomBanner");
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                    overridePendingTransition(com.helloenglish.ielts.R.anim.right_in, com.helloenglish.ielts.R.anim.left_out);
                                } catch (ActivityNotFoundException e) {
                                    if (CAUtility.isDebugModeOn) {
                                        e.printStackTrace();
                                    }
                                    return;
                                } catch (Exception e) {
                                    if (CAUtility.isDebugModeOn) {
                                        e.printStackTrace();
                                    }
                                    return;
                                }


                                try {
                                    // Recording the brand click
                                    OffLineAds.sendOfflineAdDataToServer(getApplicationContext(), null, "LauncherBrandBanner", adId, System.currentTimeMillis());
                                    HashMap<String, String> eventMap = new HashMap<>();
                                    eventMap.put("id", adId);
                                    CAAnalyticsUtility.sendEvent("Ads", "LauncherBrandClicked", "id:" + adId);
                                    CAUtility.event(getApplicationContext(), "LauncherBrandClicked", eventMap);
                                } catch (Exception e) {
                                    if (CAUtility.isDebugModeOn) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                });

                // Runs on the calling thread right after the UI work is posted, as in the image
                // banner path.
                try {
                    // Recording the brand impression
                    OffLineAds.sendOffLineAdImpressionnData(getApplicationContext(), adId, System.currentTimeMillis());
                    HashMap<String, String> eventMap = new HashMap<>();
                    eventMap.put("id", adId);
                    CAAnalyticsUtility.sendEvent("Ads", "LauncherBrandVisible", "id:" + adId);
                    CAUtility.event(getApplicationContext(), "LauncherBrandVisible", eventMap);
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
