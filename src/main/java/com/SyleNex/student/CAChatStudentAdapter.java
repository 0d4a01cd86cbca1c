/*
 * Turns a list of ChatStudent messages into ListView chat bubbles for text, audio-with-text and
 * images, placed on the right for sender 0 and on the left for other senders. getView takes each
 * row from getItemView, which picks a builder by getItemViewType. Each builder reuses a recycled
 * row through the holder in its tag, resets what the last binding left shown, and fills the row
 * from the message's JSON data. playingPosition and playingHolder mark the one audio row that is
 * playing. Play clicks reach playOrDownload, uploadChat or downloadAudio, which rewrite
 * uploadStatus, save the message, refresh and queue background work.
 */
package com.SyleNex.student;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.views.CAImageView;
import com.SyleNex.common.views.TextViewClickMovement;
import com.SyleNex.database.entity.ChatStudent;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MediaPlayer.OnCompletionListener so that a player the host points at this adapter can
 * clear the playing row when the audio ends.
 */
public class CAChatStudentAdapter extends BaseAdapter implements MediaPlayer.OnCompletionListener {
    /**
     * Backing list used by every position lookup; onListUpdated swaps it for a new list, and reply
     * taps search it by chat id.
     */
    public ArrayList<ChatStudent> chatStudents;
    public LayoutInflater inflater;
    /**
     * Position of the audio row that is playing, or -1 when none is; builders compare each
     * position to it to choose the stop icon and the highlighted bubble.
     */
    public int playingPosition;
    /**
     * Holder of the playing row, which onSeekUpdated drives. Because rows are recycled, the same
     * holder can later be rebound to another position; builders then clear its isProgressUpdate
     * flag, and onSeekUpdated only moves the bar while the flag is set.
     */
    public AudioTextViewHolder playingHolder;
    /**
     * Set by onRecordingStarted and cleared by onRecordingFinished; while it is true, isEnabled
     * reports every row as disabled.
     */
    public boolean isRecording;
    /**
     * Receives play, stop and user seek requests; onRecordingStarted and the stop path of
     * playOrDownload call it without a null check, so it must be non-null for those.
     */
    public MediaPlaybackEventListener playbackListener;

