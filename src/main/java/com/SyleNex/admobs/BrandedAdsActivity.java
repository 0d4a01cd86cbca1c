/*
 * Shows a personalised branded image built from a JSON campaign config read from app storage, lets
 * the user pick a relation and a message for it, and shares a PNG snapshot of the composed layout
 * through the system chooser, a messaging utility or the Facebook share dialog. Start-up is a
 * chain: onCreate reads the config and starts the image loads, a posted runnable pads the text
 * area, and whichever of those two finishes second shows the first message. That first text change
 * triggers a one-time snapshot, a slide-in spring of the root and then a scale spring of the
 * image, whose end reloads the real image and makes the image tappable. Spinner selections and
 * edit-text changes rebuild the title views and the position-keyed message maps from the config
 * array named by the chosen relation. Every share saves the current text to the server on a
 * background thread, may award coins based on stored share counters, and may close the screen
 * depending on the share-count update.
 */
package com.SyleNex.admobs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.chat.support.CAChatWithSupport;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CALinkShareUtility;
import com.SyleNex.common.CATextWatcher;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.views.CAZoomImageView;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the item-selected listener for all three spinners, so onItemSelected tells them apart by
 * which spinner fired.
 */
public class BrandedAdsActivity extends CAFragmentActivity implements AdapterView.OnItemSelectedListener {

    private Spinner relationSpinner, optionSpinner, messageSpinner;
    private EditText editText;
    private RelativeLayout brandedLayout, fullImageLayout, progressBar, editTextLayout, brandedRotationLayout;
    private RelativeLayout brandedImageLayout, fullTopHeader, shareContentLayout;
    private TextView headerTitleView, headerSubTitleView, initialTitleView, cancelButton, personalizedDescription, personalizedTitle, editMsgView;
    private TextView title1View, title2View, title3View, title4View, title5View, title6View, title7View;
    private ImageView brandImage, photoShare, fullImageBack, whatsAppShare, facebookShare, closeEditText;
    private RelativeLayout brandShareButton;
    private CAZoomImageView fullImageView;
    private LinearLayout brandedTextLayout;
    private String title1Text, title2Text, title3Text, title4Text, title5Text, title6Text, title7Text;
    private String shareImagePath, editMessage, editEnabledText;
    /**
     * Default share text; applyConfig replaces it when the config has a shareMessage entry, and it
     * goes out with the chooser and messaging shares.
     */
    private String shareMessage = "Celebrate with me! For my fabulous performance on Wordly, I was given a special Fizzy can to share with a special person. I wrote this message just for you. Hope you love it! :)\n\nClick on the link to create your own personalised can:\nhttps://play.google.com/store/apps/details?id=com.example.wordly&hl=en_IN";
    /**
     * Both are keyed by message position in the current relation's array, so they match the
     * message spinner's positions; englishMessages holds msg2_eng and mainMessages holds msg1 with
     * the name filled in.
     */
    private HashMap<Integer, String> englishMessages, mainMessages;
    private List<String> messageList;
    private String relation;
    /**
     * rotation is in degrees from the config, with -1 meaning none; it is only read from config
     * inside the runnable posted in onCreate, so before that it holds 0.
     */
    private int coins, rotation, optionIndex;
    /**
     * imageLoaded and layoutPadded are set by two independent async steps, and each step checks
     * the other so showInitialMessage runs once both are done; defaultTextShown limits that to one
     * run. dataReady chooses between taking a fresh capture and reusing brandBitmap.
     */
    private boolean dataReady, imageLoaded, layoutPadded, defaultTextShown;

    private ArrayList<String> options;
    private JSONArray currentMessages;
    private JSONObject config;
    private Typeface boldTypeface, regularTypeface;
    /**
     * Side of the square branded area in pixels, set in onCreate and used as the base for the
     * percentage paddings.
     */
    private int layoutSize;
    /**
     * Display density, used by pixelsToDp while fitting the title size.
     */
    private float density;
    private int limit = 10;
    /**
     * Set once the edit link is tapped; after that, displayFullImage no longer shows the edit
     * link.
     */
    private boolean editing;
    /**
     * Last captured snapshot of the branded layout; both the full-image view and the Facebook
     * share use it.
     */
    Bitmap brandBitmap;

