/*
 * Runs one helpline conversation screen. The launch intent's extras choose the category, header
 * colour and mode (full screen, or a dialog-like sheet with a tappable top margin), and one or two
 * chat fragments are shown in a ViewPager under a sliding tab bar. Around the pager it runs a
 * copy/share bar for text picked through a message's context menu, a full-screen image viewer,
 * Facebook like, login and share controls, a banner ad, and the sender's avatar or icon. The
 * viewer is filled by FullImageTask and FullImageDisplay through the static getters below. The
 * static currentChatWindow is set in onResume and cleared in onDestroy, and click listeners and
 * sounds are rebuilt on every onResume, so the views they touch must be found in onCreate first.
 * Launches from a notification (an Id extra above zero) log analytics, record a session, prepare
 * an interstitial in onCreate and show it in finish().
 */
package com.SyleNex.chat.support;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Transition;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Display;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.SyleNex.admobs.AdsSingletonClass;
import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.chat.general.CAChatGeneral;
import com.SyleNex.chat.premium.CAChatPremium;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CASoundPlayer;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.VersionFetchService;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.views.CAZoomImageView;
import com.SyleNex.common.views.SlidingTabLayout;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.HelplineCategory;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tagmanager.remoteConfig;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.user.profile.UserPublicProfile;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

/**
 * The fragments array, category and selectedText are shared between this activity,
 * ChatPagerAdapter and the listener code. fragments must have its final length before the adapter
 * is built, because the adapter sizes its cache once from it.
 */
public class CAChatWithSupport extends CAFragmentActivity {
    /**
     * Pager index to open first. onCreate falls back to 0 when the extra is absent.
     */
    public static final String EXTRA_FRAGMENT = "EXTRA_FRAGMENT";
    /**
     * Extra carrying the simple class name of the launching screen. onCreate compares it with
     * NewMainActivity's simple name.
     */
    public static final String EXTRA_SOURCE = "EXTRA_SOURCE";
    /**
     * Points to the resumed instance from onResume until onDestroy. Nothing clears it in onPause
     * or onStop, so it can refer to a stopped activity.
     */
    public static CAChatWithSupport currentChatWindow;
    /**
     * Tab labels indexed by pager position, read by getPageTitle. Position 0 matches the general
     * fragment and 1 the premium one, in the same order as the fragments array.
     */
    public CharSequence[] pageTitles = new CharSequence[]{"GENERAL", "SUPERFAST"};
    public ImageView settingIcon, refreshIcon;
    public ImageView senderImage;
    public RelativeLayout senderImageLayout;
    public View topMargin;
    public Map<String, Object> analyticsParams;
    public RelativeLayout backIcon;
    /**
     * Stays "regular" when no category extra is given. Many branches compare it case-insensitively
     * with regular, thematic, question_choose_4 and premium_course to choose the header, tabs,
     * title click and refresh button.
     */
    public String categoryName = "regular";
    public int initialMode = 1;
    public String categoryTitle = "Helpline : Ask teachers";
    public String senderImageUrl;
    public HelplineCategory category;
    public ChatPagerAdapter pagerAdapter;
    public String messageId = "", searchText = "";
    public ViewPager pager;
    /**
     * onCreate replaces this array with a one- or two-element array before the adapter is created.
     */
    public CAChatFragment[] fragments = {new CAChatGeneral(), new CAChatPremium()};
    public SlidingTabLayout tabBar;
    /**
     * False after onResume and true after onStop, so it shows whether the screen is currently in
     * the background.
     */
    public boolean isStopped;
    //Sounds
    public CASoundPlayer soundPlayer;
    /**
     * Maps sound names to the ids returned by soundPlayer.load. initSounds fills it, and
     * playQuestionSendSound reads chat_send_sound from it.
     */
    public Bundle soundIds;
    /**
     * Drawable used behind the sender icon, chosen from the circleColor extra. It stays 0 for any
     * colour name not listed in onCreate, and setBackgroundResource(0) then leaves the icon layout
     * with no background.
     */
    public int circleBackgroundRes;
    //Copy/Share Text Action Panel
    public RelativeLayout textSelectActionLayout;
    public Button shareButton, copyButton, doneButton;
    /**
     * Keeps checkForPermissions from issuing a second microphone request while one is pending.
     * onRequestPermissionsResult clears it.
     */
    public boolean permissionRequested;
    /**
     * Text of the message whose context menu was opened last. The copy and share buttons act on
     * it, and resetCopiedTexts empties it.
     */
    public CharSequence selectedText = "";
    //Full Image
    public RelativeLayout fullImageLayout, shareContentLayout, fullTopHeader;

    public CAZoomImageView fullImageView;
    public ImageView fullImageBack, photoShare, whatsAppShare, facebookShare;
    /**
     * Set by finishAfterTransition. The enter-transition listener animates the title only while
     * this is false, and the return-transition listener only once it is true.
     */
    public boolean transitionFinished;
    // Facebook Like Button
    public LikeView facebookLikeView;
    public LinearLayout loginPromptLayout;
    public RelativeLayout likeLayout;

    /**
     * Stays null if getInstance throws in onCreate. The notification-click logging checks for null
     * before using it.
     */
    public FirebaseAnalytics firebaseAnalytics;

    /**
     * Id extra from the launch intent, 0 when absent. A value above zero marks a notification
     * launch: it turns on the session record and click analytics, and the interstitial that is
     * prepared in onCreate and shown in finish().
     */
    public Long notificationId;

    //Facebook
    public CallbackManager callbackManager;

    /**
     * Static accessors and wrappers used by the full image helper classes.
     */
    public static CAChatWithSupport getCurrentChatWindow() {
        // Null before the first onResume and again after onDestroy, so callers must check it.
        return currentChatWindow;
    }

    /**
     * These getters hand view fields to FullImageDisplay and its listeners. Each returns null
     * until onCreate has found the view. The like views are found only in setupLikeView, which
     * runs only on API 15 and above.
     */
    public static LikeView getFacebookLikeView(CAChatWithSupport activity) {
        return activity.facebookLikeView;
    }

    public static RelativeLayout getLikeLayout(CAChatWithSupport activity) {
        return activity.likeLayout;
    }

    public static ImageView getFacebookShare(CAChatWithSupport activity) {
        return activity.facebookShare;
    }

    public static CAZoomImageView getFullImageView(CAChatWithSupport activity) {
        return activity.fullImageView;
    }

    public static RelativeLayout getShareContentLayout(CAChatWithSupport activity) {
        return activity.shareContentLayout;
    }

    public static RelativeLayout getFullTopHeader(CAChatWithSupport activity) {
        return activity.fullTopHeader;
    }

    /**
     * Lets ShareClickListener reach the instance method sendShareIntent through the activity it
     * holds.
     */
    public static void shareMessage(CAChatWithSupport activity, String imagePath, String shareText, CAChatMessage message) {
        activity.sendShareIntent(imagePath, shareText, message);
    }

    public static ImageView getPhotoShare(CAChatWithSupport activity) {
        return activity.photoShare;
    }

    public static ImageView getWhatsAppShare(CAChatWithSupport activity) {
        return activity.whatsAppShare;
    }

    public static RelativeLayout getFullImageLayout(CAChatWithSupport activity) {
        return activity.fullImageLayout;
    }

