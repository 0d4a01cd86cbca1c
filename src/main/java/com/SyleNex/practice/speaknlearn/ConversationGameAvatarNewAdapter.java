/*
 * Renders chat messages, each a map of string keys, as list rows and makes each word of an avatar
 * message tappable. getView reuses or inflates a row, strips the ignore tags from message_english
 * and splits the text on single spaces. It wraps each word in white text and a WordClickSpan bound
 * to the row view and its item. Rows without isAvatar show an empty message when sent to the
 * friend, or the stripped plain text when received from them. A tapped word is highlighted, and
 * 100 ms later it is passed trimmed to the hosting activity, which must be a
 * ConversationGameAvatarNew.
 */
package com.SyleNex.practice.speaknlearn;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ConversationGameAvatarNewAdapter extends BaseAdapter {
    public Activity activity;
    public ArrayList<HashMap<String,String>> messages;
    /**
     * The messages list is kept by reference, not copied, so the adapter always reads the caller's
     * current list. The list argument is not stored.
     */
    public ConversationGameAvatarNewAdapter (Activity activity, ArrayList<HashMap<String,String>> messages, ListView list) {
        this.messages = messages;
        this.activity = activity;

    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Font sizing for tablets runs only when a row is inflated, and a recycled row keeps the
        // sizing it already has.
        if(view == null) {
            LayoutInflater li = LayoutInflater.from(activity);
            view = li.inflate(R.layout.listview_message_row_conversation_game_avatar_new, parent, false);
            if(CAUtility.isTablet(activity)) {
                CAUtility.setFontSizeToAllTextView(activity, view);
            }
        }

        TextView textViewMsg = (TextView) view.findViewById(R.id.message);
        TextView textViewTitle = (TextView)view.findViewById(R.id.nameText);
        HashMap<String,String> item =  getItem(position);

        // toFriend is checked before fromFriend, so an item with both keys takes this branch. An
        // item lacking color_code, or lacking both direction keys, leaves the recycled row's old
        // text and title in place.
        if(item.containsKey("color_code") && item.containsKey("toFriend")) {
            String messageStr = item.get("message_english");
            // The two replaceAll calls remove only the tags, not the text between them. For
            // example, "<ignore>Hi</ignore> there" becomes "Hi there" and then the words "Hi" and
            // "there".
            String actualStr = messageStr.replaceAll("<ignore>", "");
            actualStr = actualStr.replaceAll("</ignore>", "");
            // Splitting on a single space turns a double space into an empty word, whose span has
            // no text a tap can act on.
            String[] messageArr = actualStr.split(" ");
            String messageColor = item.get("color_code");
            CharSequence newString = "";

            for(int k=0; k < messageArr.length; k++) {
                String part = messageArr[k];

                Spannable spannablePart = new SpannableString(part);
                spannablePart.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 0,part.length(),0);
                // The span holds the row view rather than the text, so onClick reads whatever text
                // the message view shows when tapped.
                spannablePart.setSpan(new WordClickSpan(view, item), 0, part.length(), 0);
                // Each word is followed by a space, so the built text ends with one trailing
                // space.
                newString = TextUtils.concat(newString, spannablePart, " ");
            }

            if(item.containsKey("isAvatar"))
            {
                textViewMsg.setText(newString, TextView.BufferType.SPANNABLE);
                // ClickableSpan only receives taps with LinkMovementMethod set, and the
                // transparent highlight hides the default pressed colour.
                textViewMsg.setMovementMethod(LinkMovementMethod.getInstance());
                textViewMsg.setHighlightColor(Color.TRANSPARENT);

            } else
            {
                textViewMsg.setText(Html.fromHtml(""));
            }

            textViewTitle.setText("Me:       ");
        }else if(item.containsKey("color_code") && item.containsKey("fromFriend")) {
            String messageStr = item.get("message_english");
            String actualStr = messageStr.replaceAll("<ignore>", "");
            actualStr = actualStr.replaceAll("</ignore>", "");
            String[] messageArr = actualStr.split(" ");
            String messageColor = item.get("color_code");
            CharSequence newString = "";

            for(int k=0; k < messageArr.length; k++) {
                String part = messageArr[k];
                Spannable spannablePart = new SpannableString(part);
                spannablePart.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 0,part.length(),0);
                spannablePart.setSpan(new WordClickSpan(view, item), 0, part.length(), 0);
                newString = TextUtils.concat(newString, spannablePart, " ");
            }

            if(item.containsKey("isAvatar"))
            {
                textViewMsg.setText(newString, TextView.BufferType.SPANNABLE);
                textViewMsg.setMovementMethod(LinkMovementMethod.getInstance());
                textViewMsg.setHighlightColor(Color.TRANSPARENT);

            } else
            {
                String messageStr1 = item.get("message_english");
                String actualStr1 = messageStr1.replaceAll("<ignore>", "");
                actualStr1 = actualStr1.replaceAll("</ignore>", "");
                textViewMsg.setText(actualStr1);
            }

            textViewTitle.setText("Friend: ");
        }

        // Visibility is set on every path because a recycled row may have been hidden as GONE for
        // an earlier item.
        if(item.containsKey("show_my_message"))
        {
            if(item.get("show_my_message").contains("yes"))
                view.setVisibility(View.VISIBLE);
            else
                view.setVisibility(View.GONE);
        }
        else
            view.setVisibility(View.VISIBLE);


        // The special font is applied after the text is set, on each bind, and only when Defaults
        // returns a typeface.
        Typeface defaultFont = Defaults.getSpecialLanguageTypeface(activity);
        if (defaultFont != null)
            CAUtility.setFontToAllTextView(activity, view, defaultFont);

        return view;
    }

    // Briefly highlights the tapped word, then reports it to the activity.
    public class WordClickSpan extends ClickableSpan {

        public View view;
        public HashMap<String,String> item;
        public String label = "";

        public WordClickSpan(View v, HashMap<String,String> item) {
            view = v;
            this.item = item;
        }

        @Override
        public void onClick(View widget) {
            Spanned spn = (Spanned) ((TextView)view.findViewById(R.id.message)).getText();

            final Spannable spannable = (Spannable) ((TextView)view.findViewById(R.id.message)).getText();
            // The start and end offsets come from this span's own position in the current text,
            // and they give the tapped word.
            int start = spn.getSpanStart(this);
            int end = spn.getSpanEnd(this);
            final String word = spn.subSequence(start, end).toString();
            if(TextUtils.isEmpty(word.trim())) {
                return;
            }
            // A transparent background goes over the whole text, then the tapped word's range gets
            // a translucent yellow background.
            spannable.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0,spannable.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
            spannable.setSpan(new BackgroundColorSpan(Color.parseColor("#40F8CE46")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The Handler is created on the thread handling the tap, and the runnable runs after
            // 100 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    spannable.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0,spannable.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                    ((ConversationGameAvatarNew)activity).wordClicked(word.trim());
                }
            },100);

        }

        /**
         * The empty override stops ClickableSpan's default link colour and underline, so the white
         * ForegroundColorSpan stays visible.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
        }
    }
}
