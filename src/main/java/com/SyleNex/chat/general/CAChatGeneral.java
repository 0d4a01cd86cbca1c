/*
 * Shows one helpline chat category as a scrolling message list with a send bar, and turns incoming
 * push payloads into chat messages that are stored, listed or announced as system notifications.
 * The fragment reads its HelplineCategory from arguments in onCreate, builds views and starts
 * loadMessages in onCreateView, and sends typed text through sendMessage to sendMessageToServer,
 * which needs serverUtilities from onViewCreated. The static process methods parse a payload
 * JSONObject into a CAChatMessage and hand it to displayChatNotification, which adds it to the
 * open list through addMessageToList or stores it through storeIncomingMessage, then may call
 * showNotification. Static state joins the two halves: currentInstance marks the live fragment
 * whose type decides where a message goes, while shortShareLink, NOTIFICATION_ID and
 * isSoundDisable carry values between the notification helpers. Each pipeline step logs a numbered
 * analytics event through notificationProcessEvent.
 */
package com.SyleNex.chat.general;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.SyleNex.Forum.SuggestOptions;
import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.chat.support.CAChatDownloader;
import com.SyleNex.chat.support.CAChatFragment;
import com.SyleNex.chat.support.CAChatMessage;
import com.SyleNex.chat.support.CAChatMessageList;
import com.SyleNex.chat.support.CAChatNotificationService;
import com.SyleNex.chat.support.CAChatSyncer;
import com.SyleNex.chat.support.CAChatWithSupport;
import com.SyleNex.chat.support.CAChatWithSupportLauncher;
import com.SyleNex.chat.support.ChooseHelplineType;
import com.SyleNex.chat.support.NotificationShareReceiver;
import com.SyleNex.chat.support.PullNotificationService;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CATextWatcher;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.Events;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.AppEvent;
import com.SyleNex.database.entity.FriendsFollowers;
import com.SyleNex.database.entity.HelplineCategory;
import com.SyleNex.database.entity.HelplineData;
import com.SyleNex.database.entity.Lesson;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.gcm.GCMServerUtilities;
import com.SyleNex.japanese.english.LauncherActivity;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.practice.multiplayer.MultiPlayerActivity;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.settings.reminder.HomeWorkNudgeService;
import com.SyleNex.stickyPopup.ClipBoardService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that shows the messages of one helpline chat.
 */
public class CAChatGeneral extends CAChatFragment {
    /**
     * The fragment whose view currently exists. It is set at the end of onCreateView and cleared
     * in onDestroyView, and every static method reaches it through getChatFragment to learn
     * whether an incoming message belongs to the open chat.
     */
    public static CAChatGeneral currentInstance = null;
    /**
     * Share link reused by buildShareText for every message. createShortShareLink first stores the
     * long dynamic link here and may later overwrite it from an asynchronous callback, so the
     * value belongs to whichever call finished last.
     */
    public static String shortShareLink;
    public EditText messageEditText;
    public RelativeLayout sendButtonLayout;
    public ListView messageListView;
    /**
     * Category name of this chat, compared case-insensitively everywhere. It decides the input
     * hint, the feedback toast, which notifications loadMessages cancels, the "ct" sent to the
     * server and whether an incoming message is added to this list.
     */
    public String type = "regular";
    /**
     * Created only in onViewCreated, so sendMessageToServer and everything that calls it rely on
     * the view having been created first.
     */
    public GCMServerUtilities serverUtilities;
    public View bottomBarView;
    public RelativeLayout blockLayout;
    public int pageSize = 1;
    /**
     * Request code used when SuggestOptions is started from sendMessage; onActivityResult acts
     * only on results that carry this code.
     */
    public static final int ADD_MESSEGE_REQUEST = 0;
    public CAChatMessageList messageList;
    /**
     * Boolean result extra from SuggestOptions; when true, onActivityResult sends the question it
     * returns.
     */
    public static final String EXTRA_ADD = "EXTRA_ADD";
    /**
     * Extra key shared in both directions: sendMessage puts the typed text under it for
     * SuggestOptions, and onActivityResult reads the chosen text back from it.
     */
    public static final String EXTRA_QUESTION = "Question";
    public String url;
    public HelplineCategory category;
    public String pcType;
    public static final String SAVE_PATH = "/Chat Support/";
    /**
     * Prefix that loadBitmap puts in front of notification image names that contain no "http:" or
     * "https:".
     */
    public static final String BASE_PATH = Defaults.RESOURCES_BASE_PATH + "English-App/Resources/NotificationIcon/";
    /**
     * Header name given to messages this chat adds locally. It defaults to the english_teacher
     * string and is replaced by the category title when one is passed in.
     */
    public String categoryTitle;
    /**
     * These three values are copied from the category in onCreate. messageId marks a message to
     * scroll to after loading, and searchText is handed to the adapter along with it.
     */
    public String senderImage = "";
    public String messageId = "";
    public String searchText = "";
    /**
     * Floating date label shown while the list scrolls and hidden again by hideDateRunnable.
     */
    public TextView dateTextView;
    /**
     * Created on the first setDateText call and reused afterwards, so a pending hide can be
     * removed before a new one is posted.
     */
    public Handler handler;
    /**
     * When this is positive, showNotification uses it as the notification id; otherwise the id
     * falls back to 2000.
     */
    public static int DYNAMIC_NOTIFICATION_ID = -1;
    /**
     * Shared static id, recomputed on each showNotification call and switched to 525 when unread
     * messages are bundled. It is also the request code of the pending intents built there, so a
     * later notification with the same id replaces the earlier intent.
     */
    public static int NOTIFICATION_ID = 2000;
    /**
     * Set to false just before SuggestOptions opens, so the onCreateView that follows skips one
     * reload. onCreateView sets it back to true each time.
     */
    public boolean shouldRefresh = true;
    /**
     * Mute flag copied from the message's HelplineCategory in displayChatNotification.
     * buildNotification adds a sound only while it is 0.
     */
    public static int isSoundDisable = 0;
    /**
     * Returns null whenever no chat view is on screen; every static caller checks for null before
     * reading type or messageList.
     */
    @Nullable
    public static CAChatGeneral getChatFragment () {
        return currentInstance;
    }
    /**
     * The chat activity window, or null when it is not open. The static process methods use its
     * presence to choose the last constructor argument of each CAChatMessage.
     */
    @Nullable
    public static CAChatWithSupport getChatWindow () {
        return CAChatWithSupport.getCurrentChatWindow();
    }

    /**
     * Shows or hides the overlay that swallows clicks on the chat, taking View.VISIBLE or
     * View.GONE style values.
     */
    public void changeUserVisiblity(int visiblity) {
        blockLayout.setVisibility(visiblity);
    }

    @Override
    public void onInvisible() {
        // Do nothing
    }

    @Override
    public void onVisible() {
        // Do nothing
    }

    public final void reloadChats () {
        loadMessages();
    }


