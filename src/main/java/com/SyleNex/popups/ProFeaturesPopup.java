/*
 * Shows a popup activity whose top image, two texts and two buttons come from a JSON description
 * that onCreate picks by the featureName extra. onCreate measures the screen, parses that JSON
 * into popupData, inflates the layout and finds the views. It then calls bindPopupData, which
 * styles the views, may start a countdown, and after a delay caps the scroll area so it fits the
 * screen. Each button click reads its own JSON entry again and passes the toast text and
 * CallToAction to onButtonClicked. That call may dismiss with an animation, return a result to the
 * caller, open payment, open the dialer or open a deep link. The view fields, popupData, density
 * and screenHeightDp are shared state that onCreate fills before anything else reads them.
 */
package com.SyleNex.popups;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.views.CountDownAnimation;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.purchase.CAPaymentActivity;
import com.SyleNex.purchase.CAPaymentOptionActivity;
import com.SyleNex.settings.defaults.Defaults;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ProFeaturesPopup extends CAActivity {

    public LinearLayout topImageLayout;
    public ImageView topImageView;
    public TextView text1View;
    public TextView text2View;
    public TextView primaryButton;
    public TextView secondaryButton;
    public LinearLayout innerContainer;
    public LinearLayout buttonLayout;
    public ScrollView listContainer;
    /**
     * Parsed in onCreate; bindPopupData and both click listeners read its keys TopImage,
     * countDown, Text1, Text2, RightButton and LeftButton. It stays null when featureName matches
     * none of the four known names.
     */
    public JSONObject popupData;
    /**
     * Set only by startCountDown, so it stays null unless a countdown was started; onDestroy
     * cancels it when present.
     */
    public CountDownAnimation countDownAnimation;
    public static final int START_SMART_REVISION = 3000;
    /**
     * Screen height in dp, computed in onCreate as heightPixels divided by density (pixels per
     * dp). Both stay 0 until onCreate sets them, and the delayed sizing in bindPopupData
     * multiplies them back into pixels.
     */
    public float screenHeightDp = 0;
    public float density = 0;
    /**
     * Text of the right button followed by the left, built in bindPopupData; only its total length
     * is used, to choose the button row orientation.
     */
    public String buttonText = "";



    /**
     * Folder, relative to getFilesDir(), used when the top image Path is not a bundled drawable;
     * image files are looked up in its images/ subfolder.
     */
    public String offlineAdsPath = Defaults.RESOURCES_BASE_PATH + "English-App/OfflineAds/";
    public String path = "";

    /**
     * Shows the optional toast, logs a ProFeature_click event with type as ad_button, then acts on
     * callToAction. Branches are tried in order: ok, cancel and submit (any case) only dismiss;
     * the two smart revision values return a result; buyPro (any case) opens payment. Only when
     * none of these match does analytics decide whether the value is dialed or opened as a deep
     * link. If analytics is false and nothing matched, only the toast and the event happen.
     */
    public final void onButtonClicked(String toast_text, String callToAction, String type, boolean analytics) {
        Log.d("ProPopup", "buttonClicked is "+toast_text + " ; "+type + " ; " + analytics + " ; " + callToAction);
        // An empty or null toast text skips the toast altogether.
        if(!TextUtils.isEmpty(toast_text)) {
            Toast toast = Toast.makeText(this, toast_text, Toast.LENGTH_SHORT);

            // Set custom font & style
            CAUtility.setToastStyling(toast, this);
            // The typeface is applied only when a special language typeface exists; otherwise the
            // styling from setToastStyling stays as is.
            Typeface typeface = Defaults.getSpecialLanguageTypeface(this);
            if (typeface != null) {
                CAUtility.setFontToAllTextView(this, toast.getView(), typeface);
            }
            toast.show();
        }
        // Analytics errors are swallowed so the call to action below still runs.
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
            if(firebaseAnalytics != null) {
                Bundle params = new Bundle();
                params.putString("ad_button", type);
                firebaseAnalytics.logEvent("ProFeature_click", params);
            }
        }
        catch (Exception e){
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        if(callToAction.toLowerCase().equalsIgnoreCase("ok") || callToAction.toLowerCase().equalsIgnoreCase("cancel")){
            dismiss();
        }else if(callToAction.toLowerCase().equalsIgnoreCase("submit")){
            dismiss();
        }else if(callToAction.equals("startSmartRevision")){
            Log.d("ProPopup", "Inside cta startSmartRevision");
            Intent intent = new Intent();
            intent.putExtra("result", "startSmartRevision");
            setResult(RESULT_OK, intent);
            finish();
            // Runs after finish so the exit uses the left_in/right_out transition instead of the
            // default one.
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }else if(callToAction.equals("skipSmartRevision")){
            Log.d("ProPopup", "Inside cta skipSmartRevision");

            Intent intent = new Intent();
            intent.putExtra("result", "skipSmartRevision");
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }else if(callToAction.toLowerCase().equalsIgnoreCase("buyPro")){
            Intent intent = new Intent(this, CAPaymentActivity.class);

            // The country is derived from the default time zone. When it maps to india, the
            // payment options screen is opened instead of the direct payment screen, with the same
            // extras.
            if ("india".equalsIgnoreCase(CAUtility.getCountry(TimeZone.getDefault()))) {
                intent = new Intent(this, CAPaymentOptionActivity.class);
            }

            Bundle bundle = new Bundle();

            // Both amount extras get the same text; concatenating a Float gives "100.0".
            Float amount = Float.valueOf(100);

            bundle.putString("description", "Go Pro");
            bundle.putString("amount", amount + "");
            bundle.putString("internationalAmount", amount + "");
            bundle.putString("productName", "Pro");
            bundle.putString("paymentPackage", "Pro");

            intent.putExtras(bundle);
            // Request code 512. The popup is not finished here, so it stays under the payment
            // screen.
            startActivityForResult(intent, 512);
        }else if(analytics){
            if (callToAction.startsWith("tel:")) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse(callToAction));

                startActivity(callIntent);
            } else {
                Intent intent = new Intent(getApplicationContext(), NewDeeplinkUtility.class);
                intent.putExtra("isCalledFromApp", "true");
                intent.putExtra("url", callToAction);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.unlimited_practice_popup_top_in, R.anim.unlimited_practice_popup_top_out);

            }
        }
    }

    /**
     * Plays the top-out animation on the dialog body, hides the body when the animation ends, then
     * finishes 200 ms later on the main thread. Because finish is called from onAnimationEnd, the
     * slide-out is seen in full before the activity goes away.
     */
    public final void dismiss(){
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.unlimited_practice_popup_top_out);
        animation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);

                // Hides the body so it is not drawn back at its resting place during the 200 ms
                // wait before finish.
                innerContainer.clearAnimation();
                innerContainer.setVisibility(View.GONE);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);
            }
        });
        innerContainer.startAnimation(animation);
    }

    /**
     * Applies popupData to the views that onCreate found, so it must run after those findViewById
     * calls. Any exception ends binding in the catch at the end and skips every later step,
     * including the delayed height cap. Causes include a missing required key (getString throws
     * JSONException) and an unknown resource name.
     */
    public final void bindPopupData() {
        try {
            Log.d("ProPopup", "propupDtaObj is "+popupData);

            if (popupData.has("TopImage")) {
                JSONObject jsonOjbect = popupData.getJSONObject("TopImage");

                // The whole top image block depends on ImageBGColor: without it no image setting
                // is applied, and with it Path is required.
                if (jsonOjbect.has("ImageBGColor")) {
                    String colorStr = jsonOjbect.getString("ImageBGColor");
                    String imagePath = jsonOjbect.getString("Path");
                    boolean isBanner = jsonOjbect.optBoolean("isBanner");
                    String scaleType = jsonOjbect.optString("scaleType", "");

                    // getIdentifier returns 0 for an unknown name, and ContextCompat.getColor then
                    // throws, so binding stops in the catch below.
                    int colorId = getResources().getIdentifier(colorStr, "color", getPackageName());
                    topImageLayout.setBackgroundColor(ContextCompat.getColor(this, colorId));

                    int imageId = getResources().getIdentifier(imagePath, "drawable", getPackageName());

                    // isBanner sets a default scale type; a recognised scaleType below overrides
                    // it, and an unknown one keeps the default. For example, smartRevision has
                    // isBanner true and CENTER_CROP, so it ends as CENTER_CROP. The 10 px side
                    // padding of the non-banner case stays even when scaleType overrides it.
                    if(isBanner){
                        topImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    }else {
                        topImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        topImageView.setPadding(10,0,10,0);
                    }
                    if(!TextUtils.isEmpty(scaleType)){
                        if(scaleType.equals("FIT_XY")){
                            topImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        }else if(scaleType.equals("FIT_CENTER")){
                            topImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }else if(scaleType.equals("CENTER")){
                            topImageView.setScaleType(ImageView.ScaleType.CENTER);
                        }else if(scaleType.equals("CENTER_CROP")){
                            topImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }else if(scaleType.equals("CENTER_INSIDE")){
                            topImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        }else if(scaleType.equals("FIT_END")){
                            topImageView.setScaleType(ImageView.ScaleType.FIT_END);
                        }else if(scaleType.equals("FIT_START")){
                            topImageView.setScaleType(ImageView.ScaleType.FIT_START);
                        }
                    }
                    // A positive id means Path names a bundled drawable. Otherwise Path is taken
                    // as a file name, e.g. getFilesDir() + offlineAdsPath +
                    // "images/placeholder_articles". Glide loads the image asynchronously and the
                    // target sets the bitmap once it is ready.
                    if(imageId > 0) {
                        Glide.with(this).asBitmap().load(imageId).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                topImageView.setImageBitmap(resource);
                            }
                        });
                    }else {
                        String filePath = getFilesDir() + offlineAdsPath +"images/"+ imagePath;
                        Glide.with(this).asBitmap().load(filePath).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                topImageView.setImageBitmap(resource);
                            }
                        });
                    }
                }
            }
            // Only the exact string yes starts the countdown; of the built-in descriptions,
            // smartRevision omits the key and the others set no.
            if (popupData.has("countDown") && popupData.getString("countDown").equals("yes")){
                startCountDown();
            }

            String text1 = "";
            String text2 = "";

            // Color and text are handled separately, and the view is made visible only when text
            // is present.
            if (popupData.has("Text1")) {
                JSONObject jsonOjbect = popupData.getJSONObject("Text1");

                if(jsonOjbect.has("color")){
                    String colorStr = jsonOjbect.getString("color");
                    int colorId = getResources().getIdentifier(colorStr, "color", getPackageName());
                    text1View.setTextColor(ContextCompat.getColor(this, colorId));
                }

                if(jsonOjbect.has("text")){
                    text1View.setVisibility(View.VISIBLE);
                    text1 = jsonOjbect.getString("text");
                    text1View.setText(text1);
                }
            }

            if (popupData.has("Text2")) {
                JSONObject jsonOjbect = popupData.getJSONObject("Text2");

                if(jsonOjbect.has("color")){
                    String colorStr = jsonOjbect.getString("color");
                    int colorId = getResources().getIdentifier(colorStr, "color", getPackageName());
                    text2View.setTextColor(ContextCompat.getColor(this, colorId));
                }

                if(jsonOjbect.has("text")){
                    text2View.setVisibility(View.VISIBLE);
                    text2 = jsonOjbect.getString("text");
                    text2View.setText(text2);
                }
            }

            // RightButton fills primaryButton and LeftButton fills secondaryButton. BGColor,
            // Toast_Text and CallToAction must exist or getString throws, although only the text
            // and text color are applied here; the click listeners read the entry again when
            // clicked.
            if(popupData.has("RightButton")){
                JSONObject jsonObject = popupData.getJSONObject("RightButton");

                String bgColor = jsonObject.getString("BGColor");
                String textColor = jsonObject.getString("TextColor");
                String buttonTextStr = jsonObject.getString("Text");
                jsonObject.getString("Toast_Text");
                jsonObject.getString("CallToAction");

                int colorId = getResources().getIdentifier(textColor, "color", getPackageName());
                getResources().getIdentifier(bgColor, "drawable", getPackageName());

                buttonText += buttonTextStr;

                primaryButton.setText(buttonTextStr);
                primaryButton.setTextColor(ContextCompat.getColor(this, colorId));
            }

            if(popupData.has("LeftButton")){
                JSONObject jsonObject = popupData.getJSONObject("LeftButton");

                String bgColor = jsonObject.getString("BGColor");
                String textColor = jsonObject.getString("TextColor");
                String buttonTextStr = jsonObject.getString("Text");
                jsonObject.getString("Toast_Text");
                jsonObject.getString("CallToAction");

                int colorId = getResources().getIdentifier(textColor, "color", getPackageName());
                getResources().getIdentifier(bgColor, "drawable", getPackageName());

                secondaryButton.setText(buttonTextStr);
                buttonText += buttonTextStr;
                secondaryButton.setTextColor(ContextCompat.getColor(this, colorId));
            }

            // More than 30 characters in total stacks the buttons vertically. For example, "Buy"
            // plus "Skip" gives 7, so those buttons sit side by side.
            if(buttonText.length() > 30){
                buttonLayout.setOrientation(LinearLayout.VERTICAL);
            }else {
                buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            }

            // Deferred by 400 ms because bindPopupData runs inside onCreate, before the first
            // layout pass, when getMeasuredHeight still reports 0.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    int innerContainerHeight = innerContainer.getMeasuredHeight();

                    int buttonOrientation = buttonLayout.getOrientation();

                    // Space in dp reserved for the button row: 60 when the buttons sit side by
                    // side, 150 when stacked.
                    int buttonHeight = 60;
                    if(buttonOrientation == LinearLayout.VERTICAL){
                        buttonHeight = 150;
                    }

                    // Screen height minus the button space minus a 60 dp margin, all in pixels.
                    // For example, 800 dp at density 2 with horizontal buttons gives 1600 - 120 -
                    // 120 = 1360 px; stacked buttons give 1600 - 300 - 120 = 1180 px.
                    int finalHeight = (int) (screenHeightDp * density - buttonHeight * density - density * 60);

                    // The scroll area is capped only when the body is taller than that limit;
                    // shorter content keeps the size the layout gives it.
                    if(innerContainerHeight > finalHeight){
                        listContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, finalHeight));
                    }

                    // A minimum of 300 px is set in both cases.
                    listContainer.setMinimumHeight(300);

                }
            }, 400);



        }catch (Exception e){
            CAUtility.printStackTrace(e);
        }
    }

    /**
     * Shows the start overlay and runs a CountDownAnimation on its counter text, built with 3 and
     * a scale animation that shrinks from full size to nothing around its center. When the
     * countdown ends, runOnUiThread hides the overlay on the UI thread, whatever thread the
     * listener is called on. The instance is stored in a field so onDestroy can cancel it.
     */
    public final void startCountDown() {

        View startLayout = findViewById(R.id.startLayout);
        startLayout.setVisibility(View.VISIBLE);
        TextView startTimerTV = findViewById(R.id.counter);
        ScaleAnimation visibilityAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        countDownAnimation = new CountDownAnimation(startTimerTV, 3);
        countDownAnimation.setCountDownListener(new CountDownAnimation.CountDownListener() {
            @Override
            public void onCountDownEnd(CountDownAnimation animation) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.startLayout).setVisibility(View.GONE);
                    }
                });
            }
        });
        countDownAnimation.setAnimation(visibilityAnimation);
        countDownAnimation.start();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Reports this screen to analytics once the window is attached.
        CAAnalyticsUtility.sendScreenName(this);
    }


    /**
     * Order matters here: display metrics and popupData are set before setContentView, views are
     * found before bindPopupData uses them, and click listeners are attached last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // featureName selects one of four built-in JSON descriptions; any other name leaves
            // popupData null.
            String featureName = extras.getString("featureName");

            Log.d("ProPopup", "featureName is "+featureName);

            try {
                if (featureName.equals("smartRevision")) {
                    // Each description holds TopImage, Text1, Text2, RightButton, LeftButton and,
                    // in three of them, countDown. Their alpha entries are never read by
                    // bindPopupData.
                    String jsonPathData = "{ \"TopImage\": { \"ImageBGColor\": \"ca_red\", \"Path\": \"placeholder_articles\", \"alpha\": \"0.70\", \"isBanner\": true, \"scaleType\": \"CENTER_CROP\" }, \"Text1\": { \"text\": \"Feature1\", \"color\": \"ca_blue\", \"alpha\": \"0.80\" }, \"Text2\": { \"text\": \"Feature 1 details \\n\", \"color\": \"ca_blue\", \"alpha\": \"0.80\" }, \"RightButton\": { \"BGColor\": \"button_green_shadow\", \"TextColor\": \"ca_green\", \"Text\": \"Play\", \"Toast_Text\": \"\", \"analytics\": true, \"CallToAction\": \"android://com.SyleNex.japanese.english/game-trivia/1009\" }, \"LeftButton\": { \"BGColor\": \"button_purple_shadow\", \"TextColor\": \"ca_red\", \"Text\": \"Cancel\", \"Toast_Text\": \"\", \"analytics\": true, \"CallToAction\": \"cancel\" } }";
                    popupData = new JSONObject(jsonPathData);
                }else if(featureName.equals("buyProSmartRevision")){
                    String jsonPathData = "{ \"TopImage\": { \"ImageBGColor\": \"grey_e\", \"Path\": \"placeholder_articles\", \"alpha\": \"0.70\", \"isBanner\": true, \"scaleType\": \"FIT_CENTER\" }, \"countDown\": \"no\", \"Text1\": { \"text\": \"Buy pro 1\", \"color\": \"ca_blue\", \"alpha\": \"0.80\" }, \"Text2\": { \"text\": \"This is a test popup for buying pro 1 \\n\", \"color\": \"ca_blue\", \"alpha\": \"0.80\" }, \"RightButton\": { \"BGColor\": \"button_green_shadow\", \"TextColor\": \"ca_green\", \"Text\": \"Buy\", \"Toast_Text\": \"\", \"analytics\": true, \"CallToAction\": \"buyPro\" }, \"LeftButton\": { \"BGColor\": \"button_purple_shadow\", \"TextColor\": \"ca_red\", \"Text\": \"Skip\", \"Toast_Text\": \"\", \"analytics\": true, \"CallToAction\": \"cancel\" } }";

                    popupData = new JSONObject(jsonPathData);
                }else if(featureName.equals("showProSmartRevision")){
                    String jsonPathData = "{ \"TopImage\": { \"ImageBGColor\": \"ca_red\", \"Path\": \"placeholder_articles\", \"alpha\": \"0.70\", \"isBanner\": true, \"scaleType\": \"FIT_CENTER\" }, \"countDown\": \"no\", \"Text1\": { \"text\": \"show pro smart revision\", \"color\": \"ca_blue\", \"alpha\": \"0.80\" }, \"Text2\": { \"text\": \"This is a test popup for playing pro game smart revision \\n\", \"color\": \"ca_blue\", \"alpha\": \"0.80\" }, \"RightButton\": { \"BGColor\": \"button_green_shadow\", \"TextColor\": \"ca_green\", \"Text\": \"Play\", \"Toast_Text\": \"\", \"analytics\": true, \"CallToAction\": \"startSmartRevision\" }, \"LeftButton\": { \"BGColor\": \"button_purple_shadow\", \"TextColor\": \"ca_red\", \"Text\": \"Skip\", \"Toast_Text\": \"\", \"analytics\": true, \"CallToAction\": \"skipSmartRevision\" } }";

                    popupData = new JSONObject(jsonPathData);
                }else if(featureName.equals("buyProSpeedGame")){
                    String jsonPathData = "{ \"TopImage\": { \"ImageBGColor\": \"grey_e\", \"Path\": \"placeholder_articles\", \"alpha\": \"0.70\", \"isBanner\": true, \"scaleType\": \"FIT_CENTER\" }, \"countDown\": \"no\", \"Text1\": { \"text\": \"Buy pro 2\", \"color\": \"ca_blue\", \"alpha\": \"0.80\" }, \"Text2\": { \"text\": \"This is a test popup for buying pro 2 \\n\", \"color\": \"ca_blue\", \"alpha\": \"0.80\" }, \"RightButton\": { \"BGColor\": \"button_green_shadow\", \"TextColor\": \"ca_green\", \"Text\": \"Buy\", \"Toast_Text\": \"\", \"analytics\": true, \"CallToAction\": \"buyPro\" }, \"LeftButton\": { \"BGColor\": \"button_purple_shadow\", \"TextColor\": \"ca_red\", \"Text\": \"Skip\", \"Toast_Text\": \"\", \"analytics\": true, \"CallToAction\": \"cancel\" } }";

                    popupData = new JSONObject(jsonPathData);
                }

            } catch (JSONException e) {
                CAUtility.printStackTrace(e);
            }
        }



        // For example, heightPixels 1920 with density 3.0 gives screenHeightDp 640.
        density = getResources().getDisplayMetrics().density;
        screenHeightDp = outMetrics.heightPixels;
        screenHeightDp = screenHeightDp / density;



        setContentView(R.layout.activity_pro_feature_popup);

        try{
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
            if(firebaseAnalytics != null){
                Bundle params = new Bundle();
                // Logs an open event with no parameters; errors are printed only in debug mode.
                firebaseAnalytics.logEvent("ProFeaturePopup", params);
            }
        }catch (Exception e){
            if(CAUtility.isDebugModeOn){
                CAUtility.printStackTrace(e);
            }
        }

        topImageLayout = findViewById(R.id.topImageLL);
        topImageView = findViewById(R.id.topImageView);
        text1View = findViewById(R.id.text1TV);
        text2View = findViewById(R.id.text2TV);
        text2View = findViewById(R.id.text2TV);
        primaryButton = findViewById(R.id.primaryButton);
        secondaryButton = findViewById(R.id.secondayButton);
        innerContainer = findViewById(R.id.proFeatDiaologInnerContainer);
        buttonLayout = findViewById(R.id.buttonLayout);
        listContainer = findViewById(R.id.proFeatDialogListContainer);

        // Must come after the findViewById calls above, since it writes to those views.
        bindPopupData();

        // A tap on the root outside the dialog body dismisses with the animation.
        findViewById(R.id.rootView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Consume taps on the dialog body so they don't reach the root view and dismiss it
        innerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the RightButton entry again at click time. Toast_Text defaults to empty
                // and analytics to false. A missing CallToAction throws JSONException, which is
                // logged, and the click then does nothing.
                if(popupData.has("RightButton")){
                    try {
                        JSONObject jsonObject = popupData.getJSONObject("RightButton");
                        Log.d("ProPopup", "RightButtn " +jsonObject);

                        String toast_text = "";
                        if (jsonObject.has("Toast_Text")) {
                            toast_text = jsonObject.getString("Toast_Text");
                        }
                        boolean analytics = jsonObject.optBoolean("analytics", false);
                        String callToAction = jsonObject.getString("CallToAction");

                        onButtonClicked(toast_text, callToAction, "RightButton", analytics);
                    } catch (JSONException e) {
                        CAUtility.printStackTrace(e);
                    }
                }
            }
        });

        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same handling for LeftButton, reported with the type LeftButton.
                if(popupData.has("LeftButton")){
                    try {
                        JSONObject jsonObject = popupData.getJSONObject("LeftButton");

                        String toast_text = "";
                        if (jsonObject.has("Toast_Text")) {
                            toast_text = jsonObject.getString("Toast_Text");
                        }
                        boolean analytics = jsonObject.optBoolean("analytics", false);
                        String callToAction = jsonObject.getString("CallToAction");

                        onButtonClicked(toast_text, callToAction, "LeftButton", analytics);
                    } catch (JSONException e) {
                        CAUtility.printStackTrace(e);
                    }
                }
            }
        });
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown started by startCountDown, if one was started.
        if(countDownAnimation!=null) {
            countDownAnimation.cancel();
        }
    }

    /**
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart()
    {
        super.onStart();
    }

    /**
     * @see android.app.Activity#onStop()
     */
    @Override
    public void onStop()
    {
        super.onStop();
    }
}