    /**
     * Told which message got a yes or a no; when it is null, feedback taps are ignored.
     */
    public OnFeedbackSubmitListener feedbackListener;
    public Activity activity;
    /**
     * Display width in pixels, read once in the constructor; text bubbles keep 20 percent of it as
     * a side margin.
     */
    public int screenWidth;
    /**
     * When true, received bubbles use the grey styling and the first row's top spacing is hidden;
     * changed through setSessionType.
     */
    public boolean sessionType;
    /**
     * One listener is shared by all rows. Each clickable view carries its row position as its tag,
     * and the tag is set again on every bind, so the listener resolves the message shown now
     * rather than the one present when the row was inflated.
     */
    public View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.feedback_yes) {
                // The tag is the Integer position set by getTextView; a view without that tag
                // would fail this cast.
                int position = (int) view.getTag();
                if (feedbackListener != null) {
                    feedbackListener.onFeedbackSubmitted(getItem(position), OnFeedbackSubmitListener.BUTTON_POSITIVE);
                }
            } else if (view.getId() == R.id.feedback_no) {
                int position = (int) view.getTag();
                if (feedbackListener != null) {
                    feedbackListener.onFeedbackSubmitted(getItem(position), OnFeedbackSubmitListener.BUTTON_NEGATIVE);
                }
            } else if (view.getId() == R.id.playButton) {
                // Any failure in this block, including JSON errors and the parent lookup below, is
                // swallowed and only printed in debug mode, so a malformed message makes the
                // button do nothing.
                try {
                    int position = (int) view.getTag();
                    ChatStudent chat = getItem(position);
                    Log.d("LROFG", "playBiuttonClickedL chat is : " + chat.toString());
                    // Messages from sender 0 go out from this device: a missing status or
                    // notUploading starts an upload, uploading ignores the tap, and any other
                    // status treats the file as ready to play or stop.
                    if (chat.sender == 0) {
                        if (chat.data.has("uploadStatus")) {
                            if (chat.data.getString("uploadStatus").equals("notUploading")) {
                                Log.d("LROFG", "PalyButton 1: ");
                                uploadChat(chat);
                            } else if (chat.data.getString("uploadStatus").equals("uploading")) {
                                Log.d("LROFG", "PalyButton 2: ");
                            } else {
                                Log.d("LROFG", "PalyButton 3: ");
                                // The AudioTextViewHolder sits in the tag of the row root, which
                                // this code expects exactly three parents above the play button;
                                // changing the nesting in the audio layouts breaks this lookup.
                                AudioTextViewHolder holder = (AudioTextViewHolder) ((View) view.getParent().getParent().getParent()).getTag();
                                playOrDownload(position, chat, holder);
                            }
                        } else {
                            Log.d("LROFG", "PalyButton 4: ");
                            uploadChat(chat);
                        }
                    } else {
                        // Messages from other senders arrive from elsewhere and are downloaded
                        // before they can be played.
                        Log.d("LROFG", "PalyButton 5: ");
                        if (chat.data.has("uploadStatus")) {
                            Log.d("LROFG", "PalyButton 6: ");
                            // "notDownloaded" or no status at all starts a download. Any other
                            // status is treated as ready to play.
                            if (chat.data.getString("uploadStatus").equals("notDownloaded")) {
                                downloadAudio(chat);
                            } else if (chat.data.getString("uploadStatus").equals("downloading")) {
                                Log.d("LROFG", "PalyButton 7: ");
                            } else {
                                Log.d("LROFG", "PalyButton 8: ");
                                AudioTextViewHolder holder = (AudioTextViewHolder) ((View) view.getParent().getParent().getParent()).getTag();
                                playOrDownload(position, chat, holder);
                            }
                        } else {
                            Log.d("LROFG", "PalyButton 9: ");
                            downloadAudio(chat);
                        }
                    }
                } catch (Throwable t) {
                    if (CAUtility.isDebugModeOn)
                        CAUtility.printStackTrace(t);
                }
            }
        }
    };
    /**
     * Shared by the seek bar of every audio row.
     */
    public SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only drags by the user are forwarded; progress set by onSeekUpdated arrives with
            // fromUser false and so is not sent back to the player as a seek.
            if (playbackListener != null && fromUser) {
                playbackListener.onPlaybackSeeked(progress, fromUser);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Both listeners are stored as given. The activity is used for inflation, resources, starting
     * activities and queuing work, and some tap paths cast it to CAChatWithStudent.
     */
    public CAChatStudentAdapter(Activity activity, ArrayList<ChatStudent> chatStudents, MediaPlaybackEventListener playbackListener, OnFeedbackSubmitListener feedbackListener) {
        this.activity = activity;
        this.chatStudents = chatStudents;
        this.inflater = LayoutInflater.from(activity);
        this.feedbackListener = feedbackListener;
        this.playbackListener = playbackListener;

        // Uses the width of the default display rather than of the list, so margins are a share of
        // the whole screen.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;

        // No row is playing at the start.
        playingPosition = -1;
        playingHolder = null;
    }

    /**
     * Declares seven types, 0 to 6, so the ListView keeps a separate recycle pool for each value
     * that getItemViewType can return; that method never returns 0.
     */
    @Override
    public int getViewTypeCount() {
        return 7;
    }

    /**
     * Encodes message type and side. Sender 0 gets the odd values 1, 3 and 5, and other senders
     * get 2, 4 and 6; for example, an image from sender 2 gives 6. Unknown types fall back to the
     * audio pair, and data with no type gives 1 whatever the sender.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            ChatStudent chat = getItem(position);
            String messageType = chat.data.getString("type");
            if (messageType.equals("text")) {
                if (chat.sender == 0) {
                    return 1;
                } else {
                    return 2;
                }
            } else if (messageType.equals("audio_text")) {
                if (chat.sender == 0) {
                    return 3;
                } else {
                    return 4;
                }
            } else if (messageType.equals("image")) {
                if (chat.sender == 0) {
                    return 5;
                } else {
                    return 6;
                }
            } else {
                if (chat.sender == 0) {
                    return 3;
                } else {
                    return 4;
                }
            }
        } catch (JSONException e) {
            CAUtility.printStackTrace(e);
            return 1;
        }
    }

    @Override
    public int getCount() {
        return chatStudents.size();
    }

    @Override
    public ChatStudent getItem(int position) {
        return chatStudents.get(position);
    }

    /**
     * Ids are not stable; every row reports 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }



    /**
     * Wraps getItemView with the reply-jump highlight: a row flagged isSelectedItem flashes once
     * and then goes transparent.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Any Throwable from building the row, including a JSONException for a missing required
        // key, is rethrown unchecked, so a malformed message stops the list instead of showing an
        // empty row.
        try {
            final View itemView = getItemView(position, convertView, parent);
            if (itemView != null) {
                ChatStudent chat = getItem(position);
                final int type = getItemViewType(position);

                Log.i("ChatTesting", "chat.isSelectedItem = " + chat.isSelectedItem + " type = " + type + " position = " + position + " chat.id = " + chat.id);
                // A tap on a quoted reply sets isSelectedItem to 1 just before the list scrolls to
                // this row.
                if (chat.isSelectedItem == 1) {
                    itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.ca_light_blue));
                    int colorFrom = Color.parseColor("#2196F3");
                    int colorTo = Color.parseColor("#E3F2FD");
                    // ArgbEvaluator blends the two packed colors channel by channel over two
                    // seconds, so each animation frame gets an in-between background.
                    ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                    colorAnimation.setDuration(2000); // milliseconds
                    colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            itemView.setBackgroundColor((int) animator.getAnimatedValue());
                        }

                    });

                    colorAnimation.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // When the fade ends, the row returns to transparent, the same as an
                            // unflagged row.
                            itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.transparent));
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    colorAnimation.start();
                } else {
                    // A recycled row may keep the background from an earlier highlight, so
                    // unflagged rows are reset on every bind.
                    itemView.setBackgroundColor(ContextCompat.getColor(activity, R.color.transparent));
                }
                // Cleared on each bind so the flash plays only on the first bind after the tap,
                // not every time the row scrolls back into view.
                chat.isSelectedItem = 0;
            }
            return itemView;
        } catch (Throwable throwable) {
            throw new RuntimeException(throwable);
        }
    }

    /**
     * Picks the builder by sender and by the view type computed from the same data, so sender 0
     * only ever sees types 1, 3 and 5 in practice, and other senders 2, 4 and 6 (1 when the
     * message has no type).
     */
    public final View getItemView(int position, View convertView, ViewGroup parent) throws JSONException {
        View view = null;
        int type = getItemViewType(position);
        ChatStudent chat = getItem(position);
        Log.d("LROFG", "getItemView 1: " + chat.toString());
        if (chat.sender == 0) {
            if (type == 1) {
                view = getTextView(position, convertView, parent);
            } else if (type == 3) {
                view = getAudioTextSenderView(position, convertView, parent);
            } else if (type == 4) {
                view = getAudioTextReceiverView(position, convertView, parent);
            } else if (type == 5) {
                view = getImageSenderView(position, convertView, parent);
            } else {
                view = getAudioTextSenderView(position, convertView, parent);
            }
        } else {
            if (type == 2) {
                view = getTextView(position, convertView, parent);
            } else if (type == 0) {
                view = getAudioTextReceiverView(position, convertView, parent);
            } else if (type == 3) {
                view = getAudioTextSenderView(position, convertView, parent);
            } else if (type == 4) {
                view = getAudioTextReceiverView(position, convertView, parent);
            } else if (type == 6) {
                view = getImageReceiverView(position, convertView, parent);
            } else if (type == 1) {
                // A null convertView forces a new left-hand text row. Type 1 rows in the recycle
                // pool may be right-hand layouts built for sender 0, and their holders lack the
                // feedback buttons that the left branch of getTextView tags.
                view = getTextView(position, null, parent);
            } else {
                // Reached only for type 5 with a non-zero sender, which getItemViewType never
                // yields; the recycled view, possibly null, is returned as it is.
                view = convertView;
            }
        }
        return view;
    }

    /**
     * Builds a text bubble: a right-hand layout for sender 0, or a left-hand layout with feedback
     * buttons for other senders. It then shows the text, an optional quoted message and the
     * timestamp.
     */
    public final View getTextView(int position, View convertView, ViewGroup parent) throws JSONException {
        TextViewHolder holder;
        ChatStudent chat = getItem(position);
        if (chat.sender == 0) {
            // Reuse depends on the recycled row carrying a TextViewHolder; the ListView passes
            // back only rows of the same view type, and this method builds every row of types 1
            // and 2.
            if (convertView != null) {
                holder = (TextViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.listitem_chat_teacher_text_right, parent, false);
                if (CAUtility.isTablet(activity))
                    CAUtility.setFontSizeToAllTextView(activity, convertView);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.container).getLayoutParams();
                // The left margin is 20 percent of the screen width, for example 216 px on a 1080
                // px display, so the right-hand bubble never reaches the left edge. It is set only
                // at inflation, since screenWidth is fixed.
                params.leftMargin = (int) (screenWidth * 0.2);
                holder = new TextViewHolder();
                holder.bubbleArrow = (ImageView) convertView.findViewById(R.id.speech_bubble_arrow);
                holder.containerLayout = (LinearLayout) convertView.findViewById(R.id.container);
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
                holder.rootView = convertView.findViewById(R.id.rootView);
                holder.answeredView = (RelativeLayout) convertView.findViewById(R.id.answeredView);
                holder.answeredRightImage = (CAImageView) convertView.findViewById(R.id.rightImage);
                holder.answeredLeftImage = (ImageView) convertView.findViewById(R.id.leftImage);
                holder.answeredText = (TextView) convertView.findViewById(R.id.answeredText);
                holder.senderName = (TextView) convertView.findViewById(R.id.senderName);

                convertView.setTag(holder);
            }
        } else {
            if (convertView != null) {
                holder = (TextViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.listitem_chat_teacher_text_left, parent, false);
                if (CAUtility.isTablet(activity))
                    CAUtility.setFontSizeToAllTextView(activity, convertView);

                holder = new TextViewHolder();
                holder.bubbleArrow = (ImageView) convertView.findViewById(R.id.speech_bubble_arrow);
                holder.containerLayout = (LinearLayout) convertView.findViewById(R.id.container);
                holder.text = (TextView) convertView.findViewById(R.id.text);
                // Only the left-hand layout has the feedback block and its two buttons.
                holder.feedback = convertView.findViewById(R.id.feedback_layout);
                holder.feedbackYes = (Button) convertView.findViewById(R.id.feedback_yes);
                holder.feedbackNo = (Button) convertView.findViewById(R.id.feedback_no);
                // Both buttons share actionClickListener, which tells them apart by view id.
                holder.feedbackYes.setOnClickListener(actionClickListener);
                holder.feedbackNo.setOnClickListener(actionClickListener);
                holder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
                holder.rootView = convertView.findViewById(R.id.rootView);
                holder.answeredView = (RelativeLayout) convertView.findViewById(R.id.answeredView);
                holder.answeredRightImage = (CAImageView) convertView.findViewById(R.id.rightImage);
                holder.answeredLeftImage = (ImageView) convertView.findViewById(R.id.leftImage);
                holder.answeredText = (TextView) convertView.findViewById(R.id.answeredText);
                holder.senderName = (TextView) convertView.findViewById(R.id.senderName);

                convertView.setTag(holder);
            }

            // Tagged again on every bind so that a recycled row reports its current position.
            holder.feedbackYes.setTag(position);
            holder.feedbackNo.setTag(position);


            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.container).getLayoutParams();
            // The left bubble fills the width minus a 20 percent right margin; unlike on the right
            // side, this is applied again on every bind.
            params.rightMargin = (int) (screenWidth * 0.2);
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        // Only the first row gets the extra root spacing, and only outside session mode.
        if (position == 0 && !sessionType) {
            holder.rootView.setVisibility(View.VISIBLE);
        } else {
            holder.rootView.setVisibility(View.GONE);
        }


        JSONObject data = chat.data;
        // Missing text becomes an empty string, so the checks below never see null.
        String text = data.optString("text", "");

        // Hidden first so that a recycled row does not keep the quote from its previous message;
        // the block below shows it again when needed.
        holder.answeredView.setVisibility(View.GONE);
        // Only sender 1 gets span styling, HTML and link handling; sender 0 and any other value go
        // to the plain setText at the end.
        if (chat.sender == 1) {

            // Session mode switches the received bubble and its arrow to the grey style.
            if (sessionType) {
                holder.bubbleArrow.setImageResource(R.drawable.chat_bubble_grey);
                holder.bubbleArrow.setColorFilter(Color.parseColor("#cfd8dc"));
                holder.containerLayout.setBackgroundResource(R.drawable.chat_box_grey);
            }

            // Text that contains the word type together with strike or correction is treated as a
            // JSON span list and shown with the spans from buildStyledText; any other text goes
            // through HTML.
            if (text.contains("type") && (text.contains("strike") || text.contains("correction"))) {
                holder.text.setText(buildStyledText(text));
            } else {
                // Plain text does not parse as a span list, so buildStyledText returns it
                // unchanged and this line renders the raw string as HTML.
                holder.text.setText(Html.fromHtml(buildStyledText(text).toString().trim()));
                // The movement method reports link taps; only web URLs are acted on, and other
                // link types are ignored.
                holder.text.setMovementMethod(new TextViewClickMovement(new TextViewClickMovement.OnTextViewClickMovementListener() {
                    @Override
                    public void onLinkClicked(String linkText, TextViewClickMovement.LinkType linkType) {
                        if (TextViewClickMovement.LinkType.WEB_URL == linkType) {
                            if (CAUtility.isValidString(linkText)) {
                                // Links that contain a fixed host string open in
                                // NewDeeplinkUtility, flagged as called from the app; all other
                                // links go to whatever activity handles ACTION_VIEW.
                                if (linkText.contains("chatapp.example")) {
                                    try {
                                        Intent intent = new Intent(activity, NewDeeplinkUtility.class);
                                        intent.putExtra("isCalledFromApp", "true");
                                        intent.putExtra("url", linkText);
                                        activity.startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        if (CAUtility.isDebugModeOn)
                                            e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        // A missing handler or a malformed URI is caught, so the
                                        // tap simply does nothing.
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkText)));
                                    } catch (ActivityNotFoundException e) {
                                        if (CAUtility.isDebugModeOn)
                                            e.printStackTrace();
                                    } catch (Exception e) {
                                        if (CAUtility.isDebugModeOn)
                                            e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onLongClick(String s) {

                    }
                }, activity));
            }
            // A non-empty original object means this message replies to another message, and its
            // fields describe the quoted one.
            JSONObject original = chat.data.optJSONObject("original");
            if (original != null && original.length() > 0) {
                String originalType = original.optString("type");
                String senderEmail = original.optString("senderEmail");
                final int answeredChatId = original.optInt("chatId");
                // The quote is labelled You when its sender matches the current user id, ignoring
                // case, or when no valid sender is given; otherwise it is labelled Teacher.
                if (UserEarning.getUserId(activity).equalsIgnoreCase(senderEmail) || !CAUtility.isValidString(senderEmail)) {
                    holder.senderName.setText("You");
                } else {
                    holder.senderName.setText("Teacher");
                }
                holder.answeredView.setVisibility(View.VISIBLE);
                // Tapping the quote finds the quoted message by id, flags it for the highlight in
                // getView, and asks the activity to scroll there; the activity must be a
                // CAChatWithStudent.
                holder.answeredView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A linear search from the top: the first message with a matching id wins,
                        // and nothing happens when no message matches.
                        for (int i = 0; i < chatStudents.size(); i++) {
                            ChatStudent data = chatStudents.get(i);
                            if (data.id == answeredChatId) {
                                data.isSelectedItem = 1;
                                ((CAChatWithStudent) activity).scrollListView(i);
                                break;
                            }
                        }
                    }
                });
                // Text quotes show only the styled or HTML text, with no icons.
                if ("text".equalsIgnoreCase(originalType)) {
                    holder.answeredLeftImage.setVisibility(View.GONE);
                    holder.answeredRightImage.setVisibility(View.GONE);
                    holder.answeredText.setVisibility(View.VISIBLE);
                    String originalText = original.optString("text");
                    if (CAUtility.isValidString(originalText)) {
                        if (originalText.contains("type") && (originalText.contains("strike") || originalText.contains("correction"))) {
                            holder.answeredText.setText(buildStyledText(originalText));
                        } else {
                            holder.answeredText.setText(Html.fromHtml(buildStyledText(originalText).toString().trim()));
                        }
                    }
                } else if ("image".equalsIgnoreCase(originalType)) {
                    holder.answeredLeftImage.setVisibility(View.VISIBLE);
                    holder.answeredLeftImage.setImageResource(R.drawable.camera);
                    holder.answeredRightImage.setVisibility(View.GONE);
                    holder.answeredText.setVisibility(View.VISIBLE);
                    if (CAUtility.isValidString(original.optString("text"))) {
                        if (original.optString("text").contains("type") && (original.optString("text").contains("strike") || original.optString("text").contains("correction"))) {
                            holder.answeredText.setText("Photo" + "\n" + buildStyledText(original.optString("text")));
                        } else {
                            holder.answeredText.setText(Html.fromHtml("Photo" + "\n" + buildStyledText(original.optString("text")).toString().trim()));
                        }
                    } else {
                        holder.answeredText.setText("Photo");
                    }
                    // The thumbnail comes from the quoted message's imagePath. No thumbnail is
                    // shown if the key is missing.
                    String imagePath = original.optString("imagePath");
                    String imagename = new File(imagePath).getName();
                    if (CAUtility.isValidString(imagename)) {
                        // The thumbnail loads asynchronously; when it arrives it fills the right
                        // image, which stays hidden until then.
                        Glide.with(activity).asBitmap().load(imagePath).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                                if (resource != null) {
                                    holder.answeredRightImage.setImageBitmap(resource);
                                    holder.answeredRightImage.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                } else if ("audio".equalsIgnoreCase(originalType) || "audio_text".equalsIgnoreCase(originalType)) {
                    holder.answeredLeftImage.setVisibility(View.VISIBLE);
                    holder.answeredLeftImage.setImageResource(R.drawable.audio_image);
                    holder.answeredRightImage.setVisibility(View.GONE);
                    holder.answeredText.setVisibility(View.VISIBLE);
                    // The code treats the stored duration as seconds, and dividing by 1 leaves it
                    // unchanged. Example: 3725 becomes 62 minutes and 5 seconds, then 1 hour and 2
                    // minutes.
                    int seconds = original.optInt("duration") / 1;
                    int minutes = seconds / 60;
                    seconds = seconds % 60;
                    int hours = minutes / 60;
                    minutes = minutes % 60;

                    // Hours appear only when non-zero, giving 01:02:05 for the example above and
                    // 01:15 for 75 seconds.
                    String durationStr = (hours > 0 ? String.format(Locale.US, "%02d", hours) + ":" : "")
                            + String.format(Locale.US, "%02d", minutes) + ":"
                            + String.format(Locale.US, "%02d", seconds);
                    if ("audio_text".equalsIgnoreCase(originalType)) {

                        if (original.optString("text").contains("type") && (original.optString("text").contains("strike") || original.optString("text").contains("correction"))) {
                            holder.answeredText.setText("(" + durationStr + ")\n" + buildStyledText(original.optString("text")));
                        } else {
                            holder.answeredText.setText(Html.fromHtml("(" + durationStr + ")\n" + buildStyledText(original.optString("text")).toString().trim()));
                        }
                    } else {
                        holder.answeredText.setText("(" + durationStr + ")");
                    }
                } else {
                    // Any other quoted type hides the block again after it was shown above.
                    holder.answeredView.setVisibility(View.GONE);
                }
            }
        } else {
            // Plain text, with no HTML, spans or link handling.
            holder.text.setText(text);
        }

        // The time label comes from formatTimestamp, for example a clock time for today or
        // Yesterday.
        holder.timestamp.setText(formatTimestamp(chat.time));
        return convertView;
    }

    /**
     * While a recording runs, every row reports itself as disabled.
     */
    @Override
    public boolean isEnabled(int position) {
        return !isRecording;
    }

    /**
     * Builds the right-hand audio bubble for sender 0: an optional HTML caption, a duration label,
     * and one of four control layouts chosen by uploadStatus, with the playing row highlighted.
     */
    public final View getAudioTextSenderView(int position, View convertView, ViewGroup parent) throws JSONException {
        AudioTextViewHolder holder;
        ChatStudent chat = getItem(position);
        Log.d("LROFG", "getAudioTextSender 1:  " + chat.toString());
        // The holder is reused as it is, so every field that differs between messages is reset
        // below.
        if (convertView != null) {
            holder = (AudioTextViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.listitem_chat_teacher_audio_text_right, parent, false);
            holder = new AudioTextViewHolder();
            holder.marginLayout = convertView.findViewById(R.id.marginLayout);
            holder.bubbleArrow = (ImageView) convertView.findViewById(R.id.speech_bubble_arrow);
            holder.containerLayout = (LinearLayout) convertView.findViewById(R.id.container);
            holder.duration = (TextView) convertView.findViewById(R.id.duration);
            holder.seekBar = (SeekBar) convertView.findViewById(R.id.seekBar);
            holder.playButton = convertView.findViewById(R.id.playButton);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.play);
            holder.playLayout = convertView.findViewById(R.id.play_layout);
            holder.uploadingLayout = convertView.findViewById(R.id.uploading_layout);
            holder.uploadLayout = convertView.findViewById(R.id.upload_layout);
            holder.download_layout = convertView.findViewById(R.id.download_layout);
            holder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
            holder.messageTextView = (TextView) convertView.findViewById(R.id.messageTextView);
            convertView.setTag(holder);
        }
        // Cleared on every bind; only the row at playingPosition sets it again, so onSeekUpdated
        // stops moving a holder that now shows another message.
        holder.isProgressUpdate = false;
        // Captions are rendered as HTML directly, without the span parsing used for received text.
        if (chat.data.has("text")) {
            final String messageText = chat.data.getString("text");
            if (!TextUtils.isEmpty(messageText)) {
                holder.messageTextView.setText(Html.fromHtml(messageText.trim()));
                holder.messageTextView.setVisibility(View.VISIBLE);
                holder.messageTextView.setMovementMethod(new TextViewClickMovement(new TextViewClickMovement.OnTextViewClickMovementListener() {
                    @Override
                    public void onLinkClicked(String linkText, TextViewClickMovement.LinkType linkType) {
                        if (TextViewClickMovement.LinkType.WEB_URL == linkType) {
                            if (CAUtility.isValidString(linkText)) {
                                if (linkText.contains("chatapp.example")) {
                                    try {
                                        Intent intent = new Intent(activity, NewDeeplinkUtility.class);
                                        intent.putExtra("isCalledFromApp", "true");
                                        intent.putExtra("url", linkText);
                                        activity.startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        if (CAUtility.isDebugModeOn)
                                            e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkText)));
                                    } catch (ActivityNotFoundException e) {
                                        if (CAUtility.isDebugModeOn)
                                            e.printStackTrace();
                                    } catch (Exception e) {
                                        if (CAUtility.isDebugModeOn)
                                            e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onLongClick(String s) {

                    }
                }, activity));
            } else {
                holder.messageTextView.setVisibility(View.GONE);
            }
        } else
            holder.messageTextView.setVisibility(View.GONE);

        int seconds = 0;
        // A stored integer duration is taken as seconds; any other stored form, such as a string,
        // falls through to reading the local file.
        if (chat.data.has("duration") && chat.data.get("duration") instanceof Integer) {
            seconds = chat.data.getInt("duration");
        } else if (chat.data.has("localFilePath")) {
            try {
                String localFilePath = chat.data.getString("localFilePath");
                Uri uri = Uri.parse(localFilePath);
                File file = new File(localFilePath);
                if (file.exists()) {
                    Log.d("LROFG", "getAudioTextSender Exits:  ");
                } else {
                    Log.d("LROFG", "getAudioTextSender Not Exits:  ");
                }
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    mmr.setDataSource(activity, uri);
                    String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // The metadata duration is in milliseconds, so 65400 becomes 65 seconds, shown
                    // as 01:05; a null value makes parseInt throw and leaves 0.
                    seconds = Integer.parseInt(durationStr) / 1000;
                } finally {
                    // Released in finally, so the retriever is freed even when reading fails.
                    mmr.release();
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            }
        }

        // Top spacing appears only on the first row outside session mode; it is hidden first
        // because the holder may come from another position.
        holder.marginLayout.setVisibility(View.GONE);
        if (position == 0 && !sessionType) {
            holder.marginLayout.setVisibility(View.VISIBLE);
        }

        Log.d("LROFG", "getAudioTextSender milli:  " + seconds);
        int minutes = seconds / 60;
        seconds = seconds % 60;
        int hours = minutes / 60;
        minutes = minutes % 60;

        String durationStr = (hours > 0 ? String.format(Locale.US, "%02d", hours) + ":" : "")
                + String.format(Locale.US, "%02d", minutes) + ":"
                + String.format(Locale.US, "%02d", seconds);
        holder.duration.setText(durationStr);
        holder.timestamp.setText(formatTimestamp(chat.time));
        // The play button carries its position for actionClickListener and is tagged again on
        // every bind.
        holder.playButton.setTag(position);
        holder.playButton.setOnClickListener(actionClickListener);

        // All four control layouts are hidden first, so exactly one of them is shown below.
        holder.playLayout.setVisibility(View.GONE);
        holder.uploadingLayout.setVisibility(View.GONE);
        holder.uploadLayout.setVisibility(View.GONE);
        holder.download_layout.setVisibility(View.GONE);

        // The status picks the control: notUploading shows upload, uploading and downloading share
        // the spinner, notDownloaded shows download, and any other value shows play.
        if (chat.data.has("uploadStatus")) {
            Log.d("LROFG", "getAudioTextSender hasuploadStattys:  ");
            if (chat.data.getString("uploadStatus").equals("notUploading")) {
                holder.uploadLayout.setVisibility(View.VISIBLE);
            } else if (chat.data.getString("uploadStatus").equals("uploading")) {
                holder.uploadingLayout.setVisibility(View.VISIBLE);
            } else if (chat.data.getString("uploadStatus").equals("downloading")) {
                holder.uploadingLayout.setVisibility(View.VISIBLE);
            } else if (chat.data.getString("uploadStatus").equals("notDownloaded")) {
                holder.download_layout.setVisibility(View.VISIBLE);
            } else {
                holder.playLayout.setVisibility(View.VISIBLE);

                // The playing row gets the stop icon, the selector background and progress
                // updates.
                if (position == playingPosition) {

                    holder.isProgressUpdate = true;
                    holder.bubbleArrow.setImageResource(R.drawable.chat_bubble_white);
                    holder.bubbleArrow.setColorFilter(Color.parseColor("#90CAF9"));
                    holder.containerLayout.setBackgroundResource(R.drawable.chat_box_selector);
                    holder.playIcon.setImageResource(R.drawable.ic_stop_white_24dp);
                } else {

                    // Idle rows get the white style and the play icon, which removes any highlight
                    // left by an earlier binding.
                    holder.bubbleArrow.setImageResource(R.drawable.chat_bubble_white);
                    holder.bubbleArrow.setColorFilter(ContextCompat.getColor(activity, R.color.white));
                    holder.containerLayout.setBackgroundResource(R.drawable.chat_box_white);
                    holder.playIcon.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                }
            }

        } else {
            // Without a status, sender 0 rows offer upload and rows from other senders show the
            // spinner.
            if (chat.sender == 0) {
                holder.uploadLayout.setVisibility(View.VISIBLE);
            } else {
                holder.uploadingLayout.setVisibility(View.VISIBLE);
            }

        }


        // The bar starts at 0 on every bind; only onSeekUpdated moves it, and only for the playing
        // holder.
        holder.seekBar.setProgress(0);
        holder.seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        return convertView;
    }

    /**
     * Builds the left-hand audio bubble for received messages, with a styled transcript, an
     * optional quoted message, the duration and the same status-driven controls as the sender
     * view. Binding the playing row also marks the message as played.
     */
    public final View getAudioTextReceiverView(int position, View convertView, ViewGroup parent) throws JSONException {
        AudioTextViewHolder holder;
        ChatStudent chat = getItem(position);
        if (convertView != null) {
            holder = (AudioTextViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.listitem_chat_teacher_audio_text_left, parent, false);
            holder = new AudioTextViewHolder();
            holder.marginLayout = convertView.findViewById(R.id.marginLayout);
            holder.bubbleArrow = (ImageView) convertView.findViewById(R.id.speech_bubble_arrow);
            holder.containerLayout = (LinearLayout) convertView.findViewById(R.id.container);
            holder.duration = (TextView) convertView.findViewById(R.id.duration);
            holder.seekBar = (SeekBar) convertView.findViewById(R.id.seekBar);
            holder.playButton = convertView.findViewById(R.id.playButton);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.play);
            holder.playLayout = convertView.findViewById(R.id.play_layout);
            holder.uploadingLayout = convertView.findViewById(R.id.uploading_layout);
            holder.uploadLayout = convertView.findViewById(R.id.upload_layout);
            holder.download_layout = convertView.findViewById(R.id.download_layout);
            holder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
            holder.messageTextView = (TextView) convertView.findViewById(R.id.messageTextView);
            holder.answeredView = (RelativeLayout) convertView.findViewById(R.id.answeredView);
            holder.answeredRightImage = (CAImageView) convertView.findViewById(R.id.rightImage);
            holder.answeredLeftImage = (ImageView) convertView.findViewById(R.id.leftImage);
            holder.answeredText = (TextView) convertView.findViewById(R.id.answeredText);
            holder.senderName = (TextView) convertView.findViewById(R.id.senderName);
            convertView.setTag(holder);
        }

        // filePath is required: getString throws JSONException when it is missing, and getView
        // turns that into a RuntimeException.
        String filePath = chat.data.getString("filePath");


        // The caption is hidden by default and shown only when the text still has content after
        // trimming.
        holder.messageTextView.setVisibility(View.GONE);
        holder.isProgressUpdate = false;
        // The grey session style is applied before the status styling below, which replaces it for
        // the playing row.
        if (sessionType) {
            holder.bubbleArrow.setImageResource(R.drawable.chat_bubble_grey);
            holder.bubbleArrow.setColorFilter(Color.parseColor("#cfd8dc"));
            holder.containerLayout.setBackgroundResource(R.drawable.chat_box_grey);
        }
        holder.marginLayout.setVisibility(View.GONE);
        if (position == 0 && !sessionType) {
            holder.marginLayout.setVisibility(View.VISIBLE);
        }
        if (chat.data.has("text")) {
            String text = chat.data.getString("text").trim();
            if (CAUtility.isValidString(text)) {
                SpannableString sText = buildStyledText(text);
                // Span lists keep their styling as a SpannableString; other text is rendered again
                // as HTML, with link handling.
                if (text.contains("type") && (text.contains("strike") || text.contains("correction"))) {
                    if (sText != null) {
                        if (CAUtility.isValidString(sText.toString().trim())) {
                            holder.messageTextView.setText(sText);
                            holder.messageTextView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (sText != null) {
                        if (CAUtility.isValidString(sText.toString().trim())) {
                            holder.messageTextView.setText(Html.fromHtml(sText.toString().trim()));
                            holder.messageTextView.setVisibility(View.VISIBLE);
                            holder.messageTextView.setMovementMethod(new TextViewClickMovement(new TextViewClickMovement.OnTextViewClickMovementListener() {
                                @Override
                                public void onLinkClicked(String linkText, TextViewClickMovement.LinkType linkType) {
                                    if (TextViewClickMovement.LinkType.WEB_URL == linkType) {
                                        if (CAUtility.isValidString(linkText)) {
                                            if (linkText.contains("chatapp.example")) {
                                                try {
                                                    Intent intent = new Intent(activity, NewDeeplinkUtility.class);
                                                    intent.putExtra("isCalledFromApp", "true");
                                                    intent.putExtra("url", linkText);
                                                    activity.startActivity(intent);
                                                } catch (ActivityNotFoundException e) {
                                                    if (CAUtility.isDebugModeOn)
                                                        e.printStackTrace();
                                                }
                                            } else {
                                                try {
                                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkText)));
                                                } catch (ActivityNotFoundException e) {
                                                    if (CAUtility.isDebugModeOn)
                                                        e.printStackTrace();
                                                } catch (Exception e) {
                                                    if (CAUtility.isDebugModeOn)
                                                        e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onLongClick(String s) {

                                }
                            }, activity));
                        }
                    }
                }
            }
        }
        // The same quoted-message block as in getTextView, reset before each bind.
        holder.answeredView.setVisibility(View.GONE);
        JSONObject original = chat.data.optJSONObject("original");
        if (original != null && original.length() > 0) {
            String originalType = original.optString("type");
            String senderEmail = original.optString("senderEmail");
            final int answeredChatId = original.optInt("chatId");
            if (UserEarning.getUserId(activity).equalsIgnoreCase(senderEmail) || !CAUtility.isValidString(senderEmail)) {
                holder.senderName.setText("You");
            } else {
                holder.senderName.setText("Teacher");
            }
            holder.answeredView.setVisibility(View.VISIBLE);
            holder.answeredView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < chatStudents.size(); i++) {
                        ChatStudent data = chatStudents.get(i);
                        if (data.id == answeredChatId) {
                            data.isSelectedItem = 1;
                            ((CAChatWithStudent) activity).scrollListView(i);
                            break;
                        }
                    }
                }
            });
            if ("text".equalsIgnoreCase(originalType)) {
                holder.answeredLeftImage.setVisibility(View.GONE);
                holder.answeredRightImage.setVisibility(View.GONE);
                holder.answeredText.setVisibility(View.VISIBLE);
                String originalText = original.optString("text");
                if (originalText.contains("type") && (originalText.contains("strike") || originalText.contains("correction"))) {
                    holder.answeredText.setText(buildStyledText(originalText));
                } else {
                    holder.answeredText.setText(Html.fromHtml(buildStyledText(originalText).toString().trim()));
                }
            } else if ("image".equalsIgnoreCase(originalType)) {
                holder.answeredLeftImage.setVisibility(View.VISIBLE);
                holder.answeredLeftImage.setImageResource(R.drawable.camera);
                holder.answeredRightImage.setVisibility(View.GONE);
                holder.answeredText.setVisibility(View.VISIBLE);
                if (CAUtility.isValidString(original.optString("text"))) {
                    if (original.optString("text").contains("type") && (original.optString("text").contains("strike") || original.optString("text").contains("correction"))) {
                        holder.answeredText.setText("Photo" + "\n" + buildStyledText(original.optString("text")));
                    } else {
                        holder.answeredText.setText(Html.fromHtml("Photo" + "\n" + buildStyledText(original.optString("text")).toString().trim()));
                    }
                } else {
                    holder.answeredText.setText("Photo");
                }
                String imagePath = original.optString("imagePath");
                String imagename = new File(imagePath).getName();
                if (CAUtility.isValidString(imagename)) {
                    Glide.with(activity).asBitmap().load(imagePath).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                            if (resource != null) {
                                holder.answeredRightImage.setImageBitmap(resource);
                                holder.answeredRightImage.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            } else if ("audio".equalsIgnoreCase(originalType) || "audio_text".equalsIgnoreCase(originalType)) {
                holder.answeredLeftImage.setVisibility(View.VISIBLE);
                holder.answeredLeftImage.setImageResource(R.drawable.audio_image);
                holder.answeredRightImage.setVisibility(View.GONE);
                holder.answeredText.setVisibility(View.VISIBLE);
                // The same seconds arithmetic as above: 3725 shows as 01:02:05.
                int seconds = original.optInt("duration") / 1;
                int minutes = seconds / 60;
                seconds = seconds % 60;
                int hours = minutes / 60;
                minutes = minutes % 60;

                String durationStr = (hours > 0 ? String.format(Locale.US, "%02d", hours) + ":" : "")
                        + String.format(Locale.US, "%02d", minutes) + ":"
                        + String.format(Locale.US, "%02d", seconds);
                if ("audio_text".equalsIgnoreCase(originalType)) {

                    if (original.optString("text").contains("type") && (original.optString("text").contains("strike") || original.optString("text").contains("correction"))) {
                        holder.answeredText.setText("(" + durationStr + ")\n" + buildStyledText(original.optString("text")));
                    } else {
                        holder.answeredText.setText(Html.fromHtml("(" + durationStr + ")\n" + buildStyledText(original.optString("text")).toString().trim()));
                    }
                } else {
                    holder.answeredText.setText("(" + durationStr + ")");
                }
            } else {
                holder.answeredView.setVisibility(View.GONE);
            }
        }
        // Parsed from filePath and used only when no integer duration is stored.
        Uri uri = Uri.parse(filePath);
        int seconds;
        // Same order of sources as the sender view, except that the fallback reads filePath
        // instead of localFilePath and sets 0 explicitly on failure.
        if (chat.data.has("duration") && chat.data.get("duration") instanceof Integer) {
            seconds = chat.data.getInt("duration");
        } else {
            try {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    mmr.setDataSource(activity, uri);
                    String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    seconds = Integer.parseInt(durationStr) / 1000;
                } finally {
                    mmr.release();
                }
            } catch (Exception e) {
                seconds = 0;
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            }
        }
        Log.d("LROFG", "getAudioTextViewReceiver 2: " + seconds);
        // Dividing by 1 leaves the seconds unchanged.
        seconds = seconds / 1;
        int minutes = seconds / 60;
        seconds = seconds % 60;
        int hours = minutes / 60;
        minutes = minutes % 60;

        String durationStr = (hours > 0 ? String.format(Locale.US, "%02d", hours) + ":" : "")
                + String.format(Locale.US, "%02d", minutes) + ":"
                + String.format(Locale.US, "%02d", seconds);
        holder.duration.setText(durationStr);
        holder.timestamp.setText(formatTimestamp(chat.time));
        // Tagged for actionClickListener; the control layouts are hidden next so that only one of
        // them shows.
        holder.playButton.setTag(position);
        holder.playButton.setOnClickListener(actionClickListener);

        holder.playLayout.setVisibility(View.GONE);
        holder.uploadingLayout.setVisibility(View.GONE);
        holder.uploadLayout.setVisibility(View.GONE);
        holder.download_layout.setVisibility(View.GONE);
        // The same status-to-control mapping as in getAudioTextSenderView.
        if (chat.data.has("uploadStatus")) {
            Log.d("LROFG", "getAudioTextViewReceiver 3: ");
            if (chat.data.getString("uploadStatus").equals("notUploading")) {
                holder.uploadLayout.setVisibility(View.VISIBLE);
            } else if (chat.data.getString("uploadStatus").equals("uploading")) {
                holder.uploadingLayout.setVisibility(View.VISIBLE);
            } else if (chat.data.getString("uploadStatus").equals("downloading")) {
                holder.uploadingLayout.setVisibility(View.VISIBLE);
            } else if (chat.data.getString("uploadStatus").equals("notDownloaded")) {
                holder.download_layout.setVisibility(View.VISIBLE);
            } else {
                holder.playLayout.setVisibility(View.VISIBLE);
                // Binding the playing row is the step that marks a received message as played.
                if (position == playingPosition) {
                    // Mark the message as played and persist it off the UI thread
                    chat.status = 1;
                    try {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ChatStudent.update(null, chat);
                            }
                        }).start();
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn)
                            e.printStackTrace();
                    }

                    // The playing style is drawn after any session grey, so the active row stands
                    // out in both modes.
                    holder.isProgressUpdate = true;
                    holder.bubbleArrow.setImageResource(R.drawable.chat_bubble_white);
                    holder.bubbleArrow.setColorFilter(Color.parseColor("#90CAF9"));
                    holder.containerLayout.setBackgroundResource(R.drawable.chat_box_selector);
                    holder.playIcon.setImageResource(R.drawable.ic_stop_white_24dp);
                } else {
                    // Idle received rows are grey in session mode; otherwise played messages
                    // (status 1) and unplayed ones get different green bubble resources.
                    if (sessionType) {
                        holder.bubbleArrow.setImageResource(R.drawable.chat_bubble_grey);
                        holder.bubbleArrow.setColorFilter(Color.parseColor("#cfd8dc"));
                        holder.containerLayout.setBackgroundResource(R.drawable.chat_box_grey);
                    } else {
                        if (chat.status == 1) {
                            holder.bubbleArrow.setImageResource(R.drawable.chat_bubble_white);
                            holder.bubbleArrow.setColorFilter(ContextCompat.getColor(activity, R.color.ca_green_50_lighter));
                            holder.containerLayout.setBackgroundResource(R.drawable.chat_box_green_50_lighter_8dp);
                        } else {
                            holder.bubbleArrow.setImageResource(R.drawable.chat_bubble_white);
                            holder.bubbleArrow.setColorFilter(ContextCompat.getColor(activity, R.color.ca_green_20_lighter));
                            holder.containerLayout.setBackgroundResource(R.drawable.chat_box_green_20_lighter_8dp);
                        }
                    }
                    holder.playIcon.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                }
            }
        } else {
            // Without a status, sender 0 would get the upload control and other senders the
            // spinner.
            Log.d("LROFG", "getAudioTextViewReceiver 4: ");
            if (chat.sender == 0) {
                holder.uploadLayout.setVisibility(View.VISIBLE);
            } else {
                holder.uploadingLayout.setVisibility(View.VISIBLE);
            }
        }

        // Reset for the same reason as in the sender view.
        holder.seekBar.setProgress(0);
        holder.seekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        return convertView;
    }

    /**
     * Turns a JSON array of parts, each with a text and a type, into one line. Parts are trimmed
     * and joined with single spaces; strike parts get a strikethrough in ca_red, and correction
     * parts turn ca_green. Input that is not such an array comes back unchanged.
     */
    public final SpannableString buildStyledText(String originalText) {
        SpannableString spanString = new SpannableString(originalText);
        if (CAUtility.isValidString(originalText)) {
            try {
                StringBuffer stringBuffer = new StringBuffer();
                JSONArray jsonArray = new JSONArray(originalText);
                ArrayList<HashMap<String, String>> spanList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    String text = jsonObject.optString("text");
                    if (text != null) {
                        text = text.trim();
                    }
                    String mType = jsonObject.optString("type");
                    HashMap<String, String> spanHashMap = new HashMap<>();
                    int startIndex = stringBuffer.length() == 0 ? 0 : stringBuffer.length() + 1;
                    spanHashMap.put("start", String.valueOf(startIndex));
                    spanHashMap.put("end", String.valueOf(startIndex + text.length()));
                    spanHashMap.put("type", mType);
                    spanList.add(spanHashMap);

                    // A space is added only between parts, never before the first part that has
                    // text.
                    if (stringBuffer.length() > 0)
                        stringBuffer.append(" ");
                    stringBuffer.append(text);
                }
                // The parts are already trimmed, so when every part is non-empty this trim removes
                // nothing and the stored offsets still line up.
                String textToDisplay = stringBuffer.toString().trim();

                spanString = new SpannableString(textToDisplay);
                for (int i = 0; i < spanList.size(); i++) {
                    HashMap<String, String> spanData = spanList.get(i);
                    int startIndex = Integer.valueOf(spanData.get("start"));
                    int endIndex = Integer.valueOf(spanData.get("end"));
                    String styleType = spanData.get("type");
                    // Strike parts get both a strikethrough and a red foreground.
                    if ("strike".equalsIgnoreCase(styleType)) {
                        spanString.setSpan(new StrikethroughSpan(), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.ca_red)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else if ("correction".equalsIgnoreCase(styleType)) {
                        spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.ca_green)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
        }
        return spanString;
    }

    /**
     * Builds the left-hand image bubble: a placeholder first, then the picture loaded by Glide, an
     * optional caption, a quoted message and the timestamp.
     */
    public final View getImageReceiverView(int position, View convertView, ViewGroup parent) throws JSONException {
        final ImageViewHolder holder;
        ChatStudent chat = getItem(position);
        Log.d("LROFG", "getAudioTextViewReceiver 1: " + chat.toString());
        if (convertView != null) {
            holder = (ImageViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.listitem_chat_teacher_image_left, parent, false);
            holder = new ImageViewHolder();
            holder.bubbleArrow = (ImageView) convertView.findViewById(R.id.speech_bubble_arrow);
            holder.containerLayout = (RelativeLayout) convertView.findViewById(R.id.container);
            holder.rootView = convertView.findViewById(R.id.rootView);
            holder.imageOverlay = (LinearLayout) convertView.findViewById(R.id.chat_message_image_overlay);
            holder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
            holder.marginLayout = convertView.findViewById(R.id.marginLayout);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.chatImage = (ImageView) convertView.findViewById(R.id.chat_message_image);
            holder.imageDownload = (LinearLayout) convertView.findViewById(R.id.chat_message_image_download);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.chat_message_image_download_progress);
            holder.answeredView = (RelativeLayout) convertView.findViewById(R.id.answeredView);
            holder.answeredRightImage = (ImageView) convertView.findViewById(R.id.rightImage);
            holder.answeredLeftImage = (ImageView) convertView.findViewById(R.id.leftImage);
            holder.answeredText = (TextView) convertView.findViewById(R.id.answeredText);
            holder.senderName = (TextView) convertView.findViewById(R.id.senderName);

            convertView.setTag(holder);
        }
        if (sessionType) {
            holder.bubbleArrow.setImageResource(R.drawable.chat_bubble_grey);
            holder.bubbleArrow.setColorFilter(Color.parseColor("#cfd8dc"));
            holder.containerLayout.setBackgroundResource(R.drawable.chat_box_grey);
        }

        // The download icon shows until a load starts, and the spinner shows only while a load is
        // pending.
        holder.imageDownload.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.GONE);
        holder.rootView.setVisibility(View.VISIBLE);

        // The click handler and bitmap are reset so that a recycled row never opens or shows the
        // previous message's picture.
        holder.chatImage.setOnClickListener(null);
        holder.chatImage.setImageResource(R.drawable.ca_image_placeholder);
        // Cancels this holder's previous load so a late result cannot land on the row after it has
        // been rebound.
        if (holder.imageTarget != null) {
            Glide.with(activity).clear(holder.imageTarget);
            holder.imageTarget = null;
        }
        // Without imagePath, the placeholder and the download icon stay.
        if (chat.data.has("imagePath")) {
            final String downloadPath = chat.data.getString("imagePath");
            String imageName = new File(downloadPath).getName();
            Log.i("ImageTesting", "downloadPath = " + downloadPath);
            Log.i("ImageTesting", "imageName = " + imageName);
            String filePath = activity.getFilesDir() + "/student chatImages/" + imageName;
            // A usable file name starts the load, turning the spinner on and the download icon
            // off.
            if (CAUtility.isValidString(imageName)) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.imageDownload.setVisibility(View.GONE);
                // The target is kept on the holder so that the next bind can clear it.
                holder.imageTarget = Glide.with(activity).asBitmap().load(downloadPath).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                        // When the picture arrives, it replaces the placeholder and the overlay
                        // hides. Tapping it opens the full image through the activity, which must
                        // be a CAChatWithStudent.
                        if (resource != null) {
                            holder.chatImage.setImageBitmap(resource);
                            holder.imageDownload.setVisibility(View.GONE);
                            holder.progressBar.setVisibility(View.GONE);
                            holder.imageOverlay.setVisibility(View.GONE);
                            holder.chatImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ((CAChatWithStudent) activity).fullImageView(downloadPath);
                                }
                            });
                        }
                    }
                });
            } else {
                // When the path has no file name, any Glide request tied to the image view itself
                // is cleared.
                Glide.with(activity).clear(holder.chatImage);
            }
        }

        // First-row spacing, as in the audio views.
        holder.marginLayout.setVisibility(View.GONE);
        if (position == 0 && !sessionType) {
            holder.marginLayout.setVisibility(View.VISIBLE);
        }

        // The caption is hidden unless the text is valid; span lists keep their styles, and other
        // text is shown as HTML with link handling.
        holder.text.setVisibility(View.GONE);
        if (chat.data.has("text")) {
            String text = chat.data.getString("text");
            if (CAUtility.isValidString(text)) {
                if (text.contains("type") && (text.contains("strike") || text.contains("correction"))) {
                    holder.text.setText(buildStyledText(text));
                    holder.text.setVisibility(View.VISIBLE);
                } else {
                    holder.text.setText(Html.fromHtml(buildStyledText(text).toString().trim()));
                    holder.text.setVisibility(View.VISIBLE);
                    holder.text.setMovementMethod(new TextViewClickMovement(new TextViewClickMovement.OnTextViewClickMovementListener() {
                        @Override
                        public void onLinkClicked(String linkText, TextViewClickMovement.LinkType linkType) {
                            if (TextViewClickMovement.LinkType.WEB_URL == linkType) {
                                if (CAUtility.isValidString(linkText)) {
                                    if (linkText.contains("chatapp.example")) {
                                        try {
                                            Intent intent = new Intent(activity, NewDeeplinkUtility.class);
                                            intent.putExtra("isCalledFromApp", "true");
                                            intent.putExtra("url", linkText);
                                            activity.startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            if (CAUtility.isDebugModeOn)
                                                e.printStackTrace();
                                        }
                                    } else {
                                        try {
                                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkText)));
                                        } catch (ActivityNotFoundException e) {
                                            if (CAUtility.isDebugModeOn)
                                                e.printStackTrace();
                                        } catch (Exception e) {
                                            if (CAUtility.isDebugModeOn)
                                                e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onLongClick(String s) {

                        }
                    }, activity));
                }
            }
        }

        // The quoted-message block, as in the other builders.
        holder.answeredView.setVisibility(View.GONE);
        JSONObject original = chat.data.optJSONObject("original");
        if (original != null && original.length() > 0) {
            String originalType = original.optString("type");
            String senderEmail = original.optString("senderEmail");
            final int answeredChatId = original.optInt("chatId");
            if (UserEarning.getUserId(activity).equalsIgnoreCase(senderEmail) || !CAUtility.isValidString(senderEmail)) {
                holder.senderName.setText("You");
            } else {
                holder.senderName.setText("Teacher");
            }
            holder.answeredView.setVisibility(View.VISIBLE);
            holder.answeredView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < chatStudents.size(); i++) {
                        ChatStudent data = chatStudents.get(i);
                        if (data.id == answeredChatId) {
                            data.isSelectedItem = 1;
                            ((CAChatWithStudent) activity).scrollListView(i);
                            break;
                        }
                    }
                }
            });
            if ("text".equalsIgnoreCase(originalType)) {
                holder.answeredLeftImage.setVisibility(View.GONE);
                holder.answeredRightImage.setVisibility(View.GONE);
                holder.answeredText.setVisibility(View.VISIBLE);
                // Text quotes here use buildStyledText directly, so plain text is shown as it is
                // rather than as HTML.
                holder.answeredText.setText(buildStyledText(original.optString("text")));
            } else if ("image".equalsIgnoreCase(originalType)) {
                holder.answeredLeftImage.setVisibility(View.VISIBLE);
                holder.answeredLeftImage.setImageResource(R.drawable.camera);
                holder.answeredRightImage.setVisibility(View.GONE);
                holder.answeredText.setVisibility(View.VISIBLE);
                if (CAUtility.isValidString(original.optString("text"))) {
                    if (original.optString("text").contains("type") && (original.optString("text").contains("strike") || original.optString("text").contains("correction"))) {
                        holder.answeredText.setText("Photo" + "\n" + buildStyledText(original.optString("text")));
                    } else {
                        holder.answeredText.setText(Html.fromHtml("Photo" + "\n" + buildStyledText(original.optString("text")).toString().trim()));
                    }
                } else {
                    holder.answeredText.setText("Photo");
                }
                String imagePath = original.optString("imagePath");
                String imagename = new File(imagePath).getName();
                if (CAUtility.isValidString(imagename)) {
                    Glide.with(activity).asBitmap().load(imagePath).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                            if (resource != null) {
                                holder.answeredRightImage.setImageBitmap(resource);
                                holder.answeredRightImage.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } else {
                    // Without a file name, the right image's own Glide request is cleared.
                    Glide.with(activity).clear(holder.answeredRightImage);
                }
            } else if ("audio".equalsIgnoreCase(originalType) || "audio_text".equalsIgnoreCase(originalType)) {
                holder.answeredLeftImage.setVisibility(View.VISIBLE);
                holder.answeredLeftImage.setImageResource(R.drawable.audio_image);
                holder.answeredRightImage.setVisibility(View.GONE);
                holder.answeredText.setVisibility(View.VISIBLE);
                // The same seconds-to-label arithmetic as the other quote blocks.
                int seconds = original.optInt("duration") / 1;
                int minutes = seconds / 60;
                seconds = seconds % 60;
                int hours = minutes / 60;
                minutes = minutes % 60;

                String durationStr = (hours > 0 ? String.format(Locale.US, "%02d", hours) + ":" : "")
                        + String.format(Locale.US, "%02d", minutes) + ":"
                        + String.format(Locale.US, "%02d", seconds);
                if ("audio_text".equalsIgnoreCase(originalType)) {

                    if (original.optString("text").contains("type") && (original.optString("text").contains("strike") || original.optString("text").contains("correction"))) {
                        holder.answeredText.setText("(" + durationStr + ")\n" + buildStyledText(original.optString("text")));
                    } else {
                        holder.answeredText.setText(Html.fromHtml("(" + durationStr + ")\n" + buildStyledText(original.optString("text")).toString().trim()));
                    }
                } else {
                    holder.answeredText.setText("(" + durationStr + ")");
                }
            } else {
                holder.answeredView.setVisibility(View.GONE);
            }
        }
        // The timestamp, as in the other rows.
        holder.timestamp.setText(formatTimestamp(chat.time));

        return convertView;
    }

    /**
     * Builds the right-hand image bubble for sender 0. It uses the same placeholder and loading
     * flow as the receiver view, but it has no quoted block and no session styling, and it shows
     * the caption as raw HTML.
     */
    public final View getImageSenderView(int position, View convertView, ViewGroup parent) throws JSONException {
        final ImageViewHolder holder;
        final ChatStudent chat = getItem(position);
        if (convertView != null) {
            holder = (ImageViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.listitem_chat_teacher_image_right, parent, false);
            holder = new ImageViewHolder();
            holder.bubbleArrow = (ImageView) convertView.findViewById(R.id.speech_bubble_arrow);
            holder.containerLayout = (RelativeLayout) convertView.findViewById(R.id.container);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.marginLayout = convertView.findViewById(R.id.marginLayout);
            holder.rootView = (RelativeLayout) convertView.findViewById(R.id.rootView);
            holder.imageOverlay = (LinearLayout) convertView.findViewById(R.id.chat_message_image_overlay);
            holder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
            holder.chatImage = (CAImageView) convertView.findViewById(R.id.chat_message_image);
            holder.imageDownload = (LinearLayout) convertView.findViewById(R.id.chat_message_image_download);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.chat_message_image_download_progress);
            holder.answeredView = (RelativeLayout) convertView.findViewById(R.id.answeredView);
            holder.answeredRightImage = (CAImageView) convertView.findViewById(R.id.rightImage);
            holder.answeredLeftImage = (ImageView) convertView.findViewById(R.id.leftImage);
            holder.answeredText = (TextView) convertView.findViewById(R.id.answeredText);
            holder.senderName = (TextView) convertView.findViewById(R.id.senderName);
            convertView.setTag(holder);
        }

        holder.imageDownload.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.GONE);
        holder.rootView.setVisibility(View.VISIBLE);
        // The overlay is shown on every bind and hidden once the picture arrives.
        holder.imageOverlay.setVisibility(View.VISIBLE);

        holder.chatImage.setOnClickListener(null);
        holder.chatImage.setImageResource(R.drawable.ca_image_placeholder);
        // Drops the earlier load so it cannot paint over this row after recycling.
        if (holder.imageTarget != null) {
            Glide.with(activity).clear(holder.imageTarget);
            holder.imageTarget = null;
        }
        holder.marginLayout.setVisibility(View.GONE);
        if (position == 0 && !sessionType) {
            holder.marginLayout.setVisibility(View.VISIBLE);
        }


        if (chat.data.has("imagePath")) {
            final String downloadPath = chat.data.getString("imagePath");
            String imageName = new File(downloadPath).getName();
            String filePath = activity.getFilesDir() + "/teacher chatImages/" + imageName;
            if (CAUtility.isValidString(imageName)) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.imageDownload.setVisibility(View.GONE);
                // Kept on the holder so the next bind can clear it.
                holder.imageTarget = Glide.with(activity).asBitmap().load(downloadPath).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                        // When the picture arrives, it replaces the placeholder and becomes
                        // tappable for the full-size view.
                        holder.chatImage.setImageBitmap(resource);
                        holder.imageDownload.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.GONE);
                        holder.imageOverlay.setVisibility(View.GONE);
                        holder.chatImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((CAChatWithStudent) activity).fullImageView(downloadPath);
                            }
                        });

                    }
                });
            }
        }

        holder.timestamp.setText(formatTimestamp(chat.time));

        // The caption is hidden by default and shown as HTML when valid, with the same link
        // routing as the other bubbles.
        holder.text.setVisibility(View.GONE);
        if (chat.data.has("text")) {
            String text = chat.data.getString("text");
            if (CAUtility.isValidString(text)) {
                holder.text.setText(Html.fromHtml(text.trim()));
                holder.text.setVisibility(View.VISIBLE);
                holder.text.setMovementMethod(new TextViewClickMovement(new TextViewClickMovement.OnTextViewClickMovementListener() {
                    @Override
                    public void onLinkClicked(String linkText, TextViewClickMovement.LinkType linkType) {
                        if (TextViewClickMovement.LinkType.WEB_URL == linkType) {
                            if (CAUtility.isValidString(linkText)) {
                                if (linkText.contains("chatapp.example")) {
                                    try {
                                        Intent intent = new Intent(activity, NewDeeplinkUtility.class);
                                        intent.putExtra("isCalledFromApp", "true");
                                        intent.putExtra("url", linkText);
                                        activity.startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        if (CAUtility.isDebugModeOn)
                                            e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkText)));
                                    } catch (ActivityNotFoundException e) {
                                        if (CAUtility.isDebugModeOn)
                                            e.printStackTrace();
                                    } catch (Exception e) {
                                        if (CAUtility.isDebugModeOn)
                                            e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onLongClick(String s) {

                    }
                }, activity));
            }
        }
        return convertView;
    }

    /**
     * Formats a message time relative to now: a clock time for today, Yesterday, a short weekday
     * within the last week, or a day/month/year date otherwise, all in the US locale.
     */
    public final String formatTimestamp(long timestamp) {
        String formattedTimestamp;

        Calendar updateTimeCalendar = Calendar.getInstance();
        updateTimeCalendar.setTimeInMillis(timestamp);

        // Moves a second calendar to midnight today: HOUR is the 12-hour field, so setting it to 0
        // together with AM gives 00:00.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        today.set(Calendar.AM_PM, Calendar.AM);
        // after is strict, so a message stamped exactly at midnight falls through to Yesterday.
        if (updateTimeCalendar.after(today)) {
            // Example: a message sent at 14:30 today shows as 02:30 PM.
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
            formattedTimestamp = sdf.format(new Date(timestamp));
            return formattedTimestamp;
        }

        // Now midnight yesterday, so any time since then that is not today shows as Yesterday.
        today.add(Calendar.DATE, -1);
        if (updateTimeCalendar.after(today)) {
            formattedTimestamp = "Yesterday";
            return formattedTimestamp;
        }

        // Six more days back reaches midnight seven days ago, so messages from that day up to the
        // day before yesterday show a weekday such as Mon.
        today.add(Calendar.DATE, -6);
        if (updateTimeCalendar.after(today)) {
            SimpleDateFormat sdf = new SimpleDateFormat("EEE", Locale.US);
            formattedTimestamp = sdf.format(new Date(timestamp));
            return formattedTimestamp;
        }

        // Older messages get a two-digit day and month and a four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        formattedTimestamp = sdf.format(new Date(timestamp));
        return formattedTimestamp;
    }

    /**
     * Playback has finished: clears the playing row and its bar, then refreshes so the row shows
     * the play icon again.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playingHolder != null) {
            playingHolder.seekBar.setProgress(0);
        }
        playingPosition = -1;
        playingHolder = null;
        notifyDataSetChanged();
    }

    /**
     * Called by the host with the player's position and length. It moves only the playing row's
     * bar, and only while that holder is still bound to the playing position.
     */
    public void onSeekUpdated(int currentPosition, int duration) {
        if (playingHolder != null) {
            if(playingHolder.isProgressUpdate) {
                // Max is set before progress because the bar limits progress to its max; a holder
                // reset to max 0 would otherwise stay at 0.
                playingHolder.seekBar.setMax(duration);
                playingHolder.seekBar.setProgress(currentPosition);
                if (currentPosition > playingHolder.seekBar.getProgress()) {
                    playingHolder.seekBar.setProgress(currentPosition);
                }
            }
            else {
                // A holder rebound to another message has its bar set to 0 and its max to 0, so it
                // shows no progress.
                playingHolder.seekBar.setProgress(0);
                playingHolder.seekBar.setMax(0);
            }
        }
    }

    /**
     * Stops playback before a recording: clears the playing row, tells the listener to stop, and
     * refreshes with every row disabled.
     */
    public void onRecordingStarted() {
        isRecording = true;
        if (playingHolder != null) {
            playingHolder.seekBar.setProgress(0);
        }
        playingPosition = -1;
        playingHolder = null;
        playbackListener.onStopClicked();
        notifyDataSetChanged();
    }

    /**
     * Re-enables the rows and redraws them.
     */
    public void onRecordingFinished() {
        isRecording = false;
        notifyDataSetChanged();
    }

    /**
     * Replaces the data; the playing marker is dropped because the old position may point at a
     * different message in the new list.
     */
    public void onListUpdated(ArrayList<ChatStudent> chats) {
        chatStudents = chats;
        playingPosition = -1;
        playingHolder = null;
        notifyDataSetChanged();
    }

    /**
     * Toggles audio for a row. Tapping a different row makes it the playing one and either plays
     * its local file or starts a download; tapping the playing row stops it.
     */
    public final void playOrDownload(int position, final ChatStudent chat, AudioTextViewHolder holder) throws JSONException, IOException {
        // When switching rows, the old row's bar is set to 0 first so that only the new row shows
        // progress.
        if (position != playingPosition) {
            if (playingHolder != null) {
                playingHolder.seekBar.setProgress(0);
            }
            // The marker and holder are set before the listener call, so onSeekUpdated can reach
            // the holder as soon as the player reports progress.
            playingPosition = position;
            playingHolder = holder;
            Log.d("LROFG", "palyOrDownlaod 1: " + chat.toString());
            // Plays only a localFilePath that exists on disk; otherwise the audio is fetched,
            // which also switches the row to the spinner.
            if (chat.data.has("localFilePath")) {
                String localFilePath = chat.data.getString("localFilePath");
                File audioFile = new File(localFilePath);
                if (audioFile.exists()) {
                    playbackListener.onPlayClicked(audioFile);
                } else
                    downloadAudio(chat);
            } else
                downloadAudio(chat);
            // Redraws so that the new row shows the stop icon and the old one the play icon.
            notifyDataSetChanged();
        } else {
            // A tap on the same row again is treated as stop.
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
     * Marks the message as downloading, saves it and redraws so the spinner shows at once, then
     * queues CAChatStudentDownloader with the message and its filePath.
     */
    public final void downloadAudio(ChatStudent chat) throws JSONException {
        chat.data.put("uploadStatus", "downloading");
        // The save runs on the calling thread, which is the UI thread for play taps.
        ChatStudent.update(null, chat);
        Log.d("LROFG", "downloadAudio 1:  " + chat.toString());
        notifyDataSetChanged();
        Intent downloadService = new Intent();
        downloadService.putExtra("chat", chat);
        // filePath must be present; getString throws otherwise.
        downloadService.putExtra("chatFilePath", chat.data.getString("filePath"));
        CAChatStudentDownloader.enqueueWork(activity, downloadService);
    }

    /**
     * The same pattern for sending: set the status to uploading, save, redraw, then queue
     * CAChatStudentUploader with the whole message.
     */
    public final void uploadChat(ChatStudent chat) throws JSONException {
        chat.data.put("uploadStatus", "uploading");
        ChatStudent.update(null, chat);
        notifyDataSetChanged();
        Intent workIntent = new Intent();
        workIntent.putExtra("ChatData", chat);
        CAChatStudentUploader.enqueueWork(activity, workIntent);
    }

    /**
     * Does not refresh the list; rows pick up the new mode when they are next bound.
     */
    public void setSessionType(boolean sessionType) {
        this.sessionType = sessionType;
    }

    /**
     * Reported by the feedback buttons of received text rows: BUTTON_POSITIVE for the yes button
     * and BUTTON_NEGATIVE for the no button.
     */
    public interface OnFeedbackSubmitListener {
        int BUTTON_POSITIVE = 0;
        int BUTTON_NEGATIVE = 1;

        void onFeedbackSubmitted(ChatStudent chat, int button);
    }

    /**
     * Implemented by the host that owns the media player: onPlayClicked gets an existing local
     * file, onStopClicked stops playback, and onPlaybackSeeked receives user drags on any row's
     * seek bar.
     */
    public interface MediaPlaybackEventListener {
        void onPlayClicked(File file) throws IOException;

        void onStopClicked();

        void onPlaybackSeeked(int progress, boolean fromUser);
    }

    /**
     * Views of a text row, stored as the row's tag.
     */
    public class TextViewHolder {
        public View rootView;
        public ImageView bubbleArrow;
        public LinearLayout containerLayout;
        public TextView text;
        public TextView timestamp;

        /**
         * Filled only for the left-hand layout; these stay null in right-hand rows.
         */
        public View feedback;
        public Button feedbackYes;
        public Button feedbackNo;
        public RelativeLayout answeredView;
        public CAImageView answeredRightImage;
        public ImageView answeredLeftImage;
        public TextView answeredText;
        public TextView senderName;
    }

    /**
     * Views of an image row; the two image builders fill the same fields from their own layouts.
     */
    public class ImageViewHolder {
        public RelativeLayout rootView;
        public ImageView bubbleArrow;
        public RelativeLayout containerLayout;
        public ImageView chatImage;
        /**
         * The last Glide target started for this row, cleared on the next bind.
         */
        public SimpleTarget<Bitmap> imageTarget;
        public LinearLayout imageDownload;
        public LinearLayout imageOverlay;
        public View marginLayout;
        public ProgressBar progressBar;
        public TextView text;
        public TextView timestamp;

        public RelativeLayout answeredView;

        public ImageView answeredRightImage;
        public ImageView answeredLeftImage;
        public TextView answeredText;
        public TextView senderName;
    }

    /**
     * Views of an audio row; the sender and receiver builders share this class, but only the
     * receiver fills the quote fields.
     */
    public class AudioTextViewHolder {
        public ImageView bubbleArrow;
        public LinearLayout containerLayout;
        public TextView messageTextView;
        public TextView duration;
        public SeekBar seekBar;
        public View playButton;
        public ImageView playIcon;
        public View uploadingLayout;
        public View download_layout;
        public View marginLayout;
        public View playLayout;
        public View uploadLayout;
        public TextView timestamp;
        /**
         * True only while the holder is bound to the playing position; onSeekUpdated reads it.
         */
        public boolean isProgressUpdate;

        /**
         * Null in rows built by getAudioTextSenderView.
         */
        public RelativeLayout answeredView;
        public CAImageView answeredRightImage;
        public ImageView answeredLeftImage;
        public TextView answeredText;
        public TextView senderName;
    }
}
