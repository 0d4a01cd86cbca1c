/*
 * Binds a list of teacher-chat messages into text, audio-with-text and image bubbles. Each message
 * is a ChatTeacher whose JSON data carries a "type", and it is placed right or left by whether its
 * sender is 0. getView picks a row kind through getItemViewType and getItemView, then a per-kind
 * builder fills a recycled or freshly inflated view through a view holder, and getView adds a
 * highlight flash for a row reached from a quoted message. Audio rows share one playback state,
 * playingPosition and playingHolder, which togglePlayback sets and which onCompletion,
 * onRecordingStarted and onListUpdated clear before redrawing. A play-button tap either marks the
 * row's uploadStatus and queues an upload or download job, or starts and stops playback through
 * the MediaPlaybackEventListener, whose progress comes back through onSeekUpdated.
 */
package com.SyleNex.teachers;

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
import android.text.SpannableString;
import android.text.Spanned;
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
import com.SyleNex.database.entity.ChatTeacher;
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
 * Besides adapting the chat list, the adapter acts as a MediaPlayer completion listener; when
 * onCompletion is called it clears the shared playback state and redraws the list.
 */
public class CAChatTeacherAdapter extends BaseAdapter implements MediaPlayer.OnCompletionListener{

    /**
     * When true, incoming bubbles use the grey bubble drawables and the first row's extra top view
     * (rootView or marginLayout) stays hidden; it is set through setSessionType and only affects
     * rows bound afterwards.
     */
    public boolean sessionType;

    public Activity activity;
    /**
     * Kept by reference, not copied, so changes the caller makes to this list appear after the
     * next notifyDataSetChanged; onListUpdated replaces it.
     */
    public ArrayList<ChatTeacher> items;
    public LayoutInflater inflater;
    /**
     * May be null, in which case taps on the feedback buttons are ignored.
     */
    public OnFeedbackSubmitListener feedbackListener;
    /**
     * The seek listener checks this for null, but togglePlayback and onRecordingStarted call it
     * without a check, so those paths need a non-null listener.
     */
    public MediaPlaybackEventListener playbackListener;
    /**
     * Width of the default display in pixels, read once in the constructor; text bubbles use a
     * fifth of it as a side margin, e.g. 216 px on a 1080 px wide screen.
     */
    public int screenWidth;

    /**
     * Index of the audio row now playing, or -1 when none; builders compare it with the bound
     * position to give that row the stop icon and seek updates.
     */
    public int playingPosition;

    /**
     * While true, isEnabled reports every row as disabled, so list item clicks are blocked during
     * recording.
     */
    public boolean recording;
    /**
     * Holder of the playing row, or null; onSeekUpdated moves its seek bar. Holders are reused by
     * recycled views, so its isProgressUpdate flag, reset on each bind, tells whether it still
     * shows the playing row.
     */
    public AudioTextViewHolder playingHolder;

    public CAChatTeacherAdapter(Activity activity, ArrayList<ChatTeacher> items, MediaPlaybackEventListener playbackListener, OnFeedbackSubmitListener feedbackListener) {
        this.activity = activity;
        this.items = items;
        // Logs every item once when the adapter is built.
        for(int i=0; i<items.size();i++){
            Log.d("LROFG", "CAChatTeacherAdapter 1: " + items.get(i).toString());
        }
        this.inflater = LayoutInflater.from(activity);
        this.feedbackListener = feedbackListener;
        this.playbackListener = playbackListener;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        // The width comes from the activity's window manager, so the activity must already be
        // attached to a window when the adapter is constructed.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        this.screenWidth = displaymetrics.widthPixels;

        // Nothing plays at start; -1 never equals a list position.
        this.playingPosition = -1;
        this.playingHolder = null;
    }

    @Override
    public int getCount() {
        // Count follows whichever list is current, so it changes after onListUpdated.
        return this.items.size();
    }

