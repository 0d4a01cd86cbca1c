/*
 * Shows the practice games as tappable tiles and launches the matching game screen when a tile is
 * tapped. onCreate computes the screen width in dp, finds the tiles, enlarges the title on tablets
 * and logs an opening event. It then calls resizeTiles to set every tile's height from that width
 * and the orientation, and bindListeners to attach the handlers. Each tile dims slightly while
 * pressed and goes back to full opacity on release, while touches handled by the scroll view
 * itself restore all tiles. Back navigation, whether from the back icon or the system button,
 * plays the reverse slide animation.
 */
package com.SyleNex.practice;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.analytics.CAMixPanel;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.practice.adjectivegame.ChooseAdjectiveGame;
import com.SyleNex.practice.fastreading.ChooseFastReadingGame;
import com.SyleNex.practice.flipgame.ChooseFlipGame;
import com.SyleNex.practice.pronunciation.ChoosePronunciationGame;
import com.SyleNex.practice.sangria.SangriaGameNative;
import com.SyleNex.practice.succinct.ChooseSuccinctGame;
import com.SyleNex.practice.taco.JumbleBeeNative;
import com.helloenglish.ielts.R;

/**
 * This class displays the list of all games in the practice tab.
 */

public class GamesList extends CAActivity {
	
	public RelativeLayout backIcon;
	public RelativeLayout sangriaGame;
	public RelativeLayout jumbleBeeGame;
	public RelativeLayout fastReadingGame;
	public RelativeLayout flipGame;
	public RelativeLayout succinctGame;
	public RelativeLayout adjectiveGame;
	public RelativeLayout pronunciationGame;
	public ScrollView scrollView;

