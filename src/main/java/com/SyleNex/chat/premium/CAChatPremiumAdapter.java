/*
 * A ListView adapter that draws each ChatPremium item as a sent text bubble, a received text
 * bubble with yes/no feedback buttons, or an audio row with upload and playback controls. The
 * audio play button reads the item's "uploadStatus": it starts an upload, cancels one, or starts
 * and stops playback through MediaPlaybackEventListener. Playback state lives in playingPosition
 * and playingHolder, and getAudioView re-syncs both on every bind. The host has to feed in player
 * completion, progress through onSeekUpdated, list replacement and recording start and finish.
 * Each change to play or upload state ends with notifyDataSetChanged.
 */
package com.SyleNex.chat.premium;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.database.entity.ChatPremium;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

public class CAChatPremiumAdapter extends BaseAdapter implements MediaPlayer.OnCompletionListener {
    public Activity activity;
    public ArrayList<ChatPremium> items;
    public LayoutInflater inflater;
    /**
     * While true, isEnabled reports every row as disabled to the list.
     */
    public boolean recording;
    public OnFeedbackSubmitListener feedbackListener;
    public MediaPlaybackEventListener playbackListener;
    public int screenWidth;
    /**
     * Index of the row being played, or -1 when nothing plays; getAudioView compares it with each
     * position to choose the stop or play icon.
     */
    public int playingPosition;
    /**
     * Holder of the view now showing the playing row, or null when that row is off screen. Views
     * are recycled, so getAudioView moves or clears this on each bind.
     */
    public AudioViewHolder playingHolder;

    /**
     * The screen width is read once here and used for the 20% bubble margins; for example, 1080 px
     * gives a 216 px margin.
     */
    public CAChatPremiumAdapter(Activity activity, ArrayList<ChatPremium> items, MediaPlaybackEventListener playbackListener,
                                OnFeedbackSubmitListener feedbackListener) {
        this.activity = activity;
        this.items = items;
        this.inflater = LayoutInflater.from(activity);
        this.feedbackListener = feedbackListener;
        this.playbackListener = playbackListener;

        DisplayMetrics metrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.screenWidth = metrics.widthPixels;
        this.playingPosition = -1;
        this.playingHolder = null;
    }

