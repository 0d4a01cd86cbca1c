/*
 * Shows the user's rank and score for the two multiplayer games, spellathon and quizathon: first
 * from a JSON copy kept in preferences, then refreshed from the server on every onStart. Each
 * GameInfoFetcher runs on the thread pool and stores one game's server result under that game's
 * key in the shared gameInfo object. Reads and writes of gameInfo are locked. On success the
 * fetcher rewrites the whole cached copy and repaints that game's views. A local GAME_INFO_REFRESH
 * broadcast starts another fetch, and tapping a game image opens its detail screen.
 */
package com.SyleNex.practice.multiplayer;

import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.helloenglish.ielts.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class ChallengesIndexActivity extends CAActivity {

	/**
	 * Maps each game type to the server's "success" object. It is touched from both the UI thread
	 * and fetcher threads, so every access in this class synchronizes on it.
	 */
	JSONObject gameInfo;
	ImageView quizathonImage;
	ImageView spellathonImage;
	/**
	 * Never reassigned here, so ticket buying and the ticket summary always use "spellathon". The
	 * click handlers declare their own local gameType instead.
	 */
	String gameType = "spellathon";

	BuyGameTicket buyTicket;
	RelativeLayout ticketInfoLayout;
	public static String GAME_INFO_REFRESH = "com.game.info.refresh";
	private BroadcastReceiver gameInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null) {
				// Any other value, including a missing extra, refreshes quizathon.
				if("spellathon".equalsIgnoreCase(intent.getStringExtra("gameType"))) {
					new GameInfoFetcher().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "spellathon");
				} else {
					new GameInfoFetcher().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "quizathon");
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_challenges_index);
		quizathonImage = (ImageView) findViewById(R.id.quizathonImage);
		spellathonImage = (ImageView) findViewById(R.id.spellathonImage);
		ticketInfoLayout = (RelativeLayout) findViewById(R.id.ticketInfoLayout);

		quizathonImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String gameType = "quizathon";
				ImageView image = quizathonImage;
				openChallengeDetail(image, gameType);
			}
		});

		spellathonImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String gameType = "spellathon";
				ImageView image = spellathonImage;
				openChallengeDetail(image, gameType);
			}
		});

		findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});


		//get the game info and display it accordingly
		try {
			String cachedGameInfo = Preferences.get(getApplicationContext(), "MULTIPLAYER_USER_GAME_INFO", "");
			if(CAUtility.isValidString(cachedGameInfo)) {
				gameInfo = new JSONObject(cachedGameInfo);
				// Both games are painted from the cached copy so the screen shows the last known
				// values while the network fetches started in onStart are still running.
				updateScoreViews("spellathon");
				updateScoreViews("quizathon");
			} else {
				gameInfo = new JSONObject();
			}
		} catch (Exception e) {
			if(CAUtility.isDebugModeOn) {
				e.printStackTrace();
			}
		}

		buyTicket = new BuyGameTicket(this, gameType);
		CAUtility.showDailyPopup(this);

		// Registered here and unregistered in onDestroy, so refresh broadcasts are received for
		// the activity's whole lifetime.
		LocalBroadcastManager.getInstance(this).registerReceiver(gameInfoReceiver, new IntentFilter(GAME_INFO_REFRESH));

		findViewById(R.id.ticketInfoLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(buyTicket != null)
					buyTicket.showBuyLayout();
			}
		});
	}

	private void openChallengeDetail(ImageView imageView, String gameType) {
		Intent intent = new Intent(getApplicationContext(), ChallengesDetailActivity.class);
		intent.putExtra("gameType", gameType);
		// On newer platforms the tapped image animates into the detail screen as the shared
		// element "challenge_image". Otherwise a plain slide animation is used.
		if(CAUtility.isLollipop()) {
			Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(this, imageView, "challenge_image").toBundle();
			startActivity(intent, bundle);
		} else {
			startActivity(intent);
			overridePendingTransition(R.anim.right_in,R.anim.left_out);
		}


	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(gameInfoReceiver);
	}

	@Override
	public void onStart() {
		super.onStart();
		//fetch the latest info from the server.
		new GameInfoFetcher().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "spellathon");
		// The two tasks can run at the same time on the thread pool, and both write into gameInfo,
		// which is why that object is locked.
		new GameInfoFetcher().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "quizathon");
		new TicketSummary(this, gameType);
	}

	class GameInfoFetcher extends AsyncTask<String, Void, Boolean> {
		/**
		 * Kept so onPostExecute knows which game's views to repaint.
		 */
		String gameType;
		@Override
		protected Boolean doInBackground(String... strings) {
			boolean success = false;
			try {
				gameType = strings[0];
				String helloCode = CAUtility.getUserHelloCode(getApplicationContext());
				ArrayList<CAServerParameter> map = new ArrayList<>();
				map.add(new CAServerParameter("games", "true"));
				map.add(new CAServerParameter("helloCode", helloCode));
				map.add(new CAServerParameter("gameType", gameType));
				map.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));

				String response = CAServerInterface.callPHPActionSync(getApplicationContext(), "getUserGameInfo", map);
				JSONObject jsonObject = new JSONObject(response);
				// Only a response with a "success" key counts. If its value is not an object,
				// optJSONObject returns null, and putting null removes that game's entry.
				if(jsonObject.has("success")) {
					synchronized (gameInfo) {
						gameInfo.put(gameType, jsonObject.optJSONObject("success"));
					}
					success = true;
				}
			} catch (Exception e) {
				// Network or parse failures are swallowed and yield false, so nothing is cached or
				// repainted.
				if(CAUtility.isDebugModeOn)
					e.printStackTrace();
			}

			return success;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if(success) {
				//cache the data
				String cachedInfo;
				// The string is built under the lock, and both games are cached together so a
				// later onCreate can repaint each of them.
				synchronized (gameInfo) {
					cachedInfo = gameInfo.toString();
				}
				Preferences.put(getApplicationContext(), "MULTIPLAYER_USER_GAME_INFO", cachedInfo);
				//refresh the display.
				updateScoreViews(gameType);
			}
		}
	}

	private void updateScoreViews(String gameType) {
		try {
			Context context = getApplicationContext();
			// The saved city is preferred, then the server-supplied city. If neither is valid, a
			// country derived from the default time zone is used.
			String userCity = Preferences.get(context, "LOCATION_CITY", Preferences.get(context, "LOCATION_CITY_SERVER", ""));

			if(!CAUtility.isValidString(userCity)) {
				userCity = CAUtility.getCountry(TimeZone.getDefault());
			}

			//get the game info
			JSONObject gInfo;
			synchronized (gameInfo) {
				// This is null when there is no data for this game. The next dereference then
				// throws, and the catch leaves the views unchanged.
				gInfo = gameInfo.optJSONObject(gameType);
			}
			int rank = 0;
			int score = 0;

			// Rank and score arrive as strings, and a non-numeric value throws here and is caught
			// below. With US formatting, a rank of "12345" becomes "12,345", so the label reads
			// "<city> #12,345".
			rank = Integer.valueOf(gInfo.optString("rank", "0"));
			score = Integer.valueOf(gInfo.optString("score", "0"));
			//formatting the values
			String rankText = NumberFormat.getNumberInstance(Locale.US).format(rank);
			String scoreText = NumberFormat.getNumberInstance(Locale.US).format(score);

			String allAvgScore = gInfo.optString("all_avg_score");
			// optString gives "" when the field is absent. Whichever game was updated last
			// overwrites this shared value.
			Preferences.put(getApplicationContext(), "MULTIPLAYER_USER_GAME_AVG_SCORE", allAvgScore);

			// Any game type other than quizathon fills the spellathon views.
			if("quizathon".equalsIgnoreCase(gameType)) {
				//set the texts
				((TextView)findViewById(R.id.pointTextQuiz)).setText(scoreText + " "+"Points");
				((TextView)findViewById(R.id.rankTextQuiz)).setText(userCity + " #" + rankText);
			} else {
				//set the texts
				((TextView)findViewById(R.id.pointTextSpell)).setText(scoreText + " "+"Points");
				((TextView)findViewById(R.id.rankTextSpell)).setText(userCity + " #" + rankText);
			}
		} catch (Exception e) {
			//handle for no data or error in data
			if(CAUtility.isDebugModeOn)
				e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// On a successful result for request code 234, a toast reports the selected ticket count
		// and the ticket summary is built again.
		if(requestCode == 234 && resultCode == RESULT_OK) {
			Toast.makeText(getApplicationContext(), "" + (buyTicket != null? buyTicket.selectedTicket : "")+" Tickets purchase successful", Toast.LENGTH_SHORT).show();
			new TicketSummary(this, gameType);
		}

	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		CAAnalyticsUtility.sendScreenName(this);
	}

	@Override
	public void onBackPressed() {
		// Back first closes the buy layout if it is showing, and the activity stays open.
		// Otherwise the ticket info is hidden and the activity finishes with a reverse slide.
		if(buyTicket != null && buyTicket.isVisible()) {
			buyTicket.hideBuyLayout();
			return;
		} else {
			if(ticketInfoLayout.getVisibility() == View.VISIBLE) {
				ticketInfoLayout.setVisibility(View.GONE);
			}
		}
		super.onBackPressed();
		overridePendingTransition(R.anim.left_in,R.anim.right_out);
	}

	public void setTicketValue(boolean visible, int count) {
		// When visible is false, nothing changes and the count view keeps its previous text.
		if(visible) {
			((TextView)findViewById(R.id.ticketCount)).setText(count+"");
		}
	}
}