    @Override
    public ChatTeacher getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; hasStableIds is not overridden, so BaseAdapter declares the ids
        // unstable and the list does not rely on them.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // The list requires every value returned by getItemViewType to be below this count; seven
        // slots cover types 0 to 6, while the code returns 1 to 6.
        return 7;
    }

    // 1/2: text, 3/4: audio or other, 5/6: image; the odd type is used when sender is 0
    @Override
    public int getItemViewType(int position) {
        try {
            ChatTeacher chat = getItem(position);

            // getString throws JSONException when "type" is missing, which the catch logs before
            // the method falls back to 1.
            String type = chat.data.getString("type");

            if (type.equals("text")) {
                if (chat.sender == 0) {
                    return 1;
                } else {
                    return 2;
                }
            } else if (type.equals("audio_text")) {
                if (chat.sender == 0) {
                    return 3;
                } else {
                    return 4;
                }
            } else if (type.equals("image")) {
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
        }

        // Fallback after a JSON error. For a row whose sender is not 0 this yields 1, which
        // getItemView handles by inflating a fresh left text bubble instead of reusing a
        // right-side one.
        return 1;
    }

    /**
     * One listener is shared by the feedback buttons and the play buttons; each view's tag holds
     * the row position set while binding, so the handler looks up the current ChatTeacher instead
     * of capturing one.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Feedback buttons exist only in the left text layout, and their tags are refreshed on
            // every bind, so a recycled button reports the row it shows now.
            if (v.getId() == R.id.feedback_yes) {
                int position = (int) v.getTag();
                if (feedbackListener != null) {
                    feedbackListener.onFeedbackSubmitted(getItem(position), OnFeedbackSubmitListener.BUTTON_POSITIVE);
                }
            } else if (v.getId() == R.id.feedback_no) {
                int position = (int) v.getTag();
                if (feedbackListener != null) {
                    feedbackListener.onFeedbackSubmitted(getItem(position), OnFeedbackSubmitListener.BUTTON_NEGATIVE);
                }
            } else if (v.getId() == R.id.playButton) {
                // JSON access, the holder cast, playback start and job queuing all run inside this
                // try; any failure is only printed in debug mode, so a failed tap has no visible
                // effect.
                try {
                    int position = (int) v.getTag();
                    ChatTeacher chat = getItem(position);
                    Log.d("LROFG", "playBiuttonClickedL chat is : " + chat.toString());
                    // Outgoing audio, sender 0: a missing uploadStatus or "notUploading" queues an
                    // upload, "uploading" ignores the tap, and every other value counts as
                    // uploaded and toggles playback.
                    if (chat.sender == 0) {
                        if (chat.data.has("uploadStatus")) {
                            if (chat.data.getString("uploadStatus").equals("notUploading")) {
                                //Upload The Material;
                                Log.d("LROFG", "PalyButton 1: ");
                                uploadAudio(chat);
                            } else if (chat.data.getString("uploadStatus").equals("uploading")) {
                                //do nothing because it is uploading;
                                Log.d("LROFG", "PalyButton 2: ");
                            } else {
                                Log.d("LROFG", "PalyButton 3: ");
                                // The holder is taken from the tag of the view three parents above
                                // the play button, which must be the row root tagged by the audio
                                // builders; changing how deep the button sits in the layout breaks
                                // this cast.
                                togglePlayback(position, chat, (AudioTextViewHolder) ((View) v.getParent().getParent().getParent()).getTag());
                            }
                        } else {
                            Log.d("LROFG", "PalyButton 4: ");
                            uploadAudio(chat);
                        }

                    } else {
                        Log.d("LROFG", "PalyButton 5: ");

                        // Incoming rows are downloaded when uploadStatus is missing or exactly
                        // "notDownload" or "notDownloaded". "downloading" ignores the tap, and any
                        // other value toggles playback.
                        if (chat.data.has("uploadStatus")) {
                            Log.d("LROFG", "PalyButton 6: ");
                            if (chat.data.getString("uploadStatus").equals("notDownload") || chat.data.getString("uploadStatus").equals("notDownloaded")) {
                                downloadAudio(chat);
                            } else if (chat.data.getString("uploadStatus").equals("downloading")) {
                                //Do Nothing;
                                Log.d("LROFG", "PalyButton 7: ");
                            } else {
                                Log.d("LROFG", "PalyButton 8: ");
                                // The same three-parent walk reaches the incoming row's holder.
                                togglePlayback(position, chat, (AudioTextViewHolder) ((View) v.getParent().getParent().getParent()).getTag());
                            }
                        } else {
                            Log.d("LROFG", "PalyButton 9: ");
                            downloadAudio(chat);
                        }

                    }
                } catch (Throwable t) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(t);
                    }
                }

            }
        }
    };

    /**
     * Only user drags are forwarded; setProgress calls made by onSeekUpdated, onCompletion and the
     * builders arrive with fromUser false, so they are not echoed back to the player.
     */
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (playbackListener != null) {
                if (fromUser) {
                    playbackListener.onPlaybackSeeked(progress, fromUser);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };


    @Override
    public boolean isEnabled(int position) {
        // Rows are enabled or disabled all together, regardless of position, by the recording flag
        // alone.
        return !this.recording;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // getView cannot declare checked exceptions, so any failure while building a row,
        // including JSONException from a builder, is rethrown as an unchecked RuntimeException.
        try {
            final View view = getItemView(position, convertView, parent);
            // getItemView returns null for an unmatched type when no view is recycled; nothing is
            // then styled and null is returned as is.
            if(view != null) {

                final ChatTeacher chat = getItem(position);


                int type = getItemViewType(position);
                Log.i("ChatTesting", "chat.isSelectedItem = " + chat.isSelectedItem + " type = "+type + " position = "+position + " chat.id = " + chat.id);

                // A value of 1 is set by the quoted-message click handlers just before they ask
                // the activity to scroll to this row, which then flashes once.
                if (chat.isSelectedItem == 1) {

                    view.setBackgroundColor(ContextCompat.getColor(activity, R.color.ca_light_blue));
                    int colorFrom = Color.parseColor("#2196F3");
                    int colorTo = Color.parseColor("#E3F2FD");
                    // ArgbEvaluator blends each color channel, so the background fades from
                    // colorFrom to colorTo over 2000 ms; onAnimationEnd then clears it.
                    ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                    colorAnimation.setDuration(2000);
                    colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            view.setBackgroundColor((int) animator.getAnimatedValue());
                        }

                    });

                    colorAnimation.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // At the end the row goes transparent, matching the rows that did not
                            // flash.
                            view.setBackgroundColor(ContextCompat.getColor(CAChatTeacherAdapter.this.activity, R.color.transparent));
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    colorAnimation.start();
                }
                else {
                    // Rows that are not flashing are set transparent on every bind, which also
                    // clears a color left on a recycled view.
                    view.setBackgroundColor(ContextCompat.getColor(CAChatTeacherAdapter.this.activity, R.color.transparent));
                }
                // Cleared right after binding so the flash plays only once; the next rebind of
                // this row, for example on scroll, takes the transparent branch.
                chat.isSelectedItem = 0;

            }

            return view;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }



    /**
     * Caches the views of one image row so a rebind skips findViewById. loadingPath records the
     * URL the row now waits for, so a late Glide callback can tell whether the holder still shows
     * that image.
     */
    public class ImageViewHolder {
        public ImageView chatImage,answeredLeftImage,answeredRightImage;
        public ImageView bubbleArrow;
        public RelativeLayout containerLayout,rootView;
        public LinearLayout imageDownload, imageOverlay;
        public ProgressBar progressBar;
        public TextView timestamp,text,answeredText,senderName;
        public View marginLayout;
        public String loadingPath;
        public RelativeLayout answeredView;
    }


    /**
     * Views of one audio row, used by both the outgoing and incoming layouts; the answered fields
     * and senderName are looked up only by the incoming builder and stay null in outgoing holders.
     * isProgressUpdate is true only while bound to the playing position.
     */
    public class AudioTextViewHolder {
        public View marginLayout;
        public SeekBar seekBar;
        public TextView duration;
        public ImageView bubbleArrow;
        public ImageView playIcon;
        public LinearLayout containerLayout;
        public View playButton;
        public TextView timestamp;
        public View playLayout;
        public View uploadingLayout;
        public View uploadLayout;
        public View download_layout;
        public boolean isProgressUpdate;
        public TextView messageTextView;
        public RelativeLayout answeredView;
        public ImageView answeredLeftImage;
        public CAImageView answeredRightImage;
        public TextView answeredText,senderName;
    }

    /**
     * Views of one text row; feedback, feedbackYes and feedbackNo are looked up only for the left
     * layout, so they are null in a holder built for sender 0.
     */
    public class TextViewHolder {
        public ImageView bubbleArrow;
        public LinearLayout containerLayout;
        public TextView text;
        public View feedback;
        public Button feedbackYes;
        public Button feedbackNo;
        public TextView timestamp;
        public View rootView;
        public ImageView answeredLeftImage;
        public CAImageView answeredRightImage;
        public TextView answeredText,senderName;
        public RelativeLayout answeredView;
    }

    /**
     * Routes a row to its builder by sender and view type. getItemViewType already folds the
     * sender into the type, so sender 0 normally gets 1, 3 or 5 and other senders 2, 4 or 6, with
     * the extra branches covering the fallback type. A convertView handed over by the list was
     * recycled for the same type, so each builder can cast its tag to its own holder class.
     */
    public final View getItemView(int position, View convertView, ViewGroup parent) throws JSONException {
        final int type = getItemViewType(position);
        ChatTeacher chat = getItem(position);
        Log.d("LROFG", "getItemView 1: " + chat.toString());
        View view = null;

        if (chat.sender == 0) {
            if (type == 1) {
                view = getTextBubbleView(position, convertView, parent);
            } else if (type == 3) {
                view = getAudioTextSenderView(position, convertView, parent);
            } else if (type == 4) {
                view = getAudioTextReceiverView(position, convertView, parent);
            } else if (type == 5) {
                view = getImageSenderView(position, convertView, parent);
            } else {
                // Any other type for sender 0 is drawn as an outgoing audio row.
                view = getAudioTextSenderView(position, convertView, parent);
            }
        } else {
            if (type == 2) {
                view = getTextBubbleView(position, convertView, parent);
            } else if (type == 0) {
                view = getAudioTextReceiverView(position, convertView, parent);
            } else if (type == 3) {
                view = getAudioTextSenderView(position, convertView, parent);
            } else if (type == 4) {
                view = getAudioTextReceiverView(position, convertView, parent);
            } else if (type == 6) {
                view = getImageReceiverView(position, convertView, parent);
            } else if (type == 1) {
                // Type 1 here means getItemViewType fell back after a JSON error. Recycled type-1
                // views are right-side bubbles with no feedback buttons, so passing null forces a
                // fresh left layout whose holder has feedbackYes and feedbackNo.
                view = getTextBubbleView(position, null, parent);
            } else {
                // For an unmatched type the recycled view is returned unchanged, or null when
                // there is none.
                view = convertView;
            }
        }

        return view;
    }

    /**
     * Builds a text bubble. Sender 0 gets the right layout with plain text; other senders get the
     * left layout with feedback buttons, and sender 1 also gets segment styling, link handling and
     * a quoted preview. The right layout's margin is set only at inflation, while the left
     * layout's margin and width are reapplied on every bind.
     */
    public final View getTextBubbleView(int position, View convertView, ViewGroup parent) throws JSONException {
        ChatTeacher chat = getItem(position);
        TextViewHolder holder;

        if (chat.sender == 0) {
            if (convertView != null) {
                holder = (TextViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.listitem_chat_teacher_text_right, parent, false);
                if (CAUtility.isTablet(activity)) {
                    CAUtility.setFontSizeToAllTextView(activity, convertView);
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.container).getLayoutParams();
                // Keeps outgoing bubbles off the left fifth of the screen: with screenWidth 1080
                // the margin is (int)(1080 * 0.2) = 216 px.
                layoutParams.leftMargin = (int) ((double)this.screenWidth * 0.2d);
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
                if (CAUtility.isTablet(activity)) {
                    CAUtility.setFontSizeToAllTextView(activity, convertView);
                }
                holder = new TextViewHolder();
                holder.bubbleArrow = (ImageView) convertView.findViewById(R.id.speech_bubble_arrow);
                holder.containerLayout = (LinearLayout) convertView.findViewById(R.id.container);
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.feedback = convertView.findViewById(R.id.feedback_layout);
                holder.feedbackYes = (Button) convertView.findViewById(R.id.feedback_yes);
                holder.feedbackNo = (Button) convertView.findViewById(R.id.feedback_no);
                holder.feedbackYes.setOnClickListener(itemClickListener);
                holder.feedbackNo.setOnClickListener(itemClickListener);
                holder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
                holder.rootView = convertView.findViewById(R.id.rootView);
                holder.answeredView = (RelativeLayout) convertView.findViewById(R.id.answeredView);
                holder.answeredRightImage = (CAImageView) convertView.findViewById(R.id.rightImage);
                holder.answeredLeftImage = (ImageView) convertView.findViewById(R.id.leftImage);
                holder.answeredText = (TextView) convertView.findViewById(R.id.answeredText);
                holder.senderName = (TextView) convertView.findViewById(R.id.senderName);
                convertView.setTag(holder);
            }
            // The position is stored on both buttons on every bind, so itemClickListener reports
            // the row this view shows now, not the one it was created for.
            holder.feedbackYes.setTag(position);
            holder.feedbackNo.setTag(position);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.container).getLayoutParams();
            layoutParams.rightMargin = (int) ((double)this.screenWidth * 0.2d);
            // MATCH_PARENT width combined with the right margin lets the bubble fill the row
            // except for its right fifth.
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        }

        // Only the first row outside session mode shows rootView; every other bind hides it, so a
        // recycled first-row view does not keep it visible.
        if (position == 0 && !sessionType) {
            holder.rootView.setVisibility(View.VISIBLE);
        } else {
            holder.rootView.setVisibility(View.GONE);
        }

        // optString with a default yields an empty string when "text" is missing, so setText below
        // never receives null.
        String message = chat.data.optString("text", "");
        // Hidden first and shown again only when a non-empty "original" object is present, so a
        // recycled view never keeps an earlier quote.
        holder.answeredView.setVisibility(View.GONE);
        if (chat.sender == 1) {
            // Session mode swaps in the grey bubble drawable, a tinted arrow and a grey box for
            // incoming text.
            if(sessionType) {
                holder.bubbleArrow.setImageResource(R.drawable.chat_bubble_grey);
                holder.bubbleArrow.setColorFilter(Color.parseColor("#cfd8dc"));
                holder.containerLayout.setBackgroundResource(R.drawable.chat_box_grey);
            }

            // The substring test decides whether the message is a JSON array of segments: text
            // holding "type" plus "strike" or "correction" is shown with the spans from
            // buildSpannableText; anything else is rendered as HTML, with its links handled by
            // TextViewClickMovement.
            if(message.contains("type") && (message.contains("strike") || message.contains("correction"))){
                holder.text.setText(buildSpannableText(message));
            }else {
                // For plain text, buildSpannableText fails to parse JSON and returns the text
                // unchanged, so this is Html.fromHtml of the trimmed message; a segment array
                // without strike or correction is shown as its joined words.
                holder.text.setText(Html.fromHtml(buildSpannableText(message).toString().trim()));
                holder.text.setMovementMethod(new TextViewClickMovement(new TextViewClickMovement.OnTextViewClickMovementListener() {
                    @Override
                    public void onLinkClicked(String url, TextViewClickMovement.LinkType type) {
                        // Only web URLs with a non-empty string are acted on; other link types
                        // reported by TextViewClickMovement are ignored here.
                        if (TextViewClickMovement.LinkType.WEB_URL == type && CAUtility.isValidString(url)) {
                            // URLs containing this substring open inside the app through
                            // NewDeeplinkUtility, with the URL and an isCalledFromApp flag as
                            // extras; all others go to whatever app handles ACTION_VIEW for them.
                            if (url.contains("chatapp.example")) {
                                try {
                                    Intent intent = new Intent(activity, NewDeeplinkUtility.class);
                                    intent.putExtra("isCalledFromApp", "true");
                                    intent.putExtra("url", url);
                                    activity.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    if (CAUtility.isDebugModeOn) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                try {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                } catch (ActivityNotFoundException e) {
                                    if (CAUtility.isDebugModeOn) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    if (CAUtility.isDebugModeOn) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onLongClick(String text) {

                    }
                }, activity));
            }
            // optJSONObject returns null when "original" is missing or not an object, and an empty
            // object is skipped too, so both leave the preview hidden.
            JSONObject original = chat.data.optJSONObject("original");
            if(original!=null && original.length()>0){

                String type = original.optString("type");
                String senderEmail = original.optString("senderEmail");
                // optInt gives 0 when chatId is missing, so the tap handler below then matches
                // only a row whose id is 0.
                int selectedChatId = original.optInt("chatId");

                // The quoted author is labelled Teacher only when senderEmail is non-empty and
                // differs, ignoring case, from the current user id; an empty email shows You.
                if(!UserEarning.getUserId(activity).equalsIgnoreCase(senderEmail) && CAUtility.isValidString(senderEmail)){
                    holder.senderName.setText("Teacher");
                }else{
                    holder.senderName.setText("You");
                }

                holder.answeredView.setVisibility(View.VISIBLE);
                // Tapping the quote finds the first item whose id equals the quoted chatId, marks
                // it for the flash in getView and asks the hosting activity to scroll there. The
                // activity must be a CAChatWithTeachers or the cast throws, and with no match
                // nothing happens.
                holder.answeredView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        for (int i = 0; i < items.size(); i++) {
                            ChatTeacher chat = items.get(i);
                            if (chat.id == selectedChatId) {
                                chat.isSelectedItem = 1;
                                ((CAChatWithTeachers) activity).scrollListView(i);
                                break;
                            }
                        }
                    }
                });
                // Each quote type sets both preview images and the text line explicitly, because
                // the same preview views are reused across rows.
                if("text".equalsIgnoreCase(type)){

                    holder.answeredLeftImage.setVisibility(View.GONE);
                    holder.answeredRightImage.setVisibility(View.GONE);
                    holder.answeredText.setVisibility(View.VISIBLE);
                    if (CAUtility.isValidString(original.optString("text"))) {
                        // Built once and reused by both branches below; the same substring test
                        // picks span output or HTML output.
                        SpannableString spannableString = buildSpannableText(original.optString("text"));

                        if(original.optString("text").contains("type") && (original.optString("text").contains("strike") || original.optString("text").contains("correction"))){
                            holder.answeredText.setText(spannableString);
                        }else{
                            holder.answeredText.setText(Html.fromHtml(spannableString.toString().trim()));
                        }
                    }
                }else
                if("image".equalsIgnoreCase(type)){

                    holder.answeredLeftImage.setVisibility(View.VISIBLE);
                    holder.answeredLeftImage.setImageResource(R.drawable.camera);
                    holder.answeredRightImage.setVisibility(View.GONE);
                    holder.answeredText.setVisibility(View.VISIBLE);

                    if(CAUtility.isValidString(original.optString("text"))){
                        if(original.optString("text").contains("type") && (original.optString("text").contains("strike") || original.optString("text").contains("correction"))){
                            holder.answeredText.setText("Photo"+"\n"+buildSpannableText(original.optString("text")));
                        }
                        else {
                            holder.answeredText.setText(Html.fromHtml("Photo" + "\n" + buildSpannableText(original.optString("text")).toString().trim()));
                        }
                    }else{
                        // A quoted image without a caption shows only the word Photo.
                        holder.answeredText.setText("Photo");
                    }

                    // The thumbnail path is read from "original". A missing "imagePath" gives an
                    // empty file name, and no thumbnail is loaded.
                    String downloadPath = original.optString("imagePath");

                    String imageName = new File(downloadPath).getName();
                    if(CAUtility.isValidString(imageName)){
                        final TextViewHolder finalHolder = holder;
                        // Glide loads the thumbnail asynchronously into a SimpleTarget; the right
                        // image is filled and made visible only when a non-null bitmap arrives.
                        Glide.with(activity).asBitmap().load(downloadPath).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                if(resource!=null){
                                    finalHolder.answeredRightImage.setImageBitmap(resource);
                                    finalHolder.answeredRightImage.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }

                }else
                if("audio".equalsIgnoreCase(type) || "audio_text".equalsIgnoreCase(type)){

                    holder.answeredLeftImage.setVisibility(View.VISIBLE);
                    holder.answeredLeftImage.setImageResource(R.drawable.audio_image);
                    holder.answeredRightImage.setVisibility(View.GONE);
                    holder.answeredText.setVisibility(View.VISIBLE);

                    // The quoted duration is taken in whole seconds: 3725 gives seconds 5, then 62
                    // minutes so minutes 2, then hours 1, reading 01:02:05, while 125 gives 02:05
                    // with no hour field.
                    int duration = original.optInt("duration")/1;
                    int seconds = (int) (duration % 60);
                    duration /= 60;
                    int minutes = (int) (duration % 60);
                    duration /= 60;
                    int hours = duration;

                    String durationTxt = (hours > 0 ? String.format(Locale.US, "%02d", hours) + ":" : "")
                            + String.format(Locale.US, "%02d", minutes) + ":"
                            + String.format(Locale.US, "%02d", seconds);

                    // audio_text quotes put the duration in parentheses on the first line and the
                    // quoted text after it; plain audio quotes show only the duration.
                    if("audio_text".equalsIgnoreCase(type)){
                        if(original.optString("text").contains("type") && (original.optString("text").contains("strike") || original.optString("text").contains("correction"))){
                            holder.answeredText.setText("("+durationTxt+")"+"\n"+buildSpannableText(original.optString("text")));
                        }else{
                            holder.answeredText.setText(Html.fromHtml("("+durationTxt+")"+"\n"+buildSpannableText(original.optString("text")).toString().trim()));
                        }
                    }else {
                        holder.answeredText.setText("(" + durationTxt + ")");
                    }
                }
                else
                {
                    // Unknown quote types hide the preview again, after its click handler has
                    // already been set.
                    holder.answeredView.setVisibility(View.GONE);
                }
            }

        } else {
            // Sender 0, and any sender other than 0 or 1, shows the raw message text without HTML,
            // spans or link handling.
            holder.text.setText(message);
        }

        // Relative labels: a time of day for today, Yesterday, a weekday within the past week,
        // otherwise a full date.
        holder.timestamp.setText(formatTimestamp(chat.time));

        return convertView;
    }

    /**
     * Builds an outgoing audio bubble: an optional HTML caption, a duration label, the timestamp,
     * and one of four state layouts chosen from uploadStatus. The play button is retagged and its
     * listener reset on every bind, so a tap acts on the row now shown.
     */
    public final View getAudioTextSenderView(int position, View convertView, ViewGroup parent) throws JSONException {
        AudioTextViewHolder holder;
        ChatTeacher chat = getItem(position);
        Log.d("LROFG", "getAudioTextSender 1:  " + chat.toString());
        int duration;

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

        // Cleared first and set again only for the playing row, so a recycled holder stops taking
        // seek updates for a row it no longer shows.
        holder.isProgressUpdate = false;
        if (chat.data.has("text")) {
            String text = chat.data.getString("text");
            // An empty caption hides the text view, so a caption from a recycled row does not
            // linger.
            if (!TextUtils.isEmpty(text)) {
                holder.messageTextView.setText(Html.fromHtml(text.trim()));
                holder.messageTextView.setVisibility(View.VISIBLE);
                holder.messageTextView.setMovementMethod(new TextViewClickMovement(new TextViewClickMovement.OnTextViewClickMovementListener() {
                    @Override
                    public void onLinkClicked(String url, TextViewClickMovement.LinkType type) {
                        if (TextViewClickMovement.LinkType.WEB_URL == type && CAUtility.isValidString(url)) {
                            if (url.contains("chatapp.example")) {
                                try {
                                    Intent intent = new Intent(activity, NewDeeplinkUtility.class);
                                    intent.putExtra("isCalledFromApp", "true");
                                    intent.putExtra("url", url);
                                    activity.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    if (CAUtility.isDebugModeOn) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                try {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                } catch (ActivityNotFoundException e) {
                                    if (CAUtility.isDebugModeOn) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    if (CAUtility.isDebugModeOn) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onLongClick(String text) {

                    }
                }, activity));
            } else {
                holder.messageTextView.setVisibility(View.GONE);
            }
        } else {
            holder.messageTextView.setVisibility(View.GONE);
        }

        // An Integer "duration" is used directly as whole seconds; any other stored type, such as
        // a Long or a string, falls through to reading the local file's metadata.
        if (chat.data.has("duration") && chat.data.get("duration") instanceof Integer) {
            duration = chat.data.getInt("duration");
        } else if (chat.data.has("localFilePath")) {
            try {
                String filePath = chat.data.getString("localFilePath");
                Uri uri = Uri.parse(filePath);

                File file = new File(filePath);

                // Whether the file exists is only logged; the metadata read is attempted either
                // way.
                if (file.exists()) {
                    Log.d("LROFG", "getAudioTextSender Exits:  ");
                } else {
                    Log.d("LROFG", "getAudioTextSender Not Exits:  ");
                }

                // The retriever returns the duration in milliseconds as a string, and integer
                // division truncates it, so "65432" becomes 65 seconds. release sits in finally so
                // the retriever is freed even when the read or parse fails; all of this runs while
                // the row is being bound.
                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                try {
                    metaRetriever.setDataSource(activity, uri);

                    String durationStr = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    duration = Integer.parseInt(durationStr) / 1000;
                } finally {
                    metaRetriever.release();
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
                duration = 0;
            }
        } else {
            duration = 0;
        }

        // The top margin view shows only for row 0 outside session mode; it is hidden first
        // because views are recycled.
        holder.marginLayout.setVisibility(View.GONE);
        if (position == 0 && !sessionType) {
            holder.marginLayout.setVisibility(View.VISIBLE);
        }

        Log.d("LROFG", "getAudioTextSender milli:  " + duration);

        // Whole seconds are split into hours, minutes and seconds, with hours shown only when
        // positive: 59 gives 00:59 and 3600 gives 01:00:00.
        int seconds = (int) (duration % 60);
        duration /= 60;
        int minutes = (int) (duration % 60);
        duration /= 60;
        int hours = duration;

        String durationTxt = (hours > 0 ? String.format(Locale.US, "%02d", hours) + ":" : "")
                + String.format(Locale.US, "%02d", minutes) + ":"
                + String.format(Locale.US, "%02d", seconds);
        holder.duration.setText(durationTxt);
        holder.timestamp.setText(formatTimestamp(chat.time));


        // itemClickListener reads this position tag to find the chat for the tapped button.
        holder.playButton.setTag(position);
        holder.playButton.setOnClickListener(itemClickListener);
        // All four state layouts are hidden before exactly one is shown, so no state from a
        // recycled row remains visible.
        holder.playLayout.setVisibility(View.GONE);
        holder.uploadingLayout.setVisibility(View.GONE);
        holder.uploadLayout.setVisibility(View.GONE);
        holder.download_layout.setVisibility(View.GONE);

        // uploadStatus picks the layout: notUploading shows the upload button, uploading and
        // downloading both show the progress layout, notDownloaded shows the download button, and
        // any other value counts as ready and shows the play controls.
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

                // The playing row gets the selector background and a stop icon and accepts seek
                // updates; other ready rows get the white bubble and a play icon.
                if (position == playingPosition) {
                    holder.isProgressUpdate = true;

                    holder.bubbleArrow.setImageResource(R.drawable.chat_bubble_white);
                    holder.bubbleArrow.setColorFilter(Color.parseColor("#90CAF9"));
                    holder.containerLayout.setBackgroundResource(R.drawable.chat_box_selector);
                    holder.playIcon.setImageResource(R.drawable.ic_stop_white_24dp);
                } else {
                    holder.bubbleArrow.setImageResource(R.drawable.chat_bubble_white);
                    holder.bubbleArrow.setColorFilter(ContextCompat.getColor(activity, R.color.white));
                    holder.containerLayout.setBackgroundResource(R.drawable.chat_box_white);
                    holder.playIcon.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                }
            }
        } else {
            // Without uploadStatus, sender 0 shows the upload button, matching the tap path that
            // uploads, while other senders show the progress layout.
            if (chat.sender == 0) {
                holder.uploadLayout.setVisibility(View.VISIBLE);
            } else {
                holder.uploadingLayout.setVisibility(View.VISIBLE);
            }
        }

        // The bar restarts at 0 on every bind; onSeekUpdated sets its max and position only while
        // this row is the playing one.
        holder.seekBar.setProgress(0);
        holder.seekBar.setOnSeekBarChangeListener(seekBarListener);

        return convertView;
    }

    /**
     * Builds an incoming audio bubble. Beyond the outgoing builder's work it shows a
     * quoted-message preview, colours the bubble by session mode and by the chat's status, and
     * saves status 1 for the chat while it is the playing row. The data must hold a "filePath"
     * string.
     */
    public final View getAudioTextReceiverView(int position, View convertView, ViewGroup parent) throws JSONException {
        AudioTextViewHolder holder;
        ChatTeacher chat = getItem(position);
        final ChatTeacher finalChat = chat;
        int duration;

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

        // getString throws when filePath is missing, which aborts the bind and makes getView throw
        // a RuntimeException; the path is also the source for reading the duration below.
        String downloadPath = chat.data.getString("filePath");

        // The caption starts hidden and is shown only when the text yields a non-empty result.
        holder.messageTextView.setVisibility(View.GONE);
        holder.isProgressUpdate = false;
        if(sessionType) {
            holder.bubbleArrow.setImageResource(R.drawable.chat_bubble_grey);
            holder.bubbleArrow.setColorFilter(Color.parseColor("#cfd8dc"));
            holder.containerLayout.setBackgroundResource(R.drawable.chat_box_grey);
        }
        holder.marginLayout.setVisibility(View.GONE);
        if (position == 0 && !sessionType) {
            holder.marginLayout.setVisibility(View.VISIBLE);
        }

        if (chat.data.has("text")) {
            // Trimmed before the checks, so text made only of whitespace shows no caption.
            String text = chat.data.getString("text").trim();
            if (CAUtility.isValidString(text)) {
                SpannableString spannableString = buildSpannableText(text);

                if(text.contains("type") && (text.contains("strike") || text.contains("correction"))){

                    // A segment array whose joined words come out empty shows no caption.
                    if(spannableString!=null && CAUtility.isValidString(spannableString.toString().trim())){
                        holder.messageTextView.setText(spannableString);
                        holder.messageTextView.setVisibility(View.VISIBLE);
                    }

                }else {
                    if(spannableString!=null && CAUtility.isValidString(spannableString.toString().trim())){
                        holder.messageTextView.setText(Html.fromHtml(spannableString.toString().trim()));
                        holder.messageTextView.setVisibility(View.VISIBLE);
                        holder.messageTextView.setMovementMethod(new TextViewClickMovement(new TextViewClickMovement.OnTextViewClickMovementListener() {
                            @Override
                            public void onLinkClicked(String url, TextViewClickMovement.LinkType type) {
                                if (TextViewClickMovement.LinkType.WEB_URL == type && CAUtility.isValidString(url)) {
                                    if (url.contains("chatapp.example")) {
                                        try {
                                            Intent intent = new Intent(activity, NewDeeplinkUtility.class);
                                            intent.putExtra("isCalledFromApp", "true");
                                            intent.putExtra("url", url);
                                            activity.startActivity(intent);
                                        } catch (ActivityNotFoundException e) {
                                            if (CAUtility.isDebugModeOn) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        try {
                                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                        } catch (ActivityNotFoundException e) {
                                            if (CAUtility.isDebugModeOn) {
                                                e.printStackTrace();
                                            }
                                        } catch (Exception e) {
                                            if (CAUtility.isDebugModeOn) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                            @Override
                            public void onLongClick(String text) {
                            }
                        }, activity));
                    }
                }
            }
        }

        // Hidden by default; the quote handling below follows the same rules as in the text bubble
        // builder.
        holder.answeredView.setVisibility(View.GONE);
        JSONObject original = chat.data.optJSONObject("original");
        if(original!=null && original.length()>0){

            String type = original.optString("type");
            String senderEmail = original.optString("senderEmail");
            int selectedChatId = original.optInt("chatId");

            if(!UserEarning.getUserId(activity).equalsIgnoreCase(senderEmail) && CAUtility.isValidString(senderEmail)){
                holder.senderName.setText("Teacher");
            }else{
                holder.senderName.setText("You");
            }

            holder.answeredView.setVisibility(View.VISIBLE);
            holder.answeredView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int i = 0; i < items.size(); i++) {
                        ChatTeacher chat = items.get(i);
                        if (chat.id == selectedChatId) {
                            chat.isSelectedItem = 1;
                            ((CAChatWithTeachers) activity).scrollListView(i);
                            break;
                        }
                    }
                }
            });
            if("text".equalsIgnoreCase(type)){

                holder.answeredLeftImage.setVisibility(View.GONE);
                holder.answeredRightImage.setVisibility(View.GONE);
                holder.answeredText.setVisibility(View.VISIBLE);
                String originalText = original.optString("text");
                if(originalText.contains("type") && (originalText.contains("strike") || originalText.contains("correction"))){
                    holder.answeredText.setText(buildSpannableText(originalText));
                }else{
                    holder.answeredText.setText(Html.fromHtml(buildSpannableText(originalText).toString().trim()));
                }
            }else
            if("image".equalsIgnoreCase(type)){

                holder.answeredLeftImage.setVisibility(View.VISIBLE);
                holder.answeredLeftImage.setImageResource(R.drawable.camera);
                holder.answeredRightImage.setVisibility(View.GONE);
                holder.answeredText.setVisibility(View.VISIBLE);

                if(CAUtility.isValidString(original.optString("text"))){
                    if(original.optString("text").contains("type") && (original.optString("text").contains("strike") || original.optString("text").contains("correction"))){
                        holder.answeredText.setText("Photo"+"\n"+buildSpannableText(original.optString("text")));
                    }else {
                        holder.answeredText.setText(Html.fromHtml("Photo" + "\n" + buildSpannableText(original.optString("text")).toString().trim()));
                    }
                }else{
                    holder.answeredText.setText("Photo");
                }

                // The thumbnail comes from the quoted message's "imagePath"; when it is missing
                // the file name is empty and no thumbnail is loaded.
                String downloadPath2 = original.optString("imagePath");

                String imageName2 = new File(downloadPath2).getName();
                if(CAUtility.isValidString(imageName2)){
                    final AudioTextViewHolder finalHolder = holder;
                    Glide.with(activity).asBitmap().load(downloadPath2).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            if(resource!=null){
                                finalHolder.answeredRightImage.setImageBitmap(resource);
                                finalHolder.answeredRightImage.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }

            }else
            if("audio".equalsIgnoreCase(type) || "audio_text".equalsIgnoreCase(type)){

                holder.answeredLeftImage.setVisibility(View.VISIBLE);
                holder.answeredLeftImage.setImageResource(R.drawable.audio_image);
                holder.answeredRightImage.setVisibility(View.GONE);
                holder.answeredText.setVisibility(View.VISIBLE);

                // duration is already declared for this row's own label, so the quoted duration
                // gets separate names while using the same split.
                int duration1 = original.optInt("duration") / 1;
                int seconds1 = (int) (duration1 % 60);
                duration1 /= 60;
                int minutes1 = (int) (duration1 % 60);
                duration1 /= 60;
                int hours1 = duration1;

                String durationTxt = (hours1 > 0 ? String.format(Locale.US, "%02d", hours1) + ":" : "")
                        + String.format(Locale.US, "%02d", minutes1) + ":"
                        + String.format(Locale.US, "%02d", seconds1);

                if("audio_text".equalsIgnoreCase(type)){
                    if(original.optString("text").contains("type") && (original.optString("text").contains("strike") || original.optString("text").contains("correction"))){
                        holder.answeredText.setText("("+durationTxt+")"+"\n"+buildSpannableText(original.optString("text")));
                    }else {
                        holder.answeredText.setText(Html.fromHtml("(" + durationTxt + ")" + "\n" + buildSpannableText(original.optString("text")).toString().trim()));
                    }
                }else {
                    holder.answeredText.setText("(" + durationTxt + ")");
                }
            }
            else
            {
                holder.answeredView.setVisibility(View.GONE);
            }
        }

        // filePath is parsed as a Uri so the retriever can read metadata from it through the
        // activity's content resolver when no Integer duration is stored.
        Uri uri = Uri.parse(downloadPath);

        // Same Integer-only rule as the sender view. The metadata value is divided by 1000 to
        // whole seconds here as well.
        if (chat.data.has("duration") && chat.data.get("duration") instanceof Integer) {
            duration = chat.data.getInt("duration");
        } else {
            try {
                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                try {
                    metaRetriever.setDataSource(activity, uri);

                    String durationStr = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    duration = Integer.parseInt(durationStr) / 1000;
                } finally {
                    metaRetriever.release();
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
                duration = 0;
            }
        }

        Log.d("LROFG", "getAudioTextViewReceiver 2: " + duration);

        int seconds = (int) (duration % 60);
        duration /= 60;
        int minutes = (int) (duration % 60);
        duration /= 60;
        int hours = duration;

        String durationTxt = (hours > 0 ? String.format(Locale.US, "%02d", hours) + ":" : "")
                + String.format(Locale.US, "%02d", minutes) + ":"
                + String.format(Locale.US, "%02d", seconds);
        holder.duration.setText(durationTxt);
        holder.timestamp.setText(formatTimestamp(chat.time));


        holder.playButton.setTag(position);
        holder.playButton.setOnClickListener(itemClickListener);
        // All state layouts are hidden before one is shown, as in the outgoing builder.
        holder.playLayout.setVisibility(View.GONE);
        holder.uploadingLayout.setVisibility(View.GONE);
        holder.uploadLayout.setVisibility(View.GONE);
        holder.download_layout.setVisibility(View.GONE);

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

                if (position == playingPosition) {
                    // Being the playing row sets status 1 in memory and saves the chat on a new
                    // thread, which happens on each bind while the row plays.
                    finalChat.status = 1;
                    try {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ChatTeacher.update(null, finalChat);
                            }
                        }).start();

                    }catch (Exception e){
                        if(CAUtility.isDebugModeOn){
                            e.printStackTrace();
                        }
                    }
                    // Only the playing row takes seek updates and shows the stop icon.
                    holder.isProgressUpdate = true;
                    holder.bubbleArrow.setImageResource(R.drawable.chat_bubble_white);
                    holder.bubbleArrow.setColorFilter(Color.parseColor("#90CAF9"));
                    holder.containerLayout.setBackgroundResource(R.drawable.chat_box_selector);
                    holder.playIcon.setImageResource(R.drawable.ic_stop_white_24dp);
                } else {
                    // Non-playing ready rows are grey in session mode; otherwise they get one
                    // green drawable when status is 1 and another for any other status, so rows
                    // that have been played look different from the rest.
                    if(sessionType) {
                        holder.bubbleArrow.setImageResource (R.drawable.chat_bubble_grey);
                        holder.bubbleArrow.setColorFilter(Color.parseColor("#cfd8dc"));
                        holder.containerLayout.setBackgroundResource(R.drawable.chat_box_grey);
                    }else{
                        if(chat.status == 1){
                            holder.bubbleArrow.setImageResource(R.drawable.chat_bubble_white);
                            holder.bubbleArrow.setColorFilter(ContextCompat.getColor(activity, R.color.ca_green_50_lighter));
                            holder.containerLayout.setBackgroundResource(R.drawable.chat_box_green_50_lighter_8dp);
                        }else{
                            holder.bubbleArrow.setImageResource(R.drawable.chat_bubble_white);
                            holder.bubbleArrow.setColorFilter(ContextCompat.getColor(activity, R.color.ca_green_20_lighter));
                            holder.containerLayout.setBackgroundResource(R.drawable.chat_box_green_20_lighter_8dp);
                        }
                    }
                    holder.playIcon.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                }
            }
        } else {
            Log.d("LROFG", "getAudioTextViewReceiver 4: ");
            // Without uploadStatus the same rule as the outgoing builder applies: upload button
            // for sender 0, progress layout for others.
            if (chat.sender == 0) {
                holder.uploadLayout.setVisibility(View.VISIBLE);
            } else {
                holder.uploadingLayout.setVisibility(View.VISIBLE);
            }
        }

        holder.seekBar.setProgress(0);
        holder.seekBar.setOnSeekBarChangeListener(seekBarListener);

        return convertView;
    }

    public final SpannableString buildSpannableText(String spanText){
        SpannableString spannableString = new SpannableString(spanText);
        // Strings that CAUtility.isValidString rejects skip parsing and come back as they are.
        if(CAUtility.isValidString(spanText)){
            try {
                StringBuffer stringBuffer = new StringBuffer();
                JSONArray jsonArray = new JSONArray(spanText);
                ArrayList<HashMap<String, String>> linkedHashMapArrayList = new ArrayList<HashMap<String, String>>();
                for (int i=0; i < jsonArray.length(); i++) {
                    // An element that is not an object yields null, so the next call throws and
                    // the catch returns the text built so far, which at this stage is still the
                    // raw input.
                    JSONObject jsonObject = jsonArray.optJSONObject(i);

                    // optString returns an empty string for a missing "text", so text is never
                    // null here and trim always runs.
                    String text = jsonObject.optString("text");
                    if(text!=null){
                        text = text.trim();
                    }
                    String type = jsonObject.optString("type");
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    int startIndex = stringBuffer.length() == 0 ? 0 : stringBuffer.length() + 1;
                    hashMap.put("start",String.valueOf(startIndex));
                    hashMap.put("end",String.valueOf(startIndex+text.length()));
                    hashMap.put("type",type);
                    linkedHashMapArrayList.add(hashMap);
                    // A space goes in only between non-empty content, so the joined text never
                    // starts with a separator.
                    if(stringBuffer.length() > 0){
                        stringBuffer.append(" ");
                    }
                    stringBuffer.append(text);
                }

                spannableString = new SpannableString(stringBuffer.toString().trim());

                for(int k =0;k<linkedHashMapArrayList.size();k++) {
                    HashMap<String, String> hashMap = linkedHashMapArrayList.get(k);
                    int start = Integer.valueOf(hashMap.get("start"));
                    int end = Integer.valueOf(hashMap.get("end"));
                    String type = hashMap.get("type");
                    if("strike".equalsIgnoreCase(type)){
                        // Strike segments get both a strikethrough, inclusive at both ends, and a
                        // red foreground colour, exclusive at both ends.
                        spannableString.setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity,R.color.ca_red)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }else
                    if("correction".equalsIgnoreCase(type)){
                        // Correction segments are only coloured; segments of any other type stay
                        // plain but still count toward the offsets.
                        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.ca_green_20_darker)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }catch (Exception e){
                if(CAUtility.isDebugModeOn){
                    e.printStackTrace();
                }
            }
        }
        return spannableString;
    }

    /**
     * Builds an incoming image bubble: it resets the image area to a placeholder, loads imagePath
     * with Glide, then fills an optional caption and a quoted preview. The image can be tapped for
     * a full view only after its bitmap arrives for this same holder.
     */
    public final View getImageReceiverView(final int position, View convertView, ViewGroup parent) throws JSONException {
        ImageViewHolder holder;
        final ChatTeacher chat = getItem(position);
        Log.d("LROFG", "getAudioTextViewReceiver 1: " + chat.toString());

        if (convertView != null) {
            holder = (ImageViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.listitem_chat_teacher_image_left, parent, false);
            holder = new ImageViewHolder();
            holder.bubbleArrow = (ImageView) convertView.findViewById(R.id.speech_bubble_arrow);
            holder.containerLayout = (RelativeLayout) convertView.findViewById(R.id.container);
            holder.rootView =  (RelativeLayout) convertView.findViewById(R.id.rootView);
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

        // In session mode the image bubble uses the grey arrow and grey box, like the other
        // incoming rows.
        if(sessionType) {
            holder.bubbleArrow.setImageResource(R.drawable.chat_bubble_grey);
            holder.bubbleArrow.setColorFilter(Color.parseColor("#cfd8dc"));
            holder.containerLayout.setBackgroundResource(R.drawable.chat_box_grey);
        }
        // Every bind resets to the not-loaded state: download prompt shown, spinner hidden, no
        // click handler, no pending path, placeholder image. A recycled holder therefore never
        // shows the previous row's picture or opens its path.
        holder.imageDownload.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.GONE);
        holder.rootView.setVisibility(View.VISIBLE);
        holder.chatImage.setOnClickListener(null);
        holder.loadingPath = null;
        holder.chatImage.setImageResource(R.drawable.ca_image_placeholder);

        if (chat.data.has("imagePath")) {
            final String downloadPath = chat.data.getString("imagePath");

            String imageName = new File(downloadPath).getName();
            Log.i("ImageTesting", "downloadPath = "+downloadPath);
            Log.i("ImageTesting", "imageName = "+imageName);
            final String localFilePath =  CAChatTeacherAdapter.this.activity.getFilesDir() + "/teacher chatImages/"+imageName;
            // A path whose file name is empty does not start a load, and the download prompt stays
            // visible.
            if(CAUtility.isValidString(imageName)) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.imageDownload.setVisibility(View.GONE);
                // loadingPath marks the URL this holder now waits for, and the callback compares
                // against it.
                holder.loadingPath = downloadPath;
                final ImageViewHolder finalHolder = holder;
                Glide.with(CAChatTeacherAdapter.this.activity).asBitmap().load(downloadPath).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // A holder may be rebound before an earlier load finishes: if row A asked
                        // for path a and the holder was then bound to row B with path b,
                        // loadingPath is b, so a's bitmap is dropped instead of appearing in row
                        // B.
                        if(resource!=null && downloadPath.equals(finalHolder.loadingPath)) {
                            finalHolder.chatImage.setImageBitmap(resource);
                            finalHolder.imageDownload.setVisibility(View.GONE);
                            finalHolder.progressBar.setVisibility(View.GONE);
                            finalHolder.imageOverlay.setVisibility(View.GONE);

                            // The full-view tap is wired only after a successful load and passes
                            // the loaded path; the hosting activity must be a CAChatWithTeachers
                            // for the cast inside to work.
                            finalHolder.chatImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ((CAChatWithTeachers) activity).fullImageView(downloadPath);
                                }
                            });
                        }
                    }
                });

            }else{
                Glide.with(CAChatTeacherAdapter.this.activity).clear(holder.chatImage);
            }
        }

        // The top margin view shows only for row 0 outside session mode, and is hidden first for
        // recycled views.
        holder.marginLayout.setVisibility(View.GONE);
        if (position == 0 && !sessionType) {
            holder.marginLayout.setVisibility(View.VISIBLE);
        }

        // Hidden first and shown only for non-empty caption text.
        holder.text.setVisibility(View.GONE);
        if (chat.data.has("text")) {
            String text = chat.data.getString("text");
            if (CAUtility.isValidString(text)) {

                // The same substring test as the text bubble picks span output or HTML output with
                // link handling.
                if(text.contains("type") && (text.contains("strike") || text.contains("correction"))){
                    holder.text.setText(buildSpannableText(text));
                    holder.text.setVisibility(View.VISIBLE);
                }else {
                    holder.text.setText(Html.fromHtml(buildSpannableText(text).toString().trim()));
                    holder.text.setVisibility(View.VISIBLE);
                    holder.text.setMovementMethod(new TextViewClickMovement(new TextViewClickMovement.OnTextViewClickMovementListener() {
                        @Override
                        public void onLinkClicked(String url, TextViewClickMovement.LinkType type) {
                            if (TextViewClickMovement.LinkType.WEB_URL == type && CAUtility.isValidString(url)) {
                                if (url.contains("chatapp.example")) {
                                    try {
                                        Intent intent = new Intent(activity, NewDeeplinkUtility.class);
                                        intent.putExtra("isCalledFromApp", "true");
                                        intent.putExtra("url", url);
                                        activity.startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        if (CAUtility.isDebugModeOn) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    try {
                                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                    } catch (ActivityNotFoundException e) {
                                        if (CAUtility.isDebugModeOn) {
                                            e.printStackTrace();
                                        }
                                    } catch (Exception e) {
                                        if (CAUtility.isDebugModeOn) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                        @Override
                        public void onLongClick(String text) {
                        }
                    }, activity));
                }
            }
        }

        // Quote handling matches the other incoming builders, reusing this holder's answered
        // views.
        holder.answeredView.setVisibility(View.GONE);
        JSONObject original = chat.data.optJSONObject("original");
        if(original!=null && original.length()>0){

            String type = original.optString("type");
            String senderEmail = original.optString("senderEmail");
            int selectedChatId = original.optInt("chatId");

            if(!UserEarning.getUserId(activity).equalsIgnoreCase(senderEmail) && CAUtility.isValidString(senderEmail)){
                holder.senderName.setText("Teacher");
            }else{
                holder.senderName.setText("You");
            }

            holder.answeredView.setVisibility(View.VISIBLE);
            holder.answeredView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int i = 0; i < items.size(); i++) {
                        ChatTeacher chat = items.get(i);
                        if (chat.id == selectedChatId) {
                            chat.isSelectedItem = 1;
                            ((CAChatWithTeachers) activity).scrollListView(i);
                            break;
                        }
                    }
                }
            });
            if("text".equalsIgnoreCase(type)){

                holder.answeredLeftImage.setVisibility(View.GONE);
                holder.answeredRightImage.setVisibility(View.GONE);
                holder.answeredText.setVisibility(View.VISIBLE);
                // A quoted text is shown through buildSpannableText alone, without the HTML
                // rendering the other builders apply.
                holder.answeredText.setText(buildSpannableText(original.optString("text")));
            }else
            if("image".equalsIgnoreCase(type)){

                holder.answeredLeftImage.setVisibility(View.VISIBLE);
                holder.answeredLeftImage.setImageResource(R.drawable.camera);
                holder.answeredRightImage.setVisibility(View.GONE);
                holder.answeredText.setVisibility(View.VISIBLE);

                if(CAUtility.isValidString(original.optString("text"))){
                    if(original.optString("text").contains("type") && (original.optString("text").contains("strike") || original.optString("text").contains("correction"))){
                        holder.answeredText.setText("Photo"+"\n"+buildSpannableText(original.optString("text")));
                    }else {
                        holder.answeredText.setText(Html.fromHtml("Photo" + "\n" + buildSpannableText(original.optString("text")).toString().trim()));
                    }
                }else{
                    holder.answeredText.setText("Photo");
                }

                String downloadPath2 = original.optString("imagePath");

                String imageName2 = new File(downloadPath2).getName();
                if(CAUtility.isValidString(imageName2)){
                    final ImageViewHolder finalHolder = holder;
                    Glide.with(activity).asBitmap().load(downloadPath2).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            if(resource!=null){
                                finalHolder.answeredRightImage.setImageBitmap(resource);
                                finalHolder.answeredRightImage.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }else{
                    Glide.with(activity).clear(holder.answeredRightImage);
                }

            }else
            if("audio".equalsIgnoreCase(type) || "audio_text".equalsIgnoreCase(type)){

                holder.answeredLeftImage.setVisibility(View.VISIBLE);
                holder.answeredLeftImage.setImageResource(R.drawable.audio_image);
                holder.answeredRightImage.setVisibility(View.GONE);
                holder.answeredText.setVisibility(View.VISIBLE);

                // Same whole-second split as the other duration labels: 3725 reads 01:02:05.
                int duration = original.optInt("duration")/1;
                int seconds = (int) (duration % 60);
                duration /= 60;
                int minutes = (int) (duration % 60);
                duration /= 60;
                int hours = duration;

                String durationTxt = (hours > 0 ? String.format(Locale.US, "%02d", hours) + ":" : "")
                        + String.format(Locale.US, "%02d", minutes) + ":"
                        + String.format(Locale.US, "%02d", seconds);

                if("audio_text".equalsIgnoreCase(type)){
                    if(original.optString("text").contains("type") && (original.optString("text").contains("strike") || original.optString("text").contains("correction"))){
                        holder.answeredText.setText("("+durationTxt+")"+"\n"+buildSpannableText(original.optString("text")));
                    }else {
                        holder.answeredText.setText(Html.fromHtml("(" + durationTxt + ")" + "\n" + buildSpannableText(original.optString("text")).toString().trim()));
                    }
                }else {
                    holder.answeredText.setText("(" + durationTxt + ")");
                }
            }
            else
            {
                holder.answeredView.setVisibility(View.GONE);
            }
        }

        holder.timestamp.setText(formatTimestamp(chat.time));

        return convertView;
    }

    /**
     * Builds an outgoing image bubble with the same placeholder reset and loadingPath check as the
     * incoming one, plus an overlay that stays until the bitmap arrives. It has no quoted preview
     * and no session styling, and renders its caption as HTML without the segment test.
     */
    public final View getImageSenderView(final int position, View convertView, ViewGroup parent) throws JSONException {
        ImageViewHolder holder;
        final ChatTeacher chat = getItem(position);
        Log.d("LROFG", "getAudioTextViewReceiver 1: " + chat.toString());

        if (convertView != null) {
            holder = (ImageViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.listitem_chat_teacher_image_right, parent, false);
            holder = new ImageViewHolder();
            holder.bubbleArrow = (ImageView) convertView.findViewById(R.id.speech_bubble_arrow);
            holder.containerLayout = (RelativeLayout) convertView.findViewById(R.id.container);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.marginLayout = convertView.findViewById(R.id.marginLayout);
            holder.rootView =  (RelativeLayout) convertView.findViewById(R.id.rootView);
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
        // The overlay covers the placeholder until the load callback hides it.
        holder.imageOverlay.setVisibility(View.VISIBLE);
        holder.chatImage.setOnClickListener(null);
        holder.loadingPath = null;
        holder.chatImage.setImageResource(R.drawable.ca_image_placeholder);

        holder.marginLayout.setVisibility(View.GONE);
        // Only row 0 outside session mode shows the top margin view.
        if (position == 0 && !sessionType) {
            holder.marginLayout.setVisibility(View.VISIBLE);
        }

        if (chat.data.has("imagePath")) {
            final String downloadPath = chat.data.getString("imagePath");

            String imageName = new File(downloadPath).getName();
            final String localFilePath =  CAChatTeacherAdapter.this.activity.getFilesDir() + "/teacher chatImages/"+imageName;
            if(CAUtility.isValidString(imageName)) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.imageDownload.setVisibility(View.GONE);
                // Records the awaited URL so a callback arriving after this holder was rebound is
                // ignored.
                holder.loadingPath = downloadPath;
                final ImageViewHolder finalHolder = holder;
                Glide.with(CAChatTeacherAdapter.this.activity).asBitmap().load(downloadPath).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // A callback for a path this holder no longer waits for returns early,
                        // leaving the newer row's image untouched.
                        if (!downloadPath.equals(finalHolder.loadingPath)) {
                            return;
                        }
                        finalHolder.chatImage.setImageBitmap(resource);
                        finalHolder.imageDownload.setVisibility(View.GONE);
                        finalHolder.progressBar.setVisibility(View.GONE);
                        finalHolder.imageOverlay.setVisibility(View.GONE);
                        finalHolder.chatImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((CAChatWithTeachers) activity).fullImageView(downloadPath);
                            }
                        });
                    }
                });
            }
        }

        holder.timestamp.setText(formatTimestamp(chat.time));

        holder.text.setVisibility(View.GONE);
        if (chat.data.has("text")) {
            String text = chat.data.getString("text");
            if (CAUtility.isValidString(text)) {
                // The caption goes straight to Html.fromHtml, so a segment array would appear as
                // raw JSON text here.
                holder.text.setText(Html.fromHtml(text.trim()));
                holder.text.setVisibility(View.VISIBLE);
                holder.text.setMovementMethod(new TextViewClickMovement(new TextViewClickMovement.OnTextViewClickMovementListener() {
                    @Override
                    public void onLinkClicked(String url, TextViewClickMovement.LinkType type) {
                        if (TextViewClickMovement.LinkType.WEB_URL == type && CAUtility.isValidString(url)) {
                            if (url.contains("chatapp.example")) {
                                try {
                                    Intent intent = new Intent(activity, NewDeeplinkUtility.class);
                                    intent.putExtra("isCalledFromApp", "true");
                                    intent.putExtra("url", url);
                                    activity.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    if (CAUtility.isDebugModeOn) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                try {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                } catch (ActivityNotFoundException e) {
                                    if (CAUtility.isDebugModeOn) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    if (CAUtility.isDebugModeOn) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onLongClick(String text) {

                    }
                }, activity));
            }
        }
        return convertView;
    }

    /**
     * Receives a tap on a feedback button under an incoming text bubble, together with the row's
     * chat and BUTTON_POSITIVE (0) for the yes button or BUTTON_NEGATIVE (1) for the no button.
     */
    public interface OnFeedbackSubmitListener {
        int BUTTON_POSITIVE = 0;
        int BUTTON_NEGATIVE = 1;
        void onFeedbackSubmitted(ChatTeacher chat, int buttonType);
    }

    /**
     * Playback callbacks: togglePlayback calls onPlayClicked with an existing local file and
     * onStopClicked when the playing row is tapped again, onRecordingStarted also calls
     * onStopClicked, and seekBarListener calls onPlaybackSeeked for user drags.
     */
    public interface MediaPlaybackEventListener {
        void onPlayClicked(File audioFile) throws IOException;

        void onStopClicked();

        void onPlaybackSeeked(int progress, boolean seeked);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // On completion the finished row's bar returns to 0, no row is playing, and the redraw
        // puts the play icons back.
        if (this.playingHolder != null) {
            this.playingHolder.seekBar.setProgress(0);
        }
        this.playingPosition = -1;
        this.playingHolder = null;
        notifyDataSetChanged();
    }

    /**
     * Stops any playback and marks recording, so isEnabled turns every row off; playbackListener
     * is called here without a null check.
     */
    public void onRecordingStarted() {
        this.recording = true;
        if (this.playingHolder != null) {
            this.playingHolder.seekBar.setProgress(0);
        }
        this.playingPosition = -1;
        this.playingHolder = null;

        this.playbackListener.onStopClicked();
        notifyDataSetChanged();
    }

    public void onRecordingFinished() {
        // Re-enables rows; the redraw makes the list query isEnabled again.
        this.recording = false;
        notifyDataSetChanged();
    }

    /**
     * Takes the player's current position and total length in one unit, sets the bar's max to the
     * length and its progress to the position, so 12000 of 60000 puts the thumb at one fifth. If
     * the holder has since been bound to a row that is not playing, its bar is zeroed instead.
     */
    public void onSeekUpdated(int position, int duration) {
        if (this.playingHolder != null) {
            if (this.playingHolder.isProgressUpdate) {
                this.playingHolder.seekBar.setMax(duration);
                this.playingHolder.seekBar.setProgress(position);
                if (position > this.playingHolder.seekBar.getProgress()) {
                    this.playingHolder.seekBar.setProgress(position);
                }
            } else {
                this.playingHolder.seekBar.setProgress(0);
                this.playingHolder.seekBar.setMax(0);
            }
        }
    }

    /**
     * Turns an epoch-millisecond time into a label by comparing it with the start of today and
     * then moving that boundary back. Messages from today give a 12-hour time such as 03:07 PM,
     * those after yesterday's midnight give Yesterday, those within the six days before that give
     * a short weekday such as Mon, and older ones give dd/MM/yyyy.
     */
    public final String formatTimestamp(long time) {
        Calendar chatTime = Calendar.getInstance();
        chatTime.setTimeInMillis(time);

        Calendar todayStartTime = Calendar.getInstance();
        // HOUR is the 12-hour field, so setting it to 0 together with AM_PM 0 (AM) places the
        // boundary at 00:00 of the current day in the default time zone.
        todayStartTime.set(Calendar.HOUR, 0);
        todayStartTime.set(Calendar.MINUTE, 0);
        todayStartTime.set(Calendar.SECOND, 0);
        todayStartTime.set(Calendar.MILLISECOND, 0);
        todayStartTime.set(Calendar.AM_PM, 0);

        // after is strict, so a message stamped exactly at midnight falls into the next older
        // bucket.
        if (chatTime.after(todayStartTime)) {
            return new SimpleDateFormat("hh:mm a", Locale.US).format(new Date(time));
        }

        todayStartTime.add(Calendar.DAY_OF_MONTH, -1);
        if (chatTime.after(todayStartTime)) {
            return "Yesterday";
        }

        // The boundary now sits seven days before today's midnight: on a Wednesday, a Monday
        // message fails the Yesterday test against Tuesday's midnight but passes this one and
        // shows Mon.
        todayStartTime.add(Calendar.DAY_OF_MONTH, -6);
        if (chatTime.after(todayStartTime)) {
            return new SimpleDateFormat("EEE", Locale.US).format(new Date(time));
        }

        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(time));
    }

    /**
     * Tapping a new row makes it the playing row and either plays its local file through
     * playbackListener or, when the file is missing, queues a download; tapping the playing row
     * again stops it. Either way the list is redrawn so icons and isProgressUpdate follow
     * playingPosition.
     */
    public final void togglePlayback(int position, ChatTeacher chat, AudioTextViewHolder holder) throws JSONException, IOException {
        if (position != this.playingPosition) {
            if (this.playingHolder != null) {
                // The previous row's bar is zeroed before the holder reference is replaced.
                this.playingHolder.seekBar.setProgress(0);
            }
            // playingPosition is set before the file check, so it stays on this row even when a
            // download is queued instead of playback.
            this.playingPosition = position;
            this.playingHolder = holder;
            Log.d("LROFG", "palyOrDownlaod 1: " + chat.toString());
            if (chat.data.has("localFilePath")) {
                String audioPath = chat.data.getString("localFilePath");
                File audioFile = new File(audioPath);

                // Only a file that exists on disk goes to onPlayClicked; an IOException from it
                // propagates to the click handler's catch.
                if (audioFile.exists()) {
                    this.playbackListener.onPlayClicked(audioFile);
                } else {
                    downloadAudio(chat);
                }
            } else {
                downloadAudio(chat);
            }

            notifyDataSetChanged();
        } else {
            // A second tap on the playing row clears the shared state and tells the listener to
            // stop.
            if (this.playingHolder != null) {
                this.playingHolder.seekBar.setProgress(0);
            }
            this.playingPosition = -1;
            this.playingHolder = null;
            this.playbackListener.onStopClicked();
            notifyDataSetChanged();
        }
    }

    /**
     * Marks the chat uploading, saves it, and redraws so the row shows the progress layout, then
     * queues CAChatTeacherUploader with the chat under the "ChatData" extra. The status is set
     * first so a second tap reaches the uploading branch and is ignored; ChatTeacher.update runs
     * on the calling thread.
     */
    public final void uploadAudio(ChatTeacher chat) throws JSONException {
        chat.data.put("uploadStatus", "uploading");
        Log.d("qazLROFG", "uploadAudio 1: " + chat.toString());
        ChatTeacher.update(null, chat);
        Log.d("qazLROFG", "uploadAudio 2: " + chat.toString());
        notifyDataSetChanged();
        Log.d("LROFG", "uploadAudio 1: " + chat.toString());
        Intent intent = new Intent();
        intent.putExtra("ChatData", chat);
        CAChatTeacherUploader.enqueueWork(activity, intent);
    }

    /**
     * Same pattern for incoming audio: the downloading status is saved and shown, then
     * CAChatTeacherDownloader is queued with the chat under "chat" and its "filePath" under
     * "chatFilePath". A second tap meanwhile reaches the downloading branch and is ignored.
     */
    public final void downloadAudio(ChatTeacher chat) throws JSONException {
        chat.data.put("uploadStatus", "downloading");

        ChatTeacher.update(null, chat);
        Log.d("LROFG", "downloadAudio 1:  " + chat.toString());
        notifyDataSetChanged();
        Intent intent = new Intent();
        intent.putExtra("chat", chat);
        intent.putExtra("chatFilePath", chat.data.getString("filePath"));
        CAChatTeacherDownloader.enqueueWork(activity, intent);
    }

    /**
     * Affects only rows bound later; no redraw is requested here.
     */
    public void setSessionType(boolean sessionType) {
        this.sessionType = sessionType;
    }

    /**
     * Swaps in the new list by reference and clears playback state, since the old playing position
     * may point at a different message in the new list.
     */
    public void onListUpdated(ArrayList<ChatTeacher> chatTeacher) {
        this.items = chatTeacher;
        this.playingPosition = -1;
        this.playingHolder = null;
        notifyDataSetChanged();
    }
}
