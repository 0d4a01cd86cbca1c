/*
 * Animation listener that marks one word card as wrong while a wobble animation plays, then
 * restores the whole set of cards when it ends. Both callbacks find the same card through a
 * 1-based index into the shared layouts array. At start, the card's text is struck through and its
 * wrong icon is shown. At end, those marks are undone and every card's background and radio button
 * are reset.
 */
package com.SyleNex.chat.support;

import android.graphics.Paint;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.common.CAAnimationListener;
import com.helloenglish.ielts.R;

public class CAWobbleAnimationListener extends CAAnimationListener {
	public RelativeLayout layouts[];
	public int index;
	
	public CAWobbleAnimationListener(RelativeLayout[] wordLayouts, int selectedIndex) {
		layouts = wordLayouts;
		index = selectedIndex;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		super.onAnimationStart(animation);
		// index is 1-based: index 1 reads layouts[0], and an index of 0 would throw.
		RelativeLayout layout = layouts[index - 1];
		TextView text = (TextView) layout.findViewById(R.id.text_card_text);
		text.setPaintFlags(text.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
		ImageView wrongImage = (ImageView) layout.findViewById(R.id.wrongImage);
		wrongImage.setVisibility(View.VISIBLE);
	}


	@Override
	public void onAnimationEnd(Animation animation) {
		super.onAnimationEnd(animation);
		// Detaching the listener means a later run of this animation object no longer calls back
		// here.
		animation.setAnimationListener(null);
		animation.reset();
		
		RelativeLayout layout = layouts[index - 1];
		layout.clearAnimation();
		TextView text = (TextView) layout.findViewById(R.id.text_card_text);
		text.setPaintFlags(text.getPaintFlags()& ~Paint.STRIKE_THRU_TEXT_FLAG);
		ImageView wrongImage = (ImageView) layout.findViewById(R.id.wrongImage);
		wrongImage.setVisibility(View.GONE);
		
		// Reset the background color for all words.
		for(int i=0; i<layouts.length; i++) {
			layouts[i].setBackgroundResource(R.drawable.text_card);
			
			// Reset radio buttons.
			RadioButton radioButton = (RadioButton) layouts[i].findViewById(R.id.text_card_radio_button);
			radioButton.setButtonDrawable(R.drawable.text_card_radio_button_ca_yellow_hover);
			radioButton.setChecked(false);
		}
	}
}