	/**
	 * Both stay 0 until onCreate computes them, so resizeTiles has to run after that point.
	 */
	public float density = 0;
	public float screenWidthDp = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_games_list);
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics ();
		display.getMetrics(outMetrics);
		
		density  = getResources().getDisplayMetrics().density;
		// Width in dp is pixel width divided by density; for example, 1080 px at density 3.0 gives
		// 360 dp.
		screenWidthDp = outMetrics.widthPixels/density;

		backIcon = (RelativeLayout) findViewById(R.id.backIcon);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		fastReadingGame = (RelativeLayout) findViewById(R.id.fastReading);
		jumbleBeeGame = (RelativeLayout) findViewById(R.id.jumbleBee);
		sangriaGame = (RelativeLayout) findViewById(R.id.sangriaGame);
		flipGame = (RelativeLayout) findViewById(R.id.flipGame);
		succinctGame = (RelativeLayout) findViewById(R.id.succinctGame);
		adjectiveGame = (RelativeLayout) findViewById(R.id.adjectiveGame);
		pronunciationGame = (RelativeLayout) findViewById(R.id.pronunciationGame);

		// On tablets the title is set to 20 sp, replacing the size from the layout.
		if (CAUtility.isTablet(this)){
			TextView textView = (TextView) findViewById(R.id.title);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		}

		// Logged on every onCreate, so a recreated activity logs it again.
		CAMixPanel.track("Practice: Games list opened", "","");

		// Both calls use the tile fields assigned above, so they must come after those
		// findViewById lookups.
		resizeTiles();
		bindListeners();
	}

	/**
	 * Each tile's height is (screenWidthDp - 15) dp converted back to pixels and divided by 2
	 * columns in portrait or 3 in landscape. For example, 360 dp at density 3.0 in portrait gives
	 * (345 × 3) / 2 = 517.5, which is truncated to 517 px. Only the height changes, and the cast
	 * requires each tile's parent to be a LinearLayout.
	 */
	public final void resizeTiles() {

		int cols =2;
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			cols=3;
		}else{
			cols =2;
		}

		LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) fastReadingGame.getLayoutParams();
		params.height = (int) (((screenWidthDp-15)*density)/cols);
		fastReadingGame.setLayoutParams(params);


		params= (LinearLayout.LayoutParams) jumbleBeeGame.getLayoutParams();
		params.height = (int) (((screenWidthDp-15)*density)/cols);
		jumbleBeeGame.setLayoutParams(params);

		params= (LinearLayout.LayoutParams) sangriaGame.getLayoutParams();
		params.height = (int) (((screenWidthDp-15)*density)/cols);
		sangriaGame.setLayoutParams(params);

		params= (LinearLayout.LayoutParams) adjectiveGame.getLayoutParams();
		params.height = (int) (((screenWidthDp-15)*density)/cols);
		adjectiveGame.setLayoutParams(params);

		params= (LinearLayout.LayoutParams) flipGame.getLayoutParams();
		params.height = (int) (((screenWidthDp-15)*density)/cols);
		flipGame.setLayoutParams(params);

		params= (LinearLayout.LayoutParams) succinctGame.getLayoutParams();
		params.height = (int) (((screenWidthDp-15)*density)/cols);
		succinctGame.setLayoutParams(params);

		params= (LinearLayout.LayoutParams) pronunciationGame.getLayoutParams();
		params.height = (int) (((screenWidthDp-15)*density)/cols);
		pronunciationGame.setLayoutParams(params);


	}



	@Override
	public void onAttachedToWindow() {
		// Reports this screen to analytics once its window is attached.
		super.onAttachedToWindow();
		CAAnalyticsUtility.sendScreenName(this);
	}

	/**
	 * Sets the touch and click listeners for the views.
	 */
	public final void bindListeners() {

		backIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through onBackPressed so the icon gets the same closing animation as the
				// system back button.
				CAMixPanel.track("Game List: Back Press","","");
				onBackPressed();
			}
		});

		// Pressing dims the tile to 0.95 alpha and lifting restores it. Returning false leaves the
		// event unconsumed, so the tile's click listener set below still fires.
		fastReadingGame.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					fastReadingGame.setAlpha((float) 0.95);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					fastReadingGame.setAlpha((float) 1.0);
				}
				return false;
			}
		});

		// Each remaining tile repeats the same press feedback, changing only its own alpha.
		jumbleBeeGame.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					jumbleBeeGame.setAlpha((float) 0.95);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					jumbleBeeGame.setAlpha((float) 1.0);
				}
				return false;
			}
		});

		sangriaGame.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					sangriaGame.setAlpha((float) 0.95);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					sangriaGame.setAlpha((float) 1.0);
				}
				return false;
			}
		});

		flipGame.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					flipGame.setAlpha((float) 0.95);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					flipGame.setAlpha((float) 1.0);
				}
				return false;
			}
		});

		succinctGame.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					succinctGame.setAlpha((float) 0.95);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					succinctGame.setAlpha((float) 1.0);
				}
				return false;
			}
		});

		adjectiveGame.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					adjectiveGame.setAlpha((float) 0.95);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					adjectiveGame.setAlpha((float) 1.0);
				}
				return false;
			}
		});

		pronunciationGame.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					pronunciationGame.setAlpha((float) 0.95);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					pronunciationGame.setAlpha((float) 1.0);
				}
				return false;
			}
		});
		
		// Tiles are restored only on ACTION_UP, so when the scroll view takes the touch stream
		// itself, such as during a drag, this listener resets every tile to full alpha. Returning
		// false lets scrolling go on normally.
		scrollView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				fastReadingGame.setAlpha((float) 1.0);
				jumbleBeeGame.setAlpha((float) 1.0);
				sangriaGame.setAlpha((float) 1.0);
				adjectiveGame.setAlpha((float) 1.0);
				flipGame.setAlpha((float) 1.0);
				succinctGame.setAlpha((float) 1.0);
				pronunciationGame.setAlpha((float) 1.0);
				return false;
			}
		});
		
		// With FLAG_ACTIVITY_CLEAR_TOP, if the game activity is already in this task, the
		// activities above it are cleared rather than a second copy being stacked on top.
		jumbleBeeGame.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(GamesList.this, JumbleBeeNative.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Only the spelling, cutting chai and fast reading launches send an analytics
				// event before starting; the other four start without one.
				CAMixPanel.track("Game: Spelling Bee","","");
				startActivity(i);
				overridePendingTransition(R.anim.right_in, R.anim.left_out );
			}
		});
		
		sangriaGame.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(GamesList.this, SangriaGameNative.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				CAMixPanel.track("Game: Cutting Chai","","");
				startActivity(i);
				overridePendingTransition(R.anim.right_in, R.anim.left_out );
			}
		});
		
		fastReadingGame.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(GamesList.this, ChooseFastReadingGame.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				CAMixPanel.track("Game:Fast Reading","","");
				startActivity(i);
				overridePendingTransition(R.anim.right_in, R.anim.left_out );
			}
		});

		flipGame.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flip, succinct, adjective and pronunciation tiles open their chooser screens the
				// same way, with the same flag and slide animation.
				Intent i = new Intent(GamesList.this, ChooseFlipGame.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				overridePendingTransition(R.anim.right_in, R.anim.left_out );
			}
		});

		succinctGame.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(GamesList.this, ChooseSuccinctGame.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				overridePendingTransition(R.anim.right_in, R.anim.left_out );
			}
		});

		adjectiveGame.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(GamesList.this, ChooseAdjectiveGame.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				overridePendingTransition(R.anim.right_in, R.anim.left_out );
			}
		});

		pronunciationGame.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(GamesList.this, ChoosePronunciationGame.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				overridePendingTransition(R.anim.right_in, R.anim.left_out );
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applied after super so it replaces the default closing animation. It is the reverse of
		// the right_in/left_out pair used when a game is opened.
		overridePendingTransition(R.anim.left_in, R.anim.right_out );
	}
}
