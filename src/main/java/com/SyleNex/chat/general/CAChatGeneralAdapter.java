/*
 * Turns each entry of a CAChatMessageList into a chat row, reusing recycled rows. Every optional
 * part (title, links, lesson link, image, game, quiz, survey, feedback) is reset on each bind, so
 * a reused view never keeps another message's state. getView hands each part to a bind helper, and
 * date entries stop early. The static accessors let the listener and target classes reach the
 * activity, the message list and articleLinks; getView fills articleLinks, which those classes
 * read later. Message changes are written back through messages.updateMessages on short-lived
 * background threads.
 */
package com.SyleNex.chat.general;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.chat.CAFeedBackActivity;
import com.SyleNex.chat.support.CAChatDownloader;
import com.SyleNex.chat.support.CAChatMessage;
import com.SyleNex.chat.support.CAChatMessageList;
import com.SyleNex.chat.support.CAChatWithSupport;
import com.SyleNex.chat.support.CACoinTimer;
import com.SyleNex.chat.support.CAWobbleAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.views.CAImageView;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.bumptech.glide.Glide;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The rows of a helpline chat (CAChatGeneral): date labels, the learner's messages on one side and
 * the teachers' on the other, with their images, lesson links, quizzes, games, surveys and the thumbs
 * up/down feedback.
 */
public class CAChatGeneralAdapter extends BaseAdapter {

    /**
     * Group 1 is the URL, which runs up to the first semicolon and has no braces, and group 2 is
     * the link text. For example "See {URL:abc;LINK:here} now" gives group 1 "abc" and group 2
     * "here".
     */
    private static final Pattern LINK_TOKEN = Pattern.compile("\\{URL:([^;{}]*);LINK:([^{}]*)\\}");

    public final CAChatWithSupport activity;
    public final CAChatMessageList messages;
    public final String type;
    public String pc_t;
    public String messageId = "";
    public String searchText = "";
    /** The article link of each message that has one, by message id. */
    public final HashMap<String, String> articleLinks = new HashMap<>();

    public CAChatGeneralAdapter(CAChatWithSupport activity, CAChatMessageList messages, String type) {
        this.activity = activity;
        this.messages = messages;
        this.type = type;
    }

    /**
     * The static accessors below are how the listener and target classes in this package reach the
     * adapter's activity, messages and link map.
     */
    public static CAChatWithSupport getActivity(CAChatGeneralAdapter adapter) {
        return adapter.activity;
    }

    public static CAChatMessageList getMessages(CAChatGeneralAdapter adapter) {
        return adapter.messages;
    }

    public static HashMap<String, String> getArticleLinks(CAChatGeneralAdapter adapter) {
        return adapter.articleLinks;
    }

    public static String buildShareText(CAChatGeneralAdapter adapter, CAChatMessage message) {
        return CAChatGeneral.buildShareText(adapter.activity, message);
    }

