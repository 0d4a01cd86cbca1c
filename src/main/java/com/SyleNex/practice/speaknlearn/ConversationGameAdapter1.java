/*
 * Binds chat rows for a conversation game list, each row built from a string map that marks it as
 * the user's message ("toFriend") or the partner's ("fromFriend"). getView reuses recycled row
 * views, so each bind sets side visibility, gravity and scale again before filling in names,
 * avatar images and per-word English coloring from "color_code". When a row carries "isAvatar",
 * each English word becomes a WordClickSpan, and tapping it briefly highlights the word and passes
 * it to the host activity's wordClicked. Only the last row animates in, growing horizontally out
 * of its own side.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.SyleNex.common.CAUtility;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ConversationGameAdapter1 extends BaseAdapter {

	/**
	 * Used for inflation, tablet sizing and typeface lookup, and as the target of word-click
	 * callbacks, which cast it to ConversationGameAvatar.
	 */
	public Activity activity;
    public ArrayList<HashMap<String, String>> items;

	public ConversationGameAdapter1(Activity activity, ArrayList<HashMap<String, String>> items, ListView list) {
		this.items = items;
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public HashMap<String, String> getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports the same id, 0.
		return 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View vi = convertView;
	    
	    // Inflate the Layout and specify the resource
	    if (convertView == null) {
	    	vi = LayoutInflater.from(activity).inflate(R.layout.listview_message_row_conversation_game1, parent, false);
	    	if(CAUtility.isTablet(activity)) {
	    		CAUtility.setFontSizeToAllTextView(activity, vi);
	    	}
	    }
	    
		LinearLayout message_layout_right = (LinearLayout) vi.findViewById(R.id.chat_message_layout);
		LinearLayout message_layout_right_coloring = (LinearLayout) vi.findViewById(R.id.message_layout_right);
		LinearLayout message_layout_left_coloring = (LinearLayout) vi.findViewById(R.id.message_layout_left);
		
		 final TextView chat_message_text_hindi_left = (TextView) vi.findViewById(R.id.chat_message_text_hindi_left);
		 final TextView chat_message_text_english_left = (TextView) vi.findViewById(R.id.chat_message_text_english_left);
		 final TextView chat_message_text_hindi_right = (TextView) vi.findViewById(R.id.chat_message_text_hindi_right);
		 final TextView chat_message_text_english_right = (TextView) vi.findViewById(R.id.chat_message_text_english_right);
		 final ImageView listen_button = (ImageView) vi.findViewById(R.id.listen_button);
		 final LinearLayout leftImage = (LinearLayout) vi.findViewById(R.id.leftImage);
		 final LinearLayout rightImage = (LinearLayout) vi.findViewById(R.id.rightImage);
		 final ImageView friendImage = (ImageView) vi.findViewById(R.id.friendImage);
		 final ImageView myImage = (ImageView) vi.findViewById(R.id.myImage);
		 final TextView friendNameText = (TextView) vi.findViewById(R.id.friendNameText);
		 final TextView myNameText = (TextView) vi.findViewById(R.id.myNameText);
		 
		 // Keys read below: friendName, myName, toFriend or fromFriend, message_hindi,
		 // message_english, plus color_code, friendImage, avatarImage, isAvatar and
		 // show_my_message where each branch uses them.
		 HashMap<String, String> item = getItem(position);
		 friendNameText.setText(item.get("friendName"));
		 myNameText.setText(item.get("myName"));
		 
		if(item.containsKey("toFriend")) {
			message_layout_right_coloring.setVisibility(View.VISIBLE);
			message_layout_left_coloring.setVisibility(View.GONE);
			
			// A '0' anywhere in color_code clears the English and Hindi text. Otherwise the Hindi message,
			// with its <ignore> tags stripped, is rendered as HTML.
			if(item.containsKey("color_code") && item.get("color_code").contains("0")) {
				chat_message_text_english_right.setText("");
				chat_message_text_hindi_right.setText("");
			} else {
				// The <ignore> markers are removed as text before HTML parsing, e.g.
				// "<ignore>Hi</ignore> there" becomes "Hi there".
				chat_message_text_hindi_right.setText(Html.fromHtml(item.get("message_hindi").replaceAll("<ignore>", "").replaceAll("</ignore>", "")));
			}
			
			myImage.setBackgroundResource(R.drawable.character_7);
		} else if (item.containsKey("fromFriend")) {
			message_layout_right_coloring.setVisibility(View.GONE);
			message_layout_left_coloring.setVisibility(View.VISIBLE);
			chat_message_text_hindi_left.setText(Html.fromHtml(item.get("message_hindi").replaceAll("<ignore>", "").replaceAll("</ignore>", "")));
			listen_button.setRotation(0);
			// Values "1" to "5", compared ignoring case, pick the matching character drawable, and
			// any other value falls back to character_1. A non-empty avatarImage is then set as
			// the image on top of that background.
			if(item.get("friendImage").equalsIgnoreCase("1")) {
				friendImage.setBackgroundResource(R.drawable.character_1);
			} else if(item.get("friendImage").equalsIgnoreCase("2")) {
				friendImage.setBackgroundResource(R.drawable.character_2);
			} else if(item.get("friendImage").equalsIgnoreCase("3")) {
				friendImage.setBackgroundResource(R.drawable.character_3);
			} else if(item.get("friendImage").equalsIgnoreCase("4")) {
				friendImage.setBackgroundResource(R.drawable.character_4);
			} else if(item.get("friendImage").equalsIgnoreCase("5")) {
				friendImage.setBackgroundResource(R.drawable.character_5);
			} else {
				friendImage.setBackgroundResource(R.drawable.character_1);
			}

			if(item.containsKey("avatarImage")) {
				if(!item.get("avatarImage").equalsIgnoreCase("")) {
					try {
						// A failure while loading the avatar bitmap is only logged, so the
						// character background stays visible.
						friendImage.setImageBitmap(CAUtility.getBitmap(item.get("avatarImage"), null, 100, 100));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		// The listen button ends up hidden on every row, whichever side it is on.
		listen_button.setVisibility(View.GONE);
		
		if(item.containsKey("color_code")&&item.containsKey("toFriend")) {
			CharSequence final_msg = "";
			String arr[] = item.get("message_english").replaceAll("<ignore>", "").replaceAll("</ignore>", "").split(" ");
			
			String color_code = item.get("color_code");
			String value = "";
			// Holds the most recently chosen color, starting at green, so a word with no new color
			// reuses it for its span.
			String code = "#49C9AF";
			for (int i = 0; i < arr.length; i++) {
				try {
					if (color_code.charAt(i) == '1') {
						value = value + "<font color='" + "#49C9AF" + "'>" + arr[i] + "</font> ";
						code = "#49C9AF";
					} else if (color_code.charAt(i) == '2') {
						value = value + "<font color='" + "#FE5C57" + "'>" + arr[i] + "</font> ";
						code = "#FE5C57";
					}
				} catch (Throwable e) {
					if (CAUtility.isDebugModeOn) {
						CAUtility.printStackTrace(e);
					}
					// No color code for this word: show it in green
					value = value + "<font color='" + "#49C9AF" + "'>" + arr[i] + "</font> ";
					code = "#49C9AF";
				}
				
				String word = arr[i];
				Spannable wordtoSpan = new SpannableString(word);
				wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor(code)), 0, word.length(), 0);
				wordtoSpan.setSpan(new WordClickSpan(vi, item), 0, word.length(), 0);
				// TextUtils.concat keeps each word's spans, and a space follows every word,
				// including the last.
				final_msg = TextUtils.concat(final_msg, wordtoSpan, " ");
			}
			
			// Only avatar rows get clickable words: LinkMovementMethod routes taps to
			// WordClickSpan, and the transparent highlight color hides the default press tint.
			// Other rows get the parsed HTML, where taps do nothing.
			if(item.containsKey("isAvatar")) {
				chat_message_text_english_right.setText(final_msg, TextView.BufferType.SPANNABLE);
				chat_message_text_english_right.setMovementMethod(LinkMovementMethod.getInstance());
				chat_message_text_english_right.setHighlightColor(Color.TRANSPARENT);
			} else {
				chat_message_text_english_right.setText(Html.fromHtml(value));
			}
		} else if(item.containsKey("color_code")&&item.containsKey("fromFriend")) {
			CharSequence final_msg = "";
			String arr[] = item.get("message_english").replaceAll("<ignore>", "").replaceAll("</ignore>", "").split(" ");
			
			String color_code = item.get("color_code");
			for (int i = 0; i < arr.length; i++) {
				String word = arr[i];
				Spannable wordtoSpan = new SpannableString(word);
				wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#2B3E50")), 0, word.length(), 0);
				wordtoSpan.setSpan(new WordClickSpan(vi, item), 0, word.length(), 0);
				final_msg = TextUtils.concat(final_msg, wordtoSpan, " ");
			}
			
			if(item.containsKey("isAvatar")) {
				chat_message_text_english_left.setText(final_msg, TextView.BufferType.SPANNABLE);
				chat_message_text_english_left.setMovementMethod(LinkMovementMethod.getInstance());
				chat_message_text_english_left.setHighlightColor(Color.TRANSPARENT);
			} else {
				// Non-avatar partner text is set as a plain string and is not parsed as HTML.
				chat_message_text_english_left.setText(item.get("message_english").replaceAll("<ignore>", "").replaceAll("</ignore>", ""));
			}
		}
		
		// Rows without "show_my_message" are shown.
		if(item.containsKey("show_my_message")) {
			// This is a substring match, so any value containing "yes" shows the row, and any
			// other value hides it.
			if(item.get("show_my_message").contains("yes")) {
				vi.setVisibility(View.VISIBLE);
			} else {
				vi.setVisibility(View.GONE);
			}
		} else {
			vi.setVisibility(View.VISIBLE);
		}
		
		 // Animation
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) message_layout_right.getLayoutParams();
		message_layout_right.setScaleX(1f);
		
		ScaleAnimation anim;
		if(item.containsKey("toFriend")) {
			rightImage.setVisibility(View.VISIBLE);
			leftImage.setVisibility(View.GONE);
			params.gravity = Gravity.RIGHT;
			// X scales from 0 to 1 while Y stays at 1. The pivot at 100% width and 50% height
			// makes the user's bubble grow out of its right edge. The partner's default pivot
			// (0,0) makes it grow from the left edge.
			anim = new ScaleAnimation(0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF , 1f , Animation.RELATIVE_TO_SELF, 0.5f);
		} else {
			leftImage.setVisibility(View.VISIBLE);
			rightImage.setVisibility(View.GONE);
			params.gravity = Gravity.LEFT;
			anim = new ScaleAnimation(0f, 1f, 1f, 1f);
		}
		
		message_layout_right.setLayoutParams(params);
		anim.setDuration(300);
		// Fill-after keeps the full-size end state once the 300 ms overshoot finishes.
		anim.setFillAfter(true);
		anim.setInterpolator(new OvershootInterpolator());
		
		// Only the newest row animates, and never an avatar row, so scrolling back to older rows
		// does not replay the animation.
		if(position == getCount()-1) {
			if(!item.containsKey("isAvatar")) {
				message_layout_right.startAnimation(anim);
			}
		}
			
		
		// The special-language typeface is applied after all text is set, to every text view in
		// the row, on every bind.
		Typeface typeface = Defaults.getSpecialLanguageTypeface(activity);
		if(typeface != null) {
			CAUtility.setFontToAllTextView(activity, vi, typeface);
		}
	    return vi;
	}
	
	/**
	 * Holds the row view and the row map. onClick looks up the English text view inside this view,
	 * so it must be the row that displays the span.
	 */
	public class WordClickSpan extends ClickableSpan {
		public View view;
		public HashMap<String, String> item;
		public String spanText = "";
		public WordClickSpan(View view, HashMap<String, String> item) {
			this.view = view;
			this.item = item;
		}
		
		@Override
		public void updateDrawState(TextPaint ds) {
			// Keep the word without link styling
		}

		@Override
		public void onClick(View widget) {
			int start, end;
			Spanned messageEng;
			final Spannable spannable;
			
			// Partner rows hold the span in the left English view and user rows in the right one.
			// Both were set with BufferType.SPANNABLE in the isAvatar path, which the Spannable
			// cast relies on.
			if (item.containsKey("fromFriend")) {
				messageEng = (Spanned) ((TextView)view.findViewById(R.id.chat_message_text_english_left)).getText();
				spannable = (Spannable)((TextView)view.findViewById(R.id.chat_message_text_english_left)).getText();
			} else {
				messageEng = (Spanned) ((TextView)view.findViewById(R.id.chat_message_text_english_right)).getText();
				spannable = (Spannable)((TextView)view.findViewById(R.id.chat_message_text_english_right)).getText();
			}
			start = messageEng.getSpanStart(this);
			end = messageEng.getSpanEnd(this);
			final String spanText = messageEng.subSequence(start, end).toString();
			
			// Whitespace-only spans are ignored.
			if (spanText.trim().length() == 0)
				return;
			
			// Color 0 is fully transparent. It is laid over the whole text before the new
			// highlight is added.
			spannable.setSpan(new BackgroundColorSpan(0), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			// A translucent highlight covers only the tapped word.
			spannable.setSpan(new BackgroundColorSpan(Color.parseColor("#40F8CE46")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			Handler h = new Handler();
			// The Handler binds to the looper of the thread running onClick. After 100 ms it lays
			// a transparent span over the whole text again and sends the trimmed word to the host
			// activity.
			h.postDelayed(new Runnable() {
				public void run() {
					spannable.setSpan(new BackgroundColorSpan(0), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					((ConversationGameAvatar)activity).wordClicked(spanText.trim());
				}
			}, 100);
		}
	}
	
}
