/*
 * Shows a draggable floating chat head with the latest support message for a premium course
 * category, and opens the support chat when tapped. The constructor binds existing views, places
 * the head using the screen size in dp, and wires click and drag handling. It then builds a
 * greeting from the user's first name and either loads the category from local storage on a worker
 * thread (offline) or asks the server first (online). Server results replace the category type,
 * name, image, message and delay, and refreshChatHead then stores or updates the category locally,
 * reads its newest message and posts view updates to the UI thread. A local broadcast receiver,
 * registered by setListener and removed by removeListener, re-reads the newest message while the
 * head is visible.
 */
package com.SyleNex.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.chat.support.CAChatMessage;
import com.SyleNex.chat.support.CAChatWithSupport;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.HelplineCategory;
import com.SyleNex.database.entity.HelplineData;
import com.SyleNex.landingpage.NewMainActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class to motion/animate chat heads.
 */
public class CourseChatHead {
    private Activity activity;

    private RelativeLayout.LayoutParams layoutParams;
    private LinearLayout chatHeadLayout = null;
    private RelativeLayout chatBoxLayout = null;

    /**
     * density is pixels per dp; heightDp and widthDp are the screen size in dp, used both for the
     * first placement and for clamping while dragging.
     */
    private float density = 0, heightDp = 0, widthDp = 0;
    /**
     * Bubble text: it starts as the localized greeting, is replaced by server text or the newest
     * stored non-question message, and is emptied when the newest stored message is a question. It
     * is written on worker threads and read on the UI thread.
     */
    private String message;
    /**
     * Stays null until refreshChatHead finds or creates it; while it is null, a click hides the
     * head instead of opening the chat.
     */
    private HelplineCategory category;
    private TextView messageView;
    private ImageView imageView;
    private RefreshReceiver refreshReceiver;
    private GestureDetector gestureDetector;
    /**
     * Milliseconds between the avatar being ready and the head sliding in; the server can override
     * it with "showTime".
     */
    private int showDelay = 1000;
    /**
     * These defaults are used until fetchCategoryDetails replaces them with the server's "ct",
     * "cn" and "image" values.
     */
    private String userEmail, categoryName = "Premium Counselor", categoryType = "premium_course", senderImage,
            userName;
    /**
     * Selects the first placement, the "pc_t" value sent to the server and passed to the chat,
     * whether user details are collected first, and whether loading starts from local storage.
     */
    public boolean isOffline;
    /**
     * Cleared by fetchCategoryDetails, so the offline path asks the server only once and the
     * refresh that follows a server reply does not fetch again.
     */
    private boolean shouldFetch = true;