    /**
     * Starts true and is cleared on the first title text change, so the snapshot and entrance
     * animation run only once.
     */
    boolean updatePending = true;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reports the screen name for analytics once the window is attached.
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the full-image overlay if it is open, and only a second back leaves
        // the screen. shareWithTarget relies on this as well, so calling it while the overlay is
        // open only hides the overlay.
        if (fullImageLayout.getVisibility() == View.VISIBLE) {
            fullImageLayout.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
        // Replaces the default exit transition with the bottom_out_200ms animation.
        overridePendingTransition(0, R.anim.bottom_out_200ms);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branded_ads);
        relationSpinner = (Spinner) findViewById(R.id.list1);
        optionSpinner = (Spinner) findViewById(R.id.list2);
        messageSpinner = (Spinner) findViewById(R.id.list3);
        personalizedTitle = (TextView) findViewById(R.id.personalizedTitle);
        personalizedDescription = (TextView) findViewById(R.id.personalizedDescription);
        brandShareButton = (RelativeLayout) findViewById(R.id.brandShareButton);
        editText = (EditText) findViewById(R.id.editText1);
        editTextLayout = (RelativeLayout) findViewById(R.id.editTextLayout);
        closeEditText = (ImageView) findViewById(R.id.closeEditText);
        title1View = (TextView) findViewById(R.id.title1);
        title2View = (TextView) findViewById(R.id.title2);
        title3View = (TextView) findViewById(R.id.title3);
        title4View = (TextView) findViewById(R.id.title4);
        title6View = (TextView) findViewById(R.id.title6);
        title7View = (TextView) findViewById(R.id.title7);
        title5View = (TextView) findViewById(R.id.title5);
        headerTitleView = (TextView) findViewById(R.id.headerTitle);
        headerSubTitleView = (TextView) findViewById(R.id.headerSubTitle);
        editMsgView = (TextView) findViewById(R.id.editMsg);
        initialTitleView = (TextView) findViewById(R.id.initialTitle);
        cancelButton = (TextView) findViewById(R.id.cancelButton);
        brandedLayout = (RelativeLayout) findViewById(R.id.brandedLayout);
        brandImage = (ImageView) findViewById(R.id.brandImage);
        fullImageLayout = (RelativeLayout) findViewById(R.id.fullImageLayout);
        fullImageView = (CAZoomImageView) findViewById(R.id.fullImageView);
        fullImageBack = (ImageView) findViewById(R.id.fullImageBack);
        photoShare = (ImageView) findViewById(R.id.photoShare);
        fullTopHeader = (RelativeLayout) findViewById(R.id.fullTopHeader);
        shareContentLayout = (RelativeLayout) findViewById(R.id.shareContentLayout);
        whatsAppShare = (ImageView) findViewById(R.id.whatsAppShare);
        facebookShare = (ImageView) findViewById(R.id.facebookShare);
        progressBar = (RelativeLayout) findViewById(R.id.progressBar);
        brandedRotationLayout = (RelativeLayout) findViewById(R.id.brandedRotationLayout);
        brandedTextLayout = (LinearLayout) findViewById(R.id.brandedTextLayout);
        brandedImageLayout = (RelativeLayout) findViewById(R.id.brandedImageLayout);
        // Without a readable, valid config nothing here can be built, so the screen closes at once
        // and the rest of setup is skipped.
        try {
            String configString = CAUtility.readFile(getFilesDir() + "/campaign/coke/coke.json");
            config = new JSONObject(configString);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }

