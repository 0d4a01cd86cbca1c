/*
 * Shows a live webinar page in a WebView above a chat list and relays chat messages through
 * topic-based push messaging. On create it reads the launch extras, sizes the web area to 16:9,
 * loads the page URL with user details appended, restores the stored messages for this webinar and
 * subscribes to that webinar's push topic while dropping other webinar topics. Outgoing messages
 * appear in the list at once and are posted to the FCM send endpoint. Incoming ones arrive as
 * local broadcasts, which the receiver gets only between onStart and onStop, and are filtered by
 * sender and webinar id. The page calls back into the activity through a JavaScript bridge to
 * change layout, orientation, chat visibility and the webinar id.
 */
package com.SyleNex.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CATextWatcher;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.settings.CustomWebView;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CAWebinarChatActivity extends CAFragmentActivity implements View.OnClickListener{
    /**
     * Action of the local broadcasts that chatReceiver handles. onStart registers the receiver
     * with a filter on this value, so whatever delivers incoming chat messages must use the same
     * action string.
     */
    public static String CHAT_RECEIVER = "chat.receiver.testing";
    public EditText inputField;
    public String messageText;
    /**
     * Default id used when the launch intent has no "id" extra. It builds the topic name
     * "webinar_" + id, keys the stored message history and filters incoming broadcasts, and the
     * page can replace it later through getWebinarId.
     */
    public String webinarId = "webinar_id";
    /**
     * Longest name, in characters, that trimName leaves untouched. It starts at 30 and the page
     * can change it through setNameLength.
     */
    public int nameLength = 30;

    public TextView sendButton;
    public CustomWebView webView;
    public RecyclerView messageList;
    public ChatRecyclerViewAdapter adapter;
    /**
     * Set to the current time in milliseconds by sendMessage. The same value is the push payload's
     * "id" and the local message's id, so a sent message and its echo share one id.
     */
    public String messageId;
    public RelativeLayout progressLayout;
    /**
     * List owned by the activity. The adapter keeps its own copy, so after each change addMessage
     * must hand this list to adapter.setMessages again.
     */
    public ArrayList<ChatMessage> messages;
    public boolean interactive;
    /**
     * These two flags keep the WebinarChatReceived and WebinarChatSent analytics events to at most
     * one each per activity instance.
     */
    public boolean chatReceivedLogged;
    public boolean chatSentLogged;

    public String helloCode;

    /**
     * Stays false unless the intent carries extras; onCreate reads it with a default of true only
     * when extras exist. When false, the chat layout is hidden and the webinar topic is
     * unsubscribed.
     */
    public boolean chatEnabled;

    /**
     * Screen width in pixels, read once in onCreate. It sizes the web area and sets the side
     * margins of chat bubbles.
     */
    public int screenWidth;

    /**
     * Parses the "message" extra as JSON and turns it into an "other" chat row. Nothing is added
     * unless the extras, the string and the JSON are all present and valid.
     */
    public BroadcastReceiver chatReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    try {
                        String message = bundle.getString("message");
                        if (CAUtility.isValidString(message)) {
                            JSONObject messageObject = new JSONObject(message);
                            String helloCode = messageObject.optString("helloCode");
                            String webinarId = messageObject.optString("webinarId");
                            // A message is dropped when its helloCode matches this user, because
                            // sendMessage already added that message locally as type "me". It is
                            // also dropped when it belongs to a different webinar; both
                            // comparisons ignore case.
                            if(!helloCode.equalsIgnoreCase(CAUtility.getUserHelloCode(getApplicationContext())) && CAWebinarChatActivity.this.webinarId.equalsIgnoreCase(webinarId)) {
                                ChatMessage msgObject = new ChatMessage();
                                // The id comes from the outer bundle, not from the inner JSON. It
                                // matches the "id" field that sendMessage puts at the data level
                                // of the push payload.
                                msgObject.id = bundle.getString("id");
                                // Type "other" selects the other-person layout in the adapter.
                                // Because ChatMessage equality uses id and type, this row never
                                // equals a "me" row with the same id.
                                msgObject.type = "other";
                                msgObject.message = messageObject.optString("msg");
                                msgObject.name = messageObject.optString("name");
                                msgObject.helloCode = helloCode;
                                msgObject.image = messageObject.optString("image");
                                // The time is when the message was received here, not when it was
                                // sent. It is converted to GMT so it is stored in the same form
                                // that sendMessage uses.
                                msgObject.time = CAUtility.getGMTFromLocal(Calendar.getInstance().getTime().getTime());

                                // Passing save as false means received messages go only into the
                                // list and are not written to the stored history that
                                // loadOldMessages reads.
                                addMessage(msgObject, false);
                                if(!chatReceivedLogged){
                                    Bundle eventData = new Bundle();
                                    eventData.putString("id", CAWebinarChatActivity.this.webinarId);
                                    CAUtility.firebaseEvent("WebinarChatReceived", eventData);
                                    chatReceivedLogged = true;
                                }
                            }
                        }
                    }catch (Exception e){
                        if(CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };


    /**
     * The send request in sendMessage posts to this endpoint. authKey and contentType become its
     * Authorization and Content-Type headers in getHeaders.
     */
    public String fcmUrl = CAServerInterface.target("https://fcm.googleapis.com/fcm/send");
    public String authKey = "key=YOUR_FCM_SERVER_KEY";
    public String contentType = "application/json";

    /**
     * Takes the text after the first run of '?' characters, parses it with CAUtility.getQueryMap
     * and applies a non-empty "orientation" value. For example, "page?orientation=landscape&x=1"
     * gives the query "orientation=landscape&x=1" and requests landscape. A URL without '?' leaves
     * the orientation unchanged.
     */
    public final void applyOrientation(String url){
        if(url.contains("?")){
            String query = url.split("[?]+")[1];
            HashMap<String, String> data = CAUtility.getQueryMap(query);
            if(data.containsKey("orientation") && !data.get("orientation").isEmpty()){
                setOrientation(data.get("orientation"));
            }
        }
    }

    /**
     * The match is exact and case-sensitive. Only "landscape" gives landscape; any other value,
     * such as "Landscape" or "", requests portrait.
     */
    public final void setOrientation(String orientation){
        if(orientation.equals("landscape")){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @SuppressWarnings("all")
    public final void loadWebView(String url){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && CAUtility.isDebugModeOn) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // Fallback avatar id, kept when reading the preference throws.
        String avatarId = "avataar_profile";
        try {
            avatarId = Preferences.get(getApplicationContext(), "FROM_AVATARS", "avataar_profile");
        } catch (Exception e) {
            //No need to do anything
        }

        String appVersion = CAUtility.getAppVersionName(getApplicationContext());
        StringBuffer urlBuffer = new StringBuffer(url);
        // User data is passed to the page as query params
        String urlQuery = urlBuffer
                .append("&name=" + Preferences.get(getApplicationContext(), "USER_FIRSTNAME", ""))
                .append("&email=" + UserEarning.getUserId(getApplicationContext()))
                .append("&phone=" + Preferences.get(getApplicationContext(), "USER_PHONE_NUMBER", ""))
                .append("&city=" + Preferences.get(getApplicationContext(), "LOCATION_CITY", ""))
                .append("&hellocode=" + CAUtility.getUserHelloCode(getApplicationContext()))
                .append("&avatar=" + avatarId)
                .append("&source=" + "android")
                .append("&appversion=" + appVersion)
                .append("&q=" + Calendar.getInstance().getTime().getTime())
                .append("&state=" + Preferences.get(getApplicationContext(), "LOCATION_STATE", ""))
                .toString();
        // The load request is issued before JavaScript, the bridge and the clients are configured
        // in the lines below. All of this runs within the same UI-thread call.
        webView.loadUrl(urlQuery);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The page script reaches WebBrowserJSInterface as the object "Android". WebView calls
        // these methods on a thread of its own rather than the UI thread, which is why the methods
        // that touch views post their work with runOnUiThread.
        webView.addJavascriptInterface(new WebBrowserJSInterface(), "Android");
        try {
            webView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent));
        }catch (Exception e){
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
            // If the transparent colour cannot be resolved, the WebView stays hidden until
            // onPageFinished makes it visible.
            webView.setVisibility(View.INVISIBLE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && CAUtility.isDebugModeOn) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webView.setWebChromeClient(new WebChromeClient(){
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, final String url) {
                super.onPageFinished(view, url);

                progressLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);

                Bundle eventData = new Bundle();
                eventData.putString("id", webinarId);
                CAUtility.firebaseEvent("WebinarLoaded", eventData);
            }
        });
    }

    /**
     * CAChatService.getOldMsg returns an array whose element 1 is cast to a list of JSON strings,
     * one per stored message. Each restored message is marked delivered so own messages show the
     * done tick. Messages go straight into the list without duplicate checks, and onCreate must
     * call this before setupAdapter because the adapter copies the list when it is built.
     */
    public final void loadOldMessages(){
        try {
            Object[] o = CAChatService.getOldMsg( CAWebinarChatActivity.this, webinarId);
            ArrayList<String> oldMsg = (ArrayList<String>) o[1];
            if (oldMsg != null && oldMsg.size() > 0) {
                for (String msg : oldMsg) {
                    JSONObject messageObject = new JSONObject(msg);
                    ChatMessage msgObject = new ChatMessage();
                    msgObject.id = messageObject.optString("id");
                    msgObject.type = messageObject.optString("type");
                    msgObject.message = messageObject.optString("msg");
                    msgObject.name = messageObject.optString("name");
                    msgObject.helloCode = messageObject.optString("helloCode");
                    msgObject.image = messageObject.optString("image");
                    msgObject.time = messageObject.optString("time");
                    msgObject.delivered = true;

                    messages.add(msgObject);
                }
            }
        } catch (Exception e){
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the same keys that loadOldMessages reads, except delivered, which is not stored
     * because the restore sets it to true. JSONObject.put with a null value removes the key, and
     * the restore then reads it back as "" through optString.
     */
    public final void saveOldMessage(ChatMessage message){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", message.id);
            jsonObject.put("msg", message.message);
            jsonObject.put("helloCode", message.helloCode);
            jsonObject.put("name", message.name);
            jsonObject.put("type", message.type);
            jsonObject.put("image", message.image);
            jsonObject.put("time", message.time);

            CAChatService.saveOldMsg( CAWebinarChatActivity.this, webinarId, jsonObject);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the adapter from a copy of messages. setStackFromEnd makes the list fill from the
     * bottom, so the newest rows sit at the bottom edge.
     */
    public void setupAdapter() {
        adapter = new ChatRecyclerViewAdapter(messages);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        messageList.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setStackFromEnd(true);
        messageList.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submitButton:
                sendMessage();
                break;
            case R.id.chatVisibility:
                if(findViewById(R.id.chatScreen).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.chatScreen).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.chatScreen).setVisibility(View.VISIBLE);
                }
                break;
            // Flips the requested orientation based on the current configuration as isLandscape
            // reads it.
            case R.id.screenSize:
                if(isLandscape()) {
                    setOrientation("portrait");
                } else {
                    setOrientation("landscape");
                }
                break;
            case R.id.speakButton: // Opens the webinar payment page through the deeplink handler.
                hideKeyboard();
                // The target URL includes the current webinarId, so it follows any id the page set
                // through getWebinarId.
                String url = " https://app.example/chathead/" + webinarId +"/liveWebinar/payment";

                Intent i = new Intent(CAWebinarChatActivity.this, NewDeeplinkUtility.class);
                i.putExtra("isCalledFromApp", "true");
                i.putExtra("url", url);
                startActivity(i);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
        }
    }

    /**
     * Methods the page script calls through the "Android" object. Those that change views post
     * their work to the UI thread; goBack, updateApp and openURL call straight into the activity.
     */
    public class WebBrowserJSInterface{
        @JavascriptInterface
        public void enableLandscape(){
            runOnUiThread(() -> findViewById(R.id.screenSize).setVisibility(View.VISIBLE));
        }
        @JavascriptInterface
        public void disableLandscape(){
            runOnUiThread(() -> findViewById(R.id.screenSize).setVisibility(View.GONE));
        }
        @JavascriptInterface
        public void goBack(){
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
        @JavascriptInterface
        public void updateApp(){
            CAUtility.updateApp(CAWebinarChatActivity.this);
        }
        @JavascriptInterface
        public void openURL(String url){
            if(CAUtility.isValidString(url)) {
                Intent i = new Intent(CAWebinarChatActivity.this, NewDeeplinkUtility.class);
                i.putExtra("isCalledFromApp", "true");
                i.putExtra("url", url);
                startActivity(i);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        }
        @JavascriptInterface
        public void setWebViewHeight(float heightAspectRatio) {
            runOnUiThread(() -> {
                RelativeLayout webRootLayout = (RelativeLayout) findViewById(R.id.webRootLayout);
                webRootLayout.getLayoutParams().width = progressLayout.getLayoutParams().width = screenWidth;
                webRootLayout.getLayoutParams().height = progressLayout.getLayoutParams().height = (int)(screenWidth*heightAspectRatio);
                webRootLayout.requestLayout();
            });
        }

        @JavascriptInterface
        public void hideChatBox(){
            runOnUiThread(() -> findViewById(R.id.chatLayout).setVisibility(View.GONE));
        }

        @JavascriptInterface
        public void showChatBox(){
            runOnUiThread(() -> findViewById(R.id.chatLayout).setVisibility(View.VISIBLE));
        }

        @JavascriptInterface
        public void getWebinarId(String id){
            webinarId = id;
        }

        @JavascriptInterface
        public void setNameLength(int nameLength){
            CAWebinarChatActivity.this.nameLength = nameLength;
        }

        @JavascriptInterface
        public void setUserAgent(String userAgent){
            // An empty or invalid value is replaced by a fixed desktop browser user agent before
            // it is applied on the UI thread.
            if(!CAUtility.isValidString(userAgent)){
                userAgent = "Mozilla/5.0 (Windows NT 6.3; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/78.0.3904.108 Safari/537.36";
            }
            final String agent = userAgent;
            runOnUiThread(() -> webView.getSettings().setUserAgentString(agent));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_activity);

        // When the activity starts in landscape, the screen switches to full mode.
        if(isLandscape()){
            CAUtility.setScreenMode(CAWebinarChatActivity.this, "full");
        }

        inputField = (EditText) findViewById(R.id.chat);
        webView = (CustomWebView) findViewById(R.id.webView);
        messageList = (RecyclerView) findViewById(R.id.chatList);
        progressLayout = (RelativeLayout) findViewById(R.id.progressBar);

        sendButton = (TextView) findViewById(R.id.submitButton);
        // The send button stays disabled and dimmed until the text watcher sees input.
        sendButton.setEnabled(false);
        sendButton.setAlpha(0.3f);

        screenWidth = CAUtility.getMetrics(this).widthPixels;
        RelativeLayout webRootLayout = (RelativeLayout) findViewById(R.id.webRootLayout);

        webRootLayout.getLayoutParams().width = progressLayout.getLayoutParams().width = screenWidth;
        // Gives the web area a 16:9 shape. For example, a width of 1080 gives 1080*9/16 = 607 in
        // integer division.
        webRootLayout.getLayoutParams().height = progressLayout.getLayoutParams().height = screenWidth*9/16;

        messages = new ArrayList<ChatMessage>();

        Bundle extras = getIntent().getExtras();
        String url = "";
        if(extras != null){
            // The default of true applies only when extras exist; without extras, chatEnabled
            // keeps its false default.
            chatEnabled = extras.getBoolean("isChatEnable", true);

            if (!chatEnabled) {
                findViewById(R.id.chatLayout).setVisibility(View.GONE);
            }

            url = extras.getString("url");
            // The existing default "webinar_id" is kept when the "id" extra is missing.
            webinarId = extras.getString("id", webinarId);
            interactive = extras.getBoolean("isInteractive");
            helloCode = extras.getString("helloCode");
        }

        sendButton.setOnClickListener(this);
        findViewById(R.id.chatVisibility).setOnClickListener(this);
        findViewById(R.id.screenSize).setOnClickListener(this);

        // Making Interactive button visible when the item is interactive and adding onclick listener to it.
        if(interactive){
            findViewById(R.id.speakButton).setVisibility(View.VISIBLE);
            findViewById(R.id.speakButton).setOnClickListener(this);
        }

        // Enables the button on any non-empty text, including spaces only. sendMessage then trims
        // the text and rejects a blank message with a toast.
        inputField.addTextChangedListener(new CATextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                if(s.length() > 0){
                    sendButton.setEnabled(true);
                    sendButton.setAlpha(1);
                } else {
                    sendButton.setEnabled(false);
                    sendButton.setAlpha(0.3f);
                }
            }
        });

        // The orientation from the URL is requested before the page starts loading.
        applyOrientation(url);
        loadWebView(url);

        // Stored messages must be in the list before setupAdapter copies it, or they would not
        // appear until the next addMessage.
        loadOldMessages();
        setupAdapter();

        try {
            // SUBSCRIBED_TOPICS is a comma-separated list. Each topic containing "webinar_" is
            // dropped unless it is this webinar's topic or "webinar_user". For example,
            // "webinar_12,news,webinar_user" with id 7 unsubscribes only webinar_12.
            String subscribedTopics = Preferences.get(getApplicationContext(), "SUBSCRIBED_TOPICS", "");
            String[] topics = subscribedTopics.split(",");
            if (topics != null && topics.length > 0) {
                for (String topic : topics) {
                    if (topic.contains("webinar_")) {
                        if(!topic.equalsIgnoreCase("webinar_" + webinarId) && !topic.equalsIgnoreCase("webinar_user")) {
                            CAUtility.unSubscribeToTopic(topic);
                        }
                    }
                }
            }
        }catch (Exception e){
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        // Joins this webinar's topic only when chat is enabled, so incoming chat broadcasts depend
        // on this subscription.
        if (chatEnabled) {
            CAUtility.subscribeToTopic("webinar_" + webinarId, false);
        } else {
            CAUtility.unSubscribeToTopic("webinar_" + webinarId);
        }

        // These fields are not declared in this class and are inherited from CAFragmentActivity.
        task_id = webinarId;
        task_type = "webinar";
        task_organization = helloCode;

        Bundle eventData = new Bundle();
        eventData.putString("id", webinarId);
        CAUtility.firebaseEvent("WebinarOpen", eventData);
    }

    public final boolean isLandscape(){
        // Reads the current configuration, so the result changes after a rotation.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onDestroy() {
        // Tears down the WebView after the superclass; any error is printed only in debug mode.
        super.onDestroy();
        try {
            webView.clearHistory();
            webView.clearCache(true);
            webView.removeAllViews();
            webView.destroyDrawingCache();
            webView.destroy();
        } catch (Exception e){
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered only while the activity is started. Broadcasts sent while it
        // is stopped do not reach it, and because received messages are not saved, they do not
        // appear later.
        LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver, new IntentFilter(CHAT_RECEIVER));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(chatReceiver);
    }

    /**
     * Skips duplicates by ChatMessage equality, which compares id and type ignoring case. The
     * whole list is handed to the adapter, which copies it; if no adapter exists yet, one is
     * built. The list then scrolls to the last row, and the message is saved only when save is
     * true, which is the case for own sent messages.
     */
    public final void addMessage(ChatMessage msgObject, boolean save){
        if(!messages.contains(msgObject)) {
            messages.add(msgObject);
            if (adapter != null) {
                adapter.setMessages(messages);
            } else {
                setupAdapter();
            }

            messageList.scrollToPosition(messages.size() - 1);
            if(save) {
                saveOldMessage(msgObject);
            }
        }
    }

    /**
     * For "other" rows the circle colour cycles through five by position; for example, position 7
     * gives 7 % 5 = 2, which is purple. Own rows are green. The first letter of the name,
     * upper-cased, is shown until an image loads.
     */
    public final void bindAvatar(ImageView imageView, TextView textView, final RelativeLayout imageLayout, int position, final ChatMessage msgObject){
        if("other".equalsIgnoreCase(msgObject.type)){
            switch(position % 5) {
                case 0:
                    imageLayout.setBackgroundResource(R.drawable.circle_green);
                    break;
                case 1:
                    imageLayout.setBackgroundResource(R.drawable.circle_red);
                    break;
                case 2:
                    imageLayout.setBackgroundResource(R.drawable.circle_purple);
                    break;
                case 3:
                    imageLayout.setBackgroundResource(R.drawable.circle_light_blue);
                    break;
                case 4:
                    imageLayout.setBackgroundResource(R.drawable.circle_yellow);
                    break;
            }
        } else {
            imageLayout.setBackgroundResource(R.drawable.circle_green);
        }

        String image = msgObject.image;
        String imageTextString = msgObject.name.substring(0, 1);
        imageTextString = imageTextString.toUpperCase();
        textView.setText(imageTextString);
        textView.setVisibility(View.VISIBLE);
        if(CAUtility.isValidString(image)) {
            // The image string is treated as the name of a drawable in this package. An id of 0
            // means no such drawable exists, and then only the letter is shown.
            int imageResource = getResources().getIdentifier(image, "drawable", getPackageName());
            if(imageResource > 0) {
                Glide.with(CAWebinarChatActivity.this).asBitmap().load(imageResource).circleCrop().listener(
                        new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                if(resource != null){
                                    textView.setVisibility(View.GONE);
                                }
                                if("other".equalsIgnoreCase(msgObject.type)) {
                                    imageLayout.setBackgroundResource(R.drawable.circle_purple);
                                }
                                return false;
                            }
                        }).into(imageView);
            }
        } else {
            // Clears any image left on a recycled ImageView when the message has no image.
            Glide.with(this).clear(imageView);
        }
    }
    /**
     * Builds a push payload for the topic "/topics/webinar_" + webinarId, shows the message
     * locally right away as undelivered and posts the payload with Volley. The data's "message"
     * field is the inner JSON as a string, and the receiver parses it for msg, name, helloCode,
     * image and webinarId.
     */
    public final void sendMessage(){
        String topic = "/topics/webinar_" + webinarId;
        messageText = inputField.getText().toString().trim();

        if (!CAUtility.isValidString(messageText)) {
            CAUtility.showToast("Invalid message, Please try again");
            return;
        }
        hideKeyboard();
        sendButton.setEnabled(false);
        sendButton.setAlpha(0.3f);

        JSONObject notification = new JSONObject();
        JSONObject notifcationBody = new JSONObject();
        try {
            notifcationBody.put("msg", messageText);
            notifcationBody.put("task", "");
            notifcationBody.put("t", "regular");
            notifcationBody.put("nt", "Chat Testing");
            notifcationBody.put("nm", messageText);
            notifcationBody.put("name", Preferences.get(getApplicationContext(), "USER_FIRSTNAME", "User"));
            messageId = "" + Calendar.getInstance().getTime().getTime();
            notifcationBody.put("helloCode", CAUtility.getUserHelloCode(getApplicationContext()));
            notifcationBody.put("image", Preferences.get(getApplicationContext(), "FROM_AVATARS", ""));
            notifcationBody.put("webinarId", webinarId);

            notification.put("title", "Chat Testing");
            notification.put("message", notifcationBody.toString());
            notification.put("id", messageId);
            notification.put("type", "inAppChat");

            JSONObject notificationObject = new JSONObject();
            notificationObject.put("to", topic);
            // Time to live is 3600 seconds, so the push service can hold the message for up to an
            // hour.
            notificationObject.put("time_to_live", 3600);
            notificationObject.put("priority", "high");

            JSONObject androidNotificationOptions = new JSONObject();
            androidNotificationOptions.put("priority", "high");
            notificationObject.put("android", androidNotificationOptions);
            notificationObject.put("content_available", true);
            notificationObject.put("data", notification);

            final ChatMessage msgObject = new ChatMessage();
            msgObject.id = messageId;
            msgObject.name = Preferences.get(getApplicationContext(), "USER_FIRSTNAME", "User");
            msgObject.message = messageText;
            msgObject.type = "me";
            msgObject.time = CAUtility.getGMTFromLocal(Calendar.getInstance().getTime().getTime());

            msgObject.image = Preferences.get(getApplicationContext(), "FROM_AVATARS", "");

            // Added before the request is sent, with delivered false, so the own-message row shows
            // a progress spinner until onResponse marks it delivered.
            addMessage(msgObject, true);

            sendButton.setEnabled(true);
            sendButton.setAlpha(1);
            // Clearing the field fires the text watcher, which disables the button again because
            // the field is now empty.
            inputField.setText("");

            JsonObjectRequest request = new JsonObjectRequest(fcmUrl, notificationObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    msgObject.delivered = true;
                    if(adapter != null) {
                        // The row is found through indexOf, which matches by id and type, and only
                        // that row is refreshed to show the done tick.
                        adapter.notifyMessageChanged(messages.indexOf(msgObject));
                    }
                    if(!chatSentLogged){
                        Bundle eventData = new Bundle();
                        eventData.putString("id", webinarId);
                        CAUtility.firebaseEvent("WebinarChatSent", eventData);
                        chatSentLogged = true;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the button is re-enabled. The message stays in the list
                    // undelivered, still showing its spinner.
                    sendButton.setEnabled(true);
                    sendButton.setAlpha(1);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // Any '#' and '&' characters are stripped from the key before it is sent as
                    // the Authorization header.
                    authKey = authKey.replaceAll("#", "");
                    authKey = authKey.replaceAll("&", "");
                    params.put("Authorization", authKey);
                    params.put("Content-Type", contentType);
                    return params;
                }
            };
            // The request is added to the queue obtained from RequestSingleton; the response
            // listeners run later.
            RequestSingleton.getInstance(getApplicationContext()).addToRequestQueue(request);

        } catch (JSONException e) {
            // If JSON building fails before addMessage, nothing is shown, and the typed text stays
            // in the field.
            sendButton.setEnabled(true);
            sendButton.setAlpha(1);
        }
    }

    /**
     * Names up to nameLength characters are returned unchanged, even with several words. A longer
     * name is cut to its first space-separated word, and if that word is still too long it is cut
     * to nameLength characters plus "...". For example, with 30, a 36-character name of three
     * words becomes only its first word.
     */
    public final String trimName(String name){
        if(name.length() > nameLength){
            String[] names = name.split(" ");
            if(names != null && names.length > 0){
                name = names[0];
                if(names[0].length() > nameLength){
                    name = name.substring(0, nameLength) + "...";
                }
            }
        }
        return name;
    }

    public final void hideKeyboard(){
        try {
            // Focus is cleared first, and the keyboard is then hidden using the input field's
            // window token.
            inputField.clearFocus();
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
        } catch (Throwable t) {
            // Failing to hide the keyboard is ignored
        }
    }

    /**
     * Inner class holding one chat row; type "me" marks own messages and "other" marks everyone
     * else's. Equality uses id and type ignoring case, so a message and its echo with the same id
     * but different types stay distinct. The receiver drops echoes by helloCode instead.
     */
    public class ChatMessage {
        public String id;
        public String type;
        public String name;
        public String message;
        public String helloCode;
        public String image;
        public String time;
        /**
         * False by default; the own-message layout shows a spinner until this becomes true.
         */
        public boolean delivered;

        @Override
        public boolean equals(@Nullable Object message) {
            if(message == null)
                return false;

            if(message == this)
                return true;

            if(!(message instanceof ChatMessage))
                return false;

            ChatMessage msg = (ChatMessage) message;
            return this.id.equalsIgnoreCase(msg.id) && this.type.equalsIgnoreCase(msg.type);
        }

        @Override
        public int hashCode() {
            return this.id.hashCode() + this.type.hashCode();
        }
    }

    /**
     * Holds a private copy of the message list and picks one of two row layouts: view type 0 for
     * "me" messages and 1 for all others.
     */
    public class ChatRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<ChatMessage> messages;

        public ChatRecyclerViewAdapter(ArrayList<ChatMessage> messages) {
            this.messages = new ArrayList(messages);
        }

        public void setMessages(ArrayList<ChatMessage> messages) {
            // Takes a fresh copy and reports a single insertion, which matches addMessage adding
            // one message per call.
            this.messages = new ArrayList<>(messages);

            notifyItemInserted(this.messages.size());
        }

        public void notifyMessageChanged(int position) {
            notifyItemChanged(position);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        @Override
        public int getItemViewType(int position) {
            return ("me".equalsIgnoreCase(messages.get(position).type) ? 0 : 1);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            try {
                // Reads the row through the holder's adapter position rather than the position
                // parameter.
                final ChatMessage msgObject = messages.get(holder.getAdapterPosition());
                if (holder.getItemViewType() == 0) {
                    final MyViewHolder myHolder = (MyViewHolder) holder;
                    // The message text is rendered as HTML, so markup in any sender's text is
                    // interpreted.
                    myHolder.message.setText(Html.fromHtml(msgObject.message));
                    myHolder.name.setText(trimName(msgObject.name));
                    if (msgObject.delivered) {
                        myHolder.progress.setVisibility(View.GONE);
                        myHolder.done.setVisibility(View.VISIBLE);
                    } else {
                        myHolder.progress.setVisibility(View.VISIBLE);
                        myHolder.done.setVisibility(View.GONE);
                    }
                    RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) myHolder.mView.getLayoutParams();
                    if(isLandscape()){
                        // The left margin is 20% of the width in portrait and 8% in landscape. For
                        // example, a width of 1080 gives 216 px in portrait and 86 px in landscape
                        // (86.4 truncated).
                        param.leftMargin = (int) (screenWidth * 0.2f * 0.4f);
                    } else {
                        param.leftMargin = (int) (screenWidth * 0.2f);
                    }
                    myHolder.mView.setLayoutParams(param);
                    bindAvatar(myHolder.image, myHolder.imageText, myHolder.imageLayout, holder.getAdapterPosition(), msgObject);
                    // The time is shown only in portrait and only when a time string exists; it is
                    // converted from its stored GMT form to local time.
                    if(!isLandscape() && CAUtility.isValidString(msgObject.time)) {
                        myHolder.time.setText(CAUtility.getTimeDataFormat(CAWebinarChatActivity.this, CAUtility.getLocalTimeFromGMT(msgObject.time)));
                        myHolder.time.setVisibility(View.VISIBLE);
                    } else {
                        myHolder.time.setVisibility(View.GONE);
                    }
                } else {
                    final OtherViewHolder otherHolder = (OtherViewHolder) holder;
                    otherHolder.message.setText(Html.fromHtml(msgObject.message));
                    otherHolder.name.setText(trimName(msgObject.name));
                    RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) otherHolder.mView.getLayoutParams();
                    if(isLandscape()){
                        // Mirrors the own-message margins on the right side, using the same 20%
                        // and 8% rule.
                        param.rightMargin = (int) (screenWidth * 0.2f * 0.4f);
                    } else {
                        param.rightMargin = (int) (screenWidth * 0.2f);
                    }
                    otherHolder.mView.setLayoutParams(param);
                    if(!isLandscape() && CAUtility.isValidString(msgObject.time)) {
                        otherHolder.time.setText(CAUtility.getTimeDataFormat(CAWebinarChatActivity.this, CAUtility.getLocalTimeFromGMT(msgObject.time)));
                        otherHolder.time.setVisibility(View.VISIBLE);
                    } else {
                        otherHolder.time.setVisibility(View.GONE);
                    }
                    bindAvatar(otherHolder.image, otherHolder.imageText, otherHolder.imageLayout, holder.getAdapterPosition(), msgObject);
                }
            } catch (Exception e){
                if(CAUtility.isDebugModeOn){
                    e.printStackTrace();
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 0 from getItemViewType inflates the own-message layout; any other type
            // inflates the other-person layout.
            if (viewType == 0) {
                RecyclerView.ViewHolder holder;
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_listitem_my, parent, false);
                holder = new MyViewHolder(view);
                return holder;
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_listitem_other, parent, false);
                return new OtherViewHolder(view);
            }
        }

        /**
         * Row views for own messages. It adds a progress spinner and a done tick to the fields
         * that the other-person holder has.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView message;
            public final TextView name;
            public final ProgressBar progress;
            public final ImageView done;
            public final RelativeLayout imageLayout;
            public final ImageView image;
            public final TextView imageText;
            public final TextView time;

            public MyViewHolder(View view) {
                super(view);
                mView = view;
                message = (TextView) view.findViewById(R.id.message);
                name = (TextView) view.findViewById(R.id.name);
                progress = (ProgressBar) view.findViewById(R.id.progress);
                done = (ImageView) view.findViewById(R.id.done);
                imageLayout = (RelativeLayout) view.findViewById(R.id.imageLayout);
                image = (ImageView) view.findViewById(R.id.image);
                imageText = (TextView) view.findViewById(R.id.imageText);
                time = (TextView) view.findViewById(R.id.time);
            }
        }

        /**
         * Row views for other people's messages. It has no delivery indicators.
         */
        public class OtherViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView message;
            public final TextView name;
            public final RelativeLayout imageLayout;
            public final ImageView image;
            public final TextView imageText;
            public final TextView time;

            public OtherViewHolder(View view) {
                super(view);
                mView = view;
                message = (TextView) view.findViewById(R.id.message);
                name = (TextView) view.findViewById(R.id.name);
                imageLayout = (RelativeLayout) view.findViewById(R.id.imageLayout);
                image = (ImageView) view.findViewById(R.id.image);
                imageText = (TextView) view.findViewById(R.id.imageText);
                time = (TextView) view.findViewById(R.id.time);
            }
        }
    }
}