    /**
     * Handles the return from SuggestOptions. When the user confirmed, the returned question is
     * sent with suggest set to false, so it goes straight to the server rather than opening
     * suggestions again. The send runs on the UI thread because sendMessage changes views and the
     * list adapter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ( requestCode == ADD_MESSEGE_REQUEST && resultCode == Activity.RESULT_OK && data != null ) {
            boolean isAdd = data.getBooleanExtra(EXTRA_ADD, false);
            if ( isAdd ) {
                String question = data.getStringExtra(EXTRA_QUESTION);

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        sendMessage(question, false);
                    }
                });
            }
        }
    }


    /**
     * Reads the category, prefilled url and pc_t from the arguments before any view exists, so
     * onCreateView and loadMessages can depend on type, messageId and categoryTitle.
     */
    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // getResources needs an attached fragment; if it is not attached yet, categoryTitle stays
        // null until a category supplies one.
        if (isAdded()) {

            categoryTitle = getResources().getString(R.string.english_teacher);
        }
        Bundle dataBundle = getArguments();
        if ( dataBundle != null ) {
            category = dataBundle.getParcelable("category");
            url = dataBundle.getString("url", "");
            pcType = dataBundle.getString("pc_t", "");
            // Without a category the defaults remain: type "regular" and empty senderImage,
            // messageId and searchText.
            if ( category != null ) {
                type = category.categoryName;
                categoryTitle = category.categoryTitle;
                senderImage = category.senderImage;
                messageId = category.messageId;
                searchText = category.searchText;
                // A premium_course chat with no pc_t argument gets "premium_helpline", so
                // sendMessageToServer always sends a pc_t for that category.
                if(("premium_course".equalsIgnoreCase(type)) && !CAUtility.isValidString(pcType)) {
                    pcType = "premium_helpline";
                }
            }
            CALogUtility.i("HelplineTesting", "pc_t = " + pcType);
        }
    }


    /**
     * Inflates the chat layout, wires the send bar, and either shows the sync progress screen or
     * starts loading messages. currentInstance is set only at the end, after every view field is
     * assigned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View chatView = inflater.inflate(R.layout.fragment_chat_general, container, false);
        messageEditText = (EditText) chatView.findViewById(R.id.eTextMessageSend);
        sendButtonLayout = (RelativeLayout) chatView.findViewById(R.id.bTextMessageSend);
        messageListView = (ListView) chatView.findViewById(R.id.lViewMessage);
        dateTextView = (TextView) chatView.findViewById(R.id.dateText);
        blockLayout = chatView.findViewById(R.id.block_layout);
        // The overlay state is applied only when a category is present; isBlock equal to 1 covers
        // the chat so the user cannot interact with it.
        if (category != null) {
            if (category.isBlock == 1) {
                blockLayout.setVisibility(View.VISIBLE);
            } else {
                blockLayout.setVisibility(View.GONE);
            }
        }
        // An empty listener still consumes clicks, so touches on the visible overlay never reach
        // the views beneath it.
        blockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //To prevent user click
            }
        });

        // Chats other than "regular" replace the layout's default hint with chat_message_hint.
        if (!"regular".equalsIgnoreCase(type)) {
            messageEditText.setHint(getString(R.string.chat_message_hint));
        }

        // The first child of the send button turns green while the box holds any character and
        // grey when it is empty, including whitespace-only text.
        messageEditText.addTextChangedListener(new CATextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if ( s.length() > 0 ) {
                    sendButtonLayout.getChildAt(0).setBackgroundResource(R.drawable.circle_green);
                } else {
                    sendButtonLayout.getChildAt(0).setBackgroundResource(R.drawable.circle_grey);
                }
            }
        });

        // A url argument is placed in the box ready to send, with the cursor moved to its end so
        // the user can keep typing after it.
        if (CAUtility.isValidString(url)) {
            messageEditText.setText(url);
            messageEditText.setSelection(url.length());
        }

        // Sends only when online and when the text is not empty after trimming. Offline, a long
        // toast is shown instead, using the special-language typeface when one exists. An
        // exception from sendMessage is caught and the click simply ends.
        sendButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(CAUtility.isConnectedToInternet(getActivity())) {
                    String text = messageEditText.getText().toString().trim();
                    if (text.length() > 0) {
                        try {
                            sendMessage(text, false);
                        } catch (Exception e) {
                            if (CAUtility.isDebugModeOn) {
                                e.printStackTrace();
                            }
                            return;
                        }
                    }
                } else {
                    Toast toast = Toast.makeText(getActivity(), R.string.network_error_1, Toast.LENGTH_LONG);
                    Typeface typeFace = Defaults.getSpecialLanguageTypeface(getActivity());
                    if ( typeFace != null ) {
                        CAUtility.setFontToAllTextView(getActivity(), toast.getView(), typeFace);
                    }
                    toast.show();
                }

            }
        });

        // While CAChatSyncer reports a sync, the list is hidden behind the progress layout and no
        // load starts here; refreshChats makes the same choice and loads when it is called later.
        if(CAChatSyncer.isSyncingChats()) {
            chatView.findViewById(R.id.main_layout).setVisibility(View.GONE);
            chatView.findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
        } else if ( shouldRefresh ) {
            chatView.findViewById(R.id.main_layout).setVisibility(View.VISIBLE);
            chatView.findViewById(R.id.progress_layout).setVisibility(View.GONE);
            chatView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            reloadChats();
        }

        shouldRefresh = true;
        bottomBarView = chatView.findViewById(R.id.lLayoutBottomBar);
        // Gives focus to the bottom bar instead of leaving it on the message box.
        bottomBarView.requestFocus();

        currentInstance = this;
        return chatView;
    }

    /**
     * Clears the static reference before the view goes, so incoming messages are stored rather
     * than added to a list whose views no longer exist.
     */
    @Override
    public void onDestroyView() {
        currentInstance = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * serverUtilities is built here, after the view exists, which is why sending is only possible
     * once the view has been created.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        serverUtilities = new GCMServerUtilities(getActivity());
    }

    /**
     * Rebuilds messageList from the database on a pool thread, marks the category read, and then
     * binds the adapter, scrolls and installs the scroll listener on the UI thread. The field is
     * replaced off the main thread, so other code that reads messageList during a load may see
     * either list.
     */
    public final void loadMessages() {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... paramses) {
                // -10000 is a sentinel for "no chat window"; onPostExecute returns as soon as it
                // sees it and touches no views.
                if(getChatWindow() == null) {
                    return -10000;
                }
                // The previous size is kept so onPostExecute can tell whether the reload brought
                // new messages and the list should jump to the end.
                int oldMessageListSize = 0;

                if ( messageList != null ) {
                    oldMessageListSize = messageList.size();
                }

                messageList = new CAChatMessageList(getChatWindow(), type, messageId);
                messageList.setAllMessagesRead(type);
                // Opening any category other than regular, question_choose_4 or thematic cancels
                // notification 525 on Nougat and later, which is the id showNotification and
                // sendBundledNotification use for the bundled unread summary.
                if(!"regular".equalsIgnoreCase(type) && !"question_choose_4".equalsIgnoreCase(type) && !"thematic".equalsIgnoreCase(type)) {
                    if (CAUtility.isNougat()) {
                        CAUtility.cancelNotification(CAApplication.getApplication(), null, 525);
                    }
                }
                if (isAdded()) {
                    // When the category has no stored messages and the device is online, content
                    // is pulled from the server: "wod" and "wod_example" for question_choose_4 and
                    // "thematic" for thematic. Other categories stay empty.
                    if (messageList.size() == 0) {    //Messages NOT found in database
                        if (CAUtility.isConnectedToInternet(getActivity())) {
                            if ("question_choose_4".equalsIgnoreCase(type) && isAdded()) {
                                PullNotificationService.getNotificationFromServer(getActivity(), "wod");
                                PullNotificationService.getNotificationFromServer(getActivity(), "wod_example");
                            } else if ("thematic".equalsIgnoreCase(type) && isAdded()) {
                                PullNotificationService.getNotificationFromServer(getActivity(), "thematic");
                            }
                        }
                    }
                }
                return oldMessageListSize;
            }

            @Override
            protected void onPostExecute(Integer oldMessageListSize) {
                if (getChatWindow() == null) {
                    return;
                }
                if(oldMessageListSize == -10000) {
                    return;
                }
                try {
                    // If the newest message has replyEnable "false", the send bar is hidden.
                    // Nothing in this method shows it again, so a later reload keeps it hidden.
                    if(messageList != null && messageList.size() > 0) {
                        String replyStatus = messageList.getMessage(messageList.size() - 1).replyEnable;
                        if(CAUtility.isValidString(replyStatus) && "false".equalsIgnoreCase(replyStatus)) {
                            bottomBarView.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                // An existing CAChatGeneralAdapter is only notified. The first load creates one
                // with pc_t, messageId and searchText so it can highlight the searched message.
                if(messageListView.getAdapter() != null && messageListView.getAdapter() instanceof CAChatGeneralAdapter) {
                    ((CAChatGeneralAdapter) messageListView.getAdapter()).notifyDataSetChanged();
                } else {
                    CAChatGeneralAdapter messageAdapter =
                            new CAChatGeneralAdapter(getChatWindow(), messageList, type);
                    messageAdapter.pc_t = pcType;
                    messageAdapter.setMessageId(messageId);
                    messageAdapter.setSearchText(searchText);
                    messageListView.setAdapter(messageAdapter);
                }

                // indexOfId gives -1 when no message matches messageId. A match moves the
                // selection one row past its index when the adapter has that row, otherwise onto
                // the index: index 4 with 10 rows selects row 5, and with 5 rows selects row 4.
                int searchedMessageIndex = messageList.indexOfId();
                CALogUtility.i("ListTesting", "index = " + searchedMessageIndex + " messageId = " + messageId);
                if (searchedMessageIndex != -1) {
                    searchedMessageIndex = searchedMessageIndex + 1;
                    if (searchedMessageIndex < messageListView.getAdapter().getCount()) {
                        messageListView.setSelection(searchedMessageIndex);
                    }
                    else {
                        messageListView.setSelection(searchedMessageIndex - 1);
                    }
                } else if(messageList.size() - oldMessageListSize != 0)
                    messageListView.setSelection(messageListView.getAdapter().getCount() - 1);

                if (getView() != null)
                    getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
                // The first visible position i is mapped to message i - 1 and its dateTag, when
                // present, is shown in the floating label. For example, first visible row 3 shows
                // the date of message 2. Any exception during the lookup is caught so scrolling
                // goes on.
                messageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int i) {
                    }

                    @Override
                    public void onScroll(AbsListView absListView, int i, int i2, int i3) {
                        try {
                            if (messageList != null && messageList.size() > i - 1) {
                                CAChatMessage message = messageList.getMessage(i - 1);
                                if (message != null) {
                                    if (CAUtility.isValidString(message.dateTag)) {
                                        setDateText(message.dateTag, true);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            if (CAUtility.isDebugModeOn) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null);
    }

    /**
     * Uses getView directly, so it may only be called while this fragment has a view.
     */
    public void refreshChats() {
        if(CAChatSyncer.isSyncingChats()) {
            getView().findViewById(R.id.main_layout).setVisibility(View.GONE);
            getView().findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.main_layout).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.progress_layout).setVisibility(View.GONE);
            reloadChats();
        }
    }

    /**
     * Clears the highlight left by copying text, but only on rows that currently exist as child
     * views; recycled rows pick up their background from the adapter.
     */
    @Override
    public void resetCopiedText() {
        for(int i = 0; i < messageListView.getChildCount(); i++)
            messageListView.getChildAt(i).setBackgroundResource(R.color.transparent);
    }

    /**
     * With suggest true, the text goes to SuggestOptions and returns through onActivityResult.
     * Otherwise it is sent to the server, a sound plays, the box is cleared, and a local copy is
     * added to the list so it shows without waiting for a reload.
     */
    public final void sendMessage (String message, boolean suggest) {

        if ( suggest ) {
            shouldRefresh = false;
            messageEditText.setText("");
            Bundle extras = new Bundle();
            extras.putString(EXTRA_QUESTION, message);

            Intent myIntent = new Intent(getActivity(), SuggestOptions.class);
            myIntent.putExtras(extras);
            startActivityForResult(myIntent, ADD_MESSEGE_REQUEST);
        } else {
            // Send Message
            if("thematic".equalsIgnoreCase(type) || "regular".equalsIgnoreCase(type) || "question_choose_4".equalsIgnoreCase(type)) {
                Toast toast = Toast.makeText(getActivity(), R.string.chat_send_feedback, Toast.LENGTH_SHORT);
                Typeface typeFace = Defaults.getSpecialLanguageTypeface(getActivity());
                if ( typeFace != null ) {
                    CAUtility.setFontToAllTextView(getActivity(), toast.getView(), typeFace);
                }
                toast.show();
            }

            sendMessageToServer(message, type);

            if(getChatWindow() != null) {
                getChatWindow().playQuestionSendSound();
            }

            messageEditText.setText("");

            // Add it in local list
            long timeStamp = Calendar.getInstance().getTime().getTime();
            // The copy shown in this list. For thematic and question_choose_4, a second copy
            // tagged with the category and categoryTitle is made for the database only, while the
            // shown copy just gets the sender image. The regular chat's copy is not tagged at all.
            CAChatMessage chatMessage = new CAChatMessage(message, "", true, timeStamp, true, false, "");
            CAChatMessage thematicMessageTemp = null;
            if("question_choose_4".equalsIgnoreCase(type) || "regular".equalsIgnoreCase(type) || "thematic".equalsIgnoreCase(type)) {
                if("thematic".equalsIgnoreCase(type) || "question_choose_4".equalsIgnoreCase(type)) {
                    thematicMessageTemp = new CAChatMessage(message, "", true, timeStamp, true, false, "");
                    thematicMessageTemp.setMsgCategory(type);
                    thematicMessageTemp.setCategoryName(categoryTitle);
                    chatMessage.setSenderImage(senderImage);
                    thematicMessageTemp.setIsOpenRegularMsg(false);
                }
            } else {
                chatMessage.setMsgCategory(type);
                chatMessage.setCategoryName(categoryTitle);
                chatMessage.setSenderImage(senderImage);
                chatMessage.setIsOpenRegularMsg(false);
            }
            // Before the first load has built messageList, the message is only sent to the server
            // and nothing is added locally.
            if(messageList != null) {
                messageList.add(chatMessage);
                if(thematicMessageTemp != null) {
                    messageList.addtoDataBaseOnly(thematicMessageTemp);
                }
            }

            //Add the informative message
            if("thematic".equalsIgnoreCase(type) || "question_choose_4".equalsIgnoreCase(type)) {
                String showChatForReg = getString(R.string.chat_send_feedback_text) + " {URL:android://com.SyleNex.japanese.english/helpline/regular;LINK:Click here to check english teacher messages}";
                CAChatMessage messageRegular = new CAChatMessage(showChatForReg, "", false, timeStamp, true, false, "");
                messageRegular.setMsgCategory(type);
                messageRegular.setCategoryName(categoryTitle);
                if(messageList != null) {
                    messageList.add(messageRegular);
                }
            }
            // The adapter is refreshed and the list jumps to its last row, so the new messages are
            // visible.
            if(messageListView != null && messageListView.getAdapter() != null) {
                ((CAChatGeneralAdapter) messageListView.getAdapter()).notifyDataSetChanged();
                messageListView.setSelection(messageListView.getAdapter().getCount() - 1);
            }
        }

    }

    /**
     * Posts the message to support with msgtype "regular". The thematic, question_choose_4, wod
     * and wod_example categories all go out as ct "regular"; for example, type "wod_example" is
     * sent as ct=regular. pc_t is added only when set, and the user's hello code defaults to "NA".
     */
    public void sendMessageToServer(String message, String category) {
        // Send message to support
        ArrayList<CAServerParameter> parameterArrayList = new ArrayList<>();
        parameterArrayList.add(new CAServerParameter("msgtype", "regular"));
        parameterArrayList.add(new CAServerParameter("message", message));
        String tempCategory = category;
        if("thematic".equalsIgnoreCase(tempCategory) || "question_choose_4".equalsIgnoreCase(tempCategory) || "wod".equalsIgnoreCase(tempCategory) || "wod_example".equalsIgnoreCase(tempCategory)) {
            tempCategory = "regular";
        }
        parameterArrayList.add(new CAServerParameter("ct", tempCategory));
        if(CAUtility.isValidString(pcType)) {
            parameterArrayList.add(new CAServerParameter("pc_t", pcType));
        }
        parameterArrayList.add(new CAServerParameter("user_helloCode", Preferences.get(getActivity(), "USER_HELLO_CODE", "NA")));
        serverUtilities.sendMessageToSupport(parameterArrayList, false);

        String name = Preferences.get(getActivity(), "USER_FIRSTNAME", "Unknown");
        String email = Preferences.get(getActivity(), "USER_EMAIL", "Unknown");
        String userLang = Defaults.getInstance(getActivity()).fromLanguage;
        // Only the first 10 characters go into the analytics event; "Hello teacher" becomes "Hello
        // teac", and shorter messages are kept whole.
        String messageTruncated = message.substring(0, Math.min(message.length(), 10));
        // Log chat message event in analytics
        String customText = "mail=" + email +
                "&name=" + name +
                "&user-lang=" + userLang +
                "&message=" + messageTruncated;
        CAAnalyticsUtility.sendEvent("Helpline Support", "Chat Message Sent", customText);
    }

    /**
     * Each call with visible true removes any pending hide, shows the text, and schedules a hide
     * 1.5 seconds later, so continuous scrolling keeps the label up. The slide-in animation plays
     * only when the label was invisible, and it is skipped entirely if the fragment is detached.
     */
    public void setDateText(String dateText, boolean visible) {
        if(visible) {
            dateTextView.setText(dateText);
            if(handler != null) {
                handler.removeCallbacks(hideDateRunnable);
            } else {
                handler = new Handler();
            }
            if ( dateTextView.getVisibility() == View.INVISIBLE ) {
                if (!isAdded()) {
                    return;
                }
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.top_in_200ms);
                dateTextView.startAnimation(animation);
            }
            dateTextView.setVisibility(View.VISIBLE);
            handler.postDelayed(hideDateRunnable, 1500);   // Hide the date again after 1.5 seconds
        } else {
            dateTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs after the delay, when the fragment may already be detached, hence the isAdded checks
     * before loading the animation, before starting it, and again when it ends. The label becomes
     * invisible only after the slide-out finishes.
     */
    public Runnable hideDateRunnable = new Runnable() {
        @Override
        public void run() {
            if(dateTextView.getVisibility() == View.VISIBLE) {
                if (!isAdded()) {
                    return;
                }
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.top_out_200ms);
                animation.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        super.onAnimationEnd(animation);
                        if (!isAdded()) {
                            return;
                        }
                        dateTextView.setVisibility(View.INVISIBLE);
                    }
                });
                if (!isAdded()) {
                    return;
                }
                dateTextView.startAnimation(animation);
            }
        }
    };

    /**
     * Writes a received message for the user keyed by USER_EMAIL, or "unknown" when no email is
     * saved. A known id is updated and the method returns false; a new id is stored unread and
     * returns true. Callers use the result to avoid notifying twice for the same message.
     */
    public static boolean storeIncomingMessage(Context context, CAChatMessage chatMessage) {
        boolean retValue = true;
        String userId = Preferences.get(context, "USER_EMAIL", "unknown");
        // Avoid storing duplicate messages
        if (HelplineData.isIdExists(chatMessage.getMessageId(), userId)) {
            HelplineData.updateChatMessage(chatMessage.getJSONFormat(), userId);
            retValue = false;
        }else {
            chatMessage.setReadStatus(false);
            HelplineData.storeChatMessage(chatMessage.getJSONFormat(), userId);
            retValue = true;
        }
        return retValue;
    }

    /**
     * Builds a dynamic link to the message's article, or to the store page when articleId is
     * empty. The long link is stored at once with "?" changed to "/?" after the domain. When
     * online, a short link is requested and replaces it only if that task succeeds, so a caller
     * that reads shortShareLink right away gets the long link.
     */
    public static void createShortShareLink(Context context, CAChatMessage questionData) {
        String link = "https://helloapp.example/article/" + questionData.articleId + "/";
        if(!CAUtility.isValidString(questionData.articleId)) {
            link = "https://play.google.com/store/apps/details?id=com.SyleNex.japanese.english";
        }
        try {
            DynamicLink.Builder builder = FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setDynamicLinkDomain("dynamiclinks.example")
                    .setAndroidParameters(
                            new DynamicLink.AndroidParameters.Builder()
                                    .build())
                    .setGoogleAnalyticsParameters(
                            new DynamicLink.GoogleAnalyticsParameters.Builder()
                                    .setSource("appShare")
                                    .build())
                    .setLink(Uri.parse(link));

            Uri shareLink = builder.buildDynamicLink().getUri();
            shortShareLink = shareLink.toString();
            shortShareLink = shortShareLink.replace("dynamiclinks.example?", "dynamiclinks.example/?");

            if(CAUtility.isConnectedToInternet(context)) {
                builder.buildShortDynamicLink().addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            shortShareLink = task.getResult().getShortLink().toString();
                        }
                    }
                });
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds share text from at most 150 characters of the message, adding "..." when it was cut,
     * then a blank line, the learn_text line and a link. A 200-character message becomes its first
     * 150 characters plus "...". A null context gives "".
     */
    public static String buildShareText(Context context, CAChatMessage questionData) {
        String msg = questionData.getMessage();
        String message = "";
        String body;
        if(context == null) {
            return "";
        }

        String learnText = context.getString(R.string.learn_text)+"\n";
        int maxChars = 150;

        if(CAUtility.isValidString(msg)) {
            message = msg.length() > maxChars ? msg.substring(0, maxChars)+"..." : msg;
            message = message + "\n\n";
        }
        body = message+learnText;

        // When no shared link exists yet, a store-page dynamic link is built on the spot, and if
        // building it throws, the plain store URL is appended instead.
        if(CAUtility.isValidString(shortShareLink)) {
            body = body + shortShareLink;
        } else {
            try {
                DynamicLink.Builder builder = FirebaseDynamicLinks.getInstance().createDynamicLink()
                        .setDynamicLinkDomain("dynamiclinks.example")
                        .setAndroidParameters(
                                new DynamicLink.AndroidParameters.Builder()
                                        .build())
                        .setGoogleAnalyticsParameters(
                                new DynamicLink.GoogleAnalyticsParameters.Builder()
                                        .setSource("appShare")
                                        .build())
                        .setLink(Uri.parse("https://play.google.com/store/apps/details?id=com.SyleNex.japanese.english"));
                Uri shareLink = builder.buildDynamicLink().getUri();

                String dummy = shareLink.toString().replace("dynamiclinks.example?", "dynamiclinks.example/?");
                body = body + dummy;
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
                body = body + "https://play.google.com/store/apps/details?id=com.SyleNex.japanese.english";
            }
        }
        return body;
    }

    /**
     * Loads a notification image through Glide and blocks until it arrives, so it needs a
     * background thread. A name without "http:" or "https:" is resolved against BASE_PATH.
     * Stylized payloads load at original size, others at reqWidth by reqHeight. Any failure
     * returns null, and callers then fall back to another icon.
     */
    public static Bitmap loadBitmap(Context context, String imageUrl, int reqWidth, int reqHeight, final JSONObject jsonObject) {
        Bitmap iconBitmap;
        String imageUrlCopy = imageUrl;
        String path = BASE_PATH + imageUrlCopy;
        if(!imageUrlCopy.contains("http:") && !imageUrlCopy.contains("https:")) {
            imageUrlCopy = path;
        }
        try {
            if(jsonObject != null && jsonObject.has("stylized") && jsonObject.getBoolean("stylized")) {
                iconBitmap = Glide.with(context).asBitmap().load(imageUrlCopy).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).submit().get();
            } else {
                iconBitmap = Glide.with(context).asBitmap().load(imageUrlCopy).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).submit(reqWidth, reqHeight).get();
            }
        } catch(Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
            return null;
        }
        return iconBitmap;
    }

    /**
     * Parses a four-option quiz payload, checks the correct index, builds the message with its
     * category and media data, and passes it to displayChatNotification, the downloader and the
     * app-event table. A parse failure logs step 4000 and stops. An out-of-range index logs
     * HelplineMessageDiscarded and stops.
     */
    public static void processChooseFourMessage(final Context context, String messageId, JSONObject jsonObject, long timeStamp, String broadcastType) {
        String gameType = "question_choose_4";
        String question;
        String[] options;
        int correct;
        String messageText;
        String hash;
        String explanation = null;
        String wrongOptionMsg = null;
        int wrongOptionCount = 0;
        String notificationName = null;
        String notificationTitle = null;
        String notificationImage = null;
        String notifCategoryName = "Word of the day";
        String notifCategoryType = "question_choose_4";
        String notifServerLink = "";
        String notifReplyStatus = "true";
        String notifSenderImage = "";
        String notifImageUrl = "";
        boolean isOffline = false;
        boolean isPullNotification = false;
        int notifMediaSize = 0;
        try {
            // "gmt" is the explanation and is set to null when empty. Only when it is present and
            // not empty are "gmf" and the required integer "gmc" read; a "gmf" without a numeric
            // "gmc" fails the whole parse.
            if (jsonObject.has("gmt")) {
                explanation = jsonObject.getString("gmt");
                if ( explanation != null && explanation.isEmpty() ) {
                    explanation = null;
                } else if ( jsonObject.has("gmf") ) {
                    wrongOptionMsg = jsonObject.getString("gmf");
                    wrongOptionCount = jsonObject.getInt("gmc");
                }
            }

            messageText = "";
            if (jsonObject.has("msg")) {
                messageText = jsonObject.getString("msg");
            }

            hash = "";
            if (jsonObject.has("task")) {
                hash = jsonObject.getString("task");
            }

            if(jsonObject.has("cn")) {
                notifCategoryName = jsonObject.optString("cn", "Word of the day");
            }

            if(jsonObject.has("ct")) {
                notifCategoryType = jsonObject.optString("ct", "question_choose_4");
            }

            if(jsonObject.has("serverLink")) {
                notifServerLink = jsonObject.optString("serverLink", "");
            }

            if(jsonObject.has("reply")) {
                notifReplyStatus = jsonObject.optString("reply", "true");
            }

            if(jsonObject.has("senderImage")) {
                notifSenderImage = jsonObject.optString("senderImage", "");
            }

            if(jsonObject.has("imageLink")) {
                notifImageUrl = jsonObject.optString("imageLink", "");
            }

            if(jsonObject.has("nm")) {
                notificationName = jsonObject.getString("nm");
            }

            notifMediaSize = jsonObject.optInt("size", 0);

            // An empty "ct" falls back to the regular teacher chat with its localized name.
            if(!CAUtility.isValidString(notifCategoryType)) {
                notifCategoryName = context.getString(R.string.english_teacher);
                notifCategoryType = "regular";
            }
            question = jsonObject.getString("q");
            // The word named by "nm" is removed from the question and the rest is trimmed; for
            // example, "Ocean means?" with nm "Ocean" becomes "means?".
            if( CAUtility.isValidString(notificationName) ) {
                question = question.replace(notificationName, "").trim();
            }

            // Retrieving options
            JSONArray optionsJsonArray = jsonObject.getJSONArray("o");
            options = new String[optionsJsonArray.length()];
            for ( int i = 0; i < optionsJsonArray.length(); i++ ) {
                String option = optionsJsonArray.getString(i);
                options[i] = option;
            }

            // The "c" check accepts 0 through the option count inclusive, so with four options 4
            // passes while -1 and 5 are discarded.
            correct = jsonObject.getInt("c");
            isOffline = jsonObject.optBoolean("isOfflineThematic", false);
            isPullNotification = jsonObject.optBoolean("isPullNotification", false);
            // Step 5 records a parsed payload; it is logged before the range check, so discarded
            // messages also count here.
            notificationProcessEvent(messageId, broadcastType, 5, isOffline, isPullNotification);
            // Incorrect value of correct
            if ( correct < 0 || correct > optionsJsonArray.length() ) {
                try {
                    FirebaseAnalytics firebaseAnalytics = Events.getFirebaseAnalyticsInstance();
                    Bundle bundle = new Bundle();
                    bundle.putString("notifId", messageId);
                    if(isOffline) {
                        bundle.putString("notificationMode", "offline");
                    } else if(isPullNotification) {
                        bundle.putString("notificationMode", "pull");
                    } else {
                        bundle.putString("notificationMode", "online");
                    }
                    bundle.putString("notificationType", broadcastType);
                    firebaseAnalytics.logEvent("HelplineMessageDiscarded", bundle);
                } catch (Exception e) {
                    CAUtility.printStackTrace(e);
                }
                return;
            }
        } catch ( Throwable e ) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            notificationProcessEvent(messageId, broadcastType , 4000, isOffline, isPullNotification);
            return;
        }

        // Process it as choose 4
        int correctOptionPosition = -1;

        try {
            // "co" is optional and arrives as a string; a value that is not a number throws into
            // the catch below, which logs step 4000.
            if(jsonObject.has("co")){
                correctOptionPosition = Integer.parseInt(jsonObject.getString("co"));
            }

            CAChatMessage questionData;
            if(getChatWindow() == null) {
                questionData = new CAChatMessage(messageText, hash, gameType, question, options, correct, false, timeStamp, false, correctOptionPosition, explanation, wrongOptionCount, wrongOptionMsg, null);
            } else {
                questionData = new CAChatMessage(messageText, hash, gameType, question, options, correct, false, timeStamp, true, correctOptionPosition, explanation, wrongOptionCount, wrongOptionMsg, null);
            }

            // Category normalisation: wod and wod_example become question_choose_4 named "Word of
            // the day", question_choose_4 keeps its type with that name, regular takes the
            // localized teacher name, and thematic is named "Tip of the day". Any other type keeps
            // its "cn" name.
            if ("wod".equalsIgnoreCase(notifCategoryType)) {
                notifCategoryName = "Word of the day";
                notifCategoryType = "question_choose_4";
            } else if ("wod_example".equalsIgnoreCase(notifCategoryType)) {
                notifCategoryName = "Word of the day";
                notifCategoryType = "question_choose_4";
            } else if ("question_choose_4".equalsIgnoreCase(notifCategoryType)) {
                notifCategoryName = "Word of the day";
            } else if ("regular".equalsIgnoreCase(notifCategoryType)) {
                notifCategoryName = context.getString(R.string.english_teacher);
            } else if ("thematic".equalsIgnoreCase(notifCategoryType)) {
                notifCategoryName = "Tip of the day";
            }
            questionData.setMsgCategory(notifCategoryType);
            questionData.setCategoryName(notifCategoryName);
            questionData.setReplyStatus(notifReplyStatus);
            questionData.setImageLink(notifImageUrl);

            questionData.wordDetails = notificationName;


            // A media link is attached only when "serverLink" is given, and it carries the "size"
            // value, which defaults to 0.
            if(CAUtility.isValidString(notifServerLink)) {
                questionData.setMediaServerLink(notifServerLink);
                questionData.setMediaSize(notifMediaSize);
            }
            if(CAUtility.isValidString(notifSenderImage)) {
                questionData.setSenderImage(notifSenderImage);
            }
            if(isPullNotification) {
                questionData.setMsgMode("pull");
            } else {
                questionData.setMsgMode("online");
            }

            if(jsonObject.has("nt")) {
                notificationTitle = jsonObject.getString("nt");
            }

            if(jsonObject.has("ni")) {
                notificationImage = jsonObject.getString("ni");
            }
            // Whether this broadcast type may alert the user becomes showAlert in
            // displayChatNotification; the message is still stored or listed when it is false.
            boolean status = CAUtility.shouldShowNotification(broadcastType, context);
            CALogUtility.d("ShowControl", "notifStatus is "+status);
            notificationProcessEvent(messageId, broadcastType , 6, isOffline, isPullNotification);

            displayChatNotification(context, messageId, questionData, status, notificationTitle, notificationName, notificationImage, jsonObject);

            // After display, the message is queued for CAChatDownloader and a "received"
            // ADVANCED_CHAT event is written with its id and game type.
            Intent intent = new Intent();
            intent.putExtra("chatMessage", questionData);
            CAChatDownloader.enqueueWork(context, intent);

            JSONObject eventData = new JSONObject();
            eventData.put("id", questionData.getMessageId());
            eventData.put("type", questionData.getGameType());
            new DatabaseInterface(context).addAppEvent(AppEvent.Category.ADVANCED_CHAT, "received", eventData.toString(), 0, Calendar.getInstance().getTimeInMillis());
        } catch( Throwable e ) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            notificationProcessEvent(messageId, broadcastType , 4000, isOffline, isPullNotification);
        }
    }

    /**
     * Creates one message per entry of the "m" array, where each entry is a JSON string carrying
     * "name" and "size", and passes each to displayChatNotification with the same category data.
     * Only JSONException is caught, so a missing "t" or "m" stops processing without an analytics
     * step.
     */
    public static void processMediaMessage(final Context context, String messageId, JSONObject jsonObject, long timeStamp, String broadcastType) {
        String gameType;

        try {
            gameType = jsonObject.getString("t");

            String explanation = "";
            if (jsonObject.has("msg")) {
                explanation = jsonObject.getString("msg");
            }

            String wrongOptionMsg = "";
            if (jsonObject.has("task")) {
                wrongOptionMsg = jsonObject.getString("task");
            }

            String notificationName = null;
            String notificationTitle = null;
            String notificationImage = null;
            if (jsonObject.has("nt")) {
                notificationTitle = jsonObject.getString("nt");
            }
            if (jsonObject.has("nm")) {
                notificationName = jsonObject.getString("nm");
            }

            if (jsonObject.has("ni")) {
                notificationImage = jsonObject.getString("ni");
            }

            String notifCategoryName = context.getString(R.string.english_teacher);
            String notifCategoryType = "regular";
            String notifReplyStatus = "true";
            String notifSenderImage = "";
            String notifImageUrl = "";


            if(jsonObject.has("cn")) {
                notifCategoryName = jsonObject.optString("cn", context.getString(R.string.english_teacher));
            }

            if(jsonObject.has("ct")) {
                notifCategoryType = jsonObject.optString("ct", "regular");
            }
            if(jsonObject.has("reply")) {
                notifReplyStatus = jsonObject.optString("reply", "true");
            }

            if(jsonObject.has("senderImage")) {
                notifSenderImage = jsonObject.optString("senderImage", "");
            }

            if(jsonObject.has("imageLink")) {
                notifImageUrl = jsonObject.optString("imageLink", "");
            }

            if(!CAUtility.isValidString(notifCategoryType)) {
                notifCategoryName = context.getString(R.string.english_teacher);
                notifCategoryType = "regular";
            }

            // Same normalisation as the choose-four path: thematic is named "Tip of the day",
            // while wod, wod_example and question_choose_4 become question_choose_4 named "Word of
            // the day".
            if("thematic".equalsIgnoreCase(notifCategoryType)) {
                notifCategoryName = "Tip of the day";
            } else if ( "wod_example".equalsIgnoreCase(notifCategoryType) || "wod".equalsIgnoreCase(notifCategoryType) || "question_choose_4".equalsIgnoreCase(notifCategoryType)) {
                notifCategoryName = "Word of the day";
                notifCategoryType = "question_choose_4";
            } else if("regular".equalsIgnoreCase(notifCategoryType)) {
                notifCategoryName = context.getString(R.string.english_teacher);
            }


            JSONArray jsonArray = jsonObject.getJSONArray("m");
            for (int i = 0; i < jsonArray.length(); i++) {
                String mediaArray = jsonArray.getString(i);
                JSONObject iJsonObject = new JSONObject(mediaArray);

                if (explanation != null) {
                    explanation = explanation.trim();
                }
                CAChatMessage questionData;
                if(getChatWindow() == null) {
                    questionData = new CAChatMessage(explanation, wrongOptionMsg, gameType, iJsonObject.getString("name"), iJsonObject.getInt("size"), false, timeStamp, false);
                    questionData.setMsgCategory(notifCategoryType);
                } else {
                    questionData = new CAChatMessage(explanation, wrongOptionMsg, gameType, iJsonObject.getString("name"), iJsonObject.getInt("size"), false, timeStamp, true);
                    questionData.setMsgCategory(notifCategoryType);
                }

                if(CAUtility.isValidString(notifCategoryName)) {
                    questionData.setCategoryName(notifCategoryName);
                }
                questionData.setReplyStatus(notifReplyStatus);
                if(CAUtility.isValidString(notifSenderImage)) {
                    questionData.setSenderImage(notifSenderImage);
                }
                questionData.setImageLink(notifImageUrl);


                // Store it in the database
                boolean shouldShowNotification = CAUtility.shouldShowNotification(broadcastType, context);

                displayChatNotification(context, messageId, questionData, shouldShowNotification, notificationTitle, notificationName, notificationImage, jsonObject);
            }
        } catch (JSONException e) {
            CAUtility.printStackTrace(e);
        }
    }
    /**
     * Synchronized on the class, like the other static entry points that change stored messages,
     * so two payloads are never handled at once here. When the open chat's type matches the
     * message category, the message is marked read and listed, and a notification follows only if
     * the window is stopped. Otherwise it is stored, and a notification follows only when it is
     * offline and new.
     */
    public static synchronized void processMixPanelMessage(final Context context, final Bundle extras, final String messageId, final String explanation, final String hash, final long timeStamp, boolean isOffline, final JSONObject overAllJsonData) {
        CAChatMessage questionData;
        if(getChatWindow() == null) {
            questionData = new CAChatMessage(explanation, hash, false, timeStamp, false, false, "");
        } else {
            questionData = new CAChatMessage(explanation, hash, false, timeStamp, true, false, "");
        }
        questionData.setMessageId(messageId);

        // Store it in the database
        if(getChatWindow() != null && getChatFragment() != null && getChatFragment().type.equalsIgnoreCase(questionData.messageCategory)) {//Show question when user enters reply mode of that type only
            questionData.setReadStatus(true);
            boolean showAlert = addMessageToList(questionData);

            // Show notification if activity is stopped
            if (showAlert && getChatWindow() != null && getChatWindow().isStopped) {
                String message = explanation;
                // The "content" extra, when present, replaces the explanation as notification
                // text; the title always comes from "title".
                if (extras.containsKey("content")) {
                    message = extras.getString("content");
                }

                showNotification(context, questionData, extras.getString("title"), message, overAllJsonData);
            }
        } else {
            boolean showAlert = storeIncomingMessage (context, questionData);

            if ( isOffline && showAlert ) {
                String message = explanation;
                if (extras.containsKey("content")) {
                    message = extras.getString("content");
                }

                showNotification(context, questionData, extras.getString("title"), message, overAllJsonData);
            }
        }
    }
    /**
     * Builds a plain text message from already extracted fields and sends it to
     * displayChatNotification with showAlert given by status. When overAllJsonData is present, it
     * supplies article data, category, media link, sender image, image link and message mode.
     */
    public static synchronized void processRegularMessage(final Context context, String messageId, final String explanation, final String hash, final long timeStamp, final boolean status, final String notifTitle, final String notifMsg, final String notifImage, boolean isOffline, String type, final JSONObject overAllJsonData, final String callSource) {

        CALogUtility.d("HUmaraBajaj", "The PsuhMsagge si "+overAllJsonData + " im: "+notifImage+" ; id is "+messageId);
        String finalExpl = explanation;
        try{
            // A non-empty "advancedMessage" replaces the explanation text; an empty one keeps the
            // explanation.
            if(overAllJsonData!=null && overAllJsonData.has("advancedMessage")){
                finalExpl = !overAllJsonData.getString("advancedMessage").equals(null) && !overAllJsonData.getString("advancedMessage").equals("") ? overAllJsonData.getString("advancedMessage") : explanation;
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        CAChatMessage questionData;
        if(getChatWindow() == null) {
            questionData = new CAChatMessage(finalExpl, hash, false, timeStamp, false, isOffline, type, callSource);
        } else {
            questionData = new CAChatMessage(finalExpl, hash, false, timeStamp, true, isOffline, type, callSource);
        }

        boolean isOfflineService = false;
        boolean isPullService = false;
        String notifType = "other";
        if(overAllJsonData != null) {
            questionData.articleId = overAllJsonData.optString("articleId", "");
            questionData.articleButtonText = overAllJsonData.optString("artBtnToDis", "");
            questionData.articleLink = overAllJsonData.optString("articleLink", "");
            String notifCategoryType = overAllJsonData.optString("ct", "regular");
            String notifCategoryName = overAllJsonData.optString("cn", context.getString(R.string.english_teacher));
            String notifServerLink = overAllJsonData.optString("serverLink", "");
            int notifMediaSize = 0;
            String notifSenderImage = overAllJsonData.optString("senderImage", "");
            String notifImageUrl = overAllJsonData.optString("imageLink", "");

            // An empty "ct" falls back to regular with the teacher name. Regular, thematic and the
            // word-of-the-day types get fixed names, and any other type keeps its "cn", which
            // defaults to the teacher name.
            if(!CAUtility.isValidString(notifCategoryType)) {
                notifCategoryType = "regular";
                notifCategoryName = context.getString(R.string.english_teacher);
            }
            notifMediaSize = overAllJsonData.optInt("size", 0);

            if("regular".equalsIgnoreCase(notifCategoryType)) {
                questionData.setCategoryName(context.getString(R.string.english_teacher));
            } else if("thematic".equalsIgnoreCase(notifCategoryType)) {
                questionData.setCategoryName("Tip of the day");
            } else if ("wod_example".equalsIgnoreCase(notifCategoryType) || "wod".equalsIgnoreCase(notifCategoryType) || "question_choose_4".equalsIgnoreCase(notifCategoryType)) {
                notifCategoryType = "question_choose_4";
                questionData.setCategoryName("Word of the day");
            } else {
                questionData.setCategoryName(notifCategoryName);
            }
            questionData.setMsgCategory(notifCategoryType);

            if(CAUtility.isValidString(notifServerLink)) {
                questionData.setMediaServerLink(notifServerLink);
                questionData.setMediaSize(notifMediaSize);
            }

            if(CAUtility.isValidString(notifSenderImage)) {
                questionData.setSenderImage(notifSenderImage);
            }
            isOfflineService = overAllJsonData.optBoolean("isOfflineThematic", false);
            isPullService = overAllJsonData.optBoolean("isPullNotification", false);
            notifType = overAllJsonData.optString("broadcast_type", "other");
            // The mode follows the same precedence as the analytics: an offline thematic payload
            // is "offline" even when also marked pull, then "pull", else "online".
            if(isOfflineService) {
                questionData.setMsgMode("offline");
            } else if(isPullService) {
                questionData.setMsgMode("pull");
            } else {
                questionData.setMsgMode("online");
            }
            questionData.setImageLink(notifImageUrl);
        }


        CALogUtility.d("HUmaraBajaj", "2001: "+questionData);
        // Step 6 uses the payload's broadcast_type, or "other" when there is no payload.
        notificationProcessEvent(messageId, notifType, 6, isOfflineService, isPullService);


        displayChatNotification(context, messageId, questionData, status, notifTitle, notifMsg, notifImage, overAllJsonData);

    }

    /**
     * Fills the placeholders name, city, country, language, global_rank, city_rank, current_level,
     * number_friends and current_level_link from preferences and the database. Each is replaced
     * only when its value is known ("NA", -1 or empty leave the tag in place). Empty or null input
     * is returned as it is.
     */
    public static String replaceVariableWithString(Context context, String mainMessage) {
        if(TextUtils.isEmpty(mainMessage)) return mainMessage;
        Defaults defaults = Defaults.getInstance(context);
        String nameVal = Preferences.get(context, "USER_FIRSTNAME", "NA");
        String cityVal = Preferences.get(context, "LOCATION_CITY_SERVER", "NA");
        String countryVal = Preferences.get(context, "LOCATION_COUNTRY","NA");
        String languageVal = defaults.fromLanguage;
        int globalRankVal = Preferences.get(context, "userRank", -1);
        int cityRankVal = Preferences.get(context, "userCityRank", -1);
        int currentDayVal = Preferences.get(context, "USER_CURRENTDAY", 1);
        int totalDays = Lesson.getNumberOfLessons(defaults.courseId, 0);
        // The saved day is capped at the course's lesson count, so a day of 40 in a 30-lesson
        // course becomes 30.
        if(currentDayVal > totalDays) {
            currentDayVal = totalDays;
        }
        JSONArray numOfFriendsJsonArray = FriendsFollowers.getMyFriendList(languageVal);
        // The friend count is the list length minus one; 5 entries give 4, and an empty list gives
        // -1, which leaves the number_friends tag unreplaced.
        int numOfFriendsVal = numOfFriendsJsonArray.length() - 1;

        CALogUtility.d("teacherNudges", "nameVal is "+nameVal);
        CALogUtility.d("teacherNudges", "cityVal is "+cityVal);
        CALogUtility.d("teacherNudges", "countryVal is "+countryVal);
        CALogUtility.d("teacherNudges", "languageVal is "+languageVal);
        CALogUtility.d("teacherNudges", "globalRankVal is "+globalRankVal);
        CALogUtility.d("teacherNudges", "cityRankVal is "+cityRankVal);
        CALogUtility.d("teacherNudges", "currentDayVal is "+currentDayVal);
        CALogUtility.d("teacherNudges", "numOfFriendsVal is "+numOfFriendsVal);

        if(mainMessage.contains("<name>") && !nameVal.equals("NA")){
            mainMessage = mainMessage.replaceAll("<name>",nameVal);
        }
        CALogUtility.d("teacherNumdges", "msg after name replacement is "+mainMessage);


        if(mainMessage.contains("<city>") && !cityVal.equals("NA")){
            mainMessage = mainMessage.replaceAll("<city>",cityVal);
        }

        if(mainMessage.contains("<country>") && !countryVal.equals("NA")){
            mainMessage = mainMessage.replaceAll("<country>",countryVal);
        }

        if(mainMessage.contains("<language>") && !languageVal.equals("")){
            mainMessage = mainMessage.replaceAll("<language>",languageVal);
        }

        if(mainMessage.contains("<global_rank>") && globalRankVal != -1){
            mainMessage = mainMessage.replaceAll("<global_rank>",""+globalRankVal);
        }

        if(mainMessage.contains("<city_rank>") && cityRankVal != -1){
            mainMessage = mainMessage.replaceAll("<city_rank>",""+cityRankVal);
        }
        if(mainMessage.contains("<current_level>") && currentDayVal != -1){
            mainMessage = mainMessage.replaceAll("<current_level>",""+currentDayVal);
        }

        if(mainMessage.contains("<number_friends>") && numOfFriendsVal != -1){
            mainMessage = mainMessage.replaceAll("<number_friends>",""+numOfFriendsVal);
        }

        // The link tag becomes URL/LINK markup for lesson "0-" plus the day; for day 7 that is
        // sequence id "0-7" with the label "Lesson 7". The current_level tag does not match inside
        // current_level_link, so the earlier replacement leaves this tag intact.
        if((mainMessage.contains("<current_level_link>")) && (currentDayVal != -1)){
            String currentLevelSeqId = "0-"+currentDayVal;
            String currentLevelLinkVal = "{URL:android://com.SyleNex.japanese.english/lesson/"+currentLevelSeqId+"/lessonName;LINK:Lesson "+currentDayVal+"}";
            CALogUtility.d("teacherNumdges", "  currentDayValLink is "+currentLevelLinkVal);
            mainMessage = mainMessage.replaceAll("<current_level_link>", currentLevelLinkVal);
            CALogUtility.d("teacherNumdges", "msg after replacement current_level_link is "+mainMessage);
        }

        CALogUtility.d("teacherNumdges", "msg after replacement is "+mainMessage);
        return mainMessage;

    }

    /**
     * True when the text holds any of the nine placeholders that replaceVariableWithString knows;
     * null or empty text gives false.
     */
    public static boolean isMessageContainsValriables(String msg) {
        CALogUtility.d("OldTeacherNUdges", "msg in isMessageContainsValriables is "+msg);
        if(TextUtils.isEmpty(msg)) return false;
        return msg.contains("<name>") || msg.contains("<city>") ||  msg.contains("<country>") || msg.contains("<language>")
                || msg.contains("<global_rank>") ||  msg.contains("<city_rank>") || msg.contains("<current_level>") || msg.contains("<number_friends>")
                || msg.contains("<current_level_link>");
    }
    /**
     * Applies placeholder replacement to the "msg", "nt" and "nm" fields of the payload in place
     * and returns the same object. Absent fields stay absent because replacement returns null for
     * null input. On a JSONException the object is returned with whatever was replaced before it.
     */
    public static JSONObject replaceVariablesFromPushMessage(Context context, JSONObject jsonObject) {

        try {
            String msgVal = null, titleVal = null, nameVal = null;
            if (jsonObject.has("msg"))
                msgVal = jsonObject.getString("msg");
            if (jsonObject.has("nt"))
                titleVal = jsonObject.getString("nt");
            if (jsonObject.has("nm"))
                nameVal = jsonObject.getString("nm");

            msgVal = replaceVariableWithString(context, msgVal);
            titleVal = replaceVariableWithString(context, titleVal);
            nameVal = replaceVariableWithString(context, nameVal);

            if (msgVal != null)
                jsonObject.put("msg", msgVal);
            if (titleVal != null)
                jsonObject.put("nt", titleVal);
            if (nameVal != null)
                jsonObject.put("nm", nameVal);
            CALogUtility.d("teacherNudges", "revampred  obj is " + jsonObject);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * Puts a message into the open chat and returns whether it is new, and therefore worth an
     * alert. Its id is checked in the database first. Without a built list, the message is updated
     * or stored there directly; with a list, the change is posted to the main thread. When the
     * open chat shows this category, a second runnable refreshes the adapter and scrolls to the
     * end.
     */
    public static boolean addMessageToList (final CAChatMessage questionData ) {
        CAChatGeneral chatFragment = getChatFragment();
        if(getChatWindow() != null) {
            getChatWindow().playQuestionSendSound();
        }
        boolean showAlert = true;

        final Context context = CAApplication.getApplication();
        String userId = Preferences.get(context, "USER_EMAIL", "unknown");
        // Update the message instead of adding a duplicate
        final boolean isExisting = HelplineData.isIdExists(questionData.getMessageId(), userId);
        final CAChatMessageList chatMessageList = chatFragment != null ? chatFragment.messageList : null;
        if (isExisting) {
            showAlert = false;
        }
        if (chatMessageList == null) {
            // The list is not built yet, so the message goes to the database for the pending load.
            if (isExisting) {
                HelplineData.updateChatMessage(questionData.getJSONFormat(), userId);
            } else {
                HelplineData.storeChatMessage(questionData.getJSONFormat(), userId);
            }
        } else {
            // The adapter reads the list on the UI thread, so it is changed there too.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (isExisting) {
                        chatMessageList.updateMessage(questionData);
                    } else {
                        chatMessageList.add(questionData);
                    }
                }
            });
        }

        // Both runnables go to the main thread's queue in this order, so the adapter is notified
        // after the list has changed. Exceptions inside the refresh are caught because the
        // fragment or its adapter may be gone by the time it runs.
        if(chatFragment.type.equalsIgnoreCase(questionData.messageCategory)) {
            if (chatFragment != null && chatFragment.messageListView != null) {
                chatFragment.messageListView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ((CAChatGeneralAdapter) getChatFragment().messageListView.getAdapter()).notifyDataSetChanged();
                            getChatFragment().messageListView.setSelection(getChatFragment().messageListView.getAdapter().getCount() - 1);
                        } catch (Exception e) {
                            if (CAUtility.isDebugModeOn) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }

        return showAlert;
    }

    /**
     * Builds and posts a system notification for a chat message. It picks the tap target from
     * preferences and any deep link, loads icons, and for categories outside the four main ones
     * bundles today's unread messages. On Nougat and later that bundling posts per-category
     * notifications and returns early. Otherwise it applies style, priority, sound and channel and
     * notifies under NOTIFICATION_ID.
     */
    public static void showNotification (Context context, CAChatMessage messageData, String title, String message, JSONObject jsonObject) {
        String deepLink = "";
        String notificationType = "other";
        boolean isOffline = false;
        boolean isPull = false;

        if(jsonObject != null) {
            notificationType = jsonObject.optString("broadcast_type", "other");
            isOffline = jsonObject.optBoolean("isOfflineThematic");
            isPull = jsonObject.optBoolean("isPullNotification");
            // A deep link is used only when launchType is "1", with "extraDeepLink" preferred over
            // "deepLink".
            if("1".equalsIgnoreCase(jsonObject.optString("launchType", "0"))) {
                deepLink = jsonObject.optString("extraDeepLink", "");
                if(!CAUtility.isValidString(deepLink)) {
                    deepLink = jsonObject.optString("deepLink", "");
                }
            }
            // A multiplayer challenge is dropped while a multiplayer game is running.
            if("multiplayer_challenge".equalsIgnoreCase(jsonObject.optString("ct"))) {
                if(MultiPlayerActivity.isGameRunning) {
                    return;
                }
            }
        }

        try {
            FirebaseAnalytics firebaseAnalytics = Events.getFirebaseAnalyticsInstance();
            Bundle bundle = new Bundle();
            if(messageData != null && CAUtility.isValidString(messageData.getMessageId())) {
                bundle.putString("notifId", messageData.getMessageId());
            }
            if(isOffline) {
                bundle.putString("notificationMode", "offline");
            } else if(isPull) {
                bundle.putString("notificationMode", "pull");
            } else {
                bundle.putString("notificationMode", "online");
            }
            bundle.putString("notificationType", notificationType);
            firebaseAnalytics.logEvent("HelplineMessageShown", bundle);
        } catch (Exception e) {
            CAUtility.printStackTrace(e);
        }
        String userId = Preferences.get(context, "USER_EMAIL", "unknown");
        String tickerText = message;
        // An empty message falls back to fixed text for YouTube quiz and image messages; other
        // types keep the empty text.
        if ( tickerText == null || tickerText.isEmpty() ) {
            if ( messageData.getMessageType().equals("yt_question_choose_4") ) {
                tickerText = context.getString(R.string.notification_chat_message_youtube_video_text);
            } else if ( messageData.getMessageType().equals("media-image") ) {
                tickerText = context.getString(R.string.notification_chat_message_image_text);
            }
        }

        // The current time in milliseconds serves as a tag and is passed to the tap intents as the
        // TimeStamp extra.
        String notificationTag = Long.valueOf(System.currentTimeMillis()).toString();
        if(DYNAMIC_NOTIFICATION_ID>0){
            NOTIFICATION_ID = DYNAMIC_NOTIFICATION_ID;
        }else {
            NOTIFICATION_ID = 2000;
        }

        CALogUtility.d("TypeNotificationGA", "1 msg is "+messageData.toString());
        Bitmap iconBitmap = null;
        Bitmap bigIconBitamp = null;
        // Both bitmaps load synchronously through loadBitmap, the icon at 100 by 100 and the big
        // picture at 1024 by 512.
        if(jsonObject != null) {
            String notifImageUrl = jsonObject.optString("ni");
            String notifBigImageUrl = jsonObject.optString("nbi");

            if(CAUtility.isValidString(notifImageUrl)) {
                iconBitmap = loadBitmap(context, notifImageUrl, 100, 100, jsonObject);
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (CAUtility.isValidString(notifBigImageUrl)) {
                    bigIconBitamp = loadBitmap(context, notifBigImageUrl, 1024, 512, jsonObject);
                }
            }

        }


        Intent intent;
        PendingIntent pendingIntent;
        // Tap routing: before a course is chosen the launcher opens. After the startup screen has
        // been seen or disabled, a deep link goes through NewDeeplinkUtility and anything else
        // opens the chat for the message's category. In every other case the launcher opens. Both
        // chat routes parse the message id as a long, so it must be numeric.
        if(!Preferences.get(context, "HAVE_SELECTED_COURSE_INITIALLY", false)) {
            intent = new Intent(context, LauncherActivity.class);
            pendingIntent = TaskStackBuilder.create(context)
                    .addParentStack(LauncherActivity.class)
                    .addNextIntent(intent)
                    .getPendingIntent(NOTIFICATION_ID, PendingIntent.FLAG_CANCEL_CURRENT);

        } else if(Preferences.get(context, "HAVE_SEEN_NEW_STARTUP_SCREEN", false) || !Preferences.get(context, "STARTUP_SCREEN_SHOW_ACTIVITY", true)) {
            if(CAUtility.isValidString(deepLink)) {
                intent = new Intent(context, NewDeeplinkUtility.class);
                intent.putExtra("url", deepLink);
                intent.putExtra("isCallFromNotification", true);
                intent.putExtra("Email", UserEarning.getUserId(context));
                intent.putExtra("TimeStamp", Long.parseLong(notificationTag));
                intent.putExtra("Id", Long.parseLong(messageData.getMessageId()));
                if(isOffline) {
                    intent.putExtra("notificationMode", "offline");
                } else if(isPull) {
                    intent.putExtra("notificationMode", "pull");
                } else {
                    intent.putExtra("notificationMode", "online");
                }
                intent.putExtra("notificationType", notificationType);
                pendingIntent = TaskStackBuilder.create(context)
                        .addParentStack(NewDeeplinkUtility.class)
                        .addNextIntent(intent)
                        .getPendingIntent(NOTIFICATION_ID, PendingIntent.FLAG_CANCEL_CURRENT);

            } else {
                intent = new Intent(context, CAChatWithSupportLauncher.class);
                HelplineCategory category = new HelplineCategory();
                category.categoryTitle = messageData.categoryName;
                category.categoryName = messageData.messageCategory;
                intent.putExtra("category", category);
                intent.putExtra("circleImage", "english_teacher");
                intent.putExtra("Email", UserEarning.getUserId(context));
                intent.putExtra("TimeStamp", Long.parseLong(notificationTag));
                intent.putExtra("Id", Long.parseLong(messageData.getMessageId()));
                intent.putExtra("EXTRA_SOURCE", CAChatNotificationService.class.getSimpleName() );
                if(isOffline) {
                    intent.putExtra("notificationMode", "offline");
                } else if(isPull) {
                    intent.putExtra("notificationMode", "pull");
                } else {
                    intent.putExtra("notificationMode", "online");
                }
                intent.putExtra("notificationType", notificationType);
                pendingIntent = TaskStackBuilder.create(context)
                        .addParentStack(CAChatWithSupport.class)
                        .addNextIntent(intent)
                        .getPendingIntent(NOTIFICATION_ID, PendingIntent.FLAG_CANCEL_CURRENT);
            }
        } else {
            intent = new Intent(context, LauncherActivity.class);
            pendingIntent = TaskStackBuilder.create(context)
                    .addParentStack(LauncherActivity.class)
                    .addNextIntent(intent)
                    .getPendingIntent(NOTIFICATION_ID, PendingIntent.FLAG_CANCEL_CURRENT);

        }
        // Falls back to the app icon when no image was given or loading it failed.
        if ( iconBitmap == null )
            iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        NotificationCompat.Builder builder;
        // The four main categories post on a channel named after the category; every other
        // category uses the "Other" channel and may gain an inbox summary below.
        if("regular".equalsIgnoreCase(messageData.messageCategory) || "question_choose_4".equalsIgnoreCase(messageData.messageCategory) || "thematic".equalsIgnoreCase(messageData.messageCategory) || "multiplayer_challenge".equalsIgnoreCase(messageData.messageCategory)) {
            builder = new NotificationCompat.Builder(context, messageData.messageCategory)
                    .setContentTitle(title)
                    .setContentText(tickerText)
                    .setColor(ContextCompat.getColor(context, R.color.ca_red_darker_10))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setLargeIcon(iconBitmap)
                    .setContentIntent(pendingIntent)
                    .setLights(0xFF00FF00, 1000, 1000);
        } else {
            builder = new NotificationCompat.Builder(context, "Other")
                    .setContentTitle(title)
                    .setContentText(tickerText)
                    .setColor(ContextCompat.getColor(context, R.color.ca_red_darker_10))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setLargeIcon(iconBitmap)
                    .setContentIntent(pendingIntent)
                    .setLights(0xFF00FF00, 1000, 1000);

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            // Unread messages are grouped by category, skipping the four main categories. For
            // example, unread [A, B, A, regular] give 3 messages, A with count 2 and B with count
            // 1, and the summary "3 messages from 2 chats". Before Nougat, only rows in the last
            // seven positions of the whole array become inbox lines.
            JSONArray messagesOfToday = HelplineData.getUnReadMessagesByType(userId);
            if(messagesOfToday != null && messagesOfToday.length() > 0) {
                NOTIFICATION_ID = 525;
                ArrayList<String> addedCategory = new ArrayList<>();
                ArrayList<HashMap<String, String>> categoryData = new ArrayList<>();
                HashMap<String, String> eachCategoryCount = new HashMap<>();
                inboxStyle.setBigContentTitle(context.getString(R.string.app_name_final));
                int unreadMessageCount = 0;
                for(int i = 0; i < messagesOfToday.length(); i++) {

                    JSONObject unreadMessage = messagesOfToday.optJSONObject(i);
                    if(unreadMessage != null) {
                        String category = unreadMessage.optString("message_category", "regular");
                        if("regular".equalsIgnoreCase(category) || "question_choose_4".equalsIgnoreCase(category) || "thematic".equalsIgnoreCase(category) || "multiplayer_challenge".equalsIgnoreCase(category)) {
                            continue;
                        }
                        unreadMessageCount++;
                        String displayName = unreadMessage.optString("category_name", "");
                        String messageText = unreadMessage.optString("message", "");
                        if (!CAUtility.isNougat()) {
                            if (i >= messagesOfToday.length() - 7) {
                                inboxStyle.addLine(displayName + ": " + messageText);
                            }
                        }
                        // Each category keeps a count and one stored message. On Nougat that
                        // message stays the first one found; before Nougat it is replaced by each
                        // later one, ending with the latest.
                        if(!addedCategory.contains(category)){
                            addedCategory.add(category);
                            eachCategoryCount = new HashMap<>();
                            eachCategoryCount.put("count", "1");
                            eachCategoryCount.put("object", unreadMessage.toString());
                            categoryData.add(eachCategoryCount);
                        } else {
                            int index = addedCategory.indexOf(category);
                            eachCategoryCount = categoryData.get(index);
                            eachCategoryCount.put("count", ""+(Integer.valueOf(eachCategoryCount.get("count"))+1));
                            if(!CAUtility.isNougat()) {
                                eachCategoryCount.put("object", unreadMessage.toString());
                            }
                            categoryData.set(index, eachCategoryCount);
                        }
                    }
                }
                // On Nougat and later each category gets its own bundled notification with id 5201
                // plus its index, plus the shared summary, and the method returns without posting
                // the builder prepared above.
                if(CAUtility.isNougat()) {
                    try {
                        for (int i = 0; i < addedCategory.size(); i++) {
                            eachCategoryCount = categoryData.get(i);
                            int categoryCount = Integer.valueOf(eachCategoryCount.get("count"));
                            String object = eachCategoryCount.get("object");
                            try {
                                JSONObject jsonObject1 = new JSONObject(object);
                                sendBundledNotification(context, jsonObject1, 5201 + i, iconBitmap, categoryCount, unreadMessageCount, addedCategory.size());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        if(CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }
                // When unread messages span several categories, tapping opens ChooseHelplineType
                // instead of a single chat.
                if(addedCategory.size() > 1) {
                    intent = new Intent(context, ChooseHelplineType.class);
                    pendingIntent = TaskStackBuilder.create(context)
                            .addParentStack(CAChatWithSupport.class)
                            .addNextIntent(intent)
                            .getPendingIntent(NOTIFICATION_ID, PendingIntent.FLAG_CANCEL_CURRENT);
                    builder.setContentIntent(pendingIntent);
                }
                inboxStyle.setSummaryText(unreadMessageCount+" messages from "+addedCategory.size()+" chats");
                builder.setStyle(inboxStyle);
            }
        }

        // With a big image, "shareBanner" set to "true" gives the thematic share layout; otherwise
        // a big-picture style with the ticker text as summary is used, which replaces any inbox
        // style set above.
        if ( bigIconBitamp != null ) {
            try {
                if(jsonObject != null && jsonObject.has("shareBanner") && "true".equalsIgnoreCase(jsonObject.optString("shareBanner"))) {
                    builder.setCustomBigContentView(showStylizedNotificationThematic(context, jsonObject, bigIconBitamp, tickerText, messageData));
                } else {
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle().bigPicture(bigIconBitamp);
                    bigPictureStyle.setSummaryText(tickerText);

                    builder.setStyle(bigPictureStyle);
                }
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        }

        //Build notification based on the priority of the notification server data
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                String priority = null;
                if (jsonObject != null) {
                    if(jsonObject.has("priority")) {
                        priority = jsonObject.getString("priority");
                    }
                }
                // Payload priority maps max, high, normal and low to the matching levels; a
                // missing or unknown value, or an error while reading it, gives PRIORITY_MAX.
                if(priority != null) {
                    if("max".equalsIgnoreCase(priority)) {
                        builder.setPriority(NotificationCompat.PRIORITY_MAX);
                    } else if("high".equalsIgnoreCase(priority)) {
                        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                    } else if("normal".equalsIgnoreCase(priority)) {
                        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                    } else if("low".equalsIgnoreCase(priority)) {
                        builder.setPriority(NotificationCompat.PRIORITY_LOW);
                    } else {
                        builder.setPriority(NotificationCompat.PRIORITY_MAX);
                    }
                } else {
                    builder.setPriority(NotificationCompat.PRIORITY_MAX);
                }

            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
            }
        }
        //build using custom style
        try {
            // A "stylized" payload replaces the collapsed layout with showStylizedNotification,
            // and "isMultiplayerRank" with the game layout; stylized wins when both are set.
            if(jsonObject != null && jsonObject.has("stylized") && jsonObject.getBoolean("stylized")) {
                builder.setContent(showStylizedNotification(context, jsonObject, iconBitmap));
            } else if(jsonObject != null && jsonObject.optBoolean("isMultiplayerRank")) {
                builder.setContent(showStylizedNotificationGame(context, jsonObject, iconBitmap));
            }
        } catch (JSONException e){
            e.printStackTrace();
        }

        builder.setAutoCancel(true);
        String pkg = context.getPackageName();
        //set notification sound
        Uri alertSound = Uri.parse("android.resource://" + pkg + "/2131755024");
        builder.setSound(alertSound);

        // On Nougat and later the notification joins a group named after its id but is not the
        // summary.
        if(CAUtility.isNougat()) {
            builder.setGroup(""+NOTIFICATION_ID);
            builder.setGroupSummary(false);
        }
        notificationProcessEvent(messageData.getMessageId(), notificationType, 10, isOffline, isPull);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Oreo on, a channel whose id is the category must exist before notifying. The
        // regular chat's channel is named "Helpline"; others use the category name as both name
        // and description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if("regular".equalsIgnoreCase(messageData.messageCategory)) {
                notificationManager.createNotificationChannel(CAUtility.notificationChannel(messageData.messageCategory, "Helpline", "Hello english helpline"));
            } else {
                notificationManager.createNotificationChannel(CAUtility.notificationChannel(messageData.messageCategory, messageData.categoryName, messageData.categoryName));
            }
        }
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    /**
     * Re-arms the thematic alarm and the homework nudge, then starts the clipboard service when
     * the meaning-search preference is on and it is not already running. Oreo and later require
     * startForegroundService for that. A null context does nothing, and any failure while starting
     * the service is caught.
     */
    public static void startAlarmServices(Context context) {
        if(context == null) {
            return;
        }
        CAApplication.setThematicNotificationAlarm(context);
        HomeWorkNudgeService homeWorkNudgeService = new HomeWorkNudgeService(context);
        homeWorkNudgeService.resetNudge();
        try{
            if(Preferences.get(context, "IS_MEANING_SEARCH_ANYWHERE_ENABLE", false) && !CAUtility.isServiceRunning(context, ClipBoardService.class)){
                if(CAUtility.isOreo()){
                    context.startForegroundService(new Intent(context, ClipBoardService.class).addCategory("ClipBoardService"));
                }else{
                    context.startService(new Intent(context, ClipBoardService.class).addCategory("ClipBoardService"));
                }
            }
        }catch (Exception e){
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses a YouTube quiz payload and creates one message per media URL in "m", each with the
     * same question, options and correct index. An out-of-range "c" (below 0 or above the option
     * count) returns without any event. Unlike the choose-four path, "ct" is used as sent with no
     * renaming, and no reply status is set.
     */
    public static void processYoutubeQuizMessage(final Context context, String messageId, JSONObject jsonObject, long timeStamp, String broadcastType) {
        String gameType;
        String mediaUrl;
        String question;
        String[] options;
        int correct;

        try {
            gameType = jsonObject.getString("t");

            String explanation = "";
            if(jsonObject.has("msg")) {
                explanation = jsonObject.getString("msg");
            }

            String wrongOptionMsg = "";
            if(jsonObject.has("task")) {
                wrongOptionMsg = jsonObject.getString("task");
            }
            question = jsonObject.getString("q");

            // Retrieving options
            JSONArray optionsJsonArray = jsonObject.getJSONArray("o");
            options = new String[optionsJsonArray.length()];
            for (int i = 0; i < optionsJsonArray.length(); i++) {
                options[i] = optionsJsonArray.getString(i);
            }

            correct = jsonObject.getInt("c");

            // Incorrect value of correct
            if ( correct < 0 || correct > optionsJsonArray.length() ) {
                return;
            }

            String notificationName = null;
            String notificationTitle = null;
            String notificationImage = null;
            if (jsonObject.has("nt")) {
                notificationTitle = jsonObject.getString("nt");
            }
            if (jsonObject.has("nm")) {
                notificationName = jsonObject.getString("nm");
            }

            if (jsonObject.has("ni")) {
                notificationImage = jsonObject.getString("ni");
            }


            String notifCategoryName = context.getString(R.string.english_teacher);
            String notifCategoryType = "regular";
            String notifSenderImage = "";
            String notifImageUrl = "";


            if(jsonObject.has("cn")) {
                notifCategoryName = jsonObject.optString("cn", context.getString(R.string.english_teacher));
            }

            if(jsonObject.has("ct")) {
                notifCategoryType = jsonObject.optString("ct", "regular");
            }
            if(jsonObject.has("senderImage")) {
                notifSenderImage = jsonObject.optString("senderImage", "");
            }
            if(jsonObject.has("imageLink")) {
                notifImageUrl = jsonObject.optString("imageLink", "");
            }



            JSONArray jsonArray = jsonObject.getJSONArray("m");
            if(explanation != null) {
                explanation = explanation.trim();
            }
            for(int i = 0; i < jsonArray.length(); i++) {
                mediaUrl = jsonArray.getString(i);
                CAChatMessage questionData;
                if(getChatWindow() == null) {
                    questionData = new CAChatMessage(explanation, wrongOptionMsg, gameType, mediaUrl, 0, question, options, correct, false, timeStamp, false);
                    questionData.setMsgCategory(notifCategoryType);
                } else {
                    questionData = new CAChatMessage(explanation, wrongOptionMsg, gameType, mediaUrl, 0, question, options, correct, false, timeStamp, true);
                    questionData.setMsgCategory(notifCategoryType);
                }

                if(CAUtility.isValidString(notifCategoryName)) {
                    questionData.setCategoryName(notifCategoryName);
                }

                if(CAUtility.isValidString(notifSenderImage)) {
                    questionData.setSenderImage(notifSenderImage);
                }

                questionData.setImageLink(notifImageUrl);

                // Store it in the database
                boolean shouldShowNotification = CAUtility.shouldShowNotification(broadcastType, context);
                displayChatNotification(context, messageId, questionData, shouldShowNotification, notificationTitle, notificationName, notificationImage, jsonObject);
            }
        } catch (JSONException e) {
            CAUtility.printStackTrace(e);
        }
    }

    /**
     * Central display step for every parsed message. It stamps the id, copies ad, video and
     * feedback data from the payload, optionally copies recent questions into another category,
     * and logs step 7. It then either lists the message in the open chat or stores it, and calls
     * showNotification when allowed. Any Throwable is caught, so a failure here never reaches the
     * caller.
     */
    public static synchronized void displayChatNotification (final Context context, String messageId, CAChatMessage questionData, boolean showAlert, String notifTitle, String notifMessage, String notifImage, JSONObject jsonObject) {
        CALogUtility.d("HUmaraBajaj", "Inside process: "+showAlert+" ; "+messageId);

        CALogUtility.d("EMptyImageCase", "beforecalling msg is "+questionData.toString());
        questionData.setMessageId(messageId);
        CALogUtility.d("EMptyImageCase", "aftercall msg is "+questionData.toString());



        if(jsonObject != null) {
            try {
                Log.d("EMptyImageCase", "pushMessage is "+jsonObject);
                // Ads are enabled only when "adUnit" is set; the position defaults to "below" and
                // the expiry to 24.
                String adUnit = jsonObject.optString("adUnit", "");
                if (CAUtility.isValidString(adUnit)) {
                    String adPosition = jsonObject.optString("adPosition", "below");
                    int adExpired = jsonObject.optInt("adExpiredIn", 24);
                    questionData.adUnit = adUnit;
                    questionData.adPosition = adPosition;
                    questionData.adExpired = adExpired;
                    questionData.isAdEnabled = 1;
                }
                JSONObject videoData = jsonObject.optJSONObject("videoMsg");
                if (videoData != null) {
                    questionData.videoData = videoData.toString();
                }

                JSONObject feedbackData = jsonObject.optJSONObject("feedback_questions");
                if(feedbackData != null && feedbackData.length() > 0) {
                    questionData.feedbackData = feedbackData.toString();
                }
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        }


        try {
            String userId;
            boolean isOffline = false;
            boolean isPull = false;
            String notificationType = "other";
            String showInHelpline = "1";

            // showInHelpline stays "1" unless launchType is "1" and a deep link exists; only then
            // can the payload keep a message out of the chat.
            if(jsonObject != null) {
                if ("1".equalsIgnoreCase(jsonObject.optString("launchType", "0"))) {
                    String deepLink = jsonObject.optString("extraDeepLink", "");
                    if (!CAUtility.isValidString(deepLink)) {
                        deepLink = jsonObject.optString("deepLink", "");
                    }
                    if (CAUtility.isValidString(deepLink)) {
                        showInHelpline = jsonObject.optString("showInHelpline", "1");
                    }
                }
                isOffline = jsonObject.optBoolean("isOfflineThematic", false);
                isPull = jsonObject.optBoolean("isPullNotification", false);
                notificationType = jsonObject.optString("broadcast_type", "other");
            }
            if(jsonObject != null) {
                try {
                    String desCategory = jsonObject.optString("msg_ct");
                    String messageCategory = jsonObject.optString("ct", "");
                    int msgCount = jsonObject.optInt("msg_count", 0);
                    CALogUtility.i("MsgCopyTesting", "desCategory = " + desCategory);
                    CALogUtility.i("MsgCopyTesting", "messageCategory = " + messageCategory);
                    CALogUtility.i("MsgCopyTesting", "msgCount = " + msgCount);

                    // With "msg_ct" set and a positive "msg_count", the latest msg_count question
                    // messages of category "ct" are copied into category msg_ct. For example,
                    // questions q1 to q5 with count 2 collect q5 then q4, and inserting at the
                    // front yields [q4, q5], oldest first.
                    if (CAUtility.isValidString(desCategory) && msgCount > 0) {
                        String userEmail = Preferences.get(context, "USER_EMAIL", "unknown");
                        JSONArray messages = HelplineData.getMessagesByTypeSortByTime(messageCategory, userEmail);
                        if (messages != null && messages.length() > 0) {
                            ArrayList<String> messageList = new ArrayList<>();
                            int count = 0;
                            for (int i = messages.length() - 1; i >= 0; i--) {
                                JSONObject message = messages.optJSONObject(i);
                                if (message != null) {
                                    if (message.optBoolean("is_question")) {     //Taking only questions not other messages
                                        if (messageList.size() == 0) {
                                            messageList.add(message.toString());
                                        } else {
                                            messageList.add(0, message.toString()); //adding in reverse
                                        }
                                        count++;
                                    }
                                    if (count == msgCount) {    //Take total messages specified by server
                                        break;
                                    }
                                }
                            }

                            if (messageList != null && messageList.size() > 0) {
                                ArrayList<String> ids = new ArrayList<>();
                                for (String mssg : messageList) {
                                    JSONObject msg = new JSONObject(mssg);
                                    // New ids are the current millis, an underscore and a random
                                    // number below 100000. Up to 10 retries avoid ids already used
                                    // in this batch; after that the last one is kept as it is.
                                    String msgId = Calendar.getInstance().getTime().getTime() + "_" + (int) (Math.random() * 100000);
                                    int iteration = 10;
                                    while (ids.contains(msgId)) {
                                        if (iteration <= 0) {
                                            break;
                                        }
                                        iteration--;
                                        msgId = Calendar.getInstance().getTime().getTime() + "_" + (int) (Math.random() * 100000);
                                    }
                                    ids.add(msgId);

                                    msg.put("message_category", desCategory);
                                    msg.put("id", msgId);

                                    boolean storeStatus = HelplineData.storeChatMessage(msg, userEmail) != -1;
                                    CALogUtility.i("MsgCopyTesting", "msgId = " + msgId + " insertedRow = " + storeStatus);
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }

                }
            }

            notificationProcessEvent(messageId, notificationType, 7, isOffline, isPull);

            // When the open chat shows this category and showInHelpline is "1", the message is
            // listed as read. A notification follows only when the payload allows alerts, the id
            // is new and the window is stopped. If showInHelpline is not "1" here, the message is
            // neither listed, stored nor notified.
            if(getChatWindow() != null && getChatFragment() != null && getChatFragment().type.equalsIgnoreCase(questionData.messageCategory)) {//Show question when user enters reply mode of that type only
                if("1".equalsIgnoreCase(showInHelpline)) {
                    questionData.setReadStatus(true);
                    boolean shouldShowAlert = addMessageToList(questionData);

                    // Show notification if activity is stopped
                    if (showAlert && shouldShowAlert && getChatWindow() != null && getChatWindow().isStopped) {
                        notificationProcessEvent(messageId, notificationType, 8, isOffline, isPull);

                        // The title falls back to the app name and the text to a generic chat
                        // message string when the payload gives none. The category's mute flag is
                        // copied to isSoundDisable before notifying.
                        String tempTitle =  context.getString(R.string.app_name_final);
                        if (notifTitle != null && !notifTitle.isEmpty()) {
                            tempTitle =  notifTitle;
                        }
                        String tempMessage = context.getString(R.string.notification_chat_message);
                        if (notifMessage != null && !notifMessage.isEmpty()) {
                            tempMessage =  notifMessage;
                        }
                        userId = Preferences.get(context, "USER_EMAIL", "unknown");
                        HelplineCategory mpHelplineCategory = HelplineCategory.getCategory(questionData.messageCategory, userId);
                        if(mpHelplineCategory!=null){
                            isSoundDisable = mpHelplineCategory.isMute;
                        }
                        CALogUtility.d("HUmaraBajaj",(notifImage+" val"));

                        notificationProcessEvent(messageId, notificationType, 9, isOffline, isPull);
                        showNotification(context, questionData, tempTitle, tempMessage, jsonObject);
                    }
                }
            } else {
                // With showInHelpline other than "1", the message is not stored and only showAlert
                // decides. Otherwise storeIncomingMessage also decides, so a duplicate id
                // shows nothing.
                boolean isNewMessage = true;
                if("1".equalsIgnoreCase(showInHelpline)) {
                    isNewMessage = storeIncomingMessage (context, questionData);
                }

                if ( showAlert && isNewMessage ) {
                    notificationProcessEvent(messageId, notificationType, 8, isOffline, isPull);

                    String tempTitle =  context.getString(R.string.app_name_final);
                    if (notifTitle != null && !notifTitle.isEmpty()) {
                        tempTitle =  notifTitle;
                    }
                    String tempMessage = context.getString(R.string.notification_chat_message);
                    if (notifMessage != null && !notifMessage.isEmpty()) {
                        tempMessage =  notifMessage;
                    }

                    userId = Preferences.get(context, "USER_EMAIL", "unknown");
                    HelplineCategory mpHelplineCategory = HelplineCategory.getCategory(questionData.messageCategory, userId);
                    if(mpHelplineCategory!=null){
                        isSoundDisable = mpHelplineCategory.isMute;
                    }
                    CALogUtility.d("HUmaraBajaj",(notifImage+" val"));

                    notificationProcessEvent(messageId, notificationType, 9, isOffline, isPull);
                    showNotification(context, questionData, tempTitle, tempMessage, jsonObject);
                }
            }
        } catch ( Throwable e ) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * The "msg" field itself holds a JSON array of survey questions. Its first element supplies
     * message_id, which replaces the messageId argument as the message's id, along with the
     * question, optional survey_response and options. Any failure, such as "msg" not being an
     * array, is caught and the payload is dropped without an analytics step.
     */
    public static void processFeedbackMessage(final Context context, String messageId, JSONObject jsonObject, long timeStamp, String broadcastType) {
        String gameType = "feedback";
        String question;
        String[] options = null;
        String explanation = "";

        try {
            if(jsonObject.has("msg")) {
                explanation = jsonObject.getString("msg");
            }

            String wrongOptionMsg = "";
            if(jsonObject.has("task")) {
                wrongOptionMsg = jsonObject.getString("task");
            }

            String notifCategoryName = context.getString(R.string.english_teacher);
            String notifCategoryType = "regular";
            String notifReplyStatus = "true";
            String notifSenderImage = "";
            String notifImageUrl = "";


            if(jsonObject.has("cn")) {
                notifCategoryName = jsonObject.optString("cn", context.getString(R.string.english_teacher));
            }

            if(jsonObject.has("ct")) {
                notifCategoryType = jsonObject.optString("ct", "regular");
            }
            if(jsonObject.has("reply")) {
                notifReplyStatus = jsonObject.optString("reply", "true");
            }
            if(jsonObject.has("senderImage")) {
                notifSenderImage = jsonObject.optString("senderImage", "");
            }
            if(jsonObject.has("imageLink")) {
                notifImageUrl = jsonObject.optString("imageLink", "");
            }
            JSONArray jsonArray = new JSONArray(explanation);
            JSONObject iJsonObject = jsonArray.getJSONObject(0);
            String notificationMessageId = iJsonObject.getString("message_id");
            question = iJsonObject.getString("question");
            String surveyResponse = null;
            if(iJsonObject.has("survey_response")) {
                surveyResponse = iJsonObject.getString("survey_response");
            }
            // Retrieving options
            JSONArray optionsJsonArray = iJsonObject.getJSONArray("options");
            options = new String[optionsJsonArray.length()];
            for (int i = 0; i < optionsJsonArray.length(); i++) {
                options[i] = optionsJsonArray.getString(i);
            }


            CAChatMessage questionData;
            if(getChatWindow() == null) {
                questionData = new CAChatMessage(surveyResponse, notificationMessageId, wrongOptionMsg, gameType, question, options, false, timeStamp, false);
                questionData.setMsgCategory(notifCategoryType);
            } else {
                questionData = new CAChatMessage(surveyResponse, notificationMessageId, wrongOptionMsg, gameType, question, options, false, timeStamp, true);
                questionData.setMsgCategory(notifCategoryType);
            }
            if(CAUtility.isValidString(notifCategoryName)) {
                questionData.setCategoryName(notifCategoryName);
            }
            questionData.setReplyStatus(notifReplyStatus);
            if(CAUtility.isValidString(notifSenderImage)) {
                questionData.setSenderImage(notifSenderImage);
            }

            questionData.setImageLink(notifImageUrl);

            // The survey screen reads the questions under "questions".
            questionData.feedbackData = new JSONObject().put("questions", jsonArray).toString();


            String notificationName = null;
            String notificationTitle = null;
            String notificationImage = null;
            if (jsonObject.has("nt")) {
                notificationTitle = jsonObject.getString("nt");
            }
            if (jsonObject.has("nm")) {
                notificationName = jsonObject.getString("nm");
            }

            if (jsonObject.has("ni")) {
                notificationImage = jsonObject.getString("ni");
            }

            // Store it in the database
            boolean shouldShowNotification = CAUtility.shouldShowNotification(broadcastType, context);

            // Display happens before the downloader and app-event steps, using the survey's own
            // id, so storage and duplicate checks are keyed by message_id.
            displayChatNotification(context, notificationMessageId, questionData, shouldShowNotification, notificationTitle, notificationName, notificationImage, jsonObject);

            Intent intent = new Intent();
            intent.putExtra("chatMessage", questionData);
            CAChatDownloader.enqueueWork(context, intent);
            JSONObject eventData = new JSONObject();
            eventData.put("id", questionData.getMessageId());
            eventData.put("type", questionData.getGameType());
            new DatabaseInterface(context).addAppEvent(AppEvent.Category.ADVANCED_CHAT, "received", eventData.toString(), 0, Calendar.getInstance().getTimeInMillis());
        } catch (Throwable e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Entry point for a plain text payload. It reads the required "msg" and optional "task",
     * decides showAlert from the broadcast type, logs step 5 and delegates to the field-based
     * overload. A missing "msg" or any other failure logs step 3000 with offline and pull both
     * false.
     */
    public static void processRegularMessage (final Context context, final String notificationId, final JSONObject jsonObject, final long timeStamp, final String title, final String message, final String image, boolean isOffline, String type, final String callSource, String broadcastType) {
        CALogUtility.d("HUmaraBajaj", broadcastType+" provess YOoo  The JSONObbj is "+jsonObject + " img: "+image);
        String explanation;
        String hash;
        try {
            explanation = jsonObject.getString("msg");
            hash = "";
            if(jsonObject.has("task")) {
                hash = jsonObject.getString("task");
            }

            boolean show = CAUtility.shouldShowNotification(broadcastType, context);
            CALogUtility.d("HUmaraBajaj", "showCont the; "+show);

            notificationProcessEvent(notificationId, broadcastType, 5, jsonObject.optBoolean("isOfflineThematic", false), jsonObject.optBoolean("isPullNotification", false));

            processRegularMessage(context, notificationId, explanation, hash, timeStamp, show, title, message, image, isOffline, type, jsonObject, callSource);
        } catch (JSONException e) {
            CAUtility.printStackTrace(e);
            notificationProcessEvent(notificationId, broadcastType, 3000, false, false);
        } catch (Exception e) {
            CAUtility.printStackTrace(e);
            notificationProcessEvent(notificationId, broadcastType, 3000, false, false);
        }
    }

    /**
     * Logs "HelplineMessageNotification_" plus the step, so step 6 becomes
     * "HelplineMessageNotification_6". Steps 5 to 10 trace parsing, display, storing and showing;
     * 3000 and 4000 mark failed parses. The mode is offline before pull before online, and
     * analytics failures are only printed.
     */
    public static void notificationProcessEvent(String notifId, String notificationType, int step, boolean isOffline, boolean isPull) {
        try {
            FirebaseAnalytics firebaseAnalytics = Events.getFirebaseAnalyticsInstance();
            Bundle bundle = new Bundle();
            bundle.putString("notifId", notifId);
            if(isOffline) {
                bundle.putString("notificationMode", "offline");
            } else if(isPull) {
                bundle.putString("notificationMode", "pull");
            } else {
                bundle.putString("notificationMode", "online");
            }
            bundle.putString("notificationType", notificationType);
            firebaseAnalytics.logEvent("HelplineMessageNotification_" + step, bundle);
        } catch (Exception e) {
            CAUtility.printStackTrace(e);
        }
    }

    /**
     * Builds one bundled child notification titled with the category name and count, for example
     * "Grammar (3 messages)", dated from the message's "time". A missing or non-numeric "time"
     * throws from Long.valueOf. The sound depends on the static isSoundDisable, and an unknown
     * priority maps to HIGH here rather than MAX.
     */
    public static Notification buildNotification(Context context, JSONObject jsonObject, String groupKey, Bitmap largeIcon, PendingIntent pendingIntent, int messageCount, int isMute) {
        Uri alertSound = Uri.parse("android.resource://" + context.getPackageName() + "/2131755024");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Other")
                .setContentTitle(jsonObject.optString("category_name") + " (" + messageCount + " messages)")
                .setContentText(jsonObject.optString("message"))
                .setColor(ContextCompat.getColor(context, R.color.ca_red_darker_10))
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(largeIcon)
                .setContentIntent(pendingIntent)
                .setWhen(Long.valueOf(jsonObject.optString("time")))
                .setLights(0xFF00FF00, 1000, 1000)
                .setShowWhen(true)
                .setGroup(groupKey)
                .setAutoCancel(true);
        if(isSoundDisable == 0) {
            builder.setSound(alertSound);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            String priority = null;
            try {
                if(jsonObject.has("priority")) {
                    priority = jsonObject.getString("priority");
                }
                if(priority != null) {
                    if("max".equalsIgnoreCase(priority)) {
                        builder.setPriority(NotificationCompat.PRIORITY_MAX);
                    } else if("high".equalsIgnoreCase(priority)) {
                        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                    } else if("normal".equalsIgnoreCase(priority)) {
                        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                    } else if("low".equalsIgnoreCase(priority)) {
                        builder.setPriority(NotificationCompat.PRIORITY_LOW);
                    } else {
                        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                    }
                } else {
                    builder.setPriority(NotificationCompat.PRIORITY_MAX);
                }
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
            }
        }
        return builder.build();
    }

    /**
     * Builds the group summary shown above the bundled children, with "N messages from M chats"
     * text. Tapping it opens ChooseHelplineType through request code 525, the same id the summary
     * is posted under. count is not used in the text.
     */
    public static Notification buildSummary(Context context, JSONObject jsonObject, String groupKey, int count, int totalUnreadCount, int helplineTypeCount) {
        Intent intent = new Intent(context, ChooseHelplineType.class);
        PendingIntent pendingIntent = TaskStackBuilder.create(context)
                .addParentStack(CAChatWithSupport.class)
                .addNextIntent(intent)
                .getPendingIntent(525, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Other")
                .setContentTitle(jsonObject.optString("category_name"))
                .setContentText(jsonObject.optString("message"))
                .setColor(ContextCompat.getColor(context, R.color.ca_red_darker_10))
                .setSmallIcon(R.drawable.ic_notification)
                .setShowWhen(true)
                .setContentIntent(pendingIntent)
                .setWhen(Long.valueOf(jsonObject.optString("time")))
                .setGroup(groupKey)
                .setGroupSummary(true)
                .setAutoCancel(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            String priority = null;
            try {
                if(jsonObject.has("priority")) {
                    priority = jsonObject.getString("priority");
                }
                if(priority != null) {
                    if("max".equalsIgnoreCase(priority)) {
                        builder.setPriority(NotificationCompat.PRIORITY_MAX);
                    } else if("high".equalsIgnoreCase(priority)) {
                        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                    } else if("normal".equalsIgnoreCase(priority)) {
                        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                    } else if("low".equalsIgnoreCase(priority)) {
                        builder.setPriority(NotificationCompat.PRIORITY_LOW);
                    } else {
                        builder.setPriority(NotificationCompat.PRIORITY_MAX);
                    }
                } else {
                    builder.setPriority(NotificationCompat.PRIORITY_MAX);
                }
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
            }
        }
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setSummaryText(totalUnreadCount + " messages from " + helplineTypeCount + " chats");
        builder.setStyle(inboxStyle);
        return builder.build();
    }

    /**
     * Posts one child notification for a category under notId and then re-posts the summary under
     * 525, so the summary always reflects the latest call. The message's "time" and "id" are
     * parsed as longs, so non-numeric values throw to the caller. The icon is the category's
     * sender image, then the given icon, then the app icon.
     */
    public static void sendBundledNotification (Context context, JSONObject jsonObject, int notId, Bitmap iconBitmap, int count, int totalUnreadCount, int helplineTypeCount) {
        Intent intent;
        PendingIntent pendingIntent;

        intent = new Intent(context, CAChatWithSupportLauncher.class);
        String messageCategory = jsonObject.optString("message_category");
        String userId = Preferences.get(context, "USER_EMAIL", "unknown");
        HelplineCategory category = new HelplineCategory();
        category.categoryTitle = jsonObject.optString("category_name");
        category.categoryName = jsonObject.optString("message_category");
        intent.putExtra("category", category);
        intent.putExtra("Email", UserEarning.getUserId(context));
        long timestamp = Long.parseLong(jsonObject.optString("time"));
        intent.putExtra("TimeStamp", timestamp);
        long messageId = Long.parseLong(jsonObject.optString("id"));
        intent.putExtra("Id", messageId);
        intent.putExtra("EXTRA_SOURCE", CAChatNotificationService.class.getSimpleName() );
        intent.putExtra("notificationType", jsonObject.optString("type"));
        pendingIntent = TaskStackBuilder.create(context)
                .addParentStack(CAChatWithSupport.class)
                .addNextIntent(intent)
                .getPendingIntent(notId, PendingIntent.FLAG_CANCEL_CURRENT);

        HelplineCategory helplineCategory = HelplineCategory.getCategory(messageCategory, userId);
        Bitmap iconBitrmap = null;
        if(helplineCategory!=null) {
            iconBitrmap = setSenderImage(context, messageCategory, helplineCategory.senderImage);
        }
        if(iconBitrmap == null) {
            iconBitrmap = iconBitmap;
        }
        if ( iconBitrmap == null ) {
            iconBitrmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        }

        Notification notification = buildNotification(context, jsonObject, "CAChat", iconBitrmap, pendingIntent, count, helplineCategory != null ? helplineCategory.isMute : 0);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(CAUtility.notificationChannel("Other", "Other", "Hello english helpline"));
        }
        CALogUtility.i("NotificationTesting", "personal show notificationId = " + notId);
        notificationManager.notify(notId, notification);

        notification = buildSummary(context, jsonObject, "CAChat", count, totalUnreadCount, helplineTypeCount);
        CALogUtility.i("NotificationTesting", "personal show notificationId = 525");
        notificationManager.notify(525, notification);
    }

    /**
     * Returns a square bitmap of 48dp in pixels (144 at density 3) for a category's sender image.
     * Old "avatar_" names map to bundled drawables, and an unknown name gives null. Other images
     * are cached under files/Friend Images by file name and downloaded when missing and online;
     * without a senderImage the name is category plus ".jpeg" and no download is tried.
     */
    public static Bitmap setSenderImage (Context context, String messageCategory, String senderImage) {
        int size = (int)(48 * CAUtility.getDensity(context));
        String fileName = messageCategory +".jpeg";
        if(CAUtility.isValidString(senderImage)) {
            if(senderImage.contains("avatar_")) { // In case of old avatars
                senderImage = CAUtility.getNewNameForOldAVatars(senderImage);
                String uri = senderImage;
                int imageResource = context.getResources().getIdentifier(uri,"drawable", context.getPackageName());
                if(imageResource == 0) {
                    return null;
                }
                return CAUtility.getBitmap(context.getResources(), imageResource, size, size);
            }
            fileName = new File(senderImage).getName();
        }

        String filepath = context.getFilesDir() + "/Friend Images/";

        File file = new File(filepath + fileName);
        if(!file.exists()) {
            if(CAUtility.isConnectedToInternet(context) && CAUtility.isValidString(senderImage)) {
                CAUtility.downloadFileFromServer(senderImage, filepath + fileName);
            }
        }
        Bitmap bitmap = null;

        if(file.exists()) {
            try {
                bitmap = CAUtility.getBitmap(filepath + fileName, size, size);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    /**
     * Builds the custom stylized layout from payload keys for text, colours, sizes, margins,
     * images and background. Each part sits in its own try, so a missing key skips only that part.
     */
    public static android.widget.RemoteViews showStylizedNotification(Context context, JSONObject jsonObject, Bitmap bitmapRight) {
        Bitmap bitmapLeft = null;
        try {
            // The "ni_right" image is loaded into bitmapLeft and later shown in imageRight, while
            // the bitmapRight argument goes to imageLeft.
            String notifImageUrlLeft = jsonObject.optString("ni_right");
            if(CAUtility.isValidString(notifImageUrlLeft)) {
                bitmapLeft = loadBitmap(context, notifImageUrlLeft, 100, 100, jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        android.widget.RemoteViews expandedView =
                new android.widget.RemoteViews(context.getPackageName(),
                        R.layout.custom_notification);

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        android.util.DisplayMetrics outMetrics = new android.util.DisplayMetrics();

        display.getMetrics(outMetrics);

        float density  = context.getResources().getDisplayMetrics().density;

        // dpWidth times density gives back the screen width in pixels, which sizes the background
        // and caps image width.
        float dpWidth  = outMetrics.widthPixels / density;

        String title = "";
        String description = "";
        try {
            title = jsonObject.getString("nt");
            if(title != null && title != "") {
                expandedView.setTextViewText(R.id.titleText, title);
                expandedView.setViewVisibility(R.id.titleText, View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String ttlclr = jsonObject.getString("notifTtlClr");
            // Colours are applied only in the exact "#RRGGBB" form, 7 characters starting with
            // '#', for example "#FF8800"; shorter or alpha forms are ignored.
            if (ttlclr != null && ttlclr != "" && ttlclr.length() == 7 && (String.valueOf(ttlclr.charAt(0))).equalsIgnoreCase("#")) {
                int color = Color.parseColor(ttlclr);
                expandedView.setTextColor(R.id.titleText, color);
                expandedView.setTextColor(R.id.titleTextWithoutDescription, color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if("multiplayer_challenge".equalsIgnoreCase(jsonObject.optString("ct"))) {
                expandedView.setTextColor(R.id.msgTitle, ContextCompat.getColor(context, R.color.white));
            }
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        try {
            int textSize = jsonObject.getInt("notifTtlSize");
            if (textSize > 0) {
                expandedView.setTextViewTextSize(R.id.titleText, TypedValue.COMPLEX_UNIT_DIP, textSize);
                expandedView.setTextViewTextSize(R.id.titleTextWithoutDescription, TypedValue.COMPLEX_UNIT_DIP, textSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            description = jsonObject.getString("nm");
            if(description != null && description != "") {
                expandedView.setTextViewText(R.id.descriptionText, description);
                expandedView.setViewVisibility(R.id.descriptionText, View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try{
            // "nt_only" switches to a single title line and hides the normal title and
            // description; without it those two are shown and the single line hidden.
            if(jsonObject.has("nt_only")){
                expandedView.setTextViewText(R.id.titleTextWithoutDescription, jsonObject.getString("nt_only"));
                expandedView.setViewVisibility(R.id.titleTextWithoutDescription, View.VISIBLE);
                expandedView.setViewVisibility(R.id.descriptionText, View.GONE);
                expandedView.setViewVisibility(R.id.titleText, View.GONE);
            }else {
                expandedView.setViewVisibility(R.id.titleTextWithoutDescription, View.GONE);
                expandedView.setViewVisibility(R.id.descriptionText, View.VISIBLE);
                expandedView.setViewVisibility(R.id.titleText, View.VISIBLE);
            }
        }catch(Exception e){
            //no worries
        }
        try {
            String msgclr = jsonObject.getString("notifMsgClr");
            if (msgclr != null && msgclr != "" && msgclr.length() == 7 && (String.valueOf(msgclr.charAt(0))).equalsIgnoreCase("#")) {
                int color = Color.parseColor(msgclr);
                expandedView.setTextColor(R.id.descriptionText, color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            int textSize = jsonObject.getInt("notifMsgSize");
            if (textSize > 0) {
                expandedView.setTextViewTextSize(R.id.descriptionText, TypedValue.COMPLEX_UNIT_DIP, textSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JSONArray margin = jsonObject.getJSONArray("nt_margin");
            // Margin arrays are read as [top, right, bottom, left] in dp; for example [4, 8, 4,
            // 16] at density 2 pads left 32, top 8, right 16, bottom 8. A missing array falls back
            // to 24dp left and 12dp right, or 10dp left before Lollipop.
            expandedView.setViewPadding(R.id.contentContainer, (int) (margin.getInt(3) * density), (int) (margin.getInt(0) * density), (int) (margin.getInt(1) * density), (int) (margin.getInt(2) * density));
        } catch (Exception e) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                expandedView.setViewPadding(R.id.contentContainer, (int) (24 * density), 0, (int) (12 * density), 0);
            }
            else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                expandedView.setViewPadding(R.id.contentContainer, (int) (24 * density), 0, (int) (12 * density), 0);
            }
            else {
                expandedView.setViewPadding(R.id.contentContainer, (int) (10 * density), 0, (int) (12 * density), 0);
            }
        }

        //for N check if logo is hidden or not
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            expandedView.setViewVisibility(R.id.logoContainer, View.VISIBLE);
        }else{
            expandedView.setViewVisibility(R.id.logoContainer, View.GONE);
        }

        if(bitmapRight!= null) {
            try {
                int width = jsonObject.getInt("notifWidth");
                // Image height is 92dp on N and later, 72dp from Lollipop and 64dp before, with
                // width scaled to keep the aspect ratio. When notifWidth is not positive, width is
                // capped at half the screen: at density 2 on N, a 600x100 image gives w 1104,
                // which exceeds 540 on a 1080px screen, so height becomes 90 and w 540. A missing
                // notifWidth sets the unscaled bitmap.
                int height = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? (int) (92 * density) : (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? (int) (72 * density) : (int) (64 * density));
                int w = bitmapRight.getWidth() * height / bitmapRight.getHeight();

                if (width > 0) {
                    expandedView.setImageViewBitmap(R.id.imageLeft, Bitmap.createScaledBitmap(bitmapRight, w, height, false));
                } else {
                    w = bitmapRight.getWidth() * height / bitmapRight.getHeight();
                    System.out.println("dev w:" + w);
                    if (w > (dpWidth * density / 2)) {
                        height = (int) (height * (dpWidth * density / 2) / w);
                        w = (int) (dpWidth * density / 2);
                        System.out.println("dev w:" + w + "/" + height);
                    }
                    expandedView.setImageViewBitmap(R.id.imageLeft, Bitmap.createScaledBitmap(bitmapRight, w, height, false));
                }
                expandedView.setViewVisibility(R.id.leftImageContianer, View.VISIBLE);

                JSONArray margin = jsonObject.getJSONArray("ni_margin");
                expandedView.setViewPadding(R.id.leftImageContianer, (int) (margin.getInt(3) * density), (int) (margin.getInt(0) * density), (int) (margin.getInt(1) * density), (int) (margin.getInt(2) * density));
            } catch (Exception e) {
                expandedView.setImageViewBitmap(R.id.imageLeft, bitmapRight);
                e.printStackTrace();
            }
        }
        if(bitmapLeft!= null) {
            try {
                int width = jsonObject.getInt("notifWidth_right");
                int height = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? (int) (92 * density) : (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? (int) (72 * density) : (int) (64 * density));
                int w = bitmapLeft.getWidth() * height / bitmapLeft.getHeight();

                if (width > 0) {
                    expandedView.setImageViewBitmap(R.id.imageRight, Bitmap.createScaledBitmap(bitmapLeft, w, height, false));
                } else {
                    w = bitmapLeft.getWidth() * height / bitmapLeft.getHeight();
                    if (w > (dpWidth * density / 2)) {
                        height = (int) (height * (dpWidth * density / 2) / w);
                        w = (int) (dpWidth * density / 2);
                    }
                    expandedView.setImageViewBitmap(R.id.imageRight, Bitmap.createScaledBitmap(bitmapLeft, w, height, false));
                }
                expandedView.setViewVisibility(R.id.rightImageContianer, View.VISIBLE);

                JSONArray margin = jsonObject.getJSONArray("ni_right_margin");
                expandedView.setViewPadding(R.id.rightImageContianer, (int) (margin.getInt(3) * density), (int) (margin.getInt(0) * density), (int) (margin.getInt(1) * density), (int) (margin.getInt(2) * density));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The background is a top-to-bottom gradient when both start and end colours exist,
        // otherwise a solid notifBgdClr, otherwise white, drawn as screen width by 100dp. All
        // three keys are read with getString, so if any is missing, no background is set.
        try {
            String bgdclr = jsonObject.getString("notifBgdClr");
            String startColor = jsonObject.getString("startColor");
            String endColor = jsonObject.getString("endColor");

            int colors[] = {0xFFF9385C, 0xFFF43127};

            if (startColor != null && !startColor.equalsIgnoreCase("") && endColor != null && !endColor.equalsIgnoreCase("")) {
                colors[0] = Color.parseColor(startColor);
                colors[1] = Color.parseColor(endColor);

                final android.graphics.drawable.GradientDrawable gradientDrawable = new android.graphics.drawable.GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.TOP_BOTTOM, colors);

                Bitmap bitmap = Bitmap.createBitmap((int) (dpWidth * density), (int) (100 * density), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                gradientDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                gradientDrawable.draw(canvas);

                expandedView.setImageViewBitmap(R.id.bg_image, bitmap);
            } else if (bgdclr != null && !bgdclr.equalsIgnoreCase("")) {
                Bitmap bitmap = Bitmap.createBitmap((int) (dpWidth * density), (int) (100 * density), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.parseColor(bgdclr));
                expandedView.setImageViewBitmap(R.id.bg_image, bitmap);
            } else {
                Bitmap bitmap = Bitmap.createBitmap((int) (dpWidth * density), (int) (100 * density), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(ContextCompat.getColor(context, R.color.white));
                expandedView.setImageViewBitmap(R.id.bg_image, bitmap);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return expandedView;
    }

    /**
     * Builds the multiplayer game layout: theme1 normally and theme2 when gameType is
     * "spellathon". It fills the title and description and shows the given bitmap in the right
     * image. A missing "nm" throws and skips the logo and image steps.
     */
    public static android.widget.RemoteViews showStylizedNotificationGame(Context context, JSONObject jsonObject, Bitmap bitmap) {

        android.widget.RemoteViews expandedView = new android.widget.RemoteViews(context.getPackageName(), R.layout.custom_notification_game_theme1);

        try {
            if(jsonObject.optString("gameType").equalsIgnoreCase("spellathon")) {
                expandedView = new android.widget.RemoteViews(context.getPackageName(), R.layout.custom_notification_game_theme2);
            }
            String title = jsonObject.optString("nt");
            if(title != null && title != "") {
                expandedView.setTextViewText(R.id.titleText, title);
                expandedView.setViewVisibility(R.id.titleText, View.VISIBLE);
            }

            String description = jsonObject.getString("nm");
            if(description != null && description != "") {
                expandedView.setTextViewText(R.id.descriptionText, description);
                expandedView.setViewVisibility(R.id.descriptionText, View.VISIBLE);
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                expandedView.setViewVisibility(R.id.logoContainer, View.VISIBLE);
            }else{
                expandedView.setViewVisibility(R.id.logoContainer, View.GONE);
            }

            try {
                // Show the bitmap as the right side image
                expandedView.setImageViewBitmap(R.id.imageRight, bitmap);
                expandedView.setViewVisibility(R.id.rightImageContianer, View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return expandedView;
    }

    /**
     * Same construction as showStylizedNotification, except that the multiplayer title colour step
     * is absent and background keys are read with optString. A "background_imageBitmap" of
     * noti_tickets, noti_coins or noti_chest selects a bundled drawable and takes precedence over
     * colours. Any other non-empty name leaves the background unset.
     */
    public static android.widget.RemoteViews showStylizedNotificationHW(Context context, JSONObject jsonObject, Bitmap bitmapRight) {

        Log.d("STyleNotifHW", "Inside showStyeNotif "+jsonObject);
        Bitmap bitmapLeft = null;
        try {
            String notifImageUrlLeft = jsonObject.optString("ni_right");
            if(CAUtility.isValidString(notifImageUrlLeft)) {
                bitmapLeft = loadBitmap(context, notifImageUrlLeft, 100, 100, jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        android.widget.RemoteViews expandedView =
                new android.widget.RemoteViews(context.getPackageName(),
                        R.layout.custom_notification);

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        android.util.DisplayMetrics outMetrics = new android.util.DisplayMetrics();

        display.getMetrics(outMetrics);

        float density  = context.getResources().getDisplayMetrics().density;

        float dpWidth  = outMetrics.widthPixels / density;

        String title = "";
        String description = "";
        try {
            title = jsonObject.getString("nt");
            if(title != null && title != "") {
                expandedView.setTextViewText(R.id.titleText, title);
                expandedView.setViewVisibility(R.id.titleText, View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String ttlclr = jsonObject.getString("notifTtlClr");
            if (ttlclr != null && ttlclr != "" && ttlclr.length() == 7 && (String.valueOf(ttlclr.charAt(0))).equalsIgnoreCase("#")) {
                int color = Color.parseColor(ttlclr);
                expandedView.setTextColor(R.id.titleText, color);
                expandedView.setTextColor(R.id.titleTextWithoutDescription, color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            int textSize = jsonObject.getInt("notifTtlSize");
            if (textSize > 0) {
                expandedView.setTextViewTextSize(R.id.titleText, TypedValue.COMPLEX_UNIT_DIP, textSize);
                expandedView.setTextViewTextSize(R.id.titleTextWithoutDescription, TypedValue.COMPLEX_UNIT_DIP, textSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            description = jsonObject.getString("nm");
            if(description != null && description != "") {
                expandedView.setTextViewText(R.id.descriptionText, description);
                expandedView.setViewVisibility(R.id.descriptionText, View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try{
            if(jsonObject.has("nt_only")){
                expandedView.setTextViewText(R.id.titleTextWithoutDescription, jsonObject.getString("nt_only"));
                expandedView.setViewVisibility(R.id.titleTextWithoutDescription, View.VISIBLE);
                expandedView.setViewVisibility(R.id.descriptionText, View.GONE);
                expandedView.setViewVisibility(R.id.titleText, View.GONE);
            }else {
                expandedView.setViewVisibility(R.id.titleTextWithoutDescription, View.GONE);
                expandedView.setViewVisibility(R.id.descriptionText, View.VISIBLE);
                expandedView.setViewVisibility(R.id.titleText, View.VISIBLE);
            }
        }catch(Exception e){
            //no worries
        }
        try {
            String msgclr = jsonObject.getString("notifMsgClr");
            if (msgclr != null && msgclr != "" && msgclr.length() == 7 && (String.valueOf(msgclr.charAt(0))).equalsIgnoreCase("#")) {
                int color = Color.parseColor(msgclr);
                expandedView.setTextColor(R.id.descriptionText, color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            int textSize = jsonObject.getInt("notifMsgSize");
            if (textSize > 0) {
                expandedView.setTextViewTextSize(R.id.descriptionText, TypedValue.COMPLEX_UNIT_DIP, textSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JSONArray margin = jsonObject.getJSONArray("nt_margin");
                expandedView.setViewPadding(R.id.contentContainer, (int) (margin.getInt(3) * density), (int) (margin.getInt(0) * density), (int) (margin.getInt(1) * density), (int) (margin.getInt(2) * density));
        } catch (Exception e) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                expandedView.setViewPadding(R.id.contentContainer, (int) (24 * density), 0, (int) (12 * density), 0);
            }
            else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                expandedView.setViewPadding(R.id.contentContainer, (int) (24 * density), 0, (int) (12 * density), 0);
            }
            else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                expandedView.setViewPadding(R.id.contentContainer, (int) (10 * density), 0, (int) (12 * density), 0);
            }
        }

        //for N check if logo is hidden or not
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            expandedView.setViewVisibility(R.id.logoContainer, View.VISIBLE);
        }else{
            expandedView.setViewVisibility(R.id.logoContainer, View.GONE);
        }

        if(bitmapRight!= null) {
            try {
                int width = jsonObject.getInt("notifWidth");
                int height = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? (int) (92 * density) : (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? (int) (72 * density) : (int) (64 * density));
                int w = bitmapRight.getWidth() * height / bitmapRight.getHeight();

                if (width > 0) {
                    expandedView.setImageViewBitmap(R.id.imageLeft, Bitmap.createScaledBitmap(bitmapRight, w, height, false));
                } else {
                    w = bitmapRight.getWidth() * height / bitmapRight.getHeight();
                    System.out.println("dev w:" + w);
                    if (w > (dpWidth * density / 2)) {
                        height = (int) (height * (dpWidth * density / 2) / w);
                        w = (int) (dpWidth * density / 2);
                        System.out.println("dev w:" + w + "/" + height);
                    }
                    expandedView.setImageViewBitmap(R.id.imageLeft, Bitmap.createScaledBitmap(bitmapRight, w, height, false));
                }
                expandedView.setViewVisibility(R.id.leftImageContianer, View.VISIBLE);

                JSONArray margin = jsonObject.getJSONArray("ni_margin");
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    expandedView.setViewPadding(R.id.leftImageContianer, (int) (margin.getInt(3) * density), (int) (margin.getInt(0) * density), (int) (margin.getInt(1) * density), (int) (margin.getInt(2) * density));
                }
            } catch (Exception e) {
                expandedView.setImageViewBitmap(R.id.imageLeft, bitmapRight);
                e.printStackTrace();
            }
        }
        if(bitmapLeft!= null) {
            try {
                int width = jsonObject.getInt("notifWidth_right");
                int height = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? (int) (92 * density) : (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? (int) (72 * density) : (int) (64 * density));
                int w = bitmapLeft.getWidth() * height / bitmapLeft.getHeight();

                if (width > 0) {
                    expandedView.setImageViewBitmap(R.id.imageRight, Bitmap.createScaledBitmap(bitmapLeft, w, height, false));
                } else {
                    w = bitmapLeft.getWidth() * height / bitmapLeft.getHeight();
                    if (w > (dpWidth * density / 2)) {
                        height = (int) (height * (dpWidth * density / 2) / w);
                        w = (int) (dpWidth * density / 2);
                    }
                    expandedView.setImageViewBitmap(R.id.imageRight, Bitmap.createScaledBitmap(bitmapLeft, w, height, false));
                }
                expandedView.setViewVisibility(R.id.rightImageContianer, View.VISIBLE);

                JSONArray margin = jsonObject.getJSONArray("ni_right_margin");
                expandedView.setViewPadding(R.id.rightImageContianer, (int) (margin.getInt(3) * density), (int) (margin.getInt(0) * density), (int) (margin.getInt(1) * density), (int) (margin.getInt(2) * density));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            String bgdclr = jsonObject.optString("notifBgdClr");
            String startColor = jsonObject.optString("startColor");
            String endColor = jsonObject.optString("endColor");
            String bgImageBitmap = jsonObject.optString("background_imageBitmap");
            int colors[] = {0xFFF9385C, 0xFFF43127};

            if(!TextUtils.isEmpty(bgImageBitmap)) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && CAUtility.isValidString(bgImageBitmap)){
                    if(bgImageBitmap.equals("noti_tickets")){
                        expandedView.setImageViewBitmap(R.id.bg_image, BitmapFactory.decodeResource(context.getResources(),R.drawable.noti_tickets));

                    }else if(bgImageBitmap.equals("noti_coins")){

                        expandedView.setImageViewBitmap(R.id.bg_image, BitmapFactory.decodeResource(context.getResources(),R.drawable.noti_coins));
                    }else if(bgImageBitmap.equals("noti_chest")){
                        expandedView.setImageViewBitmap(R.id.bg_image, BitmapFactory.decodeResource(context.getResources(),R.drawable.noti_chest));
                    }

                }
            }else if (startColor != null && !startColor.equalsIgnoreCase("") && endColor != null && !endColor.equalsIgnoreCase("")) {
                colors[0] = Color.parseColor(startColor);
                colors[1] = Color.parseColor(endColor);

                final android.graphics.drawable.GradientDrawable gradientDrawable = new android.graphics.drawable.GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.TOP_BOTTOM, colors);

                Bitmap bitmap = Bitmap.createBitmap((int) (dpWidth * density), (int) (100 * density), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                gradientDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                gradientDrawable.draw(canvas);

                expandedView.setImageViewBitmap(R.id.bg_image, bitmap);
            } else if (bgdclr != null && !bgdclr.equalsIgnoreCase("")) {
                Bitmap bitmap = Bitmap.createBitmap((int) (dpWidth * density), (int) (100 * density), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.parseColor(bgdclr));
                expandedView.setImageViewBitmap(R.id.bg_image, bitmap);
            } else {
                Bitmap bitmap = Bitmap.createBitmap((int) (dpWidth * density), (int) (100 * density), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(ContextCompat.getColor(context, R.color.white));
                expandedView.setImageViewBitmap(R.id.bg_image, bitmap);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return expandedView;
    }

    /**
     * Builds the share-banner layout for a thematic notification: share text, a cached copy of the
     * message media under files/Media named by message id, the given bitmap as background and a
     * share button. The media download blocks the calling thread and runs only when the file is
     * missing. The share text is built right after the short-link request, so it usually carries
     * the long link.
     */
    public static android.widget.RemoteViews showStylizedNotificationThematic(Context context, JSONObject jsonObject, Bitmap bitmap, String typeString, CAChatMessage messageData) {
        createShortShareLink(context, messageData);

        String body = buildShareText(context, messageData);
        String filName = messageData.getMessageId() + ".png";
        String imagePath = context.getFilesDir() + "/Media/" + filName;

        CALogUtility.i("NotificationShare", "body = " + body);
        CALogUtility.i("NotificationShare", "filname = " + filName);
        CALogUtility.i("NotificationShare", "imagePath = " + imagePath);

        File file = new File(imagePath);
        if(!file.exists()) {
            CALogUtility.i("NotificationShare", "file not exist = " + imagePath);
            try {
                String downloadLink;
                // A link containing "http" is used with spaces encoded as %20; any other link is
                // URL-encoded and appended to MEDIA_BASE_LINK_SERVER.
                if(messageData.getMediaServerLink().contains("http")) {
                    downloadLink = messageData.getMediaServerLink().replaceAll(" ", "%20");
                } else {
                    downloadLink = CAChatMessage.MEDIA_BASE_LINK_SERVER + URLEncoder.encode(messageData.getMediaServerLink(), "UTF-8");
                }

                CALogUtility.i("NotificationShare", "downloadPath= " + downloadLink);
                Bitmap largeIcon = Glide.with(context).asBitmap().load(downloadLink).apply(RequestOptions.skipMemoryCacheOf(false)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).submit().get();
                CALogUtility.i("NotificationShare", "bitmap= " + largeIcon);
                if(largeIcon != null) {
                    CAUtility.saveBitmapLocally(largeIcon, imagePath, "png");
                }
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
        }

        android.widget.RemoteViews customNotification =
                new android.widget.RemoteViews(context.getPackageName(),
                        R.layout.ca_custom_notification);

        try {
            customNotification.setTextViewText(R.id.title, typeString);
            customNotification.setTextViewText(R.id.time, CAUtility.getTimeDataFormat(context, System.currentTimeMillis()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            customNotification.setImageViewBitmap(R.id.backgroundImage, bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Intent intent = new Intent(context, NotificationShareReceiver.class);
            intent.putExtra("message", body);
            intent.putExtra("imagePath", imagePath);
            intent.putExtra("messageId", messageData.getMessageId());
            intent.putExtra("category", messageData.messageCategory);
            // The share broadcast uses fixed request code 515 with FLAG_UPDATE_CURRENT, so each
            // new banner replaces the extras of the previous one and tapping an older banner
            // shares the latest message.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 515, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            customNotification.setOnClickPendingIntent(R.id.shareLayout, pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return customNotification;
    }
}
