/*
 * Shows a screen with a start entry, a settings popup, and one dialog that holds either a sort
 * list or a filter list of radio rows. onCreate inflates one row per option string into each list
 * and keeps the rows in parallel lists, so the check helpers can reach a row's radio image by its
 * index. It then wires the remaining controls in setClickListeners. The sort and filter buttons
 * share the dialog, showing only the matching list and unchecking every row; submit and cancel
 * both just hide it, and the selected row is not read anywhere. Tapping the start layout opens
 * EBookReading with a fixed set of article extras.
 */
package com.SyleNex.practice.articemeaning;

import android.annotation.SuppressLint;
import com.SyleNex.practice.ebookreading.EBookReading;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

/**
 * Suppressed because option rows are inflated with a null parent and only then attached to their
 * list with addView.
 */
@SuppressLint("InflateParams")
public class ArticleList extends CAActivity {
	// Views from the activity_article_list layout
	public RelativeLayout              backButton, startLayout, settingLayout;
	public ImageView settingIcon;
	public RelativeLayout dialogBox;
	public TextView sortByButton, filterByButton, cancelDialog, submitDialog;
	public LinearLayout sortByList, filterByList;

	/**
	 * Option labels, whose array index matches the row's index in the view lists and the position
	 * given to the check helpers.
	 */
	public String[] sortByOptions, filterByOptions;
	public ArrayList<LinearLayout> sortOptionViews, filterOptionViews;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_list);

		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		backButton = (RelativeLayout) findViewById(R.id.backIcon);
		startLayout = (RelativeLayout) findViewById(R.id.startLayout);
		settingLayout = (RelativeLayout) findViewById(R.id.settingLayout);
		settingIcon = (ImageView) findViewById(R.id.settingIcon);
		dialogBox = (RelativeLayout) findViewById(R.id.dialogBox);
		sortByButton = (TextView) findViewById(R.id.sortByButton);
		filterByButton = (TextView) findViewById(R.id.filterByButton);
		sortByList = (LinearLayout) findViewById(R.id.sortByList);
		filterByList = (LinearLayout) findViewById(R.id.filterByList);
		cancelDialog = (TextView) findViewById(R.id.cancelDialog);
		submitDialog = (TextView) findViewById(R.id.submitDialog);

		sortByOptions = new String[]{"SortBy 1", "SortBy 2"};
		filterByOptions = new String[]{"FilterBy 1", "FilterBy 2"};

		sortOptionViews = new ArrayList<>();
		filterOptionViews = new ArrayList<>();

		// Row i is added at index i of both the layout and the list. Its final copy of i lets the
		// click listener pass the right position.
		for (int i = 0; i < sortByOptions.length; i++) {
			LinearLayout optionView = (LinearLayout) getLayoutInflater().inflate(R.layout.listitem_choose_option_in_dialog, null);
			((TextView) optionView.findViewById(R.id.optionText)).setText(sortByOptions[i]);
			sortByList.addView(optionView, i);
			sortOptionViews.add(optionView);

			final int position = i;

			sortOptionViews.get(position).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setSortOptionChecked(position);
				}
			});

			// The special-language typeface is applied to each row only when one is returned.
			// Otherwise the row keeps the layout's font.
			Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
			if (typeface != null) {
				CAUtility.setFontToAllTextView(this, optionView, typeface);
			}
		}

		for (int i = 0; i < filterByOptions.length; i++) {
			LinearLayout optionView = (LinearLayout) getLayoutInflater().inflate(R.layout.listitem_choose_option_in_dialog, null);
			((TextView) optionView.findViewById(R.id.optionText)).setText(filterByOptions[i]);
			filterByList.addView(optionView, i);
			filterOptionViews.add(optionView);

			final int position = i;

			filterOptionViews.get(position).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setFilterOptionChecked(position);
				}
			});

			Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
			if (typeface != null) {
				CAUtility.setFontToAllTextView(this, optionView, typeface);
			}
		}

		setupOptionDefaults();
		setClickListeners();
	}

	/**
	 * Empty body, so no row starts checked, and each shows its layout's radio image until a row is
	 * tapped.
	 */
	public final void setupOptionDefaults() {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Uses the reverse of the slide used in launchArticleMeaning, so leaving the screen
		// animates the opposite way.
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		CAAnalyticsUtility.sendScreenName(this);
	}

	/**
	 * Single-choice marking: clears every row's radio, then checks only the given one. For
	 * example, position 1 of 2 leaves row 0 unchecked and row 1 checked. The position must be
	 * below the list size, which the row listeners always meet.
	 */
	public final void setFilterOptionChecked(int position){

		for(int i=0; i<filterOptionViews.size(); i++){
			((ImageView) filterOptionViews.get(i).findViewById(R.id.radioImage)).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
		}
		((ImageView) filterOptionViews.get(position).findViewById(R.id.radioImage)).setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
	}

	public final void setSortOptionChecked(int position){

		for(int i=0; i<sortOptionViews.size(); i++){
			((ImageView) sortOptionViews.get(i).findViewById(R.id.radioImage)).setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
		}
		((ImageView) sortOptionViews.get(position).findViewById(R.id.radioImage)).setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
	}

	public final void setClickListeners(){
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		startLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				launchArticleMeaning();
			}
		});

		// Any touch on this view hides the settings popup. Returning false leaves the touch
		// unconsumed, so other handlers still see it.
		findViewById(R.id.touchScreen).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				settingLayout.setVisibility(View.GONE);
				return false;
			}
		});

		// The empty listener makes the popup clickable, so taps on it are handled here and do
		// nothing.
		settingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});

		settingIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				settingLayout.setVisibility(View.VISIBLE);
			}
		});

		// Hides the popup, shows only the sort list, and clears the radios in both lists, so the
		// dialog always opens with nothing selected.
		sortByButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				settingLayout.setVisibility(View.GONE);
				sortByList.setVisibility(View.VISIBLE);
				filterByList.setVisibility(View.GONE);
				for(int i=0; i<sortOptionViews.size(); i++){
					((ImageView) sortOptionViews.get(i).findViewById(R.id.radioImage)).
							setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
				}
				for(int i=0; i<filterOptionViews.size(); i++){
					((ImageView) filterOptionViews.get(i).findViewById(R.id.radioImage)).
							setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
				}
				dialogBox.setVisibility(View.VISIBLE);
			}
		});

		filterByButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				settingLayout.setVisibility(View.GONE);
				sortByList.setVisibility(View.GONE);
				filterByList.setVisibility(View.VISIBLE);

				for(int i=0; i<sortOptionViews.size(); i++){
					((ImageView) sortOptionViews.get(i).findViewById(R.id.radioImage)).
							setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
				}
				for(int i=0; i<filterOptionViews.size(); i++){
					((ImageView) filterOptionViews.get(i).findViewById(R.id.radioImage)).
							setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
				}
				dialogBox.setVisibility(View.VISIBLE);
			}
		});

		// Same empty-listener use as the settings popup: taps inside the dialog are handled and do
		// nothing.
		dialogBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});

		cancelDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialogBox.setVisibility(View.GONE);
			}
		});

		// Hides the dialog like cancel does. The checked row is not read or applied.
		submitDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialogBox.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Builds the same fixed article id, file name, image name and title every time and sends them
	 * to EBookReading as extras.
	 */
	public final void launchArticleMeaning() {
		Bundle articleData = new Bundle();
		articleData.putString("articleId", "1442381658");
		articleData.putString("filePath", "article_game_2015_07_20.json");
		articleData.putString("imagePath", "article_game_image_2015_07_20.png");
		articleData.putString("title", "Mr Brown got to a hotel");

		Intent articleMeaningIntent = new Intent(this, EBookReading.class);
		articleMeaningIntent.putExtras(articleData);
		startActivity(articleMeaningIntent);

		// Slide-in transition, called right after startActivity so it applies to this launch.
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
}
