package com.SyleNex.chat.premium;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.chat.support.CAChatFragment;
import com.SyleNex.chat.support.CAChatWithSupport;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CATextWatcher;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.views.CAEditText;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.ChatPremium;
import com.SyleNex.database.entity.HelplineCategory;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CAChatPremium extends CAChatFragment implements CAChatPremiumAdapter.MediaPlaybackEventListener, CAChatPremiumAdapter.OnFeedbackSubmitListener {
    /**
     * Static, so every instance shares it; onAttach overwrites it from the stored pricing JSON and
     * restores 500 when the key is absent. It feeds the input hint, the confirmation dialog, the
     * coin check and the coin deduction.
     */
    public static int PRICE_TEXT = 500; // default 500
    public static int PRICE_AUDIO = 2000; //default 2000
    /**
     * The first two actions are routed to chatReceiver and the two upload actions to
     * uploadReceiver, all through LocalBroadcastManager registrations made in onResume.
     */
    public static final String ACTION_CHAT_AVAILABLE = "CHAT_AVAILABLE";
    public static final String ACTION_REPLY_AVAILABLE = "REPLY_AVAILABLE";
    public static final String ACTION_UPLOAD_STARTED = "UPLOAD_STARTED";
    public static final String ACTION_UPLOAD_FINISHED = "UPLOAD_FINISHED";
    /**
     * Key for the HelplineCategory row that is read for the unread count in onCreateView and
     * written after every sent message.
     */
    String categoryName = "superfast";

    protected DisplayMetrics displayMetrics;

    private CAEditText messageEditText;
    private CAChatPremiumAdapter messageAdapter;
    protected ListView messageList;
    protected View progressLayout;
    private View recordingLayout;
    private View checkingLayout;
    private View notAvailableLayout;
    private View recordingContainer;
    private TextView recordingTimerText;
    private TextView charCountText;
    private View micRedView;
    private View waveView;
    private ImageView micIcon;
    private View textMessageLayout;
    private RelativeLayout sendButton;
    /**
     * Nothing in this class assigns it, so it keeps its default of false, and while it is false
     * any non-empty text switches the button into send mode.
     */
    private boolean typingEnabled;
    /**
     * Chooses the meaning of the send button: when true a tap confirms the typed text, and when
     * false the touch listener records voice.
     */
    private boolean isTexting = false;
    /**
     * Set by recorderInfoListener when the maximum duration or file size is hit, and cleared on
     * every ACTION_DOWN; while it is true, releasing the finger does not play the error sound.
     */
    private boolean recordingLimitReached;
    private CheckBox notifyCheckBox;
    /**
     * Set true only after recorder.start() succeeds, and cleared first thing in stopRecording.
     */
    protected boolean isRecording;
    /**
     * Makes animateRecordingEnd run once per gesture. ACTION_DOWN resets it to false, and the
     * first end path (release, cancel, swipe, limit or error) sets it true.
     */
    private boolean isRecordingCanceled;
    /**
     * Advanced by 1000 on each timer tick. A value of 0 on release means no full second was
     * recorded, and such a recording is discarded.
     */
    private int recordedMillis = 0;

    private MediaRecorder recorder;
    private Timer recordingTimer;
    private MediaPlayer errorSoundPlayer;
    private MediaPlayer startSoundPlayer;
    /**
     * Created by initPlaybackPlayer when the adapter is first built, and used both for the dialog
     * preview and for messages played from the list.
     */
    private MediaPlayer playbackPlayer;
    private AlertDialog confirmDialog;
    /**
     * Set when recording or an activity result starts a new file. Each cancel path sets it to null
     * before ending, which stops stopRecording from opening the confirmation dialog.
     */
    private File recordedFile;

    private ProgressDialog uploadProgressDialog;
    private Timer playbackTimer;
    private Thread availabilityThread;
    private Thread fetchThread;
    private ImageView playPreviewIcon;
    private SeekBar previewSeekBar;
    private boolean isPreviewPlaying;

    /**
     * Stops the progress timer and returns the player to idle with stop and reset, so a later
     * onPlayClicked can call setDataSource again. The event is then routed to the preview controls
     * or to the adapter, depending on isPreviewPlaying.
     */
    private MediaPlayer.OnCompletionListener playbackCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.i("Media", "onCompletion");
            if(!isAdded()) {
                return;
            }
            if(playbackTimer != null) {
                playbackTimer.cancel();
                playbackTimer = null;
            }

            mp.stop();
            mp.reset();

            if(isPreviewPlaying) {
                isPreviewPlaying = false;
                playPreviewIcon.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                previewSeekBar.setProgress(0);
            } else if(messageAdapter != null) {
                messageAdapter.onCompletion(mp);
            }
        }
    };

    /**
     * The identity check drops callbacks from any MediaRecorder other than the one currently held
     * in the field.
     */
    private MediaRecorder.OnInfoListener recorderInfoListener = new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
            if(mr != recorder) {
                return;
            }

            Log.i("CA_MEDIA", "Info-recording: " + what + "; " + extra);

            // startRecorderPreparation sets a 10000 ms limit, so this fires after ten seconds.
            // recordedFile is kept, which lets stopRecording open the confirmation dialog for the
            // clip.
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                recordingLimitReached = true;

                animateRecordingEnd();
            } else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                recordingLimitReached = true;

                animateRecordingEnd();
            }
        }
    };

    private MediaRecorder.OnErrorListener recorderErrorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            if(mr != recorder) {
                return;
            }

            // recordedFile is nulled before ending so that stopRecording sees no file and shows no
            // dialog for a failed recording.
            Log.i("CA_MEDIA", "Error in recording: " + what + "; " + extra);
            recordedFile = null;
            Log.i("CA_MEDIA", "366");
            animateRecordingEnd();
        }
    };

    // Count up seconds when we are recording..
    private class RecordingTimerTask extends TimerTask {

        RecordingTimerTask() {
        }

        @Override
        public void run() {
            if(!isAdded()) {
                return;
            }

            // Once the recording overlay is hidden or isRecording has gone false, the task cancels
            // itself instead of counting.
            if(recordingLayout.getVisibility() == View.VISIBLE && isRecording) {
                recordedMillis+=1000;

                // Checked again because the fragment can be detached between the first check and
                // this point, and getActivity would then return null.
                if(isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String msg = recordedMillis / 1000 + " sec / 10 sec";
                            recordingTimerText.setText(msg);
                        }
                    });
                }
            } else {
                cancel();
            }
        }
    }

    /**
     * Runs every 100 ms on the Timer thread from onPlayClicked. It sends the player's position in
     * milliseconds to the preview seek bar or to the adapter, and cancels itself as soon as the
     * player stops playing or neither target is available.
     */
    private class PlaybackProgressTask extends TimerTask {

        PlaybackProgressTask() {
        }

        @Override
        public void run() {
            if(!isAdded()) {
                return;
            }

            try {
                if(playbackPlayer.isPlaying()) {
                    if(isPreviewPlaying && previewSeekBar != null) {
                        // The preview bar is only moved forward, so a value already ahead of the
                        // player's position is left where it is.
                        if(previewSeekBar.getProgress() < playbackPlayer.getCurrentPosition()) {
                            previewSeekBar.setProgress(playbackPlayer.getCurrentPosition());
                        }
                    } else if(messageAdapter != null && playbackPlayer != null) {
                        messageAdapter.onSeekUpdated(playbackPlayer.getCurrentPosition());
                    } else {
                        cancel();
                    }
                } else {
                    cancel();
                }
            } catch (IllegalStateException e) {
                if(CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
                cancel();
            }
        }
    }

    /**
     * Runs on a background thread that the confirm button starts. The dialog reference is carried
     * along so it can be dismissed only after a successful upload, while a failure leaves it open
     * for another try.
     */
    private class MessageSendTask implements Runnable {
        private ChatPremium message;
        private DialogInterface dialog;

        MessageSendTask(ChatPremium message, DialogInterface dialog) {
            this.message = message;
            this.dialog = dialog;
        }

        @Override
        public void run() {
            try {
                String msgType = message.data.getString("type");

                // A message that is not being uploaded yet gets sent (again).
                if(msgType.equals("text")) {
                    // A text message with no uploadStatus, or with "notUploading", is sent. Any
                    // other status skips the call, and the finally block then decides from
                    // whatever status is present.
                    if (message.data.has("uploadStatus")) {
                        if (message.data.getString("uploadStatus").equals("notUploading")) {
                            CAChatPremiumUploader.sendText(CAChatPremium.this, message);
                        }
                    } else {
                        CAChatPremiumUploader.sendText(CAChatPremium.this, message);
                    }
                } else if(msgType.equals("audio")) {
                    // An audio message needs a filePath. Without one no upload is attempted, the
                    // status is not "uploaded", and the network error toast is shown.
                    if (message.data.has("uploadStatus") &&  message.data.has("filePath")) {
                        if (message.data.getString("uploadStatus").equals("notUploading")) {
                            CAChatPremiumUploader.doUpload(CAChatPremium.this, message, message.data.getString("filePath"));
                        }
                    } else  {
                        if (message.data.has("filePath")) {
                            CAChatPremiumUploader.doUpload(CAChatPremium.this, message, message.data.getString("filePath"));
                        }
                    }
                }
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            } finally {
                // Success is read from message.data after the uploader call returns: only an
                // uploadStatus of "uploaded" leads to sendChatMessage. An absent status or any
                // other value shows the network error toast.
                if (message.data.has("uploadStatus") && "uploaded".equals(message.data.optString("uploadStatus"))) {
                    if (isAdded()) {
                        sendChatMessage(message, dialog);
                    }
                } else {
                    if (isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), R.string.network_error_1, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
                uploadProgressDialog.cancel();
            }
        }
    }

    /**
     * CHAT_AVAILABLE hides both availability overlays and cancels the posted notification with
     * that id. Any other action, which here means REPLY_AVAILABLE, interrupts a running fetch
     * thread and starts a new load so the reply appears.
     */
    private BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                if(ACTION_CHAT_AVAILABLE.equals(intent.getAction())) {
                    NotificationManager notM =
                            (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

                    notM.cancel(98234);
                    checkingLayout.setVisibility(View.GONE);
                    notAvailableLayout.setVisibility(View.GONE);
                } else {
                    if(fetchThread != null && fetchThread.isAlive() && !fetchThread.isInterrupted()) {
                        fetchThread.interrupt();
                        fetchThread = null;
                    }
                    fetchThread = new Thread(loadMessagesTask);
                    fetchThread.start();
                }
            } catch (Throwable e) {
                if(CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        }
    };

    /**
     * Ignores UPLOAD_FINISHED. For UPLOAD_STARTED it starts a reload only when no fetch thread is
     * recorded, so it never runs two loads at once through this path.
     */
    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!isAdded()) {
                return;
            }

            if(ACTION_UPLOAD_FINISHED.equals(intent.getAction())) {
                return;
            }

            if(fetchThread == null) {
                fetchThread = new Thread(loadMessagesTask);
                fetchThread.start();
            }
        }
    };

    /**
     * Saves the new checkbox state, then queues a SEND_NOTIFY_ME job on
     * CAChatPremiumMessageHandler. The queued intent carries no extra besides the action.
     */
    private CompoundButton.OnCheckedChangeListener notifyCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Preferences.put(getActivity(), "CHAT_PREMIUM_NOTIFY_AVAIL", isChecked);

            Intent i = new Intent();
            i.putExtra("ACTION", "SEND_NOTIFY_ME");
            CAChatPremiumMessageHandler.enqueueWork(getActivity(), i);
        }
    };

    /**
     * Runs on a worker thread and reads all stored messages through ChatPremium.get(null). On the
     * first load, when the list has no adapter yet, it shows the spinner, builds the adapter,
     * resets the unread counter and creates the playback player. Later loads reuse the adapter,
     * and the finally block always hides the spinner and clears fetchThread while attached.
     */
    private Runnable loadMessagesTask = new Runnable() {
        @Override
        public void run() {
            // After addHeaderView the list wraps its adapter in a HeaderViewListAdapter, so it is
            // unwrapped to find the CAChatPremiumAdapter itself.
            ListAdapter prevAdapter = messageList.getAdapter();
            if(prevAdapter instanceof HeaderViewListAdapter) {
                prevAdapter = ((HeaderViewListAdapter) prevAdapter).getWrappedAdapter();
            }
            if(prevAdapter == null) {
                if(!isAdded()) {
                    return;
                }
                // Only on the first load, show the loading circle.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressLayout.setVisibility(View.VISIBLE);
                        messageList.setVisibility(View.GONE);
                    }
                });
            }

            try {
                final ArrayList<ChatPremium> messages = ChatPremium.get(null);
                int numOfMessages = messages.size();

                // size() is never negative, so this runs on every load. A detached fragment ends
                // the load here, and the header count check on the UI thread keeps the list at a
                // single header.
                if(numOfMessages >= 0) {
                    if (isAdded()) {
                        // Add Header view!
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(!isAdded()) {
                                    return;
                                }
                                if (messageList.getHeaderViewsCount() == 0) {
                                    View v = LayoutInflater.from(getActivity()).inflate(R.layout.header_chat_premium, messageList, false);
                                    messageList.addHeaderView(v);
                                }
                            }
                        });
                    } else {
                        return;
                    }
                }

                if(prevAdapter == null || !(prevAdapter instanceof CAChatPremiumAdapter)) {
                    if (isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(!isAdded()) {
                                    return;
                                }
                                messageAdapter = new CAChatPremiumAdapter(getActivity(), messages, CAChatPremium.this, CAChatPremium.this);
                                messageList.setAdapter(messageAdapter);
                                // Scrolls the list toward the newest message, which sits at the
                                // end of the list.
                                messageList.setSelection(messages.size() - 1);

                                // Opening the list counts as reading it, so the stored unread
                                // count goes back to 0.
                                Preferences.put(getActivity(), "CHAT_PREMIUM_UNREAD_COUNT", 0);
                                if(!isAdded()) {
                                    return;
                                }
                                // Releases any previous player and creates a new one, so playback
                                // starts from an idle MediaPlayer each time a new adapter is
                                // built.
                                initPlaybackPlayer();
                            }
                        });
                    } else {
                        return;
                    }
                } else {
                    messageAdapter = (CAChatPremiumAdapter) prevAdapter;
                    // Only a change in the number of messages pushes the new list to the adapter.
                    // A reload that finds the same count leaves the adapter as it is.
                    if(messageAdapter.getCount() != messages.size()) {
                        if(isAdded()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(!isAdded()) {
                                        return;
                                    }
                                    messageAdapter.onListUpdated(messages);
                                    messageList.setSelection(messages.size() - 1);
                                }
                            });
                        } else {
                            return;
                        }
                    }
                }
            } catch (JSONException e) {
                Log.e("CA_MEDIA", CAUtility.exceptionMessage(e));
            } finally {
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(!isAdded()) {
                                return;
                            }
                            progressLayout.setVisibility(View.GONE);
                            messageList.setVisibility(View.VISIBLE);
                        }
                    });
                    // Cleared from the worker thread so that onResume and uploadReceiver can start
                    // the next load. A detached fragment returns before this line, so fetchThread
                    // keeps its old value.
                    fetchThread = null;
                } else {
                    return;
                }
            }
        }
    };


    public CAChatPremium() {
        // Required empty public constructor
    }

    /**
     * Prices are read from a JSON object in preferences whose values are strings, with "{}" as the
     * default, so a missing object gives 500 and 2000. For example, {"premiumAudioPrice":"1500"}
     * sets PRICE_AUDIO to 1500 and resets PRICE_TEXT to 500. The recorder is then created once for
     * this attachment and released in onDetach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            String priceJson = Preferences.get(context, "PREMIUM_HELPLINE_PRICING_DATA", "{}");
            JSONObject jsonObject = new JSONObject(priceJson);
            if(jsonObject.has("premiumAudioPrice")) {
                PRICE_AUDIO = Integer.valueOf(jsonObject.getString("premiumAudioPrice"));
            } else {
                PRICE_AUDIO = 2000;
            }
            if(jsonObject.has("premiumTextPrice")) {
                PRICE_TEXT = Integer.valueOf(jsonObject.getString("premiumTextPrice"));
            } else {
                PRICE_TEXT = 500;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initRecorder();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The screen metrics are kept for the swipe-to-cancel threshold of one third of the width
        // and for converting 5 dp to pixels when the button is put back.
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        View view = inflater.inflate(R.layout.fragment_chat_premium, container, false);

        charCountText = (TextView) view.findViewById(R.id.allowed_chars_length);

        messageEditText = (CAEditText) view.findViewById(R.id.eTextMessageSend);
        // Depends on onAttach having already loaded both prices, since they are formatted into the
        // hint here.
        messageEditText.setHint(String.format(Locale.US, getString(R.string.hint_chat_premium), PRICE_TEXT, PRICE_AUDIO));
        textMessageLayout = view.findViewById(R.id.text_message_layout);
        messageList = (ListView) view.findViewById(R.id.lViewMessage);
        progressLayout = view.findViewById(R.id.progress_layout);
        checkingLayout = view.findViewById(R.id.checking_availability_layout);
        notAvailableLayout = view.findViewById(R.id.not_availabile_layout);
        notifyCheckBox = (CheckBox) view.findViewById(R.id.chat_premium_notify);
        // The listener is attached before the saved value is restored, so restoring true on an
        // unchecked box fires it, saves the value again and queues another notify request.
        notifyCheckBox.setOnCheckedChangeListener(notifyCheckListener);
        boolean isChecked = Preferences.get(getActivity(), "CHAT_PREMIUM_NOTIFY_AVAIL", false);
        notifyCheckBox.setChecked(isChecked);
        recordingLayout = view.findViewById(R.id.recording_layout);
        recordingContainer = view.findViewById(R.id.recording_layout_container);
        recordingTimerText = (TextView) view.findViewById(R.id.recording_timer_text);
        waveView = view.findViewById(R.id.wave);
        micRedView = view.findViewById(R.id.mic_red);
        micIcon = (ImageView) view.findViewById(R.id.image);
        sendButton = (RelativeLayout) view.findViewById(R.id.bTextMessageSend);

        // Tapping sends the typed text; recording is handled by the touch listener below.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("ChatPremium", "mIsTexting: "+isTexting);
                // Whitespace-only input is cleared instead of being confirmed, which also switches
                // the icon back to the mic through the text watcher.
                if (isTexting) {
                    if (messageEditText.getText().toString().trim().length() > 0)
                        showSendConfirmation(true);
                    else
                        messageEditText.setText("");
                }
            }
        });

        sendButton.setClickable(true);

        // While texting it returns false so that the click listener handles the tap. Otherwise it
        // consumes every event and drives recording with down, move, up and cancel.
        sendButton.setOnTouchListener(new View.OnTouchListener() {
            float startX = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isTexting)
                    return false;
                // The gesture was taken away, so the recording is discarded by nulling the file
                // before ending.
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    sendButton.getParent().requestDisallowInterceptTouchEvent(false);

                    recordedFile = null;
                    Log.i("CA_MEDIA", "536");
                    animateRecordingEnd();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // When the limit was not reached and either no recording is running or no full
                    // second was counted, the clip is discarded and the error sound plays. For
                    // example, a release after 600 ms leaves recordedMillis at 0. If the limit was
                    // already reached, animateRecordingEnd has run and returns at once here.
                    sendButton.getParent().requestDisallowInterceptTouchEvent(false);
                    if(((CAChatWithSupport)getActivity()).checkForPermissions()) {
                        if(!recordingLimitReached && (!isRecording || recordedMillis <= 0)) {
                            recordedFile = null;
                            Log.i("CA_MEDIA", "546");
                            try {
                                // A player that is still playing is stopped and started again;
                                // otherwise a new player is created from the raw resource. Any
                                // failure is swallowed so the recording still ends.
                                if(errorSoundPlayer != null && errorSoundPlayer.isPlaying()) {
                                    errorSoundPlayer.stop();
                                } else {
                                    errorSoundPlayer = MediaPlayer.create(getActivity(), R.raw.voice_note_error);
                                }
                                errorSoundPlayer.start();
                            } catch (Throwable e) {
                                if(CAUtility.isDebugModeOn) {
                                    CAUtility.printStackTrace(e);
                                }
                            }
                        }
                        animateRecordingEnd();
                    }

                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Stops the parent views from taking the gesture, so move and up events keep
                    // reaching this button while recording.
                    sendButton.getParent().requestDisallowInterceptTouchEvent(true);
                    startX = event.getRawX();
                    if(((CAChatWithSupport)getActivity()).checkForPermissions()) {
                        isRecordingCanceled = false;
                        recordingLimitReached = false;
                        beginRecording();
                    }
                } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
                    if(isRecordingCanceled) {
                        return true;
                    }

                    float currentX = event.getRawX();
                    // dragX grows as the finger moves left. With a width of 1080 px the threshold
                    // is 1080 / 3 = 360 px: a drag of 400 px cancels the recording, while a drag
                    // of 100 px sets the button's right margin to 100 so it follows the finger.
                    float dragX = startX - currentX;

                    if(dragX >= displayMetrics.widthPixels / 3) {
                        recordedFile = null;
                        Log.i("CA_MEDIA", "577");
                        animateRecordingEnd();
                    } else {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sendButton.getLayoutParams();
                        params.rightMargin = (int) (dragX);
                        sendButton.requestLayout();
                    }
                }
                return true;
            }
        });

        // The counter is the current length over 140, so 25 characters show "25/140". An empty
        // field resets isTexting and the mic icon, which hands the button back to recording.
        messageEditText.addTextChangedListener(new CATextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                charCountText.setText(cs.length() + "/140");
                if (cs.length() > 0) {
                    if (!typingEnabled)
                        isTexting = true;
                    micIcon.setImageResource(R.drawable.send_icon);
                } else {
                    isTexting = false;
                    micIcon.setImageResource(R.drawable.ic_mic_white_24dp);
                }
            }
        });

        // Runs off the main thread. When updateUnReadCount returns a positive count for this user
        // and category, it sends a local broadcast asking the helpline list to refresh.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(!isAdded()) {
                        return;
                    }
                    int count = HelplineCategory.updateUnReadCount(Preferences.get(getActivity(), "USER_EMAIL", "unknown"), categoryName);

                    if(count > 0) {
                        if(!isAdded()) {
                            return;
                        }
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.helpline.list.refresh"));
                    }
                } catch(Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
        return view;
    }

    @Override
    public void resetCopiedText() {

    }

    /**
     * Called when the mic grow animation ends. reset() returns the recorder to its initial state
     * so it can be configured again after an earlier stop. Any message playback is stopped first
     * and the adapter is told it completed, so its play controls reset.
     */
    private void startRecorderPreparation() throws IllegalStateException {
        recorder.reset();

        if(playbackPlayer != null && playbackPlayer.isPlaying()) {
            playbackPlayer.stop();
            playbackPlayer.reset();
            messageAdapter.onCompletion(playbackPlayer);
        }

        // set recording settings
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // MediaRecorder requires this order: source, then output format, then encoder, then output
        // file, then prepare and start. Changing the order throws IllegalStateException.
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        // make sure the directory we plan to store the recording in exists
        recordedFile = new File(getActivity().getFilesDir(), "/Premium Chat/Recordings/" + System.currentTimeMillis() + ".mp3");
        // Each recording gets its own file named by the current time in milliseconds, inside the
        // app's private files directory.
        recordedFile.getParentFile().mkdirs();

        if (!recordedFile.exists()) {
            try {
                recordedFile.createNewFile();
            } catch (Throwable e) {
                throw new RuntimeException(e);
            }
        }

        recorder.setOutputFile(recordedFile.getAbsolutePath());

        // 10000 ms matches the "10 sec" label; when the limit is reached recorderInfoListener ends
        // the recording.
        recorder.setMaxDuration(10000);

        try {
            recorder.prepare();
            recorder.start();
            // isRecording is set only after start() succeeds. If prepare or start throws, the
            // error is logged, no timer or animation starts and isRecording stays false.
            isRecording = true;

            if(recordingTimer != null) {
                recordingTimer.cancel();
                recordingTimer = null;
            }

            recordingTimer = new Timer();
            recordedMillis = 0;
            recordingTimerText.setText("0 sec / 10 sec");
            recordingTimer.schedule(new RecordingTimerTask(), 1000, 1000);
            // The wave slides from the parent's right edge into place and the red mic fades in,
            // both repeating until animateRecordingEnd clears them.
            TranslateAnimation anim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 1, TranslateAnimation.RELATIVE_TO_PARENT, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
            anim.setDuration(1500);
            anim.setStartTime(1000);
            anim.setStartOffset(300);
            anim.setRepeatCount(Animation.INFINITE);
            waveView.startAnimation(anim);

            AlphaAnimation anim2 = new AlphaAnimation(0, 1);
            anim2.setDuration(500);
            anim2.setFillAfter(true);
            anim2.setStartOffset(500);
            anim2.setStartTime(1000);
            anim2.setRepeatCount(Animation.INFINITE);
            micRedView.startAnimation(anim2);
        } catch (Throwable e) {
            Log.e(
                    "CA_MEDIA",
                    CAUtility.exceptionMessage(e));
        }
    }

    /**
     * Runs at most once per gesture because of the isRecordingCanceled guard. It stops the timer
     * and the recorder, where stopRecording opens the confirmation dialog if a non-empty file is
     * still set, then vibrates and plays the reverse of beginRecording's animations to bring back
     * the text input.
     */
    private void animateRecordingEnd() {
        if(isRecordingCanceled) {
            return;
        }

        isRecordingCanceled = true;
        if(messageAdapter != null) {
            messageAdapter.onRecordingFinished();
        }

        if(recordingTimer != null) {
            recordingTimer.cancel();
            recordingTimer = null;
        }

        recordedMillis = 0;
        recordingTimerText.setText("0 sec / 10 sec");
        // Callers that discard a clip null recordedFile before calling this method, which is how
        // stopRecording knows not to offer it for sending.
        stopRecording();
        micRedView.clearAnimation();
        waveView.clearAnimation();
        sendButton.clearAnimation();
        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100);

        AlphaAnimation animation1 = new AlphaAnimation(0 , 1);
        animation1.setDuration(200);
        animation1.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                charCountText.setVisibility(View.VISIBLE);
            }
        });

        ScaleAnimation textSendShowAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, .5f);
        textSendShowAnimation.setDuration(100);
        textSendShowAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                textMessageLayout.setVisibility(View.VISIBLE);
            }
        });

        TranslateAnimation recordingAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        recordingAnimation.setDuration(200);
        recordingAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                recordingContainer.setVisibility(View.GONE);
                recordingLayout.setVisibility(View.GONE);
            }
        });

        ScaleAnimation micBigToSmallAnimation = new ScaleAnimation(2f, 1f, 2f, 1f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, 0);
        micBigToSmallAnimation.setDuration(200);
        micBigToSmallAnimation.setFillAfter(true);
        micBigToSmallAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                textMessageLayout.setVisibility(View.VISIBLE);
            }
        });

        // The button slides back from its dragged margin and then the margin is fixed at 5 dp. For
        // example, at density 3 and a dragged right margin of 100 px, it moves 100 - 15 = 85 px,
        // and then both the right and top margins are set to 15 px.
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sendButton.getLayoutParams();
        final int toRightMargin = (int)(5 * displayMetrics.density);
        TranslateAnimation micFromRightCornerAnimation = new TranslateAnimation(0, params.rightMargin - displayMetrics.density * 5, 0, 0);
        micFromRightCornerAnimation.setFillAfter(true);
        micFromRightCornerAnimation.setDuration(200);
        micFromRightCornerAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sendButton.getLayoutParams();
                params.rightMargin = toRightMargin;
                params.topMargin = toRightMargin;
                sendButton.requestLayout();
                sendButton.clearAnimation();
            }
        });

        // Passing true shares the set's OvershootInterpolator with both the shrink and the slide,
        // so they overshoot together.
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new OvershootInterpolator());
        set.addAnimation(micBigToSmallAnimation);
        set.addAnimation(micFromRightCornerAnimation);
        charCountText.startAnimation(animation1);
        textMessageLayout.startAnimation(textSendShowAnimation);
        recordingContainer.startAnimation(recordingAnimation);
        sendButton.startAnimation(set);
    }

    /**
     * Releases the previous player before replacing it, so its native resources are not held
     * twice.
     */
    private void initPlaybackPlayer() {
        if(playbackPlayer != null) {
            playbackPlayer.release();
        }
        playbackPlayer = new MediaPlayer();
    }

    /**
     * The listeners are attached once here. If construction throws, recorder stays null, and
     * releaseRecorder checks for that.
     */
    private void initRecorder() {
        try {
            recorder = new MediaRecorder();
            recorder.setOnInfoListener(recorderInfoListener);
            recorder.setOnErrorListener(recorderErrorListener);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dismisses any open confirmation so only one exists, then builds a dialog themed for the API
     * level that shows the price for the message type. For audio it adds a preview whose seek bar
     * spans the clip's duration and whose button toggles playback through onPlayClicked and
     * onStopClicked on the shared player. A preview IOException clears the preview state and
     * dismisses the dialog.
     */
    @SuppressLint({"InlinedApi", "InflateParams"})
    public void showSendConfirmation(boolean isText) {
        int price = isText ? PRICE_TEXT : PRICE_AUDIO;

        if (confirmDialog != null) {
            Log.d("TeachersProfile", "Chat 30");
            confirmDialog.dismiss();
            confirmDialog = null;
        }

        AlertDialog.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_MinWidth);
        } else {
            Context mContext = new ContextThemeWrapper(getActivity(),
                    android.R.style.Theme_Holo_Light_Dialog_MinWidth);
            builder = new AlertDialog.Builder(mContext);
        }

        builder.setTitle("Confirm?");
        builder.setCancelable(false);

        View dv = LayoutInflater.from(getActivity()).inflate(R.layout.alert_chat_premium_confirm, null, false);
        TextView coinTxt = (TextView) dv.findViewById(R.id.price);
        coinTxt.setText(String.format(Locale.US, getString(R.string.chat_premium_price), price + " coins"));

        TextView timeTxt = (TextView) dv.findViewById(R.id.time);
        // The non-breaking space is rendered by Html.fromHtml, so "1 Hour" stays on one line.
        timeTxt.setText(Html.fromHtml(String.format(Locale.US, getString(R.string.chat_premium_time), "1&nbsp;Hour")));

        if (isText) {
            dv.findViewById(R.id.media_layout).setVisibility(View.GONE);
        } else {
            previewSeekBar = (SeekBar) dv.findViewById(R.id.seekBar);
            playPreviewIcon = (ImageView) dv.findViewById(R.id.play);

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(getActivity(), Uri.parse(recordedFile.getAbsolutePath()));
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            // The duration metadata is in milliseconds, for example "4200", which becomes a seek
            // bar maximum of 4200 in the same units as getCurrentPosition.
            int duration = Integer.parseInt(time);
            previewSeekBar.setMax(duration);

            dv.findViewById(R.id.playButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if(isPreviewPlaying) {
                            isPreviewPlaying = false;
                            playPreviewIcon.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                            previewSeekBar.setProgress(0);

                            onStopClicked();
                        } else {
                            isPreviewPlaying = true;
                            playPreviewIcon.setImageResource(R.drawable.ic_stop_white_24dp);
                            previewSeekBar.setProgress(0);
                            onPlayClicked(recordedFile.getAbsoluteFile());
                        }
                    } catch (IOException e) {
                        if(CAUtility.isDebugModeOn) {
                            CAUtility.printStackTrace(e);
                        }
                        isPreviewPlaying = false;
                        previewSeekBar = null;
                        playPreviewIcon = null;
                        if(confirmDialog != null) {
                            confirmDialog.dismiss();
                            Log.d("TeachersProfile", "Chat 31");
                        }
                        confirmDialog = null;
                    }
                }
            });
        }

        builder.setView(dv);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the preview references that PlaybackProgressTask and sendChatMessage
                // check.
                isPreviewPlaying = false;
                confirmDialog = null;

                previewSeekBar = null;
                playPreviewIcon = null;
                dialog.dismiss();
            }
        });

        // The real click handling is set on the button after show(), so the dialog stays open on failures.
        builder.setPositiveButton(R.string.question_layout_send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        confirmDialog = builder.create();
        Log.d("TeachersProfile", "Chat 32");
        confirmDialog.show();

        InputMethodManager imm = (InputMethodManager) getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
        Log.d("TeachersProfile", "Chat 33");

        // getButton returns the button only after show(), so this override has to follow
        // confirmDialog.show().
        Button positive = confirmDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each branch checks the user's coin balance before uploading. For example, 300
                // coins against a text price of 500 shows the insufficient-coins toast and leaves
                // the dialog open. Otherwise any old progress dialog is replaced, a new one is
                // shown if the activity is alive, and MessageSendTask runs with the dialog so it
                // can dismiss it on success.
                int progressDialogTheme;
                try {
                    if (isText) {
                        JSONObject data = new JSONObject();
                        data.put("type", "text");
                        data.put("text", messageEditText.getText().toString().trim());

                        ChatPremium message = new ChatPremium(System.currentTimeMillis(), 0, data, System.currentTimeMillis());

                        DatabaseInterface databaseInterface = new DatabaseInterface(getActivity());
                        int userCoins = databaseInterface.getUserEarning(UserEarning.getUserId(getActivity()));
                        if(userCoins < PRICE_TEXT) {
                            Toast.makeText(getActivity(), String.format(Locale.US, getString(R.string.chat_premium_insufficient_coins), userCoins, PRICE_TEXT), Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (uploadProgressDialog != null) {
                            uploadProgressDialog.cancel();
                            uploadProgressDialog = null;
                        }
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            progressDialogTheme = android.R.style.Theme_Holo_Light_Dialog_MinWidth;
                        } else {
                            progressDialogTheme = android.R.style.Theme_Material_Light_Dialog_MinWidth;
                        }
                        uploadProgressDialog = new ProgressDialog(getActivity(), progressDialogTheme);
                        uploadProgressDialog.setMessage(getString(R.string.chat_premium_uploading_msg));
                        uploadProgressDialog.setIndeterminate(true);
                        uploadProgressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.progress_bar_circle_green));
                        uploadProgressDialog.setCancelable(false);
                        if (isAdded() && !CAUtility.isActivityDestroyed(getActivity())) {
                            uploadProgressDialog.show();
                        }
                        new Thread(new MessageSendTask(message, confirmDialog)).start();
                        return;
                    }

                    // The audio branch needs an existing non-empty file; otherwise the click does
                    // nothing and the dialog stays open.
                    if (recordedFile != null) {
                        if (recordedFile.exists() && recordedFile.length() > 0) {
                            JSONObject data = new JSONObject();
                            data.put("type", "audio");
                            data.put("filePath", recordedFile.getAbsolutePath());
                            data.put("fileSize", recordedFile.length());
                            ChatPremium message = new ChatPremium(System.currentTimeMillis(), 0, data, System.currentTimeMillis());
                            DatabaseInterface databaseInterface = new DatabaseInterface(getActivity());
                            int userCoins = databaseInterface.getUserEarning(UserEarning.getUserId(getActivity()));
                            if(userCoins < PRICE_AUDIO) {
                                Toast.makeText(getActivity(), String.format(Locale.US, getString(R.string.chat_premium_insufficient_coins), userCoins, PRICE_AUDIO), Toast.LENGTH_LONG).show();
                                return;
                            }
                            if (uploadProgressDialog != null) {
                                uploadProgressDialog.cancel();
                                uploadProgressDialog = null;
                            }
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                progressDialogTheme = android.R.style.Theme_Holo_Light_Dialog_MinWidth;
                            } else {
                                progressDialogTheme = android.R.style.Theme_Material_Light_Dialog_MinWidth;
                            }
                            uploadProgressDialog = new ProgressDialog(getActivity(), progressDialogTheme);
                            uploadProgressDialog.setMessage(getString(R.string.chat_premium_uploading_msg));
                            uploadProgressDialog.setIndeterminate(true);
                            uploadProgressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.progress_bar_circle_green));
                            uploadProgressDialog.setCancelable(false);
                            if (isAdded() && !CAUtility.isActivityDestroyed(getActivity())) {
                                uploadProgressDialog.show();
                            }
                            new Thread(new MessageSendTask(message, confirmDialog)).start();
                        }
                    }
                } catch (JSONException e) {
                    Log.e("CA_MEDIA", CAUtility.exceptionMessage(e));
                }
            }
        });
    }

    /* Stores the sent message, charges the coins and updates the helpline category */
    private void sendChatMessage(ChatPremium message, DialogInterface dialog) {
        dialog.dismiss();

        ChatPremium.add(null, message);

        recordedFile = null;
        Log.i("CA_MEDIA", "1170");
        try {
            if(isPreviewPlaying) {
                isPreviewPlaying = false;
                playPreviewIcon.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                previewSeekBar.setProgress(0);

                confirmDialog = null;

                previewSeekBar = null;
                playPreviewIcon = null;

                onStopClicked();
            }
        } catch (Throwable e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            isPreviewPlaying = false;
            confirmDialog = null;

            previewSeekBar = null;
            playPreviewIcon = null;
        }

        // The type defaults to text, so a message without a type is charged PRICE_TEXT. With the
        // default prices an audio message records -2000 and a text message -500, tagged with the
        // message id.
        int price = "audio".equals(message.data.optString("type", "text")) ? PRICE_AUDIO : PRICE_TEXT;

        final DatabaseInterface databaseInterface = new DatabaseInterface(getActivity());
        final String userId = UserEarning.getUserId(getActivity());
        databaseInterface.updateUserCoins(userId, UserEarning.EarnedVia.CHAT_PREMIUM_ASK, String.valueOf(message.id), -price);
        if(isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    messageEditText.setText("");
                    // The balance is read again after the deduction, so the toast shows what
                    // remains.
                    final int coinCount = databaseInterface.getUserEarning(userId);
                    Toast.makeText(getActivity(), String.format(Locale.US, getString(R.string.chat_premium_msg_sent), coinCount), Toast.LENGTH_LONG).show();
                }
            });
        }

        // Starts a reload so the new message appears; this assignment overwrites any fetch thread
        // that is already running.
        fetchThread = new Thread(loadMessagesTask);
        fetchThread.start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(!isAdded()) {
                        return;
                    }
                    // Audio messages have no text, so when the text fails CAUtility.isValidString
                    // their category description falls back to a fixed phrase.
                    String title = message.data.optString("text");
                    if("audio".equals(message.data.optString("type", "text")) && !CAUtility.isValidString(title)) {
                        title = "Audio question sent";
                    }
                    String userId = Preferences.get(getActivity(), "USER_EMAIL", "unknown");
                    HelplineCategory category = HelplineCategory.getCategory(categoryName, userId);
                    if(category != null) {
                        category.categoryName = categoryName;
                        category.unreadCount = 0;
                        category.userId = userId;
                        category.categoryTitle = "Superfast helpline";
                        // An existing category gets a new description only when its stored
                        // messageId equals this message's id; otherwise the earlier description
                        // stays.
                        if(category.messageId != null && category.messageId.equalsIgnoreCase((""+message.id))) {
                            category.categoryDescription = title;
                        }
                        HelplineCategory.updateMessageCategory(category);
                    } else {
                        category = new HelplineCategory();
                        category.unreadCount = 0;
                        category.categoryName = categoryName;
                        category.userId = userId;
                        category.categoryTitle = "Superfast helpline";
                        category.categoryDescription = title;
                        category.messageId = ""+message.id;
                        category.time = ""+System.currentTimeMillis();

                        HelplineCategory.storeMessageCategory(category);
                    }

                    if(!isAdded()) {
                        return;
                    }
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.helpline.list.refresh"));
                } catch(Exception e) {
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Does nothing if the gesture was already ended. Otherwise it plays the start sound, vibrates,
     * hides the text controls and grows the mic to twice its size. The recorder itself starts only
     * when that grow animation ends, so a very short press may end before recording begins and is
     * then treated as too short on release.
     */
    private void beginRecording() {
        if(isRecordingCanceled) {
            return;
        }

        if(messageAdapter != null) {
            messageAdapter.onRecordingStarted();
        }

        try {
            if(startSoundPlayer != null && startSoundPlayer.isPlaying()) {
                startSoundPlayer.stop();
            } else {
                startSoundPlayer = MediaPlayer.create(getActivity(), R.raw.voice_note_start);
            }
            startSoundPlayer.start();
        } catch (Throwable e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }

        Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100);
        sendButton.clearAnimation();
        recordingLayout.setVisibility(View.VISIBLE);
        // The container stays hidden until its slide-in animation starts, so it does not appear
        // before it moves.
        recordingContainer.setVisibility(View.GONE);
        AlphaAnimation animation1 = new AlphaAnimation(1 , 0);
        animation1.setDuration(200);
        animation1.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                charCountText.setVisibility(View.GONE);
            }
        });

        ScaleAnimation textSendHideAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, .5f);
        textSendHideAnimation.setDuration(100);
        textSendHideAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                textMessageLayout.setVisibility(View.GONE);
            }
        });
        TranslateAnimation recordingAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        recordingAnimation.setDuration(200);
        recordingAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                super.onAnimationStart(animation);
                recordingContainer.setVisibility(View.VISIBLE);
            }
        });

        ScaleAnimation animation = new ScaleAnimation(1f, 2f, 1f, 2f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, 0);
        animation.setInterpolator(new OvershootInterpolator(1f));
        animation.setDuration(200);
        animation.setFillAfter(true);
        animation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    startRecorderPreparation();
                } catch (IllegalStateException e) {
                    if(CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    }
                    // If the recorder could not be prepared, stopping it resets isRecording and
                    // the mic icon even if stop itself fails.
                    stopRecording();
                }
            }
        });

        charCountText.startAnimation(animation1);
        textMessageLayout.startAnimation(textSendHideAnimation);
        recordingContainer.startAnimation(recordingAnimation);
        sendButton.startAnimation(animation);
    }

    /**
     * isRecording is cleared before stop() so a failure still leaves the flag correct.
     * MediaRecorder.stop() throws when no valid audio was captured or recording never started, and
     * the dialog call after it is then skipped.
     */
    private void stopRecording() {
        try {
            isRecording = false;
            micIcon.setImageResource(R.drawable.ic_mic_white_24dp);
            recorder.stop();

            if(recordedFile != null && recordedFile.exists() && recordedFile.length() > 0) {
                showSendConfirmation(false);
            }
        } catch (Throwable e) {
            Log.e(
                    "CA_MEDIA",
                    CAUtility.exceptionMessage(e));
        }
    }

    /**
     * Copies the audio behind the returned Uri into a new .amr file in 4 KB chunks, stores it as
     * an audio message and queues CAChatPremiumUploader work. A reload then shows the stored
     * message; any failure, including a missing Uri, is logged and nothing is stored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle extras = data.getExtras();
        for(String key: extras.keySet()) {
            Log.i("CA_MEDIA", key + ": " + extras.get(key));
        }
        Uri resultUri = data.getData();

        ContentResolver cr = getActivity().getContentResolver();

        InputStream inputStream;

        try {
            inputStream = cr.openInputStream(resultUri);

            Log.i("CA_MEDIA", "speech available");
            recordedFile = new File(getActivity().getFilesDir(), "/Premium Chat/Recordings/" + System.currentTimeMillis() + ".amr");
            recordedFile.getParentFile().mkdirs();

            if (!recordedFile.exists()) {
                try {
                    recordedFile.createNewFile();
                } catch (Throwable e) {
                    throw new RuntimeException(e);
                }
            }

            final OutputStream output = new FileOutputStream(recordedFile);
            final byte[] buffer = new byte[4 * 1024];

            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            output.flush();
            output.close();
            inputStream.close();

            JSONObject messageInfo = new JSONObject();
            messageInfo.put("type", "audio");
            messageInfo.put("filePath", recordedFile.getAbsolutePath());
            messageInfo.put("fileSize", recordedFile.length());

            ChatPremium.add(null, new ChatPremium(System.currentTimeMillis(), 0, messageInfo, System.currentTimeMillis()));

            Intent i = new Intent();
            CAChatPremiumUploader.enqueueWork(getActivity(), i);

            fetchThread = new Thread(loadMessagesTask);
            fetchThread.start();
        } catch (Throwable e) {
            Log.e("CA_MEDIA", CAUtility.exceptionMessage(e));
        }
    }

    /**
     * Releases the sound players, discards any recording in progress, releases the recorder and
     * cancels both timers. Everything runs inside one try so super.onDetach() is still reached.
     */
    @Override
    public void onDetach() {
        try {
            if(errorSoundPlayer != null) {
                if(errorSoundPlayer.isPlaying()) {
                    errorSoundPlayer.stop();
                }
                errorSoundPlayer.release();
            }

            if(startSoundPlayer != null) {
                if(startSoundPlayer.isPlaying()) {
                    startSoundPlayer.stop();
                }
                startSoundPlayer.release();
            }

            if(playbackPlayer != null) {
                if(playbackPlayer.isPlaying()) {
                    playbackPlayer.stop();
                }
                playbackPlayer.reset();
                playbackPlayer.release();
            }

            // Must come before releaseRecorder, because ending the recording calls
            // recorder.stop(), which would fail on a released recorder.
            if(isRecording) {
                recordedFile = null;
                Log.i("CA_MEDIA", "741");
                animateRecordingEnd();
            }

            releaseRecorder();

            if(playbackTimer != null) {
                playbackTimer.cancel();
                playbackTimer = null;
            }

            if(recordingTimer != null) {
                recordingTimer.cancel();
                recordingTimer = null;
            }
        } catch (Throwable e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        super.onDetach();
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
        }
    }

    /**
     * Type 0 is stored as feedback true and any other value as false. The message is saved and the
     * list redrawn, and then a SEND_FEEDBACK job carrying the message is queued.
     */
    @Override
    public void onFeedbackSubmitted(ChatPremium message, int type) {
        try {
            message.data.put("feedback", type == 0 ? true : false);
            ChatPremium.update(null, message);
            messageAdapter.notifyDataSetChanged();

            Intent i = new Intent();
            i.putExtra("ACTION", "SEND_FEEDBACK");
            i.putExtra("CHAT_PREMIUM", message);
            CAChatPremiumMessageHandler.enqueueWork(getActivity(), i);
        } catch (Throwable e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Pairs with onVisible, which starts a new check thread each time the fragment becomes
     * visible.
     */
    @Override
    public void onInvisible() {
        availabilityThread.interrupt();
    }

    /**
     * Unregisters both receivers that onResume registered, so no broadcast reaches a paused
     * screen. It also stops sounds and playback and discards any recording in progress.
     */
    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(getActivity());
        instance.unregisterReceiver(chatReceiver);
        instance.unregisterReceiver(uploadReceiver);
        availabilityThread.interrupt();

        try {
            if(errorSoundPlayer != null && errorSoundPlayer.isPlaying()) {
                errorSoundPlayer.stop();
            }

            if(startSoundPlayer != null && startSoundPlayer.isPlaying()) {
                startSoundPlayer.stop();
            }

            if(playbackPlayer != null && playbackPlayer.isPlaying()) {
                playbackPlayer.stop();
                playbackPlayer.reset();
            }

            if(isRecording) {
                recordedFile = null;
                Log.i("CA_MEDIA", "695");
                animateRecordingEnd();
            }
        } catch (Throwable e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * A playing player is stopped and reset first, because setDataSource needs the idle state that
     * reset and the completion listener both leave. prepare() runs synchronously, the progress
     * timer ticks every 100 ms from 100 ms on, and an IOException is passed to the caller.
     */
    @Override
    public void onPlayClicked(File file) throws IOException {
        if(playbackPlayer != null && playbackPlayer.isPlaying()) {
            playbackPlayer.stop();
            playbackPlayer.reset();
        }

        playbackPlayer.setDataSource(file.getAbsolutePath());
        playbackPlayer.prepare();
        playbackPlayer.setOnCompletionListener(playbackCompletionListener);
        if(playbackTimer != null) {
            playbackTimer.cancel();
            playbackTimer = null;
        }

        playbackTimer = new Timer();
        playbackTimer.schedule(new PlaybackProgressTask(), 100, 100);

        playbackPlayer.start();
    }

    @Override
    public void onPlaybackSeeked(int progress, boolean fromUser) {
        // The progress value is in milliseconds and is applied only while a clip with a known
        // duration is playing.
        if(playbackPlayer != null && playbackPlayer.isPlaying() && playbackPlayer.getDuration() > 0) {
            playbackPlayer.seekTo(progress);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each action is registered with its own filter. The unregisterReceiver calls in onPause
        // then remove all filters for each receiver.
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter(ACTION_REPLY_AVAILABLE);

        instance.registerReceiver(chatReceiver, filter);

        filter = new IntentFilter(ACTION_CHAT_AVAILABLE);

        instance.registerReceiver(chatReceiver, filter);

        filter = new IntentFilter(ACTION_UPLOAD_STARTED);

        instance.registerReceiver(uploadReceiver, filter);

        filter = new IntentFilter(ACTION_UPLOAD_FINISHED);

        instance.registerReceiver(uploadReceiver, filter);

        // A load starts only if none is recorded as running, and an availability check starts on
        // every resume with the checking overlay shown first.
        if(fetchThread == null) {
            fetchThread = new Thread(loadMessagesTask);
            fetchThread.start();
        }
        checkingLayout.setVisibility(View.VISIBLE);
        notAvailableLayout.setVisibility(View.GONE);
        availabilityThread = new Thread(availabilityChecker);
        availabilityThread.start();
    }

    /**
     * stop() does not fire the completion listener, so callers reset the preview or list controls
     * themselves.
     */
    @Override
    public void onStopClicked() {
        if(playbackPlayer != null && playbackPlayer.isPlaying()) {
            playbackPlayer.stop();
            playbackPlayer.reset();
        }
    }

    @Override
    public void onVisible() {
        checkingLayout.setVisibility(View.VISIBLE);
        notAvailableLayout.setVisibility(View.GONE);
        availabilityThread = new Thread(availabilityChecker);
        availabilityThread.start();
    }

    /**
     * Runs on its own thread and makes a blocking "isChatSupportAvailable" call with the user's
     * source language. Any failure, whether from the network, the JSON or a missing "availability"
     * key, leaves the value false, so the not-available overlay is shown. isAdded is checked again
     * before each use of the activity.
     */
    private Runnable availabilityChecker = new Runnable() {
        @Override
        public void run() {
            if(!isAdded()) {
                return;
            }

            ArrayList<CAServerParameter> queryParams = new ArrayList<>();
            queryParams.add(new CAServerParameter("server_status", "true"));
            queryParams.add(new CAServerParameter("language", Defaults.getInstance(getActivity()).fromLanguage));

            boolean isAvailble = false;
            try {
                if(!isAdded()) {
                    return;
                }
                String response = CAServerInterface.callPremiumActionSync(getActivity(), "isChatSupportAvailable", queryParams);
                if(!isAdded()) {
                    return;
                }
                JSONObject responseJSON = new JSONObject(response);

                isAvailble = responseJSON.getBoolean("availability");
            } catch (Throwable e) {
                if(CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }

            if(!isAdded()) {
                return;
            }
            if(isAvailble) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkingLayout.setVisibility(View.GONE);
                        notAvailableLayout.setVisibility(View.GONE);
                    }
                });
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkingLayout.setVisibility(View.GONE);
                        notAvailableLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    };
}