    @Override
    public int getViewTypeCount() {
        // Audio, sent text and received text
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        try {
            ChatPremium item = getItem(position);
            // Any type other than "text" counts as audio (type 0), whatever the sender. A missing
            // "type" key falls to the catch and is treated as a text row (1 if sent, 2 if received). The values
            // 0 to 2 must stay within getViewTypeCount.
            if (!item.data.getString("type").equals("text")) {
                // For audio
                return 0;
            } else if (item.sender == 0) {
                // For sent message
                return 1;
            } else {
                // For received message
                return 2;
            }
        } catch (JSONException e) {
            // A missing "type" is only possible in text rows here, so the sender alone picks 1 or
            // 2.
            return getItem(position).sender == 0 ? 1 : 2;
        }
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public ChatPremium getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id of 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getView cannot declare the checked JSONException, so any failure while binding is
        // rethrown unchecked and stops the drawing of the list.
        try {
            return getItemView(position, convertView, parent);
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    @Override
    public boolean isEnabled(int position) {
        return !recording;
    }

    /**
     * Type 1 only ever comes with sender 0 and type 2 with any other sender, so each branch sends
     * type 0 to the audio view and the rest to the text view.
     */
    public final View getItemView(int position, View convertView, ViewGroup parent) throws JSONException {
        int type = getItemViewType(position);
        ChatPremium chatPremium = getItem(position);
        if (chatPremium.sender == 0) {
            // Sent message
            if (type == 1) {
                return getTextView(position, convertView, parent);
            } else {
                return getAudioView(position, convertView, parent);
            }
        } else {
            // A received item that is not text is shown as an audio row.
            if (type == 2) {
                return getTextView(position, convertView, parent);
            } else {
                return getAudioView(position, convertView, parent);
            }
        }
    }

    public final View getTextView(int position, View convertView, ViewGroup parent) throws JSONException {
        ChatPremium chatPremium = getItem(position);
        TextViewHolder holder;
        if (chatPremium.sender == 0) {
            // Sent message
            if (convertView != null) {
                // The list only hands back a recycled view of the same view type, so a sent-text
                // view is reused only for sent text and its tag is a TextViewHolder.
                holder = (TextViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.listitem_chat_premium_text_right, parent, false);
                if(CAUtility.isTablet(activity)){
                    CAUtility.setFontSizeToAllTextView(activity, convertView);
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.container).getLayoutParams();
                // The margin is set only when the view is inflated; it stays on the recycled
                // view's layout params after that.
                params.leftMargin = (int)(screenWidth * 0.2);
                holder = new TextViewHolder();
                holder.text = (TextView)convertView.findViewById(R.id.text);
                holder.timestamp = (TextView)convertView.findViewById(R.id.timestamp);
                convertView.setTag(holder);
            }
        } else {
            // Received message
            if (convertView != null) {
                holder = (TextViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.listitem_chat_premium_text_left, parent, false);
                if(CAUtility.isTablet(activity)){
                    CAUtility.setFontSizeToAllTextView(activity, convertView);
                }
                holder = new TextViewHolder();
                holder.text = convertView.findViewById(R.id.text);
                holder.feedback = convertView.findViewById(R.id.feedback_layout);
                holder.feedbackYes = convertView.findViewById(R.id.feedback_yes);
                holder.feedbackNo = convertView.findViewById(R.id.feedback_no);
                holder.feedbackYes.setOnClickListener(buttonClickListener);
                holder.feedbackNo.setOnClickListener(buttonClickListener);
                holder.timestamp = convertView.findViewById(R.id.timestamp);
                convertView.setTag(holder);
            }
            // The tags are reset on every bind because a recycled view may have shown another row;
            // buttonClickListener reads them as the item index.
            holder.feedbackYes.setTag(position);
            holder.feedbackNo.setTag(position);

            // Both branches set the margin and width each time, so a recycled bubble doesn't keep
            // the layout of the row it showed before. Once an item has "feedback", the buttons are
            // hidden, the timestamp is shown and the bubble wraps its text.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.container).getLayoutParams();
            if (chatPremium.data.has("feedback")) {
                holder.timestamp.setVisibility(View.VISIBLE);
                holder.feedback.setVisibility(View.GONE);
                params.rightMargin = 0;
                params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            } else {
                holder.timestamp.setVisibility(View.GONE);
                holder.feedback.setVisibility(View.VISIBLE);
                params.rightMargin = (int)(screenWidth * 0.2);
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            }
        }

        // A missing "text" shows an empty bubble instead of throwing.
        String text = chatPremium.data.optString("text", "");
        holder.text.setText(text);
        holder.timestamp.setText(formatTimestamp(chatPremium.time));

        return convertView;
    }

    /**
     * Sent and received audio share one layout, because there is only one audio view type.
     */
    public final View getAudioView(int position, View convertView, ViewGroup parent) throws JSONException {
        AudioViewHolder holder;
        ChatPremium chatPremium = getItem(position);

        if (convertView != null) {
            holder = (AudioViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.listitem_chat_premium_audio, parent, false);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.container).getLayoutParams();
            params.leftMargin = (int)(screenWidth * 0.2);
            holder = new AudioViewHolder();
            holder.duration = (TextView)convertView.findViewById(R.id.duration);
            holder.seekBar = (SeekBar)convertView.findViewById(R.id.seekBar);
            holder.playButton = convertView.findViewById(R.id.playButton);
            holder.playIcon = convertView.findViewById(R.id.play);
            holder.playLayout = convertView.findViewById(R.id.play_layout);
            holder.uploadingLayout = convertView.findViewById(R.id.uploading_layout);
            holder.uploadLayout = convertView.findViewById(R.id.upload_layout);
            holder.timestamp = convertView.findViewById(R.id.timestamp);
            convertView.setTag(holder);
        }

        Uri filePath = null;
        // getString throws JSONException when "filePath" is missing, which getView turns into a
        // RuntimeException.
        filePath = Uri.parse(chatPremium.data.getString("filePath"));
        int duration = 0;
        // Only an Integer "duration", in milliseconds, is used directly; any other value reads the
        // file's metadata on every bind.
        if (chatPremium.data.has("duration") && chatPremium.data.get("duration") instanceof Integer) {
            duration = chatPremium.data.getInt("duration");
        } else {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(activity, filePath);
                // A null or non-numeric metadata value makes parseInt throw NumberFormatException,
                // which the catch turns into a 0 duration.
                duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (RuntimeException e) {
                duration = 0;
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    // Nothing more can be done if releasing fails.
                }
            }
        }
        // Example: 3725000 ms gives 3725 s, which is 62 min and 5 s, then 1 h and 2 min, so the
        // text is "01:02:05"; 95000 ms gives "01:35" with no hour part.
        int totalSec = duration / 1000;
        int totalMin = totalSec / 60;
        int remainingSec = totalSec % 60;
        int totalHour = totalMin / 60;
        int remainingMin = totalMin % 60;
        String durationText = "";
        if (totalHour > 0) {
            durationText += String.format(Locale.US, "%02d", totalHour) + ":";
        }
        durationText += String.format(Locale.US, "%02d", remainingMin) + ":" + String.format(Locale.US, "%02d", remainingSec);
        holder.duration.setText(durationText);
        holder.timestamp.setText(formatTimestamp(chatPremium.time));
        holder.playButton.setTag(position);
        holder.playButton.setOnClickListener(buttonClickListener);
        // All three states are hidden first because a recycled holder may still show another row's
        // state. Exactly one is then made visible.
        holder.playLayout.setVisibility(View.GONE);
        holder.uploadingLayout.setVisibility(View.GONE);
        holder.uploadLayout.setVisibility(View.GONE);
        // A missing status or "notUploading" shows the upload control and "uploading" shows the
        // uploading layout. Any other value counts as uploaded and shows play, or stop for the
        // playing row.
        if (chatPremium.data.has("uploadStatus")) {
            if (chatPremium.data.getString("uploadStatus").equals("notUploading")) {
                holder.uploadLayout.setVisibility(View.VISIBLE);
            } else if (chatPremium.data.getString("uploadStatus").equals("uploading")) {
                holder.uploadingLayout.setVisibility(View.VISIBLE);
            } else {
                holder.playLayout.setVisibility(View.VISIBLE);
                if (position == playingPosition) {
                    holder.playIcon.setImageResource(R.drawable.ic_stop_white_24dp);
                } else {
                    holder.playIcon.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                }
            }
        } else {
            holder.uploadLayout.setVisibility(View.VISIBLE);
        }
        // The bar runs from 0 to the duration in milliseconds and is reset on every bind. The
        // playing row therefore drops to 0 after notifyDataSetChanged until the next onSeekUpdated
        // call moves it forward.
        holder.seekBar.setProgress(0);
        holder.seekBar.setMax(duration);
        holder.seekBar.setOnSeekBarChangeListener(seekBarListener);
        // This keeps playingHolder on whichever view now shows the playing row. It also clears
        // playingHolder when that view was recycled for a different row.
        if (position == playingPosition) {
            playingHolder = holder;
        } else if (holder == playingHolder) {
            playingHolder = null;
        }

        return convertView;
    }