    /**
     * Called by FullImageDisplay before the image is shown. resetSystemUi undoes it when the
     * viewer closes.
     */
    public static void triggerImmersiveMode(CAChatWithSupport activity) {
        activity.setImmersiveUi();
    }

    /**
     * Chooses between two kinds of content: a link share of shareUrl with the learn_text quote, or
     * a photo share of the bitmap. Both paths send the same facebook shared event after the dialog
     * is shown.
     */
    public static void shareOnFacebook(Activity activity, String shareUrl, CAChatMessage message, Bitmap bitmap) {
        ShareDialog shareDialog = new ShareDialog(activity);

        // The check is against the literal package name com.facebook.katana. A missing package
        // throws NameNotFoundException, which isPackageInstalled turns into false.
        boolean isFacebookAppInstalled = isPackageInstalled("com.facebook.katana", activity.getPackageManager());
        // A message with an articleId always shares shareUrl as a link, even when the app is
        // installed. Photo content is used only for messages without an articleId while the
        // package is present.
        if (CAUtility.isValidString(message.articleId) || !isFacebookAppInstalled) {
            ShareLinkContent content = null;
            String shareQuote = activity.getString(R.string.learn_text);
            content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(shareUrl))
                    .setQuote(shareQuote)
                    .build();
            shareDialog.show(content);
            CAUtility.sendSharedEvent(activity, "facebook", message.getMessageId(), message.categoryName);
        } else {
            // The image path is built as filesDir/Media/<messageId>.png, the same path
            // WhatsAppShareClickListener uses.
            String imagePath = activity.getFilesDir() + "/Media/" + message.getMessageId() + ".png";
            // When no bitmap is passed, the file is decoded again, scaled to the display's pixel
            // width and height, the same way FullImageTask decodes it.
            if (bitmap == null) {
                Display display = activity.getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);

                bitmap = CAUtility.getRequiredBitmap(imagePath, outMetrics.widthPixels, outMetrics.heightPixels);
            }
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(bitmap)
                    .build();
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();
            shareDialog.show(content);
            CAUtility.sendSharedEvent(activity, "facebook", message.getMessageId(), message.categoryName);
        }
    }

    /**
     * Returns true when getPackageInfo succeeds. Only NameNotFoundException is mapped to false;
     * any other exception propagates.
     */
    public static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * super.finish runs first. Then, for notification launches only, this shows the interstitial
     * that onCreate prepared. Day-zero users take priority over week-zero users, and everyone else
     * gets the chat-exit unit. Exceptions from the ad calls are caught and printed only in debug
     * mode.
     */
    @Override
    public void finish() {
        Log.d("AdsProblemHelpline", "1");
        super.finish();
        try {
            // The unit names here must match the ones passed to initializeAd in onCreate. For
            // example, a day-zero user's day0_unit_helpline was loaded there and is shown here.
            if (notificationId > 0) {
                boolean isDay0User = CAUtility.isADayZeroUser(getApplicationContext());
                boolean isWeek0User = CAUtility.isAWeekZeroUser(getApplicationContext());
                if (isDay0User)
                    AdsSingletonClass.showAD(getApplicationContext(), "day0_unit_helpline");
                else if (isWeek0User)
                    AdsSingletonClass.showAD(getApplicationContext(), "week0_unit_helpline");
                else
                    AdsSingletonClass.showAD(getApplicationContext(), "interstitial_chat_exit_high");
            }
            Log.d("AdsProblemHelpline", "4");

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    @Override
    public void finishAfterTransition() {
        // Marks the activity as leaving, which switches the shared-element listeners from the grow
        // animation to the shrink animation.
        super.finishAfterTransition();
        transitionFinished = true;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The callback manager is created only on API 15 and above in setupFacebookCallback, so
        // the same version check guards its use. The Facebook login result comes back through this
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back closes one layer at a time. It first closes the full image viewer (restoring the system
     * bars), then the text-selection bar (clearing all selections), and only then the activity,
     * with a side slide or, in dialog mode, a bottom slide.
     */
    @Override
    public void onBackPressed() {
        Log.d("AdsProblemHelpline", "5");
        if (fullImageLayout.getVisibility() == View.VISIBLE) {
            resetSystemUi();
            fullImageLayout.setVisibility(View.GONE);
        } else if (textSelectActionLayout.getVisibility() == View.VISIBLE) {
            Log.d("AdsProblemHelpline", "6");
            hideSelectActionBar();
            resetCopiedTexts();
        } else {
            Log.d("AdsProblemHelpline", "7");
            // Any exception from the default back handling is caught, so the exit transition below
            // is still set.
            try {
                super.onBackPressed();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
            if (!asDialog)
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            else
                overridePendingTransition(0, R.anim.bottom_out_200ms);
        }
        Log.d("AdsProblemHelpline", "8");
    }

    /**
     * True when the asDialog extra is set. In that mode the screen keeps its launch theme, shows a
     * close icon and a tappable top margin, skips the status-bar colouring and the banner ad, and
     * leaves with a bottom slide.
     */
    public boolean asDialog;

    /**
     * The order of steps matters. The theme must be set before setContentView, header views must
     * be found before the category decides their visibility, the fragments array must be final
     * before ChatPagerAdapter is built, and setupLikeView must run before updateLoginButtons.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The full-screen theme is applied only when extras exist and asDialog is false.
            // setTheme has to come before setContentView to affect the inflated layout.
            asDialog = extras.getBoolean("asDialog", false);
            if (!asDialog)
                setTheme(R.style.SyleNex_Theme_Activity);
        }
        setContentView(R.layout.activity_chat_support);

        settingIcon = findViewById(R.id.settingIcon);
        refreshIcon = findViewById(R.id.refreshIcon);
        backIcon = findViewById(R.id.backIcon);
        senderImageLayout = findViewById(R.id.senderImageLayout);
        senderImage = findViewById(R.id.senderImage);
        topMargin = findViewById(R.id.topMargin);
        String notificationMode = "online";
        String notificationType = "";
        boolean isNewCategory = false;
        if (extras != null) {
            if (extras.containsKey("notificationMode")) {
                notificationMode = extras.getString("notificationMode");
            }
            if (extras.containsKey("notificationType")) {
                notificationType = extras.getString("notificationType");
            }
            category = extras.getParcelable("category");
            if (asDialog) {
                ((ImageView) backIcon.getChildAt(0)).setImageResource(R.drawable.ic_clear_white_24dp);
                // In dialog mode the top margin is 20% of screen height, e.g. (int) (0.2 * 1920) =
                // 384 px on a 1920 px tall display. Tapping it behaves like back.
                double heightPixels = getResources().getDisplayMetrics().heightPixels;
                topMargin.getLayoutParams().height = (int) (0.2 * heightPixels);
                topMargin.setVisibility(View.VISIBLE);
                topMargin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

            }
            // Fields from the passed category replace the defaults, and unreadCount is zeroed on
            // this object.
            if (category != null) {
                categoryName = category.categoryName;
                categoryTitle = category.categoryTitle;
                senderImageUrl = category.senderImage;
                messageId = category.messageId;
                searchText = category.searchText;
                category.unreadCount = 0;
            }
            // Without a circleColor extra, the category is looked up in storage by name and the
            // saved email ("unknown" if none). A miss marks the chat as new, which later hides the
            // settings icon. A hit replaces the passed category with the stored one.
            if (!extras.containsKey("circleColor")) {
                String userEmail = Preferences.get(this, "USER_EMAIL", "unknown");
                HelplineCategory savedCategory = HelplineCategory.getCategory(categoryName, userEmail);
                if (savedCategory == null) {
                    isNewCategory = true;
                } else {
                    category = savedCategory;
                    category.unreadCount = 0;
                }
            }
            // The colour name is resolved to a color resource by name, with ca_green as the
            // default. A name with no such resource yields 0, and all header and status-bar
            // colouring is then skipped.
            String colorName = extras.getString("circleColor", "ca_green");
            int colorId = getResources().getIdentifier(colorName, "color", getPackageName());
            if (colorId > 0) {
                View view = findViewById(R.id.topHeader);
                view.setBackgroundResource(colorId);
                findViewById(R.id.adLayout).setBackgroundResource(R.color.black);
                try {

                    // Maps the header colour to a darker circle drawable for the sender icon.
                    // Names other than these four leave circleBackgroundRes at 0.
                    if ("ca_red".equalsIgnoreCase(colorName)) {
                        circleBackgroundRes = R.drawable.circle_red_darker_20;
                    } else if ("ca_green".equalsIgnoreCase(colorName)) {
                        circleBackgroundRes = R.drawable.circle_green_darker_20;
                    } else if ("ca_purple".equalsIgnoreCase(colorName)) {
                        circleBackgroundRes = R.drawable.circle_purple_darker_20;
                    } else if ("ca_light_blue".equalsIgnoreCase(colorName)) {
                        circleBackgroundRes = R.drawable.circle_light_blue_darker_20;
                    }

                    // Only full-screen mode on API 21 and above recolours the status bar. Dialog
                    // mode leaves the window as its theme set it.
                    if (Build.VERSION.SDK_INT >= 21 && (!asDialog)) {
                        Window window = getWindow();
                        // clear FLAG_TRANSLUCENT_STATUS flag:
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        // finally change the color
                        window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.black));

                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

            }
        }
        // Email and Id come from the launch intent. Id is 0 when absent, and both feed the
        // notification session record below.
        final String email = getIntent().getStringExtra("Email");
        String source = getIntent().getStringExtra(EXTRA_SOURCE);
        notificationId = getIntent().getLongExtra("Id", 0);
        // The timestamp is taken here on the UI thread, so the session records when the screen
        // opened, not when the background task runs.
        final Long timestamp = System.currentTimeMillis();
        final DatabaseInterface databaseInterface = new DatabaseInterface(getBaseContext());
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
        // For notification launches, the session is written off the UI thread, then the click is
        // logged to Firebase and to CAAnalyticsUtility. The label is mode:type, e.g. "online:"
        // when neither extra is given.
        if (notificationId > 0) {
            runInBackground(new Runnable() {
                @Override
                public void run() {
                    databaseInterface.addNotificationSession(notificationId, timestamp, email);
                }
            });

            try {
                if (firebaseAnalytics != null) {
                    Bundle params = new Bundle();
                    params.putString("notifId", String.valueOf(notificationId));
                    params.putString("notificationMode", notificationMode);
                    params.putString("notificationType", notificationType);

                    firebaseAnalytics.logEvent("HelplineNotificationClicked", params);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            CAAnalyticsUtility.sendEvent("Notification", "HelplineNotificationClicked", notificationMode + ":" + notificationType);
            // The funnel event is sent only for users flagged FRESH_INSTALLS_NEW_LANG_NEW. Its
            // value is "Yes," followed by the current epoch milliseconds, and a failure there does
            // not stop the analytics service from starting.
            if (Preferences.get(this, "FRESH_INSTALLS_NEW_LANG_NEW", false)) {
                String userId = UserEarning.getUserId(this);
                String value = "Yes" + "," + System.currentTimeMillis();
                try {
                    CAAnalyticsUtility.addFunnelEvents(this, userId, "HelplineNotificationClicked", value);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                CAAnalyticsUtility.startServiceForAnalyticsEvents(this);

            }
            CAUtility.appEventsLogger("NotificationClicked", null);
        }
        TextView titleTextView = findViewById(R.id.title);

        titleTextView.setText(categoryTitle);
        // The title opens the sender's profile only for person-like categories. Titles for
        // regular, question_choose_4, thematic and premium_course chats are not clickable.
        if (!"regular".equalsIgnoreCase(categoryName) && !"question_choose_4".equalsIgnoreCase(categoryName) && !"thematic".equalsIgnoreCase(categoryName) && !"premium_course".equalsIgnoreCase(categoryName)) {
            titleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUserProfile();
                }
            });
        }

        // Opening a premium_course chat sends the com.query.chat.head.refresh broadcast through
        // LocalBroadcastManager, so only receivers in this app get it.
        if ("premium_course".equalsIgnoreCase(categoryName)) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.query.chat.head.refresh"));
        }
        // On tablets the title is set to 20sp. The shared-element animations later set it to
        // between 16sp and 18sp while they run.
        if (CAUtility.isTablet(this)) {
            ((TextView) findViewById(R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }

        if (!NewMainActivity.class.getSimpleName().equals(source)) {
            ChooseHelplineType.class.getSimpleName().equals(source);
        }
        // System categories (regular, question_choose_4, thematic) show a drawable icon and the
        // refresh button. Other categories show a remote avatar, plus the options menu unless the
        // chat is new, of type other_friends, or premium_course.
        if ("regular".equalsIgnoreCase(categoryName) || "question_choose_4".equalsIgnoreCase(categoryName) || "thematic".equalsIgnoreCase(categoryName)) {
            loadSenderIcon();
            refreshIcon.setVisibility(View.VISIBLE);
        } else {
            loadSenderAvatar();
            if (!isNewCategory && !"other_friends".equalsIgnoreCase(category.messageType) && !"premium_course".equalsIgnoreCase(categoryName)) {
                settingIcon.setVisibility(View.VISIBLE);
            }
        }

        // The selection bar and full image viewer views are found here, before onResume's
        // setupClickListeners attaches listeners and before FullImageDisplay reads them through
        // the static getters.
        textSelectActionLayout = findViewById(R.id.textSelectActionLayout);
        shareButton = findViewById(R.id.shareButton);
        copyButton = findViewById(R.id.copyButton);
        doneButton = findViewById(R.id.doneButton);
        fullImageLayout = findViewById(R.id.fullImageLayout);
        fullImageView = findViewById(R.id.fullImageView);
        fullImageBack = findViewById(R.id.fullImageBack);
        photoShare = findViewById(R.id.photoShare);
        shareContentLayout = findViewById(R.id.shareContentLayout);
        fullTopHeader = findViewById(R.id.fullTopHeader);
        whatsAppShare = findViewById(R.id.whatsAppShare);
        facebookShare = findViewById(R.id.facebookShare);

        // IS_PREMIUM_HELPLINE_ENABLED is stored as a string, and any value other than "false"
        // turns the premium tab on. The default is "true" only for courseId 19 with organizationId
        // 0, so in every other case a missing value turns it off.
        Boolean isPremiumHelplineEnabled = true;
        if (Defaults.getInstance(this).courseId == 19) {
            if (Defaults.getInstance(getApplicationContext()).organizationId == 0) {
                isPremiumHelplineEnabled = !Preferences.get(getApplicationContext(), "IS_PREMIUM_HELPLINE_ENABLED", "true").equals("false");
            } else {
                isPremiumHelplineEnabled = !Preferences.get(getApplicationContext(), "IS_PREMIUM_HELPLINE_ENABLED", "false").equals("false");

            }
        } else {
            isPremiumHelplineEnabled = !Preferences.get(getApplicationContext(), "IS_PREMIUM_HELPLINE_ENABLED", "false").equals("false");

        }
        // The regular category with premium enabled gets two tabs, general and premium. Every
        // other case gets a single general fragment, and the tab bar is hidden further down.
        if ("regular".equalsIgnoreCase(categoryName) && isPremiumHelplineEnabled) {
            fragments = new CAChatFragment[2];
            fragments[0] = new CAChatGeneral();
            fragments[1] = new CAChatPremium();
        } else {
            fragments = new CAChatFragment[1];
            fragments[0] = new CAChatGeneral();
        }

        pager = (ViewPager) findViewById(R.id.pager);
        // The adapter must be built after fragments is final, because its constructor fixes
        // fragmentCache to fragments.length.
        pagerAdapter = new ChatPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_FRAGMENT, 0));

        tabBar = (SlidingTabLayout) findViewById(R.id.tab_bar);
        tabBar.setDistributeEvenly(true);
        // Every tab's indicator uses ca_yellow, whatever its position.
        tabBar.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return ContextCompat.getColor(CAChatWithSupport.this.getApplicationContext(), R.color.ca_yellow);
            }
        });
        tabBar.setViewPager(pager);
        // The adapter also listens for page changes, so it can call onVisible and onInvisible on
        // the fragments it has cached.
        tabBar.setOnPageChangeListener(pagerAdapter);
        if (fragments.length <= 1) {
            tabBar.setVisibility(View.GONE);
        }
        // Preloads the interstitial that finish() shows for notification launches. Unit selection
        // follows the same day-zero, then week-zero, then default order as finish().
        if (notificationId > 0) {

            boolean isDay0User = CAUtility.isADayZeroUser(getApplicationContext());
            boolean isWeek0User = CAUtility.isAWeekZeroUser(getApplicationContext());
            if (isDay0User)
                AdsSingletonClass.initializeAd(this, "day0_unit_helpline", "helpline", "");
            else if (isWeek0User)
                AdsSingletonClass.initializeAd(this, "week0_unit_helpline", "helpline", "");
            else
                AdsSingletonClass.initializeAd(this, "interstitial_chat_exit_high", "helpline", "");

        }
        // The block below builds analyticsParams from user attributes. These are: the current day
        // from DailyTask, the source language, the app version, the organization name (or "False"
        // with no organization), the country derived from the default time zone, the avatar, the
        // city ("NA" by default) and the time-zone offset. The hello code is added only when it is
        // not empty.
        String currentLang;
        Defaults defaults = Defaults.getInstance(this);
        currentLang = defaults.fromLanguage;
        DailyTask dailyTask = new DailyTask(this);
        int level = dailyTask.getCurrentDay();
        analyticsParams = new HashMap<String, Object>();
        String organizationName = "False";

        PackageManager packageManager = this.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        if (Defaults.getInstance(getApplicationContext()).organizationId != 0) {
            organizationName = Defaults.getInstance(getApplicationContext()).companyName;
        }
        int appVersionCode = Integer.valueOf(packageInfo.versionName);
        String avatarSource = "avataar_profile";
        // A ClassCastException while reading FROM_AVATARS keeps the avataar_profile default.
        try {
            avatarSource = Preferences.get(CAApplication.getApplication(), "FROM_AVATARS", "avataar_profile");
        } catch (ClassCastException classCastException) {
        }
        String city = Preferences.get(CAApplication.getApplication(), "LOCATION_CITY_SERVER", "NA");
        String timeZone = Preferences.get(CAApplication.getApplication(), "TIMEZONE_OFFSET", "");
        Log.d("TMNewParams", "Helpline Values are : " + avatarSource + " ; " + city + " ; " + timeZone);

        String userHelloCode = Preferences.get(getApplicationContext(), "USER_HELLO_CODE", "");
        if (!TextUtils.isEmpty(userHelloCode)) {
            analyticsParams.put("User_HelloCode", userHelloCode);
        }
        analyticsParams.put("User_Level", level);
        analyticsParams.put("User_Lang", currentLang);
        analyticsParams.put("User App Version", appVersionCode);
        analyticsParams.put("User_B2B", organizationName);
        analyticsParams.put("User_Country", CAUtility.getCountry(TimeZone.getDefault()));
        analyticsParams.put("User_Avatar", avatarSource);
        analyticsParams.put("User_City", city);
        analyticsParams.put("timezone", timeZone);
        Log.d("RemoteConfig", "called 1 ");
        new remoteConfig(CAChatWithSupport.this);

        //Facebook Like Button
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // Facebook like and login setup runs only on API 15 and above; below that the share
            // button is hidden. updateLoginButtons uses the views found by setupLikeView, so it
            // must run after it.
            setupLikeView();
            setupFacebookCallback();

            updateLoginButtons();
        } else {
            facebookShare.setVisibility(View.GONE);
        }
        CAUtility.setupEnterAnimation(this);
        // On Lollipop and above, the title is the shared element share_title. Its enter transition
        // grows the text from 16sp to 18sp and blends the colour from ca_blue to white over 300
        // ms, and the return transition does the reverse.
        if (CAUtility.isLollipop()) {
            titleTextView.setTransitionName("share_title");
            getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                    // This runs only while the activity is not leaving, so the enter effect does
                    // not play during an exit.
                    if (!transitionFinished) {
                        final TextView view = (TextView) findViewById(R.id.title);
                        final float start = 16f;
                        final float end = 18f;
                        ValueAnimator sizeAnimator = ValueAnimator.ofFloat(start, end);
                        sizeAnimator.setDuration(300);
                        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                // The size is interpolated linearly with the default
                                // interpolator's easing. Halfway through the 300 ms, the text is
                                // about 17sp.
                                float size = (Float) animation.getAnimatedValue();
                                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
                            }
                        });

                        // ofArgb blends the colour channel by channel and applies each step
                        // through the view's setTextColor.
                        ValueAnimator textAnimator = ObjectAnimator.ofArgb(view, "textColor", ContextCompat.getColor(CAChatWithSupport.this, R.color.ca_blue), ContextCompat.getColor(CAChatWithSupport.this, R.color.white));
                        textAnimator.setDuration(300);

                        sizeAnimator.start();
                        textAnimator.start();
                    }
                }

                @Override
                public void onTransitionEnd(Transition transition) {

                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            });
            getWindow().getSharedElementReturnTransition().addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                    // This runs only after finishAfterTransition has set the flag, which keeps it
                    // from firing on other return transitions.
                    if (transitionFinished) {
                        final TextView view = (TextView) findViewById(R.id.title);
                        ValueAnimator sizeAnimator = ValueAnimator.ofFloat(18f, 16f);
                        sizeAnimator.setDuration(300);
                        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float size = (Float) animation.getAnimatedValue();
                                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
                            }
                        });

                        ValueAnimator textAnimator = ObjectAnimator.ofArgb(view, "textColor", ContextCompat.getColor(CAChatWithSupport.this, R.color.white), ContextCompat.getColor(CAChatWithSupport.this, R.color.ca_blue));
                        textAnimator.setDuration(300);

                        sizeAnimator.start();
                        textAnimator.start();
                    }
                }

                @Override
                public void onTransitionEnd(Transition transition) {

                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            });
        }
        CAUtility.event(getApplicationContext(), "CAChatWithSupportView", null);

        // The banner is loaded only in full-screen mode. Dialog mode never fills adLayout.
        if (!asDialog)
            loadBannerAd();

        CAUtility.showDailyPopup(this);

        // The screen name maps regular to Helpline, thematic to Thematic and question_choose_4 to
        // Wod, and otherwise uses the category's own name. It is prefixed with CAChatWithSupport_,
        // e.g. CAChatWithSupport_Helpline. Any exception skips the event.
        try {
            String screenName = category.categoryName;
            if ("regular".equalsIgnoreCase(categoryName)) {
                screenName = "Helpline";
            } else if ("thematic".equalsIgnoreCase(categoryName)) {
                screenName = "Thematic";
            } else if ("question_choose_4".equalsIgnoreCase(categoryName)) {
                screenName = "Wod";
            }
            CAAnalyticsUtility.sendScreenName(this, "CAChatWithSupport_" + screenName);
        } catch (Exception e) {

            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent();
        // Asks VersionFetchService to fetch the config keys listed, comma-separated, in the key
        // extra.
        intent.putExtra("key", "INITIAL_JOB_ENABLED,PRO_SCREEN_TYPE,FREE_TRIAL,INITIAL_FREE_TRIAL,PRO_PLAN,INITIAL_TRIAL_SCREEN_TYPE,REDEEM_COUPON_SCREEN,TRANSLATION_SERVICE,CUSTOM_AVATAR_SCREEN,BOT_TRAIN_FEATURE,TESTIMONIAL_JSON,DEPRECATED_ACTIONS,PRO_BLOCK_SCREEN,facebook,interstitial,KEY_INTERSTITIAL_FREQUENCY,coins_mapping,enableSpeedGameHW,KEY_ENABLE_EARLY_PRO_PAYWALL,KEY_SHOULD_PUT_PRO_PAYWALL,KEY_UNITS_UNLOCK_AFTER_QUIZ,PAYMENT_CASH_ON_DELIVERY,KEY_AVATAR_ASSETS_VERSION,avatarassets,KEY_AVATAR_HW_ANIMATION,KEY_AVATAR_PROFILE_ANIMATION,PREF_VALUE_ARRAY,OFFER_PARAM_DATA,KEY_IS_PRO_TASK_SAMPLER_SPEEDGAME,SANGRIA_CAMPAIGN_INFO,LESSON_VIDEO,HOMEWORK_TILE_ADS_DATA,TRANSLITERATION_VERSION,SHOW_JOB_TAB,CONTENT_DOWNLOAD_PATH,REFERRAL_TICKET_AWARD,INITIAL_SCREEN_TYPE,REFERRAL_AWARD_JSON,FEATURE_VISIBILITY_DATA,SHOW_PROGRESS_BOTTOM_BAR,MULTIPLAYER_HW_ENABLED_DAY,INITIAL_SCHOOL_FORM,AD_FREE_USER,PRO_LIVE_CLASS,PROGRESS_BOTTOM_BAR_DATA,INITIAL_INTRO_VIDEO,FETCH_LIFELINE_KEY_FREQUENCY,ASSESSMENTS_DATA,GOLD_PLAN,ATTENDENCE_BONUS_POPUP,KEY_SHOW_PROGRESS_GRAPH,INITIAL_GOLD_FREE_TRIAL,JOBS_PRO_PLAN,LESSON_MULTIPLAYER_ENABLED,LESSON_MULTIPLAYER_POWER_UP,JOBS_PRO_ENABLED,JOBS_LIVE_CLASSES_AVAILABLE,TIP_VIDEO_TAB,PREMIUM_TESTIMONIALS,PREMIUM_SCREEN_TYPE,IN_APP_UPDATE_DATA,IS_UNIT_KEY_TAGGED_FLOW_ENABLED,PREMIUM_CAROUSEL_UI,GOLD_PLAN_NEW,PLATINUM_PLAN_NEW,LIVECLASS_SCREEN_INFO,PAYMENT_OPTIONS,ADS_VIDEO_TAG_URI,WEB_TAB_DATA,paywallPlanType,showRecommendedPrice,DEMO_CLASS_TYPE,BASIC_COURSE_POSITION,SHOW_TICKET_FLIPPER,INITIAL_OCCUPATION,INITIAL_GRADE,SPONSORED_HW_POSITION,WEBINAR_COUNT_ENABLED,FETCH_HEADER,DEFAULT_PARAMETER,ACTION_THRESHOLD");
        VersionFetchService.enqueueWork(this, intent);
        //SUBSCRIBE TOPIC ACCORDING TO DAYSINSTALL
        CAUtility.subcribeWithDaysSinceInstall(getApplicationContext());
    }

    /**
     * This is a text-selection hook rather than a menu filler, and nothing is added to the menu.
     * It clears earlier selections, tints the long-pressed row, stores its chat_message_text as
     * selectedText, and slides in the copy/share bar if it is hidden. Any failure is caught, in
     * which case the row may already be tinted.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        try {
            resetCopiedTexts();
            TextView textView = (TextView) v.findViewById(R.id.chat_message_text);
            v.setBackgroundResource(R.color.white_alpha_20);
            selectedText = textView.getText();
            if (textSelectActionLayout.getVisibility() != View.VISIBLE) {
                showSelectActionBar();
            }
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Clears the static reference and releases the sound player. If onResume never ran,
     * soundPlayer is null, and the resulting exception is caught.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            currentChatWindow = null;
            soundPlayer.release();
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
    }

    /**
     * Only the microphone request code is handled here. On denial it shows the rationale dialog if
     * the system still allows asking, and otherwise the dialog that points to app settings. A
     * grant needs nothing more here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Cleared first, so a later checkForPermissions call can ask again.
        permissionRequested = false;
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // An interrupted request delivers empty result arrays
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                        showPermissionRationale();
                    } else {
                        showMicrophoneSettingsDialog();
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Publishes this instance, then queues the offline thematic download if the device is online
     * and the IS_OFFLINE_THEMATIC_SERVICE_ENABLED level is below 2. It also activates Facebook app
     * events on API 15 and above and rebuilds sounds and click listeners, which happens on every
     * resume.
     */
    @Override
    public void onResume() {
        currentChatWindow = this;
        super.onResume();
        // With the default value of 2 the service is not queued; only a stored 0 or 1 (or a lower
        // value) queues it.
        if (CAUtility.isConnectedToInternet(getApplicationContext()) && Preferences.get(this, "IS_OFFLINE_THEMATIC_SERVICE_ENABLED", 2) < 2) {
            Intent intent = new Intent();
            intent.putExtra("changeLanguage", false);
            DownLoadDefaultThematicNotificationService.enqueueWork(this, intent);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
        }
        setupClickListeners();
        isStopped = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        isStopped = true;
    }

    /**
     * Plays the send sound unless IS_BG_SOUND_ON is false. It relies on initSounds, run from
     * onResume, having filled soundPlayer and soundIds.
     */
    public void playQuestionSendSound() {
        if (Preferences.get(this, "IS_BG_SOUND_ON", true)) {
            soundPlayer.play(soundIds.getInt("chat_send_sound"));
        }
    }

    public final void setImmersiveUi() {
        // Below API 19 this does nothing. Otherwise it hides the status and navigation bars and
        // lays content out behind them for the full image viewer.
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | 4096);
    }

    public final void resetSystemUi() {
        // Keeps only LAYOUT_STABLE, which brings the bars back after the viewer closes. Below API
        // 19 it does nothing, matching setImmersiveUi.
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Creates the callback manager that onActivityResult forwards to. After a successful login the
     * like and login views are refreshed; cancel and error leave them unchanged.
     */
    public final void setupFacebookCallback() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager loginManager = LoginManager.getInstance();

        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                updateLoginButtons();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });
    }

    /**
     * Sets the like button to the standard style with inline counts. The login prompt asks for
     * public_profile and email, and the result comes back through onActivityResult and the
     * callback from setupFacebookCallback.
     */
    public final void setupLikeView() {
        likeLayout = findViewById(R.id.likeLayout);
        loginPromptLayout = findViewById(R.id.btnLoginToLike);
        facebookLikeView = findViewById(R.id.facebookLike);
        facebookLikeView.setLikeViewStyle(LikeView.Style.STANDARD);
        facebookLikeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
        loginPromptLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.getInstance().logInWithReadPermissions(CAChatWithSupport.this, Arrays.asList("public_profile", "email"));
            }
        });
    }

    //All setup function
    public final void initSounds() {
        // Any earlier player is released first, because onResume calls this every time. A new
        // player is then created and the send and coin sounds are loaded, with their ids stored by
        // name in soundIds.
        if (soundPlayer != null) {
            soundPlayer.release();
        }
        soundPlayer = new CASoundPlayer(this, 2);
        soundIds = new Bundle();
        soundIds.putInt("chat_send_sound", soundPlayer.load(R.raw.flag_drop, 1));
        soundIds.putInt("coin_sound", soundPlayer.load(R.raw.coin_sound, 1));
    }

    /**
     * Loads a 320x50 banner into adLayout only when ads are enabled, the device is online and
     * IS_MESSAGES_AD_ENABLED is not false. adLayout is shown on load and hidden on failure, and
     * each request, load, failure and click sends an analytics event tagged Helpline.
     */
    public final void loadBannerAd() {
        if (CAUtility.isAdEnabled(getApplicationContext()) && CAUtility.isConnectedToInternet(getApplicationContext())) {
            if (Preferences.get(getApplicationContext(), "IS_MESSAGES_AD_ENABLED", true)) {
                final LinearLayout adLayout = (LinearLayout) findViewById(R.id.adLayout);
                final PublisherAdView dfpAdView = new PublisherAdView(this);
                dfpAdView.setAdUnitId("/0000000/AD_UNIT_ID_PLACEHOLDER");

                dfpAdView.setAdSizes(new AdSize(320, 50));
                // Removing old views first keeps repeated calls from stacking banners in adLayout.
                adLayout.removeAllViews();
                adLayout.addView(dfpAdView);


                String currentLang = Defaults.getInstance(CAApplication.getApplication()).fromLanguage;
                String rDeviceId = Preferences.get(CAApplication.getApplication(), "RESETABLE_DEVICE_ID", "");
                Log.d("DFPnew", "Inside loadNewInterstitial: " + currentLang + " ; " + rDeviceId);
                String avatarName = Preferences.get(CAApplication.getApplication(), "FROM_AVATARS", "");
                String daySinceInstall = CAUtility.daysSinceInstall(CAApplication.getApplication()) + "";
                String appVersion = CAUtility.getAppVersion();
                String gender = "";
                // Gender comes from the avatar name: a name containing avatar_m gives Male,
                // avatar_f gives Female, and anything else is picked at random. A draw below 50
                // out of 0–99 means Male, so each is about equally likely.
                if(avatarName.contains("avatar_m"))
                    gender = "Male";
                else if(avatarName.contains("avatar_f"))
                    gender = "Female";
                else{
                    Random r = new Random();
                    int x = r.nextInt(100);
                    if(x<50) gender = "Male";
                    else gender = "Female";
                }
                String whyLearn = Preferences.get(CAApplication.getApplication(), "WHY_LEARN_ENGLISH_COMPLETE_REASON", "");
                // Special characters are replaced only in a non-empty reason; an empty one is sent
                // as is.
                if(!TextUtils.isEmpty(whyLearn)){
                    whyLearn = CAUtility.replaceSpecailCharacters(whyLearn);
                }
                Log.d("DaysSinceInstall", "whyLearn: " + whyLearn );



                // Requests from the listed test devices get test ads. The custom targeting keys
                // carry the values gathered above plus the USER_PREDICTION_GROUP preference, which
                // defaults to notPurchase.
                PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                        .addTestDevice("9F74E9423BEA30B0E4FF2D485CD2A74A")
                        .addTestDevice("9BC0CAFA606897835FBF24A8C235B3D1")
                        .addTestDevice("199E7000F5896FA38DEF5FA0CB4E7406")
                        .addTestDevice("0D6D9E184EC5B9B0A122630C6EA6C570")
                        .addTestDevice("46F176116F502C37E00FDE271C99FEB8")

                        .addCustomTargeting("User_Lang", currentLang)
                        .addCustomTargeting("idtype", "adid")
                        .addCustomTargeting("User_Gender",gender)
                        .addCustomTargeting("rdid", rDeviceId)
                        .addCustomTargeting("Why_Learn_English", whyLearn)
                        .addCustomTargeting("Avatar", avatarName )
                        .addCustomTargeting("daysSinceInstall", daySinceInstall)
                        .addCustomTargeting("appVersion", appVersion)
                        .addCustomTargeting("userGroup", Preferences.get(CAChatWithSupport.this, "USER_PREDICTION_GROUP", "notPurchase"))
                        .build();
                CAAnalyticsUtility.sendAdRequestplaced(getApplicationContext(), "Helpline", "/0000000/AD_UNIT_ID_PLACEHOLDER");
                dfpAdView.loadAd(adRequest);
                dfpAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        adLayout.setVisibility(View.GONE);
                        Log.d("ITCOFAITG", "loadAds - failedToLoad  " + i);
                        CAAnalyticsUtility.sendAdFailedEvent(getApplicationContext(), "Helpline", "/0000000/AD_UNIT_ID_PLACEHOLDER", i);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        CAAnalyticsUtility.sendBannerAdClickedEvent(getApplicationContext(), "Helpline", "/0000000/AD_UNIT_ID_PLACEHOLDER");
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adLayout.setVisibility(View.VISIBLE);
                        Log.d("ITCOFAITG", "loadAds - onAdLoded ");
                        CAAnalyticsUtility.sendAdLoadedEvent(getApplicationContext(), "Helpline", "/0000000/AD_UNIT_ID_PLACEHOLDER");
                    }
                });
            }
        }
    }

    public final void sendShareIntent(String imagePath, String shareText, CAChatMessage message) {
        CAUtility.sendShareClickedEvent(getApplicationContext(), message.getMessageId(), message.categoryName);
        String title = getString(R.string.invite_mail_email_chooser);
        Intent sendIntent = new Intent();

        sendIntent.setAction(Intent.ACTION_SEND);
        if (CAUtility.isValidString(imagePath)) {
            // The FileProvider authority is the package name, so the manifest's provider must
            // declare that authority and cover the Media folder. Otherwise getUriForFile throws.
            Uri photoURI = FileProvider.getUriForFile(getApplicationContext(), getPackageName(), new File(imagePath));
            sendIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
            sendIntent.setType("image/*");
        }


        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        try {
            startActivity(Intent.createChooser(sendIntent, title));
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } catch (android.content.ActivityNotFoundException ex) {
        }
    }

    /**
     * Opens UserPublicProfile with categoryName as helloCode and categoryTitle as friendName. On
     * Lollipop and above senderImage moves as the shared element sender_image; otherwise a side
     * slide is used.
     */
    public final void openUserProfile() {
        Intent intent = null;
        Bundle bundle;

        bundle = new Bundle();
        bundle.putString("friendName", categoryTitle);
        bundle.putBoolean("isCalledFromSearch", true);
        bundle.putBoolean("calledFromPractice", true);
        bundle.putString("isFollowing", "false");
        bundle.putString("isFollower", "true");
        bundle.putString("helloCode", categoryName);
        bundle.putString("transitionName", "sender_image");
        intent = new Intent(CAChatWithSupport.this, UserPublicProfile.class);
        intent.putExtras(bundle);
        if (CAUtility.isLollipop()) {
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(CAChatWithSupport.this, senderImage, "sender_image");
            startActivity(intent, options.toBundle());
        } else {
            startActivity(intent);

            //Set the slide in/out animations of this new activity to the right/left respectively
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    public final void updateLoginButtons() {
        // Shows either the login prompt or the like button, never both. It needs the views from
        // setupLikeView, so it runs only on API 15 and above.
        if (!isLoggedIn()) {
            loginPromptLayout.setVisibility(View.VISIBLE);
            facebookLikeView.setVisibility(View.GONE);
        } else {
            loginPromptLayout.setVisibility(View.GONE);
            facebookLikeView.setVisibility(View.VISIBLE);
        }
    }

    public boolean isLoggedIn() {
        // Any non-null current access token counts as logged in.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }

    /**
     * Each fragment clears its own copied-text state, then selectedText is emptied, so share has
     * nothing to send until a new selection.
     */
    public final void resetCopiedTexts() {
        for (int i = 0; i < fragments.length; i++) {
            fragments[i].resetCopiedText();
        }
        selectedText = "";
    }

    public final void setupClickListeners() {
        // Runs on every onResume. Each listener here replaces the previous one, and initSounds
        // rebuilds the sound player each time.
        initSounds();
        fullImageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSystemUi();
                fullImageLayout.setVisibility(View.GONE);
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Share does nothing when no text is selected; otherwise it opens a text/plain
                // chooser.
                if (!selectedText.toString().isEmpty()) {
                    String title = getString(R.string.invite_mail_email_chooser);


                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, selectedText.toString());
                    try {
                        CAChatWithSupport.this.startActivity(Intent.createChooser(shareIntent, title));
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn) {
                            CAUtility.printStackTrace(e);
                        }
                    }
                }

            }
        });
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 11 the older setText clipboard call is used; from 11 on, a plain-text
                // ClipData labelled "Copied Text". Copy runs, and the toast shows, even when
                // selectedText is empty.
                if (Build.VERSION.SDK_INT < 11) {
                    ((ClipboardManager) getSystemService(CAChatWithSupport.this.CLIPBOARD_SERVICE)).setText(selectedText);
                } else {
                    ((ClipboardManager) getSystemService(CAChatWithSupport.this.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Copied Text", selectedText));
                }
                CAUtility.showToast(getString(R.string.activity_edit_public_profile_link_copied));
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSelectActionBar();
                resetCopiedTexts();
            }
        });

        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionsPopup();
            }
        });

        refreshIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, refresh only shows an error toast. Online, the icon spins while wod,
                // wod_example and thematic notifications are pulled on a background thread in that
                // order, then the animation is cleared.
                if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
                    CAUtility.showToast(getString(R.string.network_error_1));
                } else {
                    Animation rotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
                    refreshIcon.startAnimation(rotation);
                    runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            PullNotificationService.getNotificationFromServer(getApplicationContext(), "wod");
                            PullNotificationService.getNotificationFromServer(getApplicationContext(), "wod_example");
                            PullNotificationService.getNotificationFromServer(getApplicationContext(), "thematic");

                            // View changes must happen on the UI thread, hence the hop back after
                            // the background pulls.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (refreshIcon != null)
                                        refreshIcon.setAnimation(null);
                                }
                            });
                        }
                    });

                }
            }
        });
    }

    /**
     * Shows senderImage and loads category.senderImage as a circle-cropped image with Glide.
     * senderImageLayout is made visible only when the image is ready, so a failed load leaves it
     * as the layout set it. A premium_course avatar gets no profile click.
     */
    public final void loadSenderAvatar() {
        try {
            senderImage.setVisibility(View.VISIBLE);
            if (CAUtility.isLollipop()) {
                senderImage.setTransitionName("sender_image");
            }
            senderImageUrl = category.senderImage;
            // An invalid URL returns early. Glide refuses loads on a destroyed activity, so this
            // also returns before Glide.with in that case.
            if (!CAUtility.isValidString(senderImageUrl) || CAUtility.isActivityDestroyed(this)) {
                return;
            }
            if (!"premium_course".equalsIgnoreCase(categoryName)) {
                senderImageLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUserProfile();
                    }
                });
            }
            Glide.with(this).load(senderImageUrl).apply(RequestOptions.circleCropTransform()).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false from both callbacks lets Glide finish the target normally;
                    // success additionally reveals the layout.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    senderImageLayout.setVisibility(View.VISIBLE);
                    return false;
                }
            }).into(senderImage);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Treats category.senderImage as a drawable resource name. A match is loaded into the icon
     * view; a name with no drawable makes getIdentifier return 0, and "?" is shown in nameText
     * instead. The layout's background comes from circleBackgroundRes, chosen from circleColor in
     * onCreate.
     */
    public final void loadSenderIcon() {
        try {
            senderImageUrl = category.senderImage;
            if (!CAUtility.isValidString(senderImageUrl) || CAUtility.isActivityDestroyed(this)) {
                return;
            }
            senderImageLayout.setVisibility(View.VISIBLE);
            senderImageLayout.setBackgroundResource(circleBackgroundRes);
            int resId = getResources().getIdentifier(senderImageUrl, "drawable", getPackageName());
            if (resId > 0) {
                ImageView senderIcon = (ImageView) findViewById(R.id.icon);
                senderIcon.setVisibility(View.VISIBLE);
                if (CAUtility.isLollipop()) {
                    senderIcon.setTransitionName("sender_image");
                }
                Glide.with(this).load(resId).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).into(senderIcon);
            } else {
                TextView textView = (TextView) findViewById(R.id.nameText);
                textView.setText("?");
                if (CAUtility.isLollipop()) {
                    textView.setTransitionName("sender_image");
                }
                textView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @TargetApi(21)
    public final void showMicrophoneSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
        builder.setCancelable(false);
        String mainTextString = getString(R.string.perm_microphone_go_to_settings_message);
        builder.setMessage(mainTextString);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int id) {
                dialog.dismiss();
                try {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);

                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(intent);
                }
            }
        });
        builder.create();
        // Showing a dialog on a destroyed activity fails, so the dialog is skipped in that case.
        if (!CAUtility.isActivityDestroyed(this)) {
            builder.show();
        }
    }

    /**
     * Builds the options menu and hides its first item for multiplayer_challenge and
     * attendence_bonus chats. The block and mute labels come from the category's flags, where 1
     * means on, so a blocked user sees "unblock".
     */
    public final void showOptionsPopup() {
        PopupMenu popup = new PopupMenu(this, settingIcon);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.chat_option_menu, popup.getMenu());
        if ("multiplayer_challenge".equalsIgnoreCase(categoryName) || "attendence_bonus".equalsIgnoreCase(categoryName)) {
            popup.getMenu().getItem(0).setVisible(false);
        }


        if (category.isBlock == 1) {
            popup.getMenu().findItem(R.id.block).setTitle(getString(R.string.unblock_user));
        } else {
            popup.getMenu().findItem(R.id.block).setTitle(getString(R.string.block_user));
        }
        if (category.isMute == 1) {
            popup.getMenu().findItem(R.id.mute).setTitle(getString(R.string.unmute_conversation));
        } else {
            popup.getMenu().findItem(R.id.mute).setTitle(getString(R.string.mute_conversation));
        }


        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.block) {

                    // Blocking shows a toast naming the title and calls
                    // changeUserVisiblity(VISIBLE) on the general fragment; unblocking passes
                    // GONE. fragments[0] is always a CAChatGeneral in onCreate, so the cast holds.
                    if (category.isBlock == 0) {
                        category.isBlock = 1;
                        String message = String.format(Locale.US, getString(R.string.block_message), category.categoryTitle);
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        ((CAChatGeneral) fragments[0]).changeUserVisiblity(View.VISIBLE);
                    } else {
                        category.isBlock = 0;
                        ((CAChatGeneral) fragments[0]).changeUserVisiblity(View.GONE);
                    }
                } else if (item.getItemId() == R.id.mute) {
                    if (category.isMute == 0) {
                        category.isMute = 1;
                        String message = getString(R.string.mute_message);
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    } else {
                        category.isMute = 0;
                    }
                }
                // Every menu choice returns RESULT_OK with the updated category and saves it off
                // the UI thread.
                Intent intent = new Intent();
                intent.putExtra("category", category);
                setResult(Activity.RESULT_OK, intent);
                popup.dismiss();
                runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        HelplineCategory.updateMessageCategory(category);
                    }
                });
                return true;
            }
        });
        if (!CAUtility.isActivityDestroyed(this)) {
            popup.show();
        }
    }

    /**
     * Explains why the microphone is needed. Accept calls checkForPermissions, which asks again
     * because onRequestPermissionsResult has cleared permissionRequested.
     */
    @TargetApi(21)
    public final void showPermissionRationale() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
        builder.setCancelable(false);
        builder.setMessage(R.string.perm_microphone_why_we_need_message);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int id) {
                dialog.dismiss();
                checkForPermissions();
            }
        });
        builder.create();
        if (!CAUtility.isActivityDestroyed(this)) {
            builder.show();
        }
    }

    public final void hideSelectActionBar() {
        // Shrinks the bar from its measured height to 0 over 300 ms, then sets it GONE. The height
        // parameter stays 0 afterwards, so showSelectActionBar re-measures instead of reusing it.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(textSelectActionLayout.getMeasuredHeight(), 0);
        valueAnimator.setDuration(300);
        valueAnimator.setStartDelay(0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                textSelectActionLayout.getLayoutParams().height = value.intValue();
                textSelectActionLayout.requestLayout();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                textSelectActionLayout.setVisibility(View.GONE);
            }

            public void onAnimationStart(Animator animation) {
            }
        });
        valueAnimator.start();
    }

    public final void showSelectActionBar() {
        // measure(0, 0) passes UNSPECIFIED specs, so the bar reports its natural height even while
        // GONE.
        textSelectActionLayout.measure(0, 0);
        // The bar becomes visible when the animation starts and grows from 0 to that height over
        // 300 ms.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, textSelectActionLayout.getMeasuredHeight());
        valueAnimator.setDuration(300);
        valueAnimator.setStartDelay(0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                textSelectActionLayout.getLayoutParams().height = value.intValue();
                textSelectActionLayout.requestLayout();
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animation) {
                textSelectActionLayout.setVisibility(View.VISIBLE);
            }

            public void onAnimationEnd(Animator animation) {
            }
        });
        valueAnimator.start();
    }

    /**
     * Request code matched in onRequestPermissionsResult for the microphone prompt.
     */
    final public static int REQUEST_CODE_ASK_PERMISSIONS = 19877;

    public boolean checkForPermissions() {
        // Returns true below API 23 or when RECORD_AUDIO is already granted. Otherwise it asks
        // once (until the result arrives) and returns false, so callers must wait for
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (!permissionRequested) {
                permissionRequested = true;
                String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO};
                requestPermissions(PERMISSIONS, REQUEST_CODE_ASK_PERMISSIONS);
            }
            return false;
        }
        return true;
    }

    /**
     * A message with an imageLink opens that link through NewDeeplinkUtility instead of the
     * viewer. Otherwise FullImageTask decodes the file on a background thread, and
     * FullImageDisplay shows it on the UI thread.
     */
    public void fullImageView(String file, String shareText, CAChatMessage message, String shareUrl) {
        if (message != null && CAUtility.isValidString(message.imageLink)) {
            Intent intent = new Intent(CAChatWithSupport.this, NewDeeplinkUtility.class);
            intent.putExtra("isCalledFromApp", "true");
            intent.putExtra("url", message.imageLink);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
            return;
        }
        runInBackground(new FullImageTask(this, file, message, shareUrl, shareText));
    }

    /**
     * Serves the fragments array to the pager and records in fragmentCache which fragments are
     * currently instantiated, so a page change can call onVisible on the selected fragment and
     * onInvisible on the others.
     */
    public class ChatPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {
        public CAChatFragment[] fragmentCache;

        public ChatPagerAdapter(FragmentManager fm) {
            super(fm);
            // Sized once from fragments, so fragments must not change length after the adapter is
            // built.
            fragmentCache = new CAChatFragment[fragments.length];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may return a fragment restored from saved state instead of one from getItem,
            // so the cache stores whatever it returns.
            Object obj = super.instantiateItem(container, position);
            try {
                fragmentCache[position] = (CAChatFragment) obj;

            } catch (ClassCastException e) {
                CAUtility.printStackTrace(e);
            }
            return obj;
        }

        @Override
        public CAChatFragment getItem(int position) {
            // Each fragment's arguments hold the category and then all launch extras. Because the
            // extras are added after the category, an extra named category replaces it.
            CAChatFragment fragment = fragments[position];
            Bundle args = new Bundle();
            args.putParcelable("category", category);
            if (getIntent().getExtras() != null) {
                args.putAll(getIntent().getExtras());
            }
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The slot is cleared so onPageSelected skips fragments that no longer exist.
            fragmentCache[position] = null;
            super.destroyItem(container, position, object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // For example, selecting page 1 with both fragments cached calls onInvisible on 0 and
            // onVisible on 1. Empty slots are skipped.
            for (int i = 0; i < fragmentCache.length; i++) {
                if (fragmentCache[i] != null) {
                    if (i == position) {
                        fragmentCache[i].onVisible();
                    } else {
                        fragmentCache[i].onInvisible();
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
