/*
 * Shows a swipeable pager of news articles, one NewsArticleContentFragment per JSON string in
 * articleList, and answers that fragment's callbacks for dictionary status, coin rewards, word
 * collection, related articles and leaving the screen. onCreate fills articleList from one of
 * three sources: saved state, a single title and id pair, or database rows whose date is not in
 * the future. It then builds the pager. Related articles reported by fragments wait in
 * pendingArticles and are appended to articleList in three cases: the user reaches the last page,
 * the user opens one of them, or only one page exists. onResume looks for the dictionary file and
 * queues a download job if the file is missing, and a local broadcast receiver then sets the
 * shared static flag. setItem first returns the pager to its starting page and then shows an ad
 * and closes.
 */
package com.SyleNex.practice.newsarticlemeaning;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.SharedElementCallback;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.SyleNex.admobs.AdsSingletonClass;
import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAFragmentActivity;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CASoundPlayer;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.DeviceUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.download.DictionaryDownloadService;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsArticleMeaningNew extends CAFragmentActivity implements NewsArticleContentFragment.DictionaryDownloadListener, NewsArticleContentFragment.CoinsEarnedAnimation, NewsArticleContentFragment.AddItemListener {

	/**
	 * Remote folder for news resources. onResume joins DICTIONARY_SAVE_PATH to the app files
	 * directory to find the dictionary.
	 */
	public static final String BASE_PATH = Defaults.RESOURCES_BASE_PATH + "English-App/News/";
	public static final String SAVE_PATH = "/News Meaning/";
	public static final String DICTIONARY_SAVE_PATH = "/Dictionaries/";
	public static final String EXT_ZIP = ".zip";

	/**
	 * Static, so every instance of this activity shares it. onResume resets it to false and sets
	 * it true if the file exists, and DictionaryDownloadReceiver sets it true when a broadcast
	 * arrives.
	 */
	private static boolean dictionaryDownloaded = false;

	LinearLayout mainLayout;
	RelativeLayout loadingLayout;
	RelativeLayout errorLayout;
	RelativeLayout networkErrorLayout;

	TextView tryAgainButton;
	RelativeLayout footerLayout;
	ViewPager viewPager;
	TaskPagerAdapter pagerAdapter;
	TextView coinCountText;
	TextView coinFeedbackText;
	FrameLayout sparkleLayout;
	ImageView sparkleImage1;
	ImageView sparkleImage2;
	ImageView sparkleImage3;
	ImageView sadMonsterImage;
	/**
	 * Page to show on start or restore. onPageSelected overwrites it only while it is non-zero, so
	 * a session that starts on page 0 keeps 0 here.
	 */
	int currentPosition = 0;
	/**
	 * Half the decor view height in pixels, refreshed on each focus change. animateCoinUp doubles
	 * it: a 1920 px decor gives 960 here and a -1920 px slide.
	 */
	int halfDecorHeight = 0;
	DatabaseInterface databaseInterface = new DatabaseInterface(this);
	String defaultTitle = "";
	/**
	 * Read first from the TASK_NUMBER extra, else from articleId. Each selected page then replaces
	 * it, and it seeds articleIds when related articles first arrive.
	 */
	String taskId;

	CASoundPlayer soundPlayer;
	Bundle soundIds;

	/**
	 * Pixels divided by density: 1080 px wide at density 2.625 gives about 411 dp. density also
	 * scales the rise of the coin feedback text.
	 */
	float density;
	float screenWidthDp;
	float screenHeightDp;

	/**
	 * One JSON string per page. getCount and getItem read it live, so every change needs
	 * notifyDataSetChanged or a new adapter.
	 */
	private ArrayList<String> articleList;
	/**
	 * Ids in the same order as articleList, followed by the queued ones. After a flush, an id's
	 * index here equals its page index, and openRelatedNews depends on that.
	 */
	private ArrayList<String> articleIds;
	/**
	 * JSON strings of known related articles that are not yet pages. newArticleIds holds their
	 * ids, and the two lists are cleared together.
	 */
	private ArrayList<String> pendingArticles;
	private ArrayList<String> newArticleIds;
	/**
	 * Source articles whose related lists updateViewPager already handled, so a repeat report for
	 * one of them is ignored.
	 */
	private ArrayList<String> loadedIds;

	private ArrayList<String> commonWords;
	private DictionaryDownloadReceiver downloadReceiver;
	/**
	 * Words gathered by setWordListData, each mapped to "word_seen". showAd passes it on, and
	 * initPager replaces it with an empty map.
	 */
	private HashMap<String,String> wordMap;
	/**
	 * Lets the shared-element callback remap views only while leaving, not during the enter
	 * transition.
	 */
	private boolean transitionFinished = false;
	private int coinCount;
	private int transitionPosition;
	private boolean downloadNews = false;

	private ImageView articleImage;
	private String dictionaryPath;
	private String dictionaryName;
	/**
	 * Page the activity opened on. setItem returns the pager here once before it closes the
	 * screen.
	 */
	private int firstItemPosition;
	private TextView titleText;

	private boolean animationRunning = false;
	private boolean soundEnabled = true;
	private boolean calledFromPractice=false;
	private boolean callFromBookmark = false;
	private boolean isFromLink = false;



	private boolean trackingEnabled = false;
	private String shouldTrack = "";



	/**
	 * Returns the shared static flag. It is false from each onResume until the file is found or
	 * the completion broadcast is received.
	 */
	@Override
	public boolean isDictionaryDownloaded() {
		return dictionaryDownloaded;
	}

	@Override
	public void onAttachedToWindow() {
		CAAnalyticsUtility.sendScreenName(this);
		super.onAttachedToWindow();
	}

	@Override
	public void finishAfterTransition() {
		// Set before super so that onMapSharedElements, which runs during the return transition,
		// sees it.
		transitionFinished = true;
		super.finishAfterTransition();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_article_meaning_new);

		viewPager = (ViewPager) findViewById(R.id.pager);
		articleImage = (ImageView) findViewById(R.id.articleImageActivity);
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		errorLayout = (RelativeLayout) findViewById(R.id.error_rellayout);
		tryAgainButton = (TextView) findViewById(R.id.tryAgainButton);
		loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
		coinCountText = (TextView) findViewById(R.id.coinImageTextView);
		coinFeedbackText = (TextView) findViewById(R.id.coinWonFeedBackText);
		sparkleLayout = (FrameLayout) findViewById(R.id.sparkleLayout);
		sparkleImage1 = (ImageView) findViewById(R.id.sparkle1);
		sparkleImage2 = (ImageView) findViewById(R.id.sparkle2);
		sparkleImage3 = (ImageView) findViewById(R.id.sparkle3);
		sadMonsterImage = (ImageView) findViewById(R.id.sadMonster);
		networkErrorLayout = (RelativeLayout) findViewById(R.id.networkerror_rellayout);

		databaseInterface = new DatabaseInterface(this);

		titleText = (TextView) findViewById(R.id.articleTitleInHeaderActivity);


		boolean aDayZeroUser = CAUtility.isADayZeroUser(getApplicationContext());
		boolean aWeekZeroUser = CAUtility.isAWeekZeroUser(getApplicationContext());
		footerLayout = (RelativeLayout) findViewById(R.id.footerActivity);
		String taskTitle = "";

		// The ad unit follows the user's tier: day-zero first, then week-zero, then everyone else.
		// showAd checks the tiers in the same order with the same unit names.
		if (aDayZeroUser) {
			AdsSingletonClass.initializeAd(this,"day0_unit_other","news","");
		} else if (aWeekZeroUser) {
			AdsSingletonClass.initializeAd(this,"week0_unit_other","news","");
		} else {
			AdsSingletonClass.initializeAd(this,"interstitial_news_article_exit","news","");
		}

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		density = getResources().getDisplayMetrics().density;
		screenHeightDp = displayMetrics.heightPixels / density;
		screenWidthDp = displayMetrics.widthPixels / density;

		articleList = new ArrayList<>();
		// On restore, only the saved list and page are used and a fresh adapter is set. Intent
		// extras and the database are not read, and initPager is not called.
		if(savedInstanceState!=null){
			if (savedInstanceState.containsKey("listData")) {
				articleList = savedInstanceState.getStringArrayList("listData");
			}
			if (savedInstanceState.containsKey("Itemposition")) {
				currentPosition = savedInstanceState.getInt("Itemposition");
			}
			if (pagerAdapter == null) {
				loadingLayout.setVisibility(View.GONE);
				pagerAdapter = new TaskPagerAdapter(getSupportFragmentManager());
				viewPager.setAdapter(pagerAdapter);
				viewPager.addOnPageChangeListener(pagerAdapter);
			}
		} else {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				transitionPosition = extras.getInt("transitionPosition", 0);
				coinCount = extras.getInt("coinCount", 0);
				shouldTrack = extras.getString("shouldTrack", "");
				calledFromPractice = extras.getBoolean("calledFromPractice", false);
				callFromBookmark = extras.getBoolean("callFromBookmark",false);
				isFromLink = extras.getBoolean("isFromLink",false);
				if(extras.containsKey("taskTitle")) {
					taskTitle = extras.getString("taskTitle");
					Log.d("ContentFrNews","taskT: "+taskTitle);
					titleText.setText(taskTitle);
				}
				if(extras.containsKey("position")) {
					currentPosition = extras.getInt("position");
				}
				// Captured after the position extra is read, so it holds the page the user started
				// on.
				firstItemPosition = currentPosition;

				if(extras.containsKey("TASK_NUMBER")) {
					taskId = extras.getString("TASK_NUMBER");
				}
				else if(extras.containsKey("articleId")){
					taskId = extras.getString("articleId");
				}
				// Practice and bookmark launches show only the named article, stored as a JSON
				// object holding just title and id. updateViewPager can add related articles
				// later.
				if (calledFromPractice||callFromBookmark) {
					JSONObject news = new JSONObject();
					try {
						news.put("title",taskTitle);
						news.put("id",taskId);
						articleList.add(news.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					if(articleIds == null){
						articleIds = new ArrayList<>();
					}
					JSONArray temp = databaseInterface.getNewsArticleDataSortyByDateFromTable();
					for(int i = 0; i < temp.length(); i++){
						JSONObject articleObject = temp.optJSONObject(i);
						if(articleObject == null){
							continue;
						}
						SimpleDateFormat inputFormat = null;
						try {
							// Dates are parsed as GMT. A missing or unparseable date falls back to
							// the current time, which fails the future check below, so that row is
							// kept.
							inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
							inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
							Date date;
							try {
								date = inputFormat.parse(articleObject.getString("date"));
							} catch (Exception e) {
								date = new Date(Long.valueOf(System.currentTimeMillis()));
							}
							// A row dated in the future is skipped and stays hidden until its time
							// passes.
							if(date.getTime() > System.currentTimeMillis()){
								continue;
							}
							// A row without an id throws JSONException and is skipped by the
							// catch.
							String id = articleObject.getString("id");
							// Both flags are false in this branch, so the right side holds and the
							// id test never removes a row. articleIds and articleList grow
							// together, keeping their indexes matched.
							if(taskId.equals(id) || (!calledFromPractice && !callFromBookmark)){
								Log.d("TBHN","add");
								articleIds.add(id);
								articleList.add(temp.getJSONObject(i).toString());
							}else{
								Log.d("TBHN","continue");
							}
						}catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

			// Only the first-launch path calls initPager.
			initPager();
		}
		initSounds();
		soundEnabled = Preferences.get(this, "IS_BG_SOUND_ON", true);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			SharedElementCallback mCallback = new SharedElementCallback() {
				@Override
				public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {

					// On return, map the transition to the current fragment's shared element.
					if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null) {
						View sharedElement = pagerAdapter.getCurrentFragment().getSharedElement();
						if (sharedElement == null) return;

						// Only on exit are the proposed names replaced with the shared element of
						// the page now on screen.
						if(transitionFinished){
							names.clear();
							sharedElements.clear();

							names.add(sharedElement.getTransitionName());
							sharedElements.put(sharedElement.getTransitionName(), sharedElement);
						}


					}
				}

				@Override
				public void onSharedElementStart(List<String> sharedElementNames,
						List<View> sharedElements,
						List<View> sharedElementSnapshots) {
				}

				@Override
				public void onSharedElementEnd(List<String> sharedElementNames,
											   List<View> sharedElements,
											   List<View> sharedElementSnapshots) {
				}
			};
			// The enter transition waits until startPostponedEnterTransition is called.
			postponeEnterTransition();
			setEnterSharedElementCallback(mCallback);
		}

		commonWords = new ArrayList<String>();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					final ArrayList<String> words = new ArrayList<String>();
					for (String word : CAUtility.commonWords) {
						words.add(word.toLowerCase().trim());
					}
					// Assigned under the activity's lock, the same monitor that the synchronized
					// setWordListData holds.
					synchronized (NewsArticleMeaningNew.this) {
						commonWords = words;
					}
				} catch (Exception e) {
					if(CAUtility.isDebugModeOn)
					e.printStackTrace();
				}

			}
		}).start();
	}



	@Override
	public void onDestroy(){
		super.onDestroy() ;

		// Throwables from releasing the sound player are swallowed so they do not escape
		// onDestroy.
		try {
			if (soundPlayer != null) {
				soundPlayer.release();
			}
		}
		catch (Throwable t) {
			if(CAUtility.isDebugModeOn)
			CAUtility.printStackTrace(t);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (downloadReceiver == null) {
			downloadReceiver = new DictionaryDownloadReceiver();
		}
		// Registered on every resume for the completion action and unregistered in onStop.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(downloadReceiver, new IntentFilter("com.dictionary.download.completed"));
		dictionaryDownloaded = false;
		Defaults defaultObj = Defaults.getInstance(this);
		String fromlang = defaultObj.fromLanguage;
		String tolang = defaultObj.toLanguage;
		// The name is the target language, then "_to_", then the source language, all lower-cased.
		// With toLanguage "English" and fromLanguage "Hindi", the file looked up is
		// english_to_hindi.json in the Dictionaries folder.
		dictionaryName = tolang.toLowerCase(Locale.US).concat("_to_").concat(fromlang.toLowerCase(Locale.US));
		dictionaryPath = getFilesDir() + DICTIONARY_SAVE_PATH;
		File dictionary = new File(dictionaryPath+dictionaryName+".json");
		if(!dictionary.exists()){
			dictionaryDownloaded = false;
			// The job is queued only when online. Offline, the flag stays false until a later
			// resume finds the file.
			if (CAUtility.isConnectedToInternet(getApplicationContext())) {		/* get dictionary from server */
				Intent intent = new Intent();
				intent.putExtra("calledFROM", "newsArticle");
				DictionaryDownloadService.enqueueWork(getApplicationContext(), intent);
			}
		} else {
			dictionaryDownloaded = true;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArrayList("listData",articleList);
		// Reads the live pager item, so a restore reopens the page being viewed rather than the
		// starting page.
		currentPosition = viewPager.getCurrentItem();
		outState.putInt("Itemposition",currentPosition);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (downloadReceiver != null) {
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(downloadReceiver);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Decor height is known only after layout, so it is captured here rather than in onCreate.
		halfDecorHeight = getWindow().getDecorView().getHeight()/2;
		if(currentPosition != 0)
		viewPager.setCurrentItem(currentPosition, false);
	}

	/**
	 * Moves the pager to a related article and returns false for ids not in articleIds. A queued
	 * id first flushes the whole queue, so its index becomes a real page. With 10 pages and 3
	 * queued, an id at index 11 grows the pager to 13 pages and scrolls to page 11. Any exception
	 * returns false.
	 */
	@Override
	public boolean openRelatedNews(String article_id) {
		try {
			if(!articleIds.contains(article_id)){
				return false;
			}else if(newArticleIds.contains(article_id)&&articleList!= null && pendingArticles!= null && pendingArticles.size()>0){
				Log.i("NewsTesting","item added to view pager old size = " + articleList.size());
				articleList.addAll(pendingArticles);
				pendingArticles.clear();
				newArticleIds.clear();
				Log.i("NewsTesting","item added to view pager new size = " + articleList.size());
				if(pagerAdapter == null){
					pagerAdapter = new TaskPagerAdapter(getSupportFragmentManager());
					viewPager.setAdapter(pagerAdapter);
					viewPager.addOnPageChangeListener(pagerAdapter);
				}else{
					pagerAdapter.notifyDataSetChanged();
				}
			}
			int index = -1;
			index = articleIds.indexOf(article_id);
			if(index == -1){
				return false;
			}
			if(viewPager!= null){
				viewPager.setCurrentItem(index,true);
			}
			return true;
		}catch(Exception e){
			if(CAUtility.isDebugModeOn)
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Looks up the id that initSounds stored under "coin_sound".
	 */
	public void playCoinSound(){
		if(soundEnabled) {
			soundPlayer.play(soundIds.getInt("coin_sound"));
		}
	}

	/**
	 * The path depends on the device. Animating devices run the sparkle chain, then a 300 ms flip
	 * from -90 degrees around X together with a fade-in, then the slide-up. Other devices get a
	 * random feedback line and the slide-up, and the line fades out when the slide ends.
	 */
	@Override
	public void runCoinAnimation(String coins) {
		coinCountText.setText(coins);
		if(!DeviceUtility.canAnimate(NewsArticleMeaningNew.this)) {
			showMinimalAnimationForLessons1();
			animateCoinUp();
		} else {
			showSparkleAnimationForLesson();

			AnimatorSet mDropCoinSet = new AnimatorSet();
			ObjectAnimator animRotate = ObjectAnimator.ofFloat(coinCountText, "rotationX", -90f, 0f);
			animRotate.setDuration(300);
			mDropCoinSet.play(animRotate);


			AnimatorSet mDropFadeSet = new AnimatorSet();
			ValueAnimator animFade = ObjectAnimator.ofFloat(coinCountText, "alpha", (float) 0, (float) 1);
			animFade.setDuration(300);
			mDropFadeSet.play(animFade);


			AnimatorSet finalSet = new AnimatorSet();
			finalSet.playTogether(mDropCoinSet, mDropFadeSet);

			finalSet.addListener(new AnimatorListenerAdapter() {


				@Override
				public void onAnimationEnd(Animator animation) {
					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics);
					coinCountText.clearAnimation();
					animateCoinUp();

				}

				@Override
				public void onAnimationStart(Animator animation) {
					// The coin sound plays as the flip starts. The text stays hidden until
					// animateCoinUp shows it for the slide.
					playCoinSound();
					coinCountText.clearAnimation();
					coinCountText.setVisibility(View.GONE);
				}
			});
			finalSet.start();
		}
	}

	/**
	 * Leaving takes two steps: away from the start page, the call returns there; on it, the call
	 * shows an ad and closes. Practice and bookmark launches start at page 0, others at
	 * firstItemPosition if that index is valid. Opened on page 2 and now on page 5: the first call
	 * goes to page 2, the second closes.
	 */
	@Override
	public void setItem() {
		try {
			if (viewPager != null) {
				if(calledFromPractice || callFromBookmark) {
					if(viewPager.getCurrentItem() > 0) {
						viewPager.setCurrentItem(0);
					} else {
						showAd();
						// Only practice launches on API above 19 close through
						// finishAfterTransition, which plays the shared-element return. Every
						// other exit finishes with the slide-out animation.
						if (android.os.Build.VERSION.SDK_INT > 19 && calledFromPractice) {
							finishAfterTransition();
						} else {
							finish();
							overridePendingTransition(R.anim.left_in,R.anim.right_out);
						}
					}
				}else{
					Log.i("NewsTesting","firstItemPosition = " + firstItemPosition + " listsize = " + articleList.size() + " currentItem = " + viewPager.getCurrentItem());

					if((firstItemPosition >= 0 && articleList.size() > firstItemPosition) && viewPager.getCurrentItem() != firstItemPosition){
						viewPager.setCurrentItem(firstItemPosition);
					}else{
						showAd();
						if (android.os.Build.VERSION.SDK_INT > 19 && calledFromPractice) {
							finishAfterTransition();
						} else {
							finish();
							overridePendingTransition(R.anim.left_in,R.anim.right_out);
						}
					}
				}
			}else{
				showAd();
				if (android.os.Build.VERSION.SDK_INT > 19 && calledFromPractice) {
					finishAfterTransition();
				} else {
					finish();
					overridePendingTransition(R.anim.left_in,R.anim.right_out);
				}
			}
		}catch(Exception e){
			if(CAUtility.isDebugModeOn)
				e.printStackTrace();

			// If anything above throws, the screen still closes, but no ad is shown.
			if (android.os.Build.VERSION.SDK_INT > 19 && calledFromPractice) {
				finishAfterTransition();
			} else {
				finish();
				overridePendingTransition(R.anim.left_in,R.anim.right_out);
			}
		}

	}

	/**
	 * Removes the listed marks, tab and line breaks, then any Unicode punctuation, then trims and
	 * lower-cases the word. Results of three characters or fewer, and common words, are dropped.
	 * "Market," is stored as "market", while "it's" becomes "its" and is skipped.
	 */
	@Override
	public synchronized void setWordListData(String checkWord) {
		if (wordMap == null) {
			wordMap = new HashMap<String,String>();
		}
		if (wordMap != null) {
			if (CAUtility.isValidString(checkWord)) {
				checkWord = checkWord.replaceAll("[\n\r\n\t?'\"!:;,.]", "");
				checkWord = checkWord.replaceAll("\\p{P}", "");
				checkWord = checkWord.trim();
				checkWord = checkWord.toLowerCase(Locale.US);
				if(checkWord.length()<=3) return;
				// commonWords is filled on a background thread in onCreate. Calls that arrive
				// early may find it still empty and let common words through.
				if (commonWords != null && commonWords.contains(checkWord)) {
					return;
				}

				// A repeated word keeps its first entry, so each word is stored once.
				if (!wordMap.containsKey(checkWord)) {
					wordMap.put(checkWord, "word_seen");
				}
			} else {
				return;
			}
		}
	}

	/**
	 * After the ad is shown, wordMap goes to CAUtility.sendWordListToServer on a background
	 * runnable, so each exit through setItem that shows an ad also hands over the gathered words.
	 */
	@Override
	public void showAd() {
		boolean aDayZeroUser = CAUtility.isADayZeroUser(getApplicationContext());
		boolean aWeekZeroUser = CAUtility.isAWeekZeroUser(getApplicationContext());

		if (aDayZeroUser) {
			AdsSingletonClass.showAD(getApplicationContext(), "day0_unit_other");
		} else if (aWeekZeroUser) {
			AdsSingletonClass.showAD(getApplicationContext(), "week0_unit_other");
		} else {
			AdsSingletonClass.showAD(getApplicationContext(),"interstitial_news_article_exit");
		}
		runInBackground(new Runnable() {
			@Override
			public void run() {
				CAUtility.sendWordListToServer(getApplicationContext(),wordMap);
			}
		});
	}
	
	private void initSounds(){
		soundPlayer = new CASoundPlayer(this, 2);
		soundIds = new Bundle();
		// Each load returns an id, stored in soundIds under the name playCoinSound looks up.
		soundIds.putInt("coin_sound", soundPlayer.load(R.raw.coin_sound, 1));
		soundIds.putInt("slide_transition", soundPlayer.load(R.raw.slide_transition, 1));
	}
	
	/**
	 * Creates the adapter only if none exists. A non-zero start page is jumped to. An empty list
	 * shows the error view and hides the footer. Otherwise page 0's id becomes taskId, an event is
	 * sent, and the id is stored in the inherited task_id and task_type fields.
	 */
	private void initPager() {
		wordMap = new HashMap<String,String>();
		networkErrorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);

		if(pagerAdapter == null) {
			pagerAdapter = new TaskPagerAdapter(getSupportFragmentManager());
			viewPager.setAdapter(pagerAdapter);

			viewPager.addOnPageChangeListener(pagerAdapter);
		}

		if(currentPosition != 0) {
			viewPager.setCurrentItem(currentPosition, false);
		} else if(articleList == null || articleList.size() == 0) {
			errorLayout.setVisibility(View.VISIBLE);
			footerLayout.setVisibility(View.GONE);
		} else {
			try {
				JSONObject jsonObject = new JSONObject(articleList.get(0));
				taskId = jsonObject.optString("id");
				sendEvent();
				task_id = taskId;
				task_type = "news";
				Log.i("SpendTesting",jsonObject.toString());
			} catch (Exception e) {
				if(CAUtility.isDebugModeOn)
					e.printStackTrace();
			}
		}
	}
	/**
	 * Makes the coin text visible, waits 600 ms, slides it up by twice halfDecorHeight over 300 ms
	 * at constant speed, then hides it. On devices that cannot animate, it then fades out the
	 * feedback line.
	 */
	private void animateCoinUp() {
		coinCountText.setVisibility(View.VISIBLE);
		TranslateAnimation translate = new TranslateAnimation(0,0,0, 0 - halfDecorHeight * 2);
		translate.setStartOffset(0 + 600);
		translate.setDuration(250+50);
		translate.setFillAfter(true);
		translate.setInterpolator(new LinearInterpolator());
		translate.setAnimationListener(new CAAnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				coinCountText.clearAnimation();
				coinCountText.setVisibility(View.GONE);
				if(!DeviceUtility.canAnimate(NewsArticleMeaningNew.this)) {
					showMinimalAnimationForLessons2();
				}
			}
		});
		coinCountText.startAnimation(translate);
	}
	/**
	 * Makes a fragment per articleList entry and keeps track of the page on screen. Reaching the
	 * last page appends the queued related articles.
	 */
	public class TaskPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {
		/**
		 * Set in setPrimaryItem. The shared-element callback reads this fragment's shared view.
		 */
		NewsArticleContentFragment currentFragment;

		public TaskPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return articleList.size();
		}


		public NewsArticleContentFragment getCurrentFragment() {
		    return currentFragment;
		}


		@Override
		public Fragment getItem(int position) {
			// Each fragment receives its page's JSON and the launch flags. setPosition records the
			// index that getItemPosition checks.
			NewsArticleContentFragment fragment = new NewsArticleContentFragment();
			fragment.setPosition(position);
			Bundle bundle = new Bundle();
			for (int i = 0; i < articleList.size(); i++){
				Log.d("newsArticleJSONString",i + " ; "+articleList.get(i));
			}
			bundle.putString("newsArticleJSONString", articleList.get(position));
			bundle.putBoolean("isFromLink", isFromLink);
			bundle.putBoolean("calledFromPractice", calledFromPractice);
			bundle.putBoolean("callFromBookmark", callFromBookmark);
			bundle.putInt("coinCount", coinCount);
			bundle.putBoolean("isDownloadNews", downloadNews);
			bundle.putInt("transitionPosition", transitionPosition);
			bundle.putString("shouldTrack", shouldTrack);

			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getItemPosition(Object object) {
			NewsArticleContentFragment fragment = (NewsArticleContentFragment) object;

			// The first page keeps its place; every other page is rebuilt.
			if(fragment != null && fragment.getPosition() == 0)
				return 0;
			else
				return POSITION_NONE;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// currentPosition follows the selected page only when the session did not start on
			// page 0.
			if(currentPosition != 0) {
				currentPosition = position;
			}
			try{
				JSONObject jsonObject = new JSONObject(articleList.get(position));
				taskId = jsonObject.optString("id");
				sendEvent();
				task_id = taskId;
				task_type = "news";
				Log.i("SpendTesting",jsonObject.toString());
			}catch(Exception e){
				if(CAUtility.isDebugModeOn)
					e.printStackTrace();
			}
			// Reaching the last page flushes the queue. With 5 pages and 4 queued, selecting page
			// 4 grows the list to 9 pages and refreshes the adapter.
			if(articleList!= null && articleList.size()>0 && position == articleList.size()-1 && pendingArticles!= null && pendingArticles.size()>0){
				Log.i("NewsTesting","item added to view pager old size = " + articleList.size());
				articleList.addAll(pendingArticles);
				pendingArticles.clear();
				newArticleIds.clear();
				Log.i("NewsTesting","item added to view pager new size = " + articleList.size());
				if(pagerAdapter == null){
					pagerAdapter = new TaskPagerAdapter(getSupportFragmentManager());
					viewPager.setAdapter(pagerAdapter);
					viewPager.addOnPageChangeListener(pagerAdapter);
				}else{
					pagerAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);

			if (currentFragment != object){
			    currentFragment = ((NewsArticleContentFragment) object);
			}
		}
	}

	private class DictionaryDownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast that matches the filter counts as a finished download. The intent's
			// contents are not checked.
			dictionaryDownloaded = true;
		}
	}

	public void showMinimalAnimationForLessons1() {
		String[] coinFeedback = getResources().getStringArray(R.array.coins_feedback);
		// Math.random() stays below 1, so the index runs from 0 to length minus 1: 0 to 4 for five
		// lines. The array must not be empty.
		coinFeedbackText.setText(coinFeedback[(int) (0 + Math.random() * (coinFeedback.length - 0))]);
		coinFeedbackText.setVisibility(View.VISIBLE);
		coinFeedbackText.clearAnimation();
	}

	public void showMinimalAnimationForLessons2() {
		// The line is made visible at full opacity, fades out over one second, then becomes
		// invisible but keeps its layout space.
		AnimationSet classFadeInSet = new AnimationSet(true);
		classFadeInSet.setStartOffset(0);
		classFadeInSet.setDuration(1000);
		classFadeInSet.addAnimation(new AlphaAnimation(1, 0));
		classFadeInSet.setAnimationListener(new CAAnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				coinFeedbackText.setVisibility(View.INVISIBLE);
				coinFeedbackText.clearAnimation();
			}

			@Override
			public void onAnimationStart(Animation arg0) {
				coinFeedbackText.setVisibility(View.VISIBLE);
				coinFeedbackText.setAlpha(1f);

			}

		});
		coinFeedbackText.startAnimation(classFadeInSet);
	}

	/**
	 * Second step of the sparkle chain. After offset ms the sparkle fades in over 10 ms, then over
	 * 90 ms it grows 1.5x, turns from 15 to 45 degrees and fades out. It then starts sparkle 3
	 * with no delay.
	 */
	public void showSparkle2ForLesson(final long offset){
		AlphaAnimation visibleInAnimation = new AlphaAnimation(0, 1);
		visibleInAnimation.setStartOffset(0 + offset);
		visibleInAnimation.setDuration(7 + 3);
		visibleInAnimation.setFillAfter(true);
		sparkleImage2.startAnimation(visibleInAnimation);
		sparkleImage2.setVisibility(View.VISIBLE);
		visibleInAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {


				AnimationSet sparkleFadeOutSet = new AnimationSet(true);
				sparkleFadeOutSet.setStartOffset(0);
				sparkleFadeOutSet.setDuration(70 + 20);
				sparkleFadeOutSet.setFillAfter(true);
				sparkleFadeOutSet.addAnimation(new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
				sparkleFadeOutSet.addAnimation(new RotateAnimation(0 + 15, 30 + 15, sparkleImage2.getWidth() / 2, sparkleImage2.getHeight() / 2));
				sparkleFadeOutSet.addAnimation(new AlphaAnimation(1, 0));
				sparkleImage2.startAnimation(sparkleFadeOutSet);
				sparkleFadeOutSet.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationEnd(Animation arg0) {
						sparkleImage2.clearAnimation();
						sparkleImage2.setVisibility(View.GONE);
						showSparkle3ForLesson(0L);
					}

					public void onAnimationRepeat(Animation arg0) {

					}

					public void onAnimationStart(Animation arg0) {

					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		});
	}

	/**
	 * Last step of the sparkle chain. Timing matches sparkle 2, but it turns from -15 to 15
	 * degrees and starts no further step.
	 */
	public void showSparkle3ForLesson(final long offset){
		AlphaAnimation visibleInAnimation = new AlphaAnimation(0, 1);
		visibleInAnimation.setStartOffset(0 + offset);
		visibleInAnimation.setDuration(7 + 3);
		visibleInAnimation.setFillAfter(true);
		sparkleImage3.startAnimation(visibleInAnimation);
		sparkleImage3.setVisibility(View.VISIBLE);
		visibleInAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {


				AnimationSet sparkleFadeOutSet = new AnimationSet(true);
				sparkleFadeOutSet.setStartOffset(0);
				sparkleFadeOutSet.setDuration(70 + 20);
				sparkleFadeOutSet.setFillAfter(true);
				sparkleFadeOutSet.addAnimation(new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
				sparkleFadeOutSet.addAnimation(new RotateAnimation(0 - 15, 30 - 15, sparkleImage3.getWidth() / 2, sparkleImage3.getHeight() / 2));
				sparkleFadeOutSet.addAnimation(new AlphaAnimation(1, 0));
				sparkleImage3.startAnimation(sparkleFadeOutSet);
				sparkleFadeOutSet.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationEnd(Animation arg0) {
						sparkleImage3.clearAnimation();
						sparkleImage3.setVisibility(View.GONE);
					}

					public void onAnimationRepeat(Animation arg0) {

					}

					public void onAnimationStart(Animation arg0) {

					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		});
	}

	/**
	 * First step of the sparkle chain. Sparkle 1 fades in after 250 ms. The feedback text then
	 * rises while sparkle 1 bursts, and sparkle 2 starts when the burst ends.
	 */
	public void showSparkleAnimationForLesson(){
		sparkleLayout.setVisibility(View.VISIBLE);
		AlphaAnimation visibleInAnimation = new AlphaAnimation(0, 1);
		visibleInAnimation.setStartOffset(0 + 250);
		visibleInAnimation.setDuration(7 + 3);
		visibleInAnimation.setFillAfter(true);
		sparkleImage1.startAnimation(visibleInAnimation);
		sparkleImage1.setVisibility(View.VISIBLE);
		visibleInAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				sparkleImage1.clearAnimation();


				String[] coinFeedback = getResources().getStringArray(R.array.coins_feedback);
				coinFeedbackText.setText(coinFeedback[(int) (0 + Math.random() * (coinFeedback.length - 0))]);
				coinFeedbackText.clearAnimation();
				AnimationSet visibleInSet = new AnimationSet(true);
				visibleInSet.setStartOffset(0);
				visibleInSet.setDuration(250 + 250);
				visibleInSet.setFillAfter(true);
				// The rise is 75 times density: 150 px at density 2. Over the same 500 ms the text
				// grows 1.7x around its centre.
				visibleInSet.addAnimation(new TranslateAnimation(0, 0, 0, 0 - 75 * density));
				visibleInSet.addAnimation(new ScaleAnimation(1, 1.7f, 1, 1.7f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));

				coinFeedbackText.startAnimation(visibleInSet);
				coinFeedbackText.setVisibility(View.VISIBLE);


				visibleInSet.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationEnd(Animation arg0) {
						// After the rise, the text fades out over 100 ms. It is then hidden and
						// its alpha reset to 1, so the next reward starts fully opaque.
						AlphaAnimation fadeAnimation = new AlphaAnimation(1, 0);
						fadeAnimation.setStartOffset(0);
						fadeAnimation.setDuration(100);
						fadeAnimation.setFillAfter(true);

						coinFeedbackText.startAnimation(fadeAnimation);
						fadeAnimation.setAnimationListener(new AnimationListener(){
								@Override
								public void onAnimationEnd(Animation arg0) {

									coinFeedbackText.clearAnimation();
									coinFeedbackText.setVisibility(View.INVISIBLE);
									coinFeedbackText.setAlpha(1f);

								}

								@Override
								public void onAnimationRepeat(Animation p1)
								{}

								@Override
								public void onAnimationStart(Animation p1)
								{}
							});

					}

					public void onAnimationRepeat(Animation arg0) {

					}

					public void onAnimationStart(Animation arg0) {

					}
				});

				AnimationSet sparkleFadeOutSet = new AnimationSet(true);
				sparkleFadeOutSet.setStartOffset(0);
				sparkleFadeOutSet.setDuration(70 + 20);
				sparkleFadeOutSet.setFillAfter(true);
				sparkleFadeOutSet.addAnimation(new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
				sparkleFadeOutSet.addAnimation(new RotateAnimation(0, 0 + 30, sparkleImage1.getWidth() / 2, sparkleImage1.getHeight() / 2));
				sparkleFadeOutSet.addAnimation(new AlphaAnimation(1, 0));
				sparkleImage1.startAnimation(sparkleFadeOutSet);
				sparkleFadeOutSet.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationEnd(Animation arg0) {
						sparkleImage1.setVisibility(View.GONE);
						sparkleImage1.clearAnimation();
						showSparkle2ForLesson(0L);
					}

					public void onAnimationRepeat(Animation arg0) {

					}

					public void onAnimationStart(Animation arg0) {

					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		});
	}


	// Queues related articles; they join the pager right away only while a single article is shown.
	@Override
	public void updateViewPager(JSONArray articles,String article_id,int size) {
		// Each source article is handled once. Its id is recorded even when its related list is
		// empty.
		if(loadedIds!= null && loadedIds.contains(article_id)){
			return;
		}
		if(loadedIds == null){
			loadedIds = new ArrayList<String>();
		}
		loadedIds.add(article_id);

		if(articles == null || articles.length() == 0){
			return;
		}
		if(pendingArticles == null){
			pendingArticles = new ArrayList<String>();
		}
		if(newArticleIds == null){
			newArticleIds = new ArrayList<String>();
		}

		// Created here for practice and bookmark launches and seeded with the current article, so
		// it lines up with the single page.
		if(articleIds == null){
			articleIds = new ArrayList<>();
			articleIds.add(taskId);
		}

		try{

			if(pendingArticles != null){
				JSONObject tempObj;
				// Reads the first size entries, so size must not exceed articles.length(). Known
				// ids are skipped, and new ones are queued in order.
				for(int i = 0; i < size; i++) {
					tempObj  = articles.optJSONObject(i);
					String id = tempObj.optString("id");
					if(!articleIds.contains(id)){
						articleIds.add(id);
						pendingArticles.add(tempObj.toString());
						newArticleIds.add(id);
					}
				}
			}
			// With one page, that page is already the last and will not be selected again, so the
			// queue is appended now.
			if(articleList!= null && articleList.size() == 1 && pendingArticles!= null && pendingArticles.size()>0){
				articleList.addAll(pendingArticles);
				pendingArticles.clear();
				newArticleIds.clear();
				if(pagerAdapter == null){
					pagerAdapter = new TaskPagerAdapter(getSupportFragmentManager());
					viewPager.setAdapter(pagerAdapter );
					viewPager.addOnPageChangeListener(pagerAdapter);
				}else{
					pagerAdapter.notifyDataSetChanged();
				}
			}
		}catch(Exception e){
			if(CAUtility.isDebugModeOn)
				e.printStackTrace();
		}
	}

}