            finish();
            return;
        }

        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        density = getResources().getDisplayMetrics().density;

        // The branded area is a square whose side is the screen width minus 92 dp of margin; for a
        // 1080 px wide screen at density 3 that gives 1080 - 276 = 804 px.
        layoutSize = (dm.widthPixels - (int) (92 * density));
        brandedLayout.getLayoutParams().height = layoutSize;

        setupListeners();

        // The Facebook share button is hidden when the Facebook app package is not installed.
        if (!CAChatWithSupport.isPackageInstalled("com.facebook.katana", getPackageManager())) {
            facebookShare.setVisibility(View.GONE);
        }
        // The bold custom font is used for text that contains English characters and the system
        // medium font for all other text; see the containsEnglishChars checks.
        regularTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        boldTypeface = Typeface.createFromAsset(getAssets(), "GothamBoldRegular.ttf");

        personalizedTitle.setTypeface(boldTypeface, Typeface.BOLD);
        personalizedDescription.setTypeface(boldTypeface, Typeface.BOLD);

        // applyConfig must run before the adapter is built, because it fills options; it also
        // starts the image loads.
        applyConfig();
        ArrayAdapter adapter = new CustomAdapter(BrandedAdsActivity.this, R.layout.spinner_item_ad, R.id.title, options);
        adapter.setDropDownViewResource(R.layout.spinner_drop_down_item);
        relationSpinner.setAdapter(adapter);
        // Selecting the first relation lets the item-selected callback load that relation's
        // messages.
        relationSpinner.setSelection(0);

        // Fixed path that every capture overwrites and that the chooser and messaging shares read.
        shareImagePath = getFilesDir() + "/shareImage/images/brandedAds.png";

        // Kept invisible until the first snapshot is taken in the title text watcher.
        brandedImageLayout.setVisibility(View.INVISIBLE);
        // Deferred to the decor view's message queue so that it runs after onCreate returns.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                rotation = config.optInt("rotation", -1);
                if (rotation != -1) {
                    brandedRotationLayout.setRotation(rotation);
                }

                // Paddings are given in percent of the layout size
                float percentToUse = Float.valueOf(config.optString("paddingBottom", "0"));
                // Each padding is a percent of layoutSize, defaulting to 0 bottom, 12 top, 19 left
                // and 26 right; with layoutSize 804, top = (int)(804 * 12 / 100) = 96, left = 152
                // and right = 209.
                int bottomPadding = (int) (layoutSize * percentToUse / 100.0f);
                percentToUse = Float.valueOf(config.optString("paddingTop", "12"));
                int topPadding = (int) (layoutSize * percentToUse / 100.0f);
                percentToUse = Float.valueOf(config.optString("paddingLeft", "19"));
                int leftPadding = (int) (layoutSize * percentToUse / 100.0f);
                percentToUse = Float.valueOf(config.optString("paddingRight", "26"));
                int rightPadding = (int) (layoutSize * percentToUse / 100.0f);
                brandedTextLayout.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
                // This is the second half of the start-up gate: if the image has already arrived,
                // the first message is shown now, otherwise the image listener shows it.
                layoutPadded = true;

                if (imageLoaded) {
                    showInitialMessage();
                }
            }
        });

        // Track that the branded can was shown
        try {
            // Analytics for the branded image being shown; a failure here is only printed in debug
            // mode and does not stop the screen.
            CAUtility.event(getApplicationContext(), "CokeLessonCanShown", null);
            CAAnalyticsUtility.sendEvent("CokeCampaign", "CokeLessonCanShown", "CokeLessonCanShown");
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // All three spinners share this listener. The relation spinner reloads the message list,
        // the message spinner shows the chosen message, and any other spinner changes nothing
        // here.
        String selectedString = (String) parent.getItemAtPosition(position);
        if (parent == relationSpinner) {
            relation = selectedString;
            hideKeyboard();
            // The chosen relation string is also the config key of its message array; a missing
            // key gives null, and populateMessages then does nothing.
            currentMessages = config.optJSONArray(selectedString);
            populateMessages();
        } else if (parent == messageSpinner) {
            // position indexes the maps filled by populateMessages, which follow the same order as
            // the message spinner adapter.
            String edMessage = englishMessages.get(position);
            String mnMessage = mainMessages.get(position);

            // The typeface is chosen for each text separately: the bold custom font when it
            // contains English characters, the regular system font otherwise.
            if (CAUtility.containsEnglishChars(mnMessage)) {
                personalizedTitle.setTypeface(boldTypeface, Typeface.BOLD);
            } else {
                personalizedTitle.setTypeface(regularTypeface);
            }
            if (CAUtility.containsEnglishChars(edMessage)) {
                personalizedDescription.setTypeface(boldTypeface, Typeface.BOLD);
            } else {
                personalizedDescription.setTypeface(regularTypeface);
            }
            // Setting the title text fires the title watcher, which refits the text size.
            personalizedTitle.setText(Html.fromHtml(mnMessage.trim()));
            personalizedDescription.setText(Html.fromHtml(edMessage.trim()));
        }
    }

    /**
     * Loads the background into brandedLayout and the foreground image into brandImage with Glide.
     * It runs from applyConfig and again when the scale spring ends, and that second run replaces
     * the snapshot bitmap placed in brandImage.
     */
    private void loadBackgroundAndImage() {
        String imageUrl = config.optString("image");
        String bgImageUrl = config.optString("bgImage");

        // Both URLs are required; if either is missing, the screen closes.
        if(!CAUtility.isValidString(imageUrl) || !CAUtility.isValidString(bgImageUrl)) {
            finish();
            return;
        }

        if (CAUtility.isValidString(bgImageUrl)) {
            // No Glide request is started for an activity that is already destroyed.
            if (CAUtility.isActivityDestroyed(this))
                return;

            Glide.with(BrandedAdsActivity.this)
                    .asDrawable()
                    .load(bgImageUrl)
                    .into(new SimpleTarget<Drawable>() {
                              @Override
                              public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                  if (resource != null) {
                                      // setBackground exists from API 16; older versions use
                                      // setBackgroundDrawable.
                                      if (Build.VERSION.SDK_INT >= 16) {
                                          brandedLayout.setBackground(resource);
                                      } else {
                                          brandedLayout.setBackgroundDrawable(resource);
                                      }
                                  }
                              }
                          }
                    );
        }

        if (CAUtility.isValidString(imageUrl)) {
            if (CAUtility.isActivityDestroyed(this))
                return;

            Glide.with(BrandedAdsActivity.this).load(imageUrl).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                    //Remove any rotation
                    if (rotation != -1) {
                        brandImage.setRotation(0);
                    }
                    // This is the other half of the start-up gate, paired with layoutPadded.
                    imageLoaded = true;

                    if(layoutPadded) {
                        showInitialMessage();
                    }

                    // Returning false lets Glide put the drawable into brandImage itself.
                    return false;
                }

                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // On failure imageLoaded stays false, so showInitialMessage is not called from
                    // either side.
                    return false;
                }
            }).into(brandImage);
        }
    }

    /**
     * Rebuilds all text derived from the current relation: the seven title views, the message
     * spinner entries and the two position-keyed maps. It then shows message 0.
     */
    private void populateMessages() {
        if (currentMessages == null) {
            return;
        }

        String relation = this.relation;
        dataReady = true;

        // Each title has its <name> placeholder replaced with the relation before being parsed as
        // HTML.
        setHtmlText(title1View, title1Text, relation);
        setHtmlText(title2View, title2Text, relation);
        setHtmlText(title3View, title3Text, relation);
        setHtmlText(title4View, title4Text, relation);
        setHtmlText(title5View, title5Text, relation);
        setHtmlText(title6View, title6Text, relation);
        setHtmlText(title7View, title7Text, relation);

        // The collections are reused and cleared, so repeated calls from each relation change or
        // edit-text keystroke never keep stale entries.
        if (messageList == null) {
            messageList = new ArrayList<>();
        } else {
            messageList.clear();
        }

        if (englishMessages == null) {
            englishMessages = new HashMap<>();
        } else {
            englishMessages.clear();
        }
        if (mainMessages == null) {
            mainMessages = new HashMap<>();
        } else {
            mainMessages.clear();
        }

        for (int i = 0; i < currentMessages.length(); i++) {
            JSONObject messageObj = currentMessages.optJSONObject(i);
            String message1 = messageObj.optString("msg1");
            String message2 = messageObj.optString("msg2");
            String engMessage2 = messageObj.optString("msg2_eng");

            // Only msg1 gets the name substituted; msg2 and msg2_eng are used as they stand.
            message1 = message1.replaceAll("<name>", relation);
            StringBuffer message = new StringBuffer();
            // Spinner entry example: msg1 'Dear <name>', relation 'Mom', an empty msg2 and
            // msg2_eng 'Love you' give a newline, then 'Dear Mom', a newline and 'Love you'; the
            // adapter's trim removes the leading newline. When both msg2 and msg2_eng are present,
            // msg1 appears twice.
            if (CAUtility.isValidString(message2)) {
                message.append(message1);
                message.append("\n");
                message.append(message2);
            }
            if (CAUtility.isValidString(engMessage2)) {
                message.append("\n");
                message.append(message1);
                message.append("\n");
                message.append(engMessage2);
            }

            messageList.add(message.toString());
            // The text on the image keeps msg1 and msg2_eng apart from the combined spinner text,
            // indexed by position i.
            englishMessages.put(i, engMessage2);
            mainMessages.put(i, message1);
        }

        // Shows the first message straight away, matching the spinner's position 0.
        if (CAUtility.containsEnglishChars(mainMessages.get(0))) {
            personalizedTitle.setTypeface(boldTypeface, Typeface.BOLD);
        } else {
            personalizedTitle.setTypeface(regularTypeface);
        }
        if (CAUtility.containsEnglishChars(englishMessages.get(0))) {
            personalizedDescription.setTypeface(boldTypeface, Typeface.BOLD);
        } else {
            personalizedDescription.setTypeface(regularTypeface);
        }
        personalizedTitle.setText(Html.fromHtml(mainMessages.get(0)));
        personalizedDescription.setText(Html.fromHtml(englishMessages.get(0)));

        // A new adapter is set on every call, and the selection goes back to the first message.
        ArrayAdapter adapter = new CustomAdapter(BrandedAdsActivity.this, R.layout.spinner_item_ad, R.id.title, messageList);
        adapter.setDropDownViewResource(R.layout.spinner_drop_down_item);
        messageSpinner.setAdapter(adapter);
        messageSpinner.setSelection(0);
    }

    /**
     * Reads the display texts and settings from config and fills the header, the title views and
     * the relation options. Keys missing from config become empty strings through optString,
     * except where an explicit default is given.
     */
    private void applyConfig() {
        dataReady = true;
        options = new ArrayList<>();
        String headerTitle = config.optString("headerTitle");
        String headerSubTitle = config.optString("headerSubTitle");
        String initialTitle = config.optString("initialTitle");
        String personalTitle = config.optString("personalizedDescription");
        title1Text = config.optString("title1");
        title2Text = config.optString("title2");
        title3Text = config.optString("title3");
        title4Text = config.optString("title4");
        title5Text = config.optString("title5");
        title6Text = config.optString("title6");
        title7Text = config.optString("title7");

        // limit defaults to 10 and coins to 100 when absent.
        limit = config.optInt("limit", 10);
        shareMessage = config.optString("shareMessage", shareMessage);
        editMessage = config.optString("editMessage", "Edit the message on the can");
        SpannableString content = new SpannableString(editMessage);
        // Underlines the whole edit-link text; the span covers its full length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        editMsgView.setText(content);

        editEnabledText = config.optString("isEditEnabled", "false");
        coins = config.optInt("coins", 100);

        String userName = Preferences.get(getApplicationContext(), "USER_FIRSTNAME", "Hi");
        headerTitleView.setText(Html.fromHtml(headerTitle.trim()));
        headerSubTitleView.setText(Html.fromHtml(headerSubTitle.trim()));
        initialTitleView.setText(Html.fromHtml(initialTitle.trim()));


        title1View.setText(Html.fromHtml(title1Text.trim()));
        title2View.setText(Html.fromHtml(title2Text.trim()));
        title3View.setText(Html.fromHtml(title3Text.trim()));
        title4View.setText(Html.fromHtml(title4Text.trim()));
        title5View.setText(Html.fromHtml(title5Text.trim()));
        title6View.setText(Html.fromHtml(title6Text.trim()));
        title7View.setText(Html.fromHtml(title7Text.trim()));

        // The order of the options array sets the order of the relation spinner, and its first
        // entry is the one showInitialMessage uses.
        JSONArray options = config.optJSONArray("options");
        for (int i = 0; i < options.length(); i++) {
            String option = options.optString(i);
            this.options.add(option);
        }

        // Starts the asynchronous loads, whose results feed the start-up gate.
        loadBackgroundAndImage();
    }

    /**
     * Spinner adapter whose rows show the trimmed item text and a divider that is hidden only on
     * the last row.
     */
    public class CustomAdapter extends ArrayAdapter<String> {

        private LayoutInflater inflater;

        public CustomAdapter(Activity context, int resource, int textViewResourceId,
                             List<String> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return createItemView(cnvtView, position);
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt) {
            return createItemView(cnvtView, pos);
        }

        /**
         * Shared by getView and getDropDownView, so both the closed spinner and the drop-down are
         * built from the spinner_item_ad layout; a recycled view reuses its ViewHolder from the
         * tag.
         */
        private View createItemView(View convertView, int position) {
            final String item = getItem(position);
            View view;
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                inflater = (LayoutInflater) getContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.spinner_item_ad, null, false);
                viewHolder.textView = (TextView) view.findViewById(R.id.title);
                viewHolder.divider = view.findViewById(R.id.divider);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }

            // Divider visibility is set on every bind because a recycled row may come from any
            // position; with 3 items, only position 2 hides it.
            if (position == getCount() - 1) {
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
            // Trimming drops the leading newline that populateMessages adds when msg2 is empty.
            viewHolder.textView.setText(item.trim());

            return view;
        }

        private class ViewHolder {
            private TextView textView;
            private View divider;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * One listener handles every clickable view, telling them apart by identity; the keyboard is
     * hidden first on any click.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideKeyboard();
            if (view == editMsgView) {
                try {
                    CAUtility.event(getApplicationContext(), "CokeLessonCanEdit", null);
                    CAAnalyticsUtility.sendEvent("CokeCampaign", "CokeLessonCanEdit", "CokeLessonCanEdit");
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

                // Editing mode shows the title views and the relation and message spinners, resets
                // all spinners to their first entries, and hides the initial title and the edit
                // link.
                editing = true;

                title1View.setVisibility(View.VISIBLE);
                title2View.setVisibility(View.VISIBLE);
                title5View.setVisibility(View.VISIBLE);
                title6View.setVisibility(View.VISIBLE);
                title7View.setVisibility(View.VISIBLE);

                relationSpinner.setVisibility(View.VISIBLE);
                messageSpinner.setVisibility(View.VISIBLE);
                relationSpinner.setSelection(0);
                optionSpinner.setSelection(0);
                messageSpinner.setSelection(0);
                initialTitleView.setVisibility(View.GONE);
                editMsgView.setVisibility(View.GONE);
            } else if (view == cancelButton || view == fullImageBack) {
                onBackPressed();
            } else if (view == brandShareButton) {
                // With dataReady set, the layout is captured and saved first so the share carries
                // the current text; otherwise the share uses whatever file and bitmap already
                // exist.
                if (dataReady) {
                    editMsgView.setVisibility(View.GONE);
                    displayFullImage(true, "all");
                } else {
                    shareWithTarget("all");
                }

            } else if (view == photoShare) {
                shareWithTarget("all");
            } else if (view == brandedImageLayout) {
                // Opens the full-image overlay with its header and share bar visible.
                fullImageLayout.setVisibility(View.VISIBLE);
                fullTopHeader.setVisibility(View.VISIBLE);
                shareContentLayout.setVisibility(View.VISIBLE);

                // With dataReady set, a fresh capture is shown without sharing; otherwise the
                // earlier brandBitmap is shown.
                if(dataReady) {
                    fullImageView.setImageBitmap(null);
                    editMsgView.setVisibility(View.GONE);
                    displayFullImage(false, "");
                } else {
                    fullImageView.setImageBitmap(brandBitmap);
                    fullImageView.resetZoom();
                    fullImageView.setMaxZoom(5);

                    fullImageView.setOnClickListener(clickListener);

                }
            } else if (view == closeEditText) {
                // Closing the edit box puts the option spinner back to optionIndex.
                editTextLayout.setVisibility(View.GONE);
                optionSpinner.setSelection(optionIndex);
            }else if (view == fullImageView) {
                // Tapping the zoomed image toggles the header and share bar. On hide, each view
                // becomes GONE only when its slide-out animation ends, so it stays visible while
                // sliding.
                if(fullTopHeader.getVisibility() == View.VISIBLE) {
                    Animation topOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_out_200ms);
                    Animation bottomOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_out_200ms);

                    topOut.setAnimationListener(new CAAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            super.onAnimationEnd(animation);

                            fullTopHeader.setVisibility(View.GONE);
                        }
                    });

                    bottomOut.setAnimationListener(new CAAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            super.onAnimationEnd(animation);

                            shareContentLayout.setVisibility(View.GONE);
                        }
                    });

                    shareContentLayout.startAnimation(bottomOut);
                    fullTopHeader.startAnimation(topOut);
                } else {
                    Animation topIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_in_200ms);
                    Animation bottomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_in_200ms);

                    // The views are made visible before the slide-in starts so the animation has
                    // something to draw.
                    shareContentLayout.setVisibility(View.VISIBLE);
                    fullTopHeader.setVisibility(View.VISIBLE);

                    shareContentLayout.startAnimation(bottomIn);
                    fullTopHeader.startAnimation(topIn);
                }
            } else if(view == whatsAppShare) {
                shareWithTarget("whatsapp");
            } else if(view == facebookShare) {
                shareWithTarget("facebook");
            } else if(view == progressBar) {
                //Consume
            }
        }
    };

    /**
     * Captures brandedLayout, which also rewrites the share PNG, and shows the result in the zoom
     * view with up to 5x zoom. When shareImage is true, it also shares to the given target.
     */
    private void displayFullImage(boolean shareImage, String target) {

        brandBitmap = captureBrandedLayout();
        fullImageView.setImageBitmap(brandBitmap);
        fullImageView.resetZoom();
        fullImageView.setMaxZoom(5);
        // The edit link is shown again only while not in editing mode.
        if (!editing) {
            editMsgView.setVisibility(View.VISIBLE);
        }
        fullImageView.setOnClickListener(clickListener);

        if(shareImage) {
            shareWithTarget(target);
        }
    }

    /**
     * Substitutes every <name> in the text with relation, then trims the result and parses it as
     * HTML.
     */
    private void setHtmlText(TextView textView, String text, String relation) {
        text = text.replaceAll("<name>", relation);
        textView.setText(Html.fromHtml(text.trim()));
    }

    private void hideKeyboard() {
        // Any failure is ignored; hiding the keyboard is best effort.
        try {
            editText.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Throwable T) {
        }
    }

    /**
     * Wires the three spinners to this activity and the clickable views to clickListener.
     * brandedImageLayout and fullImageView get clickListener later, once their content exists.
     */
    private void setupListeners() {
        relationSpinner.setOnItemSelectedListener(this);
        optionSpinner.setOnItemSelectedListener(this);
        messageSpinner.setOnItemSelectedListener(this);
        editMsgView.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        brandShareButton.setOnClickListener(clickListener);
        photoShare.setOnClickListener(clickListener);
        fullImageBack.setOnClickListener(clickListener);
        closeEditText.setOnClickListener(clickListener);
        whatsAppShare.setOnClickListener(clickListener);
        facebookShare.setOnClickListener(clickListener);
        progressBar.setOnClickListener(clickListener);

        // Each edit-text change rebuilds the messages for the current relation, which also resets
        // the message spinner to its first entry.
        editText.addTextChangedListener(new CATextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (currentMessages == null) {
                    return;
                }

                populateMessages();
            }
        });

        // Fits the title size after every text change and, on the first change only, starts the
        // entrance sequence.
        personalizedTitle.addTextChangedListener(new CATextWatcher() {
            @Override
            public void afterTextChanged(final Editable s) {
                super.afterTextChanged(s);

                // Scale the title text size to fit the available width
                int availableWidth = personalizedTitle.getWidth() - (personalizedTitle.getPaddingRight() +
                        personalizedTitle.getPaddingLeft());

                // Sizes are handled in dp: a 60 px text size at density 3 starts as 20 dp.
                float paintSize = pixelsToDp(personalizedTitle.getTextSize());
                // measure(0, 0) passes UNSPECIFIED specs, so getMeasuredWidth gives the width the
                // text wants rather than the width it was assigned.
                personalizedTitle.measure(0, 0);       //must call measure!
                int paintWidth = personalizedTitle.getMeasuredWidth(); //get width
                // Growing: step up 1 dp while the text is narrower than the space and the size is
                // at most 30, then step back one. From 20 dp, if 24 dp is the first size that
                // fills the width, 23 dp is kept.
                if (paintWidth < availableWidth) {
                    while (paintWidth < availableWidth && paintSize <= 30) {
                        paintSize++;
                        personalizedTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, paintSize);
                        personalizedTitle.measure(0, 0);
                        paintWidth = personalizedTitle.getMeasuredWidth();
                    }
                    paintSize--;
                } else {
                    // Shrinking: step down 1 dp while the text is too wide or above 30, but never
                    // below 16; from 16, one step to 15 is taken and the next pass raises it back
                    // to 16.
                    while ((paintWidth > availableWidth || paintSize > 30)) {
                        if(paintSize < 16) {
                            paintSize = 16;
                            break;
                        }
                        paintSize--;
                        personalizedTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, paintSize);
                        personalizedTitle.measure(0, 0);
                        paintWidth = personalizedTitle.getMeasuredWidth();

                    }
                }
                // Applies the final size, because each loop can end one step away from the last
                // size it set.
                personalizedTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, paintSize);

                if(!updatePending) {
                    return;
                }

                updatePending = false;

                // Posted so the snapshot is taken after the new text and size have been laid out.
                personalizedTitle.post(new Runnable() {
                    @Override
                    public void run() {
                        // Copies the composed text layout into brandImage, rotates it by -rotation
                        // when a rotation is configured, shrinks it to 75% so the scale spring can
                        // grow it, and hides the live text so only the snapshot shows during the
                        // animations.
                        Bitmap bitmap = CAUtility.getBitmap(brandedImageLayout);
                        brandImage.setImageBitmap(bitmap);

                        if (rotation != -1) {
                            brandImage.setRotation(-rotation);
                        }

                        brandImage.setScaleX(0.75f);
                        brandImage.setScaleY(0.75f);
                        personalizedTitle.setVisibility(View.INVISIBLE);
                        personalizedDescription.setVisibility(View.INVISIBLE);
                        brandedImageLayout.setVisibility(View.VISIBLE);

                        animateRootIn();
                    }
                });
            }
        });



    }



    /**
     * Writes bitmap as a PNG to filePath, replacing any existing file and creating parent folders.
     * It returns false for a null bitmap or on any error. The quality value 100 has no effect for
     * PNG, which is lossless.
     */
    private boolean saveBitmap(Bitmap bitmap, String filePath) {
        if(bitmap == null) {
            return false;
        }
        try {
            File file = new File(filePath);
            file.delete();
            file.getParentFile().mkdirs();

            FileOutputStream fos = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } finally {
                // Closing in finally releases the stream even when compress or flush throws.
                fos.close();
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }

        return false;
    }

    /**
     * Draws brandedLayout at its current size into a new ARGB_8888 bitmap and saves it to
     * shareImagePath. The layout must already have a nonzero size, because Bitmap.createBitmap
     * rejects zero dimensions; an 804 by 804 layout needs 804 * 804 * 4 = 2,585,616 bytes.
     */
    private Bitmap captureBrandedLayout() {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        Bitmap bitmap = Bitmap.createBitmap(brandedLayout.getWidth(),
                brandedLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Lays the view out again at its own size with a 0,0 origin before drawing it onto the
        // canvas.
        brandedLayout.layout(0, 0, brandedLayout.getWidth(), brandedLayout.getHeight());
        brandedLayout.draw(canvas);

        saveBitmap(bitmap, shareImagePath);

        return bitmap;
    }

    /**
     * Converts pixels to dp by dividing by density, e.g. 60 / 3 = 20.
     */
    private float pixelsToDp(float px) {
        return px / density;
    }

    /**
     * Sends the current title and description texts with the relation to the server on a new
     * thread. The texts are read first on the calling thread, since views must be read on the UI
     * thread.
     */
    private void saveSharingData() {
        final String nickName = personalizedTitle.getText().toString();
        final String message = personalizedDescription.getText().toString();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String helloCode = CAUtility.getUserHelloCode(getApplicationContext());
                    ArrayList<CAServerParameter> params = new ArrayList<>();
                    params.add(new CAServerParameter("user_properties", "true"));
                    params.add(new CAServerParameter("helloCode", helloCode));
                    params.add(new CAServerParameter("relation", relation));
                    params.add(new CAServerParameter("message", message));
                    params.add(new CAServerParameter("nickName", nickName));
                    params.add(new CAServerParameter("activity", "winningMoment"));

                    String responseString = CAServerInterface.callPHPActionSync(getApplicationContext(), "saveCokeSharingData", params);
                    JSONObject json = new JSONObject(responseString);
                    // The response is checked for success, but both outcomes end the thread with
                    // no further action.
                    if (json.has("success") && "success".equalsIgnoreCase(json.optString("success"))) {
                        return;
                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Each share records an analytics event with the message and relation, saves the sharing data,
     * sends to the chosen target and checks the coin reward. 'all' opens the system chooser,
     * 'whatsapp' goes through the link-share utility, and any other target goes to the Facebook
     * dialog.
     */
    private void shareWithTarget(String target) {
        //Capture the total number of shares of the branded image
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("message", personalizedDescription.getText().toString());
            params.put("relation", relation);

            CAUtility.event(getApplicationContext(), "CokeLessonCanShared", params);
            CAAnalyticsUtility.sendEvent("CokeCampaign", "CokeLessonCanShared", params.toString());
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        saveSharingData();

        // Read before sharing: when the share-count update returns false, the screen is left after
        // the share starts.
        boolean finishAfterShare = !CAUtility.cokeShareCountUpdate(this);
        if("all".equalsIgnoreCase(target)) {
            shareImageIntent(shareImagePath);
        } else if("whatsapp".equalsIgnoreCase(target)) {
            if (CALinkShareUtility.onShareViaWhatsappClicked(this, shareMessage, null, shareImagePath)) {
                CAUtility.sendSharedEvent(getApplicationContext(), "whatsApp", "coke", "coke");
            }
        } else { //Facebook
            shareOnFacebook(brandBitmap);
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int maxSharePrefs = Preferences.get(getApplicationContext(), "COKE_MAX_SHARE", 0);
                int maxShareAppPrefs = Preferences.get(getApplicationContext(), "COKE_MAX_SHARE_APP", 0);
                int dailyMaxSharePrefs = Preferences.get(getApplicationContext(), "COKE_DAILY_MAX_SHARE", 0);
                int dailyMaxShareAppPrefs = Preferences.get(getApplicationContext(), "COKE_DAILY_MAX_SHARE_APP", 0);

                // Coins are awarded only while both app counters are at or below their stored
                // limits. All four default to 0, so 0 <= 0 passes. With a limit of 5 and a count
                // of 3, plus a daily limit of 1 and a daily count of 1, the award goes ahead; a
                // daily count of 2 would stop it.
                if (maxShareAppPrefs <= maxSharePrefs && dailyMaxShareAppPrefs <= dailyMaxSharePrefs) {
                    DatabaseInterface dbInterface = new DatabaseInterface(BrandedAdsActivity.this);
                    // The earning record is tagged with the current date, an underscore and the
                    // daily share counter, which defaults to 1.
                    dbInterface.updateUserCoins(UserEarning.getUserId(getApplicationContext()), UserEarning.EarnedVia.COKE_SHARE, -9999, coins, CAUtility.getDate(System.currentTimeMillis()) + "_" + Preferences.get(BrandedAdsActivity.this, "COKE_DAILY_MAX_SHARE_APP", 1));

                    // The toast has to be shown on the UI thread, so it is posted back from the
                    // worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String text = getString(R.string.coke_share_msg);
                            CAUtility.showToast(String.format(Locale.US, text, coins));
                        }
                    });
                }
            }
        });
        thread.start();

        // onBackPressed first closes the full-image overlay if it is open, so from there this call
        // hides the overlay instead of finishing.
        if(finishAfterShare) {
            onBackPressed();
        }
    }

    /**
     * Builds an ACTION_SEND intent carrying the saved PNG as a FileProvider content URI, with the
     * package name as the authority, and the share text, then shows the system chooser.
     */
    private void shareImageIntent(String filePath) {
        CAUtility.sendSharedEvent(getApplicationContext(), "All", "coke", "coke");
        String title = getString(R.string.invite_mail_email_chooser);
        Intent email = new Intent(Intent.ACTION_SEND);
        if (CAUtility.isValidString(filePath)) {
            email.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), getPackageName(), new File(filePath)));
            // The image MIME type is set only when a file path is present; otherwise only the text
            // is sent.
            email.setType("image/*");
        }

        email.putExtra(Intent.EXTRA_TEXT, shareMessage);

        try {
            startActivity(Intent.createChooser(email, title));
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } catch (ActivityNotFoundException ex) {
            // No app can handle the share, so do nothing.
        }
    }

    /**
     * Shares the bitmap through the Facebook ShareDialog; any exception is caught and printed only
     * in debug mode.
     */
    public void shareOnFacebook(Bitmap photo) {
        try {
            ShareDialog shareDialog = new ShareDialog(this);
            SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(photo).build();

            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(sharePhoto)
                    .build();

            shareDialog.show(content);
            CAUtility.sendSharedEvent(this, "facebook", "coke", "coke");
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the first message of the first option once, as plain text rather than HTML. Setting
     * the title text triggers the title watcher and so starts the entrance sequence.
     */
    private void showInitialMessage() {
        if(defaultTextShown) {
            return;
        }
        // Looks up the message array by the option name, the same keying onItemSelected uses.
        String optionsString = config.optJSONArray("options").optString(0);
        JSONArray messagesJS = config.optJSONArray(optionsString);
        JSONObject message = messagesJS.optJSONObject(0);

        String engMsg = message.optString("msg2_eng");
        String mnMessage = message.optString("msg1");

        if (CAUtility.containsEnglishChars(mnMessage)) {
            personalizedTitle.setTypeface(boldTypeface, Typeface.BOLD);
        } else {
            personalizedTitle.setTypeface(regularTypeface);
        }
        if (CAUtility.containsEnglishChars(engMsg)) {
            personalizedDescription.setTypeface(boldTypeface, Typeface.BOLD);
        } else {
            personalizedDescription.setTypeface(regularTypeface);
        }

        personalizedTitle.setText(mnMessage.trim());
        personalizedDescription.setText(engMsg);

        defaultTextShown = true;
    }

    /**
     * Springs brandImage's scale from its current value, 0.75 after the snapshot, back to 1 with
     * low stiffness and low bounce. Only the X spring has an end listener, which finishes start-up
     * by reloading the real images, enabling taps on the image layout and showing the live text
     * again.
     */
    private void animateBrandImage() {
        SpringAnimation animationLeft = new SpringAnimation(brandImage, DynamicAnimation.SCALE_X, 1);
        SpringAnimation animationTop = new SpringAnimation(brandImage, DynamicAnimation.SCALE_Y, 1);

        animationLeft.getSpring().setStiffness(50);
        animationLeft.getSpring().setDampingRatio(SpringForce.DAMPING_RATIO_LOW_BOUNCY);

        animationTop.getSpring().setStiffness(50);
        animationTop.getSpring().setDampingRatio(SpringForce.DAMPING_RATIO_LOW_BOUNCY);

        animationLeft.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                loadBackgroundAndImage();

                brandedImageLayout.setOnClickListener(clickListener);
                personalizedTitle.setVisibility(View.VISIBLE);
                personalizedDescription.setVisibility(View.VISIBLE);
            }
        });
        animationLeft.start();
        animationTop.start();
    }

    /**
     * Makes the root visible and springs its vertical translation from its measured height to 0,
     * so it slides up from one full height below its place; the scale animation starts when this
     * ends.
     */
    private void animateRootIn() {
        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rootView);
        rootLayout.setVisibility(View.VISIBLE);

        int startYFrom = rootLayout.getMeasuredHeight();

        SpringAnimation animationTop = new SpringAnimation(rootLayout, DynamicAnimation.TRANSLATION_Y, 0);

        animationTop.getSpring().setStiffness(200);
        animationTop.getSpring().setDampingRatio(SpringForce.DAMPING_RATIO_LOW_BOUNCY);
        animationTop.setStartValue(startYFrom);

        animationTop.start();

        // Adding the end listener after start still works, because the spring runs on later
        // animation frames.
        animationTop.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                animateBrandImage();
            }
        });
    }
}