    /** Writes the bitmap as a PNG to the given file, off the UI thread. */
    public static void saveBitmapAsync(CAChatGeneralAdapter adapter, final Bitmap bitmap, final String filePath) {
        // A new thread is started for each call. The caller is not told when the write finishes or
        // whether it failed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(filePath);
                // The Media folder may not exist yet, and FileOutputStream cannot create missing
                // parent directories.
                file.getParentFile().mkdirs();
                // try-with-resources closes the stream even when compress throws. Any failure is
                // only logged, so a partial file may be left behind.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // PNG is lossless, so the quality argument of 100 has no effect here.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (Exception e) {
                    CAUtility.printStackTrace(e);
                }
            }
        }).start();
    }

    /**
     * Each call gets its own thread, so two quick updates of the same message may reach the list
     * in either order.
     */
    public static void updateChatMessageAsync(final CAChatGeneralAdapter adapter, final CAChatMessage message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                adapter.messages.updateMessages(message);
            }
        }).start();
    }

    /**
     * Sends the learner's rating of a teacher's message (1 up, -1 down); once the server has it,
     * the message is stored as submitted.
     */
    public static void submitFeedback(CAChatGeneralAdapter adapter, CAChatMessage message, int feedback) {
        // The server receives the message id, the rating and this chat's type as its category.
        ArrayList<CAServerParameter> params = new ArrayList<>();
        params.add(new CAServerParameter("question_id", message.getMessageId()));
        params.add(new CAServerParameter("user_response", String.valueOf(feedback)));
        params.add(new CAServerParameter("category", adapter.type));
        try {
            String response = CAServerInterface.callPremiumActionSync(adapter.activity, "storeUserFeedback", params);
            // Only a response object with a "success" key marks the message. Any other reply, or
            // any exception, leaves isFeedbackSubmitted unchanged and is only logged.
            if (new JSONObject(response).has("success")) {
                message.isFeedbackSubmitted = 1;
                adapter.messages.updateMessages(message);
            }
        } catch (Exception e) {
            CAUtility.printStackTrace(e);
        }
    }

    /**
     * The new value is used only when rows are next bound by getView.
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public CAChatMessage getItem(int position) {
        return messages.getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids change whenever messages are inserted above a
        // row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still holds the views of whichever message it showed last. For that
        // reason every branch below sets visibility and listeners again.
        View row = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.listitem_chat_general, parent, false);
        CAChatMessage message = getItem(position);
        TextView dateText = row.findViewById(R.id.chat_general_date);
        LinearLayout bubble = row.findViewById(R.id.chat_general_bubble);
        // A date entry shows only its label and hides the bubble, so the bubble's parts need no
        // reset on this path.
        if ("date".equals(message.msgItemType)) {
            dateText.setVisibility(View.VISIBLE);
            dateText.setText(message.getMessage());
            bubble.setVisibility(View.GONE);
            return row;
        }
        dateText.setVisibility(View.GONE);
        bubble.setVisibility(View.VISIBLE);
        // The learner's own messages are questions and sit on the right.
        ((LinearLayout) row).setGravity(message.isQuestion() ? android.view.Gravity.END : android.view.Gravity.START);
        bubble.setBackgroundResource(message.isQuestion() ? R.color.chat_general_my_bubble : R.color.chat_general_other_bubble);
        // The message searched for or opened from a notification is marked.
        boolean found = CAUtility.isValidString(messageId) && messageId.equals(message.getMessageId())
                || CAUtility.isValidString(searchText) && message.getMessage() != null
                && message.getMessage().toLowerCase().contains(searchText.toLowerCase());
        // && binds tighter than ||, so a row is marked when its id matches messageId, or when its
        // text contains searchText in any letter case. For example, searchText "Hello" matches
        // "say hello there".
        row.setBackgroundResource(found ? R.color.chat_general_found : R.color.transparent);

        TextView title = row.findViewById(R.id.chat_general_title);
        title.setText(message.getMessageTitle());
        // An invalid title is hidden, so an empty header never takes space.
        title.setVisibility(CAUtility.isValidString(message.getMessageTitle()) ? View.VISIBLE : View.GONE);
        TextView text = row.findViewById(R.id.chat_general_text);
        text.setText(withLinks(message.getMessage()));
        // Without LinkMovementMethod, taps on the ClickableSpans made by withLinks would not reach
        // them.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        // Entries are only added or overwritten, never removed. The share and full-image listeners
        // can find a link only for messages that have been bound at least once.
        if (CAUtility.isValidString(message.articleLink)) {
            articleLinks.put(message.getMessageId(), message.articleLink);
        }

        bindLessonLink(row, message);
        bindImage(row, message);

        bindGame(row, message);
        bindQuiz(row, message);

        // A teacher's survey message opens the survey for that message.
        TextView surveyButton = row.findViewById(R.id.chat_general_survey);
        // The survey button shows only until isFeedbackSubmitted is set. The id is copied into a
        // final local for the anonymous listener.
        if (CAChatMessage.MSG_TYPE_FEEDBACK.equals(message.getMessageType()) && message.isFeedbackSubmitted == 0) {
            surveyButton.setVisibility(View.VISIBLE);
            final String surveyMessageId = message.getMessageId();
            surveyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(activity, CAFeedBackActivity.class).putExtra("messageId", surveyMessageId));
                }
            });
        } else {
            surveyButton.setVisibility(View.GONE);
        }

        LinearLayout feedbackLayout = row.findViewById(R.id.chat_general_feedback);
        // Thumbs appear only on teacher answers of the regular type that are not yet rated. New
        // listeners are set on every bind, so a reused row always rates the message it now shows.
        if (message.isAnswer() && message.mIsFeedbackDone == 0 && CAChatMessage.MSG_TYPE_REGULAR.equals(message.getMessageType())) {
            feedbackLayout.setVisibility(View.VISIBLE);
            row.findViewById(R.id.chat_general_thumbs_up).setOnClickListener(new PositiveFeedbackClickListener(this, feedbackLayout, message));
            row.findViewById(R.id.chat_general_thumbs_down).setOnClickListener(new NegativeFeedbackClickListener(this, message, feedbackLayout));
        } else {
            feedbackLayout.setVisibility(View.GONE);
        }
        return row;
    }

    /**
     * The text with each {URL:...;LINK:...} token shown as its LINK text, which opens its URL
     * through the app's deep links.
     */
    private CharSequence withLinks(String message) {
        // A null message yields empty text rather than an exception.
        if (message == null) {
            return "";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        Matcher matcher = LINK_TOKEN.matcher(message);
        // end marks how far the original text has been copied into the builder.
        int end = 0;
        while (matcher.find()) {
            builder.append(message, end, matcher.start());
            // Each match gets its own final url, so each span opens its own link.
            final String url = matcher.group(1);
            // start is taken before appending the link text, so the span covers exactly that text.
            // For example "A {URL:u;LINK:go} B" becomes "A go B", with the span over positions 2
            // to 4.
            int start = builder.length();
            builder.append(matcher.group(2));
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    activity.startActivity(new Intent(activity, NewDeeplinkUtility.class).putExtra("isCalledFromApp", "true").putExtra("url", url));
                }
            }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            end = matcher.end();
        }
        // The text after the last token, or all of it when nothing matched, is appended at the
        // end.
        return builder.append(message, end, message.length());
    }

    /** A teacher's lesson link slides open the first time it is shown. */
    private void bindLessonLink(View row, CAChatMessage message) {
        TextView linkText = row.findViewById(R.id.chat_general_task);
        // Messages without a task hide the link view, which clears anything left from a reused
        // row.
        if (!CAUtility.isValidString(message.getTask())) {
            linkText.setVisibility(View.GONE);
            return;
        }
        linkText.setText(message.getTask());
        linkText.setVisibility(View.VISIBLE);
        // The flag is set and saved as soon as the listener is attached, so the expand animation
        // plays for this message once, not on each bind.
        if (!message.haveLessonLinkBeenAnimated()) {
            linkText.addOnLayoutChangeListener(new ExpandOnLayoutListener(this, linkText));
            message.setHaveLessonLinkBeenAnimated(true);
            updateChatMessageAsync(this, message);
        }
    }

    /**
     * A word-of-the-day quiz: four cards; a wrong card wobbles, the right one ends the quiz and,
     * within its 24 hours (counted down by CACoinTimer), earns the quiz's coins.
     */
    private void bindQuiz(View row, final CAChatMessage message) {
        LinearLayout quizLayout = row.findViewById(R.id.chat_general_quiz);
        final String[] options = message.getOptions();
        // Rows that are not four-choice questions, or that have no options, hide the whole quiz.
        if (!CAChatMessage.MSG_TYPE_QUESTION_CHOOSE_4.equals(message.getMessageType()) || options == null) {
            quizLayout.setVisibility(View.GONE);
            return;
        }
        quizLayout.setVisibility(View.VISIBLE);
        ((TextView) row.findViewById(R.id.chat_general_question)).setText(message.getQuestion());
        // A message counts as answered once its stored answer is anything other than
        // QUESTION_NOT_ANSWERED.
        final boolean answered = message.getUserAnswer() != CAChatMessage.QUESTION_NOT_ANSWERED;
        TextView coinText = row.findViewById(R.id.chat_general_quiz_coins);
        coinText.setTag(message.getMessageId());
        if (!answered && message.getQuestionCoins() > 0) {
            coinText.setVisibility(View.VISIBLE);
            // One timer is created per message and kept on it. Later binds only point it at the
            // current view through a WeakReference, so the timer does not keep a recycled view
            // alive.
            if (message.getCACoinTimer() == null) {
                message.setCACoinTimer(new CACoinTimer(new WeakReference<>(coinText), message, activity));
                message.getCACoinTimer().startTimer();
            } else {
                message.getCACoinTimer().updateValues(new WeakReference<>(coinText), message);
            }
        } else {
            coinText.setVisibility(View.GONE);
        }
        final RelativeLayout[] cards = {row.findViewById(R.id.chat_general_option_1), row.findViewById(R.id.chat_general_option_2),
                row.findViewById(R.id.chat_general_option_3), row.findViewById(R.id.chat_general_option_4)};
        // Answers are 1-based. A card is highlighted as correct only after the question is
        // answered; for example, with correctIndex 3 the third card (index 2) is marked.
        for (int i = 0; i < cards.length; i++) {
            final int answer = i + 1;
            boolean correct = answered && answer == message.getCorrectIndex();
            // Cards past the option count are hidden; with three options the fourth card is gone.
            cards[i].setVisibility(i < options.length ? View.VISIBLE : View.GONE);
            if (i >= options.length) {
                continue;
            }
            ((TextView) cards[i].findViewById(R.id.text_card_text)).setText(options[i]);
            cards[i].setBackgroundResource(correct ? R.drawable.text_card_selected_correct : R.drawable.text_card);
            ((RadioButton) cards[i].findViewById(R.id.text_card_radio_button)).setChecked(correct);
            // Answered quizzes get a null listener, which also clears any listener left from a
            // reused row.
            cards[i].setOnClickListener(answered ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A correct tap stores the answer and stops the countdown.
                    // notifyDataSetChanged then rebinds the row, which now shows the answered
                    // state with no click listeners.
                    if (answer == message.getCorrectIndex()) {
                        message.setUserAnswer(answer);
                        if (message.getCACoinTimer() != null && message.getCACoinTimer().timer != null) {
                            message.getCACoinTimer().timer.cancel();
                        }
                        // Coins are paid only while the time since the message's creation is still
                        // below CACoinTimer.duration. The database write runs on its own thread.
                        if (message.getQuestionCoins() > 0 && System.currentTimeMillis() - message.getCreationTime() < CACoinTimer.duration) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    new DatabaseInterface(activity).updateUserCoins(UserEarning.getUserId(activity),
                                            UserEarning.EarnedVia.QUIZ_RESPONSE, message.getMessageId(), message.getQuestionCoins());
                                }
                            }).start();
                        }
                        notifyDataSetChanged();
                    } else {
                        // A wrong tap adds to the miss count and wobbles the tapped card; answer -
                        // 1 converts the answer back to the card's index.
                        message.setQuestionIncorrectAnswerCount(message.getQuestionIncorrectAnswerCount() + 1);
                        Animation wobble = AnimationUtils.loadAnimation(activity, R.anim.wobble);
                        wobble.setAnimationListener(new CAWobbleAnimationListener(cards, answer));
                        cards[answer - 1].startAnimation(wobble);
                    }
                    // The message is saved after both right and wrong taps, so the miss count and
                    // answer persist.
                    updateChatMessageAsync(CAChatGeneralAdapter.this, message);
                }
            });
        }
    }

    /**
     * A game sent in the chat (speaking, reading, listening...): played from its downloaded file,
     * which CAChatDownloader fetches first when it is not there yet.
     */
    private void bindGame(View row, final CAChatMessage message) {
        TextView playButton = row.findViewById(R.id.chat_general_play);
        // The play button needs a game type, a file name and a class to launch; without any of
        // them it is hidden.
        if (!CAUtility.isValidString(message.getGameType()) || !CAUtility.isValidString(message.getGameFile()) || message.getGameTypeClass() == null) {
            playButton.setVisibility(View.GONE);
            return;
        }
        playButton.setVisibility(View.VISIBLE);
        playButton.setText(message.getGameTypeString());
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is the app's files directory, the conversation data folder constant and
                // the game file name joined as strings.
                File gameFile = new File(activity.getFilesDir() + CAChatMessage.CONV_DATA_BASE_LINK_LOCAL + message.getGameFile());
                if (!gameFile.exists()) {
                    // A missing file only queues its download on this tap. The game starts on a
                    // later tap, once the file exists.
                    CAChatDownloader.enqueueWork(activity, new Intent().putExtra("chatMessage", message));
                    return;
                }
                try {
                    // The whole file is read as UTF-8 and passed to the game screen as the
                    // conv_data extra.
                    String gameData = new String(Files.readAllBytes(gameFile.toPath()), StandardCharsets.UTF_8);
                    activity.startActivity(new Intent(activity, message.getGameTypeClass()).putExtra("conv_data", gameData)
                            .putExtra("msg_id", message.getMessageId()).putExtra("msg_title", message.getMessageTitle()));
                } catch (IOException e) {
                    // A read failure is only logged, and nothing is started.
                    CAUtility.printStackTrace(e);
                }
            }
        });
    }

    /**
     * Media images: shown from the saved copy, or fetched on a tap on the placeholder. Messages
     * with a preview image (og image) load it directly.
     */
    private void bindImage(View row, CAChatMessage message) {
        LinearLayout imageLayout = row.findViewById(R.id.chat_general_image_layout);
        CAImageView imageView = row.findViewById(R.id.chat_general_image);
        LinearLayout placeholder = row.findViewById(R.id.chat_general_image_placeholder);
        ProgressBar progressBar = row.findViewById(R.id.chat_general_image_progress);
        LinearLayout footer = row.findViewById(R.id.chat_general_image_footer);
        LinearLayout toolbar = row.findViewById(R.id.chat_general_image_toolbar);
        LinearLayout readMore = row.findViewById(R.id.chat_general_read_more);
        ImageView whatsApp = row.findViewById(R.id.chat_general_whatsapp);
        ImageView whatsAppIcon = row.findViewById(R.id.chat_general_whatsapp_icon);
        ImageView facebook = row.findViewById(R.id.chat_general_facebook);
        ImageView facebookIcon = row.findViewById(R.id.chat_general_facebook_icon);
        // The footer, toolbar, read-more row, spinner and image click are cleared first. Image
        // targets or click listeners show them again only once an image is ready.
        footer.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);
        readMore.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        imageView.setOnClickListener(null);
        // Images are sized to three quarters of the screen width; for example, a 1080-pixel screen
        // gives 810.
        int width = activity.getResources().getDisplayMetrics().widthPixels * 3 / 4;

        if (CAChatMessage.MSG_TYPE_MEDIA_IMAGE.equals(message.getMessageType()) && CAUtility.isValidString(message.getMediaServerLink())) {
            imageLayout.setVisibility(View.VISIBLE);
            String filePath = activity.getFilesDir() + CAChatMessage.MEDIA_BASE_LINK_LOCAL + message.getMessageId() + ".png";
            // The saved copy is used only when the message has a local link and the file is
            // actually on disk.
            if (CAUtility.isValidString(message.getMediaLocalLink()) && new File(filePath).exists()) {
                placeholder.setVisibility(View.GONE);
                Glide.with(activity).asBitmap().load(new File(filePath)).into(new MediaChatImageTarget(this, width, imageView,
                        placeholder, message, filePath, footer, toolbar, readMore, whatsApp, whatsAppIcon, facebook, facebookIcon));
            } else {
                // The old bitmap is cleared so a reused row does not show another message's image
                // while the placeholder waits for a tap.
                imageView.setImageDrawable(null);
                placeholder.setVisibility(View.VISIBLE);
                placeholder.setOnClickListener(new MediaImageClickListener(this, message, width, imageView, placeholder, filePath,
                        footer, toolbar, readMore, whatsApp, whatsAppIcon, facebook, facebookIcon, placeholder, progressBar));
            }
        } else if (CAUtility.isValidString(message.ogImage)) {
            imageLayout.setVisibility(View.VISIBLE);
            placeholder.setVisibility(View.GONE);
            Glide.with(activity).asBitmap().load(message.ogImage).into(new ChatImageTarget(this, width, imageView, message,
                    message.ogImage, footer, toolbar, readMore, whatsApp, whatsAppIcon, facebook, facebookIcon));
        } else {
            // Messages with neither kind of image hide the whole image area.
            imageLayout.setVisibility(View.GONE);
        }
    }
}