    public CourseChatHead(Activity activity, boolean isOffline) {
        Log.d("PlusListhead", "CourseChatHead " + isOffline);
        this.activity = activity;
        this.isOffline = isOffline;
        this.chatHeadLayout = (LinearLayout) activity.findViewById(R.id.newChatBoxLayout);
        this.chatBoxLayout = (RelativeLayout) this.activity.findViewById(R.id.newChatBox);
        messageView = (TextView) this.activity.findViewById(R.id.msg);
        imageView = (ImageView) this.activity.findViewById(R.id.img);

        Display display = this.activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Dividing pixels by density gives dp; for example, 1080 px wide at density 3 gives
        // widthDp 360.
        float density = this.activity.getResources().getDisplayMetrics().density;
        this.density = density;
        heightDp = outMetrics.heightPixels / density;
        widthDp = outMetrics.widthPixels / density;

        this.layoutParams = (RelativeLayout.LayoutParams) chatHeadLayout.getLayoutParams();

        int rightMargin = 1;
        int bottomMargin = 1;


        // The value held in rightMargin becomes the left margin, leaving 68 dp to the right edge;
        // with widthDp 360 and density 3 it is (360-68)*3 = 876 px.
        rightMargin = (int) ((widthDp - 68) * density);

        // Offline places the head 140 dp above the bottom edge, and online places it a fixed 180
        // dp from the top; with heightDp 640 and density 3, offline gives (640-140)*3 = 1500 px.
        if (isOffline) {
            bottomMargin = (int) (((heightDp - 140) * density));
        } else {
            bottomMargin = (int) (((180) * density));
        }


        layoutParams.leftMargin = rightMargin;
        layoutParams.topMargin = bottomMargin;
        gestureDetector = new GestureDetector(this.activity, new TapGestureListener());

        chatHeadLayout.setLayoutParams(layoutParams);
        chatHeadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null == category) {
                    chatHeadLayout.setVisibility(View.GONE);
                } else {
                    Intent intent = null;
                    // Offline users who have not entered their details go to the details form
                    // first; online users always go straight to the chat.
                    if (!isOffline || Preferences.get(activity, "IS_USER_DETAILS_ENTERED", false)) {
                        intent = new Intent(activity, CAChatWithSupport.class);
                    } else {
                        intent = new Intent(activity, ChatHeadUserDetails.class);
                    }
                    intent.putExtra("senderImage", category.senderImage);
                    intent.putExtra("category", category);
                    intent.putExtra("circleColor", "ca_light_blue");
                    intent.putExtra("circleImage", "english_teacher");
                    intent.putExtra("asDialog", true);
                    if (isOffline) {
                        intent.putExtra("pc_t", "pro_plus");
                    } else {
                        intent.putExtra("pc_t", "premium_tab");
                    }
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.bottom_in_200ms, 0);
                    // After opening the chat the text is cleared, and showChatHeadAnimated(false)
                    // slides the head in silently only if it was hidden.
                    message = "";
                    messageView.setText(message);
                    showChatHeadAnimated(false);
                }
            }
        });

        // One touch listener handles both tap and drag: the gesture detector spots single taps,
        // and raw screen coordinates move the head by changing its margins.
        chatBoxLayout.setOnTouchListener(new View.OnTouchListener() {
            private int downLeftMargin;
            private int downTopMargin;
            private float downRawX;
            private float downRawY;

            private boolean moved;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A recognized single tap is forwarded to the head's click handler unless the
                // gesture has become a drag. callOnClick calls the listener directly, and
                // performClick is used on older platforms.
                if (gestureDetector.onTouchEvent(event)) {
                    if (!moved) {
                        if (Build.VERSION.SDK_INT >= 15) {
                            chatHeadLayout.callOnClick();
                        } else
                            chatHeadLayout.performClick();
                        return false;
                    }
                }
                int action = event.getAction();
                switch (action) {
                    // Margins and raw position are saved at press time, so each move is applied as
                    // one offset from the start rather than added up event by event.
                    case MotionEvent.ACTION_DOWN:
                        moved = false;
                        downLeftMargin = layoutParams.leftMargin;
                        downTopMargin = layoutParams.topMargin;
                        downRawX = event.getRawX();
                        downRawY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Raw coordinates are relative to the screen, so the deltas stay correct
                        // while the view under the finger is moving.
                        float dX = event.getRawX() - downRawX;
                        float dY = event.getRawY() - downRawY;

                        // Only a delta beyond the touch slop, in any direction, marks the gesture as a drag.
                        int touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
                        if (Math.abs(dX) > touchSlop || Math.abs(dY) > touchSlop) {
                            moved = true;
                        }

                        layoutParams.leftMargin = downLeftMargin + (int) dX;
                        layoutParams.topMargin = downTopMargin + (int) dY;

                        // Keeps the left margin within 0 to (widthDp-68)*density and the top
                        // margin within 0 to (heightDp-68)*density; for example, a -2000 px drag
                        // from 876 gives -1124, which is clamped to 0.
                        if (layoutParams.leftMargin > (int) ((widthDp - 68) * density)) {
                            layoutParams.leftMargin = (int) ((widthDp - 68) * density);
                        } else if (layoutParams.leftMargin <= 0) {
                            layoutParams.leftMargin = 0;
                        }

                        if (layoutParams.topMargin <= 0) {
                            layoutParams.topMargin = 0;
                        } else if (layoutParams.topMargin > (int) ((heightDp - 68) * density)) {
                            layoutParams.topMargin = (int) ((heightDp - 68) * density);
                        }

                        chatHeadLayout.setLayoutParams(layoutParams);
                        break;
                    // The detector runs before this switch, so a tap on ACTION_UP is checked while
                    // moved still holds the drag state; it is only reset here afterwards.
                    case MotionEvent.ACTION_UP:
                        moved = false;
                        break;
                }
                // Consuming every event keeps the later events of the same gesture coming to this
                // listener.
                return true;
            }
        });


        // The email is the key for local category and message lookups.
        userEmail = Preferences.get(this.activity, "USER_EMAIL", "unknown");
        String fName = Preferences.get(this.activity, "USER_FIRSTNAME", "");
        // The first name is camel-cased, cut to its first word and kept only if it has 4 to 10
        // characters; a 3-letter first word becomes empty, while a 6-letter one is kept.
        if (!CAUtility.isValidString(fName)) {
            fName = "";
        } else {
            fName = CAUtility.toCamelCase(fName);
        }


        if (CAUtility.isValidString(fName)) {
            String[] parts = fName.split(" ");
            if (parts != null && parts.length > 0) {
                fName = parts[0];

                if (fName.length() < 4 || fName.length() > 10) {
                    fName = "";
                }
            }
        }

        userName = fName;

        // Fills the greeting resource with the name, which may be empty; Locale.US keeps the
        // formatting independent of the device locale.
        message = String.format(Locale.US, activity.getString(R.string.course_help), fName);

        // Offline reads storage off the main thread; online asks the server, and refreshChatHead
        // runs only after a successful reply.
        if (isOffline) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    refreshChatHead();
                }
            }).start();

        } else {
            fetchCategoryDetails();
        }

        // The receiver is registered right away; removeListener is its counterpart.
        setListener();
    }

    /**
     * Runs on a worker thread. It finds the category for the current type and email; if there is
     * none, it stores a seed message carrying the current greeting and looks the category up
     * again. If the category exists, its title and image are overwritten with the current values
     * and saved.
     */
    private void refreshChatHead() {
        category = HelplineCategory.getCategory(categoryType, userEmail);
        if (null == category) {
            long time = Calendar.getInstance().getTime().getTime();
            CAChatMessage questionMessage = new CAChatMessage(message, "", false, time, true, false, "");
            questionMessage.setMsgCategory(categoryType);
            questionMessage.setCategoryName(categoryName);
            questionMessage.setSenderImage(senderImage);
            // The message id is the timestamp joined with "_" and a random number below 100000.
            questionMessage.setMessageId(time + "_" + (int) (Math.random() * 100000));
            HelplineData.storeChatMessage(questionMessage.getJSONFormat(), userEmail);
            category = HelplineCategory.getCategory(categoryType, userEmail);
        } else {
            category.categoryTitle = categoryName;
            category.senderImage = senderImage;
            HelplineCategory.updateMessageCategory(category);
        }

        // If even the seed message does not yield a category, nothing is shown.
        if (null == category) {
            return;
        }
        senderImage = category.senderImage;

        // The newest message is the last element of the time-sorted array. A non-question has its
        // newlines flattened and <name> replaced, a question clears the text, and an empty or null
        // array keeps the current message.
        JSONArray array = HelplineData.getMessagesByTypeSortByTime(categoryType, userEmail);
        if (null != array && array.length() > 0) {
            JSONObject jsonObject = array.optJSONObject(array.length() - 1);

            boolean isQuestion = jsonObject.optBoolean("is_question");

            if (!isQuestion) {
                message = jsonObject.optString("message");
                message = HelplineData.getChatMessage(message);
                message = message.trim().replaceAll("\n", " ").trim();
                if (message.contains("<name>")) {
                    message = message.replaceAll("<name>", userName);
                }
            } else {
                message = "";
            }
        }


        // View changes are posted to the main thread because this method runs on a worker thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageView.setText(message);
                // With a remote avatar, the head appears only once Glide delivers the bitmap,
                // after showDelay; if the bitmap is never delivered, this path never shows the
                // head.
                if (CAUtility.isValidString(senderImage)) {
                    if (CAUtility.isActivityDestroyed(activity)) {
                        return;
                    }
                    Glide.with(activity)
                            .asBitmap()
                            .load(senderImage)
                            .apply(RequestOptions.circleCropTransform())
                            .into(new SimpleTarget<Bitmap>() {

                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    imageView.setImageBitmap(resource);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            showChatHeadAnimated(true);
                                        }
                                    }, showDelay);
                                }
                            });


                } else {
                    // The fallback drawable is looked up by name; getIdentifier returns 0 when it
                    // is absent, and then the head is shown without setting an image.
                    int drawable = activity.getResources().getIdentifier("counsellor", "drawable", activity.getPackageName());
                    if (drawable > 0) {
                        if (CAUtility.isActivityDestroyed(activity)) {
                            return;
                        }
                        Glide.with(activity)
                                .load(drawable)
                                .apply(RequestOptions.circleCropTransform())
                                .into(imageView);
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showChatHeadAnimated(true);
                        }
                    }, showDelay);
                }


                // On the first offline pass, one server fetch is chained after the local display.
                if (isOffline && shouldFetch) {
                    fetchCategoryDetails();
                }
            }
        });
    }

    /**
     * Plays the chat sound only when asked and when the host is NewMainActivity. It slides the
     * head in only when it is GONE, so calls on a visible head do nothing except possibly play the
     * sound. Visibility is switched when the animation starts.
     */
    private void showChatHeadAnimated(boolean sound) {

        if (sound && activity != null && activity instanceof NewMainActivity) {
            ((NewMainActivity) activity).playChatSound();
        }
        if (chatHeadLayout.getVisibility() == View.GONE) {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.right_in);
            animation.setAnimationListener(new CAAnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    super.onAnimationStart(animation);
                    chatHeadLayout.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                }
            });
            chatHeadLayout.startAnimation(animation);
        }
    }

    /**
     * Clears shouldFetch even when there is no connection. A hello code is needed; without a
     * stored or derived one, the method returns silently. The request runs synchronously on its
     * own thread, and a missing or empty "success" object leaves all state untouched.
     */
    public void fetchCategoryDetails() {
        shouldFetch = false;
        if (!CAUtility.isConnectedToInternet(activity)) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                String helloCode = Preferences.get(activity, "USER_HELLO_CODE", "");
                if (!CAUtility.isValidString(helloCode)) {
                    helloCode = CAUtility.getUserHelloCode(activity);
                    if (!CAUtility.isValidString(helloCode)) {
                        return;
                    }
                }

                String fbProfileId = Preferences.get(activity, "FACEBOOK_USER_ID", "UNKNOWN");
                String email = Preferences.get(activity, "USER_EMAIL", "");

                ArrayList<CAServerParameter> serverParams = new ArrayList<CAServerParameter>();
                serverParams.add(new CAServerParameter("support", "true"));

                if (isOffline) {
                    serverParams.add(new CAServerParameter("pc_t", "pro_plus"));
                } else {
                    serverParams.add(new CAServerParameter("pc_t", "premium_tab"));
                }

                serverParams.add(new CAServerParameter("sender_mail_id", email));
                serverParams.add(new CAServerParameter("sender_facebook_id", fbProfileId));

                try {
                    String serverResult = CAServerInterface.callPHPActionSync(activity, "getMessageToPremiumCourse", serverParams);

                    JSONObject resultObject = new JSONObject(serverResult);
                    JSONObject jsonObject = resultObject.optJSONObject("success");

                    if (null != jsonObject && jsonObject.length() > 0) {

                        // Each key falls back to the current value except "image", which becomes
                        // empty when absent, so refreshChatHead then uses the local drawable.
                        categoryType = jsonObject.optString("ct", categoryType);
                        categoryName = jsonObject.optString("cn", categoryName);
                        senderImage = jsonObject.optString("image");
                        message = jsonObject.optString("message", message);
                        showDelay = jsonObject.optInt("showTime", showDelay);

                        if (message.contains("<name>")) {
                            message = message.replaceAll("<name>", userName);
                        }
                        refreshChatHead();
                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

            }
        }).start();

    }

    /**
     * Safe to call repeatedly, because the receiver reference is cleared after it is unregistered.
     */
    public void removeListener() {
        if (null != refreshReceiver) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
    }


    /**
     * Registers only once; a second call does nothing while a receiver is held.
     */
    public void setListener() {
        if (null == refreshReceiver) {
            refreshReceiver = new RefreshReceiver();

            LocalBroadcastManager.getInstance(activity).registerReceiver(refreshReceiver, new IntentFilter("com.helpline.list.refresh"));
        }
    }

    /**
     * Handles the "com.helpline.list.refresh" local broadcast only while the head is visible, and
     * reads storage on a new thread.
     */
    public class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (chatHeadLayout.getVisibility() == View.VISIBLE) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        refreshMessageText();
                    }
                }).start();
            }
        }
    }

    /**
     * Recomputes the name the same way the constructor does and rereads the email, but uses the
     * current categoryType. Because the receiver only acts while the head is visible, the show
     * call here usually just plays the sound when the text is non-empty.
     */
    private void refreshMessageText() {

        String fName = Preferences.get(this.activity, "USER_FIRSTNAME", "");
        if (!CAUtility.isValidString(fName)) {
            fName = "";
        } else {
            fName = CAUtility.toCamelCase(fName);
        }

        if (CAUtility.isValidString(fName)) {
            String[] parts = fName.split(" ");
            if (parts != null && parts.length > 0) {
                fName = parts[0];

                if (fName.length() < 4 || fName.length() > 10) {
                    fName = "";
                }
            }
        }


        String userEmail = Preferences.get(this.activity, "USER_EMAIL", "unknown");
        JSONArray array = HelplineData.getMessagesByTypeSortByTime(categoryType, userEmail);
        if (null != array && array.length() > 0) {
            JSONObject jsonObject = array.optJSONObject(array.length() - 1);

            boolean isQuestion = jsonObject.optBoolean("is_question");

            if (!isQuestion) {
                message = jsonObject.optString("message");
                message = HelplineData.getChatMessage(message);
                message = message.trim().replaceAll("\n", " ").trim();
                if (message.contains("<name>")) {
                    message = message.replaceAll("<name>", fName);
                }
            } else {
                message = "";
            }
        }


        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageView.setText(message);

                if (CAUtility.isValidString(message)) {
                    showChatHeadAnimated(true);
                } else {
                    showChatHeadAnimated(false);
                }
            }
        });
    }

    /**
     * Claims single taps so the detector reports them to the touch listener; other gestures keep
     * the default false result.
     */
    public class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    }

}