    /**
     * The reference is set to today's 00:00 (hour 0 with AM). The timestamp is then checked
     * against that midnight, the one before and the one 7 days before today's. Example: on a
     * Wednesday, Monday 10:00 falls before Tuesday 00:00 but after the previous Wednesday 00:00,
     * so it shows "Mon". after is strict, so a time exactly at a midnight falls into the older
     * bucket.
     */
    public final String formatTimestamp(long timestamp) {
        String r = "";

        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timestamp);
        Calendar reference = Calendar.getInstance();
        reference.set(Calendar.HOUR, 0);
        reference.set(Calendar.MINUTE, 0);
        reference.set(Calendar.SECOND, 0);
        reference.set(Calendar.MILLISECOND, 0);
        reference.set(Calendar.AM_PM, 0);
        if (time.after(reference)) {
            // After today 0:00 : 8:22 pm
            r = new SimpleDateFormat("hh:mm a", Locale.US).format(new Date(timestamp));
        } else {
            reference.add(Calendar.DAY_OF_MONTH, -1);
            if (time.after(reference)) {
                // Yesterday
                r = "Yesterday";
            } else {
                reference.add(Calendar.DAY_OF_MONTH, -6);
                if (time.after(reference)) {
                    // During past week : Fri
                    r = new SimpleDateFormat("EEE", Locale.US).format(new Date(timestamp));
                } else {
                    // Before past week : 03/04/1995
                    r = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(timestamp));
                }
            }
        }

        return r;
    }

    /**
     * A new position resets the old row's bar, records the new row and asks the listener to play.
     * The file comes from "filePath" as a plain path here, while getAudioView parses it as a Uri.
     * Pressing the playing row again clears the state and asks the listener to stop. In both cases
     * the state is updated before the listener call, and the redraw swaps the icons.
     */
    public final void togglePlayback(int position, ChatPremium chatPremium, AudioViewHolder holder) throws JSONException, IOException {
        Log.d("PremiumLearn", "1: " + chatPremium.toString());
        if (position != playingPosition) {
            if (playingHolder != null) {
                playingHolder.seekBar.setProgress(0);
            }
            playingPosition = position;
            playingHolder = holder;
            Log.d("PremiumLearn", "2: " + chatPremium.data.getString("filePath"));
            File filePath = new File(chatPremium.data.getString("filePath"));
            playbackListener.onPlayClicked(filePath);
            notifyDataSetChanged();
        } else {
            if (playingHolder != null) {
                playingHolder.seekBar.setProgress(0);
            }
            playingPosition = -1;
            playingHolder = null;
            playbackListener.onStopClicked();
            notifyDataSetChanged();
        }
    }

    /**
     * The status changes in memory only and the row redraws at once as uploading. The Intent
     * carries no extras, so nothing in it identifies this item to CAChatPremiumUploader.
     */
    public final void startUpload(ChatPremium chatPremium) throws JSONException {
        chatPremium.data.put("uploadStatus", "uploading");
        notifyDataSetChanged();

        CAChatPremiumUploader.enqueueWork(activity, new Intent());
    }

    /**
     * Only "uploading" is turned back to "notUploading" and written through ChatPremium.update;
     * any other state just redraws.
     */
    public final void cancelUpload(ChatPremium chatPremium) throws JSONException {
        if (chatPremium.data.has("uploadStatus") && chatPremium.data.getString("uploadStatus").equals("uploading")) {
            chatPremium.data.put("uploadStatus", "notUploading");
            ChatPremium.update(null, chatPremium);
        }
        notifyDataSetChanged();
    }

    /**
     * One listener serves every row. The button's id picks the action and its tag, set at bind
     * time, picks the item.
     */
    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.feedback_yes) {
                int index = (Integer) view.getTag();
                if (feedbackListener != null) {
                    feedbackListener.onFeedbackSubmitted(getItem(index), OnFeedbackSubmitListener.BUTTON_POSITIVE);
                }
            } else if (view.getId() == R.id.feedback_no) {
                int index = (Integer) view.getTag();
                if (feedbackListener != null) {
                    feedbackListener.onFeedbackSubmitted(getItem(index), OnFeedbackSubmitListener.BUTTON_NEGATIVE);
                }
            } else if (view.getId() == R.id.playButton) {
                try {
                    int position = (Integer) view.getTag();
                    ChatPremium chatPremium = getItem(position);
                    // A missing status or "notUploading" starts an upload, "uploading" cancels it,
                    // and anything else plays or stops the audio.
                    if (chatPremium.data.has("uploadStatus")) {
                        if (chatPremium.data.getString("uploadStatus").equals("notUploading")) {
                            // Start upload
                            startUpload(chatPremium);
                        } else if (chatPremium.data.getString("uploadStatus").equals("uploading")) {
                            // Cancel upload
                            cancelUpload(chatPremium);
                        } else {
                            // The holder is taken from the tag of the view two levels above the
                            // button. This depends on the audio layout's nesting: if that view
                            // holds no AudioViewHolder, the cast throws and the catch below
                            // swallows it.
                            AudioViewHolder holder = (AudioViewHolder) ((View) view.getParent().getParent()).getTag();
                            togglePlayback(position, chatPremium, holder);
                        }
                    } else {
                        // Start upload
                        startUpload(chatPremium);
                    }
                } catch (Throwable t) {
                    // Every failure here is swallowed; the stack trace is printed only in debug
                    // mode.
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(t);
                    }
                }
            }
        }
    };

    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags on the playing row are forwarded. Programmatic setProgress calls from
            // onSeekUpdated are not echoed back to the player.
            if (playbackListener != null && fromUser && playingHolder != null && seekBar == playingHolder.seekBar) {
                playbackListener.onPlaybackSeeked(progress, fromUser);
            }
        }

        // Both tracking callbacks are empty, so seeks are forwarded on each progress change during
        // a drag, not once on release.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Clears the play state and redraws when the MediaPlayer finishes. It doesn't call
     * onStopClicked.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (playingHolder != null) {
            playingHolder.seekBar.setProgress(0);
        }
        playingPosition = -1;
        playingHolder = null;
        notifyDataSetChanged();
    }

    /**
     * The positions may now refer to other items, so the play state is dropped. The listener is
     * not told to stop.
     */
    public void onListUpdated(ArrayList<ChatPremium> list) {
        this.items = list;
        playingPosition = -1;
        playingHolder = null;
        notifyDataSetChanged();
    }

    /**
     * Disables the rows, clears the play state and calls onStopClicked; playbackListener must be
     * non-null here because it is not checked.
     */
    public void onRecordingStarted() {
        recording = true;
        if (playingHolder != null) {
            playingHolder.seekBar.setProgress(0);
        }
        playingPosition = -1;
        playingHolder = null;
        playbackListener.onStopClicked();
        notifyDataSetChanged();
    }

    public void onRecordingFinished() {
        recording = false;
        notifyDataSetChanged();
    }

    /**
     * Progress only moves forward: with the bar at 4000, an update of 3500 is ignored. Nothing is
     * redrawn here.
     */
    public void onSeekUpdated(int progress) {
        if (playingHolder != null && progress > playingHolder.seekBar.getProgress()) {
            playingHolder.seekBar.setProgress(progress);
        }
    }

    /**
     * Caches one audio row's views in the row's tag so a rebind doesn't call findViewById again.
     */
    public class AudioViewHolder {
        public TextView duration;
        public SeekBar seekBar;
        public View playButton;
        public ImageView playIcon;
        public View playLayout;
        public View uploadingLayout;
        public View uploadLayout;
        public TextView timestamp;
    }

    /**
     * The feedback fields are filled only for received rows; getTextView never touches them for
     * sent rows, where they stay null.
     */
    public class TextViewHolder {
        public TextView text;
        public View feedback;
        public Button feedbackYes;
        public Button feedbackNo;
        public TextView timestamp;
    }

    public interface OnFeedbackSubmitListener {
        /**
         * Passed as "which" to onFeedbackSubmitted for the yes and no buttons.
         */
        int BUTTON_POSITIVE = 0;
        int BUTTON_NEGATIVE = 1;
        void onFeedbackSubmitted(ChatPremium chatPremium, int which);
    }

    /**
     * onPlaybackSeeked gets the seek bar's progress, which runs in the duration's milliseconds,
     * and is called only for user drags on the playing row.
     */
    public interface MediaPlaybackEventListener {
        void onPlayClicked(File file) throws IOException;
        void onStopClicked();
        void onPlaybackSeeked(int position, boolean fromUser);
    }
}
